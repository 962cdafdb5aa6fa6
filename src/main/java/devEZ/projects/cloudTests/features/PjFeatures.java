package devEZ.projects.cloudTests.features;

import dev.numeric.PnPCA;
import dev.util.kdtree.PuKdTree;

import devEZ.tools.C;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Random;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.loader.PjImportModel;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvViewerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/*
 * Project computing point energies of a point cloud, smoothing it and
 * partitioning it. Listens to events of the model importer.
 */
public class PjFeatures extends PjProject implements ActionListener {
	/**
	 * Path relative to the code base. The no-argument constructor prepends the code base, but
	 * start() loads this path as it is.
	 */
	static String m_defFileName = "models/cube.obj";
	protected String m_fileName;
	protected PjImportModel m_import;
	
	protected PuInteger kSlider;
	protected PuInteger m1Slider;
	protected PuInteger m2Slider;
	PuInteger iterSlider;
	PuDouble muSlider;

	public PjFeatures() {
		this(PsConfig.getCodeBase() + m_defFileName);
	}

	public PjFeatures(String fileName) {
		// The superclass receives the name before the null replacement. Only m_fileName and the
		// importer get the placeholder.
		super(fileName);
		if (fileName == null) {
			fileName = "Unknown file name"; // avoid NullPointerException
		}
		m_fileName = fileName;

		// Create importer with default settings.
		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(1);

		m_import.setFileName(fileName);
		// Importer events arrive in actionPerformed.
		m_import.addActionListener(this);

		// Only needed if this is the final class within inheritance.
		if (getClass() == PjFeatures.class)
			init();
	}

	/**
	 * Needs m_geom to be a point set and init() to have created the sliders. Neighbourhoods and
	 * energies are computed once and reused in every smoothing iteration, even though the points
	 * move.
	 */
	public void coreMethod() {
		// Initialize point cloud and key parameters
		PgPointSet pts = (PgPointSet) m_geom;
		int nov = pts.getNumVertices();
		int k = kSlider.getValue();
		int m1 = m1Slider.getValue();
		int m2 = m2Slider.getValue();
		double mu = muSlider.getValue();
		
		// Initialize neighbourhoodIndices of points.
		PiVector[] nhd = new PiVector[nov];
		PuKdTree tree = new PuKdTree(pts);
		for (int i = 0; i < nov; i++){
			nhd[i] = tree.getNearestNeighbors(i, k, -1, true);
		}
		
		// Calculate energy of all neighborhoods
		PdVector energies = new PdVector(nov);
		for (int i = 0; i < nov; i++){
			energies.setEntry(i, getEnergy(PnPCA.getPrincipalValues(pts, nhd[i]).m_data, m1, m2));
		}
		
		// Color the point cloud according to its energy
		double min = energies.min();
		double max = energies.max();
		for (int i = 0; i < nov; i++){
			pts.setVertexColor(i, C.interpolateColor(Color.WHITE, Color.RED, min, max, energies.getEntry(i)));
		}

		int numOfIterations = iterSlider.getValue();
		// Positions are replaced only after all vertices are computed, so every vertex in one
		// iteration uses the previous positions.
		PdVector[] newPoints = new PdVector[nov];
		double thetaSum = 0;
		double theta;
		for (int iter = 0; iter < numOfIterations; iter++){
			// calculate new positions of the points
			for (int i = 0; i < nov; i++){
				PdVector newPoint = new PdVector(3);
				
				thetaSum = 0;
				
				// calculate theta for each neighbour
				for (int j : nhd[i].m_data){
					// The weight is 1 - |x - x_m|. For example, energies 0.3 and 0.5 give 0.8. A
					// difference above 1 gives a negative weight.
					theta = theta(energies.getEntry(j), energies.getEntry(i));
					thetaSum += theta;
					newPoint.add(theta, pts.getVertex(j));
				}
				// normalize by the sum of thetas
				newPoint.multScalar((double) 1 / thetaSum);
				// New position = p + mu * (average - p). With mu = 0.1, p = 0 and average = 1, the
				// point moves to 0.1.
				newPoints[i] = PdVector.blendNew(1.0, pts.getVertex(i), mu, PdVector.subNew(newPoint, pts.getVertex(i)));
			}

			pts.setVertices(newPoints);
		}

		
		pts.showVertices(true);
		pts.setGlobalVertexSize(10);
		pts.showVertexColors(true);
		m_display.update(pts);
	} // coreMethod
	
