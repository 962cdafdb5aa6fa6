/*
 * Serializes one view node as a block: the view's name, its parent nodes with their 4x4
 * transforms, the view resource name, clip planes, projection, viewport, and lists of backdrop and
 * overlay textures. Callers fill the public fields, allocating parent arrays with setNumParents,
 * then call computeSize and write. computeSize and write branch on the same attribute bits and
 * iterate the same counts, so the byte count matches the bytes written.
 */
package jvx.loader;

import java.io.DataOutputStream;

/**
 * Block writing a U3D view node.
 */
class PsU3dViewNodeBlock extends PsU3dBlock {
	// Member Definitions


	public String m_name;
	/**
	 * Loops in computeSize and write read this many entries from the parent name and transform
	 * arrays, so the arrays must be at least this long.
	 */
	public int m_parentNodeCount;
	public String[]	m_parentNodeName;
	public float[][][]	m_parentNodeTransform;
	public String m_resourceName;
	/**
	 * With the default of 0, both bits tested below are clear, so write emits the projection
	 * value.
	 */
	public int m_viewNodeAttributes = 0;
	public float m_viewNearClip;
	public float m_viewFarClip;
	public float m_viewProjection;
	public float m_viewOrthographicHeight;
	public float m_viewPortWidth;
	public float m_viewPortHeight;
	public float m_viewPortHorizontalPos;
	public float m_viewPortVerticalPos;
	/**
	 * The eight backdrop arrays must each hold at least this many entries before computeSize or
	 * write runs; the overlay count and arrays follow the same rule.
	 */
	public int m_backdropCount;
	String[] m_backdropTextureName;
	float[] m_backdropTextureBlend;
	float[] m_backdropRotation;
	float[] m_backdropLocationX;
	float[] m_backdropLocationY;
	int[] m_backdropRegistrationPointX;
	int[] m_backdropRegistrationPointY;
	float[] m_backdropScaleX;
	float[] m_backdropScaleY;
	public int m_overlayCount;
	String[] m_overlayTextureName;
	float[] m_overlayTextureBlend;
	float[] m_overlayRotation;
	float[] m_overlayLocationX;
	float[] m_overlayLocationY;
	int[] m_overlayRegistrationPointX;
	int[] m_overlayRegistrationPointY;
	float[] m_overlayScaleX;
	float[] m_overlayScaleY;


	/**
	 * Constructor for PsU3dViewNodeBlock
	 */
	public PsU3dViewNodeBlock() {
		super();
		m_blockType = 0xFFFFFF24;
	}

	/**
	 * Allocates the names and transforms of the given number of parents.
	 * @param numParents
	 */
	public void setNumParents(int numParents) {
		// Replaces any earlier arrays, so names and transforms must be set after this call.
		m_parentNodeCount = numParents;
		m_parentNodeTransform = new float[numParents][4][4];
		m_parentNodeName = new String[numParents];
	}

	/**
	 * Computes the data size of this block.
	 */
	public void computeSize() {

		// name
		m_dataSize = m_name.length();
		// Each string adds its char count plus 2. For example, name "cam", resource "r", one
		// parent "p", attributes 0 and no textures give 5+2+4+67+12+4+16+4+4 = 118.
		m_dataSize += 2;
		// resource name
		m_dataSize += m_resourceName.length();
		m_dataSize += 2;
		// num parents
		m_dataSize += 4;
		for (int i = 0; i < m_parentNodeCount; i++) {
			// parent name
			m_dataSize += m_parentNodeName[i].length();
			m_dataSize += 2;
			// parent transform
			m_dataSize += 16*4;
		}

		// view attributes
		m_dataSize += 12;
		// Bit 4 drops the projection-or-height float; write tests the same bit.
		if ((m_viewNodeAttributes & 4) 
			!= 4) {
			// projection or orthographic height
			m_dataSize += 4;
		}
		// viewport position
		m_dataSize += 16;
		// backdrop count
		m_dataSize += 4;
		for (int i = 0; i < m_backdropCount; i++) {
			// backdrop texture name
			m_dataSize += m_backdropTextureName[i].length();
			m_dataSize += 2;
			// backdrop texture parameter
			m_dataSize += 4*8;
		}
		// overlay count
		m_dataSize += 4;
		for (int i = 0; i < m_overlayCount; i++) {
			// overlay texture name
			m_dataSize += m_overlayTextureName[i].length();
			m_dataSize += 2;
			// overlay texture parameter
			m_dataSize += 4*8;
		}

		m_metaDataSize = 0;
	}

	public void write(DataOutputStream out)
	{
		super.write(out);

		// The return values of the writeString calls are summed and reduced modulo 4 at the end to
		// choose the trailing padding.
		int padding = writeString(out, m_name);

		writeUInt32(out, m_parentNodeCount);

		for (int i = 0; i < m_parentNodeCount; i++) {
			padding += writeString(out, m_parentNodeName[i]);

			for (int j = 0; j < 4; j++) {
				for (int k = 0; k < 4; k++) {
					writeFloat32(out, m_parentNodeTransform[i][j][k]);
				}
			}
		}

		padding += writeString(out, m_resourceName);

		writeUInt32(out, m_viewNodeAttributes);
		writeFloat32(out, m_viewNearClip);
		writeFloat32(out, m_viewFarClip);

		// When bit 4 is clear, bit 2 chooses orthographic height over projection; either way only
		// one float is written.
		if ((m_viewNodeAttributes & 4) 
			!= 4) {
			// perspective has a different entry than orthographic

			if ((m_viewNodeAttributes & 2) 
				== 2) {
				writeFloat32(out, m_viewOrthographicHeight);
			} else {
				writeFloat32(out, m_viewProjection);
			}
		}

		writeFloat32(out, m_viewPortWidth);
		writeFloat32(out, m_viewPortHeight);
		writeFloat32(out, m_viewPortHorizontalPos);
		writeFloat32(out, m_viewPortVerticalPos);

		writeUInt32(out, m_backdropCount);
		for (int i = 0; i < m_backdropCount; i++) {
			padding += writeString(out, m_backdropTextureName[i]);

			writeFloat32(out, m_backdropTextureBlend[i]);
			writeFloat32(out, m_backdropRotation[i]);
			writeFloat32(out, m_backdropLocationX[i]);
			writeFloat32(out, m_backdropLocationY[i]);
			writeUInt32(out, m_backdropRegistrationPointX[i]);
			writeUInt32(out, m_backdropRegistrationPointY[i]);
			writeFloat32(out, m_backdropScaleX[i]);
			writeFloat32(out, m_backdropScaleY[i]);
		}


		writeUInt32(out, m_overlayCount);
		for (int i = 0; i < m_overlayCount; i++) {
			padding += writeString(out, m_overlayTextureName[i]);

			writeFloat32(out, m_overlayTextureBlend[i]);
			writeFloat32(out, m_overlayRotation[i]);
			writeFloat32(out, m_overlayLocationX[i]);
			writeFloat32(out, m_overlayLocationY[i]);
			writeUInt32(out, m_overlayRegistrationPointX[i]);
			writeUInt32(out, m_overlayRegistrationPointY[i]);
			writeFloat32(out, m_overlayScaleX[i]);
			writeFloat32(out, m_overlayScaleY[i]);
		}

		// Only the remainder of the summed writeString returns is passed to writePaddingBytes.
		padding %= 4;

		writePaddingBytes(out, padding);
	}


}
