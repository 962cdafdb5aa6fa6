/*
 * Draws a closed curve (a circle, a square or a regular n-gon of adjustable radius) in a domain
 * display, and its image under a complex function in a range display. It reports the image curve's
 * winding number around the origin. Optionally it shows the polynomial's zeros, the zeros of its
 * derivative and their images, a background colored by winding number, and the image of a filled
 * disc. The constructor builds all geometries, init resets the toggles, and start attaches the
 * geometries to two displays and runs transform. After that, update dispatches on the changed
 * control, recomputes, and refreshes both displays. getDispImage must have been called before
 * start, because m_dispRange is only assigned there.
 */
package garleTra;

import sellaTro.colors.PuColorUtil;
import sellaTro.colors.schemes.PuCSCustomColorWheel2d;

import java.awt.Color;
import java.util.Arrays;
import java.util.Random;

import jv.function.PuComplexFunction;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.number.PuBoolean;
import jv.number.PuComplex;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

public class PjFundamentalsatz extends PjProject {

	/**
	 * In MODE_PERSPECTIVE each image vertex gets a height from computeHeight, and the range
	 * display switches camera and bounding box.
	 */
	protected final static int MODE_FLAT = 0;
	protected final static int MODE_PERSPECTIVE = 1;

	/**
	 * Values read by computePolygon; any other m_shapeMode value falls back to the circle.
	 */
	public final static int SHAPE_CIRCLE = 0;
	public final static int SHAPE_SQUARE = 1;
	public final static int SHAPE_NGON = 2;

	protected final static double EPS = .15;
	/**
	 * Added to random hues in computePolyBranchPts and wrapped into [0,1).
	 */
	protected final static double PHI = 0.618033988749895;

	protected final static int CIRCLE_RESOLUTION = 400;
	/**
	 * Used for both grid directions of the disc, in the constructor and in transform.
	 */
	protected final static int DISC_RESOLUTION = 200;
	protected final static int LOOPS_RESOLUTION = 75;
	private final static int NGON_RES = 100;
	private final static int SQUARE_RES_X = 250;
	private final static int SQUARE_RES_Y = 250;

	protected final static int BACKGROUND_RES_X = 250;
	protected final static int BACKGROUND_RES_Y = 250;

	protected final static double POLYGON_EDGE_SIZE = 12;
	protected final static double POLY_ZERO_SIZE = 18;

	private final static Color BRANCHPOINT_COLOR = new Color(214, 0, 136);
	private final static Color RAMIFICATIONPOINT_COLOR = new Color(214, 0, 136);
	private final static Color ZERO_COLOR = new Color(85, 85, 85);

	/**
	 * A 15-step palette running from white through two hues, built in the constructor.
	 */
	protected Color[] SEGMENT_COLORS;

	protected PgPolygon m_polygon;
	protected PgPolygon m_transformedPolygon;
	protected PgElementSet m_disc;
	protected PgElementSet m_transformedDisc;

	protected PgPointSet m_polyZerosPS;
	protected PgPointSet m_constTermPS;
	protected PgPointSet m_ramificationPtsPS;
	protected PgPointSet m_branchPtsPS;

	protected PgElementSet m_background;

	/**
	 * One complex argument, one complex value; transformGeometry evaluates it at every domain
	 * vertex.
	 */
	protected PuComplexFunction m_function = new PuComplexFunction(1, 1);
	/**
	 * Parsed from the function expression by computePolyZeros, or rebuilt from dragged zeros; null
	 * when parsing or root finding failed.
	 */
	protected PuComplexPoly m_polynomial;
	/**
	 * Replaced by the zeros array of each parsed polynomial; the 100 slots only matter before the
	 * first parse.
	 */
	protected PuComplex[] m_polyZeros;
	protected PuComplex m_constTerm;
	protected PuComplex[] m_ramificationPts;
	/**
	 * A fixed 100 slots; null entries mean no branch point, and computeHeight treats an all-null
	 * array as no split.
	 */
	protected PuComplex[] m_branchPts;

