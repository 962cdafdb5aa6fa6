package jvx.surface;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
 * This class is a geometry based on functional discription.
 * It consists of an domain geometry PgElementSet
 * and a surface PgElementSet.
 * The values of the graph are computed at update time out of
 * values on the domain and the surface.
 * The domain and surface always have same number of vertices and
 * same connectivities (i.e. same elements).
 * Their corresponding vertice correspond to each other.
 *
 */
public class PgSurfaceGraph		extends	PgElementSet {

/**	Domain geometry:
 *  contains the domain part of the surface.
 */
protected		PgElementSet		m_domain;

/**	Surface geometry:
 *  contains surface, computed from domain.
 */
protected		PgElementSet		m_surface;

/** Dimension of vertices in domain element set.
 */
protected		int					m_dimOfDomain;

/** Dimension of vertices in surface element set.
 */
protected		int					m_dimOfSurface;

/**	Synchronization between the components of the surface:
 *  if enabled, each event applied to one component is applied also to others.
 * For example: setting color of domain will be reflected into surface.
 */
protected		boolean				m_bSynchronize;

/**	Flag true if surface is shown as a normal variation, i.e. if the
 *  surface geometry is a height function measured in domain normals
 *  direction, else show like a normal parmetrisation.
 */
protected		boolean				m_bShowAsNormalVariation;

/**
 *	Offset value added to the scaled values in surface element set.
 */
protected		PuDouble			m_offset;

/**
 *	Scaling factor multiplied to values in surface element set.
 */
protected		PuDouble			m_scalingFactor;

/**
 * Default Constructor.
 */
public PgSurfaceGraph()  {
	this(3);
}

/**
 * Constructor with dimension.
 * @param dim int euclidean dimension.
 */
public PgSurfaceGraph(int dim)  {
	super(dim);
	m_bSynchronize					= false; 
	m_bShowAsNormalVariation		= false; 
	m_domain					= null;
	m_surface					= null;
	m_dimOfDomain				= 0;
	m_dimOfSurface				= 0;
	setTag(10);
	m_scalingFactor	= new PuDouble(PsConfig.getMessage(54225), this);
	m_offset		= new PuDouble(PsConfig.getMessage(54009), this);
	// Same rule as in the base class: init only for this exact class.
	if(getClass() == PgSurfaceGraph.class) init();
}

/**
 * Initialize geometry.
 */
public void init()  {
	super.init();
	
	// Scaling ranges over 0 to 5, offset over -5 to 5.
	m_scalingFactor.setDefBounds(0., 5., 0.1, 1.);
	m_scalingFactor.setDefValue(1.);
	m_scalingFactor.init();
	m_offset.setDefBounds(-5., 5., 0.1, 1.);
	m_offset.setDefValue(0.);
	m_offset.init();
}

/**
 * Clone this geometry.
 */
public Object clone()  {
	PgSurfaceGraph clone = (PgSurfaceGraph)super.clone();
	if(clone == null) return null;
	// The cloned domain no longer sends its events to the original graph.
	if(m_domain != null)	{
		if(m_domain instanceof PgDomain)	
			clone.m_domain 	= (PgDomain)m_domain.clone();
		else								
			clone.m_domain 	= (PgElementSet)m_domain.clone();
		if(clone.m_domain.hasUpdateListener(this)) 
			clone.m_domain.removeUpdateListener(this);
		if(m_domain.hasUpdateListener(this))
			clone.m_domain.addUpdateListener(clone);
	}
	// The clone is registered on the cloned surface when the original was registered there.
	if(m_surface != null)	{
		clone.m_surface 	= (PgElementSet)m_surface.clone();
		if(m_surface.hasUpdateListener(this))
			clone.m_surface.addUpdateListener(clone);
	}
	// Sliders are cloned and reparented, so their changes reach the clone.
	clone.m_offset 	= (PuDouble)m_offset.clone();
	clone.m_offset.setParent(clone);
	clone.m_scalingFactor = (PuDouble)m_scalingFactor.clone();
	clone.m_scalingFactor.setParent(clone);
	return clone;
}

/**
 * Copy geometry to this instance.
 * @param source PsObject
 */
public void copy(PsObject source)	{
	super.copy(source);
	if(!(source instanceof PgSurfaceGraph)) return;
	PgSurfaceGraph geom =(PgSurfaceGraph) source;
	// Components are copied only when both sides have them; references are never adopted.
	if (m_domain != null && geom.m_domain !=null)
		m_domain.copy(geom.m_domain);
	if (m_surface != null && geom.m_surface !=null)
		m_surface.copy(geom.m_surface);
	
	m_dimOfDomain				= geom.m_dimOfDomain;	
	m_dimOfSurface				= geom.m_dimOfSurface;	

	m_bSynchronize				= geom.m_bSynchronize; 
	m_bShowAsNormalVariation	= geom.m_bShowAsNormalVariation; 
	
	m_offset.copy(geom.m_offset);
	m_scalingFactor.copy(geom.m_scalingFactor);
	
}

/**
 * Return String representation of geometry.
 * @return string
 */
public String toString()  {
	StringBuffer strBuf = new StringBuffer(""); 
	strBuf.append(super.toString());
	strBuf.append("\t ******* PgGraph *********\n");
	if (m_domain == null)
		strBuf.append("\t m_domain    = null\n");
	else 
		strBuf.append(m_domain.toString());
	if (m_surface == null)
		strBuf.append("\t m_surface    = null\n");
	else 
		strBuf.append(m_surface.toString());
	return  strBuf.toString();
}

//////////////////////////////////////////////////////////////////////////////
//
// Update
//

/**
 * Update geometry if any of the members have changed.
 */
protected boolean		m_bIsUpdateSender	= false;
public boolean update(Object event) {
	PsDebug.notify("called");
	if(m_bIsUpdateSender) return true;
	if (event ==null) return (super.update(null));
	if(event == this) { //surface must be recomputed 
		boolean bDomainChanged = false;
		// With synchronization, colors set on this graph are pushed down to the domain.
		if(m_bSynchronize)	{
			if(hasVertexColors())	{
				m_domain.setVertexColors(getVertexColors());
				m_domain.showVertexColors(isShowingVertexColors());
				bDomainChanged = true;
			}
			if(hasElementColors())	{
				m_domain.setElementColors(getElementColors());
				m_domain.showElementColors(isShowingElementColors());
				bDomainChanged = true;
			}
		}
		if(bDomainChanged)	{
			// The flag makes the domain's callback into this graph return at once instead of
			// recursing.
			m_bIsUpdateSender = true;
			m_domain.update(m_domain);
			m_bIsUpdateSender = false;
		}
		compute();
		return(super.update(event));
	}
	else if(event == m_domain)	{ 
		// A domain change resizes the surface and this graph and copies the domain's elements
		// before recomputing.
		if(m_surface != null)		{
			if(m_surface.getNumVertices() != m_domain.getNumVertices())
				m_surface.setNumVertices(m_domain.getNumVertices());
			m_surface.copyElementSet(m_domain);
		}	
		if(getNumVertices() != m_domain.getNumVertices())
			setNumVertices(m_domain.getNumVertices());
		copyConnectivity(m_domain);
		if(	m_dimOfDomain != 3 ||
			m_dimOfSurface != 1 ||
			!m_domain.hasVertexNormals())
			m_bShowAsNormalVariation = false;
		return update(this);
	}
	else if(event == m_surface)				return update(this);	
	else if(event == m_scalingFactor)		return update(this);	
	else if(event == m_offset)				return update(this);	
	else									return super.update(event);
}

///////////////////////////////////////////////////////////////////////////////	
//
//	Special methods:
//

/**
 * Get the domain.
 */
public PgElementSet getDomain()  {
	// Writes the first m_dimOfDomain coordinates of this graph back into the domain before
	// returning it.
	PdVector[] domainVertex = m_domain.getVertices();
	for(int i = 0; i<m_numVertices; i++)	{
		for(int j=0; j<m_dimOfDomain; j++)	{
			domainVertex[i].m_data[j] = m_vertex[i].m_data[j];
		}
	}
	return m_domain;
}

/**
 * Get the surface.
 */
public PgElementSet getSurface()  {
	PdVector[] surfaceVertex = m_surface.getVertices();
	for(int i = 0; i<m_numVertices; i++)	{
		for(int j=0; j<m_dimOfSurface; j++)	{
			// Copies the values held in this graph, which after compute include scaling and
			// offset.
			surfaceVertex[i].m_data[j] = m_vertex[i].m_data[m_dimOfDomain+j];
		}
	}
	return m_surface;
}

/**
 * Set the surfaces.
 */
public void setSurfaces(PgElementSet domain, PgElementSet surface)  {
	// Passing two nulls detaches this graph from both components.
	if(domain == null && surface == null)	{
		if(m_domain != null)	{
			m_domain.removeUpdateListener(this);
			m_domain = null;
		}
		if(m_surface != null)	{
			m_surface.removeUpdateListener(this);
			m_surface = null;
		}
		return;
	}
	// Each vertex holds the domain coordinates followed by the surface coordinates, e.g. 2 + 1 =
	// 3.
	if(domain.getDimOfVertices() + surface.getDimOfVertices() != m_dim)	{
		PsDebug.warning("Sum of vertex dimension of domain and surface unequal to m_dim");
		return;
	}
	// Domain and surface vertices correspond by index, so their counts must match.
	if(domain.getNumVertices() != surface.getNumVertices())	{
		PsDebug.warning(
			"new domain and surface differ in number of vertices.\n"
			+ "\tdomain  = " + domain.getName() 
			+ " numVertices = " + domain.getNumVertices() +"\n"
			+ "\tsurface = " + surface.getName()
			+ " numVertices = " + surface.getNumVertices() 
		 );
		return;
	}
	m_domain = domain;
	if(!m_domain.hasUpdateListener(this))	
		m_domain.addUpdateListener(this);
	m_dimOfDomain = m_domain.getDimOfVertices();

	m_surface = surface;
	if(!m_surface.hasUpdateListener(this))	
		m_surface.addUpdateListener(this);
	m_dimOfSurface = m_surface.getDimOfVertices();
	
	// Vertex count and elements are taken from the domain only.
	setNumVertices(m_domain.getNumVertices());
	copyConnectivity(m_domain);
	// Normal variation is kept only for a 3D domain with vertex normals and a scalar surface.
	if(	m_dimOfDomain != 3 ||
		m_dimOfSurface != 1 ||
		!m_domain.hasVertexNormals())
		m_bShowAsNormalVariation = false;
}

/**
 * Return true if showing graph as normal variation.
 */
public boolean isShowingAsNormalVariation()	{
	return m_bShowAsNormalVariation;
}

/**
 * Show graph as variation in normal direction of domain.
 */
public void showAsNormalVariation(boolean flag) {
	m_bShowAsNormalVariation	= flag; 	
	if(	m_dimOfDomain != 3 ||
		m_dimOfSurface != 1 ||
		!m_domain.hasVertexNormals())
		m_bShowAsNormalVariation = false;
}

/**
 * Return true if synchronization of the components is enabled.
 */
public boolean isEnabledSynchronization()	{
	return m_bSynchronize;
}

/**
 * Enable or disable synchronization of the components.
 */
public void setEnabledSynchronization(boolean flag) {
	m_bSynchronize	= flag; 	
}

/**
 * return offset slider.
 */
public PuDouble	getOffsetSlider()  {
	return m_offset;
}

/**
 * Get the offset of the surface values after scaling.
 */
public double getOffset()  {
	return m_offset.getValue();
}

/**
 * Set the offset of the surface values after scaling.
 */
public void setOffset(double off)  {
	m_offset.setValue(off);
}

/**
 * Get the scaling of the surface values before offset.
 */
public double getScalingFactor()  {
	return m_scalingFactor.getValue();
}

/**
 * Set the scaling of the surface values before offset.
 */
public void setScalingFactor(double fac)  {
	m_scalingFactor.setValue(fac);
}

/**
 * Compute the surface from domain and applied function. The function has
 * to have the dimension of the surface.
 */
public void compute(PuFunction function)  {
	if(m_domain == null || m_surface == null)	{
		PsDebug.warning("missing domain or surface");
		return;
	}
	if( function == null)		{
		PsDebug.warning("missing function");
		return;
	}
	if(function.getNumFunctions() != m_dimOfSurface)	{
		PsDebug.warning("wrong number of functions: "+function.getNumFunctions()+
						" != dimOfSurface = "+m_dimOfSurface);
		return;
	}
	if(m_domain.getNumVertices() != m_surface.getNumVertices())	{
		PsDebug.warning(
			"domain and surface differ in numVertices.\n"
			+ "\tdomain  = " + m_domain.getName() 
			+ " numVertices = " + m_domain.getNumVertices() +"\n"
			+ "\tsurface = " + m_surface.getName()
			+ " numVertices = " + m_surface.getNumVertices() );
		return;
	}
	PdVector[] domainVertex = m_domain.getVertices();
	PdVector[] surfaceVertex = m_surface.getVertices();
				
	// Fills only the surface vertices; this graph's coordinates change on the next compute().
	for(int i=0; i<m_numVertices; i++)	{
		function.eval(surfaceVertex[i].m_data, domainVertex[i].m_data);
	}
}

/**
 * Compute the surface from domain, scalingFactor and offset.
 */
public void compute()  {
	if(m_domain == null || m_surface == null)	{
		return;
	}
	if(m_domain.getNumVertices() != m_surface.getNumVertices())	{
		PsDebug.warning(
			"domain and surface differ in numVertices.\n"
			+ "\tdomain  = " + m_domain.getName() 
			+ " numVertices = " + m_domain.getNumVertices() +"\n"
			+ "\tsurface = " + m_surface.getName()
			+ " numVertices = " + m_surface.getNumVertices() );
		return;
	}
	PdVector[] domainVertex = m_domain.getVertices();
	PdVector[] surfaceVertex = m_surface.getVertices();
	PdVector[] domainNormal = null;
	if(m_domain.hasVertexNormals())	
		domainNormal = m_domain.getVertexNormals();
	double nFactor = m_scalingFactor.getValue();
	double offset  = m_offset.getValue();
	for(int i=0; i<m_numVertices; i++)	{
		for(int j=0; j<m_dimOfDomain; j++)	{
			// Moves the domain point along its normal by the scaled height: point (1,0,0), normal
			// (0,0,1), value 2, factor 0.5, offset 1 gives 0.5*2+1 = 2, so (1,0,2).
			if(m_bShowAsNormalVariation)	{
				m_vertex[i].m_data[j] = domainVertex[i].m_data[j] 
								+ domainNormal[i].m_data[j] * (nFactor*surfaceVertex[i].m_data[0] + offset);
			}
			else
				m_vertex[i].m_data[j] = domainVertex[i].m_data[j];
		}
		// Trailing coordinates: factor 2, offset -1, value 3 gives 5.
		for(int j=0; j<m_dimOfSurface; j++)	{
			m_vertex[i].m_data[m_dimOfDomain + j] = 
									nFactor*surfaceVertex[i].m_data[j] + offset;
		}
	}
	// Normals are recomputed from the new positions.
	makeVertexNormals();
	makeElementNormals();
}

/**
 * Set a vertex location.
 * @param aVertex PdVector surface vertex to be set.
 */
public boolean setSurfaceVertex(int anIndex, PdVector aVertex) {
	// Valid indices are 0 to numVertices-1.
	if ((anIndex<0)||(anIndex>m_numVertices-1)) {
		PsDebug.warning("index="+anIndex+" out of range");
		return (false);
	}
	if (aVertex==null) {
		PsDebug.warning("missing argument");
		return (false);
	}
	if (aVertex.getSize()!=m_dimOfSurface) {
		PsDebug.warning("vertex size does not match dimOfSurface.");
		return (false);
	}
	PdVector[] surfaceVertex = m_surface.getVertices();
	// Runs m_dimOfSurface times and stores the raw value in both the surface and this graph,
	// without scaling or offset.
	for(int i=m_dimOfDomain; i<m_dim; i++)	{
		surfaceVertex[anIndex].m_data[i-m_dimOfDomain] = aVertex.m_data[i-m_dimOfDomain];
		m_vertex[anIndex].m_data[i] 		= aVertex.m_data[i-m_dimOfDomain];
	}
	return (true);
}
}
