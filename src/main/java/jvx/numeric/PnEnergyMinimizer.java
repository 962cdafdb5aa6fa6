/*
 * Minimizes an energy over a surface's vertex positions by running conjugate-gradient or simple
 * descent loops on a worker thread. setSurface flattens the vertices into m_coord, dim entries per
 * vertex in vertex order, and binds the energy. Each loop either runs the conjugate-gradient
 * solver or a backtracking steepest descent on m_coord, then writes the result back into the
 * vertices and may copy the surface into the domain. start launches run, which repeats until
 * m_numLoops loops are done or stop clears m_bRunning. Gradient, Hessian and eigenvectors of the
 * energy can also be printed or shown as vertex vector fields; eigen data is cached until showNone
 * or the next conjugate-gradient step clears it.
 */
package jvx.numeric;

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

/**
 * The worker thread made by start runs this object's run method; setSurface and minimizeStep
 * synchronize on this so the thread and callers do not interleave changes to m_coord and the
 * geometry.
 */
public class PnEnergyMinimizer extends PsObject implements Runnable {

	public static final int DIRICHLET = 1;
	public static final int AREA = 2;
	public static final int CONFORMAL = 3;
	public static final int SPRING = 4;
	public static final int ALIGNMENT = 5;
	public static final int VOLUME = 6;
	public static final int GAUSS = 7;

	protected PgElementSet m_domain;
	protected PgElementSet m_surface;
	protected PgVectorField m_vf;
	/**
	 * Output buffer reused by evalHessian; when the constraint matrix is used, computeEigenvectors
	 * overwrites it in place with the constrained product.
	 */
	protected PdMatrix m_hessian;

	protected boolean m_bLogEnergy = false;
	protected boolean m_bReduceRedraw = false;
	protected boolean m_bUpdateNormals = false;
	protected boolean m_bUpdateDomain = true;
	/**
	 * Its precision setting chooses the Jacobi routine, and init registers this minimizer for its
	 * update events.
	 */
	protected PnJacobi m_jacobi = new PnJacobi();

	// Minimization status flags.
	protected boolean m_bFixMarkedVertices = true;

	// Parameters for minimization process.
	protected PdVector m_coord;
	protected PnConjugateGradient m_cgMethod;
	protected PnEnergy m_energy;
	/**
	 * start resets m_currLoop to zero, and run increments it after each loop until it reaches
	 * m_numLoops.
	 */
	protected int m_numLoops;
	protected int m_currLoop;
	protected double m_cgEps;
	/**
	 * Both stay NaN until an energy is bound to a surface.
	 */
	protected double m_initialEnergy;
	protected double m_finalEnergy;
	protected int m_numIterations;

	protected Thread m_thread;

	protected PdVector[] m_eVector;
	protected PdVector m_eValue;
	/**
	 * Index order filled by heapsort over the eigenvalues; entry ind selects the eigenvector
	 * m_eVector[m_evSortInd[ind]].
	 */
	protected int [] m_evSortInd;
	/**
	 * When true, the spectrum comes from the energy's getSpectrum; otherwise the Hessian is built
	 * and diagonalized by the Jacobi routines.
	 */
	protected boolean m_bHessianIsL2Normalized = true;
	protected boolean m_bUseConstrainMatrix = false;
	
	/**
	 * Start length for the backtracking in step(); each failed trial divides it by five.
	 */
	protected double m_step = 0.01;
	/**
	 * Chooses step() over minimizeStep() in run; stop resets it to false.
	 */
	protected boolean m_bUseSteps;
	
	/**
	 * Constructor for an empty energy mimimizer.
	 */
	public PnEnergyMinimizer() {
		m_cgMethod = new PnConjugateGradient();
		m_energy = null;
		m_coord = new PdVector();
		// Only an exact instance runs init here, because a subclass's field initializers have not
		// run yet while this constructor executes.
		if (this.getClass() == PnEnergyMinimizer.class)
			init();
	}


	/**
	 * Initialization. 
	 */
	public void init() {
		super.init();
		// Halts a running worker thread before the loop count and energies are reset.
		stop();
		
		m_numLoops = 1;
		m_initialEnergy = Double.NaN;
		m_finalEnergy = Double.NaN;
		m_cgEps = 1.e-10;
		
		m_jacobi.addUpdateListener(this);
		showNone();
	}

