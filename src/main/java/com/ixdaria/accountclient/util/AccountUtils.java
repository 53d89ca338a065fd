package com.ixdaria.accountclient.util;

import com.ixdaria.android.api.ApiClient;
import com.ixdaria.android.api.ApiType;
import com.ixdaria.dependencies.DependencyInjector;
import com.galroren.util.UrlUtil;

import java.util.Map;

/**
 * Where the account service lives. Registered as "AccountUtils".
 */
public class AccountUtils {
    private ApiClient apiClient;

    public AccountUtils() {
        DependencyInjector.requestInjection(this, "ApiClient", "apiClient");
        DependencyInjector.registerObject(this, "AccountUtils");
    }

    public String getAccountApiBaseUrl() {
        return apiClient.getApiBaseUrl(ApiType.Account);
    }

    /**
     * The URL of an account API call: the base URL, the call's name and its parameters.
     */
    public String getAccountApiUrl(String call, Map<String, String> parameters) {
        return String.format("%s/%s?%s", getAccountApiBaseUrl(), call, UrlUtil.buildParameterString(parameters));
    }

    public void setApiClient(ApiClient apiClient) {
        this.apiClient = apiClient;
    }
}
