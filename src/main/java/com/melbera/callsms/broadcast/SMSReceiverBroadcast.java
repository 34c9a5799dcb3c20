/*
 * Starts a camera flash blink service for the SMS feature when a broadcast arrives, and never
 * stops it here. The start must pass the timer window check, the power and SMS switches, the
 * lock-screen check, the ringer-mode check and a battery check. Depending on isNotMarshMallow, the
 * older camera service starts, or else the Camera2 service starts only with the SMS permissions
 * granted. TimeComparison sets the timeBlocked field that onReceive reads next, so it must run
 * first.
 */
package com.melbera.callsms.broadcast;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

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

public class SMSReceiverBroadcast extends BroadcastReceiver {

    /**
     * False on a fresh instance, and kept as it is when the saved times fail to parse.
     */
    private boolean timeBlocked = false;
    SimpleDateFormat currentTimeFormat;
    Date timeFrom, timeTo, currentTime;
    private SharedPreferences.Editor prefEditor;
    private SharedPreferences sharedPreferences;
    private String formattedTime;
    private SimpleDateFormat myFormatDate;
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        // The field context must be set before the helpers below run, since RingingMode and
        // TimeComparison read the fields, not their parameters.
        sharedPreferences = this.context.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);
        // Both switches default to true, as does the timer switch below.
        boolean power = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_power_key), true, context);
        boolean sms = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_sms_key), true, context);
        if (Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_timer_switch_key), true, this.context)) {

            TimeComparison();

        } else {

            timeBlocked = false;

        }
        // The intent's contents are never read; every broadcast delivered here goes through the
        // same checks.
        if (!timeBlocked) {
            if (power && sms) {
                // && short-circuits, so when the screen check fails, RingingMode never runs and
                // call_off is left untouched.
                if (isAudioEnable(context) && RingingMode(context)) {
                    // The battery check comes after RingingMode, so call_off may already be false
                    // even when this check then stops the start.
                    if (AppDefaultValues.getInstance().isBatteryAvailable(this.context)) {
                        try {
                            if (Shared.getInstance().isNotMarshMallow()) {
                                Shared.getInstance().startFlashBlinkService(Feature.SMS.name(), this.context, CameraBlinkFlashServices.class.getSimpleName());
                            } else {
                                // Any exception from starting either service is printed and
                                // ignored.
                                processCamera2(context);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

        }


    }

    /**
     * Same rule as in CallReceiverBroadcast: blocked from TIME_FROM to TIME_TO on the clock, across
     * midnight when FROM is later than TO. A missing or unparsable time leaves the previous result.
     */
    private void TimeComparison() {
        Calendar currentDate = Calendar.getInstance();
        currentTimeFormat = new SimpleDateFormat("h:mm a");
        // The time is formatted with h:mm a and parsed with hh:mm a; parsing ignores the letter
        // count, so single-digit hours read back as the same clock time.
        formattedTime = currentTimeFormat.format(currentDate.getTime());
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            timeFrom = sdf.parse(sharedPreferences.getString("TIME_FROM", ""));
            timeTo = sdf.parse(sharedPreferences.getString("TIME_TO", ""));
            currentTime = sdf.parse(formattedTime);
            long difference = timeTo.getTime() - currentTime.getTime();
            long diffFromCurrent = currentTime.getTime() - timeFrom.getTime();
            int diffFrom = (int) (diffFromCurrent / (60 * 1000));
            System.out.println("Difference: From Current: " + diffFrom);
            // Across midnight, FROM 10:00 PM and TO 6:00 AM at 5:30 AM give diffFrom=-990 and
            // diffTo=30; only one of them is negative, so it is blocked.
            int diffTo = (int) (difference / (60 * 1000));
            if (timeFrom.after(timeTo) ? diffFrom < 0 && diffTo < 0 : diffFrom < 0 || diffTo < 0) {
                timeBlocked = false;

            } else {

                timeBlocked = true;

            }


        } catch (ParseException e) {

            e.printStackTrace();
        }


    }

    /**
     * Returns a boxed Boolean that onReceive unboxes. Silent mode defaults to true here, so with
     * nothing saved a silent phone still flashes for an SMS, and each allowed mode sets call_off
     * to false.
     */
    private Boolean RingingMode(Context context) {
        Boolean Check = false;
        AudioManager am = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                if (Shared.getInstance().getBooleanValueFromPreference(this.context.getString(R.string.pref_silent_key), true, this.context)) {
                    Check = true;
                    Shared.getInstance().saveBooleanToPreferences(this.context.getString(R.string.pref_call_off_key), false, this.context);
                } else {
                    Check = false;
                }

                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (Shared.getInstance().getBooleanValueFromPreference(this.context.getString(R.string.pref_vibrate_key), true, this.context)) {
                    Check = true;
                    Shared.getInstance().saveBooleanToPreferences(this.context.getString(R.string.pref_call_off_key), false, this.context);
                } else {
                    Check = false;
                }

                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (Shared.getInstance().getBooleanValueFromPreference(this.context.getString(R.string.pref_normal_mode_key), true, this.context)) {
                    Check = true;
                    Shared.getInstance().saveBooleanToPreferences(this.context.getString(R.string.pref_call_off_key), false, this.context);
                } else {
                    Check = false;
                }

                break;
        }
        return Check;

    }


    /*Screen On/Off check   */
    private boolean isAudioEnable(Context context) {
        // Reads only the lock state and SCREEN_OFF_ON, with no side effects: locked gives true,
        // and unlocked gives the opposite of the screen flash setting, which defaults to false.
        boolean check = false;
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean screenFlash = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.SCREEN_OFF_ON), false, context);
        if (myKM.inKeyguardRestrictedInputMode()) {
            check = true;
        } else {
            //it is not locked
            if (screenFlash) {
                check = false;
            } else {
                check = true;
            }
        }
        return check;
    }

    private void processCamera2(Context context) {

        // Without the SMS permissions nothing happens, and no other service is started in its
        // place.
        if (Shared.getInstance().hasPermissionsGranted(Shared.getInstance().SMS, context)) {
            Shared.getInstance().startFlashBlinkService(context, Camera2BlinkFlashService.class.getSimpleName(), Feature.SMS.name());
        }
    }

}
