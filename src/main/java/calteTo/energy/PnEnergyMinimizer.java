package calteTo.energy;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuMath;

import jvx.numeric.PnConjugateGradient;
import jvx.numeric.PnEnergy;
import jvx.numeric.PnJacobi;

/**
* A Minimizer, enclosing PnEnergy.
* 
**/
public class PnEnergyMinimizer extends PsObject implements Runnable {

	// Energy types
	public static final int DIRICHLET	= 1;
	public static final int	AREA		= 2;
	public static final int	CONFORMAL	= 3;
	public static final int	SPRING      = 4;
	public static final int ALIGNMENT   = 5;
	public static final int VOLUME      = 6;
	public static final int GAUSS		= 7;
	
	
	/**
	 * Surface on which the optimal solution is searched. 
	 */
	protected PgElementSet m_domain;
	/**
	 * Surface, coordinates adapted during minimization to current solution.
	 */
	protected PgElementSet m_surface;
	/**
	 * Vector field showing current gradient.
	 */
	protected PgVectorField m_vf;

	/**
	 * Hessian matrix.
	 */
	protected PdMatrix m_hessian;

	// ------------- options for algorithm -------------
/**
 * True if energy evaluations should be logged on console.
 */
protected boolean m_bLogEnergy 			= false;
/**
 * True if gui should be reduced in order to speed up.
 */
protected boolean m_bReduceRedraw   	= false;
/**
 * True if minimizer should update normals of surface at each step.
 */
protected boolean m_bUpdateNormals  	= false;
/**
 * True if minimizer should update domain at each step.
 */
protected boolean m_bUpdateDomain	    = true; 
/**
 * Eigensolver used for spectra.
 */
protected PnJacobi m_jacobi 			= new PnJacobi();
/**
 * True if marked vertices should be fixed in the geometry optimization.
 */
protected boolean m_bFixMarkedVertices  = true;
	
	/**
	 * Object vector of surface coordinates. Vector assembled 
	 * diff coordinates in axis direction.
	 */
	protected PdVector			m_coord;
	/**
	 * Conjugate Gradient method for minimization.
	 */
	protected PnConjugateGradient m_cgMethod;
	/**
	 * Energy to minimize.
	 */
	protected PnEnergy		    m_energy;
	/**
	 * Number of loop cycles to perform.
	 */
	protected int 				m_numLoops;
	/**
	 * Current number of loop cycles.
	 */
	protected int 				m_currLoop;
	/**
	 * Accuracy of minimizer.
	 */
	protected double 			m_cgEps;

	/**
	 * Starting Energy.
	 */
	protected double			m_initialEnergy;
	/**
	 * Energy after optimization.
	 */
	protected double			m_finalEnergy;
	/**
	 * Number of Iteration steps during minimization.
	 */
	protected int			    m_numIterations;
	/**
	 * Thread for minimizer running in a parallel way.
	 */
	protected Thread			m_thread;

	/**
	 * Eigenvectors of hessian.
	 */
	protected PdVector[] m_eVector;
	/**
	 * Eigenvalues of hessian.
	 */
	protected PdVector m_eValue;
	/**
	 * Array which stores sorted index into m_eValue. 
	 * m_evSortInd[i] points to eigenvalue with  i-smallest eigenvalue.
	 */
	protected int[]	m_evSortInd;

	// ------------- options for spectral analysis -------------
	
	/**
	 * True if id-quadratic hessian matrix should be adapted to L2-quadratic form of eigenvalue problem.
	 */
	protected boolean m_bHessianIsL2Normalized = true;
	/**
	 * True if FixedVertex condition on the energy should be considered in the eigenvalue analysis.
	 */
	protected boolean m_bUseConstrainMatrix = false;
	
	/**
	 * Initial step size for one-step minimization.
	 */
	protected double m_step = 1e-2;
	
