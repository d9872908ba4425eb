/*
 * Plain holder for a vendor's id, names, logo and two URL strings, with no logic beyond its
 * getters and setters.
 */
package com.welmevan.ubsService.dataAccess.entity;

/**
 * The only constructor is the implicit no-argument one, so every field stays null until its setter
 * runs. Each getter returns exactly the stored value.
 */
public class Vendor {
  private String logUrl;
  private String printerLogUrl;
  private String vendorId;
  private String vendorLocalName;
  private String vendorLatinName;
  private String vendorLogo;

  public String getLogUrl() {
    return logUrl;
  }

  public void setLogUrl(String logUrl) {
    this.logUrl = logUrl;
  }

  public String getVendorId() {
    return vendorId;
  }

  public void setVendorId(String vendorId) {
    this.vendorId = vendorId;
  }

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
}
