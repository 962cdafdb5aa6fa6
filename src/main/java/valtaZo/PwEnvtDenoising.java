/*
 * Denoises a triangle mesh by repeatedly filtering face normals and then moving vertices along
 * them. For each face, a breadth-first walk over face neighbours gathers faces whose centroids lie
 * within the feature radius and sums their area-weighted normal outer products into a tensor.
 * Faces whose normal disagrees with the start face get only a tenth of their weight. The tensor's
 * eigenvalues are set to 0 or 1 against the variance value, and the rebuilt tensor filters the
 * face normal. setGeometry must run first because it caches the counts and the vertex, face and
 * neighbour arrays that every later method reads.
 */
package valtaZo;

import jv.geom.PgElementSet;
import jv.loader.PjImportModel;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.numeric.PnJacobi;
import jvx.project.PjWorkshop;
import jvx.util.PuQueue;

public class PwEnvtDenoising extends PjWorkshop {
	private static final long serialVersionUID = 1L;
	protected String		m_fileName;
	protected PjImportModel m_import;
	protected PuDouble 		m_featureRadius;
	protected PuInteger		m_numIteration;
	/**
	 * Dot-product cutoff between a neighbour's normal and the start face's normal, used both to
	 * gate selection and to down-weight tensor terms.
	 */
	protected PuDouble		m_lbnThreshold;
	/**
	 * Eigenvalue cutoff: tensor eigenvalues below it are zeroed when the tensor is rebuilt.
	 */
	protected PuDouble		m_variance;
	protected PiVector[]	m_elements;
	/**
	 * Neighbour j of a face is paired with the edge from its vertex j+1 to vertex j+2; negative
	 * means no neighbour.
	 */
	protected PiVector[]	m_elemNeigh;
	protected PdVector[] 	m_elemNormals;
	protected	PdVector[]	m_vertices;
	/**
	 * One incident face per vertex, used as the seed for building that vertex's star.
	 */
	protected	PiVector	m_elemperVert;
	protected int			m_nov;
	protected PgElementSet 	m_geom2;
	protected PgVertexStar	m_S;
	protected int			m_noe;
	protected int			m_noedge;
	/**
	 * Per-face stamp holding the start face of the walk that last reached it, so a face is visited
	 * once per walk; -1 means unvisited.
	 */
	protected int[] 		m_elemStatus;
	/**
	 * Scratch outer product overwritten by every coVar call; avgCovElemAniso also scales it in
	 * place through an alias.
	 */
	protected PdMatrix		m_covMatVec;
	protected PdVector 		m_centroid;
	/**
	 * Result of avgCovElemAniso, read and then overwritten in place by faceNormalCovarAnisoOpt.
	 */
	protected PdMatrix		m_avgCovariance = new PdMatrix(3,3);
	/**
	 * Built while m_noe is still 0, then replaced in smoothingUpdate by a copy of the face normals
	 * before any filtering reads it.
	 */
	protected PdVector[]	m_elemNormUp	= PdVector.realloc(null, m_noe,3);
	protected PdVector		m_elemArea;
	protected PuQueue		m_queue;
	/**
	 * Per-vertex displacement summed over the incident faces in vertUpdatefromElem.
	 */
	PdVector[] 				m_vertUpdated;
	/**
	 * Number of faces around each vertex, which sets that vertex's step size.
	 */
	PiVector				m_vertFace;
	

	public PwEnvtDenoising() {
        super("ENVT");
        m_featureRadius = new PuDouble("Feature Radius");
        // Registering the workshop as listener routes slider changes to update().
        m_featureRadius.addUpdateListener(this);
        m_variance = new PuDouble("Feature Variance");
        m_variance.addUpdateListener(this);
        m_numIteration	= new PuInteger("Iterations");
        m_numIteration.addUpdateListener(this);
        m_lbnThreshold = new PuDouble("Multi Purpose");
        m_lbnThreshold.addUpdateListener(this);
        m_S= new PgVertexStar();
        // Only the exact class initialises here, so a subclass can finish its own setup before
        // calling init.
        if (getClass() == PwEnvtDenoising.class)
        init();
    }

