package dev.denoising.SmoothOp;

import dev.denoising.Box.PjBox;
import dev.denoising.Box.boxComparator;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.Date;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.project.PjProject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.numeric.PnSparseMatrix;
import jvx.util.PuAVLTree;

/** 
 *   A project to perform smoothing operations of different categories on the
 *   working geometry of the project.
 */
public class PjSmoothOp extends PjProject implements ActionListener {

	/** 
	 *   Dihedral angles of the mesh.
	 */
	protected PdVector m_dihArr;
	/** 
	 *   High frequency component per vertex.
	 */
	protected PdVector m_highFreqComp;
	protected PgElementSet  m_geom2;    
	/** 
	 *   Application specific member: threshold of the color scale.
	 */
	protected PuDouble m_colorThreshold;
	/** 
	 *   Application specific member: width of step for iterations.
	 */
	protected PuDouble m_stepWidth;
	/** 
	 *   Application specific member: normal variance.
	 */
	protected PuDouble m_normVar;
	/** 
	 *   Application specific member: number of iterations.
	 */
	protected PuInteger m_noItera;
	/** 
	 *   Length of the Laplacian per vertex.
	 */
	protected PdVector m_magLap;
	protected PdVector[] m_laplacian;
	protected int m_nov;
	protected PdVector[] m_vertices;
	PiVector[]	m_valence;            
	PdVector[] m_vertStaravgDist;
	PdVector m_vertUpdated[];
	PiVector m_vertFace;
	double m_normalVar;
	PdVector m_angleError;
	PdVector m_vertUpdatedTukey[];
	PiVector m_vertFaceTukey;
	protected PdVector[] m_regDir2;
	protected PdVector[] m_regVector;
	protected PdVector[] m_regDir;
	PdVector m_diffLength;
	PdVector[] m_gausslaplacian;
	/** 
	 *   Uniform Laplacian operator matrix.
	 */
	PnSparseMatrix m_lapOp;
	double m_sw;
	PiVector[] m_edgeConn;

