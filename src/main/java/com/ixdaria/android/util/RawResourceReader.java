/*
 * Reads a raw resource into a String and closes the stream afterwards.
 */
package com.ixdaria.android.util;

import android.content.Context;

import com.galroren.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

public class RawResourceReader {

    /**
     * Reads a raw resource as UTF-8 text.
     */
    public static String readTextFileFromRawResource(Context context, int resourceId) {
        try (InputStream inputStream = context.getResources().openRawResource(resourceId)) {
            return StreamUtil.convertStreamToUtf8String(inputStream);
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }
    }
}
