package dev.denoising.SmoothOp;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.Date;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.project.PjProject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.geom.PwCleanMesh;
import jvx.geom.PwCurvature;
import jvx.numeric.PnSparseMatrix;

/**
 * Project that smooths a triangle mesh, flips edges by Gauss-curvature change, and colors vertices
 * by curvature or Laplacian size.
 */
public class PjSmoothOp extends PjProject implements ActionListener {
	
	protected PuDouble m_gaussVar;
    protected PuDouble m_colorThreshold;
    protected PuDouble m_featureDetect;
    protected PuDouble m_stepWidth;
    protected PuDouble m_normVar;
    protected PuDouble m_stepWidth2;
    protected PuDouble m_color;
    protected PuInteger m_noItera;

    protected PdVector m_areaWeight;
    protected PdVector[] m_vertCoeff;
    protected PdVector m_magLap;
    protected PdVector[] m_laplacian;
    protected int m_nov;
    protected PdVector[] m_vertices;
    protected PiVector m_elemperVert;
    PiVector[] m_valence;
    double charCurv;
    PdVector m_gaussDiff;

    /**
     * Tags vertices and element pairs whose Gauss curvature changes strongly under edge flipping,
     * then flips edges between adjacent fully tagged pairs on a clone.
     */
    public void flipModification() {
    	
    	PgElementSet geom = (PgElementSet)m_geom;
    	int nov = geom.getNumVertices();
    	int noe = geom.getNumElements();
    	double gaussThre = m_featureDetect.getValue();
    	m_gaussDiff = new PdVector(nov);
    	System.out.println(new StringBuilder(" Number of Element before Flip ").append(noe).toString());
    	PdVector gaussVec = new PdVector(nov);
    	PdVector gaussVec2 = new PdVector(nov);
    	PwCurvature.getGaussCurvature(geom, gaussVec);
    	// Flipping is done on a clone added to the display, so the original geometry is left in
    	// place beside it.
    	PgElementSet geom2 = (PgElementSet)m_geom.clone();
    	m_display.addGeometry(geom2);
    	fitDisplays();
    	geom2.flipEdges();
    	PwCurvature.getGaussCurvature(geom2, gaussVec2);
    	// This assumes flipEdges keeps the vertex count and indices, so entry n of both curvature
    	// vectors refers to the same vertex.
    	for (int n = 0; n<nov; n++) {
    		m_gaussDiff.m_data[n] = Math.abs(gaussVec.m_data[n]-gaussVec2.m_data[n]);
    	}
    	PiVector[] element = geom2.getElements();
    	PiVector[] neigh = geom2.getNeighbours();
    	
    	for (int i=0; i<noe; i++)
    	{
    		PiVector elem = element[i];
    		for (int j=0; j<3; j++){
    			// Each shared edge is handled once, from the element whose index is not larger
    			// than its neighbour's. Boundary edges have a negative neighbour index, which is
    			// always below i, so they are skipped.
    			if (neigh[i].m_data[j]>= i) {
    				PiVector elemNei = element[neigh[i].m_data[j]];
    				int oppVert = geom2.getOppVertexLocInd(i, j);
    				int a = elem.m_data[j];
    				int b = elem.m_data[(j+1)%3];
    				int c = elem.m_data[(j+2)%3];
    				int an = elemNei.m_data[oppVert];
    				double gaussDiffa = m_gaussDiff.m_data[a];
    				double gaussDiffb = m_gaussDiff.m_data[b];
    				double gaussDiffc = m_gaussDiff.m_data[c];
    				double gaussDiffan = m_gaussDiff.m_data[an];
    				// Vertex a is tagged at the plain threshold, while b, c and an need 1.2 times
    				// it. With a threshold of 0.1, b needs a change above 0.12.
    				if (gaussDiffa > gaussThre) {
    					geom2.setTagVertex(a, 1);
    				}
    				if (gaussDiffb > 1.2*gaussThre) {
    					geom2.setTagVertex(b, 1);
    				}
    				if (gaussDiffc > 1.2*gaussThre) {
    					geom2.setTagVertex(c, 1);
    				}
    				if (gaussDiffan > 1.2*gaussThre) {
    					geom2.setTagVertex(an, 1);
    				}
    				// Both elements of the edge are tagged when the mean change at the four
    				// vertices exceeds 1.2 times the threshold. For a threshold of 0.1, changes of
    				// 0.1, 0.2, 0.1 and 0.2 give 0.15 > 0.12.
    				double loc = (gaussDiffa + gaussDiffb + gaussDiffc + gaussDiffan)/4;
    				if (loc > 1.2*gaussThre) {
    					geom2.setTagElement(neigh[i].m_data[j], 1);
    					geom2.setTagElement(i, 1);
    				}
    				
    			}
    		}
    		
    	}
    	geom2.update(geom2);
    	System.out.println(new StringBuilder(" Flipped elements are ").append(geom2.getNeighbour(5046)).toString());
    	// Elements to be flipped step 2.
    	
    	boolean[] flipTag = new boolean[noe];
    	for (int i=0; i<noe; i++){
    		
    		if((geom2.getElement(i).hasTag(1)) && (!flipTag[i])) {
    			
    			PiVector elemSelected = geom2.getElement(i);
    			// Only elements whose three vertices are all tagged are flipped, and only with a
    			// neighbour that meets the same test.
    			if ((geom2.hasTagVertex(elemSelected.m_data[0], 1)) && (geom2.hasTagVertex(elemSelected.m_data[1], 1)) && (geom2.hasTagVertex(elemSelected.m_data[2], 1)))
    			{
    				PiVector neighElem = geom2.getNeighbour(i);
    				int size = neighElem.getSize();
    				for(int j=0; j<size; j++)
    				{
    					if ((geom2.getElement(neighElem.m_data[j]).hasTag(1)) && (!flipTag[neighElem.m_data[j]])){
    						PiVector neighElement = geom2.getElement(neighElem.m_data[j]);
    						if ((geom2.hasTagVertex(neighElement.m_data[0], 1)) && (geom2.hasTagVertex(neighElement.m_data[1], 1)) && (geom2.hasTagVertex(neighElement.m_data[2], 1))){
    							flipTag[neighElem.m_data[j]] = true;
    							flipTag[i] = true;
    							geom2.clearTagElement(i, 1);
    							geom2.clearTagElement(neighElem.m_data[j], 1);
        						PwCleanMesh.flipEdge(geom2, i, j);
    						
    							}
    						}
    					} 
    				}
    			
    			}  
    		} 
    	geom2.update(geom2);
    	PwCurvature.getGaussCurvature(geom2, gaussVec);
    	System.out.println(new StringBuilder(" Average of the absolute difference ").append(m_gaussDiff.average()).toString());
    	}
    
