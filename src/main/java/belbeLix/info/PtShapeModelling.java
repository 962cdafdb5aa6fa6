/*
 * Relaxes a skeleton polygon set with a force model and rebuilds the tube or tile surface that is
 * built from it. Sliders created in init feed smoothStep, which adds repulsion, attraction,
 * edge-length, star-spring and straightness forces for each vertex and moves every untagged vertex
 * by a capped step. oneStep runs a fixed number of these steps, while run repeats them on a
 * background thread that startSmoothing starts and stopSmoothing ends. init must run before
 * setGeometry, which uses m_cs, and setBooleans, setRegularMap, setSkeleton and setGeometry must
 * supply the shared state that update and smoothing read.
 */
package belbeLix.info;

import belbeLix.functions.PuRMaps;
import belbeLix.smoothing.PuPolygonSmoothing;
import belbeLix.smoothing.PwCatmullClarkSmoothing;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.number.PuBoolean;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PjProject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwRefinePolygon;

public class PtShapeModelling extends PjProject implements Runnable{
	
	/**
	 * Tube radius; when it changes, update passes the value to m_rMaps and rebuilds the target
	 * tube.
	 */
	protected PuDouble m_tubeRadius;
	protected PuDouble m_weightRepell;          // weights for repulsion,
	protected PuDouble m_weightAttract;          // 	attraction and
	protected PuDouble m_weightUnify;          // 		edge length unification of the skeleton
	protected PuDouble m_weightStraight;       // weights for straightening the junctions of skeleton polygons
	protected PuDouble m_weightStraightEnd;       // weights for straightening near the start of skeleton polygons
	protected PuDouble m_weightStarSpring;     // weights for node valence (for nodes not just point springs)
	protected PuDouble m_weightSmooth;           //step size for smoothing of skeleton

	/**
	 * Damping in the velocity blend of smoothStep: the new velocity is (1 - gamma) times the old
	 * velocity plus stepSize times the force.
	 */
	protected PuDouble m_gamma;
	/**
	 * oneStep uses this as the exact number of smoothing steps; run uses it to space display
	 * refreshes, which come every value + 1 steps.
	 */
	protected PuInteger m_frame;
	
	protected PgElementSet m_geomTile;
	protected PgElementSet m_geomTube;
	
	protected PuRMaps m_rMaps;
	protected PgPolygonSet m_skeleton;
	protected PiVector[] m_skNeighbor;

	protected PuBoolean  m_isEnabledTile;
	protected PuBoolean  m_isEnabledTube; 
	protected PuBoolean  m_isEnabledSkeleton;
	
	protected PuBoolean  m_isEnabledLineOrPoint;
	protected PuBoolean  m_hasSkeleton;
	
	protected Thread    m_thread;
	/**
	 * startSmoothing starts a thread only while running is false and stopped is true; run sets
	 * stopped back to true only when its loop exits.
	 */
	protected boolean   m_bRunning = false;
	protected boolean   m_bStopped = true;
			
	/**
	 * Node stars, sized by the target map's vertex count and filled by makeLinkAtNodes; smoothStep
	 * reads them for the star springs.
	 */
	protected PiVector[] m_nodeStar;
	/**
	 * One 3-vector per skeleton vertex, reallocated as zeros before every smoothing step.
	 */
	protected PdVector[] m_velocity;
		
	protected PtShowLines m_pjShowLines;
	protected PwCatmullClarkSmoothing m_cs;

	/**
	 * Upper bound on how far any vertex moves in one smoothing step.
	 */
	protected final double D_MAX = 1.0; // max smooth step
		
	/**
	 * Calls init only when the runtime class is exactly this one, so a subclass can call init
	 * itself after its own setup.
	 */
	public PtShapeModelling() {
		super("Shape");
		if(getClass() == PtShapeModelling.class)
			init();
	}
	
