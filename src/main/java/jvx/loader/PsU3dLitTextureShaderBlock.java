package jvx.loader;

import java.io.DataOutputStream;

/**
* The lit texture shader block declares the lighting, texturing,
* blending, rendering pass, and alpha test setup for vertices
* and faces of a mesh resource.
* 
*/
class PsU3dLitTextureShaderBlock extends PsU3dBlock {
	public String m_name;
	public int m_attributes = 1;
	public float m_alphaTestReference = 0.f;
	public int m_alphaTestFunction = 0x617;
	public int m_colorBlendFunction = 0x606;
	public int m_renderPassFlags = 1;
	public int m_shaderChannels = 0;
	public int m_alphaTextureChannels = 0;
	
	public String m_materialName;
	public int m_activeTextureCount;	
	/**
	 * Per-texture arrays are indexed 0..m_activeTextureCount-1 and packed in order, not by channel
	 * bit number. Each needs at least that many entries.
	 */
	public String [] m_textureName;
	public float [] m_textureIntensity;
	public int [] m_blendFunction;
	public int [] m_blendSource;
	public float [] m_blendConstant;
	public int [] m_textureMode;
	public float [][][] m_textureTransformMatrix;
	public float [][][] m_textureWrapMatrix;
	public int [] m_textureRepeat;	
	
	/**
	* Construct a Lit Texture Shader Block
	*/
	public PsU3dLitTextureShaderBlock() {
		m_blockType = 0xFFFFFF53;
	}
	
	public void computeSize() {
		// Size of my data block.
		m_dataSize = (m_name.length()+2)+
					(m_materialName.length()+2)+
					//ATTRIBUTES
					4+	
					//ALPHA_TEST_REFERENCE
					4+
					//ALPHA_TEST_FUNC
					4+
					//COLOR_BLEND_FUNC
					4+
					//RENDER_PASS_FLAGS
					4+
					//SHADER_CHANNELS
					4+
					//ALPHA_TEXTURE_CHANNEL
					4;
		//ACTIVE_TEXTURE_COUNT		
		//count active texture
		m_activeTextureCount=0;
		// Active textures are the set bits among the low 8 bits of m_shaderChannels, so 0x05 gives
		// 2. write reuses this count, so computeSize must run first.
		for (int i=0; i<8; i++) {
			if ((m_shaderChannels >>> i & 1)==1) m_activeTextureCount++;
		}	
		
		for (int i=0; i<m_activeTextureCount; i++) {
			// Non-string bytes per texture are 4 + 1 + 1 + 4 + 1 + 64 + 64 + 1 = 140, a multiple
			// of 4. That is why write pads on string bytes alone.
			m_dataSize+=	//TEXTURE_NAME
							(m_textureName[i].length()+2)+
							//TEXTURE_INTENSITY
							4+
							//TEXTURE_BLEND_FUNC
							1+
							//TEXTURE_BLEND_SRC
							1+
							//TEXTURE_BLEND_CONST
							4+
							//TEXTURE_MODE
							1+
							//TEXTURE_TRANSFORM
							(16*4)+
							//TEXTURE_WRAP_MATRIX
							(16*4)+
							//TEXTURE_REPEAT
							1;
		}
		
		m_metaDataSize = 0;
	}
		
	public void write(DataOutputStream out) {
		// Standard block header.
		super.write(out);
		int dataCount=0;
		//SHADER_NAME
		dataCount += writeString(out, m_name);
		//ATTRIBUTES
		writeUInt32(out, m_attributes);
		//ALPHA_TEST_REFERENCE
		writeFloat32(out, m_alphaTestReference);
		//ALPHA_TEST_FUNC
		writeUInt32(out, m_alphaTestFunction);
		//COLOR_BLEND_FUNC
		writeUInt32(out, m_colorBlendFunction);
		//RENDER_PASS_FLAGS
		writeUInt32(out, m_renderPassFlags);
		//SHADER_CHANNELS
		writeUInt32(out, m_shaderChannels);
		//ALPHA_TEXTURE_CHANNEL
		writeUInt32(out, m_alphaTextureChannels);
		//MATERIAL_NAME
		dataCount += writeString(out, m_materialName);
		
		// The loop bound comes from the last computeSize call. Changing m_shaderChannels
		// afterwards without recomputing makes the size and the output disagree.
		for (int i=0; i<m_activeTextureCount; i++){
			//TEXTURE_NAME
			dataCount += writeString(out, m_textureName[i]);
			//TEXTURE_INTENSITY
			writeFloat32(out, m_textureIntensity[i]);
			//TEXTURE_BLEND_FUNC
			writeUInt8(out, m_blendFunction[i]);
			//TEXTURE_BLEND_SRC
			writeUInt8(out, m_blendSource[i]);
			//TEXTURE_BLEND_CONST
			writeFloat32(out, m_blendConstant[i]);
			//TEXTURE_MODE
			writeUInt8(out, m_textureMode[i]);
			//TEXTURE_TRANSFORM
			for (int j=0; j<4; j++)
				for (int k=0; k<4; k++)
					writeFloat32(out, m_textureTransformMatrix[i][j][k]);
			//TEXTURE_WRAP_MATRIX
			for (int j=0; j<4; j++)
				for (int k=0; k<4; k++)
					writeFloat32(out, m_textureWrapMatrix[i][j][k]);
			//TEXTURE_REPEAT
			writeUInt8(out, m_textureRepeat[i]);
		}
		
		//PADDING
		dataCount = dataCount % 4;
		writePaddingBytes(out, dataCount);
	}
}
