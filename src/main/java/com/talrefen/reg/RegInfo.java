package com.talrefen.reg;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The registration key of a SIM serial; its first five characters are the activation code. */
public class RegInfo {
	public String getRegKey(String serial) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(
					serial.getBytes(StandardCharsets.UTF_8));
			// Signum 1 reads the digest as unsigned, and base 36 gives digits and letters,
			// upper-cased. Leading zero bytes make the result shorter.
			return new BigInteger(1, digest).toString(36).toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
