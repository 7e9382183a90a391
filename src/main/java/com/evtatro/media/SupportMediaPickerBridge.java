/*
 * Entry point called from Unity that starts SupportMediaPickerActivity with the caller's callback
 * target and limits, or sends an error JSON straight back when it can't. openPicker builds and
 * starts the intent on the current Unity activity's UI thread, and every later result comes from
 * the activity.
 */
package com.evtatro.media;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public final class SupportMediaPickerBridge {
    private SupportMediaPickerBridge() {}

    /**
     * Only maxItems is clamped here; the byte limits pass through unchanged and are clamped by the
     * activity's readOptions. Launch failures inside the UI-thread task go to sendError and are
     * not thrown to the caller.
     */
    public static void openPicker(
        String unityGameObject,
        String unityCallbackMethod,
        int maxItems,
        long maxImageBytes,
        long maxVideoBytes,
        long maxTotalBytes
    ) {
        Activity activity = UnityPlayer.currentActivity;
        // With no current activity nothing can be started, so the error is sent right away on the
        // calling thread.
        if (activity == null) {
            sendError(
                unityGameObject,
                unityCallbackMethod,
                "The Horizon gallery is unavailable."
            );
            return;
        }

        activity.runOnUiThread(() -> {
            try {
                Intent intent = new Intent(activity, SupportMediaPickerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra(
                    SupportMediaPickerActivity.EXTRA_UNITY_GAME_OBJECT,
                    unityGameObject
                );
                intent.putExtra(
                    SupportMediaPickerActivity.EXTRA_UNITY_CALLBACK_METHOD,
                    unityCallbackMethod
                );
                intent.putExtra(SupportMediaPickerActivity.EXTRA_MAX_ITEMS, Math.max(1, maxItems));
                intent.putExtra(SupportMediaPickerActivity.EXTRA_MAX_IMAGE_BYTES, maxImageBytes);
                intent.putExtra(SupportMediaPickerActivity.EXTRA_MAX_VIDEO_BYTES, maxVideoBytes);
                intent.putExtra(SupportMediaPickerActivity.EXTRA_MAX_TOTAL_BYTES, maxTotalBytes);
                activity.startActivity(intent);
            } catch (Exception exception) {
                sendError(
                    unityGameObject,
                    unityCallbackMethod,
                    "The Horizon gallery could not be opened."
                );
            }
        });
    }

    /**
     * Unlike the activity's results, error payloads carry no items key. If building the JSON
     * throws, a fixed literal with the same two keys is sent instead.
     */
    static void sendError(String unityGameObject, String unityCallbackMethod, String message) {
        try {
            JSONObject result = new JSONObject();
            result.put("status", "error");
            result.put("message", message);
            UnityPlayer.UnitySendMessage(unityGameObject, unityCallbackMethod, result.toString());
        } catch (Exception ignored) {
            UnityPlayer.UnitySendMessage(
                unityGameObject,
                unityCallbackMethod,
                "{\"status\":\"error\",\"message\":\"The Horizon gallery could not be opened.\"}"
            );
        }
    }
}
