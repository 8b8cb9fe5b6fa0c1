// Stand-in for the online speech SDK (under its obfuscated names): thrown when the player is busy or not ready.
package org.a.b;

public class a extends Exception {
}
