package brilaLio.modules.editor;

import dev.geom.PnStructureElementSet;

import mineVik.PgCovering;
import mineVik.PgFrameField;

import jalmeNix.PnGraphOnElementSet;

import brilaLio.apps.PwParameterizerBase;
import brilaLio.geom.PgParamGeom;
import brilaLio.geom.PgSharpConstraints;
import brilaLio.geom.PwBaseComplexParam;
import brilaLio.modules.PnModule;
import brilaLio.modules.fieldGenerator.PmVectorAngleSmoother;
import brilaLio.modules.parameterizer.PmAntiSpiraler;

import java.awt.Button;
import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PuBoolean;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.project.PjWorkshop_Dialog;
import jvx.util.PuPriorityQueue;

/**
 * Module to edit covering parameters. Only shared functionality is implemented here. 
 * For further functionality use derived classes.
 */
public class PmCoveringEditor extends PnModule implements PvPickListenerIf, Runnable {
	
	public static final int EDIT_SINGULARITIES 		= 0;
	public static final int EDIT_ADD_CONSTRAINTS 	= 1;
	public static final int EDIT_ADD_SINGULARITIES	= 2;

	/** Parameterization energy value*/
	protected double m_energyValue = -1;

	/** Mouse pick: selected edit modus */
	protected int m_editModus = EDIT_SINGULARITIES;

	/** Array holding an element incident to each vertex. <p>
	 * The elementPerVertex might be outdated when the positions or connectivity 
	 * of the mesh get changed */
	private PiVector m_elementPerVertex;

	/** Mouse-pick: store start pick for singularity move. Default: -1 */
	private int m_bpInd;

	/** Mouse pick: store start pick for constraint */
	private int m_startV = -1;

	/** Mouse pick: store size of start vertex during pick  */
	private double m_startVSize;

	/** True if currently in running state. Use to create button that does not call 
	 * run repeatedly when button already pressed. */
	private boolean m_running;

	/** Show constraints */
	public PuBoolean m_showConstraints;

	/** 
	 * Store reference to restart button, whose background color is restored after the run.
	 * */
	private Button m_restartButton;
	
	
	
	protected PwBaseComplexParam m_pwBaseC;


	/**
	 * Constructor
	 */
	public PmCoveringEditor() {
		super();
		setName("Covering editor");
		setStatusMessage("Edit covering");

		m_showConstraints = new PuBoolean("Show Constraints", this);
		
		// init() runs here only for this exact class. A subclass constructor must call init()
		// itself, after its own fields are set, so that init never sees them uninitialised.
		if (getClass() == PmCoveringEditor.class)
			init();
	}

	public void init() {
			super.init();
			m_showConstraints.setDefState(false);
			m_showConstraints.init();
	}

	/**
	 * Set edit modus of module. <br>
	 * See static definitions for possible values.
	 *
	 * @param mode
	 */
	public void setEditModus (int mode) {
		m_editModus = mode;
	}

	/**
	 * Set parameterization geometry (content of associated geom data object).
	 * @param geom current geometry with singularities.
	 */
	public boolean setGeometry(PgParamGeom geom) {
		PgParamGeom oldGeom = m_geom;
		if (!super.setGeometry(geom))
			return false;

		// remove update listener from old geometry.
		if (oldGeom != null) {
			oldGeom.removeUpdateListener(this);
			m_elementPerVertex = null;
		}

		// replace reference.
		super.setGeometry(geom);
		if (m_geom != null) {
			m_geom.addUpdateListener(this);
			m_elementPerVertex = PgVertexStar.getElementPerVertex(m_geom);
		}

		// A pending singularity move refers to a branch point index of the previous geometry, so
		// it is cancelled.
		m_bpInd = -1;
		
		return true;
	}

	public PvDisplayIf getDisplay() {
		return m_display;
	}

	/**
	 * Set display of associated geom data.
	 * @param display The display.
	 */
	public void setDisplay(PvDisplayIf display) {
		if (m_display != null)
			m_display.removePickListener(this);
		super.setDisplay(display);
		// A display change also cancels any half-finished singularity move.
		m_bpInd = -1;
		if (m_display != null)
			m_display.addPickListener(this);
	}