	/**
	 * Constructor, initializing a minimizer for energy evaluation.
	 */
	public PnEnergyMinimizer () {
		super();
		m_cgMethod = new PnConjugateGradient();
		m_energy = null; // to be set by subclass.
		m_coord = new PdVector();
		// init runs here only for this exact class. A subclass must call init itself, or
		// m_numLoops stays 0 and start never launches a thread.
		if (getClass() == PnEnergyMinimizer.class)
			init();
	}
	
public void init () {
	super.init();
	// Any running minimization is stopped before the defaults are reset.
	stop();
	m_numLoops        = 1;						// default value
	m_initialEnergy     = Double.NaN;			// to be computed
	m_finalEnergy     = Double.NaN;			    // to be computed
	m_cgEps           = 1.0e-10;				// default value
	// Registering here is what makes update receive events with event == m_jacobi.
	m_jacobi.addUpdateListener(this);
	showNone();
}

/**
 * Update method listen to surface and update if it has changed. 
 */
public boolean update(Object event) {
	PsDebug.notify("called");
	if(m_domain != null &&  m_domain == event){
		PsDebug.notify("event = m_domain");
		return super.update(this);
	}
	// A change of eigensolver settings discards the stored spectrum and vector fields.
	if( m_domain != null && event == m_jacobi ){
		showNone();
		m_domain.update(m_domain);
	}
	return super.update(event);
}

/**
 * Returns true if geometric Energy is set.
 */
public boolean hasEnergy()		{ 
		if (m_energy != null) return true;
		else return false;
}
/**
 * Returns energy to be minimized.
 */
public PnEnergy getEnergy()			{ 
	return m_energy;
}
public void setEnergy(PnEnergy energy) { 
	m_energy   	= energy;
	// Without a surface the energy is only stored; setSurface binds it later.
	if(m_surface != null) {
		m_energy.setFixMarkedVertices(isEnabledFixVertices());
		m_energy.setEnabledConstrainMatrix(isEnabledConstrainMatrix());
		m_energy.setSurface(m_domain, m_surface);
		m_initialEnergy 	= m_energy.eval          (m_coord);
		m_finalEnergy	 	= m_initialEnergy;
	}	
	showNone();
}

/**
 * Returns true if marked vertices are fixed.
 */
public boolean isEnabledFixVertices()		{ 
	return m_bFixMarkedVertices;
}
/**
 * Determines if marked vertices should be fixed. 
 * If not set as fixed they still can be moved on the hull. 
 * @param flag	true or false
 */
public void setEnabledFixVertices(boolean flag) { 
	if(m_bFixMarkedVertices == flag) return;
	m_bFixMarkedVertices = flag; 
	if(m_energy != null) m_energy.setFixMarkedVertices(flag);
}
/**
 * Returns true if constrain matrix is used.
 */
public boolean isEnabledConstrainMatrix()		{ 
	return m_bUseConstrainMatrix;
}
/**
 * Determines if vertices should be fixed given by 'FixedVertex'
 * attribute of vertices. If not set as fixed they still can 
 * be moved on the hull. 
 * @param flag	true or false
 */
public void setEnabledConstrainMatrix(boolean flag) { 
	m_bUseConstrainMatrix = flag;
	showNone();
	if(m_energy != null){
		m_energy.setEnabledConstrainMatrix(flag);
		// The surfaces are passed again so the energy sees them under the new flag.
		m_energy.setSurface(m_domain,m_surface);
	}
}

/**
 * Sets the up/downdate status for the domain to be optimized.
 * @param flag	   Determines if domain should be updated at each minimizer step.
 */
public void enableUpdateDomain(boolean flag) { 
	m_bUpdateDomain = flag;
}

/**
 * Returns the domain surface on which the optimal solution is searched. 
 * This is the corresponding image space for the mimimization algorithm.
 * @return	domain    Domain surface corresponding to image of surface.
 */
public PgElementSet getDomain()         { 
	return m_domain; 
}

/**
 * Returns the surface on which the optimal solution is searched. 
 * When created the surface coincides with the domain surface.
 * The surface is the image space of the minimization algorithm.
 * @return	surface    Surface on which the shape with minimized energy is found.
 */
public PgElementSet getSurface()         { 
	return m_surface; 
}

/**
 * Set a new domain and on which a surface is searched,
 * such that the surface image minimizes the Energy.
 *  
 * @param domain	Domain for parametrization of the surface (of same vertex size). 
 * @param surface	Triangulation of surface to be optimized.
 * @return          true if surface is acceptable.
 */
public boolean setSurface(PgElementSet domain, PgElementSet surface) {
	PsDebug.notify("called");
	if(surface == null){
		PsDebug.error("missing surface", this);
		return false;
	}
	// The check is on element count, not vertex count; a mismatching domain is overwritten with a
	// copy of the surface.
	if(domain != null && domain.getNumElements() != surface.getNumElements()) 
		domain.copy(surface);
	// store surface
	synchronized(this){
		// Holds the same monitor as minimizeStep, so the surfaces cannot be swapped during a step.
		m_domain   	 = domain;
		m_surface    = surface; 
		if(m_bUpdateNormals){
			// Normals are rebuilt unless an energy is set that is both tangential and normal.
			if(m_energy == null) surface.makeVertexNormals();
			else if (!m_energy.isTangential() || !m_energy.isNormal()) surface.makeVertexNormals();
		}
		
		// update vector field
		m_vf = (PgVectorField) m_surface.getVectorField(PsConfig.getMessage(45053));
		if (m_vf != null)	m_vf.setGeometry(m_surface);
		else showNone();
		
		// update energy
		int dim = m_surface.getDimOfVertices();
		int nop = m_surface.getNumVertices();
		PdVector vertex[] = m_surface.getVertices();
		// Flat layout: component k of vertex i sits at index i*dim+k. For example, with dim 3,
		// vertex 2 component 1 is at index 7.
		m_coord.setSize(dim*nop);
		
		int i, k;
		
		int ipos=0;
		for (i= 0; i < nop;  i++){
			for(k=0; k<dim; k++)
				m_coord.m_data[ipos++] = vertex[i].m_data[k]; 
		}
		
		// NaN marks the energies as unknown until an energy has evaluated them.
		m_initialEnergy = Double.NaN;			    // to be computed
		m_finalEnergy   = Double.NaN;			        // to be computed
		if (m_energy != null){
			// On rejection the new domain and surface stay stored and the energies stay NaN.
			if(!m_energy.setSurface(domain,surface)) return false;
			m_initialEnergy 	= m_energy.eval          (m_coord);
			m_finalEnergy	 	= m_initialEnergy;
		}
	}
	updatePanels(this);
	return true;
}

/** 
 * Sets number of loops to repeat optimization if it is running.
 */
 public void setNumLoops (int numLoops)	{ 
 	m_numLoops = numLoops; 
 }
 
/**
 * Minimizes Energy by using the corresponding conjugate gradient method
 * in a separate thread.
 * @return      energy value of the last finished minimization
 */
public double minimize () {
	PsDebug.notify("Minimization in progress ....");
	// The thread runs on its own, so this returns the energy of an earlier run, or NaN, not the
	// result of this one.
	start();
	PsDebug.notify("\t       minimization thread started ...");
	return m_finalEnergy;
}

/** 
 * Minimize a single step of the optimization algorithm.
 */
private void minimizeStep () {
	// Geometry is about to change, so any computed spectrum no longer applies.
	m_eVector = null;
	m_eValue = null;
	
	if(m_surface == null){
		PsDebug.warning("missing elementSet");
		return;
	}
	// recompute surface if it has changed.
	synchronized(this){
		
		m_energy.initSurface(m_domain,m_surface);
		m_initialEnergy 	= m_energy.eval          (m_coord);
		m_finalEnergy	 	= m_initialEnergy;

		if(m_bLogEnergy)
			PsDebug.message("\t "+PsConfig.getMessage(63009)+" = "+ m_initialEnergy);
		if(!m_bReduceRedraw) updatePanels(this);
		// m_coord holds the minimized coordinates afterwards and is copied into the vertices
		// below.
		m_finalEnergy = m_cgMethod.dfrprmn(m_coord, m_cgEps, m_energy);
		if(!m_bReduceRedraw) updatePanels(this);
		m_numIterations = m_cgMethod.getNumIterations();
		
		if( m_bLogEnergy)
			PsDebug.message("\t "+PsConfig.getMessage(63010)+"     = "+m_finalEnergy+" "+
					PsConfig.getMessage(63011)+" "+
					m_numIterations+" "+
					PsConfig.getMessage(63012));
		// write back coordinates into surface
		if(m_surface.getNumVertices()*m_surface.getDimOfVertices() != m_coord.getSize()) return;
		int i, k;
		PdVector[] vertex = m_surface.getVertices();
		int dim = m_surface.getDimOfVertices();
		int nop = m_surface.getNumVertices();
		int ipos=0;
		for (i= 0; i < nop;  i++){
			for(k=0; k<dim; k++)
				vertex[i].m_data[k] = m_coord.m_data[ipos++]; 
		}
		if(m_bUpdateNormals) m_surface.makeVertexNormals();
		if(m_surface.hasElementNormals()) m_surface.makeElementNormals();

		// also update domain if necessary
		if(	m_domain != null						&&
			m_bUpdateDomain   					&&
			m_domain != m_surface 				&& 
			m_domain.getNumVertices() == nop 	&& 
			m_domain.getDimOfVertices() == dim  
		  ) m_domain.copy(m_surface);
	}
}

/**
 * Set a flag on the GUI, if the domain (Triangulation of the Domain) should be
 * updated automatically during Optimization. Note, that the Domain and the
 * 'working' surface can have different triangulations as long as they have
 * the same vertex count.
 * @param flag flag if triangulation should be updated
 */
public void setUpdateDomain(boolean flag) {
	// Unlike enableUpdateDomain, turning this on copies the surface into the domain at once when
	// both have the same vertex count and dimension.
	if(m_bUpdateDomain == flag) return;
	m_bUpdateDomain = flag;
	if(	 flag										&&
		 m_domain != null							&&
		 m_surface != null							&&
		 m_domain != m_surface 						&&
		 m_domain.getNumVertices() == m_surface.getNumVertices() 	&& 
		 m_domain.getDimOfVertices() == m_surface.getDimOfVertices() ){ 
		m_domain.copy(m_surface);
	}
}

/**
 * Returns the initial stepsize used for quadratic convergence.
 * @return double Initial Stepsize.
 */
public double getInitialStepsize() {
	return m_step;
}

/**
 * Sets the initial stepsize used for quadratic convergence.
 * @param h double Initial Stepsize.
 */
public void setInitialStepsize(double h) {
	m_step = h;
}

