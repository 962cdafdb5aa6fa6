package zalveRel.SpaceSmooth;
import java.awt.event.ActionListener;
import java.util.Random;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.project.PjProject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.geom.PwCurvature;

public class PjSpaceSmooth extends PjProject implements ActionListener  {

	protected	PuInteger	m_centerVert;
	protected	PuDouble	m_featureRadius;
	protected	PuDouble	m_dampingFactor;
	protected	PuInteger	m_numIteration;
	protected	PuDouble    m_multiPurpose;
	protected   PuDouble    m_variance;
	protected PdVector		[]m_vertices;
	protected PiVector		m_elemperVert;
	protected   int         m_nov;
	protected PgElementSet	m_geomExp;
	protected PgVertexStar 	m_S;
	PdVector				m_edgeDist;
	
	PdVector[]	m_elemNormUp = 
			PdVector.realloc(null,m_noe, 3);
	PdVector[]	m_avgElemNormUp = 
			PdVector.realloc(null,m_noe, 3);
	PdVector 			[]m_smoothVertNormal;
	PdVector			[]m_noise;
	PdVector			 m_normNoise;
	PdVector			 []m_meanAbsNoise;
	PdVector			 m_curvature;
	PdVector			 m_noiseAbs;
	PdVector			 []m_meanCordinate;
	PdVector			 []m_laplacian;
	PdVector			 m_avgLap;
	PdVector			 []m_diAniLap;
	PiVector  []m_valence;
	PiVector  []m_valElem;
	PdVector[]          m_vertStaravgDist;
	PiVector            m_valNum;
	public void noiseEstimation () {
		
		m_smoothVertNormal = PdVector.realloc(null, m_nov, 3);
		faceNormalCovar();
		m_noise = PdVector.realloc(null, m_nov, 3);
		m_normNoise = new PdVector(m_nov); 
		faceNormalAvg();
		for (int i = 0; i < m_nov; i++) 
		{
			m_S.makeVertexStar(m_geomExp , i, m_elemperVert.m_data[i]);
			PiVector neighEle = m_S.getElement();
			int numEle = neighEle.getSize();
			double totArea = 0;
			PdVector locNorm = new PdVector(3);
			for (int k = 0; k < numEle; k++) {
				double area = m_geomExp.getAreaOfElement(neighEle.m_data[k]);
				// A copy is scaled so the stored element normal stays unchanged.
				PdVector loc =  PdVector.copyNew(m_avgElemNormUp[neighEle.m_data[k]]);
				loc.multScalar(area);
				locNorm.add(loc);
				totArea = totArea + area;
			}
			
			// Area-weighted mean of the averaged normals of the elements around the vertex.
			locNorm.multScalar(1/totArea);
			m_smoothVertNormal[i] = locNorm;
			m_smoothVertNormal[i].normalize();
			
			PiVector neighVert = m_S.getLink();
			int valence = neighVert.getSize();
			if (valence != 0)
			{
				double weight = 1.0/valence;
				PdVector loc  = new PdVector(3); 
				for (int j = 0; j < valence; j++) 
				{
					if(neighVert.m_data[j] != i)
					{
						loc.add(m_vertices[neighVert.m_data[j]]);
					}
				}
				// Noise is the link average minus the vertex, e.g. vertex (0,0,0) with neighbours
				// (1,0,0), (-1,0,0), (0,0,1) gives (0,0,1/3).
				loc.multScalar(weight);
				loc.sub(m_vertices[i]);
				m_noise[i] = loc;
				// Signed component of the noise along the smoothed normal.
				m_normNoise.m_data[i] = m_noise[i].dot(m_smoothVertNormal[i]);
			}

		}
		
	}	
		public void noiseEstimation2() 
		{
			
			for (int i = 0; i < m_nov; i++) 
			{
				m_S.makeVertexStar(m_geomExp , i, m_elemperVert.m_data[i]);
				PiVector neighVert = m_S.getLink();
				int valence = neighVert.getSize();
				if (valence != 0)
				{
					double weight = 1.0/valence;
					PdVector locAvg  = new PdVector(3); 
					for (int j = 0; j < valence; j++) 
					{
						if(neighVert.m_data[j] != i)
						{
							locAvg.add(m_vertices[neighVert.m_data[j]]);
						}
					}
					locAvg.add(m_vertices[i]);
					locAvg.multScalar(weight);
					for(int j = 0; j < valence; j++ ) {
						if(neighVert.m_data[j] != i) 
						{
							PdVector locDev = new PdVector(3);
							locDev.sub(m_vertices[neighVert.m_data[j]], locAvg);
							for (int m = 0; m < 3; m++) 
							{
							}
						}
					}
					
				}
			}
		}
		public void Noisefacenorm () {
			
			
			double noiseVar = m_variance.getValue();
			avgEdgeLength();
			System.out.println("Average Edge length in the geometry: " + m_edgeDist.average());
			// The noise is applied to a clone, so m_geom keeps its positions and the noisy copy is
			// shown as a separate geometry.
			PgElementSet geom1 = (PgElementSet)m_geom.clone();
			PdVector[] vert = geom1.getVertices();
		    PdVector[] noise = PdVector.realloc(null, m_nov, 3);
		    PdVector noiseX = new PdVector(m_nov);
		    PdVector noiseY = new PdVector(m_nov);
		    PdVector noiseZ = new PdVector(m_nov);
		    PdVector noiseMag = new PdVector(m_nov);
			for (int i = 0; i < m_nov; i++) { 
				for(int j = 0; j < 3; j++) {
					Random r = new Random();
					noise[i].m_data[j] = r.nextGaussian();
				}
				noiseX.m_data[i] = noise[i].m_data[0];
				noiseY.m_data[i] = noise[i].m_data[1];
				noiseZ.m_data[i] = noise[i].m_data[2];
				noiseMag.m_data[i] = noise[i].length();
		}
			for (int i = 0; i < m_nov; i++)
			{
				// Each coordinate is moved by the control value times a standard normal sample, so
				// the control acts as the standard deviation per axis.
				vert[i].blendBase(vert[i], noiseVar, noise[i]);
			}
			geom1.makeElementNormals();
			geom1.update(geom1);
			addGeometry(geom1);
			fitDisplays();
			PdVector[]vert2 = m_geomExp.getVertices();
			PdVector vertDev = new PdVector (m_nov);
			for (int i = 0; i < m_nov; i++) {
				// Distance between each vertex of m_geomExp and its noisy counterpart.
				double dist = vert2[i].dist(vert[i]);
				vertDev.m_data[i] = dist;
			}
			 PgVectorField vfxyz = new PgVectorField(1);
			 m_geomExp.addVectorField(vfxyz);
			 vfxyz.setName(" Noise XYZ");
			 vfxyz.setGeometry(m_geomExp);
			 vfxyz.setNumVectors(m_nov);
			for (int i = 0; i < m_nov; i++) {
				vfxyz.setVector(i, noise[i].length());
			}
			
			System.out.println(" mean X: " + noiseX.average() +  " mean Y: " + noiseY.average()
			+  "mean Z: " + noiseZ.average() + " Magnitude Mean: " + noiseMag.average() + " Computed Diff mean: " 
					+ vertDev.average());
			System.out.println(" Standard Deviation X: " + Math.sqrt(noiseX.variance())  
					+  "  Standard Deviation Y: " + Math.sqrt(noiseY.variance()) +   " Standard Deviation Z: " + Math.sqrt(noiseZ.variance()) + 
					" Magnitude Standard Deviation: " + Math.sqrt(noiseMag.variance()) + " Computed Diff Standard Deviation: " 
							+ Math.sqrt(vertDev.variance()) );
			}
		public void noiseMAD() {
			 m_meanAbsNoise = PdVector.realloc(null, m_nov, 3);
			 m_curvature = new PdVector(m_nov);
			 m_noiseAbs = new PdVector(m_nov); 
			 // starValence must run first, since laplacian and the loop below read m_valence.
			 starValence();
			 laplacian(m_vertices);
			 for (int k = 0; k < m_nov; k++) {
					int valence = m_valence[k].getSize();
					if (valence != 0)
					{
						double weight = 1.0/valence;
						PdVector loc  = new PdVector(3); 
						for (int i = 0; i < valence; i++) 
						{
							if(m_valence[k].m_data[i] != k)
							{
								loc.add(m_laplacian[m_valence[k].m_data[i]]);
							}
						}
						loc.multScalar(weight);
						// m_curvature is the length of the average of the neighbours' Laplacians;
						// the stored noise is that average minus the vertex's own Laplacian.
						m_curvature.m_data[k] = loc.length();
						loc.sub(m_laplacian[k]);
						m_meanAbsNoise[k] = loc;
						m_noiseAbs.m_data[k] = loc.length();
						}
					}
			 System.out.println(" Maximum Curvature " + m_curvature.max() + " average Curvature " + 
			 m_curvature.average() + " standard deviation Noise " + Math.sqrt(m_noiseAbs.variance() ) + 
					 "  noise mean " + m_noiseAbs.average());
			 
		}
		public void meanCordinate() {
			 m_meanCordinate = PdVector.realloc(null, m_nov, 3);
			 starValence();
			 for (int k = 0; k < m_nov; k++) {
					int valence = m_valence[k].getSize();
					if (valence != 0)
					{
						double weight = 1.0/valence;
						PdVector loc  = new PdVector(3); 
						for (int i = 0; i < valence; i++) 
						{
							// vertices carrying tag 14 are skipped
							if(!m_vertices[k].hasTag(14))
							{
								if(m_valence[k].m_data[i] != k)
								{
									loc.add(m_vertices[m_valence[k].m_data[i]]);
								}
								
							}
							}
						loc.multScalar(weight);
						m_meanCordinate[k] = loc;
						
						}
					}
			 // All averages are computed before any vertex is replaced, so every mean uses the
			 // unmoved positions.
			 for(int k = 0; k < m_nov; k++) {
				 m_vertices[k] = m_meanCordinate[k];
			 }
				 // Element normals are recomputed because the vertex positions changed.
				 m_geomExp.makeElementNormals();
				 m_geomExp.update(m_geomExp);
			 
		         System.out.println("Average laplacian " + m_avgLap);
			}

