/*
 * Unfolds a 3D polygon mesh into the plane and animates between the surface and the flat net.
 * setGeometry checks and cleans the mesh, keeps an untouched copy in m_geomSave and builds a
 * polygon set of element edges; the user picks these edges to choose which ones stay glued. The
 * first flatten grows a priority-queue spanning tree over element adjacency and cuts the mesh
 * wherever an element would overlap the net; arrangeParts packs the parts, and improveUnfolding
 * may re-glue them. Each flatten(d) restores the saved positions and, walking m_linTree backwards,
 * turns every subtree about its parent edge by d times the dihedral angle. timestep maps animation
 * time to d.
 */
package jvx.geom;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Random;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;
import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PuCleanMesh;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.vecmath.P_Vector;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;
import jv.viewer.PvCamera;

import jvx.numeric.PnMatrix;
import jvx.project.PjWorkshop;
import jvx.util.PuPriorityQueue;

public class PwUnfold extends PjWorkshop implements PsTimeListenerIf, Runnable {

	/** Fields with information about geometry. */
	protected PgElementSet 		m_geom;
	/**
	 * m_geom is the working mesh: unfolding rewrites its element vertex indices, so parts share
	 * vertices only along glued edges. m_geomSave keeps the cleaned input with its original
	 * positions and neighbour table. flatten, setVertexPos and fixElement read positions back from
	 * it corner by corner, and computeUnfolding and computeTrafo use its neighbour table to know
	 * which edges were joined on the surface.
	 */
	protected PgElementSet 		m_geomSave;

	/** Remember some tree structure for unfolding. */
	protected int[]				m_linTree;
	/**
	 * m_linTree lists element indices so that every part is contiguous and starts with its root.
	 * m_linTreeParent[e] is the local neighbour index in e of the edge shared with its tree
	 * parent, or -1 for a root. Edge k of an element joins corners k+1 and k+2 (modulo element
	 * size), which is why loops throughout use (parent+1)%size and (parent+2)%size as the hinge.
	 */
	protected int[]				m_linTreeParent;

	/** Depth and level information of the tree (for animation along the tree). */
	protected int 				m_linTreeDepth;
	/**
	 * Levels count tree steps from a root, as built by buildTreeLevelInformation, and
	 * m_linTreeDepth is the largest level. They are only filled when m_flattenVersion is
	 * FLATTEN_ALONG_TREE.
	 */
	protected int[]				m_linTreeLevel;

	/** Determine the unfolding version (uniformly or as animation along the tree). */
	protected int 				m_flattenVersion = FLATTEN_UNIFORMLY;
	protected static final int	FLATTEN_UNIFORMLY   = 0;
	protected static final int	FLATTEN_ALONG_TREE  = 1;

	/** Choices for determining weight of edges. */
	public static final int		WEIGHT_EDGELENGTH 	 = 0;
	/**
	 * The weight of an edge is the key an element is offered when reached over that edge; the
	 * queue extracts the smallest key, so low weights are glued first. WEIGHT_EDGELENGTH stores
	 * negative lengths, so long edges are kept joined. WEIGHT_ELEMENTINDEX uses the index distance
	 * of the two elements. WEIGHT_BY_SELECTION gives selected edges 0 and all others infinity, so
	 * only selected edges are glued.
	 */
	public static final int		WEIGHT_ELEMENTINDEX	 = 1;
	public static final int		WEIGHT_BY_SELECTION	 = 2;

	/** Indicate whether or not to show the surface splices while animating. */
	protected boolean 			m_showSplice;
	/**
	 * m_isFlat becomes true only when flatten receives exactly 1, and tabs are built only in that
	 * state. m_showSplice is the user's request to show them.
	 */
	protected boolean 			m_isFlat;

	/** Remember geometry representing the surface splices. */
	protected PgElementSet 		m_splice;

	/** Indicate whether geometry is unfolded (this means tree is defined). */
	protected boolean 			m_isUnfold;

	/** Number of disconnected parts obtained by flattening. */
	protected int 				m_numOfParts = 0;

	/** Remember animation used for flattening. */
	protected PsAnimation 		m_anim;

	/** Information about flattening of geometry. */
	protected int[][] 			m_vertOfPolygons;					//	vertices of the parts
	/**
	 * These arrays hold one entry per part and are filled by arrangeParts. m_vertOfPolygons holds
	 * the vertex indices moved with the part. m_translatePolygons holds the target of the lower
	 * left corner of its bounding box, already shifted so the net's centre of gravity matches the
	 * surface. m_BBoxdata stores xmin in slot 0, ymin in slot 1 and ymax in slot 3. flatten moves
	 * each part by d times (target minus corner).
	 */
	protected double[][] 		m_translatePolygons;				//	vector of translation of the parts
	protected double[][] 		m_BBoxdata;							//	bounding box of the parts
	protected boolean			m_bAutoFit;
	/**
	 * Slot 0 is the bounding-box diagonal of the input surface and slot 1 that of the unfolded
	 * net. With auto fit, timestep interpolates the camera fit between the two.
	 */
	protected double[]			m_diamBB;

	/** Fix an element for flattening. */
	protected boolean			m_bPickFixElem;
	protected boolean			m_bFixElem;
	/**
	 * -1 means no fixed element. flatten overwrites the value with computeCenterElement each time
	 * a new unfolding is computed, so a value set before that is replaced.
	 */
	protected int				m_fixedElement = -1;

	/** Relative sizes of the splices. */
	protected static double		SPLICES_FIRST = .125;
	/**
	 * These three values set the tab shape as fractions of the cut edge. SPLICES_FIRST insets the
	 * two base points from the edge ends. SPLICES_THIRD is the height. SPLICES_SECOND is the inset
	 * of the top corners, from which computeSplices derives the slope angle
	 * atan(height/SPLICES_SECOND).
	 */
	protected static double		SPLICES_SECOND= .325;
	protected static double		SPLICES_THIRD = .1;
	/**
	 * When true, the tab height is SPLICES_THIRD times the average cut-edge length rather than
	 * SPLICES_THIRD times the edge's own length, so short and long cuts get tabs of similar
	 * height.
	 */
	private static boolean		m_bFixedSpliceSize = true;

	/** Factor for the distance between bounding boxes of the parts. */
	private static final double	m_boxDistFactor = 1.05;


	/** To determine weight of edges and number of disconnected parts. */
	protected int 				m_weight;

	/** Indicate whether the embedding of the polygon set in R^3 is shown. */
	protected boolean 			m_bShowPolygonSet = false;

	/** Polygon set representing boundary edges of the geometry. */
	protected PgPolygonSet 		m_polygonSet;

	/** Remember which edge of the polygon set was selected. */
	protected boolean[] 		m_polygonIsSelected;

	/** Determine the partner of a polygon. */
	protected int[]             m_partnerPolygon;

    /** Remember last update of edgeset, to avoid double updates. */
    private boolean             m_bPolygonSetUpdate = false;

    /** Remember last update of splices, to avoid double updates. */
    private boolean             m_bSpliceUpdate = false;

	/** Remember if splice flipping set. */
    private boolean				m_bFlipSplice[];

	/** Colors of the polygonset. */
	private static final Color 	m_edgeBoundaryColor			= Color.blue;
	/**
	 * Blue marks boundary edges, which have no partner and cannot be toggled. Red marks selected
	 * edges, which are the ones kept glued under WEIGHT_BY_SELECTION. Black marks unselected
	 * interior edges.
	 */
	private static final Color 	m_edgeSelectedColor			= Color.red;
	private static final Color 	m_edgeUnselectedColor		= Color.black;
	private static final boolean 	m_bLabeLPolygons = false;


// Constructors

	public PwUnfold() {
		super(PsConfig.getMessage(48014));

		// Initialize members.
		m_anim = new PsAnimation();
		m_anim.setName(PsConfig.getMessage(54207));
		m_anim.addTimeListener(this);
		// Time runs from 0 to 100, and timestep maps it linearly to the flatten parameter, so time
		// 25 gives d = 0.25.
		m_anim.setTimeInterval(0., 100., 2., 4.);
		m_anim.update(m_anim);
		m_diamBB = new double[2];

		// init runs here only when the object is exactly a PwUnfold, so a subclass instance does
		// not get init from this constructor.
		if (this.getClass() == PwUnfold.class)
			init();
	}

// Methods

	/** Initialize workshop.
	 * <p>
	 */
	public void init() {
		super.init();
		if (m_splice != null)
			removeSplice();
		m_showSplice	= false;
		m_isFlat		= false;
		m_splice		= null;
		m_isUnfold		= false;
		m_bAutoFit		= false;
		m_bPickFixElem 	= false;
		m_bFixElem		= false;
		m_weight		= WEIGHT_EDGELENGTH;
		m_bAnimIsRunning = false;
        // These scratch vectors are used by normalOfElement, so they must exist before any flatten
        // runs.
        m_helpEdge1 	= new PdVector(3);
        m_helpEdge2 	= new PdVector(3);

		stopAnimation();
	}

	/** Reset workshop. Set all data to the initial state as they were when old geometry was set.
	 * <p>
	 */
	public void reset() {
		stopAnimation();
		super.reset();
		if (m_geom != null && m_geomSave != null) {
			// Restores the saved cleaned mesh and runs setGeometry again. That rebuilds the tree
			// arrays and the polygon set and rewinds the animation, so the next flatten computes a
			// fresh unfolding.
			m_geom.copy(m_geomSave);
			setGeometry(m_geom);
		}
	}

	/** Ok the workshop. Terminate work by closing the workshop and submitting changes
	 * to original.
	 * <p>
	 */
	public void ok() {
		stopAnimation();
		showPolygonSet(false);
		super.ok();
	}

	/** Cancel workshop. Terminate work by closing the workshop. Clean up and set back results.
	 * <p>
	 */
	public void cancel() {
		stopAnimation();
		removeSplice();
		showPolygonSet(false);
		super.cancel();
	}

	/** Listen to update events of the geometry, the polygon set of edges and the splices.
	 * <p>
	 * @param event		update event sent from tree
	 */
	public boolean update (Object event)  	{

		// An outside change to the geometry restarts everything through setGeometry and discards
		// the unfolding. Events for which isUpdateSender reports true are ignored, which keeps
		// this workshop's own updates from triggering that restart.
		if (event == m_geom) {
			if (isUpdateSender())
				return true;
			setGeometry(m_geom);
			return true;
		}

		// Tag 1 marks polygons the user has picked. Each picked interior edge toggles selection on
		// itself and its partner polygon together, so the pair always stays in the same state;
		// picked boundary edges only lose the tag. recompute then rebuilds the unfolding at the
		// current time. Updates this class sends itself in the event==this branch set
		// m_bPolygonSetUpdate and return early here.
		if (event == m_polygonSet) {
            if (m_bPolygonSetUpdate)
                return true;

			int i, nop=m_polygonSet.getNumPolygons();
            for (i=0; i<nop; i++) {
                if (m_polygonSet.hasTagPolygon(i, 1)) {
                    m_polygonSet.clearTagPolygon(i, 1);
                    if (m_partnerPolygon[i] != -1) {
                        m_polygonSet.clearTagPolygon(m_partnerPolygon[i], 1);

						if (!m_polygonIsSelected[i]) {
							m_polygonIsSelected[i] = true;
							m_polygonIsSelected[m_partnerPolygon[i]] = true;
							m_polygonSet.setPolygonColor(i, m_edgeSelectedColor);
							m_polygonSet.setPolygonColor(m_partnerPolygon[i], m_edgeSelectedColor);
                 		} else {
							m_polygonIsSelected[i] = false;
							m_polygonIsSelected[m_partnerPolygon[i]] = false;
							m_polygonSet.setPolygonColor(i, m_edgeUnselectedColor);
							m_polygonSet.setPolygonColor(m_partnerPolygon[i], m_edgeUnselectedColor);
						}
					}
				}
			}
			recompute();
            return true;
		}

		// Each picked tab toggles its flip flag, which moves the tab to the other element along
		// the same cut edge. showSplices then rebuilds all tabs, and the flag set around
		// m_splice.update stops that update from re-entering this branch.
		if (event == m_splice) {
            if (m_bSpliceUpdate)
                return true;

			int i, noe=m_splice.getNumElements();
			for (i=0; i<noe; i++) {
                if (m_splice.hasTagElement(i, 1)) {
                    m_splice.clearTagElement(i, 1);
					m_bFlipSplice[i] = !m_bFlipSplice[i];
				}
			}
			showSplices();
            m_bSpliceUpdate = true;
            m_splice.update(m_splice);
            m_bSpliceUpdate = false;
            return true;
		}

		// After a time step, the edge polygon set is moved to the current vertex positions when it
		// is being shown.
		if (event == this) {
			if (m_bShowPolygonSet) {
				flattenPolygonSet();
                m_bPolygonSetUpdate = true;
				m_polygonSet.update(null);
                m_bPolygonSetUpdate = false;
			}
		}
		return super.update(event);
	}

	/** Label type of the polygon labels. */
	final private int m_polygonLabelType = 1;
	final private static int EDGE_NUMBER = 0;
	final private static int EDGE_ANGLE = 1;

	private int[] m_edgeFoldingAngle;

	/**
	 * Labels each edge with its folding angle. Boundary edges get an empty label.
	 */
	private void labelPolygons() {
		int i, cnt;
		int nop;
		int currentIndex = 1;

		nop = m_polygonSet.getNumPolygons();

		// count unselected edges whose twin has a higher index
		cnt = 0;
		for(i = 0; i < nop; i++) {
			if(m_polygonIsSelected[i] == false
					&& m_partnerPolygon[i] > i) {
				cnt++;
			}
		}

		// Names each polygon with its rounded folding angle in degrees. A partner pair is named
		// once, from its lower index, and an unselected boundary edge gets an empty name.
		for(i = 0; i < nop; i++) {
			if(m_polygonIsSelected[i] == false) {
				if(m_partnerPolygon[i] > i) {
					m_polygonSet.getPolygon(i).setName("" + (m_edgeFoldingAngle[i]));
					m_polygonSet.getPolygon(m_partnerPolygon[i]).setName(
							"" + (m_edgeFoldingAngle[m_partnerPolygon[i]]));
					currentIndex++;
				} else if(m_partnerPolygon[i] == -1) {
					m_polygonSet.getPolygon(i).setName("");
				}
			} else {
				m_polygonSet.getPolygon(i).setName("" + (m_edgeFoldingAngle[i]));
				if(m_partnerPolygon[i] != -1) {
					m_polygonSet.getPolygon(m_partnerPolygon[i]).setName(
							"" + (m_edgeFoldingAngle[m_partnerPolygon[i]]));
				}
			}
		}
		m_polygonSet.showPolygonLabels(true);
	}

	/** Reset the unfolding data and recompute it at the current animation time. */
	protected void recompute() {
		// Keeps the animation time and clears every cached result of the previous unfolding: the
		// tree, the fixElement matrices and the part placement. It then copies back the saved
		// geometry. With m_isUnfold false, the timestep call makes flatten compute a new
		// unfolding, which picks up a changed edge selection.
		double time = m_anim.getTime();
		removeSplice();
		int i, noe = m_geom.getNumElements();
		for (i=0; i<noe; i++) {
			m_linTreeParent[i] = -1;
			m_linTree[i]	= -1;
		}
		m_elemTreeTable = null;
		m_eq			= null;
		m_tri			= null;
		m_oriTri		= null;
		m_trafo			= null;
		m_trans			= null;
		m_numOfParts	= 0;
		m_helpEdge1 	= new PdVector(3);
        m_helpEdge2 	= new PdVector(3);
		m_vertOfPolygons  = null;
		m_translatePolygons	= null;
		m_BBoxdata			= null;
		m_diamBB			= new double[2];
		m_isFlat			= false;
		m_isUnfold			= false;

		m_geom.copy(m_geomSave);
		timestep(time);
	}

	/** Set geometry to compute unfolding of.
	 * <p>
	 * @param geom	geometry to compute unfolding of
	 */
	public void setGeometry (PgElementSet geom)
	{
		if (geom == null) {
			PsDebug.warning("Cannot compute unfolding of geometry, given geometry is null");
			return;
		}
		if (geom.getDimOfVertices() != 3) {
			PsDebug.warning("Cannot compute unfolding of geometry, dimension of vertices is "+geom.getDimOfVertices()
						+". Vertices must have dimension 3.");
			return;
		}
		// The tree, the partner edges and all cut tests rely on the neighbour table. If
		// checkNeighbour fails, the method only warns and returns.
		if (!geom.checkNeighbour(false)) {
			PsDebug.warning("Cannot unfold this geometry: "+geom.getName()+". Problems computing the neighbour information.");
			return;
		}
		// The workshop is detached from the animation while the time is rewound to its minimum, so
		// the rewind is not delivered to setTime while the old data is still in place.
		stopAnimation();
		m_anim.removeTimeListener(this);
		m_anim.setTime(m_anim.getMinTime());
		m_anim.addTimeListener(this);
		removeSplice();
        m_splice		= null;
		// super.m_geomSave is cleared first so the code below can tell whether super.setGeometry
		// created its own copy. That copy is reused only if triangulation and cleaning left the
		// mesh unchanged; otherwise the cleaned mesh is cloned.
		super.m_geomSave	= null;
		super.setGeometry(geom);
		m_geom			= geom;

		// Triangulate mesh if elements are not planar.
		boolean bNeedClone = false;
		// Elements that are not planar within tolerance 0.01 are split into triangles, because
		// unfolding lays every element flat in one piece.
		if (!PwCleanMesh.hasPlanarElements(m_geom, 0.01)) {
			PgElementSet.triangulate(m_geom);
			bNeedClone = true;
		}
		// Identify close vertices and remove degenerate elements.
		if (PwCleanMesh.isDegenerated(m_geom)) {
			// Vertices closer than 1e-10 are merged and degenerate elements are removed before the
			// copy is taken.
			PuCleanMesh.identifyVertices(m_geom, 1.e-10);
			PuCleanMesh.removeDegenerateElements(m_geom);
			bNeedClone = true;
		}
		// Clone geometry if needed.
		if (super.m_geomSave == null)
			bNeedClone = true;
		if (bNeedClone) {
			m_geomSave	= (PgElementSet)m_geom.clone();
		} else {
			m_geomSave	= (PgElementSet)super.m_geomSave;
		}

		// Compute tree information.
		int i;
		int numOfElem	= m_geom.getNumElements();					//	number of elements
		m_linTree		= new int[numOfElem];
		m_linTreeParent	= new int[numOfElem];
		m_linTreeLevel	= new int[numOfElem];						//  level information
		m_linTreeDepth	= 0;
		// Every element starts as a root, with parent -1, until flatten computes the tree.
		for (i=0; i<numOfElem; i++)
			m_linTreeParent[i] = -1;
		m_isFlat		= false;
		m_isUnfold		= false;

		//  compute bounding box of the geometry
		PdVector bBox[] = m_geom.getBounds();
		// The diagonal of the surface's bounding box is the start value for the camera fit
		// interpolation in timestep.
		m_diamBB[0] = PdVector.dist(bBox[0], bBox[1]);

		// Create polygon set containing edges of geometry.
		m_polygonSet = new PgPolygonSet(m_geom.getDimOfVertices());
		m_polygonSet.setName("Edges of "+m_geom.getName());
        // nop, the total corner count, is both the number of polygons and the number of
        // polygon-set vertices, since each element contributes one vertex and one edge per corner.
        int j, nop = 0, noe = m_geom.getNumElements();
        for (i=0; i<noe; i++)
            nop += m_geom.getElement(i).getSize();
		m_polygonSet.setNumVertices(nop);		// preinitialize for speed
		m_polygonSet.setNumPolygons(nop);		//  preinitialize for speed
		m_polygonIsSelected = new boolean[nop]; //  remember if edge is selected
        m_partnerPolygon = new int[nop];        //  partnerPolygon
		int elSize = 0, index = 0;
		PiVector[] vecOfPolygons = new PiVector[noe];

		// Build edge information about polygon set.
		m_edgeFoldingAngle = new int[nop];

        for (i=0; i<noe; i++) {
			//  vertices of the element
            PiVector element = m_geom.getElement(i);
			//  neighbours of the element
            PiVector neighbour = m_geom.getNeighbour(i);
            elSize = element.getSize();
			//  indices in polygonSet of the edges of element i
            vecOfPolygons[i] = new PiVector(elSize);

            for (j=0; j<elSize; j++) {
                // Polygon j joins the element's own corners j+1 and j+2 in the polygon set. For a
                // triangle whose corners start at index 6, j=0 gives (7,8), j=1 gives (8,6) and
                // j=2 gives (6,7). Polygon j is therefore the edge opposite corner j, matching
                // neighbour index j.
                PiVector polygon = new PiVector(2);
				// vertices of polygons
                if (j<elSize-1)
                    polygon.m_data[0] = index+1;
                else
                    polygon.m_data[0] = index-elSize+1;
                if (j<elSize-2)
                    polygon.m_data[1] = index+2;
                else
                    polygon.m_data[1] = index+2-elSize;
                m_polygonSet.setPolygon(index, polygon);

				//  remember index of edge in polygonSet
                vecOfPolygons[i].m_data[j] = index;

				// search for neighbour
                int neighInd = neighbour.m_data[j];
				//  is not boundary
                if (neighInd != -1) {
					// A partner pair is linked when the second of its two elements is visited,
					// because only then does the neighbour's row in vecOfPolygons exist.
					// getOppVertexLocInd gives the shared edge's local index in the neighbour, and
					// both directions of the link are written at once.
					if (vecOfPolygons[neighInd] != null) {
						//  edges are partners of each other
	                    m_partnerPolygon[index] = vecOfPolygons[neighInd].m_data[m_geom.getOppVertexLocInd(i, j)];
	                    m_partnerPolygon[m_partnerPolygon[index]] = index;
						// The folding angle is the angle between the two element normals rounded
						// to whole degrees, so 29.6 becomes 30. It turns negative when the vertex
						// given by getOppVertexInd(i, j), measured from corner j of element i,
						// lies on the side that i's normal points to. Both partner polygons get
						// the same value, and without element normals both stay 0.
						if (m_geom.hasElementNormals()) {
							//  compute folding angle (edge index and partner index)
							m_edgeFoldingAngle[index] = (int)(
									PdVector.angle(m_geom.getElementNormal(i), m_geom.getElementNormal(neighInd)) + .5);
							//  positive or negative folding angle -> oppVertex on one side of element or other
							if (PdVector.dot(
									PdVector.subNew(
											m_geom.getVertex(m_geom.getOppVertexInd(i, j)),
											m_geom.getVertex(element.m_data[j])),
											m_geom.getElementNormal(i))
									> 0 )
								m_edgeFoldingAngle[index] *= -1;
							m_edgeFoldingAngle[m_partnerPolygon[index]] = m_edgeFoldingAngle[index];
						} else {
							m_edgeFoldingAngle[index] = 0;
							m_edgeFoldingAngle[m_partnerPolygon[index]] = 0;
						}
					}
                }  else {
                    // A boundary edge has no partner and folding angle 0; it is coloured blue
                    // below and is never toggled.
                    m_partnerPolygon[index] = -1;
					m_edgeFoldingAngle[index] = 0;
				}
                index++;
            }
        }

		// Copy vertex coordinates of geometry to polygon set.
		flattenPolygonSet();
		// Transfer tags of edges into polygon set.
		if (geom.isEnabledEdges()) {
			// Tag 1 on the old edge stars marks edges chosen earlier. The stars are rebuilt for
			// the cleaned mesh, and each tag is carried to the new star with the same two vertices
			// in either order. The search starts at the same index and wraps around, so unchanged
			// numbering matches at once. Only the first min(old, new) stars are compared.
			PgEdgeStar[] esOld = (PgEdgeStar[])P_Vector.clone(geom.getEdgeStars());
			int num	= esOld.length;
			geom.makeEdgeStars();
			PgEdgeStar es[] = geom.getEdgeStars();
			if (es.length < num)
				num = es.length;
			for (i=0; i<num; i++) {
				if (esOld[i].hasTag(1)) {
					for (j=0; j<num; j++) {
						if (esOld[i].getVertexInd(0) == es[(i+j)%num].getVertexInd(0) &&
								esOld[i].getVertexInd(1) == es[(i+j)%num].getVertexInd(1) ||
							esOld[i].getVertexInd(0) == es[(i+j)%num].getVertexInd(1) &&
								esOld[i].getVertexInd(1) == es[(i+j)%num].getVertexInd(0)) {
							es[(i+j)%num].setTag(1);
							break;
						}
					}
				}
			}
			int nes = es.length;
			int nae = -1;
			// Each interior edge (valence 2) sets the selection of both of its polygons from its
			// tag, so tagged edges start selected and untagged ones unselected.
			for (i=0;i <nes; i++) {
				nae = es[i].getValence();
				if (nae == 2) {
					for (j=0; j<2; j++)
						m_polygonIsSelected[vecOfPolygons[es[i].getElementInd(j)].m_data[es[i].getNeighbourLocInd(j)]] = es[i].hasTag(1);
				}
			}
		} else {
			for (i=0; i<nop; i++) {
				m_polygonIsSelected[i] = false;
			}
		}
		m_polygonSet.assurePolygonColors();
		// Boundary edges get blue, selected edges red and the rest black, in that order of
		// precedence.
		for (i=0; i<nop; i++) {
			if (m_partnerPolygon[i] == -1) {
				m_polygonSet.setPolygonColor(i, m_edgeBoundaryColor);
			} else if (m_polygonIsSelected[i]) {
				m_polygonSet.setPolygonColor(i, m_edgeSelectedColor);
			} else {
				m_polygonSet.setPolygonColor(i, m_edgeUnselectedColor);
			}
		}
		m_polygonSet.showPolygonColors(true);
		m_polygonSet.showVertices(false);

	}

