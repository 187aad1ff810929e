/*
 * Encrypts a JSON string with a key derived from a text key and returns the result as Base64 text;
 * any failure is rethrown unchecked.
 */
package activity.com.packetvision.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SignUtils {

	// Scheme: AES/ECB/PKCS5Padding, AES key = MD5(key as UTF-8) (16 bytes), UTF-8 text in, Base64 (NO_WRAP, standard alphabet) out.
	public static String encrypt(String json, String key) {
		try {
			// MD5 always yields 16 bytes, which selects AES-128.
			byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
			return Base64.encodeToString(cipher.doFinal(json.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// The cause is kept, so the original exception remains visible in the stack trace.
			throw new IllegalStateException(e);
		}
	}
}
