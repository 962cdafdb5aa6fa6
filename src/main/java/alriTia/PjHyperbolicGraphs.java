package alriTia;

import java.util.Iterator;
import java.util.Vector;

import jv.geom.PgPolygonSet;
import jv.number.PuBoolean;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Project for visualization of hyperbolic graphs.
 */
public class PjHyperbolicGraphs extends PjProject implements PvPickListenerIf {
	
	// pi / 100
	private static final double UNIT_CIRCLE_ANGLE_INC = 0.031415926535897934;
	
    protected PgGeometryIf m_geom = null;
    protected PuGraph m_graph;
    protected PgGraphDrawing m_graphDrawing;
    private   PdVector[]     m_oldPositions;
    protected GraphLayouter m_graphLayouter;

    protected PuBoolean m_doTranslation;
    protected PuBoolean m_doLayouting;
    protected PuBoolean m_doDebugLayouting;
    

    public PjHyperbolicGraphs() {
        super("Hyperbolic Graph Visualization Project");

        // Only the exact class runs init here, so subclasses can call it after their own setup.
        if(getClass() == PjHyperbolicGraphs.class) {
            init();
        }
    }

    public void init() {
    	super.init();
    	
    	m_doTranslation = new PuBoolean("Translate on dragging?");
        m_doTranslation.setState(false);
        m_doLayouting = new PuBoolean("Do Layouting?");
        m_doLayouting.setState(true);
        m_doDebugLayouting = new PuBoolean("Debug Lyouting?");
        m_doDebugLayouting.setState(false);
    	
        m_graph = new PuGraph();
        // The drawing uses two-dimensional vertices, which getNodePosition requires.
        setGeometry(m_graph.getDrawing(2,1,0));
        m_graphDrawing = m_graph.getDrawing();
        // The project listens so update can refresh m_oldPositions whenever the drawing changes.
        m_graphDrawing.addUpdateListener(this);
        // dragVertex uses this snapshot as the position before a drag step.
        m_oldPositions = m_graphDrawing.clonePositions();

        // Draw unit circle ( = absolute of Klein Metric).
        PgPolygonSet unitCircle = new PgPolygonSet(2);
        PiVector vertices = new PiVector();
        // A step of pi/100 gives about 200 points. x is sin and y is cos, so the first point is
        // (0,1), and entry 0 closes the loop.
        for (double angle = 0; angle < 2 * Math.PI; angle += UNIT_CIRCLE_ANGLE_INC) {
        	int ind = unitCircle.addVertex(new PdVector(Math.sin(angle), Math.cos(angle)));
        	vertices.addEntry(ind);
        }
        // Close polygon.
        vertices.addEntry(0);
        unitCircle.addPolygon(vertices);
        unitCircle.showVertices(false);
        addGeometry(unitCircle);
                
        // creates the class for layouting the graph
        m_graphLayouter = new GraphLayouter(m_graph);
        // The layouter thread starts here and loops for as long as it runs.
        m_graphLayouter.start();
    }
    
    public void pickInitial(PvPickEvent pos){
    	// The label comes from the node count, e.g. 3 nodes gives "v3".
    	PuNode n = new PuNode("v"+m_graph.getNodes().length);
    	
    	int index = m_graph.addNode(n);
    	
    	// Stays 0 if the drawing has no vertices. The new node has no vertex yet, so only existing
    	// vertices are searched.
    	int index2 = 0;
    	double minDist = Double.MAX_VALUE;
    	PdVector p = new PdVector(new double[]{pos.getLocation().x, pos.getLocation().y});
    	
    	// connect the new node to the nearest vertex
    	for(int i = 0; i < m_graphDrawing.getNumVertices(); i++){
    		// Distance is taken on the raw drawing coordinates.
    		double dist = m_graphDrawing.getVertex(i).dist(p);
    		if(dist < minDist) {
    			minDist = dist;
    			index2 = i; 
    		}
    	}
    	
    	if(minDist < Double.MAX_VALUE)
    		m_graph.addEdge(index, m_graph.getIndex(m_graphDrawing.getNodeForVertexIndex(index2)));
    	
    	m_graphDrawing.update(m_graph);
    	m_graphDrawing.getVertex(m_graphDrawing.getVertexIndexForNode(n)).set(new double[]{pos.getLocation().x, pos.getLocation().y});
    }

