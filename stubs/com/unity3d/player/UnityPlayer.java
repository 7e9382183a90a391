/*
 * Stand-in for Unity's UnityPlayer, which Unity supplies when the game is built; only the members
 * that the plug-in uses. UnitySendMessage logs under the tag "Unity" as
 * "gameObject.methodName: message", so that a run and the tests can see what reached Unity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
