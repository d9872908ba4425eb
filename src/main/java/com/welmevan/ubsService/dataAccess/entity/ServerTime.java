/*
 * Holds a server time received as a string of epoch milliseconds and exposes it as a Date.
 */
package com.welmevan.ubsService.dataAccess.entity;

import java.util.Date;

public class ServerTime {

  private String serviceDate;
  private Date date;

  public String getServiceDate() {
    return serviceDate;
  }

  public void setServiceDate(String serviceDate) {
    this.serviceDate = serviceDate;
  }

  /**
   * Each call reparses a non-empty serviceDate and overwrites date. A value given to setDate comes
   * back only while serviceDate is null or empty.
   */
  public Date getDate() {
    if (getServiceDate() != null && getServiceDate().length() > 0)
      date = new Date(Long.parseLong(getServiceDate()));
    return date;
  }

  public void setDate(Date date) {
    this.date = date;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("ServerTime{");
    sb.append("serviceDate='").append(serviceDate).append('\'');
    sb.append(", date=").append(date);
    sb.append('}');
    return sb.toString();
  }
}
