package welvoVo;

import jv.geom.PgPolygonSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * The PwSmoothPolySet applies a force based smoothing algorithm to a PolygonSet.
 * <b><ul>See also:</ul></b>
 * <ul>
 *   <li>
 *    {@link PgPolygonSet}<br>
 *   </li>
 * </ul>
 * 
 * @see          jv.geom.PgPolygonSet
 */
public class PwSmoothPolySet extends PjWorkshop implements Runnable {

	protected PgPolygonSet		m_polySet;		// Current traversed polygon set.

	protected PuDouble			m_weightRepell;	// Moving all nodes like particles.
	protected PuDouble			m_weightAttract;	// Attracting neighboring nodes.
	protected PuDouble			m_weightUnify;		// Unifying edge lengths.
	protected PuDouble			m_weightStraight;		// Straightne polyline.
	protected PuDouble			m_weightStraightEnd;		// Straightne polyline.
	protected PuDouble			m_weightStarSpring;	// Spring between neighbors of nodes.
	protected PuDouble			m_weightSmooth;		// Step size of smoothing.

	protected boolean 			m_bKeepSelected;	// Flag to keep selected vertices.

	/**
	 * One star per node, holding the opposite vertex of each incident edge. Star springs treat
	 * entries whose positions are close in this array as near neighbours on a circle.
	 */
	protected PiVector[]		m_nodeStar;			// Array of node vertex stars.
	
	/**
	 * Constructor creates workshop and initializes the sliders.
	 */
	 public PwSmoothPolySet() {
		super(PsConfig.getMessage(true,54000,"Smooth PolygonSet"));
		m_bKeepSelected = true;
		
		// initial force weights
		double dRepell = 1.0;
		double dAttract = 1.0;
		double dUnify = 1.0;
		double dStraight = 0.0;
		double dStraightEnd = 0.0;
		double dStarSpring = 1.0;
		double dSmooth = 0.1;
		
		// initialize sliders
		// Weight for smoothing.
		m_weightRepell = new PuDouble(PsConfig.getMessage(true,54000,"Repell All"));
		m_weightRepell.addUpdateListener(this);
		m_weightRepell.setDefBounds(0., 10., 0.01, 0.1);
		m_weightRepell.setDefValue(dRepell);
		m_weightRepell.init();
		m_weightRepell.setValue(dRepell);
		
		// Weight for smoothing.
		m_weightAttract = new PuDouble(PsConfig.getMessage(true,54000,"Attract Neighbour"));
		m_weightAttract.addUpdateListener(this);
		m_weightAttract.setDefBounds(0., 10., 0.01, 0.1);
		m_weightAttract.setDefValue(dAttract);
		m_weightAttract.init();
		m_weightAttract.setValue(dAttract);
		
		// Weight for smoothing.
		m_weightUnify = new PuDouble(PsConfig.getMessage(true,54000,"Unify Edge Length"));
		m_weightUnify.addUpdateListener(this);
		m_weightUnify.setDefBounds(0., 10., 0.01, 0.1);
		m_weightUnify.setDefValue(dUnify);
		m_weightUnify.init();
		m_weightUnify.setValue(dUnify);
		
		// Weight for smoothing.
		m_weightStraight = new PuDouble(PsConfig.getMessage(true,54000,"Straighten Polygons"));
		m_weightStraight.addUpdateListener(this);
		m_weightStraight.setDefBounds(0., 10., 0.01, 0.1);
		m_weightStraight.setDefValue(dStraight);
		m_weightStraight.init();
		m_weightStraight.setValue(dStraight);
		
		// Weight for smoothing.
		m_weightStraightEnd = new PuDouble(PsConfig.getMessage(true,54000,"Straighten Polygon Ends"));
		m_weightStraightEnd.addUpdateListener(this);
		m_weightStraightEnd.setDefBounds(0., 10., 0.01, 0.1);
		m_weightStraightEnd.setDefValue(dStraightEnd);
		m_weightStraightEnd.init();
		m_weightStraightEnd.setValue(dStraightEnd);
		
		// Weight for smoothing.
		m_weightStarSpring = new PuDouble(PsConfig.getMessage(true,54000,"Planar Star Springs"));
		m_weightStarSpring.addUpdateListener(this);
		m_weightStarSpring.setDefBounds(0., 10., 0.01, 0.1);
		m_weightStarSpring.setDefValue(dStarSpring);
		m_weightStarSpring.init();
		m_weightStarSpring.setValue(dStarSpring);
		
		// Weight for smoothing.
		m_weightSmooth = new PuDouble(PsConfig.getMessage(true,54000,"Step Size"));
		m_weightSmooth.addUpdateListener(this);
		m_weightSmooth.setDefBounds(0., 1., 0.01, 0.1);
		m_weightSmooth.setDefValue(dSmooth);
		m_weightSmooth.init();
		m_weightSmooth.setValue(dSmooth);
		
		// check for class
		if (this.getClass() == PwSmoothPolySet.class)
			init();
	 }

