/*
 * Runs a step-by-step pipeline that estimates a Laplace operator on a loaded point set and
 * compares it with a closed-form value. A global KdTree indexes the points and gives each vertex a
 * nearest-neighbour neighborhood. Each neighborhood is copied, brought to normal position and cut
 * to two coordinates, and a KdTree over those 2D points supplies a volume per point. These volumes
 * feed heat-kernel weights that are applied to a test function. Each compute method stores its
 * result in a field and first checks that the previous step's field is non-null, so the steps must
 * run in order; per-vertex arrays are indexed by global vertex index and hold null where a step
 * failed for that vertex.
 */
package syvaNo.laplaceWeights;

import dev.numeric.PnPCA;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.loader.PjImportModel;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PjProject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PjLaplaceWeights extends PjProject implements ActionListener {

	// CONSTANT GLOBAL VARIABLES
	private static final String standardModel = "models/primitive/Sphere_1000.jvx";
	
	// GLOBAL VARIABLES
	protected PgPointSet m_geom = new PgPointSet(3);
	/**
	 * Loader whose geometry replaces m_geom; the project registers as its listener so
	 * actionPerformed can react when an import is confirmed.
	 */
	protected PjImportModel m_import;
	
	// COMPUTATION GLOBAL VARIABLES
	protected KdTree globalKdTree;
	/**
	 * Per-vertex neighbor lists of global vertex indices, filled by computeNeighborhoods; every
	 * later step reads the entries as indices into m_geom.
	 */
	protected PiVector[] neighborhoods;
	/**
	 * Passed with influence to every KdTree neighbor query; both values are read only when a
	 * neighborhood button is pressed, not when they change.
	 */
	protected PuInteger valence;
	protected PuDouble influence;
	/**
	 * Optional per-vertex PCA result; the Laplacian steps in this class do not read it, so that
	 * step can be skipped.
	 */
	protected PdVector[][] principalComponents;
	protected PgPointSet[] localCoordinates;
	/**
	 * Maps each local point position back to its global vertex index; getLocalCoordinateIndex
	 * searches it linearly.
	 */
	protected int[][] localCoordinateDictionaries;
	/**
	 * KdTrees built over the 2D local coordinates; computeLaplacians reads only their per-point
	 * volumes, which act as area weights.
	 */
	protected KdTree[] localKdTrees;
	/**
	 * One estimate per vertex of the operator applied to the test function in pointSetFunction;
	 * the norm methods compare it with the closed form.
	 */
	protected double[] laplacians;
	/**
	 * Time parameter of the heat kernel; it appears both in the normalising prefactor and in the
	 * exponent of each weight.
	 */
	protected PuDouble t;
	
	// CONSTRUCTOR
	public PjLaplaceWeights() {
		super("Laplace Weights from KdTrees");
		this.m_geom.setName("Point Set");
		init();
	}
	
	@Override
	public void init() {
		super.init();
		
		this.m_import = new PjImportModel();
		this.m_import.setTypeOfInfoPanel(1);
		this.m_import.addActionListener(this);
		this.valence = new PuInteger("Max Valence", this);
		this.valence.setDefBounds(0, 100, 5, 20);
		this.valence.setDefValue(6);
		this.valence.init();
		this.influence = new PuDouble("Infl. Radius:", this);
		this.influence.setDefBounds(0, 100, 5, 20);
		this.influence.setDefValue(0);
		this.influence.init();
		this.t = new PuDouble("Step Size:", this);
		this.t.setDefBounds(0.0001, 0.1, 0.0001, 0.001);
		// The default 0.01 gives a weight prefactor of about -22.45, as traced in
		// computeLaplacians.
		this.t.setDefValue(0.01);
		this.t.init(); 
	}
	
	@Override
	public void start() {
		super.start();
		getDisplay().showGrid(true);
		// load default model in a JavaView viewer
		this.m_import.load(standardModel);
		// The cast expects the importer to yield a point set or subclass; element sets keep their
		// elements, but only their vertices are drawn.
		this.m_geom = (PgPointSet) this.m_import.getGeometry();
		this.m_geom.showVertices(true);
		if(this.m_geom instanceof PgElementSet) {
			((PgElementSet) this.m_geom).showEdges(false);
			((PgElementSet) this.m_geom).showElements(false);
		}
		// Show Geometry m_geom in viewer
    addGeometry(this.m_geom);
    selectGeometry(this.m_geom);
		fitDisplays();
	}
	
	/**
	 * Update components after component event has been changed.
	 * @param[in] event object that has been changed
	 */
	@Override
	public boolean update(Object event) {
		// Parameter changes need no immediate work because the compute methods read the current
		// values when invoked; returning true marks the event handled, and any other event goes to
		// the superclass.
		if(event == this.valence){
		
		} else if(event == this.influence) {
			
		} else if(event == this.t) {
			
		} else
			return super.update(event);
		return true;
	}
	
	/**
	 * Action performed by i/o tool or project panel.
	 * @param[in] event event specifying the action.
	 */
	public void actionPerformed(ActionEvent event) {
		// Only importer events are handled: with confirm value 1 the current m_geom is re-added
		// and refitted, and with 0 the importer's geometry, if there is one, replaces m_geom and
		// is shown as vertices only.
		if(event.getSource() == this.m_import) {
			// m_geom created in OK mode ?
			if(this.m_import.getConfirm() == 1) {
				// cheat toogle to always fit new point set model to view
				// remove geomerty
      	removeGeometries();
      	// add the point set
      	addGeometry(this.m_geom);
      	selectGeometry(this.m_geom);
				// fit view to new model
				fitDisplays();
			} else if(this.m_import.getConfirm() == 0) {
				removeGeometries();	
				if(this.m_import.getGeometry() != null) {
					this.m_geom = (PgPointSet) this.m_import.getGeometry();
					// show vertices of loaded points ets
					this.m_geom.showVertices(true);
					if(this.m_geom instanceof PgElementSet) {
						((PgElementSet) this.m_geom).showEdges(false);
						((PgElementSet) this.m_geom).showElements(false);
					}
					// add new point set
					addGeometry(this.m_geom);
					// show and fit new display
					selectGeometry(this.m_geom);
					fitDisplays();
				}
			}
		}
	}
	
	/***************************** BUSINESS LOGIC **************************/
	
	/**
	 * This method computes the global KdTree
	 */
	public void computeGlobalKdTree() {
		System.out.println("Computing the global KdTree");
		// Later steps query this tree with vertices of m_geom, so it has to be built from the
		// geometry currently loaded.
		this.globalKdTree = new KdTree(this.m_geom);
		System.out.println("Finished Computing the global KdTree");
		System.out.println("------------------------------------");
	}
	
	/**
	 * This method computes the active neighborhoof of a point set and marks the points indicated by it
	 */
	public void computeSingleNeighborhood() {
		if(this.globalKdTree == null) {
			System.out.println("Cannot compute neighborhood - have to compute global KdTree first.");
			return;
		}
		
		// Takes the first vertex in index order that carries tag 1; any further tagged vertices
		// are ignored.
		int selectedVertex = -1;
		for(int i = 0; i < this.m_geom.getNumVertices(); i++) {
			if(this.m_geom.hasTagVertex(i, 1)) {
				selectedVertex = i;
				break;
			}
		}
		
		if(selectedVertex == -1) {
			System.out.println("No Vertex selected for neighborhood computation.");
			return;
		}
		System.out.println("Computing and highlighting single neighborhood");
		// Unlike computeNeighborhoods, this passes false as the last argument, and the result is
		// only coloured, not stored.
		PiVector neighborhood = this.globalKdTree.getNearestNeighbors(this.m_geom.getVertex(selectedVertex), this.valence.getValue(), this.influence.getValue(), false);
		markVertices(neighborhood);
		System.out.println("Finished Computing and highlighting single neighborhood");
		System.out.println("-------------------------------------------------------");
	}
	
	/**
	 * This method computes the neighborhoods of all vertices
	 */
	public void computeNeighborhoods() {
		if(this.globalKdTree == null) {
			System.out.println("Cannot compute neighbors - have to compute global Kdtree first.");
			return;
		}
		
		System.out.println("Computing the neighborhoods");
		// Recreated on every call, so neighborhoods from an earlier call are discarded.
		this.neighborhoods = new PiVector[this.m_geom.getNumVertices()];
		for(int i = 0; i < this.m_geom.getNumVertices(); i++) {
			this.neighborhoods[i] = this.globalKdTree.getNearestNeighbors(this.m_geom.getVertex(i), this.valence.getValue(), this.influence.getValue(), true);
		}
		System.out.println("Finished computing the neighborhoods");
		System.out.println("------------------------------------");
	}
	
	/**
	 * This method computes the principal components of a point set neighborhoods
	 */
	public void computePrincipalComponents() {
		if(this.neighborhoods == null) {
			System.out.println("Cannot compute PCA - have to compute neighborhoods first.");
			return;
		}
		
		System.out.println("Computing the principal components");
		this.principalComponents = new PdVector[this.m_geom.getNumVertices()][];
		for(int i = 0; i < this.m_geom.getNumVertices(); i++) {
			if(this.neighborhoods[i] == null) {
				System.out.println("Error computing PCA for vertex " + i + ": Neighborhood is null.");
				continue;
			}
			this.principalComponents[i] = PnPCA.getPrincipalComponents(this.m_geom, this.neighborhoods[i]);
		}
		System.out.println("Finished computing the principal components");
		System.out.println("-------------------------------------------");
	}
	
	public void computeLocalCoordinates() {
		if(this.neighborhoods == null) {
			System.out.println("Cannot compute local Coordinates - have to compute neighborhoods first.");
			return;
		}
		System.out.println("Computing local coordinates");
		
		/* For each vertex i, its neighborhood is transformed into normal position and
		 * projected to two dimensions. A dictionary links local to global indices:
		 * localCoordinates[i].getVertex(j) was derived from
		 * m_geom.getVertex(localCoordinateDictionaries[i][j]).
		 */
		
		this.localCoordinates = new PgPointSet[this.m_geom.getNumVertices()];
		this.localCoordinateDictionaries = new int[this.m_geom.getNumVertices()][];
		for(int i = 0; i < this.m_geom.getNumVertices(); i++) {
			if(this.neighborhoods[i] != null) {
				// The copy keeps the full vertex dimension so the transform sees all coordinates;
				// only afterwards are entries 0 and 1 kept.
				this.localCoordinates[i] = new PgPointSet(this.m_geom.getDimOfVertices());
				this.localCoordinateDictionaries[i] = new int[this.neighborhoods[i].getSize()];
				for(int j = 0; j < this.neighborhoods[i].getSize(); j++) {
					this.localCoordinates[i].addVertex(PdVector.copyNew(this.m_geom.getVertex(this.neighborhoods[i].getEntry(j))));
					this.localCoordinateDictionaries[i][j] = this.neighborhoods[i].getEntry(j);
				}
				PnPCA.transformToNormalPosition(this.localCoordinates[i]);
				PgPointSet twoDim = new PgPointSet(2);
				for(int j = 0; j < this.localCoordinates[i].getNumVertices(); j++) {
					// Drops every entry after the first two while keeping the order, so point j of
					// twoDim still matches dictionary entry j.
					twoDim.addVertex(new PdVector(this.localCoordinates[i].getVertex(j).getEntry(0), this.localCoordinates[i].getVertex(j).getEntry(1)));
				}
				this.localCoordinates[i] = twoDim;
			} else {
				System.out.println("Error computing Local Coordinate for vertex " + i + ": Neighborhood is null.");
			}
		}
		System.out.println("Finished comuting local coordinates");
		System.out.println("-----------------------------------");
	}
	
	/**
	 * This method computes the local KdTrees for each vertex
	 */
	public void computeLocalKdTrees() {
		if(this.localCoordinates == null) {
			System.out.println("Cannot compute local KdTrees, have to compute local Coordinates first.");
			return;
		}
		System.out.println("Computing local KdTrees");
		// Sized from localCoordinates rather than the vertex count, so it always matches the array
		// it is built from.
		this.localKdTrees = new KdTree[this.localCoordinates.length];
		for(int i = 0; i < this.localCoordinates.length; i++) {
			if(this.localCoordinates[i] == null) {
				System.out.println("Error computing Local KdTree for vertex " + i + ": LocalCoordinate is null.");
				continue;
			}
			this.localKdTrees[i] = new KdTree(this.localCoordinates[i]);
		}
		System.out.println("Finished computing local KdTrees");
		System.out.println("--------------------------------");
	}
	
	public void computeLaplacians() {
		if(this.localKdTrees == null) {
			System.out.println("Cannot compute Laplacians, have to compute local KdTrees first.");
			return;
		}
		System.out.println("Computing Laplacians");
		this.laplacians = new double[this.m_geom.getNumVertices()];
		for(int i = 0; i < this.m_geom.getNumVertices(); i++) {
			if(this.localKdTrees[i] == null || this.localCoordinates[i] == null || this.neighborhoods[i] == null) {
				System.out.println("Error computing Laplacian for vertex " + i + ": localKdTree, localCoordinate, or neighborhood is null.");
				continue;
			}
			// Records where vertex i itself sits in its own neighborhood; that slot later receives
			// the diagonal weight.
			int sumIndex = -1;
			double[] weights = new double[this.neighborhoods[i].getSize()];
			for(int j = 0; j < this.neighborhoods[i].getSize(); j++) {
				weights[j] = 1;
				if(this.neighborhoods[i].getEntry(j) != i) {
					
					// Each off-diagonal weight is -(4πt)^(-3/2)·A_j·exp(-|p_i-p_j|²/(4t)), where
					// A_j is the local KdTree volume of neighbor j. For t = 0.01, (4π·0.01)^(3/2)
					// ≈ 0.0445, so the prefactor is about -22.45; a neighbor at distance 0.1 gives
					// exponent 0.01/0.04 = 0.25 and factor exp(-0.25) ≈ 0.779.
					weights[j] *= (-1.0)/Math.pow(4.0 * Math.PI * this.t.getValue(), 3.0/2.0);
					
			  	// The global neighbor index is translated to its position in the local dictionary
			  	// because the local tree numbers points by that position.
			  	double volume = this.localKdTrees[i].getVolume(getLocalCoordinateIndex(i, this.neighborhoods[i].getEntry(j)));
			  	weights[j] *= volume;
			  	
			  	// The distance is measured in the original coordinates of m_geom, not in the 2D
			  	// local coordinates.
			  	double thirdFactor = this.m_geom.getVertex(i).dist(this.m_geom.getVertex(this.neighborhoods[i].getEntry(j)));
			  	thirdFactor *= thirdFactor;
			  	thirdFactor /= 4.0 * this.t.getValue();
			  	weights[j] *= Math.exp(-1.0*thirdFactor);
				} else {
					sumIndex = j;
					weights[j] = 0;
				}
			}
			// The self slot is still 0 while summing, so the diagonal becomes minus the sum of the
			// negative off-diagonal weights; each row then sums to zero and a constant function
			// yields 0.
			double diagonalWeight = 0;
			for(int j = 0; j < this.neighborhoods[i].getSize(); j++) {
				diagonalWeight += weights[j];
			}
			weights[sumIndex] = -1.0 * diagonalWeight;
			this.laplacians[i] = 0;
			for(int j = 0; j < this.neighborhoods[i].getSize(); j++) {
				// With a diagonal weight of 2 at x = 0.1 and one neighbor weight of -2 at x = 0.2,
				// the test function gives 2·500 - 2·1000 = -1000.
				this.laplacians[i] += weights[j] * pointSetFunction(this.m_geom.getVertex(this.neighborhoods[i].getEntry(j)));
			}
			
			// Vertex 0 is printed so it can be compared with the analytic value that computeL2Norm
			// prints for the same vertex.
			if(i == 0) {
				System.out.println("Laplacian for Vertex 0: " + this.laplacians[0]);
			}
		}
		System.out.println("Finished computing Laplacians");
		System.out.println("-----------------------------");
	}
	
	public void computeL2Norm() {
		if(this.laplacians == null) {
			System.out.println("Cannot compute L2Norm, have to compute Laplacians first.");
			return;
		}
		System.out.println("Computing the L2-Norm");
		double norm = 0;
		for(int i = 0; i < this.m_geom.getNumVertices(); i++) {
			double analyticLaplacian = computeAnalyticalLaplaceBeltrami(this.m_geom.getVertex(i));
			if(i == 0)
				System.out.println("Analytical Laplacian for vertex 0: " + analyticLaplacian);
			double difference = this.laplacians[i] - analyticLaplacian;
			norm += difference * difference;
		}
		// The square root is taken of the plain sum of squared differences, not divided by the
		// vertex count, so the value grows with the number of vertices.
		System.out.println("L2 Norm is: " + Math.sqrt(norm));
		System.out.println("----------------------------");
	}
	
	public void computeLInftyNorm() {
		if(this.laplacians == null) {
			System.out.println("Cannot compute LInfinityNorm, have to compute Laplacians first.");
			return;
		}
		System.out.println("Computing the Linf-Norm");
		double norm = 0;
		int index = -1;
		for(int i = 0; i < this.m_geom.getNumVertices(); i++) {
			double analyticLaplacian = computeAnalyticalLaplaceBeltrami(this.m_geom.getVertex(i));
			double difference = Math.abs(this.laplacians[i] - analyticLaplacian);
			// The strict comparison keeps the first vertex that reaches the maximum; index stays
			// -1 if every difference is 0.
			if(difference > norm) {
				norm = difference;
				index = i;
			}
		}
		System.out.println("Linf Norm is taken at vertex: " + index + " and has value: " + norm);
		System.out.println("------------------------------------------------------------");
	}
	
	/*********************************** PRIVATE METHODS**************************************************/
	
	private double pointSetFunction(PdVector input) {
		// Linear test function f(p) = 5000·x, evaluated at the vertex and at each of its
		// neighbors.
		return 5000*input.getEntry(0);
	}
	
	/**
	 * Returns the corresponding index to the global index in the local coordinate sets
	 */
	private int getLocalCoordinateIndex(int coordinateDictionary, int globalIndex) {
		// Returns the first matching position, so a duplicated global index resolves to its
		// earliest slot; if the index is absent, it warns and returns -1.
		for(int i = 0; i < this.localCoordinateDictionaries[coordinateDictionary].length; i++) {
			if(this.localCoordinateDictionaries[coordinateDictionary][i] == globalIndex)
				return i;
		}
		PsDebug.warning("Could not find index " + globalIndex + " in dictionary " + coordinateDictionary);
		return -1;
	}
	
	/**
	 * Returns the analytic Laplace Beltrami value at the given point, computed from its spherical coordinates.
	 */
	private double computeAnalyticalLaplaceBeltrami(PdVector point) {
		// theta comes from atan(y/x) shifted by π/2, and x = 0 is handled separately to avoid the
		// division: positive y gives π/2, otherwise 3π/2. phi is the polar angle acos(z/|p|).
		double theta;
		if(point.getEntry(0) == 0) {
			if(point.getEntry(1) > 0)
				theta = Math.PI/2;
			else
				theta = 3*Math.PI/2;
		} else {
			theta = Math.atan(point.getEntry(1)/point.getEntry(0)) + Math.PI/2;
		}
		double phi = Math.acos(point.getEntry(2)/point.length());
		
		// For (1, 1, 0): theta = π/4 + π/2 = 3π/4 and phi = π/2; since sin²theta = 0.5, the last
		// factor is 2 - 2 = 0 and the result is 0.
		double result = (-1.0)*Math.cos(theta) * Math.sin(phi) * (2-1.0/Math.pow(Math.sin(theta), 2));
		return result;
	}
	
	private void markVertices(PiVector indices) {
		// Colours each listed vertex green without resetting earlier colours; the closing update
		// redraws the geometry.
		this.m_geom.showVertexColors(true);
		for(int i = 0; i < indices.getSize(); i++) {
			this.m_geom.setVertexColor(indices.getEntry(i), Color.green);
		}
		this.m_geom.update(this.m_geom);
	}
	
	
}
