package com.renveren.android.space.fragments.dialogs;

/**
 * Implemented by the activity that shows an AlertDialogFragment. Each call gets the request code
 * the dialog was built with.
 */
public interface IAlertDialogListener {
	void onPositiveButtonClicked(int requestCode);

	void onNegativeButtonClicked(int requestCode);

	void onNeutralButtonClicked(int requestCode);
}
