/*
 * Runs a binary activator–inhibitor cellular automaton on a periodic cube of Boolean cells and
 * shows the result as a marching-cubes isosurface inside a wire box. generatePatternData seeds the
 * cube with a probability from sigmoid and builds a spherical kernel: +1 inside the activator
 * radius and -1 in the shell out to the inhibitor radius. It also builds a one-step difference
 * kernel, then iterates in worker threads that each own an x slab and update a running sum as they
 * sweep. Two buffers alternate as source and target under m_even_iteration. plotIsosurface must
 * follow generation, because it points m_pattern0 at the newest buffer and meshes that.
 * storeResult appends a classified type to a semicolon-separated text file that importData reloads
 * on init, and findClosestResult spreads the stored samples breadth-first over parameter triples
 * that have no sample.
 */
package syvaNo.turingPattern;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StreamTokenizer;

import jv.geom.PgElementSet;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PjProject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import vgp.volume.mc.PnMarchingCubes;

public class PjTuringPattern extends PjProject{
	/**
	 * When true, partialMarchingCubes ignores m_bSmoothScalarField and smooths exactly when the
	 * activator radius is above 1.
	 */
	private boolean m_bLangeNacht = true;

	/**
	 * The constructor appends the table dimensions to this name, so with the current constants
	 * results are read from and appended to a file whose name ends in _40_121.txt.
	 */
	protected String m_filePath = "C:/Users/Public/turing_results";
	/**
	 * Upper bound of the size slider; each pattern buffer holds size cubed Booleans, so 80 allows
	 * 512000 cells per buffer.
	 */
	protected int MAX_SIZE = 80;
	
	/**
	 * Sizes of the parameter tables; radius values 1..40 are stored at index value-1, while the
	 * initial slider value 0..120 is used as the index directly.
	 */
	protected static final int INHIBITOR_MAX = 40;
	protected static final int ACTIVATOR_MAX = 40;
	protected static final int QUOTA_RESOLUTION = 121;	//maximal range of initial ratio
	/**
	 * Half-width of the interval sigmoid maps the slider onto: slider values 0..120 become -12..12
	 * before the logistic function is applied.
	 */
	protected double QUOTA_INTERVAL = 12.0;	
	
	/**
	 * Result codes written by storeResult and kept in the tables, where -1 also marks an entry
	 * with no sample; in this class plotIsosurface itself sets only TYPE_ALL_ZEROS and
	 * TYPE_ALL_ONES.
	 */
	protected static final int TYPE_UNKNOWN = -1;
	protected static final int TYPE_ALL_ZEROS = 0;
	protected static final int TYPE_SPHERE_1 = 1;
	protected static final int TYPE_TUBE_1 = 2;
	protected static final int TYPE_SURFACE = 3;
	protected static final int TYPE_TUBE_0 = 4;
	protected static final int TYPE_SPHERE_0 = 5;
	protected static final int TYPE_ALL_ONES = 6;
	
	//Parameters
	protected int m_result = TYPE_UNKNOWN; // Turing Pattern Type
	
	protected PuInteger										m_size;			// cube side length
	protected PuInteger m_inhibitor;
	protected PuInteger m_activator;
	protected PuInteger m_iteration;
	
	/**
	 * Slider index passed through sigmoid to get the probability that each cell starts active.
	 */
	protected PuInteger m_initial;
	/**
	 * Double buffer: while m_even_iteration is false a step reads m_pattern0 and writes
	 * m_pattern1, and while it is true a step reads m_pattern1 and writes m_pattern0.
	 */
	protected Boolean[][][] m_pattern0;
	protected Boolean[][][] m_pattern1;
	protected Boolean m_even_iteration;
	
	protected PuInteger m_timeLimit;	// stop computation after timeLimit seconds
	/**
	 * Set when the last run stopped at a limit, so the next generatePatternData continues the
	 * current pattern instead of reseeding.
	 */
	protected Boolean m_timeLimitReached = false;
	protected Boolean m_iterationLimitReached = false;
	
	protected PuInteger m_not;	// number of parallel threads
	protected boolean m_threads_running;
	
	protected String m_kernelText = "";
	protected String m_initialText = "";
	protected String m_currentText = "";
	/**
	 * Counts iterations since the last reseed, summed across resumed runs, for the status line.
	 */
	int m_iterationTotal = 0;
	
	protected PjTuringPattern_IP m_turingPatternPanel;
	/**
	 * Stored type per (inhibitor-1, activator-1, initial) triple, -1 where no run has been
	 * recorded.
	 */
	protected int[][][] m_experimentSamples;
	/**
	 * Filled by findClosestResult: a type code, -1 for not yet reached, or -2 for queued but not
	 * yet resolved.
	 */
	protected int[][][] m_closestResult;
	/**
	 * 0-based triples that findClosestResult reports: the last cell it filled with inhibitor index
	 * above activator index, and for the Bnd variant only such cells bordering a different type.
	 */
	protected int[] m_maxDistParameters;
	protected int[] m_maxDistParametersBnd;
	
	protected boolean m_bSmoothScalarField = true;
	
	/**
	 * Inhibitor and activator radius the current kernels were built for; null until the first
	 * build.
	 */
	protected int[] m_paramLastKernelComputation;
	
	/**
	 * Index 3 holds the weight, +1 for activator and -1 for inhibitor cells; indices 0 to 2 are
	 * parallel offset vectors.
	 */
	PiVector[] m_kernel;	// relative coordinates of t-1 cells which affect t cell
	/**
	 * Index 3 holds new-minus-old weight, nonzero only where the weight changes when the window
	 * moves one cell along x.
	 */
	PiVector[] m_diffKernel;	// relative coordinates of changes in t-1 cells which affect t cell
										// for computing the number of changes in t per cube
	protected int m_kernelNumActivator;
	/**
	 * Counts of +1 and -1 kernel entries; generatePatternData compares them to decide whether an
	 * all-active cube can still change.
	 */
	protected int m_kernelNumInhibitor;
																				
	
		