	/**
	 * The iteration slider sets the target cloud count here. Clouds are coloured from blue to red
	 * by their index.
	 */
	public void partitionOld2(){
		// Initialize point cloud
		PgPointSet pts = (PgPointSet) m_geom;
		
		Partition partition = new Partition(pts);

		partition.setK(kSlider.getValue());
		partition.setM1(m1Slider.getValue());
		partition.setM2(m2Slider.getValue());
		partition.setFinalNumOfClouds(iterSlider.getValue());
		
		partition.generatePartition();
		
		PiVector[] clouds = partition.getClouds();
		int noc = clouds.length;
		Color[] colors = C.colorInterpolation(Color.blue, Color.red, noc);
		for (int i = 0; i < noc; i++){
			for (int j : clouds[i].m_data){
				pts.setVertexColor(j, colors[i]);
			}
		}
		
		pts.showVertexColors(true);
		pts.setGlobalVertexSize(7);
		pts.showVertices(true);
		
		

		m_display.update(pts);
	} // partitionOld2
	
	public void partitionOld(){
		// Initialize point cloud
		PgPointSet pts = (PgPointSet) m_geom;
		int nov = pts.getNumVertices();
		PiVector[] nhd = new PiVector[nov];
		// Neighbourhoods use a radius of 0.4 instead of a neighbour count.
		double r = 0.4;
		
		// Initialize neighbourhoodIndices of points.
		PuKdTree tree = new PuKdTree(pts);
		
		ArrayList<Integer> proc = new ArrayList<>();
		ArrayList<Integer> fin = new ArrayList<>();
		for (int i = 0; i < nov; i++){
			proc.add(i);
			nhd[i] = tree.getNearestNeighbors(i, -1, r, true);
		}
		
		Random rdm = new Random();
		while (!proc.isEmpty()){
			// The Random instance is unseeded, so the chosen points differ on each call.
			int next = proc.get(rdm.nextInt(proc.size()));
			fin.add(next);
			for (int i : nhd[next].m_data){
				if (proc.contains(i)){
					proc.remove(proc.indexOf(i));
				}
			}
		}
		
		PgPolygonSet poly = new PgPolygonSet(3);
		int nop = fin.size();
		for (int j = 0; j < nop; j++){
			poly.addVertex(pts.getVertex(fin.get(j)));
		}
		
		// Connect chosen points whose neighbourhoods overlap
		for (int i = 0; i < nop-1; i++){
			for (int j = i+1; j < nop; j++){
				PiVector con = PiVector.concatNew(nhd[fin.get(i)], nhd[fin.get(j)]);
				con.sort();
				con.removeSuccessiveDuplicates();
				// Neighbourhoods overlap when removing duplicates shrinks the joined list. Sizes 5
				// and 4 with one shared index leave 8 entries, which is below 9, so an edge is
				// added.
				if (con.getSize() < nhd[fin.get(i)].getSize() + nhd[fin.get(j)].getSize()) {
					// Polygon indices refer to positions in fin, which is the order of the polygon
					// set's vertices, not to the original vertex indices.
					poly.addPolygon(new PiVector(i,j));
				}
			}
		}
		

		m_display.addGeometry(poly);
		m_display.update(poly);
	}
	
