/*
 * Lets a Unity scene pick photos and videos, copies them into a new folder in the app cache, and
 * reports the outcome to a Unity object as JSON. onCreate launches the system photo picker, or the
 * document picker as a fallback. onActivityResult collects and de-duplicates the returned URIs and
 * hands them to a background thread, which copies each file under per-item, per-type and total
 * byte limits. The copy thread posts its result to the main looper, which finishes the activity,
 * brings the Unity task back to the front and, after a delay, sends the JSON through
 * UnitySendMessage. The resultSent flag allows at most one callback per activity instance.
 */
package com.evtatro.media;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SupportMediaPickerActivity extends Activity {
    /**
     * Intent extra keys read by readOptions; SupportMediaPickerBridge.openPicker fills them when
     * it starts this activity.
     */
    public static final String EXTRA_UNITY_GAME_OBJECT = "unityGameObject";
    public static final String EXTRA_UNITY_CALLBACK_METHOD = "unityCallbackMethod";
    public static final String EXTRA_MAX_ITEMS = "maxItems";
    public static final String EXTRA_MAX_IMAGE_BYTES = "maxImageBytes";
    public static final String EXTRA_MAX_VIDEO_BYTES = "maxVideoBytes";
    public static final String EXTRA_MAX_TOTAL_BYTES = "maxTotalBytes";

    /**
     * Matched in onActivityResult so that results for any other request code are ignored.
     */
    private static final int PICK_MEDIA_REQUEST = 48_217;
    private static final int BUFFER_SIZE = 64 * 1024;
    /**
     * Opening a URI is tried up to four times, and the wait grows with each attempt: 250, 500 and
     * then 750 ms, about 1.5 s in all before the last failure is thrown.
     */
    private static final int URI_OPEN_MAX_ATTEMPTS = 4;
    private static final long URI_OPEN_RETRY_DELAY_MS = 250L;
    /**
     * Wait between finishing the picker and calling UnitySendMessage, applied in sendResult.
     */
    private static final long UNITY_CALLBACK_DELAY_MS = 1_000L;
    /**
     * Wait between moving the Unity task to the back and relaunching it in returnToUnity.
     */
    private static final long UNITY_TASK_RELAUNCH_DELAY_MS = 350L;
    private static final String LOG_TAG = "StencilSupportPicker";

    private String unityGameObject;
    private String unityCallbackMethod;
    private int maxItems;
    private long maxImageBytes;
    private long maxVideoBytes;
    private long maxTotalBytes;
    /**
     * Only read and written on the main thread; once set, any later result from this instance is
     * dropped.
     */
    private boolean resultSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readOptions();

        // A non-null saved state means the activity is being recreated after the picker was
        // already started, so it finishes without launching again and without sending a result.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        // createPickerIntent may already return the document picker. If starting the chosen intent
        // throws, the document picker is tried directly, and if that also fails Unity gets status
        // "unavailable" with an empty item list.
        try {
            startActivityForResult(createPickerIntent(), PICK_MEDIA_REQUEST);
        } catch (Exception pickerException) {
            try {
                startActivityForResult(createDocumentPickerIntent(), PICK_MEDIA_REQUEST);
            } catch (Exception documentPickerException) {
                returnToUnityAndSend(buildResult(
                    "unavailable",
                    "The Horizon gallery is not available on this headset.",
                    new JSONArray()
                ));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_MEDIA_REQUEST) {
            return;
        }

        // A cancelled picker and a missing data intent are both reported as "cancelled" with no
        // items.
        if (resultCode != RESULT_OK || data == null) {
            returnToUnityAndSend(buildResult("cancelled", null, new JSONArray()));
            return;
        }

        List<Uri> uris = collectUris(data);
        // An empty list, for example when every returned URI was null, is also treated as a
        // cancellation.
        if (uris.isEmpty()) {
            returnToUnityAndSend(buildResult("cancelled", null, new JSONArray()));
            return;
        }

        // Copy the selection on a background thread; the result is returned to
        // Unity once the copy has completed.
        Context applicationContext = getApplicationContext();
        // The worker uses the application context for its resolver and cache directory, but its
        // result still goes back through this instance's completeCopyAndReturn.
        Log.i(LOG_TAG, "Copying " + uris.size() + " selected media item(s) before returning to Unity.");
        new Thread(
            () -> copySelection(applicationContext, uris),
            "EvtaTro Support Media Copy"
        ).start();
    }

    /**
     * Each per-type limit and the item count are raised to at least 1. The total limit defaults
     * to, and is never below, the larger per-type limit: image 10 MB, video 50 MB and total 20 MB
     * give an effective total of 50 MB. A missing game object or method extra stays null.
     */
    private void readOptions() {
        Intent intent = getIntent();
        unityGameObject = intent.getStringExtra(EXTRA_UNITY_GAME_OBJECT);
        unityCallbackMethod = intent.getStringExtra(EXTRA_UNITY_CALLBACK_METHOD);
        maxItems = Math.max(1, intent.getIntExtra(EXTRA_MAX_ITEMS, 1));
        maxImageBytes = Math.max(1L, intent.getLongExtra(EXTRA_MAX_IMAGE_BYTES, 1L));
        maxVideoBytes = Math.max(1L, intent.getLongExtra(EXTRA_MAX_VIDEO_BYTES, 1L));
        maxTotalBytes = intent.getLongExtra(
            EXTRA_MAX_TOTAL_BYTES,
            Math.max(maxImageBytes, maxVideoBytes)
        );
        maxTotalBytes = Math.max(Math.max(maxImageBytes, maxVideoBytes), maxTotalBytes);
    }

    private Intent createPickerIntent() {
        // The photo picker action exists only from API 33 (TIRAMISU), so older devices always get
        // the document picker.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return createDocumentPickerIntent();
        }

        Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
        // The count extra is set only for multi-select, and it is capped at the system's own
        // limit.
        if (maxItems > 1) {
            int systemLimit = MediaStore.getPickImagesMaxLimit();
            intent.putExtra(
                MediaStore.EXTRA_PICK_IMAGES_MAX,
                Math.min(maxItems, systemLimit)
            );
        }

        // Falls back to the document picker when no activity handles the photo picker action.
        if (intent.resolveActivity(getPackageManager()) == null) {
            return createDocumentPickerIntent();
        }

        return intent;
    }

    private Intent createDocumentPickerIntent() {
        // Allows any type but restricts choices to images and videos through EXTRA_MIME_TYPES;
        // multiple selection is enabled only when more than one item is wanted.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/*", "video/*" });
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxItems > 1);
        return intent;
    }

    /**
     * Multi-select results come in ClipData and single results in getData. Only the first maxItems
     * clip entries are read. With maxItems 3 and five chosen items, entries 3 and 4 are never
     * looked at, even if an earlier entry was null or a duplicate and was dropped.
     */
    private List<Uri> collectUris(Intent intent) {
        ArrayList<Uri> output = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        ClipData clip = intent.getClipData();
        if (clip != null) {
            int count = Math.min(clip.getItemCount(), maxItems);
            for (int index = 0; index < count; index++) {
                addUri(output, seen, clip.getItemAt(index).getUri());
            }
        } else {
            addUri(output, seen, intent.getData());
        }
        return output;
    }

    /**
     * Keys are the URI's string form; first-seen order is kept and null URIs are skipped.
     */
    private static void addUri(List<Uri> output, Set<String> seen, Uri uri) {
        if (uri == null) return;
        String key = uri.toString();
        if (seen.contains(key)) return;
        seen.add(key);
        output.add(uri);
    }

    /**
     * Runs on the worker thread, and every path ends in exactly one completeCopyAndReturn call.
     * Each URI is checked for type, declared size and remaining total budget before it is copied
     * into a random subfolder of the cache directory. A rejected item adds a warning and the loop
     * moves on.
     */
    private void copySelection(Context context, List<Uri> uris) {
        JSONArray items = new JSONArray();
        List<String> warnings = new ArrayList<>();
        if (context == null) {
            completeCopyAndReturn(buildResult(
                "error",
                "The selected photos and videos could not be prepared.",
                items
            ));
            return;
        }

        File supportRoot = new File(
            context.getCacheDir(),
            "support-media" + File.separator + UUID.randomUUID()
        );
        ContentResolver resolver = context.getContentResolver();
        long totalBytes = 0L;

        try {
            // mkdirs returns false when the folder already exists, so isDirectory is checked
            // before treating this as a failure.
            if (!supportRoot.mkdirs() && !supportRoot.isDirectory()) {
                throw new IOException("The support attachment cache could not be created.");
            }

            for (Uri uri : uris) {
                if (items.length() >= maxItems) {
                    break;
                }

                String displayName = queryDisplayName(resolver, uri);
                String mimeType = resolveMimeType(resolver, uri, displayName);
                long mediaLimit = mimeType.startsWith("video/") ? maxVideoBytes : maxImageBytes;
                // Anything whose resolved type is not image/ or video/ is skipped, including the
                // application/octet-stream fallback.
                if (!mimeType.startsWith("image/") && !mimeType.startsWith("video/")) {
                    warnings.add(displayName + " is not a supported photo or video.");
                    continue;
                }

                // An unknown size comes back as -1 and always passes this check; copyUri's byte
                // cap still enforces the limit while copying.
                long declaredSize = querySize(resolver, uri);
                if (declaredSize > mediaLimit) {
                    warnings.add(displayName + " is too large to attach.");
                    continue;
                }

                // Once the batch budget is used up, no later item is tried.
                long remainingTotal = maxTotalBytes - totalBytes;
                if (remainingTotal <= 0L) {
                    warnings.add("The selected files exceed the attachment size limit.");
                    break;
                }

                File destination;
                try {
                    destination = uniqueDestination(
                        supportRoot,
                        sanitizeFileName(displayName, mimeType)
                    );
                } catch (Exception fileNameException) {
                    // Stop copying and report what has been prepared so far.
                    break;
                }
                try {
                    // The cap is the smaller of the per-type limit and the remaining budget. With
                    // a 50 MB video limit, a 100 MB total and 70 MB already copied, the cap is 30
                    // MB.
                    long copiedBytes = copyUri(
                        resolver,
                        uri,
                        destination,
                        Math.min(mediaLimit, remainingTotal)
                    );
                    totalBytes += copiedBytes;

                    JSONObject item = new JSONObject();
                    item.put("path", destination.getAbsolutePath());
                    item.put("displayName", displayName);
                    item.put("mimeType", mimeType);
                    item.put("sizeBytes", copiedBytes);
                    items.put(item);
                } catch (SizeLimitException sizeLimitException) {
                    // The partial file is removed so that the folder holds only files listed in
                    // items.
                    if (destination.exists()) destination.delete();
                    warnings.add(displayName + " is too large to attach.");
                } catch (Exception copyException) {
                    if (destination.exists()) destination.delete();
                    warnings.add(displayName + " could not be read.");
                }
            }

            // With nothing copied the status is "error"; the warnings become the message when
            // there are any, and the empty folder is removed.
            if (items.length() == 0) {
                deleteDirectoryIfEmpty(supportRoot);
                completeCopyAndReturn(buildResult(
                    "error",
                    warnings.isEmpty()
                        ? "No photos or videos could be selected."
                        : joinWarnings(warnings),
                    items
                ));
                return;
            }

            // At least one item was copied: status "selected", with warnings about skipped items
            // joined into the message.
            completeCopyAndReturn(buildResult(
                "selected",
                warnings.isEmpty() ? null : joinWarnings(warnings),
                items
            ));
        } catch (Exception exception) {
            // Any other failure, including failure to create the folder, reports "error" together
            // with whatever items were already added.
            deleteDirectoryIfEmpty(supportRoot);
            completeCopyAndReturn(buildResult(
                "error",
                "The selected photos and videos could not be prepared.",
                items
            ));
        }
    }

    /**
     * Reads the descriptor in 64 KB chunks and adds each chunk to the count before writing it, so
     * a chunk that would exceed maxBytes is never written. With maxBytes 100 000, the second 65
     * 536-byte read brings the count to 131 072 and throws. The returned count becomes the item's
     * sizeBytes.
     */
    private long copyUri(
        ContentResolver resolver,
        Uri source,
        File destination,
        long maxBytes
    ) throws IOException {
        // Copy at most maxBytes; exceeding the limit aborts with SizeLimitException.
        try (ParcelFileDescriptor descriptor = openReadDescriptor(resolver, source);
             FileInputStream input = new FileInputStream(descriptor.getFileDescriptor());
             FileOutputStream output = new FileOutputStream(destination)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            long totalBytes = 0L;
            int read;
            while ((read = input.read(buffer)) != -1) {
                totalBytes += read;
                if (totalBytes > maxBytes) {
                    throw new SizeLimitException();
                }
                output.write(buffer, 0, read);
            }
            output.flush();
            return totalBytes;
        }
    }

    private ParcelFileDescriptor openReadDescriptor(
        ContentResolver resolver,
        Uri source
    ) throws IOException {
        // A thrown IOException and a null descriptor both count as failed attempts. Other
        // exceptions, such as a SecurityException, leave at once, and copySelection reports them
        // as unreadable.
        IOException lastOpenFailure = null;
        for (int attempt = 1; attempt <= URI_OPEN_MAX_ATTEMPTS; attempt++) {
            try {
                ParcelFileDescriptor descriptor = resolver.openFileDescriptor(source, "r");
                if (descriptor != null) return descriptor;
                lastOpenFailure = new IOException("The selected media returned no file descriptor.");
            } catch (IOException exception) {
                lastOpenFailure = exception;
            }

            if (attempt < URI_OPEN_MAX_ATTEMPTS) {
                try {
                    Thread.sleep(attempt * URI_OPEN_RETRY_DELAY_MS);
                } catch (InterruptedException interruption) {
                    Thread.currentThread().interrupt();
                    throw new IOException(
                        "Interrupted while waiting for the selected media.",
                        interruption
                    );
                }
            }
        }

        throw lastOpenFailure == null
            ? new IOException("The selected media could not be opened.")
            : lastOpenFailure;
    }

    /**
     * Tries the provider's trimmed DISPLAY_NAME, then the URI's last path segment, then a fixed
     * label. Query errors fall through to these fallbacks, so the result is never null or blank.
     */
    private String queryDisplayName(ContentResolver resolver, Uri source) {
        try (Cursor cursor = resolver.query(
                source,
                new String[] { OpenableColumns.DISPLAY_NAME },
                null,
                null,
                null
            )) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    String name = cursor.getString(index);
                    if (name != null && !name.trim().isEmpty()) {
                        return name.trim();
                    }
                }
            }
        } catch (Exception exception) {
            // Fall back to the URI's last path segment below.
        }

        String fallback = source.getLastPathSegment();
        if (fallback != null && !fallback.trim().isEmpty()) {
            return fallback.trim();
        }
        return "Horizon media";
    }

    /**
     * Returns the provider's SIZE value, or -1 when the query fails, returns no row or the value
     * is null.
     */
    private long querySize(ContentResolver resolver, Uri source) {
        try (Cursor cursor = resolver.query(
                source,
                new String[] { OpenableColumns.SIZE },
                null,
                null,
                null
            )) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (index >= 0 && !cursor.isNull(index)) {
                    return cursor.getLong(index);
                }
            }
        } catch (Exception exception) {
            // An unknown size is reported as -1.
        }
        return -1L;
    }

    /**
     * Uses the resolver's type when present, otherwise a type looked up from the display name's
     * extension, otherwise application/octet-stream. Lower-casing lets "Image/JPEG" pass the
     * image/ prefix check.
     */
    private String resolveMimeType(ContentResolver resolver, Uri source, String displayName) {
        String resolved = resolver.getType(source);
        if (resolved != null && !resolved.trim().isEmpty()) {
            return resolved.toLowerCase(Locale.US);
        }

        int extensionIndex = displayName.lastIndexOf('.');
        String extension = extensionIndex >= 0 ? displayName.substring(extensionIndex + 1) : "";
        String derived = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        return derived == null ? "application/octet-stream" : derived.toLowerCase(Locale.US);
    }

    /**
     * Every character other than letters, digits, dot, underscore and hyphen becomes an
     * underscore, and leading dots are removed, so "..my photo.jpg" becomes "my_photo.jpg". An
     * empty result falls back to a generic name chosen by type. Names longer than 96 characters
     * keep their first 80 characters plus the text from the last dot.
     */
    private static String sanitizeFileName(String displayName, String mimeType) {
        String candidate = displayName == null ? "" : displayName.replaceAll("[^A-Za-z0-9._-]", "_");
        candidate = candidate.replaceAll("^\\.+", "");
        if (candidate.isEmpty()) {
            candidate = mimeType.startsWith("video/") ? "video.mp4" : "photo.jpg";
        }
        if (candidate.length() > 96) {
            int extensionIndex = candidate.lastIndexOf('.');
            String extension = extensionIndex >= 0
                ? candidate.substring(extensionIndex)
                : "";
            candidate = candidate.substring(0, Math.min(80, candidate.length())) + extension;
        }
        return candidate;
    }

    /**
     * Returns the name unchanged if it is free, otherwise inserts -2, -3 and so on before the
     * extension (photo.jpg becomes photo-2.jpg). After index 999 it falls back to a random UUID
     * name. A dot at position 0 does not count as an extension.
     */
    private static File uniqueDestination(File directory, String fileName) {
        File destination = new File(directory, fileName);
        if (!destination.exists()) return destination;

        int extensionIndex = fileName.lastIndexOf('.');
        String base = extensionIndex > 0 ? fileName.substring(0, extensionIndex) : fileName;
        String extension = extensionIndex > 0 ? fileName.substring(extensionIndex) : "";
        for (int index = 2; index < 1_000; index++) {
            destination = new File(directory, base + "-" + index + extension);
            if (!destination.exists()) return destination;
        }
        return new File(directory, UUID.randomUUID() + extension);
    }

    /**
     * Produces {status, message, items}; a null or blank message is left out and a null items
     * array is replaced by an empty one.
     */
    private static JSONObject buildResult(String status, String message, JSONArray items) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", status);
            if (message != null && !message.trim().isEmpty()) {
                result.put("message", message);
            }
            result.put("items", items == null ? new JSONArray() : items);
        } catch (Exception ignored) {
            // Builds with valid constant keys and primitive/JSON-safe values.
        }
        return result;
    }

    /**
     * Called from the worker; posting keeps finish, the task moves and the resultSent check on the
     * main thread.
     */
    private void completeCopyAndReturn(JSONObject result) {
        Log.i(LOG_TAG, "Media copy finished; returning to Unity.");
        new Handler(Looper.getMainLooper()).post(() -> returnToUnityAndSend(result));
    }

    private void returnToUnityAndSend(JSONObject result) {
        // Bring the Unity task back, then deliver the result to it.
        returnToUnity();
        sendResult(result);
    }

    /**
     * Finishes this activity, then relaunches the app's launch activity with reorder-to-front
     * flags. When a Unity activity other than this one is known, its task is first moved to the
     * back on its UI thread and relaunched 350 ms later; otherwise it is relaunched at once. If
     * the launch intent can't be found it stays null, and launchUnityTask only logs.
     */
    private void returnToUnity() {
        Context applicationContext = getApplicationContext();
        Activity unityActivity = UnityPlayer.currentActivity;
        Intent unityIntent = null;
        try {
            unityIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (unityIntent != null) {
                unityIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION
                );
            }
        } catch (Exception packageManagerException) {
            Log.w(
                LOG_TAG,
                "Could not resolve the Unity launch activity.",
                packageManagerException
            );
        }

        // Finish the picker before asking the Unity task to come back to the foreground.
        finish();
        // Passing 0 for both animations suppresses the closing transition.
        overridePendingTransition(0, 0);

        if (unityActivity != null && unityActivity != this) {
            Intent returnIntent = unityIntent;
            unityActivity.runOnUiThread(() -> {
                try {
                    boolean moved = unityActivity.moveTaskToBack(true);
                    Log.i(
                        LOG_TAG,
                        "Moved Unity task to background before focus recovery: " + moved
                    );
                } catch (Exception taskException) {
                    Log.w(
                        LOG_TAG,
                        "Could not background the Unity task before focus recovery.",
                        taskException
                    );
                }

                new Handler(Looper.getMainLooper()).postDelayed(
                    () -> launchUnityTask(applicationContext, returnIntent),
                    UNITY_TASK_RELAUNCH_DELAY_MS
                );
            });
            return;
        }

        launchUnityTask(applicationContext, unityIntent);
    }

    /**
     * Uses the application context because the activity has already finished; the NEW_TASK flag
     * added in returnToUnity is what lets a non-activity context start it.
     */
    private static void launchUnityTask(Context applicationContext, Intent unityIntent) {
        if (applicationContext == null || unityIntent == null) {
            Log.w(LOG_TAG, "Unity task focus recovery could not be started.");
            return;
        }
        try {
            applicationContext.startActivity(unityIntent);
            Log.i(LOG_TAG, "Requested Unity task focus recovery.");
        } catch (Exception launchException) {
            Log.w(
                LOG_TAG,
                "Could not bring the Unity task back to the foreground.",
                launchException
            );
        }
    }

    /**
     * Sends only the first result from this instance. The JSON string goes to the game object and
     * method read in readOptions one second later.
     */
    private void sendResult(JSONObject result) {
        if (resultSent) return;
        resultSent = true;
        new Handler(Looper.getMainLooper())
            .postDelayed(
                () -> UnityPlayer.UnitySendMessage(
                    unityGameObject,
                    unityCallbackMethod,
                    result.toString()
                ),
                UNITY_CALLBACK_DELAY_MS
            );
    }

    /**
     * Joins the warnings with single spaces into one message string.
     */
    private static String joinWarnings(List<String> warnings) {
        StringBuilder output = new StringBuilder();
        for (String warning : warnings) {
            if (output.length() > 0) output.append(' ');
            output.append(warning);
        }
        return output.toString();
    }

    /**
     * Deletes the folder only when it exists and is empty; listFiles returns null for a missing
     * folder, which is then left alone.
     */
    private static void deleteDirectoryIfEmpty(File directory) {
        File[] children = directory.listFiles();
        if (children != null && children.length == 0) {
            directory.delete();
        }
    }

    /**
     * Lets copySelection tell a size overrun apart from other read errors; as an IOException it
     * fits copyUri's throws clause.
     */
    private static final class SizeLimitException extends IOException {
    }
}
