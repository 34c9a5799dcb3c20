/*
 * Singleton helper that reads and writes booleans and ints in the app's default shared
 * preferences, starts and stops flash services by simple class name, and checks runtime
 * permissions. Start intents carry a feature name under the feature_type key, which the services
 * and the tests read back. Stop intents carry no extra and match the service by its component
 * alone. The PHONE and SMS arrays are the permission sets that the screens request and that the
 * call and SMS paths check.
 */
package com.melbera.callsms.Utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.melbera.callsms.R;
import com.melbera.callsms.services.Camera2BlinkFlashService;

/**
 * Switches and counts in the app's default preferences, the flash services' start and stop, and
 * the runtime permissions of the call and SMS paths.
 */
public class Shared {
    private static Shared instance;

    /**
     * CAMERA is in both sets, since both the call path and the SMS path drive the flash.
     */
    public final String[] PHONE = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
    public final String[] SMS = {Manifest.permission.RECEIVE_SMS, Manifest.permission.CAMERA};

    public static synchronized Shared getInstance() {
        if (instance == null)
            instance = new Shared();
        return instance;
    }

    public boolean getBooleanValueFromPreference(String key, boolean defaultValue, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public void saveBooleanToPreferences(String key, boolean value, Context context) {
        // commit writes synchronously, so a read right after this call already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public int getIntValueFromPreference(String key, int defaultValue, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public void saveIntToPreferences(String key, int value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    /**
     * Below API 23 there is no torch mode in CameraManager, so the old camera service is used.
     */
    public boolean isNotMarshMallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public void startFlashBlinkService(String feature, Context context, String serviceName) {
        context.startService(serviceIntent(context, serviceName).putExtra(context.getString(R.string.feature_type), feature));
    }

    /**
     * Same start with the arguments in another order; both overloads build one intent and put one
     * extra.
     */
    public void startFlashBlinkService(Context context, String serviceName, String feature) {
        startFlashBlinkService(feature, context, serviceName);
    }

    public void stopFlashBlinkService(Context context, String serviceName) {
        context.stopService(serviceIntent(context, serviceName));
    }

    public void stopCamera2FlashBlinkService(Context context, String serviceName) {
        stopFlashBlinkService(context, serviceName);
    }

    /**
     * The services are named by their simple class names; both live in the services package.
     */
    private Intent serviceIntent(Context context, String serviceName) {
        // For example, the name Camera2BlinkFlashService resolves to that class's own full name,
        // since its package is used as the prefix.
        return new Intent().setClassName(context, Camera2BlinkFlashService.class.getPackage().getName() + "." + serviceName);
    }

    /**
     * Stops at the first permission that is not granted; an empty array returns true.
     */
    public boolean hasPermissionsGranted(String[] permissions, Context context) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
}
