package zalveRel.SpaceSmooth;

import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.project.PjProject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jvx.numeric.PnJacobi;
import jvx.util.PuQueue;

/**
 * Region-growing tools over a triangle mesh. Each traversal spreads breadth-first across shared
 * edges from a start element.
 */
public class PjSpaceSmooth extends PjProject implements ActionListener {
   
    /**
     * -1 means unvisited. Otherwise it holds the start element whose traversal reached it. The
     * length must equal m_noe.
     */
    int[] m_elemStatus;
    protected PdVector[] m_vertices;
    protected int m_noe;        // number of elements
    PdVector[] m_elemNormUp = PdVector.realloc(null, m_noe, 3);
    protected PdVector[] m_elemNormals;
    PdVector m_noiseAbs;         // absolute noise
    PdVector m_curvature;
    PdVector m_avgElem;
    PdVector m_adaLap;
    PdVector m_biLap;
    PdVector m_centroid;
    protected PgElementSet m_geomExp;
    PdMatrix m_covMatVec;
    
    // Grows a region from startElem and tags the vertices close to centVert in position and curvature.
    public void curvPoints(PgElementSet geom, int startElem, int centVert, double std, double radius) {
		if (m_elemStatus == null || m_elemStatus.length != m_noe) {
			m_elemStatus = new int[m_noe];
		}
		for (int i=0; i< m_noe; ++i) m_elemStatus[i] = -1;
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);
		// Elements are stamped when queued, not when extracted, so no element enters the queue
		// twice.
		m_elemStatus[startElem]= startElem;
		// Sized for triangles. An element with more than three vertices would index past it.
		boolean[] vertexIncurv = new boolean[3];		
	    PdVector[] vert = geom.getVertices();
	    PdVector vertex = vert[centVert];
	    int count =0;
	    while (!queue.isEmpty()) {
	    	int elemInd = queue.extractFirst();
	    	m_elemStatus[elemInd] = startElem;
	    	PiVector currElem = geom.getElement(elemInd);
	    	int elemSize = currElem.getSize();
	    		for (int i=0; i < elemSize; ++i){
	    			// A vertex qualifies if its curvature is within 2 std of the centre's and it
	    			// lies strictly inside the radius. Squared distances avoid a square root:
	    			// radius 0.5 compares against 0.25.
	    			vertexIncurv[i] = (Math.abs(m_curvature.m_data[currElem.m_data[i]]-m_curvature.m_data[centVert]) <= 2.0*std) && 
	    					(vertex.sqrDist(vert[currElem.m_data[i]]) < radius*radius); 
		     
	    			// The tag check counts each vertex once, although neighbouring elements share
	    			// it.
	    			if (vertexIncurv[i] && !geom.hasTagVertex(currElem.m_data[i], 1)) { 
						geom.setTagVertex(currElem.m_data[i], 1);
		    			++count;
		    		}
	    		}
	    	
			for (int i = 0; i < elemSize; ++i) {
				 int neighInd = geom.getNeighbour(elemInd).m_data[i];
				 // Negative entries mark edges without a neighbour.
				 if (neighInd < 0) continue;
				 int i_plus1 = (i+1) % elemSize; 
				 int i_plus2 = (i+2) % elemSize;
				 // the neighbour across edge i shares vertices i+1 and i+2
				 if ((vertexIncurv[i_plus1] || vertexIncurv[i_plus2]) && m_elemStatus[neighInd] != startElem)
				 {	 queue.enqueue(neighInd);
					 m_elemStatus[neighInd] = startElem;
				 }
			}

	    }
	    System.out.println("number of vertices within the radius "+count);
		// Propagates the new vertex tags to whatever shows this geometry.
		geom.update(geom);
	}
	
	public void curvPointsCovar(PgElementSet geom, int startElem, int centVert, double std, double radius) {
		if (m_elemStatus == null || m_elemStatus.length != m_noe) {
			m_elemStatus = new int[m_noe];
		}
		for (int i=0; i< m_noe; ++i) m_elemStatus[i] = -1;
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);
		m_elemStatus[startElem]= startElem;
		boolean[] vertexIncurv = new boolean[3];		
	    PdVector[] vert = geom.getVertices();
	    PdVector vertex = vert[centVert];
	    int count =0;
	    // A fresh matrix each call, so sums from earlier calls never carry over.
	    m_anisoCovar = new PdMatrix(3,3);	    
	    
	    while (!queue.isEmpty()) {
	    	int elemInd = queue.extractFirst();
	    	m_elemStatus[elemInd] = startElem;
	    	PiVector currElem = geom.getElement(elemInd);
	    	int elemSize = currElem.getSize();
	    		for (int i=0; i < elemSize; ++i){
	    			vertexIncurv[i] = (Math.abs(m_curvature.m_data[currElem.m_data[i]]-m_curvature.m_data[centVert]) <= 1.0*std) && 
	    					(vertex.sqrDist(vert[currElem.m_data[i]]) < radius*radius); 
		      	        			
	    			if (!vertexIncurv[i] || i >= 2) {
		    			coVar(m_elemNormals[elemInd]);
		    			m_anisoCovar.add(m_covMatVec);
		    			geom.setTagElement(elemInd, 1);
			    		++count;
		    		}
	    		}
	    	
			for (int i = 0; i < elemSize; ++i) {
				 int neighInd = geom.getNeighbour(elemInd).m_data[i];
				 if (neighInd < 0) continue;
				 int i_plus1 = (i+1) % elemSize; 
				 int i_plus2 = (i+2) % elemSize;
				 if ((vertexIncurv[i_plus1] || vertexIncurv[i_plus2]) && m_elemStatus[neighInd] != startElem)
				 {	 queue.enqueue(neighInd);
					 m_elemStatus[neighInd] = startElem;
				 }
			}
	    }
	    // With nothing collected, the identity is used so the eigen solver still gets a defined
	    // matrix.
	    if (count==0) 
	    	m_anisoCovar.setDiagonal(1);
	    else
	      m_anisoCovar.multScalar(1.0/count);
	    
	    PdVector eValue = new PdVector(3);
	     PdVector eVector[] = PdVector.realloc(null, 3, 3);
	     // The eigenvalues and eigenvectors stay local. Only the eigenvalues are printed.
	     PnJacobi.computeEigenvectors(m_anisoCovar, 3, eValue, eVector);
		
	    System.out.println( " Eigen Values "+eValue);
	    System.out.println("number of elements within the radius "+count);
		geom.update(geom);
	}
	
	public void adalapcurvPoints(PgElementSet geom, int startElem, int centVert, double std, double radius) {
		if (m_elemStatus == null || m_elemStatus.length != m_noe) {
			m_elemStatus = new int[m_noe];
		}
		for (int i=0; i< m_noe; ++i) m_elemStatus[i] = -1;
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);
		m_elemStatus[startElem]= startElem;
		boolean[] vertexIncurv = new boolean[3];		
	    PdVector vertex = m_vertices[centVert];
	    m_adaLap = new PdVector(3);
	
	    PdVector avgLap = new PdVector(3);
	    int count =0;
	    while (!queue.isEmpty()) {
	    	int elemInd = queue.extractFirst();
	    	m_elemStatus[elemInd] = startElem;
	    	PiVector currElem = geom.getElement(elemInd);
	    	int elemSize = currElem.getSize();
	    		for (int i=0; i < elemSize; ++i){
	    			vertexIncurv[i] = (Math.abs(m_curvature.m_data[currElem.m_data[i]]-m_curvature.m_data[centVert]) <= 3.0*std) && 
	    					(vertex.sqrDist(m_vertices[currElem.m_data[i]]) < radius*radius); 
	    			if (vertexIncurv[i] ){
	    				// A vertex shared by several visited elements is added once per element,
	    				// so the average weights it by how many of them reach it.
	    				avgLap.add(m_vertices[currElem.m_data[i]]);
	    				
	    				++count;
	    			}
	    		}
	    	
			for (int i = 0; i < elemSize; ++i) {
				 int neighInd = geom.getNeighbour(elemInd).m_data[i];
				 if (neighInd < 0) continue;
				 int i_plus1 = (i+1) % elemSize; 
				 int i_plus2 = (i+2) % elemSize;
				 if ((vertexIncurv[i_plus1] || vertexIncurv[i_plus2]) && m_elemStatus[neighInd] != startElem)
				 {	 queue.enqueue(neighInd);
					 m_elemStatus[neighInd] = startElem;
				 }
			}
	    }
	   
	    // adaptive Laplacian: vertex minus the average of the selected neighbourhood
	    avgLap.multScalar(1.0/count);
	    m_adaLap = PdVector.subNew(m_vertices[centVert], avgLap);
	}
	
	public void bilapcurvPoints(PgElementSet geom, int startElem, int centVert, double std, double radius) {
		if (m_elemStatus == null || m_elemStatus.length != m_noe) {
			m_elemStatus = new int[m_noe];
		}
		for (int i=0; i< m_noe; ++i) m_elemStatus[i] = -1;
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);
		m_elemStatus[startElem]= startElem;
		boolean[] vertexIncurv = new boolean[3];		
	    PdVector vertex = m_vertices[centVert];
	    m_biLap = new PdVector(3);
	
	    PdVector avgLap = new PdVector(3);
	    int count =0;
	    while (!queue.isEmpty()) {
	    	int elemInd = queue.extractFirst();
	    	m_elemStatus[elemInd] = startElem;
	    	PiVector currElem = geom.getElement(elemInd);
	    	int elemSize = currElem.getSize();
	    		for (int i=0; i < elemSize; ++i){
	    			vertexIncurv[i] = (Math.abs(m_curvature.m_data[currElem.m_data[i]]-m_curvature.m_data[centVert]) <= 3.0*std) && 
	    					(vertex.sqrDist(m_vertices[currElem.m_data[i]]) < radius*radius); 
	    			if (vertexIncurv[i] ){
	    				// m_adalaplacian must already hold a vector for every vertex, for example
	    				// from adalapcurvPoints run at each vertex.
	    				avgLap.add(m_adalaplacian[currElem.m_data[i]]);
	    				
	    				++count;
	    			}
	    		}
	    	
			for (int i = 0; i < elemSize; ++i) {
				 int neighInd = geom.getNeighbour(elemInd).m_data[i];
				 if (neighInd < 0) continue;
				 int i_plus1 = (i+1) % elemSize; 
				 int i_plus2 = (i+2) % elemSize;
				 if ((vertexIncurv[i_plus1] || vertexIncurv[i_plus2]) && m_elemStatus[neighInd] != startElem)
				 {	 queue.enqueue(neighInd);
					 m_elemStatus[neighInd] = startElem;
				 }
			}
	    }
	   
	    avgLap.multScalar(1.0/count);
	    // This writes into the same curvature array that the region test reads, so the result for
	    // a vertex depends on which centres were processed before it.
	    m_curvature.m_data[centVert] = avgLap.length(); 
	    m_biLap = PdVector.subNew(m_adalaplacian[centVert], avgLap);
	    // m_noiseAbs and m_curvature must be allocated for every vertex index.
	    m_noiseAbs.m_data[centVert] = m_biLap.length();
	}
	
  public void centroidElem(int elemIndex){
		
		// The buffer is reused across calls and only allocated or resized when needed.
		if (m_centroid == null) 
    		m_centroid = new PdVector(3);
    	if (m_centroid.getSize() != 3) 
    		m_centroid.setSize(3);
    	m_centroid.setConstant(0);
    	
    	// The centroid is taken from m_geom, not from the geometry passed to the callers.
    	PiVector vertIndices = m_geom.getElement(elemIndex);
    	final int nov = vertIndices.getSize();
    	for (int i=0; i < nov; ++i) {
    		m_centroid.add(m_geom.getVertex(vertIndices.m_data[i]));
    	}
    	// Plain vertex average. For example, vertices (0,0,0), (3,0,0) and (0,3,0) give (1,1,0).
    	m_centroid.multScalar(1.0/nov);
    }

  public void radiusPointsElem(PgElementSet geom, int startElem, double radius, double t) {
		long stTime = System.currentTimeMillis();
		// Element normals must exist before getElementNormal is read below.
		geom.makeElementNormals();
		// Marks count as visited only when they equal the current startElem, so stale marks from
		// another start never block a run.
		if (m_elemStatus == null || m_elemStatus.length != m_noe) {
			m_elemStatus = new int[m_noe];
			for (int i=0; i< m_noe; ++i) 
				m_elemStatus[i] = -1;
		}
		
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);
		m_elemStatus[startElem]= startElem;
		boolean[] elemInBall = new boolean[3];		
	    centroidElem(startElem);
	    // m_centroid is overwritten by every centroidElem call, so the start centroid must be
	    // copied before neighbours are visited.
	    PdVector centroidCentre = PdVector.copyNew(m_centroid);
	    geom.setTagElement(startElem, 1);
	    PdVector centNormal  = geom.getElementNormal(startElem);
	    while (!queue.isEmpty()) {
	    	int elemInd = queue.extractFirst();
	    	
	    	 PiVector neighElem = geom.getNeighbour(elemInd);
	    	 int nSize = neighElem.getSize();
	    	 for (int i=0; i < nSize; ++i){
	    		 int nInd = neighElem.m_data[i];
	    		 if(nInd >= 0){
	    			 centroidElem(nInd);
	    			 PdVector neighNormal  = geom.getElementNormal(nInd);
	    			 // For unit normals this is the cosine of the angle between them. For example,
	    			 // t = 0.9 admits neighbours within about 26 degrees.
	    			 double angle = PdVector.dot(centNormal,neighNormal); 
	    			 elemInBall[i] = centroidCentre.sqrDist(m_centroid) < radius*radius;
	    			 // Distance and normal angle are both measured against the start element, not
	    			 // the current one, so the region cannot drift away along a chain of
	    			 // neighbours.
	    			 if (elemInBall[i] && m_elemStatus[nInd] != startElem && angle > t) { 
	    			           // The tag also stops elements tagged by earlier calls from being
	    			           // queued again.
	    			           if (!geom.hasTagElement(nInd, 1))
	    			        	   {
	    			        	   geom.setTagElement(nInd, 1);
	    			    
	    			        	   queue.enqueue(nInd);
	    			        	   m_elemStatus[nInd] = startElem;
	    			           		}
	    			
	    			 	}
			    	}
		    	}
	    }
	    
	geom.update(geom);
	long enTime = System.currentTimeMillis();
    System.out.println(" total time taken to select the elements within the fix radius :"+(enTime-stTime));
	}
  
  public void radiusPointsElemAdaptive(PgElementSet geom, int startElem, double radius) {
		long stTime = System.currentTimeMillis();
		if (m_elemStatus == null || m_elemStatus.length != m_noe) {
			m_elemStatus = new int[m_noe];
			for (int i=0; i< m_noe; ++i) 
				m_elemStatus[i] = -1;
		}
		
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);
		m_elemStatus[startElem]= startElem;
		boolean[] elemInBall = new boolean[3];		
	    centroidElem(startElem);
	    PdVector centroidCentre = PdVector.copyNew(m_centroid);
	    geom.setTagElement(startElem, 1);
	    while (!queue.isEmpty()) {
	    	int elemInd = queue.extractFirst();
	    	
	    	 PiVector neighElem = geom.getNeighbour(elemInd);
	    	 int nSize = neighElem.getSize();
	    	 for (int i=0; i < nSize; ++i){
	    		 int nInd = neighElem.m_data[i];
	    		 if(nInd >= 0){
	    			 centroidElem(nInd);
	    			 elemInBall[i] = centroidCentre.sqrDist(m_centroid) < radius*radius;
	    			 if (elemInBall[i] && m_elemStatus[nInd] != startElem ){
	    			           if (!geom.hasTagElement(nInd, 1))
	    			        	   {
	    			        	   geom.setTagElement(nInd, 1);
	    			    
	    			        	   queue.enqueue(nInd);
	    			        	   m_elemStatus[nInd] = startElem;
	    			           		}
	    			
	    			 	}
			    	}
		    	}
	    }
	    
	geom.update(geom);
	long enTime = System.currentTimeMillis();
    System.out.println(" total time taken to select the elements within the fix radius :"+(enTime-stTime));
	}
  
  PdMatrix m_avgCovariance = new PdMatrix(3,3);
  PdVector eigenVector_1[];
  PdVector eigenVector_2[];
  PdVector eigenVector_3[];
  PdVector m_bilElem;
  PdMatrix m_leastSurfElem;
  PdVector m_gradFace[];
  PdVector m_gradFaceMag;
  PdVector m_gradVertMag;
  PdVector m_adalaplacian[];
  PdMatrix m_anisoCovar;
  
  // Area-weighted average of the normal covariance over the elements within the radius.
  public void avgCovElem(PgElementSet geom, int startElem, double radius) {
		if (m_elemStatus == null || m_elemStatus.length != m_noe) {
			m_elemStatus = new int[m_noe];
			for (int i=0; i< m_noe; ++i) 
				m_elemStatus[i] = -1;
		}
		
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);
		m_elemStatus[startElem]= startElem;
		
		coVar(m_elemNormUp[startElem]);
		if (m_avgCovariance == null)
			m_avgCovariance = PdMatrix.copyNew(m_covMatVec);
		else
			m_avgCovariance.copy(m_covMatVec);
		
		boolean[] elemInBall = new boolean[3];		
	    centroidElem(startElem);
	    PdVector centroidCentre = PdVector.copyNew(m_centroid);
	    // Sum of area_i*C_i over sum of area_i. For example, areas 2 and 1 give (2*C0 + C1)/3.
	    double totArea = geom.getAreaOfElement(startElem);
	    // The start element is weighted by its area like every neighbour.
	    m_avgCovariance.multScalar(totArea);
	    while (!queue.isEmpty()) {
	    	int elemInd = queue.extractFirst();
	    	
	    	 PiVector neighElem = geom.getNeighbour(elemInd);
	    	 int nSize = neighElem.getSize();
	    	 for (int i=0; i < nSize; ++i){
	    		 int nInd = neighElem.m_data[i];
	    		 if(nInd >= 0){
	    			 centroidElem(nInd);
	    			 elemInBall[i] = centroidCentre.sqrDist(m_centroid) < radius*radius;
	    			 if (elemInBall[i] && m_elemStatus[nInd] != startElem )
	    				 {
	    			        	 coVar(m_elemNormUp[nInd]);
	    			        	 // locMat is the same object as m_covMatVec, so scaling it also
	    			        	 // scales the field.
	    			        	 PdMatrix locMat = m_covMatVec;
	    			        	 double area = geom.getAreaOfElement(nInd);
	    			        	 locMat.multScalar(area);
	    			        	 m_avgCovariance.add(locMat);
	    			        	 totArea += area;
	    			    
	    			        	   queue.enqueue(nInd);
	    			        	   m_elemStatus[nInd] = startElem;
	    			
	    			 	}
			    	}
		    	}
	    }
		m_avgCovariance.multScalar(1.0/totArea);
	} 
  
  // Like avgCovElem, with the area weights damped by a Gaussian of the centroid distance.
  public void weightCovElem(PgElementSet geom, int startElem, double radius) {
		if (m_elemStatus == null || m_elemStatus.length != m_noe) {
			m_elemStatus = new int[m_noe];
			for (int i=0; i< m_noe; ++i) 
				m_elemStatus[i] = -1;
		}
		
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);
		m_elemStatus[startElem]= startElem;
		
		coVar(m_elemNormUp[startElem]);
		if (m_avgCovariance == null)
			m_avgCovariance = PdMatrix.copyNew(m_covMatVec);
		else
			m_avgCovariance.copy(m_covMatVec);
		
		boolean[] elemInBall = new boolean[3];		
	    centroidElem(startElem);
	    PdVector centroidCentre = PdVector.copyNew(m_centroid);
	    double totWeight = geom.getAreaOfElement(startElem);
	    m_avgCovariance.multScalar(totWeight);
	    while (!queue.isEmpty()) {
	    	int elemInd = queue.extractFirst();
	    	
	    	 PiVector neighElem = geom.getNeighbour(elemInd);
	    	 int nSize = neighElem.getSize();
	    	 for (int i=0; i < nSize; ++i){
	    		 int nInd = neighElem.m_data[i];
	    		 if(nInd >= 0){
	    			 centroidElem(nInd);
	    			 double locDist = centroidCentre.sqrDist(m_centroid);
	    			 
	    			 elemInBall[i] = locDist < radius*radius;
	    			 if (elemInBall[i] && m_elemStatus[nInd] != startElem )
	    				 {
	    			        	 coVar(m_elemNormUp[nInd]);
	    			        	 PdMatrix locMat = m_covMatVec;
	    			        	 double area = geom.getAreaOfElement(nInd);
	    			        	 
	    			        	 // Weight is exp(-d²/r²): 1 at the start centroid and about 0.37
	    			        	 // at the ball's edge. The start element keeps its full area.
	    			        	 double locWeight = Math.exp(-1*locDist/(radius*radius));
	    			        	 area = area * locWeight;
	    			        	 locMat.multScalar(area);
	    			        	 m_avgCovariance.add(locMat);
	    			        	 totWeight += area;
	    			    
	    			        	   queue.enqueue(nInd);
	    			        	   m_elemStatus[nInd] = startElem;
	    			
	    			 	}
			    	}
		    	}
	    }
		m_avgCovariance.multScalar(1.0/totWeight);
	} 
  
  public void eigenVis(PdVector[] elementNormal){
		
		// One entry per element. Each entry is replaced by a newly computed vector.
		eigenVector_1 = PdVector.realloc( null,m_noe,3);
		eigenVector_2 = PdVector.realloc( null,m_noe,3);
		eigenVector_3 = PdVector.realloc( null,m_noe,3);
		
		for (int i=0;i<m_noe;i++){
			coVar(m_elemNormUp[i]);
			PdVector locVal = new PdVector(3);
			PdVector[] locVec = PdVector.realloc( null,3,3);
			PnJacobi.computeEigenvectors(m_covMatVec, 3, locVal, locVec);
			locVal.sort();
			
			// eigenvectors scaled by their eigenvalues
			locVec[0].multScalar(locVal.m_data[0]);
			eigenVector_1[i] = locVec[0];
			locVec[1].multScalar(locVal.m_data[1]);
			eigenVector_2[i] = locVec[1];
			locVec[2].multScalar(locVal.m_data[2]);
			eigenVector_3[i] = locVec[2];
		}
		
		PgVectorField vf_1 = new PgVectorField (3);
		PgVectorField vf_2 = new PgVectorField (3);
		PgVectorField vf_3 = new PgVectorField (3);
		vf_1.setBasedOn(1);
		m_geomExp.addVectorField(vf_1);
		vf_2.setBasedOn(1);
		m_geomExp.addVectorField(vf_2);
		vf_3.setBasedOn(1);
		m_geomExp.addVectorField(vf_3);
		
		vf_1.setName( "Eigen Vector 1");
	    vf_1.setGeometry( m_geomExp);
	    // One vector per element, matching the arrays filled above.
	    vf_1.setNumVectors( m_noe);
	    
	    vf_2.setName( "Eigen Vector 2");
	    vf_2.setGeometry( m_geomExp);
	    vf_2.setNumVectors( m_noe);
	    
	    vf_3.setName( "Eigen Vector 3");
	    vf_3.setGeometry( m_geomExp);
	    vf_3.setNumVectors( m_noe);
	    
		vf_1.setVectors(eigenVector_1);
		vf_2.setVectors(eigenVector_2);
		vf_3.setVectors(eigenVector_3);
		m_geomExp.update( m_geomExp);
		
	}
  

}
