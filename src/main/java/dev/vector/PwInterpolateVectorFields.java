/*
 * Blends the vector fields of a point set into new fields: one weighted sum for vertex-based
 * fields and one for element-based fields. setGeometry must run first. It records each field's
 * kind, creates one weight per field and attaches the output fields to the geometry. A change to
 * any weight arrives through update, which recomputes the sums with interpolate and refreshes the
 * geometry.
 */
package dev.vector;

import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.project.PgGeometry;

import jvx.project.PjWorkshop;

/**
* Workshop to interpolate between vector fields of a geometry
* using one weight per vector field.
*/

public class PwInterpolateVectorFields extends PjWorkshop {
	protected PgPointSet m_pointSet;
	protected PuDouble[] m_dWeight;
	protected int m_numVectorFields=0;
	protected PgVectorField[] m_vf;
	protected PgVectorField m_vfInterpolatedVertex;
	protected PgVectorField m_vfInterpolatedElement;
	/**
	 * Kind of each source field: 0 is vertex-based, 1 is element-based and -1 is any other kind,
	 * which still gets a weight but is skipped by interpolate.
	 */
	protected int[] m_basedOn;
	/**
	 * Vector counts of the output fields, taken from the last source field of that kind; -1 means
	 * no field of that kind exists and no output field is created.
	 */
	protected int m_nov=-1, m_noe=-1;


	/**
	* Constructor, give name.
	*/
	public PwInterpolateVectorFields() {
		super("Vector Field Interpolation");
		m_dWeight=new PuDouble[0];
	}

	/**
	* Set the geometry, create a weight for each of its vector fields
	* and add the interpolated fields to it.
	*/
	public void setGeometry (PgGeometry geom) {
		super.setGeometry(geom);
		m_pointSet=(PgPointSet)geom;
		// Counted before the output fields are added, so the interpolated fields get no weights of
		// their own.
		m_numVectorFields=m_pointSet.getNumVectorFields();

		m_dWeight=new PuDouble[m_numVectorFields];
		String name;
		m_basedOn=new int[m_numVectorFields];
		for (int i=0; i<m_numVectorFields; i++) m_basedOn[i]=-1;
		int vfDimV=-1, vfDimE=-1;
		m_nov=-1; m_noe=-1;

		m_vf=new PgVectorField[m_numVectorFields];
		for (int i=0; i<m_numVectorFields; i++) { //loop over vfs
			PgVectorField vf=m_pointSet.getVectorField(i);
			name="";
			
			int dim=vf.getDimOfVectors();
			if (vf.getBasedOn() == 1) { // element-based
				name+="E ";
				m_noe=vf.getNumVectors();
				m_basedOn[i]=1;
				
				if (vfDimE!= -1 && vfDimE!=dim) PsDebug.warning("Found element-based vector fields with different dimensions.");
				// The output dimension is the largest dimension seen among fields of this kind.
				if (vfDimE<dim) vfDimE=dim;

				m_vf[i]=vf;
			} else if (vf.getBasedOn() == 0) { // vertex-based
				name+="V ";
				m_nov=vf.getNumVectors();
				m_basedOn[i]=0;
				
				if (vfDimV!= -1 && vfDimV!=dim) PsDebug.warning("Found vertex-based vector fields with different dimensions.");
				if (vfDimV<dim) vfDimV=dim;
				
				m_vf[i]=vf;
			}
			name+=i+" "+vf.getName();
			m_dWeight[i]=new PuDouble(name, this);	
			// Each weight ranges from -1 to 1, with a default value of 0.
			m_dWeight[i].setDefBounds(-1, 1, 0.01, 0.1);
			m_dWeight[i].setBounds(-1, 1, 0.01, 0.1);
			m_dWeight[i].setDefValue(0);

		} //loop over vfs
		
		if (m_nov>-1) {
			m_vfInterpolatedVertex=new PgVectorField(vfDimV);
			m_vfInterpolatedVertex.setBasedOn(0);
			m_vfInterpolatedVertex.setNumVectors(m_nov);
			m_vfInterpolatedVertex.setName("Interpolated vertex-based field");

			m_vfInterpolatedVertex.setGeometry(m_pointSet);
			m_pointSet.addVectorField(m_vfInterpolatedVertex);
		}
		
		if (m_noe>-1) {
			m_vfInterpolatedElement=new PgVectorField(vfDimE);
			m_vfInterpolatedElement.setBasedOn(1);
			m_vfInterpolatedElement.setNumVectors(m_noe);
			m_vfInterpolatedElement.setName("Interpolated element-based field");

			m_vfInterpolatedElement.setGeometry(m_pointSet);
			m_pointSet.addVectorField(m_vfInterpolatedElement);
		}
		
	}

	/**
	* Handle update calls, interpolate again if a weight has changed.
	*/
	public boolean update(Object event) {
		for (int i=0; i<m_numVectorFields; i++) {
			// Only the weight objects trigger recomputation; every other event goes to the parent
			// workshop.
			if (event == m_dWeight[i]) {
				interpolate();
				m_pointSet.update(m_pointSet);
				return true;
			}
		}
		return super.update(event);
	}

	/**
	* Interpolate between vector fields according to given weights.
	*/
	public void interpolate() {
		double weight;
		if (m_nov>-1) {
			// The outputs are cleared first because the loop below only accumulates into them.
			for(int j=0; j<m_nov; j++){
				m_vfInterpolatedVertex.getVector(j).setConstant(0);
			}
		}
		if (m_noe>-1) {
			for(int j=0; j<m_noe; j++){
				m_vfInterpolatedElement.getVector(j).setConstant(0);
			}
		}
	
		for (int i=0; i<m_numVectorFields; i++) {
			weight=m_dWeight[i].getValue();

			if (m_basedOn[i]==0) {
				for (int j=0; j<m_nov; j++) {
					// Each output vector becomes the weighted sum. For example, weights 0.5 and -1
					// on vertex fields A and B give 0.5·A_j − B_j.
					m_vfInterpolatedVertex.getVector(j).add(weight, m_vf[i].getVector(j));
				}
			} else if (m_basedOn[i]==1) {
				for (int j=0; j<m_noe; j++) {
					m_vfInterpolatedElement.getVector(j).add(weight, m_vf[i].getVector(j));
				}
			}
		}
	
	}

}
