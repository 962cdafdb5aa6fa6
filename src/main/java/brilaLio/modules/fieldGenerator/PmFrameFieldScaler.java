/*
 * Rescales frame-field vector lengths in up to four passes, which start runs in a fixed order:
 * curvature-based general scaling, then conformal scaling (negative amount) or anisotropic scaling
 * (positive amount), then optional curl reduction. Principal curvatures per element are computed
 * first if the geometry lacks them. Conformal scaling solves a Poisson problem for per-vertex
 * exponents from field indices and Gauss curvature, then turns them into per-face lengths. Curl
 * reduction repeatedly splits the field into curl and curl-free parts, reusing a Cholesky
 * factorization kept in static fields that reduceCurl clears when done.
 */
package brilaLio.modules.fieldGenerator;

import dev6.numeric.PnCSparseCholesky;
import dev6.numeric.PnConjugateGradientMatrixMT;

import mineVik.PgCovering;
import mineVik.PgFrameField;
import mineVik.PnCovering;
import mineVik.PnFrameField;
import mineVik.PnStiffMatrix;
import mineVik.PnStiffMatrixOnCovering;

import brilaLio.modules.PnModule;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PuBoolean;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.geom.PwCurvature;
import jvx.geom.PwShapeOperator;
import jvx.numeric.PnSparseMatrix;

/**
 * Module for scaling a frame field.
 */

public class PmFrameFieldScaler extends PnModule {

	protected PuBoolean m_generalScaling;
	/**
	 * minScale and maxScale clamp the general-scaling length, and exponent is the power applied to
	 * curvature.
	 */
	protected PuDouble m_minScale, m_maxScale, m_exponent;
	/**
	 * The sign of amount chooses conformal or anisotropic scaling, and its magnitude sets the
	 * strength.
	 */
	protected PuDouble m_amount;
	protected PuBoolean m_curl;

	public PmFrameFieldScaler() {
		setName("Frame field scaler");
		setStatusMessage("Frame field scaling");
		m_generalScaling = new PuBoolean("General Scaling", this);
		m_minScale = new PuDouble("Min Scale", this);
		m_maxScale = new PuDouble("Max Scale", this);
		m_exponent = new PuDouble("Exponent", this);
		m_amount = new PuDouble("Conformal or Anisotropic Scaling", this);
		m_curl = new PuBoolean("Reduce Curl", this);
		if (getClass() == PmFrameFieldScaler.class) {
			init();
		}
	}

	public void init() {
		super.init();

		m_generalScaling.init();
		m_generalScaling.setDefState(true);
		// The ranges are: min scale 0 to 16, max scale 0.1 to 16, exponent 0 to 2, and amount -1
		// to 30.
		m_minScale.setDefBounds(0, 16, 1, 1);
		m_minScale.setDefValue(0.2);
		m_minScale.init();
		m_maxScale.setDefBounds(0.1, 16, 1, 1);
		m_maxScale.setDefValue(2.0);
		m_maxScale.init();
		m_exponent.setDefBounds(0, 2, 0.1, 0.1);
		m_exponent.setDefValue(0.5);
		m_exponent.init();
		m_amount.setDefBounds(-1, 30, 0.1, 1);
		// With the default amount of 0, neither conformal nor anisotropic scaling runs.
		m_amount.setDefValue(0.);
		m_amount.init();
		m_curl.init();
		m_curl.setDefState(false);
		setEnabled(true);
	}

	public boolean start() {
		if (!super.start())
			return false;
		if (m_geom.getFrameField() == null || m_geom.getCovering() == null) {
			PsDebug.warning("missing field or covering.");
			return false;
		}
		if (m_geom.getCurvatureValues() == null) {
			// The global absolute-value switch is turned on only while the curvatures are
			// computed, then restored to its previous state.
			boolean tmp = PwShapeOperator.isEnabledAbsoluteValue();
			PwShapeOperator.enableAbsoluteValue(true);
			int numE = m_geom.getNumElements();
			m_geom.setCurvatureValues(new PdVector[numE]);
			PwShapeOperator.makeElementBasedPrincipalCurvatures(m_geom, m_geom.getCurvatureValues(), false);
			PwShapeOperator.enableAbsoluteValue(tmp);
		}
		if (m_generalScaling.getState()) {
			generalScaling();
		}
		double amount = m_amount.getValue();
		// For example, amount -0.5 runs conformal scaling with 0.5, amount 3 runs anisotropic
		// scaling with 3, and 0 runs neither.
		if (amount < 0) {
			conformalScaling(-amount);
		} else if (amount > 0) {
			anisoScaling(amount);
		}
		if (m_curl.getState()) {
			reduceCurl();
		}

		if (m_geom.getFrameField() == null) {
			PsDebug.warning("missing frame field after scaling");
			return false;
		}
		return true;
	}

