// Stand-in for the OneSignal SDK.
package com.onesignal.debug;

public enum LogLevel {
    NONE, VERBOSE
}
