/*
 * Loads a mesh through an import model and, on request, samples a random point cloud over it. Each
 * triangle, or only the triangles tagged 1, is refined, and each refined vertex is kept with a
 * probability taken from normalized curvature values. Each vertex also gets extra samples along
 * the triangle normal, whose probability falls with distance from the vertex. The sliders are
 * created in init, which must run before coreMethod or the info panel reads them. Loading ends in
 * afterGeomLoaded, which resets m_geom to the imported geometry.
 */
package devEZ.projects.cloudTests.cloudDensities;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Random;

import jv.geom.PgEdgeStar;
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

import jvx.geom.PwCleanMesh;
import jvx.geom.PwCurvature;
import jvx.geom.PwRefineElementSet;

public class PjCloudDensitites extends PjProject implements ActionListener{
	static String m_defFileName = "models/" + "hand_small.jvx";
	
	protected String m_fileName;
	protected PjImportModel m_import;
	
	// ======== PARAMETERS
	protected PuInteger m_numOfHorizontalSubsSlider; 
	protected PuInteger m_numOfVerticalSubsSlider; 
	protected PuDouble m_triangleNormalScale;
	
	// ======== CONSTRUCTOR(S)
	public PjCloudDensitites() {
		// The default model path is resolved against the code base, so it works from an applet or
		// a local run.
		this(PsConfig.getCodeBase() + m_defFileName);
	}
	
	public PjCloudDensitites(String fileName) {
		super(fileName);
		
		// ======= load defaults 
		if(fileName == null) {
			// super has already received the original value; only the stored name and the importer
			// get the placeholder.
			fileName = "Unknown file name";
		}
		m_fileName = fileName;
		
		
		// ======= override defaults of PjImportBaseModel
		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(1);
		m_import.setFileName(fileName);
		m_import.addActionListener(this);
		
		// ======== init
		if (getClass() == PjCloudDensitites.class) {
			init();		
		}
	}

// ======== METHODS: CORE METHODS ========	
	
	public void coreMethod(String fctValueChoice, String deltaNChoice) {
		// remove previously generated point sets
		m_display.setEnabledPainters(false);
		// Earlier clouds are found by the name "Points" that is set on each cloud further down.
		PgGeometryIf[] geomArr = m_display.getGeometries();
		for (PgGeometryIf g : geomArr) {
			if (g.getName()=="Points") {
				m_display.removeGeometry(g);
			}
		}
		
		Random rdm = new Random();
		// The cast throws if the loaded geometry is not an element set, for example a bare point
		// set.
		PgElementSet mesh = (PgElementSet) m_geom;
		int numOfVertices = mesh.getNumVertices();
		// HashMap für die resultierenden Punkte  
		HashMap<Integer, PdVector> prePts = new HashMap<Integer, PdVector> ();
		
		// numOfPoints is also the next key into prePts, so the keys stay contiguous from 0 and can
		// be copied by index at the end.
		int numOfPoints = 0;

		// make normals and orient mesh
		mesh.makeElementNormals();
		PwCleanMesh.makeOrientation(mesh);
		
		PdVector fValues = new PdVector(numOfVertices);
		switch(fctValueChoice) {
			case "Mean Curvature":
				PwCurvature.getMeanCurvature(mesh, fValues);
				break;
				
			case "Gaussian Curvature":
				PwCurvature.getGaussCurvature(mesh, fValues);
				break;
		}

		// Normalize function value to range [0;1] by the absolute maximum
		double fMin = Double.POSITIVE_INFINITY;
		double fMax = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < numOfVertices; i++) {
			if (fValues.getEntry(i) < fMin) {
				fMin = fValues.getEntry(i);
			}
			if (fValues.getEntry(i) > fMax) {
				fMax = fValues.getEntry(i);
			}
		}
		// fMax becomes the largest absolute value. For values from -3 to 2, fMax is 3, so -3 maps
		// to 1 and 2 maps to about 0.67.
		if (Math.abs(fMin) > Math.abs(fMax)) {
			fMax = Math.abs(fMin);
		}
		else {
			fMax = Math.abs(fMax);
		}
		
		for (int i = 0; i < numOfVertices; i++) {
			// Dividing a negative value by -fMax makes it positive, so every entry ends up as
			// |f|/fMax, in the range [0, 1].
			if (fValues.getEntry(i) < 0) {
				fValues.setEntry(i, fValues.getEntry(i)/-(fMax)); 
			}
			else {
				fValues.setEntry(i, fValues.getEntry(i)/(fMax));
			}
		}
		
