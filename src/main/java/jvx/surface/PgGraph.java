package jvx.surface;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

/**
* PgGraph is a specialization of PgElementSet. <br>
* The dim of the vertices is equal to dimOfDomain + dimOfSurface = 3.  
*/

public class PgGraph extends PgElementSet {

  /*****************************************************************************
   *                                                                           * 
   *      I N S T A N C E    V A R I A B L E S                                 * 
   *                                                                           * 
   *****************************************************************************/

  /**
  * dimension of domain.
  */
  protected int m_dimOfDomain;
 

  /**
  * dimension of surface.
  */
  protected int m_dimOfSurface;

  /**
  * domain of Graph.
  */
  protected PgDomain m_domain;

  /**
  * walls of Graph.
  */
  protected PgElementSet m_walls;

  /**
  * graph.
  */
  protected PgElementSet m_surface;

  /**
  * function of surface.
  */
  protected PuFunction m_function;  


  /**
  * show domain of graph
  */
  protected boolean m_bShowDomain;

  /**
  * draw extra walls around graph
  */
  protected boolean m_bShowWalls;

  /**
  * store coloring of domain also.
  */
  protected boolean m_bSynchronize;

  /**
  * scales function value by this factor.
  */
  protected PuDouble m_scalingFactor;

  /**
  * defines a helper slider for offset
  */
  protected PuDouble m_offset;


  /*****************************************************************************
   *                                                                           * 
   *      CONSTRUCTORS                                                         * 
   *                                                                           * 
   *****************************************************************************/


	/**
	* Constructor.
	* /param dim int, dimension of the array of vertex coordinates.
	*/
  public PgGraph(int dim) {
    // The dim argument is not used; the vertex dimension is always 3, the 2 domain coordinates
    // plus 1 function value.
    this();
  }

	/**
	* Constructor.
	*/
  public PgGraph() {
    // The vertex dimension 3 must equal the domain dimension plus the surface dimension, or
    // setSurfaces rejects the pair.
    super(3);

    m_bShowDomain = true;         
    m_bShowWalls  = true;         
    m_bSynchronize = false;       

    // create default walls.
    m_walls = new PgElementSet(3);
    m_walls.setName("Wall of Graph");
    // Walls start in the opposite visibility state, so the first update(this) sees a mismatch and
    // adds them to every display.
    m_walls.setVisible(!m_bShowWalls);
    m_walls.setDimOfElements(4);
    // set default color values for background surfaces.
    m_walls.setGlobalElementColor(new Color(255,255,180));
    m_walls.showElements(false);
    setTag(10);

    // add slider with own range
    m_scalingFactor = new PuDouble(PsConfig.getMessage(54225), this);
    m_offset = new PuDouble(PsConfig.getMessage(54009), this);

    // initialize only if this is not a subclass instance
    Class cls;
    cls = this.getClass();
    // The class object is looked up once and cached in a static field, then shared by all
    // instances.
    if (graphClass == null){
      try {
          graphClass = Class.forName("jvx.surface.PgGraph");
      } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
    }
    // Only an exact PgGraph runs init() here; a subclass must call init() itself once its own
    // fields exist.
    if (cls == graphClass){
      // At this point m_domain, m_surface and m_function are still null, so init() only sets up
      // the sliders; setSurfaces and compute return early.
      init();
    }

    // The domain has 2 coordinates and the surface below has 1, which adds up to the 3 required by
    // setSurfaces.
    PgDomain tDomain = new PgDomain(2);
    tDomain.setVisible(!m_bShowDomain);
    tDomain.setName("Domain of Graph");
    tDomain.setDimOfElements(4);
    // set default color values for background surface.
    tDomain.setGlobalElementColor(new Color(192,140,0));
    PgDomainDescr descr = tDomain.getDescr();
    descr.setMaxSize(-10,-10,10,10);
    descr.setSize(-3,-3,3,3);
    descr.setDiscrBounds(2,2,50,50);
    descr.setDiscr(15,15);
    tDomain.compute();
    m_domain = tDomain;
    
    PgElementSet surface = new PgElementSet(1);
    surface.setName("Graph");
    // The surface must have as many vertices as the domain, or setSurfaces refuses it.
    surface.setNumVertices(m_domain.getNumVertices());
    surface.copyElementSet(tDomain);
    // This attaches the graph as an update listener to both objects and sizes the graph and wall
    // vertex arrays.
    setSurfaces(m_domain, surface);

    // create function which defines the surface.
    m_function = new PuFunction(2, 1);
    // Events from the function are sent to this graph, whose update() recomputes everything.
    m_function.setParent(this);
    m_function.setName("Graph");
    m_function.setVariables(new String[] {"u", "v"});
    m_function.setExpression("2.+sin(u)*cos(v)");
    m_function.init();
    
    // fill arrays; construction of elements comes with setSurfaces.
    compute();
	}
 

