/*
 * Lets the user set a sparse per-element direction field and trust weights on a PgParamGeom.
 * start() prepares unit principal-curvature directions, a sparse field and trust weights, shows
 * them, then blocks on m_continueWaiter until the panel's Continue button notifies it, and finally
 * clears selection tags and restores the display. While it waits, picks in line-constraint mode
 * draw a geodesic between two picked points and write its directions, tag 1 and trust into the
 * elements it crosses. Slider events in update() then rewrite trust or rotated curvature frames on
 * every element carrying tag 1.
 */
package brilaLio.modules.fieldGenerator;

import brilaLio.geom.PgParamGeom;
import brilaLio.modules.PnModule;

import java.awt.Color;

import jv.geom.PgVectorField;
import jv.number.PuBoolean;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PwGeodesic;
import jvx.geom.PwShapeOperator;

public class PmSparseFieldEditor extends PnModule implements PvPickListenerIf {

	/**
	 * Editing modes held in m_editingMode; only MODE_ADD_LINE_CONSTRAINTS changes how picks are
	 * handled here.
	 */
	protected static final int MODE_ADD_FRAME = 0;
	protected static final int MODE_REMOVE_FRAME = 1;
	protected static final int MODE_SET_TRUST = 2;
	protected static final int MODE_ADD_LINE_CONSTRAINTS = 3;

	protected PuBoolean m_lineConstraints;
	protected PgPolygonOnElementSet m_line;
	/**
	 * -1 while no start point is pending; set to 1 after the first pick of a line and back to -1
	 * after the second.
	 */
	private int m_startV = -1;
	private int m_startElt;
	private PdBary m_startBary;

	/**
	 * Monitor on which start() waits and which the panel's Continue button notifies.
	 */
	protected final Object m_continueWaiter;
	protected int m_editingMode;
	protected PuDouble m_setTrustValue;
	protected PuDouble m_setAngle;
	/**
	 * One rotation angle per element, sized in setGeometry and set from the angle slider for
	 * tagged elements.
	 */
	protected double[] m_frameAngles;
	protected PgVectorField m_curvatureVectors;

	public PmSparseFieldEditor() {
		super();
		setName("Sparse Field Editor");
		setStatusMessage("Editing the sparse frame field, (N) select faces, (I) add Path and  press continue to go on!");
		m_setTrustValue = new PuDouble("Trust value", this);
		m_setAngle = new PuDouble("Frame angle", this);
		m_startElt = -1;
		m_continueWaiter = new Object();
		m_editingMode = MODE_ADD_FRAME;
		// Runs init only when the instance is exactly this class, so subclass construction does
		// not trigger it here.
		if (getClass() == PmSparseFieldEditor.class) {
			init();
		}
	}

	public void init() {
		super.init();
		setEnabled(false);
		// Trust slider spans 0 to 2 with default 1; the angle slider below spans one full turn, -π
		// to π.
		m_setTrustValue.setDefBounds(0.0, 2.0, 0.05, 0.5);
		m_setTrustValue.setDefValue(1.0);
		m_setTrustValue.init();
		m_setAngle.setDefBounds(-Math.PI, Math.PI, 0.1, 0.5);
		m_setAngle.setDefValue(0.0);
		m_setAngle.init();
		m_lineConstraints = new PuBoolean("Line Constraints", this);
		m_lineConstraints.setDefState(true);
		m_lineConstraints.init();
		m_line = new PgPolygonOnElementSet(3);
		
		// The mode starts as line constraints, matching the checkbox's true default state.
		setEditModus(MODE_ADD_LINE_CONSTRAINTS);
	}
	
	public boolean setGeometry(PgParamGeom geom) {
		if(!super.setGeometry(geom)) 
			return false;

		// Per-element angles start at zero for each new geometry, and the polygon is rebound so
		// its vertices refer to this geometry's elements.
		m_frameAngles = new double[m_geom.getNumElements()];
		for(int i = 0; i < m_frameAngles.length; ++i) {
			m_frameAngles[i] = 0;
		}
		
		m_line.setGeometry(m_geom);
		
		return true;
	}

