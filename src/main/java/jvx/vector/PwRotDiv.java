package jvx.vector;

import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgTexture;
import jv.geom.PgVectorField;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.velroLin.PsScanline;
import jv.project.PgGeometry;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.geom.PwBary;
import jvx.project.PjWorkshop;

/** Structure for selecting rotation or divergence of a vector field.
 */

public class PwRotDiv extends PjWorkshop {

protected PgElementSet	m_elemset = null;
protected PuInteger	m_vecindex;

protected PdColor	m_neg;
protected PdColor	m_zer;
protected PdColor	m_pos;
protected PuDouble	m_middle;
protected PuDouble	m_extension;

protected PdVector[]	m_scalarField;
protected int		m_fieldType;
protected boolean	m_bUseExistentTexture = false;

/** Calculate for each vertex the rotation of a vector field at the corresponding star. */
public static final int		VERTEX_ROTATION				= 0;
/** Calculate for each vertex the rotation of a vector field at the corresponding star divided by area. */
public static final int		VERTEX_ROTATION_AREA			= 1;
/** Calculate for each element the rotation at its edges. */
public static final int		EDGE_ROTATION				= 2;
/** Calculate for each element the rotation at its edges, divided by area. */
public static final int		EDGE_ROTATION_AREA			= 3;
/** Calculate for each vertex the divergence of a vector field at the corresponding star. */
public static final int		VERTEX_DIVERGENCE			= 4;
/** Calculate for each vertex the divergence of a vector field at the corresponding star divided by area. */
public static final int		VERTEX_DIVERGENCE_AREA			= 5;
/** Calculate for each element the divergence at its edges. */
public static final int		EDGE_DIVERGENCE				= 6;
/** Calculate for each element the divergence at its edges, divided by area. */
public static final int		EDGE_DIVERGENCE_AREA			= 7;
/** Calculate for each vertex the rotation of a vector field at the corresponding star, without boundary terms. */
public static final int		VERTEX_ROTATION_NOGAUSS			= 8;
/** Calculate for each vertex the divergence of a vector field at the corresponding star, without boundary terms. */
public static final int		VERTEX_DIVERGENCE_NOGAUSS		= 9;

/** Constructor with default values */
public PwRotDiv() {
	super(PsConfig.getMessage(48022));

	m_vecindex = new PuInteger(PsConfig.getMessage(54312), this);
	// Bounds stay 0..0 until a geometry is set and updateFromElementSet widens them to the number
	// of vector fields.
	m_vecindex.setDefBounds	( 0, 0, 0, 0);
	m_vecindex.setDefValue(0);
	m_vecindex.init();

	m_neg = new PdColor(PsConfig.getMessage(54313), null);
	m_neg.setColor(Color.red);
	m_zer = new PdColor(PsConfig.getMessage(54314), null);
	m_zer.setColor(Color.white);
	m_pos = new PdColor(PsConfig.getMessage(54315), null);
	m_pos.setColor(Color.green);

	m_middle = new PuDouble(PsConfig.getMessage(54316), null);
	m_middle.setDefBounds	(-10,		10, .1,	.5);
	m_middle.setDefValue(0.0);

	m_extension = new PuDouble(PsConfig.getMessage(54317), null);
	m_extension.setDefBounds	(0,		10, .1,	.5);
	m_extension.setDefValue(3.0);

	// init() runs only when the exact class is PwRotDiv. A subclass constructor runs after this
	// and has to call init() itself.
	if (getClass() == PwRotDiv.class) init();

}

/** Initialize parameters. */
public void init() {
	m_middle.init();
	m_extension.init();
}
	
/** Set the geometry to which this workshop can be applied. Geometry must be a PgElementSet.
 * @param geom class to which this workshop can be applied.
 */
public void setGeometry(PgGeometry geom) {
	// Any rejected geometry leaves the previous element set and field unchanged.
	if ((geom instanceof PgElementSet) == false) {
		PsDebug.warning("argument 'geom' is no element set");
		return;
	}
	PgElementSet elemset = (PgElementSet)geom;
	int num = elemset.getNumVectorFields();
	if (num <= 0) {
		PsDebug.warning("argument 'geom' has no vector field");
		return;
	}
	int elementbased;
	// getBasedOn() == 1 marks an element based field. All calculations require such a field.
	for (elementbased = 0; elementbased < num; elementbased++) {
		// 1 marks an element based vector field
		if (elemset.getVectorField(elementbased).getBasedOn() == 1) break;
	}
	if (elementbased >= num) {
		PsDebug.warning("argument 'geom' has no element based vector field");
		return;
	}
	super.setGeometry(geom);
	m_elemset = elemset;
	// Existing element textures switch makeTexture to recoloring the current image.
	// setColorExistentTexture can change this later.
	if (m_elemset.hasElementTextures()) m_bUseExistentTexture = true;
	updateFromElementSet();
	// Preselects the first element based vector field as a 1-based index, overriding the default 1
	// set by updateFromElementSet.
	m_vecindex.setDefValue(elementbased+1);
	m_vecindex.setValue(elementbased+1);
	setFieldType(VERTEX_ROTATION);
}

/** Initialize parameters from element set.*/
protected void updateFromElementSet() {
	m_vecindex.setDefBounds(1, m_elemset.getNumVectorFields(), 1, 2);
	m_vecindex.setDefValue(1);
	m_vecindex.init();
}

/** Determine which kind of field should be callculated and visualized.
* @param fieldType one of the field type constants of this class.
*/
public void setFieldType(int fieldType) {

	switch (fieldType) {
	
	case VERTEX_ROTATION:
		{
		// m_vecindex is 1-based, hence the -1. Without a geometry the getters warn and return
		// null, and makeTexture then does nothing.
		PdVector rot = getVertexRotation(m_elemset, m_vecindex.getValue()-1, null);
		m_scalarField = scalarFromVertexToElementBased(m_elemset, rot);
		break;
	}
	
	case VERTEX_ROTATION_AREA:
		{
		PdVector rot = getVertexRotation(m_elemset, m_vecindex.getValue()-1,
						 null, true, false);
		m_scalarField = scalarFromVertexToElementBased(m_elemset, rot);
		break;
	}
	
	case EDGE_ROTATION:
		m_scalarField = getEdgeRotation(m_elemset, m_vecindex.getValue()-1, null);
		break;
	
	case EDGE_ROTATION_AREA:
		m_scalarField = getEdgeRotation(m_elemset, m_vecindex.getValue()-1,
						null, true, false);
		break;
	
	case VERTEX_DIVERGENCE:
		{
		PdVector div = getVertexDivergence(m_elemset, m_vecindex.getValue()-1, null);
		m_scalarField = scalarFromVertexToElementBased(m_elemset, div);
		break;
	}
	
	case VERTEX_DIVERGENCE_AREA:
		{
		PdVector div = getVertexDivergence(m_elemset, m_vecindex.getValue()-1,
						   null, true, false);
		m_scalarField = scalarFromVertexToElementBased(m_elemset, div);
		break;
	}
	
	case EDGE_DIVERGENCE:
		m_scalarField = getEdgeDivergence(m_elemset, m_vecindex.getValue()-1, null);
		break;
	
	case EDGE_DIVERGENCE_AREA:
		m_scalarField = getEdgeDivergence(m_elemset, m_vecindex.getValue()-1,
						  null, true, false);
		break;
	
	case VERTEX_ROTATION_NOGAUSS:
		{
		PdVector rot = getVertexRotation(m_elemset, m_vecindex.getValue()-1,
						 null, false, true);
		m_scalarField = scalarFromVertexToElementBased(m_elemset, rot);
		break;
	}
	
	case VERTEX_DIVERGENCE_NOGAUSS:
		{
		PdVector div = getVertexDivergence(m_elemset, m_vecindex.getValue()-1,
						   null, false, true);
		m_scalarField = scalarFromVertexToElementBased(m_elemset, div);
		break;
	}
	
	default:
		PsDebug.warning("wrong 'fieldType'="+fieldType+", use constants from PwRotDiv.");
		return;
	}
	// The field type is stored only after a valid constant. An unknown value leaves the previous
	// type and field in place.
	m_fieldType = fieldType;
	update(this);
}

/** Query actual field type.
*/
public int getFieldType() {
	return m_fieldType;
}

/** Query maximum of all current values of this rotation or divergence field.
* This value is used for normalisation of colors to the positiv and negative side.
* @return maximum value of either rotation or divergence field.
*/
public double getMaximumValue() {
	if (m_scalarField == null) return 0.0;
	// An empty field returns negative infinity, and no field returns 0.
	double	max = Double.NEGATIVE_INFINITY;
	for (int i = 0; i < m_scalarField.length; i++) {
		double val = m_scalarField[i].max();
		if (val > max) max = val;
	}
	return max;
}

/** Query minimum of all current values of this rotation or divergence field.
* This value is used for normalisation of colors to the positiv and negative side.
* @return minimum value of either rotation or divergence field.
*/
public double getMinimumValue() {
	if (m_scalarField == null) return 0.0;
	// An empty field returns positive infinity, and no field returns 0.
	double	min = Double.POSITIVE_INFINITY;
	for (int i = 0; i < m_scalarField.length; i++) {
		double val = m_scalarField[i].min();
		if (val < min) min = val;
	}
	return min;
}

/** Calculates the current texture image for the event set.
* A new texture is generated by interpolating three colors according
* to the implicitly given scalar field.
*/
public void makeTexture() {
	if (m_scalarField == null) return;
	switch (m_fieldType) {
	case VERTEX_ROTATION:
	case VERTEX_ROTATION_NOGAUSS:
	case VERTEX_ROTATION_AREA:
	case EDGE_ROTATION:
	case EDGE_ROTATION_AREA:
	case VERTEX_DIVERGENCE:
	case VERTEX_DIVERGENCE_NOGAUSS:
	case VERTEX_DIVERGENCE_AREA:
	case EDGE_DIVERGENCE:
	case EDGE_DIVERGENCE_AREA:
		// All ten field types are colored the same way. Only the choice between recoloring the
		// existing image and building a new ramp texture differs.
		if (m_bUseExistentTexture) {
			colorTextureFromScalarField	(m_elemset, m_neg.getColor(), m_zer.getColor(),
							 m_pos.getColor(),
							 m_middle.getValue(), m_extension.getValue(),
							 m_scalarField);
		} else {
			makeTextureFromScalarField(m_elemset, m_neg.getColor(),
						   m_zer.getColor(), m_pos.getColor(),
						   m_middle.getValue(), m_extension.getValue(),
						   m_scalarField);
		}
		break;
	default:
		PsDebug.warning("wrong 'fieldType'="+m_fieldType+", use constants from PwRotDiv.");
	}
}

/** Set whether the existent image should be used to store the scalar colors
* ('true') or a new image should be generated ('false').
* @param flag either 'true' for coloring the existing texture image or 'false'
* for creating and applying a new texture image.
*/
public void setColorExistentTexture(boolean flag) {
	m_bUseExistentTexture = flag;
}

/** Query if coloring the existent texture image is enabled.
* @return 'true' if coloring the existing texture image is enabled,
* 'false' else.
*/
public boolean getColorExistentTexture() {
	return m_bUseExistentTexture;
}

/** Set all showing flags such that the complete geometry is visible.*/
protected void makeEverythingVisible() {
	m_elemset.showElements(true);
	m_elemset.showElementTexture(true);
	m_elemset.update(null);
}

/** Creates the vertex colors of a triangulated surface from the rotation
 * of a vector field given by the 'vecindex'th vector field.
 * @param geom triangulated surface.
 * @param vecindex index of vector field in 'geom'.
 * @param neg color for negative values of the rotation.
 * @param zero color for zero values of the rotation.
 * @param pos    color for positive values of the rotation.
 */
protected static void makeVertexColorFromRotation (	PgElementSet geom, int vecindex,
							Color neg, Color zero, Color pos) {
	PdVector rot = getVertexRotation(geom, vecindex, null);
	if (rot == null) return;
	// maxabs is the largest absolute value. Example: maxabs 4 and value -2 give norm 0.5, halfway
	// between the zero and neg colors.
	double maxabs = Math.abs(rot.max());
	double min = Math.abs(rot.min());
	if (min > maxabs) maxabs = min;
	int nr = neg.getRed();
	int ng = neg.getGreen();
	int nb = neg.getBlue();

	int zr = zero.getRed();
	int zg = zero.getGreen();
	int zb = zero.getBlue();

	int pr = pos.getRed();
	int pg = pos.getGreen();
	int pb = pos.getBlue();

	geom.showVertexColors(true);
	int num = rot.getSize();
	for (int i = 0; i < num; i++) {
		double	r = rot.getEntry(i);
		double	norm = Math.abs(r) / maxabs;
		double	rezipNorm = 1.0 - norm;
		if (r < 0) 	geom.setVertexColor(	i, new Color(	(int) (nr*norm + zr*rezipNorm),
									(int) (ng*norm + zg*rezipNorm),
									(int) (nb*norm + zb*rezipNorm)));
		else		geom.setVertexColor(	i, new Color(	(int) (pr*norm + zr*rezipNorm),
									(int) (pg*norm + zg*rezipNorm),
									(int) (pb*norm + zb*rezipNorm)));
	}
}

/** Creates the texture of a triangulated surface from the rotation
* of a vector field given by the 'fieldInd'th vector field.
* @param surface triangulated surface.
* @param fieldInd index of vector field in 'surface'.
* @param neg color for negative values of the rotation.
* @param zero color for zero values of the rotation.
* @param pos color for positive values of the rotation.
* @param middleVal center for positive and negative values.
* @param maxVal maximum of absolute values of rotation field
*/
protected static void makeTextureFromVertexRotation (	PgElementSet surface, int fieldInd,
							Color neg, Color zero, Color pos,
							double middleVal, double maxVal) {
	if (surface.getDimOfElements() != 3) {
		PsDebug.warning("'surface' not triangulated");
		return;
	}
	PdVector rot = getVertexRotation(surface, fieldInd, null);
	if (rot == null) return;
	PdVector[] rotext = scalarFromVertexToElementBased(surface, rot);
	makeTextureFromScalarField(surface, neg, zero, pos, middleVal, maxVal, rotext);
}

/** Copies vertex based scalar values into a 3-entry vector per element. */
private static PdVector[] scalarFromVertexToElementBased (	PgElementSet surface,
								PdVector rot) {

	// Each element must be a triangle. Entry j is the vertex value at the element's j-th corner.
	if (rot == null) return null;
	int nume = surface.getNumElements();
	PdVector[] rotext = new PdVector[nume];
	PiVector[] elements = surface.getElements();
	int j;
	for (int i = 0; i < nume; i++) {
		rotext[i] = new PdVector(3);
		for (j = 0; j < 3; j++)
			rotext[i].setEntry(j, rot.getEntry(
				elements[i].getEntry(j)));
	}
	return rotext;
}
		
		

/** Creates the texture of a triangulated surface from the rotation
* of a vector field given by the 'fieldInd'th vector field.
* @param surface triangulated surface.
* @param fieldInd index of vector field in 'surface'.
* @param neg color for negative values of the rotation.
* @param zero color for zero values of the rotation.
* @param pos    color for positive values of the rotation.
* @param middleVal center for positive and negative values.
* @param maxVal maximum of absolute values of rotation field
*/
protected static void makeTextureFromEdgeRotation (	PgElementSet surface, int fieldInd,
							Color neg, Color zero, Color pos,
							double middleVal, double 
							maxVal) {
	if (surface.getDimOfElements() != 3) {
		PsDebug.warning("'surface' not triangulated");
		return;
	}
	PdVector[] rot = getEdgeRotation(surface, fieldInd, null);
	if (rot == null) return;
	makeTextureFromScalarField(surface, neg, zero, pos, middleVal, maxVal, rot);
}
 
/** Creates the texture of a triangulated surface from the divergence
* of a vector field given by the 'fieldInd'th vector field.
* @param surface triangulated surface.
* @param fieldInd index of vector field in 'surface'.
* @param neg color for negative values of the divergence.
* @param zero color for zero values of the divergence.
* @param pos color for positive values of the divergence.
* @param middleVal center for positive and negative values.
* @param maxVal maximum of absolute values of divergence field
*/
protected static void makeTextureFromVertexDivergence (	PgElementSet surface, int fieldInd,
							Color neg, Color zero, Color pos,
							double middleVal, double maxVal) {
	if (surface.getDimOfElements() != 3) {
		PsDebug.warning("'surface' not triangulated");
		return;
	}
	PdVector div = getVertexDivergence(surface, fieldInd, null);
	if (div == null) return;
	PdVector[] divext = scalarFromVertexToElementBased(surface, div);
	makeTextureFromScalarField(surface, neg, zero, pos, middleVal, maxVal, divext);
}

private static void makeTextureFromScalarField(	PgElementSet surface,
						Color neg, Color zero, Color pos,
						double middleVal, double maxVal,
						PdVector[] scalar) {
	int num = surface.getNumElements();
	PgTexture texture = new PgTexture();
	// The ramp image is 2 pixels wide and 511 rows high, so 1022 entries: 256 rows fade from neg
	// to zero and 255 rows fade from zero to pos. Row 255 is the zero color.
	int[] pixels = new int[1022];
	double r = neg.getRed();
	double g = neg.getGreen();
	double b = neg.getBlue();

	double	dr = (zero.getRed() - r) / 255.0;
	double	dg = (zero.getGreen() - g) / 255.0;
	double	db = (zero.getBlue() - b) / 255.0;
	int j = 0;
	for (int i = 0; i < 256; i++) {
		// Each row holds two equal pixels, so the horizontal texture coordinate never changes the
		// color. Only the row picks it.
		pixels[j] = 0xff000000 + ((int)r << 16) + ((int)g << 8) + (int)b;
		// prolonge image
		j++;
		pixels[j] = pixels[j-1];
		j++;

		r += dr;
		g += dg;
		b += db;
	}
	// After the first loop r, g and b are one step past the zero color. The second gradient starts
	// from there, and after its 255 steps it lands exactly on pos.
	dr = (pos.getRed() - r) / 255.0;
	dg = (pos.getGreen() - g) / 255.0;
	db = (pos.getBlue() - b) / 255.0;
	for (int i = 1; i < 256; i++) {
		r += dr;
		g += dg;
		b += db;
		pixels[j] = 0xff000000 + ((int)r << 16) + ((int)g << 8) + (int)b;
		// prolonge image
		j++;
		pixels[j] = pixels[j-1];
		j++;
	}

	texture.setImage(Toolkit.getDefaultToolkit()
			 	.createImage(new MemoryImageSource(2, 511,
							   pixels, 0, 2)));

	PdVector[][] texCoord = new PdVector[num][3];
	double x, val;
	for (int i = 0; i < num; i++) {
	    x = 0;
		for (j = 0; j < 3; j++) {
			// Maps middleVal to 0.5, the zero row, and middleVal+maxVal to 0, the pos end. Values
			// further out are clamped to 0..1. Example: middleVal 0, maxVal 3, value 1.5 gives
			// 1-(0.25+0.5) = 0.25.
			val = 1 - ((scalar[i].getEntry(j)-middleVal)*.5/maxVal+.5);
			texCoord[i][j] = new PdVector(x, Math.max(0, Math.min(1, val)));
			// The three corners get x = 0, 0.5 and 1. Since both image columns are identical, this
			// only spreads the corners over the image width.
			x += .5;
		}
	}

	surface.setDimOfTextures(2);
	surface.assureElementTextures();
	surface.setElementTextures(texCoord);
	surface.setTexture(texture);
}


/** Colors image from triangulated surface and scalar represented by color positions.
* @param surface triangulated surface with element textures.
* @param neg color for negative values.
* @param zero color for zero values.
* @param pos color for positive values.
* @param middleVal value from which on the 'zero' color should disappear.
* @param maxVal value from that on either the 'pos' or 'neg' color appears.
* @param scalar element based scalar values.
*/
public static void colorTextureFromScalarField(PgElementSet surface,
					      Color neg, Color zero, Color pos,
					      double middleVal, double maxVal,
					      PdVector[] scalar) {

	String text = "Could not fetch texture image";
	PgTexture texture = surface.getTexture();
	if (texture == null) {
		PsDebug.warning(text);
		return;
	}
	Image texImage = texture.getImage();
	// MediaTracker blocks until the image is loaded. Before that, getWidth and getHeight can
	// return -1. The Panel is only needed as the tracker's component.
	MediaTracker mt = new MediaTracker(new Panel());
	mt.addImage(texImage, 0);
	try {
		mt.waitForAll();
	} catch (InterruptedException e) {
		PsDebug.warning(text + ": " + e);
		return;
	}
	int w = texImage.getWidth(null);
	int h = texImage.getHeight(null);
	int[] pix = new int[w*h];
	// Copies the image into pix in default RGB, row-major with stride w, so pixel (x,y) is
	// pix[y*w+x].
	PixelGrabber gr = new PixelGrabber(texImage, 0, 0, w, h, pix, 0, w);
	try {
		gr.grabPixels();
	} catch (InterruptedException e) {
		PsDebug.warning(text + ": " + e);
		return;
	}
 
	float[][] vertRGB = new float[3][3];
	int num = surface.getNumElements();
	PsScanline scan = new PsScanline();
	double bary[] = new double[3];
	double baryDelta[] = new double[3];
	int j, k, l, off;
	for (int i = 0; i < num; i++) {
		for (j = 0; j < 3; j++) {
			double val = scalar[i].getEntry(j);
			// fac is the distance from middleVal in units of maxVal, capped at 1. Anything at
			// least maxVal away gets the full neg or pos color.
			double fac = Math.min(Math.abs(val - middleVal) / maxVal, 1.0);
			double otherfac = 1.0 - fac;
			if (middleVal > val) {
				vertRGB[j][0] = (float)
				    Math.min((fac*neg.getRed  () + otherfac*zero.getRed  ())/255, 1.0);
				vertRGB[j][1] = (float)
				    Math.min((fac*neg.getGreen() + otherfac*zero.getGreen())/255, 1.0);
				vertRGB[j][2] = (float)
				    Math.min((fac*neg.getBlue () + otherfac*zero.getBlue ())/255, 1.0);
			} else {
				vertRGB[j][0] = (float)
				    Math.min((fac*pos.getRed  () + otherfac*zero.getRed  ())/255, 1.0);
				vertRGB[j][1] = (float)
				    Math.min((fac*pos.getGreen() + otherfac*zero.getGreen())/255, 1.0);
				vertRGB[j][2] = (float)
				    Math.min((fac*pos.getBlue () + otherfac*zero.getBlue ())/255, 1.0);
			}
		}
		PdVector[] elemTex = surface.getElementTexture(i);
		// Vertical texture coordinates are flipped with 1-v because image rows run top to bottom.
		// Coordinates are scaled to w-1 and h-1, so 1.0 hits the last pixel.
		scan.makeScanlines((int)(elemTex[0].m_data[0]*(w-1)), (int)((1-elemTex[0].m_data[1])*(h-1)),
				   (int)(elemTex[1].m_data[0]*(w-1)), (int)((1-elemTex[1].m_data[1])*(h-1)),
				   (int)(elemTex[2].m_data[0]*(w-1)), (int)((1-elemTex[2].m_data[1])*(h-1)));
		int yi = scan.m_ymin;
		for (j = 0; j < scan.m_length; j++) {
			off = yi*w + scan.m_xa[j];
			for (l = 0; l < 3; l++) {
				bary[l] = scan.m_aAnteile[l][j];
				baryDelta[l] = scan.m_eAnteile[l][j] - bary[l];
				// Barycentric weights step linearly from the span start to the span end. A
				// one-pixel span keeps the undivided delta, but only its first pixel is written.
				if (scan.m_xe[j] > scan.m_xa[j])
					baryDelta[l] /= (double)(scan.m_xe[j] - scan.m_xa[j]);
			}
			for (k = scan.m_xa[j]; k <= scan.m_xe[j]; k++) {
				// Brightness of the existing pixel is its largest channel, 0..255. Only the hue
				// comes from the scalar color, scaled so that its largest channel equals this
				// brightness. Example: pixel max 128 with target (255,0,0) gives 128/255, and the
				// result is (128,0,0).
				double gray = Math.max(Math.max((pix[off] & 0x00ff0000) >> 16, (pix[off] & 0x0000ff00) >> 8), pix[off] & 0x000000ff);
				double r = Math.min((vertRGB[0][0]*bary[0] + vertRGB[1][0]*bary[1] + vertRGB[2][0]*bary[2])*255, 255);
				double g = Math.min((vertRGB[0][1]*bary[0] + vertRGB[1][1]*bary[1] + vertRGB[2][1]*bary[2])*255, 255);
				double b = Math.min((vertRGB[0][2]*bary[0] + vertRGB[1][2]*bary[1] + vertRGB[2][2]*bary[2])*255, 255);
				gray /= Math.max(r, Math.max(g, b));
				// The alpha channel of the original pixel is kept.
				pix[off] = (pix[off] & 0xff000000) + ((int)(gray * r) << 16)
					   + ((int)(gray * g) << 8) + (int)(gray * b);
				
				off++;
				for (l = 0; l < 3; l++) bary[l] += baryDelta[l];
			}
			// Copies each span's end pixels up to two pixels outward, clamped to the image width,
			// so the colored region reaches slightly past the triangle outline.
			off = yi*w;
			for (l = 1; l <= 2; l++) {
				if (scan.m_xa[j]-l >= 0) pix[off + scan.m_xa[j]-l] = pix[off + scan.m_xa[j]];
				if (scan.m_xe[j]+l < w)  pix[off + scan.m_xe[j]+l] = pix[off + scan.m_xe[j]];
			}
			yi++;
		}
		// Also copies one row below and one row above the triangle, using the x range of its last
		// span widened by two.
		if (scan.m_length >= 1) {
			yi = scan.m_ymin + scan.m_length;
			if (yi < h) {
				for (k = scan.m_xa[scan.m_length-1]-2; k <= scan.m_xe[scan.m_length-1]+2; k++) {
					if (k >= 0 && k < w) pix[yi*w + k] = pix[(yi-1)*w+k];
				}
			}
			yi = scan.m_ymin - 1;
			if (yi >= 0) {
				for (k = scan.m_xa[scan.m_length-1]-2; k <= scan.m_xe[scan.m_length-1]+2; k++) {
					if (k >= 0 && k < w) pix[yi*w + k] = pix[(yi+1)*w+k];
				}
			}
		}
	}

	// The pixels are modified in place and wrapped in a new image. The existing element texture
	// coordinates are kept.
	texture.setImage(Toolkit.getDefaultToolkit()
			 .createImage(new MemoryImageSource(w, h, pix, 0, w)));
	surface.setTexture(texture);
}




/** Calculate the discrete rotation at each vertex of some surface, that means the line integrals over the
* area associated to the vertex in dual subdivision.
* @param surface element set which rotation should be calculated. Must have an element based texture.
* @param fieldInd index of vector field from which rotation should be calculated.
* @param vertIndices vertex indices from surface on which only the rotations are of interest.
* @param out result vector where each entry contains the discrete rotation at the vertex given by the
* respective vertex index.
* @return out field with entries discrete rotations at each vertex.
*/
public static PdVector getVertexRotation(PgElementSet surface, int fieldInd, PiVector vertIndices,
					PdVector out) {

	if (surface == null) {
		PsDebug.warning("missing argument 'surface'");
		return null;
	}
	if (surface.getDimOfElements() != 3) {
		PsDebug.warning("'surface' not triangulated");
		return null;
	}
	if (surface.getNumVectorFields() > fieldInd && fieldInd >= 0) {
		if (surface.getVectorField(fieldInd).getBasedOn() != 1) {
			PsDebug.warning("not element based vector field index="+fieldInd);
			return null;
		}
	} else {
		PsDebug.warning("non-existent vector field index="+fieldInd);
		return null;
	}
	if (vertIndices == null) {
		PsDebug.warning("missing vertex indices");
		return null;
	}
	// Entry i of out belongs to vertex vertIndices[i], not to vertex i.
	int num = vertIndices.getSize();
	if (out == null) {
		out = new PdVector(num);
	}
	if (out.getSize() < num) out.setSize(num);
	PgVertexStar star = new PgVertexStar();
	PgVectorField vec = surface.getVectorField(fieldInd);
	PdVector edge = new PdVector(surface.getDimOfVertices());
	PdVector[] vert = surface.getVertices();
	PiVector[] elem = surface.getElements();
	int len, locind, element;
	PiVector elems;
	PiVector ind;
	for (int i = 0; i < num; i++) {
		double val = 0; // result for vertex
		star.makeVertexStar(surface, vertIndices.getEntry(i), -1);
		elems = star.getElement();
		ind = star.getVertexLocInd();
		len = elems.getSize();
		for (int j = 0; j < len; j++) {
			locind = ind.getEntry(j);
			element = elems.getEntry(j);
			// The edge opposite the center vertex runs from local index +1 to +2. Summing over the
			// star integrates the field along the link of the vertex.
			edge.sub(
				vert[elem[element].getEntry((locind+2)%3)],
				vert[elem[element].getEntry((locind+1)%3)]);
			val += PdVector.dot(edge, vec.getVector(element));
		}
		// For an open star, the two boundary half edges from the vertex to its first and last link
		// neighbours close the loop.
		if (! star.isClosed()) {
			// first half facet with boundary edge
			locind = ind.getEntry(0);
			element = elems.getEntry(0);
			edge.sub(	vert[elem[element].getEntry((locind+1)%3)],
					vert[vertIndices.getEntry(i)]
				);
			val += PdVector.dot(edge, vec.getVector(element));
			// second half facet with boundary edge
			locind = ind.getLastEntry();
			element = elems.getLastEntry();
			edge.sub(	vert[vertIndices.getEntry(i)],
					vert[elem[element].getEntry((locind+2)%3)]
				);
			val += PdVector.dot(edge, vec.getVector(element));
		}
		
		out.setEntry(i, val);
	}
	return out;
}


/** Calculate the discrete rotation at each vertex of some surface, that means the line integrals over the
* area associated to the vertex in dual subdivision.
* @param surface element set which rotation should be calculated. Must have an element based texture.
* @param fieldInd index of vector field from which rotation should be calculated.
* @return rotation field where each entry contains the discrete rotation at the respective vertex.
*/
public static PdVector getVertexRotation(PgElementSet surface, int fieldInd, PdVector out) {
	return getVertexRotation(surface, fieldInd, out, false, false);
}


/** Calculate the discrete rotation at each vertex of some surface, that means the line integrals over the
* area associated to the vertex in dual subdivision.
* @param surface element set which rotation should be calculated. Must have an element based texture.
* @param fieldInd index of vector field from which rotation should be calculated.
* @param out result vector where each entry contains the discrete rotation at the respective vertex.
* @param divArea true, if result should be divided by associated area.
* @return rotation field where each entry contains the discrete rotation at the respective vertex.
*/
public static PdVector getVertexRotation(PgElementSet surface, int fieldInd, PdVector out,
					boolean divArea, boolean gaussFalse) {
	if (surface == null) {
		PsDebug.warning("missing argument 'surface'");
		return null;
	}
	if (surface.getDimOfElements() != 3) {
		PsDebug.warning("'surface' not triangulated");
		return null;
	}
	if (surface.getNumVectorFields() > fieldInd && fieldInd >= 0) {
		if (surface.getVectorField(fieldInd).getBasedOn() != 1) {
			PsDebug.warning("not element based vector field index="+fieldInd);
			return null;
		}
	} else {
		PsDebug.warning("non-existent vector field index="+fieldInd);
		return null;
	}
	int num = surface.getNumVertices();
	if (out == null) {
		out = new PdVector(num);
	}
	if (out.getSize() < num) out.setSize(num);
	PgVertexStar star = new PgVertexStar();
	PgVectorField vec = surface.getVectorField(fieldInd);
	PdVector edge = new PdVector(surface.getDimOfVertices());
	PdVector[] vert = surface.getVertices();
	PiVector[] elem = surface.getElements();
	int len, locind, element;
	PiVector elems;
	PiVector ind;
	for (int i = 0; i < num; i++) {
		double val = 0; // result for vertex
		double area = 0; // associated area for this vertex
		star.makeVertexStar(surface, i, -1);
		elems = star.getElement();
		ind = star.getVertexLocInd();
		len = elems.getSize();
		for (int j = 0; j < len; j++) {
			locind = ind.getEntry(j);
			element = elems.getEntry(j);
			// The area is the sum of the full areas of the star's triangles. With divArea, a
			// vertex with no triangles divides by zero.
			if (divArea) area += surface.getAreaOfElement(element);
			edge.sub(
				vert[elem[element].getEntry((locind+2)%3)],
				vert[elem[element].getEntry((locind+1)%3)]);
			val += PdVector.dot(edge, vec.getVector(element));
		}
		// gaussFalse drops the boundary half edges, so open stars only sum the link edges.
		if (! star.isClosed() && ! gaussFalse) {
			// first half facet with boundary edge
			locind = ind.getEntry(0);
			element = elems.getEntry(0);
			edge.sub(	vert[elem[element].getEntry((locind+1)%3)],
					vert[i]);
			val += PdVector.dot(edge, vec.getVector(element));
			// second half facet with boundary edge
			locind = ind.getLastEntry();
			element = elems.getLastEntry();
			edge.sub(	vert[i],
					vert[elem[element].getEntry((locind+2)%3)]);
			val += PdVector.dot(edge, vec.getVector(element));
		}
		// Entries beyond num in a larger out vector are left unchanged.
		if (divArea) out.setEntry(i, val / area);
		else out.setEntry(i, val);
		
	}
	return out;
}

/** Calculates the discrete rotation of some vector field over each elements edge.
* @param surface triangulated element set which rotation should be calculated.
* Must have an element based texture.
* @param fieldInd index of vector field from which rotation should be calculated.
* @return field of vectors determining the
* discrete rotations for each element. For each element the edge associated to the first
* vertex is calculated as a line integral over the corresponding dual edge.
*/
public static PdVector[] getEdgeRotation(PgElementSet surface, int fieldInd, PdVector[] out) {
	return getEdgeRotation(surface, fieldInd, out, false, false);
}

/** Calculates the discrete rotation of some vector field over each elements edge.
* @param surface triangulated element set which rotation should be calculated.
* Must have an element based texture.
* @param fieldInd index of vector field from which rotation should be calculated.
* @return field of vectors determining the
* discrete rotations for each element. For each element the edge associated to the first
* vertex is calculated as a line integral over the corresponding dual edge.
*/
public static PdVector[] getEdgeRotation(PgElementSet surface, int fieldInd, PdVector[] out,
					 boolean divArea, boolean gaussFalse) {
	if (surface == null) {
		PsDebug.warning("missing argument 'surface'");
		return null;
	}
	if (surface.getDimOfElements() != 3) {
		PsDebug.warning("'surface' not triangulated");
		return null;
	}
	if (surface.getNumVectorFields() > fieldInd && fieldInd >= 0) {
		if (surface.getVectorField(fieldInd).getBasedOn() != 1) {
			PsDebug.warning("not element based vector field index="+fieldInd);
			return null;
		}
	} else {
		PsDebug.warning("non-existent vector field index="+fieldInd);
		return null;
	}
	int nume = surface.getNumElements();
	if (out == null || out.length != nume) out = new PdVector[nume];

	PgVectorField vf = surface.getVectorField(fieldInd);

	PgEdgeStar[]	edges = surface.makeEdgeStars();

	PdVector edge = new PdVector(surface.getDimOfVertices());
	PiVector[] elements = surface.getElements();
	PdVector[] vertices = surface.getVertices();

	int[] elemindex = new int[2];
	int[] vertexindex = new int[2];
	for (int i = 0; i < edges.length; i++) {
		int edgeVal = edges[i].getValence();
		double rot = 0;
		double area = 0;
		// Boundary edges with valence 1 get 0 unless gaussFalse is set. Interior edges sum the
		// contributions from both adjacent elements.
		for (int j = 0; j < 2 && j < edgeVal; j++) {
			elemindex[j] = edges[i].getElementInd(j);
			vertexindex[j] = edges[i].getNeighbourLocInd(j);
			if (divArea) area += surface.getAreaOfElement(elemindex[j]);
			if (edgeVal != 1 || gaussFalse) {
				// The edge is taken opposite the neighbour's local vertex, running from local
				// index +1 to +2, so both elements traverse the shared edge in their own
				// orientation.
				edge.sub(
					vertices[elements[elemindex[j]].getEntry((vertexindex[j]+2)%3)],
					vertices[elements[elemindex[j]].getEntry((vertexindex[j]+1)%3)]);
				rot -= PdVector.dot(edge, vf.getVector(elemindex[j]));
			}
		}
		for (int j = 0; j < 2 && j < edgeVal; j++) {
			// out[e] is created only when an edge touches element e. A passed-in array of matching
			// length keeps its existing vectors and their untouched entries.
			if (out[elemindex[j]] == null) out[elemindex[j]] = new PdVector(3);
			if (divArea)	out[elemindex[j]].setEntry(vertexindex[j], rot / area);
			else	out[elemindex[j]].setEntry(vertexindex[j], rot);
		}
	}

	// combine the edge values of each element into values at its vertices
	for (int i = 0; i < nume; i++) {
		double a = out[i].getEntry(0);
		double b = out[i].getEntry(1);
		double c = out[i].getEntry(2);
		out[i].setEntry(0, b + c - a);
		out[i].setEntry(1, a + c - b);
		out[i].setEntry(2, a + b - c);
	}
	return out;
}

/** Calculate the divergence at each vertex of a surface, that means the line integral over the
* area associated to the vertex in dual subdivision.
* @param surface triangulated element set which divergence should be calculated.
* Must have an element based texture.
* @param fieldInd index of vector field from which divergence should be calculated.
* @return divergence field where each entry correponds to the discrete divergence at the respective vertex.
*/
public static PdVector getVertexDivergence(PgElementSet surface, int fieldInd, PdVector out) {
	return getVertexDivergence(surface, fieldInd, out, false, false);
}

/** Calculate the divergence at each vertex of a surface, that means the line integral over the
* area associated to the vertex in dual subdivision.
* @param surface triangulated element set which divergence should be calculated.
* Must have an element based texture.
* @param fieldInd index of vector field from which the divergence should be calculated.
* @param divArea if true, the result is divided by associated area.
* @return divergence field where each entry correponds to the divergence of the respective vertex.
*/
public static PdVector getVertexDivergence(PgElementSet surface, int fieldInd, PdVector out,
					   boolean divArea, boolean gaussFalse) {
	if (surface == null) {
		PsDebug.warning("missing argument 'surface'");
		return null;
	}
	if (surface.getDimOfElements() != 3) {
		PsDebug.warning("'surface' not triangulated");
		return null;
	}
	if (surface.getNumVectorFields() > fieldInd && fieldInd >= 0) {
		if (surface.getVectorField(fieldInd).getBasedOn() != 1) {
			PsDebug.warning("not element based vector field index="+fieldInd);
			return null;
		}
	} else {
		PsDebug.warning("non-existent vector field index="+fieldInd);
		return null;
	}
	int num = surface.getNumVertices();
	if (out == null) {
		out = new PdVector(num);
	}
	if (out.getSize() < num) out.setSize(num);
	PgVertexStar star = new PgVertexStar();
	PgVectorField vec = surface.getVectorField(fieldInd);
	int dim = surface.getDimOfVertices();
	PdVector edge = new PdVector(dim);
	PdBaryDir edgebary = new PdBaryDir(3);
	PdVector[] vert = surface.getVertices();
	PiVector[] elem = surface.getElements();
	int len, locind, element;
	PiVector elems;
	PiVector ind;
	boolean	recalc = true;
	for (int i = 0; i < num; i++) {
		double val = 0; // result for vertex
		double area = 0; // area of associated dual polygon
		star.makeVertexStar(surface, i, -1);
		elems = star.getElement();
		ind = star.getVertexLocInd();
		len = elems.getSize();
		for (int j = 0; j < len; j++) {
			locind = ind.getEntry(j);
			element = elems.getEntry(j);
			// The opposite edge direction is rotated by -90 degrees inside the element, giving an
			// edge normal whose dot product with the element vector is the flux.
			edgebary.copyArray(PdBaryDir.TRIANGLE_EDGE[locind]);
			PwBary.rotateInElement	(	surface, element, edgebary,
							-Math.PI/2.0,
							edgebary, recalc);
			// recalc is true only for the very first rotation call in this method and false for
			// all later calls.
			recalc = false;
			PdBaryDir.getVector(	edge,
						edgebary,
						vert[elem[element].getEntry(0)],
						vert[elem[element].getEntry(1)],
						vert[elem[element].getEntry(2)]);
			val += PdVector.dot(edge, vec.getVector(element));
			area += surface.getAreaOfElement(element);
		}
		if (! star.isClosed() && ! gaussFalse) {
			// first half facet with boundary edge
			locind = ind.getEntry(0);
			element = elems.getEntry(0);
			// Boundary half edges: the direction from the vertex to its first or last link
			// neighbour, written as barycentric differences, is rotated the same way.
			edgebary.m_data[locind] = -1.0;
			edgebary.m_data[(locind+2)%3] = 0.0;
			edgebary.m_data[(locind+1)%3] = 1.0;
			PwBary.rotateInElement	(	surface, element, edgebary,
							-Math.PI/2.0,
							edgebary, recalc);
			PdBaryDir.getVector(	edge,
						edgebary,
						vert[elem[element].getEntry(0)],
						vert[elem[element].getEntry(1)],
						vert[elem[element].getEntry(2)]);

			val += PdVector.dot(edge, vec.getVector(element));
			// second half facet with boundary edge
			locind = ind.getLastEntry();
			element = elems.getLastEntry();
			edgebary.m_data[locind] = 1.0;
			edgebary.m_data[(locind+2)%3] = -1.0;
			edgebary.m_data[(locind+1)%3] = 0.0;
			PwBary.rotateInElement	(	surface, element, edgebary,
							-Math.PI/2.0,
							edgebary, recalc);
			PdBaryDir.getVector(	edge,
						edgebary,
						vert[elem[element].getEntry(0)],
						vert[elem[element].getEntry(1)],
						vert[elem[element].getEntry(2)]);
			val += PdVector.dot(edge, vec.getVector(element));
		}
		if (divArea) out.setEntry(i, val / area);
		else out.setEntry(i, val);
		
	}
	return out;
}

/** Calculates the discrete divergence of some vector field over each elements edge.
* @param surface triangulated element set which divergence should be calculated.
* Must have an element based texture.
* @param fieldInd index of vector field from which divergence should be calculated.
* @return field of 3-entry vectors where each correponds to the discrete divergence over
* each edges of the surface.
*/
public static PdVector[] getEdgeDivergence(PgElementSet surface, int fieldInd, PdVector[] out) {
	return getEdgeDivergence(surface, fieldInd, out, false, false);
}

/** Calculates the discrete divergence of some vector field over each elements edge.
* @param surface triangulated element set which divergence should be calculated.
* Must have an element based texture.
* @param fieldInd index of vector field from which divergence should be calculated.
* @return field of vectors determining the
* discrete divergencees for each element. For each element the edge associated to the first
* vertex is calculated as a line integral over the corresponding dual edge.
*/
public static PdVector[] getEdgeDivergence(PgElementSet surface, int fieldInd, PdVector[] out,
					   boolean divArea, boolean gaussFalse) {
	if (surface == null) {
		PsDebug.warning("missing argument 'surface'");
		return null;
	}
	if (surface.getDimOfElements() != 3) {
		PsDebug.warning("'surface' not triangulated");
		return null;
	}
	if (surface.getNumVectorFields() > fieldInd && fieldInd >= 0) {
		if (surface.getVectorField(fieldInd).getBasedOn() != 1) {
			PsDebug.warning("not element based vector field index="+fieldInd);
			return null;
		}
	} else {
		PsDebug.warning("non-existent vector field index="+fieldInd);
		return null;
	}
	int nume = surface.getNumElements();
	if (out == null || out.length != nume) out = new PdVector[nume];

	PgVectorField vf = surface.getVectorField(fieldInd);

	PgEdgeStar[]	edges = surface.makeEdgeStars();

	PdVector	edge 		= new PdVector(surface.getDimOfVertices());
	PdBaryDir	edgebary	= null;
	PiVector[]	elem		= surface.getElements();
	PdVector[]	vert		= surface.getVertices();

	int[] elemindex 	= new int[2];
	int[] vertexindex	= new int[2];
	int	  edgeVal;
	double	div;
	double	area;
	boolean	recalc = true;

	for (int i = 0; i < edges.length; i++) {
		edgeVal = edges[i].getValence();
		div = 0;
		area = 0;
		for (int j = 0; j < 2 && j < edgeVal; j++) {
			elemindex[j] = edges[i].getElementInd(j);
			vertexindex[j] = edges[i].getNeighbourLocInd(j);
			if (divArea) area += surface.getAreaOfElement(elemindex[j]);
			// The edge normal is only evaluated for interior edges, or for all edges when
			// gaussFalse is set. Boundary edges otherwise store 0.
			if (edgeVal > 1 || gaussFalse) {
				if (edgebary == null) edgebary = new PdBaryDir(3);
				edgebary.copyArray(PdBaryDir.TRIANGLE_EDGE[vertexindex[j]]);
				PwBary.rotateInElement	(	surface, elemindex[j], edgebary,
								-Math.PI/2.0,
								edgebary, recalc);
				recalc = false;
				PdBaryDir.getVector(	edge,
							edgebary,
							vert[elem[elemindex[j]].getEntry(0)],
							vert[elem[elemindex[j]].getEntry(1)],
							vert[elem[elemindex[j]].getEntry(2)]);
				div += PdVector.dot(edge, vf.getVector(elemindex[j]));
			}
		}
		for (int j = 0; j < 2 && j < edgeVal; j++) {
			if (out[elemindex[j]] == null) out[elemindex[j]] = new PdVector(3);
			if (divArea)	out[elemindex[j]].setEntry(vertexindex[j], div / area);
			else	 	out[elemindex[j]].setEntry(vertexindex[j], div);
		}
	}
	// Same edge-to-vertex recombination as in getEdgeRotation: vertex value = sum of the two
	// incident edges minus the opposite one.
	for (int i = 0; i < nume; i++) {
		double a = out[i].getEntry(0);
		double b = out[i].getEntry(1);
		double c = out[i].getEntry(2);
		out[i].setEntry(0, b + c - a);
		out[i].setEntry(1, a + c - b);
		out[i].setEntry(2, a + b - c);
	}
	return out;
}

/** Creates a point set of the critical points of the last coordinate of the vertices. */
protected static PgPointSet	createPointSetFromZMaxMinCrit(PgElementSet surface, Color min,
												Color other, Color max, double eps) {

	if (surface.getDimOfVertices() < 3) return null;

	// The last coordinate serves as height, so at least three coordinates are required.
	int maxIndex = surface.getDimOfVertices()-1;

	PgPointSet p = new PgPointSet(surface.getDimOfVertices());
	p.setModelMatrix(surface.getModelMatrix());
	p.assureVertexColors();
	p.showVertexColors(true);
	p.setName(PsConfig.getMessage(45058) + surface.getName());
	int numv = surface.getNumVertices();
	surface.assureVertexColors();
	PgVertexStar star = new PgVertexStar();
	PdVector[] vert = surface.getVertices();
	
	// Test points
	//creating points
	int numcrits = 0;
	PdVector point = new PdVector(surface.getDimOfVertices());
	double z, lower, higher;
	for (int i = 0; i < numv; i++) {
		if (i == 97) {
			System.err.println("");
		}
		star.makeVertexStar(surface, i, -1);
		PiVector link = star.getLink();
		// Only closed stars are tested, so boundary vertices are never reported.
		if (star.isClosed()) {
			z = vert[i].getEntry(maxIndex);
			lower = z - eps;
			higher = z + eps;
			//compare z-values of the link of the vertex star
			int num = link.getSize();
			boolean allbigger = true;
			boolean alllower = true;
			int numchanges = 0;
			int sign = 0;
			int firstsign = 0;
			// Neighbours within eps of z count as neither higher nor lower. The sign changes only
			// when a neighbour crosses to the other side of that band, walking around the link in
			// order.
			for (int j = 0; j < num; j++) {
				double z2 = vert[link.getEntry(j)].getEntry(maxIndex);
				if (z2 > lower) alllower = false;
				if (z2 < higher) allbigger = false;
				if (z2 > higher && sign < 0) {numchanges++; sign = 1;}
				else if (z2 < lower && sign > 0) {numchanges++; sign = -1;}
				else if (sign == 0) {
					if (z2 > higher) sign = 1;
					else if (z2 < lower) sign = -1;
					firstsign = sign;
				}
			}
			final int MIN = 3;
			// Counts the change across the wrap-around from the last neighbour back to the first.
			if (firstsign != sign) numchanges++;
			// All neighbours lower marks a maximum (" +", max color), all higher marks a minimum
			// (" -", min color), and at least MIN sign changes marks a saddle, named by its change
			// count.
			if (alllower || allbigger || numchanges >= MIN) {
				point.copy(vert[i]);
				if (alllower) point.setName(" +");
				else if (allbigger) point.setName(" -");
				else point.setName(" " + numchanges);
				p.addVertex(point);
				numcrits++;
			}
			// numcrits-1 is the index of the vertex just added to p.
			if (alllower) p.setVertexColor(numcrits-1, max);
			else if (allbigger) p.setVertexColor(numcrits-1, min);
			else if (numchanges >= MIN) {
				p.setVertexColor(numcrits-1, other);
				p.setVertex(numcrits-1, point);
			}
		}
	}
	return p;
}


/** Listen to the update event, which is either
* used by viewer/panel and rotation warning.
*/
public boolean update(Object event) {
	// A change of the vector field index recomputes the current field type, then forwards null to
	// the parent instead of the index event.
	if (event == m_vecindex) {
		setFieldType(getFieldType());
		return super.update(null);
	}
	return super.update(event);
}
 

}
