package jvx.loader;

import java.io.DataOutputStream;

/**
* The modifier chain block declares the type, processing scope,
* and parameters of a modifier chain. This block also identifies
* the modifier chain as either a constraint or a mesh modifier.
* 
*/
class PsU3dModifierChainBlock extends PsU3dBlock{
	public String m_name;
	public int m_type;
	public int m_attributes = 0;
	public float [] m_boundingSphere = new float [4];
	public float [] m_boundingBox = new float [6];
	public int m_modifierCount;
	// Lower level blocks
	public PsU3dBlock [] m_modifierDeclaration;
	
	public PsU3dModifierChainBlock(){
		m_blockType = 0xFFFFFF14;
	}
	
	/**
	 * Slots start null. Each must hold a block before computeSize or write, because both call into
	 * every slot.
	 */
	public void setNumModifiers(int numModifiers){
		m_modifierCount = numModifiers;
		m_modifierDeclaration = new PsU3dBlock[numModifiers];
	}
	
	// Overide
	public void computeSize() {
		// Name bytes are rounded up to a multiple of 4. Length 5 gives 7, then 8 bytes; length 2
		// gives 4, then 4.
		m_dataSize = 4*((m_name.length()+2+3)/4) + //MODIFIER NAME PADDED TO MULTIPLE 4
					 4 +	//MODIFIER TYPE
					 4 +	//ATTRIBUTE TYPE
					 4;		//MODIFIER COUNT
		
		//BOUNDING SPHERE & BOUNDING BOX
		if ((1 & m_attributes) == 1)
			m_dataSize += 4*4;
		// Bit 1 adds the 4-float sphere (16 bytes) and bit 2 the 6-float box (24 bytes). write
		// tests the same bits in the same order.
		if ((2 & m_attributes) == 2)
			m_dataSize += 6*4;
		
		//Modifier Declaration
		for (int i=0; i<m_modifierCount; i++){
			m_dataSize += m_modifierDeclaration[i].getSize();
		}
		
		m_metaDataSize = 0;	
	}
	
	//Overide
	public void write(DataOutputStream out){
		super.write(out);
		int dataCount=0;
		//MODIFIER NAME
		dataCount += writeString(out, m_name);
		//MODIFIER TYPE
		writeUInt32(out, m_type);		
		//ATTRIBUTES
		writeUInt32(out, m_attributes);
		//BOUNDING SPHERE (4xfloat)
		if ((1 & m_attributes) == 1){
			for (int i=0; i<4; i++) {
				writeFloat32(out, m_boundingSphere[i]);
			}
		}
		//BOUNDING BOX (6xfloat)
		if ((2 & m_attributes) == 2){
			for (int i=0; i<6; i++){
				writeFloat32(out, m_boundingBox[i]);
			}
		}
		//PADDING FOR MODIFIER NAME
		writePaddingBytes(out, dataCount);

		//modifier count.
		writeUInt32(out, m_modifierCount);
		
		//Modifier Declaration Block
		for (int i=0; i<m_modifierCount; i++){
			// Child blocks are written whole, in array order, right after the count.
			m_modifierDeclaration[i].write(out);
		}
				
	}
		
}
