package com.welmevan.ubsService.voucher.service;

import android.accessibilityservice.AccessibilityService;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.welmevan.ubsService.subDealer.activity.CheckBalanceUssdActivity;
import com.welmevan.ubsService.subDealer.activity.SubdealerTransferUssdActivity;
import com.welmevan.ubsService.voucher.activity.TopupUssdActivity;

import java.util.List;

/**
 * Reads the network's USSD reply: Android shows it in a dialog of the phone app, and this
 * accessibility service (enabled once by the user in the accessibility settings, see
 * res/xml/ussd_service.xml) gets the dialog's text with the window event. The text goes to the
 * output field of the USSD screens; each ignores it when it has no view.
 */
public class USSDService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            return;
        }
        List<CharSequence> texts = event.getText();
        if (texts.isEmpty()) {
            return;
        }
        String output = TextUtils.join("\n", texts);
        TopupUssdActivity.setTxt_output(output);
        CheckBalanceUssdActivity.setTxt_output(output);
        SubdealerTransferUssdActivity.setTxt_output(output);
    }

    @Override
    public void onInterrupt() {
    }
}
