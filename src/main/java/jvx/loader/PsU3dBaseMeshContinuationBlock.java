/*
 * Holds one mesh's base geometry as a block and writes it little-endian through PsU3dBlock's
 * helpers. computeSize, which getSize calls, measures the block and also runs encode, which packs
 * each face's shading ID and per-corner attribute indices through an encoder into
 * m_compressedData. write then emits the name, seven counts, the float arrays and those words, so
 * computeSize must run before write. Which indices a corner carries depends on its face's shading
 * ID, looked up in m_bUseDiffuseColor, m_bUseSpecularColor and m_textureLayerCount.
 */
package jvx.loader;

import java.io.DataOutputStream;

class PsU3dBaseMeshContinuationBlock extends PsU3dBlock {
	/**
	 * When false, encode leaves the normal indices out of the face stream.
	 */
	public boolean m_bHasVertexNormals = true;
	public boolean m_bUseDiffuseColor[];
	public boolean m_bUseSpecularColor[];
	public int m_textureLayerCount[];
	public String m_name;
	public int m_chainIndex = 0;
	public int m_faceCount = 0;
	public int m_positionCount = 0;
	public int m_normalCount = 0;
	public int m_diffuseColorCount = 0;
	public int m_specularColorCount = 0;
	public int m_textureCoordCount = 0;
	public float m_basePosition[][];
	public float m_baseNormal[][];
	public float m_diffuseColor[][];
	public float m_specularColor[][];
	public float m_textureCoord[][];
	public int m_baseShadingID[];
	public int m_basePositionIndex[][];
	public int m_baseNormalIndex[][];
	public int m_baseDiffuseColorIndex[][];
	public int m_baseSpecularColorIndex[][];
	/**
	 * Indexed as [face][corner][texture layer].
	 */
	public int m_baseTextureCoordIndex[][][];

	private int[] m_compressedData;
	
	public PsU3dBaseMeshContinuationBlock(){
		m_blockType = 0xFFFFFF3B;           
	}

	public void computeSize() {
		// Name bytes plus their 2-byte length, then 7 uint32 values: the chain index and the six
		// counts that write emits.
		m_dataSize = m_name.length() + 2 + 7*4;

		// Positions and normals take 3 floats of 4 bytes each, colours and texture coordinates 4
		// floats, matching the loops in write.
		m_dataSize += 12 * m_positionCount; 
		m_dataSize += 12 * m_normalCount; 
		m_dataSize += 16 * m_diffuseColorCount; 
		m_dataSize += 16 * m_specularColorCount; 
		m_dataSize += 16 * m_textureCoordCount; 

		// encode the faces to obtain the size of the compressed data
		encode();
		// Example: name "m", 3 positions, nothing else and 5 compressed words give 31 + 36 + 20 =
		// 87 bytes, which getSize rounds to 88 and adds the 12-byte header to, for 100.
		m_dataSize += 4 * m_compressedData.length; 
	}
	
	private void encode() {
		encoder compressor = new encoder();
		for(int i=0; i<m_faceCount; ++i) {
			// The shading ID is written with context -1; each later index is written with its
			// array's count as context.
			compressor.writeCompressedU32(-1, m_baseShadingID[i]);
			for(int j=0; j<3; ++j) {
				compressor.writeCompressedU32(m_positionCount, 
							m_basePositionIndex[i][j]);
				if(m_bHasVertexNormals)
					compressor.writeCompressedU32(m_normalCount, 
							m_baseNormalIndex[i][j]);
				// The arrays indexed by shading ID must cover every ID used in m_baseShadingID.
				if(m_bUseDiffuseColor[m_baseShadingID[i]])
					compressor.writeCompressedU32(m_diffuseColorCount, 
							m_baseDiffuseColorIndex[i][j]);
				if(m_bUseSpecularColor[m_baseShadingID[i]])
					compressor.writeCompressedU32(m_specularColorCount, 
							m_baseSpecularColorIndex[i][j]);
				for(int k=0; k<m_textureLayerCount[m_baseShadingID[i]]; ++k)
					compressor.writeCompressedU32(m_textureCoordCount, 
							m_baseTextureCoordIndex[i][j][k]);
			} //j (degree)
		} //i (face)
		
		compressor.finalize();
		m_compressedData = compressor.getCompressedData();	
	}

	public void write(DataOutputStream out) {
		super.write(out);
		int padding = writeString(out, m_name);
		writeUInt32(out, m_chainIndex);
		writeUInt32(out, m_faceCount);
		writeUInt32(out, m_positionCount);
		writeUInt32(out, m_normalCount);
		writeUInt32(out, m_diffuseColorCount);
		writeUInt32(out, m_specularColorCount);
		writeUInt32(out, m_textureCoordCount);
		for(int i=0; i<m_positionCount; ++i)
			for(int j=0; j<3; ++j)
				writeFloat32(out, m_basePosition[i][j]);
		for(int i=0; i<m_normalCount; ++i)
			for(int j=0; j<3; ++j)
				writeFloat32(out, m_baseNormal[i][j]);
		for(int i=0; i<m_diffuseColorCount; ++i)
			for(int j=0; j<4; ++j)
				writeFloat32(out, m_diffuseColor[i][j]);
		for(int i=0; i<m_specularColorCount; ++i)
			for(int j=0; j<4; ++j)
				writeFloat32(out, m_specularColor[i][j]);
		for(int i=0; i<m_textureCoordCount; ++i)
			for(int j=0; j<4; ++j)
				writeFloat32(out, m_textureCoord[i][j]);
		for(int i=0; i<m_compressedData.length; ++i)
			writeUInt32(out, m_compressedData[i]);
			
		// Only the name leaves the stream off a 4-byte boundary, so its remainder alone sets the
		// trailing padding; in the example above a remainder of 3 gets one zero byte, for 88
		// bytes.
		writePaddingBytes(out, padding);
	}

	
}
