/*
 * Loads a 3D point set into a JavaView project, covers its points with neighborhoods (index lists
 * into the vertex array) and analyses those neighborhoods. The fields pts, nov, nhd, p2n and
 * neighborhoodTree are shared by all operations, and afterGeomLoaded resets pts, nov and nhd
 * whenever a geometry arrives. A generator (nhdCenters, nhdKdTree or the test variants) must fill
 * nhd before the checks, the reduction, the sorting, the normal estimation or the sliders can act.
 * Point normals come from PCA over each point's neighborhood. orientPointNormals needs
 * generatePointNormals and then generateNeighborhoodNormals to have run, because it flips each
 * point normal to match the tree of neighborhood barycenters.
 */
package devEZ.projects.neighborhoods;

import dev.numeric.PnPCA;

import devEZ.projects.neighborhoods.genViaCenters.GenViaCenters;
import devEZ.projects.neighborhoods.genViaIntersections.GenViaIntersections;
import devEZ.projects.neighborhoods.genViaKdtree.GenKdTree;
import devEZ.tools.C;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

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
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwCleanMesh;

/**
 * Project for 3D point sets and their neighborhoods.
 */
public class PjNeighborhoods extends PjProject implements ActionListener {

	/**
	 * Default file name.
	 */
	static String m_defFileName = "models/fandisk1.obj";

	/**
	 * Name of file.
	 */
	protected String m_fileName;

	/**
	 * Importer for geometries.
	 */
	protected PjImportModel m_import;

	/**
	 * Point set.
	 */
	PgPointSet pts;

	/**
	 * Number of points.
	 */
	int nov;

	/**
	 * Neighborhoods of {1, 2, ... , #points}
	 */
	PiVector[] nhd;

	/**
	 * Neighborhoods of all points.
	 */
	PiVector[] p2n;

	/**
	 * Edges of the neighborhood graph.
	 */
	PgPolygonSet neighborhoodTree;

	/**
	 * Picks the neighborhood index to highlight. Its bounds become 0..nhd.length-1 in
	 * updateNhdSlider, and update() sends its changes to highlightNhd.
	 */
	PuInteger nhdSlider;

	/**
	 * Thread count passed to GenViaCenters in nhdCenters. It has no update listener, so its value
	 * is read only when nhdCenters runs.
	 */
	PuInteger numOfThreads;

	/**
	 * The index of the point whose neighborhoods we highlight and browse. It lies
	 * between {1, 2, ... , #points}
	 */
	int markedPointIndex;

	/**
	 * Chooses a position within p2n[markedPointIndex], the neighborhoods that contain the marked
	 * point. update() turns that position into a neighborhood index.
	 */
	PuInteger markedPtNhdsSlider;

	/**
	 * Builds the default model's path relative to the code base.
	 */
	public PjNeighborhoods() {
		this(PsConfig.getCodeBase() + m_defFileName);
	}/* end of constructor */

	/**
	 * init runs here only when the object is exactly this class, so a subclass must call init
	 * itself.
	 */
	public PjNeighborhoods(String fileName) {
		super(fileName);
		if (fileName == null) {
			fileName = "Unknown file name";
		}/* end of if */
		m_fileName = fileName;
		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(1);
		m_import.setFileName(fileName);
		m_import.addActionListener(this); // inform project if something done in geometry editor
		if (getClass() == PjNeighborhoods.class) {
			init();
		}/* end of if */
	}/* end of constructor */
	
	/**
	 * Builds neighborhoods with GenViaIntersections and times the run. The slider is enabled only
	 * when a result exists.
	 */
	public void test()
	{
		C.startTimer();
		nhd=GenViaIntersections.getClouds(pts);
		if(nhd!=null)
			updateNhdSlider();
		C.getTime();
	}/* end of test */

	/**
	 * Same as nhdCenters, but always uses a single thread instead of the numOfThreads value.
	 */
	public void test3()
	{
    	C.startTimer();
    	// Removes the Centers or KdTree Boxes left by a previous run so repeated runs do not stack
    	// helper geometries.
    	C.removeAllGeometriesBut(m_display, "Points");
		GenViaCenters ggm= new GenViaCenters(pts);
		ggm.generateNeighborhoods(1);
		nhd=ggm.getNeighborhoods();
		if(nhd!=null)
			updateNhdSlider();
		PgPointSet medians= ggm.getCenters();
		medians.setName("Centers");
		m_display.addGeometry(medians);
		m_display.update(medians);
		printNumOfNhd();
		C.getTime();
	}/* end of test3 */
	
