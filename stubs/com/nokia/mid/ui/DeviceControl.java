package com.nokia.mid.ui;

/**
 * Plain stand-in for the phone's vibra, which no registry serves. It vibrates nothing; it keeps the
 * last request so that the host's user, or a test, can see what the game asked for.
 */
public class DeviceControl {
    private static long lastVibraDuration;

    /**
     * Frequency is ignored here, unlike the phone.
     */
    public static void startVibra(int frequency, long duration) {
        lastVibraDuration = duration;
    }
}