	/**
	 * Both tables are filled with -1 before init() runs, because init calls importData, which
	 * writes loaded samples into m_experimentSamples.
	 */
	public PjTuringPattern() {
		super("Visualisierung von 3D Turing Patterns");
		m_filePath+="_"+INHIBITOR_MAX+"_"+QUOTA_RESOLUTION+".txt";
		
		m_size = new PuInteger("Gr\ufffd\ufffde");
		m_inhibitor = new PuInteger("Inhibitor Radius");
		m_activator = new PuInteger("Aktivator Radius");
		m_initial = new PuInteger("Initiale Aktivierung");
		m_not = new PuInteger("Parallelisierung");
		m_timeLimit = new PuInteger("Maximale Zeit");
		m_iteration = new PuInteger("Maximale Iterationen");

		m_experimentSamples = new int[INHIBITOR_MAX][ACTIVATOR_MAX][QUOTA_RESOLUTION];
		m_closestResult = new int [INHIBITOR_MAX][ACTIVATOR_MAX][QUOTA_RESOLUTION];
		for(int i=0; i<INHIBITOR_MAX; i++)
		{
			for(int j=0; j<ACTIVATOR_MAX; j++)
			{
				for(int k=0; k<QUOTA_RESOLUTION; k++)
				{
					m_experimentSamples[i][j][k] = -1;
					m_closestResult[i][j][k] = -1;
				}
			}
		}
		
		// generatePatternData replaces both arrays with kernels built for the current radii before
		// they are read.
		m_kernel = new PiVector[4]; //3d-kernel with + activator / - inhibitor
		m_diffKernel = new PiVector[4];
		init();
	}
	
	/**
	 * Sets slider ranges and defaults, registers this project as listener on m_initial so update()
	 * reports the expected activation, then loads earlier results from the file.
	 */
	@Override
	public void init() {
		super.init();

		m_size.setDefBounds(1,MAX_SIZE,1,10);
		// Default 70 gives 343000 cells per buffer.
		m_size.setDefValue(70);
		m_size.init();
		
		m_inhibitor.setDefBounds(1,INHIBITOR_MAX,1,5);
		m_inhibitor.setDefValue(4);
		m_inhibitor.init();
		
		m_activator.setDefBounds(1,ACTIVATOR_MAX,1,5);
		m_activator.setDefValue(3);
		m_activator.init();
		
		m_initial.setDefBounds(0,QUOTA_RESOLUTION-1,1,10);
		// Default 60 maps to sigmoid(60) = 0.5, an even start.
		m_initial.setDefValue(QUOTA_RESOLUTION/2);
		m_initial.addUpdateListener(this);
		m_initial.init();
		
		// The thread count is capped by the number of available processors.
		m_not.setDefBounds(1,Runtime.getRuntime().availableProcessors(),1,2);
		m_not.setDefValue(1);
		m_not.init();
		
		m_timeLimit.setDefBounds(10,60,1,5);
		m_timeLimit.setDefValue(20);
		m_timeLimit.init();
		
		// With 0 iterations generatePatternData seeds the cube but never performs a step.
		m_iteration.setDefBounds(0,100,1,10);
		m_iteration.setDefValue(20);
		m_iteration.init();

		importData();
	}
	