	public boolean update(Object event) {
		// Trust slider: tagged elements get the slider value; a positive value seeds an all-zero
		// sparse vector with the element's curvature direction, and zero clears the vector.
		if (event == m_setTrustValue) {
			PdVector newTrustWeights = (PdVector) m_geom.getTrustWeights().clone();
			for (int i = 0; i < m_geom.getNumElements(); i++) {
				if (m_geom.getElement(i).hasTag(1)) {
					newTrustWeights.setEntry(i, m_setTrustValue.getValue());
					if(m_setTrustValue.getValue() > 0 && m_geom.getSparseField().getVector(i).maxAbs() == 0)
						m_geom.getSparseField().setVector(i, (PdVector) m_curvatureVectors.getVector(i).clone());
					else if(m_setTrustValue.getValue() == 0)
						m_geom.getSparseField().getVector(i).setConstant(0);
				}
			}
			m_geom.setTrustWeights(newTrustWeights);
			m_geom.getSparseField().update(m_geom.getSparseField());

			return true;

		} else if (event == m_setAngle) {
			// Angle slider: each tagged element's frame becomes its curvature direction rotated by
			// the angle about the element normal, and its trust is reset to the current trust
			// slider value.
			PdVector newTrustWeights = (PdVector) m_geom.getTrustWeights().clone();

			int numEl = m_geom.getNumElements();
			for (int i = 0; i < numEl; i++) {
				if (m_geom.getElement(i).hasTag(1)) {
					m_frameAngles[i] = m_setAngle.getValue();
					PdVector newFrame = (PdVector) m_curvatureVectors.getVector(i).clone();
					PuVectorGeom.rotatePointAroundVector(newFrame, 
							newFrame,
							m_geom.getElementNormal(i),
							m_frameAngles[i]);

					m_geom.getSparseField().setVector(i, newFrame);

					newTrustWeights.setEntry(i, m_setTrustValue.getValue());
				}
			}
			m_geom.setTrustWeights(newTrustWeights);
			m_geom.getSparseField().update(m_geom.getSparseField());

			return true;

		} else if (event == m_lineConstraints) {

			// The mode switch only affects picks already routed here; the pick listener itself is
			// added in start().
			if(m_lineConstraints.getState())
				setEditModus(MODE_ADD_LINE_CONSTRAINTS);
			else
				setEditModus(MODE_ADD_FRAME);
			return true;
		} 
		else
			return super.update(event);
	}

	public boolean start() {
		if (!super.start())
			return false;

		// The line polygon and pick listener are attached only if line-constraint mode is active
		// when start() begins.
		if (m_editingMode == MODE_ADD_LINE_CONSTRAINTS) {
			m_line.init();
			if (!m_display.containsGeometry(m_line))
				m_display.addGeometry(m_line);
			if (!m_display.hasPickListener(this)) {
				m_display.addPickListener(this);
			}
		}


		// Curvature directions are computed only when the geometry has none; the first returned
		// field is kept and normalized to unit length so it can be copied straight into the sparse
		// field. A new sparse field is created only in this branch, when none is bound to this
		// geometry.
		if (m_geom.getCurvatureVectorField() == null) {
			PdVector[] m_curvatureValues = new PdVector[m_geom.getNumElements()];
			m_curvatureVectors = PwShapeOperator.makeElementBasedPrincipalCurvatures(m_geom, m_curvatureValues, false)[0];
			for(int i = 0; i < m_curvatureVectors.getNumVectors(); ++i) {
				m_curvatureVectors.getVector(i).normalize();;
			}
			m_geom.setCurvatureVectorField(m_curvatureVectors);
			m_geom.setCurvatureValues(m_curvatureValues);

			PgVectorField sf = m_geom.getSparseField();
			if (sf == null || sf.getGeometry() != m_geom) {
				sf = new PgVectorField(3, 1);
				sf.setGeometry(m_geom);
				sf.setName("SparseConstraints");
			}

			m_geom.setSparseField(sf);

		} else
			m_curvatureVectors = m_geom.getCurvatureVectorField();

		if (m_curvatureVectors == null) {
			PsDebug.warning("Couldn't compute curvature vectors for this geometry.");
			return false;
		}

		// Existing weights are scaled so the largest becomes 1, e.g. {0, 0.5, 2} becomes {0, 0.25,
		// 1}; absent weights start at zero for every element.
		if (m_geom.getTrustWeights() != null ) {
			// Normalize only when there is a positive maximum, all-zero weights stay zero.
			double maxTrust = m_geom.getTrustWeights().max();
			if (maxTrust > 0)
				m_geom.getTrustWeights().multScalar(1.0/maxTrust);
		} else {
			PdVector trustWeights = new PdVector(m_geom.getNumElements());
			trustWeights.setConstant(0.0);
			m_geom.setTrustWeights(trustWeights);
		}

		// Remembered so the colour method can be restored after editing ends.
		int previousColorMethod = m_geom.getShowingColor();

		m_geom.showColors(1);
		m_geom.showField(true);
		m_geom.showSparseField(true);
		m_geom.updateVisualizations();
		m_geom.update(m_geom);


		try	{              
			// Blocks the calling thread until the panel's Continue button calls notify on the same
			// monitor; an interrupt also ends the wait through the catch.
			synchronized(m_continueWaiter)	{
				m_continueWaiter.wait(); 
			}
		} catch(Exception e) { 
			System.err.println("Exception in start() in PmSparseFieldEditor");  
		}


		// Tag 1 marks the selection during editing and is cleared for every element before the
		// display is restored.
		for (int i = 0; i < m_geom.getNumElements(); ++i) {
			m_geom.getElement(i).clearTag(1);
		}
		m_geom.showColors(previousColorMethod);
		m_geom.showField(false);
		m_geom.showSparseField(false);
		m_geom.update(m_geom);


		return true;
	}