		// Half of the longest edge length
		double r0 = 0;
		PgEdgeStar[] mEdgeStars = mesh.makeEdgeStars();
		for (PgEdgeStar s : mEdgeStars) {
			double dist = PdVector.dist(mesh.getVertex(s.getEntry(0)), mesh.getVertex(s.getEntry(1)));
			if (dist > r0) {
				r0 = dist;
			}
			
		}
		r0 = r0/2;
		
		// f loop von 0 bis Anzahl der Dreiecke -1
		int numOfTriangles = mesh.getNumElements();
		int f = 0;

		int numOfHorizontalPoints = m_numOfHorizontalSubsSlider.getValue();
		int numOfVerticalPoints = m_numOfVerticalSubsSlider.getValue();


		// HashMap für mark-Tag für PSK
		HashMap<Integer,Integer> markedElements = new HashMap<Integer,Integer>();
		
		int markedIdx = 0;
		// Tagged elements are stored under dense keys 0..markedIdx-1, so the sampling loop below
		// can step k and look up the element index.
		for(int i = 0; i < numOfTriangles; i++) {
			if(mesh.getElement(i).hasTag(1)) {
				markedElements.put(markedIdx++, i);
			}
		}
		// Notfall bei keinen Markierten Dreiecken
		markedIdx = markedElements.isEmpty()? numOfTriangles : markedIdx;
		
		// If no triangle is tagged, markedIdx was set to the triangle count, and f is k itself.
		for (int k = 0; k < markedIdx; k++) {
			// Damit PSK auch geht
			f = markedElements.isEmpty()? k : markedElements.get(k);
			
			
			// getPPlus scales this element normal, so its length enters every offset taken along
			// it.
			mesh.getElementNormal(f).normalize();
			// Hole Indices des Dreiecks
			PiVector triangle = mesh.getElement(f); //bzw. indices
			// The triangle is copied into its own element set, so refining it leaves the mesh
			// untouched.
			PgElementSet subdivision = new PgElementSet(3);
			subdivision.setNumVertices(3);
			subdivision.setVertex(0, mesh.getVertex(triangle.getEntry(0)));
			subdivision.setVertex(1, mesh.getVertex(triangle.getEntry(1)));
			subdivision.setVertex(2, mesh.getVertex(triangle.getEntry(2)));
			subdivision.addElement(new PiVector(0,1,2));
			// Use PwRefineElementSet subdiv once for 4^n triangles => (m_numOfHorizontalSubsSlider)
			for (int i = 0; i < m_numOfHorizontalSubsSlider.getValue(); i++) {
				// Each call splits every triangle of the copy into four, so the slider value n
				// gives 4^n triangles.
				PwRefineElementSet.refineIntoFour(subdivision, 4);
			}
			// The horizontal count read from the slider earlier is replaced here by the vertex
			// count of the refined copy.
			numOfHorizontalPoints = subdivision.getNumVertices();
			for (int x = 0; x < numOfHorizontalPoints; x++) {
				// phi layer
				double delta_p = delta(mesh, fValues, f, triangle, subdivision.getVertex(x));
				
				// A density of 1 or more always keeps the vertex, and 0 never does.
				if (rdm.nextDouble() < delta_p) {
					prePts.put(numOfPoints++, PdVector.copyNew(subdivision.getVertex(x)));
				}
			}
			// The density is computed again for the same vertex, and the normal samples are drawn
			// independently of the first pass.
			for (int x = 0; x < numOfHorizontalPoints; x++) {
				// phi layer
				double delta_p = delta(mesh, fValues, f, triangle, subdivision.getVertex(x));
				
				// p_pPlus is the vertex moved along the element normal, either by the scale slider
				// alone or by the slider scaled by the density.
				PdVector p_pPlus = getPPlus(deltaNChoice, mesh, subdivision.getVertex(x), f, delta_p); 
				PdVector  vec_p_pPlus = PdVector.subNew(p_pPlus, subdivision.getVertex(x));
				
				// The sample at index i is p + (i/N)*vec, at distance |i|*len/N from p. The
				// probability falls linearly with |i|*len/N and is never met once that passes 1.
				// Index 0 samples p itself again.
				for (int index = -numOfVerticalPoints; index <= numOfVerticalPoints; index++) {
					// For example, with N = 10 and a vector of length 0.1, index ±5 is kept with
					// probability delta_p × 0.95.
					if (rdm.nextDouble() < delta_p*(1-Math.abs(index*(vec_p_pPlus.length()/numOfVerticalPoints)))) {
						prePts.put(numOfPoints++, PdVector.blendNew(1, subdivision.getVertex(x), 
								((double)index)/numOfVerticalPoints, vec_p_pPlus));
					}
				}


			}

			
		}
		
