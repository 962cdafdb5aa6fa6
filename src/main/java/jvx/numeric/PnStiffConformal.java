package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 *  Stiffness matrix given by the cotangent stiffness matrix of a domain mesh
 *  minus the cotangent stiffness matrix of a surface mesh with the same connectivity.
 *<p>
 */
public class PnStiffConformal extends PnStiffMatrix  {

	/**
	 * Sizes one sparse row per vertex, holding one slot for each incident edge plus one for the
	 * diagonal.
	 */
	public PnStiffConformal(PgElementSet domain, PgElementSet surface) {
		super(domain);
		final PiVector[] element = domain.getElements();
		final PiVector[] neighbour = domain.getNeighbours();
		setSize( domain.getNumVertices());
		m_noe = domain.getNumElements();
		
		// Determine number of vertices per vertex.
		m_snoe.setConstant( 0);
		int i, nve;
		for (i = 0; i < m_noe; i++) {
			nve = element[i].getSize();
			for (int j=0; j < nve; j++) {
				// An interior edge is counted only by the element with the lower index, and a
				// boundary edge by its single element, so each edge adds one to both of its
				// endpoints once.
				if (neighbour[i].m_data[j] < 0 || neighbour[i].m_data[j] > i) {
					m_snoe.m_data[element[i].m_data[(j+1)%nve]  ] ++;
					m_snoe.m_data[element[i].m_data[(j+2)%nve]	] ++;
				}
			}
		}
		// Add diagonal entry.
		for (i = 0; i < m_iSize; i++) {
			// Vertices in no element stay at 0 and get no row.
			if (m_snoe.m_data[i] > 0)
				m_snoe.m_data[i]++;
		}				
		// allocate sparse matrix for size determined by m_snoe.
        for (i = 0; i < m_iSize; i++) {
            if (m_snoe.m_data[i] > 0) {
                // Row vectors that already exist are resized rather than replaced.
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
        // Only an exact instance is filled here, so a subclass object leaves this constructor
        // unfilled.
        if (getClass() == PnStiffConformal.class) {
			init(domain, surface);
		}
	}

	public void init(PgElementSet surface) {
		super.init();
	}
	
	/**
	 * The result is the domain's cotangent weights minus the surface's, each divided by 4. Both
	 * passes index vertices through the domain's elements, so only the vertex and element counts
	 * of the surface are checked.
	 */
	public void init(PgElementSet domain, PgElementSet surface) {
        super.init();

        //defining constant references to element and vertex data
        if (domain.getNumVertices() != m_iSize || domain.getNumElements() != m_noe) {
            PsDebug.warning("meshes of domain and surface differ.");
            return;
        } 
        if (surface.getNumVertices() != m_iSize || surface.getNumElements() != m_noe) {
            PsDebug.warning("meshes of domain and surface differ.");
            return;
        } 

        PdVector[] vertex = domain.getVertices();
        final PiVector[] element = domain.getElements();

        // setting all elements of the array refered by m_sindx to -1
        int i;
        // Both passes below add into the same rows, so the rows are cleared once before the first
        // pass.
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
        for (i = 0; i < m_noe; i++) {
            // cotangens's of triangle
            int[] elem = element[i].m_data;
            PuVectorGeom.ctg(ctg, vertex[elem[0]], vertex[elem[1]], vertex[elem[2]]);			
            // The flag is shared by both passes. Every triangle over 10000 in either mesh is
            // skipped, and only the first is reported.
            if (vCtg.maxAbs() > 10000) {
                if (!ctgOutOfRange)
                    PsDebug.warning("ctg out of range, first in elem = "+i);
                ctgOutOfRange = true;
            } else {
                int k, m0, m1;
                //adding the cotangents of the domain scaled by 1/4
                for (k=0; k < 3; k++) {
                    m0 = elem[k];
                    // The edge elem[k]-elem[k+2] is opposite corner k+1, hence the weight
                    // ctg[(k+1)%3]. Adding 3 before % keeps k-1 from going negative in Java. For
                    // k=0, the diagonal of elem[0] gains (ctg[2]+ctg[1])/4, and (elem[0],elem[2])
                    // and (elem[2],elem[0]) each lose ctg[1]/4.
                    m1 = elem[(k+2)%3 ];
                    m_stiff[m0].m_data[getIndex(m0,m0)] += (ctg[(k-1 + 3) % 3]  + ctg[(k+1) % 3]) / 4;
                    m_stiff[m0].m_data[getIndex(m0,m1)] -= ctg[(k+1) % 3] / 4;
                    m_stiff[m1].m_data[getIndex(m1,m0)] -= ctg[(k+1) % 3] / 4;
                }
            }

        }
        vertex = surface.getVertices();

        for (i = 0; i < m_noe; i++) {
            // cotangens's of triangle
            int[] elem = element[i].m_data;
            PuVectorGeom.ctg(ctg, vertex[elem[0]], vertex[elem[1]], vertex[elem[2]]);			
            if (vCtg.maxAbs() > 10000) {
                if (!ctgOutOfRange)
                    PsDebug.warning("ctg out of range, first in elem = "+i);
                ctgOutOfRange = true;
            } else {
                int k, m0, m1;
                //subtracting the cotangents of the surface scaled by 1/4
                for (k=0; k < 3; k++) {
                    m0 = elem[k];
                    m1 = elem[(k+2)%3 ];
                    // Each triangle changes any row by a total of zero, so rows keep a zero sum,
                    // and a triangle with the same shape in both meshes cancels out.
                    m_stiff[m0].m_data[getIndex(m0,m0)] -= (ctg[(k-1 +3)%3 ] + ctg[(k+1)%3 ]) / 4;
                    m_stiff[m0].m_data[getIndex(m0,m1)] += ctg[(k+1)%3 ] / 4;
                    m_stiff[m1].m_data[getIndex(m1,m0)] += ctg[(k+1)%3 ] / 4;
                }
            }

        }
	}

}
