package jvx.project;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowEvent;

import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsMultiLineLabel;
import jv.rsrc.PsJavaView;

/**
* Dialog wrapper for PjWorkshop_IP.
* This dialog uses default control buttons as defined in workshop.
*/
public class PjWorkshop_Dialog extends PsDialog {

	protected PjWorkshop    m_workshop;
	protected PjWorkshop_IP m_infoPanel;

/**
* Constructor.
*/ 
	public PjWorkshop_Dialog() {
		// The dialog is non-modal unless requested.
		this(PsConfig.getMessage(54019), false);
	}


/**
* Constructor.
*/ 
	public PjWorkshop_Dialog(boolean modal) {
		this(PsConfig.getMessage(54019), modal);
	}

/**
* Constructor.
*/ 
	public PjWorkshop_Dialog(String title, boolean modal) {
		super(PsConfig.getFrame(), title, modal);
		// Only the exact class initializes here; subclasses call init() themselves.
		if (getClass() == PjWorkshop_Dialog.class) {
			init();
		}
	}

/** 
* Initialization of all elements.
*/
	public void init() {
		super.init();
		setLayout(new BorderLayout());
	}

/**
* Set inspector panel which reflects a part of this display dialog.
* @param panel          Panel to be attached as a new inspector.
*/
	public void setPanel(PjWorkshop_IP panel) {
		// The old panel stops listening, so a button press reaches only the current panel.
		if (m_infoPanel != null) removeActionListener(m_infoPanel);
		m_infoPanel = panel;
		addActionListener(m_infoPanel);
	}

/**
* Set parent update object of this dialog.
* @param object       Parent update object to be set.
*/
	public void setParent(PsUpdateIf object) {
		super.setParent(object);
		m_workshop = (PjWorkshop) object;
		// Clears the layout so that a repeated call does not add the panels twice.
		removeAll();
		// A panel set before this call is kept; otherwise the workshop creates its inspector.
		if (m_infoPanel == null) 
			setPanel((PjWorkshop_IP) m_workshop.newInspector("_IP"));
		Dimension size = m_infoPanel.getDialogSize();
		if (size != null) setSize(size);
		String title = m_infoPanel.getDialogTitle();
		if (title == null) {
			Label lTitle = m_infoPanel.getTitle();
			if (lTitle != null) {
				// The panel title replaces the dialog title only while the dialog still has its
				// default title. It is removed from the panel so it is not shown twice.
				if (PsConfig.getMessage(54019).equals(getTitle())) {
					m_infoPanel.remove(lTitle);
					setTitle(lTitle.getText());
				}
			} 
		} else {
			setTitle(title);
		}
		String notice = m_infoPanel.getNotice();
		if (notice != null) add(createNotice(notice), BorderLayout.NORTH);
		add(m_infoPanel, BorderLayout.CENTER);
		Panel pBottom = getBottomButtons(m_infoPanel.getDialogButtons());
		if (pBottom != null) {
			// Cancel and reset are only available with a backup copy of the geometry.
			boolean bBackup = PsJavaView.isEnabledWorkshopBackup();
			if (m_bCancel != null) {
				m_bCancel.setEnabled(bBackup);
			}
			if (m_bReset != null) {
				m_bReset.setEnabled(bBackup);
			}
			add(pBottom, BorderLayout.SOUTH);
		}
		validate();
	}

/**
* Notify of object change.
* @param o      Notifying object.
*/
	public boolean update(Object o) {
		if (o == null) {
			return false;
		} else if(o == m_workshop) {
			return true;
		} else {
			return super.update(o);
		}
	}

/**
* Get notice panel for given text.
* @param text	Text to be put. If the text is empty, null is returned.
*/
	public static PsPanel createNotice(String text) {
		if (PuString.isEmpty(text)) return null;
		PsPanel pNotice = new PsPanel();
		pNotice.setInsetSize(5);
		pNotice.add(new PsMultiLineLabel(text));
		return pNotice;
	}

/**
* Event handler methods invoked when a window was closed.
* Notify workshop about inspector removal, and delete references.
*/
	public void windowClosed(WindowEvent e) {
		if ((m_workshop != null) && (m_infoPanel != null)){
			// The workshop drops its inspector before the references here are cleared.
			m_workshop.removeInspector(m_infoPanel);
		}
		m_infoPanel  = null;
		m_workshop = null;
		m_parent   = null;
		super.windowClosed(e);
	}
}