	/** Do a single step with the steepest descent algorithm. 
	 * Quadratic convergence is assumed.*/
	public void step(){
		int i,k;
		int dim = m_surface.getDimOfVertices();
		int nop = m_surface.getNumVertices();
		PdVector vertex[] = m_surface.getVertices();
		PdVector gradient = null;
		// With m_step = 1e-2 and 15 tries, the smallest step tried is 1e-2 / 5^14, about 1.6e-12.
		final double fac = 5.; 
		m_initialEnergy 	= m_energy.eval        (m_coord);
		gradient = m_energy.evalGradient(m_coord,gradient);

		// perform line search:
		// at least quadratic convergence assumed.
		double h = m_step;
		int cnt = 0;
		int ipos;
		do {
			ipos=0;
			for (i= 0; i < nop;  i++){
				for(k=0; k<dim; k++){
					// Each trial starts again from the unmoved vertices, not from m_coord, so a
					// rejected trial never builds on another.
					m_coord.m_data[ipos] = vertex[i].m_data[k] - h*gradient.m_data[ipos];
					ipos++; 
				}
			}
			// h shrinks after it is used, so the logged h is one fifth of the accepted step, and
			// the failure warning multiplies by fac to report the last step tried.
			h /= fac; 
			m_finalEnergy = m_energy.eval(m_coord);
			cnt++;
		} while(cnt < 15 && m_initialEnergy <= m_finalEnergy);
		// This counts as success when the loop ended before the 15th try or when try 15 lowered
		// the energy.
		if(cnt < 15 || m_finalEnergy < m_initialEnergy){ // succeeded
			if( m_bLogEnergy)
				PsDebug.message("\t "+PsConfig.getMessage(63010)+"     = "+m_energy.eval(m_coord)+" "+
						PsConfig.getMessage(63013)+" h = "+h);
			ipos=0;
			for (i= 0; i < nop;  i++){
				for(k=0; k<dim; k++)
					vertex[i].m_data[k] = m_coord.m_data[ipos++]; 
			}
			if(m_bUpdateNormals) m_surface.makeVertexNormals();
			if(m_surface.hasElementNormals()) m_surface.makeElementNormals();
		} else {
			// restore old coordinates
			PsDebug.warning("unable to do a steepest descent with stepsize = "+(h*fac));
			// The vertices were never written during the search, so copying them back resets
			// m_coord to the start point.
			restoreCoords(m_coord,vertex,nop,dim);
			m_finalEnergy = m_initialEnergy;
		}
	}
	
