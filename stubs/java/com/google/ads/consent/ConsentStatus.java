// Stand-in for the Google Mobile Ads consent library (no registry here serves it).
package com.google.ads.consent;

public enum ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }
