/*
 * Lists the six reasons a flash service can be started for.
 */
package com.melbera.callsms.Utils;

/**
 * What a flash service is started for; its name travels in the start intent's feature extra.
 */
public enum Feature {
    CALL, TEST, SMS, SMS_TEST, NON_STOP, NOTIFICATION
}
