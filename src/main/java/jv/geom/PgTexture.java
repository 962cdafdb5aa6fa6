package jv.geom;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Image;

import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.velroLin.PsImage;

/**
 * Texture of a geometry: an image given by its file name, the parameter range [uMin,uMax]x[vMin,vMax]
 * of texture coordinates mapped onto the image, and options how the image is applied.
 */
public class PgTexture extends PsObject {
	/** Bounds of texture coordinates mapped onto the image. */
	public PuDouble m_uMin;
	public PuDouble m_vMin;
	public PuDouble m_uMax;
	public PuDouble m_vMax;
	/** File name of image, may be null. */
	protected String m_imageName;
	/** Loaded image, may be null. */
	protected transient Image m_image;
	/** Side of surface showing the texture: 0 both sides, 1 front, 2 back. */
	protected int m_textureSide;
	/** Periodicity: 0 none, 1 periodic in u, 2 periodic in v, 3 doubly periodic. */
	protected int m_periodic;
	/** Sampling filter of image, index of filter type. */
	protected int m_filterType;
	/** Blending mode of image with surface color. */
	protected int m_blendingMode;
	/** Flag whether the texture may be moved interactively. */
	protected boolean m_bEnabledMove;
	/** Number of repetitions of the image in width and height. */
	protected int m_widthTiling;
	protected int m_heightTiling;

	/** Constructor of a texture without image. */
	public PgTexture() {
		super();
		setName(PsConfig.getMessage(true, 24000, "Texture"));
		setTag(HAS_INFO_PANEL);
		m_uMin = new PuDouble("u-Min", this);
		m_vMin = new PuDouble("v-Min", this);
		m_uMax = new PuDouble("u-Max", this);
		m_vMax = new PuDouble("v-Max", this);
		if (getClass() == PgTexture.class)
			init();
	}

	/** Reset mapping and options to defaults; image and image name are kept. */
	public void init() {
		super.init();
		m_uMin.setDefBounds(-10., 10., .1, 1.);
		m_uMin.setDefValue(0.);
		m_uMin.init();
		m_vMin.setDefBounds(-10., 10., .1, 1.);
		m_vMin.setDefValue(0.);
		m_vMin.init();
		m_uMax.setDefBounds(-10., 10., .1, 1.);
		m_uMax.setDefValue(1.);
		m_uMax.init();
		m_vMax.setDefBounds(-10., 10., .1, 1.);
		m_vMax.setDefValue(1.);
		m_vMax.init();
		m_textureSide = 0;
		m_periodic = 3;
		m_filterType = 0;
		m_blendingMode = 0;
		m_bEnabledMove = false;
		m_widthTiling = 1;
		m_heightTiling = 1;
	}

	/** Handle changes of the bounds as change of this texture. */
	public boolean update(Object event) {
		if (event == m_uMin || event == m_vMin || event == m_uMax || event == m_vMax)
			return super.update(this);
		return super.update(event);
	}

	/** Get file name of image. */
	public String getImageName() {
		return m_imageName;
	}

	/** Set file name of image; the image is loaded by loadImage. */
	public void setImageName(String name) {
		m_imageName = name;
	}

	/** Get image, or null if not loaded. */
	public Image getImage() {
		return m_image;
	}

	/** Set image. */
	public void setImage(Image image) {
		m_image = image;
	}

	/**
	 * Load image from its file name and wait until it is loaded; comp observes the loading and
	 * may be null. Returns the image, or null on failure.
	 */
	public Image loadImage(Component comp) {
		if (m_imageName == null) {
			PsDebug.warning("missing image name");
			return null;
		}
		Image img = PsImage.getImage(m_imageName);
		if (comp == null)
			comp = PsConfig.getFrame();
		if (comp == null)
			comp = new Canvas();
		if (img == null || !PsImage.loadImage(comp, img)) {
			PsDebug.warning("failed to load image = " + m_imageName);
			return null;
		}
		m_image = img;
		return img;
	}

	/** Load image from its file name. Returns the image, or null on failure. */
	public Image loadImage() {
		return loadImage(null);
	}

	/** Get side of surface showing the texture: 0 both sides, 1 front, 2 back. */
	public int getTextureSide() {
		return m_textureSide;
	}

	/** Set side of surface showing the texture. */
	public void setTextureSide(int side) {
		m_textureSide = side;
	}

	/** Get periodicity: 0 none, 1 in u, 2 in v, 3 in both directions. */
	public int getPeriodic() {
		return m_periodic;
	}

	/** Set periodicity. */
	public void setPeriodic(int periodic) {
		m_periodic = periodic;
	}

	/** Get sampling filter type. */
	public int getFilterType() {
		return m_filterType;
	}

	/** Set sampling filter type. */
	public void setFilterType(int type) {
		m_filterType = type;
	}

	/** Get blending mode. */
	public int getBlendingMode() {
		return m_blendingMode;
	}

	/** Set blending mode. */
	public void setBlendingMode(int mode) {
		m_blendingMode = mode;
	}

	/** Inquire whether the texture may be moved interactively. */
	public boolean isEnabledMove() {
		return m_bEnabledMove;
	}

	/** Set whether the texture may be moved interactively. */
	public void setEnabledMove(boolean flag) {
		m_bEnabledMove = flag;
	}

	/** Get number of repetitions of the image in width. */
	public int getWidthTiling() {
		return m_widthTiling;
	}

	/** Get number of repetitions of the image in height. */
	public int getHeightTiling() {
		return m_heightTiling;
	}

	/** Set number of repetitions of the image in width and height. */
	public void setTiling(int width, int height) {
		m_widthTiling = width;
		m_heightTiling = height;
	}

	/** Clone texture; the image is shared. */
	public Object clone() {
		PgTexture clone = (PgTexture) super.clone();
		if (clone == null)
			return null;
		clone.m_uMin = (PuDouble) m_uMin.clone();
		clone.m_vMin = (PuDouble) m_vMin.clone();
		clone.m_uMax = (PuDouble) m_uMax.clone();
		clone.m_vMax = (PuDouble) m_vMax.clone();
		clone.m_uMin.setParent(clone);
		clone.m_vMin.setParent(clone);
		clone.m_uMax.setParent(clone);
		clone.m_vMax.setParent(clone);
		return clone;
	}
}
