/*
 * Each public method pairs its handler with a decoder and hands both to download. download fetches
 * the URL on a two-thread pool, decodes the bytes there, and posts exactly one of the two
 * callbacks to the main looper. A third download waits in the pool's queue until a thread frees.
 */
package com.ixdaria.android.util;

import com.ixdaria.android.AndroidUtils;
import com.galroren.json.JsonObject;
import com.galroren.net.JavaNetUrlDownloader;
import com.galroren.net.UrlDownloader;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Downloads on a background thread, reached through the "NetworkUtils" global id. Each handler is
 * called once, on the main looper: onSuccess with the content, or onFailure when the download or
 * its decoding fails (offline, an HTTP error, malformed JSON).
 */
public class NetworkUtils {

    private static final Logger logger = LoggerFactory.getLogger("NetworkUtils");

    public interface FailureHandler {
        void onFailure(String detailMessage, Throwable throwable);
    }

    public interface JsonCompletionHandler extends FailureHandler {
        void onSuccess(Map<String, Object> json);
    }

    public interface Utf8CompletionHandler extends FailureHandler {
        void onSuccess(String string);
    }

    public interface BytesCompletionHandler extends FailureHandler {
        void onSuccess(byte[] bytes);
    }

    private interface Decoder<T> {
        T decode(byte[] bytes);
    }

    private interface SuccessHandler<T> {
        void onSuccess(T value);
    }

    private final UrlDownloader urlDownloader = new JavaNetUrlDownloader();
    private final ExecutorService executorService = Executors.newFixedThreadPool(2);

    public void downloadJsonDictionaryFromUrl(String url, final JsonCompletionHandler handler) {
        // The body is read as UTF-8 text and parsed as a JSON object.
        download(url, bytes -> new JsonObject(new String(bytes, StandardCharsets.UTF_8)).toMap(), handler::onSuccess, handler);
    }

    public void downloadUtf8StringFromUrl(String url, final Utf8CompletionHandler handler) {
        download(url, bytes -> new String(bytes, StandardCharsets.UTF_8), handler::onSuccess, handler);
    }

    public void downloadBytesFromUrl(String url, final BytesCompletionHandler handler) {
        download(url, bytes -> bytes, handler::onSuccess, handler);
    }

    private <T> void download(final String url, final Decoder<T> decoder, final SuccessHandler<T> successHandler, final FailureHandler failureHandler) {
        executorService.execute(() -> {
            try {
                // Decoding runs here on the worker thread, inside the try, so a parse error takes
                // the same failure path as a network error.
                final T value = decoder.decode(urlDownloader.getContent(url).getContent());

                AndroidUtils.runOnMainLooper(() -> successHandler.onSuccess(value));
            } catch (Throwable t) {
                logger.debug("Download failed: {}", url, t);

                // The message names only the URL; the cause travels as the throwable.
                AndroidUtils.runOnMainLooper(() -> failureHandler.onFailure(String.format("Download failed: %s", url), t));
            }
        });
    }
}