	/** 
	 * Initialization of this workshop.
	 */
	 public void init() {
		super.init(); 
	 }
	
	/** 
	 * Set current polySet to handle.
	 * @param polySet PgPolygonSet to traverse.
	 */
	 public void setGeometry(PgPolygonSet polySet) {
		 super.setGeometry(polySet);		// set actual geometry
		 m_polySet = polySet;				// store as polygon set
		 // Stars are rebuilt on every geometry change, so links given to setNodeLinks are lost
		 // unless it is called again afterwards.
		 computeNodeStars();				// compute node stars
	 }
	
	/**
	 * Builds m_nodeStar from the polygon edges. Every consecutive index pair (j, j+1) of a polygon
	 * counts as one edge, and a polygon with fewer than two vertices adds none. All polygon
	 * indices must lie in [0, nov).
	 */
	protected void computeNodeStars() {
		int nov = m_polySet.getNumVertices();
		int nop = m_polySet.getNumPolygons();
		
		PiVector valence = new PiVector(nov);
		PiVector nodeIndex = new PiVector(nov);
		nodeIndex.setConstant(-1);
		
		int numNodes = 0;
		int i, j;
		
		// First pass: valence counts edge incidences per vertex. A vertex shared by several edges
		// is counted once per edge.
		for (i = 0; i < nop; i++) {
			PiVector poly = m_polySet.getPolygon(i);
			int polySize = poly.getSize();
			
			for (j = 0; j < polySize - 1; j++) {
				// start point
				valence.m_data[poly.m_data[j]]++;
				// A vertex gets its node number at the moment its count reaches 3, so nodes are
				// numbered in the order polygons are traversed. Vertices that stay at 1 or 2 keep
				// -1.
				if (valence.m_data[poly.m_data[j]] == 3) {
					nodeIndex.m_data[poly.m_data[j]] = numNodes;
					numNodes++;
				}
				
				// end point
				valence.m_data[poly.m_data[j + 1]]++;
				if (valence.m_data[poly.m_data[j + 1]] == 3) {
					nodeIndex.m_data[poly.m_data[j + 1]] = numNodes;
					numNodes++;
				}
			}
		}
		
		// set up node-star array
		m_nodeStar = new PiVector[numNodes];
		// Each star is sized to the vertex's full incidence count, not to 3.
		for (i = 0; i < nov; i++) {
			if (nodeIndex.m_data[i] != -1)
				m_nodeStar[nodeIndex.m_data[i]] = new PiVector(valence.m_data[i]);
		}
		
		// set up node-stars
		PiVector currIndex = new PiVector(numNodes);
		// Second pass walks the same edges in the same order, so currIndex ends exactly at each
		// star's size. The star entries keep that edge traversal order.
		for (i = 0; i < nop; i++) {
			PiVector poly = m_polySet.getPolygon(i);
			int polySize = poly.getSize();
			for (j = 0; j < polySize - 1; j++) {
				if (nodeIndex.m_data[poly.m_data[j + 1]] != -1) {
					m_nodeStar[nodeIndex.m_data[poly.m_data[j + 1]]]
						   .m_data[currIndex.m_data[nodeIndex.m_data[poly.m_data[j + 1]]]] 
						    = poly.m_data[j];
					currIndex.m_data[nodeIndex.m_data[poly.m_data[j + 1]]]++;
				}
				if (nodeIndex.m_data[poly.m_data[j]] != -1) {
					m_nodeStar[nodeIndex.m_data[poly.m_data[j]]]
						   .m_data[currIndex.m_data[nodeIndex.m_data[poly.m_data[j]]]] 
						    = poly.m_data[j + 1];
					currIndex.m_data[nodeIndex.m_data[poly.m_data[j]]]++;
				}
			}
		}
	}
	
