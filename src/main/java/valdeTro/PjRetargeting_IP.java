/*
 * Builds the AWT control panel for a retargeting project and forwards user input to it. init lays
 * out the Model, Options and Output tabs plus a Reset button, leaving empty placeholder panels
 * that setParent later fills with the project's import, importance and user-value info panels, so
 * setParent must follow init. update mirrors the project's flags into the checkboxes and rebuilds
 * the module chooser, keeping m_moduleTypeMapping parallel to the chooser entries. The listener
 * methods call into the project, and updateModulePanel swaps in the selected module's own panel.
 */
package valdeTro;

import valdeTro.retargeting.RetargetingModule;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.LinkedList;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsTabPanel;
import jv.project.PjProject_IP;

public class PjRetargeting_IP extends PjProject_IP implements ActionListener, ItemListener
{
	/**
	 * Assigned only in setParent; until then update falls through to the superclass and the
	 * listeners have no project to call.
	 */
	protected PjRetargeting m_pjRetarget;

	protected Checkbox m_cShowGradients;
	protected Checkbox m_cShowAxes;
	protected Checkbox m_cAutoFit;
	protected Checkbox m_cShowEdges;

	protected Button m_bUseCurrentGeometry;
	protected Checkbox m_cPreserveGeometryData;

	protected Button m_bSetUserValues;
	protected Button m_bAddUserValues;
	protected Button m_bSetImportant;

	protected Choice m_cModuleChooser;
	/**
	 * Entry i is the module type shown at chooser index i, e.g. modules of types 3 and 7 give {3,
	 * 7}, so selecting index 1 asks the project for type 7.
	 */
	protected int[] m_moduleTypeMapping;
	protected PsPanel m_pModulePanel;

	protected Checkbox m_cAutoRetarget;
	protected Button m_bRetarget;
	protected Button m_bRestoreGeometry;
	protected Button m_bSaveScreenshot;
	protected Button m_bReset;
	
	protected PsPanel m_pImport;
	protected PsPanel m_pImportance;
	protected PsPanel m_pUserValue;

	public PjRetargeting_IP()
	{
		// init runs here only when the object is exactly this class; a subclass constructor does
		// not get it called from here.
		if (getClass() == PjRetargeting_IP.class) {
			init();
		}
	}

	public void init()
	{	
		super.init();
		
		addTitle("Model Retargeting");

		PsTabPanel tabPanel = new PsTabPanel();
		

		//
		// Model
		//
		PsPanel pTab = new PsPanel();
		{
			// Left empty here; setParent adds the project's import info panel to it.
			m_pImport = new PsPanel();
			pTab.add(m_pImport);

			PsPanel pInput = new PsPanel(new GridLayout(1, 2));
			{
				m_bUseCurrentGeometry = new Button("Set geometry as new input");
				m_bUseCurrentGeometry.addActionListener(this);
				pInput.add(m_bUseCurrentGeometry);

				m_cPreserveGeometryData = new Checkbox("Keep measures of old geometry.");
				m_cPreserveGeometryData.addItemListener(this);
				pInput.add(m_cPreserveGeometryData);
			}
			pTab.add(pInput);
		}
		tabPanel.addPanel("Model", pTab);
		
		
		//
		// Options
		//
		pTab = new PsPanel();
		{
			
			PsPanel pOption = new PsPanel(new GridLayout(2, 2));
			{
				m_cShowGradients = new Checkbox("Show Gradients", false);
				m_cShowGradients.addItemListener(this);
				pOption.add(m_cShowGradients);
	
				m_cShowAxes = new Checkbox("Show Axes");
				m_cShowAxes.addItemListener(this);
				pOption.add(m_cShowAxes);
	
				m_cAutoFit = new Checkbox("Auto-Fit Camera");
				m_cAutoFit.addItemListener(this);
				pOption.add(m_cAutoFit);
	
				m_cShowEdges = new Checkbox("Show Edges");
				m_cShowEdges.addItemListener(this);
				pOption.add(m_cShowEdges);
			}
			pTab.add(pOption);
			
		}
		tabPanel.addPanel("Options", pTab);

		
		//
		// Output
		//
		pTab = new PsPanel( );
		{
			//Different forms of input
			PsPanel pOutput = new PsPanel();
			{
				m_bSetImportant = new Button("Set selected elements as important");
				m_bSetImportant.addActionListener(this);
				pOutput.add(m_bSetImportant);
				
				// Placeholder for the importance info panel, filled in setParent, so it sits
				// between the buttons that act on importance and user values.
				m_pImportance = new PsPanel();
				pOutput.add(m_pImportance);
					
				m_bSetUserValues = new Button("Set custom values for selected elements");
				m_bSetUserValues.addActionListener(this);
				pOutput.add(m_bSetUserValues);

				m_bAddUserValues = new Button("Append custom values for selected elements");
				m_bAddUserValues.addActionListener(this);
				pOutput.add(m_bAddUserValues);
				
				m_pUserValue = new PsPanel();
				pOutput.add(m_pUserValue);
				
				
				//Modules list
				PsPanel pRetarget = new PsPanel(new GridLayout(1, 2));
				{
					Label labelRM = new Label("Retargeting Module:");
					pRetarget.add(labelRM);
	
					m_cModuleChooser = new Choice();
					m_cModuleChooser.addItemListener(this);
					pRetarget.add(m_cModuleChooser);
				}
				pOutput.add(pRetarget);
	
				//selected module's interface
				m_pModulePanel = new PsPanel(new BorderLayout());
				{
					m_pModulePanel.setInsetSizeVertical(10);
					m_pModulePanel.setInsetSizeHorizontal(5);
					m_pModulePanel.setBorderType(1);
				}
				pOutput.add(m_pModulePanel);
	
				//Retarget controls
				PsPanel pBottom = new PsPanel(new GridLayout(2, 2));
				{
					m_cAutoRetarget = new Checkbox("Auto-Retarget");
					m_cAutoRetarget.addItemListener(this);
					pBottom.add(m_cAutoRetarget);
		
					m_bRetarget = new Button("Retarget");
					m_bRetarget.addActionListener(this);
					pBottom.add(m_bRetarget);
	
					m_bRestoreGeometry = new Button("Restore geometry");
					m_bRestoreGeometry.addActionListener(this);
					pBottom.add(m_bRestoreGeometry);
	
					m_bSaveScreenshot = new Button("Save a screenshot");
					m_bSaveScreenshot.addActionListener(this);
					m_bSaveScreenshot.setEnabled(true);
					pBottom.add(m_bSaveScreenshot);
				}
				pOutput.add(pBottom);
			}
			pTab.add(pOutput);
		}
		tabPanel.addPanel("Output", pTab);
		// Makes the Output tab the one shown first.
		tabPanel.setVisible("Output");
		add(tabPanel);
		
		m_bReset = new Button("Reset");
		m_bReset.addActionListener(this);
		add(m_bReset);
	}

