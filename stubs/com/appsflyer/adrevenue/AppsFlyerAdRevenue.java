// Stand-in for the AppsFlyer ad revenue SDK (not available here): writes each report to the log.
package com.appsflyer.adrevenue;

import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;

import java.util.Currency;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppsFlyerAdRevenue {
    private static final Logger logger = LoggerFactory.getLogger("AppsFlyerAdRevenue");

    public static void logAdRevenue(String monetizationNetwork, MediationNetwork mediationNetwork, Currency currency, Double revenue, Map<String, String> additionalParameters) {
        logger.debug("Ad revenue {} {} {} {} {}", monetizationNetwork, mediationNetwork, currency, revenue, additionalParameters);
    }
}
