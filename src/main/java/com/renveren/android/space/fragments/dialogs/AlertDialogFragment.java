/*
 * The builder collects texts and flags, stores them as fragment arguments and adds a new fragment
 * by tag. onCreateDialog then rebuilds the AlertDialog from those arguments, so the same alert
 * comes back after the activity is recreated. Button listeners look up the host activity at click
 * time, so after a rotation the new activity receives the callback. A host that does not implement
 * IAlertDialogListener gets no callback. A negative button appears only when its text was set.
 */
package com.renveren.android.space.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.renveren.android.space.R;

/**
 * Alert with a title, a message and up to two buttons, built with {@link SimpleDialogBuilder}.
 * A button press is passed to the host activity's {@link IAlertDialogListener} with the request
 * code. Without a positive button text the alert still has an OK button.
 */
public class AlertDialogFragment extends DialogFragment {

	/**
	 * Tag under which show adds the fragment; every alert uses this same tag.
	 */
	private static final String TAG = "AlertDialogFragment";
	/**
	 * Used when the builder gets no request code; the hosts use only positive codes.
	 */
	private static final int DEFAULT_REQUEST_CODE = -42;

	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_POSITIVE_BUTTON = "positive_button";
	private static final String ARG_NEGATIVE_BUTTON = "negative_button";
	private static final String ARG_REQUEST_CODE = "request_code";
	private static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_oto";

	public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new SimpleDialogBuilder(context, fragmentManager);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		// The default only applies when the key is absent; show always stores a request code.
		final int requestCode = args.getInt(ARG_REQUEST_CODE, DEFAULT_REQUEST_CODE);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(args.getCharSequence(ARG_TITLE));
		builder.setMessage(args.getCharSequence(ARG_MESSAGE));

		CharSequence positiveButtonText = args.getCharSequence(ARG_POSITIVE_BUTTON);
		if (positiveButtonText == null) {
			positiveButtonText = getString(R.string.ok);
		}
		builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The listener is looked up at click time rather than captured, so a recreated
				// host activity still gets the call.
				IAlertDialogListener listener = getDialogListener();
				if (listener != null) {
					listener.onPositiveButtonClicked(requestCode);
				}
			}
		});

		CharSequence negativeButtonText = args.getCharSequence(ARG_NEGATIVE_BUTTON);
		if (negativeButtonText != null) {
			builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					IAlertDialogListener listener = getDialogListener();
					if (listener != null) {
						listener.onNegativeButtonClicked(requestCode);
					}
				}
			});
		}

		Dialog dialog = builder.create();
		// Touch-outside cancelling travels in the arguments and is set on the dialog here; the
		// back-key flag is set on the fragment in show instead.
		dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, true));
		return dialog;
	}

	/**
	 * The host activity, or null when it does not listen.
	 */
	private IAlertDialogListener getDialogListener() {
		// getActivity() is null once the fragment is detached, and instanceof on null is false, so
		// that case also yields no listener.
		if (getActivity() instanceof IAlertDialogListener) {
			return (IAlertDialogListener) getActivity();
		}
		return null;
	}

	public static class SimpleDialogBuilder {
		private final Context mContext;
		private final FragmentManager mFragmentManager;
		/**
		 * Every field has a default, so show works with no setter called; null texts give a dialog
		 * with no title or message and only an OK button.
		 */
		private CharSequence mTitle = null;
		private CharSequence mMessage = null;
		private CharSequence mPositiveButtonText = null;
		private CharSequence mNegativeButtonText = null;
		private int mRequestCode = DEFAULT_REQUEST_CODE;
		private boolean mCancelable = true;
		private boolean mCancelableOnTouchOutside = true;

		/**
		 * Protected so that callers get a builder through createBuilder.
		 */
		protected SimpleDialogBuilder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public SimpleDialogBuilder setTitle(int titleResourceId) {
			// getText keeps any styling from the string resource, and putCharSequence stores it as
			// it is.
			mTitle = mContext.getText(titleResourceId);
			return this;
		}

		public SimpleDialogBuilder setMessage(int messageResourceId) {
			mMessage = mContext.getText(messageResourceId);
			return this;
		}

		public SimpleDialogBuilder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public SimpleDialogBuilder setPositiveButtonText(int textResourceId) {
			mPositiveButtonText = mContext.getText(textResourceId);
			return this;
		}

		public SimpleDialogBuilder setNegativeButtonText(int textResourceId) {
			mNegativeButtonText = mContext.getText(textResourceId);
			return this;
		}

		public SimpleDialogBuilder setRequestCode(int requestCode) {
			mRequestCode = requestCode;
			return this;
		}

		/**
		 * Whether the back key closes the dialog.
		 */
		public SimpleDialogBuilder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public SimpleDialogBuilder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public void show() {
			// Everything goes into the arguments because the framework restores arguments when it
			// recreates the fragment, using its no-argument constructor.
			Bundle args = new Bundle();
			args.putCharSequence(ARG_TITLE, mTitle);
			args.putCharSequence(ARG_MESSAGE, mMessage);
			args.putCharSequence(ARG_POSITIVE_BUTTON, mPositiveButtonText);
			args.putCharSequence(ARG_NEGATIVE_BUTTON, mNegativeButtonText);
			args.putInt(ARG_REQUEST_CODE, mRequestCode);
			args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, mCancelableOnTouchOutside);

			AlertDialogFragment fragment = new AlertDialogFragment();
			fragment.setArguments(args);
			// Set on the fragment, which applies it to the dialog it creates.
			fragment.setCancelable(mCancelable);
			// Allowing state loss keeps an alert raised while the host is paused from throwing.
			mFragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
		}
	}
}
