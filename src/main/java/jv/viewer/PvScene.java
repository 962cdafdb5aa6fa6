package jv.viewer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.util.Enumeration;
import java.util.Vector;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.velroLin.PsImage;
import jv.velroLin.PsScanline;
import jv.project.PgGeometryIf;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvLightIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

/**
 * The scene keeps regular geometries in m_geometry, whose items are merged and depth-sorted, and
 * special geometries in m_special, which are drawn before or after them. m_allGeometry is a merged
 * copy of both lists and must be rebuilt after every change.
 */
public final class PvScene extends PsObject
{
	private PvGeometry[] 	m_allGeometry;
	private int		m_numAllGeometries;
	protected int			m_maxNumGeometries;
	protected int			m_numGeometries;
	protected PvGeometry[] 	m_geometry;
	protected Vector		m_special;
	protected PvGeometry		m_currentGeom;
		// arrays related to vertices and elements of geometries
	protected int			m_numItems;
	/**
	 * Each row holds [first item, last item, item count] for the geometry at the same index. The
	 * count is set by update, and the other two are derived from it by assureIndexList.
	 */
	protected int[][]		m_itemInd;
	protected double[]		m_itemHeight;
	protected int[]			m_itemSort;
		// bounds and center and further 
	protected int				m_dim;
	protected PdVector[]	m_bndBox;
	protected PdVector			m_center;
	protected int			m_pickedVertex;
	protected int			m_pickedGeometry;
	private int				m_geomInd;
	private PiVector[]	m_faceDestBnd;
	private int[][]	m_colDestBnd;	
	private int[][]	m_lightDestBnd;
	protected PiVector m_bndIdentifier = null;

/**
 * PvScene default constructor.
 */
public PvScene()
{
	m_numGeometries	= 0;
	m_maxNumGeometries	= 20;
	m_geometry	= new PvGeometry[m_maxNumGeometries];
	m_itemInd		= new int[m_maxNumGeometries][3];
	m_numItems		= 0;
	m_itemHeight	= null;
	m_itemSort	= null;
	m_allGeometry=new PvGeometry[0];
	m_special =	new Vector();
	// Field initializers run before this body, so this overrides the field's initial true, and
	// paint draws normally unless burning is switched on later.
	m_bIsBurning=false;
    init();
}
/**
 * Initialization
 */
public void init() 
{
	super.init();
	m_name				= null;
	m_dim				= 3;
	m_bndBox			= PdVector.realloc( m_bndBox, 2, m_dim ); 
	m_bndBox[0].setConstant( -10.0 );
	m_bndBox[1].setConstant( 10.0 );
	m_center			= new PdVector( m_dim );
	m_center.setConstant( 0.0 );
}
/**
 * Add a new geometry to the scene.
 * @param aGeometry geometry to be added.
 */
public void addGeometry( PvGeometry aGeometry )
{
	if ( aGeometry == null ) {
		return;
	}
	// Geometries that are special or have a nonzero drawing order go to m_special. They get no
	// duplicate check and no item indices.
	if ( !aGeometry.isSpecial() && aGeometry.getDrawingOrder() == 0 ){
		// check wether geometry is already contained
		for ( int i=0; i<m_numGeometries; i++ ) {
			if ( m_geometry[i] == aGeometry ) {
				// geometry already contained
				update(aGeometry);
				return;
			}
		}
		// new geometry
		if ( m_numGeometries == m_maxNumGeometries ) {
			PsDebug.notify( "resizing internal array." );
			int [][]prevItem = m_itemInd;
			PvGeometry []newArr = new PvGeometry[2*m_maxNumGeometries];
			m_itemInd = new int[2*m_maxNumGeometries][3];
			for (int i = 0; i<m_maxNumGeometries; i++) {
				newArr[i] = m_geometry[i];
				for (int k = 0; k<3; k++ ) 
					m_itemInd[i][k] = prevItem[i][k];
			}
			m_geometry = newArr;
			m_maxNumGeometries *= 2;
		}
		m_geometry[m_numGeometries++] = aGeometry;
	
		// This must run before selectGeometry, which searches only m_allGeometry.
		collectAllGeometries();
		// Only the first regular geometry becomes selected automatically.
		if ( m_numGeometries == 1 ) {
			selectGeometry( aGeometry );
		}
	}
	else {
		m_special.addElement(aGeometry);
		collectAllGeometries();
	}
		// update structures
	update( aGeometry );
}
/**
 * remove a geometry from the scene.
 * @param aGeometry geometry to be removed.
 */
public PvGeometry removeGeometry(PvGeometry aGeometry) 
{
	if ( aGeometry == null ) {
		return null;
	}
		// check wether it is a special geometry
	if ( m_special.contains(aGeometry) ) {
		m_special.removeElement( aGeometry );
		collectAllGeometries();
		// The replacement is the first visible regular geometry, or the one at index 0 if none is
		// visible.
		if ( aGeometry == m_currentGeom ) {
			if ( m_numGeometries > 0 ) {
				int ind = 0;
				for ( int j=0; j<m_numGeometries; j++ ) {
					if ( m_geometry[j].isVisible() ) {
						ind = j;
						break;
					}
				}
				selectGeometry(m_geometry[ind]);
			}
			else {
				m_numItems		= 0;
				m_currentGeom	= null;
			}
		}
		return m_currentGeom;
	}
		// remove a real geometry
	PsDebug.notify( new StringBuffer( "remove geometry, name = " ).append(
		aGeometry.getName() ).toString() );
	int i;
	for ( i=0; i<m_numGeometries; i++ ) {
		if ( m_geometry[i] == aGeometry ) {
			break;
		}
	}
	if ( i >= m_numGeometries ) {
		PsDebug.notify(new StringBuffer(
			"geometry not found, name = ").append(aGeometry.getName()).toString());
		return m_currentGeom;
	}
		// update geometry list
	m_numGeometries--;
	if ( i < m_numGeometries ) {
		m_geometry[i]	= m_geometry[m_numGeometries];
		m_itemInd[i][2]	= m_itemInd[m_numGeometries][2];
	}
	m_geometry[m_numGeometries]	= null;
	for ( int k=0; k<3; k++ ) {
		m_itemInd[m_numGeometries][k]	= 0;
	}
	collectAllGeometries();
	// If this leaves no regular geometry, assureIndexList also resets all arrays to capacity 20.
	assureIndexList();

	if ( m_numGeometries > 0 ) {
		if ( aGeometry == m_currentGeom ) {
			int ind = 0;
			for ( int j=0; j<m_numGeometries; j++ ) {
				if ( m_geometry[j].isVisible() ) {
					ind = j;
					break;
				}
			}
			selectGeometry(m_geometry[ind]);
		}
	}
	else {
		m_currentGeom = null;
	}
	return m_currentGeom;
}
/**
 * Select a geometry.
 * @param aGeometry geometry to be selected.
 */
public void selectGeometry( PvGeometry aGeometry ) 
{
	if ( aGeometry == null )
	{
		m_currentGeom = null;
		return;
	}
	// Only geometries already in the scene can become current. Otherwise the current geometry
	// stays unchanged.
	for ( int i=0; i<m_numAllGeometries; i++ ) {
		if ( m_allGeometry[i] == aGeometry ) {
			m_currentGeom = aGeometry;
			return;
		}
	}
	PsDebug.warning(new StringBuffer("geometry not found, name = ").append(
		aGeometry.getName()).toString());
}
/**
 * Test whether geometry is contained.
 * @param aGeometry geometry to be tested.
 * @return boolean indicating if geometry is contained.
 */
public boolean containsGeometry(PgGeometryIf aGeometry)
{
	if (aGeometry == null) return(false);
	if (getGeometryContainer(aGeometry) != null) return(true);
	else                                         return(false);
}
/**
 * Return container corresponding to geometry. 
 * @param aGeometry the geometry.
 * @return PvGeometry the container.
 */
protected PvGeometry getGeometryContainer(PgGeometryIf aGeometry)
{
	if (aGeometry == null) return(null);
	for ( int i=0; i<m_numAllGeometries; i++ ) {
		if (m_allGeometry[i].getGeometry() == aGeometry) return(m_allGeometry[i]);
	}
	PsDebug.notify( new StringBuffer( "geometry not found, name = " ).append(
		aGeometry.getName() ).toString() );
	return(null);
}
/**
 * Get number of all geometries.
 * @return int number of geometries.
 */
private int getNumAllGeometryContainers() {
	return m_numGeometries + m_special.size();
}
/**
 * Get all geometries of scene.
 * @return PvGeometry[] all geometry nodes.
 */
protected PvGeometry[] getAllGeometryContainers() {
	return m_allGeometry;
}
/**
 * Collect all geometries in an array.
 */
private void collectAllGeometries() {
	// Regular geometries come first, then specials in insertion order. A new array is made each
	// time, so arrays returned earlier by getAllGeometryContainers do not see later changes.
	m_numAllGeometries = m_numGeometries + m_special.size();
	m_allGeometry=new PvGeometry[m_numAllGeometries];
	if (m_numAllGeometries == 0)
	  	return;
	int ind = 0;
	for ( ind=0; ind<m_numGeometries; ind++ ) {
		m_allGeometry[ind] = m_geometry[ind];
	}
	Enumeration e = m_special.elements();
	while ( e.hasMoreElements() ) {
		m_allGeometry[ind++] = (PvGeometry)e.nextElement();
	}
}
/**
 * Set boolean state values like PS or file output for example.
 * @param aKey key corresponding to boolean attribute to be set.
 * @param aState new state of attribute.
 */
public void setState( int aKey, boolean aState ) 
{
	// Keys 69 and 70 are accepted without effect, and every other key only produces a warning.
	switch ( aKey ) {
	case 69:
		break;
	case 70:
		break;
	default:
		PsDebug.warning(new StringBuffer("invalid key = ").append(aKey).toString());
	}
}
/**
 * Compute complete bounding box of all objects in the current scene.
 * @return PdVector[] min and max vector.
 */
public PdVector[] getBounds() 
{
	// These lists are sized by capacity, which is always at least m_numGeometries.
	PdVector minBndBoxList[] = new PdVector[m_maxNumGeometries];
	PdVector maxBndBoxList[] = new PdVector[m_maxNumGeometries];
	int cnt = 0;
	for (int i=0; i<m_numGeometries; i++)
  {
		// Invisible geometries and lights do not count toward the scene bounds.
		if ( !m_geometry[i].isVisible() || (m_geometry[i].getGeometry() instanceof PvLight) )
		  continue;
		PdVector []bndBox = m_geometry[i].getBounds( true );
		if ( bndBox != null ) {
			minBndBoxList[cnt] = bndBox[0];
			maxBndBoxList[cnt] = bndBox[1];
			cnt++;
		}
	}
	// m_bndBox itself is returned and overwritten on each call, so callers that keep it see later
	// results.
	if ( cnt != 0 ) {
			// find total lower and upper corner of bounding box.
		PdVector.min( m_bndBox[0], minBndBoxList, cnt );
		PdVector.max( m_bndBox[1], maxBndBoxList, cnt );
	}
	// With no contributing geometry, both corners become the origin.
	if ( cnt == 0 ) {
		m_bndBox[0].setConstant( 0.0 );
		m_bndBox[1].setConstant( 0.0 );
		return m_bndBox;
	}
	return m_bndBox;
}
/**
 * Compute diameter of current scene.
 * @return double diameter.
 */
public double getDiameter() 
{
	// This tests the item count, so a scene whose geometries have no items reports 0.
	if (m_numItems == 0) { // No geometry
	  	return 0.0;
	}
	PdVector []bndBox = getBounds();
	double diameter = PdVector.dist(bndBox[0],bndBox[1]);
	return diameter;
}
/**
 * Handle information about geometry update.
 * @param event reason for update.
 */
public boolean update( Object event ) 
{
		// first check, wether event is a special geometry
		// don't pass on to application then.
	Enumeration e = m_special.elements();
	// Events for special geometries are absorbed here and not passed on.
	while ( e.hasMoreElements() ) {
		if ( event == e.nextElement() ) {
			return true;
		}
	}
	int i;
	for ( i=0; i<m_numGeometries; i++ ) {
		if ( m_geometry[i] == event ) {
			break;
		}
	}
	if ( i >= m_numGeometries ) {
		PsDebug.warning("missing geometry");
		return super.update(event);
	}
	// An unchanged item count needs no reindexing.
	if ( m_itemInd[i][2] == m_geometry[i].getNumItems() ) { 
		return true;
	}
	PsDebug.notify("updating geometry");
	m_itemInd[i][2] = m_geometry[i].getNumItems();
	assureIndexList();
	// The event is passed on as null, not as the geometry.
	return super.update(null);
}
/**
 * Compute relation vertices <-> geometries and geometries <-> elements.
 */
private void assureIndexList() {
		// no geometries present
	if ( m_numGeometries == 0 ) {
		m_maxNumGeometries	= 20;
		m_geometry	= new PvGeometry[m_maxNumGeometries];
		m_itemInd		= new int[m_maxNumGeometries][3];
		m_numItems		= 0;
		m_itemHeight	= null;
		m_itemSort	= null;
		return;
	}
		// find index of first vertex of first geometry
	m_itemInd[0][0] = 0;
	int i;
	for (i = 0; i<m_numGeometries; i++){
			// compute index of last vertex of geometry
		m_itemInd[i][1] = m_itemInd[i][0] + m_itemInd[i][2] - 1;
			// anticipate index of first vertex of next geometry
		if ( i + 1 < m_numGeometries ) {
			m_itemInd[i+1][0] = m_itemInd[i][1] + 1;
		}
	}
		// save total number of vertices and allocate height array.
	m_numItems = m_itemInd[m_numGeometries-1][1] + 1;
	// The arrays are reallocated only when the size changes, and their old contents are not kept.
	if ( m_itemHeight == null || m_itemHeight.length != m_numItems) {
		m_itemHeight = new double[m_numItems];
		m_itemSort = new int[m_numItems];
	}
}
/**
 * Copy height values of current vertices into vertex array.
 */
private void copyItemHeight() {
	// Items are written consecutively from the geometry's first index in this order: vertices or
	// unused vertices, then elements, then polygon edges. The number written must equal the
	// geometry's count in m_itemInd, or the heights run into the next geometry's range.
	for ( int i=0; i<m_numGeometries; i++ ) {
		int itemInd = m_itemInd[i][0];
		PvGeometry geom = m_geometry[i];
			// copy height of vertices
		if (geom.m_useVertices){
			int nov = geom.getNumVertices();
			for ( int j=0; j<nov; j++ ) {
				// The height is the z of the transformed vertex, so projectItems must have run
				// first.
				m_itemHeight[itemInd++] = geom.m_vertexTrans[j].m_data[2];
			}
		}
		else if (geom.m_useUnusedVertices) {
			int[] unusedVertex = geom.getUnusedVertices();
			if (unusedVertex != null){
				int nouv = geom.getNumUnusedVertices();
				for ( int j=0; j<nouv; j++ ) {
					m_itemHeight[itemInd++] = geom.m_vertexTrans[unusedVertex[j]].m_data[2];
				}
			}
		}
		if ( geom.m_useElements ) {
			int noe = geom.getNumElements();
			PiVector[] element = geom.getElements();
			for ( int j=0; j<noe; j++ ) {
				double height = 0.0;
				int[] elemData = element[j].m_data;
				int elemLen = elemData.length;
				if ( elemLen > 0 ) {
					for ( int k=0; k<elemLen; k++ ) {
						height += geom.m_vertexTrans[elemData[k]].m_data[2];
					}
					// For example, an element with vertex z values 1, 2 and 6 gets height 3. An
					// element with no vertices gets height 0.
					height /= elemLen;
				}
				m_itemHeight[itemInd++] = height;
			}
		}
		if ( geom.m_usePolygons ) {
			int nop = geom.getNumPolygons();
			PiVector []polygon = geom.getPolygons();
			for ( int j=0; j<nop; j++ ) {
				double height = 0.0;
				int[] elemData = polygon[j].m_data;
				if ( elemData.length > 1 ) {
					// A polygon with n vertices contributes n-1 items, one per edge, each at the
					// mean z of its two endpoints.
					for ( int k=0; k<elemData.length-1; k++ ) {
						height = (geom.m_vertexTrans[elemData[k]].m_data[2] +
								geom.m_vertexTrans[elemData[k+1]].m_data[2])/2;
						m_itemHeight[itemInd++] = height;
					}
				}
			}
		}
	}
}

//-----------------------------------------------------------------------
// B U R N I N G   S P E E D   M O D I F I C A T I O N S

protected int m_dimWithZBuffer = 4;
protected int m_zMin;
protected int m_zMax;
protected PdVector m_cameraPos = new PdVector(3);
protected PdVector m_cameraDir = new PdVector(3);
protected PdVector m_cameraInterest = new PdVector(3);
protected PdVector m_clipPos = new PdVector(3);
protected PiVector m_clipDest = new PiVector(3);

protected boolean m_bIsBurning = true; // draw app or burned (non texture) geometry.
protected int[][] m_tpBuffer = null; // special buffer for transparency
protected int[][] m_colBuffer = null; // special buffer for transparency

public static boolean m_bTiming = false;
protected static long m_timeTexBnd  = 0, m_timeTexScan  = 0;
protected static long m_timePaintPrep = 0;
private static long m_timePaint = 0;
private static long m_timeSetup = 0;

/**
 * Setup paint parameters and call paint method of each geometry. 
 * @param  g     graphic context
 * @param  disp  display used for viewing
 */
public void paint( Graphics g, PvDisplayIf disp )
{
	if( m_bTiming) {
		PsDebug.initTime();
		m_timeTexBnd  = 0;
		m_timeTexScan = 0;
	}
	int numAll = getNumAllGeometryContainers();
	// Painting returns early when there is nothing to draw, or when only regular geometries exist
	// and none has items.
	if (numAll == 0 || ( (numAll==m_numGeometries) && m_numItems==0) )
		return;

	PdMatrix viewMat;
	viewMat = disp.getTransMatrix(   4);

// burning speed modification
	double minHeight = 0.;
	double maxHeight = 0.;
	double heightFac = 0.;

		// get view matrices to view coordinates (4x4 two dimensional arrays)
	boolean bShowDepthcue = disp.isShowingDepthcue();

	PdMatrix	viewInvMat = disp.getTransMatrix(128);

	PdMatrix projMat	= disp.getTransMatrix(   2);
	PdMatrix projViewMat;
	PdMatrix projNon	= disp.getTransMatrix(2002);
	PdMatrix projViewNon;	
		projViewMat = disp.getTransMatrix(   1);
		projViewNon = disp.getTransMatrix(2001);

		// set cameraPosition relative to camera frame which is located at
		// camera interest and spans to the right (Y)|, up (Y), and viewing direction Z.
	PvCameraIf camera = disp.getCamera();
	// A nonzero entry here marks a perspective projection, and that entry is used as fov.
	boolean bPerspectivity = (projMat.m_data[3][2] != 0.);
	double fov = projMat.m_data[3][2];
	if ( bPerspectivity ) {
		m_cameraDir.sub( camera.getPosition(), camera.getInterest() );
		double camFac = -1.0/(PvCamera.SIZE*fov);
		m_cameraPos.blendBase( camera.getInterest(), camFac, m_cameraDir );
	}
	else {			// set camera position outside region of all geoemtries
		m_cameraDir.sub( camera.getPosition(), camera.getInterest() );
		// For parallel projection, fov = -0.001 gives camFac = 1000/PvCamera.SIZE. This places the
		// camera far back along the camera direction.
		fov = -0.001;
		double camFac = -1.0/(PvCamera.SIZE*fov);
		m_cameraPos.blendBase( camera.getInterest(), camFac, m_cameraDir );
	}

		// transform positions of all lights into view coordinates and positions of 
		// light frame into world coordinates
	boolean bShowLighting = (disp.getLightingModel() == 1);
	boolean bLightsSymmetric = true;
	PvLight[] light = null;
	if ( bShowLighting ) {
		PvLightIf[] lights = disp.getLights();
		light = new PvLight[lights.length];
		for ( int i=0; i<lights.length; i++ ) {
			light[i] = (PvLight)lights[i];
			if ( light[i].getShading() != 0 )	bLightsSymmetric = false;
			// Reference-1 lights are fixed to the camera, so their direction, position and
			// interest are mapped back to world space through viewInvMat. Vertices 0 and 1 of the
			// light geometry follow those positions.
			if ( light[i].getReference() == 1 ) {
					// direction also relative to normal matrix (contains rotation)
					// and to camera motion.
				light[i].m_directionView.leftMultAffin(viewInvMat,light[i].m_direction,false);
				light[i].m_directionView.normalize();
					// transform light frame (but not direction ) to world coordinates
				PvGeometry geomLight = getGeometryContainer( light[i] );
				light[i].m_positionView.leftMultAffin(viewInvMat,light[i].m_position,true);
				geomLight.setVertex( 0, light[i].m_positionView );
				light[i].m_interestView.leftMultAffin(viewInvMat,light[i].m_interest,true);
				geomLight.setVertex( 1, light[i].m_interestView );
					// also geometry motion is discarded.
				if( geomLight.hasModelMatrix() ) geomLight.getModelMatrix().setIdentity();
			}
				// for constant world light parameters just copy the source parameters.
			else {
				light[i].m_positionView.copyArray( light[i].m_position );
				light[i].m_interestView.copyArray( light[i].m_interest );
				light[i].m_directionView.copyArray( light[i].m_direction );
				PvGeometry geomLight = getGeometryContainer( light[i] );
				geomLight.setVertices( light[i].getVertices() );
			}
		}
	}

	// Points at the near and far clip distances along the view direction are projected, and their
	// screen depth is used as the clip range for every geometry.
	m_clipPos.blendBase( camera.getInterest(), -disp.getNearClip(), camera.getViewDir() );
	PvGeometry.project_tmp_beta( m_clipDest, m_clipPos, projViewMat, bPerspectivity );
	double clipNear = m_clipDest.getEntry(2);
	m_clipPos.blendBase( camera.getInterest(), -disp.getFarClip(), camera.getViewDir() );
	PvGeometry.project_tmp_beta( m_clipDest, m_clipPos, projViewMat, bPerspectivity );
	double clipFar = m_clipDest.getEntry(2);

	PvGeometry[] allGeom = getAllGeometryContainers();
		// set display size of current display 
	Dimension dimOff = new Dimension( ((PvDisplay)disp).m_widthOff, ((PvDisplay)disp).m_heightOff );
	// These start at the extremes so that the first non-special geometry sets both. Special
	// geometries never widen the depth range.
	m_zMin = Integer.MAX_VALUE;
	m_zMax = Integer.MIN_VALUE;

		// set callback parameters for every geometry.
	boolean bUseVertexLabels=false, bUseTexture=false, bUseTransparency=false;
	boolean bUseSmoothShading=false, bUseGouraud=false;
	for (int i=0; i<numAll; i++) {
		if(allGeom[i].isVisible() ) {
			allGeom[i].m_dispSize = dimOff;
			allGeom[i].m_dispSizePS_ZOOM = new Dimension(
				 dimOff.width*PvGeometry.PS_ZOOM,  dimOff.height*PvGeometry.PS_ZOOM);
			allGeom[i].m_bPerspectivity = bPerspectivity;
			allGeom[i].m_bLightsSymmetric = bLightsSymmetric;
			allGeom[i].m_cameraPos.copyArray( m_cameraPos );
			allGeom[i].m_cameraDir.copyArray( m_cameraDir );
			if ( bPerspectivity ) {
				if (allGeom[i] != getGeometryContainer(((PvDisplay)disp).m_coordFrame)) {
					// set automatic clipping of geometry due to camera position.
					allGeom[i].m_bAutoClip = true;
				}
				else {
					allGeom[i].m_bAutoClip = false; // Never clip the coordinate frame automatically!
				}
				// 128*1024*1024-1 is 134217727.
				allGeom[i].m_autoClip = 128*1024*1024-1;
			} 
			else 
			{
				allGeom[i].m_bAutoClip = false;
			}

			if (bUseVertexLabels==false && allGeom[i].isShowingVertices() && (allGeom[i].isShowingIndices() || allGeom[i].isShowingVertexLabels()) ) bUseVertexLabels=true;
			if (allGeom[i].m_bShowTexture==true) bUseTexture=true;
			allGeom[i].assureTexture( allGeom[i].m_bShowTexture );
			if(allGeom[i].m_bShowLocTransparencyOrig == true ||
			   allGeom[i].m_bShowTexture == true && allGeom[i].getBlendingMode() != 1)	bUseTransparency = true;
			if(allGeom[i].getState(100)) bUseSmoothShading = true;
			if(allGeom[i].getState(103)) bUseGouraud = true;

			if (allGeom[i].getState(151)) {
				allGeom[i].setEnabledLighting(false);
				allGeom[i].setLights(null);
			}
			else {
				allGeom[i].setEnabledLighting(bShowLighting); 
				allGeom[i].setLights(light);
			}
			allGeom[i].setEnabledClipCamera(disp.isEnabledClip());
			allGeom[i].m_clipFar  = clipFar;
			allGeom[i].m_clipNear = clipNear;
			allGeom[i].setEnabledClipBounds(disp.isEnabledClipBounds());
			if(disp.isEnabledClipBounds()) {
				for(int k=0;k<3;k++) {
					allGeom[i].m_clipBounds[0].setEntry(k, ((PvDisplay)disp).m_clipBoundMin[k].getValue());
					allGeom[i].m_clipBounds[1].setEntry(k, ((PvDisplay)disp).m_clipBoundMax[k].getValue());					
				}
			}
			allGeom[i].setOffFac(((PvDisplay)disp).m_offFac);
		}
	}

		// enable z-buffer or painters algorithm?
	boolean bUseZBuffer = ( (PvDisplay)disp ).isEnabledZBuffer();

	// The transparency buffers are reallocated only when the offscreen size changes, and are
	// dropped when no geometry needs them.
	if( bUseTransparency && dimOff.width > 0 && dimOff.height > 0) {
		if((m_tpBuffer == null)||(m_tpBuffer.length != dimOff.height)||(m_tpBuffer[0].length != dimOff.width)) {
			m_tpBuffer = new int[dimOff.height][dimOff.width]; 
			m_colBuffer = new int[dimOff.height][dimOff.width]; 
		}
	} else {
		m_tpBuffer = null; // disable special transparency buffer
		m_colBuffer = null;
	}
	long timeScene = 0;
	if ( m_bTiming ) timeScene = PsDebug.getTimeIncr();
	for (int i=0; i<numAll; i++)
		if(allGeom[i].isVisible()) {
			allGeom[i].m_camera = camera;
			allGeom[i].m_zBuffer = ( (PvDisplay)disp ).getZBuffer();
			allGeom[i].m_colBuffer = m_colBuffer;
			allGeom[i].m_tpBuffer = m_tpBuffer;
			if ( bUseTransparency ) {
				// Geometries without their own transparency get it enabled at level 0, so the
				// renderer can blend. When transparency is off, their original settings are
				// restored.
				if(allGeom[i].m_bShowLocTransparencyOrig == false) { 
					allGeom[i].m_bShowLocTransparency = true; // allow transparencysetting in renderer
					allGeom[i].m_iTransparency = 0;
				}
			}
			else if ( allGeom[i].m_bShowLocTransparencyOrig == false &&
					 allGeom[i].m_bShowLocTransparency == true ) {
				allGeom[i].m_bShowLocTransparency = allGeom[i].m_bShowLocTransparencyOrig;
				allGeom[i].m_iTransparency = allGeom[i].m_locTransparencyOrig;
			}
			allGeom[i].m_backColor 	= disp.getBackgroundColor();
			allGeom[i].m_bShowEdgeAura	= disp.isShowingEdgeAura();
			allGeom[i].showBndBox(disp.isShowingBndBox());
			allGeom[i].m_bShowEdgeOnce = disp.isShowingEdgesOnce();
			allGeom[i].m_bShowDepthcue = !allGeom[i].getState( 150 ) && bShowDepthcue;
			allGeom[i].m_scene = this;
			allGeom[i].m_bEnableZBuffer = bUseZBuffer;
			PdMatrix modelMatrix = null;
			if( allGeom[i].hasModelMatrix() ) modelMatrix = allGeom[i].getModelMatrix();

			// The coordinate frame is projected with its own pair of matrices instead of the
			// scene's.
			if (allGeom[i] == getGeometryContainer(((PvDisplay)disp).m_coordFrame)) {
				allGeom[i].projectItems(projViewNon, projNon, viewMat, modelMatrix);
			}
			else {
				allGeom[i].projectItems(projViewMat, projMat, viewMat, modelMatrix);
			}

			allGeom[i].m_bAdaptiveSize = disp.isEnabledAdaptiveSize();
			allGeom[i].m_bEnable3DLook = disp.isEnabled3DLook();

			if(m_special.contains(allGeom[i]) == false) {
				m_zMin = Math.min(m_zMin, allGeom[i].getZMin());
				m_zMax = Math.max(m_zMax, allGeom[i].getZMax());	
			}
			if(allGeom[i].m_bEnable3DLook == true) {
				allGeom[i].m_camPos3D = camera.getPosition();

				allGeom[i].m_camView3D = camera.getViewDir();
				allGeom[i].m_camUp3D = camera.getUpVector();
				allGeom[i].m_camHor3D.cross(allGeom[i].m_camView3D,allGeom[i].m_camUp3D);
				// The integer cast truncates before the division by m_offFac.
				int fac = (int)(PvCamera.Z_STRETCH*PvCamera.SIZE / Math.min( ((PvDisplay)disp).m_nWidth, ((PvDisplay)disp).m_nHeight ));
				allGeom[i].m_z3DLookFac = fac/((PvDisplay)disp).m_offFac;
			}	 	 	
		}
		
	long timeProj = 0;
	if ( m_bTiming ) timeProj = PsDebug.getTimeIncr();
	
	// Special geometries never use adaptive size or 3D look, which is why the values set in the
	// loop above are overridden here.
	if ( disp.isEnabledAdaptiveSize() || disp.isEnabled3DLook() ) {
		Enumeration e = m_special.elements();
		while ( e.hasMoreElements() ) {
			PvGeometry geom = (PvGeometry)e.nextElement();
			geom.m_bAdaptiveSize = false;
			geom.m_bEnable3DLook = false;
		}
	}

	// In burning mode, textures are burned and nothing is drawn.
	if (m_bIsBurning) {
		for (int i=0; i<numAll; i++) {
			if(allGeom[i].isVisible()) {
				burnGeometry(allGeom[i], disp);
			}
		}
		return;
	}
	// Without texture, z-buffer or advanced shading, the per-pixel buffers are released from the
	// scene and from every geometry, including invisible ones.
	if (!(bUseTexture || bUseZBuffer || bUseGouraud || bUseSmoothShading)) {	// since pixZB is not used delete it.
		m_faceDestBnd=null;
		m_bndIdentifier=null;
		m_colDestBnd=null;
		m_lightDestBnd=null;
		for (int i=0; i<numAll; i++) {
			allGeom[i].removePixZB();
			allGeom[i].m_faceDestBnd=null;
			allGeom[i].m_colDestBnd=null;
			allGeom[i].m_lightDestBnd=null;
			allGeom[i].m_bndIdentifier=null;
		}
	}
	else {
		if (dimOff.width<0) return;
		// The length is twice the sum of height and width, so an 400x300 offscreen gives 1400.
		int bndLen = (dimOff.height+dimOff.width)*2;
		m_faceDestBnd = PiVector.realloc(m_faceDestBnd,bndLen,m_dimWithZBuffer);
		if (m_bndIdentifier==null) {
			m_bndIdentifier = new PiVector();
		}
		m_bndIdentifier.setSize(2*bndLen); // to avoid reallocation upstairs
		if (m_colDestBnd == null || m_colDestBnd.length != bndLen) 
			m_colDestBnd = new int[bndLen][3]; 
		if (m_lightDestBnd == null || m_lightDestBnd.length != bndLen) 
			m_lightDestBnd = new int[bndLen][2*3]; 
		for (int i=0; i<numAll; i++) {
			allGeom[i].m_dispSize = dimOff;
			allGeom[i].setPixZB(dimOff.width,dimOff.height,((PvDisplay)disp).m_pixZB.m_data);
			allGeom[i].m_faceDestBnd=m_faceDestBnd;
			allGeom[i].m_colDestBnd=m_colDestBnd;
			allGeom[i].m_lightDestBnd=m_lightDestBnd;
			allGeom[i].m_bndIdentifier=m_bndIdentifier;
			// Every geometry gets the same depth span, m_zMax - m_zMin, computed over the regular
			// geometries only.
			allGeom[i].m_sceneZFac = m_zMax - m_zMin;
		}
	}		
	boolean bUseFastZBuffer = PvDisplay.isEnabledFastZBuffer();

	for (int i = 0; i < numAll; i++) {
		if(bUseFastZBuffer == true && bUseZBuffer == true) {
			boolean bHasTransparency  = allGeom[i].m_bShowLocTransparency;
			boolean bHasTexture       = allGeom[i].m_bShowTexture;
			boolean bHasGouraud      = allGeom[i].getState(103);
			boolean bHasSmoothShading = allGeom[i].getState(100);
			// The fast scanline is used only without depthcue, transparency, texture, Gouraud or
			// smooth shading.
			boolean bHasFastZBuffer   = (bShowDepthcue == false && !(bHasTransparency || bHasTexture || bHasGouraud || bHasSmoothShading));  		
			allGeom[i].m_bFastScanline = bHasFastZBuffer;
		}
		else allGeom[i].m_bFastScanline = false;
		allGeom[i].m_bFastClipping = PvDisplay.isEnabledFastClipping();
	}	

	if( m_bTiming ) timeScene += PsDebug.getTimeIncr();

	copyItemHeight();

		// sort geometry according to distance from camera.
	if ( bUseFastZBuffer && bUseZBuffer || !disp.isEnabledPainters() || m_numItems <=0) {
		// no painters algorithm -> no sorting.
		maxHeight	= Double.NEGATIVE_INFINITY;
		minHeight	= Double.MAX_VALUE;
		for ( int i=0; i<m_numItems; i++ ) {
			if ( m_itemHeight[i] > maxHeight ) {
				maxHeight = m_itemHeight[i];
			}
			if ( m_itemHeight[i] < minHeight ) {
				minHeight = m_itemHeight[i];
			}
			m_itemSort[i] = i;
		}

	}
	else {
		// After the heapsort, m_itemSort lists item indices in ascending height.
		PuMath.heapsort( m_numItems, m_itemHeight, m_itemSort );
		minHeight	= m_itemHeight[m_itemSort[0]];
		maxHeight	= m_itemHeight[m_itemSort[m_numItems-1]];
	}
	long timeHeight = 0;
	if ( m_bTiming ) {		
		timeHeight = PsDebug.getTimeIncr();
		m_timeSetup = timeScene + timeProj + timeHeight;
		m_timePaintPrep = 0;
		m_timePaint = PsDebug.getTimeUsed();
	}

		// first paint all special geometries that should be drawn before others.
	Enumeration e = m_special.elements();
	PvGeometry geom;
	int num;
	while ( e.hasMoreElements() ) {
		geom = (PvGeometry)e.nextElement();
		// Specials with bit 2 are drawn first with backfaces shown. Since heightFac is still 0 at
		// this point, they get no depth shading. A special with both bits set is drawn twice.
		if ( (geom.getDrawingOrder()&2) != 0 && geom.isVisible() ) {
			geom.m_bShowEdgeOnce = false;
			geom.m_bShowDepthcue = false;
			geom.showBackface( true );
			num = geom.getNumItems();
			for ( int i=0; i<num; i++ ) {
				geom.drawItem( g, i, heightFac, 0 );
			}
			geom.showBackface( false );
		}
	}

		// paint all other geometries.
	boolean bConstantHeight = false;
	double heightDist = maxHeight - minHeight;
	// For a constant height, heightFac stays 1 for all items.
	if ( heightDist < 1e-10 ) {	// only one height level (e.g. 2D or planar geometry).
		bConstantHeight = true;
		heightFac = 1;
	}
	if (m_numGeometries!=1) {
		
		for ( int i=0; i<m_numItems; i++ ) {
			int itemInd;
			if(bUseVertexLabels || !bUseZBuffer || bUseTransparency || bUseTexture) 
				itemInd = m_itemSort[i]; // necessary for the unused vertices stuff to output just one of each vertex
			else                          itemInd = m_numItems-m_itemSort[i]-1;
			m_geomInd = getGeometryIndOfItem( itemInd );
			if (m_geometry[m_geomInd].isVisible()) {
				if (bShowDepthcue && bConstantHeight==false) {
					// For example, with min 2, max 6 and item height 5, heightFac is 0.75. The
					// clamp keeps it within 0..1.
					heightFac = (m_itemHeight[itemInd] - minHeight)/heightDist;
					if (heightFac > 1) heightFac = 1;
					else if (heightFac < 0) heightFac = 0;
				}
				// drawItem expects an index local to the geometry, so the geometry's first item
				// index is subtracted.
				m_geometry[m_geomInd].drawItem( g, itemInd-m_itemInd[m_geomInd][0], heightFac, m_itemHeight[itemInd] );
			}
		}
	} else {
		// With a single regular geometry its first item is 0, so the per-item geometry lookup is
		// skipped.
		m_geomInd = 0;
		if (m_geometry[m_geomInd].isVisible()) {
			for ( int i=0; i<m_numItems; i++ ) {
				int itemInd;
				if(bUseVertexLabels || !bUseZBuffer || bUseTransparency || bUseTexture) 
					itemInd = m_itemSort[i]; // necessary for the unused vertices stuff to output just one of each vertex
				else                          itemInd = m_numItems-m_itemSort[i]-1;
				if (bShowDepthcue && bConstantHeight==false) {
					heightFac = (m_itemHeight[itemInd] - minHeight)/heightDist;
					if (heightFac > 1) heightFac = 1;
					else if (heightFac < 0) heightFac = 0;
				}
				m_geometry[m_geomInd].drawItem( g, itemInd-m_itemInd[m_geomInd][0], heightFac, m_itemHeight[itemInd] );
			}
		}
	}
	for (int i=0; i<numAll; i++) {
		if(allGeom[i].isVisible()) {
			if(allGeom[i].isShowingName() || allGeom[i].isShowingTitle()) allGeom[i].drawTitle(g);
		}
	}

		// finally paint all geometries that should be drawn on top of others.
	e = m_special.elements();
	while ( e.hasMoreElements() ) {
		geom = (PvGeometry)e.nextElement();
		if ( (geom.getDrawingOrder()&1) != 0 && geom.isVisible() ) {
			geom.m_bShowEdgeOnce = false;
			geom.m_bShowDepthcue = false;
			num = geom.getNumItems();
			for ( int i=0; i<num; i++ ) {
				// The specials drawn last reuse whatever heightFac the last regular item left.
				geom.drawItem( g, i, heightFac, 0 );
			}
		}
	}
	
	if( m_bTiming) {
		m_timePaint = PsDebug.getTimeUsed() - m_timePaint;
		long timeAll = PsDebug.getTimeUsed();
		PsDebug.message("Time: all="+timeAll+": setup="+m_timeSetup+"=(scene="+timeScene+"+proj="+timeProj+"+height="+timeHeight+"), paint="+m_timePaint+"=(prep="+m_timePaintPrep+"+texBnd="+m_timeTexBnd+"+texScan="+m_timeTexScan+", ...)", true);
	}
}
//-----------------------------------------------------------------------
// B U R N I N G   S P E E D   M O D I F I C A T I O N S 

