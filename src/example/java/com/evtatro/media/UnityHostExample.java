/*
 * The start of the plug-in here, where Robolectric stands for Android and UnityHost for Unity and
 * the headset. Run as
 *
 *     mvn -q test -Dtest=UnityHostExample -Dmedia=/path/a.jpg,/path/b.mp4 [-DmaxItems=3
 *         -DmaxImageBytes=... -DmaxVideoBytes=... -DmaxTotalBytes=...]
 *
 * It opens the picker through SupportMediaPickerBridge as a game does, answers the system photo
 * picker with the given files (or cancels it when none are given) and prints the JSON that
 * reaches Unity. Every answer comes from src/main/java.
 */
package com.evtatro.media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private static final long MB = 1024L * 1024L;

    @Test
    public void pickMedia() throws Exception {
        UnityHost host = new UnityHost(true);
        Intent started = host.openPicker(
            Integer.getInteger("maxItems", 3),
            Long.getLong("maxImageBytes", 10 * MB),
            Long.getLong("maxVideoBytes", 50 * MB),
            Long.getLong("maxTotalBytes", 100 * MB)
        );
        SupportMediaPickerActivity picker = UnityHost.start(started);

        Intent pickerIntent = UnityHost.pickerIntent(picker);
        System.out.println("Picker started: " + pickerIntent + " " + pickerIntent.getExtras());

        List<Uri> uris = new ArrayList<>();
        for (String path : System.getProperty("media", "").split(",")) {
            if (!path.trim().isEmpty()) uris.add(Uri.fromFile(new File(path.trim())));
        }
        Intent data = uris.isEmpty() ? null : UnityHost.clip(uris.toArray(new Uri[0]));
        System.out.println("Unity received: " + UnityHost.answer(
            picker,
            data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
            data
        ));
    }
}
