package brariZo.engine;

import brariZo.physical.PgPhysicalElementSet;
import brariZo.physical.PgPhysicalGeometry;

import jv.geom.PgEdgeStar;
import jv.object.PsDebug;

/** Energy engine to simulate muscle like contractions to be mapped
 * on the coordinates of a two dimensional element set.
 */
public class PnEdgeEngine extends PnEngine {
	// (a) reference to the element set the engine is working on
	protected  PgPhysicalElementSet		m_elementSet;

	// (b) # of muscle to work on
	protected  int		m_edgeInd;

	/**
	 * The vertex pair is used only when no edge index was given, meaning the index is -1.
	 */
	protected int		m_vertex1;
	protected int		m_vertex2;

	// (c) selected muscle
	protected  PgEdgeStar	m_edge;

	// (d) lower and upper bound of the oscillating edge state
	protected  double	m_min=0.7;
	protected   double	m_max=1.4;

	/**
	 * This is used by copyNew, which takes the inherited default period 10 and phase 0 and then
	 * copies everything.
	 */
	PnEdgeEngine(){
	}

	public PnEdgeEngine(int edge) {
		this(edge,10,0);
	}

	public PnEdgeEngine(int vertex1, int vertex2) {
		this(vertex1,vertex2,10,0);
	}

	public PnEdgeEngine(int edge, double period, double phase) {
		super(period,phase);
		m_edgeInd = edge;
		m_edge = null;
	}

	public PnEdgeEngine(int vertex1, int vertex2, double period, double phase) {
		super(period,phase);
		m_edgeInd = -1;
		m_vertex1 = vertex1;
		m_vertex2 = vertex2;
		m_edge = null;
	}
	public PnEdgeEngine(PnEdgeEngine e) {
		super(e);
		m_elementSet = e.m_elementSet;
		m_edgeInd = e.m_edgeInd;
		m_vertex1 = e.m_vertex1;
		m_vertex2 = e.m_vertex2;
		m_edge = e.m_edge;
		m_min = e.m_min;
		m_max = e.m_max;
	}

	public Object clone() {
		return new PnEdgeEngine(this);
	}

	public boolean setGeometry(PgPhysicalGeometry geom) {
		// The type is checked before the superclass call, so m_geom is left unchanged for a
		// geometry of the wrong type.
		if(!(geom instanceof PgPhysicalElementSet)) return false;
		if(!super.setGeometry(geom)) return false;
		m_elementSet = (PgPhysicalElementSet) geom;
		if(geom.m_geometry != null){
			// The loop stops at the first edge joining the two vertices, in either orientation.
			// The index found is kept for later geometries.
			PgEdgeStar[] edges =  m_elementSet.m_elementSet.makeEdgeStars();

			// look up the edge by its vertices if no edge index was given
			for(int i=0; m_edgeInd < 0 && i < edges.length; i++)
				if(		( edges[i].getVertexInd(0) == m_vertex1
						&&
										   edges[i].getVertexInd(1) == m_vertex2 )
						||
						( edges[i].getVertexInd(0) == m_vertex2
								&&
												   edges[i].getVertexInd(1) == m_vertex1 ) )
					m_edgeInd = i;
			if(m_edgeInd < 0 || m_edgeInd >= edges.length) {
				PsDebug.warning("Edge number " + m_edgeInd + " does not exist in geometry.");
				m_edge = null;
				return false;
			} else
				m_edge = edges[m_edgeInd];
		}else m_edge=null;
		return true;
	}

	public void step(double timeStep) {
		super.step(timeStep);
		double newState;
		if(m_edge != null) {
			// The state follows a sine around (max+min)/2 with amplitude (max-min)/2. With 0.7 and
			// 1.4 it stays within [0.7, 1.4], reaching 1.4 at a quarter period.
			newState = ((m_max-m_min)*Math.sin(m_time*2*Math.PI/m_period) + m_max + m_min)/2;
			m_elementSet.setEdgeEngineState(m_edgeInd, newState);
		}
	}

	public void reset() {
		// reset parameters
		super.reset();
	}

	public void copy(PnEdgeEngine e) {
		super.copy(e);
		m_elementSet = e.m_elementSet;
		m_edgeInd    = e.m_edgeInd;
		m_vertex1    = e.m_vertex1;
		m_vertex2    = e.m_vertex2;
		m_edge       = e.m_edge;
		m_min        = e.m_min;
		m_max        = e.m_max;
	}

	public PnEngine copyNew() {
		PnEdgeEngine e = new PnEdgeEngine();
		e.copy(this);
		return e;
	}
	
	public void setMin(double min) {
		m_min = min;
	}
	
	public void setMax(double max) {
		m_max = max;
	}
}
