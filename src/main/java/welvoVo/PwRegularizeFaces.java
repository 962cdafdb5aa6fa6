package welvoVo;

import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.project.PjWorkshop;

/**
 * Workshop that moves vertices to make elements more regular.
 */
@SuppressWarnings("deprecation")
public class PwRegularizeFaces extends PjWorkshop implements Runnable {

	/**
	 * The element set on which we are doing all the work.
	 */
	protected PgElementSet	m_elementSet;
	
	/**
	 * Length of edges of the target polygons.
	 */
	protected PuDouble		m_edgeLength;
	
	/**
	 * Only smooth selected elements.
	 */
	protected boolean		m_bKeepSelected = true;
	
	/**
	 * Default constructor.
	 */
	public PwRegularizeFaces() {
		// The edge length is bounded to 0 to 10 and defaults to 1.
		super(PsConfig.getMessage(true, 54000, "Regularize Elements"));
		m_edgeLength = new PuDouble(PsConfig.getMessage(true, 54000, "Edge Length"));
		m_edgeLength.addUpdateListener(this);
		m_edgeLength.setDefBounds(0.0, 10.0, 0.01, 0.1);
		m_edgeLength.setDefValue(1.0);
		m_edgeLength.init();
		m_edgeLength.setValue(1.0);
		if (getClass() == PwRegularizeFaces.class){
			init();
		}
	}
	
	/**
	 * Initialization of parameters.
	 */
	@Override
	public void init() { 
		super.init(); 
	}
	
	/**
	 * Update geometry.	
	 */
	public void setGeometry(PgElementSet geom) {
		super.setGeometry(geom);
		m_elementSet = geom;
	}
	
	/**
	 * Reset geometry to original one.
	 */
	@Override
	public void reset() { 
		super.reset();
		// This copies the saved geometry back, but only if both the element set and the saved copy
		// exist.
		if(m_elementSet != null && m_geomSave != null) {
			m_elementSet.copy(m_geomSave); 
			m_elementSet.update(m_elementSet);
		}
	} 

	/**
	 * Update event. No need to do anything here.
	 */
	@Override
	public boolean update(Object event) {
		// No action is needed for an edge length change, since the value is read at the next step.
		if(event == m_edgeLength) { 
			return true;
		} else {
			return super.update(event);
		}
	}
	
