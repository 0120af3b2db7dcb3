/*
 * Computes a file's MD5 digest as hex text. Any failure gives an empty string instead of an
 * exception.
 */
package app.bounds;

import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHashes {

    /**
     * MD5 of the file's content as lowercase hex; "" when the file cannot be read.
     */
    public static String md5(FileHandle file) {
        // The stream is closed whether hashing succeeds or fails.
        try (InputStream in = file.read()) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The file is read in 8 KB chunks, so large files are never held in memory whole.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // The mask turns a negative byte into 0..255, so -1 prints as ff; two digits are
                // always written, so 10 prints as 0a.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException | RuntimeException e) {
            return "";
        }
    }
}
