package caltadex.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (GCM) sealing of wallet secrets. The key is the first 16 bytes of SHA-256(password);
 * the result is Base64 of a random 12-byte IV followed by the ciphertext. GCM authenticates, so a
 * wrong password fails instead of giving garbage.
 */
public class DataCryptoUtils {
    private static final int IV_LENGTH = 12;

    public static String aes128Encrypt(String data, String password) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, password, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LENGTH + sealed.length).put(iv).put(sealed).array());
        } catch (Exception e) {
            return null;
        }
    }

    /** Returns null when data is not something aes128Encrypt made with this password. */
    public static String aes128Decrypt(String data, String password) {
        try {
            byte[] raw = Base64.getDecoder().decode(data);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, password, Arrays.copyOf(raw, IV_LENGTH))
                    .doFinal(raw, IV_LENGTH, raw.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String password, byte[] iv) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
