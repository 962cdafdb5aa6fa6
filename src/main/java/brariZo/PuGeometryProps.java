package brariZo;

import brariZo.physical.PgPhysicalElementSet;

import jv.object.PsObject;
import jv.project.PgGeometryIf;

/**
* Properties of active geometry including auxilliary geometry.
*/

public class PuGeometryProps extends PsObject {

// data
	protected int								m_len			= 0;
	/**
	 * These four arrays run parallel, with one entry per geometry at the same index, and all have
	 * length m_len.
	 */
	protected PgPhysicalElementSet[]			m_geom			= null;
	protected boolean[]							m_flex;
	protected boolean[]							m_collide;
	protected boolean[]							m_rigid			= null;


/**
* Default constructor.
*/

	public PuGeometryProps() {
		// Arrays stay null while m_len is 0. setLen copies nothing until then.
		m_collide			= null;
		m_flex					= null;
	}
	public PuGeometryProps(int len){
		this();
		setLen(len);
	}

/**
* Sets the number of geometries, keeping existing entries.
*/

	public void setLen(int len){
	// create new surface arrays
		PgPhysicalElementSet[]	geom		= new PgPhysicalElementSet[len];
		boolean[]			flex			= new boolean[len];
		boolean[]			collide		= new boolean[len];
		boolean[]			rigid			= new boolean[len];

	// copy old geometries
		for (int i=0; i<m_len && i<len; i++){
			geom[i]		= m_geom[i];
			flex[i]			= m_flex[i];
			collide[i]	= m_collide[i];
			rigid[i]		= m_rigid[i];
		}
	// fill new fields with null
		for (int i=m_len; i<len; i++){
			geom[i]		= null;
			flex[i]			= false;
			collide[i]	= false;
			rigid[i]		= false;
		}

	// assign
		m_len				= len;
		m_geom			= geom;
		m_flex				= flex;
		m_collide		= collide;
		m_rigid			= rigid;
	}

	public int getIndex(PgPhysicalElementSet geom){
		for (int i=0; i<m_len; i++){
			// Compares by reference, not by equals.
			if (geom == m_geom[i]) return i;
		}
		return -1;
	}

	public int getIndexOfSurface(PgGeometryIf surface){
		for (int i=0; i<m_len; i++){
			// Empty slots are skipped before reading m_elementSet.
			if (m_geom[i] != null && surface == m_geom[i].m_elementSet) return i;
		}
		return -1;
	}

/*
* Appends the specified geometry with its properties.
*/

	public void addGeometry(PgPhysicalElementSet geom, boolean flex,
		boolean collide, boolean rigid){
		// Reallocates all four arrays on each call, so n additions copy O(n²) entries.
		setLen(m_len+1);
		m_geom 		[m_len-1] = geom;
		m_flex		[m_len-1] = flex;
		m_collide	[m_len-1] = collide;
		m_rigid		[m_len-1] = rigid;
	}

/*
* Set properties of specified geometry.
*/

	public void setGeometry(int index, PgPhysicalElementSet geom, boolean flex,
		boolean collide, boolean rigid){
		// index must be below m_len. This method does not grow the arrays.
		m_geom 		[index] = geom;
		m_flex		[index] = flex;
		m_collide	[index] = collide;
		m_rigid		[index] = rigid;
	}

} // end of class