	@Override
	public void init() {
        super.init();    
        // Bounds are min, max and two step sizes; e.g. the radius ranges over 0 to 1000 in steps
        // of 0.1 and defaults to 0.2.
        m_featureRadius.setDefBounds(0, 1000, 0.1, 0.1);
        m_featureRadius.setDefValue(0.2);
        m_featureRadius.init();
        m_variance.setDefBounds(0, 10, 0.01, 0.01);
        m_variance.setDefValue(0.3);
        m_variance.init();
        m_numIteration.setDefBounds(1,100, 1, 1);
        m_numIteration.setDefValue(100);
        m_numIteration.init();
        m_lbnThreshold.setDefBounds(0.0, 1.0, 0.05, 0.05);
        m_lbnThreshold.setDefValue(0.9);
        m_lbnThreshold.init();
	}
	
    public void setGeometry(PgElementSet geom) {
        super.setGeometry(geom);
        m_geom2 = (PgElementSet)geom; 
        m_geom2 = (PgElementSet)geom; 
        m_nov = m_geom2.getNumVertices();
        m_noe = m_geom2.getNumElements();
        m_noedge = m_geom2.getNumEdges();
        m_vertices = m_geom2.getVertices();
        m_elements = m_geom2.getElements();
        m_elemNeigh = m_geom2.getNeighbours();
        m_elemperVert = PgVertexStar.getElementPerVertex(m_geom2);
        // Normals are rebuilt from the current positions before they are fetched, so the cached
        // array matches the geometry.
        m_geom2.makeElementNormals();
        m_elemNormals = m_geom2.getElementNormals();
        System.out.println("Number of vertices in the geometry : " + m_nov);
    }
    
/* This method finds the average Edge length of a mesh
   */

    public static double avgEdgeLength(PiVector[] elements,PiVector[] elemNeighbors, PdVector[] vertices,int noEdge, int noe) {
    	PdVector edgeDist = new PdVector(noEdge);
    	  double Dist_Grid=0;
    	  int Index_Grid=0;
    	  for (int i=0; i<noe; i++){
    		  int size = elements[i].getSize();
    		  for (int j=0; j<size; j++){
    			  // Counts each edge once: a shared edge between faces 3 and 7 is taken only from
    			  // face 7 (3 < 7), and a boundary edge, whose neighbour is negative, is taken
    			  // from its one face.
    			  if (elemNeighbors[i].m_data[j] < i){
    				  int vert1 = elements[i].m_data[(j+1) % size] ;
    				  int vert2 = elements[i].m_data[(j+2) % size] ;
    				  Dist_Grid = vertices[vert1].dist(vertices[vert2]);
    				  edgeDist.m_data[Index_Grid]=Dist_Grid;
    				  Index_Grid=Index_Grid+1;
    			  }
    		  }
    	  }
    	  return edgeDist.average();
      }
    
    /*============================================================================================ 
        This function computes the outer product matrix of a vector with itself.
    =============================================================================================*/
    public void coVar(PdVector vec) {
    			int size =vec.getSize();                              			   // The size of the vector
        	    if (m_covMatVec == null) m_covMatVec = new PdMatrix(size,size);
                if (m_covMatVec.getNumCols() != size || m_covMatVec.getNumRows() != size) m_covMatVec.setSize(size);
                // Entry (k,m) is v_k·v_m; e.g. v = (0,0,1) gives a matrix whose only nonzero entry
                // is a 1 at (2,2).
                for (int k = 0; k<size;k++){
                	for (int m = 0; m<size; m++){
                		m_covMatVec.m_data[k][m] = vec.m_data[k]*vec.m_data[m];
                	}
                }	
    }

    public void centroidElem(int elemIndex) {
    	if (m_centroid == null)	m_centroid = new PdVector(3);
    	if (m_centroid.getSize() != 3) m_centroid.setSize(3);
		m_centroid.setConstant(0);
		PiVector vertIndices = m_geom2.getElement(elemIndex);
		int nov = vertIndices.getSize();
		for (int i = 0; i<nov;i++){
			m_centroid.add(m_geom.getVertex(vertIndices.m_data[i]));
		}
		// The centroid is the plain mean of the face's vertices, left in the shared m_centroid for
		// the caller to read or copy.
		m_centroid.multScalar(1.0/nov);
    }

