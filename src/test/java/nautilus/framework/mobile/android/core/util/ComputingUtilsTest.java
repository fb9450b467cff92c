/*
 * Round-trips data through CryptoUtils encryption, checks the digest helpers, and checks two
 * MathUtils calculations.
 */
package nautilus.framework.mobile.android.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.RectF;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * CryptoUtils and MathUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class ComputingUtilsTest {

	@Test
	public void encryptThenDecryptGivesPlainData() throws Exception {
		// The key is 16 bytes, and the 22-byte plaintext is not a multiple of that length.
		byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
		byte[] plain = "a secret of any length".getBytes(StandardCharsets.UTF_8);

		byte[] encrypted = CryptoUtils.encrypt(key, plain);

		assertFalse(Arrays.equals(plain, encrypted));
		assertArrayEquals(plain, CryptoUtils.decrypt(key, encrypted));
		// Each encryption starts from its own IV, so equal data does not give equal output.
		assertFalse(Arrays.equals(encrypted, CryptoUtils.encrypt(key, plain)));
	}

	@Test
	public void digestIsSaltedSha512() {
		// BigInteger(1, ...) reads the digest as a positive number, and %0128x pads it back to 128
		// hex digits (64 bytes) so leading zero bytes are kept; only the first 16 digits are
		// compared.
		assertEquals("ddaf35a193617aba", String.format("%0128x", new BigInteger(1, CryptoUtils.getMessageDigest("abc"))).substring(0, 16));
		// The two-argument form must equal the digest of the salt placed before the text.
		assertArrayEquals(CryptoUtils.getMessageDigest("saltabc"), CryptoUtils.getMessageDigest("abc", "salt"));
	}

	@Test
	public void mathUtils() {
		// The tolerance is zero, so the float result must equal 3.14f exactly.
		assertEquals(3.14f, MathUtils.truncate(3.14159f, 2), 0f);
		// The rect is 40 wide (10 to 50) and 20 high (10 to 30), so the expected ratio of 2 is
		// width over height.
		assertEquals(2f, MathUtils.getRectRatio(new RectF(10, 10, 50, 30)), 0f);
	}
}
