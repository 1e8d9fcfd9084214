/*
 * Wraps one ForecastProfile, created empty in the constructor, so getTodayForecast is non-null
 * unless the setter is given null.
 */
package com.sydania.news.core.model.weather;

public final class ForecastSummary {

  private ForecastProfile todayForecast;

  public ForecastSummary() {
    todayForecast = new ForecastProfile();
  }


  public ForecastProfile getTodayForecast() {
    return todayForecast;
  }

  public void setTodayForecast(ForecastProfile todayForecast) {
    this.todayForecast = todayForecast;
  }

}
