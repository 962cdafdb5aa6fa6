/*
 * Projects every vertex of a 3D point set, or only the vertices tagged 1, onto a
 * moving-least-squares surface and shows per-vertex quality measures as colors. runMLS() picks a
 * neighborhood radius with computeRadius. For each processed vertex it gathers kd-tree neighbors,
 * fits a hyperplane, stores its normal, bases and center, then fits a local polynomial whose
 * result becomes the projected point in m_projections. The per-vertex arrays and their running
 * minimum and maximum fields are state shared with color(), which runMLS() calls when a coloring
 * flag is set. anatPartition() runs runMLS() itself and then reuses the stored hyperplanes, and
 * computeMeanSquaredErrors() compares whatever geometries are visible.
 */
package syvaNo.mlsProcedure;

import dev.numeric.PnMLS3D;
import dev.numeric.PnMeanSquaredError;
import dev.numeric.PnWLS;
import dev.util.kdtree.PuKdTree;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.loader.PjImportModel;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.number.PuColorMapIf;
import jvx.numeric.PnJacobi;

/**
 * Project panel that also listens to the import model, so loading a file reaches actionPerformed.
 */
public class PjMlsProcedure extends PjProject implements ActionListener {
	/**
	 * Input point set. loadInitialGeometry, sampleCube and an import confirmed with code 0 replace
	 * it, and the kd-tree checks in runMLS() and computeRadius rebuild the tree after such a swap.
	 */
	protected PgElementSet m_geom;
	/**
	 * Holds one vertex per processed input vertex, in processing order. When only marked vertices
	 * are used, projection index currentVertex differs from the input vertex index.
	 */
	protected PgElementSet m_projections;
	/**
	 * m_normals, m_basis1, m_basis2 and m_centers are indexed like m_projections, by processing
	 * order.
	 */
	protected PgVectorField m_normals;
	protected PgVectorField m_basis1;
	protected PgVectorField m_basis2;

	protected PgPointSet m_centers;

	protected PjImportModel m_import;

	protected String m_defModelName = "models/byu/Brezel_480.byu";

	/**
	 * When set, each runMLS(int, double, int) call adds one translucent quad showing that vertex's
	 * fitted hyperplane.
	 */
	protected boolean m_visualizeHyperplane = false;
	protected boolean m_visualizeApproximation = false;
	/**
	 * runMLS() and computeRadius select vertices with tag 1, while color() tests
	 * PsObject.IS_SELECTED for schemes 6 and 8.
	 */
	protected boolean m_markedVerticesOnly = false;

	/**
	 * Reused across runs and rebuilt whenever it is null or was built over a point set other than
	 * m_geom.
	 */
	protected PuKdTree m_kdTree;

	/**
	 * Used directly as the radius when m_useGivenRadius is set. m_globalRadius2 is the radius for
	 * color schemes 4 and 5.
	 */
	protected PuDouble m_globalRadius;
	protected PuDouble m_globalRadius2;
	protected boolean m_useGivenRadius = false;

	protected boolean m_colorFeaturesOriginal = false;
	protected boolean m_colorFeaturesProjection = false;

	protected PuInteger m_maxIterations;
	protected PuDouble m_threshold;

	protected PuDouble m_normalWeight_a;
	protected PuDouble m_normalWeight_b;
	
	protected PuDouble m_neighborhoodCutoffThreshhold;

	/**
	 * Values of m_colorScheme that choose which per-vertex quantity color() maps to colors.
	 * color() compares m_colorScheme both with these names and with the literals 4 to 8, which
	 * equal them.
	 */
	static final int DISTANCE_TO_PROJECTION = 0;
	static final int NUMBER_ITERATIONS = 1;
	static final int AVERAGE_NEIGHBORHOOD_DISTANCE = 2;		
	static final int MLS_ENERGY = 3;
	static final int TWO_RADII_COMPARISON = 4;	
	static final int AVERAGE_NEIGHBORHOOD_NORMAL = 5;
	static final int DOUBLE_PROJECTION_WRT_M_GEOM = 6;
	static final int DOUBLE_PROJECTION_WRT_PROJEC = 7;	
	static final int MAXIMUM_PRINCIPAL_CURVATURE = 8;
	int m_colorScheme = DISTANCE_TO_PROJECTION;

	protected PuInteger m_degreeLocal;

	/**
	 * Running extremes and per-vertex values of the distance from each vertex to its final
	 * projection. runMLS() resets the extremes and reallocates the arrays on every run, so
	 * coloring is normalized to the latest run only.
	 */
	private double minDistance;
	private double maxDistance;
	private double distances[];

	/**
	 * Iteration counts reported by the hyperplane fit, with their extremes.
	 */
	private int minNumIteration;
	private int maxNumIteration;
	private int numIterations[];
	
	/**
	 * Mean distance of each fit set from its hyperplane, with extremes.
	 */
	private double minimumNeighborhoodDistance;
	private double maximumNeighborhoodDistance;
	private double neighborhoodDistances[];
	
	/**
	 * MLS functional value per vertex, with extremes.
	 */
	private double minMLSValue;
	private double maxMLSValue;
	private double mlsValues[];
	
	// Variables used for the partition experiment
	private double[] anatEpsilons;
	/**
	 * Result of computeRadius(false, 10, 0) in anatPartition, used as a multiplier of anatH.
	 */
	private double anatRho;
	/**
	 * Largest nearest-neighbor distance over all vertices, computed in anatPartition.
	 */
	private double anatH;
	
	/**
	 * Passed to every PnMLS3D fit. iterateSigmoidParameters switches it off for its runs and
	 * restores it afterwards.
	 */
	protected boolean m_useDistanceBasedWeights = true;
	/**
	 * Enables the normal-based neighbor filter in runMLS(int, double, int).
	 */
	public boolean m_useNeighborhoodCutoff = false;

	/**
	 * The parameter objects must exist before init() runs, because init() sets their bounds and
	 * defaults.
	 */
	public PjMlsProcedure() {
		super("MLS Procedure");
		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(1);
		// Registers this panel so the import model's confirmations arrive in actionPerformed.
		m_import.addActionListener(this);
		m_geom = new PgElementSet(3);
		m_geom.setName("Point Set");

		m_globalRadius = new PuDouble("Global Radius");
		m_globalRadius2 = new PuDouble("Global Radius (2)");
		m_maxIterations = new PuInteger("Max. Iterations");
		m_threshold = new PuDouble("Treshold for Proj.");
		m_degreeLocal = new PuInteger("Degree of Local Approx.");
		m_normalWeight_a = new PuDouble("Weight a for normal weighting.");
		m_normalWeight_b = new PuDouble("Weight b for normal weighting.");
		m_neighborhoodCutoffThreshhold = new PuDouble("Cutoff Threshold for Neighborhood");
		init();
	}

