/*
 * String contract where decrypt returns the text that was given to encrypt.
 */
package com.galroren.security.encryption;

public interface Encryptor {
	
	public String encrypt(String text);
	
	public String decrypt(String encryptedText);
}
