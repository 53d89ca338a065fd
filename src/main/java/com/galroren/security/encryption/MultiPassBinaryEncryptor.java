/*
 * Applies a wrapped BinaryEncryptor repeatedly, ten passes by default. decrypt applies the same
 * number of decrypt passes, so both sides need the same encryptor and pass count.
 */
package com.galroren.security.encryption;

public class MultiPassBinaryEncryptor implements BinaryEncryptor {
	
	private BinaryEncryptor encryptor;
	private int passCount;
	
	public MultiPassBinaryEncryptor() {
		this.passCount = 10;
	}

	@Override
	public byte[] encrypt(byte[] bytes) {
		for (int i = 0; i < this.passCount; i++) {
			bytes = this.encryptor.encrypt(bytes);
		}
		
		return bytes;
	}

	@Override
	public byte[] decrypt(byte[] bytes) {
		for (int i = 0; i < this.passCount; i++) {
			bytes = this.encryptor.decrypt(bytes);
		}
		
		return bytes;
	}
	
	public void setEncryptor(BinaryEncryptor encryptor) {
		this.encryptor = encryptor;
	}
	
	/**
	 * With zero passes, the input is returned unchanged.
	 */
	public void setPassCount(int passCount) {
		this.passCount = passCount;
	}
}
