/*
 * Builds a loading dialog with no title bar, using the dialog_loading layout, that ignores touches
 * outside it; the caller shows and dismisses it.
 */
package com.draroria.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.draroria.R;

public class ProDialog {
	// 加载中对话框，由调用者show()/dismiss()
	public static Dialog getLoadingDialog(Activity activity) {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_loading);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