	/**
	 * Winding number of the image curve around the origin, rewritten on every transform.
	 */
	protected PuInteger m_WindingNumber;
	protected PuDouble m_radius;
	protected PuInteger m_numOfNgonCorners;

	protected PuBoolean m_showFilledSegements;
	protected PuBoolean m_showCovering;
	protected PuBoolean m_enableZeros;

	private int m_shapeMode;
	private int m_mode;
	public PuCSCustomColorWheel2d m_segmentColor;
	public PuCSCustomColorWheel2d m_polygonColor;

	private PvDisplay m_dispDomain; // Displays for Domain and Image Plane
	private PvDisplay m_dispRange;

	/**
	 * The polygons are built before any setShape call, so m_shapeMode is still 0 and both start as
	 * circles of equal vertex count, which transformGeometry requires.
	 */
	public PjFundamentalsatz() {
		super("Fundamentalsatz");
		m_function.setParent(this);

		m_segmentColor = new PuCSCustomColorWheel2d();
		m_polygonColor = new PuCSCustomColorWheel2d();
		m_polygonColor.addUpdateListener(this);

		m_radius = new PuDouble("Radius");
		m_radius.setDefBounds(0.1, 50, 0.05, 1);
		m_radius.setDefValue(1);
		m_radius.init();
		m_radius.addUpdateListener(this);

		m_numOfNgonCorners = new PuInteger("N");
		m_numOfNgonCorners.addUpdateListener(this);
		m_numOfNgonCorners.setDefBounds(3, 32, 1, 4);
		m_numOfNgonCorners.setDefValue(4);
		m_numOfNgonCorners.init();

		m_polygon = new PgPolygon(3);
		m_polygon.setName("Polygon");
		computePolygon(m_polygon, m_radius.getValue(), false);

		m_polygon.setGlobalEdgeSize(POLYGON_EDGE_SIZE);
		m_polygon.showVertices(false);
		m_polygon.showVertexColors(true);
		m_polygon.showEdgeColors(true);
		m_polygon.makeVertexColorsFromXYZ();
		m_polygon.makeEdgeFromVertexColors();

		m_transformedPolygon = new PgPolygon(3);
		m_transformedPolygon.setName("Transformed Polygon");
		computePolygon(m_transformedPolygon, m_radius.getValue(), true);

		m_transformedPolygon.setGlobalEdgeSize(POLYGON_EDGE_SIZE);
		m_transformedPolygon.showVertices(false);
		m_transformedPolygon.showVertexColors(true);
		m_transformedPolygon.showEdgeColors(true);
		m_transformedPolygon.makeVertexColorsFromXYZ();
		m_transformedPolygon.makeEdgeFromVertexColors();

		m_disc = new PgElementSet(3);
		m_disc.setName("Domain Disc");
		m_disc.computeDisk(DISC_RESOLUTION, DISC_RESOLUTION, m_radius.getValue());
		m_disc.makeVertexColorsFromXYZ();
		m_disc.showVertices(false);
		m_disc.showEdges(false);
		m_disc.showElementColors(true);
		m_disc.makeElementFromVertexColors();

		m_transformedDisc = new PgElementSet(3);
		m_transformedDisc.setName("Transformed Domain Disc");
		m_transformedDisc.computeDisk(DISC_RESOLUTION, DISC_RESOLUTION, m_radius.getValue());
		// The image disc reuses the domain disc's vertex colors, so each image point carries the
		// color of its preimage.
		m_transformedDisc.setVertexColors(m_disc.getVertexColors());
		m_transformedDisc.showVertices(false);
		m_transformedDisc.showEdges(false);
		m_transformedDisc.showElementColors(true);
		m_transformedDisc.makeElementFromVertexColors();
		m_transformedDisc.showTransparency(true);

		m_background = new PgElementSet(2);
		m_background.setName("Background");
		m_background.showVertices(false);
		m_background.showEdges(false);
		m_background.showVertexColors(true);
		m_background.showElementColors(true);
		m_background.setVisible(false);

		m_WindingNumber = new PuInteger("Winding Number at Zero");
		m_WindingNumber.setValue(0);
		// Placeholder slots; computePolyZeros or a zero drag replaces the array.
		m_polyZeros = new PuComplex[100];

		m_polyZerosPS = new PgPointSet(3);
		m_polyZerosPS.setName("Polynomial Zeros");
		m_polyZerosPS.setGlobalVertexColor(ZERO_COLOR);
		m_polyZerosPS.setGlobalVertexSize(POLY_ZERO_SIZE);
		m_polyZerosPS.addUpdateListener(this);

		m_ramificationPts = new PuComplex[100];
		m_ramificationPtsPS = new PgPointSet(3);
		m_ramificationPtsPS.setName("Ramification Points");
		m_ramificationPtsPS.setGlobalVertexColor(RAMIFICATIONPOINT_COLOR);
		m_ramificationPtsPS.setGlobalVertexSize(4);

		m_branchPts = new PuComplex[100];
		m_branchPtsPS = new PgPointSet(3);
		m_branchPtsPS.setName("Branch Points");
		m_branchPtsPS.setGlobalVertexColor(BRANCHPOINT_COLOR);
		m_branchPtsPS.setGlobalVertexSize(0.7);

		m_constTerm = new PuComplex(0, 0);
		m_constTermPS = new PgPointSet(3);
		m_constTermPS.setName("Constant Term");
		m_constTermPS.setNumVertices(1);
		m_constTermPS.setGlobalVertexSize(1);
		m_constTermPS.setGlobalVertexColor(Color.BLUE);

		m_showFilledSegements = new PuBoolean("Fill Segments", this);
		m_showCovering = new PuBoolean("Show Covering (experimental)", this);
		m_enableZeros = new PuBoolean("Enable Zeros", this);

		Color start = new Color(0.52f, 0.02f, 0.66f);
		Color end = new Color(0.02f, 0.51f, 0.62f);
		SEGMENT_COLORS = PuColorUtil.createLinearPalette(new Color[]{Color.white, start, end}, 15);

		// Only the exact class initializes itself here, so a subclass can finish its own fields
		// before calling init.
		if (getClass() == PjFundamentalsatz.class)
			init();
	}

