package jv.geom;

import jv.object.PsConfig;
import jv.vecmath.PiVector;
import jv.vecmath.PuData;

/**
* Contains pairs of local element and corresponding neighbour indices.
* Not saved with element set.
*/
public final class PgEdgeStar extends PiVector {

	/**
	* Valence of this Edgestar.
	*/
	protected int		m_valence = 0;

	/**
	* Maximum valence, i.e. allocated size of the index arrays.
	*/
	protected int		m_maxValence;

	/**
	* Indices of the elements containing the related edge. Unsorted.
	*/
	protected int[]		m_elementInd;

	/**
	* Local index of the edge in the corresponding element referenced through
	* the m_elementInd array.
	*/
	protected int[]		m_neighbourLocInd;

//-----------------------------------------------------
// Constructors
//-----------------------------------------------------
	/**
	* Create an empty edge star.
	*/
	public PgEdgeStar() {
		// Starts as an empty vector. Both index arrays stay null until setValence or setMaxValence
		// allocates them.
		super(0);
	}

	/**
	* Create an edge star of the edge between two vertices.
	*/
	public PgEdgeStar(int v1, int v2) {
		super(v1, v2);
		// Allocates room for two element/local-index pairs. The valence stays 0 until addElement
		// is called.
		setMaxValence(2);
	}

//-----------------------------------------------------
// Public Methods
//-----------------------------------------------------
	/**
	* Converts components of object into Edgestar components.
	* @param vector		default vector object creating a new object.
	*/
	public void copy(PiVector vector) {
					
		if (vector==null) return;
		
		// The inherited copy runs only after this vector has been resized to the source's length.
		setSize(vector.getSize());
		super.copy(vector);
	
		// A plain PiVector source has no star data, so valence and index arrays are left as they
		// were.
		if (!(vector instanceof PgEdgeStar)) return;
		PgEdgeStar edgeStar = (PgEdgeStar)vector;
		// Grows the arrays first if needed, so the loop can write m_valence entries.
		setValence(edgeStar.getValence());
		for (int i=0; i<m_valence; i++) {
			m_elementInd[i]		= edgeStar.m_elementInd[i];
			m_neighbourLocInd[i]= edgeStar.m_neighbourLocInd[i];
		}
	}
	
	/**
	* Clone edge star.
	*/
	public Object clone() {
		// Copy the index arrays so the clone and this star never share storage. Without this, an
		// addElement on one would change the other.
		PgEdgeStar es = (PgEdgeStar)super.clone();
		if (es == null) return null;
		
		if (m_elementInd != null) {
			es.m_elementInd = (int[])m_elementInd.clone();
		}
		if (m_neighbourLocInd != null) {
			es.m_neighbourLocInd = (int[])m_neighbourLocInd.clone();
		}
		return es;
	}


	/**
	 * Gets information content of edge star.
	 */
	public String toString() {
	
		StringBuffer strBuf = new StringBuffer(super.toString());
		strBuf.append("\t ******* PgEdgeStar ***********\n");			
		strBuf.append("\t "+PsConfig.getMessage(33001)+" = "+m_valence+"\n");
	
		// With valence 0 the arrays may still be null, so they are only read when there are
		// entries.
		if (m_valence>0) {
			strBuf.append("\t " + PsConfig.getMessage(33002) + " = [");
			strBuf.append(m_elementInd[0]);
			for (int i=1; i<m_valence; i++) strBuf.append(", "+m_elementInd[i]);
			strBuf.append("]"+"\n");		

			strBuf.append("\t " + PsConfig.getMessage(33003) + " = [");
			strBuf.append(m_neighbourLocInd[0]);
			for (int i=1; i<m_valence; i++) strBuf.append(", "+m_neighbourLocInd[i]);
			strBuf.append("]"+"\n");
		}
		return strBuf.toString();
	}


	/**
	* Get valence of neighbourhood.
	*/
	public int getValence() {
		return m_valence;
	}

	/**
	* Set valence of neighbourhood and reallocate memory if necessary.
	*/
	public void setValence(int val) {
		if (m_valence == val) return;
		// Only grows, with headroom: val=4 gives 3+600/100=9 slots, val=10 gives 18. Lowering the
		// valence keeps the arrays.
		if (val > m_maxValence) setMaxValence(3+val*150/100);
		m_valence = val;
	}

	/**
	 * Set maximum number of allowed neighbours and reallocate storage arrays.
	 */
	public void setMaxValence(int val) {
		if (m_maxValence == val) return;

		m_maxValence = val;		

		// Shrinking the capacity below the current valence truncates the valence, which drops the
		// last pairs.
		if (m_maxValence < m_valence) m_valence = m_maxValence; 
		m_elementInd= PuData.realloc(m_elementInd, m_maxValence);
		m_neighbourLocInd = PuData.realloc(m_neighbourLocInd, m_maxValence);
	}

	/**
	* Add an Element Index and a Local Neighbour Index to Edge Star.
	*/
	public void addElement(int elementInd, int neighbourLocInd) {
		// Raise the valence first so the arrays have a free slot, then write the new pair at the
		// last position.
		setValence(m_valence+1);
		m_elementInd[m_valence-1]= elementInd;
		m_neighbourLocInd[m_valence-1]= neighbourLocInd;
	}


	/**
	* Get `neighbour' element index, same as getVertexInd(ind).
	*/
	public int getEdgeInd(int ind) {
		return getVertexInd(ind);
	}

	/**
	* Get `neighbour' element index.
	*/
	public int getVertexInd(int ind) {
		return getEntry(ind);
	}
	
	/**
	 * Get list of all contained elements, same as getElementInd().
	 */
	public int[] getElements() {
		return getElementInd();
	}
	
	/**
	 * Get list of all contained elements.
	 */
	public int[] getElementInd() {
		// Returns the internal array. Its length is the capacity, and only the first getValence()
		// entries are meaningful.
		return m_elementInd;
	}
	
	/**
	 * Get an element at given position, or -1 if position is out of range.
	 */
	public int getElementInd(int ind) {
		if (ind>=0 && ind<m_valence) return m_elementInd[ind];
		else return -1;
	}



	/**
	* Set an Element.
	*/
	public void setElementInd(int ind, int elementInd) {
		// Checked only against the array length, not the valence. An index past the capacity
		// throws ArrayIndexOutOfBoundsException.
		m_elementInd[ind]= elementInd;
	}


	/**
	 * Get list of all contained neighbour entries on related element,
	 * same as getNeighbourLocInd().
	 */
	public int[] getNeighbourLocIndices() {
		return m_neighbourLocInd;
	}	
	
	/**
	 * Get list of all contained neighbour entries on related element.
	 */
	public int[] getNeighbourLocInd() {
		return m_neighbourLocInd;
	}

	/**
	 * Get a specific neighbour entry on related element at given position.
	 */
	public int getNeighbourLocInd(int ind) {
		return m_neighbourLocInd[ind];
	}
	
	/**
	* Set a neighbour entry on related element.
	*/
	public void setNeighbourLocInd(int ind, int neighbourLocInd) {
		m_neighbourLocInd[ind]= neighbourLocInd;
	}

}
