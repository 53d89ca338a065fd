/*
 * Checks that each encryptor gives cipher text unlike the input and decrypts it back, and that a
 * wrong key does not restore the text. It also checks that the migration encryptor reads cipher
 * text from both its old and new encryptors while writing with the new one.
 */
package com.galroren.security.encryption;

import static org.junit.Assert.*;

import com.galroren.codec.Base58Encoder;

import java.util.Arrays;

import org.junit.Test;

public class EncryptorTest {

	private static final String Text = "The queen of spades ♠";

	@Test
	public void encryptorsDecryptWhatTheyEncrypt() {
		MultiPassBinaryEncryptor multiPass = new MultiPassBinaryEncryptor();
		// Two passes of the AES binary encryptor, turned into text by Base58, make up the third
		// string encryptor under test.
		multiPass.setEncryptor(new AesBinaryEncryptor("pass", 128, 50));
		multiPass.setPassCount(2);
		TextEncryptor textEncryptor = new TextEncryptor();
		textEncryptor.setEncryptor(multiPass);
		textEncryptor.setEncoder(new Base58Encoder());

		for (Encryptor encryptor : Arrays.asList(new XorEncryptor("key"), new AesEncryptor("pass"), textEncryptor)) {
			String cipherText = encryptor.encrypt(Text);
			assertNotEquals(Text, cipherText);
			assertEquals(Text, encryptor.decrypt(cipherText));
		}
		// The no-op encryptor is checked only for the round trip, since its output may equal the
		// input.
		assertEquals(Text, new NoopEncryptor().decrypt(new NoopEncryptor().encrypt(Text)));
	}

	@Test
	public void anotherKeyDoesNotGiveThePlainTextBack() {
		assertNotEquals(Text, new XorEncryptor("other").decrypt(new XorEncryptor("key").encrypt(Text)));

		String cipherText = new AesEncryptor("pass").encrypt(Text);
		try {
			// Either outcome passes: an exception, or decrypted text that differs from the
			// original.
			assertNotEquals(Text, new AesEncryptor("wrong").decrypt(cipherText));
		} catch (RuntimeException badPadding) {
			// the usual outcome
		}
	}

	@Test
	public void migrationReadsOldAndNewCipherTextAndWritesNew() {
		AesEncryptor oldEncryptor = new AesEncryptor("old");
		XorEncryptor newEncryptor = new XorEncryptor("new");
		MigrationEncryptor migration = new MigrationEncryptor();
		migration.setOldEncryptor(oldEncryptor);
		migration.setNewEncryptor(newEncryptor);

		assertEquals(Text, migration.decrypt(oldEncryptor.encrypt(Text)));
		String cipherText = migration.encrypt(Text);
		// The new encryptor alone reads what the migration wrote, so the migration writes with the
		// new one.
		assertEquals(Text, newEncryptor.decrypt(cipherText));
		// the old encryptor fails on it, so the new one is tried
		assertEquals(Text, migration.decrypt(cipherText));
	}
}
