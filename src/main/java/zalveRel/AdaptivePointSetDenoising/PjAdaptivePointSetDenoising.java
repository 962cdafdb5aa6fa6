package zalveRel.AdaptivePointSetDenoising;

import dev.util.kdtree.PuKdTree;

import syvaNo.utils.consistentNormals.ConsistentNormals;
import syvaNo.utils.createPSNormals.CreatePSNormals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.loader.PjImportModel;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvViewerIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.numeric.PnJacobi;
import jvx.util.PuQueue;

/**
* PointSet Denoising, based on an anisotropic point set regularization model.
*/

public class PjAdaptivePointSetDenoising extends PjProject implements ActionListener {
	private static final long serialVersionUID = 1L;
	static String m_defFileName = "model/devil/noisy.obj";	// original file
	protected String m_fileName;	
	protected PjImportModel m_import;
	
	protected PjImportModel import_ref;
	protected PjImportModel import_comp;
	
	protected PgPointSet   m_pts;
	protected PuKdTree m_kdtree;
	protected boolean m_kdtreeOnce; //do we want to process the kdtree once or each iteration?
	protected PiVector[] m_omega; // array of vertices containing indices of the points in its local neighbourhood
	protected int m_nov; // number of mesh vertices
	protected PdVector[] m_vertices; // position cordinates of the vertices
	/**
	 * m_nov is still 0 when this initializer runs, so this starts as an empty array. The
	 * denoising, smoothing and curvature methods replace it with a copy of the current vertex
	 * normals before reading it.
	 */
	protected PdVector[] m_updatedVertNormal = PdVector.realloc(null, m_nov, 3); // updated vertex normals 
	protected PuInteger m_numIteration; // number of vertex update iterations
	protected PuDouble m_rho; //Binary LBP threshold, 
	protected PuDouble m_tau; //Binary Eigenvalue threshold, 
	protected PuInteger m_d; // damping factor
	protected PuDouble m_epsilon; // Constraint on how much the vertex can deviate from its original position
	protected PuDouble m_alpha; // step size for vertex position update
	protected PuInteger m_numKnn; // number of nearest neighbours
	protected double m_radius; // initialized for defining 2*r neighbourhood for a vertex
	/**
	 * This is a shared scratch matrix written by helper_calculateCovarMatrix. Its contents are
	 * only valid until the next call.
	 */
	protected PdMatrix m_covMatVec; // each of the inner products have (3X3) outputs and 
	// for each vertex (only the neighbourhood defined ones), by definition 
	//there will be  k of these matrices, thus an internal member matrix to calculate is used	
	
	protected PdVector[] m_origVertPosition;
	
	/**
	 * Create an empty project.
	 */
	public PjAdaptivePointSetDenoising() {
		this(PsConfig.getCodeBase() + m_defFileName);
	}
	/**
	 * Create a project from specified file.
	 * @param fileName location of the model.
	 */
	public PjAdaptivePointSetDenoising(String fileName) {
		super(fileName);
		if(fileName == null)
			fileName = "Unknown file name";
		m_fileName = fileName;
		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(1);
		m_import.setFileName(fileName);
		m_import.addActionListener(this);
		// init runs only for this exact class. A subclass must call init itself after its own
		// construction.
		if(getClass()== PjAdaptivePointSetDenoising.class)
			init();
	}
	
	/**
	 * Initialize common fields of the project, add parts, etc.
	 * Useful, if you have buttons etc. in the constructor
	 */
	public void init() {
		super.init();

		m_numIteration = new PuInteger("p");
		m_numIteration.addUpdateListener(this);
		m_numIteration.setDefBounds(1, 500, 1, 1);
		m_numIteration.setDefValue(50);
		m_numIteration.init();
		
		m_rho = new PuDouble("rho");
		m_rho.addUpdateListener(this);
		m_rho.setDefBounds(0, 1.0, 0.05, 0.05);
		m_rho.setDefValue(0.9);
		m_rho.init();
		
		m_tau = new PuDouble("tau");
		m_tau.addUpdateListener(this);
		m_tau.setDefBounds(0.0, 4000, 0.01, 0.1);
		m_tau.setDefValue(0.25);
		m_tau.init();
		
		
		m_epsilon = new PuDouble("epsilon");
		m_epsilon.addUpdateListener(this);
		m_epsilon.setDefBounds(0.0, 4000, 0.01, 0.1);
		m_epsilon.init();
		
		m_numKnn = new PuInteger("k");
		m_numKnn.addUpdateListener(this);
		m_numKnn.setDefBounds(0, 100, 1, 1);
		m_numKnn.setDefValue(12);
		m_numKnn.init();
		
		m_d = new PuInteger("d");
		m_d.addUpdateListener(this);
		m_d.setDefBounds(0, 100, 1, 1);
		m_d.setDefValue(3);
		m_d.init();
		
		m_alpha = new PuDouble("alpha");
		m_alpha.addUpdateListener(this);
		m_alpha.setDefBounds(0, 1.0, 0.05, 0.05);
		m_alpha.setDefValue(0.1);
		m_alpha.init();
	}
	
	/**
	 * Start function for projects ran inside a web page viewer.
	 */
	public void start() {
		super.start();
		PvViewerIf viewer = getViewer();
		if(viewer != null) {
			String model = viewer.getParameter("model");
			if(model != null) {
				m_fileName = PsConfig.getCodeBase() + model;
			}
		}
		m_import.load(m_fileName);
		if( (m_import.getGeometry() instanceof PgElementSet) ||
				(m_import.getGeometry() instanceof PgPointSet) ||
				(m_import.getGeometry() instanceof PgPolygonSet) ) {
			addGeometry( m_import.getGeometry());
			fitDisplays();
		}	
	setUp();
	}		
	/**
	 * Set up a project to display the content of a new geometry.
	 */
	public boolean setGeometry(PgGeometryIf geom) {
		m_geom = (PgPointSet) geom;
		m_pts = (PgPointSet) m_geom;
		return true;
	}
	
	/**
	 * Catches update events of file import, forwards all others.
	 * @param event details that trigger an update.
	 */	

	public void actionPerformed(ActionEvent event) {
	if(event.getSource() == m_import) {
		PsDebug.notify("(m_import): called");
		if(m_import.getConfirm() == 2) {
			if( (m_import.getGeometry() instanceof PgElementSet) ||
					(m_import.getGeometry() instanceof PgPointSet) ||
					(m_import.getGeometry() instanceof PgPolygonSet) ) {
				addGeometry( m_import.getGeometry());
				fitDisplays();
			}
		} else if(m_import.getConfirm() == 1){
			fitDisplays();
		} else if(m_import.getConfirm() == 0) {
			m_geom = (PgPointSet) m_import.getGeometry();
			if( !addGeometry(m_geom))
				return;	
		}		
		fitDisplays();	
	} 
	// setUp runs for every action event, not only those from m_import.
	setUp();
	}
	
