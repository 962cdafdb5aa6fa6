package jv.rsrc;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import jv.loader.PsXmlLoader;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUtil;
import jv.vecmath.PuData;

/**
* Class for saving JavaView specific preferences and resources
*/
public final class PsJavaView extends PsObject {

	/**
	* Number of specific files to store.
	*/
	protected static final int m_numFiles = 11;

	/**
	* File to store default program base directory.
	*/
	public static final int FILE_CODEBASE = 0;
	/**
	* File to store most recently used license file.
	*/
	public static final int FILE_LICENSE = 1;
	/**
	* File to store most recently used resource file.
	*/
	public static final int FILE_RESOURCE = 2;
	/**
	* File to store most recently used working directory.
	*/
	public static final int FILE_WORKING = 3;
	/**
	* File to store most recently used models directory.
	*/
	public static final int FILE_MODELS = 4;
	/**
	* File to store directory of encountered issue files.
	*/
	public static final int FILE_BUG = 5;
	/**
	* File to store directory of validation files.
	*/
	public static final int FILE_VALIDATE = 6;
	/**
	* File to store most recently used geometry file.
	*/
	public static final int FILE_GEOMETRY = 7;
	/**
	* File to store most recently used image file.
	*/
	public static final int FILE_IMAGE = 8;
	/**
	* File to store the loaders directory.
	*/
	public static final int FILE_LOADERS = 9;
	/**
	* File to store the menu directory.
	*/
	public static final int FILE_MENU = 10;

	/**
	* Monitor type UXGA: width = 1600, height = 1200.
	*/
	public static final int MONITOR_UXGA = 0;
	/**
	* Monitor type SXGA: width = 1280, height = 1024.
	*/
	public static final int MONITOR_SXGA = 1;
	/**
	* Monitor type XGA: width = 1024, height = 768.
	*/
	public static final int MONITOR_XGA = 2;
	/**
	* Monitor type SVGA: width = 800, height = 600.
	*/
	public static final int MONITOR_SVGA = 3;
	/**
	* Monitor type VGA: width = 640, height = 480.
	*/
	public static final int MONITOR_VGA = 4;

	/**
	* Monitor type QVGA: width = 320, height = 240.
	*/
	public static final int MONITOR_QVGA = 5;

	/**
	* Monitor type user defined.
	* Default is same size as QVGA.
	*/
	public static final int MONITOR_USER = 6;

	/**
	* Standard Monitor Resolutions.
	*/
	protected static int[][] m_monitorSize = {
		{ 1600, 1200 },			// MONITOR_UXGA
		{ 1280, 1024 },			// MONITOR_SXGA
		{ 1024,  768 },			// MONITOR_XGA
		{  800,  600 },			// MONITOR_SVGA
		{  640,  480 },			// MONITOR_VGA
		{  320,  240 },			// MONITOR_QVGA
		{  320,  240 }			// MONITOR_USER
	};

	/**
	* Standard Monitor Display Sizes.
	*/
	protected static int[][] m_displaySize = {
		{ 410, 5, 960, 768 },
		{ 375, 5, 640, 512 },
		{ 375, 5, 640, 512 },
		{ 320, 0, 480, 512 },
		{ 250, 0, 390, 480 },
		{ 160, 0, 160, 240 },
		{ 160, 0, 160, 240 }
	};

	/**
	* Standard Control Window Sizes.
	*/
	protected static int[][] m_controlSize = {
		{ 5, 5, 400, 900 },
		{ 5, 5, 370, 730 },
		{ 5, 5, 370, 730 },
		{ 0, 0, 320, 600 },
		{ 0, 0, 250, 480 },
		{ 0, 0, 160, 240 },
		{ 0, 0, 160, 240 }
	};

	/**
	* Standard About Window Sizes.
	*/
	protected static int[][] m_aboutSize = {
		{ 10, 10, 400, 450 },
		{ 10, 10, 400, 450 },
		{ 10, 10, 400, 450 },
		{ 0, 0, 400, 450 },
		{ 0, 0, 400, 450 },
		{ 0, 0, 320, 240 },
		{ 0, 0, 320, 240 }
	};

	/**
	* Standard Help Window Sizes.
	*/
	protected static int[][] m_helpSize = {
		{ 10, 10, 500, 600 },
		{ 10, 10, 500, 550 },
		{ 10, 10, 500, 550 },
		{ 0, 0, 400, 550 },
		{ 0, 0, 400, 480 },
		{ 0, 0, 320, 240 },
		{ 0, 0, 320, 240 }
	};

	/**
	* Standard console Window Sizes.
	*/
	protected static int[][] m_consoleSize = {
		{ 10, 10, 500, 450 },
		{ 10, 10, 500, 450 },
		{ 10, 10, 500, 450 },
		{ 0, 0, 500, 450 },
		{ 0, 0, 500, 350 },
		{ 0, 0, 320, 240 },
		{ 0, 0, 320, 240 }
	};

	/**
	* Standard Animation Window Sizes.
	*/
	protected static int[][] m_animationSize = {
		{ 10, 10, 400, 300 },
		{ 10, 10, 400, 300 },
		{ 10, 10, 400, 300 },
		{ 0, 0, 400, 300 },
		{ 0, 0, 400, 300 },
		{ 0, 0, 320, 240 },
		{ 0, 0, 320, 240 }
	};

	/**
	* Standard New Project Window Sizes.
	*/
	protected static int[][] m_newProjectSize = {
		{ 10, 10, 400, 400 },
		{ 10, 10, 400, 400 },
		{ 10, 10, 400, 400 },
		{ 0, 0, 400, 400 },
		{ 0, 0, 400, 400 },
		{ 0, 0, 320, 240 },
		{ 0, 0, 320, 240 }
	};