	private void generalScaling() {
		int numE = m_geom.getNumElements();
		PdVector[] curvatureValues = m_geom.getCurvatureValues();
		for (int e = 0; e < numE; e++) {
			// For curvatures (4, -1) with exponent 0.5, curv is 4 and the scale is 2, which equals
			// the default max, so 2 is used. For curv 0.01 the scale is 0.1, which is clamped up
			// to 0.2.
			double curv = Math.max(Math.abs(curvatureValues[e].m_data[0]),
					Math.abs(curvatureValues[e].m_data[1]));
			double scale = Math.pow(curv, m_exponent.getValue());
			if (Double.isNaN(scale) || scale >= m_maxScale.getValue()) {
				scale = m_maxScale.getValue();
			} else if (scale <= m_minScale.getValue()) {
				scale = m_minScale.getValue();
			}
			// Both frame vectors get the same length, so their directions are kept but any length
			// ratio between them is lost.
			m_geom.getFrameField().getField(0).getVector(e).setLength(scale);
			m_geom.getFrameField().getField(1).getVector(e).setLength(scale);
		}
		m_geom.setUpdateField(true);
	}

	private void conformalScaling(double amount) {
		PdVector vertexExponent = calcVertexScale(m_geom.getFrameField());
		vertexExponent.multScalar(amount);
		scaleFrameField(m_geom.getFrameField(), vertexExponent);
	}

	private static PdVector calcVertexScale(PgFrameField field) {
		PgCovering covering = field.getCovering();
		PgElementSet geom = covering.getGeometry();

		// make stiffness matrix
		PnSparseMatrix stiff = PnStiffMatrix.computeMatrixEntries(geom, true,
				false);

		// add small diagonal value to make matrix positive definite and remove
		// one constant row/col to make matrix invertible
		int size = stiff.getNumRows();
		stiff.addDiagonal(1.e-7);
		// Dropping the last row and column drops the last vertex, which is why the right-side loop
		// stops one entry short.
		stiff.setSize(size - 1);
		stiff.validate();

		// make indices
		PiVector indices = PnFrameField.calcIndices(field,
				covering.getSymmetryOrder(), null);

		// make gauss curvature
		PdVector gauss = new PdVector(geom.getNumVertices());
		PwCurvature.getGaussCurvature(geom, gauss);

		// make right side
		PdVector rightSide = new PdVector(size - 1);
		// For symmetry order 4 the angle is pi/2, so each vertex's right side is its index times
		// pi/2 minus its Gauss curvature.
		double angle = 2 * Math.PI / covering.getSymmetryOrder();
		for (int i = 0; i < gauss.getSize() - 1; i++) {
			rightSide.m_data[i] = angle * indices.m_data[i] - gauss.m_data[i];
		}

		// solve Cholesky factorization
		PdVector vertexScale = new PdVector(size - 1);
		PnCSparseCholesky.solve(stiff, vertexScale, rightSide);
		// The solved entries are shifted to average zero before the dropped vertex is appended
		// with exponent 0.
		vertexScale.add(-vertexScale.average());
		// add zero dof for the removed row/column
		vertexScale.addEntry(0.);
		return vertexScale;
	}

	private static PdVector scaleFrameField(PgFrameField field,
			PdVector vertexScale) {
		PgElementSet geom = field.getGeometry();
		PdVector faceScaling = new PdVector(geom.getNumElements());
		// Each face length comes from the exponents at its first three vertices, and both frame
		// vectors on that face are set to it.
		for (int e = 0; e < geom.getNumElements(); e++) {
			faceScaling.m_data[e] = faceScale(geom, vertexScale, e);
		}
		for (int e = 0; e < geom.getNumElements(); e++) {
			for (int f = 0; f < 2; f++) {
				PdVector v = field.getFields()[f].getVector(e);
				v.setLength(faceScaling.m_data[e]);
			}
		}
		return faceScaling;
	}

	private static double faceScale(PgElementSet geom, PdVector vertexExponent,
			int e) {
		PiVector elem = geom.getElement(e);
		double a = vertexExponent.m_data[elem.m_data[0]];
		double b = vertexExponent.m_data[elem.m_data[1]];
		double c = vertexExponent.m_data[elem.m_data[2]];
		// When a equals b or c, the closed form divides by zero. There each factor sinh(x)/x with
		// x near 0 is replaced by its limit 1, so for a=b=c=0.5 the result is e. If all three are
		// equal, both branches agree at exp(2a).
		if (Math.abs(a - b) < 1.e-10 || Math.abs(a - c) < 1.e-10) {
			double sb = Math.abs(a - b) < 1.e-10 ? 1. : PuMath.sinh(a - b) / (a - b);
			double sc = Math.abs(a - c) < 1.e-10 ? 1. : PuMath.sinh(a - c) / (a - c);
			return Math.exp(b + c) * sb * sc;
		} else {
			// For a=1 and b=c=0 this gives sinh(1) squared, about 1.381.
			double faceScaling = Math.exp(b + c) * PuMath.sinh(a - b)
					* PuMath.sinh(a - c) / ((a - b) * (a - c));

			return faceScaling;
		}
	}

