package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwBary;

/**
 * This class provides numerical integration of tangent vectors on
 * surfaces using Runge Kutta. 
 * The const vector field is rotated according to rotation angle.
 */
public class PnTranslationRK extends PnGeodesicRK {

// Instance variables: ---------------
	
	protected double[][][] m_ABT;		// Per element vertex: beta, theta and length of the vector
	protected PdBaryDir[][] m_base;		// Help variable for calculating the rotation
		
// Constructors: ---------------------

	public PnTranslationRK (PgElementSet geom) {
		super(geom);
		m_ABT		= new double[geom.getNumElements()][3][3];
		m_base		= new PdBaryDir[geom.getNumElements()][3];
	}
	
	
// Methods: --------------------------
	
	/**
	 * Add a vector field
	 * The alpha-components of origDir are extracted
	 */
	public void setVectorField(int[] origElem, PdBaryDir[] origDir, int origLocVertInd[]) {
		// The arrays are indexed by vertex and need at least getNumVertices entries. Each vertex
		// writes its values into every element getTransRepresentationValues lists around it.
		int i, j, elem, vert, num, num2;
		double theta, abs, absdir;
		
		/* Calculate rotation values for every vertex
		 * Although a vertex belongs in general to several elements, the representation
		 * of its base at the vertex does not necessarily agree.
		 */ 
		num=m_geom.getNumVertices();
		for (i=0;i<num;i++) {
			PiVector elements=new PiVector();
			PiVector locind  =new PiVector();
			PdVector betaArr =new PdVector();
			theta=PwBary.getTransRepresentationValues(m_geom, origElem[i], origDir[i], origLocVertInd[i], elements, locind, betaArr);
			// Note: These values only fit to the basis at the specific vertex
			absdir=PwBary.norm(m_geom, origElem[i], origDir[i], false);
			num2=elements.getSize();
			for (j=0; j<num2; j++) {
				elem=elements.getEntry(j); vert=locind.getEntry(j);
				m_ABT[elem][vert][0]=betaArr.getEntry(j);
				m_ABT[elem][vert][1]=theta;
				m_ABT[elem][vert][2]=absdir;
				// rotation base for vector field at vertex. Must have length 1
				m_base[elem][vert]=new PdBaryDir(3);
				// The base runs along the edge from local vertex vert to vert+1 and is scaled to
				// length 1; a degenerate edge leaves it unscaled.
				m_base[elem][vert].m_data[vert]=-1.0;
				m_base[elem][vert].m_data[(vert+1)%3]=1.0;
				m_base[elem][vert].m_data[(vert+2)%3]=0.0;
				abs=PwBary.norm(m_geom, elem, m_base[elem][vert], false);
				if (abs < 1.0e-10) {
					// this cannot happen in a correct mesh
					PsDebug.warning("Edges degenerated");
				} else m_base[elem][vert].multScalar(1.0/abs);
			}
		}	
			
	}

	/**
	 * Evaluate vector output values at each element's bary coordinate according
	 * to rotation angle.
	 */
	public void eval(int elemInd, PdBary bary, PdBaryDir out) {
		// out is left partly written when an exception is caught.
		double angle, effectangle, abs;
		try {
			out.setSize(3);
			PdBaryDir[] repr=new PdBaryDir[3];
			int i, j, k;
			for (i=0;i<3;i++) {
				out.m_data[i]=0.0;
				// Representation of bary independent of base vector:
				// Calculate angle between representation at vertex and at bary to know
				// how much we have to rotate the vector in order to get the correct one
				repr[i]=new PdBaryDir(3);
				// repr[i] is the direction from vertex i to bary.
				repr[i].m_data[i]=-1.0;
				repr[i].m_data[(i+1)%3]=0.0;
				repr[i].m_data[(i+1)%3]=0.0;
				for (k=0;k<3;k++) repr[i].m_data[k]+=bary.m_data[k];
				// Change representation of bary to the one used in m_base[][]
				abs=PwBary.norm(m_geom, elemInd, repr[i], false);
				if (abs < 1.0e-10) {
					// Degenerate in which case an appropriate representation is hard to
					// fix. That's why we take for both bases one of its edges.
					repr[i].m_data[i]=-1.0;
					repr[i].m_data[(i+1)%3]=0.0;
					repr[i].m_data[(i+2)%3]=1.0;
					angle=PwBary.getOrientedAngle(m_geom, elemInd, m_base[elemInd][i], repr[i], false);
					angle/=2.0;
				} else angle=PwBary.getOrientedAngle(m_geom, elemInd, m_base[elemInd][i], repr[i], false);
				// With theta = 2*pi the angle cancels and effectangle = -beta at every point of
				// the element.
				effectangle=angle-2.0*Math.PI/m_ABT[elemInd][i][1]*(m_ABT[elemInd][i][0]+angle);
				PwBary.rotateInElement(m_geom, elemInd, m_base[elemInd][i], effectangle, repr[i], false);
				// Each vertex vector gets the length of its source direction before the
				// barycentric blend.
				repr[i].multScalar(m_ABT[elemInd][i][2]);
			}
			// mix up out according to bary:
			for (j=0; j<3; j++) for (i=0; i<3; i++) out.m_data[j]+=bary.m_data[i]*repr[i].m_data[j];
		} catch ( ArrayIndexOutOfBoundsException ex ) {
			PsDebug.warning("Invalid vector field.");
		} catch ( NullPointerException ex ) {
			PsDebug.warning("Invalid vector field or missing outdir.");
		}
	}
	
}
