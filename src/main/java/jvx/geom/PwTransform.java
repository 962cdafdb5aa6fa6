/*
 * Interactive workshop that moves, scales and rotates the vertices of point sets, their vertex or
 * element texture coordinates and their selected vector field from slider parameters, and can
 * remap vertices through a function composer. Each parameter change arrives in update, which hands
 * it to transformGeometries. That method picks the targets: the attached geometry, every point set
 * of the scene, or only the visible ones. transformGeometry then turns the change into a step
 * measured against the stored previous value and calls the static translate, scale or rotate
 * helpers. After a successful step every current slider value is copied into the Old fields, so
 * the next change is again applied incrementally. setGeometry must run before any transform, since
 * it sizes the per-coordinate arrays through setDimension and then calls init.
 */
package jvx.geom;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.number.PdVector_IP;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuReflect;

import jvx.project.PjWorkshop;

/**
 * This workshop allows for a geometry transformation of points and vertices.
 */
public class PwTransform extends PjWorkshop {

	/** Component of vertex coordinate scale factors. */
	protected PuDouble[]	m_scale;
	/** Component of vertex translation parameters. */
	protected PuDouble[]	m_trans;
	/** Angles of vertex rotation. */
	protected PuDouble[]	m_rotate;
	/**  
	 * Common Scale factor. */
	protected PuDouble	m_scaleAll;
	/** Storage of previous parameters. */
	private double[]		m_scaleOld;
	/**
	 * The Old values hold each slider's value at the last applied step, so a change is applied as
	 * a ratio or difference to the current coordinates; e.g. a scale going 1 to 2 applies factor
	 * 2, then 2 to 3 applies 1.5, giving a total factor of 3.
	 */
	private double[]		m_transOld;
	private double[]		m_rotateOld;
	private double			m_scaleAllOld;


	/** Component of vertex textur scale factors. */
	protected PuDouble[]	m_scaleTex;
	/** Component of vertex textur translation parameters. */
	protected PuDouble[]	m_transTex;
	/** Angles of vertex textur rotation. */
	protected PuDouble[]	m_rotateTex;
	/**  
	 * Common Textur Scale factor. */
	protected PuDouble	m_scaleAllTex;
	/** Storage for textur parameters. */
	private double[]		m_scaleTexOld;
	/**
	 * Same incremental bookkeeping for the texture sliders; indices 0 and 1 are the two texture
	 * coordinates.
	 */
	private double[]		m_transTexOld;
	private double[]		m_rotateTexOld;
	private double			m_scaleAllTexOld;

	/**  
	 * Scale factor for vector field. */
	protected PuDouble	m_scaleVectorFields;
	/** Angles of vector field rotation. */
	protected PuDouble	m_rotateVectorFields;
	/** Storage for other vector field parameters. */
	private double			m_scaleVectorFieldsOld;
	/**
	 * Vector field sliders keep their last values here too; the rotation is in degrees and only
	 * its difference to this value is turned.
	 */
	private double			m_rotateVectorFieldsOld;

	/** Geometry attached to this workshop. */
	protected PgPointSet		m_geom;
	/** Dimension of space were points or vertices live.
	 * (Initialize with unreal Value to allow update init). */
	protected int					m_dim = 0;
	/** Number of rotation axes = 3 (usually), 1 for planar objects,
	 * 0 for points in arbitrary dimension. */
	protected int					m_numRotateAxis;

	/** When true operate on whole scene. */
	protected boolean			m_bWholeScene;
	/** When true operate only on the visible geometries of the display. */
	protected boolean			m_bSelectedGeometriesOnly;

	/** Display available points and widget to move them around. */
	protected PgPointSet		m_pCenter = new PgPointSet(m_dim);
	/** Use barycenter of points for rotation centers otherwise use .m_pCenter. */
	protected boolean				m_bUseBaryCenterOfGeom;
	/** When true operate only on selected vertices. */
	protected boolean				m_bSelectedVerticesOnly;

	/** Vector to update center of transformations. */
	protected PdVector_IP	m_center_IP;
		/** Vector to update center of transformations of texture. */
	protected PdVector_IP	m_centerTex_IP;

	/** Function composer for scene mapping. */
	protected PuFunction	m_function;
	/** Default function. */
	protected static String[]	m_defExpr = new String[] {"u", "v", "sin(u)*cos(v)"};


