package com.ixdaria.android.util;

import com.ixdaria.android.api.ApiClient;
import com.ixdaria.android.api.ApiType;
import com.ixdaria.dependencies.DependencyInjector;

public class SupportUtils {

    public static String getSupportApiBaseUrl() {
        ApiClient apiClient = (ApiClient) DependencyInjector.getObjectWithGlobalId("ApiClient");

        return apiClient.getApiBaseUrl(ApiType.Support);
    }

    /**
     * Answers a JSON object with "countryCode" and "region" for the caller's address.
     */
    public static String getGeoLocationUrl() {
        return String.format("%s/getGeoLocation", getSupportApiBaseUrl());
    }
}
