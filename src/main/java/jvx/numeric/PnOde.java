package jvx.numeric;

import jv.geom.PgPolygon;
import jv.object.PsDebug;
import jv.object.PsObject;

/*****************************************************************************************
 * Base class for solving simple ordinary differential equations.
 * Instances of this class set up equations of the form y^(n) = f(x, y, y', ..., y^(n-1))
 * This kind of equations is converted by substitution of variables into equivalent
 * systems of first order equations y' = f(x, y) and then ode solver routines are used
 * to solve them. The callback for defining the differential equation is done via method
 * diffEquation(). In general only the method diffEquation() has to be to be implemented.
 * 
 * Standard Ode solvers require some input data:
 *  m_order
 *  m_stepSize
 *  m_length
 *  m_x0;
 *  m_y0;
 * They are provided via setter methods.
 * 
 * This way a typical use follows:
 *  // Setup a newOde and override it's diffEquation() method.
 *  PnOde odeSolver = new PnOde() {
 *  	public void diffEquation(double x, double y[], double result[]) {
 *  		...
 *  	// Setup the problem to be solved
 *	... 
 *  initialValue = ...
 *  stepSize = ...
 *  // Specify Ode properties
 *  odeSolver.setOrder(...);
 *  // Specify initialization data
 *  odeSolver.setInitialData(x0, y0, stepSize, length);
 *  // Solve the Ode from initial value and store the result in a polygon.
 *  odeSolver.solve(polygon);
 */
public class PnOde extends PsObject {
	/**
	 * Order of equation.
	 */
	protected int m_order;
	/**
	 * Initial value x_0
	 */
	protected double m_x0;
	/**
	 * Initial value y_0
	 */
	protected double m_y0[];
	/**
	 * Step size.
	 */
	protected double m_stepSize;
	/**
	 * Length of ode.
	 */
	protected double m_length;

	/* --------------------- Constructors and inits --------------- */
	
	public PnOde() {
		// init() runs here only for a plain PnOde. A subclass instance, including an anonymous
		// one, does not get it from this constructor.
		if (getClass() == PnOde.class) {
			init();
		}
	}
	
	public void init() {
		super.init();
	}
	
	/* --------------------- Methods  --------------- */
	
	/**
	 * Set order of equation
	 */
	public void setOrder(int order) {
		// m_y0 is reallocated only when the order changes, so stored initial values survive a
		// repeated call with the same order. Before any call the order is 0 and m_y0 is null.
		if (order == m_order)
			return;
		m_order = order;
		m_y0 = new double[m_order];
	}
	
	/**
	 * Set up initial conditions x0 and vector y0 of size order,
	 * together with step size and length of the integration interval.
	 */
	public void setInitialData(double x, double[] y, double h, double len) {
		m_x0 = x;
		// y must hold at least m_order values. They are copied, so later changes to y do not alter
		// the stored start.
		for (int i = 0; i < m_order; i++)
			m_y0[i] = y[i];
		m_stepSize = h;
		m_length = len;
	}
	
	/**
	 * Solving Ode with specified parameters and setting up the polygon p.
	 * If successful, specifying certain amount of vertices.
	 * Valid only after first initialization via the setter methods and 
	 * requires overriding of the method diffEquation. 
	 * On trouble displaying a warning message.
	 * @param p input PgPolygon three dimensional or higher where first two
	 * 		coordinates are used for plotting and if present the 3rd or higher
	 * 		coordinates are left zero.
	 */
	public void solve(PgPolygon p) {
		// If setOrder was never called, m_y0 is null and the static solve rejects it with a
		// warning.
		solve(p,  this, m_x0, m_y0, m_stepSize, m_length);
	}
	
	/**
	 * Main method for solving arbitrary Ode of order n with given right hand side.
	 * Overriding this method allows to solve any mathematical equation describable
	 * by first order derivatives.
	 * @param x scalar double value.
	 * @param y vector of double values representing state of system.
	 * @param dy Result vector y' to be filled.
	 */
	public void diffEquation(double x, double[] y, double[] dy) {
		// This default solves y' = x, so y(x) = y0 + (x^2 - x0^2)/2.
		dy[0] = x; // for testing allow any equation here.
	}
	
