package zalveRel.SpaceSmooth;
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

/**
 * Filters element normals and moves vertices of m_geomExp. Arrays are sized by m_nov, m_noe and
 * m_noedge, and control values are read when each method is called.
 */
public class PjSpaceSmooth extends PjProject implements ActionListener{

    protected PuDouble m_featureRadius,m_dampingFactor, m_variance, m_multiPurpose;
	
	protected PuInteger m_numIteration;
   
    protected PiVector[] m_elements;
    protected PdVector[] m_elemNormals, m_vertices;
    protected PiVector   m_elemperVert;
    protected int m_nov, m_noe, m_noedge;
    protected PgElementSet m_geomExp; 
    protected  PgVertexStar m_S;
    PdMatrix m_leastSurfElem;     // fitted surface
    PdMatrix [] m_coVarArea;
    /**
     * m_noe is still zero when these initializers run, so these arrays start empty and must be
     * reallocated once the mesh size is known.
     */
    PdVector [] m_elemNormUp = PdVector.realloc(null, m_noe, 3), m_avgElemNormUp = PdVector.realloc(null, m_noe, 3), m_bilElemNormUp = PdVector.realloc(null, m_noe, 3), m_leastElemNormUp, m_vertUpdated, m_laplacian, m_smoothVertNormal, m_noise, m_meanCordinate,  m_diAniLap, m_meanAbsNoise, m_vertStaravgDist;
    PiVector [] m_valence, m_valElem;
    PiVector  m_valNum, m_vertFace;
    PdVector  m_avgLap, m_curvature, m_normNoise, m_noiseAbs;
    protected PdVector [] m_regVector, m_regDir, m_regDirTan;
    PdVector m_centroid, m_avgDistFacet, m_elemArea, m_corner;
    PdVector m_eigValperVert = new PdVector(3), m_eigValperVertWeighted = new PdVector(3);
    double m_normalVar, m_radius, m_dampFactor, m_optThreshold, m_angleThre, m_alpha;
    int[] m_elemStatus;
    PdVector m_bilElem;
    
    /**
     * compute the bilateral normal filtering.
     */
    public void faceNormalBil(){
        m_normalVar = m_variance.getValue();
        m_bilElemNormUp = PdVector.copyNew(m_elemNormals);
        avgDistFace();
       double radius=m_featureRadius.getValue();
        double dampFactor=m_dampingFactor.getValue();
         final int numIterations = m_numIteration.getValue();
        for(int n=0;n <numIterations; n++) {
        // Statuses are reset to −1 before every pass over the elements, but only when the array
        // length matches m_noe; any other array is left untouched.
        if (m_elemStatus != null && m_elemStatus.length == m_noe) {
            for (int i = 0; i < m_noe; i++) {
                m_elemStatus[i] = -1;
	     }}
        for (int i = 0; i < m_noe; i++) {            
            bilElem(m_geomExp, i, radius);
            PdVector oldNormal = PdVector.copyNew(m_bilElem);
            // Reads m_bilElem, which bilElem must have set for element i, adds it scaled by
            // dampFactor, and renormalizes the sum.
            m_bilElemNormUp[i].add(dampFactor,oldNormal);
            m_bilElemNormUp[i].normalize();
		  }
        }
   }
    /**
     * Least Square fitted surface 
     */
    public void leastSquareFace(){
        long stTime = System.currentTimeMillis();
        m_leastElemNormUp = PdVector.realloc(null, m_noe, 3);
        // Replaces any result stored by faceNormalBil with the unfiltered normals, which are shown
        // below as the original field.
        m_bilElemNormUp = PdVector.copyNew(m_elemNormals);
        double radius=m_featureRadius.getValue();
        final int numIterations= m_numIteration.getValue();
        for(int n=0; n < numIterations; n++) {
            if (m_elemStatus != null && m_elemStatus.length == m_noe) {
                for (int i = 0; i < m_noe; i++) {
                 m_elemStatus[i] = -1;
                 }}
        for (int i = 0; i < m_noe; i++) {
            leastSquareSurf(m_geomExp, i, radius);
            PdVector eValue = new PdVector(3);
            PdVector []eVector = PdVector.realloc(null, 3, 3);
            // The eigenvector of the smallest eigenvalue is the direction of least spread of the
            // fitted matrix and is taken as the face normal. Its sign is arbitrary, so it can
            // point opposite to the original normal.
            PnJacobi.computeEigenvectors(m_leastSurfElem, 3, eValue, eVector);
            int minIndex = eValue.indexOfMin();
            PdVector locEigVec= eVector[minIndex];
            m_leastElemNormUp[i]= locEigVec;
         }
		}
        // Each call adds two new fields to the geometry, so repeated calls accumulate fields.
        PgVectorField vf = new PgVectorField(3);
        vf.setBasedOn(1);
        m_geomExp.addVectorField(vf);
        PgVectorField vf_o = new PgVectorField(3);
        vf_o.setBasedOn(1);
        m_geomExp.addVectorField(vf_o);
        // initialize vector field
        vf.setName("Element Normal based on Least Square");
        vf.setGeometry(m_geomExp);
        vf.setNumVectors(m_noe);
        vf_o.setName("Element Normal Original"); 
        vf_o.setGeometry(m_geomExp);  
		vf_o.setNumVectors(m_noe);
        vf.setVectors(m_leastElemNormUp);
        vf_o.setVectors(m_bilElemNormUp); 
        m_geomExp.update(m_geomExp);                                                  
		long enTime = System.currentTimeMillis();
        // Integer division truncates to whole seconds, so runs shorter than one second print 0.
        System.out.println(" Least square method element normal processed  "+((enTime-stTime)/1000)+" seconds");      
    }
    
