package jvx.loader;

import java.io.DataOutputStream;

/**
 * Block writing a U3D view resource.
 */
class PsU3dViewResourceBlock extends PsU3dBlock {
	// Member Definitions
	public String m_name;
	public int m_passCount;
	public String[] m_rootNodeName;
	public int[] m_renderAttributes;
	public int[] m_fogMode;
	public float[] m_fogColorRed;
	public float[] m_fogColorGreen;
	public float[] m_fogColorBlue;
	public float[] m_fogColorAlpha;
	public float[] m_fogNearValue;
	public float[] m_fogFarValue;


	/**
	 * Constructor for PsU3dViewResourceBlock
	 */
	public PsU3dViewResourceBlock() {
		super();
		m_blockType = 0xFFFFFF52;
	}

	/**
	 * Computes the data size of this block.
	 */
	public void computeSize() {

		// name
		m_dataSize = m_name.length();
		// Per pass: root name characters plus 2, then 4+4+24 bytes. For example, name "v" and one
		// pass with root "n" give 3+4+35 = 42.
		m_dataSize += 2;
		// pass count
		m_dataSize += 4;
		for (int i = 0; i < m_passCount; i++) {
			// root node name
			m_dataSize += m_rootNodeName[i].length();
			m_dataSize += 2;
			// render attributes
			m_dataSize += 4;
			// fog mode
			m_dataSize += 4;
			// fog color, near and far values
			m_dataSize += 4*6;
		}
		m_metaDataSize = 0;
	}

	/**
	 * Writes this block.
	 * @param out
	 */
	public void write(DataOutputStream out) {
		super.write(out);

		int padding = writeString(out, m_name);

		writeUInt32(out, m_passCount);
		// Each per-pass array needs at least m_passCount entries.
		for (int i = 0; i < m_passCount; i++) {
			padding += writeString(out, m_rootNodeName[i]);
			writeUInt32(out, m_renderAttributes[i]);
			writeUInt32(out, m_fogMode[i]);

			writeFloat32(out, m_fogColorRed[i]);
			writeFloat32(out, m_fogColorGreen[i]);
			writeFloat32(out, m_fogColorBlue[i]);
			writeFloat32(out, m_fogColorAlpha[i]);
			writeFloat32(out, m_fogNearValue[i]);
			writeFloat32(out, m_fogFarValue[i]);
		}
		padding %= 4;
		writePaddingBytes(out, padding);
	}


}
