package devEZ.tools.objects;

import jv.function.PuFunction;
import jv.geom.PgPolygon;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

public class PgParmCurve_manipulated extends PgPolygon {

  // Constants.
  // default function expressions
  protected static final String[] m_defFunction2D={"cos(u)", "sin(2*u)"};
  protected static final String[] m_defFunction3D={"cos(u)", "sin(2*u)", "u/5"};

  // Variables.

  /**  parametrisation function  */
  protected PuFunction m_function;         
  /** Minimum and maximum parameter value.   */
  protected PuDouble m_uMin, m_uMax;
  /** Number of curve points.  */
  protected PuInteger m_numPoints; 
  /**Dimension of coordinates.  */
  protected PuInteger m_dimension; 

  //  Constructors.

  /** Construct curve of 3D coordinates.    */
  public PgParmCurve_manipulated() {
    this(3);
  }

  /** * Construct curve of given coordinate dimension. */
  public PgParmCurve_manipulated(int dim) {
    super(dim);
    setTag(10);
    m_dimension=new PuInteger(PsConfig.getMessage(true, 54000, "Dimension"), this);
    m_uMin=new PuDouble("u-"+PsConfig.getMessage(54000), this);
    m_uMax=new PuDouble("u-"+PsConfig.getMessage(54001), this);
    m_numPoints=new PuInteger(PsConfig.getMessage(54002), this);
    // Initialize parametrization function of correct dimension.
    m_function=new PuFunction(1, dim);
    m_function.setName(PsConfig.getMessage(15044));
    m_function.setParent(this);
    // Only the exact class initializes here, so a subclass must call init itself once its own
    // fields are set.
    if(getClass()==PgParmCurve_manipulated.class)
      init();
  }

  /** * Initializes parameter ranges and function expressions for the current dimension. */
  @Override
  public void init() {
    super.init();
    showVertices(false);
    // Set relative size of edges for rendering.
    setGlobalEdgeSize(2.0);
    // Set initial function dimension.
    int currDim=getDimOfVertices();
    // Dimension is limited to 2 or 3; any value other than 2 takes the 3D defaults below.
    m_dimension.setDefBounds(2, 3, 1, 1);
    m_dimension.setDefValue(currDim);
    m_dimension.setValue(currDim);
    m_dimension.init();
    // Init parameter range and parametrization function expressions.
    if(currDim==2) {
      // Parameter range.
      m_uMin.setDefBounds(-Math.PI, Math.PI, 0.1, 1.0);
      m_uMin.setDefValue(-Math.PI);
      m_uMin.init();
      m_uMax.setDefBounds(-Math.PI, Math.PI, 0.1, 1.0);
      m_uMax.setDefValue(Math.PI);
      m_uMax.init();
      // At least 2 points are required, because computeCurve divides by numPoints-1.
      m_numPoints.setDefBounds(2, 300, 1, 5);
      m_numPoints.setDefValue(100);
      m_numPoints.init();
      // Set function expressions.
      setFunctionExpressions(m_defFunction2D);
    } else {
      // Parameter range.
      m_uMin.setDefBounds(-10.0, 0.0, 0.1, 5.0);
      m_uMin.setDefValue(-2*Math.PI);
      m_uMin.init();
      m_uMax.setDefBounds(0.0, 10.0, 0.1, 5.0);
      m_uMax.setDefValue(2*Math.PI);
      m_uMax.init();
      m_numPoints.setDefBounds(2, 300, 1, 5);
      m_numPoints.setDefValue(200);
      m_numPoints.init();
      // Set function expressions.
      setFunctionExpressions(m_defFunction3D);
    }
    // Paint initial.
    computeCurve();
  }

  //   USER INTERACTION
  /** * Update geometry and compute curve after something has changed. */
  @Override
  public boolean update(Object event) {
    PsDebug.notify("called");
    if (event==m_function) {
      computeCurve();
      return super.update(this);
    } else if (event==m_dimension) {
      // This resets ranges and expressions to the defaults of the new dimension, so user-set
      // expressions are lost.
      setDimOfVertices(m_dimension.getValue());
      return true;
    } else if (event==m_numPoints) {
      // Avoid value of one or below.
      if (m_numPoints.getValue()<=1)
        m_numPoints.setValue(2);
      // Recompute by notifying oneself.
      computeCurve();
      return super.update(this);
    } else if (event==m_uMin) {
      // Adjust parameter interval bounds.
      if (m_uMin.getValue()>m_uMax.getValue())
        m_uMax.setValue(m_uMin.getValue());
      else
        // Recompute curve by notifying oneself.
        computeCurve();
      return super.update(this);
    } else if (event==m_uMax) {
      // Adjust parameter interval bounds.
      if(m_uMax.getValue()<m_uMin.getValue())
        m_uMin.setValue(m_uMax.getValue());
      else
        // Recompute curve by notifying oneself.
        computeCurve();
      return super.update(this);

    } else {
      return super.update(event);
    }
  }

  /** Recompute curve. */
  public boolean computeCurve() {
    int i;
    int numPoints=m_numPoints.getValue();
    double uMin=m_uMin.getValue();
    // Example: u from -π to π with 100 points gives step 2π/99, so the last point lands on uMax;
    // equal bounds give step 0 and identical points.
    double step=(m_uMax.getValue()-uMin)/(numPoints-1);
    // Allocate new coordinates.
    setNumVertices(numPoints);
    // Calculate coordinates.
    double[] arg=new double[1];
    PdVector point=new PdVector(m_dim);
    int ind;
    arg[0]=uMin;
    ind=0;
    for(i=0; i<numPoints; i++) {
      m_function.eval(point.m_data, arg);
      setVertex(ind, point);
      ind++;
      // The step is added repeatedly, so rounding can leave the last parameter slightly off uMax.
      arg[0]+=step;
    }
    return true;
  }

  /** Set the dimension of the vertices. */
  @Override
  public void setDimOfVertices(int dim) 
  {
    // The fields may still be null if this runs before the constructor has assigned them.
    if (m_dimension!=null)
    	m_dimension.setValue(dim);
    super.setDimOfVertices(dim);
    if(m_function != null) {
      m_function.setNumFunctions(dim);
      String[] defFunction;
      if (dim==2)
    	  defFunction=m_defFunction2D;
      else
    	  defFunction=m_defFunction3D;
      setFunctionExpressions(defFunction);
      // init reads the dimension from the vertices, so super.setDimOfVertices must already have
      // run.
      init();
      m_function.update(m_function);
    }
  }

  // FUNCTIONS    

  /** Sets a explicit function which globally represent a the curve. */
  public boolean setFunction(PuFunction aFun) {
    if (aFun==null) {
      PsDebug.warning("missing function");
      return false;
    }
    // The number of components must match the current dimension; on rejection m_function stays
    // unchanged.
    if (aFun.getNumFunctions()!=m_dimension.getValue()) {
      PsDebug.warning("number of functions different than dimension.");
      return false;
    }
    // The curve is not recomputed here; computeCurve must be called afterwards.
    m_function=aFun;
    m_function.setParent(this);
    return true;
  }
  /* Sets a explicit function given by array of expressions. */
  public boolean setFunctionExpressions(String[] funExpr) {
    if (funExpr==null) {
      PsDebug.warning("missing function expressions");
      return false;
    }
    if (funExpr.length!=m_dimension.getValue()) {
      PsDebug.warning("number of function expressions different than dimension.");
      return false;
    }
    int currDim=m_dimension.getValue();
    for ( int i=0; i<currDim; i++)
      m_function.setExpression(i, funExpr[i]);
    return true;
  }

}
