package responses;

/**
 * RevContent recommendations answer (v2/); no field is read by the app yet.
 */
public class RevContentResponse
{
}
