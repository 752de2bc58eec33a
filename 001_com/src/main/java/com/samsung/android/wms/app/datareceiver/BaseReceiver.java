/*
 * Base for broadcast receivers that build an IntentFilter from the action strings a subclass
 * returns and register or unregister themselves against the application context. The Fragment
 * overloads pass on the fragment's activity.
 */
package com.samsung.android.wms.app.datareceiver;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.samsung.android.wms.util.SysInfo;

abstract class BaseReceiver extends BroadcastReceiver {
    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        for (String action : getActions()) {
            intentFilter.addAction(action);
        }

        // Registration uses the application context, so unregister must use the same context, and
        // it does.
        SysInfo.registerNotExported(context.getApplicationContext(), this, intentFilter);
    }

    public void unregister(Context context) {
        context.getApplicationContext().unregisterReceiver(this);
    }

    abstract String[] getActions();

    public void register(Fragment fragment) {
        register(fragment.getActivity());
    }

    public void unregister(Fragment fragment) {
        unregister(fragment.getActivity());
    }
}
