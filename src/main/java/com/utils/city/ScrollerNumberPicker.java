/*
 * State is a pixel offset, mOffset, plus the selected index, mSelected; onDraw places item i at
 * middle + i × itemHeight − offset. While the finger drags, touch moves the offset directly. On
 * release it hands off to the Scroller as a fling or a short snap scroll. computeScroll advances
 * the offset each frame and snaps to the nearest whole row when the Scroller stops between rows.
 * Only after that snap does it update mSelected and call the listener, while setData and
 * setDefault move the wheel silently.
 */
package com.utils.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: a column of texts that the finger drags or flings up and down; the text that comes
 * to rest in the middle band is the selection. A tap on a text above or below the band turns the
 * wheel to it. When the wheel stops on another text, the OnSelectListener is told.
 */
public class ScrollerNumberPicker extends View {

	public interface OnSelectListener {
		void endSelect(int id, String text);
	}

	/**
	 * The preferred height shows five rows, which is 200dp.
	 */
	private static final int SHOWN_ITEMS = 5;

	private final List<String> mData = new ArrayList<String>();
	private int mSelected;
	/** Scroll offset in pixels: item i is in the middle at i * mItemHeight. */
	private int mOffset;
	private final int mItemHeight;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller mScroller;
	private boolean mMoving;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop, mMaxFling;
	private float mDownY, mLastY;
	private boolean mDragging;
	private OnSelectListener mListener;

	public ScrollerNumberPicker(Context context) {
		this(context, null);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mItemHeight = (int) (40 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMaxFling = vc.getScaledMaximumFlingVelocity();
	}

	public void setData(List<String> data) {
		// Stopping any running fling or snap first keeps an old animation from moving the new data
		// or reporting an index from the old list.
		mScroller.forceFinished(true);
		mMoving = false;
		mData.clear();
		mData.addAll(data);
		setDefault(0);
	}

	/** Puts the wheel on the given item without telling the listener. */
	public void setDefault(int index) {
		// The index is clamped to the list. With empty data, size − 1 is −1, and max then gives 0,
		// so getSelectedText falls back to "".
		mSelected = Math.max(0, Math.min(index, mData.size() - 1));
		mOffset = mSelected * mItemHeight;
		invalidate();
	}

	public String getSelectedText() {
		return mData.isEmpty() ? "" : mData.get(mSelected);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(mItemHeight * SHOWN_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float middle = getHeight() / 2f;
		mPaint.setColor(0xffdddddd);
		canvas.drawLine(0, middle - mItemHeight / 2f, getWidth(), middle - mItemHeight / 2f, mPaint);
		canvas.drawLine(0, middle + mItemHeight / 2f, getWidth(), middle + mItemHeight / 2f, mPaint);
		float textShift = -(mPaint.ascent() + mPaint.descent()) / 2;
		// This is the row nearest the middle at this frame, so the highlight follows the finger
		// before the selection changes.
		int current = Math.round(mOffset / (float) mItemHeight);
		for (int i = 0; i < mData.size(); i++) {
			float y = middle + i * mItemHeight - mOffset;
			// Rows more than one row outside the view are skipped.
			if (y < -mItemHeight || y > getHeight() + mItemHeight) {
				continue;
			}
			mPaint.setColor(i == current ? 0xff333333 : 0xff999999);
			canvas.drawText(mData.get(i), getWidth() / 2f, y + textShift, mPaint);
		}
	}

	private int maxOffset() {
		// This is the offset of the last row. It is 0 for zero or one items, so such a wheel
		// cannot move.
		return Math.max(0, mData.size() - 1) * mItemHeight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mData.isEmpty()) {
			return true;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mMoving = false;
			mDownY = mLastY = y;
			mDragging = false;
			if (getParent() != null) {
				// This keeps a scrolling parent from taking over the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The first move past the slop starts the drag. mLastY is reset there, so the wheel
			// does not jump by the slop.
			if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
				mDragging = true;
				mLastY = y;
			}
			if (mDragging) {
				// A finger moving up gives a positive dy and a larger offset, which brings later
				// rows up. Subtracting only the whole pixels applied carries the fraction forward:
				// mLastY 100 and y 97.6 give dy 2, and mLastY becomes 98.
				int dy = (int) (mLastY - y);
				mOffset = Math.max(0, Math.min(maxOffset(), mOffset + dy));
				mLastY -= dy;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
				// The velocity is negated because upward finger motion is negative but raises the
				// offset. The fling is bounded to [0, maxOffset] and may stop between rows, which
				// computeScroll then snaps.
				mScroller.fling(0, mOffset, 0, -(int) mVelocityTracker.getYVelocity(), 0, 0, 0,
						maxOffset());
				mMoving = true;
				invalidate();
			} else {
				// A tap selects the row under the finger. Offset plus y minus the middle is that
				// row's content position: with itemHeight 80, height 400 and offset 160, a tap at
				// y 300 gives (160 + 300 − 200) / 80 = 3.25, which rounds to row 3.
				int target = Math.round((mOffset + y - getHeight() / 2f) / mItemHeight);
				turnTo(Math.max(0, Math.min(mData.size() - 1, target)));
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture snaps to the row nearest the middle.
			turnTo(Math.round(mOffset / (float) mItemHeight));
			endTouch();
			break;
		}
		return true;
	}

	private void endTouch() {
		mDragging = false;
		// The tracker is recycled after each gesture, and onTouchEvent obtains a new one on the
		// next event.
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	/** Turns the wheel to the item; the listener is told once it rests there. */
	private void turnTo(int index) {
		// This is a 200ms scroll from the current offset to the row's offset, and computeScroll
		// drives it.
		mScroller.startScroll(0, mOffset, 0, index * mItemHeight - mOffset, 200);
		mMoving = true;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!mMoving) {
			return;
		}
		if (mScroller.computeScrollOffset()) {
			mOffset = mScroller.getCurrY();
			// Another frame is requested while the Scroller is still running.
			postInvalidateOnAnimation();
			return;
		}
		int index = Math.round(mOffset / (float) mItemHeight);
		// A fling that ended between rows starts a snap: with 80px rows, offset 130 rounds to row
		// 2, so it scrolls 30px to 160.
		if (mOffset != index * mItemHeight) {
			turnTo(index);
			return;
		}
		mMoving = false;
		// The listener is told only when the resting row differs from the previous selection, so a
		// snap back to the same row stays silent.
		if (index != mSelected) {
			mSelected = index;
			if (mListener != null) {
				mListener.endSelect(index, mData.get(index));
			}
		}
	}
}