		// Print out point set
		PgPointSet pts = new PgPointSet(3); 
		// The next run uses this name to find and remove this cloud.
		pts.setName("Points");
		// HashMap to PgPointSet
		if(numOfPoints != 0) {
			// With no sampled points, the set stays empty but is still added and shown.
			pts.setNumVertices(numOfPoints);
			for (int i = 0; i < numOfPoints; i++) {
				pts.setVertex(i, prePts.get(i));
			}
		}
		pts.setGlobalVertexSize(1);
		m_display.addGeometry(pts);
		m_display.update(pts);
		
		

	}
	
	// Density at point p, interpolated from the normalized function values of the triangle's vertices
	double delta(PgElementSet mesh, PdVector fValues, int f, PiVector triangle, PdVector p) {
		double delta_p;
		// For each edge, this takes p's distance to the line through the edge, times the edge
		// length, times the value at the opposite vertex. Edge length times distance is twice the
		// area of the sub-triangle p forms with that edge.
		PdVector p_1 = mesh.getVertex(triangle.getEntry(0));
		PdVector p_2 = mesh.getVertex(triangle.getEntry(1));
		PdVector p_3 = mesh.getVertex(triangle.getEntry(2));
		PdVector tmpDir = PdVector.subNew(p_3, p_2);
		double l_1 = tmpDir.length();
		tmpDir.multScalar(1/l_1);
		// tmpPntDash is the foot of the perpendicular from p onto the line through p_2 and p_3.
		PdVector tmpPntDash = PdVector.blendNew(1.0, p_2, PdVector.dot(tmpDir, (PdVector.subNew(p,p_2))), tmpDir);
		double phi_p = l_1*fValues.getEntry(triangle.getEntry(0))*PdVector.subNew(p, tmpPntDash).length();
		
		tmpDir = PdVector.subNew(p_1, p_3);
		l_1 = tmpDir.length();
		tmpDir.multScalar(1/l_1);
		tmpPntDash = PdVector.blendNew(1.0, p_3, PdVector.dot(tmpDir, (PdVector.subNew(p,p_3))), tmpDir);
		phi_p += l_1*fValues.getEntry(triangle.getEntry(1))*PdVector.subNew(p, tmpPntDash).length();
		
		tmpDir = PdVector.subNew(p_2, p_1);
		l_1 = tmpDir.length();
		tmpDir.multScalar(1/l_1);
		tmpPntDash = PdVector.blendNew(1.0, p_1, PdVector.dot(tmpDir, (PdVector.subNew(p,p_1))), tmpDir);
		phi_p += l_1*fValues.getEntry(triangle.getEntry(2))*PdVector.subNew(p, tmpPntDash).length();
	
		// Dividing by twice the triangle area turns each term into a barycentric weight, so delta
		// interpolates linearly. At p = p_1, the first term is l × h = 2A, and delta equals the
		// value at vertex 0.
		delta_p = phi_p/(2*mesh.getAreaOfElement(f));
		
		return delta_p;
	}
	
	/**
	 * Returns null for any method string other than "Constant" or "Linear".
	 */
	PdVector getPPlus(String method, PgElementSet mesh, PdVector p, int f, double delta_p) {
		switch(method) {
		case "Constant":
			return PdVector.blendNew(1.0, p, m_triangleNormalScale.getValue(), mesh.getElementNormal(f));
		
		case "Linear":
			return PdVector.blendNew(1.0, p, (delta_p)*m_triangleNormalScale.getValue(), mesh.getElementNormal(f));
		}
		
		return null;
	}
	
	double deltaN(double delta_p, double lambda) {
		return (delta_p*(1-lambda));
	}
	