	public void setEditModus(int mode)
	{ m_editingMode=mode; }

	public void selectGeometry(PgGeometryIf geom) {
	}
	public void pickDisplay(PvPickEvent pos)
	{
	}	
	public void dragDisplay(PvPickEvent pos)
	{
	}

	public void pickInitial(PvPickEvent pos) {

		// Picks in other modes are ignored.
		if (m_editingMode == MODE_ADD_LINE_CONSTRAINTS) {
			pickInitialAddConstraints(pos);
			return;
		}
	}

	private void pickInitialAddConstraints(PvPickEvent pos) {
		if (pos.getGeometry() != m_geom) {
			return;
		}


		// Each pick clears tag 1 everywhere, so only elements of the most recent line stay
		// selected for the sliders.
		for (int i = 0; i < m_geom.getNumElements(); ++i) {
			m_geom.getElement(i).clearTag(1);
		}


		PdBary b = pos.getBary();
		int e = b.getElementInd();

		// A pick that hits no element has a negative index and leaves any pending start point
		// unchanged.
		if (e < 0)
			return;

		// The first pick stores its element and barycentric point and shows it as an orange
		// marker; the second builds the geodesic from the stored point and resets the state for a
		// new line.
		if (m_startV < 0) {

			m_line.init();
			m_line.setNumVertices(1);
			m_line.setVertexBary(0, e, b);
			m_line.setVertexSize(0, 2);
			m_line.setVertexColor(0, Color.ORANGE);
			m_line.showVertexColors(true);
			m_line.showVertexSizes(true);
			m_line.update(m_line);

			m_startV = 1;
			m_startElt = e;
			m_startBary = b;

		} else {
			makeGeodesicConstraint(m_startElt, m_startBary, e, b);
			m_startV = -1;
		}

		update(this);
	}


	private void makeGeodesicConstraint(int startElt, PdBary startBary, int endElt, PdBary endBary) {

		// The polygon is overwritten by the shortest geodesic, each vertex recorded with the
		// element it lies on.
		m_line.copy(PwGeodesic.getShortest(m_geom, startBary, startElt, endBary, endElt));

		makeElementSparseDirection(m_line, m_geom);

		if(!m_display.containsGeometry(m_line)) {
			m_display.addGeometry(m_line);
		}
		m_line.showVertices(false);
		m_line.setGlobalEdgeColor(Color.red);
		m_line.setGlobalEdgeSize(2);
		m_line.update(m_line);

	}

	private void makeElementSparseDirection(PgPolygonOnElementSet line, PgParamGeom geom) {

		// Each segment i→i+1 writes its unit direction into the element of vertex i, with tag 1
		// and the trust slider value; a later segment starting in the same element overwrites it.
		// For vertices on elements 4, 4, 7, element 4 keeps the second segment's direction and
		// element 7 gets none.
		PiVector indElt = line.getVertexElemInd();
		PdVector newTrustWeights = (PdVector) m_geom.getTrustWeights().clone();

		for (int i = 0; i < line.getNumVertices() - 1; ++i) {

			PdVector s = line.getVertex(i);
			PdVector e = line.getVertex(i+1);
			PdVector dir = PdVector.subNew(e, s);
			dir.normalize();
			m_geom.getSparseField().setVector(indElt.m_data[i], dir);
			m_geom.getSparseField().update(m_geom.getSparseField());
			m_geom.getElement(indElt.m_data[i]).setTag(1);
			newTrustWeights.setEntry(indElt.m_data[i], m_setTrustValue.getValue());
		}

		m_geom.setTrustWeights(newTrustWeights);
		m_geom.update(m_geom);
	}

	public void dragInitial(PvPickEvent pos)
	{}
	public void pickVertex(PgGeometryIf geom,int index,PdVector vertex)
	{}
	public void dragVertex(PgGeometryIf geom,int index,PdVector vertex)
	{}
	public void markVertices(PvPickEvent pos)
	{}
	public void unmarkVertices(PvPickEvent pos)
	{}


	/**
	 * Called by the panel's Continue button, ending pick handling once editing is done.
	 */
	public void removePickListener() {
		if (m_display.hasPickListener(this))
			m_display.removePickListener(this);
	}
	public void removeLineConstraints() {
		if (m_display.containsGeometry(m_line)) {
			m_display.removeGeometry(m_line);
		}
		m_display.update(m_display);	
	}
}