	/**
	 * Accept update request from subordinate geometry object.
	 */
	public boolean update(Object event) {
		PsDebug.notify("called");
		// A domain event is forwarded as an update of this minimizer itself, while an eigen solver
		// event discards the shown vector fields and cached eigen data before refreshing the
		// domain.
		if ((m_domain != null) && (m_domain == event)) {
			PsDebug.notify("event = m_domain");
			return super.update(this);
		}
		if ((m_domain != null) && (event == m_jacobi)) {
			showNone();
			m_domain.update(m_domain);
		}
		return super.update(event);
	}

	/**
	 * Get current energy function.
	 * @return PnEnergy energy
	 */
	public PnEnergy getEnergy() {
		return m_energy;
	}

	/**
	 * Set energy to be minimized
	 * @param PnEnergy energy
	 */
	public void setEnergy(PnEnergy energy) {
		m_energy = energy;
		// Binding happens only when a surface is already set; otherwise setSurface later copies
		// the flags and evaluates. A null energy with a surface set fails here, since its fields
		// are written directly.
		if (m_surface != null) {
			m_energy.m_bFixMarkedVertices = isEnabledFixVertices();
			m_energy.setEnabledConstrainMatrix(isEnabledConstrainMatrix());
			m_energy.setSurface(m_domain, m_surface);
			// Evaluated at m_coord, which setSurface filled from the vertex positions.
			m_initialEnergy = m_energy.eval(m_coord);
			m_finalEnergy = m_initialEnergy;
		}
		showNone();
	}

	/** Query boolean flag for enabled. */
	public boolean isEnabledFixVertices() {
		return m_bFixMarkedVertices;
	}

	/** Set boolean flag for enabled. */
	public void setEnabledFixVertices(boolean flag) {
		// Returns early when the flag is unchanged, so the energy is not touched.
		if (m_bFixMarkedVertices == flag)
			return;
		m_bFixMarkedVertices = flag;
		if (m_energy != null) {
			m_energy.m_bFixMarkedVertices = flag;
		}
	}

	/** Query boolean flag for enabled. */
	public boolean isEnabledConstrainMatrix() {
		return m_bUseConstrainMatrix;
	}

	/** Set boolean flag for enabled. */
	public void setEnabledConstrainMatrix(boolean flag) {
		m_bUseConstrainMatrix = flag;
		showNone();
		if (m_energy != null) {
			m_energy.setEnabledConstrainMatrix(flag);
			// The energy is rebound to the current domain and surface after the flag changes, even
			// if either is null.
			m_energy.setSurface(m_domain, m_surface);
		}
	}

	/** Set flag to update domain during minimization. */
	public void enableUpdateDomain(boolean flag) {
		m_bUpdateDomain = flag;
	}

	/** 
	 * Get domain to be minimized.
	 * @return PgElementSet surface
	 */
	public PgElementSet getDomain() {
		return m_domain;
	}

	/** 
	 * Get surface to be minimized.
	 * @return PgElementSet surface
	 */
	public PgElementSet getSurface() {
		return m_surface;
	}

	/** 
	 * Set surface to be minimized.
	 * @param PgElementSet surface
	 */
	public boolean setSurface(PgElementSet domain, PgElementSet surface) {
		PsDebug.notify("called");

		if (surface == null) {
			PsDebug.error("missing surface", this);
			return false;
		}
		// Make sure domain has the same number of elements as the surface.
		if ((domain != null) && (domain.getNumElements() != surface.getNumElements())) {
			domain.copy(surface);
		}
		// Locked so that minimizeStep on the worker thread cannot read m_coord while it is resized
		// and refilled.
		synchronized(this) {
			m_domain = domain;
			m_surface = surface;
			// Update surface.
			if (m_bUpdateNormals && (m_energy == null ||
				!m_energy.m_bTangential || !m_energy.m_bNormal)) {
				// Normals are rebuilt only if enabled and the energy does not have both its
				// tangential and normal flags set.
				surface.makeVertexNormals();
			}

			// Picks up a gradient field already on the surface by its message name; without one,
			// showNone clears all fields and cached eigen data.
			m_vf = m_surface.getVectorField(PsConfig.getMessage(45053));
			if (m_vf != null) {
				m_vf.setGeometry(m_surface);
			} else {
				showNone();
			}
	
			// Copy vertex coordinates into coordinate vector.
			int dim = m_surface.getDimOfVertices();
			int nop = m_surface.getNumVertices();
			PdVector [] vertex = m_surface.getVertices();

			// Vertex-major layout: with dim 3, the y coordinate of vertex 2 sits at index 2*3+1 =
			// 7.
			m_coord.setSize(dim*nop);
			int ipos = 0;
			for (int i=0; i < nop; i++)
				for (int k=0; k < dim; k++)
					m_coord.m_data[ipos++] = vertex[i].m_data[k];
			m_initialEnergy = Double.NaN;
			m_finalEnergy = Double.NaN;

			if (m_energy != null) {
				m_energy.m_bFixMarkedVertices = isEnabledFixVertices();
				m_energy.setEnabledConstrainMatrix(isEnabledConstrainMatrix());
				// On failure m_domain and m_surface are already replaced and both energies stay
				// NaN.
				if (!m_energy.setSurface(domain, surface)) {
					return false;
				}
				m_initialEnergy = m_energy.eval(m_coord);
				m_finalEnergy = m_initialEnergy;
			}
		}
		updatePanels(this);
		return true;
	}