	public void init() {
		// Each parameter gets bounds and a default, then its own init() applies them. The degree
		// of the local polynomial ranges from 1 to 5 with a default of 3.
		super.init();
		m_globalRadius.setDefBounds(0.0, 1.0, 0.01, 0.1);
		m_globalRadius.setDefValue(0.25);
		m_globalRadius.init();
		m_globalRadius2.setDefBounds(0.0, 1.0, 0.01, 0.1);
		m_globalRadius2.setDefValue(0.25);
		m_globalRadius2.init();
		m_maxIterations.setDefBounds(0, 200, 10, 50);
		m_maxIterations.setDefValue(100);
		m_maxIterations.init();
		m_threshold.setDefBounds(0.0, 1.0, 0.001, 0.01);
		m_threshold.setDefValue(0.00001);
		m_threshold.init();
		m_degreeLocal.setDefBounds(1, 5, 1, 1);
		m_degreeLocal.setDefValue(3);
		m_degreeLocal.init();

		m_normalWeight_a.setDefBounds(0.0, 1.0, 0.05, 0.1);
		m_normalWeight_a.setDefValue(0.75);
		m_normalWeight_a.init();
		m_normalWeight_b.setDefBounds(1.0, 10000.0, 1.0, 1000.0);
		m_normalWeight_b.setDefValue(1.0);
		m_normalWeight_b.init();
		// The cutoff is compared with a dot product of vertex normals, hence the range from -1 to
		// 1. For unit normals the default 0.1 keeps neighbors whose normals lie within about 84
		// degrees of the center's normal.
		m_neighborhoodCutoffThreshhold.setDefBounds(-1.0, 1.0, 0.1, 0.5);
		m_neighborhoodCutoffThreshhold.setDefValue(0.1);
		m_neighborhoodCutoffThreshhold.init();
	}

	/**
	 * The empty m_geom is registered first, then loadInitialGeometry may swap in the default
	 * model, and only then does the base class start.
	 */
	public void start() {
		addGeometry(m_geom);
		selectGeometry(m_geom);
		m_display.setBackgroundColor(Color.WHITE);
		m_display.setLightingModel(0);
		loadInitialGeometry();
		super.start();
	}

	/**
	 * Loads the default model relative to the code base. On success a clone becomes m_geom and
	 * replaces every displayed geometry. On failure the previous m_geom stays and a message is
	 * logged.
	 */
	private void loadInitialGeometry() {
		String fileName = new String(PsConfig.getCodeBase() + m_defModelName);
		if (m_import.load(fileName) == true) {
			m_geom = (PgElementSet) m_import.getGeometry().clone();
			removeGeometries();
			addGeometry(m_geom);
			selectGeometry(m_geom);
		} else
			PsDebug.message("PjModel.start(): failed loading geometry from file = "
					+ fileName);
		// Runs on both paths so the display reflects whichever m_geom is current.
		m_geom.update(m_geom);
	}

	/**
	 * Applies point-display styling to the current m_geom, whatever geometry is passed in, hides
	 * its elements and edges, then registers aGeometry with the project.
	 */
	public boolean addGeometry(PgGeometryIf aGeometry) {
		m_geom.setName("Point Set");
		m_geom.showVertices(true);
		m_geom.showVertexColors(true);
		m_geom.setGlobalVertexSize(5);
		m_geom.setGlobalVertexColor(new Color(204,150, 52));
		if (m_geom instanceof PgElementSet) {
			m_geom.showElements(false);
			m_geom.showEdges(false);
		} 
		return super.addGeometry(aGeometry);
	}

	public boolean update(Object event) {				
		return super.update(event);
	}

	/**
	 * Implement the MLS Procedure for the geometry that this object holds.
	 */
	public void runMLS() {
		// Resets the extremes before projecting. The minimum iteration count starts at the
		// iteration limit, and maxima start at 0, which no distance, count or mean distance can go
		// below.
		minNumIteration = m_maxIterations.getValue();
		maxNumIteration = 0;
		minDistance = Double.POSITIVE_INFINITY;
		maxDistance = 0;		
		minimumNeighborhoodDistance = Double.POSITIVE_INFINITY;
		maximumNeighborhoodDistance = 0;
		minMLSValue = Double.POSITIVE_INFINITY;
		maxMLSValue = 0;
		
		Long startTime = System.nanoTime();
		System.out.println("Computing a suitable h.");

		// Initialize some variables.
		int numVertices = 0;				
		double neighborhoodRadius = 0;
		
		// Builds the kd-tree only if none exists or if m_geom was replaced since the tree was
		// built.
		if (m_kdTree == null || m_kdTree.getPointSet() != m_geom) {
			m_kdTree = new PuKdTree(m_geom);
		}
		
		// Unless a fixed radius is set, this scans every processed vertex, so its cost is reported
		// separately.
		neighborhoodRadius = computeRadius(m_useGivenRadius, 30, 0.1);		
		Long endTime = System.nanoTime();
		
		System.out.println("Took " + ((endTime - startTime) / 1000000) + " milliseconds for finding a radius.");
		startTime = endTime;
		
		System.out.println("Used radius: " + neighborhoodRadius);

		// Counts the processed vertices first so every per-vertex array and geometry below is
		// sized exactly.
		if (m_markedVerticesOnly) {
			for (int i = 0; i < m_geom.getNumVertices(); i++) {
				if (m_geom.hasTagVertex(i, 1)) {
					numVertices++;
				}
			}
		} else {
			numVertices = m_geom.getNumVertices();
		}
		
		// Fresh arrays every run. runMLS(int, double, int) writes slot currentVertex in each, so
		// they must be allocated before the loop.
		numIterations = new int[numVertices];
		distances = new double[numVertices];
		neighborhoodDistances = new double[numVertices];
		mlsValues = new double[numVertices];

		int currentVertex = 0;

		// Some initializing
		if (m_projections != null) removeGeometry(m_projections);
		// Replaces the previous projection set, which was removed from the display just above.
		m_projections = new PgElementSet(3);
		m_projections.setNumVertices(numVertices);
		m_projections.setName("MLS Projections");		
		
		// Per-vertex normals, bases and centers of the fitted hyperplanes
		m_normals = new PgVectorField(3);
		// Normals, bases and centers are replaced each run and later read by color() and
		// anatPartition at the same processing index.
		m_normals.setNumVectors(numVertices);
		m_normals.setName("MLS Normals");

		m_basis1 = new PgVectorField(3);
		m_basis1.setNumVectors(numVertices);
		m_basis1.setName("Basis 1");

		m_basis2 = new PgVectorField(3);
		m_basis2.setNumVectors(numVertices);
		m_basis2.setName("Basis 2");

		m_centers = new PgPointSet(3);
		m_centers.setNumVertices(numVertices);
		m_centers.setName("Centers");

		System.out.println("Projecting the Points");
		for (int i = 0; i < m_geom.getNumVertices(); i++) {
			PsDebug.showStatus("Projecting point " + (i + 1) + " of " + m_geom.getNumVertices());
			// currentVertex advances only for processed vertices, which keeps the output and
			// per-vertex arrays dense.
			if (!m_markedVerticesOnly || m_geom.hasTagVertex(i, 1)) {
				// The returned point is the vertex after the polynomial step. Hyperplane data and
				// statistics for the same index are stored as a side effect.
				m_projections.setVertex(currentVertex, runMLS(i,
						neighborhoodRadius, currentVertex));
				currentVertex++;
			}

		}
		System.out.println("Finished the projections.");
		
		m_projections.setGlobalVertexColor(Color.YELLOW);
		m_projections.showVertices(true);
		addGeometry(m_projections);
		
		// Coloring happens here, after all extremes are final, because color() normalizes with
		// them.
		if (m_colorFeaturesOriginal || m_colorFeaturesProjection)
			color();
		
		// Copies the input's element connectivity onto the projections so they can be drawn as a
		// surface.
		m_projections.setNumElements(m_geom.getNumElements());
		m_projections.setElements(m_geom.getElements());
		
		endTime = System.nanoTime();
		// With zero projected vertices the per-point time is divided by 1 instead of 0.
		System.out.println("Took " + ((endTime - startTime) / 1000000) + " milliseconds for " + numVertices + " points, i.e. " + ((endTime - startTime) / 1000000)/Math.max(numVertices, 1)+" per point.");
		System.out.println("");
	}