	/** 
	 *   Computes one regularization step: every vertex is moved towards the
	 *   distance weighted centroid of its link, and the resulting displacement
	 *   and its part orthogonal to the averaged normal are stored.
	 */
	public void smoothCentroidStepForL0() {
			
		PdVector centerForL0 = null;
		PdVector normal = null;
		PdVector direction = null;
		double dihAngle = m_dihArr.average();
		// The blend weight is the inverse of twice the average dihedral angle; an average of 0.5
		// gives 1.0, which moves a vertex onto its centroid, and flatter meshes give weights above
		// 1.
		double sw = (1.0/(2*dihAngle));
		m_regVector =   PdVector.realloc(null, m_nov, 3);
		m_regDir = PdVector.realloc(null, m_nov, 3);
		m_regDir2 = PdVector.realloc(null, m_nov, 3);
		m_diffLength = new PdVector(m_nov);
		// These copies let the loop move vertices while line 121 still measures displacements from
		// the unmoved m_vertices.
		PdVector[] vertices = PdVector.copyNew(m_vertices);
		PdVector[] normals = PdVector.copyNew(m_geom2.getVertexNormals());
		for(int v = 0; v<m_nov; v++){
			centerForL0 =  new PdVector(3);
			// The average starts with the vertex's own normal, so the link normals are added to it
			// before normalizing.
			PdVector avgnormal = PdVector.copyNew(m_geom2.getVertexNormal(v));
			double weight = 0.0;
			double locDist = 0.0;
			int linkSize = m_valence[v].getSize();
			for(int j = 0; j<linkSize; j++){
				int w = m_valence[v].getEntry(j);
				// Each neighbour is weighted by its own edge length, so farther neighbours pull
				// harder; with edges of length 1 and 3, the centroid takes 0.25 and 0.75 of them.
				locDist  = (m_geom2.getVertex(w) ).dist(m_geom2.getVertex(v)  );
				weight += locDist;
				centerForL0.add(locDist,m_geom2.getVertex(w));
				avgnormal.add(m_geom2.getVertexNormal(w));
			}
			centerForL0.multScalar(1/weight);
			avgnormal.normalize();
			normals[v] = avgnormal;
			m_regVector[v].add(centerForL0);
			vertices[v].blend(1-sw, vertices[v], sw, centerForL0); 
		}
		for(int i = 0; i<m_nov; i++){
			normal = normals[i];
			direction = PdVector.subNew(vertices[i], m_vertices[i]);
			m_regDir2[i].add(direction);
			// This keeps only the part of the displacement orthogonal to the averaged normal,
			// which is the tangential motion stored in m_regDir.
			direction.orthogonalPart(direction, normal);
			m_regDir[i].add( direction);
			// m_diffLength is measured on this combined vector, and metriclap compares it against
			// its own average.
			m_regVector[i].add(m_regDir[i],m_regDir2[i]);
			m_diffLength.m_data[i] = m_regVector[i].length();
		}
		
		
	}	/** 
	 *   Smoothes the mesh for the configured number of iterations using the
	 *   centroid regularization. Vertices whose regularization vector is shorter
	 *   than the average are additionally moved along it.
	 */
	public void metriclap() {
		long stTime = new Date().getTime();
		PgElementSet geom = (PgElementSet)m_geom;
		int noi = m_noItera.getValue();
		avgDihedral();
		starValence();	
		double dihAngle= m_dihArr.average();
		// This step width grows as the mesh flattens: an average dihedral angle of 0.5 gives
		// 4/0.25 = 16.
		m_sw = (double) 4/(dihAngle*dihAngle);
		for(int n = 0; n<noi; n++){
			smoothCentroidStepForL0();     
			// This is a copy, so zeroing entries below does not change m_regVector.
			PdVector lap[] = PdVector.copyNew(m_regVector);
			double avgLap = m_diffLength.average();
			for(int i = 0; i< m_nov; i++){
				PdVector loc = new PdVector(3);
				// Only vertices whose regularization length is below the average get this extra
				// move. Because lap[i] is zeroed, loc equals m_regVector[i].
				if(m_diffLength.m_data[i]<avgLap){
					lap[i].setConstant(0);
					loc.sub(m_regVector[i], lap[i]);	
					m_vertices[i].blendBase(m_vertices[i], m_sw, loc);
				}
				m_vertices[i].blendBase(m_vertices[i], m_sw, m_regDir2[i]);
				m_vertices[i].blendBase(m_vertices[i], m_sw, m_regDir[i]); 
			}
		}		
		geom.makeElementNormals();
		geom.makeVertexNormals();
		geom.update((PgElementSet)m_geom);
		long enTime = new Date().getTime();
		System.out.println(" Time taken during maetric laplacian smoothing in miliseconds "+(enTime - stTime));
	}
	