	@Override
	public void init() {
		// init turns both toggles off, so the covering discs and the zero-related point sets start
		// hidden.
		m_showCovering.setState(false);
		m_enableZeros.setState(false);

		m_polygon.setVisible(true);
		m_transformedPolygon.setVisible(true);
		m_disc.setVisible(m_showCovering.getState());
		m_transformedDisc.setVisible(m_showCovering.getState());

		m_constTermPS.setVisible(m_enableZeros.getState());
		m_branchPtsPS.setVisible(m_enableZeros.getState());

		computePolygonColors();

		// The field is set directly rather than through setMode, which would touch m_dispRange
		// before any display exists.
		m_mode = MODE_FLAT;
		super.init();
	}

	@Override
	public void start() {
		// getDispDomain creates or reuses a display; the range display is not fetched here, only
		// configured if already assigned.
		m_dispDomain = (PvDisplay) getDispDomain();
		if (m_dispDomain != null) {
			m_dispDomain.setMajorMode(6);
			m_dispDomain.setBackgroundColor(Color.white);
			m_dispDomain.selectCamera(1);
			m_dispDomain.showAxes(true);
			m_dispDomain.getAxes().setAxesColor(Color.black);
			m_dispDomain.getAxes().setAxesSize(2);
			m_dispDomain.getAxes().showNames(false);
			m_dispDomain.getAxes().showLabels(false);
			m_dispDomain.getAxes().showMinorHashings(false);
			m_dispDomain.setLightingModel(0);
			m_dispDomain.setEnabled3DLook(true);
			m_dispDomain.showScenegraph(false);
		}

		if (m_dispRange != null) {

			m_dispRange.selectCamera(1);
			m_dispRange.setMajorMode(6);
			m_dispRange.setBackgroundColor(Color.white);
			m_dispRange.showAxes(true);
			m_dispRange.getAxes().setAxesColor(Color.black);
			m_dispRange.getAxes().setAxesSize(2);
			m_dispRange.getAxes().showNames(false);
			m_dispRange.getAxes().showLabels(false);
			m_dispRange.getAxes().showMinorHashings(false);
			m_dispRange.setLightingModel(0);
			m_dispRange.setEnabled3DLook(true);
			m_dispRange.showScenegraph(false);
		}

		// The zero markers are selected so that dragging them in the domain sends m_polyZerosPS
		// events to update.
		m_dispDomain.addGeometry(m_polygon);
		m_dispDomain.addGeometry(m_disc);
		m_dispDomain.addGeometry(m_polyZerosPS);
		m_dispDomain.addGeometry(m_ramificationPtsPS);
		m_dispDomain.selectGeometry(m_polyZerosPS);

		m_dispRange.addGeometry(m_transformedPolygon);
		m_dispRange.addGeometry(m_transformedDisc);
		m_dispRange.addGeometry(m_constTermPS);
		m_dispRange.addGeometry(m_branchPtsPS);
		m_dispRange.addGeometry(m_background);

		// setMode returns at once when the mode is unchanged, so this only rebuilds the camera
		// setup after a mode change.
		setMode(m_mode);
		if (m_enableZeros.getState()) {
			computePolyZeros();
			computePolyBranchPts();
		}
		transform();

		super.start();
	}