    /**
     * Builds a stacked system of vertex and element rows, then moves each vertex by sw times its
     * averaged Laplacian.
     */
    public void diffCoSmooth() {
    	starValence();
    	PgElementSet geom = (PgElementSet) m_geom;
    	PdVector[] vert = geom.getVertices();
    	laplacian(vert);
    	double sw = m_stepWidth.getValue();
    	int nov = geom.getNumVertices();
    	int noe = geom.getNumElements();
    	// Rows 0 to nov-1 are vertex rows, and rows nov to nov+noe-1 are element rows. Only the
    	// vertex rows of bD move vertices below.
    	PdVector[] bD = PdVector.realloc(null, nov+noe, 3);
    	PnSparseMatrix bDx = new PnSparseMatrix(nov+noe, 1);
    	PnSparseMatrix bDy = new PnSparseMatrix(nov+noe, 1);
    	PnSparseMatrix bDz = new PnSparseMatrix(nov+noe, 1);
    	PnSparseMatrix A = new PnSparseMatrix(nov+noe, nov);
    	for (int i = 0; i<nov; i++) {
    		// Fitting value of Vertex i 
    		int valence = m_valence[i].getSize();
    		PdVector loc = new PdVector(3);
    		for (int j=0; j<valence; j++){
    			if (m_valence[i].m_data[j]== i) {
    				A.setEntry(i, m_valence[i].m_data[j], 1.0);
    			}
    			else {
    				loc.add(m_laplacian[m_valence[i].m_data[j]]);
    				A.setEntry(i, m_valence[i].m_data[j], -(1./valence));
    			}
    		}
    		// The neighbours' Laplacians plus the vertex's own Laplacian are divided by valence+1.
    		// For four neighbours with no self entry, that is five vectors divided by 5.
    		loc.add(m_laplacian[i]);
    		loc.multScalar(1./(valence+1));
    		bD[i] = loc;
    		bDx.setEntry(i, 0, loc.m_data[0]);
    		bDy.setEntry(i, 0, loc.m_data[1]);
    		bDz.setEntry(i, 0, loc.m_data[2]);
    	}
    	
    	for (int i=0; i < noe; i++)
    	{
    		PiVector elemIndices = geom.getElement(i);
    		for (int j=0; j<3; j++){
    			// Element row nov+i weights each triangle corner by 1/3, and its right-hand side
    			// is the triangle centroid.
    			A.setEntry(nov+i, elemIndices.m_data[j], (1./3));
    			bD[nov+i].add(vert[elemIndices.m_data[j]]);
    		}
    		bD[nov+i].multScalar(1./3);
    		bDx.setEntry(nov+i, 0,bD[nov+i].m_data[0]);
    		bDy.setEntry(nov+i, 0,bD[nov+i].m_data[1]);
    		bDz.setEntry(nov+i, 0,bD[nov+i].m_data[2]);
    		
    	}
    	for(int i=0; i< nov; i++)
    	{
    		vert[i].blendBase(vert[i], sw, bD[i]);
    	}
    
    	geom.update(geom);
    	geom.makeElementNormals();
    	geom.makeVertexNormals();
    }
    
