package devEZ.projects.neighborhoods;

import dev.numeric.PnPCA;

import devEZ.tools.C;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;

public class Toolbox {
	
	private static Leaf[] tree;
	private static HashMap<Integer, Integer> nhdIndexToTreeIndex;
	private static ArrayList<PiVector> finalTree;
	
	/**
	 * Returns an array of neighborhood indices for each point index in a PiVector
	 * 
	 * @return array of neighborhood indices of points
	 */
	public static PiVector[] makeSymmetry(PiVector[] nhd, int nov) {

		// Every index in nhd must lie in 0..nov-1. Each point's list comes out in ascending
		// neighborhood order, and a point with no neighborhood gets an empty vector.
		PiVector[] pt2nhd = new PiVector[nov];
		for (int i=0; i<nov; ++i) pt2nhd[i] = new PiVector(); // initializing

		int non = nhd.length;
		for (int i=0; i<non; ++i)
			for (int j : nhd[i].m_data)
				pt2nhd[j].addEntry(i); // does not fill gaps - index of inner arrays is irrelevant

		return pt2nhd;
	}

	/**
	 * Checks whether the passed set of neighborhoods cover the point set with index range 0 to nov-1.
	 * Returns the uncovered point indices as PiVector.
	 * 
	 * @return PiVector
	 */
	public static PiVector isCovering(PiVector[] nhd, int nov) {

		PiVector pointsUncovered = new PiVector(nov);
		for (int i=0; i<nov; ++i) pointsUncovered.setEntry(i, i);
		
		for (PiVector n : nhd) {
			// Points are removed as they are met; the scan stops early once nothing is uncovered.
			for (int j : n.m_data)	if (pointsUncovered.contains(j)) pointsUncovered.removeEntry(pointsUncovered.getIndexOf(j));
			if (pointsUncovered.getSize() == 0) return pointsUncovered;
		}
		
		return pointsUncovered;
	}
	
	/**
	 * Checks whether the PiVector of neighborhoods over the point set with 
	 * assumed index range from 0 to nov-1 is connected in the sense of attachedness.
	 * 
	 * @return boolean value for connectedness
	 */
	public static boolean isConnected(PiVector[] nhd, int nov) {

		// A single neighborhood counts as connected without checking whether it covers all nov
		// points.
		if (nhd == null || nhd.length == 0) return false; // empty sets are treated as not connected
		
		if (nhd.length == 1) // a single neighborhood is trivially connected
			return true;
		
		if (getComponents(nhd, nov).size() == 1)
			return true;
		
		return false;
	}
	
	/**
	 * Determines the connected components of the passed set of neighborhoods.
	 */
	public static HashMap<Integer, PiVector> getComponents(PiVector[] nhd, int nov) {
		
		// Entries stay 0 until a point is labeled, so 0 means "no component yet" and labels start
		// at 1.
		int[] p2c = new int[nov]; // point2component
		HashMap<Integer, PiVector> c2p = new HashMap<Integer, PiVector>(); // component2point
		
		/*
		 * points or neighborhoods should not be recognized as part of more than
		 * one component
		 * this variable ensures an increasing label of the connected components,
		 * taking really all components into account (otherwise too small)
		 */
		int increasingLabel = 1;
		
		PiVector pointsProcessed = new PiVector(nov);
		boolean allPointsProcessed = false;
		
		
		for (int i=0; i<nhd.length; ++i) {
			
			PiVector existingLabels = new PiVector();
			for (int j : nhd[i].m_data) {
				if (p2c[j] != 0) existingLabels.addEntry(p2c[j]);
			}
			
			if (existingLabels.getSize() == 0) { // new component, so assign unique new label
				for (int j : nhd[i].m_data) {
					p2c[j] = increasingLabel;
					c2p.put(increasingLabel, PiVector.copyNew(nhd[i]));
					pointsProcessed.setEntry(j, 1);
				}
				++increasingLabel;
			}
			else { // already labeled point - neighborhood adds itself to the label
				
				// removing multiple labels at once
				existingLabels.sort();
				existingLabels.removeSuccessiveDuplicates();
				
				// The lowest touched label survives; all other touched labels are removed from c2p
				// after their points are folded into merge.
				int label = existingLabels.getEntry(0); // smallest fits, so take the 'first'
				PiVector merge = PiVector.copyNew(nhd[i]);
				for (int j : nhd[i].m_data) pointsProcessed.setEntry(j, 1);
				
				// merging all touched components into one
				for (int l : existingLabels.m_data) {
					merge.concat(c2p.get(l));
					c2p.remove(l);
				}
				
				merge.sort();
				merge.removeSuccessiveDuplicates();
				
				for (int j : merge.m_data) p2c[j] = label; // merge extended by the new neighborhood already in
				c2p.put(label, merge);
			}
			
			if (!allPointsProcessed) {
				// pointsProcessed starts as nov zeros and each covered point is set to 1. Once no
				// 0 remains, every point has been seen, and a single component can end the scan
				// early.
				if (!pointsProcessed.contains(0)) allPointsProcessed = true;
			}
			if (allPointsProcessed && (c2p.size() == 1)) { // we are done
				return c2p;
			}
		}
				
		return c2p;
	}
	