	/** 
	 * Using faces as pre-defined nodes via link structure on vertices.
	 */
	public void setNodeLinks(PiVector[] link) {
		// The array is stored as given and used unchanged by smoothStep until the next
		// setGeometry.
		m_nodeStar = link;
	}

	/** 
	 * Reset polygon set to latest saved state.
	 */
	public void reset() {
		super.reset();
		
		// Restores vertex positions from the saved geometry when both exist. Node stars are not
		// recomputed.
		if (m_polySet != null && m_geomSave != null) {
			m_polySet.copy(m_geomSave);
			m_polySet.update(m_polySet);
		}
	}
	
	/**
	 * The update method is called if some user interaction occured on the module.
	 * It could also be called explicitly by other modules in order to initiate 
	 * some calculation.
	 * The property of the module, which is associated with the interacting object 
	 * is given in the 'event' parameter. <br>
	 * A return value of false forces the associated inspector to update completely. <br>
	 * A return value of true indicates that an intelligent update has been performed. 
	 * Hence for the inspctor there is no need to update anything but its associated 
	 * property.
	 * @param  event User modification object.
	 * @return True for intelligent update, false for complete update.
	 */
	public boolean update(Object event) {
		if (event == m_weightRepell ||
			event == m_weightAttract ||
			event == m_weightUnify ||
			event == m_weightStraight ||
			event == m_weightStraightEnd ||
			event == m_weightStarSpring ||
			event == m_weightSmooth) {
			// Slider changes need no work here, because smoothStep reads the current values on
			// each call.
			return true;
		}
		
		return super.update(event);
		
	}
	
	
	/** 
	 * Step of smoothing.
	 */
	public void smoothStep() {
		int nop = m_polySet.getNumPolygons();
		int nov = m_polySet.getNumVertices();
		int dim = m_polySet.getDimOfVertices();
		
		// weights
		double wRepell = m_weightRepell.getValue();
		// Repulsion is spread over all other vertices, e.g. weight 1.0 with 11 vertices gives 0.1
		// per pair.
		wRepell /= (double)(nov - 1);
		double wAttract = m_weightAttract.getValue();
		double wUnify = m_weightUnify.getValue();
		double wNodeSprings = m_weightStarSpring.getValue();
		double wStraightness = m_weightStraight.getValue();
		double wStraightnessEnd = m_weightStraightEnd.getValue();
		double stepSize =		m_weightSmooth.getValue();
		
		// general
		int i, j, k;
		
		// some precalculations
		int numNodes = 0;
		int numEdges = 0;
		double avgLength = 0.0;
		PiVector valence = new PiVector(nov);
		boolean bNode[] = new boolean[nov];
		for (i = 0; i < nov; i++)
			bNode[i] = false;
		
		// Average edge length uses polySize - 1 edges per polygon. E.g. polylines of 3 and 5
		// vertices with lengths 2 and 6 give 8 / 6 = 1.33.
		for (i = 0; i < nop; i++) {
			PiVector poly = m_polySet.getPolygon(i);
			// start point
			if (!bNode[poly.m_data[0]])
				numNodes++;
			bNode[poly.m_data[0]] = true;
			// end point
			int polySize = poly.getSize();
			if (!bNode[poly.m_data[polySize - 1]])
				numNodes++;
			bNode[poly.m_data[polySize-1]] = true;
			numEdges += polySize - 1;
			avgLength += m_polySet.getLengthOfPolygon(i);
			for (j = 0; j < polySize; j++)
				valence.m_data[poly.m_data[j]]++;
		}
		avgLength /= (double)numEdges;
		
		// forces on vertices
		PdVector form[] = PdVector.realloc(null, nov, dim);
		// Forces are summed into form and positions change only in the final loop, so every force
		// term sees the same positions and the order of the force loops does not matter.
		PdVector diff = new PdVector(dim);
		double dist = 0.0;
		
		// Handing out usal particle forces.
		for (i = 0; i < nov; i++) {
			if (wRepell != 0.0)
				for (j = i + 1; j < nov; j++) {
					diff.sub(m_polySet.getVertex(j), m_polySet.getVertex(i));
					// dist is the squared length here, which makes the repulsion fall off with the
					// inverse square of the distance.
					dist = diff.sqrLength();
					if (diff.normalize()) {
						// it seems that it will become unstable if the length is 
						// going to zero -> limit it to some small number to prevent
						// large forces
						if (dist < 1.0E-10) dist = 1.0E-10;
						
						// Each pair is visited once, and equal and opposite forces are applied to
						// both ends. This costs nov² / 2 pair checks per step.
						diff.multScalar(wRepell / dist);
						
						form[i].sub(diff);
						form[j].add(diff);
					}
				}
		}
		
		// springs of adjacent vertices
		for (i = 0; i < nop; i++) {
			PiVector poly = m_polySet.getPolygon(i);
			int polySize = poly.getSize();
			for (j = 0; j < polySize - 1; j++) {
				diff.sub(m_polySet.getVertex(poly.m_data[j + 1]),
						m_polySet.getVertex(poly.m_data[j]));
				diff.multScalar(wAttract);
				
				// Linear spring with rest length zero: it pulls both ends together in proportion
				// to the edge vector.
				form[poly.m_data[j]].add(diff);
				form[poly.m_data[j + 1]].sub(diff);
				
			}
		}
		
		// unify edge length
		for (i = 0; i < nop; i++) {
			PiVector poly = m_polySet.getPolygon(i);
			int polySize = poly.getSize();
			for (j = 0; j < polySize - 1; j++) {
				diff.sub(m_polySet.getVertex(poly.m_data[j + 1]),
						m_polySet.getVertex(poly.m_data[j]));
				dist = diff.length();
				if (diff.normalize()) {
					// Edges longer than the average pull their ends together, shorter ones push
					// them apart. E.g. average 1.5 and an edge of 2 give a force of 0.5 * wUnify
					// toward each other.
					diff.multScalar(wUnify * (dist - avgLength));
					
					form[poly.m_data[j]].add(diff);
					form[poly.m_data[j + 1]].sub(diff);
				}
			}
		}
		
		// springs within node-stars
		int numNodeStars = 0;
		// Node stars are skipped entirely when m_nodeStar is null or empty.
		if (m_nodeStar != null && m_nodeStar.length > 0)
			numNodeStars = m_nodeStar.length;
		for (i = 0; i < numNodeStars; i++) {
			PiVector star = m_nodeStar[i];
			int starSize = star.getSize();
			
			for (j = 0; j < starSize - 1; j++)
				for (k = j + 1; k < starSize; k++) {
					
					diff.sub(m_polySet.getVertex(star.m_data[k]),
							m_polySet.getVertex(star.m_data[j]));
					dist = diff.length();
					if (diff.normalize()) {
						// assume planar node-stars
						double angle = 2.0 * Math.PI * (k - j) / (1.0 * starSize);
						// This is the chord sqrt(2 - 2cos(angle)) of a unit circle, so the star is
						// driven toward a regular polygon of radius avgLength. E.g. a 4-star has
						// target distances sqrt(2) * avgLength for index distance 1 and 2 *
						// avgLength for index distance 2.
						double d = Math.sqrt((1.0 - Math.cos(angle)) * (1.0 - Math.cos(angle))
											+ Math.sin(angle) * Math.sin(angle));
						d *= avgLength;
						// If the pair is closer than the target, j moves away from k and k away
						// from j. If it is farther, they move together.
						diff.multScalar(wNodeSprings * (d - dist));
						form[star.m_data[j]].sub(diff);
						form[star.m_data[k]].add(diff);
					}
				}
		}
		
		// straightening the polygons
		for (i = 0; i < nop; i++) {
			PiVector poly = m_polySet.getPolygon(i);
			int polySize = poly.getSize();
			// At least four vertices are needed for the end terms, which read indices 1 to 3 and
			// polySize - 4 to polySize - 2. The endpoints P[0] and P[polySize-1] never get a
			// straightening force.
			if (polySize >= 4) {
				// Interior range is 2 to polySize - 3. With exactly four vertices only the end
				// terms apply.
				for (j = 2; j < polySize - 2; j++) {
					// 0.5*[(-0.5)*P[j-2]+1*P[j-1]+(-0.5)*P[j]
					//			+(-0.5)*P[j+2]+1*P[j+1]+(-0.5)*P[j]]-P[j]
					//		= -0.5*(P[j-2]-P[j]) + -0.5*(P[j+2]-P[j]) + (P[j-1]-P[j]) + (P[j+1]-P[j])
					diff.blend(-0.5, m_polySet.getVertex(poly.m_data[j - 2]),
								-0.5, m_polySet.getVertex(poly.m_data[j + 2]));
					diff.add(m_polySet.getVertex(poly.m_data[j - 1])); 
					diff.add(m_polySet.getVertex(poly.m_data[j + 1]));
					diff.sub(m_polySet.getVertex(poly.m_data[j])); 
					diff.multScalar(wStraightness);
					form[poly.m_data[j]].add(diff);
				}
				// for the first part we commit, that there is an outside point
				// index 1, therefore P[0] = P[2]
				// 0.5*[(-0.5)*P[0]+1*P[j-1]+(-0.5)*P[j]
				//			+1*P[j-1]+(-0.5)*P[j]]-P[j]
				//		= -0.5*(P[0]-P[j]) + (P[j-1]-P[j]) + (P[j-1]-P[j])
				diff.blend(-0.5, m_polySet.getVertex(poly.m_data[1]),
							-0.5, m_polySet.getVertex(poly.m_data[3]));
				// Force on P[1] is -0.5*P[1] - 0.5*P[3] + P[2], scaled by the end weight.
				diff.add(m_polySet.getVertex(poly.m_data[2]));
				diff.multScalar(wStraightnessEnd);
				form[poly.m_data[1]].add(diff);
				
				// and similarly for last index
				diff.blend(-0.5, m_polySet.getVertex(poly.m_data[polySize - 4]),
							-0.5, m_polySet.getVertex(poly.m_data[polySize - 2]));
				// Mirror of the P[1] term for P[polySize-2]: -0.5*P[polySize-2] -
				// 0.5*P[polySize-4] + P[polySize-3].
				diff.add(m_polySet.getVertex(poly.m_data[polySize - 3]));
				diff.multScalar(wStraightnessEnd);
				form[poly.m_data[polySize - 2]].add(diff);
				
			}
		}
		
		// move vertices, keeping those with tag 1 (selected) if requested
		for (i = 0; i < nov; i++) {
			// Vertices tagged 1 stay fixed only while m_bKeepSelected is set. All others move by
			// stepSize times their summed force.
			if (!m_bKeepSelected || !m_polySet.hasTagVertex(i, 1)) {
					form[i].multScalar(stepSize);
					m_polySet.getVertex(i).add(form[i]);
			}
		}
		
	}
	
