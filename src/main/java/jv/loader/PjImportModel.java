/*
 * Loads model files into this project and can also place the same geometry objects in a parent
 * project. It keeps a confirm or cancel state that an import dialog can set. init resolves the
 * base directory and registers one placeholder geometry, and start loads the current full file
 * name. load either applies display settings from a jvd file, or swaps the held geometries for
 * those the PgLoader returns, optionally applying camera settings before selecting and fitting.
 * setConfirm with cancel takes the geometries out of the parent and restores the display options
 * saved before the first load applied any, while OK records the file name. ActionListeners added
 * here receive the events passed to fireAction.
 */
package jv.loader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import jv.anim.PsAnimation;
import jv.anim.PsTimeListenerIf;
import jv.object.PsActionSupport;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.object.PsUtil;
import jv.project.PgGeometry;
import jv.project.PgJvxSrc;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsGeometryInfo;
import jv.rsrc.PsJavaView;

/**
 * This class is a project for importing models.
 *
 */
public class PjImportModel extends PjProject
{
// Constants:
	public static final boolean	JVD_INFO		= false;

	/**
	 * Values for m_infoPanelType read by getInfoPanel; when no info inspector exists yet, any
	 * other value makes it warn and return null.
	 */
	public static final int	FULL_INFO_PANEL		= 0;
	public static final int	SMALL_INFO_PANEL	= 1;
	public static final int	MEDIUM_INFO_PANEL	= 2;

	/**
	 * Values for m_confirm; setConfirm has branches for OK and CANCEL only, so CONFIRM_CLICKED is
	 * just stored.
	 */
	public static final int	CONFIRM_OK			= 0;
	public static final int	CONFIRM_CANCEL		= 1;
	public static final int	CONFIRM_CLICKED		= 2;

// Variables:
	protected int			m_numRows			= -1;
	protected int			m_infoPanelType;
	/**
	 * Optional parent project that gets the same geometry objects added and removed alongside this
	 * project; null keeps them local.
	 */
	protected PjProject		m_parentProject;
	/**
	 * Geometries currently held; load replaces the array with the loader's result, whose length
	 * may differ, and index 0 is the one selected.
	 */
	protected PgGeometry[]	m_geomList;
	/**
	 * Display options from the last jvd or camera load; m_displayOptionDef holds the display state
	 * captured before the first apply, restored on cancel.
	 */
	protected PvDisplayOption[]			m_displayOption;
	protected PvDisplayOption			m_displayOptionDef;