	/**
	 * Each slider registers this project as an update listener, so any change to a slider reaches
	 * update.
	 */
	public void init() {
	
		double repell = 0.1;                //default weight
		double attract = 0.1;            //default weight
		double unify = 0.1;               //default weight
		double straighten = 1.0;       //default weight
		double straightenEnd = 0.0; //default weight
		double starSpring = 1.;     //default weight
		double smooth = .3;			//default weight
		double gamma = .1;
		double radius = 0.3;

		// Radius slider runs from 0 to 10, with a default of 0.3.
		m_tubeRadius = new PuDouble(PsConfig.getMessage(true, 54000, "Radius"));
		m_tubeRadius.addUpdateListener(this);
		m_tubeRadius.setDefBounds(0.,10.,.05,.1);
		m_tubeRadius.setDefValue(radius);
		m_tubeRadius.init();
		m_tubeRadius.setValue(radius);
		
		m_weightRepell = new PuDouble(PsConfig.getMessage(true, 54000, "Rep"));
		m_weightRepell.addUpdateListener(this);
		m_weightRepell.setDefBounds(0.,10.,.01,.1);
		m_weightRepell.setDefValue(repell);
		m_weightRepell.init();
		m_weightRepell.setValue(repell);
		
		m_weightAttract = new PuDouble(PsConfig.getMessage(true, 54000, "Attr"));
		m_weightAttract.addUpdateListener(this);
		m_weightAttract.setDefBounds(0.,10.,.01,.1);
		m_weightAttract.setDefValue(attract);
		m_weightAttract.init();
		m_weightAttract.setValue(attract);
		
		m_weightUnify = new PuDouble(PsConfig.getMessage(true, 54000, "U_E"));
		m_weightUnify.addUpdateListener(this);
		m_weightUnify.setDefBounds(0.,10.,.01,.1);
		m_weightUnify.setDefValue(unify);
		m_weightUnify.init();
		m_weightUnify.setValue(unify);
		
		m_weightStraight = new PuDouble(PsConfig.getMessage(true, 54000, "Extrp"));
		m_weightStraight.addUpdateListener(this);
		m_weightStraight.setDefBounds(0.,10.,.01,.1);
		m_weightStraight.setDefValue(straighten);
		m_weightStraight.init();
		m_weightStraight.setValue(straighten);
		
		m_weightStraightEnd = new PuDouble(PsConfig.getMessage(true, 54000, "Extrp_end"));
		m_weightStraightEnd.addUpdateListener(this);
		m_weightStraightEnd.setDefBounds(0.,10.,.01,.1);
		m_weightStraightEnd.setDefValue(straightenEnd);
		m_weightStraightEnd.init();
		m_weightStraightEnd.setValue(straightenEnd);
		
		m_weightStarSpring = new PuDouble(PsConfig.getMessage(true, 54000, "Spring_N"));
		m_weightStarSpring.addUpdateListener(this);
		m_weightStarSpring.setDefBounds(0.,10.,.01,.1);
		m_weightStarSpring.setDefValue(starSpring);
		m_weightStarSpring.init();
		m_weightStarSpring.setValue(starSpring);
		
		m_weightSmooth = new PuDouble(PsConfig.getMessage(true, 54000, "Step Size"));
		m_weightSmooth.addUpdateListener(this);
		// Step size is bounded to [0, 1], unlike the other weights, which go up to 10.
		m_weightSmooth.setDefBounds(0.,1.,.01,.1);
		m_weightSmooth.setDefValue(smooth);
		m_weightSmooth.init();
		m_weightSmooth.setValue(smooth);
		
		m_gamma = new PuDouble(PsConfig.getMessage(true, 54000, "Gamma"));
		m_gamma.addUpdateListener(this);
		m_gamma.setDefBounds(0.,1.,.05,.1);
		m_gamma.setDefValue(gamma);
		m_gamma.init();
		m_gamma.setValue(gamma);
		
		m_frame = new PuInteger(PsConfig.getMessage(true, 54000, "Frame/Iter"));
		m_frame.addUpdateListener(this);
		// Frame count is bounded to 1..100, with a default of 50.
		m_frame.setDefBounds(1,100,1,1);
		m_frame.setDefValue(50);
		m_frame.init();
		
		// Internal flags with no listener; setBooleanPointOrLine sets the first.
		m_isEnabledLineOrPoint = new PuBoolean(" ");
		m_hasSkeleton = new PuBoolean(" ");
		m_cs = new PwCatmullClarkSmoothing();
		m_cs.setParent(this);
		
		super.init();
	}
	
