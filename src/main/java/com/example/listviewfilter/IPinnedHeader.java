package com.example.listviewfilter;

import android.view.View;

/**
 * What a list adapter tells PinnedHeaderListView about the section header pinned at the top of
 * the list.
 */
public interface IPinnedHeader {

	/** 0: 隐藏, 1: 显示, 2: 被下一个首字母推上去 */
	int getPinnedHeaderState(int position);

	/** Writes the section of the given position into the pinned header view. */
	void configurePinnedHeader(View header, int position);
}
