package dev.vector;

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
import jvx.geom.PwShapeOperator;
import jvx.numeric.PnMassMatrix;
import jvx.project.PjWorkshop;

/**
 * Create and visualize a piecewise linear scalar field.
 * This work shop can be used for one dimensional vector fields, i.e. 
 * contains a double number for each vertex or element of the object geometry. 
 * Basically it is a simple grey level or color visualization of a piecewise 
 * linear scalar field. In addition to the basic grey level/color visualization 
 * this module allows to create from standard curvature data like Gauss, mean or 
 * principal curvatures and restrict them into ranges.
 */
//TODO test if imported vector filed is piecewise linear function.
//TODO attach and save imported field as a color map.
//TODO mean and gaussian curvature for point sets. 
public class PwScalarFieldTmp extends PjWorkshop {
	/**
	 * Names of data built into this work shop.
	 */
	public final String m_scalarFieldName[] = new String[] {	
		PsConfig.getMessage(45070),
		PsConfig.getMessage(45071),
		PsConfig.getMessage(45072),
		PsConfig.getMessage(true, 45000, "t-Height"),
		PsConfig.getMessage(45073),
		PsConfig.getMessage(45074),
		PsConfig.getMessage(45075),
		PsConfig.getMessage(45076),
		PsConfig.getMessage(45075)+" ("+PsConfig.getMessage(true, 45000, "Absolute Value")+")",
		PsConfig.getMessage(45076)+" ("+PsConfig.getMessage(true, 45000, "Absolute Value")+")",
		PsConfig.getMessage(true, 45000, "Difference of Principal Curvatures"),
		PsConfig.getMessage(true, 45000, "Sqrt(k1^2+k2^2)"),
		PsConfig.getMessage(true, 45000, "k1*k2"),
		PsConfig.getMessage(45077),
	};
    // Different types of scalar functions supported by this plugin:
    public static final int SCALAR_X_HEIGHT = 0;							// No additional data required.
    public static final int SCALAR_Y_HEIGHT = 1;							// No additional data required.
    public static final int SCALAR_Z_HEIGHT = 2;							// No additional data required.
    public static final int SCALAR_T_HEIGHT = 3;							// No additional data required.

    public static final int SCALAR_GAUSS_CURVATURE = 4;
    public static final int SCALAR_MEAN_CURVATURE = 5;
    public static final int SCALAR_MAX_PRINCIPAL = 6;
    public static final int SCALAR_MIN_PRINCIPAL = 7;
    public static final int SCALAR_MAX_PRINCIPAL_ABS = 8;
    public static final int SCALAR_MIN_PRINCIPAL_ABS = 9;
    public static final int SCALAR_DIFF_PRINCIPAL = 10;
    public static final int SCALAR_TOTAL_CURVATURE = 11;
    public static final int SCALAR_GAUSS_VIA_PRINCIPAL = 12;
    public static final int SCALAR_IMPORTED_FUNCTION = 13;
    /**
     * Must equal the length of m_scalarFieldName (14 labels). The constants 0..13 index both that
     * array and m_bFieldAvailable.
     */
    protected static final int m_numScalarTypes = 14;
    /**
     * Equals m_numScalarTypes, so it has no slot in m_scalarFieldName or m_bFieldAvailable, and
     * the range check in computeScalar returns false for it.
     */
    public static final int SCALAR_EXTREMALITY = 14; 						// it doesn't really exist in the array.

	
	/**
	 * Referenced geometry.
	 */
	protected PgElementSet m_geom;
	/**
	 * Associated one dimensional scalar field of the geometry.
	 */
	protected PgVectorField m_scalar;
	/**
	 * Default scalar field.
	 */
	protected int m_defScalarField;
	/**
	 * Type of the currently chosen scalar function;
	 */
	protected int m_scalarType;

	/**
	 * Basis type of the scalar function.
	 */
	protected int m_basisType;
	/**
	 * Flag indicating whether a color is computed from the scalar
	 * field and applied to the vertices of the surface.
	 */
	protected boolean m_bShowColor;
	/**
	 * Flag indicating whether the gradient is computed.
	 */
	protected boolean m_bShowGradient;
	/** 
	 * Flag indicating whether the colors are inverted.
	 */
	protected boolean m_bInvertColor;
	/**
	 * Flag indicating whether the three dimensional offset vector field
	 * is computed and visualized.
	 */
	protected boolean m_bShowVectorField;
	/**
	 * Gradient vector field of the scalar field.
	 */
	protected PgVectorField m_gradient;
	/**
	 * Normal offset of the scalar field. At each vertex the vector points
	 * along the vertex normal, scaled by the value of the scalar function.
	 */
	protected PgVectorField m_offsetVectorField;
	/**
	 * If set, curvatures are not divided by the vertex masses.
	 */
	protected boolean m_bUseTotalCurv;
	/**
	 * Flag indicating whether the field is clamped to the chop interval.
	 */
	protected boolean m_bChopField;
	/**
	 * Minimal value of chopped field.
	 */
	protected PuDouble m_chopMin;
	/**
	 * Maximal value of field.
	 */
	protected PuDouble m_chopMax;
	/**
	 * A copy of the original function.
	 */
	protected PdVector m_backupField;
	/**
	 * A copy of the imported function.
	 */
	protected PdVector m_backupOfImportedField;
	/**
	 * Flag: imported a function?
	 */
	protected boolean m_hasImportedFunction;
	/**
	 * Recompute the color sliders when the field changes.
	 */
	protected boolean m_bAdjustColoring;
	/**
	 * Apply a non-linear transform to the grey levels.
	 */
	protected boolean m_bNonLinColoring;
	
	/**
	 * Min and max values for generating the grey levels.
	 */
	protected PuDouble m_colorMin;
	protected PuDouble m_colorMax;
	/**
	 * If set the coloring is based on grey levels, otherwise on
	 * true color scheme.
	 */
	protected boolean m_bUseGrayLevel;
	/**
	 * If set the coloring is based on the absolute value of the scalar field,
	 * otherwise the coloring is based on the true values.
	 */
	protected boolean m_bUseAbsValue;
	/**
	 * Force the interval to be symmetric.
	 */
	protected boolean m_bUseSymmetricInterval;
	/**
	 * Array of flags indicating which scalar functions are available.
	 */
	protected boolean m_bFieldAvailable[];
	/**
	 * If set the outliers are ignored when adjusting min and max for the
	 * grey levels.
	 */
	protected boolean m_bIgnoreOutliersWhenColoring;
	/**
	 * Radius used for local curvature determination.
	 */
	protected PuDouble m_curvRadius;
	/**
	 * Principal curvatures per vertex.
	 */
	protected PdVector m_curvatures[];
	
