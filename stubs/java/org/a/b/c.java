// Stand-in for the online speech SDK (under its obfuscated names): thrown when the service cannot be reached.
package org.a.b;

public class c extends Exception {
}
