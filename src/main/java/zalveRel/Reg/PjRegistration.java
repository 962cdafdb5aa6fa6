/*
 * Aligns a series of scanned surface meshes to a reference mesh, then reshapes the reference from
 * them. actionPerformed fills m_allGeometries with the reference at position 0 and the further
 * meshes after it. The public entry methods then call private passes that bucket vertices into
 * cubic cells of a grid laid over the joint bounding box, search nearby cells, and move reference
 * vertices along their normals by weighted means of signed normal offsets. registrationop rigidly
 * moves one further mesh onto the reference using an SVD-based rotation and a centroid
 * translation. The static fields NO (current further mesh, read at list position NO+1), numGeom
 * (count of further meshes) and Grid_3d (cell size) are shared by every pass; Grid_3d is assigned
 * only in gauss_3D, so gauss_3D_SR must run before the registration, outlier, least-square or
 * smoothing-error passes.
 */
package zalveRel.Reg;

import zalveRel.Box.PjBox;
import zalveRel.Box.boxComparator;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.loader.PjImportModel;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.velroLin.PsImage;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvViewerIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.geom.PwCurvature;
import jvx.util.PuAVLTree;

import org.netlib.lapack.DGESVD;
import org.netlib.util.intW;

/**
 * Registration of 3D surfaces scanned from multiple views.
 * The LR surfaces are registered to the HR reference surface and
 * the reference surface is reconstructed by moving its vertices
 * along the vertex normals.
 * The inner product of the error vector with the normal provides a scalar value
 */

public class PjRegistration extends PjProject implements ActionListener {
	
	// Variables
	private static final long serialVersionUID=1L;
	/** Model to be imported. */
	private static String		m_defFileName	= "null";
	/** Model to be imported. */
	protected String		 	m_fileName;
	/** Import command invoking the import GUI. */
	protected PjImportModel 	m_import;
	/** Correspondence between LR and HR geometry */
	protected PiVector[]     	m_correspondence = null;
	/** All loaded geometries, the reference geometry first */
	protected List<PgElementSet>   	m_allGeometries = new ArrayList<PgElementSet>();
	/** Reference Grid for motion estimation */
    protected PgElementSet      	m_refGrid       = new PgElementSet(3);
    /** Index of the next model file to be loaded */
    private static int				NO_Geom	= 0;
    /** Number of LR geometries loaded */
	private static int				numGeom	= 0;
	/** Index of the LR geometry currently processed */
	private static int				NO	= 0;
	/** Grid size in 3D for HR Geometry */
	private static double			Grid_3d;
	/** Vector field GUI generation */
	protected PgVectorField 	 	m_vf;
	/** Area weight per vertex of the LR geometries */
	protected PdVector[]     	m_areaWeight = new PdVector[0];
	/** Feature weight */
    protected PdVector[]     	m_featureWeight = new PdVector[0];
    /** Error function estimation */
	protected PdVector       	m_errBil = null;
	/** High frequency information */
	protected PdVector       	m_highFreqComp;
	// user inputs
	protected PuDouble 	 		m_threshold;
	protected PuDouble 	 		m_rangeVar;
	/**
	 * gauss_3D uses the square of this value directly as the variance in exp(-2a/sigma), whereas
	 * bilateral_3D first multiplies it by the grid step. The same slider value therefore sets an
	 * absolute width in one pass and a width relative to the cell size in the other.
	 */
	protected PuDouble 	 		m_gaussVar;
    /**
     * Upper bound on ICP rounds per geometry in preprocess and preprocessGuass; each round calls
     * registrationop twice, so the default of 5 allows up to ten rigid updates of one geometry.
     */
    protected PuInteger  		m_iteration;
    	    
    /**
     * Only this constructor creates m_vf, the two-component vector field that Gradient later
     * attaches to the reference geometry.
     */
    public PjRegistration()	{
        this( PsConfig.getCodeBase()+m_defFileName);
        // Two components per vector, because Gradient stores gradients taken in the xy-plane.
        m_vf = new PgVectorField(2);
    	m_vf.setName("Vector Field");
    }

    /**
     * Sets up the import dialog and the parameter sliders. super receives the name before the null
     * check, so only m_fileName and the import dialog get the placeholder text when name is null.
     */
    public PjRegistration(String name) {
		super(name);
		if (name == null)
			name = "Unknown file name";
		
		m_fileName = name;
		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(1);
		m_import.setFileName(name);
		// Import events are routed to actionPerformed, which tells them apart from other sources
		// by comparing against m_import.
		m_import.addActionListener(this);
		// Registration error threshold
		m_threshold = new PuDouble( "Registration Error Threshold ");
		// Slider changes reach update, which prints the new value and reports the event as
		// handled.
		m_threshold.addUpdateListener( this);
		// Threshold ranges from 1 to 10 with a default of 1.05. registrationop leaves a geometry
		// unmoved whenever its mean closest-point distance is larger than this value.
		m_threshold.setDefBounds( 1., 10., 0.1, 0.1);
		m_threshold.setDefValue( 1.05);
		m_threshold.init();
		// No of iterations
		m_iteration= new PuInteger("No. of Iteration");
		// Iteration count ranges from 0 to 100 and defaults to 5.
		m_iteration.setDefBounds( 0, 100, 1, 1);
		m_iteration.setDefValue( 5);
        m_iteration.init();
        // Bilateral filtering parameter
        // Gaussian variance factor
  		m_gaussVar = new PuDouble( "Gauss Var Factor ");
		m_gaussVar.addUpdateListener( this);
  		m_gaussVar.setDefBounds( 1., 5., 0.1, 0.1);
  		m_gaussVar.setDefValue( 2.0);
  		m_gaussVar.init();
  		// Range variance factor
  		m_rangeVar = new PuDouble( "Range Variance");
		m_rangeVar.addUpdateListener( this);
  		m_rangeVar.setDefBounds( 0.1, 100., 0.1, 0.1);
  		m_rangeVar.setDefValue( 3.0);
  		m_rangeVar.init();
  		// Init module if not subclass of it
  		if( getClass() == PjRegistration.class)	init();
    }
    /**
	 * Initialization of this module.
	 */
	public void init() {
		// No setup of its own; everything is deferred to PjProject.
		super.init();
	}
	/**
	 * In this startup method we check for applet parameters.
	 */
	public void start() {
		super.start();
		// With an applet viewer present, a "model" parameter replaces m_fileName relative to the
		// code base. m_import keeps the file name it was given in the constructor.
		PvViewerIf viewer = getViewer();
		if (viewer != null) {
			String model = viewer.getParameter("model");
			if (model != null)
				m_fileName = PsConfig.getCodeBase() + model;
		}
	}	
	/**
	 * The action method is called when a button has been pressed or a
	 * new object has been chosen ... such an object should have appeared
	 * on the geometry.
	 */
	public void actionPerformed( ActionEvent event) {
		// Only events from the import dialog are handled; any other source falls through with no
		// effect.
		if( event.getSource() == m_import) {
			PsDebug.notify( "(m_import): called");
			// Confirm code 2 adds the imported geometry as is, code 1 only refits the displays,
			// and code 0 runs the numbered-series load below.
			if( m_import.getConfirm()==2){
				if( m_import.getGeometry() instanceof PgElementSet	) {
					addGeometry( (PgElementSet)m_import.getGeometry());
					fitDisplays();
				}
			} else if( m_import.getConfirm()==1){
				fitDisplays();
			} else if( m_import.getConfirm()==0) {
                // using dynamic geometry list
                Vector<PgElementSet>geomVector	= new Vector<PgElementSet>();
                // The geometry is cloned before it is kept, because every later load in the loop
                // again reads its result from m_import.
                PgElementSet m_anElemSet = (PgElementSet) m_import.getGeometry().clone();
                // addGeometry appends to m_allGeometries and registers with the project. A false
                // return, meaning the import is not an element set, ends the handler.
                if(false==addGeometry(m_anElemSet))
                	return;
                
                // add to geometry list
                geomVector.add(m_anElemSet);
                
				String file = m_import.getFileName();

				// Example: "scan_0.obj" splits into "scan" and "0.obj", then into "0" and "obj".
				// The loop then tries scan_1.obj, scan_2.obj and so on.
				String[] split = file.split("_");
				// The name must contain exactly one underscore, and the part after it must read
				// number.ext; any other name stops after the first geometry.
				if( split.length != 2)
					return;

				String[] tmp = split[1].split("\\.");
				if( tmp.length < 2)
					return;

				// load the following numbered models into the dynamic list
				try {
					// A non-numeric part before the dot, such as "scan_a.obj", ends the handler
					// with only the first geometry loaded.
					NO_Geom = Integer.parseInt(tmp[0].toString());
				} catch( NumberFormatException e) {
					return;
				}
				// incr to get the first LR model
		        NO_Geom++;
		        // Numbers up to 449 are tried. A missing file only skips its number, so the series
		        // may have gaps.
		        int maxNumGeom	= 450;
		        numGeom	= 0;
				long startTime=new Date().getTime();
		        while( NO_Geom < maxNumGeom){
		        	// The same generated name is given both to the dialog and to load.
		        	m_import.setFileName(new StringBuilder(String.valueOf(split[0]) ).append("_").append(NO_Geom).append(".").append(tmp[1]).toString());
					if(!m_import.load(new StringBuilder(String.valueOf(split[0]) ).append("_").append(NO_Geom).append(".").append(tmp[1]).toString())){
						NO_Geom++;
		        		continue;
					}

					// A successful load that yields no geometry ends the series early.
					if (m_import.getGeometry() == null)
						break;
					
					PgElementSet geometry	= (PgElementSet) m_import.getGeometry().clone();
					geomVector.add(geometry);
					System.out.println(" Loaded another geometry = " + geometry.getName()+" to dynamic list.");
					// startTime is reset after each load, so every printed time is the interval
					// since the previous geometry and not the total.
					long stopTime	= new Date().getTime();
					System.out.println("       ... took "+(stopTime-startTime)/1000 +" seconds");
					startTime	= stopTime;
					 NO_Geom++;
					 // numGeom is reset before each import, so it counts this series only.
					 numGeom++;
				}
	            
				// copy the dynamic list into the geometry list
	            int num	= geomVector.size();
	            System.out.println("       ...num dynamic "+num);
	            // The list built by addGeometry is replaced here. Order becomes: first file at
	            // position 0 (the reference), then the others in ascending file number, which is
	            // what the NO+1 indexing elsewhere relies on.
	            m_allGeometries	= new ArrayList<PgElementSet>(num);
	            for(int i=0; i< num; i++){
	            	m_allGeometries.add(geomVector.elementAt(i));
	            	// super.addGeometry registers each geometry for display without going through
	            	// this class's addGeometry, so the new list is not appended to a second time.
	            	super.addGeometry(m_allGeometries.get(i));
	            	System.out.println(" Saved another geometry = " + m_allGeometries.get(i).getName()+" to static list.");
					long stopTime	= new Date().getTime();
					System.out.println("       ... save took  "+(stopTime-startTime)/1000+" seconds");
					startTime	= stopTime;
	            }
	        	
				// One is added so that the reference is included in the printed count.
				System.out.println(" No of Geometry  : " + (numGeom+1));
				fitDisplays();
			}
		}
	}
	/*
	 * Adding the LR geometries to the existing geometry list.
	 * The geometry is added after construction of the same
	 * 
	 */
	public boolean addGeometry( PgGeometryIf g)	{
		// Non-element-set geometries are rejected with false before anything is stored. Accepted
		// ones are refreshed, appended, and handed to PjProject, whose result is returned. The
		// first geometry added this way lands at position 0 and serves as the reference.
		if( !(g instanceof PgElementSet)) return false;
			PgElementSet aGeometry = (PgElementSet)g;
				aGeometry.update( aGeometry);
				m_allGeometries	.add(aGeometry);
				System.out.println(" Loaded another geometry = " + aGeometry.getName());
			fitDisplays();
		return	super.addGeometry( aGeometry); 
	}
	/*
	 * Super Resolution Image Reconstruction
	 * Method  : Motion Estimation mediated
	 * Domain  : Volume like 3D cube
	 * Density : Equal spaced grid
	 * Motion  : Normal direction
	 */
	public void preprocess(){
		// Runs the full pipeline. highFreqInfo computes per-vertex high-frequency values of the
		// reference. Each further mesh is then registered in turn and its signed normal offsets
		// are collected per reference vertex. Finally every reference vertex moves along its
		// normal by beta*(mean offset - alpha*HFC). Grid_3d must already be set, since
		// registrationop buckets with it.
		long stTime=new Date().getTime();
		// HFC information is collected
		highFreqInfo();
		// Error and High frequency component used to reconstruct the HR model
		int refGeomVert	= m_allGeometries.get(0).getNumVertices();
        // One list per reference vertex. addEntry appends to it the offsets coming from every
        // registered geometry, and the list is averaged after the loop.
        PdVector remToAdd[] = PdVector.realloc(null, refGeomVert);
        // The body indexes geometries by the static NO, not by j. Both start at 0 and rise
        // together, and the break stops the loop once NO reaches numGeom.
        for(int j=0;j<numGeom;j++){
        	long beginTime=new Date().getTime();
		
        	// Post registration update of vector
			// ...iterative registration
			double e_1=0.;
			double e_2=0.;
			// registrationop returns the mean distance measured before it moves the geometry. e_1
			// is the error before the first move and e_2 the error after it, so the loop stops as
			// soon as a move made things worse.
			for(int i=0;i<m_iteration.getValue();i++){
				e_1=registrationop();
				e_2=registrationop();
				if(e_2>e_1)
					break;
			}
			
			// A positive difference means the last measured pair of steps still improved the fit.
			System.out.println(" Minimum correspondence error (euclidean) diff = "+(e_1-e_2));
			
			// using updated information to measure the reconstruction error
			int No_Lr_Geom_Vert = this.m_correspondence[0].getSize();
			for(int k=0;k<No_Lr_Geom_Vert;k++){
				int lrVert	= this.m_correspondence[0].getEntry(k);
				int hrVert	= this.m_correspondence[1].getEntry(k);
				// Geometry list including reference
				PdVector vertLr= m_allGeometries.get(NO+1).getVertex(lrVert);
				PdVector vertHr = m_allGeometries.get(0).getVertex(hrVert);
				PdVector d = PdVector.subNew(vertLr,vertHr);
	            PdVector vertNorm =	m_allGeometries.get(0).getVertexNormal(hrVert);
	            // Signed distance along the reference normal. Example: normal (0,0,1) and d =
	            // (0.1,0,0.3) give h = 0.3.
	            double h = PdVector.dot(vertNorm,d);
	            // Offsets larger than 2 in magnitude are replaced by 0 but still appended, so they
	            // pull that vertex's average towards zero rather than dropping out.
	            if(Math.abs(h)>2)
	            	h=0.;
	            // Several further-mesh vertices can share one nearest reference vertex, so a
	            // single geometry can add more than one entry to the same list.
	            remToAdd[hrVert].addEntry(h);
	        }
			
			
			// Advancing NO makes the next registrationop call work on the next list position.
			NO++;
	        long endTime=new Date().getTime();
	        System.out.println(" Registration time for Geometry "+NO+" is "+((endTime-beginTime)/1000)+"  seconds");
	        
//			 Geometry index is checked against the no of geometries
			if(NO==numGeom)
				break;
        }
        
        // regularization parameter
        // the error and ideally the noise measurement should be
        // a little more refined 
        double boundVar	= 0;
        // boundVar is the mean absolute high-frequency value over all reference vertices.
        for(int i=0; i<refGeomVert; i++)
        	boundVar	+= Math.abs(m_highFreqComp.m_data[i]);
        boundVar	/= refGeomVert;
        double noiseVar	= 0;
        // noiseVar is the mean, over reference vertices, of the absolute average offset.
        for(int i=0; i<refGeomVert; i++)
        	noiseVar	+= Math.abs(remToAdd[i].average());
        noiseVar	/= refGeomVert;
        System.out.println("noise var "+noiseVar+" HCF  "+boundVar);
        // Example: noiseVar 0.02 and boundVar 0.1 give alpha = 0.2; with four further meshes, beta
        // = 2/(4*1.2) ≈ 0.417.
        double alpha	= Math.abs(noiseVar/boundVar);
        
        // Relaxation parameter
        double beta		= 2/(numGeom*(1+alpha));
        System.out.println(" Regularization parameter alpha = "+alpha+"   Relaxation parameter beta =  "+beta);
        
        // Move the reference vertices along their normals
        PdVector grdError	= new PdVector(refGeomVert);
        for(int i=0;i<refGeomVert;i++){
        	// Example with alpha 0.2 and beta 0.417: mean offset 0.05 and HFC 0.1 give loc = 0.05
        	// - 0.02 = 0.03, so the vertex moves by about 0.0125 along its normal.
        	double loc	= remToAdd[i].average() - alpha*m_highFreqComp.m_data[i];
        	// add changes the vertex object returned by getVertex, so the reference mesh is
        	// reshaped in place.
        	m_allGeometries.get(0).getVertex(i).add(beta*loc,m_allGeometries.get(0).getVertexNormal(i));
        	grdError.m_data[i]	= Math.abs(loc);
        }
		// update
        m_allGeometries.get(0).update(m_allGeometries.get(0));
        System.out.println(" Total error due to Reg and Reconstruction = "+grdError.average());
        // NO is reset so that the next pass starts again at the first further mesh.
        NO=0;
        long enTime=new Date().getTime();
        System.out.println(" Total time taken during the registration of "+(numGeom+1)+" geometries is "+((enTime-stTime)/1000)+" seconds for "+m_iteration.getValue()+ " iterations");

	}
	/**  
	 * Super Resolution Image Reconstruction
	 * Method  : Trivial
	 * Domain  : Volume like 3D cube
	 * Density : Equally spaced 3D grids over reference geometry
	 * Motion  : Normal direction 
	 */
	public void preprocessGuass(){
		// Same registration loop and offset collection as preprocess, but with no high-frequency
		// term and without moving the reference. Only the mean absolute offset per reference
		// vertex is reported.
		long stTime=new Date().getTime();
		
		// Error component measured per reference vertex
		int refGeomVert	= m_allGeometries.get(0).getNumVertices();
        PdVector remToAdd[] = PdVector.realloc(null, refGeomVert);
        for(int j=0;j<numGeom;j++){
        	long beginTime=new Date().getTime();
		
        	// Post registration update of vector
			// ...iterative registration
			double e_1=0.;
			double e_2=0.;
			for(int i=0;i<m_iteration.getValue();i++){
				e_1=registrationop();
				e_2=registrationop();
				if(e_2>e_1)
					break;
			}
			
			System.out.println(" Minimum correspondence error (euclidean) diff = "+(e_1-e_2));
			
			// using updated information to measure the reconstruction error
			int No_Lr_Geom_Vert = this.m_correspondence[0].getSize();
			for(int k=0;k<No_Lr_Geom_Vert;k++){
				int lrVert	= this.m_correspondence[0].getEntry(k);
				int hrVert	= this.m_correspondence[1].getEntry(k);
				// Geometry list including reference
				PdVector vertLr= m_allGeometries.get(NO+1).getVertex(lrVert);
				PdVector vertHr = m_allGeometries.get(0).getVertex(hrVert);
				PdVector d = PdVector.subNew(vertLr,vertHr);
	            PdVector vertNorm =	m_allGeometries.get(0).getVertexNormal(hrVert);
	            double h = PdVector.dot(vertNorm,d);
	            if(Math.abs(h)>2)
	            	h=0.;
	            remToAdd[hrVert].addEntry(h);
	        }
			
			NO++;
	        long endTime=new Date().getTime();
	        System.out.println(" Registration time for Geometry "+NO+" is "+((endTime-beginTime)/1000)+"  seconds");
	        
//			 Geometry index is checked against the no of geometries
			if(NO==numGeom)
				break;
        }
        // Reconstruction error per reference vertex
        PdVector grdError	= new PdVector(refGeomVert);

        for(int i=0;i<refGeomVert;i++){
        	// Mean of the offsets gathered for this reference vertex from all registered
        	// geometries.
        	double loc	= remToAdd[i].average();
        	grdError.m_data[i]	= Math.abs(loc);
        }
        // The total is the average, over reference vertices, of the absolute mean offset.
        System.out.println(" Total error due to Reg and Reconstruction = "+grdError.average());
        // Resets the shared index for the next pass.
        NO=0;
        long enTime=new Date().getTime();
        System.out.println(" Total time taken during the registration of "+(numGeom+1)+" geometries is "+((enTime-stTime)/1000)+" seconds for "+m_iteration.getValue()+ " iterations");
	}
	