    /**
     * Thread which continuously layouts the graph by gradient descent.
     *
     */
    class GraphLayouter extends Thread{
    	
    	PuGraph m_graph;
    	
    	/**
    	 * Starting value of the step size for gradient descent.
    	 */
    	static final double STARTING_STEP_SIZE = 0.01d;
    	
    	/**
    	 * Coefficient of the edges attracting energy.
    	 */
    	static final double ATTRACT_COEFF = 5;
    	
    	/**
    	 * Coefficient of the distinct vertices repelling energy.
    	 */
    	static final double REPELL_COEFF = 1;
    	
    	/**
    	 * Distance under which the repelling energy is added for a vertex (independent from edges)
    	 */
    	static final double REPELL_DIST = 1;
    	
    	/**
    	 * Minimum enhance of energy the algorithm has to make to not reduce stepsize.
    	 */
    	static final double ENERGY_ENHANCE_MIN = 0;
    	
    	/**
    	 * Maximum size of gradients vector.
    	 */
    	static final double MAX_GRAD_SIZE = 5.0d;
    	
    	/**
    	 * Boolean for indication if user-moved the graph
    	 * (by dragging, so the layouter recognizes that it is being moved).
    	 */
    	protected boolean m_movedGraph = false;
    	
    	/**
    	 * Factor for the gradient the layouter takes at the moment.
    	 */
    	public double curStepSize = STARTING_STEP_SIZE;
    	
    	private boolean m_keyEDown, m_keyADown;
    	
    	/**
    	 * Constructor for a GraphLayouter.
    	 * @param mmy_graph Graph to layout
    	 */
    	GraphLayouter(PuGraph mmy_graph){
    		m_graph = mmy_graph;
    	}