  /**
   * Constructor.
   */
  public PwTransform() {
		// The constructor builds only parts that do not depend on a geometry: the center marker,
		// the texture and vector field parameters.
		super(PsConfig.getMessage(48024));

		// init center object.
		m_pCenter.setNumVertices(1);
		// The single vertex of the marker is the rotation and scaling center used when the
		// barycenter option is off.
		PdVector vert = m_pCenter.getVertex(0);
		vert.setName(PsConfig.getMessage(54471));
		m_pCenter.setName(vert.getName());
		m_pCenter.showVertexLabels(true);
		// As listener, drags of the marker arrive in update with event equal to m_pCenter.
		m_pCenter.addUpdateListener(this);
		m_center_IP = new PdVector_IP();
		m_center_IP.setTitle("Origin");
		m_center_IP.setParent(this);
		// The panel edits the marker's own vertex vector, so typed values change the center
		// directly and update only has to redraw the marker.
		m_center_IP.setVector(m_pCenter.getVertex(0));
		// init scale updators.
		m_scaleAll = new PuDouble(PsConfig.getMessage(54470), this);

		// init centre textur updator.
		m_scaleTex = new PuDouble[2];
		// Texture coordinates are two dimensional, so there are two scale and translate sliders
		// and a single rotation angle.
		m_transTex = new PuDouble[2];
		m_rotateTex = new PuDouble[1];
		m_scaleTexOld = new double[2];
		m_transTexOld = new double[2];
		m_rotateTexOld = new double[2];
		for (int i = 0; i < 2; i++) {
			m_scaleTex[i] = new PuDouble(PsConfig.getMessage(54384)+" "+i, this);
			m_transTex[i] = new PuDouble(PsConfig.getMessage(54386)+" "+i, this);
		}
		m_rotateTex[0] = new PuDouble(PsConfig.getMessage(54385)+" "+0, this);
		m_scaleAllTex = new PuDouble(PsConfig.getMessage(54470), this);
		m_centerTex_IP = new PdVector_IP();
		m_centerTex_IP.setTitle("Origin");
		m_centerTex_IP.setParent(this);
		// Texture transforms pivot about this point, which starts at the middle of the unit
		// texture square.
		m_centerTex_IP.setVector(new PdVector(0.5, 0.5));

		// init vector field updator.
		m_scaleVectorFields = new PuDouble("Scale", this);
		// init is run at the end of construction only when the object is exactly a PwTransform,
		// not a subclass.
		m_rotateVectorFields = new PuDouble("Rotate in tangent plane", this);
		// init functions.
		if (getClass() == PwTransform.class)
			init();
  }

  /** Everything depending on attached geomtry is done here, because
   * this function is called from setGeometry.
   */
  public void init() {
		// Every slider is reset to its default and its Old value set to match, so no step is
		// pending after init.
		super.init();
		// Default value 1 matches m_scaleAllOld below, so the first change is measured from the
		// identity.
		m_scaleAll.setDefBounds(0.1, 10, 0.1, 1);
		m_scaleAll.setDefValue(1);
		m_scaleAll.init();
		m_scaleAllOld = 1;
		m_bUseBaryCenterOfGeom = true;
		m_bWholeScene = false;
		m_bSelectedGeometriesOnly = false;
		m_bSelectedVerticesOnly = false;

		for (int i = 0; i < 2; i++) {
			m_scaleTexOld[i] = 1;
			m_transTexOld[i] = 0;
			m_scaleTex[i].setDefBounds(0.1, 10, 0.1, 1);
			m_scaleTex[i].setDefValue(1);
			m_scaleTex[i].init();
			// Texture translation is limited to -1..1, the span of the unit texture square.
			m_transTex[i].setDefBounds(-1, 1, 0.05, 0.1);
			m_transTex[i].setDefValue(0);
			m_transTex[i].init();
		}
		m_rotateTexOld[0] = 0;
		m_rotateTex[0].setDefBounds(-360, 360, 1, 10);
		m_rotateTex[0].setDefValue(0);
		m_rotateTex[0].init();
		m_scaleAllTex.setDefBounds(0.1, 10, 0.1, 1);
		m_scaleAllTex.setDefValue(1);
		m_scaleAllTex.init();
		m_scaleAllTexOld = 1;

		// Vector field defaults are factor 1 and angle 0, the identity.
		m_scaleVectorFields.setDefBounds(0.1, 10, 1, 1);
		m_scaleVectorFields.setDefValue(1);
		m_scaleVectorFields.init();
		m_scaleVectorFieldsOld = 1;
		m_rotateVectorFields.setDefBounds(-360, 360, 1, 1);
		m_rotateVectorFields.setDefValue(0);
		m_rotateVectorFields.init();
		m_rotateVectorFieldsOld = 0;

		// Before a geometry is attached m_dim is 0 and m_numRotateAxis keeps its default 0, so the
		// two loops below run zero times and the not yet created arrays are not touched.
		int dim = m_dim;

		for (int i = 0; i < dim; i++) {
			m_scaleOld[i] = 1;
			m_transOld[i] = 0;
			m_scale[i].setDefBounds(0.1, 10, 0.1, 1);
			m_scale[i].setDefValue(1);
			m_scale[i].init();
			m_trans[i].setDefBounds(-10, 10, 0.1, 1);
			m_trans[i].setDefValue(0);
			m_trans[i].init();
		}
		for (int i = 0; i < m_numRotateAxis; i++) {
			m_rotateOld[i] = 0;
			m_rotate[i].setDefBounds(-360, 360, 1, 10);
			m_rotate[i].setDefValue(0);
			m_rotate[i].init();
		}
		// The composer is created only in setDimension, so it is null until a geometry is
		// attached.
		if (m_function != null) {
			m_function.init();
		}
  }
 
