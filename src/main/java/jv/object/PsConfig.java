package jv.object;

import java.applet.Applet;
import java.awt.Font;
import java.awt.Frame;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import jv.number.PuString;

/** This class holds globally used entries like program name, authors, and
 * globally used methods such as language sel|internationalization, display
 * fonts, file separator.
 */
public final class PsConfig 
{
	/** Program keywords base name.	*/
	protected static final String 
		PROGRAM							= "JavaView";
	
	/** Program extension appended to the program name.	*/
	protected static String
		PROGRAM_EXT				        = "";

	/** Project keywords name.	*/
	protected static final String 
		PROJECT							= "Visual Geometry Pages";
	
	/** Program version keyword.	*/
	protected static final String
		VERSION							= "5.10.001";
	
	/** Keywords for topics.	*/
	protected static final String
		TOPIC 							= "dipoles, spectral modes, point sets, smoothing";
	
	/** Copyright information keywords.	*/
	protected static final String		
		COPYRIGHT						= "© 1997-2022";
	
	/** Authors' name list.	*/
	public static final String[]
		AUTHOR							= {
			"Anton Berger",
			"Lena Hofmann",
		    "Marco Steiner",
		    "Priya Ramesh"
	    };
	
	/** Contributors name list.	*/
	public static String[]
		CONTRIBUTOR;

	/////////////////////////////////////////////////////////////////////////
	//				Build Configuration
	/////////////////////////////////////////////////////////////////////////

	/** Number of Archives supported. <br>
 	 *	It equals the number of Archives in RESOURCE_NAME.
	 */
	public static final int 
		NUM_OF_ARCHIVES			            = 5;	
	
	/** A version option for JavaView without closed source archives.
	 */
	public static final boolean						
		JV_LITE                             = false;

	/////////////////////////////////////////////////////////////////////////
	//				JavaView Statics
	/////////////////////////////////////////////////////////////////////////

	/** Homepage of JavaView */
	public static String 
		HOMEPAGE							= "www.geomviewer.example";

	/** Support email for JavaView */
	public static String 
		EMAIL								= "support@geomviewer.example";

	/** Url pointing to the html help docs with respect to the codeBase URL.	*/
	public static String
		HELP_HTML			                = "jars/help.html";

	/** Url pointing to the html info about font problems with respect to the
	*	codeBase URL.	*/
	public static String
		FONTS_HTML			                = "jars/systemFonts.html";
	
	/** Url pointing to the JavaView logo image with respect to the
	*	codeBase URL.	*/
	public static String
		JAVAVIEW_LOGO			= "images/JavaViewLogo.gif";
			
	/** Url pointing to the JavaView icon image with respect to the
	*	codeBase URL.	*/
	private static String
		JAVAVIEW_ICON				        = "images/jvIcon.gif";

	/** Url pointing to the JavaView launch image with respect to the
	*	codeBase URL.	*/
	private static String
		JAVAVIEW_LAUNCH				        = "images/jvLaunch.jpg";

	/** Url pointing to the JavaView toolbar image with respect to the
	*	codeBase URL.	*/
	private static String
		JAVAVIEW_TOOLBAR			        = "rsrc/jvToolbar16.gif";

	/** Url pointing to the high resolution JavaView toolbar image with respect to the
	 *	codeBase URL.	*/
	private static String
			JAVAVIEW_TOOLBAR32			= "rsrc/jvToolbar32.gif";

	/** Url pointing to the JavaView scenegraph image with respect to the
	*	codeBase URL.	*/
	private static String
		JAVAVIEW_SCENEGRAPH			        = "rsrc/jvScenegraph14.gif";

	/** Url pointing to the high resolution JavaView scenegraph image with respect to the
	 *	codeBase URL.	*/
	private static String
			JAVAVIEW_SCENEGRAPH28		    = "rsrc/jvScenegraph28.gif";

	/** Monitor resolution indicator:
	 * 1 = default, 2 = high resolution */
	public static int
		RESOLUTION							= 1;

	/** Monitor resolution indicator to add to program name:
	 * 1 = default, 2 = high resolution */
	public static final String[]
		RESOLUTION_ID						= {
			"",
			"HDPI"
	};

	/////////////////////////////////////////////////////////////////////////
	/// JavaView DTD Version IDs
	/////////////////////////////////////////////////////////////////////////
	/** ID for JavaView DTD version for .jvx files: Major version = 3, Minor/sub version: 1.	*/
	public static final int
    VERSION_DTD_JVX                 = 11;

	/** ID for JavaView DTD version for .jvd files: Major version = 1, Minor version = 10.	*/
	public static final int
    VERSION_DTD_JVD                 = 12;

	/** ID for JavaView DTD version for .jvr files: Major version = 0, Minor version = 99.	*/
	public static final int
    VERSION_DTD_JVR                 = 13;

	/** ID for JavaView DTD version for .jvf files: Major version = 0, Minor version = 0.	*/
	public static final int
    VERSION_DTD_JVF                 = 14;

	/** ID for JavaView DTD version for .jvv files: Major version = 0, Minor version = 0.	*/
	public static final int
    VERSION_DTD_JVV                 = 15;

	/** ID for JavaView DTD version for .jva files: Major version = 0, Minor version = 90.	*/
	public static final int
    VERSION_DTD_JVA                 = 16;

	/** ID for JavaView DTD version of license file: Major version = 1, Minor version = 0.	*/
	public static final int
    VERSION_DTD_LIC                 = 17;

	/** Major/minor and sub-version numbers of JavaView DTD for .jvx files.	*/
	protected static final int[]
		m_versionDtdJvx 				= new int[] {
        3,
	    1,
        0
    };

	/** Major/minor and sub-version numbers of JavaView DTD for .jvd files.	*/
	protected static final int[]
		m_versionDtdJvd					= new int[] {
        1,
	    10,
        2
    };

	/** Major/minor and sub-version numbers of JavaView DTD for .jvr files.	*/
	protected static final int[]
		m_versionDtdJvr					= new int[] {
        0,
	    99,
        12
    };

