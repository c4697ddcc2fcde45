/*
 * Dialog button listener that enables the lock setting and then dismisses the dialog, whichever
 * button was pressed.
 */
package app.scan;

import android.content.DialogInterface;

import app.prefs.AppPrefs;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
	public final AppPrefs presenter;

	public ConfirmDialogListener(final AppPrefs presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		presenter.setLockEnabled(true);
		dialog.dismiss();
	}
}