	/**
	 * Show polygonSet of geometry, which represents boundary edges of the geometry.
	 */
	public void showPolygonSet(boolean bShow) {
		// Showing adds the edge set to the display, selects it for picking and registers this
		// workshop for its updates. Hiding undoes each step only where it was actually done.
		m_bShowPolygonSet = bShow;
		if (bShow) {
			m_display.addGeometry(m_polygonSet);
			m_display.selectGeometry(m_polygonSet);
			m_polygonSet.addUpdateListener(this);
        } else {
			if (m_display.containsGeometry(m_polygonSet)) {
				m_display.removeGeometry(m_polygonSet);
				m_display.selectGeometry(m_geom);
			}
            if (m_polygonSet.hasUpdateListener(this))
                m_polygonSet.removeUpdateListener(this);
		}
	}

	/**
	 * Unselect all edges of the polygon set.
	 */
	 public void unselectAllEdges() {
		 // Boundary edges keep their blue colour, since they cannot be selected.
		 int i, nop = m_polygonSet.getNumPolygons();
		 for (i=0; i<nop; i++) {
			m_polygonIsSelected[i] = false;
			if (m_partnerPolygon[i] == -1) {
			 	m_polygonSet.setPolygonColor(i, m_edgeBoundaryColor);
		 	} else {
				m_polygonSet.setPolygonColor(i, m_edgeUnselectedColor);
			}
		 }
	 }


	/** Set weight of edges for the computation of the unfolded tree. The size of the resulting tree
	 * might depend on this weight that must be one of the predefined constants.
	 * <p>
	 * @param weight	one of the WEIGHT_.. constants
	 */
	public void setWeight(int weight) {
		m_weight = weight;
	}

	/** Get current weight of edges.
	 * <p>
	 * @return weight	one of the WEIGHT_.. constants
	 */
	public int getWeight() {
		return m_weight;
	}

	/** Build the level information for the unfolding tree. This information is used to
	 * determine the distances for each level of tree. The fixed element is used as root,
	 * tagged elements are preferred as further roots.
	 * <p>
	 */
	protected void buildTreeLevelInformation() {
		// Makes two passes over the current neighbour table, in which cut edges are already
		// missing. The first is a breadth-first search that assigns levels. It seeds the fixed
		// element as a level-0 root; whenever the queue runs dry, it starts a new root at the
		// first unvisited element tagged 1, or else the first unvisited one. treeParent uses -2
		// for unvisited elements and -1 for roots.
		int noe = m_geom.getNumElements(), e, stackPtr;
		m_linTreeDepth = 0;						//  maximal level of the tree

		// Build queue.
		int[] stack = new int[noe];
        int[] treeParent = new int[noe];
		int i=0, insertP=0;
        for (e=0; e<noe; e++) {
            if (m_fixedElement == e) {
				stack[insertP] = e;
				m_linTreeLevel[e] = 0;
				treeParent[e] = -1;
				insertP++;
			} else {
				m_linTreeLevel[e] = -1;
				treeParent[e] = -2;
			}
		}


		int startElem = 0;
		while (i<noe) {
			// When i reaches insertP, every element reachable from the earlier roots has a level,
			// and the next root is taken from the unvisited elements.
			if (i == insertP) {				// queue is exhausted, start a new root
				while (m_linTreeLevel[startElem] != -1)
					startElem++;
				int newRoot = -1;
				for (e=startElem; e<noe;e++) {
					if (m_geom.hasTagElement(e, 1) && m_linTreeLevel[e] == -1) {
						newRoot = e;
						break;
					}
				}
				if (newRoot == -1) {
					newRoot = startElem;
					startElem++;
				}

                m_linTreeLevel[newRoot] = 0;
                stack[insertP] = newRoot;
                treeParent[newRoot] = -1;
				insertP++;
			}

			//  Set levels
            if (treeParent[stack[i]] > -1)
                m_linTreeLevel[stack[i]] = m_linTreeLevel[treeParent[stack[i]]] + 1;
            if (m_linTreeLevel[stack[i]] > m_linTreeDepth)
                m_linTreeDepth = m_linTreeLevel[stack[i]];

			// Push newly equipped neighbours onto queue.
            PiVector neighbour = m_geom.getNeighbour(stack[i]);
            int elementSize = neighbour.getSize();
            for (e=0; e<elementSize; e++) {
                if(neighbour.m_data[e] > -1 && treeParent[neighbour.m_data[e]] == -2) {
                    stack[insertP] = neighbour.m_data[e];
                    treeParent[neighbour.m_data[e]] = stack[i];
					insertP++;
				}
            }
			i++;
        }

		// The second pass rebuilds m_linTree breadth-first from every level-0 element, following
		// only neighbours with a higher level. It stores in m_linTreeParent the local index of the
		// edge back to the element the search came from. The order keeps each part contiguous with
		// its root first, as flatten expects.
		i = 0;
		insertP = 0;
		stackPtr = 0;
		boolean[] bStored = new boolean[noe];
		for (e=0; e<noe; e++)
			bStored[e] = false;
		while (stackPtr<noe) {
			if (m_linTreeLevel[stackPtr] == 0) {
				m_linTree[i] = stackPtr;
				bStored[stackPtr] = true;
				m_linTreeParent[m_linTree[i]] = -1;
				insertP++;
				while (i<insertP) {
					PiVector neighbour = m_geom.getNeighbour(m_linTree[i]);
					int elementSize = neighbour.getSize();
					for (e=0; e<elementSize; e++) {
						if(neighbour.m_data[e] > -1 && ! bStored[neighbour.m_data[e]] &&
									   m_linTreeLevel[neighbour.m_data[e]] > m_linTreeLevel[m_linTree[i]]) {
							m_linTree[insertP] = neighbour.m_data[e];

							m_linTreeParent[m_linTree[insertP]] = m_geom.getOppVertexLocInd(m_linTree[i], e);
							insertP++;
							bStored[neighbour.m_data[e]] = true;
						}
					}
					i++;
				}
			}
			stackPtr++;
		}
	}

	/** Compute flattening interpolating between surface and flattened version.
	 * <p>
	 * @param  d	flatten parameter:	d=0	: orig. surface, d=1: flattened tree.
	 */
	public void flatten(double d)
	{
		//	check parameter
		if (m_geom == null) {
			PsDebug.warning("Missing Geometry. Set Geometry first.");
			return;
		}
		else if (d==1)
			m_isFlat	= true;
		else
			m_isFlat	= false;
		// Tabs belong to the flat state only, so any d other than exactly 1 removes them.
		if (m_isFlat == false && m_splice != null) {
			removeSplice();
			m_splice	= null;
		}
		// The tree is computed once per geometry or edge selection. improveUnfolding is skipped
		// when it is itself the caller (m_bNoImprove), under WEIGHT_BY_SELECTION where re-gluing
		// would override the selected edges, and for meshes of 250 elements or more. During the
		// improvement, m_isFlat is forced true and m_bUpdateWhileImprove false keeps
		// improveUnfolding from flattening or redrawing on its own.
		if (!m_isUnfold) {
			computeUnfolding();
			if (!m_bNoImprove && m_weight!=WEIGHT_BY_SELECTION) {
				boolean bSaveIsFlat = m_isFlat;
				m_isFlat = true;
				if (m_geom.getNumElements() < 250) {
					m_bUpdateWhileImprove = false;
					improveUnfolding();
					m_bUpdateWhileImprove = true;
				}
				m_isFlat = bSaveIsFlat;
			}
			// The element nearest the centre of gravity becomes the fixed element for the new
			// tree.
			m_fixedElement = computeCenterElement();
		}
		if (m_flattenVersion == FLATTEN_ALONG_TREE) {
			buildTreeLevelInformation();					//  preprocessing for animation of levels
		}

		//  vertex and element information of geometry to flatten (will be changed)
        PdVector[] vertices = m_geom.getVertices();
        PiVector[] elements = m_geom.getElements();
		//  vertex and element information of geometry to copy
        PdVector[] vertCopy = m_geomSave.getVertices();
        PiVector[] elemCopy = m_geomSave.getElements();
		//  number of elements
        int numOfElem = m_geom.getNumElements(), i, j,k;

		// Every element corner gets the saved position of the same corner in m_geomSave. After
		// unfolding, one surface vertex may be split into several net vertices; this writes the
		// same original position into each copy, which gives back the closed surface before any
		// rotation.
		for (i=0; i < numOfElem; i++) {
			for (j=0; j<elements[i].getSize(); j++)
				for (k=0; k<3; k++)
					vertices[elements[i].m_data[j]].m_data[k] = vertCopy[elemCopy[i].m_data[j]].m_data[k];
		}

		// With d equal to 0 the method ends here, leaving the surface in its original shape with
		// fresh normals.
		if (d == 0) {
			m_geom.makeElementNormals();
			m_geom.makeVertexNormals();
			return;
		}

		//
		//  take copy of surface, and flatten by tree
		//

		int  cnt = m_linTree.length-1;
		int[] successor = new int[m_geom.getNumVertices()];		// vertex indices that have to be moved
		int suc_cnt = 0;

        PiVector[] neighbour = m_geom.getNeighbours();
		int   	  stack_pointer;
		int[]	  integer_stack = new int[numOfElem];
		int       elem, vert, pre, size = 3;
		PdVector  vertex;
		PdMatrix  mat = new PdMatrix(4);
		PdMatrix  test = new PdMatrix(3);
		PdVector  normal_act = new PdVector(3), normal_pre = new PdVector(3);
		PdVector  hvec = new PdVector(3), zUnitVec = new PdVector(0.,0.,1.);
		vertex	  = new PdVector(3);
		double	  angle;
		double 	  deltaz = 0.0;

         while ((cnt>=0)) {          //  go through the tree
			 elem = m_linTree[cnt];
			 vert = m_linTreeParent[elem];
			 // For a root, the whole part is collected: first the root's corners, then a
			 // depth-first walk through its neighbours that adds each reached element's corners
			 // that lie off its parent edge.
			 if (vert == -1) {		//  compute rigid transformation
				 stack_pointer = 0;
				 integer_stack[0] = elem;
				 size = elements[elem].getSize();
			     for (i=0; i<size; i++) {
					 successor[suc_cnt] = elements[elem].m_data[i];
					 suc_cnt++;
				 }
				 stack_pointer--;
				 for (i=0; i<size; i++) {
					 if (neighbour[elem].m_data[i] >= 0) {
						 stack_pointer++;
						 integer_stack[stack_pointer] = neighbour[elem].m_data[i];
					 }
				 }
				 while (stack_pointer >= 0) {
					 elem = integer_stack[stack_pointer];
					 vert = m_linTreeParent[elem];
					 size = elements[elem].getSize();
			         // For element elem with parent edge vert, this loop collects the corners not
			         // on the hinge: only corner vert for a triangle, and corners vert+3 and vert
			         // for a quad. The next loop pushes every neighbour except the parent;
			         // neighbours across cut edges are -1 and are skipped.
			         for (i=(vert+3)%size; i!=(vert+1)%size; i=(i+1)%size) {
					 	successor[suc_cnt] = elements[elem].m_data[i];
					 	suc_cnt++;
					 }
					 stack_pointer--;
			         for (i=(vert+1)%size; i!=(vert)%size; i=(i+1)%size)
						 if (neighbour[elem].m_data[i] >= 0) {
							 stack_pointer++;
							 integer_stack[stack_pointer] = neighbour[elem].m_data[i];
						 }
				 }
				 elem = m_linTree[cnt];
				 vert = m_linTreeParent[elem];

				 //  root of a tree - compute rotation matrix
	             PiVector vec = m_geom.getElement(m_linTree[cnt]);
	             // The root is turned toward the z axis by d times the angle between its normal
	             // and z, about the line through its first vertex along normal × z. When the two
	             // are parallel the cross product vanishes and no rotation is applied. The part is
	             // then raised by d times the gap between the original centre of gravity height
	             // and that vertex's height.
	             normalOfElement(m_linTree[cnt], normal_act);
	             angle = PdVector.angle(normal_act,zUnitVec);
	             angle *= d;
	             hvec.cross(normal_act,zUnitVec);
	             if (hvec.sqrLength() < 1.0e-10)
	                mat = null;
	             else
	             	mat = PuReflect.rotateLine(m_geom.getVertex(vec.m_data[0]),hvec,angle*Math.PI/180);
				 deltaz = m_geom.getVertex(vec.m_data[0]).m_data[2];
				 double cog = m_geomSave.getCenterOfGravity().m_data[2];

                 if (mat != null) {
	                 for (i=0; i<suc_cnt; i++) {
	                    vertex = m_geom.getVertex(successor[i]);
	                    hvec.copy(vertex);
						vertex.leftMultAffin(mat,hvec,true);
						vertex.m_data[2] += d*(cog-deltaz);
	                 }
	             }
				 else
				 {
					 for (i=0; i<suc_cnt; i++) {
	                    vertex = m_geom.getVertex(successor[i]);
						vertex.m_data[2] += d*(cog-deltaz);
	                 }
				 }
				 cnt--;
				 suc_cnt = 0;
			 } else {
				 // For a non-root, the same walk starts at the element itself, collecting its own
				 // off-hinge corners and those of its whole subtree, because its parent side is
				 // excluded from the start.
				 stack_pointer = 0;
				 integer_stack[0] = elem;
				 while (stack_pointer >= 0) {
					 elem = integer_stack[stack_pointer];
					 vert = m_linTreeParent[elem];
					 size = elements[elem].getSize();
			         for (i=(vert+3)%size; i!=(vert+1)%size; i=(i+1)%size) {
					 	successor[suc_cnt] = elements[elem].m_data[i];
					 	suc_cnt++;
					 }
					 stack_pointer--;
			         for (i=(vert+1)%size; i!=(vert)%size; i=(i+1)%size)
						 if (neighbour[elem].m_data[i] >= 0) {
							 stack_pointer++;
							 integer_stack[stack_pointer] = neighbour[elem].m_data[i];
						 }
				 }
				 elem = m_linTree[cnt];
				 vert = m_linTreeParent[elem];
		         //  neighbour elements
		         PiVector vec = m_geom.getElement(m_linTree[cnt]);
	             size = vec.getSize();
	             pre = m_linTreeParent[m_linTree[cnt]];
	             PiVector parent_vec = m_geom.getElement(neighbour[m_linTree[cnt]].m_data[pre]);
	             // When the hinge's first corners match at these positions, the two elements run
	             // the shared edge in the same direction, i.e. they are oriented oppositely. The
	             // parent normal is then negated, so the dihedral angle compares like-oriented
	             // normals.
	             if (vec.m_data[(pre+1)%size] == parent_vec.m_data[(m_geom.getOppVertexLocInd(m_linTree[cnt],pre)+1)%parent_vec.getSize()]) {
	                normalOfElement(m_linTree[cnt], normal_act);
	                normalOfElement(neighbour[m_linTree[cnt]].m_data[pre], normal_pre);
	                normal_pre.multScalar(-1);
	             } else {
	                normalOfElement(m_linTree[cnt], normal_act);
	                normalOfElement(neighbour[m_linTree[cnt]].m_data[pre], normal_pre);
	             }
	             angle = PdVector.angle(normal_act,normal_pre);
				 // With FLATTEN_ALONG_TREE and depth D, a hinge at level L (the larger of the
				 // element's and its parent's level) gets its full angle once d·D ≥ L, a fraction
				 // 1 + d·D − L while d·D is less than one below L, and nothing before that. With D
				 // = 4 and d = 0.6, d·D = 2.4: levels 1 and 2 turn fully, level 3 turns 0.4 of its
				 // angle and level 4 not at all.
				 if (m_flattenVersion == FLATTEN_UNIFORMLY)
	             	angle *= d;                                                		//  scale rotation by d
				 else								//  level animation along the tree
					 if (m_linTreeLevel[elem] == 0) {
	                	angle *= d;                                                 // only one part
					 } else {
						 int	level = m_linTreeLevel[elem];
						 if (neighbour[elem].m_data[pre] > -1 &&
								 m_linTreeLevel[neighbour[elem].m_data[pre]] > level)
										level = m_linTreeLevel[neighbour[elem].m_data[pre]];
						if (d*m_linTreeDepth - level >= 0) {		//  no modification
							angle *= 1.;
						} else if (d*m_linTreeDepth - level >= -1) {
							angle *= 1 + d*m_linTreeDepth - level;
						} else {
							angle *= 0.;
						}

					}
	             // The sign of the determinant of [hinge, own normal, parent normal] picks the
	             // rotation direction about the hinge axis.
	             hvec.sub(m_geom.getVertex(vec.m_data[(pre+2)%size]),m_geom.getVertex(vec.m_data[(pre+1)%size]));    	// rotation axis
	             test.setColumn(0,hvec);
	             test.setColumn(1,normal_act);
	             test.setColumn(2,normal_pre);

	             if (test.det()<0)
	                   angle = -angle;
				hvec.sub(m_geom.getVertex(vec.m_data[(pre+2)%size]),m_geom.getVertex(vec.m_data[(pre+1)%size]));
				// A hinge shorter than 1e-5 (squared length below 1e-10) gives no rotation axis,
				// and the subtree is left unrotated.
				if (hvec.sqrLength() < 1.0e-10) {
					mat = null;
				} else {
					mat = PuReflect.rotateLine(m_geom.getVertex(vec.m_data[(pre+1)%size]),hvec,angle*Math.PI/180);
				}
				if (mat != null) {
				 for (j=0; j<suc_cnt; j++) {
					vertex = m_geom.getVertex(successor[j]);
	                hvec.copy(vertex);
					vertex.leftMultAffin(mat,hvec,true);
				 }
				}
				cnt--;
				suc_cnt = 0;
			 }
		 }

		//
		//  translate parts
		//
		for (i=0; i<m_vertOfPolygons.length; i++) {
			for (j=0; j<m_vertOfPolygons[i].length; j++) {
				if (m_BBoxdata[i][2] == 0.0) {
					vertices[m_vertOfPolygons[i][j]].m_data[0] += d*(m_translatePolygons[i][0] - m_BBoxdata[i][0]);
					vertices[m_vertOfPolygons[i][j]].m_data[1] += d*(m_translatePolygons[i][1] - m_BBoxdata[i][1]);
				} else {
					double help = vertices[m_vertOfPolygons[i][j]].m_data[0];
					vertices[m_vertOfPolygons[i][j]].m_data[0] += d*(-vertices[m_vertOfPolygons[i][j]].m_data[1] -
							                                      vertices[m_vertOfPolygons[i][j]].m_data[0])+
							                                      d*(m_translatePolygons[i][0] + m_BBoxdata[i][3]);
					vertices[m_vertOfPolygons[i][j]].m_data[1] += d*(help-vertices[m_vertOfPolygons[i][j]].m_data[1])+
							                                      d*(m_translatePolygons[i][1] - m_BBoxdata[i][0]);
				}
			}
		}

		//  fix an element
		if (m_bFixElem && m_fixedElement >= 0
					   && m_fixedElement < numOfElem)
			fixElement(m_fixedElement);

		//  update geometry
		m_geom.makeElementNormals();
		m_geom.makeVertexNormals();

		// Update polygon set.
		if (m_bShowPolygonSet) {
			flattenPolygonSet();
		}
	}

	/**
	 * Copy the current vertex positions of the geometry into the polygon set.
	 */
	private void flattenPolygonSet() {
		// Polygon-set vertex k is the k-th element corner in element order, the same layout
		// setGeometry built. This holds as long as the element count and element sizes are
		// unchanged.
		int noe, i, j, elSize, index = 0;
		noe = m_geom.getNumElements();
		for (i=0; i<noe; i++) {
			PiVector element = m_geom.getElement(i);
			elSize = element.getSize();
			for (j=0; j<elSize; j++) {
				m_polygonSet.getVertex(index).copy(m_geom.getVertex(element.m_data[j]));
	            index++;
	        }
	    }
	}