	/**
	 * Grows a segment from the first marked vertex along arrows to neighbours of equal or higher
	 * energy. At least one vertex must be marked.
	 */
	public void partitionOld3(){
		// Initialize point cloud and key parameters
		PgPointSet pts = (PgPointSet) m_geom;
		int nov = pts.getNumVertices();
		int k = kSlider.getValue();
		int m1 = m1Slider.getValue();
		int m2 = m2Slider.getValue();
		double mu = muSlider.getValue();
		
		// Initialize neighbourhoodIndices of points.
		PiVector[] nhd = new PiVector[nov];
		PuKdTree tree = new PuKdTree(pts);
		for (int i = 0; i < nov; i++){
			nhd[i] = tree.getNearestNeighbors(i, k, -1, true);
		}
		
		// Calculate energy of all neighborhoods
		PdVector energies = new PdVector(nov);
		for (int i = 0; i < nov; i++){
			energies.setEntry(i, getEnergy(PnPCA.getPrincipalValues(pts, nhd[i]).m_data, m1, m2));
		}
		
		// Color the point cloud according to its energy
		double min = energies.min();
		double max = energies.max();
		for (int i = 0; i < nov; i++){
			pts.setVertexColor(i, C.interpolateColor(Color.WHITE, Color.RED, min, max, energies.getEntry(i)));
		}

		// Choose valid neighbors
		int arrowCounter;
		int non;
		PiVector[] arrows = new PiVector[nov];
		for (int i = 0; i < nov; i++){
			arrowCounter = 0;
			// Only the first size - 1 neighbour entries are used for arrows.
			non = nhd[i].getSize() - 1;
			boolean[] validArrow = new boolean[non];
			arrows[i] = new PiVector();
			// Vertices with the maximum energy keep an empty arrow list, so growth ends at them.
			if (energies.getEntry(i) != max){
				for (int j = 0; j < non; j++){
					if (energies.getEntry(i) <= energies.getEntry(nhd[i].getEntry(j))){
						validArrow[j] = true;
						arrowCounter++;
					}
					else {
						validArrow[j] = false;
					}
				}
				arrows[i] = new PiVector(arrowCounter);
				for (int j = 0; j < non; j++){
					// The counter runs down, so arrows are stored in reverse neighbour order.
					if (validArrow[j])
						arrows[i].setEntry(--arrowCounter, nhd[i].getEntry(j));
				}
			}
		}
		
		// Start from the first marked vertex
		int selectedPoint = pts.getMarkedVertices()[0];
		
		// Run Algorithm
		int index;
		ArrayList<Integer> process = new ArrayList<>();
		boolean[] segm = new boolean[nov];
		process.add(selectedPoint);
		while (!process.isEmpty()){
			// The queue is processed breadth-first from the head. The contains check and segm keep
			// each vertex from being queued twice.
			index = process.get(0);
			segm[index] = true;
			for (int i : arrows[index].m_data){
				if (!(process.contains(i) || segm[i]))
					process.add(i);
			}
			process.remove(0);
		}

		// Color the point cloud according to the segment
		for (int i = 0; i < nov; i++){
			if (segm[i])
				pts.setVertexColor(i, C.DGD_BLUE);
			else
				pts.setVertexColor(i, Color.white);
		}
		
		pts.showVertices(true);
		pts.setGlobalVertexSize(10);
		pts.showVertexColors(true);
		m_display.update(pts);
	} // partitionOld3
	
	double theta(double x, double x_m){
		if (x > x_m){
			return -x + 1 + x_m;
		}
		else {
			return x + 1 - x_m;
		}
	}
	
	
	
	/**
	 * Computes (l1/l0 - 1)^m1 + 1 - (l2/l0 - 1)^m2. With l = (4, 2, 1) and m1 = m2 = 2, that is
	 * 0.25 + 1 - 0.5625 = 0.6875. If l0 = 0, the result is infinite or NaN.
	 */
	double getEnergy(double[] l, int m1, int m2){
		// Eigenvalues: l[0] >= l[1] >= l[2]
		return (Math.pow((l[1] / l[0]) - 1, m1) + 1 - Math.pow((l[2] / l[0])  - 1, m2));
	}

	@Override
	public void init() {
		super.init();
		
		kSlider = new PuInteger("k");
		kSlider.addUpdateListener(this);
		// k ranges from 1 to 100 and defaults to 8, which matches Partition's default.
		kSlider.setDefBounds(1, 100, 1, 1);
		kSlider.setDefValue(8);
		kSlider.init();
		
		m1Slider = new PuInteger("m1");
		m1Slider.addUpdateListener(this);
		m1Slider.setDefBounds(0, 10, 2, 2);
		m1Slider.setDefValue(2);
		m1Slider.init();
		
		m2Slider = new PuInteger("m2");
		m2Slider.addUpdateListener(this);
		m2Slider.setDefBounds(0, 10, 2, 2);
		m2Slider.setDefValue(2);
		m2Slider.init();
		
		iterSlider = new PuInteger("#iteration");
		iterSlider.addUpdateListener(this);
		// With 0 iterations, coreMethod only colours the points. partitionOld2 reads this slider
		// as its target cloud count.
		iterSlider.setDefBounds(0, 50, 1, 2);
		iterSlider.setDefValue(10);
		iterSlider.init();
		
		muSlider = new PuDouble("mu");
		muSlider.addUpdateListener(this);
		muSlider.setDefBounds(0.0, 1.0, 0.1, 0.2);
		muSlider.setDefValue(0.1);
		muSlider.init();
	} // init