	/** Major/minor and sub-version numbers of JavaView DTD for .jvf files.	*/
	protected static final int[]
		m_versionDtdJvf					= new int[] {
        0,
	    0,
        1
    };

	/** Major/minor and sub-version numbers of JavaView DTD for .jvv files.	*/
	protected static final int[]
		m_versionDtdJvv					= new int[] {
        0,
	    0,
        2
    };

	/** Major/minor and sub-version numbers of JavaView DTD for .jva files.	*/
	protected static final int[]
		m_versionDtdJva					= new int[] {
        0,
	    90,
        1
    };

	/** Major/minor and sub-version numbers of JavaView DTD for license file.	*/
	protected static final int[]
		m_versionDtdLic					= new int[] {
        1,
	    0,
        0
    };

	/////////////////////////////////////////////////////////////////////////
	/// Code Base, User Base, Language Statics
	/////////////////////////////////////////////////////////////////////////
	
	/** Locale to be applied.	
	*	(user defined, e.g., when coming from dialog)	*/
	protected static Locale
		m_locale;
		
	/** Message bundles of the current language.	*/
	protected static ResourceBundle[]
		m_messages;

	/** Resource base for applet.	*/
	protected static String
		m_codeBase						= null;

	/** Resource base for application installation.	
	*	e.g.= "c:/program files/javaview/rsrc/"	*/
	protected static String
		m_instBase						= null;

	/** Resource base for application user.	
	*	e.g.= "c:/program files/javaview/demo/"	*/
	protected static String
		m_userBase						= null;

	/** Character separating directory names in file path.	*/
	protected static char
		m_fileSeparator					= '/';

	/** Flag indicating standalone application (true) or applet (false).	*/
	protected static boolean
		m_bStandAlone					= true;
		
	/** Lazy initializer: Last used applet.	*/
	protected static Applet
		m_applet						= null;

	/** Parent frame assigned by init.	*/
	protected static Frame 
		m_frame							= null;

	/** Frame used as parent for launching dialogs.	*/
	protected static Frame 
		m_dialogFrame					= null;

	/** Flag indicating that init() has been called at least once.	*/
	protected static boolean
		m_bIsInitialized				= false;
				
	/** Lazy initializer: call-back to root viewer, controlling window.	*/
	protected static PsViewerIf
		m_viewer						= null;

	/////////////////////////////////////////////////////////////////////////
	/// OS, Font Statics
	/////////////////////////////////////////////////////////////////////////

	/** OS identifier: Windows	*/
	public static final int
		OS_WIN							= 0;
	/** OS identifier: Irix	*/
	public static final int
		OS_IRIX							= 1;
	/** OS identifier: Solaris	*/
	public static final int
		OS_SOLARIS						= 2;
	/** OS identifier: Linux	*/
	public static final int
		OS_LINUX						= 3;
	/** OS identifier: Other platform	*/
	public static final int
		OS_OTHER						= 4;

	/** Lazy initializer: Index id for last platform used	*/
	public static int
		m_osId							= OS_WIN;

	/** Lazy initializer: System name for OS including version:	*/
	protected static String
		m_osName						= null;

	/** Number of display fonts.	*/
	protected static final int
			m_numFonts						= 5;

	/** Index id of text font.	*/
	public static final int 
		FONT_TEXT						= 0;
	/** Index id of fixed font.	*/
	public static final int 
		FONT_FIXED						= 1;
	/** Index id of menu |button font.	*/
	public static final int 
		FONT_MENU						= 2;
	/** Index id of header2 font.	*/
	public static final int 
		FONT_HEADER2					= 3;
	/** Index id of header4 font.	*/
	public static final int 
		FONT_HEADER4					= 4;
	
	/** Lazy initializer: Display fonts.	*/
	protected static Font[]
		m_font							= new Font[m_numFonts];
		
	/** Lazy initializer: Display fonts.	*/
	protected static String[][]
		m_fontName						= new String[][] {{
			"SansSerif",	
			"Monospaced",
			"SansSerif",	
			"SansSerif",	
			"SansSerif" 
		}, {
			"SansSerif",	
			"Monospaced",
			"SansSerif",	
			"SansSerif",	
			"SansSerif" 
		}, {
			"SansSerif",	
			"Monospaced",
			"SansSerif",	
			"SansSerif",	
			"SansSerif" 
		}, {	
			"SansSerif",	
			"Monospaced",
			"SansSerif",	
			"SansSerif",	
			"SansSerif" 
		}, {	
			"SansSerif",	
			"Monospaced",
			"SansSerif",	
			"SansSerif",	
			"SansSerif" 
		}};
		
	/** Lazy initializer: Display fonts.	*/
	protected static int[][]
		m_fontStyle						= new int[][] {{
			Font.PLAIN,	
			Font.PLAIN,	
			Font.BOLD,	
			Font.BOLD, 
			Font.BOLD}, 
		{	
			Font.PLAIN,	
			Font.PLAIN,	
			Font.BOLD,	
			Font.BOLD, 
			Font.BOLD}, 
		{	
			Font.PLAIN,	
			Font.PLAIN,	
			Font.BOLD,	
			Font.BOLD, 
			Font.BOLD}, 
		{	
			Font.PLAIN,	
			Font.PLAIN,	
			Font.BOLD,	
			Font.BOLD, 
			Font.BOLD}, 
		{	Font.PLAIN,	
			Font.PLAIN,	
			Font.BOLD,	
			Font.BOLD, 
			Font.BOLD
		}};
		
	/** Lazy initializer: Display fonts.	*/
	protected static int[][]
		m_fontSize						= new int[][] {{12, 12, 12, 14, 12}, 
			{8, 8, 10, 10, 8}, {12, 12, 14, 14, 12}, 
			{10, 10, 12, 12, 10}, {8, 8, 10, 10, 8}};
	
	/////////////////////////////////////////////////////////////////////////
	/// Lazy initialized data
	/////////////////////////////////////////////////////////////////////////
	
	/** Version counter that is incremented when language or fonts change.
	 *	Is used to check if panels are still in sync with these settings. */
	protected static int
		m_panelVersion			            = 0;

