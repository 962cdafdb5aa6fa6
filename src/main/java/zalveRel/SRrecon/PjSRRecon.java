package zalveRel.SRrecon;

import zalveRel.Box.PjBox;
import zalveRel.Box.boxComparator;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.loader.PjImportModel;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvViewerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgVertexStar;
import jvx.geom.PwBary;
import jvx.geom.PwCleanMesh;
import jvx.geom.PwCurvature;
import jvx.numeric.PnJacobi;
import jvx.util.PuAVLTree;
import jvx.util.PuQueue;

import org.netlib.lapack.DGESVD;
import org.netlib.util.intW;

/**
 * ActionListener lets m_import report finished loads to actionPerformed. The three parameter
 * objects report their changes through update, which only logs them.
 */
public class PjSRRecon extends PjProject implements ActionListener {
	private static final long	serialVersionUID	= 1L;

	// project specific global variables
	private static String		m_defFileName		= "models/numeric/Octahedron_noisy_512.jvx";
	protected String			m_fileName;
	protected PjImportModel		m_import;
	protected List<PgElementSet>			m_allGeometries;
	/**
	 * computePlane in blurred and regGrid rebuilds this as a flat lattice, after which it takes
	 * slot 0 of m_allGeometries.
	 */
	protected PgElementSet		m_refGrid = new PgElementSet(3);	// reference grid of the super-resolved geometry
	/**
	 * File number parsed from the first loaded name and advanced while the batch load tries each
	 * following number.
	 */
	private static int			NO_Geom	= 0;
	/**
	 * Offset of the scan being registered, since the code works on m_allGeometries.get(NO + 1);
	 * preprocess advances it once per scan and resets it to 0 at the end.
	 */
	private static int			NO		= 0;
	/**
	 * Count of scans beyond the reference, set by the batch load. It is static, so every instance
	 * shares it, and list loops run from 0 to numGeom inclusive.
	 */
	private static int			numGeom	= 0;
	/**
	 * Cell edge length for grid bucketing. registrationop sets it to twice the average edge
	 * length, blurred, regGrid and blurred2 derive it from gridSize(), and corrPoint only reads
	 * it.
	 */
	protected static double		m_Grid_3d;	
	/**
	 * Two rows of equal length: row 0 holds vertex index j of the current scan and row 1 the index
	 * of the nearest reference vertex found for it.
	 */
	protected PiVector[]		m_correspondence;

	/**
	 * One entry per list slot. feature() fills slots 1 to numGeom with the Gaussian curvature of a
	 * filtered copy, which blurred2 and operation read as the factor 1 + 100·|K|.
	 */
	protected PdVector[]		m_featureWeight = new PdVector[0];
	/**
	 * Per reference vertex, the mean height difference to the other reference vertices in nearby
	 * cells. highFreqInfo fills it and preprocess uses it as the regularising term.
	 */
	protected PdVector			m_highFreqComp;
	/**
	 * Per vertex, the normal component of original minus filtered position after bilateral; values
	 * above 2 in magnitude are stored as 0.
	 */
	protected PdVector			m_errBil;
	/**
	 * Plays several roles: upper limit on the registration error, colour scale in color, damping
	 * factor in the normal filters and curvature threshold in flipMod.
	 */
	protected PuDouble			m_threshold;
	/**
	 * Number of registration passes in preprocess and of smoothing passes in the normal filters.
	 */
	protected PuInteger			m_iteration;
	/**
	 * Scales the Gaussian width in the reconstructions, where the squared width is (value·cell)²,
	 * and serves as ball radius in the normal filters.
	 */
	protected PuDouble			m_gaussVar;
	/**
	 * Per-vertex accumulation written by diffOp.
	 */
	PdVector[]					m_vertCoeff;
	/**
	 * Edge lengths of the geometry passed to avgEdgeLength; m_avgEdgeLen is their mean and sets
	 * the registration cell size.
	 */
	PdVector					m_edgeDist;
	double						m_avgEdgeLen;
	/**
	 * Absolute difference of per-vertex Gaussian curvature between entries 0 and 1, filled by
	 * flipMod.
	 */
	PdVector					m_gaussDiff;
	/**
	 * Scratch result of centroidElem, overwritten on each call, so callers copy it before calling
	 * again.
	 */
	PdVector					m_centroid;
	/**
	 * Scratch outer product written by coVar and reused on each call.
	 */
	PdMatrix					m_covMatVec;
	/**
	 * Visit marks for the ball searches: an element whose entry equals the current start index has
	 * already been collected for that start.
	 */
	int[]						m_elemStatus;

	/**
	 * Constructor with the default model file in the code base.
	 */
	public PjSRRecon() {
		// Builds the absolute model path from the code base and the default relative path.
		this(PsConfig.getCodeBase() + m_defFileName);
	}

	/**
	 * Constructor with specified file name.
	 * @param name String; file name of the model.
	 */
	public PjSRRecon(String name) {
		// The superclass receives the name before the null check, so only m_fileName gets the
		// placeholder.
		super(name);

		// setup the default values
		if (name == null) {
			name = "Unknown file name";
		}
		m_fileName = name;

		m_allGeometries = new ArrayList<PgElementSet>();

        // The import helper performs all loads, and registering this project as its listener
        // routes its events to actionPerformed.
        m_import = new PjImportModel();
        m_import.setTypeOfInfoPanel(1);
        m_import.setFileName(m_fileName);
        m_import.addActionListener(this);    
        // Threshold value 
        m_threshold = new PuDouble("Threshold");
		// Each parameter gets bounds and a default value, then init, and all three notify update
		// on change.
		m_threshold.addUpdateListener(this);
		m_threshold.setDefBounds(0, 10, 0.01, 0.1);
		m_threshold.setDefValue(1.05);
		m_threshold.init();	
        // Gaussian parameters for gaussian distribution
		m_gaussVar = new PuDouble ("Gauss Var Factor ");
		m_gaussVar.addUpdateListener(this);
		m_gaussVar.setDefBounds(0, 5, 0.1, 0.1);
		m_gaussVar.setDefValue(2);
		m_gaussVar.init();
        //Number of iteration required for registration
		m_iteration = new PuInteger("No. of Iteration");
		m_iteration.addUpdateListener(this);
		m_iteration.setDefBounds(0, 100, 1, 1);
		m_iteration.setDefValue(5);
		m_iteration.init();
        
		// check if this instance is applet or application
		if (getClass() == PjSRRecon.class) {
			init();
		}
	}

	// ----------------------------------------------------------------------
	// Public class methods
	// ----------------------------------------------------------------------

	@Override
	public void init() {
		super.init();	
	}

	/**
	 * When the viewer supplies a model parameter, it replaces the path relative to the code base.
	 * The model must be loaded and set as project geometry before super.start runs.
	 */
	@Override
	public void start() {
		// set up geometry
		PvViewerIf viewer = getViewer();
		if (viewer != null) {
			String model = viewer.getParameter( "model");
			if (model != null) {
				m_fileName = PsConfig.getCodeBase() + model;
			}
		}
		
		m_import.load(m_fileName);
		PgGeometryIf geom	= m_import.getGeometry();
		setGeometry(geom);
		
		super.start();
	}

