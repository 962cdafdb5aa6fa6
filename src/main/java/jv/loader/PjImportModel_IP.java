package jv.loader;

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
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.object.PsUtil;
import jv.velroLin.PsMultiLineLabel;
import jv.velroLin.PsSlotLayout;
import jv.project.PjProject_IP;

/** 
 * This class handles the information and menus for class PjImportModel.
 */
public final class PjImportModel_IP extends PjProject_IP 
										 implements ActionListener, ItemListener {
  
	protected static int	  NUM_ROWS = 10;

	// associations
	protected PjImportModel 	m_pjImport;

	protected String[]          m_subDir;

	// controls
	protected List              m_lCategory;
	protected List              m_lEntry;
	protected TextField         m_tSelectedEntry;

	protected Label             m_lCurrDir;
	protected PsPanel           m_pReplaceChoice;
	protected Checkbox          m_cClose;

	// controls for GeomInfo
	protected CheckboxGroup     m_gHelp;
	protected Checkbox          m_cShowInfo;
	protected Checkbox          m_cShowAuthor;
	protected PsMultiLineLabel  m_mGeomInfo;

	// reading
	private static char    FILE_SEP;


/**
 * PjImportModel_IP Default constructor
 */
public PjImportModel_IP() {
	// FILE_SEP is static, so every new panel overwrites it with the value from PsConfig, and all
	// instances share it.
	FILE_SEP = PsConfig.getFileSeparator();

	//Check that this class is not a base class of a user subclass.
	if(getClass() == PjImportModel_IP.class) {
		init();
	}
}

/**
 * Initialize the given project. 
 */
public void init() {
	super.init();

	addTitle("");
	addNotice(getNotice());

	PsPanel pTop = new PsPanel();

	Panel pBody = new Panel(new PsSlotLayout(3));

	Panel pLeft = new Panel(new PsStackLayout(2));
	pBody.add("1", pLeft);
	Panel pRight = new Panel(new PsStackLayout(2));
	pBody.add("2", pRight);

	pLeft.add(new Label(PsConfig.getMessage(24114))); // Category
	pRight.add(new Label(PsConfig.getMessage(24117)));  // Models

	m_lCategory = new List(NUM_ROWS, false);
	m_lCategory.addItemListener(this);
	pLeft.add(m_lCategory);

	m_lEntry = new List(NUM_ROWS, false);
	m_lEntry.addActionListener(this);
	m_lEntry.addItemListener(this);
	pRight.add(m_lEntry);

	pLeft.add(new Label(PsConfig.getMessage(24115)+": ", Label.LEFT)); // Actual Dir
	m_lCurrDir = new Label();
	pRight.add(m_lCurrDir);

	pLeft.add(new Label(PsConfig.getMessage(24116)+": ", Label.LEFT)); // Selected
	m_tSelectedEntry = new TextField(25);
	m_tSelectedEntry.addActionListener(this);
	pRight.add(m_tSelectedEntry);

	pTop.add(pBody);

	add(pTop);
    // add optional checkboxes
	m_pReplaceChoice = new PsPanel(new PsSlotLayout(3));
	add(m_pReplaceChoice);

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
	m_cShowAuthor = new Checkbox(PsConfig.getMessage(24218), m_gHelp, false);
	m_cShowAuthor.addItemListener(this);
	pInfos.add(m_cShowAuthor);
	pFileInfo.add(pInfos);
	// info
	PsPanel pGeomInfo = new PsPanel();
	m_mGeomInfo = new PsMultiLineLabel();
	pGeomInfo.add(m_mGeomInfo);
	pFileInfo.add(pGeomInfo);
	pCenter.add(pFileInfo);
	add(pCenter);
}

/**
 * Add optional checkboxes: e.g. remove geometry from display
 */
public void addProjectCheckboxes() {
	// The label and the checkbox are the only two children, so a count of 2 means they were
	// already added and must not be added again.
	if(m_pReplaceChoice.getComponentCount() == 2) 
		return;

	m_pReplaceChoice.add("1", new Label(PsConfig.getMessage(24383), Label.LEFT));
	m_cClose = new Checkbox(PsConfig.getMessage(true, 24000, "Clean display from existing geometries"));
	m_cClose.addItemListener(this);
	m_pReplaceChoice.add("2", m_cClose);
}

public String getNotice() {
	String notice = PsConfig.getMessage(true, 24000,	"Load JavaView geometry models. Check "
							+"'close' to clean display, resp. 'add' to integrate"
											+" new model into scene. Author and model"
											+" information is available for JVX model"
											+" files and JVD display files");
	return notice;
}

/** 
 * Set parent project that is maintained by this information panel.
 * @param parent  parent of this panel.
 */
public void setParent(PsUpdateIf parent)	{
	super.setParent(parent);
	setTitle(parent.getName());
	
	m_pjImport = (PjImportModel)parent;
	
	// Read categories (subdirectories)
	readCategories(m_pjImport.getBaseDir()+PjImportModel.DIR_LIST);
	// Check whether current category is contained in list
	String currCat = m_pjImport.getCategory();
	// If the project's category is not listed, use index 1 when there are two or more entries,
	// otherwise index 0.
	if( getIndex(m_lCategory, currCat) == -1 ) {
		// in case it is not, determine suitable default category
		if(m_lCategory.getItemCount() > 1)
		    currCat = m_lCategory.getItem(1);
		else if(m_lCategory.getItemCount() == 1)
		    currCat = m_lCategory.getItem(0);
		else {
		    // With no categories, return before selectCategory and before the replace-choice panel
		    // is set up.
		    PsDebug.warning("missing categories");
		    return;
		}
		// Categories are stored with a trailing separator; getIndex strips it again when comparing
		// with list items.
		currCat += FILE_SEP;
		m_pjImport.setCategory(currCat);
	}
	selectCategory(currCat);

	// add project type specific controls.
	if(m_pjImport.isVisibleReplaceChoice()) 
		addProjectCheckboxes();
	else
		m_pReplaceChoice.removeAll();
	
	m_pReplaceChoice.validate();
}

/**
 * Select the given model category. Reads the models from the specified category.
 */
private void selectCategory(String category) {
	// The ".." branch moves one level up. For example, "a/b/c/" becomes "a/b/c", then "a/b", so
	// currUp is "a/" and the category becomes "a/b/".
	if (category.equals("..")) {//leave category
		String currCat = m_pjImport.getCategory(); // current
		if ( PuString.isEmpty(currCat) )        return;
		
		// This assumes the stored category ends with one separator character.
		currCat = currCat.substring(0, currCat.length()-1);
		int endOfUp = currCat.lastIndexOf(FILE_SEP);	// end of path
		// For a top-level category such as "a/" no separator is left, so the base listing is
		// reread and the category stays "a/".
		if (endOfUp != -1)	currCat = currCat.substring(0, endOfUp);
		endOfUp = currCat.lastIndexOf(FILE_SEP);		// end of up hierarchy
		String currUp = currCat.substring(0, endOfUp+1);

		readCategories(m_pjImport.getBaseDir()+currUp+PjImportModel.DIR_LIST);
		m_pjImport.setCategory(currCat+FILE_SEP);
		readModels(m_pjImport.getBaseDir()+m_pjImport.getCategory()
															+PjImportModel.DIR_LIST);
		return;
	}
	int ind = getIndex(m_lCategory, category);
	if( ind == -1) {
	    PsDebug.warning("category not found in list.");
	    return;
	}
	m_lCategory.select(ind);

	String currCat = m_pjImport.getCategory(); // current category
	// This replaces the last path segment. For example, current "a/b/" with category "c/" gives
	// currUp "a/" and the new category "a/c/". An empty current category gives currUp "".
	if (currCat.length() > 0) currCat = currCat.substring(0, currCat.length()-1);
	int endOfUp = currCat.lastIndexOf(FILE_SEP);	// end of up hierarchy
	String currUp = currCat.substring(0, endOfUp+1);
	m_pjImport.setCategory(currUp+category);
	readModels(m_pjImport.getBaseDir() + m_pjImport.getCategory()
															+PjImportModel.DIR_LIST);
}

/** Read entries in specified directory and add them to the category list. */
private void readCategories( String modelName) {
	// On failure the warning is the only effect; callers continue with whatever the list holds.
	if ( !PgLoader.readDirs(m_lCategory, modelName) )
	    PsDebug.warning( "failed reading model list\n"
												+"\t file = "+modelName);
}

/** Read all entries in the given directory, separate models from
  subdirs. */
private void readModels(String modelName) {
	// The directory label is set before reading, so it changes even if reading fails.
	PsPanel.setText(m_lCurrDir, m_pjImport.getBaseDir()+m_pjImport.getCategory());
	if ( !PgLoader.readAll(m_lEntry, modelName) ) {
		PsDebug.warning("failed reading model list\n"+"\t file = "+modelName);
		return;
	}
	// m_subDir is refreshed only after a successful read. It lets the event handlers tell
	// subdirectories from model files.
	m_subDir = PgLoader.readDirs(modelName);
}

/** Update the panel if the parent project has changed.
  * @param anObject changed object.
  */
public boolean update(Object anObject)
{
	if(m_project == null)	{
	    PsDebug.warning("missing parent, setParent not called");
	    return false;
	}

	if(anObject == m_project)		{
	    updateNotice();

	    String impCat = m_pjImport.getCategory();
	    if(impCat == null)	{
	    	PsDebug.warning("missing model category in project");
	    	return false;
	    }
		// check model list
		String currCat = m_lCategory.getSelectedItem();
		// Reselect the category only when the project category does not start with the selected
		// item.
		if(currCat == null || !impCat.startsWith(currCat))
		    selectCategory(m_pjImport.getCategory());
	    
	    // update close list
		PsPanel.setState(m_cClose, m_pjImport.isEnabledRemoveGeometry());

	    return super.update(anObject); 
	} else {
	    return super.update(anObject); 
	}
}

/** Update part of notice that contains file infos*/
private void updateNotice() {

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
	// The label text is replaced only when it differs, which avoids a relayout on every update.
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
	if(source == m_lEntry || source==m_tSelectedEntry) {
		// determine model name
		String sel = m_tSelectedEntry.getText();
		// An empty selection loads nothing.
		if("".compareTo(sel) != 0) {
			PsDebug.notify("selected = "+sel);
			// check whether selection is a subdirectory
			if(m_subDir != null) {
				// Names of subdirectories are ignored here; navigating into them is handled in
				// itemStateChanged.
				for(int i=0; i<m_subDir.length; i++) {
					if(m_subDir[i].equals(sel))
						return;
				}
			}
			// read model if it is a file
			String modelName = m_pjImport.getBaseDir()+m_pjImport.getCategory()+sel;
			m_pjImport.setConfirm(2);
			m_pjImport.load(modelName);
			// close the load dialog
			m_pjImport.fireAction(1001, "OK");
		} else {
			PsDebug.notify("no Model selected");
		}
	}
}

/** Invoked when an item is selected.
  * Loads the selected model or changes into the selected category.
  * @param evt item event to process.
  */
// implements java.awt.event.ItemListener
public void itemStateChanged(ItemEvent evt)	{
	PsDebug.notify("called");

	Object source = evt.getSource();
	if((source == m_lEntry) && (m_lEntry.getItemCount() > 0))	{
		PsDebug.notify("number of items = "+m_lEntry.getItemCount());

		String sel = m_lEntry.getSelectedItem();
		boolean isCategory = false;
		if(m_subDir != null) {
			for(int i=0; i<m_subDir.length; i++) {
				if(m_subDir[i].equals(sel))	{
					// change category setting
					readCategories(m_pjImport.getBaseDir()+m_pjImport.getCategory()
																	+PjImportModel.DIR_LIST);
					m_pjImport.setCategory(m_pjImport.getCategory()+sel+FILE_SEP);
					selectCategory(sel+FILE_SEP);
					isCategory = true;
					break;
				}
			}
		}
		if(!isCategory)		{
		    PsPanel.setText(m_tSelectedEntry, sel);
			String modelName = m_pjImport.getBaseDir()+m_pjImport.getCategory()+sel;
			modelName = PsUtil.assureFileSeparator(modelName, false);
			// read model
			m_pjImport.setConfirm(2);
			m_pjImport.load(modelName);
			// close the load dialog
			m_pjImport.fireAction(1001, "OK");
			PsDebug.notify("selected Model = "+m_tSelectedEntry.getText());
		}
	} else if(source == m_lCategory) {
		PsDebug.notify("select category");
		String cat = m_lCategory.getSelectedItem();
		// ".." is passed as is because selectCategory treats it as "leave category". Other names
		// get the trailing separator used in stored categories.
		if(cat.equals(".."))
		    selectCategory(cat);
		else
		    selectCategory(cat+FILE_SEP);
	} else if(source == m_cClose) {
		m_pjImport.setEnabledRemoveGeometry(m_cClose.getState());
	} else if(source == m_cShowInfo) {
		updateNotice();
	} else if(source == m_cShowAuthor) {
		updateNotice();
	}
}
	
/** Returns the current file selection String item of the dialog.
  * @return the user selected file to import. 
  */
public String getSelection() {
    return m_tSelectedEntry.getText();
}

/** Look for specified item in specified list.
  * @param list  list to test, e.g. AWT list object
  * @param entry  name of entry to look for
  * @return int  index of specified entry within list, -1 if entry 
  *                                           does not exist in list.
  */
private int getIndex(List list, String entry)    {
	String[]	entries = list.getItems();
	if(entries == null || entries.length == 0 || entry == null) return -1;

	// entry name can be with or without trailing path separator
	String base;
	// Both '/' and '\' are stripped, whatever FILE_SEP is.
	if(entry.endsWith("/") || entry.endsWith("\\"))
	    base = entry.substring(0, entry.length()-1);
	else
	    base = entry;
	
	// Null items are skipped, and the first match wins.
	for(int i=0; i<entries.length; i++) {
		if( entries[i] == null ) continue;
	    if(base.equals(entries[i]) ) return i;
	}
	return -1;
}

/**
 * Return true if the display will be cleaned when loading a new model
  * @return true enable replace
 */
public boolean isClosing() {
	// m_cClose exists only after addProjectCheckboxes has run.
	return m_cClose.getState();
}
	
/**
 * Set the display to be cleaned when loading a new model
  * @param flag  replace flag
 */
public void setClosing(boolean flag) {
	m_cClose.setState(flag);
}
}//class
