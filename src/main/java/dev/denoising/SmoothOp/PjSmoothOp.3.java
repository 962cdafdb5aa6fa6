package dev.denoising.SmoothOp;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.Date;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.project.PjProject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;

/******************************************************************************************
 * Class for Projects with only a Geometry.
 */

public class PjSmoothOp extends PjProject implements ActionListener{

	protected PuDouble m_featureDetect;							//Stopping Threashold for Fequency Detection
	protected PuDouble m_normVar;								// Global normal variance used for Bilateral filtering on faces
	protected PuInteger m_noItera;
	protected PdVector[] m_vertCoeff;							// Coefficient Values of vertices Per component
	protected int m_nov; 										// number of vertices
	protected int m_noe;										// number of elements
	protected PdVector [] m_vertices;							// array of vertices	
	protected PiVector [] m_elements; 							// array of elements/faces
	protected PdVector[] m_elemNormals;							// array of element/face normals
	/**
	 * This holds one element index per vertex, which is passed to makeVertexStar to build that
	 * vertex's star.
	 */
	protected PiVector m_elemperVert;							// Element per Vertices array
	double charCurv;											// Characteristics Curvature of the mesh(surface/ model)
	PdVector m_centroid;										// Center of the last processed element
	PdVector m_avgDistFacet;									// Euclidean space derived distance parameter for Bilateral filter
	PdVector[] m_vertUpdated;									// Used for Vertex updation method
	PiVector m_vertFace;
	double m_normalVar;									// Global Normal variance for the faces derived from Normal
	PdVector m_dirCurvature;								// Array for directional curvature[AM-CF]
	PdVector[] m_elemNormUp;							//Updated face normals of the mesh
	PdVector m_angleError;
	PdVector m_elemArea;								//Array for holding Element areas
	PdVector m_vertArea;								//Array holding areas of first ring elements region of the vertex	
	PdVector[] m_vertUpdatedTukey;								// Used for Vertex updation method
	PiVector m_vertFaceTukey;									// Valence of vertices for Tukey
	PdVector m_dirCurvatureTukey;								//	Array for directional curvature[AM-CF] for Tukey
	

