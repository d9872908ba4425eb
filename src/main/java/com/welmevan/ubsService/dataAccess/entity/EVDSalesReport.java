/*
 * Record of a single sales transaction, holding type, amount, date, time and msisdn as strings,
 * and passing through Parcels with all six fields in one fixed order. getDateTime builds a display
 * string from the date and time values and caches it in dateTime. toString and parcelling then
 * carry that cached value as stored.
 */
package com.welmevan.ubsService.dataAccess.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import java.util.Date;

public class EVDSalesReport implements Parcelable {
    private String transType;
    private String transAmount;
    private String transDate;
    private String transTime;
    private String dateTime;
    private String msisdn;


    /**
     * CREATOR uses this constructor to rebuild an object from a parcel.
     */
    public EVDSalesReport(Parcel in) {
        super();
        readFromParcel(in);
    }

    public EVDSalesReport() {
    }

    /**
     * Leaves transDate and transTime null, so both must be set before getDateTime is called.
     */
    public EVDSalesReport(String transType, String transAmount) {
        this.transType = transType;
        this.transAmount = transAmount;
    }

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
     * Treats transDate and transTime as epoch milliseconds. A null or non-numeric value throws
     * NumberFormatException. Each call overwrites dateTime, which replaces anything given to
     * setDateTime. For example, with a UTC default zone, transDate "0" gives "01/01/1970". Format
     * HH is a 24-hour clock, so 13:05 prints as "13:05".
     */
    public String getDateTime() {
        Date d = new Date(Long.parseLong(this.getTransDate()));
        Date t = new Date(Long.parseLong(this.getTransTime()));
        // The day fields come only from transDate and the hour and minute only from transTime,
        // both in the device's default zone, so the two values may be different instants. For
        // example, under UTC a transTime of 3600000 contributes 01:00.
        this.dateTime = (DateFormat.format("dd/MM/yyyy", d).toString() + " " + DateFormat.format("HH:mm", t).toString());
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Prints the cached dateTime field without calling getDateTime, so it shows null until
     * getDateTime, setDateTime or unparcelling sets it.
     */
    @Override
    public String toString() {
        return "SalesReport{" +
                "transType='" + transType + '\'' +
                ", transAmount='" + transAmount + '\'' +
                ", transDate='" + transDate + '\'' +
                ", transTime='" + transTime + '\'' +
                ", dateTime='" + dateTime + '\'' +
                ", msisdn='" + msisdn + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.transType);
        dest.writeString(this.transAmount);
        dest.writeString(this.transDate);
        dest.writeString(this.transTime);
        dest.writeString(this.dateTime);
        dest.writeString(this.msisdn);
    }

    private void readFromParcel(Parcel in) {

        this.transType = in.readString();
        this.transAmount = in.readString();
        this.transDate = in.readString();
        this.transTime = in.readString();
        this.dateTime = in.readString();
        this.msisdn = in.readString();

    }

    /**
     * The framework finds this Parcelable factory by name, and createFromParcel delegates to the
     * Parcel constructor.
     */
    public static final Creator<EVDSalesReport> CREATOR = new Creator<EVDSalesReport>() {
        @Override
        public EVDSalesReport createFromParcel(Parcel source) {
            return new EVDSalesReport(source);
        }

        @Override
        public EVDSalesReport[] newArray(int size) {
            return new EVDSalesReport[size];
        }
    };

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }
}