	/**
	 * Reacts only to events from m_import and branches on its getConfirm code: 2 adds an element
	 * set, 1 only refits the displays, and 0 starts the batch load of a numbered series.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == m_import) {
			PsDebug.notify("(m_import): called");
			// If needed addGeometry according to dimension
			if (m_import.getConfirm() == 2) {
				if (m_import.getGeometry() instanceof PgElementSet) {
					addGeometry(m_import.getGeometry());
					fitDisplays();
				}
			} else if (m_import.getConfirm() == 1) {
				fitDisplays();			// Fits displays to geometry.

	       } else if (m_import.getConfirm() == 0) {               
		        Vector<PgElementSet> geomVector = new Vector<PgElementSet>();
		        // Cloning keeps this geometry independent of later loads through the same
		        // m_import.
		        PgElementSet m_anElemSet = (PgElementSet)m_import.getGeometry().clone();
		        // addGeometry also appends to m_allGeometries; a geometry that is not an element
		        // set ends the handler here.
		        if( !addGeometry ( m_anElemSet )) return;
		        geomVector.add( m_anElemSet );
		               
		        String file = m_import.getFileName();
		        // The name must split at '_' into exactly two pieces, and the second must split at
		        // '.' into a number and an extension. For mesh_3.jvx the pieces are mesh and
		        // 3.jvx, NO_Geom becomes 3, and the loop then tries mesh_4.jvx, mesh_5.jvx and so
		        // on; any other shape returns after the single load.
		        String[] split = file.split( "_" );
		        if( split.length != 2 ) return;
		        String[] tmp = split[1].split( "\\." );
		        if( tmp.length < 2 ) return;
		        try {
		            NO_Geom = Integer.parseInt( tmp[0].toString() );
		        } catch( NumberFormatException e ) {
		            return;
		        }
		        NO_Geom++;
		         // Let's load some other geometry 
		        int maxNumGeom = 450;
		        numGeom = 0;
		        // Start of the timing used for the per-load console messages.
		        long startTime = new Date().getTime();
		        // Tries each number below maxNumGeom: a failed load skips that number, and a load
		        // that leaves no geometry ends the series.
		        while( NO_Geom < maxNumGeom ){
		        	 
		            // Keeps m_import's file name in step with the number being loaded.
		            m_import.setFileName( split[0] + "_" + NO_Geom + "."+ tmp[1] );
		            if( !(m_import.load( split[0] + "_" + NO_Geom + "." + tmp[1] ))){
		                NO_Geom++;
		                continue;
		            }
		            if( m_import.getGeometry() == null ) break;
		            // Cloned for the same reason as the first geometry, so the next load does not
		            // change it.
		            PgElementSet geometry = (PgElementSet)m_import.getGeometry().clone();
		            geomVector.add(geometry);
		            System.out.println( " Loaded another geometry = " + geometry.getName() +
		                                " to dynamic list." );

		            long currentTime = new Date().getTime();
		            System.out.println( "       ... took "
		                                + (currentTime-startTime)/1000 + " seconds" );
		            startTime = currentTime;
		            NO_Geom++;
		            // numGeom counts only the extra geometries, so the total is numGeom+1 with
		            // index 0 as reference. It is static and is reset before each batch load.
		            numGeom++;
		        }
	
		        int num = geomVector.size(); 
		        System.out.println( "       ...num dynamic "+num);
		        // here we add the geometries to the static Array List. All loaded
		        // Geometries should be in the List.
		        m_allGeometries = new ArrayList<PgElementSet>( num );
		        for (int i=0; i<num; i++) {
		            
		        	m_allGeometries.add( geomVector.elementAt(i) );
		            
		            // super.addGeometry registers the display without the override, so no second
		            // list entry is made.
		            super.addGeometry( m_allGeometries.get(i) );
		            
		            System.out.println( " Saved another geometry = "
		                	+ m_allGeometries.get(i).getName() + " to static list." );
		            long currentTime = new Date().getTime();
			        System.out.println( "       ... save took  "
			        		+ (currentTime-startTime)/1000 + " seconds" );
		            startTime = currentTime;
		        }
		        System.out.println(" No of Geometry  : "+(numGeom+1));		   
		        fitDisplays();
		        return;
	       }
 		} 
	}

	@Override
	public boolean addGeometry(PgGeometryIf g) {
		// Anything but an element set is rejected with false. Otherwise the geometry is appended
		// to m_allGeometries, registered with the superclass, and the superclass result is
		// returned.
		if (!(g instanceof PgElementSet)) return false;
		PgElementSet aGeometry = (PgElementSet)g;
		// update notifies the geometry's listeners before it is stored and shown.
		aGeometry.update( aGeometry );
		m_allGeometries.add(aGeometry);

		System.out.println( " Loaded another geometry = " + aGeometry.getName() );
		fitDisplays();
		return super.addGeometry(aGeometry);
	}

	public void preprocess()
	{    
		// Registers each scan to the reference, then corrects the reference heights. Needs numGeom
		// ≥ 1, an entry at index 1, and NO at 0 on entry. highFreqInfo runs first because the
		// correction reads m_highFreqComp, and avgEdgeLength runs before registrationop because it
		// sets m_avgEdgeLen, which fixes the cell size.
		long stTime = new Date().getTime();

		highFreqInfo();
		
		// Reference vertex count sizes the residual lists and the final correction loop.
		int refGeomVert = m_allGeometries.get(0).getNumVertices();
		avgEdgeLength(m_allGeometries.get(1));
		// One growing list of height residuals per reference vertex, filled across all scans.
		PdVector[] remToAdd = PdVector.realloc(null,refGeomVert);
		// The counter j is not used as an index; the scan is selected by NO, which advances once
		// per pass.
		for (int j = 0; j < numGeom; j++)
		{
			long beginTime = new Date().getTime();
			
			// Registration CORRESPONDENCE POINT for N iteration
			double e_1 = 0;
			double e_2 = 0;
			// Each pass runs two registration steps and stops when the second error exceeds the
			// first. When the error is above the threshold, registrationop returns without moving
			// the scan; both values then match, and the passes continue up to the iteration count.
			for( int i=0; i < m_iteration.getValue(); i++ ) {
				e_1 = registrationop();
				e_2 = registrationop();
				if( e_2 > e_1 ) break;
			}
			
			System.out.println(" Minimum correspondence error (euclidean) diff = "+(e_1-e_2));

			// Calculating the error distance between HR and LR information and 
			// putting into the space of reference geometry
			int No_Lr_Geom_Vert = m_correspondence[0].getSize();
			for (int k = 0; k < No_Lr_Geom_Vert; k++)
			{
				int lrVert = m_correspondence[0].getEntry(k);
				int hrVert = m_correspondence[1].getEntry(k);
				// Height difference (current z − reference z) of each matched pair. It is appended
				// to the list of the reference vertex, so a reference vertex matched by several
				// vertices or geometries collects several values, averaged later.
				double h = m_allGeometries.get(NO+1).getVertex(lrVert).m_data[2]- m_allGeometries.get(0).getVertex(hrVert).m_data[2];
				remToAdd[hrVert].addEntry(h);
			}
			NO++;
			
			long endTime = new Date().getTime();
			System.out.println(" Registration time for Geometry "+ NO + " is "	+ (endTime - beginTime) / 1000 + "  seconds");
			// Leaves as soon as every scan has been processed.
			if (NO == numGeom)
				break;
		}

		// noise variance and the scaling factor
		double boundVar = 0;
		for (int i = 0; i < refGeomVert; i++)
		{
			boundVar += Math.abs(m_highFreqComp.m_data[i]);
		}
		boundVar /= refGeomVert;

		double noiseVar = 0;
		for (int i = 0; i < refGeomVert; i++)
		{
			noiseVar += Math.abs(remToAdd[i].average());
		}
		noiseVar /= refGeomVert;
		System.out.println("noise var "+noiseVar+" HCF  "+boundVar);
		// alpha = noiseVar/boundVar; for example, 0.02/0.01 gives 2.
		double alpha =(double) Math.abs(noiseVar/boundVar);
			
		// beta = 2/(numGeom·(1+alpha)). With 4 scans and alpha = 2 it is 2/(4·3) ≈ 0.167, so more
		// scans or a larger alpha give smaller steps.
		double beta = 2/((double)numGeom* (1+alpha));

		// Reconstruction based on computed filtered HF and remToAdd
		System.out.println(" Regularization parameter alpha = "+alpha+"   Relaxation parameter beta =  "+beta );
		PdVector grdError = new PdVector(refGeomVert);
		for (int i = 0; i < refGeomVert; i++)
		{
			// Each reference z moves by beta·(mean residual − alpha·HF). For example, residual
			// 0.06, HF 0.01, alpha 2 and beta 0.167 give 0.167·0.04 ≈ 0.0067.
			double loc = remToAdd[i].average()-  (alpha * m_highFreqComp.m_data[i]);
			m_allGeometries.get(0).getVertex(i).m_data[2] += (beta*loc);
			grdError.m_data[i] = Math.abs(loc);
		}
		// Notifies the reference geometry so the viewer redraws the changed heights.
		m_allGeometries.get(0).update(m_allGeometries.get(0));
		
		System.out.println(" Total error due to Reg and Reconstruction = "+grdError.average());

		// Reset so the next call starts again with the scan at index 1.
		NO = 0;
		long enTime = new Date().getTime();
		System.out.println(" Total time taken during the registration of "+(numGeom+1)+" geometries is "+ (enTime - stTime) / 1000 + " seconds for "+m_iteration.getValue()+" iterations");
		
	}

	public void Reconstruction()
	{
		// Runs the normal-direction reconstruction in operation.
		operation();
	}

	public void SR()
	{
		// Runs the lattice resampling in blurred.
		blurred();
	}

	public void SR_Updated()
	{
		// Same call as Reconstruction.
		operation();
	}

	public void eucDev()
	{
		// reference geometry for error calculation
		PgElementSet geomRef = m_allGeometries.get(0);
		PgElementSet geomComp = m_allGeometries.get(1);

		int novRef = geomRef.getNumVertices();

		// make deviation vectors
		PdVector[] deviation = PdVector.realloc(null, novRef, 3);
		PdVector devNormal = new PdVector(novRef);

		for (int i = 0; i < novRef; i++)
		{
			PdVector loc = new PdVector(3);
			loc.sub(geomRef.getVertex(i), geomComp.getVertex(i));
			deviation[i] = loc;
			devNormal.m_data[i] = deviation[i].length();
		}
		
		int noe = geomRef.getNumElements();
		PdVector devAngu = new PdVector(noe);
		
		double angle = 0;
		// Normals are rebuilt in both geometries so the comparison uses current positions.
		geomRef.makeElementNormals();
		geomComp.makeElementNormals();
		for(int i = 0; i < noe; i++)
		{
			angle = PdVector.dot(geomRef.getElementNormal(i), geomComp.getElementNormal(i));
			devAngu.m_data[i] = angle*angle;
		}
		
		System.out.println(" MSAE: " + devAngu.average() + " max: "+devAngu.min());
		// scalar field
		scaField(devNormal);
	}
	
	//project a point onto an elementSet and returns the nearest distance
	public static double projectOntoElementSet(PgElementSet geom, PdVector point) {
		// Brute-force search over all elements for the smallest distance from point to the
		// surface; element normals must already exist. An element is skipped when its plane is no
		// closer than the best distance so far, since the distance to a triangle is never below
		// the distance to its plane. With no elements the result stays positive infinity.
		int numElements = geom.getNumElements();
		double minDist = java.lang.Double.POSITIVE_INFINITY;
		PdBary bary = new PdBary(3);
		PdVector p = new PdVector(3);
		for (int e=0; e < numElements; e++) {
			double dist = Math.abs(PuVectorGeom.distOfPointToPlane(point, geom.getVertex(geom.getElement(e).m_data[0]), geom.getElementNormal(e)));
			if (dist >= minDist) continue;
			PwBary.projectOntoElement(geom, e, point, bary);
			// When the foot point lies outside the triangle, the barycentric coordinates are
			// clamped to the triangle and the distance to the clamped point replaces the plane
			// distance; inside, the plane distance is already exact.
			if (!bary.isInside()) {
				bary.projectToInside();
				PdVector v0 = geom.getVertex(geom.getElement(e).m_data[0]);
				PdVector v1 = geom.getVertex(geom.getElement(e).m_data[1]);
				PdVector v2 = geom.getVertex(geom.getElement(e).m_data[2]);
				bary.getVertex(p, v0, v1, v2);
				dist = p.dist(point);
			}
			if (dist < minDist) {
				minDist = dist;
			}			
		} 
		return minDist;
	}
	
	public void L2Metric() {
		// For each scan, triangulates it and the reference and reports an area-weighted mean
		// distance of its vertices to the reference surface, plus vertex and element normal angles
		// and a shrinkage value. Normals are compared by index, so the scans must share numbering
		// with the reference.
		PgElementSet geomRef = m_allGeometries.get(0);
		PgElementSet.triangulate(geomRef);
		int noe = geomRef.getNumElements();
		geomRef.makeElementNormals();
		PgVertexStar s = new PgVertexStar();
		for (int n=1; n<numGeom + 1; n++) {
			PgElementSet geomComp = m_allGeometries.get(n);
			PgElementSet.triangulate(geomComp);
			int nov = geomComp.getNumVertices();
			geomComp.makeElementNormals();
			PdVector l2Dist = new PdVector(nov);
			// Gives one incident element per vertex, which makeVertexStar needs to start each
			// star.
			PiVector elemPerVert = PgVertexStar.getElementPerVertex(geomComp);
			PdVector areaComp = new PdVector(nov);
			for( int i=0; i<nov; i++ ) {
				// we work with the global vertex index
				s.makeVertexStar(geomComp, i, elemPerVert.m_data[i]);
				PiVector noeVect = s.getElement();
				int sizenoe = noeVect.getSize();
				double area = 0;
				for (int k=0; k < sizenoe; k++) {
					if (noeVect.m_data[k] == -1)
						continue;
					area += geomComp.getAreaOfElement(noeVect.m_data[k]);			
				}
				
				areaComp.m_data[i]=area;
				// Each vertex's distance to the reference is weighted by the area of its star.
				l2Dist.m_data[i] = area * projectOntoElementSet(geomRef, geomComp.getVertex(i));
				
			}
			// With triangles each area occurs in three vertex stars, in both sums alike, so the
			// quotient is the area-weighted mean distance.
			double error = l2Dist.sum() / areaComp.sum(); 
			System.out.println(" l2 Deviation per vertex between ref and "+n+" is "+error);
		
			// angle deviation elementwise	
			PdVector angDev = new PdVector(noe);
			PdVector angDevVert = new PdVector(nov);
			for(int i = 0; i < nov; i++)
			{
				angDevVert.m_data[i] = PdVector.angle(geomRef.getVertexNormal(i), geomComp.getVertexNormal(i));
			}
			// Shrinkage is the reference's mean squared distance from the origin minus the scan's,
			// so a positive value means the scan lies closer to the origin.
			double compVertavg = 0;
			for(int i = 0; i < nov; i++)
				compVertavg += geomComp.getVertex(i).sqrLength();
			
			compVertavg /= nov;
			
			double refVertavg = 0;
			int noveref = geomRef.getNumVertices();
			for(int i = 0; i<noveref; i++)
				refVertavg += geomRef.getVertex(i).sqrLength();
			
			refVertavg /= noveref;
			
			
			for(int i = 0; i < noe; i++)
			{
				// Each element angle is weighted by the scan's element area; dividing the sum by
				// the total area gives the area-weighted mean.
				angDev.m_data[i] = geomComp.getAreaOfElement(i) * PdVector.angle(geomRef.getElementNormal(i), geomComp.getElementNormal(i));
			}
			System.out.println(" MSAE vertex based: " + angDevVert.average());
			System.out.println(" Shrinakage vert based: " + (refVertavg-compVertavg));
			System.out.println(" MSAE: " + angDev.sum()/geomComp.getArea() + " max: "+angDev.max() +" index: "+angDev.indexOfAbsMax());
			
		}
		
	}

	public void noiseEstimation()
	{
		// Treats entry 0 as the clean and entry 1 as the noisy version with the same numbering.
		// Reports mean and standard deviation of the x offset and of the offset length, then shows
		// per-element normal angles on entry 1.
		PgElementSet geomOrig = m_allGeometries.get(0);
		PgElementSet geomNoisy = m_allGeometries.get(1);
		geomOrig.makeElementNormals();
		geomNoisy.makeElementNormals();
		
		PdVector[] refElemNorm = null;
		refElemNorm = geomOrig.getElementNormals();
		PdVector[] noisyElemNorm = null;
		noisyElemNorm = geomNoisy.getElementNormals();
		int nov = geomOrig.getNumVertices();

		// make deviation vectors
		PdVector[] deviation = PdVector.realloc(null, nov, 3);
		PdVector devXYZ = new PdVector(nov);
		PdVector deviationX = new PdVector(nov);
		
		for (int i = 0; i < nov; i++)
		{
			PdVector loc = new PdVector(3);
			loc.sub(geomNoisy.getVertex(i), geomOrig.getVertex(i));
			deviation[i] = loc;
			deviationX.m_data[i] = loc.m_data[0];
			devXYZ.m_data[i] = loc.length();
		}
		
		System.out.println(" mean of the noise in one direction "+deviationX.average() +" Standard devaition of the noise "+Math.sqrt(deviationX.variance()));
		System.out.println(" mean of the noise in 3 direction "+devXYZ.average() +" Standard devaition of the noise "+Math.sqrt(devXYZ.variance()));
		// scalar field of angle deviation
		scaElemBasedField(angleDev(refElemNorm,noisyElemNorm));
	}

	public void circumCentre()
	{
		// reference geometry for showing quality metric
		PgElementSet geomRef = m_allGeometries.get(0);
		PgVectorField vf = new PgVectorField( 1 );
		vf.setBasedOn( 1 );
		geomRef.addVectorField( vf );
		
		PgElementSet geomComp = m_allGeometries.get(1);	
				
		int noe = geomComp.getNumElements();
		vf.setName( "Mesh Quality" );
		vf.setGeometry( geomRef );
		vf.setNumVectors( noe );
		PdVector[] circumCentre = PdVector.realloc(null, noe, 3);
		PiVector[] elements = geomComp.getElements();
		PdVector[] vertices = geomComp.getVertices();
		PdVector qualityFactor = new PdVector(noe);
		for (int i = 0; i < noe; i++)
		{
			int a = elements[i].m_data[0];
			int b = elements[i].m_data[1];
			int c = elements[i].m_data[2];
			PdVector ab = PdVector.subNew(vertices[b], vertices[a]);
			PdVector ac = PdVector.subNew(vertices[c], vertices[a]);
			// With ab and ac measured from vertex a, loc = (|ac|²·(ab×ac)×ab + |ab|²·ac×(ab×ac)) /
			// (2|ab×ac|²) is the circumcentre relative to a, so its length is the circumradius. A
			// degenerate triangle makes the divisor zero.
			PdVector abXac = PdVector.crossNew(ab, ac);
			PdVector abXacXab = PdVector.crossNew(abXac, ab);
			PdVector acXabXac = PdVector.crossNew(ac, abXac);
			abXacXab.multScalar(ac.sqrLength());
			acXabXac.multScalar(ab.sqrLength());
			PdVector loc = PdVector.addNew(abXacXab, acXabXac);
			loc.multScalar(1/(2*abXac.sqrLength()));
			
			circumCentre[i] = loc;
			
			PdVector bc = PdVector.subNew(vertices[c], vertices[b]);
			
			PdVector length = new PdVector(3);
			length.m_data[0] = ab.length();
			length.m_data[1] = ac.length();
			length.m_data[2] = bc.length();
			// After the ascending sort, entry 0 is the shortest edge. An equilateral triangle of
			// side 1 has circumradius 1/√3 ≈ 0.577, the smallest possible quotient; slivers give
			// larger values.
			length.sort();
			qualityFactor.m_data[i] = circumCentre[i].length()/length.m_data[0];
			vf.setVector( i, qualityFactor.m_data[i] );
		}
		geomRef.update( geomRef );
		System.out.println(" Quality index for geometry "+qualityFactor.average());
	}
	
	/*
	 * plot the given scalar field to the vertices of the second geometry
	 */
	public void scaField(PdVector input){
		// take input scalar field
		int noVertproc = input.getSize();
		
		// create a vector field
		PgVectorField vf = new PgVectorField( 1 );
		// Builds a vertex-based scalar field on entry 1 with one value per input entry, with input
		// indexed like entry 1's vertices, and prints max, mean and standard deviation.
		vf.setBasedOn( 0 );
		m_allGeometries.get(1).addVectorField( vf );
	
		vf.setName( "Disparity Field Scalar" );
		vf.setGeometry( m_allGeometries.get(1) );
		vf.setNumVectors( noVertproc );
		// convert vertex bases error to vectorfield
		for( int i=0; i<noVertproc; i++ ) {
			vf.setVector( i, input.m_data[i] );
		}
		System.out.println(" Maximum deviation: " + input.max() + " Average Deviation: " + input.average()+ "standard deviation "+Math.sqrt(input.variance()));
	
		m_allGeometries.get(1).update( m_allGeometries.get(1) );
		System.out.println(" Scalar field " );
		
	}
	
/*
 * plot the given scalar field to the elements of the second geometry for angle disparity
 */
	public void scaElemBasedField(PdVector input){
		// take input scalar field
		int noVertproc = input.getSize();
		
		// create a vector field
		PgVectorField vf = new PgVectorField( 1 );
		// Same as scaField, but element-based, with one value per element of entry 1.
		vf.setBasedOn( 1 );
		m_allGeometries.get(1).addVectorField( vf );
	
		vf.setName( " Angle disparity " );
		vf.setGeometry( m_allGeometries.get(1) );
		vf.setNumVectors( noVertproc );
		// convert element based error to vectorfield
		for( int i=0; i<noVertproc; i++ ) {
			vf.setVector( i, input.m_data[i] );
		}
		System.out.println(" Maximum deviation: " + input.max() + " Average Deviation: " + input.average());
	
		m_allGeometries.get(1).update( m_allGeometries.get(1) );
		System.out.println(" Angle Scalar field " );
		
	}
	
	public static Color colorMap(double d)
	{
		// Maps d to an HSB colour with full brightness. d is clamped to [0,1]. Up to 0.2 the hue
		// stays 0.75 and the saturation rises as (5d)³, so d = 0.1 gives 0.125. Above 0.2 the
		// saturation is 1 and the hue falls as 0.75 − (d − 0.2), wrapped by +1 below zero, so d =
		// 0.5 gives 0.45 and d = 1 gives 0.95.
		if (d<0)
			d = 0;
		if (d>1)
			d = 1;
		float g, b;

		if (d>0.2)
		{
			g = 1;
			d = d-0.2;
			d = 0.75-d;
			b = (float) d;
			if (b<0) b += 1;
		}
		else
		{
			b = 0.75f;
			d = d*5.0;
			d = d*d*d;
			g = (float) d;
		
		}
		return Color.getHSBColor(b, g, 1.0f);
	}

	public void color(PdVector input)
	{
		// Scales input in place by 1/threshold, so the caller's vector changes, then colours entry
		// 0's vertex of the same index. Scaled values up to 0.5 run from green to yellow, 0.5 to 1
		// run from yellow to red, and values above 1 are pure red; for example, 0.75 gives green
		// 255·(2 − 1.5) = 127.
		double colorThreshold = m_threshold.getValue();
		int noVertproc = input.getSize();
		input.multScalar(1.0/colorThreshold);
		for (int j = 0; j < noVertproc; j++)
		{
			int red = 0;
			int green = 0;
			double locVar= input.m_data[j];
			if (locVar<=0.5)
			{
				red = (int) (255 * (2.0 * locVar));
				green = 255;
				 
			}else if(locVar > 1.0){
				
				red = 255;
				green = 0;
				 
			}else{
				
				red = 255;
				green = (int) (255.0 * (2.0-2.0*locVar));
			}
			Color col = new Color(red,green,0);
			m_allGeometries.get(0).setVertexColor(j, col);
		}
		m_allGeometries.get(0).showVertexColors(true);
		// Element colours are taken from the vertex colours so faces show the blend.
		m_allGeometries.get(0).showElementColorFromVertices(true);
		m_allGeometries.get(0).showElementColors(true);
		m_allGeometries.get(0).update(m_allGeometries.get(0));
		System.out.println(" Color field on the basis of Euclidean distance with same topology ");
	}
	
	// compute diffOp
		public void diffOp(PgElementSet geom) {
			// Triangulates geom, then handles each interior edge: the two edge vertices each have
			// subtracted half the cotangent-weighted sum of the edge vectors from the two opposite
			// corners, collected in m_vertCoeff. geom must provide neighbour data for
			// getNeighbours.
			PgElementSet.triangulate(geom);
			geom.makeElementNormals();
			int noVert = geom.getNumVertices();
			m_vertCoeff = PdVector.realloc(null, noVert, 3);
			if (m_vertCoeff == null || (m_vertCoeff != null && m_vertCoeff.length < noVert)) {
				m_vertCoeff = PdVector.realloc(null, noVert, 3);
			} else {
				for (int i = 0; i < noVert; i++)
					m_vertCoeff[i].setConstant(0);
			}
			
			int noEle = geom.getNumElements();
			// fetch generating data
			PiVector[] element = geom.getElements();
			PiVector[] neigh = geom.getNeighbours();
			PdVector[] vert = geom.getVertices();
			int dim = geom.getDimOfVertices();

			PdVector he = new PdVector(dim);
			double[] cot = new double[3];
			double[] cotNei = new double[3];
			for (int i = 0; i < noEle; i++){
				PiVector elem = element[i];
				PuVectorGeom.ctg(cot, vert[elem.m_data[0]], vert[elem.m_data[1]],vert[elem.m_data[2]]);
				for (int j = 0; j < 3; j++) {
					// Each interior edge is handled once, from the element with the lower index; a
					// boundary entry of -1 is below every i and is skipped as well.
					if (neigh[i].m_data[j] < i){
						
						continue;
						}
					PiVector elemNei = element[neigh[i].m_data[j]];
					PuVectorGeom.ctg(cotNei, vert[elemNei.m_data[0]],vert[elemNei.m_data[1]], vert[elemNei.m_data[2]]);
					// Local index, in the neighbour, of the vertex opposite the shared edge, so a
					// and an are the opposite corners and b and c the edge's endpoints.
					int oppVert = geom.getOppVertexLocInd(i, j);
					int a = elem.m_data[j];
					int b = elem.m_data[(j + 1) % 3];
					int c = elem.m_data[(j + 2) % 3];
					int an = elemNei.m_data[oppVert];
					int bn = elemNei.m_data[(oppVert + 1) % 3];
					int cn = elemNei.m_data[(oppVert + 2) % 3];
		
					for (int k = 0; k < dim; k++) {
						he.m_data[k] = 0.5 * (cot[(j + 1) % 3]* (vert[c].m_data[k] - vert[a].m_data[k])
								+ cot[(j + 2) % 3]	* (vert[b].m_data[k] - vert[a].m_data[k])
								+ cotNei[(oppVert + 1) % 3]* (vert[cn].m_data[k] - vert[an].m_data[k])
								+ cotNei[(oppVert + 2) % 3]	* (vert[bn].m_data[k] - vert[an].m_data[k]));
					}

					// The same term goes to both endpoints, so a vertex collects one term per
					// interior edge it bounds.
					m_vertCoeff[b].sub(he);
					m_vertCoeff[c].sub(he);
				}
			}
		}

