/*
 * Builds a closed polygon mesh of a zome model from a PgZomeSet. Every non-virtual vertex becomes
 * a translated copy of one template ball, and every non-virtual edge becomes a strut whose shape
 * depends on the edge color. The constructor builds the template ball once. computeGeometry then
 * counts the vertices and faces it needs, sizes the workshop's element set, and writes all balls
 * before any strut. Struts read their attachment corners from the balls already written, which is
 * why that order is needed. When m_explodeParam is non-zero, each ball and strut is finally pushed
 * away from the first ball.
 */
package melriRel;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PuCleanMesh;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwCleanMesh;
import jvx.geom.PwModel;
import jvx.geom.PwPlatonic;
import jvx.geom.PwTransform;
import jvx.project.PjWorkshop;

/**
 * Keeps the template ball and the target element set between calls, so computeGeometry can be run
 * again on the same set with a new zome configuration.
 */
public class PwZomeGeom extends PjWorkshop{
	
	// =============================================================================
	// Field space
	// =============================================================================

	/* scaleSphere shrinks the vertices of the ball that replaces the zome vertices */
	/* 2*scaleSphere is the unit length in the zome model */
	double scaleSphere = 0.944;
	
	/* scaleInner shrinks the inner vertices of the ball (for the model with 
	 * more vertices) */
	double scaleInner = 0.6;
	
	/* Length of the pieces that replace the zome edges 
	 * (The length of the pieces is 2*apSomeColor)
	 */
	double m_apRed    = 0.5;
	/**
	 * Half-length of the yellow piece; it enters the yellow strut's offset exactly as m_apRed does
	 * for red.
	 */
	double m_apYellow = 0.5;
	/**
	 * Used differently from red and yellow: the green code moves the attachment face's midpoint to
	 * the point m_apGreen along the edge from the start vertex, and moves the far end by the same
	 * vector in the opposite sense.
	 */
	double m_apGreen  = 1.748;
	
	/* m_numSphereVertices and m_numSphereFaces is the number of vertices and faces in the ball
	 * that replaces the zome vertices. */
	private int m_numSphereVertices = 60; 
	/**
	 * Every ball fills a block of exactly these sizes in the output, so the ball with compact
	 * index k has its vertices from k*m_numSphereVertices and its faces from k*m_numSphereFaces.
	 * The detail ball changes these to 360 and 480.
	 */
	private int m_numSphereFaces = 62;
	
	
	/** The ball replacing the vertices (in local coordinates) */
	private PgElementSet m_ball;
	
	/** The computed element set */
	private PgElementSet m_elementSet;
	
	/** The parameter for "exploding" the zome. */
	protected double m_explodeParam=0.;
	
	/* Index matrices. For each edge direction these hold the indices of the
	 * ball faces where the strut of that direction is attached
	 */
	int[][] m_redInd = {
			{120,122,124,126,128},
			{130,132,134,136,138},
			{160,162,164,166,168},
			{150,152,154,156,158},
			{170,172,174,176,178},
			{230,232,234,236,238},
			{200,202,204,206,208},
			{222,224,226,228,220},
			{190,192,194,196,198},
			{182,184,186,188,180},
			{210,212,214,216,218},
			{142,144,146,148,140}
	};
	/**
	 * Each row lists, in corner order, the even element indices of the outer quads around one ball
	 * face; index+1 is the inner quad built for the same corner by computeBall_detail. Yellow rows
	 * have three corners, and the far end of direction d uses row (d+10)%20, e.g. direction 3
	 * attaches at row 13 on the end ball.
	 */
	int[][] m_yellowInd = {
			{42,44,46},
			{30,32,34},
			{12,14,16},
			{24,26,28},
			{36,38,40},
			{96,98,100},
			{48,50,52},
			{54,56,58},
			{6,8,10},
			{0,2,4},
			{72,74,76},
			{62,64,60},
			{92,94,90},
			{102,104,106},
			{66,68,70},
			{18,20,22},
			{80,82,78},
			{84,86,88},
			{118,114,116},
			{112,108,110}
	};
	/**
	 * Blue rows have four corners, and the far end of direction d uses row (d+15)%30. Blue struts
	 * add no vertices: they join corners of the two balls' faces directly.
	 */
	int[][] m_blueInd = {
			{240,242,244,246},
			{416,418,420,422},
			{320,322,324,326},
			{304,306,308,310},
			{424,426,428,430},
			{336,338,340,342},
			{280,282,284,286},
			{408,410,412,414},
			{312,314,316,318},
			{272,274,276,278},
			{296,298,300,302},
			{328,330,332,334},
			{248,250,252,254},
			{288,290,292,294},
			{432,434,436,438},
			{460,462,456,458},
			{352,354,356,358},
			{388,390,384,386},
			{472,474,476,478},
			{268,270,264,266},
			{392,394,396,398},
			{440,442,444,446},
			{260,262,256,258},
			{380,382,376,378},
			{448,450,452,454},
			{364,366,360,362},
			{400,402,404,406},
			{464,466,468,470},
			{348,350,344,346},
			{368,370,372,374},
	};
	/**
	 * The sixty green rows reuse the twelve pentagon faces of the red table, each row a rotation
	 * of a red row's corners, so several directions share a face but start at a different corner.
	 * The green strut takes corners 2 to 4 of a row for its section, and the far end uses row
	 * (d+30)%60.
	 */
	int[][] m_greenInd = {
			{128,120,122,124,126},
			{130,132,134,136,138},
			{174,176,178,170,172},
			{144,146,148,140,142},
			{160,162,164,166,168},
			{156,158,150,152,154},
			{126,128,120,122,124},
			{136,138,130,132,134},
			{162,164,166,168,160},
			{150,152,154,156,158},
			{170,172,174,176,178},
			{236,238,230,232,234},
			{120,122,124,126,128},
			{134,136,138,130,132},
			{166,168,160,162,164},
			{154,156,158,150,152},
			{172,174,176,178,170},
			{234,236,238,230,232},
			{124,126,128,120,122},
			{138,130,132,134,136},
			{168,160,162,164,166},
			{152,154,156,158,150},
			{176,178,170,172,174},
			{232,234,236,238,230},
			{122,124,126,128,120},
			{132,134,136,138,130},
			{164,166,168,160,162},
			{158,150,152,154,156},
			{178,170,172,174,176},
			{230,232,234,236,238},
			{202,204,206,208,200},
			{222,224,226,228,220},
			{216,218,210,212,214},
			{238,230,232,234,236},
			{190,192,194,196,198},
			{186,188,180,182,184},
			{204,206,208,200,202},
			{226,228,220,222,224},
			{198,190,192,194,196},
			{182,184,186,188,180},
			{210,212,214,216,218},
			{146,148,140,142,144},
			{200,202,204,206,208},
			{228,220,222,224,226},
			{194,196,198,190,192},
			{188,180,182,184,186},
			{218,210,212,214,216},
			{148,140,142,144,146},
			{206,208,200,202,204},
			{224,226,228,220,222},
			{192,194,196,198,190},
			{180,182,184,186,188},
			{214,216,218,210,212},
			{140,142,144,146,148},
			{208,200,202,204,206},
			{220,222,224,226,228},
			{196,198,190,192,194},
			{184,186,188,180,182},
			{212,214,216,218,210},
			{142,144,146,148,140}
	};
	
	
////////
//
// Constructor
//
////////
	
