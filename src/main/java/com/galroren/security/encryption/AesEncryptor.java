/*
 * Wraps AesBinaryEncryptor for strings. encrypt turns UTF-8 text into encrypted bytes and then
 * into text through the encoder, Base64 by default. decrypt runs these steps in reverse order.
 */
package com.galroren.security.encryption;

import com.galroren.codec.Base64Encoder;
import com.galroren.codec.BinaryEncoder;

import java.nio.charset.Charset;

public class AesEncryptor implements Encryptor {
	
	private static final Charset Utf8 = Charset.forName("UTF-8");
	
	private AesBinaryEncryptor encryptor;
	private BinaryEncoder encoder;

	public AesEncryptor(String password, int keyLength, int keyDerivationBaseIterations) {
		this.encryptor = new AesBinaryEncryptor(password, keyLength, keyDerivationBaseIterations);
		this.encoder = new Base64Encoder();
	}
	
	public AesEncryptor(String password) {
		this.encryptor = new AesBinaryEncryptor(password);
		this.encoder = new Base64Encoder();
	}

	@Override
	public String encrypt(String plainText) {
		return new String(this.encoder.encode(this.encryptor.encrypt(plainText.getBytes(Utf8))), Utf8);
	}

	@Override
	public String decrypt(String cipherText) {
		return new String(this.encryptor.decrypt(this.encoder.decode(cipherText.getBytes(Utf8))), Utf8);
	}
	
	/**
	 * Replacing the encoder leaves data encoded with the previous one undecodable here.
	 */
	public void setEncoder(BinaryEncoder encoder) {
		this.encoder = encoder;
	}
}
