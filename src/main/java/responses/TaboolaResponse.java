package responses;

/**
 * Taboola recommendations answer (recommendations.get); no field is read by the app yet.
 */
public class TaboolaResponse
{
}
