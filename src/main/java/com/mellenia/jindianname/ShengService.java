/*
 * A service that, when created, gets the system notification manager, a notification builder and
 * the shared NameRepository instance. Binding returns a new LocalBinder wrapping this service.
 * Removing the app's task cancels the app's notifications. A start request with a null intent
 * returns START_NOT_STICKY; any other start returns START_STICKY, whatever its action.
 */
package com.mellenia.jindianname;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.mellenia.jindianname.repository.NameRepository;

public class ShengService extends Service {
    private static final String TAG = "ShengService";

    private NameRepository dataLoader;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        dataLoader = NameRepository.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind call creates a fresh binder that holds a reference to this service instance.
        return new LocalBinder(this);
    }

    public static class LocalBinder extends Binder {
        private static final String TAG = "LocalBinder";
        private ShengService service = null;

        public LocalBinder(ShengService service) {
            this.service = service;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // cancelAll removes every notification this app has posted; the null check covers a call
        // before onCreate has set the manager.
        if (notificationManager != null) notificationManager.cancelAll();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system passes a null intent when it recreates a sticky service after killing it;
        // returning START_NOT_STICKY here keeps it from being recreated again.
        if(intent == null) return START_NOT_STICKY;
        String action = intent.getAction();
        if(TextUtils.isEmpty(action)) return START_STICKY;

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