	/**
	 * Thread controls.
	 */
	protected volatile boolean m_bRunning = false;
	protected volatile boolean m_bStopped = true;
	
	/**
	 * Check if thread is running.
	 */
	public boolean isRunning() {
		return m_bRunning;
	}
	
	/**
	 * Check if thread is stopped.
	 */
	public boolean isStopped() {
		return m_bStopped;
	}
	
	/**
	 * Start the thread to run.
	 */
	public void start() {
		// A new thread starts only after the previous run loop has exited and set m_bStopped, so a
		// start right after stop may be ignored.
		if (!m_bStopped) return;
		else
			if (m_bRunning) return;
		
		m_bRunning = true;
		m_bStopped = false;
		m_thread = new Thread(this, "JavaView: Smooth Surface");
		m_thread.setPriority(Thread.NORM_PRIORITY);
		m_thread.start();
		
		// notify the start of thread
		PsDebug.notify("Thread started");
	}
	
	/**
	 * Stop the thread.
	 */
	public void stop() {
		if (m_bRunning) {
			// Clearing both flags ends the run loop after its current step finishes. The thread is
			// not interrupted.
			m_bRunning = false;
			m_thread = null;
			updatePanels(this);
			
			// notify that thread has been stopped
			PsDebug.notify("Thread stopped");
		}
	}
	
	protected volatile Thread	m_thread;
	
	/**
	 * The run method executes the running the lifecyle of the thread.
	 * The action of this method is similar to the update method, except 
	 * that the update method is called explicitly from the outside, while 
	 * this method is executed startup and runs continuously until the
	 * thread state is changed through the <b>stop</b> method.
	 */
	public void run() {
		m_bStopped = false;
		// Each iteration performs one full step and then notifies the geometry so that displays
		// refresh.
		while ((m_thread != null) && m_bRunning) {
			smoothStep();
			m_polySet.update(m_polySet);
		}
		// Set only when the loop has ended, which allows start to launch a new thread again.
		m_bStopped = true;
	}

}