	/**
	 * Set number of iterations.
	 */
	public void setNumLoops(int numLoops) {
		m_numLoops = numLoops;
	}

	/**
	 * Minimize function.
	 */
	public double minimize() {
		PsDebug.notify("Minimization in progress ....");
		start();
		PsDebug.notify("\t       minimization thread started ...");
		// Returns right after the thread starts, so the value is the final energy from before this
		// run, not its result.
		return m_finalEnergy;
	}

	/**
	 * Do one iteration of minimization.
	 */
	private void minimizeStep() {
		// Reset eigenvector data.
		m_eVector = null;
		m_eValue = null;

		if (m_surface == null) {
			PsDebug.warning("missing elementSet");
			return;
		}
		// initSurface is called before eval so the energy works from the current geometry of the
		// surface and domain.
		synchronized(this) {
			m_energy.initSurface(m_domain, m_surface);
			m_initialEnergy = m_energy.eval(m_coord);
			m_finalEnergy = m_initialEnergy;
			if (m_bLogEnergy)
				PsDebug.message("\t "+PsConfig.getMessage(63009)+" = "
								+m_initialEnergy);
			
			if (!m_bReduceRedraw) {
				updatePanels(this);
			}
			
			// m_coord is handed to the solver and read back below as the minimized coordinates.
			m_finalEnergy = this.m_cgMethod.dfrprmn(m_coord, 
						m_cgEps, m_energy);

			if (!m_bReduceRedraw) {
				updatePanels(this);
			} 
			
			m_numIterations = m_cgMethod.getNumIterations();
			if (m_bLogEnergy)
				PsDebug.message("\t "+PsConfig.getMessage(63010)+"     = "
								+m_finalEnergy+" "
								+PsConfig.getMessage(63011)+" "+m_numIterations+" "
								+PsConfig.getMessage(63012));
			
			// Store minimized coordinates in geometry.
			if (m_surface.getNumVertices()*m_surface.getDimOfVertices()
				!= m_coord.getSize())
				return;
	
			// Reached only when m_coord still has nop*dim entries, so a vertex count or dimension
			// that changed since setSurface leaves the geometry untouched.
			PdVector [] vertex = m_surface.getVertices();
			int dim = m_surface.getDimOfVertices();
			int nop = m_surface.getNumVertices();
			int ipos = 0;
			for (int i=0; i < nop; i++)
				for (int k=0; k < dim; k++)
					vertex[i].m_data[k] = this.m_coord.m_data[ipos++];
			if (this.m_bUpdateNormals) {
				this.m_surface.makeVertexNormals();
			}
			if (this.m_surface.hasElementNormals()) {
				this.m_surface.makeElementNormals();
			}
			// The domain gets a copy only when it is a separate object with the same vertex count
			// and dimension as the surface.
			if ((this.m_domain != null) && this.m_bUpdateDomain &&
				(this.m_domain != this.m_surface)) {
				if ((m_domain.getNumVertices() == nop) &&
					(m_domain.getDimOfVertices() == dim)) {
					m_domain.copy(this.m_surface);
				}
			}
		}
	}


	/**
	 * Unlike enableUpdateDomain, switching this on also copies the surface into the domain at
	 * once, under the same shape check minimizeStep uses.
	 */
	public void setUpdateDomain(boolean flag) {
		if (m_bUpdateDomain == flag) 
			return;  // No change.
		// Update.
		m_bUpdateDomain = flag;
		if (flag && (m_domain != null) && (m_surface != null)
			&& (m_domain != m_surface)) {
			if ((m_domain.getNumVertices() == m_surface.getNumVertices()) &&
				(m_domain.getDimOfVertices() == m_surface.getDimOfVertices())) {
				m_domain.copy(m_surface);
			}
		}
	}


