package vgp.curve.curvaturePlot;

import java.awt.Color;

import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

import jvx.geom.PnPolygon;
import jvx.geom.PwRefinePolygon;

/**
 * Project showing the curvature plot of a curve.
 * <p>
 * A closed control polygon with seven points is refined to a curve. At each vertex
 * of the curve a tooth of length scale*curvature is drawn opposite to the curvature
 * vector, and the ends of the teeth form the plot curve. Dragging a control point or
 * changing a slider recomputes curve and plot.
 *
 * @see PnPolygon
 */
public class PjCurvaturePlot extends PjProject {
	protected PgPolygon    m_reference;
	protected PgPolygon    m_poly;
	protected PgPolygon    m_plot;
	protected PgPolygonSet m_teeth;
	protected PdVector[]   m_mcf;
	protected PuInteger    m_refine;
	protected PuDouble     m_scale;

/**
 * Creates the geometries and sliders.
 */
public PjCurvaturePlot() {
	super("Curvature Plot");
	m_reference = new PgPolygon(2);
	m_reference.setName(PsConfig.getMessage(true, 75000, "Control Polygon"));
	m_reference.addUpdateListener(this);

	m_poly = new PgPolygon(2);
	m_poly.setName(PsConfig.getMessage(true, 75000, "Curve"));
	m_plot = new PgPolygon(2);
	m_plot.setName(PsConfig.getMessage(true, 75000, "Curvature Plot"));
	m_teeth = new PgPolygonSet(2);
	m_teeth.setName(PsConfig.getMessage(true, 75000, "Curvature Teeth"));

	m_refine = new PuInteger(PsConfig.getMessage(true, 84000, "Refinements"), this);
	m_scale  = new PuDouble(PsConfig.getMessage(true, 84000, "Scale"), this);
	if (getClass() == PjCurvaturePlot.class)
		init();
}

/**
 * Make start geometry and reset sliders.
 */
public void init() {
	super.init();
	m_reference.computeCircle(7, 1.0);
	m_reference.setVertex(0,  1.11, -0.45);
	m_reference.setVertex(1,  0.38, 0.40);
	m_reference.setVertex(2, -0.54, -0.86);
	m_reference.setVertex(3, -1.58, -0.40);
	m_reference.setVertex(4, -1.72, -1.92);
	m_reference.setVertex(5, -0.91, -2.62);
	m_reference.setVertex(6,  0.43, -2.64);
	m_reference.setClosed(true);
	m_reference.showVertices(true);
	m_reference.setGlobalEdgeColor(Color.gray);
	m_reference.setGlobalVertexColor(Color.gray);

	m_poly.showVertices(false);
	m_poly.setGlobalEdgeColor(Color.black);
	m_poly.setGlobalEdgeSize(3.0);
	m_plot.showVertices(false);
	m_plot.setGlobalEdgeColor(Color.red);
	m_plot.setGlobalEdgeSize(2.0);
	m_teeth.showVertices(false);
	m_teeth.setGlobalPolygonColor(Color.blue);

	m_refine.setDefBounds(0, 8, 1, 2);
	m_refine.setDefValue(4);
	m_refine.init();
	m_scale.setDefBounds(0., 2., 0.01, 0.1);
	m_scale.setDefValue(0.5);
	m_scale.init();
	computePlot();
}

/**
 * Add geometries to the display, the control polygon is selected for dragging its vertices.
 */
public void start() {
	PvDisplayIf disp = getDisplay();
	if (disp != null) {
		disp.selectCamera(1);
		disp.setMajorMode(5);
	}
	addGeometry(m_reference);
	addGeometry(m_poly);
	addGeometry(m_teeth);
	addGeometry(m_plot);
	selectGeometry(m_reference);
	fitDisplays();
}

/**
 * Refine a copy of the control polygon to the curve, compute its curvature vectors
 * and from them the teeth and the plot curve.
 */
protected void computePlot() {
	m_poly.setNumVertices(m_reference.getNumVertices());
	PdVector.copy(m_poly.getVertices(), 0, m_reference.getVertices(), 0, m_poly.getNumVertices());
	m_poly.setClosed(m_reference.isClosed());
	int num = m_refine.getValue();
	for (int i=0; i<num; i++)
		PwRefinePolygon.refineDFH(m_poly, PwRefinePolygon.getFourPointMask());
	m_mcf = PnPolygon.computeCurvatureVectors(m_poly, m_mcf);

	int nov = m_poly.getNumVertices();
	double scale = m_scale.getValue();
	m_plot.setNumVertices(nov);
	m_plot.setClosed(m_poly.isClosed());
	m_teeth.setNumVertices(2*nov);
	m_teeth.setNumPolygons(nov);
	for (int i=0; i<nov; i++) {
		PdVector p = m_poly.getVertex(i);
		// The tooth points away from the center of the curvature circle, its length is scale*curvature.
		PdVector q = PdVector.blendNew(1., p, -scale, m_mcf[i]);
		m_plot.setVertex(i, q);
		m_teeth.setVertex(2*i, p);
		m_teeth.setVertex(2*i+1, q);
		m_teeth.setPolygon(i, 2*i, 2*i+1);
	}
}

/**
 * Recompute on changes of the control polygon or the sliders.
 */
public boolean update(Object event) {
	if (event == m_reference || event == m_refine || event == m_scale) {
		computePlot();
		m_poly.update(m_poly);
		m_teeth.update(m_teeth);
		m_plot.update(m_plot);
		return super.update(null);
	}
	return super.update(event);
}
}
