package jvx.loader;

import java.io.DataOutputStream;

import jv.object.PsConfig;

/**
* The header block of a U3D file.
* 
*/
class PsU3dHeaderBlock extends PsU3dBlock {	
	/**
	 * Shared by every header block. When false, computeSize reserves no metadata bytes and write
	 * emits no key/value pair, so both must see the same value.
	 */
	private static boolean m_bWriteMetaData = true;
	//////////////////////////////////////////////////////////////////////////////////////////
	//0x0014		Header block (0x00443355 in little-endian format)
		public int m_version	= 0;
		public int m_profileIdentifier = 0;
		public int   m_declarationSize	= 0;	
		public long m_fileSize	= 0;
		public int m_characterEncoding = 106;	
	//CONDITIONAL (if_(m_profileIdentifier & 0x00000008)==0x00000008)
		public double m_unitsScalingFactor = 1.0;
	//CONDITIONAL

	//METADATA: property name of meta data after header.
		String cbKey = "cb";
		String cb;
		
	public PsU3dHeaderBlock() {
		// U3D header block id.
		m_blockType = 0x00443355;
		// Creator.
		cb = "Created by JavaView (version "+PsConfig.getVersion()+"). "
			+ "Authors: "+PsConfig.getAuthors()+" (www.geometry-viewer.example).";
	}
	
	/**
	 * The fixed part is 4 (version) + 4 (profile) + 4 (declaration size) + 8 (file size) + 4
	 * (encoding) = 24. Metadata takes count 4 + reserved 4 + each string's length + 2, so key "cb"
	 * takes 4.
	 */
	public void computeSize() {
		// Size of my data block.
		m_dataSize=24; // 6 integers.
		//CONDITIONAL (if_(m_profileIdentifier & 0x00000008)==0x00000008)
		if ((m_profileIdentifier & 0x00000008) == 0x00000008) {
			// The units scaling factor is a 64-bit float, written only under this same bit test.
			m_dataSize+=8;
		}
		//CONDITIONAL
		if (m_bWriteMetaData) {
			// Extra space for meta data.
			m_metaDataSize = 4+4+
							 cbKey.length()+2+
							 cb.length()+2;
		} else
			m_metaDataSize = 0;
	}
	
	public void write(DataOutputStream out) {
		// Standard block header.
		super.write(out);
		// Version of u3d writer.
		writeUInt32(out, m_version);
		// Profile identifier.
		writeUInt32(out, m_profileIdentifier);
		// Declaration size.
		writeUInt32(out, m_declarationSize);
		// File size (8 bytes).
		writeUInt64(out, m_fileSize);
		// Character encoding.
		writeUInt32(out, m_characterEncoding);
		//CONDITIONAL (if_(m_profileIdentifier & 0x00000008)==0x00000008)
		if ((m_profileIdentifier & 0x00000008) == 0x00000008) {
			writeFloat64(out, m_unitsScalingFactor);
		}
		//CONDITIONAL
		
		//METADATA
		if (m_bWriteMetaData) {
			//FILL AS: 1 ("number of key-cdata pairs")
				writeUInt32(out, 1);
			//FILL AS: 0 ("reserved_for_future_usage")
				writeUInt32(out, 0);
		//REPEAT(1x) (count: "number of key-cdata pairs")
				int metaCount = 0;
			//KEY
				metaCount+=writeString(out, cbKey);
			//CDATA
				metaCount+=writeString(out, cb);
		//META-DATA-PADDING
			metaCount = metaCount % 4;
			// The count and reserved fields are 4 bytes each, so only the two strings can leave
			// the metadata unaligned.
			writePaddingBytes(out, metaCount);
		} // if (m_bWriteMetaData) 
	} 
	
}
