package com.welmevan.ubsService.dataAccess.entity;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

/**
 * A voucher sent back to the server by the upload: its serial and its local status, sent as the
 * elements serial and status.
 */
public class UploadVoucher implements KvmSerializable {

    private String serial;
    private int status;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public Object getProperty(int index) {
        return index == 0 ? serial : status;
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        info.name = index == 0 ? "serial" : "status";
        info.type = index == 0 ? PropertyInfo.STRING_CLASS : Integer.class;
    }
}
