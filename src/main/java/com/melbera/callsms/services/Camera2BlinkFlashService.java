/*
 * Blinks the device torch through CameraManager on a background thread, with the number of blinks
 * and their timing chosen by the feature type in the start intent. onStartCommand reads the count
 * and the on and off durations from preferences into fields, then starts a FlashLoopThread. Each
 * loop iteration calls startBlinkingFlash, which switches the torch on, sleeps, switches it off
 * and sleeps again, unless the call-off preference is set. The thread reads the fields written on
 * the main thread, and callMode is volatile. When the loop finishes or an iteration throws, the
 * service stops itself.
 */
package com.melbera.callsms.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.melbera.callsms.R;
import com.melbera.callsms.Utils.AppDefaultValues;
import com.melbera.callsms.Utils.Feature;
import com.melbera.callsms.Utils.Shared;
import com.melbera.callsms.broadcast.CallReceiverBroadcast;

public class Camera2BlinkFlashService extends Service {
    /**
     * Set only for CALL. When true, the loop also requires blinkThread to be non-null and not
     * interrupted before each blink, and onDestroy interrupts the thread only in this mode.
     */
    volatile boolean callMode = false;
    CallReceiverBroadcast callReceiver;
    /**
     * flashCount is the number of loop iterations; flash_on_time and flash_off_time are passed to
     * Thread.sleep in milliseconds.
     */
    private int flashCount, flashSleep, flash_on_time, flash_off_time;
    private SharedPreferences sharedPreferences;
    /**
     * startFlashThread overwrites this reference on every start command, so only the newest thread
     * is reachable from onDestroy.
     */
    private Thread blinkThread;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(callReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("On Destroy","Destroy");
        // The interrupt lands in the sleeps inside startBlinkingFlash, which turn the torch off.
        // Nulling the field makes the loop's call-mode check skip the remaining blinks, though the
        // loop still counts up to flashCount.
        if (blinkThread != null) {
            if (callMode) {
                blinkThread.interrupt();
                blinkThread = null;
            }
        }
    }

    /**
     * Each start command creates and starts a new thread; an earlier thread keeps running.
     */
    void startFlashThread() {
        blinkThread = new FlashLoopThread();
        blinkThread.start();
    }

    private void startBlinkingFlash() {

        // Uses the first id from getCameraIdList. If the list is empty, the index throws, and the
        // outer catch logs it.
        CameraManager mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String mCameraId = mCameraManager.getCameraIdList()[0];
            mCameraManager.setTorchMode(mCameraId, true);
            // Example: with 200 ms on and 200 ms off, one call takes about 400 ms, so the CALL
            // default of 350 iterations lasts about 140 seconds.
            try {
                Thread.sleep(flash_on_time);
                mCameraManager.setTorchMode(mCameraId, false);
                try {
                    Thread.sleep(flash_off_time);
                } catch (InterruptedException e) {
                    mCameraManager.setTorchMode(mCameraId, false);
                    Log.e("Interrupt 2", e.toString());
                    // Restoring the interrupt flag makes the next sleep in this thread throw at
                    // once, so later blinks end almost immediately with the torch off.
                    Thread.currentThread().interrupt();
                    e.printStackTrace();
                }
            } catch (InterruptedException e) {
                mCameraManager.setTorchMode(mCameraId, false);
                Log.e("Interrupt 1", e.toString());
                Thread.currentThread().interrupt();
                e.printStackTrace();

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.toString());
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sharedPreferences = getApplicationContext().getSharedPreferences("FlashOnCall", MODE_PRIVATE);
        try {
            // A null intent, a missing extra or an unknown name throws here, and the catch below
            // calls stopSelf.
            Feature feature = Feature.valueOf(intent.getExtras().getString(getString(R.string.feature_type)));
            switch (feature) {
                // Defaults: 350 iterations and 200 ms on and 200 ms off.
                case CALL:
                    callMode = true;
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.pref_flash_amount_key), 350, getApplicationContext());
                    flashSleep = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_blink_speed_key), 50, getApplicationContext());
                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                    break;
                case TEST:
                    flashCount = 3;
                    flashSleep = 50;
                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                    break;
                // SMS and SMS_TEST read separate on and off preference keys from call mode.
                case SMS:
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key), AppDefaultValues.getInstance().DEFAULT_PER_SMS_FLASH_COUNT, getApplicationContext());
                    flashSleep = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_blink_speed_key), 50, getApplicationContext());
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
                    flashSleep = 50;
                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                    break;
                // Only the count is set here, so the on and off times keep the values from an
                // earlier start of this instance, or 0 if there was none.
                case NOTIFICATION:
                    flashCount = 3;
                    flashSleep = 50;
                    break;
            }
            startFlashThread();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
        // START_STICKY is returned even after stopSelf on failure.
        return START_STICKY;
    }

    class FlashLoopThread extends Thread {


        @Override
        public void run() {
            super.run();
            // flashCount is read again on every iteration, so a later start command that changes
            // it also changes how long a running thread loops.
            for (int i = 0; i < flashCount; i++) {
                try {
                    Log.e("loop ", "at " + i);
                    if (callMode) {
                        if (blinkThread != null && !blinkThread.isInterrupted()) {
                            // The call-off preference is checked before every blink. Once it is
                            // set, the remaining iterations skip the blink and finish quickly
                            // without sleeping.
                            if (!Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_off_key), false, getApplicationContext()))
                                startBlinkingFlash();
                        }
                    } else {
                        if (!Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_off_key), false, getApplicationContext()))
                            startBlinkingFlash();
                    }
                } catch (Exception e) {
                    // This thread has no looper, so the toast is shown from the main thread; the
                    // service stops itself and the loop ends.
                    try {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Camera2BlinkFlashService.this, "Camera is used by another app flash will not Blink", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } finally {
                        // In finally, so the service stops even if posting the toast throws.
                        stopSelf();
                    }
                    return;
                }
            }
            // Reached when all iterations are done, including any skipped ones.
            stopSelf();
        }
    }
}