	/**
	 * Dispatches on the event source; when both are enabled, the tube takes precedence over the
	 * tile.
	 */
	public boolean update(Object event){
		if(event == m_tubeRadius){
			m_rMaps.setTubeRadius(m_tubeRadius.getValue());
			m_rMaps.makeTargetTube();
			m_rMaps.hasSpaceModel(true);
			// With only the tile visible, the tile triangulation is rebuilt from the new tube.
			if (!m_isEnabledTube.getState()&& m_isEnabledTile.getState())
				m_rMaps.getTri3D();
			return super.update(null);
		}
		else if(event == this) {
			if (m_isEnabledTube.getState()){
				m_rMaps.makeTargetTube();
			}
			else {
				if(m_isEnabledTile.getState()){
					m_rMaps.getTri3D();
				}
			}
			return super.update(null);
		}
		
		else if(event == m_geomTile) {
			// Geometry events only adjust display options and refresh that geometry; they return
			// without reaching super.update.
			m_geomTile.showEdges(false);
			m_geomTile.update(m_geomTile);
			return true;
		}
		
		else if(event == m_geomTube) {
			m_geomTube.setTransparency(.7);
			m_geomTube.showTransparency(true);
			m_geomTube.showEdges(false);
			m_geomTube.update(m_geomTube);
			return true;
		}
		
		else if(event == m_skeleton) {
			m_skeleton.update(m_skeleton);
			return true;
		}
		
		else if (event == m_cs){
			// Handles events from the Catmull-Clark helper in the same way as a radius change.
			m_rMaps.hasSpaceModel(true);
			if (!m_isEnabledTube.getState()&& m_isEnabledTile.getState())
				m_rMaps.getTri3D();
			update(null);
			return true;
		}
		
		else if(event == m_frame) {
			// Swallows frame-count changes, because the value is only read when smoothing runs.
			return true;
		}
		return super.update(event);
	}
	
	public void setGeometry(PgElementSet geomTile, PgElementSet geomTube) {
		m_geomTile = geomTile;
		m_geomTube = geomTube;
		m_cs.setGeometry(m_geomTube);
	}
	
	public void setSkeleton(PgPolygonSet skeleton) {
		m_skeleton = skeleton;
	}
	 
	public void setRegularMap(PuRMaps map) {
		m_rMaps = map;
	}
	
	public void setLineClass(PtShowLines pjShowLines) {
		m_pjShowLines = pjShowLines;
	}
	
	public void setBooleanPointOrLine(PuBoolean[] flag) {
		// Sets the flag as soon as any entry is on; an empty array leaves it false.
		for (int i=0; i<flag.length; i++){
			if (flag[i].getState()){
				m_isEnabledLineOrPoint.setState(true);
				return;
			}		
		}
		m_isEnabledLineOrPoint.setState(false);
	}
	
	public void initSkeleton(){
		
		// Fills the skeleton from the map and then hands it back, so that both share the same
		// polygon set.
		m_rMaps.getSkeleton(m_skeleton);
		m_rMaps.setSkeleton(m_skeleton);
		
		// set flag "has skeleton "
		m_rMaps.hasSkeleton(true);	
	}
	
	public void setVisible(boolean btube, boolean btile) {
		m_isEnabledTube.setState(btube);
		m_isEnabledTile.setState(btile);
	}
	
	public void hasSkeleton(boolean flag){
		m_rMaps.hasSkeleton(flag);
	}
	
	public void refineDLG() {
		PwRefinePolygon.refineDLG(m_skeleton);
		// Takes the sample count from polygon 0, so all polygons are assumed to share its size.
		int discr = m_skeleton.getPolygon(0).getSize();
		m_rMaps.setNumSample(discr);
		if (m_isEnabledTube.getState()){
			m_rMaps.makeTargetTube();
			if (m_isEnabledLineOrPoint.getState())
				m_rMaps.makeFundGridPatch();
		}
		else if (m_isEnabledTile.getState()){
			// Resets the map's four has-flags before getTri3D rebuilds the tile.
			m_rMaps.has2DGridPatch(false);
			m_rMaps.hasFundQtube(false);
			m_rMaps.has2DQtube(false);
			m_rMaps.hasSpaceModel(false);
			m_rMaps.getTri3D();
		}
		update(null);
	}
	