	/** 
	 * constructor.
	 */
	public PwScalarFieldTmp() {
        super(PsConfig.getMessage(54519));
		m_defScalarField = SCALAR_X_HEIGHT;
		m_hasImportedFunction = false;
		// Each PuDouble has this workshop as parent; its changes arrive in update() with the
		// slider itself as event.
		m_chopMin = new PuDouble(PsConfig.getMessage(54520), this);
		m_chopMax = new PuDouble(PsConfig.getMessage(54521), this);
		m_colorMax = new PuDouble(PsConfig.getMessage(54522), this);
		m_colorMin = new PuDouble(PsConfig.getMessage(54523), this);
		m_curvRadius = new PuDouble("Support Radius", this);
		m_bFieldAvailable = new boolean[m_numScalarTypes];
		// init() is overridable, so it runs here only for this exact class. A subclass must call
		// it itself once its own fields exist.
		if(getClass() == PwScalarFieldTmp.class) 
			init();
	}
	
	/**
	 * Reset all the parameters to the default values.
	 */
	@Override
	public void init() {
        super.init();
        // reset it to default scalar field.
        m_scalarType = m_defScalarField;
        m_basisType = 0;
		m_bChopField = false;
		m_bUseTotalCurv = false;
		m_bShowGradient = false;
		m_bShowVectorField = false;
        m_bShowColor = true;
        m_bAdjustColoring = true;
        m_bUseGrayLevel = false;
        m_bUseAbsValue = false;
		m_bNonLinColoring = false;
		m_bIgnoreOutliersWhenColoring = false;
        m_bUseSymmetricInterval = false; 
        m_bInvertColor = false;
        // scalar related items:
		m_chopMax.init();
		m_chopMin.init();
		// enable or disable adjusting chopping thresholds.
		m_chopMax.setEnabled(m_bChopField);
		m_chopMin.setEnabled(m_bChopField);

        // scalar related items:
		m_colorMax.init();
		m_colorMin.init();

		m_curvRadius.init();	
		
		// make all scalar functions available again.
		for (int i = 0; i < m_numScalarTypes; i++)
			m_bFieldAvailable[i] = true;

 		// backup memory is allocated in backupField().
		// reinitialize m_scalar only if it was allocated.
		if(m_scalar != null) {
			m_scalar.init();
			m_scalar.setType(m_basisType);     
		}
	}

	/**
	 * Reset the geometry to its creation state.
	 */
	@Override
	public void reset()  {
		super.reset();
		// restore the original geometry.
		if(m_geom != null && m_geomSave != null)
    		m_geom.copy(m_geomSave);					// reset the geometry to the state of backup version. 
    	setGeometry(m_geom);							// after reset set the geometry
    }

