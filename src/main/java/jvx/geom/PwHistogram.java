package jvx.geom;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.gui.PuHistogram;
import jvx.project.PjWorkshop;

/**
 * Workshop showing the histogram of a quantity of an element set:
 * the lengths of its edges, the areas of its elements, or the interior angles of its elements.
 * @see PwHistogram_IP
 * @see jvx.gui.PuHistogram
 */
public class PwHistogram extends PjWorkshop {
	/** Lengths of the edges, each edge counted once. */
	public static final int		EDGE_LENGTH			= 0;
	/** Areas of the elements. */
	public static final int		ELEMENT_AREA		= 1;
	/** Interior angles of the elements in degrees. */
	public static final int		ELEMENT_ANGLE		= 2;

	/** Names of the quantities, indexed by quantity. */
	public static final String[]	m_quantityName		= {"Edge Length", "Element Area", "Element Angle"};

	/** Geometry whose quantities are counted. */
	protected PgElementSet			m_elementSet;
	/** Current quantity. */
	protected int						m_quantity;
	/** Histogram of the current quantity. */
	protected PuHistogram			m_histogram;

	/**
	 * Constructor.
	 */
	public PwHistogram() {
		super("Histogram");
		m_histogram = new PuHistogram("Histogram", this);
		if (getClass() == PwHistogram.class)
			init();
	}

	/**
	 * Set default quantity.
	 */
	public void init() {
		super.init();
		m_quantity = EDGE_LENGTH;
		m_histogram.setClassType(PuHistogram.NUMBINS_STURGES);
	}

	/**
	 * Set the element set and compute the histogram of the current quantity.
	 */
	public void setGeometry(PgElementSet geom) {
		super.setGeometry(geom);
		m_elementSet = geom;
		compute();
	}

	/**
	 * Get the current quantity, an index into m_quantityName.
	 */
	public int getQuantity() {
		return m_quantity;
	}

	/**
	 * Select the quantity and compute its histogram.
	 * @param quantity one of EDGE_LENGTH, ELEMENT_AREA, ELEMENT_ANGLE.
	 */
	public void setQuantity(int quantity) {
		if (quantity < 0 || quantity >= m_quantityName.length) {
			PsDebug.warning("quantity=" + quantity + " not available, check range.");
			return;
		}
		m_quantity = quantity;
		compute();
	}

	/**
	 * Get the histogram.
	 */
	public PuHistogram getHistogram() {
		return m_histogram;
	}

	/**
	 * Collect the samples of the current quantity and recompute the histogram.
	 */
	public void compute() {
		if (m_elementSet == null) {
			PsDebug.warning("missing geometry.");
			return;
		}
		m_histogram.setSamples(getSamples(m_elementSet, m_quantity));
		m_histogram.setTitle(m_quantityName[m_quantity] + " of " + m_elementSet.getName());
		m_histogram.setXAxisLabel(m_quantityName[m_quantity]);
		m_histogram.update(m_histogram);
	}

	/**
	 * Get the values of a quantity of an element set.
	 * @param quantity one of EDGE_LENGTH, ELEMENT_AREA, ELEMENT_ANGLE.
	 */
	public static PdVector getSamples(PgElementSet geom, int quantity) {
		PdVector samples = new PdVector(0);
		int noe = geom.getNumElements();
		PiVector[] element = geom.getElements();
		for (int i = 0; i < noe; i++) {
			int size = element[i].getSize();
			if (quantity == ELEMENT_AREA) {
				samples.addEntry(geom.getAreaOfElement(i));
				continue;
			}
			for (int j = 0; j < size; j++) {
				PdVector prev = geom.getVertex(element[i].getEntry((j + size - 1) % size));
				PdVector curr = geom.getVertex(element[i].getEntry(j));
				PdVector next = geom.getVertex(element[i].getEntry((j + 1) % size));
				if (quantity == ELEMENT_ANGLE) {
					samples.addEntry(PdVector.angle(PdVector.subNew(prev, curr), PdVector.subNew(next, curr)));
				} else if (element[i].getEntry(j) < element[i].getEntry((j + 1) % size) ||
							  !hasEdge(element, geom.getNeighbours(), i, element[i].getEntry(j), element[i].getEntry((j + 1) % size))) {
					// an inner edge is counted at the element where it runs from smaller to larger index.
					samples.addEntry(PdVector.dist(curr, next));
				}
			}
		}
		return samples;
	}

	/**
	 * Whether a neighbour of element i holds the edge from vertex a to vertex b in reverse direction.
	 */
	private static boolean hasEdge(PiVector[] element, PiVector[] neighbour, int i, int a, int b) {
		if (neighbour == null || neighbour.length <= i)
			return false;
		for (int k = 0; k < neighbour[i].getSize(); k++) {
			int nb = neighbour[i].getEntry(k);
			if (nb >= 0 && element[nb].contains(a) && element[nb].contains(b))
				return true;
		}
		return false;
	}

	/**
	 * A change of the histogram needs no action here.
	 */
	public boolean update(Object event) {
		if (event == m_histogram)
			return true;
		return super.update(event);
	}
}
