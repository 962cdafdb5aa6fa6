/*
 * Keeps the scene's GL geometries for rendering, keyed by the source geometry they wrap, and sorts
 * each into a back, depth-sorted or front list, or into the light arrangement when added as
 * special. Removal searches those lists and, if the selected geometry goes, picks the first
 * visible depth geometry instead. getAllGeometries walks the back, depth and front lists in that
 * order through a private composite iterator, so lights are left out. getBounds merges the boxes
 * of visible depth geometries into the shared m_bndBox field.
 */
package solmeZa.viewer;

import solmeZa.viewer.geom.PvGLGeometry;
import solmeZa.viewer.light.PvGLLight;
import solmeZa.viewer.light.PvGLLightArrangement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jv.object.PsObject;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.viewer.PvLight;

public final class PvGLScene extends PsObject {

	private Map<PgGeometryIf, PvGLGeometry> geometries = new HashMap<PgGeometryIf, PvGLGeometry>();

	private List<PvGLGeometry> depthGeometries = new LinkedList<PvGLGeometry>();
	private List<PvGLGeometry> backGeometries = new LinkedList<PvGLGeometry>();
	private List<PvGLGeometry> frontGeometries = new LinkedList<PvGLGeometry>();

	private PvGLLightArrangement lightArrangement = new PvGLLightArrangement();

	private List<PvGLGeometry> boundingBoxes = new LinkedList<PvGLGeometry>();

	private List<PiGPUAlgorithm> algorithms = new LinkedList<PiGPUAlgorithm>();

	private PvGLGeometry currentGeometry;

	protected int m_dim;
	protected PdVector[] m_bndBox;
	protected PdVector m_center;

	public PvGLScene(){
		// The class is final, so init always runs here: dimension 3, box corners at -10 and 10 in
		// every coordinate, centre at the origin.
		if (getClass() == PvGLScene.class) {
			init();
		}
	}

	@Override
	public void init() {
		super.init();
		m_name = null;

		m_dim = 3;
		m_bndBox = PdVector.realloc(m_bndBox, 2, m_dim);
		m_bndBox[0].setConstant(-10);
		m_bndBox[1].setConstant(10);

		m_center = new PdVector(m_dim);
		m_center.setConstant(0);
	}

	public List<PiGPUAlgorithm> getGPUAlgorithms() {
		return algorithms;
	}

	public boolean addGPUAlgorithm(PiGPUAlgorithm alg) {
		return algorithms.add(alg);
	}

	public boolean removeGPUAlgorithm(PiGPUAlgorithm alg) {
		return algorithms.remove(alg);
	}

	/**
	 * Every non-null geometry is put in the lookup map, even when its drawing order is unknown or
	 * it is special but not a light; such a geometry is then in no drawing list. The first
	 * depth-sorted geometry added becomes the selection if none is set.
	 */
	public void addGeometry(PvGLGeometry glGeometry, int drawingOrder, boolean special) {
		if (glGeometry == null) {
			return;
		}

		System.out.println("PvGLScene.addGeometry(): name = " + glGeometry.getPgGeometry().getName());

		// drawing order: 2 = back, 1 = front, 0 = depth sorted
		if (special) {
			if (glGeometry instanceof PvGLLight) {
				lightArrangement.add((PvGLLight) glGeometry);
			}
		} else if (drawingOrder == 2) {
			backGeometries.add(glGeometry);
		} else if (drawingOrder == 1) {
			frontGeometries.add(glGeometry);
		} else if (drawingOrder == 0) {
			depthGeometries.add(glGeometry);
			if (currentGeometry == null) {
				currentGeometry = glGeometry;
			}
		} else {
			System.out.println("PvGLScene.addGeometry(): unknown drawing order; " + drawingOrder);
		}

		geometries.put(glGeometry.getPgGeometry(), glGeometry);
	}

	/**
	 * Returns the selection after removal, which may be null when no visible depth geometry
	 * remains; a null or unknown geometry leaves the selection unchanged. The lists are tried in
	 * turn, stopping at the first one that held the geometry.
	 */
	public PvGLGeometry removeGeometry(PgGeometryIf geometry) {
		if (geometry != null) {
			System.out.println("PvVBOGeometry.removeGeometry(): name = " + geometry.getName());

			PvGLGeometry glGeometry = geometries.remove(geometry);

			if (glGeometry != null) {
				boolean contained = depthGeometries.remove(glGeometry);
				if (!contained) {
					contained = lightArrangement.remove(glGeometry);
				}
				if (!contained) {
					contained = backGeometries.remove(glGeometry);
				}
				if (!contained) {
					contained = frontGeometries.remove(glGeometry);
				}
				if (!contained) {
					boundingBoxes.remove(glGeometry);
				}

				if (currentGeometry == glGeometry) {
					currentGeometry = null;

					// The replacement is the first visible geometry in insertion order; back and
					// front geometries are never picked.
					for (PvGLGeometry depthGeometry : depthGeometries) {
						if (depthGeometry.getPgGeometry().isVisible()) {
							currentGeometry = depthGeometry;
							break;
						}
					}
				}
			}
		}

		return currentGeometry;
	}