	public void setUp()
	{
		m_geom = (PgPointSet) m_import.getGeometry();
		m_pts = (PgPointSet) m_geom;
		// The kd-tree must exist before helper_averageKNNDistance, which queries it.
		m_kdtree = new PuKdTree(m_pts);
		m_kdtreeOnce = true;
		m_nov = m_pts.getNumVertices();
		System.out.println("Number of vertices in the geometry : " + m_nov);
		
			
		m_vertices = m_pts.getVertices(); //so that update queries for vertices used in different fns can be sped up!	
		m_radius = helper_averageKNNDistance();
		// epsilon is reset to 2*m_radius on every load, replacing any value set in the UI.
		m_epsilon.setValue(2*m_radius);
	}
	
	/**
	 * Directional Curvature needs neighbourhood defined and normal computation as prerequisite.
	 */
	public void DirectionalCurvature()
	{
		int k = m_numKnn.getValue();
		double radius = 2*m_radius;
		
		// Normals are created and oriented only when vertex 0 has none. Orientation needs the
		// kd-tree from setUp.
		if(m_pts.getVertexNormal(0) == null) {
			CreatePSNormals.createPointSetNormals(m_pts, k, -1);
			System.out.println("Normal field created");
			ConsistentNormals.createConsistentNormals(m_pts, m_kdtree, k, -1, true);
			System.out.println("Normal field oriented");
		}
		// The copy keeps the positions fixed while the point set's vertices move.
		m_origVertPosition = PdVector.copyNew(m_vertices); // preserve the original vertex positions
		m_updatedVertNormal = PdVector.copyNew(m_pts.getVertexNormals()); // vertex normals to be updated
		
		m_omega = new PiVector[m_nov]; // array of vertices containing indices of the points in its local neighbourhood
		 // compute omega only once as the positions do not change!
		for(int i = 0; i < m_nov; i++) {
			m_omega[i] = m_kdtree.getNearestNeighbors(i, -1, 2.5*radius, false);
		}
		
		PdVector dirCurv = new PdVector(m_nov);
		
		for(int i=0;i<m_nov;i++){
			dirCurv.m_data[i]=0.0;
			for(int j=0;j<m_omega[i].getSize();j++)
			{
				PdVector tempVec = PdVector.subNew(m_origVertPosition[m_omega[i].getEntry(j)],m_origVertPosition[i]);
				PdVector vertNormal = m_updatedVertNormal[i];
				// k_ij is 2*n.(p_j-p_i)/|p_j-p_i|^2. For n=(0,0,1) and p_j-p_i=(1,0,1) it is 2*1/2
				// = 1. A neighbour at the same position as point i makes this 0/0.
				double k_ij = 2.0*PdVector.dot(vertNormal, tempVec)/PdVector.dot(tempVec, tempVec);
				dirCurv.m_data[i]+= k_ij;
			}
			dirCurv.m_data[i]/= m_omega[i].getSize();
		}
		
		vecFieldVisCons(m_pts, dirCurv,"Directional Curvature");
		System.out.println("Done");
	}
	
	/**
	 * Normal Based Curvature needs neighbourhood defined and normal computation as prerequisite.
	 */
	public void normalBasedCurvature()
	{
		int k = m_numKnn.getValue();
		double radius = 2*m_radius;
		
		if(m_pts.getVertexNormal(0) == null) {
			CreatePSNormals.createPointSetNormals(m_pts, k, -1);
			System.out.println("Normal field created");
			ConsistentNormals.createConsistentNormals(m_pts, m_kdtree, k, -1, true);
			System.out.println("Normal field oriented");
		}
		m_origVertPosition = PdVector.copyNew(m_vertices); // preserve the original vertex positions
		m_updatedVertNormal = PdVector.copyNew(m_pts.getVertexNormals()); // vertex normals to be updated
		
		m_omega = new PiVector[m_nov]; // array of vertices containing indices of the points in its local neighbourhood
		 // compute omega only once as the positions do not change!
		for(int i = 0; i < m_nov; i++) {
			m_omega[i] = m_kdtree.getNearestNeighbors(i, -1, radius, false);
		}
		
		PdVector normalBasedCurv = new PdVector(m_nov);
		
		for(int i=0;i<m_nov;i++){
			normalBasedCurv.m_data[i]=0.0;
			double sum_weights = 0.0;
			/**
			 * Add a heuristic for the sigma (non-local force field) value.
			 **/
			double sigma = 0.0;
			for(int j=0;j<m_omega[i].getSize();j++)
			{
				PdVector tempVec = PdVector.subNew(m_origVertPosition[m_omega[i].getEntry(j)],m_origVertPosition[i]);
				double weight = Math.sqrt(PdVector.dot(tempVec,tempVec));
				sigma+=weight;
			}
			// sigma is the mean neighbour distance and sets the Gaussian width below. Distances
			// 1,2,3 give sigma 2, and a neighbour at 2 then weighs exp(-0.5), about 0.607.
			sigma/=m_omega[i].getSize();
			
			for(int j=0;j<m_omega[i].getSize();j++)
			{
				PdVector vertNormal_i = m_updatedVertNormal[i];
				PdVector vertNormal_j = m_updatedVertNormal[m_omega[i].getEntry(j)];
				// For unit normals this is 0 when parallel and 2 when opposite.
				double k_ij = 1-PdVector.dot(vertNormal_i, vertNormal_j);
				PdVector tempVec = PdVector.subNew(m_origVertPosition[m_omega[i].getEntry(j)],m_origVertPosition[i]);
				double x = Math.sqrt(PdVector.dot(tempVec, tempVec));
				double weight = Math.exp(-0.5*Math.pow(x/sigma,2.0));
				normalBasedCurv.m_data[i]+= weight*k_ij;
				sum_weights+=weight;
			}
			normalBasedCurv.m_data[i]/= sum_weights;
		}
		
		vecFieldVisCons(m_pts, normalBasedCurv,"Normal Based Curvature");
		System.out.println("Computing Normal Based Curvatures Done");
	}
	
	/**
	 * This function visualizes constant values per vertex as colors on the geometry
	 * @param geom, geometry to be visualized
	 * @param vec, PdVector of the values to be visualized on the geometry
	 */		
	public void vecFieldVisCons(PgPointSet geom, PdVector vec, String name)
	{
		// Visualizing the update vectors as a vector Field
		PgVectorField vf = new PgVectorField(1);
		int nov = geom.getNumVertices();
		vf.setBasedOn(0);
		geom.addVectorField(vf);
		vf.setName(name);
		vf.setGeometry(geom);
		vf.setNumVectors(nov);
		for(int k=0; k<nov; k++) {
			// vec must hold at least one value per vertex of geom.
			vf.setVector(k, vec.m_data[k]);
		}
		geom.update(geom);
	}
	

	/**
	 * This function visualizes updated normals per vertex as vectors on the geometry
	 * @param geom, geometry to be visualized
	 * @param vec, PdVector of the values to be visualized on the geometry
	 */		
	public void vecFieldVis(PgPointSet geom, PdVector[] vec)
	{
		// Visualizing the update vectors as a vector Field
		int noe = geom.getNumVertices();
		PgVectorField vf = new PgVectorField(3);
		vf.setBasedOn(1);
		geom.addVectorField(vf);
		vf.setName("Smooth Normals");
		vf.setGeometry(geom);
		vf.setNumVectors(noe);
		vf.setVectors(vec);
		
		geom.update(geom);
	}
	