	/**
	 * Main Method, which runs the MLS procedure with custom parameters on the
	 * given geometry and thus projects one vertex on the MLS Surface.
	 * 
	 * @param centerIndex
	 * @param radius
	 * @param currentVertex
	 */
	public PdVector runMLS(int centerIndex, double radius, int currentVertex) {
		// Get the points
		if (m_kdTree == null) {
			// Builds the tree when this method is called on its own, without runMLS() having built
			// it.
			m_kdTree = new PuKdTree(m_geom);
		}

		// Radius query around the center vertex. The center itself is appended further down, so
		// the fit set contains it whatever this query returns.
		PiVector neighborhood = m_kdTree.getNearestNeighbors(centerIndex,
				-1, radius, false);
		
		// Additionally cut out those points which normals do not fit to the normals of the center
		PiVector neighborhoodWithCenter = null;
		// Keeps a neighbor only if the dot product of its vertex normal with the center's vertex
		// normal reaches the cutoff. For example, with cutoff 0.5 and unit normals, a neighbor
		// whose normal is 70 degrees off (dot about 0.34) is dropped.
		if (m_useNeighborhoodCutoff) {			
			PiVector cutNeighborhood = new PiVector();
			for (int i = 0; i < neighborhood.getSize(); i++) {
				if (PdVector.dot(m_geom.getVertexNormal(centerIndex), m_geom.getVertexNormal(neighborhood.getEntry(i))) >= m_neighborhoodCutoffThreshhold.getValue()) {
					cutNeighborhood.addEntry(neighborhood.getEntry(i));					
				}
			}
			neighborhood = PiVector.copyNew(cutNeighborhood);
		}
		// Appending the center after filtering means the fit set has at least one point even when
		// every neighbor was cut.
		neighborhoodWithCenter = PiVector.copyNew(neighborhood);
		neighborhoodWithCenter.addEntry(centerIndex);

		// Compute the linear approximation
		PdVector[] linearResults = PnMLS3D.findProjectionHyperplane(
				m_threshold.getValue(), m_maxIterations.getValue(),
				neighborhoodWithCenter, m_geom, radius,
				m_geom.getVertex(centerIndex), m_useDistanceBasedWeights, m_normalWeight_a.getValue(), m_normalWeight_b.getValue());

		// Result layout from the hyperplane fit: normal, first basis vector, second basis vector,
		// center projected onto the hyperplane, and entry 0 of slot 4 holding the iteration count
		// as a double.
		PdVector normal = linearResults[0];
		PdVector basis1 = linearResults[1];
		PdVector basis2 = linearResults[2];
		PdVector projectedCenter = linearResults[3];
		
		int iteration = (int) linearResults[4].getEntry(0);

		// Store the hyperplane data for this vertex
		m_normals.setVector(currentVertex, normal);
		// Stores the hyperplane at the processing index, which color(), anatPartition and the
		// polynomial step below depend on.
		m_basis1.setVector(currentVertex, basis1);
		m_basis2.setVector(currentVertex, basis2);
		m_centers.setVertex(currentVertex, projectedCenter);
		numIterations[currentVertex] = iteration;
		// Running extremes are updated per vertex so color() can normalize without another pass.
		if (iteration > maxNumIteration) maxNumIteration = iteration;
		if (iteration < minNumIteration) minNumIteration = iteration;

		// Compute and save information about the neighborhoods' distance to the hyperplane (approximation)
		double avgNeighDist = 0.0;
		// Averages the distance of every fit point from its projection onto the hyperplane. Each
		// term is scaled by 1/n, so the sum is the mean. For example, distances 0.1, 0.2 and 0.3
		// give 0.2. n is at least 1 because the center was appended.
		int numNeighbors = neighborhoodWithCenter.getSize();
		for (int i = 0; i < numNeighbors; i++){
			avgNeighDist = avgNeighDist + 1.0/numNeighbors * PnMLS3D.project3DtoHyperplane(m_geom.getVertex(neighborhoodWithCenter.getEntry(i)), normal, projectedCenter).dist(m_geom.getVertex(neighborhoodWithCenter.getEntry(i)));
		}
		// Records the mean and widens the running range.
		neighborhoodDistances[currentVertex] = avgNeighDist;
		if (avgNeighDist > maximumNeighborhoodDistance){
			maximumNeighborhoodDistance = avgNeighDist;
		}
		if (avgNeighDist < minimumNeighborhoodDistance){
			minimumNeighborhoodDistance = avgNeighDist;
		}
		
		// Compute the value of the MLS Functional
		mlsValues[currentVertex] = PnMLS3D.evaluateMLSFunctional(neighborhoodWithCenter, m_geom, normal, projectedCenter, radius);
		
		// Tracks the range of the functional values for the MLS_ENERGY coloring.
		if (mlsValues[currentVertex] > maxMLSValue){
			maxMLSValue = mlsValues[currentVertex];
		}
		if (mlsValues[currentVertex] < minMLSValue){
			minMLSValue = mlsValues[currentVertex];
		}		
		
		// And plot them in the vtl if necessary
		if (m_visualizeHyperplane) {
			// Builds a quad with corners center ±basis1 ±basis2. The face order 0, 1, 3, 2 visits
			// (+,+), (-,+), (-,-), (+,-), walking around the rectangle instead of across it. The
			// quad's size follows the lengths of the basis vectors.
			PgElementSet hyperplane = new PgElementSet();
			hyperplane.addVertex(PdVector.blendNew(1, projectedCenter, 1,
					basis1, 1, basis2));
			hyperplane.addVertex(PdVector.blendNew(1, projectedCenter,
					-1, basis1, 1, basis2));
			hyperplane.addVertex(PdVector.blendNew(1, projectedCenter,
					1, basis1, -1, basis2));
			hyperplane.addVertex(PdVector.blendNew(1, projectedCenter,
					-1, basis1, -1, basis2));
			hyperplane.addElement(new PiVector(0, 1, 3, 2));			
			hyperplane.showVertices(false);
			hyperplane.showTransparency(true);
			hyperplane.setTransparency(0.5);

			// Adds a separate geometry for each vertex, so a full run with this flag adds one quad
			// per processed vertex.
			addGeometry(hyperplane);
		}

		// Do the local approximation
		projectedCenter = PnMLS3D.polynomialApproximation(m_degreeLocal.getValue(),
				neighborhoodWithCenter, m_geom, normal, basis1, basis2,
				projectedCenter, radius, projectedCenter, m_useDistanceBasedWeights, m_normalWeight_a.getValue(), m_normalWeight_b.getValue());		

		// Finally compute and save the distance between the verex and the
		// projection
		distances[currentVertex] = m_geom.getVertex(centerIndex).dist(
				projectedCenter);
		// Distance from the original vertex to its polynomial projection, tracked for the
		// DISTANCE_TO_PROJECTION coloring.
		if (distances[currentVertex] > maxDistance) maxDistance = distances[currentVertex]; 
		if (distances[currentVertex] < minDistance) minDistance = distances[currentVertex]; 

		// The caller stores this point at index currentVertex of m_projections.
		return projectedCenter;
	}

