/*
 * Adds merchant identity (Latin name and id) to the response fields inherited from WSResponse,
 * with Parcelable support. The full constructor passes date, message, processId and status to the
 * superclass. Parcelling writes date, merchantId, latinName, message and status in one order and
 * reads them back the same way, leaving processId unset.
 */
package com.welmevan.ubsService.dataAccess.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MerchantInfo extends WSResponse implements Parcelable {
    protected String latinName;
    protected String merchantId;

    public MerchantInfo() {
    }

    public MerchantInfo(String date, String message, String processId, String status, String latinName, String merchantId) {
        super(date, message, processId, status);
        this.latinName = latinName;
        this.merchantId = merchantId;
    }

    /**
     * super() runs WSResponse's no-argument constructor before the fields are filled from the
     * parcel.
     */
    public MerchantInfo(Parcel in) {
        super();
        readFromParcel(in);
    }

    public String getLatinName() {
        return latinName;
    }

    public void setLatinName(String latinName) {
        this.latinName = latinName;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * Lists only the two fields declared in this class, not the inherited response fields.
     */
    @Override
    public String toString() {
        return "MerchantInfo{" +
                "latinName='" + latinName + '\'' +
                ", merchantId='" + merchantId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeString(this.merchantId);
        dest.writeString(this.latinName);
        dest.writeString(this.message);
        dest.writeString(this.status);

    }

    private void readFromParcel(Parcel in) {

        this.date = in.readString();
        this.merchantId = in.readString();
        this.latinName = in.readString();
        this.message = in.readString();
        this.status = in.readString();
    }

    public static final Creator<MerchantInfo> CREATOR = new Creator<MerchantInfo>() {
        @Override
        public MerchantInfo createFromParcel(Parcel source) {
            return new MerchantInfo(source);
        }

        @Override
        public MerchantInfo[] newArray(int size) {
            return new MerchantInfo[size];
        }
    };
}