    public void radiusPointsElem(PgElementSet geom, int startElem, double radius,double t) {
    	long stTime = System.currentTimeMillis();
    	geom.makeElementNormals();
        // Filling with -1 ensures no face already carries a valid start index.
        if (m_elemStatus == null || m_elemStatus.length != m_noe) {
        	m_elemStatus = new int[m_noe];
        	for (int i = 0; i<m_noe;i++){
        		m_elemStatus[i] = -1;
        	}
        }
		PuQueue queue = new PuQueue(100);
        queue.enqueue(startElem);
        m_elemStatus[startElem] = startElem; 	
 		// Indexed by neighbour slot, so faces are assumed to have at most three neighbours.
 		boolean[] elemInBall= new boolean[3];
		centroidElem(startElem);
		PdVector centroidCentre = PdVector.copyNew(m_centroid);
		geom.setTagElement(startElem,1);
		PdVector centNormal = geom.getElementNormal(startElem);
 		while (!queue.isEmpty()) { // as long as there are more elements in the queue
            int elemInd = queue.extractFirst(); 		
            PiVector neighElem= geom.getNeighbour(elemInd);
            int nSize= neighElem.getSize();
            for (int i = 0; i<nSize;i++){
            int nInd = neighElem.m_data[i ];
            if (nInd>=0){
            	 centroidElem(nInd);
            	 PdVector neighNormal = geom.getElementNormal(nInd  );
            	 double angle = PdVector.dot(centNormal, neighNormal);
            	 // Compares squared distances, so radius 0.2 admits centroids closer than 0.04 in
            	 // squared distance.
            	 elemInBall[i] = (centroidCentre.sqrDist(m_centroid) < radius*radius);
            	 // A face joins only if it lies inside the ball, was not reached in this walk, and
            	 // its normal's dot with the start normal exceeds t. Faces already tagged by an
            	 // earlier call are also skipped.
            	 if (elemInBall[i] && (m_elemStatus[nInd] != startElem) && (angle>t) && !geom.hasTagElement(nInd,1)) {	
            		 geom.setTagElement(nInd,1);
            		 queue.enqueue(nInd);
                     m_elemStatus[nInd] = startElem;
            	 }
            }
            }
        }
     // Pushes the new tags to the display.
     geom.update(geom);
     long enTime = System.currentTimeMillis(); 
	 System.out.println(" total time taken to select the elements within the fix radius :" + (enTime-stTime));
   }
    
    public void selectElem(){
		double radius = m_featureRadius.getValue();
		// The walk always starts from face 1 and uses the multi-purpose value as its normal
		// cutoff.
		int elemInd = 1;
		double th = m_lbnThreshold.getValue();
    	radiusPointsElem(m_geom2,elemInd,radius,th);
		System.out.println(" Selected Elements around the elem : "+  elemInd +" within the radius " + radius);
    }

    public void faceNormalCovarAnisoOpt() {
        double optThreshold = m_variance.getValue();
    //===========================================================================================
    // Iteration over the elements
    //===========================================================================================
         for(int i = 0; i<m_noe;i++){
        	 avgCovElemAniso(m_geom2, i, m_lbnThreshold.getValue(), m_featureRadius.getValue());
        	 PdVector eValue = new PdVector(3);
        	 PdVector[] eVector = PdVector.realloc(null, 3, 3);
        	 PnJacobi.computeEigenvectors(m_avgCovariance, 3, eValue, eVector);
        	 
        	 // The largest eigenvalue is always kept as 1. Each other eigenvalue becomes 0 below
        	 // the cutoff and 1 otherwise.
        	 int indexofmin = (int)eValue.indexOfMin();
        	 int indexofmax = (int)eValue.indexOfMax();
        	 
        	 if(eValue.m_data[indexofmin] < optThreshold)	eValue.m_data[indexofmin] = 0.0;
        	 else eValue.m_data[indexofmin] = 1.0;
        	 
        	 eValue.m_data[indexofmax] = 1.0;
        	 
        	 // Indices 0, 1 and 2 sum to 3, so the remaining one is 3 − max − min; e.g. max 2 and
        	 // min 0 give 1.
        	 int midIndex = 3-indexofmax-indexofmin;
        	 
        	 if(eValue.m_data[midIndex] < optThreshold)	eValue.m_data[midIndex] = 0.0;
        	 else eValue.m_data[midIndex] = 1.0;
        	 
        	 m_avgCovariance.setConstant(0);
        			 
        	 // Rebuilds the tensor as the sum of eigenvalue·e_jᵀe_j. With 0/1 eigenvalues this
        	 // projects onto the kept eigenvectors; if only the largest is kept, the normal is
        	 // projected onto the dominant direction.
        	 for(int j=0;j<3;j++){
        		 PdMatrix local = new PdMatrix(3,3);
        		 for(int k=0;k<3;k++){
        			 for(int m=0;m<3;m++){
        				 local.m_data[k][m] += eVector[j].m_data[k]*eVector[j].m_data[m];
        			 }
        		 }
        		 local.multScalar(eValue.m_data[j]);
        		 m_avgCovariance.add(local);
        	 }
        	PdVector oldNormal = PdVector.copyNew(m_elemNormUp[i]);
        	m_elemNormUp[i].leftMultMatrix(m_avgCovariance);
         	m_elemNormUp[i].normalize();
        	// Blends the unit projection p with three times the old normal, normalize(p + 3·old),
        	// so each step changes the normal only moderately.
        	m_elemNormUp[i].add(3.0, oldNormal);
        	m_elemNormUp[i].normalize();
         }
    }