	/**
	 * Only events from the import model are handled. For code 2, all geometries are cleared and
	 * the imported one is shown, while m_geom stays unchanged. For code 1, geometries are cleared
	 * only if an import exists, and m_geom is shown again. For code 0, a clone of the import
	 * becomes m_geom and is selected.
	 */
	public void actionPerformed(ActionEvent event) {
		// Load any geometry from the file system
		if (event.getSource() == m_import) {
			if (m_import.getConfirm() == 2) {
				removeGeometries();
				if (m_import.getGeometry() != null)
					addGeometry(m_import.getGeometry());

			} else if (m_import.getConfirm() == 1) {
				if (m_import.getGeometry() != null)
					removeGeometries();
				if (m_geom != null)
					addGeometry(m_geom);
			} else if (m_import.getConfirm() == 0) {
				if (getNumGeometries() != 0)
					removeGeometries();
				if (m_import.getGeometry() != null) {
					// Replacing m_geom makes the next runMLS() or computeRadius rebuild the
					// kd-tree.
					m_geom = (PgElementSet) m_import.getGeometry().clone();
					addGeometry(m_geom);
					selectGeometry(m_geom);
				}
			}
		}
	}

	/**
	 * Replaces the input with 1200 random points, 200 on each face of the unit cube, with free
	 * coordinates drawn from [0, 1). It has no elements, so only the points are shown.
	 */
	public void sampleCube() {
		removeGeometries();
		m_geom = new PgElementSet(3);

		for (int i = 0; i < 200; i++) {
			m_geom.addVertex(new PdVector(0, Math.random(), Math.random()));
			m_geom.addVertex(new PdVector(1, Math.random(), Math.random()));
			m_geom.addVertex(new PdVector(Math.random(), 0, Math.random()));
			m_geom.addVertex(new PdVector(Math.random(), 1, Math.random()));
			m_geom.addVertex(new PdVector(Math.random(), Math.random(), 0));
			m_geom.addVertex(new PdVector(Math.random(), Math.random(), 1));
		}

		addGeometry(m_geom);
		selectGeometry(m_geom);

	}
	