	public void moveVerticesFromInts() {
		moveVerticesFromInts(getGeometry(), getGeometry().getParamTexture());
	}

	/**
	 * Push texture coordinates of branch points slightly away from integer values.
	 * Performed on texture such that switching to it is possible if necessary.
	 * 
	 * @param geom The geometry to set texture on.
	 * @param tex The texture to move.
	 */
	public void moveVerticesFromInts(PgParamGeom geom, PdVector[][] tex) {
		PiVector elementsPerVertex = PgVertexStar.getElementPerVertex(geom);
		double PUSH_EPSILON = 1e-5;
		int numVs = geom.getNumVertices();
		for (int vInd = 0; vInd < numVs; ++vInd) {
			if (geom.getCovering().getBranchType(vInd) == 0)
				continue;
			int elemInd = elementsPerVertex.getEntry(vInd);
			int vIndLoc = 0; // local vertex index
			while(geom.getElement(elemInd).getEntry(vIndLoc) != vInd) {
				++vIndLoc;
				
				// Only triangle corners 0 to 2 are searched. If the vertex is missing from its
				// stored element, the method stops before setting the texture.
				if (vIndLoc > 2) {
					PsDebug.warning("Connectivity error!");
					return;
				}
			}
			for (int coord = 0; 2 > coord; coord++) {
				if (Math.abs(2*tex[elemInd][vIndLoc].getEntry(coord) - 2*Math.round(tex[elemInd][vIndLoc].getEntry(coord))) <1e-10) {
					PdVector push = new PdVector(2);
					// The push has size PUSH_EPSILON and acts only along the coordinate being
					// tested.
					push.setEntry(coord, PUSH_EPSILON);
					PgVertexStar s = new PgVertexStar();

					s.makeVertexStar(geom, vInd, elemInd);
					PiVector elems = s.getElement();
					PiVector vertexLocInds = s.getVertexLocInd();
					for (int e = 0; e < elems.getSize(); e++) {
						// The push is rotated by the matching at each crossing. The rotation
						// accumulates, so every copy of the vertex in its star is moved to the
						// same point of the covering. The first element gets the unrotated push.
						if(e>0) {
							// rotate push vector according to matching when crossing into the next element
							int locNbIndex = geom.getNeighbour(elems.getEntry(e-1)).getIndexOf(elems.getEntry(e));
							int turnBy = 	geom.getCovering().getMatching(elems.getEntry(e), locNbIndex);
							push = PmAntiSpiraler.quarterRotationLeft(push, turnBy);
						}
						tex[elems.getEntry(e)][vertexLocInds.getEntry(e)].add(push);
					}

				}
			} // for coordinate
		} // for vertex
		geom.setParamTexture(tex);
		geom.update(geom);
	}

	public void createBaseComplex() {
				PwBaseComplexParam m_pwBaseComplexParam;
		
				m_pwBaseComplexParam = new PwBaseComplexParam();
				m_pwBaseComplexParam.setGeometry(m_geom);
				m_pwBaseComplexParam.setDisplay(getDisplay());
				
				m_pwBaseComplexParam.viewBaseComplex();
				PsDialog m_pwBaseComplexParam_Dialog = new PjWorkshop_Dialog(false);
				m_pwBaseComplexParam_Dialog.setParent(m_pwBaseComplexParam);
				m_pwBaseComplexParam_Dialog.update(m_pwBaseComplexParam);
				m_pwBaseComplexParam_Dialog.setVisible(true);
				
	}






	//PUBLIC STATIC METHODS

	public static PiVector getElementWithVertex(PgElementSet geom, int vertexInd) {
		// The result holds interleaved pairs (element index, local corner index), so its size is
		// twice the number of occurrences. It is empty if no element uses the vertex.
		PiVector elems = new PiVector(0);

		// For all elements.
		int numElements = geom.getNumElements();
		for (int i = 0; i < numElements; i++) {

			// Determine index of vertex in current geometry element.
			for (int j = 0; j < geom.getElement(i).getSize(); j++) {
				if (geom.getElement(i).getEntry(j) == vertexInd) {
					elems.addEntry(i);
					elems.addEntry(j);
				}
			}
		}
		return elems;
	}

