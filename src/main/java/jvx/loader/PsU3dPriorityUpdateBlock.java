package jvx.loader;

import java.io.DataOutputStream;

/**
* This block modifies the rendering priority of its parent node by
* adding a negative or positive integer offset to the node
* priority.
* 
*/
class PsU3dPriorityUpdateBlock extends PsU3dBlock {
	public int m_newPriority;
	
	/**
	* Construct a Priority Update Block
	*/
	public PsU3dPriorityUpdateBlock() {
		m_blockType = 0xFFFFFF15; 
	}
	
	/**
	 * The single 4-byte priority is the whole payload, so write emits no padding.
	 */
	public void computeSize() {
		//Priority
		m_dataSize = 4;
		
		m_metaDataSize = 0;
	}
	
	public void write(DataOutputStream out){
		super.write(out);
		
		//new priority. 
		writeUInt32(out, m_newPriority);	
	}
}
