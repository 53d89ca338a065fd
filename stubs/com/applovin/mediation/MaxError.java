// Stand-in for AppLovin MAX (not available here).
package com.applovin.mediation;

public class MaxError {
}