	/** Restores old values of surface. */
	private void restoreCoords(PdVector coord, PdVector vertex[], int nop, int dim){
		int i,k;
		int ipos=0;
		for (i= 0; i < nop;  i++){
			for(k=0; k<dim; k++)
				coord.m_data[ipos++] = vertex[i].m_data[k]; 
		}
	}
	
	/** Starts the thread performing steepest descent steps instead of full minimizations.*/
	public void step(int numSteps){
		// Each loop of run then does one step(); the number of steps is m_numLoops.
		m_numLoops = numSteps;
		m_bUseSteps = true;
		start();
	}
	
	protected boolean m_bUseSteps = false;
	
public void printGradient(){
	PdVector gradient = m_energy.evalGradient(m_coord,null);
	int i, j;
	int dim = m_surface.getDimOfVertices();
	int nop = m_surface.getNumVertices();
	PdVector vertex[] = m_surface.getVertices();
	StringBuffer strBuf = new StringBuffer(PsConfig.getMessage(63014)+" =\n"); 
	// Width for the index column. For example, nop = 250 gives 4.
	int numDigits = Integer.toString(nop).length()+1;
	for (i= 0; i < nop;  i++){
		strBuf.append("\t [" + PuString.intToString(i,numDigits) + "] = {");
		strBuf.append(gradient.getEntry(i*dim));
		for (j=1; j<dim; j++){
			strBuf.append(", "+gradient.getEntry(i*dim+j));
		}
		if(vertex[i].hasTag(14)) strBuf.append("} Attr = { BND, ... }");
		strBuf.append("}\n");
	}
	PsDebug.message(strBuf.toString());
}

/**
 * Stop showing the eigenvector defined before. 
 * Removes all vector fields of the surface and discards the spectrum.
 */
public void showNone() {
	if(m_surface != null) m_surface.removeAllVectorFields();
	m_vf = null;
	m_eVector = null;
	m_eValue = null;
	m_evSortInd = null;
}

/** Shows the gradient as vector-field. Note that gradient is not necessarily
 * 		tangential to the surface and that it lives on vertices.*/
public void showGradient() {
	PdVector gradient = m_energy.evalGradient(m_coord,null);
	int dim = m_surface.getDimOfVertices();
	int nop = m_surface.getNumVertices();
	int k, i, ipos;
	
	// An existing field is looked up again by name on the surface; if it is no longer there, a new
	// one is made below.
	if(m_vf != null) {
		m_vf = (PgVectorField) m_surface.getVectorField(PsConfig.getMessage(45053));
	}
	if(m_vf == null) {
		m_vf = new PgVectorField(dim);
		m_vf.setName(PsConfig.getMessage(45053));
		m_surface.addVectorField(m_vf);
	}
	
	m_vf.setGeometry(m_surface);
	PdVector vec[] = m_vf.getVectors();

	ipos=0;
	for (i = 0; i < nop;  i++){
		for(k=0; k<dim; k++)
			vec[i].m_data[k] = gradient.m_data[ipos++]; 
	}
}

/**
 * Print out hessian matrix (only second derivatives). 
 */
public void printHessian(){
	m_hessian = m_energy.evalHessian(m_hessian);
	PsDebug.message(PsConfig.getMessage(63015)+" = \n"+ m_hessian.toString());
}

/**
 * Computes subroutine for eigenvector computation.
 * @return Number of eigenvectors if succesful, -1 otherwise.
 */
public int computeEigenvectors(){
	PdMatrix ch;
	
	PsDebug.message(PsConfig.getMessage(63016)+" ...");
	
	// allocate Storage
	if (m_eValue  == null) m_eValue = new PdVector();
	
	PsDebug.message("\t"+PsConfig.getMessage(63017)+"      = "+ m_bHessianIsL2Normalized);
	PsDebug.message("\t"+PsConfig.getMessage(63018)+" = "+ m_bUseConstrainMatrix);
	PsDebug.message("\t... "+PsConfig.getMessage(63019)+"           = "+ m_energy.isUseConstrainMatrix());

	
	int noip;
	if (m_bHessianIsL2Normalized){
		PsDebug.message("\t" + PsConfig.getMessage(63030));
		
		// In the L2 path the energy supplies the spectrum directly; the Hessian and constrain
		// matrix are not assembled here.
		m_eVector = m_energy.getSpectrum(m_eValue, m_eVector);
		
		PsDebug.message("\t" + PsConfig.getMessage(63031));

		noip = m_eValue.getSize();
		
		// sort the spectrum
		m_evSortInd = new int [noip];
		// After sorting, m_evSortInd[0] is the index of the smallest eigenvalue.
		PuMath.heapsort(noip, m_eValue.m_data, m_evSortInd);
	} else {
		
		PsDebug.message("\t"+PsConfig.getMessage(63030));
		m_hessian = m_energy.evalHessian(m_hessian); 
		PsDebug.message("\t"+PsConfig.getMessage(63031));
		
		noip = m_hessian.getSize();
		// A size of -1 signals a non-square matrix.
		if( noip == -1) {
			PsDebug.message("\t..."+PsConfig.getMessage(63020));
			PsDebug.error("Hessian is non-square matrix", m_hessian);
			return -1;
		}
		
		if(m_energy.isUseConstrainMatrix()) {
			PsDebug.message("\t"+PsConfig.getMessage(63032));
			PdMatrix constrain = m_energy.getConstrain();
			ch = new PdMatrix(noip);
			// This forms constrain transposed times hessian times constrain: ch holds
			// hessian*constrain, and the product below overwrites m_hessian with the projected
			// matrix.
			ch.mult(m_hessian,constrain);
			// transposes a copy, so the energy's own constrain matrix is kept
			PdMatrix constrainTranspose = PdMatrix.copyNew(constrain);
			constrainTranspose.transpose();
			m_hessian.mult(constrainTranspose,ch);
			PsDebug.message("\t"+PsConfig.getMessage(63031));
		}
		
		// allocate further storage if necessary.
		m_eValue.setSize(noip);
		m_evSortInd = new int [noip];
		// Makes noip vectors, each of length noip.
		m_eVector = (PdVector[]) PdVector.realloc(m_eVector, noip, noip);
		
		int numIter = 0; 
		if (m_jacobi.isDoublePrecision()){
			PsDebug.message("\t"+PsConfig.getMessage(63033));
			numIter = PnJacobi.computeEigenvectors(m_hessian, noip, m_eValue, m_eVector);
		}else{		
			PsDebug.message("\t"+PsConfig.getMessage(63034));
			numIter = PnJacobi.fcomputeEigenvectors(m_hessian, noip, m_eValue, m_eVector);
		}
		// After an abort, m_eValue is sized but m_evSortInd is not filled.
		if( PnJacobi.isInterrupted()) {
			PsDebug.warning("Computation of spectrum aborted by user.");
			m_eVector = null;
			return -1;
		}
		PsDebug.message("\t"+PsConfig.getMessage(63031));
		
		PuMath.heapsort(noip, m_eValue.m_data, m_evSortInd);
		PsDebug.notify("Number of Iterations in Jacobi EV-Computation = " 
				+ numIter);
	}
	PsDebug.message("\t..."+PsConfig.getMessage(63021));
	return noip;
}

/**
 * Print out eigenvalues of hessian matrix (only second derivatives). 
 */
public void printEigenvalues() {
	// The spectrum is computed only if none is stored; showNone and minimizeStep discard it.
	if(m_eVector == null) {
		if(computeEigenvectors() == -1) return;
		getInfoPanel().update(this);
	}
	PnJacobi.printEigenvalues (m_eValue.getSize(),m_eValue);
}

/**
 * Print out eigenvectors of hessian matrix (only second derivatives). 
 */
public void printEigenvectors() {
	if(m_eVector == null) {
		if(computeEigenvectors() == -1) return;
		getInfoPanel().update(this);
	}
	PnJacobi.printEigenvectors(m_eValue.getSize(),m_eValue,m_eVector);
}

/**
 * Write eigenvectors as vector field into surface.
 */
public void saveEigenvectors() {
	int i,k,ind,ipos=-1;
	if(m_eVector == null) {
		if(computeEigenvectors() == -1) return;
		getInfoPanel().update(this);
	}
	
	m_surface.removeAllVectorFields();
	
	int dim = m_surface.getDimOfVertices();
	int nop = m_surface.getNumVertices();
	PdVector vertex[] = m_surface.getVertices();
	PgVectorField vf;
	PdVector[]vec;
	
	int novf = m_eVector.length;
	for(ind = 0; ind < novf; ind++) {
		vf = new PgVectorField(dim);
		vf.setName(PsConfig.getMessage(45055)+"["+String.valueOf(ind)+"]");
		m_surface.addVectorField(vf);
		vf.setGeometry(m_surface);
		vec = vf.getVectors();
		ipos=0;
		// k = -1 in the warning means the fault came before the inner loop.
		k = -1;
		for (i = 0; i < nop;  i++) {
			try {
				// For tagged vertices the field is zeroed and ipos does not advance, so
				// eigenvector entries are used only by the other vertices in order. An index
				// overrun is logged and the loop carries on with the next vertex.
				if(!m_energy.isUseConstrainMatrix() && vertex[i].hasTag(14))
					vec[i].setConstant(0);
				else {
					for(k=0; k<dim; k++) {
						vec[i].m_data[k] = (m_eVector[m_evSortInd[ind]].m_data[ipos]); 
						ipos++;
					}
				}
			} catch( java.lang.ArrayIndexOutOfBoundsException ae){
				PsDebug.warning("ArrayIndexOutOfBoundsException, i="+i+", k="+k+", ipos="+ipos);
			}
		}
	}
}

/**
 * Show given eigenvector as vector field of the current surface. 
 * @param ind	index to visualized eigenvector.
 * Shows vector field on surface.
 */
public void showEigenvector(int ind){
	int i, k, ipos=-1;
	int dim = m_surface.getDimOfVertices();
	int nop = m_surface.getNumVertices();
	PdVector vertex[] = m_surface.getVertices();
	
	if(m_eVector == null) {
		if(computeEigenvectors() == -1) return;
		getInfoPanel().update(this);
	}
	
	// show eigenvector field
	
	// update vector field
	m_vf = (PgVectorField) m_surface.getVectorField(PsConfig.getMessage(45053));
	if (m_vf == null)
	{
		m_vf = new PgVectorField(dim);
		m_vf.setName(PsConfig.getMessage(45053));
		m_surface.addVectorField(m_vf);
	}
	m_vf.setGeometry(m_surface);
	PdVector vec[] = m_vf.getVectors();
	
	ipos=0;
	k = -1;
	 
	for (i = 0; i < nop;  i++) {
		try{
			// This follows the same layout rule as saveEigenvectors: tagged vertices get zero and
			// consume no eigenvector entries unless the constrain matrix is used.
			if(!m_energy.isUseConstrainMatrix() && vertex[i].hasTag(14))
				vec[i].setConstant(0);
			else {
				for(k=0; k<dim; k++) {
					// m_evSortInd maps rank to position, so ind = 0 shows the eigenvector of the
					// smallest eigenvalue.
					vec[i].m_data[k] = (m_eVector[m_evSortInd[ind]].m_data[ipos]); 
					ipos++;
				}
			}
		}catch( java.lang.ArrayIndexOutOfBoundsException ae){
			PsDebug.warning("ArrayIndexOutOfBoundsException, i="+i+", k="+k+", ipos="+ipos);
		}
	}
}