	/**
	 * @returns the Gaussian value of x.
	 * @param x, anything (usually it should be a quantity computed by (p_i-p_j)\cdot n_i)
	 * @param sigma, standard dev, variance of the distribution
	 */
	public double Gaussian(double x, double sigma)
	{
		double z;
		// This is not normalised to integrate to 1 and peaks at 2/sigma^2 for x 0. With sigma 1
		// and x 1 it gives 2*exp(-1), about 0.736.
		z = (2/Math.pow(sigma,2.0))*Math.exp(-1.0*Math.pow(x/sigma,2.0));
		return z;
	}
	
	public double Huber(double x, double sigma) {
		double z = 0.0;
		// For x at or beyond sigma the result is 1/x, which is negative for x <= -sigma. Callers
		// here pass squared distances, which are never negative.
		if(Math.abs(x)<sigma)
			z = 1/sigma;
		else
			z = 1/x;
		return z;	
	}
	
	public double Lorentzian(double x, double sigma) {
		// At x equal to sigma this gives (1/1.5)/sigma^2.
		double z = (1/(1+0.5*Math.pow((x/sigma),2.0)))*(1/Math.pow(sigma,2.0));
		return z;
	}
	
	public double Tukey(double x, double sigma){
		double z = 0.0;
		if(Math.abs(x)<sigma) {
			// (1-2u^2+u^4) equals (1-u^2)^2, which is never negative. Outside sigma the weight is
			// held at 0.01 instead of 0.
			z = (2/Math.pow(sigma,2.0))*(1-2*Math.pow((x/sigma),2.0)+Math.pow((x/sigma),4.0));
			z = Math.abs(z);
		}
		else
			z = 0.01;
		return z;
		
	}
	
	
	public void bilateralSmoothing()
	{
		
		int k = m_numKnn.getValue();
		double radius = 2*m_radius;
		
		if(m_pts.getVertexNormal(0) == null) {
			CreatePSNormals.createPointSetNormals(m_pts, k, -1);
			System.out.println("Normal field created");
			ConsistentNormals.createConsistentNormals(m_pts, m_kdtree, k, -1, true);
			System.out.println("Normal field oriented");
		}
		m_origVertPosition = PdVector.copyNew(m_pts.getVertices()); // preserve the original vertex positions
		m_updatedVertNormal = PdVector.copyNew(m_pts.getVertexNormals()); // vertex normals to be updated
		m_omega = new PiVector[m_nov]; // array of vertices containing indices of the points in its local neighbourhood
		PiVector omega_sizes = new PiVector(m_nov);
		 // compute omega only once as the positions do not change!
		for(int i = 0; i < m_nov; i++) {
			m_omega[i] = m_kdtree.getNearestNeighbors(i, -1, radius, false);
			omega_sizes.m_data[i] = m_omega[i].getSize();
		}
		
		// Normals already updated in this pass are read by later points in the same pass, so
		// results depend on vertex order.
		int num_iterations = 20;
		for(int iter=0;iter<num_iterations;iter++)
		{
			// updating the normals
			for(int i=0;i<m_nov;i++)
			{
			
			
			 // radius is assumed to be somewhere around the avg knn distance
				
				double sum = 0.0; //net sum of vector field contribution at the vertex
				double normalizer = 0.0; // normalization factor 
				double sigma_c = radius/2.0; // variance of for spatial weighting function
				double sigma_s = 0.01; //variance for the range/intensity weighting function
				PdVector normal = new PdVector(m_updatedVertNormal[0].getSize());
				for(int j=0;j<m_omega[i].getSize();j++)
				{
					// spatial distance
					PdVector tempVec = PdVector.subNew(m_origVertPosition[i],m_origVertPosition[m_omega[i].getEntry(j)]);
					double t = PdVector.dist(m_origVertPosition[i], m_origVertPosition[m_omega[i].m_data[j]]);
					
					// difference in normals between two neighbourhood points
					double h = Math.pow(PdVector.dist(m_updatedVertNormal[i], m_updatedVertNormal[m_omega[i].m_data[j]]), 2.0);
					
					double w_c = Gaussian(t, sigma_c);
					double w_s = Huber(h, sigma_s);
					
					normalizer+=(w_c*w_s);
					PdVector tempNormal = PdVector.copyNew(m_updatedVertNormal[m_omega[i].m_data[j]]);
					tempNormal.multScalar(w_c*w_s);	
					normal.add(tempNormal);
				}
				normal.multScalar(1.0/normalizer);
				// The normal is rescaled to unit length after the weighted average.
				normal.multScalar(1.0/Math.sqrt(normal.dot(normal)));
				// storing the updated normals in the double array
				m_updatedVertNormal[i] = PdVector.copyNew(normal);
				
			}
			// update the mesh vertices with these normals
			m_pts.setVertexNormals(m_updatedVertNormal);
			
		}
		
		// update the vertices using the updated normals
					
		for(int i=0;i<m_nov;i++)
		{		
			double sum = 0.0; //net sum of vector field contribution at the vertex
			double normalizer = 0.0; // normalization factor 
			double sigma_c = radius/2.0; // variance of for spatial weighting function
			double sigma_s = 0.0; //variance with adaptive thresholding
			// here taking each values as an intergral 
			double avg = 0.0;  //average distance to the tangent plane, used as a normalization
			/**
			 * Adaptive Thresholding at each vertex i to decide the variance in the range weighting function.
			 * */
			for(int j=0;j<m_omega[i].getSize();j++)
			{
				PdVector v = PdVector.subNew(m_origVertPosition[i], m_origVertPosition[m_omega[i].getEntry(j)]);//v^j
				avg += v.dot(m_updatedVertNormal[i]); //avg distance from all the tangent planes at vertex omega_i
			}
			avg/=m_omega[i].getSize();
			
			for(int j=0;j<m_omega[i].getSize();j++)
			{
				PdVector v = PdVector.subNew(m_origVertPosition[i], m_origVertPosition[m_omega[i].getEntry(j)]);//v^j
				sigma_s+=(Math.pow((v.dot(m_updatedVertNormal[i])-avg),2.0)); //sq variance
			}
			// sigma_s is the standard deviation of the neighbours' signed distances to the tangent
			// plane at i. Distances 0.1 and -0.1 give average 0 and sigma_s 0.1.
			sigma_s=Math.sqrt(sigma_s/m_omega[i].getSize());
			for(int j=0;j<m_omega[i].getSize();j++)
			{
				// spatial distance
				PdVector tempVec = PdVector.subNew(m_origVertPosition[i],m_origVertPosition[m_omega[i].getEntry(j)]);
				double t = PdVector.dist(m_origVertPosition[i], m_origVertPosition[m_omega[i].getEntry(j)]);
				
				// distance of the neighbour to the tangent plane
				//H(p^j)=dot(V;normal)
				double h = PdVector.dot(m_updatedVertNormal[i], tempVec);
				
				double w_c = Gaussian(t, sigma_c);
				double w_s = Gaussian(h, sigma_s);
				
				sum+=(w_c*w_s*h);
				normalizer+=(w_c*w_s);
				
			}
			PdVector d = PdVector.copyNew(m_updatedVertNormal[i]); //normal[i]
			int sizeRange = omega_sizes.max()-omega_sizes.min();
			double weight = (sizeRange == 0) ? 0.0 : (double)(m_omega[i].getSize()-omega_sizes.min())/sizeRange;
				
			// h is n.(p_i-p_j). A positive weighted mean means the point lies above its neighbours
			// along the normal, and subtracting moves it back toward them.
			d.multScalar(Math.exp(weight)*sum/normalizer);
			// updating the vertices
			m_pts.getVertex(i).sub(d);
			
		}
		
		// update the original geometry with these new vertices
			m_pts.update(m_pts);
			System.out.println("Done Smoothing");
	
	}
	
