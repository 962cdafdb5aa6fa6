package jvx.loader;

import java.io.DataOutputStream;

/**
* The material resource block declares material properties for vertices
*and faces of a mesh resource.
* 
*/
class PsU3dMaterialResourceBlock extends PsU3dBlock {
	public String m_name;
	/**
	 * 63 has the six low bits set.
	 */
	public int m_attributes = 63;
	public float m_ambientRed;
	public float m_ambientGreen;
	public float m_ambientBlue;
	public float m_diffuseRed;
	public float m_diffuseGreen;
	public float m_diffuseBlue;
	public float m_specularRed;
	public float m_specularGreen;
	public float m_specularBlue;
	public float m_emissiveRed;
	public float m_emissiveGreen;
	public float m_emissiveBlue;
	public float m_reflectivity;
	public float m_opacity;
	
	
	/**
	* Construct a Material BLock
	*/
	public PsU3dMaterialResourceBlock() {
		m_blockType = 0xFFFFFF54;
	}
	
	/**
	 * The fixed part is 4 attributes + four RGB triples of 12 bytes + reflectivity 4 + opacity 4 =
	 * 60, plus the name's length + 2. Name "M" gives 63.
	 */
	public void computeSize() {
		// Size of my data block.
		m_dataSize = (m_name.length()+2)+
					//ATTRIBUTES
					4+	
					//AMBIENT
					12+
					//DIFFUSE
					12+
					//SPECULAR
					12+
					//EMISSIVE
					12+
					//REFLECT
					4+
					//OPACITY
					4;
		
		m_metaDataSize = 0;
	}
		
	/**
	 * Every field after the name is a 4-byte value, so only the name's byte count bears on
	 * padding. The field order here is the order on disk.
	 */
	public void write(DataOutputStream out) {
		// Standard block header.
		super.write(out);
		int dataCount=0;
		//MATERIAL NAME
		dataCount += writeString(out, m_name);		
		
		//ATTRIBUTES
		writeUInt32(out, m_attributes);
		
		//AMBIENT_RED
		writeFloat32(out, m_ambientRed);
		//AMBIENT_GREEN
		writeFloat32(out, m_ambientGreen);
		//AMBIENT_BLUE
		writeFloat32(out, m_ambientBlue);
		//DIFFUSE_RED
		writeFloat32(out, m_diffuseRed);
		//DIFFUSE_GREEN
		writeFloat32(out, m_diffuseGreen);
		//DIFFUSE_BLUE
		writeFloat32(out, m_diffuseBlue);
		//SPECULAR_RED
		writeFloat32(out, m_specularRed);
		//SPECULAR_GREEN
		writeFloat32(out, m_specularGreen);
		//SPECULAR_BLUE
		writeFloat32(out, m_specularBlue);
		//EMISSIVE_RED
		writeFloat32(out, m_emissiveRed);
		//EMISSIVE_GREEN
		writeFloat32(out, m_emissiveGreen);
		//EMISSIVE_BLUE
		writeFloat32(out, m_emissiveBlue);
		//REFLECTIVITY
		writeFloat32(out, m_reflectivity);
		//OPACITY
		writeFloat32(out, m_opacity);
		
		//PADDING
		writePaddingBytes(out, dataCount);
	}
	
}
