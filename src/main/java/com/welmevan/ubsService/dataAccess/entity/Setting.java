/*
 * Keeps the terminal's settings as one process-wide instance loaded through DatabaseController,
 * with a default instance used when nothing is stored or loading fails. getInstance loads once and
 * then reuses the cache, while getFreshInstance reloads and replaces it. Several getters swap a
 * missing or out-of-range value for a default and store it back, so later reads and toString see
 * the default. Web-service passwords are computed on each call by WebServicePasswordChecker.
 */
package com.welmevan.ubsService.dataAccess.entity;

import android.content.Context;

import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;
import com.welmevan.ubsService.dataAccess.util.WebServicePasswordChecker;

import java.util.Date;

public class Setting {

  /**
   * getInstance, getFreshInstance and checkSetting all share this field. Each getInstance caller
   * receives this same object, so a setter call is seen by all of them until getFreshInstance
   * replaces it.
   */
  private static Setting SETTING_INFO;
  private String serverIp, serverTns, serverPassword, dealer_id, siteId;
  private String merchantId;
  private String tmk;
  private String tpk;
  private String terminalId;
  private String terminalSerial;
  private String serverName;
  private int serviceTimeout;
  private String port;
  private boolean https;
  private int httpType;
  private String code;
  private String macAddress;
  private String phone;
  private String purchaseMode;
  private Boolean isSubDealer;
  private Boolean isEVDEnabled;
  private String EVDSMSSender;
  private String sendersID;
  private String sendersPin;
  private String masterKey;
  private String voucherHeader;
  private int lookupSyncTime;
  private int userSessionTimeout;
    boolean printImage, printFooter;

    /**
     * Every new Setting starts with purchaseMode ONLINE_OFFLINE, including the fallback instances
     * that getInstance creates.
     */
    public Setting() {
    purchaseMode = "ONLINE_OFFLINE";
  }

  /**
   * Loads from the database only while the cache is null. If the database returns null or throws,
   * a default Setting is cached, and later calls return it without retrying; only getFreshInstance
   * reloads.
   */
  public static Setting getInstance(Context context) {
    try {
      if (SETTING_INFO == null) {
        SETTING_INFO = DatabaseController.getInstance(context).getSetting();
      }
      if (SETTING_INFO == null) {
        SETTING_INFO = new Setting();
      }
    } catch (Exception e) {
      e.printStackTrace();
      if (SETTING_INFO == null) {
        SETTING_INFO = new Setting();
      }
    }

    return SETTING_INFO;
  }