	public boolean start() {
		if (!super.start())
			return false;
		// Editing changes the matching, so the module refuses to start while the matching is
		// fixed.
		if (m_geom.getFixMatching())
			return false;
		
		update(this);
		return true;
	}

	/**
	 * Move a singularity along the shortest path to the destination vertex.
	 * @param bpInd The branch point index.
	 * @param destV The destination vertex of the move.
	 */
	private void moveSingularity(int bpInd, int destV){
		int v = m_geom.getCovering().getBranchPoints().m_data[bpInd];
		PiVector path = PnGraphOnElementSet.makeShortestPath(m_geom, v, destV, 0);
		PmVectorAngleSmoother smoother = getParameterizer().getSmoother();
		if (smoother != null){
			m_geom.clearTagVertex(v, 1);
			m_geom.clearTagVertex(destV, 1);
			// The applied change is the negated sign of the index at v. Index +2 applies -1 along
			// the path, a negative index applies +1, and index 0 applies 0.
			smoother.applyChange(path, -(int)Math.signum(smoother.getIndex(v)));
			m_geom.setUpdateBranchpoints(true);
			getParameterizer().setUpdateMatching(true);
			getParameterizer().showMatching(getParameterizer().isShowingMatching());
			smoother.start();
			m_geom.setUpdateField(true);
		}
		m_geom.update(m_geom);
	}

	/** Insert two additional branchpoints along edges of the element of the selected vertex. */
	private void addSingularities(int vertexIndex, int elementIndex) {
		boolean foundFirst = false; // true if already found the first vertex
		int secondVertexIndex = -1;
		// The second vertex is the last corner that is not vertexIndex. In a triangle with
		// vertexIndex at corner 2 it is corner 1.
		for (int elemCorner = 0; elemCorner < m_geom.getElement(elementIndex).getSize(); elemCorner++)
			if (m_geom.getElement(elementIndex).getEntry(elemCorner) == vertexIndex)
				foundFirst = true; // found vertex
			else
				secondVertexIndex = m_geom.getElement(elementIndex).getEntry(elemCorner);
		if (foundFirst && secondVertexIndex >= 0) {
			PiVector path = new PiVector(vertexIndex, secondVertexIndex); 
			PmVectorAngleSmoother smoother = getParameterizer().getSmoother();
			smoother.applyChange(path, +1);
			m_geom.setUpdateBranchpoints(true);
			smoother.start();
			m_geom.setUpdateField(true);
		} else
			PsDebug.warning("Error in addSingularities: illegal element or vertex index");
	}

	/** Move a singularity along an edge. */
    private void moveSingularityAlongEdge(int bpInd, int to) {
		PgCovering covering = m_geom.getCovering();
		PiVector bp = covering.getBranchPoints();
		PiVector bt = covering.getBranchTypes();
		int from = bp.m_data[bpInd];
		int e = PnStructureElementSet.dualEdgeFromVertices(m_geom, from, to,
				m_elementPerVertex.m_data[from], null).m_data[0];
		// The matching is read and written at the local index one past the corner of from in
		// element e. For example, from at corner 2 gives index 0.
		int locInd = (m_geom.getElement(e).getIndexOf(from) + 1)%3;
		int m = covering.getMatching(e, locInd);
		int branchIndex =  bt.m_data[bpInd];
		// The branch type is taken off the matching across the crossed edge. For example, matching
		// 3 with branch type 1 becomes 2.
		covering.setMatching(e, locInd, m - branchIndex);
		int destInd = bp.getIndexOf(to);
		bp.m_data[bpInd] = to;
		if (destInd >= 0) {
			// Merging with a branch point already at the destination adds the two types modulo the
			// symmetry order. With order 4, types 1 and 3 give 0 and both points vanish. Java's %
			// keeps the sign of the sum, so a negative sum stays negative.
			bt.m_data[bpInd] =
				(bt.m_data[bpInd] + bt.m_data[destInd])
				%covering.getSymmetryOrder();
			if (bt.m_data[bpInd] == 0) {
				bp.removeEntry(bpInd);
				bt.removeEntry(bpInd);
				// Removing bpInd shifts all later entries down by one, so destInd must follow.
				if (destInd > bpInd) destInd--;
			}
			// The destination entry is always dropped, because its type is now merged into bpInd
			// or cancelled.
			bp.removeEntry(destInd);
			bt.removeEntry(destInd);
		}
		covering.getBranchPoints().changeValue(from, to);
	}

