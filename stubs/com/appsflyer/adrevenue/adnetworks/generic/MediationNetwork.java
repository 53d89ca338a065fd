// Stand-in for the AppsFlyer ad revenue SDK (not available here).
package com.appsflyer.adrevenue.adnetworks.generic;

public enum MediationNetwork {
    googleadmob, applovinmax, ironsource
}
