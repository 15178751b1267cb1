package com.alberen.fishing.barometer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that hands a horizontal slide to the SwipeItemView row under the finger.
 */
public class CustomSwipeListView extends ListView {
	/**
	 * The row touched last; adapters shrink it when they bind rows.
	 */
	public static SwipeItemView mFocusedItemView;

	public CustomSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			mFocusedItemView = row instanceof SwipeItemView ? (SwipeItemView) row : null;
		}
		if (mFocusedItemView != null && mFocusedItemView.onRequireTouchEvent(event)) {
			// The list lets go of the touch, so it neither scrolls nor clicks the row.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
