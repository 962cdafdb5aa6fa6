package rentaNia;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PdBary;

import jvx.geom.PgPointSetOnElementSet;
import jvx.geom.PwBary;
import jvx.project.PjWorkshop;

/**
 * Workshop to shoot points on an element set along the lines of a vector field.
 */
public class PwShootPoints extends PjWorkshop {

	/**
	 * Geometry the points live on.
	 */
	protected PgElementSet m_geom;

	/**
	 * Points on the geometry which are shot.
	 */
	private PgPointSetOnElementSet m_points;

	/**
	 * Vector field to shoot the points along.
	 */
	protected PgVectorField m_field;

	/**
	 * Length of a single shooting step.
	 */
	public PuDouble m_stepSize;


	/**
	 * Constructor for PwShootPoints.
	 */
	public PwShootPoints(String name) {
		// Only the exact class calls init here; a subclass must call init itself once its own
		// constructor has run.
		super(name);
		m_geom = null;
		m_stepSize = new PuDouble("Step size");
		// Step size is limited to the range 0 to 1 and starts at 0.1.
		m_stepSize.setDefBounds(0, 1, 0.1, 0.1);
		m_stepSize.setDefValue(0.1);
		m_stepSize.init();
		if (getClass() == PwShootPoints.class)
			init();
	}

	/**
	 * Constructor for PwShootPoints.
	 */
	public PwShootPoints(String name, PgElementSet geom) {
		this(name);
		setGeometry(geom);
	}


	/**
	 * Init for PwShootPoints.
	 */
	public void init() {
		super.init();
	}

	/**
	 * Set geometry to be processed.
	 * @param geom geometry to be processed.
	 */
	public void setGeometry(PgGeometry geom) {
		// Null or any geometry other than an element set is refused with a warning, and the
		// current geometry stays as it was.
		if (geom == null || !(geom instanceof PgElementSet)) {
			PsDebug.warning("Geom is not an PgElementSet.");
			return;
		}
		// m_geom has to be assigned before save() below, because save() does nothing while m_geom
		// is null.
		super.setGeometry(geom);

		// Kept in workshop for shorter access.
		m_geom = (PgElementSet)geom;

		// Update the workshop with new geometry
		save();
		this.update(this);
	}

	/**
	 * Set the (single) display for this workshop.
	 * @param display display of workshop.
	 */
	public void setDisplay(PvDisplayIf display) {
		super.setDisplay(display);
	}

	/**
	 * Restore the saved geometry.
	 */
	public void reset() {
		super.reset();

		// Safety check if initialized....
		if (m_geom == null || m_geomSave == null)
			return;


		// Reset deformed geometry.
		m_geom.copy(m_geomSave);

	}

	/**
	 * Save state for later reset.
	 */
	public void save() {
		if (m_geom == null)
			return;

		// Remember state before any modification steps.
		m_geomSave.copy(m_geom);
	}

	/** 
	 * This method is invoked when an object issues an update event.
	 * This workshop is an update listener for the input and output geometries 
	 * and the workshops user interface.
	 */
	public boolean update(Object event) {

		return super.update(event);

	}	// update

	/**
	 * Returns the name of the workshop. 
	 * This name is used as default label on tabs or popup lists.
	 * @return workshop name.
	 */
	public String getName() {
		return "ShootPoints workshop";
	}

	public void setPoints(PgPointSetOnElementSet points) {
		m_points = points;
	}

	public PgVectorField getField() {
		return m_field;
	}

	public void setField(PgVectorField field) {
		m_field = field;
	}


///////////////////////////////////////////////// helpers //////////////////////////////////////


	PdBary m_out = new PdBary(3);

	/**
	 * Moves every point a distance len along the field line through its element. The result is
	 * written back even when shootLine reports failure. Without geometry, field and points it only
	 * warns.
	 */
	public void shoot(double len) {
		if (m_geom == null || m_points == null || m_field == null) {
			PsDebug.warning("Geometry, vector field or points are null.");
			return;
		}

		int num = m_points.getNumVertices();
		for (int i = 0; i < num; i++) {
			// A fresh direction object for each point, started from the element the point lies in.
			PnVectorFieldLineDir ld = new PnVectorFieldLineDir();
			ld.setGeometry(m_geom);
			ld.setVectorField(m_field);
			PdBary point = m_points.getVertexBary(i);
			ld.initializeDirection(point.getElementInd(), false);
			// compute next point on the trajectory
			boolean success = PwShootLines.shootLine(m_geom, point, ld, len, null, m_out);

			System.err.println(success + ": " + PwBary.getVertex(null, m_geom, m_out).toShortString());
			m_points.setVertexBary(i,m_out);
		}
		// One update for the whole point set, after all points have moved.
		m_points.update(m_points);
	}

	public void step() {
		shoot(m_stepSize.getValue());
	}

}
