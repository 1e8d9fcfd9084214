/*
 * Holds a profile entry with image URLs, a title, a description, a first and last name and a
 * last-update time. getName joins the two name parts. setLastUpdateDate parses incoming text with
 * one shared UTC formatter and falls back to the current time when the text does not match.
 */
package com.sydania.news.core.model.weather;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class ForecastProfile {
  private static final String TAG = "ForecastProfile";

  /**
   * The trailing 'Z' is a quoted literal, so the zone comes from the UTC setting in the static
   * block, not from the text. The single 'd' accepts one- or two-digit days when parsing.
   */
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-d'T'HH:mm:ss'Z'", Locale.US);

  static {
    DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  private String imageUrl;
  private String firstName;
  private String lastName;
  private String profileImageUrl;
  private String title;
  private String description;
  private Date lastUpdateDate;

  public  String getDescription() {
    return description;
  }

  public String getImageUrl(){
    return imageUrl;
  }

  public Date getLastUpdateDate(){
    return lastUpdateDate;
  }

  public String getName() {
    // Null parts become "", so the checks below only see empty or non-empty text. Example: first
    // "X" with last null gives "X", both set gives "X Y", and both missing gives "".
    String firstName = this.firstName == null ? "" : this.firstName;
    String lastName = this.lastName == null ? "" : this.lastName;

    if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
      if( !TextUtils.isEmpty(firstName)){
        return firstName;
      }else if(!TextUtils.isEmpty(lastName)){
        return lastName;
      }
      else{
        return "";
      }
    } else {
      return String.format("%s %s", firstName, lastName);
    }
  }

  public String getProfileImageUrl(){
    return profileImageUrl;
  }

  public String getTitle(){
    return title;
  }

  public void setDescription(String description){
    this.description = description;
  }

  public void setFirstName(String name){
    firstName = name;
  }

  public void setImageUrl(String url){
    imageUrl = url;
  }

  public void setLastName(String name){
    lastName = name;
  }

  public void setLastUpdateDate(String date){
    try {
      lastUpdateDate = DATE_FORMAT.parse(date);
    } catch (ParseException e) {
      Log.w(TAG, "bad last updated date: " + date, e);
      lastUpdateDate = new Date();
    }
  }

  public void setProfileImageUrl(String url){
    profileImageUrl = url;
  }

  public void setTitle(String title){
    this.title = title;
  }
}
