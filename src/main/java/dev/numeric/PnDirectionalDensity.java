package dev.numeric;

import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Computes directional density weights for the neighborhood of a point. The neighbors are
 * projected onto the tangent plane given by a principal component analysis of the neighborhood,
 * and a weight is computed for every neighbor from the principal values, from the arcs between
 * the projected directions, or from a smooth bump function over the angles.
 */
public class PnDirectionalDensity {
    /**
     * Computes one weight per neighbor from the quadratic form (3*c1-c2)*(t.v1)^2 +
     * (3*c2-c1)*(t.v2)^2, where t is the neighbor offset projected onto the tangent plane. The
     * result has the size of the neighborhood and is indexed like it.
     */
    public static PdVector getCovarianceDensity(
            PgPointSet geom, int point, PiVector neighborhood,
            boolean normalizeInput, boolean normalizeOutput) {

        // init
        PiVector covarianceNeighborhood = PiVector.copyNew(neighborhood);
        // The center point is added so that the principal component analysis also sees it. The
        // copy leaves the caller's neighborhood unchanged.
        covarianceNeighborhood.addEntry(point);
        PdVector principalValues = PnPCA.getPrincipalValues(geom, covarianceNeighborhood);
        double c1 = principalValues.getEntry(0);
        double c2 = principalValues.getEntry(1);
        PdVector[] principalComponents = PnPCA.getPrincipalComponents(geom, covarianceNeighborhood);
        // Component 2 is used as the plane normal, and components 0 and 1 as the in-plane
        // directions.
        PdVector normal = principalComponents[2];
        PdVector v2 = principalComponents[1];
        PdVector v1 = principalComponents[0];
        PdVector results = new PdVector(neighborhood.getSize());
        // Starts at 0, so values are shifted only when some weight is negative.
        double minimum = 0.0;

        for (int i = 0; i < neighborhood.getSize(); i++) {

            // get difference vector to the neighbor
            PdVector tangentialComponent =
                PdVector.subNew(
                                geom.getVertex(neighborhood.getEntry(i)),
                                geom.getVertex(point)
                                );

            // get normal component
            double normalHeight = normal.dot(tangentialComponent);
            // The normal is copied because it is scaled here and reused for every neighbor.
            PdVector normalPart = PdVector.copyNew(normal);
            normalPart.multScalar(normalHeight);

            // get tangential component
            tangentialComponent.sub(normalPart);

            // normalize
            if (normalizeInput) { tangentialComponent.normalize(); }

            // weight from principal values and squared projections onto principal directions
            double directionalDensity = 
                (3*c1-c2) * Math.pow(tangentialComponent.dot(v1), 2.0)
                + (3*c2-c1) * Math.pow(tangentialComponent.dot(v2), 2.0);
            // With c1 = 2 and c2 = 1, a unit direction along v1 weighs 5 and one along v2 weighs
            // 1. Without normalizeInput the weights also grow with the squared distance.
            results.setEntry(i, directionalDensity);

            // track minimum
            if (directionalDensity < minimum ) { minimum = directionalDensity; }
        }

        // shift to non-negative values
        if (minimum < 0) {
            // After the shift the smallest weight is exactly 0.
            for (int i = 0; i < neighborhood.getSize(); i++) {
                results.setEntry(i, results.getEntry(i) - minimum);
            }
        }

        if (normalizeOutput) {
            double weightSum = 0.0;
            for (int i = 0; i < neighborhood.getSize(); i++) {
                weightSum += results.getEntry(i);
            }
            // Each weight w becomes 2 - w/mean, so the output mean is 1 and larger densities get
            // smaller weights. For example, 1 and 3 (mean 2) become 1.5 and 0.5. If every weight
            // is 0, the division gives NaN.
            final double mean = weightSum / neighborhood.getSize();
            for (int i = 0; i < neighborhood.getSize(); i++) {
                results.setEntry(i, 2 - results.getEntry(i) / mean);
            }    
            return results;
        }
        return results;
    }

