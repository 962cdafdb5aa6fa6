package brilaLio.modules.fieldGenerator;

import dev.vecmath.PiDynVector;

import brilaLio.geom.PgParamGeom;
import brilaLio.modules.PnModule;

import java.util.Vector;

import jv.number.PuInteger;
import jv.number.PuString;
import jv.object.PsDebug;
import jv.vecmath.PiVector;

import jvx.util.PuQueue;

/**
 * Optimize the alignment of the frame field by flipping the matching
 * around elements of the trust region.
 *
 */
public class PmAlignmentOptimizer extends PnModule {
	/**
	 * Also serves as the default of m_numMergeNeighbors, whose range is 0 to 20 in steps of 1.
	 */
	private static final int DEFAULT_NUM_PATHS = 5;
	/**
	 * A pass counts as significant only if it ends below 97% of its starting energy. For example,
	 * 100 down to 96.9 repeats the pass, while 100 down to 97.5 stops it.
	 */
	private static final double MIN_IMPROVEMENT = 0.97;
	

	private double m_initialEnergy, m_minEnergy;
	private long m_lastUpdateTime = 0;
	private final PuInteger m_numMergeNeighbors;
	private PmVectorAngleSmoother m_smoother;
	private PmRelaxEnergyIf m_energy;

	public PmAlignmentOptimizer() {
		setName("Alignment optimizer");
		setStatusMessage("Optimize Alignment");
		m_energy = new PmRelaxEnergyCurl();

		m_numMergeNeighbors = new PuInteger("# Merge neighbors", this);
		m_numMergeNeighbors.setDefBounds(0, 20, 1, DEFAULT_NUM_PATHS);
		m_numMergeNeighbors.setDefValue(DEFAULT_NUM_PATHS);

		if (getClass() == PmAlignmentOptimizer.class) {
			init();
		}
	}

	public void init() {
		super.init();
		m_numMergeNeighbors.init();
		setEnabled(false); // do not call start immediately
	}
	
	public boolean setGeometry(PgParamGeom geom) {
		if (!super.setGeometry(geom))
			return false;
		return true;
	}




	public boolean start() {
		if (!super.start()) {
			return false;
		}

		// nothing to optimize with a fixed matching or without branchpoints
		if (m_geom.getFixMatching() || m_geom.getCovering().getBranchPoints().getSize() == 0)
			return false;

		m_energy.setParameterizer(getParameterizer());
		m_smoother = getParameterizer().getSmoother();
		m_initialEnergy = m_smoother.solveAndEval();
		m_minEnergy = m_initialEnergy;

		Vector<PiVector> trustRegionComponents = trustRegionComponents();
		// Whole trust components are flipped first, then single elements. Each loop repeats while
		// a pass brings a significant decrease.
		while (componentFlip(trustRegionComponents)) {}
		while (singleElementFlip());

		// Resetting the timestamp makes the following showStatus push a geometry update right
		// away.
		m_lastUpdateTime = 0;
		showStatus("");
		m_smoother.start();
		
		m_geom.setUpdateField(true);

		PsDebug.showStatus("");
		update(this);
		
		return true;
	}


	public boolean update(Object event) {
		if (event == m_numMergeNeighbors) {
			return true;
		}
		else {
			return super.update(event);
		}
	}

