/*
 * Keeps one process-wide settings object for a primary and a backup server, each with an address,
 * a port and an https flag. getInstance loads it lazily from DatabaseController and caches it,
 * while getFreshInstance reloads it and replaces the cache. When the database returns null, an
 * empty instance with null strings and false flags is used instead, so callers never receive null.
 */
package com.welmevan.ubsService.dataAccess.entity;

import android.content.Context;

import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;

public class EVDSetting {
    /**
     * Both factory methods read this shared cache. References handed out earlier are not updated
     * when getFreshInstance replaces it.
     */
    private static EVDSetting SETTING_INFO;
    protected String serverIp;
    protected String port;
    protected boolean https;
    protected int httpType;
    protected String bkserverIp;
    protected String bkport;
    protected boolean bkhttps;
    protected int bkhttpType;

    public static EVDSetting getInstance(Context context) {
        if (SETTING_INFO == null)
            SETTING_INFO = DatabaseController.getInstance(context).getEVDSetting();
        // This second check covers a database that has no stored setting.
        if (SETTING_INFO == null)
            SETTING_INFO = new EVDSetting();
        return SETTING_INFO;
    }

    /**
     * Always queries the database, even when a cached instance already exists.
     */
    public static EVDSetting getFreshInstance(Context context) {
        SETTING_INFO = DatabaseController.getInstance(context).getEVDSetting();
        if (SETTING_INFO == null)
            SETTING_INFO = new EVDSetting();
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
     * Derived from https on every call, so setHttps(true) alone makes this return 1 whatever
     * httpType held before.
     */
    public int getHttpType() {
        if (https)
            httpType = 1;
        else
            httpType = 0;
        return httpType;
    }

    /**
     * 1 sets https true; any other value sets it false, so getHttpType() reads back 1 or 0 to match.
     */
    public void setHttpType(int httpType) {
        this.httpType = httpType;
        https = this.httpType == 1;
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

    /**
     * Uses the same derivation as getHttpType, driven by bkhttps.
     */
    public int getBkhttpType() {
        if (bkhttps)
            bkhttpType = 1;
        else
            bkhttpType = 0;
        return bkhttpType;
    }

    /**
     * Same rule as setHttpType: 1 sets bkhttps true, and any other value sets it false.
     */
    public void setBkhttpType(int bkhttpType) {
        this.bkhttpType = bkhttpType;
        bkhttps = this.bkhttpType == 1;
    }
}
