/*
 * Holds the 64-character standard alphabet and turns one group of three bytes into four alphabet
 * bytes, or a trailing group of one or two bytes into chars plus '=' padding; Base64.encode
 * chooses the method for each group.
 */
package com.drarivik.user.core.net.utils;

import java.nio.charset.StandardCharsets;

final class Base64Encoder {
	private final byte[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.getBytes(StandardCharsets.US_ASCII);

	final void encodeBlock(byte[] source, int offset, byte[] dest, int destOffset) {
		// The masks keep six bits after the byte is sign-extended to int; for input "Man" (77, 97,
		// 110) the indexes come out as 19, 22, 5, 46, giving "TWFu".
		byte first = this.alphabet[source[offset] >>> 2 & 63];
		byte second = this.alphabet[source[offset + 1] >>> 4 & 15 | source[offset] << 4
				& 63];
		byte third = this.alphabet[source[offset + 2] >>> 6 & 3
				| source[offset + 1] << 2 & 63];
		byte fourth = this.alphabet[source[offset + 2] & 63];
		dest[destOffset] = first;
		dest[destOffset + 1] = second;
		dest[destOffset + 2] = third;
		dest[destOffset + 3] = fourth;
	}

	final void encodeTwoBytes(byte[] source, int offset, byte[] dest, int destOffset) {
		byte first = this.alphabet[source[offset] >>> 2 & 63];
		byte second = this.alphabet[source[offset + 1] >>> 4 & 15 | source[offset] << 4
				& 63];
		byte third = this.alphabet[source[offset + 1] << 2 & 63];
		// '=' padding
		byte fourth = 61;
		dest[destOffset] = first;
		dest[destOffset + 1] = second;
		dest[destOffset + 2] = third;
		dest[destOffset + 3] = fourth;
	}

	final void encodeOneByte(byte[] source, int offset, byte[] dest, int destOffset) {
		byte first = this.alphabet[source[offset] >>> 2 & 63];
		// The low two bits move up into the index, and the bits a next byte would supply stay
		// zero.
		byte second = this.alphabet[source[offset] << 4 & 63];
		// '=' padding
		byte third = 61;
		byte fourth = 61;
		dest[destOffset] = first;
		dest[destOffset + 1] = second;
		dest[destOffset + 2] = third;
		dest[destOffset + 3] = fourth;
	}
}
