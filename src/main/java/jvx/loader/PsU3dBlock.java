/*
 * Base of the block types: a 12-byte header of block type, data size and metadata size, followed
 * by subclass data, all little-endian. Subclasses override computeSize to fill m_dataSize and
 * m_metaDataSize, and extend write by calling super.write first and then emitting their fields
 * with the helpers here, which write byte by byte and catch IOException without rethrowing it.
 */
package jvx.loader;

import java.io.DataOutputStream;
import java.io.IOException;

import jv.object.PsObject;

class PsU3dBlock extends PsObject {
	public int m_blockType;
	public int m_blockSize;
	public int m_dataSize;
	public int m_metaDataSize;

	public int getSize() {
		computeSize();
		// Each section is rounded up to a multiple of four: a data size of 37 gives 4*((37+3)/4) =
		// 40, so with no metadata the result is 12 + 40 = 52.
		return 12+4*((m_dataSize+3)/4)+4*((m_metaDataSize+3)/4);
	}

	public void computeSize() {}

	public void write(DataOutputStream out) {
		writeUInt32(out, m_blockType);  
		// The header holds the unpadded sizes; the padding bytes follow the data through
		// writePaddingBytes.
		writeUInt32(out, m_dataSize);
		writeUInt32(out, m_metaDataSize);
	}

	protected void writeUInt8(DataOutputStream out, int uint) {
		try {
			out.write((byte)uint);
		} catch (IOException e) { }
	}

	protected void writeUInt16(DataOutputStream out, int uint) {
		try {
			out.write((byte)uint);
			out.write((byte)(uint>>>8));
		} catch (IOException e) { }
	}
	
	protected void writeUInt32(DataOutputStream out, int uint) {
		try {
			out.write((byte)uint);
			out.write((byte)(uint>>>8));
			out.write((byte)(uint>>>+16));
			out.write((byte)(uint>>>24));
		} catch (IOException e) { }
	}

	protected void writeUInt64(DataOutputStream out, long uint) {
		try {
			out.write((byte)uint);
			out.write((byte)(uint>>>8));
			out.write((byte)(uint>>>16));
			out.write((byte)(uint>>>24));
			out.write((byte)(uint>>>32));
			out.write((byte)(uint>>>40));
			out.write((byte)(uint>>>48));
			out.write((byte)(uint>>>56));
		} catch (IOException e) { }
	}

	protected void writeFloat32(DataOutputStream out, float f) {
		// The IEEE bits are written lowest byte first, unlike DataOutputStream.writeFloat, which
		// is big-endian.
		int fi = Float.floatToIntBits(f);
		try {
			out.write((byte)fi);
			out.write((byte)(fi>>>8));
			out.write((byte)(fi>>>16));
			out.write((byte)(fi>>>24));
		} catch (IOException e) { }
	}

	protected void writeFloat64(DataOutputStream out, double d) {
		long di = Double.doubleToLongBits(d);
		try {
			out.write((byte)di);
			out.write((byte)(di>>>8));
			out.write((byte)(di>>>16));
			out.write((byte)(di>>>24));
			out.write((byte)(di>>>32));
			out.write((byte)(di>>>40));
			out.write((byte)(di>>>48));
			out.write((byte)(di>>>56));
		} catch (IOException e) { }
	}

	protected int writeString(DataOutputStream out, String name) {
		// writes a string as a 16 bit length followed by its bytes.
		// Returns the amount of written bytes beyond a multiple of four.
		writeUInt16(out, name.length());
		// Example: "abc" gives (2+3)%4 = 1, and writePaddingBytes(1) then adds 3 zeros for 8 bytes
		// in all; writeBytes keeps only the low byte of each char, so the written length matches
		// the byte count.
		int i = (2+name.length())%4;
		try{ out.writeBytes(name);
		} catch (IOException e) { }
		return i;
	}

	protected void writePaddingBytes(DataOutputStream out, int numBytes) {
		// add padding bytes to multiple of 4.
		if(numBytes%4 == 0) return;
		try {
			// numBytes is the remainder past a boundary, so 4 - numBytes zeros are written; a
			// remainder of 0 writes none.
			for(int i=numBytes; i<4; i++) out.write(0);
		} catch (IOException e) { }
	}
}