// ======== METHODS ========
	@Override
	public void init() {
		super.init();
		
		// ======== PARAMETER: Init parameter for subdivision of triangles  
		
		// Parameter: Subdivide value for triangles
		m_numOfHorizontalSubsSlider = new PuInteger("Horizontal Subs");
		m_numOfHorizontalSubsSlider.addUpdateListener(this);
		// Refinement depth runs from 1 to 100, and each step multiplies the triangle count by
		// four.
		m_numOfHorizontalSubsSlider.setDefBounds(1, 100, 1, 1);
		m_numOfHorizontalSubsSlider.setDefValue(4);
		m_numOfHorizontalSubsSlider.init();		
		
		m_numOfVerticalSubsSlider = new PuInteger("Vertical Subs");
		m_numOfVerticalSubsSlider.addUpdateListener(this);
		// The lower bound is 0, unlike the horizontal slider.
		m_numOfVerticalSubsSlider.setDefBounds(0, 100, 1, 1);
		m_numOfVerticalSubsSlider.setDefValue(10);
		m_numOfVerticalSubsSlider.init();
		
		m_triangleNormalScale = new PuDouble("Normal Scale");
		m_triangleNormalScale.addUpdateListener(this);
		// The scale runs from 0 to 2 in steps of 0.1, with a default of 0.1.
		m_triangleNormalScale.setDefBounds(0, 2, 0.1, 1);
		m_triangleNormalScale.setDefValue(0.1);
		m_triangleNormalScale.init();
		
	}
	
	public void start() {
		super.start();
		// load default file or file name in html parameter <PARAM>
		PvViewerIf viewer = getViewer();
		m_display.setBackgroundColor(Color.WHITE);
		
		if (viewer != null) {
			// An HTML parameter "model" overrides the default path and is resolved against the
			// code base.
			String model = viewer.getParameter("model");
			if (model != null) {
				m_fileName = PsConfig.getCodeBase() + model;
			}
		}
		m_import.load(m_fileName);
		if (m_import.getGeometry() instanceof PgElementSet || 
			m_import.getGeometry() instanceof PgPointSet || 
			m_import.getGeometry() instanceof PgPolygonSet) 
		{
			addGeometry(m_import.getGeometry());
			fitDisplays();
		} 
		
		// m_geom is set even when the import is of another type and was not added to the display.
		m_geom = m_import.getGeometry();
		
		afterGeomLoaded();
	}
	
	@Override
	public boolean setGeometry(PgGeometryIf geom) {
		// The cast throws for any geometry that is not an element set.
		m_geom = (PgElementSet)geom;
	    return true;
	}

	/**
	 * One of the registered listeners reports an event
	 */
	public void actionPerformed(ActionEvent event) {
		// ==== check what object caused the action 
		if (event.getSource()==m_import) {
			PsDebug.notify("(m_import): called");
			// Confirm code 2 adds a supported geometry, and code 1 only refits the displays. Code
			// 0 adds the geometry as a point set and returns early if adding fails.
			if ((m_import.getConfirm() == 2) && 
					((m_import.getGeometry() instanceof PgElementSet) || 
					 (m_import.getGeometry() instanceof PgPointSet) || 
					 (m_import.getGeometry() instanceof PgPolygonSet))) 
			{
				addGeometry(m_import.getGeometry());
				fitDisplays();
			} else if (m_import.getConfirm() == 1) {
				fitDisplays();
			} else if (m_import.getConfirm() == 0) { 
				m_geom = (PgPointSet) m_import.getGeometry();
				if(!addGeometry(m_geom)){
				    return;
				}
			}
			fitDisplays();
			// Do not return here, after making the displays fit call the common post-load methods.
		}
		// This runs for every event source, not only the importer, so each action ends with m_geom
		// set to the current import.
		m_geom = m_import.getGeometry(); // DO NOT MOVE OR REMOVE THIS LINE!!!
		// ====  Adapt remaining class... 
		afterGeomLoaded();// Some basic methods for post-load processing
	}
	
	
	public void afterGeomLoaded(){
		System.out.println("Loaded geometry: " + m_fileName);
		// The reset here also overrides any m_geom that a caller assigned before.
		m_geom = m_import.getGeometry();
	}
	
	public void load(String filepath) {
		// Storing the path first keeps the text printed by afterGeomLoaded in step with the file
		// actually loaded.
		m_fileName = filepath;
		m_import.load(m_fileName);
		if (m_import.getGeometry() instanceof PgElementSet || 
			m_import.getGeometry() instanceof PgPointSet || 
			m_import.getGeometry() instanceof PgPolygonSet) 
		{
			addGeometry(m_import.getGeometry());
			fitDisplays();
		} 
		
		afterGeomLoaded(); // DO NOT REMOVE OR MOVE THIS LINE AROUND!!!		
	}

	@Override
	public boolean update(Object event) {
		// The horizontal slider is only logged, because its value is read when coreMethod runs.
		// Other events fall through to super.
		if (event == m_numOfHorizontalSubsSlider) {
			System.out.println(" Number of iterations : " + m_numOfHorizontalSubsSlider.getValue());
			return true;
		}
		
		return super.update(event);
	}
}
