package jvx.geom;

import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Adaptive subdivision of the selected triangles of an element set.
 * The connectivity is refined by newest-vertex bisection (PwRivaraBisection), which keeps
 * the mesh conforming, and each new vertex on an edge of the original mesh is placed by
 * the Butterfly or Loop stencil, or at the edge midpoint in the planar scheme.
 * <p>
 * Triangles are selected by hand, by curvature (the angle between the normals of adjacent
 * triangles exceeds the tolerance, in degrees), or by area (the given percentage of the
 * largest triangles).
 * @see PwLocalButterfly_IP
 */
public class PwLocalButterfly extends PjWorkshop {
	/** New vertices at edge midpoints. */
	public static final int		PLANAR		= 0;
	/** New vertices by the eight-point Butterfly stencil. */
	public static final int		BUTTERFLY	= 1;
	/** New vertices by the Loop edge stencil. */
	public static final int		LOOP			= 2;

	/** Info panel, set by the panel itself. */
	protected PwLocalButterfly_IP	m_ip;
	/** Geometry to refine. */
	protected PgElementSet			m_elementSet;
	/** Selection mode: 0 by hand, 1 by curvature, 2 by area. */
	protected int						m_markBy;
	/** Current scheme, one of PLANAR, BUTTERFLY, LOOP. */
	protected int						m_scheme;
	/** Maximal angle in degrees between normals of adjacent triangles. */
	protected PuDouble				m_tolerance;
	/** Maximal number of refinement steps when refining by curvature. */
	protected PuInteger				m_maxNumSteps;
	/** Percentage of the largest triangles to select. */
	protected PuDouble				m_percentage;

	/**
	 * Constructor.
	 */
	public PwLocalButterfly() {
		super("Adaptive Subdivision");
		m_tolerance		= new PuDouble("Curvature Tolerance", this);
		m_maxNumSteps	= new PuInteger("Max. Number of Steps", this);
		m_percentage	= new PuDouble("Percentage of Largest Elements", this);
		if (getClass() == PwLocalButterfly.class)
			init();
	}

	/**
	 * Set default values.
	 */
	public void init() {
		super.init();
		m_markBy = 0;
		m_scheme = BUTTERFLY;
		m_tolerance.setDefBounds(0., 90., 1., 10.);
		m_tolerance.setDefValue(20.);
		m_tolerance.init();
		m_maxNumSteps.setDefBounds(1, 10, 1, 2);
		m_maxNumSteps.setDefValue(3);
		m_maxNumSteps.init();
		m_percentage.setDefBounds(0., 100., 1., 10.);
		m_percentage.setDefValue(10.);
		m_percentage.init();
	}

	/**
	 * Set the element set to refine; its selected elements are shown.
	 */
	public void setGeometry(PgElementSet geom) {
		super.setGeometry(geom);
		m_elementSet = geom;
		m_elementSet.showTaggedElements(true);
	}

	/**
	 * Reset geometry to the saved one and allow a new choice of scheme.
	 */
	public void reset() {
		super.reset();
		if (m_geom != null && m_geomSave != null) {
			m_geom.copy(m_geomSave);
			m_geom.update(m_geom);
		}
		if (m_ip != null)
			m_ip.enableCheckboxes();
	}

	/**
	 * Select the triangles when the tolerance or percentage changes.
	 */
	public boolean update(Object event) {
		if (event == m_tolerance) {
			unselectAllElements();
			markByCurvature();
			m_elementSet.update(m_elementSet);
			return true;
		} else if (event == m_percentage) {
			unselectAllElements();
			markByArea();
			m_elementSet.update(m_elementSet);
			return true;
		} else if (event == m_maxNumSteps) {
			return true;
		}
		return super.update(event);
	}

	/**
	 * Set the scheme placing the new vertices.
	 * @param scheme one of PLANAR, BUTTERFLY, LOOP.
	 */
	public void setScheme(int scheme) {
		m_scheme = scheme;
	}

	/**
	 * Clear the selection of all elements.
	 */
	public void unselectAllElements() {
		if (m_elementSet == null)
			return;
		int noe = m_elementSet.getNumElements();
		for (int i = 0; i < noe; i++)
			m_elementSet.clearTagElement(i, PsObject.IS_SELECTED);
	}

	/**
	 * Select all elements whose normal deviates from the normal of an adjacent element
	 * by more than the tolerance.
	 * @return number of selected elements.
	 */
	protected int markByCurvature() {
		if (!assureTriangles())
			return 0;
		m_elementSet.makeElementNormals();
		PdVector[] normal = m_elementSet.getElementNormals();
		PiVector[] neighbour = m_elementSet.getNeighbours();
		double cosTol = Math.cos(m_tolerance.getValue() * Math.PI / 180.);
		int noe = m_elementSet.getNumElements();
		int numMarked = 0;
		for (int i = 0; i < noe; i++) {
			for (int j = 0; j < 3; j++) {
				int nb = neighbour[i].getEntry(j);
				if (nb >= 0 && PdVector.dot(normal[i], normal[nb]) < cosTol) {
					m_elementSet.setTagElement(i, PsObject.IS_SELECTED);
					numMarked++;
					break;
				}
			}
		}
		return numMarked;
	}

