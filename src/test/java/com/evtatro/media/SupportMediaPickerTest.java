/*
 * One test for each job in shared/jobs.md, then the rules that the jobs rest on. Every run goes
 * the way the plug-in joins its parts: SupportMediaPickerBridge, the intent that it starts,
 * SupportMediaPickerActivity and the JSON that reaches the UnityPlayer stand-in.
 */
package com.evtatro.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test builds a fresh UnityHost and reads Unity messages from index 0, so it counts on the
 * log being empty when each test begins; delayed work runs only when a test idles the main looper
 * for long enough.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportMediaPickerTest {
    /**
     * One mebibyte, 1,048,576 bytes; limits of MB or more are far above every file these tests
     * write, the largest being 3,000 bytes.
     */
    private static final long MB = 1024L * 1024L;

    /**
     * Holds the source files that media() writes; the picker's copies go to the app's cache folder
     * instead, so a test can compare the two.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application application = RuntimeEnvironment.getApplication();

    // Job 1
    @Test
    public void openPickerStartsTheDeclaredActivityWithTargetAndLimits() {
        // A maxItems of 0 checks the lower bound: the started intent must carry 1, while the byte
        // limits 10, 20 and 30 must arrive unchanged.
        Intent started = new UnityHost(true).openPicker(0, 10L, 20L, 30L);

        assertEquals("com.evtatro.media", application.getPackageName());
        // resolveActivity returns null when no declared activity matches, which would fail here
        // with a NullPointerException rather than a plain mismatch.
        assertEquals(
            SupportMediaPickerActivity.class.getName(),
            application.getPackageManager().resolveActivity(started, 0).activityInfo.name
        );
        // The target is UnityHost's GAME_OBJECT and CALLBACK_METHOD, the same pair that
        // unityMessages strips as a prefix from each logged message.
        assertEquals("MediaPicker", started.getStringExtra("unityGameObject"));
        assertEquals("OnMediaPicked", started.getStringExtra("unityCallbackMethod"));
        assertEquals(1, started.getIntExtra("maxItems", -1));
        assertEquals(10L, started.getLongExtra("maxImageBytes", -1L));
        assertEquals(20L, started.getLongExtra("maxVideoBytes", -1L));
        assertEquals(30L, started.getLongExtra("maxTotalBytes", -1L));
    }

    // Job 2
    @Test
    public void openPickerReportsWhatCannotBeOpened() throws Exception {
        // The bridge is called directly because constructing a UnityHost would set the current
        // activity again; with no activity, the error must reach Unity at once as message 0.
        UnityPlayer.currentActivity = null;
        SupportMediaPickerBridge.openPicker("MediaPicker", "OnMediaPicked", 1, 1L, 1L, 1L);
        assertEquals(
            "{\"status\":\"error\",\"message\":\"The Horizon gallery is unavailable.\"}",
            UnityHost.unityMessages().get(0)
        );

        UnityHost host = new UnityHost(true);
        // Removing the declaration and turning on activity checks makes the bridge's start fail,
        // so openPicker finds nothing started and returns null, and the second message is the open
        // error.
        shadowOf(application.getPackageManager())
            .removeActivity(new ComponentName(application, SupportMediaPickerActivity.class));
        shadowOf(application).checkActivities(true);
        assertNull(host.openPicker(1, 1L, 1L, 1L));
        assertEquals(
            "{\"status\":\"error\",\"message\":\"The Horizon gallery could not be opened.\"}",
            UnityHost.unityMessages().get(1)
        );
    }

    // Job 3
    @Test
    public void photoPickerIsChosenWhenTheHeadsetHasOne() {
        // With the photo picker installed and one item, the picker intent is ACTION_PICK_IMAGES
        // and carries no max extra.
        UnityHost host = new UnityHost(true);
        Intent single = UnityHost.pickerIntent(UnityHost.start(host.openPicker(1, MB, MB, MB)));
        assertEquals(MediaStore.ACTION_PICK_IMAGES, single.getAction());
        assertFalse(single.hasExtra(MediaStore.EXTRA_PICK_IMAGES_MAX));

        // Asking for one more than the system limit expects the extra clamped to that limit; with
        // a limit of 100, a request for 101 yields 100.
        int systemLimit = MediaStore.getPickImagesMaxLimit();
        Intent many = UnityHost.pickerIntent(
            UnityHost.start(host.openPicker(systemLimit + 1, MB, MB, MB))
        );
        assertEquals(systemLimit, many.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, -1));
    }

    @Test
    public void documentPickerWithoutPhotoPickerAndUnavailableWithoutEither() throws Exception {
        // Without the photo picker, the request falls back to the document picker for openable
        // images and videos.
        UnityHost host = new UnityHost(false);
        Intent single = UnityHost.pickerIntent(UnityHost.start(host.openPicker(1, MB, MB, MB)));
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, single.getAction());
        assertTrue(single.hasCategory(Intent.CATEGORY_OPENABLE));
        assertArrayEquals(
            new String[] { "image/*", "video/*" },
            single.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)
        );
        // The defaults passed to the getters are the opposite of the expected values, so each
        // extra must really be present: false for one item, true for two.
        assertFalse(single.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        Intent many = UnityHost.pickerIntent(UnityHost.start(host.openPicker(2, MB, MB, MB)));
        assertTrue(many.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // Only from here do unresolved starts fail; above, the document intents were recorded even
        // though nothing handles them. With neither picker resolvable, the activity starts
        // nothing, finishes, and after one second of idling Unity gets the unavailable status.
        shadowOf(application).checkActivities(true);
        SupportMediaPickerActivity picker = UnityHost.start(host.openPicker(1, MB, MB, MB));
        assertNull(shadowOf(picker).peekNextStartedActivityForResult());
        assertTrue(picker.isFinishing());
        UnityHost.idleFor(1_000L);
        assertEquals(
            "{\"status\":\"unavailable\",\"message\":"
                + "\"The Horizon gallery is not available on this headset.\",\"items\":[]}",
            UnityHost.unityMessages().get(0)
        );
    }

    @Test
    public void recreatedActivityFinishesWithoutPickerOrAnswer() {
        Intent started = new UnityHost(true).openPicker(1, MB, MB, MB);
        // A non-null saved state makes this onCreate a re-creation, and only create runs; such an
        // activity must finish without starting a picker, and two seconds of idling bring no
        // message.
        SupportMediaPickerActivity picker = Robolectric
            .buildActivity(SupportMediaPickerActivity.class, started)
            .create(new Bundle())
            .get();

        assertTrue(picker.isFinishing());
        assertNull(shadowOf(picker).peekNextStartedActivityForResult());
        UnityHost.idleFor(2_000L);
        assertTrue(UnityHost.unityMessages().isEmpty());
    }

    // Job 4
    @Test
    public void pickedMediaIsCopiedIntoANewCacheFolder() throws Exception {
        File photo = media("a.jpg", 1_000);
        File video = media("b.mp4", 3_000);
        // Sizes of 1,000 and 3,000 bytes sit far below the 10 MB image, 50 MB video and 100 MB
        // total limits, so both are copied and no message is set.
        JSONObject result = pick(3, 10 * MB, 50 * MB, 100 * MB, Uri.fromFile(photo), Uri.fromFile(video));

        assertEquals("selected", result.getString("status"));
        assertFalse(result.has("message"));
        JSONArray items = result.getJSONArray("items");
        assertEquals(2, items.length());
        // Exactly one entry under support-media means the whole batch lands in one new subfolder,
        // which the last check ties to the first item's path.
        File[] copied = new File(application.getCacheDir(), "support-media").listFiles();
        assertEquals(1, copied.length);
        // assertItem expects the type matching the extension, the source's byte count and an
        // identical copy under the source's own name.
        assertItem(items.getJSONObject(0), photo, "image/jpeg");
        assertItem(items.getJSONObject(1), video, "video/mp4");
        assertEquals(copied[0], new File(items.getJSONObject(0).getString("path")).getParentFile());
    }

    // Job 5
    @Test
    public void cancelledPickerNoDataOrNoUsableUriAnswersCancelled() throws Exception {
        // Three answers must each read as cancelled with no items: the picker cancelled, OK with
        // no data, and OK with ClipData holding only text. A new activity is started for each
        // case, since an activity answers only once.
        UnityHost host = new UnityHost(true);
        Intent noUri = new Intent();
        noUri.setClipData(ClipData.newPlainText("text", "no media"));
        int[] resultCodes = { Activity.RESULT_CANCELED, Activity.RESULT_OK, Activity.RESULT_OK };
        Intent[] answers = { null, null, noUri };
        for (int index = 0; index < answers.length; index++) {
            SupportMediaPickerActivity picker = UnityHost.start(host.openPicker(3, MB, MB, MB));
            assertEquals(
                "{\"status\":\"cancelled\",\"items\":[]}",
                UnityHost.answer(picker, resultCodes[index], answers[index])
            );
        }
    }

    // Job 6
    @Test
    public void answerReturnsToUnityOnceAfterASecond() throws Exception {
        UnityHost host = new UnityHost(true);
        SupportMediaPickerActivity picker = UnityHost.start(host.openPicker(3, MB, MB, MB));
        Intent request = UnityHost.pickerIntent(picker);
        // deliver waits in real time until the activity finishes, idling the main looper without
        // moving its clock, so the delays below are counted from the answer.
        UnityHost.deliver(picker, Activity.RESULT_OK, UnityHost.clip(Uri.fromFile(media("a.jpg", 10))));
        // Clearing the record leaves the later checks to see only the relaunch of Unity's
        // activity.
        shadowOf(application).clearNextStartedActivities();

        assertTrue(picker.isFinishing());
        assertTrue(shadowOf(host.unityActivity).isTaskMovedToBack());
        // Traced on the looper clock: nothing at 349 ms, Unity's activity reordered to the front
        // at 350 ms, no message at 999 ms and exactly one at 1,000 ms.
        UnityHost.idleFor(349L);
        assertNull(shadowOf(application).getNextStartedActivity());
        UnityHost.idleFor(1L);
        Intent relaunch = shadowOf(application).getNextStartedActivity();
        assertEquals("com.unity3d.player.UnityPlayerActivity", relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

        UnityHost.idleFor(649L);
        assertTrue(UnityHost.unityMessages().isEmpty());
        UnityHost.idleFor(1L);
        assertEquals(1, UnityHost.unityMessages().size());
        assertEquals(
            "selected",
            new JSONObject(UnityHost.unityMessages().get(0)).getString("status")
        );

        // A second result for the same request after finishing must be ignored: two more seconds
        // still leave one message.
        shadowOf(picker).receiveResult(request, Activity.RESULT_CANCELED, null);
        UnityHost.idleFor(2_000L);
        assertEquals(1, UnityHost.unityMessages().size());
    }

    @Test
    public void limitsAreReadWithTheTotalRaisedToTheLargerTypeLimit() throws Exception {
        // maxItems 0 becomes 1, so the second file is never looked at; a total of 20 below the
        // 50-byte video limit is raised to 50.
        JSONObject result = pick(
            0,
            10L,
            50L,
            20L,
            Uri.fromFile(media("clip.mp4", 40)),
            Uri.fromFile(media("notes.txt", 5))
        );

        assertEquals("selected", result.getString("status"));
        assertFalse(result.has("message"));
        assertEquals(1, result.getJSONArray("items").length());
        // The item's size is 40, the file's length, within both the video limit and the raised
        // total of 50.
        assertEquals(40L, result.getJSONArray("items").getJSONObject(0).getLong("sizeBytes"));
    }

    @Test
    public void copyingSkipsWhatCannotBeAttachedAndNamesFilesSafely() throws Exception {
        // Registers the provider so the content URIs below resolve to their declared name, size
        // and type.
        TestMediaProvider.install();
        // This URI is picked twice, so the second pick is a duplicate and is dropped without a
        // warning.
        Uri myPhoto = TestMediaProvider.uri(media("f1", 50), "..my photo.jpg", 50L, "Image/JPEG");
        // With limits of 100 bytes for images, 200 for videos and 10 MB in total: notes.txt is
        // refused for its type; big.jpg for its declared 500 bytes though its file has 50;
        // undeclared.jpg, with no size, for its 150 actual bytes; the two photo files of 50 and 60
        // bytes and the 150-byte clip are kept, the second photo with no declared type.
        JSONObject result = pick(
            10,
            100L,
            200L,
            10 * MB,
            TestMediaProvider.uri(media("f2", 5), "notes.txt", 5L, "text/plain"),
            TestMediaProvider.uri(media("f3", 50), "big.jpg", 500L, "image/jpeg"),
            TestMediaProvider.uri(media("f4", 150), "undeclared.jpg", null, "image/jpeg"),
            myPhoto,
            TestMediaProvider.uri(media("f5", 60), "my photo.jpg", 60L, null),
            myPhoto,
            TestMediaProvider.uri(media("f6", 150), "clip.mp4", 150L, "video/mp4")
        );

        assertEquals("selected", result.getString("status"));
        // Warnings follow the order of the picks, one sentence each; the dropped duplicate and the
        // renamed copy add none.
        assertEquals(
            "notes.txt is not a supported photo or video. big.jpg is too large to attach. "
                + "undeclared.jpg is too large to attach.",
            result.getString("message")
        );
        JSONArray items = result.getJSONArray("items");
        assertEquals(3, items.length());
        // Image/JPEG is reported in lower case, while the display name keeps its leading dots and
        // space.
        assertEquals("image/jpeg", items.getJSONObject(0).getString("mimeType"));
        assertEquals("..my photo.jpg", items.getJSONObject(0).getString("displayName"));
        File copies = new File(items.getJSONObject(0).getString("path")).getParentFile();
        String[] names = copies.list();
        Arrays.sort(names);
        // On disk, the leading dots are stripped and the space becomes an underscore; the second
        // my_photo.jpg takes the suffix -2 instead of overwriting the first.
        assertArrayEquals(new String[] { "clip.mp4", "my_photo-2.jpg", "my_photo.jpg" }, names);
    }

    @Test
    public void theTotalBudgetCapsEachCopyAndEndsTheBatch() throws Exception {
        // Worked budget of 100: a.jpg's 50 bytes leave 50; b.jpg's 60 exceed that remainder though
        // under the 100-byte image limit, so it is skipped as too large; c.jpg's 50 use the rest;
        // d.jpg finds nothing left, adds the size-limit sentence and ends the batch, so e.txt gets
        // no warning.
        JSONObject result = pick(
            5,
            100L,
            100L,
            100L,
            Uri.fromFile(media("a.jpg", 50)),
            Uri.fromFile(media("b.jpg", 60)),
            Uri.fromFile(media("c.jpg", 50)),
            Uri.fromFile(media("d.jpg", 10)),
            Uri.fromFile(media("e.txt", 10))
        );

        assertEquals(
            "b.jpg is too large to attach. The selected files exceed the attachment size limit.",
            result.getString("message")
        );
        JSONArray items = result.getJSONArray("items");
        assertEquals(2, items.length());
        // a.jpg and c.jpg hold identical bytes yet both are kept, so duplicates are judged by URI,
        // not by content.
        assertEquals("a.jpg", items.getJSONObject(0).getString("displayName"));
        assertEquals("c.jpg", items.getJSONObject(1).getString("displayName"));
    }

    @Test
    public void duplicatesAreDroppedAndOnlyTheFirstMaxItemsEntriesRead() throws Exception {
        Uri first = Uri.fromFile(media("a.jpg", 10));
        // maxItems 2 takes the first two entries, both the same URI, so b.jpg is never read and
        // one item remains: the item limit is applied before duplicates are dropped.
        JSONObject result = pick(2, MB, MB, MB, first, first, Uri.fromFile(media("b.jpg", 10)));

        JSONArray items = result.getJSONArray("items");
        assertEquals(1, items.length());
        assertEquals("a.jpg", items.getJSONObject(0).getString("displayName"));
    }

    @Test
    public void nothingCopiedIsAnErrorWithTheWarnings() throws Exception {
        JSONObject result = pick(3, MB, MB, MB, Uri.fromFile(media("notes.txt", 10)));

        assertEquals(
            "{\"status\":\"error\",\"message\":\"notes.txt is not a supported photo or video.\","
                + "\"items\":[]}",
            result.toString()
        );
        // When nothing is copied the status is error with the warnings as message, and no batch
        // folder is left behind, though support-media itself exists.
        assertEquals(0, new File(application.getCacheDir(), "support-media").list().length);
    }

    /**
     * Starts a fresh picker with the photo picker installed, answers OK with all URIs as ClipData
     * and parses the last message; at least one URI is needed, since clip reads the first.
     */
    private JSONObject pick(
        int maxItems,
        long maxImageBytes,
        long maxVideoBytes,
        long maxTotalBytes,
        Uri... uris
    ) throws Exception {
        SupportMediaPickerActivity picker = UnityHost.start(
            new UnityHost(true).openPicker(maxItems, maxImageBytes, maxVideoBytes, maxTotalBytes)
        );
        return new JSONObject(UnityHost.answer(picker, Activity.RESULT_OK, UnityHost.clip(uris)));
    }

    private File media(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size gives equal bytes for equal sizes, so files of the same length,
        // such as a.jpg and c.jpg in the budget test, match byte for byte.
        new Random(size).nextBytes(bytes);
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * The copy must keep the source's file name and exact bytes, and sizeBytes must equal the
     * source's length.
     */
    private static void assertItem(JSONObject item, File source, String mimeType) throws Exception {
        assertEquals(source.getName(), item.getString("displayName"));
        assertEquals(mimeType, item.getString("mimeType"));
        assertEquals(source.length(), item.getLong("sizeBytes"));
        File copy = new File(item.getString("path"));
        assertEquals(source.getName(), copy.getName());
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));
    }
}