	/**
	* Standard Import Model Window Sizes.
	*/
	protected static int[][] m_importModelSize = {
		{ 10, 10, 400, 500 },
		{ 10, 10, 400, 500 },
		{ 10, 10, 400, 500 },
		{ 0, 0, 400, 450 },
		{ 0, 0, 400, 450 },
		{ 0, 0, 320, 240 },
		{ 0, 0, 320, 240 }
	};

	/**
	* Standard Export Model Window Sizes.
	*/
	protected static int[][] m_exportBounds = {
		{ 10, 10, 400, 600 },
		{ 10, 10, 400, 600 },
		{ 10, 10, 400, 600 },
		{ 0, 0, 400, 550 },
		{ 0, 0, 400, 480 },
		{ 0, 0, 320, 240 },
		{ 0, 0, 320, 240 }
	};

	/**
	* Index to monitor window size.
	*/
	public static final int MONITOR = 0;

	/**
	* Index to display window size.
	*/
	public static final int WINDOW_DISPLAY = 9;

	/**
	* Index to control window size.
	*/
	public static final int WINDOW_CONTROL = 1;

	/**
	* Index to about window size.
	*/
	public static final int WINDOW_ABOUT = 2;

	/**
	* Index to help window size.
	*/
	public static final int WINDOW_HELP = 3;

	/**
	* Index to console window size.
	*/
	public static final int WINDOW_CONSOLE = 4;

	/**
	* Index to animation window size.
	*/
	public static final int WINDOW_ANIMATION = 5;

	/**
	* Index to new project window size.
	*/
	public static final int WINDOW_NEW_PROJECT = 6;

	/**
	* Index to import model window size.
	*/
	public static final int WINDOW_IMPORT_MODEL = 7;

	/**
	* Index to Export Model window size.
	*/
	public static final int WINDOW_EXPORT_MODEL = 8;

	/**
	* Title of the current project (e.g. webcontent).
	*/
	protected static String m_title;

	/**
	* Path name to the current code base directory (e.g. .../html/software/jv/).
	*/
	protected static String m_codeBaseDir;

	/**
	* Path name to the current model directory (e.g. .../html/software/jv/models/).
	*/
	protected static String m_modelsDir;

	/**
	* Path name to the bug directory.
	*/
	protected static String m_bugDir;

	/**
	* Path name to the validate directory.
	*/
	protected static String m_validateDir;

	/**
	* Path name to the current working directory.
	*/
	protected static String m_workingDir;

	/**
	* Path name to the recently used license directory (e.g. rsrc/).
	*/
	protected static String m_recentLicDir;

	/**
	* Path name to the recently used resource directory (e.g. rsrc/).
	*/
	protected static String m_recentRsrcDir;

	/**
	* Path name to the recently used geometry directory (e.g. models/).
	*/
	protected static String m_recentGeomDir;

	/**
	* Path name to the recently used image directory (e.g. images/).
	*/
	protected static String m_recentImgDir;

	/**
	* Path name to the loader directory.
	*/
	protected static String m_loadersDir;

	/**
	* Path name to the menu directory.
	*/
	protected static String m_menuDir;

	/**
	* Name of the recently used license file (excluding directory) (e.g. jv-lic.lic).
	*/
	protected static String m_recentLicFile;

	/**
	* Name of the recently used resource file (excluding directory) (e.g. jv-rsrc.jvr).
	*/
	protected static String m_recentRsrcFile;

	/**
	* Name of the recently used geomentry file (excluding directory) (e.g. icosa.jvx).
	*/
	protected static String m_recentGeomFile;

	/**
	* Name of the recently used image file (excluding directory) (e.g. image.jpg).
	*/
	protected static String m_recentImgFile;

	/**
	* Flag whether backup for workshop is enabled.
	*/
	protected static boolean m_bWorkshopBackup = true;

	/**
	* Flag whether for models content information is computed by default.
	*/
	public static boolean m_bAutoIdentify = true;

	/**
	* Flag whether for models neighbourhood adjacencies are computed by default.
	*/
	public static boolean m_bAutoNeighbour = true;

	/**
	* Flag whether for models normals are computen by default, where not supplied by
	* model.
	*/
	public static boolean m_bAutoNormals = true;

	/**
	* Flag whether for models element normals are computen by default, where not
	* supplied by model.
	*/
	public static boolean m_bAutoElementNormals = false;

	/**
	* Flag whether should use fast clipping.
	*/
	public static boolean m_bFastClipping = true;

	/**
	* Flag whether should use instance sharing.
	*/
	public static boolean m_bInstanceSharing = false;

	/**
	* Flag whether should use display large models.
	*/
	public static boolean m_bLargeModel = false;

	/**
	* Flag whether should only consider vertices.
	*/
	public static boolean m_bOnlyVertices = false;

	/**
	* Flag whether should filter out super fluous data stored by most modeling systems:
	* object names, snap values etc.
	*/
	public static boolean m_bFilterVertices = false;

	/**
	* Flag whether should filter out vertex colors.
	*/
	public static boolean m_bFilterVertexColors = false;

	/**
	* Flag whether should filter out vertex normals.
	*/
	public static boolean m_bFilterVertexNormals = false;

	/**
	* Flag whether should filter out vertex texture.
	*/
	public static boolean m_bFilterVertexTexture = false;

	/**
	* Flag whether should filter out element colors.
	*/
	public static boolean m_bFilterElementColors = false;

	/**
	* Flag whether should filter out element normals.
	*/
	public static boolean m_bFilterElementNormals = false;

	/**
	* Flag whether should filter out element texture.
	*/
	public static boolean m_bFilterElementTexture = false;

