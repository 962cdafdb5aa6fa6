/*
 * Applies one of nine local connectivity edits from PwCleanMesh to the selected elements or
 * vertices of an element set. setCurrentMode stores the chosen operation, and applyRemeshing
 * dispatches on it. setGeometry registers this workshop as an update listener of the element set;
 * when listening is switched on, each update of that set triggers a remeshing followed by a new
 * update. ok and cancel remove the listener again.
 */
package jvx.geom;

import jv.geom.PgElementSet;
import jv.project.PgGeometry;

import jvx.project.PjWorkshop;

public class PwLocalRemesh extends PjWorkshop

{
    protected PgElementSet  m_elementSet;
    /**
     * False by default, so updates of the element set are ignored until
     * listenToGeometryUpdates(true) is called.
     */
    private boolean m_bListenToElementSet =false;

    public static final int FLIP_EDGE         = 0;
    public static final int COLLAPSE_EDGE     = 1;
    public static final int REMOVE_EDGE       = 2;
    public static final int SPLIT_CENTRAL     = 3;
    public static final int FLIP_ELEMENT      = 4;
    public static final int ROTATE_STAR       = 5;
    public static final int SPLIT_ELEMENT     = 6;
    public static final int REMOVE_VERTEX_FILL_STAR 
	= 7;
    public static final int IDENTIFY_MARKED_VERTICES 
	= 8;

    /**
     * The FLIP_EDGE default matches the box that starts checked in the inspector.
     */
    private int m_remeshingMode = FLIP_EDGE;

public PwLocalRemesh() 

{	
    super( "Local Remeshing");
	 if (getClass() == PwLocalRemesh.class) {
		 init();
	 }

}

    /**
     * Set geometry to work on.
     * @param geom PgGeometry to work on.
     */
    public void setGeometry(PgGeometry geom) {
        super.setGeometry(geom);
        // The geometry must be a PgElementSet for this cast to succeed.
        m_elementSet = (PgElementSet)geom;
	m_elementSet.addUpdateListener(this);
    }

    /**
     * Should the remeshing be applied automatically when the geometry
     * is updated?
     */
    public void listenToGeometryUpdates(boolean yes){
		m_bListenToElementSet = yes;
    }

    public void setCurrentMode(int mode){
		m_remeshingMode = mode;
    }

    /**
     * Interface method.
     *
     * Receives update events.
     *
     */
	public boolean update(Object event) {
	 	if (event == m_elementSet) {
		 	if (!m_bListenToElementSet){
				return true;
		 	}
	 	// Clears the flag before remeshing because m_elementSet.update sends the event back to
	 	// this method; without that, each update would start another remeshing without end.
	 	m_bListenToElementSet = false;
		applyRemeshing();
		m_elementSet.update(m_elementSet);
		m_bListenToElementSet = true;
	 	return true;
	 	}

	 	return super.update(event);
 	}

    
    public void applyRemeshing(){
	// A mode value outside 0 to 8 matches no case, and the call does nothing.
	switch (m_remeshingMode){
	case FLIP_EDGE:
	    PwCleanMesh.flipEdgesBetweenSelectedElements(m_elementSet);
	    break;
	case COLLAPSE_EDGE:
	    PwCleanMesh.collapseEdgesBetweenSelectedElements(m_elementSet);
	    break;
	case REMOVE_EDGE:
	    PwCleanMesh.mergeSelectedElements(m_elementSet);
	    break;
	case SPLIT_CENTRAL:
	    PwCleanMesh.centralSplitSelectedElements(m_elementSet);
	    break;
	case FLIP_ELEMENT:
	    PwCleanMesh.flipOrientationSelectedElements(m_elementSet);
	    break;
	case ROTATE_STAR:
	    PwCleanMesh.rotateStarsSelectedVertices(m_elementSet);
	    break;
	case SPLIT_ELEMENT:
	    PwCleanMesh.splitElementsByVertexSelection(m_elementSet);
	    break;
	case REMOVE_VERTEX_FILL_STAR:
	    PwCleanMesh.removeSelectedVerticesAndFill(m_elementSet);
	    break;
	case IDENTIFY_MARKED_VERTICES: 
	    PwCleanMesh.identifyMarkedVertices(m_elementSet);
	    break;
	}
    }

    public void cancel(){
	// Removes the listener first so that later edits of the geometry no longer trigger remeshing.
	m_elementSet.removeUpdateListener(this);
	super.cancel();
    }

    public void ok(){
	m_elementSet.removeUpdateListener(this);
	super.ok();
    }

}
