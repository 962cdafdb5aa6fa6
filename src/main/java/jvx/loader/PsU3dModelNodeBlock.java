package jvx.loader;

import java.io.DataOutputStream;

/**
* This Block adds a model to the scene graph. 
* 
*/
class PsU3dModelNodeBlock extends PsU3dBlock {
	//0x0014
	//MODEL NODE NAME
	public String m_name;
	//PARENT COUNT
	public int m_parentNodeCount;
	//REPEAT Parent
	//PARENT NAME
	public String [] m_parentNodeName;
	//PARENT TRANSFORM
	public float [][][] m_parentNodeTransform;
	//_END REPEAT Parent
	//MESH RESOURCENAME
	public String m_resourceName;
	//MESH VISIBILITY
	public int m_modelVisibility = 3;
	
	/**
	* Construct a Model NODE Block
	*/
	public PsU3dModelNodeBlock() {
		m_blockType = 0xFFFFFF22;
	}
	
	/**
	 * Allocates one name and one 4x4 transform per parent, and drops any earlier entries.
	 * computeSize and write read exactly m_parentNodeCount entries.
	 */
	public void setNumParents( int numParents) {
		//NUM PARENTS
		m_parentNodeCount = numParents;
		//PARENT TRANSFORM
		m_parentNodeTransform = new float [numParents][4][4];
		//PARENT NAME
		m_parentNodeName = new String [numParents];
		
	}
	
	/**
	 * The fixed part is parent count 4 + visibility 4. Add the name and resource name at length +
	 * 2 each, and per parent its name at length + 2 plus 64 transform bytes.
	 */
	public void computeSize() {
		// Size of my data block.
		m_dataSize = m_name.length()+2+
		//PARENT COUNT	
			4+
		//RES NAME
			m_resourceName.length()+2+
		//MODELVISIBILITY
			4;
					 
		//REPEAT
		for (int i=0; i<m_parentNodeCount; i++) {
			//PARENT NAME
			m_dataSize += m_parentNodeName[i].length()+2+
			//PARENT TRANSFORM
				16*4;
		}
		m_metaDataSize = 0;
	}
		
	public void write(DataOutputStream out) {		
		// Standard block header.
		super.write(out);
		// Padding counts only strings, since the other fields are multiples of 4.
		int dataCount=0;
		//MODEL NODE NAME
		dataCount += writeString(out, m_name);
		//PARENT COUNT
		writeUInt32(out, m_parentNodeCount);
		//REPEAT(count = PARENT COUNT)
		for (int i=0; i<m_parentNodeCount; i++) {
			//PARENT NAME
			dataCount += writeString(out, m_parentNodeName[i]);
			//PARENT NODE TRANSFORM
			for (int j=0; j<4; j++)
				for (int k=0; k<4; k++)
					writeFloat32(out, m_parentNodeTransform[i][j][k]);
		}
		//MESH RESOURCE NAME
		dataCount += writeString(out, m_resourceName);
		//MODEL VISIBILITY
		writeUInt32(out, m_modelVisibility);
		//PADDING
		dataCount = dataCount % 4;
		writePaddingBytes(out, dataCount);
	}
}
