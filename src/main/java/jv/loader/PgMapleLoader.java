package jv.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PgGeometry;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * MPL-Loader to read geometry and scene information in MPL textual Maple format.
 */
public final class PgMapleLoader extends PgAbstractLoader {

	// Scene information.
	protected String[] m_axesLabels;
	protected String m_axesStyle;
	protected String m_lightModel;
	/**
	 * These are parallel lists, one Color and one PdVector position per LIGHT, in the same order.
	 */
	protected Vector m_lightColor, m_lightPosition;
	protected Color m_sceneColor;
	/**
	 * Holds theta and phi in degrees, from ORIENTATION or PROJECTION.
	 */
	protected double m_sceneOrientation[];
	protected double m_sceneProjection;
	protected String m_sceneShading;
	protected String m_sceneScaling;
	/**
	 * One [lower, upper] row per axis, set by VIEW. A lower bound of -infinity marks an axis
	 * without range.
	 */
	protected PdVector m_sceneView[];
	protected String m_sceneStyle;
	/**
	 * 0 means no scene thickness, and only positive values are applied.
	 */
	protected double m_sceneThickness = 0;
	protected String m_sceneTitle;
	protected String m_sceneTitleFont;

	// Geometry information.
	protected Vector m_geomVec;
	/**
	 * These are indexed like m_geomVec. Color entries are Color[] or a shading-name String, style
	 * and title entries are String, thickness entries are Double, and unset entries are null.
	 */
	protected Vector m_geomColor;
	protected Vector m_geomStyle;
	protected Vector m_geomThickness;
	protected Vector m_geomTitle;
	
	// Total number of geometries.
	protected int m_numGeoms; 
	/**
	 * Number of key frames closed by ']' in an animation.
	 */
	protected int m_numKeys;
	/**
	 * Geometries added since the last key frame closed.
	 */
	private  int m_numGeomStep;
	/**
	 * One Integer per key frame holding its geometry count. It is null until ANIMATE is read.
	 */
	private Vector m_numGeomsPerStep;
	
