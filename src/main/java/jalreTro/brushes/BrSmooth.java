/*
 * Computes smoothing transforms for a mesh brush: for every affected element it builds a rotation
 * that turns the element's normal toward a weighted mean of the normals in the rings of elements
 * around it. Both public computeTransforms overloads lead into the protected three-argument
 * version. That version takes either the elements around a picked element on the input geometry or
 * an explicit element vector, and reads centers and normals from the current geometry. The imprint
 * size and maximum angle set in init control how wide the neighbourhood is and which neighbours
 * count.
 */
package jalreTro.brushes;

import jalreTro.util.PuArrays;
import jalreTro.util.PuGeometry;
import jalreTro.util.PuUtil;

import java.util.LinkedList;
import java.util.List;

import jv.project.PvPickEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class BrSmooth extends Brush{
	
	/* ---------------------------------------------------------------
	 * General:
	 * ---------------------------------------------------------------*/

	private static final long serialVersionUID = 1L;

	/* ---------------------------------------------------------------
	 * Members:
	 * ---------------------------------------------------------------*/
	
	/**
	 * Integer value giving size of imprint for smoothing.
	 * (1 means 1-ring, 2 means 2-ring, ...)
	 */
	protected int imprintSize;
	
	/**
	 * Angle describing the maximum deviation from an element that 
	 * considered for the elements neighborhood. 
	 */
	protected double maxAngle;
	
	/* ---------------------------------------------------------------
	 * First stage construct:
	 * ---------------------------------------------------------------*/
	
	/**
	 * Standard initialization of the object.
	 */
	public void init() {
		super.init();
		
		this.setName("Brush Smooth");
		// Two rings around each element by default, and 60 as the normal deviation limit.
		this.imprintSize = 2;
		this.maxAngle = 60.;
	}
	
	/**
	 * Event update method, called by other objects.
	 */
	public boolean update(Object event){
		if (event == this) {
			return true;
		}
		return super.update(event);
	}
	
	/* ---------------------------------------------------------------
	 * Second stage constructs:
	 * ---------------------------------------------------------------*/
	
	protected void enable() {
		// custom activation code
	}
	
	protected void disable() {
		// custom deactivation code
	}

	/* ---------------------------------------------------------------
	 * Third stage construct:
	 * ---------------------------------------------------------------*/
	
	public int getType() {
		// Type constant this brush reports to its callers.
		return 6;
	}
	
	public boolean isTextureBrush() {
		return false;
	}
	
	public List computeTransforms(int element, double relSize){
		return this.computeTransforms(element, relSize, null);
	}

	public List computeTransforms(PiVector elements){
		// Passing -1 for both element and size makes the three-argument version skip the
		// neighbourhood search and use the given elements as they are.
		return this.computeTransforms(-1, -1, elements);
	}

	protected List computeTransforms(int element, double relSize, PiVector elements){
		LinkedList ret = new LinkedList();
		PdVector elemDistances = new PdVector();
		if(elements == null){
			// Only this step chooses elements from the input geometry; the smoothing below reads
			// centers and normals from the current geometry.
			elements = this.inputGeometry.getElementsAround(element, relSize, elemDistances);
		}

		PdVector[] normalsInput = this.currentGeometry.getElementNormals();

		for(int i = 0; i < elements.getSize(); ++i){
			PdMatrix transform = new PdMatrix(3);
			int elementIndex = elements.getEntry(i);
			// The neighbourhood reaches imprintSize rings out from the element, so 2 gives the
			// 2-ring.
			int[] neighbourhood = PuGeometry.getElementNeighbourhood(this.currentGeometry, elementIndex, this.imprintSize);
			PdVector[] neighbourhoodNormals = new PdVector[neighbourhood.length];
			PdVector v0 = this.currentGeometry.getCenterOfElement(null, elementIndex);
			double[] distances = new double[neighbourhood.length];
			for(int j = 0; j < neighbourhood.length; ++j){
				neighbourhoodNormals[j] = normalsInput[neighbourhood[j]];
				PdVector v1 = this.currentGeometry.getCenterOfElement(null, neighbourhood[j]);
				v1.sub(v0);
				distances[j] = v1.length();
			}
			// Weights fall linearly with distance: with distances 0, 1 and 2 the maximum is 2, the
			// normalized values are 0, 0.5 and 1, and the weights become 1, 0.5 and 0, so the
			// farthest neighbour always gets zero.
			double maxDistance = PuArrays.max(distances, false);
			for(int j = 0; j < neighbourhood.length; ++j){
				distances[j] /= maxDistance;
				distances[j] = 1 - distances[j];
				/* Ignore neighbours whose normal deviates more than the maximum angle. */
				if(PdVector.angle(normalsInput[elementIndex], neighbourhoodNormals[j]) > this.maxAngle){
					distances[j] = 0.;
				}
			}
			PdVector mean = PuUtil.weightedMeanOf(neighbourhoodNormals, distances);
			
			// The resulting matrix rotates the element's own normal onto the weighted mean, giving
			// one 3x3 rotation per element.
			transform = PuUtil.rotateVectorIntoVectorMatrix(normalsInput[elementIndex], mean);
			ret.add(new ElementTransform(elementIndex, transform, false));
		}
		return ret;
	}
	
	/* ---------------------------------------------------------------
	 * Fourth stage constructs:
	 * ---------------------------------------------------------------*/

	public void processPickEvent(PvPickEvent pick) {
		// Picks are ignored; this brush acts only through computeTransforms.
		return;
	}
	
	/* ---------------------------------------------------------------
	 * GET/SET methods:
	 * ---------------------------------------------------------------*/
	
	
	public int getImprintSize() {
		return this.imprintSize;
	}
	
	public void setImprintSize(int imprintSize) {
		// Zero or negative sizes are rejected with IllegalArgumentException, so the neighbourhood
		// always spans at least the 1-ring.
		if(imprintSize < 1){
			throw new IllegalArgumentException();
		}
		this.imprintSize = imprintSize;
	}

	public double getMaxAngle() {
		return this.maxAngle;
	}
	
	public void setMaxAngle(double maxAngle) {
		this.maxAngle = maxAngle;
	}	
}
