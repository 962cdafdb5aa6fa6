package devEZ.projects.dg3;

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
 * Class PjTemplate to create a template module in javaview.  
 */
public class PjTemplate extends PjProject implements ActionListener {

  /** Default model */
  static String m_defFileName = "models/cube.obj";
  /** Current file name */
  protected String m_fileName;
  /** Import model */
  protected PjImportModel m_import;

  //Parameters details:
  protected PuInteger m_intSlider;

  /**
   * Constructor for PjTemplate.
   */
  public PjTemplate() {
    // The default path is the code base followed by the relative model path, with a forward slash
    // separator.
    this(PsConfig.getCodeBase() + m_defFileName);
  }

  /**
   * Constructor with given file name.
   */
  public PjTemplate(String fileName) {
    super(fileName);
    // The null check runs after super(fileName), so the superclass still receives null; only
    // m_fileName and the importer get the placeholder.
    if (fileName == null) {
      fileName = "Unknown file name";
    }
    m_fileName = fileName;
    m_import = new PjImportModel();
    m_import.setTypeOfInfoPanel(1);
    m_import.setFileName(fileName);
    // The project listens to its importer, so import events reach actionPerformed.
    m_import.addActionListener(this);
    // Important:
    // Only in the most sub-class init should be called,
    // otherwise values may get overwritten.
    if (this.getClass() == PjTemplate.class) {
      // A subclass of PjTemplate must call init from its own constructor, because this guard skips
      // it.
      init();
    }
  }

  public void coreMethod() {

  }

  /**
   * Initialization method called when created within
   * a Java Application.
   */
  public void init() {
    super.init();

	// The info panel reads m_intSlider in setParent, so init must have run before the panel is
	// attached.
	m_intSlider = new PuInteger("intSlider");
	m_intSlider.addUpdateListener(this);
	// The slider range is 1 to 100 and the default value is 50.
	m_intSlider.setDefBounds(1, 100, 1, 1);
	m_intSlider.setDefValue(50);
    m_intSlider.init();

  }

  /**
   * Start program.
   */
  public void start() {
    super.start();
    PvViewerIf viewer = getViewer();
    m_display.setBackgroundColor(Color.WHITE);
    if (viewer != null) {
      // A "model" viewer parameter sets m_fileName to a path under the code base.
      String model = viewer.getParameter("model");
      if (model != null) {
        m_fileName = PsConfig.getCodeBase() + model;
      }
    }

    
    // Load the model.
    m_import.load(m_fileName);
    // Only element, point or polygon sets are added to the display and fitted.
    if (m_import.getGeometry() instanceof PgElementSet ||
    		m_import.getGeometry() instanceof PgPointSet ||
        	m_import.getGeometry() instanceof PgPolygonSet) {
          addGeometry(m_import.getGeometry());
          fitDisplays();
        }
    // The cast throws ClassCastException if the importer returns geometry that is not a
    // PgPointSet.
    m_geom = (PgPointSet) m_import.getGeometry();
    afterGeomLoaded();

  }

  /**
   * Set a given geometry to the module.
   */
  public boolean setGeometry(PgGeometryIf geom) {
    // Any geometry that is not a PgPointSet fails this cast; otherwise the method always returns
    // true.
    m_geom = (PgPointSet) geom;
    return true;
  }

  /**
   * Handler for events by registered listeners.
   */
  public void actionPerformed(ActionEvent event) {
    // Events from other sources skip the confirm handling but still reach afterGeomLoaded.
    if (event.getSource() == m_import) {
      PsDebug.notify("(m_import): called");
      if (m_import.getConfirm() == 2) {
        if (m_import.getGeometry() instanceof PgElementSet ||
          	m_import.getGeometry() instanceof PgPointSet ||
            m_import.getGeometry() instanceof PgPolygonSet) {
          addGeometry(m_import.getGeometry());
          fitDisplays();
        }
      }
      else if (m_import.getConfirm() == 1) {
        // Update the displays to show changes immediately.
        fitDisplays();
      }
      else if (m_import.getConfirm() == 0) {
        // Your action in case something has changed.
        m_geom = (PgPointSet) m_import.getGeometry();
        // If addGeometry refuses the geometry, the handler returns before the refit and
        // afterGeomLoaded.
        if (!addGeometry(m_geom)) {
          return;
        }
      }
      fitDisplays();
    }
    m_geom = (PgPointSet) m_import.getGeometry();

    afterGeomLoaded();
  }

  public void afterGeomLoaded() {
    System.out.println("Loaded geometry: " + m_fileName);

    m_geom = (PgPointSet) m_import.getGeometry();
    if (m_geom == null) {
      return;
    }
    // afterGeomLoaded reads m_geom from the importer again and hides it, so the last import is
    // always hidden.
    m_geom.setVisible(false);
    m_display.update(m_geom);
	
  }

  /**
   * Records the path, imports it, adds it when the type fits, then runs afterGeomLoaded.
   */
  public void load(String filepath) {
    m_fileName = filepath;
    m_import.load(m_fileName);
    if (m_import.getGeometry() instanceof PgElementSet ||
            m_import.getGeometry() instanceof PgPointSet ||
            m_import.getGeometry() instanceof PgPolygonSet) {
          addGeometry(m_import.getGeometry());
          fitDisplays();
        }
    afterGeomLoaded();
  }

  /**
   * Handler for project events by registered listeners.
   */
  public boolean update(Object event) {

      // Slider changes are reported as handled here; every other event goes to the superclass.
      if ((event == m_intSlider)) {
          System.out.println(" Number of iterations : " + m_intSlider.getValue());
          return true;
          }
      else if  (super.update(event)) {
          return true;
      }

  return false;
  }
}