	public double getInitialStepsize() {
		return m_step;
	}
	

	public void setInitialStepsize(double h) {
		m_step = h;
	} 
	
	
	/**
	 * Backtracking steepest descent that expects m_coord to equal the current vertex positions
	 * when called.
	 */
	public void step() {
		// Simple descent, just for testing.
		int dim = m_surface.getDimOfVertices();
		int nop = m_surface.getNumVertices();
		PdVector [] vertex = m_surface.getVertices();
		PdVector gradient = null;
		m_initialEnergy = m_energy.eval(m_coord);
		gradient = m_energy.evalGradient(m_coord, gradient);
		double h = m_step;
		int cnt = 0;
		int ipos;
		// Each trial starts from the unmoved vertices: with m_step 0.01 the trials are h = 0.01,
		// 0.002, 0.0004, and so on, at most 15 times, stopping at the first energy below the
		// initial one.
		do {
			ipos = 0;
			for (int j=0; j < nop; j++)
				for (int k=0; k < dim; k++) {
					m_coord.m_data[ipos] = (vertex[j].m_data[k] - h*gradient.m_data[ipos]);
					ipos++;
				}
			// h is divided after the trial, so on exit it is one fifth of the last step tried,
			// which is why the warning prints 5*h.
			h = h/5;
			m_finalEnergy = m_energy.eval(m_coord);
		} while (++cnt < 15 && (m_initialEnergy <= m_finalEnergy) );
		// True when the loop ended on a decrease, including a decrease found on the fifteenth
		// trial.
		if (cnt < 15 || m_finalEnergy < m_initialEnergy) {
			if (m_bLogEnergy)
				PsDebug.message("\t "+PsConfig.getMessage(63010)+"     = "
								+m_energy.eval(m_coord)
								+" "+PsConfig.getMessage(63013)+" h = "+h);
			ipos = 0;
			for (int j=0; j < nop; j++)
				for (int k=0; k < dim; k++)
					vertex[j].m_data[k] = m_coord.m_data[ipos++];
			
			if (m_bUpdateNormals) {
				m_surface.makeVertexNormals();
			}
			if (m_surface.hasElementNormals()) {
				m_surface.makeElementNormals();
			}
			return;
		}
		PsDebug.warning("unable to do a steepest descent with stepsize = "+5*h);
		// m_coord is reset from the unchanged vertices so it again matches the geometry.
		restoreCoords(m_coord, vertex, nop, dim);
		m_finalEnergy = m_initialEnergy;		
	}
	
	/**
	 * Inverse of the write-back: refills coord from the vertex positions in the same vertex-major
	 * layout.
	 */
	private void restoreCoords(PdVector coord, PdVector [] vertex, int nop, int dim) {
		int ipos = 0;
		for (int j=0; j < nop; j++)
			for (int k=0; k < dim; k++)
				coord.m_data[ipos++] = (vertex[j].m_data[k]);
	}


	/**
	 * Start descent steps in the minimization thread.
	 */
	public void step(int numSteps) {
		// If a thread is already running, start returns without effect, but the running loop reads
		// the new m_numLoops and m_bUseSteps on its next pass.
		m_numLoops = numSteps;
		m_bUseSteps = true;
		start();
	}


	/**
	 * Print gradient of the energy.
	 */
	public void printGradient() {
		PdVector gradient = m_energy.evalGradient(m_coord, null);
		int dim = m_surface.getDimOfVertices();
		int nop = m_surface.getNumVertices();
		PdVector [] vertex = m_surface.getVertices();
		StringBuffer strBuf = new StringBuffer(PsConfig.getMessage(63014)+" =\n");
		// Pads indices to the width of nop plus one, e.g. nop = 250 gives a width of 4.
		int numDigits = Integer.toString(nop).length()+1;
		for (int i=0; i < nop; i++) {
			strBuf.append("\t [" + PuString.intToString(i, numDigits)+"] = {");
			strBuf.append(String.valueOf(gradient.getEntry(i*dim)));
			for (int j=1; j<dim; ++j)
				  strBuf.append(", " + String.valueOf(gradient.getEntry(i*dim+j)));
			if (vertex[i].hasTag(14)) {
				strBuf.append("} Attr = { BND, ... }");
			}
			strBuf.append("}\n");
		}
		PsDebug.message(strBuf.toString());
	}
	