	@Override
	public boolean update(Object event) {
		// The shape, and therefore the vertex count, is unchanged, so only the domain polygon is
		// rebuilt; transform overwrites the image vertices, and the recursive update refills the
		// background.
		if (event == m_radius) {
			computePolygon(m_polygon, m_radius.getValue(), false);
			transform();
			return update(m_showFilledSegements);
		}

		// Enable Geometry Editing
		else if (event == m_polyZerosPS) {
			// zeros must be editable only if switch is set to true and there is a polynomial
			if (m_enableZeros.getState() && m_polynomial != null) {
				// create new array if number of zeros changed
				if (m_polyZeros == null || m_polyZerosPS.getNumVertices() != m_polyZeros.length) {
					// Reallocated only when the number of dragged vertices differs from the stored
					// zero count.
					m_polyZeros = new PuComplex[m_polyZerosPS.getNumVertices()];
				}
				// get new zeros from interactive geometry selection changed from
				// z,w-coord into re,im part of complex number
				for (int i = 0; i < m_polyZerosPS.getNumVertices(); i++) {
					m_polyZeros[i] = new PuComplex();
					m_polyZeros[i].set(m_polyZerosPS.getVertex(i));
					// Every zero marker is forced back to height 1, the same height
					// computePolyZeros uses.
					m_polyZerosPS.getVertex(i).m_data[2] = 1; // same zcoord =
																											// same
																											// size
				}
				// reconstruct polynomial with zeros array from above
				// leading coefficient is set fix
				PuComplex c = m_polynomial.getCoefficients()[m_polynomial.getCoefficients().length - 1];
				m_polynomial = PuComplexPoly.makePoly(m_polyZeros, c);
				String expr = m_polynomial.toString();
				// Writing the expression back is what makes m_function, and so transformGeometry,
				// use the rebuilt polynomial.
				m_function.setExpression(expr);
				computePolyBranchPts();
				transform();
			}
			// Show geometry only if checkbox IsChecked otherwise it's not.
			m_polyZerosPS.setVisible(m_enableZeros.getState());
		}

		else if (event == m_function) {
			// Zeros and branch points are only recomputed while zero display is enabled; otherwise
			// the old ones stay in place.
			if (m_enableZeros.getState()) {
				computePolyZeros();
				computePolyBranchPts();
			}
			transform();
			return update(m_showFilledSegements);
		}

		else if (event == m_showFilledSegements) {
			if (m_showFilledSegements.getState()) {
				fillSegments();
				m_background.setVisible(true);
			}
			else
				m_background.setVisible(false);
			// The background is refreshed in both cases, so hiding it also takes effect
			// immediately.
			m_background.update(null);
		}

		else if (event == m_showCovering) {
			// transform runs before the discs are shown, so a covering that is just switched on is
			// computed before it becomes visible.
			transform();
			m_disc.setVisible(m_showCovering.getState());
			m_transformedDisc.setVisible(m_showCovering.getState());
			m_disc.update(null);
			m_transformedDisc.update(null);
		}

		else if (event == m_polygonColor) {
			computePolygonColors();
			m_polygon.update(null);
			m_transformedPolygon.update(null);
		}

		else if (event == m_numOfNgonCorners) {
			// Both polygons are rebuilt because N changes the vertex count, and transformGeometry
			// refuses sets of different sizes.
			computePolygon(m_polygon, m_radius.getValue(), false);
			computePolygon(m_transformedPolygon, m_radius.getValue(), true);
			transform();
			return update(m_showFilledSegements);
		}

		else if (event == m_enableZeros) {
			if (m_enableZeros.getState()) {
				computePolyZeros();
				computePolyBranchPts();
			}
			m_polyZerosPS.setVisible(m_enableZeros.getState());
			m_ramificationPtsPS.setVisible(m_enableZeros.getState());
			m_branchPtsPS.setVisible(m_enableZeros.getState());
			m_polyZerosPS.update(null);
			m_ramificationPtsPS.update(null);
			m_branchPtsPS.update(null);
		}

		else
			return super.update(event);
		// Common tail for the handled events; branches that return through
		// update(m_showFilledSegements) reach it inside that recursive call.
		m_dispDomain.update(this);
		m_dispRange.update(this);
		m_dispDomain.fit();
		m_dispRange.fit();
		return true;
	}

