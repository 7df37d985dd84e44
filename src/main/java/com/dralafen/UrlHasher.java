/*
 * Turns a URL into a fixed-length hex name by hashing its UTF-8 bytes with MD5.
 */
package com.dralafen;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names the cache file of an image URL: the MD5 of the URL in hex, the same for the same URL.
 */
public class UrlHasher {

	public static String hash(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			// Signum 1 makes BigInteger read the 16 digest bytes as unsigned, and %032x left-pads
			// with zeros, so a digest starting with zero bytes still gives 32 characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