    	/**
    	 * Loop in which at every step the positions of the vertices are updated
    	 * to make the layout just very nice.
    	 */
    	public void run(){
    		  		
    		// Starting at MAX_VALUE makes the first pass count as a decrease, so the step size is
    		// not cut.
    		double lastTotalEnergy = Double.MAX_VALUE;
    		
    		double totalEnergy = 0;
    		
    		while(true){
    			  				
    			if(m_doLayouting.getState()) synchronized (m_graphDrawing) {
    				
    					if (m_doDebugLayouting.getState()) {
    						int q = 1;
    					}
    					
    					m_graph.getDrawing();
    			
    					// vector, save the gradients of the nodes
    				    Vector<double[]> gradientValues = new Vector<>();
    				    
    				    // Counts nodes in iterator order and indexes gradientValues in the same
    				    // order in both node loops.
    				    int i = 0;
    				    
    				    double largestGrad = 0;
    					
    				    // we need the iterator for the nodes
    					Iterator<PuNode> nodes = m_graph.getNodeIterator();
    					PuNode curNode;
    	
    					// positions of all vertices
    					PdVector[] allPos = m_graphDrawing.clonePositions();
    					// transform into lorentz space
    					for (int j = 0; j < allPos.length; j++) {
    						// Distances and translations below are computed on the hyperboloid.
    						allPos[j] = PuLorentz2d.klein2Lorentz2d(allPos[j]);
    					}
    					
    					// for each node
    					while ((curNode = nodes.next()) != null) {
    						// Current Node Position in Lorentz space.
    						PdVector curNodePos = getNodePosition(curNode);
    						
    						PdMatrix transOrigin = new PdMatrix(3); 
    						// Moves the current node to (0,0,1), so a point's distance to the
    						// origin equals its distance to the node.
    						PuLorentz2d.translate2d(transOrigin, curNodePos, new PdVector(0d,0d,1d));
    						
    						PdVector[] allPosT = new PdVector[allPos.length];
    						
    						for (int j = 0; j < allPosT.length; j++) {
    							allPosT[j] = new PdVector(3);
        						allPosT[j].leftMultMatrix(transOrigin, allPos[j]);
    						}
    						
    						// Neighbours of the node
    						Vector<PuNode> neighbours = m_graph.getNeighbours(m_graph.getIndex(curNode));
    						
    						PdVector[] neighbourPosT = new PdVector[neighbours.size()];
    						
    						for (int j = 0; j < neighbours.size(); j++) {
    							// Neighbours are picked from the translated array by vertex index,
    							// not by graph index.
    							neighbourPosT[j] = allPosT[m_graphDrawing.getVertexIndexForNode(neighbours.get(j))];
    						}
    						
    						// gradient
    						double[] curGrad = new double[]{0,0};
    						
    						// for each neighbour
    						for (int j = 0; j < neighbourPosT.length; j++) {
    							// get node position transformed
    							double y0 = neighbourPosT[j].getEntry(0);
    							double y1 = neighbourPosT[j].getEntry(1);
    							double y2 = neighbourPosT[j].getEntry(2);
    							
    							// distance to origin transformed
        						double dist = PuLorentz2d.getDist2Origin2d(neighbourPosT[j]);

        						// sum up the gradient
        						curGrad[0] -= 2 * ATTRACT_COEFF * dist * y0 / (Math.sqrt(-1+y2) * Math.sqrt(1 + y2));
        						curGrad[1] -= 2 * ATTRACT_COEFF * dist * y1 / (Math.sqrt(-1+y2) * Math.sqrt(1 + y2));
    						}

    						
    						// for each vertex
    						for (int j = 0; j < allPosT.length; j++) {
    							// Skips the entry whose index equals the node counter.
    							if (j != i) {
    								double y0 = allPosT[j].getEntry(0);
        							double y1 = allPosT[j].getEntry(1);
        							double y2 = allPosT[j].getEntry(2);
        							
        	        				double dist = PuLorentz2d.getDist2Origin2d(allPosT[j]);
    	    						// sum up the gradient
                    				if (dist < REPELL_DIST ) {
		        						// Repulsion applies only below REPELL_DIST and matches the
		        						// energy term REPELL_COEFF/dist used below.
		        						curGrad[0] += REPELL_COEFF * y0 / (Math.sqrt(-1+y2) * Math.sqrt(1 + y2) * dist * dist);
		        						curGrad[1] += REPELL_COEFF * y1 / (Math.sqrt(-1+y2) * Math.sqrt(1 + y2) * dist * dist);
                    				}
    							}
    						}

    						// small protection against crazy vectors
    						double gradLength = Math.sqrt(curGrad[0]*curGrad[0] + curGrad[1]*curGrad[1]);
    						// Example: gradient (6,8) has length 10 and is scaled to (3,4).
    						if (gradLength > MAX_GRAD_SIZE) {
    							curGrad[0] = curGrad[0] / gradLength * MAX_GRAD_SIZE;
    							curGrad[1] = curGrad[1] / gradLength * MAX_GRAD_SIZE;
    						}
    						
    						// save max for debugging
    						if (largestGrad < gradLength)
    							largestGrad = gradLength;
    						
    						// multiply the step size
    						curGrad[0] *= curStepSize;
    						// With the starting step of 0.01 and the cap of 5, a step is at most
    						// 0.05 long.
    						curGrad[1] *= curStepSize;
    						                        					
    						// add value to the vector
    						gradientValues.add( curGrad);
    						
    						i++;
    					}
    					
    					// new positions
    					PdVector[] newPositions = new PdVector[m_graphDrawing.getNumVertices()];
    					// reset iterator
    					nodes = m_graph.getNodeIterator();
    					i = 0;
    					// for each node
    					while ((curNode = nodes.next()) != null) {
    						PdVector curPos = getNodePosition(curNode);
    						double[] curGrad = (double[]) gradientValues.get(i);
    						// The negated gradient is treated as a tangent vector at the origin
    						// and mapped onto the hyperboloid.
    						PdVector expValue = PuLorentz2d.exponentialMapOrigin2d(new PdVector( -curGrad[0], -curGrad[1]));

    						// translate the step from the origin to the node
    						PdMatrix origToNode = new PdMatrix(3); 
    						// Same translation helper as above with the arguments swapped,
    						// carrying the point from the origin back to the node.
    						PuLorentz2d.translate2d(origToNode, new PdVector(0d,0d,1d), curPos);
    						expValue.leftMultMatrix(origToNode);
    						
    						// get the index of this vertex
    						int index = m_graphDrawing.getVertexIndexForNode(curNode);
    						// Stored by vertex index, so an entry stays null if its vertex has no
    						// node.
    						newPositions[index] = PuLorentz2d.lorentz2Klein2d(expValue);
    						i++;
    					}
    					// energy
    					totalEnergy = 0;
    					
    					// sum up repelling and attracting energy
    	    			for (int j = 0; j < m_graphDrawing.getNumVertices(); j++) {
    						// k < j visits each unordered pair once.
    						for (int k = 0; k < j; k++) {
	    						// get the distance between the both
	    						double dist = PuLorentz2d.getDist2d(PuLorentz2d.klein2Lorentz2d(m_graphDrawing.getVertex(j)), 
	    								                                 PuLorentz2d.klein2Lorentz2d(m_graphDrawing.getVertex(k)));
	    						
	    						if (dist < REPELL_DIST)
	    							totalEnergy += 1 / dist * REPELL_COEFF;
	    						
	    						// if they are connected add to attraction energy
    							if (m_graph.hasEdge(m_graphDrawing.getNodeForVertexIndex(j), m_graphDrawing.getNodeForVertexIndex(k)))
    								totalEnergy += dist * dist * ATTRACT_COEFF;
	    					}
    					}
    					
    			        // set the new positions of vertices without tag 11
    					for (int j = 0; j < m_graphDrawing.getNumVertices(); j++) {
    						// Vertices with tag 11 keep their position. Energy was measured before
    						// this assignment, so it reflects the positions before this step.
    						if(!m_graphDrawing.hasTagVertex(j, 11) && !m_movedGraph)
    							m_graphDrawing.setVertex(j, newPositions[j]);
    						
    					}
    					// reduce step size if the energy did not decrease
    					if (lastTotalEnergy - totalEnergy < ENERGY_ENHANCE_MIN || m_movedGraph) {
							// Any rise in energy, or a drag, shrinks the step by 10%, e.g. 0.01 to
							// 0.009.
							curStepSize *= 0.9d;
						}
    					
    					lastTotalEnergy = totalEnergy;
    					
    				    if (m_movedGraph) {
    				    	// After a drag the step goes back to its starting value, overriding
    				    	// the shrink above.
    				    	m_movedGraph = false;
    				    	// reset
    				    	curStepSize = STARTING_STEP_SIZE;
    				    	
    				    }
    				    
    				    
    					// The event is the drawing, not m_graph, so PgGraphDrawing.update resyncs
    					// and then forwards it to super.update.
    					m_graphDrawing.update(m_graphDrawing);
    					m_oldPositions = m_graphDrawing.clonePositions();
    			}
    				// While the major mode is 13 or 16 this loop spins without sleeping and keeps
    				// m_movedGraph set.
    				try {
    					// sleep, watch if someone is messing (major modes 13 and 16)
    					while (m_display != null && 
    							 (m_display.getMajorMode() == 13 ||
    							  m_display.getMajorMode() == 16))
    						m_movedGraph = true;
    					// Pauses 20 ms between passes, so at most about 50 passes run per second.
    					Thread.sleep(20);
    				} catch (InterruptedException e) {
    				}
    			
    			

    		}
    	}
    	
