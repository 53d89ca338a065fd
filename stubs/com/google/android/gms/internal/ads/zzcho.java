// Stand-in for the Google Mobile Ads SDK (AdMob; not available here): internal web view client
// types, named only (the SafeDK bridge builds one).
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.internal.zza;
import com.google.android.gms.ads.internal.zzl;

public class zzcho {
    public zzcho(zzcij webView, zzcik callback, String adTag, boolean useJacksonParser, boolean isVertical, zzasi zzasi,
                 zzbee zzbee, zzcbt zzcbt, zzbdu zzbdu, zzl adLoader, zza adJson, zzayp zzayp, zzfdu zzfdu, zzfdy zzfdy) {
    }
}

class zzcij {
}

class zzcik {
}

class zzasi {
}

class zzbee {
}

class zzcbt {
}

class zzbdu {
}

class zzayp {
}

class zzfdu {
}

class zzfdy {
}
