/*
 * Stores and loads app files in two places: plain files in the external cache directory, and
 * AES-GCM encrypted files in the private files directory. All writes go through writeFile, which
 * writes a temp file and renames it, so a reader never sees a half-written file. The encryption
 * key is created on first use and kept in the files directory, and every encrypted load or save
 * reads it back from there. Methods report failure by returning null or false, except unzip, which
 * throws IOException.
 */
package uk.co.solrarel.firetv.template;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Files kept by the app: cached downloads and configuration in the external cache dir, and
 * encrypted credentials and tokens in the private files dir.
 */
public class FileCache {

    /**
     * Only one location exists, so getFile always resolves into the external cache directory.
     */
    public enum StorageLocation {
        CACHE
    }

    /**
     * GCM both encrypts and authenticates, so a changed file fails to decrypt instead of returning
     * garbage.
     */
    private static final String CIPHER = "AES/GCM/NoPadding";
    private static final String KEY_FILE = "filecache.key";
    /**
     * 12 bytes is the standard GCM IV length; stored files begin with this many bytes of IV.
     */
    private static final int IV_LENGTH = 12;
    /**
     * Tag length in bits; Java's GCM appends this 16-byte tag to the ciphertext.
     */
    private static final int TAG_BITS = 128;

    /**
     * Returns null when the context is gone, the storage is unavailable or the key is null.
     */
    public static File getFile(WeakReference<Context> contextRef, StorageLocation location, String key) {
        // A null reference is treated the same as a collected context.
        Context context = contextRef != null ? contextRef.get() : null;
        if (context == null || key == null) {
            return null;
        }

        File dir = null;
        switch (location) {
            case CACHE:
                // getExternalCacheDir returns null when external storage is unavailable, and then
                // the method returns null.
                dir = context.getExternalCacheDir();
                break;
        }

        // The key is used directly as a file name under the directory.
        return dir != null ? new File(dir, key) : null;
    }

