package zalveRel.SpaceSmooth;

import java.awt.Color;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.project.PjProject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.numeric.PnJacobi;
import jvx.util.PuQueue;

public class PjSpaceSmooth extends PjProject implements ActionListener {
	
	protected PuInteger		m_centerVert;       // center vertex index

    protected PuDouble 		m_featureRadius;	// neighborhood size
    protected PuDouble 		m_dampingFactor;	// weight for multi-iteration
    protected PuInteger		m_numIteration;		// number of iteration
    protected PuDouble		m_multiPurpose;		// multi-purpose controller
    protected PiVector[] 	m_elements;			// element index
    protected PdVector[]	m_elemNormals;		// element normals
    protected PiVector		m_elemperVert;		// element per vertex 

    
    protected int m_nov;
    protected PgElementSet m_geomExp;			// working geometry
    protected PgVertexStar m_S;					// vertex star
    protected int m_noe;						// number of elements
    PdMatrix m_covMatVec;
    PdMatrix m_quadErr;
    
    PdVector m_centroid;
    /**
     * For each element this holds the seed index of the last region that reached it, or -1 if no
     * region has.
     */
    int[] m_elemStatus;	// element status: -1: not assigned, number: visited
    
    PdMatrix m_avgCovariance = new PdMatrix(3,3);
    PdVector m_avgElem;
    
    /**
     * m_noe is still 0 when field initialisers run, so this array starts empty. The methods
     * reallocate it whenever its length differs from m_noe.
     */
    PdVector[] m_elemNormUp = jv.vecmath.PdVector.realloc(null, m_noe, 3);
    PdVector m_dirCurvature;
    
    PuQueue m_queue;
    PdMatrix[] m_quadErrMatGeom;
    PdVector[] m_optPosition;
	
	double m_radius;
	double m_dampFactor;
	double m_optThreshold;
	
