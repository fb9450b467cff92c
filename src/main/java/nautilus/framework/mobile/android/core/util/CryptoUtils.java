/*
 * Static helpers for AES in CBC mode with PKCS5 padding, and for SHA-512 hashing. encrypt and
 * decrypt share one byte layout, the cipher's IV followed by the ciphertext, so decrypt needs only
 * the key and the array that encrypt returned. A missing algorithm is logged and rethrown as a
 * RuntimeException. Key and padding errors reach the caller as the declared checked exceptions.
 */
package nautilus.framework.mobile.android.core.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import roboguice.util.Ln;

public final class CryptoUtils {

	/**
	 * Number of bytes a key must have for the manual encryption of parameters
	 */
	public final static int PARAMFILE_CRYPTO_KEYLEN = 16;

	/**
	 * Number of bytes a key must have for the manual encryption of keyfiles
	 */
	public final static int KEYFILE_CRYPTO_KEYLEN = 16;

	private final static String CRYPTO_MODE = "CBC";
	private final static String CRYPTO_PADDING = "PKCS5Padding";

	private final static String CRYPTO_ALG = "AES";
	private final static String HASH_ALG = "SHA-512";

	private CryptoUtils() {

	}

	public static byte[] encrypt(byte[] aesKey, byte[] plainData) throws NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		byte[] cryptoData;
		try {
			SecretKeySpec key = new SecretKeySpec(aesKey, CRYPTO_ALG);
			Cipher cipher = Cipher.getInstance(CRYPTO_ALG + "/" + CRYPTO_MODE + "/" + CRYPTO_PADDING);
			// With no IV given, the cipher makes its own random one. The key must be 16, 24 or 32
			// bytes, or init throws InvalidKeyException.
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// The random IV goes in front of the encrypted data, where decrypt reads it.
			byte[] encrypted = cipher.doFinal(plainData);
			// Example: a 20-byte plaintext pads to 32 bytes of ciphertext. With the 16-byte IV in
			// bytes 0 to 15, the result is 48 bytes.
			cryptoData = Arrays.copyOf(cipher.getIV(), cipher.getIV().length + encrypted.length);
			System.arraycopy(encrypted, 0, cryptoData, cipher.getIV().length, encrypted.length);
		} catch (NoSuchAlgorithmException e1) {
			Ln.e(e1);
			throw new RuntimeException(e1);
		}
		return cryptoData;
	}

	public static byte[] decrypt(byte[] aesKey, byte[] cryptoData) throws NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		byte[] plainData = null;
		try {
			SecretKeySpec key = new SecretKeySpec(aesKey, CRYPTO_ALG);
			Cipher cipher = Cipher.getInstance(CRYPTO_ALG + "/" + CRYPTO_MODE + "/" + CRYPTO_PADDING);
			// The first block-size bytes (16 for AES) become the IV, and only the rest is
			// decrypted. A wrong key or altered data usually shows up as BadPaddingException.
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(cryptoData, 0, cipher.getBlockSize()));
			plainData = cipher.doFinal(cryptoData, cipher.getBlockSize(), cryptoData.length - cipher.getBlockSize());
		} catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException e1) {
			Ln.e(e1);
			throw new RuntimeException(e1);
		}
		return plainData;
	}

	public static byte[] getMessageDigest(byte[] bytes2Hash, byte[] salt) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(HASH_ALG);
		} catch (Exception e) {
			Ln.e(e, "Could not get a MessageDigest utilizing algorithm %s", HASH_ALG);
			throw new RuntimeException(e);
		}
		md.reset();
		// The salt goes in before the data, so the result is the 64-byte SHA-512 of salt followed
		// by bytes. A null salt hashes the data alone.
		if (salt != null) {
			md.update(salt);
		}
		return md.digest(bytes2Hash);
	}

	public static byte[] getMessageDigest(byte[] bytes2Hash) {
		return getMessageDigest(bytes2Hash, null);
	}

	public static byte[] getMessageDigest(String string2Hash) {
		try {
			return getMessageDigest(string2Hash.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static byte[] getMessageDigest(String string2Hash, String salt) {
		try {
			// Both strings are encoded as UTF-8. A null salt here throws NullPointerException
			// instead of falling back to the unsalted overload.
			return getMessageDigest(string2Hash.getBytes("UTF-8"), salt.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
