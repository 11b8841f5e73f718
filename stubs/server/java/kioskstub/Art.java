/*
 * STAND-IN: placeholder files for the stand-in kiosk server (see StubServer). Every image is one solid colour, the PDF
 * is one empty page, the audio is a short silent WAV and the video an MP4 with no frames: the smallest valid files,
 * made here by code from their names, nothing fetched.
 */
package kioskstub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Art {

	/** Distinct, mid-light colours: pages, tiles and pictures tell apart, dark text stays readable. */
	private static final int[] PALETTE = {0x8FB8DE, 0xF2B880, 0xA8D5A2, 0xE6A1A1, 0xC3B1E1, 0xF5E08A, 0x9ED9D5, 0xD9C2A6};

	private Art() {}

	static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".pdf")) return "application/pdf";
		if (n.endsWith(".wav")) return "audio/wav";
		if (n.endsWith(".mp4")) return "video/mp4";
		if (n.endsWith(".zip")) return "application/zip";
		return "application/octet-stream";
	}

	/** The placeholder for a file name, or null for a kind it does not make. */
	static byte[] make(String name, int width, int height) {
		String n = name.toLowerCase();
		try {
			if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return image(name, width, height, "jpg");
			if (n.endsWith(".png")) return image(name, width, height, "png");
			if (n.endsWith(".pdf")) return pdf(width, height);
			if (n.endsWith(".wav")) return wav();
			if (n.endsWith(".mp4")) return mp4();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return null;
	}

	static int colour(String name) {
		CRC32 crc = new CRC32();
		crc.update(name.getBytes(StandardCharsets.UTF_8));
		return PALETTE[(int) (crc.getValue() % PALETTE.length)];
	}

	private static byte[] image(String name, int w, int h, String format) throws IOException {
		BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new Color(colour(name)));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	/** A one-page PDF 1.4 with a correct cross-reference table. */
	private static byte[] pdf(int w, int h) {
		String[] objs = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << >> >>"};
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			offsets[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
		sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** 0.1 s of silence, 8 kHz, 8 bit, mono PCM. */
	private static byte[] wav() {
		int n = 800;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
		for (int i = 0; i < n; i++) b.put((byte) 128);
		return b.array();
	}

	/** An ISO base media file: ftyp and a movie header of length 0 (no tracks). */
	private static byte[] mp4() {
		ByteBuffer mvhd = ByteBuffer.allocate(108);
		mvhd.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(0);
		mvhd.putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
		int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
		for (int m : matrix) mvhd.putInt(m);
		mvhd.put(new byte[24]).putInt(1);
		ByteBuffer b = ByteBuffer.allocate(24 + 8 + 108);
		b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isommp41".getBytes(StandardCharsets.US_ASCII));
		b.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII)).put(mvhd.array());
		return b.array();
	}

	/** A zip of the given entries (name -> bytes), in order. */
	static byte[] zip(Map<String, byte[]> entries) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				for (Map.Entry<String, byte[]> e : entries.entrySet()) {
					ZipEntry ze = new ZipEntry(e.getKey());
					ze.setTime(0);
					zip.putNextEntry(ze);
					zip.write(e.getValue());
					zip.closeEntry();
				}
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