	public void selectGeometry(PvGLGeometry geometry) {
		this.currentGeometry = geometry;
	}

	/**
	 * An unmapped geometry clears the selection, because the map lookup yields null.
	 */
	public void selectGeometry(PgGeometryIf geometry) {
		selectGeometry(geometries.get(geometry));
	}

	public boolean containsGeometry(PgGeometryIf aGeometry) {
		if (getGLGeometry(aGeometry) != null) {
			return true;
		}
		return false;
	}

	public void updateGeometry(PgGeometryIf geom) {
		PvGLGeometry glGeometry = getGLGeometry(geom);
		if (glGeometry != null) {
			glGeometry.setShouldUpdate(true);

			// Assumes that a PvLight maps to a PvGLLight; other GL types would fail the cast.
			if (geom instanceof PvLight) {
				lightArrangement.lightChanged((PvGLLight) glGeometry);
			}
		}
	}

	public PvGLGeometry getGLGeometry(PgGeometryIf geom) {
		PvGLGeometry glGeometry = geometries.get(geom);
		return glGeometry;
	}

	public Iterable<PvGLGeometry> getAllGeometries() {
		// Each call to iterator() makes fresh list iterators, so the returned Iterable can be
		// walked more than once.
		return new Iterable<PvGLGeometry>() {
			@Override
			public Iterator<PvGLGeometry> iterator() {
				return new CompositeIterator<PvGLGeometry>(backGeometries.listIterator(),
																													depthGeometries.listIterator(),
																													frontGeometries.listIterator());
			}
		};
	}

	/**
	 * Counts only the three drawing lists, matching what getAllGeometries yields; lights in the
	 * arrangement are not included.
	 */
	public int getNumAllGeometryContainers() {
		return depthGeometries.size() + backGeometries.size() + frontGeometries.size();
	}

	public List<PvGLGeometry> getFrontGeometries() {
		return frontGeometries;
	}

	public List<PvGLGeometry> getBackGeometries() {
		return backGeometries;
	}

	public List<PvGLGeometry> getDepthGeometries() {
		return depthGeometries;
	}

	public PvGLLightArrangement getLightArrangement() {
		return lightArrangement;
	}

	public PdVector[] getBounds() {
		boolean visibleGeometriesExist = false;
		// Starts inverted, min at +MAX and max at -MAX, so the first visible bounds replace both
		// corners. Always three components, whatever m_dim is.
		PdVector[] bbox = { new PdVector(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE),
												new PdVector(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE) };

		for (PvGLGeometry depthGeometry : depthGeometries) {
			if (depthGeometry.getPgGeometry().isVisible()) {
				PdVector[] bounds = depthGeometry.getBounds();
				if (bounds != null) {
					bbox[0].min(bounds[0]);
					bbox[1].max(bounds[1]);
				}
				// A visible geometry with null bounds still counts, so the result can stay at the
				// inverted start values.
				visibleGeometriesExist = true;
			}
		}

		if (visibleGeometriesExist) {
			m_bndBox = bbox;
		} else {
			// With nothing visible the box shrinks to the single point at the origin.
			m_bndBox[0].setConstant(0);
			m_bndBox[1].setConstant(0);
		}

		return m_bndBox;
	}

	private static class CompositeIterator<T> implements Iterator<T> {

		private Iterator<T>[] iterators;
		private int idx = 0;

		@SafeVarargs
		public CompositeIterator(Iterator<T>... iterators) {
			this.iterators = iterators;
		}

		@Override
		public boolean hasNext() {
			if (hasNext(idx) > -1) {
				return true;
			}
			return false;
		}

		/**
		 * Returns the index of the first iterator, from currIdx on, that has an element, or -1
		 * once all are exhausted.
		 */
		private int hasNext(int currIdx) {
			if (iterators[currIdx].hasNext()) {
				return currIdx;
			}

			for (; currIdx < iterators.length; ++currIdx) {
				if (iterators[currIdx].hasNext()) {
					return currIdx;
				}
			}

			return -1;
		}

		@Override
		public T next() {
			// Storing the found index lets later calls skip iterators that are already used up.
			return iterators[this.idx = hasNext(this.idx)].next();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

}
