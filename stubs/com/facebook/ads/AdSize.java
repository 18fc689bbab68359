/* Stand-in for the Facebook Audience Network SDK (not available here): no ad ever fills. */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
