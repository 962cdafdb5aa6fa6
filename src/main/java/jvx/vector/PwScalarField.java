/*
 * Computes a one-dimensional field on a mesh and shows it as vertex or element colors. The field
 * can be a coordinate height, one of several curvature measures, or a field adopted from the
 * geometry, and the workshop can also add a gradient field and a normal-offset vector field.
 * setGeometry adopts or creates the field, computeScalar fills it and stores a copy before any
 * clamping, and chopField clamps from that copy. adjustChopSliders and adjustColorSliders derive
 * slider ranges from the current values, and updateColor then maps the values through the gray or
 * rainbow maps. The update method picks a branch by which object changed and runs these steps in a
 * fixed order. The shared m_bUpdateSender flag marks updates the workshop sends itself, so their
 * echoes return without recomputation.
 */
package jvx.vector;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PuMath;

import jvx.geom.PwCurvature;
import jvx.numeric.PnMassMatrix;
import jvx.project.PjWorkshop;

/**
 * Visualization and manipulation of scalar fields over meshes. 
 */
public class PwScalarField extends PjWorkshop {
	/**
	 * Display names indexed by the SCALAR_* constants 0 to 13. The array reference is final, but
	 * setGeometry may overwrite the last entry with the name of an adopted field, and
	 * computeScalar names the field from this table.
	 */
	public final String[] m_scalarFieldName = {
		PsConfig.getMessage(45070),
		PsConfig.getMessage(45071),
		PsConfig.getMessage(45072),
		PsConfig.getMessage(true, 45000, "t-Height"), 
		PsConfig.getMessage(45073),
		PsConfig.getMessage(45074),
		PsConfig.getMessage(45075),
		PsConfig.getMessage(45076),
		PsConfig.getMessage(45075)+" ("
		+ PsConfig.getMessage(true, 45000, "Absolute Value")+")",
		PsConfig.getMessage(45076)+" ("
		+ PsConfig.getMessage(true, 45000, "Absolute Value")+")",
		PsConfig.getMessage(true, 45000, "Difference of Principal Curvatures"),
		PsConfig.getMessage(true, 45000, "Sqrt(k1^2+k2^2)"),
		PsConfig.getMessage(true, 45000, "k1*k2"),
		PsConfig.getMessage(45077)
	};
	/** Scalar type: x-height. */
	public static final int SCALAR_X_HEIGHT			= 0;
	/** Scalar type: y-height. */
	public static final int SCALAR_Y_HEIGHT			= 1;
	/** Scalar type: z-height. */
	public static final int SCALAR_Z_HEIGHT			= 2;
	/** Scalar type: t-height. */
	public static final int SCALAR_T_HEIGHT			= 3;
	/** Scalar type: Gauss curvature. */
	public static final int SCALAR_GAUSS_CURVATURE 	= 4;
	/** Scalar type: Mean curvature. */
	public static final int SCALAR_MEAN_CURVATURE 	= 5;
	/** Scalar type: Maximal principal curvature. */
	public static final int SCALAR_MAX_PRINCIPAL 	= 6;
	/** Scalar type: Minimal principal curvature. */
	public static final int SCALAR_MIN_PRINCIPAL 	= 7;
	/** Scalar type: Maximal principal curvature (abs value) .*/
	public static final int SCALAR_MAX_PRINCIPAL_ABS	= 8;
	/** Scalar type: Minimal principal curvature (abs value). */
	public static final int SCALAR_MIN_PRINCIPAL_ABS	= 9;
	/** Scalar type: Difference of absolute principal curvatures. */
	public static final int SCALAR_DIFF_PRINCIPAL	= 10;
	/** Scalar type: Square root of the sum of squared principal curvatures. */
	public static final int SCALAR_TOTAL_CURVATURE	= 11;
	/** Scalar type: Gauss curvature computed as product of principal curvatures. */
	public static final int SCALAR_GAUSS_VIA_PRINCIPAL	= 12;
	/** Scalar type: Imported Function. */
	public static final int SCALAR_IMPORTED_FUNCTION	= 13;
	/** Total number of scalar types. */
	protected static final int m_numScalarTypes		= 14;
	
	public static final int SCALAR_EXTREMALITY	= 14;