	/** 
	 *   Computes for every vertex the average signed distance of the points
	 *   in its grid neighborhood along the vertex normal.
	 */
	private void highFreqInfo(){
		long stTime = new Date().getTime();
		
		// we sub divide the space containing the point cloud into small equidistant cubes			
		PdVector[] box = ((PgPointSet)m_geom).getBounds();			
		double xMin = box[0].m_data[0];
		double xMax = box[1].m_data[0];
		double yMin = box[0].m_data[1];
		double yMax = box[1].m_data[1];
		double zMin = box[0].m_data[2];
		double zMax = box[1].m_data[2];
		double gridStep =  gridSize();
			
		// We determine the number of boxes in every direction.
		int xLine = (int)((xMax - xMin)/gridStep + 1);
		int yLine = (int)((yMax - yMin)/gridStep + 1);
		int zLine = (int)((zMax - zMin)/gridStep + 1);
			
		// we organize the voxels induced by the grid containing points in the box.
		// insert the sub box in the tree
		int HR_Vert = ((PgPointSet)m_geom).getNumVertices();
		int noVert = ((PgPointSet)m_geom).getNumVertices();    
		PuAVLTree treeVert = new PuAVLTree(new boxComparator());
		for (int i =0;i<noVert;i++){ 
			int xIndex,yIndex,zIndex;
			double x = m_geom.getVertex(i).m_data[0];
			xIndex= (int)( (x -xMin)/gridStep);
			double y = m_geom.getVertex(i).m_data[1];
			yIndex= (int)((y -yMin)/gridStep); 
			double z = m_geom.getVertex(i).m_data[2];
			zIndex= (int) ((z -zMin)/gridStep);
			PjBox boxVert = new PjBox(xIndex,yIndex,zIndex);  
				// Each occupied cell is inserted into the tree once. Later points in the same cell
				// are added to the box that is already stored.
				Object box_Lr2 = treeVert.findNode(boxVert);
				if (box_Lr2 == null) { 
				treeVert.insert(boxVert);
				} else {
					boxVert =(PjBox)box_Lr2;
				}
				boxVert.addVertex(0,i);
			
		}	
		m_highFreqComp = new PdVector(HR_Vert);
		// Start interating over the vertices of the project. 
		for(int j = 0; j<HR_Vert; j++){
			PdVector vert_Ref = m_geom.getVertex(j);
			PdVector Vert_Norm = ((PgPointSet)m_geom).getVertexNormal(j);	
			int xIndex_Hr,yIndex_Hr,zIndex_Hr;
			double x1 = m_geom.getVertex(j).m_data[0];
			xIndex_Hr= (int)( (x1 -xMin)/gridStep);
			double y1 = m_geom.getVertex(j).m_data[1];
			yIndex_Hr= (int)((y1 -yMin)/gridStep); 
			double z1 = m_geom.getVertex(j).m_data[2];
			zIndex_Hr= (int) ((z1 -zMin)/gridStep);
			int counter = 0;
			double locAdder =0;
			// With a radius of 2 cells, each vertex scans a 5 by 5 by 5 block of 125 cells.
			int m,n,p, neighbor =2;
			for (int i = xIndex_Hr-neighbor; i<= xIndex_Hr+neighbor; i++){
				if(i<0 && i>= xLine){
					continue;
				}
				for(m = yIndex_Hr-neighbor; m<=yIndex_Hr+neighbor; m++){
					if(m<0 && m>= yLine){
						continue;
					}
					for(n = zIndex_Hr-neighbor; n<=zIndex_Hr+neighbor; n++){
						if(n<0 && n>= zLine){
							continue;
						}
						PjBox box1 = new PjBox(i,m,n);
						Object box2 = treeVert.findNode(box1);
						if(box2!= null){
							box1 = (PjBox)box2;
							PiVector vertPoint = box1.m_vertIndex;
							int noPoint = vertPoint.getSize();
							for(p = 0; p<noPoint; p++){
								int lVert = vertPoint.m_data[p];
								// The vertex itself is excluded, so it does not add a zero height
								// to the average.
								if(j!= lVert){
									PdVector vertLoc = m_geom.getVertex(lVert);
									PdVector d = PdVector.subNew(vertLoc,vert_Ref);
									// This is the signed height of the neighbour along the vertex
									// normal, positive on the side the normal points to.
									double h = PdVector.dot(Vert_Norm,d);
									locAdder += h;
									
									counter ++;
								}
							
							}								
						}
					}
				}
			}
			// A vertex with no neighbours in its block gets 0 instead of a division by zero.
			if(counter == 0 ){
				m_highFreqComp.m_data[j] = 0.0;
			}
			else{
				m_highFreqComp.m_data[j] = locAdder/counter;			
			}
			
		}
		long enTime = new Date().getTime();		
		System.out.println(" TIME TAKEN IN HFC : "+ ((enTime - stTime)/1000.0));
		
	}
	/** 
	 *   Colors the vertices according to their high frequency component.
	 */
	private void highFreqCol(){
		
		highFreqInfo();
		int red, green;
		double colorThreshold = m_colorThreshold.getValue();
		System.out.println(" Max value in HFC: " + colorThreshold);
		// Dividing by the threshold maps values at the threshold to 1, which is the point where
		// the color reaches pure red.
		m_highFreqComp.multScalar((double)1/colorThreshold);
		int noVertproc = ((PgPointSet)m_geom).getNumVertices();
		for(int j = 0; j<noVertproc;j++){
			red = 0;
			green = 0;
			double locVar = Math.abs(m_highFreqComp.m_data[j]);
			// Below 0.5 the color goes from green to yellow, and above it from yellow to red: 0.25
			// gives red 127 and green 255, 0.75 gives red 255 and green 127. Both channels stay
			// within 0 to 255.
			if(locVar<=0.5){
				red = (int) (255*(2.0*locVar));
				green = 255;
			}
			else {
				if(locVar>1.0){
					red = 255;
					green = 0;
				}
				else{
					red = 255;
					green = (int) (255*(2.0-(2.0*locVar))); 			
				}
			}
			
			Color col = new Color(red, green, 0);	
			((PgPointSet)m_geom).setVertexColor(j,col);	
		}
		((PgPointSet)m_geom).showVertexColors(true);
		((PgElementSet)m_geom).showElementColors(true);
		m_geom.update(m_geom);
		System.out.println(" Color field on the basis of Euclidean distance with same topology ");
		
	}
	/** 
	 *   Computes the uniform Laplacian of the given vectors over the vertex links.
	 *   
	 *@param  diff  vectors per vertex.
	 */
	public void  laplacian(PdVector[] diff){
		int k, i;
		double weight;
		PdVector loc;
		PgPointSet lapl = new PgPointSet(3);	
		m_laplacian =   PdVector.realloc(null, m_nov, 3);
		m_magLap = new PdVector(m_nov);
		for(k = 0; k<m_nov; k++){
			int valence  =  m_valence[k].getSize();		
			// Vertices with an empty link are skipped and keep the entries they were allocated
			// with.
			if(! (valence == 0)){
				// The weight divides by the full link size even when an entry equal to k is
				// skipped; with four neighbours the result is their mean minus diff[k].
				weight = 1.0/ valence;
				loc =  new PdVector(3);	
				for(i = 0; i<valence; i++){
					if( m_valence[k].m_data[i] != k){
						loc.add(diff[m_valence[k].m_data[i]]);		
					}
				}
				loc.multScalar(weight);
				loc.sub( diff[k]);
				m_laplacian[k] = loc;
				m_magLap.m_data[k] =m_laplacian[k].length();
				lapl.addVertex(loc);
			}
		}
	}
	/** 
	 *   Computes a Gaussian weighted Laplacian of the given vectors over the vertex links.
	 *   
	 *@param  diff  vectors per vertex.
	 */
	public void  Gausslaplacian(PdVector[] diff){
		int noVertproc=0, k, i;
		PdVector loc, newDiff;
		noVertproc = ((PgPointSet)m_geom).getNumVertices();
		PgPointSet lapl = new PgPointSet(3);	
		m_gausslaplacian =   PdVector.realloc(null, noVertproc, 3);
		m_magLap = new PdVector(noVertproc);
		for(k = 0; k<noVertproc; k++){
			int valence  =  m_valence[k].getSize();		
			if(! (valence == 0)){
				loc = diff[k];
				double sigmaDist =  m_vertStaravgDist[k].average();
				PdVector resLoc = new PdVector(3);
				double totalWeight = 0;							
				for(i = 0; i<valence; i++){
					if( m_valence[k].m_data[i] != k){
						newDiff = PdVector.subNew(loc, diff[m_valence[k].m_data[i]]);
						// The weight falls off with the squared difference relative to the average
						// star distance; a difference equal to sigmaDist gives exp(-1), about
						// 0.37.
						double weightG = Math.exp(-newDiff.sqrLength()/(sigmaDist*sigmaDist));
						totalWeight +=  weightG;
						newDiff.multScalar(weightG);
						resLoc.add(newDiff);
					}
				}
				// Normalizing by the total weight makes this a weighted mean of the differences.
				resLoc.multScalar(1.0/totalWeight);
				m_gausslaplacian[k] = resLoc;
				m_magLap.m_data[k] =m_laplacian[k].length();
				lapl.addVertex(loc);
			}
		}
	}