  /**
   * Always queries the database. If the query throws, the assignment never happens, so the
   * previously cached instance is kept and returned, and a default is created only when none was
   * cached.
   */
  public static Setting getFreshInstance(Context context) {
    try {
      SETTING_INFO = DatabaseController.getInstance(context).getSetting();
      if (SETTING_INFO == null) {
        SETTING_INFO = new Setting();
      }
    } catch (Exception e) {
      e.printStackTrace();
      if (SETTING_INFO == null) {
        SETTING_INFO = new Setting();
      }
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
   * The result comes from https alone and overwrites the stored httpType. For example, after
   * setHttpType(2), https is false and this returns 0, not 2.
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

  /**
   * A phone that InputValidation.isNotEmptyString rejects is replaced by "" and stored.
   */
  public String getPhone() {
    if (!InputValidation.isNotEmptyString(phone)) {
      phone = "";
    }
    return phone;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public String getMacAddress() {
    return macAddress;
  }

  public void setMacAddress(String macAddress) {
    this.macAddress = macAddress;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getServerIp() {
    return serverIp;
  }

  public void setServerIp(String serverIp) {
    this.serverIp = serverIp;
  }

  public String getServerTns() {
    return serverTns;
  }

  public void setServerTns(String serverTns) {
    this.serverTns = serverTns;
  }

  /**
   * Combines the terminal serial, terminal id, merchant id and code with serviceDate in epoch
   * milliseconds. serviceDate must not be null because getTime() is called on it.
   */
  public String getServerPassword(Date serviceDate) {
    return WebServicePasswordChecker.passwordChecker(getTerminalSerial(), getTerminalId(), getMerchantId(), getCode(), serviceDate.getTime());
  }

  /**
   * Passes the same inputs as getServerPassword to the registration variant of the checker.
   */
  public String getServerPasswordRegistration(Date serviceDate) {
    return WebServicePasswordChecker.passwordCheckerRegistration(getTerminalSerial(), getTerminalId(), getMerchantId(), getCode(), serviceDate.getTime());
  }

  public void setServerPassword(String serverPassword) {
    this.serverPassword = serverPassword;
  }

  public String getDealer_id() {
    return dealer_id;
  }

  public void setDealer_id(String dealer_id) {
    this.dealer_id = dealer_id;
  }

  public String getMerchantId() {
    return merchantId;
  }

  public void setMerchantId(String merchantId) {
    this.merchantId = merchantId;
  }

  public String getSiteId() {
    return siteId;
  }

  public void setSiteId(String siteId) {
    this.siteId = siteId;
  }

  public String getTerminalId() {
    return terminalId;
  }

  public void setTerminalId(String terminalId) {
    this.terminalId = terminalId;
  }

  public String getTerminalSerial() {
    return terminalSerial;
  }

  public void setTerminalSerial(String terminalSerial) {
    this.terminalSerial = terminalSerial;
  }

  public String getTmk() {
    return tmk;
  }

  public void setTmk(String tmk) {
    this.tmk = tmk;
  }

  public String getTpk() {
    return tpk;
  }

  public void setTpk(String tpk) {
    this.tpk = tpk;
  }

  public String getServerName() {
    return serverName;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  /**
   * Zero or negative values become 10 and are stored. For example, 0 or -5 returns 10, while 25
   * returns 25.
   */
  public int getServiceTimeout() {
    if (serviceTimeout <= 0) {
      serviceTimeout = 10;
    }
    return serviceTimeout;
  }

  public void setServiceTimeout(int serviceTimeout) {
    this.serviceTimeout = serviceTimeout;
  }

  /**
   * A null value becomes "" and is stored; an empty string is returned as it is.
   */
  public String getEVDSMSSender() {
    if (EVDSMSSender == null) {
      EVDSMSSender = "";
    }
    return EVDSMSSender;
  }

  public void setEVDSMSSender(String EVDSMSSender) {
    this.EVDSMSSender = EVDSMSSender;
  }

  /**
   * Prints only five fields. httpType here is the stored field, so it reflects the last
   * setHttpType or getHttpType call.
   */
  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("Setting{");
    sb.append("code='").append(code).append('\'');
    sb.append(", serverIp='").append(serverIp).append('\'');
    sb.append(", printImage='").append(printImage).append('\'');
    sb.append(", httpType=").append(httpType);
    sb.append(", isSubDealer=").append(isSubDealer);
    sb.append('}');
    return sb.toString();
  }

  /**
   * A value that InputValidation.isNotEmptyString rejects is replaced by OFFLINE_ONLY and stored.
   * This can happen only after setPurchaseMode has been given such a value.
   */
  public String getPurchaseMode() {
    purchaseMode = InputValidation.isNotEmptyString(purchaseMode) ? purchaseMode : "OFFLINE_ONLY";
    return purchaseMode;
  }

  public void setPurchaseMode(String purchaseMode) {
    this.purchaseMode = purchaseMode;
  }

    public boolean isPrintImage() {
        return printImage;
    }

    public void setPrintImage(boolean printImage) {
        this.printImage = printImage;
    }

    public boolean isPrintFooter() {
        return printFooter;
    }

    public void setPrintFooter(boolean printFooter) {
        this.printFooter = printFooter;
    }

  /**
   * Reads the cache directly, so getInstance or getFreshInstance must run first. Returns true only
   * when merchantId, terminalId, terminalSerial, code, masterKey and macAddress all pass
   * InputValidation.isNotEmptyString.
   */
  public static boolean checkSetting() {
    return InputValidation.isNotEmptyString(SETTING_INFO.merchantId)
            && InputValidation.isNotEmptyString(SETTING_INFO.terminalId)
            && InputValidation.isNotEmptyString(SETTING_INFO.terminalSerial)
            && InputValidation.isNotEmptyString(SETTING_INFO.code)
            && InputValidation.isNotEmptyString(SETTING_INFO.masterKey)
            && InputValidation.isNotEmptyString(SETTING_INFO.macAddress);
  }

  /**
   * A null flag becomes false and is stored, so the result can be unboxed without a
   * NullPointerException. getIsEVDEnabled does the same.
   */
  public Boolean getIsSubDealer() {
    if (this.isSubDealer == null) {
      this.isSubDealer = false;
    }
    return isSubDealer;
  }

  public void setIsSubDealer(Boolean subDealer) {
    isSubDealer = subDealer;
  }

  public Boolean getIsEVDEnabled() {
    if (this.isEVDEnabled == null) {
      this.isEVDEnabled = false;
    }
    return isEVDEnabled;
  }

  public void setIsEVDEnabled(Boolean EVDEnabled) {
    isEVDEnabled = EVDEnabled;
  }

  /**
   * A rejected value is replaced by "" and stored; getSendersPin does the same.
   */
  public String getSendersID() {
    sendersID = InputValidation.isNotEmptyString(sendersID) ? sendersID : "";
    return sendersID;
  }

  public void setSendersID(String sendersID) {
    this.sendersID = sendersID;
  }

  public String getSendersPin() {
    sendersPin = InputValidation.isNotEmptyString(sendersPin) ? sendersPin : "";
    return sendersPin;
  }

  public void setSendersPin(String sendersPin) {
    this.sendersPin = sendersPin;
  }

  public String getMasterKey() {
    return masterKey;
  }

  public void setMasterKey(String masterKey) {
    this.masterKey = masterKey;
  }

  public String getVoucherHeader() {
    return voucherHeader;
  }

  public void setVoucherHeader(String voucherHeader) {
    this.voucherHeader = voucherHeader;
  }

  /**
   * Only negative values are corrected, to 0. Zero is kept, unlike in getServiceTimeout, where
   * zero becomes 10.
   */
  public int getLookupSyncTime() {
    if (lookupSyncTime < 0) {
      lookupSyncTime = 0;
    }
    return lookupSyncTime;
  }

  public void setLookupSyncTime(int lookupSyncTime) {
    this.lookupSyncTime = lookupSyncTime;
  }

  /**
   * Negative values become 60 and are stored. For example, -1 gives 60 and 0 stays 0.
   */
  public int getUserSessionTimeout() {
    if (userSessionTimeout < 0) {
      userSessionTimeout = 60;
    }
    return userSessionTimeout;
  }

  public void setUserSessionTimeout(int userSessionTimeout) {
    this.userSessionTimeout = userSessionTimeout;
  }
}