	/**
	 * Seeds or resumes the pattern and rebuilds the kernels if the radii changed. It then runs
	 * synchronous steps until one of these holds: no cell changes, the cube is all inactive, it is
	 * all active and stable, or the time or iteration limit is reached.
	 */
	public void generatePatternData() {
		PsDebug.showStatus("Initializing pattern");
		int size = m_size.getValue();

		// After a run stopped at the time or iteration limit, the existing pattern is continued
		// instead of reseeded; storeResult clears both flags so the next run reseeds. Resuming
		// reads m_pattern0, which holds the newest state once plotIsosurface has aliased it.
		// A pattern of another cube size than the current one is reseeded as well.
		if((!m_timeLimitReached && !m_iterationLimitReached) || m_pattern0.length != size)
		{
			m_pattern0 = new Boolean[size][size][size];	// stored old values
			// Example: slider 70 gives arg 24*70/120-12 = 2 and threshold e²/(1+e²) ≈ 0.881, so
			// about 88 percent of cells start active.
			double threshold = sigmoid(m_initial.getValue());
			int numAct = 0;
			int numInact = 0;
			for(int x=0; x<size;x++)
			{
				for(int y=0; y<size; y++)
				{
					for(int z=0; z<size; z++)
					{
						// Math.random lies in [0,1), so each cell is active with probability
						// threshold.
						if(Math.random() <= threshold)	//initialize pattern
						{
							m_pattern0[x][y][z] = true;
							numAct++;
						}
						else
						{
							m_pattern0[x][y][z] = false;
							numInact++;
						}
					}
				}
			}
			m_initialText = "Initialisiert aktiv: " + numAct + " - inaktiv: " + numInact;
			m_iterationTotal = 0;
			m_currentText = "";
			printStatus();
		}
		
		//Generating pattern
		m_pattern1 = new Boolean[size][size][size]; //store new values
		// The target buffer is allocated anew on every call; on resume m_pattern0 holds the newest
		// state and m_even_iteration is reset below, so the first step reads it.
		m_result = TYPE_UNKNOWN;
		int inhibitor = m_inhibitor.getValue();
		int activator = m_activator.getValue();
		// Compute kernel if it hasn't already been created for the current parameters	
		if(m_paramLastKernelComputation == null //no computation yet
				|| inhibitor != m_paramLastKernelComputation[0]
				|| activator != m_paramLastKernelComputation[1]) // different parameters
		{
			m_paramLastKernelComputation = new int[]{inhibitor,activator};
			m_kernelNumActivator = 0;
			m_kernelNumInhibitor = 0;
			m_kernel = new PiVector[4];
			// Bounding cube of the inhibitor sphere; radius 4 gives 9³ = 729 slots, trimmed to the
			// real count after enumeration.
			int maxSize = (2*inhibitor+1) * (2*inhibitor+1) * (2*inhibitor+1); //maximal kernel size for given uncertainty radius
			for(int k=0; k<4;k++)
			{
				m_kernel[k] = new PiVector(maxSize); 
			}
			int kernelSize = 0;
			int inhiSq = inhibitor*inhibitor;
			int actiSq = activator*activator;
			// Offsets are enumerated with x outermost and z innermost. Example with inhibitor 1
			// and activator 0: the centre (distance 0) gets +1 and the six face neighbours
			// (distance 1) get -1, giving 1 activator and 6 inhibitor cells. If the activator
			// radius is not below the inhibitor radius, every entry is +1.
			for(int x = -inhibitor; x<=inhibitor; x++)
			{
				for(int y = -inhibitor; y<=inhibitor; y++)
				{
					for (int z = -inhibitor; z <= inhibitor; z++)
					{
						int distance = x*x+y*y+z*z;
						if(distance <= inhiSq) // ignore cells outside of the sphere
						{
							m_kernel[0].setEntry(kernelSize, x);
							m_kernel[1].setEntry(kernelSize, y);
							m_kernel[2].setEntry(kernelSize, z);
							if(distance > actiSq) // inhibitor
							{
								m_kernel[3].setEntry(kernelSize, -1);
								m_kernelNumInhibitor++;
							}
							else	// activator
							{
								m_kernel[3].setEntry(kernelSize, 1);
								m_kernelNumActivator++;
							}
							kernelSize++;
						}
					}
				}
			}
			for(int k=0; k<4; k++)
			{
				m_kernel[k].setSize(kernelSize);
			}
			m_kernelText = "Radien (" + activator + ";" + inhibitor + ") - Zellen: (" + m_kernelNumActivator + ";" + m_kernelNumInhibitor + ")";
			printStatus();
			
			// For offset q, newValue is the weight at q and oldValue the weight at q+(1,0,0), and
			// only nonzero differences are stored. Adding them at centre+q+(1,0,0) turns the sum
			// at a cell into the sum at its +x neighbour, so a sweep step visits only cells whose
			// weight changes. The x range starts at -inhibitor-1 so the shifted offsets cover
			// -inhibitor..inhibitor+1.
			m_diffKernel = new PiVector[4];
			for(int k=0; k<4;k++)
			{
				m_diffKernel[k] = new PiVector(maxSize); 
			}
			int diffKernelSize = 0;
			for(int x = -inhibitor-1; x<=inhibitor; x++)
			{
				for(int y = -inhibitor; y<=inhibitor; y++)
				{
					for (int z = -inhibitor; z <= inhibitor; z++)
					{
						int distance = x*x+y*y+z*z;
						int oldDistance = (x+1)*(x+1)+y*y+z*z;
						int newValue, oldValue;
						if(distance > inhiSq)
							newValue = 0;
						else if(distance > actiSq)
							newValue = -1;
						else
							newValue = 1;
						if(oldDistance > inhiSq)
							oldValue = 0;
						else if(oldDistance > actiSq)
							oldValue = -1;
						else
							oldValue = 1;
						
						if(oldValue!=newValue)
						{
							m_diffKernel[0].setEntry(diffKernelSize, x);
							m_diffKernel[1].setEntry(diffKernelSize, y);
							m_diffKernel[2].setEntry(diffKernelSize, z);
							m_diffKernel[3].setEntry(diffKernelSize, newValue-oldValue);
							diffKernelSize++;
						}
					}
				}
			}
			for(int k=0; k<4; k++)
			{
				m_diffKernel[k].setSize(diffKernelSize);
			}
		}
		
		boolean changes = true;
		int iteration = 0; 
		// Every run starts by reading m_pattern0, which is why plotIsosurface points that field at
		// the newest buffer.
		m_even_iteration = false;
		
		m_timeLimitReached = false;
		m_iterationLimitReached = false;
		
		// Multithreading 
		long start = System.currentTimeMillis();
		int numChanges = 0;
		int not = m_not.getValue();
		GenPThread[] threads = new GenPThread[not];
		// Example: size 70 with 3 threads gives bounds 0, 23, 46, 70; the integer division already
		// floors.
		int[] bounds = new int[not+1];	// thread i gets cube[bounds[i]...(bounds[i+1]-1)]
		for(int t=0; t<not+1; t++)
		{
			bounds[t] = (int) Math.floor((t*m_size.getValue())/not);
		}
		System.out.println("Start with " + not + " threads.");
		int maxIter = m_iteration.getValue();
		while(changes && iteration < maxIter)
		{
			// Start new process
			if(iteration+1 == maxIter)
			{
				// Set before the last permitted step runs, so it stays true even if that step
				// produces no changes.
				m_iterationLimitReached = true;
			}
			
			// Checked only at the start of each step and in whole seconds, so with limit 20 a run
			// stops once 21 full seconds have passed and may overrun by up to one step.
			long secondsRun = (System.currentTimeMillis()-start)/1000;
			PsDebug.showStatus("Computing pattern in iteration "+ iteration + ". Running for " + secondsRun + " seconds.");
			if(secondsRun > m_timeLimit.getValue())
			{
				//not finished - time limit reached
				PsDebug.showStatus("Stopped after " + iteration + " iterations when computing for " + secondsRun + " seconds.");
				m_timeLimitReached = true;
				break;
			}
			//start new threads
			for(int t=0; t<not; t++)
			{
				// Each GenPThread starts its own thread in its constructor; threads read only the
				// source buffer and each writes only its own x range of the target.
				threads[t] = new GenPThread(bounds[t], bounds[t+1], m_kernel, m_diffKernel);
			}
			
			//wait until all threads are finished
			m_threads_running = true;
			//check if threads are running
			for(GenPThread t : threads)
			{
				// Polls every 10 ms; l_running is volatile and written last in run, so seeing it
				// false also makes the counts that run wrote visible here.
				while(t.l_running)
				{
					try	{Thread.currentThread(); Thread.sleep(10);} catch (InterruptedException e)	{e.printStackTrace();}
				}
			}
			m_threads_running = false;
			
			//check changes
			changes = false;
			numChanges = 0;
			int numActive = 0;
			for(GenPThread t : threads)
			{
				if(t.l_numChanges>0)
				{
					numChanges += t.l_numChanges;
					changes = true;
				}
				numActive += t.l_numActive;
			}
			if(!changes)
				System.out.println("No more changes - finished.");
			
			iteration++;
			m_iterationTotal++;
			m_currentText = "Iteration " + m_iterationTotal + " - aktiv: " + numActive + " - inaktiv: " + (size*size*size-numActive) + " - \ufffdnderungen: " + numChanges;
			printStatus();
			// Swaps source and target roles for the next step.
			m_even_iteration = !m_even_iteration;
			// With no active cell every sum is 0, which is not above 0, so no cell can switch on
			// again.
			if(numActive==0)
			{
				System.out.println("All cells are deactivated - stop.");
				changes = false;
			}
			// With every cell active each sum equals activator count minus inhibitor count; when
			// that is positive every cell stays active, so further steps cannot change anything.
			if(numActive==size*size*size && m_kernelNumActivator>m_kernelNumInhibitor)
			{
				System.out.println("All cells are activated - stop.");
				changes = false;
			}
				
		}
		
		System.out.println(iteration + " Iterations; Runtime PatGen: " + (System.currentTimeMillis()-start)/1000.0 + ". Time limit reached: " + m_timeLimitReached + ".");
	}
	
