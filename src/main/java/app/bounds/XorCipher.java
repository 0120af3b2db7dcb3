/*
 * Recovers text by Base64-decoding it and XORing each byte with the key's bytes in the platform
 * charset, with the key repeated as often as needed; an empty key throws ArithmeticException.
 */
package app.bounds;

public class XorCipher {

    private byte[] xorBytes(byte[] a, byte[] b) {
        byte[] c = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            c[i] = (byte) (a[i] ^ b[i % b.length]);
        }
        return c;
    }

    public String decryptXor(String encrypted, String key) {
        return new String(xorBytes(Base64Util.decode(encrypted), key.getBytes()));
    }

}