  /*****************************************************************************
   *                                                                           * 
   *      M E T H O D S                                                        * 
   *                                                                           * 
   *****************************************************************************/


	/**
	* Initialize the object.
	*/
  public void init(){
    // init() can run again later from the Reset button: it restores slider defaults and rebuilds
    // from the current domain and function.
    super.init();

    m_scalingFactor.setDefBounds(0.,5.,0.1,1.);
    m_scalingFactor.setDefValue(1.);
    m_scalingFactor.init();
        
    m_offset.setDefBounds(-5.,5.,0.1,1.);
    m_offset.setDefValue(0.);
    m_offset.init();
        
    // This is null while the constructor calls init().
    if (m_function != null)
      m_function.init();
    setSurfaces(m_domain, m_surface);
    compute();
  }

	/**
	* Clone the object exactly.
	*/
  public Object clone(){
    // The domain, walls, surface, function and both sliders are cloned below, so the clone shares
    // none of them with the original.
    PgGraph clone = (PgGraph) super.clone();
    if (clone == null) return null;
    if (m_domain != null) {
      clone.m_domain = (PgDomain)m_domain.clone();
      if (clone.m_domain.hasUpdateListener(this))
        clone.m_domain.removeUpdateListener(this);
      clone.m_domain.addUpdateListener(clone);
    }
    if (m_walls != null) 
      clone.m_walls = (PgElementSet)m_walls.clone();

    if (m_surface != null) {
      clone.m_surface = (PgElementSet)m_surface.clone();
      if (m_surface.hasUpdateListener(this))
        clone.m_surface.addUpdateListener(clone);
    }

    if (m_function != null) {
      clone.m_function = (PuFunction)m_function.clone();
      // The function and sliders are given the clone as parent, so their events update the clone
      // and not the original.
      clone.m_function.setParent(clone);
    }

    clone.m_offset = (PuDouble)m_offset.clone();
    clone.m_offset.setParent(clone);
    clone.m_scalingFactor = (PuDouble)m_scalingFactor.clone();
    clone.m_scalingFactor.setParent(clone);

    return clone;
  }

	/**
	* Copy the object.
	* /param obj PsObject to be copied.
	*/
  public void copy(PsObject obj) {
    super.copy(obj);
    // For any other PsObject, only the superclass state is copied.
    if(!(obj instanceof PgGraph))
      return;
    PgGraph geom = (PgGraph) obj;

    // A sub-object is copied only when both graphs have it; otherwise this graph keeps its own.
    if (m_domain != null && geom.m_domain != null)
      m_domain.copy(geom.m_domain);    
    if (m_walls != null && geom.m_walls != null)
      m_walls.copy(geom.m_walls);    
    if (m_surface != null && geom.m_surface != null)
      m_surface.copy(geom.m_surface);    
    if (m_function != null && geom.m_function != null)
      m_function.copy(geom.m_function);    

    m_dimOfDomain     = geom.m_dimOfDomain;
    m_dimOfSurface    = geom.m_dimOfSurface;
    m_bShowDomain     = geom.m_bShowDomain;
    m_bShowWalls      = geom.m_bShowWalls;
    m_bSynchronize    = geom.m_bSynchronize;
    
    m_offset.copy(geom.m_offset);
    m_scalingFactor.copy(geom.m_scalingFactor);
  }

	/**
	* Creates the string description of object.
	*/
  public String toString(){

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
    
    if (m_function == null)
      strBuf.append("\t m_function    = null\n");
    else
      strBuf.append(m_function.toString());
    return strBuf.toString();
  }


  /*******************************************************************
   *                                                                 *
   *             G E T   /   S E T - Methods                         *
   *                                                                 *
   *******************************************************************/

  protected boolean m_bIsUpdateSender = false;

