/*
 * Linear layout that sets its background to ApplicationClientsVersion.getPageBG in every
 * constructor and hides the soft keyboard whenever it sees a touch bound for its children. The
 * hide runs before the default interception logic, which it leaves unchanged.
 */
package com.welmevan.ubsService.component.theme;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.welmevan.ubsService.ApplicationClientsVersion;
import com.welmevan.ubsService.common.SystemOperation;

public class UBSLinearLayout extends LinearLayout {

    public UBSLinearLayout(Context context) {
        super(context);
        // setBackgroundDrawable is the pre-API-16 name for setBackground and is still honored on
        // later versions.
        setBackgroundDrawable(ApplicationClientsVersion.getPageBG(context));

    }

    public UBSLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundDrawable(ApplicationClientsVersion.getPageBG(context));
    }

    public UBSLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundDrawable(ApplicationClientsVersion.getPageBG(context));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UBSLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setBackgroundDrawable(ApplicationClientsVersion.getPageBG(context));
    }

    /**
     * The framework calls this as touch events are dispatched through the layout. Returning
     * super's result means children keep receiving events just as they would in a plain
     * LinearLayout.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d("UBSFrameLayout", "ddddddddddddddddddddddd");
        SystemOperation.hideKeyboard(getContext());
        return super.onInterceptTouchEvent(ev);
    }
}