	/**
	 * Mean Smoothing for Normals.
	 */
	public void normalMean(){


		PgElementSet geom = (PgElementSet)m_geom;
		
		//Ensuring the the Geometry is triangulated
		PgElementSet.triangulate(geom);
		
		geom.makeElementNormals();
		PgVertexStar S =  new PgVertexStar();

		PiVector elemIndices =  PgVertexStar.getElementPerVertex(geom);

		int noVert = geom.getNumVertices();
		int noEle = geom.getNumElements();

		PiVector[] element = geom.getElements();
		PdVector[] elemNorm = geom.getElementNormals();
		PdVector[] vert = geom.getVertices();

		PdVector[] elemNormUp = PdVector.realloc(null, noEle, 3);

		double noi = m_noItera.getValue();

		// A value of zero or less runs no iterations and leaves the mesh unchanged.
		for(int n=0;n < noi; n++ ){	
			for(int i = 0; i< noEle; i++){
				PdVector updateNorm = new PdVector(3);
				
				for(int j =0; j<3; j++){
					int vertIndex = element[i].m_data[j];
					// The three vertex stars overlap, so a face sharing an edge with face i is
					// counted twice and a face sharing one corner is counted once.
					S.makeVertexStar(geom, vertIndex , elemIndices.m_data[vertIndex]);
					PiVector neighEle = S.getElement();
					int len = neighEle.getSize();  
					
					for(int k = 0; k < len; k++){
						// The face's own normal is excluded, so only neighbours contribute.
						if(neighEle.m_data[k] != i ){

							//Calculating Weight that is dependent on Area of the element
							double area = geom.getAreaOfElement(neighEle.m_data[k]);
							//normals of the neighboring faces are scaled by their respective areas
							PdVector scaleNormal =  new PdVector(3);
							// Larger neighbouring faces pull the averaged normal more.
							scaleNormal.multScalar(elemNorm[neighEle.m_data[k]], area);   
							updateNorm.add(scaleNormal);
						}

					}
				}
				//Normalizing the Updated Normal obtained for the face
				updateNorm.normalize();
				//Storing into the central normal array for the element
				elemNormUp[i] = updateNorm;
			}
			//Updating vertices locations on the basis of updated Face Normals
			for(int i=0; i < noVert; i++){
				S.makeVertexStar(geom,i, elemIndices.m_data[i]);					
				PiVector locInd = S.getVertexLocInd();
				PiVector neighEle = S.getElement();
				int numElem = neighEle.getSize();

				PdVector vertUpdated = new PdVector(3);
				
				for(int j =0; j < numElem; j++){
					double loc =0.0;				
					PiVector elemInd = element[neighEle.m_data[j]];
					
					// locInd gives the position of vertex i inside each star element, so vert0 is
					// vertex i itself and %3 wraps to the other two corners in element order.
					PdVector vert0 = vert[elemInd.m_data[locInd.m_data[j]]];
					PdVector vert1 = vert[elemInd.m_data[(locInd.m_data[j]+1)%3]];
					PdVector vert2 = vert[elemInd.m_data[(locInd.m_data[j]+2)%3]];
									
					PdVector diff10 = new PdVector(3);
					PdVector diff21 = new PdVector(3);
										
					diff10.sub(vert1,vert0);
					diff21.sub(vert2,vert0);
									
					// This sums the edges from this vertex to the other two corners, projected on
					// the filtered face normal. Moving along that normal by this amount pulls the
					// vertex toward the plane the filtered normal defines.
					loc = diff10.dot(elemNormUp[neighEle.m_data[j]]) + diff21.dot(elemNormUp[neighEle.m_data[j]]);
					vertUpdated.blendBase(vertUpdated, loc, elemNormUp[neighEle.m_data[j]]);
									
				}
				// Each vertex is moved in place inside this loop, so vertices later in the loop
				// see the already-moved earlier ones. With a valence of 6 the step is 1/(3*6) =
				// 1/18 of the summed displacement.
				vert[i].blendBase(vert[i], 1.0/(3.0 * numElem), vertUpdated);
			}
		  // The normals are rebuilt after moving the vertices, so the next iteration averages the
		  // new geometry.
		  geom.makeElementNormals();
		  geom.makeVertexNormals();
		}
		geom.update(geom);
		System.out.println(" DoneMeanNormal ");
	}

	
	/**
	 * 	Bilateral Filtering for Normals
	 * The neighborhood Symmetric N(i)
	 */
	public void bilateralNormal(){

		PgElementSet geom = (PgElementSet)m_geom;

		PgVertexStar S =  new PgVertexStar();

        // This method expects m_noe, m_elements, m_elemNormals, m_elemperVert, m_avgDistFacet and
        // m_normalVar to be set for the current triangulated mesh. Its outputs are reallocated on
        // every call.
        m_elemNormUp =  PdVector.realloc(null, m_noe , 3);
        m_angleError = new PdVector( m_noe);
        m_elemArea = new PdVector( m_noe);

		for(int i = 0; i< m_noe; i++){

			double distVar = m_avgDistFacet.m_data[i];
			PdVector updateNorm = new PdVector(3);
			// Pointers to normal and center of a specific element
			PdVector centNormal = m_elemNormals[i];
			this.centroidElem(m_elements[i]);
			
			m_elemArea.m_data[i] = geom.getAreaOfElement(i);
			
			// centroidElem is called again for every neighbour below, so the center of face i is
			// copied before that happens.
			PdVector centroid =  PdVector.copyNew(m_centroid);

			for(int j =0; j<3; j++){
				int vertIndex = m_elements[i].m_data[j];
				S.makeVertexStar(geom, vertIndex , m_elemperVert.m_data[vertIndex]);
				PiVector neighEle = S.getElement();
				int len = neighEle.getSize();  
				for(int k = 0; k < len; k++){
					if(neighEle.m_data[k] != i ){
						PdVector loc = new PdVector(3);
						this.centroidElem(m_elements[neighEle.m_data[k]]);
						loc = m_centroid;

						PdVector normDiff = new PdVector(3);
						PdVector locDiff = new PdVector(3);

						locDiff.sub(centroid,loc);
						normDiff.sub(centNormal, m_elemNormals[neighEle.m_data[k]]);

						// This is a Gaussian in the centroid distance with a per-face bandwidth. A
						// distance equal to distVar gives exp(-0.5), about 0.61.
						double distWeight = Math.exp(- (locDiff.sqrLength())/(2* distVar * distVar));
						// For unit normals the squared difference lies between 0 and 4, so
						// m_normalVar sets how sharply differing faces are ignored.
						double normWeight = Math.exp(-(normDiff.sqrLength())/(2*m_normalVar * m_normalVar));

						double area = geom.getAreaOfElement(neighEle.m_data[k]);
						m_elemArea.m_data[neighEle.m_data[k]] = area;
						double totalweight = distWeight*normWeight * area;
						
						PdVector scaleNormal =  new PdVector(3);
						scaleNormal.multScalar(m_elemNormals[neighEle.m_data[k]], totalweight);   
						updateNorm.add(scaleNormal);
					}
				}
			}

			updateNorm.normalize();
			double sw = 1.0;
			// With sw = 1.0 the blend keeps only the filtered normal. A smaller sw would mix the
			// original normal back in.
			updateNorm.blend(1.0 - sw,	centNormal, sw, updateNorm );
			updateNorm.normalize();

//			 Storing into the central normal array for the element
			m_elemNormUp[i] =updateNorm;

			double loc = centNormal.dot(updateNorm);    
			// The result is in degrees: 0 when the normal is unchanged, up to 180 when it is
			// flipped.
			m_angleError.m_data[i] = Math.acos(loc)* 180.0/Math.PI ;  //Conversion from radian to degree

		}
	}
			
	
	/**
	 * 	Bilateral Filtering for Normals with Tukey weights
	 * The neighborhood Symmetric N(i)
	 */
	public void tukeybilateralNormal(){

		PgElementSet geom = (PgElementSet)m_geom;

		PgVertexStar S =  new PgVertexStar();

        m_elemNormUp =  PdVector.realloc(null, m_noe , 3);
        m_angleError = new PdVector( m_noe);
        m_elemArea = new PdVector( m_noe);

		for(int i = 0; i< m_noe; i++){

			double distVar = m_avgDistFacet.m_data[i];
			PdVector updateNorm = new PdVector(3);
			// Pointers to normal and center of a specific element
			PdVector centNormal = m_elemNormals[i];
			this.centroidElem(m_elements[i]);
			
			m_elemArea.m_data[i] = geom.getAreaOfElement(i);
			
			PdVector centroid =  PdVector.copyNew(m_centroid);

			for(int j =0; j<3; j++){
				int vertIndex = m_elements[i].m_data[j];
				S.makeVertexStar(geom, vertIndex , m_elemperVert.m_data[vertIndex]);
				PiVector neighEle = S.getElement();
				int len = neighEle.getSize();  
				for(int k = 0; k < len; k++){
					if(neighEle.m_data[k] != i ){
						PdVector loc = new PdVector(3);
						this.centroidElem(m_elements[neighEle.m_data[k]]);
						loc = m_centroid;
						
						PdVector normDiff = new PdVector(3);
						PdVector locDiff = new PdVector(3);
						
						locDiff.sub(centroid,loc);
						normDiff.sub(centNormal, m_elemNormals[neighEle.m_data[k]]);
						
						double distWeight =  Math.exp(- (locDiff.sqrLength())/(2* distVar * distVar));
						double normWeight = 0;
						if(normDiff.sqrLength() <= m_normalVar * m_normalVar){
							// This is the Tukey biweight (1 - x/s)^2, where x is the squared
							// normal difference and s the squared variance, and it is zero
							// outside. For example x = s/2 gives 0.25.
							normWeight = 1.0*(1-normDiff.sqrLength()/(m_normalVar*m_normalVar))*(1- normDiff.sqrLength()/(m_normalVar*m_normalVar));
						}
						
						double area = geom.getAreaOfElement(neighEle.m_data[k]);
						m_elemArea.m_data[neighEle.m_data[k]] = area;
						double totalweight = distWeight* normWeight * area;
						
						PdVector scaleNormal =  new PdVector(3);
						scaleNormal.multScalar(m_elemNormals[neighEle.m_data[k]], totalweight);   
						updateNorm.add(scaleNormal);
					}
				}
			}

			updateNorm.normalize();
			double sw = 1.0;
			updateNorm.blend(1.0 - sw,	centNormal, sw, updateNorm );
			updateNorm.normalize();

//			 Storing into the central normal array for the element
			m_elemNormUp[i] =updateNorm;

			double loc = centNormal.dot(updateNorm);    
			m_angleError.m_data[i] = Math.acos(loc)* 180.0/Math.PI ;  //Conversion from radian to degree

		}
	}
					
	
	/**
	 * Vertex Updation from the Updated Element Normals 
	 * The neighborhood is constructed from every vertex in 1-neighborhood 
	 */

