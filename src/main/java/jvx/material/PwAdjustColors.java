/*
 * Adjusts the colors of a geometry's vertices, elements, element back faces, polygons, tetrahedra
 * or cubes from a set of slider values. setGeometry records which color arrays the geometry has
 * and how its tagged items are currently shown. Each slider change in update recomputes colors
 * from the arrays in m_geomSave, which this class only reads, and writes them into m_geom, so
 * moving a slider back restores earlier colors instead of compounding changes. close writes the
 * saved tagged-visibility flags back before handing over to the superclass.
 */
package jvx.material;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgTetraSet;
import jv.number.PuDouble;
import jv.project.PgGeometry;

import jvx.project.PjWorkshop;
import jvx.volume.PgCubeSet;

/**
 * Adjust Colors of Geometry.
 */
public class PwAdjustColors extends PjWorkshop {

	/**
	 * Mode values for setMode; update picks the HSB or RGB mapping from which slider fired, not
	 * from m_mode.
	 */
	public static final int RGB = 0;
	public static final int HSB = 1;

	protected int m_mode = RGB;

	/**
	 * Per-kind switches that decide which color arrays update rewrites; setGeometry clears all but
	 * the vertex switch, then sets each one from whether the geometry has that kind of color.
	 */
	protected boolean m_bModifyVertexColors = true;
	protected boolean m_bModifyElementColors = false;
	protected boolean m_bModifyElementBackColors = false;
	protected boolean m_bModifyPolygonColors = false;
	protected boolean m_bModifyTetrahedronColors = false;
	protected boolean m_bModifyCubeColors = false;
	
	/**
	 * Sliders for the HSB mapping: hue and brightness are added, saturation and contrast multiply.
	 */
	protected PuDouble m_brightness;
	protected PuDouble m_saturation;
	protected PuDouble m_hue;
	protected PuDouble m_contrast;
	/**
	 * When true, only items tagged with tag 1 receive new colors and the rest keep the colors
	 * already in m_geom; false rewrites whole arrays.
	 */
	protected boolean m_bSelectedOnly = false;

	/**
	 * Per-channel multipliers for the RGB mapping.
	 */
	protected PuDouble m_red;
	protected PuDouble m_green;
	protected PuDouble m_blue;
	
	/**
	 * Tagged-item visibility captured in setGeometry and written back by resetVisibility.
	 */
	protected boolean m_bSaveShowTaggedElements;
	protected boolean m_bSaveShowTaggedVertices;
	protected boolean m_bSaveShowTaggedEdges;
	protected boolean m_bSaveShowTaggedPolygons;
	protected boolean m_bSaveShowTaggedTetrahedra;
	protected boolean m_bSaveShowTaggedCubes;
	/**
	 * Empty constructor.
	 */
	public PwAdjustColors() {
		super("Brightness and Contrast");
		m_brightness = new PuDouble("Brightness", this);
		m_saturation = new PuDouble("Saturation", this);
		m_hue = new PuDouble("Hue", this);
		m_contrast = new PuDouble("Contrast", this);
		m_red = new PuDouble("Red", this);
		m_green = new PuDouble("Green", this);
		m_blue = new PuDouble("Blue", this);
		// Only the exact class initializes here, so an overriding init in a subclass does not run
		// before that subclass's own constructor has set its fields.
		if (this.getClass() == PwAdjustColors.class)
			init();
	}

	/**
	 * initialize workshop.
	 */
	public void init() {
		super.init();
		// Brightness and hue are offsets in [-1, 1] defaulting to 0; saturation, contrast and the
		// RGB factors are multipliers in [0, 10] defaulting to 1, so the defaults leave colors
		// unchanged apart from rounding through HSB.
		m_brightness.setDefBounds(-1., 1., 0.01, 0.1);
		m_brightness.setDefValue(0.);
		m_brightness.init();
		m_saturation.setDefBounds(0., 10., 0.01, 0.1);
		m_saturation.setDefValue(1.0);
		m_saturation.init();
		m_hue.setDefBounds(-1., 1., 0.01, 0.1);
		m_hue.setDefValue(0.);
		m_hue.init();
		m_contrast.setDefBounds(0., 10., 0.01, 0.1);
		m_contrast.setDefValue(1.0);
		m_contrast.init();
		m_red.setDefBounds(0., 10., 0.01, 0.1);
		m_red.setDefValue(1.0);
		m_red.init();
		m_green.setDefBounds(0., 10., 0.01, 0.1);
		m_green.setDefValue(1.0);
		m_green.init();
		m_blue.setDefBounds(0., 10., 0.01, 0.1);
		m_blue.setDefValue(1.0);
		m_blue.init();
	}
	
