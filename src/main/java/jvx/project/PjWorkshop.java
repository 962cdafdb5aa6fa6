package jvx.project;

import java.util.Vector;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PjWorkshopIf;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;
import jv.rsrc.PsJavaView;

/**
* Base elements of an JavaView workshop.
* @see PjWorkshop_Dialog
* @see PjWorkshop_IP
*/
public abstract class PjWorkshop extends PsObject implements PjWorkshopIf {
	/**  
	* Mode of workshop. 
	*/             
	protected int m_mode;          

	/**
	 * Whether the workshop is a modal window.
	 */
	protected boolean m_bModal;

	/**
	* Whether this object is sending update messages.
	*/
	protected boolean m_bUpdateSender;

	/**
	 * Whether this is a standalone workshop. 
	 */
	protected boolean m_bStandalone;
	
	/** 
	* Main Geometry ..
	*/             
	protected PgGeometry m_geom;           
	
	/** 
	* Geometry state saved at start of panel ..
	*/             
	protected PgGeometry m_geomSave;           
	
	/** 
	* Display related to this geometry ..
	*/             
	protected PvDisplayIf m_display;

	/** 
	* Vector of displays of this geometry ..
	*/             
	protected Vector m_displayList;

	/** 
	* Viewer corresponding to display.
	*/
	protected PvViewerIf m_viewer;

/**
* Constructor.
*/
	public PjWorkshop(String aName) {
		super();
		setTag(4);
		setName(aName);
		m_bUpdateSender   = false;
		m_bStandalone     = true;
		m_mode            = 0; 
		m_bModal          = true;
	}

/** 
* Initialization of all elements.
*/
	public void init() {
		super.init();
	}

/** 
* Notify of geometry change.
*/
	public boolean update(Object object) {
		// Only a standalone workshop passes its own change on to the geometry.
		if (    (object == this || object == null) 
			 && (m_geom != null) 
			 && (isStandalone()) ) {
			// The geometry update may call back into this method. The flag makes that nested call
			// return without sending again.
			if (isUpdateSender())  return true;
			setUpdateSender(true);
			// Let someone else listen to the update messages as well.
			m_geom.update(m_geom);
			setUpdateSender(false);
		}
		return super.update(object);
	}

/** 
* Return backup copy of geometry saved at start of panel in display.
*/
	public PgGeometry getSavedGeometry() {
		return m_geomSave;
	}

/** 
* Return main geometry which corresponds to this Panel in display.
*/
	public PgGeometry getGeometry() {
		return m_geom;
	}

/** 
* Set main geometry which corresponds to this Panel in display.
* @param aGeom the main geometry.
*/
	public void setGeometry(PgGeometry aGeom) {
		if (aGeom == null) {
			PsDebug.warning("missing geometry");
			return;
		}
		m_geom = aGeom;
		if (PsJavaView.isEnabledWorkshopBackup()) {
			// The backup is taken when the geometry is set; cancel() restores from it.
			m_geomSave = (PgGeometry) m_geom.clone();
		}
	}

/** 
* Remove the geometry.
*/
	public void removeGeometry() {
		if (m_geom == null) return;
		// Dropping the backup means a later cancel() finds nothing to restore.
		m_geomSave = null;
		m_geom     = null;
	}

/** 
* Return current corresponding viewer (if any).
*/
	public PvViewerIf getViewer() {
											   return m_viewer;
	}

/**
* Set current corresponding viewer.
* @param aViewer the viewer.
*/
	public void setViewer(PvViewerIf aViewer) {
		    									m_viewer = aViewer;
	}

/**
* Return current corresponding display.
*/
	public PvDisplayIf getDisplay() {
		    									return m_display;
	}

/** 
* Set current corresponding display.
* @param aDisplay Display corresponding to the current operation.
*/
	public void setDisplay(PvDisplayIf aDisplay) {
		    									m_display = aDisplay;
	}

/**
* Return all current corresponding displays.
*/
	public Vector getDisplays() {
		    									return m_displayList;
	}

/** 
* Set current corresponding displays.
* @param aDisplayList all Displays corresponding to the current geometry.
*/
	public void setDisplays(Vector aDisplayList) {
		    									m_displayList = aDisplayList;
	}

/**
* Return whether this node is sending update messages.
*/
	protected boolean isUpdateSender() {
		return m_bUpdateSender;
	}

/**
* Set whether this node is sending update messages.
*/
	protected void setUpdateSender(boolean on) {
		m_bUpdateSender = on;
	}

/**
* Return whether this is a standalone Workshop otherwise is integrated 
* in a Info/Interactor Panel class.
*/
	public boolean isStandalone() {
		return m_bStandalone;
	}

/**
* Set whether this is a standalone Workshop otherwise is integrated 
* in a Info/Interactor Panel class.
*/
	public void setStandalone(boolean standalone) {
		m_bStandalone = standalone;
	}

/**
* Return current mode of workshop.
*/
	public int getMode() {
		    									return m_mode;
	}

/**
* Set mode in which to run workshop.
*/
	public void setMode(int aMode) {
		m_mode = aMode;
	}

/** 
* Return whether the workshop is a modal window.
*/
	public boolean isModal() {
		return m_bModal;
	}

/** 
* Set whether the workshop is a modal window.
*/
	public void setModal(boolean modal) {
		m_bModal = modal;
	}

/** 
* Reset all controls.
*/
	public void reset() {
		// Subclasses put their defaults in init(), so reset restores them.
		init();
	}
/** 
* Invoked when user clicks OK button. Remove this workshop.
*/
	public void ok() {
		close();
	}

/** 
* Close the workshop, discard backup copies.
*/
	public void close() {
		removeGeometry();
	}

/** 
* Cancel workshop, discard all actions done.
*/
	public void cancel() {
		if ((m_geom != null) && (m_geomSave != null)) {
			// Copies into the existing geometry instead of replacing it, so holders of m_geom see
			// the restored state. The update then notifies them.
			m_geom.copy(m_geomSave);
			m_geom.update(m_geom);
		}
		close();
	}

}