	public static String	DIR_LIST			= "_modelList.jvm";
	protected String        m_defBaseDir	    = PsUtil.assureFileSeparator("models/", true);
	protected String	    m_baseDir;
	protected String 		m_defCategory		= PsUtil.assureFileSeparator("byu/", true);
	protected String        m_category;
	protected String        m_defFileName		= "Brezel_96.byu";
	protected String        m_fileName;
	/**
	 * Built from the default base, category and file name at field initialization, not from the
	 * base directory resolved in init, so start loads this path unless setFileName replaced it.
	 */
	protected String        m_fullFileName      = m_defBaseDir+m_defCategory+m_defFileName;
	protected Vector		m_modelList;
	protected boolean		m_bIsAnimated;
	protected String		m_title;
	protected String		m_notice;
	protected String		m_info;
	protected String		m_author;
	protected String		m_selectedFileName;
	protected boolean		m_bLoadCamera;
	/**
	 * When true the display is told to hide its visible state (showVisible gets the negation), and
	 * load uses it as the default for fitting.
	 */
	protected boolean		m_bRemoveGeometry;
	protected int			m_confirm;
	private PsActionSupport m_actionSupport;
	protected boolean		m_bModal;
	protected boolean		m_bLoadWithDisplay;
	protected boolean       m_bReplaceChoice    = false;

// Constructor:
	public PjImportModel()
	{
		super("Import Models");
		m_bLoadWithDisplay	= false;
		m_bIsAnimated		= false;
		// Default follows the global clean-display flag of PsJavaView.
		m_bRemoveGeometry	= PsJavaView.m_bCleanDisplay;
		m_infoPanelType		= FULL_INFO_PANEL;
		// One placeholder geometry exists before any load so init can register and select it.
		m_geomList			= new PgGeometry[1];
		m_geomList[0]		= new PgJvxSrc();
		m_geomList[0].setName("Import Geometry");
		m_bModal			= false;
		m_bLoadCamera		= false;
		// init runs only for this exact class, so a subclass calls init itself once its own
		// constructor work is done.
		if(getClass() == PjImportModel.class)
			init();
	}

// Methods:
	public void init()
	{
		super.init();
		// get the base directory:
		String baseDir;
		// Directory slot 4 of PsJavaView wins; otherwise the code base plus the default models
		// directory is used, e.g. a code base of app becomes app/ plus models/.
		if(PsJavaView.getDirectory(4)!=null){
			baseDir = PsJavaView.getDirectory(4);;
		}else{
			baseDir	= PsConfig.getCodeBase();
			if(baseDir == null)
			{
				PsDebug.warning("missing code base in PsConfig");
				// Without a code base the current directory is used.
				baseDir	= "."+PsConfig.getFileSeparator();
			}
			if(!baseDir.endsWith(String.valueOf(PsConfig.getFileSeparator())))
				baseDir	+= PsConfig.getFileSeparator();
			baseDir	+= m_defBaseDir; 
		}
		baseDir = PsUtil.assureFileSeparator(baseDir, true);
		setBase(baseDir);

		// get category and file name:
		m_category	= m_defCategory;
		m_fileName	= m_defFileName;
		
		// Add geometry:
		m_geomList[0].init();
		// Starts as cancel, so a dialog that never confirms counts as cancelled.
		m_confirm = CONFIRM_CANCEL;
		addGeometry(m_geomList[0]);
		selectGeometry(m_geomList[0]);
	}

	public void start()
	{
		boolean bSuccess;

		// If a filename is specified try to load it
		if(m_fullFileName != null)
		{
			PsDebug.notify("file field = "+m_fullFileName);
			// A failed load leaves the name unrecorded; only success stores it in PsJavaView slot
			// 7.
			bSuccess = load(m_fullFileName);
			if(bSuccess)
				PsJavaView.setFullFileName(7, m_fullFileName);
		}

	// When the camera is loaded, autofit is turned off while
	// super.start() runs and restored afterwards.
		if (m_bLoadCamera) {
			// Saved and restored so the camera from the file is not refitted by super.start, while
			// later fits still follow the user's setting.
			boolean bAutoFitSave = m_bAutoFit;
			m_bAutoFit = false;
			super.start();
			m_bAutoFit = bAutoFitSave;
		} else
			super.start();
	}

	public void setDisplay(PvDisplayIf disp)
	{
		// Visibility is set before handing the display to the base class.
		if(disp!=null)
			disp.showVisible(!m_bRemoveGeometry);
		super.setDisplay(disp);
	}

	public int getNumRows(){
		return(m_numRows);
	}
	public void setNumRows(int numRows){
		m_numRows = numRows;
	}

	public String getTitle(){
		return(m_title);
	}
	public void setTitle(String title){
		m_title = title;
	}

	public String getNotice(){
		return(m_notice);
	}
	public void setNotice(String notice){
		m_notice = notice;
	}

	public String getInfo(){
		return(m_info);
	}
	public void setInfo(String info){
		m_info = info;
	}

	public String getAuthor(){
		return(m_author);
	}
	public void setAuthor(String author){
		m_author = author;
	}

	/** Return if replace with choice is currently visible. */
	public boolean isVisibleReplaceChoice(){
		return(m_bReplaceChoice);
	}
	/** Visualize checkbox replace choice. */ 
	public void setVisibleReplaceChoice(boolean bReplaceChoice){
		m_bReplaceChoice = bReplaceChoice;
	}

	/**
	 * Return if it is enabled to remove geometry
	 * when importing a new file.
	 */
	public boolean isEnabledRemoveGeometry()
	{
		return m_bRemoveGeometry;
	}

