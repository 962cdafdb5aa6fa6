/*
 * Edits a PsModelInfo record (title, model name, file list, bibliographic references, file
 * comment) in a scrolling form and writes it back on request. The constructor creates fixed banks
 * of widgets: 10 reference rows and 20 file rows, each held as parallel arrays indexed by row.
 * init() lays them out, and setParent() binds the model and embeds the author and geometry
 * inspectors. update() fills the widgets from the model. The item and text listeners keep
 * generated file names in step with the model name, usage and format. actionPerformed() copies
 * everything back, compacts the rows, shows the XML export dialog and may ask the viewer to write
 * the checked files.
 */
package jvx.rsrc;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import jv.loader.PgExport_Dialog;
import jv.loader.PgFileDialog;
import jv.loader.PsXmlLoader;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.object.PsViewerIf;
import jv.velroLin.PsSlotLayout;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsAuthorInfo_IP;
import jv.rsrc.PsGeometryInfo;
import jv.rsrc.PsGeometryInfo_IP;
import jv.rsrc.PsXmlSrc;

import jvx.project.PjWorkshop_IP;

/**
 * PsModelInfo inspector is for displaying the model information.
 */
public final class PsModelInfo_IP extends PjWorkshop_IP
						 implements ItemListener, TextListener {
                                    
  /**
   * Model being edited, set only by setParent. Every listener and update() returns early while it
   * is null.
   */
  protected PsModelInfo     m_modelInfo;
  protected ScrollPane      m_pane;
  /**
   * Vertical stack inside the scroll pane that holds every section of the form, from the advice
   * line down to the advice panel.
   */
  protected PsPanel         p;
  
  protected Panel           m_pTitle;
  /**
   * The author and description containers start empty. setParent fills them with the inspectors of
   * the model's author and geometry info.
   */
  protected Panel           m_pAuthor;
  protected Panel           m_pDescription;
  
  protected Label           m_lTitle;
  protected TextField       m_tTitle;

  protected Label           m_lLiterature;
  protected Label           m_lReferenceType;
  /**
   * Reference row i uses m_cReferenceType[i] together with m_tReference[i]. Both arrays have
   * length 10, matching the loops in update, itemStateChanged and copyReferences.
   */
  protected Choice[]        m_cReferenceType;
  protected Label           m_lReference;
  protected TextArea[]      m_tReference;
  
  protected Label           m_lFiles;
  protected Label           m_lModelName;
  protected TextField       m_tModelName;
  protected Label           m_lAutoGen;
  /**
   * The file-row arrays all have length 20, and index i in each refers to the same visual row
   * across the usage, name, format, size and auto-generate columns.
   */
  protected Checkbox[]      m_cAutoGen;
  protected Label           m_lUsage;
  protected Choice[]        m_cUsage;
  protected Label           m_lFileName;
  protected TextField[]     m_tFileName;
  protected Label           m_lFileFormat;
  protected Choice[]        m_cFileFormat;
  protected Label           m_lFileSize;
  protected TextField[]     m_tFileSize;
  protected Label           m_lFileComment;
  protected TextArea        m_tFileComment;
  
  protected Label           m_lAdvice;
  
  protected Label           m_lTemplate;
  protected TextField       m_tTemplate;
  protected Button          m_bBrowse;

  /**
   * Used both as the width and height stored for Preview and Image entries and as the width passed
   * to image exports, whose height argument is -1.
   */
  private final static int PREVIEW_WIDTH = 240;

/**
 * Creates the inspector for the model information and its widgets.
 */
public PsModelInfo_IP() {
  // Widgets are created before init() runs, because init() only arranges existing fields and would
  // add nulls otherwise.
  super();
  setLayout(new BorderLayout());
	this.m_lTitle = new Label(PsConfig.getMessage(58058));
  this.m_lTitle.setFont(PsConfig.getFont(3));
  this.m_tTitle = new TextField();

  this.m_lModelName = new Label(PsConfig.getMessage(58059));
  this.m_tModelName = new TextField("");
  this.m_tModelName.addTextListener(this);

  this.m_lLiterature = new Label(PsConfig.getMessage(58060));
  this.m_lLiterature.setFont(PsConfig.getFont(3));
  this.m_lReferenceType = new Label(PsConfig.getMessage(58061));
  this.m_cReferenceType = new Choice[10];
  this.m_lReference = new Label(PsConfig.getMessage(58062));
  this.m_tReference = new TextArea[10];
  // Every reference row starts with type "---", which update() and copyReferences treat as an
  // unused row.
  for (int i=0; i<10; i++) {
		this.m_cReferenceType[i] = new Choice();
		this.m_cReferenceType[i].addItem("Article");
		this.m_cReferenceType[i].addItem("Book");
		this.m_cReferenceType[i].addItem("InCollection");
		this.m_cReferenceType[i].addItem("Misc");
		this.m_cReferenceType[i].addItem("URL");
		this.m_cReferenceType[i].addItem("---");
		this.m_cReferenceType[i].select("---");
    this.m_tReference[i] = new TextArea(5, 30);
    this.m_tReference[i].setFont(PsConfig.getFont(1));
	}
  // Listeners are attached after all rows exist. itemStateChanged matches the event source against
  // each row by identity.
  for (int i=0; i<10; i++) {
		this.m_cReferenceType[i].addItemListener(this);
	}
  
  this.m_lFiles = new Label(PsConfig.getMessage(58063));
  this.m_lFiles.setFont(PsConfig.getFont(3));
  this.m_lAutoGen = new Label(PsConfig.getMessage(58064), Label.CENTER);
  this.m_cAutoGen = new Checkbox[20];
  this.m_lUsage = new Label(PsConfig.getMessage(58065));
  this.m_cUsage = new Choice[20];
  this.m_lFileName = new Label(PsConfig.getMessage(58066));
  this.m_tFileName = new TextField[20];
  this.m_lFileFormat = new Label(PsConfig.getMessage(58067));
  this.m_cFileFormat = new Choice[20];
  this.m_lFileSize = new Label(PsConfig.getMessage(58068));
  this.m_tFileSize = new TextField[20];
  // The format list contains "---" twice as a separator. Choice.select("---") picks the first
  // occurrence, the one after POLY.
  for (int i=0; i<20; i++) {
    // The checkbox label is blank so it fits the narrow auto-generate column.
    this.m_cAutoGen[i] = new Checkbox("  ");
    this.m_cUsage[i] = new Choice();
		this.m_cUsage[i].addItem("Master");
		this.m_cUsage[i].addItem("Preview");
		this.m_cUsage[i].addItem("Applet");
		this.m_cUsage[i].addItem("Print");
		this.m_cUsage[i].addItem("Readme");
		this.m_cUsage[i].addItem("Image");
		this.m_cUsage[i].addItem("Original");
		this.m_cUsage[i].addItem("Other");
		this.m_cUsage[i].addItem("---");
		this.m_cUsage[i].select("---");
		this.m_cUsage[i].addItemListener(this);
    this.m_tFileName[i] = new TextField();
    
		this.m_cFileFormat[i] = new Choice();
		this.m_cFileFormat[i].addItem("BYU");
		this.m_cFileFormat[i].addItem("JVX");
		this.m_cFileFormat[i].addItem("OBJ");
		this.m_cFileFormat[i].addItem("POLY");
		this.m_cFileFormat[i].addItem("---");
		this.m_cFileFormat[i].addItem("GIF");
		this.m_cFileFormat[i].addItem("JPG");
		this.m_cFileFormat[i].addItem("EPS");
		this.m_cFileFormat[i].addItem("PS");
		this.m_cFileFormat[i].addItem("---");
		this.m_cFileFormat[i].addItem("FE");
		this.m_cFileFormat[i].addItem("HTML");
		this.m_cFileFormat[i].addItem("MGS");
		this.m_cFileFormat[i].addItem("OFF");
		this.m_cFileFormat[i].addItem("TXT");
		this.m_cFileFormat[i].addItem("WRL");
		this.m_cFileFormat[i].select("---");
		this.m_cFileFormat[i].addItemListener(this);
    this.m_tFileSize[i] = new TextField();
		// Size fields are display-only. Their contents come from the model in update() and are
		// copied back unchanged on commit.
		this.m_tFileSize[i].setEnabled(false);
  }
  // The first three rows are fixed roles: row 0 Master/JVX, row 1 Applet/JVX, row 2 Preview/GIF.
  // Their usage choices are disabled so the user cannot change these roles.
  this.m_cUsage[0].select("Master");
  this.m_cUsage[0].setEnabled(false);
  this.m_cFileFormat[0].select("JVX");
  this.m_cUsage[1].select("Applet");
  this.m_cUsage[1].setEnabled(false);
  this.m_cFileFormat[1].select("JVX");
  this.m_cUsage[2].select("Preview");
  this.m_cUsage[2].setEnabled(false);
  this.m_cFileFormat[2].select("GIF");
    
  this.m_lFileComment = new Label(PsConfig.getMessage(58069));
  this.m_tFileComment = new TextArea(2, 30);
  
  this.m_lAdvice = new Label(PsConfig.getMessage(58070));
  this.m_lAdvice.setFont(PsConfig.getFont(3));
  
  this.m_lTemplate = new Label(PsConfig.getMessage(58071));
  this.m_tTemplate = new TextField();
  // Pressing Enter in the template field reaches actionPerformed, which loads that path as an XML
  // template.
  this.m_tTemplate.addActionListener(this);
  
  this.init();
}
/**
 * Builds the panels of the inspector.
 */
public void init() {
  // Builds the header, the scrolling body with title, author, files, description, literature and
  // advice sections, and a bottom bar with the template controls.
  super.init();
  Panel  pHeader = new Panel();
  Label m_tHeader = new Label(PsConfig.getMessage(58072), Label.CENTER);
  m_tHeader.setFont(PsConfig.getFont(3));
  pHeader.add(m_tHeader);
  add(pHeader, BorderLayout.NORTH);
  
  this.m_pane = new ScrollPane();

  // first panel
  this.p = new PsPanel(new PsStackLayout(1));
  this.p.setInsetSize(10);
  this.m_pane.add(this.p);
  Label lAdvice = new Label(PsConfig.getMessage(58073));
  p.add(lAdvice);
  
  // title panel
  m_pTitle = new Panel(new PsSlotLayout(5));
  m_pTitle.add("1", this.m_lTitle);
  m_pTitle.add("4", this.m_tTitle);
  p.add(this.m_pTitle);

  // author panel
  m_pAuthor = new Panel(new BorderLayout());
  p.add(m_pAuthor);
  
  // files panel
  Panel pFiles = new Panel(new PsSlotLayout(5));
  Panel pLeft = new Panel(new BorderLayout());
  pLeft.add(this.m_lFiles, BorderLayout.NORTH);
  pFiles.add("1", pLeft);
  
  PsPanel pRight = new PsPanel(new PsStackLayout(3));
  Panel panel = new Panel(new GridLayout(2, 1));
  panel.add(this.m_lModelName);
  panel.add(this.m_tModelName);
  pRight.add(panel);
  
  panel = new Panel(new PsSlotLayout(5));
  // Each column is a 21-row grid: one header plus 20 rows. This keeps the usage, name and format
  // columns aligned row for row.
  Panel p4 = new Panel(new GridLayout(21, 1));
  p4.add(this.m_lUsage);
  for (int i=0; i<20; i++) {
    p4.add(this.m_cUsage[i]);
  }
  panel.add("1", p4); 
  
  Panel p3 = new Panel(new PsSlotLayout(3));
  Panel p1 = new Panel(new GridLayout(21, 1));
  p1.add(this.m_lFileName);
  for (int i=0; i<20; i++) {
    p1.add(this.m_tFileName[i]);
  }
  p3.add("2", p1);
  
  Panel p2 = new Panel();
  
  // When PsModelInfo.m_bInsideJavaView is set, the format column becomes two columns and carries
  // the auto-generate checkboxes. Otherwise the checkboxes are never added to the layout, although
  // update() still sets their state.
  if (PsModelInfo.m_bInsideJavaView) {
    p2.setLayout(new GridLayout(21, 2));
    p2.add(this.m_lFileFormat);
    p2.add(this.m_lAutoGen);
    for (int i=0; i<20; i++) {
      p2.add(this.m_cFileFormat[i]);
      Panel p5 = new Panel(new BorderLayout());
      p5.add(this.m_cAutoGen[i], BorderLayout.EAST);
      p2.add(p5);
    }
  } else {
    p2.setLayout(new GridLayout(21, 1));
    p2.add(this.m_lFileFormat);
    for (int i=0; i<20; i++) {
      p2.add(this.m_cFileFormat[i]);
    }
  }
  p3.add("1", p2); 
  
  panel.add("4", p3);
  pRight.add(panel);
  
  panel = new Panel(new PsStackLayout(3));
  panel.add(this.m_lFileComment);
  panel.add(this.m_tFileComment);
  pRight.add(panel);
  pRight.addLine(1);
  pFiles.add("4", pRight);
  p.add(pFiles);
  
  // description panel
  m_pDescription = new Panel(new BorderLayout());
  p.add(m_pDescription);

  // literature panel
  Panel pLiterature = new Panel(new PsSlotLayout(5));
  pLeft = new Panel(new BorderLayout());
  pLeft.add(this.m_lLiterature, BorderLayout.NORTH);
  pLiterature.add("1", pLeft);
  
  pRight = new PsPanel(new PsStackLayout(3));
  Panel panel1 = new Panel(new PsSlotLayout(5));
  panel1.add("1", this.m_lReferenceType);
  panel1.add("4", this.m_lReference);
  pRight.add(panel1);
  
  // One line per reference row: its type choice beside its text area.
  for (int i=0; i<10; i++) {
    panel1 = new Panel(new PsSlotLayout(5));
    panel1.add("1", this.m_cReferenceType[i]);
    panel1.add("4", this.m_tReference[i]);
    pRight.add(panel1);
  }
  pLiterature.add("4", pRight);
  p.add(pLiterature);
  
  // add an empty line
  p.addLine(1);
  
  // advice panel
  Panel pAdvice = new Panel(new PsSlotLayout(5));
  pLeft = new Panel(new BorderLayout());
  pLeft.add(this.m_lAdvice, BorderLayout.NORTH);
  pAdvice.add("1", pLeft);
  pRight = new PsPanel(new PsStackLayout(1));
  pRight.add(new Label(PsConfig.getMessage(58074)));
  pRight.add(new Label(PsConfig.getMessage(58075)));
  pRight.add(new Label("      "+PsConfig.getMessage(58076)));
  pRight.add(new Label("      "+PsConfig.getMessage(58077)));
  pRight.add(new Label("      "+PsConfig.getMessage(58078)));
  pRight.add(new Label(PsConfig.getMessage(58079)));
  pRight.add(new Label("      "+PsConfig.getMessage(58080)));
  pRight.add(new Label(PsConfig.getMessage(58081)));
  pAdvice.add("4", pRight);
  p.add(pAdvice);
  // The scroll pane is placed in the center only after all sections have been added to p.
  add(this.m_pane, BorderLayout.CENTER);

  Panel pBottom = new Panel(new PsSlotLayout(5));

  Panel pBrowse = new Panel();
  pBrowse.add(this.m_lTemplate);
  this.m_bBrowse = new Button(PsConfig.getMessage(58082));
  // Browsing for a template is enabled only when PsConfig.isApplication() is true. Typing a path
  // and pressing Enter works in either case.
  this.m_bBrowse.setEnabled(PsConfig.isApplication());
  this.m_bBrowse.addActionListener(this);
  pBrowse.add(this.m_bBrowse);
  pBottom.add("1", pBrowse);
  
  pBottom.add("4", this.m_tTemplate);
  add(pBottom, BorderLayout.SOUTH);
}
/**
 * Get the title of the dialog.
 * @return String
 */
public String getDialogTitle() {
  return PsConfig.getMessage(58057);
}
/**
 * Set the initial dialog size.
 */
public Dimension getDialogSize() {
  // Fixed initial dialog size of 780 by 550 pixels.
  return new Dimension(780, 550);
}
/**
 * Get the dialog buttons.
 * @return int
 */
public int getDialogButtons() {
  return 120;
}
/**
 * Sets the parent of this dialog or inspector
 * and attaches the author and geometry inspectors.
 * @param modelInfo the associated model information.
 */
public void setParent(PsUpdateIf modelInfo) {
  super.setParent(modelInfo);
  this.m_modelInfo = (PsModelInfo)modelInfo;
  
  PsAuthorInfo authors = this.m_modelInfo.getAuthorInfo();
	if (authors != null) {
    m_pAuthor.removeAll();
    PsAuthorInfo_IP authorIP = null;

    // The author inspector is registered under this key only once. Later calls reuse it, and
    // removeAll() first ensures the container holds a single copy.
    if (!authors.hasInspector("model: author info")) {
      authorIP = new PsAuthorInfo_IP();
      authors.addInspector("model: author info", authorIP);
    }
    m_pAuthor.add(authors.getInspector("model: author info"), BorderLayout.CENTER);
    // validate() re-lays out the container after its child was replaced.
    m_pAuthor.validate();
  }

  PsGeometryInfo description = this.m_modelInfo.getGeometryInfo();
  if (description != null) {
    m_pDescription.removeAll();
    PsGeometryInfo_IP descriptionIP = null;
    // The geometry inspector follows the same register-once pattern as the author inspector, under
    // its own key.
    if (!description.hasInspector("model: geometry info")) {
      descriptionIP = new PsGeometryInfo_IP();
      description.addInspector("model: geometry info", descriptionIP);
    }
    m_pDescription.add(description.getInspector("model: geometry info"), BorderLayout.CENTER);
    m_pDescription.validate();
  }
}
/**
 * Here the update-call for this event or dialog is done.
 * @param object the announced object.
 * @return boolean
 */
public boolean update(Object object) {
  PsDebug.notify("isShowing = "+this.isShowing());
  if (m_modelInfo == null) {
    PsDebug.warning("missing modelInfo");
    return false;
  }
  if (object == m_modelInfo) {
    PsPanel.setText(m_tTitle, m_modelInfo.m_title);
    PsPanel.setText(m_tModelName, m_modelInfo.m_modelName);
    
    // Each reference row is cleared first. A row whose stored author is empty shows "---"
    // regardless of its stored type. Otherwise the row shows one key = {value} line per field of
    // its type; an unknown type leaves the text empty. For example, a Book with author A and year
    // 1999 gives the lines author, booktitle, publisher, year and link, with empty braces for
    // missing fields.
    for (int i=0; i<10; i++) {
      PsPanel.setText(m_tReference[i], "");
      if ( PuString.isEmpty(m_modelInfo.m_refAuthor[i]) ) {
        m_cReferenceType[i].select("---");
			} else {       
        m_cReferenceType[i].select(m_modelInfo.m_refType[i]);
        if (m_modelInfo.m_refType[i].equals("Article"))    {
          appendValue(m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n");
          appendValue(m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n");
          appendValue(m_tReference[i], "journal   = {", m_modelInfo.m_refJournal[i], "}\n");
          appendValue(m_tReference[i], "pages     = {", m_modelInfo.m_refPages[i], "}\n");
          appendValue(m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n");
          appendValue(m_tReference[i], "volume    = {", m_modelInfo.m_refVolume[i], "}\n");
          appendValue(m_tReference[i], "number    = {", m_modelInfo.m_refNumber[i], "}\n");
          appendValue(m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}");
        } else if (m_modelInfo.m_refType[i].equals("Book")) {
          appendValue(m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n");
          appendValue(m_tReference[i], "booktitle = {", m_modelInfo.m_refBooktitle[i], "}\n");
          appendValue(m_tReference[i], "publisher = {", m_modelInfo.m_refPublisher[i], "}\n");
          appendValue(m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n");
          appendValue(m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}");
        } else if (m_modelInfo.m_refType[i].equals("InCollection")) {
          appendValue(m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n");
          appendValue(m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n");
          appendValue(m_tReference[i], "booktitle = {", m_modelInfo.m_refBooktitle[i], "}\n");
          appendValue(m_tReference[i], "editor    = {", m_modelInfo.m_refEditor[i], "}\n");
          appendValue(m_tReference[i], "publisher = {", m_modelInfo.m_refPublisher[i], "}\n");
          appendValue(m_tReference[i], "pages     = {", m_modelInfo.m_refPages[i], "}\n");
          appendValue(m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n");
          appendValue(m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}");
        } else if (m_modelInfo.m_refType[i].equals("Misc")) {
          appendValue(m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n");
          appendValue(m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n");
          appendValue(m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n");
          appendValue(m_tReference[i], "note      = {", m_modelInfo.m_refNote[i], "}\n");
          appendValue(m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}");
        } else if (m_modelInfo.m_refType[i].equals("URL")) {
          appendValue(m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n");
          appendValue(m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n");
          appendValue(m_tReference[i], "note      = {", m_modelInfo.m_refNote[i], "}\n");
          appendValue(m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}");
        }
      }
    }
    for (int i=0; i<20; i++) {
      // Checkbox state always follows the model, but the checkbox is editable only when
      // PsModelInfo.m_bInsideJavaView is set.
      m_cAutoGen[i].setState(m_modelInfo.m_autoGen[i]);
      if (PsModelInfo.m_bInsideJavaView) {
        m_cAutoGen[i].setEnabled(true);
      } else {
        m_cAutoGen[i].setEnabled(false);
      }
      // A slot with a stored usage gets its usage, name, format and size. A null name clears the
      // field, while a null format or size leaves the widget unchanged.
      if ( !PuString.isEmpty(m_modelInfo.m_usage[i]) ) {
        m_cUsage[i].select(m_modelInfo.m_usage[i]);
        
        if (m_modelInfo.m_fileName[i]!=null) {
          PsPanel.setText(m_tFileName[i], m_modelInfo.m_fileName[i]);
        } else {
          PsPanel.setText(m_tFileName[i], "");
        }
        if (m_modelInfo.m_fileFormat[i]!=null) {
          m_cFileFormat[i].select(m_modelInfo.m_fileFormat[i]);
        }
        if (m_modelInfo.m_fileSize[i]!=null) {
          PsPanel.setText(m_tFileSize[i], m_modelInfo.m_fileSize[i]);
        }
      } else {
        // For an empty slot, the first three indices re-select the usage and format defaults of
        // the three preset rows and clear the slot's name and size. Higher slots are reset to
        // "---" with an empty name and size.
        if (i==0) {
          m_cUsage[0].select("Master");
          PsPanel.setText(m_tFileName[i], "");
          m_cFileFormat[0].select("JVX");
          PsPanel.setText(m_tFileSize[i], "");
        } else if (i==1) {
          m_cUsage[2].select("Preview");
          PsPanel.setText(m_tFileName[i], "");
          m_cFileFormat[2].select("GIF");
          PsPanel.setText(m_tFileSize[i], "");
        } else if (i==2) {
          m_cUsage[1].select("Applet");
          PsPanel.setText(m_tFileName[i], "");
          m_cFileFormat[1].select("JVX");
          PsPanel.setText(m_tFileSize[i], "");
        } else {
          m_cUsage[i].select("---");
          PsPanel.setText(m_tFileName[i], "");
          m_cFileFormat[i].select("---");
          PsPanel.setText(m_tFileSize[i], "");
        }
      }
      // Any row left with usage "---" always ends with an empty name, even when the model held
      // one.
      String usage = m_cUsage[i].getSelectedItem();
      if (usage!=null) {
        if (usage.equals("---")) {
          PsPanel.setText(m_tFileName[i], "");
        }
      }
    }
    PsPanel.setText(m_tFileComment, m_modelInfo.m_fileComment);
    // The template path is overwritten only when the model reports a resource file, so a path
    // typed earlier stays otherwise.
    if (m_modelInfo.getRsrcFile()!=null) {
      PsPanel.setText(m_tTemplate, m_modelInfo.getRsrcFile());
    }
    return true;
  } else {

    return super.update(object);
  }
}
/** 
 * Contents of m_tModelName was changed.
 */ 
public void textValueChanged(TextEvent e) { 
  PsDebug.notify("entered");
  if (m_modelInfo==null) {
    return;
  }
  Object source = e.getSource();
  if (source == m_tModelName) {
    String modelName = m_tModelName.getText();
		// A null text is treated as an empty model name, so names start with "_".
		if (modelName==null) {
			modelName = "";
		}
    for (int i=0; i<20; i++) {
			String usage = m_cUsage[i].getSelectedItem();
			String ext = m_cFileFormat[i].getSelectedItem().toLowerCase();
			if (usage.equals("---")) continue;
			if (usage.equals("Other")) {
				String fileName = m_tFileName[i].getText();
				if (fileName.length()!=0) continue;
			}
			if ( ext==null || ext.equals("---")) {
				PsPanel.setText(m_tFileName[i], modelName+"_"+usage);
			} else {
				PsPanel.setText(m_tFileName[i], modelName+"_"+usage+"."+ext);
			}
		}
  }
}
/** actionPerformed performs the action described in the given event.
 * The current action is one of APPLY, RESET, CANCEL or CLOSE,
 * or comes from the model name, the browse button or the template field.
 * In case of APPLY the data is stored in the model information and exported as XML.
 * In case of CANCEL and RESET the previous data is re-posted.
 */
public void actionPerformed(ActionEvent event) {
  PsDebug.notify("entered");
  if (m_modelInfo==null) return;
  Object source = event.getSource();
  // Check whether the user has changed the model name
  if (source == m_tModelName) {
		String modelName = m_tModelName.getText();
    for (int i=0; i<20; i++) {
			String usage = m_cUsage[i].getSelectedItem();
			String ext = m_cFileFormat[i].getSelectedItem().toLowerCase();
			if (usage.equals("---")) continue;
			if (usage.equals("Other")) {
				String fileName = m_tFileName[i].getText();
				if (fileName.length()!=0) continue;
			}
			if ( ext==null || ext.equals("---")) {
				PsPanel.setText(m_tFileName[i], modelName+"_"+usage);
			} else {
				PsPanel.setText(m_tFileName[i], modelName+"_"+usage+"."+ext);
			}
		}
  } else if (event.getID() == 32) { 
    m_modelInfo.m_title = m_tTitle.getText();
    m_modelInfo.m_modelName = m_tModelName.getText();

    PsAuthorInfo authors = this.m_modelInfo.getAuthorInfo();
    if ((authors != null) && authors.hasInspector("model: author info")) {
      PsAuthorInfo_IP authorIP = (PsAuthorInfo_IP)authors.getInspector("model: author info");
      authorIP.accept();
    }

    PsGeometryInfo description = this.m_modelInfo.getGeometryInfo();
    if ((description != null) && description.hasInspector("model: geometry info")) {
      PsGeometryInfo_IP descriptionIP = (PsGeometryInfo_IP)description.getInspector("model: geometry info");
      descriptionIP.accept();
    }
    
    // References are parsed back from the text areas, so edits typed there are what gets stored.
    copyReferences(m_tReference);

    // Rows with a non-empty name are packed to the front of the model arrays, and row[] records
    // each entry's original widget row. For example, filled rows 0, 1 and 5 become model entries
    // 0, 1 and 2 with row = {0, 1, 5}. The export loop later uses row[] to find each entry's
    // checkbox.
    int ind = 0;
    int[] row = new int[PsModelInfo.m_maxNumFiles];
    for (int i=0; i<20; i++) {
      String text = m_tFileName[i].getText();
      if ( !PuString.isEmpty(text) ) {
        m_modelInfo.m_usage[ind] = m_cUsage[i].getSelectedItem();
        // Formats are stored in lower case, for example "jvx", matching the extension used in
        // generated names.
        m_modelInfo.m_fileFormat[ind] = m_cFileFormat[i].getSelectedItem().toLowerCase();
        m_modelInfo.m_fileName[ind] = text;
        m_modelInfo.m_fileSize[ind] = m_tFileSize[i].getText();
        row[ind] = i;
        // Only Preview and Image entries get a width and height, both "240". The image sizes of
        // other entries are left unchanged.
        if (m_cUsage[i].getSelectedItem().equalsIgnoreCase("Preview") ||
						m_cUsage[i].getSelectedItem().equalsIgnoreCase("Image")) {
					m_modelInfo.m_imageWidth[ind] = String.valueOf(PREVIEW_WIDTH);
					m_modelInfo.m_imageHeight[ind] = String.valueOf(PREVIEW_WIDTH);
				}
        ind++;        
      }
    }
    // Slots after the packed entries are blanked so entries from an earlier commit cannot survive.
    // m_numFiles then counts only the packed ones.
    for (int i=ind; i<20; i++) {
      m_modelInfo.m_usage[i] = "";
      m_modelInfo.m_fileFormat[i] = "";
      m_modelInfo.m_fileName[i] = "";
      m_modelInfo.m_fileSize[i] = "";
    }
    m_modelInfo.m_numFiles = ind;
    m_modelInfo.m_fileComment = m_tFileComment.getText();
    
	  // If writing the XML returns null, only a warning is printed, and the model keeps the values
	  // just copied.
	  PsXmlSrc src = m_modelInfo.getXml();
    String data = PsXmlSrc.write(src);
    if (data!=null) {
		  Rectangle m_exportBounds;
		  int x, y, w, h;
		  x = 5;
		  y = 5;
		  w = 750;
		  h = 550;
		  // The export dialog opens at (5,5) with a size of 750 by 550.
		  m_exportBounds = new Rectangle(x, y, w, h);
      PgExport_Dialog expDialog = new PgExport_Dialog(PsConfig.getFrame(),"JavaView Export XML", true);
      String modelName = m_tModelName.getText();
      // The suggested XML file name is the model name, or "myModel" when it is empty, with
      // extension xml.
      if (!PuString.isEmpty(modelName)) {
        expDialog.setFilename(modelName);
      } else {
        expDialog.setFilename("myModel");
      }
      expDialog.setFilenameExtension("xml");
      expDialog.setText(data);
      expDialog.setBounds(m_exportBounds);
      expDialog.setVisible(true);

		  // Unless the dialog reports user action 4, the method ends here. The model has already
		  // been updated, but no files are generated.
		  if (expDialog.getUserAction() != 4) return;
      
      String dir = expDialog.getDirectory();
      String chosenFile = expDialog.getFilename();

      if ( (dir==null) || (chosenFile==null) ) {
        PsDebug.warning("missing file name.");
        return;
      }
      // Only with a viewer available: for each packed entry whose original row is checked, the
      // viewer exports its file into the chosen directory. The path is dir concatenated directly
      // with the file name, with no separator added.
      if (m_modelInfo.getViewer() != null) {
        PsViewerIf viewer = m_modelInfo.getViewer();
        for (int i=0; i<m_modelInfo.m_numFiles; i++) {
          if (m_cAutoGen[row[i]].getState()==true) {
            if (PuString.isEmpty(m_modelInfo.m_fileName[i])) {
              PsDebug.warning("missing file name.");
            } else {
              String fileName = dir+m_modelInfo.m_fileName[i];
              // The stored format selects an export code. Image formats also pass PREVIEW_WIDTH
              // and -1, and any format not listed here only produces a warning that it must be
              // generated elsewhere.
              if (m_modelInfo.m_fileFormat[i].equalsIgnoreCase("byu")) {
                viewer.export(44, fileName);
              } else if (m_modelInfo.m_fileFormat[i].equalsIgnoreCase("obj")) {
                viewer.export(52, fileName);
              } else if (m_modelInfo.m_fileFormat[i].equalsIgnoreCase("off")) {
                viewer.export(53, fileName);
              } else if (m_modelInfo.m_fileFormat[i].equalsIgnoreCase("jvx")) {
                viewer.export(47, fileName);
              } else if (m_modelInfo.m_fileFormat[i].equalsIgnoreCase("wrl")) {
                viewer.export(58, fileName);
              } else if (m_modelInfo.m_fileFormat[i].equalsIgnoreCase("gif")) {
                viewer.export(61, fileName, PREVIEW_WIDTH, -1);
              } else if (m_modelInfo.m_fileFormat[i].equalsIgnoreCase("jpg")) {
                viewer.export(63, fileName, PREVIEW_WIDTH, -1);
              } else if (m_modelInfo.m_fileFormat[i].equalsIgnoreCase("png")) {
                viewer.export(67, fileName, PREVIEW_WIDTH, -1);
              } else if (m_modelInfo.m_fileFormat[i].equalsIgnoreCase("ppm")) {
                viewer.export(65, fileName, PREVIEW_WIDTH, -1);
              } else if (m_modelInfo.m_fileFormat[i].equalsIgnoreCase("eps")) {
                viewer.export(69, fileName);
              } else if (m_modelInfo.m_fileFormat[i].equalsIgnoreCase("ps")) {
                viewer.export(70, fileName);
              } else {
                PsDebug.warning("JavaView does not export\n"+
                                "\tfile with extension = "+m_modelInfo.m_fileFormat[i]+".\n"+
                                "\tMust be generated with a different program.");
              }
            }
          }
        }
      }
    } else {
      PsDebug.warning("error during export xml.");
    }
  }  else if (event.getID() == 64) {
    // This branch re-initializes the model and then refreshes the widgets from it.
    m_modelInfo.init();     	// reset information
    m_modelInfo.update(m_modelInfo);	// reset buttons
  } else if (event.getID() == 8) {
    // This branch refreshes the widgets from the model, discarding unsaved edits in the form.
    m_modelInfo.update(m_modelInfo);
  } else if (event.getID() == 16) {
    super.actionPerformed(event);
  } else if (source == this.m_bBrowse) {
    PgFileDialog fid= new PgFileDialog(PsConfig.getFrame(),
                                       "Load Template", 
                                       0);
    String dirName = PsConfig.getCodeBase()+"rsrc";
    fid.setDirectory(dirName);
    fid.setExtension("xml");
		fid.setFile("egSample.xml");
    fid.show();
    if (fid.getFile() == null) return;
    PsPanel.setText(this.m_tTemplate, fid.getFullFileName());
	  // A loaded template replaces the model's contents through setXml, and update() then shows
	  // it. A failed load clears the field and leaves the model unchanged.
	  PsXmlSrc src = PsXmlLoader.read(this.m_tTemplate.getText());
	  if (src == null) {
	    PsDebug.warning("loading of rsrc failed, rsrc = "+this.m_tTemplate.getText());
	    PsPanel.setText(this.m_tTemplate, "");
	    return;
	  }
    m_modelInfo.setXml(src);
    m_modelInfo.update(m_modelInfo);
  } else if (source == this.m_tTemplate) {
	  PsXmlSrc src = PsXmlLoader.read(this.m_tTemplate.getText());
	  if (src == null) {
	    PsDebug.warning("loading of rsrc failed, rsrc = "+this.m_tTemplate.getText());
	    PsPanel.setText(this.m_tTemplate, "");
	    return;
	  }
    m_modelInfo.setXml(src);
    m_modelInfo.update(m_modelInfo);
  }
  return;
}
//----------------------------------------------------------------------------
// append a ID value to a TextArea
private void appendValue(TextArea textArea, String name, 
												 String value, String closing) {
	if (value==null) {
		value = "";
	}
	textArea.append(name + value + closing);
}
/**
 * Implements the item changed event for items.
 */
public void itemStateChanged(ItemEvent e) {
  PsDebug.notify("entered");
  if (m_modelInfo==null) {
    return;
  }
  Object source = e.getSource();
  for (int i=0; i<10; i++) {
    if (source == m_cReferenceType[i]) {
      String type = m_cReferenceType[i].getSelectedItem();
      PsPanel.setText(m_tReference[i], "");
		  if (type.equals("Article"))    {
				appendValue(m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n");
				appendValue(m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n");
				appendValue(m_tReference[i], "journal   = {", m_modelInfo.m_refJournal[i], "}\n");
				appendValue(m_tReference[i], "pages     = {", m_modelInfo.m_refPages[i], "}\n");
				appendValue(m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n");
				appendValue(m_tReference[i], "volume    = {", m_modelInfo.m_refVolume[i], "}\n");
				appendValue(m_tReference[i], "number    = {", m_modelInfo.m_refNumber[i], "}\n");
				appendValue(m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}");
      } else if (type.equals("Book")) {
				appendValue(m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n");
				appendValue(m_tReference[i], "booktitle = {", m_modelInfo.m_refBooktitle[i], "}\n");
				appendValue(m_tReference[i], "publisher = {", m_modelInfo.m_refPublisher[i], "}\n");
				appendValue(m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n");
				appendValue(m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}");
			} else if (type.equals("InCollection")) {
				appendValue(m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n");
				appendValue(m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n");
				appendValue(m_tReference[i], "booktitle = {", m_modelInfo.m_refBooktitle[i], "}\n");
				appendValue(m_tReference[i], "editor    = {", m_modelInfo.m_refEditor[i], "}\n");
				appendValue(m_tReference[i], "publisher = {", m_modelInfo.m_refPublisher[i], "}\n");
				appendValue(m_tReference[i], "pages     = {", m_modelInfo.m_refPages[i], "}\n");
				appendValue(m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n");
				appendValue(m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}");
      } else if (type.equals("Misc")) {
				appendValue(m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n");
				appendValue(m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n");
				appendValue(m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n");
        appendValue(m_tReference[i], "note      = {", m_modelInfo.m_refNote[i], "}\n");
        appendValue(m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}");
      } else if (type.equals("URL")) {
				appendValue(m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n");
				appendValue(m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n");
        appendValue(m_tReference[i], "note      = {", m_modelInfo.m_refNote[i], "}\n");
        appendValue(m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}");
      }
      return;
    }
  }
  for (int i=0; i<20; i++) {
    if (source == m_cUsage[i]) {
			String modelName = m_tModelName.getText();
			// enable the file name field for some selected items
			if (m_tFileName[i].isEnabled()) {
				m_tFileName[i].setEnabled(false);
			}
			String usage = m_cUsage[i].getSelectedItem();
			// Usage "---" marks the row unused, so its name is cleared and no name is generated.
			if (usage.equals("---")) {
        PsPanel.setText(m_tFileName[i], "");
				return;
			}
      if (usage.equals("Original") || usage.equals("Other")) {
        m_tFileName[i].setEnabled(true);
      }
			String ext = m_cFileFormat[i].getSelectedItem().toLowerCase();
			if ( ext==null || ext.equals("---")) {
				PsPanel.setText(m_tFileName[i], modelName+"_"+usage);
			} else {
				PsPanel.setText(m_tFileName[i], modelName+"_"+usage+"."+ext);
			}
			return;
		}
		// Changing a row's format to "---" leaves the name unchanged. For "Original" and "Other"
		// rows, only the extension of the typed name is replaced: "scan.stl" with OBJ becomes
		// "scan.obj", and "scan" becomes "scan.obj". An empty name stays empty. Other usages get a
		// rebuilt model_usage.ext name.
		if (source == m_cFileFormat[i]) {
			String modelName = m_tModelName.getText();
			String usage = m_cUsage[i].getSelectedItem();
			String ext = m_cFileFormat[i].getSelectedItem().toLowerCase();
			if (ext!=null && ext.equals("---")) return;
			if (usage.equals("Original") || usage.equals("Other")) {
        String fileName = m_tFileName[i].getText();
        if (fileName.length()==0) return;
        int ind = fileName.lastIndexOf(".");
        if (ind>-1) {
          PsPanel.setText(m_tFileName[i], fileName.substring(0,ind)+"."+ext);
        } else {
          PsPanel.setText(m_tFileName[i], fileName+"."+ext);
        }
        return;
      }
			if ( ext==null || ext.equals("---")) {
				PsPanel.setText(m_tFileName[i], modelName+"_"+usage);
			} else {
				PsPanel.setText(m_tFileName[i], modelName+"_"+usage+"."+ext);
			}
			return;
		}
  }
}
/**
 * This method copies a TextArea (of bibTex references) into m_modelInfo.
 */
private void copyReferences(TextArea[] textArea) {
  int ind = 0;
  for (int i=0; i<10; i++) {
  	String ref = textArea[i].getText();
		if ( !PuString.isEmpty(ref) ) {
			String item[] = PuString.splitString(ref, '}');
		  if (item!=null) {
		    for (int j=0; j<item.length; j++) {
			    if ( !PuString.isEmpty(item[j]) ) {
			      // Leading newlines left by the split are stripped, keeping at least one
			      // character. Other leading characters such as spaces stay, and then no key
			      // matches.
			      while (item[j].startsWith("\n") && (item[j].length()>1) ) {
			        item[j] = item[j].substring(1, item[j].length());
			      }
			      // The closing brace removed by the split is restored so bracketedString can
			      // extract the value between the braces.
			      item[j] = item[j]+"}";
			      m_modelInfo.m_refType[ind] = m_cReferenceType[i].getSelectedItem();
			      String text = PuString.bracketedString(item[j], '{', '}');
			      // A value that is missing or equals the text "null" is not stored.
			      if (text!=null && !text.equals("null")) {
  			      // Keys are compared only at the start of the piece, so "title" does not match a
  			      // "booktitle" line. Unknown keys are ignored.
  			      if (item[j].regionMatches(true, 0, "author", 0,
                                        "author".length())) {
				        m_modelInfo.m_refAuthor[ind] = text;
				      } else if (item[j].regionMatches(true, 0, "title", 0,
                                               "title".length())) {
				        m_modelInfo.m_refTitle[ind] = text;
      			  } else if (item[j].regionMatches(true, 0, "booktitle", 0,
                                               "booktitle".length())) {
				        m_modelInfo.m_refBooktitle[ind] = text;
				      } else if (item[j].regionMatches(true, 0, "editor", 0,
                                               "editor".length())) {
				        m_modelInfo.m_refEditor[ind] = text;
				      } else if (item[j].regionMatches(true, 0, "journal", 0,
                                               "journal".length())) {
				        m_modelInfo.m_refJournal[ind] = text;
							} else if (item[j].regionMatches(true, 0, "pages", 0,
                                               "pages".length())) {
				        m_modelInfo.m_refPages[ind] = text;
      			  } else if (item[j].regionMatches(true, 0, "year", 0,
                                               "year".length())) {
				        m_modelInfo.m_refYear[ind] = text;
      			  } else if (item[j].regionMatches(true, 0, "volume", 0,
                                               "volume".length())) {
				        m_modelInfo.m_refVolume[ind] = text;
				      } else if (item[j].regionMatches(true, 0, "publisher", 0,
                                               "publisher".length())) {
				        m_modelInfo.m_refPublisher[ind] = text;
				      } else if (item[j].regionMatches(true, 0, "note", 0,
                                               "note".length())) {
				        m_modelInfo.m_refNote[ind] = text;
				      }	else if (item[j].regionMatches(true, 0, "link", 0,
                                               "link".length())) {
				        m_modelInfo.m_refLink[ind] = text;
				      }
			      }
    	    }
	      }
	      ind++;
  	  }
		}
	}
	// Slots after the packed references are cleared in every field, and m_numRefs is set to the
	// number of non-empty text areas.
	for (int i=ind; i<10; i++) {
	  m_modelInfo.m_refType[i]         = "";
	  m_modelInfo.m_refAuthor[i]       = "";
	  m_modelInfo.m_refTitle[i]        = "";
	  m_modelInfo.m_refBooktitle[i]    = "";
	  m_modelInfo.m_refEditor[i]       = "";
	  m_modelInfo.m_refJournal[i]      = "";
	  m_modelInfo.m_refPages[i]        = "";
	  m_modelInfo.m_refYear[i]         = "";
	  m_modelInfo.m_refVolume[i]       = "";
	  m_modelInfo.m_refPublisher[i]    = "";
	  m_modelInfo.m_refNote[i]         = "";
	  m_modelInfo.m_refLink[i]         = "";
	}
	m_modelInfo.m_numRefs = ind;
}
}
