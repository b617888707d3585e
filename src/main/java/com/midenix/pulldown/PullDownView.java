/*
 * The touch listener on the inner list passes each event to trackTouch without consuming it, so
 * the list keeps scrolling normally while the pull and scroll-up state is tracked. A pull grows
 * the header row by changing its layout height. On release, trackTouch either starts a refresh or
 * collapses the header. Reaching the end is checked both when the finger lifts and when a fling
 * settles. mRefreshing and mFetchingMore block new requests until RefreshComplete or notifyDidMore
 * clears them.
 */
package com.midenix.pulldown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with pull-down refresh and load-more, built in code. The inner ListView carries exactly
 * one header (the refresh header, so data rows start at position 1) and one footer (the load-more
 * text). Pulling the header down past its height and releasing calls onRefresh and shows
 * "正在刷新..." until RefreshComplete. Scrolling up at the end of the list (with auto fetch on) or
 * tapping the footer shows "加载更多中..." and calls onMore; notifyDidMore puts the given text in
 * the footer. isComplete is true at first and after RefreshComplete/notifyDidMore; callers clear
 * it with setIsComplete(false) while a request is in flight.
 */
public class PullDownView extends LinearLayout {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private static final String TEXT_PULL = "下拉刷新";
	private static final String TEXT_RELEASE = "松开刷新";
	private static final String TEXT_REFRESHING = "正在刷新...";
	private static final String TEXT_MORE = "显示更多信息";
	private static final String TEXT_MORING = "加载更多中...";

	private ListView mListView;
	private LinearLayout mHeaderView;
	private TextView mHeaderTextView;
	private LinearLayout mFooterView;
	private TextView mFooterTextView;
	private OnPullDownListener mOnPullDownListener;

	/** 头部展开到这个高度时松手即刷新 */
	private int mHeaderHeight;
	/**
	 * Finger travel under the touch slop counts as neither a pull nor an upward scroll.
	 */
	private int mTouchSlop;
	private boolean mEnableHeader = true;
	private boolean mEnableFooter = true;
	/**
	 * This stays false until enableAutoFetchMore(true, …) is called; before that, only taps on the
	 * footer fetch more.
	 */
	private boolean mEnableAutoFetchMore;
	/** 列表最后几项可见时算作到底 */
	private int mBottomIndex = 1;
	/**
	 * startRefresh sets this flag and only RefreshComplete clears it. While it is set, pulls are
	 * ignored and fetchMore returns early.
	 */
	private boolean mRefreshing;
	/**
	 * fetchMore sets this flag and only notifyDidMore clears it, so one load-more runs at a time.
	 */
	private boolean mFetchingMore;
	private boolean mIsComplete = true;

	/**
	 * This holds the gesture's start y. Once a pull engages it holds the y where pulling began
	 * instead.
	 */
	private float mDownY;
	private boolean mPulling;
	/**
	 * This is set once the finger has moved up past the slop, so a fling that settles at the end
	 * later can still fetch more.
	 */
	private boolean mScrolledUp;

