package tordaTia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.loader.PgLoader;
import jv.loader.PjImportModel;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;

/**
 * <DT><B>Title:</B><DD> PjRobustDenoising.java</DD>
 * <DT><B>Description:</B><DD> 
 *  Project for denoising of triangle mesh models.
 *  
 * <DT> In particular,
 * 	1) first filtering element normals using tukey weights.
 *  
 *  2) Vertex update from the filtered element normals.
 *  
 *  3)  Tangential vector smoothing on updated normals and position.
 *  
 *  
 *   <DD> 
 *   </DD>
 *
 */

public class PjRobustDenoising extends PjProject implements ActionListener
{

    	/**
	 * Loader or import model.
	 */
	protected PjImportModel m_import;
	
	protected PwRobustDenoising m_pwRobustDenoising;

	/**
	 * Geometry.
	 */
	protected PgGeometryIf m_geom;

	/**
	 * Name of the file in which the model is stored. 
	 */
	protected String m_fileName;
	
	protected static final String m_defaultFileName= "models/surfaces/fandisk_lowNoise.obj";
/**
    * Default constructor, which loads the default model file.
    */
    
	public PjRobustDenoising(){
		
		// The default model path is relative, so it is prefixed with the code base to resolve it
		// next to the loaded code.
		this(PsConfig.getCodeBase() + m_defaultFileName);
	}

/**
 * Construct from a file name specified.
 */
	public PjRobustDenoising( String fileName){
		super( fileName);
		
		// The superclass has already received the original value, possibly null; only the stored
		// name gets the placeholder, so m_fileName is never null.
		if(fileName == null) {
			fileName= "Unknown file name";
		}
		
		m_fileName= fileName;
		
		// Create view for input of model.
		m_import=new PjImportModel();
		m_import.setTypeOfInfoPanel(1);
		// Picking a new file in the import panel calls actionPerformed, which reloads through
		// loadGeometry.
		m_import.addActionListener( this);
		
		m_pwRobustDenoising =	new PwRobustDenoising();
	
		 m_geom= null;
		 
		 // Only the exact class runs init here; a subclass must call init itself once its own
		 // constructor has set its fields.
		 if( getClass() == PjRobustDenoising.class) {
		            init();
		 }
	}
	/**
	 * Initialize view.
	 */
	public void init(){

		super.init();
	
	}
	public void start() {
		super.start();
		
		// lookup specific model to be loaded
		PvViewerIf viewer = getViewer();
		if (viewer != null) {
			// A "model" viewer parameter overrides the constructor's file name and is resolved
			// against the code base.
			String model = viewer.getParameter("model");			
			if (model != null) {								
				m_fileName = PsConfig.getCodeBase() + model;
			}			
		}
		m_import.setFileName(m_fileName);
				
		// Download geometry.
		m_import.load(m_fileName);
		
		// Access loaded geometry.
		PgGeometryIf geom = m_import.getGeometry();
		// The loaded geometry must be a PgElementSet, otherwise this cast throws.
		m_pwRobustDenoising.setGeometry((PgElementSet )geom);
		m_geom= geom;
		addGeometry(geom);
	
		fitDisplays();
	}
	
	/**
	 * Set display and pass it on to the workshop.
	 */
	public void setDisplay(PvDisplayIf disp) {
		super.setDisplay(disp);
		// Enable 3d look
		disp.setEnabled3DLook( true);
		// Enable z-buffer
		disp.setEnabledZBuffer( true);
		m_pwRobustDenoising.setDisplay( disp);
	}


	/**
	 * Callback routine in case user loads new file.
	 */
	public void actionPerformed( ActionEvent e) { 
		loadGeometry(m_import.getFileName());
	}
	/**
	 * Load geometry from the specified file.
	 */
	public void loadGeometry( String filename) {
		// Load geometry.
		PgGeometry[] geomNew = (new PgLoader()).loadGeometry( (PgGeometry[])null, filename);
		// On failure the current geometry stays loaded and displayed.
		if( (geomNew == null) || (geomNew.length == 0) || (geomNew[0] == null)) {
			PsDebug.warning("loading failed, file = "+filename);
			return;
		}
		if (geomNew.length > 1) {
			PsDebug.warning("only first geometry used, found = "+geomNew.length);
		}
		setGeometry(geomNew[0]);
		fitDisplays();
	}
	
	public boolean setGeometry( PgGeometryIf geomNew){
		// Null also fails this test, so null is rejected without touching the current state.
		if( !( geomNew instanceof PgGeometry) ) {
			PsDebug.warning("Geometry must be an instance of PgGeometry.");
			return false;
		}
		// Removing the previous geometry keeps only one model in the project at a time.
		if( m_geom != null) {
			removeGeometry( m_geom);
		}
		m_geom= geomNew;
		addGeometry(m_geom);
		selectGeometry( m_geom);
		m_pwRobustDenoising.setGeometry((PgGeometry)m_geom);
		return true;
	}
}
