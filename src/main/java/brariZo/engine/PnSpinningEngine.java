/*
 * Adds a turning force for one vertex about a base vertex to a gradient, within the plane spanned
 * by two other vertices. Vertex indices and strength are fixed at construction. The geometry comes
 * from setGeometry, and subEngineForces reads its current vertex positions. The three-component
 * scratch vectors are reused on every call.
 */
package brariZo.engine;

import brariZo.physical.PgPhysicalGeometry;

import jv.object.PsPanel;
import jv.vecmath.PdVector;

/** Energy engine to simulate turning movements on an element set.
 */
public class PnSpinningEngine extends PnEngine {
	
	protected  int		m_baseVertex;
	protected  int		m_vertex1;
	protected  int		m_vertex2;
	protected  int		m_spinningVertex;
	protected  double   m_power;
	
	private PdVector v1,v2,base,spin;

	/**
	 * The implicit no-argument PnEngine constructor supplies period 10 and phase 0.
	 */
	public PnSpinningEngine(int baseVertex, int vertex1, int vertex2, int spinningVertex, double power) {
		m_baseVertex = baseVertex;
		m_vertex1 = vertex1;
		m_vertex2 = vertex2;
		m_spinningVertex = spinningVertex;
		m_power = power;
		
		// allocate temporary vectors
		v1 = new PdVector(3);
		v2 = new PdVector(3);
		spin = new PdVector(3);
		base = new PdVector(3);
	}
	public PnSpinningEngine(PnSpinningEngine e) {
		super(e);
		this.copy(e);
	}

	public Object clone() {
		return new PnSpinningEngine(this);
	}

	public boolean setGeometry(PgPhysicalGeometry geom) {
		if(!super.setGeometry(geom)) return false;
		m_geom = geom;
		return true;
	}

	public void step(double timeStep) {
		super.step(timeStep);
	}

	public void reset() {
		// reset parameters
		super.reset();
	}

	public void copy(PnSpinningEngine e) {
		super.copy(e);
		m_geom = e.m_geom;
		m_baseVertex = e.m_baseVertex;
		m_vertex1 = e.m_vertex1;
		m_vertex2 = e.m_vertex2;
		m_spinningVertex = e.m_spinningVertex;
		m_power = e.m_power;
	 	v1 = e.v1;
	 	v2 = e.v2;
		base = e.base;
		spin = e.spin;
	}

	public PnEngine copyNew() {
		PnSpinningEngine e = new PnSpinningEngine(this);
		return e;
	}

	/**
	 * The force ignores coord and the engine time and uses only the positions stored in the
	 * geometry, so setGeometry must run first.
	 */
	public PdVector subEngineForces(PdVector coord, PdVector gradient) {	
		PdVector[] vert = this.m_geom.m_geometry.getVertices();
		
		// calculate vectors and other values for a turning force
		base.copy(vert[m_baseVertex]);
		v1.copy(vert[m_vertex1]); v1.sub(base);
		v2.copy(vert[m_vertex2]); v2.sub(base);
		spin.copy(vert[m_spinningVertex]); spin.sub(base);
		
		// some temporary local values
		final double v1v1 = v1.sqrLength();
		final double v2v2 = v2.sqrLength();
		final double v1v2 = v1.dot(v2);
		final double vsv1 = v1.dot(spin);
		final double vsv2 = v2.dot(spin);
		final double vsvs = spin.sqrLength();
		
		// pathology check
		final double den = v1v1 * v2v2 - v1v2 * v1v2;
		if (den == 0.0)
			return gradient;
		
		// Example: v1=(1,0,0), v2=(0,1,0), spin=(1,0,0) give den=1, v1 scaled by 0 and v2 by
		// −power, so the force is (0,−power,0) after dividing by |spin|²=1.
		v1.multScalar(m_power * (v1v1 * vsv2 - v1v2 * vsv1) / den);
		v2.multScalar(m_power * -(v2v2 * vsv1 - v1v2 * vsv2) / den);
		v1.add(v2);
		v1.multScalar(1.0 / vsvs);
		
		// apply the turning force to the spinning vertex and its counterpart to the base vertex
		int start = 3 * m_spinningVertex;
		int start2 = 3 * m_baseVertex;
		for (int i = 0; i < 3; i++) {
			gradient.m_data[start + i] -= v1.m_data[i];
			gradient.m_data[start2 + i] += v1.m_data[i];		
		}
		  
		return gradient;		
	}

	public PsPanel getAdjustmentPanel(){
		PsPanel p = new PsPanel();
		p.addTitle("Adjustmentregler");
		return p;
	}
	
	public void setPower(double power) {
		m_power = power;
	}
}