	/**
	 * Thresholds for the sum of the normalized principal values of a Nhd. They lie
	 * midway between 1, Sqrt[2] and Sqrt[3], i.e. at (Sqrt[2]+1)/2 and
	 * (Sqrt[3]+Sqrt[2])/2.
	 */
	double[] s = { (Math.sqrt(2) + 1) / 2, (Math.sqrt(3) + Math.sqrt(2)) / 2 };

	/**
	 * Colors every point by which PCA shape measure dominates its neighborhood: 0 gives light
	 * beige, 1 white and 2 dark teal. nhd is indexed by point here, so at least nov neighborhoods
	 * are needed.
	 */
	public void test2() {

		nhdCenters();

		// Classification of Neighborhoods:
		for (int i = 0; i < nov; i++) {
			// Simple Classification of Neighborhoods
			PdVector ev = PnPCA.getPrincipalValues(pts, nhd[i]);
			ev.sort();
			// After sort (ascending) and invert, m_data[0] holds the largest principal value,
			// which getL requires.
			ev.invert();// Descending Order
			int[] f = new int[2];// [#L', #L]
			f[1] = getL(ev.m_data);
			// getL has already used the raw values. Normalizing to unit length only affects the
			// sum passed to getF.
			ev.normalize();
			f[0] = getF(ev.sum());
			switch (f[1]) {
			case 0:
				pts.setVertexColor(i, C.LIGHT_BEIGE);
				break;
			case 1:
				pts.setVertexColor(i, Color.WHITE);
				break;
			case 2:
				pts.setVertexColor(i, C.DARK_TEAL);
				break;
			}/* end of switch */

		}/* end of for */
		m_display.update(pts);
	}/* end of test2 */


	/**
	 * Example: descending values (4,3,0) normalize to (0.8,0.6,0), whose sum of 1.4 lies between
	 * s[0]≈1.207 and s[1]≈1.573, so this returns 1.
	 */
	int getF(double value) {
		if (value < s[0])
			return 0;
		if (value < s[1])
			return 1;
		return 2;
	}

	/**
	 * Expects three values in descending order with value[0] nonzero. The three ratios sum to 1,
	 * and the index of the largest one is returned. Example: (4,3,0) gives (0.25,0.75,0), so the
	 * result is 1.
	 */
	int getL(double value[]) {
		PdVector e = new PdVector((value[0] - value[1]) / value[0], (value[1] - value[2]) / value[0], value[2] / value[0]);
		switch (e.indexOfMax()) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
			return 2;
		}
		