    /**
     * Bilateral filtering of the element normals.
     */
    public void bilateralNormal(){
        double normalVar = m_variance.getValue(); 
        m_elemNormUp= PdVector.copyNew(m_elemNormals);
        avgDistFace();
        int numIt=m_numIteration.getValue();
        for(int n =0; n<numIt; n++){
         // m_elemNormUp[i] is replaced inside the pass, so later elements in the same pass already
         // read the updated normals of earlier ones, and the result depends on element order.
         for (int i=0;i<m_noe; i++){
            double area, dist_m_weight,normal_weight ;
            double distVar = m_avgDistFacet.m_data[i]; 
            PdVector updateNorm = new PdVector(3);
            PdVector centNorm= m_elemNormUp[i];
            centroidElem(i);
            // Copied because each centroidElem call for a neighbor overwrites m_centroid; loc
            // below is only an alias of that shared vector.
            PdVector centroid = PdVector.copyNew(m_centroid);
            for(int j =0; j<3; j++){
                int vertIndex = m_elements[i].m_data[j];
                // A neighbor that shares an edge with element i lies in the stars of two of its
                // vertices and is summed twice, which gives edge neighbors double weight.
                m_S.makeVertexStar(m_geomExp , vertIndex , m_elemperVert.m_data[vertIndex]);
                PiVector neighEle= m_S.getElement();
                int len = neighEle.getSize();
                for(int k=0; k<len; k++){  
                    if(neighEle.m_data[k]!= i) {
                        PdVector loc= new PdVector(3);
                        centroidElem(neighEle.m_data[k]);
	       				loc=m_centroid;
                        PdVector normDiff = new PdVector(3);	    				
                        PdVector locDiff= new PdVector(3); 
	    				locDiff.sub(centroid, loc);
	    				normDiff.sub(centNorm, m_elemNormUp[neighEle.m_data[k]]);
                        // Both factors are Gaussians that take distVar and normalVar directly as
                        // the variance. A squared distance equal to distVar gives exp(−0.5), about
                        // 0.61.
                        dist_m_weight= Math.exp(-(locDiff.sqrLength())/(2 * distVar));
	    				normal_weight= Math.exp(-(normDiff.sqrLength())/(2 * normalVar));
                        area = m_geomExp.getAreaOfElement(neighEle.m_data[k]);   
                        double totalweight=(dist_m_weight*normal_weight*area);
	    				// Products that underflow below the smallest positive double are skipped
	    				// rather than added.
	    				if (totalweight < Double.MIN_VALUE)continue;
					    PdVector scaleNormal = new PdVector(3);
                        scaleNormal.multScalar(m_elemNormUp[neighEle.m_data[k]],totalweight);
	    				updateNorm.add(scaleNormal);
                    	}
	    			}
	    		}
                // The weights are not normalized, so only the direction of the sum matters and it
                // is rescaled to unit length.
                updateNorm.normalize();     
                m_elemNormUp[i]= updateNorm;
                }
        }
     }     
    
