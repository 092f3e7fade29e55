/*
 * Starts ShengService with the action "ACTION_BOOT_COMPLETE" whenever this receiver gets a
 * broadcast, whatever action the incoming intent carries.
 */
package com.mellenia.jindianname;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "BootReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        startShengService(context);
    }

    private void startShengService(Context context) {
        Intent shengService = new Intent(context, ShengService.class);
        // The action string is the only thing that tells ShengService how it was launched; no
        // extras are passed.
        shengService.setAction("ACTION_BOOT_COMPLETE");
        context.startService(shengService);
    }
}