	/**
	 * The regularize step. Move vertices towards regular positions.
	 */
	public void regularizeStep() {
		
		int dim = m_elementSet.getDimOfVertices();
		// The method needs 3D vertices, because it rotates around element normals and builds
		// frameY with a cross product.
		if(dim != 3) {
			PsDebug.message("Regularizing not implemented for dimension "+
							dim+".");
			return;
		}
		if(!m_elementSet.hasElementNormals()) {
			m_elementSet.makeElementNormals();
		}
		double edgeLength = m_edgeLength.getValue();

		// The number of elements.
		int noe = m_elementSet.getNumElements();
		// The number of vertices.
		int nov = m_elementSet.getNumVertices();
		// New vertices.
		PdVector[] newVertex = PdVector.realloc(null, nov, dim);
		// Number of incident elements.
		PiVector numIncidentElements = new PiVector(nov);
		numIncidentElements.setConstant(0);

		// Temporary variables.
		PdVector frameX = new PdVector(dim);
		PdVector frameY = new PdVector(dim);
		PdVector center = new PdVector(dim);  

		PdVector direction = new PdVector(dim);

		double dist = 1.; 		// default value in case element has no vertices.
		
		for(int i = 0; i < noe; i++) {

			PiVector element = m_elementSet.getElement(i);
			int elSize = element.getSize();
			PdVector normal = m_elementSet.getElementNormal(i);

			// Find center of element.
			center.setConstant(0.);
			for(int j = 0; j < elSize; j++) {
				center.add(m_elementSet.getVertex(element.m_data[j]));
			}
			center.multScalar(1./elSize);

			frameX.setConstant(0.0);
			// Vertex j is rotated back by j*2pi/n in the element plane. For a regular polygon
			// every offset then points the same way, so the sum gives the best fitting phase.
			for(int j = 0; j < elSize; j++) {
				direction.sub(m_elementSet.getVertex(element.m_data[j]),center);
				// Project direction into normal plane (projection in direction of normal)
				direction.add(-PdVector.dot(normal,direction), normal);
				// Rotate into horizontal plane.
				PuVectorGeom.rotatePointAroundVector(
					direction, direction, normal, -j*Math.PI*2./elSize);
				// add
				frameX.add(direction);
			}
			
			frameX.normalize();
			frameY.cross(normal, frameX);

			// This is the circumradius of a regular n-gon with the given edge length, R = a/(2
			// sin(pi/n)). For example, a square with a=1 gives R=0.707 and a triangle gives
			// R=0.577.
			dist = edgeLength / 2. / Math.sin(Math.PI/elSize);
			frameX.multScalar(dist);
			frameY.multScalar(dist);
			// Vertex j is placed at angle j*2pi/n in the frame, which matches the rotation used to
			// build frameX. Each element adds its target into the vertex's sum.
			for(int j = 0; j < elSize; j++) {
				newVertex[element.m_data[j]].add(center);
				newVertex[element.m_data[j]].add(
					Math.cos(j*Math.PI*2./elSize), frameX);
				newVertex[element.m_data[j]].add(
					Math.sin(j*Math.PI*2./elSize), frameY);
				numIncidentElements.m_data[element.m_data[j]]++;
			}
		}
		// Each vertex target is the average over its incident elements. A vertex in no element
		// keeps its position.
		for(int i = 0; i < nov; i++) {
			if(numIncidentElements.m_data[i] == 0) {
				continue;
			}
			newVertex[i].multScalar(1./numIncidentElements.m_data[i]);
			// With w=1 the vertex is replaced by its target, while a smaller w would move it only
			// part of the way.
			double w = 1.; // Weight of the new position.
			m_elementSet.getVertex(i).blend(
				1.-w, m_elementSet.getVertex(i), w, newVertex[i]);
		}
		// Vertices have moved, so both normal sets must be rebuilt before the next step.
		m_elementSet.makeElementNormals();
		m_elementSet.makeVertexNormals();
	}
	

	// ***********************************************************************************
	//                                   Thread Part
	// ***********************************************************************************

	protected volatile boolean	m_bRunning = false;		// true if Thread is running
	protected volatile boolean	m_bStopped = true;		// true if Thread is stopped
	protected volatile Thread	m_thread;				// Thread used for the iteration

	
	/**
	 * Returns true, if Thread is running.
	 * @return		true if Thread is running.
	 */
	public boolean isRunning() {
		return m_bRunning;
	}
	
	/**
	 * Returns true, if Thread is stopped.
	 * @return		true if Thread is stopped.
	 */
	public boolean isStopped() {
		return m_bStopped;
	}
	
	
	/**
	 * Start thread to perform deformation. Thread must not be already running.
	 * @see Thread
	 */
	public void start() {
		// Start is a no-op until the previous thread has left run() and set m_bStopped.
		if (!m_bStopped || m_bRunning) return;
		m_bRunning = true;
		m_bStopped = false;
		m_thread = new Thread(this, "JavaView: Smooth Surface");
		m_thread.setPriority(Thread.NORM_PRIORITY);
		m_thread.start();
		PsDebug.notify("Thread started");
	}
	
	/**
	 * Stop thread to perform evolution. Thread must be running before.
	 * @see Thread
	 */
	public void stop() {
		if(m_bRunning) {
			// Clearing the flag and the thread reference ends the run loop after the current step.
			m_bRunning = false;
			m_thread = null;
			updatePanels(this);
			PsDebug.notify("Thread stopped");
		}
	}
	
	/**
	 * Run method to be used by thread. 
	 * @see Runnable
	 */
	@Override
	public void run() {
		m_bStopped = false;
		while(m_thread != null && m_bRunning) {
			regularizeStep();
			m_elementSet.update(m_elementSet);
		}
		m_bStopped = true;
	}

}