	/** Geometry carrying the scalar field. */
	protected PgElementSet m_geom;	
	/** Scalar field, i.e. vector field with one-dimensional vectors. */
	protected PgVectorField			m_scalar;
	/**
	 * Scalar type that init makes current.
	 */
	protected int m_defScalarField;
	/**
	 * Index of the current type; it is used to look up m_scalarFieldName and is passed to
	 * computeScalar.
	 */
	protected int m_scalarType;
	/**
	 * Type code passed to setType of the scalar field; init sets it to 0.
	 */
	protected int m_basisType;
	/**
	 * Gates updateColor after a recomputation or an outside change of the field; chop slider
	 * events recolor regardless.
	 */
	protected boolean m_bShowColor;
	/**
	 * When true, updateGradient recomputes the gradient field and shows it; when false it only
	 * hides an existing one.
	 */
	protected boolean m_bShowGradient;
	/**
	 * Makes updateColor use 1 - d, which reverses the color map.
	 */
	protected boolean m_bInvertColor;
	/**
	 * Controls update3dVectorField the same way m_bShowGradient controls the gradient.
	 */
	protected boolean m_bShowVectorField;
	/**
	 * Created on first use by computeGradient and reused afterwards.
	 */
	protected PgVectorField m_gradient;
	/**
	 * Normal-offset field, created on first use and reused.
	 */
	protected PgVectorField m_offsetVectorField;
	/**
	 * When false, computeScalar multiplies curvature values by the inverse mass matrix; when true,
	 * they stay as PwCurvature returns them.
	 */
	protected boolean m_bUseTotalCurv;
	/**
	 * When true, the field shows the backup clamped to [m_chopMin, m_chopMax], and
	 * adjustChopSliders keeps the user's slider values.
	 */
	protected boolean m_bChopField;
	/**
	 * Clamp bounds; adjustChopSliders sets their ranges from the sorted field values.
	 */
	protected PuDouble m_chopMin, m_chopMax;
	/** Backup of currently chosen field, before it got chopped. */
	protected PdVector	m_backupField;
	/** Backup of imported function as used, until deleted.. 
	 */
	protected PdVector	m_backupOfImportedField;
	/** User can import his own function over a mesh, external to the vefctor of function
	 * we want to visualize. 
	 */
	protected boolean	m_hasImportedFunction;
	/** Are the color sliders adjusted automatically to the field values? */
	protected boolean			m_bAdjustColoring;
	/** If true, use nonlinear color scheme, such that lower values resp. over-valued values
	 * are more dense over the scalar interval. For instance, one may use the curvature but
	 * half of the curvature interval is in (0, 1].
	 */
	protected boolean					m_bNonLinColoring;
	/**
	 * Value mapped to the low end of the color map. Together with m_colorMax it defines d = (value
	 * - min) / (max - min) in updateColor.
	 */
	protected PuDouble 			m_colorMin;
	protected PuDouble 			m_colorMax;
	/**
	 * Selects colorMapGray in place of the rainbow maps.
	 */
	protected boolean			m_bUseGrayLevel;
	/** Flag used to color by ABS function? 
	 */
	protected boolean			m_bUseAbsValue;
	/**
	 * used also to indicate interesting areas more clearly.
	 */
	protected boolean			m_bUseSymmetricInterval;
	/** Availability of each scalar type.
	 */
	protected boolean[] 		m_bFieldAvailable;
	/** Flag to decide, whether only non-outliers shall be taken into account.
	 */
	protected boolean m_bIgnoreOutliersWhenColoring;

	/**
	 * Constructor.
	 */
	public PwScalarField() {
		// The sliders get this workshop as their second argument; update later recognizes their
		// events by identity.
		super(PsConfig.getMessage(54519));
		m_defScalarField		= SCALAR_X_HEIGHT;
		m_hasImportedFunction	= false;
		m_chopMin = new PuDouble(PsConfig.getMessage(54520), this);
		m_chopMax = new PuDouble(PsConfig.getMessage(54521), this);
		m_colorMax = new PuDouble(PsConfig.getMessage(54522), this);
		m_colorMin = new PuDouble(PsConfig.getMessage(54523), this);
		m_bFieldAvailable 	= new boolean[m_numScalarTypes];
		// Only the exact class runs init here, so a subclass can finish its own setup and call
		// init itself.
		if (getClass() == jvx.vector.PwScalarField.class)
			init();
	}

	/**
	 * Sets the Workshop in default state.
	 */
	public void init(){
		super.init();
		m_scalarType			= m_defScalarField;
		m_basisType				= 0;
		// Default values for checkboxes.
		m_bChopField			= false;
		m_bUseTotalCurv			= false;
		m_bShowGradient			= false;
		m_bShowVectorField		= false;
		m_bShowColor			= true;
		m_bAdjustColoring		= true;
		m_bUseGrayLevel			= false;
		m_bUseAbsValue			= false;
		m_bNonLinColoring		= false;
		m_bIgnoreOutliersWhenColoring = false;
		m_bUseSymmetricInterval	= false;
		m_bInvertColor			= false;

		// The chop sliders stay disabled until chopping is switched on.
		m_chopMax.init();
		m_chopMin.init();
		m_chopMax.setEnabled(m_bChopField);
		m_chopMin.setEnabled(m_bChopField);

		m_colorMax.init();
		m_colorMin.init();
		// Make all fields available in the beginning.
		for (int i = 0; i < m_numScalarTypes; i++)
			m_bFieldAvailable[i] = true;
		// A field that already exists is reset and its type reapplied, since init may run again
		// after setGeometry.
		if (m_scalar != null) {
			m_scalar.init();
			m_scalar.setType(m_basisType);
		}
	}

	/** Reset.
	 */
	public void reset() {
		// Copies the saved geometry back and then adopts it again, which recomputes the field and
		// every slider range.
		super.reset();
		if (m_geom != null && m_geomSave != null)
			m_geom.copy(m_geomSave);
		setGeometry(m_geom);
	}

	/**
	 * Some object is updated. The workshop reacts on changes in the geometry.
	 */
	public boolean update(Object event) {
		// Echo of an update this workshop sent itself; returning here stops a recompute loop.
		if (isUpdateSender())
			return true;
		// A geometry change reruns setGeometry, except while the workshop is modal.
		if (event == m_geom) {
			if (isModal())
				return true;
			setGeometry(m_geom);
			return true;
		}
		else if (event == this) {			
			// Full recompute after a change of the workshop's own settings. The field is rebuilt
			// and backed up first, then the chop sliders are sized before chopField reads them.
			// The color sliders move only when automatic adjustment is on.
			computeScalar(m_geom, m_scalarType);
			adjustChopSliders();
			m_chopMin.update(m_chopMin);
			m_chopMax.update(m_chopMax);
			if (m_bAdjustColoring) {
				adjustColorSliders();
				m_colorMax.update(m_colorMax);
				m_colorMin.update(m_colorMin);
			}
			if (m_bChopField)
				chopField();
			updateGradient();
			if (m_bShowColor) {
				updateColor();
			}
			updateGeometry();
			return super.update(this);
		}
		else if (event == m_chopMin || event == m_chopMax) {
			// Chop slider moves are ignored unless chopping is on.
			if (!m_bChopField)
				return true;
			chopField();
			updateGradient();
			updateColor();
			// The field is notified with the sender flag set, so other listeners see the chopped
			// values while this workshop's own callback returns at once.
			m_bUpdateSender = true;
			m_scalar.update(m_scalar);
			m_bUpdateSender = false;
			updateGeometry();
			return true;
		}
		else if (event == m_colorMax || event == m_colorMin) {
			// With a symmetric interval, the slider that moved is mirrored on the other: setting
			// the maximum to 4 sets the minimum to -4.
			if (m_bUseSymmetricInterval) {
				if (event == m_colorMax) {					
					m_colorMin.setValue(-m_colorMax.getValue());
					m_colorMin.updatePanels(m_colorMin);
				} else {
					m_colorMax.setValue(-m_colorMin.getValue());
					m_colorMax.updatePanels(m_colorMax);
				}
			}
			updateColor();
			updateGeometry();
			return true;
		}
		else if (event == m_scalar && !m_bUpdateSender) {
			adjustChopSliders();
			m_chopMin.update(m_chopMin);
			m_chopMax.update(m_chopMax);
			if (m_bAdjustColoring) {
				adjustColorSliders();
				m_colorMax.update(m_colorMax);
				m_colorMin.update(m_colorMin);
			}
			updateGradient();
			if (m_bShowColor)
				updateColor();
			if (m_bChopField)
				chopField();
			updateGeometry();
			return true;
		}
		return super.update(event);
	}