  /**
   * Same as getCovarianceDensity, but with signed linear projections instead of squared ones.
   * Opposite directions therefore get different weights.
   */
  public static PdVector getCovarianceDensityLP(
          PgPointSet geom, int point, PiVector neighborhood,
          boolean normalizeInput, boolean normalizeOutput) {

      // init
      PiVector covarianceNeighborhood = PiVector.copyNew(neighborhood);
      covarianceNeighborhood.addEntry(point);
      PdVector principalValues = PnPCA.getPrincipalValues(geom, covarianceNeighborhood);
      double c1 = principalValues.getEntry(0);
      double c2 = principalValues.getEntry(1);
      PdVector[] principalComponents = PnPCA.getPrincipalComponents(geom, covarianceNeighborhood);
      PdVector normal = principalComponents[2];
      PdVector v2 = principalComponents[1];
      PdVector v1 = principalComponents[0];
      PdVector results = new PdVector(neighborhood.getSize());
      double minimum = 0.0;

      for (int i = 0; i < neighborhood.getSize(); i++) {
          
          // get difference vector to the neighbor
          PdVector tangentialComponent =
              PdVector.subNew(
                              geom.getVertex(neighborhood.getEntry(i)),
                              geom.getVertex(point)
                              );

          // get normal component
          double normalHeight = normal.dot(tangentialComponent);
          PdVector normalPart = PdVector.copyNew(normal);
          normalPart.multScalar(normalHeight);

          // get tangential component
          tangentialComponent.sub(normalPart);

          // normalize
          if (normalizeInput) { tangentialComponent.normalize(); }

          // weight from principal values and linear projections onto principal directions
          double directionalDensity = 
            (3.0*c1-c2) * 0.5 * tangentialComponent.dot(v1)
            + (3.0*c2-c1)* 0.5 * tangentialComponent.dot(v2);
          // With c1 = 2 and c2 = 1, a unit direction along +v1 gives 2.5 and one along -v1 gives
          // -2.5. After the shift these become 5 and 0.
          results.setEntry(i, directionalDensity);

          // track minimum
          if (directionalDensity < minimum ) { minimum = directionalDensity; }
      }

      // shift to non-negative values
      if (minimum < 0) {
          for (int i = 0; i < neighborhood.getSize(); i++) {
              results.setEntry(i, results.getEntry(i) - minimum);
          }
      }

      if (normalizeOutput) {
          double weightSum = 0.0;
          for (int i = 0; i < neighborhood.getSize(); i++) {
              weightSum += results.getEntry(i);
          }
          final double mean = weightSum / neighborhood.getSize();
          for (int i = 0; i < neighborhood.getSize(); i++) {
              results.setEntry(i, 2 - results.getEntry(i) / mean);
          }    
          return results;
      }
      return results;
  }

