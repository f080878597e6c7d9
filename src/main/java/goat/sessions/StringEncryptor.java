package goat.sessions;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values DomHelper keeps in user.settings (connection passwords, the first access
 * time), so they are not stored as plain text. The output is Base64, which survives XML text and
 * trim().
 */
public class StringEncryptor {

    private static final SecretKeySpec KEY = new SecretKeySpec(
            "goat.sessions.SE".getBytes(StandardCharsets.UTF_8), "AES");

    public static String encrypt(String value) {
        return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE,
                value.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String value) {
        return new String(crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(value.trim())),
                StandardCharsets.UTF_8);
    }

    private static byte[] crypt(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, KEY);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
