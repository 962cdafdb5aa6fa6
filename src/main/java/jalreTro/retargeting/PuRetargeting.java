package jalreTro.retargeting;

import jalreTro.util.PuArrays;
import jalreTro.util.PuCurvature;
import jalreTro.util.PuGeometry;

import java.util.Arrays;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * A collection of useful helper functions for retargeting.
 * Most of these methods do not depend on the retargeting method used.
 */
public class PuRetargeting {


	/**
	 * A matrix B that applied to source coordinates gives their representation in target coordinates.
	 * Does not know anything about the underlying domains. The column vectors of the source need not be orthogonal,
	 * but each basis needs to be a proper basis, i.e. in particular all be linearly independent.
	 */
	public static PdMatrix makeBasisChangeMatrix(PdVector[] source_basis, PdVector[] target_basis) {
		// Only the first vectors' sizes are compared. T is always 3x3, so each basis must be three
		// vectors with 3 components.
		if(source_basis.length == 0 || source_basis.length != target_basis.length || source_basis[0].getSize() != target_basis[0].getSize()){
			throw new IllegalArgumentException();
		}
		PdMatrix B = new PdMatrix(source_basis.length); //no. elements in source = no. elements in target
		PdMatrix T = new PdMatrix(3); //inverse of matrix with column vectors = columns of target basis
		for(int j = 0; j < target_basis.length; j++){
			T.setColumn(j, target_basis[j]);
		}		
		T.invert();
		//operator T converts from standard basis to local, i.e. multiply by target^-1 to get from std to target
		for(int i = 0; i < source_basis.length; i++){
			// Column i is source vector i in target coordinates, so B = T^-1 * S. Example: a
			// target of twice the standard basis and a standard source give B = 0.5*I.
			B.setColumn(i, T.leftMultMatrix(null, source_basis[i]));
		}
		return B;		
	}

	/**
	 * Given a local basis, create the matrices that convert local coordinates to standard coordinates and vice versa.
	 */
	public static PdMatrix[] localBasisChangeMatrices(final PdVector[] local_basis){
		PdMatrix T_local_std = new PdMatrix(local_basis.length);
		for(int i = 0; i < local_basis.length; i++){ //the columns of T_local represent the local basis
			T_local_std.setColumn(i, local_basis[i]);
		}
		PdMatrix T_std_local = new PdMatrix(local_basis.length);
		T_std_local.invert(T_local_std);
		PdMatrix[] matrices = new PdMatrix[2];
		// The order is fixed: index 0 maps standard to local, and index 1 maps local to standard.
		matrices[0] = T_std_local; //T_std_local = inverse of T_local_std
		matrices[1] = T_local_std;
		return matrices;
	}

	/**
	 * Transform vertex values to element values by giving each element the value of the average of its vertices.
	 */
	public static double[] vertexToElementValues(final double[] vertex_values, PgElementSet domain) {
		if(vertex_values.length != domain.getNumVertices()){
			throw new IllegalArgumentException("The number of supplied values at the vertices did not match number of vertices of the domain.");
		}
		int num_elements = domain.getNumElements();
		double[] element_values = new double[num_elements];
		for(int e = 0; e < num_elements; e++){
			element_values[e] = 0;
			PiVector element_vertices = domain.getElement(e);
			for(int i = 0; i < element_vertices.getSize(); i++){
				element_values[e] += vertex_values[element_vertices.getEntry(i)];
			}
			// An element with no vertices gives 0.0/0, which is NaN.
			element_values[e] = element_values[e] / element_vertices.getSize(); 
		}
		return element_values;
	}

	/*
	 * Convert vectors from a vertex-based description to an element-based description by summing the vectors of the vertices.
	 * Optionally first normalize them to only keep the direction.
	 * Optionally normalize the resulting vectors.
	 */
	public static PdVector[] vertexToElementVectors(PdVector[] vertex_directions, final PgElementSet domain, boolean direction_only, boolean normalize_result){
		if(vertex_directions.length != domain.getNumVertices()){
			throw new IllegalArgumentException("The number of supplied vectors at the vertices did not match number of vertices of the domain.");
		}
		// Normalizing first gives every vertex the same influence on the summed direction.
		if(direction_only){
			vertex_directions = vertex_directions.clone();
			PuArrays.normalize(vertex_directions);
		}
		int num_elements = domain.getNumElements();
		PdVector[] element_vectors = new PdVector[num_elements];
		for(int e = 0; e < num_elements; e++){
			element_vectors[e] = new PdVector();
			PiVector element_vertices = domain.getElement(e);
			for(int i = 0; i < element_vertices.getSize(); i++){
				// This is a sum, not a mean, so without normalize_result the length grows with the
				// vertex count.
				element_vectors[e].add(vertex_directions[element_vertices.getEntry(i)]);
			}
		}
		if(normalize_result){
			PuArrays.normalize(element_vectors);
		}
		return element_vectors;
	}

