package jv.rsrc;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;

import jv.loader.PgFileDialog;
import jv.loader.PsXmlLoader;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUtil;

/**
* Resource: Data Container for the license.
* Contains the license data and the licensee, stored in an xml license file.
*/

public final class PsLicense extends PsObject implements ActionListener {

  /**
   * These fields are static, so every PsLicense instance shares one license. The constructor
   * resets them.
   */
  protected static String  m_fileName= "jv-lic";
  protected static String  m_ext     = "lic";
  protected static String  m_dir     = null;

  protected static String            m_version = "1.00.000";
    protected static String          m_versionType = "release";
  protected String           m_title = "JavaView License File";
  protected static String  m_licenseType;
  protected static String  m_licenseUsage; 
  protected static String  m_licenseId;
  protected static String  m_licenseExpire;
  protected static PsAuthorInfo m_licenseeInfo;

  protected PsLicense_IP m_lic_IP;


/**
* Constructor expects no argument.
*/

public PsLicense() {

  // m_dir is set only when still unset, so a directory chosen in a file dialog survives later
  // construction.
  if (m_dir == null) m_dir = PsConfig.getCodeBase();
  // Each new PsLicense resets the license data and replaces the licensee, discarding values read
  // earlier.
  m_licenseType = "evaluation";
  m_licenseUsage = "single";
  m_licenseId = "1000.1000.1000.1000";
  m_licenseExpire = "permanent";
    // licensee
  m_licenseeInfo = new PsAuthorInfo();
  m_licenseeInfo.setProfession("Licensee");
  // A license holds at most one licensee.
  m_licenseeInfo.setMaxNumAuthors(1);

  // init() runs here only for this exact class, so a subclass must call it itself.
  if(getClass() == PsLicense.class)
		init();
}

public void init() {
		
}
/**
* Specify update action.
*/

public boolean update(Object event) {

  // Reacts only to the panel opened by showInfoPanel, and drops it after any action. A later event
  // from that panel no longer matches.
  if (m_lic_IP==event) {
    if (m_lic_IP.getUserAction() == 4) {
        // accept modifications to author
      if (m_lic_IP.m_authorIP != null)  
        m_lic_IP.m_authorIP.accept();
    } else if ((m_lic_IP.getUserAction() == 1)
      || (m_lic_IP.getUserAction() == 128)
      || (m_lic_IP.getUserAction() == 32)) {
        // nothing to do
    } 
    else {
      PsDebug.warning("unknown user action");
    }
    
    m_lic_IP = null;
    
    return true;
  }
  return super.update(event);
}


/**
* Get the author info of the license.
*/
public static PsAuthorInfo getLicenseeInfo() {

  return m_licenseeInfo;
}


/**
* Get the raw author info of the license as an author since the PsAuthorInfo
* of the license may have 0 to n authors.
*/
public static PsAuthorInfo getAuthorInfo() {

  if (m_licenseeInfo == null)
    return null;

  // The profession is set on the copy, so the stored licensee keeps "Licensee".
  PsAuthorInfo authorInfo = (PsAuthorInfo)m_licenseeInfo.clone();
  authorInfo.setProfession(PsConfig.getMessage(24218));
  return authorInfo;
}

/**
* Get the license expiration date, or null if the date is not of the form year-month-day.
*/
public final Calendar getLicenseDate() {

  // A value that does not split into exactly three parts, such as the default "permanent", yields
  // null. Non-numeric parts make Integer.parseInt throw.
  String date[] = PuString.splitString(m_licenseExpire, '-');
  if ((date==null) || (date.length!=3)) {
    PsDebug.warning("void expiration date = "+m_licenseExpire);
    return null;
  }
  int year  = Integer.parseInt(date[0]);
  int month = Integer.parseInt(date[1])-1;  // java uses number 0 - 11 for month!
  int day   = Integer.parseInt(date[2]);
  // getInstance holds the current time, and set() changes only year, month and day, so the time of
  // day is kept.
  Calendar expire = Calendar.getInstance();
  expire.set(year, month, day);
  return expire;
}


/**
* Get the license id.
*/
 public String getLicenseId() {

  return m_licenseId;
}

/**
* Get the license type. 
*/
 public String getLicenseType() {

  return m_licenseType;
}

/**
* Get the name of the authorized user of the license.
*/
 public String getLicensee() {
 
  // A licensee without authors yields "void" instead of reading author 0.
  if (m_licenseeInfo.getNumAuthors() == 0) {
    return "void";
  }
  // Joins the first two info fields of author 0 with a space.
  String name = m_licenseeInfo.getInfo(0,0)+" "+m_licenseeInfo.getInfo(0,1);
  return name;
}

/**
* shows the info panel in a dialog.
*/

public void showInfoPanel() {

  // Every call builds a new panel and replaces the reference that update() compares against.
  m_lic_IP = new PsLicense_IP();
  m_lic_IP.setParent(this);
  m_lic_IP.update(this);
  m_lic_IP.setLocation(20,5);
  m_lic_IP.setSize(m_lic_IP.getDialogSize());
  m_lic_IP.addActionListener(this);
  m_lic_IP.setVisible(true);
}



/**
* Callback for button pushes.
*/
public void actionPerformed(ActionEvent w) {

  FileDialog fd;
  int id = w.getID();
  if (id == 128) {
      // open file dialog
    fd = new PgFileDialog(PsConfig.getFrame(), PsConfig.getMessage(24391), FileDialog.LOAD);
    // The suggested default name is "jv-lic.lic" until a file has been chosen.
    fd.setFile(m_fileName+"."+m_ext);
    if (m_dir != null) 
      fd.setDirectory(m_dir);
    else
      fd.setDirectory(PsConfig.getCodeBase());
    fd.setVisible(true);
    // A cancelled dialog leaves m_dir and m_fileName unchanged.
    if ((fd.getDirectory() == null) ||  (fd.getFile() == null)) 
      return;
    m_dir = fd.getDirectory();
    // The trailing separator lets m_dir+m_fileName form a path.
    m_dir = PsUtil.assureFileSeparator(m_dir, true);
    m_fileName = fd.getFile();
          // read license file
    read(m_dir+m_fileName);
          // update display
    m_lic_IP.update(this);
  } else if (id == 32) {
      // open file dialog
    fd = new PgFileDialog(PsConfig.getFrame(), PsConfig.getMessage(24108), FileDialog.SAVE);
    fd.setFile(m_fileName+"."+m_ext);
    if (m_dir != null) 
      fd.setDirectory(m_dir);
    else
      fd.setDirectory(PsConfig.getCodeBase());
    fd.setVisible(true);
    if ( (fd.getDirectory() == null) ||  (fd.getFile() == null)) 
        return; 
    m_dir = fd.getDirectory();
    m_dir = PsUtil.assureFileSeparator(m_dir, true);
    m_fileName = fd.getFile();
          // write license file
    write(m_dir+m_fileName);
  }
}


/**
* Read the license from the given xml license file.
* Returns true if the file could be read, false otherwise.
*/
public boolean read(String licFile) {

  if (licFile == null) {
    PsDebug.warning("missing argument file name.");
    return false;
  }
    // read license file
  PsXmlSrc src = PsXmlLoader.read(licFile);
  if (src == null) {
    PsDebug.warning("could not read lic file = "+licFile);
    return false;
  }
  setXml(src);
  return true;
}

/**
* Write the license definition to the given filename.
* The data is stored in xml format and the filename should end with .lic.
*/
public boolean write(String licFile) {

  if (licFile == null) {
    PsDebug.warning("missing argument file name.");
    return false;
  }

    // Export current settings
  PsXmlSrc src = getXml();
  if (src == null)
    return true;
  PrintWriter writer=PsUtil.writeFile(licFile);
  if (writer == null) {
    PsDebug.warning("could not write to file = "+licFile);
    return false;
  }
  // bOk stays false when writing throws, and the writer is closed in either case.
  boolean bOk = false;
  try {
      bOk = PsXmlSrc.write(writer, src);
  } 
  catch(IOException e){
    PsDebug.warning("could not write lic file = "+licFile);
  }
  writer.close();
  if (!bOk) {
    PsDebug.warning("error during export.");
  }
  return bOk;
}



/**
* Get the information as a node in an xml document.
*/
public PsXmlSrc getXml() {

  PsXmlSrc    src = new PsXmlSrc();
  // The document name and root type "jv-lic" must match the root check in setXml, or the file
  // cannot be read back.
  src.setDocName("jv-lic");
  src.setDocType("http://www.javaview.de/rsrc/jv-lic.dtd");    
  PsXmlNode root = new PsXmlNode("jv-lic");
  src.setRootNode(root);
  PsXmlNode  metas[] = new PsXmlNode[2];
  metas[0] = root.addChild("meta");
  metas[0].addAttribute("generator", PsConfig.getProgramAndVersion());
  metas[1] = root.addChild("meta");
  metas[1].addAttribute("date", new Date().toString());
    // version
  PsXmlNode version = root.addChild("version", m_version);
  version.addAttribute("type", m_versionType);
    // title 
  root.addChild("title", m_title);
    // license
  PsXmlNode license = PsXmlSrc.assureChild(root, "license");
  license.addAttribute("type", m_licenseType);
  license.addAttribute("usage", m_licenseUsage);
  license.addChild("license-id", m_licenseId);
  license.addChild("license-expire", m_licenseExpire);
    // licensee
  license.addChild(m_licenseeInfo.getXmlNode().getChild("licensee"));
  return src;
}


/**
* Set the information from an XML node.
*/
public void setXml(PsXmlSrc src) {
  
  if (src == null) {
    PsDebug.warning("missing license.");
    return;
  }
    // get root
  PsXmlNode root = src.getRootNode();
  if (root == null) {
    PsDebug.warning("missing root node.");
    return;
  }
    // get jv-lic
  if ((root.getType() == null) || ( ! root.getType().equalsIgnoreCase("jv-lic"))) {
    PsDebug.warning("missing <jv-lic> element,\nthis is not a valid JavaView license file.");
    return;
  }

    // get version
  PsXmlNode version = PsXmlSrc.getRsrcNode(root, "version");
  // A missing version element keeps the previous version and type.
  if (version != null) {
    m_version = version.getContent(); 
    m_versionType = version.getAttribute("type");
  }
    // get title
  m_title = PsXmlSrc.getRsrc(root, "title");

  PsXmlNode license = PsXmlSrc.getRsrcNode(root, "license");
  // A missing license element keeps the previous license fields and licensee.
  if (license != null) {
    m_licenseType = license.getAttribute("type");
    m_licenseUsage = license.getAttribute("usage");
    m_licenseId = PsXmlSrc.getRsrc(license, "license-id");
    m_licenseExpire = PsXmlSrc.getRsrc(license, "license-expire");
      // licensee
    PsXmlNode authors = new PsXmlNode("authors");
    authors.addChild(license.getChild("licensee"));
    if (m_licenseeInfo.setXmlNode(authors) == 0)
      PsDebug.warning("missing or void author found in JavaView license.");

  }
}



}
