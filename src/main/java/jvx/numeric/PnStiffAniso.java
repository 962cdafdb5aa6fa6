/*
 * Builds an anisotropic cotangent stiffness matrix on a triangle surface. The constructor counts
 * storage slots for each vertex and sizes the rows. init visits each interior edge once, pairing a
 * triangle with its neighbour of equal or higher index. For each edge it measures a vector built
 * from the cotangent-weighted edges of both triangles. Edges whose measure exceeds m_featureDetect
 * have their contributions damped or skipped. Afterwards each row count is trimmed to its last
 * used slot. init returns at once if the vertex or element counts no longer match.
 */
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

public class PnStiffAniso extends PnStiffMatrix {
	
	/**
	 * With the default Double.MAX_VALUE, the squared threshold becomes infinite, so no edge is
	 * damped.
	 */
	protected double m_featureDetect = Double.MAX_VALUE;
	
	/**
	 * When true, edges above the threshold contribute nothing instead of a damped weight.
	 */
	protected boolean m_bUseStepFunc = false;

	static Class cachedClass;
	
	
	public PnStiffAniso(PgElementSet surface) {
		this(surface, Double.MAX_VALUE);
	}

	public PnStiffAniso(PgElementSet surface, double featureThreshold) {
		super(surface);
		m_featureDetect = featureThreshold;
		PiVector element[] = surface.getElements();
		PiVector neighbour[] = surface.getNeighbours();
		setSize(surface.getNumVertices());
		m_noe = surface.getNumElements();
		
		m_snoe.setConstant(0);
		int i;
		for (i = 0; i < m_noe; i++) {
			int elemLen = element[i].getSize();
			for (int j = 0; j < elemLen; j++) {
				// An edge is counted only on the boundary (negative neighbour) or from the
				// lower-index triangle, so a shared edge is counted once. Its two endpoints, j+1
				// and j+2, each get a slot.
				if (neighbour[i].m_data[j] < 0
						|| neighbour[i].m_data[j] > i) {
					m_snoe.m_data[element[i].m_data[(j + 1) % elemLen]]++;
					m_snoe.m_data[element[i].m_data[(j + 2) % elemLen]]++;
				}
			}
		}
		// Adds one more slot for the diagonal to each vertex that has any edge.
		for (i = 0; i < m_iSize; i++) {
			if (m_snoe.m_data[i] > 0) {
				m_snoe.m_data[i]++;
			}
		}
		for (i = 0; i < m_iSize; i++) {
			if (m_sindx[i] == null) {
				m_sindx[i] = new PiVector(m_snoe.m_data[i]);
			} else {
				m_sindx[i].setSize(m_snoe.m_data[i]);
			}
			if (m_stiff[i] == null) {
				m_stiff[i] = new PdVector(m_snoe.m_data[i]);
			} else {
				m_stiff[i].setSize(m_snoe.m_data[i]);
			}
		}
		
		
		Class ths, sub;
		ths = this.getClass();
		sub = cachedClass;
				
		if (sub == null)
		{
			try {
		    	sub = Class.forName("jvx.numeric.PnStiffAniso");
		    } catch (ClassNotFoundException e) {
			     throw new NoClassDefFoundError(e.getMessage());
		    }
		    cachedClass = sub;
		}
		
		if (ths == sub) {
			this.init(surface);
		}
	}


