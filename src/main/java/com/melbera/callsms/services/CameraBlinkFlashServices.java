/*
 * Blinks the camera flash through the older Camera API from an AsyncTask. onStartCommand sets the
 * flash count and the on and off durations from the intent's feature type and from preferences,
 * then executes flashTask. On its background thread, blinkFlashes opens the camera, starts the
 * preview and repeats blinkOnce. Each blinkOnce toggles torch mode twice through flashOnOff,
 * sleeping after each toggle. The loop breaks once the call-off preference is set; afterwards, or
 * on failure, the camera is released and the service stops itself.
 */
package com.melbera.callsms.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.melbera.callsms.R;
import com.melbera.callsms.Utils.AppDefaultValues;
import com.melbera.callsms.Utils.Feature;
import com.melbera.callsms.Utils.Shared;

/**
 * Flash Service used for Camera flash
 */
public class CameraBlinkFlashServices extends Service {
    /**
     * flash_on_time and flash_off_time are in milliseconds, passed to sleep.
     */
    private int flashCount, flash_on_time, flash_off_time;
    /**
     * Starts false, so the first toggle turns the torch on. An interrupt during the on sleep skips
     * the second toggle and leaves this true, so the next blink begins by switching the torch off.
     */
    private boolean isFlashOn;
    private Camera mCamera = null;
    private Camera.Parameters params;
    private SharedPreferences sharedPreferences;
    /**
     * Set only for CALL and never reset, so it stays true for later start commands to this
     * instance.
     */
    private boolean isCall;
    private SharedPreferences.Editor prefEditor;

    /**
     * Method to on/off flash by camera
     */
    private void flashOnOff() {
        // Reuses the params object fetched once in blinkFlashes, and needs mCamera to be open.
        if (isFlashOn) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            isFlashOn = false;
        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(params);
            isFlashOn = true;
        }
    }

    void blinkFlashes() {
        try {
            try {
                // Camera.open() returns null when there is no back-facing camera. The
                // getParameters call then throws, and the inner catch handles it.
                mCamera = Camera.open();
                params = mCamera.getParameters();
                mCamera.startPreview();
                for (int i = 0; i < flashCount; i++) {
                    Log.e("loop ", "at " + i);
                    // Checked on each iteration in every mode; break skips the remaining blinks
                    // and goes straight to the release.
                    if (!Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_off_key), false, getApplicationContext()))
                        blinkOnce();
                    else
                        break;
                }
                mCamera.stopPreview();
                mCamera.release();
                stopSelf();

            } catch (Exception e) {
                // On a failure the camera is released and the service stopped too. This task's
                // thread has no looper, so the toast is shown from the main thread.
                if (mCamera != null)
                    mCamera.release();
                // Stops the service before posting the toast.
                stopSelf();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CameraBlinkFlashServices.this, "Camera is used by another app flash will not Blink", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            // the release itself failed
            stopSelf();
        }
    }

    void blinkOnce() {
        flashOnOff();
        try {
            // Example: NOTIFICATION uses 3 blinks of 50 ms on and 50 ms off, so the loop lasts
            // about 300 ms.
            Thread.currentThread().sleep(flash_on_time);
            flashOnOff();
            try {
                // An interrupt here comes after the second toggle, so the torch is already off.
                Thread.currentThread().sleep(flash_off_time);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e("Interrupt 2", e.toString());
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        } catch (InterruptedException e) {
            // An interrupt during the on sleep skips the second flashOnOff, so the torch stays on
            // until the next toggle.
            e.printStackTrace();
            Log.e("Interrupt 1", e.toString());
            // With the flag restored, the next sleep throws at once.
            Thread.currentThread().interrupt();

            e.printStackTrace();

        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("OnDestroy", "Thread");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sharedPreferences = getApplicationContext().getSharedPreferences("FlashOnCall", MODE_PRIVATE);
        try {
            // A null intent, a missing extra or an unknown name throws, and the catch stops the
            // service.
            Feature feature = Feature.valueOf(intent.getExtras().getString(getString(R.string.feature_type)));
            switch (feature) {
                case CALL:
                    isCall = true;
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.pref_flash_amount_key), 350, getApplicationContext());
                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                    break;
                case TEST:
                    flashCount = 3;
                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                    break;
                case SMS:
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key), AppDefaultValues.getInstance().DEFAULT_PER_SMS_FLASH_COUNT, getApplicationContext());
                    flash_on_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);
                    break;
                case SMS_TEST:
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key), AppDefaultValues.getInstance().DEFAULT_PER_SMS_FLASH_COUNT, getApplicationContext());
                    flash_on_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);
                    break;
                case NON_STOP:
                    flashCount = 350;
                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                    break;
                case NOTIFICATION:
                    flashCount = 3;
                    flash_on_time = 50;
                    flash_off_time = 50;
                    break;
            }
            // The call-off preference is checked before starting only in call mode. In other modes
            // the task starts, opens the camera and breaks out of the loop on its first check.
            if (isCall) {
                if (!Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_off_key), false, getApplicationContext()))
                    new flashTask().execute();
                else
                    stopSelf();
            } else {
                // AsyncTask.execute uses a serial executor, so a task from a second start command
                // waits until the current blinkFlashes returns.
                new flashTask().execute();
            }
            // Reached only after a task was started or stopSelf was called for the call-off case.
            flags = START_STICKY;
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
        // on failure the incoming flags value is returned unchanged
        return flags;
    }

    /**
     * Runs blinkFlashes off the main thread, because it blocks for the whole blink sequence.
     */
    class flashTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            blinkFlashes();
            return null;
        }
    }
}
