package com.ixdaria.android;

import com.ixdaria.android.util.NetworkUtils;
import com.ixdaria.dependencies.DependencyInjector;
import com.galroren.json.JsonArray;

import java.util.List;
import java.util.Map;

/**
 * Fetches the menu screen messages (menuScreenMessageData.json of the client configs: "messages",
 * a list of objects with "id" and "html") and hands on the first one the user hasn't dismissed.
 * Dismissed ids are kept in the key-value store.
 */
public class MenuMessageBuilder {

    private static final String IgnoredMessageIdsKey = "MenuMessageIgnoredIdsKey";

    public interface MenuMessageHtmlDownloadListener {
        void onHtmlDownloaded(boolean containsAnyMessages, String html);
    }

    private final MenuMessageHtmlDownloadListener listener;
    private NetworkUtils networkUtils;
    private AppKeyValueStore appKeyValueStore;
    private String currentMessageId;

    public MenuMessageBuilder(MenuMessageHtmlDownloadListener listener) {
        this.listener = listener;

        DependencyInjector.requestInjection(this, "NetworkUtils", "networkUtils");
        DependencyInjector.requestInjection(this, "KeyValueStore", "appKeyValueStore");
    }

    /**
     * The listener gets (true, html) for a message to show, else (false, null), also when the
     * download fails.
     */
    public void downloadMenuMessageHtml() {
        networkUtils.downloadJsonDictionaryFromUrl(AndroidUtils.getClientMenuMessageConfigUrl(), new NetworkUtils.JsonCompletionHandler() {
            @Override
            public void onSuccess(Map<String, Object> json) {
                JsonArray ignoredIds = getIgnoredMessageIds();
                Object messages = json.get("messages");

                if (messages instanceof List) {
                    for (Object object : (List<?>) messages) {
                        Map<?, ?> message = (Map<?, ?>) object;
                        Object id = message.get("id");

                        if (id != null && !ignoredIds.contains(id.toString()) && message.get("html") != null) {
                            currentMessageId = id.toString();
                            listener.onHtmlDownloaded(true, message.get("html").toString());
                            return;
                        }
                    }
                }

                currentMessageId = null;
                listener.onHtmlDownloaded(false, null);
            }

            @Override
            public void onFailure(String detailMessage, Throwable throwable) {
                listener.onHtmlDownloaded(false, null);
            }
        });
    }

    /**
     * The message last handed on is not handed on again, in this run or later ones.
     */
    public void ignoreCurrentMessage() {
        if (currentMessageId != null) {
            JsonArray ignoredIds = getIgnoredMessageIds();
            ignoredIds.add(currentMessageId);

            appKeyValueStore.setString(IgnoredMessageIdsKey, ignoredIds.toString());
            currentMessageId = null;
        }
    }

    private JsonArray getIgnoredMessageIds() {
        String string = appKeyValueStore.getString(IgnoredMessageIdsKey);

        return string == null ? new JsonArray() : new JsonArray(string);
    }

    public void setNetworkUtils(NetworkUtils networkUtils) {
        this.networkUtils = networkUtils;
    }

    public void setAppKeyValueStore(AppKeyValueStore appKeyValueStore) {
        this.appKeyValueStore = appKeyValueStore;
    }
}
