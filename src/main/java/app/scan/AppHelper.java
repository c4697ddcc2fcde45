/*
 * Static helpers for storage permission checks and requests, a blinking text animation, and
 * starting or stopping the recovery service. updateRecoverService reads the notification
 * preference from the application's preferences. It uses isServiceRunning to avoid starting a
 * second instance, and uses startForegroundService on API 26 and up. When notifications are off it
 * delegates to stopRecoverService. Both service methods catch and ignore any Throwable, so callers
 * get no failure signal.
 */
package app.scan;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import app.prefs.AppPrefs;

import com.landario.recoverbin.App;
import com.landario.recoverbin.services.ServiceRecover;

public class AppHelper {
	/**
	 * Checked below API 30. scopedStoragePermissions is used instead from API 30 (R) on, and both
	 * arrays hold the same two permissions.
	 */
	public static String[] storagePermissions =
			{Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE};

	public static String[] scopedStoragePermissions =
			{Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE};

	/**
	 * Returns true only when every permission in the list for the running API level is granted.
	 * Read and write external storage are then checked once more, and any denial gives false.
	 */
	public static boolean hasStoragePermissions(final Context context) {
		boolean hasPermissions = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			for (int i = 0; i < scopedStoragePermissions.length; i++) {
				hasPermissions = hasPermissions && (ContextCompat.checkSelfPermission(context,
						scopedStoragePermissions[i]) ==
				                                    PackageManager.PERMISSION_GRANTED);
			}
		} else {
			for (int i = 0; i < storagePermissions.length; i++) {
				hasPermissions = hasPermissions && (ContextCompat.checkSelfPermission(context,
						storagePermissions[i]) ==
				                                    PackageManager.PERMISSION_GRANTED);
			}
		}

		return hasPermissions
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
				   PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
				   PackageManager.PERMISSION_GRANTED;
	}

	public static void requestStoragePermissions(AppCompatActivity activity) {

		// Asks for write and read external storage with request code 2. The activity's permission
		// result callback must match that code to recognise the answer.
		ActivityCompat.requestPermissions(activity, new String[] {Manifest
				.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
	}

	/**
	 * Builds a half-second fade-in and a half-second fade-out, with the fade-out offset by 800 ms.
	 * Both repeat indefinitely and use fillAfter so the view keeps the last alpha.
	 */
	public static void startBlinkAnimation(TextView textVew) {
		AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);

		textVew.startAnimation(fadeInAnimation);
		textVew.startAnimation(fadeOutAnimation);

		fadeInAnimation.setDuration(500);
		fadeInAnimation.setInterpolator(new LinearOutSlowInInterpolator());
		fadeInAnimation.setFillAfter(true);
		fadeOutAnimation.setDuration(500);
		fadeOutAnimation.setInterpolator(new LinearOutSlowInInterpolator());
		fadeOutAnimation.setFillAfter(true);
		fadeOutAnimation.setStartOffset(fadeInAnimation.getStartOffset() + 800);
		fadeInAnimation.setRepeatCount(Animation.INFINITE);
		fadeOutAnimation.setRepeatCount(Animation.INFINITE);
	}

	public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager manager =
				(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE puts no practical limit on how many running services are returned.
		// Each one's fully qualified class name is compared, and the first match returns true.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName()
			                .equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static void updateRecoverService(Context c) {
		try {
			// Assumes the application context is App; a ClassCastException here is swallowed by
			// the catch below, leaving the service untouched.
			AppPrefs p = ((App)c.getApplicationContext()).getPreferences();
			if(p.isNotifyEnabled()) {
				if(!isServiceRunning(c,ServiceRecover.class)) {
					Intent i = new Intent("com.landario.recoverbin.ServiceRecover");
					i.setClass(c,ServiceRecover.class);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						c.startForegroundService(i);
					} else {
						c.startService(i);
					}
				}
			} else  {
				stopRecoverService(c);
			}
		} catch (Throwable th) {

		}
	}

	public static void stopRecoverService(Context c) {
		try {
			c.stopService(new Intent(c, ServiceRecover.class));
		} catch (Throwable th) {

		}
	}
}