	public PullDownView(Context context) {
		super(context);
		init(context);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;
		// The release threshold is 60dp. Because the header grows at half the finger travel, at
		// density 3 this takes 360px of pulling.
		mHeaderHeight = (int) (60 * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.CENTER);
		// The header starts at zero height, so it takes no space until pulled. Its params must be
		// AbsListView.LayoutParams because setHeaderHeight casts to that type.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		mHeaderTextView = newTextView(context, TEXT_PULL);
		mHeaderView.addView(mHeaderTextView);

		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterTextView = newTextView(context, TEXT_MORE);
		int pad = (int) (12 * density);
		mFooterTextView.setPadding(0, pad, 0, pad);
		mFooterTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMore();
			}
		});
		mFooterView.addView(mFooterTextView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mListView = new ListView(context);
		// Passing false makes the header and footer rows unselectable as list items; the footer
		// reacts only through its text view's click listener.
		mListView.addHeaderView(mHeaderView, null, false);
		mListView.addFooterView(mFooterView, null, false);
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				trackTouch(event);
				// Returning false leaves the event to the ListView, so trackTouch only observes.
				return false;
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A fling that stops at the end of the list also fetches more.
				if (scrollState == SCROLL_STATE_IDLE && mScrolledUp && isAtBottom()) {
					// This is cleared so that a later idle state with no new upward gesture does
					// not fetch again.
					mScrolledUp = false;
					autoFetchMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private TextView newTextView(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(14);
		tv.setTextColor(0xff666666);
		tv.setText(text);
		return tv;
	}

	private void trackTouch(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPulling = false;
			mScrolledUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mDownY;
			// Upward movement is recorded before the header checks, so it still counts while
			// pulling is disabled or a refresh runs.
			if (dy < -mTouchSlop) {
				mScrolledUp = true;
			}
			if (!mEnableHeader || mRefreshing) {
				break;
			}
			if (!mPulling) {
				// A pull engages only when the list is at its top and the finger has moved down
				// past the slop. mDownY is then reset, so the header grows from zero instead of
				// jumping by the slop.
				if (isAtTop() && dy > mTouchSlop) {
					mPulling = true;
					mDownY = event.getY();
				}
				break;
			}
			// The header grows at half the finger travel. For example, 200px of travel gives a
			// 100px header, and with a 120px threshold (density 2) the release text shows after
			// 240px.
			int pull = (int) ((event.getY() - mDownY) / 2);
			setHeaderHeight(pull > 0 ? pull : 0);
			mHeaderTextView.setText(pull >= mHeaderHeight ? TEXT_RELEASE : TEXT_PULL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				// The header's current layout height, which is the last pull value, decides
				// whether to refresh or to collapse.
				if (mHeaderView.getLayoutParams().height >= mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
					mHeaderTextView.setText(TEXT_PULL);
				}
			} else if (event.getY() - mDownY < -mTouchSlop && isAtBottom()) {
				mScrolledUp = false;
				autoFetchMore();
			}
			break;
		default:
			break;
		}
	}

	private boolean isAtTop() {
		if (mListView.getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = mListView.getChildAt(0);
		// Position 0 is the header row. If no child is laid out yet, the list counts as being at
		// its top.
		return first == null || first.getTop() >= mListView.getPaddingTop();
	}

	private boolean isAtBottom() {
		int count = mListView.getCount();
		// The count includes the header and footer rows. For example, 20 data rows give a count of
		// 22: with mBottomIndex 1 the footer (position 21) must show, and with 3, position 19 is
		// enough. An empty list is never at its bottom.
		return count > 0 && mListView.getLastVisiblePosition() >= count - mBottomIndex;
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		lp.height = height;
		// Setting the params again makes the header lay out again at its new height.
		mHeaderView.setLayoutParams(lp);
	}

	private void startRefresh() {
		mRefreshing = true;
		setHeaderHeight(mHeaderHeight);
		mHeaderTextView.setText(TEXT_REFRESHING);
		if (mOnPullDownListener != null) {
			// The header stays at full height with the refreshing text until RefreshComplete
			// collapses it.
			mOnPullDownListener.onRefresh();
		}
	}

	private void autoFetchMore() {
		if (mEnableAutoFetchMore) {
			fetchMore();
		}
	}

	private void fetchMore() {
		// While the footer is hidden, a fetch or refresh is running, or no listener is set, the
		// footer text and state are left unchanged.
		if (!mEnableFooter || mFetchingMore || mRefreshing || mOnPullDownListener == null) {
			return;
		}
		mFetchingMore = true;
		mFooterTextView.setText(TEXT_MORING);
		mOnPullDownListener.onMore();
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	public ListView getListView() {
		return mListView;
	}

	/**
	 * @param index the list counts as scrolled to its end when one of its last index items shows
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		mEnableAutoFetchMore = enable;
		// A non-positive index falls back to 1, so only the last row counts as the end.
		mBottomIndex = index > 0 ? index : 1;
	}

	public void setShowHeader() {
		mEnableHeader = true;
	}

	public void setHideHeader() {
		mEnableHeader = false;
		// During a refresh the header keeps its height until RefreshComplete collapses it.
		if (!mRefreshing) {
			setHeaderHeight(0);
		}
	}

	public void setShowFooter() {
		mEnableFooter = true;
		mFooterTextView.setVisibility(View.VISIBLE);
	}

	public void setHideFooter() {
		mEnableFooter = false;
		// Only the text view is hidden; the footer row itself stays in the list.
		mFooterTextView.setVisibility(View.GONE);
	}

	/** 刷新结束：收起头部 */
	public void RefreshComplete() {
		mRefreshing = false;
		setHeaderHeight(0);
		mHeaderTextView.setText(TEXT_PULL);
		// RefreshComplete and notifyDidMore both set the same flag.
		mIsComplete = true;
	}

	/** 加载结束：底部显示 text */
	public void notifyDidMore(String text) {
		mFetchingMore = false;
		mFooterTextView.setText(text);
		mIsComplete = true;
	}

	public boolean isComplete() {
		return mIsComplete;
	}

	public void setIsComplete(boolean isComplete) {
		mIsComplete = isComplete;
	}

	/**
	 * This returns the footer text now shown, for example the text last passed to notifyDidMore.
	 */
	public String notifyDidMoreGetText() {
		return mFooterTextView.getText().toString();
	}

	/**
	 * This returns the header text now shown: the pull, release or refreshing prompt.
	 */
	public String notifyDidFreshGetText() {
		return mHeaderTextView.getText().toString();
	}
}