    	/**
    	 * Resets only the step size; lastTotalEnergy is kept.
    	 */
    	public void reset() {
    		curStepSize = STARTING_STEP_SIZE;
    	}
    }
    

    // Keeps a dragged vertex inside the unit disk and, if enabled,
    // translates all other vertices along with it.
    public void dragVertex(PgGeometryIf geom, int index, PdVector vertex) {
    	// Only drags on the graph drawing are handled.
    	if(geom == m_graphDrawing) synchronized (m_graphDrawing) {
    		// Tells the layouter to reset its step size on its next pass.
    		m_graphLayouter.m_movedGraph = true;
    		PdVector vd = geom.getVertex(index);
    		
    		// Vertices on or outside the unit disk are pulled to radius 0.99, e.g. (3,4) becomes
    		// (0.594,0.792).
    		if(vd.length() >= 1){
    			vd.normalize();
    			vd.multScalar(0.99d);
    			geom.setVertex(index, vd);
    		}
    		
    		PdVector v = PuLorentz2d.klein2Lorentz2d(vd);
    		if (m_doTranslation.getState()) {
	    		// m_oldPositions holds the positions from before this drag step, so the matrix
	    		// maps old to new.
	    		PdVector oldVertex = PuLorentz2d.klein2Lorentz2d(m_oldPositions[index]);
	    		
	    		PdMatrix transMat = new PdMatrix(3);
	    		// calculate the translation
	    		PuLorentz2d.translate2d(transMat, oldVertex, v);    	
	    		// apply the translation to the vertex
	    		oldVertex.leftMultMatrix(transMat);
	    		geom.setVertex(index, PuLorentz2d.lorentz2Klein2d(oldVertex));
	    		
	    		// apply the translation to all other vertices
    			for (int i = 0; i < m_graphDrawing.getNumVertices(); i++) {
    				// get geometry vertex for new position from display
    				PdVector tv = PuLorentz2d.klein2Lorentz2d(m_graphDrawing.getVertex(i));
    				// The dragged vertex was already set above, so it is only written back
    				// unchanged.
    				if(i != index) {
    					tv.leftMultMatrix(transMat);
    				}
    				// set the translated position
    				m_graphDrawing.setVertex(i, PuLorentz2d.lorentz2Klein2d(tv));
    			}
    		}
			// adjust the old Position Array
			m_oldPositions = m_graphDrawing.clonePositions();
    	}
    }
    
