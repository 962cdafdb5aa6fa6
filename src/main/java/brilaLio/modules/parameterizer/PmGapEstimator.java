/*
 * Produces starting gap values for a parameterization. start projects the geometry's frame field
 * onto its curl-free part, multiplies it by a scale factor, integrates it into a per-element
 * texture and measures the texture jumps across the cut paths and bridges. The resulting gap
 * vector, extended by texture values at enabled sharp constraints, is stored on the geometry. The
 * slider shows the scale factor either as an absolute value or relative to the object diameter,
 * which setGeometry reads; getScaleFactor and setScaleFactor convert between the two.
 */
package brilaLio.modules.parameterizer;

import mineVik.PgFrameField;
import mineVik.PnFrameField;

import brilaLio.covering.PgTextureMapOnCovering;
import brilaLio.covering.PnFrameFieldHodge;
import brilaLio.geom.PgParamGeom;
import brilaLio.modules.PnModule;

import jv.number.PuBoolean;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** Automatically compute starting values for gaps. Project the frame field
 * to its curl-free part, scale it, integrate to get texture and compute gaps.
 *
 * The gaps of the scaled frame field can be used as starting
 * values when solving for distortion minimal layouts.
 */

public class PmGapEstimator extends PnModule {

	// Parameter
	protected PuDouble m_scaleFactor;
	protected PuBoolean m_scaleInObjectUnits;
	
	/**
	 * Object diameter used to convert the slider value; 1 makes the conversion an identity until
	 * setGeometry reads the real diameter.
	 */
	private double m_diameter = 1;

	/**
	 * Constructor.
	 */
	public PmGapEstimator() {
		setName("Gap estimator");
		setStatusMessage("Project to curl free part");

		// Control fields.
		m_scaleFactor = new PuDouble("Scale", this );
		m_scaleInObjectUnits = new PuBoolean("Scale relative to object diameter", this, true);
		m_diameter = 1.0;
		
		// Only the exact class initialises here; a subclass skips this call and has to run init
		// itself.
		if (getClass() == PmGapEstimator.class) {
			init();
		}
	}

	/**
	 * Initialization.
	 */
	public void init() {
		super.init();

		// Init slider and value field.
		m_scaleFactor.setDefBounds ( 0., 100.0, 1., 1.);
		// The default slider value is 20, within bounds 0 to 100; in relative mode it is divided
		// by the diameter, so a diameter of 4 gives an absolute factor of 5.
		m_scaleFactor.setDefValue  ( 20.0);
		m_scaleFactor.init();

		m_scaleInObjectUnits.init();
	}

    /** 
     * Set the module's geometry.
     * @param geom geometry to be worked on
     */
    public boolean setGeometry ( PgParamGeom geom ) {
    	if (!super.setGeometry(geom)) {
    		return false;
    	}

		m_diameter = m_geom.getDiameter();
    	
    	// The module stays enabled only while the geometry lacks a texture or gaps.
    	boolean activate = (m_geom.getDiscontinuousTexture()==null) || (m_geom.getGaps()==null);
		setEnabled(activate);
    	
		// NaN marks a geometry without a stored factor, which then receives this module's factor;
		// otherwise the stored factor is loaded into the slider, converted to the current unit
		// mode.
		if (Double.isNaN(m_geom.getFrameScaleFactor())) {
			m_geom.setFrameScaleFactor(getScaleFactor());
		} else {
			setScaleFactor(m_geom.getFrameScaleFactor());
		}
		
    	return true;
    }

    public boolean update(Object event) {
        if (event == null) {
            return super.update(event);
        }
        
		if (event == m_scaleInObjectUnits) {
			// CHANGE SCALE, KEEP ABSOLUTE VALUE FIXED!
			if (m_scaleInObjectUnits.getState()) {
				// Example with diameter 2 and absolute factor 20: switching to relative mode turns
				// the slider value 20 into 40, and getScaleFactor returns 40 / 2 = 20 again;
				// switching back divides.
				m_scaleFactor.setValue(m_scaleFactor.getValue()*m_diameter);
			} else {
				m_scaleFactor.setValue(m_scaleFactor.getValue()/m_diameter);
			}
			return true;
        } else if (event == m_scaleFactor) {
			// Every slider change is pushed to the geometry as an absolute factor.
			m_geom.setFrameScaleFactor(getScaleFactor());
			return true;
        } else {
        	return super.update(event);
        }
    }
    
