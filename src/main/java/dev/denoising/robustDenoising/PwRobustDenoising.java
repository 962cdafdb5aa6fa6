/*
 * Denoises a triangle mesh with three procedures. Two filter element normals and then move
 * vertices to fit them: regBilNormal uses a Tukey range weight over a ball of neighbours and adds
 * centroid pulls, and BilNormalZheng uses Gaussian weights over vertex stars. The third,
 * L0_areaSparse, solves a sparse linear system per coordinate while a penalty grows. setGeometry
 * must run first, because every other method reads the counts and arrays it caches. Helpers pass
 * results through shared fields instead of return values, so each iteration must keep its call
 * order: distances, then filtered normals, then vertex displacements.
 */
package dev.denoising.robustDenoising;

import dev6.numeric.PnCSparseCholesky;

import java.util.Date;

import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.numeric.PnSparseMatrix;
import jvx.project.PjWorkshop;
import jvx.util.PuQueue;

/**
 * Workshop holding four slider parameters and the cached mesh arrays used by all denoising passes.
 */
public class PwRobustDenoising extends PjWorkshop {
	// Instance variables
	private static final long serialVersionUID = 1L;
	/**
	 * The geometry passed to setGeometry, held as an element set so element-level calls need no
	 * cast.
	 */
	protected PgElementSet m_geom2;
	protected PuDouble m_isoFactor = new PuDouble(" Iso Factor ");
	/**
	 * Multiplier applied to beta after each L0 step; beta starts at 0.001 and the loop ends once
	 * it reaches 1000.
	 */
	protected PuDouble m_speedFactor;
	/**
	 * Range spread for normal differences; copied into m_normalVar when a filter run starts.
	 */
	protected PuDouble m_normVar;
	protected PuInteger m_noItera;
	protected int m_nov;
	protected int m_noe;
	protected int m_noedge;
	protected PdVector[] m_vertices;
	/**
	 * Vertex positions taken when the geometry was set; reset restores them.
	 */
	protected PdVector[] m_origVertices;
	protected PiVector[] m_elements;
	protected PdVector[] m_elemNormals;
	protected PiVector[] m_elemNeigh;
	/**
	 * One incident element per vertex, used as the seed for each vertex star.
	 */
	protected PiVector m_elemperVert;
	/**
	 * Per vertex, the indices of its link vertices; filled by starValence.
	 */
	PiVector[] m_valence;
	/**
	 * Per vertex, the indices of its incident elements; filled by starValence.
	 */
	PiVector[] m_elemValence;
	/**
	 * Output of centroidElem, replaced by a new vector on every call.
	 */
	PdVector m_centroid;
	/**
	 * Per element, the averaged distance from its centroid to its neighbours' centroids; used as
	 * the spatial spread of the filters.
	 */
	PdVector m_avgDistFacet;
	/**
	 * Per vertex, the sum of normal-projected displacements over its incident elements.
	 */
	PdVector[] m_vertUpdated;
	PiVector m_vertFace;
	/**
	 * Filtered element normals, one per element.
	 */
	PdVector[] m_elemNormUp;
	PdVector m_elemArea;
	PdVector m_vertArea;
	/**
	 * Search markers: entry n equals the start element whose search last reached n.
	 */
	int[] m_elemStatus;
	PuQueue m_queue;
	protected PdVector[] m_diffCoord;
	protected PdVector[] m_weigtedCenroid;
	protected PdVector[] m_diffCoordTan;
	/**
	 * Current tangential weight; it starts at the iso factor and shrinks each iteration.
	 */
	double m_sw;
	double m_normalVar;
	/**
	 * One row per interior edge, with area-weighted coefficients on that edge's four vertices.
	 */
	PnSparseMatrix m_edgeAreaOpSparse;
	PnSparseMatrix m_edgeRegSparse;