	/**
	* Version of the JavaView.
	*/
	protected static String m_version = "0.99.081";

	/**
	* Version type of the JavaView.
	*/
	protected static String m_versionType = "beta";

	/**
	* Author information.
	*/
	protected static PsAuthorInfo m_authorInfo;

	/**
	* Type of the used monitor (screen resolution).
	*/
	public static int m_monitorType = MONITOR_XGA;

	/**
	* Mouse setting of the monitor as read from the resource file.
	*/
	public static String m_monitorMouse;

	/**
	* Viewer Window Screen
	*/
	public static String m_viewerScreen = "multiple";

	/**
	* Viewer Window Visible.
	* show: Window is shown always.
	* hide: Window is hidden always, even if show=true.
	* automatic: Window is shown only if show=true.
	* initial: Window is visible at the beginning if show=true, but will be hidden
	*		   after data have been loaded.
	*/
	public static String m_viewerVisible = "show";

	/**
	* Control Window state; see m_viewerVisible for details.
	*/
	public static String m_controlVisible = "hide";

	/**
	* Flag whether to use Control Window.
	*/
	public static boolean m_bControlUsable = true;

	/**
	* Console Window state; see m_viewerVisible for details.
	*/
	public static String m_consoleVisible = "hide";

	/**
	* Flag whether to use Console Window.
	*/
	public static boolean m_bConsoleUsable = true;

	/**
	* Flag whether should clear elements that are not visible for loading new ones.
	*/
	public static boolean m_bCleanDisplay = false;

	/**
	* Flag whether should display elements after they are loaded.
	*/
	public static boolean m_bAutoLoadDisplay = false;

	// Enabling Values.
	private static final int UNKNOWN = -1;
	/**
	 * UNKNOWN, TRUE and FALSE form a three-valued result, so that a missing attribute can be told
	 * apart from an explicit "disabled".
	 */
	private static final int TRUE = 1;
	private static final int FALSE = 0;


	/**
	* Constructor for PsJavaView.
	*/
	public PsJavaView() {
		// The paths are set in order. FILE_CODEBASE comes first because setting it also resets the
		// license and resource directories to its rsrc subfolder. FILE_WORKING comes before the
		// geometry and image names because setting it places those directories under the working
		// directory.
		setName("Preference Settings");

		// set default code base directory.
		String dir;
		String codeBase = PsConfig.getCodeBase();
		// If the code base is empty, m_codeBaseDir becomes null. The rsrc directories are then not
		// derived from it, and they stay unset.
		setDirectory(FILE_CODEBASE, codeBase);

		// set default resource files.
		setFileName(FILE_RESOURCE, "jv-rsrc.jvr");
		setFileName(FILE_LICENSE, "jv-lic.lic");

		// set default working directories.
		String userBase = PsConfig.getUserBase();
		setDirectory(FILE_WORKING, userBase);
		// No trailing separator is needed here because setDirectory appends one. For example,
		// "/home/u/" gives "/home/u/bug/".
		dir = userBase + "bug";
		setDirectory(FILE_BUG, dir);
		dir = userBase + "validate";
		setDirectory(FILE_VALIDATE, dir);

		// set default model directory.
		setDirectory(FILE_MODELS, codeBase + "models");

		// set default geometry and image files.
		setFileName(FILE_GEOMETRY, "geom.jvx");
		setFileName(FILE_IMAGE, "image.jpg");
		// set loaders directory
		setDirectory(FILE_LOADERS,"");
		// set menu directory
		setDirectory(FILE_MENU,"");

		// Initialize author information.
		m_authorInfo = new PsAuthorInfo();

		// avoid calling overloaded methods during construction of derived
		// classes to assure that construction is complete.
		Class thisClass = getClass();
		Class cls;
		// The class object is cached in a static field. Later constructions skip the reflective
		// lookup.
		if (classCache==null) {
			try {
				cls = Class.forName("jv.rsrc.PsJavaView");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError (e.getMessage());
			}
			classCache = cls;
		}
		cls = classCache;
		// init() runs only when the exact class is PsJavaView. A subclass constructor is still
		// running at this point, so a subclass must call init() itself once its own construction
		// is complete.
		if(thisClass==cls)
			init();
	}

	/**
	* Return whether should backup models during a workshop session,
	* making them available for session recovery.
	*/
	public static boolean isEnabledWorkshopBackup() {
		return m_bWorkshopBackup;
	}

	/**
	* Set whether should backup models during a workshop session,
	* making them available for session recovery.
	* @param bWorkshopBackup true: backup enabled.
	*/
	public static void setEnabledWorkshopBackup(boolean bWorkshopBackup) {
		m_bWorkshopBackup = bWorkshopBackup;
	}

	/**
	* Return title of project.
	*/
	public String getTitle() {
		// The title is held in a static field. Every instance reads and writes the same value.
		return m_title;
	}

	/**
	* Set title of project.
	* @param title title
	*/
	public void setTitle(String title) {
		m_title = title;
	}

	/**
	* Return directory pathname.
	* @param index Index to data that is to be accessed (e.g. FILE_CODEBASE).
	*/
	public static String getDirectory(int index) {
		// This returns null and logs a warning for an unknown index. A known index whose directory
		// was never set also yields null.
		switch (index) {
			case FILE_CODEBASE : return m_codeBaseDir;
			case FILE_MODELS   : return m_modelsDir;
			case FILE_BUG	   : return m_bugDir;
			case FILE_VALIDATE : return m_validateDir;
			case FILE_WORKING  : return m_workingDir;
			case FILE_LICENSE  : return m_recentLicDir;
			case FILE_RESOURCE : return m_recentRsrcDir;
			case FILE_GEOMETRY : return m_recentGeomDir;
			case FILE_IMAGE    : return m_recentImgDir;
			case FILE_LOADERS  : return m_loadersDir;
			case FILE_MENU  : return m_menuDir;

			default :
				PsDebug.warning("unknown directory identifier: " + index);
				return null;
		}
	}