	public boolean update(Object event) {

    	// update our main geometry
    	if (event == null) 
    		super.update(null);

		// if the geometry has changed
		if (event == m_geom) {
			
			// just call update again - needed to e.g. update the covering information
			update(this);
				
				PwParameterizerBase wParm = getParameterizer();
				m_showConstraints.setState(wParm.isShowingSharpConstraints());

			return true;
		}
		
		// if the constraint display toggle has changed
		if (event == m_showConstraints) {
			PwParameterizerBase wParm = getParameterizer();
			wParm.showSharpConstraints(m_showConstraints.getState());
			wParm.update(wParm);
			return true;
		}
		
		// otherwise do what the upper class method does
		return super.update(event);
	}

	@Override
	public void selectGeometry(PgGeometryIf geom) {
		// nothing to do
	}

	@Override
	public void pickDisplay(PvPickEvent pos) {
	}

	@Override
	public void dragDisplay(PvPickEvent pos) {
	}

	// ======================================================================
	// Pick Listener Interface
	// ======================================================================
	public void pickInitial(PvPickEvent pos) {
		// Picks are ignored while the parameterizer is running.
		if (getParameterizer().isRunning()) return;
		if (m_editModus == EDIT_ADD_CONSTRAINTS) {
			pickInitialAddConstraints(pos);
			PwParameterizerBase wParm = getParameterizer();
			wParm.setUpdateSharpConstraints(true);
			wParm.update(wParm);
			return;
		}

		if (pos.getGeometry() != m_geom) return;
		if (m_geom != null && m_geom.getFrameField() != null) {
			PdBary b = pos.getBary();
			int e = b.getElementInd();
			if (e < 0) return;
			// Takes the corner with the largest barycentric coordinate, i.e. the vertex nearest
			// the pick. Ties go to the lower corner index, e.g. (0.4, 0.4, 0.2) gives corner 0.
			int locInd = (b.m_data[0] >= b.m_data[1] && b.m_data[0] >= b.m_data[2]) ?
					0 : ((b.m_data[1] >= b.m_data[2]) ? 1 : 2);
			int v = m_geom.getElement(e).m_data[locInd];

			if (m_editModus == EDIT_SINGULARITIES) {

				// Move singularity
				if (m_bpInd < 0) {
					
					// if this vertex is not a singularity -> return
					int bpInd = m_geom.getCovering().getBranchPoints().getIndexOf(v);
					if (bpInd < 0) {
						PsDebug.warning("Pick a branch point.");
						return;
					}
					
					// otherwise start moving this singularity
					m_geom.setTagVertex(v, 1);
					m_geom.update(m_geom);
					m_bpInd = bpInd;
				}

				// perform singularity move
				else {
					int startV = m_geom.getCovering().getBranchPoints().m_data[m_bpInd];
					moveSingularity(m_bpInd, v);
					m_geom.setUpdateBranchpoints(true);
					m_geom.clearTagVertex(startV, 1);
					m_geom.update(m_geom);
					m_bpInd = -1;
				}
			}

			else if (m_editModus == EDIT_ADD_SINGULARITIES) {
				for (int el_corner = 0; el_corner < m_geom.getElement(e).getSize(); el_corner++) {
					if (m_geom.getCovering().getBranchPoints().getIndexOf(m_geom.getElement(e).getEntry(el_corner)) >= 0) {
						PsDebug.warning("There is already a branch point in the" +
								" selected element. To remove branch points use 'move singularities'.");
						return;
					}
				}

				addSingularities(v, e);
				m_geom.update(m_geom);
			}

			update(this);
		}
		else 
			PsDebug.warning("Missing geometry or field set.");
	}

