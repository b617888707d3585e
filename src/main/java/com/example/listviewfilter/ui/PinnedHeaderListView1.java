package com.example.listviewfilter.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pinned-header list that PinnedHeaderAdapter1 drives (CarListDetailActivityBackup); it works
 * as PinnedHeaderListView does.
 */
public class PinnedHeaderListView1 extends PinnedHeaderListView {

	/**
	 * These constructors only pass through. All behaviour comes from PinnedHeaderListView, so its
	 * adapter must also be an IPinnedHeader.
	 */
	public PinnedHeaderListView1(Context context) {
		super(context);
	}

	public PinnedHeaderListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