	/**
	 * Sends the status texts to the panel when one is attached, otherwise to standard output.
	 */
	protected void printStatus()
	{
		if(m_turingPatternPanel != null)
		{
			m_turingPatternPanel.updateStatus();
		}
		else
		{
			System.out.println(m_kernelText);
			System.out.println(m_initialText);
			System.out.println(m_currentText);
		}
	}
	
	/**
	 * Computes the next state for x in [start, stop) over all y and z and returns {changed cells,
	 * active cells}. The full kernel sum is taken once at (start,0,0); after that the sum moves
	 * one cell at a time using the difference kernel. For y and z steps that kernel is turned onto
	 * the other axis by permuting its components, which holds because the spherical kernel is
	 * unchanged by swapping axes.
	 */
	public int[] genPartialPattern(int start, int stop, PiVector[] kernel, PiVector[] diffKernel)	//multithreading: start generating pattern for from x=start until x=stop
	{
		int size = m_size.getValue();
		int cell = 0;
		//first loop analogous
		for(int i = 0; i<kernel[0].getSize(); i++)	//summing up
		{
			int k_x = kernel[0].getEntry(i);
			int k_y = kernel[1].getEntry(i);
			int k_z = kernel[2].getEntry(i);
			//assuming corresponding pieces of code have the same kernel dimensions, i.e. summing row by row
			int x_pos = start + k_x;
			// Adds or subtracts the cube size until the index lies in the cube, so offsets longer
			// than the cube, an inhibitor radius above the cube size, wrap around more than once.
			while(x_pos < 0)
			{
				x_pos += size;
			}
			while(x_pos >= size)
			{
				x_pos -= size;
			}
			int y_pos = k_y;
			while(y_pos < 0)
			{
				y_pos += size;
			}
			while(y_pos >= size)
			{
				y_pos -= size;
			}
			int z_pos = k_z;
			while(z_pos < 0)
			{
				z_pos += size;
			}
			while(z_pos >= size)
			{
				z_pos -= size;
			}
			
			// Reads from whichever buffer m_even_iteration marks as the source.
			if(m_even_iteration)
			{
				if(m_pattern1[x_pos][y_pos][z_pos])
				{
					cell += kernel[3].getEntry(i);
				}
			}
			else
			{
				if(m_pattern0[x_pos][y_pos][z_pos])
				{
					cell += kernel[3].getEntry(i);
				}
			}
		}
		int numChanges = 0;
		int numActive = 0;
		for(int x = start; x<stop; x++)
		{
			for(int y = 0; y<size; y++)
			{
				for(int z = 0; z<size; z++)
				{
					// A cell becomes active only for a strictly positive sum; a sum of 0 leaves it
					// inactive.
					if(cell > 0)
					{
						numActive++;
					}
					if(m_even_iteration)
					{
						m_pattern0[x][y][z] = (cell > 0);
					}
					else
					{
						m_pattern1[x][y][z] = (cell > 0);
					}
					// Boolean != compares references, and here it matches a value comparison
					// because every stored value comes from autoboxing, which yields the shared
					// Boolean.TRUE or Boolean.FALSE.
					if (m_pattern1[x][y][z] != m_pattern0[x][y][z])
					{
						numChanges++;
					}
					
					//modify sum with kernel differences
					for(int i = 0; i<diffKernel[0].getSize(); i++)	//summing up
					{
						// Moves the sum from (x,y,z) to (x,y,z+1): the stored sliding-axis offset
						// at index 0 becomes the z offset and the +1 shift is on z. After size
						// steps z wraps back to 0, so the sum is again that of (x,y,0) without
						// recomputation.
						int k_x = diffKernel[1].getEntry(i);	//sum for next wall in z direction
						int k_y = diffKernel[2].getEntry(i);
						int k_z = diffKernel[0].getEntry(i);
						//assuming corresponding pieces of code have the same kernel dimensions, i.e. summing row by row
						int x_pos = x + k_x;
						while(x_pos < 0)
						{
							x_pos += size;
						}
						while(x_pos >= size)
						{
							x_pos -= size;
						}
						int y_pos = y + k_y;
						while(y_pos < 0)
						{
							y_pos += size;
						}
						while(y_pos >= size)
						{
							y_pos -= size;
						}
						int z_pos = z + k_z + 1;
						while(z_pos < 0)
						{
							z_pos += size;
						}
						while(z_pos >= size)
						{
							z_pos -= size;
						}
						if(m_even_iteration)
						{
							if(m_pattern1[x_pos][y_pos][z_pos])
							{
								cell += diffKernel[3].getEntry(i);
							}
						}
						else
						{
							if(m_pattern0[x_pos][y_pos][z_pos])
							{
								cell += diffKernel[3].getEntry(i);
							}
						}
					}
				}
				
				// Moves the sum from (x,y,0) to (x,y+1,0) with the sliding axis mapped onto y;
				// after the y loop the sum is back at (x,0,0) by periodicity.
				for(int i = 0; i<diffKernel[0].getSize(); i++)	//summing up
				{
					int k_x = diffKernel[2].getEntry(i);	//sum for next wall in y direction
					int k_y = diffKernel[0].getEntry(i);
					int k_z = diffKernel[1].getEntry(i);
					//assuming corresponding pieces of code have the same kernel dimensions, i.e. summing row by row
					int x_pos = x + k_x;
					while(x_pos < 0)
					{
						x_pos += m_size.getValue();
					}
					while(x_pos >= m_size.getValue())
					{
						x_pos -= m_size.getValue();
					}
					int y_pos = y + k_y + 1;
					while(y_pos < 0)
					{
						y_pos += m_size.getValue();
					}
					while(y_pos >= m_size.getValue())
					{
						y_pos -= m_size.getValue();
					}
					int z_pos = 0 + k_z;
					while(z_pos < 0)
					{
						z_pos += m_size.getValue();
					}
					while(z_pos >= m_size.getValue())
					{
						z_pos -= m_size.getValue();
					}
					
					if(m_even_iteration)
					{
						if(m_pattern1[x_pos][y_pos][z_pos])
						{
							cell += diffKernel[3].getEntry(i);
						}
					}
					else
					{
						if(m_pattern0[x_pos][y_pos][z_pos])
						{
							cell += diffKernel[3].getEntry(i);
						}
					}
				}
			}
			
			// Moves the sum from (x,0,0) to (x+1,0,0) with the kernel in its stored orientation,
			// ready for the next plane of the slab.
			for(int i = 0; i<diffKernel[0].getSize(); i++)	//summing up
			{
				int k_x = diffKernel[0].getEntry(i);
				int k_y = diffKernel[1].getEntry(i);
				int k_z = diffKernel[2].getEntry(i);
				//assuming corresponding pieces of code have the same kernel dimensions, i.e. summing row by row
				int x_pos = x + k_x + 1;
				while(x_pos < 0)
				{
					x_pos += m_size.getValue();
				}
				while(x_pos >= m_size.getValue())
				{
					x_pos -= m_size.getValue();
				}
				int y_pos = 0 + k_y;
				while(y_pos < 0)
				{
					y_pos += m_size.getValue();
				}
				while(y_pos >= m_size.getValue())
				{
					y_pos -= m_size.getValue();
				}
				int z_pos = 0 + k_z;
				while(z_pos < 0)
				{
					z_pos += m_size.getValue();
				}
				while(z_pos >= m_size.getValue())
				{
					z_pos -= m_size.getValue();
				}
				if(m_even_iteration)
				{
					if(m_pattern1[x_pos][y_pos][z_pos])
					{
						cell += diffKernel[3].getEntry(i);
					}
				}
				else
				{
					if(m_pattern0[x_pos][y_pos][z_pos])
					{
						cell += diffKernel[3].getEntry(i);
					}
				}
			}
		}
		
		return new int[] {numChanges, numActive};
	}
	