	/**
	 * Constructor of PwZomeGeom
	 * @param name
	 */
	public PwZomeGeom(String name) {
		
		// The ball is computed right after super, so m_numSphereVertices and m_numSphereFaces hold
		// their final values before init or any geometry call can use them.
		super(name);
		
		// compute the ball
		computeBall();
		
		// init runs only when the runtime class is exactly PwZomeGeom, so a subclass constructor
		// does not get this call from here.
		if (getClass() == PwZomeGeom.class)
				init();
	}
	
////////
//
// Set geometry
//
////////	

	/** 
	 * Associate geometry to workshop.
	 */
	@Override
	public void setGeometry( PgGeometry geom) {	
		// Only element sets are accepted, because computeGeometry writes vertices, elements,
		// neighbours and element colors into m_elementSet.
		if ((geom != null) && (geom instanceof PgElementSet)){
			super.setGeometry(geom);
			m_elementSet = (PgElementSet) geom;
			m_elementSet.setName("Zome ElementSet");
		} else {
			// On any other input, including null, nothing is stored and m_elementSet keeps its
			// previous value.
			PsDebug.warning("Geom is not a PgElementSet.");
		}
	}
	
////////
//
// Compute ball
//
////////	

	
	private void computeBall(){
		// The counts are assigned before the builder runs, because the builders size m_ball from
		// them. 360 = 60 outer + 60 inner + 240 inset vertices, and 480 = two quads per face
		// corner.
		boolean bDetail=true;
		if(bDetail){
			m_numSphereVertices = 10*6*6;
			m_numSphereFaces = 480;
			computeBall_detail(); 
		} else {
			m_numSphereVertices = 60; 
			m_numSphereFaces = 62;
			computeBall_convHull();
		}
	}
	
	/**
	 * Builds a one-layer ball from the same projected hull that computeBall_detail uses as its
	 * outer shell.
	 */
	private void computeBall_convHull(){
		m_ball = new PgElementSet(3);
		m_ball.setNumVertices(m_numSphereVertices);
		m_ball.setDimOfElements(4);
		m_ball.setNumElements(m_numSphereFaces);
		m_ball = PwPlatonic.getSolid(4);
		PwTransform.rotate(m_ball, 0.5*Math.PI, 0);
		PwModel.rhombiTruncate(m_ball,0.5,0);
		PuCleanMesh.identifyVertices(m_ball, 0.0001);
		m_ball.projectToSphere(new PdVector(0.,0.,0.),1);
	}
	