	public void color() {
		PuColorMapIf colorMap = new PuColorMapDual();
		// Counts processed vertices in the final coloring loop. It indexes the per-vertex arrays,
		// while i indexes m_geom.
		int currentVertex = 0;

		m_geom.showVertexColors(true);
		m_projections.showVertexColors(true);
		
		/**
		 * Get ready for the two-radii comparison.
		 */
		// Compute the projections with the second radius & save the difference of each projection to the projections.
		// The projections of the whole geometry have to be there already.
		double[] twoRadiiDistances = new double[m_geom.getNumVertices()];
		// Scheme 4 projects every vertex again with the second radius and records how far that
		// projection lies from the stored one. This requires m_projections to hold all vertices,
		// and the method returns early otherwise.
		double maxTwoRadiiDistance = 0.0;
		double minTwoRadiiDistance = Double.POSITIVE_INFINITY;
		
		if (m_colorScheme == 4) {
			System.out.println("Preparing for two-radii comparison coloring");
			// A vertex-count mismatch means a run restricted to marked vertices, where projection
			// indices do not match input indices.
			if (m_projections.getNumVertices() != m_geom.getNumVertices()) {
				PsDebug
						.message("Could not color according to two radii comparison. Run MLS on the whole geometry first.");
				return;
			} else {
				// Do the projection again with the second radius
				for (int i = 0; i < m_geom.getNumVertices(); i++) {
					PsDebug.showStatus("Obtain two-radii coloring from point "
							+ (i + 1) + " of " + (m_geom.getNumVertices()));

					// Get the points
					PiVector neighborhood = m_kdTree.getNearestNeighbors(i, -1,
							m_globalRadius2.getValue(), true);
					// Compute the second projection
					PdVector sndProjection = PnMLS3D.mlsApproximation(
							m_threshold.getValue(), m_maxIterations.getValue(),
							neighborhood, m_geom, m_globalRadius2.getValue(),
							m_geom.getVertex(i), m_degreeLocal.getValue(),
							m_useDistanceBasedWeights,
							m_normalWeight_a.getValue(),
							m_normalWeight_b.getValue());

					// Save the distance between the two projections
					double distance = sndProjection.dist(m_projections
							.getVertex(i));
					// Stored at input index i, and its extremes feed the normalization of scheme
					// 4.
					twoRadiiDistances[i] = distance;
					if (maxTwoRadiiDistance < distance)
						maxTwoRadiiDistance = distance;					
					if (minTwoRadiiDistance > distance)
						minTwoRadiiDistance = distance;					

				}

				// Prints the range of the two-radii differences.
				System.out.println("Maximum: " + maxTwoRadiiDistance);
				System.out.println("Minimum: " + minTwoRadiiDistance);
			}
		}
		
		/**
		 * Compute the maximum & minimum angles between normals in the neighborhoods
		 */
		double[] normalAngles = new double[m_geom.getNumVertices()];
		double maxAngle = 0.0;
		double minAngle = Double.POSITIVE_INFINITY;
		// Scheme 5 averages, over each vertex's neighborhood, the angle between its MLS normal and
		// each neighbor's MLS normal. Both orientations of the neighbor normal are tried and the
		// smaller angle is kept, so a normal 170 degrees off counts as 10.
		if (m_colorScheme == 5) {
			System.out.println("Preparing for average neighborhood normals coloring");
			// Needs a normal for every input vertex, so a run restricted to marked vertices is
			// rejected.
			if (m_normals.getNumVectors() != m_geom.getNumVertices()) {
				PsDebug
						.message("Could not color according to average normals. Run MLS on the whole geometry first.");
				return;
			} else {
				for (int i = 0; i < m_geom.getNumVertices(); i++) {					
					PiVector neighborhood = m_kdTree.getNearestNeighborsRelaxed(i, -1,
							m_globalRadius2.getValue(), false, true);
					double avgAngle = 0;
					for (int j = 0; j < neighborhood.getSize(); j++){
						PdVector normal = m_normals.getVector(neighborhood.getEntry(j));
						double angle1 = PdVector.angle(m_normals.getVector(i), normal);
						// The neighbor normal is negated to measure the angle to the opposite
						// orientation.
						normal.multScalar(-1);
						double angle2 = PdVector.angle(m_normals.getVector(i), normal);
						// Each angle is weighted by 1/size, so the sum is the mean angle.
						if (angle1 <= angle2) avgAngle = avgAngle + angle1*(1.0/neighborhood.getSize());
						else avgAngle = avgAngle + angle2*(1.0/neighborhood.getSize());
					}
					normalAngles[i] = avgAngle;
					if (avgAngle > maxAngle) maxAngle = avgAngle;
					if (avgAngle < minAngle) minAngle = avgAngle;
				}
		}
		}
		
		// Schemes 6 and 7 project each projected point once more and record how far it moves.
		// Scheme 6 fits against the original points, and scheme 7 fits against the projections
		// themselves.
		double maxDoubleProjection = 0;
		double minDoubleProjection = Double.POSITIVE_INFINITY;
		double[] doubleProjectionDistance = new double[m_projections.getNumVertices()];
		int projIndex = 0;
		if (
				(m_colorScheme == 6) || 
				(m_colorScheme == 7)
			) {
			System.out.println("Preparing for double projection coloring");
			// Called with the same arguments as in runMLS(), so the radius is recomputed rather
			// than stored.
			double neighborhoodRadius = computeRadius(m_useGivenRadius, 30, 0.1);
			
			PuKdTree sndProjectionTree = null;
			// The tree is built over the data set the second fit uses, so neighbor indices refer
			// to that set.
			if (m_colorScheme == 6) sndProjectionTree = new PuKdTree(m_geom);
			else sndProjectionTree = new PuKdTree(m_projections);
									
			for (int i = 0; i < m_geom.getNumVertices(); i++) {					
				PsDebug.showStatus("Performing second projection of point "
						+ (i + 1) + " of " + (m_geom.getNumVertices()));
				// projIndex advances only past processed vertices, matching the order of
				// m_projections.
				if (m_markedVerticesOnly && !m_geom.hasTagVertex(i, PsObject.IS_SELECTED)) continue;
				// In scheme 6 the tree holds m_geom, so it is queried by input index. In scheme 7
				// it holds m_projections, so it is queried by projection index.
				PiVector neighborhood = sndProjectionTree.getNearestNeighbors(m_colorScheme == DOUBLE_PROJECTION_WRT_M_GEOM ? i : projIndex, -1,
						neighborhoodRadius, true);
				PdVector sndProjection;
				if (m_colorScheme == 6) {
					sndProjection = PnMLS3D.mlsApproximation(
							m_threshold.getValue(), m_maxIterations.getValue(),
							neighborhood, m_geom, neighborhoodRadius,
							m_projections.getVertex(projIndex), m_degreeLocal.getValue(),
							m_useDistanceBasedWeights,
							m_normalWeight_a.getValue(),
							m_normalWeight_b.getValue());
				} else {
					sndProjection = PnMLS3D.mlsApproximation(
							m_threshold.getValue(), m_maxIterations.getValue(),
							neighborhood, m_projections, neighborhoodRadius,
							m_projections.getVertex(projIndex), m_degreeLocal.getValue(),
							m_useDistanceBasedWeights,
							m_normalWeight_a.getValue(),
							m_normalWeight_b.getValue());
				}
				
				// Movement of the stored projection under a second projection. A point already on
				// the surface moves by almost nothing.
				doubleProjectionDistance[projIndex] = sndProjection.dist(m_projections.getVertex(projIndex));
				if (maxDoubleProjection < doubleProjectionDistance[projIndex])
					maxDoubleProjection = doubleProjectionDistance[projIndex];					
				if (minDoubleProjection > doubleProjectionDistance[projIndex]) 
					minDoubleProjection = doubleProjectionDistance[projIndex];					
				projIndex++;
			}
			
			// Create a histogram
			int order = 8;
			// Buckets each distance by the smallest j from -9 to -1 with d ≤ 10^j, in slot 1-j.
			// For d = 3e-5, every j up to -5 fails and j = -4 succeeds, so the count goes to slot
			// 5, printed as order 10^-4. Distances above 0.1 fall into no slot, and slots 0 and 1
			// stay empty.
			int[] histogram = new int[order+3];
			for (int i = 0; i < doubleProjectionDistance.length; i++) {
				for (int j = -(order+1); j < 0; j++) {
					if (doubleProjectionDistance[i] <= Math.pow(10, j)) {
						histogram[-j+1] = histogram[-j+1] + 1;
						break;
					}
				}
			}
			// Prints the slots from 10 for order 10^-9 down to 2 for order 10^-1.
			System.out.println("Histogram:");
			System.out.println("Of order 10^-"+(order+1)+": "+histogram[order+2]);
			System.out.println("Of order 10^-"+order+": "+histogram[order+1]);
			System.out.println("Of order 10^-"+(order-1)+": "+histogram[order]);
			System.out.println("Of order 10^-"+(order-2)+": "+histogram[order-1]);
			System.out.println("Of order 10^-"+(order-3)+": "+histogram[order-2]);
			System.out.println("Of order 10^-"+(order-4)+": "+histogram[order-3]);
			System.out.println("Of order 10^-"+(order-5)+": "+histogram[order-4]);
			System.out.println("Of order 10^-"+(order-6)+": "+histogram[order-5]);
			System.out.println("Of order 10^-"+(order-7)+": "+histogram[order-6]);
			System.out.println("");
			System.out.println("Maximum projection distance was: "+maxDoubleProjection+", while minimum distance was: "+minDoubleProjection);
		}
		
		// Scheme 8 estimates the larger principal curvature at each processed vertex from its
		// neighborhood and its stored MLS normal.
		double[] curvatures = new double[m_geom.getNumVertices()];
		int normalIndex = 0;
		// Starts at negative infinity because curvature values are compared with a running
		// maximum.
		double maxCurvature = Double.NEGATIVE_INFINITY;
		double minCurvature = Double.POSITIVE_INFINITY;
		if (m_colorScheme == 8) {						
			// get a radius 		
			double radius = computeRadius(m_useGivenRadius, 30, 0.1);						
						
			// normalIndex follows processing order, so it reads the MLS normal computed for this
			// vertex.
			for (int i = 0; i < m_geom.getNumVertices(); i++) {
				PsDebug.showStatus("Computing max. princ. curvature for point "
						+ (i + 1) + " of " + (m_geom.getNumVertices()));
				if (m_markedVerticesOnly && !m_geom.hasTagVertex(i, PsObject.IS_SELECTED)) continue;
				
				// Get the points
				PiVector neighborhood = m_kdTree.getNearestNeighbors(i, -1,
						radius, true);
				
				// The normal comes from m_normals, so this scheme needs a prior runMLS().
				PdVector[] curvatureDirections = computePrincipalCurvatureTaubinDensityInput(i, neighborhood, m_geom, m_normals.getVector(normalIndex));
				
				// The directions come back scaled to their curvature estimates, so the larger
				// length of entries 1 and 2 is the larger curvature magnitude.
				curvatures[normalIndex] = Math.max(curvatureDirections[1].length(), curvatureDirections[2].length());
				
				if (curvatures[normalIndex] > maxCurvature) maxCurvature = curvatures[normalIndex];
				if (curvatures[normalIndex] < minCurvature) minCurvature = curvatures[normalIndex];
				normalIndex++;
			}
			
			// Prints the curvature range used for normalization.
			System.out.println("Found min. Curvature: " + minCurvature + " and max. Curvature: " + maxCurvature);			
		}
		
		// Finally color the points.
		try {

			// Each scheme maps its value to [0, 1] as (v - min) / (max - min) before looking up
			// the color. For example, a distance of 0.3 with range 0.1 to 0.5 maps to 0.5.
			for (int i = 0; i < m_geom.getNumVertices(); i++) {
				if (!m_markedVerticesOnly || m_geom.hasTagVertex(i, 1)) {
				switch (m_colorScheme) {
				case DISTANCE_TO_PROJECTION:
					if (m_colorFeaturesOriginal) m_geom
							.setVertexColor(i, colorMap.getColor(
									(distances[currentVertex] - minDistance)
											/ (maxDistance - minDistance)));
					if (m_colorFeaturesProjection) m_projections.setVertexColor(currentVertex, colorMap.getColor(
							(distances[currentVertex] - minDistance)
									/ (maxDistance - minDistance)));
					break;
				// The cast makes the division floating point. For example, 7 iterations in the
				// range 2 to 12 gives 0.5 instead of 0.
				case NUMBER_ITERATIONS:
					if (m_colorFeaturesOriginal) m_geom.setVertexColor(i, colorMap.getColor(
							(double) (numIterations[currentVertex] - minNumIteration)
									/ (maxNumIteration - minNumIteration)));
					if (m_colorFeaturesProjection) m_projections.setVertexColor(currentVertex, colorMap.getColor(
							(double) (numIterations[currentVertex] - minNumIteration)
									/ (maxNumIteration - minNumIteration)));
					break;
				case AVERAGE_NEIGHBORHOOD_DISTANCE:
					if (m_colorFeaturesOriginal) m_geom
							.setVertexColor(i, colorMap.getColor(
									(neighborhoodDistances[currentVertex]
											- minimumNeighborhoodDistance)
											/ (maximumNeighborhoodDistance
													- minimumNeighborhoodDistance)));
					if (m_colorFeaturesProjection) m_projections.setVertexColor(currentVertex, colorMap.getColor(
							(neighborhoodDistances[currentVertex]
									- minimumNeighborhoodDistance)
									/ (maximumNeighborhoodDistance
											- minimumNeighborhoodDistance)));
					break;
				case MLS_ENERGY:
					if (m_colorFeaturesOriginal) m_geom.setVertexColor(i, colorMap.getColor(
							(mlsValues[currentVertex]
									- minMLSValue)
									/ (maxMLSValue
											- minMLSValue)));
					if (m_colorFeaturesProjection) m_projections.setVertexColor(currentVertex, colorMap.getColor(
							(mlsValues[currentVertex]
									- minMLSValue)
									/ (maxMLSValue
											- minMLSValue)));
					break;
				case TWO_RADII_COMPARISON:
					if (m_colorFeaturesOriginal) m_geom.setVertexColor(i,
							colorMap.getColor((twoRadiiDistances[currentVertex]
									- minTwoRadiiDistance)
									/ (maxTwoRadiiDistance - minTwoRadiiDistance)));
					if (m_colorFeaturesProjection) m_projections.setVertexColor(currentVertex, colorMap
							.getColor((twoRadiiDistances[currentVertex]
									- minTwoRadiiDistance)
									/ (maxTwoRadiiDistance - minTwoRadiiDistance)));
					break;
				case AVERAGE_NEIGHBORHOOD_NORMAL:
					if (m_colorFeaturesOriginal) m_geom.setVertexColor(i,
							colorMap.getColor((normalAngles[currentVertex]
									- minAngle)/ (maxAngle - minAngle)));
					if (m_colorFeaturesProjection) m_projections.setVertexColor(currentVertex, colorMap
							.getColor((normalAngles[currentVertex]
									- minAngle)	/ (maxAngle - minAngle)));
					break;
				case DOUBLE_PROJECTION_WRT_M_GEOM:
				case DOUBLE_PROJECTION_WRT_PROJEC:
					if (m_colorFeaturesOriginal) m_geom.setVertexColor(i,
							colorMap.getColor((doubleProjectionDistance[currentVertex]
									- minDoubleProjection)	/ (maxDoubleProjection - minDoubleProjection)));
					if (m_colorFeaturesProjection) m_projections.setVertexColor(currentVertex, colorMap
							.getColor((doubleProjectionDistance[currentVertex]
									- minDoubleProjection)	/ (maxDoubleProjection - minDoubleProjection)));
					break;
				case MAXIMUM_PRINCIPAL_CURVATURE:
					if (m_colorFeaturesOriginal) m_geom.setVertexColor(i,
							colorMap.getColor((curvatures[currentVertex]
									- minCurvature)	/ (maxCurvature - minCurvature)));
					if (m_colorFeaturesProjection) m_projections.setVertexColor(currentVertex, colorMap
							.getColor((curvatures[currentVertex]
									- minCurvature)	/ (maxCurvature - minCurvature)));
					break;	
				default:
					break;
				}
				currentVertex++;
			}
		
		}
		} catch (Exception e) {
			// If any step of the coloring loop throws, per-vertex colors are switched off and both
			// sets fall back to one global color each: red for the input and green for the
			// projections.
			PsDebug
					.message("Could not recolor the vertices, maybe MLS did not run yet on this point set?");
			m_geom.showVertexColors(false);
			m_geom.setGlobalVertexColor(java.awt.Color.RED);
			m_projections.showVertexColors(false);
			m_projections.setGlobalVertexColor(java.awt.Color.GREEN);
		}

		// Finally update the elementsets
		if (m_colorFeaturesOriginal) m_geom.update(m_geom);
		if (m_colorFeaturesProjection) m_projections.update(m_projections);
	}
	