	private boolean m_bZBShowBackimage_save=false;
	private int m_iZBBackColor_save=-1;
	private boolean m_bZBTransparency_save=false;
/**
 * Initialize z-buffer.
 */
protected void initOffscreen(boolean bZBResized,PvDisplay disp,boolean bTransparency){
	// The background is fully rebuilt only when the size, transparency, background-image flag or
	// color changed. Otherwise the cached background is copied back.
	if (bZBResized || (m_bZBTransparency_save!=bTransparency) ||
		m_bZBShowBackimage_save!=disp.isShowingBackgroundImage() || 
		m_iZBBackColor_save!=disp.getBackgroundColor().getRGB() ) {
		m_bZBShowBackimage_save=disp.isShowingBackgroundImage();
		m_iZBBackColor_save=disp.getBackgroundColor().getRGB();

		if (!m_bZBShowBackimage_save) {
			disp.m_pixZBBackZero.setConstant(m_iZBBackColor_save); 
			int off = 0;
			for (int i=0; i<disp.m_heightZB; i++) {
				// The buffer is filled row by row from one background row, so m_pixZBBackZero must
				// hold at least m_widthZB entries.
				System.arraycopy(disp.m_pixZBBackZero.m_data,0,disp.m_pixZB.m_data,off,disp.m_widthZB);
				off += disp.m_widthZB;
			}
		}				
		else {
			Image imageOff = disp.m_imageOff;
			disp.m_pixZB.copy(PsImage.getPixels(imageOff),disp.m_widthOff*disp.m_heightOff);
		}
		m_bZBTransparency_save=bTransparency;
	}
	else if (!m_bZBShowBackimage_save) { // simply restore backgroundColor if we can
		int off = 0;
		for (int i=0; i<disp.m_heightZB; i++) {
			System.arraycopy(disp.m_pixZBBackZero.m_data,0,disp.m_pixZB.m_data,off,disp.m_widthZB);
			off += disp.m_widthZB;
		}
	}
	else { // restore background image
		Image imageOff = disp.m_imageOff;
		disp.m_pixZB.copy(PsImage.getPixels(imageOff),disp.m_widthZB*disp.m_heightZB);
	}
}
/**
 * Get height of element.
 * @param itemInd index of element.
 * @return double elements height.
 */
protected double getHeightOfElementInCurrentGeometry( int itemInd ) {
	// The index is relative to the geometry that paint is currently drawing (m_geomInd). Indices
	// beyond its count return negative infinity.
	if ( itemInd > m_itemInd[ m_geomInd ][2] ) {
		return Double.NEGATIVE_INFINITY;
	}
	int absItemInd = itemInd + m_itemInd[m_geomInd][0];
	return m_itemHeight[absItemInd];
}
/**
 * Return index of geometry associated by an item of the scene.
 * @param itemInd item index used for index resolution.
 * @return int index of geometry.
 */
private int getGeometryIndOfItem( int itemInd ) {
	for ( int i=0; i<m_numGeometries; i++ ) {
		// Empty geometries have last < first and never match. -1 is returned when no range
		// contains the index.
		if ( m_itemInd[i][0] <= itemInd  &&  itemInd <= m_itemInd[i][1] ) {
			return i;
		}
	}
	PsDebug.warning(new StringBuffer("missing geometry of item = ").append(itemInd).toString());
	return -1;
}
/**
 * Burn the element textures of a geometry into a single texture image.
 */
protected static void burnGeometry( PvGeometry geom, PvDisplayIf disp ) {	
	PdVector []elemTex[] = geom.getElementTextures();
	if ( elemTex == null ) {
		PsDebug.warning("missing element texture coordinates, create element textures before calling burn.");
		return;
	}
		// actual width and height of texture image.
	int w = geom.m_textureWidth;
	int h = geom.m_textureHeight;

	if ( w < 1  ||  h < 1 ) {
		PsDebug.warning("missing texture width and height, create texture before calling burn.");
		return;
	}
	int pix[] = new int[w*h];

	PsScanline scan = new PsScanline();
	boolean bKeepTransparency = false;
	int noe = geom.getNumElements();
	for ( int i=0; i<noe; i++ ) {
		// Texture coordinates in 0..1 map to pixels, with v flipped because image rows run
		// top-down. For example, u=0.5 and v=0.25 on a 256x128 texture give x=127 and y=95. Only
		// the first three texture coordinates of each element are used.
		scan.makeScanlines(
			(int)( elemTex[i][0].m_data[0] * (w-1)),
			(int)((1-elemTex[i][0].m_data[1]) * (h-1)),
			(int)( elemTex[i][1].m_data[0] * (w-1)),
			(int)((1-elemTex[i][1].m_data[1]) * (h-1)),
			(int)( elemTex[i][2].m_data[0] * (w-1)),
			(int)((1-elemTex[i][2].m_data[1]) * (h-1)) );
		geom.burnElement(i,pix,w,h,scan,bKeepTransparency);	
	}
	geom.setTexture(pix,w,h,0,0);
	MemoryImageSource mis = new MemoryImageSource(w,h,pix,0,w);
	// disp must be an AWT Component to create the image.
	Image img = ((Component)disp).createImage(mis);
	geom.getGeometry().setTextureImage(img);

}
}