	/** Lazy initializer: Archive IDs.	*/
	public static final int ARCHIVE_JV		= 0;	
	public static final int ARCHIVE_JVX		= 1;	
	public static final int ARCHIVE_VGP		= 2;	
	public static final int ARCHIVE_DEV		= 3;	
	public static final int ARCHIVE_DEV6	= 4;	
	
	/** Lazy initializer: Archive names.	*/
	public static final String[] 
		ARCHIVE_NAME 	= { "jv", "jvx", "vgp", "dev", "dev6" };

	/** Lazy initializer: Flags whether availability of an archive has been tested.	*/
	private static boolean[] 
		m_bIsArchiveTested	= new boolean[] { false, false, false, true, true };

	/** Lazy initializer: Flags whether an archive is available.	*/
	private static boolean[] 
		m_bHasArchive		= new boolean[NUM_OF_ARCHIVES];
	
	/** Number of resource bundles.	*/
	public static final int	NUM_OF_RESOURCES				= 3;	
	
	/** Lazy initializer: Resource bundle names.	*/
	public static final String[] 
		RESOURCE_NAME 	= ARCHIVE_NAME;
	
	/////////////////////////////////////////////////////////////////////////
	/// Application Mode
	/////////////////////////////////////////////////////////////////////////

	/** Application query.
	 * @return		true if application, false if applet.	*/
	public static boolean isApplication()	{
		return m_bStandAlone;
	}
	
	/** Application assignment.
	 * @param bApp		true if application, false if applet.	*/
	public static void setApplication(boolean bApp)	{
		m_bStandAlone	= bApp;
	}

	/** Program extension assignment.
	 * @param prog		programm extension text.	*/
	public static void setProgramExtension(String prog)	{
		PsConfig.PROGRAM_EXT	= prog;
	}
	
	/////////////////////////////////////////////////////////////////////////
	/// Initialization and User Query
	/////////////////////////////////////////////////////////////////////////
	/** Query active Applet. 
	*	The same applet as assigned by init is returned.
	* @return		current applet.	*/
	public static Applet getApplet() {
		return m_applet;
	}
	
	/** Query frame for dialogs. Creates one object if no dialog frame is yet assigned. 
	*	It is used e.g. as parent object for dialogs. 
	* @return		dialog frame.	*/
	public static Frame getFrame()	{
		// Created on first use with the program and version as title. reset clears it, so the next
		// call creates a fresh frame.
		if (m_dialogFrame==null)
			 m_dialogFrame	= new Frame(getProgramAndVersion());
		return m_dialogFrame;
	}
	
	/** Query call-back to active root viewer. 
	 * @return		viewer.	*/
	public static PsViewerIf getViewer()	{
			return m_viewer;
	}
	
	/** Run Garbage Collector once. */
	public static void runGC()	{
		runGC(1,1);
	}
	
	/** Run Garbage Collector. 
	*	intensity is the number of rounds, loop the maximal number of collections per round. */
	public static void runGC(int intensity, int loop)	{
		Runtime rt		= Runtime.getRuntime();
		
		try	{
			// Each round is an independent series of collections. Intensity 0 or less does
			// nothing. Any exception ends all remaining rounds without notice.
			for (int r = 0; r < intensity; r++)
				_runGC(rt,loop); 
		} catch(Exception e) { }
	}
	
	/** Perform one step of _GC. */
	private static void _runGC(Runtime rt, int loop) throws Exception	{
		long		mem1	= rt.totalMemory() - rt.freeMemory();
		long		mem2	= Long.MAX_VALUE;
			
		// Runs collections while used memory keeps falling, at most loop times. mem2 starts at
		// Long.MAX_VALUE so the first pass always runs when loop is positive. Example: used memory
		// 100, then 80, then 80 again; the loop stops after the third pass because 80 is not below
		// 80.
		for (int i = 0; mem1 < mem2 && i < loop; i++)	{
			rt.runFinalization();
			rt.gc();
			Thread.yield();
			mem2	= mem1;
			mem1	= rt.totalMemory() - rt.freeMemory();
		}
	}

	/** Reset applet and frame assignment.	*/
	public static void reset() {
		// Locale, message bundles, bases, fonts and archive flags are left as they are.
		m_applet			= null;
		m_frame				= null;
		m_dialogFrame		= null;
		m_viewer			= null;
		m_bIsInitialized	= false;
	}
	
	/** Initialize applet, frame and viewer assignment.
	 * @param applet		applet to assign.
	 * @param viewer		viewer to assign.
	 * @param frame			frame to assign.	*/
	public static void init(
		Applet				applet,
		PsViewerIf			viewer,
		Frame				frame
	)	{
		m_viewer				= viewer;
		// The two-argument init leaves m_viewer untouched, so the viewer assigned here survives
		// it.
		init(applet, frame);
	}