		return -1;
	}

	/**
	 * Batch run over every file in a folder. For each model it writes one semicolon-separated row:
	 * mesh connectivity, neighborhood connectivity, the reduced neighborhood count and its
	 * connectivity, and the min, max and average neighborhood size. m_geom is cast to
	 * PgElementSet, so each model must load as a mesh.
	 */
	public void test1() {
		
		final String path =  "C:\\Users\\user\\Downloads\\models\\";
		
		
		File folder = new File(path); // The path of the folder of models
		File[] listOfFiles = folder.listFiles();
		int nof=listOfFiles.length;
		
		PrintWriter out = null;
		try {
			out = new PrintWriter(path + "out.csv");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		out.println("Geometryname;Mesh connected;Pts connected; min#N'; min#N' conn;min#N; max#N;avg#N");
		
		try {
		for (int fi = 0; fi < nof; fi++) {
			// Skips the CSV output written into the same folder.
			if (listOfFiles[fi].isFile() && !listOfFiles[fi].getName().contains(".csv")) {
				m_display.removeGeometries();
		        load(path+listOfFiles[fi].getName());
				
				GenViaCenters g = new GenViaCenters(((PgPointSet)m_geom));
				
		        g.generateNeighborhoods(1);
		        nhd=g.getNeighborhoods();
		        if(nhd!=null)
		        	{
		        	out.print(listOfFiles[fi].getName() + ";" + (PwCleanMesh.getNumComponents((PgElementSet)m_geom)==1) + ";" + (Toolbox.isConnected(nhd,nov)) + ";" );
		        	
		        	// Reduction with no weight, no ordering preference and no connectivity
		        	// requirement. Only its count and connectivity are reported.
		        	PiVector[] nhd1=Toolbox.neighborhoodReduction(pts, nhd, null, false, false);
		        	out.print(nhd1.length + ";" + (Toolbox.isConnected(nhd1,nov)) + ";"  );
		        	
		        	int non=nhd.length;
		        	PiVector len =new PiVector(non);
					// Collects each neighborhood's size so min, max and average come from one
					// PiVector.
					for (int i=0;i<non;i++)
					{
						len.setEntry(i, nhd[i].getSize());
					}
					out.println(len.min()+ ";" + len.max()+ ";" + len.average());
		        	}
		        else
		        	out.println(listOfFiles[fi].getName() + "; null");
				}
		}
		
		} finally {
			// Closing in finally flushes the rows written so far even if loading a model throws.
			out.close();
		}
	}/* end of test 1 */

	/**
	 * Builds neighborhoods from a kd-tree and shows its boxes as an extra geometry next to the
	 * points.
	 */
	public void nhdKdTree()
	{
		C.removeAllGeometriesBut(m_display, "Points");
		GenKdTree gkt=new GenKdTree(pts);
		gkt.generateKdTreeNeighborhoods();
		nhd=gkt.getNeighborhoods();
		updateNhdSlider();
		PgElementSet kdtreeboxes=gkt.getKdTreeBoxes();
		kdtreeboxes.setName("KdTree Boxes");
		m_display.addGeometry(kdtreeboxes);
		m_display.update(kdtreeboxes);
		printNumOfNhd();
	}/* end of nhdKdTree */
	
	/**
	 * Main neighborhood generator. It runs GenViaCenters with the chosen thread count, shows the
	 * computed centers and prints the count and elapsed time.
	 */
	public void nhdCenters()
	{
		C.startTimer();
		C.removeAllGeometriesBut(m_display, "Points");
		GenViaCenters ggm= new GenViaCenters(pts);
		ggm.generateNeighborhoods(numOfThreads.getValue());
		nhd=ggm.getNeighborhoods();
		if(nhd!=null)
			updateNhdSlider();
		PgPointSet medians= ggm.getCenters();
		medians.setName("Centers");
		m_display.addGeometry(medians);
		m_display.update(medians);
		printNumOfNhd();
		C.getTime();
	}/* end of nhdCenters */
	
	/**
	 * Colors members of nhd[nhdIndex] dark teal and every other point white. It tests all nov
	 * points with contains, so its cost grows with nov times the neighborhood size.
	 */
	void highlightNhd(int nhdIndex)
	{
		for (int i=0;i<nov;i++)
		{
			if (nhd[nhdIndex].contains(i))
				pts.setVertexColor(i, C.DARK_TEAL);
			else
				pts.setVertexColor(i, Color.WHITE);
		}
		m_display.update(pts);
	}/* end of highlightNhd */
	
	void checkCovering()
	{
		if(nhd==null)
		{
			C.w("Nhd is null.");
			return;
		}
		// An empty result from isCovering is read as the neighborhoods covering every point.
		if(Toolbox.isCovering(nhd,nov).getSize()==0)
		C.d("Nhd cover points.");
		else
		C.d("Nhd do not cover points.");
	}/* end of checkCovering */

	void checkConnectivity ()
	{
		if(nhd==null)
		{
			C.d("Nhd is null.");
			return;
		}
		C.startTimer();
		if(Toolbox.isConnected(nhd,nov))
			C.d("Nhd connect points.");
		else
			C.d("Nhd do not connect points.");
		C.getTime();
	}/* end of checkConnectivity */
	
	/**
	 * Gives the same verdict as checkConnectivity but through Toolbox.isConnectedFaster. Both are
	 * timed, so the two can be compared.
	 */
	public void checkConnectivityFaster ()
	{
		if(nhd==null)
		{
			C.d("Nhd is null.");
			return;
		}
		C.startTimer();
		if(Toolbox.isConnectedFaster(nhd,nov))
			C.d("Nhd connect points.");
		else
			C.d("Nhd do not connect points.");
		C.getTime();
	}/* end of checkConnectivityFaster */
	
	void checkProper()
	{
		if(nhd==null)
		{
			C.d("Nhd is null.");
			return;
		}
		// m_geom is cast to PgElementSet, so this check needs a mesh, not a bare point set.
		// Indices of the neighborhoods that are not proper are printed as a warning.
		PiVector inProperNhd=Toolbox.getInProperNeighborhoods((PgElementSet)m_geom, nhd);
		if (inProperNhd.getSize()==0)
			C.d("Nhd is proper");
		else
		{
			C.d("Nhd is not proper.");
			C.w(""+inProperNhd.toShortString());
		}
	}	/* end of checkProper */
	
	/**
	 * Stores the sorted result in p2n, replacing any point-to-neighborhood lists built earlier. An
	 * unrecognized choice yields a null weight and leaves p2n unchanged.
	 */
	void sortNeighborhoods(String weightChoice)
	{
		if(nhd==null)
		{
			C.d("Nhd is null.");
			return;
		}

		if ("Weight: None".equals(weightChoice))
		{
			C.d("No sorting applied as weights are set to none.");
			return;
		}
		Toolbox.NeighborhoodWeight nw=getNeighborhoodWeight(weightChoice);
		if (nw!=null)
		{
		p2n= Toolbox.neighborhoodSorting(nhd, Toolbox.getNeighborhoodWeights(nw, pts, nhd), nov);
		C.d("Nhd sorted");
		}
	}/* end of sortNeighborhoods */
	
	/**
	 * Maps a UI label to a weight enum. "Weight: None" and any unknown label both give null.
	 */
	Toolbox.NeighborhoodWeight getNeighborhoodWeight(String weightChoice)
	{
		Toolbox.NeighborhoodWeight nw;
		switch(weightChoice)
		{
		case "Weight: LinPlaSca":
			nw= Toolbox.NeighborhoodWeight.LinearityPlanarityScattering;
			break;
		case "Weight: Linearity":
			nw= Toolbox.NeighborhoodWeight.Linearity;
			break;
		case "Weight: None":
			return null;
		case "Weight: Size":
			nw= Toolbox.NeighborhoodWeight.Size;
			break;
		default:
			return null;
		}/* end of switch */
		return nw;
	}/* end of getNeighborhoodWeight */
	
	/**
	 * Replaces nhd with its reduced set, so the slider is rebounded to the smaller count. A null
	 * weight from an unknown or "None" choice is passed on to Toolbox as is.
	 */
	public void reduceNeighborhoods(String weightChoice, String orderChoice, boolean toBeConnected)
	{
		if(nhd==null)
		{
			C.d("Nhd is null.");
			return;
		}

		C.startTimer();
		boolean weightOverCovered;
		if (orderChoice== "Weight > Uncovered")	weightOverCovered=true;
		else	weightOverCovered=false;

		int non=nhd.length;
		nhd=Toolbox.neighborhoodReduction(pts, nhd, getNeighborhoodWeight(weightChoice), weightOverCovered, toBeConnected );
		C.d("#Nhd: old: "+non+"; new: "+nhd.length);	
		updateNhdSlider();
		C.getTime();
	}/* end of reduceNeighborhoods */
	
	public void generatePointNormals() {
		
		
		if(nhd==null)
		{
			C.d("Nhd is null.");
			return;
		}
		// After a reduction there are fewer neighborhoods than points; then each point takes the
		// first neighborhood containing it.
		PiVector[] ptNhds = nhd.length == nov ? null : Toolbox.makeSymmetry(nhd, nov);
		// Index of the last principal component, which is 2 for 3D vertices.
		int dov=pts.getDimOfVertices()-1;
		for (int i = 0; i < nov; i++) {
			// The principal component at index dim-1 of the neighborhood of point i is stored as
			// its normal.
			pts.setVertexNormal(i, PnPCA.getPrincipalComponents(pts, nhd[ptNhds == null ? i : ptNhds[i].getEntry(0)])[dov]);
			// Normalizes the stored normal in place so every point normal has unit length.
			pts.getVertexNormal(i).normalize();
		}/* end of for */
		m_display.update(pts);
	}/*end of generatePointNormals */

	/**
	 * Builds one vertex per neighborhood at its barycenter, carrying the neighborhood's PCA
	 * normal. It then links these vertices with the tree from Toolbox, which returns its non-1
	 * edges as consecutive index pairs in q.
	 */
	public void generateNeighborhoodNormals() {
		int non=nhd.length;
		neighborhoodTree=new PgPolygonSet(3);
		neighborhoodTree.setName("Neighborhood Tree");
		neighborhoodTree.setNumVertices(non);
		int dov=pts.getDimOfVertices()-1;
		PdVector[] bc;
		bc=new PdVector[non];
		for (int i = 0; i < non; i++)
		{
			bc[i] = PnPCA.getBarycenter(pts, nhd[i]);
			neighborhoodTree.setVertex(i, bc[i]);
			neighborhoodTree.setVertexNormal(i, PnPCA.getPrincipalComponents(pts, nhd[i])[dov]);
		}/* end of for */

		PiVector q = Toolbox.generateNeighborhoodTree(nhd, bc, nov); 
		for (int i=0;i<non-1;i++)
			neighborhoodTree.addPolygon(new PiVector(q.getEntry(2*i), q.getEntry(2*i+1))) ;
		// Flips the second endpoint's normal when it opposes the first. For example, (0,0,1) and
		// (0,0,-1) have dot product -1, so the second becomes (0,0,1). Consistency across the
		// whole tree depends on the edge order Toolbox returns.
		for (int i=0;i<non-1;i++)
			if (PdVector.dot(neighborhoodTree.getVertexNormal(q.getEntry(2*i)), neighborhoodTree.getVertexNormal(q.getEntry(2*i+1)))<0)
				neighborhoodTree.getVertexNormal(q.getEntry(2*i+1)).multScalar(-1);
		neighborhoodTree.showVertexNormals(true);
		m_display.addGeometry(neighborhoodTree);
		m_display.update(neighborhoodTree);
	}/* end of generateNeighborhoodnormals */

	/**
	 * neighborhoodTree vertices are indexed by neighborhood, so it must have been built from the
	 * current nhd. Point normals must already exist from generatePointNormals. Each point adopts
	 * the orientation of the first neighborhood that contains it.
	 */
	public void orientPointNormals() {
		if (neighborhoodTree==null)
				return;

		p2n = Toolbox.makeSymmetry(nhd,nov);
		
		for (int i=0;i<nov;i++)
		{
			PdVector n=neighborhoodTree.getVertexNormal(p2n[i].getEntry(0));
			if(PdVector.dot(n, pts.getVertexNormal(i))<0)
				pts.getVertexNormal(i).multScalar(-1);
		}
		m_display.update(pts);
	}/* end of orientPointNormals */

	void updateNhdSlider() {
		// Bounds match array indices of nhd, so the slider value can be used directly in
		// highlightNhd.
		nhdSlider.setBounds(0,nhd.length-1);
		nhdSlider.setEnabled(true);
	}/* end of updateNhdSlider */
	
	void updateNhdSelSlider() {
		// Bounds cover the positions in the marked point's neighborhood list.
		markedPtNhdsSlider.setBounds(0,p2n[markedPointIndex].getSize()-1);
		markedPtNhdsSlider.setEnabled(true);
	}/* end of updateNhdSelSlider */
	
	/**
	 * Uses only the first marked vertex. It rebuilds p2n from nhd, replacing any result of
	 * sortNeighborhoods.
	 */
	public void invokeNhdSelSlider()
	{
		if (nhd!=null && pts.getMarkedVertices().length!=0)
		{
			p2n= Toolbox.makeSymmetry(nhd, nov);
			markedPointIndex=pts.getMarkedVertices()[0];
			updateNhdSelSlider();
		}/* end of if */
	}/* end of invokeNhdSelSlider */
	
	void printNumOfNhd()
	{
		if (nhd == null)
			C.d("Nhd is null.");
		else
			C.d("#Nhd: "+nhd.length);
	}/* end of printNumOfNhd */

	/**
	 * Resets per-geometry state after any load. Coincident vertices are identified before nov is
	 * read, so all later indices refer to the resulting vertex set.
	 */
	public void afterGeomLoaded() {
		System.out.println("Loaded geometry: " + m_fileName);
		m_geom = (PgPointSet) m_import.getGeometry();
		pts = (PgPointSet) m_geom;
		PuCleanMesh.identifyVertices(pts);
		pts.setName("Points");
		pts.showVertices(true);
		pts.showVertexColors(true);
		pts.setGlobalVertexSize(5.0);
		nov = pts.getNumVertices();
		nhdSlider.setEnabled(false);
		markedPtNhdsSlider.setEnabled(false);
		m_display.update(pts);
		// nhd is cleared so neighborhoods from an earlier geometry are never indexed against the
		// new points. p2n and neighborhoodTree are left as they were.
		nhd = null;
	}

	/**
	 * Creates the sliders. Their default bounds of 1..100 are placeholders until a neighborhood
	 * set or a marked point defines them. Both stay disabled until then.
	 */
	public void init() {
		super.init();
		nhdSlider = new PuInteger("nhd[i]");
		nhdSlider.addUpdateListener(this);
		nhdSlider.setDefBounds(1, 100, 1, 1);
		nhdSlider.setDefValue(50);
		nhdSlider.init();
		nhdSlider.setEnabled(false);
		
		numOfThreads=new PuInteger("#Threads");
		numOfThreads.setDefBounds(1,Runtime.getRuntime().availableProcessors(),1,1);
		numOfThreads.setDefValue(1);
		numOfThreads.init();
		
		markedPtNhdsSlider = new PuInteger("p2n[i]");
		markedPtNhdsSlider.addUpdateListener(this);
		markedPtNhdsSlider.setDefBounds(1, 100, 1, 1);
		markedPtNhdsSlider.setDefValue(50);
		markedPtNhdsSlider.init();
		markedPtNhdsSlider.setEnabled(false);
	}/* end of  init */

	/**
	 * A "model" viewer parameter replaces the file name before loading. The geometry is added to
	 * the display only if it is an element, point or polygon set.
	 */
	public void start() {
		super.start(); // Do not forget to call this first
		PvViewerIf viewer = getViewer();
		m_display.setBackgroundColor(Color.WHITE);
		if (viewer != null) {
			String model = viewer.getParameter("model");
			if (model != null) {
				m_fileName = PsConfig.getCodeBase() + model;
			} /* end of if */
		} /* end of if */
		m_import.load(m_fileName);
		if (m_import.getGeometry() instanceof PgElementSet || m_import.getGeometry() instanceof PgPointSet
				|| m_import.getGeometry() instanceof PgPolygonSet) {
			addGeometry(m_import.getGeometry());
			fitDisplays();
		} /* end of if */
		m_geom = (PgPointSet) m_import.getGeometry();
		afterGeomLoaded();
	} /* end of start */

	/**
	 * Only stores the reference. pts, nov and nhd are not updated, so afterGeomLoaded must follow
	 * before the neighborhood operations use the geometry.
	 */
	public boolean setGeometry(PgGeometryIf geom) {
		// set Geometry
		m_geom = (PgPointSet) geom;
		return true;
	} /* end of setGeometry */

	/**
	 * For importer events, confirm value 2 adds the geometry, 1 only refits the displays, and 0
	 * adds m_geom and returns early if that fails. afterGeomLoaded then runs for every event that
	 * reaches the end, including events from other sources.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == m_import) {
			PsDebug.notify("(m_import): called");
			if (m_import.getConfirm() == 2)
			{ // add the imported geometry
				if (m_import.getGeometry() instanceof PgElementSet || m_import.getGeometry() instanceof PgPointSet
						|| m_import.getGeometry() instanceof PgPolygonSet) {
					addGeometry(m_import.getGeometry());
					fitDisplays();
				} /* end of if */
			} else if (m_import.getConfirm() == 1)
			{
				fitDisplays();
			} else if (m_import.getConfirm() == 0)
			{
				m_geom = (PgPointSet) m_import.getGeometry();
				if (!addGeometry(m_geom)) {
					return;
				}
			}
			fitDisplays();
		}
		m_geom = (PgPointSet) m_import.getGeometry();
		afterGeomLoaded();
	}/*end of actionPerformed */

	/**
	 * Loads a file by path without the importer dialog. test1 calls it for each model.
	 */
	public void load(String filepath) {
		m_fileName = filepath;
		m_import.load(m_fileName);
		if (m_import.getGeometry() instanceof PgElementSet || m_import.getGeometry() instanceof PgPointSet
				|| m_import.getGeometry() instanceof PgPolygonSet) {
			addGeometry(m_import.getGeometry());
			fitDisplays();
		} /* end of if */
		afterGeomLoaded();
	}/* end of load */

	@Override
	public boolean update(Object event) {
		if (event == nhdSlider) {
			highlightNhd(nhdSlider.getValue());
			return true;
		} else if(event == markedPtNhdsSlider) {
			highlightNhd(p2n[markedPointIndex].getEntry(markedPtNhdsSlider.getValue()));
			return true;
		}/* end of if */
		return super.update(event);
	}// end of update

}/* end of class */