	/**
	 * Enable removal of geometry
	 * when importing a new model.
	 */
	public void setEnabledRemoveGeometry(boolean bRemoveGeometry)
	{
		m_bRemoveGeometry = bRemoveGeometry;
		if(m_display!=null)
		{
			m_display.showVisible(!bRemoveGeometry);
			m_display.update(null);
		}
	}

	public boolean isEnabledLoadCamera(){
		return(m_bLoadCamera);
	}
	public void setEnabledLoadCamera(boolean bLoadCamera){
		m_bLoadCamera = bLoadCamera;
	}

	public String getSelectedFileName(){
		return(m_selectedFileName);
	}
	public void setSelectedFileName(String fileName){
		m_selectedFileName = fileName;
	}

	/**
	 * Returns a new array of the stored names, or null if setModelNames was never called.
	 */
	public String[] getModelNames(){
		if(m_modelList == null)
			return(null);
		int i, size = m_modelList.size();
		String[] name = new String[size];
		for(i=0;i<size;i++){
			name[i] = (String)m_modelList.elementAt(i);
		}
		return(name);
	}
	/**
	 * Appends to any existing list without clearing it, and writes the trimmed names back into the
	 * caller's array; a null element throws a NullPointerException.
	 */
	public void setModelNames(String[] name){
		if(m_modelList == null)
			m_modelList = new Vector();
		for(int i=0;i<name.length;i++){
			name[i] = name[i].trim();
			m_modelList.addElement(name[i]);
		}
	}

	public boolean isAnimated(){
		return(m_bIsAnimated);
	}
	public void setAnimated(boolean flag){
		m_bIsAnimated = flag;
	}

	public boolean isModal(){
		return(m_bModal);
	}
	public void setModal(boolean modal){
		m_bModal = modal;
	}

	public String getBaseDir(){
		return(m_baseDir);
	}
	public void setBase(String baseDir){
		m_baseDir = baseDir;
	}

	public String getCategory(){
		return(m_category);
	}
	public void setCategory(String category){
		m_category = category;
	}

	/**
	 * Returns the full path used by start and load, not m_fileName.
	 */
	public String getFileName(){
		return(m_fullFileName);
	}
	public void setFileName(String fullFileName){
		m_fullFileName = fullFileName;
	}

	/** Declare the panel type to show as info panel. */
	public void setTypeOfInfoPanel(int infoType){
		m_infoPanelType = infoType;
	}

	/** Return the info panel of this project. */
	public PsPanel getInfoPanel(){
		// Each call resets confirm to cancel, which with a parent removes the geometries from it
		// and restores saved display defaults.
		setConfirm(CONFIRM_CANCEL);
		// An already registered inspector wins regardless of type, checked in the order Info, Info
		// Medium, Info Box.
		if(hasInspector("Info"))
			return(super.getInfoPanel());
		if(hasInspector("Info Medium"))
			return(super.getInspector("Info Medium"));
		if(hasInspector("Info Box"))
			return(super.getInspector("Info Box"));
		if(m_infoPanelType == FULL_INFO_PANEL)
			return(super.getInfoPanel());
		if(m_infoPanelType == MEDIUM_INFO_PANEL)
		{
			PsPanel infoPanel;
			// The panel class is found by appending the suffix to this project's class; null means
			// it could not be created.
			infoPanel = (PsPanel)PsUtil.newInstance(getClass(),"_IPmed");
			if(infoPanel == null)
				return(null);
			// Registered so later calls return this same panel through the check above.
			addInspector("Info Medium", infoPanel);
			return(infoPanel);
		}
		else
		if(m_infoPanelType == SMALL_INFO_PANEL)
		{
			PsPanel infoPanel;
			infoPanel = (PsPanel)PsUtil.newInstance(getClass(),"_InfoBox");
			if(infoPanel == null)
				return(null);
			addInspector("Info Box", infoPanel);
			return(infoPanel);
		}
		else{
			PsDebug.warning("unknown panel type.");
			return(null);
		}
	}