	/** Initialize applet and frame assignment.
	 * @param applet		applet to assign.
	 * @param frame			frame to assign.	*/
	public static void init(
		Applet				applet,
		Frame				frame
	)	{
		//  Initialize all statics.
		m_applet				= applet;
		m_frame					= frame;
		m_locale				= Locale.ENGLISH;
		// Clears the tested flag so the next hasArchive(ARCHIVE_DEV) probes the class again. That
		// probe replaces any availability value set from the archive.dev property. isDev reads the
		// flag directly and does not probe.
		m_bIsArchiveTested[ ARCHIVE_DEV ] 	= false;

		//  Determine environment.
		setApplication((m_frame!=null)||(applet==null));
		// Must run after m_frame and the application flag are set, because it branches on
		// isApplication and may retitle m_frame. It also sets m_fileSeparator, which the classpath
		// search and the path conversion below depend on.
		parseSystemProperties();
	
		//  Determine folders for program base and user base.
		String language = null;
		if (!isApplication()) {

			// write applet info
			String info	= m_applet.getAppletInfo();
			if (info != null) {
				// The replacement order matters: newlines become tabs first, then carriage returns
				// become newlines. Example: "a\r\nb" becomes "a\n\tb", so each following line is
				// indented under the header.
				info	= info.replace('\n', '\t');
				info	= info.replace('\r', '\n');
				PsDebug.message("*** Info of Current Applet ***\n\t" + info, false);
			}
			URL codeBase	= m_applet.getCodeBase();
			// In applet mode the applet's code base always replaces any code base set earlier.
			setCodeBase(codeBase.toString());
			
			language = applet.getParameter("language");
		}
		else {
			// Get user base
			String userBase = null;
			try	{
				userBase = System.getProperty("user.dir");
				if(userBase != null) {
					userBase = PsUtil.assureFileSeparator(userBase, true);
					setUserBase(userBase);
				}
				PsDebug.message("Property: userBase = " + userBase, false);
			} catch(java.lang.SecurityException se)	{
				PsDebug.notify("cannot access user dir.");
			}

			// Get Installation base
			String instBase = getInstBase();
			if (PuString.isEmpty(instBase))	{
				try	{
					// parse classpath for JavaView
					String pathSep 		= System.getProperty("path.separator");
					String classPath	= System.getProperty("java.class.path");
										
					if (pathSep != null && classPath != null)	{
						String dir[]	= PuString.splitString(classPath, pathSep.charAt(0));
						int ind		= -1;
						for (int i = 0; i < dir.length; i++)	{
							// Uses the platform separator read from file.separator. Example: with
							// '\\' and a classpath entry "C:\\jv\\jars\\javaview.jar", instBase
							// becomes "C:\\jv\\". The first entry matching either pattern wins.
							ind	= dir[i].indexOf("jars" + m_fileSeparator + "javaview.jar");
							if (ind > -1)	{
								instBase = dir[i].substring(0, ind);
								break;
							}
							ind	= dir[i].indexOf("javaview.exe");
							if (ind > -1)	{
								instBase = dir[i].substring(0, ind);
								break;
							}
						}
						if (instBase != null)
							instBase = PsUtil.assureFileSeparator(instBase, true);
						PsDebug.message("Property: instBase = " + instBase, false);
					}
				}
				catch(java.lang.SecurityException se)	{
					PsDebug.notify("cannot access inst dir.");
				}
			}

			// Get CodeBase: prio0 = get it from codeBase Property
			String codeBase = getCodeBase();
			if (PuString.isEmpty(codeBase))	{

				try {
					codeBase = System.getProperty("codebase");
					PsDebug.message("Property: codebase = " + codeBase, false);
				} catch(java.lang.SecurityException se)	{
					PsDebug.notify("cannot access codebase as system property.");
				}
				
				// prio1 = get it from determined JavaView path
				if (PuString.isEmpty(codeBase) && instBase != null)
					codeBase = instBase;
				
				// prio2 = fall back to user path
				if (PuString.isEmpty(codeBase) && userBase != null)
					codeBase = userBase;
				
				if (!PuString.isEmpty(codeBase))
					setCodeBase(codeBase);
			}
			
			try {
				language = System.getProperty("language");
			} catch(java.lang.SecurityException se)	{
				PsDebug.notify("cannot access JavaView language.");
			}
		}
		
		// Without a language parameter, English is used.
		if (language != null) {
			PsDebug.message("Argument: language = " + language, false);
		} else {
			language = "en";
		}
		setLanguage(language);

		// The relative resource paths are converted only on the first init in application mode,
		// and only when the separator is not '/'. reset clears m_bIsInitialized, so a later init
		// converts again.
		if (!m_bIsInitialized && isApplication()) {
			// fix file separator
			if (m_fileSeparator != '/') {
				// Pathnames to JavaView files
				HELP_HTML	= PsUtil.assureFileSeparator(HELP_HTML, false);
				FONTS_HTML	= PsUtil.assureFileSeparator(FONTS_HTML, false);

				// Pathnames to JavaView images
				JAVAVIEW_LOGO	= PsUtil.assureFileSeparator(JAVAVIEW_LOGO, false);
				JAVAVIEW_ICON	= PsUtil.assureFileSeparator(JAVAVIEW_ICON, false);
				JAVAVIEW_LAUNCH	= PsUtil.assureFileSeparator(JAVAVIEW_LAUNCH, false);
				JAVAVIEW_TOOLBAR	= PsUtil.assureFileSeparator(JAVAVIEW_TOOLBAR, false);
				JAVAVIEW_SCENEGRAPH	= PsUtil.assureFileSeparator(JAVAVIEW_SCENEGRAPH, false);
			}
		}
		m_bIsInitialized	= true;
	}

	/////////////////////////////////////////////////////////////////////////
	/// Static information queries
	/////////////////////////////////////////////////////////////////////////
	/** Get DTD format major/minor version for given type.
	 * @param		one of VERSION_DTD_X, where X in [JVX, JVD, JVR, JVF, JVV, JVA, LIC].
	 * @return		[version major number, version minor number, 
	 *				 version sub |intermediate number].	*/
	public static int[] getVersion(
		int			id
	) {
		switch (id)	{
		// Returns the stored array itself, so changes by a caller alter the version reported to
		// all later callers.
		case VERSION_DTD_JVX:	return m_versionDtdJvx;
		case VERSION_DTD_JVD:	return m_versionDtdJvd;
		case VERSION_DTD_JVR:	return m_versionDtdJvr;
		case VERSION_DTD_JVF:	return m_versionDtdJvf;
		case VERSION_DTD_JVV:	return m_versionDtdJvv;
		case VERSION_DTD_JVA:	return m_versionDtdJva;
		case VERSION_DTD_LIC:	return m_versionDtdLic;
		default:	
			PsDebug.warning("unknown version id = " + id);
			// An unknown id yields null, so callers must check the result.
			return null;
		}
	}

	/** Query selected locale.
	 * @return		current locale.	*/
	public static Locale getLocale() {
		// Falls back to English before any language has been chosen.
		if (m_locale==null)
			return Locale.ENGLISH;
		else
			return m_locale;
	}

	/** Increment version counter. */
	private static void incrementPanelVersion() {
		m_panelVersion++;
	}
	
	/** Query version counter. */
	public static int getPanelVersion() {
		return m_panelVersion;
	}
	
