/*
 * Builds the input frame field, three vector fields with one vector per tetrahedron, by the method
 * chosen through setMethod, and stores it in the shared data under the name InputField. The test
 * method takes the fields from PwTetraSet, the function method uses gradients of the coordinates x
 * and y, and the induced method spreads boundary frames inward. setGeometry enables the module
 * only while no field is stored.
 */
package sysaRix.modules;

import sysaRix.PgParamGeom3D;
import sysaRix.PnModule3D;
import sysaRix.covering.PgFrameField3D;
import sysaRix.covering.PgParamBoundary3D;

import jv.geom.PgBndElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgUtil;
import jvx.util.PuPriorityQueue;
import jvx.volume.PwTetraSet;

/**
 * Module FFGenerator.
 * 
 */
public class PmFFGenerator extends PnModule3D {

	public final static int METHOD_FUNCTION = 0;
	public final static int METHOD_TESTFF = 1;
	public final static int METHOD_INDUCE_FROM_BONDARY = 2;
	
	private int		m_method=METHOD_TESTFF;

	/**
	 * eval0 and eval1 return the x and y coordinate of a point, and getFunctionName0 and
	 * getFunctionName1 give the matching labels shown in the panel.
	 */
	private static double eval0(PdVector p){
		return p.m_data[0];
	}

	private static double eval1(PdVector p){
		return p.m_data[1];
	}
	
	protected String getFunctionName0() {
		return "x";
	}

	protected String getFunctionName1() {
		return "y";
	}

	/**
	 * Constructor.
	 */
	public PmFFGenerator() {
		setName("Edge frame generator");
		if (getClass() == PmFFGenerator.class) {
			init();
		}
	}

	/**
	 * Set geometry with parameter representation.
	 * @param geom PgParamGeom3D
	 */
	public void setGeometry(PgParamGeom3D geom) {
		super.setGeometry(geom);
		if (geom != null) {
			boolean activate = (geom.m_data.m_field == null);
			m_headBar.setEnabledHeadbar(activate);
		}
	}

	/** 
	 * Start frame field generator.
	 */
	public void start() {
		switch (m_method) {
		case METHOD_FUNCTION:
			generateFunctionField();
			break;
		case METHOD_TESTFF:
			generateTestField();
			break;
		case METHOD_INDUCE_FROM_BONDARY:
			generateInducedField();
			break;
		default:
			break;
		}
		// Runs after every branch, also when generateInducedField returned early with a warning or
		// the method code matched no case.
		m_geom.update(m_geom);
		return;
	}

	private void generateInducedField() {
		// Needs a boundary carrying a vector field on its elements; without either the method
		// warns and leaves the stored field unchanged.
		PgParamBoundary3D boundary = m_data.m_boundary;
		if (boundary == null) {
			PsDebug.warning("No boundary set");
			return;
		}
		PgVectorField boundaryField = boundary.getField();
		if (boundaryField == null) {
			PsDebug.warning("No field on boundary given");
			return;
		}
		PgVectorField[] fields = new PgVectorField[3];
		for (int i=0; i<3; i++) {
			fields[i] = new PgVectorField(3, 1);
			fields[i].setGeometry(m_geom);
		}
		// normal of boundary facet
		PgBndElementSet bndGeom = boundary.getBoundaryGeometry();
		int numE = bndGeom.getNumElements();
		// set field at boundary
		int numT = m_geom.getNumTetras();
		PuPriorityQueue queue = new PuPriorityQueue(numT);
		boolean visited[] = new boolean[numT];
		int parent[] = new int[numT];
		// Each boundary element seeds its tetra with the frame (face normal, the element's
		// boundary field vector, their cross product), key 0, and makes that tetra its own parent;
		// a tetra with several boundary faces keeps the frame of the last one.
		for (int e=0; e<numE; e++) {
			int t=bndGeom.getTetraInd().m_data[e];
			PdVector normal = bndGeom.getElementNormal(e);
			fields[0].getVector(t).copy(normal);
			fields[1].getVector(t).copy(boundaryField.getVector(e));
			fields[2].getVector(t).cross(normal, boundaryField.getVector(e));
			queue.enqueue(t, 0.);
			visited[t] = true;
			parent[t] = t;
		}
		// The key of a neighbour is the straight distance from the center of the seed tetra
		// (parent[t]) to the neighbour's center, not a summed path length.
		while (!queue.isEmpty()) {
			int t = queue.extractMin();
			visited[t]=true;
			for (int i=0; i<4; i++) {
				int nt=m_geom.getNeighbour(t).m_data[i];
				if (nt>=0 && !visited[nt]) {
					double newKey= m_geom.getCenterOfTetra(parent[t]).dist(m_geom.getCenterOfTetra(nt));
					// When the queue accepts the key, the frame and the seed index pass from t to
					// nt; tetras are marked visited only on extraction, so a key can still drop
					// until then.
					if (queue.enqueueOrDecrease(nt, newKey)) {
						// copy frame from predecessor tetra of shortest path
						for (int j=0; j<3; j++)
							fields[j].getVector(nt).copy(fields[j].getVector(t));
						parent[nt]=parent[t];
					}
				}
			}
		}
		PgFrameField3D field = new PgFrameField3D(null);
		field.setGeometry(m_geom);
		field.setFields(fields);
		field.setName("InputField");
		m_data.setField(field);
	}