	// breadth-first search over the points via their shared neighborhoods
	public static boolean isConnectedFaster(PiVector[] nhd, int nov) {
		
		// control holds the points not yet visited. The search starts at point 0, so nov must be
		// at least 1; a point in no neighborhood makes the result false.
		PiVector control = new PiVector(nov);
		for (int i=0; i<nov; ++i) control.setEntry(i, i);
		
		int non = nhd.length;
		PiVector[] p2n = makeSymmetry(nhd, nov);

		ArrayList<Integer> queue = new ArrayList<Integer>(); // list
		ArrayList<Integer> fQ = new ArrayList<Integer>(); // list of finished points
		queue.add(control.getEntry(0));

		do {
			int entry = queue.get(0);
			if (!fQ.contains(entry)) {
				fQ.add(entry);
				control.removeEntry(control.getIndexOf(entry));

				for (int i : p2n[entry].m_data) // access neighborhood which is built per index of p; gives index of nhds
					for (int n : nhd[i].m_data)
						if (!queue.contains(n))
							if (control.contains(n)) queue.add(n);
			}
			queue.remove(0);
			if (fQ.size() == nov) return true;

			
		} while (queue.size() > 0);
		
		return false;
	}
	
	/**
	 * Checks for the PiVector of neighborhoods, whether each one of them is a proper set in the sense that is
	 * attached (where the implication is slightly different as the neighborhoods are only locally connected).
	 * 
	 * @return boolean value whether nhd is proper
	 */
	public static boolean isProper(PgElementSet mesh, PiVector[] nhd) {
		if (getInProperNeighborhoods(mesh, nhd).getSize() == 0) return true;
		else return false;
	}
	
	public static PiVector getInProperNeighborhoods(PgElementSet mesh, PiVector[] nhd) {
		
		PiVector inProper = new PiVector();
		PiVector[] vs = PgVertexStar.makeVertexNeighbours(mesh);
		
		int non = nhd.length;
		for (int i=0; i<non; ++i) {
			
			PiVector control = PiVector.copyNew(nhd[i]);
			int controlNumber = control.getSize();
			ArrayList<Integer> queue = new ArrayList<Integer>(); // list
			ArrayList<Integer> fQ = new ArrayList<Integer>(); // list of finished points
			// Search restricted to the neighborhood's own points along mesh edges, starting at its
			// first entry, so each neighborhood must be non-empty. A point listed twice also marks
			// the neighborhood, since controlNumber counts the duplicate.
			queue.add(control.getEntry(0));

			do {
				int entry = queue.get(0);
				if (!fQ.contains(entry)) {
					fQ.add(entry);
					control.removeEntry(control.getIndexOf(entry));

					for (int n : vs[entry].m_data) {
						if (!queue.contains(n)) {
							if (control.contains(n)) queue.add(n);
						}
					}
				}
				queue.remove(0);

			} while (queue.size() > 0);
			
			if (fQ.size() != controlNumber) inProper.addEntry(i);
		}

		return inProper;
	}
	
	/**
	 * This method sorts, for each point, the indices of its neighborhoods ascending, using the double 
	 * passed for sorting. 
	 * Returns sorted indices.
	 * 
	 * @return sorted indices
	 */
	public static PiVector[] neighborhoodSorting(PiVector[] nhd, double[] weights, int nov) {
		
		// NhdElement is an inner class, so an enclosing instance is needed to create it.
		Toolbox tb = new Toolbox();
		PiVector[] p2n = makeSymmetry(nhd, nov);
		PiVector[] p2nNew = new PiVector[nov];
			
		for (int i=0; i<nov; ++i) {
			
			int non = p2n[i].getSize();
			ArrayList<NhdElement> sorting = new ArrayList<NhdElement>(); //list
			for (int j=0; j<non; ++j) {
				int nhdIndex = p2n[i].getEntry(j);
				sorting.add(tb.new NhdElement(nhdIndex, weights[nhdIndex]));
			}
			// sorting ascending by weight via NhdElement.compareTo()
			sorting.sort(null);
			p2nNew[i] = new PiVector(non);
			for (int j=0; j<non; ++j) p2nNew[i].setEntry(j, sorting.get(j).getNhdIndex());
		}
		
		return p2nNew;
	}
	
	public enum NeighborhoodWeight {
		Linearity,
		Size,
		LinearityPlanarityScattering,
		BoundingBoxVolume,
	}
	