	public void corrPoint()
	{
		// Finds, for every vertex of scan NO+1, the nearest reference vertex by bucketing
		// reference vertices into cells of m_Grid_3d and scanning the 7×7×7 cells around the scan
		// vertex. The cell size must already be set, as registrationop does. This repeats the
		// search half of registrationop without moving anything.
		PdVector arr_xmin = new PdVector(numGeom + 1);
		PdVector arr_xmax = new PdVector(numGeom + 1);
		PdVector arr_ymin = new PdVector(numGeom + 1);
		PdVector arr_ymax = new PdVector(numGeom + 1);
		PdVector arr_zmin = new PdVector(numGeom + 1);
		PdVector arr_zmax = new PdVector(numGeom + 1);
	    
        // Bounding box over all geometries
		for(int i = 0; i < numGeom + 1;i++)
		{	PdVector[] box = m_allGeometries.get(i).getBounds();
			arr_xmin.m_data [i] = box[0].m_data[0];
			arr_xmax.m_data [i] = box[1].m_data[0];
			arr_ymin.m_data [i] = box[0].m_data[1];
			arr_ymax.m_data [i] = box[1].m_data[1];
			arr_zmin.m_data [i] = box[0].m_data[2];
			arr_zmax.m_data [i] = box[1].m_data[2];
		}
	
		int index_min = arr_xmin.indexOfMin();
		double xmin = arr_xmin.m_data[index_min];
		
		int index_xmax = arr_xmax.indexOfMax();
	    double xmax =arr_xmax.m_data[index_xmax];
	    
	    int index_ymin = arr_ymin.indexOfMin();
		double ymin = arr_ymin.m_data[index_ymin];
	    
	    int index_ymax = arr_ymax.indexOfMax();
	    double ymax =arr_ymax.m_data[index_ymax];
	    
	    int index_zmin = arr_zmin.indexOfMin();
		double zmin = arr_zmin.m_data[index_zmin];
	    
	    int index_zmax = arr_zmax.indexOfMax();
	    double zmax =arr_zmax.m_data[index_zmax];

	    // Line counts are (extent/cell + 1) truncated; extent 1.0 with cell 0.3 gives 4 lines.
	    int xline = (int) ((xmax-xmin)/ m_Grid_3d + 1);
	    int yline = (int) ((ymax-ymin)/ m_Grid_3d + 1);
	    int zline = (int) ((zmax-zmin)/ m_Grid_3d + 1);
	    
		 PuAVLTree tree_Hr = new PuAVLTree (new boxComparator());
	     // This Ref_Geom is just for storing the high resolution information
	     int HR_Vert = m_allGeometries.get(0).getNumVertices();
	     for (int i = 0; i < HR_Vert;i++)
	        {
		    double x1 = m_allGeometries.get(0).getVertex(i).m_data[0];
		    // A cell index is the offset from the common minimum divided by the cell size and
		    // truncated; x1 − xmin = 0.65 with cell 0.3 gives index 2.
		    int xIndex_Hr = (int) ((x1-xmin) / m_Grid_3d);
		    double y1 = m_allGeometries.get(0).getVertex(i).m_data[1];
		    int yIndex_Hr = (int) ((y1-ymin) / m_Grid_3d);
		    double z1 = m_allGeometries.get(0).getVertex(i).m_data[2];
		    int zIndex_Hr = (int) ((z1-zmin) / m_Grid_3d);
		    PjBox box_Hr = new PjBox(xIndex_Hr, yIndex_Hr,zIndex_Hr);
		    Object box_Hr2;
			// Looking the cell up first makes all vertices of one cell share one PjBox, found
			// again by its three indices through boxComparator.
			box_Hr2 = tree_Hr.findNode(box_Hr);
			if (box_Hr2 == null) { // not found
					tree_Hr.insert(box_Hr); // add this one
				} else { // found it
					box_Hr = (PjBox) box_Hr2;
				}
				
		        // add the current vertex to the box
				box_Hr.addVertex(0,i);
	        }
	        
	    // Searching the closest reference vertex for each vertex of the current geometry
	        
	    int Geom_vert1 = m_allGeometries.get(NO + 1).getNumVertices();
	    
	    // Reallocated on each call, so only the latest search's pairs remain.
	    m_correspondence = PiVector.realloc(null,2,Geom_vert1);
	    
	    for (int j = 0; j< Geom_vert1;j++)
	        {  
	        	double x2 = m_allGeometries.get(NO+1).getVertex(j).m_data[0];
	        	int xIndex = (int)((x2-xmin)/ m_Grid_3d);
	        	double y2 = m_allGeometries.get(NO+1).getVertex(j).m_data[1];
	        	int yIndex = (int)((y2-ymin)/ m_Grid_3d);
	        	double z2 = m_allGeometries.get(NO+1).getVertex(j).m_data[2];
	        	int zIndex = (int)((z2-zmin)/ m_Grid_3d);
	        	//Computing the box having small distance
	        	double locvAR = 100000000;       	
	        	int locVert = 0;     	
	        	// ±3 cells reach at least three cell widths from the vertex along each axis.
	        	for (int i = xIndex-3; i<= xIndex+3; i++)
	        	{if (i >= 0 || i < xline){
	        		for (int m = yIndex-3; m <=yIndex+3; m++)
	        		{if (m >= 0 || m < yline){
	        			for (int n = zIndex-3; n <= zIndex+3; n++){
	        			if (n >= 0 || n < zline){
	        				PjBox box = new PjBox(i, m, n);
	        				Object box2;
							box2 = tree_Hr.findNode(box);
							if (box2 != null) 
							{
								box = (PjBox) box2;
								PiVector vertPoint = box.m_vertIndex;
								int noPoint = vertPoint.getSize();
								for(int p = 0;p< noPoint;p++)
								{   
									double distance = m_allGeometries.get(NO+1).getVertex(j).dist(m_allGeometries.get(0).getVertex(vertPoint.m_data[p]));
									if (distance<locvAR)
									{
										locvAR = distance;
										locVert = vertPoint.m_data[p];
									}
										
								}
							}
	        			}         		
	        		}
	        	  }
	          }
	        }
	        }
	        	// store the correspondence of the vertex with its closest reference vertex
		    m_correspondence[0].setEntry(j,j);
		    m_correspondence[1].setEntry(j,locVert);
		     
	    }
        
	}
		
	/*

	********************************************************************************************************
	Computation of average of error from the difference (HR) between a reference vertex and neighbouring vertex 
	in a grid set as a measure of the high frequency component
	********************************************************************************************************
	*/
	private void highFreqInfo()
	{
		// Estimates, per reference vertex, the mean of its z minus the z of every other reference
		// vertex in the surrounding 5×5×5 cells; a vertex with no such neighbour gets 0. For
		// example, z = 1.0 with neighbours at 0.8 and 1.1 gives (0.2 − 0.1)/2 = 0.05.
		long stTime = new Date().getTime();

		
		PdVector[] box = m_allGeometries.get(0).getBounds();
		double xMin = box[0].m_data[0];
		double xMax = box[1].m_data[0];
		double yMin = box[0].m_data[1];
		double yMax = box[1].m_data[1];
		double zMin = box[0].m_data[2];
		double zMax = box[1].m_data[2];
		
		// Cells use entry 1's mean xy edge length, while positions are offset from entry 0's
		// bounds.
		double gridStep = gridSize();
		int xLine = (int) ((xMax - xMin) / gridStep + 1);
		int yLine = (int) ((yMax - yMin) / gridStep + 1);
		int zLine = (int) ((zMax - zMin) / gridStep + 1);
		int noVert = m_allGeometries.get(0).getNumVertices();
		PuAVLTree treeVert = new PuAVLTree(new boxComparator());
		for (int i = 0; i < noVert; i++)
		{
			double x = m_allGeometries.get(0).getVertex(i).m_data[0];
			int xIndex = (int) ((x - xMin) / gridStep);
			double y = m_allGeometries.get(0).getVertex(i).m_data[1];
			int yIndex = (int) ((y - yMin) / gridStep);
			double z = m_allGeometries.get(0).getVertex(i).m_data[2];
			int zIndex = (int) ((z - zMin) / gridStep);
			PjBox boxVert = new PjBox(xIndex, yIndex, zIndex);
			Object box_Lr2 = treeVert.findNode(boxVert);
			if (box_Lr2 == null)
			{ // not found
				treeVert.insert(boxVert); // add this one
			} else
			{ // found it
				boxVert = (PjBox) box_Lr2;
			}
			// addVertex(0, i) tags the vertex with list index 0, the reference.
			boxVert.addVertex(0, i);
		}
	
	
		int HR_Vert = m_allGeometries.get(0).getNumVertices();
		m_highFreqComp = new PdVector(HR_Vert);
		for (int j = 0; j < HR_Vert; j++)
		{
			PdVector vert_Ref = m_allGeometries.get(0).getVertex(j);
			double x1 = m_allGeometries.get(0).getVertex(j).m_data[0];
			int xIndex_Hr = (int) ((x1 - xMin) / gridStep);
			double y1 = m_allGeometries.get(0).getVertex(j).m_data[1];
			int yIndex_Hr = (int) ((y1 - yMin) / gridStep);
			double z1 = m_allGeometries.get(0).getVertex(j).m_data[2];
			int zIndex_Hr = (int) ((z1 - zMin) / gridStep);

			int counter = 0;
			double locAdder = 0;

				int neighbor = 2;
				for (int i = xIndex_Hr - neighbor; i <= xIndex_Hr + neighbor; i++)
				{
					if (i >= 0 || i < xLine)
					{
						for (int m = yIndex_Hr - neighbor; m <= yIndex_Hr + neighbor; m++)
						{
							if (m >= 0 || m < yLine)
							{
								for (int n = zIndex_Hr - neighbor; n <= zIndex_Hr + neighbor; n++)
								{
									if (n >= 0 || n < zLine)
									{
										PjBox box1 = new PjBox(i, m, n);
										Object box2 = treeVert.findNode(box1);
										if (box2 != null)
										{
											box1 = (PjBox) box2;
											PiVector vertPoint = box1.m_vertIndex;
											int noPoint = vertPoint.getSize();
											for (int p = 0; p < noPoint; p++)
											{
												int lVert = vertPoint.m_data[p];
												// The vertex itself is left out so it does not add a
												// zero difference that would lower the mean.
												if (j!=lVert)
												{
													double h = vert_Ref.m_data[2]-m_allGeometries.get(0).getVertex(lVert).m_data[2];
													locAdder += h;
													counter++;
												}
											}//for point size
										}//if box not null
									}//if zline
								}//for z line
							}//if yline
						}//for y line
					}//if xline
				}//for x line
				
				if(counter == 0)
					m_highFreqComp.m_data[j] = 0;
				else
					m_highFreqComp.m_data[j] = locAdder/counter;
		}
		long enTime = new Date().getTime();
		System.out.println(" TIME TAKEN IN HFC : "+((enTime - stTime)/1000.0));
	}
	
	public void diffOperator( PgElementSet geom ) {
		}

	public void avgEdgeLength(PgElementSet geom)
	{
		// Triangulates geom and rebuilds its neighbours, stores the length of each counted edge in
		// m_edgeDist, and stores their mean in m_avgEdgeLen; registrationop uses twice that mean
		// as its cell size.
		PgElementSet.triangulate(geom);
		geom.makeNeighbour();
		geom.makeElementNormals();
		int noedge = geom.getNumEdges();
		int noe = geom.getNumElements();
		PiVector[] elemNeigh = geom.getNeighbours();
		PiVector[] elements = geom.getElements();
		PdVector[] vertices = geom.getVertices();
		
		m_edgeDist = new PdVector (noedge);
		m_avgEdgeLen = 0;
		double Dist_Grid = 0;
		int Index_Grid = 0;
		
// Looping through each element
		for (int i = 0; i < noe; i++)
		{
	// Element Loop for three vertices
			int size = elements[i].getSize();
			for (int j = 0; j < size; j++)
			{
				
				// count each edge once, boundary edges included
				
				if(elemNeigh[i].m_data[j] < i)
				{
	    // Corresponding two vertices of the edge
					
				 int vert1 =	elements[i].m_data[(j + 1) % size ];
				 // Edge j of a triangle lies opposite local vertex j, so its endpoints are
				 // vertices j+1 and j+2.
				 int vert2 =	elements[i].m_data[(j + 2) % size ];
					
				 Dist_Grid = vertices[vert1].dist(vertices[vert2]);
				
				 m_edgeDist.m_data[Index_Grid] = Dist_Grid;
				
				 Index_Grid++;
				}
			}
		}
		
		m_avgEdgeLen = m_edgeDist.average();
		System.out.println(" average edge length : "+m_avgEdgeLen);
	}

