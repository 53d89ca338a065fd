/*
 * Contract for reversible byte-array encryption, where decrypt undoes encrypt.
 */
package com.galroren.security.encryption;

public interface BinaryEncryptor {
	
	public byte[] encrypt(byte[] inputBytes);
	
	public byte[] decrypt(byte[] encryptedBytes);
}