    /**
     * Returns the position of a given node.
     * @param n node
     * @return position of the node in Lorentz space
     */
    public PdVector getNodePosition(PuNode n){
		// Returns null unless the node is in the graph and the drawing has two-dimensional
		// vertices.
		if(m_graphDrawing != null && m_graphDrawing.getVertexIndexForNode(n) >= 0 && m_graphDrawing.getDimOfVertices() == 2 && m_graph.getIndex(n)>=0)
			return PuLorentz2d.klein2Lorentz2d(m_graphDrawing.getVertex(m_graphDrawing.getVertexIndexForNode(n)));
		else {
			PsDebug.warning("Graph or drawing not initiated or illegal node (which is not in the graph).");
			return null;
		}
    }
    
    /**
     * Calculates the third coordinate (the hyperbolic plane
     * is expressed in Lorentz metric, so one dimension more
     * is used).
     * @param x1 first coordinate
     * @param x2 second coordinate
     * @return third coordinate sqrt(1+x1^2+x2^2)
     */
    public static double thirdCoordinate(double x1, double x2){
    	// Example: (2,2) gives sqrt(1+4+4) = 3; the origin gives 1.
    	return Math.sqrt(1+Math.pow(x1, 2)+Math.pow(x2, 2));
    }
    
    public void setDisplay(PvDisplayIf disp) {
        super.setDisplay(disp);
        // Prevents a second registration if setDisplay is called again with the same display.
        if(!disp.hasPickListener(this)) {
            disp.addPickListener(this);
        }
        // resetCamera reads the display set by super.setDisplay above.
        resetCamera();
        disp.setMajorMode(5);
    }

    public void resetCamera() {
        getDisplay().getCamera().setProjectionMode(1);
    }


    // the currently editable geometry
    public boolean setGeometry(PgGeometryIf geomNew) {
        // A rejected geometry leaves the current one in place.
        if(!(geomNew instanceof PgGeometry)) {
            PsDebug.warning("Geometry must be an instance of PgGeometry.");
            return false;
        }
        if(m_geom != null) {
            // The previous geometry is removed so only one editable geometry is registered.
            removeGeometry(m_geom);
        }

        m_geom = geomNew;
        addGeometry(m_geom);
        selectGeometry(m_geom);
        return true;
    }

    /** Implement response to user requests.
     * @param  event Object; incoming event causing the updates.
     * @return boolean; success.
     */
    public boolean update(Object event) {
    	// handle update events from the graph drawing
    	if(event == m_graphDrawing) {
    		// Keeps the drag reference in step with every drawing update.
    		m_oldPositions = m_graphDrawing.clonePositions();
    		return true;
    	}
        return super.update(event);
    }
    
    public void resetGraph(){
    	// Shrinking the vertices also removes their nodes through the override. The update then
    	// drops edges that no longer have a polygon.
    	m_graphDrawing.setNumVertices(0);
    	m_graphDrawing.setNumPolygons(0);
    	m_graphDrawing.update(m_graph);
    }
}
