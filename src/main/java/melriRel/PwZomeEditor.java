package melriRel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * This class is a workshop for editing Zomes.
 */

public class PwZomeEditor extends PjWorkshop {

	/**
	 * Little class containing all known symmetries and correspondences.
	 * It should not contain any state data. It is just for holding important symmetry information.
	 * Note that the terminology 'symmetry' is used in a wider sense here.
	 * There are two subtypes: rotation and rotation-reflection symmetries.
	 */
	protected PnZomeSymmetry m_sym;
	
	
	/**
	 * The Zome Geometry.
	 */
	protected PgZomeSet m_geom;
					
					
	/**
	 * Default full tree file name.
	 */
	protected String m_fullTreeFileName = "D:\\test\\zomeTree.txt";
					
					
	/**
	 * Direction select to make transformations by selection easier.
	 */
	protected PwZomeSelect m_zomeSelect;
	
	
	/**
	 * Edge pair transformation selection.
	 */
	protected PwSelectTransform m_selectTransform;
	
					
	/**
	 * Switcher for log operation.
	 */
	protected boolean m_bLogOperation = true;
	
	
	/**
	 * Log.
	 */
	protected PlZomeScript m_log;
	
	
	/**
	 * Selected vertex index cache.
	 */
	protected PiVector m_selectedVertexIndex;

	
	/**
	 * Selected edge index cache.
	 */
	protected PiVector m_selectedEdgeIndex;

	
	
	//________________________________________________________________________
	// Basic methods.
	

	/**
	 * Construct and initialize a generic workshop connected to the engine.
 	 * @param name String describing the workshop's purpose.
	 */
	public PwZomeEditor(String name) {
		super(name);
		m_geom = null;
		m_sym = new PnZomeSymmetry();
		m_zomeSelect = new PwZomeSelect("Direction Selector");
		m_selectTransform = new PwSelectTransform("Transformation Selector");
		m_log = new PlZomeScript(this);
		// Calling init only for this exact class keeps an overriding init from running before a
		// subclass's own fields are set; a subclass has to call init itself.
		if (this.getClass() == PwZomeEditor.class)
			init();
	}

	/**
	 * Construct and initialize a generic workshop connected to the engine.
 	 * @param name String describing the workshop's purpose.
	 */
	public PwZomeEditor(String name, PgPolygonSet geom) {
		this(name);
		this.setGeometry(geom);
	}


	//-----------------------------------------------------------------------
	// Methods to override
	
	/**
	 * Initialize the workshop.
	 */
	public void init() {
		super.init();
	}
	
	
	/**
	 * Set the Geometry to be displayed and to be transformed.
	 * @param geom PgGeometry object.
	 */
	public void setGeometry(PgGeometry geom) {
		if (geom == null || !(geom instanceof PgZomeSet)) {
			PsDebug.warning("Geom is not a PgZomeSet.");
			return;
		}
		super.setGeometry(geom);
		m_geom = (PgZomeSet) geom;
		// build the visual geometry from the internal tree
		m_geom.buildFromTree();
		// select root vertex of the tree, root vertex has index 0.
		m_geom.setTagVertex(0, 1);
		m_geom.update(m_geom);
		update(this);
	}
	
	
	/**
	 * Set the target of an edge in virtual edge description. Use this method to shorten
	 * code if more edge reconnecting is done.
	 */
	protected void setTarget(PiVector edge, PiVector position) {
		edge.m_data[4] = m_geom.assurePosition(position);
	}
	
	
	/**
	 * Update method of workshop.
	 * @param event describes the update event, e.g. new assigned geometry.
	 */
	public boolean update(Object event) {
		return super.update(event);
	}
	
	
	/**
	 * Get name of workshop.
	 */
	public String getName() {
		return "Zome Tool Editor Workshop";
	}


	//_______________________________________________________________
	// Vertex/Edge selection.	
	
	/**
	 * Find selected vertices.
	 */
	protected int findSelectedVertices() {
		// Rebuilt on every call in ascending index order. An empty selection leaves a zero-length
		// vector, not null.
		m_selectedVertexIndex = new PiVector(0);
		int nov = m_geom.getNumVertices();
		int numSelected = 0;
		for (int i = 0; i < nov; i++)
			if (m_geom.hasTagVertex(i, 1)) {
				numSelected++;
				m_selectedVertexIndex.setSize(numSelected);
				m_selectedVertexIndex.m_data[numSelected-1] = i;
			}
		return numSelected;
	}
	
	
	/**
	 * Find selected edges.
	 */
	protected int findSelectedEdges() {
		m_selectedEdgeIndex = new PiVector(0);
		int nop = m_geom.getNumPolygons();
		int numSelected = 0;
		for (int i = 0; i < nop; i++)
			if (m_geom.hasTagPolygon(i, 1)) {
				numSelected++;
				m_selectedEdgeIndex.setSize(numSelected);
				m_selectedEdgeIndex.m_data[numSelected-1] = i;
			}
		return numSelected;
	}
	
	
	/**
	 * Find one selected edge an return its index.
	 */
	protected int findOneSelectedEdge() {
		int numSelectedEdges = findSelectedEdges();
		if (numSelectedEdges == 0) {
			PsDebug.message("Missing selected edge.");
			return -1;
		}
		if (numSelectedEdges > 1) {
			PsDebug.message("More than one selected edge.");
			return -1;
		}
		return m_selectedEdgeIndex.m_data[0];
	}
	
	
	/**
	 * Find one selected vertex an return its index.
	 */
	protected int findOneSelectedVertex() {
		int numSelectedVertices = findSelectedVertices();
		if (numSelectedVertices == 0) {
			PsDebug.message("Missing selected edge.");
			return -1;
		}
		if (numSelectedVertices > 1) {
			PsDebug.message("More than one selected edge.");
			return -1;
		}
		return m_selectedVertexIndex.m_data[0];
	}	
	
	
	/**
	 * Find two selected edges and return their index.
	 */
	protected PiVector findTwoSelectedEdges() {
		int numSelectedEdges = findSelectedEdges();
		if (numSelectedEdges < 2) {
			PsDebug.message("Less than two selected edges.");
			return null;
		}
		if (numSelectedEdges > 2) {
			PsDebug.message("More than two selected edges.");
			return null;
		}
		// This is the cache itself. The next findSelectedEdges call assigns a new vector and
		// leaves this one unchanged.
		return m_selectedEdgeIndex;
	}	
	
	
	/**
	 * Find two selected vertices and return their index.
	 */
	protected PiVector findTwoSelectedVertices() {
		int numSelectedVertices = findSelectedVertices();
		if (numSelectedVertices < 2) {
			PsDebug.message("Less than two selected vertices.");
			return null;
		}
		if (numSelectedVertices > 2) {
			PsDebug.message("More than two selected vertices.");
			return null;
		}
		return m_selectedVertexIndex;
	}	
	
	//_______________________________________________________________
	// Build tree algorithms.
	
	/**
	 * Add an edge at each selected vertex.
	 * This may create new vertices in the process.
	 */
	protected void addEdgeAtSelectedVertices(PiVector[] edge) {
		int numSelEdges = edge.length;
		PiVector targetPosition = new PiVector(6);
		// Uses the vertex cache from the last findSelectedVertices call; it is not refreshed here.
		int numSelVertices = m_selectedVertexIndex.getSize();
		for (int i = 0; i < numSelEdges; i++) {
			for (int j = 0; j < numSelVertices; j++) {
				// The passed edge vectors are reused for every vertex: parent and target are
				// overwritten each time, and what gets stored is a copy.
				edge[i].m_data[0] = findEdgeTo(m_selectedVertexIndex.m_data[j]);
				targetPosition.copy(m_geom.getIntPosition(m_selectedVertexIndex.m_data[j]));
				targetPosition.add(m_geom.getEdgeDir(edge[i]));
				setTarget(edge[i], targetPosition);
				// Check whether there is already an identical edge. If this is the case,
				// do not add this edge.
				int index = m_geom.getEdgeIndex(m_selectedVertexIndex.m_data[j], edge[i].m_data[4]);
				if (index == -1) {
					int len = m_geom.getNumPolygons();
					m_geom.setNumPolygons(len+1);
					m_geom.getEdgeInformation(len).copy(edge[i]);
					m_geom.registerEdge(len);
				}
			}
		}
		m_geom.computePolygonSet();
		m_geom.update(m_geom);
	}
		

				
	//__________________________________________________________________
	// Universal elementary Zome operations.
	
	/**
	 * Split all selected edges.
	 */
	protected void splitSelectedEdges() {
		int numEdges = m_geom.getNumPolygons();
		// only edges with index less than 'numEdges' are considered.
		// Now log operation, because index changes in first step.
		if (m_bLogOperation) {
			findSelectedEdges();
			m_log.logOperationE(17,	m_selectedEdgeIndex);
		}
		for (int i = 0; i < numEdges; i++)
			// only selected edges are considered
			if (m_geom.hasTagPolygon(i, 1)) {
				// split current edge, second part is the shorter one
				splitEdge(i, false);
				// de-select the second of the new edges for further progress 
				m_geom.clearTagPolygon(i+1, 1);
				// already treated the next edge
				numEdges++;
				// The split inserted edge i+1 and shifted everything after it. The end bound
				// therefore grows by one, and the loop skips the new piece.
				i++;
			}
		m_geom.computePolygonSet();
		m_geom.update(m_geom);
	}
	
	
	/**
	 * Split a given edge into two parts.
	 * @param edgeIndex index of edge to modify.
	 * @param shortFirst if true shorten the first part,
	 * i.e. the one with the old edge index 'edgeIndex'.
	 * If false shorten the second part.
	 */
	protected void splitEdge(int edgeIndex, boolean shortFirst) {
		int numEdges = m_geom.getNumPolygons();
		// make space for a new edge entry
		m_geom.setNumPolygons(numEdges+1);
		// move tree entries with index bigger than edgeIndex
		for (int i = numEdges; i > edgeIndex; i--) {
			// Copy backwards from the end so no entry is overwritten before it has moved.
			PiVector newEdge = m_geom.getEdgeInformation(i);
			PiVector edge = m_geom.getEdgeInformation(i-1);
			newEdge.copy(edge);
			// Parent indices at or above edgeIndex shift as well, so a child of the split edge now
			// hangs from edgeIndex+1, the outer piece.
			if (newEdge.m_data[0] >= edgeIndex)
				newEdge.m_data[0]++;
		}
		// edit modified edge
		PiVector edge = m_geom.getEdgeInformation(edgeIndex);
		// Lengths count powers of φ, and φ^n = φ^(n-1) + φ^(n-2). So an edge of length n splits
		// into pieces n-1 and n-2: both drop by one here, and one of them drops once more below.
		// Example: length 3 gives 2 and 1.
		edge.m_data[2]--;
		// edit edge with inserted index
		PiVector newEdge = m_geom.getEdgeInformation(edgeIndex+1);
		newEdge.m_data[2]--;
		// The inserted piece continues from the first piece.
		newEdge.m_data[0] = edgeIndex;
		// make one edge shorter
		if (shortFirst) {
			edge.m_data[2]--;
		} else {
			newEdge.m_data[2]--;
		}
		// Target entries are not updated here, so the geometry is rebuilt from the edited tree.
		m_geom.buildFromTree();
	}
	
	
	//__________________________________________________________________
	// Symmetries.
	