    /**
     * Moves each vertex by sw times the mean Laplacian of its star neighbours.
     */
    public void meanDiffSmooth() {
    	starValence();
    	PgElementSet geom = (PgElementSet) m_geom;
    	PdVector[] vert = geom.getVertices(); 
    	laplacian(vert);
    	double sw = m_stepWidth.getValue();
    	int nov = geom.getNumVertices();
    	PdVector[] bD = PdVector.realloc(null, nov, 3);
    	for (int i = 0; i<nov; i++) {
    		// Fitting value of Vertex i 
    		int valence = m_valence[i].getSize();
    		PdVector loc = new PdVector(3);
    		for (int j=0; j<valence; j++){
    			if (m_valence[i].m_data[j]!= i) {
    				loc.add(m_laplacian[m_valence[i].m_data[j]]);
    			}
    		}
    		// The sum excludes the vertex itself but is divided by the full star size. An empty
    		// star gives a zero divisor, so every vertex needs at least one star entry.
    		loc.multScalar(1./valence);
    		bD[i] = loc;
    	}
    	
    	for(int i=0; i< nov; i++)
    	{
    		vert[i].blendBase(vert[i], sw, bD[i]);
    	}
    
    	geom.update(geom);
    	geom.makeElementNormals();
    	geom.makeVertexNormals();
    }
    