		/**
		 * Umbrella Laplacian of any per-vertex vector array over the links in m_valence;
		 * starValence has to be called before.
		 */
		public void laplacian(PdVector[] diff) 
		{
			 PgPointSet lapl = new PgPointSet(3);
			 m_laplacian = PdVector.realloc(null, m_nov, 3);
			 m_avgLap = new PdVector(3);
			 for (int k = 0; k < m_nov; k++) {
					int valence = m_valence[k].getSize();
					if (valence != 0)
					{
						double weight = 1.0/valence;
						PdVector loc  = new PdVector(3); 
						for (int i = 0; i < valence; i++) 
						{
							// vertices carrying tag 14 are skipped
							if(!m_vertices[k].hasTag(14))
							{
								if(m_valence[k].m_data[i] != k)
								{
									loc.add(diff[m_valence[k].m_data[i]]);
								}
								
							}
							}
						loc.multScalar(weight);
						loc.sub(diff[k]);
						m_laplacian[k] = loc;
						m_avgLap.add(m_laplacian[k]);
						lapl.addVertex(loc);
						}
					}
			 // The sum is divided by all vertices, including those with no link.
			 m_avgLap.multScalar(1.0/m_nov);
			 
		         System.out.println("Average laplacian " + m_avgLap);
					
			}
		
