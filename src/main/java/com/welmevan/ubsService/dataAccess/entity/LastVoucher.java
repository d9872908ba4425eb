/*
 * Voucher subtype whose full constructor copies every given value straight into fields inherited
 * from Voucher.
 */
package com.welmevan.ubsService.dataAccess.entity;

import java.util.Date;

public class LastVoucher extends Voucher {

    public LastVoucher() {

    }

    /**
     * Assigns the inherited fields directly rather than through a superclass constructor, so those
     * fields must stay accessible to subclasses.
     */
    public LastVoucher(int id, int productId, double productValue, int status, String serial, String pin1, String pin2, Date expireDate, Date transDate) {
        this.id = id;
        this.productId = productId;
        this.productValue = productValue;
        this.status = status;
        this.serial = serial;
        this.pin1 = pin1;
        this.pin2 = pin2;
        this.expireDate = expireDate;
        this.transDate = transDate;
        this.transDate = transDate;
    }
}