    /**
     * Reads a stored file as UTF-8 text; null when it is missing or unreadable.
     */
    public static String readString(WeakReference<Context> contextRef, StorageLocation location, String key) {
        File file = getFile(contextRef, location, key);
        // A directory at that path counts as missing.
        if (file == null || !file.isFile()) {
            return null;
        }

        try {
            // The whole file is read into memory before decoding.
            return new String(readFile(file), Charset.forName("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean saveToCache(WeakReference<Context> contextRef, String key, byte[] bytes) {
        File file = getFile(contextRef, StorageLocation.CACHE, key);
        // A null key also ends up here, because getFile returns null for it.
        if (file == null || bytes == null) {
            return false;
        }

        // Goes through the temp-and-rename write, so an existing cached file is replaced only when
        // the new one is fully written.
        return writeFile(file, new ByteArrayInputStream(bytes));
    }

    /**
     * Returns false for a null stream. The stream is always closed.
     */
    public static boolean saveStreamToCache(WeakReference<Context> contextRef, String key, InputStream stream) {
        if (stream == null) {
            return false;
        }

        try {
            File file = getFile(contextRef, StorageLocation.CACHE, key);
            // A missing file location returns false without reading the stream, but the finally
            // block still closes it.
            return file != null && writeFile(file, stream);
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Encrypts with AES-GCM under the app's key and stores the IV followed by the ciphertext.
     */
    public static boolean saveEncrypted(WeakReference<Context> contextRef, String key, byte[] bytes) {
        Context context = contextRef != null ? contextRef.get() : null;
        if (context == null || key == null || bytes == null) {
            return false;
        }

        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV on every save, since reusing an IV under the same GCM key breaks
            // both secrecy and authentication.
            new SecureRandom().nextBytes(iv);

            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(context), new GCMParameterSpec(TAG_BITS, iv));
            // The output is the plaintext length plus the 16-byte tag, so 100 bytes of input
            // become 116.
            byte[] encrypted = cipher.doFinal(bytes);

            // Stored layout is IV then ciphertext and tag; 100 bytes of input give a 128-byte
            // file.
            byte[] data = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, data, 0, iv.length);
            System.arraycopy(encrypted, 0, data, iv.length, encrypted.length);

            // Encrypted files go in the private files directory, not the cache, so they are not
            // cleared with the cache.
            return writeFile(new File(context.getFilesDir(), key), new ByteArrayInputStream(data));
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when nothing is stored under the key or it cannot be decrypted.
     */
    public static byte[] loadEncrypted(WeakReference<Context> contextRef, String key) {
        Context context = contextRef != null ? contextRef.get() : null;
        if (context == null || key == null) {
            return null;
        }

        File file = new File(context.getFilesDir(), key);
        if (!file.isFile()) {
            return null;
        }

        try {
            byte[] data = readFile(file);
            // A file shorter than the IV cannot hold one; GCM rejects data too short for its tag
            // with an exception, which is caught below.
            if (data.length < IV_LENGTH) {
                return null;
            }

            Cipher cipher = Cipher.getInstance(CIPHER);
            // The IV is read from the first 12 bytes, matching the layout saveEncrypted writes.
            cipher.init(Cipher.DECRYPT_MODE, secretKey(context), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            // doFinal checks the tag; a changed file or a different key throws a
            // GeneralSecurityException, and the method returns null.
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Extracts every entry below dir. An entry whose path leads outside dir fails with
     * IOException.
     */
    public static void unzip(File zip, File dir) throws IOException {
        // Creates the target directory if needed, and fails early if it cannot.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create directory " + dir);
        }

        // The trailing separator stops a sibling such as "out2" from passing the prefix check for
        // "out".
        String dirPath = dir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));

        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // Canonical paths resolve ".." and links, so with dir "/a/out" an entry "../x"
                // becomes "/a/x" and is rejected before anything is written.
                if (!target.getCanonicalPath().startsWith(dirPath)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }

                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("Cannot create directory " + target);
                    }
                } else {
                    // Parents are created for file entries too, since an archive need not list
                    // directory entries before the files in them.
                    File parent = target.getParentFile();
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("Cannot create directory " + parent);
                    }

                    OutputStream out = new FileOutputStream(target);
                    try {
                        // ZipInputStream reports end of stream at the end of the current entry, so
                        // copy writes just this entry's bytes.
                        copy(in, out);
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            // On an exception, files already extracted stay on disk.
            in.close();
        }
    }

    public static void deleteRecursively(File file) {
        // listFiles is null for a plain file, so recursion stops there and only the delete below
        // runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }

        // Children are deleted first because a directory must be empty before it can be deleted;
        // failures are ignored.
        file.delete();
    }

    // The key is made once and kept in the app's private files dir.
    private static synchronized SecretKey secretKey(Context context) throws GeneralSecurityException, IOException {
        // The method is synchronized so two first-time callers cannot each make a key and
        // overwrite each other's.
        File keyFile = new File(context.getFilesDir(), KEY_FILE);
        if (keyFile.isFile()) {
            // The stored raw bytes are rebuilt as an AES key; they must be the bytes written
            // below.
            return new SecretKeySpec(readFile(keyFile), "AES");
        }

        KeyGenerator generator = KeyGenerator.getInstance("AES");
        // 256-bit AES key.
        generator.init(256);
        SecretKey key = generator.generateKey();

        // The key must be stored before use, or data encrypted with it could not be decrypted
        // after a restart.
        if (!writeFile(keyFile, new ByteArrayInputStream(key.getEncoded()))) {
            throw new IOException("Cannot store the encryption key");
        }

        return key;
    }

    // Writes to a temporary file beside the target, then renames it, so a failed write never
    // stands as the stored file.
    private static boolean writeFile(File file, InputStream in) {
        File dir = file.getParentFile();
        File temp = null;

        try {
            // Creates missing parent directories, for example the files directory on first use.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }

            // The temp file is made in the target's own directory so the rename stays on one file
            // system.
            temp = File.createTempFile("filecache", ".tmp", dir);
            OutputStream out = new FileOutputStream(temp);
            try {
                copy(in, out);
            } finally {
                out.close();
            }

            // Only a successful rename makes the new content visible under the target name.
            if (temp.renameTo(file)) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (temp != null) {
            // Removes the partial temp file after any failure, so failed writes leave no stray
            // files.
            temp.delete();
        }

        return false;
    }

    /**
     * Loads the whole file into memory; meant for small files such as the key, JSON and tokens.
     */
    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KiB chunks until the input reports end of stream; neither stream is closed
        // here.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private static void closeQuietly(InputStream stream) {
        try {
            // Called from a finally block, so close errors are logged and never hide the method's
            // result.
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
