package jv.project;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuItem;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jv.number.PdColor;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUtil;
import jv.velroLin.PsMethodMenu;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsGeometryInfo;
import jv.rsrc.PsJavaView;
import jv.vecmath.P_Vector;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Base of all geometries. Keeps name, author and geometry info, display flags, seven label types
 * and the optional model and ambient matrices, and hands them to a display in paint.
 * m_ambientMatrix and m_ambientInvMatrix are either both null or both set.
 */
public abstract class PgGeometry extends PsObject implements PgGeometryIf {
	protected String m_version = "0.10";
	protected String m_versionType = "dump";

	protected String m_title;

	/** Info about authors and ownership of this geometry. */
	protected PsAuthorInfo m_authorInfo;

	/** Info about geometry, origin links etc. */
	protected PsGeometryInfo m_geometryInfo;

	/**
	 * Type or class of geometry.
	 * 
	 * @see jv.rsrc.PsGeometryInfo
	 */
	protected int m_geomType;

	/** State bits like show bounding box etc. */
	protected BitSet m_state;

	/** Dimension of the Euclidean space in which only the vertices are living. */
	protected int m_dim;

	/**
	 * Dimension of the elements respectively their polygons. This is only used
	 * internally and might not be maintained correctly. Don't ask it.
	 */
	protected int m_dimOfSimplex;

	/** Flag whether this Geometry should be shown or not */
	protected boolean m_bShowing;

	/** Flag whether to display title of geometry. */
	protected boolean m_bShowTitle;

	/** Flag whether to display name of geometry. */
	protected boolean m_bShowName;

	/** Flag whether to show bounding box. */
	protected boolean m_bShowBndBox;

	/** Flag whether to show center position. */
	protected boolean m_bShowCenter;

	/** Center of object. */
	protected PdVector m_center;

	/** Model of the ambient space in which this geometry is displayed. */
	protected int m_ambientSpace;

	/** Mode of projection of this geometry from the ambient space. */
	protected int m_ambientProj;

	/**
	 * Position of geometry. If this reference is not null it contains a 4x4
	 * matrix for modeling transform of this geometry i.e. each vertex of this
	 * geometry will be transformed according to this matrix before passed to
	 * the viewer.
	 */
	protected PdMatrix m_modelMatrix;

	/**
	 * If this reference is not null it contains a (dim+1)x(dim+1) matrix for
	 * transforming this geometry from Euclidean space to the ambient space.
	 */
	protected PdMatrix m_ambientMatrix;

	/**
	 * If this reference is not null it contains a (dim+1)x(dim+1) matrix for
	 * transforming this geometry from the ambient space to Euclidean space.
	 */
	protected PdMatrix m_ambientInvMatrix;

	/**
	 * Reference to all menus (real menu objects not the menu descriptions
	 * objects) which are filled for geometry type and already used.
	 */
	protected transient Hashtable m_filledMenus;

	/** Reference to all displays in which this geometry is currently shown. */
	protected transient Vector m_displayList;

	/** Labeling parameters */
	protected PiVector[] m_labelAttribute;
	/**
	 * Together with m_labelAttribute these hold one entry per label type, seven in all. The loops
	 * over 7 in getJvx, setJvx and copy depend on that length.
	 */
	protected Color[] m_labelColor;
	protected PdVector m_labelSize;
	protected PiVector m_labelStyle;
	protected String[] m_labelFont;

	/** Flag indicating whether instance sharing is enabled. */
	protected boolean m_bInstanceSharing = false;

	// ---------------------------------------------------
	// ---------------- Methods ----------------
	// ---------------------------------------------------

	/** Constructor. */
	public PgGeometry() {
		super();
		m_geomType = -1;
		m_ambientSpace = 3;
		m_ambientProj = 0;
		m_modelMatrix = null;
		m_bShowing = true;
		m_filledMenus = null;
		m_displayList = null;
		m_center = null;
		// The label arrays must exist before the setters below run, since every setter writes into
		// them. There are seven attribute vectors of five entries each.
		m_labelAttribute = PiVector.realloc(null, 7, 5);
		m_labelColor = new Color[7];
		m_labelSize = new PdVector(7);
		m_labelStyle = new PiVector(7);
		m_labelFont = new String[7];
		// Label types 0 to 4 take size and style from the first font, types 5 and 6 from the
		// second.
		Font fontFixed = PsConfig.getFont(1);
		Font fontHeader2 = PsConfig.getFont(3);
		// default label attributes of the seven label types:
		// x offset, y offset, horizontal and vertical adjustment, font
		setLabelAttribute(0, 0, 0, 0, 0, 1);
		setLabelColor(0, Color.black);
		setLabelSize(0, fontFixed.getSize());
		setLabelStyle(0, fontFixed.getStyle());
		setLabelAttribute(1, 4, 4, 0, 0, 1);
		setLabelColor(1, Color.black);
		setLabelSize(1, fontFixed.getSize());
		setLabelStyle(1, fontFixed.getStyle());
		setLabelAttribute(2, 4, 4, 0, 0, 1);
		setLabelColor(2, Color.black);
		setLabelSize(2, fontFixed.getSize());
		setLabelStyle(2, fontFixed.getStyle());
		setLabelAttribute(3, 0, 0, 1, 1, 1);
		setLabelColor(3, Color.orange);
		setLabelSize(3, fontFixed.getSize());
		setLabelStyle(3, fontFixed.getStyle());
		setLabelAttribute(4, 0, 0, 0, 0, 1);
		setLabelColor(4, Color.orange);
		setLabelSize(4, fontFixed.getSize());
		setLabelStyle(4, fontFixed.getStyle());

		// The two last label types use the second font and font entry 3 instead of 1.
		setLabelAttribute(5, 4, 4, 0, 0, 3);
		setLabelColor(5, Color.black);
		setLabelSize(5, fontHeader2.getSize());
		setLabelStyle(5, fontHeader2.getStyle());

		setLabelAttribute(6, 4, 4, 0, 0, 3);
		setLabelColor(6, Color.black);
		setLabelSize(6, fontHeader2.getSize());
		setLabelStyle(6, fontHeader2.getStyle());
	}

	public PgGeometry(int aDim) {
		// this() runs first so the label arrays and the ambient space default exist. Since m_dim
		// starts at 0, an aDim of 0 makes setDimOfVertices return early and the ambient space
		// keeps the 3 set by the constructor. Any other value resets it through
		// setDefaultAmbientSpace.
		this();
		setDimOfVertices(aDim);
	}

	/** Initializes this instance to a valid stage. */
	@Override
	public void init() {
		// Only the showing, bounding box, center and title flags are reset; the name flag, labels,
		// matrices and infos keep their values.
		super.init();
		m_bShowing = true;
		m_bShowBndBox = false;
		m_bShowCenter = false;
		m_bShowTitle = false;
	}

	// ---------------------------------------------------------------------
	// instance sharing
	// ---------------------------------------------------------------------

	/** Inquiry whether instance sharing is enabled. */
	@Override
	public boolean isEnabledInstanceSharing() {
		return m_bInstanceSharing;
	}

	/** Activation or deactivation of instance sharing of this geometry. */
	@Override
	public void setEnabledInstanceSharing(boolean flag) {
		m_bInstanceSharing = flag;
	}

