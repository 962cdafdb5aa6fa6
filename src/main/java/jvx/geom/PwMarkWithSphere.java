package jvx.geom;

import java.util.Enumeration;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.number.PdVector_IP;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Workshop that tags with tag 1 every vertex within m_Radius of m_centerOfSphere. It shows a
 * preview polyline (one circle, or three great circles) and follows picks in the display to move
 * the center.
 */
public class PwMarkWithSphere extends PjWorkshop implements PvPickListenerIf {
	
	// Parameter.
	protected PuDouble							m_Radius = new PuDouble(PsConfig.getMessage(54308), this);
	protected PdVector							m_centerOfSphere;
	protected PdVector_IP						m_center_IP;
	protected boolean							m_bInvertMarks;
	protected boolean							m_bMarkElem;
	protected boolean							m_bAddToSelection;
	protected PgPointSet						m_geom;
	protected PgPolygon							m_circle;
	protected int								m_numVertOfCircle;
	protected PdVector							m_normal;
	protected boolean							m_bVisCircle;
	
	protected int								m_numOfAverages;
	protected PdVector[]								m_listOfNormals;
	protected int								m_currNormalsInd;
	
	// other stuff.
	private PdVector[] m_axes;

	////////////////////////////////////////////////////////////////////////////
	//
	// Constructor and init.
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructs the workshop.
	 */
	public PwMarkWithSphere() {
		super(PsConfig.getMessage(48017));
		// Runs init only for this exact class, so a subclass can call init itself once its own
		// fields exist.
		if (getClass() == PwMarkWithSphere.class)
			init();
	}

	/**
	 * Instantiate and add all Panels of this Workshop.
	 */
	public void init() {
		super.init();
		m_bVisCircle = false;
	
		m_Radius.setDefBounds(0.0, 10.0, 0.1, 1.0);
		m_Radius.setDefValue(1.0);
		m_Radius.init();
		m_bInvertMarks    = false;
		m_bMarkElem 		= false;
		m_bAddToSelection = false;
		m_centerOfSphere = new PdVector();
		m_center_IP = new PdVector_IP();
		m_center_IP.setParent(this);
		m_center_IP.setTitle(PsConfig.getMessage(48018));
		m_circle		  = new PgPolygon(3);
		m_numVertOfCircle = 32;
		m_circle.setNumVertices(m_numVertOfCircle);
		m_circle.setClosed(true);
		m_circle.showVertices(false);
		m_circle.setName(PsConfig.getMessage(45057));
		m_numOfAverages  = 10;
		m_currNormalsInd = 0;
		// Slots start with size 0; setGeometry resizes each one to the vertex dimension before
		// picking can average normals.
		m_listOfNormals  = PdVector.realloc(null,m_numOfAverages,0);
	}
	
	public void setDisplay(PvDisplayIf disp)	{
		super.setDisplay(disp);
		if(m_display != null) {
			m_display.addPickListener(this);
			m_normal = m_display.getCamera().getViewDir();
		}
	}
	
	/**
	 * Sets the Geometry to modify interactively.
	 * @param geom PgPointSet geometry to modify interactively.
	 */
	public void setGeometry(PgPointSet geom) 
    {
    	m_geom  = geom;
    	m_centerOfSphere.setSize(3);
    	// Math.random() lies in [0,1), so the cast gives a vertex index in 0..nov-1 as the
    	// starting center.
    	m_centerOfSphere.copyArray(m_geom.getVertex ( (int) (geom.getNumVertices()*Math.random()) ));
    	m_center_IP.setVector(m_centerOfSphere);
    	m_displayList = m_geom.getDisplayList();
    	PvDisplayIf disp;
    	 Enumeration enm = m_displayList.elements();
	    while (enm.hasMoreElements())
	    {
	      disp = (PvDisplayIf) enm.nextElement();
	      disp.addGeometry(m_circle);
	     
	    }
	   
		double diam = m_geom.getDiameter();
		// Radius bounds follow the geometry size. For diameter 8 the range is 0..8 with steps 0.08
		// and 0.8, starting at 2.
		m_Radius.setBounds(0., diam, (diam/100.), (diam/10.));
		m_Radius.setValue(diam/4.);
		m_Radius.update(m_Radius);
		
		int dim = geom.getDimOfVertices();
		
		// The averaging slots must match the vertex dimension before copyArray and add run in
		// pickInitial.
		for (int i = 0; i<m_numOfAverages; i++) {
			m_listOfNormals[i].setSize(dim);
		}
	 
    }
    