	private double registrationop()
	{
		// One iterative closest point step. It builds the closest-reference pairing for scan NO+1
		// as corrPoint does and measures the mean pair distance. If that does not exceed the
		// threshold, it computes the best rotation and translation by SVD and applies them to the
		// scan's vertices. The return value is the mean distance measured before the move.
		int No_Lr_Geom_Vert = 0;
		int No_Hr_Geom_Vert = 0;
		PdVector arr_xmin = new PdVector(numGeom + 1);
		PdVector arr_xmax = new PdVector(numGeom + 1);
		PdVector arr_ymin = new PdVector(numGeom + 1);
		PdVector arr_ymax = new PdVector(numGeom + 1);
		PdVector arr_zmin = new PdVector(numGeom + 1);
		PdVector arr_zmax = new PdVector(numGeom + 1);
	    
        // Bounding box over all geometries
		for(int i = 0; i < numGeom + 1;i++)
		{	PdVector[] box = m_allGeometries.get(i).getBounds();
			arr_xmin.m_data [i] = box[0].m_data[0];
			arr_xmax.m_data [i] = box[1].m_data[0];
			arr_ymin.m_data [i] = box[0].m_data[1];
			arr_ymax.m_data [i] = box[1].m_data[1];
			arr_zmin.m_data [i] = box[0].m_data[2];
			arr_zmax.m_data [i] = box[1].m_data[2];
		}
	
		int index_min = arr_xmin.indexOfMin();
		double xmin = arr_xmin.m_data[index_min];
		
		int index_xmax = arr_xmax.indexOfMax();
	    double xmax =arr_xmax.m_data[index_xmax];
	    
	    int index_ymin = arr_ymin.indexOfMin();
		double ymin = arr_ymin.m_data[index_ymin];
	    
	    int index_ymax = arr_ymax.indexOfMax();
	    double ymax =arr_ymax.m_data[index_ymax];
	    
	    int index_zmin = arr_zmin.indexOfMin();
		double zmin = arr_zmin.m_data[index_zmin];
	    
	    int index_zmax = arr_zmax.indexOfMax();
	    double zmax =arr_zmax.m_data[index_zmax];
	    
	
	    // Cell size is twice the average edge length from avgEdgeLength; a mean edge of 0.05 gives
	    // cells of 0.1, so the ±3 search reaches at least 0.3 from a vertex.
	    m_Grid_3d = (2.00*m_avgEdgeLen);
	    int xline = (int) ((xmax-xmin)/ m_Grid_3d + 1);
	    int yline = (int) ((ymax-ymin)/ m_Grid_3d + 1);
	    int zline = (int) ((zmax-zmin)/ m_Grid_3d + 1);
	    
	   // Tree data structure
		 PuAVLTree tree_Hr = new PuAVLTree (new boxComparator());
	     // This Ref_Geom is just for storing the high resolution information
	     int HR_Vert = m_allGeometries.get(0).getNumVertices();
	     for (int i = 0; i < HR_Vert;i++)
	        {
		    double x1 = m_allGeometries.get(0).getVertex(i).m_data[0];
		    int xIndex_Hr = (int) ((x1-xmin) / m_Grid_3d);
		    double y1 = m_allGeometries.get(0).getVertex(i).m_data[1];
		    int yIndex_Hr = (int) ((y1-ymin) / m_Grid_3d);
		    double z1 = m_allGeometries.get(0).getVertex(i).m_data[2];
		    int zIndex_Hr = (int) ((z1-zmin) / m_Grid_3d);
		    PjBox box_Hr = new PjBox(xIndex_Hr, yIndex_Hr,zIndex_Hr);
		    Object box_Hr2;
			box_Hr2 = tree_Hr.findNode(box_Hr);
			if (box_Hr2 == null) { // not found
					tree_Hr.insert(box_Hr); // add this one
				} else { // found it
					box_Hr = (PjBox) box_Hr2;
				}
				
		        // add the current vertex to the box
				box_Hr.addVertex(0,i);
	        }
	        
	    // Searching the closest reference vertex for each vertex of the current geometry
	        
	    int Geom_vert1 = m_allGeometries.get(NO + 1).getNumVertices();
	    
	    // Reallocated on each step, so m_correspondence holds only this step's pairs.
	    m_correspondence = PiVector.realloc(null,2,Geom_vert1);
	    
	    for (int j = 0; j< Geom_vert1;j++)
	        {  
	        	double x2 = m_allGeometries.get(NO+1).getVertex(j).m_data[0];
	        	int xIndex = (int)((x2-xmin)/ m_Grid_3d);
	        	double y2 = m_allGeometries.get(NO+1).getVertex(j).m_data[1];
	        	int yIndex = (int)((y2-ymin)/ m_Grid_3d);
	        	double z2 = m_allGeometries.get(NO+1).getVertex(j).m_data[2];
	        	int zIndex = (int)((z2-zmin)/ m_Grid_3d);
	        	//Computing the box having small distance
	        	double locvAR = 100000000;       	
	        	int locVert = 0;     	
	        	for (int i = xIndex-3; i<= xIndex+3; i++)
	        	{if (i >= 0 || i < xline){
	        		for (int m = yIndex-3; m <=yIndex+3; m++)
	        		{if (m >= 0 || m < yline){
	        			for (int n = zIndex-3; n <= zIndex+3; n++){
	        			if (n >= 0 || n < zline){
	        				PjBox box = new PjBox(i, m, n);
	        				Object box2;
							box2 = tree_Hr.findNode(box);
							if (box2 != null) 
							{
								box = (PjBox) box2;
								PiVector vertPoint = box.m_vertIndex;
								int noPoint = vertPoint.getSize();
								for(int p = 0;p< noPoint;p++)
								{   
									double distance = m_allGeometries.get(NO+1).getVertex(j).dist(m_allGeometries.get(0).getVertex(vertPoint.m_data[p]));
									if (distance<locvAR)
									{
										locvAR = distance;
										locVert = vertPoint.m_data[p];
									}
										
								}
							}
	        			}         		
	        		}
	        	  }
	          }
	        }
	        }
	        	// store the correspondence of the vertex with its closest reference vertex
		    m_correspondence[0].setEntry(j,j);
		    m_correspondence[1].setEntry(j,locVert);
		     
	    }
	    
	    ///////////////////////////////////////
	    /// REGISTRATION FOR EACH GEOMETRY/////
	    ///////////////////////////////////////
	    
	    No_Lr_Geom_Vert = m_correspondence[0].getSize();
	    No_Hr_Geom_Vert = m_correspondence[1].getSize();

	    // STEP : 1 COMPUTING THE CETROID POINT  
	    PdVector P_x = new PdVector(No_Lr_Geom_Vert);
	    PdVector P_y = new PdVector(No_Lr_Geom_Vert);
	    PdVector P_z = new PdVector(No_Lr_Geom_Vert);
	    
	    for(int mn = 0; mn < No_Lr_Geom_Vert; mn++)
	    {
	    	P_x.m_data[mn] = m_allGeometries.get(NO+1).getVertex(m_correspondence[0].getEntry(mn)).m_data[0];
	    	P_y.m_data[mn] = m_allGeometries.get(NO+1).getVertex(m_correspondence[0].getEntry(mn)).m_data[1];
	    	P_z.m_data[mn] = m_allGeometries.get(NO+1).getVertex(m_correspondence[0].getEntry(mn)).m_data[2];   	
	    }
	    
	    // Centroid of the scan's paired points.
	    double cent_P_x = P_x.average();
	    double cent_P_y = P_y.average();
	    double cent_P_z = P_z.average();
	    
	    PdVector x_min = new PdVector(No_Hr_Geom_Vert);
	    PdVector y_min = new PdVector(No_Hr_Geom_Vert);
	    PdVector z_min = new PdVector(No_Hr_Geom_Vert);
	    
	    for (int np = 0; np < No_Hr_Geom_Vert; np++)
	    {
	    	x_min.m_data[np] = m_allGeometries.get(0).getVertex(m_correspondence[1].getEntry(np)).m_data[0];
	    	y_min.m_data[np] = m_allGeometries.get(0).getVertex(m_correspondence[1].getEntry(np)).m_data[1];
	    	z_min.m_data[np] = m_allGeometries.get(0).getVertex(m_correspondence[1].getEntry(np)).m_data[2];	
	    }
	    
	    // STEP : 2 COMPUTING ERROR FUNCTION
	    
	    PdVector e = new PdVector(No_Lr_Geom_Vert);
	    for (int ij = 0; ij < No_Lr_Geom_Vert; ij++)
	    {
	    	// Euclidean distance of each pair.
	    	double d_loc = Math.pow((x_min.m_data[ij]-P_x.m_data[ij]),2)+Math.pow((y_min.m_data[ij]-P_y.m_data[ij]),2)+Math.pow((z_min.m_data[ij]-P_z.m_data[ij]),2);
	    	e.m_data[ij] = Math.sqrt(d_loc);
	    	
	    }
	    
	    double locErr = e.average();
	   
	    // A scan whose mean pair distance is above the threshold is left unmoved, and the error is
	    // returned at once.
	    if (Math.abs(locErr)>m_threshold.getValue()){
	    	return locErr;
	    }
	    
	    // STEP : 3 COMPUTING THE CENTROID POINT
	    
	    double cent_x_min = x_min.average();
	    double cent_y_min = y_min.average();
	    double cent_z_min = z_min.average();
	    
	    //STEP : 4 SUBTRACTING THE CENTROID POINT FROM THE ORIGINAL ONE
	    // SET UP X MATRIX
	    
	    PdMatrix X_mat = new PdMatrix(3,No_Hr_Geom_Vert);
	    // X holds the reference points and Y the scan points, both centred, as 3×n matrices.
	    for (int j = 0; j < No_Hr_Geom_Vert; j++)
	    	{
	    	X_mat.m_data[0][j] = x_min.m_data[j]-cent_x_min;
	    	X_mat.m_data[1][j] = y_min.m_data[j]-cent_y_min;
	    	X_mat.m_data[2][j] = z_min.m_data[j]-cent_z_min;
	    	}
	    
	    // SET UP Y MATRIX
	   PdMatrix Y_mat = new PdMatrix(3,No_Lr_Geom_Vert);
	   for (int k = 0; k < No_Lr_Geom_Vert; k++)
	   	{   Y_mat.m_data[0][k] =  P_x.m_data[k]-cent_P_x;
	   	    Y_mat.m_data[1][k] =  P_y.m_data[k]-cent_P_y;
	   	    Y_mat.m_data[2][k] =  P_z.m_data[k]-cent_P_z;
	   	}
	   
	 //STEP : 5 TRANSPOSE OF Y MATRIX AND MULTIPLYING WHITO X MATRIX TO GET THE SVD DECOMPOSITION
	   
	   PdMatrix Yt = new PdMatrix(No_Lr_Geom_Vert,3);
	  Yt.transpose(Y_mat);
	   
	  PdMatrix S_loc = new PdMatrix (3);
	  // S = X·Yᵀ is the 3×3 cross-covariance of the two centred point sets.
	  S_loc.mult(X_mat,Yt);
	  double[][] S =  new double[3][3];
	  for (int ij = 0; ij < 3; ij++)
	  {
		  for (int jk = 0; jk < 3; jk++)
		  {
				  S[ij][jk] = S_loc.m_data[ij][jk];
		  }
	  }
	  
	 String jobu = "A";
	 String jobvt = "A";
	 
	 double[] s1 = new double[3];
	 double[][] U = new double[3][3];
	 double[][] Vt = new double[3][3];
	 
	 // work arrays, max dimension is LWORK>=MAX(1,3*MIN(M,N)+MAX(M,N),5*MIN(M,N))
	 int Lwork = 15;
	 double[] work = new double [Lwork];
	
	 intW info = new intW(0);
	 // jobu and jobvt "A" request all columns of U and all rows of Vᵀ; info receives LAPACK's
	 // status code.
	 DGESVD.DGESVD(jobu,jobvt,3,3,S,s1,U,Vt,work,Lwork,info);
	 
	 // STEP : 6 COMPUTING DETERMINANT OF V*Ut
	 
	 PdMatrix Ut = new PdMatrix(3);
	 // U and Vt are transposed into Ut and V to form the product V·Uᵀ.
	 for (int ij = 0; ij < 3; ij++)
	 {
		 for (int jk = 0; jk < 3;jk++)
		 {
			 Ut.m_data[jk][ij] = U[ij][jk];
		 }
	 }
	 
	 PdMatrix V = new PdMatrix(3);
	 for (int ij = 0; ij < 3; ij++)
	 {
		 for (int jk = 0; jk < 3; jk++)
		 {
			 V.m_data[jk][ij] = Vt[ij][jk];
		 }
	 }
	 
	 PdMatrix S1 = new PdMatrix(3);
	 S1.mult(V,Ut);
	 
	 // CHECKING THE CONDITION THAT DET IS POSITIVE OR NOT
	 
	 double det = S1.det();
	 
	 double[][] R_in = {{1.0,0.0,0.0},{0.0,1.0,0.0},{0.0,0.0,det}};
	 PdMatrix R_mat = new PdMatrix(R_in);
	 
	 PdMatrix mat_loc = new PdMatrix(3);
	 mat_loc.mult(V,R_mat);
	 
	 // STEP : 7 COMPUTING THE ROTATIONAL MATRIX
	 PdMatrix R = new PdMatrix(3);
	 // R = V·diag(1,1,det)·Uᵀ; its transpose is what gets applied to the scan.
	 R.mult(mat_loc,Ut);
	 
	 System.out.println(" Rotational matrix values R  :"+R);
	 R.transpose();
	 
	 
	 // STEP :  8 COMPUTING THE TRANSLATIONAL MATRIX
	 PdMatrix P_cent_mat = new PdMatrix(3,1);
	 P_cent_mat.m_data[0][0] = cent_P_x;
	 P_cent_mat.m_data[1][0] = cent_P_y;
	 P_cent_mat.m_data[2][0] = cent_P_z;
	 PdMatrix cent_xmin_mat = new PdMatrix(3,1);
	 cent_xmin_mat.m_data[0][0] = cent_x_min;
	 cent_xmin_mat.m_data[1][0] = cent_y_min;
	 cent_xmin_mat.m_data[2][0] = cent_z_min;
	 
	 PdMatrix loc_mat = new PdMatrix(3);
	 // T = reference centroid − R·scan centroid, so R·c + T maps the scan centroid onto the
	 // reference centroid.
	 loc_mat.mult(R,P_cent_mat);
	 PdVector T = new PdVector(3);
	 for (int ij = 0; ij< 3;ij++)
		 T.m_data[ij] = cent_xmin_mat.m_data[ij][0]-loc_mat.m_data[ij][0];	 
	 
	 // Applying the rigid transformation of this iterative closest point step
	 int Num_Vertices = m_allGeometries.get(NO+1).getNumVertices();
	 for (int j = 0; j < Num_Vertices ; j++)
	 {
		 // Each scan vertex becomes R·v + T, and the update below makes the change visible.
		 m_allGeometries.get(NO+1).getVertex(j).leftMultMatrix(R);
		 m_allGeometries.get(NO+1).getVertex(j).add(T); 
	 }
	 m_allGeometries.get(NO+1).update(m_allGeometries.get(NO+1));
	 
	
	return locErr;	
	}
	
	
/*
 ********************************************
 Computation of grid size
 ********************************************
 */
private double gridSize()
{	
	// Mean length of the counted edges of entry 1, projected to the xy plane; an edge from (0,0,5)
	// to (3,4,0) counts as 5. Entry 1 needs neighbour data, and with no counted edge the result is
	// 0/0, which is NaN.
	int no_element2 = m_allGeometries.get( 1 ).getNumElements();
	double Dist_Grid = 0;
	double Sum_Grid = 0;
	int Index_Grid = 0;
	for (int i= 0;i < no_element2; i++)
	{
		int size = m_allGeometries.get( 1 ).getElement( i ).getSize();
		PiVector elem = m_allGeometries.get( 1 ).getElement( i );
		PiVector neigh = m_allGeometries.get( 1 ).getNeighbour( i );
		for (int j = 0; j< size; j++ )
		{
			// Edges are counted from the element with the higher index, and boundary entries of -1
			// are counted as well.
			if( neigh.m_data[j] >= i ) continue;
			int vert1 = elem.m_data[(j+1)%size];
			int vert2 = elem.m_data[(j+2)%size];
			double loc_var = Math.pow(m_allGeometries.get( 1 ).getVertex( vert1 ).m_data[0]-m_allGeometries.get( 1 ).getVertex( vert2 ).m_data[0],2)
						   + Math.pow(m_allGeometries.get( 1 ).getVertex( vert1 ).m_data[1]-m_allGeometries.get( 1 ).getVertex( vert2 ).m_data[1],2);
			
			Dist_Grid = Math.sqrt(loc_var);
			Index_Grid++;
			Sum_Grid+= Dist_Grid;
		}
	}
	double Grid_Size = Sum_Grid / (Index_Grid);
	return Grid_Size;
}
	
/*
 ******************
 Over Sampling
 ******************
 */
private void blurred(){
	
// Deciding the range
	
	PdVector arr_xmin = new PdVector(numGeom-1);
	// Resamples the scans onto a regular xy lattice. Each scan vertex spreads its z onto the 3×3
	// nodes around its nearest node with Gaussian weights, each node gets the weighted mean, nodes
	// without weight are removed, and the lattice replaces entry 0. Bounds come from entries 0 to
	// numGeom−2 and samples from entries 1 to numGeom−1.
	PdVector arr_xmax = new PdVector(numGeom-1);
	PdVector arr_ymin = new PdVector(numGeom-1);
	PdVector arr_ymax = new PdVector(numGeom-1);
	
	for (int i= 0; i < numGeom-1;i++)
	{
		PdVector[] box = m_allGeometries.get(i).getBounds();
		arr_xmin.m_data [i] = box[0].m_data[0];
		arr_xmax.m_data [i] = box[1].m_data[0];
		arr_ymin.m_data [i] = box[0].m_data[1];
		arr_ymax.m_data [i] = box[1].m_data[1];
	}

	int index_min = arr_xmin.indexOfMin();
	double xmin = arr_xmin.m_data[index_min];
	
	int index_xmax = arr_xmax.indexOfMax();
    double xmax =arr_xmax.m_data[index_xmax];
    
    int index_ymin = arr_ymin.indexOfMin();
	double ymin = arr_ymin.m_data[index_ymin];
    
    int index_ymax = arr_ymax.indexOfMax();
    double ymax =arr_ymax.m_data[index_ymax];
    
    
    // Defining the resolution factor to define the grid 
    
    double Res_Factor = numGeom /37.5;
    // With Res_Factor = numGeom/37.5 above 1, the cell is 1.1·gridSize/√Res_Factor, so 150 scans
    // give factor 4 and cell 0.55·gridSize; otherwise the cell is gridSize/1.5.
    double Grid_Size = gridSize();
    if(Res_Factor > 1)
    {	
       m_Grid_3d = (( 1.1 * Grid_Size) / Math.sqrt(Res_Factor ));
    }
    else
    {
    	m_Grid_3d = ( Grid_Size / 1.50 );
    }
   
    System.out.println( "Grid size in HR Geometry : "+m_Grid_3d );
    
	// Computation of number of lines in each direction of the grid 
    int xline = (int) ((xmax-xmin)/ m_Grid_3d+1);
    int yline = (int) ((ymax-ymin)/ m_Grid_3d+1);
    
    // Each count is raised by one more so the lattice, spanning (lines − 1) cells, reaches past
    // the far edge of the bounds.
    xline++;
    yline++;
    
    // xline and yline as for the size of the original geoemtry   
   
    System.out.println( "Number x lines : "+xline );
    System.out.println( "Number y lines : "+yline );
    
    
    // Creating the initial plane so as to inteprolate in it
    
    m_refGrid.computePlane(xline,yline,xmin,ymin,xmin+(xline-1)*m_Grid_3d,ymin+(yline-1)*m_Grid_3d);
    
   int ref_vert = m_refGrid.getNumVertices();

    // Adding all of the samples in the grid
   
    double lambda = m_gaussVar.getValue();
    // sigma already holds the squared width (λ·cell)², so the weight is exp(−d²/(2(λ·cell)²));
    // with λ = 2, a sample one cell away weighs exp(−1/8) ≈ 0.88.
    double sigma = (double) Math.pow((lambda)*m_Grid_3d, 2);
    PdVector[] ClosestDist = PdVector.realloc(null,ref_vert);
    
    PdVector refWeight = new PdVector (ref_vert);
    for (int i = 1; i< numGeom;i++)
    {
    	
    	int Geom_vert = m_allGeometries.get( i ).getNumVertices();
    	for (int j = 0; j < Geom_vert;j++)
    	{
    		double x2 = m_allGeometries.get( i ).getVertex(j).m_data[0];
    		// Adding half a cell before truncating picks the nearest lattice node instead of the
    		// lower one.
    		int xIndex = (int) ((x2-xmin+(m_Grid_3d/2))/ m_Grid_3d);
    		double y2 = m_allGeometries.get( i ).getVertex(j).m_data[1];
    		int yIndex = (int) ((y2-ymin+(m_Grid_3d/2))/ m_Grid_3d);
    			
    		for (int k = xIndex-1; k <= xIndex+1; k++)
    		
    		{
    			for (int l = yIndex-1; l <= yIndex+1; l++)
    			
    			{
    				if(k>=0 && k<xline && l>=0 && l<yline)
    				{    					
    				// Lattice node (k, l) is addressed as l + k·yline.
    				int index =  l+ k*yline;
    				double d = Math.pow((m_refGrid.getVertex(index).m_data[0] - x2),2)
    				 		 + Math.pow((m_refGrid.getVertex(index).m_data[1] - y2),2);
    				
    				double weight =  Math.exp(-d/(2 * sigma));
    				double weigh_dist= m_allGeometries.get(i).getVertex(j).m_data[2]* weight;
    				
    				// The weighted z is added to the z that computePlane gave the node, and
    				// refWeight collects the weights for the later division.
    				m_refGrid.getVertex(index).m_data[2] += weigh_dist;
    				refWeight.m_data[index] += weight;
    				
    				ClosestDist[index].addEntry(m_allGeometries.get(i).getVertex(j).m_data[2]);
    				}
    			}
    		}
    	}
    }
    // Nodes with weight get their z divided by their total weight; nodes without any sample are
    // tagged with 2 for removeMarkedVertices.
    for (int m = 0; m<ref_vert;m++)
    {  if (refWeight.m_data[m]==0)
    		m_refGrid.setTagVertex(m, 2);
    	else
    		m_refGrid.getVertex(m).m_data[2] /= refWeight.m_data[m];
    }
    
    m_refGrid.removeMarkedVertices();
    m_refGrid.update(m_refGrid);
    // The resampled lattice becomes entry 0, the reference for later steps.
    m_allGeometries.set( 0, m_refGrid );
    m_allGeometries.get( 0 ).update( m_allGeometries.get( 0 ));
   addGeometry( m_allGeometries.get( 0 ));
   fitDisplays();
   
    System.out.println("Number of Vertices in Ref Grid  : " +m_refGrid.getNumVertices() 
    		+ "SR "+m_allGeometries.get(0).getNumVertices());
    
	}

    	
/* 
 * Creating the grid from the array to be super-resolved
 */

public void regGrid(){
	
	// Builds a flat lattice over the bounds of entries 0 to numGeom−2 and puts it in place of
	// entry 0, both in the list and in the display, so later reconstructions that read entry 0
	// write their heights onto it.
	PdVector arr_xmin = new PdVector(numGeom-1);
	PdVector arr_xmax = new PdVector(numGeom-1);
	PdVector arr_ymin = new PdVector(numGeom-1);
	PdVector arr_ymax = new PdVector(numGeom-1);
	
	for (int i= 0; i < numGeom-1;i++)
	{
		PdVector[] box = m_allGeometries.get(i).getBounds();
		arr_xmin.m_data [i] = box[0].m_data[0];
		arr_xmax.m_data [i] = box[1].m_data[0];
		arr_ymin.m_data [i] = box[0].m_data[1];
		arr_ymax.m_data [i] = box[1].m_data[1];
	}

	int index_min = arr_xmin.indexOfMin();
	double xmin = arr_xmin.m_data[index_min];
	
	int index_xmax = arr_xmax.indexOfMax();
    double xmax =arr_xmax.m_data[index_xmax];
    
    int index_ymin = arr_ymin.indexOfMin();
	double ymin = arr_ymin.m_data[index_ymin];
    
    int index_ymax = arr_ymax.indexOfMax();
    double ymax =arr_ymax.m_data[index_ymax];
    
    
    // Defining the resolution factor to define the grid 
    
    double Res_Factor = numGeom /37.5;
    double Grid_Size = gridSize();
    if(Res_Factor > 1)
    {	
       m_Grid_3d = (( 1.1 * Grid_Size) / Math.sqrt(Res_Factor ));
    }
    else
    {
    	// For at most 37 scans, numGeom/37.5 stays below 1 and the cell is half of gridSize();
    	// larger counts use the same formula as blurred.
    	m_Grid_3d = ( Grid_Size / 2.00 );
    }
   
    System.out.println( "Grid size in HR Geometry : "+m_Grid_3d );
    
	// Computation of number of lines in each direction of the grid 
    int xline = (int) ((xmax-xmin)/ m_Grid_3d+1);
    int yline = (int) ((ymax-ymin)/ m_Grid_3d+1);
    
    xline++;
    yline++;
    
    // xline and yline as for the size of the original geoemtry   
    System.out.println( "Number x lines : "+xline );
    System.out.println( "Number y lines : "+yline );
    
    
    // Creating the initial plane so as to inteprolate in it
    
    m_refGrid.computePlane(xline,yline,xmin,ymin,xmin+(xline-1)*m_Grid_3d,ymin+(yline-1)*m_Grid_3d);
    
    m_refGrid.setName("SR Object");
    
    removeGeometry( m_allGeometries.get( 0 ));
    
    m_allGeometries.set( 0, m_refGrid );
  
    addGeometry( m_refGrid );
    
    m_allGeometries.get( 0 ).update(m_allGeometries.get( 0 ));

    System.out.println("Done reference grid with vertices =  : " +m_allGeometries.get(0).getNumVertices() );   
}

/* 
 * Gaussian and feature weighted reconstruction of the reference heights
 * from the samples of all geometries
 */