  /**
   * Restores the geometry from the workshop's saved copy and moves both centers back: the marker
   * to the origin, the texture pivot to (0.5, 0.5).
   */
  public void reset() {
		super.reset();
		m_geom.copy(m_geomSave);
		m_pCenter.getVertex(0).set(0, 0, 0);
		m_centerTex_IP.getVector().set(0.5, 0.5);
		// Passing the panel as event takes the branch that redraws the marker at its reset
		// position.
		update(m_center_IP);
 }

  /**
   * The center marker is taken out of the display before closing, so it does not remain visible
   * once the workshop is gone.
   */
  public void close() {
		if (m_display != null && m_pCenter.hasDisplay(m_display)) {
			m_display.removeGeometry(m_pCenter);
			m_display.update(m_display);
		}
		super.close();
  }

  /**
   * Only point sets are accepted; anything else leaves the workshop unchanged apart from a
   * warning.
   */
  public void setGeometry(PgGeometry geom) {
		if (!(geom instanceof PgPointSet)) {
			PsDebug.warning("workshop requires instance of PgPointSet.");
			return;
		}
		super.setGeometry(geom);
		m_geom = (PgPointSet)geom;
		// The sliders are rebuilt only if the vertex dimension differs from the last one.
		setDimension(m_geom.getDimOfVertices());
			// update translation ranges.
		double diam = m_geom.getDiameter();
		for (int i = 0; i < m_dim; i++) {
			m_trans[i].setBounds(-3*diam, 3*diam, 0.01*diam, 0.1*diam);
			m_trans[i].update(m_trans[i]);
		}
		// init resets all slider values and Old values, so the new geometry starts without a
		// pending step.
		init();
	}

  /**
   * An unchanged dimension keeps the existing sliders; otherwise every per-coordinate slider and
   * Old array is rebuilt at the new size.
   */
  public void setDimension(int dim) {
		if (dim == m_dim)
			return;
		m_dim = dim;
		// Rotation axes are the three coordinate axes in 3D, one in 2D, and none in any other
		// dimension, where no rotation sliders are created.
		if (dim == 3)
			m_numRotateAxis = 3;
		else if (dim == 2)
			m_numRotateAxis = 1;
		else
			m_numRotateAxis = 0;
		// reinitialize vectors.
		m_scale 	 = new PuDouble[dim];
		m_trans 	 = new PuDouble[dim];
		m_rotate 	 = new PuDouble[m_numRotateAxis];
		m_scaleOld = new double[dim];
		m_transOld = new double[dim];
		m_rotateOld= new double[m_numRotateAxis];
		for (int i = 0; i < dim; i++) {
			m_scale[i] = new PuDouble(PsConfig.getMessage(54384)+" "+i, this);
			m_trans[i] = new PuDouble(PsConfig.getMessage(54386)+" "+i, this);
		}
		for (int i = 0; i < m_numRotateAxis; i++) {
			m_rotate[i] = new PuDouble(PsConfig.getMessage(54385)+" "+i, this);
		}
			// assign display vector.
		m_pCenter.setDimOfVertices(dim);
			// create new function composer.
		m_function = new PuFunction(dim, dim);
		m_function.setParent(this);
		m_function.setName(PsConfig.getMessage(15044));
		// Default expressions are set for as many components as exist; in 2D only the first two
		// are used.
		int minLen = Math.min(dim, m_defExpr.length);
		for (int i = 0; i < minLen; i++)
			m_function.setExpression(i, m_defExpr[i]);
  }

