package com.veldevik;

import androidx.activity.ComponentActivity;

/**
 * The game's handle on the SDK bridge: holds the main activity that every bridge call works with,
 * and the debug flag that lets the bridge's verbose logging through.
 */
public class HbrwSDK {
    public static boolean IsDebug = false;
    public static final HbrwSDK instance = new HbrwSDK();

    private ComponentActivity mainActivity;

    public static HbrwSDK getInstance() {
        return instance;
    }

    public ComponentActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(ComponentActivity activity) {
        mainActivity = activity;
    }
}