	/**
	 * A fixed radius returns at once. Otherwise each processed vertex queries growing neighbor
	 * counts, starting at numPoints + 1, and the result is the largest distance from any vertex to
	 * entry 0 of its count query. This is the maximum over all vertices and not a per-vertex
	 * radius.
	 */
	public double computeRadius(boolean useGivenRadius, int numPoints, double minWeight) {
		if (useGivenRadius) return m_globalRadius.getValue();
		
		// Same rebuild rule as in runMLS(), so this also works when called on its own from color()
		// or anatPartition.
		if (m_kdTree == null || m_kdTree.getPointSet() != m_geom) {
			m_kdTree = new PuKdTree(m_geom);
		}
		
		double neighborhoodRadius = 0;
		for (int i = 0; i < m_geom.getNumVertices(); i++) {
			PsDebug.showStatus("Computing h from point "
					+ (i + 1) + " of " + (m_geom.getNumVertices()));
			
			if (!m_markedVerticesOnly || m_geom.hasTagVertex(i, 1)) {
				int currentNumPoints = numPoints;
				double weight = 0;
				// On each pass the tested neighbor sits at index size - numPoints, which is 1 on
				// the first pass with numPoints 30 and count 31, then 2, and so on. The loop ends
				// once the bump weight of that neighbor's distance, relative to the current
				// radius, reaches minWeight.
				do {
					currentNumPoints++;
					
					// get the neighbors
					PiVector neighbors = m_kdTree.getNearestNeighbors(i, currentNumPoints, -1, false);
					
					// Change the radius if the neighbor is too far away
					double radius = m_geom.getVertex(i).dist(m_geom.getVertex(neighbors.getEntry(0)));
					// The global radius only grows, so one sparse region raises it for every
					// vertex.
					if (neighborhoodRadius < radius)
						neighborhoodRadius = radius;

					// test, wether the weight would be low
					if (m_useDistanceBasedWeights) {
						weight = PnWLS.bumpFunction(m_geom.getVertex(i)
								.dist(
										m_geom.getVertex(neighbors
												.getEntry(neighbors.getSize()
														- numPoints))),
								radius);
					} else {
						weight = PnWLS.bumpFunction(m_geom.getVertex(i)
								.dist(
										m_geom.getVertex(neighbors
												.getEntry(neighbors.getSize()
														- numPoints))),
								radius);
					}
				} while (weight < minWeight);
			}
		}
		// The same value is returned to every caller in this run.
		System.out.println("Computed radius: " + neighborhoodRadius);
		return neighborhoodRadius;
	}
	
