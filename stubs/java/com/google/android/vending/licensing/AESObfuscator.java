// Stand-in for the store's licensing library (a licence server is not rebuilt): it keeps no
// licence data, so there is nothing to obfuscate.
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {}
}
