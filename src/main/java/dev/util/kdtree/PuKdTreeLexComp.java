package dev.util.kdtree;

import java.security.InvalidParameterException;
import java.util.Comparator;

import jv.geom.PgPointSet;
import jv.vecmath.PdVector;

/**
 * This class implements the lexicographical order of points, both for a geometrical situation
 * and better comparability of points that are identical for one coordinate
 * 
 */
public class PuKdTreeLexComp implements Comparator<Integer>{
	
	/**
	 * Constructor. Explanation of parameters can be found with the same
	 * description for attributes of this class.
	 * @param startDimension dimension to start comparing
	 * @param dimension dimension in which the points live
	 * @param pointSet underlying point set representing the points and vertices
	 * @throws InvalidParameterException if startDimension is negative or not less than dimension, 
	 * 					dimension is less than 1, or pointSet is null
	 */
	public PuKdTreeLexComp(int startDimension, int dimension, PgPointSet pointSet) throws InvalidParameterException{
		// Together with the next check this guarantees 0 <= startDimension < dimension, which the
		// cyclic loop in compare relies on to terminate.
		if (startDimension < 0 || dimension <= 0){
			throw new InvalidParameterException("Can only initialize a Lexicographical Comparator on a startDimension"
					+ "greater equal to 0 and dimension greater than 0, but was given startDimension  "
					+ startDimension + " and dimension " + dimension + ".");
		}
		if (startDimension >= dimension){
			throw new InvalidParameterException("Can only initialize a Lexicographical Comparator on a startDimension less than dimension,"
					+ " but was given dimension " + dimension + " and startDimension " + startDimension + ".");
		}
		if (pointSet == null){
			throw new InvalidParameterException("Cannot build a comparator on a NULL point set.");
		}
		
		this.startDimension = startDimension;
		this.dimension = dimension;
		this.pointSet = pointSet;
	}
	
	/**
	 * The first dimension the comparator should look at, usually not the first dimension
	 */
	private int startDimension;
	
	/**
	 * The dimension the given PointSet lives in.
	 */
	private int dimension;
	
	/**
	 * The set of all points that should be compared.
	 */
	private PgPointSet pointSet;
	
	/**
	 * Compare method for Integer. Compares the point with index op1 and op2 in the point set.
	 *  Dimensions are compared in the order startDimension, startDimension+1, ..., dimension-1, 0, ..., startDimension-1 
	 *  and if their values are identical the next is compared 
	 *  with of course introduces an arbitrariness to the outcome of the method. 
	 * If all dimensions are equal for both points, the hashCodes are compared and returned.
	 */
	@Override
	public int compare(Integer op1, Integer op2){
		if (op1 < 0 || op2 < 0 || op1 > this.pointSet.getNumVertices() || op2 > this.pointSet.getNumVertices()){
			throw new InvalidParameterException("At least one of the given indices lies out of range.");
		}
		// Coordinates are compared cyclically from startDimension. Example: dimension 3 with
		// startDimension 1 compares coordinates 1, 2, 0.
		int d = this.startDimension;
		PdVector pointA = this.pointSet.getVertex(op1);
		PdVector pointB = this.pointSet.getVertex(op2);

		// NaN fails both tests here and at each later coordinate, so it compares equal on that
		// coordinate.
		if (pointA.getEntry(d) < pointB.getEntry(d)) return -1;
		if (pointA.getEntry(d) > pointB.getEntry(d)) return 1;
		
		// The loop stops once d wraps back to startDimension, after every coordinate has been
		// compared once.
		do{d = (d+1)%this.dimension;
		// Points equal in all coordinates fall back to the hashCode() of their vectors. 0 is
		// returned only if those match too.
		if (d == this.startDimension){
			//To realize total order even if the subtree is in ambient space
			if (pointA.hashCode() > pointB.hashCode()) return 1;
			if (pointA.hashCode() < pointB.hashCode()) return -1;
			
			return 0;
		}
		if (pointA.getEntry(d) < pointB.getEntry(d)) return -1;
		if (pointA.getEntry(d) > pointB.getEntry(d)) return 1;	
		}while(true);
	}
	
	/**
	 * Method to determine which dimension the comparison starts with
	 * @return dimension comparison starts with
	 */
	public int getStartDimension(){
		return this.startDimension;
	}
	
	/**
	 * Method that sets the dimension of comparison
	 * @param startDimension dimension comparison should start with
	 * @throws InvalidParameterException if startDimension greater equal than dimension or lower than 0
	 */
	public void setStartDimension(int startDimension) throws InvalidParameterException{
		if (startDimension < 0){
			throw new InvalidParameterException("Can only set startDimension to a value greater equal than 0, but was given value " +
					startDimension + ".");
		}
		// setDimension and setStartDimension keep the same invariant, so when startDimension must
		// reach beyond the current dimension, raise the dimension first.
		if (startDimension >= this.dimension){
			throw new InvalidParameterException("Can only set a startDimension strictly less to the dimension, but was set dimension " +
					this.dimension + " and given startDimension " + startDimension + ".");
		}
		this.startDimension = startDimension;
	}
	
	/**
	 * Method that gives the dimension the underlying point set lives in.
	 * @return dimension point set lives in
	 */
	public int getDimension(){
		return this.dimension;
	}
	
	/**
	 * Method that sets the dimensions the points live in
	 * @param dimension new dimension of the points
	 * @throws InvalidParameterException if dimension is lower than 1 or startDimension is greater equal than dimension
	 */
	public void setDimension(int dimension) throws InvalidParameterException{
		if (dimension <= 0){
			throw new InvalidParameterException("Can only set dimension to a value strictly greater than 0, but was given value " +
					dimension + ".");
		}
		if (this.startDimension >= dimension){
			throw new InvalidParameterException("Can only set a dimension strictly greater to the startDimension, but was given dimension " +
					dimension + " and set startDimension " + this.startDimension + ".");
		}
		this.dimension = dimension;
	}
}