	/** Store edges. Tags the edges of the unfolding tree on the original geometry
	 * and opens the geometry dialog of the viewer.
	 * <p>
	 */
	public void storeEdges() {
		// The unfolded state is cloned and the time remembered, so the net can be put back after
		// the edges are tagged on the original mesh.
		double time = m_anim.getTime();
		PgElementSet unfoldedGeom = (PgElementSet)m_geom.clone();

		PgGeometryIf sg = m_display.getSelectedGeometry();
		m_display.selectGeometry(m_geom);
		boolean bIsShowingPolygonSet = m_display.containsGeometry(m_polygonSet);
		if (bIsShowingPolygonSet)
			m_display.removeGeometry(m_polygonSet);
		m_geom.copy(m_geomSave);
		boolean bHasEdgeStars = m_geom.isEnabledEdges();
		m_geom.setEnabledEdges(true);
		PgEdgeStar[] edgeStar = m_geom.makeEdgeStars();
		int i, starSize, numEdges = edgeStar.length;
		// An interior edge is tagged when it is the parent edge of either element it joins, i.e.
		// an edge glued in the tree; only m_linTreeParent and the star's local indices decide
		// this. All other edges, whether cut or boundary, lose tag 1.
		for(i=0;i<numEdges;i++) {
			starSize = edgeStar[i].getValence();
			if (starSize==2 && (m_linTreeParent[edgeStar[i].getElementInd(0)] == edgeStar[i].getNeighbourLocInd(0) ||
									m_linTreeParent[edgeStar[i].getElementInd(1)] == edgeStar[i].getNeighbourLocInd(1)))
				edgeStar[i].setTag(1);
			else
				edgeStar[i].clearTag(1);
		}
		if (m_display != null && m_display.getViewer() != null)
			m_display.getViewer().showDialog(47);
		m_geom.setEnabledEdges(bHasEdgeStars);
		if (bIsShowingPolygonSet)
			m_display.addGeometry(m_polygonSet);
		m_display.selectGeometry(sg);
		// Restoring the clone and rerunning timestep puts the net and the tabs back at the
		// remembered time.
		m_geom.copy(unfoldedGeom);
		timestep(time);
	}

	/** Enable fixing of an element and picking of the fixed element.
	 * <p>
	 * @param flag	enable fixing and picking of an element
	 */
	public void setEnabledFixingElement(boolean flag) {
		m_bFixElem				= flag;
		m_bPickFixElem			= flag;
	}

	/** Determine if fixing of an element is enabled.
	 * <p>
	 * @return bFix	is set to true when an element is fixed
	 */
	public boolean isEnabledFixingElement() {
		return m_bFixElem;
	}

	/** Set element to be fixed on the geometry. If fixed element is set then this element keeps
	 * its real position during flattening.
	 * <p>
	 * @param anIndex  index of element to be fixed. Negative values will declare no element to be fixed.
	 */
	public void setFixedElement(int anIndex) {
		m_fixedElement		= anIndex;
	}

	/** Get element index that has been fixed on the geometry.
	 * <p>
	 * @return anIndex  index of element that has been fixed
	 */
	public int getFixedElement() {
		return m_fixedElement;
	}

	/** Show the geometry centered and adjust its size according to actual bounding box. If false then
	 * element will only be positioned not scaled.
	 * <p>
	 * @param flag		true if geometry should be centered and adjusted to screen size
	 */
	public void fitGeometry(boolean flag) {
		m_bAutoFit = flag;
	}

	/** Determine if geometry will be showed with proper size and position.
	 * <p>
	 * @return flag		true if geometry is centered and adjusted to screen size
	 */
	public boolean isFittingGeometry() {
		return m_bAutoFit;
	}

	/** Matrix for computing the transformation to fix one element. */
	private PdMatrix  m_eq,m_trafo;
	/** vectors for storing the coordinates of neighbours for computing the transformation to fix one element. */
	private PdVector  m_tri,m_oriTri,m_trans;

	/** Transform the geometry such that the selected element keeps its original position.
	 * <p>
	 * @param element	element which will be fixed
	 */
	private void fixElement(int element) {
		// Builds the linear map T that takes the element's current frame to its frame on the
		// surface. Each frame consists of edge 1−0, edge last−0 and their unit normal. The 9×9
		// system is block diagonal, with the current frame vectors as rows of each 3×3 block. Its
		// unknowns are the rows of T, and the right-hand side is the transposed original frame,
		// which gives T·current_i = original_i for all three frame vectors.
		if (m_eq == null) {
			m_eq		= new PdMatrix(9);
			m_tri		= new PdVector(9);
			m_oriTri	= new PdVector(9);
			m_trafo		= new PdMatrix(3);
			m_trans		= new PdVector(3);
		}
		int[] elem		= m_geom.getElement(element).m_data;
		int[] elemOrig  = m_geomSave.getElement(element).m_data;
		PdVector[] vert	= m_geom.getVertices();
		PdVector[] vertOrig  = m_geomSave.getVertices();
		int i, j, pre;
		double[] tri	= m_tri.m_data;
		double[] orig	= m_oriTri.m_data;
		pre				= elem.length-1;
		PdVector help = new PdVector(3);
		for (i=0; i<3; i++) {
			tri[i]		= vert[elem[1]].m_data[i]-vert[elem[0]].m_data[i];
			tri[i+3]	= vert[elem[pre]].m_data[i]-vert[elem[0]].m_data[i];
			orig[i]		= vertOrig[elemOrig[1]].m_data[i]-vertOrig[elemOrig[0]].m_data[i];
			orig[i+3]	= vertOrig[elemOrig[pre]].m_data[i]-vertOrig[elemOrig[0]].m_data[i];
		}
		help.m_data[0] = tri[1]*tri[5] - tri[2]*tri[4];
		help.m_data[1] = tri[2]*tri[3] - tri[0]*tri[5];
		help.m_data[2] = tri[0]*tri[4] - tri[1]*tri[3];
		help.normalize();
		for (i=0; i<3; i++)
			tri[6+i]	= help.m_data[i];

		help.m_data[0] = orig[1]*orig[5] - orig[2]*orig[4];
		help.m_data[1] = orig[2]*orig[3] - orig[0]*orig[5];
		help.m_data[2] = orig[0]*orig[4] - orig[1]*orig[3];
		help.normalize();
		for (i=0; i<3; i++)
			orig[6+i]	= help.m_data[i];

		// Block k of m_eq, rows and columns 3k to 3k+2, holds the current edge 1, edge 2 and
		// normal as its three rows.
		m_eq.setConstant(0.0);
		j = 0;
		for(i=0;i<3;i++) {
			m_eq.m_data[i][0] = tri[j++];
			m_eq.m_data[i][1] = tri[j++];
			m_eq.m_data[i][2] = tri[j];
			j++;
		}
		j = 0;
		for(i=3;i<6;i++) {
			m_eq.m_data[i][3] = tri[j++];
			m_eq.m_data[i][4] = tri[j++];
			m_eq.m_data[i][5] = tri[j];
			j++;
		}
		j = 0;
		for(i=6;i<9;i++) {
			m_eq.m_data[i][6] = tri[j++];
			m_eq.m_data[i][7] = tri[j++];
			m_eq.m_data[i][8] = tri[j];
			j++;
		}
		// tri serves as scratch here: it holds a copy of orig so that the off-diagonal entries of
		// orig can be swapped, which transposes its 3×3 layout.
		for(i=0;i<9;i++)
			tri[i] = orig[i];

		//  transposition of equation system
		orig[1] = tri[3];
		orig[2] = tri[6];
		orig[3] = tri[1];
		orig[5] = tri[7];
		orig[6] = tri[2];
		orig[7] = tri[5];

		// Inverting m_eq and multiplying solves the system. The solution lands in m_tri, whose
		// array is tri, and is read back row by row into m_trafo.
		PnMatrix.invert(m_eq.m_data, m_eq.m_data, 9);

		m_tri.leftMultMatrix(m_eq, m_oriTri);

		double[][] trafo	= m_trafo.m_data;
		int k	= 0;
		for (i=0; i<3; i++)
			for (j=0; j<3; j++)
				trafo[i][j]	= tri[k++];
		// Every vertex becomes T(v − p) + q, where p is the element's first corner now and q the
		// same corner on the surface. The fixed element returns to its surface position and the
		// rest of the net follows it. m_trans and m_trafo are kept for transformSplice.
		m_trans.copyArray(vert[elem[0]]);
		j	= m_geom.getNumVertices();
		for (i=0; i<j; i++) {
			vert[i].sub(m_trans);
			help.copyArray(vert[i]);
			vert[i].leftMultMatrix(m_trafo, help);
			vert[i].add(vertOrig[elemOrig[0]]);
		}
	}	//	fixElement


	/** Helper method to determine the element with nearest distance to the center of gravity.
	 * <p>
	 * @return nearElem		index of nearest element
	 */
	protected int computeCenterElement() {
        // Uses the plain average of each element's corners, without area weighting, and compares
        // squared distances. Ties keep the lower index, and an element set with no elements yields
        // 0.
        PdVector cg = m_geom.getCenterOfGravity();
		int j, e, noe = m_geom.getNumElements();
        PiVector[] element = m_geom.getElements();
        int[] elem;
		PdVector vhelp;
        PdVector[] vert = m_geom.getVertices();
        double dist, minDist = Double.POSITIVE_INFINITY;
		int minElem = 0;

		vhelp = new PdVector(3);
        for (e=0; e<noe; e++) {
			elem = element[e].m_data;
			vhelp.copyArray(vert[elem[0]]);
			for (j = 1; j<elem.length; j++)
				vhelp.add(vert[elem[j]]);
			vhelp.multScalar(1./elem.length);
			dist = PdVector.sqrDist(vhelp, cg);
			if (dist < minDist) {
				minElem = e;
				minDist = dist;
			}
		}
		return minElem;
	}	//	computeCenterElement

	/** Determine whether splices are shown when geometry is flattened.
	 * <p>
	 * @return bShow		is set to true if splices are showed
	 */
	public boolean isShowingSplices() {
		return m_showSplice;
	}

	/** Switch between on showing or hiding the splices.
	 * <p>
	 * @param flag		set true if splices will be shown and false if not
	 */
	public void showSplices(boolean flag) {
		m_showSplice = flag;
		if (m_showSplice)
			showSplices();
		else
			removeSplice();
	}

	/** Display the boundary corrections (splices) in the correct size. The splices are shown
	 * if the corresponding check box is set and also the surface is totally flattened. */
	protected void showSplices() {
		// computeSplices works on x and y only and places tabs at the height of the original
		// centre of gravity. With fixing on, the net is therefore first flattened without the
		// fixed element, the tabs are built in that plane, then the net is flattened again with
		// fixing and the tabs are moved by the same transformation. Setting m_fixedElement to -1
		// is how flatten is told to skip fixElement.
		if (m_isFlat && m_showSplice) {
            m_bSpliceUpdate = true;
			if(m_splice == null) {	//	initialize splices
				m_splice = new PgElementSet(3);
				m_splice.setName(PsConfig.getMessage(true, 45000, "Tabs of unfolded Geometry"));
				m_splice.setGlobalElementColor(Color.white);
                m_splice.setGlobalElementBackColor(Color.white);
                m_splice.addUpdateListener(this);
                if (m_bFixElem) {
					int keepFixElem = m_fixedElement;
					m_fixedElement = -1;
                    flatten(1.0);
					computeSplices();
					m_fixedElement = keepFixElem;
					flatten(1.0);
					transformSplice();
				} else
					computeSplices();
				// A newly made tab set is added to every display that shows the geometry.
				Enumeration enm = m_geom.getDisplayList().elements();
                while (enm.hasMoreElements()) {
                    PvDisplayIf disp = (PvDisplayIf)enm.nextElement();
                    disp.addGeometry(m_splice);
                }
			} else {
                if (m_bFixElem) {
					int keepFixElem = m_fixedElement;
					m_fixedElement = -1;
					flatten(1.0);
					computeSplices();
					m_fixedElement = keepFixElem;
					flatten(1.0);
					transformSplice();
				} else {
					computeSplices();
				}
				if(! m_splice.isVisible())
					m_splice.setVisible(true);
			}
            m_splice.update(m_splice);
            m_bSpliceUpdate = false;
        } else {
			// Outside the flat state the tabs are hidden but kept, so they can be shown again
			// without being rebuilt from scratch.
			if (m_splice != null && m_splice.isVisible()) {
                m_bSpliceUpdate = true;
				m_splice.setVisible(false);
                m_splice.update(m_splice);
                m_bSpliceUpdate = false;
            }
		}
	} // showSplices


    /** Transform splices by same linear transformation as was used to transform fixed element.
	  */
    private void transformSplice() {
        // Repeats fixElement's last step on the tab vertices: subtract the element's earlier
        // corner, apply m_trafo, then add the saved corner. It depends on m_trafo and m_trans from
        // the last fixElement call.
        if (m_isFlat && m_showSplice && m_bFixElem && m_trafo != null && m_fixedElement >= 0) {
            int i, nov;
            PdVector[] vert = m_splice.getVertices();
			PdVector fixVertSave = m_geomSave.getVertex(m_geomSave.getElement(m_fixedElement).m_data[0]);
			nov = m_splice.getNumVertices();
			PdVector help = new PdVector(3);
			for (i=0; i<nov; i++) {
				vert[i].sub(m_trans);
				help.copyArray(vert[i]);
				vert[i].leftMultMatrix(m_trafo, help);
				vert[i].add(fixVertSave);
			}
        }
    }

    /** Computes splices for a flattened geometry.
	* <p>
	*/
	private void computeSplices() {
		//  cnt - number of cut edges of the geometry
		int cnt = 0, j,k;
        PiVector[] neighbour = m_geom.getNeighbours();
		PiVector[] neighbourCopy = m_geomSave.getNeighbours();
        PiVector[] elem = m_geom.getElements();
        int numOfElem = m_geom.getNumElements();
        double avgEdgeLength = 0.;
        for (j=0; j<numOfElem; j++) {
        	int elSize = elem[j].getSize();
	 		for (k=0; k<elSize; k++)							// search for boundary
	         	if(j<neighbourCopy[j].m_data[k] && neighbour[j].m_data[k] == -1) {
					cnt++;
	             	if (m_bFixedSpliceSize)
	             		avgEdgeLength +=
	             			PdVector.dist(
								m_geom.getVertex(elem[j].m_data[(k+1)%elSize]),
								m_geom.getVertex(elem[j].m_data[(k+2)%elSize]));
	            }
		}
		avgEdgeLength /= cnt;
		m_splice.setNumElements(cnt);
		m_splice.setNumVertices( 4 * cnt );
		// Flip flags are kept while the number of cuts stays the same and reset to false when it
		// changes. Tab k uses slot k, which is vertcnt/4 in the loop below.
		if (m_bFlipSplice == null || m_bFlipSplice.length != cnt) {
			m_bFlipSplice = new boolean[cnt];
			for (j=0; j<cnt; j++)
				m_bFlipSplice[j] = false;
		}
        int vertcnt = 0;
		PdVector vec = new PdVector(3);
		vec.m_data[2] = m_geomSave.getCenterOfGravity().m_data[2];

		neighbour = m_geom.getNeighbours();
		neighbourCopy = m_geomSave.getNeighbours();
		PdVector[] vert = m_geom.getVertices();
		PdVector[] spVert = m_splice.getVertices();
		elem = m_geom.getElements();

        int vi0 = -1, vi1 = -1;
        int nLocInd = -1;
        double oppAngle0 = -1, oppAngle1 = -1;
		int numGeomVertices = m_geom.getNumVertices();
		// For every net vertex, totalAngle is the sum of the corner angles of the elements that
		// makeVertexStar lists for it, in radians, each taken in [0, 2π) with the element normal
		// as orientation. 360 degrees minus this sum is the free gap at that vertex in the net,
		// which caps how far a tab may lean over it. -1 marks vertices not yet summed.
		PdVector totalAngle = new PdVector(numGeomVertices);
		totalAngle.setConstant(-1);
		PgVertexStar vertexStar = new PgVertexStar();
		for(int i=0; i<numOfElem; i++) {
			int elSize = elem[i].getSize();
			for (j=0; j<elSize; j++) {
				// Each vertex is summed once, on its first encounter as a corner.
				if (totalAngle.m_data[elem[i].m_data[j]] < 0) {
					totalAngle.m_data[elem[i].m_data[j]] = 0;
					vertexStar.makeVertexStar(m_geom, elem[i].m_data[j], i);
					int vsSize = vertexStar.getSize();
					PiVector adjacentElement = vertexStar.getElement();
					PiVector localInd = vertexStar.getVertexLocInd();
					for (k=0; k<vsSize; k++) {
						PiVector el = m_geom.getElement(adjacentElement.m_data[k]);
						int es = el.getSize();
						int locInd = localInd.m_data[k];
						PdVector vv1 = PdVector.subNew(m_geom.getVertex(el.m_data[(locInd + es - 1) % es]) ,
														m_geom.getVertex(el.m_data[locInd]));
						PdVector vv2 = PdVector.subNew(m_geom.getVertex(el.m_data[(locInd + 1) % es]),
														m_geom.getVertex(el.m_data[locInd]));
						double a = PdVector.angleWithOrientation(vv2, vv1,
									m_geom.getElementNormal(adjacentElement.m_data[k]));
						if (a < 0)
							a += 2*Math.PI;
						totalAngle.m_data[elem[i].m_data[j]] += a;
					}
				}
			}
		}     // computation of totalAngle finished

        numOfElem = m_geom.getNumElements();
        for (j=0; j<numOfElem; j++) {
			for (k=0; k<elem[j].getSize(); k++)							// search for boundary
	             if(j<neighbourCopy[j].m_data[k] && neighbour[j].m_data[k] == -1) {
					//  find opposite vertex in triangle
					nLocInd = m_geomSave.getOppVertexLocInd(j, k);
					// True when the neighbour's corner after nLocInd is corner k+2 of element j,
					// i.e. the two elements run the edge in opposite directions. It decides which
					// corner angle belongs to which end of the edge.
					boolean bEdgeIsOriented = (m_geomSave.getElement(neighbourCopy[j].m_data[k]).m_data[(nLocInd+1)%elem[neighbourCopy[j].m_data[k]].getSize()]
						                == m_geomSave.getElement(j).m_data[(k+2)%elem[j].getSize()]);
 					double v0, v1, w0, w1;
					PdVector faceNormal;
					// An unflipped tab sits on element j's copy of the cut edge and is limited by
					// the corner angles of the neighbour across the cut. A flipped tab sits on the
					// neighbour's copy and is limited by element j's angles. v and w are the edge
					// ends in the xy plane, and vi0 and vi1 are their vertex indices.
					if (m_bFlipSplice[vertcnt/4]) {
                        faceNormal=m_geom.getElementNormal(neighbourCopy[j].m_data[k]);
                        v0 = vert[elem[neighbourCopy[j].m_data[k]].m_data[(nLocInd+1)%elem[neighbourCopy[j].m_data[k]].getSize()]].m_data[0];
						v1 = vert[elem[neighbourCopy[j].m_data[k]].m_data[(nLocInd+1)%elem[neighbourCopy[j].m_data[k]].getSize()]].m_data[1];
						w0 = vert[elem[neighbourCopy[j].m_data[k]].m_data[(nLocInd+2)%elem[neighbourCopy[j].m_data[k]].getSize()]].m_data[0];
						w1 = vert[elem[neighbourCopy[j].m_data[k]].m_data[(nLocInd+2)%elem[neighbourCopy[j].m_data[k]].getSize()]].m_data[1];
						vi0 = elem[neighbourCopy[j].m_data[k]].m_data[(nLocInd+1)%elem[neighbourCopy[j].m_data[k]].getSize()];
						vi1 = elem[neighbourCopy[j].m_data[k]].m_data[(nLocInd+2)%elem[neighbourCopy[j].m_data[k]].getSize()];
						if (bEdgeIsOriented) {
							PdVector vv1 = PdVector.subNew(vert[elem[j].m_data[(k+2)%elem[j].getSize()]], vert[elem[j].m_data[(k+1)%elem[j].getSize()]]);
							PdVector vv2 = PdVector.subNew(vert[elem[j].m_data[k]], vert[elem[j].m_data[(k+1)%elem[j].getSize()]]);
							oppAngle1 =  PdVector.angleWithOrientation(vv1, vv2, m_geom.getElementNormal(j));
							vv1 = PdVector.subNew(vert[elem[j].m_data[(k+3)%elem[j].getSize()]], vert[elem[j].m_data[(k+2)%elem[j].getSize()]]);
							vv2 = PdVector.subNew(vert[elem[j].m_data[(k+1)%elem[j].getSize()]], vert[elem[j].m_data[(k+2)%elem[j].getSize()]]);
							oppAngle0 =  PdVector.angleWithOrientation(vv1, vv2, m_geom.getElementNormal(j));
						} else {
							PdVector vv1 = PdVector.subNew(vert[elem[j].m_data[(k+2)%elem[j].getSize()]], vert[elem[j].m_data[(k+1)%elem[j].getSize()]]);
							PdVector vv2 = PdVector.subNew(vert[elem[j].m_data[k]], vert[elem[j].m_data[(k+1)%elem[j].getSize()]]);
							oppAngle0 =  PdVector.angleWithOrientation(vv1, vv2, m_geom.getElementNormal(j));
							vv1 = PdVector.subNew(vert[elem[j].m_data[(k+3)%elem[j].getSize()]], vert[elem[j].m_data[(k+2)%elem[j].getSize()]]);
							vv2 = PdVector.subNew(vert[elem[j].m_data[(k+1)%elem[j].getSize()]], vert[elem[j].m_data[(k+2)%elem[j].getSize()]]);
							oppAngle1 =  PdVector.angleWithOrientation(vv1, vv2, m_geom.getElementNormal(j));
						}
					} else {
						faceNormal=m_geom.getElementNormal(j);
                        v0 = vert[elem[j].m_data[(k+1)%elem[j].getSize()]].m_data[0];
						v1 = vert[elem[j].m_data[(k+1)%elem[j].getSize()]].m_data[1];
						w0 = vert[elem[j].m_data[(k+2)%elem[j].getSize()]].m_data[0];
						w1 = vert[elem[j].m_data[(k+2)%elem[j].getSize()]].m_data[1];
						vi0 = elem[j].m_data[(k+1)%elem[j].getSize()];
						vi1 = elem[j].m_data[(k+2)%elem[j].getSize()];
						if (bEdgeIsOriented) {
							PdVector vv1 = PdVector.subNew(vert[elem[neighbourCopy[j].m_data[k]].m_data[(nLocInd+2)%elem[neighbourCopy[j].m_data[k]].getSize()]],
															vert[elem[neighbourCopy[j].m_data[k]].m_data[(nLocInd+1)%elem[neighbourCopy[j].m_data[k]].getSize()]]);
							PdVector vv2 = PdVector.subNew(vert[elem[neighbourCopy[j].m_data[k]].m_data[nLocInd]],
														vert[elem[neighbourCopy[j].m_data[k]].m_data[(nLocInd+1)%elem[neighbourCopy[j].m_data[k]].getSize()]]);
							oppAngle1 =  PdVector.angleWithOrientation(vv1, vv2,
									m_geom.getElementNormal(neighbourCopy[j].m_data[k]));
							vv1 = PdVector.subNew(vert[elem[neighbourCopy[j].m_data[k]].m_data[(nLocInd+3)%elem[neighbourCopy[j].m_data[k]].getSize()]],
															vert[elem[neighbourCopy[j].m_data[k]].m_data[(nLocInd+2)%elem[neighbourCopy[j].m_data[k]].getSize()]]);
							vv2 = PdVector.subNew(vert[elem[neighbourCopy[j].m_data[k]].m_data[(nLocInd+1)%elem[neighbourCopy[j].m_data[k]].getSize()]],
														vert[elem[neighbourCopy[j].m_data[k]].m_data[(nLocInd+2)%elem[neighbourCopy[j].m_data[k]].getSize()]]);
							oppAngle0 =  PdVector.angleWithOrientation(vv1, vv2,
									m_geom.getElementNormal(neighbourCopy[j].m_data[k]));
						} else {
							PdVector vv1 = PdVector.subNew(vert[elem[neighbourCopy[j].m_data[k]].m_data[(nLocInd+2)%elem[neighbourCopy[j].m_data[k]].getSize()]],
															vert[elem[neighbourCopy[j].m_data[k]].m_data[(nLocInd+1)%elem[neighbourCopy[j].m_data[k]].getSize()]]);
							PdVector vv2 = PdVector.subNew(vert[elem[neighbourCopy[j].m_data[k]].m_data[nLocInd]],
															vert[elem[neighbourCopy[j].m_data[k]].m_data[(nLocInd+1)%elem[neighbourCopy[j].m_data[k]].getSize()]]);
							oppAngle0 =  PdVector.angleWithOrientation(vv1, vv2,
									m_geom.getElementNormal(neighbourCopy[j].m_data[k]));
							vv1 = PdVector.subNew(vert[elem[neighbourCopy[j].m_data[k]].m_data[(nLocInd+3)%elem[neighbourCopy[j].m_data[k]].getSize()]],
															vert[elem[neighbourCopy[j].m_data[k]].m_data[(nLocInd+2)%elem[neighbourCopy[j].m_data[k]].getSize()]]);
							vv2 = PdVector.subNew(vert[elem[neighbourCopy[j].m_data[k]].m_data[(nLocInd+1)%elem[neighbourCopy[j].m_data[k]].getSize()]],
														vert[elem[neighbourCopy[j].m_data[k]].m_data[(nLocInd+2)%elem[neighbourCopy[j].m_data[k]].getSize()]]);
							oppAngle1 =  PdVector.angleWithOrientation(vv1, vv2,
									m_geom.getElementNormal(neighbourCopy[j].m_data[k]));
						}
					}
					// Angles from angleWithOrientation are moved into [0, 2π) so they can be
					// compared with the slope in degrees below.
					if (oppAngle0 < 0)
						oppAngle0 += 2*Math.PI;
					if (oppAngle1 < 0)
						oppAngle1 += 2*Math.PI;
					// first cut
					vec.m_data[0] = v0*(1.-SPLICES_FIRST) + w0*SPLICES_FIRST;
					vec.m_data[1] = v1*(1.-SPLICES_FIRST) + w1*SPLICES_FIRST;
                    spVert[vertcnt++].copyArray(vec);
					// second cut
					vec.m_data[0] = v0*SPLICES_FIRST + w0*(1.-SPLICES_FIRST);
					vec.m_data[1] = v1*SPLICES_FIRST + w1*(1.-SPLICES_FIRST);
                    spVert[vertcnt++].copyArray(vec);
					//third cut
					double spSizeFactor, spAlpha0, spAlpha1, sp10, sp11;
					double edgeLength = PdVector.dist(vert[elem[j].m_data[(k+1)%elem[j].getSize()]], vert[elem[j].m_data[(k+2)%elem[j].getSize()]]);
					// The height is a fraction of this edge. With fixed size it is the average cut
					// length times SPLICES_THIRD divided by this edge's length, so a 2-unit edge
					// with average 4 gets 0.2, i.e. 0.4 units high.
					if (m_bFixedSpliceSize && edgeLength > 1.0e-10) {
						spSizeFactor = avgEdgeLength*SPLICES_THIRD/edgeLength;
					} else
						spSizeFactor = SPLICES_THIRD;
					// The side slope in degrees is atan(height/SPLICES_SECOND); with height 0.1
					// and 0.325 that is about 17.1 degrees. Each end's slope is then capped by the
					// corner angle at that end and by the free gap 360 − totalAngle at that
					// vertex.
					if (SPLICES_SECOND == 0)
						spAlpha0 = 90;
					else
						spAlpha0 = 180/Math.PI*Math.atan(spSizeFactor/SPLICES_SECOND);
					spAlpha1 = spAlpha0;
					if (spAlpha0 > 180/Math.PI*oppAngle0)
						spAlpha0 = 180/Math.PI*oppAngle0;
					if (spAlpha1 > 180/Math.PI*oppAngle1)
						spAlpha1 = 180/Math.PI*oppAngle1;
					if (spAlpha0 > 360-180/Math.PI*totalAngle.m_data[vi0])
						spAlpha0 = 360-180/Math.PI*totalAngle.m_data[vi0];
					if (spAlpha1 > 360-180/Math.PI*totalAngle.m_data[vi1])
						spAlpha1 = 360-180/Math.PI*totalAngle.m_data[vi1];
					// sp10 and sp11 are how far the top corners sit in from v and from w, computed
					// as height/tan(slope). Uncapped, this gives back SPLICES_SECOND, e.g.
					// 0.1/tan(17.1°) ≈ 0.325. If they add up to more than the edge, both values
					// and the height are divided by their sum, so the top corners do not pass each
					// other.
					sp10 = spSizeFactor/Math.tan(Math.PI/180*spAlpha0);
					sp11 = spSizeFactor/Math.tan(Math.PI/180*spAlpha1);
					if (sp10+sp11 > 1.) {
	                   	double sum = sp10+sp11;
	                   	sp10 /= sum;
	                   	sp11 /= sum;
	                   	spSizeFactor /= sum;
	                }
					// rotatedEdge is the edge turned a quarter clockwise in the plane. The top
					// goes on that side when it agrees with edge × face normal, otherwise on the
					// opposite side. If the element's corners run counter-clockwise viewed from
					// the side its normal points to, this is the side away from the element.
					PdVector edge = new PdVector(w0-v0, w1-v1, 0);
					PdVector rotatedEdge = new PdVector(w1-v1, -w0+v0, 0);
					if (PdVector.dot(PdVector.crossNew(edge, faceNormal), rotatedEdge) > 0) {
						// Each top corner is a point on the edge plus height times the
						// perpendicular. The first lies sp11 in from w and the second sp10 in from
						// v, giving the quad order: base near v, base near w, top near w, top near
						// v.
						vec.m_data[0] = (-v1+w1)*spSizeFactor+v0*sp11+w0*(1-sp11);
						vec.m_data[1] = ( v0-w0)*spSizeFactor+v1*sp11+w1*(1-sp11);
						spVert[vertcnt++].copyArray(vec);
						vec.m_data[0] = (-v1+w1)*spSizeFactor+v0*(1-sp10)+w0*sp10;
						vec.m_data[1] = ( v0-w0)*spSizeFactor+v1*(1-sp10)+w1*sp10;
						spVert[vertcnt++].copyArray(vec);
					} else {
						vec.m_data[0] = ( v1-w1)*spSizeFactor+v0*sp11+w0*(1-sp11);
						vec.m_data[1] = (-v0+w0)*spSizeFactor+v1*sp11+w1*(1-sp11);
						spVert[vertcnt++].copyArray(vec);
						vec.m_data[0] = ( v1-w1)*spSizeFactor+v0*(1-sp10)+w0*sp10;
						vec.m_data[1] = (-v0+w0)*spSizeFactor+v1*(1-sp10)+w1*sp10;
						spVert[vertcnt++].copyArray(vec);

					}
	         	}
		}
		numOfElem = m_splice.getNumElements();
		// Tab k is the quad of vertices 4k to 4k+3, in the order written above.
		for (j=0; j<numOfElem; j++) {
			k = 4*j;
			m_splice.setElement(j, k, k+1, k+2, k+3);
		}

		//  data initialisation of showarray
		m_splice.makeVertexNormals();
		m_splice.makeElementNormals();
	} // computeSplices