	//////////////////////////////////////////////////////////////////////////
	//
	// Handling of events and updates from Inspectors.
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Update method being invoked if any related event has been thrown.
	 * @param event Object reference to the object which triggered this update.
	 */
	public boolean update(Object event)	{
		// A radius change keeps the current normal, while a center change resets it to the view
		// direction, or to the z axis without a display.
		if (event == m_Radius) 	{
			markVertices();
			computeCircle(m_normal,m_numVertOfCircle);
			m_circle.update(m_circle);
			m_geom.update(m_geom);
			return true;
		}
		else if (event == m_center_IP) {
			markVertices();
			if(m_display!=null) {
			m_normal = m_display.getCamera().getViewDir();
			}
			else
			   m_normal = new PdVector(0.,0.,1.);
			computeCircle(m_normal,m_numVertOfCircle);
			m_circle.update(m_circle);
			m_geom.update(m_geom);
			return true;
		}
		return super.update(event);
	}

	/**
	 * Invoked by the Cancel button in the Dialog.
	 */
	public void cancel()
	{
		int nov        = m_geom.getNumVertices();
		PdVector vert[] = m_geom.getVertices();
		// unmark all Vertices
		int ivert;
		// Clears every vertex mark, so the following pass also clears every element or polygon
		// that has at least one vertex.
		for (ivert=0; ivert<nov; ivert++)
			vert[ivert].clearTag(1);
		markElementsFromVertices();
		m_geom.update(m_geom);
		close();
	}

	/**
	 * Invoked by the Close button of the Dialog.
	 */
	public void close() {
		// Detaches the listener and removes the preview from every display it was added to in
		// setGeometry.
		if (m_display != null)
			m_display.removePickListener(this);
		PvDisplayIf disp;
	    Enumeration enm = m_displayList.elements();
	    while (enm.hasMoreElements())
	    {
	      disp = (PvDisplayIf) enm.nextElement();
	      disp.removeGeometry(m_circle);
	      disp.update(disp);
	     
	    }
		super.close();
	}
	
	////////////////////////////////////////////////////////////////////////////
	//
	// Workshop action/process methods.
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Marks Vertices inside the sphere. Tag 1 flags a selected vertex.
	 */	
	public void markVertices()
	{
		int dimVert,nov, ivert, i;
		nov       = m_geom.getNumVertices();
		dimVert   = m_geom.getDimOfVertices();
		// Holds the squared radius, so squared distances can be compared without a square root.
		double sqrtRadius = m_Radius.getValue();
		sqrtRadius *= sqrtRadius;
		double sqrtDist = 0.0;
		// While inverting, stored marks are the complement. Flipping first restores the plain
		// inside-sphere marks, so add-to-selection skips the right vertices. The flip after the
		// loop then leaves the outside marked.
		if (m_bInvertMarks)	invertMarks();
		for(ivert=0; ivert<nov; ivert++)
		{
			PdVector vert=m_geom.getVertex(ivert);
			// Without add-to-selection each pass starts from no marks. With it, already marked
			// vertices are kept and skipped.
			if (!m_bAddToSelection)	// unmark all Vertices only when we do not add to selection
				vert.clearTag(1);
			else if (vert.hasTag(1)) // Vertex is marked
				continue;
			for (i=0; i<dimVert; i++)
			sqrtDist += (vert.m_data[i]-m_centerOfSphere.m_data[i])*(vert.m_data[i]-m_centerOfSphere.m_data[i]);
			if(sqrtDist<=sqrtRadius)
				vert.setTag(1);
			// Reset for the next vertex, since the distance is summed per vertex.
			sqrtDist = 0.0;
		}
		if (m_bInvertMarks)	invertMarks();
		// Element and polygon tags follow the vertex marks only when that option is on.
		if (m_bMarkElem)	markElementsFromVertices();	
	}
	