	/**
	 * Select the given percentage of the elements with largest area.
	 * @return number of selected elements.
	 */
	protected int markByArea() {
		if (!assureTriangles())
			return 0;
		int noe = m_elementSet.getNumElements();
		int numMarked = (int)Math.ceil(m_percentage.getValue() * noe / 100.);
		if (numMarked == 0)
			return 0;
		double[] area = new double[noe];
		for (int i = 0; i < noe; i++)
			area[i] = m_elementSet.getAreaOfElement(i);
		double[] sorted = area.clone();
		java.util.Arrays.sort(sorted);
		double minArea = sorted[noe - numMarked];
		numMarked = 0;
		for (int i = 0; i < noe; i++) {
			if (area[i] >= minArea) {
				m_elementSet.setTagElement(i, PsObject.IS_SELECTED);
				numMarked++;
			}
		}
		return numMarked;
	}

	/**
	 * Repeatedly select the elements by curvature and refine them, until no element
	 * exceeds the tolerance or the maximal number of steps is reached.
	 */
	public void refineByCurvature() {
		for (int step = 0; step < m_maxNumSteps.getValue(); step++) {
			unselectAllElements();
			if (markByCurvature() == 0)
				break;
			refine();
		}
	}

	/**
	 * Bisect all selected elements and place the new vertices by the current scheme.
	 * The selection is cleared afterwards.
	 */
	public void refine() {
		if (!assureTriangles())
			return;
		PiVector[] element = m_elementSet.getElements();
		int noe = m_elementSet.getNumElements();
		PiVector marked = new PiVector(0);
		for (int i = 0; i < noe; i++)
			if (element[i].hasTag(PsObject.IS_SELECTED))
				marked.addEntry(i);
		if (marked.getSize() == 0) {
			PsDebug.warning("no elements selected for refinement.");
			return;
		}
		final PgElementSet geom = m_elementSet;
		final int nov = geom.getNumVertices();
		// star of elements of each original vertex, to find the original element of an edge.
		final PiVector[] star = new PiVector[nov];
		for (int i = 0; i < nov; i++)
			star[i] = new PiVector(0);
		for (int i = 0; i < noe; i++)
			for (int j = 0; j < 3; j++)
				star[element[i].getEntry(j)].addEntry(i);
		PwRivaraBisection bisection = new PwRivaraBisection() {
			protected PdVector rivaraRefineEdge(int elemInd, PdVector pt1, PdVector pt2) {
				PdVector pt = getEdgePoint(geom, star, m_element[elemInd].getEntry(1), m_element[elemInd].getEntry(2));
				return pt != null ? pt : super.rivaraRefineEdge(elemInd, pt1, pt2);
			}
		};
		bisection.rivaraRefinement(geom, marked.getEntries());
		unselectAllElements();
		if (geom.hasElementNormals())
			geom.makeElementNormals();
		if (geom.hasVertexNormals())
			geom.makeVertexNormals();
		geom.update(geom);
	}

	/**
	 * Position of the new vertex on the edge between vertices a and b of the unrefined mesh,
	 * computed by the current scheme, or null if the edge is not an edge of the unrefined mesh
	 * or the scheme is planar.
	 */
	private PdVector getEdgePoint(PgElementSet geom, PiVector[] star, int a, int b) {
		if (m_scheme == PLANAR || a >= star.length || b >= star.length)
			return null;
		for (int k = 0; k < star[a].getSize(); k++) {
			int e = star[a].getEntry(k);
			PiVector el = geom.getElement(e);
			if (!el.contains(b))
				continue;
			int j = 0;
			while (el.getEntry(j) == a || el.getEntry(j) == b)
				j++;
			int nb = geom.getNeighbours()[e].getEntry(j);
			if (m_scheme == BUTTERFLY) {
				if (nb < 0)
					return PwRefineElementSet.schemeDlg(e, j, geom);
				return PwRefineElementSet.schemeButterfly(e, j, nb, geom.getOppVertexLocInd(e, j), geom);
			}
			if (nb < 0)
				return null;
			return PdVector.blendNew(0.375, geom.getVertex(a), 0.375, geom.getVertex(b),
										 0.125, geom.getVertex(el.getEntry(j)), 0.125, geom.getVertex(geom.getOppVertexInd(e, j)));
		}
		return null;
	}

	/**
	 * Triangulate the geometry if necessary and assure its neighbours.
	 */
	private boolean assureTriangles() {
		if (m_elementSet == null) {
			PsDebug.warning("missing geometry.");
			return false;
		}
		if (m_elementSet.getDimOfElements() != 3)
			PgElementSet.triangulate(m_elementSet);
		if (!m_elementSet.checkNeighbour(false))
			m_elementSet.makeNeighbour();
		return true;
	}
}
