package com.calnedex.babycaret6.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnedex.babycaret6.R;

/**
 * 自定义对话框：标题、提示文字或自定义内容、确定/取消按钮，由 Builder 创建
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	private CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/** 替换提示文字的自定义内容 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/** 按钮不会自动关闭对话框，由监听器调用 dismiss */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.content_dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog_layout, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			if (contentView != null) {
				LinearLayout content = (LinearLayout) layout.findViewById(R.id.content);
				content.removeAllViews();
				content.addView(contentView);
			}
			setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
