/*
 * Keeps a primary and a backup server address, port and https flag as one process-wide instance
 * loaded through DatabaseController. getInstance loads once and then reuses the cache, while
 * getFreshInstance reloads and replaces it. Each https flag also has an integer form, which is
 * derived from the flag when read.
 */
package com.welmevan.ubsService.dataAccess.entity;

import android.content.Context;

import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;

public class VoucherSetting {

  private static VoucherSetting SETTING_INFO;

  protected String serverIp, port, bkserverIp, bkport;
  protected boolean https, bkhttps;
  protected int httpType, bkhttpType;

  public VoucherSetting() {

  }

  /**
   * Unlike Setting.getInstance, nothing is caught here, so a database exception reaches the caller
   * and the cache stays null. A null result is replaced by a default that later calls keep
   * returning.
   */
  public static VoucherSetting getInstance(Context context) {
    if (SETTING_INFO == null) {
      SETTING_INFO = DatabaseController.getInstance(context).getVoucherSetting();
    }

    if (SETTING_INFO == null) {
      SETTING_INFO = new VoucherSetting();
    }

    return SETTING_INFO;
  }

  /**
   * Replaces the cache with whatever the database returns, or with a new default when that is
   * null.
   */
  public static VoucherSetting getFreshInstance(Context context) {

    SETTING_INFO = DatabaseController.getInstance(context).getVoucherSetting();

    if (SETTING_INFO == null) {
      SETTING_INFO = new VoucherSetting();
    }

    return SETTING_INFO;
  }

  public String getPort() {
    return port;
  }

  public void setPort(String port) {
    this.port = port;
  }

  public boolean isHttps() {
    return https;
  }

  public void setHttps(boolean https) {
    this.https = https;
  }

  /**
   * The result comes from https alone. For example, after setHttpType(3), https is false and this
   * returns 0. getBkhttpType works the same way on bkhttps.
   */
  public int getHttpType() {
    if (this.https) {
      this.httpType = 1;
    } else {
      this.httpType = 0;
    }
    return httpType;
  }

  /**
   * 1 switches https on; any other value switches it off.
   */
  public void setHttpType(int httpType) {
    this.httpType = httpType;
    this.https = this.httpType == 1;
  }

  public String getServerIp() {
    return serverIp;
  }

  public void setServerIp(String serverIp) {
    this.serverIp = serverIp;
  }

  public String getBkserverIp() {
    return bkserverIp;
  }

  public void setBkserverIp(String bkserverIp) {
    this.bkserverIp = bkserverIp;
  }

  public String getBkport() {
    return bkport;
  }

  public void setBkport(String bkport) {
    this.bkport = bkport;
  }

  public boolean isBkhttps() {
    return bkhttps;
  }

  public void setBkhttps(boolean bkhttps) {
    this.bkhttps = bkhttps;
  }

  public int getBkhttpType() {
    if (this.bkhttps) {
      this.bkhttpType = 1;
    } else {
      this.bkhttpType = 0;
    }
    return bkhttpType;
  }

  /**
   * 1 switches bkhttps on; any other value switches it off.
   */
  public void setBkhttpType(int bkhttpType) {
    this.bkhttpType = bkhttpType;
    this.bkhttps = this.bkhttpType == 1;
  }
}
