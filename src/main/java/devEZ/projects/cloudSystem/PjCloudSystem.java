/*
 * Loads a point set into a JavaView display and lets the user group marked vertices into clouds,
 * each with a barycenter and a principal-component normal kept in a shared CloudSystem. Clouds can
 * be saved to and loaded from a text file, linked into a cycle graph, and triangulated cloud by
 * cloud in their own plane into one colored mesh. Surface reconstruction fits a polynomial height
 * field per cloud by weighted least squares and either moves the existing vertices onto these fits
 * or samples new points on them. afterGeomLoaded must run before any cloud operation, since it
 * binds pts and creates cs.
 */
package devEZ.projects.cloudSystem;

import dev.numeric.PnPCA;
import dev.util.kdtree.PuKdTree;

import devEZ.projects.cloudSystem.CloudSystem.Cloud;
import devEZ.projects.cloudSystem.CloudSystem.nhdRelation;
import devEZ.projects.cloudSystem.ConvexHull2DJarvisMarch.Point;
import devEZ.tools.C;
import devEZ.tools.Quaternion;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.geom.PuCleanMesh;
import jv.loader.PjImportModel;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvViewerIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnMatrix;

/**
 * Project for building cloud systems on a point set, meshing them and reconstructing the surface.
 */

public class PjCloudSystem extends PjProject implements ActionListener {

	/**
	 * Path relative to the code base; the no-argument constructor prefixes it with
	 * PsConfig.getCodeBase().
	 */
	static String m_defFileName = "models/cloudTests/fandisk.obj";
	protected String m_fileName;
	protected PjImportModel m_import;

	/**
	 * Selects the index of the current cloud; its upper bound is kept at the number of clouds
	 * minus one by cloudGen_updateCloudSlider.
	 */
	protected PuInteger m_cloudSlider;
	/**
	 * Requested total degree of the fitted polynomial; recon_wls adds one internally before
	 * building the basis.
	 */
	protected PuInteger m_polynomialDegree;
	/**
	 * Neighbor count for the PCA behind the per-vertex energies.
	 */
	protected PuInteger m_k;

	/**
	 * Set to the loaded geometry in afterGeomLoaded; every cloud index refers to a vertex of this
	 * set.
	 */
	PgPointSet pts;

	/**
	 * When true, reconstruction samples a grid on each cloud's fit instead of moving the existing
	 * vertices.
	 */
	boolean resample = false;
	/**
	 * When true, overlap points are blended with energy-based weights instead of equal weights.
	 */
	boolean weighting = false;
	/**
	 * Grid subdivisions per axis in resampling, giving (h+1)² candidate points, 121 for h = 10.
	 */
	int h = 10;

	/**
	 * One value per vertex, filled by recon_generateEnergies and divided by its maximum.
	 */
	PdVector energies;

	/**
	 * Recreated on every geometry load, so loading discards all existing clouds.
	 */
	protected CloudSystem cs;

	/**
	 * Constructor.
	 * Attention: Geometry not added by default.
	 */
	public PjCloudSystem() {
		this(PsConfig.getCodeBase() + m_defFileName);
	}

	/** 
	 * Constructor with file name.
	 * Attention: Geometry not added by default.
	 */
	public PjCloudSystem(String filename) {
		super(filename);
		// The superclass has already received the original value; only the local name and the
		// importer get the placeholder.
		if(filename == null) filename = "Unknown file name";
		m_fileName = filename;
		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(1);
		m_import.setFileName(filename);
		m_import.addActionListener(this);
		// Subclasses are not initialized here and must call init themselves.
		if(getClass() == PjCloudSystem.class) init();
	}

	/** 
	 * Initialize this project setting all project parameter.
	 */
	@Override
	public void init() {
		super.init();
		m_cloudSlider = new PuInteger("Clouds");
		m_cloudSlider.addUpdateListener(this);
		// The cloud slider starts with range 0 to 0 and is widened as clouds are added or loaded.
		m_cloudSlider.setDefBounds(0, 0, 1, 1);
		m_cloudSlider.setDefValue (0);
		m_cloudSlider.init();
		m_polynomialDegree = new PuInteger("Degree");
		m_polynomialDegree.addUpdateListener(this);
		m_polynomialDegree.setDefBounds(0, 4, 1, 1);
		m_polynomialDegree.setDefValue (2);
		m_polynomialDegree.init();
		m_k = new PuInteger("k");
		m_k.addUpdateListener(this);
		m_k.setDefBounds(0, 100, 1, 1);
		m_k.setDefValue (16);
		m_k.init();
	}