	public void blurred2()
	{
		// Replaces each reference z by a weighted mean of the z values of all scan vertices in the
		// 5×5×5 cells around it. Each weight multiplies a spatial Gaussian in 3D distance, a range
		// Gaussian in height difference with width 3 cells, and the feature factor 1 + 100·|K|
		// from feature(). Vertices whose total weight is at most 1e-10 keep their z and are
		// tagged.
		long currentTime = new Date().getTime();

		// Deciding the range

		PdVector arr_xmin = new PdVector(numGeom - 1);
		PdVector arr_xmax = new PdVector(numGeom - 1);
		PdVector arr_ymin = new PdVector(numGeom - 1);
		PdVector arr_ymax = new PdVector(numGeom - 1);
		PdVector arr_zmin = new PdVector(numGeom - 1);
		PdVector arr_zmax = new PdVector(numGeom - 1);

		for (int i = 1; i < numGeom - 1; i++)
		{
			PdVector[] box = m_allGeometries.get(i).getBounds();
			arr_xmin.m_data[i] = box[0].m_data[0];
			arr_xmax.m_data[i] = box[1].m_data[0];
			arr_ymin.m_data[i] = box[0].m_data[1];
			arr_ymax.m_data[i] = box[1].m_data[1];
			arr_zmin.m_data[i] = box[0].m_data[2];
			arr_zmax.m_data[i] = box[1].m_data[2];

		}

		int index_xmin = arr_xmin.indexOfMin();
		double xmin = arr_xmin.m_data[index_xmin];

		int index_xmax = arr_xmax.indexOfMax();
		double xmax = arr_xmax.m_data[index_xmax];

		int index_ymin = arr_ymin.indexOfMin();
		double ymin = arr_ymin.m_data[index_ymin];

		int index_ymax = arr_ymax.indexOfMax();
		double ymax = arr_ymax.m_data[index_ymax];

		int index_zmin = arr_zmin.indexOfMin();
		double zmin = arr_zmin.m_data[index_zmin];

		int index_zmax = arr_zmax.indexOfMax();
		double zmax = arr_zmax.m_data[index_zmax];

		int xline = (int) ((xmax - xmin) / m_Grid_3d + 1);
		int yline = (int) ((ymax - ymin) / m_Grid_3d + 1);
		int zline = (int) ((zmax - zmin) / m_Grid_3d + 1);

		xline++;
		yline++;
		zline++;
		// Computing features for all the geometries
		feature();
		// Defining the resolution factor to define the grid

		double Res_Factor = numGeom / 37.5;
		double Grid_Size = gridSize();
		if (Res_Factor > 1)
		{
			m_Grid_3d = ((1.10 * Grid_Size) / Math.sqrt(Res_Factor));
		} else
		{
			m_Grid_3d = (Grid_Size / 2.00);
		}

		System.out.println("Grid size in HR Geometry : " + m_Grid_3d);

		// Adding all of the samples in the grid
		PuAVLTree tree_Lr = new PuAVLTree(new boxComparator());

		for (int i = 1; i < numGeom + 1; i++)
		{
			int Geom_vert = m_allGeometries.get(i).getNumVertices();
			for (int j = 0; j < Geom_vert; j++)
			{
				double x2 = m_allGeometries.get(i).getVertex(j).m_data[0];
				int xIndex = (int) ((x2 - xmin) / m_Grid_3d);
				double y2 = m_allGeometries.get(i).getVertex(j).m_data[1];
				int yIndex = (int) ((y2 - ymin) / m_Grid_3d);
				double z2 = m_allGeometries.get(i).getVertex(j).m_data[2];
				int zIndex = (int) ((z2 - zmin) / m_Grid_3d);
				PjBox box_Lr = new PjBox(xIndex, yIndex, zIndex);
				Object box_Lr2 = tree_Lr.findNode(box_Lr);
				if (box_Lr2 == null)
				{ // not found
					tree_Lr.insert(box_Lr); // add this one
				} else
				{ // found it
					box_Lr = (PjBox) box_Lr2;
				}
				// The box records scan index i with each vertex so the lookup can fetch the right
				// geometry.
				box_Lr.addVertex(i, j);
			}
		}

		double lambda = m_gaussVar.getValue();

		int HR_Vert = m_allGeometries.get(0).getNumVertices();
		for (int j = 0; j < HR_Vert; j++)
		{
			PdVector vert_Ref = m_allGeometries.get(0).getVertex(j);
			if (vert_Ref!= null)
			{
			double x1 = m_allGeometries.get(0).getVertex(j).m_data[0];
			int xIndex_Hr = (int) ((x1 - xmin) / m_Grid_3d);
			double y1 = m_allGeometries.get(0).getVertex(j).m_data[1];
			int yIndex_Hr = (int) ((y1 - ymin) / m_Grid_3d);
			double z1 = m_allGeometries.get(0).getVertex(j).m_data[2];
			int zIndex_Hr = (int) ((z1 - zmin) / m_Grid_3d);

			double Sum_Weight = 0;
			double Sum_Weighted_Dist = 0;

			PdVector d = new PdVector(3);
			for (int i = xIndex_Hr - 2; i <= xIndex_Hr + 2; i++)
			{
				if (i >= 0 || i < xline)
				{
					for (int m = yIndex_Hr - 2; m <= yIndex_Hr + 2; m++)
					{
						if (m >= 0 || m < yline)
						{
							for (int n = zIndex_Hr - 2; n <= zIndex_Hr + 2; n++)
							{
								if (n >= 0 || n < zline)
								{
									PjBox box = new PjBox(i, m, n);
									Object box2 = tree_Lr.findNode(box);
									if (box2 != null)
									{
										box = (PjBox) box2;
										PiVector vertPoint = box.m_vertIndex;
										PiVector scanInd = box.m_scanIndex;
										int noPoint = vertPoint.getSize();
										for (int p = 0; p < noPoint; p++)
										{
											int lrIndex = scanInd.m_data[p];
											int lrVert = vertPoint.m_data[p];
											PdVector vertLr = m_allGeometries.get(lrIndex).getVertex(lrVert);
											d.sub(vertLr, vert_Ref);
											double h = m_allGeometries.get(lrIndex).getVertex(lrVert).m_data[2]-z1;
											double a = Math.pow(d.length(), 2);
											double sigma = Math.pow((lambda)* m_Grid_3d, 2);
											double WeightDist = Math.exp(-(a / (2 * sigma)));
											// Range width is (3·cell)², so a height difference of
											// 3 cells gives exp(−1/2) ≈ 0.61.
											double range = Math.pow(m_Grid_3d * 3, 2);
											double WeightRange = Math.exp(-(Math.pow(h, 2) / (2 * range)));
											
										// Samples at strongly curved spots count more; |K| = 0.05
										// multiplies the weight by 6.
										double weightfeature = 1+100*(Math.abs(m_featureWeight[lrIndex].getEntry(lrVert)));

										// Computation of weight from the distance

											double Weight = WeightDist * WeightRange*weightfeature;
											
											double Weighted_Dist = Weight * m_allGeometries.get(lrIndex).getVertex(lrVert).m_data[2];
											Sum_Weight += Weight;
											Sum_Weighted_Dist += Weighted_Dist;
										}
									}
								}
							}// -------------3rd loop z
						}
					}// --------------------------2nd loop y
				}
			}// -------------------------------------- 1 loop x
				if (Sum_Weight>1.0e-10)
				{
					m_allGeometries.get(0).getVertex(j).m_data[2] = (1*Sum_Weighted_Dist / (Sum_Weight));
				}
				else
					m_allGeometries.get(0).setTagVertex( j, 1 ); 
				
			}
				
			}

		m_allGeometries.get(0).update(m_allGeometries.get(0));
		System.out.println(" DONE Gauss only");
		fitDisplays();

		long endTime = new Date().getTime();
		System.out.println(" Time taken during super-resolution reconstruction: "
						+ (endTime - currentTime) / 1000 + " Seconds");

	}
	
	public void flipMod(){
		// Compares per-vertex Gaussian curvature of entries 0 and 1, tags the vertices and element
		// pairs of entry 1 where the difference is large, and flips the shared edge of tagged
		// pairs whose normals are close. Both entries must have the same vertex count.
		PgElementSet geom = m_allGeometries.get(0);
		PgElementSet geom2 = m_allGeometries.get(1);
		// fetch number of elements and vertices
		int nov = geom.getNumVertices();
		int noe = geom.getNumElements();
		double gaussThre = m_threshold.getValue();
		// store gauss value difference data
		m_gaussDiff = new PdVector( nov );
		System.out.println( " Number of Element before Flip "+noe );
		    
		  // compute Gauss curvature of both geometries and store their difference
		  PdVector gaussVec = new PdVector( nov );
		  PdVector gaussVec2 = new PdVector( nov );
		  PwCurvature.getGaussCurvature( geom, gaussVec );
		  PwCurvature.getGaussCurvature( geom2, gaussVec2 );
		  for( int n=0; n<nov; n++ ) {
		  m_gaussDiff.m_data[n] = Math.abs(gaussVec.m_data[n]-gaussVec2.m_data[n]);
		  }
		  
		 PiVector[] element	  = geom2.getElements();
	     PiVector[] neigh = geom2.getNeighbours();
		 for( int i=0; i<noe; i++ ) {
		             PiVector elem = element[i];
		             for (int j=0; j<3; j++) {
		            	// Each interior edge is handled once, from the lower-index element;
		            	// boundary entries of -1 are skipped.
		            	if (neigh[i].m_data[j] < i) continue;
	            	    PiVector elemNei = element[neigh[i].m_data[j]];
	            	    int oppVert = geom2.getOppVertexLocInd(i,j);
	            	
	                    int a = elem.m_data[j];		// local vertex opposite to edge j
	                    int b = elem.m_data[(j+1)%3];	// next vertex
	                    int c = elem.m_data[(j+2)%3];	// last vertex
	                    int an = elemNei.m_data[oppVert];		// opposite vertex in neighbour element
	                    double gaussDiffa = m_gaussDiff.m_data[a];
	                    double gaussDiffb = m_gaussDiff.m_data[b];
	                    double gaussDiffc = m_gaussDiff.m_data[c];
	                    double gaussDiffan = m_gaussDiff.m_data[an];
	                    // A vertex is tagged when its difference exceeds 0.6·threshold, which is
	                    // 0.63 for the default 1.05. Both elements of the edge are tagged when the
	                    // mean over the edge's four vertices exceeds the full threshold.
	                    if(gaussDiffa>0.6*gaussThre){
	                    	geom2.setTagVertex(a, 1);}
	                    if(gaussDiffb>0.6*gaussThre){
	                    	geom2.setTagVertex(b, 1);}
	                    if(gaussDiffc>0.6*gaussThre){
	                    	geom2.setTagVertex(c, 1);}
	                    if(gaussDiffan>0.6*gaussThre){
	                    	geom2.setTagVertex(an, 1);}
	                    
	                    double loc = (gaussDiffa +  gaussDiffb + gaussDiffc +  gaussDiffan)/4;
	                    if (loc>1*gaussThre)
	                    {geom2.setTagElement(neigh[i].m_data[j], 1);
	                    geom2.setTagElement(i, 1);
	                    }
	                    
		                   
	            }}
		 geom2.update(geom2);
			geom2.makeElementNormals();
			PdVector[] elementNormal = geom2.getElementNormals();
		 // just test for two particular triangles
	     if (geom2.getNumElements() > 6550) {
	     System.out.println(" Angle between 5123 and 6550 "+PdVector.dot(elementNormal[5123], elementNormal[6550]));
	     System.out.println(" Angle between 5123 and 1408 "+PdVector.dot(elementNormal[5123], elementNormal[1408]));
	     System.out.println(" Angle between 3472 and 3783 "+PdVector.dot(elementNormal[3472], elementNormal[3783]));
	     System.out.println(" Angle between 3472 and 2992 "+PdVector.dot(elementNormal[3472], elementNormal[2992]));
	     }
	    boolean[] flipTag = new boolean[noe];
	     // flipTag stops an element from taking part in more than one flip during this pass.
	     for( int i=0; i<noe; i++ ) {
	    	 if (geom2.getElement(i).hasTag(1)&& flipTag[i] == false)
	    	 {
	    	
	    		 PiVector elemSelected = geom2.getElement(i);
	    		 // An element qualifies only when it is tagged and all three of its vertices are
	    		 // tagged, and its neighbour must pass the same test.
	    		 if(geom2.hasTagVertex(elemSelected.m_data[0], 1)&& geom2.hasTagVertex(elemSelected.m_data[1], 1) &&
	    				 geom2.hasTagVertex(elemSelected.m_data[2], 1))
	    		 {
	    		PiVector neighElem = geom2.getNeighbour(i);
	    		int size = neighElem.getSize();
	    		for  (int j = 0; j< size; j++ )
	    		{
	    			if (geom2.getElement(neighElem.m_data[j]).hasTag(1)&& flipTag[neighElem.m_data[j]] == false)	{
	    				PiVector neighElement = geom2.getElement(neighElem.m_data[j]);
	    			if(geom2.hasTagVertex(neighElement.m_data[0], 1)&& geom2.hasTagVertex(neighElement.m_data[1], 1) &&
	    	    				 geom2.hasTagVertex(neighElement.m_data[2], 1))
	    	    		 { flipTag[neighElem.m_data[j]] = true;
	    	    		 flipTag[i] = true;	    		
	    	    		 geom2.clearTagElement(i, 1);
	    	    		 geom2.clearTagElement(neighElem.m_data[j], 1);
	    	    		 // The edge is flipped only when the normals' dot product exceeds 0.6,
	    	    		 // that is when they differ by less than about 53°; the normals are those
	    	    		 // computed before any flip of this pass.
	    	    		 if (PdVector.dot(elementNormal[i], elementNormal[neighElem.m_data[j]])>0.6)
	    	    		 PwCleanMesh.flipEdge(geom2, i, j);
	    	    		 }
	    	    	}
	    		}
	    		}}
	    	 
	     }
	     geom2.update(geom2);
		
	 System.out.println( " Average of the absolute difference "+m_gaussDiff.average() );
	}
	/*

	****************************************
	Pre-operation for Back Projection method
	****************************************
	 */