	/***************************************************************************
	************************* Unfold / Fold ***********************************
	***************************************************************************/

	/**
	 * unfold the Geometry
	 */
	public void unfold() {
		flatten(1.);
	}

	/**
	 * fold back the Geometry
	 */
	public void refold() {
		flatten(0.);
	}

	private PdVector m_helpEdge1;
	private PdVector m_helpEdge2;

	/** Flag indicating that a time step of the animation is being processed. */
	protected boolean m_bAnimIsRunning;

	/** Determine the normal of an element.
	 * <p>
	 * @param elementIndex	is set to index of element to be considered
	 * @param normal	will contain normal of element
	 */
	private void normalOfElement(int elementIndex, PdVector normal) {
        // For a triangle the normal is (v0 − v1) × (v2 − v1). For larger elements the cross
        // products at every corner are summed before normalising. It reads the current positions
        // of m_geom and needs m_helpEdge1 and m_helpEdge2 from init or recompute.
        PiVector elem = m_geom.getElement(elementIndex);
        PdVector[] vert = m_geom.getVertices();
        normal.setConstant(0.);
        int len = elem.m_data.length;

        if (len == 3) {
			/*				v2
       				   / |
		 		   	  v0  |
				       \  |
					    \ |
						 v1			*/

			m_helpEdge1.sub(vert[elem.m_data[0]],vert[elem.m_data[1]]);
	        m_helpEdge2.sub(vert[elem.m_data[2]],vert[elem.m_data[1]]);
	        normal.m_data[0] += m_helpEdge1.m_data[1]*m_helpEdge2.m_data[2]-m_helpEdge1.m_data[2]*m_helpEdge2.m_data[1];
	        normal.m_data[1] += -m_helpEdge1.m_data[0]*m_helpEdge2.m_data[2]+m_helpEdge1.m_data[2]*m_helpEdge2.m_data[0];
	        normal.m_data[2] += m_helpEdge1.m_data[0]*m_helpEdge2.m_data[1]-m_helpEdge1.m_data[1]*m_helpEdge2.m_data[0];
		} else {
			for(int i=0;i<len;i++) {
				//    v2
				//  /  / \
				// v1 v0  v3
				m_helpEdge1.sub(vert[elem.m_data[i]],vert[elem.m_data[(i+1)%len]]);
				m_helpEdge2.sub(vert[elem.m_data[(i+2)%len]],vert[elem.m_data[(i+1)%len]]);
				normal.m_data[0] += m_helpEdge1.m_data[1]*m_helpEdge2.m_data[2]-m_helpEdge1.m_data[2]*m_helpEdge2.m_data[1];
				normal.m_data[1] += -m_helpEdge1.m_data[0]*m_helpEdge2.m_data[2]+m_helpEdge1.m_data[2]*m_helpEdge2.m_data[0];
				normal.m_data[2] += m_helpEdge1.m_data[0]*m_helpEdge2.m_data[1]-m_helpEdge1.m_data[1]*m_helpEdge2.m_data[0];
			}
		}

		normal.normalize();
    }

