package devEZ.projects.cloudTests.features;

import dev.numeric.PnPCA;
import dev.util.kdtree.PuKdTree;

import java.util.ArrayList;
import java.util.List;

import jv.geom.PgPointSet;
import jv.vecmath.PiVector;

/**
 * Groups the vertices of a point set into clouds. presetClouds makes one cloud per vertex, and
 * decimateClouds then merges clouds pairwise, picking the lowest summed energy of a cloud and one
 * of its neighbours.
 */
public class Partition {
	PgPointSet pts;
	List<Cloud> clouds;
	
	/**
	 * A cloud is a group of point indices together with its energy and its
	 * neighbouring clouds.
	 */
	class Cloud {
		/**
		 * addPointIndex and addPointIndices skip indices already present, but combineClouds
		 * appends without checking, so duplicates can appear.
		 */
		List<Integer> pointIndices =  new ArrayList<>();;
		double energy;
		List<Cloud> neighbors;
		
	    Cloud(int[] pointIndices){
	    	energy = 0;
	    	for (int i : pointIndices){
				this.pointIndices.add(i);
			}
			neighbors = new ArrayList<>();
	    }
	    
	    /**
	     * Energy stays at the field default of 0 until setEnergy is called.
	     */
	    Cloud(int pointIndex){
	    	pointIndices.add(pointIndex);
			neighbors = new ArrayList<>();
	    }
		
		void addPointIndex(int pointIndex){
			if (!pointIndices.contains(pointIndex))
			pointIndices.add(pointIndex);
		}
		
		void addPointIndices(List<Integer> pointIndicesList){
			for (Integer i : pointIndicesList){
				if (!pointIndices.contains(i))
				pointIndices.add(i);
			}
		}
		
		/**
		 * Appends the other cloud's points and adds its energy. Each of its neighbours is added
		 * once. The other cloud itself is not changed.
		 */
		void combineClouds(Cloud cloud) {
			for (Integer i : cloud.getPointIndices()){
				pointIndices.add(i);
			}
			energy += cloud.getEnergy();
			for (Cloud c : cloud.getNeighbors()){
				if (!neighbors.contains(c))
					neighbors.add(c);
			}
		}
		
		/**
		 * remove(int) removes by position. If the value is absent, indexOf gives -1 and the call
		 * throws IndexOutOfBoundsException.
		 */
		void removePointIndex(int pointIndex){
			pointIndices.remove(pointIndices.indexOf(pointIndex));
		}
		
		void addNeighbor(Cloud cloud){
			if (!neighbors.contains(cloud))
			neighbors.add(cloud);
		}
		
		void addNeighbors(List<Cloud> cloudList){
			for (Cloud c : cloudList){
				if (!neighbors.contains(c))
				neighbors.add(c);
			}
		}
		
		/**
		 * The cloud must be in the list, otherwise indexOf gives -1 and remove throws.
		 */
		void removeNeighbor(Cloud cloud){
			neighbors.remove(neighbors.indexOf(cloud));
		}
		
		/**
		 * Returns the live list, so changes made by the caller change this cloud.
		 */
		List<Integer> getPointIndices(){
			return pointIndices;
		}
		
		List<Cloud> getNeighbors(){
			return neighbors;
		}
		
		void setEnergy(double energy){
			this.energy = energy;
		}
		
		double getEnergy(){
			return energy;
		}
	}
	
	/**
	 * Defaults: 10 target clouds, exponents 2 and 2, and 8 nearest neighbours per point.
	 */
	int finalNumOfClouds = 10;
	int m1 = 2;
	int m2 = 2;
	int k = 8;
	
	public Partition(PgPointSet pts){
		this.pts = pts;
	}

	public void generatePartition(){
		presetClouds();
		decimateClouds();
	}
	
