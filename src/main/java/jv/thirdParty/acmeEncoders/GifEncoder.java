package jv.thirdParty.acmeEncoders;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Encoder of images in GIF format with LZW compression. Images with at most 256
 * colors are written exactly; images with more colors are reduced to a palette
 * of 8 red, 8 green and 4 blue levels.
 */
public class GifEncoder extends ImageEncoder {
	/** Maximal number of LZW codes. */
	private static final int MAX_CODES = 4096;

	/** Buffer of the current data sub-block. */
	private ByteArrayOutputStream m_block;
	/** Bits not yet written. */
	private int m_bitBuffer;
	/** Number of bits in m_bitBuffer. */
	private int m_numBits;

	/** Constructor with image to encode and stream to write to. */
	public GifEncoder(Image image, OutputStream out) {
		super(image, out);
	}

	/** Write GIF header, color table and LZW compressed color indices. */
	protected void encodePixels(int width, int height, int[] rgb) throws IOException {
		// Collect colors, switch to a fixed palette if there are too many.
		HashMap colorIndex = new HashMap();
		int[] palette = new int[256];
		int numColors = 0;
		for (int i = 0; i < rgb.length && numColors <= 256; i++) {
			Integer col = Integer.valueOf(rgb[i] & 0xFFFFFF);
			if (!colorIndex.containsKey(col)) {
				if (numColors < 256)
					palette[numColors] = col.intValue();
				colorIndex.put(col, Integer.valueOf(numColors++));
			}
		}
		byte[] pixels = new byte[rgb.length];
		if (numColors > 256) {
			numColors = 256;
			for (int i = 0; i < 256; i++) {
				int r = (i >> 5) * 255 / 7, g = ((i >> 2) & 7) * 255 / 7, b = (i & 3) * 255 / 3;
				palette[i] = (r << 16) | (g << 8) | b;
			}
			for (int i = 0; i < rgb.length; i++) {
				int p = rgb[i];
				pixels[i] = (byte)((((p >> 21) & 7) << 5) | (((p >> 13) & 7) << 2) | ((p >> 6) & 3));
			}
		} else {
			for (int i = 0; i < rgb.length; i++)
				pixels[i] = (byte)((Integer)colorIndex.get(Integer.valueOf(rgb[i] & 0xFFFFFF))).intValue();
		}
		int bits = 1;
		while ((1 << bits) < numColors)
			bits++;

		OutputStream out = m_out;
		out.write("GIF89a".getBytes("US-ASCII"));
		writeShort(width);
		writeShort(height);
		out.write(0x80 | ((bits - 1) << 4) | (bits - 1));
		out.write(0);
		out.write(0);
		for (int i = 0; i < (1 << bits); i++) {
			out.write(palette[i] >> 16);
			out.write(palette[i] >> 8);
			out.write(palette[i]);
		}
		out.write(0x2C);
		writeShort(0);
		writeShort(0);
		writeShort(width);
		writeShort(height);
		out.write(0);
		int minCodeSize = Math.max(2, bits);
		out.write(minCodeSize);
		compress(pixels, minCodeSize);
		out.write(0);
		out.write(0x3B);
	}

	/** Write LZW codes of the color indices in data sub-blocks. */
	private void compress(byte[] pixels, int minCodeSize) throws IOException {
		int clearCode = 1 << minCodeSize;
		int endCode = clearCode + 1;
		int codeSize = minCodeSize + 1;
		int next = clearCode + 2;
		HashMap table = new HashMap();
		m_block = new ByteArrayOutputStream();
		m_bitBuffer = 0;
		m_numBits = 0;
		writeCode(clearCode, codeSize);
		int prefix = -1;
		for (int i = 0; i < pixels.length; i++) {
			int k = pixels[i] & 0xFF;
			if (prefix == -1) {
				prefix = k;
				continue;
			}
			Integer key = Integer.valueOf((prefix << 8) | k);
			Integer code = (Integer)table.get(key);
			if (code != null) {
				prefix = code.intValue();
				continue;
			}
			writeCode(prefix, codeSize);
			table.put(key, Integer.valueOf(next++));
			if (next > (1 << codeSize) && codeSize < 12)
				codeSize++;
			if (next == MAX_CODES) {
				writeCode(clearCode, codeSize);
				table.clear();
				codeSize = minCodeSize + 1;
				next = clearCode + 2;
			}
			prefix = k;
		}
		if (prefix != -1) {
			writeCode(prefix, codeSize);
			// The decoder adds an entry after this code and may widen the code size.
			if (next == (1 << codeSize) && codeSize < 12)
				codeSize++;
		}
		writeCode(endCode, codeSize);
		if (m_numBits > 0)
			writeByte(m_bitBuffer & 0xFF);
		flushBlock();
	}

	/** Append a code of given size to the bit stream, least significant bit first. */
	private void writeCode(int code, int size) throws IOException {
		m_bitBuffer |= code << m_numBits;
		m_numBits += size;
		while (m_numBits >= 8) {
			writeByte(m_bitBuffer & 0xFF);
			m_bitBuffer >>= 8;
			m_numBits -= 8;
		}
	}

	/** Append a byte to the current sub-block, writing full blocks of 255 bytes. */
	private void writeByte(int b) throws IOException {
		m_block.write(b);
		if (m_block.size() == 255)
			flushBlock();
	}

	/** Write the current sub-block with its length. */
	private void flushBlock() throws IOException {
		if (m_block.size() == 0)
			return;
		m_out.write(m_block.size());
		m_block.writeTo(m_out);
		m_block.reset();
	}

	/** Write a 16 bit value, least significant byte first. */
	private void writeShort(int val) throws IOException {
		m_out.write(val & 0xFF);
		m_out.write((val >> 8) & 0xFF);
	}
}
