package jvx.loader;

import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import jv.object.PsObject;

/**
 * U3D file structure.
 */
public class PgU3dSrc extends PsObject {
	/** All block data organized in a list.*/
	public Hashtable[] m_palette = new Hashtable[8];
	/** Access of lists with names.*/
	public static final int MODEL_PALETTE = 0;
	/**
	 * Indices 0..7 must stay below the palette array length of 8.
	 */
	public static final int LIGHT_PALETTE = 1;
	public static final int VIEW_PALETTE = 2;
	public static final int TEXTURE_PALETTE = 3;
	public static final int SHADER_PALETTE = 4;
	public static final int MATERIAL_PALETTE = 5;
	public static final int MOTION_PALETTEE = 6;
	public static final int NODE_PALETTE = 7;
	/** U3D header to be written into file. */
	public PsU3dHeaderBlock m_header;
	/** Flag whether or not priority updates are considered. */
	public static final boolean m_bIncludePriorityUpdates = false;

	/**
	 * Default Constructor.
	 */
	public PgU3dSrc() {
		// Create structure for palettes.
		for(int i=0; i<8; i++) {
			// Every palette is created up front, so loaders can put into any index without null
			// checks.
			m_palette[i] = new Hashtable();
		}
		// Create header.
		m_header = new PsU3dHeaderBlock();
	}


	/**
	 * Write u3d from u3d internal structure to given output stream.
	 * Writes the header, then all blocks of the node palette, then
	 * the blocks of the palettes 1 to 6 and finally the model resources.
	 * @param out data output stream to write u3d file.
	 */
	public void write(DataOutputStream out) {
		m_header.m_fileSize += 32;
		m_header.m_declarationSize += 32;
		// Sizes must be known before the header is written, because the header carries them.
		computeFileSize();
		m_header.write(out);

		// Written only when the constant flag is true, which it is not as declared.
		PsU3dPriorityUpdateBlock priorityUpdate = new PsU3dPriorityUpdateBlock();
		if(m_bIncludePriorityUpdates)
			priorityUpdate.write(out);
			
		// The node palette is written first. Hashtable enumeration order is unspecified, so block
		// order within a palette is not controlled.
		Enumeration en = m_palette[NODE_PALETTE].elements();
		while(en.hasMoreElements()) {
				PsU3dBlock block = (PsU3dBlock)en.nextElement();
				block.write(out);			
		}

		// Starts at 1 to skip the model palette, which is written last. Stops before NODE_PALETTE,
		// which is already written, so each block is written once.
		for(int i=1; i<NODE_PALETTE; i++) {
			en = m_palette[i].elements();
			while(en.hasMoreElements()) {
					PsU3dBlock block = (PsU3dBlock)en.nextElement();
					block.write(out);			
			}
		}

		en = m_palette[MODEL_PALETTE].elements();
		while(en.hasMoreElements()) {
				PsU3dBlock block = (PsU3dBlock)en.nextElement();
				block.write(out);			
		}
	}
	
	/** Compute file size. */
	public void computeFileSize() {
		int size = m_header.getSize();
		// Declaration size covers only the header here; file size adds every block below.
		m_header.m_declarationSize = size;
		m_header.m_fileSize = size;

		Enumeration en = m_palette[NODE_PALETTE].elements();
		while(en.hasMoreElements()) {
			PsU3dBlock block = (PsU3dBlock)en.nextElement();
			size = block.getSize();
			m_header.m_fileSize += size;
		}
		// Starts at 0, so model resources are counted here. The node palette is excluded by the
		// bound, so each block is counted once, matching what write emits.
		for(int i=0; i<NODE_PALETTE; i++) {
			en = m_palette[i].elements();
			while(en.hasMoreElements()) {
				PsU3dBlock block = (PsU3dBlock)en.nextElement();
				size = block.getSize();
				m_header.m_fileSize += size;
			}
		}
	}
}
