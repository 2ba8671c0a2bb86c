package com.calnedex.babycaret6.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calnedex.babycaret6.R;

/**
 * 请求进行时显示的加载对话框（转圈加提示文字）
 */
public class LoadingDialog extends Dialog {
	private TextView mMessage;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		View view = LayoutInflater.from(context).inflate(R.layout.progress_layout, null);
		mMessage = (TextView) view.findViewById(R.id.message);
		setContentView(view);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}
}
