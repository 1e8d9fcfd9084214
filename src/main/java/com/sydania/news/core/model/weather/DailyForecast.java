/*
 * Serializable record for one day of a forecast, split into day and night halves for phrases,
 * icons, wind, precipitation chance, humidity and wind direction. Every member is a plain getter
 * or setter except setWindSpeedMph, which defaults blank input to "0". The night wind setter has
 * no such default, so the two halves can differ in null handling. Sun and moon times are
 * java.util.Date objects, while dateUtc stays a raw string that nothing here parses or checks.
 */
package com.sydania.news.core.model.weather;

import java.io.Serializable;
import java.util.Date;

public final class DailyForecast implements Serializable {
  private String phraseDay;
  private String phraseNight;
  private String dayOfWeek;
  /**
   * High and low temperatures keep Fahrenheit and Celsius in separate fields that are set
   * independently; nothing converts between them.
   */
  private int highTemperatureF;
  private int highTemperatureC;
  private int lowTemperatureF;
  private int lowTemperatureC;
  /**
   * iconCode and iconUrl sit beside the day and night variants below, and no method derives one
   * from another.
   */
  private int iconCode;
  private String iconUrl;

  // Separate icons for the day and for the night
  private String dayIconUrl;
  private String nightIconUrl;

  private int iconCodeDay;
  private int iconCodeNight;

  /**
   * Day wind speed goes through the defaulting setter, while the night value is stored exactly as
   * given, null included.
   */
  private String windSpeedMph;
  private String windSpeedNightMph;

  /**
   * Chances are plain ints with no range check in this class, 0 until set.
   */
  private int precipitationChance;
  private int precipitationNightChance;

  private int uvIndex;
  private int humidity;
  private int humidityNight;
  /**
   * Getters return these Date objects themselves, not copies, so a caller that mutates a returned
   * Date changes this forecast too.
   */
  private Date sunrise;
  private Date sunset;
  /**
   * Kept as the string it was given, with no format enforced here.
   */
  private String dateUtc;
  private String wndDirCardinal;
  private String wndDirCardinalNight;
  private Date moonrise;
  private Date moonset;
  /**
   * Moon phase as free text, null until set.
   */
  private String moonPhaseText;

  public String getDateUtc() {
    return dateUtc;
  }

  public String getDayIconUrl() {
    return dayIconUrl;
  }

  public String getDayOfWeek() {
    return dayOfWeek;
  }

  public int getHighTemperatureC() {
    return highTemperatureC;
  }

  public int getHighTemperatureF() {
    return highTemperatureF;
  }

  public int getHumidity() {
    return humidity;
  }

  public int getHumidityNight() {
    return humidityNight;
  }

  public int getIconCode() {
    return iconCode;
  }

  public int getIconCodeDay() {
    return iconCodeDay;
  }

  public int getIconCodeNight() {
    return iconCodeNight;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  public int getLowTemperatureC() {
    return lowTemperatureC;
  }

  public int getLowTemperatureF() {
    return lowTemperatureF;
  }

  public String getMoonPhaseText() {
    return moonPhaseText;
  }

  public Date getMoonrise() {
    return moonrise;
  }

  public Date getMoonset() {
    return moonset;
  }

  public String getNightIconUrl() {
    return nightIconUrl;
  }

  public String getPhraseDay() {
    return phraseDay;
  }

  public String getPhraseNight() {
    return phraseNight;
  }

  public int getPrecipitationChance() {
    return precipitationChance;
  }

  public int getPrecipitationNightChance() {
    return precipitationNightChance;
  }

  public Date getSunrise() {
    return sunrise;
  }

  public Date getSunset() {
    return sunset;
  }

  public int getUvIndex() {
    return uvIndex;
  }

  public String getWindSpeedMph() {
    return windSpeedMph;
  }

  public String getWindSpeedNightMph() {
    return windSpeedNightMph;
  }

  public String getWndDirCardinal() {
    return wndDirCardinal;
  }

  public String getWndDirCardinalNight() {
    return wndDirCardinalNight;
  }

  public void setDateUtc(String dateUtc) {
    this.dateUtc = dateUtc;
  }

  public void setDayIconUrl(String dayIconUrl) {
    this.dayIconUrl = dayIconUrl;
  }

  public void setDayOfWeek(String dayOfWeek) {
    this.dayOfWeek = dayOfWeek;
  }

  public void setHighTemperatureC(int highTemperatureC) {
    this.highTemperatureC = highTemperatureC;
  }

  public void setHighTemperatureF(int highTemperatureF) {
    this.highTemperatureF = highTemperatureF;
  }

  public void setHumidity(int humidity) {
    this.humidity = humidity;
  }

  public void setHumidityNight(int humidityNight) {
    this.humidityNight = humidityNight;
  }

  public void setIconCode(int iconCode) {
    this.iconCode = iconCode;
  }

  public void setIconCodeDay(int iconCodeDay) {
    this.iconCodeDay = iconCodeDay;
  }

  public void setIconCodeNight(int iconCodeNight) {
    this.iconCodeNight = iconCodeNight;
  }

  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  public void setLowTemperatureC(int lowTemperatureC) {
    this.lowTemperatureC = lowTemperatureC;
  }

  public void setLowTemperatureF(int lowTemperatureF) {
    this.lowTemperatureF = lowTemperatureF;
  }

  public void setMoonPhaseText(String moonPhaseText) {
    this.moonPhaseText = moonPhaseText;
  }

  public void setMoonrise(Date moonrise) {
    this.moonrise = moonrise;
  }

  public void setMoonset(Date moonset) {
    this.moonset = moonset;
  }

  public void setNightIconUrl(String nightIconUrl) {
    this.nightIconUrl = nightIconUrl;
  }

  public void setPhraseDay(String phraseDay) {
    this.phraseDay = phraseDay;
  }

  public void setPhraseNight(String phraseNight) {
    this.phraseNight = phraseNight;
  }

  public void setPrecipitationChance(int precipitationChance) {
    this.precipitationChance = precipitationChance;
  }

  public void setPrecipitationNightChance(int precipitationNightChance) {
    this.precipitationNightChance = precipitationNightChance;
  }

  public void setSunrise(Date sunrise) {
    this.sunrise = sunrise;
  }

  public void setSunset(Date sunset) {
    this.sunset = sunset;
  }

  public void setUvIndex(int uvIndex) {
    this.uvIndex = uvIndex;
  }

  /**
   * Example: null or "" stores "0"; any other text, whitespace included, is stored unchanged.
   */
  public void setWindSpeedMph(String speed) {
    windSpeedMph = speed == null || speed.isEmpty() ? "0" : speed;
  }

  /**
   * There is no blank default here, unlike setWindSpeedMph, so getWindSpeedNightMph can return
   * null or an empty string.
   */
  public void setWindSpeedNightMph(String windSpeedNightMph) {
    this.windSpeedNightMph = windSpeedNightMph;
  }

  public void setWndDirCardinal(String wndDirCardinal) {
    this.wndDirCardinal = wndDirCardinal;
  }

  public void setWndDirCardinalNight(String wndDirCardinalNight) {
    this.wndDirCardinalNight = wndDirCardinalNight;
  }
}