	public void setParent(PsUpdateIf parent)
	{	super.setParent(parent);
		// The parent must be a PjRetargeting, otherwise this cast throws; its import, importance
		// and user-value objects must already exist.
		m_pjRetarget = (PjRetargeting) parent;
		
		m_pImport.add(m_pjRetarget.m_import.getInfoPanel());
		// validate re-lays out the placeholder so the newly added panel gets a size.
		m_pImport.validate();
		
		m_pImportance.add(m_pjRetarget.m_importance.getInfoPanel());
		m_pImportance.validate();
		
		m_pUserValue.add(m_pjRetarget.m_userValue.getInfoPanel());
		m_pUserValue.validate();
	}
	
	public boolean update(Object eventSource)
	{	if (eventSource == m_pjRetarget) {
			// Only events from the project itself refresh this panel; anything else goes to the
			// superclass handler below.
			PsPanel.setState(m_cAutoFit, m_pjRetarget.isEnabledAutoFit());
			PsPanel.setState(m_cShowGradients, m_pjRetarget.isShowingGradients());
			PsPanel.setState(m_cShowAxes, m_pjRetarget.isShowingAxes());
			PsPanel.setState(m_cShowEdges, m_pjRetarget.isShowingEdges());
			// The keep-measures option is cleared on every refresh instead of being read back from
			// the project.
			PsPanel.setState(m_cPreserveGeometryData, false);
			
			PsPanel.setState(m_cAutoRetarget, m_pjRetarget.isAutoRetarget());

			/**
			 * update list of retarget modules, write new module names in menu
			 */
			m_cModuleChooser.removeAll();
			LinkedList modules = m_pjRetarget.m_modules;
			// The chooser is emptied and the mapping reallocated to the list size so entries are
			// not duplicated across refreshes and indices stay aligned.
			m_moduleTypeMapping = new int[modules.size()];

			int typeIndex = 0;
			for(Iterator i = modules.iterator(); i.hasNext();){
				RetargetingModule module = (RetargetingModule)i.next();
				m_cModuleChooser.add(module.getName());
				m_moduleTypeMapping[typeIndex++] = module.getType();
			}
			// With no modules nothing is selected; otherwise the chooser shows the project's
			// selected module, found by its type.
			if (typeIndex>0)
				m_cModuleChooser.select(
						moduleTypeToIndex(m_pjRetarget.m_selectedModule.getType())
						);
			
			updateModulePanel();
			
			return true;
		} else {
			return super.update(eventSource);
		}
	}