	// ---------------------------------------------------------------------
	// info objects
	// ---------------------------------------------------------------------

	/**
	 * Get author info of this geometry as stored object, but not as clone.
	 * Modifying data of author info will modify data of this geometry.
	 */
	@Override
	public PsAuthorInfo getAuthorInfo() {
		return m_authorInfo;
	}

	/**
	 * Set author info of this geometry. This object holds info about the
	 * creator of the geometry and different kinds of legal texts. For easy
	 * manipulation of internal data this method copies argument and does not
	 * just store a reference. A null argument resets the stored info.
	 */
	@Override
	public void setAuthorInfo(PsAuthorInfo authorInfo) {
		// A null argument clears the existing info in place rather than dropping it, so a
		// reference obtained from getAuthorInfo sees the reset. A non-null argument is copied into
		// the owned object, which is created on first use.
		if (authorInfo == null) {
			if (m_authorInfo != null)
				m_authorInfo.init();
			return;
		}
		if (m_authorInfo == null)
			m_authorInfo = new PsAuthorInfo();
		m_authorInfo.copy(authorInfo);
	}

	/**
	 * Get author infos of this geometry as stored object, but not as clone.
	 * Modifying data of author info will modify data of this geometry.
	 */
	@Override
	public PsAuthorInfo getAuthors() {
		return m_authorInfo;
	}

	/**
	 * Set author info of this geometry. Makes only reference of argument and
	 * does not copy it. Changing data of argument will thus also change
	 * internal data.
	 */
	@Override
	public void setAuthors(PsAuthorInfo author) {
		// Unlike setAuthorInfo, this shares the argument and also accepts null, which removes the
		// info.
		m_authorInfo = author;
	}

	/** Get high level summary of this geometry. */
	@Override
	public PsGeometryInfo getGeometryInfo() {
		return m_geometryInfo;
	}

	/**
	 * Set high level summary of this geometry. For easy manipulation of
	 * internal data this method copies argument and does not just store a
	 * reference.
	 */
	@Override
	public void setGeometryInfo(PsGeometryInfo geometryInfo) {
		// Unlike setAuthorInfo, null drops the reference here. A non-null argument is copied into
		// the existing object or cloned on first use, so the caller's object is not stored.
		if (geometryInfo == null) {
			m_geometryInfo = null;
			return;
		}
		if (m_geometryInfo != null)
			m_geometryInfo.copy(geometryInfo);
		else
			m_geometryInfo = (PsGeometryInfo) geometryInfo.clone();
	}

	/**
	 * Get type or class of geometry.
	 * 
	 * @see jv.rsrc.PsGeometryInfo
	 */
	@Override
	public int getType() {
		return m_geomType;
	}

	/** Set type or class of geometry. */
	@Override
	public void setType(int type) {
		m_geomType = type;
	}

	// ---------------------------------------------------------------------
	// identification
	// ---------------------------------------------------------------------

	/** Get version of geometry. */
	@Override
	public String getVersion() {
		return m_version;
	}

	/** Set version of geometry. */
	@Override
	public void setVersion(String version) {
		m_version = version;
	}

	/** Get version type of geometry. */
	@Override
	public String getVersionType() {
		return m_versionType;
	}

	/** Set version type of geometry. */
	@Override
	public void setVersionType(String versionType) {
		m_versionType = versionType;
	}

	/** Get Title of geometry. */
	@Override
	public String getTitle() {
		return m_title;
	}

	/** Set Title of geometry. */
	@Override
	public void setTitle(String title) {
		m_title = title;
	}

	// ---------------- size of geometry ----------------------

	/** Get length of the diagonal of the bounding box. */
	@Override
	public double getDiameter() {
		// With the default getBounds both corners are zero, so the diameter is 0; a null box also
		// yields 0.
		PdVector[] bndBox = this.getBounds();
		if (bndBox == null)
			return 0.0;
		else
			return PdVector.dist(bndBox[0], bndBox[1]);
	}

	/** Bounding box of geometry. */
	@Override
	public PdVector[] getBounds() {
		// This default always has three coordinates regardless of m_dim, while getAmbientBounds
		// uses m_dim.
		PdVector[] bndBox = new PdVector[2];
		bndBox[0] = new PdVector(3);
		bndBox[1] = new PdVector(3);
		return bndBox;
	}

	/** Bounding box of geometry in ambient space. */
	@Override
	public PdVector[] getAmbientBounds() {
		PdVector[] bndBox = new PdVector[2];
		bndBox[0] = new PdVector(m_dim);
		bndBox[1] = new PdVector(m_dim);
		return bndBox;
	}

	// ---------------- modeling maniplulation --------

	/** Get center of geometry. */
	@Override
	public PdVector getCenter() {
		// Created lazily as a zero vector of m_dim coordinates. The stored vector is returned, so
		// changing it changes the center.
		if (m_center == null)
			m_center = new PdVector(m_dim);
		return m_center;
	}

	/** Set center of geometry. */
	@Override
	public void setCenter(PdVector center) {
		// A non-null argument is copied into the own vector, created with m_dim coordinates; null
		// removes the center.
		if (center == null) {
			m_center = null;
			return;
		}
		if (m_center == null)
			m_center = new PdVector(m_dim);
		m_center.copy(center);
	}

	// -------------- Interface state -------------------

	/** Query whether the given panel is available for this geometry. */
	@Override
	public boolean isConfigurable(int panel) {
		// A panel counts as available when this object carries a tag with the same number.
		return hasTag(panel);
	}

	/** Get dimension of simplex. */
	@Override
	public int getDimOfSimplex() {
		return m_dimOfSimplex;
	}

	/** Set maximal dimension of simplices. */
	@Override
	public void setDimOfSimplex(int dim) {
		m_dimOfSimplex = dim;
	}

	// ---------------------------------------------------------------------
	// settings
	// ---------------------------------------------------------------------

	/**
	 * Get settings only of this geometry including info about its name, author
	 * and ownership, display flags, labels and matrices, but without vertices
	 * and elements.
	 */
	@Override
	public PgJvxSrc getJvx() {
		// create and fill geometry instance
		PgJvxSrc jvx = new PgJvxSrc();
		// jvx is a new object, and its setters copy author info, geometry info, center and
		// matrices, so later changes to jvx do not reach this geometry.
		jvx.setName(this.getName());
		jvx.setVersion(this.getVersion());
		jvx.setVersionType(this.getVersionType());
		jvx.setTitle(this.getTitle());

		jvx.setAuthorInfo(getAuthorInfo());
		jvx.setGeometryInfo(this.getGeometryInfo());
		// setDimOfVertices resets ambient space and projection to defaults, so the ambient values
		// are set only after it, at the end.
		jvx.setDimOfVertices(this.getDimOfVertices());
		jvx.setDimOfSimplex(this.getDimOfSimplex());
		jvx.setVisible(this.isVisible());
		jvx.showBndBox(this.isShowingBndBox());
		jvx.showCenter(this.isShowingCenter());
		jvx.setCenter(m_center);
		jvx.showName(this.isShowingName());
		jvx.showTitle(this.isShowingTitle());
		PiVector.copy(jvx.m_labelAttribute, 0, m_labelAttribute, 0,
				m_labelAttribute.length);
		PdColor.copy(jvx.m_labelColor, 0, m_labelColor, 0, m_labelColor.length);
		jvx.m_labelSize.copy(m_labelSize);
		jvx.m_labelStyle.copy(m_labelStyle);
		for (int i = 0; i < 7; i++)
			jvx.m_labelFont[i] = m_labelFont[i];
		jvx.setAmbientProjection(getAmbientProjection());
		jvx.setAmbientSpace(getAmbientSpace());
		// hasAmbientMatrix and hasModelMatrix are checked first because the getters would lazily
		// create identity matrices on this geometry.
		if (hasAmbientMatrix())
			jvx.setAmbientMatrix(getAmbientMatrix(), getAmbientInvMatrix());
		else
			jvx.setAmbientMatrix(null, null);
		if (this.hasModelMatrix())
			jvx.setModelMatrix(this.getModelMatrix());
		else
			jvx.setModelMatrix(null);
		return jvx;
	}

