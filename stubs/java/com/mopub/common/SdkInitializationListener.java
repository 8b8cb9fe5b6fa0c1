// Stand-in for the MoPub SDK (ad services are not rebuilt).
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
