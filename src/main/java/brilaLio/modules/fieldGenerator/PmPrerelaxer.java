/*
 * Lowers a chosen relaxation energy of the parameterization by merging and moving the branch
 * points of the geometry's covering. start prepares a temporary texture, records the initial
 * energy, optionally runs one merging pass, then repeats movement passes while each one still cuts
 * the energy below 97% of its starting value. Every trial edit goes through the smoother: the
 * change is applied, scored with solveAndEval, and undone with the negated change unless it beats
 * m_minVal. m_minVal is the running best energy that both passes share. GUI refreshes are
 * throttled through m_lastUpdateTime and updateInterval.
 */
package brilaLio.modules.fieldGenerator;

import brilaLio.geom.PgParamGeom;
import brilaLio.modules.PnModule;

import jv.geom.PgElementSet;
import jv.number.PuBoolean;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.number.PuString;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.util.PuQueue;

/**
 * Relax Branch Points. Move the branch points to decrease the energy of the parameterization.
 */

public class PmPrerelaxer extends PnModule {
	protected static final String TITLE = "Relaxer";
	/**
	 * These static instances are shared by every relaxer built without its own list, and the
	 * constructor selects the second entry from them.
	 */
	protected static final PmRelaxEnergyIf[] DEFAULT_ENERGIES = {new PmRelaxEnergySmooth(), new PmRelaxEnergyCurl(), new PmRelaxEnergyConformal(), new PmRelaxEnergyModuleCaller()};
	public PmRelaxEnergyIf[] m_energyChoices;

	private static final double DEFAULT_MIN_DIST = 0.0;
	private static final int DEFAULT_NUM_PATHS = 1;

	/**
	 * A pass counts as progress only if end energy divided by start energy is below this ratio;
	 * 100 to 96 keeps going, 100 to 98 stops.
	 */
	private static final double MIN_IMPROVEMENT=0.97; // amount of energy that must be gained before to keep going
	private int m_initialBrachPoints;

	/**
	 * Holds -1 until start evaluates the first energy. Status percentages are taken relative to
	 * it.
	 */
	private double m_initialEnergy=-1;
	private long m_lastUpdateTime = 0;

	private PmVectorAngleSmoother m_smoother;
	protected PmRelaxEnergyIf m_energy;

	protected PuDouble m_minDist;
	protected PuBoolean m_minDistAbs;
	protected PuBoolean m_tryMerging;
	protected PuInteger m_numMergeNeighbors;
	private double m_minVal;

	private boolean m_optAlignment;

	public PmPrerelaxer() {
		this(null);
	}
	public PmPrerelaxer(PmRelaxEnergyIf[] energies) {
		this.setStatusMessage("Relaxing branch points");

		// A caller's non-empty list starts on its first energy. The default list starts on its
		// entry at index 1.
		if (energies != null && energies.length!=0) {
			m_energyChoices = energies;
			this.setEnergy(m_energyChoices[0]);
		} else {
			m_energyChoices = DEFAULT_ENERGIES;
			this.setEnergy(m_energyChoices[1]);
		}

		m_minDist = new PuDouble("Minimal dist.", this);
		m_minDist.setDefBounds(0, 1, 0.01, 0.1);
		m_minDist.setDefValue(DEFAULT_MIN_DIST);
		m_tryMerging = new PuBoolean("Try Merging", this, true);
		m_minDistAbs = new PuBoolean ("Absolute Value", this, false);
		m_numMergeNeighbors = new PuInteger("# Merge Neighbors", this);
		m_numMergeNeighbors.setDefBounds(0, 20, 1, 5);
		m_numMergeNeighbors.setDefValue(1);

		if (this.getClass() == PmPrerelaxer.class) {
			this.init();
		}
	}

	public void init() {
		super.init();
		m_minDist.init();
		m_numMergeNeighbors.init();
		// The module is enabled only when the current energy is a PmRelaxEnergySmooth.
		setEnabled(m_energy instanceof PmRelaxEnergySmooth);
	}


	public boolean setGeometry(PgParamGeom geom) {
		if (!super.setGeometry(geom))
			return false;

		return true;
	}


	//////////////////////////////////////////////////////////////////////
	////// Main Code starts here

