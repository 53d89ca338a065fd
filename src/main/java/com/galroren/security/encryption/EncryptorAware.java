/*
 * Lets an object receive an Encryptor through a setter.
 */
package com.galroren.security.encryption;

public interface EncryptorAware {
	
	public void setEncryptor(Encryptor encryptor);
}
