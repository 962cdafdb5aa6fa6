package dev.geom;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.vecmath.PbVector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Workshop marking vertices and elements of an element set, i.e. setting their tag
 * PsObject.IS_SELECTED, by boundary, creases, curvature, angles and valence.
 * The criteria return a PbVector with one entry per vertex or element.
 * @see PwSelect_IP
 */
public class PwSelect extends PjWorkshop {

	/**
	 * Constructor of the workshop.
	 */
	public PwSelect() {
		super(PsConfig.getMessage(true, 54000, "Select Vertices and Elements"));
		if (getClass() == PwSelect.class)
			init();
	}

	/**
	 * Sets the element set whose vertices and elements get marked.
	 */
	public void setGeometry(PgGeometry geom) {
		super.setGeometry(geom);
	}

	/** Inverts the marks of all vertices. */
	public static void invertVertexMarks(PgElementSet geom) {
		int nov = geom.getNumVertices();
		for (int i=0; i<nov; i++) {
			if (geom.hasTagVertex(i, PsObject.IS_SELECTED))
				geom.clearTagVertex(i, PsObject.IS_SELECTED);
			else
				geom.setTagVertex(i, PsObject.IS_SELECTED);
		}
	}
	/** Inverts the marks of all elements. */
	public static void invertElementMarks(PgElementSet geom) {
		int noe = geom.getNumElements();
		for (int i=0; i<noe; i++) {
			if (geom.hasTagElement(i, PsObject.IS_SELECTED))
				geom.clearTagElement(i, PsObject.IS_SELECTED);
			else
				geom.setTagElement(i, PsObject.IS_SELECTED);
		}
	}
	/** Marks exactly the vertices with a true entry in selection. */
	public static void setVertexSelections(PgElementSet geom, PbVector selection) {
		int nov = Math.min(geom.getNumVertices(), selection.getSize());
		for (int i=0; i<nov; i++) {
			if (selection.m_data[i])
				geom.setTagVertex(i, PsObject.IS_SELECTED);
			else
				geom.clearTagVertex(i, PsObject.IS_SELECTED);
		}
	}
	/** Marks exactly the elements with a true entry in selection. */
	public static void setElementSelections(PgElementSet geom, PbVector selection) {
		int noe = Math.min(geom.getNumElements(), selection.getSize());
		for (int i=0; i<noe; i++) {
			if (selection.m_data[i])
				geom.setTagElement(i, PsObject.IS_SELECTED);
			else
				geom.clearTagElement(i, PsObject.IS_SELECTED);
		}
	}
	/** Marks the vertices with a true entry in selection, others stay as they are. */
	public static void addVertexSelections(PgElementSet geom, PbVector selection) {
		int nov = Math.min(geom.getNumVertices(), selection.getSize());
		for (int i=0; i<nov; i++)
			if (selection.m_data[i])
				geom.setTagVertex(i, PsObject.IS_SELECTED);
	}
	/** Unmarks the vertices with a true entry in selection, others stay as they are. */
	public static void clearVertexSelections(PgElementSet geom, PbVector selection) {
		int nov = Math.min(geom.getNumVertices(), selection.getSize());
		for (int i=0; i<nov; i++)
			if (selection.m_data[i])
				geom.clearTagVertex(i, PsObject.IS_SELECTED);
	}
	/** Marks the elements with a true entry in selection, others stay as they are. */
	public static void addElementSelections(PgElementSet geom, PbVector selection) {
		int noe = Math.min(geom.getNumElements(), selection.getSize());
		for (int i=0; i<noe; i++)
			if (selection.m_data[i])
				geom.setTagElement(i, PsObject.IS_SELECTED);
	}
	/** Unmarks the elements with a true entry in selection, others stay as they are. */
	public static void clearElementSelections(PgElementSet geom, PbVector selection) {
		int noe = Math.min(geom.getNumElements(), selection.getSize());
		for (int i=0; i<noe; i++)
			if (selection.m_data[i])
				geom.clearTagElement(i, PsObject.IS_SELECTED);
	}