	/**
	 * Invert marks for all Vertices.
	 */
	protected void invertMarks()
	{
		int nov = 0, ivert = 0;
		nov = m_geom.getNumVertices();
		for( ivert=0; ivert<nov; ivert++) {
			PdVector vert = m_geom.getVertex(ivert);
			if(vert.hasTag(1))
				vert.clearTag(1);
			else
				vert.setTag(1);    
		}
	}

	/**
	 * Mark Polygons and Elements.
	 */
	protected void markElementsFromVertices()	{
		if (m_geom instanceof PgElementSet) {
			PgElementSet geom = (PgElementSet)m_geom;
			int ivert    = 0;
			int noe      = geom.getNumElements();
			int iel      = 0;
			boolean bSelect = true;
			PiVector elem[]   = geom.getElements();
			PdVector vert[]   = geom.getVertices();
			// loop over elements
			for (iel = 0; iel < noe; iel++)	{
				int size = elem[iel].getSize();
				// loop over vertices
				for (ivert = 0; ivert < size; ivert++) {
					if (!vert[elem[iel].m_data[ivert]].hasTag(1))	{
						bSelect = false;
						break;
					}
				}
				if(bSelect)
					elem[iel].setTag(1);
				else {
					elem[iel].clearTag(1);
					// Reset for the next element after the early break.
					bSelect = true;
				}
			}
		}
		else if (m_geom instanceof PgPolygonSet) {
			PgPolygonSet geom = (PgPolygonSet)m_geom;
			int ivert    = 0;
			int nop      = geom.getNumPolygons();
			int ipol     = 0;
			boolean bSelect = true;
			PiVector poly[]   = geom.getPolygons();
			PdVector vert[]   = geom.getVertices();
			// loop over polygons
			for (ipol = 0; ipol < nop; ipol++) {
				int size = poly[ipol].getSize();
				// loop over vertices
				for (ivert = 0; ivert < size; ivert++) {
					if (!vert[poly[ipol].m_data[ivert]].hasTag(1)) {
						bSelect = false;
						break;
					}
				}
				if (bSelect)
					poly[ipol].setTag(1);
				else {
					poly[ipol].clearTag(1);
					bSelect = true;
				}
			}
		}
		else if (m_geom instanceof PgPolygon) {
			PgPolygon geom = (PgPolygon)m_geom;
			int iedge = 0;
			int noe   = geom.getNumEdges();
			PiVector edge[]   = geom.getEdges();
			PdVector vert[]   = geom.getVertices();
			// loop over edges.
			for (iedge = 0; iedge < noe; iedge++) {
				// Null edges or edges with fewer than two indices are skipped and keep their
				// current tag.
				if (edge[iedge] == null || edge[iedge].getSize() < 2)
					continue;
				if ( vert[edge[iedge].m_data[0]].hasTag(1) &&
					 vert[edge[iedge].m_data[1]].hasTag(1)) {
					edge[iedge].setTag(1);
				}
				else edge[iedge].clearTag(1);
			}
		} 
		else {
			PsDebug.warning("Cannot mark Elements/Polygons "+m_geom.getName()+" "
			+"is not a PgElementSet, PgPolygonSet or PgPolygon.");
		}
	}