 /**
  * Event handling. <br>
  * /param e Object, event.<br>
  * /return true if the update is taken notice of, false if not.
  */
  public boolean update(Object e){
    PsDebug.notify("called");
    
    // This is set while the graph updates its own domain or walls; an update that comes back
    // during that call is ignored, so the graph does not recurse into itself.
    if (m_bIsUpdateSender)
        return true;

    if (e == null)
      return super.update(null);

    if (e == this){
      boolean bDomainChanged = false;
      // synchronize with domain
      if(m_bSynchronize) {    
        // With synchronization on, the graph's vertex and element colors are passed on to the
        // domain.
        if(hasVertexColors()) {
          m_domain.setVertexColors( getVertexColors());
          m_domain.showVertexColors(isShowingVertexColors());
          bDomainChanged = true;
        }          
        if(hasElementColors()) {
          m_domain.setElementColors( getElementColors());
          m_domain.showElementColors(isShowingElementColors());
          bDomainChanged = true;
        }          
      }
      // The show flags are only applied here; each display showing the graph gains or loses the
      // walls to match.
      if (m_bShowWalls != m_walls.isVisible()) {
	m_walls.setVisible(m_bShowWalls);
      	Vector list = getDisplayList();
      	if(list != null) {
		Enumeration dispSet = list.elements();
      		while(dispSet != null && dispSet.hasMoreElements()) {
        		PvDisplayIf disp = (PvDisplayIf)dispSet.nextElement();
                      	if(m_bShowWalls) {
		    		disp.addGeometry(m_walls);
	          	}          					
		        else {
		    		disp.removeGeometry(m_walls);
		}
            }
	}
      }
      // The same applies to the domain; a change in visibility also marks the domain as changed.
      if (m_domain != null && m_bShowDomain != m_domain.isVisible()) {
			m_domain.setVisible(m_bShowDomain);
      	Vector list = getDisplayList();
      	if(list != null) {
		Enumeration dispSet = list.elements();
      		while(dispSet != null && dispSet.hasMoreElements()) {
        		PvDisplayIf disp = (PvDisplayIf)dispSet.nextElement();
                    if(m_bShowDomain) {
		    		disp.addGeometry(m_domain);
	            }          					
	            else {
		    		disp.removeGeometry(m_domain);
		      }
	     }
	}
		bDomainChanged = true;
      }
      if(bDomainChanged) {
        m_bIsUpdateSender = true;
        m_domain.update(m_domain);         
        m_bIsUpdateSender = false; 
      }
      // compute() runs before the walls are updated, because the upper wall vertices copy the
      // freshly computed graph vertices.
      compute();
      if (m_bShowWalls) { 
          m_bIsUpdateSender = true;
          m_walls.update(m_walls);  
          m_bIsUpdateSender = false;
      }
      return super.update(e);
    }
    if (e == m_domain){     
      if (m_surface != null) {
        // A new domain discretization resizes the surface and the graph and takes over its
        // connectivity before everything is recomputed.
        if (m_surface.getNumVertices() != m_domain.getNumVertices())
          m_surface.setNumVertices(m_domain.getNumVertices());
        m_surface.copyElementSet(m_domain);
      }
      if (getNumVertices() != m_domain.getNumVertices()) 
        setNumVertices(m_domain.getNumVertices());
      copyConnectivity(m_domain);
      return update(this);
    }
    else
    if (e == m_surface){
      makeVertices();
      return update(this);
    }
    else
    if (e == m_function)
      return update(this);  // re-compute normals
    else
    if (e == m_scalingFactor)
      return update(this);
    else
    if (e == m_offset)
      return update(this);

    return super.update(e);
  }

	/**
	* Set number of vertices.
	* /param numVertices number of vertices.
	*/
  public void setNumVertices(int numVertices) {
      super.setNumVertices(numVertices);
      // create walls with appropriate dimensions.
      if (m_walls != null) {
        // Whenever m_walls is set, m_domain must also be set, because its discretization sets the
        // wall size.
        PgDomainDescr descr = m_domain.getDescr();
        // Number of boundary vertices: each of the four sides contributes its line count minus
        // one. For example, with 15 u lines and 15 v lines, 2*(15+15)-4 = 56.
        int nobv = 2*(descr.getNumULines() + descr.getNumVLines())-4;
        // Wall vertices 0..nobv-1 form the lower ring and nobv..2*nobv-1 form the upper ring above
        // them.
        m_walls.setNumVertices(2*nobv);
        m_walls.setNumElements(nobv);
        for (int i=0;i<nobv-1;i++) {
          // Quad i joins lower i, upper i, upper i+1 and lower i+1.
          m_walls.setElement(i, i, i+nobv, i+nobv+1, i+1);
        }
        // The last quad wraps around to vertices 0 and nobv, which closes the ring of walls.
        m_walls.setElement(nobv-1, nobv-1, nobv-1+nobv, nobv, 0);
      }
  }