	// ---------------------------- computing directional curvature on vertex based ---------------------------- 
	public void dirCurvature(){
		
		m_dirCurvature = new PdVector(m_noe);
		
		if(m_elemNormUp == null || m_elemNormUp.length != m_noe) 
			m_elemNormUp = PdVector.realloc(null, m_noe, 3);
		
		if(!m_geomExp.hasElementNormals()) m_geomExp.makeElementNormals();
		
		for(int m = 0; m < m_noe; m++)
			m_elemNormUp[m] = PdVector.copyNew(m_elemNormals[m]);
		
		for(int i = 0; i < m_noe; i++){
				PdVector centNormal = m_elemNormUp[i]; //plane normal;
				centroidElem(i);				
				// This copy is needed because centroidElem on each neighbour below overwrites
				// m_centroid.
				PdVector centroid = PdVector.copyNew(m_centroid);
				
				double dirCurv = 0.0;
				double areaWeight = 0.0;

				for(int j = 0; j < 3; j++){
				
					int vertIndex = m_elements[i].m_data[j];
					// The element recorded for the vertex is passed as the seed for its star.
					m_S.makeVertexStar(m_geomExp, vertIndex, m_elemperVert.m_data[vertIndex]);
					PiVector neighEle = m_S.getElement();
					int len = neighEle.getSize();
					
					for(int k = 0; k < len; k++){
							
							// A neighbour across an edge shares two vertices with element i and
							// appears in two stars, so it is summed twice in both dirCurv and
							// areaWeight.
							if(neighEle.m_data[k] != i){ //if element is not the center element
							
								    PdVector loc =  new PdVector(3);
									centroidElem(neighEle.m_data[k]);
									loc = m_centroid; //centroid of the neighborhood element
	
									double angle = PdVector.angle(centNormal, m_elemNormUp[neighEle.m_data[k]]);
									PdVector locDiff = new PdVector(3);
										
									locDiff.sub(centroid, loc);
									double dist = locDiff.length();
									
									double area = m_geomExp.getAreaOfElement(neighEle.m_data[k]);
									areaWeight += area;
									// Each neighbour adds its normal angle divided by centroid
									// distance, scaled by its area. The result is the
									// area-weighted mean of that ratio.
									double curvLoc = angle/dist*area;

									dirCurv += curvLoc;
									
							}
					}	
				}
				m_dirCurvature.m_data[i] = dirCurv/areaWeight;
		} // end for all elements
	}	

	
	// -----------------averaging covariance matrix for continuous region of elements for normal filtering-------
	public void avgCovElemAniso(PgElementSet geom, int startElem, double threshold, double radius){
	
		if(m_elemStatus == null || m_elemStatus.length != m_noe){
			m_elemStatus = new int[m_noe];
			// Set element status to "not assigned"
			for (int i=0; i<m_noe; i++){
				m_elemStatus[i] = -1;
			}
		}
		
		m_queue = new PuQueue(100);
		m_queue.enqueue(startElem);
		// Visited elements are marked with the seed's own index rather than a flag, so later calls
		// with a different seed can reuse the array without clearing it.
		m_elemStatus[startElem] = startElem;
	
		coVar(m_elemNormUp[startElem]);
		
		if(m_avgCovariance == null)
			 m_avgCovariance = jv.vecmath.PdMatrix.copyNew(m_covMatVec);
		else m_avgCovariance.copy(m_covMatVec);
		
		// The array is indexed by neighbour slot, so getNeighbour must return at most three
		// entries, as on a triangle mesh.
		boolean elemInBall[] = new boolean[3];
		
		//get stats from the first element
		centroidElem(startElem);
		// The copy keeps the seed centroid fixed while centroidElem moves m_centroid to each
		// neighbour.
		PdVector centroidCentre = PdVector.copyNew(m_centroid);
		PdVector centNormal = m_elemNormUp[startElem];
		
		double totArea = geom.getAreaOfElement(startElem);
		// The covariance is weighted by area and the sum is divided by totArea at the end.
		// Example: a seed of area 2 plus an off-angle neighbour of area 3 gives totArea 2 + 0.3 =
		// 2.3.
		m_avgCovariance.multScalar(totArea);
		
		while(!m_queue.isEmpty()){
			int elemInd= m_queue.extractFirst();
			PiVector neighElem = geom.getNeighbour(elemInd);
			int nSize = neighElem.getSize();
		
				for (int i = 0; i < nSize; i++){
					int nInd = neighElem.m_data[i];
					if (nInd < 0) continue;
					
					centroidElem(nInd);
					PdVector neighNormal = m_elemNormUp[nInd];
				
					// This is a cosine when both normals have unit length. A value below the
					// threshold means a wider angle, so that element counts with only a tenth of
					// its area.
					double angle = PdVector.dot(centNormal, neighNormal);
					
					// check whether center of the neighbour element is within the sphere
					elemInBall[i] = (centroidCentre.sqrDist(m_centroid) < radius * radius );
	
					if (elemInBall[i] && m_elemStatus[nInd] != startElem){
						coVar(m_elemNormUp[nInd]);
						// locMat is the same object as m_covMatVec, so scaling it also scales that
						// field. It must be added to the average before the next coVar call.
						PdMatrix locMat = m_covMatVec;
						
						double area = geom.getAreaOfElement(nInd);
					
						if(angle < threshold){
							locMat.multScalar(area*0.1);
							totArea += (0.1*area);
						}
						else{
							locMat.multScalar(area);
							totArea += area;
						}
						
						//update average
						m_avgCovariance.add(locMat);

						m_queue.enqueue(nInd);
						m_elemStatus[nInd] = startElem;
						
					}
				}
		}
	
		m_avgCovariance.multScalar(1.0/totArea);
	
	}	