	/**
	 * Add an edge symmetry. A symmetry is always added from a root vertex.
	 * The root vertex is either the vertex with lowest index, or the only vertex 
	 * selected or the root of a spanning tree with minimal number of involved points
	 * including the only selected edge, if only an edge is selected.
	 * @param color, direction of edges to reflect.
	 * @param bOrientedOnly if true add only those permutations keeping direction and color invariant.
	 */
	public void addEdgeSymmetry(int color, int direction, boolean bOrientedOnly) {
		addEdgeSymmetry(color, direction, -1, bOrientedOnly);
	}
	
	
	/**
	 * Add an edge symmetry. A symmetry is always added from a root vertex.
	 * The root vertex is either the vertex with lowest index, or the only vertex 
	 * selected or the root of a spanning tree with minimal number of involved points
	 * including the only selected edge, if only an edge is selected.
	 * @param bOrientedOnly if true add only those permutations keeping direction and color invariant.
	 */
	public void addEdgeSymmetry(boolean bOrientedOnly) {
		// find selected edge
		int numSelEdges = findSelectedEdges();
		if (numSelEdges != 1) {
			PsDebug.message("Selection not clear - no symmetry is added.");
			return;
		}
		int edgeIndex = m_selectedEdgeIndex.m_data[0];
		int direction = m_geom.getEdgeDirection(edgeIndex);
		int color = m_geom.getEdgeColor(edgeIndex);
		addEdgeSymmetry(color, direction, edgeIndex, bOrientedOnly);
	}
	
	
	/**
	 * Add an edge symmetry. A symmetry is always added from a root vertex.
	 * The root vertex is either the vertex with lowest index, or the only vertex 
	 * selected or the root of a spanning tree with minimal number of involved points
	 * including the only selected edge, if only an edge is selected.
	 * @param color, direction of edges to reflect.
	 * @param edgeIndex edge to reflect at if an edge is selected, -1 otherwise.
	 * @param bOrientedOnly if true add only those permutations keeping direction and color invariant.
	 */
	protected void addEdgeSymmetry(int color, int direction, int edgeIndex, boolean bOrientedOnly) {
		// find selected vertex if any
		int numSelVertices = findSelectedVertices();
		// At most one vertex may be selected; any edge index comes from the caller.
		if (numSelVertices > 1) {
			PsDebug.message("Selection not clear - no symmetry is added.");
			return;
		}
		// selected edge must be de-selected even if advantage of it cannot be taken
		if (edgeIndex != -1)
			m_geom.clearTagPolygon(edgeIndex, 1);
		int vertexIndex = 0;
		// set new root
		int oldRoot = 0;
		// case single vertex
		if (numSelVertices == 1) {
			vertexIndex = m_selectedVertexIndex.m_data[0];
			// Logging happens before changeRoot renumbers vertices, so the log keeps the indices
			// as selected. Code 7 is used for oriented-only symmetries and 8 for all of them.
			if (m_bLogOperation) {
				if (bOrientedOnly)
					if (edgeIndex != -1)
						m_log.logOperationVE(7, vertexIndex, edgeIndex);
					else
						m_log.logOperationCDV(7, color, direction, vertexIndex);
				else
					if (edgeIndex != -1)
						m_log.logOperationVE(8, vertexIndex, edgeIndex);
					else
						m_log.logOperationCDV(8, color, direction, vertexIndex);
			}
			// Clear the tag while vertexIndex still names the selected vertex, because changeRoot
			// renumbers it.
			m_geom.clearTagVertex(vertexIndex, 1);
			oldRoot = changeRoot(vertexIndex);
			
		}
		// case only edge selected
		else	if (edgeIndex != -1) {
			if (m_bLogOperation) {
				if (bOrientedOnly)
					m_log.logOperationE(7, edgeIndex);
				else
					m_log.logOperationE(8, edgeIndex);
			}
			// start vertex of the edge becomes root
			int numEdges = m_geom.getNumPolygons();
			// With only an edge selected, its start vertex becomes root. The edge mapping is
			// filled but not used, since addFixedEdgeSymmetry only needs color and direction.
			int rootVertex = m_geom.getStartVertexIndex(m_geom.getEdgeInformation(edgeIndex));
			PiVector replaceIndex = new PiVector(numEdges);
			oldRoot = changeRoot(rootVertex, replaceIndex);
		} else {
			if (m_bLogOperation) {
				if (bOrientedOnly)
					m_log.logOperationCDV(7, color, direction, 0);
				else
					m_log.logOperationCDV(8, color, direction, 0);
			}
		}
		// The permutations act around vertex 0, which is why the root is moved first and moved
		// back afterwards.
		addFixedEdgeSymmetry(direction, color, bOrientedOnly);
		// reset old root:
		changeRoot(oldRoot);
		m_geom.computePolygonSet();
		m_geom.update(m_geom);
	}
	
	
	/**
	 * Add a symmetry keeping a certain edge direction fixed.
	 * @param direction edge direction to keep fixed.
	 * @param color of edge direction, should be red, yellow or blue.
	 * @param bOrientedOnly if this rotation symmetries should be added depending on color and direction.
	 */
	public void addFixedEdgeSymmetry(int direction, int color, boolean bOrientedOnly) {
		if (bOrientedOnly) {
			// green or half green
			if (color == 3 || color == 4) {
				PsDebug.message("There are no oriented symmetries keeping green directions fixed.");
				return;
			}
			// Both tables are indexed by color, then direction, and give the permutation indices
			// that are added.
			addPermutations(PnZomeSymmetry.fixEdgeRotationIndex[color][direction]);
		} else
			addPermutations(PnZomeSymmetry.fixEdgeSymmetryIndex[color][direction]);
	}
	
	
	/**
	 * Add point reflection.
	 */
	public void addPointReflection() {
		// get selection
		int numSelVertices = findSelectedVertices();
		int numSelEdges = findSelectedEdges();
		// Accepted selections are: nothing (the root is used), one vertex, two vertices, or a
		// single edge alone.
		if ((numSelEdges > 0 && numSelVertices > 0) || numSelEdges > 1 || numSelVertices > 2) {
			PsDebug.message("Selection not clear - no reflection is added.");
			return;
		}
		// case only edge is selected
		if (numSelEdges == 1) {
			int edgeIndex = m_selectedEdgeIndex.m_data[0];
			if (m_bLogOperation)
				m_log.logOperationE(11, edgeIndex);
			int numEdges = m_geom.getNumPolygons();
			m_geom.clearTagPolygon(edgeIndex, 1);
			int rootVertex = m_geom.getStartVertexIndex(m_geom.getEdgeInformation(edgeIndex));
			PiVector replaceIndex = new PiVector(numEdges);
			int oldRoot = changeRoot(rootVertex, replaceIndex);
			// changeRoot renumbers edges, so the selected edge's index is translated first.
			// Passing it to addPermutations anchors the reflected copy at the edge's target, so
			// the start vertex goes onto the end vertex.
			edgeIndex = replaceIndex.m_data[edgeIndex];
			// site reflection
			addPermutations(new int[] {79}, edgeIndex);
			// reset old root:
			changeRoot(oldRoot);
		} else {
			// case two vertices are selected
			if (numSelVertices == 2) {
				m_geom.clearTagVertex(m_selectedVertexIndex.m_data[0], 1);
				m_geom.clearTagVertex(m_selectedVertexIndex.m_data[1], 1);
				if (m_bLogOperation)
					m_log.logOperationV(11, m_selectedVertexIndex);
				// The reflected copy is placed so that the first selected vertex lands on the
				// second; that call refreshes the geometry itself.
				addOffsetPermutation(m_selectedVertexIndex.m_data[0],
								 	 m_selectedVertexIndex.m_data[1],
								 	 79);
				return;
			}
			// Other cases. Note 0 is root, and therefore if no selected vertex found use 0.						
			int vertexIndex = 0;
			// case only one vertex is selected
			if (numSelVertices == 1) {
				vertexIndex = m_selectedVertexIndex.m_data[0];
				m_geom.clearTagVertex(vertexIndex, 1);
			}
			if (m_bLogOperation)
				m_log.logOperationV(11, vertexIndex);
			// set new root
			int oldRoot = changeRoot(vertexIndex);
			addPermutations(new int[] {79});
			// reset old root:
			changeRoot(oldRoot);
		}
		m_geom.computePolygonSet();
		m_geom.update(m_geom);
	}


	/**
	 * Copy selected vertices with offset generated by selected vertices.
	 */
	public void addOffsetCopyTwoPoints() {
		int permutationIndex;
		int numSelectedVertices = findSelectedVertices();
		// default permutation is just the identity
		permutationIndex = 0;
		if (numSelectedVertices != 2) {
			PsDebug.message("Selecting failed");
			return;
		}
		if (m_bLogOperation)
			m_log.logOperationV(13, m_selectedVertexIndex);
		// de-select vertices
		m_geom.clearTagVertex(m_selectedVertexIndex.m_data[0], 1);
		m_geom.clearTagVertex(m_selectedVertexIndex.m_data[1], 1);
		// This adds a translated copy of the whole structure, with the first selected vertex
		// landing on the second.
		addOffsetPermutation(m_selectedVertexIndex.m_data[0],
							 m_selectedVertexIndex.m_data[1],
							 permutationIndex);
	}
	

	/**
	 * Create a permutation setting rootIndex as root of the old tree. This
	 * is done via index changing. The root of the old tree will be vertex
	 * zero. Then a permutation is added moving vertex 0 to vertex targetIndex.
	 * @param rootIndex vertex index of new root of the tree.
	 * @param targetIndex vertex index of image of old tree root 0.
	 * @param permutationIndex index of permutation to use.
	 */
	public void addOffsetPermutation(int rootIndex, int targetIndex, int permutationIndex) {
		int numEdges = m_geom.getNumPolygons();
		// Case target is old root.
		if (targetIndex == 0) {
			if (rootIndex == 0) {
				addPermutations(new int[] {permutationIndex});
			} else {
				// Target 0 is the root and has no incoming edge. The anchor is therefore looked up
				// after changeRoot, as the edge into the old root's new index.
				PiVector replaceIndex = new PiVector(numEdges);
				int oldRoot = changeRoot(rootIndex, replaceIndex);
				int edgeToPoint = findEdgeTo(oldRoot);
				addPermutations(new int[] {permutationIndex}, edgeToPoint);
				changeRoot(oldRoot);
			}
		} else {
			// find edge to targetIndex
			int edgeToPoint = findEdgeTo(targetIndex);
			if (edgeToPoint == -1) {
				// this should not happen
				PsDebug.warning("Unexpected error, no edge pointing to vertex " + targetIndex + " was found");
				return;
			} 
			PiVector replaceIndex = new PiVector(numEdges);
			int oldRoot = changeRoot(rootIndex, replaceIndex);
			// The edge was found before changeRoot because edge indices change there; it is
			// translated right after.
			edgeToPoint = replaceIndex.m_data[edgeToPoint];
			addPermutations(new int[] {permutationIndex}, edgeToPoint);
			changeRoot(oldRoot);
		}
		m_geom.computePolygonSet();
		m_geom.update(m_geom);
	} 	
		

	/**
	 * Perform a plane reflection at a selected vertex if exists, else at root.
	 * @param direction a blue direction index.
	 */
	public void addPlaneReflection(int direction) {
		addPlaneReflection(direction, -1);
	}
		

