/*
 * Computes SHA-256 hashes of text or of a file's contents and renders them as 64-character
 * lower-case hex. Both entry points build a fresh digest and share the hex conversion.
 */
package uk.co.solrarel.firetv.template;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digests as lower-case hex.
 */
public final class Digest {

    /**
     * Private so the class is used only through its static methods.
     */
    private Digest() {
    }

    public static String sha256(String text) {
        MessageDigest digest = newDigest();
        // Text is encoded as UTF-8 first, so the same string hashes the same on every device.
        return toHex(digest.digest(text.getBytes(Charset.forName("UTF-8"))));
    }

    /**
     * Returns null when the file cannot be read.
     */
    public static String sha256File(File file) {
        MessageDigest digest = newDigest();
        InputStream in = null;

        try {
            in = new FileInputStream(file);
            // The file is read in 8 KiB chunks, so large media files never have to fit in memory.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            e.printStackTrace();
            // Callers comparing against a checksum must treat null as a mismatch or as unknown.
            return null;
        } finally {
            if (in != null) {
                try {
                    // A close failure is ignored because the digest is already computed or the
                    // read has already failed.
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static MessageDigest newDigest() {
        try {
            // A new instance on every call, since MessageDigest objects keep state and are not
            // thread-safe.
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime provides SHA-256.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask turns a negative byte into 0 to 255 before formatting, so -1 becomes "ff"
            // and not a sign-extended value; "%02x" pads 10 to "0a".
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
