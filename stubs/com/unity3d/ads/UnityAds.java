// Stand-in for the Unity Ads SDK (not available here).
package com.unity3d.ads;

public class UnityAds {
    public static String getVersion() {
        return "stand-in";
    }
}
