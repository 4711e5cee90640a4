/*
 * A BroadcastReceiver whose onReceive has an empty body, so every delivered intent is ignored.
 */
package com.mivorio.dev468896.app507361;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
