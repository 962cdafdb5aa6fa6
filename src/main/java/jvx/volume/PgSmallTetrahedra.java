package jvx.volume;

import jv.geom.PgElementSet;
import jv.geom.PgTetraSet;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Computes the faces of shrinked tetrahedra from a given tetra set.
 *
 */

public class PgSmallTetrahedra extends PgElementSet{

    protected PgTetraSet m_tetraSet;

	/**
	 * Scale factor of the individual tetrahedra (0 - 1);
	 */
	protected PuDouble m_tetraSize;
	
    
    ////////////////////////////////////////////////////////////////////////
    //
    //   CONSTRUCTOR AND DEFAULT INITIALIZATION:
    //
    ////////////////////////////////////////////////////////////////////////

    /**
     * Constructor specifying dimension.
     */
    public PgSmallTetrahedra(int dim) {
        super(dim);
        setTag(10);
        m_tetraSize = new PuDouble("Tetrahedron Size", this);
		// Only the exact class runs init here, so a subclass can finish its own construction and
		// then call init itself without init running twice.
		if (this.getClass() == PgSmallTetrahedra.class) {
			init();
		}
	}
	    /**
     * Initialize.
     */
    public void init() {
        super.init();
		// Slider range 0 to 1: 1 keeps each tetrahedron at full size and 0 collapses it to its
		// centroid.
		m_tetraSize.setDefBounds(0.,1., 0.01, .1);
		m_tetraSize.setDefValue(0.5);
		m_tetraSize.init();

        // A tetra set attached before init is recomputed at once; update treats the tetra set as
        // the event source.
        if (m_tetraSet != null) {
            update(m_tetraSet);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    //
    //           HANDLING OF EVENT UPDATE:
    //
    ////////////////////////////////////////////////////////////////////////
      
    /**
     * Clone all members; the tetra set is shared with the clone.
     */
    public Object clone() {
        PgSmallTetrahedra clone = (PgSmallTetrahedra) super.clone();
        if (clone == null) {
            return null;
        }	
		if (m_tetraSet != null) {
            clone.setTetraSet(m_tetraSet);
        }
        clone.m_tetraSize = (PuDouble) m_tetraSize.clone();
        // The cloned slider must report its changes to the clone, not to the original geometry.
        clone.m_tetraSize.setParent(clone);
        return clone;
    }

    /**
     * Copy all members, including the tetrahedron size of the given object.
     */
    public void copy(PsObject object) {
        super.copy(object);
        if (object == null) {
            return;
        }
        if (!(object instanceof PgSmallTetrahedra)) {
            return;
        }
        PgSmallTetrahedra geom = (PgSmallTetrahedra) object;
        m_tetraSize.copy(geom.m_tetraSize);
    }

	/**
     * Add a tetra set to be used as input for this construction.
     */
	 public void setTetraSet(PgTetraSet tetraSet) {
        if (tetraSet == null) {
            PsDebug.warning("missing tetraSet");
            return;
        }
        // Re-attaching the same set would register this geometry as its listener a second time.
        if (m_tetraSet == tetraSet) {
            return;
        }
        // Detach from the previous set first, so that set no longer sends updates to this
        // geometry.
        removeTetraSet();
        m_tetraSet = tetraSet;
        m_tetraSet.addUpdateListener(this);
       	
    }
   /**
     * Remove the tetraSet from which the small tetrahedra are computed.
     */
    public void removeTetraSet() {
        if (m_tetraSet == null) {
            return;
        }
        m_tetraSet.removeUpdateListener(this);
        m_tetraSet = null;
    }
    /**
     * Procedure of the UpdateListener interface.
     * Notify if source is m_tetraSet or m_tetraSize,
     * so one can react on this by recomputing the tetrahedra.
     */

    public boolean update(Object event) {
        PsDebug.notify("called");
		//	 The tetra set has changed.
        if (event != null && event == m_tetraSet) {
			PsDebug.notify("event=m_tetraSet");
			computeTetrahedra();
			return super.update(this);
		}
		// Tetra size slider has changed
    	else if (event == m_tetraSize) {
			PsDebug.notify("called with event=m_tetraSize");
			computeTetrahedra();
			return super.update(this);	
 		}
       return super.update(event);
    }
    /**
     * This method creates the tetrahedra from tetra set.
     */ 	  

     public void computeTetrahedra() {
        if (m_tetraSet == null) {
            PsDebug.warning("missing tetraSet");
            return;
        }
		
		int not = m_tetraSet.getNumTetras();

		// An empty tetra set clears the geometry rather than leaving faces from an earlier run.
		if(not == 0) {
            PsDebug.warning("missing tetrahedra in m_tetraSet, "+
							"no tetrahedron faces are computed.");
			setNumVertices(0);
            setNumElements(0);
			return;
		}  

		PdVector vertex[] = m_tetraSet.getVertices();
		PiVector tetra[] = m_tetraSet.getTetras();
		double scale = m_tetraSize.getValue();
		
		// Set elements.
		setDimOfElements(3);
		// Vertices are not shared between tetrahedra: each tetra gets its own block of 4 vertices
		// and 4 triangles, e.g. 10 tetras give 40 vertices and 40 triangles.
		setNumElements(4*not);
		setNumVertices(4*not);
		
		// Get possible tetra colors.
		boolean hasTetraColors = m_tetraSet.hasTetraColors();
		if (hasTetraColors) {
			assureElementColors();
			showElementColors(true);
        }
		
		// Generate shrinked tetra.
		int tetraFace[][] = PgTetraSet.FACE_TO_VERTEX;
		PdVector center = new PdVector(m_tetraSet.getDimOfVertices());
		
		for(int i=0; i<not; i++) {
			center.setConstant(0.);
			for(int j=0; j<4; j++) {
				center.add(vertex[tetra[i].m_data[j]]);
			}
			// The centroid is the mean of the four corners.
			center.multScalar(0.25);

			for (int j=0; j<4; j++) {				
				// New corner = (1-scale)*center + scale*corner; with scale 0.5 each corner moves
				// halfway towards the centroid.
				m_vertex[4*i+j].blend(1.-scale, center, 
				scale, vertex[tetra[i].m_data[j]]);	 
			}
			
			for (int j=0; j<4; j++) {
				// Face indices are offsets 0 to 3 into this tetra's vertex block starting at 4*i.
				m_element[4*i+j].set(4*i+tetraFace[j][0], 
				4*i+tetraFace[j][1], 4*i+tetraFace[j][2]);
				// Set elementColors.
				if(hasTetraColors) {
					setElementColor(4*i+j, m_tetraSet.getTetraColor(i));
				}
			}
		}
		// Neighbours and normals are rebuilt only after all vertices and elements of every tetra
		// are set.
		makeNeighbour();
		makeElementNormals();
		makeVertexNormals();
    }    
}
