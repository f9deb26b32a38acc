// Stand-in for Amazon Device Messaging's ADMMessageReceiver (not served by any registry): the
// manifest receiver that hands each push intent on to the app's ADMMessageHandlerBase service.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {

    private final Class<? extends ADMMessageHandlerBase> serviceClass;

    public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> serviceClass) {
        this.serviceClass = serviceClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClass(context, serviceClass));
    }
}