	// -----------------averaging covariance for cont. region with gaussian weight for normal filtering---------
	public void avgCovElemAnisoGauss(PgElementSet geom, int startElem, double threshold, double radius){
		
		if(m_elemStatus == null || m_elemStatus.length != m_noe){
			m_elemStatus = new int[m_noe];
			// Set element status to "not assigned"
			for (int i=0; i<m_noe; i++){
				m_elemStatus[i] = -1;
			}
		}
		
		m_queue = new PuQueue(100);
		m_queue.enqueue(startElem);
		m_elemStatus[startElem] = startElem;
		
		coVar(m_elemNormUp[startElem]);
		
		if(m_avgCovariance == null)
				m_avgCovariance = jv.vecmath.PdMatrix.copyNew(m_covMatVec);
		else m_avgCovariance.copy(m_covMatVec);
		
		boolean[] elemInBall = new boolean[3];
		
		//get stats from the first element
		centroidElem(startElem);
		PdVector centroidCentre = PdVector.copyNew(m_centroid);
		PdVector centNormal = m_elemNormUp[startElem];
		
		double totArea = geom.getAreaOfElement(startElem);
		m_avgCovariance.multScalar(totArea);
		
		while(!m_queue.isEmpty()){
			int elemInd= m_queue.extractFirst();
			PiVector neighElem = geom.getNeighbour(elemInd);
			int nSize = neighElem.getSize();
		
			for (int i = 0; i < nSize; i++){
				int nInd = neighElem.m_data[i];
				if (nInd < 0) continue;
				
				centroidElem(nInd);
				PdVector neighNormal = m_elemNormUp[nInd];
				
				double angle = PdVector.dot(centNormal, neighNormal);
				
				// check whether center of the neighbour element is within the sphere
				double locDist = centroidCentre.sqrDist(m_centroid);
				elemInBall[i] = (locDist < radius * radius);
				
				if (elemInBall[i] && m_elemStatus[nInd] != startElem){
					coVar(m_elemNormUp[nInd]);
					PdMatrix locMat = m_covMatVec;
					
					double area = geom.getAreaOfElement(nInd);
					
					//compute gaussian weight
					double weight = Math.exp(-(locDist / (m_radius * m_radius)));
					
					//multiply the weight
					area = area*weight;
					
					if(angle < threshold){
						locMat.multScalar(area*0.1);
						totArea += (0.1*area);
					}
					else{
						locMat.multScalar(area);
						totArea += area;
					}
					
					//update average
					m_avgCovariance.add(locMat);	
					m_queue.enqueue(nInd);
					m_elemStatus[nInd] = startElem;
				}
			}
		}
		
		m_avgCovariance.multScalar(1.0/totArea);
		
	}	