	/**
	 * Create a new constraint by picking
	 * @param pos pick on geometry with starting point of the constraint
	 */
	private void pickInitialAddConstraints(PvPickEvent pos) {
		if (pos.getGeometry() != m_geom) return;
		if (m_geom != null && m_geom.getFrameField() != null) {
			PdBary b = pos.getBary();
			int e = b.getElementInd();
			if (e < 0) return;
			int locInd = (b.m_data[0] >= b.m_data[1] && b.m_data[0] >= b.m_data[2]) ?
					0 : ((b.m_data[1] >= b.m_data[2]) ? 1 : 2);
			int v = m_geom.getElement(e).m_data[locInd];
			// Constraints also take two picks. The start vertex is enlarged to size 2.0 for
			// display, and its old size is restored on the second pick.
			if (m_startV < 0) {
				m_geom.setTagVertex(v, 1);
				m_startV = v;
				m_startVSize = m_geom.getVertexSize(m_startV);
				m_geom.setVertexSize(m_startV, 2.0);
				m_geom.update(m_geom);
			} else {
				// With fixed sharp constraints, the second pick only clears the start selection.
				if (!m_geom.getFixSharpConstraints()) {
					makeConstraint(m_startV, v);
					m_geom.setGaps(null);
					m_geom.setUpdateBranchpoints(true);
				}

				m_geom.clearTagVertex(m_startV, 1);
				m_geom.setVertexSize(m_startV, m_startVSize);
				m_geom.update(m_geom);
				m_startV = -1;
			}
			update(this);
		}
		else 
			PsDebug.warning("Missing geometry or field set.");
	}

	/**
	 * Create a new constraint by finding a shortest path between the two
	 * vertices in the vertex graph.
	 * @param startV One endpoint of the constraint.
	 * @param endV The second endpoint of the constraint.
	 */
	private void makeConstraint(int startV, int endV) {

		// if the geometry doesn't have sharp constraints yet -> create them
		if (m_geom.getSharpConstraints() == null) {
			PgSharpConstraints sharpConstraints = new PgSharpConstraints();
			sharpConstraints.setGeometry(m_geom);
			m_geom.setSharpConstraints(sharpConstraints);
			PwParameterizerBase wParm = getParameterizer();
			wParm.setUpdateSharpConstraints(true);
		}

		// if the two vertices are identical -> constraint is just this vertex
		if (startV == endV) {
			// Picking the same vertex twice yields a one-vertex constraint.
			PiVector singleVertexConstraint = new PiVector(1);
			singleVertexConstraint.setEntry(0, startV);
			m_geom.getSharpConstraints().addConstraint(singleVertexConstraint);
			return;
		}
		
		// O/w Dijkstra to find path
		int numV = m_geom.getNumVertices();
		// A vertex is marked when first enqueued and is never re-keyed. Its parent and key
		// therefore come from the first vertex that reaches it.
		boolean[] vertexBlocked = new boolean[numV];
		// value of vertex: length of path to startVertex
		PuPriorityQueue queue = new PuPriorityQueue(numV);
		queue.enqueue(startV, 0);
		vertexBlocked[startV] = true;
		int[] parent = new int[numV];
		parent[startV] = -1;
		PgVertexStar star = new PgVertexStar();
		PiVector link, elementPerVertex = PgVertexStar.getElementPerVertex(m_geom);
		double key;
		while (!queue.isEmpty()) {
			key = queue.getKeyOfMin();
			int v = queue.extractMin();
			star.makeVertexStar(m_geom, v, elementPerVertex.m_data[v]);
			link = star.getLink();
			int dim = link.getSize();

			for (int i = 0; i < dim; i++) {
				int nv = link.m_data[i];

				// The search ends as soon as endV shows up in a link, before endV itself is
				// dequeued.
				if (nv == endV) {

					parent[nv] = v;

					// create constraint
					// get length of path
					int actV = endV;
					// Two passes over the parent chain are made: first count the edges, then fill
					// the array backwards. For start→a→end, pathLen is 2, the array has 3 entries,
					// and indices 2, 1, 0 get end, a, start.
					int pathLen = 0;
					while (parent[actV] >= 0) {
						actV = parent[actV];
						pathLen++;
					}

					// fill path array
					PiVector path = new PiVector(pathLen + 1);
					actV = endV;
					while (parent[actV] >= 0) {
						path.m_data[pathLen] = actV;
						actV = parent[actV];
						pathLen--;
					}
					path.m_data[pathLen] = startV;
					m_geom.getSharpConstraints().addConstraint(path);
					return;
				}
				
				if (!vertexBlocked[nv]) {
					vertexBlocked[nv] = true;
					parent[nv] = v;
					queue.enqueue(nv, // new value
							key + m_geom.getVertex(v).dist(m_geom.getVertex(nv))); // key
				}
			}
		}
		
		// This is reached only when endV is not in the component of startV.
		PsDebug.warning("Cannot find constraint: No possible path from vertex " + startV + " to vertex " + endV + ".");
	}

