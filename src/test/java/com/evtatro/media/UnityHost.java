/*
 * Does under Robolectric what Unity and the headset do around the plug-in: an activity of the app
 * with a MAIN/LAUNCHER filter stands for Unity's player activity, the system photo picker can be
 * installed, the bridge is called as a game calls it, and the JSON that reaches the UnityPlayer
 * stand-in is read back from its log. Shared by the tests and UnityHostExample.
 */
package com.evtatro.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

final class UnityHost {
    static final String GAME_OBJECT = "MediaPicker";
    static final String CALLBACK_METHOD = "OnMediaPicked";

    final Application application = RuntimeEnvironment.getApplication();
    final Activity unityActivity;

    UnityHost(boolean photoPicker) {
        ShadowPackageManager packages = shadowOf(application.getPackageManager());
        ComponentName player =
            new ComponentName(application, "com.unity3d.player.UnityPlayerActivity");
        packages.addActivityIfNotPresent(player);
        packages.addIntentFilterForActivity(
            player,
            filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER)
        );
        if (photoPicker) {
            ComponentName picker = new ComponentName(application, "PhotoPickerActivity");
            packages.addActivityIfNotPresent(picker);
            packages.addIntentFilterForActivity(
                picker,
                filter(MediaStore.ACTION_PICK_IMAGES, Intent.CATEGORY_DEFAULT)
            );
        }
        unityActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = unityActivity;
    }

    private static IntentFilter filter(String action, String category) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        return filter;
    }

    /**
     * Calls the bridge as the game does and returns the intent that it started, leaving no start
     * on record.
     */
    Intent openPicker(int maxItems, long maxImageBytes, long maxVideoBytes, long maxTotalBytes) {
        SupportMediaPickerBridge.openPicker(
            GAME_OBJECT,
            CALLBACK_METHOD,
            maxItems,
            maxImageBytes,
            maxVideoBytes,
            maxTotalBytes
        );
        Intent started = shadowOf(unityActivity).getNextStartedActivity();
        shadowOf(application).clearNextStartedActivities();
        return started;
    }

    /**
     * Android's part: creates the activity from the intent that the bridge started.
     */
    static SupportMediaPickerActivity start(Intent intent) {
        return Robolectric.buildActivity(SupportMediaPickerActivity.class, intent).setup().get();
    }

    static Intent pickerIntent(SupportMediaPickerActivity picker) {
        return shadowOf(picker).peekNextStartedActivityForResult().intent;
    }

    /**
     * The photo picker's data for the picked URIs, as ClipData.
     */
    static Intent clip(Uri... uris) {
        ClipData clip = ClipData.newRawUri("media", uris[0]);
        for (int index = 1; index < uris.length; index++) {
            clip.addItem(new ClipData.Item(uris[index]));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        return data;
    }

    /**
     * The picker's answer; returns once the activity has finished, before the delayed callback.
     */
    static void deliver(SupportMediaPickerActivity picker, int resultCode, Intent data)
            throws InterruptedException {
        shadowOf(picker).receiveResult(pickerIntent(picker), resultCode, data);
        long deadline = System.currentTimeMillis() + 10_000L;
        while (!picker.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10L);
        }
    }

    /**
     * Delivers the answer, waits for the callback and returns the last JSON that reached Unity.
     */
    static String answer(SupportMediaPickerActivity picker, int resultCode, Intent data)
            throws InterruptedException {
        deliver(picker, resultCode, data);
        idleFor(1_000L);
        List<String> messages = unityMessages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    static void idleFor(long milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    static List<String> unityMessages() {
        String prefix = GAME_OBJECT + "." + CALLBACK_METHOD + ": ";
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg.substring(prefix.length()));
        }
        return messages;
    }
}