	/**
	* Set directory pathname.
	* @param index Index to data that is to be accessed (e.g. FILE_IMAGE).
	* @param dir Full pathname to use as new directory.
	*/
	public static void setDirectory(int index, String dir) {
		// For FILE_CODEBASE, an empty value clears the stored directory. For every other known
		// index, an empty value leaves the old directory in place.
		if (PuString.isEmpty(dir)) {
			switch (index) {
				case FILE_CODEBASE	:
					m_codeBaseDir = null;
					break;

				case FILE_MODELS   : 
				case FILE_BUG      : 
				case FILE_VALIDATE : 
				case FILE_WORKING  : 
				case FILE_LICENSE  : 
				case FILE_RESOURCE : 
				case FILE_GEOMETRY : 
				case FILE_IMAGE    : 
				case FILE_LOADERS  : 
				case FILE_MENU  : 
					break;		// keep old directories.

				default :
					PsDebug.warning("unknown directory identifier: " + index);
					break;
			}
			return;
		}
		
		// Loader and menu paths are stored exactly as given, without an appended separator. They
		// also have no effect on other directories.
		if(index== FILE_LOADERS) {
			m_loadersDir = dir;
			return;
		} else if(index== FILE_MENU) {
			m_menuDir = dir;
			return;
		}
		
		// From here on, every stored directory ends with a file separator. The string
		// concatenations below rely on that.
		dir = PsUtil.assureFileSeparator(dir, true);

		switch (index) {
			case FILE_CODEBASE : {
				// Changing the code base always overwrites the recent license and resource
				// directories. For example, "/opt/jv/" sets both to "/opt/jv/rsrc/".
				m_codeBaseDir = dir;

				// set new default source directories.
				m_recentRsrcDir = m_codeBaseDir + "rsrc"
										+ PsConfig.getFileSeparator();
				m_recentLicDir = m_codeBaseDir + "rsrc"
										+ PsConfig.getFileSeparator();
				break;
			}

			case FILE_MODELS : {
				m_modelsDir = dir;
				break;
			}

			case FILE_BUG : {
				m_bugDir = dir;
				break;
			}

			case FILE_VALIDATE : {
				m_validateDir = dir;
				break;
			}

			// The geometry and image directories follow the working directory. Suppose the old
			// working directory is "/a/", the geometry directory is "/a/models/x/" and the new
			// working directory is "/b/". The geometry directory then becomes "/b/models/x/". A
			// directory already under "/b/" is unchanged. Any other directory, or an unset one,
			// becomes "/b/models/" or "/b/images/".
			case FILE_WORKING : {
				// reset substitutes if they refer to working directory.
				// Translate if related to working directory.
				if (!PuString.isEmpty(m_workingDir) && !PuString.isEmpty(m_recentGeomDir)
						&& m_recentGeomDir.startsWith(m_workingDir) && !m_recentGeomDir.startsWith(dir))
					m_recentGeomDir = dir + m_recentGeomDir.substring(m_workingDir.length());
				// Keep if already inside the new directory.
				else if (!PuString.isEmpty(m_recentGeomDir) && m_recentGeomDir.startsWith(dir))
					m_recentGeomDir = dir + m_recentGeomDir.substring(dir.length());
				// If geometry is external, then reset to standard location.
				else
					m_recentGeomDir = dir + "models" + PsConfig.getFileSeparator();
				// Translate if related to working directory.
				if (!PuString.isEmpty(m_workingDir) && !PuString.isEmpty(m_recentImgDir)
						&& m_recentImgDir.startsWith(m_workingDir) && !m_recentImgDir.startsWith(dir))
					m_recentImgDir = dir + m_recentImgDir.substring(m_workingDir.length());
				// Keep if already inside the new directory.
				else if (!PuString.isEmpty(m_recentImgDir) && m_recentImgDir.startsWith(dir))
					m_recentImgDir = dir + m_recentImgDir.substring(dir.length());
				// If image is external, then reset to standard location.
				else
					m_recentImgDir = dir + "images" + PsConfig.getFileSeparator();
				// This must be assigned last, because the checks above compare against the
				// previous working directory.
				m_workingDir = dir;
				break;
			}
			case FILE_LICENSE : {
				m_recentLicDir = dir;
				break;
			}

			case FILE_RESOURCE : {
				m_recentRsrcDir = dir;
				break;
			}

			case FILE_GEOMETRY : {
				m_recentGeomDir = dir;
				break;
			}

			case FILE_IMAGE : {
				m_recentImgDir = dir;
				break;
			}

			default :
				PsDebug.warning("unknown directory identifier: " + index);
				break;
		}
	}

	/**
	* Return file name.
	* @param index Index to data that is to be accessed (e.g. FILE_IMAGE).
	*/
	public static String getFileName(int index) {
		// Only the license, resource, geometry and image indexes hold a file name. All other
		// indexes return null without a warning.
		switch (index) {
			case FILE_RESOURCE : return m_recentRsrcFile;
			case FILE_GEOMETRY : return m_recentGeomFile;
			case FILE_IMAGE    : return m_recentImgFile;
			case FILE_LICENSE  : return m_recentLicFile;

			default :
				// no warning; not all entries may be defined.
				return null;
		}
	}

