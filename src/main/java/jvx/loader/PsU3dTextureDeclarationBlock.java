package jvx.loader;

import java.io.DataOutputStream;

/**
* Texture resource block
* 
*/
class PsU3dTextureDeclarationBlock extends PsU3dBlock{
	public String m_name;
	public int m_textureHeight;
	public int m_textureWidth;
	public int m_textureImageType;
	public int m_continuationImageCount;
	public int [] m_compressionType;
	public int [] m_textureImageChannels;
	public int [] m_continuationImageAttributes;
	public int [] m_imageDataByteCount;
	/**
	 * m_imageUrlCount and m_imageUrl are read only for images with attribute bit 0 set, and
	 * m_imageDataByteCount only when it is clear. All arrays need m_continuationImageCount
	 * entries.
	 */
	public int [] m_imageUrlCount;
	public String [][] m_imageUrl;
	
	/**
	* Construct an Texture declation block
	*/
	public PsU3dTextureDeclarationBlock(){
		m_blockType = 0xFFFFFF55;// Block type
	}
	
	/**
	* Compute size of this block. Depends on name and continuation images.
	*/
	public void computeSize() {
		// Size of my data block.
		m_dataSize = (m_name.length()+2)+
						//TEXTURE HEIGHT
						4+
						//TEXTURE WIDTH
						4+
						//IMAGE TYPE
						1+
						//COUNT
						4;
		//REPEAT(CONTINUATIONIMAGECOUNT)
		for (int i=0; i<m_continuationImageCount; i++){
			 //COMPRESSION TYPE
			 //TEXTUREIMAGECHANNELS
			 //CONTINUATION ATTR
			 m_dataSize+= 4;
			 // Each image takes 1 compression byte + 1 channel byte + 2 attribute bytes = 4. Bit 0
			 // then selects a URL count plus URL strings, otherwise a 4-byte data byte count.
			 if ((m_continuationImageAttributes[i] & 0x0001) == 0x0001){
				//IMAGE URL COUNT
				m_dataSize+= 4;
				for (int j=0; j<m_imageUrlCount[i]; j++){
					//IMAGE URL
					m_dataSize+=m_imageUrl[i][j].length()+2;
				}
			 }			
			 else{
				 //IMAGE DATA BYTE COUNT
				 m_dataSize+=4;
			 }
		}
		
		//META DATA
		m_metaDataSize = 0;
	}
	
	/**
	* write out this block.
	*/
	public void write(DataOutputStream out){
		super.write(out);		
		int dataCount = 0;
		//TEXTURE NAME
		dataCount += writeString(out, m_name);
		//TEXTURE HEIGHT
		writeUInt32(out, m_textureHeight);
		//TEXTURE WIDTH
		writeUInt32(out, m_textureWidth);
		//TEXTURE IMAGE TYPE
		writeUInt8(out, m_textureImageType);
		dataCount += 1;
		//COUNT
		writeUInt32(out, m_continuationImageCount);
		for (int i=0; i<m_continuationImageCount;i++){
			//COMPRESSION TYPE
			writeUInt8(out, m_compressionType[i]);
			//TEXTUREIMAGECHANNELS
			writeUInt8(out, m_textureImageChannels[i]);
			//CONTINUATION ATTR
			writeUInt16(out, m_continuationImageAttributes[i]);
			// Must test the same bit as computeSize, or the declared size and the bytes written
			// disagree.
			if ((m_continuationImageAttributes[i] & 0x0001) == 0x0001){
					//IMAGE URL COUNT
					writeUInt32(out, m_imageUrlCount[i]);
					for (int j=0; j<m_imageUrlCount[i]; j++){
						//IMAGE URL
						dataCount+= writeString(out, m_imageUrl[i][j]);
					}
				 }			
				 else{
					 //IMAGE DATA BYTE COUNT
					 writeUInt32(out, m_imageDataByteCount[i]);
				 }
		}
		// URL strings are counted together with the name for padding.
		dataCount = dataCount % 4;
		//PADDING
		writePaddingBytes(out, dataCount);
	}
}
