package tordaTia;

import java.util.Date;

import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.project.PjWorkshop;
import jvx.util.PuQueue;

/**
* <DT><B>Title:</B><DD> PwRobustDenoising </DD>
* <DT><B>Description:</B><DD> Denoising of surface mesh models.
*  In particular,
* 	1) first filtering element normals using tukey weights
*   in a ball around each element.
*   2) vertex update from the filtered normals.
*   3)  Tangential vector smoothing (using distance weighted centroid of neighbours).
 * </DD>
*/

public class PwRobustDenoising extends PjWorkshop {

	private static final long serialVersionUID = 1L;
	
    /**
     * Geometry as element set.
     */
    protected PgElementSet m_geom2; 
    /**
     * Unlike the other parameters this one is created at declaration, before the constructor
     * registers its listener.
     */
    protected PuDouble m_isoFactor= new PuDouble(" Iso Factor ");
    protected PuDouble m_speedFactor;
    protected PuDouble m_normVar;
    
    /**
     * Number of iterations to do
     */
    protected PuInteger m_noItera;
    
    /**
     * Number of vertices in the form of an integer, hence nov.
     */
    protected int m_nov;

    /**
     * Number of elements in the form of an integer, hence noe
     */
    protected int m_noe;
    
    /**
     * Number of edge in the form of an integer
     */
    protected int m_noedge;
    
    /**
     * Vertices in the form PdVector
     */
    protected PdVector[] m_vertices;
    
    /**
     * Original Vertices in the form PdVector
     */
    protected PdVector[] m_origVertices;
    protected PiVector[] m_elements;
    
    /**
     * Normals of the elements are in the form of PdVector. m_elemNormals: elemetns's normal.
     */
    protected PdVector[] m_elemNormals;
    
    /**
     * indices of the neighbour elements of any elements are in the
      * form of PiVector, hence m_elemNeigh.
     */
    protected PiVector[] m_elemNeigh;
    
    /**
     * one adjacent element per vertex.
     */
    protected PiVector m_elemperVert;
    /**
     * one ring of neighbouring vertices of any vertex are in the
      * form of PiVector, hence m_valence.
     */
    PiVector[] m_valence;
    /**
     * one ring of neighbouring elements of any vertex are in the
      * form of PiVector, hence m_elemValence.
     */
    PiVector[] m_elemValence; 
    /**
     * centroid of any element
     */
    PdVector m_centroid;
    
    /**
     * Elements'  average Distance to its neighbour
     */
    PdVector m_avgDistFacet;
    
    /**
     * Updated vertices in average
     */
    PdVector[] m_vertUpdated;
    
    /**
     * no of neighbouring elements per vertex in the form of PiVector, hence m_vertFace
     */
    PiVector m_vertFace;
    
    /**
     * Updated normals of element in the form of PdVector, hence m_elemNormUp
     */
    PdVector[] m_elemNormUp; 
    
    /**
     * Area of each elements in the form of PdVector, hence m_elemArea
     */
    PdVector m_elemArea;
    /**
     * Vertex area in the form of PdVector, hence m_vertArea
     */
    PdVector m_vertArea;
    
    /**
     * State of each element during the updating 
     */
    int[] m_elemStatus;
    
    /**
     * Queue for breadth first search (BFS) for tukey GNeighbouring
     */
    PuQueue m_queue ;
    
    /**
     * Difference coordinates
     */
    protected PdVector[] m_diffCoord;
    /**
     * Distance weighted centroid of the neighbouring vertices
     */
     protected PdVector[] m_weigtedCenroid;
    
     /**
      * Difference coordinates in the form of tangential part
      */
     protected PdVector[] m_diffCoordTan;
     
     /**
      * Isotropic weight
      */
     double m_sw;
     
