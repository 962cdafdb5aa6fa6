package jalreTro.util;

import jalreTro.retargeting.PuRetargeting;

import jv.geom.PgElementSet;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

import jvx.geom.PwCurvature;
import jvx.numeric.PnMassMatrix;

/**
 * A set of methods to deal with curvatures on surfaces.
 */
public class PuCurvature {
	
	/** Vertex based principal curvature values.
	 * Consists of two arrays containing for each vertex the first (maximal)
	 * and second (minimal) principal curvature value.
	 */
	public static double [][] vertexPrincipalCurvatureValues(PgElementSet geometry) {
		int numVertices = geometry.getNumVertices();
		PdVector[] pcValuesVector = new PdVector[2];
		pcValuesVector[0] = new PdVector(numVertices);
		pcValuesVector[1] = new PdVector(numVertices);
		PwCurvature.getPrincipalCurvatures(geometry, null, pcValuesVector, null, true);
		// Both value rows are multiplied by the inverse mass matrix, as the mean curvature and the
		// shape operators below are. The directions are returned without this step.
		PnMassMatrix.multInvMassMatrix(geometry, pcValuesVector[0], true);
		PnMassMatrix.multInvMassMatrix(geometry, pcValuesVector[1], true);
		double[][] pcValues = new double[2][numVertices];
		// The rows allocated above are replaced by the vectors' entry arrays.
		pcValues[0] = pcValuesVector[0].getEntries();
		pcValues[1] = pcValuesVector[1].getEntries();
		return pcValues;
	}

	/** Vertex based principal curvature directions.
	 * Consists of two arrays containing for each vertex the directions
	 * corresponding to the first (maximal) and second (minimal) principal
	 * curvature value.
	 * Note that these lists are only unique up to sign.
	 */
	public static PdVector [][] vertexPrincipalCurvatureDirections(PgElementSet geometry) {
		int numVertices = geometry.getNumVertices();
		PdVector[][] pcDirections = new PdVector[2][];
		pcDirections[0] = PdVector.realloc(null, numVertices, 3);
		pcDirections[1] = PdVector.realloc(null, numVertices, 3);
		// Passing null for the values fills only the directions, one 3-vector per vertex.
		PwCurvature.getPrincipalCurvatures(geometry, null, null, pcDirections, true);
		return pcDirections;
	}

	/** Vertex based mean curvature values.
	 * Consists for each vertex the mean value of the first (maximal) and
	 * second (minimal) principal curvature.
	 */
	public static double [] vertexMeanCurvatureValues(PgElementSet geometry) {
		int numVertices = geometry.getNumVertices();
		PdVector meanCurvature = new PdVector(numVertices);
		PwCurvature.getMeanCurvature(geometry, meanCurvature);
		PnMassMatrix.multInvMassMatrix(geometry, meanCurvature, true);
		double[] mcValues = meanCurvature.getEntries();
		return mcValues;
	}

	/**
	 * element based estimates for shape operators
	 */
	public static PdMatrix[] elementShapeOperators(PgElementSet geometry) {
		geometry.makeElementNormals();
		PdMatrix[] vertexShapeOperators = new PdMatrix[geometry.getNumVertices()];
		PwCurvature.getShapeOperator(geometry, vertexShapeOperators);
		PnMassMatrix.multInvMassMatrix(geometry, vertexShapeOperators, true);
		PdMatrix[] elementShapeOperators = PuRetargeting.vertexToElementOperators(vertexShapeOperators, geometry);
		return elementShapeOperators;
	}

	/** Element based principal curvature directions.
	 * Consists of two arrays containing for each element the directions
	 * corresponding to the first (maximal) and second (minimal) principal
	 * curvature value.
	 * Note that these lists are only unique up to sign.
	 */
	public static PdVector [][] elementPrincipalCurvatureDirections(PgElementSet geometry) {
		geometry.makeElementNormals();
		PdMatrix[] elementShapeOperators = elementShapeOperators(geometry);
		PdVector[][] directions = new PdVector[2][geometry.getNumElements()];
		// get principal curvature directions for each element
		for (int e = 0; e < geometry.getNumElements(); e++) {
			// Index 0 holds the direction whose eigenvalue has the larger absolute value, not the
			// larger signed value. Entries 2 and 3 of the result, the opposite signs, are dropped.
			PdVector[] vec = PuEigen.calcEigensystem(elementShapeOperators[e],
					geometry.getElementNormal(e), null, null);
			directions[0][e] = vec[0];
			directions[1][e] = vec[1];
		}
		return directions;
	}

	public static double [][] elementPrincipalCurvatureValues(PgElementSet geometry) {
		// Element normals must exist before calcEigensystem reads them in the loop below.
		geometry.makeElementNormals();
		// get vertex shape operators
		PdMatrix[] vertexShapeOperators = new PdMatrix[geometry.getNumVertices()];
		PwCurvature.getShapeOperator(geometry, vertexShapeOperators);
		PnMassMatrix.multInvMassMatrix(geometry, vertexShapeOperators, true);
		// get element shape operators (averaged from vertex shape operators)
		PdMatrix[] elementShapeOperators = PuRetargeting.vertexToElementOperators(vertexShapeOperators, geometry);
		// return array of principal curvature values
		double[][] values = new double[2][geometry.getNumElements()];
		// get principal curvature values for each element
		for (int e = 0; e < geometry.getNumElements(); e++) {
			PdVector val = new PdVector(2);
			PuEigen.calcEigensystem(elementShapeOperators[e], geometry.getElementNormal(e), null, val);
			// As in calcEigensystem, index 0 gets the value of larger magnitude. For values 2 and
			// -3, row 0 gets -3.
			values[0][e] = val.getEntry(0);
			values[1][e] = val.getEntry(1);
		}
		return values;
	}

}
