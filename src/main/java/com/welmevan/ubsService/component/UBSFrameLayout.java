/*
 * Frame layout that paints the page background chosen by ApplicationClientsVersion in every
 * constructor. It hides the soft keyboard whenever a touch passes through it, while still
 * dispatching touches to its children normally.
 */
package com.welmevan.ubsService.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.welmevan.ubsService.ApplicationClientsVersion;
import com.welmevan.ubsService.common.SystemOperation;

public class UBSFrameLayout extends FrameLayout {
	public UBSFrameLayout(Context context) {
		super(context);
        setBackgroundDrawable(ApplicationClientsVersion.getPageBG(context));
	}

	public UBSFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        setBackgroundDrawable(ApplicationClientsVersion.getPageBG(context));
	}

	public UBSFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        setBackgroundDrawable(ApplicationClientsVersion.getPageBG(context));
	}

	/**
	 * The four-argument FrameLayout constructor exists only from API 21.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public UBSFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
        setBackgroundDrawable(ApplicationClientsVersion.getPageBG(context));
	}

   @Override
   public boolean onInterceptTouchEvent(MotionEvent ev) {
       Log.d("UBSFrameLayout","ddddddddddddddddddddddd");
       // This runs for each intercepted event, including moves, before the default interception
       // decision.
       SystemOperation.hideKeyboard(getContext());
       // Returning super's result keeps child views receiving the touch.
       return super.onInterceptTouchEvent(ev);
   }
}
