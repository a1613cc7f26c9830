/*
 * Derives an AES key from a password with PBKDF2 and uses it to turn Base64 text back into a
 * string, where the text holds a length-prefixed IV followed by AES/CBC cipher text. The key is
 * built once in the constructor and reused by every decryptString call. That call Base64-decodes
 * its input, and decryptBytes then splits off the IV and decrypts the rest. Decryption failures
 * are logged and come back as null instead of as exceptions. A static helper, unrelated to
 * decryption, renders bytes as upper-case hex.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class AdParamsDecryptor {
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte gives two characters, high nibble first. Masking with 0xFF keeps negative bytes
     * positive, so -1 becomes "FF" and 10 becomes "0A". An empty array gives an empty string.
     */
    public static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i] & 0xFF;
            chars[i * 2] = HEX_CHARS[value >>> 4];
            chars[i * 2 + 1] = HEX_CHARS[value & 0x0F];
        }
        return new String(chars);
    }

    private SecretKeySpec key;

    public AdParamsDecryptor(String password) {
        try {
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // iterationCount = 1000, keyLength = 256
            KeySpec keySpec = new PBEKeySpec(password.toCharArray(),
                    Base64.decode("ISZhbiCqZWImZWFlfw==", Base64.NO_WRAP),
                    1000, 256);
            SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
            // Only the raw derived bytes are kept, relabelled as an AES key, and 256 bits gives
            // AES-256. If derivation throws, key stays null and later cipher.init calls fail, so
            // decryptBytes returns null.
            key = new SecretKeySpec(secretKey.getEncoded(), "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Input layout: little-endian IV length, IV, then the AES/CBC cipher text
    private byte[] decryptBytes(byte[] data) {
        try {
            // Little-endian applies only to the 4-byte length prefix; the IV and cipher text are
            // read as raw bytes.
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            int ivLength = byteBuffer.getInt();
            byte[] iv = new byte[ivLength];
            byteBuffer.get(iv);

            // Everything after the length and the IV is cipher text. For a 52-byte input with a
            // 16-byte IV that is 52 - 4 - 16 = 32 bytes.
            int contentLength = data.length - 4 - ivLength;
            byte[] content = new byte[contentLength];
            byteBuffer.get(content);

            IvParameterSpec params = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, params);
            // doFinal checks and strips the PKCS5 padding, so a wrong key or cut-off data usually
            // fails here and ends in the catch.
            return cipher.doFinal(content);
        } catch (Exception e) {
            Log.d("InstallTracker", "Error while decrypting: " + e.toString());
            return null;
        }
    }

    public String decryptString(String data) {
        try {
            final byte[] raw = Base64.decode(data, Base64.NO_WRAP);
            final byte[] decrypted = decryptBytes(raw);
            // A null from decryptBytes makes this constructor throw, and the catch turns that into
            // a null result as well.
            String result = new String(decrypted);
            return result;
        } catch (Exception e) {
            Log.d("InstallTracker", "Error while decrypting: " + e.toString());
            return null;
        }
    }
}