	/**
	 * Set all settings for this geometry including info about its name, author
	 * and ownership, display flags, labels and matrices, but excluding
	 * vertices and elements.
	 */
	@Override
	public void setJvx(PgJvxSrc src) {
		// get settings from source geometry
		if (src == null) {
			PsDebug.warning("Argument is null.");
			return;
		}
		// init runs first so the display flags start from their reset values.
		init();
		this.setName(src.getName());
		this.setVersion(src.getVersion());
		this.setVersionType(src.getVersionType());
		this.setTitle(src.getTitle());

		this.setAuthorInfo(src.getAuthorInfo());
		this.setGeometryInfo(src.getGeometryInfo());
		this.setDimOfSimplex(src.getDimOfSimplex());
		// Must precede setCenter and the ambient settings. It resizes the center and any ambient
		// matrices and resets ambient space and projection to defaults for the new dimension,
		// which would otherwise overwrite the source values.
		this.setDimOfVertices(src.getDimOfVertices());
		this.setVisible(src.isVisible());
		this.showBndBox(src.isShowingBndBox());
		this.showCenter(src.isShowingCenter());
		this.setCenter(src.m_center);
		this.showName(src.isShowingName());
		this.showTitle(src.isShowingTitle());
		PiVector.copy(this.m_labelAttribute, 0, src.m_labelAttribute, 0,
				src.m_labelAttribute.length);
		PdColor.copy(this.m_labelColor, 0, src.m_labelColor, 0,
				src.m_labelColor.length);
		this.m_labelSize.copy(src.m_labelSize);
		this.m_labelStyle.copy(src.m_labelStyle);
		for (int i = 0; i < 7; i++)
			this.m_labelFont[i] = src.m_labelFont[i];

		this.setAmbientProjection(src.getAmbientProjection());
		this.setAmbientSpace(src.getAmbientSpace());
		// Checking src first keeps the getters from creating identity matrices on the source.
		if (src.hasAmbientMatrix())
			this.setAmbientMatrix(src.getAmbientMatrix(),
					src.getAmbientInvMatrix());
		else
			this.setAmbientMatrix(null, null);

		// take model matrix to new geometry
		if (src.hasModelMatrix())
			this.setModelMatrix(src.getModelMatrix());
		else
			this.setModelMatrix(null);
	}

	// ---------------------------------------------------------------------
	// basics
	// ---------------------------------------------------------------------

	/** Returns string representation of geometry. */
	public String toString() {
		StringBuffer strBuf = new StringBuffer("");
		strBuf.append(super.toString());
		strBuf.append("\t ******* PgGeometry ***********\n");
		strBuf.append("\t " + PsConfig.getMessage(33036) + " = " + getTitle()
				+ "\n");
		strBuf.append("\t " + PsConfig.getMessage(33037) + ":\n");
		if (m_displayList != null) {
			int numDisp = m_displayList.size();
			for (int i = 0; i < numDisp; i++) {
				PvDisplayIf display = (PvDisplayIf) m_displayList.elementAt(i);
				strBuf.append("\t\t " + PsConfig.getMessage(33038) + "["
						+ String.valueOf(i) + "] = " + display.getName() + "\n");
			}
		} else
			strBuf.append("\t\t " + PsConfig.getMessage(33039) + "\n");
		strBuf.append("\t " + PsConfig.getMessage(33040) + ": m_dim = " + m_dim
				+ "\n");
		return strBuf.toString();
	}

	/** Object creation and cloning. */
	@Override
	public Object clone() {
		// The mutable members below are replaced by clones so the clone does not share them with
		// this geometry.
		PgGeometry clone = (PgGeometry) super.clone();
		if (clone == null)
			return null;
		if (m_state != null)
			clone.m_state = (BitSet) m_state.clone();
		if (m_authorInfo != null)
			clone.m_authorInfo = (PsAuthorInfo) m_authorInfo.clone();
		if (m_geometryInfo != null)
			clone.m_geometryInfo = (PsGeometryInfo) m_geometryInfo.clone();
		if (m_center != null)
			clone.m_center = (PdVector) m_center.clone();
		if (m_modelMatrix != null)
			clone.m_modelMatrix = (PdMatrix) m_modelMatrix.clone();
		if (m_ambientMatrix != null) {
			clone.m_ambientMatrix = (PdMatrix) m_ambientMatrix.clone();
			// Cloned under the same test as m_ambientMatrix, relying on both matrices being set
			// together.
			clone.m_ambientInvMatrix = (PdMatrix) m_ambientInvMatrix.clone();
		}
		// not to be cloned
		clone.m_filledMenus = null;
		clone.m_displayList = null;

		clone.m_labelAttribute = (PiVector[]) P_Vector.clone(m_labelAttribute);
		clone.m_labelColor = (Color[]) m_labelColor.clone();
		clone.m_labelSize = (PdVector) m_labelSize.clone();
		clone.m_labelStyle = (PiVector) m_labelStyle.clone();
		clone.m_labelFont = (String[]) m_labelFont.clone();
		return clone;
	}

	/**
	 * Copies data from 'object' to 'this'. Menus and displays are not copied.
	 */
	@Override
	public void copy(PsObject object) {
		super.copy(object);
		if (object == null)
			return;
		if (!(object instanceof PgGeometry))
			return;
		PgGeometry geom = (PgGeometry) object;

		// A null title in the source keeps the current title instead of clearing it.
		if (geom.getTitle() != null)
			this.setTitle(geom.getTitle());

		if (geom.m_state != null)
			this.m_state = (BitSet) geom.m_state.clone();
		else
			this.m_state = null;
		// The dimension is set before center, projection, space and ambient matrices, because
		// setDimOfVertices resizes the center and resets ambient space and projection. The ambient
		// matrices are then replaced by clones of the source.
		this.setDimOfVertices(geom.getDimOfVertices());
		this.setDimOfSimplex(geom.getDimOfSimplex());
		this.setCenter(geom.m_center);
		if (geom.m_modelMatrix != null)
			this.m_modelMatrix = (PdMatrix) geom.m_modelMatrix.clone();
		else
			this.m_modelMatrix = null;
		this.setAmbientProjection(geom.getAmbientProjection());
		this.setAmbientSpace(geom.getAmbientSpace());
		if (geom.m_ambientMatrix != null) {
			this.m_ambientMatrix = (PdMatrix) geom.m_ambientMatrix.clone();
			this.m_ambientInvMatrix = (PdMatrix) geom.m_ambientInvMatrix
					.clone();
		} else {
			this.m_ambientMatrix = null;
			this.m_ambientInvMatrix = null;
		}

		if (geom.getAuthorInfo() != null)
			this.m_authorInfo = (PsAuthorInfo) geom.getAuthorInfo().clone();
		else
			this.m_authorInfo = null;
		if (geom.getGeometryInfo() != null)
			this.m_geometryInfo = (PsGeometryInfo) geom.getGeometryInfo()
					.clone();
		else
			this.m_geometryInfo = null;

		// Copies as many entries as the source has; both sides hold seven label types.
		PiVector.copy(this.m_labelAttribute, 0, geom.m_labelAttribute, 0,
				geom.m_labelAttribute.length);
		PdColor.copy(this.m_labelColor, 0, geom.m_labelColor, 0,
				geom.m_labelColor.length);
		this.m_labelSize.copy(geom.m_labelSize);
		this.m_labelStyle.copy(geom.m_labelStyle);
		for (int i = 0; i < 7; i++)
			this.m_labelFont[i] = geom.m_labelFont[i];
	}