	public static double[] getNeighborhoodWeights(NeighborhoodWeight nw, PgPointSet pts, PiVector[] nhd) {
			
		int non = nhd.length;
		double[] weights = new double[non];
		
		switch (nw) {
		case BoundingBoxVolume:
			for (int i = 0; i < non; i++) {
				PgPointSet sub = new PgPointSet(pts.getDimOfVertices());
				int no = nhd[i].getSize();
				sub.setNumVertices(no);
				for (int j=0; j<no; ++j)
					sub.setVertex(j, PdVector.copyNew(pts.getVertex(nhd[i].getEntry(j))));
				PnPCA.transformToNormalPosition(sub);
				PdVector[] bounds = sub.getBounds();
				PdVector boundsDiff = PdVector.subNew(bounds[1], bounds[0]);
				// Extents are scaled by the largest one before multiplying, e.g. extents (4,2,1)
				// give (1,0.5,0.25) and a weight of 0.125.
				boundsDiff.multScalar(1/boundsDiff.max());
				no = boundsDiff.getSize();
				weights[i] = boundsDiff.getEntry(0);
				for (int j=1; j<no; ++j)
					weights[i] *= boundsDiff.getEntry(j);
			}
			break;
		case LinearityPlanarityScattering:
			for (int i = 0; i < non; i++) {
				double[] ev = PnPCA.getPrincipalValues(pts, nhd[i]).m_data;
				// Negated features, so the dominant one gives the smallest weight; e.g. principal
				// values (4,2,1) give min(-0.5,-0.25,-0.25) = -0.5.
				weights[i] = (new PdVector(-(ev[0]-ev[1])/ev[0], -(ev[1]-ev[2])/ev[0], -ev[2]/ev[0])).min();
			}
			break;
		case Size:
			for (int i = 0; i < non; i++)
				weights[i] = -nhd[i].getSize();
			break;
		case Linearity:
			// For dimensions other than 2 and 3 all weights stay 0.
			int dov = pts.getDimOfVertices();
			if (dov == 3) {
				for (int i = 0; i < non; i++) {
					double[] eVals = PnPCA.getPrincipalValues(pts, nhd[i]).m_data;
					weights[i] = -(eVals[0]-eVals[1]) / eVals[0];
				}
			} 
			else if (dov == 2) 
				for (int i = 0; i < non; i++) {
					double[] eVals = PnPCA.getPrincipalValues(pts, nhd[i]).m_data;
					weights[i] = -(eVals[0]-eVals[1]) / eVals[0];
				}

			break;
		default:
			break;
		
		}
		
		return weights;
	}
	
