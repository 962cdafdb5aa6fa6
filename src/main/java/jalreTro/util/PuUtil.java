package jalreTro.util;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuReflect;

/**
 * This class is a collection of utilities for doing linear algebra and other mathematical things
 */
public class PuUtil {

	/**
	 * This method ‘calculates’ two vectors which are perpendicular to the given vector v1.
	 * @param v1
	 * @return the two perpendicular vectors
	 */
	public static PdVector[] perpendiculars(PdVector v1){
		int i, d = v1.getSize();

		// find basis vector that is closest to perpendicular with v1
		PdVector h, largestSPVector = new PdVector(d);
		double s;
		largestSPVector.setEntry(0, 1);
		double largestSPValue = v1.dot(largestSPVector);
		// Picks the canonical basis vector with the smallest absolute dot product with v1, starting
		// from e0; on a tie the lower index is kept.
		for (i=1; i < d; i++){
			h = new PdVector(d);
			h.setEntry(i, 1);
			s = v1.dot(h);
			if (Math.abs(s) < Math.abs(largestSPValue)){
				largestSPVector = h;
				largestSPValue = s;
			}
		}

		// Cross products need three components, so this construction is meant for d == 3. Neither
		// result is normalized; v3 is perpendicular to both v1 and v2.
		PdVector v2 = PdVector.crossNew(v1, largestSPVector);
		PdVector v3 = PdVector.crossNew(v1, v2);

		return new PdVector[]{v2, v3};
	}
	
	/**
	 * Returns a right-handed frame whose first vector is av scaled to unit length. av itself is
	 * cloned before normalizing, so it is left unchanged. Throws IllegalArgumentException unless
	 * av has three components.
	 */
	public static PdVector[] makeOrthonormalBasisR3(PdVector av){
		if (av.getSize() != 3){
			throw new IllegalArgumentException();
		}
		
		// Define orthonormal basis of R3
		PdVector[] avOrthonormalBasis = new PdVector[3];
		
		avOrthonormalBasis[0] = (PdVector) av.clone();
		avOrthonormalBasis[0].normalize();

		// find a vector which is perpendicular to the first basis vector
		avOrthonormalBasis[1] = PdVector.normalToVectorNew(avOrthonormalBasis[0]);
		
		// the third basis vector is the cross product of the first two
		avOrthonormalBasis[2] = PdVector.crossNew(avOrthonormalBasis[0], avOrthonormalBasis[1]);

		return avOrthonormalBasis;
	}
	 
	/**
	 * Returns the dim canonical unit vectors; for dim 2 these are (1,0) and (0,1). A dim of 0
	 * gives an empty array.
	 */
	public static PdVector[] euclideanBasis(int dim){
		PdVector[] euclideanBasis = new PdVector[dim];
	
		for (int d=0; d<dim; d++){
			euclideanBasis[d] = new PdVector(dim);
			euclideanBasis[d].setEntry(d, 1);
		}
	
		return euclideanBasis;
	}
	

	/**
	 * Projects a vector into the plane given by its normal.
	 * @param vector The vector which will be projected
	 * @param normalOfPlane the normal of the plain into which vector will be projected
	 * @return vector projected into the plain given by normalOfPlane. The result will be perpendicular to normalOfPlane
	 */
	public static PdVector projectionIntoPlain(PdVector vector, PdVector normalOfPlane){
		// Both inputs are cloned, so the caller's vectors are not modified.
		PdVector projection = (PdVector) vector.clone();
		PdVector planeNormal = (PdVector) normalOfPlane.clone();

		// The normal must be unit length, otherwise the subtracted component is scaled by its
		// squared length. Example: vector (1,2,3) with normal (0,0,2) becomes normal (0,0,1), dot
		// 3, result (1,2,0).
		planeNormal.normalize();
		
		planeNormal.multScalar(PdVector.dot(planeNormal, projection));
		projection.sub(planeNormal);
		
		return projection;
	}

	
	/**
	 * Returns the matrix which scales the space by factor 
	 * in the direction direction
	 * @param direction The direction in which a scaling should be done
	 * @param factor The value of the scaling factor. I.e. the component of every
	 * point in the given direction will be multiplied by factor. The components along any
	 * orthogonal axes won't be changed.  
	 * @return the scaling matrix
	 */
	public static PdMatrix scaleInDirectionMatrix(PdVector direction, double factor){
		// Only two- and three-dimensional directions are supported; any other size throws
		// IllegalArgumentException.
		switch(direction.getSize()){
			case 2: return scaleInDirectionMatrixR2(direction, factor); 
			case 3: return scaleInDirectionMatrixR3(direction, factor); 
			default: throw new IllegalArgumentException();
		}
	}

