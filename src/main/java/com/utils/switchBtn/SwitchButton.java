package com.utils.switchBtn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * On/off switch: a CheckBox (a click toggles it, listeners and isChecked are the CheckBox's)
 * drawn as a rounded track, green when on and grey when off, with the knob at the right or left.
 * A disabled switch is drawn faded.
 */
public class SwitchButton extends CheckBox {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final float mDensity;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Default 52×30 dp, unless the parent's spec imposes another size.
		setMeasuredDimension(resolveSize((int) (52 * mDensity), widthMeasureSpec),
				resolveSize((int) (30 * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The track keeps a 1.6:1 ratio inside the smaller side. For example, a 104×60 px view
		// gives h = min(60, 65) = 60, w = 96, left = 4, top = 0.
		float h = Math.min(getHeight(), getWidth() / 1.6f);
		float w = h * 1.6f;
		float left = (getWidth() - w) / 2;
		float top = (getHeight() - h) / 2;
		int alpha = isEnabled() ? 0xff : 0x80;
		mPaint.setColor(isChecked() ? 0xff4cd964 : 0xffcccccc);
		// setColor also sets alpha from the color, so the faded alpha must be applied after it.
		mPaint.setAlpha(alpha);
		mRect.set(left, top, left + w, top + h);
		canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
		// The knob is 2 dp smaller in radius than the track's rounded end.
		float r = h / 2 - 2 * mDensity;
		float cx = isChecked() ? left + w - h / 2 : left + h / 2;
		mPaint.setColor(0xffffffff);
		mPaint.setAlpha(alpha);
		canvas.drawCircle(cx, top + h / 2, r, mPaint);
	}
}
