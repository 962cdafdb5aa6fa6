package welvoVo;

import dev.geom.PuGeometryDyer;

import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Workshop that moves vertices so that polygons with four or more corners become planar. Elements
 * with fewer corners add no correction and get planarity 0.
 */
public class PwPlanarizer extends PjWorkshop {

	protected PgElementSet	m_geom;
	protected PuDouble		m_stepSize	= new PuDouble("Step Size"); 
	protected PuInteger		m_numSteps	= new PuInteger("Num Steps");
	protected double		m_error;
	public volatile boolean	m_stop;

	/** Boolean whether planarity is visualized with colors */
	private boolean m_showPlanarity;

	private double m_min, m_max;

    /** Dyer for visualization of planarity */
    public PuGeometryDyer m_dyer = new PuGeometryDyer(true,true);
	
/**
 *  Default Constructor.
 */
public PwPlanarizer() {
	super("Planarizer workshop");
	// init() runs here only for this exact class, so a subclass constructor chooses when its own
	// init runs.
	if (getClass() == PwPlanarizer.class) {
		init();
	}
}
	
/**
 *  Constructor with geometry.
 */
public PwPlanarizer(PgElementSet geom) {
	this();
	setGeometry(geom);
}

/**
 *  Initialization.
 */
public void init() {
	super.init();

	m_stepSize.setDefBounds(0,10.0,.1,.1);
	m_stepSize.setDefValue(0.25);
	m_stepSize.init();

	// Allows 0 to 40960 steps, with a default of 10240.
	m_numSteps.setDefBounds(0,10*0x1000,1,1);
	m_numSteps.setDefValue(10*0x400);
	m_numSteps.init();
}


/**
 * Set the elementset for the workshop.
 */
public void setGeometry(PgGeometry geom) {
	// A geometry that is not an element set is rejected, and the previous one stays in use.
	if (geom == null || !(geom instanceof PgElementSet)) {
		PsDebug.warning("Geom is not an PgElementSet.");
		return;
	}
	super.setGeometry(geom);
	m_geom	= (PgElementSet)geom;
	m_dyer.setGeometry(m_geom, 1);
	// This sets the dyer's color bounds from the starting planarity. Later steps keep those
	// bounds, so colors are relative to the initial state.
	computeError();
	update(this);
}

/**
 * Set a display for the element set.
 * @param display PvDisplay reference of an applet or project.
 */
public void setDisplay(PvDisplayIf display) {
	super.setDisplay(display);
}

/**
 * Update the widget.
 **/
public boolean update(Object event) {
	return super.update(event);
}
						   
/////////////////////////////////////////////////////////////////////////////
//	Other methods
/////////////////////////////////////////////////////////////////////////////

public String getName() {
	return "Planarizer workshop";
}
	
public double start() {
	if (m_geom == null) {
		PsDebug.warning("No geometry set.");
		return 0.;
	}
	// m_stop is public so another thread can end the loop. It is checked once per step.
	m_stop = false;
	int    numSteps = m_numSteps.getValue();
	double stepSize = m_stepSize.getValue(), error=0.;
	for (int i=0; i < numSteps && !m_stop; i++) {
		error = step(stepSize);
		// update after each UPDATE_INTERVAL steps
		int UPDATE_INTERVAL = 48;
		// Refreshes at steps 0, 48, 96 and so on. The update after the loop shows the final state.
		boolean bUpdateNow = (i % UPDATE_INTERVAL) == 0;
		if (bUpdateNow) {
			updatePlanarityColors(false);
			m_geom.update(m_geom);
			update(this);
		}
		Thread.yield();		// let other threads run.
	}
	updatePlanarityColors(false);
	m_geom.update(m_geom);
	update(this);
	// Returns the error of the last step only, or 0 when numSteps is 0.
	return error;
}
	
/**
 * Perform one planarization step with the current step size.
 */
public double step() {
	double error = step(m_stepSize.getValue());
	updatePlanarityColors(false);
	return error;
}

	
/**
 * Move all non-anchored vertices along their correction vectors and
 * return the summed squared length of these vectors.
 */
public double step(double stepSize) {
	
	PdVector[] vec = computeVectors();
	int v, numV = m_geom.getNumVertices();
	double error = 0.;
	// update vertices
	for (v = 0; v < numV; v++) {
		// Vertices tagged 1 stay fixed, but their correction still adds to the error.
		if (!m_geom.hasTagVertex(v, 1)) {
			m_geom.getVertex(v).blendBase(m_geom.getVertex(v), stepSize, vec[v]);
		}
		error += vec[v].sqrLength();
	}
	// Here m_error is the root of the plain sum, whereas computeError divides by the vertex count
	// first.
	m_error = Math.sqrt(error);
	return error;
}

// compute for each vertex the correction vector towards planar elements.
private PdVector[] computeVectors() {
	int v, numV = m_geom.getNumVertices();
	PdVector[] vec = new PdVector[numV];
	for (v = 0; v < numV; v++) {
		vec[v] = new PdVector(3);
	}
	int e, numE = m_geom.getNumElements();
	for (e = 0; e < numE; e++) {
		PiVector element = m_geom.getElement(e);
		int dim = m_geom.getDimOfElement(e);
		if (dim == 4) {
			// compute normal
			PdVector v0 = m_geom.getVertex(element.m_data[0]);
			PdVector v1 = m_geom.getVertex(element.m_data[1]);
			PdVector v2 = m_geom.getVertex(element.m_data[2]);
			PdVector v3 = m_geom.getVertex(element.m_data[3]);
			PdVector normal = PdVector.crossNew(PdVector.subNew(v2, v0),
					PdVector.subNew(v3, v1));
			normal.normalize();
			// compute center of gravity
			PdVector center = PdVector.addNew(v0, v1);
			center.add(v2);
			center.add(v3);
			center.multScalar(0.25);

			// compute projection of vertex onto normal
			for (int i = 0; i < 4; i++) {
				double dot = PdVector.subNew(m_geom.getVertex(element.m_data[i]), center).dot(normal);
				// check wether gradient is to be added or subracted.
				vec[element.m_data[i]].blendBase(vec[element.m_data[i]], -dot, normal);
			}
		} else if (dim > 4) {
			for (int i = 0; i < dim; i++) {
				// compute normal
				PdVector v0 = m_geom.getVertex(element.m_data[i]);
				PdVector v1 = m_geom.getVertex(element.m_data[(i + 1)%dim]);
				PdVector v2 = m_geom.getVertex(element.m_data[(i + dim/2)%dim]);
				PdVector v3 = m_geom.getVertex(element.m_data[(dim + i - 1)%dim]);
				PdVector normal = PdVector.crossNew(PdVector.subNew(v2, v0),
						                           PdVector.subNew(v3, v1));
				normal.normalize();

				// compute center of gravity
				PdVector center = PdVector.addNew(v0, v1);
				center.add(v2);
				center.add(v3);
				center.multScalar(0.25);
				// check wether gradient is to be added or subtracted.
				double dot = PdVector.subNew(v0, center).dot(normal);
				vec[element.m_data[i]].blendBase(vec[element.m_data[i]], -dot, normal);
			}
		}
	}
	return vec;
}

private void computeError() {
	// compute the correction vectors of all vertices.
	PdVector[] vec = computeVectors();
	
	// compute mean error
	int v, numV = m_geom.getNumVertices();
	double error = 0.;
	for (v = 0; v < numV; v++) {
		error += vec[v].sqrLength();
	}
	// With no vertices this is 0/0, so m_error becomes NaN.
	m_error = Math.sqrt(error / numV);
	updatePlanarityColors(true);
}

/********************** Planarity Visualization********************************/

public boolean getShowPlanarity() {
	return m_showPlanarity;
}

/**
 * true resets the color range to the current values; false keeps the range and only recolors.
 */
private void updatePlanarityColors(boolean updateBounds) {
	if (updateBounds) {
		m_dyer.setValuesAndBounds(computePlanarity());
	}
	else {
		m_dyer.setValues(computePlanarity());
	}
	m_dyer.makeColors();
}

/**
 * For each element compute the 'planarity', which is the mean of the distances of the
 * vertices to a mean plane.
 */
private PdVector computePlanarity() {
	int e, numE = m_geom.getNumElements();
	PdVector planarity = new PdVector(numE);
	for (e = 0; e < numE; e++) {
		double elementPlanarity = 0.;
		PiVector element = m_geom.getElement(e);
		int dim = m_geom.getDimOfElement(e);
		if (dim == 4) {
			// compute normal
			PdVector v0 = m_geom.getVertex(element.m_data[0]);
			PdVector v1 = m_geom.getVertex(element.m_data[1]);
			PdVector v2 = m_geom.getVertex(element.m_data[2]);
			PdVector v3 = m_geom.getVertex(element.m_data[3]);
			PdVector normal = PdVector.crossNew(PdVector.subNew(v2, v0),
					PdVector.subNew(v3, v1));
			normal.normalize();
			// compute center of gravity
			PdVector center = PdVector.addNew(v0, v1);
			center.add(v2);
			center.add(v3);
			center.multScalar(0.25);

			// compute projection of vertices onto normal
			for (int i = 0; i < 4; i++) {
				double dot = PdVector.subNew(m_geom.getVertex(element.m_data[i]), center).dot(normal);
				elementPlanarity += Math.abs(dot);
			}
		} else if (dim > 4) {
			for (int i = 0; i < dim; i++) {
				// compute normal
				PdVector v0 = m_geom.getVertex(element.m_data[i]);
				PdVector v1 = m_geom.getVertex(element.m_data[(i + 1)%dim]);
				PdVector v2 = m_geom.getVertex(element.m_data[(i + dim/2)%dim]);
				PdVector v3 = m_geom.getVertex(element.m_data[(dim + i - 1)%dim]);
				PdVector normal = PdVector.crossNew(PdVector.subNew(v2, v0),
						                           PdVector.subNew(v3, v1));
				normal.normalize();

				// compute center of gravity
				PdVector center = PdVector.addNew(v0, v1);
				center.add(v2);
				center.add(v3);
				center.multScalar(0.25);
				// distance of the vertex to the local mean plane
				double dot = PdVector.subNew(v0, center).dot(normal);
				elementPlanarity += Math.abs(dot);
			}
		}
		// Triangles add nothing to the sum, so their planarity is 0.
		planarity.m_data[e] = elementPlanarity / (double)dim;
	}
	return planarity;
}


}