	/**
	 * Sends a geometry update with the sender flag set, so the echo that reaches update returns at
	 * once.
	 */
	private void updateGeometry() {
		m_bUpdateSender = true;
		m_geom.update(m_geom);
		m_bUpdateSender = false;
	}
	
	/**
	 * Stops listening to the field and restores the saved element-color display flags before the
	 * base cancel.
	 */
	public void cancel() {
		m_scalar.removeUpdateListener(this);
		resetColors();
		super.cancel();
	}
	/**
	 * Stops listening to the field and leaves its values and colors on the geometry.
	 */
	public void ok() {
		m_scalar.removeUpdateListener(this);
		super.ok();
	}

	/**
	 * Tell whether the gray levels shall be used instead of rainbow colors. 
	 */
	public void showOnlyGrayLevels(boolean gl) {
		m_bUseGrayLevel = gl;
	}

	/**
	 * Are we showing grey levels?
	 */
	public boolean isShowingOnlyGrayLevels(boolean gl) {
		return m_bUseGrayLevel;
	}

	public void setColorMin(double value) {
		m_colorMin.setValue(value);
	}

	public double getColorMin() {
		return m_colorMin.getValue();
	}

	public void setColorMax(double value) {
		m_colorMax.setValue(value);
	}

	public double getColorMax() {
		return m_colorMax.getValue();
	}

	/**
	 * Name of an adopted field that matches a built-in entry; for the imported type, computeScalar
	 * uses it instead of the table entry.
	 */
	private String m_backUpNameOfField = null;

	public void setGeometry(PgElementSet geom) {
		super.setGeometry(geom);
		m_geom = geom;
		// The field is chosen afresh for each geometry.
		m_scalar = null;
		// We take the selected vector field, if suited for this task.
		PgVectorField vf = m_geom.getSelectedVectorField();
		// A selected one-dimensional field is adopted as the imported function and becomes the
		// current type 13. Its values are backed up so computeScalar can restore them later.
		if (vf != null && vf.getDimOfVectors() == 1) {
			m_scalar = vf;
			m_scalarType = m_numScalarTypes-1;
			m_hasImportedFunction = true;
			// Keep the name of the field, unless it coincides with a built-in field name.
			boolean bNameAlreadyUsed = false;
			m_backUpNameOfField = null;
			String name = vf.getName();
			for (int i = 0; i < m_numScalarTypes; i++) 
				if (name.equals(m_scalarFieldName[i])) {
					bNameAlreadyUsed = true;
					m_backUpNameOfField = new String(name);
					break;
				}
			if (!bNameAlreadyUsed)
				m_scalarFieldName[m_numScalarTypes-1] = name;
			backupImportedField();
		} else {
			// No anchor function to start with. Make that field unavailable
			m_bFieldAvailable[m_numScalarTypes-1] = false;
			// Otherwise a new hidden one-dimensional field is attached to the geometry, and the
			// imported type is marked unavailable.
			m_scalar = new PgVectorField(1);
			m_scalar.setType(m_basisType);
			m_scalar.setGeometry(m_geom);
			m_scalar.setVisible(false);
			m_geom.addVectorField(m_scalar);
		}
		// Disable heights of coordinates which the vertices do not have.
		if (m_geom.getDimOfVertices() < 4)
			m_bFieldAvailable[3] = false;
		// Example: vertices of dimension 3 disable only the t-height entry, and dimension 2 also
		// disables z-height. Only the mean-curvature entry depends on the element dimension.
		if (m_geom.getDimOfVertices() < 3)
			m_bFieldAvailable[2] = false;
		if (m_geom.getDimOfVertices() < 2)
			m_bFieldAvailable[1] = false;
		// If we can't handle curvatures either:
		if (m_geom.getDimOfElements() != 3)
			m_bFieldAvailable[5] = false;
		// The field is filled and backed up before the sliders read its values; the workshop
		// starts listening to the field only at the end.
		computeScalar(m_geom, m_scalarType);
		adjustChopSliders();
		adjustColorSliders();
		m_chopMin.update(m_chopMin);
		m_chopMax.update(m_chopMax);
		m_colorMax.update(m_colorMax);
		m_colorMin.update(m_colorMin);
		updateGeometry();
		m_scalar.addUpdateListener(this);
	}


	public int getScalarType() {
		return m_scalarType;
	}

	public void setScalarType(int type) {
		m_scalarType = type;
	}

	public void setAdjustColoring(boolean flag) {
		m_bAdjustColoring = flag;
	}
	public boolean getAdjustColoring() {
		return m_bAdjustColoring;
	}