	public void coarsenDLG() {
		// Mirrors refineDLG, except that the skeleton is coarsened instead of refined.
		PwRefinePolygon.coarsenDLG(m_skeleton);
		int discr = m_skeleton.getPolygon(0).getSize();
		m_rMaps.setNumSample(discr);
		if (m_isEnabledTube.getState()){
			m_rMaps.makeTargetTube();
			if (m_isEnabledLineOrPoint.getState())
				m_rMaps.makeFundGridPatch();
		}
		else if (m_isEnabledTile.getState()){
			m_rMaps.has2DGridPatch(false);
			m_rMaps.hasFundQtube(false);
			m_rMaps.has2DQtube(false);
			m_rMaps.hasSpaceModel(false);
			m_rMaps.getTri3D();
		}
		update(null);
	}
	
	public void smoothCC(){
		PgElementSet spaceModel = m_rMaps.getTargetTube();
		// Smooths the map's target tube in place, then marks the space model as present.
		PwCatmullClarkSmoothing.smoothingCC(spaceModel);
		m_rMaps.hasSpaceModel(true);
		if (!m_isEnabledTube.getState()&& m_isEnabledTile.getState())
			m_rMaps.getTri3D();
		update(null);

	}
	public void setBooleans(PuBoolean bShow3DTube, PuBoolean bShow3DTile, PuBoolean bSkeleton) {
		m_isEnabledTube = bShow3DTube;
		m_isEnabledTile = bShow3DTile;
		m_isEnabledSkeleton = bSkeleton;
	}
	
	public void startSmoothing() {
		// The guard keeps a second worker from starting while one is active or has not yet
		// finished.
		if (m_bStopped && !m_bRunning) {
			m_bRunning = true;
			m_bStopped = false;
			m_thread = new Thread(this, "JavaView: Smooth Surface");
			m_thread.setPriority(Thread.NORM_PRIORITY);
			m_thread.start();
			PsDebug.notify("Thread started");
		}
	}
	
	public void stopSmoothing() {
		// Only clears the flags; the worker notices on its next loop check, finishes its current
		// step, then recomputes normals and updates.
		if (m_bRunning) {
			m_bRunning = false;
			m_thread = null;
			updatePanels(this);
			PsDebug.notify("Thread stopped");
		}
	}
	
	/**
	 * Runs exactly m_frame steps synchronously and rebuilds the visible surface only after the
	 * last one.
	 */
	public void oneStep(){
		
		int nov = m_skeleton.getNumVertices();
		
		// Get Neighbour of the polygon vertices:
		PiVector[] neighbor = m_rMaps.getSkeletonNeighbor(); 
				
		// Get the StarNode:
		m_nodeStar = new PiVector[m_rMaps.getTargetMap().getNumVertices()];
		
		m_nodeStar = new PiVector[m_rMaps.getTargetMap().getNumVertices()];
		
		// The node stars must exist before smoothStep, which reads m_nodeStar.
		PuPolygonSmoothing.makeLinkAtNodes(m_skeleton,m_nodeStar,neighbor);
		
		// the exact number of frames processed
		int frame = 0;
		while( frame < m_frame.getValue()) {
	
			// Because velocities are reset here, the (1 - gamma) term in smoothStep multiplies
			// zero, and each move depends only on that step's forces.
			m_velocity = new PdVector[nov];
			
			for(int i = 0; i < nov; i++) 
				m_velocity[i] = new PdVector(3);
			frame++;
			// Do one smoothing step
			smoothStep();
			
			// True only on the final iteration, so intermediate steps skip the surface rebuild.
			if(frame >= m_frame.getValue()){
				// make normal of the polygon
				if (m_isEnabledTube.getState()){
					PuPolygonSmoothing.makeNormals(m_skeleton, neighbor, false);

					m_rMaps.makeTargetTube();
					if (m_isEnabledLineOrPoint.getState())
						m_rMaps.makeFundGridPatch();
					update(m_geomTube);
				}
				else if(m_isEnabledTile.getState()){
					m_rMaps.has2DGridPatch(false);
					m_rMaps.hasFundQtube(false);
					m_rMaps.has2DQtube(false);
					m_rMaps.hasSpaceModel(false);
					m_rMaps.getTri3D();
					update(m_geomTile);
				}
				update(m_skeleton);
			}
		}
		// make normal of polygon
		PuPolygonSmoothing.makeNormals(m_skeleton,neighbor,false);
		
		update(null);
		
	}
	