    /**
     * Anisotropic processing
     */
    public void faceNormProcPCA(){
    // In this method m_variance acts as the optimization threshold and m_multiPurpose as the angle
    // threshold, so the same controls mean different things in different methods.
    m_radius=m_featureRadius.getValue();
    m_dampFactor=m_dampingFactor.getValue();
    m_elemArea = new PdVector (m_noe);
    m_optThreshold=m_variance.getValue();
    m_angleThre=m_multiPurpose.getValue();
        //create and add vector field
        PgVectorField vf = new PgVectorField(3);
        vf.setBasedOn(1);
        m_geomExp.addVectorField(vf);
        vf.setName("Element Normal");
        vf.setGeometry(m_geomExp);  
		vf.setNumVectors(m_noe);
        int ite = m_numIteration.getValue();
        m_elemNormUp=PdVector.copyNew(m_elemNormals);
        PdVector edgelen= new PdVector(m_noedge);
        getEdgeLengths(m_geomExp, edgelen, true);
        System.out.println("Average edge lenghts  " +edgelen.average()+ "minimum edge length: "+ edgelen.min());
        for( int n=0; n < ite; n++){ 
            long stTime = System.currentTimeMillis();                                  
        if (m_elemStatus != null && m_elemStatus.length == m_noe) {
            for (int i = 0; i < m_noe; i++) {
             m_elemStatus[i] = -1;
        	}}
   	 faceNormalCovarAnisoOpt();
     faceNormalshapeAnisoOpt();
         long enTime = System.currentTimeMillis();
        System.out.println(" total time taken to compute the Face processed normal: "+(enTime-stTime)+ " in iteration: "+n );
        }
        // The field is filled only once, after all iterations.
        vf.setVectors(m_elemNormUp); 
        vf.showVectorArrows(true);
        m_geomExp.update(m_geomExp);
    }
    
    /**
    * Computes for each vertex an update vector along the processed normals
    * of its adjacent faces.
    */
   public void vertUpdatefromElem(){
       m_vertUpdated = PdVector.realloc(null, m_nov, 3);
       m_vertFace = new PiVector(m_nov);
       for(int i=0; i<m_nov; i++){
           m_S.makeVertexStar(m_geomExp, i, m_elemperVert.m_data[i]);
           PiVector locInd = m_S.getVertexLocInd();
           PiVector neighEle= m_S.getElement();
           int numElem = neighEle.getSize();
           m_vertFace.m_data[i]=numElem;
           for(int j=0; j < numElem; j++){
               double loc=0.0f;
               PiVector elemInd = m_elements[ neighEle.m_data[j]];
               // locInd gives the position of vertex i inside face j, so vert0 is vertex i and
               // vert1 and vert2 are the other two corners in cyclic order.
               PdVector vert0 = m_vertices[ elemInd.m_data[locInd.m_data[j]]];
               PdVector vert1 = m_vertices[ elemInd.m_data[(locInd.m_data[j]+1)%3]];
               PdVector vert2 = m_vertices[ elemInd.m_data[(locInd.m_data[j]+2)%3]];
               PdVector diff10=new PdVector(3);
               PdVector diff21=new PdVector(3);
               diff10.sub(vert1, vert0);
               diff21.sub(vert2, vert0);
               loc=diff10.dot(m_elemNormUp[neighEle.m_data[j]])+ diff21.dot(m_elemNormUp[neighEle.m_data[j]])  ;
               // Adds loc times the processed face normal to the running update, so only the
               // normal component of the offset to each face is kept.
               m_vertUpdated[i].blendBase(m_vertUpdated[i], loc, m_elemNormUp[neighEle.m_data[j]]);
           }
        } 
         m_geomExp.makeElementNormals();}	
    
