/*
 * Shows the message as a long toast unless the activity is finishing, then hides its indeterminate
 * progress indicator in either case.
 */
package app.ui.tasks;

import android.widget.Toast;

import com.landario.recoverbin.ui.activities.MainActivity;

public class ToastRunnable implements Runnable {

    public final MainActivity activity;
    public final String message;

    public ToastRunnable(MainActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {

        if (!activity.isFinishing()) {
            // Any exception from the toast is swallowed, so the progress indicator below is still
            // hidden.
            try {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            } catch (Exception ignored) {
            }
        }

        activity.setProgressBarIndeterminateVisibility(false);
    }
}
