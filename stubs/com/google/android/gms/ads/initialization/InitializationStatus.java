/* Stand-in for the Google Mobile Ads SDK (not available here): no ad ever fills. */
package com.google.android.gms.ads.initialization;

/**
 * Here an empty class, whereas the SDK's is an interface giving a map of adapter statuses.
 */
public class InitializationStatus {
}