	public static PiVector[] neighborhoodReduction (PgPointSet pts, PiVector[] nhd, NeighborhoodWeight nw, boolean weightOverUncovered, boolean toBeConnected) {
		
		int non = nhd.length;

		// ------------- initialization -------------
		
		Toolbox tb = new Toolbox();
		ArrayList<NhdElement> l = new ArrayList<NhdElement>();
		if (nw == null)
			for (int i=0; i<non; ++i)
				l.add(tb.new NhdElement(i, 0.0, nhd[i].getSize()));
		
		else {
			double[] wts = getNeighborhoodWeights(nw, pts, nhd);
			for (int i=0; i<non; ++i)
				l.add(tb.new NhdElement(i, wts[i], nhd[i].getSize()));
		}
		
		// essential list for processing, shrinking all the time
		non = pts.getNumVertices();
		PiVector points2process = new PiVector(non);
		for (int i=0; i<non; ++i)
			points2process.setEntry(i, i);

		
		// ---------- building up final array ----------
		
		PiVector finalCandidates = new PiVector();
		// Kept across iterations: a selection loop that finds no candidate leaves the previous
		// value in place.
		int nhdIndexInList = -1; // stores the index of the next neighborhood to add to the final list
		
		// algorithm for size reduction of all neighborhoods
		while (non > 0) {
			
			// initialization for each new neighborhood to add to the final list - NB: not yet added anything
			PiVector candidates = new PiVector();
			int listSize = l.size();
			double nhdValue = 0.0;
			
			// first case: size of neighborhood
			if (nw == null) {	
				// determine the neighborhood which has the most uncovered vertices
				for (int i=0; i<listSize; ++i)
					if (l.get(i).getNumPtsUncovered() > nhdValue) {
						nhdIndexInList = i;
						nhdValue = l.get(i).getNumPtsUncovered();
					}
			}
			// second case of processing: neighborhood weight property
			else {
				
				// two different senses: one with least weight enforced; the other maximum size
				if (weightOverUncovered) {
					
					// finding all neighborhoods with minimum weight considering all neighborhoods in the list
					nhdValue = Double.POSITIVE_INFINITY;
					for (int i=0; i<listSize; ++i)
						if (l.get(i).getNhdWeight() < nhdValue) {
							nhdValue = l.get(i).getNhdWeight();
							candidates = new PiVector(new int[] {i});
						}
						else if (l.get(i).getNhdWeight() == nhdValue)
							candidates.addEntry(i);
					
					// no resetting necessary - we are only interested in the candidates
					listSize = candidates.getSize();
					nhdValue = 0.0;
					
					// post-evaluation, as it were: maximize number of uncovered points for the minimal neighborhoods
					for (int i=0; i<listSize; ++i)
						if (l.get(candidates.getEntry(i)).getNumPtsUncovered() > nhdValue)
							nhdValue = l.get(nhdIndexInList = candidates.getEntry(i)).getNumPtsUncovered();
				
				} else {
					
					// finding all neighborhoods with maximum size (number of points uncovered) considering all neighborhoods in the list
					for (int i=0; i<listSize; ++i)
						if (l.get(i).getNumPtsUncovered() > nhdValue) {
							nhdValue = l.get(i).getNumPtsUncovered();
							candidates = new PiVector(new int[] {i});
						}
						else if (l.get(i).getNumPtsUncovered() == nhdValue)
							candidates.addEntry(i);
					
					// again no resetting necessary
					listSize = candidates.getSize();
					nhdValue = Double.POSITIVE_INFINITY;
					
					// post-evaluation: minimize weight for the neighborhoods of max size
					for (int i=0; i<listSize; ++i)
						if (l.get(candidates.getEntry(i)).getNhdWeight() < nhdValue)
							nhdValue = l.get(nhdIndexInList = candidates.getEntry(i)).getNhdWeight();
				
				}
			} // this part ends with finding a neighborhood
			
			// adding the considered neighborhood to the final array
			int nhdIndex = l.get(nhdIndexInList).getNhdIndex(); // this value is important for further processing
			finalCandidates.addEntry(nhdIndex);
			
			// removing the points of the added neighborhood from the list, hence update
			for (int i : nhd[nhdIndex].m_data) {
				if (points2process.contains(i))
					points2process.removeEntry(points2process.getIndexOf(i));
			}
			
			// removing the already processed element from the list
			l.remove(nhdIndexInList); // with this shrinkage the i'th-index neighborhood disappears
			
			// updating the number of uncovered points of each remaining neighborhood
			listSize = l.size()-1; // hence the necessity of subtracting one in i
			// Walking backwards lets l.remove(i) drop entries without shifting those not yet
			// visited. nhdIndex is reused here as a counter. Neighborhoods with no uncovered point
			// are removed for good.
			for (int i=listSize; i>=0; --i) {
				nhdIndex = 0;
				for (int j : nhd[l.get(i).getNhdIndex()].m_data) 
					if (points2process.contains(j))
						++nhdIndex;
				if (nhdIndex == 0)
					l.remove(i);
				else
					l.get(i).setNumPtsUncovered(nhdIndex);
			}

			non = points2process.getSize();
		}
		
		non = finalCandidates.getSize();
		PiVector[] subNhd = new PiVector[non];
		for (int i=0; i<non; ++i)
			subNhd[i] = PiVector.copyNew(nhd[finalCandidates.getEntry(i)]);
		
		
		// ---------- here we enforce connectedness within the set ----------
		
		if (toBeConnected) {
			// Connectivity is only built when the full input set is connected; otherwise the
			// greedy result is returned as is.
			if (isConnected(nhd, pts.getNumVertices())) {

				Map<Integer, PiVector> components = getComponents(subNhd, pts.getNumVertices());
				
				// a single component means the reduced set is already connected
				if (components.size() == 1) return subNhd;
				
				PiVector[] p2n = makeSymmetry(nhd, pts.getNumVertices());

				int noc = components.size(); // used in following loop as well
				
				// For each component, every neighborhood of the full set that touches one of its
				// points, taken from p2n over nhd.
				ArrayList<PiVector> c = new ArrayList<PiVector>(); // neighborhood indices incident to each component, separately
				int counter = 0;
				for (Map.Entry<Integer, PiVector> comp : components.entrySet()) {
					
					PiVector pointIndicesOfComponent = comp.getValue();
					c.add(new PiVector());
					for (int j : pointIndicesOfComponent.m_data)
						c.get(counter).concat(p2n[j]);

					// correct ordering of neighborhood indices in the vector
					c.get(counter).sort();
					c.get(counter++).removeSuccessiveDuplicates();
				}
					
				// iterate until everything is merged to one component
				while (noc > 1) {
					
					needLoop:
					for (int i=0; i<(noc)-1; ++i) {
						for (int j=i+1; j<noc; ++j) {

							// m_data = valueList of neighborhood indices. Now checking for a shared one...
							for (int k : c.get(j).m_data) {
								// A neighborhood already in the selection lies inside one
								// component, so it appears in only one list of c; a shared index k
								// is therefore always new to the selection, and adding it joins
								// exactly components i and j.
								if (c.get(i).contains(k)) {
									finalCandidates.addEntry(k);
									c.get(i).concat(c.get(j));
									c.get(i).sort();
									c.get(i).removeSuccessiveDuplicates();
									c.remove(j);
									--noc;
									break needLoop;
								}
							}
						}
					}
				}
				
				// updating the neighborhoods array to consider the connectedness and return that one
				non = finalCandidates.getSize();
				subNhd = new PiVector[non];
				for (int k=0; k<non; ++k)
					subNhd[k] = PiVector.copyNew(nhd[finalCandidates.getEntry(k)]);
					
				
			} else C.w("Initial passed array of neighborhoods not connected, hence no connectivity creation.");
		}
		
		return subNhd;
	}
	