	public void vertUpdatefromElem(){
		PgElementSet geom = (PgElementSet)m_geom;
		
		PgVertexStar S =  new PgVertexStar();
		
		// Only displacements and valences are produced here. The caller applies them to the
		// vertices.
		m_vertUpdated = PdVector.realloc(null, m_nov, 3);
		m_vertFace= new PiVector(m_nov);
		m_vertArea = new PdVector(m_nov);
		// The area sum is written per vertex from the element areas filled by the normal filter.
		m_vertArea.setConstant(0.0);
		m_dirCurvature = new PdVector(m_nov);
		
		for(int i = 0; i < m_nov; i++){
			S.makeVertexStar(geom, i, m_elemperVert.m_data[i]);
			PiVector locInd = S.getVertexLocInd();
			PiVector neighEle = S.getElement();
	
			int numElem = neighEle.getSize();  // Number of Triangles in the star of Vertex i			
			m_vertFace.m_data[i] = numElem;
			double locArea =0.0;


			for(int j =0; j < numElem; j++){
				locArea +=  m_elemArea.m_data[neighEle.m_data[j]];
				
				double loc =0.0;				
				PiVector elemInd = m_elements[neighEle.m_data[j]];
				
				PdVector vert0 = m_vertices[elemInd.m_data[locInd.m_data[j]]];
				PdVector vert1 = m_vertices[elemInd.m_data[(locInd.m_data[j]+1)%3]];
				PdVector vert2 = m_vertices[elemInd.m_data[(locInd.m_data[j]+2)%3]];
								
				PdVector diff10 = new PdVector(3);
				PdVector diff21 = new PdVector(3);
									
				diff10.sub(vert1,vert0);
				diff21.sub(vert2,vert0);
								
				loc = diff10.dot(m_elemNormUp[neighEle.m_data[j]]) + diff21.dot(m_elemNormUp[neighEle.m_data[j]]);
				m_vertUpdated[i].blendBase(m_vertUpdated[i], loc, m_elemNormUp[neighEle.m_data[j]]);
							
			}

		m_vertArea.m_data[i] =locArea;			
		}
		geom.makeElementNormals();
		geom.makeVertexNormals();
		geom.update(geom);
	}		  
	