     /**
      * Normal Variation
      */
     double m_normalVar;
     
/**
 * Constructor.
 */
 public PwRobustDenoising() {
	super("RoFi");
	m_isoFactor.addUpdateListener(this);
	m_noItera= new PuInteger("Number of Iteration");
	m_noItera.addUpdateListener(this);
	m_normVar= new PuDouble("Range Variation");
	m_normVar.addUpdateListener(this);
	m_speedFactor= new PuDouble("Speed Factor");
	m_speedFactor.addUpdateListener(this);

	// Only the exact class runs init here, so subclasses can finish their fields before
	// initializing.
	if( getClass() == PwRobustDenoising.class) {
		init();
	}
}
/**
 * Initialize parameters.
 */
public void init(){
	super.init();
	m_isoFactor.setDefBounds(0, 10, 0.1, 0.1); 
    m_isoFactor.setDefValue(0.17);
    m_isoFactor.init();
    
    // Iterations range from 0 to 1000. With 0, regBilNormal only recomputes normals.
    m_noItera.setDefBounds(0, 1000, 1, 5); 
    
    m_noItera.setDefValue(100);
    m_noItera.init();
    
    m_normVar.setDefBounds(0, 100, 0.1, 0.1); 
    m_normVar.setDefValue(0.34);
    m_normVar.init();
    
    m_speedFactor.setDefBounds(1, 100, 0.1, 0.1); 
    m_speedFactor.setDefValue(1.4);
    m_speedFactor.init();
   
}

/**
 * Set surface geometry to work with.
 * @param geom surface to work with.
 */
public void setGeometry( PgElementSet geom) {
	super.setGeometry( geom);
	m_geom2 = geom;
	m_nov = m_geom2.getNumVertices();
	m_noe = m_geom2.getNumElements(); 
	m_noedge = m_geom2.getNumEdges();  
	m_vertices = m_geom2.getVertices();
	// copy for reset
	m_origVertices = PdVector.copyNew(m_vertices);
	m_elements = m_geom2.getElements();
	m_elemNeigh = m_geom2.getNeighbours();
	// One adjacent element per vertex is the seed that makeVertexStar needs to walk each vertex
	// star.
	m_elemperVert= PgVertexStar.getElementPerVertex(m_geom2);
	m_geom2.makeElementNormals();
	m_elemNormals = m_geom2.getElementNormals(); 
	m_geom2.makeElementNormals();
	System.out.println( "Number of vertices in the geometry : " + m_nov);
}


public void starValence(){
	PgVertexStar S= new PgVertexStar();
	m_valence=PiVector.realloc(null,m_nov,3);
	m_elemValence=PiVector.realloc(null,m_nov,3);
	for(int k=0; k<m_nov; k++)	{
			// Vertices tagged 14 are skipped and keep the 3-entry vectors created by realloc.
			if(m_geom2.getVertex(k).hasTag(14)){
				continue;}
			else{
			S.makeVertexStar(m_geom2, k,m_elemperVert.m_data[k]);
			PiVector starVertInd=S.getLink(); 
			PiVector starElemInd=S.getElement(); 
			int val=starVertInd.getSize();
			int valElem=starElemInd.getSize();
			m_valence[k]=new PiVector(val);
		    m_elemValence[k]= starElemInd;
			for(int i=0; i<val; i++)
				{
				m_valence[k].m_data[i]=starVertInd.m_data[i];
				}
			for(int i=0; i<valElem; i++)
				{
                m_elemValence[k].m_data[i]=starElemInd.m_data[i];
				}
			
	    }
	}
}

/**
 * The result goes into a new m_centroid on every call. Example: (0,0,0), (3,0,0), (0,3,0) give
 * (1,1,0).
 */
public void centroidElem(PiVector vertIndices)
{
   m_centroid=new PdVector(3);
   int nov=vertIndices.getSize();
    for(int i=0; i<nov; i++){
    m_centroid.add(m_geom.getVertex(vertIndices.m_data[i])); 
    }
    m_centroid.multScalar(1./nov);
}

/**
 * Mean distance from each element's centroid to its neighbours' centroids. Boundary slots (-1) add
 * nothing but still count in the divisor: neighbours at 1 and 2 plus one boundary slot give
 * (1+2)/3 = 1.
 */
public void avgDistFace( ){
	m_avgDistFacet= new PdVector(m_noe);
for(int i=0; i<m_noe; i++)
{
centroidElem( m_elements[i]);
// This reference stays valid because centroidElem assigns a fresh vector instead of overwriting
// this one.
PdVector centroid = m_centroid;
int non=m_elemNeigh[i].getSize();
if(non!=0)
{
double elemDist=0;
	for(int j=0; j<non; j++)
		{
		PdVector loc=new PdVector(3);
		PdVector locDiff= new PdVector(3);
	    if(m_elemNeigh[i].m_data[j]>=0)
	    {
	    PiVector elemNei=m_elements[m_elemNeigh[i].m_data[j]];
	    centroidElem(elemNei);
	    loc=m_centroid;
	    locDiff.sub(centroid,loc);
	    elemDist= elemDist+ locDiff.length();
	    }
		}
m_avgDistFacet. m_data[i]=(double)elemDist/non;
}
}
}

/**
 * Must run after tukeybilateralNormalGneigh, which fills m_elemNormUp and m_elemArea. Per element,
 * ((v1-v0)+(v2-v0))·n equals 3(c-v0)·n for centroid c. So the 1/(3F) scaling in regBilNormal gives
 * the mean of the projections of (c-v) onto the filtered normals.
 */
public void vertUpdatefromElem()
{
PgVertexStar S= new PgVertexStar();
m_vertUpdated=PdVector.realloc(null, m_nov, 3);
m_vertFace= new PiVector(m_nov);
m_vertArea= new PdVector(m_nov);
m_vertArea.setConstant(0.0);
for(int i=0; i<m_nov; i++)
{
	S.makeVertexStar(m_geom2, i, m_elemperVert.m_data[i]);
	PiVector locInd= S.getVertexLocInd();
	PiVector neighEle= S.getElement();
	int numElem= neighEle.getSize();
	m_vertFace.m_data[i]=numElem;
	double locArea=0;
	for(int j=0; j<numElem; j++)
		{ 
		locArea+= m_elemArea.m_data[neighEle.m_data[j]];
		double loc=0;
		PiVector elemInd= m_elements[neighEle.m_data[j]];
		// locInd is read in step with neighEle, so its j-th entry is vertex i's position in
		// element j. The % 3 indexing assumes triangles.
		PdVector vert0=  m_vertices[ elemInd.m_data[locInd.m_data[j]]];
		PdVector vert1=m_vertices[elemInd.m_data[(locInd.m_data[j]+1) % 3]]; 
		PdVector vert2= m_vertices[elemInd.m_data[(locInd.m_data[j]+2) % 3]];
		PdVector diff10=new PdVector(3);
		PdVector diff21=new PdVector(3);
		diff10.sub(vert1 , vert0);
		diff21.sub(vert2 , vert0);
		loc= diff10.dot( m_elemNormUp[neighEle.m_data[j]])+ diff21.dot( m_elemNormUp[neighEle.m_data[j]]);
		m_vertUpdated[i].blendBase( m_vertUpdated[i], loc, m_elemNormUp[neighEle.m_data[j]]);
		}
	m_vertArea.m_data[i]=locArea;
}

m_geom2.makeElementNormals();
m_geom2.makeVertexNormals();
m_geom2.update(m_geom2);	
}


/**
 * Breadth-first search over element adjacency, collecting neighbours whose centroid lies within
 * radius of the seed's centroid. Each neighbour's weight is a Gaussian in centroid distance (sigma
 * = the seed's average neighbour distance), times a Tukey biweight in normal difference, times
 * area.
 */
public void tukeyGneighElem(PgElementSet geom, int startElem, double radius)
{
	// Array to determine belongingness of neighbours to the element ball
	if( m_elemStatus == null || m_elemStatus.length != m_noe ) {
	  // Marks are stamped with the seed index, so the array needs no clearing between seeds. It is
	  // reallocated only when the element count changes.
	  m_elemStatus = new int[m_noe];
	  for( int i = 0; i < m_noe; i++)
	    m_elemStatus[i] = -1;

	}
	m_queue =new PuQueue(100);
	m_queue.enqueue(startElem);
	m_elemStatus[startElem] = startElem;
	// Three slots, so every element may have at most three neighbours.
	boolean[] elemInBall = new boolean[3];
	// Create position and normal variables.
	centroidElem( m_elements[startElem]);	   						//Center point
	// Every element is a seed once, so this fills m_elemArea for all elements, which
	// vertUpdatefromElem relies on.
	m_elemArea.m_data[startElem]= geom.getAreaOfElement(startElem); 
	double distVar= m_avgDistFacet.m_data[startElem]; 				//Average distance 
	PdVector updateNorm=new PdVector(3);	
	PdVector centroid=PdVector.copyNew(m_centroid); 
	// The seed's own normal is only the reference: the seed is marked visited and never enters the
	// sum.
	PdVector centNormal=m_elemNormals[startElem];
	//BFS algorithm
	while (!m_queue.isEmpty() )
	{
		int elemInd = m_queue.extractFirst();								// Get topmost element from the queue and begin processing that one.
		PiVector neighElem = geom.getNeighbour(elemInd);					// Get neighbours of current element.
		int nSize = neighElem.getSize();									//number of neighbour elements
		for(int i = 0; i < nSize; i++){										// For each valid neighbour, 
			   int nInd = neighElem.m_data[i];
			   if(nInd<0) continue;											// Skip missing neighbours
			   centroidElem(m_elements[nInd]);			 					//centroid of neighbour element
			   // Distance is measured from the seed, not from the dequeued element, so the ball
			   // stays centred on the seed.
			   double sqrDistCentroid=centroid.sqrDist(m_centroid);			//distance of centroid from start seed
			   elemInBall[i] = (sqrDistCentroid<radius*radius);				// Determine if neighbour is inside element ball.
			   if(elemInBall[i]){											// If neighbour is inside ball and was not previously processed,...
				   if(m_elemStatus[nInd] == startElem) continue;  			// If element is visited, skip
				   else{
					   PdVector neighNormal=m_elemNormals[nInd];
					   PdVector normDiff=PdVector.subNew(centNormal, neighNormal);
					   double distWeight=Math.exp((double)-sqrDistCentroid/( 2*distVar*distVar ));
					   double normWeight=0;
					   double area;
					   if(normDiff.sqrLength()<=m_normalVar*m_normalVar)
						  normWeight=1*(1-( normDiff.sqrLength()/ (m_normalVar*m_normalVar) ))*(1-( normDiff.sqrLength()/ (m_normalVar*m_normalVar) )); 
					   area= geom.getAreaOfElement(nInd);
					   m_elemArea.m_data[nInd]=area;
					   double totalweight=distWeight* normWeight* area; 
					   PdVector scaleNormal= new PdVector(3); 
					   scaleNormal.multScalar(m_elemNormals[nInd],totalweight);
					   updateNorm.add(scaleNormal);
					   m_queue.enqueue(nInd);												// Add this valid and still unprocessed neighbour to the back of the queue. 
					   m_elemStatus[nInd] = startElem; 							// Set neighbour as visited.
				   }
			   }
			}
	}
	
	updateNorm.normalize();
	m_elemNormUp[startElem]= updateNorm;
}

/**
 * Requires avgDistFace first. Example: a mean element distance of 0.02 gives a ball radius of
 * 2.5*0.02 = 0.05.
 */
public void tukeybilateralNormalGneigh(){
	PgElementSet geom = (PgElementSet)m_geom;
	//create arrays for updated normals and element areas
	m_elemNormUp = PdVector.realloc( (PdVector [])null, m_noe, 3);
	m_elemArea=new PdVector(m_noe); 
	//radius
	double radius= m_avgDistFacet.average();	
	// Iterate thru all elements. 
	for(int i=0;i<m_noe; i++)
	{
		// Filter the normal of element i using the elements in its ball
		tukeyGneighElem(geom,i,2.5*radius);
	}
}
	
/**
 * Needs starValence for the stars and the filtered normals and areas from
 * tukeybilateralNormalGneigh. Neighbours are weighted by edge length, so farther ones pull harder:
 * neighbours at distances 1 and 3 give (1*p1+3*p2)/4.
 */
public void smoothCentroidOnUpdatedNormals()
{
m_weigtedCenroid= PdVector.realloc( (PdVector[])null,m_nov,3);
m_diffCoord= PdVector.realloc( (PdVector[])null, m_nov, 3);
m_diffCoordTan= PdVector.realloc( ( PdVector[])null, m_nov, 3);
for(int i=0; i<m_nov; i++)
	{
    	if(m_geom2.getVertex(i).hasTag(14))
    		continue;
    	PdVector center= new PdVector(3);
    	double weight=0;
    	int linkSize=m_valence[i].getSize();
    	for(int j=0; j<linkSize; j++){
    		int w=m_valence[i].getEntry(j);
    		double locDist= m_geom2.getVertex(w).dist(m_geom2.getVertex(i));
    		weight= weight+ locDist;
    		center.add(locDist,(m_geom2.getVertex(w)));
    	}
    	center.multScalar(1./ weight);
    	m_weigtedCenroid[i]=center;
    	m_diffCoord[i]=PdVector.subNew(center,m_vertices[i]);
    	PdVector vertNormal= new PdVector(3);
    	int elemSize=m_elemValence[i].getSize();
        double sumWeight=0;
    	for(int j=0; j<elemSize; j++)
    		{
    		int indexElem= m_elemValence[i].m_data[j];
    		vertNormal.add(m_elemArea.m_data[indexElem],m_elemNormUp[indexElem]);
    		sumWeight=sumWeight+ m_elemArea.m_data[indexElem];
    		}	
    		
    		// Area-weighted mean of the filtered normals of the vertex star. The tangential part
    		// is the difference coordinate with its component along this normal removed.
    		vertNormal.multScalar(1./sumWeight);
    		m_diffCoordTan[i]=PdVector.copyNew(m_diffCoord[i]);
    		m_diffCoordTan[i].orthogonalPart(m_diffCoord[i],vertNormal);
	}
}
	
public void regBilNormal( )
{	long stTime = new Date().getTime();
	starValence();
	m_sw=m_isoFactor.getValue();
	// This pass only feeds the printout; the loop recomputes it from the current positions every
	// iteration.
	avgDistFace();
	System.out.println( " Average dist Faces "+m_avgDistFacet.average());
	int numIt=m_noItera.getValue();
	m_normalVar=m_normVar.getValue();
	for(int n=0; n<numIt; n++)
	{
	   avgDistFace();
	   tukeybilateralNormalGneigh();
	   vertUpdatefromElem();
	   smoothCentroidOnUpdatedNormals();
	   // All displacements were computed before this loop, so every vertex moves using values from
	   // the start of the iteration.
	   for(int i=0; i<m_nov; i++)
			{
			 m_vertices[i].blendBase(m_vertices[i],1./(3.*m_vertFace.m_data[i]), m_vertUpdated[i]);	
			 m_vertices[i].blendBase(m_vertices[i], m_sw, m_diffCoord[i]);
			 m_vertices[i].blendBase(m_vertices[i], m_sw, m_diffCoordTan[i]);	
			}
			// The smoothing weight decays each iteration: 0.17, 0.119, 0.083, and after 10
			// iterations about 0.0048. It restarts from the slider on each call.
			m_sw=0.7* m_sw;
		// Example: n = 49 with 100 iterations shows 50.0%.
		PsDebug.showStatus( " RoFi Denoising "+ (n+1.)/numIt*100.+"% ...");
			

	}
	m_geom2.makeElementNormals();
	m_geom2.makeVertexNormals();
	m_geom2.update(m_geom2);	
	long enTime = new Date().getTime();
	System.out.println( " Time taken during smoothing in seconds "+ (((double)(enTime-stTime))/1000.));        	
}


/**
 * Circumcentre relative to vertex a, so its length is the circumradius. Triangles with |ab×ac|² <
 * 1e-16 are skipped and count as 0 in the average. For an equilateral triangle Q = 1/√3 ≈ 0.577.
 */
public void circumCentre(){
	PdVector[] circumCentre=PdVector.realloc((PdVector[])null,m_noe,3 );
	PdVector qualityFactor = new PdVector( m_noe);
	for(int i=0; i<m_noe; i++)
		{
		int a= m_elements[i].m_data[0];
		int b= m_elements[i].m_data[1];
		int c= m_elements[i].m_data[2];
		PdVector ab= PdVector.subNew(m_vertices[b], m_vertices[a]);
		PdVector ac= PdVector.subNew(m_vertices[c], m_vertices[a]);
		PdVector abXac= PdVector.crossNew( ab, ac);
		PdVector abXacXab=PdVector.crossNew(abXac,ab);
		PdVector acXabXac=PdVector.crossNew(ac,abXac);
		abXacXab.multScalar(ac.sqrLength());
		acXabXac.multScalar(ab.sqrLength());
		PdVector loc=PdVector.addNew(abXacXab,acXabXac);
		if(abXac.sqrLength()<1.e-16){
			continue; }
		loc.multScalar(1./(2* abXac.sqrLength()));
		circumCentre[i]= loc;
		PdVector bc= PdVector.subNew(m_vertices[c], m_vertices[b]);		
		PdVector length=new PdVector(3);
		length.m_data[0]=ab.length();
		length.m_data[1]=ac.length();
		length.m_data[2]=bc.length();
		length.sort();
		if(length.m_data[0]<1.e-16){
			continue; }
		qualityFactor.m_data[i]= circumCentre[i].length()/length.m_data[0] ;	
	   }
	System.out.println(" Mesh Quality Factor Q: "+qualityFactor.average());	
}
public void reset(){
	// Restores the positions copied in setGeometry and rebuilds the normals from them.
	m_geom2.setVertices(m_origVertices);
	m_geom2.makeElementNormals();
	m_geom2.makeVertexNormals();
	m_geom2.update(m_geom2);
}
public PdVector avgDihedral()
{ 
 int noEdge=((PgElementSet)m_geom).getNumEdges();
 PdVector dihArr= new PdVector(noEdge);
 int counter=0;
 for(int i=0; i<m_noe; i++)
 {
	 int size=m_elements[i].getSize();
	 PiVector neigh= m_elemNeigh[i];
	 PdVector  elemNorm= m_elemNormals[i];
	 for(int j=0; j<size; j++){
		 // Taking only neighbours with a lower index counts each shared edge once. The -1 boundary
		 // marker also passes this test and is dropped on the next line.
		 if( neigh.m_data[j]<i){
 
	     int elemInd= neigh.m_data[j];
	     if(elemInd==-1) {continue;}
	     else {
	        PdVector elemNorm2= m_elemNormals[elemInd];  
	        // Coplanar elements give 180 - 0 degrees, which is π radians.
	        double dihAngle= Math.toRadians(180-PdVector.angle( elemNorm, elemNorm2));
	        dihArr.m_data[counter]= dihAngle;
	        counter++;
	         }
	         }
     }
  }
	System.out.println(" Number of edge : "+noEdge+ " counter value  "+counter  +" average dihedral "+ dihArr.average()); 
 return dihArr;
}

public boolean update(Object event){
	// Parameter changes are only logged. Their values are read when regBilNormal runs, and
	// returning true marks the event handled.
	if(event==m_isoFactor) {
	System.out.println("Isotropic Factor: "+m_isoFactor.getValue());
	return true;}
	if(event==m_noItera) {
	System.out.println("Number of Iteration: "+m_noItera.getValue());
	return true;}
	if(event==m_normVar) {
	System.out.println("Normal variation: "+m_normVar.getValue());
	return true;}
	return super.update(event);
       }
}