	/**
	 * Start method.
	 */
	public boolean start() {
		if (!super.start()) {
			return false;
		}
		
		// check preconditions.
		if (m_geom.getFrameField()==null) {
			PsDebug.warning("missing frame field.");
			return false;
		}
		if (m_geom.getElementTree()==null) {
			PsDebug.warning("missing element tree.");
			return false;
		}
		if ((m_geom.getCutPaths()==null) || (m_geom.getBridges()==null)) {
			PsDebug.warning("missing paths or bridges.");
			return false;
		}
		
		PnFrameFieldHodge hodge = new PnFrameFieldHodge();
		hodge.setGeometry(m_geom);
		hodge.setSolver(m_geom.getPreferredSolver());
		hodge.setField(m_geom.getFrameField());
		PgFrameField curlFreeField = hodge.projectToRotStarFree();
		
		// set frame scaling factor.
		m_geom.setFrameScaleFactor(getScaleFactor());
		
		// scale the frame field for better gap guesses
		curlFreeField.multScalar(m_geom.getFrameScaleFactor());
		
		// integrate the curl-free field and compute gaps.
		PdVector[][] tex = PnFrameField.integrate(m_geom, curlFreeField, 
				m_geom.getDiscontinuousTexture(), m_geom.getElementTree());
		// Gaps and constraint values are read from tex, while a separate outer array of per-row
		// copies receives scaleTextureForHex and becomes the stored texture.
		PdVector[][] texCopy = new PdVector[tex.length][];
		for (int i=0;i<tex.length;i++) {
			texCopy[i] = PdVector.copyNew(tex[i]);
		}
		m_geom.scaleTextureForHex(texCopy);
		m_geom.setDiscontinuousTexture(texCopy);
		PgTextureMapOnCovering texMap = new PgTextureMapOnCovering();
		texMap.setGeometry(m_geom);
		texMap.setSummand(tex);
		int numGaps = m_geom.getCutPaths().length;
		PdVector uGaps = new PdVector(numGaps);
		PdVector vGaps = new PdVector(numGaps);
		texMap.computeGaps(m_geom.getCutPaths(), m_geom.getBridges(), uGaps, vGaps);
		
		int numC = 0;
		PdVector constraintValues = null;
		if (m_geom.getSharpConstraints()!=null) {
			m_geom.getSharpConstraints().updateConstraints();
			numC = m_geom.getSharpConstraints().getNumConstraintsCut();
			PiVector[] elementsRight = m_geom.getSharpConstraints().getElementsRight();
			PiVector[]  locVertIndsRight = m_geom.getSharpConstraints().getLocVertexIndRight();
			constraintValues = new PdVector(2*numC);
			
			for (int i=0;i<numC;i++) {
				if (m_geom.getSharpConstraints().isEnabled(i)) {
					// Constraint i takes the texture coordinate at its right-hand element and
					// local vertex; entries of disabled constraints stay as constructed.
					PdVector cv = tex[elementsRight[i].m_data[0]][locVertIndsRight[i].m_data[0]];
					constraintValues.m_data[2*i] = cv.m_data[0];
					constraintValues.m_data[2*i+1] = cv.m_data[1];
				}
			}
		}
		// Gap pairs come first and constraint pairs follow: with 3 cut paths and 2 constraints the
		// vector has 10 entries, and the constraint values occupy indices 6 to 9.
		PdVector gaps = PgTextureMapOnCovering.flattenValues(uGaps, vGaps, null);
		if (numC > 0) {
			gaps.setSize(2*(numGaps+numC));
			System.arraycopy(constraintValues.m_data, 0, gaps.m_data, 2*numGaps, 2*numC);
		}
		m_geom.setGaps(gaps);
		return true;
	}
	
	/** 
	 * Get scale factor.
	 */
	public double getScaleFactor () {
		// In relative mode the slider holds the factor times the diameter, so the diameter is
		// divided back out.
		if (m_scaleInObjectUnits.getState()) {
			return m_scaleFactor.getValue() / m_diameter;
		} else {
			return m_scaleFactor.getValue();
		}
	}
	
	/** 
	 * Set scale factor.
	 */
	public void setScaleFactor(double val) {
		// Inverse of getScaleFactor; the absolute result is then written to the geometry.
		if (m_scaleInObjectUnits.getState()) {
			m_scaleFactor.setValue(val*m_diameter);
		} else {
			m_scaleFactor.setValue(val);
		}
		m_geom.setFrameScaleFactor(getScaleFactor());
	}

}