	/**
	* Returns domain.
	*/
  public PgDomain getDomain(){
    PdVector  domainVertex[] = m_domain.getVertices();
    // The first m_dimOfDomain coordinates of each graph vertex are copied back, so the returned
    // domain matches the current graph.
    for (int i=0;i<m_numVertices;i++) {
      for (int j=0;j<m_dimOfDomain;j++)
        domainVertex[i].m_data[j] = m_vertex[i].m_data[j];
    }
    return m_domain;
  }

	/**
	* Returns surface.
	*/
  public PgElementSet getSurface(){
    PdVector  surfaceVertex[] = m_surface.getVertices();
    // Graph coordinates from m_dimOfDomain on are copied back into the surface before it is
    // returned.
    for (int i=0;i<m_numVertices;i++)  {
      for (int j=0;j<m_dimOfSurface;j++)
        surfaceVertex[i].m_data[j] = m_vertex[i].m_data[m_dimOfDomain+j];
    }
    return m_surface;
  }

	/**
	* Set domain and surface
	*/
  public void setSurfaces(PgDomain domain, PgElementSet surface) {
         
    // Check existence of data.	
    if ((domain == null) && (surface == null)){
      // When both arguments are null, the graph stops listening to the old pair and drops it.
      if(m_domain != null){
	m_domain.removeUpdateListener(this);
        m_domain = null;
      }
      if(m_surface != null){
        m_surface.removeUpdateListener(this);
        m_surface = null;
      }      
      return;
    }
 	
    // When only one argument is null, a warning is issued and the current pair stays unchanged.
    if (domain == null){
      PsDebug.warning("missing domain");
      return;
    }
    if (surface == null){
      PsDebug.warning("missing image surface");
      return;
    }
    
    // With the default pair, 2 + 1 must equal m_dim = 3.
    int difDim = domain.getDimOfVertices()+surface.getDimOfVertices();
    if(difDim != m_dim) {
      PsDebug.warning("Sum of vertex dimension of domain and surface unequal to m_dim");
      return;
    }
    // Check compatibility of data.	
    if(domain.getNumVertices() != surface.getNumVertices()) {
      PsDebug.warning("new domain and surface differ in number of vertices.\n"+
                      "\tdomain  = "+domain.getName()+
                      " numVertices = "+domain.getNumVertices()+"\n"+
                      "\tsurface = "+surface.getName()+
                      " numVertices = "+surface.getNumVertices());
      return;
    }

    // The graph listens to both objects, so a change in either of them reaches update().
    m_domain =  domain;
    m_domain.addUpdateListener(this);
    m_dimOfDomain =  m_domain.getDimOfVertices();
    m_surface =  surface;
    m_surface.addUpdateListener(this);
    m_dimOfSurface = m_surface.getDimOfVertices();
    // copy elements, positions and colors.
    setNumVertices(m_domain.getNumVertices());
    copyConnectivity(m_domain);
  }

	/**
	* Returns function of surface.
	*/
  public PuFunction getFunction(){
    return m_function;
  }
  
	/**
	* Set function.
	* /param func PuFunction, representing a parametric function.
	* /return true if function is accepted, false if not.
	*/
  public boolean setFunction(PuFunction func){
      if (func == null) {
          PsDebug.warning("missing argument function.");
          return false;
      }
      // The function must have one component for each surface coordinate, which is 1 for the
      // default surface.
      if(func.getNumFunctions() != m_dimOfSurface) {
          PsDebug.warning("number of functions unequal to m_dim\n"+
		        "\tnumFunctions = "+func.getNumFunctions()+" != "+m_dimOfSurface);
          return false;
      }

      if(m_function != null) {  
        // Copying into the existing function keeps that object and its parent link in place.
        m_function.copy(func);
      }
      else {
        m_function = (PuFunction)func.clone();
        m_function.setParent(this);
      }
    return true;
  }

