package zalveRel.SpaceSmooth;
import java.awt.event.ActionListener;
import java.util.Random;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PgVectorField;
import jv.project.PjProject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.numeric.PnJacobi;
import jvx.util.PuQueue;

public class PjSpaceSmooth extends PjProject implements ActionListener {
	
//// data for vertex related curvature
	protected PdVector[] m_vertCoeff;
	
////Other required Data structure
	/** vertex indices of each element */
	protected PiVector[] m_elements;
	/** neighbour elements of each element */
	protected PiVector[] m_elemNeigh;
/** Normal of each elements */
protected PdVector[] m_elemNormals;

	/** one adjacent element per vertex, used to build the vertex stars */
	protected PiVector m_elemperVert;

	////
	/**final object to be visualize */
	protected PgElementSet m_geomExp;
	/** define vertexStar obj  */
	protected PgVertexStar m_S;
	
	protected int m_nov,m_noe, m_noedge;
	///
	PdVector [] m_edgeNormNoisy; // another Ds to take a 2d shapes	
	PgPointSet m_pointSet2; // point set for the normals at edges of a shape
	PdMatrix[] m_avg2Dcovar ; //covariance matrix at every edges of the shapes
	PdVector[] m_upDatedNorm ;// Updated smoothed normals at every edges of the shape
	
	/**
	 * Dihedral angle per shared edge, and per vertex the average over its incident edges.
	 */
	PdVector m_dihArrEdge, m_dihArrVert;

	PdMatrix[] m_coVarArea;
	PdMatrix m_covMatVec;
	PdMatrix[] m_coVar;
	PdVector[] m_eigValue; // for 1ring neighbor
	PdVector[] m_eigValue2ring; // for 2ring neighbor
	PdVector m_centroid;
	
