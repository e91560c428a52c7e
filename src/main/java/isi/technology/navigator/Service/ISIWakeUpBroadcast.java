/*
 * Starts MainAppService and LocationService as foreground services whenever this receiver gets a
 * broadcast and a company is stored in the preferences.
 */
package isi.technology.navigator.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

import isi.technology.navigator.Singleton.SharedPreferencesManager;

public class ISIWakeUpBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w("ISIWakeUp","Wake Up Bro!");
        // A null company from SharedPreferencesManager leaves both services stopped.
        if(SharedPreferencesManager.getInstance().getCompany() != null){
            ContextCompat.startForegroundService(context,new Intent(context, MainAppService.class));
            ContextCompat.startForegroundService(context,new Intent(context, LocationService.class));
        }
    }
}
