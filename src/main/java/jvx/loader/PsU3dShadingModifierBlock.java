package jvx.loader;

import java.io.DataOutputStream;

/**
* The shading modifier block declares vertex shader lists for a
* mesh. 
* 
*/
class PsU3dShadingModifierBlock extends PsU3dBlock {
	public String m_name;
	public int m_chainIndex;
	public int m_attributes = 0;
	public int m_shaderListCount;
	
	/**
	 * m_shaderCount needs m_shaderListCount entries, and m_shaderName[i] needs at least
	 * m_shaderCount[i] names.
	 */
	public int [] m_shaderCount;
	public String [][] m_shaderName;
	
	/**
	* Construct a Shading Modifier Block
	*/
	public PsU3dShadingModifierBlock () {
		m_blockType = 0xFFFFFF45;
	}
	
	/**
	 * With name "M" and one list holding "S1" and "S2": 3 + 12 + 4 + 4 + 4 = 27.
	 */
	public void computeSize() {
		// Size of my data block.
		m_dataSize = (m_name.length()+2)+
					//CHAIN INDEX
					4+					
					//ATTRIBUTES
					4+
					//SHADING COUNT
					4;		
		//REPEAT
		for (int i=0; i<m_shaderListCount;i++){
			m_dataSize+=4;			//shader count
			for (int j=0; j<m_shaderCount[i]; j++){
				m_dataSize+=m_shaderName[i][j].length()+2;	//shader name
			}
		}
		 
		m_metaDataSize = 0;
	}
	
	// Overide
	public void write(DataOutputStream out){
		// Standard block header.
		super.write(out);
		int dataCount=0;
		//MODIFIER NAME
		dataCount += writeString(out, m_name);
		//CHAIN INDEX
		writeUInt32(out, m_chainIndex);
		//MODIFIER ATTRIBUTES
		writeUInt32(out, m_attributes);	
		//SHADER LIST COUNT
		writeUInt32(out, m_shaderListCount);	
		//REPEAT(shader list count)
		for (int i=0; i<m_shaderListCount; i++){
			//SHADER COUNT
			writeUInt32(out, m_shaderCount[i]);
			//SHADER NAME
			for (int j=0; j<m_shaderCount[i]; j++){
				dataCount += writeString(out, m_shaderName[i][j]);
			}
		}
		
		// Only name strings are counted, because all other fields are 4 bytes.
		dataCount = dataCount % 4;
		writePaddingBytes(out, dataCount);
		
	}

}