	/**
	 * Main algorithm for denoising point sets
	 */
	public void pointSetDenoising()
	{
		long stTime = System.currentTimeMillis(); // 1. initial time stamp
		
		int k = m_numKnn.getValue();
		double radius = 2*m_radius;
		
		System.out.println(" Radius (2*avg distance using KNN): " + radius);
		// thresholds
		double tau = m_tau.getValue();
		double epsilon = m_epsilon.getValue();
		
		double alpha = m_alpha.getValue();
		int numIt = m_numIteration.getValue(); //iteration
		double rho = m_rho.getValue();
		double d = m_d.getValue(); // damping factor
		
		// Compute normals if not present
		if(m_pts.getVertexNormal(0) == null) {
			CreatePSNormals.createPointSetNormals(m_pts, k, -1);
			System.out.println("Normal field created");
			ConsistentNormals.createConsistentNormals(m_pts, m_kdtree, k, -1, true);
			System.out.println("Normal field oriented");
		}
		
		/* Algorithm
		 * 
		 * 1  Compute local neighborhoods of each point & normals
		 *    1a  Compute mean distance to nearest neighbor (MDNN)
		 *    1b	Compute neighborhood for each point, bigger than MDNN
		 *  	1c	Compute local normals for each point
		 * 
		 * 2  Denoise normals with bilateral weighting
		 * 3  Denoise points
		 *    3a Perform the features check given the eigenvalues, and perform the appropriate repositioning for the point,
		 *       and iterate.
		 *    3b Recompute local neighborhood each iteration unless it is processed once.
		 *    
		 */
		
		m_origVertPosition = PdVector.copyNew(m_vertices); // preserve the original vertex positions
		m_updatedVertNormal = PdVector.copyNew(m_pts.getVertexNormals()); // vertex normals to be updated
		PdVector[] updVec = PdVector.realloc(null,m_nov,3);
		m_omega = new PiVector[m_nov]; // array of vertices containing indices of the points in its local neighbourhood
		
		// create the omega here
		for(int i=0;i<m_nov;i++)
		{
			// Neighbourhoods here are queried by radius (count -1) with 2.5*radius, i.e. 5 times
			// the mean KNN distance.
			m_omega[i] = m_kdtree.getNearestNeighbors(i, -1, 2.5*radius, false);
		}
		
		/** Calculating the density 
		 * ------------------------
		 * Density =  Number of points enclosed in a sphere of radius 'r'
		 * 				-----------------------------------------------------
		 * 					volume taken as pi*(r^3)
		 * Density is average density for the whole PS */
		
		double density = 0.0;
		double r = 2.5*radius;
		for(int i=0;i<m_nov;i++)
		{
			// The volume is taken as pi*r^3 with r 2.5*radius. With r 2 and 10 neighbours this
			// gives 10/(8*pi), about 0.398. The value is only printed.
			double vol = 3.141592653589793*Math.pow(r,3.0);
			double temp_density = m_omega[i].getSize()/vol;
			density+=temp_density;
		}
		density/=m_nov;
		System.out.println("Density: "+density);
		System.out.println("r: "+r);
		
		// Smoothing the normals with bilateral weights
		int num_iterations = 20;
		for(int iter=0;iter<num_iterations;iter++)
		{
			for(int i=0;i<m_nov;i++)
			{
			
			 // radius is assumed to be somewhere around the avg knn distance
				
				double sum = 0.0; //net sum of vector field contribution at the vertex
				double normalizer = 0.0; // normalization factor 
				double sigma_c = radius/2.0; // variance of for spatial weighting function
				// With Huber, normal differences below 0.0001 get weight 10000, and larger ones
				// get 1/h. For example, h 0.5 gives 2, so nearly equal normals dominate the
				// average.
				double sigma_s = 0.0001; //variance for the range/intensity weighting function
				PdVector normal = new PdVector(m_updatedVertNormal[0].getSize());
				for(int j=0;j<m_omega[i].getSize();j++)
				{
					// spatial distance
					PdVector tempVec = PdVector.subNew(m_origVertPosition[i],m_origVertPosition[m_omega[i].getEntry(j)]);
					double t = PdVector.dist(m_origVertPosition[i], m_origVertPosition[m_omega[i].m_data[j]]);
					
					// difference in normals between two neighbourhood points
					double h = Math.pow(PdVector.dist(m_updatedVertNormal[i], m_updatedVertNormal[m_omega[i].m_data[j]]), 2.0);
					
					double w_c = Gaussian(t, sigma_c);
					double w_s = Huber(h, sigma_s);
					
					normalizer+=(w_c*w_s);
					PdVector tempNormal = PdVector.copyNew(m_updatedVertNormal[m_omega[i].m_data[j]]);
					tempNormal.multScalar(w_c*w_s);	
					normal.add(tempNormal);
				}
				normal.multScalar(1.0/normalizer);
				normal.multScalar(1.0/Math.sqrt(normal.dot(normal)));
				// storing the updated normals in the double array
				m_updatedVertNormal[i] = PdVector.copyNew(normal);
				
			}
				// update the mesh vertices with these normals
				m_pts.setVertexNormals(m_updatedVertNormal);
				
			}
		
		// With numIt of 1 this is 0, and the progress shows 100.
		double numItDenom = numIt - 1;
		// Comparing squared lengths against epsilon squared avoids a square root per point.
		double epsilonSquared = epsilon * epsilon;
		double epsilonScaled = 0.1 * epsilon;
		
		for(int it = 0; it < numIt; it++) {
			for(int i = 0; i < m_nov; i++) {	// for each point, could be done in parallel but isn't
				PdMatrix coVar = m2_2_calculateCovarMatrixFeatureDetection(m_pts, m_omega[i], i, rho); // Needs thresholding and constraint defined beforehand
				
				// Algorithm 2
				if (coVar.m_data[0][0] + coVar.m_data[1][1]+coVar.m_data[2][2] == 0f) continue;
				PdVector eValue = new PdVector(3);
				PdVector[] eVector = PdVector.realloc(null, 3, 3);
				PnJacobi.computeEigenvectors(coVar, 3, eValue, eVector);
					
				// The eigenvalues are scaled to unit length, so tau is compared against relative
				// values and does not depend on model size. For example, (1,2,2) becomes
				// (1/3,2/3,2/3).
				eValue.normalize(); // eigen value update
				
				int indexofmax = eValue.indexOfMax();
				int indexofmin = eValue.indexOfMin();
				// Indices 0+1+2 sum to 3, so the remaining index is 3-max-min. When indexOfMax and
				// indexOfMin return the same index, the result can fall outside 0..2 (both 0 gives
				// 3), and the point is skipped.
				int midIndex = 3 - indexofmax - indexofmin ;
				if(midIndex<0 || midIndex>2) continue;
				
					
					// One eigenvalue above tau takes the edge update, two above take the planar
					// update, and every other case, including a value exactly equal to tau, takes
					// the corner update.
					if((eValue.m_data[indexofmin] < tau) && (eValue.m_data[midIndex] < tau) && (eValue.m_data[indexofmax] > tau)){
						// 3D edge case
						PdVector pNormal = eVector[indexofmax];
						PdVector shiftVert = m2_3_2_edgePtPosUpdate(m_pts, m_omega[i], i, pNormal);
						PdVector diffVert = PdVector.subNew(shiftVert, m_origVertPosition[i]);
						// Displacement is measured from the position saved before the loop, not
						// from the previous iteration. So the total drift over all iterations
						// stays below epsilon, and a move that would exceed it is dropped.
						if(diffVert.sqrLength() < epsilonSquared) {
							m_pts.setVertex(i, shiftVert);
						}
					} else if((eValue.m_data[indexofmin] < tau) && (eValue.m_data[midIndex] > tau) && (eValue.m_data[indexofmax] > tau)){
						// planar patch
						PdVector vertPlanar = m2_3_3_planarPtPosUpdate(m_pts, radius, m_omega[i], i);
						PdVector LocationVert = PdVector.copyNew(m_pts.getVertex(i));
						// Only the fraction alpha of the offset along the normal is applied per
						// iteration. With alpha 0.1 and an offset of 0.5, the point moves 0.05.
						vertPlanar.multScalar(alpha);//alpha value for avoiding undersharpening!!
						LocationVert.add(vertPlanar);
						PdVector diffVert = PdVector.subNew(LocationVert, m_origVertPosition[i]);
						if(diffVert.sqrLength() < epsilonSquared) {
							m_pts.getVertex(i).add(vertPlanar);
						}
					} else {
						// corner point
						PdVector vertCorner = m2_3_1_cornerPtPosUpdate(m_pts, m_omega[i], i);
						PdVector diffVert = PdVector.subNew(vertCorner, m_origVertPosition[i]);
						if(diffVert.sqrLength() < epsilonSquared) {
							m_pts.setVertex(i, vertCorner);
						}
					}
			} //end of loop for each vertex
			
			// Update the neighbourhood only if the points are dynamic
			if (it < (numIt-1)) {
				if(!m_kdtreeOnce)
				{
					m_kdtree = new PuKdTree(m_pts);
					for(int i = 0; i < m_nov; i++) {
						 m_omega[i] = m_kdtree.getNearestNeighbors(i, -1, 2.5*radius, false);
					} 
				}
			 }
			PsDebug.showStatus(" Vertex Update " + (numItDenom > 0 ? ((double) it/numItDenom) * 100 : 100) + "% ...");
		}
		m_pts.update(m_pts);
		
		for(int i=0;i<m_pts.getNumVertices();i++)
		{
			m_geom.setVertex(i,m_pts.getVertex(i));
		}
		m_geom.update(m_geom);
		long entTime = System.currentTimeMillis(); // 2. end stamp
		System.out.println("Total time taken: " + (entTime - stTime)/1000.0); //3. write the time
		//Code for debugging
		import_ref = new PjImportModel();
		// The reference model is loaded from a fixed path relative to the working directory. The
		// comparison runs only when it and m_geom are PgElementSet with equal vertex and element counts.
		import_ref.load("model/devil/orig.obj"); // original file for comparison
		if((import_ref.getGeometry() instanceof PgElementSet) && (m_geom instanceof PgElementSet)
				&& ((PgElementSet)import_ref.getGeometry()).getNumVertices() == ((PgElementSet)m_geom).getNumVertices()
				&& ((PgElementSet)import_ref.getGeometry()).getNumElements() == ((PgElementSet)m_geom).getNumElements()) {
		PgElementSet geom_ref = (PgElementSet)import_ref.getGeometry();
		PgElementSet geom_comp = (PgElementSet)m_geom;
	    PgElementSet allGeometries[] = new PgElementSet[2];
	    allGeometries[0] = geom_ref; 
	    allGeometries[1] = geom_comp;	  
		L2Metric(allGeometries); 	// For shrinkage
		}
	}
	
