package dev.vector;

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
* Workshop to smooth scalar functions on 3D polygonal surfaces.
*/
public class PwSmoothField extends PjWorkshop implements Runnable			 {

	protected PgElementSet		m_geom;
	protected int				m_currLoop;
	protected int				m_maxNumLoops;
	protected double			m_stepwidth;
	
	private boolean 			m_bKeepBoundary = false;
	protected boolean			m_bUpdateScalarField;
	protected boolean			m_bUseTaucs = true;
	protected boolean			m_bShowSolverLog = false;
	
	// Stiffness and mass matrices.
	protected PnStiffDiriConforming 		m_stiff;
	private   jv.vecmath.PdVector[]         m_storeStiff;
	private   PnMassMatrix					m_mass;
	private   PnConjugateGradientMatrix		m_solver;
	protected PnPreconditionerJacobi 		m_preconditioner;
	public boolean 							m_bUseBiconjugateGradient = false;
	
	private PgVectorField	 	m_field;
	private PdVector			m_xi;
	private PdVector 			m_xii;
	
	private boolean 			m_bBackupField = true;
	private PdVector 		 	m_backupField[];
	
	protected Thread			m_thread;

	
	/**
	* Constructor gives this background workshop a title
	*/
	public PwSmoothField () {
		super("Smooth Function");
		// Subclasses call init() themselves, so it runs only once and only after their own fields
		// exist.
		if (getClass() == PwSmoothField.class)
		    init();
	}
	
	/**
	* Initialization of background workshop
	*/
	public void init()	 {
		super.init();
		m_maxNumLoops = 100000;
		m_currLoop	  = 0;
		
		m_stepwidth = 0.1;
	}
	
	
   /**
	* Update events coming from GUI, geometry and other modules.
	*/
	public boolean update(Object event) {
		return super.update(event);
	 }

	/**
	 * Sets the Geometry from outside, e.g., from a viewer.
	 */
	public void setGeometry(PgElementSet geom) {
		super.setGeometry(geom);
		m_geom = geom;
		if (m_bKeepBoundary)
			m_geom.markBoundary();
		initMatrices();
	}

	
	/**
	 * Sets one scalar field to be smoothed.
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
			// The backup is stored by component: m_backupField[j].m_data[i] is component j of
			// vertex i, the transpose of the field's own layout.
			m_backupField = PdVector.realloc(null, dim, nov);
			PdVector vecs[] = m_field.getVectors();
			for (int i=0; i<nov; i++)
				for (int j=0; j<dim; j++)
					m_backupField[j].m_data[i] = vecs[i].m_data[j];
		}
		
		// initSolver builds its preconditioner from m_stiff, so setGeometry must be called before
		// setField.
		initSolver();
		initVectors();
	}
	
	public void enableBiconjugateGradient(boolean flag)	{
		m_bUseBiconjugateGradient = flag;
	}
    
	public void setStepWidth(double stw) {
		m_stepwidth = stw;
	}

	/**
	 * Return stiffness matrix.
	 */
	 public jvx.numeric.PnStiffDiriConforming getStiffnessMatrix()	{
		 return m_stiff;
	 }
	 
   protected void initMatrices() {
		 m_stiff = new PnStiffDiriConforming(m_geom);
		 m_mass  = new PnMassMatrix(m_geom, true);
		 // Keep an untouched copy of the stiffness entries, because smoothingStep overwrites them
		 // in place every step.
		 backupStiff();
	 }

	 
	 /**
	 * Initialize vectors and data structures.
	 */
   private void initVectors() {
	   int nov = m_field.getNumVectors();
	   int dim = m_field.getDimOfVertices();;
	   
	   m_xi  = new PdVector(nov*dim);
	   m_xii = new PdVector(nov*dim); 
	 }
	 
	 
	 private void initSolver()	{
		 // setup solver
		 if(m_bUseTaucs){
		   PnTaucsSolver.logfile2StandardOut(m_bShowSolverLog);
		 }
		 // The solver is rebuilt only when it is missing or its class disagrees with
		 // m_bUseBiconjugateGradient. Otherwise the existing solver and its settings are kept.
		 if (   (m_solver == null)
			 ||( m_solver.getClass() == jvx.numeric.PnConjugateGradientMatrix.class) == m_bUseBiconjugateGradient) {
             if (m_bUseBiconjugateGradient)
				 m_solver = new jvx.numeric.PnBiconjugateGradient();
			 else
         	     m_solver = new jvx.numeric.PnConjugateGradientMatrix();
                
			 m_solver.setTolerance(1e-10);
             m_solver.setMaxNumIterations(10000);
             
		     m_preconditioner = new PnPreconditionerJacobi(m_stiff);
		     m_solver.setPreconditioner(m_preconditioner);
			}
		 m_solver.setDimension(m_field.getDimOfVectors());
	}
	
