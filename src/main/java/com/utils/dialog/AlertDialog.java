/*
 * Builds the whole dialog view in code inside the constructor: a vertical column holding the
 * title, the message and a row of two buttons, with sizes given in dp and scaled by the screen
 * density. Because the dialog is already on screen when the setters run, each setter changes a
 * live view. The title and each button stay GONE, taking no room, until their setter is called,
 * while the message view is always laid out, even when empty.
 */
package com.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's confirm dialog: a title, a message and up to two buttons. It shows itself as soon as
 * it is made; a button shows once it is set, runs its listener (if any) with the button as view
 * and then closes the dialog.
 */
public class AlertDialog extends Dialog {

	private final TextView titleV, messageV;
	private final Button positiveV, negativeV;

	public AlertDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Sizes are dp times the density: at density 2.0 the padding is 32 px, the minimum width
		// 560 px and the bottom padding 16 px.
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (16 * density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setMinimumWidth((int) (280 * density));
		root.setPadding(pad, pad, pad, pad / 2);

		titleV = new TextView(context);
		titleV.setTextSize(18);
		titleV.setTypeface(Typeface.DEFAULT_BOLD);
		titleV.setVisibility(View.GONE);
		root.addView(titleV);

		messageV = new TextView(context);
		messageV.setTextSize(15);
		messageV.setPadding(0, pad / 2, 0, pad);
		root.addView(messageV);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.END);
		// The negative button is added first, so it sits to the left of the positive one.
		negativeV = addButton(buttons);
		positiveV = addButton(buttons);
		root.addView(buttons);

		setContentView(root);
		show();
	}

	private Button addButton(LinearLayout buttons) {
		Button button = new Button(getContext());
		button.setVisibility(View.GONE);
		// Width 0 with weight 1 splits the row among the visible buttons. Two buttons get half
		// each, and one button alone takes the whole row, because a GONE view gets no share.
		buttons.addView(button, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public void setTitle(String title) {
		titleV.setText(title);
		titleV.setVisibility(View.VISIBLE);
	}

	public void setMessage(String message) {
		messageV.setText(message);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		setButton(positiveV, text, listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		setButton(negativeV, text, listener);
	}

	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null listener is allowed; the button then only closes the dialog.
				if (listener != null) {
					listener.onClick(v);
				}
				dismiss();
			}
		});
	}
}
