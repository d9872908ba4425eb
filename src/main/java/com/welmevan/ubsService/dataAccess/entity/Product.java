/*
 * Plain mutable description of a sellable product and its vendor, with display text and delivery
 * options stored as strings. It has only the implicit constructor, so every string starts null and
 * productId starts at 0 until a setter runs. Unlike the response entities alongside it, it is not
 * Parcelable, and toString prints most fields but not all of them.
 */
package com.welmevan.ubsService.dataAccess.entity;

public class Product {

    /**
     * The only numeric field; an unset product reads as 0 rather than null.
     */
    private int productId;
    private String productLatinDesc;
    private String logUrl;
    private String pinNo;
    /**
     * Ten numbered text slots, each with its own getter and setter; nothing here checks or
     * combines them.
     */
    private String ticketText1;
    private String ticketText2;
    private String ticketText3;
    private String ticketText4;
    private String ticketText5;
    private String ticketText6;
    private String ticketText7;
    private String ticketText8;
    private String ticketText9;
    private String ticketText10;

    /**
     * Kept as a string, unlike the int productId.
     */
    private String vendorId;

    private String vendorLocalName;
    private String vendorLatinName;
    private String encType;
    /**
     * The delivery options byEmail, bySMS, onScreen and onPrinter are strings, not booleans, and
     * nothing in this class parses them.
     */
    private String byEmail;
    private String bySMS;
    private String onScreen;
    private String onPrinter;
    private String printerLogUrl;


    private String vendorLogo;
    private String type;
    private String productLocalDesc;
    /**
     * Like the delivery options, this string flag is never interpreted within this class.
     */
    private String hasDenomination;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductLatinDesc() {
        return productLatinDesc;
    }

    public void setProductLatinDesc(String productLatinDesc) {
        this.productLatinDesc = productLatinDesc;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public String getPinNo() {
        return pinNo;
    }

    public void setPinNo(String pinNo) {
        this.pinNo = pinNo;
    }

    /**
     * The ticket-text getters and setters pass values through unchanged, so null and empty strings
     * are kept exactly as given.
     */
    public String getTicketText1() {
        return ticketText1;
    }

    public void setTicketText1(String ticketText1) {
        this.ticketText1 = ticketText1;
    }

    public String getTicketText2() {
        return ticketText2;
    }

    public void setTicketText2(String ticketText2) {
        this.ticketText2 = ticketText2;
    }

    public String getTicketText3() {
        return ticketText3;
    }

    public void setTicketText3(String ticketText3) {
        this.ticketText3 = ticketText3;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getTicketText4() {
        return ticketText4;
    }

    public void setTicketText4(String ticketText4) {
        this.ticketText4 = ticketText4;
    }

    public String getTicketText5() {
        return ticketText5;
    }

    public void setTicketText5(String ticketText5) {
        this.ticketText5 = ticketText5;
    }

    public String getTicketText6() {
        return ticketText6;
    }

    public void setTicketText6(String ticketText6) {
        this.ticketText6 = ticketText6;
    }

    public String getTicketText7() {
        return ticketText7;
    }

    public void setTicketText7(String ticketText7) {
        this.ticketText7 = ticketText7;
    }

    public String getTicketText8() {
        return ticketText8;
    }

    public void setTicketText8(String ticketText8) {
        this.ticketText8 = ticketText8;
    }

    public String getTicketText9() {
        return ticketText9;
    }

    public void setTicketText9(String ticketText9) {
        this.ticketText9 = ticketText9;
    }

    public String getTicketText10() {
        return ticketText10;
    }

    public void setTicketText10(String ticketText10) {
        this.ticketText10 = ticketText10;
    }

    /**
     * Builds the text from the fields up to onPrinter. printerLogUrl, vendorLogo, type,
     * productLocalDesc and hasDenomination do not appear, so logged output will not show them.
     */
    @Override
    public String toString() {
        return "Product{" +
                "productId=" + productId +
                ", productLatinDesc='" + productLatinDesc + '\'' +
                ", logUrl='" + logUrl + '\'' +
                ", pinNo='" + pinNo + '\'' +
                ", ticketText1='" + ticketText1 + '\'' +
                ", ticketText2='" + ticketText2 + '\'' +
                ", ticketText3='" + ticketText3 + '\'' +
                ", ticketText4='" + ticketText4 + '\'' +
                ", ticketText5='" + ticketText5 + '\'' +
                ", ticketText6='" + ticketText6 + '\'' +
                ", ticketText7='" + ticketText7 + '\'' +
                ", ticketText8='" + ticketText8 + '\'' +
                ", ticketText9='" + ticketText9 + '\'' +
                ", ticketText10='" + ticketText10 + '\'' +
                ", vendorId='" + vendorId + '\'' +
                ", vendorLocalName='" + vendorLocalName + '\'' +
                ", vendorLatinName='" + vendorLatinName + '\'' +
                ", encType='" + encType + '\'' +
                ", byEmail='" + byEmail + '\'' +
                ", bySMS='" + bySMS + '\'' +
                ", onScreen='" + onScreen + '\'' +
                ", onPrinter='" + onPrinter + '\'' +
                '}';
    }

    /**
     * The local and Latin vendor names are stored side by side, and nothing here chooses between
     * them.
     */
    public String getVendorLocalName() {
        return vendorLocalName;
    }

    public void setVendorLocalName(String vendorLocalName) {
        this.vendorLocalName = vendorLocalName;
    }

    public String getVendorLatinName() {
        return vendorLatinName;
    }

    public void setVendorLatinName(String vendorLatinName) {
        this.vendorLatinName = vendorLatinName;
    }

    /**
     * encType is stored as given; this class performs no encryption or decoding with it.
     */
    public String getEncType() {
        return encType;
    }

    public void setEncType(String encType) {
        this.encType = encType;
    }

    public String getByEmail() {
        return byEmail;
    }

    public void setByEmail(String byEmail) {
        this.byEmail = byEmail;
    }

    public String getBySMS() {
        return bySMS;
    }

    public void setBySMS(String bySMS) {
        this.bySMS = bySMS;
    }


    public String getOnScreen() {
        return onScreen;
    }

    public void setOnScreen(String onScreen) {
        this.onScreen = onScreen;
    }

    public String getOnPrinter() {
        return onPrinter;
    }

    public void setOnPrinter(String onPrinter) {
        this.onPrinter = onPrinter;
    }


    public String getPrinterLogUrl() {
        return printerLogUrl;
    }

    public void setPrinterLogUrl(String printerLogUrl) {
        this.printerLogUrl = printerLogUrl;
    }

    public String getVendorLogo() {
        return vendorLogo;
    }

    public void setVendorLogo(String vendorLogo) {
        this.vendorLogo = vendorLogo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the raw stored string, or null if it was never set.
     */
    public String getHasDenomination() {
        return hasDenomination;
    }

    public void setHasDenomination(String hasDenomination) {
        this.hasDenomination = hasDenomination;
    }
}
