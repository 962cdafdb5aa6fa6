package jv.project;

import java.awt.CheckboxMenuItem;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.velroLin.PsMethodMenu;
import jv.vecmath.PdVector;

/**
 * Default menu for Geometries. It is derived from PsMethodMenu and works
 * for all objects derived from PgGeometry.
 */

public class PgGeometry_Menu extends PsMethodMenu {

	/** Index of the update method in the methods list. */
	public static final int MTHD_UPDATE				=  0;
	/** Inquire and print geometry message */
	public static final int MTHD_PRINT_ALL			=  1;
	/** Inquire and print center of geometry for methods list. */
	public static final int MTHD_PRINT_CENTER		=  2;
	/** Inquire and print bounding box of geometry for methods list. */
	public static final int MTHD_PRINT_BNDBOX		=  3;
	/** Inquire and show name of geometry for methods list in display. */
	public static final int MTHD_SHOW_NAME			=  4;
	/** Inquire and show bounding box of geometry for methods list in display. */
	public static final int MTHD_SHOW_BNDBOX		=  5;
	/** Inquire and show center of geometry for methods list in display. */
	public static final int MTHD_SHOW_CENTER		=  6;

	/** Labels for methods in file menu. */

	public String m_geometryMethod[]= {
		PsConfig.getMessage(21111),
		PsConfig.getMessage(21112),
		PsConfig.getMessage(21113),
		PsConfig.getMessage(21114),
		PsConfig.getMessage(21115),
		PsConfig.getMessage(21116),
		PsConfig.getMessage(21117),
		};

	protected PgGeometry	m_geometry;
	protected PvViewerIf	m_viewer;

	/**	Initialize menu and connect to PgGeometry object.
	 * @param anObject connected object (here derived from PgGeometry)
	 */
	public void init(PsObject anObject) {
		super.init(anObject);
		// The connected object must be a PgGeometry; any other PsObject makes this cast throw
		// ClassCastException.
		m_geometry= (PgGeometry) anObject;

		// Initialize the method listener by creating the method menu.

		// Register object methods.
		String menu= PsConfig.getMessage(21048);
		addMenu(menu);
		// Items are registered by their labels, and applyMethod later matches incoming strings
		// against the same m_geometryMethod entries.
		addMenuItem(menu, m_geometryMethod[MTHD_UPDATE]);
		addMenuItem(menu, m_geometryMethod[MTHD_PRINT_ALL]);
		addMenuItem(menu, m_geometryMethod[MTHD_PRINT_CENTER]);
		addMenuItem(menu, m_geometryMethod[MTHD_PRINT_BNDBOX]);
		menu= PsConfig.getMessage(21049);
		addMenu(menu);
		// The name, bounding box and center items are added to the Show menu here, each with the
		// geometry's current state as its initial value.
		addMenuItem(menu, m_geometryMethod[MTHD_SHOW_NAME],
					m_geometry.isShowingName());
		addMenuItem(menu, m_geometryMethod[MTHD_SHOW_BNDBOX],
					m_geometry.isShowingBndBox());
		addMenuItem(menu, m_geometryMethod[MTHD_SHOW_CENTER],
					m_geometry.isShowingCenter());
	}

	/** Update external display of checkboxes for name, bounding box and center
	 * from internal state.
	 * @param event event to be distributed.
	 * @return true, if update was accepted.
	 */
	public boolean update(Object event) {
		// Only updates sent by the connected geometry are handled; any other event returns false
		// without reaching the superclass.
		if(event!=null && event==m_geometry) {
			// Update name, bounding box and center selection in Show menu.
			String menu= PsConfig.getMessage(21049);
			if(hasMenu(menu)) {
				// getMenuItem can return null for a label not present in the menu, so every lookup
				// is null-checked before its state is read.
				CheckboxMenuItem item= (CheckboxMenuItem) getMenuItem(menu, m_geometryMethod[MTHD_SHOW_NAME]);
				// The state is written only when it differs from the geometry's flag, so unchanged
				// items are left untouched.
				if(item!=null && item.getState()!= m_geometry.isShowingName())
					item.setState( m_geometry.isShowingName());
				item= (CheckboxMenuItem) getMenuItem(menu, m_geometryMethod[MTHD_SHOW_BNDBOX]);
				if(item!=null && item.getState()!= m_geometry.isShowingBndBox())
					item.setState( m_geometry.isShowingBndBox());
				item= (CheckboxMenuItem) getMenuItem(menu, m_geometryMethod[MTHD_SHOW_CENTER]);
				if(item!=null && item.getState()!= m_geometry.isShowingCenter())
					item.setState( m_geometry.isShowingCenter());
			}
			return super.update(event);
		}
		return false;
	}

	/** Call methods of connected PgGeometry, if possible.
	 * @param aMethod method which should be called.
	 * @return true, if method was found and applied.
	 */
	public boolean applyMethod(String aMethod) {
		// Superclass methods are tried first, so a label they accept never reaches the geometry
		// cases below.
		if(super.applyMethod(aMethod))	return true;
		// The returned index is compared directly with the MTHD_* constants, so the label array
		// must keep the same order as those constants.
		int found= getIndexOfMethod(m_geometryMethod, aMethod);
		switch(found) {
		case -1 : return false;
		// Falls through to the final return true without further action besides the notice.
		case MTHD_UPDATE :			// Just update.
			PsDebug.notify("update(this)");
			break;
		case MTHD_PRINT_ALL :
			PsDebug.message( m_geometry.toString());
			return true;
		case MTHD_PRINT_CENTER :
			PsDebug.message("PgGeometry = "+ m_geometry.getName()+"\n\t"+
									PsConfig.getMessage(33042)+": ");
			PdVector center= m_geometry.getCenter();
			// A missing center still counts as handled and returns true, so the caller does not
			// look for the method elsewhere.
			if(center==null) {
				PsDebug.message("\t missing center");
				return true;
			}
			PsDebug.message( center.toShortString());
			return true;
		case MTHD_PRINT_BNDBOX :
			PsDebug.message("PgGeometry = "+ m_geometry.getName()+"\n\t"+
									PsConfig.getMessage(33041)+": ");
			PdVector[] bndBox= m_geometry.getBounds();
			if(bndBox==null) {
				PsDebug.message("\t missing bounding box");
				return true;
			}
			// Exactly the first two entries are printed, so a non-null bounds array is expected to
			// hold at least two vectors.
			PsDebug.message(bndBox[0].toShortString());
			PsDebug.message(bndBox[1].toShortString());
			return true;
		case MTHD_SHOW_NAME :		// Toggle rendering of name string.
			// Each call flips the current flag, so two calls restore the original state.
			m_geometry.showName( !m_geometry.isShowingName());
			break;
		case MTHD_SHOW_BNDBOX :		// Toggle rendering of bounding box.
			m_geometry.showBndBox( !m_geometry.isShowingBndBox());
			break;
		case MTHD_SHOW_CENTER :		// Toggle rendering of geometry's center.
			m_geometry.showCenter( !m_geometry.isShowingCenter());
			break;
		default :
			// Reached only for an index that matches none of the constants, meaning the label
			// array is longer than the handled cases.
			PsDebug.warning( "method string = "+aMethod+" not found");
			return false;
		}
		return true;
	}

	public PvViewerIf getViewer() {
		return m_viewer;
	}

	public void setViewer(PvViewerIf viewer) {
		m_viewer= viewer;
	}

}
