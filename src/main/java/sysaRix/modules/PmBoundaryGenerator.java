package sysaRix.modules;

import sysaRix.PgParamGeom3D;
import sysaRix.PnModule3D;
import sysaRix.covering.PgParamBoundary3D;

import jv.geom.PgBndElementSet;
import jv.number.PuBoolean;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PmBoundaryGenerator extends PnModule3D {
	/**
	 * User variables
	 */
	protected PuBoolean			m_makeBoundaries;

	/**
	 * Intermediate variables
	 */
	private PgParamBoundary3D	m_boundary;

	/**
	 * Constructor.
	 */
	public PmBoundaryGenerator() {
		setName("Boundary Generator");
		m_makeBoundaries = new PuBoolean("Make boundary constraints", null, true);
		// init runs here only for this exact class. A subclass must call init itself, so it is
		// never run twice.
		if (getClass() == PmBoundaryGenerator.class) {
			init();
		}
	}

	/**
	 * Initialize.
	 */
	public void init() {
		super.init();
		m_makeBoundaries.init();
	}

	/**
	 * Set geometry with parameter representation.
	 * @param geom PgParamGeom3D
	 */
	public void setGeometry(PgParamGeom3D geom) {
		super.setGeometry(geom);
		if (geom != null) {
			// The headbar is enabled only while no boundary has been stored yet.
			boolean activate = (geom.m_data.m_boundary == null);
			m_headBar.setEnabledHeadbar(activate);
		}
	}

	/**
	 * Start boundary generator.
	 */
	public void start() {
		// When switched off, any earlier boundary is cleared rather than left in place.
		if (m_makeBoundaries.getState()==false) {
			m_data.setBoundary(null);
			return;
		}
		m_boundary = new PgParamBoundary3D(m_geom);
		m_boundary.makeBoundary();
		// assign boundary vectors (for this we need the input frame field)
		makeBoundaryVectorsAssignment();
		// Save boundary in data.
		m_data.setBoundary(m_boundary);
	}
	
	/**
	 * Assign to each boundary element the signed frame vector (0..5)
	 * best aligned with the element normal.
	 */
	private void makeBoundaryVectorsAssignment() {
		// Each boundary element belongs to one tetra, and that tetra's frame is compared with the
		// element normal.
		PgBndElementSet bndGeom = m_boundary.getBoundaryGeometry();
		int numE = bndGeom.getNumElements();
		PiVector tetraInd = bndGeom.getTetraInd();
		PiVector boundaryNormalToFrame = new PiVector(numE);
		for (int e=0; e<numE; e++) {
			PdVector elementNormal = bndGeom.getElementNormal(e);
			double eLen = elementNormal.length();
			int t=tetraInd.m_data[e];
			int bestVector = -1;
			// This is the smallest positive double, not the most negative. If no candidate scores
			// above it (for example, a NaN from a zero-length vector), the result stays -1.
			double dot = Double.MIN_VALUE;
			for (int i=0; i<6; i++) {
				// Indices 0..2 are the frame vectors and 3..5 are the same vectors negated. A
				// normal along -field1 gives 4.
				PdVector vec = m_data.m_field.getField(i%3).getVector(t);
				double vecLen = vec.length();
				// Dividing by both lengths turns the dot product into a cosine in [-1,1].
				double d = vec.dot(elementNormal)/ eLen / vecLen;
				if (i>=3) 
					d = -d;
				if (d>dot) {
					dot = d;
					bestVector = i;
				}
			}
			boundaryNormalToFrame.m_data[e] = bestVector;
		}
		m_boundary.setBoundaryConstraints(boundaryNormalToFrame);
	}
	
	/**
	 * @return String name of module.
	 */
	public String getStatusString() {
		return "Make boundary constraints";
	}
}