	/**
	* Returns, if synchronization of vertex colors is enabled.
	*/
  public boolean isEnabledSynchronization() {
    return m_bSynchronize;
  }

	/**
	* Set synchronization of vertex colors enabled, so that color of domain
  * is equal to color of surface. 
	* /param flag boolean, true enables, false disables synchronization.
	*/
  public void setEnabledSynchronization(boolean flag) {
    m_bSynchronize = flag;
  }

	/**
	* Returns, if domain is visible.
	*/
  public boolean isShowingDomain() {
    return m_bShowDomain;
  }

	/**
	* Set domain visible, if flag is true. 
	* /param flag boolean, true enables, false disables domain.
	*/
  public void setShowingDomain(boolean flag) {
    // The flag only takes effect on the next update(this).
    m_bShowDomain = flag;
  }

	/**
	* Returns, if walls are visible.
	*/
  public boolean isShowingWalls() {
    return m_bShowWalls;
  }

	/**
	* Set walls visible, if flag is true. 
	* /param flag boolean, true enables, false disables wall representation of surface.
	*/
  public void setShowingWalls(boolean flag) {
    // The flag only takes effect on the next update(this).
    m_bShowWalls = flag;
  }

	/**
	* Returns offset slider.
	*/
  public PuDouble getOffsetSlider() {
    return m_offset;
  }

	/**
	* Returns offset.
	*/
  public double getOffset() {
    return m_offset.getValue();
  }

	/**
	* Set offset.
	*/
  public void setOffset(double off) {
    m_offset.setValue(off);
  }

	/**
	* Returns scaling factor.
	*/
  public double getScalingFactor() {
    return m_scalingFactor.getValue();
  }

	/**
	* Set scaling factor.
	*/
  public void setScalingFactor(double fac) {
    m_scalingFactor.setValue(fac);
  }

	/**
	* Evaluate function at domain vertices to compute surface vertices.
	*/
  public void makeSurface(){      

    // Nothing is computed until the domain, surface and function all exist.
    if (m_domain == null || m_surface == null || m_function == null)
      return;
    if (m_domain.getNumVertices() != m_surface.getNumVertices()) {
      PsDebug.warning("domain and surface differ in numVertices.\n"+
                      "\tdomain  = "+m_domain.getName()+
                      " numVertices = "+m_domain.getNumVertices()+"\n"+
                      "\tsurface = "+m_surface.getName()+
                      " numVertices = "+m_surface.getNumVertices());
      return;
    }

    // Evaluate vertices.
    PdVector  domainVertex[]  = m_domain.getVertices();
    PdVector  surfaceVertex[] = m_surface.getVertices();    
    int i;
    // The loop uses the graph's own vertex count, which setSurfaces and update keep equal to the
    // domain count.
    for (i=0; i<m_numVertices; i++)
      // evaluate only surface vector, that is the imag space of the function.
      m_function.eval(surfaceVertex[i].m_data, domainVertex[i].m_data);

  }
	