	/**
	 * -1 means no TRANSPARENCY was given.
	 */
	protected double m_transparency = -1;

/**
 * Make the animation array from the parsed geometries.
 * @return PgJvxSrc[][] animArr, or null if this is no animation.
 *	[k][]: kth KeyFrame.
 *	[k][l]: lth geometry of kth KeyFrame.
 */
public PgJvxSrc[][] getAnimations() {
	// Geometries are handed out in parse order. With per-frame counts 2 and 3, frame 0 gets
	// geometries 0..1 and frame 1 gets 2..4. The counts must not sum to more than m_geomVec holds.
	if (isAnimation() && m_numGeomsPerStep != null) { 
		int numFrames= m_numGeomsPerStep.size();
		m_animArr= new PgJvxSrc[numFrames][];
		int currNum= 0;

		for (int i=0; i<numFrames; i++) { 
			Integer numGeomInt= (Integer) m_numGeomsPerStep.elementAt(i);
			int numGeoms= numGeomInt.intValue(); 	
			m_animArr[i]= new PgJvxSrc[numGeoms];
			for (int j=0; j<m_animArr[i].length;j++) 
				m_animArr[i][j]= (PgJvxSrc)m_geomVec.elementAt(currNum++);
		}
		return m_animArr;
	}
	return null;
}

/**
 * Read geometries from a file.
 * @param fileName full filename
 */
public static PgJvxSrc[] read(String fileName) {
	BufferedReader in= PsUtil.open(fileName);
	if (in == null) {
		PsDebug.warning("could not open = " + fileName);
		return null;
	}

	PgLoaderIf loader= new PgMapleLoader();
	PgJvxSrc geomArr[]= loader.read(in);
	if (geomArr != null) {
		for (int i= 0; i<geomArr.length; i++) {
			// Only unnamed geometries are renamed, as the file base name plus "[index]".
			if (geomArr[i] != null && geomArr[i].getName() == null) {
				geomArr[i].setName(PsUtil.getFileBaseName(fileName)+"["+i+"]");
			}
		}
	}

	// A failure on close is ignored because the geometries are already read.
	try { in.close(); } catch (IOException e) {}
	return geomArr;
}

/**
 * Read Maple geometry file.
 * All geometries will be returned in one array.
 */
public PgJvxSrc[] read(BufferedReader in) {
	// The animation flag is reset before parsing, and parse sets it again on ANIMATE.
	m_bIsAnimation= false;
	if (in == null) {
		PsDebug.warning("missing reader");
		return null;
	}

	// m_geomVec and m_numGeoms restart here, so geometries from an earlier read are not kept.
	m_geomVec= new Vector();
	m_numGeoms= 0;
	boolean check= parse(in);
	if (!check) {
		PsDebug.warning("error during parsing of reader");
		return null;
	}

	if (m_numGeoms == 0) {
		PsDebug.warning("missing geometries");
		return null;
	}

	// Extracting data from Vector and make Arrays.
	m_geomArr= new PgJvxSrc[m_numGeoms];
	int dim= 0; // dim is -1 if not all geometries have same dimension of vertices.
	int i= 0;
	for (Enumeration e= m_geomVec.elements(); e.hasMoreElements(); ++i) {
		m_geomArr[i]= (PgJvxSrc)e.nextElement();
		// dim 0 means not yet known, and any later mismatch pins it to -1.
		if (dim == 0)
			dim= m_geomArr[i].getDimOfVertices();
		else if (dim != m_geomArr[i].getDimOfVertices())
			dim= -1;
		switch (m_geomArr[i].getType()) {
			case 30: { // point set
				m_geomArr[i].showVertices(true);
				break;
			}
			case 33: { // element set
				// Transparency is applied only to type 33 and only when TRANSPARENCY gave a value.
				if (m_transparency != -1) {
					m_geomArr[i].setTransparency(m_transparency);
					m_geomArr[i].showTransparency(true);
				}
				m_geomArr[i].assureNeighbours();
				break;
			}
		}
	}
	// Check to make sure all geometries have the same dimension for vertices.
	// If not, this will return m_geomArr
	if (dim != 2 && dim != 3)
		return m_geomArr; 

	// Create m_displayOption
	m_displayOption= new PvDisplayOption();
	if (m_sceneTitle != null) {
		m_displayOption.setName(m_sceneTitle);
		m_displayOption.setTag(33);
	}
	boolean bShowView= (m_sceneView != null);
	// Without SCALING, or with UNCONSTRAINED, the box ratio is used. Any other scaling turns it
	// off.
	boolean bShowBoxRatio= (m_sceneScaling == null) || m_sceneScaling.equalsIgnoreCase("UNCONSTRAINED");

	// Determine clip planes
	PdVector boundingBoxMin= new PdVector(dim);
	PdVector boundingBoxMax= new PdVector(dim);
	if (bShowView || bShowBoxRatio){
		PdVector minBndBoxList[]= new PdVector[m_numGeoms];
		PdVector maxBndBoxList[]= new PdVector[m_numGeoms];
		int cnt= 0;
		// Key-frame bounds are used only once m_animArr has been built. Otherwise the bounds of
		// each geometry in m_geomArr are used.
		if (m_bIsAnimation && m_animArr != null) { 
			for (i=0; i<m_numKeys;i++) {
				int numGeometries= m_animArr[i].length;
				for (int j=0; j<numGeometries; j++) {
					PdVector bndBox[]= m_animArr[i][j].getBounds(); 
					if (bndBox != null) {
						minBndBoxList[cnt]= bndBox[0];
						maxBndBoxList[cnt]= bndBox[1];
						cnt++;
					}
				}
			}
		} else {
			for (i= 0; i<m_numGeoms; i++) {
				PdVector bndBox[]= m_geomArr[i].getBounds();
				if (bndBox != null) {
					minBndBoxList[cnt]= bndBox[0];
					maxBndBoxList[cnt]= bndBox[1];
	
					cnt++;
				}
			}
		}
		// With no bounds at all the box falls back to -10..10 on every axis.
		if (cnt>0) {
		PdVector.min(boundingBoxMin, minBndBoxList, cnt); 
		PdVector.max(boundingBoxMax, maxBndBoxList, cnt);
		} else {
			boundingBoxMin.setConstant(-10);
			boundingBoxMax.setConstant(10);
		}
	}

	m_displayOption.setOption(35, bShowBoxRatio);
	m_displayOption.setOption(46, bShowBoxRatio);

	// Set box ratio.
	PdVector ratio= new PdVector(3);
	if (bShowBoxRatio) {
		ratio.setConstant(1);
		// Each axis gets max/size, so the longest axis has ratio 1. Sizes 2 and 4 in 2D give (2,
		// 1, 1), and the third entry stays 1 in 2D. An axis thinner than 1e-10 keeps 1 before the
		// division and so ends with ratio max.
		double max= 0;
		// Change ratios of x,y,z only if local clip plane is set in view.
		for (i= 0; i<dim; i++) {
			double size;
			// A VIEW range on the axis takes precedence over the data bounds.
			if (bShowView && m_sceneView[i].getEntry(0) != Double.NEGATIVE_INFINITY) {
				size= m_sceneView[i].getEntry(1) - m_sceneView[i].getEntry(0);
			} else {
				size= boundingBoxMax.m_data[i] - boundingBoxMin.m_data[i];
			}

			if (Math.abs(size) > 1.e-10)
				ratio.setEntry(i, size);
			if (size > max)
				max= size;
		}
		for (i= 0; i<dim; i++) {
			ratio.setEntry(i, max/ratio.getEntry(i));
		}
		m_displayOption.setBoxRatio(ratio);
	} else {
		m_displayOption.setBoxRatio(null);
	}

	// Check for truncated view.
	boolean bTestClipping= bShowView;
	if (bTestClipping) {
		boolean bShowClipping= false;
		// If the view cuts into the data on any axis, clipping is shown. An axis whose view covers
		// the data gets the data bounds instead, so the default -infinity..MAX_VALUE range is
		// never passed on.
		for (i= 0; i<dim; i++) {
			if (m_sceneView[i].getEntry(0) > boundingBoxMin.m_data[i] ||  // Do not show clipping in any case if the m_sceneView extends clipping planes
					m_sceneView[i].getEntry(1) < boundingBoxMax.m_data[i]) {
				bShowClipping= true;
			} else { // To make sure -inf to +inf is given for clipping boxes.
				m_sceneView[i].setEntry(0, boundingBoxMin.m_data[i]);
				m_sceneView[i].setEntry(1, boundingBoxMax.m_data[i]);
			}
		}
		for (i= 0; i<dim; i++) {
			m_displayOption.setClipBounds(i, m_sceneView[i].m_data);
		} 
		m_displayOption.setOption(36, bShowClipping);
	}

	// Set Background color.
	m_displayOption.setBackgroundColor(Color.white);

	// Set cameras.
	m_displayOption.setNumCameras(1);
	if (dim == 2) {
		// CAMERA.
		m_displayOption.setCameraProjection(0, 1);
		m_displayOption.setCameraInterest(0, new PdVector(0,0,0));
		m_displayOption.setCameraPosition(0, new PdVector(0,0,1));
		m_displayOption.setCurrentCamera(1);
		// AXES
		if (m_axesStyle != null) {
			m_displayOption.setOption(5, !m_axesStyle.equalsIgnoreCase("none"));
			if (m_axesStyle.equalsIgnoreCase("frame")) {
				m_displayOption.setAxesType(6);
			} else if (m_axesStyle.equalsIgnoreCase("box") || m_axesStyle.equalsIgnoreCase("boxed")) {
				m_displayOption.setAxesType(6);
				m_displayOption.setOption(12, true);
			} else if (m_axesStyle.equalsIgnoreCase("normal")) {
				m_displayOption.setAxesType(3);
			} else
				m_displayOption.setAxesType(-1);
		} else {
			m_displayOption.setOption(5, true);
			m_displayOption.setAxesType(3);
		}
	} else if (dim == 3) {
		double camRoll= 0;
		PdVector position;
	 	// The default equals getPosition(45,45): cos45*sin45 = 0.5, sin45*sin45 = 0.5, cos45 =
	 	// 0.7071.
	 	if (m_sceneOrientation == null) {
	 		position= new PdVector(0.5,0.5,0.7071);
	 	} else {
	 		position= getPosition(m_sceneOrientation[0],m_sceneOrientation[1]);
			// At phi 0 or 180 the position is the same for every theta, so theta is carried into
			// the roll instead.
			if (m_sceneOrientation[1] == 0)
				camRoll= 90+m_sceneOrientation[0];
			else if (m_sceneOrientation[1] == 180)
				camRoll= 90-m_sceneOrientation[0];
			else if (m_sceneOrientation[1] < 0)
				camRoll= 180;
	 	}
		// The position is divided by the box ratio per axis, e.g. ratio (2,1,1) halves the x
		// component.
		if (bShowBoxRatio) {
			for (int k= 0; k<3; k++)
				position.setEntry(k, position.getEntry(k)/ratio.getEntry(k));
		}
		m_displayOption.setCameraPosition(0, position);
		m_displayOption.setCameraProjection(0, 0);
	 	m_displayOption.setCameraInterest(0, new PdVector(0,0,0));
	 	m_displayOption.setEnabledCameraClip(0, false);
	 	// Projection p maps to 4*(p-1)^2: 1 gives 0, 0.5 gives 1, 0 gives 4.
	 	m_displayOption.setCameraFieldOfView(0, 4*(m_sceneProjection-1)*(m_sceneProjection-1));
	 	m_displayOption.setCameraRoll(0, camRoll);
		m_displayOption.setCurrentCamera(0);
		m_displayOption.setCameraNearClip(0,0);
		m_displayOption.setCameraFarClip(0,0);

		// Axes
		if (m_axesStyle != null) {
			m_displayOption.setOption(5, !m_axesStyle.equalsIgnoreCase("none"));
			if (m_axesStyle.equalsIgnoreCase("frame")) {
				m_displayOption.setAxesType(2);
			} else if (m_axesStyle.equalsIgnoreCase("box") || m_axesStyle.equalsIgnoreCase("boxed")) {
				m_displayOption.setAxesType(2);
				m_displayOption.setOption(12, true);
			} else if (m_axesStyle.equalsIgnoreCase("normal")) {
				m_displayOption.setAxesType(0);
			} else
				m_displayOption.setAxesType(-1);
		} else {
			// Without AXESSTYLE, 3D hides the axes while 2D shows them.
			m_displayOption.setOption(5, false);
			m_displayOption.setAxesType(-1);
		}
	}

	m_displayOption.setOption(15, false);

	int numSingleLights= m_lightColor.size();
	// Lighting is off only when there is neither a LIGHT nor a model other than none.
	if (numSingleLights <= 0 && (m_lightModel == null || m_lightModel.equalsIgnoreCase("none"))) {
		 m_displayOption.setLightingModel(0);
	} else {
		m_displayOption.setLightingModel(1);
	
		// Medium level Ambient light and front light.
		int numModelLights= 0;
		double ambientIntensity= 0.2;
		// An unknown model name keeps numModelLights at 0, which matches the branch below that
		// then only warns.
		if (m_lightModel != null && !m_lightModel.equalsIgnoreCase("none"))  {
			if (m_lightModel.equalsIgnoreCase("LIGHT_1")) {
				numModelLights= 3;
				ambientIntensity= 0.5;
			} else if (m_lightModel.equalsIgnoreCase("LIGHT_2")) {
				numModelLights= 3;
				ambientIntensity= 0.5;
			} else if (m_lightModel.equalsIgnoreCase("LIGHT_3")) {
				numModelLights= 3;
				ambientIntensity= 0.5;
			} else if (m_lightModel.equalsIgnoreCase("LIGHT_4")) {
				numModelLights= 1;
				ambientIntensity= 0.6;
			}
		}
		int ind= 0;
		// Slot 0 is the ambient light, followed by the model lights and then each LIGHT.
		// numModelLights must match how many lights the branch below adds.
		m_displayOption.setNumLights(numSingleLights+numModelLights+1);
		m_displayOption.setLightName(ind,"Ambient");
		m_displayOption.setLightColor(ind, Color.white);
		m_displayOption.setLightIntensity(ind, ambientIntensity);
		m_displayOption.setLightType(ind, 0);
		m_displayOption.setLightPosition(ind,getLightPosition(90,0));
		m_displayOption.setLightReference(ind, 1);
		m_displayOption.setLightShading(ind, 1);
		ind++;	
		if (m_lightModel != null && !m_lightModel.equalsIgnoreCase("none")) {
			if (m_lightModel.equalsIgnoreCase("LIGHT_1")) {
				m_displayOption.setLightName(ind, "Green");
				m_displayOption.setLightColor(ind, Color.green);
				m_displayOption.setLightPosition(ind, getLightPosition(90,-45));
				m_displayOption.setLightIntensity(ind, 0.9);
				m_displayOption.setLightReference(ind, 1);
				m_displayOption.setLightShading(ind, 1);
				m_displayOption.setLightType(ind, 1);
				ind++;
				m_displayOption.setLightName(ind, "Blue");
				m_displayOption.setLightColor(ind, Color.blue);
				m_displayOption.setLightPosition(ind, getLightPosition(-45,45));
				m_displayOption.setLightIntensity(ind, 0.9);
				m_displayOption.setLightReference(ind, 1);
				m_displayOption.setLightShading(ind, 1);
				m_displayOption.setLightType(ind, 1);
				ind++;
				m_displayOption.setLightName(ind, "Red");
				m_displayOption.setLightColor(ind, Color.red);
				m_displayOption.setLightPosition(ind, getLightPosition(45,90));
				m_displayOption.setLightIntensity(ind, 0.9);
				m_displayOption.setLightReference(ind, 1);
				m_displayOption.setLightShading(ind, 1);
				m_displayOption.setLightType(ind, 1);
				ind++;
			} else if (m_lightModel.equalsIgnoreCase("LIGHT_2")) {
				m_displayOption.setLightName(ind, "Red");
				m_displayOption.setLightColor(ind, Color.red);
				m_displayOption.setLightPosition(ind, getLightPosition(90,45));
				m_displayOption.setLightIntensity(ind, 0.9);
				m_displayOption.setLightReference(ind, 1);
				m_displayOption.setLightShading(ind, 1);
				m_displayOption.setLightType(ind, 1);
				ind++;
				m_displayOption.setLightName(ind, "Green");
				m_displayOption.setLightColor(ind, Color.green);
				m_displayOption.setLightPosition(ind, getLightPosition(45,45));
				m_displayOption.setLightIntensity(ind, 0.9);
				m_displayOption.setLightReference(ind, 1);
				m_displayOption.setLightShading(ind, 1);
				m_displayOption.setLightType(ind, 1);
				ind++;
				m_displayOption.setLightName(ind, "Blue");
				m_displayOption.setLightColor(ind, Color.blue);
				m_displayOption.setLightPosition(ind, getLightPosition(-45,90));
				m_displayOption.setLightIntensity(ind, 0.9);
				m_displayOption.setLightReference(ind, 1);
				m_displayOption.setLightShading(ind, 1);
				m_displayOption.setLightType(ind, 1);
				ind++;
			} else if (m_lightModel.equalsIgnoreCase("LIGHT_3")) {
				m_displayOption.setLightName(ind, "Blue");
				m_displayOption.setLightColor(ind, Color.blue);
				m_displayOption.setLightPosition(ind, getLightPosition(45,45));
				m_displayOption.setLightIntensity(ind, 0.9);
				m_displayOption.setLightReference(ind, 1);
				m_displayOption.setLightShading(ind, 1);
				m_displayOption.setLightType(ind, 1);
				ind++;
				m_displayOption.setLightName(ind, "Green");
				m_displayOption.setLightColor(ind, Color.green);
				m_displayOption.setLightPosition(ind, getLightPosition(45,45));
				m_displayOption.setLightIntensity(ind, 0.9);
				m_displayOption.setLightReference(ind, 1);
				m_displayOption.setLightShading(ind, 1);
				m_displayOption.setLightType(ind, 1);
				ind++;
				m_displayOption.setLightName(ind, "Red");
				m_displayOption.setLightColor(ind, Color.red);
				m_displayOption.setLightPosition(ind, getLightPosition(135,0));
				m_displayOption.setLightIntensity(ind, 0.9);
				m_displayOption.setLightReference(ind, 1);
				m_displayOption.setLightShading(ind, 1);
				m_displayOption.setLightType(ind, 1);
				ind++;
			} else if (m_lightModel.equalsIgnoreCase("LIGHT_4")) {
				m_displayOption.setLightName(ind, "Light-Grey");
				m_displayOption.setLightColor(ind, Color.white);
				m_displayOption.setLightPosition(ind, getLightPosition(60,85));
				m_displayOption.setLightIntensity(ind, 0.8);
				m_displayOption.setLightReference(ind, 1);
				m_displayOption.setLightShading(ind, 1);
				m_displayOption.setLightType(ind, 1);
				ind++; 
			} else 
				PsDebug.warning("unknown lighting model = "+m_lightModel);
		}
		if (numSingleLights > 0) {
			for (i= 0; i<numSingleLights; i++) {
				Color col= (Color)m_lightColor.elementAt(i);
				// Names use the slot index, so the first LIGHT after a three-light model is
				// Light[4].
				m_displayOption.setLightName(ind,"Light["+ind+"] ("+PdColor.toString(col,", ")+")");
				m_displayOption.setLightColor(ind, col);
				m_displayOption.setLightPosition(ind, (PdVector)m_lightPosition.elementAt(i));
				m_displayOption.setLightIntensity(ind, 0.8);
				m_displayOption.setLightReference(ind, 1);
				m_displayOption.setLightShading(ind, 1);
				m_displayOption.setLightType(ind, 1);			
				ind++;
			}
		}
	}

	// Show title.
	m_displayOption.setOption(3, true);
	m_displayOption.setAxesLabel(m_axesLabels);
		// Rulers are set up only when an axes type other than -1 is active, one per dimension.
		if (m_displayOption.getAxesType() != -1) {
		 	// config Rulers
	 		m_displayOption.setNumRulers(dim);
	 		for (i=0; i<dim; i++) {
	 			boolean bHasRulerName= ((m_axesLabels != null) && (m_axesLabels[i] != null));
	 			if (bHasRulerName)
	 				m_displayOption.setRulerName(i, m_axesLabels[i]);
	 			m_displayOption.showRulerName(i, bHasRulerName);
		 		m_displayOption.setRulerMode(i, 0);
	 			m_displayOption.showRuler(i, true);
	 			m_displayOption.showRulerNumbers(i, true);
	 			m_displayOption.showRulerHashingsNormal(i, false);
	 			m_displayOption.showRulerHashingsUp(i, false);
	 			m_displayOption.showRulerTicksMajor(i, true);
	 			m_displayOption.showRulerTicksMinor(i, true);
	 		}
		}
	return m_geomArr;
}

// Determine the postion of the camera, given the orientation.
// Both angles t and f are given in degrees.
private static PdVector getPosition(double t, double f) {
	// These are spherical coordinates with t as azimuth in the xy-plane and f as polar angle from
	// +z. For example, (0,90) gives about (1,0,0).
	t*= Math.PI/180;
	f*= Math.PI/180;
	PdVector position= new PdVector(Math.cos(t)*Math.sin(f),Math.sin(t)*Math.sin(f),Math.cos(f));
	return position;		
}

// Determine the postion of a light, given the orientation.
// Both angles f and t are given in degrees.
private static PdVector getLightPosition(double f, double t) {
	// Here +y is the polar axis and the polar angle comes first. For example, (90,0) gives about
	// (0,0,1) and (0,t) gives (0,1,0).
	f*= Math.PI/180;
	t*= Math.PI/180;
	PdVector position= new PdVector(Math.sin(t)*Math.sin(f),Math.cos(f),Math.cos(t)*Math.sin(f));
	return position;		
}

protected double m_roll= 0; // Rotation angle for camera. (Default= 0).

////////
//	Data processing for colors based on coordinates.
/////////

/**
 * Make element colors from coordinates.
 * @param geom: Geometry for which colors will be made
 * @param dimCol: Colors will be set for coordinates 0..dimCol-1.
 * @param bnd: Bounding box of the geometry (for mapping of variables into [0,1].
 */
protected static boolean makeElementColorsFromXYZ(PgJvxSrc geom, int dimCol, PdVector bnd[]) {
	// This returns true without work when there are no elements and false when vertices have no
	// dimension. bnd[0] and bnd[1] are the lower and upper corners.
	int noe= geom.getNumElements();
	if (noe == 0)
		return true;
	
	int dim= geom.getDimOfVertices();
	if (dim == 0)
		return false;
	
	geom.assureElementColors();
	PdVector vertex[]= geom.getVertices();
	PiVector element[]= geom.getElements();
	Color color[]= geom.getElementColors();
	PdVector center= new PdVector(dim);
	// Only dimCol values 1, 2 and 3 produce colors. Other values leave the colors as
	// assureElementColors left them.
	dimCol= Math.min(dimCol, dim);
	double diag[]= (PdVector.subNew(bnd[1],bnd[0])).m_data;
	for (int j=0; j<dimCol; j++) {
		// A flat axis gets divisor 1, so no division by zero occurs.
		if (diag[j] < 1e-10)
			diag[j]= 1;
	}
	float col[]= new float[dimCol];
	for (int i=0; i<noe; i++) { 
		center= PgGeometry.getCenterOfElement(center, vertex, element[i].m_data);
		for (int k=0; k<dimCol; k++) {
			// Example: center 3 in bounds 1..5 gives (3-1)/4 = 0.5. Values outside 0..1 are
			// clamped.
			float cp= (float)((center.m_data[k] - bnd[0].m_data[k])/diag[k]);
			if (cp < 0)
				cp= 0;
			else if (cp > 1)
				cp= 1;
			col[k]= cp;
		}
		if (dimCol == 1) {
			color[i]= new Color(col[0],0,1-col[0]);
		} else if (dimCol == 2) {
			// Two coordinates give integer RGB from (220,78,29) at the minimum to (220,250,229) at
			// the maximum.
			color[i]= new Color(220,78+(int)(col[0]*172),29+(int)(col[1]*200));			
		} else if (dimCol == 3) {
			color[i]= new Color(col[0],col[1],col[2]);
		}
	}
	return true;
}

/**
 * Make element colors from coordinates using colLow and colHigh for the top and bottom.
 * @param geom: Geometry for which colors will be made
 * @param colLow: Color for the minimum of Z
 * @param colHigh: Color for the maxiumum of Z
 * @param bnd: Bounding box of the geometry (for mapping of variables into [0,1].
 */
protected static boolean makeElementColorsFromZ(PgJvxSrc geom, Color colLow, Color colHigh, PdVector bnd[]) {
	int noe= geom.getNumElements();
	if (noe == 0)
		return true;
	
	int dim= geom.getDimOfVertices();
	if (dim == 0)
		return false;
	
	geom.assureElementColors();
	PdVector vertex[]= geom.getVertices();
	PiVector element[]= geom.getElements();
	Color color[]= geom.getElementColors();
	PdVector center= new PdVector(dim);
	int dimCol= Math.min(2, dim-1);
	// The height axis is min(2, dim-1): z in 3D, y in 2D.
	float diag= (float)(bnd[1].m_data[dimCol] - bnd[0].m_data[dimCol]);
	if (diag < 1e-10)
		diag= 1;
	for (int i=0; i<noe; i++) { 
		center= PgGeometry.getCenterOfElement(center, vertex, element[i].m_data);
		float col= (float)((center.m_data[dimCol] - bnd[0].m_data[dimCol])/diag);
		if (col < 0)
			col= 0;
		else if (col > 1)
			col= 1;
		// The weights are 1-col and col, so the minimum gets colLow and the maximum colHigh.
		color[i]= PdColor.blend(1-col, colLow, col, colHigh);
	}
	return true;
}

/**
 * Make element colors from coordinates in Z only.
 * Uses color.HSBtoRGB.
 * @param geom: Geometry for which colors will be made
 * @param bnd: Bounding box of the geometry (for mapping of variables into [0,1].
 */
protected static boolean makeElementColorsFromZHue(PgJvxSrc geom, PdVector bnd[]) {
	int noe= geom.getNumElements();
	if (noe == 0)
		return true;
	
	int dim= geom.getDimOfVertices();
	if (dim == 0)
		return false;
	
	geom.assureElementColors();
	PdVector vertex[]= geom.getVertices();
	PiVector element[]= geom.getElements();
	Color color[]= geom.getElementColors();
	PdVector center= new PdVector(dim);
	int dimCol= Math.min(2, dim-1);
	float diag= (float)(bnd[1].m_data[dimCol] - bnd[0].m_data[dimCol]);
	if (diag < 1e-10)
		diag= 1;
	for (int i=0; i<noe; i++) { 
		center= PgGeometry.getCenterOfElement(center, vertex, element[i].m_data);
		float col= (float)((center.m_data[dimCol] - bnd[0].m_data[dimCol])/diag);
		if (col < 0)
			col= 0;
		else if (col > 1)
			col= 1;
		// Hue runs from 0.83333 at the minimum to 0 (red) at the maximum.
		color[i]= new Color(Color.HSBtoRGB(.83333f*(1-col),1,1));
	}
	return true;
}

/**
 * Make polygon colors from coordinates.
 * @param geom: Geometry for which colors will be made
 * @param dimCol: Colors will be set for coordinates 0..dimCol-1.
 * @param bnd: Bounding box of the geometry (for mapping of variables into [0,1].
 */
public static boolean makePolygonColorsFromXYZ(PgJvxSrc geom, int dimCol, PdVector bnd[]) {
	int nop= geom.getNumPolygons();
	if (nop == 0)
		return true;
	
	int dim= geom.getDimOfVertices();
	if (dim == 0)
		return false;
	
	geom.assurePolygonColors();
	PdVector vertex[]= geom.getVertices();
	PiVector polygon[]= geom.getPolygons();
	Color color[]= geom.getPolygonColors();
	PdVector center= new PdVector(dim);
	dimCol= Math.min(dimCol, dim);
	double diag[]= (PdVector.subNew(bnd[1],bnd[0])).m_data;
	for (int j=0; j<dimCol; j++) {
		if (diag[j] < 1e-10)
			diag[j]= 1;
	}
	float col[]= new float[dimCol];
	for (int i=0; i<nop; i++) { 
		center= PgGeometry.getCenterOfElement(center, vertex, polygon[i].m_data);
		for (int k=0; k<dimCol; k++) {
			float cp= (float)((center.m_data[k] - bnd[0].m_data[k])/diag[k]);
			if (cp < 0)
				cp= 0;
			else if (cp > 1)
				cp= 1;
			col[k]= cp;
		}
		if (dimCol == 1) {
			color[i]= new Color(col[0],0,1-col[0]);
		} else if (dimCol == 2) {
			color[i]= new Color(col[0],col[1],0);			
		} else if (dimCol == 3) {
			color[i]= new Color(col[0],col[1],col[2]);
		}
	}
	return true;
}

/**
 * Make polygon colors from coordinates using colLow and colHigh for the top and bottom.
 * @param geom: Geometry for which colors will be made
 * @param colLow: Color for the minimum of Z
 * @param colHigh: Color for the maxiumum of Z
 * @param bnd: Bounding box of the geometry (for mapping of variables into [0,1].
 */
protected static boolean makePolygonColorsFromZ(PgJvxSrc geom, Color colLow, Color colHigh, PdVector bnd[]) {
	int nop= geom.getNumPolygons();
	if (nop == 0)
		return true;
	
	int dim= geom.getDimOfVertices();
	if (dim == 0)
		return false;
	
	geom.assurePolygonColors();
	PdVector vertex[]= geom.getVertices();
	PiVector polygon[]= geom.getPolygons();
	Color color[]= geom.getPolygonColors();
	PdVector center= new PdVector(dim);
	int dimCol= Math.min(2, dim-1);
	float diag= (float)(bnd[1].m_data[dimCol] - bnd[0].m_data[dimCol]);
	if (diag < 1e-10)
		diag= 1;
	for (int i=0; i<nop; i++) { 
		center= PgGeometry.getCenterOfElement(center, vertex, polygon[i].m_data);
		float col= (float)((center.m_data[dimCol] - bnd[0].m_data[dimCol])/diag);
		if (col < 0)
			col= 0;
		else if (col > 1)
			col= 1;
		color[i]= PdColor.blend(1-col, colLow, col, colHigh);
	}
	return true;
}

/**
 * Make polygon colors from coordinates in Z only.
 * Uses color.HSBtoRGB.
 * @param geom: Geometry for which colors will be made
 * @param bnd: Bounding box of the geometry (for mapping of variables into [0,1].
 */
protected static boolean makePolygonColorsFromZHue(PgJvxSrc geom, PdVector bnd[]) {
	int nop= geom.getNumPolygons();
	if (nop == 0)
		return true;
	
	int dim= geom.getDimOfVertices();
	if (dim == 0)
		return false;
	
	int dimCol= Math.min(2, dim-1);
	geom.assurePolygonColors();
	PdVector vertex[]= geom.getVertices();
	PiVector polygon[]= geom.getPolygons();
	Color color[]= geom.getPolygonColors();
	PdVector center= new PdVector(dim);
	float diag= (float)(bnd[1].m_data[dimCol] - bnd[0].m_data[dimCol]);
	if (diag < 1e-10)
		diag= 1;
	for (int i=0; i<nop; i++) { 
		center= PgGeometry.getCenterOfElement(center, vertex, polygon[i].m_data);
		float col= (float)((center.m_data[dimCol] - bnd[0].m_data[dimCol])/diag);
		if (col < 0)
			col= 0;
		else if (col > 1)
			col= 1;
		color[i]= new Color(Color.HSBtoRGB(.83333f*(1-col),1,1));
	}
	return true;
}

/**
 * Make edge colors from coordinates.
 * @param geom: Geometry for which colors will be made
 * @param dimCol: Colors will be set for coordinates 0..dim-1.
 * @param bnd: Bounding box of the geometry (for mapping of variables into [0,1].
 */
public static boolean makeEdgeColorsFromXYZ(PgJvxSrc geom, int dimCol, PdVector bnd[]) {
	int numEdges= geom.getNumEdges();
	if (numEdges == 0)
		return true;
	
	int dim= geom.getDimOfVertices();
	if (dim == 0)
		return false;
	
	geom.assurePolygonColors();
	PdVector vertex[]= geom.getVertices();
	PiVector polygon[]= geom.getPolygons();
	Color color[]= geom.getPolygonColors();
	PdVector center= new PdVector(dim);
	// dimCol is capped at dim-1 here, one less than in the other XYZ helpers.
	dimCol= Math.min(dimCol, dim-1);
	double diag[]= (PdVector.subNew(bnd[1],bnd[0])).m_data;
	for (int j=0; j<dimCol; j++) {
		if (diag[j] < 1e-10)
			diag[j]= 1;
	}
	float col[]= new float[dimCol];
	for (int i=0; i<numEdges; i++) { 
		// Each color uses the midpoint of the first two vertices of polygon i.
		center.blend(.5, vertex[polygon[i].m_data[0]], .5, vertex[polygon[i].m_data[1]]);
		for (int k=0; k<dimCol; k++) {
			float cp= (float)((center.m_data[k] - bnd[0].m_data[k])/diag[k]);
			if (cp < 0)
				cp= 0;
			else if (cp > 1)
				cp= 1;
			col[k]= cp;
		}
		if (dimCol == 1) {
			color[i]= new Color(col[0],0,1-col[0]);
		} else if (dimCol == 2) {
			color[i]= new Color(col[0],col[1],0);			
		} else if (dimCol == 3) {
			color[i]= new Color(col[0],col[1],col[2]);
		}
	}
	return true;
}

/**
 * Make vertex colors from coordinates.
 * @param geom: Geometry for which colors will be made
 * @param dimCol: Colors will be set for coordinates 0..dimCol-1.
 * @param bnd: Bounding box of the geometry (for mapping of variables into [0,1].
 */
public static boolean makeVertexColorsFromXYZ(PgJvxSrc geom, int dimCol, PdVector bnd[]) {
	int nov= geom.getNumVertices();
	if (nov == 0)
		return true;
	
	int dim= geom.getDimOfVertices();
	if (dim == 0)
		return false;

	geom.assureVertexColors();
	PdVector vertex[]= geom.getVertices();
	Color color[]= geom.getVertexColors();

	// compute diag lengths
	double diag[]= (PdVector.subNew(bnd[1],bnd[0])).m_data;
	// All dim axes are guarded here, not just the first dimCol.
	for (int j=0; j<dim; j++) {
		if (diag[j] < 1e-10)
			diag[j]= 1;
	}
	dimCol= Math.min(dimCol, dim);
	float col[]= new float[dimCol];
	for (int i=0; i<nov; i++) { 
		for (int k=0; k<dimCol; k++) {
			float cp= (float)((vertex[i].m_data[k] - bnd[0].m_data[k])/diag[k]);
			if (cp < 0)
				cp= 0;
			else if (cp > 1)
				cp= 1;
			col[k]= cp;
		}
		if (dimCol == 1) {
			color[i]= new Color(col[0],0,1-col[0]);
		} else if (dimCol == 2) {
			color[i]= new Color(col[0],col[1],0);			
		} else if (dimCol == 3) {
			color[i]= new Color(col[0],col[1],col[2]);
		}
	}
	return true;
}

/**
 * Make vertex colors from coordinates using colLow and colHigh for the top and bottom.
 * @param geom: Geometry for which colors will be made
 * @param colLow: Color for the minimum of Z
 * @param colHigh: Color for the maxiumum of Z
 * @param bnd: Bounding box of the geometry (for mapping of variables into [0,1].
 */
public static boolean makeVertexColorsFromZ(PgJvxSrc geom, Color colLow, Color colHigh, PdVector bnd[]) {
	int nov= geom.getNumVertices();
	if (nov == 0)
		return true;
	
	int dim= geom.getDimOfVertices();
	if (dim == 0)
		return false;

	geom.assureVertexColors();
	PdVector vertex[]= geom.getVertices();
	Color color[]= geom.getVertexColors();
	int dimCol= Math.min(2, dim-1);
	float diag= (float)(bnd[1].m_data[dimCol] - bnd[0].m_data[dimCol]);
	if (diag < 1e-10)
		diag= 1;
	for (int i=0; i<nov; i++) { 
		float col= (float)(vertex[i].m_data[dimCol] - bnd[0].m_data[dimCol])/diag;
		if (col < 0)
			col= 0;
		else if (col > 1)
			col= 1;
		color[i]= PdColor.blend(1-col, colLow, col, colHigh);
	}
	return true;
}

/**
 * Make vertex colors from coordinates in Z only.
 * Uses color.HSBtoRGB.
 * @param geom: Geometry for which colors will be made
 * @param bnd: Bounding box of the geometry (for mapping of variables into [0,1].
 */
public static boolean makeVertexColorsFromZHue(PgJvxSrc geom, PdVector bnd[]) {
	int nov= geom.getNumVertices();
	if (nov == 0)
		return true;
	
	int dim= geom.getDimOfVertices();
	if (dim == 0)
		return false;

	geom.assureVertexColors();
	PdVector vertex[]= geom.getVertices();
	Color color[]= geom.getVertexColors();
	int dimCol= Math.min(2, dim-1);
	float diag= (float)(bnd[1].m_data[dimCol] - bnd[0].m_data[dimCol]);
	if (diag < 1e-10)
		diag= 1;
	for (int i=0; i<nov; i++) { 
		float col= (float)(vertex[i].m_data[dimCol] - bnd[0].m_data[dimCol])/diag;
		if (col < 0)
			col= 0;
		else if (col > 1)
			col= 1;
		color[i]= new Color(Color.HSBtoRGB(.83333f*(1-col),1,1));
	}
	return true;
}

/**
 * Parse reader.
 * Used by read method.
 */
private boolean parse(BufferedReader bufReader) {
	StreamTokenizer st= new StreamTokenizer(bufReader);

	// Set Syntax for st.
	st.ordinaryChar('[');
	st.ordinaryChar(']');
	st.ordinaryChar('(');
	st.ordinaryChar(')');
	st.ordinaryChar('*');
	st.ordinaryChar('^');
	// Making '/' ordinary also removes its default role as StreamTokenizer comment character, so
	// '/' in expressions arrives as a token.
	st.ordinaryChar('/');
	st.ordinaryChar(',');
	st.ordinaryChar('_');
	// '_' becomes a word character so names such as LIGHT_1 stay one word.
	st.wordChars('_', '_');
	st.commentChar('#');
	st.parseNumbers();
	st.eolIsSignificant(false);
	// Backslashes are skipped like blanks and never reach the switch below.
	st.whitespaceChars('\\', '\\');
	st.quoteChar('`');
	st.quoteChar('"');
	st.quoteChar('\'');

	int numOpenBrackets1= 0;
	int numOpenBrackets2= 0;

	// Default values
	m_sceneShading= "XYZ";
	// m_sceneShading defaults to XYZ, so geometries without COLOR or SHADING get coordinate
	// colors. Projection 1 yields field of view 0 in read().
	m_sceneProjection= 1;

	// Read Maple file.
	try {
		while (true) {
			switch (st.nextToken()) {
				case StreamTokenizer.TT_EOF: {		 // End of file
					PsDebug.notify("\t EOF token = "+st.sval);
					// Unbalanced brackets at end of file make the whole read fail.
					if (numOpenBrackets1 != 0)
						throw new IOException("'}' missing");
					if (numOpenBrackets2 != 0)
						throw new IOException("']' missing");
					break;
				}
				case '{': {			// Opening bracket
					numOpenBrackets1++;
					continue;
				}
				case '}': {			// Closing bracket
					if (--numOpenBrackets1 < 0)
						throw new IOException("More '}' than '{'");				
					continue;
				}
				case '[': {			// Opening bracket
					numOpenBrackets2++;
					continue;
				}
				case ']': {			// Closing bracket
					if (--numOpenBrackets2 < 0)
						throw new IOException("More ']' than '['");				
					continue;
				}
				case ',':
				case ';': {
					continue;
				}
				case StreamTokenizer.TT_WORD: {

					if ("PLOT".equalsIgnoreCase(st.sval)) {
						m_geomVec= readGraphics(st, 2, m_geomVec);
						if (m_geomVec == null)
							throw new IOException("failed reading PLOT");
					} else if ("PLOT3D".equalsIgnoreCase(st.sval)) {
						m_geomVec= readGraphics(st, 3, m_geomVec);
						if (m_geomVec == null)
							throw new IOException("failed reading PLOT3D");
					} else {
						PsDebug.warning("Unknown command:"+st.sval);
					} 
					continue;
				}
				// At top level only brackets, separators and words are accepted. Any other token,
				// such as a number, ends parsing with false.
				default: {
					throw new IOException("parsing broke abnormally");
				}
			}
			// Only reached at end of file.
			break;
		}
	} catch (IOException e) {
		PsDebug.warning(
			"Exception thrown = "+e.toString()+
			"\n\tparsing broke anormally in line="+st.lineno()+
			",\n\treading st.sval="+st.sval+
			",\n\tst.ttype="+st.ttype);
		return false;
	}
	PsDebug.notify("... finished");
	return true;
}
/**
 * Parse file plot Options.
 * Options are COLOUR, STYLE, THICKNESS, TITLE, SCALING.
 */
private boolean parsePlotOptions(StreamTokenizer st, int ind) throws IOException {
	// The option vectors are grown to hold index ind before any setElementAt, so options may come
	// before the data of a geometry.
	m_geomColor.setSize(ind+1);
	m_geomStyle.setSize(ind+1);
	m_geomThickness.setSize(ind+1);
	m_geomTitle.setSize(ind+1);

	// A non-word token returns false so the caller parses it as data.
	if (st.sval == null)
		return false;

	if ("COLOUR".equalsIgnoreCase(st.sval) ||
			"COLOR".equalsIgnoreCase(st.sval)){
		Color colArr[]= parseColor(st, ind);
		if (colArr != null)
			m_geomColor.setElementAt(colArr, ind);
	} else if ("STYLE".equalsIgnoreCase(st.sval)) {
		m_geomStyle.setElementAt(parseString(st,"STYLE"), ind);
	} else if ("THICKNESS".equalsIgnoreCase(st.sval)) {
		// This re-reads THICKNESS, which the caller pushed back, and then the '('.
		st.nextToken(); st.nextToken();
		double thickness= PuDouble.parseDouble(st);
		m_geomThickness.setElementAt(new Double(thickness), ind);
		st.nextToken();
	} else if ("TITLE".equalsIgnoreCase(st.sval)) {
		st.nextToken(); st.nextToken();
		m_geomTitle.setElementAt(parseString(st), ind);
		st.nextToken();
	} else if ("SCALING".equalsIgnoreCase(st.sval)) {
		// SCALING inside a primitive sets the scene scaling, not a per-geometry value.
		m_sceneScaling= parseString(st,"SCALING");
	} else {
		return false;
	}
	st.nextToken(); // read , or ) 
	return true;
}
/**
 * Add the Geometry geom to m_geomVec and resize the option vectors.
 * Increase the counters m_numGeomStep and m_numGeoms.
 */
private void addGeometry(PgJvxSrc geom) {
	// m_numGeomStep counts geometries for the current key frame. After the increment, m_numGeoms
	// is the index for the next geometry's options.
	m_numGeomStep++;
	m_numGeoms++;
	m_geomVec.addElement(geom);
	m_geomColor.setSize(m_numGeoms);
	m_geomStyle.setSize(m_numGeoms);
	m_geomThickness.setSize(m_numGeoms);
	m_geomTitle.setSize(m_numGeoms);
}

/**
 * Parse the content of a PLOT or PLOT3D statement in 2D or 3D.
 * Create a geometry from each graphics primitive.
 */
protected Vector readGraphics(StreamTokenizer st, int dim, Vector geomVec) throws IOException {
			double[][] sceneView= null;
		PgJvxSrc geom= null;
		String unUsedText= "";
		// Vector of vertices. Entries are PdVector.
		Vector vertexVector= new Vector();
		Vector elementVector= new Vector();
		Vector polygonVector= new Vector();

		// These vectors are recreated for every PLOT or PLOT3D statement, while their index
		// m_numGeoms keeps counting across statements of one read.
		m_geomColor= new Vector();
		m_geomStyle= new Vector();
		m_geomThickness= new Vector();
		m_geomTitle= new Vector();
		m_lightColor= new Vector();
		m_lightPosition= new Vector();
		String m_sceneSymbol= null;
		double m_sceneSymbolSize= -1;
		int numOpenBrackets1= 0;
		int numOpenBrackets2= 0;
			
		// The first token is PLOT's '(', which raises numOpenBrackets1 to 1. Every primitive
		// parser consumes its own parentheses, so the loop ends at the ')' that closes the PLOT
		// statement.
		do {		
			st.nextToken();
			if (st.ttype == ')')  
				numOpenBrackets1--;
			else if (st.ttype == '(') 
				numOpenBrackets1++;
			else if (st.ttype == '[')
				numOpenBrackets2++;
			else if (st.ttype == ']') {
				numOpenBrackets2--;
				// In an animation each ']' at this level closes a key frame. The number of
				// geometries added since the previous ']' is stored and the step counter restarts.
				if (isAnimation()) {
					m_numKeys++;
					m_numGeomsPerStep.addElement(new Integer(m_numGeomStep));
					m_numGeomStep= 0;
				}
			} else if (st.ttype == ',');
			else if (st.ttype != StreamTokenizer.TT_WORD) {
				throw new IOException("Graphics primitive identifyer expected");
			} else if ("POLYGONS".equalsIgnoreCase(st.sval)) {
				st.nextToken(); // read '('
				// parse list of polygons
				int off= 0;
				while (st.ttype != ')') {
					st.nextToken(); 
					st.pushBack();
					// parsePlotOptions sees the pushed-back token. On a match it has consumed the
					// option and the following ',' or ')', which the loop condition then tests.
					if (parsePlotOptions(st,m_numGeoms))
						continue;
					else if (st.ttype == '[') { // Standard Maple format
						int len= 0;
						st.nextToken(); // read '['
						while (st.ttype != ']') { // read polygones
							PdVector v= parsePoint(st, dim);
							vertexVector.addElement(v);
							len++;
							st.nextToken();  // read , or ]
						} // End of Polygon
						// Each bracketed polygon gets fresh vertices numbered after all earlier
						// ones. For example, [[p,q,r],[s,t,u,v]] gives elements {0,1,2} and
						// {3,4,5,6}, so a point used by two polygons is stored twice.
						PiVector p= new PiVector(len);
						for (int i= 0; i < len; i++) p.setEntry(i, off + i);
						off+= len;
						elementVector.addElement(p);
					} else if ("Array".equalsIgnoreCase(st.sval) ||
							"hfarray".equalsIgnoreCase(st.sval)) {
						while ("Array".equalsIgnoreCase(st.sval)) {
							st.nextToken(); // read '('
							st.nextToken(); // read number of xlines
							parseRange(st); // read xRange
							st.nextToken(); // read ','
							parseRange(st); // read yRange
							st.nextToken(); // read ','
							// read Array of points
							int len= 0;
							st.nextToken(); // open Matrix
							PdVector v;
							while (st.ttype != ']') {
								v= parsePoint(st, dim);
								vertexVector.addElement(v);
								len++;
								st.nextToken();	// read , or }
							}
							// closing bracket of Array
							st.nextToken(); // read , or ]
							// unused other options
							while (st.ttype != ')') {
								unUsedText+= parseUnknown(st);
								st.nextToken(); // read ')' or ','
							}
							PiVector p= new PiVector(len);
							for (int i= 0; i < len; i++) p.setEntry(i, off + i);
							off+= len;
							elementVector.addElement(p);
						}
					} else if (st.ttype == ',');
					else 
						unUsedText+= parseUnknown(st);
					st.nextToken(); // read ) or , or other option
				}
				
				// continue jumps to the loop test, so no geometry is added. Options parsed for it
				// stay at index m_numGeoms and therefore apply to the next geometry.
				if (elementVector.size() == 0) continue;
				// Extract data.
				geom= new PgJvxSrc();
				geom.setType(33);
				geom.setDimOfVertices(dim);
				geom.setNumVertices(vertexVector.size());
				int ind= 0;
				for (Enumeration e= vertexVector.elements(); e.hasMoreElements();)
					geom.setVertex(ind++, (PdVector)e.nextElement());
				vertexVector.removeAllElements();
				geom.setDimOfElements(-1);
				geom.setNumElements(elementVector.size());
				ind= 0;
				for (Enumeration e= elementVector.elements(); e.hasMoreElements();)
					geom.setElement(ind++, (PiVector)e.nextElement());
				elementVector.removeAllElements();
				addGeometry(geom);
			} else if ("CURVES".equalsIgnoreCase(st.sval)) {
				st.nextToken(); // read '('
				int off= 0;
				while (st.ttype != ')') {
					st.nextToken(); 
					st.pushBack();
					if (parsePlotOptions(st,m_numGeoms)) 
						continue;
					else if (st.ttype == '[') { // Standard Maple format
						int len= 0;
						st.nextToken(); // read '['
						while (st.ttype != ']') { // read polygones
							PdVector v= parsePoint(st, dim);
							vertexVector.addElement(v);
							len++;
							st.nextToken();  // read , or ]
						} // End of Polygon
						PiVector p= new PiVector(len);
						for (int i= 0; i < len; i++) p.setEntry(i, off + i);
						off+= len;
						polygonVector.addElement(p);
					} else if ("Array".equalsIgnoreCase(st.sval)) {
						st.nextToken(); // read '('
						st.nextToken(); // read number of xlines
						parseRange(st); // read xRange
						st.nextToken(); // read ','
						parseRange(st); // read yRange
						st.nextToken(); // read ','
						// read Array of points
						int len= 0;
						st.nextToken(); // open Matrix
						PdVector v;
						while (st.ttype != ']') {
							v= parsePoint(st, dim);
							len++;
							vertexVector.addElement(v);
							st.nextToken();	// read , or }
						}
						// closing bracket of Array
						st.nextToken(); // read , or ]
						// unused other options
						while (st.ttype != ')') {
							unUsedText+= parseUnknown(st);
							st.nextToken(); // read ')' or ','
						}
						PiVector p= new PiVector(len);
						for (int i= 0; i < len; i++) p.setEntry(i, off + i);
						off+= len;
						polygonVector.addElement(p);
					} else if ("Matrix".equalsIgnoreCase(st.sval)) {
						st.nextToken(); // read '('
						st.nextToken(); // read number of vertices
						int numPoints= (int)(parseDouble(st));
						int len= 0;
						st.nextToken(); // read ','
						// The matrix column count replaces dim for this primitive and for all
						// later primitives of the same statement.
						dim= (int)(parseDouble(st));
						if (numPoints < 0 || dim < 0)
							throw new IOException("invalid size of Matrix");
						st.nextToken(); // read ','
						st.nextToken(); // read '['
						for (int i=0; i<numPoints; i++) { 
							PdVector v= parsePoint(st, dim);
							vertexVector.addElement(v);
							len++;
							st.nextToken();	// read , or }
							if (st.ttype == StreamTokenizer.TT_EOF)
								throw new IOException("premature end of file.");
						}
						// closing bracket of Array
						st.nextToken(); // read , or )
						// unused other options
						while (st.ttype != ')') {
							unUsedText+= parseUnknown(st);
							st.nextToken(); // read ')' or ','
						}
						PiVector p= new PiVector(len);
						for (int i= 0; i < len; i++) p.setEntry(i, off + i);
						off+= len;
						polygonVector.addElement(p);
					} else {
						unUsedText+= parseUnknown(st);
					}
					st.nextToken(); // read ) or , or other option
				}
				// Extract data.
				geom= new PgJvxSrc();
				geom.setType(32);
				geom.setDimOfVertices(dim);
				geom.setNumVertices(vertexVector.size());
				int ind= 0;
				for (Enumeration e= vertexVector.elements(); e.hasMoreElements();)
					geom.setVertex(ind++, (PdVector)e.nextElement());
				vertexVector.removeAllElements();
				geom.setDimOfPolygons(-1);
				geom.setNumPolygons(polygonVector.size());
				ind= 0;
				for (Enumeration e= polygonVector.elements(); e.hasMoreElements();)
					geom.setPolygon(ind++, (PiVector)e.nextElement());
				polygonVector.removeAllElements();
				addGeometry(geom);
			} else if ("POINTS".equalsIgnoreCase(st.sval)) { 
				st.nextToken();// read '('
				while (st.ttype != ')') {
					st.nextToken(); 
					st.pushBack();
					// read other options (e.g. color)
					if (parsePlotOptions(st,m_numGeoms)) 
						continue;
					else if (st.ttype == '[') { // Standard Maple format
						// Each '[...]' is one point, and all points of one POINTS call form a
						// single geometry.
						PdVector v= parsePoint(st, dim);
						vertexVector.addElement(v);
					} else 
						unUsedText+= parseUnknown(st);
					st.nextToken(); // read ']' or ',' 
				}
				// Extract data.
				geom= new PgJvxSrc();
				geom.setType(30);
				geom.setDimOfVertices(dim);
				geom.setNumVertices(vertexVector.size());
				int ind= 0;
				for (Enumeration e= vertexVector.elements(); e.hasMoreElements();)
					geom.setVertex(ind++, (PdVector)e.nextElement());
				vertexVector.removeAllElements();
				addGeometry(geom);
			} else if ("TEXT".equalsIgnoreCase(st.sval)) { 
				st.nextToken(); // read '('
				PdVector v= null;
				String text= null;
				int alignVer= 1;
				int alignHor= 1;
				while (st.ttype != ')') {
					st.nextToken(); 
					st.pushBack();
					// read other options (e.g. color)
					if (parsePlotOptions(st,m_numGeoms)) 
						continue;
					else if (st.ttype == '[') { // Standard Maple format
						v= parsePoint(st, dim);
						vertexVector.addElement(v);
						// After the point the ',' is skipped. The next token becomes the label if
						// it is a word or a quoted string.
						st.nextToken();  // read ',' or "text" 
						if (st.nextToken() == StreamTokenizer.TT_WORD ||
								st.ttype == '"' || st.ttype == '\'' || st.ttype == '`') {
							text= st.sval; 
							v.setName(text);
						}
					} else if (st.ttype == '"' || st.ttype == '\'' || st.ttype == '`') { 
						st.nextToken(); // read text
						if (v != null) 
							v.setName(st.sval); // set label for the point
						else
							PsDebug.warning("text position must occur before label, line = "+st.lineno());
					} else if (st.ttype == StreamTokenizer.TT_WORD && st.sval.startsWith("ALIGN")){
						st.nextToken(); // read text
						if (st.sval.equalsIgnoreCase("ALIGNABOVE")) {
							alignHor= 0;
						} else if (st.sval.equalsIgnoreCase("ALIGNBELOW")) {
							alignHor= 2;
						} else if (st.sval.equalsIgnoreCase("ALIGNLEFT")) {
							alignVer= 2;
						} else if (st.sval.equalsIgnoreCase("ALIGNRIGHT")) {
							alignVer= 0;
						}
					} else {
						unUsedText+= parseUnknown(st);
					}
					st.nextToken(); // read ')' or ',' 
				}
				// Extract data.
				geom= new PgJvxSrc();
				geom.setType(30);
				geom.setDimOfVertices(dim);
				geom.setNumVertices(vertexVector.size());
				int ind= 0;
				for (Enumeration e= vertexVector.elements(); e.hasMoreElements();)
					geom.setVertex(ind++, (PdVector)e.nextElement());
				vertexVector.removeAllElements();
				if (text != null) {
					geom.setName(text);
					geom.setLabelAttribute(
						0, 4, 4, 
						alignVer, alignHor, 3);
					// The label color comes only from a single-color COLOR option of this TEXT. A
					// list of several colors is ignored.
					if (m_geomColor.size() > m_numGeoms) {
						Object colObj= m_geomColor.elementAt(m_numGeoms);
						Color col= null;
						if (colObj != null && colObj instanceof Color[]) {
							Color colArr[]= (Color[])colObj;
							if (colArr.length == 1)
								col= colArr[0];
						}
						if (col != null) {
							geom.setLabelColor(5, col);
							geom.setLabelColor(0, col);							
						}
					}
				}
				geom.showIndices(true);
				geom.setGlobalVertexSize(0);
				addGeometry(geom);
			} else if ("GRID".equalsIgnoreCase(st.sval)) {
				st.nextToken(); // read '('
				int numULines= 0;
				int numVLines= 0;
				double xMin= 0, xMax= 0, yMin= 0, yMax= 0;
				while (st.ttype != ')') {
					st.nextToken();
					st.pushBack();
					// read other options (e.g. color)
					if (parsePlotOptions(st,m_numGeoms)) 
						continue;
					else if (st.ttype == StreamTokenizer.TT_NUMBER) { // read x,y
						double range[]= parseRange(st);
						xMin= range[0];
						xMax= range[1];
						st.nextToken(); // read ','
						range= parseRange(st);
						yMin= range[0];
						yMax= range[1];
					} else if ("Array".equalsIgnoreCase(st.sval) ||
							"hfarray".equalsIgnoreCase(st.sval)) {
						st.nextToken(); // read '('
						st.nextToken(); // read number of xlines
						parseRange(st); // read xRange
						st.nextToken(); // read ','
						parseRange(st); // read yRange
						st.nextToken(); // read ','
						// read Array of doubles
						int dimArr[]= parse2ArrayOfDoubles(st, vertexVector);
						if (dimArr != null) {
							numULines= dimArr[0];
							numVLines= dimArr[1];
						}
						// closing bracket
						st.nextToken(); // read , or ]
						// unused other options
						while (st.ttype != ')') {
							unUsedText+= parseUnknown(st);
							st.nextToken(); // read ')' or ','
						}
					} else if (st.ttype == '[') {
						int dimArr[]= parse2ArrayOfDoubles(st, vertexVector);
						if (dimArr != null) {
							numULines= dimArr[0];
							numVLines= dimArr[1];
						}
					} else {
						unUsedText+= parseUnknown(st);
					}
					st.nextToken(); // read ) or , or other option
				}
				// A GRID without a value array adds no geometry. Options already parsed for it
				// carry over to the next geometry.
				if (numULines == 0 || numVLines == 0)
					continue;
				int ind= 0;
				geom= new PgJvxSrc();
				geom.setType(33);
				geom.setDimOfVertices(3); // GRID elements are always 3-dimensional
				geom.setNumVertices(numULines*numVLines);
				// Vertex (i,j) sits at (xMin+i*dx, yMin+j*dy, z), with the z values taken row by
				// row. For example, x range 0..2 with 3 u-lines gives dx 1 and x values 0, 1, 2.
				// Without a range all four bounds stay 0.
				double dx= (xMax-xMin)/((double)(numULines-1));
				double dy= (yMax-yMin)/((double)(numVLines-1));
				for (int i=0; i<numULines; i++) {
					for (int j=0; j<numVLines; j++) {
						Double d= (Double)vertexVector.elementAt(ind);
						geom.getVertex(ind++).set(xMin+i*dx, yMin+j*dy, d.doubleValue());
					}
				}
				vertexVector.removeAllElements();
				geom.setDimOfElements(4);
				geom.setNumElements((numULines-1)*(numVLines-1));
				geom.assureNeighbours();
				ind= 0;
				PiVector neighbour[]= geom.getNeighbours();
				// Element ind = i*(numVLines-1)+j is the quad of vertices i*numVLines+j,
				// (i+1)*numVLines+j, (i+1)*numVLines+j+1 and i*numVLines+j+1. Neighbour slots 0..3
				// point to the next row, next column, previous row and previous column. On the
				// border a slot keeps what assureNeighbours gave it. With numVLines=4 (3 quads per
				// row), interior element 4 has neighbours 7, 5, 1 and 3.
				for (int i=0; i<numULines-1; i++) {
					for (int j=0; j<numVLines-1; j++) {
						if (i<numULines-2)
							neighbour[ind].m_data[0]= (ind+numVLines-1);
						if (j<numVLines-2)
							neighbour[ind].m_data[1]= (ind+1);
						if (i>0)
							neighbour[ind].m_data[2]= (ind-numVLines+1);
						if (j>0)
							neighbour[ind].m_data[3]= (ind-1);
						geom.getElement(ind++).set(
							i*numVLines+j, 
							(i+1)*numVLines+j,
							(i+1)*numVLines+j+1,
							i*numVLines+j+1);
					}
				}
				// parsePlotOptions ran at least once in the loop above and sized m_geomTitle to
				// m_numGeoms+1, so this index exists. A Grid or Mesh title is later kept but not
				// shown.
				if (m_geomTitle.elementAt(m_numGeoms) == null)
					m_geomTitle.setElementAt("Grid["+m_numGeoms+"]", m_numGeoms);
				addGeometry(geom);
			} else if ("MESH".equalsIgnoreCase(st.sval)) {
				st.nextToken(); // read '('
				int numULines= 0;
				int numVLines= 0;
				while (st.ttype != ')') {
					st.nextToken();
					st.pushBack();
					// read other options (e.g. color)
					if (parsePlotOptions(st,m_numGeoms)) 
						continue;
					else if ("Array".equalsIgnoreCase(st.sval) ||
							"hfarray".equalsIgnoreCase(st.sval)) {
						st.nextToken(); // read '('
						st.nextToken(); // read number of xlines
						parseRange(st); // read xRange
						st.nextToken(); // read ','
						parseRange(st); // read yRange
						st.nextToken(); // read ','
						// MESH arrays carry three ranges before the points, one more than GRID.
						parseRange(st); // read zRange
						st.nextToken(); // read ','
						// read Array of points
						int dimArr[]= parse2ArrayOfPoints(st, vertexVector, dim);
						if (dimArr != null) {
							numULines= dimArr[0];
							numVLines= dimArr[1];
						}
						// closing bracket
						st.nextToken(); // read , or ]
						// unused other options
						while (st.ttype != ')') {
							unUsedText+= parseUnknown(st);
							st.nextToken(); // read ')' or ','
						}
					} else if (st.ttype == '[') {
						int dimArr[]= parse2ArrayOfPoints(st, vertexVector, dim);
						if (dimArr != null) {
							numULines= dimArr[0];
							numVLines= dimArr[1];
						}
					} else {
						unUsedText+= parseUnknown(st);
					}
					st.nextToken(); // read ) or , or other option
				}
				if (numULines == 0 || numVLines == 0)
					continue;
				geom= new PgJvxSrc();
				geom.setType(33);
				geom.setDimOfVertices(dim);
				geom.setNumVertices(vertexVector.size());
				int ind= 0;
				for (Enumeration e= vertexVector.elements(); e.hasMoreElements();)
					geom.setVertex(ind++, (PdVector)e.nextElement());
				vertexVector.removeAllElements();
				geom.setDimOfElements(4);
				geom.setNumElements((numULines-1)*(numVLines-1));
				geom.assureNeighbours();
				ind= 0;
				PiVector neighbour[]= geom.getNeighbours();
				// This uses the same quad and neighbour layout as GRID, over the given points in
				// row order.
				for (int i=0; i<numULines-1; i++) {
					for (int j=0; j<numVLines-1; j++) {
						if (i<numULines-2)
							neighbour[ind].m_data[0]= (ind+numVLines-1);
						if (j<numVLines-2)
							neighbour[ind].m_data[1]= (ind+1);
						if (i>0)
							neighbour[ind].m_data[2]= (ind-numVLines+1);
						if (j>0)
							neighbour[ind].m_data[3]= (ind-1);
						geom.getElement(ind++).set(
							i*numVLines+j, 
							(i+1)*numVLines+j,
							(i+1)*numVLines+j+1,
							i*numVLines+j+1);
					}
				}
				if (m_geomTitle.elementAt(m_numGeoms) == null)
					m_geomTitle.setElementAt("Mesh["+m_numGeoms+"]", m_numGeoms);
				addGeometry(geom);
			} else if ("ISOSURFACE".equalsIgnoreCase(st.sval)) {
				PsDebug.warning("JavaView can not parse ISOSURFACE plot yet, line = "+st.lineno());
				// The word is pushed back so parseUnknown skips ISOSURFACE together with its whole
				// bracketed argument.
				st.pushBack(); 
				unUsedText+= parseUnknown(st);
			} else if ("ANIMATE".equalsIgnoreCase(st.sval)) {
				// Key frames are counted from here on, and each later ']' at this level ends one
				// frame.
				m_bIsAnimation= true;
				m_numGeomsPerStep= new Vector();
			} else if ("AXESLABELS".equalsIgnoreCase(st.sval)) {
				st.pushBack();
				m_axesLabels= parseAxesLabels(st);
			} else if ("AXESSTYLE".equalsIgnoreCase(st.sval)) {
				st.pushBack();
				m_axesStyle= parseString(st, "AXESSTYLE");
			} else if ("COLOR".equalsIgnoreCase(st.sval) ||
					"COLOUR".equalsIgnoreCase(st.sval)) {
				st.pushBack();
				Color[] colArr= parseColor(st, -1);
				if (colArr != null && colArr.length == 1) 
					m_sceneColor= colArr[0];
			} else if ("LIGHT".equalsIgnoreCase(st.sval)) {
				st.pushBack();
				parseLight(st, m_lightColor, m_lightPosition);									  
			} else if ("LIGHTMODEL".equalsIgnoreCase(st.sval)) {
				st.pushBack();
				m_lightModel= parseString(st, "LIGHTMODEL");
			} else if ("ORIENTATION".equalsIgnoreCase(st.sval)) {
				st.pushBack();
				m_sceneOrientation= parseOrientation(st);
			} else if ("PROJECTION".equalsIgnoreCase(st.sval)) {
				st.pushBack();
				m_sceneProjection= parseProjection(st);
			} else if ("SCALING".equalsIgnoreCase(st.sval)) {
				st.pushBack(); 
				m_sceneScaling= parseString(st, "SCALING"); 
			} else if ("SHADING".equalsIgnoreCase(st.sval)) {
				st.pushBack(); 
				m_sceneShading= parseString(st,"SHADING"); 
			} else if ("STYLE".equalsIgnoreCase(st.sval)) {
				st.pushBack(); 
				m_sceneStyle= parseString(st, "STYLE"); 
			} else if ("SYMBOL".equalsIgnoreCase(st.sval)) {
				st.pushBack(); 
				m_sceneSymbol= parseString(st, "SYMBOL"); 
				// SYMBOL is expected as SYMBOL(name, size). parseString consumes the ',' as its
				// closing token, then the size is read and the ')' consumed.
				m_sceneSymbolSize= PuDouble.parseDouble(st);
				st.nextToken(); // read ')'
			} else if ("THICKNESS".equalsIgnoreCase(st.sval)) {
				st.nextToken(); // read '('
				m_sceneThickness= PuDouble.parseDouble(st);
				st.nextToken(); // read ')' or ',' 
			} else if ("TITLE".equalsIgnoreCase(st.sval)) {
				st.nextToken();  // read '('
				m_sceneTitle= parseString(st);
				st.nextToken(); // read ')'
			} else if ("TITLEFONT".equalsIgnoreCase(st.sval)) {
				st.pushBack();
				m_sceneTitleFont= parseString(st, "TITLEFONT");
			} else if ("TRANSPARENCY".equalsIgnoreCase(st.sval)) {
				st.nextToken();  // read '('
				m_transparency= PuDouble.parseDouble(st);
				st.nextToken(); // read ')'
			} else if ("VIEW".equalsIgnoreCase(st.sval)) {
				st.pushBack();
				sceneView= parseView(st);
			} else {
				st.pushBack(); 
				unUsedText+= parseUnknown(st);
			}
		} while (numOpenBrackets1 > 0);

		// Shading colors are mapped onto the union of the ambient bounds of all geometries read so
		// far, so equal coordinates get equal colors across geometries. If no geometry has bounds,
		// shading is dropped.
		boolean bSceneShading= (m_sceneShading != null);
		PdVector ambBnd[]= null;
		if (bSceneShading) {
			ambBnd= PdVector.realloc(null, 2, 3);
			// Starting at MAX_VALUE and -infinity lets the first bounds replace them.
			ambBnd[0].setConstant(Double.MAX_VALUE);
			ambBnd[1].setConstant(Double.NEGATIVE_INFINITY);
			int cnt= 0;
			int nog= geomVec.size();
			for (int i= 0; i<nog; i++) {
				geom= (PgJvxSrc)geomVec.elementAt(i);
				if (geom != null) {
					PdVector bnd[]= geom.getAmbientBounds();
					if (bnd != null) {
						ambBnd[0].min(bnd[0]);
						ambBnd[1].max(bnd[1]);
						cnt++;
					}
				}
			}
			if (cnt == 0)
				bSceneShading= false;
		}

		// Set scene data.
		int nog= geomVec.size();
		for (int i= 0; i<nog; i++) {
			geom= (PgJvxSrc)geomVec.elementAt(i);
			if (geom != null) {
				// --- set name
				String title= (String)m_geomTitle.elementAt(i);
				// An explicit title is shown. Otherwise the scene title is used when there is just
				// one geometry, else a default from the geometry type.
				if (title == null ||!((title.startsWith("Mesh")) || (title.startsWith("Grid")))) {
					// don't show geometry name for Mesh
					if (title != null)
						geom.showName(true);
					else if (m_sceneTitle != null && nog == 1)
						title= m_sceneTitle;
					else if (geom.getType() == 33)
						title= "ElementSet["+i+"]";
					else if (geom.getType() == 32)
						title= "PolygonSet["+i+"]";
					else if (geom.getType() == 31)
						title= "Polygon["+i+"]";
					else if (geom.getType() == 30)
						title= "PointSet["+i+"]";
					else 
						title= "Geometry["+i+"]";
				} 
				geom.setName(title);

				// --- set color and shading
				Object colObj= m_geomColor.elementAt(i);
				Color color[]= null;
				Color col= null;
				String geomShading= null;
				// An entry of m_geomColor is either a shading name (String) or a Color[]. A null
				// entry falls back to the scene color, which may itself be null.
				if (colObj != null) {
					if (colObj instanceof String)
						geomShading= (String)colObj;
					else {
						color= (Color[])colObj;
						if (color.length == 1)
							col= color[0];
					}
				} else 
					col= m_sceneColor;

				// SHADING is only applied if no color is given
				if (geomShading == null && bSceneShading && geom.getDimOfVertices() == 3) {
					geomShading= m_sceneShading;
				}
				// takes care about shading as well as colors of geometry elements
				if (color != null && color.length>1) {
					// Standard Maple.	
					if (geom.getType() == 33) {
						// A color list for type 33 is matched first against the vertex count, then
						// against the element count. A list of any other length is ignored.
						if (color.length == geom.getNumVertices()) {
							geom.setVertexColors(color); // take per vertex color
							geom.showVertexColors(true);
							geom.showElementColorFromVertices(true);
							geom.showElementColors(true);
						} else if (color.length == geom.getNumElements()) {
							geom.setElementColors(color);
							geom.showElementColors(true);
						}
					} else if (geom.getType() == 32) {
						geom.setPolygonColors(color);
						geom.showPolygonColors(true);
					} else if (geom.getType() == 31) {
						geom.setPolygonColors(color);
						geom.showEdgeColors(true);
					} else if (geom.getType() == 30) {
						geom.setVertexColors(color);
						geom.showVertexColors(true);
					}
				} else if (col != null) {
					if (geom.getType() == 33) {
						geom.setGlobalElementColor(col);
					} else if (geom.getType() == 32) {
						geom.setGlobalPolygonColor(col);
					} else if (geom.getType() == 31) {
						geom.setGlobalEdgeColor(col);
					} else if (geom.getType() == 30) {
						geom.setGlobalVertexColor(col);
					}
				} else if (geomShading != null) {
					// set shading
					geom.showSmoothElementColors(true);
					if (geom.getType() == 33) {
						if (geomShading.equalsIgnoreCase("NONE")) {
							geom.setGlobalElementColor(Color.white);
							geom.showSmoothElementColors(false);
						} else if (geomShading.equalsIgnoreCase("XYZ") ||
								geomShading.equalsIgnoreCase("XYZSHADING")) {
							makeElementColorsFromXYZ(geom,3, ambBnd);
							geom.showElementColors(true);
						} else if (geomShading.equalsIgnoreCase("XY") ||
								geomShading.equalsIgnoreCase("XYSHADING")) {
							makeElementColorsFromXYZ(geom,2, ambBnd);
							geom.showElementColors(true);							
						} else if (geomShading.equalsIgnoreCase("Z") ||
								geomShading.equalsIgnoreCase("ZSHADING")) {
							makeElementColorsFromZ(geom, Color.blue,Color.red, ambBnd);
							geom.showElementColors(true);
						} else if (geomShading.equalsIgnoreCase("ZHUE")) {
							makeElementColorsFromZHue(geom, ambBnd);
							geom.showElementColors(true);
						} else if (geomShading.equalsIgnoreCase("ZGREYSCALE") ||
								geomShading.equalsIgnoreCase("ZGRAYSCALE")) {
							makeElementColorsFromZ(geom, Color.black,Color.white, ambBnd);
							geom.showElementColors(true);
						} else {
							PsDebug.warning("Scene shading = "+geomShading+" is not supported yet");
						}
					} else if (geom.getType() == 32) {
						if (geomShading.equalsIgnoreCase("NONE")) {
							geom.setGlobalPolygonColor(Color.black);
							geom.showSmoothElementColors(false);
						} else if (geomShading.equalsIgnoreCase("XYZ") ||
								geomShading.equalsIgnoreCase("XYZSHADING")) {
							makePolygonColorsFromXYZ(geom,3, ambBnd);
							geom.showPolygonColors(true);
							makeVertexColorsFromXYZ(geom,3, ambBnd);
							geom.showElementColorFromVertices(true);
						} else if (geomShading.equalsIgnoreCase("XY") ||
								geomShading.equalsIgnoreCase("XYSHADING")) {
							makePolygonColorsFromXYZ(geom,2, ambBnd);
							geom.showPolygonColors(true);
							makeVertexColorsFromXYZ(geom,2, ambBnd);
							geom.showElementColorFromVertices(true);							
						} else if (geomShading.equalsIgnoreCase("Z") ||
								geomShading.equalsIgnoreCase("ZSHADING")) {
							makePolygonColorsFromZ(geom, Color.blue,Color.red, ambBnd);
							geom.showPolygonColors(true);
							makeVertexColorsFromZ(geom, Color.blue,Color.red, ambBnd);
							geom.showElementColorFromVertices(true);
						} else if (geomShading.equalsIgnoreCase("ZHUE")) {
							makePolygonColorsFromZHue(geom, ambBnd);
							geom.showPolygonColors(true);
							makeVertexColorsFromZHue(geom, ambBnd);
							geom.showElementColorFromVertices(true);
						} else if (geomShading.equalsIgnoreCase("ZGREYSCALE") ||
								geomShading.equalsIgnoreCase("ZGRAYSCALE")) {
							makePolygonColorsFromZ(geom, Color.black,Color.white, ambBnd);
							geom.showPolygonColors(true);
							makeVertexColorsFromZ(geom, Color.black,Color.white, ambBnd);
							geom.showElementColorFromVertices(true);
						} else {
							PsDebug.warning("Scene shading = "+geomShading+" is not supported yet");
						}
					} else if (geom.getType() == 31) {
						makeEdgeColorsFromXYZ(geom,3, ambBnd);
						geom.showEdgeColors(true);
					} else if (geom.getType() == 30) {
						if (geomShading.equalsIgnoreCase("NONE")) {
							geom.showSmoothElementColors(false);
						} else if (geomShading.equalsIgnoreCase("XYZ") ||
								geomShading.equalsIgnoreCase("XYZSHADING")) {
							makeVertexColorsFromXYZ(geom,3, ambBnd);
							geom.showElementColorFromVertices(true);
						} else if (geomShading.equalsIgnoreCase("XY") ||
								geomShading.equalsIgnoreCase("XYSHADING")) {
							makeVertexColorsFromXYZ(geom,2, ambBnd);
							geom.showElementColorFromVertices(true);							
						} else if (geomShading.equalsIgnoreCase("Z") ||
								geomShading.equalsIgnoreCase("ZSHADING")) {
							makeVertexColorsFromZ(geom, Color.blue,Color.red, ambBnd);
							geom.showElementColorFromVertices(true);
						} else if (geomShading.equalsIgnoreCase("ZHUE")) {
							makeVertexColorsFromZHue(geom, ambBnd);
							geom.showElementColorFromVertices(true);
						} else if (geomShading.equalsIgnoreCase("ZGREYSCALE") ||
								geomShading.equalsIgnoreCase("ZGRAYSCALE")) {
							makeVertexColorsFromZ(geom, Color.black, Color.white, ambBnd);
							geom.showElementColorFromVertices(true);
						} else {
							PsDebug.warning("Scene shading = "+geomShading+" is not supported yet");
						}
					}
				}

				// --- set style
				String style= (String)m_geomStyle.elementAt(i);
				if (style == null)
					style= m_sceneStyle;
				// Type 33 starts with elements and edges shown and vertices hidden, and the style
				// adjusts this. An unknown style keeps these defaults.
				if (geom.getType() == 33) {
					geom.showElements(true);
					geom.showEdges(true);
					geom.showVertices(false);
					if (style == null || style.equalsIgnoreCase("PATCH") || style.equalsIgnoreCase("PATCHCONTOUR")) {
						geom.showVertices(false);
					} else if (style.equalsIgnoreCase("HIDDEN")) {
						geom.setGlobalElementColor(Color.white);
						geom.showVertices(false);
						if (col != null) 
							geom.setGlobalEdgeColor(col);
					} else if (style.equalsIgnoreCase("PATCHNOGRID")) {
						geom.showEdges(false);
					} else if (style.equalsIgnoreCase("LINE") || style.equalsIgnoreCase("WIREFRAME") || style.equalsIgnoreCase("CONTOUR")) {
						geom.showElements(false);
						if (col != null)
							geom.setGlobalEdgeColor(col);
					} else if (style.equalsIgnoreCase("POINT")) { 
						geom.showElements(false);
						geom.showEdges(false);
						geom.showVertices(true);
						if (col != null) 
							geom.setGlobalVertexColor(col);
					}
				} else if (geom.getType() == 32) {
					geom.showPolygons(true);
					geom.showVertices(false);
					if (style == null || style.equalsIgnoreCase("LINE")) {
						// do nothing
					} else if (style.equalsIgnoreCase("POINT")) {
						geom.showPolygons(false);
						geom.showVertices(true);
						if (col != null) 
							geom.setGlobalVertexColor(col);
					}
				} else if (geom.getType() == 31) {
					geom.showPolygons(true);
					geom.showVertices(false);
					if (style == null || style.equalsIgnoreCase("LINE")) {
						// do nothing
					} else if (style.equalsIgnoreCase("POINT")) {
						geom.showPolygons(false);
						geom.showVertices(true);
						if (col != null) 
							geom.setGlobalVertexColor(col);
					}
				} else if (geom.getType() == 30) {
					geom.showVertices(true);
					if (style == null || style.equalsIgnoreCase("POINT")) {
						// do nothing
					} else {
						geom.showVertices(false);						
					}
				}
				
				// --- set symbol
				if (m_sceneSymbol != null && m_sceneSymbolSize != -1) {
					// Example: symbol size 12 gives vertex size 12/3+1 = 5.
					geom.setGlobalVertexSize((m_sceneSymbolSize/3) + 1);
				}
				
				// --- set thickness
				Double dThickness= (Double)m_geomThickness.elementAt(i);
				// A per-geometry THICKNESS overrides the scene one. Values of 0 or below leave the
				// sizes unchanged.
				double thickness= m_sceneThickness;
				if (dThickness != null)
					thickness= dThickness.doubleValue();
				if (thickness > 0) {
					if (geom.getType() == 33) {
						geom.setGlobalEdgeSize(thickness);
					} else if (geom.getType() == 32) {
						geom.setGlobalPolygonSize(thickness);
					} else if (geom.getType() == 31) {
						geom.setGlobalEdgeSize(thickness);
					} else if (geom.getType() == 30) {
						geom.setGlobalVertexSize(thickness);
					}
				} 
			}
		}
		
		// Set scene truncation
		if (sceneView != null) {
			// Each row is [lower, upper] for one axis. The -infinity lower bound marks an axis
			// without VIEW range, which read() tests.
			m_sceneView= PdVector.realloc(null, 3, 2);
			for (int i= 0; i<3; i++)
				m_sceneView[i].set(Double.NEGATIVE_INFINITY, Double.MAX_VALUE);
			int num= sceneView.length;
			// A single VIEW range applies to z, e.g. VIEW(-1..1) limits only z.
			if (num == 1) {
				if (sceneView[0] != null) {
					m_sceneView[2].set(sceneView[0][0], sceneView[0][1]);
				}
				return geomVec;
			}
			for (int i= 0; i<num; i++) {
				if (sceneView[i] != null) {
					m_sceneView[i].set(sceneView[i][0], sceneView[i][1]);
				}
			}
			return geomVec;
		}
		return geomVec;
}

/**
 * Parse Light.
 * Reads two angles of the light direction and the three RGB components of its color.
 */
private static void parseLight(StreamTokenizer st, Vector colVec, Vector posVec) throws IOException {
	st.nextToken(); // read LIGHT
	st.nextToken(); // read '('
	// In LIGHT(a, b, r, g, b) the first angle is passed to getLightPosition as polar angle.
	double orient[]= new double[2];
	for (int i= 0; i<2; i++) {
		orient[i]= PuDouble.parseDouble(st);
		st.nextToken(); // read ','
	}
	PdVector position= getLightPosition(orient[0],orient[1]);
	float[] colArr= new float[3];
	for (int i= 0; i<3; i++) {
		colArr[i]= (float)(PuDouble.parseDouble(st));
		st.nextToken(); // read ',' or ')'
	}
	// Components must lie in 0..1, since java.awt.Color rejects other values with
	// IllegalArgumentException.
	Color color= new Color(colArr[0],colArr[1],colArr[2]);
	posVec.addElement(position);
	colVec.addElement(color);									  
}

/**
 * Parse Orientation.
 * Parse the data so that theta= orient[0] and phi= orient[1].
 * Angles are given in degrees.
 */
private static double[] parseOrientation(StreamTokenizer st) throws IOException {
	st.nextToken(); // read ORIENTATION
	st.nextToken(); // read '('
	double orient[]= new double[2];
	orient[0]= PuDouble.parseDouble(st);
	st.nextToken(); // read ','
	orient[1]= PuDouble.parseDouble(st);
	st.nextToken();
	return orient;
}

/**
 * Parse Projection.
 * Pro is a number between 0 and 1 or
 * a string for names equal to ORTHOGONAL, NORMAL, FISHEYE.
 * If further numbers follow, the first two values are stored as m_sceneOrientation
 * and the last one is returned as projection.
 */
private double parseProjection(StreamTokenizer st) throws IOException {
	st.nextToken(); // read PROJECTION
	st.nextToken(); // read '('
	st.nextToken(); // read value
	double proj= 1.0;
	if (st.ttype == StreamTokenizer.TT_NUMBER) {
		st.pushBack();
		proj= PuDouble.parseDouble(st);
	} else {
		if (st.sval == null) {
			PsDebug.warning("error in PROJECTION at"+st.lineno());
			return 1.0; // m_sceneProjection 
		}
		if (st.sval.equalsIgnoreCase("ORTHOGONAL")) {
			proj= 1.0;
		} else if (st.sval.equalsIgnoreCase("NORMAL")) {
			proj= 0.5;
		} else if (st.sval.equalsIgnoreCase("FISHEYE")) {
			proj= 0.0;
		}
	}
	st.nextToken();
	// With a ',' after the first value, the first two values become m_sceneOrientation and the
	// third is the projection.
	if (st.ttype == ',') { // read orientation
		m_sceneOrientation= new double[2];
		m_sceneOrientation[0]= proj;
		m_sceneOrientation[1]= PuDouble.parseDouble(st);
		st.nextToken(); // read ','
		proj= PuDouble.parseDouble(st);
		st.nextToken(); // read ')'
	}
	return proj;
}

/**
 * Parse color Array. This is used to get a list of colors by the parseColor method.
 * Data format is Array(1..len, [r,g,b]) or Array(1..len, 1..len2, [[r,g,b],...]).
 */
private static Color[] parseColorArray(StreamTokenizer st, int dim) throws IOException {
	st.nextToken(); // read 'Array'
	st.nextToken(); // read '('
	double[] range= parseRange(st); // read xRange
	int len= (int)range[1];
	if (len < 0)
		throw new IOException("invalid length of color array");
	st.nextToken(); // read ','
	st.nextToken(); // read '[' first argument for n = 3
	// A '[' right after the first range means one flat list. Exactly 3 entries make a color and
	// any other count yields white. Entries beyond 3 are read but dropped.
	if (st.ttype == '[') { // len = 1
		double[] array= new double[3];
		for (int i=0; i<len; i++) {
			double val= PuDouble.parseDouble(st);
			if (i < array.length)
				array[i]= val;
			st.nextToken(); // read ',' or ']'
			if (st.ttype == StreamTokenizer.TT_EOF)
				throw new IOException("premature end of file in color array.");
		}
		st.nextToken(); // read ')'
		String unUsedText= "";
		while (st.ttype != ')') { // read everything
			unUsedText+= parseUnknown(st);
			st.nextToken(); // read ')' or ','
		}
		if (len == 3)
			return new Color[] {new Color((float)array[0], (float)array[1], (float)array[2])};
		return new Color[] {Color.white};
	}
	st.pushBack(); // some other color arrangement; so we push back the token.
	range= parseRange(st); // read yRange
	int len2= (int)range[1];
	if (len2 < 0)
		throw new IOException("invalid length of color array");
	st.nextToken(); // read ','
	Vector colVec= new Vector();
	float[] array= new float[3];
	st.nextToken(); // read '['
	for (int i=0; i<len; i++) {
		st.nextToken(); // read first entry
		for (int j= 0; j<len2; j++) {
			float val= (float)(PuDouble.parseDouble(st));
			if (j < array.length)
				array[j]= val;
			st.nextToken(); // read ',' or ']'
			if (st.ttype == StreamTokenizer.TT_EOF)
				throw new IOException("premature end of file in color array.");
		}
		// Each row becomes one color, white unless the row has exactly 3 entries.
		if (len2 == 3)
			colVec.addElement(new Color(array[0], array[1], array[2]));
		else
			colVec.addElement(Color.white);
		st.nextToken(); // read ',' or ']'
		if (st.ttype == StreamTokenizer.TT_EOF)
			throw new IOException("premature end of file in color array.");
	}
	Color[] colArr= new Color[colVec.size()];
	colVec.copyInto(colArr);
st.nextToken(); 
String unUsedText= ""; // closing bracket
while (st.ttype != ')') { // read everything
	unUsedText+= parseUnknown(st);
	st.nextToken(); // read previous ')' or ','
}
return colArr;
}

/**
 * Parse view.
 * Return truncation volume along each coordinate axis.
 * Entries are null for axes given as DEFAULT.
 */
private static double[][] parseView(StreamTokenizer st) throws IOException {
	st.nextToken(); // read VIEW
	st.nextToken(); // read '('
	// boundbox for objects.
	double[] xBnds= null;
	// Each axis is a range or DEFAULT, which leaves that row null. Anything else warns and returns
	// the rows read so far.
	st.nextToken(); // read first view range, say xBnds
	if (st.ttype == StreamTokenizer.TT_NUMBER) {
		st.pushBack();
		xBnds= parseDoubleRange(st); // read xBnds
	} else if (st.sval == null || !st.sval.equalsIgnoreCase("DEFAULT")) {
		PsDebug.warning("error in xBnds in VIEW at"+st.lineno());
		return new double[][]{xBnds};
	}
	st.nextToken(); // read ',' or ')' 
	if (st.ttype == ')')
		return new double[][]{xBnds};
	double[] yBnds= null;
	st.nextToken(); // read first int, say possible yBnds
	if (st.ttype == StreamTokenizer.TT_NUMBER) { 
		st.pushBack();
		yBnds= parseDoubleRange(st); // read yBnds
	} else if (st.sval == null || !st.sval.equalsIgnoreCase("DEFAULT")) {
		PsDebug.warning("error in yBnds in VIEW at"+st.lineno());
		return new double[][]{xBnds, yBnds};
	}
	st.nextToken(); // read ',' or ')' 
	if (st.ttype == ')')
		return new double[][]{xBnds, yBnds};
	double[] zBnds= null;
	st.nextToken(); // read first number
	if (st.ttype == StreamTokenizer.TT_NUMBER) { // bottom starting plane
		st.pushBack();
		zBnds= parseDoubleRange(st); // read zBnds
	} else if (st.sval == null || !st.sval.equalsIgnoreCase("DEFAULT")) {
		PsDebug.warning("error in zBnds in VIEW at"+st.lineno());
		return new double[][]{xBnds, yBnds, zBnds};
	}
	st.nextToken(); // read ',' or ')' 
	if (st.ttype == ')')
		return new double[][]{xBnds, yBnds, zBnds};
	PsDebug.warning("expected closing ')' in VIEW at"+st.lineno());
	return new double[][]{xBnds, yBnds, zBnds};
}

/**
 * Parse view range: two double numbers given as a..b for number a and b.
 */
private static double[] parseDoubleRange(StreamTokenizer st) throws IOException {
	double xMin= PuDouble.parseDouble(st); // read start element
	st.nextToken(); // read '.'
	st.nextToken(); // read '.'
	double xMax= PuDouble.parseDouble(st);
	return new double[]{xMin, xMax};
}

/**
 * Parse index range whose upper bound may be split by the tokenizer
 * into several numbers, which are recombined here.
 */
private static double[] parseRange(StreamTokenizer st) throws IOException {
	// This reads the lower bound and the first piece of the upper bound. Callers use only the
	// upper bound, as a count, e.g. (int)range[1] in parseColorArray.
	double xMin= PuDouble.parseDouble(st); // read first entry
	double xMax= PuDouble.parseDouble(st);
	// Determine if there is a third entry and add to x2.
	st.nextToken();
	// The upper bound may arrive split into several numbers, which are recombined here. With two
	// further numbers x3 and x4 it becomes 10*x3+x4, e.g. 1 and 2 give 12. With one further number
	// x3 it becomes 10*x3 when the first upper piece was 0, else 10*xMax+x3, e.g. 0.1 and 2 give
	// 3. With no further number the first piece is multiplied by 10.
	if (st.ttype == StreamTokenizer.TT_NUMBER) {
		st.pushBack();
		double x3= PuDouble.parseDouble(st);
		st.nextToken();
		if (st.ttype == StreamTokenizer.TT_NUMBER) {
			st.pushBack();
			double x4= PuDouble.parseDouble(st);
			st.nextToken();
			xMax= 10*x3+x4;
		} else if (xMax == 0.0) {
			xMax= 10*x3;	
		} else {
			xMax= 10*xMax+x3;
		}						
	} else {
		xMax*= 10;
	}
	// The token that ended the range is always pushed back, so the caller reads the following ','
	// or ')' itself.
	st.pushBack();
	return new double[]{xMin, xMax};
}

/**
 * Parse Point. Dimension is determined by int dim.
 */
private static PdVector parsePoint(StreamTokenizer st, int dim) throws IOException {
	PdVector v= new PdVector(dim);
	st.nextToken(); 
	for (int i= 0; i < dim; i++) {
		v.m_data[i]= parseDouble(st);
		st.nextToken();	// read ',' , ']' or other
	}
	return v;
}

/**
 * Parse double number using the java double parser,
 * or a Maple Float(...) expression, which is mapped to +-1000.
 */
private static double parseDouble(StreamTokenizer st) throws IOException {
	double val;
	st.nextToken(); 
	// A word other than Float is skipped with parseUnknown and counts as 1000. Inside Float(...)
	// only one token is read, optionally preceded by '-', which gives -1000.
	if (st.ttype == StreamTokenizer.TT_WORD) {
		val= 1000.0;
		if (st.sval.equalsIgnoreCase("Float")) {
			st.nextToken(); //('
			st.nextToken(); // Float number (remove decimal point?)
			if (st.ttype == '-') {
				st.nextToken();
				val= -1000.0;
			}					
			st.nextToken(); //)
		} else {
			st.pushBack();
			parseUnknown(st);
		}
	} else {
		st.pushBack();
		val= PuDouble.parseDouble(st);
	}
	return val;
}

/**
 * Parse color parameter.
 * COLOR(options)
 * options= RGB, float, float, float, ...
 * options= HUE, float, float ...
 * options= RGB, Array(...)
 * options= shading names such as XYZ, Z, ZHUE; these are stored as shading.
 */
private Color[] parseColor(StreamTokenizer st, int ind) throws IOException {
	st.nextToken(); // read COLOR
	st.nextToken(); // read '('
	st.nextToken(); // read first option
	if (st.sval == null) {
		st.pushBack();
		st.pushBack();
		st.pushBack();
		parseUnknown(st);  // read whatever, probably r.g.b
		PsDebug.warning("failed parsing color at "+st.lineno());
		return null;
	}
	Vector vecColor= new Vector();
	if (st.sval.equalsIgnoreCase("RGB")) {
		st.nextToken(); // read ','
		PdColor col= new PdColor();
		col.setSize(3);
		st.nextToken(); // read number (may be int or float)
		st.pushBack();
		// The pushed-back token decides the form: Array(...) gives a color list, and a number
		// starts r,g,b triples.
		if (st.sval != null && st.sval.equalsIgnoreCase("Array")) {
			Color[] colArr= parseColorArray(st, 1);
			for (int i= 0; i < colArr.length; i++)
				vecColor.addElement(colArr[i]);
			st.nextToken(); // read ')'
		} else if (st.ttype == StreamTokenizer.TT_NUMBER) {
			// read a color unless unknown text is found.
			int dim= 3;
			for (int i= 0; i < dim; i++) {
				col.setEntry(i, PuDouble.parseDouble(st));
				st.nextToken(); // read ',' or ')'
			}
			vecColor.addElement(col.getColor());
			// Further triples after a ',' add one color each, e.g. RGB,1,0,0,0,0,1 gives two
			// colors.
			if (st.ttype == ',')
				while (st.ttype != ')') {
					for (int i= 0; i < dim; i++) {
						col.setEntry(i, PuDouble.parseDouble(st));
						st.nextToken(); // read ',' or ')'
					}
					vecColor.addElement(col.getColor());
				}
		}
	} else if (st.sval.equalsIgnoreCase("HUE")) {
		st.nextToken(); // read ','
		// A hue in 0..1 is scaled to 0..255 and truncated, e.g. 0.5 gives 127.
		Color col= PdColor.hsv2rgb((int)(255*PuDouble.parseDouble(st)),255,255);
		st.nextToken(); // read ')' or ','
		vecColor.addElement(col);
		if (st.ttype == ',')
			while (st.ttype != ')') {
				vecColor.addElement(PdColor.hsv2rgb((int)(255*PuDouble.parseDouble(st)),255,255));
				st.nextToken(); // read ',' or ')'
			}
	} else if (
			st.sval.equalsIgnoreCase("NONE") || 
			st.sval.equalsIgnoreCase("XYZ") || 
			st.sval.equalsIgnoreCase("XY") || 
			st.sval.equalsIgnoreCase("Z") || 
			st.sval.equalsIgnoreCase("ZGREYSCALE") || 
			st.sval.equalsIgnoreCase("ZGRAYSCALE") || 
			st.sval.equalsIgnoreCase("ZHUE") || 
			st.sval.equalsIgnoreCase("XYZSHADING") || 
			st.sval.equalsIgnoreCase("XYSHADING") || 
			st.sval.equalsIgnoreCase("ZSHADING") ) {
		// Shading names are stored as a String in place of colors, for the scene or at the
		// geometry index. null is returned so parsePlotOptions does not overwrite that entry.
		if (ind == -1)
			m_sceneShading= st.sval;
		else
			m_geomColor.setElementAt(st.sval, ind);
		st.nextToken(); // read ')'
		return null;
	} else {
		// predefined color names are not supported
		PsDebug.warning("failed parse color at "+st.lineno(), ", unknown option "+st.sval);
	}
	Color color[];
	int numCol= vecColor.size();
	if (numCol == 0)
		return null;
	color= new Color[numCol];
	for (int i= 0; i < numCol; i++) {
		color[i]= (Color)vecColor.elementAt(i);
	}
	return color;
}

/**
 * Parse axes labels. 
 */
private static String[] parseAxesLabels(StreamTokenizer st) throws IOException {
	st.nextToken(); // read AXESLABELS
	st.nextToken(); // read '('
	String xLabel= parseString(st);
	st.nextToken(); // read ','
	String yLabel= parseString(st);
	st.nextToken(); // read ',' or ')'
	if (st.ttype == ')')
		return new String[] {xLabel, yLabel};
	int numLabels= 2;
	String zLabel= "";
	while (st.ttype == ',') { // there is more
		st.nextToken();	// read other option
		st.pushBack();
		// Entries after x and y are FONT(...), a direction word, or the z label. A later z label
		// replaces an earlier one.
		if (st.ttype == StreamTokenizer.TT_WORD && st.sval.equalsIgnoreCase("FONT")) {
			parseUnknown(st);	// this reads font size
			st.nextToken();	// read ',' or ')'
		} else if (st.ttype == StreamTokenizer.TT_WORD && (
			st.sval.equalsIgnoreCase("DEFAULT") ||
			st.sval.equalsIgnoreCase("HORIZONTAL") ||
			st.sval.equalsIgnoreCase("VERTICAL")
			)) {
				st.nextToken();
				st.nextToken();	// read ',' or ')'
		} else { 	// z is given
			zLabel= parseString(st);
			numLabels++;
			st.nextToken();	// read ',' or ')'
		}
	}
	if (st.ttype == ')') { 
		if (numLabels == 2)
			return new String[] {xLabel, yLabel};
		else
			return new String[] {xLabel, yLabel, zLabel};
	}
	throw new IOException("unable to parse axesLabels.");
}

/**
 * Read option whose product is given by a word in parentheses.
 * An example is SHADING(XYZ).
 * Returned string is XYZ.
 */
private static String parseString(StreamTokenizer st, String identifier) throws IOException {
	// This expects identifier(value) with a single value token. The identifier is read again here,
	// so callers push it back first.
	st.nextToken(); 				// read identifier
	st.nextToken(); 				// read '('
	st.nextToken(); 				// read option
	String style= st.sval; 
	// The closing token is not checked, and SYMBOL relies on it being ','.
	st.nextToken(); 				// read ')'
	return style;
}

/**
 * Read a sequence of tokens as text until a ')' or ',' outside of brackets.
 * Numbers are read as characters while parsing.
 */
private static String parseString(StreamTokenizer st) throws IOException {
	String text= "";
	int nr_brackets= 0;
	int nr_square_brackets= 0;
	// Digits, '.' and '-' are made ordinary so that no number token forms while the text is read.
	// parseNumbers() restores numeric parsing on every exit, including the premature-end
	// exception.
	st.ordinaryChar('0');
	st.ordinaryChars('1','9');
	st.ordinaryChar('.');
	st.ordinaryChar('-');
	st.nextToken(); 		// read text
	// The text ends at a ')' that closes no '(' opened inside it, or at a ',' outside brackets.
	// That terminator is pushed back at the end for the caller.
	while (!(st.ttype == ')' && nr_brackets <= 0) && !(st.ttype == ',' && nr_brackets <=0 && nr_square_brackets <=0)) {
	if (st.ttype == StreamTokenizer.TT_EOF || (st.ttype == StreamTokenizer.TT_EOL)) {
		st.parseNumbers();
		throw new IOException("')' missing end of string, premature end of file.");
	}
	if (st.ttype == '(') {
		text+= "(";
		nr_brackets++;
	} else if (st.ttype == ')') {
		text+= ")";
		nr_brackets--;
	} else if (st.ttype == StreamTokenizer.TT_WORD || st.ttype == '"' || st.ttype == '\'' || st.ttype == '`') {
		text+= st.sval;
	} else if (st.ttype == StreamTokenizer.TT_NUMBER) {
		text+= Double.toString(PuDouble.parseDouble(st));
	} else if (st.ttype == '^') {
		text+= "^";
	} else if (st.ttype == '*') {
		text+= "*";
	} else if (st.ttype == '+') {
		text+= "+";
	} else if (st.ttype == '-') {
		text+= "-";
	} else if (st.ttype == '.') {
		text+= ".";
	} else if (st.ttype == '/') {
		text+= "/";
	} else if (st.ttype == ':') {
		text+= ":";
	} else if (st.ttype == ';') {
		text+= ";";
	} else if (st.ttype == '<') {
		text+= "<";
	} else if (st.ttype == '=') {
		text+= "=";
	} else if (st.ttype == '>') {
		text+= ">";
	} else if (st.ttype == '?') {
		text+= "?";
	} else if (st.ttype == '@') {
		text+= "@";
	} else if (st.ttype == '!') {
		text+= "!";
	} else if (st.ttype == '#') {
		text+= "#";
	} else if (st.ttype == '$') {
		text+= "$";
	} else if (st.ttype == '%') {
		text+= "%";
	} else if (st.ttype == '&') {
		text+= "&";
	} else if (st.ttype == '{') {
		text+= "{";
	} else if (st.ttype == '}') {
		text+= "}";
	} else if (st.ttype == '~') {
		text+= "~";
	} else if (st.ttype == 169) {
		text+= "\ufffd";
	} else {
		text+= " ";
	}
	st.nextToken();
	}
	st.pushBack();
	st.parseNumbers();
	return text;
}

/**
 * Parse unknown option.
 * Reads a word followed either by a bracketed expression word(...) or by
 * further tokens up to the next ',' outside of brackets.
 * Returns the collected text.
 */
private static String parseUnknown(StreamTokenizer st) throws IOException {
	String unUsedText= "";

	st.nextToken(); // read word
	unUsedText= st.sval;
	st.nextToken(); // read ('('
	// A bare word followed by ',' or ')' is returned alone, with the separator pushed back.
	if (st.ttype == ',' || st.ttype == ')') {
		st.pushBack();
		return unUsedText;
	} else if (st.ttype != '(') { // Maple data structure such as CURVES, MESH, where commas define structure
		// This scans to the next ',' at bracket depth zero, and a closing bracket below the
		// starting depth ends the scan early. The ending ',', ')' or ']' is pushed back so the
		// enclosing loop still sees it.
		int numRoundBrackets= 0;
		int numSquareBrackets= 0;
		while (!(st.ttype == ',' && numRoundBrackets <= 0 && numSquareBrackets <=0)) {
			if (numRoundBrackets < 0 || numSquareBrackets < 0)
				break;
			st.nextToken();
			if (st.ttype == '(') {
				unUsedText+= "(";
				numRoundBrackets++;
			} else if (st.ttype == ')') {
				unUsedText+= ")";
				numRoundBrackets--;
			} else if (st.ttype == '[') {
				unUsedText+= "[";
				numSquareBrackets++;
			} else if (st.ttype == ']') {
				unUsedText+= "]";
				numSquareBrackets--;
			} else if (st.ttype == StreamTokenizer.TT_EOF) {
				throw new IOException("premature end of file.");
			} 
		}
		if (st.ttype == ',' || st.ttype == ')' || st.ttype == ']') st.pushBack();
		return unUsedText;
	}

	// Read a 'word(....)' type expression (which may be nested).
	int numParentesis= 1;
	// This reads through the matching ')' and consumes it, so after return the current token is
	// that ')'.
	unUsedText+= "(";
	while (numParentesis != 0) {
		st.nextToken();
		if (st.ttype == StreamTokenizer.TT_EOF) {
			throw new IOException("')' missing, premature end of file.");
		} else if (st.ttype == '(') {
			unUsedText+= "(";
			numParentesis++;			
		} else if (st.ttype == ')') {
			unUsedText+= ")";
			numParentesis--;			
		} else if (st.ttype == StreamTokenizer.TT_WORD || st.ttype == '\'') {
			// read word, e.g., EXP, 
			unUsedText+= st.sval;
		} else if (st.ttype == StreamTokenizer.TT_NUMBER) {
			st.pushBack();
			unUsedText+= Double.toString(PuDouble.parseDouble(st));
		} else if (st.ttype == '[') {
			unUsedText+= "[";
		} else if (st.ttype == ']') {
			unUsedText+= "]";
		} else if (st.ttype == ',') {
			unUsedText+= ",";
		} else if (st.ttype == '*') {
			unUsedText+= "*";
		} else if (st.ttype == '^') {
			unUsedText+= "^";
		}
	}

	return unUsedText;
}

/**
 * Parse Array of doubles.
 * Used in construction of 3D grids.
 */
private static int[] parse2ArrayOfDoubles(StreamTokenizer st, Vector vector) throws IOException {
	int numULines= 0;
	int numVLines= 0;
	st.nextToken(); // open Matrix
	// Each row is one u-line and its length is the number of v-lines. All rows must be equally
	// long, and an empty array returns 0 and 0.
	while (st.ttype != ']') { // read ) or , or other option
		st.nextToken(); // open Matrix
		numULines++;
		int vLinesOld= numVLines;
		numVLines= 0;
		while (st.ttype != ']') {
			numVLines++;
			Double d= new Double(PuDouble.parseDouble(st));
			vector.addElement(d);
			st.nextToken(); // read , or ]
		}
		if (numULines > 1 && vLinesOld != numVLines)
			throw new IOException("numVLines differ");
		st.nextToken();	// read , or ]
	}
	return new int[]{numULines, numVLines};
}

/**
 * Parse Array of points and return number of U,V lines
 */
private static int[] parse2ArrayOfPoints(StreamTokenizer st, Vector vector, int dim) throws IOException {
	int numULines= 0;
	int numVLines= 0;
	PdVector v;
	st.nextToken(); // open Matrix
	while (st.ttype != ']') { // read ) or , or other option
		st.nextToken(); // open Matrix
		st.pushBack();
		// Entries that are not a bracketed row are skipped with parseUnknown and not counted.
		if (st.ttype == '[') {
			numULines++;
			int vLinesOld= numVLines;
			numVLines= 0;
			st.nextToken(); // '['
			while (st.ttype != ']') {
				v= parsePoint(st, dim);
				vector.addElement(v);
				numVLines++;
				st.nextToken();	// read ] or ,
			}
			if (numULines > 1 && vLinesOld != numVLines)
				throw new IOException("numVLines differ");
		} else {
			parseUnknown(st);
		}
		st.nextToken();	// read , or ]
	}
	return new int[]{numULines, numVLines};
}

/**
 * Write geometries in Maple format.
 */
public boolean write(Writer writer, PgJvxSrc[] geomArr)
throws IOException {
	if (geomArr == null || geomArr.length == 0) {
		PsDebug.warning("missing geometry");
		return false;
	}

	// m_numGeoms is reused here as the number of geometries to write.
	m_numGeoms= geomArr.length;

	// Check geomAr array for any null entries coming from editing.
	for (int ind= 0; ind < m_numGeoms; ind++) {
		if (geomArr[ind] == null) {
			PsDebug.warning("missing geometry["+ind+"]");
			return false;
		}
	}
	PgJvxSrc geom= null;	
	
	// Header
	writer.write("# Produced with JavaView v."+PsConfig.getVersion()+"\n");
	writer.write("# JavaView is "+PsConfig.getCopyright()+", "+PsConfig.getHomepage()+"\n");
	writer.write("# by "+PsConfig.getAuthors()+"\n");
	writer.write("#    File Format           = Maple Graphics MPL\n");
	writer.write("#    Date                  = "+new Date().toString()+"\n");
	writer.write("#    Number of Geometries  = "+m_numGeoms+"\n");
	for (int ind= 0; ind < m_numGeoms; ind++) {
		geom= geomArr[ind];
		writer.write("#    Geometry["+String.valueOf(ind)+"]           = "+geom.getName()+"\n");
		int numOfVertices= geom.getNumVertices();
		writer.write("#    Number of Vertices    = "+numOfVertices+"\n");
		int numOfElements= geom.getNumElements();
		if (numOfElements > 0)
			writer.write("#    Number of Elements    = "+numOfElements+"\n");
		int numOfPolygons= geom.getNumPolygons();
		if (numOfPolygons > 0)
			writer.write("#    Number of Polygons    = "+numOfPolygons+"\n");
	}
	writer.write("# End of Header\n");


	// Write all geometries with same set of scene parameters in one PLOT/PLOT3D statement
	int dim= (geomArr[0]).getDimOfVertices();
	if (dim == 3)
		writer.write("PLOT3D(");
	else
		writer.write("PLOT(");
	boolean bFirst= true;
	// The first geometry's name becomes the TITLE only when it is shown.
	if ((geomArr[0]).isShowingName()) {
		writer.write("TITLE(\""+(geomArr[0]).getName()+"\")");
		bFirst= false;
	}
	String style= null;
	for (int ind= 0; ind < m_numGeoms; ind++) {
		geom= geomArr[ind];
		if (geom.getDimOfVertices() != geomArr[0].getDimOfVertices()) {
			PsDebug.warning("found geometries with different dimension in same scene,"+
				"geometries incompatible with first geometry are skipped");
			continue;
		} else if (bFirst)
			bFirst= false;
		else
			writer.write(",\n");
		PdVector[] vertex= geom.getVertices();
		String col= null;
		Color color[]= null;
		int numOfVertices= geom.getNumVertices();
		int numOfElements= geom.getNumElements();
		int numOfPolygons= geom.getNumPolygons();
		// get vertices polygon lines
		if (numOfPolygons > 0) {
			writer.write("CURVES(");
			PiVector[] polygon= geom.getPolygons();
			for (int i= 0; i < numOfPolygons; i++) {
				if (i > 0)
					writer.write(",\n");
				writer.write("[");
				int len= polygon[i].getSize();
				for (int j= 0; j < len; j++) {
					if (j > 0) 
						writer.write(",");
					String ver= writeVertex(vertex[polygon[i].m_data[j]]);
					writer.write(ver);
				}
				writer.write("]");
			}
			// escribir colores
			writer.write(",\n");
			if (geom.isShowingPolygonColors()) {
				color= geom.getPolygonColors();
				writeColors(writer, color, numOfPolygons);
			} else {
				col= writeColor(geom.getGlobalPolygonColor());
				writer.write(col);
			}
			// escribir thickness
			if (geom.getGlobalPolygonSize() > 1.0)
				writer.write(",THICKNESS("+(int)(geom.getGlobalPolygonSize())+")");
			// escribir style
			if (geom.isShowingPolygons())
				style= "PATCH";
			else
				style= "POINT";
			// With one geometry, STYLE is written once at the end of the statement instead.
			if (m_numGeoms > 1)
				writer.write(",STYLE("+style+")");
			writer.write(")");
		} else if (numOfElements > 0) {
			writer.write("POLYGONS(");
			PiVector[] element= geom.getElements();
			for (int i= 0; i < numOfElements; i++) {
				if (i > 0)
					writer.write(",\n");
				writer.write("[");
				int len= element[i].getSize();
				for (int j= 0; j < len; j++) {
					if (j > 0) 
						writer.write(",");
					String ver= writeVertex(vertex[element[i].m_data[j]]);
					writer.write(ver);
				}
				writer.write("]");
			}
			// escribir colores
			writer.write(",\n");
			if (geom.isShowingElementColors()) {
				color= geom.getElementColors();
				writeColors(writer, color, numOfElements);
			} else if (geom.isShowingElements()) {
				col= writeColor(geom.getGlobalElementColor());
				writer.write(col);
			} else if (!geom.isShowingElements()) {
				col= writeColor(geom.getGlobalEdgeColor());
				writer.write(col);
			}
			// escribir thickness
			if (geom.getGlobalEdgeSize() > 1.0)
				writer.write(",THICKNESS("+(int)(geom.getGlobalEdgeSize())+")");
			// escribir style
			if (geom.isShowingElements() && geom.isShowingEdges())
				style= "PATCH";
			else if (geom.isShowingElements() && !geom.isShowingEdges())
				style= "PATCHNOGRID";
			else if (!geom.isShowingElements() && geom.isShowingEdges())
				style= "LINE";
			else
				style= "POINT";
			if (m_numGeoms > 1)
				writer.write(",STYLE("+style+")");
			writer.write(")");
		}

		// Write Vertices
		if (numOfVertices > 0 && geom.isShowingVertices()) {
			if (numOfPolygons > 0 || numOfElements > 0)
				writer.write(",\n");
			writer.write("POINTS(");
			for (int i= 0; i < numOfVertices; i++) {
				if (i > 0)
					writer.write(",\n");
				String ver= writeVertex(vertex[i]);
				writer.write(ver);
			}
			writer.write(",\n");
			if (geom.isShowingVertexColors()) {
				color= geom.getVertexColors();
				writeColors(writer, color, numOfVertices);
			} else {
				col= writeColor(geom.getGlobalVertexColor());
				writer.write(col);
			}
			// Vertex size s is written as SYMBOL size 2*(int)s. Sizes up to 1 write SYMBOL(CIRCLE)
			// without a size.
			if (geom.getGlobalVertexSize() > 1.0)
				writer.write(",SYMBOL(CIRCLE,"+(2*(int)geom.getGlobalVertexSize())+")");
			else
				writer.write(",SYMBOL(CIRCLE)");
			writer.write(")");
		}
	}
	// style holds the value of the last CURVES or POLYGONS written.
	if (m_numGeoms == 1 && style != null )
		writer.write(",STYLE("+style+")");
	// The scene is always written with CONSTRAINED scaling, and in 3D with LIGHT_3.
	writer.write(",SCALING(CONSTRAINED)");
	if (dim == 3)
		writer.write(",LIGHTMODEL(LIGHT_3)");
	writer.write(");");
	return true;
}

/**
 * Write colors in Maple option syntax.
 */
private static boolean writeColors(Writer writer, Color[] color, int num) throws IOException {
	// With fewer colors than num, nothing is written and false is returned.
	if (color == null || color.length < num) {
		PsDebug.warning("missing colors");
		return false;
	}
	
	writer.write("COLOUR(RGB");
	// Components are written as fractions of 255, e.g. 128 gives 0.5019608.
	for (int k= 0; k<num; k++) {
		writer.write(",\n"+
						String.valueOf(((float)(color[k].getRed()))/255)+","+
						String.valueOf(((float)(color[k].getGreen()))/255)+","+
						String.valueOf(((float)(color[k].getBlue()))/255));
	}
	writer.write(")");
	return true;
}

/**
 * Write color in MPL format.
 */
private static String writeColor(Color col) {
	if (col == null) {
		PsDebug.warning("missing color");
		return null;
	}
	
	StringBuffer tmp= new StringBuffer("COLOUR(RGB,");
	tmp.append(String.valueOf(((float)(col.getRed()))/255)+", "+
					String.valueOf(((float)(col.getGreen()))/255)+", "+
					String.valueOf(((float)(col.getBlue()))/255)+")");
	return tmp.toString();
}

/**
 * Write vertex in mpl syntax.
 */
private static String writeVertex(PdVector v) { 
	if (v == null) {
		PsDebug.warning("missing vertex");
		return null;
	}

	int len= v.getSize();
	// Fewer than 2 coordinates give an empty string, and more than 3 are cut to 3.
	if (len < 2) {
		PsDebug.warning("dimension of vertex smaller than 2, return emtpy string.");
		return "";
	}

	if (len > 3) {
		PsDebug.warning("dimension of vertex larger than 3, truncated.");
		len= 3;
	}

	// The first coordinate is written as is. Later ones below 1e-10 in magnitude become 0.0, e.g.
	// (1, 1e-12) gives [1.0,0.0]. All values are narrowed to float.
	StringBuffer tmp= new StringBuffer("["+(float)(v.m_data[0]));
	for (int j=1; j<len; j++) {
		tmp.append(",");
		if (Math.abs(v.m_data[j]) > 1.e-10)
			tmp.append((float)(v.m_data[j]));
		else
			tmp.append((float)0);
	}
	tmp.append("]");
	return tmp.toString();
}	
}
