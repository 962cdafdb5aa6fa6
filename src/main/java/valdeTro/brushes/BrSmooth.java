/*
 * Smooths the surface by turning each affected element's normal toward a weighted mean of the
 * normals around it. The three-argument computeTransforms takes either a brush area around a
 * center element or an explicit element list, and finds each element's neighbourhood in the output
 * geometry. Weights fall linearly with the distance between element centers, and neighbours whose
 * normals differ too much get none. The result holds one rotation ElementTransform per affected
 * element.
 */
package valdeTro.brushes;

import jalreTro.brushes.ElementTransform;

import jalreTro.util.PuGeometry;
import jalreTro.util.PuUtil;

import java.util.Vector;

import jv.project.PvPickEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class BrSmooth extends Brush {
	protected int imprintSize;
	protected double maxAngle;

	public BrSmooth() {
		setName("Brush Smooth");
		setType(6);
		
		if (getClass() == BrSmooth.class) {
			init();
		}
	}
	
	public void init() {
		super.init();
		
		imprintSize = 2;
		maxAngle = 60.;
	}
	
	public Vector computeTransforms(int centerElement, double radius) {
		return computeTransforms(centerElement, radius, null);
	}

	public Vector computeTransforms(PiVector elements) {
		return computeTransforms(-1, -1, elements);
	}
	protected Vector computeTransforms(int centerElement, double radius, PiVector elements) {
		Vector transforms = new Vector();
		PdVector distances = new PdVector();

		// Only the brush-area call reaches this branch; distances is filled here but the smoothing
		// weights come from neighbour distances instead.
		if (elements == null) {
			elements = PuGeometry.getElementsAround(m_inputGeometry, centerElement, radius, 
							  				  m_inputGeometry.baryCenters(), distances);
		}
		
		PdVector[] normals = m_outputGeometry.getElementNormals();
		
		for (int e = 0; e < elements.getSize(); e++) {
			PdMatrix transform = new PdMatrix(3);
			int element = elements.getEntry(e);
			
			int[] neighbours = PuGeometry.getElementNeighbourhood(m_outputGeometry, element, imprintSize);
			PdVector[] neighbourNormals = new PdVector[neighbours.length];
			PdVector center = m_outputGeometry.getCenterOfElement(null, element);
			PdVector neighbourDistances = new PdVector(neighbours.length);
			
			for (int i = 0; i < neighbours.length; i++) {
				neighbourNormals[i] = normals[neighbours[i]];
				
				PdVector neighbourCenter = m_outputGeometry.getCenterOfElement(null, neighbours[i]);
				neighbourCenter.sub(center);
				neighbourDistances.setEntry(i, neighbourCenter.length());
			}
			
			// turn distances into weights, neighbours with too different normals get no weight
			double maxDistance = neighbourDistances.max();
			// Turns each distance into a weight of 1 - d/maxDistance, so distances 0, 1 and 2 give
			// weights 1, 0.5 and 0, and the farthest neighbour never counts.
			for (int i = 0; i < neighbours.length; i++) {
				neighbourDistances.setEntry(i, 1 - (neighbourDistances.getEntry(i)/maxDistance));
				// Neighbours whose normal is more than maxAngle away from this element's normal
				// are dropped by a zero weight.
				if (PdVector.angle(normals[element], neighbourNormals[i]) > maxAngle)
					neighbourDistances.setEntry(i, 0);
			}
			
			PdVector meanNormal = PuUtil.weightedMeanOf(neighbourNormals, neighbourDistances.m_data);
			// The rotation carries the element's current normal onto the weighted mean normal.
			transform = PuUtil.rotateVectorIntoVectorMatrix(normals[element], meanNormal);
			
			transforms.addElement(new ElementTransform(element, transform));
		}
		
		return transforms;
	}

	//
	// Events
	//
	/** Process a pickevent. */
	public void processPickEvent(PvPickEvent pe) {
	}

	//
	// Bean Properties
	//
	public int getImprintSize() {
		return imprintSize;
	}
	public void setImprintSize(int imprintSize) {
		// The imprint size sets how far getElementNeighbourhood reaches and must be at least 1.
		if (imprintSize < 1)
			throw new IllegalArgumentException();
		
		this.imprintSize = imprintSize;
	}

	public double getMaxAngle() {
		return maxAngle;
	}
	public void setMaxAngle(double maxAngle) {
		this.maxAngle = maxAngle;
	}
}