	/**
	 * Solving ordinary differential equation by invoking a certain ode
	 * solver. Store solution in polygon p.
	 *  y' = f(t, y)
     *  y(x0) = y0
	 * If successful, specifying certain amount of vertices.
	 * The result is plotted over curve linear parameter.
	 * On trouble displaying a warning message.
	 * <p>
	 * Works with a fixed step size, implementing the classical fourth order
	 * Runge-Kutta method.
	 * @param p polygon receiving the solution.
	 * @param anOde instance of PnOde. Allows to override the method diffEquation.
	 * @param xStart initial value for problem.
	 * @param yStart starting value for y=y(x). y belongs to R^n.
	 * @param h stepSize for Runge-Kutta method.
	 * @param xLength length of integration interval.
	 * @return true if successful, false on wrong arguments.
	 */
	public static boolean solve(PgPolygon p, PnOde anOde, double xStart, 
				double yStart[], double h, double xLength) {
		if (p == null) {
			PsDebug.warning("missing polygon");
			return false;
		}
		if (yStart == null || h == 0 || xLength < h) {
			PsDebug.warning("wrong argument");
			return false;
		}
		int dim = yStart.length;
		if (dim == 0) {
			PsDebug.warning("dim of initial value yStart is 0");
			return false;
		}
		// The start is vertex 0, so the polygon covers numSteps - 1 steps. xLength 1 with h 0.1
		// gives 10 vertices, ending at x = 0.9 up to rounding.
		int numSteps = (int) (xLength / h); // count steps.
		double[] y = new double[dim];
		double[] yOut = new double[dim];
		System.arraycopy(yStart, 0, y, 0, dim);
		double x = xStart;
		for (int j = 0; j < dim; j++)
			y[j] = yStart[j];
		// Setup polygon.
		p.setNumVertices(numSteps);
		// Only the first state component is plotted, against x; the third coordinate is 0.
		p.setVertex(0, x, y[0], 0);
		// Call ode solver routine.
		for (int i = 1; i < numSteps; i++) {
			rungeKutta(anOde, x, y, h, yOut);	
			x += h;
			System.arraycopy(yOut, 0, y, 0, dim);
			p.setVertex(i, x, y[0], 0.);
		}
		return true;
	}
	
	/**
	 * Runge-Kutta method for integration of differential equation.
	 * The state y is advanced by a single step of size h starting at
	 * abscissa x. y and y' are vectors of length n. The advanced state
	 * is stored in yOut, while x and y are left unchanged.
	 * @param anOde instance of PnOde class allowing a diffEquation().
	 * @param x scalar double value.
	 * @param y vector of double values representing state of system.
	 * @param h step size.
	 * @param yOut vector of double values representing result of integration of y.
	 */
	public static void rungeKutta(PnOde anOde, double x, double y[], 
				double h, double yOut[]) {
		int j;
		// When an argument is missing or y is empty, yOut is left unchanged.
		if (anOde == null || y == null || yOut == null) {
			PsDebug.warning("missing argument");
			return;
		}
		int dim = y.length;
		if (dim == 0) {
			PsDebug.warning("dim of 'y' argument is 0");
			return;
		}
		// Classical fourth-order Runge-Kutta: slopes are taken at the start, twice at the midpoint
		// and at the end, then weighted 1, 2, 2, 1 over 6. Fresh arrays are allocated on every
		// call.
		double[][] dy = new double[4][dim];
		double[] yt = new double[dim];
		anOde.diffEquation(x, y, dy[0]);
		for (j = 0; j < dim; j++)
			yt[j] = y[j] + 0.5 * h * dy[0][j];
		anOde.diffEquation(x + 0.5 * h, yt, dy[1]);
		for (j = 0; j < dim; j++)
			yt[j] = y[j] + 0.5 * h * dy[1][j];
		anOde.diffEquation(x + 0.5 * h, yt, dy[2]);
		for (j = 0; j < dim; j++)
			yt[j] = y[j] + h * dy[2][j];
		anOde.diffEquation(x + h, yt, dy[3]);
		// All slopes exist before this loop, and each y[j] is read before yOut[j] is written, so
		// yOut may be the same array as y.
		for (j = 0; j < dim; j++)
			yOut[j] = y[j] + (h / 6) * (dy[0][j] + 2 * dy[1][j]+ 2 * dy[2][j] + dy[3][j]);
	}
}
