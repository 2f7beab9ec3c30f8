package utils;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the fields of the local JSON cache files. The key is the first 16 bytes of the seed's
 * SHA-256 and the result is lower-case hex. Equal texts give equal results (no IV), which
 * JSONParser.findUniqueName relies on when it compares encoded names.
 */
public class Crypto {

    public static String encrypt(String seed, String text) throws Exception {
        byte[] bytes = getCipher(seed, Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return hex.toString();
    }

    public static String decrypt(String seed, String text) throws Exception {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(getCipher(seed, Cipher.DECRYPT_MODE).doFinal(bytes), "UTF-8");
    }

    private static Cipher getCipher(String seed, int mode) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8")), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