	/**
	 * Set geometry to be affected.
	 */
	public void setGeometry(PgGeometry geom) {
		super.setGeometry(geom);
		// The vertex switch is left out of this reset; it is only reassigned for type codes 30 to
		// 34 below.
		m_bModifyElementColors = m_bModifyElementBackColors = m_bModifyPolygonColors = m_bModifyTetrahedronColors = m_bModifyCubeColors = false;
		// Every type code in this list is cast to PgPointSet, so every one of them must be a point
		// set or subclass of it.
		if (geom.getType() == 30 ||
			geom.getType() == 31 ||
			geom.getType() == 32 ||
			geom.getType() == 33 ||
			geom.getType() == 34) {
			PgPointSet pointSet = (PgPointSet)geom;
			m_bModifyVertexColors = pointSet.hasVertexColors();
			m_bSaveShowTaggedVertices = pointSet.isShowingTaggedVertices();
		}
		if (geom.getType() == 33) {
			PgElementSet elSet = (PgElementSet)geom;
			m_bModifyElementColors = elSet.hasElementColors();
			m_bModifyElementBackColors = elSet.hasElementBackColors();
			m_bSaveShowTaggedElements = elSet.isShowingTaggedElements();
			m_bSaveShowTaggedEdges = elSet.isShowingTaggedEdges();
		}
		else if (geom.getType() == 32) {
			PgPolygonSet polySet = (PgPolygonSet)geom;
			m_bModifyPolygonColors = polySet.hasPolygonColors();
			m_bSaveShowTaggedPolygons = polySet.isShowingTaggedPolygons();
		}
		else if (geom.getType() == 34) {
			// An exact class check: any other class with type 34, including a subclass of
			// PgCubeSet, takes the tetrahedron branch and is cast to PgTetraSet.
			if (geom.getClass() == PgCubeSet.class) {
				PgCubeSet cubeSet = (PgCubeSet)geom;
				m_bModifyCubeColors = cubeSet.hasCubeColors();
				m_bSaveShowTaggedCubes = cubeSet.isShowingTaggedCubes();
			}
			else {
				PgTetraSet tetraSet = (PgTetraSet)geom;
				m_bModifyTetrahedronColors = tetraSet.hasTetraColors();
				m_bSaveShowTaggedTetrahedra = tetraSet.isShowingTaggedTetras();
			}
		}
	}
	
	/**
	 * Writes back the visibility flags saved by setGeometry, using the same type-code dispatch;
	 * m_geom is cast to PgPointSet for every type.
	 */
	protected void resetVisibility() {
		PgPointSet pointSet = (PgPointSet)m_geom;
		pointSet.showTaggedVertices(m_bSaveShowTaggedVertices);
		if (m_geom.getType() == 33) {
			PgElementSet elSet = (PgElementSet)m_geom;
			elSet.showTaggedElements(m_bSaveShowTaggedElements);
			elSet.showTaggedEdges(m_bSaveShowTaggedEdges);
		}
		else if (m_geom.getType() == 32) {
			PgPolygonSet polySet = (PgPolygonSet)m_geom;
			polySet.showTaggedPolygons(m_bSaveShowTaggedPolygons);
		}
		else if (m_geom.getType() == 34) {
			if (m_geom.getClass() == PgCubeSet.class) {
				PgCubeSet cubeSet = (PgCubeSet)m_geom;
				cubeSet.showTaggedCubes(m_bSaveShowTaggedCubes);
			}
			else {
				PgTetraSet tetraSet = (PgTetraSet)m_geom;
				tetraSet.showTaggedTetras(m_bSaveShowTaggedTetrahedra);
			}
		}
	}
	
	/**
	 * Restore visibility of tagged items and close workshop.
	 */
	public void close() {
		resetVisibility();
		// The geometry is refreshed so the restored visibility shows before the superclass closes
		// the workshop.
		m_geom.update(m_geom);
		super.close();
	}
	