	/**
	 * init runs here only for this exact class, so a subclass must call init itself.
	 */
	public PwRobustDenoising() {
		super("RoFi");
		m_isoFactor.addUpdateListener(this);
		m_noItera = new PuInteger("Number of Iteration");
		m_noItera.addUpdateListener(this);
		m_normVar = new PuDouble("Range Variation");
		m_normVar.addUpdateListener(this);
		m_speedFactor = new PuDouble("Speed Factor");
		m_speedFactor.addUpdateListener(this);
		// The four sliders are already built and registered, so init can set their bounds and
		// defaults.
		if (getClass() == PwRobustDenoising.class)
			init();
	}
	public void init() {
		super.init();
		m_isoFactor.setDefBounds(0.0, 10.0, .1, 0.1);
		m_isoFactor.setDefValue(0.17);
		m_isoFactor.init();
		m_noItera.setDefBounds(0, 1000, 1, 5);
		m_noItera.setDefValue(100);
		m_noItera.init();
		m_normVar.setDefBounds(0.0, 100.0, .1, 0.1);
		m_normVar.setDefValue(0.34);
		m_normVar.init();
		m_speedFactor.setDefBounds(1.0, 100.0, .1, 0.1);
		m_speedFactor.setDefValue(1.4);
		m_speedFactor.init();
	}
	/**
	 * Caches counts and arrays from the geometry and copies the starting vertices for reset.
	 */
	public void setGeometry(PgElementSet geom) {
		super.setGeometry(geom);
		m_geom2 = geom;
		// Get the mesh information
		m_nov = m_geom2.getNumVertices();
		m_noe = m_geom2.getNumElements();
		m_noedge = m_geom2.getNumEdges();
		m_vertices = m_geom2.getVertices();
		m_origVertices = PdVector.copyNew(m_vertices);
		m_elements = m_geom2.getElements();
		m_elemNeigh = m_geom2.getNeighbours();
		// One element per vertex is enough for PgVertexStar to walk the whole star.
		m_elemperVert = PgVertexStar.getElementPerVertex(m_geom2);
		m_geom2.makeElementNormals();
		m_elemNormals = m_geom2.getElementNormals();
		m_geom2.makeElementNormals();
		System.out.println("Number of vertices in the geometry : " + m_nov);
	}

	/**
	 * Builds, for each vertex without tag 14, its star's link vertices and incident elements.
	 * Tagged vertices keep the preallocated size-3 vectors.
	 */
	public void starValence() {
		PgVertexStar S = new PgVertexStar();
		m_valence = PiVector.realloc(null, m_nov, 3);
		m_elemValence = PiVector.realloc(null, m_nov, 3);

		for (int k = 0 ; k < m_nov; ++k) {
			if(!m_geom2.getVertex(k).hasTag(14)){
				int val , valElem;
				// Seeded with this vertex's stored incident element.
				S.makeVertexStar(m_geom2, k,m_elemperVert.m_data[k]);
				PiVector starVertInd = S.getLink();
				PiVector starElemInd = S.getElement();
				val = starVertInd.getSize();
				valElem = starElemInd.getSize();
				m_valence[k] = new PiVector(val);
				m_elemValence[k] = starElemInd;
				for (int i = 0 ; i < val ; ++i) {
					m_valence[k].m_data[i] = starVertInd.m_data[i];
				}
				for (int i = 0 ; i < valElem ; ++i) {
					m_elemValence[k].m_data[i] = starElemInd.m_data[i];
				}

			}

		}
	}
	/**
	 * Averages the given vertices into a fresh m_centroid; for example, (0,0,0), (3,0,0) and
	 * (0,3,0) give (1,1,0).
	 */
	public void centroidElem(PiVector vertIndices) {
		m_centroid= new PdVector(3);
		int nov = vertIndices.getSize();
		for (int i = 0 ; i < nov ; ++i){
			m_centroid.add(m_geom.getVertex(vertIndices.m_data[i]));
		}
		m_centroid.multScalar(1.0/nov);
	}
	/**
	 * For each element, sums its centroid's distance to each neighbour's centroid and divides by
	 * the number of neighbour slots.
	 */
	public void avgDistFace() {
		m_avgDistFacet = new PdVector(m_noe);
		for(int i = 0 ; i < m_noe ; ++i){
			centroidElem(m_elements[i]);
			// Keeps this element's centroid object; later centroidElem calls allocate new vectors,
			// so this one is not overwritten.
			PdVector centroid = m_centroid;
			int non = m_elemNeigh[i].getSize();
			if(non != 0){
				double elemDist = 0;
				for(int j = 0 ; j < non ; ++j){
					PdVector loc = new PdVector(3);
					PdVector locDiff = new PdVector(3);
					if(m_elemNeigh[i].m_data[j] >= 0){
						PiVector elemNei = m_elements[m_elemNeigh[i].m_data[j]];
						centroidElem(elemNei);
						loc = m_centroid;
						locDiff.sub(centroid,loc);
						elemDist += locDiff.length();
					}
				}
				m_avgDistFacet.m_data[i] = elemDist/non;
			}
		}
	}

