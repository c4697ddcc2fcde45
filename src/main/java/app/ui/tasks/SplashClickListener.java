/*
 * On a tap, turns the sound setting off and posts the activity's launchRunnable with no delay, so
 * it runs on a later pass of the handler's loop rather than inside this click.
 */
package app.ui.tasks;

import android.view.View;

import com.landario.recoverbin.ui.activities.SplashActivity;

public class SplashClickListener implements View.OnClickListener {

    public final SplashActivity activity;

    public SplashClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        activity.preferences.setSoundEnabled(false);
        activity.handler.postDelayed(activity.launchRunnable, 0);
    }
}
