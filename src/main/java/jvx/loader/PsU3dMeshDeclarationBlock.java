package jvx.loader;

import java.io.DataOutputStream;

/**
* This Block declares all mesh properties, except for vertex and face lists. 
* 
*/
class PsU3dMeshDeclarationBlock extends PsU3dBlock {
	public String m_name;
	
	public int m_chainIndex = 0;
	public int m_meshAttributes = 0;
	public int m_faceCount = 0;
	public int m_positionCount    = 0;
	public int m_normalCount      = 0;
	public int m_diffuseColorCount = 0;
	public int m_specularColorCount = 0;
	public int m_textureCoordCount = 0;
	public int m_shadingCount = 0;
	
	/**
	 * Each per-shading array needs m_shadingCount entries, and m_textureCoordDimensions[i] needs
	 * at least m_textureLayerCount[i] entries.
	 */
	public int [] m_shadingAttributes;
	public int [] m_textureLayerCount;
	public int [][] m_textureCoordDimensions;
	public int [] m_originalShadingID;
	public int m_minimumResolution;
	public int m_maximumResolution;
	
	public int m_positionQualityFactor;
	public int m_normalQualityFactor;
	public int m_textureCoordQualityFactor;
	
	public float m_positionInverseQuant;
	public float m_normalInverseQuant;
	public float m_textureCoordInverseQuant;
	public float m_diffuseColorInverseQuant;
	public float m_specularColorInverseQuant;
	
	public float m_normalCreaseParameter;
	public float m_normalUpdateParameter;
	public float m_normalToleranceParameter;
	public int m_boneCount = 0;
	
	/**
	* Construct a Mesh Declaration Block
	*/
	public PsU3dMeshDeclarationBlock() {
		
		m_blockType = 0xFFFFFF31;

	} 
	
	/**
	 * There are 23 fixed 4-byte fields = 92 bytes, plus the name's length + 2. The addition order
	 * here differs from write's, which does not change the sum; write's order is the layout on
	 * disk.
	 */
	public void computeSize() {
		// Size of my data block.
		m_dataSize = (m_name.length()+2)+	//mesh name
					 //CHAIN INDEX
					 4+					
					 //MESH ATTRIBUTES
					 4+
					 //NUMFACE
					 4+
					 //NUMPOSITION
					 4+
					 //NUMNORMAL
					 4+
					 //NUMDIFFUSIVECOLOR
					 4+
					 //NUMSPECULARCOLOR
					 4+
					 //NUMTEXTURECOORD
					 4+
					 //NUMSHADING
					 4+
					 //MIN RESOLUTION
					 4+
					 //MAX RESOLUTION
					 4+
					 //POSITIONQUALITY
					 4+
					 //NORMALQUALITY
					 4+
					 //TEXTURECOORDQUALITY
					 4+
					 //POSITIONINVQUANT
					 4+
					 //NORMALINVQUANT 
					 4+
					 //TEXTURECOORDINVQUANT
					 4+
					 //DIFFUSECOLOR INVQUANT
					 4+
					 //SPECULARCOLOR INVQUANT
					 4+
					 //NORMALCREASEPARAM
					 4+
					 //NORMALUPDATEPARAM
					 4+
					 //NORMALTOLERANCE
					 4+
					 //BONECOUNT
					 4;
		
					 
		//SHADING DESCRIPTION
		for (int i=0; i<m_shadingCount;i++){
			// Each shading description is 12 bytes plus 4 per texture layer, so 2 layers take 20.
			m_dataSize+=4+			//shading attributes
						4+			//texture layer count
						4*m_textureLayerCount[i]+  //REPEAT: texture coord dimension
						4;			//original shading id
		}
		 
		m_metaDataSize = 0;
	}

	/**
	 * The shading descriptions sit between the shading count and the resolution fields. Moving
	 * them changes the file layout while computeSize's total stays the same.
	 */
	public void write(DataOutputStream out) {
		// Standard block header.
		super.write(out);
		// Every field after the name is 4 bytes, so only the name bears on padding.
		int dataCount=0;
		//MESH NAME
		dataCount += writeString(out, m_name);		
		
		//CHAIN INDEX
		writeUInt32(out, m_chainIndex);
		
		//MESH ATTRIBUTES
		writeUInt32(out, m_meshAttributes);
		
		//FACE COUNT
		writeUInt32(out, m_faceCount);

		//POSITION COUNT
		writeUInt32(out, m_positionCount);
		
		//NORMAL COUNT
		writeUInt32(out, m_normalCount);
		
		//DIFFUSIVECOLOR COUNT
		writeUInt32(out, m_diffuseColorCount);
		
		//SPECULARCOLOR COUNT
		writeUInt32(out, m_specularColorCount);
		
		//TEXTURE COUNT
		writeUInt32(out, m_textureCoordCount);
		
		//SHADING COUNT
		writeUInt32(out, m_shadingCount);
		
		//REPEAT:
		for (int i=0; i<m_shadingCount;i++){
			//SHADINGATTRIBUTES
			writeUInt32(out, m_shadingAttributes[i]);
			//TEXTURELAYER COUNT
			writeUInt32(out, m_textureLayerCount[i]);
			//TEXTURECOORDDIMENSION
			for (int j=0; j<m_textureLayerCount[i];j++){
				writeUInt32(out, m_textureCoordDimensions[i][j]);
			}
			//ORIGINALSHADINGID
			writeUInt32(out, m_originalShadingID[i]);
		}
		
		//MIN RESOLUTION
		writeUInt32(out, m_minimumResolution);
		//MAX RESOLUTION
		writeUInt32(out, m_maximumResolution);
		
		//POSITIONQUALITY
		writeUInt32(out, m_positionQualityFactor);
		//NORMALQUALITY
		writeUInt32(out, m_normalQualityFactor);
		//TEXCOORDQUALITY
		writeUInt32(out, m_textureCoordQualityFactor);
			
		//POSITIONINVQUANT
		writeFloat32(out, m_positionInverseQuant);
		//NORMALINVQUANT
		writeFloat32(out, m_normalInverseQuant);
		//TEXCOORDINVQUANT
		writeFloat32(out, m_textureCoordInverseQuant);
		//DIFFUSECOLORINVQUANT
		writeFloat32(out, m_diffuseColorInverseQuant);
		//SPECULARCOLORINVQUANT
		writeFloat32(out, m_specularColorInverseQuant);
		
		//NORMALCREASEPARAM
		writeFloat32(out, m_normalCreaseParameter);
		//NORMALUPDATEPARAM
		writeFloat32(out, m_normalUpdateParameter);
		//NORMALTOLERANCEPARAM
		writeFloat32(out, m_normalToleranceParameter);
		//BONECOUNT
		writeUInt32(out, m_boneCount);
		
		//PADDING
		writePaddingBytes(out, dataCount);
	}
	
}