		public void disAniLap() {
			m_diAniLap = PdVector.realloc(null, m_nov, 3);
			
			// Normals are rebuilt first so the heights use the current vertex positions.
			m_geomExp.makeVertexNormals();
			PdVector[] vertNormal  = m_geomExp.getVertexNormals();
			PgVectorField vf = new PgVectorField(1);
			m_geomExp.addVectorField(vf);
			vf.setName(" Discrete Anisotropic Laplacian");
			vf.setGeometry(m_geomExp);
			vf.setNumVectors(m_nov);
			for (int k = 0; k < m_nov; k++)
			{
			m_S.makeVertexStar(m_geomExp , k, m_elemperVert.m_data[k]);
			PiVector Neigh_Ind = m_S.getLink();
			int star = Neigh_Ind.getSize();
			double h = 0;
			PdVector hvector = new PdVector(star);
			for(int i = 0; i < star; i++)
			{
				PdVector edge = PdVector.subNew(m_vertices[k], m_vertices[Neigh_Ind.m_data[i]]);
				// Signed height of the vertex above each link neighbour, measured along the vertex
				// normal.
				h = (edge.dot(vertNormal[k]));
				 hvector.m_data[i] = h;
			}
			double avgEdgeLen = hvector.average();
			//Absolute Deviate
			PdVector absMeanDev = new PdVector(star);
			for(int i = 0; i < star; i++)
			{
				absMeanDev.m_data[i] = Math.abs(hvector.m_data[i] - avgEdgeLen);
			}
			// Sigma is twice the mean absolute deviation of the heights, e.g. heights 0.1, -0.1,
			// 0.3 have mean 0.1, deviations 0, 0.2, 0.2 and sigma 2*0.1333 = 0.2667.
			double sigma =  2*absMeanDev.average();
			double weightSum = 0;
			double weightEdgeSum = 0;
			double weightFact= 0;
			for(int i = 0; i < star; i++)
			{
				// When both the height and sigma are zero the exponent would be 0/0 and give NaN,
				// so the weight is set to zero instead; a nonzero height with zero sigma already
				// yields exp(-infinity) = 0.
				if(hvector.m_data[i] == 0 && sigma == 0) {
					weightFact = 0;
				}
				else 
					weightFact = Math.exp( -(hvector.m_data[i]*hvector.m_data[i])/(2*sigma*sigma));
				weightSum = weightSum + weightFact;
				// The result is the Gaussian-weighted mean height, so neighbours far off the
				// tangent plane count less.
				double weightEdge = weightFact*hvector.m_data[i];
				weightEdgeSum = weightEdgeSum + weightEdge; 
			}
			double scaFac = 0;
			// A near-zero weight sum leaves the vertex without displacement rather than dividing
			// by almost nothing.
			if(weightSum < 1E-10) {
				scaFac = 0;
			}
			else scaFac = weightEdgeSum/weightSum;
			m_diAniLap[k] = vertNormal[k];
			m_diAniLap[k].multScalar(scaFac);
			vf.setVector(k, m_diAniLap[k].length());
			
			}
			m_geomExp.update(m_geomExp);
		}
		public void starValence() {
			// Vertices tagged 14 keep the size-3 entries created by realloc here, and the average
			// valence is still divided by every vertex.
			m_valence = PiVector.realloc(null, m_nov, 3);
			m_valElem = PiVector.realloc(null, m_nov, 3);
			m_valNum = new PiVector(m_nov);
			m_vertStaravgDist = PdVector.realloc(null, m_nov, 3);
			double valAvg = 0;
			for (int k = 0; k < m_nov; k++) 
			{
				// vertices carrying tag 14 are skipped
				if( !m_geomExp.getVertex(k).hasTag(14)) {
				m_S.makeVertexStar(m_geomExp, k, m_elemperVert.m_data[k]);
				PiVector starVertInd = m_S.getLink();
				int   val  = starVertInd.getSize();
				m_valNum.m_data[k] = val;
				m_valence[k] = new PiVector(val);
				m_valElem[k] = new PiVector(val);
				m_vertStaravgDist[k] = new PdVector(val);
				valAvg += val;
				for (int i = 0; i < val; i++) 
				{
					 m_valence[k].m_data[i] = starVertInd.m_data[i];
				}
				}
			}
			System.out.println("Average valence " + valAvg/m_nov);
		
		}
		
