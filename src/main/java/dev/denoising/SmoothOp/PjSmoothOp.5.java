package dev.denoising.SmoothOp;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.project.PjProject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgVertexStar;
import jvx.numeric.PnSparseMatrix;

/**
 * Smoothing and curvature project working on a triangle mesh. The cached arrays m_vertices,
 * m_elements, m_elemNeigh and m_elemNormals, and the counts m_nov, m_noe and m_noedge, must match
 * m_geom before the methods that read them are called.
 */
@SuppressWarnings("unchecked")
public class PjSmoothOp extends    PjProject   
                     implements    ActionListener {

    protected PdVector			m_dihArr;
	protected PdVector[]		m_vertMean;
	protected PnSparseMatrix 	m_edgeCotan;
	protected PdMatrix 			m_edgeReg;
	protected PdMatrix 			m_locMat;
	protected int 				m_nov;
	protected int 				m_noe;
    protected int				m_noedge;
	protected PdVector[]		m_vertices;
	protected PiVector[]		m_elements;
	protected PdVector[] 		m_elemNormals;
	protected PiVector[]		m_elemNeigh;
	protected  PdVector 	[]  anisoAreaGrad;
	double charCurv ;
	PdVector	[]  m_curvAboveThre;
	protected boolean [] m_featureVert ;
	PdVector 	m_vorArea;
	PiVector	m_connEdge;
    PdVector [] 	m_edgeCurv;
    PdMatrix		m_vertWeight;
    PdVector		m_dihArrVert;
    


public void edgeCurv() {   	
	PgElementSet geom = (PgElementSet)m_geom;
	int nov = geom.getNumVertices();
	PdVector[] curvVert = PdVector.realloc(null, nov, 3);
	m_curvAboveThre = PdVector.realloc(null, nov, 3);  
	m_featureVert = new boolean[nov];
	int i; 	
	for( i=0; i<nov ; i++){
		m_featureVert[i]  = false;
	}


	int noe	 		= geom.getNumElements();
	PiVector []	element	= geom.getElements();
	PiVector [] neigh	= geom.getNeighbours();
	PdVector [] vert = geom.getVertices();
	int dim		    = geom.getDimOfVertices();
	
	PdVector he 	= new PdVector(dim);
	double [] 		cot	= new double[3];
	double [] 		cotNei	= new double[3];
	
	for( i=0; i<noe; i++) {
		PiVector elem = element[i];

		PuVectorGeom.ctg(cot, vert[elem.m_data[0]], vert[elem.m_data[1]],
				vert[elem.m_data[2]]);

		for( int j=0; j<3; j++ )
			if(neigh[i].m_data[j] >= i) {
				PiVector elemNei = element[ neigh[i].m_data[j] ];
				PuVectorGeom.ctg(cotNei, vert[elemNei.m_data[0]], vert[elemNei.m_data[1]],
						vert[elemNei.m_data[2]]);

				// Enter values for all neighbours of triangle.
				int oppVert = geom.getOppVertexLocInd(i, j);
				int a  = elem.m_data[j];
				int b  = elem.m_data[(j + 1) % 3];
				int c = elem.m_data[(j + 2) % 3];
				int an = elemNei.m_data[oppVert];
				int bn = elemNei.m_data[(oppVert + 1) % 3];
				int cn = elemNei.m_data[(oppVert + 2) % 3];

				for( int k=0; k < dim  ; k++  ) {
					// Half the sum of four cotangent-weighted edge vectors from the two vertices
					// opposite edge bc, a in this triangle and an in the neighbour. The result is
					// subtracted from both endpoints b and c.
					he.m_data[k] = 0.5 * (cot[(j+ 1) % 3] *(vert[c].m_data[k] - vert[a].m_data[k]) //e=ac
									+ cot[(j+ 2) % 3] *(vert[b].m_data[k] - vert[a].m_data[k]) //e=ab
									+ cotNei[(oppVert + 1) % 3] *(vert[cn].m_data[k] - vert[an].m_data[k]) //e=a'c'
									+ cotNei[(oppVert + 2) % 3] *(vert[bn].m_data[k] - vert[an].m_data[k])); //e=a'b'
				}    
				{
					double ke = he.length();
					// Edges with |he| above charCurv mark both endpoints as features. charCurv
					// must be set before calling.
					if(ke > charCurv){
					m_curvAboveThre[b].sub(he);	
					m_curvAboveThre[c].sub(he);
					m_featureVert[b] = true;		
					m_featureVert[c] = true;	
					}						
					curvVert[b].sub(he);	
					curvVert[c].sub(he);	
				}
			}
	}
}

public void featuredEdge() {
	PgElementSet geom = (PgElementSet) m_geom;
	int nov = geom.getNumVertices();
	
	int noEdge = geom.getNumEdges();
	PgVertexStar 	S = new PgVertexStar();
	PiVector 	elemIndices = PgVertexStar.getElementPerVertex(geom);
	ArrayList 	matrix = new ArrayList();
	
	
	// Fills m_featureVert, which the loop below reads.
	edgeCurv();
	
	int counter =0;
	for(int i=0 ; i< nov; i++){
	if(m_featureVert[i] == true){
		S.makeVertexStar(geom, i, elemIndices.m_data[i]);
		PiVector vertStar = S.getLink();
		int starSize = vertStar.getSize();
		for(int j=0; j< starSize ; j++){
			if(m_featureVert[vertStar.m_data[j]] == true){
				ArrayList edge = new ArrayList(2);
				edge.add(i);
				edge.add(vertStar.m_data[j]);
				// A pair is added from each endpoint, since both appear in each other's link, so
				// counter counts each feature edge twice.
				matrix.add(counter, edge);
				counter++;
			}
		}		
		}


	}
	System.out.println(" Number of featured edges : " + counter);
	System.out.println(" Number of total edges : " + noEdge);
}

public void vertStarElenIndices(){
	PgElementSet geom = (PgElementSet) m_geom;
	m_vorArea = new PdVector(m_nov);
	PgVertexStar 	S = new PgVertexStar();
	PiVector 	elemIndices = PgVertexStar.getElementPerVertex(geom);
	for( int k =0 ; k< m_nov; k++){
		S.makeVertexStar(geom, k ,elemIndices.m_data[k]);
		PiVector elemInd = S.getElement();		
		int size = elemInd.getSize() ; 
		int j =0;
		double areaVert =0;
	for(j=0; j< size ; j++){
		int locInd = elemInd.m_data[j];
		if (locInd < 0 ) continue;
		double area = geom.getAreaOfElement(locInd);
		areaVert = areaVert + area;
	}
	// Divides by the full star size, including entries skipped as negative. An empty star gives
	// NaN.
	m_vorArea.m_data[k] = areaVert / size;
	}
}

public void vertexValence(PgElementSet geom){
	m_connEdge = new PiVector(m_nov);
	PgVertexStar 	S = new PgVertexStar();
	PiVector 	elemIndices = PgVertexStar.getElementPerVertex(geom);
	for(int k=0 ; k< m_nov ; k++ ){
		S.makeVertexStar(geom, k, elemIndices.m_data[k]);
		PiVector 	Neigh_Ind = S.getLink();
		// The link size is the valence used by edgeCotanOperator for its 1/valence weights.
		m_connEdge.m_data[k] =Neigh_Ind.getSize();
	}

}

public void edgeCurvature() {   	
	PgElementSet geom = (PgElementSet)m_geom;
	int nov = geom.getNumVertices();
	int noEdge = geom.getNumElements();
	// Arrays are reused across calls when large enough, and only the first nov or noEdge entries
	// are cleared.
	if(anisoAreaGrad == null || anisoAreaGrad.length < nov ){
		anisoAreaGrad = PdVector.realloc(null, nov, 3);
	}else{
		for(int i =0 ; i< nov ; i++){
			anisoAreaGrad[i].setConstant(0);
		}		
	}if(m_edgeCurv == null || m_edgeCurv.length < noEdge ){
		m_edgeCurv = PdVector.realloc(null, noEdge, 3);
	}else{
		for(int i =0 ; i< noEdge ; i++){
			m_edgeCurv[i].setConstant(0);
		}		
	}

	
	int noe	 		= geom.getNumElements();
	PiVector []	element	= geom.getElements();
	PiVector [] neigh	= geom.getNeighbours();
	PdVector [] vert = geom.getVertices();
	int dim		    = geom.getDimOfVertices();
	
	PdVector he 	= new PdVector(dim);
	double [] 		cot	= new double[3];
	double [] 		cotNei	= new double[3];
	
	int counter =0;
	for( int i=0; i<noe; i++) {
		PiVector elem = element[i];

		PuVectorGeom.ctg(cot, vert[elem.m_data[0]], vert[elem.m_data[1]],
				vert[elem.m_data[2]]);

		for( int j=0; j<3; j++ )
			if(neigh[i].m_data[j] >= i) {
				PiVector elemNei = element[ neigh[i].m_data[j] ];
				PuVectorGeom.ctg(cotNei, vert[elemNei.m_data[0]], vert[elemNei.m_data[1]],
						vert[elemNei.m_data[2]]);

				// Enter values for all neighbours of triangle.
				int oppVert = geom.getOppVertexLocInd(i, j);
				int a  = elem.m_data[j];
				int b  = elem.m_data[(j + 1) % 3];
				int c = elem.m_data[(j + 2) % 3];
				int an = elemNei.m_data[oppVert];
				int bn = elemNei.m_data[(oppVert + 1) % 3];
				int cn = elemNei.m_data[(oppVert + 2) % 3];

				for( int k=0; k < dim  ; k++  ) {
					he.m_data[k] = 0.5 * (cot[(j+ 1) % 3] *(vert[c].m_data[k] - vert[a].m_data[k]) //e=ac
									+ cot[(j+ 2) % 3] *(vert[b].m_data[k] - vert[a].m_data[k]) //e=ab
									+ cotNei[(oppVert + 1) % 3] *(vert[cn].m_data[k] - vert[an].m_data[k]) //e=a'c'
									+ cotNei[(oppVert + 2) % 3] *(vert[bn].m_data[k] - vert[an].m_data[k])); //e=a'b'
				}    

					
					anisoAreaGrad[b].sub(he);	
					anisoAreaGrad[c].sub(he);
					m_edgeCurv[counter] = he;
			}
	}
}


public void edgeCotanOperator(){
m_edgeCotan = new PnSparseMatrix(m_noedge, m_nov );
m_locMat = m_edgeCotan.toPdMatrix();
m_edgeReg = new PdMatrix(m_noedge, m_nov); 
PdVector he = new PdVector(3);

double  [] cot = new double[3];
PdVector [] edgeMeanCurv =  PdVector.realloc(null, m_noedge, 3);
m_vertWeight = new PdMatrix(m_nov,m_noedge) ;
m_vertWeight.transpose(m_locMat);
double [] cotNei = new double[3];
int counter =0;
		// Rows are numbered by counter in the same edge order as edgeCurv. m_noedge must be at
		// least the number of shared edges visited.
		for( int i=0; i<m_noe; i++) {

				PiVector elem = m_elements[i];
			
			 PuVectorGeom.ctg (cot, m_vertices[elem.m_data[0]],
					m_vertices[elem.m_data[1]],  m_vertices[elem.m_data[2]] );
			
			for( int j=0; j<3; j++ )
				if(	m_elemNeigh[i].m_data[j] >= i ) {
					PiVector elemNei = m_elements[m_elemNeigh[i].m_data[j] ];
					 PuVectorGeom.ctg(cotNei, m_vertices[elemNei.m_data[0]], m_vertices[elemNei.m_data[1]],  m_vertices[elemNei.m_data[2]]);
					
					// Enter values for all neighbours of triangle.
					int oppVert = ((PgElementSet) m_geom).getOppVertexLocInd(i, j);
					int a  = elem.m_data[j];
					int b  = elem.m_data[(j + 1) % 3];
					int c = elem.m_data[(j + 2) % 3];
					int an = elemNei.m_data[oppVert];
					int bn = elemNei.m_data[(oppVert + 1) % 3];
					int cn = elemNei.m_data[(oppVert + 2) % 3];
					

								for( int k=0; k < 3; k++  ) {
								he.m_data[k] = 0.5*(cot[(j+ 1) % 3] *(m_vertices[c].m_data[k] - m_vertices[a].m_data[k]) 	//e=ac
												+ cot[(j+ 2) % 3] *(m_vertices[b].m_data[k] - m_vertices[a].m_data[k]) //e=ab
												+ cotNei[(oppVert + 1) % 3] *(m_vertices[cn].m_data[k] - m_vertices[an].m_data[k]) //e=a'c'
												+ cotNei[(oppVert + 2) % 3] *(m_vertices[bn].m_data[k] - m_vertices[an].m_data[k])); //e=a'b'
							}    
						
							he.length();
							edgeMeanCurv[counter].add(he);
						 
							m_locMat.addEntry(counter,b, cot[(j+ 2) % 3] +  cotNei[(oppVert + 1) % 3]);
							m_edgeReg.addEntry(counter, b, -1);
							m_locMat.addEntry(counter,c, cot[(j+ 1) % 3] +  cotNei[(oppVert + 2) % 3]);
							m_edgeReg.addEntry(counter, c, -1);
							// Each row sums to zero, (cot[j+2]+cotNei[opp+1]) +
							// (cot[j+1]+cotNei[opp+2]) minus both cot sums, so moving all four
							// vertices by the same offset yields a zero row. The m_edgeReg row
							// (-1, -1, +1, +1) keeps the same property.
							m_locMat.addEntry(counter, an, -(cotNei[(oppVert + 1) % 3] + cotNei[(oppVert + 2) % 3] )); // needs a minus sign
							m_edgeReg.addEntry(counter, an, 1);
							m_locMat.addEntry(counter,a, -(cot[(j+ 1) % 3] + cot[(j+ 2) % 3]));
							m_edgeReg.addEntry(counter, a, 1);
							
							// Uses 1/valence from m_connEdge, so vertexValence must run first. A
							// valence of 0 gives an infinite weight.
							m_vertWeight.setEntry(b, counter, (double)(1.0/m_connEdge.m_data[b]));
							m_vertWeight.setEntry(c, counter, (double)(1.0/m_connEdge.m_data[c]));

							counter ++ ;
							
				} // first if
		}

}



public void vertFromEdge(PdMatrix edgeOp) {
// the edge operator represent a matrix made up of no of edges(counts number of rows) and no of vertices(counts number of columns ) 
	


	int noVert = edgeOp.getJSize();
	int noEdge = edgeOp.getISize();
	PdVector [] vert = 	((PgPointSet) m_geom).getVertices();		
	PdVector heTest = new PdVector(3);
	PdMatrix locX = new PdMatrix(noVert, 1);		
	PdMatrix  locY = new PdMatrix(noVert, 1);
	PdMatrix  locZ = new PdMatrix(noVert, 1);
	
	// delta position  of the each vertex by   edge operator with each vertex location
	// locX = pdmatrix with rows equal to number of vertices and one column
	// now locX matrix is filled up with existing vertex position
	
					for(int n=0 ; n < noVert  ; n++){
						locX.setEntry(n, 0,  vert[n].m_data[0] );
						locY.setEntry(n, 0,  vert[n].m_data[1] );
						locZ.setEntry(n, 0,  vert[n].m_data[2] );
					
					}
					
					PdMatrix locMatX = new PdMatrix(1,noVert); 
					PdVector [] edgeMeanCurvt =  PdVector.realloc(null, noEdge, 3);

						// Multiplies each operator row by the x, y and z coordinate columns to get
						// one 3-vector per edge. The cost is noEdge * noVert.
						for(int p=0 ; p< noEdge ; p++){
							for(int m =0 ; m< noVert ; m++){
							 	locMatX.setEntry(0, m, edgeOp.getEntry(p, m));
							}
							// locMatX is created i.e  1*noVert matrix
							PdMatrix locMulX = new PdMatrix(1, 1);
							locMulX.mult(locMatX, locX);		// loc =[1*1 matrix]		locX=[noVer* X ] x=0
							
							PdMatrix locMulY = new PdMatrix(1, 1);
							locMulY.mult(locMatX, locY);		// loc =[1*1 matrix]	locX=[noVer* X ] x=0
							
							PdMatrix locMulZ = new PdMatrix(1, 1);
							locMulZ.mult(locMatX, locZ);		// loc =[1*1 matrix]	locX=[noVer* X ] x=0
							
						
							heTest.m_data[0] = locMulX.getEntry(0, 0);
							heTest.m_data[1] = locMulY.getEntry(0, 0);
							heTest.m_data[2] = locMulZ.getEntry(0, 0);

							edgeMeanCurvt[p].add(heTest);
							
							// now edge values is filled up
						}
						 m_vertMean = PdVector.realloc(null, noVert, 3);

						 // Each vertex gets the weighted sum of edge vectors, with weights read
						 // from m_vertWeight at (vertex, edge). m_vertWeight must be at least
						 // noVert x noEdge.
						 for(int m =0 ; m< noVert; m++){
							 for(int n =0 ; n< noEdge ; n++){
							 	m_vertMean[m].m_data[0] = m_vertMean[m].m_data[0] + (m_vertWeight.getEntry(m, n) * edgeMeanCurvt[n].m_data[0]);
							 	m_vertMean[m].m_data[1] = m_vertMean[m].m_data[1] + (m_vertWeight.getEntry(m, n) * edgeMeanCurvt[n].m_data[1]);
							 	m_vertMean[m].m_data[2] = m_vertMean[m].m_data[2] + (m_vertWeight.getEntry(m, n) * edgeMeanCurvt[n].m_data[2]);
							 }
						 }
						 

}


public void avgDihedral() {
	int noEdge = ((PgElementSet) m_geom).getNumEdges();
	m_dihArr = new PdVector(noEdge);
	
	int counter =0;
	for( int i=0; i< m_noe ; i++){
	int size = m_elements[i].getSize();
	PiVector neigh = m_elemNeigh[i];
	PdVector elemNorm = m_elemNormals[i];
		for (int j=0; j<size ; j++){
			// This loop visits each shared edge from its higher-indexed element, the reverse of
			// edgeCurv. A boundary neighbour of -1 passes this test, so the explicit -1 check
			// below is needed.
			if(neigh.m_data[j] >= i)
				continue;
			int elemInd = neigh.m_data[j];
			if (elemInd == -1)
				continue;
			PdVector elemNorm2 = m_elemNormals[elemInd];
			// The angle is taken in degrees and converted. Parallel normals (a flat edge) give 0,
			// so the stored value is pi. Opposed normals give 0.
			double dihAngle = Math.toRadians( 180 - PdVector.angle(elemNorm, elemNorm2) );
			m_dihArr.m_data[counter] = dihAngle;
			counter ++;
		}
	}
	System.out.println(" Number of edge : " + noEdge + " counter value  "+ counter + " average dihedral "+ m_dihArr.average());
}

public void avgDihedralVert(){
	PgElementSet geom = (PgElementSet) m_geom;
	int noEdge = geom.getNumEdges();
	m_dihArr = new PdVector(noEdge);
	m_dihArrVert = new PdVector(m_nov);
	int counter =0;
	for( int i=0; i< m_noe ; i++){
	int size = m_elements[i].getSize();
	PiVector neigh = m_elemNeigh[i];
	PdVector elemNorm = m_elemNormals[i];
		for (int j=0; j<size ; j++){
			if(neigh.m_data[j] >= i)
				continue;
			int elemInd = neigh.m_data[j];
			// boundary edges have no neighbouring element
			if (elemInd == -1)
				continue;
			int b = m_elements[i].m_data[(j+ 1) % 3];
			int c = m_elements[i].m_data[(j+2) % 3];
			PdVector elemNorm2 = m_elemNormals[elemInd];
			double dihAngle = Math.toRadians( 180 - PdVector.angle(elemNorm, elemNorm2) );
			m_dihArr.m_data[counter] = dihAngle;
			// Each dihedral angle is added to both endpoints of its edge.
			m_dihArrVert.m_data[b] = m_dihArrVert.m_data[b] +  dihAngle;
			m_dihArrVert.m_data[c] = m_dihArrVert.m_data[c] + dihAngle; 
			counter ++;
		}
	}
	PgVertexStar 	S = new PgVertexStar();
	PiVector 	elemIndices = PgVertexStar.getElementPerVertex(geom);
	for( int k=0; k < m_nov ; k++){
		// Vertices tagged 14 keep the plain sum; the others are divided by their link size. A
		// vertex with an empty link would give NaN or infinity.
		if(geom.getVertex(k).hasTag(14))
			continue;
		S.makeVertexStar(geom, k , elemIndices.m_data[k]);
		PiVector starVertInd = S.getLink();
		int val = starVertInd.getSize();
		m_dihArrVert.m_data[k] = m_dihArrVert.m_data[k] / val; 
	}


	

	System.out.println(" Number of edge : " + noEdge + " counter value  "+ counter + " average dihedral "+ m_dihArr.average() + " average dihedral by vertices "+ m_dihArrVert.average());
	
	
}


public void avgDihVis(){
	PgElementSet geom = (PgElementSet) m_geom;
	PgVectorField dihAngle = new PgVectorField(1);
	dihAngle.setBasedOn(0);
	geom.addVectorField(dihAngle);
	dihAngle.setName("Dihedral Angle per Vertices");
	dihAngle.setGeometry(geom);
	dihAngle.setNumVectors(m_nov);
	// Must run before filling the field, since it recomputes m_dihArrVert.
	avgDihedralVert();
	for(int k=0; k < m_nov ; k++){
		dihAngle.setVector(k, m_dihArrVert.m_data[k]);
	}
	System.out.println(" Done with vectorField");
}

public void cotanVecField(){
	PgVectorField 	m_vf;
	int noEdge = ((PgElementSet) m_geom).getNumEdges();
	((PgElementSet) m_geom).makeVertexNormals();
	edgeCotanOperator();
	m_vf = new PgVectorField( 1 );
	((PgPointSet)m_geom).addVectorField( m_vf);
	m_vf.setName(" Cotan Scalar Field ");
	m_vf.setGeometry((PgPointSet) m_geom);
	m_vf.setNumVectors(m_nov);

		for(int i =0 ; i< m_nov ; i++){
			double loc =0 ;
			for(int j=0 ; j< noEdge ; j ++){
				// Sums each vertex's column over all edge rows of m_edgeCotan.
				loc = loc + m_edgeCotan.getEntry(j, i);
			}
			m_vf.setVector(i ,loc);
			 
		}
m_geom.update(m_geom);
}

public void diffTest() {
	PgElementSet geom = (PgElementSet)m_geom;
	// The copy must be taken before AMCF changes the vertices.
	PdVector[] vert = PdVector.copyNew(m_vertices);
	AMCF();
	PdVector diff = new PdVector(3);
	
		for(int i =0 ; i< m_nov ; i++ ){
			// The geometry then holds the displacement, old minus new, instead of positions, so
			// normals are rebuilt for display.
			diff.sub(vert[i], m_vertices[i]);
			geom.setVertex(i, diff);
		}
		geom.makeElementNormals();
		geom.makeVertexNormals();
	
		geom.update(geom);
}

public void circumCentre(){
	PdVector circumCentre[] = PdVector.realloc(null, m_noe, 3);
	PdVector qualityFactor = new PdVector(m_noe);

	for( int i =0 ; i <m_noe ; i++){
		int a	= m_elements[i].m_data[0];
		int b	= m_elements[i].m_data[1];
		int c	= m_elements[i].m_data[2];		
		PdVector ab =PdVector.subNew(m_vertices[b],  m_vertices[a]);
		PdVector ac =PdVector.subNew(m_vertices[c],  m_vertices[a]);
		PdVector abXac =PdVector.crossNew(ab, ac);		
		PdVector abXacXab = PdVector.crossNew(abXac, ab);
		PdVector acXabXac = PdVector.crossNew(ac, abXac);
		// Circumcentre offset from a: (|ac|^2 (ab x ac) x ab + |ab|^2 ac x (ab x ac)) / (2|ab x
		// ac|^2). For ab=(1,0,0) and ac=(0,1,0) this gives (0.5,0.5,0), the hypotenuse midpoint,
		// with length 0.707.
		abXacXab.multScalar(ac.sqrLength());
		acXabXac.multScalar(ab.sqrLength());
		PdVector loc = PdVector.addNew(abXacXab, acXabXac);
		// Near-degenerate triangles are skipped and keep quality 0, and their circumCentre entry
		// stays as allocated.
		if(abXac.sqrLength() < 1E-16)
			continue;
		loc.multScalar(1/(2*(abXac.sqrLength())));
		circumCentre[i] = loc;
		PdVector bc = PdVector.subNew(m_vertices[c], m_vertices[b]);
		PdVector  length= new PdVector(3);
		length.m_data[0] = ab.length();
		length.m_data[1] =ac.length();
		length.m_data[2] =bc.length();
		length.sort();
		if(length.m_data[0] < 1E-16)
			continue;
		// The circumradius is divided by the first sorted edge length. With edges 1, 1 and 1.414
		// the result is 0.707 when that entry is 1.
		qualityFactor.m_data[i] = (circumCentre[i].length())/ (length.m_data[0]);
		}
	int a = qualityFactor.indexOfAbsMax();
	System.out.println(" Average and max Quality index for geometry" + a);
	PgElementSet geom = (PgElementSet) m_geom;
	// Tags the element with the largest ratio so it can be located in the viewer.
	geom.setTagElement(a, 1);
	
	System.out.println(" Average and max Quality index for geometry " + qualityFactor.average() + " ," + qualityFactor.max());

}
}