	private void transform() {
		transformGeometry(m_polygon, m_transformedPolygon);
		computePolygonColors();

		m_polygon.update(null);
		m_transformedPolygon.update(null);
		// Because the image curve is the polynomial applied to the domain curve, this count equals
		// the number of zeros, with multiplicity, enclosed by the domain curve when none lies on
		// it.
		int wnzero = PuPolygonUtil.computeWindingNumberAlciatore(m_transformedPolygon, new PdVector(0, 0));
		m_WindingNumber.setValue(wnzero);
		m_WindingNumber.update(m_WindingNumber);

		// the covering is only recomputed while it is shown
		if (m_showCovering.getState()) {
			// The disc is rebuilt at the current radius, since a radius change alone does not
			// touch it.
			m_disc.computeDisk(DISC_RESOLUTION, DISC_RESOLUTION, m_radius.getValue());
			transformGeometry(m_disc, m_transformedDisc);
			m_disc.update(null);
			m_transformedDisc.update(null);
		}
	}

	/**
	 * Transform the source vertex set by applying the complex Function. The
	 * complex number is read from the (.re | .im) coordinates of each vertex.
	 * 
	 * @param srcGeom
	 *          the geometry in the Domain
	 * @param destGeom
	 *          the geometry in the Image, where the transformed Geometry
	 *          goes to.
	 */
	private void transformGeometry(PgPointSet srcGeom, PgPointSet destGeom) {
		// On a size mismatch the image keeps its previous vertices.
		if (srcGeom.getNumVertices() != destGeom.getNumVertices()) {
			PsDebug.warning("Transform: Geometry sizes don't match");
			return;
		}
		PdVector[] srcVertices = srcGeom.getVertices();
		PdVector[] destVertices = destGeom.getVertices();

		PuComplex z = new PuComplex();
		int nov = srcGeom.getNumVertices();
		for (int k = 0; k < nov; k++) {
			PdVector v = srcVertices[k];
			z.re = v.m_data[0]; // .re
			z.im = v.m_data[1]; // .im

			PuComplex fz = m_function.eval(z);
			// The ratio runs from 0 up to just below 1 along the vertex order; it gives the
			// flat-mode height.
			double ratio = ((double) k) / nov;
			destVertices[k].set(fz.re, fz.im, computeRenderHeight(ratio));

			if (m_mode == MODE_PERSPECTIVE)
				destVertices[k].m_data[2] = computeHeight(z) + srcVertices[k].m_data[2];
		}
	}

