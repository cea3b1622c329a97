// Stand-in for the Google AdMob mediation API (an ad service that can't be had here):
// what the mediation host passes on with a request.
package com.google.ads.mediation;

/**
 * Empty, unlike the real class, which exposes keywords, gender and a test flag.
 */
public class MediationAdRequest {
}
