/*
 * Serves files as content URIs the way a gallery's provider does: the URI's path is the file,
 * and its query parameters name, size and type give the display name, the declared size and the
 * type. A parameter left out is not declared.
 */
package com.evtatro.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;

public class TestMediaProvider extends ContentProvider {
    /**
     * Shared by install and uri, so every URI built here reaches this provider.
     */
    private static final String AUTHORITY = "com.evtatro.media.test";

    /**
     * Must be called before a test resolves any URI from uri(), since it registers the provider
     * under the authority.
     */
    static void install() {
        Robolectric.setupContentProvider(TestMediaProvider.class, AUTHORITY);
    }

    static Uri uri(File file, String name, Long size, String type) {
        Uri.Builder builder = new Uri.Builder()
            .scheme("content")
            .authority(AUTHORITY)
            .path(file.getAbsolutePath())
            .appendQueryParameter("name", name);
        // A null size or type leaves its parameter out, so query returns a null size and getType
        // returns null, as for a provider that declares nothing.
        if (size != null) builder.appendQueryParameter("size", String.valueOf(size));
        if (type != null) builder.appendQueryParameter("type", type);
        return builder.build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The projection is ignored; every query gives these two columns and one row.
        MatrixCursor cursor =
            new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
        String size = uri.getQueryParameter("size");
        cursor.addRow(new Object[] {
            uri.getQueryParameter("name"),
            size == null ? null : Long.valueOf(size)
        });
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // The type is returned as given, without normalising case, so Image/JPEG reaches the
        // caller unchanged.
        return uri.getQueryParameter("type");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Always read-only whatever mode is asked; a missing file ends in FileNotFoundException.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only reading is served; each write operation throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