	/////////////////////////////////////////////////////////////////////////
	/// Language Management
	/////////////////////////////////////////////////////////////////////////
	/** Query current language. */
	public static String getLanguage()	{
		String 	language;
	
		// The language is read from the "_language" entry of the first bundle, which setLanguage
		// has already checked against the locale.
		if ((m_messages!=null)&&(m_messages[0]!=null))
			 language = m_messages[0].getString("_language");
		else
			language	= "en";
		 
		return language;
	}
	
	/** Select another language for displays. 
	 * @param language	en, de, jp, fr, zh, it.	*/
	 public static void setLanguage(String language) {
		incrementPanelVersion();
		// English or null drops all bundles, so getMessage falls back to PsResource. The panel
		// version is still incremented, and m_locale is left as it was.
		if (language==null||language.equalsIgnoreCase("en"))	{
			m_messages	= null;
			return;
		}
    	
    	// Get bundles for foreign language.
    	String tmpCountryString;
    	m_locale = Locale.ENGLISH;
		if (language.equalsIgnoreCase("de")) 
			m_locale = Locale.GERMAN;
		else if (language.equalsIgnoreCase("fr")) 
			m_locale = Locale.FRENCH;
		else if (language.equalsIgnoreCase("zh")) 
			m_locale = Locale.CHINESE;
		else if (language.equalsIgnoreCase("it")) 
			m_locale = Locale.ITALIAN;
		else if (language.equalsIgnoreCase("jp")) 
			m_locale = Locale.JAPANESE;
		else  
			m_locale = new Locale(language, "");
		
		m_messages	= new ResourceBundle[ NUM_OF_RESOURCES ];
		for (int i = 0; i < NUM_OF_RESOURCES; i++) {
			
			// RESOURCE_NAME is the ARCHIVE_NAME array, but only its first NUM_OF_RESOURCES names
			// get bundles. Example: i = 1 with "de" uses base "rsrc/Messages_jvx"; the warning
			// names "rsrc/Messages_jvx_de.properties".
			String propBase 	= "rsrc/Messages_" + RESOURCE_NAME[i];
			String propFile 	= propBase + "_" + language + ".properties";
			
			try	{
				// load the message bundle
				m_messages[i] = ResourceBundle.getBundle(propBase, m_locale);
			
				// discard a bundle whose language does not match the requested one
				if (m_messages[i]!=null)
					if (!m_locale.getLanguage().equals(m_messages[i].getString("_language")))
						m_messages[i] = null;
					
				if (m_messages[i]==null) {
					tmpCountryString = m_locale.getCountry();
					if (tmpCountryString.length()!=0)
						tmpCountryString = "' and country '" + tmpCountryString;
					
					PsDebug.warning("Property file: " + propFile);
					PsDebug.message("\twrong '_language' or '_country' key values in message file " +
						"or no message file for language '" + 
						m_locale.getLanguage() + tmpCountryString +						
						"' found in /rsrc");
				}
			} catch (MissingResourceException e) {
				m_messages[i] = null;
				PsDebug.warning("missing property file for language = " + language);
				PsDebug.message("\tMust supply file: " + propFile);
			}
		}
		// The first bundle is required. Without it all bundles are dropped, even ones that loaded,
		// and getLanguage reports "en".
		if (m_messages[0]==null)
			m_messages	= null;
    }

	/** Checks the availablity of an archive.
	 * Each archive is detected by its class &lt;archive name&gt;.rsrc.PsResource,
	 * without it the archive has not been loaded and is therefore not available.
	 * @param archiveID Every archive has a unique name - use one of the public constants.
	 * @return 			True if the archive with this name is available, false otherwise.	*/
	public static boolean hasArchive( int archiveID ) {

		// Ids outside 0 to NUM_OF_ARCHIVES-1 report false without touching the cache.
		if(archiveID < 0 || archiveID >= NUM_OF_ARCHIVES){
            PsDebug.warning("Index of archive out of bounds, index = " + archiveID);
			return false;
		}

		// The result is cached per archive. The tested flag is set before the probe, so a failed
		// class lookup is also cached as unavailable and never retried.
		if( m_bIsArchiveTested[archiveID] ){
			return m_bHasArchive[archiveID];
		}
		m_bIsArchiveTested[archiveID] = true;

		String className = ARCHIVE_NAME[archiveID] + ".rsrc.PsResource";
        Class testClass;
		try {
			testClass = Class.forName( className );
		} catch( ClassNotFoundException e ) {
			PsDebug.notify( "Class not found: " + className +
				"\n\tException = " + e.toString() + ", Message = " + e.getMessage());
			testClass = null;
		} catch( SecurityException e ){
			testClass = null;
		} catch( Exception e ){
            PsDebug.warning( "failed with exception, className = " + className +
				"\n\tException = " + e.toString() + ", Message = " + e.getMessage());
			testClass = null;
		}

		m_bHasArchive[archiveID] = (testClass != null);
		return m_bHasArchive[archiveID];
	}

	/////////////////////////////////////////////////////////////////////////
	/// Language dependent display functions
	/////////////////////////////////////////////////////////////////////////
	/** Query message of given key from current language message file, or if not existent from English default.
	 * @param key 		message key identifier.
	 * @return 			message entry.	*/
	public static String getMessage(int key) {
		return getMessage(Integer.toString(key));
	}
	
	/** Query message from current language message file, or if not existent from English default.
	 * @param bNew 		flag indicating new or old scheme (keycode | text).
	 * @param groupId 	group identifier (|use for new scheme).
	 * @param keyval 	keycode string (|use for old scheme).
	 * @return 			message entry.	*/
	public static String getMessage(boolean bNew, int groupId, String keyval) {
		// In the new scheme keyval is returned unchanged and groupId is not looked up. In the old
		// scheme keyval is used as a message key.
		if (!bNew) 
			return getMessage(keyval);
		else		
			return keyval;
	}