	/**
	 * Meshes the newest pattern: when m_even_iteration is true the last step wrote m_pattern1, so
	 * m_pattern0 is made to reference it. The next generatePatternData allocates a new m_pattern1,
	 * so the shared array is not overwritten as a target in the first step.
	 */
	public void plotIsosurface()
	{
		m_display.removeGeometries();
		
		if(m_even_iteration)
		{
			m_pattern0 = m_pattern1;
		}
		int size = m_size.getValue();
		
		// all zeros - all ones?
		boolean allZeros = true;
		boolean allOnes = true;
		// The scan stops as soon as both an active and an inactive cell have been seen.
		for(int x=0; x<size; x++)
		{
			for(int y=0; y<size; y++)
			{
				for(int z=0; z<size; z++)
				{
					if(m_pattern0[x][y][z])
					{
						allZeros = false;
					}
					else	//is '0'
					{
						allOnes = false;
					}
					if(!allZeros && !allOnes)
					{
						break;
					}
				}
				if(!allZeros && !allOnes)
				{
					break;
				}
			}
			if(!allZeros && !allOnes)
			{
				break;
			}
		}
		
		m_display.setBackgroundColor(Color.WHITE);
		m_display.showScenegraph(false);
		
		// draw a box
		PgElementSet box = new PgElementSet(3);
		// The vertex index bits encode the corner: 4 for x = size, 2 for y = size, 1 for z = size;
		// the six quads are the faces, drawn as edges only.
		box.setNumVertices(8);
		box.setVertex(0, new PdVector(0.,0.,0.));
		box.setVertex(1, new PdVector(0.,0.,size));
		box.setVertex(2, new PdVector(0.,size,0.));
		box.setVertex(3, new PdVector(0.,size,size));
		box.setVertex(4, new PdVector(size,0.,0.));
		box.setVertex(5, new PdVector(size,0.,size));
		box.setVertex(6, new PdVector(size,size,0.));
		box.setVertex(7, new PdVector(size,size,size));
		box.setName("Box");
		
		box.setNumElements(6);
		box.setElement(0, new PiVector(0,1,3,2));
		box.setElement(1, new PiVector(5,4,6,7));
		box.setElement(2, new PiVector(1,0,4,5));
		box.setElement(3, new PiVector(2,3,7,6));
		box.setElement(4, new PiVector(0,2,6,4));
		box.setElement(5, new PiVector(3,1,5,7));
		box.showEdges(true);
		box.showElements(false);
		box.showVertices(false);
		addGeometry(box);
		
		// A uniform cube has no crossing of the 0.5 level, so only the box is shown and marching
		// cubes is skipped.
		if(allZeros)
		{
			System.out.println("Alle Zellen sind deaktiviert.");
			m_result = TYPE_ALL_ZEROS;
			m_display.fit();
			return;
		}
		if(allOnes)
		{
			System.out.println("Alle Zellen sind aktiviert.");
			m_result = TYPE_ALL_ONES;
			m_display.fit();
			return;
		}
		
		// Multithreading
		int not = m_not.getValue();
		// Same slab split as in generatePatternData; each MCThread meshes one slab and its
		// geometry is added to the display as a separate object.
		MCThread[] threads = new MCThread[not];
		int[] bounds = new int[not+1];
		for(int t=0; t<not+1; t++)
		{
			bounds[t] = (int) Math.floor((t*m_size.getValue())/not);
		}
		
		//generate isosurface
		for(int t=0; t<not; t++)
		{
			threads[t] = new MCThread(bounds[t], bounds[t+1]);
		}
		
		//wait until all threads are finished
		for(MCThread t : threads)
		{
			while(t.l_running)
			{
				try	{Thread.currentThread(); Thread.sleep(10);} catch (InterruptedException e)	{e.printStackTrace();}
			}
		}
		
		//add isosurface segment to display
		for(MCThread t : threads)
		{
			m_display.addGeometry(t.geom);
		}
		m_display.fit();
		PsDebug.showStatus("Finished Generation of IsoSurface");
	}
	
