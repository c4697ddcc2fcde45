/*
 * Dialog button listener that only increments the stored launch count, whichever button was
 * pressed, and does not dismiss the dialog itself.
 */
package app.scan;

import android.content.DialogInterface;

import app.prefs.AppPrefs;

public final class PresenterDialogListener implements DialogInterface.OnClickListener {
	public final AppPrefs presenter;

	public PresenterDialogListener(final AppPrefs presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		presenter.incrementLaunchCount();
	}
}