	/**
	 * Vertex Updation from the Updated Element Normals 
	 * The neighborhood is constructed from every vertex in 1-neighborhood 
	 */

	public void weightedVertUpdatefromElem(){
		PgElementSet geom = (PgElementSet)m_geom;
		
		PgVertexStar S =  new PgVertexStar();
		
		m_vertUpdated = PdVector.realloc(null, m_nov, 3);
		m_vertFace= new PiVector(m_nov);
		m_vertArea = new PdVector(m_nov);
		m_vertArea.setConstant(0.0);
		m_dirCurvature = new PdVector(m_nov);
		
		for(int i = 0; i < m_nov; i++){
			S.makeVertexStar(geom, i, m_elemperVert.m_data[i]);
			PiVector locInd = S.getVertexLocInd();
			PiVector neighEle = S.getElement();
	
			int numElem = neighEle.getSize();  // Number of Triangles in the star of Vertex i			
			m_vertFace.m_data[i] = numElem;
			double locArea =0.0;


			for(int j =0; j < numElem; j++){
				locArea +=  m_elemArea.m_data[neighEle.m_data[j]];
				
				double loc =0.0;				
				PiVector elemInd = m_elements[neighEle.m_data[j]];
				
				PdVector vert0 = m_vertices[elemInd.m_data[locInd.m_data[j]]];
				PdVector vert1 = m_vertices[elemInd.m_data[(locInd.m_data[j]+1)%3]];
				PdVector vert2 = m_vertices[elemInd.m_data[(locInd.m_data[j]+2)%3]];
								
				PdVector diff10 = new PdVector(3);
				PdVector diff21 = new PdVector(3);
									
				diff10.sub(vert1,vert0);
				diff21.sub(vert2,vert0);
								
				loc = diff10.dot(m_elemNormUp[neighEle.m_data[j]]) + diff21.dot(m_elemNormUp[neighEle.m_data[j]]);
				m_vertUpdated[i].blendBase(m_vertUpdated[i], loc, m_elemNormUp[neighEle.m_data[j]]);
			}

		m_vertArea.m_data[i] =locArea;			
		}
		geom.makeElementNormals();
		geom.makeVertexNormals();
		geom.update(geom);
	}	
	
	  
    /**
     * Bilateral Filtering for Normals with Tukey weights
     * 
     * */
    public void bilateralNormalTukey() {
       
    	PgElementSet geom = (PgElementSet)m_geom;

    	//Ensuring the the Geometry is triangulated
		PgElementSet.triangulate(geom);

		geom.makeElementNormals();
        PgVertexStar S =  new PgVertexStar();

        PiVector elemIndices =  PgVertexStar.getElementPerVertex(geom);
        
        
        int noVert = geom.getNumVertices();
        int noEle = geom.getNumElements();
        
        PiVector[] element = geom.getElements();
        PdVector[] vert = geom.getVertices();
    	PdVector[] elemNorm = geom.getElementNormals();
    	

        // Local array for Element Normals from this filter
        m_elemNormUp =  PdVector.realloc(null, noEle , 3);
    	
    	avgDistFace();
    	PdVector dirCurv = new PdVector(noEle);
  
        for(int i = 0; i< noEle; i++){
               	
        	double distVar = m_avgDistFacet.m_data[i];
	        PdVector  updateNorm = new PdVector(3);
	
	        // Pointers to  center of a specific element
	        this.centroidElem(element[i]);
	        PdVector centroid = m_centroid;
	        PdVector  centNormal = elemNorm[i];
	
	        for(int j=0; j<3; j++){
	            int vertIndex = element[i].m_data[j];
	            S.makeVertexStar(geom,vertIndex, elemIndices.m_data[vertIndex]);
	            PiVector neighEle =  S.getElement();
	            int len = neighEle.getSize();
	            for(int k = 0; k<len; k++){
	            	if(neighEle.m_data[k]!= i){
	            	    PdVector loc = new PdVector(3);
	            	    this.centroidElem(element[neighEle.m_data[k]]);
	            	    loc = this.m_centroid;
	            	    PdVector  normDiff = new PdVector(3);
	            	    PdVector  locDiff = new PdVector(3);
	            	    
	            	    locDiff.sub(centroid,loc);
	            	    normDiff.sub(centNormal, elemNorm[neighEle.m_data[k]]);
	
	            	    double distWeight, normWeight;
	            	    double diffDist = locDiff.sqrLength();
	            	    double diffnorm = normDiff.sqrLength();
	      
	            	    if(diffDist < distVar*distVar){
	            	    	// The spatial weight is also Tukey shaped but halved. For example a
	            	    	// squared distance of half the variance gives 0.5*0.25 = 0.125.
	            	    	distWeight = 0.5*((1-diffDist/(distVar*distVar))*(1-diffDist/(distVar*distVar)));
	            	    }
	            	    else{
	            	        distWeight = 0.0;
	            	    }
	                            	
	            	    if(diffnorm < m_normalVar*m_normalVar){
	            	    	normWeight = 0.5* ((1-diffnorm/(m_normalVar*m_normalVar))*(1-diffnorm/(m_normalVar*m_normalVar)));
	            	    }
	            	    else{
	            	        normWeight = 0.0;
	            	    }
	                  
	            	    double area = geom.getAreaOfElement(neighEle.m_data[k]);
	            	    double totalweight  = distWeight*normWeight*area;
	            	    PdVector scaleNormal = new PdVector(3);
	            	    scaleNormal.multScalar(elemNorm[neighEle.m_data[k]], totalweight);
	            	    updateNorm.add(scaleNormal);
	            	}
	            }
	        }

	        updateNorm.normalize();
	        this.m_elemNormUp[i] = updateNorm;
        }
        
        // Main loop for vertex location update using the updated normal derived from the bilateral filtering

        m_vertUpdatedTukey = PdVector.realloc(null, noVert , 3);
        m_vertFaceTukey = new PiVector(noVert);
        m_dirCurvatureTukey = new PdVector(noVert);
  
       	
        for(int i = 0; i < noVert; i++){
               
        	S.makeVertexStar(geom, i, elemIndices.m_data[i]);					
                
        	PiVector locInd = S.getVertexLocInd();
        	PiVector neighEle =  S.getElement();
        	int numElem = neighEle.getSize();
        	m_vertFaceTukey.m_data[i] = numElem;
        	double areaSum =0.0;
        	for(int j = 0; j<numElem; j++){
        		double loc = 0.0 ;
        		PiVector elemInd = element[neighEle.m_data[j]];
        		PdVector vert0 = vert[elemInd.m_data[locInd.m_data[j]]];
        		PdVector vert1 = vert[elemInd.m_data[(locInd.m_data[j]+1)%3]];
        		PdVector vert2 = vert[elemInd.m_data[(locInd.m_data[j]+2)%3]];
                	      	  
                PdVector diff10 = new PdVector(3);
                PdVector diff21 = new PdVector(3);
                	                	  
                diff10.sub(vert1,vert0);
                diff21.sub(vert2,vert0);
                	                	  
          	// employing the derived local surface normal for the element	                  
                loc = diff10.dot(m_elemNormUp[neighEle.m_data[j]]) + diff21.dot(m_elemNormUp[neighEle.m_data[j]]);
                double areaElem = geom.getAreaOfElement(neighEle.m_data[j]);
                
                m_dirCurvatureTukey.m_data[i] = m_dirCurvatureTukey.m_data[i] + (areaElem*dirCurv.m_data[neighEle.m_data[j]]);
                areaSum = areaSum + areaElem;

                m_vertUpdatedTukey[i].blendBase(m_vertUpdatedTukey[i], loc, m_elemNormUp[neighEle.m_data[j]]);
            }
        	// This is an area-weighted average of the face values over the star of vertex i.
        	m_dirCurvatureTukey.m_data[i] = m_dirCurvatureTukey.m_data[i]/areaSum;
        }
    	geom.makeElementNormals();
        geom.makeVertexNormals();
        geom.update(geom);  
    }

    
    public void faceNormalVec(){
		PgElementSet geom = (PgElementSet)m_geom;
		geom.makeElementNormals();
        int nof = geom.getNumElements();  // number fo Elements/faces 
        
        PgVectorField vf = new PgVectorField(3);
        // vectors are attached to the elements
        vf.setBasedOn(1);
		// Add field to geometry. More than one vector field is possible.
        geom.addVectorField(vf);
        vf.setName("Element Normal");
		// Connect vector field to views.
        vf.setGeometry(geom);
		// Allocate space for vectors and set all vectors to zero.
        vf.setNumVectors(nof);  // Number of possible vectors is fixed.
        for (int i=0; i<nof; i++) {
			// This needs m_elemNormUp filled for all nof faces by one of the normal filters on
			// this geometry.
			vf.setVector(i, this.m_elemNormUp[i]);
        }
        System.out.println(" element normal ");
	}
	/**
	 * Bilateral Filtering for Normal derived spatial weight function;
	 * Vertex Location and updation of the mesh/ surface 
	 * The neighborhood Symmetric N(i)
	 */
   public void bilateralNormalVertexUpdate(){
	   
	   long stTime = new Date().getTime();
	   
	   PgElementSet geom = (PgElementSet)m_geom;		
		int noVert = geom.getNumVertices();
		PdVector[] vert = geom.getVertices();
     
		// bandwidth parameters for the bilateral filtering
		avgDistFace();
    // This is read once before the loop, and bilateralNormal reads it on every iteration.
    m_normalVar = m_normVar.getValue();

	double noi = m_noItera.getValue();
	
	for(int n=0;n < noi; n++ ){	

		bilateralNormal();
		
		// Main loop for vertex location update using the updated normal derived from the bilateral filtering
       	this.vertUpdatefromElem();
       	
       	for(int i = 0; i < noVert; i++){	   
       		// Displacements were all computed from the positions at the start of this iteration,
       		// so here every vertex moves by the same rule regardless of order. With valence 6 the
       		// factor is 1/18.
       		vert[i].blendBase(vert[i], 1.0/(3.0 * this.m_vertFace.m_data[i]), this.m_vertUpdated[i]);     //employing valence z(p) of vertex in updation	 		
        }

		}
	geom.update(geom);
	
	long enTime = new Date().getTime();
	System.out.println(" Done Bilateral Normal running time in ms" + (enTime - stTime));

   }
   
   
	/**
	 * Bilateral Filtering for Normal derived spatial weight function;
	 * Vertex Location and updation of the mesh/ surface 
	 * The neighborhood Symmetric N(i)
	 */
   public void bilateralNormalTukeyVertexUpdate(){
	   	PgElementSet geom = (PgElementSet)m_geom;		
		int noVert = geom.getNumVertices();
		PdVector[] vert = geom.getVertices();
		
        // This must be set before bilateralNormalTukey, which reads it.
        m_normalVar = m_normVar.getValue();

		double noi = m_noItera.getValue();
		
		for(int n=0;n < noi; n++ ){	

			// Each call triangulates, recomputes normals and bandwidths, and fills the Tukey
			// displacement and valence arrays read just below.
			this.bilateralNormalTukey();
			
			// Main loop for vertex location update using the updated normal derived from the bilateral filtering
	       	for(int i = 0; i < noVert; i++){
	       		vert[i].blendBase(vert[i], 1.0/(3.0 * this.m_vertFaceTukey.m_data[i]), this.m_vertUpdatedTukey[i]);     //employing valence z(p) of vertex in updation
	        }

			}
		geom.update(geom);

		System.out.println( " Done Tukey Bilateral Normal ");
   }
   