	// -----------------covariance averaging over the vertex stars of each element with binarized eigenvalues-------
	public void avgCovar2ringOpt(){
		
		for(int i = 0; i < m_noe; i++){
			PdVector centNorm = m_elemNormUp[i];
			coVar(m_elemNormUp[i]);
			
			if(m_avgCovariance == null)
				m_avgCovariance = PdMatrix.copyNew(m_covMatVec);
			else m_avgCovariance.copy(m_covMatVec);
			
			double totArea = m_geomExp.getAreaOfElement(i);
			m_avgCovariance.multScalar(totArea);
			
			for(int j = 0; j < 3; j++){
				
				int vertIndex = m_elements[i].m_data[j];
				m_S.makeVertexStar(m_geomExp, vertIndex, m_elemperVert.m_data[vertIndex]);
				PiVector neighEle = m_S.getElement();
				int len = neighEle.getSize();
				
				for(int k = 0; k < len; k++){
					int nInd = neighEle.m_data[k];
					if(neighEle.m_data[k] != i){ //if element is not the center element
						double angle = PdVector.dot(centNorm, m_elemNormUp[nInd]);
						coVar(m_elemNormUp[nInd]);
						PdMatrix locMat = m_covMatVec;
						
						double area = m_geomExp.getAreaOfElement(nInd);
						
						if(angle < m_angleThre){
							locMat.multScalar(area*0.1);
							totArea += (0.1*area);
						}
						else{
							locMat.multScalar(area);
							totArea += area;
						}
						
						//update average
						m_avgCovariance.add(locMat);
					}
				}
			}
			
			m_avgCovariance.multScalar(1.0/totArea);
			
			// eigen decomposition of the averaged covariance
			PdVector eValue = new PdVector(3);
			PdVector[] eVector = PdVector.realloc(null, 3, 3);
			PnJacobi.computeEigenvectors(m_avgCovariance, 3, eValue, eVector);
			
			// binarize the eigenvalues: the largest becomes 1, the others 0 or 1 by threshold
			int indexofmin = eValue.indexOfMin();
			int indexofmax = eValue.indexOfMax();
			
			if(eValue.m_data[indexofmin] < m_optThreshold)
				eValue.m_data[indexofmin] = 0.0;
			else eValue.m_data[indexofmin] = 1.0;
			
			eValue.m_data[indexofmax] = 1.0;
			
			// Indices 0, 1 and 2 sum to 3, so this gives the remaining index. For example, max 0
			// and min 2 give 1.
			int midIndex = 3 - indexofmax - indexofmin;
			if(eValue.m_data[midIndex] < m_optThreshold)
				eValue.m_data[midIndex] = 0.0;
			else eValue.m_data[midIndex] = 1.0;
			
			// rebuild the covariance from the binarized eigenvalues
			m_avgCovariance.setConstant(0.0);
			// The matrix is rebuilt as the sum of λj·ej·ejᵀ. With orthonormal eigenvectors, all
			// ones give the identity and only the largest set to one projects onto its
			// eigenvector.
			for(int j = 0; j < 3; j++){
				PdMatrix local = new PdMatrix(3, 3);
				for(int k = 0; k < 3; k++){
					for(int m = 0; m < 3; m++){
						local.m_data[k][m] += eVector[j].m_data[k] * eVector[j].m_data[m];
					}
				}
				local.multScalar(eValue.m_data[j]);
				m_avgCovariance.add(local);
			}
			
			PdVector oldNormal = PdVector.copyNew(m_elemNormUp[i]); //old normal
			// The normal is mapped through the matrix and renormalised, then the old normal is
			// added back with weight m_dampFactor. A factor of 0 keeps only the filtered
			// direction.
			m_elemNormUp[i].leftMultMatrix(m_avgCovariance);
			m_elemNormUp[i].normalize();
			
			m_elemNormUp[i].add(m_dampFactor, oldNormal);
			m_elemNormUp[i].normalize();
		}
	}

	// ---------------tags the elements within the ball whose normals lie within the angle threshold----------------
	public void adaDirCurvElem(PgElementSet geom, int startElem, double threshold, double radius){
	
			// Unlike the other region growers, this resets every status on each call.
			if(m_elemStatus == null || m_elemStatus.length != m_noe)
				m_elemStatus = new int[m_noe];
			
			// Set element status to "not assigned"
			for (int i=0; i<m_noe; i++){
				m_elemStatus[i] = -1;
			}
			
			PuQueue queue = new PuQueue(100);
			queue.enqueue(startElem);
			m_elemStatus[startElem] = startElem;
			
			boolean[] elemIncurvBall = new boolean[3];
	
			//get stats from the first element
			centroidElem(startElem);
			PdVector centroidCentre = PdVector.copyNew(m_centroid);
			// This compares against the unfiltered element normals, not m_elemNormUp.
			PdVector centNormal = m_elemNormals[startElem]; //face normal
			
			
			geom.setTagElement(startElem, 1);
			Color acolor = new Color(0,0,255);
			m_geomExp.setElementColor(startElem, acolor);
			
			int count = 0;
			
			while(!queue.isEmpty()){
				int elemInd= queue.extractFirst();
				PiVector neighElem = geom.getNeighbour(elemInd);
				int nSize = neighElem.getSize();
			
					for (int i = 0; i < nSize; i++){
						int nInd = neighElem.m_data[i];
						if (nInd < 0) continue;
						
						centroidElem(nInd);
						
						PdVector neighNormal = m_elemNormals[nInd];
											
						double angle = PdVector.dot(centNormal, neighNormal);
					
						// check whether the neighborhood element is with the sphere AND dir curvature
						elemIncurvBall[i] = (centroidCentre.sqrDist(m_centroid) < radius * radius) 
													&& (angle > threshold);
						
						//explore all elements within the ball (start growing from the second)
						if (elemIncurvBall[i] && m_elemStatus[nInd] != startElem && geom.hasTagElement(nInd, 1) == false){
						
							geom.setTagElement(nInd, 1);
							queue.enqueue(nInd);
							
							m_elemStatus[nInd] = startElem;
							count++;						
						}
					}
			}
			// Only the seed is set back to -1. Grown elements keep the seed index.
			m_elemStatus[startElem] = -1;	
			System.out.println("Total number of elements within the fix radius and directional curvature: "+ count );
			geom.update(geom);
	}
	