	/**
	 * Do flips per trust element as long as there is an improvement. Elements
	 * whose flip lowered the energy and their trust neighbors are queued again.
	 * 
	 * @return true if the energy decreased significantly
	 */
	private  boolean singleElementFlip() {
		// put trust elements in a queue
		PuQueue queue = new PuQueue(m_geom.getNumElements());
		for (int e = 0; e < m_geom.getNumElements(); e++)
			if (m_geom.getTrustWeights().m_data[e] > 0)
				queue.enqueue(e);
		
		double energyBefore = m_minEnergy;

		while (!queue.isEmpty()) {
			int e = queue.extractFirst();
			if (energyBefore == -1)
				energyBefore = m_minEnergy;

			// The loop tries +1 and then -1. When +1 was kept, the -1 step returns to the previous
			// matching, whose energy was higher, so it is normally reverted.
			for (int change = 1; change >= -1; change -= 2) {
				
				changeElement(m_smoother, e, change);

				double eVal = m_smoother.solveAndEval();
				// A flip is kept only if it lowers the energy by more than 1e-7, so tiny numeric
				// gains do not keep requeueing elements.
				if (eVal < m_minEnergy - 1e-07) {
					m_minEnergy = eVal;
					PiVector neigh = m_geom.getNeighbour(e);
					// TODO: do we need to innocate more?
					queue.enqueue(e);
					// innocate neighbors (if they are trust elements)
					for (int i = 0; i < 3; i++) {
						int ne = neigh.m_data[i];
						if (ne == -1)
							continue;
						if (m_geom.getTrustWeights().m_data[ne] > 0)
							queue.enqueue(ne);
					}
					showStatus(" (Alignment)");
					PsDebug.message(new StringBuilder().append((float) m_minEnergy).toString());
				} else {
					changeElement(m_smoother, e, -change);
				}
			}
		}

		if (m_minEnergy / energyBefore < MIN_IMPROVEMENT)
			return true;
		else
			return false;
	}

	/**
	 * Flip all elements of each component together and keep the flip if
	 * the energy decreases.
	 * 
	 * @return true if the energy decreased significantly
	 */
	private boolean componentFlip(Vector<PiVector> components) {
		double energyBefore = m_minEnergy;
		for (int k = 0; k < components.size(); k++) {
			PiVector comp = components.elementAt(k);
			
			for (int change = 1; change >= -1; change -= 2) {

				for (int j = 0; j < comp.getSize(); j++) {
					changeElement(m_smoother, comp.getEntry(j), change);
				}

				double eVal = m_smoother.solveAndEval();
				if (eVal < m_minEnergy - 1e-07) {
					m_minEnergy = eVal;
					
					showStatus(" (Align component)");
					PsDebug.message(new StringBuilder().append((float) m_minEnergy).toString());
				} else {
					for (int j = 0; j < comp.getSize(); j++) {
						changeElement(m_smoother, comp.getEntry(j), -change);
					}
				}
			}
		}
		
		if (m_minEnergy / energyBefore < MIN_IMPROVEMENT)
			return true;
		else
			return false;

	}

	/**
	 * Modify the matching angle associated to edges adjacent to the element
	 * e in the smoother.
	 * 
	 * @param smoother
	 *            the parameterization smoother
	 * @param e
	 *            element index
	 * @param change
	 *            amount added to the matching
	 */
	private static void changeElement(PmVectorAngleSmoother smoother, int e, int change) {
		PiVector neigh = smoother.getGeometry().getNeighbour(e);
		for (int i = 0; i < neigh.getSize(); i++) {
			int ne = neigh.getEntry(i);
			if (ne < 0)
				continue;
			smoother.changeMatching(e, ne, change, true);
		}
		return;
	}


