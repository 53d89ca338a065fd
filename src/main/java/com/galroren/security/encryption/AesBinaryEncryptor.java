/*
 * Encrypts byte arrays with AES in CBC mode, using a key derived from the password by PBKDF2 with
 * HMAC-SHA1, and a fresh random salt and randomized iteration count on each call. encrypt appends
 * a fixed 46-byte trailer after the ciphertext that holds a timestamp, the IV, the salt, the key
 * length and the iteration count. decrypt reads the key parameters back from that trailer, so it
 * needs only the password. Both constructors call afterPropertiesSet, which creates the random
 * source and key factory that both methods use.
 */
package com.galroren.security.encryption;

import com.galroren.security.SecurityUtil;
import com.galroren.util.ByteUtils;
import com.galroren.util.RandomUtil;
import com.galroren.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesBinaryEncryptor implements BinaryEncryptor {
	
	/**
	 * Trailer field widths in bytes. decrypt splits its input by these same widths, so changing
	 * any of them makes earlier output unreadable.
	 */
	private static final int IvByteCount = 16;
	private static final int SaltByteCount = 8;
	private static final int TimestampByteCount = 8;
	private static final int KeyLengthByteCount = 4;
	private static final int KeyIterationsByteCount = 10;
	
	private static final Charset Utf8 = Charset.forName("UTF-8");
	
	private char[] password;
	private int keyDerivationBaseIterations;
	/**
	 * Key length in bits passed to PBEKeySpec; 256 yields a 32-byte AES key.
	 */
	private int keyLength;
	
	private SecureRandom secureRandom;
	private SecretKeyFactory secretKeyFactory;
	
	public AesBinaryEncryptor(String password, int keyLength, int keyDerivationBaseIterations) {
		this.password = password.toCharArray();
		this.keyDerivationBaseIterations = keyDerivationBaseIterations;
		this.keyLength = keyLength;
		
		afterPropertiesSet();
	}
	
	public AesBinaryEncryptor(String password) {
		this.password = password.toCharArray();
		this.keyDerivationBaseIterations = 100000;
		this.keyLength = 256;
		
		afterPropertiesSet();
	}
	
	/**
	 * Must run before encrypt or decrypt, because both use the fields set here; both constructors
	 * call it.
	 */
	public void afterPropertiesSet() {
		this.secureRandom = new SecureRandom();
		this.secretKeyFactory = SecurityUtil.getSecretKeyFactory("PBKDF2WithHmacSHA1");
	}
	
	@Override
	public byte[] encrypt(byte[] bytes) {
		try {
			byte[] salt = new byte[SaltByteCount];
			this.secureRandom.nextBytes(salt);
			
			// The base count is scaled by a random factor between 1.1 and 1.6, for example 100000
			// × 1.3 = 130000. The result is stored in the output so decrypt can repeat it.
			int iterations = (int) (this.keyDerivationBaseIterations * RandomUtil.randomFloat(1.1f, 1.6f));
			PBEKeySpec keySpec = new PBEKeySpec(this.password, salt, iterations, this.keyLength);
			SecretKey tmp = this.secretKeyFactory.generateSecret(keySpec);
			
			SecretKeySpec secret = new SecretKeySpec(tmp.getEncoded(), "AES");
			
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// No IV is supplied, so the cipher generates a random one, which is read back below
			// through getParameters.
			cipher.init(Cipher.ENCRYPT_MODE, secret);
			
			byte[] encrypted = cipher.doFinal(bytes);
			
			byte[] iv = cipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV();
			
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			
			// Milliseconds past a fixed offset. decrypt splits this field off but does not use it.
			long millis = new Date().getTime() - 1262304000000l;
			
			// The layout is ciphertext, 8-byte timestamp, 16-byte IV, 8-byte salt, 4-byte key
			// length, then 10-byte iteration count. For example, a 5-byte input pads to 16
			// ciphertext bytes, giving 62 bytes in total.
			output.write(encrypted);
			output.write(ByteBuffer.allocate(TimestampByteCount).putLong(millis).array());
			output.write(iv);
			output.write(salt);
			// Numbers are written as zero-padded decimal text, for example 256 as "0256". They
			// must fill exactly 4 and 10 bytes for decrypt to parse them.
			output.write(StringUtil.padIntWithZeroes(this.keyLength, KeyLengthByteCount).getBytes(Utf8));
			output.write(StringUtil.padIntWithZeroes(iterations, KeyIterationsByteCount).getBytes(Utf8));
			
			return output.toByteArray();
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	@Override
	public byte[] decrypt(byte[] bytes) {
		try {
			// The ciphertext is whatever precedes the 46 trailer bytes, for example 62 - 46 = 16.
			// Chunk 1, the timestamp, is ignored.
			List<byte[]> chunks = ByteUtils.splitByteArrayByLengths(bytes, new int[] {bytes.length - TimestampByteCount - IvByteCount - SaltByteCount - KeyLengthByteCount - KeyIterationsByteCount, TimestampByteCount, IvByteCount, SaltByteCount, KeyLengthByteCount, KeyIterationsByteCount});
			
			byte[] encrypted = chunks.get(0);
			byte[] iv = chunks.get(2);
			byte[] salt = chunks.get(3);
			
			byte[] keyLengthBytes = chunks.get(4);
			byte[] iterationsBytes = chunks.get(5);
			
			// Key length and iterations come from the data, not from this instance's fields. Data
			// written with other settings still decrypts if the password matches.
			int keyLength = Integer.parseInt(new String(keyLengthBytes, Utf8));
			int iterations = Integer.parseInt(new String(iterationsBytes, Utf8));
			
			PBEKeySpec keySpec = new PBEKeySpec(this.password, salt, iterations, keyLength);
			SecretKey tmp = this.secretKeyFactory.generateSecret(keySpec);
			
			SecretKeySpec secret = new SecretKeySpec(tmp.getEncoded(), "AES");
			
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(iv));
			
			return cipher.doFinal(encrypted);
		} catch (Throwable t) {
			// Any failure, such as bad padding from a wrong password, is rethrown unchecked.
			throw new RuntimeException(t);
		}
	}
}