	/**
	 * Worker loop that keeps smoothing until stopSmoothing clears m_thread or m_bRunning.
	 */
	public void run() {
		m_bStopped = false;
		int nov = m_skeleton.getNumVertices();
		
		// Get Neighbour of the polygon vertices:
		PiVector[] neighbor = m_rMaps.getSkeletonNeighbor(); 
		
		// Get the StarNode:
		m_nodeStar = new PiVector[m_rMaps.getTargetMap().getNumVertices()];
		
		m_nodeStar = new PiVector[m_rMaps.getTargetMap().getNumVertices()];
		
		PuPolygonSmoothing.makeLinkAtNodes(m_skeleton,m_nodeStar,neighbor);
		
		// number of frames processed between display updates
		int frame = 0;
		while(m_thread != null && m_bRunning) {
	
			m_velocity = new PdVector[nov];
			
			for(int i = 0; i < nov; i++) 
				m_velocity[i] = new PdVector(3);
			frame++;
			// Do one smoothing step
			smoothStep();
			
			// With m_frame = 50, frame reaches 51 before the refresh, so the display updates every
			// 51 steps.
			if(frame > m_frame.getValue()){
				// make normal of the polygon
				if (m_isEnabledTube.getState()){
					PuPolygonSmoothing.makeNormals(m_skeleton, neighbor, false);
					m_rMaps.makeTargetTube();
					if (m_isEnabledLineOrPoint.getState())
						m_rMaps.makeFundGridPatch();
					update(m_geomTube);
				}
				else if(m_isEnabledTile.getState()){
					m_rMaps.has2DGridPatch(false);
					m_rMaps.hasFundQtube(false);
					m_rMaps.has2DQtube(false);
					m_rMaps.hasSpaceModel(false);
					m_rMaps.getTri3D();
					update(m_geomTile);
				}
				update(m_skeleton);
				// Restarts the count so the next refresh comes after another m_frame + 1 steps.
				frame = 0;
			}
		}
		// Set before the final normals and update, so startSmoothing may accept a new start while
		// they are still running.
		m_bStopped = true;
		// make normal of polygon
		PuPolygonSmoothing.makeNormals(m_skeleton,neighbor,false);
		
		update(null);
	}
	
