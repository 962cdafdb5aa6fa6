package evreRex.curves;

import java.awt.Color;

import jv.geom.PgPolygon;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;
import jv.vecmath.PdVector;

/**
 * PgNurbsCurve contains a NURBS curve given by a polygon of control vertices with weights and a
 * knot vector. The curve itself is a polygon of m_detail sample points.
 */
public class PgNurbsCurve extends PgPolygon implements PsUpdateIf {

	private static final long serialVersionUID = 1L;

	/** Default number of sample points. */
	protected static final int DEFAULT_DETAIL = 100;

	/** Default order, i.e. quadratic curve. */
	protected static final int DEFAULT_ORDER = 3;

	/** the control polygon of the curve */
	protected PgPolygon m_controlPolygon;

	/** the knot vector, n+order knots if open, n+1 knots if closed */
	protected PdVector m_knotVector;

	/** the weights of the control points */
	protected PdVector m_controlWeights;

	/** the order of the curve */
	protected int m_order;

	/** number of sample points of the curve */
	protected int m_detail;

	/** if true, the rational base functions at the sample points are stored */
	protected boolean m_bMemSpeedUp;

	/** for mem speedup: R base functions at all sample points, for all control points */
	protected double[][] m_RBaseSave;

	/**
	 * The constructor of the PgNurbsCurve.
	 * @param aVertexDim vertex dimension of the nurbs curve, e.g. 3.
	 */
	public PgNurbsCurve(int aVertexDim) {
		super(aVertexDim);
		m_controlPolygon = new PgPolygon(m_dim);
		// Edits of the control polygon arrive in update with the polygon itself as the event.
		m_controlPolygon.addUpdateListener(this);
		m_controlPolygon.setName("Control Polygon");
		m_controlPolygon.showVertices(true);
		m_controlPolygon.showVertexLabels(true);
		m_controlPolygon.setGlobalVertexSize(3.0);
		m_controlPolygon.setGlobalEdgeColor(Color.gray);

		m_order = DEFAULT_ORDER;
		m_detail = DEFAULT_DETAIL;
		m_bMemSpeedUp = false;
		m_knotVector = new PdVector();
		m_controlWeights = new PdVector();
		setName("Nurbs Curve");
		if (getClass() == PgNurbsCurve.class)
			init();
	}

	/** Builds the base control polygon, its knots and the curve. */
	public void init() {
		super.init();
		showVertices(false);
		setGlobalEdgeSize(2.0);
		setGlobalEdgeColor(Color.red);
		addBaseGeometry();
		initKnotVector();
		reevaluate();
	}

	/** Base geometry: open zigzag of five control points in the xy-plane, all weights 1. */
	protected void addBaseGeometry() {
		double[][] base = {{-2., -1.}, {-1., 1.}, {0., -1.}, {1., 1.}, {2., -1.}};
		m_controlPolygon.setNumVertices(base.length);
		for (int i = 0; i < base.length; i++) {
			m_controlPolygon.getVertex(i).setConstant(0.);
			m_controlPolygon.getVertex(i).m_data[0] = base[i][0];
			m_controlPolygon.getVertex(i).m_data[1] = base[i][1];
		}
		m_controlWeights.setSize(base.length);
		m_controlWeights.setConstant(1.);
		setNumVertices(m_detail);
	}

	/** Returns the control polygon. */
	public PgPolygon getControlPolygon() {
		return m_controlPolygon;
	}

	/** Returns the number of control points. */
	public int getNumControlPoints() {
		return m_controlPolygon.getNumVertices();
	}

	/** Returns the order of the curve. */
	public int getOrder() {
		return m_order;
	}

	/**
	 * Sets the order between 2 and 6 and reinitializes the knot vector. The order can not exceed
	 * the number of control points.
	 * @return false if the order was not accepted
	 */
	public boolean setOrder(int aOrder) {
		if (aOrder < 2 || aOrder > 6) {
			PsDebug.warning("Only orders 2,...,6 are allowed.");
			return false;
		}
		if (getNumControlPoints() < aOrder) {
			PsDebug.warning("Control polygon too small, must have at least " + aOrder + " vertices.");
			return false;
		}
		m_order = aOrder;
		initKnotVector();
		m_controlPolygon.update(m_controlPolygon);
		return true;
	}

	/** Returns the number of sample points. */
	public int getDetail() {
		return m_detail;
	}

	/** Sets the number of sample points, at least 4, and reevaluates the curve. */
	public void setDetail(int detail) {
		m_detail = Math.max(detail, 4);
		setNumVertices(m_detail);
		update(m_controlPolygon);
	}

	/** Opens a closed curve and closes an open one; the knot vector is rebuilt. */
	public void closeCurve() {
		setClosed(!isClosed());
		m_controlPolygon.setClosed(isClosed());
		initKnotVector();
		m_controlPolygon.update(m_controlPolygon);
	}

	/**
	 * Computes the knot vector: a closed curve gets n+1 knots 0..n, an open curve n+order knots
	 * with order equal knots at each end, e.g. 5 points with order 3 give [0,0,0,1,2,3,3,3].
	 */
	protected void initKnotVector() {
		int n = getNumControlPoints();
		if (isClosed()) {
			m_knotVector.setSize(n + 1);
			for (int i = 0; i <= n; i++)
				m_knotVector.setEntry(i, i);
		} else {
			m_knotVector.setSize(n + m_order);
			for (int i = 0; i < n + m_order; i++)
				m_knotVector.setEntry(i, Math.min(Math.max(i - m_order + 1, 0), n - m_order + 1));
		}
		if (m_bMemSpeedUp)
			calcBaseFunctions();
	}