	/**
	 * computes the unfolded graph for the triangulated geometry
	 * all information for unfolding are stored in  m_linTree, m_linTreeParent, m_vertOfPolygons,
	 * m_BBoxdata, m_translatePolygons, m_numOfParts and isUnfold
	 */
	private void computeUnfolding() {
		if (m_geom == null) {
			PsDebug.warning("Missing Geometry. Set Geometry first.");
			return;
		}
		// Adjacency always comes from m_geomSave, so the tree is grown over the original
		// connectivity while the positions and element indices of m_geom are rewritten.
		PgElementSet geomSave = m_geomSave;
		PiVector[] neighbour = geomSave.getNeighbours();

		int i, j, numOfElem = m_geom.getNumElements();
		double[][] weights   = new double[numOfElem][];
		PiVector[] elements = m_geom.getElements();

		// weights[el][j] is the key offered to the neighbour across edge j. For WEIGHT_EDGELENGTH,
		// edges of length 3 and 5 give keys −3 and −5, so the neighbour over the 5-unit edge is
		// preferred.
		if (m_weight == WEIGHT_ELEMENTINDEX) {			// weight is symmetric to diagonal
			for (int el = 0; el < numOfElem; el++) {
				int k = elements[el].getSize();
				weights[el] = new double[k];
				for(j = 0; j < k; j++)
					weights[el][j] = Math.abs(el-neighbour[el].m_data[j]);
			}
		} else if (m_weight == WEIGHT_BY_SELECTION) {
			int index = 0;
			for (int el = 0; el < numOfElem; el++) {
				int k = elements[el].getSize();
				weights[el] = new double[k];
				for(j = 0; j < k; j++) {
					if (m_polygonIsSelected[index])
						weights[el][j] = 0.;
					else
						weights[el][j] = Double.POSITIVE_INFINITY;
					index++;
				}
			}
		} else {
			for (i = 0; i < numOfElem; i++) {		// store negative edge lengths
				int k = elements[i].getSize();
	        	weights[i] = new double[k];
	        	for(j = 0; j < k; j++)
	        		weights[i][j] = -m_geom.getEdgeLength(i,j);
				}
		}
		PwModel.shrink(m_geom, 1.);
		// vertex and element information of the geometry
		PdVector[] vertices = m_geom.getVertices();
		// This is Prim-style: each extracted element is fixed into the net, and its neighbours'
		// keys are then lowered by edge weight. An element extracted without a parent becomes the
		// root of a new part, and extractMin returning -1 ends the loop.
		PuPriorityQueue pqueue = new PuPriorityQueue(numOfElem,Double.MAX_VALUE);
		int u = -1, cnt = 0, n = -1;
		PdMatrix trafo_root = new PdMatrix(4);                   // transformation of 1st triangle to unfold
		PdVector zVec = new PdVector(0., 0., 1.), normal_root = new PdVector(3), vec=new PdVector(3), hvec = new PdVector(3);
		PdVector v=new PdVector(3), jv1=new PdVector(3);
		PdVector[] locCoo = new PdVector[2];
		locCoo[0] = new PdVector(3);
		locCoo[1] = new PdVector(3);
		// Every edge placed in the net is recorded with its bounding box [xmin, xmax, ymin, ymax].
		// edgetype true means the segment runs from (xmin, ymin) to (xmax, ymax), false from
		// (xmin, ymax) to (xmax, ymin), which is enough to rebuild its endpoints. edgeloc holds
		// the owning element and the edge's local index.
		double[][] edgeArray = new double[m_geom.getNumEdges()][4];
		boolean[]  edgetype = new boolean[edgeArray.length];
		int[][]    edgeloc = new int[edgeArray.length][2];
		int edgecnt = 0;
		boolean sameOrientation = true;
		boolean overlap = false;
		double[] basepnt = new double[2];
		double[][] flatVert = new double[3][2];
		double[] bBox=new double[4];
		int removeEdge = -1;
		double eps = 1.0e-10, b0, b1, x0, x1, a0, a1, d0, d1, s = -1., t = -1.;
		// The segment tests below use a tolerance of 1e-8.
		eps *= 100;

        while ((u = pqueue.extractMin()) != -1) { //  continue until all elements are visited
			int size = elements[u].getSize();

			// root will be unfolded
           if (m_linTreeParent[u] == -1) {
			  // A root is rotated about its first vertex into a plane parallel to xy and then
			  // shifted so that vertex has z 0. If its normal is already parallel to z, with zero
			  // angle or a vanishing cross product, z is simply set to 0.
			  normalOfElement(u, normal_root);
              double angle = PdVector.angle(normal_root,zVec);

			  // compute rotation matrix if possible
              hvec.cross(normal_root,zVec);
              if (hvec.sqrLength() < 1.0e-10)
                    trafo_root = null;
              else
                trafo_root = PuReflect.rotateLine(
                						vertices[elements[u].m_data[0]],
                						hvec,angle*Math.PI/180);
				  if (!(Math.abs(angle) < 1.0e-10) && trafo_root != null) {
					hvec.cross(normal_root,zVec);
					if (hvec.sqrLength() < 1.0e-10)
						trafo_root = null;
					else
						trafo_root = PuReflect.rotateLine(vertices[elements[u].m_data[0]],hvec,angle*Math.PI/180);
					trafo_root.m_data[2][3] -= vertices[elements[u].m_data[0]].m_data[2];
					for (i = 0; i < size; i++) {
						hvec.copy(vertices[elements[u].m_data[i]]);
						vertices[elements[u].m_data[i]].leftMultAffin(trafo_root, hvec,true);   	// transform vertices
						}
				} else {
					for (i = 0; i < size; i++)
						vertices[elements[u].m_data[i]].m_data[2] = 0;					//	in xy-plane
				}

				// The root's edges enter the edge list. With the convention that edge k joins
				// corners k+1 and k+2, the segment from corner i to corner i+1 has local index
				// i−1.
				edgecnt = size;
				for(i=0;i<size-1;i++){
	            edgeloc[i][0] = u;
	            edgeloc[i][1] = (i-1+size)%size;
	            if(vertices[elements[u].m_data[i]].m_data[0]<vertices[elements[u].m_data[i+1]].m_data[0]){
	               edgeArray[i][0] = vertices[elements[u].m_data[i]].m_data[0];
	               edgeArray[i][1] = vertices[elements[u].m_data[i+1]].m_data[0];
	          	   if(vertices[elements[u].m_data[i]].m_data[1]<vertices[elements[u].m_data[i+1]].m_data[1]){
	            	  edgeArray[i][2] = vertices[elements[u].m_data[i]].m_data[1];
	            	  edgeArray[i][3] = vertices[elements[u].m_data[i+1]].m_data[1];
	           		edgetype[i] = true;
	           	} else {
	           		  edgeArray[i][2] = vertices[elements[u].m_data[i+1]].m_data[1];
	            	  edgeArray[i][3] = vertices[elements[u].m_data[i]].m_data[1];
	           	  edgetype[i] = false;
	               }
	      	  }else{
	         	   edgeArray[i][0] = vertices[elements[u].m_data[i+1]].m_data[0];
	            	   edgeArray[i][1] = vertices[elements[u].m_data[i]].m_data[0];
	           	  if(vertices[elements[u].m_data[i]].m_data[1]<vertices[elements[u].m_data[i+1]].m_data[1]){
	           		  edgeArray[i][2] = vertices[elements[u].m_data[i]].m_data[1];
	           		  edgeArray[i][3] = vertices[elements[u].m_data[i+1]].m_data[1];
	           		edgetype[i] = false;
	           	} else {
	           		  edgeArray[i][2] = vertices[elements[u].m_data[i+1]].m_data[1];
	           		  edgeArray[i][3] = vertices[elements[u].m_data[i]].m_data[1];
	           		  edgetype[i] = true;
	           	  }
	      		}
				}
				edgeloc[size-1][0] = u;
	            edgeloc[size-1][1] = size-2;
	            if(vertices[elements[u].m_data[size-1]].m_data[0]<vertices[elements[u].m_data[0]].m_data[0]){
	               edgeArray[size-1][0] = vertices[elements[u].m_data[size-1]].m_data[0];
	               edgeArray[size-1][1] = vertices[elements[u].m_data[0]].m_data[0];
	          	   if(vertices[elements[u].m_data[size-1]].m_data[1]<vertices[elements[u].m_data[0]].m_data[1]){
	            	  edgeArray[size-1][2] = vertices[elements[u].m_data[size-1]].m_data[1];
	            	  edgeArray[size-1][3] = vertices[elements[u].m_data[0]].m_data[1];
	           	  edgetype[size-1] = true;
	          	 } else {
	           		  edgeArray[size-1][2] = vertices[elements[u].m_data[0]].m_data[1];
	            	  edgeArray[size-1][3] = vertices[elements[u].m_data[size-1]].m_data[1];
	           		  edgetype[size-1] = false;
	               }
	     	  }else{
	         	   edgeArray[size-1][0] = vertices[elements[u].m_data[0]].m_data[0];
	            	   edgeArray[size-1][1] = vertices[elements[u].m_data[size-1]].m_data[0];
	           	  if(vertices[elements[u].m_data[size-1]].m_data[1]<vertices[elements[u].m_data[0]].m_data[1]){
	           		  edgeArray[size-1][2] = vertices[elements[u].m_data[size-1]].m_data[1];
	           		  edgeArray[size-1][3] = vertices[elements[u].m_data[0]].m_data[1];
	           		edgetype[size-1] = false;
	          	 } else {
	           		  edgeArray[size-1][2] = vertices[elements[u].m_data[0]].m_data[1];
	           		  edgeArray[size-1][3] = vertices[elements[u].m_data[size-1]].m_data[1];
	           		  edgetype[size-1] = true;
	           	  }
	      		}

          	 m_linTree[cnt] = u;						// remember addition of active element
	         cnt++;

          } else {					//  rotate triangle onto previous element
          	//  go to the edge of the element and compute flatVert
	            v.sub(vertices[elements[u].m_data[(m_linTreeParent[u]+2)%size]],vertices[elements[u].m_data[(m_linTreeParent[u]+1)%size]]);
			    v.normalize();
			    jv1.sub(vertices[elements[u].m_data[m_linTreeParent[u]]],vertices[elements[u].m_data[(m_linTreeParent[u]+1)%size]]);
			    hvec.multScalar(v,PdVector.dot(v,jv1));
			    jv1.sub(hvec);
			    jv1.normalize();
			    locCoo[0].setSize(size);
			    locCoo[1].setSize(size);

                 vec = vertices[elements[u].m_data[(m_linTreeParent[u]+1)%size]];
                 for(int m=0;m<size;m++){
                    hvec.sub(vertices[elements[u].m_data[m]],vec);
                    locCoo[0].setEntry(m,PdVector.dot(v,hvec));
                    hvec.sub(vertices[elements[u].m_data[m]],vec);
                    locCoo[1].setEntry(m,PdVector.dot(jv1,hvec));
                 }
                 int nei, nei_size, opp;
                 nei = neighbour[u].m_data[m_linTreeParent[u]];
                 nei_size = elements[nei].getSize();
                 opp = geomSave.getOppVertexLocInd(u,m_linTreeParent[u]);

                 sameOrientation = true;
                 overlap = false;
                 // The same hinge is found in the parent, which is already flat. If the
                 // orientations differ, the x axis starts at the parent's corner opp+1, otherwise
                 // at opp+2, so it always starts at the flat copy of u's corner pre+1. The y axis
                 // is flipped to point away from the parent's opposite corner, which puts u on the
                 // far side of the hinge.
                 if (geomSave.getElement(u).m_data[(m_linTreeParent[u]+1)%size] == geomSave.getElement(nei).m_data[(opp+1)%nei_size]) {
                    sameOrientation = false;
                    v.sub(vertices[elements[nei].m_data[(opp+2)%nei_size]],vertices[elements[nei].m_data[(opp+1)%nei_size]]);
                    v.normalize();
                    jv1.m_data[0] = -v.m_data[1];
                    jv1.m_data[1] = v.m_data[0];
                    jv1.m_data[2] = 0;
                    hvec.sub(vertices[elements[nei].m_data[(opp)]],vertices[elements[nei].m_data[(opp+1)%nei_size]]);
                    if (PdVector.dot(jv1,hvec) > 0)
                        jv1.multScalar(-1);
                    basepnt[0] = vertices[elements[nei].m_data[(opp+1)%nei_size]].m_data[0];
                    basepnt[1] = vertices[elements[nei].m_data[(opp+1)%nei_size]].m_data[1];
                 } else {
                    v.sub(vertices[elements[nei].m_data[(opp+1)%nei_size]],
							vertices[elements[nei].m_data[(opp+2)%nei_size]]);
                    v.normalize();
                    jv1.m_data[0] = -v.m_data[1];
                    jv1.m_data[1] = v.m_data[0];
                    jv1.m_data[2] = 0;
                    hvec.sub(vertices[elements[nei].m_data[(opp)]],
							vertices[elements[nei].m_data[(opp+2)%nei_size]]);
                    if (PdVector.dot(jv1,hvec) > 0)
                        jv1.multScalar(-1);
                    basepnt[0] = vertices[elements[nei].m_data[(opp+2)%nei_size]].m_data[0];
                    basepnt[1] = vertices[elements[nei].m_data[(opp+2)%nei_size]].m_data[1];
                 }

                 if (flatVert.length != size)
                    flatVert = new double[size][2];
                 for (int m=0; m<size; m++){
                    flatVert[m][0] = basepnt[0] + locCoo[0].m_data[m]*v.m_data[0] + locCoo[1].m_data[m]*jv1.m_data[0] ;
                    flatVert[m][1] = basepnt[1] + locCoo[0].m_data[m]*v.m_data[1] +  locCoo[1].m_data[m]*jv1.m_data[1];
					}

				bBox[0] = flatVert[0][0];
				bBox[1] = flatVert[0][0];
				bBox[2] = flatVert[0][1];
				bBox[3] = flatVert[0][1];
				for(i=1; i<size; i++) {
						bBox[0] = Math.min(bBox[0], flatVert[i][0]);
						bBox[1] = Math.max(bBox[1], flatVert[i][0]);
						bBox[2] = Math.min(bBox[2], flatVert[i][1]);
						bBox[3] = Math.max(bBox[3], flatVert[i][1]);
					}

			// The parent's copy of the hinge is already in the edge list and touches u along its
			// full length, so it is excluded from the overlap test; its slot is remembered in
			// removeEdge.
			int removeEdgeElem = geomSave.getNeighbour(u).m_data[m_linTreeParent[u]];
			int removeEdgeLoc = geomSave.getOppVertexLocInd(u, m_linTreeParent[u]);

			// check whether the flattened element overlaps already flattened edges
            	 	for(i=0; i<edgecnt && !overlap; i++) {

            	 		// Edges whose bounding box misses u's box cannot cross it and are skipped.
            	 		if(edgeArray[i][0] > bBox[1] || edgeArray[i][1] < bBox[0] ||
            	 			edgeArray[i][2] > bBox[3] || edgeArray[i][3] < bBox[2])
            	 				continue;

						if(edgeloc[i][0] != removeEdgeElem || edgeloc[i][1] != removeEdgeLoc){
	            	 		if (edgetype[i]){ // endpoint, direction of edge
	            	 			b0 = edgeArray[i][0];
	            	 			b1 = edgeArray[i][2];
	            	 			x0 = edgeArray[i][1] - b0;
	            	 			x1 = edgeArray[i][3] - b1;
	            	 		} else {
	            	 			b0 = edgeArray[i][0];
	            	 			b1 = edgeArray[i][3];
	            	 			x0 = edgeArray[i][1] - b0;
	            	 			x1 = edgeArray[i][2] - b1;
	            	 		}
	            	 	// Only u's edges other than the hinge are tested, as segments a + s·d
	            	 	// against the stored b + t·x. A crossing strictly inside both segments is
	            	 	// an overlap. Meeting only at endpoints of both is allowed. An endpoint of
	            	 	// one lying inside the other counts as overlap when the cross-product sign
	            	 	// test puts the other end on the positive side. With noOverlaps set, no
	            	 	// overlap is reported.
	            	 	for(j = (m_linTreeParent[u] +2)%size; j != (m_linTreeParent[u] +1)%size;j = (j+1)%size){
							a0 	= flatVert[j][0];
		            	 		a1 	= flatVert[j][1];
		            	 		d0	= flatVert[(j+1)%size][0] - a0;
		            	 		d1	= flatVert[(j+1)%size][1] - a1;
	        				if (Math.abs(d1*x0-d0*x1) > eps) {
								s = ((a0-b0)*x1 - (a1-b1)*x0)/(d1*x0 - d0*x1);
								if(s>-eps && s<1+eps){
									t = ((a1-b1)*d0 - (a0-b0)*d1)/(d0*x1 - d1*x0);
									if(t>-eps && t<1+eps){
										if(s>eps && s<1-eps && t>eps && t<1-eps) {
											overlap = true;
											if (noOverlaps)
												overlap = false;
											break;
										} else  if( ((s<eps) || (s>1-eps)) && ((t<eps) || (t>1-eps))){
										} else  if(s<eps){
											if(x0*(a1+d1-b1) - x1*(a0+d0-b0)>0) {
												overlap = true;
												if (noOverlaps)
													overlap = false;
												break;
											}
										} else if(s>1-eps) {
											if (x0*(a1-b1) - x1*(a0-b0)>0) {
												overlap = true;
												if (noOverlaps)
													overlap = false;
												break;
											}
										} else if(t<eps) {
											if (d0*(b1+x1-a1) - d1*(b0+x0-a0)>0) {
												overlap = true;
												if (noOverlaps)
													overlap = false;
												break;
											}
										} else if(t>1-eps) {
											if (d0*(b1-a1) - d1*(b0-a0)>0) {
												overlap = true;
												if (noOverlaps)
													overlap = false;
												break;
											}
										}
									}
								}
	        				}
	        		}
        		} else {
        			removeEdge = i;
			}
        		}

		// An overlapping element is put back with key infinity and no parent. A later neighbour
		// may still offer it a finite key over another edge; otherwise it is extracted after all
		// finite keys and starts a new part.
		if (overlap) {
			pqueue.enqueue(u, Double.POSITIVE_INFINITY);
			m_linTreeParent[u] = -1;
		   	overlap = false;
	            continue;
	        }

			// Under WEIGHT_BY_SELECTION, an element reached over an unselected edge is treated the
			// same way, so only selected edges are glued.
			if (m_weight==WEIGHT_BY_SELECTION && m_linTreeParent[u] != -1 &&
						weights[u][m_linTreeParent[u]] == Double.POSITIVE_INFINITY) {
				pqueue.enqueue(u, Double.POSITIVE_INFINITY);
				m_linTreeParent[u] = -1;
				continue;
			}
	                // attach element to the parent edge
	                if (sameOrientation) {
					    // The hinge corners of u are renamed to the parent's vertex indices, so u
					    // shares those two vertices with its parent in the net. The flat
					    // coordinates then overwrite u's positions, with z set to 0.
					    elements[u].m_data[(m_linTreeParent[u]+1)%size] = elements[nei].m_data[(opp+2)%nei_size];
					    elements[u].m_data[(m_linTreeParent[u]+2)%size] = elements[nei].m_data[(opp+1)%nei_size];
					} else {
					    elements[u].m_data[(m_linTreeParent[u]+1)%size] = elements[nei].m_data[(opp+1)%nei_size];
					    elements[u].m_data[(m_linTreeParent[u]+2)%size] = elements[nei].m_data[(opp+2)%nei_size];
					}

                 for(i = 0; i<size;i++) {
							vertices[elements[u].m_data[i]].m_data[0] = flatVert[i][0];
							vertices[elements[u].m_data[i]].m_data[1] = flatVert[i][1];
							vertices[elements[u].m_data[i]].m_data[2] = 0;
                     	}
            	 		m_linTree[cnt] = u;
	            cnt++;

	        	for(i = 0; i<size-1; i++) {

				edgeloc[edgecnt][0] = u;
				edgeloc[edgecnt][1] = (i-1+size)%size;

				if(flatVert[i][0]<flatVert[i+1][0]) {
					edgeArray[edgecnt][0] = flatVert[i][0];
					edgeArray[edgecnt][1] = flatVert[i+1][0];
					if(flatVert[i][1] < flatVert[i+1][1]){
						edgeArray[edgecnt][2] = flatVert[i][1];
						edgeArray[edgecnt][3] = flatVert[i+1][1];
						edgetype[edgecnt] = true;
					} else {
						edgeArray[edgecnt][2] = flatVert[i+1][1];
						edgeArray[edgecnt][3] = flatVert[i][1];
						edgetype[edgecnt] = false;
					}
				} else {
					edgeArray[edgecnt][0] = flatVert[i+1][0];
					edgeArray[edgecnt][1] = flatVert[i][0];
					if(flatVert[i][1] < flatVert[i+1][1]){
						edgeArray[edgecnt][2] = flatVert[i][1];
						edgeArray[edgecnt][3] = flatVert[i+1][1];
						edgetype[edgecnt] = false;
					} else {
					edgeArray[edgecnt][2] = flatVert[i+1][1];
					edgeArray[edgecnt][3] = flatVert[i][1];
					edgetype[edgecnt] = true;
					}
				}
				edgecnt++;
			}

			// The closing edge from the last corner to corner 0 reuses the hinge's slot when one
			// was found during the overlap scan; otherwise it is appended.
			if(removeEdge>=0) {

				edgeloc[removeEdge][0] = u;
				edgeloc[removeEdge][1] = size-2;

				if(flatVert[size-1][0]<flatVert[0][0]){
					edgeArray[removeEdge][0] = flatVert[size-1][0];
					edgeArray[removeEdge][1] = flatVert[0][0];
					if(flatVert[size-1][1]<flatVert[0][1]){
						edgeArray[removeEdge][2] = flatVert[size-1][1];
						edgeArray[removeEdge][3] = flatVert[0][1];
						edgetype[removeEdge] = true;
					} else {
						edgeArray[removeEdge][2] = flatVert[0][1];
						edgeArray[removeEdge][3] = flatVert[size-1][1];
						edgetype[removeEdge] = false;
					}
				} else {
					edgeArray[removeEdge][0] = flatVert[0][0];
					edgeArray[removeEdge][1] = flatVert[size-1][0];
					if(flatVert[i][1]<flatVert[0][1]){
						edgeArray[removeEdge][2] = flatVert[size-1][1];
						edgeArray[removeEdge][3] = flatVert[0][1];
						edgetype[removeEdge] = false;
					} else {
						edgeArray[removeEdge][2] = flatVert[0][1];
						edgeArray[removeEdge][3] = flatVert[size-1][1];
						edgetype[removeEdge] = true;
					}
				}
				removeEdge = -1;
			} else {

				edgeloc[edgecnt][0] = u;
				edgeloc[edgecnt][1] = size-2;

				if(flatVert[size-1][0]<flatVert[0][0]){
					edgeArray[edgecnt][0] = flatVert[size-1][0];
					edgeArray[edgecnt][1] = flatVert[0][0];
					if(flatVert[size-1][1]<flatVert[0][1]){
						edgeArray[edgecnt][2] = flatVert[size-1][1];
						edgeArray[edgecnt][3] = flatVert[0][1];
						edgetype[edgecnt] = true;
					} else {
						edgeArray[edgecnt][2] = flatVert[0][1];
						edgeArray[edgecnt][3] = flatVert[size-1][1];
						edgetype[edgecnt] = false;
					}
				} else {
					edgeArray[edgecnt][0] = flatVert[0][0];
					edgeArray[edgecnt][1] = flatVert[size-1][0];
					if(flatVert[i][1]<flatVert[0][1]){
						edgeArray[edgecnt][2] = flatVert[size-1][1];
						edgeArray[edgecnt][3] = flatVert[0][1];
						edgetype[edgecnt] = false;
					} else {
						edgeArray[edgecnt][2] = flatVert[0][1];
						edgeArray[edgecnt][3] = flatVert[size-1][1];
						edgetype[edgecnt] = true;
					}
				}
				edgecnt++;
			}
		}

								//  test neighbour edges for update of keys and update pqueue
        for (i=0; i<size; i++) {
        	// Each neighbour still waiting gets the edge weight as its key if that is lower, and
        	// its parent becomes the local index in the neighbour that points back at u. Keys only
        	// decrease, so the recorded parent is the one over the cheapest edge seen so far.
        	n = neighbour[u].m_data[i];
      		if (n != -1 && pqueue.isElement(n)) {
	  	 		if (weights[u][i] < pqueue.getKey(n)) {
		   			for (j=0; j<neighbour[n].getSize(); j++) {
		       			if (neighbour[n].m_data[j] == u) {
			   				m_linTreeParent[n] = j;
			        		break;
             			}
          			}
          			pqueue.decreaseKey(n,weights[u][i]);		// update queue
	       		}
      		}
        } // for
    } // while queue

	//
	//  update parameters, position data and neighbour data of elements
	//

	m_geom.removeUnusedVertices();
    vertices = m_geom.getVertices();
	// Parts are laid out side by side before makeNeighbour rebuilds the neighbour table from the
	// renamed vertex indices. Later code reads an edge with no neighbour in that table, but one in
	// m_geomSave, as a cut.
	arrangeParts();
	m_isUnfold = true;
	m_geom.makeNeighbour();
	m_geom.makeElementNormals();
	m_geom.makeVertexNormals();

	PdVector[] bb = m_geom.getBounds();
	// The diagonal of the laid-out net is the end value for the camera fit interpolation.
	m_diamBB[1] = PdVector.dist(bb[0], bb[1]);
	}


	/**
	 * Packs the parts of the net into a grid of power-of-two cells, moves the vertices there and
	 * records per-part data for flatten. It relies on m_linTree listing each part contiguously
	 * with its root first, and on m_linTreeParent being -1 exactly at roots.
	 */
	private void arrangeParts() {
		int i, j, k;			// element and vertex indices; shifts for bounding boxes
		int numOfElem = m_geom.getNumElements();
		PiVector[] elements = m_geom.getElements();
		PdVector[] vertices = m_geom.getVertices();
		PgElementSet geomSave = m_geomSave;
		double help, dxmax = 0.0, dymax = 0.0;		//	size of largest bounding box
        //
		//    collect information about each element of the current part
		//
		m_numOfParts = 0;
		// The number of parts is the number of roots.
		for (i=0; i<numOfElem; i++)
			if (m_linTreeParent[i] == -1)          //  go to the next part
				m_numOfParts += 1;

		m_vertOfPolygons = new int[m_numOfParts][];			//  vertices of m_geom in every part
		j=0;
		k=0;
		// Walking m_linTree backwards, a part's children are counted before its root closes it.
		// The root adds all its corners, and each child adds size − 2, its corners off the hinge.
		// A part of one root triangle and two child triangles has 3 + 1 + 1 = 5 vertices. Parts
		// therefore come out in reverse order of m_linTree.
		for (i=numOfElem-1; i>=0; i--) {
			if (m_linTreeParent[m_linTree[i]] == -1) {
				j += elements[m_linTree[i]].getSize();			//  add size of element to number of vertices in the part
				m_vertOfPolygons[k] = new int[j];
				k++;
				j=0;
			} else {
				j += elements[m_linTree[i]].getSize() - 2;
			}
		}

		k=0;
		j=0;
		for (i=numOfElem-1; i>=0; i--) {
			if (m_linTreeParent[m_linTree[i]] == -1) {
				for (int l=0; l<elements[m_linTree[i]].getSize(); l++) {
					m_vertOfPolygons[k][j] = elements[m_linTree[i]].getEntry(l);		//  insert vertex index in array
					j++;
				}
				k++;
				j=0;
			} else {
				int size = elements[m_linTree[i]].getSize();
				for (int l=0; l<size-2; l++) {
					// Stepping backwards (parent − l, for l = 0 to size−3) from the corner
					// opposite the hinge covers exactly the corners not shared with the parent.
					m_vertOfPolygons[k][j] = elements[m_linTree[i]].getEntry(
						                        (m_linTreeParent[m_linTree[i]]-l+size)%size);		//  insert vertex index in array
					j++;
				}
			}
		}
        //
		//    compute bounding boxes of the parts
		//
		double [][] bBoxOfPoly = new double[m_numOfParts][2];		//  fields to store lengths and height of bounding box
		m_BBoxdata = new double[m_numOfParts][4];	//  bounding box data of a part

		// Each part's axis-aligned box is measured, and the largest width and largest height over
		// all parts are kept.
		for(i=0; i<m_numOfParts; i++) {			//  search for bounding box without rotation of the part
			double xmin, xmax, ymin, ymax;
		   	xmin = vertices[m_vertOfPolygons[i][0]].m_data[0];
		   	xmax = xmin;
		   	ymin = vertices[m_vertOfPolygons[i][0]].m_data[1];
		   	ymax = ymin;
		   	m_BBoxdata[i][0] = xmin;		//  initialization of the boundingBox
		   	m_BBoxdata[i][3] = ymax;
		   	m_BBoxdata[i][1] = ymin;

		   	for(j=1; j<m_vertOfPolygons[i].length; j++){
		      	 	if(vertices[m_vertOfPolygons[i][j]].m_data[0]>xmax)
		         	 xmax = vertices[m_vertOfPolygons[i][j]].m_data[0];
		      	else if(vertices[m_vertOfPolygons[i][j]].m_data[0]<xmin){
		         	xmin =  vertices[m_vertOfPolygons[i][j]].m_data[0];
		         	m_BBoxdata[i][0] = xmin;
		      	}
		      	if(vertices[m_vertOfPolygons[i][j]].m_data[1]>ymax){
		         	ymax = vertices[m_vertOfPolygons[i][j]].m_data[1];
		         	m_BBoxdata[i][3] = ymax;
			        }
			   	else if(vertices[m_vertOfPolygons[i][j]].m_data[1]<ymin){
			        ymin =  vertices[m_vertOfPolygons[i][j]].m_data[1];
				    m_BBoxdata[i][1] = ymin;
				   	}
				}
			bBoxOfPoly[i][0] = xmax-xmin;
			bBoxOfPoly[i][1] = ymax-ymin;
			if(bBoxOfPoly[i][0]>dxmax)
				dxmax = bBoxOfPoly[i][0];
			if(bBoxOfPoly[i][1]>dymax)
				dymax = bBoxOfPoly[i][1];
		}			// bounding box of the parts is computed

        //
		//    Place the bounding boxes on the screen
		//
		double ln2 = Math.log(2.);
			// If the largest width is more than twice the largest height, or the reverse, the
			// smaller is scaled up by the largest power of two not above their ratio. For width 10
			// and height 2 the ratio is 5, so the height becomes 2·4 = 8.
			if(dxmax>dymax){
				if (dxmax > 2*dymax)
					dymax = Math.pow(2,Math.floor(Math.log(dxmax/dymax)/ln2))*dymax;
			} else {
				if(dymax>2*dxmax)
					dxmax = Math.pow(2,Math.floor(Math.log(dymax/dxmax)/ln2))*dxmax;
				}
        int[] bBoxToNum = new int[m_numOfParts];
		int smallestBBox = 0;
		// Each part gets a size class. Class 2m is a cell of dxmax/2^m by dymax/2^m, and class
		// 2m+1 halves the width once more. With cell 10 × 8 and a part of 4 × 3, min(log2 2.5,
		// log2 2.67) floors to 1 and 4·4 is not below 10, so the part gets class 2, a 5 × 4 cell.
		// smallestBBox ends as the highest class.
		for(i=0; i<m_numOfParts; i++){
			double xmax = Math.log(dxmax/bBoxOfPoly[i][0])/ln2;
			double ymax = Math.log(dymax/bBoxOfPoly[i][1])/ln2;
			j = (int)Math.floor(Math.min(xmax,ymax));
			if(bBoxOfPoly[i][0]*Math.pow(2,j+1)<dxmax)
				j = 2*j+1;
			else
				j = 2*j;
			bBoxToNum[i] = j;
			if(j>smallestBBox)
				smallestBBox = j;
		}
        //
		//    sort parts by size class of their bounding box
		//

        PiVector[] NumToBBox = new PiVector[smallestBBox+1];
		for(i=0; i<smallestBBox+1; i++)
			NumToBBox[i] = new PiVector(0);
		for(i=0; i<m_numOfParts; i++){
			 NumToBBox[bBoxToNum[i]].addEntry(i);
		}

	     // help is the total area in class-0 cells, each part counting 2^−class. One class-0 part
	     // and three class-2 parts give 1.75, so 2 cells and a grid of ceil(sqrt(2)) = 2 rows.
	     int numOfBBoxes = 0;	 		//  number of bounding boxes with same size
		 help = 0;
		 for(i=0; i<smallestBBox+1; i++)
		 	help = help+NumToBBox[i].getSize()/Math.pow(2,i);
		 numOfBBoxes = (int)Math.ceil(help);
	     int numOfRows =(int) Math.ceil(Math.sqrt(numOfBBoxes));
        //
		//   translation of vertices of every part
		//

		m_translatePolygons = new double[m_numOfParts][2];
		// The grid is measured in cells of the highest class, and offset has numOfRows·2^ceil(S/2)
		// slots, one per fine row. offset[r] is the next free column in fine row r. Placing a part
		// of class i advances the column by its width in fine cells and marks all fine rows it
		// covers. When the column reaches offset.length, placement moves to the next row and
		// resumes at that row's free column.
		int actRow=0, actCol=0, l;
		i = (int)(numOfRows*Math.pow(2,Math.ceil((double)smallestBBox/2)));
		int[] offset = new int[i];
		PdVector cog = geomSave.getCenterOfGravity();
		double xLengthOfSmallestBBox = dxmax/Math.pow(2,Math.ceil((double)smallestBBox/2));
		double yLengthOfSmallestBBox = dymax/Math.pow(2,Math.floor((double)smallestBBox/2));
		xLengthOfSmallestBBox *= m_boxDistFactor;
		yLengthOfSmallestBBox *= m_boxDistFactor;
		// Classes are visited in increasing order, so the largest parts are placed first.
		for(i=0; i<smallestBBox+1; i++) {
			for(j=0; j<NumToBBox[i].getSize(); j++) {
				m_translatePolygons[NumToBBox[i].m_data[j]][0] = actCol*xLengthOfSmallestBBox;
				m_translatePolygons[NumToBBox[i].m_data[j]][1] = actRow*yLengthOfSmallestBBox;
				actCol += (int)Math.pow(2, Math.ceil((double)smallestBBox/2)-Math.ceil((double)i/2));
				l = actRow + (int)Math.pow(2, Math.floor((double)smallestBBox/2)-Math.floor((double)i/2));
				for(k=actRow; k<l; k++) {
					offset[k] = actCol;
				}

				while(actCol>=offset.length && actRow<offset.length-1){
					actRow++;
					actCol = offset[actRow];
				}
			}
		}

		// Each part is moved so the lower left corner of its box lands on its cell origin.
		for (i=0; i<m_vertOfPolygons.length; i++) {				//     move parts
			for (j=0; j<m_vertOfPolygons[i].length; j++) {
				if (m_BBoxdata[i][2] == 0.0) {
	                vertices[m_vertOfPolygons[i][j]].m_data[0] += m_translatePolygons[i][0]-m_BBoxdata[i][0];
		            vertices[m_vertOfPolygons[i][j]].m_data[1] += m_translatePolygons[i][1]-m_BBoxdata[i][1];
				} else {
					help = vertices[m_vertOfPolygons[i][j]].m_data[0];
					vertices[m_vertOfPolygons[i][j]].m_data[0] += -vertices[m_vertOfPolygons[i][j]].m_data[1]-
							                                      vertices[m_vertOfPolygons[i][j]].m_data[0]+
							                                       (m_translatePolygons[i][0]+m_BBoxdata[i][3]);
					vertices[m_vertOfPolygons[i][j]].m_data[1] += help-vertices[m_vertOfPolygons[i][j]].m_data[1]+
							                                       (m_translatePolygons[i][1]-m_BBoxdata[i][0]);
 				}
			}
		}

		// The net is then shifted so its centre of gravity in x and y matches the surface's. The
		// same shift is added to the targets, so flatten's interpolated translation ends at the
		// same place.
		PdVector new_cog=m_geom.getCenterOfGravity();
		double dx = cog.m_data[0]-new_cog.m_data[0], dy = cog.m_data[1]-new_cog.m_data[1];

		for(i=0; i<smallestBBox+1; i++) {
			for(j=0; j<NumToBBox[i].getSize(); j++) {
				m_translatePolygons[NumToBBox[i].m_data[j]][0] += dx;
				m_translatePolygons[NumToBBox[i].m_data[j]][1] += dy;
			}
		}
		for (i=0; i<m_vertOfPolygons.length; i++) {				//     center parts at original center of gravity
			for (j=0; j<m_vertOfPolygons[i].length; j++) {
				vertices[m_vertOfPolygons[i][j]].m_data[0] += dx;
				vertices[m_vertOfPolygons[i][j]].m_data[1] += dy;
			}
		}
		int numOfVert = m_geom.getNumVertices();
		// All net vertices lie at z 0 here, so adding the surface centre's height puts the whole
		// net at that height.
		for (i=0; i<numOfVert; i++)
			vertices[i].m_data[2] += cog.m_data[2];

	}