	/**
	 * Show no vector field.
	 */
	public void showNone() {
		// Removes every field on the surface, including saved eigenvector fields; clearing the
		// eigen data forces a recompute on the next request.
		if (m_surface != null) {
			m_surface.removeAllVectorFields();
		}
		m_vf = null;
		m_eVector = null;
		m_eValue = null;
		m_evSortInd = null;
	}


	/**
	 * Show gradient vector field as vertex vector field.
	 */
	public void showGradient() {
		// Evaluate gradient.
		PdVector gradient = m_energy.evalGradient(m_coord, null);
		// Now copy gradient to vertex vector field.
		int dim = m_surface.getDimOfVertices();
		int nop = m_surface.getNumVertices();
		if (m_vf != null) {
			// To avoid lost pointer if add/remove changes index. 
			m_vf = m_surface.getVectorField(PsConfig.getMessage(45053));
		}
		// Creates and attaches the named field when the surface has none.
		if (m_vf == null) {
			m_vf = new PgVectorField(dim);
			m_vf.setName(PsConfig.getMessage(45053));
			// Add to surface.
			m_surface.addVectorField(m_vf);
		}
		m_vf.setGeometry(m_surface);
		PdVector[] vec = m_vf.getVectors();
		int ipos = 0;
		// Vertex i receives gradient entries i*dim through i*dim+dim-1.
		for (int i=0; i<nop; ++i)
			for (int k=0; k<dim; ++k)
				vec[i].m_data[k] = gradient.m_data[ipos++];
	}	


	/**
	 * Print info of Hessian.
	 */
	public void printHessian() {
		// Reuses the m_hessian buffer as output of evalHessian.
		m_hessian = m_energy.evalHessian(m_hessian);
		PsDebug.message(PsConfig.getMessage(63015)+" = \n"+m_hessian.toString());
	}


	/**
	 * Calculate eigenvalues and eigenvectors.
	 * @return number of eigenvalues, or -1 on failure.
	 */
	public int computeEigenvectors() {

		PsDebug.message(PsConfig.getMessage(63016)+" ...");

		if (m_eValue == null) {
			m_eValue = new PdVector();
		}

		PsDebug.message("\t"+PsConfig.getMessage(63017)+"      = "+String.valueOf(m_bHessianIsL2Normalized));
		PsDebug.message("\t"+PsConfig.getMessage(63018)+" = "+m_bUseConstrainMatrix);
		PsDebug.message("\t... "+PsConfig.getMessage(63019)+"           = "+m_energy.m_bUseConstrainMatrix);

		int noip;
		if (m_bHessianIsL2Normalized) {
			PsDebug.message("\t"+PsConfig.getMessage(63030));
			m_eVector = m_energy.getSpectrum(m_eValue, m_eVector);
			PsDebug.message("\t"+PsConfig.getMessage(63031));
			noip = m_eValue.getSize();
			m_evSortInd = new int[noip];		
			// Fills m_evSortInd with the eigenvalue ordering; m_eValue itself is passed in as the
			// key array.
			PuMath.heapsort(noip, m_eValue.m_data, m_evSortInd);
		} else {
			PsDebug.message("\t"+PsConfig.getMessage(63030));
			m_hessian = m_energy.evalHessian(m_hessian);
			PsDebug.message("\t"+PsConfig.getMessage(63031));
			// getSize gives -1 for a non-square matrix, which ends the computation with failure.
			noip = m_hessian.getSize();
			
			if (noip == -1) {
				PsDebug.message("\t..." + PsConfig.getMessage(63020));
				PsDebug.error("Hessian is non-square matrix", m_hessian);
				return -1;
			}
			if (m_energy.m_bUseConstrainMatrix) {
				PsDebug.message("\t"+PsConfig.getMessage(63032));
				PdMatrix constrain = m_energy.m_constrain;
				PdMatrix ch = new PdMatrix(noip);
				// Forms the constrained Hessian C^T H C in two products: ch = H C, then m_hessian
				// = C^T ch.
				ch.mult(m_hessian, constrain);
				// The transpose is taken on a copy, so the energy's own constraint matrix is kept.
				PdMatrix constrainTranspose = PdMatrix.copyNew(constrain);
				constrainTranspose.transpose();
				m_hessian.mult(constrainTranspose, ch);
				
				PsDebug.message("\t"+PsConfig.getMessage(63031));
			}			
			m_eValue.setSize(noip);
			m_evSortInd = new int[noip];		
			// One eigenvector of length noip for each of the noip eigenvalues.
			m_eVector = PdVector.realloc(m_eVector, noip, noip);
			
			int numIter = 0;
			if (m_jacobi.isDoublePrecision()) {
				PsDebug.message("\t"+PsConfig.getMessage(63033));
				numIter = PnJacobi.computeEigenvectors(m_hessian, noip, m_eValue, m_eVector);
			} else {
				PsDebug.message("\t"+PsConfig.getMessage(63034));
				numIter = PnJacobi.fcomputeEigenvectors(m_hessian, noip, m_eValue, m_eVector);
			}
			// On interruption the eigenvectors are dropped, so the next request recomputes them.
			if (PnJacobi.isInterrupted()) {  // Computation interrupted by user.
				PsDebug.warning("Computation of spectrum aborted by user.");
				m_eVector = null;
				return -1;    // Signal fail.
			} else {
				PsDebug.message("\t"+PsConfig.getMessage(63031));
				PuMath.heapsort(noip, m_eValue.m_data, m_evSortInd);
				PsDebug.notify("Number of Iterations in Jacobi EV-Computation = " + numIter);
			}
		}
		PsDebug.message("\t..." + PsConfig.getMessage(63021));
		return noip;
	}


