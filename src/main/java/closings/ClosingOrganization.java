package closings;

import com.google.gson.annotations.SerializedName;

/**
 * A closings organization as the closings API names it.
 */
public class ClosingOrganization
{
    /**
     * The JSON nests the fields in an "organization" object; absent fields stay null under Gson.
     */
    @SerializedName("organization")
    public Info organization;

    public static class Info
    {
        @SerializedName("uuid")
        public String uuid;

        @SerializedName("name")
        public String name;

        @SerializedName("detail")
        public String detail;
    }
}