	/**
	 * Start function for the project.
	 * Loads and adds the default geometry.
	 */
	@Override
	public void start() {
		super.start();

		PvViewerIf viewer = getViewer();
		m_display.setBackgroundColor(Color.WHITE);
		m_display.setLightingModel(0);

		if (viewer != null) {
			// An applet parameter named "model" overrides the file name, again resolved against
			// the code base.
			String model = viewer.getParameter("model");
			if (model != null) {
				m_fileName = PsConfig.getCodeBase() + model;
			}
		}

		m_import.load(m_fileName);
		if (m_import.getGeometry() instanceof PgElementSet ||
				m_import.getGeometry() instanceof PgPointSet ||
				m_import.getGeometry() instanceof PgPolygonSet) {
			addGeometry(m_import.getGeometry());
			fitDisplays();
		}
		// The cast requires the imported geometry to be a PgPointSet or a subclass of it,
		// otherwise a ClassCastException is thrown.
		m_geom = (PgPointSet)m_import.getGeometry();
		afterGeomLoaded();
	}


	/**
	 * Use this function to set a new geometry in your project.
	 */
	public boolean setGeometry(PgGeometryIf geom) {
		// Only stores the geometry; pts and cs are not rebuilt, so cloud operations still use the
		// previous set until afterGeomLoaded runs.
		m_geom = (PgPointSet)geom;
		return true;
	}

	/**
	 * This routine is called when a button in an information panel is hit.
	 * Register this class to all information panels requiring action.
	 */

	public void actionPerformed(ActionEvent ae) {
		// Confirm code 2 adds the geometry, 1 only refits the displays, 0 replaces the current
		// geometry; the lines after this block run for every action event, not only import ones.
		if (ae.getSource()==m_import) {
			PsDebug.notify("(m_import): called");
			if (m_import.getConfirm() == 2) {
				// add the geometry loaded
				if (m_import.getGeometry() instanceof PgElementSet ||
						m_import.getGeometry() instanceof PgPointSet ||
						m_import.getGeometry() instanceof PgPolygonSet) {
					addGeometry(m_import.getGeometry());
					fitDisplays();
				}
			}
			else if(m_import.getConfirm() == 1) {
				fitDisplays();
			}
			else if (m_import.getConfirm() == 0){
				// replace the geometry loaded
				m_geom = (PgPointSet)m_import.getGeometry();
				// If the display refuses the geometry, the method returns before refitting and
				// before afterGeomLoaded, so pts and cs stay unchanged.
				if(!addGeometry(m_geom)) return;
			}
			fitDisplays();
		}
		m_geom = (PgPointSet)m_import.getGeometry();

		afterGeomLoaded();
	}

	public void afterGeomLoaded(){
		System.out.println("Loaded geometry: " + m_fileName);
		if (m_import.getGeometry() instanceof PgElementSet ) {
			PgElementSet m = (PgElementSet)m_import.getGeometry();
			m.showElementColors(false);
			m.setGlobalElementColor(Color.white);
		}

		m_geom = (PgPointSet)m_import.getGeometry();
		pts = (PgPointSet)m_geom;
		pts.showVertexColors(true);
		pts.showVertices(true);
		// The second argument is passed as null; a fresh system means the slider and colors no
		// longer match any clouds until they are rebuilt.
		cs = new CloudSystem(pts,null);
		pts.setGlobalVertexSize(10.0);
		m_display.update(pts);
	}

	/**
	 * Loads the data set specified.
	 * @param filepath the directory of the data set
	 */
	public void load(String filepath) {
		C.removeAllGeometriesBut(m_display, "");

		m_fileName = filepath;
		m_import.load(m_fileName);
		if (m_import.getGeometry() instanceof PgElementSet ||
				m_import.getGeometry() instanceof PgPointSet ||
				m_import.getGeometry() instanceof PgPolygonSet) {
			addGeometry(m_import.getGeometry());
			fitDisplays();
		}
		afterGeomLoaded();
	}

	/**
	 * Changes to degree or k are consumed without redrawing; their values are read the next time
	 * reconstruction or energy generation runs.
	 */
	public boolean update(Object event) {
		if(event == m_polynomialDegree){
			return true;
		}else if(event == m_k){
			return true;
		}

		// Reaching this line requires pts to be loaded, since any other event reads its vertex
		// count.
		int nov = pts.getNumVertices();

		if(event == m_cloudSlider){
			int val = m_cloudSlider.getValue();
			for(int i = 0; i < nov; i++){
				// Highlights the cloud picked by the slider in red and everything else in white;
				// contains is checked once per vertex, so cost grows with vertex count times cloud
				// size.
				if(cs.getClouds().get(val).getPointIndices().contains(i)){
					pts.setVertexColor(i, Color.red);
				}
				else{
					pts.setVertexColor(i, Color.white);
				}
			}
			m_display.update(pts);
			return true;
		}

		return super.update(event);
	}

	/**
	 * After the reset the slider range collapses to 0 to 0 and all vertices turn white.
	 */
	public void cloudGen_resetClouds(){
		cs.resetClouds();
		cloudGen_updateCloudSlider(0);
		cloudGen_colorClouds();
	}

