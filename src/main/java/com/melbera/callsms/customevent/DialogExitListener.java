/*
 * Declares a single no-argument callback, onExit, for implementers to supply.
 */
package com.melbera.callsms.customevent;

public interface DialogExitListener {
    void onExit();
}