	/**
	* Set file name.
	* @param index Index to data that is to be accessed (e.g. FILE_IMAGE).
	* @param fileName New file name.
	*/
	public static void setFileName(int index, String fileName) {
		// A null name is stored as given. Indexes that carry no file name are ignored silently.
		switch (index) {
			case FILE_RESOURCE	: m_recentRsrcFile = fileName; break;
			case FILE_GEOMETRY	: m_recentGeomFile = fileName; break;
			case FILE_IMAGE		: m_recentImgFile = fileName; break;
			case FILE_LICENSE	: m_recentLicFile = fileName; break;

			default : break;	// no warning; not all entries may be defined
		}
	}

	/**
	* Pathname of file to access.
	* @param index Index to data that is to be accessed (e.g. FILE_IMAGE).
	*/
	public static String getFullFileName(int index) {
		// Each part is skipped if it is null, so the result is never null. A directory-only index
		// gives just the directory, and "" results when neither part is set. For example,
		// "/u/models/" and "geom.jvx" give "/u/models/geom.jvx".
		String fullName = "";
		String dir = getDirectory(index);

		if (dir != null)
			fullName += dir;

		String file = getFileName(index);

		if (file != null)
			fullName += file;

		return fullName;
	}

	/**
	* Pathname of file to access.
	* @param index Index to data that is to be accessed (e.g. FILE_IMAGE).
	* @param fullFileName Full pathname (e.g. image/examples/test.jpg) of general
	*		  file that will be used globally for particular type of information.
	*/
	public static void setFullFileName(int index, String fullFileName) {
		if (fullFileName == null) {
			PsDebug.warning("missing argument file name.");
			return;
		}
		// For loader and menu indexes, the whole argument is taken as a directory and is not split
		// into path and name.
		if (index==FILE_LOADERS || index==FILE_MENU){
			setDirectory(index, fullFileName);
			return;
		}

		String dir = PsUtil.getFilePath(fullFileName);

		// A name without a directory part changes nothing. The directory is set before the file
		// name, so a path with only a directory updates the directory and keeps the old file name.
		if (PuString.isEmpty(dir)) {
			PsDebug.warning("missing directory in fullFileName = " + fullFileName);
			return;
		}

		setDirectory(index, dir);

		String fileName = PsUtil.getFileName(fullFileName);

		if (PuString.isEmpty(fileName))
			return;

		setFileName(index, fileName);
	}

	/**
	* Return author information.
	*/
	public static PsAuthorInfo getAuthorInfo() {
		return m_authorInfo;
	}

	/**
	* Set author information.
	* @param authorInfo Author information to use.
	*/
	public static void setAuthorInfo(PsAuthorInfo authorInfo) {
		// The existing author object is always kept. A null argument resets it and any other
		// argument is copied into it. This requires the constructor to have created m_authorInfo
		// first.
		if (authorInfo == null) {
			m_authorInfo.init();
			return;
		}
		m_authorInfo.copy(authorInfo);
	}


	// Reading and writing methods.
	// =========================================================

	/**
	* Read JavaView resources from resource file.
	* @param rsrcFile Pathname of file to read resource information from.
	* @return true: success, false: error.
	*/
	public static boolean read(String rsrcFile) {

		if (rsrcFile == null) {
			PsDebug.warning("missing argument file name.");
			return false;
		}

		PsXmlSrc src = PsXmlLoader.read(rsrcFile);
		if (src == null) {
			PsDebug.warning("could not read rsrc file = " + rsrcFile);
			return false;
		} else {
			// Once the file has been loaded, true is returned. A root element other than jv-rsrc
			// is only reported by setXml as a warning.
			setXml(src);
			return true;
		}
	}

	/**
	* Write JavaView resources to resource file.
	* @param rsrcFile Pathname of file to write resource information to.
	* @return true: success, false: error.
	*/
	public static boolean write(String rsrcFile) {

		if (rsrcFile == null) {
			PsDebug.warning("missing argument file name.");
			return false;
		}

		PsXmlSrc src = getXml();
		if (src == null)
			return true;		// no error, just nothing to write.

		PrintWriter out = PsUtil.writeFile(rsrcFile);
		if (out == null) {
			PsDebug.warning("could not write to file = " + rsrcFile);
			return false;
		}

		boolean bOk = false;
		try {
			bOk = PsXmlSrc.write(out, src);
		} catch (IOException e) {
			PsDebug.warning("could not write rsrc file = " + rsrcFile);
		}
		// The writer is closed on both paths, including when writing throws. After an IOException,
		// bOk stays false and the call returns false.
		out.close();

		if (!bOk)
			PsDebug.warning("error during export.");

		return bOk;
	}