	private void anisoScaling(double anisotropy) {
		PgFrameField field = m_geom.getFrameField();
		int numFrames = field.getField(0).getNumVectors();
		PdVector[] curvatures = m_geom.getCurvatureValues();
		PmSparseFieldGenerator fieldGenerator = (PmSparseFieldGenerator) getParameterizer()
				.createModule(0);
		double curvRadius = fieldGenerator.getCurvRadius();
		PgVectorField curvatureVectors = m_geom.getCurvatureVectorField();
		// The sign of the generator's curvature radius chooses which principal curvature goes with
		// the stored curvature direction: index 0 when positive, otherwise index 1.
		int flip = (curvRadius > 0) ? 0 : 1;
		double avgFactorLog = 0;
		// Starting at 1e-10 keeps the division by avg finite on a mesh with zero curvature
		// everywhere.
		double avg = 1.e-10;
		for (int j = 0; j < numFrames; j++) {
			avg += Math.abs(curvatures[j].m_data[0]);
			avg += Math.abs(curvatures[j].m_data[1]);
		}
		// avg is the mean absolute principal curvature over both values of every frame, so curv0
		// and curv1 are curvatures relative to the mesh average.
		avg /= 2 * numFrames;
		for (int i = 0; i < numFrames; i++) {
			PdVector field0 = field.getField(0).getVector(i);
			PdVector field1 = field.getField(1).getVector(i);
			double curv0 = curvatures[i].m_data[flip] / avg;
			double curv1 = curvatures[i].m_data[1 - flip] / avg;
			PdVector curvVec0 = curvatureVectors.getVector(i);
			PdVector curvVec1 = PdVector.crossNew(curvVec0,
					m_geom.getElementNormal(i));
			// Each normalized principal curvature is weighted by the cosine between the frame
			// vector and that principal direction, the second direction being the first crossed
			// with the face normal.
			double normalCurvature0 = curv0 * PdVector.dot(field0, curvVec0)
					/ field0.length() / curvVec0.length() + curv1
					* PdVector.dot(field0, curvVec1) / field0.length()
					/ curvVec1.length();
			double normalCurvature1 = curv0 * PdVector.dot(field1, curvVec0)
					/ field1.length() / curvVec0.length() + curv1
					* PdVector.dot(field1, curvVec1) / field1.length()
					/ curvVec1.length();
			// With anisotropy 3 and a normal curvature of 1, s = sqrt(1 + 3) = 2.
			double s0 = Math.sqrt(1. + anisotropy * PuMath.sqr(normalCurvature0));
			double s1 = Math.sqrt(1. + anisotropy * PuMath.sqr(normalCurvature1));
			avgFactorLog += Math.log(s0 * s1);
			// Each vector is scaled by the other vector's factor, so a strongly curved direction
			// lengthens its partner.
			field0.multScalar(s1);
			field1.multScalar(s0);
		}
		// This divides out the geometric mean of all applied factors. For a single frame with s0=2
		// and s1=1, the field is multiplied by 1/sqrt(2).
		field.multScalar(Math.exp(-avgFactorLog / (2 * numFrames)));
	}

	private void reduceCurl() {
		PgFrameField field = m_geom.getFrameField();
		float oldCurl = 0;
		// The starting curl norm costs an extra solve, so it is computed only when console logging
		// is on.
		if (m_parameterizer.isEnabledConsoleLog()) {
			oldCurl = (float) curlPart(field).normL2();
		}
		// Ten passes are run, stopping early if the module is aborted; the last curl part is kept
		// for the log line.
		int numReps = 10;
		PgFrameField curlField = null;
		for (int i = 0; i < numReps; i++) {
			curlField = applyLengthsOfCurlFreeField(field);
			if (isAborted()) {
				break;
			}
		}
		if (curlField != null && m_parameterizer.isEnabledConsoleLog()) {
			PsDebug.messageWithoutNewline(oldCurl + " --> "
					+ (float) curlField.normL2());
		}
		// Clearing the static cache forces the next run, possibly on other geometry, to build a
		// fresh buffer and factorization.
		m_choleskyFact = null;
		m_coord = null;
	}

