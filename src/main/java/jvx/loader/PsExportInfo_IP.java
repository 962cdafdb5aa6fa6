/*
 * Builds and runs an AWT panel that edits the export settings held by a PsExportInfo. The
 * constructor lays out every section, and setParent binds the panel to one PsExportInfo, creates
 * the data-field and format checkboxes, and removes sections depending on the export mode. update
 * copies the model into the widgets, while actionPerformed and itemStateChanged react to edits.
 * ok() writes the widget state back into the model, into static fields of PsExportInfo and into
 * directory slots of PsJavaView. setParent must run before anything else, because every handler
 * returns early while m_exportInfo is null.
 */
package jvx.loader;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.loader.PgFileDialog;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.object.PsUtil;
import jv.velroLin.PsSlotLayout;
import jv.velroLin.PsToolbarItem;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsAuthorInfo_IP;
import jv.rsrc.PsGeometryInfo;
import jv.rsrc.PsGeometryInfo_IP;
import jv.rsrc.PsJavaView;

import jvx.project.PjWorkshop_Dialog;
import jvx.project.PjWorkshop_IP;

/**
 *	PsExportInfo_IP is an InfoPanel to edit PsExportInfo objects.
 */

public class PsExportInfo_IP extends PjWorkshop_IP 
                                           implements FocusListener, ItemListener {
	/**
	 * Model being edited; assigned only in setParent, so update and both listeners do nothing
	 * until then.
	 */
	protected	PsExportInfo		m_exportInfo;
	/**
	 * Extension used for the file dialog's name pattern and for the stored file name; ok() sets it
	 * to "jvx" when it is empty.
	 */
	protected	String				m_ext;

	protected	Button				m_bAuthor;
	protected	Button				m_bDescription;

	protected	Button				m_bConfigJVZ;
	protected	Panel				m_pButton;

protected	PsPanel				m_pSelectWorking;
protected	TextField			m_tWorkingDir;
	protected	TextField			m_tModelName;
	protected	Label				m_lSceneTitle;
	protected	TextField			m_tSceneTitle;

	protected	PsPanel				m_pCheckData;
	protected	PsPanel				m_pCheckGeom;
	protected	PsPanel				m_pCheckImage;

	/**
	 * Flat array of format checkboxes whose positions are the format indices passed to
	 * setExportedFiles: geometry formats first, then image formats, then m_cDisplay in the last
	 * slot.
	 */
	protected	Checkbox[]			m_cCheck;
	/**
	 * One checkbox per offered data field, in the order returned by getDataFields; update and ok()
	 * treat exported data fields as positions in this array, not as field ids.
	 */
	protected	Checkbox[]			m_cDataCheck;

	protected	int					m_numOfferedDataFields;
	protected	int					m_numOfferedGeomFormats;
	protected	int					m_numOfferedImageFormats;
	protected	int					m_numOfferedDispFormats;
	protected	int					m_numOfferedFormats;
	protected	int					m_numSelectedFormats;
	protected	int					m_numSelectedFields;
protected	PsPanel				m_pSelectGeom;
	protected	CheckboxGroup		m_gSelectGeom;
	protected	Checkbox			m_cSelectSelected;
	protected	Checkbox			m_cSelectVisible;
	protected	Checkbox			m_cSelectAll;
		protected	Checkbox			m_cCompress;
		protected	Checkbox			m_cFloat;
		protected	Checkbox			m_cDisplay;
protected	PsPanel				m_pGeometry;
protected	PsPanel				m_pImage;
protected	PsPanel				m_pConfigImage;
		protected	Checkbox			m_cConfig;
		protected	Label				m_lWidth;
		protected	TextField			m_tWidth;
		protected	TextField			m_tHeight;
		protected	TextField			m_tSuffix;
		protected	Choice				m_cImageType;
		protected	Checkbox			m_cVectorFieldImages;
	protected	Button				m_bReset;

	protected	Button				m_bSelect;
	protected	Label				m_lCurrDir;

	/**
	 * Base directory shown in m_tWorkingDir; kept with a trailing separator when set from user
	 * input, so prefix tests against save directories compare whole path segments.
	 */
	protected	String				m_workingDir;
	/**
	 * Part of the export directory below m_workingDir, or null when the export directory does not
	 * lie below it; used to rebuild the export directory when the working directory changes.
	 */
	protected	String				m_relativeDir;

	/**
	 * Directory and base name captured in setParent, restored when the dialog reports event id 1
	 * or 8.
	 */
	protected	String				m_saveDir;
	protected	String				m_saveFile;

	/**
	 * Drop-down of preset directories; choosing one sends an action whose command string is that
	 * directory.
	 */
	protected	PsToolbarItem		m_pDirSelector;
 
	/**
	 * Construct an InfoPanel for PsExportInfo.
	 */
	public PsExportInfo_IP() {
		// The title is removed, so the first row of this panel is the save header with its file
		// button.
		super();
		removeTitle();

		// header fields
		PsPanel pSelectModelHeader = new PsPanel(new GridLayout(1, 2));
		m_lCurrDir = pSelectModelHeader.addSubTitle(PsConfig.getMessage(true, 58000, "Save"));
		Panel pSelect = new Panel(new FlowLayout());
		m_bSelect = new Button(PsConfig.getMessage(54281));
		m_bSelect.addActionListener(this);
		pSelect.add(m_bSelect);
		pSelectModelHeader.add(pSelect);
		this.add(pSelectModelHeader);

// add working directory and browse button selector
m_pSelectWorking = new PsPanel(new PsSlotLayout(12));
m_pSelectWorking.add("3", new Label(
	PsConfig.getMessage(true, 54000, "Applet Codebase")));

m_tWorkingDir = new TextField("");
m_tWorkingDir.addActionListener(this);
// Focus loss is turned into an action event by focusLost, so leaving the field commits the text
// just like pressing Enter.
m_tWorkingDir.addFocusListener(this);
m_pSelectWorking.add("8", m_tWorkingDir);

Panel pSel = new Panel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
// Preset entries come from PsJavaView directory slots 7, 3, 4 and 6; the selected string is used
// directly as the new working directory in actionPerformed.
m_pDirSelector = new PsToolbarItem(2);
m_pDirSelector.setActionString(PsConfig.getMessage(true, 54000, "Select validation directory"));
m_pDirSelector.addActionListener(this);
m_pDirSelector.addChoice(PsJavaView.getDirectory(7));
m_pDirSelector.addChoice(PsJavaView.getDirectory(3));
m_pDirSelector.addChoice(PsJavaView.getDirectory(4));
m_pDirSelector.addChoice(PsJavaView.getDirectory(6));
pSel.add(m_pDirSelector);
m_pSelectWorking.add("1", pSel);

this.add(m_pSelectWorking);

PsPanel pSelectModel = new PsPanel(new PsSlotLayout(4));
pSelectModel.add("1", new Label(
	PsConfig.getMessage(true, 54000, "Model Name")));
m_tModelName = new TextField("");
m_tModelName.addActionListener(this);
// Also committed on focus loss, which is why actionPerformed ignores text equal to the current
// directory plus base name.
m_tModelName.addFocusListener(this);
pSelectModel.add("3", m_tModelName);
this.add(pSelectModel);

		// info fields
		PsPanel pSelectHeader = new PsPanel(new GridLayout(1, 2));
		pSelectHeader.addSubTitle(PsConfig.getMessage(54332));
		m_pButton = new Panel(new FlowLayout());
		m_bAuthor = new Button(PsConfig.getMessage(54333));
		m_bAuthor.addActionListener(this);
		m_pButton.add(m_bAuthor);
		m_bDescription = new Button(PsConfig.getMessage(54334));
		m_bDescription.addActionListener(this);
		m_pButton.add(m_bDescription);
		m_bConfigJVZ = new Button(PsConfig.getMessage(true, 54000, "JVZ"));
		m_bConfigJVZ.addActionListener(this);
		m_pButton.add(m_bConfigJVZ);
		pSelectHeader.add(m_pButton);
		this.add(pSelectHeader);

		// scene title field
		PsPanel pSelectTitle = new PsPanel(new GridLayout(1, 2));
		m_lSceneTitle = new Label(PsConfig.getMessage(54335));
		pSelectTitle.add(m_lSceneTitle);
		m_tSceneTitle = new TextField("");
		m_tSceneTitle.addActionListener(this);
		pSelectTitle.add(m_tSceneTitle);
		this.add(pSelectTitle);

		// geometry selection
		m_pSelectGeom = new PsPanel(new GridLayout(1, 4));
		Label selectGeom = new Label(PsConfig.getMessage(54336));
		m_pSelectGeom.add(selectGeom);
		m_gSelectGeom = new CheckboxGroup();
		m_cSelectAll = new Checkbox(PsConfig.getMessage(54142), m_gSelectGeom, true);
		m_cSelectAll.addItemListener(this);
		m_pSelectGeom.add(m_cSelectAll);
		m_cSelectVisible = new Checkbox(PsConfig.getMessage(54337), m_gSelectGeom, false);
		m_cSelectVisible.addItemListener(this);
		m_pSelectGeom.add(m_cSelectVisible);
		m_cSelectSelected = new Checkbox(PsConfig.getMessage(54338), m_gSelectGeom, false);
		m_cSelectSelected.addItemListener(this);
		m_pSelectGeom.add(m_cSelectSelected);
		this.add(m_pSelectGeom);
	
		// check data panel
m_pCheckData = new PsPanel();
m_pCheckData.setInsetSize(5);
this.add(m_pCheckData);

// check geometry formats panel
m_pGeometry = new PsPanel();
PsPanel pGeomHeader = new PsPanel(new GridLayout(1, 2));
pGeomHeader.addSubTitle(PsConfig.getMessage(54282));
Panel pGeomCheck = new Panel(new GridLayout(1, 2));
m_cCompress = new Checkbox(PsConfig.getMessage(54411), false);
pGeomCheck.add(m_cCompress);
m_cFloat = new Checkbox(PsConfig.getMessage(54412), false);
pGeomCheck.add(m_cFloat);
pGeomHeader.add(pGeomCheck);
m_pGeometry.add(pGeomHeader);

// Empty placeholder for geometry format checkboxes, filled by setParent.
m_pCheckGeom = new PsPanel();
m_pCheckGeom.setInsetSize(5);
m_pGeometry.add(m_pCheckGeom);

PsPanel pDisplay = new PsPanel(new GridLayout(1, 2));
pDisplay.add(new Label(PsConfig.getMessage(true, 54000,
										   "Display and camera settings")));
// This checkbox lives in the geometry section but setParent also stores it as the last slot of
// m_cCheck, so ok() exports it as a format index like the others.
m_cDisplay = new Checkbox("JVD", true);
m_cDisplay.addItemListener(this);
pDisplay.add(m_cDisplay);
m_pGeometry.add(pDisplay);
m_pGeometry.addLine(1);
this.add(m_pGeometry);

// check image format panel
m_pImage = new PsPanel();
// header
PsPanel pHeader = new PsPanel(new GridLayout(1, 2));
pHeader.addSubTitle(PsConfig.getMessage(54283));
// When checked, the image size follows the current display and the type, width and height widgets
// are disabled; ok() stores the inverse as setEnabledConfigDisplay.
m_cConfig = new Checkbox(PsConfig.getMessage(54284), false);
m_cConfig.addItemListener(this);
pHeader.add(m_cConfig);
m_pImage.add(pHeader);

m_pCheckImage = new PsPanel();
m_pCheckImage.setInsetSize(5);
m_pImage.add(m_pCheckImage);

m_pConfigImage = new PsPanel();

Panel pSize = new Panel(new PsSlotLayout(4));
m_lWidth = new Label(PsConfig.getMessage(54285) + " / " + PsConfig.getMessage(54286));
pSize.add("1", m_lWidth);
// The choice position is used directly as the image type index; setParent fills the entries.
m_cImageType = new Choice();
m_cImageType.addItemListener(this);
pSize.add("1", m_cImageType);
m_tWidth = new TextField("");
m_tWidth.addActionListener(this);
pSize.add("1", m_tWidth);
m_tHeight = new TextField("");
m_tHeight.addActionListener(this);
pSize.add("1", m_tHeight);		
m_tSuffix = new TextField("");
m_tSuffix.addActionListener(this);
m_pConfigImage.add(pSize);
m_pConfigImage.addLabelComponent(PsConfig.getMessage(54287), m_tSuffix);

m_pImage.add(m_pConfigImage);
// Created only when archive 4 is present; otherwise the field stays null, which update checks
// before use.
if(PsConfig.hasArchive(4)) {
	m_cVectorFieldImages = new Checkbox(PsConfig.getMessage(true, 54000,
						   "(HACK) Save an image for each Hodge component"), false);
	m_cVectorFieldImages.addItemListener(this);
	m_pImage.add(m_cVectorFieldImages);
}
this.add(m_pImage);
		
		// Restricting this to the exact class keeps init from running on subclass instances here,
		// before their own constructor bodies have run.
		if(this.getClass() == PsExportInfo_IP.class)
			this.init();
	}

	/**
	 * Initialise the Panel.
	 */
	public void init() {
		// allow superclass to init too
		super.init();
	}

	/**
	 * Return a notice String.
	 */
	public String getNotice() {
		// Mode 1 and mode 2 get their own notice text; a null model or any other mode falls back
		// to the generic message.
		if (m_exportInfo != null && m_exportInfo.getMode() == 1) {
			return PsConfig.getMessage(true, 54000,
				"Exports a JavaView scene (JVX) and display configuration (JVD)"+
				" plus a preview image."+
				" Allows bug tracking JavaView failures.\n"+
				"REQUIRED: author and scene info"+
				" (used on HTML page).");
		} else if (m_exportInfo != null && m_exportInfo.getMode() == 2) {	
			return PsConfig.getMessage(true, 54000,
				"Generates an HTML page with a static image and JavaView applets."+
				" Allows demonstrations and validation of JavaView renderings.\n"+
				"Codebase is used for applets on generated HTML page.\n"+
				"REQUIRED: author and scene info (used on HTML page).");
		} else {
			return PsConfig.getMessage(54288);
		}
	}

	/**
	 * Title chosen by the same mode rule as getNotice.
	 */
	public String getDialogTitle() {
		if (m_exportInfo != null && m_exportInfo.getMode() == 1) {
			return PsConfig.getMessage(true, 54000, "Save Bug Report");
		} else if (m_exportInfo != null && m_exportInfo.getMode() == 2) {	
			return PsConfig.getMessage(true, 54000, "Save Validation");
		} else {
			return PsConfig.getMessage(true, 54000, "Save Dialog");
		}
	}

	public Dimension getDialogSize() {
		Dimension dialogSize;
		// Modes 1 and 2 use a shorter dialog because setParent removes the geometry selection,
		// data, geometry and image sections in those modes.
		if (m_exportInfo != null && m_exportInfo.getMode() == 1) {
			dialogSize = new Dimension(450, 400);
		} else if (m_exportInfo != null && m_exportInfo.getMode() == 2) {	
			dialogSize = new Dimension(450, 400);
		} else {
			dialogSize = new Dimension(450, 700);
		}
		return dialogSize;
	}

	/**
	 * Button set requested for the surrounding dialog; its value is passed on unchanged.
	 */
	protected int getDialogButtons() {
	    return 13;
	}

	/**
	 * Set the parent object and build the format checkboxes.
	 */
	public void setParent(PsUpdateIf modelInfo) {
		// The cast throws ClassCastException if the parent is not a PsExportInfo.
		super.setParent(modelInfo);
		m_exportInfo = (PsExportInfo)modelInfo;
		// Snapshot of the starting location, used by the restore branches in actionPerformed.
		m_saveDir = m_exportInfo.getDirectory();
		m_saveFile = m_exportInfo.getBaseFileName();

PsPanel.setEnabled(m_bConfigJVZ, PsConfig.hasArchive(3));

// Cleared first so that calling setParent again rebuilds the data checkboxes instead of appending
// to them.
m_pCheckData.removeAll();
int offeredDataFields[] = m_exportInfo.getDataFields();
m_numOfferedDataFields = 0;
if (offeredDataFields != null) {
	m_numOfferedDataFields = offeredDataFields.length;
}
int numCols = 4;
int numRows = 0;
if (m_numOfferedDataFields > 0) {
	m_cDataCheck = new Checkbox[m_numOfferedDataFields];
	// Rows are the ceiling of fields over four columns, for example 9 fields give 1+8/4 = 3 rows.
	numRows = 1+(m_numOfferedDataFields-1)/numCols;
	m_pCheckData.setLayout(new GridLayout(numRows, numCols));

	for (int i = 0; i < m_numOfferedDataFields; i++) {
		// Every data field starts checked; update then resets them to the model's exported list.
		m_cDataCheck[i] = new Checkbox(m_exportInfo.getDataName(offeredDataFields[i]), true);
		m_cDataCheck[i].addItemListener(this);
		m_pCheckData.add(m_cDataCheck[i]);
	}
}

// fill imageType choices
m_cImageType.removeAll();
// Entries come from the static extension table, so a choice position matches an index into
// PsExportInfo.m_imageTypeExt.
for (int i = 0; i < m_exportInfo.m_maxNumImageTypes; i++) {
	m_cImageType.addItem(PsExportInfo.m_imageTypeExt[i]);
}

// offer the formats as checkboxes
m_pCheckGeom.removeAll();
int offeredGeomFile[] = m_exportInfo.getGeomFormat();
m_numOfferedGeomFormats = 0;
if (offeredGeomFile != null) {
	m_numOfferedGeomFormats = offeredGeomFile.length;
}

m_pCheckImage.removeAll();
int offeredImageFile[] = m_exportInfo.getImageFormat();
m_numOfferedImageFormats = 0;
if (offeredImageFile != null) {
	m_numOfferedImageFormats = offeredImageFile.length;
}

// add the display format (without exporting itself)
int numOfferedDispFormats = 1;

// One slot more than the geometry and image formats combined, for the display checkbox; for
// example 8 geometry and 5 image formats give 14 slots with the display at slot 13.
m_numOfferedFormats = m_numOfferedGeomFormats
					    +m_numOfferedImageFormats
					    +numOfferedDispFormats;
if (m_numOfferedFormats > 0) {
	m_cCheck = new Checkbox[m_numOfferedFormats];
}

// add the geom formats
numCols = 6;
if (m_numOfferedFormats > 0) {
	// Six columns per row, for example 8 geometry formats give 1+7/6 = 2 rows.
	numRows = 1+(m_numOfferedGeomFormats-1)/numCols;
	m_pCheckGeom.setLayout(new GridLayout(numRows, numCols));

	for (int i = 0; i < m_numOfferedGeomFormats; i++) {
		m_cCheck[i] = new Checkbox(m_exportInfo.getFileExtension(offeredGeomFile[i]), false);
		m_cCheck[i].addItemListener(this);
		m_pCheckGeom.add(m_cCheck[i]);
	}
}

// add the image formats
if (m_numOfferedImageFormats > 0) {
	numRows = 1+(m_numOfferedImageFormats-1)/numCols;
	m_pCheckImage.setLayout(new GridLayout(numRows, numCols));

	for (int i = 0; i < m_numOfferedImageFormats; i++) {
		// Image checkboxes are offset by the geometry count, so image format i sits at slot
		// m_numOfferedGeomFormats+i.
		m_cCheck[i+m_numOfferedGeomFormats] = new Checkbox(m_exportInfo.getFileExtension(offeredImageFile[i]), false);
		m_cCheck[i+m_numOfferedGeomFormats].addItemListener(this);
		m_pCheckImage.add(m_cCheck[i+m_numOfferedGeomFormats]);
		// Image format ids 15 and 16 stay visible but disabled unless archive 1 or archive 4
		// respectively is present.
		if (!PsConfig.hasArchive(1) && offeredImageFile[i] == 15) {
			m_cCheck[i+m_numOfferedGeomFormats].setEnabled(false);
		}
		if (!PsConfig.hasArchive(4) && offeredImageFile[i] == 16) {
			m_cCheck[i+m_numOfferedGeomFormats].setEnabled(false);
		}
	}
}

// add the display format
if (numOfferedDispFormats > 0) {
	// The display checkbox fills the last slot, after all geometry and image slots.
	m_cCheck[m_numOfferedImageFormats+m_numOfferedGeomFormats] = m_cDisplay;
}

// remove components for special modes
if (m_exportInfo.getMode() == 2 ||
	m_exportInfo.getMode() == 1) {
	m_pButton.remove(m_bConfigJVZ);
	m_pButton.validate();
	this.remove(m_pSelectGeom);
	this.remove(m_pCheckData);
	this.remove(m_pGeometry);
	this.remove(m_pImage);
}
if (m_exportInfo.getMode() != 2 &&
	m_exportInfo.getMode() != 1) {
	// The working-directory row is shown only in modes 1 and 2.
	this.remove(m_pSelectWorking);
}

// Relays out the panel after checkboxes and sections were added or removed.
this.validate();
	}

/**
 * Chooses the base directory by mode and, as a side effect, moves the model's export directory
 * under it in modes 1 and 2. For example, with working directory "/a/val/" and export directory
 * "/b/", mode 2 sets the export directory to "/a/val/". In other modes slot 7 is used, with slot 3
 * as fallback, and the export directory is left alone. The result is never null; a missing
 * directory becomes "".
 */
private String getWorkingDir() {
	String workingDir = null;
	if (m_exportInfo.getMode() == 1) {
		workingDir = PsJavaView.getDirectory(5);
		// a bug dir needs a valid save directory
		String currDir = m_exportInfo.getDirectory();
		if (PuString.isEmpty(currDir) || !currDir.startsWith(workingDir))
			m_exportInfo.setDirectory(workingDir);
	} else if (m_exportInfo.getMode() == 2) {
		workingDir = PsJavaView.getDirectory(6);
		// a validation dir needs a valid save directory
		String currDir = m_exportInfo.getDirectory();
		if (PuString.isEmpty(currDir) || !currDir.startsWith(workingDir))
			m_exportInfo.setDirectory(workingDir);
	} else {
		workingDir = PsJavaView.getDirectory(7);
		if (PuString.isEmpty(workingDir))
			workingDir = PsJavaView.getDirectory(3);
	}
	if (PuString.isEmpty(workingDir))
		workingDir = "";
	return workingDir;
}
	
/**
 * Returns the tail of fullDir after the working-directory prefix, for example "/a/val/scene/"
 * under "/a/val/" gives "scene/". It returns null when the working directory is empty or when
 * fullDir is empty or does not start with it.
 */
private static String getRelativeDir(String fullDir, String workingDir) {
	// given a full path name return the part below the working dir
	if (PuString.isEmpty(workingDir))
		return null;
	String relativeDir = null;
	if (!PuString.isEmpty(fullDir) && fullDir.startsWith(workingDir))
		relativeDir = fullDir.substring(workingDir.length());
	return relativeDir;
}
	
	/**
	 * Update the InfoPanel from the export info.
	 */
	public boolean update(Object event) {		
		PsDebug.notify("isShowing = "+isShowing());
		// Without a bound model there is nothing to show, so false is returned.
		if (m_exportInfo == null) {
			PsDebug.warning("missing modelInfo");
			return false;
		}
		// Only an update for the bound model refreshes the widgets; any other event goes to the
		// superclass.
		if (event == m_exportInfo) {
			// getWorkingDir runs first because it may move the export directory, which the
			// relative part and the model-name text are derived from next.
			m_workingDir = getWorkingDir();
			m_relativeDir = getRelativeDir(m_exportInfo.getDirectory(), m_workingDir);

			// populate the text fields from the persistant data
			PsPanel.setText(m_tWorkingDir, m_workingDir);
			// Directory and base name are concatenated as they stand, for example "/a/val/" and
			// "scene" show "/a/val/scene".
			PsPanel.setText(m_tModelName, m_exportInfo.getDirectory()+m_exportInfo.getBaseFileName());
			PsPanel.setText(m_tSceneTitle, m_exportInfo.m_sceneTitle);
			PsPanel.setState(m_cCompress, m_exportInfo.isEnabledCompress());
			PsPanel.setState(m_cFloat, m_exportInfo.isEnabledSaveAsFloat());
			if (m_cImageType.getSelectedIndex() != m_exportInfo.getImageType()) {
				m_cImageType.select(m_exportInfo.getImageType());
			}

// reset the data field checkboxes
for (int i = 0; i < m_numOfferedDataFields; i++) {
	// All data checkboxes are cleared, then only the positions listed by the model are checked
	// again.
	PsPanel.setState(m_cDataCheck[i], false);
}

// readjust all selections according to available formats
int selectedField[] = m_exportInfo.getExportedDataFields();
m_numSelectedFields = selectedField == null ? 0 : selectedField.length;
int ind = 0;
for (int i = 0; i < m_numSelectedFields; i++) {
	m_cDataCheck[selectedField[ind++]].setState(true);
}

// update enabled state of the format checkboxes
Checkbox cJview;
// Slots 5 and 13 are disabled here and slot 11 follows archive 3; these fixed positions, like
// slots 3, 4 and 20 below, assume the model offers that many formats.
cJview = m_cCheck[5];
PsPanel.setEnabled(cJview, PsConfig.hasArchive(3) && false);
PsPanel.setEnabled(m_cCheck[11], PsConfig.hasArchive(3));
cJview = m_cCheck[13];
PsPanel.setEnabled(cJview, PsConfig.hasArchive(3) && false);
// Same reset-then-select pattern as the data fields, using positions in m_cCheck.
for (int i = 0; i < m_numOfferedFormats; i++) {
	PsPanel.setState(m_cCheck[i], false);
}

// readjust all selections according to available formats
int selectedFormat[] = m_exportInfo.getExportedFiles();
m_numSelectedFormats = selectedFormat == null ? 0 : selectedFormat.length;
ind = 0;
for (int i = 0; i < m_numSelectedFormats; i++) {
	m_cCheck[selectedFormat[ind++]].setState(true);
}
// Slots 3 and 4 decide whether the JVZ button, the data fields and the author and description
// buttons are usable.
setEnabledJVXZ(m_cCheck[3].getState(), m_cCheck[4].getState());
// Mode 2 forces the validation formats and image size after the model's selection has been
// applied.
if (m_exportInfo.getMode() == 2) {
	setEnabledVAL(true);
}

// The checkbox means the opposite of the model flag: checked means the size is taken from the
// display rather than configured.
boolean bUseDisp = !m_exportInfo.isEnabledConfigDisplay();
m_cConfig.setState(bUseDisp);
m_cImageType.setEnabled(!bUseDisp);
m_cImageType.select(m_exportInfo.getImageType());			
m_lWidth.setEnabled(!bUseDisp);
m_tWidth.setEnabled(!bUseDisp);
m_tHeight.setEnabled(!bUseDisp);
// In display mode the image type becomes -1 and the shared static width and height are overwritten
// with the current display size before the text fields are filled from them.
if (bUseDisp) {
	PvViewerIf viewer = m_exportInfo.getViewer();
	PvDisplayIf disp = viewer.getDisplay();

	m_exportInfo.setImageType(-1);
	PsExportInfo.m_imageWidth = disp.getSize().width;
	PsExportInfo.m_imageHeight = disp.getSize().height;
}
PsPanel.setText(m_tSuffix, m_exportInfo.getImageSuffix());
PsPanel.setText(m_tWidth, String.valueOf(PsExportInfo.m_imageWidth));
PsPanel.setText(m_tHeight, String.valueOf(PsExportInfo.m_imageHeight));
		
		// Sync the radio group from the static PsExportInfo.m_selectGeom; if it matches none of
		// the three constants, the current selection is kept.
		if (PsExportInfo.m_selectGeom == PsExportInfo.GEOM_SAVE_ALL) {
			m_gSelectGeom.setSelectedCheckbox(m_cSelectAll);
		} else if (PsExportInfo.m_selectGeom == PsExportInfo.GEOM_SAVE_VISIBLE) {
			m_gSelectGeom.setSelectedCheckbox(m_cSelectVisible);
		} else if (PsExportInfo.m_selectGeom == PsExportInfo.GEOM_SAVE_SELECTED) {
			m_gSelectGeom.setSelectedCheckbox(m_cSelectSelected);
		}
		if (PsConfig.hasArchive(4) && m_cVectorFieldImages != null) {
			m_cVectorFieldImages.setState(m_exportInfo.m_bSaveEachVectorfield);
		}
		return true;
	}
	return super.update(event);
}

//  AWTEvent handling
//=============================================================================

	/**
	 * Handle actions of buttons, text fields, the directory selector
	 * and the dialog buttons.
	 */
	public void actionPerformed(ActionEvent event) {
		PsDebug.notify("entered");
		if (m_exportInfo == null) return;
		// The source tests come first, so text-field and button events are handled before the
		// dialog event ids below are checked.
		Object source = event.getSource();

if (source == m_tWorkingDir) {
	// user entered new directory name
	m_workingDir = m_tWorkingDir.getText();
	if (PuString.isEmpty(m_workingDir))
		return;
	m_workingDir = PsUtil.assureFileSeparator(m_workingDir, true);

	// adjust the current directory to take into account the new working dir
	String dir = m_exportInfo.getDirectory();
	if (!PuString.isEmpty(dir) && dir.startsWith(m_workingDir)) {
		m_relativeDir = getRelativeDir(dir, m_workingDir);
	} else {
		String fullDir = m_workingDir;
		if (!PuString.isEmpty(m_relativeDir))
			fullDir += m_relativeDir;
		m_exportInfo.setDirectory(fullDir);
		PsPanel.setText(m_tModelName,
						 m_exportInfo.getDirectory()+m_exportInfo.getBaseFileName());
	}

} else if (source == m_tModelName) {
	// user entered new modelname
	String modelName = m_tModelName.getText();
	if (PuString.isEmpty(modelName))
		return;
	// Unchanged text is skipped; this happens each time the field merely loses focus.
	if (modelName.equals(m_exportInfo.getDirectory()+m_exportInfo.getBaseFileName()))
		return;
	String dir = PsUtil.getFilePath(modelName);
	dir = PsUtil.assureFileSeparator(dir, true);
	
	// A directory outside the working directory clears the relative part, and the
	// working-directory text field then shows that directory.
	if (!PuString.isEmpty(dir) && dir.startsWith(m_workingDir)) {
		m_relativeDir = getRelativeDir(dir, m_workingDir);
	} else {
		m_relativeDir = null;
		PsPanel.setText(m_tWorkingDir, dir);
	}
	m_exportInfo.setDirectory(dir);
	m_exportInfo.setBaseFileName(PsUtil.getFileBaseName(modelName));
	
} else if (source == m_bSelect) {
	PsDebug.notify("select a file");
	PgFileDialog fd = new PgFileDialog(PsConfig.getFrame(),
									   PsConfig.getMessage(58056), FileDialog.SAVE);
	String dir = m_exportInfo.getDirectory();
	String fileName = m_exportInfo.getBaseFileName();
	// The dialog's initial file name is the base name with m_ext, or with ".*" when no extension
	// is set.
	if (m_ext != null) {
		// show only files with extension
		fd.setFile(fileName+"."+m_ext);
	} else {
		fd.setFile(fileName+".*");
	}

	// The dialog opens in the export directory, or in the working directory when none is set.
	if (!PuString.isEmpty(dir)) {
		fd.setDirectory(dir);
	} else {
		fd.setDirectory(m_workingDir);
	}

	// show the filedialog
	fd.show();

	// return if no file was selected
	if (!fd.isFileSelected())
		return;

	// make the selected directory the current dir
	dir = fd.getDirectory();
	dir = PsUtil.assureFileSeparator(dir, true);

	// Same working-directory bookkeeping as for a typed model name, then the chosen directory and
	// base name are stored and shown.
	if (!PuString.isEmpty(dir) && dir.startsWith(m_workingDir)) {
		m_relativeDir = getRelativeDir(dir, m_workingDir);
	} else {
		m_relativeDir = null;
		PsPanel.setText(m_tWorkingDir, dir);
	}

	m_exportInfo.setDirectory(dir);
	m_exportInfo.setBaseFileName(PsUtil.getFileBaseName(fd.getFile()));
	PsPanel.setText(m_tModelName,
					 dir+m_exportInfo.getBaseFileName());

	} else if (source == m_bAuthor) {
        // A new PsAuthorInfo is created when the model has none; it is stored only if the dialog
        // ends with user action 4.
        PsAuthorInfo authors = m_exportInfo.getAuthorInfo();
        if (authors == null) {
            authors = new PsAuthorInfo();
        }
        authors.setEnabledLoading(true);
        authors.setProfession(PsConfig.getMessage(54339));
        PsAuthorInfo_IP authorIP = (PsAuthorInfo_IP) authors.getInfoPanel();
        PsDialog dialog = new PsDialog(PsConfig.getFrame(), authorIP.getDialogTitle(), true);
        dialog.setLayout(new BorderLayout());
		PsPanel pNotice = PjWorkshop_Dialog.createNotice(authorIP.getNotice());
		if (pNotice != null) {
			dialog.add(pNotice, BorderLayout.NORTH);
		}
        dialog.add(authorIP, BorderLayout.CENTER);
		dialog.add(dialog.getBottomButtons(authorIP.getDialogButtons()), BorderLayout.SOUTH);
        dialog.addActionListener(authorIP);
		dialog.setLocation(50, 50);
        dialog.setSize(authorIP.getDialogSize());
		// The dialog is modal, so setVisible blocks until it closes and getUserAction can be read
		// right after.
		dialog.setVisible(true);

        // get reactions of dialog
        if (dialog.getUserAction() == 4) {
            authors.removeInspector("Info");
            m_exportInfo.setAuthorInfo(authors);
        }
    } else if (source == m_bDescription) {
        PsGeometryInfo description = m_exportInfo.getGeometryInfo();
        if (description == null) {
            description = new PsGeometryInfo();
        }
        // In modes 1 and 2 an empty software entry is prefilled with the program name and version.
        if ((m_exportInfo.getMode() == 1 ||
             m_exportInfo.getMode() == 2) && PuString.isEmpty(description.getSoftware())) {
            description.setSoftware(PsConfig.getProgramAndVersion());
        }
        description.setDetailTextOnly(true);
        PsGeometryInfo_IP descriptionIP =
			(PsGeometryInfo_IP) description.getInfoPanel();

        PsDialog dialog =
			new PsDialog(PsConfig.getFrame(), descriptionIP.getDialogTitle(), true);

		dialog.setLayout(new BorderLayout());
		PsPanel pNotice = PjWorkshop_Dialog.createNotice(descriptionIP.getNotice());
		if (pNotice != null) {
			dialog.add(pNotice, BorderLayout.NORTH);
		}
		dialog.add(descriptionIP, BorderLayout.CENTER);
		dialog.add(dialog.getBottomButtons(descriptionIP.getDialogButtons()), BorderLayout.SOUTH);
		dialog.setLocation(50, 50);
        dialog.setSize(descriptionIP.getDialogSize());

        dialog.setVisible(true);

        // get reactions of dialog
        if (dialog.getUserAction() == 4) {
			// This dialog has no action listener registered for its panel, so accept() is called
			// explicitly before the description is stored.
			descriptionIP.accept();
            description.removeInspector("Info");
            m_exportInfo.setGeometryInfo(description);
        }
    } else if (source == m_bConfigJVZ) {
        // Without a JVZ configuration on the model, the button only logs a warning.
        PsJvzConfig jvzConfig = m_exportInfo.getJvzConfig();
        if (jvzConfig == null) {
			PsDebug.warning("missing jvzConfig in m_exportInfo.");
            return;
        }
        PsJvzConfig_IP jvzConfigIP =
			(PsJvzConfig_IP) jvzConfig.getInfoPanel();

        PsDialog dialog =
			new PsDialog(PsConfig.getFrame(), jvzConfigIP.getDialogTitle(), true);

        dialog.setLayout(new BorderLayout());
		PsPanel pNotice = PjWorkshop_Dialog.createNotice(jvzConfigIP.getNotice());
		if (pNotice != null) {
			dialog.add(pNotice, BorderLayout.NORTH);
		}
        dialog.add(jvzConfigIP, BorderLayout.CENTER);
		dialog.add(dialog.getBottomButtons(jvzConfigIP.getDialogButtons()), BorderLayout.SOUTH);
        dialog.addActionListener(jvzConfigIP);
	    dialog.setLocation(50, 50);
        dialog.setSize(jvzConfigIP.getDialogSize());

        dialog.setVisible(true);

        // get reactions of dialog
        if (dialog.getUserAction() == 4) {
            jvzConfig.removeInspector("Info");
            m_exportInfo.setJvzConfig(jvzConfig);
        }
    } else if (event.getID() == 4) {
        // validate and apply the user input
        if (ok()) {
			super.actionPerformed(event);
		}
	} else if (event.getID() == 1) {
		// reset current dir to original save dir
		m_exportInfo.setDirectory(m_saveDir);
		m_exportInfo.setBaseFileName(m_saveFile);
		super.actionPerformed(event);
	} else if (event.getID() == 8) {
		// reset current dir to original save dir
		m_exportInfo.setDirectory(m_saveDir);
		m_exportInfo.setBaseFileName(m_saveFile);
		update(m_exportInfo);
	} else if (source == m_pDirSelector) {
		// The action command carries the chosen preset directory; the branch then adjusts the
		// export directory just as for a typed working directory.
		String actionCmd = event.getActionCommand();
		m_workingDir = actionCmd;
		m_workingDir = PsUtil.assureFileSeparator(m_workingDir, true);
		PsPanel.setText(m_tWorkingDir, m_workingDir);

		// adjust the current directory to take into account the new working dir
		String dir = m_exportInfo.getDirectory();
		if (!PuString.isEmpty(dir) && dir.startsWith(m_workingDir)) {
			m_relativeDir = getRelativeDir(dir, m_workingDir);
		} else {
			String fullDir = m_workingDir;
			if (!PuString.isEmpty(m_relativeDir))
				fullDir += m_relativeDir;
			m_exportInfo.setDirectory(fullDir);
			PsPanel.setText(m_tModelName,
							 m_exportInfo.getDirectory()+m_exportInfo.getBaseFileName());
		}
	} else {
		super.actionPerformed(event);
	}
}

	/**
	 * This method can handle state changes of selections.
	 */
	public void itemStateChanged(ItemEvent event) {
		PsDebug.notify("entered");
        if (m_exportInfo == null) return;
		Object source = event.getSource();

		// Events without a source are logged and dropped.
		if (source == null) {
			PsDebug.warning("missing source of itemChanged event");
			return;
		}

		if (m_cConfig == source) {
			// user enabled or disabled dependency to current display
			boolean bUseDisp = m_cConfig.getState();
			
			m_cImageType.setEnabled(!bUseDisp);
			m_lWidth.setEnabled(!bUseDisp);
			m_tWidth.setEnabled(!bUseDisp);
			m_tHeight.setEnabled(!bUseDisp);

			if (bUseDisp) {
				PvViewerIf viewer = m_exportInfo.getViewer();
				PvDisplayIf disp = viewer.getDisplay();

				m_exportInfo.setImageType(-1);
				PsPanel.setText(m_tWidth, String.valueOf(disp.getSize().width));
				PsPanel.setText(m_tHeight, String.valueOf(disp.getSize().height));
			} else {
				m_exportInfo.setImageType(m_cImageType.getSelectedIndex());
				PsPanel.setText(m_tWidth, String.valueOf(PsExportInfo.m_imageWidth));
				PsPanel.setText(m_tHeight, String.valueOf(PsExportInfo.m_imageHeight));
			}
			PsPanel.setText(m_tSuffix, m_exportInfo.getImageSuffix());
			return;
		} else if (m_cImageType == source) {
			// user selected another image type
			m_exportInfo.setImageType(m_cImageType.getSelectedIndex());
			PsPanel.setText(m_tWidth, String.valueOf(PsExportInfo.m_imageWidth));
			PsPanel.setText(m_tHeight, String.valueOf(PsExportInfo.m_imageHeight));
			PsPanel.setText(m_tSuffix, m_exportInfo.getImageSuffix());
			return;
		} else if (m_cVectorFieldImages == source) {
			// Written straight to the model, unlike the format checkboxes, which are collected
			// only in ok().
			m_exportInfo.m_bSaveEachVectorfield = m_cVectorFieldImages.getState();
        } else {
			// Only geometry slots 3 and 4 have dependent controls; other checkboxes are read later
			// by ok().
			for (int i = 0; i < m_numOfferedGeomFormats; i++) {
				// adjust dependent controls if one of the formats 3 or 4 changed
				if (m_cCheck[i] == source) {
					if (i == 3 || i == 4) {
						setEnabledJVXZ(m_cCheck[3].getState(), m_cCheck[4].getState());
						return;
					}
				}
			}
		}
	}
	
	/**
	 * The JVZ button follows bJVZ alone. The data fields and the author and description buttons
	 * are enabled when either flag is set.
	 */
	private void setEnabledJVXZ(boolean bJVX, boolean bJVZ) {
		PsPanel.setEnabled(m_bConfigJVZ, bJVZ);

		boolean flag = (bJVX || bJVZ);
		PsPanel.setEnabled(m_pCheckData, flag);
		for (int i = 0; i < m_numOfferedDataFields; i++) {
			PsPanel.setEnabled(m_cDataCheck[i], flag);
		}
		m_bAuthor.setEnabled(flag);
		m_bDescription.setEnabled(flag);
	}

	/**
	 * With flag true, every format slot except 1, 5 and 11 is disabled, including the display
	 * slot. The image type is forced to PsExportInfo.m_valImageSize, and slots 3, 20 and
	 * PsExportInfo.m_valImageFormat are checked. With flag false, those slots are only re-enabled.
	 */
	private void setEnabledVAL(boolean flag) {
		for (int i = 0; i < m_numOfferedFormats; i++) {
			if (i == 1
				|| i == 5
				|| i == 11
				) {
				continue;
			} else {
				PsPanel.setEnabled(m_cCheck[i], !flag);
			}
		}
		PsPanel.setEnabled(m_pCheckImage, !flag);
		if (flag) {
			m_exportInfo.setImageType(PsExportInfo.m_valImageSize);
			m_cImageType.select(PsExportInfo.m_valImageSize);
			PsPanel.setText(m_tWidth, String.valueOf(PsExportInfo.m_imageWidth));
			PsPanel.setText(m_tHeight, String.valueOf(PsExportInfo.m_imageHeight));
			PsPanel.setText(m_tSuffix, m_exportInfo.getImageSuffix());

			PsPanel.setState(m_cCheck[3], flag);
			PsPanel.setState(m_cCheck[20], flag);
			PsPanel.setState(m_cCheck[PsExportInfo.m_valImageFormat], flag);
			setEnabledJVXZ(flag, flag);
		}
	}
	
	/**
	 * Copies the widget state into the model and returns false only when a typed width or height
	 * is rejected. In that case nothing at all has been written yet.
	 */
	private boolean ok() {
		// user pressed ok button, change model properties from gui's state
		boolean bConfig = !m_cConfig.getState();
		// Sizes are checked only in configured mode; an empty field keeps the current shared size.
		if (bConfig) {
			int width = PsExportInfo.m_imageWidth;
			int height = PsExportInfo.m_imageHeight;
			String tWidth = m_tWidth.getText();
			if (!PuString.isEmpty(tWidth)) {
				try {
					width = Integer.parseInt(tWidth);
				} catch (NumberFormatException e) {
					PsDebug.warning("width has wrong format = "+tWidth);
					PsPanel.setText(m_tWidth, String.valueOf(PsExportInfo.m_imageWidth));
					return false;
				}
				// Width must lie in 1 to 5120 and height in 1 to 4096. For example, "6000" as
				// width resets the field to the stored width and rejects the whole dialog.
				if (width < 1 || width > 5120) {
					PsPanel.setText(m_tWidth, String.valueOf(PsExportInfo.m_imageWidth));
					PsDebug.warning("width out of range [1,5120], resetted.");
					return false;
				}
			}
			String tHeight = m_tHeight.getText();
			if (!PuString.isEmpty(tHeight)) {
				try {
					height = Integer.parseInt(tHeight);
				} catch (NumberFormatException e) {
					PsDebug.warning("height has wrong format = "+tHeight);
					PsPanel.setText(m_tHeight, String.valueOf(PsExportInfo.m_imageHeight));
					return false;
				}
				if (height < 1 || height > 4096) {
					PsPanel.setText(m_tHeight, String.valueOf(PsExportInfo.m_imageHeight));
					PsDebug.warning("height out of range [1,4096], resetted.");
					return false;
				}
			}
			// These are static fields, so the new size applies to every PsExportInfo, not just
			// this model.
			PsExportInfo.m_imageWidth = width;
			PsExportInfo.m_imageHeight = height;
		}

		// The working directory is remembered in slot 5 for mode 1 and slot 6 for mode 2. The
		// export directory always goes to slot 7, which getWorkingDir reads back outside those
		// modes.
		if (m_exportInfo.getMode() == 1) {
			PsJavaView.setDirectory(5, m_workingDir);
		} else if (m_exportInfo.getMode() == 2) {
			PsJavaView.setDirectory(6, m_workingDir);
		}
		PsJavaView.setDirectory(7, m_exportInfo.getDirectory());

		if (PuString.isEmpty(m_ext)) {
			m_ext = "jvx";
		}
		// The remembered file name is the base name plus m_ext, for example "scene" becomes
		// "scene.jvx" when no extension was set.
		PsJavaView.setFileName(7, m_exportInfo.getBaseFileName()+"."+m_ext);

		m_exportInfo.m_sceneTitle = m_tSceneTitle.getText();

		if (m_gSelectGeom.getSelectedCheckbox() == m_cSelectAll) {
			PsExportInfo.m_selectGeom = PsExportInfo.GEOM_SAVE_ALL;
		} else if (m_gSelectGeom.getSelectedCheckbox() == m_cSelectVisible) {
			PsExportInfo.m_selectGeom = PsExportInfo.GEOM_SAVE_VISIBLE;
		} else if (m_gSelectGeom.getSelectedCheckbox() == m_cSelectSelected) {
			PsExportInfo.m_selectGeom = PsExportInfo.GEOM_SAVE_SELECTED;
		}
		m_exportInfo.setEnabledCompress(m_cCompress.getState());
		m_exportInfo.setEnabledSaveAsFloat(m_cFloat.getState());

	// The checkboxes are counted first to size the array exactly, then their positions are
	// collected. For example, checked slots 0, 3 and 13 give {0, 3, 13}.
	if (m_cCheck != null) {
		// get specified formats from user selection
		m_numSelectedFormats = 0;
		for (int i = 0; i < m_numOfferedFormats; i++) {
			if (m_cCheck[i].getState()) {
				m_numSelectedFormats++;
			}
		}
		int selectedFormat[] = new int[m_numSelectedFormats];

		// collect the indices of the selected formats
		int ind = 0;
		for (int i = 0; i < m_numOfferedFormats; i++) {
			if (m_cCheck[i].getState()) {
				selectedFormat[ind++] = i;
			}
		}
		m_exportInfo.setExportedFiles(selectedFormat);
	}

	// Same two-pass collection for data fields; the stored values are positions in m_cDataCheck,
	// which update reads back as indices.
	if (m_cDataCheck != null) {
		// get specified fields from user selection
		m_numSelectedFields = 0;
		for (int i = 0; i < m_numOfferedDataFields; i++) {
			if (m_cDataCheck[i].getState()) {
				m_numSelectedFields++;
			}
		}
		int selectedFields[] = new int[m_numSelectedFields];

		// collect the indices of the selected fields
		int ind = 0;
		for (int i = 0; i < m_numOfferedDataFields; i++) {
			if (m_cDataCheck[i].getState()) {
				selectedFields[ind++] = i;
			}
		}
		m_exportInfo.setExportedDataFields(selectedFields);
	}
	
	m_exportInfo.setImageSuffix(m_tSuffix.getText());
	// The checkbox means "use display", so the stored flag is its inverse.
	m_exportInfo.setEnabledConfigDisplay(bConfig);
	return true;
}

///////////////////////////////////////////////////////////////////////////////
// FocusListener implementation //
//////////////////////////////////
/**
 * Invoked when a component gains the keyboard focus.
 */
public void focusGained(FocusEvent e) {
}

/**
 * Invoked when a component loses the keyboard focus.
 */
public void focusLost(FocusEvent e) {
	// The focus event's source is kept, so the text-field branches of actionPerformed handle it
	// before any event-id test; its id is the focus event's id.
	ActionEvent aEvent = new ActionEvent(e.getSource(), e.getID(), "focus lost");
	actionPerformed(aEvent);
}
}