	/** Handle update events; updates all displays and filled method menus. */
	@Override
	public boolean update(Object event) {
		PsDebug.notify("called");

		// A false result from super is only reported. Displays and menus are still updated, and
		// true is returned.
		if (!super.update(event)) {
			String msg = "super has returned 'false'\n\tthis     = "
					+ getClass().getName() + ", name " + getName() + "\n\tevent    = ";
			if (event == null)
				msg += "null";
			else if (event instanceof PsObject)
				msg += event.getClass().getName() + ", name="
						+ ((PsObject) event).getName();
			else if (event instanceof PsPanel)
				msg += event.getClass().getName() + ", name="
						+ ((PsPanel) event).getName();
			else
				msg += event.getClass().getName();
			PsDebug.warning(msg);
		}

		// Displays are updated even for a null event; method menus only for a non-null one.
		if (m_displayList != null) {
			Enumeration e = m_displayList.elements();
			while (e.hasMoreElements()) {
				PvDisplayIf display = (PvDisplayIf) e.nextElement();
				PsDebug.notify("updating display = " + display.getName());
				display.update(this);
			}
		}
		if (event != null && m_filledMenus != null) {
			Enumeration e = m_filledMenus.elements();
			while (e.hasMoreElements()) {
				PsMethodMenu methodMenu = (PsMethodMenu) e.nextElement();
				methodMenu.update(this);
			}
			return true;
		}
		return true;
	}

	// -------------- interface to viewer ---------------------
	/**
	 * Transfers the settings of this geometry (properties but no contents of
	 * lists) to the given display geometry.
	 */
	@Override
	public void paint(PvGeometryIf dc) {
		// let Display know the dimension of vertices
		dc.setDimOfVertices(m_dim);

		dc.setVisible(isVisible());
		// transfer display state flags
		dc.setState(69, m_bShowBndBox);
		dc.setState(70, m_bShowCenter);
		dc.setCenter(m_center);
		// These two flags are read from m_state, so they pass as false unless set with setState;
		// the other flags come from boolean fields.
		dc.setState(150, getState(150));
		dc.setState(151, getState(151));

		dc.setState(86, m_bShowName);
		dc.setState(87, m_bShowTitle);
		dc.setLabelAttributes(m_labelAttribute);
		dc.setLabelColors(m_labelColor);
		dc.setLabelSizes(m_labelSize);
		dc.setLabelStyles(m_labelStyle);
		dc.setLabelFonts(m_labelFont);

		dc.setAmbientSpace(getAmbientSpace());
		dc.setAmbientProjection(getAmbientProjection());
		// The fields are passed directly, so null is passed when no matrix is set and no identity
		// matrix is created here.
		dc.setModelMatrix(m_modelMatrix);
		dc.setAmbientMatrix(m_ambientMatrix, m_ambientInvMatrix);
	}

	// ------------------------- Dimensions
	// -----------------------------

	/** Get dimension of vertices. */
	@Override
	public int getDimOfVertices() {
		return m_dim;
	}

	/** Set dimension of vertices. */
	@Override
	public void setDimOfVertices(int dim) {
		// Returning early also skips setDefaultAmbientSpace, so an unchanged dimension keeps the
		// current ambient space and projection.
		if (m_dim == dim)
			return;
		if (m_center != null) {
			m_center.setSize(dim);
		}
		if (m_ambientMatrix != null) {
			// The matrices are (dim+1)x(dim+1). When growing, the new diagonal entries are set to
			// 1; going from 3 to 4, the matrices become 5x5 and entry (4,4) is set. When
			// shrinking, the loop does not run.
			m_ambientMatrix.setSize(dim + 1, dim + 1);
			m_ambientInvMatrix.setSize(dim + 1, dim + 1);
			for (int i = m_dim + 1; i < dim + 1; i++) {
				m_ambientMatrix.setEntry(i, i, 1.);
				m_ambientInvMatrix.setEntry(i, i, 1.);
			}
		}
		m_dim = dim;
		// Every real change of dimension overwrites the ambient space and projection, so callers
		// that want other values must set them afterwards.
		setDefaultAmbientSpace();
	}

	/** Sets default ambient space dependent on dimension. */
	private void setDefaultAmbientSpace() {
		// Dimensions 1, 2, 4 and 5 have their own ambient space model; every other value,
		// including 3 and 0, gets 3.
		switch (m_dim) {
		case 1:
			setAmbientSpace(0);
			break;
		case 2:
			setAmbientSpace(1);
			break;
		case 4:
			setAmbientSpace(6);
			break;
		case 5:
			setAmbientSpace(9);
			break;
		default:
			setAmbientSpace(3);
		}
		setAmbientProjection(0);
	}

	/**
	 * Get model of ambient space.
	 * 
	 * @see jv.project.PvGeometryIf
	 */
	@Override
	public int getAmbientSpace() {
		return m_ambientSpace;
	}

	/** Set model ambient space. */
	@Override
	public void setAmbientSpace(int mode) {
		m_ambientSpace = mode;
	}

	/**
	 * Get ambient projection mode.
	 * 
	 * @see jv.project.PvGeometryIf
	 */
	@Override
	public int getAmbientProjection() {
		return m_ambientProj;
	}

	/** Set ambient projection mode. */
	@Override
	public void setAmbientProjection(int mode) {
		m_ambientProj = mode;
	}

	/** Query state. */
	@Override
	public boolean getState(int aKey) {
		// Without any state set, every key reads false.
		if (m_state == null)
			return false;
		return m_state.get(aKey);
	}

	/** Set state. */
	@Override
	public void setState(int aKey, boolean aState) {
		// BitSet grows on demand, so keys above 32 such as 150 are accepted; a negative key throws
		// IndexOutOfBoundsException.
		if (m_state == null)
			m_state = new BitSet(32);
		if (aState)
			m_state.set(aKey);
		else
			m_state.clear(aKey);
	}

	// -------------------- Matrix manipulation ---------------------

