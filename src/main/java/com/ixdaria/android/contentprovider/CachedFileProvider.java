/*
 * A content provider that serves files from the app's cache directory for reading only; every
 * other operation answers null or 0. getAuthority derives the authority from the package name, and
 * the provider's manifest declaration must use the same string for its URIs to resolve.
 */
package com.ixdaria.android.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands out files of the app's cache directory, read-only, as content://<authority>/<file name>
 * (for example e-mail attachments).
 */
public class CachedFileProvider extends ContentProvider {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".cachedfileprovider";
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up; true reports that the provider loaded.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());

        // A missing file makes open throw FileNotFoundException to the caller.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