	/**
	 * Samples the slab on a grid of (stop-start+1) × (size+1) × (size+1) points with unit spacing,
	 * so neighbouring slabs share the plane x = stop. Index size wraps to 0, so the surface closes
	 * across the periodic faces. Example: start 23 and stop 46 give 24 x samples.
	 */
	public PgElementSet partialMarchingCubes(int start, int stop)
	{
		// Input: generate Surface Segment of geometry starting at x=start until x=stop
		// Output: PgElementSet
		int size_x = stop-start;
		double xFrom = start;
		double yFrom = 0.;
		double zFrom = 0.;
		double xTo = stop;
		int size = m_size.getValue();
		double yTo = size;
		double zTo = size;
		PnMarchingCubes mc = new PnMarchingCubes();

		PdVector leftLower = new PdVector(xFrom, yFrom, zFrom);
		PdVector rightUpper = new PdVector(xTo, yTo, zTo);
		mc.setVectorGrid(leftLower, rightUpper, size_x+1, size+1, size+1);
		
		PdVector data = new PdVector((size_x+1)*(size+1)*(size+1));
		
		boolean bSmooth = m_bSmoothScalarField;
		if (m_bLangeNacht)
			bSmooth = m_activator.getValue()>1;

 		// create neighborhood smoothing of triangle size
		if (!bSmooth)
		{
			// Raw 0/1 values; x varies fastest, then y, then z, in the order the data vector is
			// filled.
			int in=0;
			for(int z=0; z<=size; z++){
				int zi=z;
				if(zi==size) zi=0;
				for(int y=0; y<=size; y++){
					int yi = y;
					if(yi==size) yi=0;
					for(int x=start; x<=stop; x++){
						int xi = x;
						if(xi==size) xi=0;
						if(m_pattern0[xi][yi][zi])
							data.setEntry(in, 1);
						else
							data.setEntry(in, 0);
						in++;
					}
				}
			}
		}
		else
		{
			// Each sample is the mean of the 3×3×3 block around it with periodic wrap, a value
			// k/27. Against the 0.5 level a sample counts as inside from 14 active cells on (14/27
			// ≈ 0.52, 13/27 ≈ 0.48). A single wrap step suffices because offsets are ±1 and x
			// never exceeds size.
			int in=0;
			for(int z=0; z<=size; z++){
				for(int y=0; y<=size; y++){
					for(int x=start; x<=stop; x++){
						for(int zz=-1; zz<2; zz++) {
							for(int yy=-1; yy<2; yy++) {
								for(int xx=-1; xx<2; xx++) {
									int zi=z+zz; if(zi>=size) zi-=size; else if(zi<0) zi+=size;
									int yi=y+yy; if(yi>=size) yi-=size; else if(yi<0) yi+=size;
									int xi=x+xx; if(xi>=size) xi-=size; else if(xi<0) xi+=size;
									if(m_pattern0[xi][yi][zi])
										data.m_data[in] += 1./27;
								}
							}
						}
						in++;
					}
				}
			}
		}
				
		mc.setData(data);
		mc.setOrientate(true);
		// The 0.5 level lies midway between inactive (0) and active (1) samples.
		PgElementSet geom = mc.startAlgorithm(0.5);
		geom.showVertices(false);
		geom.showEdges(false);
		geom.showElements(true);
		geom.showElementBackColor(true);
		
		Color teal = new Color(0.f, 0.5f, 0.5f);
		geom.setGlobalElementColor(teal);
		Color gray = new Color(0.7f, 0.7f, 0.7f);
		geom.setGlobalElementBackColor(gray);
		
		geom.showBoundaries(true);
		geom.setGlobalBndColor(Color.BLACK);
		geom.setGlobalBndSize(2.);
		geom.showBoundaries(false);
		
		geom.makeElementNormals();

		return geom;
		
	}
	
	/**
	 * Example: slider 0 gives arg -12 and about 6e-6, slider 120 gives 12 and about 0.999994, so
	 * the ends are close to but never exactly 0 or 1.
	 */
	public double sigmoid(double arg){
		// maps the initial value onto an activation probability between 0 and 1
		arg = 2*QUOTA_INTERVAL*(arg/(QUOTA_RESOLUTION-1.0))-QUOTA_INTERVAL;	
		return(Math.exp(arg)/(1+Math.exp(arg)));
	}
	
