package com.galroren.hash;

import org.apache.commons.codec.digest.DigestUtils;

public class Md5Hasher {

	/**
	 * The MD5 of the text's UTF-8 bytes, as 32 lowercase hex digits.
	 */
	public String hash(String text) {
		return DigestUtils.md5Hex(text);
	}
}