	public boolean start() {
		if (!super.start())
			return false;
		// A fixed matching or a covering without branch points leaves nothing to relax, so start
		// reports false.
		if (m_geom.getFixMatching() || m_geom.getCovering().getBranchPoints().getSize() == 0) {
			return false;
		}

		m_energy.setParameterizer(this.getParameterizer());

		m_optAlignment = false;

		// Gives each element as many 2D vectors as it has vertices. The texture is dropped again
		// once relaxation ends.
		PdVector[][] texture = new PdVector[m_geom.getNumElements()][];
		for (int e=0; e<m_geom.getNumElements(); e++) {
			texture[e]= PdVector.realloc(null, m_geom.getDimOfElement(e), 2);
		}
		m_geom.setTmpTexture(texture);

		m_smoother = this.getParameterizer().getSmoother();
		m_initialBrachPoints = m_geom.getCovering().getNumBranchPoints();
		// The first evaluation sets both the baseline for the status percentage and the starting
		// best value.
		m_initialEnergy = solveAndEval();
		m_minVal = m_initialEnergy;
		m_energy.show(m_initialEnergy);

		if (m_tryMerging.getState()) {
			branchPointMerging();
		}

		// Each call is one full movement pass, and the loop ends at the first pass whose ratio is
		// not below MIN_IMPROVEMENT. After an abort a pass changes nothing, so its ratio is 1 and
		// the loop stops.
		while (branchPointMovement()) {}

		m_smoother.start();
		m_geom.setUpdateField(true);
		// Show result with final message
		m_lastUpdateTime = 0;

		PsDebug.showStatus("");
		update();

		// show final field and branch points.
		m_geom.setUpdateBranchpoints(true);
		m_geom.setTmpTexture(null); // release temporary texture
		m_geom.update(m_geom);

		return true;
	}


	@Override
	public boolean update(Object event)
	{
		// Changes to these controls need no recomputation here; their values are read only while
		// start runs.
		if (   (event == m_numMergeNeighbors) ||
			   (event == m_numMergeNeighbors) || (event == m_minDistAbs) || (event == m_minDist) || (event == m_tryMerging)
		  ){
			return true;
		}
		else
			return super.update(event);
	}


