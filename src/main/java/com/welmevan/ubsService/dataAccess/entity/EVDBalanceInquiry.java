/*
 * Carries GSM and data balance values together with response metadata, and supports Parcelable
 * transfer. writeToParcel and readFromParcel exchange five fields in matching order (date,
 * gsmBalance, dataBalance, message, status), and CREATOR rebuilds through the Parcel constructor.
 * As a result, seq and processId are not restored after a round trip.
 */
package com.welmevan.ubsService.dataAccess.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class EVDBalanceInquiry implements Parcelable {
    protected String seq;
    protected String date;
    protected String message;
    protected String processId;
    protected String status;
    private String gsmBalance;
    private String dataBalance;

    /**
     * Sets only the two balances; every other field starts null.
     */
    public EVDBalanceInquiry(String gsmBalance, String dataBalance) {
        this.gsmBalance = gsmBalance;
        this.dataBalance = dataBalance;
    }

    public EVDBalanceInquiry() {
    }

    public EVDBalanceInquiry(Parcel in) {
        super();
        readFromParcel(in);
    }

    /**
     * Prints seq followed by Object's default toString (the class name and hash code), rather than
     * the balance fields.
     */
    @Override
    public String toString() {
        return "TransferMerchantBalance{" +
                "seq='" + seq + '\'' +
                '}' + super.toString();
    }

    public String getGsmBalance() {
        return gsmBalance;
    }

    public void setGsmBalance(String gsmBalance) {
        this.gsmBalance = gsmBalance;
    }

    public String getDataBalance() {
        return dataBalance;
    }

    public void setDataBalance(String dataBalance) {
        this.dataBalance = dataBalance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.date);
        dest.writeString(this.gsmBalance);
        dest.writeString(this.dataBalance);
        dest.writeString(this.message);
        dest.writeString(this.status);

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any field that is not written
     * keeps its null default.
     */
    private void readFromParcel(Parcel in) {

        this.date = in.readString();
        this.gsmBalance = in.readString();
        this.dataBalance = in.readString();
        this.message = in.readString();
        this.status = in.readString();

    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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



    /**
     * This is the framework's entry point for unparcelling, and newArray supplies typed arrays for
     * lists of these objects.
     */
    public static final Creator<EVDBalanceInquiry> CREATOR = new Creator<EVDBalanceInquiry>() {
        @Override
        public EVDBalanceInquiry createFromParcel(Parcel source) {
            return new EVDBalanceInquiry(source);
        }

        @Override
        public EVDBalanceInquiry[] newArray(int size) {
            return new EVDBalanceInquiry[size];
        }
    };
}