	@Override
	public void dragInitial(PvPickEvent pos) {
	}

	@Override
	public void pickVertex(PgGeometryIf geom, int index, PdVector vertex) {
	}

	@Override
	public void dragVertex(PgGeometryIf geom, int index, PdVector vertex) {
	}

	@Override
	public void markVertices(PvPickEvent pos) {
	}

	@Override
	public void unmarkVertices(PvPickEvent pos) {
	}

	public void restartParameterizer() {
		new Thread(this).start();
	}

	protected void restartParameterizer(Button b){
		m_restartButton = b;    	
		new Thread(this).start();
	}


	/**
	 * Remove trust weights of marked elements.
	 */
	public void removeTrust(){
		int numE = m_geom.getNumElements();
		for (int e = 0; e < numE; e++){
			if (m_geom.hasTagElement(e, 1)) {
				// A trust weight of 0 is set and the tag is cleared, so a later call skips these
				// elements.
				m_geom.getTrustWeights().m_data[e] = 0;
				m_geom.clearTagElement(e, 1);
			}
		}
		m_geom.update(m_geom);
	}

	/**
	 * Remove marked sharp constraints.
	 */
	public void removeMarkedConstr(){
		m_geom.getSharpConstraints().removeMarkedConstraints();
	}

	public void run() {
		// A second call while a run is in progress returns at once, so repeated button presses
		// start no second run.
		synchronized (this) {
			if (m_running) return;

			m_running = true;
		}

		// The button background is saved before the run and restored once startFFExtension
		// returns.
		Color c = null;
		if (m_restartButton != null) {
			c = m_restartButton.getBackground();
		}

		m_parameterizer.startFFExtension();

		if (c != null && m_restartButton != null) {
			m_restartButton.setBackground(c);
		}
		synchronized (this) {
			m_running = false;
		}
	}

	/**
	 * Restart parameterization process with current frame field structure
	 */
	public void restartWithCurrentFrameField() {
		
		// The fix flags are set only for this restart, so the current matching and constraints are
		// reused. The caller's settings are restored afterwards.
		boolean fixMatching = m_geom.getFixMatching();
		boolean fixConstraints = m_geom.getFixSharpConstraints();

		// Use current matching and corresponding sharp features for parameterization
		m_geom.setFixMatching(true);
		m_geom.setFixSharpConstraints(true);

		// Ensure that the used module is activated
		m_parameterizer.getUsedModuleGlobalID(10).setEnabled(true);

		// Start computation on new texture.
		m_parameterizer.startUsedModulesFromCurrent(m_parameterizer.getUsedModuleGlobalID(10));

		// set original permission back.
		m_geom.setFixSharpConstraints(fixConstraints);
		m_geom.setFixMatching(fixMatching);
	}