	/**
	 * Perform a plane reflection at selected vertices or the middle point of a 
	 * blue selected edge.
	 * Note: this is done by index swapping making one selected vertex to be root,
	 * then reflecting in the plane orthogonal to some direction and swapping indices
	 * back again.
	 */
	public void addPlaneReflection() {
		// find selected edge
		int numSelEdges = findSelectedEdges();
		if (numSelEdges != 1) {
			PsDebug.message("Selection not clear - no reflection is added.");
			return;
		}
		int edgeIndex = m_selectedEdgeIndex.m_data[0];
		// only permitted for blue edges
		if (m_geom.getEdgeColor(edgeIndex) != 2) {
			PsDebug.message("Selected edge is not blue.");
			return;
		}
		int direction = m_geom.getEdgeDirection(edgeIndex);
		addPlaneReflection(direction, edgeIndex);
	}
		

	/**
	 * Perform a plane reflection at selected vertices or the middle point of a 
	 * blue selected edge.
	 * Note: this is done by index swapping making one selected vertex to be root,
	 * then reflecting in the plane orthogonal to some direction and swapping indices
	 * back again.
	 * @param direction of plane reflection should be blue.
	 * @param edgeIndex edge to reflect at if an edge is selected, -1 otherwise.
	 */
	protected void addPlaneReflection(int direction, int edgeIndex) {
		// find selected vertexIndex if any
		int numSelVertices = findSelectedVertices();
		if (numSelVertices > 2) {
			PsDebug.message("Selection not clear - no reflection is added.");
			return;
		}
		// selected edge must be de-selected even if advantage of it cannot be taken
		if (edgeIndex != -1)
			m_geom.clearTagPolygon(edgeIndex, 1);
		int vertexIndex = 0;
		// case two vertices are selected
		if (numSelVertices == 2) {
			m_geom.clearTagVertex(m_selectedVertexIndex.m_data[0], 1);
			m_geom.clearTagVertex(m_selectedVertexIndex.m_data[1], 1);
			if (m_bLogOperation) {
					if (edgeIndex == -1)
						m_log.logOperationDV(12, direction, m_selectedVertexIndex);
					else
						m_log.logOperationEV(12, edgeIndex, m_selectedVertexIndex);
			}
			// Only the first entry of the blue reflection list is used here, while the
			// single-vertex case applies the whole list.
			addOffsetPermutation(m_selectedVertexIndex.m_data[0],
							 	 m_selectedVertexIndex.m_data[1],
							 	 PnZomeSymmetry.blueReflectIndex[direction][0]);
		}
		// case single vertex
		else if (numSelVertices == 1) {
			vertexIndex = m_selectedVertexIndex.m_data[0];
			m_geom.clearTagVertex(vertexIndex, 1);
			if (m_bLogOperation) {
					if (edgeIndex == -1)
						m_log.logOperationDV(12, direction, vertexIndex);
					else
						m_log.logOperationEV(12, edgeIndex, vertexIndex);
			}
			// set new root
			int oldRoot = changeRoot(vertexIndex);
			addPermutations(PnZomeSymmetry.blueReflectIndex[direction]);			
			// reset old root:
			changeRoot(oldRoot);
		}
		// case neither vertex nor edge selected
		else if (numSelVertices == 0 && edgeIndex < 0) {
			if (m_bLogOperation)
				m_log.logOperationDV(12, direction, 0);
			addPermutations(PnZomeSymmetry.blueReflectIndex[direction]);
		}
		// case one edge selected without vertices
		else {
			// Reached only with an edge index and no selected vertex. The edge's start vertex
			// becomes root, and the copy is anchored at the edge's target.
			if (m_bLogOperation)
				m_log.logOperationE(12, edgeIndex);
			int numEdges = m_geom.getNumPolygons();
			int rootVertex = m_geom.getStartVertexIndex(m_geom.getEdgeInformation(edgeIndex));
			PiVector replaceIndex = new PiVector(numEdges);
			int oldRoot = changeRoot(rootVertex, replaceIndex);
			int edgeNewIndex = replaceIndex.m_data[edgeIndex];
			addPermutations(PnZomeSymmetry.blueReflectIndex[direction], edgeNewIndex);
			// reset old root:
			changeRoot(oldRoot);
		}
		m_geom.computePolygonSet();
		m_geom.update(m_geom);
	}
			

	/**
	 * Generate a full oriented symmetry group at selected vertex or at root.
	 */
	public void addFullOrientedSymmetry() {
		int numSelectedVertices = findSelectedVertices();
		if (numSelectedVertices > 1) {
			PsDebug.message("More than one selected vertex.");
			return;
		}
		int vertexIndex = 0;
		if (numSelectedVertices == 1) {
			vertexIndex = m_selectedVertexIndex.m_data[0];
			m_geom.clearTagVertex(vertexIndex, 1);		
		}
		if (m_bLogOperation)
			m_log.logOperationV(9, vertexIndex);
		// Permutation 0 is the identity, so indices 1 to 59 add the other 59 of the 60 rotations.
		// The edge count can grow up to 60-fold before duplicates are dropped.
		int[] allPermutations = new int[59];
		for (int i = 0; i < 59; i++)
			allPermutations[i] = i+1;
		// set new root
		int oldRoot = changeRoot(vertexIndex);
		addPermutations(allPermutations);
		// reset old root:
		changeRoot(oldRoot);				
		m_geom.computePolygonSet();
		m_geom.update(m_geom);
	}


	/**
	 * Generate a full icosahedral symmetry group at selected vertex or at root.
	 */
	public void addFull120Symmetry() {
		int numSelectedVertices = findSelectedVertices();
		if (numSelectedVertices > 1) {
			PsDebug.message("More than one selected vertex.");
			return;
		}
		int vertexIndex = 0;
		if (numSelectedVertices == 1) {
			vertexIndex = m_selectedVertexIndex.m_data[0];
			m_geom.clearTagVertex(vertexIndex, 1);		
		}
		if (m_bLogOperation)
			m_log.logOperationV(10, vertexIndex);
		// Indices 1 to 119 add every element of the 120-element group except the identity.
		int[] allPermutations = new int[119];
		for (int i = 0; i < 119; i++)
			allPermutations[i] = i+1;
		// set new root
		int oldRoot = changeRoot(vertexIndex);
		addPermutations(allPermutations);
		// reset old root:
		changeRoot(oldRoot);				
		m_geom.computePolygonSet();
		m_geom.update(m_geom);
	}


	//________________________________________________________________________
	// General Zome symmetry methods.
		
	/**
	 * Add a given number of permutations and vertices from current root.
	 * @param pIndex index vector of site permutations.
	 */
	public void addPermutations(int[] pIndex) {
		addPermutations(pIndex, -1);
	}
	/**
	 * Add a given number of permutations and vertices from current root.
	 * @param pIndex index vector of site permutations.
	 * @param rootEdgeIndex index of root edge form which to excecute index transformation,
	 *        or -1 if root vertex is root point.
	 */
	public void addPermutations(int[] pIndex, int rootEdgeIndex) {
		int numPermutations = pIndex.length;
		int numEdges = m_geom.getNumPolygons();
		// Worst case: every permutation copies every edge. For example, 10 edges and 59
		// permutations reserve 600 slots; duplicates are subtracted and the size is trimmed at the
		// end.
		int newNumEdges = numEdges*(numPermutations+1);
		m_geom.setNumPolygons(newNumEdges);
		PiVector replaceIndex = new PiVector(newNumEdges);
		for (int i = 0; i < numEdges; i++)
			replaceIndex.m_data[i] = i;
		// new edge initialized from the beginning
		int nextEdgeIndex = numEdges;
		// locReplaceIndex is extracted from replaceIndex, it contains corresponding
		// new edges if any for all old edges.
		PiVector locReplaceIndex = new PiVector(numEdges);
		int novStart = m_geom.getNumVertices();
		for (int i = 0; i < numPermutations; i++) {
			int novCurrent = m_geom.getNumVertices(); 
			m_geom.setNumVertices(novCurrent+novStart-1);
			m_geom.setNumVertices(novCurrent);
			for (int j = 0; j < numEdges; j++) {
				PiVector edge = m_geom.getEdgeInformation(nextEdgeIndex);
				edge.copy(m_geom.getEdgeInformation(j));
				// don't keep tag information;
				edge.clearTag(1);
				// set next tree entry
				int si = m_geom.getPreviousEdgeIndex(nextEdgeIndex);
				// si is the parent's index in the original tree, because the copy still carries
				// it. locReplaceIndex gives that parent's image under the current permutation.
				// This needs parents to have smaller indices than their children, or a stale image
				// from the previous permutation is used. Top-level edges attach to rootEdgeIndex:
				// with -1 the copy grows from the root, otherwise from that edge's target.
				if (si != -1)
					edge.m_data[0] = locReplaceIndex.m_data[si];
				else
					edge.m_data[0] = rootEdgeIndex;
				// set symmetry value
				edge.m_data[3] = PnZomeSymmetry.m_symmetry[m_geom.getEdgeColor(nextEdgeIndex)][pIndex[i]].m_data[edge.m_data[3]];
				// Set correct position:
				PiVector startPoint = getIntStartPoint(nextEdgeIndex);
				PiVector endPoint = new PiVector(6);
				endPoint.copy(startPoint);
				endPoint.add(m_geom.getEdgeDir(nextEdgeIndex));
				// check for already existent edge
				replaceIndex.m_data[nextEdgeIndex] = nextEdgeIndex;
				setTarget(edge, endPoint);
				getEdgeIndex(m_geom.getStartVertexIndex(edge), edge.m_data[4], replaceIndex, nextEdgeIndex);
				// A duplicate slot is not kept. nextEdgeIndex stays where it is, so the next copy
				// overwrites it, and children of the duplicate attach to the existing edge
				// instead.
				if (replaceIndex.m_data[nextEdgeIndex] == nextEdgeIndex) {
					// no such edge exists
					locReplaceIndex.m_data[j] =  nextEdgeIndex;
					m_geom.registerEdge(nextEdgeIndex);
					nextEdgeIndex++;
				} else {
					locReplaceIndex.m_data[j] = replaceIndex.m_data[nextEdgeIndex];
					newNumEdges--;
				}
			}
		}
		m_geom.setNumPolygons(newNumEdges);
	} 
	
	
	/**
	 * Get the start point of an edge of the structure.
	 */
	protected PiVector getIntStartPoint(int index) {
		if (m_geom.getPreviousEdgeIndex(index) == -1)
			return m_geom.getIntPosition(0);
		return m_geom.getIntPosition(m_geom.getEdgeTarget(m_geom.getPreviousEdgeIndex(index)));
	}
	

