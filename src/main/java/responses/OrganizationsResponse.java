/*
 * Gson model of the closings organization list; each entry holds id, name, description and
 * category strings.
 */
package responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of {@code GET api/closings/organizations}: {@code {"organizations":[{id,name,description,category}]}}.
 */
public class OrganizationsResponse
{
    /**
     * Null when the answer has no organizations key.
     */
    @SerializedName("organizations")
    public List<Organization> organizations;

    /**
     * Any of these fields stays null when the server omits it.
     */
    public static class Organization
    {
        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("description")
        public String description;

        @SerializedName("category")
        public String category;
    }
}