	/**
	* Combine domain and scaled surface vertices into graph vertices and build walls.
	*/
  public void makeVertices(){      

    if (m_domain == null || m_surface == null)
      return;
    if (m_domain.getNumVertices() != m_surface.getNumVertices()) {
      PsDebug.warning("domain and surface differ in numVertices.\n"+
                      "\tdomain  = "+m_domain.getName()+
                      " numVertices = "+m_domain.getNumVertices()+"\n"+
                      "\tsurface = "+m_surface.getName()+
                      " numVertices = "+m_surface.getNumVertices());
      return;
    }

    // Evaluate vertices.
    PdVector  domainVertex[]  = m_domain.getVertices();
    PdVector  surfaceVertex[] = m_surface.getVertices();    
    int i, j;
    // Each image coordinate is scalingFactor * f + offset. For example, f = 2.5, factor 2 and
    // offset -1 give 4.
    double scalingFactor = m_scalingFactor.getValue();
    double offset        = m_offset.getValue();
    // set vertex from domain and surface vertex.
    for (i=0; i<m_numVertices; i++) {
      for (j=0;j<m_dimOfDomain;j++)
        m_vertex[i].m_data[j] = domainVertex[i].m_data[j];
      for (j=0;j<m_dimOfSurface;j++)
        m_vertex[i].m_data[m_dimOfDomain+j] =
           scalingFactor * surfaceVertex[i].m_data[j] + offset;
    }
    // Normals are recomputed after every vertex change, including a change to a slider.
    makeVertexNormals();
    makeElementNormals();

    // create walls at the border of the graph.
    if (m_walls!=null) {
      // Domain vertices are indexed as u*vDiscr + v, so a step of vDiscr moves one u line.
      int uDiscr = m_domain.getDescr().getNumULines();
      int vDiscr = m_domain.getDescr().getNumVLines();
      // walls in the u direction
      int i1, i2, count=0;
      // The four loops walk the boundary once, each corner only once, for a total of 2*(u+v)-4 =
      // nobv. With 15 by 15 lines the walk runs 0..210 by 15, then 210..223, then 224..29 by -15,
      // then 14..1.
      for (i1=0,i2=0; i1<uDiscr-1; i1++,i2+=vDiscr) {
        setWallVertex(count, i2);
        count++;
      }
      // walls in the v direction
      i2 = (uDiscr-1)*vDiscr;
      for (i1=0; i1<vDiscr-1; i1++) {
        setWallVertex(count, i2);
        count++; i2++;
      }
      // walls in the u direction
      i2 = uDiscr*vDiscr-1;
      for (i1=0; i1<uDiscr-1; i1++) {
        setWallVertex(count, i2);
        count++; i2-=vDiscr;
      }
      // walls in the v direction
      i2 = vDiscr-1;
      for (i1=0; i1<vDiscr-1; i1++) {
        setWallVertex(count, i2);
        count++; i2--;
      }
    }
  }
	
 /**
  * This method uses the vertex of domain at source position by membering
  * only the dim of domain and computes a default vertex at image position. 
  * /param pos int, position at image point.
  * /param src int, source point at domain.
  */
  private void setWallVertex(int pos, int src) {
      PdVector domVertex[] = m_domain.getVertices();
      PdVector wallVertex[] = m_walls.getVertices();
      int k;
      /// set the domain part of wall vertices.
      for (k=0; k<m_dimOfDomain; k++)
        wallVertex[pos].m_data[k] = domVertex[src].m_data[k];
      /// set default values at the image part.
      for (k=0; k<m_dimOfSurface; k++)
        wallVertex[pos].m_data[m_dimOfDomain+k] = 0;
      /// at upper part of wall set values of image.
      int nobv = m_walls.getNumVertices()/2;
      k = nobv+pos;
      // m_vertex[src] must already hold the new position, so makeVertices fills the graph vertices
      // before it builds the walls.
      wallVertex[k].copyArray(m_vertex[src]);
  }

	/**
	* Set vertex of surface at given vertex index.
	* The dimension of vertex data has to be dimOfSurface only. It will
  * be copied to the corresponding entries of the surface vector.
	*/
  public boolean setSurfaceVertex(int anIndex, 
                                  PdVector aVertex) {
    if (anIndex < 0 || anIndex > m_numVertices - 1){
      PsDebug.warning("index="+anIndex+" out of range");
      return false;
    }
    // check parameters
    if (aVertex == null) {
        PsDebug.warning("missing argument");
        return false;
    }
    // Only the image part is given; the domain coordinates of the vertex are left unchanged.
    if (aVertex.getSize() != m_dimOfSurface) {
        PsDebug.warning("vertex size does not match dimOfSurface.");
        return false;
    }
    int j;
    PdVector surfaceVertex[] = m_surface.getVertices();
    // Normals and walls are not recomputed here.
    for (j=m_dimOfDomain;j<m_dim;j++) {
      surfaceVertex[anIndex].m_data[j-m_dimOfDomain] = aVertex.m_data[j-m_dimOfDomain];
      m_vertex[anIndex].m_data[j]                    = aVertex.m_data[j-m_dimOfDomain];
    }
    return true;
  }


  /*******************************************************************
   *                                                                 *
   *      U S E R    I N T E R F A C E    M E T H O D S              *
   *                                                                 *
   *******************************************************************/

	/** compute points and normals.
	*/
	public void compute(){
    // makeSurface must run first, because makeVertices reads the surface values it produces.
    makeSurface();
    makeVertices();
	}

  static Class graphClass;
  
}
