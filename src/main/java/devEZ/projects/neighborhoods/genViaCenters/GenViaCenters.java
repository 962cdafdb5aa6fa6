/*
 * Builds center points from a point set by recursive halving, then gives each point a neighborhood
 * found by a kd-tree query whose radius is the distance to its nearest center.
 * generateNeighborhoods starts with all points as one group; processNeighborhood takes a group's
 * barycenter, keeps it as a center when it passes a distance test, and splits the group into a
 * nearer and a farther half. Splitting continues until groups hold one point or none. With several
 * threads, PThread workers collect centers in per-index partialCenters slots that are merged
 * afterwards, and NThread workers fill disjoint ranges of the neighborhood array.
 */
package devEZ.projects.neighborhoods.genViaCenters;

import dev.util.kdtree.PuKdTree;

import java.util.ArrayDeque;
import java.util.Arrays;

import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class GenViaCenters {
	
	// ========================================================================
	// members
	// points
	protected PgPointSet		pts;		// point set
	PuKdTree kdtree;
	protected int dov;
	protected int nov;
	/**
	 * Squared distance from each point to the vertex the kd-tree returns first for it; a
	 * barycenter this close or closer to any point is rejected as a center.
	 */
	protected double [] pointSquaredDistanceToNearest;
	
	// threads
	protected PThread[] pThreads;
	protected int threadCounter;
	protected int maxThreads;
	
	// center points
	protected int [] numOfPartialCenters;
	/**
	 * One buffer and counter per worker index, so threads never write the same slot; they are
	 * merged into centers in index order.
	 */
	protected PgPointSet [] partialCenters;
	
	protected PgPointSet centers;
	PuKdTree centerTree;
	
	// neighborhoods
	protected PiVector[] nhd;
	
	
	
	//  helper class
	class PD implements Comparable <PD>{
		/**
		 * Must be set before sorting, since compareTo unboxes it; processNeighborhood sets it for
		 * every element before Arrays.sort.
		 */
		Double distToBary;
		int pointIndex;
		
		
		public PD(int i){
			this.pointIndex=i;
		}

		@Override
		public int compareTo(PD o) {
			return this.distToBary.compareTo(o.distToBary);
		}


		/**
		 * @return the pointIndex
		 */
		public int getPointIndex() {
			return pointIndex;
		}


		/**
		 * @param distToBary the distToBary to set
		 */
		public void setDistToBary(Double distToBary) {
			this.distToBary = distToBary;
		}
		
	};
	
	/**
	 * Guards threadCounter and the pThreads slot it indexes whenever a worker spawns another
	 * worker.
	 */
	protected Object lockThreadCounter = new Object();

	
	// ========================================================================
	// constructors
	public GenViaCenters(PgPointSet points) {
		pts = points;	
	}
	
	// ========================================================================
	// generation
	@SuppressWarnings("unchecked") 
	public void generateNeighborhoods(int numOfThreads) {
		
		kdtree = new PuKdTree(pts);
		
		nov = pts.getNumVertices();
		pointSquaredDistanceToNearest = new double[nov];
		dov = pts.getDimOfVertices();
		partialCenters = new PgPointSet[numOfThreads];
		numOfPartialCenters = new int[numOfThreads];
		
		// initialize
		ArrayDeque<PD[]> queue = new ArrayDeque<PD[]>();		// queue with neighborhoods
		// The initial group holds every point index; distances to the barycenter are filled in
		// later by processNeighborhood.
		queue.push(new PD[nov]);
		for(int i = 0; i < nov; i++) {
			queue.peek()[i] = new PD(i);
			pointSquaredDistanceToNearest[i] = PdVector.sqrDist(
					pts.getVertex(i), 
					pts.getVertex(kdtree.getNearestNeighbors(i, 1, -1, false).getEntry(0)));
		}
		PD[][] splitNeighborhoods;
		
		if(numOfThreads == 1) {
			partialCenters[0] = new PgPointSet(dov);
			partialCenters[0].setNumVertices(nov-1);
			// Groups are processed stack-wise; halves with one point or none are not pushed, which
			// is what ends the loop.
			while(queue.isEmpty() == false) {
				splitNeighborhoods = processNeighborhood(queue.pop(), 0);
				if(splitNeighborhoods[0].length > 1)
					queue.push(splitNeighborhoods[0]);
				if(splitNeighborhoods[1].length > 1)
					queue.push(splitNeighborhoods[1]);
			}
		}
		else {
			maxThreads = numOfThreads;
			threadCounter = 0;
		
			pThreads = new PThread[maxThreads];
			// The first worker gets the whole point set; further workers are spawned from inside
			// run as groups split.
			pThreads[threadCounter] = new PThread(queue.pop());
			pThreads[threadCounter++].start();
			
			// threads are only spawned by threads with a lower index, so once all
			// lower ones are joined, an empty slot stays empty
			for(PThread t : pThreads) {
				if(t == null)
					continue;
				try {
					t.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// create centers
		int noc = 0;
		centers = new PgPointSet(dov);
		centers.setNumVertices(nov-1);
		for(int i=0; i < numOfThreads; i++) {
			if(partialCenters[i] == null)
				continue;
			// Trimming to the filled count drops unused buffer vertices before copying.
			partialCenters[i].setNumVertices(numOfPartialCenters[i]);
			for(int j=0; j < numOfPartialCenters[i]; j++)
				centers.setVertex(noc++, partialCenters[i].getVertex(j));
		}
		
		centers.setNumVertices(noc);
		// When no barycenter passed the test there is no center to measure radii against, so the
		// neighborhoods are left null.
		if(centers.getNumVertices() != 0) {  
			// non-empty neighborhoods array, create the single nhds
			nhd = new PiVector[nov];
			centerTree = new PuKdTree(centers);
				
			if(numOfThreads == 1){
				for(int i = 0; i < nov; i++) {
					// The radius is point i's distance to its nearest center; the kd-tree is then
					// queried around i with that radius.
					double radius = PdVector.dist(pts.getVertex(i), 
							centers.getVertex(centerTree.getNearestNeighbors(pts.getVertex(i), 1, -1).getEntry(0)));
					nhd[i] = kdtree.getNearestNeighbors(i, -1, radius, true);
				}
			}
			else {
				NThread[] nThreads = new NThread[numOfThreads];
				// Example: nov = 10 and 3 threads give div = 3 and ranges [0,3), [3,6) and [6,10);
				// the last thread takes the remainder, and each writes only its own nhd entries.
				int div = nov / numOfThreads;
				for(int t=0; t<numOfThreads-1; t++) {
					nThreads[t] = new NThread(t*div,(t+1)*div);
					nThreads[t].start();
				}
				
				int lti = numOfThreads-1;
				nThreads[lti] = new NThread(lti*div, nov);
				nThreads[lti].start();
	
				for(NThread t: nThreads) {
					try {
						t.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		else {
			nhd = null;
		}
		
	}
	
	
	// thread class, the first 'maxThreads' neighborhoods are split in separate
	// threads
	class PThread extends Thread {
		ArrayDeque<PD[]> queue;
		int threadIndex;
		
		public PThread(PD[] nhd) {
			// Reads threadCounter before the caller increments it, so construction must happen
			// under lockThreadCounter or before any worker starts, as both call sites do.
			this.threadIndex = threadCounter;
			partialCenters[threadIndex] = new PgPointSet(dov);
			partialCenters[threadIndex].setNumVertices(nhd.length-1);
			this.queue = new ArrayDeque<PD[]>();
			this.queue.push(nhd);
		}
		
		@Override
		public void run() {
			PD[][] splitNeighborhoods;
			while(queue.isEmpty() == false) {
				splitNeighborhoods = processNeighborhood(queue.pop(), this.threadIndex);
				
				//non empty?
				if(splitNeighborhoods[0].length > 1) {
					queue.push(splitNeighborhoods[0]);
				}
				
				// While the limit is not reached the farther half goes to a new worker; the first
				// time it is reached, that half stays in this queue and the loop is left for the
				// lock-free loop below.
				synchronized (lockThreadCounter) {
					if(threadCounter < maxThreads) {
						//non empty?
						if(splitNeighborhoods[1].length > 1) {
							pThreads[threadCounter] = new PThread(splitNeighborhoods[1]);
							pThreads[threadCounter++].start();
						}
					}
					else {
						//non empty?
						if(splitNeighborhoods[1].length > 1) {
							queue.push(splitNeighborhoods[1]);
						}
						
						break;
					}
				}
			}
			
			// From here this worker processes all its remaining groups itself without taking the
			// lock.
			while(queue.isEmpty() == false) {
				splitNeighborhoods = processNeighborhood(queue.pop(), this.threadIndex);
				
				//non empty?
				if(splitNeighborhoods[0].length > 1) {
					queue.push(splitNeighborhoods[0]);
				}
				
				//non empty?
				if(splitNeighborhoods[1].length > 1) {
					queue.push(splitNeighborhoods[1]);
				}
			}
		}
	}
	
	class NThread extends Thread {
		int start, end;
		public NThread(int s, int e) {
			this.start = s;
			this.end = e;
		}
		@Override
		public void run() {
			double radius;
			for(int i=start; i < end; i++) {
				radius = PdVector.dist(pts.getVertex(i), 
						centers.getVertex(centerTree.getNearestNeighbors(pts.getVertex(i), 1, -1).getEntry(0)));
				nhd[i]= kdtree.getNearestNeighbors(i, -1, radius, true);
			}
		}
		
	}
	
	protected PD[][] processNeighborhood(PD [] neighborhood, int threadIndex) {
		PD[][] splitNeighborhoods = new PD[2][];
		
		int non = neighborhood.length;
		// calculate barycenter
		PdVector center = getBarycenter(neighborhood);
		// keeps track of the samples' squared distance to the barycenter
		for(int i = 0; i < non; i++)
			neighborhood[i].setDistToBary(PdVector.sqrDist(pts.getVertex(neighborhood[i].getPointIndex()),center));
		
		// Bary >> Center?
		boolean valid = true;
		// The test runs over all nov points, not only the group: the barycenter is kept only if it
		// is strictly farther from every point than that point's nearest-neighbor distance.
		// Example: a point whose nearest neighbor is at squared distance 4 rejects any barycenter
		// within squared distance 4 of it.
		for(int j=0; j < nov; j++) {
			if(PdVector.sqrDist(pts.getVertex(j), center) <= pointSquaredDistanceToNearest[j]) {
				valid = false;
				break;
			}
		}
		if(valid) {
			// Each thread appends to its own buffer and counter, so no lock is needed here.
			partialCenters[threadIndex].setVertex(numOfPartialCenters[threadIndex]++, center);
		}

		// sort neighborhood
		Arrays.sort(neighborhood);

		// split neighborhood into two halves
		int sizeSplitNhd0 = non/2;
		// The nearer half gets non/2 points and the farther half the rest; for non = 5 that is 2
		// and 3. Fresh PD objects are made, and their distances are recomputed against the next
		// barycenter.
		splitNeighborhoods[0] = new PD[sizeSplitNhd0];
		splitNeighborhoods[1] = new PD[non-sizeSplitNhd0];
		
		int c = 0;
		for(int i = 0; i < non; i++) {
			if(i < sizeSplitNhd0)
				splitNeighborhoods[0][i] = new PD(neighborhood[i].getPointIndex());
			else
				splitNeighborhoods[1][c++] = new PD(neighborhood[i].getPointIndex());
		}
		
		return splitNeighborhoods;
	}
	
	// ========================================================================
	// utilities
	PdVector getBarycenter(PD[] neighborhood) {
		// calculate barycenter
		PdVector bary = new PdVector(dov);
		int nop = neighborhood.length;
		for(PD p: neighborhood)
			bary.add(pts.getVertex(p.getPointIndex()));
		
		// Dividing the summed coordinates by the group size gives the mean position.
		bary.multScalar(1./nop);
		
		return bary;
	}
	
	// ========================================================================
	// getter
	public PgPointSet getCenters() {
		// Null before generateNeighborhoods has run.
		return centers;
	}
	
	public PiVector[] getNeighborhoods() {
		// Null before generation and also when no barycenter passed the center test.
		return nhd;
	}
		
	
}
