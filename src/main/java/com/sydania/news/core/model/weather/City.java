/*
 * Serializable holder for a city's id, name and integer time zone; id is public, so it can be set
 * directly as well as through setId.
 */
package com.sydania.news.core.model.weather;

import java.io.Serializable;

public final class City implements Serializable {
  public String id;

  private String name;
  private int timeZone;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public int getTimeZone() {
    return timeZone;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setTimeZone(int timeZone) {
    this.timeZone = timeZone;
  }
}