  /**
   * Event handling.
	 * @param event Object causing the update.
   */
  public boolean update(Object event) {
		// Update for moved center.
		if (event == m_pCenter) {
			// The marker was moved, so the coordinate panel is refreshed from its vertex.
			m_center_IP.update(m_pCenter.getVertex(0));
			return true;
		} else if (event == m_center_IP) {
			// The panel edited the marker vertex, so only the marker needs redrawing.
			m_pCenter.update(m_pCenter);
			return true;
		} else if (event == m_centerTex_IP) {
			// The texture pivot is read afresh at every texture step, so a change here needs no
			// further action.
			return true;
		} else if (transformGeometries(event)) {
			return true;
		}
    return super.update(event);
  }

	/**
	 * Applies the event to the chosen geometries and returns false if it is not a handled
	 * parameter. Whole scene mode wins over visible-only mode; otherwise only the attached
	 * geometry changes.
	 */
	private boolean transformGeometries(Object event) {
		// Update for transformed geometry.
		if (m_bWholeScene) {	// transform all point set given to scene.
			// If the scene holds no other point set nothing is transformed, yet the values are
			// still stored and true is returned.
			PgGeometryIf[] g = m_display.getGeometries();
			for (int i = 0; i < g.length; i++) {
				// The center marker is itself a point set in the display and is skipped so it is
				// not moved along.
				if (g[i] instanceof PgPointSet && g[i] != m_pCenter) {
          // A false result means the event matched no parameter for this geometry; the loop stops
          // and the Old values stay unchanged.
          if (!transformGeometry((PgPointSet)g[i], event))
            return false;
          g[i].update(g[i]);
				}
			}
		} else if (m_bSelectedGeometriesOnly) { // Use only visible geometries.
			PgGeometryIf[] g = m_display.getVisibleGeometries();
			for (int i = 0; i < g.length; i++) {
				if (g[i] instanceof PgPointSet && g[i] != m_pCenter) {
          if (!transformGeometry((PgPointSet)g[i], event))
            return false;
          g[i].update(g[i]);
				}
			}
		} else { // Use only given geometry.
      if (!transformGeometry(m_geom, event))
        return false;
			m_geom.update(m_geom);
		}
		// store current paramters.
		m_scaleAllOld = m_scaleAll.getValue();
		for (int i = 0; i < m_dim; i++) {
			m_transOld[i] = m_trans[i].getValue();
			m_scaleOld[i] = m_scale[i].getValue();
		}
		for (int i = 0; i < m_rotate.length; i++) {
			m_rotateOld[i] = m_rotate[i].getValue();
		}
		m_scaleAllTexOld = m_scaleAllTex.getValue();
		for (int i = 0; i < 2; i++) {
			m_transTexOld[i] = m_transTex[i].getValue();
			m_scaleTexOld[i] = m_scaleTex[i].getValue();
		}
		m_rotateTexOld[0] = m_rotateTex[0].getValue();
		// vector field
		m_scaleVectorFieldsOld = m_scaleVectorFields.getValue();
		m_rotateVectorFieldsOld = m_rotateVectorFields.getValue();
    return true;
	}