      public void smoothingUpdate(){
    	  long stTime = System.currentTimeMillis(); 
    	  
    	  m_radius=m_featureRadius.getValue();
    	  m_dampFactor=m_dampingFactor.getValue();
    	  m_elemArea = new PdVector (m_noe);
    	  m_optThreshold=m_variance.getValue();
    	  m_angleThre=m_multiPurpose.getValue();
    	  m_alpha = 0.0f;
 
    	  m_elemNormUp=PdVector.copyNew(m_elemNormals);
    	  int noi= m_numIteration.getValue();
    	  
    	  starValence();
    	  for(int n=0; n < noi;n++ ){
    		  if( m_elemStatus != null && m_elemStatus.length == m_noe) {
    			  for (int i = 0; i < m_noe; i++)
    			      m_elemStatus[i] = -1;

    		  }
    			  
    		 faceNormalCovarAnisoOpt();
    		   vertUpdatefromElem();
    		   for(int i =0; i< m_nov; i++ ){
    			   for (int ii = 0; ii< 3; ii++)
    				   m_vertices[i].m_data[ii] = m_vertices[i].m_data[ii]+ 1.0/ (3*m_vertFace.m_data[i])*(m_vertUpdated[i].m_data[ii]);
    		   }
    		   
    	  }
    	  fitDisplays();
    	  m_geomExp.update(m_geomExp );
    	  long enTime = System.currentTimeMillis();
    	  // Dividing by a double keeps fractions of a second, unlike the integer timings
    	  // elsewhere.
    	  System.out.println(" Covariance based smoothing in  "+(enTime-stTime)/(double)(1000)+" seconds");      
      }
      
      public void smoothingLap(){
    	  m_dampFactor=m_dampingFactor.getValue();
    	  m_alpha = 1.0f;
    	  double noi= m_numIteration.getValue();
    	  for(int n=0; n < noi; n++){ 
    	  }
      }
      
      
      public void smoothCentroidStep() {
	    m_regVector = PdVector.realloc(null, m_nov, 3);
	    m_regDir = PdVector.realloc(null, m_nov, 3);
	    m_regDirTan = PdVector.realloc(null, m_nov, 3);
	    
   	    
	    final PdVector[] normals = PdVector.copyNew(m_geomExp.getVertexNormals());
	    
	    for (int v = 0; v < m_nov; v++) {
		// determine centers of neighbors
		PdVector center = new PdVector(3);
		// The average starts from the vertex's own normal and then adds its neighbors' normals.
		PdVector avgNormal = PdVector.copyNew(m_geomExp.getVertexNormal(v));
		double weight = 0;

		final int linkSize = m_valence[v].getSize();
		for (int j = 0; j < linkSize; j++) {
		    final int w = m_valence[v].getEntry(j);
		    // Neighbors are weighted by their distance to v. For example, neighbors at distances 1
		    // and 3 get weights 0.25 and 0.75 in the center.
		    final double locDist = m_geomExp.getVertex(w).dist(m_geomExp.getVertex(v));
		    weight += locDist;
		    center.add(locDist, m_geomExp.getVertex(w));
		    avgNormal.add(m_geomExp.getVertexNormal(w));
		}

		center.multScalar(1.0/weight);
		avgNormal.normalize();
		 
		// Only the local copy is changed; neighbors keep reading the geometry's unchanged vertex
		// normals.
		normals[v] = avgNormal;
		m_regVector[v] = center;

		// compute update vectors
		m_regDir[v] = PdVector.subNew(center, m_vertices[v]);	 	

		// compute tangential of the directions
		m_regDirTan[v] = PdVector.copyNew(m_regDir[v]);
		// Keeps only the part of the update direction orthogonal to the averaged normal, that is,
		// its tangential component.
		m_regDirTan[v].orthogonalPart(m_regDir[v],normals[v]);
	    } 
   }
      
