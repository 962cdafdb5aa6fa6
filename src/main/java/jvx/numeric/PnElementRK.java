package jvx.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;

import jvx.geom.PwBary;

/** 
 * RungeKutta integrator class.
 */
public class PnElementRK extends PnGeodesicRK {

	protected PdBaryDir m_vec[]=null;

	public PnElementRK(PgElementSet geom) {
		super(geom);
	}

	/** 
	 * Set the discrete vector field, one direction per element.
	 */
	public void setVectorField(PdBaryDir vec[]) {
		// The array is stored, not copied, so later changes to it affect eval.
		m_vec = vec;
	}

	public void setVectorField(PgVectorField vec) {
		int num = vec.getNumVectors();
		// One three-entry barycentric direction per element; vector i is projected onto element i,
		// so the field needs one vector per element.
		m_vec = PdBaryDir.realloc(m_vec, num, 3);
		PdVector vectors[] = vec.getVectors();
		for (int i=0; i<num; i++){
			PwBary.projectOntoElement(m_geom, i, vectors[i], m_vec[i]);
		}
	}

	/** 
	 * Evaluation field for geodesic.
	 * @param   elemInd   element index
	 * @param   x	      starting point on element in barycentric coordinates
	 * @param   velRet    direction to be returned in barycentric coordinates
	 */
	public void eval(int elemInd, PdBary x, PdBaryDir velRet) {	
		velRet.setSize(3);
		// Only the element index matters; x is not read, so the field is constant on each element.
		velRet.copy(m_vec[elemInd]);
		// m_bInvert reverses the direction by negating every barycentric component.
		if (m_bInvert){
			for (int i=0; i<3; i++)
				velRet.m_data[i]*=-1;
		}
	}
}
