/*
 * Shows one indeterminate, untitled ProgressDialog over the given activity and dismisses it. Both
 * steps are posted to a Handler created with the object, so all dialog work runs on the thread
 * that constructed it, and each show also schedules its own close ten seconds later.
 */
package cn.renlero.answers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

public class WaitingDialogUtils {

	/** 进度提示框对象 */
	private ProgressDialog progressDialog;
	/** 进度提示框要显示的提示信息 */
	private String msg = "请稍等...";

	private Activity activity;

	public WaitingDialogUtils(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Built without a Looper argument, so it binds to the constructing thread's Looper, and that
	 * thread must have one.
	 */
	public Handler handler = new Handler();

	public void waitingDialogShow(String... msg) {
		// With no arguments or a null array this falls back to the default text; only the first
		// argument is used.
		if (msg == null || msg.length == 0) {
			this.msg = "请稍等...";
		} else {
			this.msg = msg[0];
		}

		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (progressDialog == null) {
						progressDialog = ProgressDialog.show(activity, null,
								WaitingDialogUtils.this.msg, true);
					}
					if (progressDialog != null && !progressDialog.isShowing()) {
						progressDialog = ProgressDialog.show(activity, null,
								WaitingDialogUtils.this.msg, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// Each call queues its own close, so a close queued by an earlier call still fires and
		// dismisses a dialog shown by a later one.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					waitingDialogClose();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 10000);

	}

	public void waitingDialogClose() {
		// The isShowing check runs on handler after any show queued before this close, so
		// that show is closed too.
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					handler.removeCallbacks(this);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

}