	/** Vertices on an edge without neighbouring element. */
	public static PbVector getBoundaryVertices(PgElementSet geom) {
		PbVector marks = new PbVector(geom.getNumVertices());
		PiVector [] nb = neighbours(geom);
		for (int e=0; e<geom.getNumElements(); e++) {
			PiVector el = geom.getElement(e);
			int n = el.getSize();
			for (int j=0; j<n; j++) {
				if (nb[e].m_data[j] < 0) {
					marks.m_data[el.m_data[(j+1)%n]] = true;
					marks.m_data[el.m_data[(j+2)%n]] = true;
				}
			}
		}
		return marks;
	}
	/** Elements with an edge without neighbouring element. */
	public static PbVector getBoundaryElements(PgElementSet geom) {
		PbVector marks = new PbVector(geom.getNumElements());
		PiVector [] nb = neighbours(geom);
		for (int e=0; e<geom.getNumElements(); e++)
			for (int j=0; j<nb[e].getSize(); j++)
				if (nb[e].m_data[j] < 0)
					marks.m_data[e] = true;
		return marks;
	}
	/** Vertices of marked elements. */
	public static PbVector getVerticesAtMarkedElements(PgElementSet geom) {
		PbVector marks = new PbVector(geom.getNumVertices());
		for (int e=0; e<geom.getNumElements(); e++) {
			if (!geom.hasTagElement(e, PsObject.IS_SELECTED))
				continue;
			PiVector el = geom.getElement(e);
			for (int j=0; j<el.getSize(); j++)
				marks.m_data[el.m_data[j]] = true;
		}
		return marks;
	}
	/** Elements with at least one marked vertex. */
	public static PbVector getElementsAtMarkedVertices(PgElementSet geom) {
		PbVector marks = new PbVector(geom.getNumElements());
		for (int e=0; e<geom.getNumElements(); e++) {
			PiVector el = geom.getElement(e);
			for (int j=0; j<el.getSize(); j++)
				if (geom.hasTagVertex(el.m_data[j], PsObject.IS_SELECTED))
					marks.m_data[e] = true;
		}
		return marks;
	}
	/**
	 * Vertices whose discrete Gauss curvature, the angle defect 2*PI (PI at the boundary)
	 * minus the sum of the angles at the vertex, exceeds the threshold.
	 * @param thresh threshold in radians.
	 * @param absolute compare the absolute value of the curvature.
	 */
	public static PbVector getVerticesWithGaussCurvature(PgElementSet geom, double thresh, boolean absolute) {
		int nov = geom.getNumVertices();
		double [] angleSum = new double[nov];
		for (int e=0; e<geom.getNumElements(); e++) {
			PiVector el = geom.getElement(e);
			int n = el.getSize();
			for (int j=0; j<n; j++)
				angleSum[el.m_data[j]] += Math.PI/180.*interiorAngle(geom, el, j);
		}
		PbVector bnd = getBoundaryVertices(geom);
		PbVector marks = new PbVector(nov);
		for (int i=0; i<nov; i++) {
			double curv = (bnd.m_data[i] ? Math.PI : 2.*Math.PI)-angleSum[i];
			if (absolute)
				curv = Math.abs(curv);
			marks.m_data[i] = curv > thresh;
		}
		return marks;
	}
	/** Vertices on an edge whose dihedral angle, the angle between the element normals, exceeds the threshold in radians. */
	public static PbVector getVerticesAtCreases(PgElementSet geom, double thresh) {
		PbVector marks = new PbVector(geom.getNumVertices());
		PiVector [] nb = neighbours(geom);
		geom.makeElementNormals();
		for (int e=0; e<geom.getNumElements(); e++) {
			PiVector el = geom.getElement(e);
			int n = el.getSize();
			for (int j=0; j<n; j++) {
				if (isCrease(geom, e, nb[e].m_data[j], thresh)) {
					marks.m_data[el.m_data[(j+1)%n]] = true;
					marks.m_data[el.m_data[(j+2)%n]] = true;
				}
			}
		}
		return marks;
	}
	/** Elements with an edge whose dihedral angle exceeds the threshold in radians. */
	public static PbVector getElementsAtCreases(PgElementSet geom, double thresh) {
		PbVector marks = new PbVector(geom.getNumElements());
		PiVector [] nb = neighbours(geom);
		geom.makeElementNormals();
		for (int e=0; e<geom.getNumElements(); e++)
			for (int j=0; j<nb[e].getSize(); j++)
				if (isCrease(geom, e, nb[e].m_data[j], thresh))
					marks.m_data[e] = true;
		return marks;
	}
	/** Vertices at which an interior angle of an element exceeds the threshold in radians. */
	public static PbVector getVerticesAtLargeAngles(PgElementSet geom, double thresh) {
		PbVector marks = new PbVector(geom.getNumVertices());
		for (int e=0; e<geom.getNumElements(); e++) {
			PiVector el = geom.getElement(e);
			for (int j=0; j<el.getSize(); j++)
				if (Math.PI/180.*interiorAngle(geom, el, j) > thresh)
					marks.m_data[el.m_data[j]] = true;
		}
		return marks;
	}
	/** Elements whose largest interior angle exceeds the threshold in radians. */
	public static PbVector getElementsAtLargeAngles(PgElementSet geom, double thresh) {
		PbVector marks = new PbVector(geom.getNumElements());
		for (int e=0; e<geom.getNumElements(); e++) {
			PiVector el = geom.getElement(e);
			for (int j=0; j<el.getSize(); j++)
				if (Math.PI/180.*interiorAngle(geom, el, j) > thresh)
					marks.m_data[e] = true;
		}
		return marks;
	}
	/** Vertices with the given number of edges. */
	public static PbVector getVerticesWithValence(PgElementSet geom, int valence) {
		int nov = geom.getNumVertices();
		java.util.HashSet<Long> edges = new java.util.HashSet<Long>();
		int [] deg = new int[nov];
		for (int e=0; e<geom.getNumElements(); e++) {
			PiVector el = geom.getElement(e);
			int n = el.getSize();
			for (int j=0; j<n; j++) {
				int a = el.m_data[j], b = el.m_data[(j+1)%n];
				if (edges.add(Long.valueOf((long)Math.min(a, b)*nov+Math.max(a, b)))) {
					deg[a]++;
					deg[b]++;
				}
			}
		}
		PbVector marks = new PbVector(nov);
		for (int i=0; i<nov; i++)
			marks.m_data[i] = deg[i] == valence;
		return marks;
	}
	/** Elements with the given number of vertices. */
	public static PbVector getElementsWithValence(PgElementSet geom, int valence) {
		PbVector marks = new PbVector(geom.getNumElements());
		for (int e=0; e<geom.getNumElements(); e++)
			marks.m_data[e] = geom.getElement(e).getSize() == valence;
		return marks;
	}

	/** Recomputed neighbours of the elements, neighbour j lies opposite to vertex j. */
	private static PiVector[] neighbours(PgElementSet geom) {
		geom.makeNeighbour();
		return geom.getNeighbours();
	}
	/** Angle in degrees of element el at its j-th vertex. */
	private static double interiorAngle(PgElementSet geom, PiVector el, int j) {
		int n = el.getSize();
		return PdVector.angle(geom.getVertex(el.m_data[j]), geom.getVertex(el.m_data[(j+1)%n]),
									 geom.getVertex(el.m_data[(j+n-1)%n]));
	}
	/** True if the normals of element e and its neighbour nb enclose an angle larger than thresh radians. */
	private static boolean isCrease(PgElementSet geom, int e, int nb, double thresh) {
		if (nb < 0)
			return false;
		return Math.PI/180.*PdVector.angle(geom.getElementNormal(e), geom.getElementNormal(nb)) > thresh;
	}
}