	private void generateTestField() {
		PgFrameField3D field = new PgFrameField3D(null);
		field.setGeometry(m_geom);
		PgVectorField fields[]=PwTetraSet.addTestFrameField(m_geom,false);
		field.setFields(fields);
		field.setName("InputField");
		m_data.setField(field);
	}

	/**
	 * Per tetra, field0 is the gradient of x interpolated linearly from the four vertex values,
	 * field1 the gradient of y made orthogonal to field0, and field2 their cross product; no
	 * vector is normalized.
	 */
	private void generateFunctionField() {
		PgFrameField3D field = new PgFrameField3D(null);
		field.setGeometry(m_geom);
		// generate a function field
		int numT=m_geom.getNumTetras();
		// create first field vector
		PgVectorField field0 = new PgVectorField(3, 1);
		field0.setGeometry(m_geom);
		{
			PdVector f = new PdVector(4);
			for (int t=0; t<numT; t++) {
				PiVector tetra = m_geom.getTetra(t);
				for (int i=0; i<4; i++)
					f.m_data[i] = eval0(m_geom.getVertex(tetra.m_data[i]));
				PgUtil.calcLinearGradient(m_geom, t, f, field0.getVector(t));
			}
		}
		// create second field vector
		PgVectorField field1 = new PgVectorField(3, 1);
		field1.setGeometry(m_geom);
		PdVector f = new PdVector(4);
		for (int t=0; t<numT; t++) {
			// create function values
			PiVector tetra = m_geom.getTetra(t);
			for (int i=0; i<4; i++)
				f.m_data[i] = eval1(m_geom.getVertex(tetra.m_data[i]));
			// calculate gradient
			PgUtil.calcLinearGradient(m_geom, t, f, field1.getVector(t));
			// orthogonalize to first gradient
			double dot = field0.getVector(t).dot(field1.getVector(t));
			double sqrLen = field0.getVector(t).sqrLength();
			// Gram-Schmidt step v1 - (v0·v1/|v0|²)v0: with v0=(1,0,0) and v1=(0.5,1,0), dot=0.5
			// and sqrLen=1 give v1=(0,1,0).
			field1.getVector(t).blend( 1., field1.getVector(t), -dot/sqrLen, field0.getVector(t));
		}
		// create third field vector
		PgVectorField field2 = new PgVectorField(3, 1);
		field2.setGeometry(m_geom);
		for (int t=0; t<numT; t++) {
			field2.getVector(t).cross(field0.getVector(t),field1.getVector(t));
		}
		PgVectorField fields[] = new PgVectorField[3];
		fields[0]=field0;
		fields[1]=field1;
		fields[2]=field2;
		field.setFields(fields);
		field.setName("InputField");
		m_data.setField(field);
	}

	/** 
	 * @return String name of module.
	 */
	public String getStatusString() {
		return "Generate frame field";
	}

	public void setMethod(int method) {
		m_method = method;
	}

	public int getMethod() {
		return m_method;
	}

}