	/**
	 * For each vertex, accumulates over its incident elements the displacement along each filtered
	 * normal and counts the elements. It needs m_elemNormUp and m_elemArea filled first.
	 */
	public void vertUpdatefromElem() {
		PgVertexStar S = new PgVertexStar();
		m_vertUpdated =PdVector.realloc(null, m_nov,3);
		m_vertFace = new PiVector(m_nov);
		m_vertArea =new PdVector(m_nov);
		m_vertArea.setConstant(0);
		for (int i = 0 ; i < m_nov ; ++i) {
			S.makeVertexStar(m_geom2, i,m_elemperVert.m_data[i]);
			// Position of vertex i inside each star element, so vert0 is vertex i and vert1 and
			// vert2 follow it cyclically.
			PiVector locInd = S.getVertexLocInd();
			PiVector neighEle = S.getElement();
			int numElem = neighEle.getSize();
			m_vertFace.m_data[i] = numElem;
			double locArea = 0.0;
			for(int j = 0 ; j < numElem ; ++j) {
				locArea += m_elemArea.m_data[neighEle.m_data[j]];
				double loc = 0;
				PiVector elemInd = m_elements[neighEle.m_data[j]];
				PdVector vert0 = m_vertices[elemInd.m_data[locInd.m_data[j]]];
				PdVector vert1 = m_vertices[elemInd.m_data[(locInd.m_data[j]+1)%3]];
				PdVector vert2 = m_vertices[elemInd.m_data[(locInd.m_data[j]+2)%3]];
				PdVector diff10 = new PdVector(3);
				PdVector diff21 = new PdVector(3);
				diff10.sub(vert1,vert0);
				diff21.sub(vert2,vert0);
				// (v1-v0)+(v2-v0) equals 3(c-v0), where c is the centroid, so loc is three times
				// the centroid's offset along the normal; callers divide by 3 and by the element
				// count.
				loc = diff10.dot(m_elemNormUp[neighEle.m_data[j]]) + diff21.dot(m_elemNormUp[neighEle.m_data[j]]);
				// Adds loc times the filtered normal to the running sum.
				m_vertUpdated[i].blendBase(m_vertUpdated[i],loc,m_elemNormUp[neighEle.m_data[j]]);
			}
			m_vertArea.m_data[i] = locArea;
		}
		// Vertices have not moved yet; this only recomputes normals and refreshes the display.
		m_geom2.makeElementNormals();
		m_geom2.makeVertexNormals();
		m_geom2.update(m_geom2);

	}

	/**
	 * Gaussian bilateral filter. Each element's new normal is the normalised sum of the normals of
	 * the other elements in its three vertex stars. Each normal is weighted by a spatial Gaussian,
	 * a range Gaussian and the element's area.
	 */
	public void bilateralNormal() {
		PgElementSet geom = (PgElementSet) m_geom;
		PgVertexStar S = new PgVertexStar();
		m_elemNormUp = PdVector.realloc(null, m_noe, 3);
		m_elemArea = new PdVector(m_noe);
		for(int i = 0 ; i < m_noe ; ++i){
			double distVar = m_avgDistFacet.m_data[i];
			PdVector updateNorm = new PdVector(3);
			// Only original normals are read, so elements filtered earlier in this pass do not
			// affect later ones.
			PdVector centNormal = m_elemNormals[i];
			centroidElem(m_elements[i]);
			m_elemArea.m_data[i] = geom.getAreaOfElement(i);
			PdVector centroid = PdVector.copyNew(m_centroid);
			for(int j = 0 ; j <3 ; ++j){
				int vertIndex =  m_elements[i].m_data[j];
				S.makeVertexStar(geom, vertIndex,m_elemperVert.m_data[vertIndex]);
				PiVector neighEle = S.getElement();
				int len = neighEle.getSize();
				for(int k = 0 ; k < len ; ++k){
					// The element itself is excluded. An edge neighbour lies in two of the three
					// stars, so it is counted twice.
					if(neighEle.m_data[k]!= i){
						PdVector loc = new PdVector(3);
						centroidElem(m_elements[neighEle.m_data[k]]);
						loc = m_centroid;
						PdVector normDiff = new PdVector(3);
						PdVector locDiff = new PdVector(3);
						locDiff.sub(centroid, loc);
						normDiff.sub(centNormal, m_elemNormals[neighEle.m_data[k]]);
						// The spread is this element's average neighbour distance; if it is zero,
						// any positive distance gives a weight of 0.
						double distWeight = Math.exp( -locDiff.sqrLength() / (2 * distVar *distVar) );
						double normWeight = Math.exp(- normDiff.sqrLength()/(2 * m_normalVar * m_normalVar));
						double area = geom.getAreaOfElement(neighEle.m_data[k]);
						m_elemArea.m_data[neighEle.m_data[k]] = area;
						double  totalweight = distWeight * normWeight * area;
						PdVector scaleNormal = new PdVector(3);
						scaleNormal.multScalar(m_elemNormals[neighEle.m_data[k]], totalweight );
						updateNorm.add(scaleNormal);
					}
				}
			}
			updateNorm.normalize();
			m_elemNormUp[i] = updateNorm;
		}


	}

