/*
 * Builds an AWT panel for editing the application settings held by PsJavaView: a title, the author
 * info, eleven file-name fields and eight option checkboxes. The constructor creates the labels
 * and text fields, and init lays them out inside a scroll pane. setParent binds the panel to its
 * PsJavaView record and embeds the author panel. update copies the record's values into the
 * widgets, and actionPerformed writes them back into PsJavaView's static settings, optionally
 * loading or saving a resource file first. setParent must run before update or actionPerformed,
 * because both read m_rsrcInfo.
 */
package jv.rsrc;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.loader.PgFileDialog;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.object.PsUtil;
import jv.velroLin.PsMultiLineLabel;
import jv.velroLin.PsSlotLayout;

/**
* Panel: Info Panel of JavaView application viewer.
* It has fields to edit and view the application properties.
*/

final public class PsJavaView_IP extends PsPanel implements ActionListener {


  /**
   * Bound record, set in setParent; while it is null, update only warns and returns false.
   */
  protected PsJavaView m_rsrcInfo;
  protected TextField m_tTitle;
  protected PsPanel m_pAuthor;
  /**
   * Set only in setParent, and only when PsJavaView has author info; accept and update go through
   * it.
   */
  protected PsAuthorInfo_IP m_authorIP;
  protected Checkbox m_cWorkshopBackup;
  protected Checkbox m_cAutoIdentify;
  protected Checkbox m_cAutoNeighbour;
  protected Checkbox m_cAutoNormals;
  protected Checkbox m_cInstanceSharing;
  protected Checkbox m_cLargeModel;
  protected Checkbox m_cOnlyVertices;
  protected Checkbox m_cOnlyEvery100thVertex;
  /**
   * Parallel arrays whose index i is the file index passed to PsJavaView.getFullFileName and
   * setFullFileName, so both must keep exactly eleven entries.
   */
  protected Label[]  m_lInfo;
  protected TextField[] m_tInfo;


/**
* Constructor expects no argument.
*/

public PsJavaView_IP() {
  
  m_lInfo = new Label[11];
  m_tInfo = new TextField[11];
  m_lInfo[0] = new Label(PsConfig.getMessage(24392));
  m_lInfo[1] = new Label(PsConfig.getMessage(24333));
  m_lInfo[2] = new Label(PsConfig.getMessage(24393));
  m_lInfo[3] = new Label(PsConfig.getMessage(24394));
  m_lInfo[4] = new Label(PsConfig.getMessage(true, 24000, "Models"));
  m_lInfo[5] = new Label(PsConfig.getMessage(true, 24000, "Bugs"));
  m_lInfo[6] = new Label(PsConfig.getMessage(true, 24000, "Validate"));
  m_lInfo[7] = new Label(PsConfig.getMessage(24262));
  m_lInfo[8] = new Label(PsConfig.getMessage(24088));
  m_lInfo[9] = new Label(PsConfig.getMessage(true, 24000, "Loaders"));
  m_lInfo[10] = new Label(PsConfig.getMessage(true, 24000, "Menu"));
  for (int i=10; i>=0; i--) {
    m_tInfo[i] = new TextField();
  }
  // Only field 3 listens, so pressing Enter there re-bases the directories of fields 7 and 8 in
  // actionPerformed.
  m_tInfo[3].addActionListener(this);
  
	// init builds m_pAuthor, which setParent fills, so construction must finish before setParent
	// is called.
	if(getClass() == PsJavaView_IP.class)
		init();
}
	
public void init() {
	super.init();
  setLayout(new BorderLayout());
  setInsetSize(3);
  Label tHeader  = new Label(PsConfig.getMessage(24331), Label.CENTER);
  tHeader.setFont(PsConfig.getFont(3));
  add(tHeader, BorderLayout.NORTH);
  ScrollPane pane = new ScrollPane();
  // Sections are added in display order: notice, title, author, preference directories, workshop
  // files, switches.
  PsPanel pMain = new PsPanel(new PsStackLayout(3));
  pMain.setInsetSize(15);
    PsPanel pNotice = new PsPanel();
    pNotice.setInsetSize(10);
    pNotice.setBorderType(3);
    pNotice.add(new PsMultiLineLabel(getNotice()));
    pMain.add(pNotice);
    PsPanel pTitle = new PsPanel(new PsSlotLayout(5));
      Label lTitle = new Label(PsConfig.getMessage(24332));
      lTitle.setFont(PsConfig.getFont(3));
      pTitle.add("1", lTitle);
      m_tTitle = new TextField();
      pTitle.add("4", m_tTitle);
    pMain.add(pTitle);
    // Left empty here; setParent inserts the author panel once a record is bound.
    m_pAuthor = new PsPanel(new BorderLayout());
    pMain.add(m_pAuthor);
    PsPanel pPref = new PsPanel(new PsSlotLayout(5));
    Panel pLeft = new Panel(new BorderLayout());
    Label lPref = new Label(PsConfig.getMessage(24395));
    lPref.setFont(PsConfig.getFont(3));
    pLeft.add(lPref, BorderLayout.NORTH);
    pPref.add("1", pLeft);
    PsPanel pRight = new PsPanel(new PsStackLayout(1));
    // Indices 0 to 2 are shown disabled, yet accepting still writes their text back through
    // setFullFileName.
    for (int i=0; i<3; i++) {
      PsPanel pPrefDir = new PsPanel(new PsSlotLayout(5));
      pPrefDir.add("1", m_lInfo[i]);
      pPrefDir.add("4", m_tInfo[i]);
      m_lInfo[i].setEnabled(false);
      m_tInfo[i].setEnabled(false);
      pRight.add(pPrefDir);
    }
    pPref.add("4", pRight);
    pMain.add(pPref);
    PsPanel pWork = new PsPanel(new PsSlotLayout(5));
    Panel pLeft1 = new Panel(new BorderLayout());
    Label lPref1 = new Label(PsConfig.getMessage(24396));
    lPref1.setFont(PsConfig.getFont(3));
    pLeft1.add(lPref1, BorderLayout.NORTH);
    pWork.add("1", pLeft1);
    PsPanel pRight1 = new PsPanel(new PsStackLayout(1));
    // Indices 3 to 10 stay editable and form the workshop group.
    for (int i=3; i<11; i++) {
      PsPanel pWorkDir = new PsPanel(new PsSlotLayout(5));
      pWorkDir.add("1", m_lInfo[i]);
      pWorkDir.add("4", m_tInfo[i]);
      pRight1.add(pWorkDir);
    }
    pWork.add("4", pRight1);
    pMain.add(pWork);
    PsPanel pSwitch = new PsPanel(new PsSlotLayout(5));
    Panel pLeft2 = new Panel(new BorderLayout());
    Label lPref2 = new Label(PsConfig.getMessage(24397));
    lPref2.setFont(PsConfig.getFont(3));
    pLeft2.add(lPref2, BorderLayout.NORTH);
    pSwitch.add("1", pLeft2);
    // A 3 by 3 grid holding eight checkboxes, so one cell stays empty.
    PsPanel pRight2 = new PsPanel(new GridLayout(3, 3));
    m_cAutoIdentify = new Checkbox(PsConfig.getMessage(true, 24000, "Auto Identify"));
    pRight2.add(m_cAutoIdentify);
    m_cAutoNeighbour = new Checkbox(PsConfig.getMessage(true, 24000, "Auto Neighbour"));
    pRight2.add(m_cAutoNeighbour);
    m_cAutoNormals = new Checkbox(PsConfig.getMessage(true, 24000, "Auto Normals"));
    pRight2.add(m_cAutoNormals);
    m_cWorkshopBackup = new Checkbox(PsConfig.getMessage(24398));
    pRight2.add(m_cWorkshopBackup);
    m_cInstanceSharing = new Checkbox(PsConfig.getMessage(true, 24000, "Instance Sharing"));
    pRight2.add(m_cInstanceSharing);
    m_cLargeModel = new Checkbox(PsConfig.getMessage(true, 24000, "Large Model"));
    pRight2.add(m_cLargeModel);
    m_cOnlyVertices = new Checkbox(PsConfig.getMessage(true, 24000, "Only Vertices"));
    pRight2.add(m_cOnlyVertices);
    m_cOnlyEvery100thVertex = new Checkbox(PsConfig.getMessage(true, 24000, "Only Every 100th"));
    pRight2.add(m_cOnlyEvery100thVertex);
    pSwitch.add("4", pRight2);
  pMain.add(pSwitch);
  pane.add(pMain);
  add(pane, BorderLayout.CENTER);
}


/**
 * @return notice string.
 */
public String getNotice() {
  String notice = PsConfig.getMessage(28014);
  return notice;
}


public String getDialogTitle() {
  return PsConfig.getMessage(28015);
}


