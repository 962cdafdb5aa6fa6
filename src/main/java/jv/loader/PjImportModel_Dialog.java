package jv.loader;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsUpdateIf;

/**
 * This class is the dialog shown to interact with the PjImportModel of JavaView.
 * It contains a information panel PjImportModel_IP and the bottom button panel
 * of PsDialog.
 *
 */
public final class PjImportModel_Dialog extends PsDialog
{
// Variables:
	protected PjImportModel		m_pjImport;
	protected PjImportModel_IP	m_infoPanel;

	protected static final String m_defaultTitle = PsConfig.getMessage(24109);
	protected static final boolean m_bDefaultModal	= false;

// Constructor:
	public PjImportModel_Dialog(Frame frame)
	{
		this(frame, m_defaultTitle, m_bDefaultModal);
	}
	public PjImportModel_Dialog(Frame frame, String name, boolean modal)
	{
		super(frame, name, modal);
		setLayout(new BorderLayout()); 

		// Add info panel
		m_infoPanel = new PjImportModel_IP();
		m_infoPanel.removeTitle();
		m_infoPanel.setBorderType(0);
		add(m_infoPanel, "Center");

		// Add button panel
		Panel pBottom  = getBottomButtons(5);
		add(pBottom, "South");

		// Call init.
		if(getClass() == PjImportModel_Dialog.class)
			init(); }

// Methods:
	public void init()
	{
		super.init();
	}

	/** Set parent project. */
	public void setParent(PsUpdateIf parent)
	{
		if(parent == null)
		{
			// Removing the inspector lets the project fall back to its own info panels after
			// detaching.
			if(m_pjImport!=null)
				m_pjImport.removeInspector("Info"); 
			m_pjImport = null;
			m_infoPanel.setParent(null);
		}
		else
		{
			// The parent must be a PjImportModel; registering the panel as "Info" makes the
			// project's getInfoPanel return it.
			m_pjImport = (PjImportModel)parent;
			m_pjImport.addInspector("Info", m_infoPanel);
		}
	}

	/** Update method. */
	public boolean update(Object event)
	{
		if(m_pjImport == null)
		{
			PsDebug.warning("missing parent, setParent not called");
			return(false);
		}
		// Only events from the project refresh the info panel; others go to the dialog base.
		if(event == m_pjImport)
		{   
			if(m_infoPanel != null)
				m_infoPanel.update(event);
			return(true);
		}
		return(super.update(event));
	}

	/**
	 * Recieve actions from info panel and buttons panel.
	 * Has to call load command to parent with selected model.
	 */
	public void actionPerformed(ActionEvent event)
	{
		PsDebug.notify("called");
		Object source = event.getSource();
		if(source == m_bCancel)
		{
			m_pjImport.setConfirm(PjImportModel.CONFIRM_CANCEL);
			m_pjImport.fireAction(ActionEvent.ACTION_PERFORMED, "CANCEL");
			m_pjImport.update(m_pjImport);
		}
		else
		if(source == m_bOk)
		{
			// With nothing selected nothing loads and the dialog stays open, since the base
			// handler is not reached.
			if("".compareTo(m_infoPanel.m_tSelectedEntry.getText())==0)
			{
				PsDebug.warning("missing selection");
				return;
			}
			// The model path is base directory, category and entry joined as is, so base and
			// category must end in a separator.
			String modelName = m_pjImport.getBaseDir()+
							   m_pjImport.getCategory()+
							   m_infoPanel.m_tSelectedEntry.getText();
			PsDebug.showStatus("Loading model = "+modelName);
			// Confirmation is stored before loading; load itself selects the new geometry in the
			// parent.
			m_pjImport.setConfirm(PjImportModel.CONFIRM_OK);
			m_pjImport.load(modelName);
			m_pjImport.fireAction(ActionEvent.ACTION_PERFORMED, "OK");
		}
		super.actionPerformed(event);
	}

}
