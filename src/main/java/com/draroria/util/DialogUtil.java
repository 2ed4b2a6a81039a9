/*
 * Dialog builders that share one helper, which shows an untitled dialog that outside taps cannot
 * dismiss. addOrderDialog stores its text and image views in static fields so other code can
 * update the waiting dialog while it is open. Each call overwrites those fields with the newest
 * dialog's views. The ignore dialog routes its three buttons to one listener, and the other simple
 * builders leave the wiring to the caller.
 */
package com.draroria.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroria.R;

/**
 * 各种对话框，每个方法显示对话框并返回它
 */
public class DialogUtil {
	// 等待司机接单对话框中的控件
	public static ImageView rotationImg;
	public static TextView tvOrderStatus;
	public static TextView tvAddOrderTime;
	public static TextView tvAddOrderAddr;
	public static TextView tvAddOrderDes;
	public static TextView tvTime;

	// 无标题、点外面不关闭的对话框
	private static Dialog showDialog(Activity activity, int layout) {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);
		// The dialog is already showing when it is returned, so callers can look up views in it
		// right away.
		dialog.show();
		return dialog;
	}

	/**
	 * 等待司机接单，iv_cancel的点击交给listener
	 */
	public static Dialog addOrderDialog(Activity activity, View.OnClickListener listener,
			DialogInterface.OnKeyListener keyListener) {
		Dialog dialog = showDialog(activity, R.layout.dialog_add_order);
		rotationImg = (ImageView) dialog.findViewById(R.id.rotation_img);
		tvOrderStatus = (TextView) dialog.findViewById(R.id.tvOrderStatus);
		tvAddOrderTime = (TextView) dialog.findViewById(R.id.tvAddOrderTime);
		tvAddOrderAddr = (TextView) dialog.findViewById(R.id.tvAddOrderAddr);
		tvAddOrderDes = (TextView) dialog.findViewById(R.id.tvAddOrderDes);
		tvTime = (TextView) dialog.findViewById(R.id.tvTime);
		dialog.findViewById(R.id.iv_cancel).setOnClickListener(listener);
		// Back still cancels the dialog by default, so the key listener is where the caller can
		// intercept it.
		dialog.setOnKeyListener(keyListener);
		return dialog;
	}

	/** 输入取消订单的理由 */
	public static Dialog cancelOrderInput(Activity activity) {
		return showDialog(activity, R.layout.dialog_cancel_order);
	}

	/** 支付成功 */
	public static Dialog paySuccess(Activity activity) {
		return showDialog(activity, R.layout.dialog_pay_success);
	}

	/** 结算：选择收款方式 */
	public static Dialog orderChaeck(Activity activity) {
		return showDialog(activity, R.layout.dialog_order_check);
	}

	/** 确认忽略订单，三个按钮都交给listener */
	public static Dialog IgnoreSureDialog(Activity activity, View.OnClickListener listener,
			int count) {
		Dialog dialog = showDialog(activity, R.layout.dialog_ignore_sure);
		TextView tvIgnore = (TextView) dialog.findViewById(R.id.tvIgnore);
		// count is inserted into the prompt as given, for example 3.
		tvIgnore.setText("您已忽略" + count + "个订单，确定要忽略此订单吗？");
		// One listener serves all three buttons, so it has to switch on the view id.
		dialog.findViewById(R.id.btnOK).setOnClickListener(listener);
		dialog.findViewById(R.id.btnCancel).setOnClickListener(listener);
		dialog.findViewById(R.id.btnIgnore).setOnClickListener(listener);
		return dialog;
	}
}