    // Density as the arc length between the midpoints to the angularly neighboring
    // projected directions.
    public static PdVector getArcLengthDensity(
            PgPointSet geom, int point, PiVector neighborhood, boolean normalizeOutput) {

        // Needs at least two neighbors, because the first and last entries read angleOrder[1] and
        // angleOrder[size - 2].
        final int size = neighborhood.getSize();

        // compute normal and reference direction for angle measure
        PiVector covarianceNeighborhood = PiVector.copyNew(neighborhood);
        covarianceNeighborhood.addEntry(point);
        PdVector[] principalComponents = PnPCA.getPrincipalComponents(geom, covarianceNeighborhood);
        PdVector normal = principalComponents[2];
        PdVector v1 = principalComponents[0];

        // project onto tangent plane and normalize to unit length
        PdVector[] tangentialProjection = new PdVector[size];
        for (int i = 0; i < size; i++) {

            // get difference vector to the neighbor
            PdVector tangentialComponent =
                PdVector.subNew(
                                geom.getVertex(neighborhood.getEntry(i)),
                                geom.getVertex(point)
                               );

            // get normal component
            double normalHeight = normal.dot(tangentialComponent);
            PdVector normalPart = PdVector.copyNew(normal);
            normalPart.multScalar(normalHeight);

            // subtract normal component and normalize
            tangentialComponent.sub(normalPart);
            // Unit length makes the angles depend on direction only, not on distance.
            tangentialComponent.normalize();

            // neighbor direction projected on tangent plane
            tangentialProjection[i] = tangentialComponent;
        }

        // angle measure of theta
        double[] angles = new double[size];
        for (int i = 0; i < size; i++) {

            // orient by right hand rule
            angles[i] = PdVector.angleWithOrientation(v1, tangentialProjection[i], normal);
            // Maps negative oriented angles into [0, 2*PI) so that they can be sorted around the
            // circle.
            if (angles[i] < 0) {
                angles[i] = 2 * Math.PI + angles[i];
            }
        }

        // get indices that order the angles
        int[] angleOrder = new int[size];
        for (int i = 0; i < size; i++) {
            angleOrder[i] = i;
        }
        // Bubble sort, ascending. Afterwards angleOrder[k] is the neighbor index with the k-th
        // smallest angle.
        for (int i = 1; i < angleOrder.length; i++) {
            for (int j = 0 ; j < angleOrder.length - i ; j++) {
                if (angles[angleOrder[j]] > angles[angleOrder[j+1]]) {
                    int temp = angleOrder[j];
                    angleOrder[j] = angleOrder[j+1];
                    angleOrder[j+1] = temp;
                }
            }
        }

        // arc length between midpoints of neighboring directions
        PdVector results = new PdVector(size);

        // for first elemnent
        double leftarc = halfArc(
                tangentialProjection[angleOrder[size - 1]],
                tangentialProjection[angleOrder[0]],
                normal);
        // The first direction in angular order closes the circle with the last one.
        double rightarc = halfArc(
                tangentialProjection[angleOrder[0]],
                tangentialProjection[angleOrder[1]],
                normal);
        // Each weight is half the gap to the previous direction plus half the gap to the next one.
        // For four directions at 0, 90, 180 and 270 degrees, each weight is PI/2.
        results.setEntry(angleOrder[0], leftarc+rightarc);

        // for last element
        leftarc = halfArc(
                tangentialProjection[angleOrder[size - 2]],
                tangentialProjection[angleOrder[size - 1]],
                normal);
        rightarc = halfArc(
                tangentialProjection[angleOrder[size - 1]],
                tangentialProjection[angleOrder[0]],
                normal);
        results.setEntry(angleOrder[size - 1], leftarc+rightarc);

        // for remaining elements
        for (int j = 1; j < size - 1; j++) {
            leftarc = halfArc(
                    tangentialProjection[angleOrder[j - 1]],
                    tangentialProjection[angleOrder[j]],
                    normal);
            rightarc = halfArc(
                    tangentialProjection[angleOrder[j]],
                    tangentialProjection[angleOrder[j + 1]],
                    normal);
            results.setEntry(angleOrder[j], leftarc+rightarc);
        }

        // optional normalization
        if (normalizeOutput) {
            double weightSum = 0.0;
            for (int i = 0; i < neighborhood.getSize(); i++) {
                weightSum += results.getEntry(i);
            }
            for (int i = 0; i < neighborhood.getSize(); i++) {
                // Scales the weights so that their mean is 1. For example, 1 and 3 become 0.5 and
                // 1.5. A zero sum makes the weights infinite or NaN.
                results.setEntry(i, results.getEntry(i) * neighborhood.getSize() / weightSum);
            }
            return results;
        }
        return results;
    }

