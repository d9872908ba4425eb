package com.welmevan.ubsService.dataAccess.entity;

/**
 * A voucher sent back to the server by the upload: its serial and its local status.
 */
public class UploadVoucher {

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
}