	/**
	 * Update method.
	 */
	public boolean update(Object event) {
		// Any HSB slider recomputes all enabled color kinds at once from the current values of all
		// four HSB sliders.
		if (event == m_hue || event == m_brightness || event == m_saturation ||
			event == m_contrast) {
			// Both the switch and a fresh check on m_geom are needed: the switch reflects the
			// state at setGeometry, while colors may have been removed since.
			if (m_bModifyVertexColors && ((PgPointSet)m_geom).hasVertexColors()) {
				// Reading from m_geomSave rather than m_geom is what keeps repeated slider moves
				// from stacking on top of each other.
				Color[] newCol = modifyHSB(((PgPointSet)m_geomSave).getVertexColors(), 
										   (float)m_hue.getValue(), (float)m_saturation.getValue(),
										   (float)m_brightness.getValue(), (float)m_contrast.getValue());

				// Index i of newCol is used for vertex i of m_geom, so the saved and current
				// geometries must have the same vertex count and order.
				if (m_bSelectedOnly) {
					int nov = ((PgPointSet)m_geom).getNumVertices();
					for (int i = 0; i<nov; i++) {
						if (((PgPointSet)m_geom).hasTagVertex(i, 1))
							((PgPointSet)m_geom).setVertexColor(i, newCol[i]);
					}
				}
				else ((PgPointSet)m_geom).setVertexColors(newCol);
			}
			// Element, back, polygon, cube and tetra blocks repeat the vertex logic; each cast
			// holds because setGeometry only sets that switch for the matching type code.
			if (m_bModifyElementColors && ((PgElementSet)m_geom).hasElementColors()) {
				Color[] newCol = modifyHSB(((PgElementSet)m_geomSave).getElementColors(), 
										   (float)m_hue.getValue(), (float)m_saturation.getValue(),
										   (float)m_brightness.getValue(), (float)m_contrast.getValue());
				if (m_bSelectedOnly) {
					int noe = ((PgElementSet)m_geom).getNumElements();
					for (int i = 0; i<noe; i++) {
						if (((PgElementSet)m_geom).hasTagElement(i, 1))
							((PgElementSet)m_geom).setElementColor(i, newCol[i]);
					}
				}
				else ((PgElementSet)m_geom).setElementColors(newCol);
			}
			if (m_bModifyElementBackColors && ((PgElementSet)m_geom).hasElementBackColors()) {
				Color[] newCol = modifyHSB(((PgElementSet)m_geomSave).getElementBackColors(), 
										   (float)m_hue.getValue(), (float)m_saturation.getValue(),
										   (float)m_brightness.getValue(), (float)m_contrast.getValue());
				if (m_bSelectedOnly) {
					int noe = ((PgElementSet)m_geom).getNumElements();
					for (int i = 0; i<noe; i++) {
						if (((PgElementSet)m_geom).hasTagElement(i, 1))
							((PgElementSet)m_geom).setElementBackColor(i, newCol[i]);
					}
				}
				else ((PgElementSet)m_geom).setElementBackColors(newCol);
			}
			if (m_bModifyPolygonColors && ((PgPolygonSet)m_geom).hasPolygonColors()) {
				Color[] newCol = modifyHSB(((PgPolygonSet)m_geomSave).getPolygonColors(), 
										   (float)m_hue.getValue(), (float)m_saturation.getValue(),
										   (float)m_brightness.getValue(), (float)m_contrast.getValue());
				if (m_bSelectedOnly) {
					int nop = ((PgPolygonSet)m_geom).getNumPolygons();
					for (int i = 0; i<nop; i++) {
						if (((PgPolygonSet)m_geom).hasTagPolygon(i, 1))
							((PgPolygonSet)m_geom).setPolygonColor(i, newCol[i]);
					}
				}
				else ((PgPolygonSet)m_geom).setPolygonColors(newCol);
			}
			if (m_bModifyCubeColors && ((PgCubeSet)m_geom).hasCubeColors()) {
				Color[] newCol = modifyHSB(((PgCubeSet)m_geomSave).getCubeColors(), 
										   (float)m_hue.getValue(), (float)m_saturation.getValue(),
										   (float)m_brightness.getValue(), (float)m_contrast.getValue());
				if (m_bSelectedOnly) {
					int noc = ((PgCubeSet)m_geom).getNumCubes();
					for (int i = 0; i<noc; i++) {
						if (((PgCubeSet)m_geom).hasTagCube(i, 1))
							((PgCubeSet)m_geom).setCubeColor(i, newCol[i]);
					}
				}
				else ((PgCubeSet)m_geom).setCubeColors(newCol);
			}
			if (m_bModifyTetrahedronColors && ((PgTetraSet)m_geom).hasTetraColors()) {
				Color[] newCol = modifyHSB(((PgTetraSet)m_geomSave).getTetraColors(), 
										   (float)m_hue.getValue(), (float)m_saturation.getValue(),
										   (float)m_brightness.getValue(), (float)m_contrast.getValue());
				if (m_bSelectedOnly) {
					int noe = ((PgTetraSet)m_geom).getNumTetras();
					for (int i = 0; i<noe; i++) {
						if (((PgTetraSet)m_geom).hasTagTetra(i, 1))
							((PgTetraSet)m_geom).setTetraColor(i, newCol[i]);
					}
				}
				else ((PgTetraSet)m_geom).setTetraColors(newCol);
			}
			
			// One geometry update after all kinds are rewritten, and its result becomes the return
			// value of this method.
			return m_geom.update(null);
		}
		
		else if (event == m_red || event == m_green || event == m_blue) {
			if (m_bModifyVertexColors && ((PgPointSet)m_geom).hasVertexColors()) {
				Color[] newCol = modifyRGB(((PgPointSet)m_geomSave).getVertexColors(), 
										   m_red.getValue(), m_green.getValue(),
										   m_blue.getValue());

				if (m_bSelectedOnly) {
					int nov = ((PgPointSet)m_geom).getNumVertices();
					for (int i = 0; i<nov; i++) {
						if (((PgPointSet)m_geom).hasTagVertex(i, 1))
							((PgPointSet)m_geom).setVertexColor(i, newCol[i]);
					}
				}
				else ((PgPointSet)m_geom).setVertexColors(newCol);
			}
			if (m_bModifyElementColors && ((PgElementSet)m_geom).hasElementColors()) {
				Color[] newCol = modifyRGB(((PgElementSet)m_geomSave).getElementColors(), 
										   m_red.getValue(), m_green.getValue(),
										   m_blue.getValue());
				if (m_bSelectedOnly) {
					int noe = ((PgElementSet)m_geom).getNumElements();
					for (int i = 0; i<noe; i++) {
						if (((PgElementSet)m_geom).hasTagElement(i, 1))
							((PgElementSet)m_geom).setElementColor(i, newCol[i]);
					}
				}
				else ((PgElementSet)m_geom).setElementColors(newCol);
			}
			if (m_bModifyElementBackColors && ((PgElementSet)m_geom).hasElementBackColors()) {
				Color[] newCol = modifyRGB(((PgElementSet)m_geomSave).getElementBackColors(), 
										   m_red.getValue(), m_green.getValue(),
										   m_blue.getValue());
				if (m_bSelectedOnly) {
					int noe = ((PgElementSet)m_geom).getNumElements();
					for (int i = 0; i<noe; i++) {
						if (((PgElementSet)m_geom).hasTagElement(i, 1))
							((PgElementSet)m_geom).setElementBackColor(i, newCol[i]);
					}
				}
				else ((PgElementSet)m_geom).setElementBackColors(newCol);
			}
			if (m_bModifyPolygonColors && ((PgPolygonSet)m_geom).hasPolygonColors()) {
				Color[] newCol = modifyRGB(((PgPolygonSet)m_geomSave).getPolygonColors(), 
										   m_red.getValue(), m_green.getValue(),
										   m_blue.getValue());
				if (m_bSelectedOnly) {
					int nop = ((PgPolygonSet)m_geom).getNumPolygons();
					for (int i = 0; i<nop; i++) {
						if (((PgPolygonSet)m_geom).hasTagPolygon(i, 1))
							((PgPolygonSet)m_geom).setPolygonColor(i, newCol[i]);
					}
				}
				else ((PgPolygonSet)m_geom).setPolygonColors(newCol);
			}
			if (m_bModifyCubeColors && ((PgCubeSet)m_geom).hasCubeColors()) {
				Color[] newCol = modifyRGB(((PgCubeSet)m_geomSave).getCubeColors(), 
										   m_red.getValue(), m_green.getValue(),
										   m_blue.getValue());
				if (m_bSelectedOnly) {
					int noc = ((PgCubeSet)m_geom).getNumCubes();
					for (int i = 0; i<noc; i++) {
						if (((PgCubeSet)m_geom).hasTagCube(i, 1))
							((PgCubeSet)m_geom).setCubeColor(i, newCol[i]);
					}
				}
				else ((PgCubeSet)m_geom).setCubeColors(newCol);
			}
			if (m_bModifyTetrahedronColors && ((PgTetraSet)m_geom).hasTetraColors()) {
				Color[] newCol = modifyRGB(((PgTetraSet)m_geomSave).getTetraColors(), 
										   m_red.getValue(), m_green.getValue(),
										   m_blue.getValue());
				if (m_bSelectedOnly) {
					int noe = ((PgTetraSet)m_geom).getNumTetras();
					for (int i = 0; i<noe; i++) {
						if (((PgTetraSet)m_geom).hasTagTetra(i, 1))
							((PgTetraSet)m_geom).setTetraColor(i, newCol[i]);
					}
				}
				else ((PgTetraSet)m_geom).setTetraColors(newCol);
			}
			
			return m_geom.update(null);
		}

		// Events that are not one of these sliders go to the workshop superclass.
		return super.update(event);
	}