	protected static PdMatrix scaleInDirectionMatrixR3(PdVector direction, double factor){
		// to scale in direction av we first have to transform the axis system such that 
		// x-axis points into the direction av

		PdMatrix transform = new PdMatrix(3); 

		// Cloned because normalize works in place, and the caller's direction must stay untouched.
		direction = (PdVector) direction.clone();
		direction.normalize();
		
		// Define orthonormal basis of R3
		PdVector[] avOrthonormalBasis = makeOrthonormalBasisR3(direction);

		// Change basis maps canonical basis vectors to the orthonormal basis vectors

		PdMatrix changeBasis = new PdMatrix(3);
		for (int d=0; d<3; d++){
			changeBasis.setColumn(d, avOrthonormalBasis[d]);
		}
		
		PdMatrix changeBasisInverse = new PdMatrix(3);
		changeBasisInverse.invert(changeBasis); 

		// so the matrix we need is
		// R = changeBasis ScaleX  changeBasisInverse
		//   	[f 0 0]
		//	= changeBasis [0 1 0] changeBasisInverse
		//   	[0 0 1]
		// where f is the factor, changeBasis the matrix which changes the basis
		// from the canonical basis to the new basis and changeBasisInverse
		// is the matrix which changes the basis from the new basis to 
		// the canonical basis
		
		transform.setDiagonal(new PdVector(factor, 1, 1));
		// rightMult followed by leftMult gives changeBasis * diag(f,1,1) * changeBasisInverse.
		// Example: direction (0,0,5) with factor 2 maps (1,1,1) to (1,1,2), because the first
		// basis column is the unit direction.
		transform.rightMult(changeBasisInverse);
		transform.leftMult(changeBasis);

		return transform;
	}
	
	protected static PdMatrix scaleInDirectionMatrixR2(PdVector direction, double factor){
		PdMatrix transform = new PdMatrix(2);
		
		direction = (PdVector) direction.clone();
		direction.normalize();
		
		// Define orthonormal basis of R2
		PdVector av = direction;	// so av is normalized, since we changed direction
		PdVector avOrthogonal = PdVector.normalToVectorNew(direction);
		PdVector[] avOrthonormalBasis = new PdVector[2];
		
		avOrthonormalBasis[0] = av;
		avOrthonormalBasis[1] = avOrthogonal;
		
		// Change basis maps canonical basis vectors to the orthonormal basis vectors

		PdMatrix changeBasis = new PdMatrix(2);
		for (int d=0; d<2; d++){
			changeBasis.setColumn(d, avOrthonormalBasis[d]);
		}

		PdMatrix changeBasisInverse = new PdMatrix(2);
		changeBasisInverse.invert(changeBasis);

		// so the matrix we need is
		// R = changeBasis ScaleX  changeBasisInverse
		//	[f 0]
		//	[0 1]
		// where f is the factor, changeBasis the matrix which changes the basis
		// from the canonical basis to the new basis and changeBasisInverse
		// is the matrix which changes the basis from the new basis to 
		// the canonical basis
		
		transform.setDiagonal(new PdVector(factor, 1));
		// This is the same product in two dimensions. Example: direction (3,4) with factor 0
		// collapses every point onto the line through the origin perpendicular to (3,4).
		transform.rightMult(changeBasisInverse);
		transform.leftMult(changeBasis);

		return transform;
	}
	
	/**
	 * Returns a 3x3 matrix that turns the direction of v1 into that of v2 about the axis v1 x v2.
	 * Lengths are not matched, so v1 keeps its own length. The angle from acos lies in [0, pi].
	 */
	public static PdMatrix rotateVectorIntoVectorMatrix(PdVector v1, PdVector v2){
		PdMatrix transform = new PdMatrix(3);
		
		double l1 = v1.length(), l2 = v2.length();
		
		// make transform which rotates v1 into v2
		// 1. find rotation axis; use cross product of v1 and v2
		PdVector axis = PdVector.crossNew(v1, v2);
		// 2. compute rotation angle; use the fact that ‹v1, v2› = cos(»(v1, v2)) • ||v1|| • ||v2||
		double angle = Math.acos(PdVector.dot(v1, v2) / (l1 * l2));
		// 3. make rotation about the axis by this angle
		
		if (axis.length() == 0 && PdVector.dot(v1, v2) < 0){
			// opposite directions: half-turn about any axis perpendicular to v1
			axis = PdVector.normalToVectorNew(v1);
		}
		if (axis.length() == 0){
			// angle should be zero; there is nothing to do
			transform.setDiagonal(1);
		}else{
			PuReflect.makeRotation(transform, axis, angle);
		}
		
		return transform;
	}