	public void adaDirCurvNeigh(){
		double radius = m_featureRadius.getValue();
		// The value of m_centerVert is used as an element index here.
		int elemInd = m_centerVert.getValue();
		double thre = m_multiPurpose.getValue();
		adaDirCurvElem(m_geomExp, elemInd, thre, radius);
		m_geomExp.update(m_geomExp);
	}
	
	public void quadErrMetVertUpdate(){
		
		long st_time = System.currentTimeMillis();
		
		double radius = m_featureRadius.getValue();
	
		m_quadErrMatGeom = PdMatrix.realloc(null, m_nov, 4, 4);
		m_optPosition = jv.vecmath.PdVector.realloc(null, m_nov, 3);
		PdVector errorVert = new PdVector(m_nov);
		
		PgVectorField np = new PgVectorField(3); //new vertex positions
		np.setGeometry(m_geomExp);
		np.setNumVectors(m_nov);
		np.setBasedOn(0);
	
		m_geomExp.addVectorField(np);
		
		
		np.setName("Difference vector");
		
		if(m_elemNormUp == null || m_elemNormUp.length != m_noe) 
			m_elemNormUp = PdVector.realloc(null, m_noe, 3);
		
		if(!m_geomExp.hasElementNormals()) m_geomExp.makeElementNormals();
		
		for(int m = 0; m < m_noe; m++) 
			m_elemNormUp[m] = PdVector.copyNew(m_geomExp.getElementNormal(m));
		
		
		for(int i = 0; i < m_nov; i++){
			
			// The seed is an element attached to vertex i. The ball is measured from the vertex
			// position, not from a centroid.
			quadErrPerVert(m_geomExp, m_elemperVert.m_data[i], radius, i);
			// quadErrPerVert allocates a fresh m_quadErr on each call, so storing the reference
			// does not share data between vertices.
			m_quadErrMatGeom[i] = m_quadErr; //store the local error matrix for each vertex
			
			PdVector lastColumn = new PdVector(3);
			PdMatrix coVarMat = new PdMatrix(3, 3);
			
			for(int m = 0; m < 3; m++){
				for(int n = 0; n < 3; n++){
					coVarMat.m_data[m][n] = m_quadErr.m_data[m][n];
				}
				lastColumn.m_data[m] = m_quadErr.m_data[3][m];
			}
			
			coVarMat.invert();
			
			PdVector newPos = new PdVector(3);
			// This solves A·x = -b for the point that minimises the quadric, with A the top-left
			// 3x3 block and b from row 3. Row 3 equals column 3 because the matrix is built
			// symmetric.
			coVarMat.leftMultMatrix(newPos, lastColumn);
			newPos.multScalar(-1.0);
			
			//Set the displacement to be shown as normal
			for(int j = 0; j < 3; j++){
				np.getVector(i).m_data[j] = newPos.m_data[j] - m_geomExp.getVertex(i).m_data[j];
			}	
			
			PdVector vertPos = PdVector.copyNew(m_geomExp.getVertex(i));
			// The vertex is put in homogeneous form (x, y, z, 1), so vᵀQv gives the area-weighted
			// quadric error at the current position.
			vertPos.addEntry(1.0);
			PdMatrix locMat = new PdMatrix(1,4);
	
			for(int j = 0; j < 4; j++){

				locMat.m_data[0][j] = vertPos.m_data[j];
			}
			
			// quadric error v^T Q v of the vertex
			PdMatrix locMatTranspose = new PdMatrix(4,1);
			locMatTranspose.transpose(locMat);
			PdMatrix vtQ = new PdMatrix(1,4);
			vtQ.mult(locMat, m_quadErr);
			
			PdMatrix locErrMat = new PdMatrix(1,1);
			locErrMat.mult(vtQ, locMatTranspose);
			
			errorVert.m_data[i] = locErrMat.m_data[0][0]; 
			
		}
		
		m_geomExp.showElementColorFromVertices(true);
		m_geomExp.update(m_geomExp);
		
		long en_time = System.currentTimeMillis();
		
		System.out.println(" total time taken to select the elements within the fix radius :" + (en_time-st_time) );
		

	}	
	
