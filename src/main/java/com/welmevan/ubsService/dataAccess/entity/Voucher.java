/*
 * Holds one voucher record as boxed numbers, strings and Dates, with the encryption key set
 * separately from the full constructor. It implements Serializable, and every field type here is
 * itself serializable. Fields are protected for subclasses and boxed, so any of them can be null.
 */
package com.welmevan.ubsService.dataAccess.entity;

import java.io.Serializable;
import java.util.Date;

public class Voucher implements Serializable {

  /**
   * These are boxed types, so each starts null and its getter can return null. Callers that unbox
   * them must check for null first.
   */
  protected Integer id, productId, status;
  protected Double productValue;
  protected String soldVoucher, availableVoucher, serial,
          productName, pin1, pin2, count;
  protected Double costPrice, callingPrice;
  /**
   * The setters and the full constructor store the given Date objects themselves, so changing such
   * a Date afterwards changes this voucher too.
   */
  protected Date expireDate, transDate;
  /**
   * Not a constructor argument; only setEncryptionKey fills it.
   */
  protected String encryptionKey;

  /**
   * The argument order differs from the field order: productValue comes before status, and
   * encryptionKey is left null. Swapping two Integer, Double or String arguments still compiles,
   * so callers must keep this order.
   */
  public Voucher(Integer id, Integer productId, Double productValue, Integer status, String soldVoucher, String availableVoucher, String serial, String productName, String pin1, String pin2, String count, Double costPrice, Double callingPrice, Date expireDate, Date transDate) {
    this.id = id;
    this.productId = productId;
    this.productValue = productValue;
    this.status = status;
    this.soldVoucher = soldVoucher;
    this.availableVoucher = availableVoucher;
    this.serial = serial;
    this.productName = productName;
    this.pin1 = pin1;
    this.pin2 = pin2;
    this.count = count;
    this.costPrice = costPrice;
    this.callingPrice = callingPrice;
    this.expireDate = expireDate;
    this.transDate = transDate;
  }

  /**
   * Leaves every field null until the setters fill it.
   */
  public Voucher() {
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Integer getProductId() {
    return productId;
  }

  public void setProductId(Integer productId) {
    this.productId = productId;
  }

  public Double getProductValue() {
    return productValue;
  }

  public void setProductValue(Double productValue) {
    this.productValue = productValue;
  }

  public Integer getStatus() {
    return status;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

  public String getSoldVoucher() {
    return soldVoucher;
  }

  public void setSoldVoucher(String soldVoucher) {
    this.soldVoucher = soldVoucher;
  }

  public String getAvailableVoucher() {
    return availableVoucher;
  }

  public void setAvailableVoucher(String availableVoucher) {
    this.availableVoucher = availableVoucher;
  }

  public String getSerial() {
    return serial;
  }

  public void setSerial(String serial) {
    this.serial = serial;
  }

  public String getProductName() {
    return productName;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  public String getPin1() {
    return pin1;
  }

  public void setPin1(String pin1) {
    this.pin1 = pin1;
  }

  public String getPin2() {
    return pin2;
  }

  public void setPin2(String pin2) {
    this.pin2 = pin2;
  }

  public String getCount() {
    return count;
  }

  public void setCount(String count) {
    this.count = count;
  }

  public Double getCostPrice() {
    return costPrice;
  }

  public void setCostPrice(Double costPrice) {
    this.costPrice = costPrice;
  }

  public Double getCallingPrice() {
    return callingPrice;
  }

  public void setCallingPrice(Double callingPrice) {
    this.callingPrice = callingPrice;
  }

  public Date getExpireDate() {
    return expireDate;
  }

  public void setExpireDate(Date expireDate) {
    this.expireDate = expireDate;
  }

  public Date getTransDate() {
    return transDate;
  }

  public void setTransDate(Date transDate) {
    this.transDate = transDate;
  }

  public String getEncryptionKey() {
    return encryptionKey;
  }

  public void setEncryptionKey(String encryptionKey) {
    this.encryptionKey = encryptionKey;
  }

  /**
   * Prints all sixteen fields, showing null values as "null". Strings are quoted except
   * encryptionKey, and transDate comes last, after encryptionKey.
   */
  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("Voucher{");
    sb.append("id=").append(id);
    sb.append(", productId=").append(productId);
    sb.append(", productValue=").append(productValue);
    sb.append(", status=").append(status);
    sb.append(", soldVoucher='").append(soldVoucher).append('\'');
    sb.append(", availableVoucher='").append(availableVoucher).append('\'');
    sb.append(", serial='").append(serial).append('\'');
    sb.append(", productName='").append(productName).append('\'');
    sb.append(", pin1='").append(pin1).append('\'');
    sb.append(", pin2='").append(pin2).append('\'');
    sb.append(", count='").append(count).append('\'');
    sb.append(", costPrice=").append(costPrice);
    sb.append(", callingPrice=").append(callingPrice);
    sb.append(", expireDate=").append(expireDate);
    sb.append(", encryptionKey=").append(encryptionKey);
    sb.append(", transDate=").append(transDate);
    sb.append('}');
    return sb.toString();
  }
}
