package jalmeZa;

import dev.numeric.PnTaucsSolver;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

import jvx.numeric.PnBiconjugateGradient;
import jvx.numeric.PnConjugateGradientMatrix;
import jvx.numeric.PnMassMatrix;
import jvx.numeric.PnPreconditionerJacobi;
import jvx.numeric.PnSparseMatrix;
import jvx.numeric.PnStiffDiriConforming;
import jvx.project.PjWorkshop;

/**
 * Smoothes a scalar field.
 * The smoothing step solves a linear finite element system, either with a direct or
 * an iterative solver.
 */
public class PwSmoothField extends PjWorkshop implements Runnable {

	/**  Surface to be approximated. */
	protected PgElementSet m_geom;

	/** Number of the current smoothing loop. */
	protected int m_currLoop;

	/** Limit for number of iteration steps. */
	protected int m_maxNumLoops;

	/** Weight of the diffusion. */
	protected double m_stepwidth;

	/**
	 * If this flag is set, boundary regions are fixed during the smoothing.
	 * Default value is false.
	 */
	private boolean m_bKeepBoundary;

	/**
	 * Update the scalar field and the surface after each iteration.
	 * Default value is false.
	 */
	protected boolean m_bUpdateScalarField;

	/** Use direct solver Taucs or an iterative solver? */
	protected boolean m_bUseTaucs = false;

	/**  Show iteration steps of the solver. */
	protected boolean m_bShowSolverLog = false;

	/** Stiffness matrix. */
	protected PnStiffDiriConforming m_stiff;

	/** Backup initial stiffness matrix. */
	private PdVector[] m_storeStiff;

	/** Mass matrix. */
	private PnMassMatrix m_mass;

	/** Solves the general system Ax = b. */
	private PnConjugateGradientMatrix m_solver;

	
	/** Diagonal preconditioner Jacobi. */
	protected PnPreconditionerJacobi m_preconditioner;

	/**
	 * Use biconjugate gradients ( PnBiconjugateGradient)
	 * instead of conjugate gradients ( PnConjugateGradientMatrix)?
	 */
	public boolean m_bUseBiconjugateGradient = false;

	/** Vector field storing the scalar field. */
	private PgVectorField m_field;

	/** Hold vectors for smoothing step, xi - rhs, xii - solution. */
	private PdVector m_xi, m_xii;

	/** Flag whether a backup of the original vector field is made. */
	private boolean m_bBackupField = true;
	/** Original vector field. */
	private PdVector[] m_backupField;

	/** Thread for loops. */
	protected Thread m_thread;

	/**
	 * Constructor.
	 */
	public PwSmoothField() {
		super("Smooth Function");
		// Subclasses skip init here so that init runs only once, after their own construction.
		if (getClass() == PwSmoothField.class)
			init();
	}

	/**
	 * Initialization.
	 */
	@Override
	public void init() {
		super.init();
		m_maxNumLoops = 100000;
		m_currLoop = 0;
		m_stepwidth = .1;
	}

	/**
	 * Event callback, invoked by some other source.
	 * @param event update event
	 */
	@Override
	public boolean update(Object event) {
		return super.update(event);
	}

	/**
	 * Set surface to be approximated.
	 * Rebuild matrices.
	 * @param geom new surface
	 */
	public void setGeometry(PgElementSet geom) {
		super.setGeometry(geom);
		m_geom = geom;
		// Boundary vertices get marked here only if the flag is already set; smoothingStep later
		// reads tag 14 from them.
		if (m_bKeepBoundary) {
			m_geom.markBoundary();
		}
		// Both matrices depend on the mesh, so they are rebuilt for every new geometry.
		initMatrices();
	}

	/**
	 *  Set scalar field to be smoothed.
	 *@param scalarField  scalar field
	 */
	public void setField(PgVectorField scalarField) {
		if (scalarField == null) {
			PsDebug.warning("No scalar field available.");
			return;
		}
		m_field = scalarField;
		int nov = m_field.getNumVectors();
		int dim = m_field.getDimOfVertices();
		if (m_bBackupField) {
			// The backup is stored transposed: dim vectors of length nov, so component j of vertex
			// i sits at m_backupField[j].m_data[i].
			m_backupField = PdVector.realloc(null, dim, nov);
			PdVector[] vecs = m_field.getVectors();
			for (int i = 0; i < nov; i++)
				for (int j = 0; j < dim; j++)
					m_backupField[j].m_data[i] = vecs[i].m_data[j];
		}
		// m_field is assigned before this because initSolver reads its dimension. initSolver also
		// builds the preconditioner from m_stiff, so setGeometry must come first.
		initSolver();
		initVectors();
	}