    /**
     * Tests every interior edge by flipping it, tags pairs whose flip lowers the squared curvature
     * enough, then flips tagged neighbours.
     */
    public void flipMod2() {
    	
    	// Testing time taken:
    	long stTime = new Date().getTime();
    	
    	PgElementSet geom = (PgElementSet)m_geom;
    	int nov = geom.getNumVertices();
    	int noe = geom.getNumElements();
    	double gaussThre = m_featureDetect.getValue();
    	PdVector gaussVec = new PdVector(nov);
    	PwCurvature.getGaussCurvature(geom, gaussVec);
    	PgElementSet geom2 = (PgElementSet)m_geom.clone();
    	m_display.addGeometry(geom2);
    	fitDisplays(); 
    	PiVector[] element = geom2.getElements();
    	PiVector[] neigh = geom2.getNeighbours();
    	geom2.makeElementNormals();
    	geom2.makeNeighbour();
    	for (int i=0; i<noe; i++) {
    		PiVector elem = element[i];
    		for (int j=0; j<3; j++) {
    			if (neigh[i].m_data[j]>=i) {
    				
    				PiVector elemNei = element[neigh[i].m_data[j]];
    				int neighIndex = neigh[i].m_data[j];
    				int oppVert = geom2.getOppVertexLocInd(i, j);
    				int a = elem.m_data[j];
    				int b = elem.m_data[(j+1)%3];
    				int c = elem.m_data[(j+2)%3];
    				int an = elemNei.m_data[oppVert];
    				// This is the mean of the squared Gauss curvature at the four edge vertices.
    				// For curvatures 0.2, 0.2, 0 and 0 it is 0.25 * 0.08 = 0.02.
    				double gaussEdge = 0.25*(Math.pow(gaussVec.m_data[a], 2) + Math.pow(gaussVec.m_data[b], 2) + Math.pow(gaussVec.m_data[c], 2) + Math.pow(gaussVec.m_data[an], 2));
    				PwCleanMesh.flipEdge(geom2, i, j);
    				// Now to check the gaussian on the basis of the change in Gaussian
    				double gVerta = PwCurvature.getGaussCurvature(geom2, a, -1);
    				double gVertb = PwCurvature.getGaussCurvature(geom2, b, -1);
    				double gVertc = PwCurvature.getGaussCurvature(geom2, c, -1);
    				double gVertan = PwCurvature.getGaussCurvature(geom2, an, -1);
    				double gEdgeFlip = 0.25*(Math.pow(gVerta, 2) + Math.pow(gVertb, 2) + Math.pow(gVertc, 2) + Math.pow(gVertan, 2));
    				for (int k=0; k<11; k++) {
    					int locInd = neigh[i].getIndexOf(neighIndex);
    					PwCleanMesh.flipEdge(geom2, i, locInd);
    				}
    				// A pair is tagged only when three things hold: the edge flip changes the
    				// four-vertex measure by more than the threshold, the flip lowers that
    				// measure, and the absolute dot of the two element normals exceeds 0.25.
    				if (Math.abs(gEdgeFlip - gaussEdge)> gaussThre) {
    					if (gEdgeFlip < gaussEdge) {
    						double angle = PdVector.dot(geom2.getElementNormal(i), geom2.getElementNormal(neighIndex));
    						if (Math.abs(angle)> 0.25){
    							geom2.setTagElement(i, 1); 
    							geom2.setTagElement(neighIndex, 1);						
    						}
    					}
    				}
    			}
    		}
    	}
    	
    	geom2.makeElementNormals();
    	geom2.makeVertexNormals();
    	geom2.update(geom2);
    	// Adjacent tagged elements are flipped along their shared edge. Both tags are cleared, so
    	// each element joins at most one flip.
    	for(int i=0; i< noe; i++) {
    			if (geom2.hasTagElement(i,1)) {
    			PiVector selNeigh = geom2.getNeighbour(i);
    			int selNeighSize = selNeigh.getSize();
    			for(int j=0; j< selNeighSize; j++) {
    				int elemInd = selNeigh.m_data[j];
    				if (geom2.hasTagElement(elemInd, 1)) {
    					System.out.println(new StringBuilder(" Selected elements  ").append(i).append(" and ").append(elemInd).toString());
    					PwCleanMesh.flipEdge(geom2, i, j);
    					geom2.clearTagElement(i, 1);
    					geom2.clearTagElement(elemInd, 1);
    				}
    			}
    		}
    	}
    	geom2.update(geom2);
    	
    	
    	long endTime = new Date().getTime();
    	System.out.println(new StringBuilder(" Time taken  ").append(endTime - stTime).toString());
    }
    