	/**
	 * Set mode.
	 */
	public void setMode(int mode)	{
		// Only stored; nothing in this class reads it back except getMode.
		m_mode = mode;
	}

	/**
	 * Get mode.
	 */
	public int getMode() {
		return m_mode;
	}
	
	/**
	 * HSB color mapping.
	 */
	static public Color [] modifyHSB(Color [] col, double hueSummand, 
									double saturationFactor, double brightnessSummand,
									double contrastFactor) {
		// Returns a new array and leaves col untouched. Example: (200, 100, 100) gives hue 0,
		// saturation 0.5, brightness 0.784; with saturation factor 2, contrast 1.5, brightness
		// +0.1 and hue -0.25, saturation is clamped to 1, brightness becomes 0.926 + 0.1 = 1.026
		// and is clamped to 1, and hue -0.25 wraps to 0.75.
		int numColors = col.length;
		Color colNew[] = new Color[numColors];
		float [] hsb;
		for (int i = 0; i<numColors; i++) {
			hsb = Color.RGBtoHSB(col[i].getRed(), col[i].getGreen(), 
							     col[i].getBlue(), null);
			// Check for range violation.
			hsb[1] *= saturationFactor;
			if (hsb[1] > 1.) {
				hsb[1] = 1.f;
			}

			// Check for range violation.
			hsb[2] = (hsb[2] - 0.5f) * (float)contrastFactor + 0.5f;
			hsb[2] += (float)brightnessSummand;
			if (hsb[2] > 1.) {
				hsb[2] = 1.f;
			}
			if (hsb[2] < 0.) {
				hsb[2] = 0.f;
			}
			// Hue is cyclic, so it wraps into [0, 1) instead of being clamped; the loops handle
			// offsets larger than one turn.
			hsb[0] += hueSummand;
			while (hsb[0] < 0) {
				hsb[0]++;
			}
			while (hsb[0] >= 1.) {
				hsb[0]--;
			}
			// Color(int) builds an opaque color, so any alpha in the input is dropped.
			colNew[i] = new Color(Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]));
		}
		return colNew;
	}

	/**
	 * RGB color mapping.
	 */
	static public Color [] modifyRGB(Color [] col, double redFactor, 
									double greenFactor, double blueFactor) {
		// Each channel is multiplied, clamped at 255 and truncated. Example: (200, 100, 50) with
		// factors 1.5, 1 and 0.5 gives 300 clamped to 255, then 100 and 25. Like modifyHSB, the
		// result is a new array of opaque colors.
		int numColors = col.length;
		Color colNew[] = new Color[numColors];

		for (int i = 0; i<numColors; i++) {
			double red = col[i].getRed();
			red *= redFactor;
			if (red > 255) {
				red = 255;
			}
			double green = col[i].getGreen();
			green *= greenFactor;
			if (green > 255) {
				green = 255;
			}
			double blue = col[i].getBlue();
			blue *= blueFactor;
			if (blue > 255) {
				blue = 255;
			}
			colNew[i] = new Color((int)red, (int)green, (int)blue);
		}
		return colNew;
	}


}