	/** Remove the current splices from the display lists of all viewers.
	 */
	protected void removeSplice() {
        if (m_splice == null)
            return;
        Enumeration enm = m_splice.getDisplayList().elements();
        while (enm.hasMoreElements()) {
            PvDisplayIf disp = (PvDisplayIf)enm.nextElement();
            disp.removeGeometry(m_splice);
            disp.update(disp);
        }
        if (m_splice.hasUpdateListener(this))
            m_splice.removeUpdateListener(this);
        m_splice = null;
	}

	/** Stop animation and wait until the current time step has finished.
	 */
	protected void stopAnimation() {
		// Polls m_bAnimIsRunning, which setTime holds during a step, every 100 ms up to 100 times,
		// about ten seconds in all. It warns if the step still has not finished by then.
		if (m_anim != null && m_anim.isRunning()) {
			m_anim.stop();
			int i;
			for (i=-10000; m_bAnimIsRunning && i < 0; i+=100) {
				try {
					Thread.sleep(100);
				} catch(Exception e) {}
			}
			if (i == 0)
				PsDebug.warning("animation has not been stopped properly.");
		}
	}

    /** Get animation used to compute flattening.
     * <p>
     * @return animation	animation used to compute flattening of surface
     */
    public PsAnimation getAnimation() {
    	return m_anim;
	}

    /** Determine the state of the animation.
     * <p>
     * @return flag true if no animation has been assigned
     */
    public boolean hasAnimation() {
    	if (m_anim == null)
			return true;
		else
			return false;
	}

    /** Set animation used to compute flattening.
     * <p>
     * @param anim	animation used to compute flattening of surface
     */
    public void setAnimation(PsAnimation anim) {
    	m_anim = anim;
	}

    /** Set time from animation.
     * <p>
     * @param timeEvent	time event whose time is used as parameter in animation
	 * @return b	false if time event could not be processed
     */
    public boolean setTime(PsTimeEvent timeEvent) {
    	// Time events arriving during improveUnfolding are dropped, because the improvement
    	// changes the mesh in place. The flag set around the step lets stopAnimation wait for it.
    	if (m_isImproving)
			return true;
		m_bAnimIsRunning = true;
		double time = timeEvent.getTime();
		timestep(time);
		m_bAnimIsRunning = false;
		return true;
    }

    /** Computes one timestep of animation.
     * <p>
     * @param time	time used to define parameter for animation
     */
    protected void timestep(double time) {
		// d is the time's position in the animation interval, so 25 on 0..100 gives 0.25, and
		// flatten and the tabs follow it. With auto fit, the camera is fitted to a size
		// interpolated between the surface and net diameters: 10 and 30 at t = 0.25 give 15.
		flatten((time-m_anim.getMinTime())/(m_anim.getMaxTime()-m_anim.getMinTime()));
		showSplices();
		if (m_bAutoFit && m_display != null) {
			PvCameraIf camIf = m_display.getCamera();
			if (camIf instanceof PvCamera) {
				PvCamera cam = (PvCamera)camIf;
				double t = (time-m_anim.getMinTime())/(m_anim.getMaxTime()-m_anim.getMinTime());
				cam.fit((1-t)*m_diamBB[0] + t*m_diamBB[1]);
			} else
				m_display.fit();
		}
		update(this);
	}


////////////////////////// Try to improve flattening of mesh //////////////////

	protected boolean	  		m_isImproving = false;
	/**
	 * When true, computeUnfolding never reports overlaps. improveUnfolding sets it for its final
	 * re-flatten, so the components it has just merged are not cut apart again.
	 */
	private boolean 	  		noOverlaps = false;					// don't allow overlaps

	/**
	 * m_bStopImproving is raised by stop() and checked between passes. m_bquickImprove skips the
	 * second improvement phase. m_bUpdateWhileImprove lets improveUnfolding flatten and redraw on
	 * its own. m_bNoImprove keeps flatten from starting an improvement while one is rebuilding the
	 * net.
	 */
	protected boolean	  		m_bStopImproving = false;
	protected boolean	  		m_bquickImprove = false;
	protected boolean	  		m_bUpdateWhileImprove = true;
	private boolean	  			m_bNoImprove = false;

	/**
	 * Component numbers are assigned in m_linTree order by assureElemTreeTable, starting at 0.
	 */
	protected int[]         	m_elemTreeTable;					// Tabelle, die Indices der Elemente auf Zusammhenangskomponentenzahlen abbildet
    protected Thread        	m_thread;


	/**
	 * improve flattening, by rotating the components in order to obtain as less components as possible
	 */
	public boolean improveUnfolding() {
		if(m_anim.isRunning() && m_bUpdateWhileImprove)
			stopAnimation();
		// Standalone calls first flatten fully with fixing off, so the vertices form the plain
		// unrotated net that the component moves work on.
		if (m_bUpdateWhileImprove) {
			int keepFixElement = m_fixedElement;
			m_fixedElement = -1;
			flatten(1.);
			m_fixedElement = keepFixElement;
		}
		m_isImproving	= true;
		// numComp is the number of parts before improvement; with one part or none there is
		// nothing to merge.
		int numComp = assureElemTreeTable(),					 // numComp anzahl der zsh-komp. vor verbesserung
			numCompAfter = numComp, numCompLoop = numComp+1;
		if(numComp<=1) {							// keine komponenten zum verbessern
			m_isImproving = false;
			return false;
		}

		boolean move = true;
		int cnt = 0, addRounds = 0;

		// versuche zsh komponenten zu verschmelzen indem man nur kleinere komp. freischneidet und rotiert
		move = false;
		// resort returns true when it moved nothing. Each such loop therefore repeats passes while
		// moves happen, at most 10 times, and stops at the first idle pass.
		for (cnt = 0; !move && cnt < 10;cnt++) {
			move = resort(false);
			numCompAfter = assureElemTreeTable();
			if (m_bStopImproving)
				break;
		}

		// try to merge components by alternately cutting off subcomponents of any size
		// and of smaller components only
		if (!m_bquickImprove) {
			// The second phase alternates passes that may move the larger side with passes that
			// only move smaller components. addRounds counts rounds that did not lower the
			// component count, and ten such rounds or a single component end the loop. A round
			// that lowers the count may redraw and then pauses 50 ms.
			improveLoop:
			while(addRounds<10 && numCompAfter>1){
				numCompLoop = numCompAfter;

				move = false;
				for (cnt = 0; !move && cnt < 10;cnt++) {
					move = resort(true);
					numCompAfter = assureElemTreeTable();
					if (m_bStopImproving)
						break improveLoop;
				}

				move = false;
				for (cnt = 0; !move && cnt < 10;cnt++) {
					move = resort(false);
					numCompAfter = assureElemTreeTable();
					if (m_bStopImproving)
						break improveLoop;
				}
				if(numCompLoop <= numCompAfter) {
					addRounds++;
				} else if (m_numOfParts != numCompAfter && m_bUpdateWhileImprove) {
					m_numOfParts = numCompAfter;
					update(this);
					try {Thread.sleep(50);	 } catch ( InterruptedException e ) { }
				}
			}
		}

		// setVertexPos restores surface positions by corner and rebuilds the neighbour table of
		// m_geom, which captures the new glue pattern.
		setVertexPos();		 									// setzt vertexpositionen nach den dreieck-rotationen
        m_geom.removeUnusedVertices();
		int i, numOfElem = m_geom.getNumElements();
		for(i = 0; i<numOfElem; i++)
			m_linTreeParent[i] = -1;

		m_isFlat = false;
		m_isUnfold = false;

		int j, noe = m_geom.getNumElements();
        // tmp is a deep copy of the saved neighbour table. The second PiVector.copy, after the
        // flatten, writes tmp back into neighSave. By the same argument order, the first copy puts
        // the current, improved neighbour rows into neighSave, so computeUnfolding grows its tree
        // only across edges glued by the improvement. The saved table is restored afterwards.
        PiVector tmp[] = new PiVector[noe];
        PiVector neighSave[] = m_geomSave.getNeighbours();
        PiVector neigh[] = m_geom.getNeighbours();
        for(i=0; i<noe; i++) {
            int size = neighSave[i].getSize();
            tmp[i] = new PiVector(size);
            for (j=0; j<size; j++) {
               tmp[i].m_data[j] = neighSave[i].m_data[j];
            }
        }
        PiVector.copy(neighSave, 0, neigh, 0, noe);
        noOverlaps = true;
		m_bNoImprove = true;
		flatten(1.);
		m_bNoImprove = false;
		noOverlaps = false;
        // The new tree gets a new fixed element, the one nearest the centre of gravity.
        m_fixedElement = computeCenterElement();
        PiVector.copy(neighSave, 0, tmp, 0, noe);
		m_isImproving = false;

		//  rebuild linTree
		rebuildLinTreeBreadthFirst();

		// The result reports whether the number of components changed.
		if (numComp == numCompAfter)
			return false;
		else
			return true;
	}

	/** Rebuild the linear tree by walking around each component, depth first.
	 */
	protected void rebuildLinTreeDepthFirst() {
		// Walks around each component like tracing its outline. From an element entered over edge
		// e, the walk tries the local edges after e in turn: it steps down into a neighbour and
		// appends it, or climbs back when it reaches the parent edge, and it ends on returning to
		// the root at the root's first edge. Children are thus appended in preorder, in the cyclic
		// order of local indices after the parent edge, which getSubComponent depends on.
		PiVector neigh[] = m_geom.getNeighbours();
		int i = 0;
		int pointer = 0;
		int numOfElem = m_geom.getNumElements();


		while(i<numOfElem) {
			// Wenn i keine Wurzel ist, weiterspringen
			if (m_linTreeParent[i] != -1) {
				i++;
				continue;
			}


			m_linTree[pointer] = i;
			pointer++;

			int j,h, size = neigh[i].getSize();
    		// The root's first existing neighbour starts the walk; a root with no neighbours forms
    		// its own component.
    		for (j=0; j<size && neigh[i].m_data[j] == -1; j++) { }

    		if (j == size) {
    			i++;
    			continue;
    		}

    		int elem = neigh[i].m_data[j];
    		size = neigh[elem].getSize();
    		int locInd = (m_geom.getOppVertexLocInd(i,j)+1)%size;

    		m_linTree[pointer] = elem;
    		pointer++;

    		while(elem != i || locInd != j) {

				// Reaching the parent edge means the subtree below elem is done. The walk climbs
				// back and resumes in the parent at the edge after the one that led to elem.
				if(locInd == m_linTreeParent[elem]) {
					//  walk back to the parent
    				h = elem;
    				elem = neigh[elem].m_data[locInd];
    				size = neigh[elem].getSize();
    				locInd = (m_geom.getOppVertexLocInd(h,locInd)+1)%size;
   				} else {
   					// Missing neighbours, whether cut or boundary, are passed over.
   					if(neigh[elem].m_data[locInd] == -1) {
	    				locInd = (locInd+1)%size;
	    				continue;
	    			}

    				h = elem;
    				elem = neigh[elem].m_data[locInd];
    				size = neigh[elem].getSize();
    				locInd = (m_geom.getOppVertexLocInd(h,locInd)+1)%size;
    				m_linTree[pointer] = elem;
    				pointer++;
    			}
    		}
    		i++;
    	}
    }

	/** Rebuild the linear tree by traversing each component breadth first.
	*/
	protected void rebuildLinTreeBreadthFirst(){
		// For the first element not yet listed, parent edges are followed up to its root, and the
		// root's component is then listed breadth-first. Components stay contiguous with the root
		// first, as arrangeParts and flatten require.
		int numOfElem = m_geom.getNumElements();
		boolean[] inTree = new boolean[numOfElem];
		int i=0;
		for(i=0;i<numOfElem;i++)
			inTree[i] = false;

		int inTreeP = 0;
		int extractP = 0;
		int insertP = 0;
		PiVector neigh[] = m_geom.getNeighbours();
		int size, elem=0;

		while(inTreeP<numOfElem) {
			elem = inTreeP;
			while(m_linTreeParent[elem] != -1) {
				elem = neigh[elem].m_data[m_linTreeParent[elem]];
			}

			m_linTree[insertP] = elem;
			inTree[elem] = true;
			insertP++;

			while (extractP!=insertP) {
				size = neigh[m_linTree[extractP]].m_data.length;

				for(i=0;i<size;i++) {
					// Every neighbour except the one across the parent edge is added, treating the
					// component's neighbour links as its tree.
					if (neigh[m_linTree[extractP]].m_data[i] == -1 || i == m_linTreeParent[m_linTree[extractP]])
						continue;
					m_linTree[insertP] = neigh[m_linTree[extractP]].m_data[i];
					inTree[neigh[m_linTree[extractP]].m_data[i]] = true;
					insertP++;
				}

				extractP++;
			}
			while( inTreeP<numOfElem && inTree[inTreeP])
				inTreeP++;
		}
	}

	/** Try to reattach components by cutting off subtrees and rotating them to a neighbouring component.
	 * <p>
	 * @return bNoMovesDone	true if no component has been moved
	*/
	protected boolean resort(boolean equalSize) {
		// Makes one pass of random attempts to glue a component to a neighbouring one across an
		// edge that was joined on the surface. With equalSize false, elements of the largest
		// component are skipped, and only a component no larger than its neighbour moves, whole or
		// minus a cut-off branch. With true, the side at least as large moves, and cuts keep it
		// from ending smaller than the grown destination.
		PiVector neigh[] = m_geom.getNeighbours();
		PiVector neighSave[] = m_geomSave.getNeighbours();

		int i = 0, j = 0, size = 3;
		int numOfElem = m_geom.getNumElements();
		PdMatrix trafo = new PdMatrix(2,3);
		int numElemInComp[] = new int[i = assureElemTreeTable()];			// number of elements in components
		for (i=0; i<numOfElem;i++)
			numElemInComp[m_elemTreeTable[i]]++;

		int maxComp = 0;							// determine biggest component

		boolean bNoMovesDone = true;			// true if resort has not moved anything
		// maxComp is the first component of greatest size.
		j = numElemInComp[0];
		for(i=1;i<numElemInComp.length;i++)
			if(numElemInComp[i] > j) {
				maxComp = i;
				j=numElemInComp[i];
			}

		// elemToPosLinTree inverts m_linTree, giving each element's position.
		int[] elemToPosLinTree = new int[numOfElem];
		for(i=0;i<numOfElem;i++)
			elemToPosLinTree[m_linTree[i]] = i;

		int k, intersect = -1, compSize = 0;
		boolean bIntersect = false, btest0 = true, btest1 = true;
		int firstDest = -1, lastDest = -1;

		int[] st = new int[4]; 					// subtree for getSubComponent
		st[0] = -1; st[1] = -1; st[2] = -1; st[3] = -1;

		int sizeComp = 1;

		int[] keepNei = new int[6];
		int[] perm = new int[numOfElem];
		for (i=0; i<numOfElem; i++)
			perm[i] = i;
		int n = numOfElem/2;
		Random test = new Random();
		// numOfElem/2 random swaps shuffle the visiting order. A fresh Random is used on each
		// call, so passes differ between runs.
		for (i=0; i<n; i++) {
			j = Math.abs(test.nextInt()) % numOfElem;
			int p = Math.abs(test.nextInt()) % numOfElem;
			int h = perm[j];
			perm[j] = perm[p];
			perm[p] = h;			// make random change
		}
		for (n=0; n<numOfElem; n++) {		  	// look for neighbour for each component
			if (m_bStopImproving)
				return bNoMovesDone;
			i = perm[n];
			if (!equalSize && m_elemTreeTable[i] == maxComp)
				continue;

			size = neigh[i].getSize();
				for(j=0; j<size; j++){

					// A candidate is an edge joined in m_geomSave but cut now, between elements of
					// different components, that also meets this pass's size rule.
					if(neigh[i].m_data[j] == -1 && neighSave[i].m_data[j] != -1) {		// wenn 'i' disconnect.
						if (m_elemTreeTable[i] != m_elemTreeTable[neighSave[i].m_data[j]] && (!equalSize ?
											numElemInComp[m_elemTreeTable[i]]<=numElemInComp[m_elemTreeTable[neighSave[i].m_data[j]]] :
											numElemInComp[m_elemTreeTable[i]]>=numElemInComp[m_elemTreeTable[neighSave[i].m_data[j]]])) {

							// hole transformationsmatrix
							trafo = computeTrafo(i,j);

							// find range of destination component in linTree
							for(firstDest = elemToPosLinTree[neighSave[i].m_data[j]];m_linTreeParent[m_linTree[firstDest]] != -1; firstDest = elemToPosLinTree[neigh[m_linTree[firstDest]].m_data[m_linTreeParent[m_linTree[firstDest]]]]);
							// firstDest is the root's position, found by climbing parents from the
							// neighbour, and lastDest is the position before the next root. This
							// relies on the depth-first order from assureElemTreeTable keeping
							// components contiguous.
							for(lastDest=firstDest+1; lastDest<numOfElem && m_linTreeParent[m_linTree[lastDest]] != -1; lastDest++);
							lastDest--;

							if (keepNei.length<size)
								keepNei = new int[size];
							// i's neighbours are set to -1 for a moment so doIntersect treats all
							// of i's edges as boundary and tests i alone. If i already collides,
							// this edge is given up.
							for (k = 0; k <size; k++) {
								keepNei[k] = neigh[i].m_data[k];
								neigh[i].m_data[k] = -1;							// disconnect element from its neighbours
							}
							if (doIntersect(elemToPosLinTree[i], elemToPosLinTree[i], trafo, firstDest, lastDest, null)) {
								for (k = 0; k <size; k++)
									neigh[i].m_data[k] = keepNei[k];						// restore neighbours
								continue;
							}
							for (k = 0; k <size; k++) {
								neigh[i].m_data[k] = keepNei[k];						// Ursprungszustand des Nachbarfeldes wieder herstellen
							}
							// Each branch hanging off i is tested after the move. In equalSize
							// passes, sizeComp starts at 1 for i and adds the sizes of branches
							// that would travel with it. A branch is flagged when it collides, or,
							// in those passes, when taking it would leave the source smaller than
							// the grown destination (size − 2·moved < destination). Two flagged
							// branches abandon the edge, none moves the whole tree, and exactly
							// one is cut off.
							sizeComp = 1;
							for(k=0; k<size; k++) {
								if (neigh[i].m_data[k] == -1)
									continue;
								getSubComponent(neigh[i].m_data[k],i,st);
								btest0 = doIntersect(elemToPosLinTree[st[0]],elemToPosLinTree[st[1]],trafo, firstDest,lastDest, null);
								if (st[2] >=0 && st[3] >=0)
									btest1 = doIntersect(elemToPosLinTree[st[2]],elemToPosLinTree[st[3]], trafo, firstDest, lastDest, null);
								else
									btest1 = false;
								if (btest0 || btest1 ) {
									if (intersect != -1) {
										bIntersect = true;
										break;
									} else
										intersect = k;
									continue;
								}

								if (!equalSize)
									continue;
								if (st[2] >=0 && st[3] >=0)
									sizeComp += elemToPosLinTree[st[1]]-elemToPosLinTree[st[0]]+elemToPosLinTree[st[3]]-elemToPosLinTree[st[2]];
								else
									sizeComp += elemToPosLinTree[st[1]]-elemToPosLinTree[st[0]];
								if (numElemInComp[m_elemTreeTable[i]]-2*sizeComp < numElemInComp[m_elemTreeTable[neighSave[i].m_data[j]]]) {
									if (intersect != -1) {
										bIntersect = true;
										break;
									} else
										intersect = k;
								}
							}
							if (!bIntersect) {
								if (intersect != -1) {
									// Follows the flagged branch away from i, testing each element
									// alone and its side branches as before. The walk stops when
									// the element itself collides or has zero or several flagged
									// branches. cut and locCut then name the last edge crossed,
									// and everything beyond that edge stays in place.
									int cut = i, act = neigh[i].m_data[intersect];
									int locAct = -1, locCut = intersect;
									int pre = m_geom.getOppVertexLocInd(i,intersect);
									boolean bstop = false;
									size = neigh[act].getSize();

									// walk along the intersecting subtree to find the element to cut off
									while (!bstop) {
										if (keepNei.length<size)
											keepNei = new int[size];
										for (k = 0; k <size; k++) {
											keepNei[k] = neigh[act].m_data[k];
											neigh[act].m_data[k] = -1;							// disconnect element from its neighbours
										}
										if (doIntersect(elemToPosLinTree[act], elemToPosLinTree[act], trafo, firstDest, lastDest, null)) {
											for (k = 0; k <size; k++)
												neigh[act].m_data[k] = keepNei[k];						// restore neighbours
											bstop = true;
											continue;
										}
										for (k = 0; k <size; k++) {
											neigh[act].m_data[k] = keepNei[k];						// Ursprungszustand des Nachbarfeldes wieder herstellen
										}

										for(k = 0; k<size; k++){
											if (k==pre || neigh[act].m_data[k] == -1)
												continue;
											getSubComponent(neigh[act].m_data[k],act,st);
											btest0 = doIntersect(elemToPosLinTree[st[0]],elemToPosLinTree[st[1]],trafo, firstDest, lastDest, null);
											if (st[2] >=0 && st[3] >=0)
												btest1 = doIntersect(elemToPosLinTree[st[2]],elemToPosLinTree[st[3]], trafo, firstDest, lastDest, null);
											else
												btest1 = false;
											if (btest0 || btest1 ) {
												if (locAct != -1) {
													bstop = true;
													break;
												} else
													locAct = k;
												continue;
											}

											if (!equalSize)
												continue;
											if (st[2] >=0 && st[3] >=0)
												sizeComp += elemToPosLinTree[st[1]]-elemToPosLinTree[st[0]]+elemToPosLinTree[st[3]]-elemToPosLinTree[st[2]];
											else
												sizeComp += elemToPosLinTree[st[1]]-elemToPosLinTree[st[0]];

											if (numElemInComp[m_elemTreeTable[i]]-2*sizeComp < numElemInComp[m_elemTreeTable[neighSave[i].m_data[j]]]) {
												if (locAct != -1) {
													bstop = true;
													break;
												} else
													locAct = k;
											}
										}
										if (bstop)
											break;
										if (locAct == -1) {
											bstop = true;
											break;
										}

										pre = m_geom.getOppVertexLocInd(act,locAct);
										cut = act;
										locCut = locAct;
										act = neigh[cut].m_data[locCut];
										locAct = -1;
										size = neigh[act].getSize();
									}

									// Without equalSize, the cut part moves at once. With
									// equalSize it moves only if the source stays larger than the
									// destination, i.e. size − 2·compSize must exceed it: 40 −
									// 2·12 = 16 > 15 passes. After any move, the component table,
									// positions and sizes are rebuilt, because m_linTree is
									// reordered.
									if (!equalSize) {
										moveComponent(i,j,cut,locCut, trafo,elemToPosLinTree);
										bNoMovesDone = false;
										assureElemTreeTable();
										for(k = 0; k<numOfElem; k++)					// neuen linTree-index bestimmen
											elemToPosLinTree[m_linTree[k]] = k;

										for(k = 0; k<numElemInComp.length; k++)
											numElemInComp[k] = 0;
										for (k = 0; k<numOfElem;k++)
											numElemInComp[m_elemTreeTable[k]]++;
									} else {
										// move only if the remaining component stays large enough
										getSubComponent(cut,neigh[cut].m_data[locCut],st);

										if (st[2] >=0 && st[3] >=0)
											compSize = elemToPosLinTree[st[1]]-elemToPosLinTree[st[0]]+elemToPosLinTree[st[3]]-elemToPosLinTree[st[2]] +1;
										else
											compSize = elemToPosLinTree[st[1]]-elemToPosLinTree[st[0]] +1;

										if (numElemInComp[m_elemTreeTable[i]]-2*compSize > numElemInComp[m_elemTreeTable[neighSave[i].m_data[j]]]) {
											moveComponent(i,j,cut,locCut, trafo,elemToPosLinTree);
											bNoMovesDone = false;
											assureElemTreeTable();
											for(k = 0; k<numOfElem; k++)					// neuen linTree-index bestimmen
												elemToPosLinTree[m_linTree[k]] = k;

											for(k = 0; k<numElemInComp.length; k++)
												numElemInComp[k] = 0;
											for (k = 0; k<numOfElem;k++)
												numElemInComp[m_elemTreeTable[k]]++;
										}
									}
								} else {
									// no intersection: move the whole tree
									moveTree(i,j,trafo);
									bNoMovesDone = false;
									assureElemTreeTable();
									for(k = 0; k<numOfElem; k++)					// neuen linTree-index bestimmen
										elemToPosLinTree[m_linTree[k]] = k;

									for(k = 0; k<numElemInComp.length; k++)
										numElemInComp[k] = 0;
									for (k = 0; k<numOfElem;k++)
										numElemInComp[m_elemTreeTable[k]]++;
								}
							}
							// After the first qualifying edge of an element, the search goes on
							// with the next element.
							intersect = -1; bIntersect = false;
							break;
						}
					}
				}
			}
		return bNoMovesDone;
	}