	public void presetClouds(){
		// Initialize kdTree
		PuKdTree tree = new PuKdTree(pts);
		int nov = pts.getNumVertices();
		clouds = new ArrayList<>();
		
		// Clouds are initialized with a single element.
		for (int i = 0; i < nov; i++){
			clouds.add(new Cloud(i));
		}
		
		// All clouds must exist before this loop, because neighbour j can be any vertex, including
		// ones with higher index than i.
		for (int i = 0; i < nov; i++){
			// Initialize neighbourhoodIndices of points. 
			PiVector nhd = tree.getNearestNeighbors(i, k, -1, false);
			
			// Calculate and set energy
			clouds.get(i).setEnergy(getEnergy(PnPCA.getPrincipalValues(pts, nhd).m_data));
			
			// add neighbors
			for (int j : nhd.m_data){
				clouds.get(i).addNeighbor(clouds.get(j));
			}
		}
	}
	
	public void decimateClouds(){
		while (clouds.size() > finalNumOfClouds){
			int[] cloudIndices = findDecimationCandidateIndices();
			Cloud kept = clouds.get(cloudIndices[0]);
			Cloud merged = kept.getNeighbors().get(cloudIndices[1]);

			// Combine clouds
			kept.combineClouds(merged);
			// Clouds that listed the merged cloud as a neighbour now list the kept cloud instead.
			for (Cloud c : clouds){
				if (c.getNeighbors().contains(merged)){
					c.removeNeighbor(merged);
					if (c != kept)
						c.addNeighbor(kept);
				}
			}
			if (kept.getNeighbors().contains(kept))
				kept.removeNeighbor(kept);
			// remove(Object) removes the merged cloud itself from the list.
			clouds.remove(merged);
		}
	}
	
	
	/**
	 * Returns {i, j}: i indexes clouds and j indexes the neighbour list of cloud i. If no cloud
	 * has neighbours, the result stays {0, 0}.
	 */
	int[] findDecimationCandidateIndices(){
		// Indices of the cloud and neighbour with the lowest combined energy.
		int[] candidateIndices = new int[2];
		int noc = clouds.size();

		// Calculate minimum energy clouds
		Double minEnergy = Double.POSITIVE_INFINITY;
		for (int i = 0; i < noc; i++){
			int non = clouds.get(i).getNeighbors().size();
			for (int j = 0; j < non; j++){
				double energy = clouds.get(i).getEnergy() + clouds.get(i).getNeighbors().get(j).getEnergy();
				if (energy < minEnergy){
					minEnergy = energy;
					candidateIndices = new int[] {i, j};
				}
			}
		}
		
		return candidateIndices;
	
	}

	/**
	 * Compute the energy of a point from the principal values of its
	 * neighbourhood. The second and third value are compared to the highest
	 * one and raised to the powers m1 and m2.
	 * 
	 * @param l
	 * 	Array of the principal values
	 * 
	 * @return
	 * 	The energy value of the point
	 * 
	 */	
	double getEnergy(double[] l){
		// Eigenvalues: l[0] >= l[1] >= l[2]
		return (Math.pow((l[1] / l[0]) - 1, m1) + 1 - Math.pow((l[2] / l[0])  - 1, m2));
	}


	void setK(int k) {
		this.k = k;
	}
	
	void setM1(int m1) {
		this.m1 = m1;
	};
	
	void setM2(int m2) {
		this.m2 = m2;
	};
	
	void setFinalNumOfClouds(int num) {
		this.finalNumOfClouds = num;
	};
	
	/**
	 * Copies each cloud's indices in cloud order and keeps any duplicates.
	 */
	PiVector[] getClouds(){
		int noc = clouds.size();
		PiVector[] list = new PiVector[noc];
		for (int i = 0; i < noc; i++){
			List<Integer> pI = clouds.get(i).getPointIndices();
			int nop = pI.size();
			list[i] = new PiVector(nop);
			for (int j = 0; j < nop; j++){
				list[i].setEntry(j, pI.get(j));
			}
		}
		return list;
	}
	
}