	/** Get modeling matrix of this geometry. */
	@Override
	public PdMatrix getModelMatrix() {
		// A call here creates an identity 4x4 matrix, after which hasModelMatrix returns true.
		// Test hasModelMatrix first when presence matters.
		if (m_modelMatrix == null) {
			m_modelMatrix = new PdMatrix(4);
			m_modelMatrix.setIdentity();
		}
		return m_modelMatrix;
	}

	/** Inquiry whether this Geometry has a modeling matrix. */
	@Override
	public boolean hasModelMatrix() {
		if (m_modelMatrix != null)
			return true;
		else
			return false;
	}

	/** Set modeling matrix of this geometry. */
	@Override
	public void setModelMatrix(PdMatrix modelMat) {
		// Null removes the matrix. Otherwise the argument is copied into the own 4x4 matrix, which
		// stays the same object.
		if (modelMat == null) {
			m_modelMatrix = null;
			return;
		}
		if (m_modelMatrix == null)
			m_modelMatrix = new PdMatrix(4);
		m_modelMatrix.copy(modelMat);
	}

	/** Apply modeling matrix. */
	@Override
	public boolean applyModelingMatrix() {
		// This implementation changes no data; it only reports whether a matrix is present.
		if (!hasModelMatrix())
			return false;
		return true;
	}

	/** Apply ambient matrix. */
	@Override
	public boolean applyAmbientMatrix() {
		if (!hasAmbientMatrix())
			return false;
		return true;
	}

	/** Get matrix for transformation to ambient space. */
	@Override
	public PdMatrix getAmbientMatrix() {
		// Either getter creates both matrices together as identities of size m_dim+1, such as 4x4
		// for m_dim 3, so the pair is never half set.
		if (m_ambientMatrix == null) {
			m_ambientMatrix = new PdMatrix(m_dim + 1);
			m_ambientInvMatrix = new PdMatrix(m_dim + 1);
			m_ambientMatrix.setIdentity();
			m_ambientInvMatrix.setIdentity();
		}
		return m_ambientMatrix;
	}

	/** Get matrix for transformation from ambient space. */
	@Override
	public PdMatrix getAmbientInvMatrix() {
		if (m_ambientMatrix == null) {
			m_ambientMatrix = new PdMatrix(m_dim + 1);
			m_ambientInvMatrix = new PdMatrix(m_dim + 1);
			m_ambientMatrix.setIdentity();
			m_ambientInvMatrix.setIdentity();
		}
		return m_ambientInvMatrix;
	}

	/** Inquiry whether this Geometry has an ambient matrix. */
	@Override
	public boolean hasAmbientMatrix() {
		if (m_ambientMatrix != null)
			return true;
		else
			return false;
	}

	/** Set matrix for transformation to and from ambient space. */
	@Override
	public void setAmbientMatrix(PdMatrix ambientMat, PdMatrix ambientInvMat) {
		// If either argument is null, both matrices are removed, so the pair is never half set.
		if (ambientMat == null || ambientInvMat == null) {
			m_ambientMatrix = null;
			m_ambientInvMatrix = null;
			return;
		}
		if (m_ambientMatrix == null) {
			m_ambientMatrix = (PdMatrix) ambientMat.clone();
			m_ambientInvMatrix = (PdMatrix) ambientInvMat.clone();
		}
		// Later calls copy into the existing objects, so matrices handed out earlier by the
		// getters see the new values.
		m_ambientMatrix.copy(ambientMat);
		m_ambientInvMatrix.copy(ambientInvMat);
	}

	/** Apply ambient matrix and set it to null afterwards. */
	@Override
	public boolean projectFromAmbientSpace() {
		// Returns true in both cases; the matrix is removed only when applyAmbientMatrix reports
		// success.
		if (!this.applyAmbientMatrix())
			return true;
		setAmbientMatrix(null, null);
		return true;
	}

	/** Inquiry whether this geometry is visible. */
	@Override
	public boolean isVisible() {
		return m_bShowing;
	}

	/** Set this geometry visible or invisible. */
	@Override
	public void setVisible(boolean flag) {
		m_bShowing = flag;
	}

	/** Inquiry whether to display Title of geometry. */
	@Override
	public boolean isShowingTitle() {
		return m_bShowTitle;
	}

	/** Set whether to display title of geometry. */
	@Override
	public void showTitle(boolean flag) {
		m_bShowTitle = flag;
	}

	/** Inquiry whether to display name of geometry. */
	@Override
	public boolean isShowingName() {
		return m_bShowName;
	}

	/** Set whether to display name of geometry. */
	@Override
	public void showName(boolean flag) {
		m_bShowName = flag;
	}

	/** Inquiry whether to display bounding box of this geometry. */
	@Override
	public boolean isShowingBndBox() {
		return m_bShowBndBox;
	}

	/** Set flag whether to display bounding box of this geometry. */
	@Override
	public void showBndBox(boolean flag) {
		m_bShowBndBox = flag;
	}

	/** Inquiry whether to display position of center of this geometry. */
	@Override
	public boolean isShowingCenter() {
		return m_bShowCenter;
	}

	/** Set flag whether to display position of center of this geometry. */
	@Override
	public void showCenter(boolean flag) {
		m_bShowCenter = flag;
	}

	/**
	 * Get label attributes.
	 * 
	 * @param type
	 *            specifies label type for which attributes shall be returned.
	 * @return the attribute description for the given type, or null if type
	 *         is out of range.
	 */
	@Override
	public PiVector getLabelAttribute(int type) {
		// Returns the stored vector, so changing it changes the label attributes.
		if (type < 0 || m_labelAttribute.length <= type) {
			PsDebug.warning("type out of bounds, type = " + type);
			return null;
		}
		return m_labelAttribute[type];
	}

	/**
	 * Set label attributes of a label type.
	 * 
	 * @param type
	 *            label type whose attributes shall be set.
	 * @param xOffset
	 *            horizontal offset of the label.
	 * @param yOffset
	 *            vertical offset of the label.
	 * @param horAdjust
	 *            horizontal adjustment of text compared to position of anchor.
	 * @param verAdjust
	 *            vertical adjustment of text compared to position of anchor.
	 * @param font
	 *            font type of the label.
	 */
	@Override
	public boolean setLabelAttribute(int type, int xOffset, int yOffset,
			int horAdjust, int verAdjust, int font) {
		if (type < 0 || m_labelAttribute.length <= type) {
			PsDebug.warning("type=" + type + " out of bounds.");
			return false;
		}
		m_labelAttribute[type].setEntry(0, xOffset);
		m_labelAttribute[type].setEntry(1, yOffset);
		m_labelAttribute[type].setEntry(2, horAdjust);
		m_labelAttribute[type].setEntry(3, verAdjust);
		m_labelAttribute[type].setEntry(4, font);
		return true;
	}

	/** Set label attributes from a Vector with five data. */
	@Override
	public boolean setLabelAttribute(int type, PiVector labelAtt) {
		// Needs at least five entries; further entries are ignored.
		if (labelAtt == null || labelAtt.getSize() < 5) {
			PsDebug.warning("missing attribute parameter.");
			return false;
		}
		int[] att = labelAtt.getEntries();
		setLabelAttribute(type, att[0], att[1], att[2], att[3], att[4]);
		return true;
	}

