package pelveRia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.loader.PgLoader;
import jv.loader.PjImportModel;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;

/**
 * PjProjection is a project that manages a projection workshop.
 */

public class PjProjection extends PjProject implements ActionListener {

	// Properties:

	public static final String DEFAULT_FILE_NAME = "models/byu/Brezel_480.byu";
	/**
	 * These default model paths are handed to the loader as they stand.
	 */
	public static final String DEFAULT_DOMAIN_FILE_NAME = "models/byu/Cow_5804.byu";
	
	
	/**
	 * Loader to import and load a model form file. The import panel is of type
	 * string list panel.
	 */
	protected PjImportModel m_import;

	/**
	 * Loader to import and load domain geometry. The import panel is of type
	 * string list panel.
	 */
	protected PjImportModel m_importDomain;
	
	
	/**
	 * Main workshop of the project.
	 */
	protected PwProjection     m_pwProjection;

  /**
   * The main geometry of the project.
   */
  protected PgGeometryIf m_geom;
  
  /**
   * The domain geometry of the project.
   */
  protected PgElementSet m_domain;

	// Constructors:

	/**
	 * Standard constructor. Please note that the second stage initialization is
	 * finished with a call to method init(), which must happen after
	 * construction, if the same object is used also for a User Interface.
	 */
	public PjProjection() {
		
		super("Projection Project");
		
	// Construct import module.
	    m_import = new PjImportModel();
	    m_import.setTypeOfInfoPanel(1);
	    // The project listens to both importers, and actionPerformed tells them apart by event
	    // source.
	    m_import.addActionListener(this);
	    
	 // Construct import module of domain geometry.
	    m_importDomain = new PjImportModel();
	    m_importDomain.setTypeOfInfoPanel(1);
	    m_importDomain.addActionListener(this);
	    
	    // Construct projection workshop.
	    m_pwProjection = new PwProjection();

	    // m_geom starts as null, so the first setGeometry has no previous geometry to remove.
	    m_geom = null;

	    // init runs here only for this exact class, so a subclass can run it after its own
	    // construction.
	    if (this.getClass() == PjProjection.class)
	      this.init();
	}
	
	public void init() {
		
		super.init();
		
		  m_import.setFileName(DEFAULT_FILE_NAME);
		  m_importDomain.setFileName(DEFAULT_DOMAIN_FILE_NAME);
		  
		  // The main geometry is loaded before the domain, so setDomainGeometry can reselect it. A
		  // failed load only warns, which leaves the field null.
		  loadGeometry(DEFAULT_FILE_NAME);
		  loadDomain(DEFAULT_DOMAIN_FILE_NAME);
	}

	  /**
	   * Define the display of the project as container of the workshop display.
	   * This method is inherited from superclass PjProject.
	   * 
	   * @param display
	   *          display where this project is shown
	   */
	  public void setDisplay(PvDisplayIf display) {
	    super.setDisplay(display);
	    // The workshop draws into the same display as the project.
	    m_pwProjection.setDisplay(display);
	  }

	  /**
	   * Get informed when an imported model changes.
	   */
	  public void actionPerformed(ActionEvent e) {
	    Object source = e.getSource();
	    if (source == m_import)
	      this.loadGeometry(m_import.getFileName());
	    
	    else if (source == m_importDomain) {
	      this.loadDomain(m_importDomain.getFileName());
	    }
	  }
	  /**
	   * Load geometry from a file into the project 
	   */
	  public void loadGeometry(String filename) {
		  PgLoader loader= new PgLoader();
		  PgGeometry[] geomNew = loader.loadGeometry((PgGeometry[]) null, filename);
		    // A null array, an empty array or a null first entry all count as failure, and the
		    // current geometry is kept.
		    if (geomNew == null || geomNew.length == 0 || geomNew[0] == null) {
		      PsDebug.warning("loading failed, file = " + filename);
		      return;
		    } else if (geomNew.length > 1)
		      PsDebug.warning("only first geometry used, found = "
		          + geomNew.length);
		  this.setGeometry(geomNew[0]);
	  }
	  
	  /**
	   * Load domain geometry from a file into the project 
	   */
	  public void loadDomain(String filename) {
		  PgLoader loader= new PgLoader();
		  PgGeometry[] geomNew = loader.loadGeometry((PgGeometry[]) null, filename);
		    if (geomNew == null || geomNew.length == 0 || geomNew[0] == null) {
		      PsDebug.warning("loading failed, file = " + filename);
		      return;
		    } else if (geomNew.length > 1)
		      PsDebug.warning("only first geometry used, found = "
		          + geomNew.length);
		  this.setDomainGeometry(geomNew[0]);
	  }


	  /**
	   * Define the manifold that is worked upon and make this project aware of
	   * this.
	   * 
	   * @param geomNew
	   *          geometry to be used as current one
	   */
	  public boolean setGeometry(PgGeometryIf geomNew) {
	    // instanceof is false for null, so null is rejected here too.
	    if(!(geomNew instanceof PgGeometry)) {
	      PsDebug.warning("Geometry must be an instance of PgGeometry.");
	      return false;
	    }
	    
	    // The old geometry is removed first, so only one main geometry is ever registered.
	    if (m_geom != null)
	      this.removeGeometry(m_geom);
	    m_geom = geomNew;
	    this.addGeometry(m_geom);
	    this.selectGeometry(m_geom);

	    // Set this geometry for the workshops.
	    m_pwProjection.setGeometry((PgGeometry) m_geom);
	    return true;
	  }
	  
	  /**
	   * Define the domain mesh that is worked upon and make this project aware of
	   * this.
	   * 
	   * @param geomNew
	   *          geometry to be used as current one
	   */
	  public boolean setDomainGeometry(PgGeometryIf geomNew) {
	    
		  // A null argument also fails this check.
		  if(!(geomNew instanceof PgElementSet)) {
			      PsDebug.warning("Geometry must be an instance of PgElementSet.");
			      return false;
			    }
		  
		  if (m_domain != null)
			  this.removeGeometry(m_domain);
		  m_domain = (PgElementSet)geomNew;
		  this.addGeometry(m_domain);
		  // Adding the domain can change the selection, so the main geometry is selected again
		  // when present.
		  if (m_geom != null)
		    this.selectGeometry(m_geom);
	
		  // Set this geometry for the workshops.
		  m_pwProjection.setDomainGeometry((PgElementSet) m_domain);
		  return true;
	}

}