	/**
	 * No bounds check is made, so type must lie in 0 to 13.
	 */
	public String getScalarName(int type) {
		return m_scalarFieldName[type];
	}

	/**
	 * Uses the workshop's geometry and current type; the geometry must be a PgElementSet, or the
	 * cast throws.
	 */
	public boolean computeScalar() {
		return computeScalar((PgElementSet)getGeometry(), getScalarType());
	}
	/**
	* Compute scalar field on current geometry.
	* @return false, if type was found not to be valid.
	*/
	public boolean computeScalar(PgElementSet geom, int type) {
		// Types outside 0 to 13 are rejected here with a warning and false, before the switch.
		if (type < 0 || type >= m_numScalarTypes) {
			PsDebug.warning("scalar type out of bounds, type = "+type);
			return false;
		}
		// Height types get a unit direction whose dimension matches the vertices. Its dot product
		// with a vertex picks one coordinate: Y_HEIGHT with vertex (2, 5, -1) gives 5.
		PdVector dir=null;
		if (type == 0 // X_HEIGHT
			|| type == 1 // Y_HEIGHT
			|| type == 2 // Z_HEIGHT
			|| type == 3) // T_HEIGHT
			dir = new PdVector(geom.getDimOfVertices());
		switch (type) {
			case SCALAR_X_HEIGHT :
				dir.setEntry(0, 1.);
				break;
			case SCALAR_Y_HEIGHT :
				dir.setEntry(1, 1.);
				break;
			case SCALAR_Z_HEIGHT :
				dir.setEntry(2, 1.);
				break;
			case SCALAR_T_HEIGHT :
				dir.setEntry(3, 1.);
				break;
			case SCALAR_GAUSS_CURVATURE :
			case SCALAR_MEAN_CURVATURE :
			case SCALAR_MAX_PRINCIPAL :
			case SCALAR_MIN_PRINCIPAL :
			case SCALAR_MAX_PRINCIPAL_ABS :
			case SCALAR_MIN_PRINCIPAL_ABS :
			case SCALAR_DIFF_PRINCIPAL :
			case SCALAR_TOTAL_CURVATURE :
			case SCALAR_GAUSS_VIA_PRINCIPAL :
			case SCALAR_IMPORTED_FUNCTION :
			case SCALAR_EXTREMALITY :
				break;
			default :
				return false;
		}

		// OK, now type is valid.
		// Compute appropriate function onto m_geom.
		int nov = geom.getNumVertices();
		// Results go into m_scalar, which must have at least nov vectors, while curvatures are
		// read from geom.
		PdVector[] vec = m_scalar.getVectors();
		if (type == SCALAR_X_HEIGHT 
		|| type == SCALAR_Y_HEIGHT 
		|| type == SCALAR_Z_HEIGHT
		|| type == SCALAR_T_HEIGHT
		) {
			PdVector[] bndBox = geom.getBounds();
			// Without a bounding box, the method returns false before it writes any value or
			// renames the field.
			if (bndBox == null) {
				PsDebug.warning("missing bounding box");
				return false;
			}
			for (int i = 0; i < nov; i++) {
				double height = PdVector.dot(dir, geom.getVertex(i));
				vec[i].m_data[0] = height;
			}
		}
		else if (type == SCALAR_GAUSS_CURVATURE) {
			PdVector gauss = new PdVector(nov);
			PwCurvature.getGaussCurvature(geom, gauss);
			for (int i = 0; i < nov; i++) {
				vec[i].m_data[0] = gauss.m_data[i];
			}
			// Unless total curvature is requested, the copied values are multiplied in place by
			// the inverse mass matrix of m_geom.
			if (!m_bUseTotalCurv)
				PnMassMatrix.multInvMassMatrix(m_geom, m_scalar.getVectors(), true);
		}
		else if (type == SCALAR_MEAN_CURVATURE) {
			PdVector mean = new PdVector(nov);
			PwCurvature.getMeanCurvature(geom, mean);
			for (int i = 0; i < nov; i++) {
				// The value from getMeanCurvature is halved.
				vec[i].m_data[0] = mean.m_data[i] / 2.;
			}
			if (!m_bUseTotalCurv)
				PnMassMatrix.multInvMassMatrix(m_geom, m_scalar.getVectors(), true);
		}
		else if (type == SCALAR_MAX_PRINCIPAL) {
			PdVector pc[] = PdVector.realloc(null, 2, nov);
			PwCurvature.getPrincipalCurvatures(geom, pc, null);
			for (int i = 0; i < nov; i++) {
				vec[i].m_data[0] = pc[0].m_data[i];
			}
			if (!m_bUseTotalCurv)
				PnMassMatrix.multInvMassMatrix(m_geom, m_scalar.getVectors(), true);
		}
		else if (type == SCALAR_MIN_PRINCIPAL) {
			PdVector pc[] = PdVector.realloc(null, 2, nov);
			PwCurvature.getPrincipalCurvatures(geom, pc, null);
			for (int i = 0; i < nov; i++) {
				vec[i].m_data[0] = pc[1].m_data[i];
			}
			if (!m_bUseTotalCurv)
				PnMassMatrix.multInvMassMatrix(m_geom, m_scalar.getVectors(), true);
		}
		else if (type == SCALAR_MAX_PRINCIPAL_ABS) {
			PdVector pc[] = PdVector.realloc(null, 2, nov);
			PwCurvature.getPrincipalCurvatures(geom, pc, null);
			for (int i = 0; i < nov; i++) {
				// Keeps whichever principal curvature has the larger magnitude, with its sign: 0.3
				// and -0.8 give -0.8 here and 0.3 for MIN_PRINCIPAL_ABS. On a tie, this branch
				// takes pc[0] and the MIN branch takes pc[1].
				if (Math.abs(pc[0].m_data[i]) >= Math.abs(pc[1].m_data[i]))
					vec[i].m_data[0] = pc[0].m_data[i];
				else
					vec[i].m_data[0] = pc[1].m_data[i];
			}
			if (!m_bUseTotalCurv)
				PnMassMatrix.multInvMassMatrix(m_geom, m_scalar.getVectors(), true);
		}
		else if (type == SCALAR_MIN_PRINCIPAL_ABS) {
			PdVector pc[] = PdVector.realloc(null, 2, nov);
			PwCurvature.getPrincipalCurvatures(geom, pc, null);
			for (int i = 0; i < nov; i++) {
				if (Math.abs(pc[0].m_data[i]) >= Math.abs(pc[1].m_data[i]))
					vec[i].m_data[0] = pc[1].m_data[i];
				else
					vec[i].m_data[0] = pc[0].m_data[i];
			}
			if (!m_bUseTotalCurv)
				PnMassMatrix.multInvMassMatrix(m_geom, m_scalar.getVectors(), true);
		}
		else if (type == SCALAR_DIFF_PRINCIPAL) {
			PdVector pc[] = PdVector.realloc(null, 2, nov);
			PwCurvature.getPrincipalCurvatures(geom, pc, null);
			for (int i = 0; i < nov; i++) {
				// Difference of magnitudes: 0.3 and -0.8 give |0.3 - 0.8| = 0.5.
				vec[i].m_data[0] = 
					Math.abs(Math.abs(pc[0].m_data[i]) - Math.abs(pc[1].m_data[i]));
			}
			if (!m_bUseTotalCurv)
				PnMassMatrix.multInvMassMatrix(m_geom, m_scalar.getVectors(), true);
		}
		else if (type == SCALAR_TOTAL_CURVATURE) {
			PdVector pc[] = PdVector.realloc(null, 2, nov);
			PwCurvature.getPrincipalCurvatures(geom, pc, null);
			// Here the mass-matrix step acts on each principal curvature before they are combined,
			// because the result is a nonlinear combination of the two.
			if (!m_bUseTotalCurv) {
				PnMassMatrix.multInvMassMatrix(m_geom, pc[0], true);
				PnMassMatrix.multInvMassMatrix(m_geom, pc[1], true);
			}
			for (int i = 0; i < nov; i++) {
				// Example: 3 and -4 give sqrt(9 + 16) = 5.
				vec[i].m_data[0] = Math.sqrt(
					pc[0].m_data[i] * pc[0].m_data[i]
					+ pc[1].m_data[i] * pc[1].m_data[i]);
			}
		}
		else if (type == SCALAR_GAUSS_VIA_PRINCIPAL) {
			PdVector pc[] = PdVector.realloc(null, 2, nov);
			PwCurvature.getPrincipalCurvatures(geom, pc, null);
			if (!m_bUseTotalCurv) {
				PnMassMatrix.multInvMassMatrix(m_geom, pc[0], true);
				PnMassMatrix.multInvMassMatrix(m_geom, pc[1], true);
			}
			for (int i = 0; i < nov; i++) {
				// Example: 3 and -4 give -12.
				vec[i].m_data[0] = pc[0].m_data[i] * pc[1].m_data[i];
			}
		} else if (type == SCALAR_IMPORTED_FUNCTION) {
			// This simply restores the imported function (if it was changed meanwhile.
			if (m_backupOfImportedField != null)
				restoreField(m_backupOfImportedField);
		}
		// An adopted field whose name clashes with a built-in entry gets its own name back; every
		// other type is named from the table.
		if (type == SCALAR_IMPORTED_FUNCTION && m_backUpNameOfField != null)
			m_scalar.setName(m_backUpNameOfField);
		else
			m_scalar.setName(m_scalarFieldName[type]);
		// The backup is taken after the absolute-value step, so m_backupField holds the values as
		// displayed.
		if (m_bUseAbsValue)
			computeAbsField();
		backupField();
		return true;
	}
	
