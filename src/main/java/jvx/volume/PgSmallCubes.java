package jvx.volume;

import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** PgSmallCubes represents a scaled-down cube inside every cube
 * of a PgCubeSet.
 * @see     PgElementSet
 * @see     PgCubeSet
 */

public class PgSmallCubes extends PgElementSet {

	/** Associated cube set geometry. */
	protected PgCubeSet m_cubeSet;
		
	/** Scale factor for small cubes inside each cube.*/
	protected PuDouble 		m_cubeSize;
	
	/** Class constructor.
	 * @param aDim	dimension of points in set.
	 */
	public PgSmallCubes(int aDim)
	{
		super(aDim);
		// The tag is set before init() so it is in place when init() runs.
		setTag(10);
		// m_cubeSize is created here because init() sets its bounds. Its parent is this geometry,
		// so value changes arrive in update() with event == m_cubeSize.
		m_cubeSize = new PuDouble("Cube Size", this);
		if (getClass() == PgSmallCubes.class)
			init();
	}

/** Initialization 
 */
public void init()	{
	super.init();
	// The scale lies in [0,1]: 1 keeps the full cube and 0 collapses it to its center.
	m_cubeSize.setDefBounds(0.0, 1.0, 0.01, 0.1);
	m_cubeSize.setDefValue(0.5);
	m_cubeSize.init();
	// precompute cubes
	if (m_cubeSet != null)
		update(m_cubeSet);
}

/** Clone small cubes geometry.
 * @return copy of this geometry.
 */
public Object clone() {
	PgSmallCubes clone= (PgSmallCubes)super.clone();
	if (clone == null)
		return null;
	if (m_cubeSet != null)
		clone.setCubeSet(m_cubeSet);
	clone.m_cubeSize =(PuDouble) m_cubeSize.clone();
	// Make this geometry hear to changing cube size pulldown.
	clone.m_cubeSize.setParent(clone);
	return clone;
}

/** Copy small cubes geometry. 
 * @param snew source element set.
 */
public void copy(PsObject snew)
{
	super.copy(snew);
	if (snew == null)
		return;
	if ((snew instanceof PgSmallCubes) == false)
		return;
	PgSmallCubes geom= (PgSmallCubes)snew;
	// Only the size value is copied; the cube set link is not.
	m_cubeSize.copy(geom.m_cubeSize);
}

/** Set associated cube set geometry.
 * @param cubeSet associated cube set geometry.
 */
public void setCubeSet(PgCubeSet cubeSet) {
	if (cubeSet == null) {
		PsDebug.warning("missing cubeSet");
		return;
	}
	// Re-setting the same cube set would register this listener twice.
	if (m_cubeSet == cubeSet)
		return;
	removeCubeSet();
	m_cubeSet = cubeSet;
	// now listen to what gets triggered by cubeSet updates.
	m_cubeSet.addUpdateListener(this);
}

/** Remove associated cube set and stop listening to its updates.
 */
public void removeCubeSet() {
	if (m_cubeSet == null)
		return;
	m_cubeSet.removeUpdateListener(this);
	m_cubeSet = null;
}

/** Implements Update method that get called when source cube set gets changed.
 * When the cube set or the cube size changes the small cubes are recomputed.
 * @param event	Update event caller.
 */
public boolean update(Object event) {
	PsDebug.notify("called");
	// check if called by cube set
	if (event != null && event == m_cubeSet) {
		PsDebug.notify("event=m_cubeSet");
		computeCubes();
		// update this geometry.
		return super.update(this);
	}
	else if (event == m_cubeSize) {
		PsDebug.notify("called with event=m_cubeSize");
		computeCubes();
		// update this geometry.
		return super.update(this);
	}
	return super.update(event);
}

/** Compute a small cube in each cube of the cube set by scaling
 * the cube vertices towards the cube center.
 */
public void computeCubes()	{
	if (m_cubeSet == null) {
		PsDebug.warning("missing cubeSet");
		return;
	}
	int noc = m_cubeSet.getNumCubes();
	if (noc == 0) {
		PsDebug.warning("missing cubes in m_cubeSet, no cube faces are computed.");
		// An empty cube set leaves this geometry empty instead of keeping stale faces.
		setNumVertices(0);
		setNumElements(0);
		return;
	}
	PdVector[] vertex			= m_cubeSet.getVertices();
	PiVector[] cube	= m_cubeSet.getCubes();
	double scale = m_cubeSize.getValue();
	
	// six faces per cube and four vertices per face
	setDimOfElements(4);
	setNumElements(6*noc);
	setNumVertices(8*noc);

	// check if there are some vertex colors for cubes.
	boolean hasCubeColors = m_cubeSet.hasCubeColors();
	if (hasCubeColors)	{
		assureElementColors();
		showElementColors(true);
	}
	
	int[][] cubeFace				= PgCubeSet.LOCAL_FACE_TO_VERTEX;
	
	PdVector center = new PdVector(m_cubeSet.getDimOfVertices());
	for (int i=0; i<noc; i++)	{
		center.setConstant(0);
		int j;
		// center is the average of the eight cube vertices
		for (j=0; j<8; j++)
			center.add(vertex[cube[i].m_data[j]]);
		center.multScalar(0.125);
		for (j=0; j<8; j++)
			m_vertex[8*i+j].
							blend(1-scale, center, scale, vertex[cube[i].m_data[j]]);
		for (j=0; j<6; j++)	{
			// The local face table is shifted by 8*i to reach this cube's own vertex block.
			m_element[6*i+j].set(	8*i+cubeFace[j][0],
															8*i+cubeFace[j][1],
															8*i+cubeFace[j][2],
															8*i+cubeFace[j][3]);
			if (hasCubeColors)
				setElementColor(6*i+j, m_cubeSet.getCubeColor(i));
		}
	}
				
	makeNeighbour();					// first find neighbours of boundary elements
	makeElementNormals();			// then go on computing the normals
	makeVertexNormals();
}


}