	private void operation()
	{
		// Moves each reference vertex along its own vertex normal by the weighted mean of the
		// normal offsets h of scan vertices in the 5×5×5 cells around it. It uses the same three
		// weight factors as blurred2, but with cells of gridSize(). For example, offsets 0.1 and
		// −0.05 with weights 1 and 0.5 move the vertex by (0.1 − 0.025)/1.5 = 0.05. Vertices with
		// no weight stay put and are tagged.
		long currentTime = new Date().getTime();
		
		PdVector arr_xmin = new PdVector(numGeom);
		PdVector arr_xmax = new PdVector(numGeom);
		PdVector arr_ymin = new PdVector(numGeom);
		PdVector arr_ymax = new PdVector(numGeom);
		PdVector arr_zmin = new PdVector(numGeom);
		PdVector arr_zmax = new PdVector(numGeom);
		
		
		// Bounds cover entries 0 to numGeom−1.
		for (int i = 0; i < numGeom; i++)
		{
			PdVector[] box = m_allGeometries.get(i).getBounds();

			arr_xmin.m_data[i] = box[0].m_data[0];
			arr_xmax.m_data[i] = box[1].m_data[0];
			arr_ymin.m_data[i] = box[0].m_data[1];
			arr_ymax.m_data[i] = box[1].m_data[1];
			 arr_zmin.m_data [i] = box[0].m_data[2];
			 arr_zmax.m_data [i] = box[1].m_data[2];
		}

		int index_min = arr_xmin.indexOfMin();
		double xmin = arr_xmin.m_data[index_min];

		int index_xmax = arr_xmax.indexOfMax();
		double xmax = arr_xmax.m_data[index_xmax];

		int index_ymin = arr_ymin.indexOfMin();
		double ymin = arr_ymin.m_data[index_ymin];

		int index_ymax = arr_ymax.indexOfMax();
		double ymax = arr_ymax.m_data[index_ymax];
		
		int index_zmin = arr_zmin.indexOfMin();
		double zmin = arr_zmin.m_data[index_zmin];

		int index_zmax = arr_zmax.indexOfMax();
		double zmax = arr_zmax.m_data[index_zmax];
	

		// Grid size from the average edge length in the xy plane

		double Grid_3d1 = gridSize();
		
		System.out.println("Grid in HR 3D  : "+ Grid_3d1);
		
		int xline = (int) ((xmax - xmin) / Grid_3d1 + 1);
		int yline = (int) ((ymax - ymin) / Grid_3d1 + 1);
		int zline = (int) ((zmax - zmin) / Grid_3d1 + 1);

		// Tree data structure

		PuAVLTree tree_Lr = new PuAVLTree(new boxComparator());

		for (int i = 1; i < numGeom + 1; i++)
		{
			int Geom_vert = m_allGeometries.get(i).getNumVertices();
			for (int j = 0; j < Geom_vert; j++)
			{
				double x2 = m_allGeometries.get(i).getVertex(j).m_data[0];
				int xIndex = (int) ((x2 - xmin) / Grid_3d1);
				double y2 = m_allGeometries.get(i).getVertex(j).m_data[1];
				int yIndex = (int) ((y2 - ymin) / Grid_3d1);
				double z2 = m_allGeometries.get(i).getVertex(j).m_data[2];
				int zIndex = (int) ((z2 - zmin) / Grid_3d1);
				PjBox box_Lr = new PjBox(xIndex, yIndex, zIndex);
				Object box_Lr2 = tree_Lr.findNode(box_Lr);
				if (box_Lr2 == null)
				{ // not found
					tree_Lr.insert(box_Lr); // add this one
				} else
				{ // found it
					box_Lr = (PjBox) box_Lr2;
				}
				box_Lr.addVertex(i, j);
			}
		}

		// Fetching Feature value for all the geometries
		feature();

		int HR_Vert = m_allGeometries.get(0).getNumVertices();
		for (int j = 0; j < HR_Vert; j++)
		{
			PdVector vert_Ref = m_allGeometries.get(0).getVertex(j);
			// Entry 0 must have vertex normals; they give the direction in which each vertex
			// moves.
			PdVector Vert_Norm = m_allGeometries.get(0).getVertexNormal(j);
			double x1 = m_allGeometries.get(0).getVertex(j).m_data[0];
			int xIndex_Hr = (int) ((x1 - xmin) / Grid_3d1);
			double y1 = m_allGeometries.get(0).getVertex(j).m_data[1];
			int yIndex_Hr = (int) ((y1 - ymin) / Grid_3d1);
			double z1 = m_allGeometries.get(0).getVertex(j).m_data[2];
			int zIndex_Hr = (int) ((z1 - zmin) / Grid_3d1);

			double Sum_Weight = 0;
			double Sum_Weighted_Dist = 0;
			double lambda = m_gaussVar.getValue();
			PdVector d = new PdVector(3);
			for (int i = xIndex_Hr - 2; i <= xIndex_Hr + 2; i++)
			{
				if (i >= 0 || i < xline)
				{
					for (int m = yIndex_Hr - 2; m <= yIndex_Hr + 2; m++)
					{
						if (m >= 0 || m < yline)
						{
							for (int n = zIndex_Hr - 2; n <= zIndex_Hr + 2; n++)
							{
								if (n >= 0 || n < zline)
								{
									PjBox box = new PjBox(i, m, n);
									Object box2 = tree_Lr.findNode(box);
									if (box2 != null)
									{
										box = (PjBox) box2;
										PiVector vertPoint = box.m_vertIndex;
										PiVector scanInd = box.m_scanIndex;
										int noPoint = vertPoint.getSize();
										for (int p = 0; p < noPoint; p++)
										{
											int lrIndex = scanInd.m_data[p];
											int lrVert = vertPoint.m_data[p];

											PdVector vertLr = m_allGeometries.get(lrIndex).getVertex(lrVert);
											d.sub(vertLr, vert_Ref);
											// h is the sample's offset from the reference vertex
											// projected onto its normal, positive on the normal
											// side.
											double h = PdVector.dot(Vert_Norm, d);

											double a = Math.pow(d.length(), 2);
											double sigma = Math.pow((lambda)* Grid_3d1, 2);
											double WeightDist = Math.exp(-(a / (2 * sigma)));
											double range = Math.pow(Grid_3d1 * 3, 2);
											double WeightRange = Math.exp(-(Math.pow(h, 2) / (2 * range)));
										
									double weightOutlier = 1+100*(Math.abs(m_featureWeight[lrIndex].getEntry(lrVert)));

											// Computation of weight from the
											// distance
										double Weight = WeightDist * WeightRange*weightOutlier;

											double Weighted_Dist = Weight * h;
											Sum_Weight += Weight;
											Sum_Weighted_Dist += Weighted_Dist;
										}
									}
								}
							}// -------------3rd loop z
						}
					}// --------------------------2nd loop y
				}
			}// -------------------------------------- 1 loop x
			if (Sum_Weight >1.0e-10)
			{
				m_allGeometries.get(0).getVertex(j).add(
						(Sum_Weighted_Dist / Sum_Weight)
						, Vert_Norm);
			}else
			m_allGeometries.get(0).setTagVertex(j, 1);

		}
		m_allGeometries.get(0).update(m_allGeometries.get(0));
		System.out.println(" DONE REG only");
		fitDisplays();

		long endTime = new Date().getTime();
		System.out.println(" Time taken during super-resolution reconstruction: "
				+ (endTime - currentTime) / 1000 + " Seconds");

	}

	private void feature()
	{

		// Runs bilateral on a clone of each scan, rather than on the list entries, and stores the
		// clone's Gaussian curvature in m_featureWeight[i+1].
		List<PgElementSet> allGeometriesClone = new ArrayList<PgElementSet>(numGeom);

		for (int i = 0; i < numGeom; i++)
		{
			// The clone of entry i+1 sits at position i, so clone index and slot index differ by
			// one.
			allGeometriesClone.add(i, (PgElementSet)m_allGeometries.get(i+1).clone());
		}
//      Feature Detection for High resolution Object
		m_featureWeight = PdVector.realloc(null, numGeom+ 1);
		for (int i = 0; i < numGeom; i++)
		{	
		
			PgElementSet.triangulate(allGeometriesClone.get(i));
			bilateral(allGeometriesClone.get(i));
			// Slot i+1 gets the Gaussian curvature of the filtered copy of geometry i+1. Slot
			// 0 is left as allocated.
			PwCurvature.getGaussCurvature(allGeometriesClone.get(i), m_featureWeight[i+1]);
			
		}
		
		
	}

	// --------------------------------------------------------------------
	// Public methods
	// --------------------------------------------------------------------

	public void centroidElem(int elemIndex, PgElementSet geom) {
		// Writes the mean of the element's vertex positions into the shared m_centroid, creating
		// it or resizing it to 3 first.
		if (m_centroid == null)
			m_centroid = new PdVector(3);
		if (m_centroid.getSize() != 3)
			m_centroid.setSize(3);
		m_centroid.setConstant(0);

		PiVector vertIndices = geom.getElement(elemIndex);
		int nov = vertIndices.getSize();
		for (int i = 0; i < nov; i++)
			m_centroid.add(geom.getVertex(vertIndices.m_data[i]));

		m_centroid.multScalar(1 / (double) nov);
	}

	public void coVar(PdVector vec) {
		// outer product of the vector with itself
		int size = vec.getSize();
		if (m_covMatVec == null)
			m_covMatVec = new PdMatrix(size, size);
		if (m_covMatVec.getNumCols() != size || m_covMatVec.getNumRows() != size)
			m_covMatVec.setSize(size);

		for (int k = 0; k < size; k++) {
			for (int m = 0; m < size; m++) {
				m_covMatVec.m_data[k][m] = vec.m_data[k] * vec.m_data[m];
			}
		}
	}

	/**
	 * Results of the normal filters: avgCovElem writes m_avgCovariance, faceNormalCovar smooths
	 * m_elemNormUp, faceNormalAvg uses m_avgElem and m_avgElemNormUp, avgDistFace fills
	 * m_avgDistFacet, and faceNormalBil uses m_bilElem and m_bilElemNormUp.
	 */
	PdMatrix m_avgCovariance = new PdMatrix(3, 3);
	PdVector[] m_elemNormUp;
	PdVector m_avgElem ;
	PdVector[] m_avgElemNormUp ;
	PdVector m_avgDistFacet;
	PdVector m_bilElem;
	PdVector[] m_bilElemNormUp;

	/**
	 * Grows a region from startElem by breadth-first search through element neighbours whose
	 * centroid lies within radius of the start centroid. It leaves in m_avgCovariance the
	 * area-weighted mean of n·nᵀ over the region, using the normals in m_elemNormUp. The status
	 * array is sized by entry 0's element count.
	 */
	public void avgCovElem(PgElementSet geom, int startElem, double radius) {
		// number of elements of the reference geometry
		int m_noe = m_allGeometries.get(0).getNumElements();
		// Marks are only created here. Reusing them across starts works because each region marks
		// with its own start index, so marks left by other starts never match.
		if (m_elemStatus == null || m_elemStatus.length != m_noe) {
			m_elemStatus = new int[m_noe];
			for (int i = 0; i < m_noe; i++)
				// no cell has been included yet
				m_elemStatus[i] = -1;
		}

		// which cells do we want to average with vector on cell with index
		// startElem
		PuQueue queue = new PuQueue(100);

		// add start cell onto queue and set element within radius
		queue.enqueue(startElem);
		// register to be seen/used
		m_elemStatus[startElem] = startElem;
		coVar(m_elemNormUp[startElem]);
		// adding up
		if (m_avgCovariance == null)
			m_avgCovariance = PdMatrix.copyNew(m_covMatVec);
		else
			m_avgCovariance.copy(m_covMatVec);
		// keep track of elements in the ball
		boolean[] elemInBall = new boolean[3];
		// get START centroid to see which neighbours are in the ball
		centroidElem(startElem, geom);
		PdVector centroidCentre = PdVector.copyNew(m_centroid);
		// total area on elements used for getting avg
		double totArea = geom.getAreaOfElement(startElem);
		// The start element's matrix is weighted by its area like every later one.
		m_avgCovariance.multScalar(totArea);

		// process queue and enqueue discovered elements
		while (!queue.isEmpty()) {
			int elemInd = queue.extractFirst();
			// check all neighbours if they are new and in radius
			PiVector neighElem = geom.getNeighbour(elemInd);
			int nSize = neighElem.getSize();
			for (int i = 0; i < nSize; i++) {
				int nInd = neighElem.m_data[i];
				if (nInd < 0) { // neighbour is boundary
					continue;
				}

				// the neighbour is not on the boundary and relevant for
				// processing
				// get centroid for neighbour element and check if it is
				// inside the ball
				centroidElem(nInd, geom);
				// Membership is tested against the start centroid, not the current element's, so
				// the ball stays centred while the search spreads.
				elemInBall[i] = centroidCentre.sqrDist(m_centroid) < radius * radius;
				if (!elemInBall[i])
					continue;

				// test if not seen before and add to queue
				if (m_elemStatus[nInd] != startElem) {
					// sum area weighted covariance
					coVar(m_elemNormUp[nInd]);
					// locMat is the shared m_covMatVec itself, scaled in place before being added.
					PdMatrix locMat = m_covMatVec;
					double area = geom.getAreaOfElement(nInd);
					locMat.multScalar(area);
					m_avgCovariance.add(locMat);
					totArea += area;

					// add element center to queue
					queue.enqueue(nInd);
					// register so we do not visit the same more than once
					m_elemStatus[nInd] = startElem;
				}

			}
		}

		// average now on cell value
		m_avgCovariance.multScalar(1 / totArea);
	}

