package dev.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Defines methods for computing the Dunn validity index for a mesh segmentation.
 */

public class PnDunnValidityIndex {

	/**
	 * Computes the Dunn validity index for a set of points and for several segments
	 * of points.
	 * 
	 * @param pointSet mesh for which the validity index will be computed
	 * @param segmentation vertex indices of each segment
	 * @return the Dunn validity index
	 */
	public static double computeIndex(PgPointSet pointSet, PiVector[] segmentation) {
		// compute maximum segment diameter
		double maximumDiameter = Double.NEGATIVE_INFINITY;
		// Largest distance between two points of the same segment. Segments with fewer than two
		// points add nothing.
		for (PiVector segment : segmentation) {
			for (int idx1 = 0; idx1 < segment.getSize(); idx1++)
				for (int idx2 = idx1 + 1; idx2 < segment.getSize(); idx2++) {
					double localDiameter = pointSet.getVertex(segment.getEntry(idx1)).dist(pointSet.getVertex(segment.getEntry(idx2)));
					if (localDiameter > maximumDiameter) maximumDiameter = localDiameter;
				}
		}
		// compute minimum distance
		double minimumDistance = Double.POSITIVE_INFINITY;
		// Smallest distance between points of different segments. The cost is quadratic in the
		// number of points.
		for (int idx1 = 0; idx1 < segmentation.length; idx1++) {
			PiVector segment1 = segmentation[idx1];
			for (int idx2 = idx1 + 1; idx2 < segmentation.length; idx2++) {
				PiVector segment2 = segmentation[idx2];
				for (int ind1 = 0; ind1 < segment1.getSize(); ind1++)
					for (int ind2 = 0; ind2 < segment2.getSize(); ind2++) {
						double localDistance = pointSet.getVertex(segment1.getEntry(ind1)).dist(pointSet.getVertex(segment2.getEntry(ind2)));
						if (localDistance < minimumDistance) minimumDistance = localDistance;
					}
			}
		}
		// With a single segment the numerator stays +Infinity. If no segment has two points, the
		// denominator stays -Infinity.
		return minimumDistance / maximumDiameter;
	}

	/**
	 * Computes the Dunn validity index for a set of elements and for several segments
	 * of elements.
	 * 
	 * @param elementSet mesh for which the validity index will be computed
	 * @param segmentation element indices of each segment
	 * @return the Dunn validity index
	 */
	public static double computeIndex(PgElementSet elementSet, PiVector[] segmentation) {
		// compute maximum segment diameter
		double maximumDiameter = Double.NEGATIVE_INFINITY;
		for (PiVector segment : segmentation) {
			for (int idx1 = 0; idx1 < segment.getSize(); idx1++)
				for (int idx2 = idx1 + 1; idx2 < segment.getSize(); idx2++) {
					PdVector barycenter1 = new PdVector();
					// Element distances are measured between element centers.
					elementSet.getCenterOfElement(barycenter1, segment.getEntry(idx1));
					PdVector barycenter2 = new PdVector();
					elementSet.getCenterOfElement(barycenter2, segment.getEntry(idx2));
					double localDiameter = barycenter1.dist(barycenter2);
					if (localDiameter > maximumDiameter) maximumDiameter = localDiameter;
				}
		}
		// compute minimum distance
		double minimumDistance = Double.POSITIVE_INFINITY;
		for (int idx1 = 0; idx1 < segmentation.length; idx1++) {
			PiVector segment1 = segmentation[idx1];
			for (int idx2 = idx1 + 1; idx2 < segmentation.length; idx2++) {
				PiVector segment2 = segmentation[idx2];
				for (int ind1 = 0; ind1 < segment1.getSize(); ind1++)
					for (int ind2 = 0; ind2 < segment2.getSize(); ind2++) {
						PdVector barycenter1 = new PdVector();
						elementSet.getCenterOfElement(barycenter1, segment1.getEntry(ind1));
						PdVector barycenter2 = new PdVector();
						elementSet.getCenterOfElement(barycenter2, segment2.getEntry(ind2));
						double localDistance = barycenter1.dist(barycenter2);
						if (localDistance < minimumDistance) minimumDistance = localDistance;
					}
			}
		}
		return minimumDistance / maximumDiameter;
	}
}