	public static PiVector[] neighborhoodReductionRandom (PiVector[] nhd, PiVector[] p2n, boolean toBeConnected) {
		
		// ---------- initialization ----------
		
		int nov = p2n.length;
		
		// check for covering property of input neighborhoods
		PiVector uncoveredPoints = isCovering(nhd, nov);
		int nop = uncoveredPoints.getSize();
		boolean noCover = nop != 0;
		if (noCover) System.out.println("Nhd does not cover.");
		
		PiVector points2process = new PiVector(nov);
		for (int i=0; i<nov; ++i)
			points2process.setEntry(i, i);
		
		// Uncovered points are dropped up front; no neighborhood can ever remove them from
		// points2process.
		for (int i : uncoveredPoints.m_data)
			points2process.removeEntry(points2process.getIndexOf(i));
		
		Random rdm = new Random();
		nop = points2process.getSize();
		
		// vector collecting preliminary nhd indices
		PiVector reducedNhdIndices = new PiVector();
		
		
		// run till all points are covered
		while (nop > 0) {
			// Unseeded Random, so the selection differs between calls. A chosen neighborhood
			// contains its uncovered point, so each pass shrinks points2process, and no
			// neighborhood is chosen twice.
			int pointIndex = points2process.getEntry(rdm.nextInt(nop)); // keep in mind intervals
			int neighborhoodIndex = p2n[pointIndex].getEntry(0); // choosing first one here; any other random way possible
			
			reducedNhdIndices.addEntry(neighborhoodIndex);
			
			for (int i : nhd[neighborhoodIndex].m_data)
				if (points2process.contains(i)) // 'covering' the point, hence it can be removed
					points2process.removeEntry(points2process.getIndexOf(i));
			nop = points2process.getSize();
		}
		
		if (toBeConnected) {
			
			if ((!noCover) && (isConnected(nhd, nov))) {
				
				nop = reducedNhdIndices.getSize();
				PiVector[] subNhd = new PiVector[nop];
				for (int i=0; i<nop; ++i) // building preliminary sub neighborhood
					subNhd[i] = PiVector.copyNew(nhd[reducedNhdIndices.getEntry(i)]);
				
				Map<Integer, PiVector> components = getComponents(subNhd, nov);
				
				if (components.size() == 1) return subNhd;
				
				int noc = components.size(); // used in following loop as well

				ArrayList<PiVector> c = new ArrayList<PiVector>(); // neighborhood indices incident to each component, separately
				int counter = 0;
				for (Map.Entry<Integer, PiVector> comp : components.entrySet()) {
					
					PiVector pointIndicesOfComponent = comp.getValue();
					c.add(new PiVector());
					for (int j : pointIndicesOfComponent.m_data)
						c.get(counter).concat(p2n[j]);

					// correct ordering of neighborhood indices in the vector
					c.get(counter).sort();
					c.get(counter++).removeSuccessiveDuplicates();
				}
					
				// iterate until everything is merged to one component
				while (noc > 1) {
					
					needLoop:
					for (int i=0; i<(noc)-1; ++i) {
						for (int j=i+1; j<noc; ++j) {

							// m_data = valueList of neighborhood indices. Now checking for a shared one...
							for (int l : c.get(j).m_data) {
								// As in neighborhoodReduction, a shared index is never already
								// selected, so each pass adds one neighborhood and lowers noc by
								// one.
								if (c.get(i).contains(l)) {
									reducedNhdIndices.addEntry(l);
									c.get(i).concat(c.get(j));
									c.get(i).sort();
									c.get(i).removeSuccessiveDuplicates();
									c.remove(j);
									--noc;
									break needLoop;
								}
							}
						}
					}
				}
			} else System.out.println("Nhd either do not cover or is connected; hence no connectivity possible.");
		}
		
		nop = reducedNhdIndices.getSize();
		PiVector[] subNhd = new PiVector[nop];
		for (int i=0; i<nop; ++i) // building preliminary sub neighborhood
			subNhd[i] = PiVector.copyNew(nhd[reducedNhdIndices.getEntry(i)]);
		
		return subNhd;
	}
	