	/**
	 * Negates the negative values in place over the first getNumVertices entries, which presumes a
	 * vertex-based field.
	 */
	protected void computeAbsField() {
		int nov = m_geom.getNumVertices();
		PdVector[] vecs = m_scalar.getVectors();
		for (int i = 0; i < nov; i++) {
			if (vecs[i].m_data[0] < 0)
				vecs[i].m_data[0] = -vecs[i].m_data[0];
		}
	}

	protected void updateColor() {
		int nov = m_scalar.getNumVectors();
		// An empty field colors nothing.
		if (nov <= 0)
			return;
		PdVector[] values = m_scalar.getVectors();
		double max = m_colorMax.getValue();
		double min = m_colorMin.getValue();
		
		double diff = 0.;
		// We only compute a valid factor, if the interval is
		// great enough:
		if (max - min > 1.e-10) {
			// An interval of width 1e-10 or less leaves diff at 0, so every value maps to d = 0
			// and gets the same color.
			diff = 1. / (max - min);
		}
		Color c;
		// Based-on 0 colors vertex i; any other basis colors element i with the i-th value.
		boolean vertexBased = (m_scalar.getBasedOn() == 0);
		if (m_bNonLinColoring) {
			for (int i = 0; i < nov; i++) {
				double d = (values[i].m_data[0] - min) * diff;
				// Now we change d according to the curve:
				// 1 - (cos(Pi*d) + 1) / 2
				if (d < 1. && d > 0.)
					d = 1 - (Math.cos(Math.PI * d) + 1) / 2.;
				// Inversion comes after the curve, so an out-of-range 1.3 becomes -0.3 and is then
				// clamped to 0.
				if (m_bInvertColor)
					d = 1. - d;
				// The nonlinear path uses colorMapCurvature and the linear path uses colorMap;
				// both clamp d to [0, 1].
				if (m_bUseGrayLevel)
					c = colorMapGray(d);
				else
					c = colorMapCurvature(d);
				if (vertexBased)
					m_geom.setVertexColor(i, c);
				else
					m_geom.setElementColor(i, c);
			}
			return;
		}
		for (int i = 0; i < nov; i++) {
			double d = (values[i].m_data[0] - min) * diff;
			if (m_bInvertColor)
				d = 1. - d;
			if (m_bUseGrayLevel)
				c = colorMapGray(d);
			else
				c = colorMap(d);
			if (vertexBased)
				m_geom.setVertexColor(i, c);
			else
				m_geom.setElementColor(i, c);
		}
	}

