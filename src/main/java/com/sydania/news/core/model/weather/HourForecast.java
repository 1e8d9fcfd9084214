/*
 * Serializable record for one hour of a forecast: icon, day name, precipitation chance, Fahrenheit
 * and Celsius temperatures, local valid time, wind speed and wind direction. Every member is a
 * plain accessor except setWindSpeedMph, which defaults blank input.
 */
package com.sydania.news.core.model.weather;

import java.io.Serializable;
import java.util.Date;

public final class HourForecast implements Serializable {
  private int iconCode;
  private String iconUrl;
  private String dayOfWeek;
  private int precipitationChange;
  /**
   * Fahrenheit and Celsius are set separately, and nothing converts one into the other.
   */
  private int temperatureF;
  private int temperatureC;
  /**
   * The getter returns this Date object itself, so mutating it changes the stored time.
   */
  private Date validDateLocal;
  private String windSpeedMph;
  private String wndDirCardinal;

  public String getDayOfWeek() {
    return dayOfWeek;
  }

  public int getIconCode() {
    return iconCode;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  public int getPrecipitationChange() {
    return precipitationChange;
  }

  public int getTemperatureC() {
    return temperatureC;
  }

  public int getTemperatureF() {
    return temperatureF;
  }

  public Date getValidDateLocal() {
    return validDateLocal;
  }

  public String getWindSpeedMph() {
    return windSpeedMph;
  }

  public String getWndDirCardinal() {
    return wndDirCardinal;
  }

  public void setDayOfWeek(String dayOfWeek) {
    this.dayOfWeek = dayOfWeek;
  }

  public void setIconCode(int iconCode) {
    this.iconCode = iconCode;
  }

  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  public void setPrecipitationChange(int precipitationChange) {
    this.precipitationChange = precipitationChange;
  }

  public void setTemperatureC(int temperatureC) {
    this.temperatureC = temperatureC;
  }

  public void setTemperatureF(int temperatureF) {
    this.temperatureF = temperatureF;
  }

  public void setValidDateLocal(Date validDateLocal) {
    this.validDateLocal = validDateLocal;
  }

  /**
   * null or "" becomes "0"; any other text is stored unchanged.
   */
  public void setWindSpeedMph(String speed) {
    windSpeedMph = speed == null || speed.isEmpty() ? "0" : speed;
  }

  public void setWndDirCardinal(String wndDirCardinal) {
    this.wndDirCardinal = wndDirCardinal;
  }
}
