package com.alberen.fishing.barometer.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alberen.fishing.R;

/**
 * A list row that holds its content view and, beyond its right edge, a delete holder; a
 * horizontal slide scrolls the holder into view.
 */
public class SwipeItemView extends LinearLayout {
	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;

	private ViewGroup mViewContent;
	private View mHolder;
	private OnSlideListener mOnSlideListener;
	private int mStatus = SLIDE_STATUS_OFF;
	private int mLastX, mLastY;

	public SwipeItemView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		View.inflate(context, R.layout.swipe_item_view, this);
		mViewContent = (ViewGroup) findViewById(R.id.view_content);
		mHolder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/**
	 * Closes the row.
	 */
	public void shrink() {
		if (getScrollX() != 0) {
			scrollTo(0, 0);
		}
		mStatus = SLIDE_STATUS_OFF;
	}

	/**
	 * Takes a touch event handed on by CustomSwipeListView; returns true while a horizontal slide
	 * is under way. On release the row opens when more than half the holder shows, else closes.
	 */
	public boolean onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int holderWidth = mHolder.getLayoutParams().width;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - mLastX;
			if (mStatus != SLIDE_STATUS_START_SCROLL && Math.abs(deltaX) <= Math.abs(y - mLastY)) {
				break;
			}
			mStatus = SLIDE_STATUS_START_SCROLL;
			scrollTo(Math.max(0, Math.min(holderWidth, getScrollX() - deltaX)), 0);
			notifySlide();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mStatus == SLIDE_STATUS_START_SCROLL) {
				boolean open = getScrollX() > holderWidth / 2;
				scrollTo(open ? holderWidth : 0, 0);
				mStatus = open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF;
				notifySlide();
				mLastX = x;
				mLastY = y;
				return true;
			}
			break;
		}
		mLastX = x;
		mLastY = y;
		return mStatus == SLIDE_STATUS_START_SCROLL;
	}

	private void notifySlide() {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, mStatus);
		}
	}

	public interface OnSlideListener {
		/**
		 * @param status SLIDE_STATUS_OFF, SLIDE_STATUS_START_SCROLL or SLIDE_STATUS_ON (2, slid
		 *            open)
		 */
		void onSlide(View view, int status);
	}
}