	// Principal curvature directions from the neighborhood, following Taubin's method
	public static PdVector[] computePrincipalCurvatureTaubinDensityInput(
			int point, PiVector neigh, PgPointSet geom, PdVector normal) {
		// Each neighbor's weight is its edge length times 2π divided by the sum of all edge
		// lengths, so the weights sum to 2π. For example, lengths 1, 1 and 2 give π/2, π/2 and π.
		// A neighbor equal to the point itself gets weight 0.
		PdVector weights = new PdVector(neigh.getSize());

		double edge_sum = 0.0;
		for (int j = 0; j < neigh.getSize(); j++) {
			edge_sum += PdVector.subNew(geom.getVertex(point),
					geom.getVertex(neigh.getEntry(j))).length();
		}
		for (int j = 0; j < neigh.getSize(); j++) {
			weights.setEntry(j, 2 * Math.PI
					* (1 / edge_sum)
					* (PdVector.subNew(geom.getVertex(point),
							geom.getVertex(neigh.getEntry(j))).length()));
		}

		// For each neighbor, e is projected onto the plane orthogonal to the normal and normalized
		// to a tangent direction T. The directional curvature is k = -2(n·e)/|e|², and a matrix
		// built from T and scaled by k·w is added. For example, n = (0,0,1) and e = (1,0,0.1) give
		// k = -0.2/1.01, about -0.198.
		PdMatrix m_i = new PdMatrix(3);
		for (int j = 0; j < neigh.getSize(); j++) {
			PdMatrix m_ij = new PdMatrix(3);
			PdVector e_ij = PdVector.subNew(geom.getVertex(point), geom
					.getVertex(neigh.getEntry(j)));
			PdVector e_ij_tan = new PdVector(3);
			e_ij_tan.blendBase(e_ij, -1 * normal.dot(e_ij), normal);

			e_ij_tan.normalize();
			double k_ij = -2.0 * PdVector.dot(normal, e_ij);
			// The division is skipped for edges shorter than 1e-10, where n·e is essentially 0
			// anyway.
			if (e_ij.length() > 1e-10)
				k_ij /= Math.pow(e_ij.length(), 2.0);
			double w_ij = weights.getEntry(j);
			m_ij.adjoint(e_ij_tan);
			m_ij.multScalar(k_ij * w_ij);

			m_i.add(m_ij);
		}
		// Dividing by 2π offsets the weights' sum of 2π, so the result is a weighted average.
		m_i.multScalar(1 / (2.0 * Math.PI));
		PdVector eValues = new PdVector(geom.getDimOfVertices());
		PdVector[] eVectors = PdVector.realloc(null,
				geom.getDimOfVertices(), geom.getDimOfVertices());
		// Jacobi eigen-decomposition of the 3x3 matrix into eigenvalues and eigenvectors.
		PnJacobi
				.computeEigenvectors(m_i, geom.getDimOfVertices(), eValues,
						eVectors);

		// The eigenvalue of smallest magnitude is set apart from the other two. The remaining pair
		// is converted to curvatures below.
		int maxIndex = eValues.indexOfAbsMax();
		int minIndex = eValues.indexOfAbsMin();
		int middleIndex = -1;

		// Equal indices for largest and smallest magnitude, as when all magnitudes match, fall
		// back to the fixed order 0, 1, 2.
		if (minIndex != maxIndex) {
			for (int k = 0; k < geom.getDimOfVertices(); k++) {
				if (k != maxIndex && k != minIndex)
					middleIndex = k;
			}
		} else {
			minIndex = 0;
			middleIndex = 1;
			maxIndex = 2;

		}

		// Entry 0 holds the set-apart eigenvector scaled to its own eigenvalue.
		eVectors[minIndex].setLength((double) eValues.getEntry(minIndex));

		PdVector[] principalCurvatureDirections = PdVector.realloc(null,
				geom.getDimOfVertices(), geom.getDimOfVertices());
		principalCurvatureDirections[0] = eVectors[minIndex];

		// 3·m1 − m2 and 3·m2 − m1 invert m1 = (3k1 + k2)/8 and m2 = (k1 + 3k2)/8. For example, m1
		// = 0.5 and m2 = 0.125 give k1 = 1.375 and k2 = -0.125.
		if (middleIndex != -1) {
			double m_1 = eValues.getEntry(middleIndex);
			double m_2 = eValues.getEntry(maxIndex);
			eVectors[middleIndex].setLength(3 * m_1 - m_2);
			principalCurvatureDirections[1] = eVectors[middleIndex];
			eVectors[maxIndex].setLength(3 * m_2 - m_1);
			principalCurvatureDirections[2] = eVectors[maxIndex];
		} else {
			// With no middle index, only the largest eigenvector is scaled, to its own eigenvalue,
			// and entry 2 is not set here.
			eVectors[maxIndex].setLength((double) eValues
					.getEntry(maxIndex));
			principalCurvatureDirections[1] = eVectors[maxIndex];
			System.out
					.println("Principal Curvature Taubin: only 2 directions!");
		}

		return principalCurvatureDirections;

	}
	