	public void smoothStep() {

		int nop = m_skeleton.getNumPolygons();
		int dim = m_skeleton.getDimOfVertices();
		double wRepell      = m_weightRepell.getValue();
		// Spreads the repulsion weight over the other vertices; for example, 0.1 with 11 vertices
		// gives 0.01 per pair.
		wRepell            /= (double)(m_skeleton.getNumVertices() - 1);
		double wAttract     = m_weightAttract.getValue();
		double wUnify          = m_weightUnify.getValue();
		double wNodeSprings = m_weightStarSpring.getValue();
		double wStraightness = m_weightStraight.getValue();
		double wStraightnessEnd = m_weightStraightEnd.getValue();
		double stepSize       = m_weightSmooth.getValue();
		
		int numEdges    = 0;
		double avgLength = 0.;
		PiVector valence = new PiVector(m_skeleton.getNumVertices());
		boolean bNode[]= new boolean[m_skeleton.getNumVertices()];
		
	    for(int i=0; i<m_skeleton.getNumVertices(); i++)
	    	bNode[i]=false;
		
		// Check valence of all vertices and sum up polygon lengths
		for(int i = 0; i < nop; i++) {
			// Marks polygon endpoints and counts valence, while also summing edges and lengths for
			// the mean.
			PiVector poly = m_skeleton.getPolygon(i);
			if(!bNode[poly.m_data[0]])
				bNode[poly.m_data[0]]=true;
			int polySize=poly.getSize();
			
			if(!bNode[poly.m_data[polySize-1]])
				bNode[poly.m_data[polySize-1]]=true;
			
			numEdges       += polySize-1;
			avgLength      += m_skeleton.getLengthOfPolygon(i);
			for(int j = 0; j < polySize; j++) {
				valence.m_data[poly.m_data[j]]++;
			}
		}
		
		// Gives the mean edge length; for example, two 5-vertex polygons of length 2 give 4 / 8 =
		// 0.5.
		avgLength /= (double)numEdges;
		
		// Allocates zeroed force vectors, one per vertex, which every section below adds into.
		PdVector []force = PdVector.realloc(null,
				m_skeleton.getNumVertices(),dim);
		PdVector diff = new PdVector(dim);
		double dist=0.;
		for(int i=0; i<m_skeleton.getNumVertices(); i++){
			// Compute repulsion between all vertex pairs:
			if(wRepell != 0) {
				// Visits each unordered pair once and applies equal and opposite forces.
				for(int j = i+1; j < m_skeleton.getNumVertices(); j++) {
					diff.sub(m_skeleton.getVertex(j), m_skeleton.getVertex(i));
					dist = diff.sqrLength();
					// normalize fails on a zero difference, so coincident vertices are skipped,
					// and the clamp keeps near-coincident ones finite.
					if(diff.normalize()) {
						//check min dist
						if(dist < 1.e-10)
							dist = 1.e-10;
						// The magnitude is the weight over the squared distance, pushing i away
						// from j.
						diff.multScalar(wRepell / dist);
						force[i].sub(diff);
						force[j].add(diff);
					}
				}
			}
		}
		
		// Compute direct attraction:
		PiVector[] neighbor = m_rMaps.getSkeletonNeighbor(); 
		// Linear springs of strength wAttract pull consecutive vertices toward each other.
		for(int i = 0; i < nop; i++) {
			PiVector poly = m_skeleton.getPolygon(i);
			int polySize = poly.getSize();
			//inner length of polygon
			for(int j=0; j<polySize-1; j++) {
				diff.sub(m_skeleton.getVertex(poly.m_data[j+1]),
							m_skeleton.getVertex(poly.m_data[j]));
				diff.multScalar(wAttract);
				force[poly.m_data[j]].add(diff);
				force[poly.m_data[j+1]].sub(diff);
			}
			// edge length between polygons
			PiVector npoly = m_skeleton.getPolygon(neighbor[i].m_data[1]);
			diff.sub(m_skeleton.getVertex(npoly.m_data[polySize-2]),
						m_skeleton.getVertex(poly.m_data[polySize-1]));
			diff.multScalar(wAttract);
			force[poly.m_data[polySize-1]].add(diff);
			force[npoly.m_data[polySize-2]].sub(diff);
		}
		
		// Compute edge springs
		for(int i = 0; i < nop; i++) {
			// A Hooke spring toward the mean length; for example, dist 0.7, mean 0.5 and weight
			// 0.1 pull both ends together with force 0.02.
			PiVector poly = m_skeleton.getPolygon(i);
			for(int j = 0; j < poly.getSize()-1; j++) {
				diff.sub(m_skeleton.getVertex(poly.m_data[j+1]), 
							m_skeleton.getVertex(poly.m_data[j]));
				dist = diff.length();
				if(diff.normalize()) {
					diff.multScalar(wUnify*(dist - avgLength));
					force[poly.m_data[j]].add(diff);
					force[poly.m_data[j+1]].sub(diff);
				}
			}
			PiVector npoly = m_skeleton.getPolygon(neighbor[i].m_data[1]);
			diff.sub(m_skeleton.getVertex(npoly.m_data[poly.getSize()-2]), 
						m_skeleton.getVertex(poly.m_data[poly.getSize()-1]));
			dist=diff.length();
			if(diff.normalize()) {
				diff.multScalar(wUnify*(dist - avgLength));
				force[poly.m_data[poly.getSize()-1]].add(diff);
				force[npoly.m_data[poly.getSize()-2]].sub(diff);
			}
		}
		
		// Compute star springs:
		int numNodeStars = 0;
		if(m_nodeStar != null && m_nodeStar.length > 0)
			numNodeStars = m_nodeStar.length;		
		
		// Pushes star members toward the vertices of a regular polygon whose circumradius is the
		// mean edge length.
		for(int i = 0; i < numNodeStars; i++) {
			PiVector star = m_nodeStar[i];
			int starSize = star.getSize();
			for(int j = 0; j < starSize-1; j++) {				
				for(int k = j+1; k < starSize; k++) {
					diff.sub(m_skeleton.getVertex(star.m_data[k]), 
							 m_skeleton.getVertex(star.m_data[j]));
					dist = diff.length();
					if(diff.normalize()) {
						// The target distance is the chord sqrt(2 - 2cos(angle)); with 4 members,
						// neighbours aim for 1.414 times the mean and opposite members for 2 times
						// the mean.
						double angle =
							2.*Math.PI*(k-j)/((double)(1.*starSize));
						double d = Math.sqrt((1.-Math.cos(angle))
										*(1.-Math.cos(angle))+
										 Math.sin(angle)*Math.sin(angle));
						d *= avgLength;
						// When dist is below the target, the factor is positive, so j and k are
						// pushed apart; when it is above, they are pulled together.
						diff.multScalar(wNodeSprings*(d-dist));
						force[star.m_data[j]].sub(diff);
						force[star.m_data[k]].add(diff);
					}
				}
			}
		}
		
		// Compute smoothness springs: (inner space)
		double w=.5;
		// Adds a straightness force built from five consecutive points; it vanishes when they are
		// evenly spaced on a line.
		for(int i = 0; i < nop; i++) {
			PiVector poly = m_skeleton.getPolygon(i);
			PiVector npoly = m_skeleton.getPolygon(neighbor[i].m_data[1]);
			// With exactly 4 vertices the inner loop is empty, and only the end terms below apply.
			if(poly.getSize() >= 4)	{				
				// For points at 0,1,2,3,4 the force is -0 + 1 - 2 + 3 - 2 = 0.
				for(int j = 2; j < poly.getSize()-2; j++) {					
					diff.blend(-w, m_skeleton.getVertex(poly.m_data[j-2]), 
								-w, m_skeleton.getVertex(poly.m_data[j+2]));
					diff.add(m_skeleton.getVertex(poly.m_data[j-1]));
					diff.add(m_skeleton.getVertex(poly.m_data[j+1]));
					diff.sub(m_skeleton.getVertex(poly.m_data[j]));
					diff.multScalar(wStraightness);
					force[poly.m_data[j]].add(diff);
				}
				// node 1 and last nodes
				diff.blend(-w, m_skeleton.getVertex(poly.m_data[1]), 
								-w, m_skeleton.getVertex(poly.m_data[3]));
				// Vertex 1 is moved by p2 minus the midpoint of p1 and p3, scaled by the end
				// weight, whose default of 0 disables it.
				diff.add(m_skeleton.getVertex(poly.m_data[2]));
				diff.multScalar(wStraightnessEnd);
				force[poly.m_data[1]].add(diff);

				// last node, using the neighbouring polygon
				diff.blend(-w, m_skeleton.getVertex(poly.m_data[poly.getSize()-3]), 
							-w, m_skeleton.getVertex(npoly.m_data[poly.getSize()-3]));
				// Uses the neighbour polygon's points as the continuation past the junction, so
				// the shared end is straightened across polygons.
				diff.add(m_skeleton.getVertex(poly.m_data[poly.getSize()-2]));
				diff.add(m_skeleton.getVertex(npoly.m_data[poly.getSize()-2]));
				diff.sub(m_skeleton.getVertex(poly.m_data[poly.getSize()-1]));
				diff.multScalar(wStraightness);
				force[poly.m_data[poly.getSize()-1]].add(diff);
			}
		}
		
		// Add all forces and move vertex
		for(int i=0; i < m_skeleton.getNumVertices(); i++){
			// Velocity is (1 - gamma) times the old velocity plus stepSize times the force, and
			// the move is stepSize times the velocity.
			m_velocity[i] = PdVector.blendNew(
							1.-m_gamma.getValue(), m_velocity[i],
							stepSize, force[i]);
			PdVector s_v = PdVector.copyNew(m_velocity[i]);
			s_v.multScalar(stepSize);
			// Caps the move at D_MAX; for example, stepSize 0.3 and force length 20 give a move of
			// 1.8, which is cut to 1.
			double l = Math.min(D_MAX, s_v.length());
			s_v.normalize();
			s_v.multScalar(l);
			// vertices tagged with 1 stay fixed
			if (!m_skeleton.getVertex(i).hasTag(1))
				m_skeleton.getVertex(i).add(s_v);
		}
	}
}