   /**
 	   *  Error Variation Map 
 		 * 
 		 * @param val
 		 * @return color
 		 */

 		public static Color colorMap(double val) {
 			float h, s, v ;

 			v = 1.0F;
 			// Input is clamped to 0..1 first.
 			if (val < 0.)
 				val = 0.;
 			if (val > 1.)
 				val = 1.;

 			if (val > 0.2) {
 				/* Variation on Hue */
 				h = 1.0F;
 				val -= 0.2;

 				// For val in 0.2..1 this gives 0.75 down to -0.05, and a negative value is shifted
 				// up by one. For example val 0.5 gives s = 0.45.
 				s = (float) (0.75 - val);
 				if (s < 0.0F)
 					s += 1.0F;
 			} else {
 				/* Variation on Saturation */

 			    s = 0.75F;
 				val *= 5.0;

 				// Cubing keeps low values pale. For example val 0.1 becomes 0.5 after scaling,
 				// then 0.125.
 				val = val * val * val;
 				h = (float) val;
 			}
 			// Color.getHSBColor takes hue, saturation and brightness in that order, so s sets the
 			// hue here and h sets the saturation.
 			return Color.getHSBColor(s, h, v);

 		}
 	 
 	  /**
 	 * Coloring vertices by the magnitude of their curvature coefficients
 	 * relative to the characteristic curvature
 	 */
 	public void colorCurv(){    
 		int noVert = ((PgPointSet) m_geom).getNumVertices();
 		PdVector curMag = new PdVector(noVert);

 		// These calls must come before the loop, which reads m_vertCoeff per vertex and divides by
 		// charCurv.
 		vertexValence((PgElementSet) m_geom);		 
 		coeffAMCF(); 		
 		    
 		for(int j =0; j < noVert; j++)
 		{    
 			curMag.m_data[j] = m_vertCoeff[j].length();
 		} 
 		
 		      System.out.println(" avg of max curv at each vertex : " + curMag.average());
 		
 			  for (int i = 0; i < noVert; i++) 
 			  {
 			        ((PgElementSet)this.m_geom).setVertexColor(i, colorMap( curMag.m_data[i] / charCurv) );
 			  }
 			((PgElementSet) m_geom).showVertexColors(true);
 			((PgElementSet) m_geom).showElementColorFromVertices(true);
 			((PgElementSet) m_geom).showElementColors(true);
 			
  		    m_geom.update(m_geom);

 		System.out.println(" Coloring Done :" );
 	}
 	
