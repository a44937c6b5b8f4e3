// Stand-in for the AdMob mediation adapter: the key under which a request's extras are given.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