	public void faceNormalCovar(PgElementSet geom) {
		// Runs m_iteration passes. In each pass, every element normal n becomes
		// normalize(normalize(C·n) + damp·n), with C from avgCovElem. Normals are updated in
		// place, so elements later in a pass already see updated neighbours.
		int m_noe = m_allGeometries.get(0).getNumElements();

		// copy current element normals
		 m_elemNormUp = PdVector.realloc(null, m_noe, 3);
		 m_elemNormUp = PdVector.copyNew(geom.getElementNormals());

		double radius = m_gaussVar.getValue();
		double dampFactor= m_threshold.getValue();

		// no of smoothing iterations
		int numIterations = m_iteration.getValue();
		for(int n = 0; n < numIterations; n++)
		{
		// Marks are cleared at the start of each pass because every start index was already used
		// as a mark in the previous pass.
		if (m_elemStatus != null && m_elemStatus.length == m_noe) {
			for (int i = 0; i < m_noe; i++)
				// no cell has been included yet
				m_elemStatus[i] = -1;
		}

		for (int i = 0; i < m_noe; i++) {
			avgCovElem(geom, i, radius);
			// temporarily save normal vector
			PdVector oldNormal = PdVector.copyNew(m_elemNormUp[i]);

			// apply new normal vector and normalize
			m_elemNormUp[i].leftMultMatrix(m_avgCovariance);
			m_elemNormUp[i].normalize();
			// apply damping to old vector to rotate less
			m_elemNormUp[i].add(dampFactor, oldNormal);
			m_elemNormUp[i].normalize();
		}
		}
		
	}


	
	public void testMethod() {
		// Grid search over damping factors (k+1)·0.25 up to the threshold and radii (j+1)·0.015 up
		// to the Gauss parameter. It runs the covariance smoothing on a clone of entry 1 and
		// records angleError after each iteration; the defaults 1.05 and 2 give 4 damping values
		// and 133 radii. One error surface per damping value is added to the display, with vertex
		// n·noLoopRad + j lifted to the error.
		PgElementSet geomBackup = m_allGeometries.get(1);
		int m_noe = geomBackup.getNumElements();
		
		// make element normals
		geomBackup.makeElementNormals();
		
		double maxDampFactor= m_threshold.getValue();
		double maxRadius = m_gaussVar.getValue();
		int numIterations = m_iteration.getValue();
		double dampIncr = 0.25;
		double radIncr = 0.015;
		int noLoopRad = (int) (maxRadius/radIncr);
		int noLoopDamp = (int) (maxDampFactor/dampIncr);
		
		PgElementSet geom = (PgElementSet) geomBackup.clone();
		
		double minError = Double.MAX_VALUE;
		int bestNumIterations = 0;
		double bestRadius = 0;
		double bestDamp = 0;
		
		System.out.println("=======================================");
		System.out.println("Start test series");
		System.out.println(noLoopRad + " radius values");
		System.out.println(noLoopDamp + " damping factor values");
		System.out.println(numIterations + " iterations");
		System.out.println("=======================================");
		
		for(int k = 0; k < noLoopDamp; k++) {
		double dampFactor =(k+1) * dampIncr;
		
		// error grid for error plot
		PgElementSet gridErr = new PgElementSet(3);
		gridErr.computePlane(numIterations, noLoopRad, 0,0,numIterations-1,noLoopRad);
		for(int j = 0; j < noLoopRad; j++) {
		double radius =(j+1) * radIncr;
		
		// copy current element normals
		 m_elemNormUp = PdVector.realloc(null, m_noe, 3);
		 // Restores the clone from entry 1 before each radius; the smoothed normals then start
		 // again from the restored element normals.
		 geom.copy(geomBackup);
		 m_elemNormUp = PdVector.copyNew(geom.getElementNormals());
	
		for(int n = 0; n < numIterations; n++)
		{
		if (m_elemStatus != null && m_elemStatus.length == m_noe) {
			for (int i = 0; i < m_noe; i++)
				// no cell has been included yet
				m_elemStatus[i] = -1;
		}

		for (int i = 0; i < m_noe; i++) {
			avgCovElem(geom, i, radius);
			// temporarily save normal vector
			PdVector oldNormal = PdVector.copyNew(m_elemNormUp[i]);

			// apply new normal vector and normalize
			m_elemNormUp[i].leftMultMatrix(m_avgCovariance);
			m_elemNormUp[i].normalize();
			// apply damping to old vector to rotate less
			m_elemNormUp[i].add(dampFactor, oldNormal);
			m_elemNormUp[i].normalize();
		}
		
		System.out.println(" Radius = " + radius);
		System.out.println(" Damping Factor = " + dampFactor);
		System.out.println(" Iteration = " + n);
		
			// angleError compares entry 0's normals with m_elemNormUp, so entry 0 serves as the
			// target here.
			double angleError = angleError();
			gridErr.getVertex(n*noLoopRad+j).m_data[2] = angleError;
			if(minError > angleError) {
				minError = angleError;
				bestNumIterations = n;
				bestRadius = radius;
				bestDamp = dampFactor;
			}
		}
	}
		// add tested geometry for error
		gridErr.update(gridErr);
		addGeometry(gridErr);
		fitDisplays();
		}
		
		System.out.println("=======================================");
		System.out.println("Minimum Error:  " + minError);
		System.out.println("Num Iterations: " + bestNumIterations);
		System.out.println("Radius:         " + bestRadius);
		System.out.println("Damping Factor: " + bestDamp);
	}
	
	
	/**
	 * Same region growth as avgCovElem, but averages the area-weighted normals of m_avgElemNormUp
	 * into m_avgElem; here the status array is sized by geom.
	 */
	public void avgElem(PgElementSet geom, int startElem, double radius) {
			// number of elements of geom
				int m_noe = geom.getNumElements();
				if (m_elemStatus == null || m_elemStatus.length != m_noe) {
					m_elemStatus = new int[m_noe];
					for (int i = 0; i < m_noe; i++)
						// no cell has been included yet
						m_elemStatus[i] = -1;
				}

				// which cells do we want to average with vector on cell with index
				// startElem
				PuQueue queue = new PuQueue(100);

				// add start cell onto queue and set element within radius
				queue.enqueue(startElem);
				// register to be seen/used
				m_elemStatus[startElem] = startElem;
				if (m_avgElem == null)
					m_avgElem = PdVector.copyNew(m_avgElemNormUp[startElem]);
				else
					m_avgElem.copy(m_avgElemNormUp[startElem]);
				// keep track of elements in the ball
				boolean[] elemInBall = new boolean[3];
				// get START centroid to see which neighbours are in the ball
				centroidElem(startElem, geom);
				PdVector centroidCentre = PdVector.copyNew(m_centroid);
				// total area on elements used for getting avg
				double totArea = geom.getAreaOfElement(startElem);
				m_avgElem.multScalar(totArea);

				// process queue and enqueue discovered elements
				while (!queue.isEmpty()) {
					int elemInd = queue.extractFirst();
					// check all neighbours if they are new and in radius
					PiVector neighElem = geom.getNeighbour(elemInd);
					int nSize = neighElem.getSize();
					for (int i = 0; i < nSize; i++) {
						int nInd = neighElem.m_data[i];
						if (nInd < 0) { // neighbour is boundary
							continue;
						}

						// the neighbour is not on the boundary and relevant for
						// processing
						// get centroid for neighbour element and check if it is
						// inside the ball
						centroidElem(nInd, geom);
						elemInBall[i] = centroidCentre.sqrDist(m_centroid) < radius * radius;
						if (!elemInBall[i])
							continue;

						// test if not seen before and add to queue
						if (m_elemStatus[nInd] != startElem) {
							// sum area weighted normals

							PdVector locMat = PdVector.copyNew(m_avgElemNormUp[nInd]);
							double area = geom.getAreaOfElement(nInd);
							locMat.multScalar(area);
							m_avgElem.add(locMat);
							totArea += area;

							// add element center to queue
							queue.enqueue(nInd);
							// register so we do not visit the same more than once
							m_elemStatus[nInd] = startElem;
						}

					}
				}

				// average now on cell value
				m_avgElem.multScalar(1 / totArea);
			}

	public void faceNormalAvg(PgElementSet geom) {
		// Per pass, each normal becomes normalize(n + damp·a), with a the area-weighted mean
		// normal of its ball; with damp = 1 and a parallel to n, the direction is unchanged.
		int m_noe = geom.getNumElements();

		// copy current element normals
		 m_avgElemNormUp = PdVector.realloc(null, m_noe, 3);
		 m_avgElemNormUp = PdVector.copyNew(geom.getElementNormals());

		double radius = m_gaussVar.getValue();
		double dampFactor = m_threshold.getValue();

		// no of smoothing iterations
		int numIterations = m_iteration.getValue();
		for(int n = 0; n < numIterations; n++)
		{
		if (m_elemStatus != null && m_elemStatus.length == m_noe) {
			for (int i = 0; i < m_noe; i++)
				// no cell has been included yet
				m_elemStatus[i] = -1;
		}

		for (int i = 0; i < m_noe; i++) {
			avgElem(geom, i, radius);
			// save averaged normal vector
			PdVector oldNormal = PdVector.copyNew(m_avgElem);
			
			// apply damping to old vector to rotate less
			m_avgElemNormUp[i].add(dampFactor, oldNormal);
			m_avgElemNormUp[i].normalize();
		}
		}
		
	}
	
	public void avgDistFace(PgElementSet geom){
		// For each element, sums the distances from its centroid to its neighbours' centroids and
		// divides by the number of neighbour slots, boundary slots included; two neighbours at
		// distance 1 and one boundary slot give 2/3.
		int m_noe = geom.getNumElements();
		m_avgDistFacet = new PdVector(m_noe);
		PiVector[] neigh = geom.getNeighbours();
		
		for( int i=0; i< m_noe;i++) {
			
			centroidElem(i, geom);
			PdVector centroid = PdVector.copyNew(m_centroid);
			int non = neigh[i].getSize();
			// Elements without neighbour slots keep 0.
			if(non == 0) continue;
			double elemDist = 0;
			for (int j = 0; j< non;j++)
			{
				PdVector loc = new PdVector(3);
				PdVector locDiff = new PdVector(3);
				if (neigh[i].m_data[j]>= 0){
				centroidElem(neigh[i].m_data[j], geom);
				loc = m_centroid;
				locDiff.sub(centroid, loc);
				elemDist += locDiff.length();
				}
			}
			m_avgDistFacet.m_data[i] = elemDist/non;
		}
	}

    /**
     * Bilateral version of avgElem: neighbours in the ball are weighted by exp(−d²/(2·distVar))
     * using the neighbour's mean centroid distance, by exp(−|Δn|²/(2·m_normalVar)), and by area.
     * Normals 60° apart have |Δn|² = 1 and get exp(−10) ≈ 4.5e-5, so sharply turned elements
     * barely count. The start element itself is not added, and with zero total weight m_bilElem
     * stays zero.
     */
    public void bilElem(PgElementSet geom, int startElem, double radius) {
        // number of elements of geom
              int m_noe = geom.getNumElements();
              if (m_elemStatus == null || m_elemStatus.length != m_noe) {
                      m_elemStatus = new int[m_noe];
                      for (int i = 0; i < m_noe; i++)
                              // no cell has been included yet
                              m_elemStatus[i] = -1;
              }

              // which cells do we want to average with vector on cell with index
              // startElem
              PuQueue queue = new PuQueue(100);

              // add start cell onto queue and set element within radius
              queue.enqueue(startElem);
              // register to be seen/used
              m_elemStatus[startElem] = startElem;
              // all values are zero on this instance
              m_bilElem = new PdVector(3);
              // keep track of elements in the ball
              boolean[] elemInBall = new boolean[3];
              // get START centroid to see which neighbours are in the ball
              centroidElem(startElem, geom);
              PdVector centroidCentre = PdVector.copyNew(m_centroid);
              // total weight for bilalteral filter
              double totWeight = 0;
              // normal vector
              PdVector centNorm = m_bilElemNormUp[startElem];
  
              // process queue and enqueue discovered elements
              while (!queue.isEmpty()) {
                      int elemInd = queue.extractFirst();
                      // check all neighbours if they are new and in radius
                      PiVector neighElem = geom.getNeighbour(elemInd);
                      int nSize = neighElem.getSize();
                      for (int i = 0; i < nSize; i++) {
                              int nInd = neighElem.m_data[i];
                              if (nInd < 0) { // neighbour is boundary
                                      continue;
                              }

                              // the neighbour is not on the boundary and relevant for
                              // processing
                              // get centroid for neighbour element and check if it is
                              // inside the ball
                              centroidElem(nInd, geom);
                              // dist is already a squared distance, which is why it is compared
                              // with radius².
                              double dist = centroidCentre.sqrDist(m_centroid);
                              elemInBall[i] = dist < radius * radius;
                              if(!elemInBall[i])
                              	continue;
                              
                              // test if not seen before and add to queue
                              if (m_elemStatus[nInd] != startElem) {
                                      PdVector neighNorm = PdVector.copyNew(m_bilElemNormUp[nInd]);
                                      double distVar = m_avgDistFacet.m_data[nInd];
                                      PdVector normDiff = new PdVector(3); 
                                      normDiff.sub(centNorm, m_bilElemNormUp[nInd]);

                                      // weight
                                      double distWeight = Math.exp(-dist/(2*distVar));
                                      double normWeight = Math.exp(-normDiff.sqrLength()/(2*m_normalVar));
                                      double area = geom.getAreaOfElement(nInd);
                                      double locWeight = distWeight * normWeight*area;
                                      neighNorm.multScalar(locWeight);
                                      m_bilElem.add(neighNorm);
                                      totWeight += locWeight;

                                      // add element center to queue
                                      queue.enqueue(nInd);
                                      // register so we do not visit the same more than once
                                      m_elemStatus[nInd] = startElem;
                              }

                      }
              }

              // filter element normal
              if(totWeight != 0) m_bilElem.multScalar(1 / totWeight);
      }
      
  	/**
  	 * Variance of the normal difference used by bilElem.
  	 */
  	double m_normalVar = 0.05;
  	/**
  	 * starValence fills m_valence with the link vertices of each vertex star; laplacian fills
  	 * m_laplacian and m_lapX; eigenVis allocates the eigenVector arrays.
  	 */
  	PiVector[] m_valence;
  	PdVector[] m_vertStaravgDist;
    PdVector[] m_laplacian;
    PdVector m_lapX;
    PdVector[] eigenVector_1;
    PdVector[] eigenVector_2;
    PdVector[] eigenVector_3;

  	public void faceNormalBil(PgElementSet geom) {
      // Needs m_avgDistFacet, so avgDistFace runs first. Per pass, each normal becomes normalize(n
      // + damp·f), with f the filtered normal from bilElem.
      int m_noe = geom.getNumElements();

      // copy current element normals
      m_bilElemNormUp = PdVector.realloc(null, m_noe, 3);
      m_bilElemNormUp = PdVector.copyNew(geom.getElementNormals());
      // compute variances of all facets
      avgDistFace(geom);
      double radius = m_gaussVar.getValue();
      double dampFactor= m_threshold.getValue();

      // no of smoothing iterations
      int numIterations = m_iteration.getValue();
      for(int n = 0; n < numIterations; n++)
      {
      if (m_elemStatus != null && m_elemStatus.length == m_noe) {
              for (int i = 0; i < m_noe; i++)
                      // no cell has been included yet
                      m_elemStatus[i] = -1;
      }

      for (int i = 0; i < m_noe; i++) {
              bilElem(geom, i, radius);
              // save filtered normal vector
              PdVector oldNormal = PdVector.copyNew(m_bilElem);
              
              // apply damping to old vector to rotate less
              m_bilElemNormUp[i].add(dampFactor, oldNormal);
              m_bilElemNormUp[i].normalize();
      }
      }
      
  }

	public double angleError() {
		// reference geometry for angle error calculation
		PgElementSet geom_0 = m_allGeometries.get(0);
		geom_0.makeElementNormals();
		PdVector[] faceNormal_0 = geom_0.getElementNormals();

		// compared against the smoothed normals of the second geometry
		PgElementSet geom_1 = m_allGeometries.get(1);
		geom_1.makeElementNormals();
		PdVector[] faceNormal_1 = m_elemNormUp;

		int noe = geom_0.getNumElements();

		// make deviation vector
		PdVector angErr = new PdVector(noe);
		for (int i = 0; i < noe; i++) {
			// compute angle error
			double loc = faceNormal_0[i].dot(faceNormal_1[i]);
			angErr.m_data[i] = Math.acos(loc) * 180 / Math.PI;
		}
		double ang = angErr.average();
		
		System.out.println(" Average angle deviation: " + ang);
		
		return ang;
	}
	
	public PdVector angleDev(PdVector[] elemNorm1, PdVector[] elemNorm2) {
		// Per-index angle between two normal arrays; arrays of different length return a zero
		// vector of the first length without comparing.
		int noe1 = elemNorm1.length;
		
		int noe2 = elemNorm2.length;
		
		PdVector angleDev = new PdVector(noe1);
		angleDev.setConstant(0);
		
		if(noe1 != noe2) { 
			System.out.println(" Both vector arrays have different size ");
			return angleDev;
		}
		
		for(int i = 0; i<noe1; i++)
		{
			angleDev.m_data[i] = PdVector.angle(elemNorm1[i], elemNorm2[i]);
		}
		
		System.out.println(" Average angle deviation: " + angleDev.average() + " Standard Deviation " + Math.sqrt(angleDev.variance()));
		return angleDev;
	}

	public void edgeVecNoise()
	{
		// Matches interior edges of entries 0 and 1 through equal element and local indices. It
		// shows the length of the noisy minus reference edge vector as a scalar field on a helper
		// plane. Edges are taken once from the lower-index element, boundary edges are not
		// collected, and the printed counter shows how many were gathered against getNumEdges.
		PgElementSet geom_0 = m_allGeometries.get(0);
		
		PgElementSet geom_1 = m_allGeometries.get(1);
		
		PiVector[] elem_0 = geom_0.getElements();
		PiVector[] elem_1 = geom_1.getElements();
		
		PdVector[] vert_0 = geom_0.getVertices();
		PdVector[] vert_1 = geom_1.getVertices();
		
		PiVector[] neighElem_0 = geom_0.getNeighbours();
		int noe = geom_0.getNumElements();
		
		int noedge = geom_0.getNumEdges();
		
		PdVector[] refEdge = PdVector.realloc(null,noedge ,3);
		PdVector[] noisyEdge = PdVector.realloc(null,noedge ,3);
		
		int counter = 0;
		for( int i=0; i<noe; i++ ) {
						PiVector elem1 = elem_0[i];
						PiVector elem2 = elem_1[i];
			
			 for (int j=0; j<3; j++) {
			     if (neighElem_0[i].m_data[j] >= i){
			    	 
			    	 int b = elem1.m_data[(j+1)%3];	// next vertex
		             int c = elem1.m_data[(j+2)%3];	// last vertex
		             int b1 = elem2.m_data[(j+1)%3];	// next vertex
		             int c1 = elem2.m_data[(j+2)%3];	// last vertex
		        refEdge[counter] = PdVector.subNew(vert_0[b],vert_0[c]);
		        noisyEdge[counter] = PdVector.subNew(vert_1[b1],vert_1[c1]);
		    	 
		        counter++;
			     }
			   }
		   }
		
		// The geometry to show these vector field on it
		PgElementSet vfGeom= new PgElementSet();
		// A 2 by noedge/2 plane supplies the vertices for the vertex-based field of noedge values.
		vfGeom.computePlane(2,noedge / 2,-1,-1,1,1);
		
		addGeometry( vfGeom );
		fitDisplays();
		
		PgVectorField vf = new PgVectorField( 1 );
		vf.setBasedOn( 0 );
		vfGeom.addVectorField( vf );
		vf.setName( "Disparity Field Scalar" );
		vf.setGeometry( vfGeom );
		vf.setNumVectors( noedge );
		System.out.println(" Number of vertices in the vfGeom : "+vfGeom.getNumVertices());
		PdVector[] noiseVec = PdVector.realloc(null,noedge ,3);
		PdVector noiseVecX = new PdVector(noedge);
		PdVector noiseVecLen = new PdVector(noedge);
		for (int i=0; i < noedge; i++)
		{
			noiseVec[i] = PdVector.subNew(noisyEdge[i],refEdge[i]);
			noiseVecX.m_data[i] = noiseVec[i].m_data[0];
			noiseVecLen.m_data[i] = noiseVec[i].length();
			vf.setVector(i, noiseVecLen.m_data[i]);
		}
		vfGeom.update(vfGeom);
		System.out.println(" Counted edge : "+counter+" Number of the edge in the geometry "+noedge);
		System.out.println(" Mean of VecX : "+noiseVecX.average()+" Standard Deviation "+Math.sqrt(noiseVecX.variance()));
		System.out.println(" Mean of VecXYZ : "+noiseVecLen.average()+" Standard Deviation "+Math.sqrt(noiseVecLen.variance()));
		
	}

