/*
 * Turns phone state broadcasts into starting or stopping a camera flash blink service. When the
 * timer switch is on, each broadcast first checks whether the clock time falls in the saved
 * blocked window. Inside that window the call is marked over and the service is stopped, whatever
 * the state. Outside it, with power and call mode on and battery available, RINGING starts the
 * service after the lock-screen and ringer-mode checks, while IDLE and OFFHOOK stop it. The
 * call_status and call_off preferences carry state between broadcasts.
 */
package com.melbera.callsms.broadcast;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melbera.callsms.R;
import com.melbera.callsms.Utils.AppDefaultValues;
import com.melbera.callsms.Utils.Feature;
import com.melbera.callsms.Utils.Shared;
import com.melbera.callsms.services.Camera2BlinkFlashService;
import com.melbera.callsms.services.CameraBlinkFlashServices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CallReceiverBroadcast extends BroadcastReceiver {


    private final String TAG = "PHONE STATE";
    /**
     * False on each new instance; a failed time parse leaves it as it is.
     */
    private boolean timeBlocked = false;
    SimpleDateFormat currentTimeFormat;
    Date timeFrom, timeTo, currentTime;
    private SharedPreferences sharedPreferences;
    private String formattedTime, completeCurrentDate;
    private SimpleDateFormat myFormatDate;
    Context context;
    private List<ActivityManager.RunningServiceInfo> serviceInfos;


    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        // The blocked window's TIME_FROM and TIME_TO strings are read from this file.
        sharedPreferences = context.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);
        // With no EXTRA_STATE this is null, and the equals calls below then throw inside the try,
        // so that broadcast does nothing.
        String phone_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        // The timer switch defaults to true, so the window applies until it is turned off.
        if (Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_timer_switch_key), true, context)) {

            TimeComparison();

        } else {

            timeBlocked = false;

        }

        // Inside the blocked window the service is stopped even for a ringing call, and call_off
        // is set to true.
        if (timeBlocked) {
            try {
                setCallStatus(false, context);
                Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_off_key), true, context);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Shared.getInstance().stopFlashBlinkService(context, CameraBlinkFlashServices.class.getSimpleName());
                } else {
                    Shared.getInstance().stopCamera2FlashBlinkService(context, Camera2BlinkFlashService.class.getSimpleName());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            try {
                // Both switches default to true when never saved.
                boolean power = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_power_key), true, context);
                boolean call = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_call_mode_key), true, context);
                if (power && call) {
                    if (AppDefaultValues.getInstance().isBatteryAvailable(context)) {
                        if (phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                            Log.e(TAG, "Ringing");
                            if (!this.getCallStatus(context)) {
                                setCallStatus(true, context);
                            }
                            // When isAudioEnable returns true it has already run RingingMode once,
                            // so RingingMode runs a second time here and that second result
                            // decides; when it returns false, && skips RingingMode.
                            if (isAudioEnable(context) && RingingMode()) {
                                // When isNotMarshMallow is true, the older camera service starts
                                // with no permission check; otherwise the Camera2 service starts
                                // only if the PHONE permissions are granted, and nothing starts if
                                // they are not.
                                if (Shared.getInstance().isNotMarshMallow()) {
                                    Shared.getInstance().startFlashBlinkService(Feature.CALL.name(), context, CameraBlinkFlashServices.class.getSimpleName());
                                } else {

                                    if (Shared.getInstance().hasPermissionsGranted(Shared.getInstance().PHONE, context)) {
                                        Shared.getInstance().startFlashBlinkService(context, Camera2BlinkFlashService.class.getSimpleName(), Feature.CALL.name());
                                    }
                                }
                            }

                        } else if (phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE) || phone_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                            if (phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                                Log.e(TAG, "IDLE");
                            } else if (phone_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                                Log.e(TAG, "OFF HOOK");
                            }
                            // Answering and ending a call are handled alike: call_status is
                            // cleared, call_off is set and the service chosen by SDK level is
                            // stopped.
                            setCallStatus(false, context);
                            Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_off_key), true, context);
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                Shared.getInstance().stopFlashBlinkService(context, CameraBlinkFlashServices.class.getSimpleName());
                            } else {
                                Shared.getInstance().stopCamera2FlashBlinkService(context, Camera2BlinkFlashService.class.getSimpleName());
                            }

                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }


    /**
     * Maps the current ringer mode to its own preference: silent defaults to false, vibrate and
     * normal to true. Whenever that preference allows flashing, call_off is set to false as a side
     * effect. For example, in vibrate mode with nothing saved it returns true and writes call_off
     * false; in silent mode with nothing saved it returns false and leaves call_off alone.
     */
    private boolean RingingMode() {
        boolean Check = false;

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                if (Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_silent_key), false, context)) {
                    Check = true;
                    Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_off_key), false, context);
                } else {
                    Check = false;
                }

                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_vibrate_key), true, context)) {
                    Check = true;
                    Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_off_key), false, context);
                } else {
                    Check = false;
                }

                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_normal_mode_key), true, context)) {
                    Check = true;
                    Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_off_key), false, context);
                } else {
                    Check = false;
                }

                break;
        }
        return Check;

    }

    private void setCallStatus(boolean status, Context context) {

        Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_status_key), status, context);
    }

    /* Runs the ringer mode check for its side effects; false only when unlocked and screen flash is set */
    private boolean isAudioEnable(Context context) {
        boolean check = false;
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // With SCREEN_OFF_ON never saved this is false, so the result is true both on the lock
        // screen and when unlocked.
        boolean screenFlash = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.SCREEN_OFF_ON), false, context);
        if (myKM.inKeyguardRestrictedInputMode()) {
            RingingMode();
            check = true;
        } else {
            if (screenFlash) {
                check = false;
            } else {
                RingingMode();
                check = true;
            }
        }
        return check;
    }

    /**
     * call_status defaults to false when never written.
     */
    private boolean getCallStatus(Context context) {
        return Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_call_status_key), false, context);
    }

    /**
     * Times are parsed on the epoch day, so only clock time counts. It is blocked from TIME_FROM
     * to TIME_TO. With FROM 9:00 PM and TO 7:00 AM the range crosses midnight: at 11:00 PM
     * diffFrom=120 and diffTo=-960, so blocked. At 8:00 AM diffFrom=-780 and diffTo=-60, so
     * flashing is allowed. If FROM is earlier than TO, it is allowed before FROM or after TO.
     */
    private void TimeComparison() {
        Calendar currentDate = Calendar.getInstance();
        // Formatting the current time and parsing it back keeps only hours, minutes and AM/PM. For
        // parsing, SimpleDateFormat ignores the number of h letters, so "9:05 PM" reads back with
        // hh:mm a.
        currentTimeFormat = new SimpleDateFormat("h:mm a");
        formattedTime = currentTimeFormat.format(currentDate.getTime());
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            // A missing key fails to parse and jumps to the catch, leaving timeBlocked
            // unchanged.
            timeFrom = sdf.parse(sharedPreferences.getString("TIME_FROM", ""));
            timeTo = sdf.parse(sharedPreferences.getString("TIME_TO", ""));
            currentTime = sdf.parse(formattedTime);
            long difference = timeTo.getTime() - currentTime.getTime();
            long diffFromCurrent = currentTime.getTime() - timeFrom.getTime();
            // All three values have whole-minute precision, so dividing the millisecond gaps by
            // 60000 is exact.
            int diffFrom = (int) (diffFromCurrent / (60 * 1000));
            System.out.println("Difference: From Current: " + diffFrom);
            int diffTo = (int) (difference / (60 * 1000));
            // Same-day case: FROM 9:00 AM and TO 5:00 PM at 12:00 PM give diffFrom=180 and
            // diffTo=300, so the call is blocked. Both ends count as blocked because zero is not
            // below zero; equal FROM and TO block only that one minute.
            if (timeFrom.after(timeTo) ? diffFrom < 0 && diffTo < 0 : diffFrom < 0 || diffTo < 0) {
                timeBlocked = false;

            } else {

                timeBlocked = true;

            }


        } catch (ParseException e) {

            e.printStackTrace();
        }


    }


}