	/**
	 * Set bicojugate gradients to be used.
	 * @param flag true for biconjugate gradients
	 */
	public void enableBiconjugateGradient(boolean flag) {
		m_bUseBiconjugateGradient = flag;
	}

	/**
	 * Set stepwidth for smoothing.
	 * @param stw new stepwidth
	 */
	public void setStepWidth(double stw) {
		m_stepwidth = stw;
	}

	/**
	 * Let you access the stiffness matrix.
	 * @return the stiffness matrix
	 */
	public PnStiffDiriConforming getStiffnessMatrix() {
		return m_stiff;
	}

	/**
	 * Build conforming stiffness matrix for geometry.
	 * Build mass matrix for geometry and backup stiffness matrix.
	 */
	protected void initMatrices() {
		m_stiff = new PnStiffDiriConforming(m_geom);
		m_mass = new PnMassMatrix(m_geom, true);
		backupStiff();
	}

	/**
	 * Initialize storage of vectors once or whenever they have been lost.
	 */
	private void initVectors() {
		int nov = m_field.getNumVectors();
		int dim = m_field.getDimOfVertices();

		// Values are interleaved per vertex at index dim*i+j. For example, with dim 3, vertex 2
		// component 1 is at index 7.
		m_xi = new PdVector(nov * dim);
		m_xii = new PdVector(nov * dim);

	}

	/**
	 * Initialize solver with preconditioner once or whenever it has been lost.
	 */
	private void initSolver() {
		if (m_bUseTaucs) {
			PnTaucsSolver.logfile2StandardOut(m_bShowSolverLog);
		}
		// Create a new solver if none exists or its type does not match the flag.
		if (m_solver == null
			|| m_solver.getClass() == PnConjugateGradientMatrix.class
				== m_bUseBiconjugateGradient) {
			// The test above groups as (class is CG) == flag, so a solver is replaced only when
			// its type disagrees with m_bUseBiconjugateGradient.
			if (m_bUseBiconjugateGradient) {
				m_solver = new PnBiconjugateGradient();
			} else {
				m_solver = new PnConjugateGradientMatrix();
			}
			m_solver.setTolerance(1e-10);
			m_solver.setMaxNumIterations(10000);

			// Initialize Preconditioner.
			m_preconditioner = new PnPreconditionerJacobi(m_stiff);
			m_solver.setPreconditioner(m_preconditioner);
		}
		// This runs even when the solver is reused, so a field with a different dimension still
		// takes effect.
		m_solver.setDimension(m_field.getDimOfVectors());
	}

	/**
	 * Reset scalar function to original values.
	 * Can only be applied if a copy has been made.
	 */
	protected void resetFunction() {
		// One field vector per mesh vertex is assumed.
		int nov = m_geom.getNumVertices();
		PdVector[] vecs = m_field.getVectors();
		int dim = m_field.getDimOfVertices();

		if (m_bBackupField) {
			for (int i = 0; i < nov; i++) {
				for (int j = 0; j < dim; j++) {
					vecs[i].m_data[j] = m_backupField[j].m_data[i];
				}
			}
		} else {
			PsDebug.warning(
				"Cannot reset field, because no copy has been made.");
		}

	}

	/** Restore stiffness matrix from its backup. */
	protected void restoreStiffMatrix() {
		int nov = m_stiff.getNumRows();
		for (int i = 0; i < nov; i++) {
			int size = m_storeStiff[i].m_data.length;
			for (int j = 0; j < size; j++) {
				m_stiff.getEntries(i).m_data[j] = m_storeStiff[i].m_data[j];
			}
		}

	}

	/** Store backup stiffness matrix after construction. */
	public void backupStiff() {
		// smoothingStep scales and adds into the m_stiff entries in place, and restoreStiffMatrix
		// reads these rows back before each step.
		int nov = m_stiff.getNumRows();
		m_storeStiff = new PdVector[nov];

		// store stiffness matrix of size nov x nov
		for (int i = 0; i < nov; i++) {
			m_storeStiff[i] = new PdVector(m_stiff.getEntries(i).m_data);
		}

	}

	/**
	 * Permanent boundary regions.
	 * @param flag true to keep boundary regions fixed
	 */
	public void setEnableKeepBoundary(boolean flag) {
		m_bKeepBoundary = flag;
		// markBoundary is called for either flag value.
		if (m_geom != null)
			m_geom.markBoundary();
	}

