package jv.project;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
 * The PjProject is the base class for applications. It couples displays,
 * geometries and an animation, and receives pick events from its displays.
 * <P> See {@link PjProject_IP PjProject_IP} for selection of user controls.
 */

public class PjProject extends PsObject implements PsTimeListenerIf,
												   PvPickListenerIf {

	/** Defines the main display. */
	protected PvDisplayIf	m_display;

	/** List of displays associated with this project. */
	protected Vector m_displayList;

	/** List of root geometries associated with this project.
	 * <DD>These geometries are added to the displays of the project.
	 */
	protected Vector m_rootGeometry;

	/** Defines the main geometry of the project. */
	protected PgGeometryIf m_geom;

	/** Defines the animation sequence of the project. */
	protected PsAnimation	m_anim;

	/** Parameters of the applet.
	 * <BR>This structure is set by public method
	 * 		<B>setParameterInfo</B> and returned by
	 *       <B>getParameterInfo</B>.
	 */
	protected String m_parm[][];

	/** Hidden viewer reference. */
	private PvViewerIf m_viewer;

	/** Flag to indicate whether bounding box of displays should be adjusted after
	 * start of new project. */
	protected boolean m_bAutoFit;

	/** Flag to indicate whether project is the object sending the update event. */
	protected boolean m_bUpdateSender;

	/** Create project with given name. */
	public PjProject( String aName) {
		setTag( 4);
		setName( aName);
		m_rootGeometry= new Vector(1);
		m_bAutoFit= true;
		m_bUpdateSender= false;

		// Initialize, if this is top level class, otherwise derived classes
		// must call init() themselves.
		if(getClass()==PjProject.class)	init();
	}

	/** Initialize project.
	 */
	public void init() {
		super.init();

		// Re-initialising stops an animation that is already attached, so it does not keep running
		// into the new state.
		if(m_anim!=null)	m_anim.stop();
	}

	/** Disposes the project panel. */
	public void dispose() {
		// Stopping first detaches this project as pick listener while m_displayList is still set,
		// and removeGeometries runs before the list is cleared so the displays still get their
		// geometries removed.
		stop();
		if(m_anim!=null && m_anim.hasAnimationPanel())
			m_anim.getAnimationPanel().dispose();
		removeGeometries();
		m_display= null;
		m_displayList= null;
		m_anim= null;
	}

	/** Starting actions on project. */
	public void start() {

		// Display animation panel if any.
		if(m_anim!=null && m_anim.hasAnimationPanel()) {
			m_anim.getAnimationPanel().setVisible(true);
		}
		// Adjust bounding box of display.
		if(isEnabledAutoFit()) {
			// Fitting happens before saveDefaults, so the fitted view becomes the display's saved
			// default.
			fitDisplays();
		}
		if(m_display!=null)	m_display.saveDefaults();
	}

	/** Stopping actions on project. */
	public void stop() {
		if(m_anim!=null) {
			m_anim.stop();
			if(m_anim.hasAnimationPanel()) {
				m_anim.getAnimationPanel().setVisible(false);
			}
		}
		if(m_displayList!=null) {
			PvDisplayIf disp;
			// getDisplays returns null only when m_displayList is null, which the enclosing check
			// already excludes.
			for(Enumeration e= getDisplays(); e.hasMoreElements(); ) {
				disp= (PvDisplayIf) e.nextElement();
				// Pick registration is removed on stop; only setDisplay adds it again, and only
				// for the main display.
				if(disp.hasPickListener(this))
					disp.removePickListener(this);
				disp.stop();
			}
		}
	}

	protected Color	m_backCol= null;

	// Border type of the project panel.
	protected int	m_borderType= 1;

	/** Set color of background. */
	public void setBackColor(Color backCol) {
		m_backCol= backCol;
	}

	public void setBorderType(int borderType) {
		m_borderType= borderType;
	}

	/** Retrieve if project is marked as sender.
	 * @return sender flag.
	 */
	protected boolean isUpdateSender() {
		return m_bUpdateSender;
	}

	/** Mark project as sender of update calls.
	 * @param bSender sender flag.
	 */
	protected void setUpdateSender(boolean bSender) {
		m_bUpdateSender= bSender;
	}

	/** Retrieve if display bounding box is automatically adjusted by start().
	 */
	public boolean isEnabledAutoFit() {
		return m_bAutoFit;
	}

	/** Setup adjustment of display bounding box by start().
	 */

	public void setEnabledAutoFit(boolean bAuto) {
		m_bAutoFit= bAuto;
	}

	/** Retrieving the viewer to the project.
	 * @return viewer.
	 */
	public PvViewerIf getViewer() {
		return m_viewer;
	}

	/** Setting up the viewer from the outside.
	 * @param viewer viewer to assign.
	 */
	public void setViewer(PvViewerIf viewer) {
		m_viewer= viewer;
	}


	/** Retrieving defined parameter by its called name.
	 * @param parmLabel	name of the parameter, compared in lower case.
	 * @return defined parameter or null, if not found.
	 */

	public String getParameter(String parmLabel) {
		// Only the argument is lowered, so stored labels must already be lower case to match; e.g.
		// "ProjectPanel" finds a row labelled "projectpanel". Column 2 is returned trimmed, and a
		// missing table or row both give null with a warning.
		if(m_parm!=null)
			for(int i=0; i<m_parm.length; i++)
				if(m_parm[i][0].equals(parmLabel.toLowerCase()))
					return m_parm[i][2].trim();
		PsDebug.warning("label = "+parmLabel+" not found.");				   
		return null;
	}

	/** Provide description of all defined parameters of the applet.
	 *  Derived projects must overwrite this method.
	 * @return available parameters.
	 */
	public String[][] getParameterInfo() {
		return m_parm;
	}

	/** Define parameters of the applet.
	 * @param parm specification of the parameters.<BR>
	 * First string defines argument label, second type information and
	 * third default value. For instance <pre>
	 * { "viewAngle",	"String",	"vector"},
	 * ...
	 * </pre>
	 */
	public void setParameterInfo(String[][] parm) {
		m_parm= parm;
	}

	/** React to pick event in the display.
	 * This action should be overwritten by the current project.
	 * @param pos event describing position and type of pick action.
	 */
	public void pickDisplay(PvPickEvent pos) {
		PsDebug.notify("method should be overwritten");
		return;
	}

	/** React to drag event in the display.
	 * This action should be overwritten by the current project.
	 * @param pos event describing position and type of pick action.
	 */
	public void dragDisplay(PvPickEvent pos) {
		// Dragging defaults to the pick action, so a subclass overriding only pickDisplay handles
		// both.
		pickDisplay(pos);
		return;
	}

	/** React to pick event in the display.
	 * This action should be overwritten by the current project.
	 * @param pos event describing position and type of pick action.
	 */
	public void pickInitial(PvPickEvent pos) {
		PsDebug.notify("method should be overwritten");
		return;
	}

	/** React to drag event in the display.
	 * This action should be overwritten by the current project.
	 * @param pos event describing position and type of pick action.
	 */
	public void dragInitial(PvPickEvent pos) {
		// Same default as dragDisplay: an initial drag repeats the initial pick action.
		pickInitial(pos);
		return;
	}

	/** React to pick event associated with a certain vertex.
	 * This action should be overwritten by the current project.
	 * @param geom geometry for which an action is performed.
	 * @param vIndex index of vertex picked.
	 * @param rayPos ray through the picked vertex.
	 */
	public void pickVertex( PgGeometryIf geom, int vIndex, PdVector rayPos) {
		PsDebug.notify("method should be overwritten");
		return;
	}

	/** React to drag event associated with a certain vertex.
	 * This action should be overwritten by the current project.
	 * @param geom geometry for which an action is performed.
	 * @param vIndex index of vertex picked.
	 * @param rayPos ray through the picked vertex.
	 */
	public void dragVertex( PgGeometryIf geom, int vIndex, PdVector rayPos) {
		pickVertex(geom,vIndex,rayPos);		// Perform same action.
		return;
	}

	/** React to mark event associated with a group of vertices.
	 * The geometry of the event is updated.
	 * @param pPE mark event.
	 */
	public void markVertices(PvPickEvent pPE) {
		PgGeometryIf geom= pPE.getGeometry();
		// A mark event without a geometry is ignored; otherwise the geometry is refreshed with a
		// null event.
		if(geom!=null)	geom.update(null);
	}

	/** React to unmark event associated with a group of vertices.
	 * The geometry of the event is updated.
	 * @param pPE unmark event.
	 */
	public void unmarkVertices(PvPickEvent pPE) {
		PgGeometryIf geom= pPE.getGeometry();
		if(geom!=null)	geom.update(null);
	}


	/** Add root geometry to the project and to the main display,
	 * and update the display.
	 * @param aGeometry root geometry.
	 * @return true, if geometry was added.
	 */
	public boolean addGeometry(PgGeometryIf aGeometry) {
		return addGeometry(aGeometry, true);
	}
	
	/** Add geometry as described in addGeometry().
	 * However, this variant allows to bypass updating the display.
	 * @param aGeometry root geometry.
	 * @param bUpdateDisplay flag to indicate whether display shall be updated.
	 * @return true, if geometry was added.
	 */
	public boolean addGeometry(PgGeometryIf aGeometry, boolean bUpdateDisplay) {
		// A null geometry and a disposed project both return false without touching the main
		// geometry.
		if(aGeometry==null) {
			PsDebug.warning("missing argument");
			return false;
		}
		if(m_rootGeometry==null) {
			PsDebug.warning("missing root geometry, project was disposed.");
			return false;
		}
		// Duplicates are not stored twice but still return true; the first geometry added becomes
		// the main geometry when none is set.
		if(!m_rootGeometry.contains(aGeometry))
			m_rootGeometry.addElement( aGeometry);
		if(m_display != null) {
			// Add geometry to global display.
			if(!m_display.containsGeometry( aGeometry)) {
				m_display.addGeometry( aGeometry);
				if( bUpdateDisplay)
					m_display.update( m_display);	// Update display, new geometry added.
			}
		}
		// If main geometry is not defined, select this as main geometry for subclasses.
		if( m_geom == null)
			m_geom = aGeometry;
		return true;
	}

	/** Remove root geometry from the project and from the main display.
	 */
	public void removeGeometry(PgGeometryIf aGeometry) {
		if(aGeometry==null) {
			PsDebug.warning("missing argument");
			return;
		}
		if(m_rootGeometry==null) {
			PsDebug.warning("missing root geometry, project was disposed.");
			return;
		}
		// Removing a geometry that is not in the list leaves the list unchanged, but the
		// main-geometry check and display update still run.
		m_rootGeometry.removeElement(aGeometry);
		if(m_display != null) {
			// Remove geometry from global display.
			if(m_display.containsGeometry( aGeometry))
				m_display.removeGeometry( aGeometry);
		}
		// If this is the main geometry, select another one.
		if(m_geom==aGeometry) {
			// The first remaining root geometry becomes the main one; selectGeometry also updates
			// the display, which is updated once more below.
			if(m_rootGeometry!=null && m_rootGeometry.elements().hasMoreElements()) {
				m_geom= (PgGeometryIf) m_rootGeometry.firstElement();
				selectGeometry(m_geom);
			} else  m_geom= null;
		}
		// Update display.
		if(m_display!=null)
			m_display.update( m_display);
	}

	/** Select geometry out of the root geometries as main geometry.
	 */
	public void selectGeometry(PgGeometryIf aGeometry) {
		if(aGeometry==null) {
			PsDebug.warning("missing argument");
			return;
		}
		// A geometry outside the root list is ignored without a warning; with no root list at all
		// any geometry is accepted.
		if( m_rootGeometry!=null && !m_rootGeometry.contains(aGeometry))
			return;
		m_geom= aGeometry;
		if(m_display!= null) {
			m_display.selectGeometry( m_geom);
			// Update Menu.
			m_display.update( m_display);
		}
	}

	/** Not supported by this class.
	 * @param geomNew new geometry.
	 * @return always false.
	 */
	public boolean setGeometry(PgGeometryIf geomNew) {
	return false;
	}

	/** Remove all geometries from display.
	 */
	public void removeGeometries() {
		// The main geometry is cleared even when the root list is missing.
		m_geom= null;
		if( m_rootGeometry== null) {
			PsDebug.warning("missing root geometry");
			return;
		}
		if(m_displayList!=null && m_displayList.size()!=0) {
			// Clear global display geometry lists.
			PvDisplayIf	disp;
			Enumeration ed= m_displayList.elements();
			while( ed.hasMoreElements() ) {
				disp= (PvDisplayIf) ed.nextElement();
				// Remove all root geometries from global display geometry.
				Enumeration e= m_rootGeometry.elements();
				while( e.hasMoreElements()	) {
					PgGeometryIf geom= (PgGeometryIf) e.nextElement();
					if( disp.containsGeometry( geom))
						disp.removeGeometry( geom);
				}
				// Each display is updated once, after all root geometries have been removed from
				// it.
				disp.update(disp);
			}
		}
		// The root list is emptied only after the loops above, which need its entries to find what
		// to remove.
		m_rootGeometry.removeAllElements();
	}

	/** Retrieve number of root geometries of the project.
	 */
	public int getNumGeometries() {
		return m_rootGeometry.size();
	}


	/** Retrieve certain root geometry out of all root geometries.
	 * @param anInd index of geometry.
	 */
	public PgGeometryIf getGeometry( int anInd) {
		// An index outside 0..getNumGeometries()-1 throws ArrayIndexOutOfBoundsException.
		return (PgGeometryIf) m_rootGeometry.elementAt( anInd);
	}

	/** Retrieve main geometry.
	 * @return selection geometry.
	 */
	public PgGeometryIf getGeometry() {
		return m_geom;
	}

	/** Retrieving the animation of the project.
	 * @return animation.
	 */
	public PsAnimation getAnimation() {
		return	m_anim;
	}

	/** Check if project contains animation.
	 * @return true, if project contains animation.
	 */
	public boolean hasAnimation() {
		if(m_anim != null)	return true;
		return false;
	}

	/** Setting up the animation of the project.
	 * @param anAnimation animation to assign.
	 */
	public void setAnimation( PsAnimation anAnimation) {
		m_anim= anAnimation;
	}

	/** Define actions for each time stamp of the animation.
	 * This method must be overwritten by applications.
	 * @param event time event send out.
	 * @return true, if action was successful.
	 */
	public boolean setTime( PsTimeEvent event) {
		PsDebug.warning("method must be overwritten");
		return false;
	}

	/** Adjust bounding box to show all geometries in all displays.
	 */
	public void fitDisplays() {
		if(m_displayList==null) return;
		PvDisplayIf disp;
		for(Enumeration e= m_displayList.elements(); e.hasMoreElements();) {
			disp= (PvDisplayIf) e.nextElement();
			// Every display is fitted and then updated with a null event.
			disp.fit();
			disp.update(null);
		}
	}

	/** Make the display the current main display of the project.
	 * @param disp must not be null.
	 */
	public void setDisplay( PvDisplayIf disp) {
		if( disp == null) {
			PsDebug.warning("missing argument");
			return;
		}

		// Keep copy of display reference locally.
		m_display= disp;

		// Make sure project has this display in its list.
		if(!hasDisplay( disp))
			addDisplay(disp);

		// Add all geometries from root geometry list to new display.
		if( m_rootGeometry == null) {
			PsDebug.warning("missing root geometry, project was disposed.");
			return;
		}
		Enumeration e; PgGeometryIf geom;
		for( e= m_rootGeometry.elements(); e.hasMoreElements(); ) {
			geom= (PgGeometryIf) e.nextElement();
			if( !m_display.containsGeometry( geom)) {
				m_display.addGeometry( geom);
			}
		}

		// Select currently defined main geometry in selected display.
		if( m_geom!=null && m_display.getSelectedGeometry() != m_geom) {
			// The selection is only changed when it differs, so an existing selection in the
			// display is kept.
			m_display.selectGeometry( m_geom);
		}

		// Register as pick listener and update the display.
		if(!m_display.hasPickListener( this))
			m_display.addPickListener(this);
		// This is the only place the project registers as pick listener; stop() and
		// removeDisplay() unregister it.
		m_display.update(m_display);
	}

	/** Retrieving main display.
	 * @return main display.
	 */
	public PvDisplayIf getDisplay() {
		return m_display;
	}

	/** Select display out of all displays.
	 * It sets the selected display as main display.
	 * @param disp display to be selected.
	 * @return true, if display is registered with the project.
	 */
	public boolean selectDisplay(PvDisplayIf disp) {
		// Unlike setDisplay, this only switches the main display and neither copies geometries nor
		// registers the pick listener.
		if(!hasDisplay(disp))	return false;
		m_display= disp;
		return true;
	}

	/** Adding a display.
	 * @param display display to be added.
	 */
	public boolean addDisplay( PvDisplayIf display) {
		// The list is created lazily on the first display, so a first add never hits the duplicate
		// check.
		if( m_displayList==null) m_displayList= new Vector();
		else					// Check, if display has been already added.
			if(hasDisplay(display)) {
			PsDebug.warning("display = "+display.getName()+" of display already registered.");
			return false;
		}
		m_displayList.addElement( display);
		return true;
	}

	/** Retrieve enumeration of displays added to the current project.
	 * @return display list.
	 */
	public Enumeration getDisplays() {
		if(m_displayList==null)	return null;
		return m_displayList.elements();
	}

	/** Check, if certain the display is added to the current project.
	 * @return true, if display is registered.
	 */
	public boolean hasDisplay( PvDisplayIf display) {
		if(display==null)	return false;
		if(m_displayList==null)	return false;
		return( m_displayList.contains(display));
	}

	/** Remove a display.
	 * @param display display to be removed.
	 */
	public boolean removeDisplay( PvDisplayIf display) {
		// Only the pick listener and list entry are removed; geometries stay in the removed
		// display.
		if(!hasDisplay(display)) return false;
		if(display.hasPickListener(this))
			display.removePickListener(this);
		m_displayList.removeElement(display);
		if(m_display==display) {
			// The next main display is the first remaining one, or null when none is left.
			if(m_displayList.size() > 0)
				m_display= (PvDisplayIf) m_displayList.firstElement();
			else	m_display= null;
		}
		return true;
	}
}
