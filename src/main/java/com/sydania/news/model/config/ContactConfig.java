/*
 * Contact emails, phone number and page URLs read from JSON. AppConfig copies the non-null ones
 * into its settings map under the same key names.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

public class ContactConfig {
    @SerializedName("newsTipEmail") public String newsTipEmail;
    @SerializedName("sharePhotoEmail") public String sharePhotoEmail;
    @SerializedName("bugReportEmail") public String bugReportEmail;
    @SerializedName("callUsPhone") public String callUsPhone;
    @SerializedName("aboutUsUrl") public String aboutUsUrl;
    @SerializedName("privacyPolicyUrl") public String privacyPolicyUrl;
    @SerializedName("tosUrl") public String tosUrl;
}