	/**
	 * Reset back to values at start.
	 */
	protected void resetFunction() {
		// The vertex count comes from the geometry, so the field must hold one vector per vertex.
		int      nov = m_geom.getNumVertices();
		PdVector vecs[] = m_field.getVectors();
		int      dim = m_field.getDimOfVertices();
		
		if (m_bBackupField) {
			for (int i=0; i<nov; i++)
				for (int j=0; j<dim; j++)
					vecs[i].m_data[j] = m_backupField[j].m_data[i];
		}
		else
			PsDebug.warning("Cannot reset field, because no copy has been made.");
	}
	
	/**
	 * Resets stiffness (entries) to the state where it was initialized at first.
	 * This is for smoothing a function.
	 */
	protected void restoreStiffMatrix(){
	   int nov;
	   nov = m_stiff.getNumRows();
	   for ( int i=0; i< nov; i++){
		  int size = m_storeStiff[i].m_data.length;
		  for( int j=0; j< size;j++){
			 m_stiff.getEntries( i).m_data[j] = m_storeStiff[i].m_data[j];
		  }
	   }
	}

    public void backupStiff(){
		int nov = m_stiff.getNumRows();
		m_storeStiff = new PdVector[nov];
		for(int i=0; i<nov;i++){
			m_storeStiff[i] = new PdVector( m_stiff.getEntries( i).m_data);
		}
	}
	

   /**
    * In case we fix some boundary conditions, so that boundary values do
    * not change while smoothing, enable this flag.
    */
   public void setEnableKeepBoundary(boolean flag) {
		 m_bKeepBoundary = flag;
		 if (m_geom != null)
			 m_geom.markBoundary();
				 
   }

   /**
    * In case we want to see first scalar field changing in a
    * viewer enable this update flag.
    */
   public void setEnabledUpdate(boolean flag) {
		m_bUpdateScalarField = flag;
	 }

	 /**
    * This is the numerical heart of the workshop.
    * It performs one implicit smoothing step of the field (m_field)
    * on the current geometry (m_geom).	 
    */
   public void smoothingStep() {
	   int        nov = m_geom.getNumVertices();
	   jv.vecmath.PdVector vecs[] = m_field.getVectors();
	   
			 // The stepwidth is normalized such that the length of a step
			 // x_new - x_old is independent from any discretization.
		   double l = m_stepwidth;
		   // Scale by the average area per vertex. For example, step 0.1, area 3.0 and 100
		   // vertices give l = 0.1*3/3/100 = 0.001.
		   l *= m_geom.getArea() / 3. / m_geom.getNumVertices();
	   
		   int i, j;
		   int dim = m_field.getDimOfVertices();
		    
		   // Copy current field values into xii and build the right hand side xi.
		    for (i=0; i<nov; i++)
				for (j=0; j<dim; j++)
		       m_xii.m_data[dim*i+j] = vecs[i].m_data[j];
		    // The previous step left l*S+M in m_stiff. Without this restore, the scaling and the
		    // mass would pile up from step to step.
		    restoreStiffMatrix();
			 // The right hand side is b = M * x_old, stored in m_xi.
			 PnSparseMatrix.rightMultVector(m_mass, m_xii, m_xi, dim);
		 	
			 // Scale stiffness by step width and add mass matrix.
			 int nop = m_stiff.getNumRows();
			 // Together with the next loop this builds A = M + l*S, so each step solves (M + l*S)
			 // x_new = M x_old.
			 for (i=0; i<nop; i++) {
				 int snoe = m_stiff.getNumEntries(i);
				 for (j=0; j<snoe; j++) {
					 m_stiff.getEntries(i).m_data[j] *= l;
				  }
				}
			nop = m_mass.getNumRows();
			for (i = 0; i<nop; i++) {
				int snoe = m_mass.getNumEntries(i);
				for (j = 0; j<snoe; j++) {
					// Negative column indices mark unused slots and are skipped.
					if (m_mass.getColIndex(i, j) >= 0) {
						// getIndex finds the slot for the mass entry's column, so the stiffness
						// pattern must contain every column that the mass matrix uses.
						m_stiff.getEntries(i).m_data[m_stiff.getIndex(i, m_mass.getColIndex(i, j))] += m_mass.getEntrySparse(i, j);
					}
				}
			}
		 	
		 	 // Solve A * x = b.
		 	 if (m_bUseTaucs)
		 	     PnTaucsSolver.solveCholeksy(m_stiff, m_xii , m_xi);
		 	 else
		 	 {			
	   		     if (m_solver == null)
	   		    	 initSolver();
		 	 	 // A changes on every step, so the preconditioner must be rebuilt before solving.
		 	 	 m_solver.updatePreconditioner(m_stiff);
			     double d  = m_solver.solve(m_stiff, m_xii, m_xi );
			 	 if (m_bShowSolverLog)
			 		 PsDebug.warning("Residual of linear system (PCG-solver): "+d);
		 	 }
		 	
		 	 // Copy values back to the field; tag 14 marks boundary vertices.
			 if (m_bKeepBoundary) {
				PdVector vert[] = m_geom.getVertices();
				for (i=0; i<nov; i++)
					if (!vert[i].hasTag(14))
						for (j=0; j<dim; j++)
							vecs[i].m_data[j] = m_xii.m_data[dim*i+j];
				}
			 else {
				 for (i=0; i<nov; i++)	{
					 for (j=0; j<dim; j++) {
						 vecs[i].m_data[j] = m_xii.m_data[dim*i+j];
						}
					}
				}

	}
	