	/**
	 * Per element, -1 until reached, then the startElem of the last ball search that reached it.
	 */
	int [] m_elemStatus;
	
	
	PdVector []m_bilElemNormUp = PdVector.realloc((PdVector [])null, m_noe, 3);
	
	
	/**
	 * Builds a smooth and a noisy polygon and shows the normals of their edges.
	 */
	public void polyGonAnalyis()
	{		
		PgPolygon planar = new PgPolygon(2);
		planar.setNumVertices(50);
		for (int i=0; i<50; i++) {
			// All vertices lie on y = 1, 0.5 apart, so every smooth edge normal is (0,1).
			planar.setVertex(i,i*0.5, 1);
		}
		planar.update(planar);
		planar.setName("Smooth Polygon");
		addGeometry(planar);
		fitDisplays();
		
		int noedge = planar.getNumEdges();
		PdVector [] edgeNorm = new PdVector[noedge];
		edgeNorm = PdVector.realloc(edgeNorm,planar.getNumEdges(),2);
		
		
		PgPointSet pointSet = new PgPointSet(2);
		pointSet.setNumVertices(planar.getNumEdges());	
		//Matrix for 90 degree rotation
		PdMatrix rotation = new PdMatrix(2,2);
		// [[0,-1],[1,0]] turns (x,y) into (-y,x), a counterclockwise quarter turn. Edge (0.5,0)
		// becomes (0,0.5), normalized to (0,1).
		rotation.m_data[0][0]= 0; rotation.m_data[0][1] = -1.0;
		rotation.m_data[1][0] = 1.0; rotation.m_data[1][1] = 0.0;
		
		/////// Normal of each edge, placed at the edge midpoint
		for (int i=0; i<50; i++) {
			
				  PdVector locVec1 = planar.getVertex(i);
				// Only i up to 48 builds an edge, giving 49 normals for 50 vertices.
				if(i+1<=49)   
				{	
				PdVector locVec2 = planar.getVertex(i+1);
				PdVector edgeVec = PdVector.subNew(locVec2, locVec1);
				edgeVec.leftMultMatrix(rotation);
				edgeVec.normalize();
				PdVector virtualPoint = PdVector.addNew(locVec2, locVec1);
				virtualPoint.multScalar(0.5);
				pointSet.setVertex(i, virtualPoint);
				edgeNorm[i]= edgeVec;
				
				}
						
		}
		
		pointSet.setName("point set for VF");
		addGeometry(pointSet);
		fitDisplays();
		
		PgVectorField edgeNormVf = new PgVectorField(2);
		edgeNormVf.setBasedOn(0);
		pointSet.addVectorField(edgeNormVf);
		edgeNormVf.setGeometry(pointSet);
		edgeNormVf.setName("Edge Normal");
		edgeNormVf.setNumVectors(planar.getNumEdges());
		edgeNormVf.setVectors(edgeNorm);
		edgeNormVf.showVectorArrows(true);
		pointSet.update(pointSet);
		
		
		/////////////////////////////////
		// Noisy points of the polygon
		
		
		PgPolygon planarNoisy = (PgPolygon)planar.clone();
		for (int j=0; j<50; j++) {
			// An unseeded Random is made per vertex, so the noise differs on every run. Only y
			// moves, with standard deviation 0.2.
			Random r = new Random();
			planarNoisy.getVertex(j).m_data[1] += 0.2* r.nextGaussian();

		}
		planarNoisy.update(planarNoisy);
		planarNoisy.setName("Noisy Polygon");
		addGeometry(planarNoisy);
		fitDisplays();
		
		
		//////////// compute noisy edge Normals///////
		
		m_edgeNormNoisy = new PdVector[noedge];
		m_edgeNormNoisy = PdVector.realloc(m_edgeNormNoisy, planar.getNumEdges(),2);
		
		
		m_pointSet2 = new PgPointSet(2);
		m_pointSet2.setNumVertices(planarNoisy.getNumEdges());
		for (int i=0; i<50; i++) {
			
			  PdVector locVec1 = planarNoisy.getVertex(i);
			if(i+1<=49)   
			{	
			PdVector locVec2 = planarNoisy.getVertex(i+1);
			PdVector edgeVec = PdVector.subNew(locVec2, locVec1);
			edgeVec.leftMultMatrix(rotation);
			edgeVec.normalize();
			PdVector virtualPoint = PdVector.addNew(locVec2, locVec1);
			virtualPoint.multScalar(0.5);
			m_pointSet2.setVertex(i, virtualPoint);
			m_edgeNormNoisy[i]= edgeVec;
			
			}
					
	}
		
		m_pointSet2.setName("point set for VF Noisy");
		addGeometry(m_pointSet2);
		fitDisplays();
		
		
		PgVectorField edgeNormVf2 = new PgVectorField(2);
		edgeNormVf2.setBasedOn(0);
		m_pointSet2.addVectorField(edgeNormVf2);
		edgeNormVf2.setGeometry(m_pointSet2);
		edgeNormVf2.setName("Edge Normal");
		edgeNormVf2.setNumVectors(planarNoisy.getNumEdges());
		edgeNormVf2.setVectors(m_edgeNormNoisy);
		edgeNormVf2.showVectorArrows(true);
		m_pointSet2.update(m_pointSet2);
	}
		
	
	/**
	 * Covariance matrix analysis to analyze the noisy normal
	 */
	public void coVar2DAnalysis(PdVector[] noisyNorm) { 
		
		int noEdge= noisyNorm.length;
		
		m_avg2Dcovar = new PdMatrix[noEdge];
		m_avg2Dcovar = PdMatrix.realloc(m_avg2Dcovar, noEdge, 2,2);
		
		// i) Compute a covar mat for each edge
		// ii) counter to count neighbor 
		//iii) compute the average covar mat of the neighbors
		//iv) Update the edge normal using the average covar mat
		
		m_upDatedNorm = new PdVector[noEdge];
		m_upDatedNorm = PdVector.realloc(m_upDatedNorm, noEdge, 2);
		m_upDatedNorm = PdVector.copyNew(noisyNorm);
		// run this 40 times
		for (int n = 0; n < 40; n++) {
	
					// Fresh zero matrices are made each pass; reusing them would keep adding the
					// sums of earlier passes.
					PdMatrix[] avg2Dcovarloc = new PdMatrix[noEdge];
					avg2Dcovarloc = PdMatrix.realloc(avg2Dcovarloc, noEdge, 2,2);

					for (int i = 0; i < noEdge; i++) {
						int count = 0;
						// neighbouring edges up to two steps away
						for (int j = i-2; j <= i+2; j++)
						{
							// The window is clipped at the ends, so edge 0 averages 3 edges, edge
							// 1 averages 4 and interior edges average 5. count is never 0 because
							// j = i is always in range.
							if (j >= 0 && j < noEdge) {
								// coVar overwrites m_covMatVec, so its result must be added before
								// the next call.
								coVar(m_upDatedNorm[j]);
								avg2Dcovarloc[i].add(m_covMatVec);
								count++;
							}
							
						}
							avg2Dcovarloc[i].multScalar(1/(double)(count));

				}//assign value to member varible
					// All averages are built from the previous pass's normals before any normal
					// changes, so the result does not depend on edge order.
					m_avg2Dcovar = avg2Dcovarloc;
					
					for (int i = 0; i < noEdge; i++) {
				// Multiplying by the averaged outer products pulls each normal toward the dominant
				// direction of its neighbourhood, one power-iteration step per pass. normalize
				// then restores unit length.
				m_upDatedNorm[i].leftMultMatrix(m_avg2Dcovar[i]);
				m_upDatedNorm[i].normalize();
					}

			}
		 // end of for loop n (outer loop)
		}

	
	/////////////
	// The main subroutine to call all other subroutines to complete the exp for 
	// Curves and lines
	public void smoothPoly() {
		
		// Must run first, because it fills m_edgeNormNoisy and m_pointSet2, which the next two
		// steps read.
		polyGonAnalyis();// build a smooth and a noisy polygon with their edge normals
		coVar2DAnalysis( m_edgeNormNoisy); // do covariance analysis on the noisy normal
		
		int noedge = m_upDatedNorm.length;
		
		PgVectorField edgeNormVfSmooth = new PgVectorField(2);
		edgeNormVfSmooth.setBasedOn(0);
		m_pointSet2.addVectorField(edgeNormVfSmooth);
		edgeNormVfSmooth.setGeometry(m_pointSet2);
		edgeNormVfSmooth.setName("Edge Normal smooth ");
		edgeNormVfSmooth.setNumVectors(noedge);
		edgeNormVfSmooth.setVectors(m_upDatedNorm);
		edgeNormVfSmooth.showVectorArrows(true);
		m_pointSet2.update(m_pointSet2);
	}// end of smooth poly
	
	
	public void avgDihedral() {
		m_dihArrEdge = new PdVector(m_noedge);
		m_dihArrVert = new PdVector(m_nov);
		 
		// find adj elements and vertex for edge-vertex mapping
		int counter =0;
		for(int i=0;i<m_noe;i++)
		{
			int size = m_elements[i].getSize();
			
			PiVector neigh = m_elemNeigh[i];
			PdVector elemNorm = m_elemNormals [i]; // elem i normal
			PdVector elemNorm2 ;

			for(int j=0;j<size;j++)
			{// run for the 3 sides of the triangle, each shared edge only once
				// The edge handled here lies opposite corner j, between corners j+1 and j+2, and
				// is taken only when the neighbour index is smaller than i. Each shared edge is
				// therefore handled once, from the element with the larger index.
				if(neigh.m_data[j]<i)
				{
					int elemInd = neigh.m_data[j]; // element index which is only smaller than i
					// The %3 indexing assumes triangles.
					int b = m_elements[i].m_data[(j+1)%3];
					int c = m_elements[i].m_data[(j+2)%3];
				    elemNorm2 = m_elemNormals[elemInd]; // pick the elem normal from neighbor
				    
				    // Coplanar neighbours give 180 degrees, i.e. pi, and normals 90 degrees apart
				    // give pi/2. PdVector.angle is taken as degrees here, since its result goes
				    // through toRadians.
				    double dihAngle = Math.toRadians(180-PdVector.angle(elemNorm,elemNorm2));// angle in radians
				    
				    
				    //set angle per edge
				    m_dihArrEdge.m_data[counter] = dihAngle;
				    
				    // add angle to both vertices of the edge
				    m_dihArrVert.m_data[b] +=dihAngle;
				    m_dihArrVert.m_data[c] +=dihAngle;
				    
				    counter++;
				}
			}// end of processing 3 vertex of a triangle in the mesh
		     			   		    
		}// end of processing all triangles in the mesh
		
		// divide each vertex by the no of vertex in the star
		for(int k=0;k<m_nov;k++)
		{
			// processing the vertex in mesh
			if(!m_geomExp.getVertex(k).hasTag(14)) {
				m_S.makeVertexStar(m_geomExp,k,m_elemperVert.m_data[k]); // create a vertex star
				PiVector starVertInd = m_S.getLink();
				int val = starVertInd.getSize();
				// Each vertex ends with the sum of its edge angles divided by the number of its
				// link vertices. Vertices tagged 14 keep the raw sum.
				m_dihArrVert.m_data[k]/=(double)val;
			}
		}
		
		System.out.println(" Number of edge : "+ m_noe + " counter value  "+counter
				+" average dihedral "+m_dihArrEdge.average()+ " average dihedral by vertices "+m_dihArrVert.average());
	}
	
