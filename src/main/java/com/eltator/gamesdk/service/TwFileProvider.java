/*
 * A read-only ContentProvider that maps content URIs of the form /TwDownload/<name> onto files in
 * the TwDownload folder of external storage. getFileForUri is the one path check that both
 * openFile and query go through. getType works from the URI's file extension alone and never
 * touches the file. Writes through insert, delete and update always throw.
 */
package com.eltator.gamesdk.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Hands the downloaded update to the package installer (API 24+): read-only access to the files
 * of external storage's TwDownload/ folder (xml/eltator_paths), as
 * content://&lt;package&gt;.eltator.FileProvider/TwDownload/&lt;file&gt;.
 */
public class TwFileProvider extends ContentProvider {
    /**
     * First path segment every URI must carry, and also the folder under external storage that
     * holds the files.
     */
    private static final String PATH_NAME = "TwDownload";

    @Override
    public boolean onCreate() {
        return true;
    }

    private File getFileForUri(Uri uri) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        // Exactly two segments are required: /TwDownload/update.apk gives [TwDownload,
        // update.apk], while a nested /TwDownload/a/b.apk has three and is rejected.
        if (segments.size() != 2 || !PATH_NAME.equals(segments.get(0))) {
            throw new FileNotFoundException("No path for " + uri);
        }
        File root = new File(Environment.getExternalStorageDirectory(), PATH_NAME);
        File file = new File(root, segments.get(1));
        try {
            // Canonical paths resolve ".." and links, so a name of ".." that climbs out of the
            // folder fails this prefix test. The appended separator keeps a sibling folder such as
            // TwDownloadX from passing.
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                throw new FileNotFoundException("Outside " + PATH_NAME + ": " + uri);
            }
        } catch (IOException e) {
            // Canonicalising can fail with IOException, which is reported as the not-found that
            // the provider methods are allowed to throw.
            throw new FileNotFoundException(e.getMessage());
        }
        return file;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored: the descriptor is always opened read-only.
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        // The extension is taken after the last dot and lowercased, so "game.APK" gives "apk". A
        // null name or a name without a dot skips the lookup.
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot >= 0) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (type != null) {
                return type;
            }
        }
        // Fallback type for a missing, unknown or unmapped extension.
        return "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = getFileForUri(uri);
        } catch (FileNotFoundException e) {
            // A URI that fails the path check gives no cursor rather than an exception.
            return null;
        }
        // One row with the two OpenableColumns a receiving app reads for the name and size; the
        // projection argument is ignored. A file that does not exist reports length 0.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, 1);
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
