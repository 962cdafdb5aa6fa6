package jv.vecmath;

import java.io.Serializable;

import jv.object.PsDebug;

/**
 * Abstract base class of vectors with optional attributes like name, detail and URL.
 */
public abstract class P_Vector implements Serializable {

	/**
	 * More geometric attributes, like quality measures, name, detail or link to a
	 * different location. This is not a vital part of vectors, thus it is only
	 * referenced. It is only created if necessary.
	 */
	protected P_VectorAttrib m_attrib;


	/*************************************************************************
	 *                                                                       *
	 * Inner Classes *
	 *                                                                       *
	 *************************************************************************/

	/**
	 * Contains some more vector attributes like quality measures, name, etc. These
	 * values are not fundamental to vectors, yet they are useful.
	 *  
	 */
	protected class P_VectorAttrib implements Serializable {

		/**
		 * Bit flags containing internal informations on the state of the vector. 
		 */
		protected long		m_bits;

		/**
		 * Name of vector.
		 */
		protected String	m_name;

		/**
		 * Detailed description of vector.
		 */
		protected String	m_detail;

		/**
		 * URL link to associated remote resource.
		 */
		protected String	m_URL;

		/**
		 * Clone a vector attribute.
		 * @return Object
		 */
		public Object clone() {
			// Sharing the strings is enough because Java strings are immutable.
			P_VectorAttrib att = new P_VectorAttrib();
			att.m_bits = m_bits;
			att.m_name = m_name;
			att.m_detail = m_detail;
			att.m_URL = m_URL;
			return att;
		}
	}
	/*************************************************************************
	 * 
	 * P_Vector implementations *
	 * 
	 *************************************************************************/

	/**
	 * Default constructor of an empty vector.
	 */
	public P_Vector() {
	}


	/* Clone a vector of a specified data structure.
	 * @return Object
	 */
	public Object clone() {

		// Get clone.
		P_Vector vec	= null;
		
		try {
			// Object.clone throws unless the concrete class implements Cloneable. The exception is
			// swallowed here, and null is returned below.
			vec = (P_Vector) super.clone();
		} catch (CloneNotSupportedException e) { }
				
		if (vec==null)
			return null;
			
		// Clone the inner class.
		if (m_attrib!=null)
			vec.m_attrib = (P_VectorAttrib)m_attrib.clone();
			
		return vec;
	}
	
	/**
	 * Return string with information about vector.
	 * @return String
	 */
	public String toString() {
		String str="\t";
		StringBuffer strBuf = new StringBuffer("");

		strBuf.append(str+super.toString());
		strBuf.append("\n");
		strBuf.append("\t ******* P_Vector ***********\n");
		strBuf.append("\t Name Info: ");

		if(getName()!=null) {
			str = "Name = "+getName();
			strBuf.append(str+"; ");
		}		
		if(getDetail()!=null) {
			str = "Detail = "+getDetail();
			strBuf.append(str+"; ");
		}		
		if(getURL()!=null) {
			str = "URL = "+getURL();
			strBuf.append(str);
		}
		// All flags are printed as one decimal long, for example 9 for bits 0 and 3.
		str = "("+getBits()+")";
		strBuf.append("\n\t Attr = "+str+"\n");
		
		return strBuf.toString();
	}
	
	/**
	 * Get detail of vector. If there is no detail string set the method returns null.
	 * @return String detail of Vector
	 */
	public String getDetail() {
		// m_attrib is created lazily, only by the setters. Getters return null or 0 without
		// allocating it.
		if(m_attrib==null)
			return null;
		return m_attrib.m_detail;
	}

	/**
	 * Set detail of Vector.
	 * @param groupDetail String
	 */
	public void setDetail(String groupDetail) {
		if(m_attrib==null)
			m_attrib = new P_VectorAttrib();
		m_attrib.m_detail = groupDetail;
	}

	/**
	 * Get name of vector. If there is no name of vector set the name is null.
	 * @return String name of vertex
	 */
	public String getName() {
		if(m_attrib==null)
			return null;
		return m_attrib.m_name;
	}

