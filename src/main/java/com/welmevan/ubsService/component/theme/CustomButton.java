/*
 * Button that, in each of its three constructors, replaces the text color and background with the
 * values ApplicationClientsVersion supplies for the given context, so every instance gets the same
 * look whether it is built in code or inflated from XML.
 */
package com.welmevan.ubsService.component.theme;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.welmevan.ubsService.ApplicationClientsVersion;

public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
        // These calls run after super, so they override any textColor or background attributes set
        // in a layout file.
        setTextColor(ApplicationClientsVersion.getButtonTextColor(context));
        setBackgroundDrawable(ApplicationClientsVersion.getButtonBG(context));
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(ApplicationClientsVersion.getButtonTextColor(context));
        setBackgroundDrawable(ApplicationClientsVersion.getButtonBG(context));
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextColor(ApplicationClientsVersion.getButtonTextColor(context));
        setBackgroundDrawable(ApplicationClientsVersion.getButtonBG(context));
    }
}
