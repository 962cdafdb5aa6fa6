/*
 * Builds a fixed surface of nine vertices and fourteen triangles with no engines, colors its faces
 * in three groups, draws them translucent, and installs simulation parameters. The vertices come
 * in pairs swapped by the map (x, y, z) → (−x, −z, −y), which takes vertex 8 onto itself, and the
 * face coloring follows the same map.
 */
package brariZo.physicalShape;

import brariZo.physical.PgPhysicalElementSet;
import brariZo.physical.PgPhysicalGeometryDescriptor;

import java.awt.Color;

import jv.vecmath.PiVector;

/**
* Steffen Sphere.
*/
public class PgSteffenSphere extends PgPhysicalElementSet {

	/**
	* Empty constructor.
	*/
	public PgSteffenSphere()	{
		if (getClass() == PgSteffenSphere.class) {
			init();			
		}
	}
	
	/**
	* Initialization. 
	*/
	@Override
	public void init() {
		super.init();
		setName("Steffen Sphere");
		setNumVertices(9);
		// The pairs under that map are 0/1, 2/3, 4/5 and 6/7; for example, 2 = (0, −0.666, 8.444)
		// maps to 3 = (0, −8.444, 0.666).
		setVertex(0, -8.5,  0.0,  0.0);
		setVertex(1,  8.5,  0.0,  0.0);
		setVertex(2,  0.0, -0.66612949304613,  8.4443040860981);
		setVertex(3,  0.0, -8.4443040860981, 0.66612949304613);
		setVertex(4, -4.79631162687, -9.2766868401806, -0.47515650470272);
		setVertex(5,  4.79631162687, 0.47515650470272, 9.2766868401806);
		setVertex(6,  0.83494337199663, -0.71106403461286,   3.5147148078182);
		setVertex(7, -0.83494337199663, -3.5147148078182,   0.71106403461286);
		setVertex(8, 0.0, -10.460722695081, 10.46072269508);
		setNumElements(14);
		setElement(0, new PiVector(0, 1, 3)); 
		setElement(1, new PiVector(3, 4, 0)); 
		setElement(2, new PiVector(5, 8, 2));
		setElement(3, new PiVector(4, 0, 6));
		setElement(4, new PiVector(0, 2, 6)); 
		setElement(5, new PiVector(8, 4, 6)); 
		setElement(6, new PiVector(1, 3, 7));
		setElement(7, new PiVector(3, 8, 7));
		setElement(8, new PiVector(5, 1, 7)); 
		setElement(9, new PiVector(3, 4, 8));
		setElement(10, new PiVector(1, 2, 0)); 
		setElement(11, new PiVector(1, 5, 2));
		setElement(12, new PiVector(8, 5, 7)); 
		setElement(13, new PiVector(6, 2, 8));
		// set element color 
		m_elementSet.setElementColor(3, Color.red);
		m_elementSet.setElementColor(4, Color.red);
		m_elementSet.setElementColor(5, Color.red);
		m_elementSet.setElementColor(6, Color.blue);
		m_elementSet.setElementColor(7, Color.blue);
		m_elementSet.setElementColor(8, Color.blue);
		m_elementSet.setElementColor(12, Color.blue);
		m_elementSet.setElementColor(13, Color.red);
		m_elementSet.setElementColor(0, Color.yellow);
		m_elementSet.setElementColor(1, Color.yellow);
		m_elementSet.setElementColor(2, Color.yellow);
		m_elementSet.setElementColor(9, Color.yellow);
		m_elementSet.setElementColor(10, Color.yellow);
		m_elementSet.setElementColor(11, Color.yellow);
		m_elementSet.showElementColors(true);
		m_elementSet.showTransparency(true);
		m_elementSet.setTransparency(0.25);
		// set physical properties
		PgPhysicalGeometryDescriptor descriptor = new PgPhysicalGeometryDescriptor();
		// physical parameters
		descriptor.setIterationsPerFrame(300);
		descriptor.setStepSize(0.00001);
		descriptor.setAirFriction(1.);
		descriptor.setElementFriction(0.0);
		descriptor.setPotential(50.0);
		// The spring value of 1e8 is far above the 1e4–1e5 used by the other shapes here, and the
		// center constraint is 1 where they pass 0.
		descriptor.setSpring(100000000.);
		descriptor.setRestrictGradient(0);
		descriptor.setConstrainCenter(1);
		descriptor.setFitPotential(0);
		setGeometryDescriptor(descriptor);
	}

}
