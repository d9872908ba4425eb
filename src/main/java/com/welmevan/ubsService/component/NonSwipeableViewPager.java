/*
 * View pager that reports drags pulling past its first or last page to a listener, while leaving
 * paging itself to the standard pager.
 */
package com.welmevan.ubsService.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class NonSwipeableViewPager extends ViewPager {

	public NonSwipeableViewPager(Context context) {
		super(context);
	}

	public NonSwipeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	float mStartDragX;
	OnSwipeOutListener mListener;

	public void setOnSwipeOutListener(OnSwipeOutListener listener) {
		mListener = listener;

	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float evX = ev.getX();
		Log.d("NonSwipeableViewPager","NonSwipeableViewPagerNonSwipeableViewPager");
		switch (ev.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// Only the press position is kept, so direction is judged against where the touch
				// started, not against the previous move.
				mStartDragX = evX;
				break;
			case MotionEvent.ACTION_MOVE:
				// Dragging past the first or last page notifies the listener
				if (mStartDragX < evX && getCurrentItem() == 0) {
					mListener.onSwipeOutAtStart();

				} else if (mStartDragX > evX && getCurrentItem() == getAdapter().getCount()-1) {
					mListener.onSwipeOutAtEnd();

				}
				break;
		}

		return super.onInterceptTouchEvent(ev);


	}


	public interface OnSwipeOutListener {

		public void onSwipeOutAtStart();
		public void onSwipeOutAtEnd();

	}
}