	/**
	 * Interpolates between the two source vectors by the given <code>weightOfOne</code> 
	 * @param one The source vector for which the weightOfOne belongs
	 * @param two The second source vector
	 * @param weightOfOne The weight of the vector <code>one &isin; [0,1]</code>. If set to 1
	 * one will be returned. If set to 0 two will be returned.
	 */
	public static PdVector interpolate(PdVector one, PdVector two, double weightOfOne){
		// A weightOfOne outside [0,1] throws IllegalArgumentException, and so do vectors of
		// different sizes. Example: one (4,0), two (0,8) and weight 0.25 give (1,6).
		if (weightOfOne < 0 || weightOfOne > 1){
			throw new IllegalArgumentException();
		}

		if(one.getSize() != two.getSize()){
			throw new IllegalArgumentException();
		}
		
		// The clones keep the caller's vectors unchanged by multScalar and add.
		one = (PdVector) one.clone();
		one.multScalar(weightOfOne);
		
		two = (PdVector) two.clone();
		two.multScalar(1 - weightOfOne);
		
		one.add(two);
		
		return one;
	}
	
	/**
	 * Calculates the arithmetic mean of the PdVectors in <code>vectors</code>
	 * @param vectors A PdVector[] with size &gt; 0
	 * @return <code>vectors</code> arithmetic mean 
	 * @throws IllegalArgumentException If the vectors isn't intialized or has length < 1
	 */
	public static PdVector meanOf(PdVector[] vectors){
		if(vectors == null || vectors.length == 0){
			throw new IllegalArgumentException();
		}

		int k = vectors.length;
		// The first vector is cloned, so adding into mean leaves vectors[0] intact. Vector sizes
		// are not compared. Example: (1,2) and (3,4) give (2,3).
		PdVector mean = (PdVector) vectors[0].clone();
		
		for (int i=1; i<k; i++){
			mean.add(vectors[i]);
		}
		mean.multScalar(1.0 / k);
		
		return mean;
	}
	
	/**
	 * Calculates the weighted arithmetic mean of the PdVectors in <code>vectors</code>. 
	 * @param vectors A PdVector[] with size &gt; 0
	 * @param weights A double[] with values in the closed interval [0,1] and whose size equals
	 * the size of <code>vectors</code>.
	 * @return <code>vectors</code> weighted arithmetic mean 
	 * @throws IllegalArgumentException If the vectors isn't initialized, has length < 1 or
	 * weights isn't initialized or is shorter than vectors
	 */
	public static PdVector weightedMeanOf(PdVector[] vectors, double[] weights){
		if(vectors == null || vectors.length == 0){
			throw new IllegalArgumentException();
		}
		
		// Only the first vectors.length weights are read; any extra entries are ignored.
		if(weights == null || weights.length < vectors.length){
			throw new IllegalArgumentException();
		}

		int k = vectors.length;
		PdVector mean = (PdVector) vectors[0].clone();
		mean.multScalar(weights[0]);
		double sumWeights = weights[0];
		
		for (int i=1; i<k; i++){
			mean.add(weights[i], vectors[i]);
			sumWeights += weights[i];
		}
		// Dividing by the weight sum means the weights need not add up to 1. Example: scalars 0
		// and 10 with weights 1 and 3 give 30/4 = 7.5.
		mean.multScalar(1.0 / sumWeights);
		
		return mean;
	}

	/**
	 * Builds a (dim+1)x(dim+1) matrix with linearTransform in the upper left block, translation in
	 * the last column and 1 in the corner. linearTransform must be dim x dim, otherwise
	 * IllegalArgumentException is thrown. The input matrix is cloned, not modified.
	 */
	public static PdMatrix makeHomogeneousTransform(PdVector translation, PdMatrix linearTransform){
		int dim = translation.getSize();
		
		if (linearTransform.getNumRows() != dim || linearTransform.getNumCols() != dim){
			throw new IllegalArgumentException();
		}
		
		PdMatrix transform = (PdMatrix) linearTransform.clone();
		transform.setSize(dim + 1);
	
		for (int i=0; i<dim; i++){
			// append the translation vector to the transform
			transform.setEntry(i, dim, translation.getEntry(i));
		}
		
		// set the right lower corner to 1
		transform.setEntry(dim, dim, 1);
		
		return transform;
	}
}
