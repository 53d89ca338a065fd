/*
 * Combines the bytes with the UTF-8 bytes of the password through ByteUtils.xor. encrypt and
 * decrypt make the identical call, relying on XOR with the same key bytes reversing itself.
 */
package com.galroren.security.encryption;

import com.galroren.util.ByteUtils;
import com.galroren.util.StringUtil;

public class XorBinaryEncryptor implements BinaryEncryptor {
	
	private String password;
	
	public XorBinaryEncryptor(String password) {
		this.password = password;
	}

	@Override
	public byte[] encrypt(byte[] bytes) {
		return ByteUtils.xor(bytes, StringUtil.utf8BytesFromString(this.password));
	}

	@Override
	public byte[] decrypt(byte[] bytes) {
		return ByteUtils.xor(bytes, StringUtil.utf8BytesFromString(this.password));
	}
}