	/**
	 * Print info of eigenvalues.
	 */
	public void printEigenvalues() {
		// Computes the spectrum lazily and refreshes the info panel so the new data is shown.
		if (m_eVector == null) {
			if (computeEigenvectors() == -1) {
				return;
			}
			this.getInfoPanel().update(this);
		}
		PnJacobi.printEigenvalues(m_eValue.getSize(), m_eValue);
	}
	

	/**
	 * Print info of eigenvectors.
	 */
	public void printEigenvectors() {
		if (m_eVector == null) {
			if (computeEigenvectors() == -1) {
				return;
			}
			this.getInfoPanel().update(this);
		}
		PnJacobi.printEigenvectors(m_eValue.getSize(), m_eValue, m_eVector);

	}


	/**
	 * Save eigenvectors as vector fields.
	 */
	public void saveEigenvectors() {
		if( m_eVector == null ) {
			if(computeEigenvectors()==-1) return;
			this.getInfoPanel().update(this);
		}		
		// Remove all previous eigenvectors.
		m_surface.removeAllVectorFields();
		
		int dim = m_surface.getDimOfVertices();
		int nop = m_surface.getNumVertices();
		PdVector [] vertex = m_surface.getVertices();
		int novf = m_eVector.length;
		// Field ind holds the eigenvector at sorted position ind.
		for (int ind=0; ind<novf; ++ind) { // eigenvectors
			PgVectorField vf = new PgVectorField(dim);
			vf.setName(PsConfig.getMessage(45055)+"["+String.valueOf(ind)+"]");
			m_surface.addVectorField(vf);
			vf.setGeometry(m_surface);
			PdVector [] vec = vf.getVectors();
			int k = -1;
			int ipos = 0;
			for (int i=0; i<nop; ++i) { // vertices
				// An out-of-range index is logged and the loop goes on with the next vertex.
				try {
				// ipos advances only for vertices that are written, so without the constraint
				// matrix each eigenvector lists only untagged vertices: with dim 3, a tagged
				// vertex 0 and an untagged vertex 1, vertex 1 reads entries 0 to 2.
				if ((m_energy.m_bUseConstrainMatrix) || (!vertex[i].hasTag(14))) {
					for(k=0; k<dim; ++k) {
						vec[i].m_data[k] = m_eVector[m_evSortInd[ind]].m_data[ipos];
						ipos++;
					}
				} else {
					vec[i].setConstant(0.);
				}
				} catch ( ArrayIndexOutOfBoundsException ae ) {
					PsDebug.warning("ArrayIndexOutOfBoundsException, i="+i+", k="+k+", ipos="+ipos);
				}
			}
		}
	}


