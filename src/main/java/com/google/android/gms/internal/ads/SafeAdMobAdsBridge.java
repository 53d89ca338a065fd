/*
 * Offers a stateless static factory for zzcho: it logs a debug line, then builds zzcho from all
 * fourteen parameters, passed straight through in their declared order.
 */
package com.google.android.gms.internal.ads;

import com.safedk.android.utils.Logger;

public class SafeAdMobAdsBridge {
    public static zzcho com_google_android_gms_internal_ads_zzcho_defaultWebViewClient1(zzcij webView, zzcik callback, String adTag,
                                            boolean useJacksonParser, boolean isVertical,
                                            zzasi zzasi, zzbee zzbee, zzcbt zzcbt,
                                            zzbdu zzbdu, com.google.android.gms.ads.internal.zzl adLoader,
                                            com.google.android.gms.ads.internal.zza adJson, zzayp zzayp,
                                            zzfdu zzfdu, zzfdy zzfdy) {
        // The message is a fixed literal spelling out this method's JVM descriptor, so it must be
        // edited by hand whenever the name or parameter list changes.
        Logger.d("AdMobNetwork|SafeDK: Partial-Network> Lcom/google/android/gms/internal/ads/SafeAdMobAdsBridge;->com_google_android_gms_internal_ads_zzcho_defaultWebViewClient1(Lcom/google/android/gms/internal/ads/zzcij;Lcom/google/android/gms/internal/ads/zzcik;Ljava/lang/String;ZZLcom/google/android/gms/internal/ads/zzasi;Lcom/google/android/gms/internal/ads/zzbee;Lcom/google/android/gms/internal/ads/zzcbt;Lcom/google/android/gms/internal/ads/zzbdu;Lcom/google/android/gms/ads/internal/zzl;Lcom/google/android/gms/ads/internal/zza;Lcom/google/android/gms/internal/ads/zzayp;Lcom/google/android/gms/internal/ads/zzfdu;Lcom/google/android/gms/internal/ads/zzfdy;)Lcom/google/android/gms/internal/ads/zzcho;");
        // Both booleans sit side by side, so swapping them still compiles while silently changing
        // behaviour.
        return new zzcho(webView, callback, adTag, useJacksonParser, isVertical,
                zzasi, zzbee, zzcbt, zzbdu, adLoader, adJson,
                zzayp, zzfdu, zzfdy);
    }
}
