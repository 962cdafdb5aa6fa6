package jvx.loader;

import java.io.DataOutputStream;
import java.io.IOException;

/**
* The texture continuation block declares continuation image info for
* compressed texture resources.
* 
*/
class PsU3dTextureContinuationBlock extends PsU3dBlock{
	public String m_name;
	public int m_continuationImageIndex;
	/**
	 * Must be non-null before computeSize or write. Its whole length is written after the index.
	 */
	public byte[] m_imageData;
	
	/**
	* Construct Continuation block
	*/
	public PsU3dTextureContinuationBlock(){
		m_blockType = 0xFFFFFF5C;// Block type


	}
	
	/**
	* Compute size of this block. Depends on name and image data. 
	*/
	public void computeSize() {
		// Size of my data block.
		m_dataSize = (m_name.length()+2)+
						//CONTINUATION IMAGE INDEX
						4;
		//IMAGE DATA
		m_dataSize += m_imageData.length;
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
		//CONTINUATION IMAGE INDEX
		writeUInt32(out, m_continuationImageIndex);
		try{
			out.write(m_imageData);
		}catch(IOException e){
			throw new RuntimeException("Failed to write texture continuation image data", e);
		}		
		// Raw image bytes have arbitrary length, so they count toward padding too. Name "T" (3)
		// plus 10 bytes gives 13 % 4 = 1.
		dataCount = (dataCount+m_imageData.length) % 4;
		//PADDING
		writePaddingBytes(out, dataCount);
	}


}