	/**
	 * For maxIndex and an the given edge endpoint index, search for an edge already existing with smaller index.
	 * Whether it exists is registered via the old edge index if result is less then maxIndex.
	 */
	protected void getEdgeIndex(int startIndex, int endIndex, PiVector replaceIndex, int maxIndex) {
		int edgeIndex = m_geom.getEdgeIndex(startIndex, endIndex);
		if (edgeIndex == -1 || edgeIndex >= maxIndex)
			return;
		// The replacement must be an edge whose target is endIndex. If the existing edge runs the
		// other way it starts at endIndex, so its parent ends there; a root-level parent gives -1.
		if (endIndex == m_geom.getEdgeTarget(edgeIndex))
			replaceIndex.m_data[maxIndex] = edgeIndex;
		else
			replaceIndex.m_data[maxIndex] = m_geom.getPreviousEdgeIndex(edgeIndex);
		// Follow replacement chains until an entry maps to itself or to -1, so the result is an
		// edge that is kept.
		while (replaceIndex.m_data[maxIndex] != -1 && replaceIndex.m_data[replaceIndex.m_data[maxIndex]] != replaceIndex.m_data[maxIndex])
			replaceIndex.m_data[maxIndex] = replaceIndex.m_data[replaceIndex.m_data[maxIndex]];
	}
	
	
	/**
	 * Remove all geometric duplicate edges, i.e. edges between the same two vertices,
	 * and rebuild the tree from the remaining edges.
	 */
	protected void removeDuplicateEdges() {
		int numEdges = m_geom.getNumPolygons();
		PiVector replaceIndex = new PiVector(numEdges);
		// newIndex cantains the index of the curent edge in the new tree
		PiVector newIndex = new PiVector(numEdges);
		int nextFreeIndex = 0;
		int newNumEdges = numEdges;
		for (int i = 0; i < numEdges; i++) {
			replaceIndex.m_data[i] = i;
			PiVector startPoint = getIntStartPoint(i);
			PiVector endPoint = m_geom.getEdgeDir(i);
			endPoint.add(startPoint);
			getEdgeIndex(m_geom.getStartVertexIndex(m_geom.getEdgeInformation(i)),
						  m_geom.getEdgeTarget(i), replaceIndex, i);
			// A later edge joining the same two vertices as an earlier one is dropped; newIndex
			// numbers the kept edges consecutively.
			if (replaceIndex.m_data[i] != i) {
				newNumEdges--;
			} else {
				newIndex.m_data[i] = nextFreeIndex;
				nextFreeIndex++;
			}
		}
		// Now build new data base.
		PiVector newBuildTree[] = new PiVector[newNumEdges];
		newNumEdges = 0;
		for (int i = 0; i < numEdges; i++)
			if (replaceIndex.m_data[i] == i) {
				// build new entry:
				int si = m_geom.getPreviousEdgeIndex(i);
				if (si != -1) {
					// A parent replaced by -1 makes the edge a root edge. Otherwise the parent
					// goes through the replacement and then through the compacted numbering.
					if (replaceIndex.m_data[si] == -1)
						m_geom.getEdgeInformation(i).m_data[0] = -1;
					else
						m_geom.getEdgeInformation(i).m_data[0] = newIndex.m_data[replaceIndex.m_data[si]];
				}
				// The kept vectors themselves go into the new tree, not copies.
				newBuildTree[newNumEdges] = m_geom.getEdgeInformation(i);
				newNumEdges++;
			}
		m_geom.setNumPolygons(newNumEdges);
		m_geom.setBuildTree(newBuildTree);
		m_geom.computeEdgeAtVertexInformation();
	}

	
	/**
	 * Connect two selected vertices with a new edge if possible.
	 * @return true if new edge was added, false if not.
	 */
	protected boolean connectSelectedPoints() {
		int numSelectedVertices = findSelectedVertices();
		if (numSelectedVertices != 2) {		
			PsDebug.message("Selection failed.");
			return false;
		}
		int edgeIndex = m_geom.getEdgeIndex(m_selectedVertexIndex.m_data[0],
									 	 m_selectedVertexIndex.m_data[1]);
		// de-select vertices per default
		m_geom.clearTagVertex(m_selectedVertexIndex.m_data[0], 1);
		m_geom.clearTagVertex(m_selectedVertexIndex.m_data[1], 1);
		if (edgeIndex != -1) {		
			PsDebug.message("Selected vertices are already connected by edge " + edgeIndex);
			return false;
		}
		PiVector edge = new PiVector(6);
		// try to connect points,
		// if failed, an error message is sent.
		if (!connectPoints(m_selectedVertexIndex.m_data[0],
						    m_selectedVertexIndex.m_data[1], edge)) {
			m_geom.update(m_geom);
			return false;
		}
		if (m_bLogOperation)
			m_log.logOperationV(15, m_selectedVertexIndex);
		// add new edge
		int numEdges = m_geom.getNumPolygons();
		m_geom.setNumPolygons(numEdges+1);
		m_geom.getEdgeInformation(numEdges).copy(edge);
		m_geom.registerEdge(numEdges);
		m_geom.computePolygonSet();
		m_geom.update(m_geom);
		return true;
	}

	
	/**
	 * Find a suitable connecting edge between two given points if exists.
	 * If the two given points do not allow edge connection, no valid edge is assigned
	 * to 'edge' and an error message is sent.
	 * @param index0, start vertex index of new edge.
	 * @param index1, end vertex index of new edge.
	 * @param edge, PiVector object to be assigned to new edge.
	 * @return true if edge could be found, false if not.
	 */
	protected boolean connectPoints(int index0, int index1, PiVector edge) {
		// The new edge hangs from the edge into index0, or from the root (-1) when index0 is
		// vertex 0.
		edge.m_data[0] = findEdgeTo(index0);
		edge.m_data[4] = index1;
		edge.m_data[5] = 0;
		PiVector direction = PiVector.subNew(m_geom.getIntPosition(index1),
											 m_geom.getIntPosition(index0));
		edge.m_data[1] = -1;
		// search for valid direction
		for (int i = 0; i < 4; i++) {
			// Only colors 0 to 3 are searched, and the first matching direction ends both loops.
			// Half green is tried later with the green direction index.
			for (int j = 0; j < PnZomeSymmetry.m_numColDirs[i]; j++)
				if (checkDirection(direction, PnZomeSymmetry.m_intDir[i][j])) {
					edge.m_data[1] = i;
					edge.m_data[3] = j;
					break;
				}
			if (edge.m_data[1] != -1)
				break;
		}
		// if no direction found
		if (edge.m_data[1] == -1) {
			PsDebug.message("No valid direction between vertices " + index0 + " and " + index1);
			return false;
		}
		// search for valid distance
		PiVector sqrLengthOriginal = new PiVector(2);
		PiVector currentSqrLength = new PiVector(2);
		scalarProduct(direction, direction, currentSqrLength);
		scalarProduct(PnZomeSymmetry.m_intDir[edge.m_data[1]][edge.m_data[3]],
					  PnZomeSymmetry.m_intDir[edge.m_data[1]][edge.m_data[3]],
					  sqrLengthOriginal);
		// test is edge allows ball
		PiVector diff = PiVector.subNew(sqrLengthOriginal, currentSqrLength);
		// Length 0 means the distance equals the length of the direction vector itself.
		edge.m_data[2] = 0;
		if (sign(diff.m_data[0], diff.m_data[1]) == 0)
			return true;
		// While the direction's squared length exceeds the actual one, the actual one is scaled by
		// φ² (twice by φ) and the length drops by one. So length -k means the distance is the
		// direction vector's length divided by φ^k.
		while (sign(diff.m_data[0], diff.m_data[1]) == 1) {
			PnZomeSymmetry.scale(currentSqrLength, PnZomeSymmetry.PHI);
			PnZomeSymmetry.scale(currentSqrLength, PnZomeSymmetry.PHI);
			edge.m_data[2]--;
			diff.sub(sqrLengthOriginal, currentSqrLength);
			if (sign(diff.m_data[0], diff.m_data[1]) == 0)
				return true;
			diff.sub(sqrLengthOriginal, currentSqrLength);
		}
		// Opposite case: scale down by φ² and raise the length. If the first loop overshot, this
		// loop undoes one step and stops with the sign positive again. A distance that is no power
		// of φ times the unit therefore ends here without a match.
		while (sign(diff.m_data[0], diff.m_data[1]) == -1) {
			PnZomeSymmetry.scale(currentSqrLength, PnZomeSymmetry.INV_PHI);
			PnZomeSymmetry.scale(currentSqrLength, PnZomeSymmetry.INV_PHI);
			edge.m_data[2]++;
			diff.sub(sqrLengthOriginal, currentSqrLength);
			if (sign(diff.m_data[0], diff.m_data[1]) == 0)
				return true;
			diff.sub(sqrLengthOriginal, currentSqrLength);
		} 
		// green
		if (edge.m_data[1] == 3) {
			// Green failed, so retry as half green with the same direction index and twice the
			// distance (squared length times 4). The length index continues from the green search,
			// and only downward scaling is tried.
			edge.m_data[1] = 4;
			// shift to half green
			currentSqrLength.multScalar(4);
			diff.sub(sqrLengthOriginal, currentSqrLength);
			while (sign(diff.m_data[0], diff.m_data[1]) == -1) {
				PnZomeSymmetry.scale(currentSqrLength, PnZomeSymmetry.INV_PHI);
				PnZomeSymmetry.scale(currentSqrLength, PnZomeSymmetry.INV_PHI);
				edge.m_data[2]++;
				diff.sub(sqrLengthOriginal, currentSqrLength);
				if (sign(diff.m_data[0], diff.m_data[1]) == 0)
					return true;
				diff.sub(sqrLengthOriginal, currentSqrLength);
			} 
		}
		if (edge.m_data[1] == 0)
			PsDebug.message("Red direction - no valid distance found between vertices " + index0 + " and " + index1);
		else if (edge.m_data[1] == 1)
			PsDebug.message("Yellow direction - no valid distance found between vertices " + index0 + " and " + index1);
		else	if (edge.m_data[1] == 2)
			PsDebug.message("Blue direction - no valid distance found between vertices " + index0 + " and " + index1);
		else
			PsDebug.message("Green direction - no valid distance found between vertices " + index0 + " and " + index1);
		return false;
	}
	
		
	/**
	 * Check whether the given integer direction are equivalent,i.e. the product with same scale factor.
	 */
	protected boolean checkDirection(PiVector dir0, PiVector dir1) {
		// Each pass tests one component of the cross product of dir0 and dir1: the first test its
		// rational part, the second its √5 part. For i = 0 it pairs coordinates 1 and 2 (m_data[2]
		// to m_data[5]). All components zero means the vectors are parallel.
		for (int i = 0; i < 3; i++) {
			if  (dir0.m_data[(2*i+2) % 6]*dir1.m_data[(2*i+4) % 6] + 5*dir0.m_data[(2*i+3) % 6]*dir1.m_data[(2*i+5) % 6] -
                 (dir1.m_data[(2*i+2) % 6]*dir0.m_data[(2*i+4) % 6] + 5*dir1.m_data[(2*i+3) % 6]*dir0.m_data[(2*i+5) % 6]) != 0)
                	return false;
            if  (dir0.m_data[(2*i+2) % 6]*dir1.m_data[(2*i+5) % 6] + dir0.m_data[(2*i+3) % 6]*dir1.m_data[(2*i+4) % 6] - 
    			 (dir1.m_data[(2*i+2) % 6]*dir0.m_data[(2*i+5) % 6] + dir1.m_data[(2*i+3) % 6]*dir0.m_data[(2*i+4) % 6]) != 0)
    				return false;
		}
		// Parallel vectors may still point opposite ways; only a positive scalar product counts as
		// the same direction.
		PiVector sp = new PiVector(2);
		scalarProduct(dir0, dir1, sp);
		if (sign(sp.m_data[0], sp.m_data[1]) == 1)
			return true;
		else
			return false;
	}