	/**
	 * Set attribute name of vector
	 * @param vecName String
	 */
	public void setName(String vecName) {
		if(m_attrib==null)
			m_attrib = new P_VectorAttrib();
		m_attrib.m_name = vecName;
	}

	/**
	 * Get URL attribute of vector. If there is no URL set the method returns null.
	 * @return String
	 */
	public String getURL() {
		if(m_attrib==null)
			return null;
		return m_attrib.m_URL;
	}

	/**
	 * Set attribute URL of vector
	 * @param vertName String
	 */
	public void setURL(String vertName) {
		if(m_attrib==null)
			m_attrib = new P_VectorAttrib();
		m_attrib.m_URL = vertName;
	}

	/**
	 * Get bit flags of vector. 
	 * @return long
	 */
	public long getBits() {
		if(m_attrib==null)
			return 0;
		return m_attrib.m_bits;
	}

/**
 * Set bit flag.
 * @param aBit int
 */
public void setTag(int aBit) {
	// A long has 64 bits, so larger indices are ignored. Example: setTag(3) ORs in the mask 8.
	if(aBit>=64)
		return;
	if(m_attrib==null)
		m_attrib= new P_VectorAttrib();
	m_attrib.m_bits |= (1L<<aBit);
}

/**
 * Clear bit flag.
 * @param aBit int
 */
public void clearTag(int aBit) {
	// Without m_attrib every bit is already 0, so there is nothing to clear and nothing is
	// allocated.
	if(aBit>=64 || m_attrib==null)
		return;
	m_attrib.m_bits &= ~(1L<<aBit);
}

/**
 * Test whether bit flag is set.
 * @param aBit int
 * @return boolean
 */
public boolean hasTag(int aBit) {
	if(aBit>=64 || m_attrib==null)
		return false;
	if((m_attrib.m_bits & (1L<<aBit))!=0L)
		return true;
	return false;
}

/**
 * Clone two-dimensional array of vectors.
 * @param vec P_Vector[][]
 * @return P_Vector[][]
 */
public static P_Vector[][] clone(P_Vector vec[][]) {
	if(vec==null) {
		PsDebug.warning("missing argument");
		return null;
	}
	// Clone array.
	P_Vector[][] vecC = (P_Vector[][]) vec.clone();
	for(int i=0; i<vec.length; i++) {
		if(vec[i]==null) 
			continue;
		vecC[i] = clone(vec[i]);
	}
	return vecC;
}

/**
 * Clone vectors by cloning all elements in the array.
 * @param vec P_Vector[]
 * @return P_Vector[]
 */
public static P_Vector[] clone(P_Vector vec[]) {
	if(vec==null) {
		PsDebug.warning("missing argument");
		return null;
	}
	// Clone array.
	P_Vector[] vecC = (P_Vector[])vec.clone();

	// Clone elements.
	for(int i=0; i<vec.length; i++) {
		if(vec[i]==null)
			continue;
		// Null entries stay null in the copy. Every other entry is an independent clone.
		vecC[i] = (P_Vector)vec[i].clone();
	}

	return vecC;
}

	/**
	 * Copy the attributes of the passed vector.
	 * @param vec P_Vector
	 */
	public void copy(P_Vector vec) {
		
		// Check argument.
		if(vec==null) {
			PsDebug.warning("missing argument");
			return;
		}
		
		// A source without attributes clears this vector's attributes rather than leaving old ones
		// in place.
		if (vec.m_attrib==null)
			m_attrib=null;
		else	
			m_attrib= (P_VectorAttrib)vec.m_attrib.clone();
	}
	
	/**
	 * Reverse the order of the first usedSize entries of an array.
	 * @param arr Object[]
	 * @param usedSize int
	 */
	public static void invert(Object[] arr, int usedSize) {
		if(arr==null || usedSize<2)
			return;
		// Example: usedSize 5 gives nop 2, so 0↔4 and 1↔3 are swapped and entry 2 stays put.
		// usedSize must not exceed arr.length.
		int nop = usedSize/2;
		for(int k=0; k<nop; k++) {
			Object tmp = arr[k];
			arr[k] = arr[usedSize-1-k];
			arr[usedSize-1-k] = tmp;
		} 
	}
}