	/**
	   * Compute circle as PolylineArray which represents the intersection of 
	   * the sphere with the cutting plane.
	   * @param normal Normal of the cutting plane.
	   * @param numVertices Number of vertices per circle.
	   */
	  protected void computeCircle(PdVector normal, int numVertices)
	  {
		  // A missing or non-3D normal falls back to the z axis.
		  if(normal == null || normal.getSize()!=3) 
			  normal = new PdVector(0.,0.,1.);
		  
		  // a vanishing normal gives an empty circle
		  if (normal.length() < 1.e-10)
		  {
			  m_circle.setNumVertices(0);
			  m_circle.update(m_circle);
			  return;
		  }
		  // Create 2 PdVectors which give an orthogonal coordinate system in the
		  // plane orthogonal to the normal.
		    PdVector e1 = PdVector.normalToVectorNew(normal);  
		    // e2 is orthogonal to both normal and e1, so e1 and e2 span the cutting plane.
		    PdVector e2 = PdVector.crossNew(normal, e1);  

		    double r = m_Radius.getValue();
		    e1.setLength(r);
		    e2.setLength(r); 
		    // Angle step per vertex, e.g. 32 vertices give 2*pi/32 = pi/16.
		    double uFac = 2.*Math.PI/(numVertices); 

			if(m_bVisCircle) {
				// Resizes only on a count change, so repeated redraws reuse the vertex array.
				if (this.m_circle.getNumVertices() != numVertices)
					this.m_circle.setNumVertices(numVertices);
					PdVector[] vertex = this.m_circle.getVertices();
					for (int i = 0; i < numVertices; i++) {
						vertex[i].blend(Math.cos(uFac * i), e1, Math.sin(uFac * i),e2);
						vertex[i].add(m_centerOfSphere);
					}
			}
			else {
				// Sphere mode draws three great circles as one closed polyline with 3*numVertices
				// vertices. It takes the e1-e2 circle up to a quarter, loops the full e2-e3
				// circle, finishes the e1-e2 circle and then loops the full e1-e3 circle. For 32
				// this is 8+32+24+32 = 96.
				if (this.m_circle.getNumVertices() != 3*numVertices)
					this.m_circle.setNumVertices(3*numVertices);
				PdVector[] vertex = this.m_circle.getVertices();
				PdVector e3 = (PdVector)normal.clone();
				e3.setLength(r);
				// The quarter point joins the circles exactly only when numVertices is a multiple
				// of 4. The vertex count is 3*numVertices either way.
				int h = numVertices/4;
				int cnt = 0;
				for (int i = 0; i < h; i++) {
					vertex[cnt].blend(Math.cos(uFac * i), e1, Math.sin(uFac * i),e2);
					vertex[cnt++].add(m_centerOfSphere);
				}
				for (int i = 0; i < numVertices; i++) {
					vertex[cnt].blend(Math.cos(uFac * i), e2, Math.sin(uFac * i),e3);
					vertex[cnt++].add(m_centerOfSphere);
				}
				for (int i = h; i < numVertices; i++) {
					vertex[cnt].blend(Math.cos(uFac * i), e1, Math.sin(uFac * i),e2);
					vertex[cnt++].add(m_centerOfSphere);
				}
				for (int i = 0; i < numVertices; i++) {
					vertex[cnt].blend(Math.cos(uFac * i), e1, Math.sin(uFac * i),e3);
					vertex[cnt++].add(m_centerOfSphere);
				}
			}	   
	
	  } // computeCircle
	  