    /**
     * Returns, in m_avgCovariance, the weighted mean of normal outer products over faces whose
     * centroids are within radius of the start face's centroid.
     */
    public void avgCovElemAniso(PgElementSet geom,int startElem,double threshold, double radius){
	  if (m_elemStatus == null || m_elemStatus.length != m_noe) {
     	m_elemStatus = new int[m_noe];
     	for (int i = 0; i<m_noe;i++){
     		m_elemStatus[i] = -1;
     	}
      }
	  m_queue = new PuQueue(100);
      m_queue.enqueue(startElem);
      m_elemStatus[startElem] = startElem; 
      coVar (m_elemNormUp[startElem]);	
 	  if (m_avgCovariance == null)	 m_avgCovariance = PdMatrix.copyNew(m_covMatVec);
 	  else m_avgCovariance.copy(m_covMatVec);
 	  boolean[] elemInBall= new boolean[3];
	  centroidElem(startElem); 		
      PdVector centroidCentre = PdVector.copyNew(m_centroid);
      PdVector centNormal = m_elemNormUp[startElem];
      double totArea = geom.getAreaOfElement(startElem);
      // locMat aliases m_covMatVec, so scaling it alters the scratch matrix, which the next coVar
      // call overwrites.
      PdMatrix locMat = m_covMatVec;
      // The start face contributes with weight equal to its own area.
      m_avgCovariance.multScalar(totArea);
		while (!m_queue.isEmpty()) { // as long as there are more elements in the queue
           int elemInd = m_queue.extractFirst(); 		
           PiVector neighElem= geom.getNeighbour(elemInd);
           int nSize= neighElem.getSize();
           for (int i = 0; i<nSize;i++){
               int nInd = neighElem.m_data[i];
               if (nInd>=0){
            	 centroidElem(nInd);
            	 PdVector neighNormal = m_elemNormUp[nInd];
            	 double angle = PdVector.dot(centNormal, neighNormal);
            	 elemInBall[i] = (centroidCentre.sqrDist(m_centroid) < radius*radius);
            	  // Unlike radiusPointsElem, normal agreement does not gate the walk, so it
            	  // crosses features; disagreeing faces are only down-weighted.
            	  if (elemInBall[i] && (m_elemStatus[nInd] != startElem)) {	
            		  coVar(m_elemNormUp[nInd]);
            		  locMat = m_covMatVec;
            		  double area=geom.getAreaOfElement(nInd);
            		  // Below the cutoff the weight is 0.1·area.
            		  if (angle < threshold) {
            			  locMat.multScalar(area*0.1);
            			  totArea += 0.1 * area;
            		  }
            		  else {
            			  locMat.multScalar(area);
            			  totArea += area;
            		  }
            		  m_avgCovariance.add(locMat);
            		  m_queue.enqueue(nInd);
            		  m_elemStatus[nInd] = startElem;
            	  }
               }
            }
        }
		// Divides by the total weight; e.g. a start area of 2 plus one agreeing neighbour of area
		// 1 and one disagreeing neighbour of area 1 gives 3.1.
		m_avgCovariance.multScalar(1.0 /totArea);   
    }
    
