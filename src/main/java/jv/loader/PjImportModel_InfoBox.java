package jv.loader;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;
import jv.rsrc.PsJavaView;

//------------------------------------------------------------
// CLASS PjImportModel_InfoBox
//------------------------------------------------------------
/**
 * Info panel for selecting and loading a model to import.
 */
public class PjImportModel_InfoBox extends PjProject_IP implements ActionListener{

	protected PjImportModel     m_importModel;
	protected String            m_fileName;		// last requested filename
	protected String            m_dirName;
	protected TextField         m_tSelectedModel;

	protected Button            m_bLoad;
	protected Button            m_bBrowse;
	protected PjImportModel_Dialog
						        m_dialog;				// load dialog
	
    //_________________________________________________________________________
    // Cached class object, used to call init() only if this class is not subclassed.
    //_________________________________________________________________________
    static  Class               cachedClass;	        // auxiliary object
    
	// CONSTRUCTORS
/**
 * Default constructor.
 */
public PjImportModel_InfoBox() {

	//	determine if this class is a derived class or an original class
	Class theType= getClass();

	// init() runs here only when the object is exactly this class. A subclass must call init()
	// itself, and calling it here as well would build the panel twice.
	if (cachedClass == null) {
		try {
			cachedClass= Class.forName("jv.loader.PjImportModel_InfoBox");
		}
		catch (ClassNotFoundException e) {
			// Rethrown as an Error so that the constructor declares no checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	if (theType == cachedClass)
	init();
	
}	/* End of Constructor PjImportModel_InfoBox */
/**
 * Initialize user interface.
 */
public void init() {

	super.init();

	m_bLoad= new Button(PsConfig.getMessage(24110));
	m_bLoad.addActionListener(this);

	// In application mode the load button goes to the bottom row next to browse. Otherwise it sits
	// beside the title, and m_bBrowse is never created.
	if(PsConfig.isApplication()) {
		addTitle(PsConfig.getMessage(24112));
	} else {
		PsPanel pHeader = new PsPanel(new GridLayout(1,2));
		pHeader.addTitle(PsConfig.getMessage(24112));
		Panel pLoad = new Panel(new FlowLayout());
		pLoad.add(m_bLoad);
		pHeader.add(pLoad);
		add(pHeader);
	}

	// Null makes the first browse start in the code base "models" directory.
	m_dirName= null;
	m_tSelectedModel= new TextField(25);
	m_tSelectedModel.addActionListener(this);
	add(m_tSelectedModel);

	if(PsConfig.isApplication()) {
		Panel m_pBottomButtons = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_pBottomButtons.add(m_bLoad);
		m_bBrowse= new Button(PsConfig.getMessage(24111));
		m_bBrowse.addActionListener(this);
		m_pBottomButtons.add(m_bBrowse);

		add(m_pBottomButtons);
	}

}	/* End of PjImportModel_InfoBox.init */
/**
 * Set parent data object.
 * @param	data	new parent.
 */
public void setParent(PsUpdateIf data) {

	super.setParent(data);
	// The parent must be a PjImportModel, or this cast throws.
	m_importModel= (PjImportModel)data;
}
/**
 * Respond to update message from parent.
 * @param	event	event which is sent by parent.
 * @return  true if update is successful.
 */
public boolean update(Object event) {

	// Any update before setParent is rejected with false.
	if(m_importModel == null) {
		PsDebug.warning("missing parent, setParent not called");
		return false;
	}
     
	if(event == m_importModel) {
		PsPanel.setText(m_tSelectedModel, m_importModel.m_fullFileName);
		// File.getName keeps only the last path component.
		m_fileName= new File(m_importModel.m_fullFileName).getName();
		if(m_dialog != null) 
	   		m_dialog.update(m_importModel);
		return super.update(event);
	}

	return super.update(event);
}
/** 
 * Handle action event (button push).
 * @param ev action event to be handled.
 */
public void actionPerformed(ActionEvent ev){
	int[] windowInfo;

	PsDebug.notify("called");
	Object source =ev.getSource();
	// selection from load dialog
	if(source == m_tSelectedModel) {

		// Empty text skips loading.
		if("".compareTo(m_tSelectedModel.getText()) != 0) {

             // selection
			PsDebug.notify("selected = "+m_tSelectedModel.getText());
			m_fileName= m_tSelectedModel.getText();
			m_fileName= m_fileName.trim();
			
            // fire action
			m_importModel.setConfirm(0);
			if(m_importModel.load(m_fileName)) {
				m_fileName= new File(m_importModel.m_fullFileName).getName();
				// Also strips any '/' left in the name. For "models/cube.obj", lastIndexOf gives
				// 6, so the result is "cube.obj". With no '/', -1+1 = 0 keeps the whole name.
				String fileName= m_fileName.substring(m_fileName.lastIndexOf('/')+1,m_fileName.length());
				setTitle(PsConfig.getMessage(24112)+": "+fileName);				
				// Fired only after a successful load.
				m_importModel.fireAction(1001,"OK");
			}
		}
		PsDebug.notify("no Model selected");
	}

	// show load dialog
	if(source == m_bLoad) {		
		// An existing dialog is reused rather than rebuilt.
		if(m_dialog != null) {
			m_dialog.setVisible(true);
			m_importModel.update(m_importModel);
			return;
		}
		
		// The dialog is modal only when the model is modal.
		if(m_importModel != null && m_importModel.isModal()) {
			m_dialog= new PjImportModel_Dialog(PsConfig.getFrame(), PjImportModel_Dialog.m_defaultTitle, true);
		} else {
			m_dialog= new PjImportModel_Dialog(PsConfig.getFrame());			
		}
		m_dialog.setParent(m_importModel);
		m_dialog.update(m_importModel);
		windowInfo= PsJavaView.getWindowSize(7); // position and size of import model dialog
		// windowInfo holds x, y, width and height, in that order.
		m_dialog.setLocation(windowInfo[0], windowInfo[1]);
		m_dialog.setSize(windowInfo[2], windowInfo[3]);
		m_dialog.setVisible(true);
		return;
	}

	// show file open dialog
	if(source == m_bBrowse) {
		String fileName;
		FileDialog fileDialog;
		boolean m_load= true;

		// m_load is always true, so the dialog always opens in LOAD mode.
		fileDialog= new PgFileDialog(PsConfig.getFrame(), PsConfig.getMessage(24113),
					      	 (m_load) ?
					      	 FileDialog.LOAD : FileDialog.SAVE);

		if (m_dirName == null) 
			m_dirName= PsConfig.getCodeBase()+"models";
		fileDialog.setDirectory(m_dirName);
		fileDialog.setVisible(true);

		fileName= fileDialog.getFile();
		// A null file means the dialog was cancelled. Nothing is loaded and the remembered
		// directory stays unchanged.
		if (fileName == null) {
			PsDebug.notify("dialog cancelled");
			return;
		}		
		PsDebug.notify("file = "+fileName);
				
		// remember selected directory
 		m_dirName= fileDialog.getDirectory();

		PsDebug.notify("dir  = "+m_dirName);

		// selection
		m_fileName= m_dirName + fileName;
		// No separator is inserted, so the directory string must end with one.
		m_fileName= m_fileName.trim();
			
        // fire action
		m_importModel.setConfirm(0);
		if(m_importModel.load(m_fileName)) {
			// Unlike the typed-text branch, this branch writes the loaded path back into the text
			// field.
			m_tSelectedModel.setText(m_importModel.m_fullFileName);
			m_fileName= new File(m_importModel.m_fullFileName).getName();
			fileName= m_fileName.substring(m_fileName.lastIndexOf('/')+1,m_fileName.length());
			setTitle(PsConfig.getMessage(24112)+": "+fileName);				
			m_importModel.fireAction(1001,"OK");
		}			
	}

}	/* End of PjImportModel_InfoBox.actionPerformed */
/**
 * Returns full path of selected model.
 * @return full path and file name of selected model.
 */
public String getSelection() {

	// This is the text field content, which may have been typed but never loaded.
	return  m_tSelectedModel.getText();

}

}	/* End of Class PjImportModel_InfoBox */
