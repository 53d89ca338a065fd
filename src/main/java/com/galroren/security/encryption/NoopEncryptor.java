/*
 * Implements Encryptor by returning the input unchanged in both directions.
 */
package com.galroren.security.encryption;

public class NoopEncryptor implements Encryptor {
	
	public String encrypt(String plainText) {
		return plainText;
	}
	
	public String decrypt(String cipherText) {
		return cipherText;
	}
}
