// Stand-in for the online speech SDK (under its obfuscated names; a speech service is not
// rebuilt): a(Activity) makes a player, a(listener) sets its listener, b(voice) picks the voice,
// a(text) plays it. Playback reports start and end to the listener at once; no sound is made.
package org.a;

import android.app.Activity;

import org.a.b.a;
import org.a.b.b;
import org.a.b.c;

public class a_2 {
    private b_2 listener;
    private String voice;

    public static a_2 a(Activity activity) {
        return new a_2();
    }

    public void a(b_2 playerListener) {
        listener = playerListener;
    }

    public void b(String voiceName) throws b {
        if (voiceName == null || voiceName.isEmpty()) throw new b();
        voice = voiceName;
    }

    public void a(String text) throws a, c {
        if (voice == null) throw new a();
        listener.c();
        listener.a();
    }
}
