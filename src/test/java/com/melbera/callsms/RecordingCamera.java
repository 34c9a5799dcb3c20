/*
 * Shadows the old Camera API so tests can compare the sequence of flash modes and releases against
 * blinksThenRelease. The events list is static and shared by every camera and test, so callers
 * clear it before acting. failNext is a one-shot switch that the failing call resets itself.
 */
package com.melbera.callsms;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Robolectric's camera, recording every flash mode set on it and every release, in order.
 */
@Implements(Camera.class)
public class RecordingCamera extends ShadowCamera {
    public static final String RELEASED = "released";
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** When set, the next setParameters call throws, as a camera that another app holds does. */
    public static volatile boolean failNext;

    @Implementation
    @Override
    protected void setParameters(Camera.Parameters parameters) {
        if (failNext) {
            // Reset before throwing, so only one call fails, and for that call nothing is recorded
            // or passed on to the parent shadow.
            failNext = false;
            throw new RuntimeException("setParameters failed");
        }
        events.add(parameters.getFlashMode());
        super.setParameters(parameters);
    }

    @Implementation
    @Override
    protected void release() {
        events.add(RELEASED);
        super.release();
    }

    /** The events of count on/off blinks followed by the camera's release. */
    public static List<String> blinksThenRelease(int count) {
        // For example, blinksThenRelease(2) gives torch, off, torch, off, released.
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            expected.add(Camera.Parameters.FLASH_MODE_TORCH);
            expected.add(Camera.Parameters.FLASH_MODE_OFF);
        }
        expected.add(RELEASED);
        return expected;
    }
}