	/**
	 * Colours elements from vertices after meanCurv. feature holds the length of each vertex
	 * coefficient vector, and only its maximum is printed.
	 */
	public void mcFeature() {
		long stTime = System.currentTimeMillis();
		
		PdVector feature = new PdVector(m_nov);
		
			meanCurv();
		
			for(int i=0;i<m_nov;i++) {
				feature.m_data[i] = m_vertCoeff[i].length();
			}
			
		m_geomExp.showElementColorFromVertices(true);
		m_geomExp.update(m_geomExp);
		
		long enTime = System.currentTimeMillis();
		
		System.out.println(" Feature coloring based on mean curvature per vertex done within "+(enTime - stTime)
				+ " milliseconds."+feature.max());
	}
	
	public void coVarMatArea() {
	 
		m_coVarArea = new PdMatrix[m_nov];
		// realloc gives zero matrices, which the += sums below rely on.
		m_coVarArea=PdMatrix.realloc(m_coVarArea,m_nov,3,3);
		
					for (int i=0; i<m_nov; i++) {
				
				m_S.makeVertexStar(m_geomExp, i, m_elemperVert.m_data[i]); // for 1ring
					
					PiVector neighEle = m_S.getElement(); // pi vector containing neigh of vertex i
					int len = neighEle.getSize(); // getting number of neighbor element for vert i
				// compute ccovar mat
					double areaVoronoi = 0; // to store voronoi area of each vertex
				for(int j=0;j<len;j++) {
				
					double areaElem = m_geomExp.getAreaOfElement(neighEle.m_data[j]);// stores each neigh element area
				
					for(int k=0;k<3;k++) {
						for(int m=0;m<3;m++) {
							// Each star element adds area·n·nᵀ. After dividing by the summed area,
							// elements of area 1 and 3 weigh 0.25 and 0.75.
							m_coVarArea[i].m_data[k][m]+= areaElem*m_elemNormals[neighEle.m_data[j]].m_data[k]*m_elemNormals[neighEle.m_data[j]].m_data[m];
						}
					}
					
					areaVoronoi +=areaElem;
				}// end of processing all neighbor elements
				
				//multiplt 1/ areavoronoi of each vertex
				m_coVarArea[i].multScalar(1/areaVoronoi);
				
		}// end of covar calc for each vert
		
	}
	
	
	public void coVarMatAreaProc() {
		/**
		 * Covar mat wieghted by the element area (still based onlocal PCA)
		 */
		
		 
		m_coVarArea = new PdMatrix[m_nov];
		m_coVarArea=PdMatrix.realloc(m_coVarArea,m_nov,3,3);
		
		// Uses the geometry's own element normals instead of m_elemNormals.
		PdVector [] elemNormals = m_geomExp.getElementNormals();
		
					for (int i=0; i<m_nov; i++) {
				
				m_S.makeVertexStar(m_geomExp, i, m_elemperVert.m_data[i]); // for 1ring
					
					PiVector neighEle = m_S.getElement(); // pi vector containing neigh of vertex i
					int len = neighEle.getSize(); // getting number of neighbor element for vert i
				// compute ccovar mat
					double areaVoronoi = 0; // to store voronoi area of each vertex
				for(int j=0;j<len;j++) {
				
					double areaElem = m_geomExp.getAreaOfElement(neighEle.m_data[j]);// stores each neigh element area
				
					for(int k=0;k<3;k++) {
						for(int m=0;m<3;m++) {
							
							m_coVarArea[i].m_data[k][m]+= areaElem*elemNormals[neighEle.m_data[j]].m_data[k]*
									elemNormals[neighEle.m_data[j]].m_data[m];
						}
					}
					
					areaVoronoi +=areaElem;
				}// end of processing all neighbor elements
				
				//multiplt 1/ areavoronoi of each vertex
				m_coVarArea[i].multScalar(1/areaVoronoi);
				
		}// end of covar calc for each vert
		
	}
	
	
	/**
	 * Expects m_bilElemNormUp to hold one 3-vector per element when called.
	 */
	public void coVarMatAreaProcBil() {
		/**
		 * Covar mat wieghted by the element area (still based onlocal PCA)
		 */
		
		m_coVarArea = new PdMatrix[m_nov];
		m_coVarArea=PdMatrix.realloc(m_coVarArea,m_nov,3,3);
		
		// bilaterally updated element normals
		PdVector [] elemNormals = m_bilElemNormUp;
		
			 //// Coveriance per vertex (Covariance area)
			for (int i=0; i<m_nov; i++) {
					m_S.makeVertexStar(m_geomExp, i, m_elemperVert.m_data[i]); // for 1ring
			PiVector neighEle = m_S.getElement(); // pi vector containing neigh of vertex i
		    int len = neighEle.getSize(); // getting number of neighbor element for vert i
			// compute ccovar mat
				double areaVoronoi = 0; // to store voronoi area of each vertex
			for(int j=0;j<len;j++) {
				double areaElem = m_geomExp.getAreaOfElement(neighEle.m_data[j]);// stores each neigh element area
				for(int k=0;k<3;k++) {
				for(int m=0;m<3;m++) {
					m_coVarArea[i].m_data[k][m]+= areaElem*elemNormals[neighEle.m_data[j]].m_data[k]*
								elemNormals[neighEle.m_data[j]].m_data[m];
					}
				}
					areaVoronoi +=areaElem;
				}// end of processing all neighbor elements
			
				//multiplt 1/ areavoronoi of each vertex
				m_coVarArea[i].multScalar(1/areaVoronoi);
				
	}// end of covar calc for each vert
	
	}
	
	
	/**
	 * Writes the outer product vec·vecᵀ into m_covMatVec and reuses that matrix across calls, so
	 * callers must consume the result before calling again. For (0,1) this gives [[0,0],[0,1]].
	 */
	public void coVar(PdVector vec) {
		int size = vec.getSize();
		if(m_covMatVec==null) {
	
			m_covMatVec = new PdMatrix(size,size);
		}
		if(m_covMatVec.getNumCols()!=size || m_covMatVec.getNumRows()!=size) {
			m_covMatVec.setSize(size);
		}

		for(int k=0;k<size;k++) {
				for(int m=0;m<size;m++) {
					m_covMatVec.m_data[k][m]= vec.m_data[k]*vec.m_data[m];
			}
		}
	    	
	}
	
	
	public void coVarMat() {
		/**
		 * Covariance matrix of the element normals in the 1-ring of each vertex
		 */
		
		m_coVar = new PdMatrix[m_nov]; // array of matrix
		m_coVar=PdMatrix.realloc(m_coVar,m_nov,3,3); //  redefine array of mat with zero value
		
				/*Get the element neighbor 
				Calculate the covariance matrix
				add matrix of neighbor and store 
				divide by the number of neighbor elements
				Finally store it in m_coVar*/
				
					for (int i=0; i<m_nov; i++) {
				
				m_S.makeVertexStar(m_geomExp, i, m_elemperVert.m_data[i]); // for 1ring
					
					PiVector neighEle = m_S.getElement(); // pi vector containing neigh of vertex i
					int len = neighEle.getSize(); // getting number of neighbor element for vert i
				// compute ccovar mat
				
				for(int j=0;j<len;j++) {
				
					for(int k=0;k<3;k++) {
						for(int m=0;m<3;m++) {
							m_coVar[i].m_data[k][m]+= m_elemNormals[neighEle.m_data[j]].m_data[k]*
									m_elemNormals[neighEle.m_data[j]].m_data[m]; /// summation over jth neigh element
						}
					}
					
				}// end of processing all neighbor elements

				//multiplt 1/ length of each vertex
				m_coVar[i].multScalar(1/(double)len);
		}// end of covar calc for each vert
		
	}
	
	
	public void featurePCA() {
		
		m_eigValue = PdVector.realloc((PdVector [])null, m_nov, 3);
		
		m_coVar = new PdMatrix[m_nov]; // array of matrix
		m_coVar=PdMatrix.realloc(m_coVar,m_nov,3,3);
		
		PgVectorField vf = new PgVectorField(3);
		PgVectorField vf1 = new PgVectorField(3);
		PgVectorField vf2 = new PgVectorField(3);
		
		m_geomExp.addVectorField(vf);
		m_geomExp.addVectorField(vf1);
		m_geomExp.addVectorField(vf2);
		
		vf.setName(" Dominant eigen vector 0 ");
		vf.setGeometry(m_geomExp);
		vf.setNumVectors(m_nov);
		
		vf1.setName(" Eigen Vector  1");
		vf1.setGeometry(m_geomExp);
		vf1.setNumVectors(m_nov);
		
		vf2.setName(" Eigen Vector  2");
		vf2.setGeometry(m_geomExp);
		vf2.setNumVectors(m_nov);
		
		for(int i=0;i<m_nov;i++) { 
		
			m_S.makeVertexStar(m_geomExp, i, m_elemperVert.m_data[i]); // for 1ring
			
			PiVector neighEle = m_S.getElement(); // pi vector containing neigh of vertex i
			int len = neighEle.getSize(); // getting number of neighbor element for vert i
			PdMatrix starMat = new PdMatrix(3,3); // to store the covariance for each vertex
			
			for(int j=0;j<len;j++) 
			{
				for(int k=0;k<3;k++) {
					for(int m=0;m<3;m++) {
						starMat.m_data[k][m]+= m_elemNormals[neighEle.m_data[j]].m_data[k]*
								m_elemNormals[neighEle.m_data[j]].m_data[m]; /// summation over jth neigh element
					}
				}
			}// end of neigh calc
			
			starMat.multScalar(1/(double)len);
			// associate the covar mat of with each vertex
			m_coVar[i]= starMat;
			
			PdVector eigValue = new PdVector(3); // to store 3 eigen value of vertex i
			
			PdVector[] eigVector = PdVector.realloc((PdVector [])null, 3, 3);
			PnJacobi.computeEigenvectors(starMat, 3, eigValue, eigVector);
			
			// To Visualize only
			//Multiple eigen vector with eigen value
			
			PdVector eigvec0 = eigVector[0];
			// Eigenvectors are scaled before the values are normalized and sorted, so each arrow
			// length still matches its own eigenvector.
			eigvec0.multScalar(eigValue.m_data[0]);
			
			PdVector eigvec1 = eigVector[1];
			eigvec1.multScalar(eigValue.m_data[1]);
			PdVector eigvec2 = eigVector[2];
			eigvec2.multScalar(eigValue.m_data[2]);
		
			vf.setVector(i, eigvec0);
			vf1.setVector(i, eigvec1);
			vf2.setVector(i, eigvec2);

		// feature for 1 ring neighbor
			
			 eigValue.normalize();
			 eigValue.sort();
				
				m_eigValue[i]= eigValue; // initialize vertex field
				
		}// end of processing all vertex
		m_geomExp.update(m_geomExp);
	}
	
	
	public void featurePCA2ring() {
		
		m_eigValue2ring = new PdVector[m_nov];
		m_eigValue2ring = PdVector.realloc(m_eigValue2ring, m_nov, 3);
		// Must run first, because the matrices of neighbouring vertices are read from m_coVar
		// below.
		coVarMat(); // now m_coVar is initialized 
		
		// Add covarmat of each vertex with the neighbors
		
		PdMatrix[] ring2Covar = new PdMatrix[m_nov];// to store 2ring neighbor covar for each vertex
		ring2Covar = PdMatrix.realloc(ring2Covar, m_nov, 3,3);
		
		
		for(int i=0;i<m_nov;i++) {
			
			ring2Covar[i].add(m_coVar[i]);
			
			m_S.makeVertexStar(m_geomExp,i,m_elemperVert.m_data[i]);
			PiVector nVert = m_S.getLink();
			
			int len = nVert.getSize();
			for(int j=0;j<len;j++) {
				
				ring2Covar[i].add(m_coVar[nVert.m_data[j]]);
								
			}// covariance of the vertex plus those of its link vertices
			

			// The sum holds the vertex's own matrix plus len link matrices, so 6 link vertices
			// give a divisor of 7.
			ring2Covar[i].multScalar(1/(double)(len+1));
			PdVector eigValue = new PdVector(3); // to store 3 eigen value of vertex i
			
			PdVector[] eigVector = PdVector.realloc((PdVector [])null, 3, 3);
			PnJacobi.computeEigenvectors(ring2Covar[i], 3, eigValue, eigVector);
			
			// initialize vertex scalar field estimated from 2 ring neighbor
			
			eigValue.normalize();
			eigValue.sort();
			
			m_eigValue2ring[i]= eigValue; // initialize vertex field
			
		}// end of processing all vertices
	}
	
