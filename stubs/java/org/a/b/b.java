// Stand-in for the online speech SDK (under its obfuscated names): thrown when the voice is not known.
package org.a.b;

public class b extends Exception {
}