	/**
	 * Dispatches one event to one geometry: ratios new/old for scale sliders, differences for
	 * translation and rotation, with degrees converted to radians. Returns false when the event is
	 * none of the parameters handled here.
	 */
	private boolean transformGeometry(PgPointSet geom, Object event) {
		// Only coordinates that both the sliders and this geometry have are considered, e.g. a 2D
		// point set in a 3D workshop ignores the third translate and scale sliders.
		int dim = Math.min(m_dim, geom.getDimOfVertices());
		PdVector center;
		// With the barycenter option each geometry is scaled and rotated about its own center of
		// gravity; otherwise all share the marker vertex.
		if (m_bUseBaryCenterOfGeom)
			center = geom.getCenterOfGravity();
		else
			center = m_pCenter.getVertex(0);
		PdVector centerTex = m_centerTex_IP.getVector();
		// Vertex textures take priority; element textures are used only when there are no vertex
		// textures.
		PdVector[] vertexTex = geom.getVertexTextures();
		PdVector[][] elementTex = null;
		if (geom instanceof PgElementSet && ((PgElementSet)geom).hasElementTextures())
			elementTex = ((PgElementSet)geom).getElementTextures();

		// ==== Apply function composer. ====
		if (event == m_function) {
			compute(geom, m_bSelectedVerticesOnly); 
			return true;
		// ==== Scale whole geometry. ====
		} else if (event == m_scaleAll) {
			// E.g. m_scaleAllOld 2 and new value 3 scale all coordinates by 1.5 about the center.
			scale(geom, m_scaleAll.getValue()/m_scaleAllOld, center, m_bSelectedVerticesOnly);
			return true;

		// ==== Scale whole texture. ====
		} else if (event == m_scaleAllTex) {
			if (vertexTex != null)
				scale(vertexTex, m_scaleAllTex.getValue()/m_scaleAllTexOld, centerTex, m_bSelectedVerticesOnly);
			else if (elementTex != null)
				scale(elementTex, m_scaleAllTex.getValue()/m_scaleAllTexOld, centerTex, m_bSelectedVerticesOnly);
			return true;

		// ==== Scale vectorfield. ====
		} else if (event == m_scaleVectorFields) {
			PgVectorField field = geom.getSelectedVectorField();
			if (field == null) {
				PsDebug.warning("No vector field selected.");
				return true;
			}
			// Field vectors are scaled about the zero vector, so their lengths change but not
			// their directions.
			scale(field.getVectors(), m_scaleVectorFields.getValue()/m_scaleVectorFieldsOld, new PdVector(3), m_bSelectedVerticesOnly);
			return true;

		// ==== Rotate vectorfield. ====
		} else if (event == m_rotateVectorFields) {
			PgVectorField field = geom.getSelectedVectorField();
			if (field == null) {
				PsDebug.warning("No vector field selected.");
				return true;
			}
			// 0: vector field based on vertices
			if (field.getBasedOn() == 0) {
				// Each field vector is turned about its own normal through the origin. Basis value
				// 0 means one vector per vertex with vertex normals. Any other value uses element
				// normals and rotates only when the geometry is an element set.
				rotate(field.getVectors(), (m_rotateVectorFields.getValue()-m_rotateVectorFieldsOld)*2*Math.PI/360, geom.getVertexNormals(), new PdVector(3), m_bSelectedVerticesOnly, geom.getNumVertices());
			} else {
				// For element-based fields on a geometry that is not an element set nothing is
				// rotated, though true is still returned.
				if (geom instanceof PgElementSet)
					rotate(field.getVectors(), (m_rotateVectorFields.getValue()-m_rotateVectorFieldsOld)*2*Math.PI/360, ((PgElementSet)geom).getElementNormals(), new PdVector(3), m_bSelectedVerticesOnly, ((PgElementSet)geom).getNumElements());
			}
			return true;

		} else { // === Handling for scale, rotate and translation in each single direction. ===
			// Translate and scale sliders are matched by identity against each coordinate index.
			for (int i = 0; i < dim; i++) {
				// ==== Translate geometry. ====
				if (event == m_trans[i]) {
					// E.g. old value 0.5 and new value 0.2 move coordinate i of every affected
					// vertex by -0.3.
					translate(geom, m_trans[i].getValue()-m_transOld[i], i, m_bSelectedVerticesOnly);
					return true;

				// ==== Scale geometry. ====
				} else if (event == m_scale[i]) {
					scale(geom, m_scale[i].getValue()/m_scaleOld[i], i, center, m_bSelectedVerticesOnly);
					// Scaling a single axis changes surface directions, so normals are recomputed.
					updateNormals(geom);
					return true;
				}
			}

			// === Handling for rotation parameters ===
			for (int i = 0; i < m_rotate.length; i++) {
				if (event == m_rotate[i]) {
					// A change from 0 to 90 degrees gives angle π/2 about coordinate axis i.
					rotate(geom, (m_rotate[i].getValue()-m_rotateOld[i])*Math.PI/180, i, center, m_bSelectedVerticesOnly);
					// Rotation turns the surface, so normals are recomputed as well.
					updateNormals(geom);
					return true;
				}
			}

			// ==== Translate textur. ====
			for (int i = 0; i < 2; i++) {
				if (event == m_transTex[i]) {
					// Texture steps pass false for selection and always act on all texture
					// coordinates.
					if (vertexTex != null)
						translate(vertexTex, m_transTex[i].getValue() - m_transTexOld[i], i, false);
					else if (elementTex != null)
						translate(elementTex, m_transTex[i].getValue() - m_transTexOld[i], i, false);
					return true;

				// ==== Scale textur. ====
				} else if (event == m_scaleTex[i]) {
					if (vertexTex != null)
						scale(vertexTex, m_scaleTex[i].getValue()/m_scaleTexOld[i], i, centerTex, false);
					else if (elementTex != null)
						scale(elementTex, m_scaleTex[i].getValue()/m_scaleTexOld[i], i, centerTex, false);
					return true;
				}
			}
			// ==== Rotate textur. ====
			if (event == m_rotateTex[0]) {
				// Texture coordinates are turned in their plane about the texture pivot.
				if (vertexTex != null)
						rotate(vertexTex, (m_rotateTex[0].getValue()-m_rotateTexOld[0])*Math.PI/180, 0, centerTex, false);
				else if (elementTex != null)
						rotate(elementTex, (m_rotateTex[0].getValue()-m_rotateTexOld[0])*Math.PI/180, 0, centerTex, false);
					return true;
			} else
				return false;
		}
	}

