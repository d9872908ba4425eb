/*
 * Edit field whose three constructors each set both the typed-text color and the hint color to the
 * color ApplicationClientsVersion.getEditTextColor returns for the context, applied after the
 * super constructor so that it overrides XML attributes.
 */
package com.welmevan.ubsService.component.theme;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.welmevan.ubsService.ApplicationClientsVersion;

public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
        setTextColor(ApplicationClientsVersion.getEditTextColor(context));
        // The hint uses the same color as the entered text, so the two look alike unless changed
        // later.
        setHintTextColor(ApplicationClientsVersion.getEditTextColor(context));
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(ApplicationClientsVersion.getEditTextColor(context));
        setHintTextColor(ApplicationClientsVersion.getEditTextColor(context));
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextColor(ApplicationClientsVersion.getEditTextColor(context));
        setHintTextColor(ApplicationClientsVersion.getEditTextColor(context));
    }
}