	/**
	 * Get label color of a label type. Returns null if type is out of range.
	 */
	@Override
	public Color getLabelColor(int type) {
		if (type < 0 || type >= 7) {
			PsDebug.warning("label type out of range, type = " + type);
			return null;
		}
		return m_labelColor[type];
	} // getLabelColor(int)

	/** Set label color of a label type. */
	@Override
	public void setLabelColor(int type, Color color) {
		if (type < 0 || type >= 7) {
			PsDebug.warning("label type out of range, type = " + type);
			return;
		}
		m_labelColor[type] = color;
	} // setLabelColor(int, Color)

	/**
	 * Get label size of a label type. Returns 10 if type is out of range.
	 */
	@Override
	public double getLabelSize(int type) {
		if (type < 0 || type >= 7) {
			PsDebug.warning("label type out of range, type = " + type);
			return 10.;
		}
		return m_labelSize.getEntry(type);
	} // getLabelSize(int)

	/** Set label size of a label type. */
	@Override
	public void setLabelSize(int type, double size) {
		if (type < 0 || type >= 7) {
			PsDebug.warning("label type out of range, type = " + type);
			return;
		}
		m_labelSize.setEntry(type, size);
	} // setLabelSize(int, double)

	/**
	 * Get label font of a label type. Returns null if type is out of range.
	 */
	@Override
	public String getLabelFont(int type) {
		if (type < 0 || type >= 7) {
			PsDebug.warning("label type out of range, type = " + type);
			return null;
		}
		return m_labelFont[type];
	} // getLabelFont(int)

	/** Set label font of a label type. */
	@Override
	public void setLabelFont(int type, String font) {
		if (type < 0 || type >= 7) {
			PsDebug.warning("label type out of range, type = " + type);
			return;
		}
		m_labelFont[type] = font;
	} // setLabelFont(int, String)

	/**
	 * Get label style of a label type. Returns 10 if type is out of range.
	 */
	@Override
	public int getLabelStyle(int type) {
		if (type < 0 || type >= 7) {
			PsDebug.warning("label type out of range, type = " + type);
			return 10;
		}
		return m_labelStyle.getEntry(type);
	} // getLabelStyle(int)

	/** Set label style of a label type. */
	@Override
	public void setLabelStyle(int type, int style) {
		if (type < 0 || type >= 7) {
			PsDebug.warning("label type out of range, type = " + type);
			return;
		}
		m_labelStyle.setEntry(type, style);
	} // setLabelStyle(int, int)

	/** Get the material control panel. */
	@Override
	public PsPanel getMaterialPanel() {
		return assureInspector("Material", "_MP");
	}

	/** Get the control panel with general controls and functions. */
	@Override
	public PsPanel getControlPanel() {
		return assureInspector("Config", "_CP");
	}

	/**
	 * Get menu in menu bar, which is specific for this object. Just a helper
	 * function for default need.
	 */
	@Override
	public Menu fillMethodMenu(Menu menu) {
		return fillMethodMenu(menu, null);
	}

	/**
	 * Fill the given menu with the method menu of this geometry. Returns null
	 * if no method menu is available.
	 */
	@Override
	public Menu fillMethodMenu(Menu menu, PvViewerIf viewer) {
		// Geometries without this tag get no method menu.
		if (!hasTag(20))
			return null;
		// check whether already filled menu exists for this geometry
		if (m_filledMenus == null)
			m_filledMenus = new Hashtable();
		PsMethodMenu methodMenu = null;
		// The cache is keyed by the AWT menu object. Its entry is reused only if it was built for
		// the current panel version; otherwise a new one is built and replaces it.
		if (m_filledMenus.containsKey(menu)) {
			methodMenu = (PsMethodMenu) m_filledMenus.get(menu);
			if (methodMenu != null
					&& methodMenu.getPanelVersion() == PsConfig
							.getPanelVersion()) {
				// menu is already available and up to date
				menu.removeAll();
				Enumeration e = methodMenu.elements();
				while (e.hasMoreElements())
					menu.add((MenuItem) e.nextElement());
				return menu;
			}
		}
		// create a new menu
		methodMenu = (PsMethodMenu) PsUtil.newInstance(this.getClass(),
				"_Menu");
		if (methodMenu == null) {
			PsDebug.warning("could not create menu");
			return null; // nothing more to do without menu
		}
		// Stored before filling. fillMenuDoIt refills this same instance, so the cached entry
		// holds the merged result.
		m_filledMenus.put(menu, methodMenu);
		if (viewer != null && methodMenu instanceof PgGeometry_Menu)
			((PgGeometry_Menu) methodMenu).setViewer(viewer);

		// insert all methods from interface
		methodMenu.init(this);
		// remove inappropriate entries from menu
		methodMenu.update(this);

		PsMethodMenu extMenu = null;
		// Three fixed slots for system packages, each filled only when its archive is present,
		// followed by the user packages. A directory list "a.b,c.d" gives five slots, with the
		// user packages in slots 3 and 4.
		int numSystemMenuDir = 3;
		int numUserMenuDir = 0;
		// comma separated list of additional menu packages
		String rsrcDir = PsJavaView.getDirectory(10);
		String[] rsrcDirArr = null;
		if (!PuString.isEmpty(rsrcDir)) {
			rsrcDirArr = PuString.splitString(rsrcDir, ',');
			if (rsrcDirArr != null)
				numUserMenuDir = rsrcDirArr.length;
		}
		int maxNumMenuDir = numSystemMenuDir + numUserMenuDir;
		String[] menuDir = new String[maxNumMenuDir];

		if (PsConfig.hasArchive(1)) {
			menuDir[0] = "jvx.geom";
		}
		if (PsConfig.hasArchive(3)) {
			menuDir[1] = "dev.geom";
		}
		if (PsConfig.hasArchive(4)) {
			menuDir[2] = "dev6.geom";
		}
		for (int i = 0; i < numUserMenuDir; i++) {
			menuDir[numSystemMenuDir + i] = rsrcDirArr[i];
		}
		Class thisClass = this.getClass();
		for (int i = 0; i < maxNumMenuDir; i++) {
			// Empty slots, such as a system package whose archive is missing, are skipped.
			if (PuString.isEmpty(menuDir[i]))
				continue;
			// walk up the class hierarchy until an extended menu is found
			Class currentClass = thisClass;
			// For each package, this tries "<package>.<SimpleName>_Menu" for this class, then for
			// each superclass, and stops at the first that loads. For a class x.Foo in package
			// jvx.geom the first try is jvx.geom.Foo_Menu.
			do {
				String className = currentClass.getName();
				String baseClass = className.substring(
						className.lastIndexOf('.') + 1, className.length());
				try { // make class from root directory, e.g. jvx.geom
					extMenu = (PsMethodMenu) PsUtil.newInstance(menuDir[i]
							+ "." + baseClass + "_Menu");
				} catch (SecurityException e) {
					PsDebug.warning("failed with security exception,\n\t SecurityExceptionEx = "
							+ e.toString() + ", Message = " + e.getMessage());
				}
				// Packages are processed in order, and each merge starts from the entries
				// collected so far, so later packages build on earlier ones.
				if (fillMenuDoIt(extMenu, methodMenu, viewer))
					break;
				currentClass = currentClass.getSuperclass();
			} while (currentClass != null);
		}
		// put the instances in menu, which was passed from outside
		menu.removeAll();
		Enumeration e = methodMenu.elements();
		while (e.hasMoreElements())
			menu.add((MenuItem) e.nextElement());
		return menu;
	}