	/**
	 * Recomputes vertex normals and, for element sets, element normals, then asks the attached
	 * geometry to redraw.
	 */
	private void updateNormals(PgPointSet geom) {
			geom.makeVertexNormals();
			if (geom instanceof PgElementSet) {
				PgElementSet g = (PgElementSet)geom;
 				g.makeElementNormals();
			}
			((PgPointSet)m_geom).update(m_geom);

	}

  
  /**
   * Evaluates the function composer once per vertex, writing the result straight into that
   * vertex's coordinate array.
   */
  public void compute(PgPointSet geom, boolean selectedOnly) {
		int nov = geom.getNumVertices();
		PdVector[] vertex = geom.getVertices();
		PdVector src = new PdVector(m_dim);
		for (int i = 0; i < nov; i++) {
			// The function is evaluated on the saved original vertices of the workshop geometry,
			// not the current ones, so applying it again does not compound. Other geometries of
			// the scene have no saved copy and are evaluated on their current vertices. Vertices
			// left out by the selection keep their current positions.
			src.copy(geom == m_geom ? m_geomSave.getVertex(i) : vertex[i]);
			// tag 1: vertex is selected
			if (!selectedOnly || vertex[i].hasTag(1))
				m_function.eval(vertex[i].m_data, src.m_data);
		}
		// Positions changed freely, so vertex normals are rebuilt.
		geom.makeVertexNormals();
	}

  /**
   * Convenience form that moves all vertices, ignoring selection.
   */
  public static void translate(PgPointSet geom, double value, int coord) {
		translate(geom, value, coord, false);
	}

  public static void translate(PgPointSet geom, double value, int coord, boolean selectedOnly) {
		if (geom == null) {
			PsDebug.warning("Cannot translate geometry. Geometry s null.");
			return;
		}
		translate(geom.getVertices(), value, coord, selectedOnly);
	}

  /**
   * Each row of the two-level array is handled by the one-level form; this serves element
   * textures.
   */
  private static void translate(PdVector[][] vertices, double value, int coord, boolean selectedOnly) {
		if (vertices == null) {
			PsDebug.warning("Cannot translate. Vertices are null.");
			return;
		}
		for (int i = 0; i < vertices.length; i++) 
			translate(vertices[i], value, coord, selectedOnly);
	}

  private static void translate(PdVector[] vertices, double value, int coord, boolean selectedOnly) {
		int nov;
		if (vertices == null) {
			PsDebug.warning("Cannot translate. Vertices are null.");
			return;
		} else if (vertices.length == 0)
			return;
		else if (coord < 0 || coord >= vertices[0].getSize()) {
			PsDebug.warning("Cannot translate geometry. Given coordinate "+coord+" "
							+"is out of range.");
			return;
		}
		nov = vertices.length;
		// Tag 1 marks selected vectors; in selection mode untagged ones are left as they are.
		if (!selectedOnly)
			for (int i = 0; i < nov; i++) 
				vertices[i].m_data[coord] += value;
		else
			for (int i = 0; i < nov; i++) 
				if (vertices[i].hasTag(1))
					vertices[i].m_data[coord] += value;
	}

  /**
   * Scales all vertices uniformly about their center of gravity.
   */
  public static void scale(PgPointSet geom, double value) {
		scale(geom, value, geom.getCenterOfGravity(), false);
	}

