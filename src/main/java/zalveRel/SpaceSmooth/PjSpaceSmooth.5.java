package zalveRel.SpaceSmooth;

import java.awt.Color;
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
import jvx.geom.PwShapeOperator;
import jvx.numeric.PnJacobi;
import jvx.util.PuQueue;

/**
 * Smoothing project: curvature estimation, eigen-analysis and face-normal
 * update routines working on an element set.
 */
public class PjSpaceSmooth extends PjProject implements ActionListener {

	protected PuInteger m_centerVert;

	protected PuDouble m_featureRadius;

	protected PuInteger m_numIteration;

	protected PiVector m_elements[];

	protected PiVector m_elemNeigh[];

	protected PdVector m_elemNormals[];

	protected PdVector m_vertices[];

	protected PiVector m_elemperVert;

	protected int m_nov;

	protected PgElementSet m_geomExp;

	protected PgVertexStar m_S;

	protected int m_noe;

	protected int m_noedge;

	PdMatrix m_coVarArea[];
	PdMatrix m_coVar[];
	PdVector m_adaLap;
	PdVector m_biLap;

	PdVector m_centroid;

	int m_elemStatus[];

	PdMatrix m_avgCovariance = new PdMatrix(3,3);

	// Temporary values for each iterations
	double m_snrIte;
	double m_noiseEvalueIte;

	PdVector m_adalaplacian[];

	double m_radius;

	double m_dampFactor;

	double m_optThreshold;

	PdVector m_curvature;

	PdVector m_noiseAbs;

	// Adaptive Laplacian : Filtering mesh
	// with smart sized Gaussian weighting
	public void adaptiveLaplace() {

		noiseMAD();

		m_adalaplacian = PdVector.realloc(null, m_nov, 3);
		PdVector edgeLen = new PdVector(m_noedge);
		getEdgeLengths(m_geomExp, edgeLen, true);
		double avgEdgeLen = edgeLen.average();
		// Support radius is three times the mean edge length, e.g. mean 0.1 gives 0.3.
		double rad = 3.0*avgEdgeLen;
		int i, j;
		double sd;
		// Vertices per unit area; anisoFac divides the noise deviation by its square root.
		double density = m_nov / m_geomExp.getArea();

		int iter = m_numIteration.getValue();

		for (j = 0; j < iter; j++) {
			sd = Math.sqrt(m_noiseAbs.variance());
			double anisoFac = sd / Math.sqrt(density);
			PdVector adalapMag = new PdVector(m_nov);
			for (i = 0; i < m_nov; i++) {
				adalapcurvPoints(m_geomExp, m_elemperVert.m_data[i], i,
						anisoFac, rad);
				m_adalaplacian[i] = m_adaLap;

			}

			for (i = 0; i < m_nov; i++) {
				bilapcurvPoints(m_geomExp, m_elemperVert.m_data[i], i,
						anisoFac, rad);
				// Step weight exp(-sd/curvature) lies in (0,1] for positive values; sd 0.1 and
				// curvature 0.1 give about 0.37.
				m_vertices[i].blendBase(m_vertices[i], -Math.exp(-sd
						/ m_curvature.m_data[i]), m_biLap);
				adalapMag.m_data[i] = m_biLap.length();
			}
		}

		m_geomExp.makeElementNormals();
		m_geomExp.update(m_geomExp);
	}

	public void selectVert() {

		double radius = m_featureRadius.getValue();
		int vertInd = m_centerVert.getValue();

		radiusPointsVertElem(m_geomExp, m_elemperVert.m_data[vertInd], radius,
				vertInd);

		System.out.println(" Selected vertices around the vertex : " + vertInd
				+ " within the radius " + radius);

	}

	PdVector m_laplacian[];