 /** Get dialog size.
	*/
public Dimension getDialogSize() {
	return new Dimension(780, 600);
}


 /** Get the combination of buttons shown in the dialog.
	*/
public int getDialogButtons() {
	return 165;
}


/**
 * When true, an event with id 1 clears PsJavaView's author info before the dialogs are removed.
 */
private boolean m_bTemp = false;
/**
* Specify the parent of this IP.
* Fetch the parent and update this IP from it.
*/

public void setParent(PsUpdateIf rsrcInfo) {
  
  super.setParent(rsrcInfo);
  m_rsrcInfo = (PsJavaView)rsrcInfo;
  // With a null parent the method warns and returns, leaving the author area unchanged.
  if (m_rsrcInfo == null) {
    PsDebug.warning("missing resource");
    return;
  }
  // Clearing first keeps repeated setParent calls from stacking several author panels.
  m_pAuthor.removeAll();
  PsAuthorInfo authorInfo = PsJavaView.getAuthorInfo();
  if (authorInfo != null) {
    m_authorIP = (PsAuthorInfo_IP)authorInfo.getInfoPanel();
    m_pAuthor.add(m_authorIP);
  }
  // Re-lays out the author area after its child has been replaced.
  m_pAuthor.validate();
}


/**
* Update the Panel.
* Display the current data of the associated application record.
*/
public boolean update(Object object) {
  
  if (m_rsrcInfo == null) {
    PsDebug.warning("missing resource");
    return false;
  }
  // Only the bound record is displayed here; any other object is handed to PsPanel.update.
  if (object == m_rsrcInfo) {
    setText(m_tTitle, m_rsrcInfo.getTitle());
    PsAuthorInfo authorInfo = PsJavaView.getAuthorInfo();
    if (authorInfo != null) 
      m_authorIP.update(authorInfo);
    // Each of the eleven fields shows the full file name stored under its index.
    for (int i=0; i<11; i++) {
      setText(m_tInfo[i], PsJavaView.getFullFileName(i));
    }
    setState(m_cWorkshopBackup, PsJavaView.isEnabledWorkshopBackup());
    setState(m_cAutoIdentify, PsJavaView.m_bAutoIdentify);
    setState(m_cAutoNeighbour, PsJavaView.m_bAutoNeighbour);
    setState(m_cAutoNormals, PsJavaView.m_bAutoNormals);
    setState(m_cInstanceSharing, PsJavaView.m_bInstanceSharing);
    setState(m_cLargeModel, PsJavaView.m_bLargeModel);
    setState(m_cOnlyVertices, PsJavaView.m_bOnlyVertices);
    setState(m_cOnlyEvery100thVertex, PsJavaView.m_bFilterVertices);
    return true;
  } else {
    return super.update(object);
  }
}


/**
* Callback action of changes.
*/
public void actionPerformed(ActionEvent w) {

  Object source = w.getSource();
  // Enter in field 3: a directory ending in the file separator replaces the directory part of
  // fields 7 and 8. For example, if field 3 is "/work/" and getFileName yields "a.jvx" from field
  // 7, field 7 becomes "/work/a.jvx".
  if (m_tInfo!=null && source==m_tInfo[3]) {
     String text = m_tInfo[3].getText();
     // Empty text, or text without a trailing separator such as "/work", leaves fields 7 and 8
     // unchanged.
     if (PuString.isEmpty(text))
       return;
     if (!text.endsWith(String.valueOf(PsConfig.getFileSeparator())))
       return;
          // adjust other text fields
     String fileName = m_tInfo[7].getText();
     fileName = PsUtil.getFileName(fileName);
     setText(m_tInfo[7], text+fileName);
     fileName = m_tInfo[8].getText();
     fileName = PsUtil.getFileName(fileName);
     setText(m_tInfo[8], text+fileName);
     return;
  } 
  // The event id selects the action: 128 loads a resource file, 4 and 32 apply the widget values,
  // 32 also saves, and 4 and 1 close the dialogs.
  int id = w.getID();
if (id == 128) {
    // open file dialog to select resource file name
  PgFileDialog fd = new PgFileDialog(PsConfig.getFrame(),
    PsConfig.getMessage(24391), FileDialog.LOAD);
  // File index 2 holds the resource file, so the dialog starts at its current directory and name.
  fd.setDirectory(PsJavaView.getDirectory(2));
  fd.setFile(PsJavaView.getFileName(2));
  fd.show();
  if (!fd.isFileSelected()) 
    return;
  String rsrcFile = fd.getDirectory()+fd.getFile();
  // Only a successful read records the new path under index 2 and refreshes the record by passing
  // it to its own update.
  if (PsJavaView.read(rsrcFile)) {
    PsJavaView.setFullFileName(2, rsrcFile);
    m_rsrcInfo.update(m_rsrcInfo);
  }
  return;
} else if (id == 1) {
  if (m_bTemp) {
    PsJavaView.setAuthorInfo(null);
  }
}
  // The author panel accepts first, then the title, the file names and the static flags are
  // overwritten from the widgets.
  if ((id==4) || (id==32)) {
    // accept modifications
      // call author info accept
    if (m_authorIP != null)
      m_authorIP.accept();
      // refresh title
    m_rsrcInfo.setTitle(m_tTitle.getText());
      // refresh file names
    for (int i=0; i<11; i++) {
      // The text is stored as typed, so an edited field replaces the stored path even when it is
      // empty.
      PsJavaView.setFullFileName(i, m_tInfo[i].getText());
    }
    PsJavaView.setEnabledWorkshopBackup(m_cWorkshopBackup.getState());
    PsJavaView.m_bAutoIdentify = m_cAutoIdentify.getState();
    PsJavaView.m_bAutoNeighbour = m_cAutoNeighbour.getState();
    PsJavaView.m_bAutoNormals = m_cAutoNormals.getState();
    PsJavaView.m_bInstanceSharing = m_cInstanceSharing.getState();
    PsJavaView.m_bLargeModel = m_cLargeModel.getState();
    PsJavaView.m_bOnlyVertices = m_cOnlyVertices.getState();
    PsJavaView.m_bFilterVertices = m_cOnlyEvery100thVertex.getState();
     
    // After applying, id 32 asks for a save path and returns without closing the dialogs;
    // cancelling the save keeps the applied settings.
    if (id == 32) {
        // open file dialog to save resource file name
      PgFileDialog fd = new PgFileDialog(PsConfig.getFrame(),
        PsConfig.getMessage(24108), FileDialog.SAVE);
      fd.setFile(PsJavaView.getFileName(2));
      fd.setDirectory(PsJavaView.getDirectory(2));
      fd.show();
      if (!fd.isFileSelected()) 
        return;
      String rsrcFile = fd.getDirectory()+fd.getFile();
      // Index 2 is updated only when writing succeeds.
      if (PsJavaView.write(rsrcFile)) {
        PsJavaView.setFullFileName(2, rsrcFile);
      }
      return;
    }
  }
  // Ids 4 and 1 go on to close the dialogs; any other id stops here.
  if ((id != 4) && (id != 1))
    return;
    // remove dialog of author info
  PsAuthorInfo authorInfo = PsJavaView.getAuthorInfo();
  if (authorInfo != null) {
    // The author info dialog is removed before this panel's own dialog.
    authorInfo.removeInspector("Info");
  }
    // remove own dialog
  m_rsrcInfo.removeInspector("Info"); 
}

}