	/**
	 * This method returns the status if confirmed or cancel.
	 */
	public int getConfirm(){
		return(m_confirm);
	}

	/**
	 * Sets the confirm variable and in case of cancel, removes
	 * the inserted geometry.
	 */
	protected void setConfirm(int choice)
	{
		m_confirm = choice;
		// Geometry moves into or out of the parent only when a parent exists and the list is
		// non-empty.
		if((m_parentProject!=null) && (m_geomList!=null) && (m_geomList.length>0))
		{
			if(m_confirm == CONFIRM_CANCEL)
			{   // in cancel case, throw out all geometries:
				for(int i=0; i<m_geomList.length; i++)
					m_parentProject.removeGeometry(m_geomList[i]);
			}
			else
			if(m_confirm == CONFIRM_OK)
			{
				m_parentProject.selectGeometry(m_geomList[0]);
			}
		}
		// Restoring display defaults happens with or without a parent, using this project's
		// display or else the parent's.
		if(m_confirm == CONFIRM_CANCEL)
		{
			if(m_displayOptionDef!=null)
			{
				PvDisplayIf disp = m_display;
				if(disp==null && m_parentProject!=null)
					disp = m_parentProject.getDisplay();
				if(disp != null)
				{
					m_displayOptionDef.configure(disp);
					disp.update(disp);
				}
			}
		}
		else
		if(m_confirm == CONFIRM_OK)
		{   // in case of ok, set full file name of model to PsJavaView
			// Slot 7 is the same one start fills after a successful load.
			PsJavaView.setFullFileName(7, m_fullFileName);
		}
	}

	/** Set the parent of the project. */
	public void setParentProject(PjProject project)
	{ 
		// Passing null only forgets the parent; geometries already added to the old parent stay
		// there.
		m_parentProject = project;
		if(m_parentProject == null)
			return;
		// If a parent is declared put geometries into parent
		for(int i=0;i<m_geomList.length;i++)
			m_parentProject.addGeometry(m_geomList[i]);
	}