 	/** 
 	 * Coloring vertices: RED = High Deviation to GREEN = No Deviation
 	 */
 	public void colorVecBased(PdVector input){   		
 		double colorThreshold = m_featureDetect.getValue();
 		// Entry j colors vertex j.
 		int noVertproc = input.getSize();
 		// This scales the caller's vector in place. With a threshold of 0.02, a value of 0.01
 		// becomes 0.5, which gives yellow (255, 255, 0).
 		input.multScalar(1.0/colorThreshold);
 		
 		for(int j =0; j < noVertproc; j++){    
 			int red = 0;
 			int green = 0;
 			double locVar = input.m_data[j];
 			
 			if(locVar <= 0.5){
 				// Values must be non-negative. A negative scaled value makes red negative, and the
 				// Color constructor rejects components outside 0..255.
 				red = (int) (255.0 * (2.0 * locVar ));
 				green = 255;					
 			}
 			else{
 				if(locVar > 1.0){
 					red = 255;
 					green = 0;
 				}
 				else{
 					red = 255;
 					// This covers 0.5 to 1.0, where green falls from 255 to 0. For example 0.75
 					// gives green 127.
 					green = (int) (255.0 *( 2.0 - 2.0 * locVar ));	 
 				}
 			}
 			Color col = new Color(red, green, 0);
 			((PgElementSet) m_geom).setVertexColor(j,col);
 		}
 		
 		((PgElementSet) m_geom).showVertexColors(true);
 		((PgElementSet) m_geom).showElementColorFromVertices(true);
 		((PgElementSet) m_geom).showElementColors(true);
 		m_geom.update(m_geom);

 		 System.out.println(" Color field on the basis of Euclidean distance with same topology ");
 		}

   }