	/**
	 * Filters one element's normal. It searches outward through edge neighbours whose centroids
	 * lie within the radius of the start centroid, and sums their area-weighted normals with a
	 * spatial Gaussian and a Tukey range weight.
	 */
	public void tukeyGneighElem(PgElementSet geom, int startElem, double radius) {
		// Breadth-first search over element neighbours whose centroids lie within the radius
		if(m_elemStatus == null || m_elemStatus.length != m_noe) {
			// elemStatus[i] == -1 if i not considered yet
			//elemStatus[i] == j if i is currently considered as neighbor of elem j
			m_elemStatus = new int[m_noe];
			for(int i = 0; i < m_noe; ++i) {
				m_elemStatus[i] = -1;
			}
		}
		m_queue = new PuQueue(100);
		m_queue.enqueue(startElem);
		// Marking with the start's own index lets each search reuse the array without clearing it;
		// the start element is never added to its own sum.
		m_elemStatus[startElem] = startElem;
		// One flag per neighbour slot of a triangle.
		boolean[] elemInBall = new boolean[3];
		centroidElem(m_elements[startElem]);
		m_elemArea.m_data[startElem] = geom.getAreaOfElement(startElem);
		double distVar = m_avgDistFacet.m_data[startElem];
		PdVector updateNorm = new PdVector(3);
		// Copied because each centroidElem call below replaces m_centroid.
		PdVector centroid = PdVector.copyNew(m_centroid);
		PdVector centNormal = m_elemNormals[startElem];
		while (!m_queue.isEmpty()) {
			int elemInd = m_queue.extractFirst();
			PiVector neighElem =  geom.getNeighbour(elemInd);
			int nSize = neighElem.getSize();
			for (int i = 0 ; i < nSize ; ++i){
				int nInd = neighElem.m_data[i];
				if (nInd >=0){
					centroidElem(m_elements[nInd]);
					double sqrDistCentroid = centroid.sqrDist(m_centroid);
					// Elements outside the ball are not enqueued, so the search stays within the
					// ball and follows edge adjacency.
					elemInBall[i] = (sqrDistCentroid < radius*radius);
					if(elemInBall[i] && m_elemStatus[nInd] != startElem) {
						PdVector neighNormal = m_elemNormals[nInd];
						PdVector normDiff = PdVector.subNew(centNormal, neighNormal);
						double distWeight = Math.exp(-sqrDistCentroid / (2 * distVar * distVar));
						double normWeight = 0.0;
						// Tukey weight (1 - d²/σ²)², zero beyond σ; for example, σ = 0.34 and a
						// normal difference of length 0.17 give (1 - 0.25)² = 0.5625.
						if (normDiff.sqrLength() <= (m_normalVar * m_normalVar)) {
							normWeight = 1.0*(1.0 - (normDiff.sqrLength()/(m_normalVar*m_normalVar))) * (1.0 - (normDiff.sqrLength()/(m_normalVar*m_normalVar)));
						}
						double area = geom.getAreaOfElement(nInd);
						m_elemArea.m_data[nInd] = area;
						double  totalweight = distWeight * normWeight * area;
						PdVector scaleNormal = new PdVector(3);
						scaleNormal.multScalar(m_elemNormals[nInd], totalweight );
						updateNorm.add(scaleNormal);
						m_queue.enqueue(nInd);
						m_elemStatus[nInd] = startElem;
					}
				}
			}

		}

		updateNorm.normalize();
		m_elemNormUp[startElem] = updateNorm;

	}

	/**
	 * Filters every element with the ball search. The radius is 2.5 times the mean of the averaged
	 * neighbour distances; a mean of 0.4 gives 1.0.
	 */
	public void tukeybilateralNormalGneigh(){
		PgElementSet geom = (PgElementSet) m_geom;
		m_elemNormUp = PdVector.realloc(null, m_noe, 3);
		m_elemArea = new PdVector(m_noe);
		// Markers from a previous pass must not be taken as already visited
		m_elemStatus = null;
		double radius = m_avgDistFacet.average();
		for(int i =0 ; i < m_noe ; ++i){
			tukeyGneighElem(geom, i, 2.5*radius);
		}

	}

