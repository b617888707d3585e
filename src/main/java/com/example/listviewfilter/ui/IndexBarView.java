/*
 * setData copies each section's letter and its list position into two parallel lists. onDraw
 * spreads the letters evenly between the top and bottom margins, and onTouchEvent inverts that
 * layout to turn the finger's y into a section index. On each new index it scrolls the owning list
 * there and asks the list to preview the letter; lifting the finger clears both. mTouched connects
 * touch and drawing: it is -1 when the bar is idle, and otherwise it is the letter drawn
 * highlighted over a shaded bar.
 */
package com.example.listviewfilter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A–Z side bar of a PinnedHeaderListView: it shows the letter of each section and, while touched,
 * moves the list to the touched section and has the list preview its letter.
 */
public class IndexBarView extends View {

	private PinnedHeaderListView mListView;
	private final ArrayList<String> mLetters = new ArrayList<String>();
	private final ArrayList<Integer> mPositions = new ArrayList<Integer>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private int mTouched = -1;

	public IndexBarView(Context context) {
		this(context, null);
	}

	public IndexBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** The sections are the entries of listItems at the positions in listSectionPos. */
	public void setData(PinnedHeaderListView listView, ArrayList<String> listItems,
			ArrayList<Integer> listSectionPos) {
		mListView = listView;
		mLetters.clear();
		mPositions.clear();
		for (Integer pos : listSectionPos) {
			mLetters.add(listItems.get(pos));
			mPositions.add(pos);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width defaults to 30dp within what the parent allows. The height takes the parent's
		// size, which PinnedHeaderListView passes exactly.
		setMeasuredDimension(resolveSize((int) (30 * mDensity), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	private float margin() {
		return 8 * mDensity;
	}

	private float sectionHeight() {
		// Each letter gets an equal slot of the height left after the 8dp margins. For example,
		// 416px at density 2 with 25 letters gives (416 − 32) / 25 = 15.36px. The result is 0 when
		// there are no letters, so onDraw stops early.
		return mLetters.isEmpty() ? 0 : (getHeight() - 2 * margin()) / mLetters.size();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mTouched >= 0) {
			canvas.drawColor(0x33000000);
		}
		float sh = sectionHeight();
		if (sh <= 0) {
			return;
		}
		mPaint.setTextSize(Math.min(sh * 0.8f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics())));
		// The ascent is negative, so subtracting half of ascent plus descent from the slot's
		// middle centres the glyphs vertically in the slot.
		float baseline = sh / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
		for (int i = 0; i < mLetters.size(); i++) {
			mPaint.setColor(i == mTouched ? 0xffc91623 : 0xff666666);
			canvas.drawText(mLetters.get(i), getWidth() / 2f, margin() + sh * i + baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mListView == null || mLetters.isEmpty()) {
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// This reverses the onDraw layout: y = 100, margin 16 and slot 15.36 give 84 / 15.36 ≈
			// 5.47, which becomes letter 5. The clamp maps touches in the margins or beyond the
			// bar to the first or last letter.
			int i = (int) ((ev.getY() - margin()) / sectionHeight());
			i = Math.max(0, Math.min(mLetters.size() - 1, i));
			// Acting only when the slot changes keeps a finger resting on one letter from
			// selecting it again on every move.
			if (i != mTouched) {
				mTouched = i;
				mListView.setSelection(mPositions.get(i));
				mListView.showPreview(mLetters.get(i));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Resetting to -1 ends the highlight and shading, and passing null to showPreview
			// hides the preview.
			mTouched = -1;
			mListView.showPreview(null);
			break;
		}
		return true;
	}
}