	/**
	 * Colors each vertex blue or red. A vertex turns red if, within a wider radius, some point
	 * deviates from that vertex's local polynomial by more than a scaled version of the deviation
	 * seen within a tighter radius.
	 */
	public void anatPartition() {				
		System.out.println("Partition according to Ilse.");
		
		// Repeat a compute radius
		double radius = computeRadius(m_useGivenRadius, 30, 0.1);
		
		// run MLS to find projections, normals, bases				
		runMLS();
		
		// Compute the fill-distance
		System.out.println("Computing the fill distance.");
		// anatH becomes the largest nearest-neighbor distance over all vertices.
		anatH = 0.0;
		for (int i = 0; i < m_geom.getNumVertices(); i++){
			PiVector neighbor = m_kdTree.getNearestNeighbors(i, 1, -1, false);
			if (m_geom.getVertex(i).dist(m_geom.getVertex(neighbor.getEntry(0))) > anatH) anatH = m_geom.getVertex(i).dist(m_geom.getVertex(neighbor.getEntry(0)));
		}
		System.out.println("Used fill distance h="+anatH);
		
		// Compute rho
		anatRho = computeRadius(false, 10, 0);
		// rho is computeRadius with 10 points and minimum weight 0, which ignores any fixed radius
		// setting.
		System.out.println("Used rho value rho="+anatRho);
		
		System.out.println("Radius for epsilons: h*rho="+anatH*anatRho);
		
		// compute the max distances for each point
		System.out.println("Computing the epsilons.");
		// For each vertex, epsilon is the largest distance between a point within rho·h and that
		// point's projection onto the vertex's polynomial. The polynomial is built from the stored
		// hyperplane at index i, which matches the vertex only when runMLS() processed all
		// vertices.
		anatEpsilons = new double[m_geom.getNumVertices()];
		for (int i = 0; i < m_geom.getNumVertices(); i++){
			// find points
			PiVector neighborhood = m_kdTree.getNearestNeighbors(i, -1, radius, false);
			PiVector neighborhoodWithCenter = PiVector.copyNew(neighborhood);
			neighborhoodWithCenter.addEntry(i);
			neighborhood = m_kdTree.getNearestNeighbors(i, -1, anatRho*anatH, true);
			
			// compute maximal distance to the projection
			anatEpsilons[i] = -1.0;
			// Starting from -1 makes any real distance, even 0, replace the initial value.
			for (int j = 0; j < neighborhood.getSize(); j++){
				PdVector projectedNeighbor = PnMLS3D.polynomialApproximation(m_degreeLocal.getValue(),
						neighborhoodWithCenter, m_geom, m_normals.getVector(i), m_basis1.getVector(i), m_basis2.getVector(i),
						m_centers.getVertex(i), radius, m_geom.getVertex(neighborhood.getEntry(j)),
						m_useDistanceBasedWeights, m_normalWeight_a.getValue(), m_normalWeight_b.getValue());
				if (m_geom.getVertex(neighborhood.getEntry(j)).dist(projectedNeighbor) > anatEpsilons[i]) {
					anatEpsilons[i] = m_geom.getVertex(neighborhood.getEntry(j)).dist(projectedNeighbor);
				}
			}
		}
		
		// Every vertex starts blue and turns red at the first point within (rho+5)·h that breaks
		// the scaled epsilon.
		m_geom.showVertexColors(true);
		for (int i = 0; i < m_geom.getNumVertices(); i++){
			PiVector neighborhood = m_kdTree.getNearestNeighbors(i, -1, radius, false);
			PiVector neighborhoodWithCenter = PiVector.copyNew(neighborhood);
			neighborhoodWithCenter.addEntry(i);
			m_geom.setVertexColor(i, java.awt.Color.blue);
			
			// Test, wether there is a vertex within the radius (anatRho+5)*anatH whose distance to its projection
			// exceeds the epsilon scaled by ((anatRho+5)/anatRho)^(degree+1)
			neighborhood = m_kdTree.getNearestNeighbors(i, -1, (anatRho+5)*anatH, true);
			for (int j = 0; j < neighborhood.getSize(); j++){
				PdVector projectedNeighbor = PnMLS3D.polynomialApproximation(m_degreeLocal.getValue(),
						neighborhoodWithCenter, m_geom, m_normals.getVector(i), m_basis1.getVector(i), m_basis2.getVector(i),
						m_centers.getVertex(i), radius, m_geom.getVertex(neighborhood.getEntry(j)),
						m_useDistanceBasedWeights, m_normalWeight_a.getValue(), m_normalWeight_b.getValue());
				// The bound grows as ((rho+5)/rho)^(degree+1). For example, rho = 2 and degree 3
				// give 3.5^4, about 150 times epsilon.
				if (m_geom.getVertex(neighborhood.getEntry(j)).dist(projectedNeighbor) > anatEpsilons[i]*Math.pow((anatRho+5)/anatRho, m_degreeLocal.getValue()+1)){
					m_geom.setVertexColor(i, java.awt.Color.red);
					// One violating point is enough, so the remaining neighbors are not checked.
					break;					
				}
			}			
		}
		System.out.println("");
		// Pushes the vertex colors to the display.
		m_geom.update(m_geom);
	}
	
	/**
	 * Takes every visible display geometry as a point set and prints the mean squared error for
	 * each ordered pair, self pairs included. Every visible geometry must be a PgPointSet, or the
	 * cast throws a ClassCastException.
	 */
	public void computeMeanSquaredErrors() {		
		PgGeometryIf[] geometries = this.m_display.getGeometries();
		PgPointSet[] pointSets;
		
		// Counts first, then fills, so the array holds exactly the visible geometries in display
		// order.
		int visible = 0;
		for (int i = 0; i < geometries.length; i++)
			if (geometries[i].isVisible()) visible++;
		
		pointSets = new PgPointSet[visible];
		int current = 0;
		for (int i = 0; i < geometries.length; i++) {
			if (geometries[i].isVisible()) {
				pointSets[current] = (PgPointSet) geometries[i];
				current++;
			}
		}
				
		double[][] error = PnMeanSquaredError.meanSquaredError(pointSets);
		
		// The error matrix is read as error[j][i] for the pair of set j and set i.
		for (int i = 0; i < pointSets.length; i++){
			for (int j = 0; j < pointSets.length; j++){
				System.out.println("MSE "+pointSets[j].getName()+" to "+pointSets[i].getName()+" is: "+error[j][i]);
			}
		}
	}
	
	/**
	 * Method for running experiments with the sigmoid functions for the normals.
	 * 
	 * Does the projections without distance based weights and
	 * without normal based neighborhood cutoff for combinations of the weight-sigmoid 
	 * parameters a and b, and prints the mean squared errors between the visible geometries.
	 */
	public void iterateSigmoidParameters(){
		// Saves every setting the experiment changes so it can be restored at the end.
		Boolean orig_weights = this.m_useDistanceBasedWeights;
		Boolean orig_neighborhood = this.m_useNeighborhoodCutoff;
		Boolean orig_use_radius = this.m_useGivenRadius;
		double orig_a = this.m_normalWeight_a.getValue();
		double orig_b = this.m_normalWeight_b.getValue();
		double orig_radius = this.m_globalRadius.getValue();
			
		this.m_useDistanceBasedWeights = false;
		this.m_useNeighborhoodCutoff = false;
		
		// Runs 5 × 4 = 20 projections. b also takes infinity.
		double[] a_values = new double[]{0.0, 0.25, 0.5, 0.75, 0.9};
		double[] b_values = new double[]{1.0, 2.0, 4.0, Double.POSITIVE_INFINITY};
		
		// Compute a radius
		double neighborhoodRadius = computeRadius(m_useGivenRadius, 30, 0.1);
		m_globalRadius.setValue(neighborhoodRadius);
		m_useGivenRadius = true;
		
		System.out.println("Start Experiments");
		
		// Each runMLS() removes the previous projection set before adding its own, so each error
		// report compares the newest projections with the other visible geometries.
		for (double a : a_values){
			for (double b : b_values){
				System.out.println("a="+a+", b="+b);
				
				// Save parameters
				this.m_normalWeight_a.setValue(a);
				// Set before each run because runMLS() reads both weights inside every per-vertex
				// fit.
				this.m_normalWeight_b.setValue(b);
				
				// We run the MLS
				runMLS();
				
				// Compute the Mean-Squared-Errors
				computeMeanSquaredErrors();
				
				System.out.println("");
			}
		}
		
		System.out.println("Finished Experiments");
		// Reset the values
		this.m_useDistanceBasedWeights = orig_weights;
		this.m_useNeighborhoodCutoff = orig_neighborhood;
		this.m_normalWeight_a.setValue(orig_a);
		this.m_normalWeight_b.setValue(orig_b);
		this.m_useGivenRadius = orig_use_radius; 
		this.m_globalRadius.setValue(orig_radius);
	}
}
