package app.scan;

import android.app.Activity;
import android.content.DialogInterface;

import app.prefs.AppPrefs;

import com.landario.recoverbin.utils.Utils;

/**
 * Turns the lock setting on and dismisses the dialog before handing the activity and its own
 * package name to Utils.openStorePage.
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

		Utils.openStorePage(activity, activity.getPackageName());
	}
}
