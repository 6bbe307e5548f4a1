/*
 * Receives broadcasts and does nothing with them, since onReceive is empty.
 */
package com.renveren.mobilemapper300;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*****************************************************************************
 *
 * Description:	ShutdownReceiver, ignores the broadcasts it receives
 ***************************************************************************/
public class ShutdownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