    // Density as the sum of bump functions centered at the angles of the projected directions.
    public static PdVector getSmoothDensity(
            PgPointSet geom, int point, PiVector neighborhood, boolean normalizeOutput) {

        // Each neighbor's density is the average of bump functions centered at all neighbor
        // angles, including its own. Neighbors in crowded directions therefore get larger values.
        final int size = neighborhood.getSize();

        // compute normal and reference direction for angle measure
        PiVector covarianceNeighborhood = PiVector.copyNew(neighborhood);
        covarianceNeighborhood.addEntry(point);
        PdVector[] principalComponents = PnPCA.getPrincipalComponents(geom, covarianceNeighborhood);
        PdVector normal = principalComponents[2];
        PdVector v1 = principalComponents[0];

        // project onto tangent plane and normalize to unit length
        PdVector[] tangentialProjection = new PdVector[size];
        for (int i = 0; i < size; i++) {

            // get difference vector to the neighbor
            PdVector tangentialComponent = PdVector.subNew(
                    geom.getVertex(neighborhood.getEntry(i)),
                    geom.getVertex(point));

            // get normal component
            double normalHeight = normal.dot(tangentialComponent);
            PdVector normalPart = PdVector.copyNew(normal);
            normalPart.multScalar(normalHeight);

            // subtract normal component and normalize
            tangentialComponent.sub(normalPart);
            tangentialComponent.normalize();

            // neighbor direction projected on tangent plane
            tangentialProjection[i] = tangentialComponent;
        }

        // angle measure of theta
        double[] angles = new double[size];
        for (int i = 0; i < size; i++) {

            // orient by right hand rule
            angles[i] = PdVector.angleWithOrientation(v1, tangentialProjection[i], normal);
            if (angles[i] < 0) { angles[i] = 2 * Math.PI + angles[i]; }
        }

        PdVector results = new PdVector(size);
        for (int i = 0; i < size; i ++) {

            double density = 0.0;
            double argument = angles[i];
            for (int j = 0; j < size; j ++) {

                // influence of samples
                density += bumpFunction(argument, angles[j], 2*Math.PI/size);
            }
            // The bump radius is the average angular spacing. Eight neighbors give a radius of
            // PI/4, so only neighbors within 45 degrees contribute.
            results.setEntry(i, density/size);
        }

        // optional normalization
        if (normalizeOutput) {
            double weightSum = 0.0;
            for (int i = 0; i < neighborhood.getSize(); i++) {
                weightSum += results.getEntry(i);
            }
            final double mean = weightSum / neighborhood.getSize();
            for (int i = 0; i < neighborhood.getSize(); i++) {
                // Same mapping as in getCovarianceDensity: w becomes 2 - w/mean, so the output
                // mean is 1 and denser directions get smaller weights.
                results.setEntry(i, 2 - results.getEntry(i) / mean);
            }    
            return results;
        }
        return results;
    }

    // half the angle turning from a to b about the normal, in [0, PI)
    private static double halfArc(PdVector a, PdVector b, PdVector normal) {
        double arc = PdVector.angleWithOrientation(a, b, normal)/2;
        return arc < 0 ? arc + Math.PI : arc;
    }

    // bump function on the circle
    protected static double bumpFunction(double argument, double center, double radius) {
      
      // wrap into range
      argument %= 2*Math.PI;
      // Java's % keeps the sign of the dividend, so wrapping into [0, 2*PI) holds only for
      // non-negative inputs. The angles passed in here are non-negative.
      center %= 2*Math.PI;
      // The radius is kept below PI so that the support never covers the whole circle.
      radius = Math.min(radius, Math.nextAfter(Math.PI, 0.0));
      
      // x boundaries
      double left = center - radius;
      double right = center + radius;

      // wrap boundaries around the circle
      if (left < 0) { left += 2*Math.PI; }
      // Afterwards left > right means the support crosses angle 0.
      if (right > 2*Math.PI) { right -= 2*Math.PI;}
      
      // Support without wrap: the bump is nonzero only strictly between left and right.
      if (left <= right) {
          if (argument <= left || argument >= right) { return 0.0; } 
          // Equals exp(-1) at the center and tends to 0 at distance radius.
          return Math.exp(1.0/(Math.pow(radius, -2.0) * Math.pow(argument-center, 2.0) - 1.0));
      }
      else {
          // Wrapped support: the zero region is the gap between right and left.
          if (argument <= left && argument >= right) { return 0.0; }    
          if (center <= right) {
              if (argument <= right) {
                  return Math.exp(1.0/(Math.pow(radius, -2.0) * Math.pow(argument-center, 2.0) - 1.0));
              } else {
                  // The center lies just past 0 and the argument just below 2*PI, so 2*PI is
                  // subtracted to measure the short way around.
                  return Math.exp(1.0/(Math.pow(radius, -2.0) * Math.pow(argument-center-2*Math.PI, 2.0) - 1.0));
              }
          } else { // center is ahead
              if (argument >= left) {
                  return Math.exp(1.0/(Math.pow(radius, -2.0) * Math.pow(argument-center, 2.0) - 1.0));
              } else {
                  // The center lies just below 2*PI and the argument just past 0, so 2*PI is added
                  // to measure the short way around.
                  return Math.exp(1.0/(Math.pow(radius, -2.0) * Math.pow(argument-center+2*Math.PI, 2.0) - 1.0));
              }
          }      
      }
    }
}