	public void scaField2ringPCA() {
		/**
		 * Scalar field per vertex estimated from the 2ring PCA eigenvalues
		 */
		long stTime = System.currentTimeMillis();
		featurePCA2ring();
		
		PdVector corner = new PdVector(m_nov);
		for(int i=0;i<m_nov;i++) {
			
			double loc = m_eigValue2ring[i].m_data[2];
			// Vertices whose entry 2 is below 0.0001 keep corner at 0; a NaN entry passes this
			// test. Dividing scales entry 2 to 1, so corner holds entry 1 / entry 2, e.g. 0.4/0.8
			// gives 0.5.
			if(!(loc < 0.0001))
			{ 
				m_eigValue2ring[i].multScalar(1/loc);
				corner.m_data[i] = m_eigValue2ring[i].m_data[1];
			} 
		
		}

		m_geomExp.showElementColorFromVertices(true);
		
		long enTime = System.currentTimeMillis();
		
		System.out.println(" Scalar field for edge visualization for 2-ring neighbor done within "+(enTime - stTime)
				+ " milliseconds"  );
		
	}
	
	// function to compute the closed ball region for the element
	public void radiusPoints(PgElementSet geom, int startElem, PdVector vertex, double radius) {
		 
		// Each mark holds the startElem of the last search that reached that element. A search
		// with another startElem needs no reset, but a repeated search with the same startElem
		// treats old marks as visited. The array is rebuilt only when its length differs from
		// m_noe.
		if (m_elemStatus == null || m_elemStatus.length != m_noe) {
			m_elemStatus = new int[m_noe];
			for (int i=0; i<m_noe; i++) {
			m_elemStatus[i] = -1;
		}
	}
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);
		// Elements are marked on enqueue, so each one enters the queue at most once per search.
		m_elemStatus[startElem]= startElem; // status set to start elem index
		