	/**
	 * Computes frame field from texture coordinates by derivation.
	 * 
	 * @param geom The parameterized geometry. <p>
	 * 			   Must contain a valid parameterization texture, 
	 * 			   a frame field with two fields and must be triangular.
	 * @return If successful returns gradient field associated to an existing 
	 * 		   frame field. Otherwise <code>null</code>.
	 */
	public static PgFrameField getFrameFieldFromTexture (PgParamGeom geom) {
		PgFrameField field = new PgFrameField(geom.getCovering());
		field.setField(0, new PgVectorField(3,1));
		field.setField(1, new PgVectorField(3,1));
		field.getField(0).setGeometry(geom);
		field.getField(1).setGeometry(geom);
		PdVector[][] textureCoords = geom.getParamTexture();

		// Requires exactly two fields and triangles. Otherwise null is returned, even though a
		// field has already been allocated.
		if (geom.getFrameField().getNumFields() == 2
				&& geom.getDimOfElements() == 3) {
			for (int e=0; e<geom.getNumElements(); e++)
				for (int j=0; j<2; j++) {
					PdVector texValues = new PdVector(3);
					for (int i=0; i<3; i++)
						texValues.setEntry(i, textureCoords[e][i].getEntry(j));

					PdVector grad = gradientOnTriangle(geom, e, texValues); 

					field.getField(j).setVector(e, grad);
				}

			return field;
		}

		else {
			PsDebug.warning("Can't create frame field from texture!");
			return null;
		}
	}

	/**
	 * Computes frame field from texture coordinates by derivation.
	 * Frame field will be set as frame field of the geometry.
	 */
	public void createFrameFieldFromTexture() {
		PgFrameField newField = getFrameFieldFromTexture(m_geom);
		if (newField != null) {
			newField.setName("Frame from Texture");
			m_geom.setFrameField(newField);
		}
		// After the frame field is replaced, the smoother is reset.
		m_parameterizer.getSmoother().reset();
		m_geom.updateVisualizations();
		m_geom.update(m_geom);
	}

	/**
	 * Computes the gradient of the linear function given by its values
	 * at the vertices of a triangle, scaled by the inverse frame scale factor.
	 * 
	 * @param m_geom The parameterized geometry. Must be triangular.
	 * @param e The element index.
	 * @param texValues The function values at the three vertices of the element.
	 * @return The gradient, or <code>null</code> if the geometry is not a triangulation.
	 */
	public static PdVector gradientOnTriangle (PgParamGeom m_geom, int e, PdVector texValues) {
		if (m_geom.getDimOfElements()!=3) {
			PsDebug.warning("Geometry is not a triangulation!");
			return null;
		}
		// The 3x3 system n·g = 0 and (v_i - v_0)·g = f_i - f_0 for i = 1, 2 gives the in-plane
		// gradient g. For the triangle (0,0,0), (1,0,0), (0,1,0) with values (0,1,0), g is
		// (1,0,0).
		PdMatrix A = new PdMatrix(3,3);
		PdVector b = new PdVector(3);
		PdVector v1 = m_geom.getVertex(m_geom.getElement(e).getEntry(0));
		for (int i=1; i<3; i++) {
			PdVector vCur = PdVector.subNew(m_geom.getVertex(m_geom.getElement(e).getEntry(i)), v1);

			for (int j=0; j<3; j++) {
				A.setEntry(i, j, vCur.getEntry(j));
			}

			b.setEntry(i, texValues.getEntry(i)-texValues.getEntry(0));
		}

		// Element normals are computed on demand before they are read.
		m_geom.assureElementNormals();
		PdVector norm = m_geom.getElementNormal(e);

		// gradient has no component along the element normal
		for (int j=0; j<3; j++) {
			A.setEntry(0, j, norm.getEntry(j));
		}
		b.setEntry(0,0);


		if (!A.invert())
			PsDebug.warning("Error while calculating gradient of triangle "+e);
		b.leftMultMatrix(A);
		// The gradient is divided by the frame scale factor. With factor 2 it halves.
		b.multScalar(1.0/m_geom.getFrameScaleFactor());

		return b;
	}

	/**
	 * Start smoothing of current frame field
	 */
	public void smoothCurrentFrameField() {
		m_parameterizer.getSmoother().start();
		m_geom.setUpdateField(true);
		m_geom.updateVisualizations();
		m_geom.update(m_geom);
	}

}
