package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgVectorField;
import jv.geom.PuCleanMesh;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.numeric.PnStraightestGeodesic;
import jvx.project.PjWorkshop;
import jvx.util.PuPriorityQueue;

/**
 * Workshop for Ways on triangle meshes.
 *
 */
public class PwGeodesic extends PjWorkshop
	implements PvPickListenerIf {

	/**
	 * Element set (triangulation) to be processed.
	 */
	protected PgElementSet	m_geom = null;

	protected boolean m_isShowingElements = false;
	protected boolean m_isShowingEdges = false;


	protected PuInteger	m_startElem;
	protected PuInteger	m_endElem;
	protected PuDouble	m_maxLen;
	protected PuDouble	m_angle;
	
	protected double	m_len = -1.;

	protected PdBary	m_startbary = new PdBary(1./3.,1./3.,1./3.);
	protected PdBary	m_endbary = new PdBary(1./3.,1./3.,1./3.);

	protected PgPolygonOnElementSet m_polyOnEs = null;
	protected PnStraightestGeodesic	m_exp = null;
	
	
	/**
	 * Polygon showing the computed way, and flags for picking points on geometry.
	 */
	protected PgPolygon	m_poly	= null;
	protected boolean	m_bPickStartingPoint = false;
	protected boolean	m_bPickEnabled       = false;
	
	private	PdVector	m_edge  = new PdVector(3);
	private	PdVector	m_dir   = new PdVector(3);

	/**
	 * Type of computation method. 
	 */
	public static final int SHORTEST    = 0;
	public static final int STRAIGHTEST = 1;

	protected int m_method = 0;

	public static final int SHORTEST_DIJKSTRA			= 0;
	public static final int SHORTEST_DIJKSTRA_REUSE		= 1;
	public static final int SHORTEST_EUCL_DIJKSTRA		= 2;
	public static final int SHORTEST_ELEMENT_TREE		= 3;
	public static final int SHORTEST_DIJKSTRA_HOMOTOPIC	= 4;
	protected static final int SHORTEST_MAX_MODE 		= 4;
	
	
	protected int m_shortestMode = SHORTEST_DIJKSTRA;
	
	/**
	 * Internal Triangle and vertex runs
	 */
	protected PiVector m_triangleRun;
	protected PiVector[] m_runs = null;
	protected boolean m_runsOutdated = true;
	
	/**
	 * Do we move start or end point when using homotopic method ?
	 */
	protected boolean m_moveStart;
	
	/**
	 * Array for element tree method. 
	 */
	private int[] tempints = null;
	
	/**
	 * Some temporary objects.
	 */
	private PgElementSet unfolded = new PgElementSet(2);

	private PdVector	temp2d1 = new PdVector(2);
	private PdVector	temp2d2 = new PdVector(2);
	private PdVector	temp2d3 = new PdVector(2);
	private PdBary		tempbary = new PdBary(3);
	
	/**
	 * Constructor for PwGeodesic.
	 */
	public PwGeodesic() {
		super(PsConfig.getMessage(51020));
		m_startElem	= new PuInteger(PsConfig.getMessage(54067), this);
		m_endElem	= new PuInteger(PsConfig.getMessage(54068), this);
		m_maxLen	= new PuDouble(PsConfig.getMessage(54069), this);
		m_angle		= new PuDouble(PsConfig.getMessage(54070), this);
		m_poly		= new PgPolygon(3);
		m_poly.setName(PsConfig.getMessage(45007)+"["+PsObject.getNumObjects()+"]");
		m_poly.setGlobalEdgeSize(2.);
		
		m_startElem.setDefBounds (0, 0, 1, 2);
		m_startElem.setDefValue(0);
		m_startElem.init();
		
		m_endElem.setDefBounds (0, 0, 1, 2);
		m_endElem.setDefValue(0);
		m_endElem.init();
		
		m_triangleRun = new PiVector(0);
		// Subclasses call init themselves after their own construction, so init runs here only for
		// this exact class.
		if (getClass() == PwGeodesic.class)
			init();
	}


	/**
	 * @see jv.object.PsObject#init()
	 */
	public void init() {
		super.init();
		m_maxLen.setDefBounds(0., 200., 0.5, 5.);
		m_maxLen.setDefValue(0.1);
		m_maxLen.init();
		
		m_angle.setDefBounds(-180., 180., 1., 10.);
		m_angle.setDefValue(0.);
		m_angle.init();
		
		// -1 means no way has been computed.
		m_len = -1.;
		
		setMethod(SHORTEST);
		// Recomputes and redraws once with the new defaults.
		update(this);
	}


	/**
	 * Method called if update is invoked on any of the updated objects.
	 * @param event object which triggerd calling the update.
	 */
	public boolean update(Object event) {
		
		if (event == null)
			return super.update(null);
		
		if (event == this) {
			if (m_geom != null) {
				m_poly.update(null);
			}
		} else if (event == m_geom) {
			// computeWay sets the start, end, length and angle controls. Without the sender flag,
			// each of those updates would recurse into another computation.
			if (isUpdateSender())
				return true;
			// Bounds and scratch arrays must match a possibly changed element count before the way
			// is recomputed.
			setElemBounds();
			m_exp.setGeometry(m_geom);
			setUpdateSender(true);
			computeWay();
			setUpdateSender(false);
			update(this);
			return super.update(null);
			
		} else if (event == m_startElem) {
			if (isUpdateSender())
				return true;
			m_runsOutdated = true;
			setUpdateSender(true);
			computeWay();
			setUpdateSender(false);
			update(this);
			return super.update(null);
			
		} else if (event == m_endElem) {
			if (isUpdateSender())
				return true;
			setUpdateSender(true);
			computeWay();
			setUpdateSender(false);
			update(this);
			return super.update(null);
		} else if (event == m_maxLen) {
			if (isUpdateSender())
				return true;
			setUpdateSender(true);
			computeWay();
			setUpdateSender(false);
			update(this);
			return super.update(null);
		} else if (event == m_angle) {
			if (isUpdateSender())
				return true;
			setUpdateSender(true);
			computeWay();
			setUpdateSender(false);
			update(this);
			return super.update(null);
		}
		return super.update(event);
	}


	public void showWay() {	
		computeWay(m_startElem.getValue(),m_startbary,m_endElem.getValue(),m_endbary);
		update(this);
	}
	
	public void computeWay() {	
		computeWay(m_startElem.getValue(),m_startbary,m_endElem.getValue(),m_endbary);
	}
	
	/**
	 * Sets bounds for variables, if new working geometry is set with more or fewer elements.
	 */
	private void setElemBounds() {
		int num = m_geom.getNumElements();
		// tempints and the element runs are resized only when the element count changes. The
		// element pickers are bounded to 0..num−1.
		if ((tempints == null) || (num != tempints.length)) {
			tempints = new int[num];
			m_startElem.setBounds(0, num - 1, 1 , 2);
			m_endElem.setBounds(0, num - 1, 1 , 2);
		}
		if ((m_runs == null) || (num != m_runs.length))
			m_runs = PiVector.realloc(m_runs,num);
	}
	
	/**
	 * Set working geometry to this object.
	 * @see jv.project.PjWorkshop#setGeometry
	 */
	public void setGeometry(PgElementSet geom) {
		
		if (m_geom != null)
			removeGeometry();

		super.setGeometry(geom);
		
		// All path methods assume three vertices per element.
		if (geom.getDimOfElements() != 3) {
			PsDebug.warning("Geometry not triangulated. Triangulating.");
			
			PgElementSet.triangulate(geom);
		}
		
		if (PwCleanMesh.isDegenerated(geom)) {
			PsDebug.warning("Removing degenerated faces.");
			// Vertices closer than 1e-10 are merged.
			PuCleanMesh.identifyVertices(geom,1.e-10);
		}

		
		m_bPickEnabled = true;
		m_geom = geom;
		// The display flags are saved so removeGeometry can put them back.
		m_isShowingElements = m_geom.isShowingElements();
		m_isShowingEdges = m_geom.isShowingEdges();
	
		m_geom.showElements(false);
		m_geom.showEdges(true);
		m_geom.addUpdateListener(this);
		
		// The length control allows up to five mesh diameters and starts at a tenth of a diameter.
		// A diameter of 2 gives bounds 0..10 and value 0.2.
		double dim = m_geom.getDiameter()*5.;
		m_maxLen.setBounds(0., dim, dim/100., dim/50.);
		m_maxLen.setValue(dim/50.);
		setElemBounds();
		
		int numelem = m_geom.getNumElements();
		// Start and end default to the elements at one third and two thirds of the element list;
		// 300 elements give 100 and 200.
		m_startElem.setValue(numelem/3); 
		m_endElem.setValue(2*numelem/3);
		m_startbary.setElementInd(numelem/3);
		m_endbary.setElementInd(2*numelem/3);
		
		m_exp = new PnStraightestGeodesic(geom,false);
		m_exp.setSavingMatrices(false);
		
		m_polyOnEs = new PgPolygonOnElementSet(3);
		m_polyOnEs.setGeometry(m_geom);
		
		// Per-start-point runs depend on the geometry and must be rebuilt.
		m_runsOutdated = true;
		m_triangleRun.setSize(0);
	}
	
	/**
	 * Stops communication between this object and current geometry.
	 * Makes cleanup of local storage, overwrite this if you do storage
	 * @see jv.project.PjWorkshop#removeGeometry
	 */
	public void removeGeometry() {
		super.removeGeometry();
		if (m_geom != null) {
			m_geom.removeUpdateListener(this);
			if (!m_geom.isShowingElements())
				m_geom.showElements(m_isShowingElements);
			if (m_geom.isShowingEdges())
				m_geom.showEdges(m_isShowingEdges);
			m_geom.update(m_geom);
		}
		m_polyOnEs = null;
		m_exp = null;
		m_geom = null;
		m_bPickEnabled = false;
	}
	
	/**
	 * Get length of the shortest way (or distance of the end point to the start point).
	 * @return length of shortest way
	 */
	public double getActualLength() {
		return m_len;
	}
	
	/**
	 * Define display. This method is used by the framework and
	 * may be overwritten to modify actions if a new display is set.
	 * Note that a display may be removed from a Geometry by setting null.
	 * Also adds the curve to this display to make it viewable.
	 */
	public void setDisplay(PvDisplayIf disp) {
		// Detaches from the old display before attaching to the new one; a null display only
		// detaches.
		if (m_display != null) {
			m_display.removePickListener(this);
			m_display.removeGeometry(m_poly);
		}
		super.setDisplay(disp);
		if (disp == null)
			return;
		m_display.addPickListener(this);
		m_display.addGeometry(m_poly);
	}


	/**
	 * Close workshop, removes it from display.
	 * Note that display of its geometry is not influenced.
	 */
	public void close() {
		super.close();
		if (m_display != null) {
			if (m_poly != null) {
				m_display.removeGeometry(m_poly);
			}
			m_display.removePickListener(this);
			m_display.update(null);
		}
	}

	/**
	 * Stops this workshop removing itself from updating list of its geometry
	 * to stop sending get realized as an update receiver.
	 * @see jv.project.PgGeometryIf#removeUpdateListener
	 */
	public void cancel() {
		m_geom.removeUpdateListener(this);
		super.cancel();
	}


	/**
	 * Freeze current stage of geometry setup to fix current display.
	 * @see jv.project.PjWorkshop#ok
	 */
	public void ok() {
		fixpolygon();
		super.ok();
	}
	

	/**
	 * Fix a polygon to the current display. by storing given polygon
	 * to display and fixing current polygon by defining a new one.
	 */
	protected void fixpolygon() {
		
		// A new polygon replaces the reference, so the previous one stays in the display as a
		// fixed result.
		m_poly = new PgPolygon(3);
		if (m_display != null)
			m_display.addGeometry(m_poly);

		init();
	}


	/**
	 * Get current polygon for external manipulation purposes.
	 * @return current polygon
	 */
	public PgPolygon getPolygon() {
		return m_poly;
	}
	
	public PgPolygonOnElementSet getPolygonOnElementSet() {
		return m_polyOnEs;
	}
	
	protected boolean computeWay(int startelem, PdBary startbary, int endelem, PdBary endbary) {
		if (m_geom == null)
			return false;
		// Cleared first, so a branch that finds nothing falls through to the no-way-found
		// handling.
		m_polyOnEs = null;
		
		if (m_method == SHORTEST) {
			if (m_shortestMode == SHORTEST_DIJKSTRA_REUSE) {
				// Reuses the previous run extended to the new start and end. An empty previous run
				// is cleared so getShortest builds a fresh strip.
				if (!continueTriangleRun(m_geom,startelem,endelem,m_triangleRun,tempints))
					m_triangleRun.setSize(0);
				m_polyOnEs = getShortest(m_geom,startbary,startelem,endbary,endelem,m_triangleRun,m_polyOnEs,unfolded,null,null,null,temp2d1,temp2d2,temp2d3,tempbary);
			} else if (m_shortestMode == SHORTEST_EUCL_DIJKSTRA) {
				m_triangleRun = computeTriangleRunEuclideanDijkstra(m_geom,startelem,startbary,endelem,endbary,m_triangleRun,null);
				m_polyOnEs = getShortest(m_geom,startbary,startelem,endbary,endelem,m_triangleRun,m_polyOnEs,unfolded,null,null,null,temp2d1,temp2d2,temp2d3,tempbary);
			}
			else if (m_shortestMode == SHORTEST_ELEMENT_TREE) {
				// Runs from the start point to every triangle are rebuilt only after the start
				// point changed.
				if (m_runsOutdated) {
					m_runs = computeTriangleRunGeodesicDistance(m_geom,startelem,startbary,m_runs,tempints);
					m_runsOutdated = false;
				}
				
				PiVector neighb = m_geom.getNeighbour(endelem);
				
				PiVector temprun = new PiVector();
				
				PgPolygonOnElementSet temppoly = null;
				
				double min = Double.MAX_VALUE;
				
				int n;
				// Tries the run through each edge neighbour of the end triangle extended by
				// endelem, and finally, with i = -1, the end triangle's own run. Entries below 0
				// are boundary sides.
				for (int i = neighb.getSize()-1; i >= -1; i--) {
					
					int el;
					if (i >= 0) {
						el = neighb.m_data[i];
						if (el < 0)
							continue;
						n = m_runs[el].getSize()+1;
					} else
					{
						el = endelem;
						n = m_runs[el].getSize();
					}
					temprun.setSize(n);
					temprun.copy(m_runs[el]);
					
					temprun.m_data[n-1] = endelem;
					
					temppoly = getShortest(m_geom,startbary,startelem,endbary,endelem,temprun,temppoly);
					if (temppoly == null) {
						PsDebug.warning("could not find geodesic");
					} else {
						// m_poly is used as scratch to measure each candidate's length; it is
						// overwritten with the final result below.
						temppoly.getPolygon(m_poly);
						double len = m_poly.getLength();
						if (len < min) {
							if (m_polyOnEs == null)
								m_polyOnEs = new PgPolygonOnElementSet(m_geom);
							m_polyOnEs.copy(temppoly);
							min = len;
						}
						m_triangleRun.setSize(temprun.getSize());
						m_triangleRun.copy(temprun);
					}
				}
			}
			else if (m_shortestMode  == SHORTEST_DIJKSTRA_HOMOTOPIC) {
				// The previous run is kept and only extended at the moved end, so the path stays
				// in the same class of runs around the mesh.
				if (m_triangleRun.getSize() != 0) {
					int oldElt = m_triangleRun.getLastEntry();
					int currElt = endelem;
					if (m_moveStart) {
						oldElt = m_triangleRun.getFirstEntry();
						currElt = startelem;
					}
					
					int[] extraStrip = getConnectingStrip(m_geom, oldElt, currElt);
					
					if (extraStrip == null || extraStrip.length == 0) {
						PsDebug.error("Could not find a way at all.");
						return false;
					}
					int oldSize = m_triangleRun.getSize();
					int extraSize = extraStrip.length;
					// The connecting strip starts with the run's old end triangle, so one entry is
					// shared. For example, 5 + 3 − 1 = 7.
					int newSize = oldSize + extraSize - 1;
					
					// Inverting the run lets the start side be extended by the same appending
					// code.
					if (m_moveStart)
						m_triangleRun.invert(); // temporarily change direction
					
					m_triangleRun.setSize(newSize);
					
					for (int i = 0; i < extraSize - 1; i++)
						m_triangleRun.m_data[oldSize + i] = extraStrip[i+1];
					
					if (m_moveStart)
						m_triangleRun.invert(); // invert back

				} else {
					int[] strip = getConnectingStrip(m_geom, startelem, endelem);
					if (strip == null || strip.length == 0) {
						PsDebug.error("Could not find a way at all.");
						return false;
					}
					
					m_triangleRun.set(strip);
				}
				// m_triangle run contains an arbitrary path of triangles
				// now compute the shortest path within this path

				m_polyOnEs = getShortest(m_geom, m_startbary, m_triangleRun.getFirstEntry(), m_endbary, m_triangleRun.getLastEntry(), m_triangleRun, null);
				
				// now clean up the path: the triangle run should not contain triangles
				// not intersected by the shortest path.
				
				int numVert = m_polyOnEs.getNumVertices();
				
				m_triangleRun.setSize(0);
				
				// The run is rebuilt from the path's triangles. When consecutive path vertices are
				// in neither the same nor neighbouring triangles, the path passes a mesh vertex,
				// and the star triangles between them are inserted.
				for (int i = 0; i < numVert - 1; i++) {
					int currElt = m_polyOnEs.getVertexElemInd(i);
					int nextElt = m_polyOnEs.getVertexElemInd(i+1);
					if (currElt == nextElt)
						m_triangleRun.addEntry(currElt);
					else if (m_geom.getNeighbour(currElt).contains(nextElt))
						m_triangleRun.addEntry(currElt);
					else { // path passes through a vertex: add the triangles of its star
						// between currElt and nextElt
						
						// first check if nextVert lies on a vertex:
						PdBary nextVert = m_polyOnEs.getVertexBary(i+1);
						
						int locNext = nextVert.isOnVertex();
						if (locNext == -1)
							continue;
						
						PgVertexStar v = new PgVertexStar();
						v.makeVertexStar(m_geom, m_geom.getElement(nextElt).m_data[locNext], nextElt);
						
						// now find out who starts and ends the currElt-side (in the path across the link of the vertex):
						
						PiVector eltStar = v.getElement();
						int indCurr = eltStar.getIndexOf(currElt);
						int indNext = eltStar.getIndexOf(nextElt);
						
						if (indCurr == -1 || indNext == -1) {
							PsDebug.error("The star does not contain the next element in computeShortestInStrip()");
							return false;
						}
						// Rotating the star so currElt is first makes the triangles before nextElt
						// a contiguous prefix.
						eltStar.shift(-indCurr);
						indNext = eltStar.getIndexOf(nextElt);

						for (int j = 0; j < indNext; j++)
							m_triangleRun.addEntry(eltStar.m_data[j]);
						
					}
				}
				m_triangleRun.addEntry(endelem);
				m_triangleRun.removeSuccessiveDuplicates();
			}
			else { // connecting strip computed from scratch
				// Any other mode value, including an out-of-range one, computes the strip from
				// scratch.
				m_triangleRun.setSize(0);
				m_polyOnEs = getShortest(m_geom,startbary,startelem,endbary,endelem,m_triangleRun,m_polyOnEs,unfolded,null,null,null,temp2d1,temp2d2,temp2d3,tempbary);
			}
		} else { // m_method == STRAIGHTEST
			if (m_polyOnEs == null)
				m_polyOnEs = new PgPolygonOnElementSet(m_geom);
			// The start direction is the start triangle's edge direction at index 2, rotated by
			// the angle control (degrees to radians), then scaled to the length control.
			PdBaryDir dir = PdBaryDir.copyNew(PdBaryDir.TRIANGLE_EDGE[2]);
			PwBary.rotateInElement(m_geom,startelem,dir,m_angle.getValue()/180.*Math.PI,dir,false);
			dir.multScalar(m_maxLen.getValue() / PwBary.norm(m_geom,startelem,dir,false));
			startbary.m_elementInd = startelem;
			m_exp.eval(startbary,dir,m_polyOnEs);
		}
		
		if (m_polyOnEs != null) {
			m_polyOnEs.getPolygon(m_poly);
			m_poly.setVisible(true);
			double len = m_poly.getLength();
			if (m_method == SHORTEST)
				m_maxLen.setValue(len);
			m_len = len;
			
			// The angle between the first path segment and the start triangle's edge from corner 0
			// to corner 1 is stored in the angle control. It is negated when the segment lies on
			// the other side of that edge than corner 2, so straightest mode starts in the same
			// direction.
			if ((m_method == SHORTEST) && (m_polyOnEs.getNumVertices() >= 2)) {
				PdVector dummy = m_poly.getVertex(0);
				int length	= dummy.getSize()-1;
				if (length > m_dir.m_data.length)
					length = m_dir.m_data.length-1;
				
				m_dir.copy(m_poly.getVertex(1));
				
				for (int i = length; i >= 0; i--)
					m_dir.m_data[i] -= dummy.m_data[i];
				PiVector elem = m_geom.getElement(startelem);
				dummy = m_geom.getVertex(elem.getEntry(0));
				
				length = dummy.getSize()-1;
				if (length > m_edge.m_data.length)
					length = m_edge.m_data.length-1;

				m_edge.copy(m_geom.getVertex(elem.getEntry(1)));
				
				for (int i = length; i >= 0; i--)
					m_edge.m_data[i] -= dummy.m_data[i];
				
				double angle = PdVector.angle(m_dir,m_edge);
				if (PdVector.dot(
					PdVector.crossNew(
						m_edge,
						PdVector.subNew(
							m_geom.getVertex(elem.getEntry(2)),
							m_geom.getVertex(elem.getEntry(0))
						)
					),
					PdVector.crossNew(
						m_edge,
						m_dir
					)
				) < 0)
					angle *= -1.;
				m_angle.setValue(angle);
				// Trimming at a vertex may move the start into another triangle; the controls
				// follow the returned path.
				if ((m_polyOnEs.getNumVertices() >= 1) && (m_startElem.getValue() != m_polyOnEs.getVertexElemInd(0))) {
					m_startElem.setValue(m_polyOnEs.getVertexElemInd(0));
					m_startbary.copy(m_polyOnEs.getVertexBary(0));
				}
			}
			// The end controls follow the path's last vertex, which in straightest mode is where
			// the geodesic stops.
			if (m_polyOnEs.getNumVertices() >= 1) { 
				m_endElem.setValue(m_polyOnEs.getVertexElemInd(m_polyOnEs.getNumVertices()-1));
				m_endbary.copy(m_polyOnEs.getVertexBary(m_polyOnEs.getNumVertices()-1));
			}
				
			return true;
		} else { // no way found
			m_poly.setVisible(false);
			// -1 marks that no way exists.
			m_len = -1.;
			return false;
		}
	}
	

	/**
	 * Display or select given PgGeometryIf.
	 */
	public void selectGeometry(PgGeometryIf geom) {
		m_bPickEnabled = (geom == m_geom);
	}


	/**
	 * This method is supposed to display the given PvPickEvent.
	 * This event is received while pick and drag actions
	 * but not if a simple pick is done.
	 */
	public void pickDisplay	(PvPickEvent pos) {}

	/**
	 * This method is supposed to display the given PvPickEvent.
	 * This event is received while pick and drag actions
	 * but not if a simple pick is done.
	 */
	public void dragDisplay(PvPickEvent pos) {}

	/**
	 * Sets the start or end point to the picked position and recomputes the way.
	 */
	public void pickInitial(PvPickEvent pos) {
		// store current position
		if (!m_bPickEnabled || pos.getElementInd()<0 || pos.getElementSubInd()<0)
			return;
		
		if (m_bPickStartingPoint) {
			// The picked PdBary object is stored directly, not copied.
			m_startbary = pos.getBary();
			m_startElem.setValue(pos.getElementInd()); 
			// A new start point invalidates the per-element runs; m_moveStart tells homotopic mode
			// which end to extend.
			m_runsOutdated = true;
			m_moveStart = true;
		} else {
			m_endbary = pos.getBary();
			m_endElem.setValue(pos.getElementInd());
			m_moveStart = false;
		}
		computeWay();
		update(this);
	}


	/**
	 * Same as pickInitial.
	 */
	public void dragInitial(PvPickEvent pos) {
		pickInitial(pos);
	}


	/**
	 * Pick vertex. Not implemented.
	 */
	public void pickVertex(PgGeometryIf geom, int ind, PdVector point) {}


	/**
	 * Drag vertex. Not implemented.
	 */
	public void dragVertex(PgGeometryIf geom, int ind, PdVector point) {}
	
	/**
	 * Mark picked vertices. Not implemented.
	 */
	public void markVertices(PvPickEvent pos)		{
	}
	
	/**
	 * Unmark picked vertices. Not implemented.
	 */
	public void unmarkVertices(PvPickEvent pos)		{
	}

	/**
	 * Set picking first point.
	 */
	public void setPickFirst() {
		m_bPickStartingPoint = true;
	}
	
	/**
	 * Set picking last point.
	 */
	public void setPickLast() {
		m_bPickStartingPoint = false;
	}

	/**
	 * Get picking first point.
	 */
	protected boolean getPickFirst() {
		return m_bPickStartingPoint;
	}

	/**
	 * Set method (shortest or straightest). 
	 * Enables/disables buttons respectively.
	 */
	public void setMethod(int mode) {
		switch (mode) {
			case SHORTEST:
				m_method = SHORTEST;
				m_maxLen.setEnabled(false);
				m_angle.setEnabled(false);
				m_endElem.setEnabled(true);
				// Shortest mode picks end points and straightest mode picks start points;
				// straightest mode disables the end control because the end is derived.
				setPickLast();
				if (m_poly != null)
					m_poly.setName(PsConfig.getMessage(45008)+"["+PsObject.getNumObjects()+"]");
				break;
			case STRAIGHTEST:
				m_method = STRAIGHTEST;
				m_endElem.setEnabled(false);
				m_maxLen.setEnabled(true);
				m_angle.setEnabled(true);
				if (m_poly != null)
					m_poly.setName(PsConfig.getMessage(45009)+"["+PsObject.getNumObjects()+"]");
				setPickFirst();
				break;
		}
	}
	
	/**
	 * Get method.
	 * @return method
	 */
	public int getMethod() {
		return m_method;
	}

	/**
	 * Set shortest computation method. 
	 * Values for flag are static final ints in PwGeodesic, from 0 to SHORTEST_MAX_MODE,
	 */
	public void setShortestMode(int flag) {
		// Out-of-range values are only warned about and still stored.
		if ((flag < 0) || (flag > SHORTEST_MAX_MODE))
			PsDebug.warning("flag out of bounds = "+flag);
		m_shortestMode = flag;
	}
	
	/**
	 * Get shortest computation method.
	 */
	public int getShortestMode() {
		return m_shortestMode;
	}
	
	/**
	 * Set angle of straightest geodesic in straightest mode.
	 * @param angle angle in degrees
	 */
	public void setAngle(double angle) {
		m_angle.setValue(angle);
	}
	
	/**
	 * Get angle of straightest geodesic in straightest mode.
	 * @return angle in degrees
	 */
	public double getAngle() {
		return m_angle.getValue();
	}
	
	/**
	 * Set start point of shortest line.
	 * @param bary barycentric coordinates of start point.
	 */
	public void setStartBary(PdBary bary) {
		if (bary == null)
			return;
		m_startbary.copy(bary);
		m_runsOutdated = true;
	}
	
	/**
	 * Set start element of displayed shortest line.
	 * @param elemindex index of start element.
	 */
	public void setStartElement(int elemindex) {
		// An unchanged element leaves the cached runs valid.
		if (elemindex == m_startElem.getValue())
			return;
		m_startElem.setValue(elemindex);
		m_runsOutdated = true;
	}
		
	/**
	 * Set end point of displayed shortest line.
	 * @param bary barycentric coordinates of end point.
	 */
	public void setEndBary(PdBary bary) {
		if (bary == null)
			return;
		m_endbary.copy(bary);
	}
	
	/**
	 * Set end element of displayed shortest line.
	 * @param elemindex index of end element.
	 */
	public void setEndElement(int elemindex) {
		m_endElem.setValue(elemindex);
	}
	
//-----------------------------------------------------------------------------------------------------
	// STATIC METHODS
//-----------------------------------------------------------------------------------------------------
	
	/**
	 * Continues computing a triangle run, if it is only partially computed, e.g. 10 to 100.
	 * Assumes that computed part is correct, does not check correctness, it just builds the run.
	 * The endelem is also included in the run.
	 * <br><br>
	 * Returns false, if the given run is empty.
	 * 
	 * @param geom geometry to be used
	 * @param startelem index of start element
	 * @param endelem index of end element
	 * @param run incomplete run that is completed
	 * @param tempints integer array for temporary storage (for geom's number of elements length)
	 * @return false if run is empty, otherwise true
	 */
	private static boolean continueTriangleRun(PgElementSet geom, int startelem, int endelem, PiVector run, int[] tempints) {
		// An empty run returns false so the caller can clear it and let getShortest build a strip
		// from scratch.
		int len = run.getSize();
		
		if (len < 1)
			return false;
		
		// The connecting strip starts with the run's last triangle, so its first entry is skipped.
		// Appending a 3-entry strip to a 5-entry run gives 7 entries.
		if (endelem != run.m_data[len-1]) { // we have to append a part to the run
			PiVector temprun = new PiVector(getConnectingStrip(geom,run.m_data[len-1],endelem));
			int len2 = temprun.getSize();
			run.setSize(len + len2 - 1);
			for (int i = 1; i < len2; i++)
				run.m_data[len+i-1] = temprun.m_data[i];
			len = len+len2-1;
		}
		// The strip ends with run[0], which is overwritten by run[0] itself. Run [5,6,7] with
		// strip [2,3,5] becomes [2,3,5,6,7].
		if (startelem != run.m_data[0]) { // we have to prepend a part to the run
			PiVector temprun = new PiVector(getConnectingStrip(geom,startelem,run.m_data[0]));
			int len2 = temprun.getSize();
			temprun.setSize(len+len2-1);
			for (int i = 0; i < len; i++)
				temprun.m_data[len2-1+i] = run.m_data[i];
			run.setSize(temprun.getSize());
			run.copy(temprun);
			return true;
		}
		return true;
	}
	
	/**
	 * Uses an A*-like variant of Dijkstra's Algorithm along the edges of the given geometry to find a vertex path
	 * between the two given points, and converts it into a triangle run ending in the end element.
	 * 
	 * @param geom geometry
	 * @param startelem index of start element
	 * @param startbary barycentric coordinates of start point
	 * @param endelem index of end element
	 * @param endbary barycentric coordinates of end point
	 * @param out Optional parameter to store the resulting run in.
	 * @param runs Optional parameter, array of length numV(geom) for the vertex runs, only used internally.
	 * @return triangle run, or null on non-manifold vertices.
	 * 
	 */
	private static PiVector computeTriangleRunEuclideanDijkstra(PgElementSet geom, int startelem, PdBary startbary, int endelem, PdBary endbary, PiVector out, PiVector[] runs) {
		int dim = geom.getDimOfVertices();
		int nov = geom.getNumVertices();
		int noe = geom.getNumElements();
		PdVector[] vert = geom.getVertices();
		PiVector[] elem = geom.getElements();
		PiVector[] vruns = null;

		// check static arrays
		if (runs != null && runs.length == nov) {
			vruns = runs;
			for (int i = 0; i < nov; i++)
				if (vruns[i] == null)
					vruns[i] = new PiVector(0);
				else
					vruns[i].setSize(0);
		} else
			vruns = PiVector.realloc(null, nov);
		
		// distances along edges from the start point
		PuPriorityQueue pq = new PuPriorityQueue(nov, Double.MAX_VALUE);
		// dist holds pure edge-path lengths, while queue keys add the straight-line distance to
		// the end point. The two are kept apart for this reason.
		double[] dist = new double[nov];
		System.arraycopy(pq.getKeys(), 0, dist, 0, nov);
		
		// start and end points
		PdVector startvert = new PdVector(dim);
		startbary.getVertex(startvert,vert[elem[startelem].m_data[0]], vert[elem[startelem].m_data[1]], vert[elem[startelem].m_data[2]]);
		PdVector endvert = new PdVector(dim);
		endbary.getVertex(endvert,vert[elem[endelem].m_data[0]], vert[elem[endelem].m_data[1]], vert[elem[endelem].m_data[2]]);
		
		// initialise priority queue with distances from start. The keys are computed as the sum of the edge path distance and the euclidean
		// distance to the end point.
		for (int i = 0; i < 3; i++) {
			int index = elem[startelem].m_data[i];
			dist[index] = PdVector.dist(startvert, vert[index]);
			pq.decreaseKey(index, PdVector.dist(startvert, vert[index]) + PdVector.dist(endvert, vert[index]));
			vruns[index].addEntry(index);
		}
		
		// compute one element for each vertex, so it is easy to get the star.
		int[] elemOfVert = new int[nov];
		for (int i = 0; i < noe; i++) {
			for (int j = 0; j < elem[i].m_data.length; j++)
				elemOfVert[elem[i].m_data[j]] = i;
		}
		
		PgVertexStar vs = new PgVertexStar();
		PiVector link;
		
		int threebits = 0;
		int min;
		// The search stops when the queue is empty or when all three corners of the end triangle
		// have been extracted, at which point threebits reaches 7.
		while (((min = pq.extractMin()) >= 0) && threebits < 7) {
			vs.makeVertexStar(geom, min, elemOfVert[min]);
			link = vs.getLink();
			for (int i = 0; i < link.m_data.length; i++) {
				int k = link.m_data[i];
				
				double len = PdVector.dist(vert[min], vert[k]);
				if (dist[k] > dist[min] + len) {
					dist[k] = dist[min] + len;
						if (pq.isElement(k))
							pq.decreaseKey(k, dist[min] + len + PdVector.dist(vert[k], endvert));
						else
							pq.enqueue(k, dist[min] + len + PdVector.dist(vert[k], endvert));
						int n = vruns[min].getSize()+1;
						vruns[k].setSize(n);
						vruns[k].copyArray(vruns[min]);
						vruns[k].m_data[n-1] = k;
				}
			}
			for (int j = 0; j < 3; j++)
				if (min == elem[endelem].m_data[j]) {
					threebits = threebits | (1 << j);
					break;
				}
		}
		// compute end vertex
		int destVertex = -1;
		double destval = Double.MAX_VALUE;
		// The end vertex is the end-triangle corner minimizing path length plus straight distance
		// to the end point.
		for (int i = 0; i < 3; i++) {
			int ind = elem[endelem].m_data[i];
			
			double val = PdVector.dist(endvert,vert[ind]) + dist[ind];
			if (val < destval) {
				destVertex = ind;
				destval = val;
			}
		}
		
		PiVector run = vruns[destVertex];
		
		// compute output run
		int size = run.getSize();
		
		// The output buffer starts at four entries per path vertex and grows by two per path
		// vertex when full.
		int tempsize = size*4;
		
		if (out == null)
			out = new PiVector(0);
		out.setSize(tempsize);
		
		int realsize = 0;
		
		PiVector vselem = null;
		int vssize;
		
		int index, j, endindex;
		
		int currElem = startelem;

		// puts elements of vertextstar of start vertex (or other vertex) into output run every time until end element is added
		for (int i = 0; i < size; i++) {
			int currIndex = run.m_data[i];
			int nextIndex;
			
			if (i < size-1)
				nextIndex = run.m_data[i+1];
			else
				nextIndex = -1;

			vs.makeVertexStar(geom, currIndex, currElem);
			vselem = vs.getElement();
			link = vs.getLink();
			vssize = vs.getSize();
			
			if (vs.isClosed()) {
				if ((nextIndex == -1) || (link.m_data[0] != nextIndex)) {
					for (j = 0; j < vssize-1; j++) {
						if (vselem.m_data[j] == endelem)
							break;
						if ((nextIndex != -1) && (link.m_data[j+1] == nextIndex))
							break;
						realsize++;
						if (realsize > tempsize) {
							tempsize += size*2;
							out.setSize(tempsize);
						}
						out.m_data[realsize-1] = vselem.m_data[j];
					}
					if (nextIndex != -1)
						currElem = vselem.m_data[j];
					if (vselem.m_data[j] == endelem)
						break;
					
				}
			} else {
				index = vselem.getIndexOf(currElem);
				// The current triangle missing from an open star, or the next vertex missing from
				// its link, is reported as a non-manifold vertex and yields null.
				if (index < 0) {
					PsDebug.error("geometry has non-manifold vertices");
					return null;
				}
				j = index;
				
				if (nextIndex != -1) {
					endindex = link.getIndexOf(nextIndex);
					
					if (endindex < 0) {
						PsDebug.error("geometry has non-manifold vertices");
						return null;
					}
					if (endindex > index+1) {
						for (j = index; j < endindex-1; j++) {
							if (vselem.m_data[j] == endelem)
								break;
							realsize++;
							if (realsize > tempsize) {
								tempsize += size*2;
								out.setSize(tempsize);
							}
							out.m_data[realsize-1] = vselem.m_data[j];
						}
					} else if (endindex < index) {
						for (j = index; j > endindex; j--) {
							if (vselem.m_data[j] == endelem)
								break;
							realsize++;
							if (realsize > tempsize) {
								tempsize += size*2;
								out.setSize(tempsize);
							}
							out.m_data[realsize-1] = vselem.m_data[j];
						}
					}
					currElem = vselem.m_data[j];
				} else {
					endindex = vselem.getIndexOf(endelem);
					if (endindex > index) {
						for (j = index; j < endindex; j++) {
							realsize++;
							if (realsize > tempsize) {
								tempsize += size*2;
								out.setSize(tempsize);
							}
							out.m_data[realsize-1] = vselem.m_data[j];
						}
					}
					else if (endindex < index) {
						for (j = index; j > endindex; j--) {
							realsize++;
							if (realsize > tempsize) {
								tempsize += size*2;
								out.setSize(tempsize);
							}
							out.m_data[realsize-1] = vselem.m_data[j];
						}
					}
				}
				if (vselem.m_data[j] == endelem)
					break;
			}
		}
		// The end triangle is always appended last, so the run ends in endelem.
		realsize++;
		out.setSize(realsize);
		out.m_data[realsize-1] = endelem;
		return out;
	}
	
	/**
	 * Returns an array of PiVector, containing one triangle run (i.e. ordered set of indices of triangles starting in triangle startelem in
	 * barycentric coordinates of startbary) for each triangle in the given geometry.
	 * 
	 * @param geom geometry
	 * @param startelem index of starting triangle
	 * @param startbary barycentric coordinates of starting point
	 * @param out array of PiVectors, can be null
	 * @param tempints array of integers for temporary usage, can be null or to short an array
	 * @return out
	 */
	private static PiVector[] computeTriangleRunGeodesicDistance(PgElementSet geom, int startelem, PdBary startbary, PiVector[] out, int[] tempints) {
		int dim = geom.getDimOfVertices();
		
		int ne = geom.getNumElements();
		
		PiVector[] neighb = geom.getNeighbours();
		
		if ((tempints == null) || (tempints.length < ne))
			tempints = new int[ne];
		
		// check static arrays
		if ((out == null) || (out.length != ne))
			out = PiVector.realloc(null,ne);
		else {
			for (int i = 0; i < ne; i++)
				if (out[i] == null)
					out[i] = new PiVector(0);
				else
					out[i].setSize(0);
		}
		
		PuPriorityQueue pq = new PuPriorityQueue(ne,Double.MAX_VALUE);
		
		double[] dist = pq.getKeys();
		
		PiVector temprun = new PiVector(0);
		
		PgPolygonOnElementSet temppolyES = null;
		
		PgPolygon temppoly = new PgPolygon(dim);

		// Dijkstra over triangles. The cost of a triangle is the length of the shortest geodesic
		// from the start point to its center along the candidate run. Each relaxation calls
		// getShortest once.
		pq.decreaseKey(startelem,0.);
		out[startelem].addEntry(startelem);

		int min;
		while ((min = pq.extractMin()) >= 0) {
			int size = out[min].getSize();
			int n = neighb[min].getSize(); 
			for (int i = 0; i < n; i++) {
				int ni = neighb[min].m_data[i];
				
				if (ni < 0)
					continue;
				
				// The candidate run is the neighbour's parent run plus the neighbour, so every
				// stored run ends with its own triangle.
				temprun.setSize(size+1);
				temprun.copy(out[min]);
				temprun.m_data[size] = ni;
				
				temppolyES = getShortest(geom,startbary,startelem,PdBary.TRIANGLE_CENTER,ni,temprun,temppolyES);
				if (temppolyES == null) {
					PsDebug.warning("could not find geodesic");
				} else {
					temppolyES.getPolygon(temppoly);
					double dtemp = temppoly.getLength(); 
					if (dtemp < dist[ni]) {
						if (pq.isElement(ni))
							pq.decreaseKey(ni, dtemp);
						else
							pq.enqueue(ni, dtemp);
						out[ni].setSize(temprun.getSize());
						out[ni].copy(temprun);
					}
				}
			}
		}
		
		return out;
	}
	
	/**
	 * True when each consecutive pair of the run are edge neighbours; runs of 0 or 1 entries count
	 * as connected.
	 */
	public static boolean isConnected(PiVector[] neighb, PiVector elementrun) {
		int size = elementrun.getSize();
		for (int i = 0; i < size-1; i++) {
			int n = neighb[elementrun.m_data[i]].getSize();
			int j;
			for (j = 0; j < n; j++) if (neighb[elementrun.m_data[i]].m_data[j] == elementrun.m_data[i+1]) break;
			if (j >= n) return false;
		}
		return true;
	}

	/**
	 * Unfold a single point of a triangle onto the plane of an already unfolded triangle, by rotation about a common edge.
	 * @param out unfolded position of point
	 * @param v00 0-th vertex of unfolded triangle
	 * @param v01 1-th vertex of unfolded triangle
	 * @param v02 2-th vertex of unfolded triangle
	 * @param v10 0-th vertex of source triangle
	 * @param v11 1-th vertex of source triangle
	 * @param v12 2-th vertex of source triangle
	 * @param target optional point to measure the distance of out to
	 * @param point point on source triangle to unfold
	 * @param temp00 temporary array
	 * @param temp01 temporary array
	 * @param temp10 temporary array
	 * @param temp11 temporary array
	 * @return distance of out to target, or distance of point to the rotating edge if target is null
	 */
	protected static double unfoldOntoElement(
		PdVector out,
		PdVector v00, PdVector v01, PdVector v02,
		PdVector v10, PdVector v11, PdVector v12,
		PdVector target, PdVector point, 
		PdVector temp00, PdVector temp01, PdVector temp10, PdVector temp11) {
		int dim0 = v00.getSize();
		int dim1 = v10.getSize();
		
		if (temp00 == null)
			temp00 = new PdVector(dim0);
		if (temp01 == null)
			temp01 = new PdVector(dim0);
		if (temp10 == null)
			temp10 = new PdVector(dim1);
		if (temp11 == null)
			temp11 = new PdVector(dim1);
		
		// set out to right size
		out.setSize(dim0);
		
		// calculate distance to rotating edge
		temp10.sub(v11,v10);
		// dist is the distance of point from the line v10–v11, and dot is its offset along that
		// line from v10.
		temp10.normalize();
		temp11.sub(point,v10);
		double dot = PdVector.dot(temp10,temp11);
		temp10.multScalar(dot);
		temp10.add(v10);
		double dist = PdVector.dist(point,temp10);
		
		// unfold
		temp00.sub(v00,v01);
		// In the target triangle v10 maps to v01 and v11 to v00. The point is placed at distance
		// dist on the side of edge v01–v00 away from v02. For example, v01 = (0,0), v00 = (1,0)
		// and v02 = (0.5,1) put it at (dot, -dist).
		temp00.normalize();
		temp01.copy(temp00);
		out.sub(v01,v02);
		temp00.multScalar(PdVector.dot(temp00,out));
		out.sub(temp00);
		out.normalize();
		out.multScalar(dist);
		temp01.multScalar(dot);
		temp01.add(v01);
		out.add(temp01);
		
		if (target != null)
			return PdVector.dist(out,target);
		
		return dist;
	}
	
	/**
	 * Compute triangle stripe from start triangle to end triangle using neighbours information.
	 * Return null if no connecting strip can be computed.
	 * @param geom geometry
	 * @param startelem start element index
	 * @param endelem end element index
	 * @return stripe as array of element indices
	 */
	public static int[] getConnectingStrip(PgElementSet geom, int startelem, int endelem) {
		int numelem = geom.getNumElements();
		
		if (startelem < 0 || startelem >= numelem ||
			endelem < 0 || endelem >= numelem) {
			PsDebug.warning("Wrong start="+startelem+" or end="+endelem+" element.");
			return null;
		}
		
		// compute shortest path of triangles in geom, beginning at startelem and ending at endelem
		// using only edge-neighbouring triangles
		// simple breadth-first search, not Dijkstra....
		int[] stack = new int[numelem];
		int start = 0;
		int end = 0; 
		int[] dist = new int[numelem];
		int[] comesfrom = new int[numelem];
		stack[0] = startelem;
		dist[startelem] = 1;
		end++;
		
		// Equal start and end give a strip of one entry.
		boolean bHitend = (startelem == endelem);
		
		PiVector[] neighbours = geom.getNeighbours();
		
		while (!bHitend && start < end) {
			int currElem = stack[start];
			int currDist = dist[currElem];
			
			PiVector neigh = neighbours[currElem];
			int len = neigh.getSize();
			
			for (int k = 0; k < len; k++) {
				int elem = neigh.getEntry(k);
				if (elem >= 0) {
					if (dist[elem] == 0) {
						dist[elem] = currDist + 1;
						stack[end] = elem;
						comesfrom[elem] = currElem;
						end++;
						if (elem == endelem) {
							bHitend = true;
							break;
						}
					}
				}
			}
			start++;
		}
		if (!bHitend)
			return null;
		
		// trace back:
		int striplen = dist[endelem];
		int[] out = new int[striplen];
		int elem = endelem;
		for (int k = striplen - 1; k >= 0; k--) {
			out[k] = elem;
			if (elem != startelem)
				elem = comesfrom[elem];
		}
		
		// The trace-back must arrive at startelem within striplen steps, or the neighbour data is
		// inconsistent.
		if (out[0] != startelem) {
			PsDebug.warning("Broken neighbourhood information!");
			return null;
		}
		
		return out;
	}

	/**
	 * Unfold triangles of given strip and compute shortest geodesic with respect to given strip. The strip needs to contain only edge-
	 * neighbouring triangles. At least geom, start point and end point must be set. If calling only <code>getShortestInStrip(geom,start,end,strip,
	 * null,null,null)</code> a shortest path will still be computed, although omitting initialDir, outSide, outvertind are faster.
	 * 
	 * @param geom geometry
	 * @param start barycentric coordinates of start point
	 * @param end barycentric coordinates of end point
	 * @param strip triangle strip (edge-neighbouring)
	 * @param outSide optional returns 0 or 1 depending on which side the vertex of the way lies, one element for each vertex
	 * @param outvertind optional returns the vertex indices of the way, one element for each vertex
	 * @param initialDir optional returns direction of way from start point ( normalized)
	 * @return array of PgPolygons [left(0)/right(1)/result(2)], only valid endpoints, as they are saved (e.g. vertices with multiplicity 2)
	 * 			are discarded, can be null
	 */
	public static PgPolygon[] getShortestInStrip(PgElementSet geom, PdBary start, PdBary end, int[] strip, PiVector outSide, PiVector outvertind, PdBaryDir initialDir) {
		// Only triangle meshes are handled; the strip must list edge-neighbouring triangles from
		// start to end.
		if (geom == null || geom.getDimOfElements() != 3) {
			PsDebug.warning("Geometry not triangulated.");
			return null;
		}
		if (strip == null || strip.length == 0) {
			PsDebug.warning("Not a valid strip.");
			return null;
		}

		if (outSide != null)
			outSide.setSize(0);
		if (outvertind != null)
			outvertind.setSize(0);
		int numelem = strip.length;
		
		// A one-triangle strip is a straight segment. The 2D result runs from the origin along the
		// x-axis with the segment's length.
		if (numelem == 1) {
			PdBaryDir dir = (initialDir != null) ? initialDir : new PdBaryDir(3);
			dir.sub(end,start);
			double len = PwBary.norm(geom,strip[0],dir,true);
			if (len > 1.e-10)
				dir.multScalar(1. / len);
			PgPolygon[] out = new PgPolygon[3];
			out[0] = null;
			out[1] = null;
			out[2] = new PgPolygon(2);
			out[2].setNumVertices(2);
			out[2].setVertex(0,0.,0.);
			out[2].setVertex(1,len,0.);
			return out;
		}
			

		
		PiVector[] elements = geom.getElements();
		
		// check validity of strip
		PiVector neigh = geom.getNeighbour(strip[0]);
		int firstvertex = -1;
		int i;
		// firstvertex is the neighbour slot of strip[0] that holds strip[1].
		for (i = 0; i < 3; i++) {
			if (neigh.getEntry(i) == strip[1]) {
				firstvertex = i;
			}
		}
		if (firstvertex == -1) {
			PsDebug.warning("Not a valid strip (not connected).");
			return null;
		}
		
		
		// unfold brutally on left side and right side
		
		// edges
		PdBaryDir edge1 = new PdBaryDir(3);
		PdBaryDir edge2 = new PdBaryDir(3);
		PdBary vert1 = new PdBary(3);
		PdBary vert2 = new PdBary(3);
		
		PdVector[] xcoord = PdVector.realloc(null, 2, 3*numelem);
		PdVector[] ycoord = PdVector.realloc(null, 2, 3*numelem);
		PiVector[] vertind = PiVector.realloc(null, 2, 3*numelem);
		
		int len = 0;
		int ind1,ind2;
		// l = 0 builds the left chain and l = 1 the right chain. Both are planar polylines
		// starting at the start point at the origin, with the first left edge along the positive
		// x-axis.
		for (int l = 0; l < 2; l++) {
			ind1 = 2;
			ind2 = 1;
			if (l == 1) {
				ind1 = 1;
				ind2 = 2;
			}
			vert1.m_data[(firstvertex+ind1)%3] = 1.;
			vert1.m_data[firstvertex] = 0.;
			vert1.m_data[(firstvertex+ind2)%3] = 0.;
			edge1.sub(start,vert1);
			vert2.m_data[(firstvertex+ind1)%3] = 0.;
			vert2.m_data[firstvertex] = 0.;
			vert2.m_data[(firstvertex+ind2)%3] = 1.;
			edge2.sub(vert2,vert1);
			// Angle at the first boundary vertex between the direction back to the start and the
			// next edge. The next vertex is placed by rotating the previous edge direction by this
			// angle.
			double angle = Math.abs(PwBary.getOrientedAngle(geom, strip[0], edge1, edge2, false));
			double prevnorm = PwBary.norm(geom, strip[0], edge1, false);
			double ang = 0.;
			PdVector prevPos;
			if (l == 1) {
				edge1.multScalar(-1.);
				edge2.sub(vert2,start);
				// The right chain's first vertex is rotated by the angle at the start point on the
				// other side, so the two chains open in opposite directions.
				ang = -Math.abs(PwBary.getOrientedAngle(geom, strip[0], edge2, edge1, false));
				prevPos = new PdVector(prevnorm*Math.cos(ang),prevnorm*Math.sin(ang));
			} else {
				prevPos = new PdVector(prevnorm,0.);
			}
			
			PdVector prevEdge = new PdVector(2);
			prevEdge.copy(prevPos);
			prevEdge.multScalar(-1.);
			int prevLocIndex = (firstvertex+ind1)%3;
			int prevGlobIndex = elements[strip[0]].getEntry(prevLocIndex);
			
			xcoord[l].setEntry(0, 0.);
			ycoord[l].setEntry(0, 0.);
			vertind[l].setEntry(0, -1);
			xcoord[l].setEntry(1, prevPos.getEntry(0));
			ycoord[l].setEntry(1, prevPos.getEntry(1));
			vertind[l].setEntry(1, prevGlobIndex);
			
			len = 2;
			
			int elem = 0;
			while (elem+1 < numelem) {
				boolean bContainsvertex = true;
				int prevelem = elem;
				// Consecutive triangles that share the current boundary vertex form a fan. Their
				// angles at that vertex are summed so the next boundary vertex is placed in one
				// rotation.
				while (bContainsvertex) {
					elem++;
					if (elem >= numelem) {
						bContainsvertex = false;
						break;
					}
					
					bContainsvertex = false;
					for (i = 0; i < 3 && !bContainsvertex; i++) {
						if (elements[strip[elem]].getEntry(i) == prevGlobIndex) {
							bContainsvertex = true;
							prevLocIndex = i;
						}
					}
					if (bContainsvertex) {
						edge1.m_data[prevLocIndex] = -1.;
						edge1.m_data[(prevLocIndex+ind1)%3] = 0.;
						edge1.m_data[(prevLocIndex+ind2)%3] = 1.;
						
						// In the last triangle the second edge goes to the end point instead of a
						// mesh vertex, so the chain ends at the end point.
						if (elem != numelem - 1) {
							edge2.m_data[prevLocIndex] = -1.;
							edge2.m_data[(prevLocIndex+ind1)%3] = 1.;
							edge2.m_data[(prevLocIndex+ind2)%3] = 0.;
						} else {
							vert1.m_data[prevLocIndex] = 1.;
							vert1.m_data[(prevLocIndex+ind1)%3] = 0.;
							vert1.m_data[(prevLocIndex+ind2)%3] = 0.;
							edge2.sub(end,vert1);
						}
						
						
						angle += Math.abs(PwBary.getOrientedAngle(geom,strip[elem],edge1,edge2,false));
						prevnorm = PwBary.norm(geom,strip[elem],edge2,false);
					}
				}
				elem--;
				// No triangle after prevelem shares the vertex, so the strip is not edge-connected
				// at this point.
				if (elem == prevelem) {
					PsDebug.error("Not a valid strip (not connected).");
					return null;
				}
				// The right chain turns the opposite way, so its accumulated angle is negated.
				if (l == 1)
					angle *= -1.;
				prevEdge.normalize();
				double x = prevEdge.getEntry(0);
				double y = prevEdge.getEntry(1);
				prevEdge.setEntry(0, Math.cos(angle)*x - Math.sin(angle)*y);
				prevEdge.setEntry(1, Math.sin(angle)*x + Math.cos(angle)*y);
				
				prevEdge.multScalar(prevnorm);
				prevPos.add(prevEdge);
				prevEdge.multScalar(-1.);
				xcoord[l].setEntry(len, prevPos.getEntry(0));
				ycoord[l].setEntry(len, prevPos.getEntry(1));
				prevLocIndex = (prevLocIndex + ind1)%3;
				prevGlobIndex = elements[strip[elem]].getEntry(prevLocIndex);
				vertind[l].setEntry(len, prevGlobIndex);
				len++;
				edge1.m_data[prevLocIndex] = -1.;
				edge1.m_data[(prevLocIndex+ind1)%3] = 0.;
				edge1.m_data[(prevLocIndex+ind2)%3] = 1.;
				edge2.m_data[prevLocIndex] = -1.;
				edge2.m_data[(prevLocIndex+ind1)%3] = 1.;
				edge2.m_data[(prevLocIndex+ind2)%3] = 0.;
				angle = Math.abs(PwBary.getOrientedAngle(geom,strip[elem],edge1,edge2,false));
			}
			xcoord[l].setSize(len);
			ycoord[l].setSize(len);
			// The end point is marked with vertex index -1, like the start, because it is no mesh
			// vertex.
			vertind[l].setEntry(len-1, -1);
			vertind[l].setSize(len);
		}
		
		PgPolygon[] poly = new PgPolygon[3];
		
		for (int j = 0; j < 2; j++) { // create polygons out of arrays
			poly[j] = new PgPolygon(2);
			int size = vertind[j].getSize();
			poly[j].setNumVertices(size);
			for (i = 0; i < size; i++) {
				PdVector point = new PdVector(xcoord[j].getEntry(i),ycoord[j].getEntry(i));
				poly[j].setVertex(i, point);
			}
		}
		
		int num = 1;
		int hitvertices = 0;
		boolean bStop = false;

		poly[2] = new PgPolygon(2);
		poly[2].setDimOfVectors(2);
		poly[2].setNumVertices(1);
		poly[2].setVertex(0, new PdVector(xcoord[0].getEntry(0),ycoord[0].getEntry(0)));
		// Each pass finds the next straight-line vertex from the current apex, records it, then
		// trims both chains so that vertex becomes the new apex at index 0.
		do {
			num++;
			int next = nextVertexOfShortestInStrip(xcoord[0],ycoord[0],xcoord[1],ycoord[1]);
			int side = 0;
			boolean bSecondLast = false;
			// A negative result selects the right chain. Index 0 is the apex and never returned,
			// so the sign is unambiguous.
			if (next < 0) {
				side = 1;
				next = next * -1;
				if (next == xcoord[1].getSize()-1) {
					bStop = true;
				} else if (next == xcoord[1].getSize()-2) {
					bStop = true;
					bSecondLast = true;
				}
			} else {
				if (next == xcoord[0].getSize()-1) {
					bStop = true;
				} else if (next == xcoord[0].getSize()-2) {
					bStop = true;
					bSecondLast = true;
				}
			}
			
			poly[2].setNumVertices(num);
			poly[2].setVertex(num-1, new PdVector(xcoord[side].getEntry(next),ycoord[side].getEntry(next)));
			if (bSecondLast) {
				num++;
				poly[2].setNumVertices(num);
				poly[2].setVertex(num-1, new PdVector(xcoord[0].getEntry(xcoord[0].getSize()-1),ycoord[0].getEntry(ycoord[0].getSize()-1)));
			}
			
			int vert = vertind[side].getEntry(next);
			
			// Only mesh vertices passed through are reported in outvertind and outSide; the end
			// point is not.
			if (bSecondLast || !bStop) {
				hitvertices++;
				if (outvertind != null) {
					outvertind.setSize(hitvertices);
					outvertind.setEntry(hitvertices-1,vert);
				}
				if (outSide != null) {
					outSide.setSize(hitvertices);
					outSide.setEntry(hitvertices-1,side);
				}
			}
			
			if (!bStop) {
				// search first for next
				int locNext;
				int oppNext = 0;
				int oppSide = (side + 1) % 2;
				int locOppositeSide;
				
				// find next side and opposite side
				if (side == 0) {
					locNext = 2;
					locOppositeSide = 1;
				} else {
					locNext = 1;
					locOppositeSide = 2;
				}
				int nextvert = vertind[side].getEntry(next+1);
				int elem = -1;
				int ind = 0;
				// find triangle which has the edge vert nextvert
				for (i = 0; i < numelem; i++) {
					for (ind = 0; ind < 3; ind++)
						if (elements[strip[i]].getEntry(ind) == vert)
							break;
					if (ind<3 && (elements[strip[i]].getEntry((ind + locNext)%3) == nextvert)) {
						elem = i;
						break;
					}
				}
				int oppVert = elements[strip[elem]].getEntry((ind + locOppositeSide)%3);
				int add = 0;
				int locind;
				do {
					
					add++;
					for (locind = 0; locind < 3; locind++)
						if (elements[strip[elem+add]].getEntry(locind) == oppVert)
							break;
					
					if (locind<3) {
						ind = locind;
						continue;
					}
				} while (locind<3 && (elem+add<numelem-1));
				if (locind>=3)
					add--;
				int oppNextVert = elements[strip[elem+add]].getEntry((ind + locOppositeSide)%3);
				// When the walk reaches the last triangle, the opposite chain resumes at its
				// second-last point.
				if (elem+add == numelem-1) {
					oppNext = xcoord[oppSide].getSize()-2;
				} else {
					while (oppNext < xcoord[oppSide].getSize()-1) {
						if (vertind[oppSide].getEntry(oppNext) == oppVert &&
							vertind[oppSide].getEntry(oppNext+1) == oppNextVert)
							break;
						oppNext++;
					}
				}
				
				// now shift everything
				
				// the side
				for (i = next; i < xcoord[side].getSize(); i++) {
					xcoord[side].setEntry(i-next,xcoord[side].getEntry(i));
					ycoord[side].setEntry(i-next,ycoord[side].getEntry(i));
					vertind[side].setEntry(i-next,vertind[side].getEntry(i));
				}
				xcoord[side].setSize(xcoord[side].getSize() - next);
				ycoord[side].setSize(ycoord[side].getSize() - next);
				vertind[side].setSize(vertind[side].getSize() - next);
				
				// the other side
				xcoord[oppSide].setEntry(0, xcoord[side].getEntry(0));
				ycoord[oppSide].setEntry(0, ycoord[side].getEntry(0));
				vertind[oppSide].setEntry(0, vertind[side].getEntry(0));
				for (i = oppNext; i < xcoord[oppSide].getSize(); i++) {
					xcoord[oppSide].setEntry(i-oppNext+1,xcoord[oppSide].getEntry(i));
					ycoord[oppSide].setEntry(i-oppNext+1,ycoord[oppSide].getEntry(i));
					vertind[oppSide].setEntry(i-oppNext+1,vertind[oppSide].getEntry(i));
				}
				xcoord[oppSide].setSize(xcoord[oppSide].getSize() - oppNext + 1);
				ycoord[oppSide].setSize(ycoord[oppSide].getSize() - oppNext + 1);
				vertind[oppSide].setSize(vertind[oppSide].getSize() - oppNext + 1);
			}
		} while (!bStop);
		

		// compute initialDir
		if (initialDir != null) {
			// The first path segment's angle from the x-axis, in degrees converted to radians and
			// negated. It is applied to the mesh edge from the start toward the first left
			// boundary vertex.
			double a = -PdVector.angle(new PdVector(1.,0.),poly[2].getVertex(1)) / 180.*Math.PI;
			vert1.m_data[(firstvertex+2)%3] = 1.;
			vert1.m_data[firstvertex] = 0.;
			vert1.m_data[(firstvertex+1)%3] = 0.;
			edge1.sub(vert1,start);
			PwBary.rotateInElement(geom, strip[0], edge1, a, initialDir, false);
			double l = PwBary.norm(geom,strip[0],initialDir,false);
			// initialDir is normalized only when its length exceeds 1e-10, so a near-zero
			// direction is left as computed.
			if (l > 1.e-10)
				initialDir.multScalar(1. / l);
		}
		
		return poly;
	}
	
	/**
	 * Find next vertex of shortest path in strip. Return index of point in given arrays.
	 * If return value is positive, point is on left side, otherwise on the right side.
	 * 
	 * @param leftx	x-coordinates of points on the left
	 * @param lefty y-coordinates of points on the left
	 * @param rightx x-coordinates of points on the right
	 * @param righty y-coordinates of points on the right
	 * @return index of next vertex, negated for the right side
	 */
	private static int nextVertexOfShortestInStrip(PdVector leftx, PdVector lefty, PdVector rightx, PdVector righty) {
		int index;
		PdVector reference = new PdVector(2);
		
		// Polar coordinates of both chains are taken around the apex, point 0, with angles
		// measured from the direction to left[1].
		reference.set(
			leftx.getEntry(1) - leftx.getEntry(0),
			lefty.getEntry(1) - lefty.getEntry(0)
		);
		reference.normalize();
		
		PdVector[] xcoords = new PdVector[2];
		PdVector[] ycoords = new PdVector[2];
		xcoords[0] = leftx;
		xcoords[1] = rightx;
		ycoords[0] = lefty;
		ycoords[1] = righty;
		int[] num = new int[2];
		num[0] = leftx.getSize();
		num[1] = rightx.getSize();
		
		PdVector[] angle = new PdVector[2];
		PdVector[] radius = new PdVector[2];
		double rad;
		double ang;
		double scal;
		PdVector temp = new PdVector(2);
		PdVector temp2 = new PdVector(2);
		double nx;
		double ny;
		for (int l = 0; l < 2; l++) {
			angle[l] = new PdVector(num[l]);
			radius[l] = new PdVector(num[l]);
			for (index = 1; index < num[l]; index++) {
				temp.set(
					xcoords[l].getEntry(index) - xcoords[l].getEntry(0),
					ycoords[l].getEntry(index) - ycoords[l].getEntry(0)
				);
				
				rad = temp.length();
				radius[l].setEntry(index, rad);
				
				if (rad == 0.) {
					angle[l].setEntry(index, 0.);
				} else {
					ang = PdVector.dot(temp,reference);
					ang = ang / rad;
					// The cosine is clamped to [-1, 1] so rounding cannot make acos return NaN.
					if (ang < -1.)
						ang = -1.;
					else if (ang > 1.)
						ang = 1.;
					ang = Math.acos(ang);
					if (reference.getEntry(0) * temp.getEntry(1) - reference.getEntry(1) * temp.getEntry(0)	< 0)
						ang *= -1.;
					
					// make sure that angle is next to previous
					if (index > 1) {
						boolean bLessThanPrevious = false;
						boolean bMoreThanPrevious = false;
						temp.set(
							xcoords[l].getEntry(index-1) - xcoords[l].getEntry(0),
							ycoords[l].getEntry(index-1) - ycoords[l].getEntry(0)
						);
						// temp is now previous point 
						nx = -temp.getEntry(1);
						ny = temp.getEntry(0);
						
						temp2.set(
							xcoords[l].getEntry(index) - xcoords[l].getEntry(index-1),
							ycoords[l].getEntry(index) - ycoords[l].getEntry(index-1)
						);
						// temp2 = this point - previous point
						
						scal = temp2.m_data[0]*nx + temp2.m_data[1]*ny;
						// dot product of previous point->this point with the normal of 0->previous point
						if (scal < -1.e-10)
							bLessThanPrevious = true;
						else if (scal > 1.e-10)
							bMoreThanPrevious = true;
						
						double prevAng = angle[l].getEntry(index-1);
						if (bLessThanPrevious) { // go beneath Angle
							while (ang > prevAng + 1.e-10)
								ang -= 2*Math.PI;
							while (ang + 2*Math.PI < prevAng + 1.e-10)
								ang += 2*Math.PI;
						} else if (bMoreThanPrevious) { // go over angle
							while (ang < prevAng - 1.e-10)
								ang += 2*Math.PI;
							while (ang - 2*Math.PI > prevAng - 1.e-10)
								ang -= 2*Math.PI;
						} else { // no idea at all
							while (Math.abs(ang - 2*Math.PI - prevAng) < Math.abs(ang - prevAng))
								ang -= 2*Math.PI;
							while (Math.abs(ang + 2*Math.PI - prevAng) < Math.abs(ang - prevAng))
								ang += 2*Math.PI;
						}
					}
					angle[l].setEntry(index, ang);
				}
			} // end for each point of each side do
		} // end for each side do: compute angles and radius
		
		index = 1;
		boolean bEnd = false;
		int side = 0;
		int otherside = 1;
		int sidefac = 1;
		
		int counter = 0;
		while (!bEnd) {
			// More than five side switches is treated as a loop and ends the search with the
			// current index.
			if (counter > 5) {
				PsDebug.error("Caught in loop.");
				break;
			}
			do {
				if (index == num[side]-1)
					bEnd = true;
				else if ((sidefac * angle[side].getEntry(index)) > (sidefac * angle[side].getEntry(index+1))) 
					index++;
				else
					bEnd = true;
			} while (!bEnd);
			
			// now hitpoint is hitleft, so that angle[side][index] > angle[side][hitleft]
			// 				  or index = num[side]-1;
			double min = angle[side].getEntry(index);
			int hitleft = -1;
			int i = index+1;
			bEnd = false;
			while (i < num[side] && !bEnd) {
				if (sidefac * angle[side].getEntry(i) < sidefac * min)
					bEnd = true;
				else
					i++;
			}
			if (bEnd)
				hitleft = i;
			
			int hitright = -1;
			i = 1;
			bEnd = false;
			do {
				if (sidefac * angle[otherside].getEntry(i) > sidefac * min) {
					bEnd = true;
				} else
					i++;
			} while (i < num[otherside] && !bEnd);
			if (bEnd)
				hitright = i;
			bEnd = false;
			double leftpointdist = radius[side].getEntry(index);
			double leftpointangle = angle[side].getEntry(index);
			// Radius of a chain at the candidate's angle, linearly interpolated between the two
			// points bracketing it. For example, angles 0.2 and 0.6 with radii 1 and 3 give 1.5 at
			// angle 0.3.
			double leftdist = 0.;
			if (hitleft > 0) 
				leftdist = (angle[side].getEntry(index) - angle[side].getEntry(hitleft-1)) / 
							 (angle[side].getEntry(hitleft) - angle[side].getEntry(hitleft-1)) *
							 (radius[side].getEntry(hitleft) - radius[side].getEntry(hitleft-1)) +
							 radius[side].getEntry(hitleft-1);
			double rightdist = 0.;
			if (hitright > 0)
				rightdist = (angle[side].getEntry(index) - angle[otherside].getEntry(hitright-1)) / 
							  (angle[otherside].getEntry(hitright) - angle[otherside].getEntry(hitright-1)) *
							  (radius[otherside].getEntry(hitright) - radius[otherside].getEntry(hitright-1)) +
							  radius[otherside].getEntry(hitright-1);
			// No chain crosses the candidate's direction, or both chains are at their ends: the
			// candidate is visible and becomes the result.
			if ((hitleft < 0 && hitright < 0) || (hitright == num[otherside]-1 && index == num[side]-1)) {
				index = sidefac*index;
				bEnd = true;
				continue;
			}
			if (hitleft >= 0 && (hitright < 0 || leftdist < rightdist)) {
				index = hitleft;
				continue;
			}
			// The other chain crosses closer than the candidate or already turns past it, so the
			// search continues on the other chain with sidefac flipped.
			if (hitright >= 0 && (leftpointdist > rightdist || sidefac*leftpointangle < sidefac*angle[otherside].getEntry(1))) {
				side = (side + 1) % 2;
				otherside = (otherside + 1) % 2;
				sidefac *= -1;
				index = 1;
				counter++;
				continue;
			}
			index = sidefac*index;
			bEnd = true;
		} // end while !bEnd
		return index;
	}
	
	
	/**
	 * Computes shortest geodesic between the given two points using an unfolding method.
	 * @param geom work geometry.
	 * @param start barycentric coordinates of starting point.
	 * @param startelem index of starting element.
	 * @param end barycentric coordinates of end point.
	 * @param endelem index of end element
	 * @return computed shortest geodesic. 
	 */
	public static PgPolygonOnElementSet getShortest(PgElementSet geom, PdBary start, int startelem, PdBary end, int endelem) {
		return getShortest(geom, start, startelem, end, endelem, null, null);
	}
	
	/**
	 * Computes shortest geodesic between the given two points using an unfolding method.
	 * @param geom work geometry.
	 * @param start barycentric coordinates of starting point.
	 * @param startelem index of starting element.
	 * @param end barycentric coordinates of end point.
	 * @param endelem index of end element.
	 * @param trianglerun optional triangle run between start and end elements (<code>null</code> allowed). 
	 * @param outpoly reference to PgPolygonOnElementSet to store result for return (<code>null</code> allowed).
	 * @return computed shortest geodesic.
	 */
	public static PgPolygonOnElementSet getShortest(
		PgElementSet geom, PdBary start, int startelem, PdBary end, int endelem,
		PiVector trianglerun,
		PgPolygonOnElementSet outpoly
		) {
		return getShortest(geom, start, startelem, end, endelem, trianglerun, outpoly, null, null, null, null, null, null, null, null);
	}

	/**
	 * Computes shortest geodesic between the given two points, given a list of triangles the path passes through.
	 * 
	 * @param geom geometry
	 * @param start barycentric coordinates of starting point
	 * @param startelem starting element
	 * @param end barycentric coordinates of end point
	 * @param endelem end element
	 * @param trianglerun list of triangles the path passes through, has to start with start element and end with end element,
	 * otherwise (or if <code>null</code>) a connecting strip is newly computed
	 * @param outpoly if non-<code>null</code>, the result is stored here
	 * @param unfolded if non-<code>null</code> will be used to store the local unfolded geometry
	 * @param vertexlist if non-<code>null</code> accepted vertex list is stored here
	 * @param left if non-<code>null</code> left front is stored here
	 * @param right if non-<code>null</code> right front is stored here
	 * @param previous for temporary storage
	 * @param next for temporary storage
	 * @param t2d for temporary storage
	 * @param tempbary for temporary storage
	 * @return null on Failure, otherwise shortest geodesic
	 */
	public static PgPolygonOnElementSet getShortest(
		PgElementSet geom, PdBary start, int startelem, PdBary end, int endelem,
		PiVector trianglerun,
		PgPolygonOnElementSet outpoly,
		PgElementSet unfolded, PiVector vertexlist, PiVector left, PiVector right, PdVector previous, PdVector next, PdVector t2d, PdBary tempbary
		) {
		
		if (geom == null) {
			PsDebug.warning("Missing geometry.");
			return null;
		}
		if (geom.getDimOfElements() != 3) {
			PsDebug.warning("No valid geometry.");
			return null;
		}
		
		if ((start == null) || (end == null)) {
			PsDebug.warning("missing PdBary argument.");
			return null;
		}
		
		// number of elements and number of vertices in geometry
		int noe = geom.getNumElements();
		int nov = geom.getNumVertices();
		
		if ((endelem >= noe) || (startelem >= noe) || (startelem < 0) || (endelem < 0)) {
			PsDebug.warning("No valid start and/or end element,start="+startelem+",end="+endelem+".");
			return null;
		}
		
		// The run is used only if it starts with startelem and ends with endelem; otherwise a
		// breadth-first connecting strip replaces it, so an empty or mismatched run is never an
		// error here.
		if (trianglerun == null ||	// no triangle run exists, therefore calculate!
			trianglerun.getSize() == 0 ||
			(trianglerun.m_data[0] != startelem) ||
			(trianglerun.m_data[trianglerun.getSize()-1]!= endelem)
		) {
			int[] strip = getConnectingStrip(geom, startelem, endelem);
			
			if (strip == null || strip.length == 0) {
				PsDebug.error("Could not find a way at all.");
				return null;
			}
			
			trianglerun = new PiVector(strip);
		}
		
		PiVector[] elem = geom.getElements();
		
		int runlength = trianglerun.getSize();
		
		// A single-triangle run needs no unfolding: the straight segment from start to end inside
		// that triangle is the answer.
		if (runlength == 1) {
			if (outpoly == null) {
				outpoly = new PgPolygonOnElementSet(geom);
			}
			outpoly.setNumVertices(2);
			outpoly.setVertexBary(0,startelem,start);
			outpoly.setVertexBary(1,endelem,end);
			return outpoly;
		}
		
		boolean bEndit = false;
		int count = 0;
		// Upper bound on rerouting passes, e.g. 5000 for a mesh with 1000 vertices.
		final int MAXCOUNT = 5 * nov;
		
		
		if (unfolded == null)
			unfolded = new PgElementSet(2);
		unfolded.setDimOfVertices(2);
		if (left == null)
			left = new PiVector();
		if (right == null)
			right = new PiVector();
		if (previous == null)
			previous = new PdVector(2);
		previous.setSize(2);
		if (next == null)
			next = new PdVector(2);
		next.setSize(2);
		if (t2d == null)
			t2d = new PdVector(2);
		t2d.setSize(2);
		if (tempbary == null)
			tempbary = new PdBary(3);
		tempbary.setSize(3);

		
		PdVector[] uvert = null;
		PiVector[] uelem = null;
		
		int unoe = -1;
		// temporary storage for vertex angles
		PdVector temp = new PdVector();

		PgVertexStar star = new PgVertexStar();
		
		PiVector itemp = new PiVector();
		
		// Each pass unfolds the current run, finds the straight path in it, then checks the path's
		// mesh vertices and reroutes the run around the first vertex where the path cannot be
		// shortest; the loop ends when no vertex needs rerouting.
		while (!bEndit) {
			// trim run if end or start point lies on a vertex
			endelem = findLastElementInStrip(end,endelem,trianglerun,elem);

			startelem = findFirstElementInStrip(start,startelem,trianglerun,elem);
			
			if (trianglerun.getSize() == 1) {
				if (outpoly == null) {
					outpoly = new PgPolygonOnElementSet(geom);
				}
				outpoly.setNumVertices(2);
				outpoly.setVertexBary(0,startelem,start);
				outpoly.setVertexBary(1,endelem,end);
				return outpoly;
			}
			
			// guard against endless rerouting

			if (++count > MAXCOUNT)
				PsDebug.error("Caught in loop.");
			if (count > MAXCOUNT+1)
				return null;
			
			
			// unfold the triangle run into the plane
			
			trianglerun = unfoldTriangleRun(geom,trianglerun,unfolded,left,right);
			
			if (trianglerun == null)
				return null;
			
			uvert = unfolded.getVertices();
			unoe = unfolded.getNumElements();
			
			uelem = unfolded.getElements();
		
			// place start point at unfolded vertex left.m_data[0]
			// and end point at unfolded vertex left.m_data[left.getSize()-1]
			
			start.getVertex(
				uvert[left.m_data[0]],
				uvert[uelem[0].m_data[0]],
				uvert[uelem[0].m_data[1]],
				uvert[uelem[0].m_data[2]]
			);
			end.getVertex(
				uvert[left.m_data[left.getSize()-1]],
				uvert[uelem[unoe-1].m_data[0]],
				uvert[uelem[unoe-1].m_data[1]],
				uvert[uelem[unoe-1].m_data[2]]
			);
			
			vertexlist = getShortestInUnfoldedTriangleRun(unfolded,left,right,vertexlist);
			
			// check angles at the path's vertices and reroute the run where the path is not shortest

			int numvert = vertexlist.getSize()-2;
			bEndit = true;
			int a,b,c;
			int index;
			boolean leftside;
			int act = 1;
			for (int i = 0; i < numvert && bEndit; i++) {
				// check path through vertex vertexlist.m_data[i+1], coming from vertex vertexlist.m_data[i]
				// and going to vertex vertexlist.m_data[i+2]
				if (vertexlist.m_data[i] >= 0)
					a = left.m_data[vertexlist.m_data[i]];
				else
					a = right.m_data[-vertexlist.m_data[i]];
				// Entries of vertexlist index into left when non-negative and into right when
				// negative, stored negated.
				index = vertexlist.m_data[act];
				if (index >= 0)
					leftside = true;
				else {
					leftside = false;
					index = -index;
				}
				if (leftside)
					b = left.m_data[index];
				else
					b = right.m_data[index];
				if (vertexlist.m_data[i+2] >= 0)
					c = left.m_data[vertexlist.m_data[i+2]];
				else
					c = right.m_data[-vertexlist.m_data[i+2]];
				
				// b is the vertex to look at, a is the start vertex, c the end vertex:
				// iterate through star of b, starting at a.
				
				int firstelemind = index;
				// The unfolded element just before boundary position index is the first one that
				// contains b on this side.
				firstelemind--;
				int firstelem = trianglerun.m_data[firstelemind];
				
				int locvertind = -1;
				for (int k=0;k<3;k++)
					if (uelem[firstelemind].m_data[k] == b) {
						locvertind = k; break;
					}
				star.makeVertexStar(geom, elem[firstelem].m_data[locvertind], firstelem);
				
				// Only vertices with a closed star are checked; a path through a boundary vertex
				// is accepted as it is.
				if (star.isClosed()) {
					previous.sub(uvert[a],uvert[b]);
					next.sub(uvert[c],uvert[b]);
					// The angle comes in degrees and is converted to radians; on the vertex's own
					// side it is made reflex when the cross product shows the turn goes the other
					// way.
					double angle = PdVector.angle(previous,next) / 180. * Math.PI; // given angle
					if (leftside) {
						if (previous.m_data[0] * next.m_data[1] - previous.m_data[1] * next.m_data[0] < 0.)
							angle = 2*Math.PI - angle;
					} else {
						if (next.m_data[0] * previous.m_data[1] - next.m_data[1] * previous.m_data[0] < 0.)
							angle = 2*Math.PI - angle;
					}
					double vertexangle = PwBary.getVertexAngles(star,geom,temp); // vertexangle
					// The path-side angle is rescaled by 2π / vertexangle, where vertexangle is
					// the sum of the triangle angles at that vertex.
					angle = angle / vertexangle * 2. * Math.PI;
					double rest = vertexangle - 2.*Math.PI;
					
					// get lastelem in trianglerun from uelem
					int lastelemind = firstelemind;
									
					// last element is the last one after firstelemind that still shares the vertex on this side
					if (leftside) {
						while (lastelemind < unoe)
							if (left.m_data[lastelemind+1] == left.m_data[firstelemind+1])
								lastelemind++;
							else
								break;
					} else {
						while (lastelemind < unoe)
							if (right.m_data[lastelemind+1] == right.m_data[firstelemind+1])
								lastelemind++;
							else
								break;
					}
					int lastelem = trianglerun.m_data[lastelemind];
					
					int size = star.getSize(); // number of stars triangles
					
					double eps = 1.e-7;
					
					// if the given angle lies outside the allowed range or the number of considered triangles in the local
					// triangle run is larger than the number of triangles in the vertex star, recompute trianglerun around this vertex
					if (
						rest < -eps ||
						angle < (vertexangle - rest) / 2. - eps ||
						angle > (vertexangle + rest) / 2. + eps || lastelemind - firstelemind + 1 > size
					) {
						bEndit = false;
						int otherlen = 0;
						int[] tmp = null;
						int newsize;
						// Normal case: the triangles on the path side of the vertex are replaced
						// by the triangles found by walking the star in the opposite direction up
						// to lastelem.
						if (lastelemind - firstelemind + 1 <= size) {
							PiVector starelem = star.getElement();
							tmp = new int[size]; 
							// we use as other side the chosen path through the star
							int ind = 0;
							
							// Stepping direction depends on the side, and the index wraps modulo
							// the star size.
							do {
								if (leftside)
									ind--;
								else
									ind++;
								if (ind < 0)
									ind += size;
								else if (ind >= size)
									ind -= size;
								
								tmp[otherlen] = starelem.m_data[ind]; 
								otherlen++;
							} while (starelem.m_data[ind] != lastelem);
							// lastelem itself is dropped from tmp because it is copied back from
							// the tail of trianglerun below.
							otherlen--;
							newsize = unoe - (size-otherlen) + otherlen + 2;
						} else {
							// the run winds around the vertex completely, drop one full turn
							newsize = unoe - size;
						}
						itemp.setSize(newsize);
						// first side
						System.arraycopy(trianglerun.m_data, 0, itemp.m_data, 0, firstelemind+1);
						if (lastelemind - firstelemind + 1 <= size) {
							System.arraycopy(tmp, 0, itemp.m_data, firstelemind+1, otherlen);
							// other side
							System.arraycopy(trianglerun.m_data, lastelemind, itemp.m_data, firstelemind+otherlen+1, unoe-lastelemind);
						} else {
							System.arraycopy(trianglerun.m_data, firstelemind+size+1, itemp.m_data, firstelemind+1, unoe-firstelemind-1-size);
						}
						trianglerun.setSize(newsize);
						trianglerun.copy(itemp);
					}
				}
				act++;
			}
		}
		
		// we have a correct straight path through a minimal strip
		// now compute that path
		
		if (outpoly == null)
			outpoly = new PgPolygonOnElementSet(geom);
		else
			outpoly.setGeometry(geom);
			
		// convert vertexlist of the path in the unfolded run to polyOnEs, which is returned
		
		outpoly.setNumVertices(unoe+1);
		int numv = 1;
		
		// start point:
		outpoly.setVertexBary(0,startelem,start);
		
		// diag is the next diagonal of the unfolded run, the edge between left[diag] and
		// right[diag], that a path segment may cross.
		int diag = 1;
		int size = vertexlist.getSize();
		
		int diagLocInd,diagvert;
		
		int thisVertIndex;
		int prevVertIndex = left.m_data[0];

		for (int i = 1; i < size; i++) {
			int index = vertexlist.m_data[i];
			boolean leftside;
			if (index < 0) {
				index = -index; leftside = false;
			} else
				leftside = true;
			
			if (leftside)
				thisVertIndex = left.m_data[index];
			else
				thisVertIndex = right.m_data[index];
			
			next.sub(uvert[thisVertIndex],uvert[prevVertIndex]);
			next.normalize();
			// diag is the first diagonal to look at...
			while (diag < index) {
				// intersect path segment with the diagonal edge:
				previous.sub(uvert[left.m_data[diag]],uvert[right.m_data[diag]]);
				double diagLen = previous.length();
				// A near-zero diagonal means a degenerate triangle in the run, and no crossing can
				// be computed.
				if (diagLen < 1.e-10) {
					PsDebug.error("Geometry degenerated");
					return null;
				}
				previous.multScalar(1./diagLen);
				double s = PuVectorGeom.intersectionOfLineAndLine(
					t2d,
					uvert[right.m_data[diag]], previous,
					uvert[prevVertIndex], next
				);
				// The direction was normalized, so s is a distance from the right end; dividing
				// gives a fraction along the diagonal. For example, s = 1 on a diagonal of length
				// 4 gives 0.25.
				s = s / diagLen;
				diagLocInd = -1;
				
				// The vertex of element diag that is not on the crossed diagonal gets barycentric
				// weight 0.
				if (left.m_data[diag] != left.m_data[diag+1])
					diagvert = left.m_data[diag+1];
				else
					diagvert = right.m_data[diag+1];
				for (int k = 0; k < 3; k++)
					if (uelem[diag].m_data[k] == diagvert) {
						diagLocInd = k;
						break;
					}
				tempbary.m_data[diagLocInd] = 0;
				tempbary.m_data[(diagLocInd+1)%3] = s;
				tempbary.m_data[(diagLocInd+2)%3] = 1. - s;
				outpoly.setVertexBary(numv, trianglerun.m_data[diag], tempbary);
				numv++;
				diag++;
			}
			// Later elements that share the same vertex on this side are skipped, so the vertex is
			// reported in the last of them and the next diagonal search starts after it.
			if (leftside) {
				while ((index < unoe) && (left.m_data[index] == left.m_data[index+1])) index++;
			} else {
				while ((index < unoe) && (right.m_data[index] == right.m_data[index+1])) index++;
			}
			if (index >= unoe)
				index = unoe-1;
			diag = index+1;
			
			int locindex = -1;
			for (int k = 0; k < 3; k++)
				if (uelem[index].m_data[k] == thisVertIndex) {
					locindex = k;
					break;
				}
			tempbary.copy(PdBary.TRIANGLE_VERTEX[locindex]);
			outpoly.setVertexBary(numv, trianglerun.m_data[index], tempbary);
			numv++;
			prevVertIndex = thisVertIndex;
		}
		// The last written vertex is replaced by the exact end point in endelem.
		outpoly.setVertexBary(numv-1,endelem,end);
		outpoly.setNumVertices(numv);
		return outpoly;
	}
	/**
	 * Shortens given triangle run by trimming at start.
	 * @param start start point, adjusted if it lies on a vertex
	 * @param startelem start element
	 * @param trianglerun trianglerun to find start in
	 * @param elem mesh elements
	 * @return index of new start element
	 */
	private static int findFirstElementInStrip(PdBary start, int startelem, PiVector trianglerun, PiVector[] elem) {

		// Returns -1 when start or run is null; callers then hold an invalid element index.
		if ((start == null)	|| (trianglerun == null)) {
			PsDebug.warning("missing argument.");
			return -1;
		}

		// set length of run
		int len = trianglerun.getSize();
		int i;
		
		if (len > 1)
		{
			// check whether startpoint liesOnVertex
			int ind = PwBary.liesOnVertex(start);
			// When the start lies on a mesh vertex, the leading triangles that contain that vertex
			// are dropped except the last of them. The start is then rewritten in place as that
			// triangle's corner.
			if (ind != -1) {	// liesOnVertex, so delete all triangles in triangleRun, that 
				// contain this vertex, from the beginning of the run except the last one

				int locind = ind;
				ind = elem[startelem].m_data[ind];
				int prevlocind = -1;
				int index = 0;
				while ((locind != -1) && (index < len - 1)) {
					index++;
					prevlocind = locind;
					locind = -1;
					for (i = 0; i < 3; i++) {
						if (elem[trianglerun.m_data[index]].m_data[i] == ind) {
							locind = i;
							break;
						}
					}
				}
				// The loop stopped at a triangle without the vertex, so the run steps back one
				// triangle and uses the corner index found there.
				if (locind == -1) {	// vertex not contained in this element, so step back by one
					index--;
					start.copy(PdBary.TRIANGLE_VERTEX[prevlocind]);
				} else {	// liesonvertex and located in last element
					start.copy(PdBary.TRIANGLE_VERTEX[locind]);
				}
				startelem = trianglerun.m_data[index];
				// out shift field by 'index' to the left
				for (i = index; i < len; i++) {
					trianglerun.m_data[i-index] = trianglerun.m_data[i];
				}
				trianglerun.setSize(len-index);
				return startelem;
			}
		}
		return startelem;
	}

	/**
	 * Shortens given triangle run by trimming at end.
	 * @param end end point, adjusted if it lies on a vertex
	 * @param endelem end element
	 * @param trianglerun trianglerun to find end in
	 * @param elem mesh elements
	 * @return index of new end element
	 */
	private static int findLastElementInStrip(PdBary end, int endelem, PiVector trianglerun, PiVector[] elem) {
		// set length of run
		int len = trianglerun.getSize();
		
		if (len > 1)
		{
			// check whether endpoint liesOnVertex
			int ind = PwBary.liesOnVertex(end);
			// Mirror of the start trimming: the trailing triangles that contain the end vertex are
			// removed except the earliest of them, and end is rewritten in place.
			if (ind != -1) {	// liesOnVertex, so delete all triangles in triangleRun, that 
				// contain this vertex, from back except the first one
				
				int locind = ind;
				ind = elem[endelem].m_data[ind];
				
				int prevlocind = -1;
				while ((locind != -1) && (len > 1)) {
					len--;
					prevlocind = locind;
					locind = -1;
					for (int i = 0; i < 3; i++) {
						if (elem[trianglerun.m_data[len-1]].m_data[i] == ind) {
							locind = i;
							break;
						}
						
					}
				}
				
				if (locind == -1) {	// vertex not contained in this element, so step back by one
					len++;
					end.copy(PdBary.TRIANGLE_VERTEX[prevlocind]);
				} else {	// liesonvertex and located in first element
					end.copy(PdBary.TRIANGLE_VERTEX[locind]);
				}
				endelem = trianglerun.m_data[len-1];
				
				trianglerun.setSize(len);
			}
		}
		return endelem;
	}
	
	/**
	 * Unfold given triangle run into plane. Please check, that triangle run with start- and ending element is generated before calling
	 * this method .
	 * 
	 * @param geom geometry to act on
	 * @param run triangle run to unfold
	 * @param unfolded geometry to store unfolded runstrip in
	 * @param left indices of left vertices of unfolded geometry to zig-zag path
	 * @param right indices of right vertices of unfolded geometry to zig-zag path
	 * @return the run with backtracking removed, or null on failure
	 */
	public static PiVector unfoldTriangleRun(PgElementSet geom, PiVector run, PgElementSet unfolded, PiVector left, PiVector right) {

		PiVector[] elem = geom.getElements();
		PdVector[] vert = geom.getVertices();
		PiVector[] neighb = geom.getNeighbours();
		int noe = run.getSize();
		int nov	= noe + 2;
		int dim = geom.getDimOfVertices();

		if (left == null)
			left = new PiVector();
		if (right == null)
			right = new PiVector();
		
		// left and right receive the two boundary chains of the unfolded strip, as indices into
		// the unfolded vertices. They start and end in the same vertex.
		left.setSize(noe+1);
		right.setSize(noe+1);
		int boundsize = 0;

		if (unfolded == null) unfolded = new PgElementSet(2);
		unfolded.setDimOfVertices(2);
		
		// At least two triangles are needed to have a shared edge to unfold across; shorter runs
		// yield null.
		if (noe < 2) {
			PsDebug.warning("run has length < 2 doing nothing");
			return null;
		}
		
		unfolded.setNumElements(noe);
		unfolded.setNumVertices(nov);
		unfolded.setDimOfElements(3);
		
		PdVector[] uvert = unfolded.getVertices();
		PiVector[] uelem = unfolded.getElements();
		
		PdVector temp2d = new PdVector(2);
		PdVector temp3d1 = new PdVector(dim);
		PdVector temp3d2 = new PdVector(dim);
		
		// Unfold.
		int currentElem = run.m_data[0];
			
		// The first triangle is placed with vertex 0 at the origin and vertex 1 on the positive
		// x-axis at the edge length. Vertex 2 is placed at the projection onto that edge and at
		// the height as a non-negative y.
		temp2d.setConstant(0.);
		unfolded.setVertex(0, temp2d);
		temp3d1.sub(vert[elem[currentElem].m_data[1]],vert[elem[currentElem].m_data[0]]);
		double len = temp3d1.length();
		temp2d.m_data[0] = len;
		unfolded.setVertex(1, temp2d);
		temp3d2.sub(vert[elem[currentElem].m_data[2]],vert[elem[currentElem].m_data[0]]);
		temp3d1.normalize();
		temp2d.m_data[0] = PdVector.dot(temp3d1,temp3d2);
		temp3d1.multScalar(-temp2d.m_data[0]);
		temp3d1.add(temp3d2);
		temp2d.m_data[1] = temp3d1.length();
		unfolded.setVertex(2, temp2d);
		unfolded.setElement(0, 0, 1, 2);
	
		// now unfold the other elements:
		int previousElem;
		int index		= 1;
		int vindex		= 3;
		previousElem	= -1;
		
		int localIndex		= -1;
		int localOppIndex	= -1;
		int previousAddedVertexInGeom = -1;
		
		for (int i = 1; i < noe; i++) {
			int prepreviousElem = previousElem;
			previousElem		= currentElem;
			currentElem			= run.m_data[i];
			
			// A step back to the triangle before last (A, B, A) is a back-and-forth step. The last
			// added vertex is then removed instead of adding a new one, which is why the run is
			// compacted in place via index.
			if (currentElem != prepreviousElem) { // here we have to add the new vertex
				run.m_data[index] = run.m_data[i];
				
				localIndex = -1;
				int n = neighb[previousElem].getSize(); 
				for (int j = 0; j < n; j++)
					if (neighb[previousElem].m_data[j] == currentElem) {
						localIndex = j;
						// localOppIndex is the local index in the previous element of the vertex
						// opposite the shared edge. The same local index selects the vertex being
						// unfolded in the current element.
						localOppIndex = geom.getOppVertexLocInd(previousElem,localIndex);
					}
				
				if (localIndex < 0) {
					PsDebug.error("triangle run not connected");
					return null;
				}

				// now add new vertex
				unfoldOntoElement(
					uvert[vindex],
					// previously unfolded element 
					uvert[uelem[index-1].m_data[(localIndex+1)%3]],
					uvert[uelem[index-1].m_data[(localIndex+2)%3]],
					uvert[uelem[index-1].m_data[localIndex]],
					// element to unfold 
					vert[elem[currentElem].m_data[(localOppIndex+1)%3]],
					vert[elem[currentElem].m_data[(localOppIndex+2)%3]],
					vert[elem[currentElem].m_data[localOppIndex]],
					// no target
					null,
					// point to unfold 
					vert[elem[currentElem].m_data[localOppIndex]],
					// temporary storage
					temp2d,
					null,
					temp3d1,
					temp3d2
				);

				uelem[index].m_data[localOppIndex] = vindex;
				uelem[index].m_data[(localOppIndex+1)%3] = uelem[index-1].m_data[(localIndex+2)%3];
				uelem[index].m_data[(localOppIndex+2)%3] = uelem[index-1].m_data[(localIndex+1)%3];
				
				// Each added vertex is assigned to the left or right chain one step later, once
				// the next triangle shows which side of the strip it lies on. Here the previously
				// added vertex, vindex-1, is appended.
				if (previousAddedVertexInGeom != -1)
					if (previousAddedVertexInGeom == elem[currentElem].m_data[(localOppIndex+1)%3]) {
						left.m_data[boundsize] = vindex-1;
						right.m_data[boundsize] = right.m_data[boundsize-1];
						boundsize++;
					} else {
						left.m_data[boundsize] = left.m_data[boundsize-1];
						right.m_data[boundsize] = vindex-1;
						boundsize++;
					}
				else {
					// First shared edge: both chains start at the first triangle's vertex that is
					// not on that edge.
					left.m_data[0] = uelem[index-1].m_data[localIndex];
					right.m_data[0] = left.m_data[0];
					left.m_data[1] = uelem[index-1].m_data[(localIndex+2)%3];
					right.m_data[1] = uelem[index-1].m_data[(localIndex+1)%3];
					boundsize = 2;
				}
				previousAddedVertexInGeom = elem[currentElem].m_data[localOppIndex];
				index++;
				vindex++;
			} else { // here we have to remove the last vertex
				index--; vindex--; currentElem = prepreviousElem;
				if (index - 2 >= 0)
					previousElem = run.m_data[index-2];
				else
					previousElem = -1;
				
				boundsize--;
				
				// Back at the first two triangles, no vertex is pending side assignment.
				if (index < 2) {
					// we are at the beginning of the zigzag path
					previousAddedVertexInGeom = -1;
					continue;
				}
				
				int tmpind;
				if (left.m_data[boundsize] == left.m_data[boundsize-1])
					tmpind = right.m_data[boundsize];
				else
					tmpind = left.m_data[boundsize];
				
				for (int j=0;j<3;j++)
					if (uelem[index-1].m_data[j] == tmpind) {
						tmpind = j;
						break;
					}
				previousAddedVertexInGeom = elem[currentElem].m_data[tmpind];
				continue;
			}
		}
		// The last added vertex closes both chains, so left and right end in the same vertex.
		left.m_data[boundsize] = vindex-1;
		right.m_data[boundsize] = vindex-1;
		left.setSize(boundsize+1);
		right.setSize(boundsize+1);
		// The run and unfolded mesh are cut to what remains after back-and-forth steps were
		// removed.
		run.setSize(index);
		unfolded.setNumElements(index);
		unfolded.setNumVertices(vindex);
		return run;
	}
	
	/**
	 * Compute shortest(and straightest) vertex-list in trianglerun:
	 * 
	 * @param unfolded geometry to act on
	 * @param left indices of left vertices of unfolded geometry to zig-zag path
	 * @param right indices of right vertices of unfolded geometry to zig-zag path
	 * @param output indices into left and right arrays, describing the shortest way through the trianglerun
	 */
	public static PiVector getShortestInUnfoldedTriangleRun(PgElementSet unfolded, PiVector left, PiVector right, PiVector output) {
				
		PdVector[] vert = unfolded.getVertices();
		
		if (output == null)
			output = new PiVector();
		
		int maxsize = left.getSize();
		
		// output doubles as the working list of accepted path vertices. Entry 0 is the shared
		// apex, left index 0, and right-chain entries are stored negated. Index 0 appears only at
		// the apex, so the sign is unambiguous.
		output.setSize(maxsize);
		
		int size = 1;

		PiVector common = output;
		common.m_data[0] = 0;
		
		PiVector[] bound = new PiVector[2];
		bound[0] = left;
		bound[1] = right;
		
		PiVector[] part = new PiVector[2];
		
		int[] partsize = new int[2];
		
		for (int i = 0; i < 2; i++) {
			part[i]	= new PiVector(maxsize);
			partsize[i]	= 1;
			part[i].m_data[0] = 1;
		}
		
		PdVector Jedge = new PdVector(2);
		PdVector temp2 = new PdVector(2);
		
		// The shared end vertex is hidden from the right chain during the sweep, so the end is
		// only reached through the left chain. It is restored at the end. This is correct when
		// left and right end in the same vertex, as unfoldTriangleRun produces.
		right.m_data[maxsize-1] = right.m_data[maxsize-2];
		
		int sign;
		int cside;
		
		for (int i = 2; i < maxsize; i++) {
			int newside;
			// The new boundary point i belongs to whichever chain changed at position i.
			if (left.m_data[i] != left.m_data[i-1])
				newside = 0;
			else
				newside = 1;
			int side = newside;
			
			int convex = -1;
			
			for (int k = 0; (k < 2) && (convex < 0); k++) {
				int n = partsize[side] - 1;
				
				while ((n >= 0) && (convex < 0)) {
					// Jedge is the edge from the new point to a candidate vertex, rotated by 90
					// degrees with a turn direction that depends on the side. A candidate is kept
					// only if no earlier vertex of that chain, and not the last accepted path
					// vertex, lies on its positive side.
					Jedge.sub(vert[bound[side].m_data[part[side].m_data[n]]], vert[bound[newside].m_data[i]]);
					
					double temp = Jedge.m_data[0];
					if (side == 0) {
						Jedge.m_data[0] = -Jedge.m_data[1];
						Jedge.m_data[1] = temp;
					} else {
						Jedge.m_data[0] = Jedge.m_data[1];
						Jedge.m_data[1] = -temp;
					}
					
					convex = n;
					
					for (int m = n - 1; m >= 0; m--) {
						temp2.sub(vert[bound[side].m_data[part[side].m_data[m]]], vert[bound[newside].m_data[i]]);
						
						if (PdVector.dot(Jedge,temp2) > 0.) {
							convex = -1;
							break;
						}
					}
					
					if (convex >= 0) {
						if (common.m_data[size-1] < 0) {
							sign = -1; cside = 1;
						} else {
							sign = 1; cside = 0;
						}
						temp2.sub(
							vert[bound[cside].m_data[sign*common.m_data[size-1]]],
							vert[bound[newside].m_data[i]]
						);
						
						if (PdVector.dot(Jedge,temp2) > 0.)
							// biggest vertex not convex
							convex = -1;
					}
					    
					if (convex < 0)
						// related vertex too flat, try smaller
						n--;
				}
				if (convex >= 0) {
					// The new point sees past the other chain, so that chain's vertices up to n
					// become fixed path vertices. The rest of that chain stays open, and the new
					// point's chain restarts at i.
					if (side != newside) {
						// empty recently used side
						if (side == 0)
							sign = 1;
						else
							sign = -1;
							
						partsize[newside] = 1;
						part[newside].m_data[0] = i;
						
						for (int m = 0; m <= n; m++) {
							common.m_data[size] = sign*part[side].m_data[m];
							size++;
						}
						for (int m = n+1; m < partsize[side]; m++) {
							part[side].m_data[m-n-1] = part[side].m_data[m];
						}
						partsize[side] = partsize[side] - n - 1;
					} else /* side == newside */ {
						part[newside].m_data[n+1] = i;
						partsize[newside] = n + 2;
					}
				}
				side = (side + 1) % 2;
			}
			// last vertex too flat, add to lastused side
			if (convex < 0) {
				partsize[newside] = 1;
				part[newside].m_data[0] = i;
			}
		}
		
		// add last part into shortpath
		for (int i = 0; i < partsize[0]; i++) {
			common.m_data[size] = part[0].m_data[i];
			size++;
		}
		
		common.setSize(size);
		right.m_data[maxsize-1] = left.m_data[maxsize-1];
		
		return common;
	}
	
	
	/**
	 * Compute distance of all vertices from 'front' in the edge graph of a triangle mesh, i.e. regarding each vertex as a node and connecting
	 * vertices with an arc, if they are within one common triangle.
	 * 
	 * @param geom triangle mesh geometry
	 * @param front start vertex indices
	 * @return distance field (-1 for not reached vertices)
	 */
	public static PiVector getDijkstraDistance(PgElementSet geom, PiVector front) {
		int nov = geom.getNumVertices();
		int noe = geom.getNumElements();
		
		// Breadth-first hop counts along mesh edges, not metric distances. Front vertices get 0
		// and unreached vertices keep -1.
		PiVector dist = new PiVector(nov);
		dist.setConstant(-1);
		for (int i = 0; i < front.getSize(); i++)
			dist.setEntry(front.m_data[i], 0);
		
		int[] numElem = new int[nov];
		PiVector[] elemList = PiVector.realloc(null, nov, 6);
		
		PiVector[] element = geom.getElements();
		
		// list elements per vertex:
		
		int vertInd;
		for (int i = 0; i < noe; i++) {
			int elemLen = element[i].getSize();
			for (int j = 0; j < elemLen; j++) {
				// i is the triangle index...
				vertInd = element[i].getEntry(j); // vertex of that triangle
				// Lists start with six slots and grow to 2n+1 when full. Entries beyond numElem or
				// numVert are unused padding.
				if (elemList[vertInd].getSize() <= numElem[vertInd])
					elemList[vertInd].setSize(2 * numElem[vertInd] + 1);
				
				elemList[vertInd].setEntry(numElem[vertInd], i);
				numElem[vertInd]++;
			}
		}
		for (int i = 0; i < nov; i++)
			elemList[i].setSize(numElem[i]);

		int[] numVert = new int[nov];
		PiVector[] vertList = PiVector.realloc(null, nov, 6);
		int v1,v2;
		int index;
		
		// now list adjacent vertices for all vertices
		for (int i = 0; i < noe; i++) {
			int elemLen = element[i].getSize();
			for (int j = 0; j < elemLen; j++) {
				v1 = element[i].getEntry((j+1)%elemLen);
				v2 = element[i].getEntry((j+2)%elemLen);
				index = vertList[v1].getIndexOf(v2);
				// A match in the unused padding counts as absent. Each undirected edge is entered
				// once into both vertices' lists.
				if (index == -1 || index >= numVert[v1]) {
					// v2 not in vertList[v1]
					if (vertList[v1].getSize() <= numVert[v1])
						vertList[v1].setSize(2 * numVert[v1] + 1);
					vertList[v1].setEntry(numVert[v1],v2);
					numVert[v1]++;

					if (vertList[v2].getSize() <= numVert[v2])
						vertList[v2].setSize(2 * numVert[v2] + 1);
					vertList[v2].setEntry(numVert[v2],v1);
					numVert[v2]++;
				}
			}
		}
		
		// fit memory !!!
		for (int i = 0; i < nov; i++)
			vertList[i].setSize(numVert[i]);
		
		PiVector newFront = new PiVector(nov);
		int numNewFront = 0;
		PiVector currFront = new PiVector(nov);
		currFront.copy(0, front, 0, front.getSize());
		int numCurrFront = front.getSize();
		int currVert, adjVert;
		
		// now do the breadth first search
		while (numCurrFront > 0) {
			for (int i = 0; i < numCurrFront; i++) {
				currVert = currFront.getEntry(i);
				for (int j = 0; j < vertList[currVert].getSize(); j++) {
					adjVert = vertList[currVert].getEntry(j);
					if (dist.getEntry(adjVert) == -1) {
						// vertex not in front or past-front, add it to newFront-set:
						dist.setEntry(adjVert, dist.getEntry(currVert) + 1);
						newFront.setEntry(numNewFront, adjVert);
						numNewFront++;
					}
				}
			}
			currFront.copy(0, newFront, 0, numNewFront);
			numCurrFront = numNewFront;
			numNewFront = 0;
		}
		return dist;
	}
	
	/**
	 * Takes an array of numbers and identifies successive numbers, until a number already used is reached. Then removes everything in which is
	 * in between.
	 * 
	 * @param source numbers
	 * @param len length of array source
	 * @param temp temporary array of length >= max(source)
	 * @return new length of array
	 */
	public static int removeLoops(int[] source, int len, int[] temp) {
		int i, j, k;
		
		int count = len;
		
		// temp[v] holds v's current position, or -1. It must be longer than the largest value in
		// source, and values must be non-negative.
		for (i = 0; i < temp.length; i++)
			temp[i] = -1;
		
		for (i = 0; i < count; i++) {
			// A repeat of a value removes everything after its first occurrence up to the repeat.
			// For example, [1,2,3,2,4] becomes [1,2,4] and returns 3.
			if (temp[source[i]] != -1) {
				// loop found
				// restore array
				k = temp[source[i]];
				for (j = k+1; j < i; j++)
					temp[source[j]] = -1;
				// and shift
				System.arraycopy(source,i,source,k,count-i);
				count -= i - k;
				i = k;
			} else
				temp[source[i]] = i;
		}
		
		return count;
	}
	
	/**
	 * Euclidean Dijkstra algorithm.
	 * 
	 * @param geom triangle mesh
	 * @param front indices of the initial front vertices
	 * @param distance optional return field
	 * @return distances for all vertices to the nearest vertex of the front, Double.MAX_VALUE for vertices with no connection to initial front
	 */
	public static PgVectorField getEuclideanDijkstraDistance(PgElementSet geom, PiVector front, PgVectorField distance) {
		int nov = geom.getNumVertices();
		
		PuPriorityQueue pq = new PuPriorityQueue(nov, Double.MAX_VALUE);
		
		for (int i = 0; i < front.m_data.length; i++) {
			// Front vertices start at distance 0; vertices never reached keep Double.MAX_VALUE.
			pq.decreaseKey(front.m_data[i], 0.);
		}
			
		int[] elemOfVert = PgVertexStar.getElementPerVertex(geom).m_data;
		
		PgVertexStar vs = new PgVertexStar();
		PiVector link;
		PdVector[] vert = geom.getVertices();
		
		int min;
		
		double[] dist = pq.getKeys();

		PdVector edge = new PdVector(geom.getDimOfVertices());
		
		while ((min = pq.extractMin()) >= 0) {
			vs.makeVertexStar(geom, min, elemOfVert[min]);
			link = vs.getLink();
			for (int i = 0; i < link.m_data.length; i++) {
				edge.sub(vert[min], vert[link.m_data[i]]);
				double len = edge.length();
				if (dist[link.m_data[i]] > dist[min] + len)
					pq.enqueueOrDecrease(link.m_data[i], dist[min] + len);
			}
		}
		
		// Without a given field, a new one-component field is created and added to geom, so the
		// geometry gains a vector field.
		if (distance == null) {
			distance = new PgVectorField(1,0);
			distance.setName("Distance Field");
			distance.setGeometry(geom);
			geom.addVectorField(distance);
		} else if (distance.getType() != 0)
			distance.setType(0);
		
		if (distance.getDimOfVectors() != 1)
			distance.setDimOfVectors(1);
		
		if (distance.getNumVectors() != nov)
			distance.setNumVectors(nov);
		
		PdVector[] vecs = distance.getVectors();
		
		for (int i = 0; i < nov; i++)
			vecs[i].m_data[0] = dist[i];
		return distance;
	}
}
