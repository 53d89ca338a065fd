// Stand-in for the Facebook Audience Network SDK (not available here): no ads are served, so the
// data processing options have nothing to apply to.
package com.facebook.ads;

public class AdSettings {
    public static void setDataProcessingOptions(String[] options, int country, int state) {
    }
}
