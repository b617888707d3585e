package com.example.listviewfilter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.listviewfilter.IPinnedHeader;

/**
 * ListView that draws the current section header pinned at its top (the adapter, an IPinnedHeader,
 * says when it shows and what it reads), an A–Z IndexBarView along its right edge and, while the
 * bar is touched, a preview of the touched letter in its middle. The three views are not children
 * of the list: it measures, lays out and draws them itself.
 */
public class PinnedHeaderListView extends ListView {

	private IPinnedHeader mAdapter;
	private View mHeaderView;
	private boolean mHeaderVisible;
	/** Position 0 is an advertisement row: no header is pinned while it is on top. */
	private boolean mHasAdv;
	private IndexBarView mIndexBarView;
	private boolean mIndexBarVisible = true;
	private boolean mIndexBarTouched;
	private View mPreviewView;
	private boolean mPreviewVisible;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void hasAdv(boolean hasAdv) {
		mHasAdv = hasAdv;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter leaves no header source, and configureHeaderView then does nothing.
		mAdapter = adapter instanceof IPinnedHeader ? (IPinnedHeader) adapter : null;
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		// The header stays hidden until the next configureHeaderView has measured and placed it.
		mHeaderVisible = false;
		requestLayout();
	}

	public void setIndexBarView(IndexBarView indexBarView) {
		mIndexBarView = indexBarView;
		requestLayout();
	}

	public void setPreviewView(View previewView) {
		mPreviewView = previewView;
		mPreviewVisible = false;
		invalidate();
	}

	public void setIndexBarVisibility(boolean visible) {
		mIndexBarVisible = visible;
		if (!visible) {
			// Hiding the bar drops an unfinished bar touch, so later events go to the list again.
			mIndexBarTouched = false;
			mPreviewVisible = false;
		}
		invalidate();
	}

	/** Called from the adapter's onScroll with the first visible position. */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		// States as in IPinnedHeader: 0 hidden, 1 shown, 2 pushed up.
		int state = (mHasAdv && position == 0) ? 0 : mAdapter.getPinnedHeaderState(position);
		if (state == 0) {
			mHeaderVisible = false;
		} else {
			mAdapter.configurePinnedHeader(mHeaderView, position);
			ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
			// The header takes the full list width. Its height is the layout height when one is
			// set, otherwise what its content wants.
			mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height,
							MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = mHeaderView.getMeasuredHeight();
			int top = 0;
			// 被推上去: the last row of the section pushes the header up by what it lacks.
			View first = getChildAt(0);
			// For example, a header 40 px high with the first row's bottom at 25 px sits at top
			// -15 and is drawn partly off the list.
			if (state == 2 && first != null && first.getBottom() < height) {
				top = first.getBottom() - height;
			}
			mHeaderView.layout(0, top, getWidth(), top + height);
			mHeaderVisible = true;
		}
		// The header is drawn in dispatchDraw, so the list is redrawn whether it shows or not.
		invalidate();
	}

	/** Shows the letter the index bar is on in the middle of the list; null hides it. */
	void showPreview(String letter) {
		mPreviewVisible = letter != null && mPreviewView != null;
		if (mPreviewVisible) {
			if (mPreviewView instanceof TextView) {
				((TextView) mPreviewView).setText(letter);
			}
			ViewGroup.LayoutParams lp = mPreviewView.getLayoutParams();
			// The preview is not a child and gets no layout pass, so it is measured and centred
			// here on every call.
			mPreviewView.measure(spec(lp == null ? 0 : lp.width, getWidth()),
					spec(lp == null ? 0 : lp.height, getHeight()));
			int w = mPreviewView.getMeasuredWidth();
			int h = mPreviewView.getMeasuredHeight();
			int left = (getWidth() - w) / 2;
			int top = (getHeight() - h) / 2;
			mPreviewView.layout(left, top, left + w, top + h);
		}
		invalidate();
	}

	/**
	 * A positive layout size is used exactly, capped at what is available. 0, MATCH_PARENT and
	 * WRAP_CONTENT all give at most the available space.
	 */
	private static int spec(int size, int available) {
		return size > 0 ? MeasureSpec.makeMeasureSpec(Math.min(size, available), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The bar is placed on every list layout: full padded height, against the right padding
		// edge.
		if (mIndexBarView != null) {
			ViewGroup.LayoutParams lp = mIndexBarView.getLayoutParams();
			int height = getHeight() - getPaddingTop() - getPaddingBottom();
			mIndexBarView.measure(spec(lp == null ? 0 : lp.width, getWidth()),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			int right = getWidth() - getPaddingRight();
			mIndexBarView.layout(right - mIndexBarView.getMeasuredWidth(), getPaddingTop(), right,
					getPaddingTop() + height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Overlays are drawn after the rows, in this order, so the preview covers the bar and the
		// bar covers the header.
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			drawOverlay(canvas, mHeaderView);
		}
		if (mIndexBarView != null && mIndexBarVisible) {
			drawOverlay(canvas, mIndexBarView);
		}
		if (mPreviewVisible) {
			drawOverlay(canvas, mPreviewView);
		}
	}

	private void drawOverlay(Canvas canvas, View view) {
		// Each overlay's position comes from its own layout, so the canvas is moved to that origin
		// before the view draws.
		canvas.save();
		canvas.translate(view.getLeft(), view.getTop());
		view.draw(canvas);
		canvas.restore();
	}

	/** A touch that starts on the visible index bar goes to the bar until it ends. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		IndexBarView bar = mIndexBarView;
		if (bar != null && mIndexBarVisible) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				// The bar is hit-tested only on DOWN. The rest of the gesture follows that test
				// even if the finger leaves the bar.
				mIndexBarTouched = ev.getX() >= bar.getLeft() && ev.getX() < bar.getRight()
						&& ev.getY() >= bar.getTop() && ev.getY() < bar.getBottom();
			}
			if (mIndexBarTouched) {
				// The offset goes on a copy, so ev stays in list coordinates; the copy is recycled
				// right after.
				MotionEvent e = MotionEvent.obtain(ev);
				e.offsetLocation(-bar.getLeft(), -bar.getTop());
				bar.onTouchEvent(e);
				e.recycle();
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					mIndexBarTouched = false;
				}
				// The event is consumed, so the list does not scroll while the bar is dragged.
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
