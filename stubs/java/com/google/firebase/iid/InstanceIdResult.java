/*
 * STAND-IN for the push token service's result type (Firebase Instance ID), which cannot be had
 * here. Written from its one caller: MySplashActivity reads the token.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    /** The push token of this installation. */
    String getToken();
}
