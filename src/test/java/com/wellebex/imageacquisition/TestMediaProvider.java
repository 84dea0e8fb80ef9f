/*
 * Serves the MediaStore authority from a static list of rows. insert and add append rows with ids
 * 1, 2, 3 and so on. query filters by a numeric last path segment or by a single equality
 * selection. openFile opens the file named in a row's DATA column, read-only. ROWS is static and
 * shared by every instance, so tests clear it in setUp.
 */
package com.wellebex.imageacquisition;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** The device's media store for tests: images inserted or added here are listed back by id or all together. */
public class TestMediaProvider extends ContentProvider {
    /**
     * A row's id is always its index plus one, because rows are only appended or cleared; delete
     * and update change nothing.
     */
    public static final List<ContentValues> ROWS = new ArrayList<>();

    /**
     * Inserts through a new instance; because ROWS is static, the row is visible to the provider
     * registered with Robolectric.
     */
    public static Uri add(String path, String bucketId, String bucketName) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, path);
        v.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName);
        return new TestMediaProvider().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copies the values so that the caller's ContentValues does not get an _ID.
        ContentValues row = new ContentValues(values);
        // Ids start at 1: with 2 rows already present, the new row gets id 3 and the returned URI
        // ends in /3.
        row.put(MediaStore.Images.Media._ID, (long) ROWS.size() + 1);
        ROWS.add(row);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ROWS.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // When no projection is asked for, the cursor has _ID and DATA.
        if (projection == null) {
            projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        String last = uri.getLastPathSegment();
        for (ContentValues row : ROWS) {
            // For example, a URI ending in /2 yields only the row whose _ID is "2"; a URI ending
            // in a non-numeric segment applies the selection, if any, to every row.
            boolean byId = last != null && last.matches("\\d+");
            if (byId && !last.equals(row.getAsString(MediaStore.Images.Media._ID))) {
                continue;
            }
            // Only the column name before the first = is used, and its value is compared as a
            // string with args[0]; for example, "bucket_id = ?" with args {"1"} keeps rows whose
            // bucket_id is "1".
            if (!byId && selection != null && !args[0].equals(row.getAsString(selection.split("=")[0].trim()))) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A column the row lacks comes back as null.
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Uses the rule that id equals index plus one to pick the row; an unknown id throws
        // IndexOutOfBoundsException.
        ContentValues row = ROWS.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.Images.Media.DATA)),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