	/**
	 * Static variant for a caller-supplied smoother. It returns null if the geometries differ, and
	 * otherwise returns the net accepted change per element. For example, +1 kept and -1 rejected
	 * gives changes[e] = 1. Only the given elements with positive trust are queued first.
	 */
	public static PiVector flipElements(PmVectorAngleSmoother smoother, PgParamGeom geom,
			PiVector elements) 
	{
		if(geom != smoother.getGeometry()) {
			PsDebug.warning("argument geometry and smoother geometry not the same.");
			return null;
		}
		PiVector changes = new PiVector(geom.getNumElements());
		// put trust elements in a queue
		PuQueue queue = new PuQueue(geom.getNumElements());
		for (int i = 0; i < elements.getSize(); i++) {
			int e = elements.getEntry(i);
			if (geom.getTrustWeights().m_data[e] > 0)
				queue.enqueue(e);
		}

		// The baseline is the smoother's current energy, independent of any optimizer instance.
		double energyBefore = smoother.solveAndEval();
		double minEnergy = energyBefore;
		boolean changed = false;
		// Do flips per element as long as there is an improvement
		while (true) {
			if (queue.isEmpty()) {
				if (changed)
					PsDebug.message("FlipElements: " + (float) energyBefore + "\t--> "
							+ (float) minEnergy);
				return changes;
			}

			int e = queue.extractFirst();

			PiVector neigh = geom.getNeighbour(e);

			for (int change = 1; change >= -1; change -= 2) {
				changeElement(smoother, e, change);

				double value = smoother.solveAndEval();
				// This threshold is 1e-6, coarser than the 1e-7 used by the instance passes.
				if (value < minEnergy - 1e-06) {
					minEnergy = value;
					// TODO: do we need to innocate more?
					// innocate neighbors (if they are trust elements)
					for (int i = 0; i < 3; i++) {
						int ne = neigh.m_data[i];
						if (ne == -1)
							continue;
						if (geom.getTrustWeights().m_data[ne] > 0)
							queue.enqueue(ne);
					}
					queue.enqueue(e);
					changes.m_data[e] = changes.m_data[e] + change;
					changed = true;
				} else {
					changeElement(smoother, e, -change);
				}
			}
		}

	}

	/**
	 * Flip the elements according to the "changes" vector back into the
	 * original state.
	 * 
	 * @param smoother the parameterization smoother
	 * @param changes per element flips as returned by flipElements
	 */
	public static void unflipElements(PmVectorAngleSmoother smoother, PiVector changes) {
		// Applies the negated net change of each element, which undoes what flipElements recorded.
		for (int e = 0; e < changes.getSize(); e++) {
			int change = changes.m_data[e];
			if (change == 0)
				continue;

			changeElement(smoother, e, -change);
		}
	}


	private void showStatus(String extraInfo) {
		PsDebug.showStatus(new StringBuilder("[Alignment] Iteration: ").append(m_smoother.getNumSystemsSolved()).append(
				",    energy decreased to ").append(
				PuString.toString(100.0 * m_minEnergy / m_initialEnergy, 1)).append("%").append(", ").append(
				(float) m_initialEnergy).append(" --> ").append((float) m_minEnergy).append(extraInfo).toString());
		// Geometry redraws are throttled to once every 500 ms plus numElements/20 ms. For example,
		// 20000 elements give 1500 ms.
		if (System.currentTimeMillis() - m_lastUpdateTime > updateInterval()) {
			m_lastUpdateTime = System.currentTimeMillis();
			m_geom.setUpdateBranchpoints(true);
			m_geom.update(m_geom);
		}
	}


	/**
	 * Return connected components of elements with non-zero trust weight.
	 * @return list of components, each given by its element indices
	 */
	private Vector<PiVector> trustRegionComponents() {
		// Breadth-first search over the three neighbours. An element is marked when it is queued,
		// so each trust element lands in exactly one component, and elements with trust <= 0 are
		// never included.
		boolean touched[] = new boolean[m_geom.getNumElements()];
		double trust[] = m_geom.getTrustWeights().m_data;
		Vector<PiVector> components = new Vector<PiVector>();
		for (int i = 0; i < m_geom.getNumElements(); i++) {
			if (trust[i] <= 0)
				continue;
			if (touched[i])
				continue;

			PiDynVector elems = new PiDynVector();
			PuQueue q = new PuQueue();
			q.enqueue(i);
			touched[i] = true;
			while (!q.isEmpty()) {
				int e = q.extractFirst();
				elems.appendEntry(e);
				for (int j = 0; j < 3; j++) {
					int ne = m_geom.getNeighbour(e).m_data[j];
					if (ne == -1)
						continue;
					if (!touched[ne] && !(trust[ne] <= 0)) {
						touched[ne] = true;
						q.enqueue(ne);
					}
				}
			}
			components.addElement(elems.toPiVector());

		}
		return components;
	}


	private int updateInterval() {
		return 500 + m_geom.getNumElements() / 20;
	}


}
