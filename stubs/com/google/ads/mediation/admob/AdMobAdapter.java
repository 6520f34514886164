/*
 * Stand-in for the Google Mobile Ads SDK's AdMob adapter: the class that an ad request's AdMob
 * extras are keyed by, and that names AdMob as the network that served an ad.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
