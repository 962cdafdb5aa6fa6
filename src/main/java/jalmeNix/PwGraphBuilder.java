package jalmeNix;

import jv.geom.PgElementSet;
import jv.number.PuBoolean;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Workshop computing an element based tree and a cut graph on an element set,
 * either from the shortest cut graph or from a shortest path tree.
**/
public class PwGraphBuilder extends PjWorkshop {
	private PgElementSet m_geom;

	// Fields for locally stored algorithm settings.
	protected PuBoolean  m_shortestCutGraph = new PuBoolean("Find shortest cut graph");

	// Other derived fields.
	private PiVector m_fixedVertices;
	private PgGraphOnElementSet m_cutGraph;
	private PgGraphOnElementSet m_elementTree;

	/**
	 * Standard constructor.
	**/
	public PwGraphBuilder(String name) {
		super(name);
		// Subclasses do not get init() called from this constructor.
		if (getClass() == PwGraphBuilder.class) 
			init();
	}
	
	public PwGraphBuilder(String name, PgElementSet geom) {
		this(name);
		setGeometry(geom);
	}
	
	public void init() {
		super.init();
		m_shortestCutGraph.setDefState(true);
		m_shortestCutGraph.init();
	}
	
/**
 * Set Geometry.
 */
	public void setGeometry(PgGeometry geom) {
		// A non-element-set geometry is rejected with a warning, and the previous geometry stays
		// in place.
		if (geom != null
		 && geom instanceof PgElementSet) {
			super.setGeometry(geom);
			m_geom = (PgElementSet)geom;
		} else 
			PsDebug.warning("Geom is not an PgElementSet.");
	}

	public void setDisplay(PvDisplayIf display) {
		super.setDisplay(display);
	}

	public boolean update(Object event) {
		return super.update(event);
	}

	public String getName() {
		return "GraphBuilder workshop";
	}

	public void start() {
		// A new element tree is made on every start, so earlier results are replaced. start()
		// needs a geometry to be set first.
		m_elementTree = new PgGraphOnElementSet(m_geom, PnGraphOnElementSet.ELEMENT_BASED);
		if (m_shortestCutGraph.getState()) {

			// Find shortest cut graph.
			if (m_fixedVertices == null)
				m_fixedVertices = new PiVector();
			m_cutGraph = PnGraphOnElementSet.makeShortestCutGraph(m_geom, null, m_fixedVertices);

			// Compute the shortest path tree of the dual of the cut graph.
			PgGraphOnElementSet graph = PnGraphOnElementSet.makeDualGraph(m_cutGraph);
			// The element tree is rooted at node 0 of the dual of the cut graph.
			PnAbstractGraph.makeShortestPathTree(m_elementTree, graph, 0);
		
		} else {
			// Otherwise make the shortest path tree and take its dual as cut graph.
			PnGraphOnElementSet.makeShortestPathTree(m_elementTree);
			// The element tree's dual is vertex based, so the cut graph is vertex based.
			m_cutGraph = PnGraphOnElementSet.makeDualGraph(m_elementTree);
		}
		m_elementTree.setName("Tree");
	}

/**
 * When fixed boundary vertices must be considered, these have to get set before start().	
 */
	public void setFixedVertices(PiVector fixedVertices) {
		m_fixedVertices = fixedVertices;
	}
	
/**
 * Get the computed tree. The tree is element based. 
 */
	public PgGraphOnElementSet getElementTree() {
		return m_elementTree;
	}
	
/**
 * Get the computed cut graph.
 */
	public PgGraphOnElementSet getCutGraph() {
		return m_cutGraph;
	}

}