	public void L2Metric(PgElementSet[] allGeometries) {
	    PgElementSet geomRef;	  
	    geomRef = allGeometries[0];		 
	   
	    PgElementSet.triangulate(geomRef);			    
	    int noe = geomRef.getNumElements();
	    geomRef.makeElementNormals();						     
	    PgVertexStar s = new PgVertexStar();					    		

	    // Only index 1 is compared against the reference. Comparison is by index, so both sets
	    // need the same vertex and element numbering and counts.
	    for (int n = 1; n < 2; n++)	    {
	    	PgElementSet geomComp = allGeometries[n];  
	    	PgElementSet.triangulate(geomComp);
	    	int nov = geomComp.getNumVertices();
	    	geomComp.makeElementNormals();
	    	
	    	PdVector surfaceArea = new PdVector(nov);
			PiVector elemPerVert = PgVertexStar.getElementPerVertex(geomComp);
			PdVector areaComp = new PdVector(nov);
			

	    	for (int i = 0; i < nov; i++) {
	    		s.makeVertexStar(geomComp,i,elemPerVert.m_data[i]);
	    		PiVector noeVect = s.getElement();
	    		int sizenoe = noeVect.getSize();
				double area = 0;
				for (int k = 0; k < sizenoe; k++)
					if(noeVect.m_data[k] != -1)
						area = area + geomComp.getAreaOfElement(noeVect.m_data[k]);
				areaComp.m_data[i] = area;
	    	}
	    	
			PdVector angDev = new PdVector(noe); // Error vector 
			
			PdVector angDevVert = new PdVector(nov);
			
			for(int i=0; i< nov; i++) {
				double angle1 = PdVector.angle(geomRef.getVertexNormal(i),geomComp.getVertexNormal(i));
				// Angles are treated as degrees and normal orientation is ignored. A flipped
				// normal at 170 counts as 10.
				double angle2 = Math.abs(180-angle1);
				angDevVert.m_data[i] = Math.min(angle1, angle2);
			}
			
			double compVertavg = 0;
			for (int i = 0; i < nov; i++) {
				compVertavg = compVertavg + geomComp.getVertex(i).sqrLength() ;
			}
			compVertavg = compVertavg/nov;
			
			double refVertavg = 0;
			int noveref = geomRef.getNumVertices();
			for (int i = 0; i < noveref; i++) {
				refVertavg = refVertavg + geomRef.getVertex(i).sqrLength() ;
			}
			refVertavg = refVertavg/noveref;
			
			for(int i=0; i< noe; i++) {
				// Each element's angular error is weighted by its area in the compared set. The
				// sum is divided by total area when printed.
				angDev.m_data[i] = geomComp.getAreaOfElement(i)*PdVector.angle(geomRef.getElementNormal(i),geomComp.getElementNormal(i));
			} 
			System.out.println(" MSAE vertex based: " + angDevVert.average());
			// This is the difference of mean squared distances from the origin. A positive value
			// means the compared set lies closer to the origin on average.
			System.out.println(" Shrinakage vert based: "+(refVertavg-compVertavg));
			System.out.println(" MSAE: "+ angDev.sum()/geomComp.getArea()+" max: "+angDev.max()+" index: "+angDev.indexOfAbsMax());
	    }
	}
	/**************************************************************
	 * For the original algorithm								*
	 * ------------------------------------------------------- 	*
	 * Using equation (2) of the original formulation,			*
	 * calculates V_iV_i^T with									*
	 * a binary weight, independent of the distance of the 		*
	 * neighbouring vertex 										*
	 *************************************************************/
	public PdMatrix m2_1_1_calculateVNVT(PgPointSet pts, int vertInd, double rho)
	{
		// 1. initialize a zero matrix
		PdMatrix covMat = new PdMatrix(3, 3);
		// 2. initialize the weightSum;
		double weightSum = 0.0;
		
		//4. Get vertex positions for vertex vertInd
		PdVector posVert = pts.getVertex(vertInd);
		//5. Get vertex normal for vertex vertInd
		PdVector centerVertNormal = pts.getVertexNormal(vertInd);
				
		int non = m_omega[vertInd].getSize(); //number of neighbours
		
		for(int j=0; j<non; j++)
		{
			int nInd = m_omega[vertInd].getEntry(j);
			//7. get the vertices of the neighbours
			PdVector nPVec = pts.getVertex(nInd);
			//8. get the vertex normal of the neighbour
			PdVector neighVertNormal = pts.getVertexNormal(nInd);
			
			//9. calculating the innder dot product
			double angle = PdVector.dot(centerVertNormal, neighVertNormal);
			helper_calculateCovarMatrix(neighVertNormal);
			
			// Neighbours failing the rho test add a zeroed matrix and are not counted, so the
			// result averages only accepted neighbours. With none accepted, the zero matrix is
			// returned.
			if(angle > rho) weightSum++; // add a weight defined only by the rho binary LBP
			else m_covMatVec.multScalar(0);
			
			covMat.add(m_covMatVec); // adding all the ouputs for every k neighbourhood of the vertex		
		}
		if (weightSum != 0) covMat.multScalar(1/weightSum);
		return covMat;
	}
	public PdMatrix m2_1_2_binaryOptimization(PdMatrix mat, double tau)
	{
		PdVector eValue = new PdVector(3);
		PdVector[] eVector = PdVector.realloc(null, 3, 3);
		PdMatrix optMat = new PdMatrix(3,3);
		PnJacobi.computeEigenvectors(mat, 3, eValue, eVector);
		
		int indexofmin = eValue.indexOfMin();
		int indexofmax = eValue.indexOfMax();
		
		// Eigen Value update (thresholding)
		if(eValue.m_data[indexofmin]<tau) eValue.m_data[indexofmin] = 0;
		else eValue.m_data[indexofmin] = 1;
		eValue.m_data[indexofmax] = 1;
		// The same index arithmetic as in pointSetDenoising: this relies on min and max being
		// different indices.
		int midIndex = 3 - indexofmax - indexofmin ;	
		if(eValue.m_data[midIndex]<tau) eValue.m_data[midIndex] = 0;
		else eValue.m_data[midIndex] = 1;
		
		for(int j=0;j<3;j++)
		{
			PdMatrix local = new PdMatrix(3,3);	
			for(int k=0;k<3;k++)
			{
				for(int m=0;m<3;m++) local.m_data[k][m] += eVector[j].m_data[k]*eVector[j].m_data[m];				
			}
			local.multScalar(eValue.m_data[j]);
			optMat.add(local);
		}
		return optMat;
	}
	public PdVector m2_1_3_normalUpdate(PdMatrix covMat, PdVector vertexNormal, double d)
	{
		// The result is normalize(C*n + d*n). A larger d keeps the result closer to the old
		// normal, and a zero C returns n unchanged up to length.
		PdVector upVec = PdVector.copyNew(vertexNormal);
		upVec.leftMultMatrix(covMat);
		upVec.add(d, vertexNormal);
		upVec.normalize();
		return upVec;
	}
	/**********************************************************
	 * Calculates V_iV_i^T with only positive contributions 	*
	 * (here angle > rho) choosing only non-zero neighbourhoods*
	 **********************************************************/
	public PdMatrix m2_2_calculateCovarMatrixFeatureDetection(PgPointSet pts, PiVector omega, int vertInd, double rho)
	{
		// 1. initialize a zero matrix
		PdMatrix covMat = new PdMatrix(3, 3);
		// 2. Get vertex positions for vertex vertInd;
		PdVector vertex = pts.getVertex(vertInd);
		//5. Get vertex normals for vertex vertInd
		PdVector centerVertNormal = pts.getVertexNormal(vertInd);
		
		// 3. initializing the PuQueue to store the points in 
		PuQueue featurePoints = new PuQueue(0);
		// The vertex itself is always queued, so nofp is at least 1 and the centroid is always
		// defined.
		featurePoints.enqueue(vertInd);
		
		int non = omega.getSize(); //number of neighbours
		
		for(int j=0; j<non; j++)
		{
			int nInd = omega.getEntry(j);
			//7. get the vertices of the neighbours
			PdVector locVert = pts.getVertex(nInd);
			//8. get the vertex normal of the neighbour
			PdVector neighVertNormal = pts.getVertexNormal(nInd);
			
			//9. calculating the outer dot product
			PdVector.subNew(locVert, vertex);
			double angle = PdVector.dot(centerVertNormal, neighVertNormal);
			
			// Only neighbours whose normal is within the rho cosine of the centre normal become
			// feature points. rho 0.9 admits deviations up to about 25.8 degrees.
			if(angle>rho)
			{
				featurePoints.enqueue(nInd);
			}			
				
		}
		
		
		// getting the set of feature point here
		int nofp = featurePoints.getNumEntries();
		PdVector[] featurePointVec = PdVector.realloc(null, nofp, 3);
		PdVector[] featurePointNorm = PdVector.realloc(null, nofp, 3);
		
		//initialize the centroid of the feature points
		PdVector centroidFeature = new PdVector(3); 
		PdVector locfeature = new PdVector(3);
		//index of the vertex in the feature points
		for(int i = 0; i < nofp; i++){
			//temporary index for each feature point taken from the queue
			int featureIndex = featurePoints.extractLast();
			locfeature = m_pts.getVertex(featureIndex);
			// storing the f_p's normals
			featurePointNorm[i] = m_pts.getVertexNormal(featureIndex);
			
			// omega_Fz, the geometric centroid of the feature points
			centroidFeature.add(locfeature);
			featurePointVec[i] = locfeature;
			
		}
		//Determining the centroid=sum/(total no: of points)
		centroidFeature.multScalar(1.0/nofp);
		for(int i=0; i< nofp; i++)
		{
			// covariance of the feature points around their geometric centroid(m_Fz)
			PdVector diff = PdVector.subNew(centroidFeature, featurePointVec[i]);
			helper_calculateCovarMatrix(diff);
			
			// summing up all the grand matrices to calculate the total weighted summation
			covMat.add(m_covMatVec);
		}
		if (nofp != 0) covMat.multScalar(1.0/nofp);
		return covMat;
		
	}
	
	
	/**
	 * Corner Patch Vertex repositioning algorithm.
	 * @param pts, the input point set
	 * @param omega, index vector for the neighbourhood per vertex
	 * @param vertInd, vertex index
	 * @return PdVector output, final position of the vertex vertInd;
	 */
	public PdVector m2_3_1_cornerPtPosUpdate(PgPointSet pts, PiVector omega, int vertInd)
	{
		// declaring the sum and coVarVecMult
		PdMatrix coVarSum = new PdMatrix(3, 3); // is actually L_i
		PdVector coVarVecMult = new PdVector(3); // is actually R_i
		
		//1. Get vertex positions for vertex vertInd
		PdVector vertex = pts.getVertex(vertInd);
		
		int non = omega.getSize(); //number of neighbours
		
		for(int j=0; j<non; j++)
		{
			int nInd = omega.getEntry(j);
			//7. get the vertices of the neighbours
			PdVector locVert = pts.getVertex(nInd);
			//9. calculating the outer dot product RHS
			PdVector locOut = new PdVector(3);
			PdVector.subNew(vertex, locVert);	
			
			//8. get the vertex normal of the neighbour
			PdVector neighVertNormal = pts.getVertexNormal(nInd);
			
			// Adding the inner product matrix for the neighbours
			helper_calculateCovarMatrix(neighVertNormal);
			
			// Coefficients (to ignore LHS of the coefficient in equation (4)
			// Ignoring this as p_k vectors extracted from the feature planes are constrained to 
			// change only along the plane normal to begin with !
			coVarSum.add(m_covMatVec);
			
			// calculating V_i*P_i again!!
			m_covMatVec.leftMultMatrix(locOut, locVert);
			coVarVecMult.add(locOut);
			
		}
		// The result is the point minimising squared distances to the neighbours' tangent planes.
		// The sum of n*n^T is only invertible when the neighbour normals span three directions.
		coVarSum.invert();
		PdVector updatedVert = new PdVector(3);
		coVarSum.leftMultMatrix(updatedVert, coVarVecMult); // the final position of the vertex
		
		return updatedVert;
		
	}
	
	
	public PdVector m2_3_2_edgePtPosUpdate(PgPointSet pts, PiVector omega, int vertInd, PdVector planeNormal)
	{
		// declaring the sum and coVarVecMult
		PdMatrix coVarSum = new PdMatrix(3, 3); // is L_i 
		// 1. adding the outer product of the plane normal to the sum
		helper_calculateCovarMatrix(planeNormal);
		coVarSum.add(m_covMatVec);
		
		PdVector coVarVecMult = new PdVector(3); // is actually R_i
		
		//1. Get vertex positions for vertex vertInd
		PdVector vertex = pts.getVertex(vertInd);
		PdVector locOutp = new PdVector(3);
		// 2. Adding first term in "R_i" using LHS of the coefficient in equation (4)
		m_covMatVec.leftMultMatrix(locOutp, vertex);
		coVarVecMult.add(locOutp);
		
		int non = omega.getSize(); //number of neighbours
		
		for(int j=0; j<non; j++)
		{
			int nInd = omega.getEntry(j);
			//7. get the vertices of the neighbours
			PdVector locVert = pts.getVertex(nInd);
			//9. calculating the outer dot product RHS
			PdVector locOut = new PdVector(3);
			PdVector mVec = PdVector.subNew(locVert, vertex);
			// calculating the component of (p_j - p_i) in the feature plane
			double locProjVert = PdVector.dot(planeNormal, mVec);
			PdVector newLocProjVec = PdVector.copyNew(planeNormal);
			newLocProjVec.multScalar(locProjVert);
			// This moves p_j into the plane through p_i with normal u. For example, u=(0,0,1), p_i
			// z 0 and p_j=(1,0,2) give (1,0,0).
			PdVector projectedVert = PdVector.subNew(locVert, newLocProjVec);
			
			//8. get the vertex normal of the neighbour
			PdVector neighVertNormal = pts.getVertexNormal(nInd);
			//NB: have to subtract out the components of the normal contained within the plane since 
			//these component require P_k coefficients, and only the non-planar component of the normal
			//should be used as a coefficient for the Wachspress coordiantes
			PdVector locVertNormVec=new PdVector(3);
			// Removing the u component leaves only the in-plane part of the neighbour normal, so
			// these terms cannot move the vertex along u.
			locVertNormVec.multScalar(planeNormal, PdVector.dot(planeNormal, neighVertNormal));
			
			// proj(n_k) = n_k - n_k.u * u
			PdVector projectedNormal = PdVector.subNew(neighVertNormal, locVertNormVec);
			
			// Adding the inner product matrix for the neighbours
			helper_calculateCovarMatrix(projectedNormal);
			
			// Coefficients (to add the RHS of the coefficient in equation (4))
			
			// calculating V_i*P_i again!!
			coVarSum.add(m_covMatVec);
			m_covMatVec.leftMultMatrix(locOut, projectedVert);
			coVarVecMult.add(locOut);
			
			
		}
		coVarSum.invert();
		PdVector updatedVert = new PdVector(3);
		
		coVarSum.leftMultMatrix(updatedVert, coVarVecMult);
		// the final position of the vertex
		
		return updatedVert;
	}	
	public PdVector m2_3_3_planarPtPosUpdate(PgPointSet pts, double radius, PiVector omega, int vertInd){
		double weightSum = 0f;
		double weightTotal = 0f;
		
		PdVector vertex = pts.getVertex(vertInd);
		// The normal is cloned so that scaling it does not change the stored vertex normal.
		PdVector centerVertNormal = (PdVector)pts.getVertexNormal(vertInd).clone();
		
		int non = omega.getSize(); //number of neighbours
		for(int j=0; j<non; j++)
		{
			int nInd = omega.getEntry(j);
			//7. get the vertices of the neighbours
			PdVector locVert = pts.getVertex(nInd);
			
			//9. calculating the outer dot product
			PdVector diffVert = PdVector.subNew(locVert, vertex);
			
			//8. get the vertex normal of the neighbour
			PdVector neighVertNormal = pts.getVertexNormal(nInd);
			
			// weights from the normal difference and the distance to the neighbour
			PdVector angleDiff = PdVector.subNew(centerVertNormal, neighVertNormal);
			double angleNormPlane = (double)PdVector.dot(centerVertNormal, diffVert);
			// Both weights are Gaussians in units of radius. A neighbour at distance radius/2 gets
			// distance weight exp(-1), about 0.368, and a normal difference of radius/2 gets
			// exp(-2).
			double weightAngle = (double) Math.exp(-1*angleDiff.sqrLength()*8/(radius*radius));
			double weightDist = (double) Math.exp(-1*diffVert.sqrLength()*4/(radius*radius));
			weightSum += angleNormPlane*weightDist*weightAngle;
			weightTotal += weightDist*weightAngle;
			
		}
		// The return value is the centre normal scaled by the weighted mean signed distance of the
		// neighbours from the tangent plane.
		double weighFac = weightSum/weightTotal;
		centerVertNormal.multScalar(weighFac);
		
		return centerVertNormal;
	}
	
