// Stand-in for the store's licensing library (a licence server is not rebuilt).
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {}
}