	/** 
	 *   Builds the uniform Laplacian operator matrix of the given mesh into m_lapOp.
	 */	
	public void lapMatOp(PgElementSet geom) {
		
		// number of sample points
		int numVert =  geom.getNumVertices();
		m_lapOp =  new PnSparseMatrix( numVert,numVert);
		int i, k;
		int loc = 0;
		
		double weight;
		PgVertexStar S= new PgVertexStar();
		PiVector elemIndices = PgVertexStar.getElementPerVertex(geom);
		
		for(k =0; k<numVert; k++){
			
			S.makeVertexStar(geom, k, elemIndices.m_data[k]);
			PiVector starVertInd = S.getLink();
			int valence = starVertInd.getSize();
				for(i = 0; i< valence;i++){
					loc = starVertInd.m_data[i];
					// The diagonal gets 1 only if the link lists k itself; every other link vertex
					// gets -1/valence.
					if(loc == k){
						m_lapOp.setEntry(k, loc,1);
					}
					else{
						
						weight = 1.0/valence;
						m_lapOp.setEntry(k, loc, -weight);
					}
				}			
		}
	}
	/** 
	 *   Smoothes the mesh by repeatedly multiplying the vertex coordinates with
	 *   the identity plus the scaled negative Laplacian operator, halving the
	 *   step width each iteration, and rescales it to the original diameter.
	 */	
	public void smoothLapMat() {
	
	double dia = ((PgElementSet)m_geom).getDiameter();
	int numVert =  ((PgElementSet)m_geom).getNumVertices();
	double sw = m_stepWidth.getValue();
	int numIter = m_noItera.getValue();
	PdMatrix  vertX, vertY, vertZ, vertXR, vertYR, vertZR;

	vertX 	= new PdMatrix( numVert, 1);
	vertY 	= new PdMatrix( numVert, 1);
	vertZ 	= new PdMatrix( numVert, 1);
	vertXR 	= new PdMatrix( numVert, 1);
	vertYR 	= new PdMatrix( numVert, 1);
	vertZR 	= new PdMatrix( numVert, 1);
		
	PnSparseMatrix I  =  new PnSparseMatrix( numVert,numVert);
	PdVector diag = new PdVector(numVert);
	diag.setConstant(1);
	I.addDiagonal(diag);
	
	
	for(int n = 0; n<numIter; n++){
		PdVector[] vert = ((PgElementSet)m_geom).getVertices();
		for(int i = 0; i<numVert;i++){
			vertX.setEntry(i, 0, vert[i].m_data[0]);
			vertY.setEntry(i, 0, vert[i].m_data[1]);
			vertZ.setEntry(i, 0, vert[i].m_data[2]);
			
		}
		lapMatOp((PgElementSet)m_geom);
		m_lapOp.multScalar(-sw);
		m_lapOp.validate();
		I.validate();
		I.add(m_lapOp);	
		// This builds a dense numVert by numVert matrix on every iteration.
		PdMatrix locMat = I.toPdMatrix();
		vertXR.mult(locMat,vertX);
		vertYR.mult(locMat,vertY);
		vertZR.mult(locMat,vertZ);
		// The last step is to store the new vertices!
		for(int i = 0; i<numVert;i++){
			((PgElementSet)m_geom).setVertex(i, vertXR.getEntry(i, 0), vertYR.getEntry(i, 0), vertZR.getEntry(i, 0));		
		}
		// The step halves each iteration: sw, sw/2, sw/4 and so on.
		sw = 0.5 * sw;
		
	}
	// Scaling by dia/newDiam restores the diameter measured before smoothing.
	double newDiam = ((PgElementSet)m_geom).getDiameter();
	((PgElementSet)m_geom).scale(dia/newDiam);
	System.out.println(" Done ");
		
	}
	
