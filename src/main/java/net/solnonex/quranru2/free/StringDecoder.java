package net.solnonex.quranru2.free;

import java.nio.charset.StandardCharsets;

/**
 * Reads an article kept in the descrblob column of a database with an encrypted table. The blob's
 * bytes are taken as UTF-8 text; no cipher is reversed here.
 */
public class StringDecoder {

	public String decode(byte[] blob) {
		// Invalid UTF-8 sequences become replacement characters rather than throwing. A null blob
		// throws.
		return new String(blob, StandardCharsets.UTF_8);
	}
}