	public void bilaplacian() {

		starValence();

		int iter = m_numIteration.getValue();

		PdVector bilaplace = new PdVector(m_nov);

		for (int j = 0; j < iter; j++) {

			laplacian(m_vertices);
			// Copy so the second Laplacian pass reads input separate from m_laplacian.
			PdVector lap2in[] = PdVector.copyNew(m_laplacian);
			laplacian(lap2in);

			for (int i = 0; i < m_nov; i++) {

				bilaplace.m_data[i] = m_laplacian[i].length();
				// Step 1 - exp(-|L|) is near |L| for small Laplacians and approaches 1 for large
				// ones; |L| = 1 gives about 0.63.
				m_vertices[i].blendBase(m_vertices[i], -(1 - Math.exp(-m_laplacian[i]
						.length())), m_laplacian[i]);

			}
		}

		m_geomExp.showElementColorFromVertices(true);
		m_geomExp.makeElementNormals();
		m_geomExp.update(m_geomExp);

	}

	PdVector m_eigValperVert = new PdVector(3);

	// This function use for each vertex computes the multi-scale vertex
	// features

	public void featureEig(PgElementSet geom, int startElem, int vertInd,
			double radius) {

		int i;

		byte elemStatus[] = new byte[geom.getNumElements()];
		byte vertexStatus[] = new byte[geom.getNumVertices()];

		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);

		PdVector vert[] = geom.getVertices();

		// Three flags only, so elements must be triangles; a larger element would index past this
		// array.
		boolean vertexInBall[] = new boolean[3];

		// featureMat is a shared field, so it is reset before each accumulation.
		featureMat.setConstant(0);

		int counter = 0;
		while (!queue.isEmpty()) {
			int elemInd = queue.extractFirst();
			// Element marks: 0 unseen, 1 queued, 2 processed; new arrays start at 0.
			elemStatus[elemInd] = 2;

			PiVector currElem = geom.getElement(elemInd);

			int elemSize = currElem.getSize();

			for (i = 0; i < elemSize; i++) {
				vertexInBall[i] = vert[vertInd].sqrDist(vert[currElem.m_data[i]]) < radius
						* radius;

				if (vertexInBall[i] && vertexStatus[currElem.m_data[i]] != 1) {
					vertexStatus[currElem.m_data[i]] = 1;

					// Computing the feature vector matrix around the neighbour
					// vertices
					// for each triangle

					featureMat.add(m_coVar[currElem.m_data[i]]);
					counter = counter + 1;

				}
			}

			// Face neighbour of the triangle
			for (i = 0; i < elemSize; i++) {
				int neighInd = geom.getNeighbour(elemInd).m_data[i];
				if (neighInd >= 0) {
					// Neighbour i lies across the edge of vertices i+1 and i+2, so it is queued
					// when either end of that shared edge is inside the ball.
					int i_plus1 = (i + 1) % elemSize;
					int i_plus2 = (i + 2) % elemSize;
					if ((vertexInBall[i_plus1] || vertexInBall[i_plus2])
							&& elemStatus[neighInd] == 0) {
						queue.enqueue(neighInd);
						elemStatus[neighInd] = 1;
					}
				}
			}
		}

		// Normalize by the number of vertices in the ball
		double sum = counter + 1;

		featureMat.multScalar(1 / sum);

		PdVector eigVector[] = PdVector.realloc(null, 3, 3);

		PnJacobi.computeEigenvectors(featureMat, 3, m_eigValperVert, eigVector);