    /**
     * Each pass takes an explicit Laplacian step, a step along m_vertCoeff, and then a correction
     * by the neighbour-relative displacement.
     */
    public void smoothLap () {
    	
    	long stTime = new Date().getTime();
    	
    	starValence();
    	int numIt = m_noItera.getValue();
    	double sw = m_stepWidth.getValue();
		double sw2 = m_stepWidth2.getValue();
		charCurv = m_featureDetect.getValue();
		for (int n = 0; n < numIt; n++) {
		// The copy is taken before any move so that diff measures this pass's total displacement.
		PdVector[] origVert = PdVector.copyNew(((PgElementSet)m_geom).getVertices());
		laplacian(m_vertices);
		coeffAMCF();
		areaWeight();
		
		//Blend values for accelerated MCF
		for (int i = 0; i < m_nov; i++) {
			//First for explicit motion
			m_vertices[i].blendBase(m_vertices[i], sw, m_laplacian[i]);
			//Now for implicit creep onto charcurv
			m_vertices[i].blendBase(m_vertices[i], sw2, m_vertCoeff[i]);
		}
		//Compute Difference of Smoothed position from original
		PdVector[] diff = PdVector.realloc(null, m_nov, 3);
		for (int i = 0; i < m_nov; i++) {
			// diff is the original position minus the smoothed one.
			diff[i].sub(origVert[i], m_vertices[i]);
		}
		//Take average of every vertex's incident neighbors' differences
		PdVector[] avgDiff = PdVector.realloc(null, m_nov, 3);
		for (int i = 0; i < m_nov; i++) {
			avgDiff[i].setConstant(0);
			int starVal = m_valence[i].getSize();
			for (int j=0; j < starVal; j++) {
				avgDiff[i].add(diff[m_valence[i].m_data[j]]);		
				}
			// The star size must be nonzero. The mean includes whatever indices m_valence lists
			// for the vertex.
			avgDiff[i].multScalar(1.0/starVal);

			//Subtract this from the individual difference
			diff[i].blendBase(diff[i], -1.0, avgDiff[i]);
		}	
		
		//Move vertices in direction of difference
		for (int i = 0; i < m_nov; i++) {
			if (sw2 < 0.82)   m_vertices[i].blendBase(m_vertices[i], sw2, diff[i]);
			else   m_vertices[i].blendBase(m_vertices[i], 0.98, diff[i]);
		}
		
		// The explicit step halves and the second step grows by 1% each pass. From sw2 = 0.8,
		// passes use 0.8, 0.808 and 0.816, then 0.824, which reaches 0.82, so 0.98 is used from
		// the fourth pass on.
		sw *= 0.5;
		sw2 *= 1.01;
		}
		((PgElementSet)m_geom).makeElementNormals();
		((PgElementSet)m_geom).makeVertexNormals();
		((PgElementSet)m_geom).update((PgElementSet)m_geom);
    	
		long enTime = new Date().getTime();
    	System.out.println(new StringBuilder(" Time taken during smoothing in miliseconds ").append(enTime - stTime).toString());

    }
    
    /**
     * Repeats smoothLap and adds back small-Laplacian parts of the removed displacement, scaled by
     * beta.
     */
    public void smoothLapDiff() {
    	int noVertproc = ((PgPointSet) m_geom).getNumVertices();
    	PdVector[] vertGeom = ((PgElementSet)m_geom).getVertices();  
    	double lambda =  m_featureDetect.getValue();
    	int noiter = m_noItera.getValue();
    	m_stepWidth2.getValue();
    	
    	// Main algorithm
    	
    	for(int n = 0; n<noiter; n++) {
    		PdVector[] origVert = PdVector.copyNew(((PgElementSet)m_geom).getVertices());
    		PdVector[] diffLap = PdVector.realloc(null, noVertproc, 3);
    		// Each outer pass runs smoothLap, which itself runs m_noItera passes, so 5 iterations
    		// give 25 smoothing steps.
    		smoothLap();
    		for (int i =0; i<noVertproc; i++) {
        		diffLap[i].sub(origVert[i], m_geom.getVertex(i));
        	}
    		
    		
    		// Laplacian of the temp Laplacian 
    		laplacian(diffLap);
    		double beta = 0.001;
    		PdVector[] diffLapCopy = PdVector.copyNew(diffLap);
    		int counter = 0;
    		for (int i =0; i<noVertproc; i++) {
    			// With lambda 0.01 and beta 0.001 the cut is 10. Vertices under it are zeroed in
    			// the copy, so diffLoc keeps diffLap only where the magnitude is below the cut and
    			// is zero elsewhere.
    			if (m_magLap.m_data[i] < lambda/beta) {
    				 diffLapCopy[i].setConstant(0);
    				 counter++;
    		} 
    	    }
    		PdVector[] diffLoc = PdVector.realloc(null, noVertproc, 3); 
    		for( int i = 0; i<noVertproc; i++) {
    			diffLoc[i].sub(diffLap[i], diffLapCopy[i]);
    		}
    		System.out.println(new StringBuilder(" Number of zero component ").append(counter).toString());
    		// Add the sum to the geometry vertices
    		for (int i = 0; i<noVertproc; i++) {
    			vertGeom[i].blendBase(vertGeom[i], beta, diffLoc[i]);
    		}
    		beta*= 1.4; 
    	}
    	System.out.println(" Laplacian with modification done ");

    	
    }
    