	  /**
	   * Same three-circle layout as the sphere mode of computeCircle. Axis 0 runs along the
	   * normal, axis 1 is orthogonal to it and axis 2 is their cross product, all scaled to the
	   * radius.
	   */
	  protected void computeSphere(PdVector normal, int numVertices)
	  {	  
		    if (this.m_circle.getNumVertices() != 3*numVertices)
				this.m_circle.setNumVertices(3*numVertices);
			// The axes are allocated once, with the vertex dimension of the geometry current at
			// that moment.
			if (this.m_axes == null) {
				this.m_axes = PdVector.realloc(null, 3, m_geom.getDimOfVertices());
			}
			double r = m_Radius.getValue();
		
			this.m_axes[0].copyArray(normal);
			this.m_axes[0].setLength(r);
			this.m_axes[1].normalToVector(normal);
			this.m_axes[1].setLength(r);
			this.m_axes[2].cross(this.m_axes[0], this.m_axes[1]);
			this.m_axes[2].setLength(r);

			// generate the sphere - circle.
			
			double uFac = 2 * Math.PI / ( numVertices);
			PdVector[] vertex = this.m_circle.getVertices();
			int h = numVertices/4;
			int cnt = 0;
			for (int i = 0; i < h; i++) {
				vertex[cnt].blend(Math.cos(uFac * i), this.m_axes[1], Math.sin(uFac * i),this.m_axes[2]);
				vertex[cnt++].add(m_centerOfSphere);
			}
			for (int i = 0; i < numVertices; i++) {
				vertex[cnt].blend(Math.cos(uFac * i), this.m_axes[2], Math.sin(uFac * i),this.m_axes[0]);
				vertex[cnt++].add(m_centerOfSphere);
			}
			for (int i = h; i < numVertices; i++) {
				vertex[cnt].blend(Math.cos(uFac * i), this.m_axes[1], Math.sin(uFac * i),this.m_axes[2]);
				vertex[cnt++].add(m_centerOfSphere);
			}
			for (int i = 0; i < numVertices; i++) {
				vertex[cnt].blend(Math.cos(uFac * i), this.m_axes[1], Math.sin(uFac * i),this.m_axes[0]);
				vertex[cnt++].add(m_centerOfSphere);
			}
		
	  }
	/**
	 * Removes all marks form Elements.
	 */
	protected static void removeMarks(PgElementSet geom) {
		int iel      = 0;
		int noe      = geom.getNumElements();
		PiVector elem[]   = geom.getElements();
		for (iel = 0; iel < noe; iel++)
			elem[iel].clearTag(1);
	}
	
	////////////////////////////////////////////////////////////////////////////
	//
	// Methods related to Parameters
	//
	////////////////////////////////////////////////////////////////////////////

	public void setRadius(double rad) {
		m_Radius.setValue(rad);
		m_Radius.updatePanels(m_Radius);
	}
	
	/**
	 * Choose a center for the sphere.
	 * @param center Center of the sphere.
	 */	
	public void setCenter(PdVector center)	{
			m_centerOfSphere.m_data[0] = center.m_data[0];
			m_centerOfSphere.m_data[1] = center.m_data[1];
			m_centerOfSphere.m_data[2] = center.m_data[2];
			m_center_IP.update(m_centerOfSphere);
	}
	
	public void setInvertMarks(boolean flag)	{
		m_bInvertMarks = flag;
	}

    public void setMarkElements(boolean flag)	{
		
    }
    
    public String getName() {
		return super.getName();
	}

	/**
	 * Method from PvPickListener interface, not needed in this Workshop
	 * @param geom picked geometry.
	 */
    public void selectGeometry(PgGeometryIf geom)	{
    }
    
    /**
	 * Method from PvPickListener interface, invoked if the user picks at the display geometry.
	 * @param pos detailed current pick event.
	 */
    public void pickDisplay(PvPickEvent pos) {
	}
	
	/**
	 * Method from PvPickListener interface, forwards to pickDisplay.
	 * @param pos detailed current pick event.
	 */
    public void dragDisplay(PvPickEvent pos) {
        // pickDisplay is empty, so dragging without a modifier has no effect here.
        pickDisplay(pos);
    }