	/**
	 * Restores only the three element-color display flags, and only when the saved copy is a
	 * PgElementSet; colors set by updateColor stay.
	 */
	protected void resetColors() {
		if (m_geomSave == null)
			return;
		if (m_geomSave instanceof PgElementSet) {
			PgElementSet gs = (PgElementSet)m_geomSave;
			m_geom.showElementColors(gs.isShowingElementColors());
			m_geom.showElementColorFromVertices(gs.isShowingElementColorFromVertices());
			m_geom.showElementBackColor(gs.isShowingElementBackColor());
		}
	}

	/**
	 * The gradient field is created once and reused; turning the flag off only hides it.
	 */
	protected void updateGradient() {
		if (m_bShowGradient) {
			m_gradient = computeGradient(m_gradient);
			m_geom.addVectorField(m_gradient);
		}
		if (m_gradient != null)
			m_gradient.setVisible(m_bShowGradient);
	}

	/**
	 * Same scheme as updateGradient, for the normal-offset field.
	 */
	protected void update3dVectorField() {
		if (m_bShowVectorField) {
			m_offsetVectorField = computer3dVectorField(m_offsetVectorField);
			m_geom.addVectorField(m_offsetVectorField);
		}
		if (m_offsetVectorField != null)
			m_offsetVectorField.setVisible(m_bShowVectorField);
	}

	protected void adjustChopSliders() {
		int nov = m_scalar.getNumVectors();
		if (nov < 1)
			return;
		PdVector[] values = m_scalar.getVectors();
		{
			int[] sort = new int[nov];
			// sort receives an index permutation that the code reads in ascending order of value,
			// so sort[0] is the smallest and sort[nov-1] the largest.
			PuMath.heapsort(nov, scalarField2Array(m_scalar, null), sort);

			// now adjust slider's bounds
			double min = 0.;
			// The default window drops the lowest and highest tenth. With nov = 25, nov/10 = 2, so
			// max is the third largest value and min the third smallest. Below 10 values, the full
			// range is used.
			double max = values[sort[nov-1-nov/10]].m_data[0];
			
			// With absolute values the field is non-negative, so the lower end is pinned to 0.
			if (!m_bUseAbsValue) {
				min = values[sort[nov/10]].m_data[0];
			}
			double diff = max - min;
			double totalMax = values[sort[nov-1]].m_data[0];
			double totalMin = 0.;
			if (!m_bUseAbsValue) {
				totalMin = values[sort[0]].m_data[0];
			}
			
			// The ranges cover every value, while the two further arguments scale with the window
			// width.
			m_chopMin.setBounds(totalMin, totalMax, diff/100, diff/10);
			m_chopMax.setBounds(totalMin, totalMax, diff/100, diff/10);
			// While chopping is on, the user's current window is kept.
			if (!m_bChopField) {
				m_chopMax.setValue(max);
				m_chopMin.setValue(min);
			}
		}
	}

	protected void adjustColorSliders() {
		int nov = m_scalar.getNumVectors();
		if (nov < 1)
			return;
		PdVector[] values = m_scalar.getVectors();
		double min = 0., max, diff;
		// The default mode uses the exact minimum and maximum; the first value seeds both, so each
		// later value can change at most one of them.
		if (!m_bIgnoreOutliersWhenColoring) {
			min = values[0].m_data[0];
			max = min;
			for (int i = 1; i < nov; i++) {
				if (values[i].m_data[0] < min)
					min = values[i].m_data[0];
				else if (values[i].m_data[0] > max)
					max = values[i].m_data[0];
			}
			if (m_bUseAbsValue)
				min = 0.;
			// A symmetric interval widens the smaller side: min -3 and max 2 become -3 and 3.
			if (m_bUseSymmetricInterval && !m_bUseAbsValue) {
				if (max < -min)
					max = -min;
				else
					min = -max;
			}
			diff = max - min;
		}
		else {
			// The outlier mode uses the same tenth-based cut as adjustChopSliders.
			int[] sort = new int[nov];
			PuMath.heapsort(nov, scalarField2Array(m_scalar, null), sort);
			// now adjust slider's bounds, ignoring the lowest and highest tenth of the values
			max = values[sort[nov-1-nov/10]].m_data[0];
			if (!m_bUseAbsValue) {
				min = values[sort[nov/10]].m_data[0];
			}
			if (m_bUseSymmetricInterval && !m_bUseAbsValue) {
				if (max < -min)
					max = -min;
				else
					min = -max;
			}
			diff = max - min;
		}
		// The slider ranges reach one interval width beyond each end: -3 to 3 gives diff 6, a
		// range of -9 to 9, and further arguments 6/33 and 2. A constant field gives diff 0 and a
		// zero-width range.
		double totalMax = max + diff;
		double totalMin = min - diff;
		
		m_colorMin.setBounds(totalMin, totalMax, diff/33, diff/3);
		m_colorMax.setBounds(totalMin, totalMax, diff/33, diff/3);
		// Unlike the chop sliders, the color values are always overwritten here.
		m_colorMax.setValue(max);
		m_colorMin.setValue(min);
	}
	
