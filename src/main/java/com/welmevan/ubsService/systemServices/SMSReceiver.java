/*
 * Turns an incoming SMS into an EVD transaction record and prints it. onReceive joins the message
 * parts, checks the sender and settings, then splits the text on periods into five sentences. It
 * pulls fields from fixed word positions in each sentence into an EVDTrans and passes that to
 * InCubePrinter.printEVDSMS.
 */
package com.welmevan.ubsService.systemServices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.support.annotation.RequiresApi;
import android.telephony.SmsMessage;

import com.welmevan.ubsService.ApplicationClientsVersion;
import com.welmevan.ubsService.dataAccess.entity.EVDTrans;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.io.InCubePrinter;

public class SMSReceiver extends BroadcastReceiver {


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Other broadcast actions fall through, so nothing is parsed or printed.
            if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
                SmsMessage[] smsMessages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                String sms = "";
                // A long SMS arrives as several parts; appending their bodies in order rebuilds
                // the full text.
                for (SmsMessage smsMessage : smsMessages) {
                    sms += smsMessage.getMessageBody();
                }
                // The sender is taken from the first part only; no parts yields null, which fails
                // the check below.
                String sender = smsMessages != null && smsMessages.length > 0 ? smsMessages[0].getOriginatingAddress() : null;

                // Printing happens only in the ESCO build, with EVD enabled and settings valid,
                // and only when the sender matches the configured EVD sender, ignoring case.
                if (ApplicationClientsVersion.getApplicationId(context).equals(ApplicationClientsVersion.APPLICATION_ID_ESCO) &&
                        Setting.getInstance(context).getIsEVDEnabled() && Setting.checkSetting()
                        && sender != null && sender.equalsIgnoreCase(Setting.getInstance(context).getEVDSMSSender())) {
                    String arr[] = sms.split("[.]");
                    // Text with more or fewer than five period-separated segments is ignored
                    // without any message.
                    if (arr.length == 5) {
                        EVDTrans eVDTrans = new EVDTrans();
                        if (arr[0].toLowerCase().contains("resend"))
                            eVDTrans.setNote("Resend");

                        eVDTrans.setProduct(arr[0].replace("successfully received", "").trim());

                        // Each field is the word at a fixed index after trimming and splitting on
                        // single spaces. A segment with too few words throws an
                        // ArrayIndexOutOfBoundsException, which the catch below swallows, so
                        // nothing prints.
                        eVDTrans.setHrn(arr[1].trim().split(" ")[1].trim());

                        eVDTrans.setSerialNumber(arr[2].trim().split(" ")[1]);

                        // Example: "Serial 4567 (Exp ABC)" splits into Serial, 4567, (Exp and
                        // ABC). Index 1 gives serial 4567, and index 3 with ")" removed gives
                        // expiry ABC.
                        eVDTrans.setExpiryDate(arr[2].trim().split(" ")[3].replace(")", "").trim());

                        eVDTrans.setRetailerId(arr[3].trim().split(" ")[1].trim());

                        eVDTrans.setTransactionID(arr[4].trim().split(" ")[1].trim());

                        InCubePrinter.printEVDSMS(eVDTrans, context);
                    }
                }
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }
}
