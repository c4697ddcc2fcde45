/*
 * Hides the activity's indeterminate progress indicator, then shows managed dialog 1 when dialogOn
 * is set and dialog 0 otherwise.
 */
package app.ui.tasks;

import com.landario.recoverbin.ui.activities.MainActivity;

public class DialogRunnable implements Runnable {

    public final MainActivity activity;
    public final boolean dialogOn;

    public DialogRunnable(MainActivity activity, boolean dialogOn) {
        this.activity = activity;
        this.dialogOn = dialogOn;
    }

    @Override
    public void run() {
        activity.setProgressBarIndeterminateVisibility(false);
        activity.showDialog(dialogOn ? 1 : 0);
    }
}
