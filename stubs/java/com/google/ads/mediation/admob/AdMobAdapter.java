// Stand-in for Google Mobile Ads (no registry here serves it): no ad is fetched or drawn.
// The adapter class only names where the request's extras go.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
