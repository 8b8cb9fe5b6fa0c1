// Stand-in for the store's licensing library (a licence server is not rebuilt).
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);
    void dontAllow(int reason);
    void applicationError(int errorCode);
}
