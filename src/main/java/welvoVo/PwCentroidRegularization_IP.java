/*
 * Builds the control panel for a PwCentroidRegularization workshop and turns its button presses
 * into mesh operations on the parent's geometry. setParent must run first: it stores the parent,
 * embeds the parent's parameter panels and registers this panel as listener on every button.
 * Smoothing and projection run on a separate worker thread through run(), with m_eventSource
 * recording which button started it. Edge flips, vertex marking and statistics run directly on the
 * AWT thread. The projection target list is rebuilt from the display's element sets whenever the
 * parent reports an update, and the selected target is handed to the parent then and on every
 * selection change.
 */
package welvoVo;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;
import jv.project.PgGeometryIf;
import jv.rsrc.PsJavaView;
import jv.vecmath.PbVector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.project.PjWorkshop_IP;

public class PwCentroidRegularization_IP extends PjWorkshop_IP 
                                         implements	Runnable, ItemListener {

    protected Button           		m_smoothThales;
    protected Button           		m_smoothCentroid;
    protected Button           		m_flipEdges;
    protected Button           		m_markBoundary;
    protected Button           		m_markCurved;
    /**
     * Dihedral angle in degrees between the normals of adjacent elements; a larger angle, or a
     * boundary, makes the edge's vertices count as not flat.
     */
    protected PuDouble         		m_curvedThreshold;
    protected Button           		m_markSmallAngles;
    /**
     * Vertex angle in degrees; a vertex counts as large-angled if some corner angle at it exceeds
     * this value.
     */
    protected PuDouble         		m_smallAnglesThreshold;
    protected Button           		m_printStats;
	
    protected Button				m_project;
	private PwCentroidRegularization       m_pwSmoother;
	/**
	 * Written on the AWT thread just before the worker starts, and read by run() to choose between
	 * smoothing and projection.
	 */
	private Object 					m_eventSource;

	private Choice 					m_targetChoice;
	/**
	 * Kept parallel to the items of m_targetChoice, so choice index i selects m_targets[i].
	 */
	private PgElementSet[]			m_targets;

	
	/** Constructor */
	public PwCentroidRegularization_IP() {
		setTitle(PsConfig.getMessage(true, 54000, "Mesh Regularization"));
		this.setPreferredSize(450, 500);
		// init() runs here only for this exact class, so a subclass can finish its own setup and
		// call init() itself.
		if (this.getClass() == PwCentroidRegularization_IP.class)
			init();
	}
    
	/** Initialization without paramters */
	public void init() {
		super.init();
	}

	/** Set the parent regularization workshop and build the panel. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);

		// The parent must be a PwCentroidRegularization, otherwise this cast throws
		// ClassCastException; every later handler reads its parameters and geometry through
		// m_pwSmoother.
		m_pwSmoother    = (PwCentroidRegularization)parent;
		Panel panel;
		add(m_pwSmoother.m_stepSize.getInfoPanel());

		m_flipEdges     = new Button("Flip edges");
		m_flipEdges.addActionListener(this);
		m_printStats	= new Button("Print statistics");
		m_printStats.addActionListener(this);
		
		m_markBoundary	= new Button("Mark Boundary Vertices");
		m_markBoundary.addActionListener(this);
		m_markCurved	= new Button("Only flat vertices");
		m_markCurved.addActionListener(this);
		m_markSmallAngles	= new Button("Only large angles");
		m_markSmallAngles.addActionListener(this);
        m_curvedThreshold = new PuDouble("Threshold", this);
        m_curvedThreshold.clearTag(10);
        m_curvedThreshold.setEnabledConfigButton(false);
        // Default of 5 degrees within a range of 0 to 90, stepped by 1 and 10.
        m_curvedThreshold.setDefValue( 5.);
        m_curvedThreshold.setDefBounds( 0., 90., 1., 10.);
        m_curvedThreshold.init();
        m_smallAnglesThreshold = new PuDouble("Threshold", this);
        m_smallAnglesThreshold.setEnabledConfigButton(false);
        // Range 0 to 180 with a fine step of 0.1, so the default of 179 can be set precisely.
        m_smallAnglesThreshold.setDefBounds( 0., 180., .1, 1.);
        m_smallAnglesThreshold.setDefValue( 179.);
        m_smallAnglesThreshold.init();
        panel  = new Panel(new GridLayout(1,3,3,3));
        panel.add(m_pwSmoother.m_fixMarked.getInfoPanel());
        panel.add(m_pwSmoother.m_onlyTangential.getInfoPanel());
        panel.add(m_pwSmoother.m_autoProject.getInfoPanel());
        this.add(panel);

        this.add(m_pwSmoother.m_smoothingIterations.getInfoPanel());
        this.add(m_pwSmoother.m_projectionIterations.getInfoPanel());
        
        panel  = new Panel(new GridLayout(1,2,3,3));
		m_smoothCentroid= new Button("Smooth");
		m_smoothCentroid.addActionListener(this);
		panel.add(m_smoothCentroid);
        this.add(panel);
        
        // Empty
        this.add(new Panel());

        panel  = new Panel(new GridLayout(3,2,3,3));
        panel.add(m_flipEdges);
        panel.add(m_markBoundary);
		m_project		= new Button("Project");
		m_project.addActionListener(this);
		panel.add(m_project);
		m_targetChoice = new Choice();
		m_targetChoice.addItemListener(this);
		panel.add(m_targetChoice);
        panel.add(m_printStats);
        this.add(panel);
        
        panel  = new Panel(new GridLayout(2,2,3,3));
        panel.add(m_markCurved);
        panel.add(m_curvedThreshold.getInfoPanel());
        panel.add(m_markSmallAngles);
        panel.add(m_smallAnglesThreshold.getInfoPanel());
        this.add(panel);
		
		// The event is this panel, not m_pwSmoother, so the call goes to the superclass update and
		// does not yet fill the target list.
		this.update(this);

	}
	
	public int getDialogButtons() {
		return 13;
	}

	/** get the current window size */
	public Dimension getDialogSize() {
		return new Dimension(450, 500);
	}

	/** Notice for help button. */
	public String getNotice() {
		return "Improve mesh regularity by moving points and optionally by edge flips.\n"
			+ "SMOOTHING STEPS: The number of smoothing steps once the smoothing button is pressed.\n"
			+ "ITERATIONS: Iterate the smoothing and projection this many times.\n"
			+ "PROJECT: Project each vertex back onto the original surface (if workshop backup is enabled) or onto another geometry. " +
					"Target must be triangulated.\n"
			
			+ "FLIP EDGES:  Flip edges if the regularity of vertex valences is increased. (In case of ties, draw the edge of each edge star between the vertices with the larger opening angles.)\n";
	}

	/** Informs about changes which matter for the workshop. */
	public boolean update(Object event) {
		// Any update from the parent workshop rebuilds the projection targets, since geometries
		// may have been added to or removed from the display.
		if (event == m_pwSmoother) {
			fillProjectionTargets();
			return true;
		}
		return super.update(event);
	}

	public void actionPerformed(ActionEvent event) {
		// Every action needs an element set; for any other geometry the event is ignored,
		// including ones meant for the superclass.
		if (!(m_pwSmoother.getGeometry() instanceof PgElementSet))
			return;
		PgElementSet geom = (PgElementSet)m_pwSmoother.getGeometry();
		Object source     = event.getSource();
		if (source == m_flipEdges) {
			int numFlips= PwCentroidRegularization.flipEdges((PgElementSet)m_pwSmoother.getGeometry());
			PsDebug.showStatus("numFlips: "+numFlips);
			updateGeom();
		} else if (source == m_smoothThales || (event.getSource() == m_smoothCentroid) ||
				(event.getSource() == m_project)) {
            // Thread.start() makes this write visible to the worker, which reads it in run().
            m_eventSource = source;
            // Both buttons stay disabled until the worker finishes, so only one worker runs.
            m_smoothCentroid.setEnabled(false);
            m_project.setEnabled(false);
            // in a new thread because we don't want to block the AWT thread
            new Thread(this).start();
		} else if (source == m_printStats) {
			printStatistics();
		} else if (source == m_markBoundary) {
			markBoundaryVertices(geom);
			geom.update(geom);		
		} else if (source == m_markCurved) {
			markCurvedVertices(geom);
			geom.update(geom);		
		} else if (source == m_markSmallAngles) {
			markLargeAngles(geom);
			geom.update(geom);		
		} else {
            super.actionPerformed(event);
		}
	}

	private void fillProjectionTargets() {
		// The list is cleared and refilled, so the former selection is lost; AWT selects the first
		// item added, giving index 0 when targets exist and -1 when none do.
		m_targetChoice.removeAll();
		PgGeometryIf[] geoms = m_pwSmoother.getDisplay().getGeometries();
		Vector goodGeoms = new Vector();
		for (int i = 0; i < geoms.length; i++) {
			// The geometry being smoothed is a valid target only when workshop backup is enabled,
			// which lets a vertex be projected back onto the original surface.
			if (geoms[i] instanceof PgElementSet
					&& (geoms[i] != m_pwSmoother.getGeometry() || 
							PsJavaView.isEnabledWorkshopBackup())) {
				goodGeoms.addElement(geoms[i]);
			}			
		}
		m_targets = new PgElementSet[goodGeoms.size()];
		for (int i = 0; i < goodGeoms.size(); i++) {
			m_targets[i] = (PgElementSet)goodGeoms.elementAt(i); 
		}
		for (int i = 0; i < m_targets.length; i++) {
			m_targetChoice.add(m_targets[i].getName());
		}
		int selectedIndex = m_targetChoice.getSelectedIndex();
		m_pwSmoother.setTarget(selectedIndex == -1 ? null : m_targets[selectedIndex]);
	}
	
	private void markCurvedVertices(PgElementSet geom) {
		PbVector flat = new PbVector(geom.getNumVertices());
		// Two unit normals differ by more than the threshold when their dot product is below its
		// cosine; for 5 degrees, cosThreshold is about 0.9962.
		double cosThreshold = Math.cos(m_curvedThreshold.getValue()*Math.PI / 180.);
		flat.setConstant(true);
		for (int iElem = 0; iElem < geom.getNumElements(); iElem++) {
			PiVector elem = geom.getElement(iElem);
			PiVector neigh = geom.getNeighbour(iElem);
			PdVector iNormal = geom.getElementNormal(iElem);
			for (int iVert = 0; iVert < elem.getSize(); iVert++) {
				// A neighbour entry of -1 marks a boundary edge, which is treated like a sharp
				// crease.
				if (neigh.getEntry(iVert) == -1 ||
						iNormal.dot(geom.getElementNormal(neigh.getEntry(iVert))) < cosThreshold) { 
					// the edge corresponding to iVert must be unflat
					flat.m_data[elem.getEntry((iVert + 1) % elem.getSize())] = false;
					flat.m_data[elem.getEntry((iVert + 2) % elem.getSize())] = false;
				}
			}
		}
		// Only non-flat vertices are tagged, leaving flat ones free; existing tags are never
		// cleared, so results add up over repeated presses.
		for (int iVert = 0; iVert < geom.getNumVertices(); iVert++) {
			if (flat.m_data[iVert] == false) {
				geom.setTagVertex(iVert, 1);
			}
		}
	}

	private void markLargeAngles(PgElementSet geom) {
		PbVector large = new PbVector(geom.getNumVertices());
		// For the default of 179 degrees cosThreshold is about -0.99985; a corner whose cosine
		// falls below it is wider than 179 degrees.
		double cosThreshold = Math.cos(m_smallAnglesThreshold.getValue()*Math.PI / 180.);
		for (int iElem = 0; iElem < geom.getNumElements(); iElem++) {
			PiVector elem = geom.getElement(iElem);
			for (int iVert = 0; iVert < elem.getSize(); iVert++) {
				int v0 = elem.getEntry(iVert);
				int v1 = elem.getEntry((iVert + 1) % elem.getSize());
				int v2 = elem.getEntry((iVert + 2) % elem.getSize());
				PdVector edge1 = PdVector.subNew(geom.getVertex(v0), geom.getVertex(v1));
				PdVector edge2 = PdVector.subNew(geom.getVertex(v2), geom.getVertex(v1));
				// Angle at the middle corner v1 between the edges to v0 and v2; a zero-length edge
				// gives NaN, which fails the comparison below, so that corner never counts as
				// large.
				double cosBeta = PdVector.dot(edge1, edge2) / edge1.length() / edge2.length();
				if (cosBeta < cosThreshold) {
					large.m_data[v1] = true;
				}
			}
		}
		// Vertices without any large corner get tag 1, leaving the large-angled ones untagged.
		for (int iVert = 0; iVert < geom.getNumVertices(); iVert++) {
			if (large.m_data[iVert] == false) {
				geom.setTagVertex(iVert, 1);
			}
		}
	}


	/** Mark all boundary vertices with the select tag. */
	private static void markBoundaryVertices(PgElementSet geom) {
		PgVertexStar star = new PgVertexStar();
		// One incident element per vertex, used as the seed from which each vertex star is built.
		int elemPerVertex[] = PgVertexStar.getElementPerVertex(geom).m_data;
		for (int iVertex = 0; iVertex < geom.getNumVertices(); iVertex++) {
			star.makeVertexStar(geom, iVertex, elemPerVertex[iVertex]);
			// A vertex whose star of elements does not close around it lies on the boundary.
			if (!star.isClosed()) {
				geom.setTagVertex(iVertex, 1);
			}
		}
	}
	
	/**
	 * Runs on its own thread. Only the Smooth and Project buttons are disabled meanwhile; the other
	 * buttons stay active.
	 */
	public void run() {
		// The finally block re-enables both buttons even if smoothing or projection throws, so the
		// panel cannot stay locked.
		try {
			if (m_eventSource == m_smoothThales) {
				m_pwSmoother.smoothThalesCircle(true);
			}
			if (m_eventSource == m_smoothCentroid) {
				m_pwSmoother.smoothCentroid(true);
			}
			if (m_eventSource == m_project) {
				m_pwSmoother.project();
				updateGeom();
			}
		} finally {
			m_smoothCentroid.setEnabled(true);
			m_project.setEnabled(true);
		}
	}
	
	private void updateGeom() {
		m_pwSmoother.getGeometry().update(m_pwSmoother.getGeometry());
	}

	private void printStatistics() {
		// Reached only through actionPerformed, which has already checked that the geometry is an
		// element set.
		PgElementSet geom = ((PgElementSet)m_pwSmoother.getGeometry());

		// edge lengths
		PdVector edgeLen = new PdVector();
		// Passing false excludes edges without a neighbour table; both helpers return the element
		// indices of the minimum and maximum.
		int extremeLen[] = getEdgeLengths(geom, edgeLen, false);
        
		// vertex angles
		PdVector vertAng = new PdVector();
		int extremeAng[] = getVertexAngles(geom, vertAng, false);

		// print it
		PsDebug.message("Statistics of "+geom.getName());
		PsDebug.message("Average edge length:   "+(float)edgeLen.average());
		PsDebug.message("Edge length variance:  "+(float)edgeLen.variance());
		PsDebug.message("Edge length range:     "+(float)edgeLen.min()+
				" (elem "+extremeLen[0]+") -- "+(float)edgeLen.max()+
				" (elem "+extremeLen[1]+")");
		PsDebug.message("Average vertex angle:  "+(float)vertAng.average());
		PsDebug.message("Vertex angle variance: "+(float)vertAng.variance());
		PsDebug.message("Vertex angle range:    "+(float)vertAng.min()+
				" (elem "+extremeAng[0]+") -- "+(float)vertAng.max()+
				" (elem "+extremeAng[1]+")\n");
	}
	


	/**
	 * An edge is recorded only when the neighbour index is below i, so each shared edge is counted
	 * once, by the higher-indexed of its two elements. The returned pair holds the elements with
	 * the shortest and longest edge, or -1 when no edge was recorded.
	 */
	private static int[] getEdgeLengths(PgElementSet geom,
			PdVector edgeLength, boolean bUseBoundaryEdges) {
		int numEdges = geom.getNumEdges();
		if (edgeLength == null) {
			edgeLength = new PdVector();
		}
		edgeLength.setSize(numEdges);
		int numElements = geom.getNumElements();
		PiVector[] element = geom.getElements();
		PiVector neighbour[] = geom.getNeighbours();
		int i, j, maxInd = -1, minInd  = -1, ind;
		double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY, len;
		for (i=0, ind = 0; i<numElements; i++) {
			int elemLen = element[i].getSize();
			for (j=0; j < elemLen; j++) {
				// get the boundary edges only if we are explicitly asked for them.
				if (neighbour == null && bUseBoundaryEdges || 
						neighbour != null && neighbour[i].m_data[j] < i) {
					len = geom.getEdgeLength(i, j);
					edgeLength.setEntry(ind, len);
					++ind;
					if (len > max) {
						maxInd = i;
						max = len;
					}
					if (len < min) {
						minInd = i;
						min = len;
					}
				}
			}
		}
		edgeLength.setSize(ind);
		return new int[] {minInd, maxInd};
	}	

	/**
	 * Records one angle per element corner, so numElementIndices, the total corner count, bounds
	 * the vector size before it is trimmed to the corners used.
	 */
	private static int[] getVertexAngles(PgElementSet geom,
			PdVector vertexAngle, boolean bUseBoundaryVertices) {
		int numAngles = geom.getNumElementIndices();
		if (vertexAngle == null) {
			vertexAngle = new PdVector();
		}
		vertexAngle.setSize(numAngles);
		int numElements = geom.getNumElements();
		PiVector[] element = geom.getElements();
		PdVector[] vertex  = geom.getVertices();
		int i, j, p, q, r, maxInd = -1, minInd  = -1, ind;
		double angle, min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
		// mark boundary
		geom.markBoundary();		      				
		for (i=0, ind = 0; i<numElements; i++) {
			PiVector elem = element[i];
			int elemLen = elem.getSize();
			for (j=0; j<elemLen; j++) {
				p = elem.getEntry(j%elemLen);
				// Corners at vertices with tag 14 are skipped unless bUseBoundaryVertices is set.
				if (bUseBoundaryVertices || !vertex[p].hasTag(14)) {
					// q and r are the previous and next corners, wrapping around the element; for
					// elemLen 3 and j 0, q is entry 2 and r is entry 1.
					q = elem.getEntry((j-1+elemLen)%elemLen);
					r = elem.getEntry((j+1)%elemLen);
					angle = PdVector.angle(vertex[p], vertex[q], vertex[r]);
					if (angle > max) {
						maxInd = i;
						max = angle;
					}
					if (angle < min) {
						minInd = i;
						min = angle;
					}
					vertexAngle.setEntry(ind, angle);
					++ind;
				}
			}
		}
		vertexAngle.setSize(ind);
		return new int[] {minInd, maxInd};
	}	

	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (source == m_targetChoice) {
			int selectedIndex = m_targetChoice.getSelectedIndex();
			// An index of -1, meaning an empty list, clears the parent's target instead of
			// indexing the array.
			m_pwSmoother.setTarget(selectedIndex == -1 ? null : m_targets[selectedIndex]);
		}
	}
}
