/*
 * Describes a group node with a name and any number of parents, each with a name and a 4x4 float
 * transform. setNumParents must run first to size the arrays, which the caller then fills before
 * computeSize and write.
 */
package jvx.loader;

import java.io.DataOutputStream;

class PsU3dGroupNodeBlock extends PsU3dBlock {
	public String m_name;
	public int m_parentNodeCount;
	public String m_parentNodeName[];
	public float m_parentNodeTransform[][][];
	
	public PsU3dGroupNodeBlock(){
		m_blockType = 0xFFFFFF21;
	}

	public void setNumParents(int numParents) {
		m_parentNodeCount = numParents;
		m_parentNodeTransform = new float[numParents][4][4];
		m_parentNodeName = new String[numParents];
	}

	public void computeSize() {
		m_dataSize = m_name.length() + 2 + 4;
		for(int i=0; i<m_parentNodeCount; ++i)
			m_dataSize += m_parentNodeName[i].length() + 2 + 4*4*4;
		m_metaDataSize = 0;
	}
	
	public void write(DataOutputStream out) {
		super.write(out);
		int padding = writeString(out, m_name);
		writeUInt32(out, m_parentNodeCount);
		for(int i=0; i<m_parentNodeCount; ++i) {
			padding += writeString(out, m_parentNodeName[i]);
			for(int j=0; j<4; ++j)
				for(int k=0; k<4; ++k)
					writeFloat32(out, m_parentNodeTransform[i][j][k]);
		}
		// The strings' remainders add up, and their sum mod 4 is the total misalignment; for
		// example, name "ab" (remainder 0) and one parent "x" (remainder 3) need one zero byte.
		padding = padding %4;
		writePaddingBytes(out, padding);
	}
	
}