    public void colorLap() {
    	
    	// colot vertices on the basis of absolute vector value of the laplacian
    	PdVector[] vert = ((PgPointSet)m_geom).getVertices();
    	laplacian(vert);
    	double colorThreshold = m_color.getValue();
    	// m_color must be nonzero. Values are scaled so that 1 marks full red.
    	m_magLap.multScalar(1./colorThreshold);
    	// Color the vertices
    	int noVertproc = ((PgPointSet) m_geom).getNumVertices();
    	for (int j=0; j<noVertproc; j++) {
        	int red = 0;
        	int green = 0;
        	double locVar = Math.abs(m_magLap.m_data[j]);
        	// The ramp runs from green at 0, through yellow at 0.5, to red at 1 and above. A
        	// scaled value of 0.25 gives red 127, green 255; a value of 0.75 gives red 255, green
        	// 127.
        	if (locVar<=0.5) {
        		red = (int)(255 * (2*locVar));
        		green = 255;
        	}
        	else {
        		if (locVar>1)
        		{
        			red = 255;
        			green = 0; 
        		}
        		else {
        			red = 255;
        			green = (int)(255 * (2- 2*locVar));
        		}
        	}
        	Color col = new Color(red, green, 0);
    		((PgPointSet) m_geom).setVertexColor(j, col);
    	}
    	((PgPointSet) m_geom).showVertexColors(true);
		((PgElementSet) m_geom).showElementColors(true);
		m_geom.update(m_geom);
		System.out.println(" Color field on the basis of Lapalacian ");
    	
    	
    }


	 /**
	  * Stores, for each vertex, the mean area of the elements in its vertex star.
	  */
	 private void areaWeight() {

	        PgVertexStar S = new PgVertexStar();
	        m_areaWeight = new PdVector(m_nov);
	        
	        for(int k = 0; k < m_nov; k++) {
	            S.makeVertexStar((PgElementSet)m_geom, k, m_elemperVert.m_data[k]);
	            PiVector Neigh_Ind = S.getElement();
	            //Area of these Elements
	            PdVector Neigh_Area = new PdVector(Neigh_Ind.getSize());
	            int size = Neigh_Ind.getSize();
	            for(int kn = 0; kn < size; kn++)
	            	Neigh_Area.m_data[kn] = ((PgElementSet)m_geom).getAreaOfElement(Neigh_Ind.m_data[kn]);
	            
	            //Assign average value to m_areaweight
	            if(Neigh_Area.average() < 0.0000000003)
	                m_areaWeight.m_data[k] = 0.001;
	            else
	                m_areaWeight.m_data[k] = Neigh_Area.average();
	        }
	        
	    }

    
    /* Feature detection Starts here*/
    
