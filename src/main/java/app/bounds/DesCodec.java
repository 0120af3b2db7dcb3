/*
 * Encrypts and decrypts UTF-8 text with DES, keyed by the UTF-8 bytes of a key string, and carries
 * the ciphertext as lowercase hex. encryptHex runs desCrypt and then bytesToHex; decryptHex runs
 * hexToBytes and then desCrypt, so only strings made by encryptHex with the same key round-trip.
 * Every checked failure surfaces as an unchecked RuntimeException without its cause. The static
 * block also builds a standard Base64 alphabet and its reverse lookup.
 */
package app.bounds;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCodec {

	private static final char HEX_CHARS[] = { '0', '1', '2', '3', '4', '5', '6',
		'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	private static String LINE_SEPARATOR = System.getProperty("line.separator");

	private static char[] BASE64_CHARS = new char[64];
	private static byte[] BASE64_INDEX;

	static {

		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++, i++)
			BASE64_CHARS[i] = c;

		for (char c = 'a'; c <= 'z'; c++, i++)
			BASE64_CHARS[i] = c;

		for (char c = '0'; c <= '9'; c++, i++)
			BASE64_CHARS[i] = c;
		BASE64_CHARS[i++] = '+';
		BASE64_CHARS[i++] = '/';

		// Reverse table for 7-bit characters: -1 marks a character outside the alphabet, otherwise
		// the entry holds its 6-bit value, e.g. 'A' → 0, '/' → 63.
		BASE64_INDEX = new byte[128];
		for (i = 0; i < BASE64_INDEX.length; i++)
			BASE64_INDEX[i] = -1;

		for (i = 0; i < 64; i++)
			BASE64_INDEX[BASE64_CHARS[i]] = (byte) i;

	}

	public static String decryptHex(String data, String key) {
		byte[] bKey = null;
		byte[] bData = hexToBytes(data.toCharArray());
		try {
			bKey = key.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("编码不支持");
		}
		try {
			byte[] decipher = desCrypt(bData, bKey, Cipher.DECRYPT_MODE);
			return new String(decipher, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("编码不支持");
		}

	}

	public static String encryptHex(String data, String key) {

		try {
			byte[] decipher = desCrypt(data.getBytes("utf-8"),
					key.getBytes("utf-8"), Cipher.ENCRYPT_MODE);
			return new String(bytesToHex(decipher));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("编码不支持");
		}

	}

	private static byte[] desCrypt(byte[] src, byte[] key, int opmode) {
		// DES算法要求有一个可信任的随机数源
		SecureRandom random = new SecureRandom();
		// 创建一个DESKeySpec对象
		DESKeySpec desKey = null;
		try {
			// DESKeySpec reads the first 8 key bytes and rejects shorter keys with
			// InvalidKeyException, so the key string must encode to at least 8 UTF-8 bytes; extra
			// bytes are ignored.
			desKey = new DESKeySpec(key);
			// 创建一个密匙工厂
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// 将DESKeySpec对象转换成SecretKey对象
			SecretKey securekey = keyFactory.generateSecret(desKey);
			// Cipher对象实际完成加解密操作
			Cipher cipher = Cipher.getInstance("DES");
			// 用密匙初始化Cipher对象
			cipher.init(opmode, securekey, random);
			// The bare "DES" name leaves mode and padding to the provider's default; decrypting
			// with a wrong key usually fails here with BadPaddingException.
			return cipher.doFinal(src);

		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("环境不支持此加密算法");
		} catch (InvalidKeySpecException e) {
			throw new RuntimeException("无效的加密参数");
		} catch (NoSuchPaddingException e) {
			throw new RuntimeException("环境不支持此填充机制");
		} catch (InvalidKeyException e) {
			throw new RuntimeException("无效的加密参数");
		} catch (IllegalBlockSizeException e) {
			throw new RuntimeException("无效的加密源数据");
		} catch (BadPaddingException e) {
			throw new RuntimeException("环境不支持此填充机制");
		}

	}

	/**
	 * 将十六进制字符数组转换为byte数组
	 * 
	 * @param hexStr
	 *            待转换的字符数组
	 * @return 相应的byte数组
	 */
	public static byte[] hexToBytes(char[] hexStr) {
		byte[] val = new byte[hexStr.length / 2];
		// Two characters make one byte, high nibble first, e.g. "a3" → 0xa3; because of the length
		// / 2, a trailing odd character is dropped.
		for (int i = 0, count = 0; i < val.length; i++) {
			byte tmp = (byte) (hexValue(hexStr[count++]) << 4);
			val[i] = (byte) (tmp | hexValue(hexStr[count++]));
		}
		return val;
	}

	/**
	 * 将byte数组转换为十六进制字符数组
	 * 
	 * @param src
	 *            用于转换的byte数组
	 * @return 相应的字符数组
	 */
	public static char[] bytesToHex(byte[] src) {
		int count = 0;
		char[] hex = new char[src.length * 2];
		for (int i = 0; i < src.length; i++) {
			// Masking before the shift keeps sign extension out of negative bytes: 0xa3 (-93)
			// gives index 10 → 'a', then 3 → '3'.
			hex[count++] = HEX_CHARS[(src[i] & 0x000000f0) >>> 4];
			hex[count++] = HEX_CHARS[src[i] & 0x0000000f];
		}
		return hex;
	}

	/**
	 * 将char转换为整数
	 * 
	 * @param ch
	 *            待转换的char
	 * @return 指定char值所代表的正整数
	 */
	private static byte hexValue(char ch) {
		byte rv = 0;
		// Only lowercase 0-9 and a-f match; any other character yields 0.
		for (byte i = 0; i < HEX_CHARS.length; i++) {
			if (ch == HEX_CHARS[i]) {
				rv = i;
				break;
			}
		}
		return rv;
	}


}
