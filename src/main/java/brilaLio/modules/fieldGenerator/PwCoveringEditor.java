package brilaLio.modules.fieldGenerator;

import dev.geom.PnStructureElementSet;

import mineVik.PgCovering;
import mineVik.PgFrameField;
import mineVik.PgPathOnCovering;

import jalmeNix.PnGraphOnElementSet;

import brilaLio.covering.PgTextureMapOnCovering;
import brilaLio.modules.parameterizer.PmContinuousMaker;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.project.PjWorkshop;

/**
 *  Workshop to edit a covering by moving its branch points, either along
 *  picked edit paths or greedily towards lower energy.
 */
public class PwCoveringEditor
	extends PjWorkshop 
	implements PvPickListenerIf {

		//----------------------------------------------------
		// Member objects
		//----------------------------------------------------	
		protected PgElementSet				m_geom;
	
		private PgTextureMapOnCovering 		m_contiTex;
		private PgFrameField 				m_field;
		private PgPathOnCovering[]			m_paths;
		private PgCovering					m_covering;
		private PiVector					m_bridges;
				
		protected PgFrameField 				m_editedField;
		protected PgPathOnCovering[]		m_editedPaths;
		protected PgCovering				m_editedCovering;
		protected PiVector					m_editedBridges;
		
		private boolean 					m_useGreedyAlgorithm = false;
		
		/** Workshop used to solve the parameterization of the field -> texture mapping*/
		protected PmContinuousMaker			m_pwContiMaker;
		private boolean						m_valid;
		
		// Vars to display
		protected double					m_energyValue = -1;
		
		// State vars for the 2-click input
		protected int						m_startVertex = -1;
		
		private PgPolygonSet				m_edits;
		
		private PiVector					m_elementPerVertex;

		private PiVector[]					m_vertexToPaths;

		//----------------------------------------------------
	  	// Constructors 
	  	//----------------------------------------------------
  		/** Default Constructor. */
  		public PwCoveringEditor () {
  			super("CoveringEditor workshop");
  			m_pwContiMaker = new PmContinuousMaker();
  			// Only the exact class calls init here; subclasses are expected to call it themselves.
  			if (getClass() == PwCoveringEditor.class)	init();
  		}	
  		
  		public PwCoveringEditor (PgElementSet geom) {
  			this();
  			setGeometry(geom);	
  		}
  		
		//----------------------------------------------------
	  	// Inits 
	  	//----------------------------------------------------		
   		/** Default initialization. */
   		public void init() {
   			super.init();
		}
		  		
		@Override
		public void setGeometry(PgGeometry geom) {
			if (geom != null && geom instanceof PgElementSet) {
				// Field, paths and texture belong to the previous geometry and are dropped before
				// the new one is set.
				clearCache();
				super.setGeometry(geom);
				m_geom = (PgElementSet)geom;
				// One adjacent element per vertex, used as the start element for vertex stars and
				// path construction.
				m_elementPerVertex = PgVertexStar.getElementPerVertex(m_geom);
				update(this);
			}
			else
				PsDebug.warning("Geom is not an PgElementSet.");
		}

		public void setDisplay(PvDisplayIf display) {
			super.setDisplay(display);
			display.addPickListener(this);
		}
		
		private void updateEnergy() {
			if (m_field != null && m_contiTex != null) {
 				// Energy is the L2 distance between texture and field. It is NaN while either is
 				// missing, and the panel then shows it blank.
 				m_energyValue = m_contiTex.distL2(m_field);
 			} else
				m_energyValue = Double.NaN;
			update(this);
		}
		
		//----------------------------------------------------
	  	// Methods 
	  	//----------------------------------------------------		
		/**
		 *  Interface method for PsUpdateIf
		 */
		public boolean update(Object event) {
			return super.update(event);
		}

		/**
		 *  Obtain name of this workshop.
		 */
		public String getName() {
			return "CoveringEditor workshop";
		}
		
		
		public void start() {
			// initialize
			if (m_editedField == null) {
 				// The edited field and covering are copied only once and reused by later runs;
 				// setField or clearCache null them to force a fresh copy.
 				m_editedField = PgFrameField.copyNew(m_field);
 				m_editedCovering = PgCovering.copyNew(m_covering);
 				m_editedField.setCovering(m_editedCovering);
  			}
			
 			if (m_editedPaths == null) {
 				// The copied paths are attached to the edited covering, not the input one.
 				m_editedPaths = new PgPathOnCovering[m_paths.length];
 				m_editedBridges = PiVector.copyNew(m_bridges);
 				for (int i = 0; i < m_paths.length; ++i) {
 					m_editedPaths[i] = PgPathOnCovering.copyNew(m_paths[i]);
 					m_editedPaths[i].setCovering(m_editedCovering);
 				}
 			}
 			
 			if (m_useGreedyAlgorithm) {
				// use greedy algorithm
				startGreedy();
 			} else {
 				// apply edits
 				editCovering();
 			}
			
 			update(this);
		}
		
		private void editCovering() {
			if (m_edits == null) return;
			int numV = m_geom.getNumVertices();
			// Builds the vertex-to-paths index: for each mesh vertex, the indices of the paths
			// passing through it, each listed once.
			m_vertexToPaths = PiVector.realloc(m_vertexToPaths, numV, 0);
 			int p, i, v, size;
 			for (p = 0; p < m_editedPaths.length; ++p) {
 				PiVector vertices = m_editedPaths[p].getVertexIndices();
 				size = vertices.getSize();
				for (i = 0; i < size; ++i) {
					v = vertices.m_data[i];
					if (m_vertexToPaths[v].getIndexOf(p) < 0)
						m_vertexToPaths[v].addEntry(p);
				}
 			}
 			
 			int index;
 			int bpInd;
 			PiVector path;
 			int numEdits = m_edits.getNumPolygons();
 			PiVector bp = m_editedCovering.getBranchPoints();
 			for (p = 0; p < numEdits; ++p) {
 				path = m_edits.getPolygon(p);
 				// Each edit path must start at a branch point, which pickInitial ensures. If it
 				// does not, the remaining edits are dropped and no parameterization is run.
 				bpInd = bp.getIndexOf(path.m_data[0]);
 				if (bpInd < 0) {
 					PsDebug.warning("Internal error.");
 					return;
 				}
 				size = path.getSize();
 				// The branch type is read once and used for every step along this edit path.
 				index = m_editedCovering.getBranchTypes().m_data[bpInd];
				for (i = 0; i < size - 1; ++i) {
					moveSingularity(index, path.m_data[i], path.m_data[i+1], true);
				}
 			}
 			
 			// parameterize
 			m_pwContiMaker.start();
            // update some stats
			updateEnergy();
			// Applied edits are removed from the display; the next pick starts a new edit set.
			resetEdits();
		}
		
		public void startGreedy() {
			// use greedy algorithm
			
			int numV = m_geom.getNumVertices();
			m_vertexToPaths = PiVector.realloc(m_vertexToPaths, numV, 0);
  			int p, i, v, size;
 			int numPaths = (m_editedPaths == null) ? 0 : m_editedPaths.length;
 			for (p = 0; p < numPaths; ++p) {
 				PiVector vertices = m_editedPaths[p].getVertexIndices();
 				size = vertices.getSize();
				for (i = 0; i < size; ++i) {
					v = vertices.m_data[i];
					if (m_vertexToPaths[v].getIndexOf(p) < 0)
						m_vertexToPaths[v].addEntry(p);
				}
 			}
 			
 			int ind, num;
 			PiVector bp = m_editedCovering.getBranchPoints();
 			// Working copy of the branch point list; entry i follows one branch point as it moves
 			// and becomes -1 once no neighbour lowers the energy.
 			PiVector bBp = PiVector.copyNew(bp);
 			num = bBp.getSize();
 			for (i = 0; i < num; ++i) {
 				System.err.println("Start search for branch point "+i+"/"+bBp.getSize()+", v="+bBp.m_data[i]);
 				while (bBp.m_data[i] >= 0) {
	 				v = bBp.m_data[i];
	 				// The position in the covering's branch point list is looked up again from the
	 				// vertex at every step.
	 				ind = m_editedCovering.getBranchPoints().getIndexOf(v);
					if (ind >= 0)	{
						bBp.m_data[i] = searchMinimumForBp(ind);
					} else {
						PsDebug.warning("Vertex not found in branch point list: v = "+v);
					}
	 				System.err.println("  -> best position: "+bBp.m_data[i]);
 				}
 			}
 			update(this);
		}
		
		public int searchMinimumForBp(int bpInd) {
			// try to find a better position for the unicone at given bpInd
 			PiVector bp = m_editedCovering.getBranchPoints();
			int brIndex = m_editedCovering.getBranchTypes().m_data[bpInd];
			int v = bp.m_data[bpInd];
 			int p, numPaths;
 			PgPathOnCovering[] paths = m_paths;
 			numPaths = paths.length;
 			// Snapshot of the covering, bridges and path vertex lists, restored after every trial
 			// move so each neighbour is tested from the same start state.
 			PgCovering bCov = PgCovering.copyNew(m_editedCovering);
 			PiVector bBridges = PiVector.copyNew(m_bridges);
 			PiVector[] bPaths = new PiVector[numPaths];
 			for (int i = 0; i < numPaths; ++i) {
 				bPaths[i] = PiVector.copyNew(paths[i].getVertexIndices());
 			}
			
 			// iterate over 1-ring neighborhood and try to move there
 			int nv;
 			PgVertexStar star = new PgVertexStar();
 			star.makeVertexStar(m_geom, v, m_elementPerVertex.m_data[v]);
 			PiVector link = star.getLink();
 			int i, size = link.getSize();
 			
 			double energyValue;
 			// Only strictly lower energy is accepted. If m_energyValue is NaN no comparison is
 			// true, so the branch point stays put.
 			double bestEnergy = m_energyValue;
 			int moveTo = -1;

	 		for (i = 0; i < size; ++i) {
 				nv = link.m_data[i];
 				// A trial with makeEntry false, so m_vertexToPaths is not changed by candidates
 				// that are later undone.
 				energyValue = moveAndSolve(brIndex, v, nv, false);
 				if (energyValue < bestEnergy) {
 					bestEnergy = energyValue;
 					moveTo = nv;
 				}

 				// undo changes
 				m_editedCovering.copy(bCov);
 				m_bridges.copy(bBridges);
 				for (p = 0; p < numPaths; ++p) {
 					paths[p].getVertexIndices().setSize(bPaths[p].getSize());
 					paths[p].makePath(bPaths[p], m_elementPerVertex);
 				}
	 		}
	 		if (moveTo >= 0) {
 				// The last trial left the solver on another neighbour, so the chosen move is
 				// redone and solved again, this time registered in m_vertexToPaths.
 				m_energyValue = moveAndSolve(brIndex, v, moveTo, true);
	 		}
	 		// now m_editedCovering etc should be from the new ideal branch point
	 		return moveTo;
		}

		private double moveAndSolve(int branchIndex, int v, int nv, boolean makeEntry) {
 			if (!moveSingularity(branchIndex, v, nv, makeEntry)) {
 				// A rejected move reports the largest double so it cannot beat a finite energy.
 				return Double.MAX_VALUE;
 			}
			
 			m_pwContiMaker.start();
 			double value = m_contiTex.distL2(m_field);
 			System.err.println("  Position: "+nv+", Energy: "+value);
		
 			return value;
		}
		
		private boolean moveSingularity(int branchIndex, int from, int to, boolean makeEntry) {
 			// get edge between from- and to-vertex
 			int e = PnStructureElementSet.dualEdgeFromVertices(m_geom, from, to,
 					m_elementPerVertex.m_data[from], null).m_data[0];
 			// Local corner after "from" in element e, where the matching is read and changed; e.g.
 			// if "from" sits at corner 2, locInd = (2+1)%3 = 0.
 			int locInd = (m_geom.getElement(e).getIndexOf(from)+1)%3;
			
 			// check compatibility of paths
 			PiVector fromPaths = m_vertexToPaths[from];
 			PiVector toPaths = m_vertexToPaths[to];
 			int numToPaths = toPaths.getSize();
 			for (int i = 0; i < numToPaths; ++i)
 				if (fromPaths.getIndexOf(toPaths.m_data[i]) < 0)
 					return false;
			
 			// change covering
			int m = m_editedCovering.getMatching(e, locInd);
 			// Moving the branch point across the edge shifts the matching of that edge by the
 			// branch type.
 			m_editedCovering.setMatching(e, locInd, m - branchIndex);
 			m_editedCovering.getBranchPoints().changeValue(from, to);
			
 			// change paths
 			int p, numPaths;
 			PgPathOnCovering[] paths = m_paths;
    		numPaths = paths.length;
    		// Only three spots are checked per path: its first vertex, its last vertex and its
    		// exact middle index pathSize/2. A branch point anywhere else on the path is not
    		// followed.
    		for (p = 0; p < numPaths; ++p){
    			// insert vertices "from" and "to" before/after "from"
 				boolean modified = false;
 				PiVector vertices = paths[p].getVertexIndices();
 				int pathSize = vertices.getSize();
 				if (vertices.m_data[0] == from) {
 					// insert at beginning
 					if (vertices.m_data[1] == to) {
 						// there is an edge
 						PsDebug.warning("todo");
 						return false;
 					}
 					// A path starting at "from" gets "to" in front, e.g. [from,a,b] becomes
 					// [to,from,a,b].
 					vertices = pathInsert(vertices, p, 0, to);
 					pathSize = vertices.getSize();
 					modified = true;
 				}
 				if (vertices.m_data[pathSize - 1] == from) {
 					// insert at end
 					if (vertices.m_data[pathSize - 2] == to) {
 						// there is an edge
 						PsDebug.warning("todo");
 						return false;
 					}
 					// Inserting at pathSize appends, e.g. [a,b,from] becomes [a,b,from,to].
 					vertices = pathInsert(vertices, p, pathSize, to);
 					pathSize = vertices.getSize();
 					modified = true;
 				} 
 				if (vertices.m_data[pathSize/2] == from) {
 					// in the middle of the path
 					if (vertices.m_data[pathSize/2+1] == to) {
 						// there is an edge
 						PsDebug.warning("todo");
 						return false;
 					}
 					// The two inserts at the same index give a detour out and back:
 					// [..,x,from,y,..] becomes [..,x,from,to,from,y,..].
 					vertices = pathInsert(vertices, p, pathSize/2, to);
 					vertices = pathInsert(vertices, p, pathSize/2, from);
 					modified = true;
 				}
 				if (modified) {
 					paths[p].makePath(vertices, m_elementPerVertex);
 					// add new paths to vtx star
 					if (makeEntry && m_vertexToPaths[to].getIndexOf(p) < 0)
 						m_vertexToPaths[to].addEntry(p);
 				}
 			}
			
 			return true;
		}
		
		private PiVector pathInsert(PiVector vertices, int p, int pos, int vertex) {
			int size = vertices.getSize();
			PiVector v2 = new PiVector(size+1);
			if (pos > 0)
				v2.copy(0, vertices, 0, pos);
			if (size - pos > 0)
				v2.copy(pos+1, vertices, pos, size - pos);
			v2.m_data[pos] = vertex;
			
			// Bridge positions at or after pos shift by one so they keep pointing at the same
			// vertex; e.g. a bridge at 3 with an insert at 2 or 3 becomes 4, and an insert at 4
			// leaves it at 3.
			if (m_editedBridges.m_data[p] >= pos)
				m_editedBridges.m_data[p]++;
			return v2;
		}
		
		public void resetEdits() {
			if (m_edits != null) {
				m_display.removeGeometry(m_edits);
				m_edits = null;
			}
		}

		public void addEdit(int startV, int endV) {
			if (m_edits == null) {
				m_edits = new PgPolygonSet(3);
				m_edits.setName("Edits");
				m_edits.showVertices(false);
				// The edit set shares the mesh vertices, so each edit polygon is a list of mesh
				// vertex indices.
				m_edits.setNumVertices(m_geom.getNumVertices());
				m_edits.setVertices(m_geom.getVertices());
				m_display.addGeometry(m_edits);
			}
			
			// compute path
			PiVector path = PnGraphOnElementSet.makeShortestPath(m_geom, startV, endV, 0);
			m_edits.addPolygon(path);
			m_edits.update(m_edits);
		}
		
		//----------------------------------------------------
		// Interface Methods of PvPickListenerIf 
		//----------------------------------------------------	
		/**
		 * This method is triggered if an geometry gets selected/unselected in
		 * some geometry windows or workshops. This allows to react to geometry 
		 *selection or unselection.
		 *@param geom geometry which got selected/unselected.
		 */
		public void selectGeometry(PgGeometryIf geom) {
		}	

		/**
		 * This method starts the picking operation on a camera mouse click.
		 * @param pos Information how much was picked and where.
		 */
		public void pickDisplay(PvPickEvent pos) {
		}

		/**
		 *  This method allows to drag the picked geometry. This is not used here.
		 */
		public void dragDisplay(PvPickEvent pos) {
		}

		/**
		 *  This is called whenever a mouse button is pressed.
		 *  Picks the start branch point or the end vertex of an edit.
		 */	
		public void pickInitial(PvPickEvent pos) {
			// pick the start/end point of the edit:
			if (pos.getGeometry() != m_geom)
				return;
			if (m_field == null) {
				PsDebug.warning("No field set.");
				return;
			}
			PdBary b = pos.getBary();
			int e = b.getElementInd();
			if (e < 0) return;
			int locInd;
			// The picked vertex is the element corner with the largest barycentric weight; ties go
			// to the lower corner.
			if (b.m_data[0] >= b.m_data[1] && b.m_data[0] >= b.m_data[2])
				locInd = 0;
			else if (b.m_data[1] >= b.m_data[2])
				locInd = 1;
			else
				locInd = 2;
			int v = m_geom.getElement(e).m_data[locInd];
			// Two-click state: -1 means the next pick is a start vertex, which must be a branch
			// point of the field's covering. Any other value is the start and the next pick ends
			// the edit.
			if (m_startVertex < 0) {
				// pick first vertex
				PgCovering cov = m_field.getCovering();
				if (cov.getBranchPoints().getIndexOf(v) < 0) {
					PsDebug.warning("Pick a branch point.");
					return;
				}
				m_startVertex = v;
			} else {
				// pick second vertex
				// make shortest path and show it
				addEdit(m_startVertex, v);
				m_startVertex = -1;
			}
			update(this);
		}

		/**
		 *  Not used.
		 */
		public void dragInitial(PvPickEvent pos) {
		}

		/**
		 * This method is triggered by clicking on a particular vertex.
		 * It can be used together with the interface method markVertices for
		 * marking pieces of a geometry using a right mouse click.
		 * @param geom geometry which got triggered
		 * @param index vertex index which got picked
		 * @param vertex coordinates of the picked vertex
		 * @see PvPickListenerIf#markVertices
		 */
		public void pickVertex(PgGeometryIf geom, int index, PdVector vertex) {
		}

		/**
		 * This method is triggered by dragging the right mouse button on a
		 * particular vertex. It can be used for dragging vertex positions.
		 * @param geom geometry which got dragged
		 * @param index vertex index which got dragged
		 * @param vertex coordinates of the new vertex position
		 * @see PvPickListenerIf#markVertices
		 */
		public void dragVertex(PgGeometryIf geom, int index, PdVector vertex) {
		}

		/**
		 * This method is triggered by dragging the right mouse button on a
		 * particular vertex. It can be used to mark a particular subset
		 * of vertices by a set of geometry vertices given by their indices.
		 * The vertices can be marked by a particular display color.
		 * @param pos pick data as picked by <I>PvVertexPicker</I> and forwarded using
		 * the array <I>sm_pickedInds</I>.
		 */
		public void markVertices(PvPickEvent pos) {
		}

		/**
		 * This method is triggered by dragging the right mouse button on a
		 * particular vertex ans ends.
		 * It can be used for experimentation with vertex marking.
		 * @param pos pick data as picked by <I>PvVertexPicker</I> and forwarded using
		 * the array <I>sm_pickedInds</I>.
		 * @see PvPickListenerIf#markVertices
		 */
		public void unmarkVertices(PvPickEvent pos){
		}

		public void setField(PgFrameField field) {
			m_field = field;
			// The field must not be null. Changing it discards the edited copies so the next start
			// copies again.
			m_covering = field.getCovering();
			m_editedField = null;
			m_editedCovering = null;
			updateEnergy();
		}

		public void setTextures(PgTextureMapOnCovering tex) {
			m_contiTex = tex;
			updateEnergy();
		}

		public void setPaths(PgPathOnCovering[] paths, PiVector bridges) {
			m_paths = paths;
			m_bridges = bridges;
			// New paths discard the edited copies of paths and bridges.
			m_editedBridges = null;
			m_editedPaths = null;
		}

		public PgFrameField getEditedField() {
			return m_editedField;
		}

		public PgPathOnCovering[] getEditedPaths() {
			return m_editedPaths;
		}

		public PgCovering getEditedCovering() {
			return m_editedCovering;
		}

		public PiVector getEditedBridges() {
			return m_editedBridges;
		}

		public boolean isValid() {
			return m_valid;
		}

		/**
		 * Geometry, pending edits and pick state are kept.
		 */
		public void clearCache() {
	  		m_contiTex =null;

	  		m_field = null;
	  		m_paths = null;
	  		m_covering = null;
	  		m_bridges = null;

	  		m_editedField = null;
	  		m_editedPaths = null;
	  		m_editedCovering = null;
	  		m_editedBridges = null;
		  
	  		m_valid = false;
	  	}
 	
}