		PdVector[] vert = geom.getVertices();
		// init temporally used arrays
		
		boolean vertexInBall[] = new boolean[3];
		
		while (! queue.isEmpty()) {
			
		int elemInd = queue.extractFirst();
		m_elemStatus[elemInd]= startElem;
		
		PiVector currElem = geom.getElement(elemInd); // current element for minInd
		int elemSize = currElem.getSize();
		// check which vertex is in the ball
		for(int i=0;i<elemSize;i++) {
			// Comparing squared distances avoids a square root. The strict < leaves vertices
			// exactly on the sphere outside.
			vertexInBall[i] = vertex.sqrDist(vert[currElem.m_data[i]])<(radius*radius); 
			// vertex lies in the curr elements inside the ball
			
			if(vertexInBall[i] && (!geom.hasTagVertex(currElem.m_data[i], 1))  ) { // true for a vertex of a element inside ball then 
				// Tag 1 is never cleared here, so tags from earlier calls remain.
				geom.setTagVertex(currElem.m_data[i], 1);
				
			}
		}//end of processing each elem
		
		
		// explore neeigh of this element
		for(int i=0;i<elemSize;i++) {
			
		// Neighbour i lies across the edge opposite corner i, which is why its corners i+1 and i+2
		// are tested below.
		int neighInd = geom.getNeighbour(elemInd).m_data[i]; // since i = 0, 1, 2 for edge and vertex
			if(neighInd < 0) {
				continue; // no neighbor element is accessible
			}
			int i_plus1 = (i+1)%elemSize;
			int i_plus2 = (i+2)%elemSize;
		 // The region grows only through edge-connected elements whose shared edge has at least
		 // one corner inside the ball.
		 if(vertexInBall[i_plus1] || vertexInBall[i_plus2]){ // either vertex of the shared edge lies inside the ball
			 // queue the neigh element index iff neigh elem is not labelled before
				if(m_elemStatus[neighInd]!= startElem) {
				queue.enqueue(neighInd);
				m_elemStatus[neighInd]= startElem;
		}
	
		}// end of for loop for vertexes
		
		}// end of search for neighbor
	}//end of while loop for queue
	geom.update(geom);
	}
	
	
	// function to compute the closed ball region for the element
	// stores the elements in the closed ball region
	public void radiusPointsVertElem(PgElementSet geom, int startElem, double radius, int vertInd) {
		
		long stTime = System.currentTimeMillis();
		
		// Same marking rule as in radiusPoints: marks equal to startElem count as visited.
		if (m_elemStatus == null || m_elemStatus.length != m_noe) {
			m_elemStatus = new int[m_noe];
			for (int i=0; i<m_noe; i++) {
			m_elemStatus[i] = -1;
		}
	}
		
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);
		m_elemStatus[startElem]= startElem; // status set to start elem index
		
		// init temporally used arrays
		boolean elemInBall[] = new boolean[3];
		
		centroidElem(startElem);
		PdVector vertex = geom.getVertex(vertInd);
			
		geom.setTagVertex(vertInd, 1); // set the vertex tag 
		// The start element is tagged whatever its distance. Every other element is included by
		// the distance of its centroid from vertex vertInd.
		geom.setTagElement(startElem, 1); // set the element tag too
		
		while (! queue.isEmpty()) {
		
		int elemInd = queue.extractFirst();
		PiVector neighElem = geom.getNeighbour(elemInd); // neighbours of the current element
		int nSize = neighElem.getSize();
		
		// check centroid is in th ball
		for(int i=0;i<nSize;i++) { // check all the three neighbor
			
			int nInd = neighElem.m_data[i];
			if(nInd < 0) continue; // invalid neighbor
			
			centroidElem(nInd); // calculate the  centroid of the neighbor element
			elemInBall[i] = vertex.sqrDist(m_centroid)<(radius*radius);
			
			// if elemInBall is true and the neigh index i prior added to the queue

			if (elemInBall[i] && (m_elemStatus[nInd]!= startElem) && (!geom.hasTagElement(nInd, 1) )) { // queue and set status first on status
				
				 geom.setTagElement(nInd, 1);
				 
				queue.enqueue(nInd); // insert the neigh index in the queue that was input as the 
				//current element  in the prior calculation
				m_elemStatus[nInd] = startElem;
				}
		}//end of processing each elem and its neighbor
		}//end of while queue loop
	geom.update(geom);
	
	long enTime = System.currentTimeMillis();
	
	System.out.println(" total time taken to select the elements within the fix radius :" +(enTime - stTime));
	
	}
}