	public void pickInitial(PvPickEvent pos) {
		PgGeometryIf pickedGeom = pos.getGeometry();
		// Picking the preview itself is ignored, so it never becomes the marked geometry.
		if (pickedGeom == m_circle)
			return;
		// Any picked point set becomes the geometry to mark from now on.
		if(pickedGeom!=null && pickedGeom instanceof PgPointSet)
			m_geom  = (PgPointSet)pickedGeom;
		int i;
		int	size    = m_centerOfSphere.getSize();
		int dimOfGeom = m_geom.getDimOfVertices();
		PdVector vert	= pos.getVertex();	// picked position.
			// move the center to the picked position
		if(vert.getSize()<size) {
			int vSize = vert.getSize();
		    for(i=0; i<vSize; i++) {
			    m_centerOfSphere.m_data[i] = vert.m_data[i];
		    }
		    for(i=vSize; i<size;i++) {
			    m_centerOfSphere.m_data[i] = 0.0;
		    }
		}
		else {
		    for(i=0; i<size; i++)	{
			    m_centerOfSphere.m_data[i] = vert.m_data[i];
		    }
		}
		m_center_IP.update(m_centerOfSphere);
		markVertices();
		
		PgElementSet geom = null;
		// A surface normal is used only for 3D element sets with neighbours and element normals.
		// It is the pick normal plus the normals of the picked element's neighbours, normalized.
		if(m_geom instanceof PgElementSet && dimOfGeom == 3) {
			geom = (PgElementSet) m_geom;
		}
		if(geom != null && geom.getNeighbours()!=null && geom.hasElementNormals()) {
			PiVector neigh = geom.getNeighbour(pos.getElementInd());
			m_normal = pos.getNormal();
			int s = neigh.getSize();
			for(i = 0; i < s; i++) {
				PdVector en = geom.getElementNormal(neigh.m_data[i]);
				if(en!=null) {
					m_normal.add(en);
				}
			}
			m_normal.normalize();
		}
		else {
			m_normal=null;
			if(m_display!=null) {
				m_normal = m_display.getCamera().getViewDir();
			}
			else
				m_normal = pos.getNormal();
			// Falls back to the z axis when no usable 3D direction exists.
			if(m_normal == null || m_normal.length()<1.e-10 || m_normal.getSize()<3) { 
				m_normal = new PdVector(0.,0.,1.);
			}
		}
			
		// average the normal with the previously stored normals
		m_listOfNormals[m_currNormalsInd].copyArray(m_normal);
		
		for(i=(m_currNormalsInd+1)%m_numOfAverages ; i!=m_currNormalsInd; i=(i+1)%m_numOfAverages)
			m_normal.add(m_listOfNormals[i]);
		
		m_currNormalsInd = (m_currNormalsInd+1)%m_numOfAverages;
	
		// Normalizing removes the scale of the summed normals.
		m_normal.normalize(); 	
		
		computeCircle(m_normal,m_numVertOfCircle);
		

		m_circle.update(m_circle);
		
		
		m_geom.update(m_geom);
	}
	
	/**
	 * Method from PvPickListener interface, invoked if the user presses the initial mouse button
	 * and drags at the display geometry. Forwards to pickInitial.
	 * @param pos detailed current pick event.
	 */
    public void dragInitial(PvPickEvent pos) {
        pickInitial(pos);
    }
    /**
	 * Method from PvPickListener interface, not needed in this Workshop.
	 * @param geom picked geometry.
	 * @param index index of picked vertex.
	 * @param vertex picked vertex.
	 */
    public void pickVertex(PgGeometryIf geom, int index, PdVector vertex) {
    }

	/**
	 * Method from PvPickListener interface, not needed in this Workshop.
	 * @param geom picked geometry.
	 * @param index index of dragged vertex.
	 * @param vertex dragged vertex.
	 */
    public void dragVertex(PgGeometryIf geom, int index, PdVector vertex) {
    }
    
	/**
	 * Method from PvPickListener interface, not needed in this Workshop.
	 * @param pos detailed current pick event.
	 */
	
	public void markVertices(PvPickEvent pos) {}
	public void unmarkVertices(PvPickEvent pos) {}
	
}
