// Stand-in for the MoPub SDK (ad services are not rebuilt): why a banner failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
