/*
 * Wraps streams and files in AES ciphers built from one fixed key, so data can be written
 * encrypted and read back decrypted. Writing goes through getEncryptedOutputStream, and
 * encryptInputStream can then copy plain bytes into that wrapped stream. Reading goes through
 * decryptInputStream, which buffers all decrypted bytes in memory, or decryptPdf, which streams
 * them to a file. Each wrapping or decrypting method gets a fresh Cipher from getCipher in the
 * matching mode.
 */
package com.zenratra.keosklib.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {
	
	/**
	 * Should encryption be activated ?
	 */
	public static final boolean ENCRYPTION_ENABLED = true;
	
	private Encryption() {
		
	}
	
	public static OutputStream getEncryptedOutputStream(OutputStream os) {
		// Closing the returned stream finishes the cipher and writes the final padded block, so
		// callers must close it rather than only flush it.
		return new CipherOutputStream(os, getCipher(Cipher.ENCRYPT_MODE));
	}
	
	public static void encryptInputStream(InputStream is, OutputStream os) {
		try {			
            byte[] d = new byte[1024];
            
            int c;
            // Bytes are copied unchanged in 1024-byte chunks, so os must already be an encrypted
            // stream for the output to be encrypted; writing only c bytes keeps a short last read
            // from adding stale buffer contents.
            while ((c = is.read(d)) != -1) {
                os.write(d, 0, c);
            }
            
        } catch(IOException e) {
            e.printStackTrace();
            // The finally block still closes both streams before this unchecked exception reaches
            // the caller.
            throw new RuntimeException(e);
        } finally {
        	if (os != null) {
        		try {   
        			// When os came from getEncryptedOutputStream, this close is what writes the
        			// final cipher block.
        			os.flush();
        			os.close();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        	if (is != null) {
        		try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
	}
	
	public synchronized static InputStream decryptInputStream(InputStream is) {
		
		InputStream decrypted = null;
		
		ByteArrayOutputStream os = null;
		CipherInputStream cis = null;
		
		try {
			
			os = new ByteArrayOutputStream();
			cis = new CipherInputStream(is, getCipher(Cipher.DECRYPT_MODE));
	        byte[] d = new byte[1024];
	        int c;
	        while ((c = cis.read(d)) != -1) {
	            os.write(d, 0, c);
	        }
	        
	        // On an IOException this line is skipped, so the method returns null.
	        decrypted = new ByteArrayInputStream(os.toByteArray());        
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {				
				if (cis != null)
					cis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {				
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {				
				if (os != null) {
					os.flush();
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return decrypted;
	}
	
	public static String decryptPdf(String sourceFolder, String sourceFile, String destFolder, String destFile) {
		
		CipherInputStream cis = null;
		FileOutputStream outputFile = null;
		
		try {			
			// The source path is plain concatenation, so sourceFolder must end with a separator,
			// while the destination gets File.separatorChar inserted.
			FileInputStream ins = new FileInputStream(sourceFolder + sourceFile);
			outputFile = new FileOutputStream(destFolder  + File.separatorChar  + destFile);
			
			cis = new CipherInputStream(ins, getCipher(Cipher.DECRYPT_MODE));
	        byte[] d = new byte[1024];
	        
	        int c;
	        while ((c = cis.read(d)) != -1) {
	            outputFile.write(d, 0, c);
	        }
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (cis != null)
					cis.close();
				
				if (outputFile != null)
					outputFile.close();
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		
		// Returns the destination folder rather than the full file path, or null after an
		// IOException.
		return destFolder;
	}
	
	private static Cipher getCipher(int mode) {
		
		Cipher c = null;
		
		try {
	        // The key is the default-charset bytes of a fixed string; AES accepts it only if that
	        // is 16, 24 or 32 bytes.
	        SecretKeySpec key = new SecretKeySpec("PLACEHOLDER_KEY1".getBytes(), "AES");
	        // Plain "AES" leaves the block mode and padding to the provider's default, which
	        // encryption and decryption share.
	        c = Cipher.getInstance("AES");
	        c.init(mode, key);
        
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
        
        // Returns null if any of the three setup exceptions occurred.
        return c;
	}
}