	/**
	 * For the tree structure of a passed set of neighborhoods, this method walks through the stored tree
	 * (rooted at neighborhood 0) and returns the result as PiVector
	 * (actually a uni-dimensionally arranged set of computed parent-child edge tuples).
	 * The tree building takes into account the barycenters of the neighborhoods themselves.
	 * 
	 * @return flattened arrayList
	 */
	public static PiVector generateNeighborhoodTree(PiVector[] nhd, PdVector[] bc, int nov) {

		Toolbox tb = new Toolbox();
		int non = nhd.length;
		PiVector[] p2n = makeSymmetry(nhd, nov);
		nhdIndexToTreeIndex = new HashMap<Integer, Integer>();
		
		PiVector processed = new PiVector();
		
		tree = new Leaf[non];
		int currentLeaf = 0;
		
		// Entries are stored as doubles in a PdVector and cast back to int when read, so indices
		// must fit a double exactly.
		ArrayList<PdVector> queue = new ArrayList<PdVector>(); // saves nhdIndex, parentIndex and distance value
		queue.add(new PdVector(0,-1,0)); // neighborhood 0 without parent (-1)
		// Prim-like growth: the queue stays sorted by barycenter distance, and entries whose
		// neighborhood is already processed are skipped. Only neighborhoods reachable from 0
		// through shared points enter the tree; unreached slots of tree stay null.
		while (queue.size() > 0) {
			PdVector element = queue.get(0);
			int nhdIndex = (int)element.getEntry(0);
			int parentNhdIndex = (int)element.getEntry(1);
			queue.remove(0);

			if (!processed.contains(nhdIndex)) {
				tree[currentLeaf] = tb.new Leaf(nhdIndex);
				nhdIndexToTreeIndex.put(nhdIndex, currentLeaf++);
				processed.addEntry(nhdIndex);
				
				// parent knows its children
				if (parentNhdIndex != -1)
					tree[nhdIndexToTreeIndex.get(parentNhdIndex)].addChild(nhdIndex);
				
				if (processed.getSize() == non) break;
				
				PiVector incidentNeighborhoods = new PiVector();
				for (int i : nhd[nhdIndex].m_data)
					incidentNeighborhoods.concat(p2n[i]);
				
				incidentNeighborhoods.sort();
				incidentNeighborhoods.removeSuccessiveDuplicates();
				
				for (int i : incidentNeighborhoods.m_data)
					if (!processed.contains(i)) {
						double dist = PdVector.dist(bc[i], bc[nhdIndex]);
						int index = -1;
						// Inserting before the first strictly larger distance keeps entries with
						// equal distance in arrival order.
						for (int l=0; l<queue.size(); ++l) {
							if (dist < queue.get(l).getEntry(2)) {
								index = l;
								break;
							}
						}
						if (index == -1) queue.add(new PdVector(i, nhdIndex, dist));
						else queue.add(index, new PdVector(i, nhdIndex, dist)); // add the new entry directly before the one bigger
					}
			}
		}
		
		finalTree = new ArrayList<PiVector>();
		treeTraversal(tree[0]);
		non = finalTree.size();
		// Parent-child pairs flattened in depth-first order, e.g. tree 0->{2,1}, 2->{3} gives
		// [0,2, 2,3, 0,1]. For a fully reached tree the length is 2*(non-1).
		PiVector finalQueue = new PiVector(2*non);
		for (int i=0; i<non; ++i) {
			finalQueue.setEntry(2*i, finalTree.get(i).getEntry(0));
			finalQueue.setEntry(2*i+1, finalTree.get(i).getEntry(1));
		}
		
		return finalQueue;
	}
	
	/**
	 * Reads the static tree, nhdIndexToTreeIndex and finalTree that the last call of
	 * generateNeighborhoodTree filled. Recursion depth equals the tree depth.
	 */
	private static void treeTraversal(Leaf l) {
		for (int k : l.getChildren().m_data) {
			finalTree.add(new PiVector(l.getNhdIndex(), k));
			treeTraversal(tree[nhdIndexToTreeIndex.get(k)]);
		}
	}
	
	private class Leaf {
		
		int nhdIndex;
		PiVector children;

		Leaf(int index) {
			nhdIndex = index;
			children = new PiVector();
		}
		
		void addChild(int child) {
			children.addEntry(child);
		}
		
		int getNhdIndex() {
			return nhdIndex;
		}
		
		PiVector getChildren() {
			return children;
		}	
	}

