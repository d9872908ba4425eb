/*
 * Holds one sales report row as strings and carries it between Android components as a Parcelable.
 * The date and time fields hold epoch milliseconds, which getDateTime turns into display text.
 * CREATOR rebuilds an instance through the Parcel constructor, which reads the fields in the same
 * order that writeToParcel writes them.
 */
package com.welmevan.ubsService.dataAccess.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import java.util.Date;

public class SalesReport implements Parcelable {

  private String transType, transAmount, transDate, transTime, dateTime;

  /**
   * CREATOR calls this to fill every field from the parcel, so the parcel must have been written
   * by writeToParcel.
   */
  public SalesReport(Parcel in) {
    readFromParcel(in);
  }

  public SalesReport() {

  }

  /**
   * Leaves transDate, transTime and dateTime null, so getDateTime throws NumberFormatException
   * until both time fields are set.
   */
  public SalesReport(String transType, String transAmount) {
    this.transType = transType;
    this.transAmount = transAmount;
  }

  public static final Creator<SalesReport> CREATOR = new Creator<SalesReport>() {
    public SalesReport createFromParcel(Parcel in) {
      return new SalesReport(in);
    }

    public SalesReport[] newArray(int size) {
      return new SalesReport[size];
    }
  };

  public String getTransType() {
    return transType;
  }

  public void setTransType(String transType) {
    this.transType = transType;
  }

  public String getTransAmount() {
    return transAmount;
  }

  public void setTransAmount(String transAmount) {
    this.transAmount = transAmount;
  }

  public String getTransDate() {
    return transDate;
  }

  public void setTransDate(String transDate) {
    this.transDate = transDate;
  }

  public String getTransTime() {
    return transTime;
  }

  public void setTransTime(String transTime) {
    this.transTime = transTime;
  }

  /**
   * transDate and transTime must both be decimal epoch-millisecond strings, because Long.parseLong
   * throws NumberFormatException on null or any other text. For example, with a UTC default time
   * zone, transDate "0" formats as 01/01/1970.
   */
  public String getDateTime() {
    Date date1 = new Date(Long.parseLong(getTransDate()));
    Date date2 = new Date(Long.parseLong(getTransTime()));
    // The day comes only from transDate and the clock time only from transTime. "HH" is a 24-hour
    // hour, so 13:05 shows as 13:05. The result replaces any value passed to
    // setDateTime.
    dateTime = DateFormat.format("dd/MM/yyyy", date1).toString() + " " + DateFormat.format("HH:mm", date2).toString();
    return dateTime;
  }

  public void setDateTime(String dateTime) {
    this.dateTime = dateTime;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("SalesReport{");
    sb.append("transType='").append(transType).append('\'');
    sb.append(", transAmount='").append(transAmount).append('\'');
    sb.append(", transDate='").append(transDate).append('\'');
    sb.append(", transTime='").append(transTime).append('\'');
    sb.append(", dateTime='").append(dateTime).append('\'');
    sb.append('}');
    return sb.toString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes the five strings in a fixed order, and readFromParcel reads them back in that same
   * order. A new field must be added at the same position in both methods.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(transType);
    dest.writeString(transAmount);
    dest.writeString(transDate);
    dest.writeString(transTime);
    dest.writeString(dateTime);
  }

  private void readFromParcel(Parcel in) {
    transType = in.readString();
    transAmount = in.readString();
    transDate = in.readString();
    transTime = in.readString();
    dateTime = in.readString();
  }
}