	/** Query message of given key from current language message file, or if not existent from English default.
	 * @param key 		message key identifier.
	 * @return 			message entry.	*/
	public static String getMessage(String key) {
		String message = null;

		if (m_messages!=null) {
			// Bundles are searched in order and the first hit wins. A key missing from one bundle
			// raises an exception that is ignored, and the search moves on to the next bundle. If
			// no bundle has the key, PsResource supplies the English text.
			for (int i = 0; i < NUM_OF_RESOURCES; i++) {
				if (m_messages[i]!=null) {
					try {
						message	= m_messages[i].getString(key);
					} catch (Exception e) {};
					if (message!=null)
						break;
				}
			}	
		}
		if (message==null) {
			message	= PsResource.getString(key);
		}
		return message;
	}

	/////////////////////////////////////////////////////////////////////////
	/// Static Information Queries
	/////////////////////////////////////////////////////////////////////////
	/** Query authors' names.
	 * @return	string listing the authors.	*/
	public static String getAuthors() 	{
			// Assumes AUTHOR has at least one entry. Names are joined with ", ".
			String tmp	= AUTHOR[0];
			for (int i = 1; i < AUTHOR.length; i++) 
					tmp	+= ", " + AUTHOR[i];
			return tmp;
	}

	/** Query contributors' names.
	 * @return	string listing the contributors.	*/
	public static String[] getContributors() 	{
			String coAuthor		= PsConfig.getMessage(true, 12000, "Former co-author of JavaView");
			// Rebuilt on each call, so the texts follow the currently selected language.
			CONTRIBUTOR = new String[] {
					"Jonas Weber: " 													+ coAuthor,
					"Tobias Lang: "														+ coAuthor,
					"Nina Krause: "														+ coAuthor,
					"Paul Fischer: "													+ coAuthor,
					"Sara Vogel: "														+ coAuthor,
					"David Klein: "														+ coAuthor,
					"Lukas Braun: "														+ coAuthor,
					"Omar Haddad: "														+ coAuthor,
					"Victor Hale: "														+ PsConfig.getMessage(12019),
					"Simon Dorsey: "													+ PsConfig.getMessage(12002)	+ ", " + PsConfig.getMessage(12003),
		
					"Erik Lindqvist: "													+ PsConfig.getMessage(12004),
					"Thomas Marsh: "													+ PsConfig.getMessage(12005),
					"Henry Walsh / Sandia National Labs: "								+ PsConfig.getMessage(12006),
					"Adrian Cole: "														+ PsConfig.getMessage(12007),
					"Oliver Grant and Northwind Labs: JpegEncoder",
					"Rupert Finch: "													+ PsConfig.getMessage(12008)	+ ", " + PsConfig.getMessage(12009),
			};

		return CONTRIBUTOR;
	}

	/** Query support email adress.
	 * @return	support email.	*/
	public static String getEmail() 	{
		return EMAIL;
	}

	/** Query homepage adress.
	 * @return	homepage.	*/
	public static String getHomepage() 	{
		return HOMEPAGE;
	}

	/** Query topic keywords.
	 * @return	topic keywords.	*/
	public static String getTopic() 	{
		return TOPIC;
	}

	/** Query copyright information.
	 * @return	copyright informations.	*/
	public static String getCopyright() 	{
		return COPYRIGHT;
	}
	
	/** Query version description. Major, minor, and subintermediate version number
	*	combined in one string e.g. "2.60.001".	
	* @return	major version.minor version.intermediate version.	*/
	public static String getVersion() 	{
		// Drops a trailing ".000" so whole versions read shorter, e.g. "2.60.000" gives "2.60".
		// The current "5.10.001" is returned unchanged.
		int ind	= VERSION.lastIndexOf(".000");
		if (ind==-1)
			return VERSION;
		else
			return VERSION.substring(0, ind);
	}

	/** Query JavaViewLogo image file name
	 * @return	JavaView image logo.	*/
	public static String getJavaViewLogo() 	{
		return JAVAVIEW_LOGO;
	}

	/** Query JavaView icon image.
	 * @return	JavaView icon.	*/
	public static String getImageIcon() 	{
		return JAVAVIEW_ICON;
	}

	/** Query JavaView launch image.
	 * @return	JavaView launch.	*/
	public static String getImageLaunch() 	{
		return JAVAVIEW_LAUNCH;
	}

	/** Query JavaView toolbar image.
	 * @return	JavaView toolbar.	*/
	public static String getImageToolbar() 	{
		String tb	= JAVAVIEW_TOOLBAR;
		// At monitor scale 2 the high-resolution toolbar image is used.
		if (getMonitorScale()==2)
			tb	= JAVAVIEW_TOOLBAR32;
		return tb;
	}

	/** Query JavaView scenegraph image.
	 * @return	JavaView scenegraph.	*/
	public static String getImageScenegraph() 	{
		String sg	= JAVAVIEW_SCENEGRAPH;
		if (getMonitorScale()==2)
			sg	= JAVAVIEW_SCENEGRAPH28;
		return sg;
	}

	/** Query program name.
	 * @return	program name.	*/
	public static String getProgram() 	{
		String prog	= PROGRAM;
		if (!PuString.isEmpty(PROGRAM_EXT))	{
			// Example: extension "X" gives "JavaView'X". An empty or null extension leaves the
			// base name.
			prog	+= "'" + PROGRAM_EXT;
		}
		return prog;
	}

	/** Query program name. Major, minor, and subintermediate version number combined in one string e.g. "2.80.001".
	 * @return	program name.	*/
	public static String getProgramAndVersion() 	{
		String prog	= getProgram() + " v" + getVersion();
		// append HDPI if scaling active
		if (!PuString.isEmpty(RESOLUTION_ID[RESOLUTION-1])) {
			prog += " " + RESOLUTION_ID[RESOLUTION-1];
		}
		return prog;
	}
	
	/** Get project name
	 * @return	name of project.	*/
	public static String getProject() 	{
		return PROJECT;
		}
	
	/////////////////////////////////////////////////////////////////////////
	/// Machine and OS Queries
	/////////////////////////////////////////////////////////////////////////
	/** Query operating system identifier name.
	 * @return	os name.	*/
	public static String getOSName()	{
		return m_osName;
	}

	/** Query operating system identifier.
	 * @return	os id.	*/
	public static int getOSId()	{
		return m_osId;
	}