	/**
	 * Enable dynamic update of the scalar function during the smoothing loops.
	 * Only use a small number of iterations in this case, otherwise the process
	 * is slow.
	 * @param flag true to enable dynamic update
	 */
	public void setEnabledUpdate(boolean flag) {
		m_bUpdateScalarField = flag;

	}

	/**
	 * Run a single smoothing step.
	 */
	public void smoothingStep() {
		int nov = m_geom.getNumVertices();
		PdVector[] vecs = m_field.getVectors();
		double l = m_stepwidth;
		// consider real discretisation of surface.
		l *= (m_geom.getArea() / 3.) / m_geom.getNumVertices();

		int dim = m_field.getDimOfVertices();
		// Copy field values in auxillary vector
		int i;
		for (i = 0; i < nov; i++)
			for (int j = 0; j < dim; j++)
				m_xii.m_data[dim * i + j] = vecs[i].m_data[j];

		// Restore matrix
		restoreStiffMatrix();

		// Build right hand side M * x
		PnSparseMatrix.rightMultVector(m_mass, m_xii, m_xi, dim);

		// Build system matrix l*L + M
		int nop = m_stiff.getNumRows();
		for (i = 0; i < nop; i++) {
			int snoe = m_stiff.getNumEntries(i);
			for (int j = 0; j < snoe; j++) {
				m_stiff.getEntries(i).m_data[j] *= l;
			}
		}

		// add entries of m_mass into m_stiff		
		// possible only if m_mass.num_cols = m_stiff.num_cols 
		// and only if m_mass.goes to the same vertices as m_stiff
		nop = m_mass.getNumRows();
		for (i = 0; i < nop; i++) {
			int snoe = m_mass.getNumEntries(i);
			for (int j = 0; j < snoe; j++) {
				// Negative column indices are skipped.
				if (m_mass.getColIndex(i, j) >= 0) {
					// index is zero or positive
					// add value to counterpart of entry m_mass.
					m_stiff.getEntries(i).m_data[m_stiff.getIndex(
						i,
						m_mass.getColIndex(i, j))]
						+= m_mass.getEntrySparse(i, j);
				}
			}
		}

		if (m_bUseTaucs) {
			// This solves (l*L + M) x_new = M x_old; the result lands in m_xii.
			PnTaucsSolver.solveCholeksy(m_stiff, m_xii, m_xi);
		} else {

			if (m_solver == null)
				initSolver();
			// Update preconditioner with matrix structure
			m_solver.updatePreconditioner(m_stiff);
			double d = m_solver.solve(m_stiff, m_xii, m_xi);
			if (m_bShowSolverLog) {
				PsDebug.warning(
					"Residual of linear system (PCG-solver): "
						+ d);
			}
		}

		// Copy solution back in vertices.
		if (m_bKeepBoundary) {
			PdVector[] vert = m_geom.getVertices();
			for (i = 0; i < nov; i++) {
				// tag 14 marks boundary vertices
				if (!vert[i].hasTag(14)) {
					for (int j = 0; j < dim; j++) {
						vecs[i].m_data[j] = m_xii.m_data[dim * i + j];
					}
				}
			}
		} else {
			for (i = 0; i < nov; i++) {
				for (int j = 0; j < dim; j++) {
					vecs[i].m_data[j] = m_xii.m_data[dim * i + j];
				}
			}
		}

	}

	/**
	 * Smooth a tensor field (e.g. obtained by principal curvatures)
	 * component wise, using PseudoMorphing.
	 * @param geom geometry
	 * @param tensor tensor field
	 * @param numSteps number of morphig steps
	 * @param stepWidth elasticity constant of morphing
	 */
	public static void smoothTensor(
		PgElementSet geom,
		PdMatrix[] tensor,
		int numSteps,
		double stepWidth) {

		int nov = geom.getNumVertices();
		// Tensors are taken as square, with their size read from tensor[0]; an empty array fails
		// here.
		int dim = tensor[0].m_data.length;
		PwSmoothField smooth = new PwSmoothField();
		smooth.setGeometry(geom);
		smooth.m_stepwidth = stepWidth;

		// init scalar field based on vertices
		PgVectorField vf = new PgVectorField(1);
		vf.setBasedOn(0);
		vf.setGeometry(geom);
		// This is cleared before setField so that no copy is made; resetFunction would then only
		// warn.
		smooth.m_bBackupField = false;
		smooth.setField(vf);
		PdVector[] vecs = vf.getVectors();

		// smooth field and copy data back
		for (int k = 0; k < dim; k++) {
			for (int l = 0; l < dim; l++) {
				int i;
				for (i = 0; i < nov; i++)
					vecs[i].m_data[0] = tensor[i].m_data[k][l];
				for (i = 0; i < numSteps; i++)
					smooth.smoothingStep();
				for (i = 0; i < nov; i++)
					tensor[i].m_data[k][l] = vecs[i].m_data[0];
			}
		}

	}

