/*
 * Serializable snapshot of current weather conditions, filled through setters and read through
 * getters with no logic between them apart from the wind speed default. Fahrenheit and Celsius
 * readings are kept as separate fields, so nothing converts one into the other, and a caller must
 * set both for both to hold real values. No serialVersionUID is declared, so the JVM derives one
 * from the class shape, and adding, removing or retyping a field makes earlier serialized copies
 * unreadable.
 */
package com.sydania.news.core.model.weather;

import java.io.Serializable;

public final class CurrentObservation implements Serializable {

  /**
   * Each F/C pair is independent: setting dewPointF leaves dewPointC at whatever it held, which is
   * 0 by default.
   */
  private int dewPointF;
  private int dewPointC;
  private int feelsLikeF;
  private int feelsLikeC;
  private int heatIndexF;
  private int heatIndexC;
  private int humidity;
  /**
   * iconUrl and iconCode are stored side by side, and nothing here keeps them consistent.
   */
  private String iconUrl;
  private int iconCode;
  private int temperatureF;
  private int temperatureC;
  /**
   * Precipitation totals for three time windows, each 0.0 until set. They are separate values, and
   * none is computed from another.
   */
  private float threeHoursPrecipitation;
  private float sixHoursPrecipitation;
  private float twentyFourHoursPrecipitation;
  private float visibility;
  private int windChillF;
  private int windChillC;
  /**
   * Wind speed is text. Its setter replaces null or empty input with "0", so once set it is never
   * null or empty, but it stays null if the setter is never called.
   */
  private String windSpeedMph;
  private int windDirectionDegree;
  private String windDirectionCardinal;
  /**
   * Gust speed has no such default and may be null or empty.
   */
  private String windGustSpeedMph;
  private String sky;
  /**
   * Daily extremes are held as strings, unlike the integer temperature fields.
   */
  private String twentyFourHrMax;
  private String twentyFourHrMin;

  /**
   * Pressure is a float with no unit fixed by this class, 0.0 until set.
   */
  private float pressure;

  public int getDewPointC() {
    return dewPointC;
  }

  public void setDewPointC(int dewPointC) {
    this.dewPointC = dewPointC;
  }

  public int getDewPointF() {
    return dewPointF;
  }

  public void setDewPointF(int dewPointF) {
    this.dewPointF = dewPointF;
  }

  public int getFeelsLikeC() {
    return feelsLikeC;
  }

  public void setFeelsLikeC(int feelsLikeC) {
    this.feelsLikeC = feelsLikeC;
  }

  public int getFeelsLikeF() {
    return feelsLikeF;
  }

  public void setFeelsLikeF(int feelsLikeF) {
    this.feelsLikeF = feelsLikeF;
  }

  public int getHeatIndexC() {
    return heatIndexC;
  }

  public void setHeatIndexC(int heatIndexC) {
    this.heatIndexC = heatIndexC;
  }

  public int getHeatIndexF() {
    return heatIndexF;
  }

  public void setHeatIndexF(int heatIndexF) {
    this.heatIndexF = heatIndexF;
  }

  public int getHumidity() {
    return humidity;
  }

  public void setHumidity(int humidity) {
    this.humidity = humidity;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  public int getIconCode() {
    return iconCode;
  }

  public void setIconCode(int iconCode) {
    this.iconCode = iconCode;
  }

  public float getPressure() {
    return pressure;
  }

  public void setPressure(float pressure) {
    this.pressure = pressure;
  }

  public float getSixHoursPrecipitation() {
    return sixHoursPrecipitation;
  }

  public void setSixHoursPrecipitation(float sixHoursPrecipitation) {
    this.sixHoursPrecipitation = sixHoursPrecipitation;
  }

  public String getSky() {
    return sky;
  }

  public void setSky(String sky) {
    this.sky = sky;
  }

  public int getTemperatureC() {
    return temperatureC;
  }

  public void setTemperatureC(int temperatureC) {
    this.temperatureC = temperatureC;
  }

  public int getTemperatureF() {
    return temperatureF;
  }

  public void setTemperatureF(int temperatureF) {
    this.temperatureF = temperatureF;
  }

  public float getThreeHoursPrecipitation() {
    return threeHoursPrecipitation;
  }

  public void setThreeHoursPrecipitation(float threeHoursPrecipitation) {
    this.threeHoursPrecipitation = threeHoursPrecipitation;
  }

  public float getTwentyFourHoursPrecipitation() {
    return twentyFourHoursPrecipitation;
  }

  public void setTwentyFourHoursPrecipitation(float twentyFourHoursPrecipitation) {
    this.twentyFourHoursPrecipitation = twentyFourHoursPrecipitation;
  }

  public String getTwentyFourHrMax() {
    return twentyFourHrMax;
  }

  public void setTwentyFourHrMax(String twentyFourHrMax) {
    this.twentyFourHrMax = twentyFourHrMax;
  }

  public String getTwentyFourHrMin() {
    return twentyFourHrMin;
  }

  public void setTwentyFourHrMin(String twentyFourHrMin) {
    this.twentyFourHrMin = twentyFourHrMin;
  }

  public float getVisibility() {
    return visibility;
  }

  public void setVisibility(float visibility) {
    this.visibility = visibility;
  }

  public int getWindChillC() {
    return windChillC;
  }

  public void setWindChillC(int windChillC) {
    this.windChillC = windChillC;
  }

  public int getWindChillF() {
    return windChillF;
  }

  public void setWindChillF(int windChillF) {
    this.windChillF = windChillF;
  }

  public String getWindSpeedMph() {
    return windSpeedMph;
  }

  /**
   * Example: setWindSpeedMph("") and setWindSpeedMph(null) both store "0", while "12" is stored
   * unchanged.
   */
  public void setWindSpeedMph(String speed) {
    windSpeedMph = speed == null || speed.isEmpty() ? "0" : speed;
  }

  public int getWindDirectionDegree() {
    return windDirectionDegree;
  }

  public void setWindDirectionDegree(int windDirectionDegree) {
    this.windDirectionDegree = windDirectionDegree;
  }

  public String getWindDirectionCardinal() {
    return windDirectionCardinal;
  }

  public void setWindDirectionCardinal(String windDirectionCardinal) {
    this.windDirectionCardinal = windDirectionCardinal;
  }

  public String getWindGustSpeedMph() {
    return windGustSpeedMph;
  }

  public void setWindGustSpeedMph(String windGustSpeedMph) {
    this.windGustSpeedMph = windGustSpeedMph;
  }
}