	/**
	 * This function computes the outer product of a vector !
	 * m_covMatVec is just a helper member to avoid recreating the matrix again and again
	 * @param vec is the vector input
	 * 
	 */
	public void helper_calculateCovarMatrix(PdVector vec)
	{
		// m_covMatVec is one shared scratch matrix that every call overwrites. Callers must add or
		// multiply with it before the next call, as every method here does right after calling.
		int size = vec.getSize();
		if (m_covMatVec == null) {
			m_covMatVec = new PdMatrix(size,size);
		}
		if (m_covMatVec.getNumCols() != size || 
				m_covMatVec.getNumRows() != size) {
			m_covMatVec.setSize(size);
		}
		for(int k = 0; k < size; k++) {
			for(int m = 0; m < size; m++) {
				m_covMatVec.m_data[k][m] = vec.m_data[k]*vec.m_data[m];
			}
		}
	}
	
	/**
	 * Helper function to calculate the k neighbourhood radius
	 * @return double radius, sum of distances to the k closest neighbours divided by their number
	 */
	
	public double helper_averageKNNDistance()
	{
		double dist = 0f;
		int k = m_numKnn.getValue(); // number of nearest neighbours
		
		int nov = m_pts.getNumVertices();
		int num = 0;
		for (int i=0; i<nov; i++){
			// This uses a count query (k neighbours, radius -1), unlike the radius queries used
			// elsewhere. It needs m_kdtree built on the current m_pts.
			for(int j: m_kdtree.getNearestNeighbors(i, k, -1, false).m_data){
				dist += PdVector.dist(m_pts.getVertex(i), m_pts.getVertex(j));
				num++;
			}
		}
		// The result is the mean distance over all points and their k neighbours. With 2 points, k
		// 1 and a distance of 1, it gives 1. k of 0 queries all points.
		if (num > 0)
			dist /= num;
		
		return dist;
	}
	
