package jv.loader;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsMultiLineLabel;
import jv.velroLin.PsSlotLayout;
import jv.project.PjProject_IP;
import jv.project.PvDisplayIf;

/** 
 * This class handles the information and menus for class PjImportModel.
 */
public final class PjImportModel_IPmed extends PjProject_IP 
											implements ActionListener, ItemListener {

	/**
	 * Unlike PjImportModel_IP, this is an instance field. setParent overwrites it with the
	 * project's row count unless that count is -1.
	 */
	protected int 				NUM_ROWS = 6;
	// associations
	protected PjImportModel 	m_pjImport;

	// controls for entry panel
	protected List              m_lEntry;
	protected PsPanel           m_pEntry;
	protected TextField         m_tSelectedEntry;

	// add geometry option
	protected Checkbox			m_cLoadCamera;
	protected Checkbox			m_cAutoFit;

	protected PsPanel			m_pNotice;
	protected PsMultiLineLabel	m_mNotice;

	// controls for GeomInfo
	protected CheckboxGroup     m_gHelp;
	protected Checkbox          m_cShowInfo;
	protected Checkbox          m_cShowAuthor;
	protected PsMultiLineLabel  m_mGeomInfo;

/**
 * PjImportModel_IPmed Default constructor
 */
public PjImportModel_IPmed() {

	//Check that this class is not a base class of a user subclass.
	if(getClass() == PjImportModel_IPmed.class) {
		// init() runs only when the runtime class is exactly this one.
		init();
	}
}

/**
 * Initialize the given project. 
 */
public void init() {
	super.init();
	// define overall panel
	setInsetSize(5);
	setLayout(new BorderLayout());

	PsPanel pTop = new PsPanel();
	// MODELS section
	pTop.addTitle(PsConfig.getMessage(24109)); // MODELS
	// part handling notes
	m_pNotice = new PsPanel();
	m_mNotice = new PsMultiLineLabel();
	m_pNotice.add(m_mNotice);
	pTop.add(m_pNotice);
	pTop.addLine(1);

	// set geom choice
	Panel pChoice = new PsPanel(new GridLayout(1,2));
	m_cLoadCamera = new Checkbox(PsConfig.getMessage(24385),true);
	m_cLoadCamera.addItemListener(this);
	pChoice.add(m_cLoadCamera);
	m_cAutoFit 	  = new Checkbox(PsConfig.getMessage(24386),false);
	m_cAutoFit.addItemListener(this);
	pChoice.add(m_cAutoFit);
	pTop.add(pChoice);

	// This is a one-cell placeholder. The list itself is created in setParent, because its row
	// count comes from the project.
	m_pEntry = new PsPanel(new GridLayout(1,1));
	pTop.add(m_pEntry);

	Panel pSelect = new PsPanel(new PsSlotLayout(3));
	pSelect.add("1", new Label(PsConfig.getMessage(24116)+": ", Label.LEFT)); // Selected
	m_tSelectedEntry = new TextField(25);
	m_tSelectedEntry.addActionListener(this);
	pSelect.add("2",m_tSelectedEntry);
	pTop.add(pSelect);

	add(pTop, "North");

    // the geometry information panel
	PsPanel pCenter = new PsPanel();
	pCenter.addLine(1);

	PsPanel pFileInfo = new PsPanel();
	pFileInfo.addSubTitle(PsConfig.getMessage(24381)); // GeomInfo:
	Panel pInfos = new PsPanel(new GridLayout(1,2));
	m_gHelp = new CheckboxGroup();
	m_cShowInfo 	= new Checkbox(PsConfig.getMessage(24382), m_gHelp, true);
	m_cShowInfo.addItemListener(this);
	pInfos.add(m_cShowInfo);
	m_cShowAuthor 	= new Checkbox(PsConfig.getMessage(24218), m_gHelp, false);
	m_cShowAuthor.addItemListener(this);
	pInfos.add(m_cShowAuthor);
	pFileInfo.add(pInfos);
	// info
	PsPanel pGeomInfo = new PsPanel();
	m_mGeomInfo = new PsMultiLineLabel();
	pGeomInfo.add(m_mGeomInfo);
	pFileInfo.add(pGeomInfo);
	pCenter.add(pFileInfo);
	add(pCenter, BorderLayout.CENTER);
}

/** 
 * Set parent project that is maintained by this information panel.
 * @param parent  parent of this panel.
 */
public void setParent(PsUpdateIf parent)	{
	super.setParent(parent);

	m_pjImport = (PjImportModel)parent;
	if ( m_pjImport.getTitle() != null)
		setTitle( m_pjImport.getTitle());
	// Without a project notice the label is removed. updateNotice ignores a null notice, so the
	// label is never filled.
	if ( m_pjImport.getNotice() == null) {
		m_pNotice.remove(m_mNotice);
		m_pNotice.validate();
	}
	
	int numRows = m_pjImport.getNumRows();
	if ( numRows != -1 )
		NUM_ROWS = numRows;
	// Each call creates a new list and adds it to m_pEntry.
	m_lEntry = new List(NUM_ROWS, false);
	m_lEntry.addActionListener(this);
	m_lEntry.addItemListener(this);
	m_pEntry.add(m_lEntry);
	m_pEntry.validate();
}

/** Update the panel if the parent project has changed.
  * @param anObject changed object.
  */
public boolean update(Object anObject)	{
	if(m_pjImport == null)	{
	    PsDebug.warning("missing parent, setParent not called");
	    return false;
	}

	if(anObject == m_pjImport) {
	    updateNotice();
	    
	    // load all names if out of sync.
	    String[] modelName = m_pjImport.getModelNames();
	    if ( modelName == null)	{
	    	PsDebug.warning("missing model names in project");
	    	return false;
	    }
	    int len = modelName.length;
	    int currLen = m_lEntry.getItemCount();
	    // A list longer than the project's names is rebuilt before the check below.
	    if ( currLen > len ) {
	    	m_lEntry.removeAll();
	    	for ( int j=0; j<len; ++j ) {
	    		m_lEntry.add(modelName[j]);
	    	}
	    	currLen = len;
	    }

	    String selMod = m_pjImport.getSelectedFileName();
	    // The list is rebuilt from the project's names at the first index where it is shorter or
	    // holds a different name, and the loop then stops. The project's selected file is
	    // reselected only at indices checked before such a rebuild.
	    for ( int i=0; i<len; ++i ) {
	    	// check entries
	    	if ( i < currLen ) {
	    	    String item = m_lEntry.getItem(i);
	    	    if ( item != null && item.equals(selMod)) {
		    		m_lEntry.select(i);
		    		PsPanel.setText(m_tSelectedEntry, selMod);
	    	    }
	    		if ( ( item == null ) || !item.equals(modelName[i]) ) {
	    			m_lEntry.removeAll();
	    			for ( int j=0; j<len; ++j ) {
	    				m_lEntry.add(modelName[j]);
	    			}
	    			break;
	    		}
	    	} else {
	    		m_lEntry.removeAll();
	    		for ( int j=0; j<len; ++j ) {
	    			m_lEntry.add(modelName[j]);
	    		}
	    		break;
	    	}
	    } // for

	    // update the load camera check box
	    boolean bLoadCamera = m_pjImport.isEnabledLoadCamera();
	    PsPanel.setState(m_cLoadCamera, bLoadCamera);
	    // update the auto fit box
	    PsPanel.setState(m_cAutoFit, m_pjImport.isEnabledAutoFit());
	    // Auto fit can be changed only while loading the camera is off.
	    PsPanel.setEnabled(m_cAutoFit, !bLoadCamera);

	    return super.update(m_pjImport); 
	} else {
	    return super.update(anObject); 
	}
}

/** Update part of notice that contains file infos*/
private void updateNotice() {

	// update notice
	String currNotice = m_mNotice.getText();
	String newNotice = m_pjImport.getNotice();
	if ( (newNotice != null) && !newNotice.equals(currNotice)) {
		m_mNotice.setText(newNotice);
		m_mNotice.validate();
	}

	// check whether there is geometry info
	String info = m_pjImport.getInfo();
	PsPanel.setEnabled(m_cShowInfo, !PuString.isEmpty(info));
	String author = m_pjImport.getAuthor();
	PsPanel.setEnabled(m_cShowAuthor, !PuString.isEmpty(author));
	// Check whether m_mGeomInfo contains the correct lines of text
	String currText = m_mGeomInfo.getText();
	String newText = "";
	if(m_cShowInfo.getState()) {
		if(info != null) newText = info;
	} else {
		if(author != null) newText = author;
	}
	if(!newText.equals(currText)) {
		m_mGeomInfo.setText(newText);
		m_mGeomInfo.validate();
	}
}
	
/** Invoked when an action occurs. If a model entry is selected it is
  *  loaded.
  * @param evt action event to process.
  */
// implements java.awt.event.ActionListener
public void actionPerformed(ActionEvent evt) {
	PsDebug.notify("called");

	Object source = evt.getSource();
	if(source == m_tSelectedEntry) {
		loadSelectedModel( m_tSelectedEntry.getText());
	}
}

/** Load the model with the given name */
private void loadSelectedModel(String sel) {
		// determine model name
		if("".compareTo(sel) != 0) {
			PsDebug.notify("selected = "+sel);
			// The name is stored first, so that update() can reselect it in the list.
			m_pjImport.setSelectedFileName(sel);
			// read model
			String modelName = m_pjImport.getBaseDir()+sel;
			m_pjImport.setConfirm(2);
			m_pjImport.load(modelName);
			// close the load dialog
			m_pjImport.fireAction(1001, "OK");
		} else {
			PsDebug.notify("no Model selected");
		}
}

/** Invoked when an item is selected.
  * Loads the selected model or applies the changed option.
  * @param evt item event to process.
  */
// implements java.awt.event.ItemListener
public void itemStateChanged(ItemEvent evt)	{
	PsDebug.notify("called");

	Object source = evt.getSource();
	if((source == m_lEntry) && (m_lEntry.getItemCount() > 0))	{
		String sel = m_lEntry.getSelectedItem();
		PsPanel.setText(m_tSelectedEntry, sel);
		loadSelectedModel(sel);
	} else if ( source == m_cLoadCamera ) {
		boolean bLoadCamera = m_cLoadCamera.getState();
		m_pjImport.setEnabledLoadCamera(bLoadCamera);
		PsPanel.setEnabled(m_cAutoFit, !bLoadCamera);
		// Turning camera loading on reloads the current selection. An empty selection loads
		// nothing.
		if ( bLoadCamera) 
			loadSelectedModel( m_tSelectedEntry.getText());
	} else if (source == m_cAutoFit) {
		boolean bAutoFit = m_cAutoFit.getState();
		m_pjImport.setEnabledAutoFit(bAutoFit);
		// Turning auto fit on fits the display at once; turning it off has no immediate effect.
		if ( bAutoFit) {
			PvDisplayIf disp = m_pjImport.getDisplay();
			disp.fit();
			disp.update(disp);
		}
	} else if(source == m_cShowInfo) {
		updateNotice();
	} else if(source == m_cShowAuthor) {
		updateNotice();
	}
}

}
