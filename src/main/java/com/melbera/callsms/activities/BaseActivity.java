/*
 * Base screen that keeps itself in activity and, in onCreate, gathers the PHONE and SMS
 * permissions not yet granted and requests them in one call with request code 1.
 */
package com.melbera.callsms.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.melbera.callsms.Utils.Shared;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Base of the app's screens: asks once, when created, for the call and SMS permissions that are
 * not granted yet, since the receivers and the test buttons do nothing without them from API 23 on.
 */
public class BaseActivity extends AppCompatActivity {
    protected Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // A LinkedHashSet drops the CAMERA that both arrays hold and keeps first-seen order,
        // giving READ_PHONE_STATE, CAMERA, RECEIVE_SMS when none are granted.
        Set<String> missing = new LinkedHashSet<>();
        for (String[] permissions : new String[][]{Shared.getInstance().PHONE, Shared.getInstance().SMS}) {
            for (String permission : permissions) {
                // Each permission is checked alone so that only the missing ones are requested.
                if (!hasPermissionsGranted(new String[]{permission}))
                    missing.add(permission);
            }
        }
        if (!missing.isEmpty())
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
    }

    public Context getContext() {
        return this;
    }

    public boolean hasPermissionsGranted(String[] permissions) {
        return Shared.getInstance().hasPermissionsGranted(permissions, this);
    }
}
