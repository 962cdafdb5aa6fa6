package jvx.surface;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
 * Class that defines a parametric surface.
 * The value of an element set geometry is then computed
 * from a parametrisation defined on a rectangular domain element set.
 * @see PgDomainDescr
 */
public class PgParmSurface   
				extends	PgElementSet  {

/**	Domain descriptor:
 *  contains descriptor of rectangular grid in domain.
 */
protected		PgDomainDescr		m_domainDescr;

/**	Parameterisation function:
 *	Explicite parametrisation function from domain variable u,v
 *	to euclidean interface dimension dimOfGeometry.
 */
protected		PuFunction			m_function;

/**	Surface linked to domain and function:
 *  grid derived from domain with location defined by function.
 */
protected		PgElementSet		m_surface;


/**
 * Default Constructor.
 */
public PgParmSurface()  {
	this(3);
}

/**
 * Constructor with dimension.
 * @param dim int euclidean dimension.
 */
public PgParmSurface(int dim)  {
	super(dim);
	setTag(10);
	
	int dimOfDomain	= 2;
	m_domainDescr	= new PgDomainDescr(dimOfDomain);
	m_domainDescr.setParent(this);
	m_domainDescr.setName(PsConfig.getMessage(15030));
	m_domainDescr.setMaxSize(-10., -10., 10., 10.);
	// The size [-5,5]x[-5,5] lies inside the maximal range [-10,10]x[-10,10].
	m_domainDescr.setSize(-5., -5., 5., 5.);
	m_domainDescr.setDiscr(20, 20);
	
	// Maps the two domain variables u,v to one expression per vertex coordinate.
	m_function	= new PuFunction(dimOfDomain, dim); 

	m_function.setParent(this);
	m_function.setName(PsConfig.getMessage(15044));
	// Default components 0 to 2: the graph of sin(u)*cos(v) over the u,v plane.
	m_function.setExpression(0, "u");
	m_function.setExpression(1, "v");
	m_function.setExpression(2, "sin(u)*cos(v)");

	// init runs here only for this exact class, so a subclass is not initialized before its own
	// constructor has set its fields.
	if(getClass() == PgParmSurface.class) init();
}

/**
 * Initialize geometry.
 */
public void init()  {
	super.init();
	m_domainDescr.init();
	m_function.init();
}

/**
 * Clone this geometry.
 */
public Object clone()  {
	PgParmSurface clone = (PgParmSurface)super.clone();
	if(clone == null) return null;
	clone.m_domainDescr	= (PgDomainDescr)m_domainDescr.clone();
	// The clone listens to its own domain copy, so edits there update the clone, not the original.
	clone.m_domainDescr.addUpdateListener(clone);
	clone.m_function	= (PuFunction)m_function.clone();
	clone.m_function.setParent(clone);
	return clone;
}
/**
 * Copy geometry to this instance.
 * @param source PsObject
 */
public void copy(PsObject source)  {
	super.copy(source);
	// Any other source copies only the element set data.
	if(!(source instanceof PgParmSurface)) return;
	PgParmSurface geom	= (PgParmSurface)source;
	m_domainDescr.copy(geom.m_domainDescr);
	m_function.copy(geom.m_function);
}

/**
 * Return String representation of parametric surface.
 * @return string
 */
public String toString()  {
	StringBuffer strBuf = new StringBuffer("");
	strBuf.append(super.toString());
	strBuf.append("\t ******* PgParmSurface *********\n");
	strBuf.append(m_domainDescr.toString());
	strBuf.append(m_function.toString());
	return strBuf.toString();
}

/**
 * Update geometry if any of the members have changed.
 * Do not update instance variables if already there is an update
 * in progress to prevent an endless loop.
 */
protected boolean	m_bIsUpdateSender	= false;
public boolean update(Object source)  {
	PsDebug.notify("called");
	// While this instance pushes updates to its member panels, re-entrant calls return at once to
	// stop an endless loop.
	if(m_bIsUpdateSender) return true;
	if(source == null)	return super.update(source);
	
	// A change of this surface or its panel recomputes the grid, then refreshes the domain and
	// function panels with the sender flag raised.
	if(source == this || source == getInfoPanel())	{
		compute();
		m_bIsUpdateSender = true;
		m_domainDescr.updatePanels(m_domainDescr);
		m_function.updatePanels(m_function);
		m_bIsUpdateSender = false;
		return super.update(source);
	}
	else if(source == m_domainDescr)	
		return update(this);
	else if(source == m_function)	
		return update(this);
	else				
		return super.update(source);
}

/**
 * Get the domainDescriptor.
 * @return PgDomainDescr
 */
public PgDomainDescr getDomainDescr()  {
	return m_domainDescr;
}
/**
 * Set the domainDescriptor.
 * @return boolean true on success.
 */
public boolean setDomainDescr(PgDomainDescr domainDescr)  {
	if(domainDescr == null)	{
		PsDebug.warning("missing domainDescr.");
		return false;
	}
	// Copies into the existing descriptor, so listeners and panels keep the same object; setDomain
	// instead replaces the reference.
	m_domainDescr.copy(domainDescr);
	return true;
}
/**
 * Get the functionExpression
 * @return PuFunction
 */
public PuFunction getFunctionExpr()  {
	return m_function;
}
/**
 * Set the FunctionExpr.
 * @return boolean true on success.
 */
public boolean setFunctionExpr(PuFunction function)  {
	if(function == null)	{
		PsDebug.warning("missing function.");
		return false;
	}
	// Each function yields one vertex coordinate, so the count must equal the vertex dimension.
	if(function.getNumFunctions() != getDimOfVertices())	{
		PsDebug.warning("number of functions differs from dimension of vertices.");
		return false;
	}
	m_function.copy(function);
	return true;
}

/**
 * Get the domain System.
 * @return PgDomainDescr
 */
public PgDomainDescr getDomain()  {
	return m_domainDescr;
}

/**
 *  Sets the given PgDomainDescr instance as PgParmSurface's
 * domain and adds it as update listener - the passed object
 * is part (referenced) of this instance.
 *
 * @param aDomain : instance of PgDomainDescr to be set as m_domain
 * @return boolean : true on success
 */
public boolean setDomain(PgDomainDescr aDomain)
{
  // A null argument detaches and clears the current domain and reports false.
  if (aDomain==null) {
    if (m_domainDescr!=null) {
      m_domainDescr.removeUpdateListener(this);
      m_domainDescr=null;
    }
    return false;
  }
  // The passed object is shared, not copied; its update events now reach this surface.
  m_domainDescr=aDomain;

  m_domainDescr.addUpdateListener(this);
  return true;
}

/**
 * Get the function System.
 * @return PuFunction
 */
public PuFunction getFunction()  {
	return m_function;
}

/**
 *  Sets the given PuFunction instance as PgParmSurface's
 * stated function
 *
 * @param aFun : instance of PuFunction to be set as m_function
 * @return boolean : true on success
 */
public boolean setFunction(PuFunction aFun)
{
	if(aFun== null) {
      if (m_function != null) {
        m_function.removeUpdateListener(this);
        m_function = null;
      }
      return false;
    }
	
	if(aFun.getNumFunctions() != getDimOfVertices())
	{
		PsDebug.warning("number of functions different than dimension of vertices.");
		return false;
	}
	// The passed function is shared, not copied, and this surface listens to it.
	m_function=aFun;
	
	m_function.addUpdateListener(this);
	return true;
}

/** Set the given PgElementSet instance wherein surface coordinates and topology
 *  are to be stored.
 *
 *  @param aSurface PgElementSet in which new coordinates are to be set, not null
 *  @return true on success
 */
public boolean setSurface(PgElementSet aSurface) {
 if (aSurface==null) {
   PsDebug.warning("missing surface");
   return (false);
 }
 m_surface=aSurface;
 return (true);
}

/** This method computes the surface coordinates based on the current standings
   of the function and the domain. This method calls:
  1.   PgDomainDescr.eval( double[], idxU, idxV)
  2.   PuFunction.eval(dVector, double[])
 **/
public void compute() {
  int uLines=m_domainDescr.getNumULines();
  int vLines=m_domainDescr.getNumVLines();
  // One vertex per grid point, stored u-major: index g = j*vLines + i. With 3 u-lines and 4
  // v-lines, u-line 2, v-line 1 is vertex 9.
  setNumVertices(uLines*vLines);
  int g=0;
  double z[] = new double[2];
  PdVector v = new PdVector(m_dim);
  for (int j=0;j<uLines;j++) {
    for (int i=0;i<vLines;i++) {
      m_domainDescr.eval(z, j, i);
      m_function.eval(v.m_data, z);
      setVertex(g, v);
      g++;
    }
  }
  // Quads are built from the same uLines x vLines grid, so they depend on the vertex order of the
  // loop above.
  setDimOfElements(4);
  makeQuadrConn(uLines, vLines);
  makeQuadrBnd(uLines, vLines);

  // Normals come after positions and connectivity, since both are needed to compute them.
  makeElementNormals();
  makeVertexNormals();
  if (hasVertexTextures()) {
    makeVertexTextureFromUV();
  }

  // The linked surface is copied last, so it receives the positions, elements and normals just
  // built.
  if (m_surface!=null) {
    m_surface.copy(this);
  }
}

/**
 *  Calls compute().
 */

public boolean computeSurface() {
  compute();
  return true;
}

/**
 * This is a short-cut to the method makeVertexTextureFromUV(
 * int uLines, int vLines, int offset). It uses the fact, that parametric
 * maps are directly indexed by u,v and therefore simply applies the
 * number of u and v lines from the domain.
 *
 * @return true on success
 */

public boolean makeVertexTextureFromUV() {
// An empty geometry or a missing domain counts as success.
if (m_numVertices==0) return (true);
  if (m_domainDescr==null) return (true);
 int uLines=m_domainDescr.getNumULines();
 int vLines=m_domainDescr.getNumVLines();

 // Offset 0: texture coordinates start at the first vertex.
 return (makeVertexTextureFromUV(uLines, vLines, 0));
}

}