	/**
	 * @param extMenu:
	 *            is the loaded extended menu.
	 * @param methodMenu:
	 *            is the old menu, which has to be filled.
	 * @param viewer:
	 *            viewer passed to the extended menu, may be null.
	 * @return false if no extended menu was given.
	 */
	private boolean fillMenuDoIt(PsMethodMenu extMenu,
			PsMethodMenu methodMenu, PvViewerIf viewer) {
		if (extMenu == null)
			return false;
		// copy methods loaded by _Menu
		Enumeration e = methodMenu.elements();
		while (e.hasMoreElements())
			extMenu.addElement(e.nextElement());

		// init and update menu
		if (viewer != null && extMenu instanceof PgGeometry_Menu)
			((PgGeometry_Menu) extMenu).setViewer(viewer);
		extMenu.init(this);
		// remove inappropriate entries from menu
		extMenu.update(this);
		// copy methods back to method menu
		methodMenu.removeAllElements();
		Enumeration extElements = extMenu.elements();
		while (extElements.hasMoreElements()) {
			methodMenu.addElement(extElements.nextElement());
		}

		return true;
	}

	/**
	 * Reset the stored menus. All menu handles are stored and do not need to
	 * be reallocated, so they must be reset when menu entries change.
	 */
	@Override
	public void removeMethodMenus() {
		// The next fillMethodMenu call rebuilds every menu.
		m_filledMenus = null;
	}

	/**
	 * Register a display showing this geometry. Returns false if the display
	 * is already registered.
	 */
	@Override
	public boolean addDisplay(PvDisplayIf display) {
		// if not already done allocate vector
		if (m_displayList == null)
			m_displayList = new Vector();
		else if (this.hasDisplay(display)) {
			// Reached only for a display already in the list, compared by equals. The first
			// registration skips the check since the list was just created.
			PsDebug.warning("display = " + display.getName()
					+ " already used.");
			return false;
		}
		// remember display
		m_displayList.addElement(display);
		return true;
	}

	/**
	 * Get the list of displays for this geometry.
	 * 
	 * @see PvDisplayIf
	 * @see PvGeometryIf
	 */
	public Vector getDisplayList() {
		// Returns the live list, or null before any display was added.
		return m_displayList;
	}

	/**
	 * Get an enumeration of the displays containing this geometry.
	 * 
	 * @see PvDisplayIf
	 * @see PvGeometryIf
	 */
	@Override
	public Enumeration getDisplays() {
		// Returns null rather than an empty enumeration before any display was added.
		if (m_displayList == null)
			return null;
		return m_displayList.elements();
	}

	/** Inquiry whether this geometry is currently used by this display. */
	@Override
	public boolean hasDisplay(PvDisplayIf display) {
		if (m_displayList == null)
			return false;
		return m_displayList.contains(display);
	}

	/**
	 * Remove display 'display' from list of linked ones. Returns true on success.
	 */
	@Override
	public boolean removeDisplay(PvDisplayIf display) {
		if (m_displayList == null)
			return false;
		return m_displayList.removeElement(display);
	}

	// -----------------------------------------------------------------
	// ----- vertices -----
	// -----------------------------------------------------------------

	/**
	 * Add a vertex at the end. Returns index of new vertex on success, -1 on
	 * error. Default returns -1.
	 */
	@Override
	public int addVertex(PdVector aVertex) {
		return -1;
	}

	/** Get a single vertex specified by 'anIndex'. Default returns null. */
	@Override
	public PdVector getVertex(int anIndex) {
		return null;
	}

	/**
	 * Remove vertex at 'anIndex' and return the resulting index map. Returns
	 * null on error. Default returns null.
	 */
	@Override
	public int[] removeVertex(int anIndex) {
		return null;
	}

	/** Set vertex at 'anIndex'. Default returns false. */
	@Override
	public boolean setVertex(int anIndex, PdVector aVertex) {
		return false;
	}

	// -----------------------------------------------------------------
	// ----- polygons -----
	// -----------------------------------------------------------------

	/**
	 * Add a polygon at the end. Returns index of new polygon on success, -1 on
	 * error. Default returns -1.
	 */
	@Override
	public int addPolygon(PiVector aPolygon) {
		return -1;
	}

	/** Get a single polygon 'anIndex'. Default returns null. */
	@Override
	public PiVector getPolygon(int anIndex) {
		return null;
	}

	/**
	 * Remove polygon at 'anIndex' and return the resulting index map. Returns
	 * null on error. Default returns null.
	 */
	@Override
	public int[] removePolygon(int anIndex) {
		return null;
	}

	/** Set polygon at 'anIndex'. Default returns false. */
	@Override
	public boolean setPolygon(int anIndex, PiVector aPolygon) {
		return false;
	}

	// -----------------------------------------------------------------
	// ----- elements -----
	// -----------------------------------------------------------------

	/**
	 * Add an element at the end. Returns index of new element on success, -1 on
	 * error. Default returns -1.
	 */
	@Override
	public int addElement(PiVector anElement) {
		return -1;
	}

	/** Get a single element specified by 'anIndex'. Default returns null. */
	@Override
	public PiVector getElement(int anIndex) {
		return null;
	}

	/**
	 * Remove element at 'anIndex' and return the resulting index map. Returns
	 * null on error. Default returns null.
	 */
	@Override
	public int[] removeElement(int anIndex) {
		return null;
	}

	/** Set element at 'anIndex'. Default returns false. */
	@Override
	public boolean setElement(int anIndex, PiVector aElement) {
		return false;
	}

	// ---------------- feature settings ---------------
	/** Clear vertex 'index' from UserTag 'aTag'. */
	@Override
	public void clearTagVertex(int index, int aTag) {
	}

	/** Get access to flag that exists in vertex 'index'. */
	@Override
	public boolean hasTagVertex(int index, int aTag) {
		return false;
	}

	/** Mark vertex 'index' with UserTag 'aTag'. */
	@Override
	public void setTagVertex(int index, int aTag) {
	}

	/** Clear polygon 'index' from UserTag 'aTag'. */
	@Override
	public void clearTagPolygon(int index, int aTag) {
	}

	/** Get access to flag that exists in polygon 'index'. */
	@Override
	public boolean hasTagPolygon(int index, int aTag) {
		return false;
	}

	/** Mark polygon 'index' with a UserTag of value 'aTag'. */
	@Override
	public void setTagPolygon(int index, int aTag) {
	}

	/** Clear element 'index' from UserTag 'aTag'. */
	@Override
	public void clearTagElement(int index, int aTag) {
	}

	/** Get access to flag that exists in element 'index'. */
	@Override
	public boolean hasTagElement(int index, int aTag) {
		return false;
	}

	/** Mark element 'index' with a UserTag of value 'aTag'. */
	@Override
	public void setTagElement(int index, int aTag) {
	}

	// -------------------------------------------------------------------------
	// ----------------------------- Basic operations --------------------------
	// -------------------------------------------------------------------------

