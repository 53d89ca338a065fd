package com.galroren.security;

import java.security.NoSuchAlgorithmException;

import javax.crypto.SecretKeyFactory;

public final class SecurityUtil {

	private SecurityUtil() {
		// blank
	}

	/**
	 * An algorithm the JVM lacks surfaces as a RuntimeException.
	 */
	public static SecretKeyFactory getSecretKeyFactory(String algorithm) {
		try {
			return SecretKeyFactory.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
