/*
 * Converts the Base64 key text into an RSA public key, then runs the data through a PKCS#1 cipher
 * block by block. The outputs are joined into a single array. The same routine serves both
 * directions; only the mode and the block size differ. The key is decoded and parsed again on
 * every call.
 */
package app.bounds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * The login handshake cipher. The key is the server's RSA public key, Base64 of its X.509 form:
 * data for the server is encrypted with it, and the server's answer, encrypted with its private
 * key, is decrypted with it. RSA/ECB/PKCS1Padding, in blocks of the key's size (less 11 bytes of
 * padding when encrypting).
 */
public class AesCipher {
    public static byte[] encrypt(byte[] data, String publicKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The result is a multiple of the key size. For example, 500 bytes with a 2048-bit key
        // form blocks of 245, 245 and 10 bytes, which become 768 bytes.
        return run(Cipher.ENCRYPT_MODE, data, publicKey);
    }

    public static byte[] decrypt(byte[] data, String publicKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The input must be whole encrypted blocks of the key size, or doFinal throws.
        return run(Cipher.DECRYPT_MODE, data, publicKey);
    }

    private static byte[] run(int mode, byte[] data, String publicKey) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64Util.decode(publicKey)));
        // A 2048-bit modulus gives (2048 + 7) / 8 = 256 bytes, so the block is 245 when encrypting
        // and 256 when decrypting.
        int block = (key.getModulus().bitLength() + 7) / 8 - (mode == Cipher.ENCRYPT_MODE ? 11 : 0);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each slice is a separate doFinal call. Empty data gives an empty result without calling
        // the cipher.
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        // Closing a ByteArrayOutputStream has no effect, and its bytes stay readable.
        out.close();
        return out.toByteArray();
    }
}