	public void bilateralFilter(){
		// feature filters each further mesh and computes its curvature first; the reference is
		// filtered last, so m_errBil ends up holding the reference's filter error.
		feature();
		bilateral(m_allGeometries.get(0));
	}
	public void Smoothing_Error(){
		errorSmooth();
	}
	public void Calc_Grad(){
		Gradient();
		
	}
	public void bil_3D_SR(){
		bilateral_3D();
	}
	public void gauss_3D_SR(){
		gauss_3D();
	}
	
	/**
	 * Least_Square reads the static Grid_3d and does not compute it, unlike bilateral_3D.
	 */
	public void Least_Square_Method(){
		Least_Square();
	}
	public void Remove_Outlier(){
		// outLier works on position NO+1, so stepping NO runs it once per further mesh. NO is
		// reset to 0 afterwards.
		for(int j=0;j<numGeom;j++){
			outLier();
		    NO++;
		    System.out.println(" Done  : "+NO);
			if(NO==numGeom)
				break;
		}
		
		NO=0;
	}
	public void tagArea(){
        // areaWeight does not read NO and rebuilds m_areaWeight for every further mesh on each
        // call, so the stored weights are those of the last call.
        for(int j=0;j<numGeom;j++){
        	areaWeight();
		    NO++;
		    System.out.println(" Done  : "+NO);
			if(NO==numGeom)
				break;
		}
		
		NO=0;
	}
	public void texHeight(){
		this.textureMap();
	}
	/*
	 * rigid body registration using ICP algorithm
	 * The closest HR vertex is searched for each vertex of the current LR geometry
	 */
	private double registrationop(){
		// One ICP step for the geometry at position NO+1. Reference vertices are bucketed into
		// cells of side Grid_3d, and each further-mesh vertex is paired with the nearest reference
		// vertex found in a 7x7x7 block of cells. If the mean pair distance is within the
		// threshold, the rotation comes from the SVD of the 3x3 cross-covariance, the translation
		// from the centroids, and both are applied in place. The returned error is the one
		// measured before this transform.
		int No_Lr_Geom_Vert=0;
		int No_Hr_Geom_Vert=0;
		
		// extract max min 
		PdVector arr_xmin	= new PdVector(numGeom+1);
		PdVector arr_xmax	= new PdVector(numGeom+1);
		PdVector arr_ymin	= new PdVector(numGeom+1);
		PdVector arr_ymax	= new PdVector(numGeom+1);
		PdVector arr_zmin	= new PdVector(numGeom+1);
		PdVector arr_zmax	= new PdVector(numGeom+1);
		
		
		for(int i=0;i<numGeom+1;i++){
			// get all the bounds
			PdVector[] box	= m_allGeometries.get(i).getBounds();
			arr_xmin.m_data[i]	= box[0].m_data[0];
			arr_xmax.m_data[i]	= box[1].m_data[0];
			arr_ymin.m_data[i]	= box[0].m_data[1];
			arr_ymax.m_data[i ] = box[1].m_data[1];
			arr_zmin.m_data[i ]	= box[0].m_data[2];
			arr_zmax.m_data[i ] = box[1].m_data[2];	
		}
	
		
		int index_min		= arr_xmin.indexOfMin();
		double xmin			= arr_xmin.m_data[index_min];
		int index_xmax		= arr_xmax.indexOfMax();
		double xmax			= arr_xmax.m_data[index_xmax];
		int index_ymin		= arr_ymin.indexOfMin();
		double ymin			= arr_ymin.m_data[index_ymin];
		int index_ymax		= arr_ymax.indexOfMax();
		double ymax			= arr_ymax.m_data[index_ymax];
		int index_zmin		= arr_zmin.indexOfMin();
		double zmin			= arr_zmin.m_data[index_zmin];
		int index_zmax		= arr_zmax.indexOfMax();
		double zmax			= arr_zmax.m_data[index_zmax];
		
		// Cell counts per axis. Example: an x extent of 10 with Grid_3d 0.5 gives 21 cells.
		int xline	= (int)((xmax - xmin)/Grid_3d+1);
		int yline	= (int)((ymax - ymin)/Grid_3d+1);
		int zline	= (int)((zmax - zmin)/Grid_3d+1);
		// The tree stores only cells that actually hold vertices, so memory follows the vertex
		// count rather than the grid volume.
		PuAVLTree tree_Hr		= new PuAVLTree(new boxComparator());
		// Generate vertex box out of  HR geometry
		int HR_Vert	= m_allGeometries.get(0-0).getNumVertices();
		for( int i=0; i<HR_Vert;i++ ){
			double x1			= m_allGeometries.get(0-0 ).getVertex(i).m_data[0];
			// Cell index by truncation. Example: x1 = 1.26, xmin = 0 and Grid_3d 0.5 give index 2.
			int xIndex_Hr		= (int)((x1 - xmin)/Grid_3d );
			double y1			= m_allGeometries.get(0-0 ).getVertex(i).m_data[1];
			int yIndex_Hr		= (int)((y1 - ymin)/Grid_3d );
			double z1			= m_allGeometries.get(0-0 ).getVertex(i).m_data[2];
			int zIndex_Hr		= (int)((z1 - zmin)/Grid_3d );
			
			PjBox box_Hr		= new PjBox(xIndex_Hr,yIndex_Hr,zIndex_Hr);
			// An existing cell with equal indices is reused, so every reference vertex of one cell
			// ends up in a single box. The 0 passed to addVertex marks list position 0.
			Object box_Hr2		= tree_Hr.findNode(box_Hr);
			if( box_Hr2 == null ){
				tree_Hr.insert(box_Hr);
			} else{
				box_Hr	= (PjBox) box_Hr2;
			}
			box_Hr.addVertex(0,i);
		}
			
		// correspondence assigned
		
		// find the closest index for each vertex in the LR geometry	
		int Geom_vert1	= m_allGeometries.get(NO+1).getNumVertices(); // NO = 0 for the first geometry in the list
        // Two rows, each as long as the current geometry's vertex count.
        m_correspondence = PiVector.realloc(null,2, Geom_vert1);
		for(int j=0;j<Geom_vert1;j++){
			double x2		= m_allGeometries.get(NO+1).getVertex(j).m_data[0];
			int xIndex		= (int) ((x2 - xmin)/Grid_3d);
			double y2		= m_allGeometries.get(NO+1).getVertex(j).m_data[1];
			int yIndex		= (int) ((y2  - ymin)/Grid_3d);
			double z2		= m_allGeometries.get(NO+1).getVertex(j).m_data[2];
			int zIndex		= (int) ((z2 - zmin)/Grid_3d);
			
			// 1e8 is the start value for the smallest distance. If no reference vertex lies in the
			// searched block, locVert stays 0 and the vertex is paired with reference vertex 0.
			double locvAR	= 1e8;
			int locVert		= 0;
			// Three cells each way on every axis, so up to 343 cell lookups per vertex.
			for(int i=xIndex-3;i<=xIndex+3;i++){
				if(i>=0 || i<xline){
					for(int m=yIndex-3;m<=yIndex+3;m++){
						if(m>=0 || m<yline){
							for(int n=zIndex-3;n<=zIndex+3;n++){
								if(n>=0 || n<zline){
									PjBox box		= new PjBox(i,m,n);
									Object box2		= tree_Hr.findNode(box);
									if(box2==null){
										continue;
									} else{
										box			= (PjBox) box2;
									}
									PiVector vertPoint	= box.m_vertIndex;
									int noPoint	= vertPoint.getSize();
									for(int p=0;p<noPoint;p++){
										// find corresponding points
										double distance			= m_allGeometries.get(NO+1).getVertex(j).dist(m_allGeometries.get(0-0).getVertex(vertPoint.m_data[p]));
										if(distance<locvAR){
											locvAR	= distance;
											locVert	= vertPoint.m_data[p];
										}
									}										
								}
							}
						}
					}
				}
			}
			
			m_correspondence[0].setEntry(j,j);
			m_correspondence[1].setEntry(j,locVert);
		}
		 
		
		No_Lr_Geom_Vert = this.m_correspondence[0].getSize();
		No_Hr_Geom_Vert = this.m_correspondence[1].getSize();
		
		// coordinates of the points of the LR geometry
		PdVector P_x	= new PdVector(No_Lr_Geom_Vert);
		PdVector P_y	= new PdVector(No_Lr_Geom_Vert);
		PdVector P_z	= new PdVector(No_Lr_Geom_Vert);
		
		// Loading the corresponding vertices 
		for(int mn=0;mn< No_Lr_Geom_Vert;mn++){
			P_x.m_data[mn] = m_allGeometries.get(NO+1).getVertex( m_correspondence[0].getEntry(mn)).m_data[0];
			P_y.m_data[mn] = m_allGeometries.get(NO+1).getVertex( m_correspondence[0].getEntry(mn)).m_data[1];
			P_z.m_data[mn] = m_allGeometries.get(NO+1).getVertex( m_correspondence[0].getEntry(mn)).m_data[2];
		}
		
		//Centre at origin
		double cent_P_x	= P_x.average();
		double cent_P_y	= P_y.average();
		double cent_P_z	= P_z.average();
		
		// coordinates of the corresponding points of the HR geometry
		PdVector x_min	= new PdVector(No_Hr_Geom_Vert);
		PdVector y_min	= new PdVector(No_Hr_Geom_Vert);
		PdVector z_min	= new PdVector(No_Hr_Geom_Vert);
		
		// Loading the corresponding vertices 
		for(int np=0;np< No_Hr_Geom_Vert;np++){
			x_min.m_data[np] = m_allGeometries.get(0-0 ).getVertex(m_correspondence[1].getEntry(np)).m_data[0];
			y_min.m_data[np] = m_allGeometries.get(0-0 ).getVertex(m_correspondence[1].getEntry(np)).m_data[1];
			z_min.m_data[np] = m_allGeometries.get(0-0 ).getVertex(m_correspondence[1].getEntry(np)).m_data[2];
		}
		
		PdVector e	= new PdVector(No_Lr_Geom_Vert);
		for(int ij=0;ij<No_Lr_Geom_Vert;ij++){
			// Euclidean length of each pair's difference; locErr is their mean.
			double d_loc= Math.pow(x_min.m_data[ij] - P_x.m_data[ij],2) + Math.pow(y_min.m_data[ij] - P_y.m_data[ij],2) + Math.pow(z_min.m_data[ij] - P_z.m_data[ij],2);
			e.m_data[ij]= Math.sqrt(d_loc);
		}
		double locErr	= e.average();
		
		//Threshold control
		if(Math.abs(locErr)>m_threshold.getValue()){
			return locErr;
		}
					
		//Centre at origin
		double cent_x_min	= x_min.average();
		double cent_y_min	= y_min.average();
		double cent_z_min	= z_min.average();
			
		// Calculate X - matrix
		PdMatrix X_mat	= new PdMatrix(3,No_Hr_Geom_Vert);
		for(int j=0;j<No_Hr_Geom_Vert;j++){
			X_mat.m_data[0][j]		= x_min.m_data[j] - cent_x_min;
			X_mat.m_data[1][j]      = y_min.m_data[j] - cent_y_min;
			X_mat.m_data[2][j]      = z_min.m_data[j] - cent_z_min;
		}
		
		// Calculate Y - matrix
		PdMatrix Y_mat	= new PdMatrix(3,No_Lr_Geom_Vert);
		for(int k=0;k<No_Lr_Geom_Vert;k++){
			Y_mat.m_data[0][k]		= P_x.m_data[k] - cent_P_x;
			Y_mat.m_data[1][k]      = P_y.m_data[k] - cent_P_y;
			Y_mat.m_data[2][k]      = P_z.m_data[k] - cent_P_z;
		}
		// Compute the transpose of Y matrix
		PdMatrix Yt	= new PdMatrix(No_Lr_Geom_Vert,3);
		Yt.transpose(Y_mat);
		
		// Compute S matrix
		PdMatrix S_loc	= new PdMatrix(3);
		// S = X·Yᵀ sums (reference point)·(further point)ᵀ over all pairs.
		S_loc.mult(X_mat, Yt);
		// set for LAPACK operation
		double S[][]=new double[3][3];
		for(int ij=0;ij<3;ij++){
			for(int jk=0;jk<3;jk++){
				S[ij][jk]=S_loc.m_data[ij][jk];
			}
		}
		
		// Singular value Decomposition of S
		// use LAPACK libraries
		String jobu="A";
		String jobvt="A";
		double s[]=new double[3];
		double U[][]=new double[3][3];
		double Vt[][]=new double[3][3];
		int Lwork=15;
		double work[]=new double[Lwork];
		intW info=new intW(0);
		DGESVD.DGESVD(jobu, jobvt, 3, 3, S, s, U, Vt, work, Lwork, info);
		// Compute the transpose of U matrix
		PdMatrix Ut	= new PdMatrix(3);
		for(int ij=0;ij<3;ij++){
			for(int jk=0;jk<3;jk++){
				Ut.m_data[jk][ij]=U[ij][jk];
			}
		}
		// Compute V as the transpose of Vt
		PdMatrix V	= new PdMatrix(3);
		for(int ij=0;ij<3;ij++){
			for(int jk=0;jk<3;jk++){
				V.m_data[jk][ij]=Vt[ij][jk];
			}
		}
		
		
		//Compute the determinant of VU'
		PdMatrix S1	= new PdMatrix(3);
		S1.mult(V,Ut);
		double det	= S1.det();
		
		// Compute the rotation matrix  R = VDU'
		double R_in[][]	= {{1., 0., 0.}, {0., 1., 0.}, {0., 0., det}};
		PdMatrix R_mat	= new PdMatrix(R_in);
		PdMatrix mat_loc	= new PdMatrix(3);
		mat_loc.mult(V, R_mat);
		PdMatrix R	= new PdMatrix(3);
		// With S built as reference times further points, V·D·Uᵀ maps reference directions onto
		// the further mesh. The transpose gives the inverse rotation, from the further mesh onto
		// the reference.
		R.mult(mat_loc, Ut);
		R.transpose();
		
		// Compute Translation parameters
		
		PdMatrix P_cent_mat	= new PdMatrix(3,1);
		P_cent_mat.m_data[0][0]	= cent_P_x;
		P_cent_mat.m_data[1][0]	= cent_P_y;
		P_cent_mat.m_data[2][0]	= cent_P_z;
			
		PdMatrix cent_xmin_mat	= new PdMatrix(3,1);
		cent_xmin_mat.m_data[0][0]	= cent_x_min;
		cent_xmin_mat.m_data[1][0]	= cent_y_min;
		cent_xmin_mat.m_data[2][0]	= cent_z_min;
			
		PdMatrix loc_mat	= new PdMatrix(3);
		loc_mat.mult(R, P_cent_mat);
		PdVector	T	= new PdVector(3);
		// T = reference centroid - R·further centroid, so the rotated further centroid lands on
		// the reference centroid.
		for(int ij=0;ij<3;ij++)
			T.m_data[ij]	= cent_xmin_mat.m_data[ij][0] - loc_mat.m_data[ij][0];
		
		// Update the LR geometry by transformation
		int Num_Vertices	= m_allGeometries.get(NO+1).getNumVertices();
		// Each vertex becomes R·v + T; rotation first, then translation.
		for(int j=0;j<Num_Vertices;j++){
			m_allGeometries.get(NO+1).getVertex(j).leftMultMatrix(R);
			m_allGeometries.get(NO+1).getVertex(j).add(T);
		}

		// Refresh so that bounds and normals match the moved vertices for the next step.
		m_allGeometries.get(NO+1).update(m_allGeometries.get(NO+1));
		
		return locErr;
	}
	/*
	 * Super Resolution Image Reconstruction
	 * Method  : Gaussian weighted reconstruction
	 * Domain  : 3D uniform Cartesian grid
	 * Density : Equal spaced domain
	 * Motion  : Normal direction
	 */
	private void gauss_3D(){
		// extract max min 
		PdVector arr_xmin	= new PdVector(numGeom);
		// Gaussian reconstruction. Grid_3d is set from the reference edge length, and every
		// further-mesh vertex is bucketed together with its list position. Each reference vertex
		// then moves along its normal by the weighted mean of the signed normal offsets found in
		// the surrounding 3x3x3 cells.
		PdVector arr_xmax	= new PdVector(numGeom);
		PdVector arr_ymin	= new PdVector(numGeom);
		PdVector arr_ymax	= new PdVector(numGeom);
		PdVector arr_zmin	= new PdVector(numGeom);
		PdVector arr_zmax	= new PdVector(numGeom);
		
		//	get all the bounds
		for(int i=0;i<numGeom;i++){
			PdVector[] box	= m_allGeometries.get(i).getBounds();
			arr_xmin.m_data[i]	= box[0].m_data[0];
			arr_xmax.m_data[i]	= box[1].m_data[0];
			arr_ymin.m_data[i]	= box[0].m_data[1];
			arr_ymax.m_data[i ] = box[1].m_data[1];
			arr_zmin.m_data[i ]	= box[0].m_data[2];
			arr_zmax.m_data[i ] = box[1].m_data[2];	
		}
		
		int index_min		= arr_xmin.indexOfMin();
		double xmin			= arr_xmin.m_data[index_min];
		int index_xmax		= arr_xmax.indexOfMax();
		double xmax			= arr_xmax.m_data[index_xmax];
		int index_ymin		= arr_ymin.indexOfMin();
		double ymin			= arr_ymin.m_data[index_ymin];
		int index_ymax		= arr_ymax.indexOfMax();
		double ymax			= arr_ymax.m_data[index_ymax];
		int index_zmin		= arr_zmin.indexOfMin();
		double zmin			= arr_zmin.m_data[index_zmin];
		int index_zmax		= arr_zmax.indexOfMax();
		double zmax			= arr_zmax.m_data[index_zmax];
		
		// Extract the grid size from the HR geometry
		Grid_3d	= gridSize();
        System.out.println("Grid in HR 3D  : "+Grid_3d);
		
		int xline	= (int)((xmax - xmin)/Grid_3d+1);
		int yline	= (int)((ymax - ymin)/Grid_3d+1);
		int zline	= (int)((zmax - zmin)/Grid_3d+1);
		
		// LR vertices assigned to Cartesian grids
	    PuAVLTree tree_Lr			= new PuAVLTree(new boxComparator());
		for(int i=1; i<numGeom+1;i++){
			
			// no of vertices in Lr Geometry
			int Geom_vert	= m_allGeometries.get(i	).getNumVertices();
			
			for(int j=0;j<Geom_vert;j++ ){
				
				double x2		= m_allGeometries.get(i ).getVertex(j).m_data[0];
				int xIndex		= (int) ((x2 - xmin)/Grid_3d);
				double y2		= m_allGeometries.get(i ).getVertex(j).m_data[1];
				int yIndex		= (int) ((y2  - ymin)/Grid_3d);
				double z2		= m_allGeometries.get(i ).getVertex(j).m_data[2];
				int zIndex		= (int) ((z2 - zmin)/Grid_3d);
				PjBox box_Lr		= new PjBox(xIndex,yIndex,zIndex);
				Object box_Lr2		= tree_Lr.findNode(box_Lr);
				if( box_Lr2 == null ){
					tree_Lr.insert(box_Lr);
				} else{
					box_Lr	= (PjBox) box_Lr2;
				}
				// Location matrix formulation
                box_Lr.addVertex(i,j);
			}
		}
		
		// reconstruct with the reference geometry vertices
		int HR_Vert	= m_allGeometries.get(0-0).getNumVertices();
		for( int j=0; j<HR_Vert;j++ ){
			
			PdVector vert_Ref	= m_allGeometries.get(0-0).getVertex(j);
			PdVector Vert_Norm	= m_allGeometries.get(0-0).getVertexNormal(j);
			
			double x1			= m_allGeometries.get(0-0 ).getVertex(j).m_data[0];
			int xIndex_Hr		= (int)((x1 - xmin)/Grid_3d );
			double y1			= m_allGeometries.get(0-0 ).getVertex(j).m_data[1];
			int yIndex_Hr		= (int)((y1 - ymin)/Grid_3d );
			double z1			= m_allGeometries.get(0-0 ).getVertex(j).m_data[2];
			int zIndex_Hr		= (int)((z1 - zmin)/Grid_3d );
			
			double Sum_Weight		= 0.;
			double Sum_Weighted_Dist= 0.;
			
			for( int i=xIndex_Hr-1; i<=xIndex_Hr+1;i++ ){
				if( i>=0 || i < xline ){
					for( int m=yIndex_Hr-1; m<=yIndex_Hr+1;m++ ){
						if( m>=0 || m < yline ){
							for( int n=zIndex_Hr-1; n<=zIndex_Hr+1;n++ ){
								if( n>=0 || n < zline ){
									// find index of the box
									PjBox box		= new PjBox(i,m,n);
									Object box2		= tree_Lr.findNode(box);
									if( box2 == null ){
										continue;
									} else{
										box	= (PjBox) box2;
									}
									//length of the vertices in the voxel
									PiVector vertPoint	= box.m_vertIndex;
									PiVector scanInd	= box.m_scanIndex;
									int noPoint			= vertPoint.getSize();
									for( int p=0; p<noPoint;p++ ){
										
										// m_scanIndex and m_vertIndex are filled in step by
										// addVertex, so entry p of each describes the same point.
										int lrIndex		= scanInd.m_data[p];
										int lrVert		= vertPoint.m_data[p];
										
										PdVector vertLr	= m_allGeometries.get(lrIndex).getVertex(lrVert);
										PdVector d		= PdVector.subNew(vertLr,vert_Ref);
										
										double h		= PdVector.dot(Vert_Norm,d);
										PdVector normal	= PdVector.copyNew(Vert_Norm);
										normal.multScalar(h);
										
										double a		= Math.pow(d.length(),2);
										// Example: factor 2 gives sigma 4. A point at squared
										// distance 1 gets weight exp(-0.5) ≈ 0.61.
										double sigma	= Math.pow(m_gaussVar.getValue(),2);
										double WeightDist	= Math.exp(-2*a/sigma);
										
										double Weight			= WeightDist;
										double Weighted_Dist	= Weight*h; // percentage of weight
										// The weight is positive, so this skips every point whose
										// offset h is negative. Only points on the side the normal
										// points to contribute.
										if(Weighted_Dist<0)
											continue;
										Sum_Weight				+= Weight;
										Sum_Weighted_Dist		+= Weighted_Dist;
									}
								}
							}
						}
					}
				}
			}
			// A total weight at or below 1e-10 counts as no data. The vertex stays where it is and
			// gets tag 1.
			if(Sum_Weight>1e-10){
				m_allGeometries.get(0).getVertex(j).add(Sum_Weighted_Dist/Sum_Weight,Vert_Norm);
			} else{
				m_allGeometries.get(0).setTagVertex(j, 1);
			}
		}
		m_allGeometries.get(0).update(m_allGeometries.get(0));
		System.out.println(" DONE by gaussian weighting only ");
		fitDisplays();
	}
	/*
	 * Super Resolution Image Reconstruction
	 * Method  : Gaussian and range weighted reconstruction 
	 * Domain  : 3D uniform Cartesian grid 
	 * Density : Equal spaced 3D point cloud
	 * Motion  : Normal direction
	 */
	private void bilateral_3D(){
		// Bilateral reconstruction. Like gauss_3D, but it searches a 5x5x5 block of cells, keeps
		// points on both sides of the surface, and multiplies three weights: a spatial Gaussian, a
		// Gaussian in the normal offset, and the area weight of the contributing vertex. The cell
		// size is held locally, so the static Grid_3d is left unchanged.
		long currentTime=new Date().getTime();
		// extract max min 
		PdVector arr_xmin	= new PdVector(numGeom);
		PdVector arr_xmax	= new PdVector(numGeom);
		PdVector arr_ymin	= new PdVector(numGeom);
		PdVector arr_ymax	= new PdVector(numGeom);
		PdVector arr_zmin	= new PdVector(numGeom);
		PdVector arr_zmax	= new PdVector(numGeom);
		
		//	get all the bounds
		for(int i=0;i<numGeom;i++){
			PdVector[] box	= m_allGeometries.get(i).getBounds();
			arr_xmin.m_data[i]	= box[0].m_data[0];
			arr_xmax.m_data[i]	= box[1].m_data[0];
			arr_ymin.m_data[i]	= box[0].m_data[1];
			arr_ymax.m_data[i ] = box[1].m_data[1];
			arr_zmin.m_data[i ]	= box[0].m_data[2];
			arr_zmax.m_data[i ] = box[1].m_data[2];	
		}
		
		int index_min		= arr_xmin.indexOfMin();
		double xmin			= arr_xmin.m_data[index_min];
		int index_xmax		= arr_xmax.indexOfMax();
		double xmax			= arr_xmax.m_data[index_xmax];
		int index_ymin		= arr_ymin.indexOfMin();
		double ymin			= arr_ymin.m_data[index_ymin];
		int index_ymax		= arr_ymax.indexOfMax();
		double ymax			= arr_ymax.m_data[index_ymax];
		int index_zmin		= arr_zmin.indexOfMin();
		double zmin			= arr_zmin.m_data[index_zmin];
		int index_zmax		= arr_zmax.indexOfMax();
		double zmax			= arr_zmax.m_data[index_zmax];
		
		// Extract the grid size from the HR geometry
		double Grid_3d1	= gridSize();
        System.out.println("Grid in HR 3D  : "+Grid_3d1);
		
		int xline	= (int)((xmax - xmin)/Grid_3d1+1);
		int yline	= (int)((ymax - ymin)/Grid_3d1+1);
		int zline	= (int)((zmax - zmin)/Grid_3d1+1);
		
		// LR vertices assigned to Cartesian grids
	    PuAVLTree tree_Lr			= new PuAVLTree(new boxComparator());
		for(int i=1; i<numGeom+1;i++){
			
			// no of vertices in Lr Geometry
			int Geom_vert	= m_allGeometries.get(i	).getNumVertices();
			
			for(int j=0;j<Geom_vert;j++ ){
				
				double x2		= m_allGeometries.get(i ).getVertex(j).m_data[0];
				int xIndex		= (int) ((x2 - xmin)/Grid_3d1);
				double y2		= m_allGeometries.get(i ).getVertex(j).m_data[1];
				int yIndex		= (int) ((y2  - ymin)/Grid_3d1);
				double z2		= m_allGeometries.get(i ).getVertex(j).m_data[2];
				int zIndex		= (int) ((z2 - zmin)/Grid_3d1);
				PjBox box_Lr		= new PjBox(xIndex,yIndex,zIndex);
				Object box_Lr2		= tree_Lr.findNode(box_Lr);
				if( box_Lr2 == null ){
					tree_Lr.insert(box_Lr);
				} else{
					box_Lr	= (PjBox) box_Lr2;
				}
				// Location matrix formulation
                box_Lr.addVertex(i,j);
			}
		}
		
		// Non planner outliers 
		// area weight calculation
		areaWeight();
				
		// reconstruct with the reference geometry vertices
		int HR_Vert	= m_allGeometries.get(0-0).getNumVertices();
		for( int j=0; j<HR_Vert;j++ ){
			
			PdVector vert_Ref	= m_allGeometries.get(0-0).getVertex(j);
			PdVector Vert_Norm	= m_allGeometries.get(0-0).getVertexNormal(j);
			
			double x1			= m_allGeometries.get(0-0 ).getVertex(j).m_data[0];
			int xIndex_Hr		= (int)((x1 - xmin)/Grid_3d1 );
			double y1			= m_allGeometries.get(0-0 ).getVertex(j).m_data[1];
			int yIndex_Hr		= (int)((y1 - ymin)/Grid_3d1 );
			double z1			= m_allGeometries.get(0-0 ).getVertex(j).m_data[2];
			int zIndex_Hr		= (int)((z1 - zmin)/Grid_3d1 );
			
			double Sum_Weight		= 0.;
			double Sum_Weighted_Dist= 0.;
			// the weights can be adjusted over time
			double lambda	= m_gaussVar.getValue();
			
			// One vector reused for every difference in this vertex's search, filled by sub
			// instead of allocating a new one.
			PdVector d	= new PdVector(3);
			for( int i=xIndex_Hr-2; i<=xIndex_Hr+2;i++ ){
				if( i>=0 || i < xline ){
					for( int m=yIndex_Hr-2; m<=yIndex_Hr+2;m++ ){
						if( m>=0 || m < yline ){
							for( int n=zIndex_Hr-2; n<=zIndex_Hr+2;n++ ){
								if( n>=0 || n < zline ){
									// find index of the box
									PjBox box		= new PjBox(i,m,n);
									Object box2		= tree_Lr.findNode(box);
									if( box2 == null ){
										continue;
									} else{
										box	= (PjBox) box2;
									}
									//length of the vertices in the voxel
									PiVector vertPoint	= box.m_vertIndex;
									PiVector scanInd	= box.m_scanIndex;
									int noPoint			= vertPoint.getSize();
									for( int p=0; p<noPoint;p++ ){
										
										int lrIndex		= scanInd.m_data[p];
										int lrVert		= vertPoint.m_data[p];
										
										PdVector vertLr	= m_allGeometries.get(lrIndex).getVertex(lrVert);
										d.sub(vertLr,vert_Ref);
										
										double h		= PdVector.dot(Vert_Norm,d);
										double a 		= Math.pow(d.length(),2);
										// Example: factor 2 and cell size 0.5 give sigma = 1, so
										// squared distance 1 weighs exp(-0.5) ≈ 0.61.
										double sigma	= Math.pow(lambda*Grid_3d1,2);
										double WeightDist	= Math.exp(-a/(2*sigma));
										
										// The range variance is (3·cell)²; with cell 0.5 it is
										// 2.25, and h = 0.5 weighs exp(-0.25/4.5) ≈ 0.95.
										double range	= Math.pow(Grid_3d1*3,2); // variance can be adjusted
										double WeightRange	= Math.exp(-(Math.pow(h, 2)/(2*range)));
										
										// The contributing vertex's own area weight, looked up by
										// its list position and vertex index.
										double weightOutlier=m_areaWeight[lrIndex].getEntry(lrVert);
										double Weight			= WeightDist*WeightRange*weightOutlier;
										double Weighted_Dist	= Weight*h; // percentage of weight
										Sum_Weight				+= Weight;
										Sum_Weighted_Dist		+= Weighted_Dist;
									}
								}
							}
						}
					}
				}
			}
			if(Sum_Weight>1e-10){
				m_allGeometries.get(0).getVertex(j).add(Sum_Weighted_Dist/Sum_Weight,Vert_Norm);
			}
			else{
				m_allGeometries.get(0).setTagVertex(j, 1);
			}
		}
		m_allGeometries.get(0).update(m_allGeometries.get(0));
		System.out.println(" DONE REG only");
		fitDisplays();
		long endTime=new Date().getTime();
		System.out.println(" Time taken during super-resolution reconstruction: "+((endTime-currentTime)/1000)+" Seconds");
	
	}
	/*
	 * Super Resolution Image Reconstruction
	 * Method  : Tag all the triangles and calculate weight based on area
	 * Domain  : 3D uniform Cartesian grid 
	 * Density : Equal spaced domain
	 * Motion  : Normal direction
	 */
	private void areaWeight(){
		
		// All the LR geometries are triangulated
		PgVertexStar S= new PgVertexStar();
        // Weights per list position for the further meshes. Each mesh is triangulated, and every
        // vertex gets the inverse of the mean area of the elements around it. Entries are appended
        // in vertex order, so entry k belongs to vertex k. Position 0 (the reference) gets no
        // entries.
        m_areaWeight= PdVector.realloc(null, numGeom+1);
		for( int i=1;i<numGeom+1;i++ ){
			// Triangulate the geometries
				PgElementSet.triangulate(m_allGeometries.get(i));
			
			// get neighbours
				PiVector elemIndices	= PgVertexStar.getElementPerVertex(m_allGeometries.get(i));
				
				int vertNumb	= m_allGeometries.get(i ).getNumVertices();
				for(int k=0;k<vertNumb;k++){
			        // Builds the star around vertex k, seeded with the one incident element that
			        // getElementPerVertex gave.
			        S.makeVertexStar(m_allGeometries.get(i ),k,elemIndices.m_data[k]);
					PiVector Neigh_Ind	= S.getElement();
					
					//  Area calculation of neighbouring element
					PdVector Neigh_Area= new PdVector(Neigh_Ind.getSize());
					for( int kn=0; kn<Neigh_Ind.getSize();kn++ ){
						Neigh_Area.m_data[kn]	= m_allGeometries.get(i ).getAreaOfElement(Neigh_Ind.m_data[kn]);
					}
					// dont use for isolated vertices
					if(Neigh_Area.average()<0.0003){
						m_areaWeight[i].addEntry(0.001);    // Isolated element less weight
						System.out.println(" Isolated : "+i);
					} else {
						double area_wt		= 1/(Neigh_Area.average());
						m_areaWeight[i].addEntry(area_wt);  // Important element more weight
					}
        		}
		}
	}
	/*
	 * Super Resolution Image Reconstruction
	 * Method  : Bilateral filter and Gauss curvature of the LR geometries
	 * Domain  : 3D uniform Cartesian grid 
	 * Density : Equal spaced domain
	 * Motion  : Normal direction
	 */
	private void feature(){
		// Shifts the further meshes to start at index 0. The list holds the same geometry objects,
		// so triangulating and filtering here changes the stored meshes.
		List<PgElementSet> allGeometriesClone	= new ArrayList<PgElementSet>(numGeom);
		for(int i=0;i<numGeom;i++)
			allGeometriesClone.add(i, m_allGeometries.get(i+1));
		
		// All the LR geometries are triangulated
		
        m_featureWeight= PdVector.realloc(null, numGeom+1);
		for( int i=0;i<numGeom;i++ ){
			// Triangulate the geometries
			PgElementSet.triangulate( allGeometriesClone.get(i));
			// bilateral filter
			bilateral(allGeometriesClone.get(i));
			// get the feature info
			PwCurvature.getGaussCurvature( allGeometriesClone.get(i),m_featureWeight[i]);
		}
	}
	/*
	 * Grid size of the Reference geometry
	 * To perform the adaptive grid sampling
	 * Average grid size is determined 
	 */
	private double gridSize(){
		// Mean edge length of the reference mesh, measured in the xy-plane only (z is ignored). It
		// sets the cell size for the grid searches.
		int no_element2	= m_allGeometries.get(0	).getNumElements();
		double Dist_Grid	= 0;
		double Sum_Grid		= 0;
		int Index_Grid		= 0;
		for(int i=0;i<no_element2;i++){
			int size			= m_allGeometries.get(0	).getElement(i).getSize();
			PiVector elem		= m_allGeometries.get(0			).getElement(i);
			PiVector	neigh	= m_allGeometries.get(0			).getNeighbour(i);
			for(int j=0;j<size;j++){
				// Each edge is counted only from the element whose neighbour across it has the
				// lower index. Shared edges are thus counted once, and boundary edges, whose
				// neighbour index is negative, are also counted once.
				if(neigh.m_data[j]<i){
					// The edge taken for position j is the one between the next two corners, so
					// for a triangle it is the edge opposite corner j.
					int vert1	= elem.m_data[(j+1)%size];
					int vert2	= elem.m_data[(j+2)%size];
					double loc_var	= Math.pow((m_allGeometries.get(0 ).getVertex(vert1).m_data[0] - m_allGeometries.get(0).getVertex(vert2).m_data[0]),2)+Math.pow((m_allGeometries.get(0).getVertex(vert1).m_data[1] - m_allGeometries.get(0).getVertex(vert2).m_data[1]),2);
					Dist_Grid	= Math.sqrt(loc_var);
					Index_Grid++;
					Sum_Grid	+= Dist_Grid;
				}
			}
		}	
		
		// Example: edge lengths 1, 1 and √2 average to ≈ 1.14. With no counted edge this becomes
		// 0.0/0, which is NaN.
		double Grid_Size	= Sum_Grid/Index_Grid;
		System.out.println("Grid size in Geometry : "+Grid_Size);
		return Grid_Size;
	}
	/**
	 * Super Resolution Image Reconstruction
	 * Method  : To detect either out of plane or non planner outliers
	 * Domain  : 3D uniform Cartesian grid 
	 * Density : Equal spaced 3D point cloud
	 * Motion  : Normal to the geometry previously calculated
	 */
	private void outLier(){
		
		// extract max min 
		PdVector arr_xmin	= new PdVector(numGeom+1);
		PdVector arr_xmax	= new PdVector(numGeom+1);
		PdVector arr_ymin	= new PdVector(numGeom+1);
		PdVector arr_ymax	= new PdVector(numGeom+1);
		
		//	get all the bounds
		for(int i=0;i<numGeom+1;i++){
			PdVector[] box	= m_allGeometries.get(i).getBounds();
			arr_xmin.m_data[i]	= box[0].m_data[0];
			arr_xmax.m_data[i]	= box[1].m_data[0];
			arr_ymin.m_data[i]	= box[0].m_data[1];
			arr_ymax.m_data[i ] = box[1].m_data[1];
		}
		
		int index_min		= arr_xmin.indexOfMin();
		double xmin			= arr_xmin.m_data[index_min];
		int index_xmax		= arr_xmax.indexOfMax();
		double xmax			= arr_xmax.m_data[index_xmax];
		int index_ymin		= arr_ymin.indexOfMin();
		double ymin			= arr_ymin.m_data[index_ymin];
		int index_ymax		= arr_ymax.indexOfMax();
		double ymax			= arr_ymax.m_data[index_ymax];
		
		int xline	= (int)((xmax - xmin)/Grid_3d+1);
		int yline	= (int)((ymax - ymin)/Grid_3d+1);
		xline++; // to ensure neighbourhood HR information is considered
		yline++;
		
		// Dense column array, with a list of vertex indices per non-empty column.
		PiVector HR_Index[][]	= new PiVector[xline][yline];
		
		// voxel the HR cartesian grids
		int HR_Vert	= m_refGrid.getNumVertices();
		for( int i=0; i<HR_Vert;i++ ){
			double x1			= m_refGrid.getVertex(i).m_data[0];
			int xIndex_Hr		= (int)((x1 - xmin)/Grid_3d );
			double y1			= m_refGrid.getVertex(i).m_data[1];
			int yIndex_Hr		= (int)((y1 - ymin)/Grid_3d );
			// A column list is created on first use and then grown by one with setSize, and the
			// new index is written into its last slot.
			if(HR_Index[xIndex_Hr][yIndex_Hr]==null){
				HR_Index[xIndex_Hr][yIndex_Hr]	= new PiVector(1);
				HR_Index[xIndex_Hr][yIndex_Hr].setEntry(0, i);
			} else {
				int Size	= HR_Index[xIndex_Hr][yIndex_Hr].getSize();
				Size++;
				HR_Index[xIndex_Hr][yIndex_Hr].setSize(Size);
				HR_Index[xIndex_Hr][yIndex_Hr].setEntry(Size-1,i);
			}
		}
		
		// LR vertices assigned to Cartesian grids
		PiVector LR_Index[][]			= new PiVector[xline][yline];
		
		// no of vertices in the current Lr Geometry
		int Geom_vert1	= m_allGeometries.get(NO+1	).getNumVertices();
		
		// generate voxel map
		for(int j=0;j<Geom_vert1;j++ ){
			
			double x2		= m_allGeometries.get(NO+1 ).getVertex(j).m_data[0];
			int xIndex		= (int) ((x2 - xmin)/Grid_3d);
			double y2		= m_allGeometries.get(NO+1 ).getVertex(j).m_data[1];
			int yIndex		= (int) ((y2  - ymin)/Grid_3d);
			
			if(LR_Index[xIndex][yIndex]==null){
				LR_Index[xIndex][yIndex]		= new PiVector(1);
				LR_Index[xIndex][yIndex].m_data[0]	= j;
			} else {
				int Size_Lr	= LR_Index[xIndex][yIndex].getSize();
				Size_Lr++;
				LR_Index[xIndex][yIndex].setSize(Size_Lr);
				LR_Index[xIndex][yIndex].setEntry(Size_Lr-1,j);
			}
		}
		
		PdVector[] Correspond_Vert	= PdVector.realloc(null, 2);
		for(int i=0;i<xline;i++){
			for(int j=0;j<yline;j++){
				if(LR_Index[i][j]==null){
					continue;
				} else{
					int Size_Voxel	= LR_Index[i][j].getSize();
					for( int k=0; k<Size_Voxel;k++ ){
						
						int Vert_Point_Lr	= LR_Index[i][j].m_data[k];
						PdVector Vert_Ref	= m_allGeometries.get(NO+1).getVertex(Vert_Point_Lr);
						if(Vert_Ref==null)
							continue;
						// Two parallel lists: candidate distances and the matching grid vertex
						// indices.
						PdVector Correspond_Dist[]	= PdVector.realloc(null, 2);
						int incr	= 1;
						for(int i1=i-incr;i1<=i+incr;i1++){
							if(i1>=0 && i1<xline){
								for(int j1=j-incr;j1<=j+incr;j1++){
									if(j1>=0 && j1<yline){
										if(HR_Index[i1][j1]==null){
											continue;
										} else{
											int Size_Hr=HR_Index[i1][j1].getSize();
											for(int j2=0;j2<Size_Hr;j2++){
												int Geom_Vert_Hr= HR_Index[i1][j1].m_data[j2];
												double Dist		= Vert_Ref.dist(m_refGrid.getVertex(Geom_Vert_Hr));
												Correspond_Dist[0].addEntry(Dist);
												Correspond_Dist[1].addEntry(Geom_Vert_Hr);
											}
										}
									}
								}
							}
						}
						// An index of -1 is treated as no candidate, and such an LR vertex is left
						// out of the weighting.
						int Index_Min	= Correspond_Dist[0].indexOfMin();
						if( Index_Min != -1 ){
							// The grid index was stored in a PdVector, so it comes back as a
							// double and is cast to int later.
							double Vert_Hr	= Correspond_Dist[1].getEntry(Index_Min);
							Correspond_Vert[0].addEntry(Vert_Point_Lr);
							Correspond_Vert[1].addEntry(Vert_Hr);
						}
					}
				}
			}
		}	
		
		int No_Lr_Geom_Vert = Correspond_Vert[0].getSize();
		
		PdVector outLierWeight[]	= PdVector.realloc(null, 2);
		for(int i=0;i<No_Lr_Geom_Vert;i++){
			int lrVertex	= (int) Correspond_Vert[0].getEntry(i);
			int hrVertex	= (int) Correspond_Vert[1].getEntry(i);
			double weightOutSum	= 0.;
			for(int j=hrVertex-1;j<=hrVertex+1;j++){
				// The position within a row, hrVertex % yline, skips steps that would wrap into
				// the previous or next row. This assumes m_refGrid is laid out row by row with
				// yline vertices per row.
				if( (hrVertex % yline == 0 && j==(hrVertex-1)) || (hrVertex % yline == yline-1 && j==(hrVertex+1)) ){
					continue;
				}
				for(int k=-1;k<=1;k++){
					// The row number, hrVertex / yline, skips neighbour rows before the first and
					// after the last.
					if( (hrVertex/yline == 0 && k==-1) || (hrVertex/yline == xline-1 && k==1) ){
						continue;
					}
					int loc	= j+k*yline;
					if(m_refGrid.getVertex(loc)==null){
						continue;
					}
					double zDiff	= Math.abs(m_allGeometries.get(NO+1).getVertex(lrVertex).m_data[2] - m_refGrid.getVertex(loc).m_data[2]);
					double domainDist= Math.pow(m_refGrid.getVertex(loc).m_data[0] - m_allGeometries.get(NO+1).getVertex(lrVertex).m_data[0],2) + Math.pow(m_refGrid.getVertex(loc).m_data[1] - m_allGeometries.get(NO+1).getVertex(lrVertex).m_data[1],2);
					// Example: zDiff 0.2, squared xy distance 0.04 and cell size 0.5 give
					// exp(-0.12/0.5) ≈ 0.79.
					double weightOutlier	= Math.exp((-0.5*zDiff+-0.5*domainDist)/Grid_3d);
					weightOutSum			+= weightOutlier;
				}
			}
			outLierWeight[0].addEntry(weightOutSum);
			outLierWeight[1].addEntry(lrVertex);
		}
		
		double weight_sum	= outLierWeight[0].sum();
		System.out.println("Sum weight in LR  : "+weight_sum);
		
		double weightMean	= outLierWeight[0].average();
		double std			= Math.sqrt(outLierWeight[0].variance());
		// user input
		double outlierPara	= 1.5;
		// Example: mean 5 and standard deviation 1 give a cutoff of 3.5; a vertex whose sum is 3.2
		// gets tag 2.
		double weightParameter	= weightMean - outlierPara*std;
		int lenghtVec		=  outLierWeight[0].getSize();
		// check with mean and variance value if less than threshold mark as outliers
		for(int i=0;i<lenghtVec;i++){
			double weightCheck	= outLierWeight[0].getEntry(i);
			if(weightCheck>=weightParameter)
				continue;
			
			m_allGeometries.get(NO+1).setTagVertex((int) outLierWeight[1].getEntry(i), 2);
			
		}
		// removing tagged vertices
		m_allGeometries.get(NO+1).removeMarkedVertices();
		
		// update the geometry by calling update methods
		m_allGeometries.get(NO+1).update(m_allGeometries.get(NO+1));
		System.out.println("Marking done  : ");
		System.out.println("Yline  : "+yline);
	}
	/*
	 * Super Resolution Image Reconstruction
	 * Method  : Iterative Least square weighted reconstruction
	 * Domain  : 3D uniform Cartesian grid 
	 * Density : Equal spaced 3D grid
	 * Motion  : Normal direction
	 */
	private void Least_Square(){
		// extract max min 
		PdVector arr_xmin	= new PdVector(numGeom+1);
		PdVector arr_xmax	= new PdVector(numGeom+1);
		PdVector arr_ymin	= new PdVector(numGeom+1);
		PdVector arr_ymax	= new PdVector(numGeom+1);
		PdVector arr_zmin	= new PdVector(numGeom+1);
		PdVector arr_zmax	= new PdVector(numGeom+1);
		
		
		for(int i=0;i<numGeom+1;i++){
			// get all the bounds
			PdVector[] box	= m_allGeometries.get(i).getBounds();
			arr_xmin.m_data[i]	= box[0].m_data[0];
			arr_xmax.m_data[i]	= box[1].m_data[0];
			arr_ymin.m_data[i]	= box[0].m_data[1];
			arr_ymax.m_data[i ] = box[1].m_data[1];
			arr_zmin.m_data[i ]	= box[0].m_data[2];
			arr_zmax.m_data[i ] = box[1].m_data[2];	
		}
		
		int index_min		= arr_xmin.indexOfMin();
		double xmin			= arr_xmin.m_data[index_min];
		int index_xmax		= arr_xmax.indexOfMax();
		double xmax			= arr_xmax.m_data[index_xmax];
		int index_ymin		= arr_ymin.indexOfMin();
		double ymin			= arr_ymin.m_data[index_ymin];
		int index_ymax		= arr_ymax.indexOfMax();
		double ymax			= arr_ymax.m_data[index_ymax];
		int index_zmin		= arr_zmin.indexOfMin();
		double zmin			= arr_zmin.m_data[index_zmin];
		int index_zmax		= arr_zmax.indexOfMax();
		double zmax			= arr_zmax.m_data[index_zmax];
		
		System.out.println("Grid in HR 3D  : "+Grid_3d);
		
		int xline	= (int)((xmax - xmin)/Grid_3d+1);
		int yline	= (int)((ymax - ymin)/Grid_3d+1);
		int zline	= (int)((zmax - zmin)/Grid_3d+1);
		
		// Cartesian Grid
		PiVector LR_Index[][][]			= new PiVector[xline][yline][zline];
		// Parallel to LR_Index: entry p gives the list position of the point whose vertex index is
		// entry p of LR_Index.
		PiVector LR_Geom_Index[][][]	= new PiVector[xline][yline][zline];
		
		// reference list generation
		PiVector HR_Index[][][]	= new PiVector[xline][yline][zline];
		
		// voxel the HR cartesian grids
		int HR_Vert	= m_allGeometries.get(0-0).getNumVertices();
		for( int i=0; i<HR_Vert;i++ ){
			double x1			= m_allGeometries.get(0-0 ).getVertex(i).m_data[0];
			int xIndex_Hr		= (int)((x1 - xmin)/Grid_3d );
			double y1			= m_allGeometries.get(0-0 ).getVertex(i).m_data[1];
			int yIndex_Hr		= (int)((y1 - ymin)/Grid_3d );
			double z1			= m_allGeometries.get(0-0 ).getVertex(i).m_data[2];
			int zIndex_Hr		= (int)((z1 - zmin)/Grid_3d );
			
			if(HR_Index[xIndex_Hr][yIndex_Hr][zIndex_Hr]==null){
				HR_Index[xIndex_Hr][yIndex_Hr][zIndex_Hr]	= new PiVector(1);
				HR_Index[xIndex_Hr][yIndex_Hr][zIndex_Hr].setEntry(0, i);
			} else {
				int Size	= HR_Index[xIndex_Hr][yIndex_Hr][zIndex_Hr].getSize();
				Size++;
				HR_Index[xIndex_Hr][yIndex_Hr][zIndex_Hr].setSize(Size);
				HR_Index[xIndex_Hr][yIndex_Hr][zIndex_Hr].setEntry(Size-1,i);
			}
		}
		
		
		// Generate vertex box out of  LR geometry
		for(int i=1;i<numGeom+1;i++){
			
			// no of vertices in Lr Geometry
			int Geom_vert	= m_allGeometries.get(i	).getNumVertices();
			
			for(int j=0;j<Geom_vert;j++ ){
				
				double x2		= m_allGeometries.get(i ).getVertex(j).m_data[0];
				int xIndex		= (int) ((x2 - xmin)/Grid_3d);
				double y2		= m_allGeometries.get(i ).getVertex(j).m_data[1];
				int yIndex		= (int) ((y2  - ymin)/Grid_3d);
				double z2		= m_allGeometries.get(i ).getVertex(j).m_data[2];
				int zIndex		= (int) ((z2 - zmin)/Grid_3d);
				// Location matrix formulation
				
				if(LR_Index[xIndex][yIndex][zIndex]==null){
					LR_Index[xIndex][yIndex][zIndex]		= new PiVector(1);
					LR_Index[xIndex][yIndex][zIndex].m_data[0]	= j;
					LR_Geom_Index[xIndex][yIndex][zIndex]	= new PiVector(1);
					LR_Geom_Index[xIndex][yIndex][zIndex].m_data[0]	= i;
				} else {
					int Size_Lr	= LR_Index[xIndex][yIndex][zIndex].getSize();
					Size_Lr++;
					LR_Index[xIndex][yIndex][zIndex].setSize(Size_Lr);
					LR_Index[xIndex][yIndex][zIndex].setEntry(Size_Lr-1,j);
					// Both arrays grow together, so the pair at each entry stays aligned.
					LR_Geom_Index[xIndex][yIndex][zIndex].setSize(Size_Lr);
					LR_Geom_Index[xIndex][yIndex][zIndex].setEntry(Size_Lr-1,i);
				}
			}
		}
		// reconstruct with the HR vertices
		for( int i=1; i<xline-1;i++ ){
			for( int j=1; j<yline-1;j++ ){
				for( int k=1; k<zline-1;k++ ){
					if(HR_Index[i][j][k]==null){
						continue;
					} else{
						int Size_Voxel	= HR_Index[i][j][k].getSize();
						for( int k1=0; k1<Size_Voxel;k1++ ){
							
							int Vert_Point_Hr	= HR_Index[i][j][k].m_data[k1];
							PdVector Vert_Norm	= m_allGeometries.get(0-0).getVertexNormal(Vert_Point_Hr);
							PdVector Vert_Ref	= m_allGeometries.get(0).getVertex(Vert_Point_Hr);
							
							double Sum_Weight		= 0.;
							double Sum_Weighted_Dist= 0.;
							
							for( int i1=i-1; i1<=i+1;i1++ ){
								for( int j1=j-1; j1<=j+1;j1++ ){
									for( int k2=k-1; k2<=k+1;k2++ ){
										if( LR_Index[i1][j1][k2]==null ){
											continue;
										}else{
											int Size_Lr	= LR_Index[i1][j1][k2].getSize();
											for( int j2=0; j2<Size_Lr;j2++ ){
												
												int Geom_Index	= LR_Geom_Index[i1][j1][k2].m_data[j2];
												int Geom_Vert	= LR_Index[i1][j1][k2].m_data[j2];
												
												PdVector Vert_loc	= m_allGeometries.get(Geom_Index).getVertex(Geom_Vert);
												PdVector d		= PdVector.subNew(Vert_loc,Vert_Ref);
											
												double h		= PdVector.dot(Vert_Norm,d);
												PdVector normal	= PdVector.copyNew(Vert_Norm);
												normal.multScalar(h);
												// Vert_loc minus its normal component; subtracting
												// it from Vert_Ref leaves the negated tangential
												// part of d.
												PdVector loc_vec= PdVector.subNew(Vert_loc,normal);
												PdVector Dist	= PdVector.subNew(Vert_Ref, loc_vec);
												
												double a		= Math.pow(Dist.length(),2);
												// a is a squared length compared against Grid_3d/4.
												// Example: cell 0.4 accepts a < 0.1, a tangential
												// distance below about 0.32.
												if(a<Grid_3d/4){
													// Fixed widths. Example: a = 0.05 gives exp(-1) ≈
													// 0.37, and h = 0.25 gives exp(-0.5) ≈ 0.61, for a
													// product of about 0.22.
													double WeightDist		= Math.exp(-2*a/(0.1));
													double WeightRange		= Math.exp(-2*Math.pow(h,2)/(0.25));
													
													double Weight			= WeightDist*WeightRange;
													double Weighted_Dist	= Weight*h;
													Sum_Weight				+= Weight;
													Sum_Weighted_Dist		+= Weighted_Dist;
												}
											}
										}
									}
								}
							}
							if(Sum_Weight<1e-10){
								m_allGeometries.get(0).setTagVertex(Vert_Point_Hr, 1);
							} else {
								m_allGeometries.get(0).getVertex(Vert_Point_Hr).add(Sum_Weighted_Dist/Sum_Weight,Vert_Norm);
							}
						}
					}
				}
			}
		}
		// update the geometry by calling update methods
		m_allGeometries.get(0).update(m_allGeometries.get(0));
		System.out.println(" DONE ");
		fitDisplays();
	}
	/*
	 * Super Resolution Image Reconstruction
	 * Method  : Mean of the elements in the voxel
	 * Domain  : 3D uniform Cartesian grid 
	 * Density : Equal spaced domain
	 * Motion  : Normal direction
	 * Error   : L2 norm
	 */
	private void errorSmooth(){
		
		// Sums squared z differences between the further meshes at positions 1 to numGeom-1 and
		// the m_refGrid points within half a cell in x,y. It prints the per-geometry root totals,
		// the match count, and the ratio of the two. m_refGrid is indexed as a row-major grid with
		// yline points per row.
		double[][] x= new double[numGeom-1][];
		double[][] y= new double[numGeom-1][];
		double[][] z= new double[numGeom-1][];
		
		// defining the base grid
		for(int i=0; i<numGeom-1; i++){
			int nov = m_allGeometries.get(i ).getNumVertices();
			x[i] = new double[nov];
			y[i] = new double[nov];
			z[i] = new double[nov];
			for(int j =0; j<nov; j++){
				x[i][j] =m_allGeometries.get(i).getVertex(j).m_data[0];
				y[i][j] =m_allGeometries.get(i).getVertex(j).m_data[1];
				z[i][j] =m_allGeometries.get(i).getVertex(j).m_data[2];
			}
		}
		
		// extract max min 
		PdVector arr_xmin	= new PdVector(numGeom-1);
		PdVector arr_xmax	= new PdVector(numGeom-1);
		PdVector arr_ymin	= new PdVector(numGeom-1);
		PdVector arr_ymax	= new PdVector(numGeom-1);
		
		//	get all the bounds
		for(int i=0;i<numGeom-1;i++){
			PdVector[] box	= m_allGeometries.get(i).getBounds();
			arr_xmin.m_data[i]	= box[0].m_data[0];
			arr_xmax.m_data[i]	= box[1].m_data[0];
			arr_ymin.m_data[i]	= box[0].m_data[1];
			arr_ymax.m_data[i ] = box[1].m_data[1];
		}
		
		int index_min		= arr_xmin.indexOfMin();
		double xmin			= arr_xmin.m_data[index_min];
		int index_xmax		= arr_xmax.indexOfMax();
		double xmax			= arr_xmax.m_data[index_xmax];
		int index_ymin		= arr_ymin.indexOfMin();
		double ymin			= arr_ymin.m_data[index_ymin];
		int index_ymax		= arr_ymax.indexOfMax();
		double ymax			= arr_ymax.m_data[index_ymax];
		
		int ref_vert			= (int) m_refGrid.getNumVertices();															
												
		
		PdVector closestIndex1[]	= PdVector.realloc(null, numGeom-1);
		int xline	= (int)((xmax - xmin)/Grid_3d+1);
		int yline	= (int)((ymax - ymin)/Grid_3d+1);
		xline++; // one extra line for the boundary
		yline++;
		
		for(int i=1; i<numGeom; i++){
			
			// no of vertices in Lr Geometry
			int Geom_vert	= m_allGeometries.get(i	).getNumVertices();
			
			for(int j=0;j<Geom_vert;j++ ){
				double x2 =m_allGeometries.get(i).getVertex(j).m_data[0];
				// Adding half a cell rounds to the nearest grid line. Example: cell 0.5 sends an
				// offset of 0.74 to 1 and an offset of 0.76 to 2.
				int xIndex	=   (int) ((x2- xmin + Grid_3d/2)/(Grid_3d));
				double y2 = m_allGeometries.get(i ).getVertex(j).m_data[1];
				int yIndex	=  (int) ((y2 - ymin + Grid_3d/2)/(Grid_3d));
				
				for(int k=xIndex-1;k<=xIndex+1;k++){
					for(int l=yIndex-2;l<=yIndex+2;l++){
						// Indices at or below 0 are excluded as well, so row and column 0 of the
						// grid are never compared.
						if(k<=0 || k>=xline || l<=0 || l>=yline)
							continue;
						int index	= l+k*yline;
						if(index<ref_vert){
							double d	= Math.sqrt(Math.pow(m_refGrid.getVertex(index).m_data[0] - x2,2) + Math.pow(m_refGrid.getVertex(index).m_data[1] - y2,2));
							// Only grid points closer than half a cell in the xy-plane count as
							// matches.
							if(d < Grid_3d/2.){
								double diff	= Math.pow(m_refGrid.getVertex(index).m_data[2] - m_allGeometries.get(i ).getVertex(j).m_data[2],2);
								closestIndex1[i-1].addEntry(diff);					
							}
						}
					}
				}
			}
		}
		PiVector     Size_val=new PiVector(numGeom-1);
		PdVector     Smooth_Err=new PdVector(numGeom-1);
		for(int j=1;j<numGeom;j++){
			int size	= closestIndex1[j-1].getSize();
			Size_val.m_data[j-1]	= size;
			// A geometry with no matches keeps an error of 0. If no geometry matches, the
			// per-point ratio divides by zero and prints NaN.
			if(size!=0){
				Smooth_Err.m_data[j-1]=Math.sqrt(closestIndex1[j-1].sum());
			}
		}
		double Total_Err	= Smooth_Err.sum();
		System.out.println("Smoothing error  : "+Total_Err);
		int Total_size	= Size_val.sum();
		System.out.println("total data point  : "+Total_size);
		double Err_per_point	= Total_Err/Total_size;
		System.out.println("Smoothing error per data point  : "+Err_per_point);
	}
	/*
	 * Calculate the gradient of the geometery by
	 * taking out the vector field between point 
	 */
	private void Gradient(){
		// Triangulate reference Grid and add a vector field	
		PgElementSet.triangulate(m_allGeometries.get(0));
		m_allGeometries.get(0).addVectorField(m_vf);
		m_vf.setGeometry(m_allGeometries.get(0));
		m_vf.setGlobalVectorColor(Color.black);
		m_vf.setBasedOn(1);
		
		// At each Element
		int No_Elm	= m_allGeometries.get(0).getNumElements();
		m_vf.setNumVectors( No_Elm);
		
		// Define scalar field at all the elements
		PgVectorField sf = new PgVectorField(1);
		m_allGeometries.get(0).addVectorField(sf);
		sf.setName("Gradient Magnitude");
		sf.setGeometry(m_allGeometries.get(0));
		sf.setGlobalVectorColor( Color.black );
		sf.setBasedOn(1);
		sf.setNumVectors( No_Elm );
		PiVector Elem_vert	= null;
		for(int j=0;j<No_Elm;j++){ 
			Elem_vert	= m_allGeometries.get(0).getElement(j);
			
			PdVector e_1= PdVector.subNew(m_allGeometries.get(0).getVertex(Elem_vert.m_data[1]),m_allGeometries.get(0).getVertex(Elem_vert.m_data[0]));
			// Truncating to two components projects the edge onto the xy-plane.
			e_1.setSize(2);
			PdVector e_2= PdVector.subNew(m_allGeometries.get(0).getVertex(Elem_vert.m_data[2]),m_allGeometries.get(0).getVertex(Elem_vert.m_data[0]));
			e_2.setSize(2);
			PdVector e_3= PdVector.subNew(m_allGeometries.get(0).getVertex(Elem_vert.m_data[1]),m_allGeometries.get(0).getVertex(Elem_vert.m_data[2]));
			e_3.setSize(2);
			//// Calculate the location vectors
			PdVector a	= PdVector.copyNew(e_2);
			a.normalize();
			a.multScalar(PdVector.dot(e_1,a));
			
			// h1 is the part of v1 - v0 perpendicular to edge v0-v2, i.e. the altitude from that
			// edge to v1. Dividing by |h1|² gives the gradient of the linear function that is 1 at
			// v1 and 0 on that edge.
			PdVector h1	= PdVector.subNew(e_1,a);
			double z1	= m_allGeometries.get(0).getVertex(Elem_vert.m_data[1]).m_data[2];
			
			PdVector G_20	= PdVector.copyNew(h1);
			G_20.multScalar(z1);
			G_20.multScalar(1./(h1.dot(h1)));
			
			
			
			PdVector e_4= PdVector.subNew(m_allGeometries.get(0).getVertex(Elem_vert.m_data[0]),m_allGeometries.get(0).getVertex(Elem_vert.m_data[2]));
			e_4.setSize(2);
			
			PdVector b	= PdVector.copyNew(e_3);
			b.normalize();
			b.multScalar(PdVector.dot(e_4,b));
			
			// Same construction for corner v0, using edge v2-v1.
			PdVector h0	= PdVector.subNew(e_4,b);
			double z0	= m_allGeometries.get(0).getVertex(Elem_vert.m_data[0]).m_data[2];
			
			PdVector G_12	= PdVector.copyNew(h0);
			G_12.multScalar(z0);
			G_12.multScalar(1./(h0.dot(h0)));
			
			
			
			PdVector e_5= PdVector.subNew(m_allGeometries.get(0).getVertex(Elem_vert.m_data[0]),m_allGeometries.get(0).getVertex(Elem_vert.m_data[1]));
			e_5.setSize(2);
			PdVector e_6= PdVector.subNew(m_allGeometries.get(0).getVertex(Elem_vert.m_data[2]),m_allGeometries.get(0).getVertex(Elem_vert.m_data[1]));
			e_6.setSize(2);
			
			PdVector c	= PdVector.copyNew(e_5);
			c.normalize();
			c.multScalar(PdVector.dot(e_6,c));
			
			// Same construction for corner v2, using edge v1-v0.
			PdVector h2	= PdVector.subNew(e_6,c);
			double z2	= m_allGeometries.get(0).getVertex(Elem_vert.m_data[2]).m_data[2];
			
			PdVector G_01	= PdVector.copyNew(h2);
			G_01.multScalar(z2);
			G_01.multScalar(1./(h2.dot(h2)));
			
			// Example: v0 = (0,0), v1 = (0,1), v2 = (1,0) give the terms z1·(0,1), z0·(-1,-1) and
			// z2·(1,0), summing to (z2 - z0, z1 - z0).
			PdVector G_t	= PdVector.copyNew(G_01);
			G_t.add(G_12);
			G_t.add(G_20);
			
			// Add vector
			m_vf.setVector( j, G_t);
			sf.setVector( j, G_t.length() );
		}
		// update the element
		m_allGeometries.get(0).update(m_allGeometries.get(0));
		System.out.println("Smoothing error per data point  : "+Elem_vert.getSize());
		
	}
	/**
	 * Super Resolution Image Reconstruction
	 * Method  : Trivial
	 * Domain  : 1D 
	 * Density : Equally spaced 3D grids over a single LR model
	 * Robust  : Bilateral filter
	 */
	private void bilateral(PgElementSet geomNoisy){
		
		// Filters geomNoisy in place over a single pass. A clone keeps the original positions for
		// the error estimate. The cell size comes from the reference through gridSize, even when
		// an LR mesh is being filtered. Vertices are processed in index order, and each reads the
		// already-moved positions of neighbours handled before it.
		for( int iter=0;iter<1; iter++ ){
			
			PgElementSet geom	= (PgElementSet) geomNoisy.clone();
			PdVector[] orig_Vert= geom.getVertices();
			
			// Computation of the Grid size
			PdVector[] box	= geomNoisy.getBounds();
			double xMin		= box[0].m_data[0];
			double xMax		= box[1].m_data[0];
			double yMin		= box[0].m_data[1];
			double yMax		= box[1].m_data[1];
			double zMin		= box[0].m_data[2];
			double zMax		= box[1].m_data[2];
			double gridStep	= gridSize();
	
			int xLine		= (int)((xMax - xMin)/gridStep+1);
			int yLine		= (int)((yMax - yMin)/gridStep+1);
			int zLine		= (int)((zMax - zMin)/gridStep+1);
			
			int noVert	= geomNoisy.getNumVertices();
			PuAVLTree treeVert			= new PuAVLTree(new boxComparator());
			
			// get all the vertices to voxel
			for(int i=0; i<noVert;i++){
				
				double x	= geomNoisy.getVertex(i).m_data[0];
				int xIndex	= (int) ((x  - xMin)/gridStep);
				
				double y	= geomNoisy.getVertex(i).m_data[1];
				int yIndex	= (int) ((y  - yMin)/gridStep);
				
				double z	= geomNoisy.getVertex(i).m_data[2];
				int zIndex	= (int) ((z - zMin)/gridStep);
					
				PjBox boxVert	= new PjBox(xIndex,yIndex,zIndex);
				Object box_Lr2	= treeVert.findNode(boxVert);
				if( box_Lr2 == null ){
					treeVert.insert(boxVert);
				} else{
					boxVert	= (PjBox) box_Lr2;
				}			
				boxVert.addVertex(0,i);
			}
			
			int HR_Vert	= geomNoisy.getNumVertices();
			for( int j=0; j<HR_Vert;j++ ){
				
				PdVector vert_Ref	= geomNoisy.getVertex(j);
				PdVector Vert_Norm	= geomNoisy.getVertexNormal(j);
				
				double x1			= geomNoisy.getVertex(j).m_data[0];
				int xIndex_Hr		= (int)((x1 - xMin)/gridStep );
				double y1			= geomNoisy.getVertex(j).m_data[1];
				int yIndex_Hr		= (int)((y1 - yMin)/gridStep );
				double z1			= geomNoisy.getVertex(j).m_data[2];
				int zIndex_Hr		= (int)((z1 - zMin)/gridStep );
				
				double Sum_Weight		= 0.;
				double Sum_Weighted_Dist= 0.;
				int neighbor=2;
				PdVector weightedDiff= new PdVector(3);
				for( int i=xIndex_Hr-neighbor; i<=xIndex_Hr+neighbor;i++ ){
					if( i>=0 || i < xLine ){
						for( int m=yIndex_Hr-neighbor; m<=yIndex_Hr+neighbor;m++ ){
							if( m>=0 || m < yLine ){
								for( int n=zIndex_Hr-neighbor; n<=zIndex_Hr+neighbor;n++ ){
									if( n>=0 || n < zLine ){
										// find index of the box
										PjBox box1		= new PjBox(i,m,n);
										Object box2		= treeVert.findNode(box1);
										if( box2 == null ){
											continue;
										} else{
											box1	= (PjBox) box2;
										}
										//length of the vertices in the voxel
										PiVector vertPoint	= box1.m_vertIndex;
										int noPoint			= vertPoint.getSize();
										for( int p=0; p<noPoint;p++ ){
											
											int lVert		= vertPoint.m_data[p];
											// The vertex itself is skipped, so its own zero offset
											// does not dilute the average.
											if(j==lVert)
												continue;
											PdVector vertLoc= geomNoisy.getVertex(lVert);
											PdVector d		= PdVector.subNew(vertLoc,vert_Ref);
											
											double h		= PdVector.dot(Vert_Norm,d);
											PdVector normal	= PdVector.copyNew(Vert_Norm);
											normal.multScalar(h);
											PdVector loc_vec= PdVector.subNew(vertLoc,normal);
											PdVector Dist	= PdVector.subNew(vert_Ref, loc_vec);
											
											double a		= d.sqrLength();
											// sigma is used as a variance. Example: step 0.4 gives
											// sigma 0.2 and range 0.6; |d|² = 0.04 weighs
											// exp(-0.1) ≈ 0.90, and h = 0.2 weighs exp(-0.04/1.2)
											// ≈ 0.97.
											double sigma	= gridStep*0.5;
											double WeightDist= Math.exp(-a/(2*sigma));
											
											double range	= sigma*3;
											double WeightRange= Math.exp(-(Math.pow(h, 2)/(2*range)));
											
											double Weight			= WeightDist*WeightRange;
											double Weighted_Dist	= Weight*h; // percentage of weight
											weightedDiff.add(Weight, Dist);
											Sum_Weight				+= Weight;
											Sum_Weighted_Dist		+= Weighted_Dist;
										}
									}
								}
							}
						}
					}
				}
				if(Sum_Weight>1e-10){
					Sum_Weight	*=1;
					geomNoisy.getVertex(j).add(Sum_Weighted_Dist/Sum_Weight,Vert_Norm);
				} else{
					geomNoisy.setTagVertex(j, 1);
				}
			}
			// Normals are rebuilt from the moved vertices first, so the error below is measured
			// along the filtered normals.
			geomNoisy.makeElementNormals();
			geomNoisy.makeVertexNormals();
			// Replaced on every call, so only the geometry filtered last remains in it.
			m_errBil		= new PdVector(noVert);
			// error function estimated
			for(int k=0;k<noVert;k++){
				PdVector vertFilt=geomNoisy.getVertex(k);
				PdVector vertOrig= orig_Vert[k];
				// The displacement from the filtered position back to the original; offsets larger
				// than 2 are recorded as 0.
				PdVector d 		= PdVector.subNew(vertOrig,vertFilt);
				PdVector vertNorm= geomNoisy.getVertexNormal(k);
				
				double h		= PdVector.dot(vertNorm,d);
				if(Math.abs(h)>2)
					h=0.;
				
				// error function updated 
				m_errBil.m_data[k]		= h;
			}
		}
		// update
		geomNoisy.update(geomNoisy);
	}
	/**
	 * Estimation of the variable in the High frequency information
	 * 
	 * 
	 */
	private void highFreqInfo(){
		// For each reference vertex, the mean signed normal offset of the other reference vertices
		// in the surrounding 5x5x5 cells, with the cell size taken from gridSize. The result goes
		// into m_highFreqComp, which preprocess combines with the registration offsets.
		long stTime=new Date().getTime();
		// Computation of the Grid size
		PdVector[] box	= m_allGeometries.get(0-0).getBounds();
		double xMin		= box[0].m_data[0];
		double xMax		= box[1].m_data[0];
		double yMin		= box[0].m_data[1];
		double yMax		= box[1].m_data[1];
		double zMin		= box[0].m_data[2];
		double zMax		= box[1].m_data[2];
		double gridStep	= gridSize();

		int xLine		= (int)((xMax - xMin)/gridStep+1);
		int yLine		= (int)((yMax - yMin)/gridStep+1);
		int zLine		= (int)((zMax - zMin)/gridStep+1);
		
		int noVert	= m_allGeometries.get(0-0).getNumVertices();
		PuAVLTree treeVert			= new PuAVLTree(new boxComparator());
		
		// get all the vertices to Cartesian grids
		for(int i=0; i<noVert;i++){
			
			double x	= m_allGeometries.get(0-0).getVertex(i).m_data[0];
			int xIndex	= (int) ((x  - xMin)/gridStep);
			
			double y	= m_allGeometries.get(0-0).getVertex(i).m_data[1];
			int yIndex	= (int) ((y  - yMin)/gridStep);
			
			double z	= m_allGeometries.get(0-0).getVertex(i).m_data[2];
			int zIndex	= (int) ((z - zMin)/gridStep);
				
			PjBox boxVert	= new PjBox(xIndex,yIndex,zIndex);
			Object box_Lr2	= treeVert.findNode(boxVert);
			if( box_Lr2 == null ){
				treeVert.insert(boxVert);
			} else{
				boxVert	= (PjBox) box_Lr2;
			}			
			boxVert.addVertex(0,i);
		}
		int HR_Vert	= m_allGeometries.get(0-0).getNumVertices();
		m_highFreqComp	= new PdVector(HR_Vert);
		for( int j=0; j<HR_Vert;j++ ){
			
			PdVector vert_Ref	= m_allGeometries.get(0-0).getVertex(j);
			PdVector Vert_Norm	= m_allGeometries.get(0-0).getVertexNormal(j);
			
			double x1			= m_allGeometries.get(0-0 ).getVertex(j).m_data[0];
			int xIndex_Hr		= (int)((x1 - xMin)/gridStep );
			double y1			= m_allGeometries.get(0-0 ).getVertex(j).m_data[1];
			int yIndex_Hr		= (int)((y1 - yMin)/gridStep );
			double z1			= m_allGeometries.get(0-0 ).getVertex(j).m_data[2];
			int zIndex_Hr		= (int)((z1 - zMin)/gridStep );
			
			
			int counter				= 0;
			double locAdder			= 0;
			int neighbor			= 2;
			for( int i=xIndex_Hr-neighbor; i<=xIndex_Hr+neighbor;i++ ){
				if( i>=0 || i < xLine ){
					for( int m=yIndex_Hr-neighbor; m<=yIndex_Hr+neighbor;m++ ){
						if( m>=0 || m < yLine ){
							for( int n=zIndex_Hr-neighbor; n<=zIndex_Hr+neighbor;n++ ){
								if( n>=0 || n < zLine ){
									// find index of the box
									PjBox box1		= new PjBox(i,m,n);
									Object box2		= treeVert.findNode(box1);
									if( box2 == null ){
										continue;
									} else{
										box1	= (PjBox) box2;
									}
									//length of the vertices in the voxel
									PiVector vertPoint	= box1.m_vertIndex;
									int noPoint			= vertPoint.getSize();
									for( int p=0; p<noPoint;p++ ){
										
										int lVert		= vertPoint.m_data[p];
										if(j==lVert)
											continue;
										PdVector vertLoc= m_allGeometries.get(0-0).getVertex(lVert);
										PdVector d		= PdVector.subNew(vertLoc,vert_Ref);
										double h		= PdVector.dot(Vert_Norm,d);
										locAdder		+= h;
										counter++;
									}
								}
							}
						}
					}
				}
			}
			// Example: neighbour offsets 0.1, -0.05 and 0.04 give 0.03. A vertex with no
			// neighbours gets 0.
			if(counter==0){
				m_highFreqComp.m_data[j]	= 0.;
			} else {
				// mean normal offset of the neighbours
				m_highFreqComp.m_data[j]	= locAdder/counter;
			}
		}
		long enTime=new Date().getTime();
		// Dividing by 1000.0 keeps fractions of a second, unlike the integer timings elsewhere.
		System.out.println(" TIME TAKEN IN HFC : "+((enTime-stTime)/1000.0));
	}
	/**
	 * Reading vertex 2D texture as the base surface
	 * and texture value as the elevation with elevation
	 * scaled up to 1
	 */
	private void textureMap ( ) {
		// Replaces each reference vertex's z with the luminance of its texture pixel times 0.01,
		// so z lies between 0 and 2.55. Vertices without texture coordinates are counted and left
		// unchanged.
		Image img=m_allGeometries.get(0-0).getTexture().getImage();
		int height=img.getHeight(null);
		int width =img.getWidth(null);
		// Pixels are read row by row with width entries per row, as the index formula below
		// assumes.
		int px[]	= PsImage.getPixels(img);
		int noVert	= m_allGeometries.get(0-0).getNumVertices();
		int counter=0;
		for(int i=0;i<noVert;i++){
			
			PdVector coXY	= m_allGeometries.get(0-0 ).getVertexTexture(i);
			if(coXY==null){
				counter++;
				continue;
			}
			
			double x	= coXY.m_data[0];
			System.out.println(" Texture co-ordinate x "+ x);
			double y	= coXY.m_data[1];
			System.out.println(" Texture co-ordinate y "+ y);
			// Coordinates are clamped to the image. Example: x = 0.5 with width 200 gives column
			// 100; y = 0.25 with height 100 gives row 25, so the index is 100 + 200·25 = 5100.
			double a	= x*width;
			if(a<0)
				a=0;
			else if(a>width-1)
				a=width-1;
			double b	= y*height;
			if(b<0)
				b=0;
			else if(b>height-1)
				b=height-1;
			
			
			int pixIdx = (int)a+(width*(int)b);
			System.out.println(" Pixel Value  "+pixIdx);
			// get intensity value
			Color px0color = new Color(px[pixIdx]);
			int red = px0color.getRed();
			int blue = px0color.getBlue();
			int green = px0color.getGreen();
			// Weighted sum of red, green and blue with the Rec. 601 luma weights, truncated to an
			// int between 0 and 255.
			int intensity =(int) (0.299 * red + 0.587 * green + 0.114 * blue);
			System.out.println(" Intensity  "+intensity);
			
			
			// Scale down by 100 ...or bring to 1 level
			if(intensity>=0){
				m_allGeometries.get(0-0 ).getVertex(i).m_data[2]	= 0.01*intensity;
			}
		 }
		System.out.println("No Texture  "+counter);
		m_allGeometries.get(0-0).update(m_allGeometries.get(0-0));
		System.out.println("Done  "+height+width);
	}
	
	public boolean update(Object event) {
    	// Handled slider changes only print the new value and return true; every other event goes
    	// to PjProject.update.
    	if( event == m_threshold) {
	    	System.out.println( "Current Value of Threshold: "+m_threshold.getValue());
	    	return true;
    	}
    	else if( event == m_iteration) {
	    	System.out.println( "Current Value of Iteration: "+m_iteration.getValue());
	    	return true;
    	}
    	else if( event == m_gaussVar) {
	    	System.out.println( "Current Value of Gaussian Variance: "+m_gaussVar.getValue());
	    	return true;
    	}
    	else if( event == m_rangeVar) {
	    	System.out.println( "Current Value of Range Variance: "+m_rangeVar.getValue());
	    	return true;
    	}
        return super.update(event);
	}
}