	/**
	 * Computes, for each untagged vertex, a weighted centroid of its link and the offset from the
	 * vertex to it. It also takes the part of that offset orthogonal to an area-averaged filtered
	 * normal. It needs starValence and a normal filter run first.
	 */
	public void smoothCentroidOnUpdatedNormals() {
		m_weigtedCenroid = PdVector.realloc(null, m_nov, 3);
		m_diffCoord = PdVector.realloc(null, m_nov, 3);
		m_diffCoordTan = PdVector.realloc(null, m_nov, 3);
		for(int i = 0 ; i < m_nov ; ++i) {
			if (m_geom2.getVertex(i).hasTag(14))
				continue;
			PdVector center = new PdVector(3);
			double weight = 0.0;
			int linkSize = m_valence[i].getSize();
			for (int j = 0 ;j < linkSize ; ++j) {
				int w = m_valence[i].getEntry(j);
				double locDist = m_geom2.getVertex(w).dist(m_geom2.getVertex(i));
				weight += locDist;
				// Link vertices are weighted by their distance to vertex i; at distances 1 and 3,
				// p and q give (p + 3q)/4.
				center.add(locDist, m_geom2.getVertex(w));
			}
			center.multScalar(1.0/weight);
			m_weigtedCenroid[i]=  center;
			m_diffCoord[i] = PdVector.subNew(center, m_vertices[i]);
			PdVector vertNormal = new PdVector(3);
			int elemSize = m_elemValence[i].getSize();
			double sumWeight = 0.0;
			for (int j = 0 ; j < elemSize; ++j) {
				int indexElem = m_elemValence[i].m_data[j];
				// Area-weighted mean of the filtered normals of the incident elements.
				vertNormal.add(m_elemArea.m_data[indexElem], m_elemNormUp[indexElem]);
				sumWeight += m_elemArea.m_data[indexElem];
			}
			vertNormal.multScalar(1.0/sumWeight);
			m_diffCoordTan[i] = PdVector.copyNew(m_diffCoord[i]);
			// Keeps only the component of the centroid offset orthogonal to vertNormal.
			m_diffCoordTan[i].orthogonalPart(m_diffCoord[i], vertNormal);
		}

	}

	/**
	 * Runs the Tukey ball filter for the set number of iterations. Each iteration moves every
	 * vertex by its normal-fitting displacement plus m_sw times the centroid offset and m_sw times
	 * its tangential part.
	 */
	public void regBilNormal() {
		long stTime = new Date().getTime();
		starValence();
		m_sw = m_isoFactor.getValue(); // Tangential factor value 
		// Computed here only for the printed average; the loop recomputes it from the moved
		// vertices.
		avgDistFace();
		System.out.println(" Average dist Faces " + m_avgDistFacet.average());
		int numIt = m_noItera.getValue();
		m_normalVar = m_normVar.getValue();
		for(int n = 0; n< numIt;++n){
			avgDistFace();
			tukeybilateralNormalGneigh();
			vertUpdatefromElem();
			smoothCentroidOnUpdatedNormals();
			for (int i = 0 ; i  < m_nov ; ++i) {
				// Divides by 3 times the element count, which turns the sum of 3(c-v)·n terms into
				// the mean projected centroid offset. Six elements give a factor of 1/18.
				m_vertices[i].blendBase(m_vertices[i], 1.0/(3*m_vertFace.m_data[i]) , m_vertUpdated[i]);
				m_vertices[i].blendBase(m_vertices[i], m_sw, m_diffCoord[i]);
				// The tangential part is added on top of the full offset, so tangential motion
				// gets twice the weight.
				m_vertices[i].blendBase(m_vertices[i], m_sw, m_diffCoordTan[i]);
			}
			m_geom2.makeElementNormals();

			// The weight decays geometrically: 0.17, 0.119, 0.0833 and so on.
			m_sw *= 0.7;
			// Shows percent done; after iteration 50 of 100 it shows 50%.
			PsDebug.showStatus(" RoFi Denoising "+((n+1.0)/numIt * 100)+"% ...");

		}
		m_geom2.makeElementNormals();
		m_geom2.makeVertexNormals();
		m_geom2.update(m_geom2);
		long enTime = new Date().getTime();
		System.out.println(" Time taken during smoothing in seconds " + (enTime - stTime)/1000.0);
	}

	/**
	 * Same loop as regBilNormal but with the Gaussian star filter. It only moves vertices by the
	 * normal-fitting displacement, with no centroid terms.
	 */
	public void BilNormalZheng() {

		long stTime = new Date().getTime();
		starValence();
		avgDistFace();
		System.out.println(" Average dist Faces " + m_avgDistFacet.average());
		int numIt = m_noItera.getValue();
		m_normalVar =  m_normVar.getValue();
		for(int n = 0; n< numIt;++n){

			avgDistFace();
			bilateralNormal();
			vertUpdatefromElem();
			for (int i = 0 ; i  < m_nov ; ++i) {

				m_vertices[i].blendBase(m_vertices[i], 1.0/(3* m_vertFace.m_data[i]) , m_vertUpdated[i]);

			}
			m_geom2.makeElementNormals();

			PsDebug.showStatus(" BN Denoising "+((n+1.0)/numIt * 100)+"% ...");

		}
		m_geom2.makeElementNormals();
		m_geom2.makeVertexNormals();
		m_geom2.update(m_geom2);
		long enTime = new Date().getTime();
		System.out.println(" Time taken by bilateral normal filtering (in seconds): " + (enTime - stTime)/1000.0);

	}

