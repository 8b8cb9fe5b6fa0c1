// Stand-in for the store's licensing library (a licence server is not rebuilt): every check is
// refused.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public static final int NOT_LICENSED = 0;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey) {}

    /**
     * Refuses at once, unlike the real checker, which asks the licence server.
     */
    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(NOT_LICENSED);
    }

    public void onDestroy() {}
}