	/**
	 * Records one run by writing the type into m_experimentSamples and appending a line such as
	 * 4;3;60;2; to the results file. Radii are stored at value-1, the initial value as is.
	 * Clearing both limit flags makes the next generatePatternData reseed instead of resume.
	 */
	public void storeResult(int type)
	{
		String output = m_inhibitor.getValue()+";"+m_activator.getValue()+";"+m_initial.getValue()+";"+type+";";
		m_experimentSamples[m_inhibitor.getValue()-1][m_activator.getValue()-1][m_initial.getValue()] = type;
		try
		{
			// Append mode keeps earlier lines and FileOutputStream creates the file if it is
			// absent; getBytes uses the platform default charset.
			FileOutputStream fileOut = new FileOutputStream(m_filePath, true);
			StringBuffer inputBuffer = new StringBuffer();
			inputBuffer.append(output+'\n');
			String inputStr = inputBuffer.toString();
			byte[] byteInputStr = inputStr.getBytes();
			fileOut.write(byteInputStr);
			fileOut.close();
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		m_timeLimitReached = false;
		m_iterationLimitReached = false;
	}
	
	/**
	 * Reads records of four numbers, each followed by ';', into m_experimentSamples with the same
	 * index offsets storeResult uses. StreamTokenizer returns ';' as an ordinary token, so after
	 * each number one nextToken call skips the separator.
	 */
	private void importData()
	{
		BufferedReader in = PsUtil.open(m_filePath);
		if(in == null) {
			PsDebug.warning("could not open = "+m_filePath);
			return;
		}

		StreamTokenizer st = new StreamTokenizer(in);
		st.eolIsSignificant(false);
		st.parseNumbers();
		boolean bFinished = false;
		
		// number of data parsed
		int cntData = 0;
		
		try {
		parsing:
		while(!bFinished) {
			switch(st.nextToken()) {
			case StreamTokenizer.TT_WORD:
				System.out.println("Found a word: '"+st.sval+"'");

			case StreamTokenizer.TT_NUMBER:
				int inhibitor = (int) st.nval; st.nextToken();
				st.nextToken();
				int activator = (int) st.nval; st.nextToken();
				st.nextToken();
				int initial = (int) st.nval; st.nextToken();
				st.nextToken();
				int type = (int) st.nval; st.nextToken();
				
				m_experimentSamples[inhibitor-1][activator-1][initial] = type;
				cntData++;
				break;

			// End of file leaves the labelled loop.
			case StreamTokenizer.TT_EOF:
				PsDebug.notify("eof token = "+st.sval);
				break parsing;

			default:
				break;
			}
			PsDebug.warning("parsing broke abnormally in line="+st.lineno()+
					" reading st.sval="+st.sval+
					", st.ttype="+st.ttype);
		}

		System.out.println("Found " + cntData + " data samples in '"+m_filePath+"'.");
		}
		catch(Exception e) {
			// An exception, for example an index outside the tables, ends the import; samples read
			// before it remain in m_experimentSamples.
			PsDebug.warning("Exception thrown in line="+st.lineno()+", Exception = "+e);
			return;
		}
		
		try {
			in.close();
		} catch(IOException ex) {
			System.out.println("importData method: Unable to close input file.");
		}
	}
	
	/**
	 * Fills m_closestResult with the type of a nearby sample by breadth-first search from all
	 * samples over the six axis neighbours. Samples are queued first, and a cell is marked -2 when
	 * queued, so each enters the parallel queue arrays at most once and num slots suffice. A
	 * processed cell takes the type of its first resolved neighbour in the order initial-1,
	 * initial+1, inhibitor-1, inhibitor+1, activator-1, activator+1, because each later check
	 * requires the cell to still be negative.
	 */
	protected void findClosestResult() //breadth-first
	{
		int num = INHIBITOR_MAX*ACTIVATOR_MAX*QUOTA_RESOLUTION;
		int[] nextInhibitor = new int[num];
		int[] nextActivator = new int[num];
		int[] nextInitial = new int[num];
		int nextFreeIndex = 0;
		for(int i=0; i<INHIBITOR_MAX; i++)
		{
			for(int j=0; j<ACTIVATOR_MAX; j++)
			{
				for(int k=0; k<QUOTA_RESOLUTION; k++)
				{
					if(m_experimentSamples[i][j][k] != -1)
					{
						nextInhibitor[nextFreeIndex] = i;
						nextActivator[nextFreeIndex] = j;
						nextInitial[nextFreeIndex] = k;
						nextFreeIndex++;
					}
					m_closestResult[i][j][k] = m_experimentSamples[i][j][k];
				}
			}
		}
		// Without samples the table stays a copy of m_experimentSamples, all -1, and the two
		// fields read from bigDist and bigDistBnd keep their previous values.
		if(nextFreeIndex==0)	//no experiment samples
		{
			return;
		}
		
		// Overwritten at each fill whose inhibitor index is above its activator index, so
		// afterwards bigDist holds the last such cell in breadth-first order, one of the farthest
		// from any sample. bigDistBnd changes only when that cell borders a different resolved
		// type, and both stay {0,0,0} if no cell qualifies.
		int[] bigDist = new int[3];
		int[] bigDistBnd = new int[3];
		
		int currIndex = 0;
		while(currIndex < num)
		{
			//all neighbors
			int inh = nextInhibitor[currIndex];
			int act = nextActivator[currIndex];
			int ini = nextInitial[currIndex];
			if(ini>0)
			{
				if(m_closestResult[inh][act][ini] < 0 && m_closestResult[inh][act][ini-1] > -1)	//set neighbor value
				{
					m_closestResult[inh][act][ini] = m_closestResult[inh][act][ini-1];
					if(inh>act)
					{
						bigDist[0] = inh;
						bigDist[1] = act;
						bigDist[2] = ini;
						if(checkResultBoundary(inh, act, ini))
						{
							bigDistBnd[0] = inh;
							bigDistBnd[1] = act;
							bigDistBnd[2] = ini;
						}
					}
				}
				// Queue the unvisited neighbour and mark it -2 so it is not queued twice.
				if(m_closestResult[inh][act][ini-1] == -1)	//(unset) neighbor was not considered yet
				{
					m_closestResult[inh][act][ini-1] = -2;
					nextInhibitor[nextFreeIndex] = inh;
					nextActivator[nextFreeIndex] = act;
					nextInitial[nextFreeIndex] = ini-1;
					nextFreeIndex++;
				}
			}
			if(ini<QUOTA_RESOLUTION-1)
			{
				if(m_closestResult[inh][act][ini] < 0 && m_closestResult[inh][act][ini+1] > -1)
				{
					m_closestResult[inh][act][ini] = m_closestResult[inh][act][ini+1];
					if(inh>act)
					{
						bigDist[0] = inh;
						bigDist[1] = act;
						bigDist[2] = ini;
						if(checkResultBoundary(inh, act, ini))
						{
							bigDistBnd[0] = inh;
							bigDistBnd[1] = act;
							bigDistBnd[2] = ini;
						}
					}
				}
				else if(m_closestResult[inh][act][ini+1] == -1)
				{
					m_closestResult[inh][act][ini+1] = -2;
					nextInhibitor[nextFreeIndex] = inh;
					nextActivator[nextFreeIndex] = act;
					nextInitial[nextFreeIndex] = ini+1;
					nextFreeIndex++;
				}
			}
			if(inh>0)
			{
				if(m_closestResult[inh][act][ini] < 0 && m_closestResult[inh-1][act][ini] > -1)
				{
					m_closestResult[inh][act][ini] = m_closestResult[inh-1][act][ini];
					if(inh>act)
					{
						bigDist[0] = inh;
						bigDist[1] = act;
						bigDist[2] = ini;
						if(checkResultBoundary(inh, act, ini))
						{
							bigDistBnd[0] = inh;
							bigDistBnd[1] = act;
							bigDistBnd[2] = ini;
						}
					}
				}
				if(m_closestResult[inh-1][act][ini] == -1)
				{
					m_closestResult[inh-1][act][ini] = -2;
					nextInhibitor[nextFreeIndex] = inh-1;
					nextActivator[nextFreeIndex] = act;
					nextInitial[nextFreeIndex] = ini;
					nextFreeIndex++;
				}
			}
			if(inh<INHIBITOR_MAX-1)
			{
				if(m_closestResult[inh][act][ini] < 0 && m_closestResult[inh+1][act][ini] > -1)
				{
					m_closestResult[inh][act][ini] = m_closestResult[inh+1][act][ini];
					if(inh>act)
					{
						bigDist[0] = inh;
						bigDist[1] = act;
						bigDist[2] = ini;
						if(checkResultBoundary(inh, act, ini))
						{
							bigDistBnd[0] = inh;
							bigDistBnd[1] = act;
							bigDistBnd[2] = ini;
						}
					}
				}
				if(m_closestResult[inh+1][act][ini] == -1)
				{
					m_closestResult[inh+1][act][ini] = -2;
					nextInhibitor[nextFreeIndex] = inh+1;
					nextActivator[nextFreeIndex] = act;
					nextInitial[nextFreeIndex] = ini;
					nextFreeIndex++;
				}
			}
			if(act>0)
			{
				if(m_closestResult[inh][act][ini] < 0 && m_closestResult[inh][act-1][ini] > -1)
				{
					m_closestResult[inh][act][ini] = m_closestResult[inh][act-1][ini];
					if(inh>act)
					{
						bigDist[0] = inh;
						bigDist[1] = act;
						bigDist[2] = ini;
						if(checkResultBoundary(inh, act, ini))
						{
							bigDistBnd[0] = inh;
							bigDistBnd[1] = act;
							bigDistBnd[2] = ini;
						}
					}
				}
				if(m_closestResult[inh][act-1][ini] == -1)
				{
					m_closestResult[inh][act-1][ini] = -2;
					nextInhibitor[nextFreeIndex] = inh;
					nextActivator[nextFreeIndex] = act-1;
					nextInitial[nextFreeIndex] = ini;
					nextFreeIndex++;
				}
			}
			if(act<ACTIVATOR_MAX-1)
			{
				if(m_closestResult[inh][act][ini] < 0 && m_closestResult[inh][act+1][ini] > -1)
				{
					m_closestResult[inh][act][ini] = m_closestResult[inh][act+1][ini];
					if(inh>act)
					{
						bigDist[0] = inh;
						bigDist[1] = act;
						bigDist[2] = ini;
						if(checkResultBoundary(inh, act, ini))
						{
							bigDistBnd[0] = inh;
							bigDistBnd[1] = act;
							bigDistBnd[2] = ini;
						}
					}
				}
				if(m_closestResult[inh][act+1][ini] == -1)
				{
					m_closestResult[inh][act+1][ini] = -2;
					nextInhibitor[nextFreeIndex] = inh;
					nextActivator[nextFreeIndex] = act+1;
					nextInitial[nextFreeIndex] = ini;
					nextFreeIndex++;
				}
			}
			currIndex++;
		}
		m_maxDistParameters = bigDist;
		m_maxDistParametersBnd = bigDistBnd;
	}
	
	/**
	 * True when any of the six neighbours inside the table already holds a type (≥ 0) different
	 * from this cell's; neighbours at -1 or -2 are not counted.
	 */
	private boolean checkResultBoundary(int inh, int act, int ini)
	{
		if(ini>0 && m_closestResult[inh][act][ini-1]>=0 && m_closestResult[inh][act][ini] != m_closestResult[inh][act][ini-1])
		{
			return true;
		}
		if(ini<QUOTA_RESOLUTION-1 && m_closestResult[inh][act][ini+1]>=0 && m_closestResult[inh][act][ini] != m_closestResult[inh][act][ini+1])
		{
			return true;
		}
		if(inh>0 && m_closestResult[inh-1][act][ini]>=0 && m_closestResult[inh][act][ini] != m_closestResult[inh-1][act][ini])
		{
			return true;
		}
		if(inh<INHIBITOR_MAX-1 && m_closestResult[inh+1][act][ini]>=0 && m_closestResult[inh][act][ini] != m_closestResult[inh+1][act][ini])
		{
			return true;
		}
		if(act>0 && m_closestResult[inh][act-1][ini]>=0 && m_closestResult[inh][act][ini] != m_closestResult[inh][act-1][ini])
		{
			return true;
		}
		if(act<ACTIVATOR_MAX-1 && m_closestResult[inh][act+1][ini]>=0 && m_closestResult[inh][act][ini] != m_closestResult[inh][act+1][ini])
		{
			return true;
		}
		return false;
	}
	
	
	/**
	 * Worker for one x slab of a generation step; its thread starts in the constructor after the
	 * fields are set, and l_numChanges and l_numActive are valid only once l_running is false.
	 */
	private class GenPThread implements Runnable	//for multithreading with many cells - generates part of the 3d pattern
	{
		protected Thread				l_thread = new Thread(this);	// thread
		protected int					l_start, l_stop;
		protected PiVector[]				l_kernel;
		protected PiVector[]				l_diffKernel;
		protected volatile boolean     l_running = true;
		public int l_numChanges;
		public int l_numActive;
		
		
		private GenPThread(int start, int stop, PiVector[] kernel, PiVector[] diffKernel) {
			l_start = start;
			l_stop = stop;
			l_kernel = kernel;
			l_diffKernel = diffKernel;
			l_numChanges = 0;
			l_numActive = 0;
			l_thread.start();
		}
		
		public void run()	{
				int[] result = genPartialPattern(l_start, l_stop, l_kernel, l_diffKernel);
				l_numChanges = result[0];
				l_numActive = result[1];
				l_running = false;
		}
	}

	/**
	 * Worker that meshes one slab; geom stays null until run finishes and sets l_running to false.
	 */
	private class MCThread implements Runnable		// to generate isosurface geometry
	{
		protected Thread l_thread = new Thread(this);
		protected volatile boolean l_running = true;
		protected int l_start;
		protected int l_stop;
		protected PgElementSet geom;
		
		private MCThread(int start, int stop)
		{
			l_start = start;
			l_stop = stop;
			l_thread.start();
		}
		
		public void run()	{
				geom = partialMarchingCubes(l_start, l_stop);
				l_running = false;
		}
	}
	
	@Override
	public void start() {
		super.start();
	}
	
	/**
	 * For m_initial changes, logs the activation probability and the expected number of active
	 * cells, for example slider 60 with size 70 gives 0.5 × 343000 = 171500; other events go to
	 * the superclass.
	 */
	@Override
	public boolean update(Object event) {
		if(event == m_initial){
			double val = sigmoid(m_initial.getValue());
			int size = m_size.getValue();
			int allCells = size*size*size;
			double exp = val*allCells;
			System.out.println("initial ratio set to " + val + " - expected " + exp + " / " + allCells + " cells initially activated.");
			return true;
		}
		return super.update(event);
	}
		
}