	/**
	* Return JavaView preference settings as PsXmlSrc for saving to file.
	*/
	public static PsXmlSrc getXml() {
		PsXmlSrc src = new PsXmlSrc();
		src.setDocName("jv-rsrc");
		src.setDocType("http://www.javaview.de/rsrc/jv-rsrc.dtd");

		// begin with XML root node <?xml><jv-rsrc>...</jv-rsrc></>
		PsXmlNode root = new PsXmlNode("jv-rsrc");
		src.setRootNode(root);

		// add <meta> information about XML document.
		PsXmlNode meta = root.addChild("meta");
		meta.addAttribute("generator", PsConfig.getProgramAndVersion());
		// The version is formatted with the minor number padded to two digits and the third number
		// padded to three digits. The third part is omitted when it is zero. For example, {1,5,0}
		// gives "1.05", {2,12,7} gives "2.12.007" and {2,12,45} gives "2.12.045".
		int[] dtdVer = PsConfig.getVersion(13);
		String ver = "" + dtdVer[0] + ".";
		if (dtdVer[1] < 10)
			ver += "0";
		ver += dtdVer[1];
		if (dtdVer[2] != 0) {
			ver += ".";
			if (dtdVer[2] < 10)
				ver += "00";
			else if (dtdVer[2] < 100)
				ver += "0";
			ver += dtdVer[2];
		}
		meta = root.addChild("meta");
		meta.addAttribute("dtd", ver);
		// add time and date of saving.
		meta = root.addChild("meta");
		meta.addAttribute("date", (new Date()).toString());

		// add <version> information.
		PsXmlNode version = root.addChild("version", m_version);
		version.addAttribute("type", m_versionType);

		// add title
		root.addChild("title", m_title);

		// add authors.
		if (m_authorInfo != null && m_authorInfo.getNumAuthors() > 0)
			root.addChild(m_authorInfo.getXmlNode());

		// add preferences.
		PsXmlNode preferences = root.addChild("preferences");
		// add most used directories.
		PsXmlNode directory;
		// Only these six directories are saved. Recent license, resource, geometry and image paths
		// are not written. Monitor, window and font settings are not written either, although
		// setXml reads them.
		directory = preferences.addChild("directory", getDirectory(FILE_WORKING));
		directory.addAttribute("type", "working");
		directory = preferences.addChild("directory", getDirectory(FILE_BUG));
		directory.addAttribute("type", "bug");
		directory = preferences.addChild("directory", getDirectory(FILE_VALIDATE));
		directory.addAttribute("type", "validate");
		directory = preferences.addChild("directory", getDirectory(FILE_MODELS));
		directory.addAttribute("type", "models");
		directory = preferences.addChild("directory", getDirectory(FILE_LOADERS));
		directory.addAttribute("type", "loaders");
		directory = preferences.addChild("directory", getDirectory(FILE_MENU));
		directory.addAttribute("type", "menu");
		// add display settings.
		PsXmlNode display = preferences.addChild("display");
		// Each flag is written as "enabled" or "disabled", which matches what parseEnabled accepts
		// when the file is read back.
		display.addAttribute("fastDisplay", m_bFastClipping ? "enabled" : "disabled");
		display.addAttribute("instanceSharing", m_bInstanceSharing ? "enabled" : "disabled");
		display.addAttribute("largeModel", m_bLargeModel ? "enabled" : "disabled");
		// add loader settings.
		PsXmlNode loader = preferences.addChild("loader");
		loader.addAttribute("autoIdentify", m_bAutoIdentify ? "enabled" : "disabled");
		loader.addAttribute("autoNeighbour", m_bAutoNeighbour ? "enabled" : "disabled");
		loader.addAttribute("autoNormals", m_bAutoNormals ? "enabled" : "disabled");
		// add workshop setting.
		PsXmlNode workshop = preferences.addChild("workshop");
		workshop.addAttribute("backup", m_bWorkshopBackup ? "enabled" : "disabled");

		return src;
	}

	// Return XML enabling value, if property enabling is specified.
	protected static int parseEnabled(String s) {
		// A null string gives UNKNOWN. Only "enabled", in any letter case, gives TRUE, and any
		// other text gives FALSE.
		if (s == null)
			return UNKNOWN;
		if (s.equalsIgnoreCase("enabled"))
			return TRUE;
		return FALSE;
	}

