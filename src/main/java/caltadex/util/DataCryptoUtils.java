/*
 * Turns a string into password-protected Base64 text and back. aes128Encrypt lets the cipher
 * generate the IV and emits the IV followed by the ciphertext with its tag. aes128Decrypt reads
 * the first 12 bytes as IV and the rest as sealed data, so both methods must share that layout.
 * Any exception, including one from null input, yields null.
 */
package caltadex.util;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-128-GCM keyed by SHA-256(password): a wrong password decrypts to null. */
public class DataCryptoUtils {
    public static String aes128Encrypt(String data, String password) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(password));
            byte[] sealed = cipher.doFinal(data.getBytes(UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + sealed.length).put(cipher.getIV()).put(sealed).array());
        } catch (Exception e) {
            return null;
        }
    }

    public static String aes128Decrypt(String data, String password) {
        try {
            byte[] in = Base64.getDecoder().decode(data);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // A wrong key or an altered byte fails the 128-bit tag check in doFinal.
            cipher.init(Cipher.DECRYPT_MODE, key(password), new GCMParameterSpec(128, in, 0, 12));
            return new String(cipher.doFinal(in, 12, in.length - 12), UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec key(String password) throws Exception {
        // Only the first 16 of the 32 digest bytes are used, giving a 128-bit AES key.
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(password.getBytes(UTF_8)), 0, 16, "AES");
    }
}
