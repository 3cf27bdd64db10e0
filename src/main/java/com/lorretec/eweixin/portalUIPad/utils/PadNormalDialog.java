/*
 * Dialog built through its nested Builder, which collects a title, a message or custom content
 * view, and a confirm label with its listener. create inflates a fixed layout and applies those
 * values. A non-null message takes precedence: the custom view replaces the body container's
 * children only when no message is set. The confirm button stays hidden when it has no text. Back
 * is blocked, and a confirm click only forwards to the listener without dismissing the dialog.
 */
package com.lorretec.eweixin.portalUIPad.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.util.AndroidUtil;

/**
 * 通用对话框
 */
public class PadNormalDialog extends Dialog {
	public PadNormalDialog(Context context) {
		super(context);
	}

	/**
	 * The constructor create uses, passing the R.style.Dialog theme.
	 */
	public PadNormalDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 */
		public Builder setMessage(int message) {
			// The resource must hold plain text. getText returns a CharSequence, and styled text
			// would not be a String, so this cast would throw.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Every call builds a new dialog from the builder's current fields. Changes made to the
		 * builder afterwards do not reach a dialog already created.
		 */
		public PadNormalDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final PadNormalDialog dialog = new PadNormalDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.pad_m00_dialog_normal_layout, null);
			// The width is fixed at 300 dp, converted to pixels; the height follows the content.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(AndroidUtil.dip2px(context, 300), ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the title
			((TextView) layout.findViewById(android.support.v4.R.id.title)).setText(title);
			// set the confirm button
			if (positiveButtonText != null) {
				((TextView) layout.findViewById(com.jrmf360.rplib.R.id.no_app_icon))
						.setText(positiveButtonText);
				// When there is text but no listener, the button is shown but clicking it does
				// nothing.
				if (positiveButtonClickListener != null) {
					((TextView) layout.findViewById(com.jrmf360.rplib.R.id.no_app_icon))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Passes the dialog and BUTTON_POSITIVE to the listener; the
									// dialog stays open unless the listener closes it.
									positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(com.jrmf360.rplib.R.id.no_app_icon).setVisibility(View.GONE);
			}
			// set the message
			if (message != null) {
				((TextView) layout.findViewById(com.jrmf360.rplib.R.id.bind)).setText(message);
			} else if (contentView != null) {
				// if no message, show the custom content view instead
				((LinearLayout) layout.findViewById(com.jrmf360.rplib.R.id.tv_title)).removeAllViews();
				((LinearLayout) layout.findViewById(com.jrmf360.rplib.R.id.tv_title)).addView(contentView,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
			}

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

					// A plain back press sends a down event and an up event, both with repeat
					// count 0, and both are consumed, so back never cancels the dialog. Other keys
					// return false and get the default handling.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						return true;
					}

					return false;
				}
			});

			return dialog;
		}
	}
}
