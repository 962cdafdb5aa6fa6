package zalveRel.OnhPreproc;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class struct{
	/**
	 * All fields are package-private and start as null.
	 */
	PdVector m_scalarFiled;
	PdVector[] m_vertices; // global vertex
	PiVector[] m_cubeElements; // indexing of the local vertices 
}