	public void actionPerformed(ActionEvent event)
	{	
		Object source = event.getSource();
		// Unchecked, the output geometry replaces the geometry fully; checked, it becomes only the
		// input geometry, so the measures of the old one are kept.
		if (source == m_bUseCurrentGeometry) {
			//Submit to tool
			if (!m_cPreserveGeometryData.getState()) 
				m_pjRetarget.setGeometry(m_pjRetarget.m_outputGeometry);
			else
				m_pjRetarget.setInputGeometry(m_pjRetarget.m_outputGeometry);
				
			//Update modules
			m_pjRetarget.updateModules();
			// After the modules are updated, the project update refreshes this panel through
			// update above.
			m_pjRetarget.update(m_pjRetarget);
		} else if(source == m_bSetUserValues){
			m_pjRetarget.setUserValues(
					m_pjRetarget.m_userValue.getValue()
					);
			// Modules are updated after each change to user values or importance so they work with
			// the new data.
			m_pjRetarget.updateModules();
		} else if(source == m_bAddUserValues){
			m_pjRetarget.addUserValues(
						m_pjRetarget.m_userValue.getValue()
					);
			m_pjRetarget.updateModules();
		} else if(source == m_bSetImportant){	
			m_pjRetarget.setImportantElements(
						);
			m_pjRetarget.updateModules();
		} else if (source == m_bRetarget) {
			m_pjRetarget.retarget();
		} else if (source == m_bRestoreGeometry) {
			m_pjRetarget.restoreGeometry();
		} else if (source == m_bSaveScreenshot) {
			// A hidden Frame serves as owner of the save dialog; setVisible blocks until the
			// dialog is closed.
			Frame imageSaverOwner = new Frame();
			FileDialog imageSaver = new FileDialog(imageSaverOwner, "Save the Result", FileDialog.SAVE);
			imageSaver.setDirectory(".\\images\\output");
			imageSaver.setFile("result");
			imageSaver.setVisible(true);
			// getFile is null when the dialog is cancelled, so nothing is saved; otherwise
			// directory and file name are joined into one path.
			if( imageSaver.getFile() != null ){
				m_pjRetarget.saveScreenshot( 
						imageSaver.getDirectory()+imageSaver.getFile()
				);
			}
			// Both the dialog and its temporary owner are disposed after each use to release their
			// native resources.
			imageSaver.dispose();
			imageSaverOwner.dispose();
		} else if ( source == m_bReset ) {
			// Reset reinitialises the project rather than this panel.
			m_pjRetarget.init();
		} else {
			PsDebug.warning("unknown action event.");
		}
	}

	public void itemStateChanged(ItemEvent event)
	{	
		Object source = event.getSource();
		if(source == m_cModuleChooser) {
			// The chooser index is turned into a module type through the mapping built in update,
			// then the module panel is replaced.
			m_pjRetarget.setSelectedModule(
					m_moduleTypeMapping[ m_cModuleChooser.getSelectedIndex() ]
			);
			updateModulePanel();
		} else if (source == m_cShowGradients) {
			m_pjRetarget.showGradients(m_cShowGradients.getState());
			// Gradients only need the output geometry redrawn, while axes and edges refresh the
			// whole project.
			m_pjRetarget.getOutputGeometry().update(m_pjRetarget.getOutputGeometry());
		} else if (source == m_cShowAxes) {
			m_pjRetarget.showAxes(m_cShowAxes.getState());
			m_pjRetarget.update(m_pjRetarget);
		} else if (source == m_cAutoFit) {
			// Auto-fit only stores the flag and triggers no update.
			m_pjRetarget.setEnabledAutoFit(m_cAutoFit.getState());

		} else if (source == m_cShowEdges) {
			m_pjRetarget.showEdges(m_cShowEdges.getState());
			m_pjRetarget.update(m_pjRetarget);
		} else if (source == m_cPreserveGeometryData){
		} else if (source == m_cAutoRetarget){
			m_pjRetarget.setAutoRetarget(m_cAutoRetarget.getState() );
		}
	}

	protected void updateModulePanel()
	{	
		// With no selected module the previous panel stays in place.
		if (m_pjRetarget.m_selectedModule == null)
			return;
		m_pModulePanel.removeAll();
		m_pModulePanel.add(m_pjRetarget.m_selectedModule.getInfoPanel());
		m_pModulePanel.validate();
		// This panel and its container are re-validated so the layout adapts to the size of the
		// new module panel.
		validate();
		if (getParent() != null)
			getParent().validate();
	}


	protected int moduleTypeToIndex(int moduleType)
	{	
		// Linear search returning the first index with the given type; an unknown type gives a
		// warning and -1.
		for (int i = 0; i<m_moduleTypeMapping.length; ++i)
			if (m_moduleTypeMapping[i] == moduleType)
				return i;
		PsDebug.warning("Module type out of range, type = "+ moduleType);
		return -1;
	}
	
	protected int indexToModuleType(int index)
	{	
		// An index at or past the array length gives a warning and -1, e.g. index 2 when only two
		// modules are listed.
		if (index >= m_moduleTypeMapping.length) {
			PsDebug.warning("Module index out of range, index = " + index);
			return -1;
		}
		return m_moduleTypeMapping[index];
	}

}