	/**
	 * helper method: convert "world" coordinates(resulting from pick-coordinates)
	 * to model coordinates.
	 */
	public static void convertWorldToModel(PgGeometryIf geom, PdVector baseWorld,
			PdVector dirWorld,
			PdVector baseModel, PdVector dirModel) {
		// With a null geom the output vectors are left untouched. Each output vector must be
		// non-null whenever its matching input is.
		if (geom == null)
			return;

		// invert model matrix
		if (geom.hasModelMatrix()) {
			// Picks arrive in world coordinates, and the inverse model matrix brings them back to
			// model coordinates. The base is a point and the direction a vector, hence the
			// different last argument.
			PdMatrix modelInv = new PdMatrix(4);
			modelInv.invert34(geom.getModelMatrix());
			if (baseWorld != null)
				baseModel.leftMultAffin(modelInv, baseWorld, true);
			if (dirWorld != null)
				dirModel.leftMultAffin(modelInv, dirWorld, false);
		} else {
			if (baseWorld != null)
				baseModel.copyArray(baseWorld);
			if (dirWorld != null)
				dirModel.copyArray(dirWorld);
		}
	}

	/**
	 * Used for picking. Expects a line, given by base- and direction-vector in
	 * model coordinates, and returns a PvPickEvent with information about the
	 * intersection of the line with the Geometry. Default returns null.
	 */
	@Override
	public PvPickEvent intersectionWithLine(PdVector base, PdVector dir) {
		return null;
	}

	/**
	 * Blend two geometries with the weights s and t. This implementation takes
	 * state and dimension of the geometry with the larger absolute weight. If
	 * only one geometry is given it is copied and false is returned.
	 */
	@Override
	public boolean blend(double s, PgGeometry a, double t, PgGeometry b) {
		// check arguments
		if (a == null || b == null) {
			// With only one geometry given, it is copied, and false still signals that no blend
			// took place.
			if (a != null) {
				copy(a);
			}
			else if (b != null) {
				copy(b);
			}
			else
				PsDebug.warning("missing arguments");
			return false;
		}
		// take either a or b

		double sa = Math.abs(s);
		double ta = Math.abs(t);
		// Ties go to b. For s = -0.7 and t = 0.5, a is picked since 0.7 > 0.5.
		PgGeometry base = (sa > ta) ? a : b;

		// replicate attributes of chosen geometry
		if (base.m_state != null)
			this.m_state = (BitSet) base.m_state.clone();
		// m_dim is set directly, bypassing setDimOfVertices, so center and matrices are not
		// resized and ambient space is not reset. If the chosen geometry has no state, the own
		// state is kept.
		this.m_dim = base.m_dim;
		return true;
	}

	/**
	 * Merge data of another geometry into this geometry. Data of other geometry
	 * may be changed afterwards. Returns false if the argument is missing or
	 * the dimension of vertices does not match.
	 */
	@Override
	public boolean merge(PgGeometryIf geomIf) {
		// A non-PgGeometry argument fails this cast with ClassCastException; null passes the cast
		// and is caught below.
		PgGeometry geom = (PgGeometry) geomIf;
		if (geom == null) {
			PsDebug.warning("missing argument.", this);
			return false;
		}
		if (this.getDimOfVertices() != geom.getDimOfVertices()) {
			PsDebug.warning("different dimension of vertices.", this);
			return false;
		}
		// The has-checks avoid creating identity matrices on either geometry. getAmbientMatrix
		// returns the other geometry's stored matrix, so leftMult changes it in place before it is
		// set back.
		if (geom.hasAmbientMatrix()) {
			if (this.hasAmbientMatrix()) { // left multiply by inverse of own
				// ambient matrix
				PdMatrix ambMat = geom.getAmbientMatrix();
				PdMatrix ambInv = this.getAmbientInvMatrix();
				ambMat.leftMult(ambInv);
				geom.setAmbientMatrix(ambMat, ambInv);
			}
			geom.applyAmbientMatrix();
		}
		if (geom.hasModelMatrix()) {
			if (this.hasModelMatrix()) { // left multiply by inverse of own
				// model matrix
				PdMatrix modMat = geom.getModelMatrix();
				// Inverse of the own 4x4 model matrix; the product modInv * modMat expresses the
				// other geometry's model transform relative to this one.
				PdMatrix modInv = new PdMatrix(4);
				modInv.invert34(m_modelMatrix);
				modMat.leftMult(modInv);
				geom.setModelMatrix(modMat);
			}
			geom.applyModelingMatrix();
		}
		return true;
	}

	// ------------------------------------------------------------------
	// --------------------------- Auxillaries --------------------------
	// ------------------------------------------------------------------

	/** Get center of element. */
	public static PdVector getCenterOfElement(PdVector center,
			PdVector[] vertex,
			int[] vertInd) {
		// A null or empty index list leaves center unchanged, possibly null.
		if (vertInd == null || vertInd.length == 0) {
			PsDebug.warning("missing index array");
			return center;
		}
		// Mean of the indexed vertices: indices {0, 2} with vertices (0,0,0) and (2,4,0) give
		// (1,2,0). A repeated index counts once per occurrence. A given center is overwritten and
		// returned.
		if (center == null)
			center = PdVector.copyNew(vertex[vertInd[0]]);
		else
			center.copyArray(vertex[vertInd[0]]);
		for (int i = 1; i < vertInd.length; i++) {
			center.add(vertex[vertInd[i]]);
		}
		center.multScalar(1. / vertInd.length);
		return center;
	}

	/**
	 * Mirror geometry with reflection matrix. This implementation returns a
	 * clone with modified name.
	 */
	@Override
	public PgGeometry reflect(PdMatrix mat, boolean bOrient, boolean bVector) {
		// This implementation ignores mat, bOrient and bVector; only the name of the clone
		// changes.
		PgGeometry reflGeom = (PgGeometry) this.clone();
		// assure modified name
		String name = this.getName();
		// A name already carrying the reflection prefix has its counter raised by one, so "(0)"
		// becomes "(1)". Otherwise "(0)" is put before the original name.
		if (name != null && name.startsWith(PsConfig.getMessage(13001))) {
			int b0 = name.indexOf("(");
			if (b0 != -1) {
				int b1 = name.indexOf(")");
				String number = name.substring(b0 + 1, b1);
				b0 = Integer.parseInt(number) + 1;
			}
			int pos = name.indexOf(" " + PsConfig.getMessage(13000) + " ");
			String baseName = name.substring(pos + 4, name.length());
			name = PsConfig.getMessage(13001) + "(" + b0 + ") " +
					PsConfig.getMessage(13000) + " " + baseName;
		} else {
			name = PsConfig.getMessage(13001) + "(0) " + PsConfig.getMessage(13000) +
					" "
					+ name;
		}
		reflGeom.setName(name);
		return reflGeom;
	}

	// ----------------------- texture ---------------
	/**
	 * Get file name of texture image. Returns null on error, name of texture image
	 * on success.
	 */
	@Override
	public String getTextureImageName() {
		return null;
	}

	/** Set name of texture image. */
	@Override
	public void setTextureImageName(String name) {
		PsDebug.warning("missing implementation of method in subclass.");
	}

	/** Get texture image. */
	@Override
	public Image getTextureImage() {
		return null;
	}

	/** Set texture image. */
	@Override
	public void setTextureImage(Image img) {
		PsDebug.warning("missing implementation of method in subclass.");
	}
}
