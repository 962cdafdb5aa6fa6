package devEZ.projects.templates;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.loader.PjImportModel;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvViewerIf;

/**
 * Project that imports a model through an import filter, adds it to the display and offers one
 * integer slider. It also receives the filter's action events.
 */
public class PjTemplate extends PjProject implements ActionListener {
	/**
	 * Default file name, used when no project parameters are available.
	 */
	static String m_defFileName = "models/cube.obj";

	/**
	 * Url of file to be imported.
	 */
	protected String m_fileName;

	/**
	 * Import filter.
	 */
	protected PjImportModel m_import;

	/**
	 * Example of a slider.
	 */
	protected PuInteger m_intSlider;

	/**
	 * Constructor with default file name.
	 */
	public PjTemplate() {
		this(PsConfig.getCodeBase() + m_defFileName);
	}

	/**
	 * Constructor with given file name.
	 */
	public PjTemplate(String fileName) {
		super(fileName);

		// The superclass still receives the original, possibly null, name; only the stored name
		// and the import filter get the placeholder.
		if (fileName == null)
			fileName = "Unknown file name";
		m_fileName = fileName;
		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(1);
		m_import.setFileName(fileName);
		// The filter's action events arrive in actionPerformed below.
		m_import.addActionListener(this);

		// A subclass skips this call, so an overridden init never runs before the subclass
		// constructor has finished; the subclass must call init itself.
		if (getClass() == PjTemplate.class)
			init();
	}

	/**
	 * Core method of the project, to be filled in.
	 */
	public void coreMethod() {

	}

	/**
	 * Initialization of slider.
	 */
	@Override
	public void init() {
		// Call super class for naming state and so on.
		super.init();
		m_intSlider = new PuInteger("intSlider");
		// Slider changes arrive in update, which handles this slider before the superclass.
		m_intSlider.addUpdateListener(this);
		// Minimum, maximum, number of steps for slider and initial value.
		// set remaining to default.
		m_intSlider.setDefBounds(1, 100, 1, 1);
		// The default 50 lies inside the bounds 1 to 100 set above.
		m_intSlider.setDefValue(50);
		m_intSlider.init();
	}

	/**
	 * Start method of the project to be called after initialization.
	 */
	@Override
	public void start() {
		// Call super class for naming state and so on.
		super.start();

		// Without a viewer the model parameter is not read and m_fileName keeps its constructor
		// value.
		PvViewerIf viewer = getViewer();
		// Set Background to white.
		m_display.setBackgroundColor(Color.WHITE);

		if (viewer != null) {
			String model = viewer.getParameter("model");
			if (model != null) {
				// The model parameter is taken relative to the code base, like the default name.
				m_fileName = PsConfig.getCodeBase() + model;
			}
		}

		// Test file name.
		m_import.load(m_fileName);

		// Add geometry.
		if (m_import.getGeometry() instanceof PgElementSet
				|| m_import.getGeometry() instanceof PgPointSet
				|| m_import.getGeometry() instanceof PgPolygonSet) {
			addGeometry(m_import.getGeometry());
			fitDisplays();
		}
		this.m_geom = (PgPointSet) m_import.getGeometry();
		afterGeomLoaded();
	}

	/**
	 * Integrate given geometry
	 * 
	 * @param geom
	 *            geometry to use in the project
	 */
	@Override
	public boolean setGeometry(PgGeometryIf geom) {

		this.m_geom = (PgPointSet) geom;
		return true;
	}

	/**
	 * Handle events.
	 * 
	 * @param event
	 *            issued ActionEvent.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {

		// Events from other sources skip straight to refreshing m_geom below.
		if (event.getSource() == m_import) {
			PsDebug.notify("(m_import): called");
			// Test if event was created with confirm.
			if (m_import.getConfirm() == 2) {
				// Add new geometry.
				if (m_import.getGeometry() instanceof PgElementSet
						|| m_import.getGeometry() instanceof PgPointSet
						|| m_import.getGeometry() instanceof PgPolygonSet) {
					addGeometry(m_import.getGeometry());
					fitDisplays();
				}
			} else if (m_import.getConfirm() == 1) {
				// Geometry has just been replaced.
				fitDisplays();
			} else if (m_import.getConfirm() == 0) {
				// Geometry has just been loaded into import filter.
				// Set read geometry as new geometry and add to project viewer.
				this.m_geom = (PgPointSet) m_import.getGeometry();
				// If the project refuses the geometry, return at once so neither fitDisplays nor
				// afterGeomLoaded runs.
				if (!addGeometry(this.m_geom)) {
					return;
				}
			}
			fitDisplays();

		}

		this.m_geom = (PgPointSet) m_import.getGeometry();
		afterGeomLoaded();
	}

	/**
	 * Load specific variables after geometry was loaded
	 */
	public void afterGeomLoaded() {
		System.out.println("Loaded geometry: " + m_fileName);

		this.m_geom = (PgPointSet) m_import.getGeometry();
	}

	/**
	 * Load geometry as file
	 * 
	 * @param filepath
	 *            full filepath
	 */
	public void load(String filepath) {

		// Stored before loading, so afterGeomLoaded prints the requested path.
		m_fileName = filepath;

		// Run the load command of the import filter.
		m_import.load(m_fileName);

		// Add geometry to project viewer.
		if (m_import.getGeometry() instanceof PgElementSet
				|| m_import.getGeometry() instanceof PgPointSet
				|| m_import.getGeometry() instanceof PgPolygonSet) {
			addGeometry(m_import.getGeometry());
			fitDisplays();
		}

		afterGeomLoaded();
	}

	/**
	 * Reactions to external events.
	 * 
	 * @param event
	 *            issued update event.
	 */
	@Override
	public boolean update(Object event) {
		// Returning true marks the slider event as handled, so the superclass never sees it.
		if (event == m_intSlider) {
			// Slider chaged. Just print out current value.
			System.out
					.println(" Number of iterations : " + m_intSlider.getValue());
			return true;
		}
		// let super class handle all other events.
		return super.update(event);
	}

}
