/*
 * Specializes the generic downloader for XML: the base class fetches and caches the bytes, and
 * this class turns them into a T through the subclass's deserializeFromInputStream. Bytes written
 * to the cache are encrypted by serializeDataToStream and decrypted again in
 * deserializeDataFromFile, so those two must use matching Encryption calls. Bytes handed over as
 * an array are parsed as they are, without decryption. Failures while parsing are logged and yield
 * null instead of an exception.
 */
package com.zenratra.keosklib.download;

import com.zenratra.keosklib.util.Encryption;
import com.zenratra.keosklib.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base class for downloading XML documents
 */
public abstract class AbstractXmlDownloader<T> extends AbstractGenericDownloader<T> {

    // CONSTANTS
    private static final String LOG_TAG = AbstractXmlDownloader.class.getName();

    public AbstractXmlDownloader(File cacheDir, int cacheAge, boolean useAppCache) {
        // Fixed arguments for the base class; only the cache directory, cache age and app-cache
        // flag come from the subclass.
        super(false, cacheDir, -1, -1, cacheAge, "xml", useAppCache);
    }

    public void downloadXml(String url, DataDownloadListener<T> listener) {
        // Uses fixed defaults for the last three download arguments, so callers supply only the
        // URL and the listener.
        download(url, listener, null, 0, 0L);
    }

    @Override
    protected T deserializeDataFromByteArray(byte[] dataBytes) {
        ByteArrayInputStream stream = null;
        try {
            stream = new ByteArrayInputStream(dataBytes);
            return deserializeFromInputStream(stream);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Failed to deserialize XML from a byte array!", e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    // never happens for byte stream
                    Log.w(LOG_TAG, "The impossible has happened: failed to close a byte array input stream!");
                }
            }
        }
        return null;
    }

    @Override
    protected T deserializeDataFromFile(File file) {
        BufferedInputStream stream = null;
        try {
            // The buffer is sized to the whole file; for an empty file the size is 0, which
            // BufferedInputStream rejects with an IllegalArgumentException, so the catch below
            // returns null.
            stream = new BufferedInputStream(new FileInputStream(file), (int) file.length());
            return deserializeFromInputStream(Encryption.decryptInputStream(stream));
        } catch (Exception e) {
            Log.w(LOG_TAG, "Failed to deserialize XML from a file!", e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Failed to close the file input stream!", e);
                }
            }
        }
        return null;
    }

    @Override
    protected void serializeDataToStream(T data, byte[] dataBytes, OutputStream outputStream) throws IOException {
        // The data object is not used here; only the raw bytes are encrypted into the cache
        // stream.
        ByteArrayInputStream bis = new ByteArrayInputStream(dataBytes);
        Encryption.encryptInputStream(bis, Encryption.getEncryptedOutputStream(outputStream));
    }

    /**
     * Deserialize an XML (from the given stream) to an instance of type T
     */
    protected abstract T deserializeFromInputStream(InputStream stream) throws Exception;

}
