/*
 * Models one weather alert for a county, which can be passed between Android components as a
 * Parcelable or stored as Serializable. getCategory derives a coarse category from the alert type.
 * setCountySuffix picks the suffix shown after the county name from a static FIPS skip list, the
 * state abbreviation and the county name, so countyFips, stateAbbr and countyName must be set
 * before it is called. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order.
 */
package com.sydania.news.core.model.weather;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.res.StringRes;

import app.text.StringUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;

public final class WeatherAlert implements Parcelable, Serializable {
  private String type;
  private String headline;
  private String countyName;
  private String countyFips;
  private String countySuffix;
  private String stateAbbr;

  private Date startTime;

  private Date endTime;

  private String description;    // Additional alert information

  // FIPS codes of areas whose names get no county suffix
  private static HashSet<String> fipsCodes = new HashSet(41);
  static {
    fipsCodes.add("51810");
    fipsCodes.add("51710");
    fipsCodes.add("51550");
    fipsCodes.add("51760");
    fipsCodes.add("51700");
    fipsCodes.add("51510");
    fipsCodes.add("51650");
    fipsCodes.add("51770");
    fipsCodes.add("51740");
    fipsCodes.add("51800");
    fipsCodes.add("51680");
    fipsCodes.add("51660");
    fipsCodes.add("51540");
    fipsCodes.add("51590");
    fipsCodes.add("51683");
    fipsCodes.add("51730");
    fipsCodes.add("51630");
    fipsCodes.add("51840");
    fipsCodes.add("51775");
    fipsCodes.add("51790");
    fipsCodes.add("51600");
    fipsCodes.add("51670");
    fipsCodes.add("51820");
    fipsCodes.add("51570");
    fipsCodes.add("51750");
    fipsCodes.add("51520");
    fipsCodes.add("51685");
    fipsCodes.add("51830");
    fipsCodes.add("51610");
    fipsCodes.add("51690");
    fipsCodes.add("51735");
    fipsCodes.add("51620");
    fipsCodes.add("51678");
    fipsCodes.add("51640");
    fipsCodes.add("51530");
    fipsCodes.add("51580");
    fipsCodes.add("51595");
    fipsCodes.add("51720");

    fipsCodes.add("24510");

    // St. Louis
    fipsCodes.add("29510");

    fipsCodes.add("32510");
  }

  public WeatherAlert() {


  }

  public String getCategory() {
    final String category;

    // Matching runs on the lower-cased type and checks "warning" before "watch" before "advisory",
    // so a type containing several of these words takes the first. Example: "Tornado Warning"
    // gives "warning", a non-empty type with none of the words gives "other", and null or empty
    // gives "".
    String type = TextUtils.isEmpty(getType()) ? "" : getType().toLowerCase();
    if (TextUtils.isEmpty(type)) {
      category = "";
    } else if (type.contains("warning")) {
      category = "warning";
    } else if (type.contains("watch")) {
      category = "watch";
    } else if (type.contains("advisory")) {
      category = "advisory";
    } else {
      category = "other";
    }

    return category;
  }

  public String getCountyName(){
    return countyName;
  }

  public String getCountySuffix() {
    return countySuffix;
  }

  public String getDescription() {
    return description;
  }

  public Date getEndTime() {
    return endTime;
  }

  public String getHeadline() {
    return headline;
  }

  public Date getStartTime() {
    return startTime;
  }

  public String getType() {
    return type;
  }

  public void setCountyFips(String fips) {
    countyFips = fips;
  }

  public void setCountyName(String name){
    countyName = name;
  }

  public void setCountySuffix(Context context) {

    Resources r = context.getResources();

    // If in our list of counties to skip
    if (fipsCodes.contains(countyFips)) {
      // A null countyFips is simply not found, since HashSet lookups accept null. The skip list is
      // checked before the state rules, so it takes precedence over them.
      countySuffix = "";

    // Alaska and Louisiana use their own suffixes
    } else if (StringUtils.areEqual(stateAbbr, "AK")) {
      // Suffix text comes from string resources, so it follows the device's resource
      // configuration.
      countySuffix = r.getString(StringRes.alaskaSuffix);

    } else if (StringUtils.areEqual(stateAbbr, "LA")) {
      countySuffix = r.getString(StringRes.louisianaSuffix);

      /* If the county name already contains a suffix we leave the suffix empty.
         Otherwise we append the county suffix
       */

    } else if (countyName == null || countyName.isEmpty() ||
        !(countyName.toLowerCase().contains(r.getString(StringRes.countyEquivalentSuffix).toLowerCase())
            || countyName.toLowerCase().contains(r.getString(StringRes.countySuffix).toLowerCase()))) {

      // Reached when the name is null, empty, or contains neither resource suffix in any letter
      // case, since both sides are lower-cased first. A name that already contains the county
      // suffix falls to the else branch and gets "", so the suffix is not doubled.
      countySuffix = r.getString(StringRes.countySuffix);

    } else {
      countySuffix = "";
    }
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setEndTime(Date endTime) {
    this.endTime = endTime;
  }

  public void setHeadline(String headline) {
    this.headline = headline;
  }

  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  public void setStateAbbr(String abbr) {
    stateAbbr = abbr;
  }

  public void setType(String type) {
    this.type = type;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order is the wire format. Reordering here without the same change in the Parcel
    // constructor assigns values to the wrong fields.
    dest.writeString(type);
    dest.writeString(headline);
    dest.writeString(countyName);
    dest.writeString(countyFips);
    dest.writeString(countySuffix);
    dest.writeString(stateAbbr);

    // Dates go through Java serialization inside the parcel, so a null Date round-trips as null.
    dest.writeSerializable(startTime);
    dest.writeSerializable(endTime);
    dest.writeString(description);
  }

  protected WeatherAlert(Parcel in) {
    type = in.readString();
    headline = in.readString();
    countyName = in.readString();
    countyFips = in.readString();
    countySuffix = in.readString();
    stateAbbr = in.readString();

    startTime = (Date) in.readSerializable();
    endTime = (Date) in.readSerializable();
    description = in.readString();

  }

  /**
   * Required by Parcelable: the framework calls createFromParcel to rebuild alerts written by
   * writeToParcel.
   */
  public static final Parcelable.Creator<WeatherAlert> CREATOR = new Parcelable.Creator<WeatherAlert>() {
    @Override
    public WeatherAlert createFromParcel(Parcel in) {
      return new WeatherAlert(in);
    }

    @Override
    public WeatherAlert[] newArray(int size) {
      return new WeatherAlert[size];
    }
  };
}