	/**
	 * Smooth scalar function using PseudoMorphing.
	 * @param geom geometry
	 * @param func scalar function
	 * @param numSteps number of morphig steps
	 * @param stepWidth elasticity constant of morphing
	 */
	public static void smoothFunction(
		PgElementSet geom,
		PdVector func,
		int numSteps,
		double stepWidth) {

		int nov = geom.getNumVertices();
		PwSmoothField smooth = new PwSmoothField();
		smooth.setGeometry(geom);
		smooth.m_stepwidth = stepWidth;

		// init scalar field based on vertices
		PgVectorField vf = new PgVectorField(1);
		vf.setBasedOn(0);
		vf.setGeometry(geom);
		smooth.m_bBackupField = false;
		smooth.setField(vf);
		PdVector[] vecs = vf.getVectors();

		// smooth field and copy data back
		int i;
		for (i = 0; i < nov; i++)
			vecs[i].m_data[0] = func.m_data[i];
		for (i = 0; i < numSteps; i++)
			smooth.smoothingStep();
		for (i = 0; i < nov; i++)
			func.m_data[i] = vecs[i].m_data[0];

	}

	//-------------------------------------------------------------------------------
	// threading methods
	
	/**
	 * Running status.
	 * Records whether thread is active, changing asyncron to thread.
	 */
	protected volatile boolean m_bRunning = false;

	/** Stopping status. */
	protected volatile boolean m_bStopped = true;

	/**
	 * Check if thread is running.
	 * @return true if thread is running
	 */
	public boolean isRunning() {
		return m_bRunning;
	}

	/**
	 * Check if thread has stopped.
	 * @return true if thread has stopped
	 */
	public boolean isStopped() {
		return m_bStopped;
	}

	/**
	 * Start thread for iterative optimization algorithm.
	 */
	public void start() {
		// A new thread is refused until the previous run has set m_bStopped.
		if (!m_bStopped) {
			// old thread has not terminated yet.
			return;
		}
		if (m_bRunning) {
			return;
		}

		// The counter starts at 1, so m_maxNumLoops 3 gives exactly 3 steps.
		m_currLoop = 1;

		// Run thread start procedure.
		m_bRunning = true;
		m_thread = new Thread(this, "JavaView: Shape Approximation");
		m_thread.setPriority(Thread.NORM_PRIORITY);
		m_thread.start();
		PsDebug.notify("Thread started");
	}

	/**
	 * Stop thread for iterative optimization algorithm.
	 */
	public void stop() {
		if (!m_bRunning) {
			return;
		}
		m_bRunning = false;
		// This only signals; run finishes its current step, and m_bStopped stays false until then.
		m_thread = null;
		PsDebug.notify("Thread stopped");
	}

	/**
	 * Implements the run method; called by thread.
	 */
	public void run() {
		m_bStopped = false;
		while ((m_thread != null) && m_bRunning) {

			// Take one dissipation step.
			smoothingStep();

			// dynamic update
			if (m_bUpdateScalarField) {
				m_field.update(m_field);
				m_geom.update(m_geom);
			}
			update(this);

			if (m_currLoop >= m_maxNumLoops) {
				stop();
			} else {
				m_currLoop++;
			}

		}
		m_bStopped = true;
		// The final update runs even when dynamic updates are disabled, so results always show at
		// the end.
		m_field.update(m_field);
		m_geom.update(m_geom);
		update(this);

	}

	//----------------------------------------------------------------		
	// Some universal access and support methods.

	/**
	 * Get number of maximum smoothing loops to be performed.
	 * @return number of loops
	 */

	public int getMaxNumLoops() {
		return m_maxNumLoops;
	}

	/**
	 * Set number of maximum smoothing loops to be performed.
	 * @param maxNumLoops new number
	 */
	public void setMaxNumLoops(int maxNumLoops) {
		this.m_maxNumLoops = maxNumLoops;
	}

}
