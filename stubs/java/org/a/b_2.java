// Stand-in for the online speech SDK (under its obfuscated names; a speech service is not
// rebuilt): the playback listener. a() done, a(Exception) failed, b() stopped, c() started,
// d() cancelled.
package org.a;

public interface b_2 {
    void a();
    void a(Exception exception);
    void b();
    void c();
    void d();
}