	private boolean branchPointMerging() {

		int numPaths = m_numMergeNeighbors.getValue();

		PiVector branchPoints = m_geom.getCovering().getBranchPoints();
		// All current branch points are queued. Merging takes them from the back, while movement
		// takes them from the front.
		PuQueue queue = new PuQueue(branchPoints.getSize());
		for (int i=0; i<branchPoints.getSize(); i++) {
			queue.enqueue(branchPoints.getEntry(i));
		}
		boolean bForcedMerge = false;
		double energyBefore = m_minVal;
		while (!queue.isEmpty() && !isAborted()) {
			int v = queue.extractLast();
			// check if v is still a branchpoint. Since we changed things. But no change here.
			if (!branchPoints.contains(v) || m_geom.hasTagVertex(v, 1) ) {
				continue;
			}
			markVertex(v);
			PiVector[] paths = m_smoother.findPaths(m_geom.getCovering(), v, numPaths);

			for (int i=0; i<paths.length; i++) {
				PiVector path = paths[i];
				if (path == null) {
					break;
				}
				int start=path.getFirstEntry(), end = path.getLastEntry();
				if (end < start) continue; // already done.
				// The start endpoint moves one unit against the sign of its index: index 1 gives
				// change -1, and index -2 gives +1.
				int change = -(int) Math.signum(m_smoother.getIndex(start));
				// check for forced edge collapse
				if (pathLength(m_geom, path) < m_minDist.getValue()/m_geom.getFrameScaleFactor()){
					// force merging. Do we prefer to collapse in the positive or negative direction?
					int numMergePaths = numPaths;
					// In a forced merge, up to numPaths paths from each endpoint are applied,
					// scored and reverted. Missing paths score infinity, so they lose to any real
					// path.
					PiVector[] vPaths = m_smoother.findPaths(m_geom.getCovering(), start, numMergePaths);
					PdVector vVal = new PdVector(numMergePaths);
					for (int j=0; j<numMergePaths; j++) {
						PiVector p = vPaths[j];
						if (p == null) { vVal.m_data[j] = Double.POSITIVE_INFINITY; continue; }
						m_smoother.applyChange(p, change);
						vVal.m_data[j] = solveAndEval();
						m_smoother.applyChange(p, -change);
					}

					// now try other direction
					PiVector[] wPaths = m_smoother.findPaths(m_geom.getCovering(), end, numMergePaths);
					PdVector wVal = new PdVector(numMergePaths);
					// This endpoint uses its whole negated index, not just its sign; an index of 2
					// gives a change of -2.
					int wChange = -m_smoother.getIndex(end);
					for (int j=0; j<numMergePaths; j++) {
						PiVector p = wPaths[j];
						if (p == null) { wVal.m_data[j] = Double.POSITIVE_INFINITY; continue; }
						m_smoother.applyChange(p, wChange);
						wVal.m_data[j] = solveAndEval();
						m_smoother.applyChange(p, -wChange);
					}

					// chose best value
					if (wVal.min() < vVal.min()) {
						path = wPaths[wVal.indexOfMin()];
						change = wChange;
						start=path.getFirstEntry();
						end = path.getLastEntry();
					} else {
						path = vPaths[vVal.indexOfMin()];
						start=path.getFirstEntry();
				 		end = path.getLastEntry();
					}

					// and now force it
					m_smoother.applyChange(path, change);

					// A forced merge is kept even if the energy rises, and m_minVal takes the new
					// value. bForcedMerge makes the pass report success.
					m_minVal = solveAndEval();
					bForcedMerge = true;
					update();
					// After a forced merge, no further paths from this branch point are tried.
					break;
				} // end if (pathLength(geom, path) < m_minDist.getValue())

				// Ordinary case: the change stays only if it lowers the best energy by more than
				// 1e-10, so ties and rounding noise are reverted.
				m_smoother.applyChange(path, change);
				double eVal = solveAndEval();
				if (eVal<m_minVal - 1e-10) {
					m_minVal = eVal;
					// Element flips are kept only if they lower the energy further; otherwise they
					// are undone.
					if (m_optAlignment) {
						PiVector changes = PmAlignmentOptimizer.flipElements(m_smoother, m_geom, getElements(path));
						if (changes.sqrLength()>0) {
							eVal=solveAndEval();
							if (eVal<m_minVal) {
								PsDebug.message("FlipElements: " + (float)m_minVal + "\t--> " + (float)eVal);
								m_minVal = eVal;
							} else {
								PmAlignmentOptimizer.unflipElements(m_smoother, changes);
							}
						}
					}
					update();
					// Endpoints that still carry an index are queued again so they can be merged
					// further.
					if (m_smoother.getIndex(start) != 0) {
						queue.enqueue(start);
					}
					if (m_smoother.getIndex(end) != 0) {
						queue.enqueue(end);
					}
					break;
				} else { // we did not find a better solution, so don't change anything
					m_smoother.applyChange(path, -change);
				}
			}
		}
		PsDebug.showStatus("[Branch point merging] ");
		// The pass reports success after a forced merge or when the energy fell below 97% of its
		// value before the pass.
		if (!bForcedMerge && !((m_minVal / energyBefore) < MIN_IMPROVEMENT)) {
			return false;
		} else {
			return true;
		}
	}
	private PiVector getElements(PiVector path) {
		if (path == null) {
			PsDebug.warning("missing argument.");
			return null;
		}
		// Two entries are reserved per path edge: the element beside the edge and its neighbour.
		// Border edges are skipped and leave their two entries unset.
		PiVector elements = new PiVector(2*(path.getSize()-1));
		PgElementSet geom = this.getGeometry();
		for (int i=0; i<(path.getSize()-1); i++) {
			int v = path.getEntry(i);
			int w = path.getEntry(i+1);
			PgVertexStar star = m_smoother.getStar(v);
			int j = star.getLink().getIndexOf(w);
			if (!star.isClosed() && (j == 0 || j == star.getSize())) { // border edge
				continue;
			}
			// Picks the star element just before link position j, wrapping around; with a star of
			// size 6, j = 0 gives local element 5.
			int elLocInd = (j-1+star.getSize())%star.getSize();
			int elInd = star.getElement().getEntry(elLocInd);
			PiVector elem = geom.getElement(elInd);
			// Takes the position before w in that element, wrapping; if w is first in a triangle,
			// locInd is 2.
			int locInd = (elem.getIndexOf(w)-1+elem.getSize())%elem.getSize();
			int ne = geom.getNeighbour(elInd).getEntry(locInd);
			elements.m_data[2*i]=elInd;
			elements.m_data[2*i+1]=ne;
		}
		return elements;
	}

	private void markVertex(int v) {
		// This shares the timestamp with update, so marking a vertex also postpones the next
		// status refresh.
		if (System.currentTimeMillis()-m_lastUpdateTime> this.updateInterval()) {
			m_lastUpdateTime = System.currentTimeMillis();
			m_geom.setUpdateBranchpoints(true);
			m_geom.setVertexSize(v, 4);
			m_geom.update(m_geom);
		}
	}