	public void init(PgElementSet surface) {
		if (surface.getNumVertices()!=m_iSize || surface.getNumElements()!=m_noe)
			return;
		
		PdVector vertex[] = surface.getVertices();
		PiVector element[] = surface.getElements();
		PiVector neighbour[] = surface.getNeighbours();

		int i;
		for (i=0; i < m_iSize; i++) {
			// Restores each count to the full capacity and marks every slot -1 so getIndex can
			// claim slots; the final loop trims the counts.
			m_snoe.m_data[i]=m_sindx[i].m_data.length;
			if (m_snoe.m_data[i]>0) {
				m_sindx[i].setConstant(-1);
				m_stiff[i].setConstant(0.0);
			}
		}
		
		PdVector vCtg = new PdVector(3);
		double ctg[] = vCtg.m_data;
		PdVector neiCtg = new PdVector(3);
		double nCtg[] = neiCtg.m_data;

		int[] elem, neigh;

		double ke, dhelp, r, c;
		int j2, o, o1, o2, j1, j, k;

		boolean ctgOutOfRange = false;
		
		for (i=0; i < m_noe; i++) {
			elem = element[i].m_data;
			
			PuVectorGeom.ctg(ctg,vertex[elem[0]],vertex[elem[1]],vertex[elem[2]]);
			// Warns only once per init call, on the first element whose cotangent exceeds 10000.
			if (!ctgOutOfRange && vCtg.maxAbs() > 10000) {
				ctgOutOfRange = true;
				PsDebug.warning(
					"ctg out of range, first in elem = " + i +
					"\n\tctg = [" + ctg[0] +
					   ", " + ctg[1] +
					   ", " + ctg[2] + "]");
			}
			vCtg.multScalar(0.5);
			for (int j0=0; j0<3; j0++) {
				// Boundary edges, which have negative neighbours, are skipped. Each interior edge
				// is handled from its lower-index triangle.
				if (neighbour[i].m_data[j0] >= i) {
					neigh = element[neighbour[i].m_data[j0]].m_data;
					PuVectorGeom.ctg(nCtg,vertex[neigh[0]],vertex[neigh[1]],vertex[neigh[2]]);
					neiCtg.multScalar(0.5);
					j = j0;
					j1 = (j0+1)%3;
					j2 = (j0+2)%3;
					// o is the neighbour triangle's local index of its vertex opposite the shared
					// edge.
					o = surface.getOppVertexLocInd(i,j0);
					o1 = (o+1)%3;
					o2 = (o+2)%3;

					ke = 0;
					// ke becomes the squared length of the 3-component vector dhelp.
					for (k=0; k<3; k++) {
						dhelp = ctg[j1]*(vertex[elem[j2]].m_data[k]-vertex[elem[j]].m_data[k])
								  + ctg[j2]*(vertex[elem[j1]].m_data[k]-vertex[elem[j]].m_data[k])
								  + nCtg[o1]*(vertex[neigh[o2]].m_data[k]-vertex[neigh[o]].m_data[k])
								  + nCtg[o2]*(vertex[neigh[o1]].m_data[k]-vertex[neigh[o]].m_data[k]);
						ke += dhelp*dhelp;
					}
					
					// Above the threshold c, the weight is c²/(c²+10(|v|−c)²). Example: c=1 and
					// |v|=2 give 1/11 ≈ 0.091. Edges at or below the threshold get weight 1.
					if (ke > m_featureDetect*m_featureDetect) {
						if (m_bUseStepFunc)
							continue;
						ke = Math.sqrt(ke);
						r = 10;
						c = m_featureDetect;
						ke = c*c/(c*c+r*(ke-c)*(ke-c));
					}
					else ke = 1;
					
					// Rows of both shared-edge endpoints receive entries for all four vertices of
					// the two triangles, scaled by ke.
					m_stiff[elem[j1]].m_data[getIndex(elem[j1], elem[j2])]  += (ctg[j1]+nCtg[o2])*ke;
					m_stiff[elem[j1]].m_data[getIndex(elem[j1], elem[j1])]  += (ctg[j2]+nCtg[o1])*ke;
					m_stiff[elem[j1]].m_data[getIndex(elem[j1], neigh[o])]  -= (nCtg[o1]+nCtg[o2])*ke;
					m_stiff[elem[j1]].m_data[getIndex(elem[j1], elem[j])]   -= (ctg[j1]+ctg[j2])*ke;
					m_stiff[elem[j2]].m_data[getIndex(elem[j2], elem[j2])]  += (ctg[j1]+nCtg[o2])*ke;
					m_stiff[elem[j2]].m_data[getIndex(elem[j2], elem[j1])]  += (ctg[j2]+nCtg[o1])*ke;
					m_stiff[elem[j2]].m_data[getIndex(elem[j2], neigh[o])]  -= (nCtg[o1]+nCtg[o2])*ke;
					m_stiff[elem[j2]].m_data[getIndex(elem[j2], elem[j])]   -= (ctg[j1]+ctg[j2])*ke;
				}
			}
   	 }
   
		// Sets each row count to one past its last used slot, or 0 when every slot is still -1.
		for (i=0; i < m_iSize; i++) {
			for (j=m_snoe.m_data[i]-1; j >= 0; j--) {
				if (m_sindx[i].m_data[j]>=0) {
					m_snoe.m_data[i] = j+1;
					break;
				}
			}
			if (j==-1) {
				m_snoe.m_data[i]=0;
			}
		}
	}
		
	/**
	 * Values that are not positive are stored as their absolute value with a warning. This
	 * includes zero, which is stored as 0.
	 */
	public void setFeatureDetect(double featureDetect)
	{		
		if (featureDetect>0)
			m_featureDetect = featureDetect;
		else {
			m_featureDetect = Math.abs(featureDetect);
			PsDebug.warning("Given feature detection parameter is negative, absolute of the given value is used.");
		}
	}
	
	public double getFeatureDetect() 
	{
		return m_featureDetect;	
	}

	public void useStepFunction( boolean flag ) {
		m_bUseStepFunc = flag;
	}


}
