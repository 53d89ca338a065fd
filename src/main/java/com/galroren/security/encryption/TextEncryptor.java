/*
 * Works like AesEncryptor, but the BinaryEncryptor and encoder are injected through setters, and
 * both must be set before use. Text is converted to bytes as UTF-8, encrypted, then encoded;
 * decrypt reverses this.
 */
package com.galroren.security.encryption;

import com.galroren.codec.BinaryEncoder;

import java.nio.charset.Charset;

public class TextEncryptor implements Encryptor {
	
	private BinaryEncryptor encryptor;
	private BinaryEncoder encoder;
	
	private Charset charset;
	
	public TextEncryptor() {
		this.charset = Charset.forName("UTF-8");
	}

	@Override
	public String encrypt(String plainText) {
		return new String(this.encoder.encode(this.encryptor.encrypt(plainText.getBytes(this.charset))), this.charset);
	}

	@Override
	public String decrypt(String cipherText) {
		return new String(this.encryptor.decrypt(this.encoder.decode(cipherText.getBytes(this.charset))), this.charset);
	}
	
	public void setEncryptor(BinaryEncryptor encryptor) {
		this.encryptor = encryptor;
	}
	
	public void setEncoder(BinaryEncoder encoder) {
		this.encoder = encoder;
	}
}
