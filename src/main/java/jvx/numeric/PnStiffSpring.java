/*
 * Builds a sparse per-vertex matrix in which every mesh edge acts as a unit spring. The
 * constructor counts the row slots each vertex needs, allocates m_sindx and m_stiff rows of that
 * size, and then runs init, which fills them. Both passes visit each edge once.
 */
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Stiffness matrices of spring based mesh smoothing.
 */
public class PnStiffSpring extends PnStiffMatrix {

// Constructors: -------------

	public PnStiffSpring (PgElementSet surface) {
		super(surface);
		PiVector[] element		= surface.getElements();
		PiVector[] neighbour	= surface.getNeighbours();
		setSize(surface.getNumVertices());
		m_noe 					= surface.getNumElements();
		m_snoe.setConstant(0);	
		int i, j, elemLen;
		// Count connectivity
		for (i=0; i<m_noe; i++) {
			elemLen = element[i].getSize();
			for (j=0; j<elemLen; j++) {
				// Edge j lies opposite local vertex j. A boundary edge (negative neighbour) or an
				// interior edge whose neighbour has a higher index is taken here, so a shared edge
				// is counted once, by its lower-indexed element.
				if (neighbour[i].m_data[j] <0 || neighbour[i].m_data[j] > i) {
					m_snoe.m_data[element[i].m_data[(j+1)%elemLen]]++;
					m_snoe.m_data[element[i].m_data[(j+2)%elemLen]]++;
				}
			}
		}
		// The extra slot is for the diagonal entry; in a lone triangle each vertex has 2 edges, so
		// 3 slots.
		for (i=0; i<m_iSize; i++)
			if (m_snoe.m_data[i] > 0)
				m_snoe.m_data[i]++;

		// Allocate space
		for (i=0; i<m_iSize; i++) {
			if (m_snoe.m_data[i] > 0) {
				m_sindx[i] 	= new PiVector(m_snoe.m_data[i]); 
				m_stiff[i] 	= new PdVector(m_snoe.m_data[i]); 
			}
		}
		// Subclasses are left to initialize themselves.
		if (getClass() == PnStiffSpring.class) {
			init(surface);
		}
	}

// Methods: -----------------------

	public void init(PgElementSet surface) {
		super.init();
		// Rows were sized for the counts seen by the constructor, so a surface with other counts
		// is ignored.
		if (surface.getNumVertices() != m_iSize || surface.getNumElements() != m_noe)
			return;
		
		PiVector[] element		= surface.getElements();
		PiVector[] neighbour	= surface.getNeighbours();
		
		// Init
		for (int i=0; i<m_iSize; i++) {
			if (m_snoe.m_data[i] > 0) {
				m_sindx[i].setConstant(-1); 
				m_stiff[i].setConstant(0); 
			}
		}	
		// Set entries
		for (int i=0; i<m_noe; i++) {
			int[] elem	= element[i].m_data;
			double area = surface.getAreaOfElement(i);
			// Every edge gets weight 1, whatever the element area.
			area = 1.0;
			for (int j=0; j<elem.length; j++) {
				int pLocInd = (j+1)%elem.length; 
				int qLocInd = (j+2)%elem.length; 
				int pInd = elem[pLocInd];
				int qInd = elem[qLocInd];
				if (neighbour[i].m_data[j] <0 || neighbour[i].m_data[j] > i) {
					// Adds the spring of edge p-q: +1 on both diagonals and -1 on both
					// off-diagonals, so each row sums to zero; in the lone triangle each diagonal
					// ends at 2.
					m_stiff[pInd].m_data[getIndex(pInd,pInd)]+= 1*area;
					m_stiff[pInd].m_data[getIndex(pInd,qInd)]-= 1*area;
					m_stiff[qInd].m_data[getIndex(qInd,pInd)]-= 1*area;
					m_stiff[qInd].m_data[getIndex(qInd,qInd)]+= 1*area;
				}
			}
		}	
	}
}