	/**
	 * Catch events.
	 * @param event Object: object to be updated because its properties have changed
	 */
	@Override
	public boolean update(Object event) {
		// Events this workshop sent itself are swallowed, so its own updates do not recurse.
		if (isUpdateSender()) {
			return true;
		}
		if(event == m_geom) {
			// 1. when the geometry is modified, check the workshop status and take actions accordingly.
			if(isModal())				// when used as local workshops don't update anything.
				return true;  
			setGeometry(m_geom);		// update the geometry with the scalar field information.
			return true;
		}
        // 2. Check whether some scalar with data specifications has been activated.
		else if (event == this) {
			// 2.1 compute the field and update the chop sliders
			computeScalar(m_geom, m_scalarType);

			// The chop sliders sort the freshly computed values, and chopField reads m_backupField
			// written by computeScalar, so both must come after it.
			adjustChopSliders();
			m_chopMin.update(m_chopMin);
			m_chopMax.update(m_chopMax);
			// update the coloring sliders
			if(m_bAdjustColoring) {
				adjustColorSliders();
				m_colorMax.update(m_colorMax);
				m_colorMin.update(m_colorMin);
			}
			if (m_bChopField)
				chopField();
			updateGradient();
			// update the coloring of geometry
			if (m_bShowColor) 
				updateColor();
			updateGeometry();
			return super.update(this);			//forward the update to the parents
		}
		else if(event == m_curvRadius) {
			// 2.2 recompute the principal curvatures with the new support radius.
			m_curvatures = PdVector.realloc(null, m_geom.getNumVertices(), 2);
			PwShapeOperator.makeVertexBasedPrincipalCurvatures(m_geom, m_curvatures, m_curvRadius.getValue());
			computeScalar(m_geom, m_scalarType);
			if(m_bAdjustColoring) {
				adjustColorSliders();
				m_colorMax.update(m_colorMax);
				m_colorMin.update(m_colorMin);
			}
			updateGradient();
			// update the coloring of geometry
			if (m_bShowColor) 
				updateColor();
			updateGeometry();
			return super.update(this);			//forward the update to the parents
		}
		else if (event == m_chopMin || event == m_chopMax) {
			if (m_bChopField) {
				chopField();
				updateGradient();
				updateColor();
				// While the flag is set, the m_scalar event echoed by this call skips the slider
				// and color recomputation in the m_scalar branch below.
				m_bUpdateSender = true;		// to avoid handling the returned event
				m_scalar.update(m_scalar);	// notify listeners of the scalar field
				m_bUpdateSender = false;
				updateGeometry();
				return true;
			}
			else return true;
		}
        else if (event == m_colorMax || event == m_colorMin) {
			// Moving one bound mirrors the other through zero: setting max to 2.5 sets min to
			// -2.5.
			if(m_bUseSymmetricInterval) {
				if(event == m_colorMax) {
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
  		else if (event == m_scalar) {
            if(!m_bUpdateSender) {  // the update has been caused by an external object
                adjustChopSliders();
				m_chopMin.update(m_chopMin);
				m_chopMax.update(m_chopMax);
				// update also coloring
				if(m_bAdjustColoring) {
					adjustColorSliders();
					m_colorMax.update(m_colorMax);
					m_colorMin.update(m_colorMin);
				}
			    updateGradient();
			    // update the coloring of geometry
				if (m_bChopField)
					chopField();
    			if (m_bShowColor) 
	    			updateColor();
				updateGeometry();
				return true;
            }
            else return super.update(event);
        }
        else return super.update(event);	
	}
	
	/**
	 * Update the geometry. 
	 * It needs to be invoked whenever properties of geometry like the coloring are modified.
	 */
	private void updateGeometry() {
		m_bUpdateSender = true;
		m_geom.update(m_geom);
		m_bUpdateSender = false;
	}
	
	/**
	 * Restore the original colors of the geometry and cancel the workshop.
	 */
	@Override
	public void cancel() {
		// switch back to the original colors of the model.
		resetColors();
		super.cancel();
	}
	
	/**
	 * Specify we use only grey levels otherwise colors.
	 */
	public void showOnlyGrayLevels(boolean gl) { m_bUseGrayLevel = gl; }
	public boolean isShowingOnlyGrayLevels(boolean gl) { return m_bUseGrayLevel; }
	
	/**
	 * Min color value.
	 */
	public void setColorMin(double value) {	m_colorMin.setValue(value);	}
	public double getColorMin() { return m_colorMin.getValue(); }

	/**
	 * Max color value.
	 */
	public void setColorMax(double value) {	m_colorMax.setValue(value); }
	public double getColorMax() {return m_colorMax.getValue();	}
	private String m_backUpNameOfField = null; 
	private PgVectorField m_hiddenScalar = null;

	/**
	 * Sets the geometry and adjusts all scalar types according to this 
	 * geometry.
	 */
	public void setGeometry(PgElementSet geom) {
		// A geometry whose elements are not triangles is triangulated in place before use.
		if(geom.getDimOfElements() != 3) {
			// triangulate the geometry and update it.
			PgElementSet.triangulate(geom);
			geom.update(geom);
		}	
		super.setGeometry(geom);
		m_geom = geom;
		// m_scalar is either the selected one-dimensional field or a new hidden one, never the
		// previous geometry's field.
		if(m_scalar != null)
			m_scalar.removeUpdateListener(this);
		m_scalar = null;
		
		// check if geometry consists of a vector field that is one dimensional.
		PgVectorField vf = m_geom.getSelectedVectorField();
		
		if(vf != null && vf.getDimOfVectors() == 1 ) {
			// use the attached field as imported scalar function.
			m_scalar = vf;
			m_scalarType = SCALAR_IMPORTED_FUNCTION;			// set scalar type to imported.
			m_hasImportedFunction = true;
			
			// remember the name of the field if it equals a built-in name.
			boolean bNameAlreadyUsed = false;
			String name = vf.getName();
			m_backUpNameOfField = null;
			for(int i = 0; i < m_numScalarTypes; i ++) {
				// A field named like a built-in type keeps its own name in m_backUpNameOfField and
				// leaves the label for the imported type unchanged. computeScalar renames with the
				// saved name.
				if(name.equals(m_scalarFieldName[i])) {
					bNameAlreadyUsed = true;
					m_backUpNameOfField = new String(name);
					break;
				} 
			}
			if(!bNameAlreadyUsed) {
				// if the name doesn't conflict with other scalar functions then
				// use it as name of the imported function.
				m_scalarFieldName[SCALAR_IMPORTED_FUNCTION] = name;
			}
			// m_scalar is the imported field itself, so computing any other type overwrites its
			// values. This backup is the only copy that SCALAR_IMPORTED_FUNCTION can restore from,
			// so it must be taken before computeScalar below.
			backupImportedField();
		} else {
			// 1. set m_bFieldAvailable[] to false, so the user can not select
			m_bFieldAvailable[SCALAR_IMPORTED_FUNCTION] = false;
			// 2. replace the previous hidden scalar field by a new one attached to the geometry.
			if(m_hiddenScalar != null)
				m_geom.removeVectorField(m_hiddenScalar);
			m_scalar = new PgVectorField(1);
			m_scalar.setType(m_basisType);
			m_scalar.setGeometry(m_geom);
			m_scalar.setVisible(false);
			m_geom.addVectorField(m_scalar);
			m_hiddenScalar = m_scalar;
		}
		// adjust all scalar fields,so they are only available for the required dimensions:
        if (m_geom.getDimOfVertices() < 4) m_bFieldAvailable[SCALAR_T_HEIGHT] = false;
        if (m_geom.getDimOfVertices() < 3) m_bFieldAvailable[SCALAR_Z_HEIGHT] = false;
        if (m_geom.getDimOfVertices() < 2) m_bFieldAvailable[SCALAR_Y_HEIGHT] = false;
        if (m_geom.getDimOfElements() != 3) 
			m_bFieldAvailable[SCALAR_MEAN_CURVATURE] = false;
		// adjust the range of the curvature support radius to the size of the geometry.
		double diameter = m_geom.getDiameter();
		// The support radius ranges over [0, diameter/2] with increments diameter/100 and
		// diameter/10. For a diameter of 20 that is [0,10] with steps 0.2 and 2.
		m_curvRadius.setBounds(0d, 0.5*diameter, diameter/100d, diameter/10d);
		if(m_curvRadius.getValue() > 0) {
			m_curvatures = PdVector.realloc(null, m_geom.getNumVertices(), 2);
			PwShapeOperator.makeVertexBasedPrincipalCurvatures(m_geom, m_curvatures, m_curvRadius.getValue());
		}
		// compute the current scalar field
		computeScalar(m_geom, m_scalarType);
		adjustChopSliders();
		adjustColorSliders();
		m_chopMin.update(m_chopMin);
		m_chopMax.update(m_chopMax);
		m_colorMax.update(m_colorMax);
		m_colorMin.update(m_colorMin);

		updateGeometry();
		// listen to changes of the scalar field.
		m_scalar.addUpdateListener(this);
	}

	/**
	 * Return the index of the current scalar field;
	 */
	public int getScalarType() { return m_scalarType;	}
	public void setScalarType(int type) { m_scalarType = type; }

	public void setAdjustColoring(boolean flag) {
		m_bAdjustColoring = flag;
	}
	
	public boolean getAdjustColoring() { return m_bAdjustColoring; }
	
	/**
	 * Return name to corresponding scalar type.
	 */
	public String getScalarName(int type) {	return m_scalarFieldName[type]; }
	
	
	//---------------------------------------------------------------------

	/**
	 * This is the main function to compute a scalar based on the type 
	 * variable and attach it to the selected or current geometry as its
	 * scalar field.
	 */
	public boolean computeScalar() { return computeScalar((PgElementSet)getGeometry(), getScalarType()); }
	
	/**
	 * This is the main function to compute a scalar based on the given type.
	 * @param geom	PgElementSet: The function computes a scalar for this geometry.
	 * @param type  int: The scalar function computes a scalar of this type.
	 * @return boolean: true if successful, otherwise false. 
	 */
	public boolean computeScalar(PgElementSet geom, int type) {
		if (type < 0 || type >= m_numScalarTypes) {
			PsDebug.warning("scalar type out of bounds, type = "+type);
			return false;
		}
		// 1. preprocess the given geometry: 
		PdVector dir = null;
		// Only height types need dir. It starts as a zero vector with one entry per vertex
		// coordinate.
		if(type == SCALAR_X_HEIGHT || type == SCALAR_Y_HEIGHT
		|| type == SCALAR_Z_HEIGHT || type == SCALAR_T_HEIGHT)
			dir = new PdVector(geom.getDimOfVertices());
		// 2. depending on the type, specific preprocessing is applied to the geometry:
		switch (type) {
			case SCALAR_X_HEIGHT :
				// unit vector along the coordinate axis.
				dir.setEntry (0, 1d);
				break;
			case SCALAR_Y_HEIGHT :
				dir.setEntry (1, 1d);
				break;
			case SCALAR_Z_HEIGHT :
				dir.setEntry (2, 1d);
				break;
			case SCALAR_T_HEIGHT :
				dir.setEntry (3, 1d);
				break;
			case SCALAR_GAUSS_CURVATURE :
			case SCALAR_MEAN_CURVATURE :
			case SCALAR_MAX_PRINCIPAL :
			case SCALAR_MIN_PRINCIPAL :
			case SCALAR_MAX_PRINCIPAL_ABS :
			case SCALAR_MIN_PRINCIPAL_ABS :
			case SCALAR_TOTAL_CURVATURE: 	
			case SCALAR_DIFF_PRINCIPAL: 
			case SCALAR_GAUSS_VIA_PRINCIPAL : 
			case SCALAR_IMPORTED_FUNCTION:	
			case SCALAR_EXTREMALITY:	
				// no preprocessing needed.
				break;
			default:
				return false;
		}
		int nov = geom.getNumVertices();
		PdVector vec[] = m_scalar.getVectors();				// get the vectors of the scalar field.
		// 3. Compute scalar function using the value(s) of the scalar at each point/vertex on the geometry.
		if(type == SCALAR_X_HEIGHT || type == SCALAR_Y_HEIGHT || type == SCALAR_Z_HEIGHT || type == SCALAR_T_HEIGHT) {
			// the bounding box of the geometry must be available.
			PdVector bndBox[] = geom.getBounds();
			// Without bounds the method returns false before touching the field.
			if(bndBox == null) {
				PsDebug.warning("missing bounding box");
				return false;
			}
			for(int i = 0; i < nov; i++) {
				// The dot product with a unit axis vector picks one coordinate: vertex (3,4,5)
				// with the Y type gives 4.
				double height = PdVector.dot(dir, geom.getVertex(i));	// height of the vertex along the coordinate axis.
				vec[i].m_data[0] = height;						// set the height.
			}
		}
		else if (type == SCALAR_GAUSS_CURVATURE) {
			// check if a local generic computation is requested by user.
			if(m_curvRadius.getValue() > 0) {		// compute Gauss curvature from computed principal curvatures.
				for(int i = 0; i < nov; i++)
					vec[i].m_data[0] = m_curvatures[i].m_data[0] * m_curvatures[i].m_data[1];
			} else {
				PdVector gauss = new PdVector(nov);
				PwCurvature.getGaussCurvature(geom, gauss);
				for(int i = 0; i < nov; i++)
					vec[i].m_data[0] = gauss.m_data[i];
				// divide by the vertex masses.
				if(!m_bUseTotalCurv)
					PnMassMatrix.multInvMassMatrix(m_geom, m_scalar.getVectors(), true);
			}
		} else if (type == SCALAR_MEAN_CURVATURE) {
			if(m_curvRadius.getValue() > 0) {		// compute mean curvature from principal curvatures.
				for(int i = 0; i < nov; i++)
					vec[i].m_data[0] = (m_curvatures[i].m_data[0] + m_curvatures[i].m_data[1])/2d;
			} else {
				PdVector mean = new PdVector(nov);
				PwCurvature.getMeanCurvature(geom, mean);
				for(int i = 0; i < nov; i++)
					vec[i].m_data[0] = mean.m_data[i]/2d;		// divide with 2
				// divide by the vertex masses.
				if(!m_bUseTotalCurv)
					PnMassMatrix.multInvMassMatrix(m_geom, m_scalar.getVectors(), true);
			}
		} else if(type == SCALAR_MAX_PRINCIPAL) {
			if(m_curvRadius.getValue() > 0) {		// use the computed principal curvatures.
				for(int i = 0; i < nov; i++)
					vec[i].m_data[0] = m_curvatures[i].m_data[0];
			} else {
				// Layout is two vectors of length nov (pc[0] and pc[1] per vertex index), the
				// transpose of m_curvatures, which holds nov vectors of length 2.
				PdVector pc[] = PdVector.realloc(null,2, nov);
				PwCurvature.getPrincipalCurvatures(geom, pc, null);
				for(int i =0; i<nov; i++)
					vec[i].m_data[0] = pc[0].m_data[i];
				// divide by the vertex masses.
				if(!m_bUseTotalCurv)
					PnMassMatrix.multInvMassMatrix(m_geom, m_scalar.getVectors(), true);
			}
		} else if(type == SCALAR_MIN_PRINCIPAL) {
			if(m_curvRadius.getValue() > 0) {		// use the computed principal curvatures.
				for(int i = 0; i < nov; i++)
					vec[i].m_data[0] = m_curvatures[i].m_data[1];
			} else {
				PdVector pc[] = PdVector.realloc(null,2, nov);
				PwCurvature.getPrincipalCurvatures(geom, pc, null);
				for(int i =0; i<nov; i++)
					vec[i].m_data[0] = pc[1].m_data[i];
				// divide by the vertex masses.
				if(!m_bUseTotalCurv)
					PnMassMatrix.multInvMassMatrix(m_geom, m_scalar.getVectors(), true);
			}
		} else if (type == SCALAR_MAX_PRINCIPAL_ABS) {
			PdVector pc[] = PdVector.realloc(null,2, nov); 
			PwCurvature.getPrincipalCurvatures(geom, pc, null);
			for(int i = 0; i < nov; i++) {
				// Keeps the curvature of larger magnitude with its sign: (0.5,-2) gives -2. Ties
				// take pc[0].
				if(Math.abs(pc[0].m_data[i]) >= Math.abs(pc[1].m_data[i]))
					vec[i].m_data[0] = pc[0].m_data[i];
				else vec[i].m_data[0] = pc[1].m_data[i];
			}
			// divide by the vertex masses.
			if(!m_bUseTotalCurv)
				PnMassMatrix.multInvMassMatrix(m_geom, m_scalar.getVectors(), true);
		} else if (type == SCALAR_MIN_PRINCIPAL_ABS) {
			PdVector pc[] = PdVector.realloc(null,2, nov); 
			PwCurvature.getPrincipalCurvatures(geom, pc, null);
			for(int i = 0; i < nov; i++) {
				// Keeps the curvature of smaller magnitude with its sign: (0.5,-2) gives 0.5. Ties
				// take pc[1].
				if(Math.abs(pc[0].m_data[i]) >= Math.abs(pc[1].m_data[i]))
					vec[i].m_data[0] = pc[1].m_data[i];
				else vec[i].m_data[0] = pc[0].m_data[i];
			}
			// divide by the vertex masses.
			if(!m_bUseTotalCurv)
				PnMassMatrix.multInvMassMatrix(m_geom, m_scalar.getVectors(), true);
		} else if(type == SCALAR_DIFF_PRINCIPAL) {
			PdVector pc[] = PdVector.realloc(null,2, nov);
			PwCurvature.getPrincipalCurvatures(geom, pc, null);
			for(int i = 0; i < nov; i++)
				vec[i].m_data[0] = Math.abs(Math.abs(pc[0].m_data[i]) - Math.abs(pc[1].m_data[i]));
			// divide by the vertex masses.
			if(!m_bUseTotalCurv)
				PnMassMatrix.multInvMassMatrix(m_geom, m_scalar.getVectors(), true);		
		} else if(type == SCALAR_TOTAL_CURVATURE) {
			PdVector pc[] = PdVector.realloc(null,2, nov);
			PwCurvature.getPrincipalCurvatures(geom, pc, null);
			// Here each principal curvature is divided by the vertex mass before combining,
			// whereas the other types divide the final value. For the product the mass therefore
			// enters squared: k1=4, k2=2, mass 2 gives 2*1=2, not 8/2=4.
			if(!m_bUseTotalCurv) {
				PnMassMatrix.multInvMassMatrix(m_geom, pc[0], true);
				PnMassMatrix.multInvMassMatrix(m_geom, pc[1], true);
			}
			for(int i = 0; i < nov; i++)
				vec[i].m_data[0] = Math.sqrt(pc[0].m_data[i]*pc[0].m_data[i] + pc[1].m_data[i]*pc[1].m_data[i]);
		}
		else if (type == SCALAR_GAUSS_VIA_PRINCIPAL) {
			PdVector pc[] = PdVector.realloc(null,2, nov);
			PwCurvature.getPrincipalCurvatures(geom, pc, null);
			if(!m_bUseTotalCurv) {
				// divide by the vertex masses.
				PnMassMatrix.multInvMassMatrix(m_geom, pc[0], true);
				PnMassMatrix.multInvMassMatrix(m_geom, pc[1], true);
			}
			for(int i = 0; i < nov; i++) 
				vec[i].m_data[0] = pc[0].m_data[i] * pc[1].m_data[i];
		}
		else if (type == SCALAR_IMPORTED_FUNCTION) {
			// restore the imported values from the backup.
			if(m_backupOfImportedField != null) 
				restoreField(m_backupOfImportedField);
			// otherwise nothing to do...
		}
		// rename the scalar field according to the scalar type
		if(type == SCALAR_IMPORTED_FUNCTION && m_backUpNameOfField != null)
			m_scalar.setName(m_backUpNameOfField);
		else m_scalar.setName(m_scalarFieldName[type]);
		// if enabled set the values of the field to their absolute values.
		if(m_bUseAbsValue)
			computeAbsField();
		// make also a definitive copy of the field
		backupField();
			
		return true;
	}
	
	/**
	 * Convert function values to their absolute values.
	 */
	protected void computeAbsField() {
		// The count comes from the field's vectors.
		int nov = m_scalar.getNumVectors();
		PdVector vecs[] = m_scalar.getVectors();	
		for(int i = 0; i < nov; i++)
			if(vecs[i].m_data[0] < 0)
				vecs[i].m_data[0] = -vecs[i].m_data[0]; 
	}
	
	//---------------------------------------------------------------------
	/**
	 * Color the vertices or elements of the geometry according to the
	 * values of the scalar field.
	 */
	protected void updateColor() {
		int nov = m_scalar.getNumVectors();
		if (nov <= 0) 		// nothing to color
			return;
		
		PdVector values[] = m_scalar.getVectors();
		
		// Adjust the grey levels depending on the range of values.
		double colorMax = m_colorMax.getValue();
		double colorMin = m_colorMin.getValue();
		
		double colorScale = 0;
		// For a range of 1e-10 or less the scale stays 0, every interp is 0 (1 when inverted), and
		// the whole surface gets one color.
		if((colorMax - colorMin) > 1e-10 ) 	// avoid division by zero (nearly zero)!!
			colorScale = 1/(colorMax - colorMin);  
		
		// Iterate over all vertices.
        boolean vertexBased = (m_scalar.getBasedOn() == 0);
		double interp;
		if(m_bNonLinColoring) {
			for (int i = 0; i < nov; i++) {
				// With colorMin -1 and colorMax 3, a value of 1 gives interp 0.5. Values outside
				// the range give interp outside [0,1], which the color maps clamp.
				interp = (values[i].m_data[0] - colorMin) * colorScale;
				// Cosine easing keeps 0, 0.5 and 1 fixed and pushes other values toward the ends:
				// 0.25 becomes about 0.146.
				if((interp < 1) && (interp > 0))		// extremes are not modified.
					interp = 1 - (Math.cos(Math.PI*interp)+1)/2;	 			
				// invert the color if user desires:
				if (m_bInvertColor)			
                    interp = 1 - interp;	
				// The nonlinear path uses the curvature breakpoints, while the linear path below
				// uses the quasi equidistant ones.
				Color c = (m_bUseGrayLevel? colorMapGray(interp) : colorMapCurvature(interp));
                if (vertexBased) 
                    m_geom.setVertexColor(i, c);
                else m_geom.setElementColor(i, c);
			}
		}else {										// linear scaling on the grey levels
			for (int i = 0; i < nov; i++) {
				interp = (values[i].m_data[0] - colorMin) * colorScale;
                // invert the color if user desires:
				if (m_bInvertColor) 		
                    interp = 1 - interp;    
				Color c = (m_bUseGrayLevel? colorMapGray(interp) : colorMap(interp));
                if (vertexBased) 
                    m_geom.setVertexColor(i, c);
                else m_geom.setElementColor(i, c);
			}
		}
	}

	/**
	 * Restore the color display flags of the saved geometry.
	 */
	protected void resetColors() {
		// Only the color display flags are restored; the colors written to m_geom stay.
		if(m_geomSave != null && m_geomSave instanceof PgElementSet) {
			PgElementSet gs = (PgElementSet)m_geomSave;
			m_geom.showElementColors(gs.isShowingElementColors());
			m_geom.showElementColorFromVertices(gs.isShowingElementColorFromVertices());
			m_geom.showElementBackColor(gs.isShowingElementBackColor());
		}
	}

	/**
	 * Create a vector field which points in direction of gradient.
	 * Show it if requested.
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
	 * Create a vector field which gives the normal offset for the
	 * geometry of this workshop. Offsets the points of the geometry
	 * according to scalar field.
	 */
	protected void update3dVectorField() {
		if (m_bShowVectorField) {
			m_offsetVectorField = computer3dVectorField(m_offsetVectorField);
			m_geom.addVectorField(m_offsetVectorField);
		}
		if (m_offsetVectorField != null) 
			m_offsetVectorField.setVisible(m_bShowVectorField);
	}

	/**
	 * Adjust sliders for chopping.
	 */
	protected void adjustChopSliders() {
		int nov = m_scalar.getNumVectors();
		if (nov < 1) 
			return;
		
		PdVector values[] = m_scalar.getVectors(); 
		
		// Construct an index array for the sorted values.
		int sort[] = new int[nov];
		// sort[k] becomes the index of the k-th smallest value; the "first entry" and "last entry"
		// reads below rely on ascending order.
		PuMath.heapsort(nov, scalarField2Array(m_scalar, null), sort);
		// Set default enclosing interval to 80% of all data.
		double cmin = 0;
		// With nov=25, nov/10=2, so cmax is the value at sorted position 22 and cmin the one at
		// position 2. With fewer than 10 values nov/10 is 0, giving the full range.
		double cmax = values[sort[nov - 1 - nov/10]].m_data[0];	//nov-nov/10-1 entry
		if(!m_bUseAbsValue)
			cmin = values[sort[nov/10]].m_data[0];				//nov/10.entry
		double diff = cmax - cmin;
        double totalMax = values[sort[nov-1]].m_data[0];						//last entry
		double totalMin = 0;
		if(!m_bUseAbsValue) totalMin = values[sort[0]].m_data[0];	   	 //first entry
		// If all values are equal, diff is 0 and so are both slider increments.
		m_chopMin.setBounds(totalMin, totalMax, diff/100, diff/10);
		m_chopMax.setBounds(totalMin, totalMax, diff/100, diff/10);
	
		// While chopping is active, the user's chop values are kept and only the slider bounds
		// follow the data.
		if (!m_bChopField) { 
			m_chopMax.setValue(cmax);
			m_chopMin.setValue(cmin);
		} 
	}

	/**
	 * Adjust sliders for grey value coloring.
	 * Either the minimal and the maximal scalar values of the function
	 * are used, or, optionally, the extremal 10% at each end are ignored
	 * as outliers.
	 */
	protected void adjustColorSliders() {
		int nov = m_scalar.getNumVectors();
		if (nov < 1) 
			return;
		
		PdVector values[] = m_scalar.getVectors();
		
		double cmin = 0, cmax, diff;
		if(!m_bIgnoreOutliersWhenColoring) {		// take all values with real minimum and real maximum
			// Set all bounds to values of vertices.
			cmin = values[0].m_data[0];				
			cmax = cmin;
			for (int i = 1; i < nov; i++) {
				if (values[i].m_data[0] < cmin) {
					cmin = values[i].m_data[0];
				}	
				else if (values[i].m_data[0] > cmax) {
					cmax = values[i].m_data[0];
				}
			}
			// For absolute values the lower bound is zero.
			if(m_bUseAbsValue )
				cmin = 0d; 
			// for a symmetric interval the smaller side is extended.
			if(m_bUseSymmetricInterval && !m_bUseAbsValue) {
				// The side with the smaller magnitude is widened: [-1,3] becomes [-3,3], and
				// [-5,2] becomes [-5,5].
				if(cmax < -cmin)	
					cmax = -cmin;
				else cmin = -cmax;
			}
			diff = cmax - cmin;
		} else {		// ignore the lowest and highest 10% of the values.
			// Construct an index array for the sorted values.
			int sort[] = new int[nov];
			PuMath.heapsort(nov, scalarField2Array(m_scalar, null), sort);
			// Set default enclosing interval to 80% of all data.
			cmax = values[sort[nov - 1 - nov/10]].m_data[0];	//nov-nov/10-1 entry
			// When absolute values are used, cmin keeps its initial 0.
			if(!m_bUseAbsValue)  		// for absolute values the lower bound stays zero.
				cmin = values[sort[nov/10]].m_data[0];				//nov/10.entry
			if(m_bUseSymmetricInterval && !m_bUseAbsValue) {
				if(cmax < -cmin)
					cmax = -cmin;
				else cmin = -cmax;
			}
			diff = cmax - cmin;
		}
		// The slider range extends by diff on each side. For [-3,3], diff=6 gives bounds [-9,9]
		// with increments 6/33 and 2.
		m_colorMin.setBounds(cmin-diff, cmax + diff, diff/33, diff/3);
		m_colorMax.setBounds(cmin-diff, cmax + diff, diff/33, diff/3);
		// Initialize minimum and maximum.
		m_colorMax.setValue(cmax);
		m_colorMin.setValue(cmin);
	}	

	/**
	 * Adjust color sliders for symmetric coloring.
	 */
	protected void symmetrizeColorSliders() {
		// there is no symmetric interval when the absolute value of the field is used.	
		if(m_bUseAbsValue)	
			return;
		// Both sliders share the bounds set in adjustColorSliders, so the bounds of m_colorMax
		// stand for both. Bounds [-9,5] become [-9,9].
		double max = m_colorMax.getMax();
		double min = m_colorMax.getMin();
		if(max < -min) {
			m_colorMin.setBounds(min, -min);
			m_colorMax.setBounds(min, -min);
		}
		else {
			m_colorMin.setBounds(-max, max);                                
			m_colorMax.setBounds(-max, max);      
		} 
		max = m_colorMax.getValue();
		min = m_colorMin.getValue();
		//Make the interval symmetric with respect to zero.
		if(max < -min)
			m_colorMax.setValue(-min);
		else m_colorMin.setValue(-max);
	}
	
	/**
	 * Copy function values in m_backupField.
	 */
	protected void backupField() {
		PdVector vec[] = m_scalar.getVectors();
		int nov = m_scalar.getNumVectors();
		// The buffer only grows, so it may hold more than nov entries; only the first nov are
		// written.
		if (m_backupField == null) {
			m_backupField = new PdVector(nov);
		} else if (m_backupField.m_data.length < nov) {
			m_backupField.setSize(nov);
		}
		for (int i = 0; i < nov; i++) {         
			m_backupField.m_data[i] = vec[i].m_data[0];
		}
	}

	/**
	 * Copy function values in m_backupOfImportedField.
	 */
	protected void backupImportedField() {
		PdVector vec[] = m_scalar.getVectors();
		int nov = m_scalar.getNumVectors();
		if (m_backupOfImportedField == null) {
			m_backupOfImportedField = new PdVector(nov);
		} else if (m_backupOfImportedField.m_data.length < nov) {
			m_backupOfImportedField.setSize(nov);
		}
		for (int i = 0; i < nov; i++) {           
			m_backupOfImportedField.m_data[i] = vec[i].m_data[0];
		}
	}

	/**
	 * Write the given function values into the current scalar field.
	 * @param data PdVector: the values to restore.
	 */
	protected void restoreField(PdVector data) {
		PdVector vec[] = m_scalar.getVectors();
		int nov = m_scalar.getNumVectors();
		// data must hold at least as many entries as m_scalar has vectors.
		for (int i = 0; i < nov; i++) 			
			vec[i].m_data[0] = data.m_data[i];
	}
	
	/**
	 * Clamp the backed up function values to the chop interval.
	 */
	protected void chopField() {
		int nov = m_scalar.getNumVectors();
		PdVector vec[] = m_scalar.getVectors();
		double min = m_chopMin.getValue();
		double max = m_chopMax.getValue();
		for (int i = 0; i < nov; i++) {
			// Clamping always starts from m_backupField rather than the current values, so
			// widening the interval again brings back the original values. This requires a
			// backupField() call with at least nov entries.
			if(m_backupField.m_data[i] < min)
				vec[i].m_data[0] = min;
			else if (m_backupField.m_data[i] > max)
				vec[i].m_data[0] = max;
			else vec[i].m_data[0] = m_backupField.m_data[i];	
		}
	}

	/**
	 * Compute the gradient vector field of the scalar field and attach
	 * it to the geometry.
	 */
	public PgVectorField computeGradient(PgVectorField gradient) {
	    int dim = m_geom.getDimOfVertices();
	    if(gradient == null)
	    	gradient = new PgVectorField(dim);
	    gradient.setName(PsConfig.getMessage(45078)+" "+m_scalarFieldName[m_scalarType]);
		// Component 0 of each vector holds the scalar value.
		gradient.computeGradient(m_geom, m_scalar.getVectors(), 0);
		m_geom.addVectorField(gradient);
		return gradient;
	}

	/**
	 * Take a point set and an array of values representing a
	 * piecewise linear scalar field on the given point set.
	 * @param domain 
	 * 		specifies the domain (point set) on which function values are
	 * 		defined on vertices.
	 * @param func 
	 * 		contains the values of piecewise linear function on the given domain.
	 * 		These must be defined on vertices of the domain.
	 * @param scalarField
	 * 		the PgVectorField that is to be initialized.
	 */
	public static PgVectorField array2ScalarField(PgPointSet domain, double[] func, PgVectorField scalarField) {
		// some integrity tests:
		if(domain == null) {
			PsDebug.warning("specified domain is null.");
			return scalarField;
		}
		int nov = domain.getNumVertices();
		// On a length mismatch the given field is returned untouched, possibly null.
		if(func == null || func.length != nov) {
			PsDebug.warning("length of array specifying a piecewise linear function, "
				+"does not match with the number of vertices of the domain.");
			return scalarField;
		}
		// if the field is null then alloc.
		if(scalarField == null)
			scalarField = new PgVectorField(1);		// scalar function
		
		// Be sure that the scalar field is based on vertices.
		scalarField.setBasedOn(0);
		// make sure that the geometry matches to the given domain.
		if(domain != scalarField.getGeometry())
			scalarField.setGeometry(domain);
		// get the vectors of the field and iterate over them setting the value.
		PdVector vec[] = scalarField.getVectors();
		for (int i = 0; i < nov; i++) 
			vec[i].m_data[0] = func[i];	
		return scalarField;
	}
	
	/**
	 * Copy the values of the given scalar field into an array of doubles.
	 */
	public static double[] scalarField2Array(PgVectorField scalarField, double[] func) {
		// some integrity tests:
		if(scalarField == null) {
			PsDebug.warning("given scalar field is null.");
			return func;
		}
		int nov = scalarField.getNumVectors();
		// The given array is reused only when its length matches exactly.
		if(func == null || func.length != nov) {
			func = new double[nov];
		}
		// get the vectors of the field and iterate over them reading the value.
		PdVector vec[] = scalarField.getVectors();
		for (int i = 0; i < nov; i++) 
			func[i] = vec[i].m_data[0];	
		return func;
	}
	//---------------------------------------------------------------------
	/**
	 * Map a value in [0,1] to a grey level.
	 */
	public static Color colorMapGray(double d) {
		// Input is clamped to [0,1], where 0 is black and 1 is white.
		if (d < 0)
			d = 0;
		if (d > 1)
			d = 1;
		float f = (float) d;
		return new Color(f, f, f);
	}
    
    // Color map using the curvature intervals.
    private static final Color colorMapCurvature(double d) {
		if (d < 0)
			d = 0;
		if (d > 1)
			d = 1;

		// Piecewise-linear remap from the curvature breakpoints to the old ones: 0.3 lies in
		// [0.2,0.4) and maps to 0.4+0.5*0.1=0.45. Values at or above the last breakpoint pass
		// through unchanged.
		if (!(d < m_ColorMapCurvatureIntervals[0])) {
			int len = m_ColorMapOldIntervals.length;
			// map the value from the curvature intervals to the old intervals.
			for (int i = 1; i < len; i++) {
				if (d < m_ColorMapCurvatureIntervals[i]) {
					d -= m_ColorMapCurvatureIntervals[i - 1];
					d /= m_ColorMapCurvatureIntervals[i]
						- m_ColorMapCurvatureIntervals[i - 1];
					d *= m_ColorMapOldIntervals[i] - m_ColorMapOldIntervals[i - 1];
					d += m_ColorMapOldIntervals[i - 1];
					break;
				}
			}
		} else {
			// Below the first breakpoint the scaling is linear: 0.025 becomes 0.05.
			d /= m_ColorMapCurvatureIntervals[0];
			d *= m_ColorMapOldIntervals[0];
		}

		// convert d into an HSB color with full brightness:
		float h, s;
		// Above 0.2 the hue is 0.75-(d-0.2), wrapped into [0,1): d=1 gives -0.05, which becomes
		// 0.95.
		if (d > 0.20) {
			// full saturation, the hue runs through the spectrum.
			s = 1f;
			d -= 0.20;
			h = (float) (0.75 - d);
			if (h < 0)
				h += 1;
		} else {
			// fixed hue, the saturation grows cubically.
			h = 0.75f;
			// Saturation is (5d)^3: d=0.1 gives 0.125, and d=0.2 gives 1, matching the other
			// branch at hue 0.75.
			d *= 5;
			d *= d * d;
			s = (float) d;
		}
		return Color.getHSBColor(h, s, 1f);
	}
	
	// It is a array of intervals those are transformed to the intervals specifying
	// the contribution of the elementary colors to the resulting color.
	private static double m_ColorMapCurvatureIntervals[] = 	{0.05d, 0.1d, 0.2d, 0.4d, 0.45d, 0.55d, 0.85d};	
	// quasi equidistant coloring mapping.
	private static double m_ColorMapLinearIntervals[] = 	{0.1d, 0.2d, 0.35d, 0.5d, 0.65d, 0.8d, 0.9d};	
	/**
	 * All three breakpoint arrays have 7 ascending entries; the loops take their length from this
	 * one.
	 */
	private static double m_ColorMapOldIntervals[] = 		{0.1d, 0.15d, 0.4d, 0.5d, 0.75d, 0.82d, 0.88d};	
	
	public static Color colorMap(double d) {
		if (d < 0)
			d = 0;
		if (d > 1)
			d = 1;

		// Same remap with the linear breakpoints: 0.3 in [0.2,0.35) maps to 0.15+(0.1/0.15)*0.25,
		// about 0.317.
		if (!(d < m_ColorMapLinearIntervals[0])) {
			int len = m_ColorMapOldIntervals.length;
			// map the value from the linear intervals to the old intervals.
			for (int i = 1; i < len; i++) {
				if (d < m_ColorMapLinearIntervals[i]) {
					d -= m_ColorMapLinearIntervals[i - 1];
					d /= m_ColorMapLinearIntervals[i]
						- m_ColorMapLinearIntervals[i - 1];
					d *= m_ColorMapOldIntervals[i] - m_ColorMapOldIntervals[i - 1];
					d += m_ColorMapOldIntervals[i - 1];
					break;
				}
			}
		} else {
			d /= m_ColorMapLinearIntervals[0];
			d *= m_ColorMapOldIntervals[0];
		}

		// convert d into an HSB color with full brightness:
		float h, s;
		if (d > 0.20) {
			// full saturation, the hue runs through the spectrum.
			s = 1f;
			d -= 0.20;
			h = (float) (0.75 - d);
			if (h < 0)
				h += 1;
		} else {
			// fixed hue, the saturation grows cubically.
			h = 0.75f;
			d *= 5;
			d *= d * d;
			s = (float) d;
		}
		return Color.getHSBColor(h, s, 1f);
	}
	
	
	//---------------------------------------------------------------------
	/**
	 * Compute the 3d normal offset vectors, attach them to the geometry
	 * and return the vector field.
	 */
	protected PgVectorField computer3dVectorField(PgVectorField vf) {
		// get3dVectorField will alloc a memory for vf if vf == null
		vf = get3dVectorField(vf);
		m_geom.addVectorField(vf);
		return vf;
	}

	
	protected PgVectorField get3dVectorField(PgVectorField vf) {
		if(vf == null)
			vf = new PgVectorField(3);
		vf.setBasedOn(0);
		vf.setGeometry(m_geom);
		vf.setName("Normal offset of "+m_scalar.getName());
		int nov = m_geom.getNumVertices();
		// Normals must exist before they are read below.
		m_geom.assureVertexNormals();
		PdVector vn[] = m_geom.getVertexNormals();
		PdVector scal[] = m_scalar.getVectors();
		PdVector vect[] = vf.getVectors();
		for(int i = 0; i < nov; i++)
			vect[i].multScalar(vn[i], scal[i].m_data[0]);
		return vf;
	}	
	
	/**
	 * Convert function values to vertex label (string representation)
	 */
	protected void showFunctionAsVertexLabels(boolean tag) {
		int nov = m_geom.getNumVertices();
		PdVector vertex[] = m_geom.getVertices();
		PdVector vecs[] = m_scalar.getVectors();
		if(tag) {
			// With tag false the labels revert to the vertex indices.
			for(int i = 0; i < nov; i++)
				vertex[i].setName(Double.toString(vecs[i].m_data[0]));	
		} else {
			for(int i = 0; i < nov; i++)
				vertex[i].setName(Integer.toString(i));
		}
	}
}