	/**
	 * Compute the product of two integer vectors, i.e. vectors in golden ratio integer zone.
	 */
	protected void scalarProduct(PiVector dir0, PiVector dir1, PiVector out) {
		// Vectors hold three coordinates, each as a pair (a, b) meaning a + b√5 in m_data[2k] and
		// m_data[2k+1]. Since (a+b√5)(c+d√5) = (ac+5bd) + (ad+bc)√5, out[0] collects the rational
		// part and out[1] the √5 part. Example: (1,1)·(1,1) in one coordinate gives 6 + 2√5.
		out.m_data[0] = dir0.m_data[0]*dir1.m_data[0] + 5*dir0.m_data[1]*dir1.m_data[1] +
						dir0.m_data[2]*dir1.m_data[2] + 5*dir0.m_data[3]*dir1.m_data[3] +
						dir0.m_data[4]*dir1.m_data[4] + 5*dir0.m_data[5]*dir1.m_data[5]; 
						
		out.m_data[1] = dir0.m_data[0]*dir1.m_data[1] + dir0.m_data[1]*dir1.m_data[0] +
		                dir0.m_data[2]*dir1.m_data[3] + dir0.m_data[3]*dir1.m_data[2] +
		                dir0.m_data[4]*dir1.m_data[5] + dir0.m_data[5]*dir1.m_data[4]; 
	}

	
	/**
	 * Get sign of a+b\sqrt{5}.
	 * @return 0 if a+b\sqrt{5} = 0.
	 * @return 1 if a+b\sqrt{5} > 0.
	 * @return -1 if a+b\sqrt{5} < 0.
	 */
	protected int sign(int a, int b) {
		if (a == 0 && b == 0)
			return 0;
		// If a² > 5b², the term a decides the sign; if a² < 5b², the term b√5 does. Equality with
		// a or b non-zero cannot occur because √5 is irrational. Example: a = -2, b = 1 gives 4 <
		// 5 and b > 0, so 1. The products are int, so |a| must stay below 46341 and |b| below
		// 20725.
		if ((a*a > 5*b*b && a > 0) || (a*a < 5*b*b && b > 0))
			return 1;
		else
			return -1;
	}


	/**
	 * Find the edge pointing to a given vertex in current tree.
	 * @return index of corresponding edge if found, -1 if no such edge exists (i.e. if given
	 * vertex is root of spanning tree).
	 */
	protected int findEdgeTo(int index) {
		// root vertex has no incoming edge
		if (index == 0)
			return -1;
		// otherwise run through edge list and look for vertex
		int numEdges = m_geom.getNumPolygons();
		// If several edges lead into the same vertex, the lowest index is returned.
		for (int i = 0; i < numEdges; i++)
			if (m_geom.getEdgeTarget(i) == index)
				return i;
		return -1;
	}

	
	/**
	 * Set selected vertex as new root.
	 */
	protected void setSelectedVertexToRoot() {
		int numVertices = m_geom.getNumVertices();
		// Only the first selected vertex is used. Selecting the old root afterwards lets a second
		// call make it root again.
		for (int i = 0; i < numVertices; i++)
			if (m_geom.hasTagVertex(i, 1)) {
				int oldRoot = changeRoot(i);
				m_geom.clearTagVertex(i, 1);
				// select the old root
				m_geom.setTagVertex(oldRoot, 1);
				m_geom.computePolygonSet();
				m_geom.update(m_geom);
				return;
			}
	}
	

	/**
	 * Change root of current tree structure.
	 * @param rootIndex vertex index of tree root.
	 */
	protected int changeRoot(int rootIndex) {
		return changeRoot(rootIndex, null);
	}
	
	
	
	/**
	 * Change root of current tree structure.
	 * @param rootIndex vertex index of tree root.
	 */
	protected int changeRoot(int rootIndex, PiVector replaceEdgeIndex) {
		// case root is already correct root:
		if (rootIndex == 0) {
			// The root is already vertex 0. Fill the caller's vector with the identity, but only
			// if it has one entry per edge; otherwise it is left untouched.
			if (replaceEdgeIndex == null)
				return 0;
			int numEdges = m_geom.getNumPolygons();
			if (replaceEdgeIndex.getSize() != numEdges)
				return 0;
			// change edge replacement list
			for (int i = 0; i < numEdges; i++)
				replaceEdgeIndex.m_data[i] = i;
			return 0;
		}
		// find number of edges in current tree
		int numEdges = m_geom.getNumPolygons();
		int numVertices = m_geom.getNumVertices();
		// Only the first incoming edge of each vertex is kept here: -1 marks the old root, -2 a
		// vertex no edge reaches. Only these edges are followed back, so any other edge into a
		// path vertex stays an ordinary edge.
		PiVector edgeToPoint = new PiVector(numVertices);
		// -2 means no edge found
		edgeToPoint.setConstant(-2);
		// no edge ends in the old root:
		edgeToPoint.m_data[0] = -1;
		// find an edge pointing to vertex if any.
		for (int i = 0; i < numEdges; i++)
			if (edgeToPoint.m_data[m_geom.getEdgeTarget(i)] == -2)
				edgeToPoint.m_data[m_geom.getEdgeTarget(i)] = i;
		// new edge list according to new index
		PiVector newBuildTree[] = PiVector.realloc(null, numEdges, 6);
		// reset replace index
		if (replaceEdgeIndex == null || replaceEdgeIndex.getSize() != numEdges)
			replaceEdgeIndex = new PiVector(numEdges);
		replaceEdgeIndex.setConstant(-2);
		PiVector replaceVertexIndex = new PiVector(numVertices);
		replaceVertexIndex.setConstant(-1);
		// new edge index counter
		int nextEdgeIndex;
		// current index of path edge
		int currentEdgeIndex = edgeToPoint.m_data[rootIndex];
		replaceVertexIndex.m_data[rootIndex] = 0;
		// new vertex index counter
		int nextVertexIndex = 1;
		nextEdgeIndex = 0;
		// Walk from the new root back to the old root along the recorded incoming edges and
		// reverse each one. Its direction is inverted, its target is the next fresh vertex index
		// and its parent is the previously reversed edge (-1 for the first). Path edges thus take
		// indices 0 to k-1 and path vertices 1 to k, with the old root last.
		while (currentEdgeIndex != -1) {
			// build new Edge
			newBuildTree[nextEdgeIndex].copy(m_geom.getEdgeInformation(currentEdgeIndex));
			newBuildTree[nextEdgeIndex].m_data[3] = invertDirection(newBuildTree[nextEdgeIndex].m_data[1], newBuildTree[nextEdgeIndex].m_data[3]);
			newBuildTree[nextEdgeIndex].m_data[4] = nextVertexIndex;
			int previousVertex = m_geom.getStartVertexIndex(m_geom.getEdgeInformation(currentEdgeIndex));
			replaceVertexIndex.m_data[previousVertex] = nextVertexIndex;
			nextVertexIndex++;
			newBuildTree[nextEdgeIndex].m_data[0] = nextEdgeIndex-1;
			// A path edge maps to the new edge whose target is the vertex it used to leave from,
			// not to its own reversed copy, because the old edge's children start at that vertex.
			// Example: tree 0 -e0-> 1 -e1-> 2 rooted anew at 2. e1 becomes new edge 0 and maps to
			// -1 (the root). e0 becomes new edge 1 with parent 0 and maps to 0. Vertices 2, 1, 0
			// get 0, 1, 2 and the method returns 2.
			replaceEdgeIndex.m_data[currentEdgeIndex] = nextEdgeIndex-1;
			currentEdgeIndex = edgeToPoint.m_data[previousVertex];
			nextEdgeIndex++;
		}
		int lastInPath = nextEdgeIndex-1;
		for (int i = 0; i < numEdges; i++)
			// is edge so-far neglected?
			if (replaceEdgeIndex.m_data[i] == -2) {
				newBuildTree[nextEdgeIndex].copy(m_geom.getEdgeInformation(i));
				// Edges that hung from the old root now hang from the last reversed edge, whose
				// target is the old root. Other parents are translated through replaceEdgeIndex.
				// That only works when the parent was handled earlier, i.e. it lies on the path or
				// has a smaller index.
				if (newBuildTree[nextEdgeIndex].m_data[0] == -1)
					newBuildTree[nextEdgeIndex].m_data[0] = lastInPath;
				else
					newBuildTree[nextEdgeIndex].m_data[0] = replaceEdgeIndex.m_data[newBuildTree[nextEdgeIndex].m_data[0]];
				replaceEdgeIndex.m_data[i] = nextEdgeIndex;
				// Several edges may share a target, so a vertex gets its new index only the first
				// time it is met.
				if (replaceVertexIndex.m_data[newBuildTree[nextEdgeIndex].m_data[4]] == -1) {
					replaceVertexIndex.m_data[newBuildTree[nextEdgeIndex].m_data[4]] = nextVertexIndex;
					nextVertexIndex++;
				}
				newBuildTree[nextEdgeIndex].m_data[4] = replaceVertexIndex.m_data[newBuildTree[nextEdgeIndex].m_data[4]]; 
				nextEdgeIndex++;
			}
		PiVector newIntVertex[] = PiVector.realloc(null, numVertices, 6);
		// Every vertex must have been numbered by the path or by the loop above, otherwise its
		// entry is still -1 here.
		for (int i = 0; i < numVertices; i++) {
				newIntVertex[replaceVertexIndex.m_data[i]].copy(m_geom.getIntPosition(i));
				// vertices are translated by the position of current root vertex
				newIntVertex[replaceVertexIndex.m_data[i]].sub(m_geom.getIntPosition(rootIndex));
		}
		m_geom.setIntVertices(newIntVertex);
		m_geom.setBuildTree(newBuildTree);
		m_geom.computeEdgeAtVertexInformation();
		// This is the new index of the former root. Passing it back to changeRoot makes that
		// vertex root again, but other indices are not guaranteed to return to their old values.
		return replaceVertexIndex.m_data[0];
	}
	