	/** Parameter of sample point j, from the first to the last knot, inside the last interval. */
	private double getSampleParameter(int j) {
		double first = m_knotVector.getFirstEntry();
		double last = m_knotVector.getLastEntry();
		double t = first + j * (last - first) / (isClosed() ? m_detail : m_detail - 1);
		return (t >= last) ? last - 1e-10 : t;
	}

	/** Precomputes the rational base functions at all sample points for mem speedup. */
	protected void calcBaseFunctions() {
		int n = getNumControlPoints();
		m_RBaseSave = new double[getNumVertices()][n];
		for (int j = 0; j < getNumVertices(); j++)
			for (int k = 0; k < n; k++)
				m_RBaseSave[j][k] = RBase(k, m_order, getSampleParameter(j));
	}

	/**
	 * Rational base function of control point index at parameter t, i.e. the weighted B-spline
	 * base divided by the weighted sum of all bases; 0 where this sum vanishes.
	 */
	public double RBase(int index, int order, double t) {
		double denominator = 0.;
		for (int l = 0; l < getNumControlPoints(); l++)
			denominator += NBase(l, order, t) * m_controlWeights.m_data[l];
		return isZero(denominator) ? 0. : NBase(index, order, t) * m_controlWeights.m_data[index] / denominator;
	}

	/**
	 * Cox-de Boor recursion of the B-spline base i of given order at parameter t. On a closed
	 * curve indices wrap and knot differences are taken modulo the knot span.
	 */
	public double NBase(int i, int order, double t) {
		int n = getNumControlPoints();
		double[] k = m_knotVector.m_data;
		if (order == 1) {
			// The last base is 1 at the last knot to include the end of the range.
			if (!isClosed() && isZero(t - m_knotVector.getLastEntry()) && i == n - 1)
				return 1.;
			return (t >= k[i] && t < k[i + 1]) ? 1. : 0.;
		}
		double a, b, c, d;
		int next = i + 1;
		if (isClosed()) {
			double dist = m_knotVector.getLastEntry() - m_knotVector.getFirstEntry();
			a = t - k[i];
			b = k[(i + order - 1) % n] - k[i % n];
			c = k[(i + order) % n] - t;
			d = k[(i + order) % n] - k[(i + 1) % n];
			if (a < 0) a += dist;
			if (b < 0) b += dist;
			if (c < 0) c += dist;
			if (d < 0) d += dist;
			next = (i + 1) % n;
		} else {
			a = t - k[i];
			b = k[i + order - 1] - k[i];
			c = k[i + order] - t;
			d = k[i + order] - k[i + 1];
		}
		// A zero knot span makes its term 0, which lets repeated end knots work.
		double part1 = isZero(b) ? 0. : a * NBase(i, order - 1, t) / b;
		double part2 = isZero(d) ? 0. : c * NBase(next, order - 1, t) / d;
		return part1 + part2;
	}

	/** Evaluates the curve at parameter t into target. */
	public void eval(PdVector target, double t) {
		target.setConstant(0.);
		for (int i = 0; i < getNumControlPoints(); i++)
			target.add(RBase(i, m_order, t), m_controlPolygon.getVertex(i));
	}

	/** Reevaluates all sample points of the curve. */
	public void reevaluate() {
		if (getNumVertices() == 0)
			return;
		PdVector[] ctrl = m_controlPolygon.getVertices();
		for (int j = 0; j < getNumVertices(); j++) {
			if (m_bMemSpeedUp) {
				getVertex(j).setConstant(0.);
				for (int k = 0; k < getNumControlPoints(); k++)
					getVertex(j).add(m_RBaseSave[j][k], ctrl[k]);
			} else
				eval(getVertex(j), getSampleParameter(j));
		}
	}

	/** Rebuilds the knots if their number does not fit the control points. */
	protected void repairKnotVector() {
		if (getNumControlPoints() + (isClosed() ? 1 : m_order) != m_knotVector.getSize())
			initKnotVector();
	}

	/** Keeps the leading weights and pads with 1 if the number of control points changed. */
	protected void repairWeightVector() {
		int n = m_controlWeights.getSize();
		if (n == getNumControlPoints())
			return;
		m_controlWeights.setSize(getNumControlPoints());
		for (int i = n; i < getNumControlPoints(); i++)
			m_controlWeights.m_data[i] = 1.;
	}

	private boolean isZero(double aNumber) {
		return Math.abs(aNumber) < 1e-10;
	}

	/**
	 * Updates the curve when the control polygon has changed: knots, weights and samples follow
	 * the control points. With fewer control points than the order the curve is empty.
	 */
	public boolean update(Object event) {
		if (event == m_controlPolygon) {
			if (getNumControlPoints() < m_order)
				setNumVertices(0);
			else if (getNumVertices() != m_detail)
				setNumVertices(m_detail);
			repairWeightVector();
			repairKnotVector();
			if (m_bMemSpeedUp && (m_RBaseSave == null || getNumVertices() != m_RBaseSave.length
					|| (m_RBaseSave.length > 0 && getNumControlPoints() != m_RBaseSave[0].length)))
				calcBaseFunctions();
			reevaluate();
			return update(this);
		}
		return super.update(event);
	}
}
