package jvx.loader;

import java.io.DataOutputStream;

class PsU3dLightNodeBlock extends PsU3dBlock {
	//0x0014
	//LIGHT NAME
	public String m_name;
	//PARENT NODE COUNT
	public int m_parentNodeCount;
	//REPEAT(1 x ) (count: "Parent node count") 	
	//PARENT NODE NAME
	public String [] m_parentNodeName;
	//PARENT NODE TRANSFORM
	public float [][][] m_parentNodeTransform;
	//LIGHT RESOURCE NAME
	public String m_resourceName;
	
	/**
	* Construct a Light Node Block
	*/
	public PsU3dLightNodeBlock( int numParents) {
		// U3D block id.
		m_blockType = 0xFFFFFF23;
	}
	
	/**
	 * Allocates one name and one 4x4 transform per parent. Call this before filling them, since a
	 * second call drops earlier entries. computeSize and write read exactly m_parentNodeCount
	 * entries.
	 */
	public void setNumParents( int numParents) {
		//PARENT NODE COUNT
		m_parentNodeCount = numParents;
		//PARENT NODE TRANSFORM
		m_parentNodeTransform = new float [numParents][4][4];
		//PARENT NODE NAME
		m_parentNodeName = new String [numParents];
		
	}
	
	/**
	 * Each string counts its length + 2, and each parent transform counts 16 floats = 64 bytes.
	 * For name "L", resource "R" and one parent "P": 3 + 4 + 3 + 3 + 64 = 77.
	 */
	public void computeSize() {
		// Size of my data block.
		//LIGHT NAME
		m_dataSize = m_name.length()+2+
		//PARENT NODE COUNT	
			4+
		//LIGHT RESOURCE NAME
			m_resourceName.length()+2;
		//REPEAT
		for (int i=0; i<m_parentNodeCount; i++) {
			//PARENT NODE NAME
			m_dataSize += m_parentNodeName[i].length()+2+
			//PARENT NODE TRANSFORM
				16*4;
		}
		m_metaDataSize = 0;
	}
		
	public void write(DataOutputStream out) {	
		// Standard block header.
		super.write(out);
		// Only strings are counted for padding. The count and the transform floats are whole
		// multiples of 4 bytes.
		int dataCount=0;
		//LIGHT NAME
		dataCount += writeString(out, m_name);
		//PARENT NODE COUNT
		writeUInt32(out, m_parentNodeCount);
		//REPEAT (count: "Parent node count")
		for (int i=0; i<m_parentNodeCount; i++) {
			//PARENT NODE NAME
			dataCount += writeString(out, m_parentNodeName[i]);
			//PARENT NODE TRANSFORM
			for (int j=0; j<4; j++)
				for (int k=0; k<4; k++)
					writeFloat32(out, m_parentNodeTransform[i][j][k]);
		}
		//LIGHT RESOURCE NAME
		dataCount += writeString(out, m_resourceName);
		//PADDING
		dataCount = dataCount % 4;
		writePaddingBytes(out, dataCount);
	}
}