	/** Query scaling factor for monitor selection: default 1, high resolution 2.
	 * @return		1 for low, 2 for high resolution.	*/
	public static int getMonitorScale() {
		return RESOLUTION;
	}

	/** Parse System Properties
	 * parse System properties, determine which OS is being run.
	 */
	private static void parseSystemProperties() {		
		try	{
			// Get OS name. Windows OS is default.
			m_osName = System.getProperty("os.name");
			if (m_osName != null)	{
				m_osName = m_osName.toLowerCase();
				// The name is matched by prefix on the lowercased string. Names matching none of
				// these prefixes keep the previous m_osId, initially OS_WIN.
				if(m_osName.startsWith("win"))
					m_osId = OS_WIN;
				else if(m_osName.startsWith("irix"))
					m_osId = OS_IRIX;
				else if(m_osName.startsWith("sun"))
					m_osId = OS_SOLARIS;
				else if(m_osName.startsWith("linux"))
					m_osId = OS_LINUX;
				// The OS id may have changed, so cached fonts are dropped. getFont rebuilds them
				// from the row for the new OS.
				m_font = null;
			}
			if (isApplication()) {
				// change resolution to HDPI if requested
				String monitorDPI = System.getProperty("monitor.dpi");
				if (!PuString.isEmpty(monitorDPI))	{
					// Only the exact value "2" switches to high resolution. The frame is retitled
					// because the title carries the resolution suffix.
					if (monitorDPI.equals("2")) {
						RESOLUTION = 2;
						if (m_frame!=null)
							m_frame.setTitle(getProgramAndVersion());
					}
				}

				String propKey = System.getProperty("file.separator");
				if (propKey == null) {
					PsDebug.warning("no propKey obtained");
				}
				else if (propKey.length() == 0) {
					PsDebug.warning("empty propKey obtained");
				}
				else {
					// Only the first character of the property is used as the separator.
					m_fileSeparator	= propKey.charAt(0);
					PsDebug.notify("fileSeparator = " + m_fileSeparator);
				}

				// if dev available, use it by default
				// -Darchive.dev
				String archiveDev = System.getProperty("archive.dev");
				if (archiveDev!=null) {
					m_bHasArchive[ARCHIVE_DEV]	= true;
					// The dev6 archive starts as already tested and unavailable. Only an
					// archive.dev setting clears its tested flag, so that hasArchive(ARCHIVE_DEV6)
					// will probe it.
					m_bIsArchiveTested[ARCHIVE_DEV6] = false;		// test dev6 now
				}
			}
			else if (m_applet!=null) {
				// change resolution to HDPI if requested
				String monitorDPI	= m_applet.getParameter("monitor.dpi");
				if (!PuString.isEmpty(monitorDPI))	{
					if (monitorDPI.equals("2"))
						RESOLUTION = 2;
				}
				// if dev available, use it by default
				String archiveDev = m_applet.getParameter("archive.dev");
				if (archiveDev!=null) {
					m_bHasArchive[ARCHIVE_DEV]	= true;
					m_bIsArchiveTested[ARCHIVE_DEV6] = false;		// test dev6 now
				}
			}
		} catch(java.lang.SecurityException se)	{
			// A SecurityException skips every step after the failing property read, including the
			// separator and archive settings.
			System.out.println("... not succeeded to access OS.NAME !!!\nException = "
				+ se.toString());
			PsDebug.notify("cannot access a system property");
		}
	}

	/** Query environment parameter.
	 * @return	properties.	*/
	public static Hashtable getProperties() {
		Hashtable 	prop	= new Hashtable();
		String 		key		= null;

		try	{
			Hashtable	keyProp	= System.getProperties();
			for (Enumeration e = keyProp.keys( ); e.hasMoreElements( );)	{
				key		= (String)e.nextElement();
				// Keys are stored lowercased, but values are read with the original key. If a
				// SecurityException interrupts the loop, keys already copied are kept, and the
				// entries below are still added.
				prop.put(key.toLowerCase(), System.getProperty(key));
			}
		} catch(java.lang.SecurityException se)	{
			PsDebug.notify("cannot access a system property = " + key);
		}
		prop.put("is_application", String.valueOf(isApplication()));
		// A codebase system property takes precedence over the configured code base.
		if (!prop.containsKey("codebase") && getCodeBase() != null)
			prop.put("codebase", getCodeBase());
		return prop;
	}


	/** Parse command line arguments.
	 * @param args 		command line arguments.	
	 * @param props 	extracted statements.	*/
	public static void parseArgs(String args[], Properties props) {
		if (args==null || args.length==0)	{
			PsDebug.notify("empty argument list");
			return;
		}
		
		int        ind;
		// Display header of argument list.
        if (args.length>0)
	        PsDebug.message(getMessage(33035)+":", false);

		// parse command line arguments
		String model	= null;
		for (int i = 0; i < args.length; i++)	{
			PsDebug.message("\targ[" + i + "] = " + args[i], false);
			String arg = args[i];
			// separate parameter into key and value field
			if (arg.equals("<") && i+1 < args.length)	{
				PsDebug.message("\targ[" + ++i 
					+ "] = " + args[i], false);
				props.put("stdin", args[i]);
			}
			else if (arg.equals(">") && i+1 < args.length)	{
				PsDebug.message("\targ[" + ++i 
					+ "] = " + args[i], false);
				props.put("stdout", args[i]);
			}
			else 	{
				ind	= arg.indexOf('=');
				if (ind > -1)	{
					// Example: Model="a b.jvx" stores key "model" with value a b.jvx. Only the key
					// is lowercased. At most one leading and one trailing quote are stripped.
					String key 	= arg.substring(0, ind).toLowerCase();
					String val 	= arg.substring(ind+1);
					if (val.startsWith("\""))
						val 	= val.substring(1);
					if (val.endsWith("\""))
						val 	= val.substring(0, val.length()-1);
					props.put(key, val);
				}
				else if (arg.endsWith(".jvd"))
					props.put("displayfile", arg);
				else	{
					// Plain arguments are joined with ';'. Example: "a.jvx b.jvx" gives model
					// "a.jvx;b.jvx". This replaces any "model=" value given earlier.
					if (model==null)
						model	= arg;
					else 
						model	+= ";" + arg;
				}
			}
		}
		if (model!=null)
			props.put("model", model);
	}
	

