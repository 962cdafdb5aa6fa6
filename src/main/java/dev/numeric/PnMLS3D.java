package dev.numeric;

import java.security.InvalidParameterException;

import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Static helpers for a moving least squares fit around a point of a 3D point set. A weighted local
 * plane is found and refined iteratively; then a polynomial height field over that plane moves the
 * point onto the fitted surface. Every point and vector argument must have 3 entries, and the
 * checks throw otherwise.
 */
public class
PnMLS3D
{

//////////////////////////////////////////////////////////////////////////////
/// Class PnMLS3D
//////////////////////////////////////////////////////////////////////////////
  
  public static double
  evaluateMLSFunctional(PiVector indices, PgPointSet points, PdVector normal,
    PdVector origin, double radius)
  {
    if( points.getDimOfVertices() != 3 )
    {
      throw new InvalidParameterException(
        "Expected point of dimension 3, was given " + points.getDimOfVertices());
    }
    if( normal.getSize() != 3 )
    {
      throw new InvalidParameterException(
        "Expected normal of dimension 3, was given " + normal.getSize());
    }
    if( origin.getSize() != 3 )
    {
      throw new InvalidParameterException(
        "Expected origin of dimension 3, was given " + origin.getSize());
    }
    
    double result = 0;
    // Sums, over the listed vertices, the squared distance to the plane through origin with the
    // given normal, each weighted by the bump value of its distance to origin. An empty index list
    // gives 0.
    for( int i = 0; i < indices.getSize(); i++ )
    {
      // calculate the euclidean distance between the vertex and its projection into the linear approximation space
      PdVector currentVertex = points.getVertex((int)indices.getEntry(i));
      double distance = currentVertex.dist(project3DtoHyperplane(currentVertex, normal, origin));
      
      // Add the weighted squared euclidean distance to the result
      result = result + Math.pow(distance, 2.0) * PnWLS.bumpFunction(origin.dist(currentVertex), radius);
    }
    return result;
  }
  
  /**
   * The method computes an approximation of the MLS surface in the neighborhood
   * around the given point. The resulting surface is next to
   * the given point.
   * 
   * @param threshold
   *          Minimum quantity by which to decrease the distance to the
   *          approximation.
   * @param maxIterations
   *          Maximum numbers of iterations before giving up.
   * @param neighborhood
   *          Indices of the vertices of the neighborhood.
   * @param points
   *          A PgPointSet which contains the base points of the vertices.
   * @param radius
   *          Radius of the neighborhood.
   * @param point
   *          The point in the neighborhood to compute the
   *          approximation surface.
   * @param degree
   *          Degree of the approximating polynomial. Degree 1 yields a linear
   *          surface.
   * @param distanceBasedWeights
   *          Chooses what type of weights should be used for the linear fitting.
   *          If false, normal-based weights are used.
   * @param normalWeight_a
   *          Startpoint of the smooth sigmoid function, used as weights.
   * @param normalWeight_b
   *          Endpoint of the smooth sigmoid function, used as weights.
   * @return The point, which is the result.
   */
  public static PdVector
  mlsApproximation(double threshold, int maxIterations, PiVector neighborhood, PgPointSet points, double radius,
    PdVector point, int degree, boolean distanceBasedWeights, double normalWeight_a, double normalWeight_b)
  {
    // The iteration count in entry 4 of the result is not passed on.
    PdVector[] linearResults = findProjectionHyperplane(threshold, maxIterations, neighborhood, points, radius, point, distanceBasedWeights, normalWeight_a, normalWeight_b);
    return polynomialApproximation(degree, neighborhood, points, linearResults[0], linearResults[1], linearResults[2],
      linearResults[3], radius, point, distanceBasedWeights, normalWeight_a, normalWeight_b);
  }
  
  /**
   * The method computes an approximation of the MLS surface in the neighborhood
   * around the given point. The resulting surface is next to
   * the given point.
   * 
   * @param degree
   *          Degree of the approximating polynomial. Degree 1 yields a linear
   *          surface.
   * @param neighborhood
   *          Indices of the vertices of the neighborhood.
   * @param points
   *          A PgPointSet which contains the base points of the vertices.
   * @param normal
   *          The normal of the linear surface.
   * @param basis1
   *          First base vector of the linear surface.
   * @param basis2
   *          Second base vector of the linear surface.
   * @param projectedCenter
   *          Center of the hyperplane. It is moved onto the approximation and returned.
   * @param radius
   *          Radius of the neighborhood.
   * @param projectionPoint
   *          The point in the neighborhood to compute the
   *          approximation surface.
   * @param distanceBasedWeights
   *          Chooses what type of weights should be used for the linear fitting.
   *          If false, normal-based weights are used.
   * @param normalWeight_a
   *          Startpoint of the smooth sigmoid function, used as weights.
   * @param normalWeight_b
   *          Endpoint of the smooth sigmoid function, used as weights.
   * @return The point, which is the result.
   */
  public static PdVector
  polynomialApproximation(int degree, PiVector neighborhood, PgPointSet points, PdVector normal,
    PdVector basis1, PdVector basis2, PdVector projectedCenter, double radius, PdVector projectionPoint, boolean distanceBasedWeights, double normalWeight_a, double normalWeight_b)
  {
    if( points.getDimOfVertices() != 3 )
    {
      throw new InvalidParameterException(
        "Expected point of dimension 3, was given " + points.getDimOfVertices());
    }
    if( normal.getSize() != 3 )
    {
      throw new InvalidParameterException(
        "Expected normal of dimension 3, was given " + normal.getSize());
    }
    if( projectedCenter.getSize() != 3 )
    {
      throw new InvalidParameterException(
        "Expected projectedCenter of dimension 3, was given " + projectedCenter.getSize());
    }
    if( basis1.getSize() != 3 )
    {
      throw new InvalidParameterException(
        "Expected basis1 of dimension 3, was given " + basis1.getSize());
    }
    if( basis2.getSize() != 3 )
    {
      throw new InvalidParameterException(
        "Expected basis2 of dimension 3, was given " + basis2.getSize());
    }
    
    // The surface is approximated with a polynomial. Hence PnWLS is going to be used.
    PnWLS wls = new PnWLS(2, degree);
    
    // The signed distance between the neighborhood points and the hyperplane.
    PdVector localDistances = new PdVector(neighborhood.getSize());
    // Weights used for the approximation. Points in the neighborhood get a weight
    // respective to their distance to the center (or normal-based weights).
    PdVector weights = new PdVector(neighborhood.getSize());
    // The projection of the neighborhood points to the hyperplane (given by normal and projectedCenter).
    PgPointSet projections = new PgPointSet(2);
    projections.setNumVertices(neighborhood.getSize());
    
    // Heights are negated dot products, so a vertex 0.2 along the normal from projectedCenter gets
    // the height -0.2.
    for( int i = 0; i < neighborhood.getSize(); i++ )
    {
      // signed distance between the vertex and the hyperplane, measured against the normal
      localDistances.setEntry(i, -1 * PdVector.dot(PdVector.subNew(points.getVertex((int)neighborhood.getEntry(i)), projectedCenter), normal));
      projections.setVertex(i, project3Dto2D(points.getVertex((int)neighborhood.getEntry(i)), normal, projectedCenter, basis1, basis2));
      
      // Use distance based weights or normal based weights?
      if( distanceBasedWeights )
      {
        // corresponding weight
        weights.setEntry(i, Math.sqrt(PnWLS.bumpFunction(PdVector.subNew(points.getVertex((int)neighborhood.getEntry(i)), projectedCenter).length(), radius)));
      }
      else
      {
        double x = PdVector.dot(normal, points.getVertexNormal((int)neighborhood.getEntry(i)));
        // This maps the cosine between the normals from [-1, 1] to [0, 1]. Equal normals give 1,
        // opposite normals give 0 and perpendicular ones give 0.5; a dot product of 0.6 gives 0.8.
        x = (x + 1) / 2;
        // Clamping keeps x in [0, 1] when rounding or non-unit normals push the dot product past
        // plus or minus 1.
        if( x > 1 ) { x = 1; } if( x < 0 ) { x = 0; }
      
        // combine distance based with normal based weights
        weights.setEntry(i, PnSigmoidFunctions.sigmoid_cos(normalWeight_a, normalWeight_b, x) * PnWLS.bumpFunction(projectedCenter.dist(points.getVertex((int)neighborhood.getEntry(i))), radius));
      }
      
    }

    // The fit is a function of the 2D plane coordinates that returns the heights.
    double[] wlsWeights = wls.weightedLeastSquares(projections, localDistances, weights);
    // When projectedCenter is the projection of projectionPoint, as returned by
    // findProjectionHyperplane, these coordinates are (0, 0) up to rounding.
    double height = wls.evaluatePolynomial(project3Dto2D(projectionPoint, normal, projectedCenter, basis1, basis2), wlsWeights);

    // move the center along the normal onto the polynomial surface
    projectedCenter.add(-1.0 * height, normal);

    // projectedCenter is changed in place, so the caller's vector is modified as well as returned.
    // Moving by minus the height undoes the negation above: a fitted value of -0.2 moves the
    // center 0.2 along the normal.
    return projectedCenter;
  }
  
  /**
   * 
   * The method approximates the surface next to the given point with a
   * hyperplane. This plane is then improved iteratively.
   * 
   * @param threshold
   *          Minimum quantity by which to decrease the distance to the
   *          hyperplane.
   * @param maxIterations
   *          Maximum number of iterations before giving up.
   * @param neighborhood
   *          Indices of the vertices of the neighborhood.
   * @param points
   *          A PgPointSet which contains the base points of the vertices.
   * @param radius
   *          Radius of the neighborhood.
   * @param point
   *          Point in the neighborhood.
   * @param distanceBasedWeights
   *          Chooses what type of weights should be used for the linear fitting.
   *          If false, normal-based weights are used.
   * @param normalWeight_a
   *          Startpoint of the smooth sigmoid function, used as weights.
   * @param normalWeight_b
   *          Endpoint of the smooth sigmoid function, used as weights.
   * @return A PdVector[] with five elements. 0 normal of the hyperplane. 1 first
   *         base vector of linear space. 2 second base vektor of linear space.
   *         3 projection of the point onto the hyperplane. 4 containing the
   *         number of iterations performed.
   */
  public static PdVector[]
  findProjectionHyperplane(double threshold, int maxIterations, PiVector neighborhood,
    PgPointSet points, double radius, PdVector point, boolean distanceBasedWeights, double normalWeight_a, double normalWeight_b)
  {
    if( points.getDimOfVertices() != 3 )
    {
      throw new InvalidParameterException(
        "Expected points of dimension 3, was given " + points.getDimOfVertices());
    }

    // The hyperplane is a first order polynomial. Hence PnWLS is going to be used.
    PnWLS wls = new PnWLS(2, 1);

    // Calculate the barycenter of the vertices of the neighborhood.
    PdVector baryCenter = PnPCA.getBarycenter(points, neighborhood);
    PdVector baryCenterNormal = new PdVector(3);
    // The mean normal needs a non-empty neighborhood; with no entries the scale factor below is
    // infinite.
    for( int i = 0; i < neighborhood.getSize(); i++ )
    {
      baryCenterNormal.add(points.getVertexNormal((int)neighborhood.getEntry(i)));
    }
    // The mean is not normalized, so the dot products with it below are scaled by its length,
    // which is at most 1 for unit normals.
    baryCenterNormal.multScalar(1.0 / neighborhood.getSize());
    
    // Weights used for the approximation. Points in the neighborhood get a weight
    // respective to their distance to the barycenter of the neighborhood.
    PdVector weights = new PdVector(neighborhood.getSize());
    for( int i = 0; i < neighborhood.getSize(); i++ )
    {
      // Use distance based weights or normal based weights?
      if( distanceBasedWeights )
      {
        // corresponding weight
        weights.setEntry(i, PnWLS.bumpFunction(baryCenter.dist(points.getVertex((int)neighborhood.getEntry(i))), radius));
      }
      else
      {
        double x = PdVector.dot(baryCenterNormal, points.getVertexNormal((int)neighborhood.getEntry(i)));
        x = (x + 1) / 2;
        if( x > 1 ) { x = 1; } if( x < 0 ) { x = 0; }
      
        // combine distance based with normal based weights
        weights.setEntry(i, PnSigmoidFunctions.sigmoid_cos(normalWeight_a, normalWeight_b, x) * PnWLS.bumpFunction(baryCenter.dist(points.getVertex((int)neighborhood.getEntry(i))), radius));
      }
    }
    
    // Normal vector of the hyperplane.
    // Calculate the PCA without the additional information of the normals
    PdVector[] principalComponents = PnPCA.getPrincipalComponents(points, neighborhood, weights);
    // The first two principal components are taken as the plane basis and the third as its normal.
    PdVector basis1 = principalComponents[0];
    PdVector basis2 = principalComponents[1];
    PdVector normal = principalComponents[2];

    // The first projected center is the point projected onto the plane through the barycenter.
    PdVector projectedCenter = PdVector.blendNew(1, point, -1 * PdVector.dot(PdVector.subNew(point, baryCenter), normal), normal);

    // Starting at infinity forces at least one pass when maxIterations is positive. With
    // maxIterations of 0 or less, the PCA plane is returned with an iteration count of 0.
    double distanceImprovement = Double.POSITIVE_INFINITY;
    int iteration = 0;
    while( distanceImprovement > threshold && iteration < maxIterations )
    {
      iteration++;
      
      // The signed distance between the neighborhood points and the hyperplane.
      PdVector localDistances = new PdVector(neighborhood.getSize());
      
      // Weights used for the approximation. Points in the neighborhood get a weight
      // respective to their distance to the center (or normal-based weights).
      weights = new PdVector(neighborhood.getSize());
      // The projection of the neighborhood points to the hyperplane (given by normal and projectedCenter).
      PgPointSet projections = new PgPointSet(2);
      projections.setNumVertices(neighborhood.getSize());

      // orient the normal towards the given point
      if( !distanceBasedWeights && normal.dot( PdVector.subNew(point, projectedCenter) ) < 0 )
      {
        normal.multScalar( -1.0 );
      }

      for( int i = 0; i < neighborhood.getSize(); i++ )
      {
        // signed distance between the vertex and the hyperplane, measured against the normal
        localDistances.setEntry(i, -1 * PdVector.dot(PdVector.subNew(points.getVertex((int)neighborhood.getEntry(i)), projectedCenter), normal));
        
        projections.setVertex(i, project3Dto2D(points.getVertex((int)neighborhood.getEntry(i)), normal, projectedCenter, basis1, basis2));
        
        // Use distance based weights or normal based weights?
        if( distanceBasedWeights )
        {
          // corresponding weight
          weights.setEntry(i, Math.sqrt(PnWLS.bumpFunction(PdVector.subNew(points.getVertex((int)neighborhood.getEntry(i)), projectedCenter).length(), radius)));
        }
        else
        {
          
          double x = PdVector.dot(normal, points.getVertexNormal((int)neighborhood.getEntry(i)));
          x = (x + 1) / 2;
          if( x > 1 ) { x = 1; } if( x < 0 ) { x = 0; }
        
          // combine distance based with normal based weights
          weights.setEntry(i, PnSigmoidFunctions.sigmoid_cos(normalWeight_a, normalWeight_b, x) * PnWLS.bumpFunction(baryCenter.dist(points.getVertex((int)neighborhood.getEntry(i))), radius));
        }
      }

      double[] wlsWeights = wls.weightedLeastSquares(projections, localDistances, weights);
      
      // calculate newCenter
      double newHeight = wls.evaluatePolynomial(new PdVector(0, 0), wlsWeights);
      // The fitted value at (0, 0) is the offset at the current center, so newCenter lies on the
      // fitted plane, using the same sign rule as the heights.
      PdVector newCenter = PdVector.blendNew(1, projectedCenter, -1 * newHeight, normal);

      // calculate the new vectors spanning the hyperplane 
      basis1 = PdVector.addNew(projectedCenter, basis1);
      newHeight = wls.evaluatePolynomial(new PdVector(1, 0), wlsWeights);
      basis1 = PdVector.blendNew(1, basis1, -1 * newHeight, normal);
      basis1 = PdVector.subNew(basis1, newCenter);
      basis1.normalize();

      basis2 = PdVector.addNew(projectedCenter, basis2);
      newHeight = wls.evaluatePolynomial(new PdVector(0, 1), wlsWeights);
      basis2 = PdVector.blendNew(1, basis2, -1 * newHeight, normal);

      basis2 = PdVector.subNew(basis2, newCenter);
      // Removing the basis1 component keeps the two axes orthogonal, so after normalizing, their
      // cross product is a unit normal.
      basis2.blendBase(basis2, -1 * PdVector.dot(basis1, basis2), basis1);
      basis2.normalize();

      // calculate new Normal 
      PdVector newNormal = PdVector.crossNew(basis1, basis2);
      newNormal.normalize();
      normal = newNormal;

      // calculate newProjection: the point projected onto the new hyperplane
      PdVector newProjectedCenter = PdVector.blendNew(PdVector.dot(PdVector.subNew(point, newCenter), basis1), basis1, PdVector.dot(PdVector.subNew(point, newCenter), basis2), basis2, 1, newCenter);
      // The loop stops once the projection moves by at most threshold between passes; it does not
      // test for a decrease of the distances.
      distanceImprovement = newProjectedCenter.dist(projectedCenter);
      projectedCenter = newProjectedCenter;
    }

    PdVector[] results = new PdVector[5];
    results[0] = normal; results[1] = basis1; results[2] = basis2; results[3] = projectedCenter; results[4] = new PdVector((double) iteration);
    return results;
  }
  
  /**
   * 
   * Projects a 3D point onto a given 2D hyperplane.
   * 
   * @param point
   *          The point to project.
   * @param normal
   *          The normal of the hyperplane.
   * @param origin
   *          The origin of the coordinate system.
   * @param basis1
   *          First base vector of the hyperplane.
   * @param basis2
   *          Second base vector of the hyperplane.s
   * @return The vector which contains the 2D coordinates.
   */
  public static PdVector
  project3Dto2D(PdVector point, PdVector normal, PdVector origin, PdVector basis1, PdVector basis2)
    throws InvalidParameterException
  {
    if( point.getSize() != 3 )
    {
      throw new InvalidParameterException(
        "Expected point of dimension 3, was given " + point.getSize());
    }
    if( normal.getSize() != 3 )
    {
      throw new InvalidParameterException(
        "Expected normal of dimension 3, was given " + normal.getSize());
    }
    if( origin.getSize() != 3 )
    {
      throw new InvalidParameterException(
        "Expected origin of dimension 3, was given " + origin.getSize());
    }
    if( basis1.getSize() != 3 )
    {
      throw new InvalidParameterException(
        "Expected basis1 of dimension 3, was given " + basis1.getSize());
    }
    if( basis2.getSize() != 3 )
    {
      throw new InvalidParameterException(
        "Expected basis2 of dimension 3, was given " + basis2.getSize());
    }
    
    // get the projection of the point onto the hyperplane
    PdVector projection = PdVector.blendNew(1, point, -1
      * PdVector.dot(PdVector.subNew(point, origin), normal), normal);

    // coordinates of the projection relative to origin in the given basis
    double coord1 = -1 * PdVector.dot(PdVector.subNew(origin, projection), basis1);
    double coord2 = -1 * PdVector.dot(PdVector.subNew(origin, projection), basis2);

    // For example, origin (0,0,0), normal (0,0,1) and the x and y axes as basis map the point
    // (2,3,5) to (2,3).
    PdVector point2D = new PdVector(coord1, coord2);

    return point2D;
  }
  
  /**
   * The result is the orthogonal projection only when normal has unit length. For example, point
   * (1,2,4), origin (0,0,1) and normal (0,0,1) give (1,2,1).
   */
  public static PdVector
  project3DtoHyperplane(PdVector point, PdVector normal, PdVector origin)
  {
    if( point.getSize() != 3 )
    {
      throw new InvalidParameterException(
        "Expected point of dimension 3, was given " + point.getSize());
    }
    if( normal.getSize() != 3 )
    {
      throw new InvalidParameterException(
        "Expected normal of dimension 3, was given " + normal.getSize());
    }
    if( origin.getSize() != 3 )
    {
      throw new InvalidParameterException(
        "Expected origin of dimension 3, was given " + origin.getSize());
    }

    // hyperPoint = point-[normal*(point-origin)]*normal
    return PdVector.blendNew(1.0, point, -1.0 * PdVector.dot(PdVector.subNew(point, origin), normal), normal);
  }

};

/// end of class PnMLS3D
//////////////////////////////////////////////////////////////////////////////
