/*
 * Both public readers open a stream from the app's resources, pass it to readAll and close it with
 * try-with-resources. Any IOException, including one for a missing file or resource id, is
 * rethrown as UncheckedIOException, so callers need no throws clause.
 */
package com.mindorks.framework.mvp.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads the files shipped with the app.
 */
public final class AssetUtils {

    private AssetUtils() {
    }

    /**
     * The whole raw resource.
     */
    public static byte[] readRawBytes(Context context, int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            return readAll(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The whole asset file, read as UTF-8.
     */
    public static String readAssetText(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Copies the stream in chunks of up to 8192 bytes until read returns -1; for example, 20000
     * bytes may arrive as 8192, 8192 and 3616. Closing the stream is left to the caller.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
