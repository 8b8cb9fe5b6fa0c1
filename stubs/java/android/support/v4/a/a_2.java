// Stand-in for the support library's context helper, used under its obfuscated name:
// c(Context, int) returns the colour of that resource.
package android.support.v4.a;

import android.content.Context;

public class a_2 {
    public static int c(Context context, int colorRes) {
        return context.getColor(colorRes);
    }
}
