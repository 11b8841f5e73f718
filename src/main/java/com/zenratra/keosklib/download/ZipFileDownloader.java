/*
 * Reuses the base task's registration, progress and listener reporting, but replaces the
 * background step with its own. The archive sits in the output folder, named by the md5 of its
 * URL, and its current length becomes the resume offset. Once received, the archive is extracted
 * through Encryption and then deleted. Errors go through setError, so the listener gets
 * onDownloadAbort. The T hooks return null because this downloader produces no data object.
 */
package com.zenratra.keosklib.download;

import com.zenratra.keosklib.util.Encryption;
import com.zenratra.keosklib.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads a zip archive into the output folder (resuming a partial archive with an HTTP range), then
 * extracts every entry, keeping its path, as an encrypted file, and removes the archive. The listener
 * gets onDownloadComplete(null, resumed, archive file name).
 */
public class ZipFileDownloader extends AbstractGenericDownloader<Void> {

    public ZipFileDownloader() {
        // No memory cache, no cache folder and no extension; the serialization hooks are not
        // reached, since the task overrides doInBackground.
        super(false, null, 0, -1, 0, null, false);
    }

    public void downloadAndExtract(String url, DataDownloadListener<Void> listener, File outputFolder) {
        execute(new ZipDownloadTask(url, listener, outputFolder));
    }

    @Override
    protected Void deserializeDataFromByteArray(byte[] data) {
        return null;
    }

    @Override
    protected Void deserializeDataFromFile(File file) {
        return null;
    }

    @Override
    protected void serializeDataToStream(Void data, byte[] raw, OutputStream out) {
    }

    private class ZipDownloadTask extends DataDownloaderTask {
        private final File mOutputFolder;

        ZipDownloadTask(String url, DataDownloadListener<Void> listener, File outputFolder) {
            // The same URL always maps to the same archive name, so a repeated call finds and
            // resumes the earlier partial file. A timeout of 0 means the 30 s default, and a
            // back-off of 0 means no retry.
            super(url, listener, true, new File(outputFolder, Util.createMd5Hash(url) + ".zip"), 0, 0L);
            mOutputFolder = outputFolder;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                mOutputFolder.mkdirs();
                // A 40000-byte leftover from a broken run sends "Range: bytes=40000-"; a missing
                // file requests the whole archive.
                long offset = mFile.exists() ? mFile.length() : 0;
                HttpURLConnection connection = openConnection(getUrl(), 0, offset);
                try {
                    int status = connection.getResponseCode();
                    // 416: the partial archive is already complete
                    if (status != HttpURLConnection.HTTP_PARTIAL && status != 416) {
                        offset = 0;
                    }
                    // A 416 is not treated as a failure: no body is read, and the existing file
                    // goes straight to extraction.
                    if (status >= 400 && status != 416) {
                        throw new IOException("HTTP " + status + " for " + getUrl());
                    }
                    // Reports true whenever an earlier partial file is reused, that is after a 206
                    // or a 416 with a positive offset.
                    setFromCache(offset > 0);
                    if (status != 416) {
                        receive(connection.getInputStream(), offset, connection.getContentLength());
                    }
                } finally {
                    connection.disconnect();
                }
                extract();
                // Reached only after a successful extraction. On an exception the archive stays,
                // and its length becomes the offset of the next attempt.
                mFile.delete();
            } catch (Exception e) {
                // Every failure, cancellation included, becomes the error text; a cancelled task
                // still reports through onCancelled.
                setError(e.toString());
            }
            return null;
        }

        private void receive(InputStream in, long offset, int length) throws IOException {
            // Appends when resuming and truncates otherwise. Progress counts from the offset:
            // 60000 remaining plus offset 40000 gives a total of 100000, starting at 40000. An
            // unknown length reports a total of -1.
            OutputStream out = new FileOutputStream(mFile, offset > 0);
            int total = length < 0 ? -1 : (int) (length + offset);
            int received = (int) offset;
            byte[] buffer = new byte[8192];
            int read;
            try {
                while ((read = in.read(buffer)) != -1) {
                    if (isCancelled()) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, read);
                    received += read;
                    reportProgress(received, total);
                }
            } finally {
                // Both streams close on every exit, including a cancellation thrown mid-loop.
                out.close();
                in.close();
            }
        }

        /**
         * Every entry resolves against the output folder's canonical path. "img/a.jpg" under
         * /data/out becomes /data/out/img/a.jpg and is accepted, while a name climbing out with
         * "../" stops the whole extraction with an IOException, leaving the entries already
         * written in place.
         */
        private void extract() throws IOException {
            ZipFile zipFile = new ZipFile(mFile);
            try {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    File target = new File(mOutputFolder, entry.getName());
                    String basePath = mOutputFolder.getCanonicalPath();
                    String targetPath = target.getCanonicalPath();
                    if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
                        throw new IOException("Zip entry outside output folder: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    // File entries can arrive without entries for their folders, so the parents
                    // are created here.
                    target.getParentFile().mkdirs();
                    // Each file entry's bytes are written through Encryption's output stream
                    // wrapper, not copied as they are.
                    Encryption.encryptInputStream(zipFile.getInputStream(entry),
                            Encryption.getEncryptedOutputStream(new FileOutputStream(target)));
                }
            } finally {
                // Closes the archive even when an entry fails, so the delete after extraction is
                // not blocked by an open handle.
                zipFile.close();
            }
        }
    }
}
