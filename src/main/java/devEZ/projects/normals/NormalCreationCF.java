package devEZ.projects.normals;

import dev.util.kdtree.PuKdTree;

import jv.geom.PgPointSet;
import jv.geom.PuCleanMesh;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * NormalCreationCF contains all methods necessary to create normals based on facets, which are defined by a sphere rotated on each point
 * The normal of one vertex is defined by the rotated facet (=one part or one point of the sphere), which minimizes the energy, measured like in electromagnetic fields
 * Object of this class has to be created once for a particular point cloud, and is working by creating new normals
 */
public class NormalCreationCF {
	
	/**
	 * Standard constructor.
	 * @param pts PgPointSet, which will receive the new normals.
	 * Has to be the same as the input for tree
	 * @param tree PuKdTree, to find nearest neighbors and distances quickly
	 * @param k Number of nearest neighbors used for evaluating the electrostatic energy at each point. -1 will invoke usage of all points.
	 * @param scale Number of points used to define the sphere.
	 * @param distanceScale ratio of volume used to evaluate.
	 * e.g. 2 will create a different neighborhood of each point, because nearest distances are half as big. 0.5 will evaluate all points of the sphere to most points in the cloud. 
	 */
	NormalCreationCF(PgPointSet pts, PuKdTree tree, int k, int scale, double distanceScale) {
		this.pts = pts;
		this.nov = pts.getNumVertices();
		this.tree = tree;
		this.k = k;
		this.scale = scale;
		this.distanceScale = distanceScale;
		// Guards threadsDone and the progress output written by the worker threads.
		this.lock = new Object();
	}
	