		public  static PdVector getEdgeLengths(PgElementSet geom, PdVector edgeLength, 
			boolean bUseBoundaryEdges){
		// Compute lengths of all edges of a geometry and return the result in
		// a variable edge length of PdVector type.
		// bUseBoundaryEdges: specifies if boundary edges should be included.
		int numEdges = geom.getNumEdges();
		// A fresh vector is allocated when none is passed, so callers must use the return value.
		if (edgeLength == null)
			edgeLength = new PdVector();
		// The edge count is an upper bound for the slots filled; the size is trimmed to the number
		// written below.
		edgeLength.setSize(numEdges);
		int numElements = geom.getNumElements();
		PiVector[] element = geom.getElements();
		PiVector[] neighbour = geom.getNeighbours();
		int ind = 0;
		for (int i=0; i<numElements; i++){
			int elemLen = element[i].getSize();
			for (int j=0; j<elemLen; j++){
				// With neighbour information, an edge shared by two elements is recorded only from
				// the element with the larger index, so it is counted once; without it, every
				// element side is recorded.
				if ((neighbour == null && bUseBoundaryEdges) || 
					(neighbour != null && neighbour[i].m_data[j] < i)){
					// found a new edge
					double len = geom.getEdgeLength(i,j);
					edgeLength.setEntry(ind,len);
					ind++;
				}
			}
		}
		// correct the size of edgeLength
		edgeLength.setSize(ind);
		return edgeLength;
	}
		public void noiseScalarField () {
			double surfArea = m_geomExp.getArea();
			int    numEdge = m_geomExp.getNumEdges();
			PdVector 	edgeLength = new PdVector(numEdge);
				getEdgeLengths(m_geomExp, edgeLength, true);
			 	// Fills m_normNoise and m_smoothVertNormal, which are read below.
			 	noiseEstimation();
			 	PgVectorField vf = new PgVectorField(1);
				m_geomExp.addVectorField(vf);
				vf.setName(" Noise Effect");
				vf.setGeometry(m_geomExp);
				vf.setNumVectors(m_nov);
				PgVectorField vf2 = new PgVectorField(3);
				m_geomExp.addVectorField(vf2);
				vf2.setName(" Smooth vertex normals");
				vf2.setGeometry(m_geomExp);
				vf2.setNumVectors(m_nov);
				double mean = m_normNoise.average();
				// This holds the standard deviation, the square root of the variance.
				double variance = Math.sqrt(m_normNoise.variance());
				// Threshold of 2.4 standard deviations above the mean, e.g. mean 0.01 and
				// deviation 0.005 give 0.022.
				double feature = mean + (2.4)*variance;
				for (int i = 0; i < m_nov; i++) {
				vf.setVector(i, m_normNoise.m_data[i]);
				vf2.setVector(i, m_smoothVertNormal[i]);
			    }
				PdVector gaussVec = new PdVector(m_nov);
				PwCurvature.getGaussCurvature(m_geomExp, gaussVec);
				System.out.println(" average gauss curavture: " + gaussVec.average() + " max gauss curvature: " +
				gaussVec.max());
			 System.out.println(" Scalar field due to noise with mean and variance: " + mean + " ,"  +variance + " respectively"
			 									+" feature value " + feature);
			 System.out.println(" distribution density, number of point per unit area and average edge length: " + m_nov/surfArea
			 										+   " ,"  + edgeLength.average() + " max edge length " 	+ 	edgeLength.max());
			 m_geomExp.update(m_geomExp);
		}
	public void changeFaceNormal () {
		faceNormalCovar();
		m_geomExp.setElementNormals(m_elemNormUp);
		m_geomExp.update(m_geomExp);
		System.out.println("  Updated face Normal assigned to geometry ");
	}
	
	/**
	 * Events from this project's own controls are only logged and reported as handled; any other
	 * event goes to PjProject.
	 */
	@Override
	public boolean update(Object event) {

		if (event == m_centerVert) {
			 int loc = m_centerVert.getValue();
			// The index is checked only against the upper bound.
			if(loc < m_nov) {
				System.out.println("feature radius around the vertex: " + m_centerVert.getValue());
			}
			else
			{
				System.out.println(" number of vertices in the geometry is less than the entered index ");
			}
			return true;
		} else if (event == m_featureRadius) {
			System.out.println(" Feature radius: " +m_featureRadius.getValue());
			return true;
		} else if (event == m_variance) {
			System.out.println(" Variance: " +m_variance.getValue());
			return true;
		} else if (event == m_dampingFactor) {
			System.out.println(" Damping Factor: " +m_dampingFactor.getValue());
			return true;
		} else if (event == m_numIteration) {
			System.out.println(" Number of iterations : " +m_numIteration.getValue());
			return true;
		}else if (event == m_multiPurpose) {
			System.out.println(" For diffrent methods value of this variable s : " +m_multiPurpose.getValue());
			return true;
		}
	
		// Event not yet handled? Let PjProject to finish the update.
		return super.update(event);
	}
	
}