	/**
	 * Prints a mesh quality figure: the mean over elements of circumradius divided by the first
	 * sorted edge length.
	 */
	public void circumCentre(){
		PdVector[] circumCentre = PdVector.realloc(null, m_noe, 3);
		PdVector qualityFactor  = new PdVector(m_noe);
		for (int i = 0; i < m_noe; ++i){
			int a = m_elements[i].m_data[0];
			int b = m_elements[i].m_data[1];
			int c = m_elements[i].m_data[2];
			PdVector ab =  PdVector.subNew(m_vertices[b],m_vertices[a]);
			PdVector ac =  PdVector.subNew(m_vertices[c],m_vertices[a]);
			PdVector abXac = PdVector.crossNew(ab, ac);
			PdVector abXacXab = PdVector.crossNew(abXac, ab);
			PdVector acXabXac = PdVector.crossNew(ac, abXac);
			abXacXab.multScalar(ac.sqrLength());
			acXabXac.multScalar(ab.sqrLength());
			// Circumcentre relative to vertex a, before scaling by 1/(2|ab×ac|²); its length is
			// therefore the circumradius.
			PdVector loc = PdVector.addNew(abXacXab, acXabXac);
			// Skip degenerate (collinear) triangles
			if (!(abXac.sqrLength() < 1e-16)){
				loc.multScalar(1.0/(2* (abXac.sqrLength() )));
				circumCentre[i] = loc;
				PdVector bc = PdVector.subNew(m_vertices[c],m_vertices[b]);
				PdVector length = new PdVector(3);
				length.m_data[0] =  ab.length(); length.m_data[1] = ac.length(); length.m_data[2] = bc.length() ;
				length.sort();
				if(!(length.m_data[0] < 1e-16)){
					// An equilateral triangle with unit edges gives 1/√3, about 0.577.
					qualityFactor.m_data[i] = circumCentre[i].length()/length.m_data[0];
				}

			}
		}
		System.out.println(" Mesh Quality Factor Q: " + qualityFactor.average()) ;
	}

	/**
	 * Restores the vertices held since setGeometry and recomputes normals.
	 */
	public void reset(){
		m_geom2.setVertices(m_origVertices);
		m_geom2.makeElementNormals();
		m_geom2.makeVertexNormals();
		m_geom2.update(m_geom2);
	}