    public void vertUpdatefromElem(){
      m_vertUpdated = PdVector.realloc(null, m_nov,3);
      m_vertFace    = new PiVector(m_nov);
      for (int i=0; i<m_nov; i++){
      // The star lists the faces around vertex i and, for each, the vertex's local index within
      // that face.
      m_S.makeVertexStar(m_geom2,i,m_elemperVert.m_data[i]);
      PiVector locInd  = m_S.getVertexLocInd();
      PiVector neighEle= m_S.getElement();
      int numElem=neighEle.getSize();
      m_vertFace.m_data[i] = numElem;
      for (int j=0; j<numElem; j++){
    	 double loc=0;
         PiVector elemInd= m_elements[neighEle.m_data[j]];
         PdVector vert0  = m_vertices[elemInd.m_data[locInd.m_data[j]]];
         // Local indices wrap modulo 3, so faces are assumed to be triangles.
         PdVector vert1  = m_vertices[elemInd.m_data[(locInd.m_data[j]+1) % 3]];
         PdVector vert2  = m_vertices[elemInd.m_data[(locInd.m_data[j]+2) % 3]];
         PdVector diff10 = new PdVector(3);
         PdVector diff21 = new PdVector(3);
         diff10.sub(vert1, vert0);
         diff21.sub(vert2, vert0);
         // loc = n·(v1−v0) + n·(v2−v0), the summed offsets of the two other corners along the
         // filtered normal n. Adding loc·n pulls the vertex toward the plane through those
         // corners.
         loc = diff10.dot(m_elemNormUp[neighEle.m_data[j]]) + diff21.dot(m_elemNormUp[neighEle.m_data[j]]);
         m_vertUpdated[i].blendBase(m_vertUpdated[i], loc, m_elemNormUp[neighEle.m_data[j]]);
      }
    }
      // Refreshes m_geom2's own face normals; the filtered normals in m_elemNormUp are kept
      // separately.
      m_geom2.makeElementNormals();
    }
	/**
	 * Repeats the normal filtering and vertex update for the chosen number of iterations to get the denoised model
	 */
	public void smoothingUpdate() {
	    long stTime = System.currentTimeMillis();
		m_elemArea= new PdVector(m_noe);
		// Filtering always restarts from the geometry's current normals, and the filtered normals
		// then carry over between iterations.
		m_elemNormUp=PdVector.copyNew(m_elemNormals);
		int noi = m_numIteration.getValue();
		for (int n=0; n<noi; n++){
			// Each iteration reuses the same start faces, so stale stamps would make every face
			// look visited; they are reset first.
			if (m_elemStatus != null && m_elemStatus.length == m_noe) {
				for (int i=0; i<m_noe; i++) {
					m_elemStatus[i] = -1;
				}
			}
			faceNormalCovarAnisoOpt();
			vertUpdatefromElem();
			for (int i=0; i<m_nov; i++){
			// Moves each vertex by its summed displacement divided by three times its face count;
			// e.g. a vertex with 6 faces moves by d/18.
			m_vertices[i].blendBase(m_vertices[i],(double)(1/(3.0*m_vertFace.m_data[i])), m_vertUpdated[i]);
		  }
		PsDebug.showStatus(" ENVT Denoising "+  (((n+1.0)/noi)*100) + "% ...");	
		}
        if (m_display != null) {
        	// Refits the view after vertices have moved.
        	m_display.fit();
        }
        m_geom2.update(m_geom2);
		long enTime = System.currentTimeMillis(); 
		System.out.println(" Covariance based smoothing in  "+((enTime-stTime)/1000.0) +" seconds");
		}

    @Override
    public boolean update(Object event) {
        // Each listed parameter is only logged and reported as handled; any other event goes to
        // the superclass.
        if(event == m_featureRadius) {
        	System.out.println("Feature radius: "+ m_featureRadius.getValue());
        } else if (event == m_numIteration){
        	System.out.println("Number of Iteration: "+ m_numIteration.getValue());
        } else if (event == m_variance){
         	System.out.println("Normal variation: "+ m_variance.getValue());
        }else if(event==m_lbnThreshold){
        	System.out.println("local binary threshold: "+ m_lbnThreshold.getValue());
        }
        else return super.update(event);
        return true;
    }
  
}
