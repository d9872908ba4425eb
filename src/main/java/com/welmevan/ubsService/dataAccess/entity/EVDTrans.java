/*
 * Plain holder of the receipt's fields, each a String filled through its own setter; nothing is
 * parsed, trimmed or checked, so a field that is never set stays null and its getter returns null.
 */
package com.welmevan.ubsService.dataAccess.entity;

/**
 * An EVD top-up receipt as read from the operator's SMS, kept as the SMS text gives it.
 */
public class EVDTrans {

    private String product;
    private String hrn;
    private String serialNumber;
    /**
     * expiryDate stays text in whatever form the SMS wrote it; it is not turned into a Date.
     */
    private String expiryDate;
    private String retailerId;
    /**
     * The getter and setter keep the capital ID spelling of this field.
     */
    private String transactionID;
    /**
     * note holds any further text of the receipt.
     */
    private String note;

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getHrn() {
        return hrn;
    }

    public void setHrn(String hrn) {
        this.hrn = hrn;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getRetailerId() {
        return retailerId;
    }

    public void setRetailerId(String retailerId) {
        this.retailerId = retailerId;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