	public String[] getEigenSolver() {
		String[] list = {PsConfig.getMessage(true, 54000, "Jacobi")};
		return list;
	}
	
	public PsPanel getEigenSolverPanel(int id) {
		switch(id){
			case 0:
				return m_jacobi.getInfoPanel();
			default:
				return null;
		}
	}
	
	public void setEigenSolver(int id) {
		
	}
	

/*********************************************************************
 * THREAD METHOD BLOCK                                               *
 *********************************************************************/
 
protected boolean m_bRunning    = false;
protected boolean m_bStopped    = true;

/**
 * Return status of thread. Returns true if thread is already started.
 */
public boolean isRunning() {
	return m_bRunning;
}
/**
 * Return status of thread. Returns true if no thread is running.
 * The flag is reset to false when the run() method is really performing.
 */
public boolean isStopped() {
	return m_bStopped;
}
public void	start()                             
						{
	// A new thread is refused while one is running or while the last run has not yet left its
	// loop.
	if(!isStopped() || isRunning()) return;
	m_currLoop = 0;
	// A loop count of zero or less starts no thread.
	if(m_currLoop >= m_numLoops) return;
	m_bRunning = true;
	m_thread = new Thread(this, "JavaView: "+"Energy Minimization");
	m_thread.setPriority(Thread.NORM_PRIORITY);
 	m_thread.start();
 	PsDebug.notify("Thread started");
}
public void	stop()                             
						{
	// Clearing m_thread and m_bRunning ends the run loop after its current step; setStopped asks
	// the running conjugate gradient to stop.
	if(isRunning()){
		m_bRunning = false;
		m_thread = null;
		m_cgMethod.setStopped(true);
		updatePanels(this);							// update Buttons  etc.
		PsDebug.notify("Thread stopped");
	}
	// This is reset so the next start does full minimizations again.
	m_bUseSteps = false;
 }
public void run() {
	// This stays false until the loop exits, which keeps start from launching a second thread.
	m_bStopped = false;
	while ((m_thread != null) && m_bRunning)   {   
		
		// -------- perform what should the be done --------
		if(m_bUseSteps) step();
		else minimizeStep();
  		m_currLoop++; 								// increase current counter
		// With reduced redraw the view updates only when the remaining loop count is a multiple of
		// 5, so the last loop always redraws. With m_numLoops = 12 it updates after loops 2, 7 and
		// 12.
		if(!m_bReduceRedraw || ((m_numLoops - m_currLoop) % 5) == 0)  update(this);  // update vertices and vector fields
		// The thread stops itself once m_currLoop reaches m_numLoops.
		if(m_currLoop >= m_numLoops) stop();       	// Stop computing if loops are finished.

	  // ------- sleep by end of computation ---------
	  try { Thread.sleep(50);} 					// wait a moment ( the sleep-parameter in ms)
	  catch (InterruptedException e){}; 
	}

	// This is set only after the loop ends, and it lets start run again.
	m_bStopped = true; 
	update(this);
}

}
