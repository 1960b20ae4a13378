/*
 * Encrypts and decrypts short strings with an AES key derived from a seed string, and passes the
 * ciphertext around as uppercase hex. Both directions rebuild the key from the seed through
 * deriveKey, so decrypt can only recover text that was encrypted with the same seed and the same
 * key derivation. Strings become bytes in the platform's default charset.
 */
package galvinex.com.gcard.menu.sticker;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    public static String encrypt(String seed, String clear) throws Exception {
        return bytesToHex(encryptBytes(deriveKey(seed.getBytes()), clear.getBytes()));
    }

    public static String decrypt(String seed, String encInHex) throws Exception {
        byte[] dec = decryptBytes(deriveKey(seed.getBytes()), hexToBytes((encInHex)));
        return new String(dec);
    }

    private static byte[] deriveKey(final byte[] seed) throws Exception {
        KeyGenerator kg = KeyGenerator.getInstance("AES");
        // Both the algorithm and the provider are named, so getInstance throws if that provider is
        // not available.
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        sr.setSeed(seed);

        kg.init(128, sr);
        return kg.generateKey().getEncoded();
    }

    private static byte[] encryptBytes(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);
    }

    private static byte[] decryptBytes(byte[] raw, byte[] encBytes) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encBytes);
    }

    public static byte[] hexToBytes(String enc) {
        // Two characters make one byte, so a string of odd length loses its last character, and a
        // pair that is not hex throws NumberFormatException.
        int resLen = enc.length() / 2;
        byte[] res = new byte[resLen];
        for (int i = 0; i < resLen; i++) {
            int j = i * 2;
            // byteValue keeps only the low eight bits, so FF parses to 255 and is stored as -1.
            res[i] = new Integer(Integer.valueOf(enc.substring(j, j + 2), 16)).byteValue();
        }
        return res;
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return "";
        }
        int len = data.length;
        StringBuffer buf = new StringBuffer(len * 2);
        for (int i = 0; i < len; i++) {
            appendHex(buf, data[i]);
        }
        return buf.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        String HEX = "0123456789ABCDEF";
        // For byte -1 the shift extends the sign, and masking with 0x0f keeps 15 for both halves,
        // which gives FF.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }
}
