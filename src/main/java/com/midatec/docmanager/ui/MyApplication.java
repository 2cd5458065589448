/*
 * Process-wide setup run before any activity: keeps a static reference to the application for
 * context access, sets the store type, registers log adapters that drop every message, loads
 * AsyncTask and installs an empty StrictMode VM policy.
 */
package com.midatec.docmanager.ui;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import app.support.AppStoreHelper;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Valid only after onCreate has stored instance; called earlier it throws
     * NullPointerException.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        //setting store type
        AppStoreHelper.setStoreType(0);

        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .tag("Marriage")
                .build();

        // Both adapters return false from isLoggable for every priority, so Logger calls across
        // the app produce no console or disk output.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy){
            @Override public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });

        Logger.addLogAdapter(new DiskLogAdapter(){
            @Override public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });

        try {
            // Loads and initializes the AsyncTask class here, on the main thread; any failure is
            // ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }

        // Replaces any VM policy with one that enables no detections or penalties.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