	/**
	 * Builds a thick ball: an outer shell of the hull, a smaller inner copy on the same rays, and
	 * for every hull face an inset ring of vertices. Each face corner j then gets two quads, one
	 * from the outer edge to the ring and one from the ring to the inner edge. The 62 faces have
	 * 240 corners in total, so 360 vertices and 480 quads fill the preset sizes exactly.
	 */
	private void computeBall_detail(){
		m_ball = new PgElementSet(3);
		m_ball.setNumVertices(m_numSphereVertices);
		m_ball.setDimOfElements(4);
		m_ball.setNumElements(m_numSphereFaces);
		
		// compute the outer and the inner vertices
		PgElementSet convHull = PwPlatonic.getSolid(4);
		// The rotation fixes how the hull is oriented, and the fixed face numbering in the index
		// tables depends on that orientation.
		PwTransform.rotate(convHull, 0.5*Math.PI, 0);
		PwModel.rhombiTruncate(convHull,0.5,0);
		PuCleanMesh.identifyVertices(convHull, 0.0001);
		// Projecting onto the unit sphere makes scaleSphere the radius of the ball's outer
		// vertices.
		convHull.projectToSphere(new PdVector(0.,0.,0.),1);
		
		int numConvVertices = 60;
		// Outer vertex i and inner vertex i+60 lie on the same ray. With the default scales a unit
		// hull vertex gives an outer length of 0.944 and an inner length of 0.944*0.6 = 0.5664.
		for(int i = 0; i < numConvVertices; i++){
			PdVector vertex = m_ball.getVertex(i);
			vertex.copy(convHull.getVertex(i));
			vertex.multScalar(scaleSphere);
			vertex = m_ball.getVertex(i+numConvVertices);
			vertex.copy(convHull.getVertex(i));
			vertex.multScalar(scaleSphere * scaleInner);
		}
		
		/* the new vertices and elements for every face of the convex hull */
		int nextElementInd = 0;
		int nextVertexInd = 2*numConvVertices;
		int numConvFaces = 62;
		for(int i = 0; i < numConvFaces; i++){
			// The normal is normalized before the dot product, so dot(normal, vertex) is the
			// distance d of the face plane from the center. The resulting vector has length
			// d*scaleSphere*(1-scaleInner), which is the gap between the inner and outer face
			// planes. For d = 0.9 that length is 0.9*0.944*0.4 = 0.33984.
			PdVector normal = convHull.getElementNormal(i);
			PiVector element = convHull.getElement(i);
			PdVector vertex = convHull.getVertex(element.m_data[0]);
			normal.normalize();
			normal.multScalar(PdVector.dot(normal, vertex));
			normal.multScalar(scaleSphere * (1 - scaleInner));
			int elSize = element.getSize();
			for(int j = 0; j < elSize; j++){
				/* the new vertex */
				PdVector newVertex = m_ball.getVertex(nextVertexInd+j);
				newVertex.copy(m_ball.getVertex(element.m_data[j]+numConvVertices));
				newVertex.add(normal);
				
				/* the two new quadrilaterals */
				PiVector newEl0 = m_ball.getElement(nextElementInd+2*j);
				newEl0.m_data[0] = element.m_data[j];					// outer vertex
				newEl0.m_data[1] = element.m_data[(j+1) % elSize];		// outer vertex
				newEl0.m_data[2] = nextVertexInd + (j+1) % elSize;		// new vertex
				newEl0.m_data[3] = nextVertexInd + j;					// new vertex
				PiVector newEl1 = m_ball.getElement(nextElementInd+2*j+1);
				newEl1.m_data[0] = nextVertexInd + j;						// new vertex
				newEl1.m_data[1] = nextVertexInd + (j+1) % elSize;			// new vertex
				newEl1.m_data[2] = numConvVertices + element.m_data[(j+1) % elSize];// inner vertex
				newEl1.m_data[3] = numConvVertices + element.m_data[j];	// inner vertex
			}
			// Ring vertices and quads of consecutive faces are packed one after the other in face
			// order, which fixes the element numbers the tables refer to.
			nextVertexInd += elSize;
			nextElementInd += 2*elSize;
		}
		// Neighbour data is built once here; computeGeometry copies it for every ball and shifts
		// it by the ball's face offset.
		m_ball.makeNeighbour();
	}
	
	
	
////////
//
// Compute Zome Geometry
//
////////	
	
	
	/*
	 * Computes the geometry of this zome model. Fills the vertex- and 
	 * index- set of the geometry of the original zome. Each vertex of 
	 * the zome is replaced by a ball, each non virtual edge of the zome config 
	 * is replaced by a strut joining the two balls. 
	 */
	public PgElementSet computeGeometry(PgZomeSet zomeSet) {
		// An element set already attached to the workshop is reused and resized. Only when none
		// exists is a new one created and registered through setGeometry.
		PgElementSet elSet = m_elementSet;
		if(elSet == null){
			elSet = new PgElementSet(3);
			setGeometry(elSet);
		}
		int nozv = zomeSet.getNumVertices();
		int nop = zomeSet.getNumPolygons();
		
		// Starts as if every zome vertex got a ball. Strut counts are added and virtual vertices
		// subtracted below.
		int nozvg = nozv * m_numSphereVertices; //number of vertices in the original geometry
		int nopg = nozv * m_numSphereFaces; //number of elements of the original geometry
		
		// Analyze the zome set. Count the vertices and elements needed in elSet
		int numRed = 0;
		int numYellow = 0;
		int numBlue = 0;
		int numGreen = 0;
		
		// Counts the non-virtual edges; the explode step later sizes its component table as
		// vertices plus these edges.
		int numNve = nop; //The number of nve (non virtual edges) in the original zome set
		for (int i = 0; i < nop; ++i){
			
			if (zomeSet.edgeIsVirtual(i)){
				numNve--;
				continue;
			} 
			
			int color = zomeSet.getEdgeColor(i);
			// Per strut, red adds 42 faces and 10 vertices, yellow 26 and 6, blue 22 and none,
			// green 40 and 8. Example: two vertices joined by one red edge need 2*360+10 = 730
			// vertices and 2*480+42 = 1002 faces.
			if(color == 0){
				numRed++;
				nopg += 42;
				nozvg += 10;
			} else if(color == 1){
				numYellow++;
				nopg += 26;
				nozvg += 6;
			} else if(color == 2){
				numBlue++;
				nopg += 22;
			} else { 
				numGreen++;
				nopg += 40;
				nozvg += 8;
			}
		}
		for (int i = 0; i < nozv; ++i){
			// A virtual vertex loses its ball only when the set has more than one vertex, so a set
			// with a single vertex still gets one ball even if that vertex is virtual.
			if (zomeSet.vertexIsVirtual(i) && (zomeSet.getNumVertices() > 1)){
				nozvg -= m_numSphereVertices;
				nopg -= m_numSphereFaces;
			}
		}
		int nextElInd = 0, nextVertInd = 0;
		
		/* A vector that gives for each node in the zome set its corresponding 
		 * node in the original geometry */
		PiVector vIndexMap = new PiVector(nozv);
		
		/* Assign the required space to elSet and set all defaults */
		elSet.setNumVertices(nozvg);
		// From here on, every vertex and element index up to these sizes is written exactly once
		// by the ball and strut loops below.
		elSet.setNumElements(nopg);
		elSet.assureElementColors();
		elSet.showElementColors(true);
		
		
		
		/* The color of balls and edges */
		Color white = new Color(255,255,255);
		// Strut colors come from PgZomeSet.EDGE_COLOR indexed by the same color code that
		// getEdgeColor returns, so color 0 is drawn with EDGE_COLOR[0], and so on.
		Color blue 	= PgZomeSet.EDGE_COLOR[2];
		Color red 	= PgZomeSet.EDGE_COLOR[0];
		Color yellow= PgZomeSet.EDGE_COLOR[1];
		Color green = PgZomeSet.EDGE_COLOR[3];
		elSet.showEdges(false);
		
		
		
////////////////////////////////////////////////////////////////////////////////////////////////
//
// At this point the number of elements (nopg) and vertices (nozvg) in the original geometry
// are known. Allocate the required space, add the ball that replaces the vertices and the
// bars which join them.
//
////////////////////////////////////////////////////////////////////////////////////////////////

		int nextMapIndex = 0;
		/* Add the balls replacing the vertices */
		for (int i = 0; i < nozv; ++i){
			
			/* if vertex i is virtual */
			if (zomeSet.vertexIsVirtual(i) && (zomeSet.getNumVertices() > 1)){
				// -1 marks a vertex without a ball; the explode step skips these entries.
				vIndexMap.m_data[i] = -1;
				continue;
			}

			/* if vertex i is nvv (non virtual vertex) */
			vIndexMap.m_data[i] = nextMapIndex;
			nextMapIndex++;

			// add the vertices of the ball
			for (int j = 0; j < m_numSphereVertices; ++j){
				elSet.setVertex(
						vIndexMap.m_data[i] * m_numSphereVertices + j, 
						PdVector.copyNew(m_ball.getVertex(j)));
				// The template ball is centered at the origin, so adding the zome vertex position
				// places the copy around that vertex.
				elSet.getVertex(vIndexMap.m_data[i] * m_numSphereVertices + j).add(zomeSet.getVertex(i));
			}
			
			// add the elements of the ball
			for (int j = 0; j < m_numSphereFaces; ++j){
				elSet.setElement(
						vIndexMap.m_data[i]*m_numSphereFaces + j,
						PiVector.copyNew(m_ball.getElement(j)));
				// Template element entries are local vertex numbers; adding the ball's vertex
				// offset turns them into indices into elSet.
				elSet.getElement(vIndexMap.m_data[i]*m_numSphereFaces + j).add(vIndexMap.m_data[i]*m_numSphereVertices);
				elSet.setNeighbour(
						vIndexMap.m_data[i]*m_numSphereFaces + j,
						PiVector.copyNew(m_ball.getNeighbour(j)));
				// Neighbour entries are face numbers, so they are shifted by the ball's face
				// offset instead.
				elSet.getNeighbour(vIndexMap.m_data[i]*m_numSphereFaces + j).add(vIndexMap.m_data[i]*m_numSphereFaces);
				elSet.setElementColor(vIndexMap.m_data[i]*m_numSphereFaces + j, white);
			}
			// After all balls, nextVertInd and nextElInd point to the first free slots, which the
			// struts fill in edge order.
			nextVertInd += m_numSphereVertices; nextElInd += m_numSphereFaces;
		}
		
		/* Add a strut for every non virtual edge
		 * in the four different colors
		 */
		for (int i = 0; i < nop; ++i){
			
			// Virtual edges get neither a strut nor space: they were skipped in the counting loop,
			// and the explode step skips them the same way.
			if (zomeSet.edgeIsVirtual(i)){
				continue;
			}
			
			/* The color of the edge i, will be useful in the futher analysis */
			int color = zomeSet.getEdgeColor(i);
			
			/* The direction (index of the edge direction table)of edge i */
			int direction = zomeSet.getEdgeDirection(i);
			
			/* The starting and the end vertex of edge i. Useful for any
			 * operations between a vertex and its corresponding ball in
			 * the new geometry
			 */
			int vInd0 = zomeSet.getPolygon(i).m_data[0];
			// These are zome vertex indices. They are turned into ball indices only after the zome
			// positions needed for the strut axis have been read.
			int vInd1 = zomeSet.getPolygon(i).m_data[1];
			
			// The red strut's end rings are the attachment face's outer corners pushed along the
			// edge by offset = (length - 2*scaleSphere - 2*m_apRed)/2. Example: for length 3,
			// offset = (3 - 1.888 - 1)/2 = 0.056.
			if (color == 0){
				
				PdVector dif = PdVector.subNew(zomeSet.getVertex(vInd1), zomeSet.getVertex(vInd0));
				double offset = dif.length();
				offset -= 2*scaleSphere;
				offset -= 2*m_apRed;
				offset /= 2;
				dif.normalize();
				
				
				
				// el0 and el1 are the end caps made from the inner vertices of the two attachment
				// faces. neigh0 and neigh1 are their neighbour lists in numbers local to this
				// strut.
				PiVector el0 = new PiVector(5);
				PiVector el1 = new PiVector(5);
				PiVector neigh0 = new PiVector(5);
				PiVector neigh1 = new PiVector(5);
				
				// From here vInd0 and vInd1 are ball indices, so multiplying by the block sizes
				// gives each ball's vertex and face offsets.
				vInd0 = vIndexMap.m_data[vInd0];
				vInd1 = vIndexMap.m_data[vInd1];
				for (int j = 0; j < 5; ++j){
					// Indices below m_numSphereFaces address the first ball, whose vertex offset
					// is 0, so getElement(k).m_data gives the template's local vertex number,
					// which is then shifted to the wanted ball.
					elSet.setVertex(
							nextVertInd + j, 
							PdVector.blendNew(
									1, 
									(elSet.getVertex(elSet.getElement(m_redInd[direction][j]).m_data[0]+
										vInd0*m_numSphereVertices)),
									offset, dif));
					// The far ring starts from the opposite face of the end ball and is moved back
					// toward the start by the same offset.
					elSet.setVertex(
							nextVertInd + 5 + j,
							PdVector.blendNew(
									1,
									(elSet.getVertex(elSet.getElement(m_redInd[(direction+6)%12][j]).m_data[0]+
										vInd1*m_numSphereVertices)),
									-offset, dif));
					
						
					// The cap takes inner corners in reversed order; reversing the order reverses
					// the face's orientation relative to the ball's faces.
					el0.m_data[4-j] = vInd0*m_numSphereVertices + elSet.getElement(m_redInd[direction][j]+1).m_data[2];
					el1.m_data[4-j] = vInd1*m_numSphereVertices + elSet.getElement(m_redInd[(direction+6)%12][j]+1).m_data[2];
					neigh0.m_data[j] = 1 + (8 - j) % 5;
					neigh1.m_data[j] = 36 + (8 - j) % 5;
					
					/* adding the new elements */
					elSet.setElement(nextElInd+1+j, PiVector.copyNew(elSet.getElement(vInd0*m_numSphereFaces+m_redInd[direction][j]+1)));
					elSet.getElement(nextElInd+1+j).invert();
					elSet.setNeighbour(nextElInd+1+j, new PiVector(1+(j+1)%5, 6+(j), 1+(j+4)%5, 0));
					
					elSet.setElement(nextElInd+6+j, PiVector.copyNew(elSet.getElement(vInd0*m_numSphereFaces+m_redInd[direction][j])));
					elSet.getElement(nextElInd+6+j).invert();
					elSet.setNeighbour(nextElInd+6+j, new PiVector(6+(j+1)%5, 11+(j), 6+(j+4)%5, 1+j));
					
					elSet.setElement(nextElInd+11+j, new PiVector(elSet.getElement(m_redInd[direction][j]).m_data[0]+vInd0*m_numSphereVertices,
							elSet.getElement(m_redInd[direction][j]).m_data[1]+vInd0*m_numSphereVertices, nextVertInd+(j+1)%5, nextVertInd+j));
					elSet.setNeighbour(nextElInd+11+j, new PiVector(11+(j+1)%5, 16+(j), 11+(j+4)%5, 6+j));
					
					elSet.setElement(nextElInd+16+j, new PiVector(nextVertInd + j, nextVertInd+(j+1)%5, nextVertInd+5+(8-j)%5));
					elSet.setNeighbour(nextElInd+16+j, new PiVector(21+(7-j)%5, 21+(8-j)%5, 11+j));
					
					elSet.setElement(nextElInd+21+j, new PiVector(nextVertInd + 5 + j, nextVertInd+5+(j+1)%5, nextVertInd + (8-j)%5));
					elSet.setNeighbour(nextElInd+21+j, new PiVector(16+(7-j)%5, 16+(8-j)%5, 26+j));
					
					elSet.setElement(nextElInd+26+j, new PiVector(elSet.getElement(m_redInd[(direction+6)%12][j]).m_data[0]+vInd1*m_numSphereVertices, 
							elSet.getElement(m_redInd[(direction+6)%12][j]).m_data[1]+vInd1*m_numSphereVertices, nextVertInd+5+(j+1)%5, nextVertInd + 5+j%5));
					elSet.setNeighbour(nextElInd+26+j, new PiVector(26+(j+1)%5, 21+(j), 26+(j+4)%5, 31+j));
					
					elSet.setElement(nextElInd+31+j, PiVector.copyNew(elSet.getElement(vInd1*m_numSphereFaces+m_redInd[(direction+6)%12][j])));
					elSet.getElement(nextElInd+31+j).invert();
					elSet.setNeighbour(nextElInd+31+j, new PiVector(31+(j+1)%5, 26+(j), 31+(j+4)%5, 36+j));
					
					elSet.setElement(nextElInd+36+j, PiVector.copyNew(elSet.getElement(vInd1*m_numSphereFaces+m_redInd[(direction+6)%12][j]+1)));
					elSet.getElement(nextElInd+36+j).invert();
					elSet.setNeighbour(nextElInd+36+j, new PiVector(36+(j+1)%5, 31+(j), 36+(j+4)%5, 41));
				}
				// The caps are written after the loop because all of their corners are filled in
				// only by the last pass.
				elSet.setElement(nextElInd, el0); elSet.setElement(nextElInd+41, el1);
				elSet.setNeighbour(nextElInd, neigh0); elSet.setNeighbour(nextElInd+41, neigh1);
				
				// Adding nextElInd turns every local neighbour number into a global face index.
				// This must happen once and only after all 42 neighbour vectors are set.
				for (int j = 0; j < 42; ++j){
					elSet.getNeighbour(nextElInd+j).add(nextElInd);
					/* set the color */
					elSet.setElementColor(nextElInd+j, red);
				}
				nextVertInd +=10; nextElInd += 42;
				continue;
			} 
			
			else if (color == 1){
				
				// Same construction as red with three corners: 6 ring vertices, and faces laid out
				// as cap, 1–6 inverted copies, 7–9 quads, 10–15 triangles, 16–18 quads, 19–24
				// copies, 25 cap.
				PdVector dif = PdVector.subNew(zomeSet.getVertex(vInd1), zomeSet.getVertex(vInd0));
				double offset = dif.length();
				offset -= 2 * scaleSphere;
				offset -= 2 * m_apYellow;
				offset /= 2;
				dif.normalize();
				
				
				PiVector el0 = new PiVector(3);
				PiVector el1 = new PiVector(3);
				PiVector neigh0 = new PiVector(3);
				PiVector neigh1 = new PiVector(3);
				
				vInd0 = vIndexMap.m_data[vInd0];
				vInd1 = vIndexMap.m_data[vInd1];
				for (int j = 0; j < 3; ++j){
					elSet.setVertex(
							nextVertInd + j, 
							PdVector.blendNew(
									1, 
									(elSet.getVertex(
											elSet.getElement(m_yellowInd[direction][j]).m_data[0]+
											vInd0*m_numSphereVertices)), 
									offset,
									dif));
					elSet.setVertex(
							nextVertInd + 3 + j,
							PdVector.blendNew(
									1,
									(elSet.getVertex(
											elSet.getElement(m_yellowInd[(direction+10)%20][j]).m_data[0]+
											vInd1*m_numSphereVertices)),
									-offset,
									dif));
						
					// Cap entries come from inner corners in reverse order, exactly as in the red
					// branch.
					el0.m_data[2-j] = vInd0*m_numSphereVertices + elSet.getElement(m_yellowInd[direction][j]+1).m_data[2];
					el1.m_data[2-j] = vInd1*m_numSphereVertices + elSet.getElement(m_yellowInd[(direction+10)%20][j]+1).m_data[2];
					neigh0.m_data[j] = 1+(4-j)%3;
					neigh1.m_data[j] = 22+(4-j)%3;
					
					/* adding the new elements */
					elSet.setElement(nextElInd+1+j, PiVector.copyNew(elSet.getElement(vInd0*m_numSphereFaces+m_yellowInd[direction][j]+1)));
					elSet.getElement(nextElInd+1+j).invert();
					elSet.setNeighbour(nextElInd+1+j, new PiVector(1+(j+1)%3, 4+(j), 1+(j+2)%3, 0));
					
					elSet.setElement(nextElInd+4+j, PiVector.copyNew(elSet.getElement(vInd0*m_numSphereFaces+m_yellowInd[direction][j])));
					elSet.getElement(nextElInd+4+j).invert();
					elSet.setNeighbour(nextElInd+4+j, new PiVector(4+(j+1)%3, 7+(j), 4+(j+2)%3, 1+j));
					
					elSet.setElement(nextElInd+7+j, new PiVector(
							elSet.getElement(m_yellowInd[direction][j]).m_data[0]+vInd0*m_numSphereVertices,
							elSet.getElement(m_yellowInd[direction][j]).m_data[1]+vInd0*m_numSphereVertices,
							nextVertInd+(j+1)%3, nextVertInd+j));
					elSet.setNeighbour(nextElInd+7+j, new PiVector(7+(j+1)%3, 10+(j), 7+(j+2)%3, 4+j));

					elSet.setElement(nextElInd+10+j, new PiVector(nextVertInd + j, nextVertInd+(j+1)%3, nextVertInd+3+(5-j)%3));
					elSet.setNeighbour(nextElInd+10+j, new PiVector(13+(4-j)%3, 13+(2-j)%3, 7+j));
					
					elSet.setElement(nextElInd+13+j, new PiVector(nextVertInd + 3 + j, nextVertInd+3+(j+1)%3, nextVertInd + (5-j)%3));
					elSet.setNeighbour(nextElInd+13+j, new PiVector(10+(4-j)%3, 10+(2-j)%3, 16+j));
					
					elSet.setElement(nextElInd+16+j, new PiVector(
							elSet.getElement(m_yellowInd[(direction+10)%20][j]).m_data[0]+vInd1*m_numSphereVertices, 
							elSet.getElement(m_yellowInd[(direction+10)%20][j]).m_data[1]+vInd1*m_numSphereVertices, 
							nextVertInd+3+(j+1)%3, nextVertInd + 3+j%3));
					elSet.setNeighbour(nextElInd+16+j, new PiVector(16+(j+1)%3, 13+(j), 16+(j+2)%3, 19+j));
					
					elSet.setElement(nextElInd+19+j, PiVector.copyNew(elSet.getElement(vInd1*m_numSphereFaces+m_yellowInd[(direction+10)%20][j])));
					elSet.getElement(nextElInd+19+j).invert();
					elSet.setNeighbour(nextElInd+19+j, new PiVector(19+(j+1)%3, 16+(j), 19+(j+2)%3, 22+j));
					
					elSet.setElement(nextElInd+22+j, PiVector.copyNew(elSet.getElement(vInd1*m_numSphereFaces+m_yellowInd[(direction+10)%20][j]+1)));
					elSet.getElement(nextElInd+22+j).invert();
					elSet.setNeighbour(nextElInd+22+j, new PiVector(22+(j+1)%3, 19+(j), 22+(j+2)%3, 25));

				}
				elSet.setElement(nextElInd, el0); elSet.setElement(nextElInd+25, el1);
				elSet.setNeighbour(nextElInd, neigh0); elSet.setNeighbour(nextElInd+25, neigh1);
				for (int j = 0; j < 26; ++j){
					elSet.getNeighbour(nextElInd+j).add(nextElInd);
					/* set the color */
					elSet.setElementColor(nextElInd+j, yellow);
				}
				nextVertInd +=6; nextElInd += 26;
				continue;
			} 
			
			else if (color == 2){
				
	
				// Blue faces: 0 cap, 1–8 inverted copies at the start ball, 9–12 quads spanning
				// directly between the two balls, 13–20 inverted copies at the end ball, 21 cap.
				// The strut's length is therefore just the gap between the balls.
				PiVector el0 = new PiVector(4);
				PiVector el1 = new PiVector(4);
				PiVector neigh0 = new PiVector(4);
				PiVector neigh1 = new PiVector(4);
				
				vInd0 = vIndexMap.m_data[vInd0];
				vInd1 = vIndexMap.m_data[vInd1];
				for (int j = 0; j < 4; ++j){					
					// There is no ring here, so only the caps and the copied quads reference inner
					// corners.
					el0.m_data[3-j] = vInd0*m_numSphereVertices + elSet.getElement(m_blueInd[direction][j]+1).m_data[2];
					el1.m_data[3-j] = vInd1*m_numSphereVertices + elSet.getElement(m_blueInd[(direction+15)%30][j]+1).m_data[2];
					neigh0.m_data[j] = 1+(6-j)%4;
					neigh1.m_data[j] = 17+(6-j)%4;
					
					/* adding the new elements */
					elSet.setElement(nextElInd+1+j, PiVector.copyNew(elSet.getElement(vInd0*m_numSphereFaces+m_blueInd[direction][j]+1)));
					elSet.getElement(nextElInd+1+j).invert();
					elSet.setNeighbour(nextElInd+1+j, new PiVector(1+(j+1)%4, 5+(j), 1+(j+3)%4, 0));
					
					elSet.setElement(nextElInd+5+j, PiVector.copyNew(elSet.getElement(vInd0*m_numSphereFaces+m_blueInd[direction][j])));
					elSet.getElement(nextElInd+5+j).invert();
					elSet.setNeighbour(nextElInd+5+j, new PiVector(5+(j+1)%4, 9+(j), 5+(j+3)%4, 1+j));

					// Corner j of the start face is paired with corner (6-j)%4 of the end face.
					// The opposite face runs its corners in the reverse sense, e.g. j = 0 pairs
					// with 2 and j = 1 with 1.
					elSet.setElement(nextElInd+9+j, new PiVector(elSet.getElement(m_blueInd[direction][j]).m_data[0]+vInd0*m_numSphereVertices,
							elSet.getElement(m_blueInd[direction][j]).m_data[1]+vInd0*m_numSphereVertices,
							elSet.getElement(m_blueInd[(direction+15)%30][(6-j)%4]).m_data[0]+vInd1*m_numSphereVertices,
							elSet.getElement(m_blueInd[(direction+15)%30][(6-j)%4]).m_data[1]+vInd1*m_numSphereVertices));
					elSet.setNeighbour(nextElInd+9+j, new PiVector(9+(j+1)%4, 13+(6-j)%4, 9+(j+3)%4, 5+j));
					
					elSet.setElement(nextElInd+13+j, PiVector.copyNew(elSet.getElement(vInd1*m_numSphereFaces+m_blueInd[(direction+15)%30][j])));
					elSet.getElement(nextElInd+13+j).invert();
					elSet.setNeighbour(nextElInd+13+j, new PiVector(13+(j+1)%4, 9+(6-j)%4, 13+(j+3)%4, 17+j));

					
					elSet.setElement(nextElInd+17+j, PiVector.copyNew(elSet.getElement(vInd1*m_numSphereFaces+m_blueInd[(direction+15)%30][j]+1)));
					elSet.getElement(nextElInd+17+j).invert();
					elSet.setNeighbour(nextElInd+17+j, new PiVector(17+(j+1)%4, 13+(j), 17+(j+3)%4, 21));

				}
				// Caps are placed at local faces 0 and 21, matching the neighbour numbers used
				// above.
				elSet.setElement(nextElInd, el0); elSet.setElement(nextElInd +21, el1);
				elSet.setNeighbour(nextElInd, neigh0); elSet.setNeighbour(nextElInd+21, neigh1);
				for (int j = 0; j < 22; ++j){
					elSet.getNeighbour(nextElInd+j).add(nextElInd);
					/* set the color */
					elSet.setElementColor(nextElInd+j, blue);
				}
				nextElInd += 22;
				continue;
			} 
			
			else {
				
////////////////////////////////////////////////////////////////////////////////////////////////
//
// For each green edge in the original zome geometry, add a strut between the two balls
//
////////////////////////////////////////////////////////////////////////////////////////////////
				
				/**
				 *  Compute the translation vector that moves the attachment faces
				 *  of the balls to the end positions of the strut
				 */
				PdVector dif = PdVector.subNew(zomeSet.getVertex(vInd1), zomeSet.getVertex(vInd0));
				// The unit direction times m_apGreen, plus the start vertex position, gives the
				// target point for the face midpoint.
				dif.normalize();
				dif.multScalar(m_apGreen);
				
				PiVector el0 = new PiVector(5);
				PiVector el1 = new PiVector(5);
				PiVector neigh0 = new PiVector(5);
				PiVector neigh1 = new PiVector(5);
				PdVector center0 = zomeSet.getVertex(vInd0);
				dif.add(center0);

				
				vInd0 = vIndexMap.m_data[vInd0];
				vInd1 = vIndexMap.m_data[vInd1];
				
				// fCenter is the midpoint of outer corners 2 and 4 of the start attachment face,
				// taken on the already placed ball.
				PdVector fCenter = PdVector.blendNew(0.5, (elSet.getVertex(
										elSet.getElement(m_greenInd[direction][2]).m_data[0]+
									vInd0*m_numSphereVertices)), 
						0.5, (elSet.getVertex(
									elSet.getElement(m_greenInd[direction][4]).m_data[0]+
									vInd0*m_numSphereVertices)));
				// dif is now the translation that moves fCenter onto the target point.
				dif.sub(fCenter);

				// Corners 2, 3 and 4 of each attachment face are moved to form three of four
				// section vertices. The start end is moved by +dif and the far end by -dif.
				for (int j = 0; j < 3; ++j){
					elSet.setVertex(
							nextVertInd + j, 
							(PdVector.addNew(
											elSet.getVertex(
													elSet.getElement(m_greenInd[direction][2+j]).m_data[0]+
													vInd0*m_numSphereVertices), 
											dif)));
					elSet.setVertex(
							nextVertInd + 4 + j,
							PdVector.subNew(
									elSet.getVertex(
											elSet.getElement(m_greenInd[(direction+30)%60][2+j]).m_data[0]+
											vInd1*m_numSphereVertices),
									dif));
				}
				// The fourth section vertex is v0 - v1 + v2, which completes a parallelogram.
				// Example: v0=(0,0,0), v1=(1,0,0), v2=(1,1,0) gives (0,1,0).
				elSet.setVertex(nextVertInd+3, PdVector.subNew(elSet.getVertex(nextVertInd), elSet.getVertex(nextVertInd+1)));
				elSet.getVertex(nextVertInd+3).add(elSet.getVertex(nextVertInd+2));
				elSet.setVertex(nextVertInd+7, PdVector.subNew(elSet.getVertex(nextVertInd+4), elSet.getVertex(nextVertInd+5)));
				elSet.getVertex(nextVertInd+7).add(elSet.getVertex(nextVertInd+6));
					
				// Green faces: 0 cap, 1–10 inverted copies at the start ball, 11–17 faces joining
				// the pentagon to the section, 18–21 the tube, 22–28 the joining faces at the end,
				// 29–38 copies at the end ball, 39 cap.
				for (int j = 0; j < 5; ++j){
					el0.m_data[4-j] = vInd0*m_numSphereVertices + elSet.getElement(m_greenInd[direction][j]+1).m_data[2];
					el1.m_data[4-j] = vInd1*m_numSphereVertices + elSet.getElement(m_greenInd[(direction+30)%60][j]+1).m_data[2];
					neigh0.m_data[j] = 1 + (8 - j) % 5;
					neigh1.m_data[j] = 34 + (8 - j) % 5;
					
					/* adding the new elements */
					elSet.setElement(nextElInd+1+j, PiVector.copyNew(elSet.getElement(vInd0*m_numSphereFaces+m_greenInd[direction][j]+1)));
					elSet.getElement(nextElInd+1+j).invert();
					elSet.setNeighbour(nextElInd+1+j, new PiVector(1+(j+1)%5, 6+(j), 1+(j+4)%5, 0));
					
					elSet.setElement(nextElInd+6+j, PiVector.copyNew(elSet.getElement(vInd0*m_numSphereFaces+m_greenInd[direction][j])));
					elSet.getElement(nextElInd+6+j).invert();
						
					// Corners 2 and 3 border the quads 11 and 12. The other corners border the
					// triangles 15 to 17, so their neighbour entry differs.
					if ( j == 2 || j == 3 )
						elSet.setNeighbour(nextElInd+6+j, new PiVector(6+(j+1)%5, 9+(j), 6+(j+4)%5, 1+j));
					else 
						elSet.setNeighbour(nextElInd+6+j, new PiVector(
								6+(j+1)%5, 15+(j+1)%5, 6+(j+4)%5, 1+j));
	
					elSet.setElement(nextElInd+29+j, PiVector.copyNew(elSet.getElement(vInd1*m_numSphereFaces+m_greenInd[(direction+30)%60][j])));
					elSet.getElement(nextElInd+29+j).invert();
						
					if ( j == 2 || j == 3 )
						elSet.setNeighbour(nextElInd+29+j, new PiVector(29+(j+1)%5, 20+(j), 29+(j+4)%5, 34+j));
					else 
						elSet.setNeighbour(nextElInd+29+j, new PiVector(
								29+(j+1)%5, 26+(j+1)%5, 29+(j+4)%5, 34+j));

					elSet.setElement(nextElInd+34+j, PiVector.copyNew(elSet.getElement(vInd1*m_numSphereFaces+m_greenInd[(direction+30)%60][j]+1)));
					elSet.getElement(nextElInd+34+j).invert();
					elSet.setNeighbour(nextElInd+34+j, new PiVector(34+(j+1)%5, 29+(j), 34+(j+4)%5, 39));
				}
				elSet.setElement(nextElInd, el0); elSet.setElement(nextElInd+39, el1);
				elSet.setNeighbour(nextElInd, neigh0); elSet.setNeighbour(nextElInd+39, neigh1);

				// Quads 11–12 and 22–23 join the edges of corners 2 and 3 to the section edges;
				// triangles 13–14 and 24–25 join corners 0 and 1.
				for (int j = 0; j < 2; ++j){
					elSet.setElement(
							nextElInd+11+j, new PiVector(
									vInd0*m_numSphereVertices + elSet.getElement(m_greenInd[direction][2+j]).m_data[0], 
									vInd0*m_numSphereVertices + elSet.getElement(m_greenInd[direction][2+j]).m_data[1],
									nextVertInd+1+j, nextVertInd+j));
					elSet.setNeighbour(nextElInd+11+j, new PiVector(12+3*j, 18+j, 17-6*j, 8+j));
					
					elSet.setElement(
							nextElInd+13+j, new PiVector(
									vInd0*m_numSphereVertices + elSet.getElement(m_greenInd[direction][j]).m_data[0], 
									nextVertInd+(3+j)%4, nextVertInd+2+j));
					elSet.setNeighbour(nextElInd+13+j, new PiVector(20+j, 15+j, 16+j));
					
					
					elSet.setElement(
							nextElInd+22+j, new PiVector(
									vInd1*m_numSphereVertices + elSet.getElement(m_greenInd[(direction+30)%60][2+j]).m_data[0], 
									vInd1*m_numSphereVertices + elSet.getElement(m_greenInd[(direction+30)%60][2+j]).m_data[1],
									nextVertInd+5+j, nextVertInd+4+j));
					elSet.setNeighbour(nextElInd+22+j, new PiVector(23+3*j, 21-j, 28-6*j, 31+j));

					elSet.setElement(
							nextElInd+24+j, new PiVector(vInd1*m_numSphereVertices + elSet.getElement(m_greenInd[(direction+30)%60][j]).m_data[0], 
									nextVertInd+4+(3+j)%4, nextVertInd+6+j));
					elSet.setNeighbour(nextElInd+24+j, new PiVector(19-j, 26+j, 27+j));
				}
				
				// Triangles 15–17 and 26–28 fan the remaining pentagon edges, corners 4, 0 and 1,
				// onto single section vertices.
				for (int j = 0; j < 3; ++j){
					elSet.setElement(nextElInd+15+j, new PiVector(
							vInd0*m_numSphereVertices + elSet.getElement(m_greenInd[direction][(j+4)%5]).m_data[0],
							vInd0*m_numSphereVertices + elSet.getElement(m_greenInd[direction][(j+4)%5]).m_data[1],
							nextVertInd + (2+j)%4));
					elSet.setElement(nextElInd+26+j, new PiVector(
							vInd1*m_numSphereVertices + elSet.getElement(m_greenInd[(direction+30)%60][(j+4)%5]).m_data[0],
							vInd1*m_numSphereVertices + elSet.getElement(m_greenInd[(direction+30)%60][(j+4)%5]).m_data[1],
							nextVertInd + 4 + (2+j)%4));
				}
				// These fan triangles have fixed neighbours that don't follow the j pattern, so
				// they are listed one by one.
				elSet.setNeighbour(nextElInd+15, new PiVector(13, 12, 10)); 
				elSet.setNeighbour(nextElInd+16, new PiVector(14, 13, 6)); 
				elSet.setNeighbour(nextElInd+17, new PiVector(11, 14, 7)); 
				elSet.setNeighbour(nextElInd+26, new PiVector(24, 23, 33)); 
				elSet.setNeighbour(nextElInd+27, new PiVector(25, 24, 29)); 
				elSet.setNeighbour(nextElInd+28, new PiVector(22, 25, 30)); 
				
				// The four tube quads join section edge j at the start to the matching reversed
				// edge at the end.
				for(int j = 0; j < 4; j++){
					elSet.setElement(nextElInd + 18 + j, new PiVector(
							nextVertInd + j, 
							nextVertInd+(j+1)%4, 
							nextVertInd + 4 + (7-j)%4, 
							nextVertInd + 4 + (8-j)%4));
					elSet.setNeighbour(nextElInd+18+j, new PiVector(
							18 + (1+j)%4, 
							25 - j, 
							18 + (3+j)%4, 
							11 + (j)));
				}
				
				// All 40 local neighbour numbers are shifted to global ones in one pass, as for
				// the other colors.
				for (int j = 0; j < 40; ++j){
					elSet.getNeighbour(nextElInd+j).add(nextElInd);
					/* set the color */
					elSet.setElementColor(nextElInd+j, green);
				}
				nextVertInd +=8; nextElInd += 40;
			}
		}
		// Struts use ball vertices directly, so a ball vertex can belong to two separate closed
		// surfaces. The split runs only after every piece is written.
		PwCleanMesh.splitNonManifoldVertices(elSet);
		
		// Exploding moves each component, meaning a ball or a strut, by m_explodeParam times the
		// offset of its center from the first ball's center.
		if(m_explodeParam!=0.){
			// compute the component index of every element
			PiVector elToComponent = new PiVector(nopg);
				
			//compute the center of every component
			PdVector[] componentCenter = PdVector.realloc(
					null, 
					nozv + numNve,
					3);
			
			// for every vertex of the original zome set
			for(int i = 0; i < nozv;i++){
				// Balls are components 0 to nextMapIndex-1, matching their compact index; their
				// center is the zome vertex position.
				if(vIndexMap.m_data[i] == -1) continue; //if vertex i is virtual
				for(int j = 0; j < m_numSphereFaces; j++){
					elToComponent.m_data[vIndexMap.m_data[i]*m_numSphereFaces+j] = vIndexMap.m_data[i];
					componentCenter[vIndexMap.m_data[i]].copy(zomeSet.getVertex(i));
				}
			}

			// next freespace for elements and component
			nextElInd = nextMapIndex*m_numSphereFaces;
			// Struts take the following component numbers in edge order, the same order in which
			// their faces were written.
			int nextComponentIndex = nextMapIndex;
			
			// for every polygon of the original configuration
			for(int i = 0; i < nop; i++){
				
				// if the i-th piece is virtual
				if (zomeSet.edgeIsVirtual(i)) continue;
					
				// the color of the i-th edge
				int color = zomeSet.getEdgeColor(i);
					
				// The starting and the end vertex of edge i
				int vInd0 = zomeSet.getPolygon(i).m_data[0];
				// A strut's center is the midpoint of the two zome vertices it joins.
				int vInd1 = zomeSet.getPolygon(i).m_data[1];
					
				// center of the current component
				componentCenter[nextComponentIndex].blend(0.5, zomeSet.getVertex(vInd0), 0.5, zomeSet.getVertex(vInd1));
				
				//init. the component index of the added elements
				if (color == 0){
					for(int j = 0; j < 42; j++)
						elToComponent.m_data[nextElInd+j] = nextComponentIndex;
					nextElInd += 42;
				} 
				
				else if (color == 1){
					for(int j = 0; j < 26; j++)
						elToComponent.m_data[nextElInd+j] = nextComponentIndex;
					nextElInd += 26;
				}
				else if (color == 2){
					for(int j = 0; j < 22; j++)
						elToComponent.m_data[nextElInd+j] = nextComponentIndex;
					nextElInd += 22;
				}
				else {
					for(int j = 0; j < 40; j++)
						elToComponent.m_data[nextElInd+j] = nextComponentIndex;
					nextElInd += 40;
				}
				nextComponentIndex++;
			}


			// compute the component index of every vertex
			int nv = elSet.getNumVertices();
			// A vertex takes the component of the last element that uses it. The loop covers every
			// written face up to nextElInd.
			PiVector vertexToComponent = new PiVector(nv);
			for(int i=0;i<nextElInd;i++){
				PiVector el = elSet.getElement(i);
				int elSize = el.getSize();
				for(int j=0;j<elSize;j++)
					vertexToComponent.m_data[el.m_data[j]] = elToComponent.m_data[i];
			}
			
			// Runs from high to low so that componentCenter[0] is subtracted from all others
			// before it is itself reduced to zero. An ascending loop would subtract zero from
			// every later center.
			for(int i = nextComponentIndex - 1; i >= 0; i--){
				componentCenter[i].sub(componentCenter[0]);
			}
			
			// now move the vertices of the elementSet
			for(int i = 0; i < nv; i++ ){
				// Each vertex is shifted by m_explodeParam times its component's center offset.
				// Example: with 0.5 and an offset of (2,0,0), every vertex of that component moves
				// by (1,0,0), while the first ball stays in place.
				PdVector ve 	= elSet.getVertex(i);
				PdVector comCenter = componentCenter[vertexToComponent.m_data[i]];
				ve.blendBase(elSet.getVertex(i), m_explodeParam, comCenter);
			}
		}
		// Normals are computed last, after every vertex has reached its final position.
		elSet.makeElementNormals();
		return elSet;
	}
}