	/** Assure relation from element index to components table. All elements belonging to the same
     * disconnected part will have the same table entry. Table will be used to check for intersection of components.
     * <p>
     * @return numComp	number of components
     */
    protected int assureElemTreeTable() {
		// Rebuilds m_linTree depth-first, then numbers components by counting roots in that order,
		// so every element gets the number of the last root before it. The count is returned, and
		// it is 0 for an empty mesh.
		rebuildLinTreeDepthFirst();
		if (m_elemTreeTable == null || m_elemTreeTable.length != m_linTree.length)
			m_elemTreeTable = new int[m_linTree.length];

		int cnt = -1;
		for(int i = 0; i<m_linTree.length; i++){
			if(m_linTreeParent[m_linTree[i]] == -1)
				cnt++;
			m_elemTreeTable[m_linTree[i]] = cnt;
		}

		return cnt+1;
    }


	/** Color disconnected components. Color indicate different pieces resulting from flattening.
     */
    protected void colorPieces() {
       	int k, i, d, numOfPieces = assureElemTreeTable();
       	// Components share nine base colours. d = ceil(n/8) components share one colour step, and
       	// component c blends base c/d, with weight (c mod d)/d, with the next base. For 20
       	// components d = 3, so component 7 gets 1/3 of base 2 and 2/3 of base 3. c/d is at most 7,
       	// so the next base always exists.
       	d = (int)Math.ceil(numOfPieces/8.0f);      			// visualisation step size
		int[][] colors = {{255, 255, 0}, {255, 0, 0}, {255,175,175}, {0,255,0},{255, 0, 255},{0,255,255},{0,0,255},{255,200,0},{255,0,0}};

		for(i=0;i<m_elemTreeTable.length;i++) {
			k = m_elemTreeTable[i]/d;
			double mod = (double)(m_elemTreeTable[i]%d)/d;
			int r = (int) ((colors[k][0]*mod)+(1-mod)*colors[k+1][0]);
			int g = (int) ((colors[k][1]*mod)+(1-mod)*colors[k+1][1]);
			int b = (int) ((colors[k][2]*mod)+(1-mod)*colors[k+1][2]);
			m_geom.setElementColor(i, new Color(r,g,b));
		}
	}