	/**
	 * Compute a polygone of the current shape and store it into the PgPolygon.
	 * 
	 * @param p
	 *          the PgPolygon
	 * @param radius
	 *          the radius
	 * @param addHeightIncrement
	 *          not used
	 */
	private void computePolygon(PgPolygon p, double radius, boolean addHeightIncrement) {
		switch (m_shapeMode) {
			case SHAPE_SQUARE:
				PuPolygonUtil.computeSquare(p, SQUARE_RES_X, SQUARE_RES_Y, radius);
				break;
			case SHAPE_NGON:
				PuPolygonUtil.computeRegularNgon(p, m_numOfNgonCorners.getValue(), NGON_RES, radius);
				break;
			default:
				p.computeCircle(CIRCLE_RESOLUTION, radius);
				break;
		}
	}

	private void fillSegments() {
		// The background grid spans the image curve's bounding box in x and y.
		PdVector[] bounds = m_transformedPolygon.getAmbientBounds();
		m_background.computePlane(
		    BACKGROUND_RES_X,
		    BACKGROUND_RES_Y,
		    bounds[0].m_data[0],
		    bounds[0].m_data[1],
		    bounds[1].m_data[0],
		    bounds[1].m_data[1]);

		PdVector[] vertices = m_background.getVertices();
		int nov = m_background.getNumVertices();
		for (int i = 0; i < nov; i++) {
			PdVector v = vertices[i];
			int wn = PuPolygonUtil.computeWindingNumberAlciatore(m_transformedPolygon, v);
			// Winding numbers 1 to 24 pick a fraction of 25 on the color wheel (for example 5
			// gives 5/25). Zero gives white, and negative values or values of 25 and above share
			// the 0/25 color.
			if (wn < 25 && wn > 0)
				m_background.setVertexColor(i, m_segmentColor.getRelativeColor(wn, 25));

			else if (wn == 0)
				m_background.setVertexColor(i, Color.white);

			else
				m_background.setVertexColor(i, m_segmentColor.getRelativeColor(0, 25));
		}
		m_background.makeElementFromVertexColors();
	}

	/**
	 * A tent that rises linearly to 1.5 at three quarters of the curve and falls back to 0. For
	 * example, ratio 0.375 gives 0.75, and ratio 0.875 gives 1.5·(1 − 0.125/0.25) = 0.75.
	 */
	private double computeRenderHeight(double ratio) {
		double height = 1.5;
		double topRatio = .75;
		if (ratio <= topRatio)
			return (ratio / topRatio) * height;
		return height * (1 - (ratio - topRatio) / (1 - topRatio));
	}

	/**
	 * The height is a sin² profile in the argument of z, scaled by |z|/r and by 0.4 times the
	 * x-extent of the image curve. Without branch points max_arg is 0, so the second formula
	 * always applies with beta 2: z = r gives h = 0, and z = r·i gives h = 1 − 0.5 + 0.5 = 1.
	 */
	private double computeHeight(PuComplex z) {
		double r = m_radius.getValue();
		double h = 0;

		PdVector[] bnds = m_transformedPolygon.getAmbientBounds();
		double weight = bnds[1].getFirstEntry() - bnds[0].getFirstEntry();

		double alpha = 2.0 / 3.0;
		double beta = 2;
		double gamma = 0;
		double max_arg = 0;

		boolean empty = true;
		for (int i = 0; i < m_branchPts.length; i++) {
			if (m_branchPts[i] != null) {
				empty = false;
				break;
			}
		}
		// split the plane at the largest argument of the branch points
		if (!empty) {
			// alpha maps [0, max_arg) onto a half turn, and beta with gamma maps [max_arg, 2π)
			// onto the rest. At arg = max_arg both formulas reach sin²(π/2) = 1, and at 0 and 2π
			// both reach 0, so the profile is continuous.
			max_arg = maximalArgument(m_branchPts);
			alpha = Math.PI / max_arg;
			beta = Math.PI / (2 * Math.PI - max_arg);
			gamma = 2 * max_arg - 2 * Math.PI;
		}

		// The argument is taken in [0,2pi), as the split at max_arg assumes.
		double arg = z.arg() < 0 ? z.arg() + 2 * Math.PI : z.arg();
		if (arg < max_arg)
			h = z.abs() / r * Math.sin(alpha * arg / 2) * Math.sin(alpha * arg / 2) - (z.abs() * 0.5) / r + 0.5;
		else
			h = z.abs() / r * Math.sin(beta * (arg - gamma) / 2) * Math.sin(beta * (arg - gamma) / 2)
					- (z.abs() * 0.5) / r + 0.5;

		double height = h * weight * 0.4;
		return height;
	}

