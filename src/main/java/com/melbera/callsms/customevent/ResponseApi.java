/*
 * Callback with three outcomes: a response string, a failure message, or no network available.
 */
package com.melbera.callsms.customevent;

public interface ResponseApi {
    void onResponse(String response);

    void onFailed(String msg);

    void onNetworkNotAvailable();
}