	/**
	 * Catches update events of parts of the graphical user interface.
	 * @param event details that trigger an update.
	 */
	
	public boolean update(Object event) {
		if (event == m_tau) {
			System.out.println(" Current Value of BEO Threshold: " + m_tau.getValue());
			return true;
		}
		else if (event == m_numIteration) {
			System.out.println(" Number of iterations : " + m_numIteration.getValue());
			return true;
		}
		
		else if (event == m_rho) {
			System.out.println(" Neighbourhood LBP Threshold : " + m_rho.getValue());
			return true;
		}
		
		else if (event == m_epsilon) {
			System.out.println(" Deviation Constraint : " + m_epsilon.getValue());
			return true;
		}
		else if (event == m_d) {
			System.out.println(" Normal denoising damping factor: " + m_d.getValue());
			return true;
		}
		else if (event == m_numKnn) {
			System.out.println(" Number of nearest neighbours: " + m_numKnn.getValue());
			// The radius follows a change of k, but epsilon keeps its value until the next setUp.
			m_radius = helper_averageKNNDistance();
			return true;
		}
		else if (event == m_alpha) {
			System.out.println(" Vertex repositioning step size: " + m_alpha.getValue());
			return true;
		}
		else return super.update(event);
	}
	
	/**
	 * Colours the current geometry's vertex color based on given messure.
	 */
	public void cosmetics_colorVertexBasedOn(){
		PdVector baseNormal = m_pts.getVertexNormal(0);
		PdVector angleDiff = new PdVector(m_nov);
		// declaring the calculated l_2 norm of the point set
		double l2Norm = 0.0;
		for(int i = 0; i < m_nov; i++){
			// This is 1 where a normal matches vertex 0's normal and -1 where it is opposite.
			angleDiff.m_data[i] = PdVector.dot(baseNormal,m_pts.getVertexNormal(i));
			//calculating the l_2 norm
			l2Norm += m_pts.getVertex(i).length();
			
		}
		cosmetics_vecFieldVisCons(m_pts, angleDiff,"angleDiff");
		System.out.println("L2-Norm: "+ l2Norm/m_nov);
	}	
	/**
	 * This function visualizes constant values per vertex as colors on the geometry
	 * @param geom, geometry to be visualized
	 * @param vec, PdVector of the values to be visualized on the geometry
	 */		
	public void cosmetics_vecFieldVisCons(PgPointSet pts, PdVector vec, String name)
	{
		// Visualizing the update vectors as a vector Field
		PgVectorField vf = new PgVectorField(1);
		int nov = pts.getNumVertices();
		vf.setBasedOn(0);
		pts.addVectorField(vf);
		vf.setName(name);
		vf.setGeometry(pts);
		vf.setNumVectors(nov);
		for(int k=0; k<nov; k++) {
			vf.setVector(k, vec.m_data[k]);
		}
		pts.update(pts);
	}	
	/**
	 * Sets neighbourhoud computation once or each iteration configuration variable.
	 * @param bool enabling neighbourhood computation once.
	 */		
	public void setKdTreeOnce(boolean bool)
	{
		m_kdtreeOnce = bool;
		if(bool){
			System.out.println(" Process kdtree and queries once.");
		}else{
			System.out.println(" Process kdtree and queries in each iteration.");
		}
	}
	
	public void load(String filepath) {
			// m_defFileName is static and the default constructor puts the code base in front of it,
			// so a file of the code base becomes the model of later instances, kept relative to it.
			String codeBase = PsConfig.getCodeBase();
			if (codeBase != null && filepath.startsWith(codeBase))
				m_defFileName = filepath.substring(codeBase.length());
			m_import.load(filepath);
			if( (m_import.getGeometry() instanceof PgElementSet) ||
					(m_import.getGeometry() instanceof PgPointSet) ||
					(m_import.getGeometry() instanceof PgPolygonSet) ) {
				addGeometry( m_import.getGeometry());
				fitDisplays();
		}
		setUp();	
	}
}