	/**
	 * Makes both color ranges symmetric about 0, using the larger magnitude of m_colorMax's range:
	 * -2 to 5 becomes -5 to 5. It then mirrors the values the same way, so max 1 and min -4 give
	 * max 4. Does nothing when absolute values are shown.
	 */
	protected void symmetrizeColorSliders() {
		if (m_bUseAbsValue)
			return;
		double max = m_colorMax.getMax();
		double min = m_colorMax.getMin();
		if (max < -min) {
			m_colorMin.setBounds(min, -min);
			m_colorMax.setBounds(min, -min);
		} else {
			m_colorMin.setBounds(-max, max);
			m_colorMax.setBounds(-max, max);
		}
		max = m_colorMax.getValue();
		min = m_colorMin.getValue();
		if (max < -min)
			m_colorMax.setValue(-min);
		else
			m_colorMin.setValue(-max);
	}

	/**
	 * The buffer only grows and never shrinks, so only the first nov entries are meaningful.
	 * chopField reads them as the values before clamping.
	 */
	protected void backupField() {
		PdVector[] vec = m_scalar.getVectors();
		int nov = m_scalar.getNumVectors();
		// Backup original values.
		if (m_backupField == null) {
			m_backupField = new PdVector(nov);
		} else if (m_backupField.m_data.length < nov)
			m_backupField.setSize(nov);
		for (int i = 0; i < nov; i++)
			m_backupField.m_data[i] = vec[i].m_data[0];
	}
	
	/**
	 * Same scheme for the adopted field; it is taken in setGeometry and restored by computeScalar
	 * for the imported type.
	 */
	protected void backupImportedField() {
		PdVector[] vec = m_scalar.getVectors();
		int nov = m_scalar.getNumVectors();
		// Backup original values.
		if (m_backupOfImportedField == null) {
			m_backupOfImportedField = new PdVector(nov);
		} else if (m_backupOfImportedField.m_data.length < nov)
			m_backupOfImportedField.setSize(nov);
		for (int i = 0; i < nov; i++)
			m_backupOfImportedField.m_data[i] = vec[i].m_data[0];
	}
		
	/**
	 * Copies the first getNumVectors entries of data into the field; data must be at least that
	 * long.
	 */
	protected void restoreField(PdVector data) {
		PdVector[] vec = m_scalar.getVectors();
		int nov = m_scalar.getNumVectors();
		for (int i = 0; i < nov; i++)
			vec[i].m_data[0] = data.m_data[i]; 
	}

	/**
	 * Clamps from m_backupField rather than the current values, so widening the window brings back
	 * values cut earlier. With window 0.2 to 0.8, a backed-up 0.9 shows as 0.8 and returns to 0.9
	 * once max passes it. backupField must have run first.
	 */
	protected void chopField() {
		int nov = m_scalar.getNumVectors();
		PdVector[] vec = m_scalar.getVectors();
		// Chop field values.
		double min = m_chopMin.getValue();
		double max = m_chopMax.getValue();
		for (int i = 0; i < nov; i++) {
			if (m_backupField.m_data[i] < min)
				vec[i].m_data[0] = min;
			else if (m_backupField.m_data[i] > max)
				vec[i].m_data[0] = max;
			else
				vec[i].m_data[0] = m_backupField.m_data[i];
		}
	}

	///////////////////////////////////////////////////////
	// Interface methods.
	///////////////////////////////////////////////////////
	/**
	 * Compute gradient of scalar field s.
	 */
	public PgVectorField computeGradient(PgVectorField gradient) {
		// The vectors have the vertex dimension; a field passed in is reused and renamed after the
		// current type.
		int dim = m_geom.getDimOfVertices();
		if (gradient == null) {
			gradient = new PgVectorField(dim);
		}
		gradient.setName(PsConfig.getMessage(45078) + " "
					+ m_scalarFieldName[m_scalarType]);
		// The gradient is computed from m_scalar's current values, chopped or not.
		gradient.computeGradient(m_geom, m_scalar.getVectors(), 0);
		m_geom.addVectorField(gradient);
		return gradient;
	}

	/**
	 * translate piecewise linear function stored as array into scalar field data.
	 */
	public static PgVectorField array2ScalarField(PgPointSet domain, double[] func, PgVectorField scalarField) {
		// Each failure case logs a warning and returns the passed field unchanged, which may be
		// null.
		if (domain == null) {
			PsDebug.warning("specified domain is null.");
			return scalarField;
		}
		int nov = domain.getNumVertices();
		if (func == null || func.length != nov) {
			PsDebug.warning("length of array specifying a piecewise linear function, does not match with the number of vertices of the domain.");
			return scalarField;
		}
		if (scalarField == null)
			scalarField = new PgVectorField(1);
		// The result is always vertex-based, and its geometry is set only when it differs.
		scalarField.setBasedOn(0);
		if (domain != scalarField.getGeometry()) {
			scalarField.setGeometry(domain);
		}
		PdVector[] vec = scalarField.getVectors();
		for (int i = 0; i < nov; i++)
			vec[i].m_data[0] = func[i];
		return scalarField;
	}
	/**
	 * translate scalar field data into a piecewise linear function stored as array.
	 */
	public static double[] scalarField2Array(PgVectorField scalarField, double[] func) {
		// A null field returns func unchanged. A func of the wrong length is replaced by a new
		// array, so callers must use the return value.
		if (scalarField == null) {
			PsDebug.warning("given scalar field is null.");
			return func;
		}
		int nov = scalarField.getNumVectors();
		if (func == null || func.length != nov) {
			func = new double[nov];
		}
		PdVector[] vec = scalarField.getVectors();
		for (int i = 0; i < nov; i++)
			func[i] = vec[i].m_data[0];
		return func;
	}
	