	/**
	 * This method is only needed in case the project is used as applet.
	 */
	@Override
	public void start() {
		super.start();

		// Get parent applet in case the project is used as an applet.
		PvViewerIf viewer = getViewer();
		m_display.setBackgroundColor(Color.WHITE);

		// Check if project is used as applet and whether an external geometry
		// file is specified by html page.
		if (viewer != null) {
			// try to get filename from applet parameter
			String model = viewer.getParameter("model");
			if (model != null) {
				// Append path in front of filename.
				m_fileName = PsConfig.getCodeBase() + model;
			}
		}
		m_import.load(m_fileName);

		// Check whether geometry is added to the display yet.
		if (m_import.getGeometry() instanceof PgElementSet
				|| m_import.getGeometry() instanceof PgPointSet
				|| m_import.getGeometry() instanceof PgPolygonSet) {
			addGeometry(m_import.getGeometry());
			// Fit display to area spanned by geometry.
			fitDisplays();
		}
		
		// Set geometry.
		m_geom = (PgPointSet) m_import.getGeometry();
		afterGeomLoaded();
	} // start


	@Override
	public boolean setGeometry(PgGeometryIf geom) {
		// Throws ClassCastException for any geometry that is not a point set, and otherwise always
		// returns true.
		m_geom = (PgPointSet) geom;
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Something to do if import is called?
		if (event.getSource() == m_import) {
			PsDebug.notify("(m_import): called");
			if (m_import.getConfirm() == 2) {
				// Add imported geometry to display if it is not yet part of
				// display list
				if (m_import.getGeometry() instanceof PgElementSet
						|| m_import.getGeometry() instanceof PgPointSet
						|| m_import.getGeometry() instanceof PgPolygonSet) {
					addGeometry(m_import.getGeometry());
					// Fit display to area spanned by geometry.
					fitDisplays();
				}
			} else if (m_import.getConfirm() == 1) {
				// Fit display to area spanned by geometry.
				fitDisplays();
			} else if (m_import.getConfirm() == 0) {
				// Use imported geometry as point set and add it to the display.
				m_geom = (PgPointSet) m_import.getGeometry();
				// If addGeometry fails, the method returns before afterGeomLoaded runs.
				if (!addGeometry(m_geom)) 
					return;
			}
			// Fit display to area spanned by geometry.
			fitDisplays();
			}
		// Set geometry.
		m_geom = (PgPointSet) m_import.getGeometry();
		// This runs for events from any source, not only the importer.
		afterGeomLoaded();
	}
	
	public void afterGeomLoaded(){
		System.out.println("Loaded geometry: " + m_fileName);
		m_geom = (PgPointSet) m_import.getGeometry();
		
	}
	
	/**
	* Load geometry from specified path.
	*/
	public void load(String filepath) {
		
		// m_fileName is set before loading, so the log shows the new path even if the load fails.
		m_fileName = filepath;
		
		m_import.load(m_fileName);
		// Check whether geometry is added to the display yet.
		if (m_import.getGeometry() instanceof PgElementSet
				|| m_import.getGeometry() instanceof PgPointSet
				|| m_import.getGeometry() instanceof PgPolygonSet) {
			addGeometry(m_import.getGeometry());
			// Fit display to area spanned by geometry.
			fitDisplays();
		}

		afterGeomLoaded();
		
	}

	
	@Override
	public boolean update(Object event) {
		// Slider changes need no immediate action.
		if (event == kSlider) {
		} else if (event == m1Slider) {
		} else if (event == m2Slider) {
		} else {
			// Changes from k, m1 and m2 are consumed here. Iteration and mu changes go to the
			// superclass.
			return super.update(event);
		}
		return true;
	} // update
	
} // class
