package app.scan;

import android.app.Activity;
import android.content.DialogInterface;

import app.prefs.AppPrefs;

import b.v.w;

/**
 * Turns the lock setting on and dismisses the dialog before handing the activity and its own
 * package name to w.b.
 */
public final class AppSettingsClickListener implements DialogInterface.OnClickListener {
	public final AppPrefs presenter;
	public final Activity activity;

	public AppSettingsClickListener(final AppPrefs presenter, final Activity activity) {
		this.presenter = presenter;
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		presenter.setLockEnabled(true);
		dialog.dismiss();

		w.b(activity, activity.getPackageName());
	}
}
