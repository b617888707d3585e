package cn.renlero.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.WeakHashMap;

/**
 * AdapterView that lays its rows out side by side and scrolls them horizontally (drag and fling).
 * Only the rows in view are children; rows that leave the view are handed back to the adapter as
 * convert views. A tap on a row reaches the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** First row in view and its left edge, relative to the left padding (0 or less). */
	private int mFirst, mFirstLeft;
	private int mSelected = INVALID_POSITION;
	private final LinkedList<View> mRecycled = new LinkedList<View>();
	private final WeakHashMap<View, Integer> mRowTypes = new WeakHashMap<View, Integer>();
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop, mMinFling, mMaxFling;
	private float mDownX, mLastX;
	private int mLastFlingX;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mFirst = 0;
			mFirstLeft = 0;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
		mMaxFling = vc.getScaledMaximumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mRecycled.clear();
		mFirst = 0;
		mFirstLeft = 0;
		mSelected = INVALID_POSITION;
		removeAllViewsInLayout();
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		int index = mSelected - mFirst;
		return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
	}

	/** Scrolls the row at position to the left edge. */
	@Override
	public void setSelection(int position) {
		mSelected = position;
		mFirst = Math.max(0, position);
		mFirstLeft = 0;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
				&& mAdapter.getCount() > 0) {
			View row = getRow(0);
			measureRow(row, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mRecycled.add(row);
			int height = resolveSize(row.getMeasuredHeight() + getPaddingTop()
					+ getPaddingBottom(), heightMeasureSpec);
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	private void measureRow(View row, int heightSpec) {
		ViewGroup.LayoutParams lp = row.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			row.setLayoutParams(lp);
		}
		int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		row.measure(widthSpec, heightSpec);
	}

	private View getRow(int position) {
		int type = mAdapter.getItemViewType(position);
		View convert = null;
		for (Iterator<View> it = mRecycled.iterator(); type >= 0 && it.hasNext();) {
			View v = it.next();
			Integer t = mRowTypes.get(v);
			if (t != null && t == type) {
				it.remove();
				convert = v;
				break;
			}
		}
		View row = mAdapter.getView(position, convert, this);
		mRowTypes.put(row, type);
		return row;
	}

	private View obtainRow(int position, int height) {
		View row = getRow(position);
		ViewGroup.LayoutParams lp = row.getLayoutParams();
		int heightSpec = lp != null && lp.height == LayoutParams.WRAP_CONTENT
				? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
				: lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		measureRow(row, heightSpec);
		return row;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		fill();
	}

	/** Rebuilds the children from mFirst/mFirstLeft, keeping the rows inside the scroll range. */
	private void fill() {
		for (int i = 0; i < getChildCount(); i++) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0) {
			mFirst = 0;
			mFirstLeft = 0;
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (mFirst >= count) {
			mFirst = count - 1;
			mFirstLeft = 0;
		}
		while (mFirstLeft > 0 && mFirst > 0) {
			mFirst--;
			View row = obtainRow(mFirst, height);
			mFirstLeft -= row.getMeasuredWidth();
			mRecycled.add(row);
		}
		if (mFirst == 0 && mFirstLeft > 0) {
			mFirstLeft = 0;
		}
		int x = mFirstLeft;
		int position = mFirst;
		while (position < count && x < width) {
			View row = obtainRow(position, height);
			int w = row.getMeasuredWidth();
			if (x + w <= 0 && position < count - 1) {
				// scrolled out on the left
				mFirst++;
				mFirstLeft += w;
				mRecycled.add(row);
			} else {
				addViewInLayout(row, -1, row.getLayoutParams(), true);
				int l = getPaddingLeft() + x;
				int t = getPaddingTop();
				row.layout(l, t, l + w, t + row.getMeasuredHeight());
			}
			x += w;
			position++;
		}
		if (position == count && x < width && (mFirst > 0 || mFirstLeft < 0)) {
			// past the last row: move back so that it ends at the right edge
			mFirstLeft += width - x;
			fill();
		}
	}

	/** Moves the rows dx pixels to the left; false when an end stopped them. */
	private boolean scrollRows(int dx) {
		int first = mFirst, firstLeft = mFirstLeft;
		mFirstLeft -= dx;
		fill();
		invalidate();
		return first != mFirst || firstLeft != mFirstLeft;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int x = mScroller.getCurrX();
			if (x == mLastFlingX || scrollRows(x - mLastFlingX)) {
				mLastFlingX = x;
				postInvalidateOnAnimation();
			} else {
				mScroller.forceFinished(true);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownX = mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(ev.getX());
			break;
		}
		return mDragging;
	}

	private void startDragIfMoved(float x) {
		if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
			mDragging = true;
			mLastX = x;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownX = mLastX = x;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(x);
			if (mDragging) {
				int dx = (int) (mLastX - x);
				if (dx != 0) {
					scrollRows(dx);
					mLastX -= dx;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
				int velocity = (int) mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinFling) {
					mLastFlingX = 0;
					mScroller.fling(0, 0, -velocity, 0, Integer.MIN_VALUE / 2,
							Integer.MAX_VALUE / 2, 0, 0);
					postInvalidateOnAnimation();
				}
			} else {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						int position = mFirst + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						break;
					}
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}
}
