/*
 * Collects everything from one weather response: current conditions, daily and hourly forecasts,
 * the city and any alerts. Lists start empty so the add methods work on a new report, while the
 * setters swap in whatever list they receive, null included.
 */
package com.sydania.news.core.model.weather;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Model class that contains the main parts of the weather api response.
 */
public final class WeatherReport implements Serializable {
  // Current Observation
  private CurrentObservation currentObservation;

  // Daily Forecast
  private List<DailyForecast> dailyForecasts = new ArrayList<>();

  // Forecast by hour
  private List<HourForecast> hourForecasts = new ArrayList<>();

  private City city;

  private List<WeatherAlert> weatherAlerts = new ArrayList<>();

  /**
   * Appends to whichever list is current, so after setDailyForecasts the new list receives the
   * item.
   */
  public void addDailyForecast(DailyForecast dailyForecast) {
    dailyForecasts.add(dailyForecast);
  }

  public void addHourForecast(HourForecast hourForecast) {
    hourForecasts.add(hourForecast);
  }

  public void addWeatherAlert(WeatherAlert weatherAlert) { weatherAlerts.add(weatherAlert); }

  public City getCity() {
    return city;
  }

  public CurrentObservation getCurrentObservation() {
    return currentObservation;
  }

  /**
   * Returns the stored list itself, so changes a caller makes show up in this report.
   */
  public List<DailyForecast> getDailyForecasts() {
    return dailyForecasts;
  }

  public List<HourForecast> getHourForecasts() {
    return hourForecasts;
  }

  /**
   * The first daily entry is taken as today. The null check covers a list replaced by
   * setDailyForecasts(null), and an empty list also gives null.
   */
  public DailyForecast getTodayForecast() {
    List<DailyForecast> dailyForecasts = getDailyForecasts();
    if (dailyForecasts != null && dailyForecasts.size() > 0) {
      return dailyForecasts.get(0);
    }

    return null;
  }

  public List<WeatherAlert> getWeatherAlerts() {
    return weatherAlerts;
  }

  public void setCity(City city) {
    this.city = city;
  }

  public void setCurrentObservation(CurrentObservation currentObservation) {
    this.currentObservation = currentObservation;
  }

  public void setDailyForecasts(List<DailyForecast> dailyForecasts) {
    this.dailyForecasts = dailyForecasts;
  }

  public void setHourForecasts(List<HourForecast> hourForecasts) {
    this.hourForecasts = hourForecasts;
  }

  public void setWeatherAlerts(List<WeatherAlert> weatherAlerts) {
    this.weatherAlerts = weatherAlerts;
  }
}