	public void cloudGen_addCloud(){
		Cloud cloud = cs.new Cloud();
		cloud.setReferencePointSet(pts);
		// The new cloud consists of the currently marked vertices.
		cloud.setPointIndices(new PiVector(pts.getMarkedVertices()));
		cloud.setCloudCenter(PnPCA.getBarycenter(pts, cloud.getPointIndices()));
		// The principal component at index 2 is used as the cloud normal; it is the direction
		// later rotated onto the z axis.
		cloud.setCloudNormal(PnPCA.getPrincipalComponents(pts, cloud.getPointIndices())[2]);
		cloud.getCloudNormal().normalize();

		cs.getClouds().add(cloud);

		// Moves the slider range so the new cloud is the last selectable index.
		cloudGen_updateCloudSlider(cs.getClouds().size() - 1);

		cloudGen_colorClouds();

		int nov = pts.getNumVertices();
		for(int i = 0; i < nov; i++){
			// Clears tag 1, the tag cloudGen_getCloud sets, so these vertices do not carry over
			// into the next cloud.
			pts.getVertex(i).clearTag(1);
		}
		m_display.update(pts);
	}

	public void cloudGen_saveClouds(){
		try {
			// One line per cloud, each index followed by a space, in a file named after the
			// geometry; for example a cloud {3, 7, 9} is written as "3 7 9 ".
			BufferedWriter out = new BufferedWriter(new FileWriter("models/cloudTests/" + m_geom.getName() + ".cl"));

			for(int i = 0; i < cs.getClouds().size(); i++){
				Cloud cloud = cs.getCloud(i);
				for(int indexIndex: cloud.getPointIndices().m_data){
					out.write(indexIndex + " ");					
				}
				out.write("\n");	
			}


			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the format written by cloudGen_saveClouds; existing clouds are cleared only once the
	 * file has been opened, so a missing file leaves them in place.
	 */
	public void cloudGen_loadClouds(){
		try (BufferedReader in = new BufferedReader(new FileReader("models/cloudTests/" + m_geom.getName()
					+ ".cl"))) {
			cs.resetClouds();

			String line = in.readLine();
			while(line != null){
				// Trailing empty tokens are dropped by split, so "3 7 9 " gives three entries; an
				// empty line gives one empty token, which Integer.parseInt rejects with a
				// NumberFormatException that the IOException handler does not catch.
				String[] elements = line.split(" ");
				PiVector indices = new PiVector(elements.length);
				for(int i = 0; i < elements.length; i++){
					indices.setEntry(i, Integer.parseInt(elements[i]));					
				}

				Cloud cloud = cs.new Cloud();
				cloud.setPointIndices(indices);
				cloud.setReferencePointSet(pts);
				cloud.setCloudCenter(PnPCA.getBarycenter(pts, indices));
				cloud.setCloudNormal(PnPCA.getPrincipalComponents(pts, indices)[2]);
				cloud.getCloudNormal().normalize();
				cs.addCloud(cloud);

				line = in.readLine();
			}
			in.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// With no clouds loaded the slider's upper bound becomes -1.
		cloudGen_updateCloudSlider(cs.getClouds().size() - 1);
		cloudGen_colorClouds();
	}

	public void cloudGen_removeCloud(){
		if(cs.getClouds().isEmpty() || cs.getClouds() == null){return;}
		// Removes the cloud at the slider position, then shrinks the slider range to the new
		// count.
		cs.removeCloud(m_cloudSlider.getValue());
		cloudGen_updateCloudSlider(cs.getClouds().size() - 1);
		cloudGen_colorClouds();
	}

	public void cloudGen_colorClouds(){
		int nov = pts.getNumVertices();
		// Counts how many clouds contain each vertex; an index listed twice in one cloud counts
		// twice.
		int[] count = new int[nov];

		for(Cloud cloud: cs.getClouds()){
			for(int i: cloud.getPointIndices().m_data){
				count[i]++;
			}
		}

		for(int i = 0; i < nov; i++){
			// Colors by count: 0 white, 1 orange, 2 light blue, 3 or more dark blue.
			switch(count[i]){
			case 0: pts.setVertexColor(i, Color.white); break;
			case 1: pts.setVertexColor(i, C.DGD_ORANGE); break;
			case 2: pts.setVertexColor(i, C.DGD_LIGHT_BLUE); break;
			default: pts.setVertexColor(i, C.DGD_DARK_BLUE); break;
			}
		}
		m_display.update(pts);
	}

	public void cloudGen_getCloud(){
		for(int i : cs.getClouds().get(m_cloudSlider.getValue()).getPointIndices().m_data){
			// Tags the selected cloud's vertices with tag 1 so they can be edited and then passed
			// back through cloudGen_updateCloud.
			pts.getVertex(i).setTag(1);
		}
		m_display.update(pts);
	}

	public void cloudGen_updateCloud(){
		Cloud cloud = cs.getClouds().get(m_cloudSlider.getValue());
		// Adds the marked vertices to the cloud picked by the slider, then clears tag 1 on all its
		// members and recomputes its center and normal from the enlarged set.
		for(int i: pts.getMarkedVertices()){
			cloud.addPointIndex(i);
		}
		for(int i: cloud.getPointIndices().m_data){
			pts.getVertex(i).clearTag(1);
		}
		cloud.setCloudCenter(PnPCA.getBarycenter(pts, cloud.getPointIndices()));
		cloud.setCloudNormal(PnPCA.getPrincipalComponents(pts, cloud.getPointIndices())[2]);
		cloud.getCloudNormal().normalize();

		cloudGen_colorClouds();
	}

	public void cloudGen_updateCloudSlider(int max){
		// The new bounds are pushed to the slider's panels right away.
		m_cloudSlider.setBounds(0, max);
		m_cloudSlider.updatePanels(m_cloudSlider);
	}

	public void cloudGen_setNhdRelation(String data){
		switch(data){
		case "INTERSECTION": cs.setNeighborhoodRelation(nhdRelation.INTERSECTION); break;
		case "DISJOINT_COMBINATORIAL": cs.setNeighborhoodRelation(nhdRelation.DISJOINT_COMBINATORIAL); break;
		// Unrecognized names are ignored; cloudGen_genClouds sets the relation back to
		// INTERSECTION, so a choice made here is replaced whenever meshing or reconstruction runs.
		default: return;
		}
	}

	public void cloudGen_genClouds(){
		// Removes any previous "Graph" geometry before the new cycle graph is generated and shown.
		C.removeGeometry(m_display, "Graph");
		cs.setNeighborhoodRelation(nhdRelation.INTERSECTION);
		cs.generateCyclesAndGraph();
		m_display.addGeometry(cs.getGraph());
		m_display.update(cs.getGraph());
	}

	public void cloudGen_getGraphIsSpherical(){
		if(cs.getClouds() == null || cs.getClouds().isEmpty()){
			C.w("Warning: There are no clouds.");
			return;
		}
		cloudGen_genClouds();

		// The spherical test reads the graph and cycles that cloudGen_genClouds has just rebuilt.
		if(cs.hasSphericalLinks()) {C.w("Complex is cyclical spherical.");}
		else {C.w("Complex is not cyclical spherical.");}
	}

	public void mesh_generateMeshing(){
		C.removeGeometry(m_display, "Simplification");
		if(cs.getClouds() == null || cs.getClouds().isEmpty()){
			C.w("Warning: There are no clouds.");
			return;
		}
		cloudGen_genClouds();

		PgElementSet finalMesh = new PgElementSet(3);
		int noc = cs.getClouds().size();
		int[] faceNumber = new int[noc];

		// Builds one mesh piece per cloud: its cycles are flattened into the cloud plane,
		// triangulated with the cycles as constraints, and the faces of the chosen segment are
		// merged into finalMesh.
		for(int cloudIndex = 0; cloudIndex < noc; cloudIndex++){

			PiVector vIndices = new PiVector();
			for(PiVector v: cs.getClouds().get(cloudIndex).getComplexCycles()){
				vIndices.concat(v);
			}
			// Sorting and removing duplicates gives a compact local vertex list, for example
			// cycles [5,9,12] and [9,12,20] give [5,9,12,20].
			vIndices.sort();
			vIndices.removeSuccessiveDuplicates();

			int nov = vIndices.getSize();
			PgPolygonSet graphTemp = new PgPolygonSet(3);
			for(int i = 0; i < nov; i++){
				graphTemp.addVertex(cs.getGraph().getVertex(vIndices.getEntry(i)));
			}
			for(PiVector cycle: cs.getClouds().get(cloudIndex).getComplexCycles()){
				PiVector cycleRewritten = new PiVector(cycle.getSize());
				for(int j = 0; j < cycle.getSize(); j++){
					// Maps graph indices to positions in the local list, so [9,12,20] becomes
					// [1,2,3].
					cycleRewritten.setEntry(j, vIndices.getIndexOf(cycle.getEntry(j)));
				}
				graphTemp.addPolygon(cycleRewritten);
			}
			PdVector z = new PdVector(0.,0.,1);
			PdVector n = PdVector.copyNew(cs.getClouds().get(cloudIndex).getCloudNormal());

			// The rotation axis is z × n and the angle runs from z to n; rotating by the negative
			// angle turns the normal onto z so the cycles lie flat.
			PdVector orient = PdVector.crossNew(z, n);

			PgElementSet meshTemp = new PgElementSet(3);
			meshTemp.setNumVertices(graphTemp.getNumVertices());
			meshTemp.setVertices(graphTemp.getVertices());

			double angle = PdVector.angleWithOrientation(z, n, orient);

			// rotate the cycle vertices into the xy-plane
			for(int i = 0; i < nov; i++){
				graphTemp.setVertex(i, Quaternion.quaternionRotation(-angle, orient, graphTemp.getVertex(i)));
				// Setting z to 0 makes the cycles exactly planar for the 2D triangulation.
				graphTemp.getVertex(i).setEntry(2, 0);
			}

			ConstrainedTriangulation tria = new ConstrainedTriangulation(graphTemp, graphTemp.getPolygons());
			tria.triangulate();
			tria.segment();			

			tria.bipartite();

	
			// A cloud whose triangulation yields no segments adds no faces and keeps a face count
			// of 0.
			if(tria.getSegments().size() > 0){
				for(int faceIndex: tria.getSegments().get(tria.getFinalFaceSegmentIndex()).m_data){
					meshTemp.addElement(tria.getFaces().get(faceIndex));
				}

				finalMesh.merge(meshTemp);
				faceNumber[cloudIndex] = tria.getSegments().get(tria.getFinalFaceSegmentIndex()).getSize();
			}
		}
		
		// Colors rely on merge appending faces in cloud order: with counts {3,0,2}, faces 0–2 get
		// colors[0] and faces 3–4 get colors[2].
		int faceCounter = 0;
		Color[] colors = C.colorInterpolation(C.DGD_ORANGE, C.DGD_DARK_BLUE, noc);
		for(int i = 0; i < noc; i++){
			for(int j = 0; j < faceNumber[i]; j++){
				finalMesh.setElementColor(faceCounter + j, colors[i]);
			}
			faceCounter += faceNumber[i];
		}

		// Merges the vertices that adjacent cloud pieces duplicate, so the pieces join into one
		// surface.
		PuCleanMesh.identifyVertices(finalMesh);
		finalMesh.setName("Simplification");
		finalMesh.showElementColors(true);
		m_display.addGeometry(finalMesh);
		m_display.update(finalMesh);
	}

	public void recon_makeSurfaceReconstruction(){
		if(cs.getClouds() == null || cs.getClouds().isEmpty()){
			C.w("Warning: There are no clouds.");
			return;
		}
		cloudGen_genClouds();

		// Works on a copy of the coordinates and of each cloud's index list, so the point set
		// changes only when setVertices is called at the end.
		PdVector[] updatedPointCoordinates = PdVector.copyNew(pts.getVertices());
		PiVector[] cloudsToReduce = new PiVector[cs.getClouds().size()];

		for(int i = 0; i < cs.getClouds().size(); i++){
			cloudsToReduce[i] = PiVector.copyNew(cs.getCloud(i).getPointIndices());
		}

		if(weighting){recon_generateEnergies();}

		// Points shared by every cloud of a tuple are handled first, then pairwise overlaps, then
		// the rest of each cloud; each handled point is removed from the working lists, so it is
		// assigned only once, and vertices in no cloud keep their coordinates.
		if(!resample){
			for(PiVector tuple: cs.getTuples()){
				//compute intersection list
				PiVector intersection = new PiVector();
				for(int i: cloudsToReduce[tuple.getEntry(0)].m_data){
					boolean isNeighborhood = true;
					for(int j = 1; j < tuple.getSize(); j++){
						if(!cloudsToReduce[tuple.getEntry(j)].contains(i)){
							isNeighborhood = false;
						}
					}
					if(isNeighborhood){intersection.addEntry(i);}
				}
				//remove intersection pts. from the clouds.
				for(int i: intersection.m_data){
					for(int j: tuple.m_data){
						cloudsToReduce[j].removeEntry(cloudsToReduce[j].getIndexOf(i));
					}
					// Zeroes the coordinate so the per-cloud projections can be summed into it.
					updatedPointCoordinates[i] = new PdVector(3); // reset before the evaluated points are summed up
				}
				if(!weighting){ // without weighting
					for(int j: tuple.m_data){
						// Each cloud is fitted on all its original points, while only the shared
						// points are evaluated.
						PdVector[] pointsEvaluated = recon_prepareWls(cs.getCloud(j), intersection);
						for(int i = 0; i < pointsEvaluated.length; i++){
							// Equal weights: with three clouds in the tuple each projection adds
							// one third.
							updatedPointCoordinates[intersection.getEntry(i)].add(1./tuple.getSize(), pointsEvaluated[i]);
						}
					}
				}
				else{ //with weighting
					PdVector[][] pointsEvaluatedMultiple = new PdVector[tuple.getSize()][];
					int pos = 0;
					for(int j: tuple.m_data){
						pointsEvaluatedMultiple[pos++] = recon_prepareWls(cs.getCloud(j), intersection);
					}
					int nop = pointsEvaluatedMultiple[0].length;
					PdVector[] weights = new PdVector[nop];
					for(int i = 0; i < nop; i++){
						weights[i] = new PdVector(tuple.getSize());
						for(int j = 0; j < tuple.getSize(); j++){
							// Distances from the original vertex to each cloud's projection pick
							// the closest cloud.
							weights[i].setEntry(j, PdVector.dist(pts.getVertex(intersection.getEntry(i)), pointsEvaluatedMultiple[j][i]));
						}
						int minIndex = weights[i].indexOfMin();
						for(int j = 0; j < tuple.getSize(); j++){
							if(j == minIndex){
								// With s clouds and energy e, the closest gets 1 − (1 − 1/s)·e and
								// every other cloud e/s, summing to 1; for s = 2 and e = 0.4 that
								// is 0.8 and 0.2, e = 0 keeps only the closest and e = 1 averages
								// equally.
								weights[i].setEntry(j, -(1. - 1. / tuple.getSize()) * energies.getEntry(intersection.getEntry(i)) + 1);
							}
							else{
								weights[i].setEntry(j, energies.getEntry(intersection.getEntry(i)) / tuple.getSize());
							}
						}
					}

					for(int i = 0; i < nop; i++){
						for(int j = 0; j < tuple.getSize(); j++){
							updatedPointCoordinates[intersection.getEntry(i)].add(weights[i].getEntry(j), pointsEvaluatedMultiple[j][i]);
						}
					}

				}
			}
			//two tuple
			for(PiVector tuple: cs.getTwoTuples()){
				//compute intersection list
				PiVector intersection = new PiVector();
				for(int i: cloudsToReduce[tuple.getEntry(0)].m_data){
					// Pairwise overlaps use the reduced lists, so points already handled by a
					// larger tuple are skipped.
					if(cloudsToReduce[tuple.getEntry(1)].contains(i)){intersection.addEntry(i);}
				}
				//remove intersection pts. from the clouds.
				for(int i: intersection.m_data){
					cloudsToReduce[tuple.getEntry(0)].removeEntry(cloudsToReduce[tuple.getEntry(0)].getIndexOf(i));
					cloudsToReduce[tuple.getEntry(1)].removeEntry(cloudsToReduce[tuple.getEntry(1)].getIndexOf(i));
					updatedPointCoordinates[i] = new PdVector(3); // reset before the evaluated points are summed up
				}
				if(!weighting){ // without weighting
					for(int j: tuple.m_data){
						PdVector[] pointsEvaluated = recon_prepareWls(cs.getCloud(j), intersection);
						for(int i = 0; i < pointsEvaluated.length; i++){
							// Each of the two projections counts half.
							updatedPointCoordinates[intersection.getEntry(i)].add(.5, pointsEvaluated[i]);
						}
					}
				}
				else{ //with weighting
					PdVector[][] pointsEvaluatedMultiple = new PdVector[tuple.getSize()][];
					int pos = 0;
					for(int j: tuple.m_data){
						pointsEvaluatedMultiple[pos++] = recon_prepareWls(cs.getCloud(j), intersection);
					}
					int nop = pointsEvaluatedMultiple[0].length;
					PdVector[] weights = new PdVector[nop];
					for(int i = 0; i < nop; i++){
						weights[i] = new PdVector(tuple.getSize());
						for(int j = 0; j < tuple.getSize(); j++){
							weights[i].setEntry(j, PdVector.dist(pts.getVertex(intersection.getEntry(i)), pointsEvaluatedMultiple[j][i]));
						}
						int minIndex = weights[i].indexOfMin();
						for(int j = 0; j < tuple.getSize(); j++){
							if(j == minIndex){
								weights[i].setEntry(j, -(1. - 1. / tuple.getSize()) * energies.getEntry(intersection.getEntry(i)) + 1);
							}
							else{
								weights[i].setEntry(j, energies.getEntry(intersection.getEntry(i)) / tuple.getSize());
							}
						}
					}

					for(int i = 0; i < nop; i++){
						for(int j = 0; j < tuple.getSize(); j++){
							updatedPointCoordinates[intersection.getEntry(i)].add(weights[i].getEntry(j), pointsEvaluatedMultiple[j][i]);
						}
					}
				}
			}
			for(int cloudIndex = 0; cloudIndex < cloudsToReduce.length; cloudIndex++){
				PiVector reducedCloud = cloudsToReduce[cloudIndex];

				// Points left in a cloud after all overlaps were removed are moved onto that
				// cloud's fit alone.
				PdVector[] pointsEvaluated = recon_prepareWls(cs.getCloud(cloudIndex), reducedCloud);
				int nop = pointsEvaluated.length;
				for(int i = 0; i < nop; i++){
					updatedPointCoordinates[reducedCloud.getEntry(i)] = PdVector.copyNew(pointsEvaluated[i]);
				}
			}
			pts.setVertices(updatedPointCoordinates);
			m_display.update(pts);
			}
		else{
			// Resampling leaves pts untouched and collects each cloud's grid samples into a
			// separate point set.
			C.removeGeometry(m_display, "Resampling");
			PgPointSet resampling = new PgPointSet(3);
			resampling.setName("Resampling");

			for(Cloud cloud: cs.getClouds()){
				for(PdVector point: recon_prepareWls(cloud, cloud.getPointIndices())){
					resampling.addVertex(point);
				}
			}

			m_display.addGeometry(resampling);
			m_display.update(resampling);
		}
	}
	
	/**
	 * Moves the cloud into a local frame, with its center at the origin and its normal rotated
	 * onto z, so it becomes a height field z(x, y); the fitted points are rotated and translated
	 * back before they are returned.
	 */
	public PdVector[] recon_prepareWls(Cloud cloud, PiVector intersection){
		//rotating vertices to xy-plane
		PdVector z = new PdVector(0.,0.,1);
		int nop = cloud.getPointIndices().getSize();

		PdVector[] transformedPoints = new PdVector[nop];

		// The axis n × z and the angle from n to z rotate the normal onto z; the same rotation is
		// applied to every evaluation point.
		PdVector orient = PdVector.crossNew(cloud.getCloudNormal(), z);
		double signedAngle = PdVector.angleWithOrientation(cloud.getCloudNormal(), z, orient);
		for(int i = 0; i < nop; i++){
			transformedPoints[i] = PdVector.copyNew(pts.getVertex(cloud.getPointIndices().getEntry(i)));
			transformedPoints[i].add(-1., cloud.getCloudCenter());

			transformedPoints[i] = Quaternion.quaternionRotation(signedAngle, orient, transformedPoints[i]);
		}

		PdVector[] pointsToEvaluate;
		// Without resampling the given vertices are evaluated; with resampling the intersection
		// argument is not used and a grid is evaluated instead.
		if(!resample){
			pointsToEvaluate = new PdVector[intersection.getSize()];
			for(int i = 0; i < intersection.getSize(); i++){
				pointsToEvaluate[i] = PdVector.copyNew(pts.getVertex(intersection.getEntry(i)));
				pointsToEvaluate[i].add(-1., cloud.getCloudCenter());
				pointsToEvaluate[i] = Quaternion.quaternionRotation(signedAngle, orient, pointsToEvaluate[i]);
			}
		}
		else{
			List<Point> points = new ArrayList<Point>();
			for(int i = 0; i < transformedPoints.length; i++){
				points.add(new Point(transformedPoints[i].getFirstEntry(), transformedPoints[i].getEntry(1)));
			}
			// The axis-aligned bounds of the convex hull of the flattened points set the grid
			// extent.
			points = ConvexHull2DJarvisMarch.convexHull(points);
			Double[] lowerLeft = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY};
			Double[] upperRight = {Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
			for(Point p: points){
				if(p.x < lowerLeft[0]){
					lowerLeft[0] = p.x;
				}
				if(p.x > upperRight[0]){
					upperRight[0] = p.x;
				}
				if(p.y < lowerLeft[1]){
					lowerLeft[1] = p.y;
				}
				if(p.y > upperRight[1]){
					upperRight[1] = p.y;
				}
			}

			//initialize grid, keeping only the points inside the convex hull
			ArrayList<PdVector> grid = new ArrayList<>();
			double deltaX = (upperRight[0] - lowerLeft[0]) / h;
			double deltaY = (upperRight[1] - lowerLeft[1]) / h;
			for(int x_ = 0; x_ <= h; x_++){
				for(int y_ = 0; y_ <= h; y_++){
					boolean valid = true;
					double x = lowerLeft[0] + x_ * deltaX;
					double y = lowerLeft[1] + y_ * deltaY;
					for(int j = 0; j < points.size(); j++){
						double x1 = points.get(j).x;
						double x2 = points.get((j + 1) % points.size()).x;
						double y1 = points.get(j).y;
						double y2 = points.get((j + 1) % points.size()).y;

						// This is the cross product of the hull edge with the vector to the grid
						// point; a negative value puts the point to the right of the edge, so only
						// points left of or on every edge are kept.
						if((y1 - y2) * (x - x1) + (x2 - x1) * (y - y1) < 0){
							valid = false;
							break;
						}
					}
					if(valid){grid.add(new PdVector(x, y, 0));}
				}
			}

			pointsToEvaluate = new PdVector[grid.size()];
			for(int i = 0; i < grid.size(); i++){
				pointsToEvaluate[i] = PdVector.copyNew(grid.get(i));
			}
		}

		// Weights are passed as null, so every sample counts equally.
		PdVector[] pointsEvaluated = recon_wls(transformedPoints, null, pointsToEvaluate, m_polynomialDegree.getValue());

		for(int i = 0; i < pointsEvaluated.length; i++){
			pointsEvaluated[i] = Quaternion.quaternionRotation(-signedAngle, orient, pointsEvaluated[i]);
			pointsEvaluated[i].add(cloud.getCloudCenter());
		}

		return pointsEvaluated;		
	}

	/**
	 * Solves the weighted normal equations (Σ w·b·bᵀ)·c = Σ w·z·b for the coefficients c of a
	 * polynomial in x and y, then replaces the z of each evaluation point with the polynomial's
	 * value; x and y are kept.
	 */
	public PdVector[] recon_wls(PdVector[] samples, double[] weights, PdVector[] toEvaluate, int polynomialDegree){
		// The basis loop runs below its bound, so adding one includes the requested degree: degree
		// 2 gives 3·4/2 = 6 terms, 1, x, y, x², xy, y².
		polynomialDegree += 1;
		int nop = samples.length;
		if(weights == null){
			weights = new double[nop];
			for(int i = 0; i < nop; i++){weights[i] = 1;}
		}

		PdMatrix b;
		PdMatrix bT;
		PdMatrix bbT;
		PdVector temp;

		int length = polynomialDegree * (polynomialDegree + 1) / 2;
		PdMatrix sumLeft = new PdMatrix(length);
		PdVector sumRight = new PdVector(length);

		for(int i = 0; i < nop; i++){
			temp = recon_evaluatePointAtBasis(new double[]{samples[i].getEntry(0), samples[i].getEntry(1)}, polynomialDegree);
			b = new PdMatrix(temp.getSize(), 1);
			b.setColumn(0, temp);
			bT = new PdMatrix(1, temp.getSize());
			bT.setRow(0, temp);
			bbT = new PdMatrix(length);
			bbT.mult(b, bT);
			bbT.multScalar(weights[i]);
			sumLeft.add(bbT);
			temp.multScalar(weights[i] * samples[i].getEntry(2));
			sumRight.add(temp);
		}

		PdVector c = new PdVector(length);
		double[][] y = new double[length][length];
		// The matrix is invertible only with at least as many samples in general position as basis
		// terms, six for degree 2.
		PnMatrix.invert(y, sumLeft.getEntries(), length);
		PdMatrix sumLeftInv = new PdMatrix(y);
		sumLeftInv.leftMultMatrix(c, sumRight);

		nop = toEvaluate.length;
		PdVector[] newPoints = new PdVector[nop];
		for(int i = 0; i < nop; i++){
			newPoints[i] = PdVector.copyNew(toEvaluate[i]);
			newPoints[i].setEntry(2, PdVector.dot(recon_evaluatePointAtBasis(new double[]{toEvaluate[i].getEntry(0), toEvaluate[i].getEntry(1)}, polynomialDegree), c));
		}

		return newPoints;
	}

	/**
	 * Lists monomials by total degree, lowest first; for x = 2, y = 3 and bound 3 the vector is 1,
	 * 2, 3, 4, 6, 9, and since Math.pow(0, 0) is 1 the constant term stays 1 at the origin.
	 */
	public PdVector recon_evaluatePointAtBasis(double[] x, int polynomialDegree){
		PdVector newPoint = new PdVector(polynomialDegree * (polynomialDegree + 1) / 2);

		int pos = 0;
		for(int i = 0; i < polynomialDegree; i++){
			for(int j = 0; j <= i; j++){
				newPoint.setEntry(pos++, Math.pow(x[0], i - j) * Math.pow(x[1], j));
			}
		}

		return newPoint;
	}

	public void recon_generateEnergies(){ 
		int nov = pts.getNumVertices();
		energies = new PdVector(nov);
		PuKdTree t = new PuKdTree(pts);

		int k = m_k.getValue();
		int m1 = 8;
		int m2 = 8;
		Double max = Double.NEGATIVE_INFINITY;

		for(int i = 0; i < nov; i++){
			// Principal values of the k nearest neighbors of vertex i describe the local shape
			// around it.
			PdVector l  = PnPCA.getPrincipalValues(pts, t.getNearestNeighbors(i, k, -1, true));
			// The even power 8 makes both terms non-negative; for values (1, 0.5, 0.1) the energy
			// is 0.0039 + 1 − 0.4305 ≈ 0.573.
			energies.setEntry(i, Math.pow((l.getEntry(1) / l.getEntry(0) - 1), m1) + 1 - Math.pow((l.getEntry(2) / l.getEntry(0) - 1), m2));
			if(max < energies.getEntry(i)) {max = energies.getEntry(i);}
		}

		// Division by the maximum makes the largest energy exactly 1 when that maximum is
		// positive.
		energies.multScalar(1. / max);
	}

	public void recon_showEnergyValues(){
		recon_generateEnergies();
		double max = energies.max();
		int nov = pts.getNumVertices();
		for(int i = 0; i < nov; i++){
			// Maps energies from 0 to their maximum onto white to red.
			pts.setVertexColor(i, C.interpolateColor(Color.white, Color.red, 0, max, energies.getEntry(i)));
		}
		m_display.update(pts);
	}

	public void recon_setResampling(boolean data){
		// Takes effect on the next reconstruction.
		resample = data;
	}

	public void recon_setWeighting(boolean data){
		// Takes effect on the next reconstruction, which then also recomputes the energies.
		weighting = data;	
	}
}
