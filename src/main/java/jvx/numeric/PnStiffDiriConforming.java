package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 *  Determination of a conforming (conforming means: fitting the mesh) stiffness matrix.
 *<p>
 */
public class PnStiffDiriConforming extends PnStiffMatrix  {

	/**
	 * The row layout is the same as in PnStiffConformal, with one slot per incident edge plus the
	 * diagonal for each vertex.
	 */
	public PnStiffDiriConforming(PgElementSet surface) {
		super(surface);
		final PiVector[] element = surface.getElements();
		final PiVector[] neighbour = surface.getNeighbours();
		setSize( surface.getNumVertices());
		m_noe = surface.getNumElements();
		
		// Determine number of vertices per vertex.
		m_snoe.setConstant( 0);
		int i, nve;
		for (i = 0; i < m_noe; i++) {
			nve = element[i].getSize();
			for (int j=0; j < nve; j++) {
				if (neighbour[i].m_data[j] < 0 || neighbour[i].m_data[j] > i) {
					m_snoe.m_data[element[i].m_data[(j + 1) % nve]  ] ++;
					m_snoe.m_data[element[i].m_data[(j + 2) % nve]	] ++;
				}
			}
		}
		// Add diagonal entry.
		for (i = 0; i < m_iSize; i++) {
			if (m_snoe.m_data[i] > 0)
				m_snoe.m_data[i]++;
		}				
		// allocate sparse matrix for size determined by m_snoe.
        for (i = 0; i < m_iSize; i++) {
            if (m_snoe.m_data[i] > 0) {
                if (m_sindx[i] == null) {
                    m_sindx[i] = new PiVector(m_snoe.m_data[i]);
                }
                else {
                    m_sindx[i].setSize(m_snoe.m_data[i]);
                }
                if (m_stiff[i] == null) {
                    m_stiff[i] = new PdVector(m_snoe.m_data[i]);
                }	
                else {
                    m_stiff[i].setSize( m_snoe.m_data[i] );
                }
            }
        }			
        // Only an exact instance is filled here, so subclasses are left unfilled by this
        // constructor.
        if (getClass() == PnStiffDiriConforming.class) {
			init(surface);
		}
	}

	/**
	 * A mesh whose vertex or element count differs from the sizes set at construction is left as
	 * super.init() leaves it, and no warning is given.
	 */
	public void init(PgElementSet surface) {
		super.init();
		
		//defining constants references to element and vertex data
		if (surface.getNumVertices() != m_iSize || surface.getNumElements() != m_noe) {
			return;
		} 
		final PdVector[] vertex = surface.getVertices();
		final PiVector[] element = surface.getElements();
		
		// setting all elements of the array refered by m_sindx to -1
		int i;
		for (i = 0; i < m_iSize; i++) {
			if (m_snoe.m_data[i] > 0) {
				m_sindx[i].setConstant(-1);
				m_stiff[i].setConstant(0);
			}
		}
		// build sparse stiffness matrix from triangles (vertex[],index[]).
		final PdVector vCtg = new PdVector(3);
		final double[] ctg = vCtg.m_data;
		boolean ctgOutOfRange = false;
		// Only the first three vertices of each element are read.
		for (i = 0; i < m_noe; i++) {
		 	// cotangens's of triangle
			int[] elem = element[i].m_data;
			PuVectorGeom.ctg(ctg, vertex[elem[0]], vertex[elem[1]], vertex[elem[2]]);			
			if (vCtg.maxAbs() > 10000) {
				if (!ctgOutOfRange) {
					ctgOutOfRange = true;
					PsDebug.warning("ctg out of range, first in elem = "+i
							+ "\n\tctg = [" + ctg[0] + ", " + ctg[1] + ", " + ctg[2] + "]");
				}
				// Every triangle over 10000 is replaced, with a warning only for the first. Since
				// 0.577 is about cot 60°, such a triangle counts as equilateral.
				vCtg.setConstant(0.577);
			}
				//scaling the cotangents by 1/4
				vCtg.multScalar(0.25);
				// The changes to each row sum to zero, for example row elem[0] gets
				// ctg[1]+ctg[2]-ctg[2]-ctg[1].
				m_stiff[elem[0]].m_data[getIndex(elem[0], elem[0])] += ctg[1] + ctg[2];
				m_stiff[elem[1]].m_data[getIndex(elem[1], elem[1])] += ctg[0] + ctg[2];
				m_stiff[elem[2]].m_data[getIndex(elem[2], elem[2])] += ctg[1] + ctg[0];
				m_stiff[elem[0]].m_data[getIndex(elem[0], elem[1])] -= ctg[2];
				m_stiff[elem[1]].m_data[getIndex(elem[1], elem[0])] -= ctg[2];
				m_stiff[elem[1]].m_data[getIndex(elem[1], elem[2])] -= ctg[0];
				m_stiff[elem[2]].m_data[getIndex(elem[2], elem[1])] -= ctg[0];
				m_stiff[elem[2]].m_data[getIndex(elem[2], elem[0])] -= ctg[1];
				m_stiff[elem[0]].m_data[getIndex(elem[0], elem[2])] -= ctg[1];
				
		}
	}

}