	/**
	 * Transform vertex-based list of operators (e.g., rotation fields) to element-based
	 * by averaging the operators of the element's vertices.
	 */
	public static PdMatrix[] vertexToElementOperators(PdMatrix[] vertexOperators, PgElementSet domain) {
		int nElements = domain.getNumElements();
		// vertexOperators must be non-empty, and every operator must have the size of the first.
		int dim = vertexOperators[0].getSize();
		PdMatrix[] elementOperators =  new PdMatrix[nElements];
		for(int e = 0; e < nElements; e++){
			elementOperators[e] = new PdMatrix(dim);
			PiVector element_vertices = domain.getElement(e);
			for(int i = 0; i < element_vertices.getSize(); i++){
				elementOperators[e].add(vertexOperators[element_vertices.getEntry(i)]);
			}
			elementOperators[e].multScalar(1.0/element_vertices.getSize());
		}
		return elementOperators;
	}


	/**
	 * Given a list of values and a threshold between 0 and 0.5, set all values below the threshold to the threshold.
	 * If plotCdf is false, the threshold is interpreted as the fraction of values to cut.
	 * Optionally rescale the values linearly such that the threshold becomes 0.
	 */
	public static void cutAtLowerThreshold(double[] values, final double threshold, boolean plotCdf, boolean rescaleAfterwards) {
		if((threshold < 0) || (threshold > .5)){
			throw new IllegalArgumentException();
		}
		// With plotCdf set, threshold is used directly as the cut value.
		double real_threshold = threshold;
		if(!plotCdf){ // if we interpret threshold as percentage of values to cut, compute threshold
			double[] sorted_values = Arrays.copyOf(values, values.length);
			Arrays.sort(sorted_values);
			// The index (n-1)*threshold is truncated, so 11 values with threshold 0.1 pick the
			// second smallest. An empty array makes index 0 out of range.
			real_threshold = sorted_values[(int)((sorted_values.length-1) * threshold)];
		}
		for(int i = 0; i < values.length; i++){
			values[i] = (values[i] < real_threshold) ? real_threshold : values[i];
		}
		if(rescaleAfterwards){
			//treat real_threshold as 0, 1 as 1, rescale linearly
			double rescale = (1 - real_threshold);
			for(int i = 0; i < values.length; i++){
				values[i] = (values[i] - real_threshold)/rescale;
			}
		}
	}	
	/** Same as above for 2d Arrays. */
	public static void cutAtLowerThreshold(double[][] values, final double threshold, boolean plotCdf, boolean rescaleAfterwards) {
		int m = values.length;
		// Every row must have the length of row 0. Flattening lets the percentile cover all
		// entries at once.
		int n = values[0].length;
		double[] vals = new double[m*n];
		for (int i = 0; i < m; i++) {
			for (int j = 0; j < n; j++) {
				vals[i*n+j] = values[i][j];
			}
		}
		cutAtLowerThreshold(vals, threshold, plotCdf, rescaleAfterwards);
		for (int i = 0; i < m; i++) {
			for (int j = 0; j < n; j++) {
				values[i][j] = vals[i*n+j];
			}
		}
	}

	/**
	 * Computes the local frames (e1, e2, normal) for every element of the input geometry.
	 * e1 and e2 are computed via PuCurvature.elementPrincipalCurvatureDirections(geometry).
	 * Uses the normals of the geometry as the direction of e3.
	 */
	public static PgVectorField[] computeLocalFrames(PgElementSet geometry) {
		PgVectorField[] localFrames = new PgVectorField[3];
		for(int i = 0; i < localFrames.length; i++){
			localFrames[i] = new PgVectorField(3, 1);
			localFrames[i].setGeometry(geometry);
		}

		//Compute new directions
		PdVector[][] pcDirs = PuCurvature.elementPrincipalCurvatureDirections(geometry);
		PdVector[] normals = geometry.getElementNormals();
		
		// Index 0 and 1 hold the principal curvature directions, and index 2 holds the element
		// normals, all per element.
		localFrames[0].setVectors(pcDirs[0]);
		localFrames[1].setVectors(pcDirs[1]);
		localFrames[2].setVectors(normals);
		
		return localFrames;
	}
	