  public static void scale(PgPointSet geom, double value, PdVector center, boolean selectedOnly) {
		scale(geom.getVertices(), value, center, selectedOnly);
	}

  private static void scale(PdVector[][] vertices, double value, PdVector center, boolean selectedOnly) {
		if (vertices == null) {
			PsDebug.warning("Cannot scale. Vertices are null.");
			return;
		}
		for (int i = 0; i < vertices.length; i++) 
			scale(vertices[i], value, center, selectedOnly);
	}

  /**
   * Each coordinate moves away from the center by the factor: vertex 3, center 1, factor 2 gives
   * (3-1)*2+1 = 5. The center must have at least as many entries as the vectors.
   */
  private static void scale(PdVector[] vertices, double value, PdVector center, boolean selectedOnly) {
		int nov;
		int dim;
		if (vertices == null) {
			PsDebug.warning("Cannot scale. Vertices are null.");
			return;
		} else if (vertices.length == 0)
			return;
		// === do transformation of nodes ===
		nov = vertices.length;
		// The dimension is taken from the first vector.
		dim = vertices[0].getSize();
		if (!selectedOnly)
			for (int i = 0; i < nov; i++) 
				for (int j = 0; j < dim; j++)
					vertices[i].m_data[j] = (vertices[i].m_data[j] - center.m_data[j])*value + center.m_data[j];
		else
			for (int i = 0; i < nov; i++)
				for (int j = 0; j < dim; j++)
						if (vertices[i].hasTag(1))
							vertices[i].m_data[j] = (vertices[i].m_data[j] - center.m_data[j])*value + center.m_data[j];
	}

  /**
   * Scales only one coordinate about the center of gravity, stretching along that axis.
   */
  public static void scale(PgPointSet geom, double value, int coord) {
		scale(geom, value, coord, geom.getCenterOfGravity(), false);
	}

  public static void scale(PgPointSet geom, double value, int coord, PdVector center, boolean selectedOnly) {
		scale(geom.getVertices(), value, coord, center, selectedOnly);
	}

  private static void scale(PdVector[][] vertices, double value, int coord, PdVector center, boolean selectedOnly) {
		if (vertices == null) {
			PsDebug.warning("Cannot scale. Vertices are null.");
			return;
		}
		for (int i = 0; i < vertices.length; i++) 
			scale(vertices[i], value, coord, center, selectedOnly);
	}

  private static void scale(PdVector[] vertices, double value, int coord, PdVector center, boolean selectedOnly) {
		int nov;
		double cg;
		if (vertices == null) {
			PsDebug.warning("Cannot scale. Vertices are null.");
			return;
		} else if (vertices.length == 0)
			return;
		else if (coord < 0 || coord >= vertices[0].getSize()) {
			PsDebug.warning("Cannot scale geometry. Given coordinate "+coord+" "
							+"is out of range.");
			return;
		}
		// === do transformation of nodes ===
		nov = vertices.length;
		// Only the center's component for this coordinate is needed.
		cg  = center.m_data[coord];
		if (!selectedOnly)
			for (int i = 0; i < nov; i++) 
				vertices[i].m_data[coord] = (vertices[i].m_data[coord] - cg)*value + cg;
		else
			for (int i = 0; i < nov; i++) 
				if (vertices[i].hasTag(1))
					vertices[i].m_data[coord] = (vertices[i].m_data[coord] - cg)*value + cg;
	}

  /**
   * Rotates about the line through the center of gravity parallel to coordinate axis coord; the
   * angle is in radians.
   */
  public static void rotate(PgPointSet geom, double angle, int coord) {
		PdVector cg = geom.getCenterOfGravity();
		rotate(geom, angle, coord, cg, false);
	}

  public static void rotate(PgPointSet geom, double angle, int coord, boolean selectedOnly) {
		PdVector cg = geom.getCenterOfGravity();
		rotate(geom, angle, coord, cg, selectedOnly);
	}

  public static void rotate(PgPointSet geom, double angle, int coord, PdVector centerOfRotation, boolean selectedOnly) {
		rotate(geom.getVertices(), angle, coord, centerOfRotation, selectedOnly);
	}

	public static void rotate(PgPointSet geom, double angle, int coord, PdVector centerOfRotation) {
		rotate(geom, angle, coord, centerOfRotation, false);
	}