    public void feature() {
    	
    	PgElementSet.triangulate((PgElementSet) m_geom);
    	int vertNumb = ((PgPointSet) m_geom).getNumVertices();
    	PdVector gValue = new PdVector(vertNumb);
    	PwCurvature.getGaussCurvature((PgElementSet) m_geom, gValue);
        double colorThreshold = m_colorThreshold.getValue();
        double loc=0;
        for (int i=0; i<vertNumb; i++ ) {
        	loc+= Math.abs(gValue.m_data[i]);
        }
        // An empty mesh gives 0/0 here, so the printed average is NaN.
        loc/=vertNumb;
        System.out.println(new StringBuilder(" Avg value in gauss: ").append(loc).toString());
        System.out.println(new StringBuilder(" Max value in gauss: ").append(gValue.maxAbs()).toString());
    	// The same green-to-red ramp as colorLap, scaled by m_colorThreshold, which must be
    	// nonzero.
    	gValue.multScalar(1./colorThreshold);
    	// Color the vertices
    	int noVertproc = ((PgPointSet) m_geom).getNumVertices();
    	for (int j=0; j<noVertproc; j++) {
        	int red = 0;
        	int green = 0;
        	double locVar = Math.abs(gValue.m_data[j]);
        	if (locVar<=0.5) {
        		red = (int)(255 * (2*locVar));
        		green = 255;
        	}
        	else {
        		if (locVar>1)
        		{
        			red = 255;
        			green = 0; 
        		}
        		else {
        			red = 255;
        			green = (int)(255 * (2- 2*locVar));
        		}
        	}
        	Color col = new Color(red, green, 0);
    		((PgPointSet) m_geom).setVertexColor(j, col);
    	}
    	((PgPointSet) m_geom).showVertexColors(true);
		((PgElementSet) m_geom).showElementColors(true);
		m_geom.update(m_geom);
		System.out.println(" Color field on the basis of Gaussian curvature ");
    }
    
    
    public void featurePrinc() {
    	PgElementSet.triangulate((PgElementSet) m_geom);
    	int vertNumb = ((PgPointSet) m_geom).getNumVertices();
    	// These are two vectors of length vertNumb. Only the first is used for coloring.
    	PdVector[] pcValue = PdVector.realloc(null, 2, vertNumb);
    	PwCurvature.getPrincipalCurvatures((PgElementSet) m_geom, null, pcValue, null);
    	System.out.println(new StringBuilder(" Max value in principle curvature: ").append(pcValue[0].max()).toString());
    	double colorThreshold = m_colorThreshold.getValue();
    	pcValue[0].multScalar(1./colorThreshold);
    	// Color the vertices
    	int noVertproc = ((PgPointSet) m_geom).getNumVertices();
    	for (int j=0; j<noVertproc; j++) {
        	int red = 0;
        	int green = 0;
        	double locVar = Math.abs(pcValue[0].m_data[j]);
        	if (locVar<=0.5) {
        		red = (int)(255 * (2*locVar));
        		green = 255;
        	}
        	else {
        		if (locVar>1)
        		{
        			red = 255;
        			green = 0; 
        		}
        		else {
        			red = 255;
        			green = (int)(255 * (2- 2*locVar));
        		}
        	}
        	Color col = new Color(red, green, 0);
    		((PgPointSet) m_geom).setVertexColor(j, col);
    	}
    	((PgPointSet) m_geom).showVertexColors(true);
		((PgElementSet) m_geom).showElementColors(true);
		m_geom.update(m_geom);
		System.out.println(" Color field on the basis of Max Principle Curvature");
    }
    
    
    /* Events listening starts here */

    @Override
    public boolean update(Object event) {
        // Returns true for this project's own parameters. All other events go to the superclass.
        if (event == m_gaussVar) {
            System.out.println("Current Value of Gaussian Variance: " + m_gaussVar.getValue());
            return true;
        }

        if (event == m_colorThreshold) {
            System.out.println("Current Value of color threshold: " + m_colorThreshold.getValue());
            return true;
        }
        
        if (event == m_featureDetect) {
            System.out.println("Current Value of feature threshold: " + m_featureDetect.getValue());
            return true;
        }
        if (event == m_stepWidth) {
            System.out.println("Current Step size: " + m_stepWidth.getValue());
            return true;
        }
        if (event == m_color) {
        	System.out.println("Speed Factor: " + m_color.getValue());
        	return true;
        }
        
        if (event == m_noItera) {
        	System.out.println("Number of Iteration: " + m_noItera.getValue());
        	return true;
        }
        if (event == m_stepWidth2) {
        	System.out.println("Step width 2: " + m_stepWidth2.getValue());
        	return true;
        }
        if (event == m_normVar) {
        	System.out.println("Normal variation: " + m_normVar.getValue());
        	return true;
        }
        
        return super.update(event);
    }
}
