// Stand-in for Google Play services' com.google.android.gms.drive.events.DriveEventService: the
// stand-in Drive starts it with ACTION_HANDLE_EVENT and the event in EXTRA_EVENT, and it hands the
// event to onCompletion.
package com.google.android.gms.drive.events;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DriveEventService extends Service {

    public static final String ACTION_HANDLE_EVENT = "com.google.android.gms.drive.events.HANDLE_EVENT";
    public static final String EXTRA_EVENT = "com.google.android.gms.drive.events.EXTRA_EVENT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onCompletion((CompletionEvent) intent.getSerializableExtra(EXTRA_EVENT));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCompletion(CompletionEvent event) {
    }

    public void onChange(ChangeEvent event) {
    }
}