  private static void rotate(PdVector[][] vertices, double angle, int coord, PdVector centerOfRotation, boolean selectedOnly) {
		if (vertices == null) {
			PsDebug.warning("Cannot rotate. Vertices are null.");
			return;
		}
		for (int i = 0; i < vertices.length; i++) 
			rotate(vertices[i], angle, coord, centerOfRotation, selectedOnly);
	}

  /**
   * Builds one rotation matrix about a line through the center and applies it to every affected
   * vector as an affine map.
   */
  private static void rotate(PdVector[] vertices, double angle, int coord, PdVector centerOfRotation, boolean selectedOnly) {
		int nov;
		int dim;
		PdVector vhelp;
		PdVector center;
		PdVector axis;
		PdMatrix rot;
		if (vertices == null) {
			PsDebug.warning("Cannot rotate. Vertices are null.");
			return;
		} else if (vertices.length == 0)
			return;
		else if (coord < 0 || coord >= vertices[0].getSize()) {
			PsDebug.warning("Cannot rotate geometry. Given coordinate "+coord+" "
							+"is out of range.");
			return;
		}
		dim = vertices[0].getSize();
		// Other dimensions are rejected, and the center must have exactly the vector size.
		if (dim != 2 && dim != 3) {
			PsDebug.warning("Space dimension must be 2 or 3.");
			return;
		} else if (centerOfRotation == null || centerOfRotation.getSize() != dim) {
			PsDebug.warning("Cannot rotate geometry. Space dimension is not equal "
							+"dimension of center.");
			return;
		} 
		// Generate rotation direction and center.
		axis = new PdVector(3);
		center = centerOfRotation;
		// In the plane the axis is always (0,0,1) whatever coord is, and the center is carried
		// into a 3-vector for the matrix; in 3D the axis is the unit vector of coord, e.g. coord 2
		// turns about a line parallel to z.
		if (dim == 2) {
			axis.set(0, 0, 1);
			center = new PdVector(3);
			center.copy(centerOfRotation);
		} else
			axis.m_data[coord] = 1;
		// create rotation matrix.
		rot = PuReflect.rotateLine(center, axis, angle);

		// === do transformation of nodes ===
		nov = vertices.length;
		// Each vector is first copied into vhelp, so the product reads the old coordinates while
		// the result is written into the vector.
		vhelp = new PdVector(3);
		if (!selectedOnly)
			for (int i = 0; i < nov; i++) { 
				vhelp.copyArray(vertices[i]);
				vertices[i].leftMultAffin(rot, vhelp, true);
			}
		else 
			for (int i = 0; i < nov; i++) 
				if (vertices[i].hasTag(1)) {
					vhelp.copyArray(vertices[i]);
					vertices[i].leftMultAffin(rot, vhelp, true);
				}
	}

  /**
   * Rotates each of the first num vectors about its own axis, e.g. field vector i about normal i,
   * through the given center; the vectors must be three dimensional.
   */
  private void rotate(PdVector[] vertices, double angle, PdVector[] axes, PdVector centerOfRotation, boolean selectedOnly, int num) {
		int dim;
		PdVector vhelp;
		PdMatrix rot;
		if (vertices == null) {
			PsDebug.warning("Cannot rotate. Vertices are null.");
			return;
		} else if (vertices.length == 0)
			return;
		else if (axes == null || axes.length < num || vertices.length < num) {
			PsDebug.warning("Cannot rotate geometry. Given coordinate axes has wrong dimension.");
			return;
		}
		dim = vertices[0].getSize();
		if (dim != 3) {
			PsDebug.warning("Space dimension must be 3.");
			return;
		} else if (centerOfRotation == null || centerOfRotation.getSize() != dim) {
			PsDebug.warning("Cannot rotate geometry. Space dimension is not equal dimension of center.");
			return;
		} 

		// === do transformation of nodes ===
		vhelp = new PdVector(3);
		if (!selectedOnly)
			for (int i = 0; i < num; i++) { 
				// create rotation matrix.
				rot = PuReflect.rotateLine(centerOfRotation, axes[i], angle);
				vhelp.copyArray(vertices[i]);
				vertices[i].leftMultAffin(rot, vhelp, true);
			}
		else 
			for (int i = 0; i < num; i++) 
				if (vertices[i].hasTag(1)) {
					// create rotation matrix.
					rot = PuReflect.rotateLine(centerOfRotation, axes[i], angle);
					vhelp.copyArray(vertices[i]);
					vertices[i].leftMultAffin(rot, vhelp, true);
				}
	}

}
