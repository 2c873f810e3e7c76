package com.welrator.eibbus.spi;

import java.net.DatagramPacket;

/**
 * Hex, binary and packet formatting helpers shared by the frame, payload and network code.
 */
public class Util {

	/**
	 * Lowercase digits, so every hex string from this class is lowercase.
	 */
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Two hex digits of the byte, no prefix.
	 */
	public static String toHexString(byte b) {
		// Masking after the shift drops sign extension, so (byte) 0xa5 gives "a5" and never a
		// negative index.
		return new String(new char[] { HEX[(b >> 4) & 0x0f], HEX[b & 0x0f] });
	}

	/**
	 * Space-separated 2-digit hex bytes of the range.
	 */
	public static String toHexString(byte[] buf, int off, int len) {
		StringBuilder sb = new StringBuilder();
		// No bounds check: off + len past the array throws; len 0 gives an empty string.
		for (int i = 0; i < len; i++) {
			if (i > 0) sb.append(' ');
			sb.append(toHexString(buf[off + i]));
		}
		return sb.toString();
	}

	/**
	 * Space-separated 2-digit hex bytes of the whole array; "null" for null.
	 */
	public static String toHexString(byte[] buf) {
		return buf == null ? "null" : toHexString(buf, 0, buf.length);
	}

	/**
	 * Hex digits of the value, no prefix.
	 */
	public static String toHexString(int i) {
		// Negative values print as 8 digits of two's complement, e.g. -1 gives "ffffffff".
		return Integer.toHexString(i);
	}

	/**
	 * The 8 bits of the byte in binary.
	 */
	public static String toBinString(byte b) {
		return toBinString(b, 8);
	}

	/**
	 * The lowest bits of the byte in binary, most significant first.
	 */
	public static String toBinString(byte b, int bits) {
		StringBuilder sb = new StringBuilder();
		for (int i = bits - 1; i >= 0; i--) {
			// With bits over 8, the extra high positions repeat the sign bit, since b is
			// sign-extended.
			sb.append(((b >> i) & 1) != 0 ? '1' : '0');
		}
		return sb.toString();
	}

	/**
	 * The value in hex and decimal: "0x1f(31)".
	 */
	public static String toHexDec(int i) {
		return "0x" + Integer.toHexString(i) + "(" + i + ")";
	}

	/**
	 * Parses hex bytes such as "00 08 00 09": tokens separated by white space, each of one or
	 * more 2-digit bytes ("0008" is two bytes).
	 *
	 * @throws NumberFormatException if the text is not such a sequence.
	 */
	public static byte[] fromHexString(String s) {
		java.io.ByteArrayOutputStream res = new java.io.ByteArrayOutputStream();
		// An empty or blank string splits to one empty token and throws, not returning an empty
		// array.
		for (String token : s.trim().split("\\s+")) {
			if (token.length() == 0 || (token.length() & 1) != 0) {
				throw new NumberFormatException("Not a hex byte array: " + s);
			}
			for (int i = 0; i < token.length(); i += 2) {
				int hi = Character.digit(token.charAt(i), 16);
				int lo = Character.digit(token.charAt(i + 1), 16);
				if (hi < 0 || lo < 0) {
					throw new NumberFormatException("Not a hex byte array: " + s);
				}
				// Example: "0a" gives hi 0 and lo 10, so the byte written is 10.
				res.write((hi << 4) | lo);
			}
		}
		return res.toByteArray();
	}

	/**
	 * Address, port, length and data of the packet.
	 */
	public static String dumpPkt(DatagramPacket pkt) {
		// Uses offset and length, so only the packet's valid range is shown, not the whole buffer.
		return "Pkt[ addr=" + pkt.getAddress() + ":" + pkt.getPort() + " len=" + pkt.getLength()
				+ " data=" + toHexString(pkt.getData(), pkt.getOffset(), pkt.getLength()) + " ]";
	}
}