	public void quadErrPerVert(PgElementSet geom, int startElem, double radius, int vertInd){
		
		// Statuses are cleared only when the array is reallocated. Afterwards the check against
		// startElem alone decides what counts as visited.
		if(m_elemStatus == null || m_elemStatus.length != m_noe){
			m_elemStatus = new int[m_noe];
			// Set element status to "not assigned"
			for (int i=0; i<m_noe; i++){
				m_elemStatus[i] = -1;
			}
		}
		
		m_quadErr = new PdMatrix(4,4);
		
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);
		m_elemStatus[startElem] = startElem;
	
		boolean[] elemInBall = new boolean[3];
		centroidElem(startElem);//set initial center
		int counter = 1;// count initial element
		
		PdVector vertex = geom.getVertex(vertInd);
		double dist = vertex.dist(m_centroid);

		// compute quadric error matrix per element		
		coVar(m_elemNormUp[startElem]);
		PdMatrix locMat1 = PdMatrix.copyNew(m_covMatVec);
		// The element's plane is n·x + d = 0 with d = -n·c for centroid c. Row and column 3 hold
		// (d·n, d²), so with n = (0,0,1) and c = (0,0,2) they become (0,0,-2,4).
		double distOrigin = -m_centroid.dot(m_elemNormUp[startElem]);
		PdVector clmRow = new PdVector(3);
		clmRow.multScalar(m_elemNormUp[startElem], distOrigin);
		clmRow.addEntry(distOrigin*distOrigin);
		m_quadErr.setColumn(3, clmRow);
		m_quadErr.setRow(3, clmRow);
		
		for(int i = 0; i < 3; i++){
			for(int j = 0; j < 3; j++){
				m_quadErr.m_data[i][j] = locMat1.m_data[i][j];
			}
		}
		
		// weighted area sum = total area (initial total area)
		double totArea = geom.getAreaOfElement(startElem);
		m_quadErr.multScalar(totArea);
		
