/*
 * Two-button dialog built through its nested Builder, which collects a title, message, confirm and
 * cancel labels, and their listeners. create inflates a fixed layout and applies them. A button
 * with no text is hidden, and a button with text but no listener is shown but does nothing when
 * clicked. A null message hides a separate view in the layout instead of filling the message text.
 * The custom content view is stored but never placed by create. Back is blocked, and button clicks
 * only forward to the listeners without dismissing the dialog.
 */
package com.lorretec.eweixin.portalUIPad.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.util.AndroidUtil;

/**
 * 通用对话框
 */
public class PadNormalDoubleDialog extends Dialog {
	public PadNormalDoubleDialog(Context context) {
		super(context);
	}

	public PadNormalDoubleDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Holds the settings only until create reads them; each field left null takes the hidden or
	 * empty path in create.
	 */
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
			// The string resource must hold plain text, because styled text from getText is not a
			// String and this cast would throw.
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
		 * Returns a new dialog on every call, built from the builder's current fields at that
		 * moment.
		 */
		public PadNormalDoubleDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final PadNormalDoubleDialog dialog = new PadNormalDoubleDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.pad_dialog_normal_double_layout, null);
			// The width is fixed at 300 dp converted to pixels, and the height wraps the content.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(AndroidUtil.dip2px(context, 300), ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the title
			((TextView) layout.findViewById(android.support.v4.R.id.title)).setText(title);
			// set the confirm button
			if (positiveButtonText != null) {
				((TextView) layout.findViewById(com.jrmf360.rplib.R.id.no_app_icon))
						.setText(positiveButtonText);
				if (positiveButtonClickListener != null) {
					((TextView) layout.findViewById(com.jrmf360.rplib.R.id.no_app_icon))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Passes BUTTON_POSITIVE so a single listener shared by both
									// buttons can tell which one was clicked; closing the dialog
									// is left to that listener.
									positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(com.jrmf360.rplib.R.id.no_app_icon).setVisibility(View.GONE);
			}
			// set the cancel button
			if (negativeButtonText != null) {
				((TextView) layout.findViewById(com.jrmf360.rplib.R.id.file_manager_my)).setText(negativeButtonText);
				// A cancel button that has text but no listener stays visible and does nothing
				// when clicked.
				if (negativeButtonClickListener != null) {
					((TextView) layout.findViewById(com.jrmf360.rplib.R.id.file_manager_my))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Passes BUTTON_NEGATIVE to the listener, and the dialog is
									// not dismissed here.
									negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(com.jrmf360.rplib.R.id.file_manager_my).setVisibility(View.GONE);
			}
			// set the message
			if (message != null) {
				((TextView) layout.findViewById(com.jrmf360.rplib.R.id.bind)).setText(message);
			}else{
				((TextView) layout.findViewById(com.jrmf360.rplib.R.id.tv_send_rp)).setVisibility(View.GONE);
			}

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

					// The down and up events of a normal back press both have repeat count 0 and
					// are consumed, so back cannot cancel this dialog; other keys get the default
					// handling.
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