	/** 
	 *   Smoothes the vertex positions for the configured number of iterations
	 *   using the bilateral normal filtering and the centroid regularization.
	 */
	public void regBilNormal() {
		long stTime = new Date().getTime();
		PgElementSet geom = null;
		
		int i, n, count =0;
		geom = (PgElementSet)m_geom;
		starValence();
		avgDihedral();
		m_sw = m_stepWidth.getValue();
		avgDistFace();
		PdVector origVert[] = null;
		PdVector locDiffVec = null;
		int numIt = m_noItera.getValue();
		
		m_normalVar = m_normVar.getValue();
		bilateralNormal();
		vertUpdatefromElem();
		for(n = 0; n<numIt; n++){	
			
			
			origVert = PdVector.copyNew(m_vertices);
			tukeybilateralNormal();
			vertUpdatefromElem();
			// smooth the mesh without change in normals...
			smoothCentroidStep();
			for(i = 0; i<m_nov; i++){			
				// The normal-driven update is damped by the number of faces at the vertex; a
				// vertex in 6 faces moves by 1/18 of it.
				m_vertices[i].blendBase(m_vertices[i], (double)1/(3*m_vertFace.m_data[i]), m_vertUpdated[i]);
				m_vertices[i].blendBase(m_vertices[i], m_sw, m_regDir2[i]);
				m_vertices[i].blendBase(m_vertices[i], m_sw, m_regDir[i]); 
				locDiffVec = new PdVector(3);
				locDiffVec.sub(origVert[i], m_vertices[i]);
			}
			// The regularization step decays geometrically: 1.0, 0.7, 0.49 times the start value.
			m_sw = 0.7 * m_sw;	
			count ++;
		}
		geom.makeElementNormals();
		geom.makeVertexNormals();
		geom.update((PgElementSet)m_geom);
		long enTime = new Date().getTime();
		System.out.println(" Time taken during smoothing in miliseconds "+( enTime-stTime)+ " And number of iterations " + count + " and average error " +m_angleError.average());

	}	
	/** 
	 *   Smoothes the vertex positions for the configured number of iterations
	 *   using the centroid regularization and the Tukey bilateral normal filtering.
	 */
	public void regBilNormalTukey() {
		
		long stTime = new Date().getTime();
		int i, n;
		PgElementSet geom = null;
		geom = (PgElementSet)m_geom;
		starValence();
		int numIt = m_noItera.getValue();
		double sw = m_stepWidth.getValue();
		int noVertproc = geom.getNumVertices();
		m_normalVar = m_normVar.getValue();
		PdVector vert[] = geom.getVertices();
		// Here smoothing starts
		for(n = 0; n<numIt; n++){		
			// smooth the mesh without change in normals...		
			
			smoothCentroidStep();
			bilateralNormalTukey();
			
			for(i = 0; i<noVertproc;i++){
				vert[i].blendBase(vert[i], sw, m_regDir[i]);
				vert[i].blendBase(vert[i], 0.6*sw, m_regDir2[i]);
				vert[i].blendBase(vert[i], (double)1/(3*m_vertFaceTukey.m_data[i]), m_vertUpdatedTukey[i]);
			}
			// The step decays by 0.6 per iteration, and the full-displacement term uses only 0.6
			// of it.
			sw = 0.6 * sw;
			
		}
		
		geom.makeElementNormals();
		geom.makeVertexNormals();
		geom.update((PgElementSet)m_geom);
		long enTime = new Date().getTime();
		System.out.println(" Time taken during smoothing in miliseconds "+( enTime-stTime));
	

	}
	/** 
	 *   Stores for the edges shared with a neighbour element the vertices of the
	 *   element and the opposite vertex of the neighbour element.
	 */
	public void edgeConn(PgElementSet geom) {
		
		int noe = geom.getNumElements();
		
		m_edgeConn = PiVector.realloc(null,noe,4);
		PiVector element[] = geom.getElements();
		PiVector neigh[] =  geom.getNeighbours();
		int i,j;
		int counter = 0;
		for (i = 0; i< noe; i++){
			PiVector elem = element[i];
			for(j=0;j<3;j++){
				// Each shared edge is handled once, from its lower-indexed element. Negative
				// neighbour entries are also skipped, since they are below every index.
				if(neigh[i].m_data[j]<i){
					continue;
				}
				PiVector elemNei = element[neigh[i].m_data[j]];		
				int oppVert = geom.getOppVertexLocInd(i, j);			
				int a = elem.m_data[j];
				int b = elem.m_data[(j + 1) % 3];
				int c = elem.m_data[(j + 2) % 3];
				// an is the vertex of the neighbour element that lies opposite the shared edge.
				int an =elemNei.m_data[oppVert];
				m_edgeConn[counter].m_data[0] = a;
				m_edgeConn[counter].m_data[1] = b;
				m_edgeConn[counter].m_data[2] = c;
				m_edgeConn[counter].m_data[3] = an;

			}
		}
	}
}
