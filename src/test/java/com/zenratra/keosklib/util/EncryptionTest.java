/*
 * Writes content through Encryption's output stream into a temporary file. It then checks that the
 * bytes on disk differ from the content, and that they read back equal through decryptInputStream
 * and again through decryptPdf into a file in another folder. Finally, bytes that were never
 * encrypted must not pass through decryptInputStream unchanged.
 */
package com.zenratra.keosklib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every download is stored through Encryption and read back through decryptInputStream. */
@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

  /**
   * TemporaryFolder gives each test a fresh folder and deletes it afterwards.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Drains the stream to its end without closing it.
   */
  private static byte[] readAll(InputStream is) throws Exception {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    is.transferTo(os);
    return os.toByteArray();
  }

  @Test
  public void storedFileReadsBackOnlyThroughDecryption() throws Exception {
    // One hundred copies of a 39-byte XML text, 3900 bytes in all, so both streams carry more than
    // a token amount.
    byte[] content = "<magazine><page number=\"1\"/></magazine>".repeat(100).getBytes(StandardCharsets.UTF_8);
    File stored = tmp.newFile("content.xml");
    Encryption.encryptInputStream(new ByteArrayInputStream(content),
        Encryption.getEncryptedOutputStream(new FileOutputStream(stored)));

    byte[] onDisk = Files.readAllBytes(stored.toPath());
    assertFalse("stored in the clear", Arrays.equals(content, onDisk));
    assertArrayEquals(content, readAll(Encryption.decryptInputStream(new FileInputStream(stored))));

    File pdfFolder = tmp.newFolder("pdf");
    // decryptPdf takes the source folder with a trailing separator, then the file name, the target
    // folder and the target name.
    Encryption.decryptPdf(stored.getParent() + File.separator, stored.getName(), pdfFolder.getPath(), "page.pdf");
    assertArrayEquals(content, Files.readAllBytes(new File(pdfFolder, "page.pdf").toPath()));

    // a file that was never encrypted does not decrypt to its own bytes
    InputStream plain = Encryption.decryptInputStream(new ByteArrayInputStream(content));
    // Passes when decryption yields null or any bytes other than the input.
    assertFalse(plain != null && Arrays.equals(content, readAll(plain)));
  }
}
