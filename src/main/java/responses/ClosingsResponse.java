/*
 * Gson model of the closings status list; each entry pairs an organization's info with location
 * and summary strings.
 */
package responses;

import closings.ClosingOrganization;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of {@code GET api/closings/status}: {@code {"closings":[{"organization":{uuid,name,detail},"location","summary"}]}}.
 */
public class ClosingsResponse
{
    /**
     * Stays null when the key is absent, because Gson leaves unmatched fields unset.
     */
    @SerializedName("closings")
    public ArrayList<Closing> closings;

    public static class Closing
    {
        @SerializedName("organization")
        public ClosingOrganization.Info organization;

        @SerializedName("location")
        public String location;

        @SerializedName("summary")
        public String summary;
    }
}