      public void faceNormalProcBil() {
          long stTime = System.currentTimeMillis(); 
          PgVectorField vf = new PgVectorField(3);
          vf.setBasedOn(1);
          m_geomExp.addVectorField(vf);
          vf.setName("Element Normal");
          vf.setGeometry(m_geomExp);  
   		  vf.setNumVectors(m_noe);
   		  faceNormalBil();
   	      vf.setVectors(m_bilElemNormUp); 
   	      long enTime = System.currentTimeMillis(); 
   	   	  m_geomExp.update(m_geomExp);
          System.out.println(" element normal smoothed in  "+((enTime-stTime)/1000)+" seconds");      
       
      }
      
      public void faceNormalSmooth() {
    	  long stTime = System.currentTimeMillis(); 
    	  PgVectorField vf = new PgVectorField(3);
    	  vf.setBasedOn(1);
    	  m_geomExp.addVectorField(vf);
    	  vf.setName("Area weighted average Element Normal");
    	  vf.setGeometry(m_geomExp);  
    	  vf.setNumVectors(m_noe);
    	  faceNormalAvg();
    	  vf.setVectors(m_avgElemNormUp); 
    	  long enTime = System.currentTimeMillis(); 
    	  m_geomExp.update(m_geomExp);
    	  System.out.println(" element normal smoothed in  "+((enTime-stTime)/1000)+" seconds");          
      }
      public void featureDet(){
    	  double radius= m_featureRadius.getValue();
    	  coVarMat();
    	  //scalar field based on Original geometry
    	  PgVectorField vf = new PgVectorField(1);
    	  PgVectorField vf1 = new PgVectorField(1);
    	  m_geomExp.addVectorField(vf);
    	  m_geomExp.addVectorField(vf1);
    	  vf.setName("Corner visualization");
    	  vf.setGeometry(m_geomExp);  
    	  vf.setNumVectors(m_nov);  
    	  vf1.setName("Edge visualization");
    	  vf1.setGeometry(m_geomExp);  
    	  vf1.setNumVectors(m_nov);  
          for( int i=0; i<m_nov; i++){
              featureEig(m_geomExp,m_elemperVert.m_data[i], i , radius);
              // The eigenvalues are scaled by the third entry. For example, (0.02, 0.3, 1.2)
              // becomes (0.0167, 0.25, 1). Vertices whose third entry is below 0.0001 are skipped
              // and keep the field's initial value.
              double loc= m_eigValperVert.m_data[2];
              if(loc < 0.0001){
                    continue;}
                  m_eigValperVert.multScalar(1.0/loc);
                  vf.setVector(i, m_eigValperVert.m_data[0]);
                  vf1.setVector(i, m_eigValperVert.m_data[1]);
              }
            System.out.println(" Scalar field ");
            m_geomExp.update(m_geomExp);
      }
      
      public void featureDetWeight(){
    	  long stTime = System.currentTimeMillis();
          double radius= m_featureRadius.getValue();
          coVarMatArea();
          // Zero-filled, so vertices skipped by the threshold below keep 0.
          m_corner = new PdVector(m_nov);
          for( int i=0; i<m_nov; i++){
              featureEigWeighted(m_geomExp,m_elemperVert.m_data[i], i , radius);
              double loc= m_eigValperVertWeighted.m_data[2];
              if(loc < 0.0001){
                  continue;}
              m_eigValperVertWeighted.multScalar(1.0/loc);
             m_corner.m_data[i] = m_eigValperVertWeighted.m_data[1];
          }
        m_geomExp.showElementColorFromVertices(true);
        m_geomExp.update(m_geomExp);
        long enTime = System.currentTimeMillis(); 
  	  	System.out.println("Feature Scalar field based on original normals within "+ (enTime-stTime)+" milliseconds");
       
      }
      
