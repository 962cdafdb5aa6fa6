package jvx.loader;

import jv.object.PsObject;

//=============================================================================
/**
 * Settings of the JVZ compression.
 */
public class PsJvzConfig extends PsObject 
{
	
	/**
	 * Sentinel meaning no fixed bit count was chosen; it is also the initial value of
	 * m_doubleResolution.
	 */
	public static final int			RESOLUTION_AUTOMATIC	= -1;
	/** Lossless Resolution */
	public static final int			RESOLUTION_LOSSLESS		=  0;
	/** Coordinate Quantization */
	public static final int			RESOLUTION_MEDIUM		= 12;
	/**
	 * Each value needs a matching entry and case in PsJvzConfig_IP, where the choice index is
	 * mapped to and from these numbers.
	 */
	public static final int			RESOLUTION_HIGH			= 16;
	public static final int			RESOLUTION_INVISIBLE	= 20;
	public static final int			RESOLUTION_FLOAT		= 24;
	public static final int			RESOLUTION_OVERKILL		= 32;
	public static final int			RESOLUTION_DOUBLE		= 52;

	public static final boolean 	bSHOW_TIMINGS = false;
	
	/**
	 * All settings are static, so every instance and every caller shares one set; a change through
	 * any setter applies everywhere in the JVM.
	 */
	protected static int 			m_doubleResolution	= -1;
	/**
	 * Index storage is off by default, matching the unchecked ordering boxes in PsJvzConfig_IP.
	 */
	protected static boolean		m_bStoreVertexIndices	= false;
	protected static boolean		m_bStoreElementIndices	= false;
	protected static boolean		m_bStoreVertexColors	= true;
	/**
	 * PsJvzConfig_IP sets this together with m_bStoreElementIndices, from the same checkbox.
	 */
	protected static boolean		m_bStoreLocalIndex		= false;
	protected static boolean		m_bStoreVertexNormals	= true;
	protected static boolean		m_bStoreVertexTextures	= true;
	protected static boolean		m_bStoreVertexVF		= true;
	protected static boolean		m_bStoreElementColors	= true;
	protected static boolean		m_bStoreElementBackColors = true;
	protected static boolean		m_bStoreElementNormals	= true;
	protected static boolean		m_bStoreElementTextures	= true;
	protected static boolean		m_bStoreElementVF		= true;

//-----------------------------------------------------------------------------
/**
 * Constructor of class. 
 */
public PsJvzConfig() {
	// For subclasses init is skipped here, so a subclass must call init itself once its own state
	// is set up.
	if(getClass() == PsJvzConfig.class) 
		init();
}
//-----------------------------------------------------------------------------
/**
 * Initialize panel: define GUI elements and set defaults.
 */
public void init()  {
	super.init();
}

/**
* Set whether to compress vertex coordinates double or lossless.
*/
public static void setDoubleResolution(int resolution) {
	// No range check: any int is stored. PsJvzConfig_IP.update maps only the RESOLUTION_
	// constants, and other values leave its choice unchanged.
	m_doubleResolution = resolution;
}

/**
* Check whether to compress vertex coordinates double or lossless.
*/
public static int getDoubleResolution() {
	return m_doubleResolution;
}

/**
* Set whether to store vertex indices when compressing.
*/
public static void setStoreVertexIndices(boolean on) {
	m_bStoreVertexIndices = on;
}

/**
* Check whether to store vertex indices when compressing.
*/
public static boolean getStoreVertexIndices() {
	return m_bStoreVertexIndices;
}

/**
* Set whether to store vertex colors when compressing.
*/
public static void setStoreVertexColors(boolean on) {
	m_bStoreVertexColors = on;
}

/**
* Check whether to store vertex colors when compressing.
*/
public static boolean getStoreVertexColors() {
	return m_bStoreVertexColors;
}

/**
* Set whether to store vertex normals when compressing.
*/
public static void setStoreVertexNormals(boolean on) {
	m_bStoreVertexNormals = on;
}

/**
* Check whether to store vertex normals when compressing.
*/
public static boolean getStoreVertexNormals() {
	return m_bStoreVertexNormals;
}

/**
* Set whether to store vertex textures when compressing.
*/
public static void setStoreVertexTextures(boolean on) {
	m_bStoreVertexTextures = on;
}

/**
* Check whether to store vertex textures when compressing.
*/
public static boolean getStoreVertexTextures() {
	return m_bStoreVertexTextures;
}

/**
* Set whether to store vertex vf-data when compressing.
*/
public static void setStoreVertexVF(boolean on) {
	m_bStoreVertexVF = on;
}

/**
* Check whether to store vertex vf-data when compressing.
*/
public static boolean getStoreVertexVF() {
	return m_bStoreVertexVF;
}

/**
* Set whether to store element indices when compressing.
*/
public static void setStoreElementIndices(boolean on) {
	m_bStoreElementIndices = on;
}

/**
* Check whether to store element indices when compressing.
*/
public static boolean getStoreElementIndices() {
	return m_bStoreElementIndices;
}

/**
* Set whether to store local indices when compressing.
*/
public static void setStoreLocalIndex(boolean on) {
	// The panel sets this alongside element indices; this class keeps no other link between the
	// two flags.
	m_bStoreLocalIndex = on;
}

/**
* Check whether to store local indices when compressing.
*/
public static boolean getStoreLocalIndex() {
	return m_bStoreLocalIndex;
}

/**
* Set whether to store element colors when compressing.
*/
public static void setStoreElementColors(boolean on) {
	m_bStoreElementColors = on;
}

/**
* Check whether to store element colors when compressing.
*/
public static boolean getStoreElementColors() {
	return m_bStoreElementColors;
}


/**
* Set whether to store element back side colors when compressing.
*/
public static void setStoreElementBackColors(boolean on) {
	m_bStoreElementBackColors = on;
}

/**
* Check whether to store element back side colors when compressing.
*/
public static boolean getStoreElementBackColors() {
	return m_bStoreElementBackColors;
}

/**
* Set whether to store element normals when compressing.
*/
public static void setStoreElementNormals(boolean on) {
	m_bStoreElementNormals = on;
}

/**
* Check whether to store element normals when compressing.
*/
public static boolean getStoreElementNormals() {
	return m_bStoreElementNormals;
}

/**
* Set whether to store element textures when compressing.
*/
public static void setStoreElementTextures(boolean on) {
	m_bStoreElementTextures = on;
}

/**
* Check whether to store element textures when compressing.
*/
public static boolean getStoreElementTextures() {
	return m_bStoreElementTextures;
}

/**
* Set whether to store element vf-data when compressing.
*/
public static void setStoreElementVF(boolean on) {
	m_bStoreElementVF = on;
}

/**
* Check whether to store element vf-data when compressing.
*/
public static boolean getStoreElementVF() {
	return m_bStoreElementVF;
}

} // End of class