		while(!queue.isEmpty()){
			int elemInd= queue.extractFirst();//get first element in queue
			PiVector neighElem = geom.getNeighbour(elemInd);//get vector of three neighbors
			int nSize = neighElem.getSize();
		
				for (int i = 0; i < nSize; i++){
					int nInd = neighElem.m_data[i];//get the neighbor index
					
					if (nInd < 0) continue;//if the neighbor is boundary edge, skip the iteration
					
					centroidElem(nInd);//update centroid center of neighbor element
					// From here dist holds a squared distance, compared with radius².
					dist = vertex.sqrDist(m_centroid);
					
					elemInBall[i] = dist < radius * radius;
	
					//explore all elements within the ball (start growing from the second)
					if (elemInBall[i] && m_elemStatus[nInd] != startElem){
						
						// compute quadric error matrix per element
						coVar(m_elemNormUp[nInd]);
						PdMatrix locMat = new PdMatrix(4,4);
						double distOriginIn = -m_centroid.dot(m_elemNormUp[nInd]);
						PdVector clmRow1 = new PdVector(3);
						clmRow1.multScalar(m_elemNormUp[nInd], distOriginIn);
						clmRow1.addEntry(distOriginIn*distOriginIn);
						
						locMat.setColumn(3, clmRow1);
						locMat.setRow(3, clmRow1);
						
						for(int k = 0; k < 3; k++){
							for(int j = 0; j < 3; j++){
								locMat.m_data[k][j] = m_covMatVec.m_data[k][j];
							}
						}
						//weighting
						double area = geom.getAreaOfElement(nInd);
						locMat.multScalar(area);
						
						//compute quadric error matrix
						m_quadErr.add(locMat);
					
						//add neigbor to total area
						totArea += area;
						queue.enqueue(nInd);
						m_elemStatus[nInd] = startElem;
							
					    counter++;
						
					}
				}
		}
		
		System.out.println(" number of elements within radius :"+ counter);
			
		m_quadErr.multScalar(1.0/totArea);
	
	}
	// ---------------------------- end quadric error metric ---------------------------- 

	
	// ---------------------------- normal filtering ------------------------------
	public void faceNormalCovar(){
    	int numIterations = 1;
    	
    	for (int n = 0; n < numIterations; n++){
    		
    		// Set element status to "not assigned"
    		if (m_elemStatus != null && m_elemStatus.length == m_noe){
	    		for (int i=0; i<m_noe; i++){
	    			m_elemStatus[i] = -1;
	    		}
    		}

    		
    		for (int i = 0; i < m_noe; i++){    
		    		 
			     avgCovElem(m_geomExp, i, m_radius);
			     PdVector oldNormal = PdVector.copyNew(m_elemNormUp[i]); //old normal
			     m_elemNormUp[i].leftMultMatrix(m_avgCovariance);
			     m_elemNormUp[i].normalize();
			     
			     m_elemNormUp[i].add(m_dampFactor, oldNormal);
			     m_elemNormUp[i].normalize();   
    		}
	    		
    	}	
    		
    }	
    
	PdVector[] m_avgElemNormUp = PdVector.realloc(null, m_noe, 3);

    public void faceNormalAvg(){
    	
    	// Each pass adds dampFactor times the neighbourhood average m_avgElem to the current
    	// normal, then renormalises.
    	m_avgElemNormUp = PdVector.copyNew(m_elemNormals); //set initial normals

    	double radius = m_featureRadius.getValue();
    	double dampFactor = m_dampingFactor.getValue();
    	int numIterations = m_numIteration.getValue();
    	
    	for (int n = 0; n < numIterations; n++){
    		
    		// Set element status to "not assigned"
    		if (m_elemStatus != null && m_elemStatus.length == m_noe){
	    		for (int i=0; i<m_noe; i++){
	    			m_elemStatus[i] = -1;
	    		}
    		}
    		
    		
    		for (int i = 0; i < m_noe; i++){    
		    		 
    			avgElem(m_geomExp, i, radius);
    			
			     PdVector oldNormal = PdVector.copyNew(m_avgElem); //new average normals
			     
			     m_avgElemNormUp[i].add(dampFactor, oldNormal);
			     m_avgElemNormUp[i].normalize();   
    		}
	    		
    	}
    }

    
	PdVector[] m_bilElemNormUp = jv.vecmath.PdVector.realloc(null, m_noe, 3);
	double m_normalVar;
	PdVector[] m_leastElemNormUp;
	double m_angleThre;
	PdVector[] m_vertUpdated;
	PiVector m_vertFace;
	double m_alpha;
	PdVector m_SNR;
	PdVector m_noiseEvalue;
	protected PdVector[] m_regDir;

}