	/**
	 * Use this method to compute the Coulomb Force Normals and also to apply those to the input point cloud.
	 * @param appChoice (0 or 1): use 0 for better finding of outliers and 1 for better reconstruction
	 * @param multiThreading if true, one thread is started for each vertex.
	 */
	public void computeCoulombForceNormals(int appChoice, boolean multiThreading) {
		final int dov = pts.getDimOfVertices();
		final double twoPi = 2*Math.PI;
		// Rebuilt on every call; the worker threads read sphere, subSphere, axes and angles, so
		// these are set before any thread starts.
		sphere = new PgPointSet(dov);
		Thread mainThread = Thread.currentThread();
		threadsDone = 0;
		
		// appChoice 0 works in any dimension. Otherwise only dov 2 or 3 change the normals.
		if (appChoice == 0) {
			
			PiVector nhd = null;
			
			PdVector[] vert = computeSphereAtPoint(dov, "2PI", scale, 1.0);
			sphere.setNumVertices(vert.length);
			sphere.setVertices(vert);
			
			if(multiThreading) {
				for(int i=0; i<nov; i++){ //for each vertex
					// Starts one thread per vertex, so nov threads in total.
					MinThread t = new MinThread(i, mainThread);
					t.start();
				}
			}
			else {
				for(int i=0; i<nov; i++){
					PsDebug.showStatus(""+((double) i*100/nov));
					
					// The sphere radius is distanceScale times the nearest-neighbour distance: d =
					// 0.1 with distanceScale 0.5 gives 0.05.
					double d = PdVector.dist(pts.getVertex(i), pts.getVertex(tree.getNearestNeighbors(i, 1, -1, false).getEntry(0)));
					// The shared template stays at radius 1, because each vertex scales its own
					// clone.
					PgPointSet sphereCopy = (PgPointSet) sphere.clone();
					sphereCopy.scale(distanceScale*d);
					sphereCopy.translate(pts.getVertex(i));
					
					// With k == -1, nhd stays null and all points are summed.
					if (k != -1) {
						nhd = tree.getNearestNeighbors(i, k, -1, false);
					}
					
					PdVector energies = computeEnergyValues(nhd, i, sphereCopy.getVertices());
					
					//Get position of min energy and apply point position to point cloud
					int indexMinEnergy = energies.indexOfMin();
					// The sphere point with the lowest energy lies farthest from the neighbours.
					// Subtracting the centre turns it into an offset, which is normalized into the
					// normal.
					sphereCopy.getVertex(indexMinEnergy).sub(pts.getVertex(i)); //To get the minimum energy and normal vectors in opposite direction to each other,
					sphereCopy.getVertex(indexMinEnergy).normalize();	//the point has to be shifted to the position where its normal wants to be
					pts.setVertexNormal(i, sphereCopy.getVertex(indexMinEnergy));
				}
			}
		}
		else if (dov == 2) {
			
			int nosp; //number of sperical points, downsized to PI
			PiVector nhd = null;
			// The half circle gives scale/2 directions; scale 16 gives 8.
			nosp = scale/2;
			
			PdVector[] vert = computeSphereAtPoint(dov, "PI", scale, 1.0);
			sphere.setNumVertices(vert.length);
			sphere.setVertices(vert);
			
			if(multiThreading) {
				for(int i=0; i<nov; i++){
					MaxThread2D t = new MaxThread2D(i);
					t.start();
				}
			}
			else {
				for(int i=0; i<nov; i++){
					PsDebug.showStatus(""+((double) i*100/nov));
					
					double d = PdVector.dist(pts.getVertex(i), pts.getVertex(tree.getNearestNeighbors(i, 1, -1, false).getEntry(0)));
					PgPointSet sphereCopy = (PgPointSet) sphere.clone();
					sphereCopy.scale(distanceScale*d);
					
					if (k != -1) {
						nhd = tree.getNearestNeighbors(i, k, -1, false);
					}
					
					PdVector energies = new PdVector(nosp); //one energy for each 2D subsphere
					PdVector[] subSphere2D = new PdVector[2]; //subsphere sits at the top of a center point
					for (int sphereIndex=0; sphereIndex<nosp; sphereIndex++) {
						// Two charges at p + s and p - s. Their summed energy peaks when the line
						// through them runs along the neighbours, so the normal is taken from
						// normalToVectorNew of that direction.
						subSphere2D[0] = PdVector.blendNew(1.0, sphereCopy.getVertex(sphereIndex), 1.0, pts.getVertex(i));
						subSphere2D[1] = PdVector.blendNew(-1.0, sphereCopy.getVertex(sphereIndex), 1.0, pts.getVertex(i)); //Other half of circle
						energies.setEntry(sphereIndex, computeEnergyValues(nhd, i, subSphere2D).sum());
					}
					int indexMaxEnergy = energies.indexOfMax();
					// Copied so the clone's point is not changed; normalized because the clone was
					// scaled.
					PdVector v = PdVector.copyNew(sphereCopy.getVertex(indexMaxEnergy));
					v.normalize();
					PdVector t = PdVector.normalToVectorNew(v);
					//Get position of max energy and apply point position to point cloud
					pts.setVertexNormal(i, t);
				}
			}
		}
		else if (dov == 3) {
			
			int nosp; //number of sperical points, downsized to (PI)//*2*PI
			PiVector nhd = null;
			nosp = scale*scale/2;
			
			PdVector[] vert = computeSphereAtPoint(dov, "PI", scale, 1.0);
			sphere.setNumVertices(vert.length);
			sphere.setVertices(vert);
			// Merges coincident points. The row at polar angle 0 is all (0,0,1), so nosp is
			// re-read below rather than kept as scale*scale/2.
			PuCleanMesh.identifyVertices(sphere);
			nosp = sphere.getNumVertices();
			
			axes = new PdVector[nosp];
			angles = new double[nosp];
			for (int i=0; i<nosp; i++) {
				PdVector axis = PdVector.crossNew(sphere.getVertex(i), new PdVector(0.0, 0.0, 1.0));
				axis.normalize();
				axes[i] = PdVector.copyNew(axis);
				// Rotating about axis by this angle takes the z axis onto the sphere direction, so
				// the circle ends up perpendicular to it.
				angles[i] = PdVector.angleWithOrientation(new PdVector(0.0, 0.0, 1.0), sphere.getVertex(i), axis);
			}
			
			subSphere = new PgPointSet(2);
			subSphere.setNumVertices(scale);
			subSphere.setVertices(computeSphereAtPoint(2, "2PI", scale, 1.0));
			// The circle is built in 2D and then treated as 3D so it can be rotated and translated
			// with the sphere.
			subSphere.setDimOfVertices(3);
			
			if(multiThreading) {
				for(int i=0; i<nov; i++){
					MaxThread3D t = new MaxThread3D(i);
					t.start();
				}
			}
			else {
				for(int i=0; i<nov; i++){
					PsDebug.showStatus(""+((double) i*100/nov));
					
					double d = PdVector.dist(pts.getVertex(i), pts.getVertex(tree.getNearestNeighbors(i, 1, -1, false).getEntry(0))); //get distance to clostest point for size
					if (k != -1) {
						nhd = tree.getNearestNeighbors(i, k, -1, false); //compute k nearest neighbors
					}
					PdVector energies = new PdVector(nosp); //1 energy for each subsphere
					for (int sphereIndex=0; sphereIndex<nosp; sphereIndex++) {
						// Fresh clone each time, because the rotation below changes the points in
						// place.
						PgPointSet subSphereCopy = (PgPointSet) subSphere.clone();
						
						subSphereCopy.scale(distanceScale*d);
						for (PdVector p : subSphereCopy.getVertices()) { //rotate subsphere so that its axis points along the sphere direction
							PuVectorGeom.rotatePointAroundVector(p, p, axes[sphereIndex], angles[sphereIndex]);
						}
						subSphereCopy.translate(pts.getVertex(i));
						
						energies.setEntry(sphereIndex, computeEnergyValues(nhd, i, subSphereCopy.getVertices()).sum());
					}
					
					//Get position of max energy and apply point position to point cloud
					int indexMaxEnergy = energies.indexOfMax();
					
					// Sphere points have radius 1, so the normal is the unit direction whose
					// perpendicular circle has the highest energy.
					pts.setVertexNormal(i, sphere.getVertex(indexMaxEnergy)); //apply spherical point direction as normal
				}
			}

		}
			
		//wait until all started threads are done
		if(multiThreading && (appChoice == 0 || dov == 2 || dov == 3)) {
			synchronized(lock) {
				while(threadsDone != nov) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						return;
					}
				}
			}
		}
	}
	
	class MinThread extends Thread {
		int i;
		Thread mainThread;
		
		MinThread(int index, Thread thread) {
			this.i = index;
			this.mainThread = thread;
		}
		
		public void run() {
			double d = PdVector.dist(pts.getVertex(i), pts.getVertex(tree.getNearestNeighbors(i, 1, -1, false).getEntry(0))); //get distance to clostest point for size
			PgPointSet sphereCopy = (PgPointSet) sphere.clone();
			sphereCopy.scale(distanceScale*d);
			sphereCopy.translate(pts.getVertex(i));
			PiVector nhd = null;
			if (k != -1) {
				nhd = tree.getNearestNeighbors(i, k, -1, false);
			}
			PdVector energies = computeEnergyValues(nhd, i, sphereCopy.getVertices());
			
			//Get position of min energy and apply point position to point cloud
			int indexMinEnergy = energies.indexOfMin();
			sphereCopy.getVertex(indexMinEnergy).sub(pts.getVertex(i)); //To get the minimum energy and normal vectors in opposite direction to each other,
			sphereCopy.getVertex(indexMinEnergy).normalize();	//the point has to be shifted to the position where its normal wants to be
			pts.setVertexNormal(i, sphereCopy.getVertex(indexMinEnergy));
			
			//count finished threads and report progress
			synchronized(lock) {
				// Each thread increments threadsDone once, under lock.
				threadsDone++;
				PsDebug.showStatus(""+((double) threadsDone*100/nov));
				lock.notifyAll();
			}
		}
	}
	
	class MaxThread2D extends Thread {
		int i;
		
		MaxThread2D(int index) {
			this.i = index;
		}
		
		public void run() {
			double d = PdVector.dist(pts.getVertex(i), pts.getVertex(tree.getNearestNeighbors(i, 1, -1, false).getEntry(0))); //get distance to clostest point for size
			PgPointSet sphereCopy = (PgPointSet) sphere.clone();
			// Equals scale/2, as in the serial branch.
			final int nosp = sphereCopy.getNumVertices();
			sphereCopy.scale(distanceScale*d);
			PiVector nhd = null;
			if (k != -1) {
				nhd = tree.getNearestNeighbors(i, k, -1, false);
			}
			PdVector energies = new PdVector(nosp);
			PdVector[] subSphere2D = new PdVector[2]; //subsphere sits at the top of a center point
			for (int sphereIndex=0; sphereIndex<nosp; sphereIndex++) {
				subSphere2D[0] = PdVector.blendNew(1.0, sphereCopy.getVertex(sphereIndex), 1.0, pts.getVertex(i));
				subSphere2D[1] = PdVector.blendNew(-1.0, sphereCopy.getVertex(sphereIndex), 1.0, pts.getVertex(i)); //Other half of circle
				energies.setEntry(sphereIndex, computeEnergyValues(nhd, i, subSphere2D).sum());
			}
			int indexMaxEnergy = energies.indexOfMax();
			
			sphereCopy.getVertex(indexMaxEnergy).normalize();
			
			pts.setVertexNormal(i, PdVector.normalToVectorNew(sphereCopy.getVertex(indexMaxEnergy)));

			//count finished threads and report progress
			synchronized(lock) {
				threadsDone++;
				PsDebug.showStatus(""+((double) threadsDone*100/nov));
				lock.notifyAll();
			}
		}
	}
	
	class MaxThread3D extends Thread {
		int i;
		
		MaxThread3D(int index){
			this.i = index;
		}
		public void run() {
			
			double d = PdVector.dist(pts.getVertex(i), pts.getVertex(tree.getNearestNeighbors(i, 1, -1, false).getEntry(0))); //get distance to clostest point for size
			
			PiVector nhd = null;
			if (k != -1) {
				nhd = tree.getNearestNeighbors(i, k, -1, false); //compute k nearest neighbors
			}
			int nosp = sphere.getNumVertices();
			PdVector energies = new PdVector(nosp); //1 energy for each subsphere
			for (int sphereIndex = 0; sphereIndex<nosp; sphereIndex++) {
				PgPointSet subSphereCopy = (PgPointSet) subSphere.clone();
				
				subSphereCopy.scale(distanceScale*d);
				for (PdVector p : subSphereCopy.getVertices()) { //rotate subsphere so that its axis points along the sphere direction
					PuVectorGeom.rotatePointAroundVector(p, p, axes[sphereIndex], angles[sphereIndex]);
				}
				subSphereCopy.translate(pts.getVertex(i)); //Translate to position of point
				
				energies.setEntry(sphereIndex, computeEnergyValues(nhd, i, subSphereCopy.getVertices()).sum());
			}
			
			//Get position of max energy and apply point position to point cloud
			int indexMaxEnergy = energies.indexOfMax();
			pts.setVertexNormal(i, sphere.getVertex(indexMaxEnergy));
			
			//count finished threads and report progress
			synchronized(lock) {
				threadsDone++;
				PsDebug.showStatus(""+((double) threadsDone*100/nov));
				lock.notifyAll();
			}
		}
	}
	
	
	/**
	 * Computes n zero-centered uniformly spaced points
	 * @param dov Dimension
	 * @param domainMax "PI" for half the angular domain, otherwise the full domain
	 * @param scale number of points
	 * @param r radius
	 * @return the zero-centered uniformly spaced points
	 */
	public static PdVector[] computeSphereAtPoint(int dov, String domainMax, int scale, double r) {
		if (dov == 2) {
			int upperLimitTheta = scale;
			if ("PI".equals(domainMax))
				upperLimitTheta = scale/2;
			PdVector[] sphere = new PdVector[upperLimitTheta];
			// The step always uses the full scale, so "PI" keeps the first half of the full
			// circle: scale 8 gives 0°, 45°, 90° and 135°.
			double thetaStep = 2*Math.PI/scale;
			for (int i=0; i<upperLimitTheta; i++) {
				sphere[i] = new PdVector(r*Math.cos(i*thetaStep), r*Math.sin(i*thetaStep));
			}
			return sphere;
		} else if (dov == 3) {
			int upperLimitTheta = scale;
			int upperLimitRho = scale;
			if ("PI".equals(domainMax))
				upperLimitTheta = scale/2;
			
			// The polar angle runs from 0 to pi(1 - 1/scale) in scale rows. With scale 8 and "PI"
			// that is 8 rows of 4 points, 32 in total.
			PdVector[] sphere = new PdVector[scale * upperLimitTheta]; //total number of points = scale * upperLimitTheta
			double rhoStep = Math.PI/scale;
			double thetaStep = 2*Math.PI/scale;
			// Construction of the 3D sphere
			for (int i=0; i<upperLimitRho; i++) { // Polar angle
				for (int j=0; j<upperLimitTheta; j++) { // equatorial=azimuthal angle
					sphere[i*upperLimitTheta+j] = new PdVector(r*Math.sin(i*rhoStep)*Math.cos(j*thetaStep), //X coordinate
							r*Math.sin(i*rhoStep)*Math.sin(j*thetaStep), //Y
							r*Math.cos(i*rhoStep));  //Z
				}
			}
			return sphere;
		}
		
		// Dimensions other than 2 and 3 give null.
		return null;
	}
	
	/**
	 * Compute energies for sampling of sphere points
	 * @param nhd neighborhood of k nearest neighbors for evaluation. null for evaluation of all points
	 * @param pointIndex Index of vertex, which wants to know its normal.
	 * @param spherePoints Sphere points to get evaluated
	 * @return energies of each point of spherePoints
	 */
	protected PdVector computeEnergyValues(PiVector nhd, int pointIndex, PdVector[] spherePoints) {
		// Each point adds 1/r²: a point at distance 0.5 adds 4. If a sphere point coincides with a
		// cloud point, the term becomes Infinity. pointIndex is not read; with nhd null the centre
		// point itself is included.
		final int nos = spherePoints.length;
		double[] energies = new double[nos];
		
		if (nhd == null) {
			for (int j=0; j<nos; j++) {
				energies[j] = 0.0;
				for (int i=0; i<nov; i++) {
					energies[j] += 1/PdVector.sqrDist(pts.getVertex(i), spherePoints[j]);
				}
			}
		}
		else {
			for (int j=0; j<nos; j++) {
				energies[j] = 0.0;
				// Entries of nhd are used as vertex indices into pts.
				for (int i: nhd.m_data) {
					energies[j] += 1/PdVector.sqrDist(pts.getVertex(i), spherePoints[j]);
				}
			}
		}
		
		return new PdVector(energies);
	}
	
	public void setK(int val) {
		this.k = val;
	}
	
	public void setScale(int val) {
		this.scale = val;
	}
	
	public void setDistanceScale(double val) {
		this.distanceScale = val;
	}
	
	//Data
	protected PgPointSet pts;
	protected PuKdTree tree;
	protected int nov;
	protected int k;
	protected int scale;
	protected double distanceScale;
	protected int threadsDone;
	protected Object lock;
	
	//Sphere data
	protected PgPointSet sphere;
	protected PgPointSet subSphere;
	protected PdVector[] axes; //used to have axis for rotation of subsphere
	protected double[] angles; //used to store angles
}