	/** Query environment parameter.
	 * The system environment is searched for
	 * name and if existing its value is returned.
	 * @param key	parameter string.
	 * @return	value for given key.	*/
	public static String getParameter(String key)	{
		// The key is lowercased before lookup, so properties whose names contain capitals are not
		// found.
		return System.getProperty(key.toLowerCase());
	}

	/** Query user base with respect to which resource files are referred.
	 * @return	user base string ending with separator e.g. "c:/program files/javaview/demo/".	*/
	public static String getUserBase() {
		return m_userBase;
	}
	
	/** Set user base, that is the folder with respect to which all 
	 * demonstrational and sample jvx and jvd files are referred. <br>
	 * @param userBase	user base.	*/
	public static void setUserBase(String userBase) {
		m_userBase	= userBase;
	}

 	/////////////////////////////////////////////////////////////////////////
	/// Resource Management
	/////////////////////////////////////////////////////////////////////////
		
	/** Query code base with respect to which resource files are referred.
	 * @return	code base string ending with separator.*/
	public static String	getCodeBase() 	{
		return m_codeBase;
	}

	/** Set resource base, that is the folder with respect to which all 
	*	help files and image files in rsrc & images are referred. <br>
	*	Should be called immediately before init() in an application context.
	* @param aCodeBase	code base.	*/
	public static void setCodeBase(String aCodeBase) {
		m_codeBase	= aCodeBase;
		if (m_codeBase==null)	{
			PsDebug.message("codeBase = null", false);
			return;
		}
		// decode encoded spaces in file urls
		if (m_codeBase.startsWith("file:"))
			m_codeBase = PuString.replace(m_codeBase, "%20", " ");
		// The stored code base always ends with a separator, so relative resource paths can be
		// appended directly.
		m_codeBase	= PsUtil.assureFileSeparator(m_codeBase, true);
		PsDebug.message("Assigned: codeBase = " + m_codeBase, false);
	}
	
	/** Query installation base with respect to which resource files are referred.
	 * @return	inst base string ending with separator e.g. "c:/program files/javaview/rsrc/".*/
	public static String	getInstBase() 	{
		return m_instBase;
	}

	/** Set installation base, that is the folder with respect to which all 
	*	help files and image files in rsrc & images are referred. <br>
	*	Should be called immediately before init() in an application context.
	* @param aInstBase	installation base.	*/
	public static void setInstBase(String aInstBase) {
		m_instBase	= aInstBase;
		if (m_instBase==null)
			return;
		m_instBase	= PsUtil.assureFileSeparator(m_instBase, true);
		PsDebug.message("Assigned: instBase = " + m_instBase, false);
	}
	
	/** Query file separator, that is the folder separating character, "\" for windows, "/" for unix.
	 * @return file separator character.	*/
	public static char	getFileSeparator() 	{
		return m_fileSeparator;
	}	
	
	/////////////////////////////////////////////////////////////////////////
	/// Platform Dependent Font Management
	/// Queries return a font for the current platform.
	/// Assignments goes via OS id and font type.
	/////////////////////////////////////////////////////////////////////////
	/** Query display font of given type for the current platform.
	 * @return	font.	*/
	public static Font getFont(int type) {
		// An out-of-range type falls back to the text font. Fonts are cached per type. The size is
		// scaled by the monitor scale: on Linux the text font is 10, or 20 at scale 2.
		if (type < 0 || type >= m_numFonts)	{
			PsDebug.warning("type = " + type + " out of bounds.");
			type = FONT_TEXT;
		}
		// m_font may be null after parseSystemProperties cleared it, so the array is recreated
		// here.
		if (m_font==null)
			m_font = new Font[m_numFonts];
		if (m_font[type]==null)
			m_font[type]	= new Font(m_fontName[m_osId][type], 
				m_fontStyle[m_osId][type], 
				getMonitorScale()*m_fontSize[m_osId][type]);
		return m_font[type];
	}

	/** Set font for a given platform.
	*	The passing of null for a value lets unchanged.
	*	@param os			os id or -1 for current one.
	*	@param type			one of the internal font ids. 
	*	@param name			font name or null.
	*	@param style		font style (not XORed) or -1.
	*	@param size			font size or -1.
	*	@return				flag indicating valid setting.
	*/
	public static boolean setFont(int os, int type, String name, int style, int size) {
		if (type < 0 || type >= m_numFonts)	{
			PsDebug.warning("type = " + type + " out of bounds.");
			return false;
		}
		// The version is bumped before the os check, so a call rejected for its os still marks
		// panels as out of date.
		incrementPanelVersion();	// panel incorrect now.
		if (os==-1)
			os	= m_osId;
		// os indexes the rows of the font tables, one row for each OS id from OS_WIN to OS_OTHER.
		if (os < 0 || os >= m_fontName.length)	{
			PsDebug.warning("os = " + os + " out of bounds.");
			return false;
		}

		if (name != null)		m_fontName[os][type]  = name;
		if (style != -1)		m_fontStyle[os][type] = style;
		if (size != -1)			m_fontSize[os][type]  = size;
		
		// recreate fonts if necessary
		if (os == m_osId)	{
			if (m_font==null)
				m_font = new Font[m_numFonts];
			// Only fonts already created are rebuilt here. Fonts not yet built pick up the new
			// table values lazily in getFont. Changes for another OS take effect only once m_osId
			// switches to it.
			if (m_font[type]!=null)
				m_font[type]	= new Font(m_fontName[m_osId][type], 
					m_fontStyle[m_osId][type], 
					getMonitorScale()*m_fontSize[m_osId][type]);
		}
		return true;
	}
		
	/////////////////////////////////////////////////////////////////////////
	/// Workarounds
	/////////////////////////////////////////////////////////////////////////
	/** Query for internal archive.
	 * @return		true if dev available, false otherwise. */
	public static final boolean isDev() {
		return m_bHasArchive[ARCHIVE_DEV];
	}

}