	/**
	 * Alternating L0 minimisation. Each step zeroes small per-edge values of D·v, then solves (I +
	 * βDᵀD + αRᵀR)v = v + βDᵀδ for each coordinate. β grows by the speed factor and α halves. The
	 * speed factor must exceed 1 for the loop to end; at 1.4 it runs 42 times, since 1.4^42 ≥
	 * 10^6.
	 */
	public void L0_areaSparse() {
		long stTime = new Date().getTime();
		double beta = 0.001;
		double speedFac = m_speedFactor.getValue();
		PgElementSet geom = (PgElementSet) m_geom;
		PdVector dihAngArr = avgDihedral();
		double dihAngle = dihAngArr.average();
		avgDistFace();
		double edgeLength = m_avgDistFacet.average();
		System.out.println(" Average dist Faces "+ edgeLength);
		// Scales with squared average distance and mean dihedral angle; 0.5 and 0.2 give 0.001.
		double lambda = 0.02*(Math.pow(edgeLength, 2))*dihAngle;
		double alpha_0= 0.1*dihAngle;
		int noiter = 0;
		while (beta < 1000) {
			// D is rebuilt from the current vertices each step.
			areacoeffAMCFSparse();
			m_edgeAreaOpSparse.validate();

			// Threshold shrinks as β grows; with λ = 0.001 and β = 0.001 it is 1.
			double sqrtLambda = Math.sqrt(lambda / beta);
			PdVector[] deltaSparse = PdVector.realloc(null, m_noedge, 3);
			for(int i = 0; i < m_noedge; ++i) {
				int numEntries = m_edgeAreaOpSparse.getNumEntries(i);
				PiVector index = m_edgeAreaOpSparse.getColIndices(i);
				PdVector entries =  m_edgeAreaOpSparse.getEntries(i);
				for(int j = 0; j < numEntries; ++j) {
					deltaSparse[i].m_data[0] += entries.m_data[j] * m_vertices[index.m_data[j]].m_data[0];
					deltaSparse[i].m_data[1] += entries.m_data[j] * m_vertices[index.m_data[j]].m_data[1];
					deltaSparse[i].m_data[2] += entries.m_data[j] * m_vertices[index.m_data[j]].m_data[2];
				}
				// Written as a negation, so NaN lengths are zeroed as well.
				if(!(deltaSparse[i].length() > sqrtLambda)) {
					deltaSparse[i].setConstant(0.0);
				}
			}

			//Transpose the edge co-efficient matrix
			PnSparseMatrix edgeCoTranSparse = new PnSparseMatrix(m_nov, m_noedge);
			// Dᵀ has one row per vertex, used for Dᵀδ and DᵀD.
			edgeCoTranSparse.transpose(m_edgeAreaOpSparse);
			edgeCoTranSparse.validate();
			PdVector[] DtDelSparse = PdVector.realloc(null, m_nov, 3);


			for(int i =0; i < m_nov; ++i) {
				int numEntries = edgeCoTranSparse.getNumEntries(i);
				PiVector index = edgeCoTranSparse.getColIndices(i);
				PdVector entries =  edgeCoTranSparse.getEntries(i);
				for(int j = 0; j < numEntries; ++j) {
					DtDelSparse[i].m_data[0] += entries.m_data[j] * deltaSparse[index.m_data[j]].m_data[0];
					DtDelSparse[i].m_data[1] += entries.m_data[j] * deltaSparse[index.m_data[j]].m_data[1];
					DtDelSparse[i].m_data[2] += entries.m_data[j] * deltaSparse[index.m_data[j]].m_data[2];
				}
				DtDelSparse[i].multScalar(beta);
			}

			PdVector[] b = PdVector.realloc(null, m_nov, 3);
			for(int i = 0; i < m_nov; ++i) {
				// Right-hand side v + βDᵀδ per vertex.
				b[i].add(m_vertices[i], DtDelSparse[i]);
			}

			/**************Matrix A***********************************************/
			PnSparseMatrix dTdSparse = new PnSparseMatrix(m_nov, m_nov);
			PnSparseMatrix.multMatrices(edgeCoTranSparse, m_edgeAreaOpSparse, dTdSparse); //D^T * D
			dTdSparse.multScalar(beta);

			/************Regularization******************************************************************************************/
			PnSparseMatrix regMatTranSparse = new PnSparseMatrix(m_nov, m_noedge);
			regMatTranSparse.transpose(m_edgeRegSparse);

			PnSparseMatrix rTrSparse = new PnSparseMatrix(m_nov, m_nov);
			PnSparseMatrix.multMatrices(regMatTranSparse, m_edgeRegSparse, rTrSparse);
			rTrSparse.multScalar(alpha_0);


			/**************Identity****************************************************/
			PnSparseMatrix idenSparse = new PnSparseMatrix(m_nov,m_nov);
			for(int i=0; i<m_nov; ++i){
				idenSparse.setEntry(i, i, 1.0);
			}
			idenSparse.validate();
			dTdSparse.validate();
			rTrSparse.validate();
			PnSparseMatrix ASparse = new PnSparseMatrix(m_nov, m_nov);        
			// Identity plus two positive semidefinite terms keeps A symmetric positive definite,
			// which the Cholesky solve relies on.
			ASparse.add(idenSparse, dTdSparse);
			ASparse.validate();
			ASparse.add(rTrSparse);

			// The same A serves all three coordinates, so each coordinate is solved separately.
			PdVector bx = new PdVector(m_nov);
			PdVector by = new PdVector(m_nov);
			PdVector bz = new PdVector(m_nov);
			for(int i = 0; i < m_nov; ++i) {
				bx.m_data[i] = b[i].m_data[0];
				by.m_data[i] = b[i].m_data[1];
				bz.m_data[i] = b[i].m_data[2];
			}

			///////////////////////////////////////////////////////////////////////////////////
			PdVector prx = new PdVector(m_nov);
			PdVector pry = new PdVector(m_nov);
			PdVector prz = new PdVector(m_nov);
			//Sparse Algebra
			//Cholesky Decomposition
			PnCSparseCholesky.solve(ASparse, prx, bx);
			PnCSparseCholesky.solve(ASparse, pry, by);
			PnCSparseCholesky.solve(ASparse, prz, bz);
			for(int i = 0; i < m_nov; ++i) {
				geom.setVertex(i, prx.m_data[i], pry.m_data[i], prz.m_data[i]);
			}
			geom.makeElementNormals();
			geom.makeVertexNormals();
			// Halving α makes the regulariser fade as β grows.
			alpha_0/= 2.0;
			beta *= speedFac;
			++noiter;
			PsDebug.showStatus(" L0 Denoising "+((beta/999.0) * 100.0)+"% ...");
		}
		geom.update(geom);
		((PgElementSet)m_geom).makeElementNormals();
		long enTime = new Date().getTime();
		// Long division, so the time prints in whole seconds.
		System.out.println(" Total time in L0 Smoothing : " + (enTime - stTime)/1000 );
		System.out.println(" Total iteration during calculation : " + noiter);
	}