	/**
	 * Invert a direction
	 */
	protected int invertDirection(int color, int direction) {
		// The opposite of direction d lies n/2 ahead among the n directions of a color, which
		// needs n to be even. Example with n = 12: 3 and 9 are opposite.
		return (direction + PnZomeSymmetry.m_numColDirs[color]/2) % PnZomeSymmetry.m_numColDirs[color];
	}
	
	
	/**
	 * Store the current tree structure as integer index vectors.
	 */
	public void storeTree() {
		int numEdges = m_geom.getNumPolygons();
		String fileName = m_fullTreeFileName;
		File treeFile = new File(fileName);
		BufferedWriter bw = null;
		try {
			FileWriter fw = new FileWriter(treeFile, /* append*/ false);
			bw = new BufferedWriter(fw);
			// One line per edge: index, parent, color, length, direction, target and m_data[5].
			// After the index this is the order loadTree stores into m_data[0] to m_data[5]. The
			// file is overwritten.
			for (int i = 0; i < numEdges; i++)
				bw.write(i + " " + m_geom.getPreviousEdgeIndex(i) + " " 
						  	  + m_geom.getEdgeColor(i) + " " 
						  	  + m_geom.getEdgeLength(i) + " "
						  	  + m_geom.getEdgeDirection(i) + " "
						  	  + m_geom.getEdgeTarget(i) + " "
						  	  + m_geom.getEdgeInformation(i).m_data[5] + "\r\n");
			bw.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Load a tree structure from a file
	 * as a list of PiVector vectors.
	 */
	public void loadTree() {
		String fileName = m_fullTreeFileName;
		File treeFile = new File(fileName);
		Vector ev = new Vector();
		BufferedReader br = null;
		try {
			FileReader fr = new FileReader(treeFile);
			br = new BufferedReader(fr);
			StreamTokenizer st = new StreamTokenizer(br);
			// Read one token ahead so the loop can test for end of file. Each pass skips the
			// line's index and reads six numbers, leaving the next line's index as the current
			// token.
			st.nextToken();
			while (st.ttype != StreamTokenizer.TT_EOF) {
				PiVector edge = new PiVector(6);
				// skip the leading edge index of each line
				st.nextToken();
				for (int i = 0; i < 6; i++) {
					// StreamTokenizer parses numbers as double, including a leading minus, so -1
					// parents survive the cast.
					edge.m_data[i] = (int) st.nval;
					st.nextToken();
				}
				ev.addElement(edge);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		// assign tree to geometry;
		int numEdges = ev.size();
		m_geom.setNumPolygons(numEdges);
		for (int i = 0; i < numEdges; i++)
			m_geom.getEdgeInformation(i).copy((PiVector) ev.elementAt(i));
		m_geom.buildFromTree();
		m_geom.computeEdgeAtVertexInformation();		
		m_geom.update(m_geom);
	}
	
	
	/**
	 * Select all edges in a zone.
	 */
	public void selectEdges(int col, int dir, int length) {
		int numEdges = m_geom.getNumPolygons();
		// Both orientations of the direction match, and existing selections are kept.
		for (int i = 0; i < numEdges; i++)
			if (	m_geom.getEdgeColor(i) == col &&
					m_geom.getEdgeLength(i) == length
					&& (m_geom.getEdgeDirection(i) == dir || invertDirection(col, m_geom.getEdgeDirection(i)) == dir))
				m_geom.setTagPolygon(i, 1);
		m_geom.update( m_geom);
	}
	
	
	/**
	 * Scale Edges.
	 * @param scale amount added to the length of selected edges; only 1 and -1 are logged.
	 */
	public void scaleSelectedEdges(int scale) {
		int numEdges = findSelectedEdges();
		if (numEdges == 0) {
			PsDebug.message("No selected edges were found.");
			return;
		}
		for (int i = 0; i < numEdges; i++)
			m_geom.getEdgeInformation(m_selectedEdgeIndex.m_data[i]).m_data[2] += scale;
		// Any scale is applied, but only +1 and -1 are logged (codes 5 and 6).
		if (m_bLogOperation) {
			if (scale == 1)
				m_log.logOperationE(5, m_selectedEdgeIndex);
			else if (scale == -1)
				m_log.logOperationE(6, m_selectedEdgeIndex);
		}
		m_geom.buildFromTree();
		m_geom.computePolygonSet();
		m_geom.update( m_geom);
	}
	
	
	/**
	 * Close a path of selected edges to a cycle by adding a parallel copy of the path
	 * between its end vertices.
	 */
	public void closeCycle() {
		int numEdges = m_geom.getNumPolygons();
		int nov = m_geom.getNumVertices();
		PiVector selectedEdgeAtVertex[] = new PiVector[nov];
		int vertexIndex[] = new int[2];
		// number of vertices have just one adjacent selected edge
		int numSingle = 0;
		// number of vertices have two adjacent selected edges
		int numDouble = 0;
		// find edges selected:
		int numSelectedEdges = findSelectedEdges();
		if (numSelectedEdges < 2) {
			PsDebug.message("Less than two selected edges were found.");
			return;
		}
		for (int i = 0; i < numSelectedEdges; i++) {
			// extract adjacent vertices of current edges
			vertexIndex[0] = m_geom.getStartVertexIndex(m_geom.getEdgeInformation(m_selectedEdgeIndex.m_data[i]));
			vertexIndex[1] = m_geom.getEdgeTarget(m_selectedEdgeIndex.m_data[i]);
			for (int j = 0; j < 2; j++) {
				if (selectedEdgeAtVertex[vertexIndex[j]] == null) {
						selectedEdgeAtVertex[vertexIndex[j]] = new PiVector(1);
						selectedEdgeAtVertex[vertexIndex[j]].m_data[0] = m_selectedEdgeIndex.m_data[i];
						// new vertex found with selected edges
						numSingle++;
				} else {
						// already one registered (note max. two selected edges per vertex are permitted);
						if (selectedEdgeAtVertex[vertexIndex[j]].getSize () == 2) {
							PsDebug.message("Cannot close cycle, there is a vertex with more than two selected adjacent edges.");
							return;
						} else {
							selectedEdgeAtVertex[vertexIndex[j]].setSize(2);
							selectedEdgeAtVertex[vertexIndex[j]].m_data[1] = m_selectedEdgeIndex.m_data[i];
							numSingle--;
							numDouble++;
						}
				}
			}
		}
		// Each vertex has at most two selected edges, so numSingle counts path ends and is even. 0
		// means there is no open end; more than 2 means there are several separate paths.
		if (numSingle == 0) {
			PsDebug.message("Cannot close cycle, no vertex with just one selected adjacent edge was found.");
			return;
		}
		if (numSingle >2) {
			PsDebug.message("Cannot close cycle, more than two vertices with just one selected adjacent edge were found.");
			return;
		}
		int startPoint = -1;
		int endPoint = -1;
		for (int i = 0; i < nov; i++)
			if (selectedEdgeAtVertex[i] != null && selectedEdgeAtVertex[i].getSize() != 2) {
				if (startPoint == -1)
					startPoint = i;
				else
					endPoint = i;
			}
		// Two unconnected vertices found.
		// Run through selection list to extract path from start to end.
		PiVector edgeIndex = new PiVector(numDouble+1);
		boolean invert[] = new boolean[numDouble+1];
		int currentEdgeIndex = selectedEdgeAtVertex[startPoint].m_data[0]; 
		edgeIndex.m_data[0] = currentEdgeIndex;
		int currentVertexIndex = startPoint;
		for (int i = 0; i < numDouble; i++) {
			if (m_geom.getEdgeTarget(currentEdgeIndex) == currentVertexIndex)
				invert[i] = true;
			else
				invert[i] = false;
			if (invert[i])
				currentVertexIndex = m_geom.getStartVertexIndex(m_geom.getEdgeInformation(currentEdgeIndex));
			else
				currentVertexIndex = m_geom.getEdgeTarget(currentEdgeIndex);
			// Reaching the end vertex before all interior vertices are used means some selected
			// edges form a separate piece.
			if (currentVertexIndex == endPoint) {
				PsDebug.message("Cannot close cycle, the selected edges are not an edge path.");
				return;
			}
			if (selectedEdgeAtVertex[currentVertexIndex].m_data[0] == currentEdgeIndex)
				currentEdgeIndex = selectedEdgeAtVertex[currentVertexIndex].m_data[1];
			else
				currentEdgeIndex = selectedEdgeAtVertex[currentVertexIndex].m_data[0];
			edgeIndex.m_data[i+1] = currentEdgeIndex; 
		}
		// currentEdgeIndex contains end index, now check whether it is ok
		if (m_geom.getEdgeTarget(currentEdgeIndex) == endPoint)
			invert[numDouble] = false;
		else
			invert[numDouble] = true;
		// find new edge pointing to endpoint:
		int previousEdge = -1;
		// The copied path must hang from an edge that ends at endPoint. If the last edge points
		// away from it, its parent does.
		if (invert[numDouble])
			previousEdge = m_geom.getPreviousEdgeIndex(currentEdgeIndex);
		else
			previousEdge = currentEdgeIndex;
		if (m_bLogOperation)
			m_log.logOperationE(16, m_selectedEdgeIndex);
		// previousEdge now contains the index of the edge we have to point to.
		// de-select and add edges path:
		m_geom.setNumPolygons(numEdges+numDouble+1);
		// The new path leaves endPoint with every step reversed, so it arrives at startPoint.
		// Example: start -u-> A -v-> end gets end -(-u)-> end-u -(-v)-> start, closing a
		// parallelogram.
		int numNewEdges = 0;
		for (int i = 0; i < numDouble+1; i++) {
			// de-select edge
			m_geom.clearTagPolygon(edgeIndex.m_data[i], 1);
			m_geom.getEdgeInformation(numEdges+numNewEdges).copy(m_geom.getEdgeInformation(edgeIndex.m_data[i]));
			// An edge walked along its orientation is reversed; one walked against it already
			// points the opposite way.
			if (!invert[i])
				m_geom.getEdgeInformation(numEdges+numNewEdges).m_data[3] = invertDirection(m_geom.getEdgeColor(numEdges+numNewEdges), m_geom.getEdgeDirection(numEdges+numNewEdges));
			m_geom.getEdgeInformation(numEdges+numNewEdges).m_data[0] = previousEdge;
			int startInd = m_geom.getStartVertexIndex(m_geom.getEdgeInformation(numEdges+numNewEdges));
			PiVector position = PiVector.copyNew(m_geom.getIntPosition(startInd));
			PiVector direction = m_geom.getEdgeDir(numEdges+numNewEdges);
			position.add(direction);
			setTarget(m_geom.getEdgeInformation(numEdges+numNewEdges), position);
			// If an edge already joins the same vertices, it becomes the next parent (or its
			// parent does, when it runs the other way), and the next copy takes this slot.
			int edgeInd = m_geom.getEdgeIndex(startInd, m_geom.getEdgeTarget(numEdges+numNewEdges));
			if (edgeInd == -1) {
				m_geom.registerEdge(numEdges+numNewEdges);
				previousEdge = numEdges+numNewEdges;
				numNewEdges++;
			}
			else if (m_geom.getEdgeTarget(edgeInd) == m_geom.getEdgeTarget(numEdges+numNewEdges))
				previousEdge = edgeInd;
			else
				previousEdge = m_geom.getPreviousEdgeIndex(edgeInd);
		}
		m_geom.setNumPolygons(numEdges+numNewEdges);
		m_geom.computePolygonSet();
		m_geom.update( m_geom);
	}

		
	/**
	 * Show a list of parts contained in set.
	 */
	public void partList() {
		int numEdges = m_geom.getNumPolygons();
		// find minimal and maximal length
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < numEdges; i++) {
			if (m_geom.getEdgeLength(i) > max)
				max = m_geom.getEdgeLength(i);
			if (m_geom.getEdgeLength(i) < min)
				min = m_geom.getEdgeLength(i);
		}
		// store solid parts in vectors
		PiVector numSolidParts[] = PiVector.realloc(null, 5, max+1-min);
		// store virtual parts in vectors
		PiVector numVirtualParts[] = PiVector.realloc(null, 5, max+1-min);
		for (int i = 0; i < 5; i++) {
			numSolidParts[i].setConstant(0);
			numVirtualParts[i].setConstant(0);
		}
		// Rows are colors 0 to 4 (red, yellow, blue, green, half green); columns are lengths min
		// to max, indexed by length - min.
		for (int i = 0; i < numEdges; i++)
			if (m_geom.edgeIsVirtual(i))
				numVirtualParts[m_geom.getEdgeColor(i)].m_data[m_geom.getEdgeLength(i)-min]++;
			else
				numSolidParts[m_geom.getEdgeColor(i)].m_data[m_geom.getEdgeLength(i)-min]++;
		// find number of vertices:
		int nov = m_geom.getNumVertices();
		int numBalls = 0;
		for (int i = 0; i < nov; i++)
			if (!m_geom.vertexIsVirtual(i))
				numBalls++;
		// Report the list.
		PsDebug.message("+------------------------- +");
		PsDebug.message("|      List of Parts       |");
		PsDebug.message("+------------------------- +");
		PsDebug.message("    - V E R T I C E S -     ");
		PsDebug.message("+------------------------- +");
		PsDebug.message("| Solid Vertices:   "+String.format("%6d", numBalls) + " |");
		PsDebug.message("| Virtual Vertices: "+String.format("%6d", nov-numBalls) + " |");
		PsDebug.message("+------------------------- +");
		PsDebug.message("       - E D G E S -        ");
		String line = "+--------------------+";
		String len = "| Length             |";
		for (int j = 0; j < max+1-min; j++) {
			line += "--------+";
			if (j+min == 0)
				len += "      0 |";
			else len += " "+String.format("%6d", j+min)+" |";
		}
		PsDebug.message(line);
		PsDebug.message(len);
		PsDebug.message(line);
		String solid[] = {"| Solid Red          |",
						  "| Solid Yellow       |",
						  "| Solid Blue         |",
						  "| Solid Green        |",
						  "| Solid Half Green   |"};
		String virtual[] = {"| Virtual Red        |",
		  				    "| Virtual Yellow     |",
		  				    "| Virtual Blue       |",
		  				    "| Virtual Green      |",
		  				    "| Virtual Half Green |"};

		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < max+1-min; j++) {
				if (numSolidParts[i].m_data[j] == 0)
					solid[i] += "      0 |";
				else
					solid[i] +=  " "+String.format("%6d", numSolidParts[i].m_data[j])+" |";
				if (numVirtualParts[i].m_data[j] == 0)
					virtual[i] += "      0 |";
				else
					virtual[i] +=  " "+String.format("%6d", numVirtualParts[i].m_data[j])+" |";
			}
			PsDebug.message(solid[i]);
			PsDebug.message(virtual[i]);
			PsDebug.message(line);
		}
	}
	
	
	/**
	 * Set selected edges solid or virtual depending on boolean 'solid'.
	 * @param solid, Boolean, true if edges should be made solid, false if made virtual.
	 */
	public void setSolidSelectedEdges(boolean solid) {
		int numEdges = findSelectedEdges();
		if (numEdges == 0) {
			PsDebug.message("No selected edges found.");
			return;
		}
		// now set message
		if (m_bLogOperation) {
			if (solid)
				m_log.logOperationE(4, m_selectedEdgeIndex);		
			else
				m_log.logOperationE(3, m_selectedEdgeIndex);		
		}
		// set solid attribute 
		m_geom.setSolidSelectedEdges(solid);
	}
	
	
	/**
	 * Remove all selections.
	 */
	public void removeAllSelections() {
		int nov = m_geom.getNumVertices();
		for (int i = 0; i < nov; i++)
			m_geom.clearTagVertex(i, 1);
		int nop = m_geom.getNumPolygons();
		for (int i = 0; i < nop; i++)
			m_geom.clearTagPolygon(i, 1);
		m_geom.update( m_geom);
	}
	
	
	/**
	 * Clear Zome set, i.e. removes all vertices and edges and un-selects all vertices.
	 * The only exception is the root which is kept.
	 */
	public void clearZomeSet() {
		// de-select all vertices and edges
		removeAllSelections();
		// remove edges and vertices
		m_geom.setNumPolygons(0);
		// only keep root vertex:
		m_geom.setNumVertices(1);
		// build empty tree:
		m_geom.buildFromTree();
		// recompute and update view:
		m_geom.computePolygonSet();
		m_geom.update( m_geom);
	}
	
	
	/**
	 * Select vertices with indices from given array and edges with indices from given array.
	 * @param vertexIndex contains those vertices to be selected.
	 * @param edgeIndex contains those edges to be selected.
	 * De-select all previous selectiones. This may be useful for scripting tools.
	 */
	protected void select(int[] vertexIndex, int[] edgeIndex) {
		removeAllSelections();
		if (vertexIndex != null) {
			// test plausibility of indices:
			int nov = m_geom.getNumVertices();
			int numSelected = vertexIndex.length;
			if (m_selectedVertexIndex == null)
				m_selectedVertexIndex = new PiVector(numSelected);
			m_selectedVertexIndex.setSize(numSelected);
			// test index plausibility and select in one step.
			for (int i = 0; i < numSelected; i++) {
				// An invalid index stops here. Earlier indices stay selected, and the cache keeps
				// its new size with stale tail entries.
				if (vertexIndex[i] >= nov || vertexIndex[i] < 0) {
					PsDebug.message("Invalid vertex index.");
					return;
				}
				// Now select:
				m_geom.setTagVertex(vertexIndex[i], 1);
				m_selectedVertexIndex.m_data[i] = vertexIndex[i];
			}
		}
		if (edgeIndex != null) {
			// test plausibility of indices:
			int nop = m_geom.getNumPolygons();
			int numSelected = edgeIndex.length;
			if (m_selectedEdgeIndex == null)
				m_selectedEdgeIndex = new PiVector(numSelected);
			m_selectedEdgeIndex.setSize(numSelected);
			// test index plausibility and select in one step.
			for (int i = 0; i < numSelected; i++) {
				if (edgeIndex[i] >= nop || edgeIndex[i] < 0) {
					PsDebug.message("Invalid edge index.");
					return;
				}
				// Now select:
				m_geom.setTagPolygon(edgeIndex[i], 1);
				m_selectedEdgeIndex.m_data[i] = edgeIndex[i];
			}
		}
	}
	
	
	//________________________________________________________________________	
	// Direction selector tool.
	
	/**
	 * Set the display to show and hide direction selector.
	 * @param display PuDisplay interface.
	 */	 	
	public void setDisplay(PvDisplayIf display) {
		super.setDisplay(display);
		// The selectors are null until the constructor body assigns them.
		if (m_zomeSelect != null)
			m_zomeSelect.setDisplay(display);
		if (m_selectTransform != null)
			m_selectTransform.setDisplay(display);
	}
	
	
	/**
	 * Show Direction selector at a selected vertex.
	 * Return true if this operation was selected, returns false otherwise.
	 */
	protected boolean showSelectorAtVertex() {
		// Find selected vertex.
		int numSelected = findSelectedVertices();
		if (numSelected == 0)
			return false;
		// With several selected vertices, the first one is used.
		m_zomeSelect.setCenter(m_geom.getVertex(m_selectedVertexIndex.m_data[0]));
		m_zomeSelect.computeEdges();
		m_zomeSelect.setVisibleGeom(true);
		return true;
	}
	
	
	/**
	 * Show Direction selector at a selected edge.
	 * Return true if selection exists, returns false otherwise.
	 */
	protected boolean showSelectorAtEdge() {
		// Find selected edges.
		int numSelected = findSelectedEdges();
		if (numSelected == 0)
			return false;
		// find index of current edge
		int edgeInd = m_selectedEdgeIndex.m_data[0];
		// find edge entry:
		PiVector edge = m_geom.getEdgeInformation(edgeInd);
		// find start point of edge
		int startInd = m_geom.getStartVertexIndex(edge);
		// the startPoint of edge will be the center of the selector 
		PdVector center = m_geom.getVertex(startInd);
		m_zomeSelect.setCenter(center);
		m_zomeSelect.computeEdges();
		m_zomeSelect.setVisibleGeom(true);
		return true;
	}
	
	
	/**
	 * Show Direction selector at root vertex.
	 * @return true (this method always returns true).
	 */
	protected boolean showSelectorAtRootVertex() {
		m_zomeSelect.setCenter(m_geom.getVertex(0));
		m_zomeSelect.computeEdges();
		m_zomeSelect.setVisibleGeom(true);
		return true;
	}
	
	
	/**
	 * Treat an edge selected on the Zome selector tool.
	 */ 
	public void addEdgeBySelector() {
		PiVector edge[] = m_zomeSelect.getEdgeSelection();
		m_zomeSelect.setVisibleGeom(false);
		if (edge == null) {
			PsDebug.message("Selecting failed.", false);
			return;
		}
		int numSelEdges = edge.length;
		if (numSelEdges == 0) {
			PsDebug.message("No edges to add were selected.");
			return;
		}
		// The vertex cache is the one filled by the last findSelectedVertices call, for example
		// when the selector was shown. Color and length are logged from the first edge only.
		if (m_bLogOperation) {
			int[] dir = new int[numSelEdges];
			for (int i = 0; i < numSelEdges; i++)
				dir[i] = edge[i].m_data[3];
			m_log.logOperationCDLV(0, edge[0].m_data[1],	dir,
								  edge[0].m_data[2], m_selectedVertexIndex);
		}
		addEdgeAtSelectedVertices(edge);
	}

	
	/**
	 * Treat a plane reflection vector selected on the Zome selector tool
	 */ 
	public void addPlaneReflectionBySelector() {
		PiVector edge[] = m_zomeSelect.getEdgeSelection();
		m_zomeSelect.setVisibleGeom(false);
		if (edge == null) {
			PsDebug.message("Selecting failed.", false);
			return;
		}
		int numDirections = edge.length;
		if (numDirections != 1) {
			PsDebug.message("Selecting failed.", false);
			return;
		}
		addPlaneReflection(edge[0].m_data[3]);
	}
	

	/**
 	 * Add symmetry of a given vector selected via Zome selector tool.
 	 */
 	public void addEdgeSymmetryBySelector(boolean bOrientedOnly) {
		PiVector edge[] = m_zomeSelect.getEdgeSelection();
		m_zomeSelect.setVisibleGeom(false);
		if (edge == null) {
			PsDebug.message("Selecting failed.", false);
			return;
		}
		int numDirections = edge.length;
		if (numDirections != 1) {
			PsDebug.message("Selecting failed.", false);
			return;
		}
		addEdgeSymmetry(edge[0].m_data[1], edge[0].m_data[3], -1, bOrientedOnly);
 	}

 	
 	/**
 	 * Parallel connected copy of current selected vertices and edges by selector.
 	 */
 	public void parallelConnectedCopySelectedBySelector() {
		// find selection
		int nv = findSelectedVertices();
		int ne = findSelectedEdges();
		if (nv+ne == 0) {
			PsDebug.message("No selection was found.");
			return;
		}
		// remember selection and de-select
 		int nov = m_geom.getNumVertices();
 		boolean[] bVertexSelected = new boolean[nov];
 		for (int i = 0; i < nov; i++) {
 			bVertexSelected[i] = m_geom.hasTagVertex(i, 1);
 			m_geom.clearTagVertex(i, 1);
 		}
 		int nop = m_geom.getNumPolygons();
 		boolean[] bEdgeSelected = new boolean[nop];
 		for (int i = 0; i < nop; i++) {
 			bEdgeSelected[i] = m_geom.hasTagPolygon(i, 1);
 			m_geom.clearTagPolygon(i, 1);
 		}

		PiVector[] edge = m_zomeSelect.getEdgeSelection();
		m_zomeSelect.setVisibleGeom(false);
		// The selection tags were already cleared above and stay cleared on this return.
		if (edge == null) {
			PsDebug.message("Selecting failed.", false);
			return;
		}
		if (m_bLogOperation) {
			int numNewDirections = edge.length;
			int[] dir = new int[numNewDirections];
			for (int i = 0; i < numNewDirections; i++)
				dir[i] = edge[i].m_data[3];
			m_log.logOperationCDLVE(2, edge[0].m_data[1], dir,
								  edge[0].m_data[2], m_selectedVertexIndex, m_selectedEdgeIndex);
		}
		parallelConnectedCopy(bVertexSelected, bEdgeSelected, edge);
 	}

 	
 	/**
 	 * Parallel connected copy of entire structure.
 	 */
 	public void parallelConnectedCopyAllBySelector() {
 		int nov = m_geom.getNumVertices();
 		boolean[] bVertexSelected = new boolean[nov];
 		for (int i = 0; i < nov; i++)
 			bVertexSelected[i] = true;
 		int nop = m_geom.getNumPolygons();
 		boolean[] bEdgeSelected = new boolean[nop];
 		for (int i = 0; i < nop; i++)
 			bEdgeSelected[i] = true;
 		
		PiVector[] edge = m_zomeSelect.getEdgeSelection();
		m_zomeSelect.setVisibleGeom(false);
		if (edge == null) {
			PsDebug.message("Selecting failed.", false);
			return;
		}
		if (m_bLogOperation) {
			int numNewDirections = edge.length;
			int[] dir = new int[numNewDirections];
			for (int i = 0; i < numNewDirections; i++)
				dir[i] = edge[i].m_data[3];
			m_log.logOperationCDL(2, edge[0].m_data[1], dir, edge[0].m_data[2]);
		}
		parallelConnectedCopy(bVertexSelected, bEdgeSelected, edge);
 	}
 	
 	
 	/**
 	 * Parallel connected copy of a selected set of vertices and edges involved.
 	 * @param bVertexSelected indicates selected vertices for copy.
 	 * @param bEdgeSelected indicates edges selected for copy.
 	 * @param edge contains edge tool descriptions for building new copies.
 	 */
 	protected void parallelConnectedCopy(boolean[] bVertexSelected, boolean[] bEdgeSelected, PiVector[] edge) {
		int numNewDirections = edge.length;
		int nov = m_geom.getNumVertices();
		int numEdges = m_geom.getNumPolygons();
		// vertex replacement index, for selected vertices -1 means nothing inserted so far.
		PiVector newEdgeAtVert = new PiVector(nov);
		// -2 marks vertices not copied and -1 vertices to copy; endpoints of selected edges are
		// added below. Later each entry holds the edge that ends at that vertex's copy.
		newEdgeAtVert.setConstant(-2);
		for (int i = 0; i < nov; i++)
			if (bVertexSelected[i])
				newEdgeAtVert.m_data[i] = -1;
		// count selected edges:
		int numSelEdges = 0;
		// edge pointing to each vertex, -1 if none
		PiVector edgeToVertex = new PiVector(nov);
		edgeToVertex.setConstant(-1);
		for (int i = 0; i < numEdges; i++) {
			// Note that root vertex has no edge pointing to it
			int target = m_geom.getEdgeTarget(i);
			// Only the first incoming edge per vertex is recorded. The root keeps -1, so its
			// connecting edge starts at the root.
			if (target != 0 && edgeToVertex.m_data[target] == -1)
				edgeToVertex.m_data[target] = i;
			if (bEdgeSelected[i]) {
				// mark edges to check:
				newEdgeAtVert.m_data[m_geom.getStartVertexIndex(m_geom.getEdgeInformation(i))] = -1;
				newEdgeAtVert.m_data[m_geom.getEdgeTarget(i)] = -1;
				numSelEdges++;
			}
		}
		// count selected vertices
		int numSelVertices = 0;
		for (int i = 0; i < nov; i++)
			if (newEdgeAtVert.m_data[i] != -2)
				numSelVertices++;
		// now build copy:
		int currentNumEdges = numEdges;
		PiVector targetPosition = new PiVector(6);
		// Each direction translates the original vertices and selected edges once. Slots for the
		// worst case (one connecting edge per vertex plus one copy per selected edge) are
		// reserved, and duplicates give theirs back.
		for (int i = 0; i < numNewDirections; i++) {
			// add new edges
			m_geom.setNumPolygons(currentNumEdges + numSelVertices + numSelEdges);
			// add edges at vertices
			int numVE = 0;
			for (int j = 0; j < nov; j++) {
				int newEdgeInd = newEdgeAtVert.m_data[j];
				// After the first direction these entries hold edge indices, which still differ
				// from -2, so every direction copies the same original vertices.
				if (newEdgeInd != -2) {
					newEdgeInd = currentNumEdges + numVE;
					newEdgeAtVert.m_data[j] = newEdgeInd;
					m_geom.getEdgeInformation(newEdgeInd).copy(edge[i]);
					// The parent is the edge into vertex j, so the new edge starts at j and ends
					// at its translate.
					m_geom.getEdgeInformation(newEdgeInd).m_data[0] = edgeToVertex.m_data[j];
					targetPosition.copy(getIntStartPoint(newEdgeInd));
					targetPosition.add(m_geom.getEdgeDir(newEdgeInd));
					setTarget(m_geom.getEdgeInformation(newEdgeInd), targetPosition);
					int edgeIndex = m_geom.getEdgeIndex(j, m_geom.getEdgeTarget(newEdgeInd));
					// On a duplicate the slot is reused. The translate of j is then reached
					// through the existing edge, or through its parent when that edge points from
					// the translate back to j.
					if (edgeIndex == -1) {
						m_geom.registerEdge(newEdgeInd);
						numVE++;
					}
					else if (m_geom.getEdgeTarget(edgeIndex) == m_geom.getEdgeTarget(newEdgeInd))
						newEdgeAtVert.m_data[j] = edgeIndex;
					else
						newEdgeAtVert.m_data[j] = m_geom.getPreviousEdgeIndex(edgeIndex);
				}
			}
			// add edges
			int numEE = 0;
			for (int j = 0; j < numEdges; j++) {
				if (bEdgeSelected[j]) {
					int startVertex = m_geom.getStartVertexIndex(m_geom.getEdgeInformation(j));
					int idx = currentNumEdges + numVE + numEE;
					m_geom.getEdgeInformation(idx).copy(m_geom.getEdgeInformation(j));
					// A copy starts at the translate of its original start vertex, reached via the
					// edge recorded for that vertex above.
					m_geom.getEdgeInformation(idx).m_data[0] = newEdgeAtVert.m_data[startVertex];
					targetPosition.copy(getIntStartPoint(idx));
					targetPosition.add(m_geom.getEdgeDir(idx));
					setTarget(m_geom.getEdgeInformation(idx), targetPosition);
					startVertex = m_geom.getStartVertexIndex(m_geom.getEdgeInformation(idx));
					int edgeIndex = m_geom.getEdgeIndex(startVertex, m_geom.getEdgeTarget(idx));
					// A duplicate edge copy just gives its slot back; no other edge refers to it.
					if (edgeIndex == -1) {
						m_geom.registerEdge(idx);
						numEE++;
					}
				}
			}
			currentNumEdges += numVE + numEE;
		}
		m_geom.setNumPolygons(currentNumEdges);
		m_geom.computePolygonSet();
		m_geom.update( m_geom);
 	}


	//______________________________________________________________________________		
	// Transformation selector.
	
	/**
	 * Find two selected edge and setup tranformation selection.
	 * Entire edge is involved, that may cause errors due to geometric degeneration, i.e. if
	 * endpoints project to same site.
	 */
	protected boolean findTransformationsTwoEdges() {

		// find the two selected edges
		findTwoSelectedEdges();
		// findTwoSelectedEdges returns null on a wrong count but still fills the cache, so the
		// cache size decides here.
		if (m_selectedEdgeIndex.getSize() != 2) {
			PsDebug.message("There should be exactly two selected edges.");
			return false;
		}
		m_selectTransform.setEdges(new PiVector[] {
							m_geom.getEdgeInformation(m_selectedEdgeIndex.m_data[0]),
							m_geom.getEdgeInformation(m_selectedEdgeIndex.m_data[1])});
		// find midpoints:
		PdVector pt0 = PdVector.blendNew(0.5, m_geom.getVertex(m_geom.getPolygon(m_selectedEdgeIndex.m_data[0]).m_data[0]),
							    		  0.5, m_geom.getVertex(m_geom.getPolygon(m_selectedEdgeIndex.m_data[0]).m_data[1]));
		PdVector pt1 = PdVector.blendNew(0.5, m_geom.getVertex(m_geom.getPolygon(m_selectedEdgeIndex.m_data[1]).m_data[0]),
				  					      0.5, m_geom.getVertex(m_geom.getPolygon(m_selectedEdgeIndex.m_data[1]).m_data[1]));
		m_selectTransform.setPoints(new PdVector[] {pt0, pt1});
		m_selectTransform.setMode(0);
		m_selectTransform.computeTransformationsTwoEdges();
		m_selectTransform.computeGeometry();
		m_selectTransform.setVisibleGeom(true);
		
		return true;
	}


	/**
	 * Perform offset transformation from edge selection tool.
	 */
	protected void addOffsetTransformBySelector() {
		m_selectTransform.setVisibleGeom(false);
		// Relies on m_selectedEdgeIndex from findTransformationsTwoEdges. The entries are color,
		// direction, table index and orientation.
		PiVector transform = m_selectTransform.getCurrentTransformation();
		int color = transform.m_data[0];
		int direction = transform.m_data[1];
		int index = transform.m_data[2]; 
		int orientation = transform.m_data[3];
		// The start point of the first edge is brought onto the start point (orientation 0)
		// or the end point (otherwise) of the second edge.
		int rootIndex = m_geom.getStartVertexIndex(m_geom.getEdgeInformation(m_selectedEdgeIndex.m_data[0]));
		int targetIndex;
		if (orientation == 0)
			targetIndex = m_geom.getStartVertexIndex(m_geom.getEdgeInformation(m_selectedEdgeIndex.m_data[1]));
		else
			targetIndex = m_geom.getEdgeTarget(m_selectedEdgeIndex.m_data[1]);
		// determine index of permutation to apply as reference
		int permutationIndex = PnZomeSymmetry.fixEdgeRotationIndex[color][direction][index];
		// The log stores the table index one-based.
		if (m_bLogOperation)
			m_log.logOperationCDVI(14, color, direction, new PiVector(rootIndex, targetIndex), index+1);
		addOffsetPermutation(rootIndex, targetIndex, permutationIndex);
		m_geom.update(m_geom);
	}



	//______________________________________________________________________________________
	// Display additional tools in element-set structure.
	
	protected PwZomeGeom m_pwZomeGeom = new PwZomeGeom("Zome Geometry Workshop");
	
	/**
	 * Display the structure as a element set, allows for offset drawing.
	 */
	protected void displayAsElementSet(boolean enabled) {
		if (enabled) {
			PgElementSet geom = m_pwZomeGeom.computeGeometry(m_geom);
			if (m_display != null) {
				// The two views replace each other in the display, and the containment checks keep
				// repeated calls from adding a geometry twice.
				if (!m_display.containsGeometry(m_pwZomeGeom.getGeometry())) {
					m_display.addGeometry(geom);
				}
				if (m_display.containsGeometry(m_geom)) {
					m_display.removeGeometry(m_geom);
				}
				m_display.setEnabled3DLook(false);
				m_display.setEnabledAdaptiveSize(false);		
			}
			geom.update(geom);
		} else if (m_display != null) {
			if (m_display.containsGeometry(m_pwZomeGeom.getGeometry())) {
				m_display.removeGeometry(m_pwZomeGeom.getGeometry());
			}
			if (!m_display.containsGeometry(m_geom)) {
				m_display.addGeometry(m_geom);
			}
			m_display.setEnabled3DLook(true);
			m_display.setEnabledAdaptiveSize(true);
			m_geom.update(m_geom);
		}
	}
}