	/**
	 * Each queued branch point tries moving its whole index to every link neighbour. Every trial
	 * is scored and reverted, and only the best one is applied if it beats m_minVal. The
	 * destination is queued again so it can keep moving, in FIFO order.
	 */
	private boolean branchPointMovement() {
		PiVector branchPoints = m_geom.getCovering().getBranchPoints();
		PuQueue queue = new PuQueue(branchPoints.getSize());
		for (int i=0; i<branchPoints.getSize(); i++) {
			queue.enqueue(branchPoints.getEntry(i));
		}
		double energyBefore = m_minVal;
		while (!queue.isEmpty() && !isAborted()) {
			int v = queue.extractFirst();
			// check if v is still a branchpoint. Since we changed things. But no change here.
			if (!branchPoints.contains(v) || m_geom.hasTagVertex(v, 1) ) {
				continue;
			}
			markVertex(v);
			PiVector link = m_smoother.getLink(v);
			int linkSize = link.getSize();
			PdVector values = new PdVector(linkSize);
			for (int i=0; i<linkSize; i++) {
				int w=link.getEntry(i);
				PiVector path = new PiVector(v, w);
				// Negating the index at v moves all of it along the edge to w.
				int change = -m_smoother.getIndex(v);
				m_smoother.applyChange(path, change);
				values.m_data[i] = solveAndEval();
				m_smoother.applyChange(path, -change);
			}
			if (values.min() < m_minVal-1e-10) {
				m_minVal = values.min();
				int w=link.getEntry(values.indexOfMin());
				// move the branch point to the best neighbour
				int change = -m_smoother.getIndex(v);
				PiVector path = new PiVector(v, w);
				m_smoother.applyChange(path, change);

				if (m_optAlignment) {
					PiVector changes = PmAlignmentOptimizer.flipElements(m_smoother, m_geom, getElements(path));
					if (changes.sqrLength()>0) {
						double eVal=solveAndEval();
						if (eVal<m_minVal) {
							PsDebug.message("FlipElements: " + (float)m_minVal + "\t--> " + (float)eVal);
							m_minVal = eVal;
						} else {
							PmAlignmentOptimizer.unflipElements(m_smoother, changes);
						}
					}
				}
				update();
				queue.enqueue(w);
			}
			m_geom.setUpdateBranchpoints(true);
		}
		// Returns true only when this pass lowered the energy below 97% of its value at the start
		// of the pass.
		if ((m_minVal / energyBefore) < MIN_IMPROVEMENT) {
			return true;
		} else {
			return false;
		}
	}

	private void update() {
		// Refreshes happen only when at least updateInterval milliseconds have passed since the
		// last one.
		if (System.currentTimeMillis()-m_lastUpdateTime<= this.updateInterval()) return;

		// The percentage is the best energy over the initial one; 45 against 90 shows 50.0%.
		PsDebug.showStatus("Iteration: " + this.m_smoother.getNumSystemsSolved()
				+ ",    energy decreased to "
				+ PuString.toString(100 * m_minVal / m_initialEnergy, 1)
				+ "%"
				+ ",    branch points: "
				+ this.m_initialBrachPoints + " --> "
				+ m_geom.getCovering().getNumBranchPoints());
		m_lastUpdateTime = System.currentTimeMillis();
		m_energy.show(m_minVal);
		m_geom.setUpdateBranchpoints(true);
		m_geom.update(m_geom);

	}

	private double solveAndEval() {
		return m_energy.eval();
	}


	private int updateInterval() {
		// The interval is in milliseconds and grows with mesh size; 10000 elements give 700 ms.
		return 500+m_geom.getNumElements()/50;
	}
	public void setEnergy(PmRelaxEnergyIf energy) {
		// Setting the same energy again is a no-op. The old energy is cleaned up before it is
		// replaced, and a null energy leaves the name unchanged.
		if (m_energy == energy) return;
		if (m_energy != null) {
			m_energy.cleanup();
		}
		m_energy = energy;
		if (m_energy == null) return;
		if (this.getParameterizer() != null) {
			m_energy.setParameterizer(this.getParameterizer());
		}
		// The module name shows the energy's text, and the head bar is renamed to match when one
		// exists.
		this.setName(TITLE + " ("+m_energy.toString() + ")");
		// a bit of a hack, since it is not proper if a module changes the name of another module head
		if (this.getHeadBar() != null)
			this.getHeadBar().setName(this.getName()); // update head in gui
	}

	/**
	 * Sums the Euclidean lengths of consecutive vertex pairs; a path with a single vertex has
	 * length 0.
	 */
	public static double pathLength(PgElementSet geom, PiVector path) {
		double sum = 0;
		int[] v = path.m_data;
		for (int j=0; j<path.getSize()-1; j++)
			sum += PdVector.dist(geom.getVertex(v[j]), geom.getVertex(v[j+1]));
		return sum;
	}
	public PmRelaxEnergyIf getEnergy() {
		return m_energy;
	}
	public void setMinDist(double minDist) {
		this.m_minDist.setValue(minDist);

	}
}