      public void featureDetWeightproc(){
    	  long stTime = System.currentTimeMillis();
          m_geomExp.makeElementNormals();
          double radius= m_featureRadius.getValue();
          coVarMatAreaProc();
          m_corner = new PdVector(m_nov);
          for( int i=0; i<m_nov; i++){
              featureEigWeighted(m_geomExp,m_elemperVert.m_data[i], i , radius);
              double loc= m_eigValperVertWeighted.m_data[2];
              if(loc < 0.0001){
                  continue;}
              m_eigValperVertWeighted.multScalar(1.0/loc);
              m_corner.m_data[i] = m_eigValperVertWeighted.m_data[1];
          }
        m_geomExp.showElementColorFromVertices(true);
        m_geomExp.update(m_geomExp);
        long enTime = System.currentTimeMillis(); 
  	  	System.out.println("Feature Scalar field beased on processed normals within "+ (enTime-stTime)+" milliseconds");
       
      }
      
      
      /**
      * Voting Tensor for feature lines and features 
      */
      public void featureNormalVotingTensor() {
    	  PgVectorField vf = new PgVectorField(1);
    	  vf.setBasedOn(0);
    	  m_geomExp.addVectorField(vf);
    	  vf.setName("Feature Line");
    	  vf.setGeometry(m_geomExp);
    	  vf.setNumVectors(m_nov);
    	  coVarMatAreaProc();
    	  for(int i=0; i< m_nov; i++) {
                PdVector eigValue = new PdVector(3);
                PdVector []eigVector = PdVector.realloc(null, 3, 3);
                PnJacobi.computeEigenvectors(m_coVarArea[i], 3, eigValue, eigVector);
                eigValue.sort();
    	  // This is the ratio of the middle sorted eigenvalue to the last one.
    	  vf.setVector(i, eigValue.m_data[1]/eigValue.m_data[2]);
    	  }
      }
       
      public void featureDetWeightprocBil() {
    	  long stTime = System.currentTimeMillis();
          double radius= m_featureRadius.getValue();
          coVarMatAreaProcBil();
          m_corner = new PdVector(m_nov);
          for( int i=0; i<m_nov; i++){
              featureEigWeighted(m_geomExp,m_elemperVert.m_data[i], i , radius);
              double loc= m_eigValperVertWeighted.m_data[2];
              if(loc < 0.0001){
                  continue;}
              m_eigValperVertWeighted.multScalar(1.0/loc);
              m_corner.m_data[i] = m_eigValperVertWeighted.m_data[1];
          }
        m_geomExp.showElementColorFromVertices(true);
        m_geomExp.update(m_geomExp);
        long enTime = System.currentTimeMillis(); 
  	  	System.out.println("Feature Scalar field beased on processed normals using bilateral within "+ (enTime-stTime)+" milliseconds");
      }
      /**
       * Smooth vertex formed by taking avearage of face normal
       */
      
      public void smoothVertNormal(){
    	  m_smoothVertNormal = PdVector.realloc(null, m_nov, 3);
    	  faceNormalCovar();
    	  for(int i=0; i< m_nov;  i++){
    		  m_S.makeVertexStar(m_geomExp , i , m_elemperVert.m_data[i]);
    		  PiVector neighEle= m_S.getElement();
    		  int numEle= neighEle.getSize();  
    		  double totArea=0;
    		  PdVector locNorm = new PdVector(3);
    		  for(int k =0; k< numEle; k++){
    			  double area= m_geomExp.getAreaOfElement(neighEle.m_data[k]);
    			  PdVector loc  = PdVector.copyNew(m_elemNormUp[ neighEle.m_data[k]]);
    			  loc.multScalar(area);
    			  locNorm.add(loc);
    			  totArea = totArea + area;
    		  }
    		  // This division only scales the sum; the direction is fixed by the normalization
    		  // below.
    		  locNorm.multScalar(1.0/totArea);
    		  m_smoothVertNormal[i] = locNorm;
    		  m_smoothVertNormal[i].normalize();
    	  }
      } 
      
      
   }
