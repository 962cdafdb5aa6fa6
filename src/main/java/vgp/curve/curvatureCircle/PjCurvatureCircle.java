package vgp.curve.curvatureCircle;

import java.awt.Color;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

import jvx.geom.PnPolygon;
import jvx.geom.PwRefinePolygon;

/**
 * Project showing the curvature circle of a curve by an animation.
 * <p>
 * A closed control polygon with seven points is refined to a curve, and the
 * curvature circle is shown at a vertex chosen by slider or animation time.
 *
 * @see PsAnimation
 * @see PgPolygon
 * @see PnPolygon
 * @see PdVector
 */

public class PjCurvatureCircle extends PjProject {
	/**
	 * Target spacing between circle vertices; the vertex count grows with the radius.
	 */
	protected static final double MAX_DISCR_DIST = 0.1;
	/**
	 * Lower limit on circle vertices so that small circles still look round.
	 */
	protected static final int MIN_DISCR = 40;
	protected PgPolygon    m_reference;
	protected PgPolygon    m_poly;
	protected PgPolygon    m_circle;
	protected PgPointSet   m_point;
	protected PdVector[]   m_mcf;
	protected PuInteger    m_refine;
	protected PuInteger    m_position;
	protected PsAnimation  m_anim;

/**
 * PjCurvatureCircle.
 * Creates the geometries, sliders and the animation.
 */
public PjCurvatureCircle() {
	super("Curvature Circle");
	m_reference = new PgPolygon(2);
	m_reference.setName(PsConfig.getMessage(true, 75000,
		"Control Polygon"));
	m_reference.addUpdateListener(this);
	
	m_poly      		= new PgPolygon(2);
	m_poly.setName( 	PsConfig.getMessage(true, 75000, "Curve") );

	m_circle      		= new PgPolygon(2);
	m_circle.setName( 	PsConfig.getMessage(true, 75000, "Curvature Circle") );
	m_point      		= new PgPointSet(2);
	m_point.setName( 	PsConfig.getMessage(true, 75000, "Position Marker") );

	m_refine  = new PuInteger(PsConfig.getMessage(true, 84000,
		"Refinements"), this);

	m_position  = new PuInteger(PsConfig.getMessage(true, 84000,
		"Circle Position"), this);

	m_anim = new PsAnimation();
	m_anim.setName("Curvature Circle");
	m_anim.addTimeListener(this);
	// init runs here only for this exact class; a subclass must call init itself once its own
	// fields are set.
	if (getClass() == PjCurvatureCircle.class)
		init();
}

/**
 * init
 * Calls parent method first.
 */
public void init() {
	super.init();
	// Make start geometry:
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

	m_circle.showVertices(false);
	m_circle.setGlobalEdgeColor(Color.red);
	m_circle.setGlobalEdgeSize(2.0);

	m_point.showVertices(true);
	m_point.setGlobalVertexColor(Color.blue);
	m_point.setGlobalVertexSize(5.0);

	m_refine.setDefBounds(0, 15, 1, 3);
	m_refine.setDefValue(5);
	m_refine.init();

	// Placeholder range only; update() replaces it once the refined curve's vertex count is known.
	m_position.setDefBounds(0, 0, 0, 0);
	m_position.setDefValue(0);
	m_position.init();

	// Register the AnimationListener.
	setAnimation(m_anim);

	// Compute model.
	update();
}

/**
 * start
 * Used to adjust the viewer perspective.
 */
public void start() {
	PvDisplayIf disp = getDisplay();
	if (disp != null) {
		disp.selectCamera(1);
		disp.setMajorMode(5);
	}
	addGeometry(m_reference);
	addGeometry(m_poly);

	// The view is fitted before the circle is added, so a circle with a large radius does not
	// shrink the curve on screen.
	fitDisplays();

	addGeometry(m_circle);
	addGeometry(m_point);
	selectGeometry(m_reference);
}

/**
 * computePolygon
 * Copies reference poly to m_poly and refines this geometry.
 */
protected void computePolygon() {
	// The curve is rebuilt from the control polygon each time, so refinements never pile up across
	// updates.
	m_poly.setNumVertices(m_reference.getNumVertices());
	PdVector.copy(m_poly.getVertices(), 0,
		m_reference.getVertices(), 0, m_poly.getNumVertices());
	m_poly.setClosed(m_reference.isClosed());
	// Refine polygon.
	int num = m_refine.getValue();
	for (int i=0; i<num; i++)
		PwRefinePolygon.refineDFH(m_poly, PwRefinePolygon.getFourPointMask());
}

/**
 * Recompute the curve, reset slider and animation bounds, and compute
 * curvature vectors and the circle.
 */
protected void update() {
	computePolygon();
	// Refinement changes the vertex count, so the slider and the time range must be reset before
	// the circle is computed.
	setPositionBounds();
	setAnimationBounds();
	m_mcf = PnPolygon.computeCurvatureVectors(m_poly, m_mcf);
	computeCircle();
}

/**
 * setPositionBounds updates bounds for position slider.
 * The number of possible positions is the number of vertices of the current curve.
 */
protected void setPositionBounds() {
	m_position.setBounds(0, m_poly.getNumVertices()-1, 1, 5);
}

/**
 * setAnimationBounds updates bounds of the global time-bar. 
 * The time range of the animation is from 0 to the last vertex index of the
 * current curve.
 */
protected void setAnimationBounds() {
	m_anim.setTimeInterval(0.0, m_poly.getNumVertices()-1, 1.0, 5.0);
}

/**
 * Computes the circle at the current position. Its radius is 1/curvature,
 * where the curvature is the length of the curvature vector.
 */
protected void computeCircle() {
	int pos = m_position.getValue();
	// A position outside the current curve hides both the circle and the marker instead of reading
	// past the arrays.
	if (pos < 0 || pos >= m_poly.getNumVertices() || pos >= m_mcf.length) {
		m_circle.setNumVertices(0);
		m_point.setNumVertices(0);
		return;
	}

	double curvature = m_mcf[pos].length();
	// Curvature at or below 0.01 would need a radius of at least 100, so no circle is drawn; the
	// marker is still shown.
	if (Math.abs(curvature) > 0.01) {
		PdVector center = PdVector.copyNew(m_poly.getVertex(pos));
		double invCurvature = 1./curvature;
		// The curvature vector has length k, so scaling it by 1/k² gives an offset of length 1/k.
		// For example, k = 2 gives scale 0.25 and offset 0.5, which equals the radius.
		center.add(invCurvature*invCurvature, m_mcf[pos]);
		// About 62.8 vertices per unit radius. For example, radius 0.5 gives 31, which is raised
		// to 40, and radius 2 gives 125.
		int discr = (int) (2*Math.PI/MAX_DISCR_DIST*invCurvature);
		if (discr < MIN_DISCR)
			discr = MIN_DISCR;
		m_circle.computeCircle(discr, invCurvature);
		m_circle.translate(center);
	} else {
		m_circle.setNumVertices(0);
	}
	m_point.setNumVertices(1);
	m_point.setVertex(0, m_poly.getVertex(pos));
}

/**
 * setTime resets the position slider bar of m_position.
 * @param event PsTimeEvent received timer events.
 * @return boolean if method was successfull.
 */
public boolean setTime(PsTimeEvent event) {
	double time = event.getTime();
	// Truncates toward zero, so time 3.7 selects vertex 3.
	int pos = (int) time;
	// A time outside the curve leaves the slider where it was.
	if (pos >= 0 && pos < m_poly.getNumVertices())
		m_position.setValue(pos);
	return m_position.update(m_position);
}

/**
 * update
 * This method is called to inform the update listeners about changes.
 * @param event Object sending the update information.
 * @return boolean true if update was performed, else false.
 */
public boolean update(Object event) {
	// While this project is pushing updates to its children, their callbacks are passed upward
	// rather than recomputed.
	if (event == null || isUpdateSender())
		return super.update(null);

	if (event == this) {
		update();
		// The sender flag stops the child updates below from starting another full recompute.
		setUpdateSender(true);
		m_poly.update(m_poly);
		m_position.update(m_position);
		m_circle.update(m_circle);
		m_point.update(m_point);
		setUpdateSender(false);
		return super.update(this);
	} else

	if (event == m_refine) {
		update();
		m_poly.update(m_poly);
		m_position.update(m_position);
		m_circle.update(m_circle);
		m_point.update(m_point);
		return super.update(null);

	} else

	if (event == m_reference) {
		update();
		setUpdateSender(true);
		m_poly.update(m_poly);
		m_position.update(m_position);
		m_circle.update(m_circle);
		m_point.update(m_point);
		setUpdateSender(false);
		return super.update(null);

	} else

	if (event == m_position) {
		// A position change leaves the curve unchanged, so only the circle and marker are
		// recomputed.
		computeCircle();
		m_circle.update(m_circle);
		m_point.update(m_point);
		return super.update(null);
	}
	return super.update(event);
}

}
