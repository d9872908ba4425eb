/*
 * Plain holder for a merchant's terminal details, with protected fields that SubdealerMerchant
 * inherits. Every field starts null. Only the two Boolean getters replace null, with false, and
 * they store that default back; the other getters return exactly what was set.
 */
package com.welmevan.ubsService.dataAccess.entity;

public class TerminalInfo {
  protected String merchantId, siteId;
  protected String merchantName;
  protected String latinName;
  protected String address, serialNum;
  protected String phone;
  protected String EVDSMSSender;
  protected Boolean isEVDEnabled;

  public String getSiteId() {
    return siteId;
  }

  public void setSiteId(String siteId) {
    this.siteId = siteId;
  }

  public String getMerchantId() {
    return merchantId;
  }

  public void setMerchantId(String merchantId) {
    this.merchantId = merchantId;
  }

  public String getSerialNum() {
    return serialNum;
  }

  public void setSerialNum(String serialNum) {
    this.serialNum = serialNum;
  }

  public String getMerchantName() {
    return merchantName;
  }

  public void setMerchantName(String merchantName) {
    this.merchantName = merchantName;
  }

  public String getLatinName() {
    return latinName;
  }

  public void setLatinName(String latinName) {
    this.latinName = latinName;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getPhone() {
    return phone;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }


  protected String purchaseMode;
  protected Boolean isSubDealer;

  /**
   * Returns the raw value with no default, unlike Setting.getPurchaseMode, so the result can be
   * null.
   */
  public String getPurchaseMode() {
    return purchaseMode;
  }

  public void setPurchaseMode(String purchaseMode) {
    this.purchaseMode = purchaseMode;
  }

  /**
   * A null flag becomes false and is stored, so the result can be unboxed without a
   * NullPointerException. Passing null to setIsSubDealer later puts null back until the next read.
   */
  public Boolean getIsSubDealer() {
    if (this.isSubDealer == null) {
      this.isSubDealer = false;
    }
    return isSubDealer;
  }

  /**
   * Defaults the same way as getIsSubDealer: null becomes false and is stored.
   */
  public Boolean getIsEVDEnabled() {
    if (this.isEVDEnabled == null) {
      this.isEVDEnabled = false;
    }
    return isEVDEnabled;
  }

  public void setIsEVDEnabled(Boolean EVDEnabled) {
    isEVDEnabled = EVDEnabled;
  }

  public void setIsSubDealer(Boolean subDealer) {
    isSubDealer = subDealer;
  }

  protected String masterKey;

  public String getMasterKey() {
    return masterKey;
  }

  public void setMasterKey(String masterKey) {
    this.masterKey = masterKey;
  }

  protected String voucherHeader;

  public String getVoucherHeader() {
    return voucherHeader;
  }

  public void setVoucherHeader(String voucherHeader) {
    this.voucherHeader = voucherHeader;
  }

  /**
   * Returns null until set, with no empty-string default as Setting.getEVDSMSSender has.
   */
  public String getEVDSMSSender() {
    return EVDSMSSender;
  }

  public void setEVDSMSSender(String EVDSMSSender) {
    this.EVDSMSSender = EVDSMSSender;
  }
}