	/**
	 * Auxiliary class being useful for us in order to be able to sort neighborhoods of the same principle property hierarchically.
	 *
	 */
	private class NhdElement implements Comparable<NhdElement>{
		
		int nhdIndex;
		Double nhdWeight;
		int numPtsUncovered;
		
		/**
		 * numPtsUncovered stays 0 with this constructor.
		 */
		NhdElement(int index, double weight) {
			nhdIndex = index;
			nhdWeight = weight;
		}
		
		NhdElement(int index, double weight, int npu) {
			nhdIndex = index;
			nhdWeight = weight;
			numPtsUncovered = npu;
		}
		
		@Override
		public int compareTo(NhdElement o) {
			// Double.compareTo puts -0.0 before 0.0 and NaN last.
			return this.nhdWeight.compareTo(o.nhdWeight);
		}
		
		int getNhdIndex() {
			return nhdIndex;
		}
		
		double getNhdWeight() {
			return nhdWeight;
		}
		
		void setNumPtsUncovered(int value) {
			numPtsUncovered = value;
		}
		
		int getNumPtsUncovered() {
			return numPtsUncovered;
		}
		
	}
	
	/**
	 * Returns for each point index the indices of all points sharing a neighborhood with it,
	 * sorted and without duplicates.
	 * 
	 * @return PiVector array of influencing points of each point
	 */
	public static PiVector[] getInfluencer(PiVector[] nhd, int nov) {
		
		PiVector[] influencer = new PiVector[nov];

		int non = nhd.length;
		PiVector[] p2n = makeSymmetry(nhd, nov);
		
		for (int i=0; i<nov; ++i) {
			influencer[i] = new PiVector();
			// A point lists itself whenever it lies in a neighborhood; a point in none gets an
			// empty vector.
			for (int j : p2n[i].m_data) influencer[i].concat(nhd[j]);
			influencer[i].sort();
			influencer[i].removeSuccessiveDuplicates();
		}
		
		return influencer;
	}
	
	/**
	 * Determines the array of weights for a given index surrounded by its neighborhood as indices
	 * with respect to the choice of functions and weight properties.
	 * 
	 * @return array containing the weights of the point indices of the neighborhood as doubles
	 */
	public static PdVector determineWeights(WeightProperty wp, WeightFunction wf,  PgPointSet pts, int pointIndex, PiVector pointNhd,
			double cosineWeightParameter, PdVector fctValues) {
		
		int non = pointNhd.getSize();
		PdVector weights = new PdVector(non);
		PdVector finalWeights = new PdVector(non);
		
		double offset = Double.POSITIVE_INFINITY;
		
		// initial distribution
		switch (wp) {
			// Returns early without applying wf: summed distances to the other neighborhood
			// points, divided by the largest sum.
			case Density:
				double[] dens = new double[non];
				for (int i=0; i<non; ++i) {
					int currentIndex = pointNhd.getEntry(i);
					for (int j=0; j<non; ++j){
						int currentPairIndex = pointNhd.getEntry(j);
						if (currentIndex != currentPairIndex)
							dens[i]+=PdVector.dist(pts.getVertex(currentIndex), pts.getVertex(currentPairIndex));
					}
				}
				finalWeights = new PdVector(dens);
				finalWeights.multScalar(1/finalWeights.max());
				return finalWeights;
			case Distance:
				for (int i=0; i<non; ++i) {
					int neighborIndex = pointNhd.getEntry(i);
					weights.setEntry(i, PdVector.dist(pts.getVertex(pointIndex),pts.getVertex(neighborIndex)));
					// The point's own zero distance is left out of offset, so offset is the
					// nearest other neighbor's distance, and the point itself (0 < offset) later
					// gets weight 1.
					if (neighborIndex != pointIndex)
						if (offset > weights.getEntry(i))
						offset = weights.getEntry(i);
				}					
				break;
			case Normaldeviation:
				if (pts.hasVertexNormals())
					for (int i=0; i<non; ++i) {
						int neighborIndex = pointNhd.getEntry(i);
						weights.setEntry(i, PdVector.angle(pts.getVertexNormal(pointIndex),pts.getVertexNormal(neighborIndex)));
						if (neighborIndex != pointIndex)
							if (offset > weights.getEntry(i)) {
								// Zero angles are left out of offset. Without vertex normals all
								// weights stay 0 and offset stays infinite.
								if (weights.getEntry(i) != 0)
									offset = weights.getEntry(i);
							}
					}
				break;
			default:
				break;
		}
		
		// refined distribution
		switch (wf) {
			case Cosine:
				double median = getMedian(weights);
				// fctValues is resized and overwritten: it carries offset and median back to the
				// caller. The curve itself is then evaluated from 0.
				fctValues.setSize(2);
				fctValues.setEntry(0, offset);
				fctValues.setEntry(1, median);
				offset = 0;
				for (int i=0; i<non; ++i) 
					finalWeights.setEntry(i, evaluateWeightCosine(offset,median,cosineWeightParameter,weights.getEntry(i)));
				break;
			case Gaussian:
				// Mirroring the weights makes the mean 0 and the deviation their root mean square,
				// e.g. weights (1,3) give data (-1,-3,1,3), mean 0, sd sqrt(5) ~ 2.236.
				PdVector weightsCopy = PdVector.copyNew(weights);
				weightsCopy.multScalar(-1);
				weightsCopy.concat(weights);
				double[] msd = getMeanAndStandardDeviation(weightsCopy.m_data);
				fctValues.setSize(3);
				fctValues.setEntry(0, offset);
				fctValues.setEntry(1, msd[0]);
				fctValues.setEntry(2, msd[1]);
				for (int i=0; i<non; ++i) 
					finalWeights.setEntry(i, evaluateWeightGaussian(weights.getEntry(i),msd[0],msd[1], offset));
				break;
			default:
				break;
		}
		
		return finalWeights;
	}
	