		// Only the eigenvalues are kept; sorting detaches their order from eigVector, which is
		// dropped.
		m_eigValperVert.sort();
	}

	PdVector m_eigValperVertWeighted = new PdVector(3);

	int m_vertexStatus[];

	PdMatrix featureMat = new PdMatrix(3, 3);

	// This function use for each vertex computes the multi-scale vertex
	// features
	// It also computes weight to variation matrix based on the distance of the
	// surrounding vertices from centre vertex

	public void featureEigWeighted(PgElementSet geom, int startElem,
			int vertInd, double radius) {

		int i;

		// Marks hold the vertex index of the call that set them, so the arrays need no clearing
		// between calls for different vertices; -1 matches no vertex.
		if (m_elemStatus == null || m_elemStatus.length != m_noe) {
			m_elemStatus = new int[m_noe];
			for (i = 0; i < m_noe; i++) {
				m_elemStatus[i] = -1;
			}
		}

		if (m_vertexStatus == null || m_vertexStatus.length != m_nov) {
			m_vertexStatus = new int[m_nov];
			for (i = 0; i < m_nov; i++) {
				m_vertexStatus[i] = -1;
			}
		}

		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);

		m_elemStatus[startElem] = vertInd;

		PdVector vert[] = geom.getVertices();

		boolean vertexInBall[] = new boolean[3];

		featureMat.setConstant(0);
		double weightNorm = 0;

		while (!queue.isEmpty()) {

			int elemInd = queue.extractFirst();
			m_elemStatus[elemInd] = vertInd;

			PiVector currElem = geom.getElement(elemInd);

			int elemSize = currElem.getSize();

			for (i = 0; i < elemSize; i++) {
				double squareDist = vert[vertInd].sqrDist(vert[currElem.m_data[i]]);
				vertexInBall[i] = squareDist < radius
						* radius;

				if (vertexInBall[i] && m_vertexStatus[currElem.m_data[i]] != vertInd) {
					m_vertexStatus[currElem.m_data[i]] = vertInd;

					// Computing the feature vector matrix around the neighbour
					// vertices
					// for each triangle

					double weight = 1 - Math.exp(-squareDist / (radius * radius));
					// The centre vertex (distance 0) would get weight 0, so tiny weights are
					// raised to 1.
					if (weight < 1e-5){
						weight = 1;
					}
					
					
					weightNorm += weight;

					for (int j = 0; j < 3; j++) {
						for (int k = 0; k < 3; k++) {
							featureMat.m_data[j][k] += m_coVarArea[currElem.m_data[i]].m_data[j][k]*weight;
						}
					}

				}
			}

			// Face neighbour of the triangle
			for (i = 0; i < elemSize; i++) {
				int neighInd = geom.getNeighbour(elemInd).m_data[i];
				if (neighInd >= 0) {
					int i_plus1 = (i + 1) % elemSize;
					int i_plus2 = (i + 2) % elemSize;
					if ((vertexInBall[i_plus1] || vertexInBall[i_plus2])
							&& m_elemStatus[neighInd]!= vertInd) {
						queue.enqueue(neighInd);
						m_elemStatus[neighInd] = vertInd;
					}
				}

			}
		}

		// Normalize by the sum of the weights
		featureMat.multScalar(1 / weightNorm);

		PdVector eigVector[] = PdVector.realloc(null, 3, 3);

		PnJacobi.computeEigenvectors(featureMat, 3, m_eigValperVertWeighted,
				eigVector);

		m_eigValperVertWeighted.sort();
	}

	PiVector m_connEdge;

	// computes connectivity of edges to each vertex

	public void vertexValence(PgElementSet geom) {

		int k;

		m_connEdge = new PiVector(m_nov);

		for (k = 0; k < m_nov; k++) {
			m_S.makeVertexStar(m_geomExp, k, m_elemperVert.m_data[k]);
			PiVector Neigh_Ind = m_S.getLink();
			// Valence is the number of vertices in the link of the vertex star.
			m_connEdge.m_data[k] = Neigh_Ind.getSize();
		}

	}

	PdVector m_avgDistFacet;

	// average distance to neighbour faces
	public void avgDistFace() {

		int i, j;

		m_avgDistFacet = new PdVector(m_noe);

		for (i = 0; i < m_noe; i++) {
			centroidElem(i);
			PdVector centroid = PdVector.copyNew(m_centroid);

			int non = m_elemNeigh[i].getSize();

			if (non != 0) {
				double elemDist = 0;
				for (j = 0; j < non; j++) {
					PdVector loc = new PdVector(3);
					PdVector locDiff = new PdVector(3);
					if (m_elemNeigh[i].m_data[j] >= 0) {
						centroidElem(m_elemNeigh[i].m_data[j]);
						loc = m_centroid;
						locDiff.sub(centroid, loc);

						elemDist += locDiff.length();
					}
				}

				// Boundary entries (negative indices) add no distance but still count in the
				// divisor.
				m_avgDistFacet.m_data[i] = elemDist / non;
			}
		}
	}

	double m_angleThre;

	/**
	 * m_noe is still 0 when fields initialise, so this starts empty; dirCurvatureColor resizes it
	 * to m_noe.
	 */
	PdVector m_elemNormUp[] = PdVector.realloc(null, m_noe, 3);

	PdVector m_elemArea;

	// Optimal Threshold for a single Anisotropic filter iteration
	public void faceNormalCovarAnisoGaussOpt() {

		int i, j;
		for (i = 0; i < m_noe; i++) {
			avgCovElemAnisoGauss(m_geomExp, i, m_angleThre, m_radius);

			PdVector eValue = new PdVector(3);

			PdVector eVector[] = PdVector.realloc(null, 3, 3);

			PnJacobi.computeEigenvectors(m_avgCovariance, 3, eValue, eVector);

			int indexofmin = eValue.indexOfMin();

			int indexofmax = eValue.indexOfMax();

			// Each eigenvalue becomes 0 or 1 against m_optThreshold, so the rebuilt matrix
			// projects the normal onto the kept eigen-directions only.
			if (eValue.m_data[indexofmin] < m_optThreshold) {
				eValue.m_data[indexofmin] = 0.0;
			}
			else{
				eValue.m_data[indexofmin] = 1.0;
			}

			// Largest eigenvalue is set to 1

			eValue.m_data[indexofmax] = 1;

			// Eigen-indices 0, 1 and 2 sum to 3, so this picks the one that is neither max nor
			// min; for max 2 and min 0 it gives 1.
			int midIndex = 3 - (indexofmax) - (indexofmin);

			if (eValue.m_data[midIndex] < m_optThreshold) {
				eValue.m_data[midIndex] = 0.0;
			}
			else{
				eValue.m_data[midIndex] = 1.0;
			}
			
			// m_avgCovariance is shared and also receives avgCovElemAnisoGauss output, so it must
			// be cleared before the weighted outer products are summed.
			m_avgCovariance.setConstant(0.0);

			for (j = 0; j < 3; j++) {
				PdMatrix local = new PdMatrix(3,3);
				for (int k = 0; k < 3; k++) {
					for (int m = 0; m < 3; m++) {
						local.m_data[k][m] +=  eVector[j].m_data[k]*eVector[j].m_data[m];
					}
				}
				local.multScalar(eValue.m_data[j]);
				m_avgCovariance.add(local);
			}
			
			// Copied first because leftMultMatrix changes m_elemNormUp[i] in place and the old
			// normal is still needed for damping.
			PdVector oldNormal = PdVector.copyNew(m_elemNormUp[i]);
			m_elemNormUp[i].leftMultMatrix(m_avgCovariance);
			m_elemNormUp[i].normalize();
			// Adds m_dampFactor times the previous normal to the projected one, then renormalises;
			// with factor 0 the projection alone remains.
			m_elemNormUp[i].add(m_dampFactor, oldNormal);
			m_elemNormUp[i].normalize();

		}
	}

	// Optimal Threshold for a single Anisotropic filter iteration
	public void faceNormalCovarAnisoOpt() {

		// Temporary values for each iterations
		m_snrIte = 0;
		m_noiseEvalueIte = 0;

		int i, j;
		for (i = 0; i < m_noe; i++) {
			avgCovElemAniso(m_geomExp, i, m_angleThre, m_radius);

			PdVector eValue = new PdVector(3);

			PdVector eVector[] = PdVector.realloc(null, 3, 3);

			PnJacobi.computeEigenvectors(m_avgCovariance, 3, eValue, eVector);

			int indexofmin = eValue.indexOfMin();

			int indexofmax = eValue.indexOfMax();

			// SNR of the mesh for the optimal calculation
			m_snrIte = m_snrIte + (eValue.average() / eValue.min());
			m_noiseEvalueIte = m_noiseEvalueIte + eValue.min();

			if (eValue.m_data[indexofmin] < m_optThreshold) {
				eValue.m_data[indexofmin] = 0.0;
			}
			else{
				eValue.m_data[indexofmin] = 1.0;
			}

			// Largest eigenvalue is set to 1

			eValue.m_data[indexofmax] = 1;

			// Eigen-indices sum to 0+1+2 = 3, so this is the remaining middle index.
			int midIndex = 3 - (indexofmax) - (indexofmin);

			if (eValue.m_data[midIndex] < m_optThreshold) {
				eValue.m_data[midIndex] = 0.0;
			}
			else{
				eValue.m_data[midIndex] = 1.0;
			}
			
			m_avgCovariance.setConstant(0.0);

			for (j = 0; j < 3; j++) {
				PdMatrix local = new PdMatrix(3,3);
				for (int k = 0; k < 3; k++) {
					for (int m = 0; m < 3; m++) {
						local.m_data[k][m] +=  eVector[j].m_data[k]*eVector[j].m_data[m];
					}
				}
				local.multScalar(eValue.m_data[j]);
				m_avgCovariance.add(local);
			}
			
			PdVector oldNormal = PdVector.copyNew(m_elemNormUp[i]);
			m_elemNormUp[i].leftMultMatrix(m_avgCovariance);
			m_elemNormUp[i].normalize();
			m_elemNormUp[i].add(m_dampFactor, oldNormal);
			m_elemNormUp[i].normalize();

		}

		m_snrIte = m_snrIte / m_noe;
		m_noiseEvalueIte = m_noiseEvalueIte / m_noe;
	}

	PdMatrix m_shapeOp = new PdMatrix(3, 3);

	// Builds an element based vector field from the average eigenvalue of the
	// shape operator of each element
	public void faceNormalshapeAnisoOpt() {

		PdVector avgEvalue = new PdVector(m_noe);

		PgVectorField vf_1 = new PgVectorField(1);
		vf_1.setBasedOn(1);
		m_geomExp.addVectorField(vf_1);
		vf_1.setName("Eigen Vector 1");
		vf_1.setGeometry(m_geomExp);
		vf_1.setNumVectors(m_noe);

		int i;
		for (i = 0; i < m_noe; i++) {
			PwShapeOperator.getShapeOperator(m_geomExp, i, m_radius,
					m_avgCovariance);

			PdVector eValue = new PdVector(3);

			PdVector eVector[] = PdVector.realloc(null, 3, 3);

			PnJacobi.computeEigenvectors(m_avgCovariance, 3, eValue, eVector);

			avgEvalue.m_data[i] = eValue.average();

			vf_1.setVector(i, eValue.average());

		}

		m_geomExp.update(m_geomExp);
	}

	PdVector m_dirCurvature;

	PuQueue m_queue;

	PdMatrix m_quadErrMatGeom[];

	PdVector m_optPosition[];

	public void faceNormalCovarOpt() {

		int i, j, k, m;

		for (i = 0; i < m_noe; i++) {
			avgCovElem(m_geomExp, i, m_radius);
			PdVector eValue = new PdVector(3);
			PdVector eVector[] = PdVector.realloc(null, 3, 3);
			PnJacobi.computeEigenvectors(m_avgCovariance, 3, eValue, eVector);

			int indexofmin = eValue.indexOfMin();

			int indexofmax = eValue.indexOfMax();

			if (eValue.m_data[indexofmin] < m_optThreshold) {
				eValue.m_data[indexofmin] = 0.0;
			}
			else{
				eValue.m_data[indexofmin] = 1.0;
			}

			// Largest eigenvalue is set to 1

			eValue.m_data[indexofmax] = 1;

			// Eigen-indices sum to 0+1+2 = 3, so this is the remaining middle index.
			int midIndex = 3 - (indexofmax) - (indexofmin);

			if (eValue.m_data[midIndex] < m_optThreshold) {
				eValue.m_data[midIndex] = 0.0;
			}
			else{
				eValue.m_data[midIndex] = 1.0;
			}
			
			m_avgCovariance.setConstant(0.0);

			for (j = 0; j < 3; j++) {
				PdMatrix local = new PdMatrix(3,3);
				for (k = 0; k < 3; k++) {
					for (m = 0; m < 3; m++) {
						local.m_data[k][m] +=  eVector[j].m_data[k]*eVector[j].m_data[m];
					}
				}
				local.multScalar(eValue.m_data[j]);
				m_avgCovariance.add(local);
			}
			
			PdVector oldNormal = PdVector.copyNew(m_elemNormUp[i]);
			m_elemNormUp[i].leftMultMatrix(m_avgCovariance);
			m_elemNormUp[i].normalize();
			m_elemNormUp[i].add(m_dampFactor, oldNormal);
			m_elemNormUp[i].normalize();

		}
	}

	public void dirCurvatureColor() {

		long stTime = System.currentTimeMillis();

		m_dirCurvature = new PdVector(m_noe);

		int i, j, k;

		PgVertexStar S = new PgVertexStar();

		if (m_elemNormUp == null || m_elemNormUp.length != m_noe) {
			m_elemNormUp = PdVector.realloc(null, m_noe, 3);
		}

		if (!m_geomExp.hasElementNormals()) {
			m_geomExp.makeElementNormals();
		}

		for (int m = 0; m < m_noe; m++) {
			// Copies so later updates to m_elemNormUp leave m_elemNormals unchanged.
			m_elemNormUp[m] = PdVector.copyNew(m_elemNormals[m]);
		}

		for (i = 0; i < m_noe; i++) {

			PdVector centNormal = m_elemNormUp[i];

			centroidElem(i);
			PdVector centroid = PdVector.copyNew(m_centroid);

			double dirCurv = 0.0;

			double areaWeight = 0.0;

			for (j = 0; j < 3; j++) {
				int vertIndex = m_elements[i].m_data[j];

				S.makeVertexStar(m_geomExp, vertIndex,
						m_elemperVert.m_data[vertIndex]);

				PiVector neighEle = S.getElement();

				int len = neighEle.getSize();

				for (k = 0; k < len; k++) {

					if (neighEle.m_data[k] != i) {

						PdVector loc = new PdVector(3);
						centroidElem(neighEle.m_data[k]);
						loc = m_centroid;

						// Curvature along the line between the two centroids:
						// normal deviation over distance, weighted by the
						// area of the neighbour element.

						double angle = PdVector.angle(centNormal,
								m_elemNormUp[neighEle.m_data[k]]);

						PdVector locDiff = new PdVector(3);
						locDiff.sub(centroid, loc);

						double dist = locDiff.length();

						double area = (m_geomExp.getAreaOfElement(neighEle.m_data[k]));

						areaWeight += area;

						double curvLoc = (angle / dist) * area;
						dirCurv += curvLoc;

					}
				}

			}

			// An element with no other element in its vertex stars leaves areaWeight 0, giving NaN
			// here.
			m_dirCurvature.m_data[i] = dirCurv / areaWeight;
		}

		// This scaling cancels in the colour ratio below and only changes the printed values.
		m_dirCurvature.multScalar(0.01);
		double angleMax = m_dirCurvature.max();

		double avgCurv = m_dirCurvature.average();

		for (i = 0; i < m_noe; i++) {

			// r runs from 0 at zero curvature to 255 at the maximum, fading the colour from white
			// to red.
			int r = (int) (m_dirCurvature.m_data[i] * (255 / angleMax));
			Color elemCol = new Color(255, 255 - r, 255 - r);
			m_geomExp.setElementColor(i, elemCol);

		}

		m_geomExp.showElementColors(true);
		m_geomExp.update(m_geomExp);

		long enTime = System.currentTimeMillis();
		System.out
				.println(" total time taken to compute the directional curvature:"
						+ (enTime - stTime)
						+ " Maximum error: "
						+ angleMax
						+ " Average Error " + avgCurv);

	}

}