	private PgFrameField applyLengthsOfCurlFreeField(PgFrameField field) {
		// 1. compute curlField and curl-free field
		double normL2 = field.normL2();
		PgFrameField curlField = curlPart(field);
		PgFrameField curlFreeField = PgFrameField.subNew(field, curlField);

		// 2. apply lengths of curl-free field and keep the L2 norm
		int numE = m_geom.getNumElements();
		for (int e = 0; e < numE; e++) {
			// Each vector keeps its direction but takes the length of its curl-free counterpart.
			field.getField(0).getVector(e).setLength(curlFreeField.getField(0)
					.getVector(e).length());
			field.getField(1).getVector(e).setLength(curlFreeField.getField(1)
					.getVector(e).length());
		}
		double normL2b = field.normL2();
		// Rescaling restores the field's L2 norm from before this pass.
		field.multScalar(normL2 / normL2b);
		return curlField;
	}

	protected PgFrameField applyRotationOfCurlFreeField(PgFrameField field) {
		// 1. compute curlField and curl-free field
		PgFrameField curlField = curlPart(field);
		// Subtracting in place leaves only the curl-free part in the field.
		field.sub(curlField);

		// 2. rotate curl-free field
		int numE = m_geom.getNumElements();
		for (int e = 0; e < numE; e++) {
			PdVector v = field.getField(0).getVector(e);
			PdVector w = field.getField(1).getVector(e);
			// For a tangent w equal to n cross v, w cross n points along v, so the sum averages v
			// with the turned w.
			w.cross(w, m_geom.getElementNormal(e));
			v.add(w);
			v.normalize();
			w.copyArray(v);
			// After v is normalized, w is reset to n cross v, which gives a unit, perpendicular
			// pair.
			w.cross(m_geom.getElementNormal(e), w);
		}
		return curlField;
	}

	/*
	 * Computes the curl part of a frame field, i.e. returns a new frame field
	 * F_new for an input frame field F_old such that curl(F_old - F_new) = 0.
	 */
	private static PdVector m_coord; // temporary optimization vector
	/**
	 * The factorization is stored on the first solve and reused by later calls until reduceCurl
	 * clears it.
	 */
	private static PnCSparseCholesky.PnCSparseCholeskyFactor m_choleskyFact; // laplacian
																				// factorization
	private static PgFrameField curlPart(PgFrameField field) {
		// 1. create Poisson equation to remove curl part
		PgElementSet geom = field.getGeometry();
		PgCovering covering = field.getCovering();
		// The same vertex rotation feeds both the right side and the stiffness matrix, so the two
		// agree on the covering.
		PiVector[] vertexRotation = PnCovering.makeVertexRotation(field
				.getCovering());
		PdVector rv = PnStiffMatrixOnCovering
				.computeRightVector(geom, field, vertexRotation, null, false,
						true, null);
		if (m_coord == null) {
			m_coord = new PdVector(2 * geom.getNumEdges());
		}

		// 2. solve Poisson equation
		boolean useCSparse = true;
		if (useCSparse) {
			PnSparseMatrix matrix = PnStiffMatrixOnCovering
					.computeStiffnessMatrix(geom, field.getCovering(),
							vertexRotation, false, null);
			matrix.compress();
			// A 1e-10 diagonal shift makes the matrix positive definite for Cholesky.
			matrix.addDiagonal(1.e-10);
			// Reuse is possible because the matrix depends only on geometry, covering and vertex
			// rotation, not on the field's values; only the right side changes between passes.
			if (m_choleskyFact == null) {
				m_choleskyFact = PnCSparseCholesky.solve(matrix, m_coord, rv);
			} else {
				PnCSparseCholesky.solveUseFactorization(m_choleskyFact, m_coord,
						rv);
			}
		} else {
			PnSparseMatrix matrix = PnStiffMatrixOnCovering
					.computeStiffnessMatrix(geom, field.getCovering(),
							vertexRotation, false, null);
			matrix.compress();
			PnConjugateGradientMatrixMT solver = new PnConjugateGradientMatrixMT();
			solver.solve(matrix, m_coord, rv);
		}
		// 3. recover gradient of solution
		PgFrameField curlField = new PgFrameField(covering);
		curlField.assureFields();
		PdVector gradX = new PdVector(3);
		PdVector gradY = new PdVector(3);
		int numE = geom.getNumElements();
		for (int e = 0; e < numE; e++) {
			// gradX and gradY point at the curl field's own vectors, so calcGradNonConf writes the
			// gradient straight into the result.
			gradX = curlField.getField(0).getVector(e);
			gradY = curlField.getField(1).getVector(e);
			PnStiffMatrixOnCovering.calcGradNonConf(geom, covering, e, m_coord,
					gradX, gradY, true);
		}
		return curlField;
	}

	public boolean update(Object event) {
		// Parameter changes need no immediate action, because start reads each value when it runs.
		if (event == this) {
			return true;

		} else if (event == m_minScale || event == m_maxScale
				|| event == m_exponent) {
			return true;
		} else if (event == m_amount) {
			return true;
		}else if (event == m_curl) {
			return true;
		}else if (event == m_generalScaling) {
			
			return true;
		}

		return super.update(event);
	}
}