   /**
    * This method smoothes a tensor field, i.e., it smoothes the components
    * separately. A tensor field is given by  array of matrices.
    */
   public static void smoothTensor(PgElementSet geom, PdMatrix tensor[], int numSteps, double stepWidth) {
		int nov = geom.getNumVertices();
		// Tensors are taken as square with size set by the first matrix. The array is indexed by
		// vertex and needs at least nov entries.
		int dim = tensor[0].m_data.length;

		PwSmoothField smooth = new PwSmoothField();
		smooth.setGeometry(geom);
		smooth.m_stepwidth = stepWidth;

		PgVectorField vf = new PgVectorField(1);
		vf.setBasedOn(0);
		vf.setGeometry(geom);
		// Turned off before setField so no backup copy is made for this temporary field.
		smooth.m_bBackupField = false;
		smooth.setField(vf);
		PdVector vecs[] = vf.getVectors();
		int i, j, k;

		// Every component is smoothed on its own through the same one-component field, giving
		// dim*dim runs of numSteps steps each.
		for (j=0; j<dim; j++)
			for (k=0; k<dim; k++) {
				for (i=0; i<nov; i++)
					vecs[i].m_data[0] = tensor[i].m_data[j][k];
				for (i=0; i<numSteps; i++)
					smooth.smoothingStep();
				for (i=0; i<nov; i++)
					tensor[i].m_data[j][k] = vecs[i].m_data[0];				
			}	   
   }


   /**
    * This method smoothes a scalar function given by its values
    * at the vertices.
    */
   public static void smoothFunction(PgElementSet geom, PdVector func, int numSteps, double stepWidth) {
		int nov = geom.getNumVertices();

		PwSmoothField smooth = new PwSmoothField();
		smooth.setGeometry(geom);
		smooth.m_stepwidth = stepWidth;

		PgVectorField vf = new PgVectorField(1);
		vf.setBasedOn(0);
		vf.setGeometry(geom);
		smooth.m_bBackupField = false;
		smooth.setField(vf);
		PdVector vecs[] = vf.getVectors();
		int i;

		for (i=0; i<nov; i++)
			vecs[i].m_data[0] = func.m_data[i];
		for (i=0; i<numSteps; i++)
			smooth.smoothingStep();
		for (i=0; i<nov; i++)
			func.m_data[i] = vecs[i].m_data[0];				
   }


   /************************************** ITERATION ******************************************/
   protected volatile boolean m_bRunning = false;
   protected volatile boolean m_bStopped = true;

   /**
    * Status whether steps are calculated after each update or not.
    */
   public boolean isRunning() {
		 return m_bRunning;
	 }

   /**
    * Status whether iteration is stopped and finished,
    * typically used when user clicks "Stop", or when
    * maximum number of loops is reached.
    */
    public boolean isStopped() {
		 return m_bStopped;
	 }

   /**
    * Start smoothing iteration.
    */
   public void start() {
		 // A new thread starts only after the previous run() has finished and set m_bStopped.
		 if (!m_bStopped || m_bRunning)
			   return;
		 m_currLoop = 1;
		 m_bRunning = true;
		 m_bStopped = false;
		 m_thread = new Thread (this, "JavaView: Shape Approximation");
		 m_thread.setPriority(Thread.NORM_PRIORITY);
		 m_thread.start();
		 PsDebug.notify("Thread started");
	 }

   /**
    * Stop iteration.
    * Thread will finish its next step and then end.
    */
    public void stop() {
		// Avoid mulitple calls.
		if (!m_bRunning)
			return;
		// Let thread die.
		m_bRunning = false;
		// Clearing the thread ends the run loop at its next check, after the current step
		// completes.
		m_thread = null;
		PsDebug.notify("Thread stopped");
	 }

    public void run()  {
		m_bStopped = false;
		
		while (m_thread != null && m_bRunning) {
			// Calculate next step.
			smoothingStep();
			
			// Update field in Viewer, if selected.
			if (m_bUpdateScalarField) {	
				m_field.update(m_field);
				m_geom.update(m_geom);
			}
			update(this);
			
			// Check if maximum number of iteration is reached.
			if (m_currLoop >= m_maxNumLoops)
				stop();
			else
				m_currLoop++;
		}
		// The final updates always run, so viewers show the last state even when per-step updates
		// are off.
		m_bStopped = true;
		m_field.update(m_field);
		m_geom.update(m_geom);
		update(this);
	}

    public int getMaxNumLoops() {
		return m_maxNumLoops;
	}

    public void setMaxNumLoops(int maxNumLoops) {
		m_maxNumLoops = maxNumLoops;
	}

}