	/**
	 * Show eigenvector as vector field.
	 */
	public void showEigenvector(int ind) {
		int dim = m_surface.getDimOfVertices();
		int nop = m_surface.getNumVertices();
		PdVector [] vertex = m_surface.getVertices();

		// Compute eigenvectors if necessary.
		if (m_eVector == null) {
			if (computeEigenvectors() == -1) {
				return;
			}
			this.getInfoPanel().update(this);
		}
		
		// Looked up again by name because the stored field may no longer be on the surface.
		m_vf = m_surface.getVectorField(PsConfig.getMessage(45053));
		if (m_vf == null) {
			m_vf = new PgVectorField(dim);
			m_vf.setName(PsConfig.getMessage(45053));
			m_surface.addVectorField(m_vf);
		}
		
		m_vf.setGeometry(m_surface);
		PdVector [] vec = m_vf.getVectors();
		int k = -1;
		int ipos = 0;
		for (int i=0; i<nop; ++i) { // vertices
			try {
				// An ind outside the sorted range makes m_evSortInd[ind] throw inside the try, so
				// each vertex logs a warning and is left unchanged.
				if ((m_energy.m_bUseConstrainMatrix) || (!vertex[i].hasTag(14))) {
					for(k=0; k<dim; ++k) {
						vec[i].m_data[k] = m_eVector[m_evSortInd[ind]].m_data[ipos];
						ipos++;
					}
				} else {
					vec[i].setConstant(0.);
				}
			} catch ( ArrayIndexOutOfBoundsException ae ) {
				PsDebug.warning("ArrayIndexOutOfBoundsException, i="+i+", k="+k+", ipos="+ipos);
			}
		}
	}


	/**
	 * Return names of eigen solvers.
	 */
	public String [] getEigenSolver() {
		// One solver name whose position 0 matches the only case in getEigenSolverPanel.
		return new String [] {PsConfig.getMessage(true,54000,"Jacobi")};
	}


	/**
	 * Return info panels of eigen solvers.
	 */
	public PsPanel getEigenSolverPanel(int id) {
		switch (id) {
			case 0:
				return m_jacobi.getInfoPanel();
			default:
				return null;
		}
	}


	/**
	 * Set active eigen solver.
	 */
	public void setEigenSolver(int id) {
	}

	// Fields required for thread management.
	protected boolean m_bRunning = false;	// Indicates state of current minimization thread or not.
	/**
	 * True while no run loop is active; start requires it, so a new thread cannot begin before the
	 * previous run has left its loop.
	 */
	protected boolean m_bStopped = true;
	/** Query if thread is running or not. */
	public boolean isRunning() {
		return m_bRunning;
	}

	/** Query if thread was stopped or not. */
	public boolean isStopped() {
		return m_bStopped;
	}

	/** start thread. */
	public void start() {
		if (! m_bStopped || m_bRunning)
			return;
		m_currLoop = 0;
		// With m_numLoops zero or negative, no thread is started.
		if (m_currLoop >= m_numLoops)
			return;
		m_bRunning = true;
		m_thread = new Thread(this, "JavaView: Energy Minimization");
		m_thread.setPriority(Thread.NORM_PRIORITY);
		m_thread.start();
		PsDebug.notify("Thread started");
	}

	/** stop thread. */
	public void stop() {
		// Only clears flags: the worker notices after finishing its current step and sleep, while
		// the solver is asked to stop its own iteration.
		if (m_bRunning) { 
			m_bRunning = false;
			m_thread = null;
			this.m_cgMethod.setStopped(true);
			this.updatePanels(this);
			PsDebug.notify("Thread stopped");
		}
		// Reset on every call, so the next start uses conjugate gradient unless step(int) sets it
		// again.
		m_bUseSteps = false;
	}


	/**
	 * The Thread loop for energy minimization.
	 */
	public void run() {
		m_bStopped = false;
		// The loop ends when stop clears m_thread or m_bRunning, which can come from another
		// thread or from this loop.
		while ((m_thread != null) && m_bRunning) {
			if (m_bUseSteps) {
				step();
			} else {
				minimizeStep();
			}
			++m_currLoop;
			// With m_bReduceRedraw, updates come only when the remaining count is a multiple of
			// five: for 12 loops, after loops 2, 7 and 12.
			if (!m_bReduceRedraw || ((m_numLoops-m_currLoop)%5==0))
				update(this);
			if (m_currLoop >= m_numLoops) {
				this.stop();
			}
			try {
				// Pauses 50 ms between loops; an interruption only cuts the pause short.
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		// Marks the loop as finished so start may launch a new thread, then sends a final update.
		m_bStopped = true;
		update(this);
	}

}
