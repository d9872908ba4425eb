/*
 * Relative layout that applies the page background from ApplicationClientsVersion and hides the
 * soft keyboard on touches headed for its children. On API 16 and up it sets the background
 * through setBackground, and below that through setBackgroundDrawable.
 */
package com.welmevan.ubsService.component.theme;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.welmevan.ubsService.ApplicationClientsVersion;
import com.welmevan.ubsService.common.SystemOperation;

public class UBSRelativeLayout extends RelativeLayout {

    /**
     * Only this constructor skips the background, so a layout created in code with it keeps the
     * default background.
     */
    public UBSRelativeLayout(Context context) {
        super(context);
    }

    public UBSRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setBackground exists only from API 16 onward, which is why it is called behind this
        // runtime check.
        if (Build.VERSION.SDK_INT >= 16)
            setBackground(ApplicationClientsVersion.getPageBG(context));
        else
            setBackgroundDrawable(ApplicationClientsVersion.getPageBG(context));
    }

    public UBSRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT >= 16)
            setBackground(ApplicationClientsVersion.getPageBG(context));
        else
            setBackgroundDrawable(ApplicationClientsVersion.getPageBG(context));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public UBSRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (Build.VERSION.SDK_INT >= 16)
            setBackground(ApplicationClientsVersion.getPageBG(context));
        else
            setBackgroundDrawable(ApplicationClientsVersion.getPageBG(context));
    }

    /**
     * The keyboard is hidden before delegating, so a tap on a child view closes it without
     * changing which view handles the touch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        SystemOperation.hideKeyboard(getContext());
        return super.onInterceptTouchEvent(ev);
    }
}
