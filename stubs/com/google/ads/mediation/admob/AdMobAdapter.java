// Stand-in for the AdMob mediation adapter class (play-services-ads 19.x); only its class literal is used.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