	/**
	 * Map a value in [0,1] onto a gray level.
	 */
	public static Color colorMapGray(double d) {
		// Truncate to unit interval:
		if (d < 0.)
			d = 0.;
		if (d > 1)
			d = 1;
		// Equal RGB components give a gray, from black at 0 to white at 1.
		float f = (float)d;
		return new Color(f,f,f);
	}


	////////////////////// INTERNAL FUNCTIONS ///////////////////////////////
	private final static Color colorMapCurvature(double d) {
		// Truncate to unit interval:
		if (d < 0.)
			d = 0.;
		if (d > 1)
			d = 1;
		// Now we map the intervals onto [0,1] by a fitting function.
		if (!(d < m_ColorMapCurvatureIntervals[0])) {
			int len = m_ColorMapOldIntervals.length;
			for (int i = 1; i < len; i++)
				if (d < m_ColorMapCurvatureIntervals[i]) {
					d -= m_ColorMapCurvatureIntervals[i-1];
					d /= m_ColorMapCurvatureIntervals[i] - m_ColorMapCurvatureIntervals[i-1];
					d *= m_ColorMapOldIntervals[i] - m_ColorMapOldIntervals[i-1];
					d += m_ColorMapOldIntervals[i-1];
					break;
				}
		} else {
			d /= m_ColorMapCurvatureIntervals[0];
			d *= m_ColorMapOldIntervals[0];
		}
		
		float g;
		float f;
		// Above 0.2, saturation is full and the hue falls from 0.75 as d rises, wrapping past 0.
		// At or below 0.2, the hue stays 0.75 and saturation is (5d)^3, so d = 0 gives white.
		if (d > 0.2) {
			g = 1;
			d -= 0.2;
			f = (float)(0.75 - d);
			if (f < 0) f += 1;
		} else {
			f = 0.75f;
			d *= 5;
			d = d * d * d;
			g = (float)d;
		}
		return Color.getHSBColor(f, g, 1.f);
	}
	/** Function interval values. 
	 */
	private static double[] m_ColorMapCurvatureIntervals = {
		 0.05, 0.1, 0.2, 0.4, 0.45, 0.55, 0.85
		};
	/**
	 * Breakpoints used by colorMap, paired entry by entry with m_ColorMapOldIntervals.
	 */
	private static double[] m_ColorMapLinearIntervals = {
		 0.1, 0.2, 0.35, 0.5, 0.65, 0.8, 0.9
		};
	/**
	 * Target breakpoints shared by both color maps; the loops take their count from this table,
	 * and each of the three has seven entries.
	 */
	private static double[] m_ColorMapOldIntervals = {
		 0.1, 0.15, 0.4, 0.5, 0.75, 0.82, 0.88
		};
	/** Translate a value in [0,1] into the rainbow color map, by piecewise linear
	 * remapping of the intervals before choosing hue and saturation.
	 */
	public static Color colorMap(double d) {
		// Truncate to unit interval:
		if (d < 0.)
			d = 0.;
		if (d > 1)
			d = 1;
		// Now we map the intervals onto [0,1] by a fitting function.
		if (!(d < m_ColorMapLinearIntervals[0])) {
			int len = m_ColorMapOldIntervals.length;
			for (int i = 1; i < len; i++)
				if (d < m_ColorMapLinearIntervals[i]) {
					d -= m_ColorMapLinearIntervals[i-1];
					d /= m_ColorMapLinearIntervals[i] - m_ColorMapLinearIntervals[i-1];
					d *= m_ColorMapOldIntervals[i] - m_ColorMapOldIntervals[i-1];
					d += m_ColorMapOldIntervals[i-1];
					break;
				}
		} else {
			d /= m_ColorMapLinearIntervals[0];
			d *= m_ColorMapOldIntervals[0];
		}
		
		float g;
		float f;
		if (d > 0.2) {
			g = 1;
			d -= 0.2;
			f = (float)(0.75 - d);
			if (f < 0) f += 1;
		} else {
			f = 0.75f;
			d *= 5;
			d = d * d * d;
			g = (float)d;
		}
		return Color.getHSBColor(f, g, 1.f);
		
	}

	//////////////////////// HELPERS ///////////////////////
	protected PgVectorField computer3dVectorField(PgVectorField vf) {
		// Builds the offset field and attaches it to the geometry.
		vf = get3dVectorField(vf);
		m_geom.addVectorField(vf);
		return vf;
	}
	
	/**
	 * Each vertex gets its normal scaled by the field value: normal (0, 0, 1) with value 2 gives
	 * (0, 0, 2). Normals are ensured first, a field passed in is reused, and the field values are
	 * read by vertex index.
	 */
	protected PgVectorField get3dVectorField(PgVectorField vf) {
		if (vf == null) {
			vf = new PgVectorField(3);
		}
		vf.setBasedOn(0);
		vf.setGeometry(m_geom);				
		vf.setName("Normal offset of "+m_scalar.getName());
		int nov = m_geom.getNumVertices();
		m_geom.assureVertexNormals();
		PdVector[] vn = m_geom.getVertexNormals();
		PdVector scal[] = m_scalar.getVectors();
		PdVector[] vec = vf.getVectors();
		for (int i = 0; i < nov; i++) {
			vec[i].multScalar(vn[i], scal[i].m_data[0]);
		}
		return vf;
	}
	/** Switch on display of functionvalue as text above the corresponding vertex.
	 */
	protected void showFunctionAsVertexLabels(boolean tag) {
		int nov = m_geom.getNumVertices();
		PdVector[] vertex = m_geom.getVertices();
		PdVector[] vecs	= m_scalar.getVectors();
		if (tag) {
			for (int i = 0; i < nov; i++)
				vertex[i].setName(Double.toString(vecs[i].m_data[0]));
		} else {
			for (int i = 0; i < nov; i++)
				vertex[i].setName(Integer.toString(i));
		}
	}
}