	/** Determine if there are edge intersections between the boundary edges of the elements
	 * between first and last and those of the component between firstDest and lastDest.
     * <p>
     * @param  firstDest	is index to begin of component
     * @param  lastDest		is index to end of component
     */
	protected boolean doIntersect(int first, int last, PdMatrix trafo, int firstDest, int lastDest, PdMatrix destTrafo) {
		// Only boundary edges, those with neighbour -1, are compared: those of
		// m_linTree[first..last] after trafo, where a null trafo means identity, against those of
		// m_linTree[firstDest..lastDest] after destTrafo, or as they are when destTrafo is null.
		// It returns true at the first collision found.
		double eps = 1e-12;

		// bounding box of destination component
		double xmin, xmax, ymin, ymax;

		PiVector[] neigh = m_geom.getNeighbours();
		PdVector[] vert = m_geom.getVertices();
		PiVector[] elem = m_geom.getElements();
		double a0, a1, b0, b1, d0, d1, x0, x1, s, t;

		if (trafo == null) {
			trafo = new PdMatrix(2,3);
			trafo.m_data[0][0] = 1;
			trafo.m_data[1][1] = 1;

			trafo.m_data[1][0] = 0;
			trafo.m_data[0][1] = 0;

			trafo.m_data[1][2] = 0;
			trafo.m_data[0][2] = 0;
		}

		// The destination's bounding box screens each moving edge before the pair loop.
		if(destTrafo == null) {
			xmin = vert[elem[m_linTree[firstDest]].m_data[0]].m_data[0];
			ymin = vert[elem[m_linTree[firstDest]].m_data[0]].m_data[1];
			xmax = xmin; ymax = ymin;

			int size;
			for(int i=firstDest; i<lastDest+1; i++){

				size = elem[m_linTree[i]].getSize();
				for(int j=0; j<size; j++) {
					if(vert[elem[m_linTree[i]].m_data[j]].m_data[0]<xmin)
						xmin = vert[elem[m_linTree[i]].m_data[j]].m_data[0];
					else if(vert[elem[m_linTree[i]].m_data[j]].m_data[0]>xmax)
						xmax = vert[elem[m_linTree[i]].m_data[j]].m_data[0];
					if(vert[elem[m_linTree[i]].m_data[j]].m_data[1]<ymin)
						ymin = vert[elem[m_linTree[i]].m_data[j]].m_data[1];
					else if(vert[elem[m_linTree[i]].m_data[j]].m_data[1]>ymax)
						ymax = vert[elem[m_linTree[i]].m_data[j]].m_data[1];
				}
			}

		} else {
			PdVector hvec = new PdVector(m_geom.getDimOfVertices());
			xmin = transform(destTrafo, vert[elem[m_linTree[firstDest]].m_data[0]], hvec).m_data[0];
			ymin = transform(destTrafo, vert[elem[m_linTree[firstDest]].m_data[0]], hvec).m_data[1];
			xmax = xmin; ymax = ymin;

			int size;
			for(int i=firstDest; i<lastDest+1; i++) {
				size = elem[m_linTree[i]].getSize();
				for(int j=0; j<size; j++) {
					if(transform(destTrafo, vert[elem[m_linTree[i]].m_data[j]],hvec).m_data[0]<xmin)
						xmin = transform(destTrafo, vert[elem[m_linTree[i]].m_data[j]],hvec).m_data[0];
					else if(transform(destTrafo, vert[elem[m_linTree[i]].m_data[j]],hvec).m_data[0]>xmax)
						xmax = transform(destTrafo, vert[elem[m_linTree[i]].m_data[j]],hvec).m_data[0];
					if(transform(destTrafo, vert[elem[m_linTree[i]].m_data[j]],hvec).m_data[1]<ymin)
						ymin = transform(destTrafo, vert[elem[m_linTree[i]].m_data[j]],hvec).m_data[1];
					else if(transform(destTrafo, vert[elem[m_linTree[i]].m_data[j]],hvec).m_data[1]>ymax)
						ymax = transform(destTrafo, vert[elem[m_linTree[i]].m_data[j]],hvec).m_data[1];
				}
			}
		}

 		PdVector hvec = new PdVector(3);
 		for(int i=first; i<last+1; i++){
			int size = elem[m_linTree[i]].getSize();
			for(int j=0; j<size; j++) {
				if (neigh[m_linTree[i]].m_data[j] != -1)
					continue;
				transform(trafo, vert[elem[m_linTree[i]].m_data[(j+1)%size]],hvec);
				b0 = hvec.m_data[0];
				b1 = hvec.m_data[1];
				transform(trafo, vert[elem[m_linTree[i]].m_data[(j+2)%size]],hvec);
				x0 = hvec.m_data[0];
				x1 = hvec.m_data[1];

				if( (Math.min(b0, x0) > xmax) 	 ||
					(Math.max(b0, x0) < xmin) ||
					(Math.min(b1, x1) > ymax) ||
					(Math.max(b1, x1) < ymin))
						continue;

				x0 -= b0;
				x1 -= b1;
				transform(trafo, vert[elem[m_linTree[i]].m_data[j]],hvec);
				// Each edge is turned so that the element's corner at local index j lies to its
				// left. With all edges oriented the same way, the one-end-touching cases below can
				// decide from a cross-product sign whether one edge enters the other's element.
				if (x0*(hvec.m_data[1]-b1)-
					x1*(hvec.m_data[0]-b0) < 0) {
						b0 += x0;
						b1 += x1;
						x0 = -x0;
						x1 = -x1;
				}


				for(int k=firstDest; k<lastDest+1; k++){
					int dsize = elem[m_linTree[k]].getSize();
					for(int l=0; l<dsize; l++) {
						if (neigh[m_linTree[k]].m_data[l] != -1)
							continue;

						if (destTrafo != null) {
							transform(destTrafo, vert[elem[m_linTree[k]].m_data[(l+1)%dsize]],hvec);
							a0 = hvec.m_data[0];
							a1 = hvec.m_data[1];
							transform(destTrafo, vert[elem[m_linTree[k]].m_data[(l+2)%dsize]],hvec);
							d0 = hvec.m_data[0];
							d1 = hvec.m_data[1];

							// Pairs whose boxes only touch or lie apart are skipped. This test
							// uses ≥ and ≤, unlike the destination box screen.
							if( (Math.min(a0, d0) >= Math.max(b0, x0+b0) ||
							   (Math.max(a0, d0) <= Math.min(b0, x0+b0)) ||
							   (Math.min(a1, d1) >= Math.max(b1, x1+b1) ||
							   (Math.max(a1, d1) <= Math.min(b1, x1+b1))
							   )))
									continue;

							d0 -= a0;
							d1 -= a1;
							transform(destTrafo, vert[elem[m_linTree[k]].m_data[l]],hvec);
							if (d0*(hvec.m_data[1]-a1)-
								d1*(hvec.m_data[0]-a0) < 0) {
								a0 += d0;
								a1 += d1;
								d0 = -d0;
								d1 = -d1;
							}
						} else {
							a0 = vert[elem[m_linTree[k]].m_data[(l+1)%dsize]].m_data[0];
							a1 = vert[elem[m_linTree[k]].m_data[(l+1)%dsize]].m_data[1];
							d0 = vert[elem[m_linTree[k]].m_data[(l+2)%dsize]].m_data[0];
							d1 = vert[elem[m_linTree[k]].m_data[(l+2)%dsize]].m_data[1];

							if( (Math.min(a0, d0) >= Math.max(b0, x0+b0) ||
							   (Math.max(a0, d0) <= Math.min(b0, x0+b0)) ||
							   (Math.min(a1, d1) >= Math.max(b1, x1+b1) ||
							   (Math.max(a1, d1) <= Math.min(b1, x1+b1))
							   )))
									continue;

							d0 -= a0;
							d1 -= a1;

							hvec.copy(vert[elem[m_linTree[k]].m_data[l]]);
							if (d0*(hvec.m_data[1]-a1)-
								d1*(hvec.m_data[0]-a0) < 0) {
								a0 += d0;
								a1 += d1;
								d0 = -d0;
								d1 = -d1;
							}
						}
						// Parallel pairs, with |cross| ≤ eps, are not reported. Otherwise s and t
						// are the meeting point's parameters on the destination edge and on the
						// moving edge. A crossing strictly inside both is a collision, and sharing
						// only endpoints is not. One end lying on the other edge's interior
						// collides when the sign test places the rest of the edge on the positive
						// side.
						if ((d1*x0-d0*x1 > eps) ||
							(-(d1*x0-d0*x1) > eps)) {
							s = ((a0-b0)*x1 - (a1-b1)*x0)/(d1*x0 - d0*x1);
							if(s>-eps && s<1+eps){
								t = ((a1-b1)*d0 - (a0-b0)*d1)/(d0*x1 - d1*x0);
								if(t>-eps && t<1+eps) {
									if(s>eps && s<1-eps && t>eps && t<1-eps) {
										return true;
									}
									else  if( ((s<eps) || (s>1-eps)) && ((t<eps) || (t>1-eps))) {
									} else  if(s<eps) {
										if(x0*(a1+d1-b1) - x1*(a0+d0-b0)>0) {
											return true;
										}
									} else if(s>1-eps) {
										if (x0*(a1-b1) - x1*(a0-b0)>0) {
											return true;
										}
									} else if(t<eps) {
										if (d0*(b1+x1-a1) - d1*(b0+x0-a0)>0) {
											return true;
										}
									} else if(t>1-eps) {
										if (d0*(b1-a1) - d1*(b0-a0)>0) {
											return true;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

    /** Compute transformed vertex in 2d. Vertex is given in 3d and only its first two coordinates are transformed.
    * <p>
    * @param  trafo  is transformation matrix
    * @param in is vertex to transform
    * @param out   is set to tranformed vertex
    */
   	protected final PdVector transform(PdMatrix trafo, PdVector in, PdVector out)  {
    	// Applies the 2×3 affine map to x and y and leaves out's z unchanged. out must be a
    	// different vector from in, because out[0] is written before in[0] is read again for
    	// out[1].
    	out.m_data[0]= trafo.m_data[0][0] * in.m_data[0] + trafo.m_data[0][1] * in.m_data[1] + trafo.m_data[0][2];
    	out.m_data[1]= trafo.m_data[1][0] * in.m_data[0] + trafo.m_data[1][1] * in.m_data[1] + trafo.m_data[1][2];

    	return out;
    }

    /** Compute indices limiting the subcomponent containing the given neighbour element.
     * Be careful the order of the neighbour elements is important!
     * Result consists of two pairs of element indices.
     * First pair defines the first component, the other the second component.
     * -1 in the indices of second component if none exists.
     * <p>
     * @param elem		is index of element to determine subcomponent from
     * @param parent	is index of neighbour element of given index.
     * @param ret		is set to the element indices describing the subcomponent
     */
     protected void getSubComponent(int elem, int parent, int[] ret) {

     	// Returns in ret the element indices whose m_linTree positions bound the elements on
     	// elem's side of its edge to parent: [ret[0], ret[1]] and, if ret[2] is not -1, also
     	// [ret[2], ret[3]]. Positions follow the depth-first order of rebuildLinTreeDepthFirst.
     	// Invalid input only warns and leaves ret unchanged.
     	if(elem < 0 || elem >= m_geom.getNumElements()) {
     		PsDebug.warning("Cannot compute component "+elem+" is not an index of an element.");
     		return;
     	}
     	if(parent < 0 || parent >= m_geom.getNumElements()) {
     		PsDebug.warning("Cannot compute subcomponent. "+elem+" is not an index of an element.");
     		return;
     	}
	   	PiVector[] neigh = m_geom.getNeighbours();
	   	int i, nei = -1, size = neigh[elem].getSize(), help, locInd;

     	for(i=0;i<size;i++) {
     		if(neigh[elem].m_data[i] == parent) {
     			nei = i;
     			break;
     		}
     	}
     	if(nei == -1) {
     		PsDebug.warning("Cannot compute subcomponent. Elements "+elem+" and "+parent+" are not neighbours.");
     		return;
     	}

     	// If parent is elem's tree parent, elem's side is its own subtree. It starts at elem and
     	// ends at its last descendant, reached by repeatedly stepping to the last child, searched
     	// backwards from just before the parent edge.
     	if(m_linTreeParent[elem] != -1 && neigh[elem].m_data[m_linTreeParent[elem]] == parent) {
     		ret[0] = elem;
     		ret[1] = ret[0];
     		nei = -1;
     		for(i=(m_linTreeParent[ret[1]]-1+size)%size;i!=m_linTreeParent[ret[1]];i=(i-1+size)%size) {
     			if(neigh[ret[1]].m_data[i] > -1) {
     				nei = i;
     				break;
     			}
     		}
     		while(nei != -1) {
     			ret[1] = neigh[ret[1]].m_data[nei];
     			size = neigh[ret[1]].getSize();
     			nei = -1;
     			for(i=(m_linTreeParent[ret[1]]-1+size)%size;i!=m_linTreeParent[ret[1]];i=(i-1+size)%size) {
     				if(neigh[ret[1]].m_data[i] != -1) {
     					nei = i;
     					break;
     				}
     			}
     		}
     		ret[2] = -1;
     		ret[3] = -1;
     		return;
     	}

     	// go back to the root of the tree
     	ret[0] = elem;
     	while(m_linTreeParent[ret[0]] > -1)
     		ret[0] = neigh[ret[0]].m_data[m_linTreeParent[ret[0]]];

     	nei = -1;
     	// walk backwards through the tree of elem until its parent is reached
     	size = neigh[elem].getSize();
     	locInd = m_geom.getOppVertexLocInd(parent,m_linTreeParent[parent]);
     	if(m_linTreeParent[elem] != -1)
     		help = m_linTreeParent[elem];
     	else
     		help = size -1;

     	// ret[1] is the last element before parent's subtree: the deepest last descendant of
     	// elem's previous branch, or elem itself when there is no previous branch.
     	for(i=(locInd-1+size)%size;i!=help;i=(i-1+size)%size)
     		if(neigh[elem].m_data[i] != -1) {
     			nei = i;
     			break;
     		}

     	ret[1] = elem;
     	while(nei != -1){
     		ret[1] = neigh[ret[1]].m_data[nei];
     		size = neigh[ret[1]].getSize();
     		nei = -1;
     		for(i=(m_linTreeParent[ret[1]]-1+size)%size;i!=m_linTreeParent[ret[1]];i=(i-1+size)%size) {
     			if(neigh[ret[1]].m_data[i] != -1) {
     				nei = i;
     				break;
     			}
     		}

     	}


     	// ret[2] is the first element after parent's subtree. It is elem's next branch, or else
     	// the next branch of an ancestor found while climbing; reaching the root without one
     	// leaves no second range.
     	nei = -1;
     	locInd = m_geom.getOppVertexLocInd(parent,m_linTreeParent[parent]);
     	ret[2] = elem;
     	while(true){
     		size = neigh[ret[2]].getSize();
     		help = (m_linTreeParent[ret[2]] != -1) ? m_linTreeParent[ret[2]] : 0;

     		for(i= (locInd+1)%size; i!= help; i=(i+1)%size) {
     			if(neigh[ret[2]].m_data[i] != -1) {
     				nei = i;
     				break;
     			}
     		}

     		if(nei != -1) {
     			ret[2] = neigh[ret[2]].m_data[nei];
     			break;
     		} else if(m_linTreeParent[ret[2]] == -1){
     			ret[2] = -1;
 				break;
 			} else {
     			locInd = m_geom.getOppVertexLocInd(ret[2],m_linTreeParent[ret[2]]);
     			ret[2] = neigh[ret[2]].m_data[m_linTreeParent[ret[2]]];
   			}
     	}

     	if(ret[2] != -1){
     		ret[3] = ret[0];
     	} else {
     		ret[3] = -1;
     		return;
     	}

     	// ret[3] descends from the root through last children to the last element of the
     	// component.
     	size = neigh[ret[3]].getSize();
     	nei = -1;
     	for(i=size-1;i>=0;i--)
     		if(neigh[ret[3]].m_data[i] > -1) {
     			nei = i;
     			break;
     		}
     	while(nei != -1) {
     		ret[3] = neigh[ret[3]].m_data[nei];
     		size = neigh[ret[3]].getSize();
     		nei = -1;
     		for(i=(m_linTreeParent[ret[3]]-1+size)%size;i!=m_linTreeParent[ret[3]];i=(i-1+size)%size) {
     			if(neigh[ret[3]].m_data[i] != -1) {
     				nei = i;
     				break;
     			}
     		}
     	}
     }

	 /** Cut off subcomponent and rotate it to match the neighbour element of the original mesh.
     * <p>
     * @param elemInd	is index of element to be attached
     * @param locInd	is local index of the neighbour to attach to
     * @param comp		is index of element at which the subcomponent is cut off
     * @param locComp	is local index of the cut edge in comp
     */
     protected void moveComponent(int elemInd, int locInd, int comp, int locComp){
     	// Computes the transformation for the edge and the inverse of m_linTree, then hands both
     	// to the full version.
     	PdMatrix mat = computeTrafo(elemInd, locInd);

     	int i,
        	numOfElem = m_geom.getNumElements();
     	int[] elemToPosLinTree = new int[numOfElem];
     	for(i=0;i<numOfElem;i++)
     		elemToPosLinTree[m_linTree[i]] = i;

     	moveComponent(elemInd, locInd, comp, locComp, mat, elemToPosLinTree);
     }

	/**
	 * Glues elemInd to its surface neighbour across locInd and carries along the side of comp's
	 * cut edge locComp that getSubComponent returns; the far side stays where it is. trafo must
	 * map elemInd's copy of the edge onto the neighbour's copy, and elemToPosLinTree must invert
	 * the current m_linTree.
	 */
	protected void moveComponent(int elemInd, int locInd, int comp, int locComp, PdMatrix trafo, int[] elemToPosLinTree){
		PiVector elem[] = m_geom.getElements();
		PdVector vert[] = m_geom.getVertices();
        PgElementSet geomSave = m_geomSave;
		PiVector neighSave[] = geomSave.getNeighbours();

		int[] st = new int[4];
		getSubComponent(comp,neighSave[comp].m_data[locComp], st);

		int nei = neighSave[elemInd].m_data[locInd], j, aa, bb, size;
		int locNei = geomSave.getOppVertexLocInd(elemInd, locInd);
		int sizeNei = elem[nei].getSize();
		size = elem[elemInd].getSize();

		// a and b are elemInd's vertices on the edge, and aa and bb are the neighbour's, paired by
		// the saved orientation. Renaming a to aa and b to bb in the moved ranges glues elemInd to
		// the neighbour.
		int a = elem[elemInd].m_data[(locInd+1)%size], i;
		int b = elem[elemInd].m_data[(locInd+2)%size];
		if (geomSave.getElement(elemInd).m_data[(locInd+1)%size]
		    == geomSave.getElement(nei).m_data[(locNei+1)%sizeNei]) {
			aa = elem[nei].m_data[(locNei+1)%sizeNei];
			bb = elem[nei].m_data[(locNei+2)%sizeNei];
		} else {
			aa = elem[nei].m_data[(locNei+2)%sizeNei];
			bb = elem[nei].m_data[(locNei+1)%sizeNei];
		}
  		size = elem[comp].getSize();
		int c = elem[comp].m_data[(locComp+1)%size];
		int d = elem[comp].m_data[(locComp+2)%size];
		int act;
		for(i=elemToPosLinTree[st[0]];i<=elemToPosLinTree[st[1]];i++) {
			act = m_linTree[i];
			size = elem[act].getSize();
			for(j=0;j<size;j++){
				if(elem[act].m_data[j] == a)
					elem[act].m_data[j] = aa;
				if(elem[act].m_data[j] == b)
					elem[act].m_data[j] = bb;
			}
		}
		if (st[2] != -1 && st[3] != -1) {
			for(i=elemToPosLinTree[st[2]];i<=elemToPosLinTree[st[3]];i++) {
				act = m_linTree[i];
				size = elem[act].getSize();
				for(j=0;j<size;j++){
					if(elem[act].m_data[j] == a)
						elem[act].m_data[j] = aa;
					if(elem[act].m_data[j] == b)
						elem[act].m_data[j] = bb;
				}
			}
		}

		if (a==d || b==c) {
			i = c;
			c = d;
			d = i;
		}

		// Vertices a and b are then reused for the new cut: they take the positions of comp's edge
		// vertices c and d, and moved elements using c or d switch to a and b. The moved side then
		// no longer shares the cut edge's vertices with the part left behind.
		for(i = 0;i<m_geom.getDimOfVertices();i++) {
			vert[a].m_data[i] = vert[c].m_data[i];
			vert[b].m_data[i] = vert[d].m_data[i];
		}

		for(i=elemToPosLinTree[st[0]];i<=elemToPosLinTree[st[1]];i++) {
			act = m_linTree[i];
			size = elem[act].getSize();
			for(j=0;j<size;j++){
				if(elem[act].m_data[j] == c)
					elem[act].m_data[j] = a;
				if(elem[act].m_data[j] == d)
					elem[act].m_data[j] = b;
			}
		}
		if (st[2] != -1 && st[3] != -1) {
			for(i=elemToPosLinTree[st[2]];i<=elemToPosLinTree[st[3]];i++) {
				act = m_linTree[i];
				size = elem[act].getSize();
				for(j=0;j<size;j++){
					if(elem[act].m_data[j] == c)
						elem[act].m_data[j] = a;
					if(elem[act].m_data[j] == d)
						elem[act].m_data[j] = b;
				}
			}
		}

		// The neighbour tables follow: the new edge is joined on both sides, and the cut edge is
		// cleared on both sides.
		PiVector[] neigh = m_geom.getNeighbours();
		neigh[elemInd].m_data[locInd] = neighSave[elemInd].m_data[locInd];
		i = neighSave[elemInd].m_data[locInd];
		j = geomSave.getOppVertexLocInd(elemInd, locInd);
		neigh[i].m_data[j] =  neighSave[i].m_data[j];

		neigh[comp].m_data[locComp] = -1;
		i = neighSave[comp].m_data[locComp];
		j = geomSave.getOppVertexLocInd(comp, locComp);
		neigh[i].m_data[j] =  -1;

		// Reversing the parent edges along the path from elemInd to its old root re-hangs that
		// tree from elemInd, and elemInd's parent becomes the new edge. The element across the cut
		// becomes a root if comp was its parent.
		int pre = elemInd, pre_parent = m_linTreeParent[elemInd];
		int par = -1;
		if (pre_parent != -1) {
   			act = neigh[elemInd].m_data[pre_parent];
			while (act != -1 && m_linTreeParent[act] != -1) {
				par = m_linTreeParent[act];
				m_linTreeParent[act] = m_geom.getOppVertexLocInd(pre, pre_parent);
				pre = act;
				act = neigh[act].m_data[par];
				pre_parent = par;
			}
			if (act != -1) {
				m_linTreeParent[act] = m_geom.getOppVertexLocInd(pre, pre_parent);
			}
		}
		i = neighSave[comp].m_data[locComp];
		j = geomSave.getOppVertexLocInd(comp, locComp);
		if (m_linTreeParent[i] == j) {
			m_linTreeParent[i] = -1;
		}
		m_linTreeParent[elemInd] = locInd;

		PdVector hvec = new PdVector(m_geom.getDimOfVertices());

		// Finally, every moved element's corners off its parent edge are mapped by trafo, except
		// aa and bb, which already sit on the destination.
		for(i=elemToPosLinTree[st[0]];i<=elemToPosLinTree[st[1]];i++) {
			act = m_linTree[i];
			size = elem[act].getSize();
			for(j=(m_linTreeParent[act]+3)%size;j!=(m_linTreeParent[act]+1)%size;j=(j+1)%size) {		//  for all vertices except the parent edge
				if (elem[act].m_data[j] == aa || elem[act].m_data[j] == bb)
					continue;
				hvec.copy(vert[elem[act].m_data[j]]);
				transform(trafo,hvec, vert[elem[act].m_data[j]]);
			}
		}

		if (st[2] != -1 && st[3] != -1) {
			for(i=elemToPosLinTree[st[2]];i<=elemToPosLinTree[st[3]];i++) {
				act = m_linTree[i];
				size = elem[act].getSize();
				for(j=(m_linTreeParent[act]+3)%size;j!=(m_linTreeParent[act]+1)%size;j=(j+1)%size) {	//  for all vertices except the parent edge
					if (elem[act].m_data[j] == aa || elem[act].m_data[j] == bb)
						continue;
					hvec.copy(vert[elem[act].m_data[j]]);
					transform(trafo,hvec, vert[elem[act].m_data[j]]);
				}
			}
		}
     }


 	/** Create a transformation matrix for two neighbouring components.
    * <p>
    * @param  indElem		is index of element of the component to be moved
    * @param  locNeigh		is local index of neighbour element in indElem
    * @return transformation		matrix for two neighbouring components
    */
    protected PdMatrix computeTrafo(int indElem, int locNeigh) {
    	PdMatrix mat = new PdMatrix(2,3);
		return computeTrafo(indElem, locNeigh, mat);
    }

    protected PdMatrix computeTrafo(int indElem, int locNeigh, PdMatrix mat) {
    	// Returns null if the edge is still joined. Otherwise it combines a rotation by fi, the
    	// oriented angle from indElem's copy of the edge to dest's copy, with a shift. base − t is
    	// indElem's copy of the vertex matching dest's corner locNeighDest+2, and the matrix maps
    	// it onto base, since R(base − t) + base − R(base − t) = base.
    	if(m_geom.getNeighbour(indElem).m_data[locNeigh] != -1) {
    		return null;
    	}

		PiVector[] elem = m_geom.getElements();
        PdVector[] vert = m_geom.getVertices();

		int dest = m_geomSave.getNeighbour(indElem).m_data[locNeigh], size = elem[indElem].getSize();
        int sizeDest = elem[dest].getSize();
		int locNeighDest = m_geomSave.getOppVertexLocInd(indElem, locNeigh);

        double t0 = 0, t1 = 0, fi;

		boolean reflect = false;
		// When the surface elements run the edge in the same direction, a mirror is needed if
		// their flat normals agree; otherwise it is needed if they disagree.
		if (m_geomSave.getElement(indElem).m_data[(locNeigh+1)%size]
		    == m_geomSave.getElement(dest).m_data[(locNeighDest+1)%sizeDest]) {
 		    t0 = vert[elem[dest].m_data[(locNeighDest+2)%sizeDest]].m_data[0]-
                 vert[elem[indElem].m_data[(locNeigh+2)%size]].m_data[0];
            t1 = vert[elem[dest].m_data[(locNeighDest+2)%sizeDest]].m_data[1]-
                 vert[elem[indElem].m_data[(locNeigh+2)%size]].m_data[1];
			PdVector v0 = PdVector.subNew(vert[elem[indElem].m_data[(locNeigh+2)%size]],
               									vert[elem[indElem].m_data[(locNeigh+1)%size]]);
			PdVector v1 = PdVector.subNew(vert[elem[dest].m_data[(locNeighDest+2)%sizeDest]],
               									vert[elem[dest].m_data[(locNeighDest+1)%sizeDest]]);
			fi = PdVector.angleWithOrientation(v0,v1, new PdVector(0,0,1));
            //------------------- determine whether a reflection is needed --------------------------
			PdVector hvec0 = new PdVector(3);
			PdVector hvec1 = new PdVector(3);
			hvec0.normalOfPlane(vert[elem[indElem].m_data[locNeigh]],vert[elem[indElem].m_data[(locNeigh+1)%size]],vert[elem[indElem].m_data[(locNeigh+2)%size]]);
			hvec1.normalOfPlane(vert[elem[dest].m_data[locNeighDest]],vert[elem[dest].m_data[(locNeighDest+1)%sizeDest]],vert[elem[dest].m_data[(locNeighDest+2)%sizeDest]]);
			if (PdVector.dot(hvec0,hvec1) > 0)
				reflect = true;
		} else {
 		    t0 = vert[elem[dest].m_data[(locNeighDest+2)%sizeDest]].m_data[0]-
                 vert[elem[indElem].m_data[(locNeigh+1)%size]].m_data[0];
            t1 = vert[elem[dest].m_data[(locNeighDest+2)%sizeDest]].m_data[1]-
                 vert[elem[indElem].m_data[(locNeigh+1)%size]].m_data[1];
			PdVector v0 = PdVector.subNew(vert[elem[indElem].m_data[(locNeigh+1)%size]],
               									vert[elem[indElem].m_data[(locNeigh+2)%size]]);
			PdVector v1 = PdVector.subNew(vert[elem[dest].m_data[(locNeighDest+2)%sizeDest]],
               									vert[elem[dest].m_data[(locNeighDest+1)%sizeDest]]);
			fi = PdVector.angleWithOrientation(v0,v1, new PdVector(0,0,1));
            //------------------- determine whether a reflection is needed --------------------------
			PdVector hvec0 = new PdVector(3);
			PdVector hvec1 = new PdVector(3);
			hvec0.normalOfPlane(vert[elem[indElem].m_data[locNeigh]],vert[elem[indElem].m_data[(locNeigh+1)%size]],vert[elem[indElem].m_data[(locNeigh+2)%size]]);
			hvec1.normalOfPlane(vert[elem[dest].m_data[locNeighDest]],vert[elem[dest].m_data[(locNeighDest+1)%sizeDest]],vert[elem[dest].m_data[(locNeighDest+2)%sizeDest]]);
			if (PdVector.dot(hvec0,hvec1) < 0)
				reflect = true;
		}		//------------------- end ----------------------------------------------------------------------------------

        double cosfi = Math.cos(fi),  sinfi = Math.sin(fi);
        PdVector base = vert[elem[dest].m_data[(locNeighDest+2)%sizeDest]];
        if (mat == null || mat.getISize() <2 || mat.getJSize() <3)
			mat = new PdMatrix(2,3);
        mat.m_data[0][0] =  cosfi;
        mat.m_data[0][1] = -sinfi;
        mat.m_data[0][2] =   base.m_data[0]-cosfi*(base.m_data[0]-t0)+
        			         sinfi*(base.m_data[1]-t1);
        mat.m_data[1][0] =  sinfi;
        mat.m_data[1][1] =  cosfi;
        mat.m_data[1][2] =   base.m_data[1]-sinfi*(base.m_data[0]-t0)-
        			         cosfi*(base.m_data[1]-t1);
		// The mirror is across the line through base along dest's edge. With unit normal n, points
		// map by (I − 2nnᵀ)p + 2(base·n)n, applied after the rotation.
		if (reflect) {
			PdVector n = PdVector.subNew(vert[elem[dest].m_data[(locNeighDest+2)%sizeDest]],
									vert[elem[dest].m_data[(locNeighDest+1)%sizeDest]]);
			double proj = n.m_data[0];
			n.m_data[0] = - n.m_data[1];
			n.m_data[1] = proj;
			n.m_data[2] = 0;
			n.normalize();
			double n0 = n.m_data[0];
			double n1 = n.m_data[1];
			proj = PdVector.dot(vert[elem[dest].m_data[(locNeighDest+2)%sizeDest]], n);
			double m00 = mat.m_data[0][0], m01 = mat.m_data[0][1], m02 = mat.m_data[0][2];
			double m10 = mat.m_data[1][0], m11 = mat.m_data[1][1], m12 = mat.m_data[1][2];
			mat.m_data[0][0] = (1-2*n0*n0)*m00 - 2*n1*n0*m10;
			mat.m_data[0][1] = (1-2*n0*n0)*m01 - 2*n1*n0*m11;
			mat.m_data[0][2] = (1-2*n0*n0)*m02 - 2*n1*n0*m12 + 2*proj*n0;
			mat.m_data[1][0] =  -2*n0*n1*m00  + (1-2*n1*n1)*m10;
			mat.m_data[1][1] =  -2*n0*n1*m01  + (1-2*n1*n1)*m11;
			mat.m_data[1][2] =  -2*n0*n1*m02  + (1-2*n1*n1)*m12 + 2*proj*n1;
		}
       	return mat;
    }

	/** Move the whole tree containing the given element to match its neighbour element of the original mesh.
     * <p>
     * @param elemInd	is index of element to be attached
     * @param neighInd	is index of the neighbour element to attach to
     */
     protected void moveTree(int elemInd,int neighInd) {
     	// Finds the local index of neighInd among elemInd's surface neighbours; if the two are not
     	// neighbours, the method only warns.
     	PiVector nei = m_geomSave.getNeighbour(elemInd);
     	int size = nei.getSize();
     	int i;
     	for(i=0;i<size && nei.m_data[i] != neighInd;i++);
     	if(i == size) {
     		PsDebug.warning("Cannot move tree.");
     		return;
     	}

    	PdMatrix mat = computeTrafo(elemInd, i);
    	moveTree(elemInd, i, mat);
     }

    protected void moveTree(int elemInd, int locInd, PdMatrix trafo) {
    	// Moves the entire component of elemInd, whose range in m_linTree runs from its root to
    	// just before the next root. The neighbours are joined, parent edges reversed up to the
    	// old root as in moveComponent, and the edge's vertices renamed to the destination's.
    	// Every corner off its element's parent edge, other than aa and bb, is then mapped by
    	// trafo.
    	if(trafo == null || trafo.getISize()<2 || trafo.getJSize()<3) {
    		PsDebug.warning("Cannot move tree. Missing transformation matrix.");
    		return;
    	}

	 	PiVector elem[] = m_geom.getElements();
		PdVector vert[] = m_geom.getVertices();
		PiVector neigh[] = m_geom.getNeighbours();
		int start = 0, end, i,j;

		for(i=elemInd;m_linTreeParent[i] != -1; i = neigh[i].m_data[m_linTreeParent[i]]) ;

		for(start=0;m_linTree[start]!=i;start++);

		int numOfElem = m_geom.getNumElements();
		for(end=start+1; end<numOfElem && m_linTreeParent[m_linTree[end]] != -1; end++);

		if(end != start)
			end--;


		PiVector neighSave[] = m_geomSave.getNeighbours();
		neigh[elemInd].m_data[locInd] = neighSave[elemInd].m_data[locInd];
		i = neighSave[elemInd].m_data[locInd];
		j = m_geomSave.getOppVertexLocInd(elemInd,locInd);
		neigh[i].m_data[j] = neighSave[i].m_data[j];

		int pre = elemInd, pre_parent = m_linTreeParent[elemInd];
		int par = -1;
		if (pre_parent != -1) {
   			int act = neigh[elemInd].m_data[pre_parent];
			while (act != -1 && m_linTreeParent[act] != -1) {
				par = m_linTreeParent[act];
				m_linTreeParent[act] = m_geom.getOppVertexLocInd(pre, pre_parent);
				pre = act;
				act = neigh[act].m_data[par];
				pre_parent = par;
			}
			if (act != -1) {
				m_linTreeParent[act] = m_geom.getOppVertexLocInd(pre, pre_parent);
			}
		}
		m_linTreeParent[elemInd] = locInd;


		int nei = neighSave[elemInd].m_data[locInd];
		int locNei = m_geomSave.getOppVertexLocInd(elemInd,locInd);

        int size = elem[elemInd].getSize();
        int sizeNei = elem[nei].getSize();

		int a = elem[elemInd].m_data[(locInd+1)%size];
		int b = elem[elemInd].m_data[(locInd+2)%size];
		int aa, bb;
		if (m_geomSave.getElement(elemInd).m_data[(locInd+1)%size]
		    == m_geomSave.getElement(nei).m_data[(locNei+1)%neighSave[nei].getSize()]) {
			aa = elem[nei].m_data[(locNei+1)%sizeNei];
			bb = elem[nei].m_data[(locNei+2)%sizeNei];
		} else {
			aa = elem[nei].m_data[(locNei+2)%sizeNei];
			bb = elem[nei].m_data[(locNei+1)%sizeNei];
		}

		for(i=start;i<=end;i++) {
			size = elem[m_linTree[i]].getSize();
			for(j=0;j<size;j++){
				if(elem[m_linTree[i]].m_data[j] == a)
					elem[m_linTree[i]].m_data[j] = aa;
				if(elem[m_linTree[i]].m_data[j] == b)
					elem[m_linTree[i]].m_data[j] = bb;
			}
		}

		PdVector hvec = new PdVector(m_geom.getDimOfVertices());

		for(i=start;i<=end;i++) {													//  for all elements of the tree
			int act = m_linTree[i];				//  act is the actual element
			size = elem[act].getSize();
			for(j=(m_linTreeParent[act]+3)%size;j!=(m_linTreeParent[act]+1)%size;j=(j+1)%size) {		//  for all vertices except the parent edge
				if (elem[act].m_data[j] == aa || elem[act].m_data[j] == bb)
					continue;
				hvec.copy(vert[elem[act].m_data[j]]);
				transform(trafo,hvec, vert[elem[act].m_data[j]]);
			}
		}

   	}	//	moveTree

   	/**
	 * set vertex positions after modifying triangulation with rotation
	 */
	protected void setVertexPos() {
        // Uses the same corner-by-corner restore from m_geomSave as flatten. makeNeighbour then
        // rebuilds the neighbour table from the current vertex indices, so edges glued by resort
        // count as joined.
        PdVector[] vertices = m_geom.getVertices();
        PiVector[] elements = m_geom.getElements();
        PdVector[] vertCopy = m_geomSave.getVertices();
        PiVector[] elemCopy = m_geomSave.getElements();
        int numOfElem = m_geom.getNumElements(), i,j,k;

        for (i=0; i<numOfElem; i++) {
			for (j=0; j<elements[i].getSize(); j++)
				for (k=0; k<3; k++)
					vertices[elements[i].m_data[j]].m_data[k] = vertCopy[elemCopy[i].m_data[j]].m_data[k];
        }
      m_geom.makeNeighbour();
    }

	/** State flags of the improvement thread. */
	protected boolean m_bRunning = false;
    /**
     * m_bRunning is true from start() until run() ends, and m_bStopped is true when no improvement
     * thread is active.
     */
    protected boolean m_bStopped = true;


	/** Determine if the thread is running.
	 * <p>
	 * @return boolean  is set to true if the thread is running
	 */
	public boolean isRunning() {
		return m_bRunning;
	}

	/** Determine if the thread is stopped.
	 * <p>
	 * @return boolean  is set to true if the thread is stopped
	 */
	public boolean isStopped() {
		return m_bStopped;
	}

	/** Start a thread to improve the unfolding.
	 * <p>
	 */
	public void start() {
		// A second start is ignored while a thread is active.
		if (!m_bStopped || m_bRunning)
			return;
		m_bRunning = true;
		m_bStopped = false;
		m_thread = new Thread(this, "JavaView: Improve Unfolding");
		m_thread.setPriority(Thread.NORM_PRIORITY);
		m_thread.start();
	}


	/** Stop improving Unfolding.
	 * <p>
	 */
	public void stop() {
		// Only requests the stop. improveUnfolding checks m_bStopImproving between passes and
		// still completes its final re-flatten.
		if (m_bRunning) {
			m_bStopImproving = true;
			m_thread = null;
		}
	}

	/** Run the thread. Improves the unfolding and shows the flattened result.
	 */
	public void run() {
		// After improving, the flags are reset for the next start. The animation is moved to its
		// end time when it is not already there; otherwise only the tabs are refreshed. A final
		// update then redraws.
		improveUnfolding();
		m_bRunning = false;
		m_bStopImproving = false;
		m_bStopped = true;
		if (m_anim.getTime() != m_anim.getMaxTime())
			m_anim.setTime(m_anim.getMaxTime());
		else
			showSplices();
		update(this);
	}

}