	public static double[] distancesFromPoint(PdVector place, PdVector[] other_places){
		double[] distances = new double[other_places.length];
		for(int i = 0; i < other_places.length; i++){
			distances[i] = PdVector.subNew(other_places[i], place).length();
		}
		return distances;
	}
	
	/** Treat the vectors as an nxm matrix row-wise (m = vectors[0].getSize()).*/
	public static PdMatrix[] stackVectors(final PgVectorField[] vectors) {
		// All fields must hold the same number of vectors. In matrix e, row i is vector e of field
		// i. Example: three frame fields give each element a 3x3 matrix with e1, e2 and the normal
		// as rows.
		int num_entries = vectors[0].getNumVectors();
		int vectors_per_entry = vectors.length;
		int dim_vec = vectors[0].getVector(0).getSize();
		PdMatrix[] stacked_vectors = new PdMatrix[num_entries];
		for(int e = 0; e < num_entries; e++){
			stacked_vectors[e] = new PdMatrix(vectors_per_entry, dim_vec);
			for(int i = 0; i < vectors_per_entry; i++){
				stacked_vectors[e].setRow(i, vectors[i].getVector(e));
			}
		}
		return stacked_vectors;
	}
	
	public static PdMatrix stackVectors(final PdVector[] vectors) {
		int num_vectors = vectors.length;
		// vectors must be non-empty, and the row count equals the array length.
		int dim_vec = vectors[0].getSize();
		PdMatrix stacked_vectors = new PdMatrix(num_vectors, dim_vec);
		for(int i = 0; i < num_vectors; i++){
			stacked_vectors.setRow(i, vectors[i]);
		}
		return stacked_vectors;
	}
	
	
	/** Copies only the coordinates. */
	public static PdVector[] getBaryCenters(PgElementSet geometry) {
		int numE = geometry.getNumElements();
		PdVector[] baryCenters = new PdVector[numE];
		for(int e = 0; e < numE; e++){
			baryCenters[e] = geometry.getCenterOfElement(null, e);
		}
		return baryCenters;
	}

	/**
	 * Computes distance based weights.
	 * Distances are computed from all selected vertices to the elements around them.
	 * Elements near a selected vertex get a weight of at least 1, all other elements get a weight of exactly 1.
	 * @param geometry The geometry the indices of the supplied parameters refer to.
	 * @param indices The indices of the selected vertices.
	 * @param scale Scale of the weight, i.e. the additional weight an element at distance 0 from a selected vertex receives.
	 * @param biggestDistance Radius around each selected vertex; elements at this distance receive a weight of 1, i.e. weight 0 before scaling by scale.
	 * 
	 * @return The computed weights.
	 */
	public static PdVector computeWeightsFromVertices(final PgElementSet geometry, final PiVector indices, double scale, double biggestDistance){
		PdVector weights = new PdVector(geometry.getNumElements());
		weights.setConstant(1);
		for(int index = 0; index < indices.getSize(); index++){
			int vertex = indices.getEntry(index);
			//Elements that can't be reached within biggestDistance keep weight 1.0
			PdVector distances = new PdVector();
			PiVector result = PuGeometry.getElementsAroundVertex(geometry, vertex, biggestDistance, null, distances); // distances from "vertex" to the found elements
			for(int i = 0; i < result.getSize(); i++){
				int e = result.getEntry(i); // i-th element around "vertex"
				// The falloff is linear: distance 0 gives 1+scale and distance biggestDistance
				// gives 1. Example: scale 4, biggestDistance 2 and distance 0.5 give 4. A
				// biggestDistance of 0 divides by zero.
				double normalizedWeight = (distances.getEntry(i)) / biggestDistance;
				double weight = (1 - normalizedWeight) * scale; //the bigger the distance, the smaller the weight
				// Taking the maximum from a start of 1 means overlapping selections do not add up
				// and no weight ever drops below 1.
				weights.m_data[e] = Math.max(weights.m_data[e], 1 + weight); // potentially combine weights of different selections
			}
		}
		return weights;
	}	

}