	/**
	 * Properties by which the points of a neighborhood are weighted:
	 * distance to the point, deviation of the vertex normals, or density.
	 *
	 */
	public enum WeightProperty {Distance, Normaldeviation, Density}

	/**
	 * Evaluation functions applied to the weight property values.
	 * Cosine: decreasing from 1 at the offset to the cosine weight parameter at the median.
	 * Gaussian: normal distribution, but here translated by the offset,
	 * which is the smallest value taken by the weight property.
	 *
	 */
	public enum WeightFunction {Cosine, Gaussian}
	
	/**
	 * Gaussian weight of x with respect to the passed mean and standard deviation.
	 * 
	 * @return weight value of considered x in range Gaussian curve with respect to mean and
	 * standard deviation provided 
	 */
	public static double evaluateWeightGaussian(double x, double mean, double sd) {
		double sub = x-mean; 
		return Math.exp(-(sub*sub)/(2*sd*sd));
	}
	
	/**
	 * Shifted Gaussian distribution: the evaluated value is 1 if x is
	 * smaller than the offset; otherwise we evaluate as in the classic formula, but
	 * with the mean shifted by the offset and the standard deviation reduced by it.
	 * 
	 * @return shifted weight value for values which are not smaller than the offset
	 */
	public static double evaluateWeightGaussian(double x, double mean, double sd, double offset) {
		// With offset infinite every x returns 1.
		if (x < offset) return 1;
		double sub = x-mean-offset;
		// sd is shifted by offset as well as the mean.
		sd = sd-offset;
		return Math.exp(-(sub*sub)/(2*sd*sd));
	}
	
	/**
	 * @return mean and standard deviation of the input value distribution
	 */
	public static double[] getMeanAndStandardDeviation(double[] data) {
		
		double[] msd = {0,0};
		for (double d : data) msd[0] += d;
		msd[0] /= data.length;
		
		// standard deviation
		for (double d : data) msd[1] += Math.pow(d - msd[0], 2);
		// Divides by n (population deviation), not n-1; empty data gives NaN.
		msd[1] /= data.length;
		msd[1] = Math.sqrt(msd[1]);
		
		return msd;
	}
	
	/**
	 * Cosine weight: 1 below the offset, the cosine weight parameter from the median on,
	 * and a cosine transition between both values in between.
	 * 
	 * @return evaluated point index weight value
	 */
	public static double evaluateWeightCosine(double offset, double median, double cosineWeightParameter, double x) {
		
		if (x < offset) return 1;
		// Continuous at both ends: cos(0) yields 1 at offset, cos(pi) yields the parameter at
		// median. E.g. parameter 0.2, offset 0, median 2, x=1 gives 0.4*0+0.6 = 0.6.
		if (x >= median) return cosineWeightParameter;
		else return (1-cosineWeightParameter)/2*Math.cos(Math.PI*(x-offset)/(median-offset))+(1+cosineWeightParameter)/2;
	}

	
	/**
	 * Computes the median of the data by sorting a copy of it
	 * @requires data not null
	 * @return median
	 */
	public static double getMedian(PdVector data) {
	
		int size = data.getSize();
		int halfTheSize = size/2;
		// Sorting a copy leaves the caller's vector in its order. An even size averages the two
		// middle values, e.g. (0,1,2,3) gives 1.5.
		PdVector dataCopy = PdVector.copyNew(data);
		dataCopy.sort();
		// even dataSet
		if (size % 2 == 0) return (dataCopy.getEntry(halfTheSize -1) + dataCopy.getEntry(halfTheSize))/2;
		// odd dataSet
		else return dataCopy.getEntry(halfTheSize);
	}
	
}
