/*
 * On any broadcast it receives, hands the context to AppHelper.updateRecoverService; the intent
 * and its action are ignored.
 */
package com.landario.recoverbin.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.scan.AppHelper;

public class ReceiverRestart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppHelper.updateRecoverService(context);
    }
}
