/*
 * Base activity for the app's screens that opens the private "kk" SharedPreferences in onCreate
 * and forces the action-bar overflow menu, plus a helper for action bars with up navigation.
 * Subclasses must call super.onCreate before touching preferences, since the field is null until
 * then.
 */
package com.midatec.docmanager.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewConfiguration;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Field;

@SuppressLint("Registered")
public class HostActivity extends AppCompatActivity {

    /**
     * The preferences.
     */
    public SharedPreferences preferences;

    /**
     * Expects the support action bar already set by the caller; clears its subtitle and enables
     * the home-as-up button with a title and no logo.
     */
    public void configureActionBar(ActionBar actionBar) {
        getSupportActionBar().setSubtitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.preferences = getSharedPreferences("kk", Context.MODE_PRIVATE);

        // Force the overflow menu even on devices with a hardware menu key
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Any reflection failure, such as the field being absent, is swallowed and the menu
            // stays as the platform decides.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
        }
    }
}