	/**
	 * Insert a filename and load it.
	 */
	public boolean load(String fullFileName)
	{
		// Reset on each call; set true only when display options are actually applied.
		m_bLoadWithDisplay = false;

		if(fullFileName==null)
		{
			PsDebug.warning("missing fullFileName");
			return(false);
		}
		PsDebug.notify("loading = "+fullFileName);
		PgLoader loader = new PgLoader();
		if(m_bIsAnimated)
			loader.setAnimated(m_bIsAnimated);
		// Files with extension jvd are loaded as display settings only.
		String ext = PsUtil.getFileExtension(fullFileName);
		// A file counts as jvd by a case-insensitive extension check, so MODEL.JVD matches too.
		boolean bIsJVD = ((ext != null) && (ext.equalsIgnoreCase("jvd")));
		if(bIsJVD)
		{
			m_bLoadWithDisplay = true;
			m_displayOption   = loader.loadDisplay(fullFileName);
			// A missing array or a null first entry counts as failure.
			if( (m_displayOption == null) ||
				(m_displayOption.length == 0) ||
				(m_displayOption[0]==null))
			{
				PsDebug.warning("loading failed, file = "+fullFileName);
				return(false);
			}
			PvDisplayIf disp = m_display;
			if(disp==null && m_parentProject!=null)
				disp = m_parentProject.getDisplay();
			if(disp!=null)
			{
				// Defaults are captured only once, before the first options are applied, so cancel
				// always returns to the pre-import display.
				if(m_displayOptionDef == null)
				{   // save current display options as default options:
					m_displayOptionDef = new PvDisplayOption();
					m_displayOptionDef.setOptions(disp);
				}
				m_displayOption[0].configure(disp);
				disp.update(disp);
			}
			// A jvd load leaves geometries untouched and returns the result of updating this
			// project.
			return(update(this));
		}
		// Same length as the held list, filled with the current objects so the loader can receive
		// them as targets.
		PgGeometry[] geomArr = new PgGeometry[m_geomList.length];

	// If single model imported remove existing geometries
		boolean bAddMultiple = false;
		if(!bAddMultiple)
		{   // Cleanup previous geometry.
			// Stops any animation owned by a time-listening father, hides its panel, and detaches
			// the geometry before it is reloaded.
			for(int i=0;i<m_geomList.length;i++)
			{
				PsUpdateIf father = m_geomList[i].getFather();
				if((father!=null) && (father instanceof PsTimeListenerIf))
				{
					PsAnimation anim = ((PsTimeListenerIf)father).getAnimation();
					if(anim != null)
					{
						anim.stop();
						PsDialog dialog = anim.getAnimationPanel();
						if(dialog != null)
							dialog.setVisible(false);
					}
					m_geomList[i].setParent(null);
				}
				geomArr[i] = m_geomList[i];
			}
		}
		// The returned array may hold the same objects or new ones, and may be longer or shorter
		// than the list.
		geomArr = loader.loadGeometry(geomArr, fullFileName);
		// Check obtained geometries.
		if( (geomArr == null) ||
			(geomArr.length == 0) ||
			(geomArr[0]==null))
		{
			PsDebug.warning("loading failed, file = "+fullFileName);
			// On failure every held geometry is removed from this project and the parent, though
			// m_geomList keeps referring to them.
			if(!bAddMultiple && m_geomList!=null)
			{
				for(int i=0; i<m_geomList.length; i++)
				{
					removeGeometry(m_geomList[i]);
					if(m_parentProject!=null)
						m_parentProject.removeGeometry(m_geomList[i]);
				}
				return(false);
			}
			return(false);
		}
		// Fitting defaults to the remove-geometry flag; an applied camera option overrides it with
		// option 3 of the loaded display option.
		boolean bEnableFit = isEnabledRemoveGeometry();
		if(m_bLoadCamera)
		{
			PvDisplayIf disp = m_display;
			if(disp==null && m_parentProject!=null)
				disp = m_parentProject.getDisplay();
			// Options embedded in the model win; otherwise a file named by getFilePathAndBaseName
			// plus .jvd is tried.
			if(loader.getDisplayOption() != null)
			{
				m_displayOption    = new PvDisplayOption[1];
				m_displayOption[0] = loader.getDisplayOption();
			}
			else
			{
				String fullJVD  = PsUtil.getFilePathAndBaseName(fullFileName);
					   fullJVD += ".jvd";
				m_displayOption = loader.loadDisplay(fullJVD);
				if(m_displayOption!=null && m_displayOption.length!=0)
				{
					PvDisplayOption option = m_displayOption[0];
				}
			}
			if(disp!=null && m_displayOption!=null && m_displayOption.length!=0 && m_displayOption[0]!=null)
			{
				if(m_displayOptionDef == null)
				{	// save current display options as default options:
					m_displayOptionDef = new PvDisplayOption();
					m_displayOptionDef.setOptions(disp);
				}
				m_bLoadWithDisplay = true;
				// The applied option decides whether load fits the displays at the end.
				bEnableFit = m_displayOption[0].getOption(3);
				m_displayOption[0].configure(disp);
			}
		}
		m_fullFileName = fullFileName;
		loader = null;
		// The loader reference is dropped before the garbage collection request so its memory can
		// be reclaimed.
		PsConfig.runGC();

	// Turn off display updates.
		boolean bDisplayUpdate = true;
		if(m_display != null)
		{
			// The previous update state is saved so it can be restored rather than forced on.
			bDisplayUpdate = m_display.isEnabledUpdate();
			m_display.setEnabledUpdate(false);
		}
 
		if(!bAddMultiple)
		{   // Check which geometries must be removed.
			// Old entries past the new count are removed, e.g. 3 held and 1 loaded removes indices
			// 1 and 2.
			int iRemove = Math.min(geomArr.length, m_geomList.length);
			for(int i=iRemove; i<m_geomList.length; i++)
			{
				if(m_geomList[i] != null)
				{
					removeGeometry(m_geomList[i]);
					if(m_parentProject!=null)
						m_parentProject.removeGeometry(m_geomList[i]);
				}
			}
		}
		if(m_display != null)
		{	// Turn display updates on again now.
			// Restored right after the removals, so the additions below run with updates in their
			// saved state.
			m_display.setEnabledUpdate(bDisplayUpdate);
		}
	// Replace or insert geometries.
		for(int i=0; i<Math.min(geomArr.length, m_geomList.length); i++)
		{
			// A reused object is just re-added here; a new object replaces the old one in this
			// project and in the parent.
			if(bAddMultiple || (geomArr[i] == m_geomList[i]))
				addGeometry(geomArr[i], false);
			else
			{
				removeGeometry(m_geomList[i]);
				if(m_parentProject!=null)
				{
					m_parentProject.removeGeometry(m_geomList[i]);
					if(geomArr[i] != null)
						m_parentProject.addGeometry(geomArr[i]);
				}
				addGeometry(geomArr[i], false);
			}
			geomArr[i].update(geomArr[i]);
		}
		// Geometries beyond the old count are new, so they go into the parent and this project.
		for(int i=Math.min(geomArr.length, m_geomList.length); i<geomArr.length; i++)
		{
			if(m_parentProject!=null && geomArr[i]!=null)
				m_parentProject.addGeometry(geomArr[i]);
			addGeometry(geomArr[i], false);
		}
		if(m_display != null)
		{	// Turn display updates on again now.
			m_display.setEnabledUpdate(bDisplayUpdate);
		}
		if(m_display!=null)
			m_display.update(m_display);
		if(bAddMultiple)
		{
			m_geomList = new PgGeometry[m_rootGeometry.size()];
			for(int i=0; i<m_geomList.length; i++)
				m_geomList[i] = (PgGeometry)m_rootGeometry.elementAt(i);
		}
		else
		{	// Assign to global list of geometries.
			// From here the list is the loader's array.
			m_geomList = geomArr;
		}
		if(m_geomList[0] != null)
		{
			selectGeometry(m_geomList[0]);
			if(!bIsJVD)
			{
				// Info and author are set to null when absent, so text from the previous model
				// does not linger.
				PsGeometryInfo geomInfo = m_geomList[0].getGeometryInfo();
				if(geomInfo != null)
					setInfo(geomInfo.getDetail());
				else
					setInfo(null);
				PsAuthorInfo authorInfo = m_geomList[0].getAuthorInfo();
				if(authorInfo != null)
					setAuthor(authorInfo.toString());
				else
					setAuthor(null);
			}
			if(m_parentProject!=null)
			{	// Select in parent Project
				m_parentProject.selectGeometry(m_geomList[0]);
				// The parent's own autofit setting decides whether its displays are fitted.
				if(m_parentProject.isEnabledAutoFit())
					m_parentProject.fitDisplays();
			}
		}
		// Fits when no camera was requested and autofit is on, or when bEnableFit is set, e.g. a
		// camera option 3 of false with autofit on skips fitting.
		if((!m_bLoadCamera && isEnabledAutoFit()) || bEnableFit)
			fitDisplays();
		update(this);
		return(true);
	}

	public PvDisplayOption[]	getDisplayOption()
	{
		return m_displayOption;
	}

	public void addActionListener(ActionListener listener){
		// Support is created lazily on the first listener.
		if(m_actionSupport == null)
			m_actionSupport = new PsActionSupport();
		m_actionSupport.addActionListener(listener);
	}

	public void removeActionListener(ActionListener listener){
		if(m_actionSupport!=null)
			m_actionSupport.removeActionListener(listener);
	}

	/**
	 * Does nothing until a listener has been added.
	 */
	public void fireAction(int actionId, String actionCommand){
		if(m_actionSupport!=null)
			m_actionSupport.fireAction(new ActionEvent(this, actionId, actionCommand));
	}

	public void fireAction(int actionId, String actionCommand, int actionModifiers){
		if(m_actionSupport!=null)
			m_actionSupport.fireAction(new ActionEvent(this, actionId, actionCommand, actionModifiers));
	}

}