	/**
	* Set JavaView preference settings from PsXmlSrc object loaded from file.
	* @param src PsXmlSrc object which is an XML resource.
	*/
	public static void setXml(PsXmlSrc src) {

		if (src == null) {
			PsDebug.warning("missing resource.");
			return;
		}

		PsXmlNode root = src.getRootNode();
		if (root == null) {
			PsDebug.warning("missing root node.");
			return;
		}

		// The root element name is compared case-insensitively.
		if (root.getType() == null
				|| !root.getType().equalsIgnoreCase("jv-rsrc")) {
			PsDebug.warning("missing <jv-rsrc> element,"
					+ "\nthis is not a valid JavaView resource file.");
			return;
		}

		// evaluate version information.
		PsXmlNode version = PsXmlSrc.getRsrcNode(root, "version");
		if (version != null) {
			m_version = version.getContent();
			m_versionType = version.getAttribute("type");
		}

		// evaluate title.
		String title = PsXmlSrc.getRsrc(root, "title");
		if (title != null)
			m_title = title;

		// evaluate authors.
		PsXmlNode authors = PsXmlSrc.getRsrcNode(root, "authors");
		if (authors != null)
			m_authorInfo.setXmlNode(authors);

		// read preference settings.
		PsXmlNode preferences = PsXmlSrc.getRsrcNode(root, "preferences");
		if (preferences != null) {
			// read most common directories.
			PsXmlNode dir[] = preferences.getChildren("directory");
			// An entry with an unknown or missing type is ignored. Empty content keeps the old
			// directory, and a later entry of the same type overrides an earlier one.
			if (dir != null && dir.length > 0) {
				for (int i=0; i<dir.length; i++) {
					String type = dir[i].getAttribute("type");
					if (type != null) {
						if (type.equalsIgnoreCase("working"))
							setDirectory(FILE_WORKING, dir[i].getContent());
						else if (type.equalsIgnoreCase("bug"))
							setDirectory(FILE_BUG, dir[i].getContent());
						else if (type.equalsIgnoreCase("validate"))
							setDirectory(FILE_VALIDATE, dir[i].getContent());
						else if (type.equalsIgnoreCase("models"))
							setDirectory(FILE_MODELS, dir[i].getContent());
						else if (type.equalsIgnoreCase("loaders"))
							setDirectory(FILE_LOADERS, dir[i].getContent());
						else if (type.equalsIgnoreCase("menu"))
							setDirectory(FILE_MENU, dir[i].getContent());
					}
				}
			}

			// read display settings.
			PsXmlNode display = preferences.getChild("display");
			if (display != null) {
				// Display flags use == TRUE, so a missing attribute turns the feature off.
				m_bFastClipping = (parseEnabled(display.getAttribute("fastDisplay")) == TRUE);
				m_bInstanceSharing = (parseEnabled(display.getAttribute("instanceSharing")) == TRUE);
				m_bLargeModel = (parseEnabled(display.getAttribute("largeModel")) == TRUE);
			}

			// read loader settings.
			PsXmlNode loader = preferences.getChild("loader");
			if (loader != null) {
				// Loader and workshop flags use != FALSE, so a missing attribute turns the feature
				// on. Only an explicit value other than "enabled" turns it off.
				m_bAutoIdentify = (parseEnabled(loader.getAttribute("autoIdentify")) != FALSE);
				m_bAutoNeighbour = (parseEnabled(loader.getAttribute("autoNeighbour")) != FALSE);
				m_bAutoNormals = (parseEnabled(loader.getAttribute("autoNormals")) != FALSE);
			}

			// read workshop setting.
			PsXmlNode workshop = preferences.getChild("workshop");
			if (workshop != null) {
				m_bWorkshopBackup = (parseEnabled(workshop.getAttribute("backup")) != FALSE);
			}
		}

		// read specific windows preference settings.
		PsXmlNode windows = PsXmlSrc.getRsrcNode(root, "windows");
		if (windows != null) {
			// read monitor settings.
			PsXmlNode monitor = PsXmlSrc.getRsrcNode(windows, "monitor");
			if (monitor != null) {
				String type = monitor.getAttribute("size");
				if (type != null) {
					// The size attribute matches either a leading width or a mode name, checked
					// from the largest size down. For example, "1280x1024" gives SXGA. Any other
					// text selects MONITOR_USER. A missing attribute keeps the current type.
					if (type.startsWith("1600") || type.equalsIgnoreCase("UXGA"))
						m_monitorType = MONITOR_UXGA;
					else if (type.startsWith("1280") || type.equalsIgnoreCase("SXGA"))
						m_monitorType = MONITOR_SXGA;
					else if (type.startsWith("1024") || type.equalsIgnoreCase("XGA"))
						m_monitorType = MONITOR_XGA;
					else if (type.startsWith("800") || type.equalsIgnoreCase("SVGA"))
						m_monitorType = MONITOR_SVGA;
					else if (type.startsWith("640") || type.equalsIgnoreCase("VGA"))
						m_monitorType = MONITOR_VGA;
					else if (type.startsWith("320") || type.equalsIgnoreCase("QVGA"))
						m_monitorType = MONITOR_QVGA;
					else
						m_monitorType = MONITOR_USER;
				}
				type = monitor.getAttribute("mouse");
				if (type != null)
					m_monitorMouse = type;
			}

			// read viewer settings.
			PsXmlNode viewer = PsXmlSrc.getRsrcNode(windows, "viewer");
			if (viewer != null) {
				m_viewerScreen = viewer.getAttribute("show");
				m_viewerVisible = viewer.getAttribute("visible");
			}

			// read control settings.
			PsXmlNode control = PsXmlSrc.getRsrcNode(windows, "control");
			if (control != null)
				m_controlVisible = control.getAttribute("visible");

			// read console settings.
			PsXmlNode console = PsXmlSrc.getRsrcNode(windows, "console");
			if (console != null)
				m_consoleVisible = console.getAttribute("visible");

			// read font rules.
			PsXmlNode fonts = PsXmlSrc.getRsrcNode(windows, "fonts");
			if (fonts != null) {
				PsXmlNode font[];

				// read general font settings.
				font = fonts.getChildren("font");
				// General fonts are applied for the current operating system first. The
				// OS-specific block for the matching id is read afterwards, so its entries
				// override the general ones.
				if (font != null) {
					for (int i=0; i<font.length; i++)
						parseFont(PsConfig.getOSId(), font[i]);
				}

				// read WINDOWS font settings (OS id 0).
				PsXmlNode fontType = PsXmlSrc.getRsrcNode(fonts, "font_oswin");
				// Each OS-specific block is applied only when PsConfig reports that same OS id.
				// Blocks for other systems are skipped.
				if (fontType != null && PsConfig.getOSId() == 0) {
					font = fontType.getChildren("font");
					if (font != null) {
						for (int i=0; i<font.length; i++)
							parseFont(0, font[i]);
					}
				}

				// read IRIX font settings (OS id 1).
				fontType = PsXmlSrc.getRsrcNode(fonts, "font_osirix");
				if (fontType != null && PsConfig.getOSId() == 1) {
					font = fontType.getChildren("font");
					if (font != null) {
						for (int i=0; i<font.length; i++)
							parseFont(1, font[i]);
					}
				}

				// read SOLARIS font settings (OS id 2).
				fontType = PsXmlSrc.getRsrcNode(fonts, "font_ossolaris");
				if (fontType != null && PsConfig.getOSId() == 2) {
					font = fontType.getChildren("font");
					if (font != null) {
						for (int i=0; i<font.length; i++)
							parseFont(2, font[i]);
					}
				}

				// read LINUX font settings (OS id 3).
				fontType = PsXmlSrc.getRsrcNode(fonts, "font_oslinux");
				if (fontType != null && PsConfig.getOSId() == 3) {
					font = fontType.getChildren("font");
					if (font != null) {
						for (int i=0; i<font.length; i++)
							parseFont(3, font[i]);
					}
				}
			}
		}
	}

