package jvx.project;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
* Base class of panels for JavaView workshops.
* The panels are supposed to serve as interactor element,
* and contain in general also some info elements.
* @see PjWorkshop
* @see PjWorkshop_Dialog
*/
public abstract class PjWorkshop_IP extends PsPanel implements ActionListener {
	
	/**
	* Parent workshop object.
	*/
	protected PjWorkshop m_workshop;

/**
* Constructor.
*/
	public PjWorkshop_IP() {
		super();
		setInsetSize(4);
		// The dialog may move this title label into its window title.
		addTitle(PsConfig.getMessage(54020));
	}

/**
* Set parent update object of this panel.
* @param parent     Parent update object to be set.
*/
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_workshop = (PjWorkshop) parent;
	}

/**
* Get a notice text if any, a text that should be shown in all cases. 
* @return text for notice label.
*/
	public String getNotice() {
		return null;
	}

/**
* Get dialog title.
* @return title of dialog. Default: if null is returned then the current title
*         of the dialog gets used.
*/
	public String getDialogTitle() {
		return null;
	}

/**
* Get dialog size.
* @return size of dialog. Default: [400,350].
*/
	public Dimension getDialogSize() {
		return new Dimension(400,350);
	}

/**
* Get buttons assigned to the dialog frame. 
* @return dialog button selection.
*/
	protected int getDialogButtons() {
		return 5;
	}

/**
* Gets called when a button is pressed (ActionListener method).
*/
	public void actionPerformed(ActionEvent e) {
		// Button events arriving before a workshop is attached are ignored.
		if (m_workshop == null) return;
		int id = e.getID();
		// The event id selects the button. Cancel restores the backup, and ok and cancel both end
		// in close().
		if (id == 4) {
			m_workshop.ok();
		} else if (id==1) {
			m_workshop.cancel();
		} else if (id==16) {
			m_workshop.close();
		} else if (id==32) {
			// ignore undo.
		} else if (id==8) {
			m_workshop.reset();
			// After reset, the update lets a standalone workshop pass the reinitialized state to
			// its geometry.
			m_workshop.update(m_workshop);
		}
	}
}