	//regularization as well
	public void areacoeffAMCFSparse() { 
		m_edgeAreaOpSparse = new  PnSparseMatrix(m_noedge,m_nov);
		m_edgeRegSparse = new PnSparseMatrix(m_noedge, m_nov);
		int dim =  m_geom.getDimOfVertices();
		PdVector rowArray = new PdVector(dim);
		int counter = 0 ;
		for(int i = 0; i < m_noe; ++i){
			PiVector elem = m_elements[i];
			double elemArea1 =((PgElementSet) m_geom).getAreaOfElement(i);
			for(int j = 0 ;j < 3; ++j){
				if( m_elemNeigh[i].m_data[j] >= i){
					PiVector elemNei = m_elements[m_elemNeigh[i].m_data[j]];
					double elemArea2 = ((PgElementSet) m_geom).getAreaOfElement(m_elemNeigh[i].m_data[j]);
					// Local index, in the neighbour, of its vertex opposite the shared edge b–c.
					int oppVert = ((PgElementSet) m_geom).getOppVertexLocInd(i, j);
					int a = elem.m_data[j];
					int b = elem.m_data[(j+1)%3];
					int c = elem.m_data[(j+2)%3];
					int	an = elemNei.m_data[oppVert];
					PdVector edgep1p3 = PdVector.subNew(((PgElementSet) m_geom).getVertex(b),((PgElementSet) m_geom).getVertex(c));
					PdVector edgep4p3 = PdVector.subNew(((PgElementSet) m_geom).getVertex(a),((PgElementSet) m_geom).getVertex(c));
					PdVector edgep3p2 = PdVector.subNew(((PgElementSet) m_geom).getVertex(c),((PgElementSet) m_geom).getVertex(an));
					PdVector edgep1p4 = PdVector.subNew(((PgElementSet) m_geom).getVertex(b),((PgElementSet) m_geom).getVertex(a));	
					PdVector edgep2p1 = PdVector.subNew(((PgElementSet) m_geom).getVertex(an),((PgElementSet) m_geom).getVertex(b));	
					PdVector edgep3p1 = PdVector.subNew(((PgElementSet) m_geom).getVertex(c),((PgElementSet) m_geom).getVertex(b));

					double cSqrLength = edgep1p3.sqrLength();
					// locp1 + locp3 works out to -1 and locp2 + locp4 to 1, so each row sums to
					// zero and a pure translation gives a zero edge value.
					double locp1 = ((edgep4p3.dot(edgep3p1) * elemArea2) + (edgep1p3.dot(edgep3p2) * elemArea1))/((elemArea1+elemArea2)*cSqrLength);
					double locp2 = (elemArea1)/(elemArea1+elemArea2);
					double locp3 = ((edgep3p1.dot(edgep1p4) * elemArea2) + (edgep1p3.dot(edgep2p1)*elemArea1))/((elemArea1+elemArea2)*cSqrLength);
					double locp4 = (elemArea2)/(elemArea1+elemArea2);
					
					//Edge coefficient matrix
					m_edgeAreaOpSparse.setEntry(counter, b, locp1);
					m_edgeAreaOpSparse.setEntry(counter, an, locp2);
					m_edgeAreaOpSparse.setEntry(counter, c,locp3 );
					m_edgeAreaOpSparse.setEntry(counter, a, locp4);
					//Regularization Matrix

					m_edgeRegSparse.addEntry(counter, b, -1);
					m_edgeRegSparse.addEntry(counter, c, -1);
					m_edgeRegSparse.addEntry(counter, an, 1);
					m_edgeRegSparse.addEntry(counter, a, 1);
					++counter;
				}
			}
		}
	}



	/**
	 * Collects one angle per interior edge, taken from the higher-indexed element: π minus the
	 * angle between the two normals, in radians. Coplanar neighbours give π; perpendicular normals
	 * give π/2.
	 */
	public PdVector avgDihedral(){
		int noEdge = ((PgElementSet) m_geom).getNumEdges();
		PdVector dihArr =  new PdVector(noEdge);
		int counter = 0;
		for (int i = 0; i < m_noe; ++i) {
			int size = m_elements[i].getSize();
			PiVector neigh = m_elemNeigh[i];
			PdVector elemNorm = m_elemNormals[i];
			for (int j = 0; j<size; ++j) {
				if (neigh.m_data[j] < i) {
					int elemInd = neigh.m_data[j];
					if(elemInd != -1){
						PdVector elemNorm2 = m_elemNormals[elemInd];
						double dihAngle = Math.toRadians(180- (PdVector.angle(elemNorm, elemNorm2)));
						dihArr.m_data[counter] = dihAngle;
						++counter;
					}
				}
			}
		}
		System.out.println(" Number of edge : "+ noEdge + " counter value  "+ counter+ " average dihedral " + dihArr.average()); 
		return dihArr;
	}


	/**
	 * Logs changes to the first three sliders and returns true; the speed factor and other events
	 * go to the superclass.
	 */
	public boolean update(Object event) {
		if (event == m_isoFactor) {
			System.out.println("Isotropic Factor: " +	m_isoFactor.getValue());
			return true;
		}
		if (event == m_noItera) {
			System.out.println("Number of Iteration: "+ m_noItera.getValue());
			return true;
		}
		if (event == m_normVar) {
			System.out.println("Normal variation: "+ m_normVar.getValue());
			return true;
		}

		else
			return super.update(event);

	}

}
