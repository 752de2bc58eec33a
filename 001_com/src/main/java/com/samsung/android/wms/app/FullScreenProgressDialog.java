/*
 * Shows a non-cancelable full-screen progress dialog, built on the first show() and built again if
 * the previous one has been garbage-collected. The context and the dialog are both held through
 * weak references. Once the context is gone, show() does nothing. If the dialog has been
 * collected, dismiss() does nothing and isDismissed() reports true.
 */
package com.samsung.android.wms.app;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.samsung.android.wms.R;

import java.lang.ref.WeakReference;

public class FullScreenProgressDialog {

	private static final String TAG = FullScreenProgressDialog.class.getSimpleName();
	
	private final WeakReference<Context> mContextRef;

	private WeakReference<Dialog> mDialogRef;

	public FullScreenProgressDialog(Context context) {
		mContextRef = new WeakReference<Context>(context);
		mDialogRef = new WeakReference<Dialog>(null);
	}

	private Dialog createDialog(Context context) {
		final Dialog dialog = new Dialog(context, R.style.PopupDialogTheme);
		dialog.setContentView(R.layout.popup_dialog_progress_fullscreen);
		dialog.setCancelable(false);
		
		return dialog;
	}

	private Dialog getDialog(Context context) {
		Dialog dialog = mDialogRef.get();
		if (dialog == null) {
			dialog = createDialog(context);
			mDialogRef = new WeakReference<Dialog>(dialog);
		}

		return dialog;
	}

	public void show() {
		final Context context = mContextRef.get();
		if (context != null) {
			final Dialog dialog = getDialog(context);
			dialog.show();
		}
	}

	public void dismiss() {
		final Dialog dialog = mDialogRef.get();
		if ((dialog != null) && dialog.isShowing()) {
			// Any exception from dismiss is logged as a warning and swallowed, so callers need not
			// guard this call.
			try {
				dialog.dismiss();
			} catch (Exception e) {
				Log.w(TAG, e.getMessage(), e);
			}
		}
	}
	
	public boolean isDismissed() {
		// Starts as true, so a dialog that was never created or has been collected reports as
		// dismissed.
		boolean isDismiss = true;
		if (mDialogRef.get() != null) {
			Dialog dialog = mDialogRef.get();
			if (dialog.isShowing()) {
				isDismiss = false;
			}
		} 
		return isDismiss;
	}

}