	/**
	 * Sets the zeros of the function in the GUI
	 */
	protected void computePolyZeros() {

		// The expression is re-parsed every time, so m_polynomial always follows the current
		// function text.
		String poly = m_function.getExpression();
		try {
			m_polynomial = PuComplexPoly.computeComplexPoly(poly);
			m_polyZeros = m_polynomial.zeros();
		}
		catch (Exception e) {
			e.printStackTrace();
			m_polynomial = null;
			m_polyZeros = new PuComplex[0];
		}

		// If parsing or root finding throws, there is no polynomial and no zeros are displayed.
		int L = m_polyZeros.length;
		m_polyZerosPS.setNumVertices(L);
		for (int i = 0; i < L; i++)
			m_polyZerosPS.setVertex(i, m_polyZeros[i].re(), m_polyZeros[i].im(), 1);
		m_polyZerosPS.update(null);
	}

	/**
	 * Computes the branch points of the chosen Function
	 */
	private void computePolyBranchPts() {
		// Cleared first so that branch points of an earlier polynomial cannot shape computeHeight.
		Arrays.fill(m_branchPts, null);
		if (m_polynomial == null)
			return;
		PuComplexPoly derivative = PuComplexPoly.makeDerivative(m_polynomial);
		PuComplex[] derivCoeffs = derivative.getCoefficients();

		// A derivative with more than one coefficient is non-constant, so it has zeros; otherwise
		// no ramification points are computed.
		if (derivCoeffs.length > 1) {
			try {
				m_ramificationPts = derivative.zeros();
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			int L = m_ramificationPts.length;
			m_ramificationPtsPS.setNumVertices(L);
			m_branchPtsPS.setNumVertices(L);

			for (int i = 0; i < L; i++) {

				// Use like goldenratio to generate nice looking colors
				Random rn = new Random();
				float h = rn.nextFloat();
				// A random hue is shifted by PHI and wrapped to [0,1), giving each ramification
				// point its own color.
				h = (float) (h + PHI);
				h = h % 1;
				m_ramificationPtsPS.setVertex(i, m_ramificationPts[i].re(), m_ramificationPts[i].im(), 0);
				m_ramificationPtsPS.setVertexColor(i, Color.getHSBColor(h, 0.8f, .99f));

				// Each branch point is the polynomial's value at a ramification point; it is drawn
				// in the image and also stored for computeHeight.
				m_branchPts[i] = m_polynomial.evaluate(m_ramificationPts[i]);
				m_branchPtsPS.setVertex(i, m_branchPts[i].re(), m_branchPts[i].im(), 0);
			}
		}
		m_ramificationPtsPS.update(null);
		m_branchPtsPS.update(null);
	}

	/**
	 * Each domain vertex is colored from the 2D color wheel by its position. The image vertex with
	 * the same index gets the same color, so matching colors show which point maps where; this
	 * relies on equal vertex counts.
	 */
	private void computePolygonColors() {
		int nov = m_polygon.getNumVertices();
		PdVector[] vs = m_polygon.getVertices();
		for (int i = 0; i < nov; i++) {
			PdVector v = vs[i];
			Color c = new Color(m_polygonColor.getColor(v));
			m_polygon.setVertexColor(i, c);
			m_transformedPolygon.setVertexColor(i, c);
		}
		m_polygon.makeEdgeFromVertexColors();
		m_transformedPolygon.makeEdgeFromVertexColors();

	}

	protected void setMode(int mode) {
		// Requesting the current mode does nothing, including no transform or redraw.
		if (m_mode == mode)
			return;
		m_mode = mode;

		switch (m_mode) {

			case MODE_PERSPECTIVE:
				m_dispRange.showBndBox(true);
				m_dispRange.selectCamera(0);
				m_dispRange.setMajorMode(17);
				m_constTermPS.setVisible(false);
				break;

			case MODE_FLAT:
			default:
				// Unknown mode values are normalized to flat.
				m_mode = MODE_FLAT; // Needed for default;
				m_dispRange.showBndBox(false);
				m_dispRange.selectCamera(1);
				m_dispRange.setMajorMode(3);
				break;
		}

		transform();
		m_dispDomain.update(this);
		m_dispRange.update(this);
		m_dispDomain.fit();
		m_dispRange.fit();
	}

	protected void setShape(int shapeMode) {
		// Unknown shape values leave the shape as it was, but both polygons are still rebuilt and
		// redrawn.
		switch (shapeMode) {
			case SHAPE_CIRCLE:
				m_shapeMode = SHAPE_CIRCLE;
				break;
			case SHAPE_SQUARE:
				m_shapeMode = SHAPE_SQUARE;
				break;
			case SHAPE_NGON:
				m_shapeMode = SHAPE_NGON;
				break;
		}
		computePolygon(m_polygon, m_radius.getValue(), false);
		computePolygon(m_transformedPolygon, m_radius.getValue(), true);
		computePolygonColors();
		transform();
		// Going through update refills or hides the background, then updates and fits both
		// displays.
		update(m_showFilledSegements);
		m_polygon.update(null);
		m_transformedPolygon.update(null);
	}

	/**
	 * Arguments are normalized to [0, 2π) before the maximum is taken, and null entries are
	 * skipped.
	 */
	private static double maximalArgument(PuComplex[] zeros) {
		double maxarg = 0;
		for (int i = 0; i < zeros.length; i++) {
			if (zeros[i] != null) {
				double cur_arg = zeros[i].arg() < 0 ? zeros[i].arg() + 2 * Math.PI : zeros[i].arg();
				if (maxarg < cur_arg)
					maxarg = cur_arg;
			}
		}
		// maxarg can maximal be 2pi - pi/10
		if (maxarg > 5.969026041820607)
			maxarg = 5.969026041820607;
		return maxarg;
	}

	/**
	 * Replaces m_polynomial's coefficients with those of its antiderivative with constant 0, where
	 * index i holds the coefficient of z^i. For example 3 + 2z, stored as [3, 2], becomes [0, 3,
	 * 1], that is 3z + z². m_function is left unchanged, and the expression must parse, or
	 * m_polynomial is null.
	 */
	protected String integrate() {
		computePolyZeros();

		PuComplex[] temp_poly = m_polynomial.getCoefficients();
		System.out.println(temp_poly.toString());
		PuComplex[] temp_cp = new PuComplex[temp_poly.length + 1];
		for (int i = 0; i < temp_cp.length; i++) {
			if (i == 0)
				temp_cp[i] = PuComplex.ZERO;
			else
				temp_cp[i] = PuComplex.div(temp_poly[i - 1], i);
		}
		m_polynomial.setCoefficients(temp_cp);
		String expr = m_polynomial.toString();
		System.out.println("The polynomial: " + "\n" + expr);

		return expr;
	}

	/**
	 * @return Returns a Display for the Domain PvDisplay
	 */
	protected PvDisplayIf getDispDomain() {
		// Prefers the project's own display and otherwise asks the viewer for a new one named
		// "Domain"; the result is cached.
		if (m_dispDomain != null)
			return m_dispDomain; // Return if already set
			// Use the project's display if one exists
		else if (getDisplay() != null)
			m_dispDomain = (PvDisplay) getDisplay();
		else {
			PvViewerIf viewer = getViewer();
			m_dispDomain = (PvDisplay) viewer.newDisplay("Domain", false);
		}
		return m_dispDomain;
	}

	/**
	 * @return Returns a Display for the Image PvDisplay
	 */
	protected PvDisplayIf getDispImage() {
		// Always created by the viewer on first call and then cached, so repeated calls return the
		// same display.
		if (m_dispRange != null)
			return m_dispRange; // Return if already set
		PvViewerIf viewer = getViewer();
		m_dispRange = (PvDisplay) viewer.newDisplay("Image", false);
		return m_dispRange;
	}
}