	private static boolean parseFont(int os, PsXmlNode font) {
		int iType;

		// font type ids: text=0, fixed=1, menu=2, header2=3, header4=4.
		String type = font.getContent();
		if (type == null) {
			PsDebug.warning("missing font type");
			return false;
		} else if (type.equalsIgnoreCase("text"))
			iType = 0;
		else if (type.equalsIgnoreCase("fixed"))
			iType = 1;
		else if (type.equalsIgnoreCase("menu"))
			iType = 2;
		else if (type.equalsIgnoreCase("header2"))
			iType = 3;
		else if (type.equalsIgnoreCase("header4"))
			iType = 4;
		else {
			PsDebug.warning("invalid font type");
			return false;
		}
		String name = font.getAttribute("name");
		// An empty name is passed on as null.
		if (PuString.isEmpty(name))
			name = null;
		// A style or size of -1 means unspecified. -1 is used when the attribute is missing or
		// empty.
		int iStyle = -1;
		String style = font.getAttribute("style");
		if (style != null) {
			if (style.equalsIgnoreCase("bold"))
				iStyle = java.awt.Font.BOLD;
			else if (style.equalsIgnoreCase("plain"))
				iStyle = java.awt.Font.PLAIN;
			else if (style.equalsIgnoreCase("italic"))
				iStyle = java.awt.Font.ITALIC;
			else if (style.equalsIgnoreCase(""))
				iStyle = -1;
			else {
				PsDebug.warning("invalid font style = " + style);
				return false;
			}
		}
		int iSize = -1;
		String size = font.getAttribute("size");
		if (size != null) {
			if (size.length() == 0)
				iSize = -1;
			else {
				try {
					iSize = Integer.parseInt(size);
				} catch (NumberFormatException nfe) {
					PsDebug.warning("invalid font size = " + size);
					return false;
				}
			}
		}
		PsConfig.setFont(os, iType, name, iStyle, iSize);

		return true;
	}


	// Monitor methods.
	// =========================================================

	/**
	* Return the monitor type of determining the screen resulution.
	*/
	public static int getMonitorType() {
		return m_monitorType;
	}

	/**
	* Set the monitor type of determining the screen resulution.
	*/
	public static void setMonitorType(int monitorType) {
		// There is no range check here. The value indexes seven-row tables, so it must lie between
		// MONITOR_UXGA and MONITOR_USER.
		m_monitorType = monitorType;
	}

	/**
	* Return the window size for identified window.
	* @param windowId Identifier of window whose size shall be returned.
	*/
	public static int[] getWindowSize(int windowId) {
		int size[];
		// Window ids are separate from monitor types. The id picks the table, and m_monitorType
		// picks the row within it.
		switch (windowId) {
			case MONITOR :			size = m_monitorSize[m_monitorType];	break;
			case WINDOW_DISPLAY :	size = m_displaySize[m_monitorType];	break;
			case WINDOW_CONTROL :	size = m_controlSize[m_monitorType];	break;
			case WINDOW_ABOUT:		size = m_aboutSize[m_monitorType];		break;
			case WINDOW_HELP :		size = m_helpSize[m_monitorType];		break;
			case WINDOW_CONSOLE :	size = m_consoleSize[m_monitorType];	break;
			case WINDOW_ANIMATION :	size = m_animationSize[m_monitorType];	break;
			case WINDOW_NEW_PROJECT	 : size = m_newProjectSize[m_monitorType]; break;
			case WINDOW_IMPORT_MODEL : size = m_importModelSize[m_monitorType]; break;
			case WINDOW_EXPORT_MODEL : size = m_exportBounds[m_monitorType]; break;
			default :
				PsDebug.warning("unknown window identifier = " + windowId);
				size = null;
				return null;
		}
		// A copy is returned, so callers changing the result do not alter the shared static table.
		int dupSize[] = { size[0], size[1], size[2], size[3] };
		return dupSize;
	}

	/**
	* Set the window size for identified window.
	* @param windowId Identifier of window whose size shall be set.
	* @param windowSize Size of window to set.
	*/
	public static boolean setWindowSize(int windowId, int[] windowSize) {
		// Only the row for the current monitor type is addressed. A size given here applies while
		// that type stays selected, and it is shared by all instances.
		switch (windowId) {
			case MONITOR :
				PuData.copy(m_monitorSize[m_monitorType], windowSize);
				break;
			case WINDOW_DISPLAY :
				PuData.copy(m_displaySize[m_monitorType], windowSize);
				break;
			case WINDOW_CONTROL :
				PuData.copy(m_controlSize[m_monitorType], windowSize);
				break;
			case WINDOW_ABOUT :
				PuData.copy(m_aboutSize[m_monitorType], windowSize);
				break;
			case WINDOW_HELP :
				PuData.copy(m_helpSize[m_monitorType], windowSize);
				break;
			case WINDOW_CONSOLE :
				PuData.copy(m_consoleSize[m_monitorType], windowSize);
				break;
			case WINDOW_ANIMATION :
				PuData.copy(m_animationSize[m_monitorType], windowSize);
				break;
			case WINDOW_NEW_PROJECT :
				PuData.copy(m_newProjectSize[m_monitorType], windowSize);
				break;
			case WINDOW_IMPORT_MODEL :
				PuData.copy(m_importModelSize[m_monitorType], windowSize);
				break;
			case WINDOW_EXPORT_MODEL :
				PuData.copy(m_exportBounds[m_monitorType], windowSize);
				break;
			default :
				PsDebug.warning("unknown window identifier = " + windowId);
				return false;
		}

		return true;
	}
		/**
		 * This is set lazily by the first constructor call and is then reused for the exact-class
		 * check.
		 */
		static Class classCache;
}