	public void areaNoise()
	{
		// Per element, area in entry 1 minus area in entry 0, shown as an element field on entry
		// 0; both need matching element numbering.
		PgElementSet geom_0 = m_allGeometries.get(0);
		
		PgElementSet geom_1 = m_allGeometries.get(1);
		
		int noe = geom_0.getNumElements();
		PdVector areaError = new PdVector(noe);
		
		PgVectorField vf = new PgVectorField( 1 );
		vf.setBasedOn( 1 );
		geom_0.addVectorField( vf );
		vf.setName( "Area Noise Field" );
		vf.setGeometry( geom_0 );
		vf.setNumVectors( noe );
		for( int i=0; i<noe; i++ ) {
			areaError.m_data[i] = geom_1.getAreaOfElement(i) - geom_0.getAreaOfElement(i);
			vf.setVector( i, areaError.m_data[i] );
		}
		System.out.println(" Mean of area noise : "+areaError.average()+" Standard Deviation "+Math.sqrt(areaError.variance()));
	}


	
	public void crossProductNoise()
	{
		// Uses entry 0's element vertex indices for both entries and computes each element's edge
		// cross product, whose length is twice the area, in both. It shows the x component of the
		// difference on entry 0 and the normal angle on entry 1.
		PgElementSet geom_0 = m_allGeometries.get(0);
		
		PgElementSet geom_1 = m_allGeometries.get(1);
		
		geom_0.makeElementNormals();
		geom_1.makeElementNormals();
		
		PiVector[] elements_0 = geom_0.getElements();
		
		PdVector[] vert_0 = geom_0.getVertices();
		PdVector[] vert_1 = geom_1.getVertices();
		
		int noe = geom_0.getNumElements();
		
		PdVector[] crossError = PdVector.realloc(null,noe,3);
		PdVector[] crossTrue = PdVector.realloc(null,noe,3);
		PdVector[] crossDiff = PdVector.realloc(null,noe,3);
		PdVector crossDiffX = new PdVector(noe);
		PdVector angleDiff = new PdVector(noe);
		
		PgVectorField vf = new PgVectorField( 1 );
		vf.setBasedOn( 1 );
		geom_0.addVectorField( vf );
		vf.setName( "Cross Product Noise Field" );
		vf.setGeometry( geom_0 );
		vf.setNumVectors( noe );
		
		PgVectorField vf1 = new PgVectorField( 1 );
		vf1.setBasedOn( 1 );
		geom_1.addVectorField( vf1 );
		vf1.setName( "Angle Field" );
		vf1.setGeometry( geom_1 );
		vf1.setNumVectors( noe );
		
		PiVector elem_0 = new PiVector(3);
		for (int i=0; i < noe; i++)
		{
			elem_0 = elements_0[i];
			
			PdVector edge1_0 = PdVector.subNew(vert_0[elem_0.m_data[0]],vert_0[elem_0.m_data[1]]);
			PdVector edge2_0 = PdVector.subNew(vert_0[elem_0.m_data[0]],vert_0[elem_0.m_data[2]]);
			PdVector edge1_1 = PdVector.subNew(vert_1[elem_0.m_data[0]],vert_1[elem_0.m_data[1]]);
			PdVector edge2_1 = PdVector.subNew(vert_1[elem_0.m_data[0]],vert_1[elem_0.m_data[2]]);
			
			crossTrue[i].cross(edge1_0, edge2_0);
			crossError[i].cross(edge1_1, edge2_1);
			crossDiff[i] = PdVector.subNew(crossTrue[i], crossError[i]);
			
			angleDiff.m_data[i] = PdVector.angle(geom_0.getElementNormal(i), geom_1.getElementNormal(i));
			crossDiffX.m_data[i] = crossDiff[i].m_data[0];
			vf.setVector( i, crossDiffX.m_data[i] );
			vf1.setVector(i, angleDiff.m_data[i]);
		}
		geom_0.update(geom_0);
		geom_1.update(geom_1);
		
		System.out.println(" Mean of area noise : "+crossDiffX.average()+" Standard Deviation "+Math.sqrt(crossDiffX.variance()));
		System.out.println(" Mean of angle noise : "+angleDiff.average()+" Standard Deviation "+Math.sqrt(angleDiff.variance()));
	
	}
	/*
	 * COLLECT THE LINK VERTICES OF EACH VERTEX STAR
	 */
	 public void starValence(PgElementSet geom) {

	    // For each vertex, stores the link vertices of its star in m_valence; vertices tagged 14
	    // are skipped and keep the vectors realloc made.
	    int nov = geom.getNumVertices();
	    // compute elements containing each vertex including boundary attached
	    // vertices
	    PiVector elemperVert = PgVertexStar.getElementPerVertex(geom);
	    // create vertex star objects indicating individual processing
	    // the local star of each vertex
	    PgVertexStar S = new PgVertexStar();
	    m_valence = PiVector.realloc(null, nov, 3);
	    m_vertStaravgDist = PdVector.realloc(null, nov, 3);
	    for (int k = 0; k < nov; k++) {
	        if (geom.getVertex( k ).hasTag(14)) {
	               continue;
	      }
	       int val;
	        // we work with the global vertex index
	       S.makeVertexStar (geom, k, elemperVert.m_data[k] );
	      PiVector starVertInd = S.getLink(); // get star vertices (links) that were bounding elements
	      val = starVertInd.getSize();
	       m_valence[k]= new PiVector(val);
	       m_vertStaravgDist[k] = new PdVector(val);
	       for( int i=0; i<val; i++ ) {
	                m_valence[k].m_data[i] = starVertInd.m_data[i];
	            }
	        }
	    }
	    
	    public void laplacian(PdVector[] diff) {
	    	// Umbrella Laplacian of any per-vertex vector array: the mean of the link values minus
	    	// the vertex's own value, using m_valence from starValence. Links (1,0,1) and (−1,0,1)
	    	// around a vertex at the origin give (0,0,1). The weight is 1/valence even when a link
	    	// entry equal to the vertex is skipped.
	    	PgPointSet lapl = new PgPointSet( 3 );
	    	int nov = diff.length;
	    	m_laplacian = PdVector.realloc(null, nov, 3);
	    	m_lapX = new PdVector(nov);
	    	for (int k = 0; k < nov; k++) {
	    		int valence = m_valence[k].getSize();
	    		// Vertices with an empty link get no Laplacian here.
	    		if(valence != 0){
	    		double weight = 1.0/valence;
	    		PdVector loc = new PdVector(3);
	    		for (int i=0;i < valence; i++)
	    		{	if(m_valence[k].m_data[i] == k) continue;
	    			
	    			loc.add(diff[m_valence[k].m_data[i]]);
	    		}
	    		
	    		loc.multScalar(weight);
	    		loc.sub(diff[k]);
	    		m_laplacian[k] = loc;
	    		m_lapX.m_data[k] = m_laplacian[k].m_data[0];
	    		lapl.addVertex(loc);
	    		
	    	}
	    }
	    }
/*
 * Laplacian visualization with and without the noise
 */
	    public void lapNoise(){
	    // Computes first and second Laplacians of entries 0 and 1 using entry 0's stars, and shows
	    // the x difference of the second Laplacians on entry 1. Each result is copied because the
	    // next laplacian call replaces m_laplacian.
	    PgElementSet geom_0 = m_allGeometries.get(0);
	    		
	    PgElementSet geom_1 = m_allGeometries.get(1);
	    		
	   int nov = geom_0.getNumVertices();
	    	
	   PdVector[] vert_0 = geom_0.getVertices();
	   PdVector[] vert_1 = geom_1.getVertices();
	    	
	   starValence(geom_0);
	   laplacian(vert_0);
	   PdVector[] lap0 = PdVector.copyNew(m_laplacian);
	   laplacian(lap0);
	   PdVector[] lap20 = PdVector.copyNew(m_laplacian);
    
	   // laplacian for Noisy one
	   laplacian(vert_1);
	   PdVector[] lap1 = PdVector.copyNew(m_laplacian);
	   laplacian(lap1);
	   PdVector[] lap21 = PdVector.copyNew(m_laplacian);
	   // second laplacian
	   PdVector diffX = new PdVector(nov);
	   PdVector[] diff = PdVector.realloc(null,nov,3);
	   for (int i =0; i< nov;i++)
	   {
		   diffX.m_data[i] = lap21[i].m_data[0]-lap20[i].m_data[0];
		   diff[i] = PdVector.subNew(lap1[i],lap0[i]); 
	   }
	   scaField(diffX);
	    }
	   
	    public void eigenVis(PgElementSet geom)
	    {
	     // Shows three vertex fields on geom: the Laplacian length, and entries 1 and 2 of the
	     // sorted eigenvalues of L·Lᵀ. That matrix has rank one, so its eigenvalues are 0, 0 and
	     // |L|²; L = (3,4,0) gives 0, 0 and 25. Needs m_laplacian from laplacian.
	     int nov = geom.getNumVertices();
	    	
	     eigenVector_1 = PdVector.realloc(null,nov,3);
	     eigenVector_2 = PdVector.realloc(null,nov,3);
	     eigenVector_3 = PdVector.realloc(null,nov,3);
	     
	     PgVectorField vf_1 = new PgVectorField( 1 );
	     PgVectorField vf_2 = new PgVectorField( 1 );
	     PgVectorField vf_3 = new PgVectorField( 1 );
		    
		vf_1.setBasedOn( 0 );
		geom.addVectorField( vf_1 );
		     
		vf_2.setBasedOn( 0 );
		geom.addVectorField( vf_2 );
		     
		vf_3.setBasedOn( 0 );
		geom.addVectorField( vf_3 );
		
		vf_1.setName( "Laplacian ");
		vf_1.setGeometry( geom );
		vf_1.setNumVectors( nov );
		
		vf_2.setName( "Eigen value 2");
		vf_2.setGeometry( geom );
		vf_2.setNumVectors( nov );
		
		vf_3.setName( "Eigen Value 3");
		vf_3.setGeometry( geom );
		vf_3.setNumVectors( nov );
		
		for (int i = 0; i< nov;i++)
		{	
			coVar(m_laplacian[i]);
			PdVector locVal = new PdVector(3);
			PdVector[] locVec = PdVector.realloc(null,3,3);
			PnJacobi.computeEigenvectors(m_covMatVec, 3, locVal, locVec);
			locVal.sort();
			vf_1.setVector( i, m_laplacian[i].length() );
			vf_2.setVector( i, locVal.m_data[1] );
			vf_3.setVector( i, locVal.m_data[2] );
		}
		geom.update(geom);
		
	    }
	  /*
	   * Laplacian and its covariance eigenvalues on the reference geometry
	   */
	 public void laplacianPCA()
	 {
		 // Runs the three steps in the order they depend on each other: stars, Laplacian of the
		 // vertex positions, then the eigenvalue fields.
		 PgElementSet geom = m_allGeometries.get(0);
		 starValence(geom);
	  	 PdVector[] vert = geom.getVertices();
	  	 laplacian(vert);
	  	 eigenVis(geom);
	  	 
	 }
    
	// bilateral filtering of the vertices along their normals
	  private void bilateral( PgElementSet geomNoisy) {
	    // One pass of bilateral smoothing in place: each vertex moves along its vertex normal by
	    // the weighted mean of the normal offsets of the other vertices in the 5×5×5 cells around
	    // it, so geomNoisy needs vertex normals. The cell size comes from gridSize(), which reads
	    // entry 1 of the list, not geomNoisy.
	    for( int iter=0; iter <1 ; iter++ ) {
	    	// orig_Vert is taken from a clone made before any vertex moves and is used later for
	    	// m_errBil.
	    	PgElementSet geom = (PgElementSet)geomNoisy.clone();
	    	PdVector[] orig_Vert = geom.getVertices();
	    	int HR_Vert;
	PdVector[] box  = geomNoisy.getBounds();
	double xMin = box[0].m_data[0];
	double xMax = box[1].m_data[0];
	double yMin = box[0].m_data[1];
	double yMax = box[1].m_data[1];
	double zMin = box[0].m_data[2];
	double zMax = box[1].m_data[2];
	
	double gridStep = gridSize();

   	int xLine = (int) ((xMax - xMin) / gridStep + 1);
	int yLine = (int) ((yMax - yMin) / gridStep + 1);
	int zLine = (int) ((zMax - zMin) / gridStep + 1);
	int noVert = geomNoisy.getNumVertices();
	PuAVLTree treeVert = new PuAVLTree(new boxComparator());
	for (int i = 0; i < noVert; i++)
	{
		double x = geomNoisy.getVertex(i).m_data[0];
		int xIndex = (int) ((x - xMin) / gridStep);
		double y = geomNoisy.getVertex(i).m_data[1];
		int yIndex = (int) ((y - yMin) / gridStep);
		double z = geomNoisy.getVertex(i).m_data[2];
		int zIndex = (int) ((z - zMin) / gridStep);
		PjBox boxVert = new PjBox(xIndex, yIndex, zIndex);
		Object box_Lr2 = treeVert.findNode(boxVert);
		if (box_Lr2 == null)
		{ // not found
			treeVert.insert(boxVert); // add this one
		} else
		{ // found it
			boxVert = (PjBox) box_Lr2;
		}
		boxVert.addVertex(0, i);
	}
	HR_Vert = geomNoisy.getNumVertices();
	
	for (int j = 0; j < HR_Vert; j++)
	{
		PdVector vert_Ref = geomNoisy.getVertex(j);
		PdVector Vert_Norm = geomNoisy.getVertexNormal(j);
		double x1 = geomNoisy.getVertex(j).m_data[0];
		int xIndex_Hr = (int) ((x1 - xMin) / gridStep);
		double y1 = geomNoisy.getVertex(j).m_data[1];
		int yIndex_Hr = (int) ((y1 - yMin) / gridStep);
		double z1 = geomNoisy.getVertex(j).m_data[2];
		int zIndex_Hr = (int) ((z1 - zMin) / gridStep);
		double Sum_Weight = 0;
		double Sum_Weighted_Dist = 0;
		int neighbor = 2;
		PdVector weightedDiff = new PdVector (3);
		for (int i = xIndex_Hr - neighbor; i <= xIndex_Hr + neighbor; i++)
		{
			if (i >= 0 || i < xLine)
			{
				for (int m = yIndex_Hr - neighbor; m <= yIndex_Hr + neighbor; m++)
				{
					if (m >= 0 || m < yLine)
					{
						for (int n = zIndex_Hr - neighbor; n <= zIndex_Hr + neighbor; n++)
						{
							if (n >= 0 || n < zLine)
							{
								PjBox box1 = new PjBox(i, m, n);
								Object box2 = treeVert.findNode(box1);
								if (box2 != null)
								{
									box1 = (PjBox) box2;
									PiVector vertPoint = box1.m_vertIndex;
									int noPoint = vertPoint.getSize();
									for (int p = 0; p < noPoint; p++)
									{
										int lVert = vertPoint.m_data[p];
										if (j!=lVert)
										{
										PdVector vertLoc = geomNoisy.getVertex(lVert);
										PdVector d = PdVector.subNew(vertLoc,vert_Ref);
										double h = PdVector.dot(Vert_Norm, d);
										PdVector normal = PdVector.copyNew(Vert_Norm);
										normal.multScalar(h);
										PdVector loc_vec = PdVector.subNew(vertLoc,normal);
										PdVector Dist = PdVector.subNew(vert_Ref, loc_vec );
										double a = d.sqrLength();
										// Half a cell is used directly as the variance. With cell
										// 0.1, a neighbour at distance 0.1 weighs exp(−0.01/0.1) ≈
										// 0.905, and the range variance 3·0.05 gives an offset of
										// 0.02 the factor exp(−0.0004/0.3) ≈ 0.9987.
										double sigma = gridStep*0.5;
										double WeightDist = Math.exp(-(a / (2 * sigma)));
										double range = sigma*3;
										double WeightRange = Math.exp(-(Math.pow(h, 2) / (2 * range)));
										double Weight = WeightDist*WeightRange;
										double Weighted_Dist = Weight * h;
										weightedDiff.add(Weight,Dist);
										Sum_Weight += Weight;
										Sum_Weighted_Dist += Weighted_Dist;
									}
								}
							}
						}
					}
				}
			}
		}// -----3rd loop Z
		}
		if (Sum_Weight>1.0e-10)
		{Sum_Weight*=1.0;
		// Vertices move while the loop continues, so later vertices see the already moved
		// positions of earlier ones.
		geomNoisy.getVertex(j).add((Sum_Weighted_Dist / Sum_Weight),Vert_Norm);
		}
		else
		{
				geomNoisy.setTagVertex(j, 1);
		}
	}	
	// Normals are rebuilt after the move so m_errBil uses the filtered surface's normals.
	geomNoisy.makeElementNormals();
	geomNoisy.makeVertexNormals();
	m_errBil = new PdVector(noVert);
	for (int k = 0; k < noVert; k++)
	{
		PdVector vertFilt  = geomNoisy.getVertex(k) ;
		PdVector vertOrig = orig_Vert[k];
		PdVector d = PdVector.subNew(vertOrig, vertFilt);
		PdVector vertNorm = geomNoisy.getVertexNormal(k);
		double h = PdVector.dot(vertNorm, d);
		// Offsets above 2 in magnitude are recorded as 0.
		if (Math.abs(h)>2)
			h = 0;
		m_errBil.m_data[k] = h;
	}
	}
	geomNoisy.update(geomNoisy);
}
	// --------------------------------------------------------------------
	// Update listener
	// --------------------------------------------------------------------

	@Override
	public boolean update(Object event) {
		// Parameter changes are only logged, since the methods read the current values when they
		// run; other events go to the superclass.
		if (event == m_threshold) {
			System.out.println( "Current Value of Threshold: " + m_threshold.getValue() );
			return true;
		}
		// update the parameter "no. of iterations"
		else if (event == m_iteration) {
			System.out.println( "Current Value of Iteration: " + m_iteration.getValue() );
			return true;
		}
		// update the parameter "variance of Gaussian"
		else if (event == m_gaussVar) {
			System.out.println( "Current Value of variance: " + m_gaussVar.getValue() );
			return true;
		}
		// default action
		return super.update(event);
	}	
}
