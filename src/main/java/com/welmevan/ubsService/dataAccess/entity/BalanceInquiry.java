/*
 * Holds the fields of a balance inquiry response as strings and lets them cross Android component
 * boundaries as a Parcelable. writeToParcel and readFromParcel share a fixed field order, and
 * CREATOR rebuilds an object through the Parcel constructor. Only date, currentBalance, message
 * and status make the round trip, so balanceCurrentType and processId come back null.
 */
package com.welmevan.ubsService.dataAccess.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BalanceInquiry implements Parcelable {


    /**
     * All values are kept as raw strings, so nothing here parses or validates them.
     */
    protected String date;
    protected String currentBalance;
    protected String balanceCurrentType;
    protected String message;
    protected String processId;
    protected String status;

    public BalanceInquiry() {
    }

    public BalanceInquiry(String date, String currentBalance, String balanceCurrentType, String message, String processId, String status) {
        this.date = date;
        this.currentBalance = currentBalance;
        this.balanceCurrentType = balanceCurrentType;
        this.message = message;
        this.processId = processId;
        this.status = status;
    }

    /**
     * CREATOR uses this constructor, which fills the fields in the same order writeToParcel wrote
     * them.
     */
    public BalanceInquiry(Parcel in) {
        super();
        readFromParcel(in);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(String currentBalance) {
        this.currentBalance = currentBalance;
    }

    public String getBalanceCurrentType() {
        return balanceCurrentType;
    }

    public void setBalanceCurrentType(String balanceCurrentType) {
        this.balanceCurrentType = balanceCurrentType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "BalanceInquiry{" +
                "date='" + date + '\'' +
                ", currentBalance='" + currentBalance + '\'' +
                ", balanceCurrentType='" + balanceCurrentType + '\'' +
                ", message='" + message + '\'' +
                ", processId='" + processId + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeString(this.currentBalance);
        dest.writeString(this.message);
        dest.writeString(this.status);

    }

    private void readFromParcel(Parcel in) {

        this.date = in.readString();
        this.currentBalance = in.readString();
        this.message = in.readString();
        this.status = in.readString();

    }

    /**
     * The Parcelable contract requires this field; the framework looks up the static CREATOR by
     * name to rebuild instances.
     */
    public static final Creator<BalanceInquiry> CREATOR = new Creator<BalanceInquiry>() {
        @Override
        public BalanceInquiry createFromParcel(Parcel source) {
            return new BalanceInquiry(source);
        }

        @Override
        public BalanceInquiry[] newArray(int size) {
            return new BalanceInquiry[size];
        }
    };
}
