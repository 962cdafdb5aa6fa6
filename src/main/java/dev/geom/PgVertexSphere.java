package dev.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PuMath;

/**
For each vertex of a PgPointSet creates a sphere.
This is, for example, useful for plotting spheres (glyphs)
at positions marked by the vertices of a PgPointSet. A PgPointSet defines the centers of the glyphs here,
while the orientation is not set here.
*/

public class PgVertexSphere extends PgElementSet {

	protected PgPointSet m_geom;				// gives vertices for center of spheres 
	protected PgElementSet m_spheres;		// generated spheres for each vertex in geom 

	// Radius of the spheres to be added.
	protected PuDouble m_radius;
	protected PuInteger m_numULines;
	protected PuInteger m_numVLines;

	public PgVertexSphere() {
		super(3);
		setTag(10);
		m_radius		= new PuDouble("Radius", this);
		m_numULines = new PuInteger("Num u lines", this);
		m_numVLines = new PuInteger("Num v lines", this);
		// Only the exact class initialises here; subclasses must call init themselves after their
		// own construction.
		if (getClass() == PgVertexSphere.class)
			init();
	}

	public void init() {
		super.init();
		m_radius.setDefBounds(0,1, 0.1,0.1);
		m_radius.setDefValue(1);
		m_radius.init();
		// Sphere resolution is limited to 2..16 lines, default 8.
		m_numULines.setDefBounds(2,16, 1,1);
		m_numULines.setDefValue(8);
		m_numULines.init();
		m_numVLines.setDefBounds(2,16, 1,1);
		m_numVLines.setDefValue(8);
		m_numVLines.init();
	}

	/**
	Estimates a reasonable sphere radius from the diameter of the point set.
	*/
	public boolean guessThicknessFromDiameter() {
		// Requires m_geom to be set; setPointSet calls this right after assigning it.
		double diam = m_geom.getDiameter();
		// A point set whose points all coincide leaves the radius unchanged.
		if (diam<1e-10)
			return false;
		// exp = round(log10(diam)+0.5). For example, diam 3.7 gives 1.07, so exp 1, diamRnd 10 and
		// radius 0.1. Diam 0.05 gives exp -1 and radius 0.001.
		double exp = Math.round(Math.log(diam)/Math.log(10)+0.5);
		double diamRnd = PuMath.exp(10.0,exp);			// rounds up to 100, 10, ... 0.0001
		diamRnd = PuMath.precision(diamRnd,0.001);		// clean rounding error triples 0.99999999997 = 1.0;
		m_radius.setValue(diamRnd/100.0);
		return true;
	}

	/**
	Set point set whose vertices give the centers of the spheres.
	*/
	public void setPointSet(PgPointSet geom) {
		// Re-setting the same set would otherwise register the listener twice and overwrite a
		// user-chosen radius.
		if (m_geom == geom)
			return;
		if (m_geom!= null)
			m_geom.removeUpdateListener(this);
		m_geom = geom;
		// geom must not be null.
		m_geom.addUpdateListener(this);
		guessThicknessFromDiameter();
	}

	public boolean update(Object event) {
		PsDebug.notify("called");
		if (event==null)
			return super.update(event);
		// Only changes to the own inputs trigger a rebuild. This is then forwarded so listeners of
		// this geometry refresh.
		if (event == m_geom||event == m_radius||event == m_numULines||event == m_numVLines) {
			computeSpheres(); 
			return super.update(this); 
		} else 
			return super.update(event);
	}
	
	public void computeSpheres() {
		computeSpheres(this,m_geom,m_numULines.getValue(),m_numVLines.getValue(),m_radius.getValue());
	}

	public static void computeSpheres(PgElementSet es, PgPointSet ps, int numULines, int numVLines, double radius) {
		// No point set yields an empty geometry.
		if (ps==null) {
			es.setNumElements(0);
			es.setNumVertices(0);
			return;
		}

		// Create geometry of an u/v-parametric sphere of given radius
		PgElementSet sphereGeom = new PgElementSet(3);
		sphereGeom.computeSphere(numULines, numVLines, radius);
		
		int numSphereVertices = sphereGeom.getNumVertices();
		int numSphereElements = sphereGeom.getNumElements();
		int numV = ps.getNumVertices();
		// Sizes are fixed up front. For example, 100 points and a 64-vertex sphere need 6400
		// vertices.
		es.setNumVertices(numV*numSphereVertices);
		es.setNumElements(numV*numSphereElements);

		// create new geometry for all spheres in ps
		for (int v=0; v<numV; v++) {
			
			// add one sphere at position of v-th vertex
			// set vertices
			for (int i=0; i<numSphereVertices; i++) {
				PdVector vertex = ps.getVertex(v);
				es.setVertex(numSphereVertices*v+i, sphereGeom.getVertex(i));
				es.getVertex(numSphereVertices*v+i).add(vertex);
			}

			// set elements
			for (int e=0; e<numSphereElements; e++) {
				es.setElement(numSphereElements*v+e, sphereGeom.getElement(e));
				int dim = es.getDimOfElement(numSphereElements*v+e);
				// adapt indices of vertices
				for (int i=0; i<dim; i++) 
					es.getElement(numSphereElements*v+e).m_data[i] += numSphereVertices*v;
			}
		}
		// Neighbours are rebuilt because all elements were replaced.
		es.makeNeighbour();			
	}



}
