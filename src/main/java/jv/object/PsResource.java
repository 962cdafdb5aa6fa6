package jv.object;

import java.util.Hashtable;

//-jv---------------------------------------------------------------------------
public class PsResource {
	/**
	 * This is a flat list of key/value pairs: even indices are keys and odd ones are texts, so the
	 * length must stay even. The "???" pair supplies the text returned for undefined keys.
	 */
	private static final String m_messages[] =
		{
			"12001", "Parametrized Surfaces (initial version)",  // $NON-NLS-1$ $NON-NLS-2$
			"12002", "Coordinate Axes",  // $NON-NLS-1$ $NON-NLS-2$
			"12003", "Ruler (initial version)",  // $NON-NLS-1$ $NON-NLS-2$
			"12004", "Rivara Refinement (initial version)", // $NON-NLS-1$ $NON-NLS-2$
			"12005", "WRL/VRML Filter (initial version)",  // $NON-NLS-1$ $NON-NLS-2$
			"12006", "PSGr PostScript Graphics (initial version)",  // $NON-NLS-1$ $NON-NLS-2$
			"12007", "Formula Parsing", // $NON-NLS-1$ $NON-NLS-2$
			"12008", "Image Export",    // $NON-NLS-1$ $NON-NLS-2$
			"12009", "Message Boxes",   // $NON-NLS-1$ $NON-NLS-2$
			"12017", "Authors",         // $NON-NLS-1$ $NON-NLS-2$
			"12018", "Contributors",    // $NON-NLS-1$ $NON-NLS-2$
			"21103", "Close",           // $NON-NLS-1$ $NON-NLS-2$
			"21153", "Exit",            // $NON-NLS-1$ $NON-NLS-2$
			"21167", "Console",         // $NON-NLS-1$ $NON-NLS-2$
			"21183", "About",           // $NON-NLS-1$ $NON-NLS-2$
			"21184", "Major Modes",	    // $NON-NLS-1$ $NON-NLS-2$
			"21185", "Rotate, Orbit",   // $NON-NLS-1$ $NON-NLS-2$
			"21186", "Scale",           // $NON-NLS-1$ $NON-NLS-2$
			"21187", "Translate",       // $NON-NLS-1$ $NON-NLS-2$
			"21188", "Pick Vertex",     // $NON-NLS-1$ $NON-NLS-2$
			"21189", "New Display",     // $NON-NLS-1$ $NON-NLS-2$
			"21190", "Save EPS ...",    // $NON-NLS-1$ $NON-NLS-2$
			"21191", "Control Panel",   // $NON-NLS-1$ $NON-NLS-2$
			"21192", "Help",            // $NON-NLS-1$ $NON-NLS-2$
			"21226", "Rotate, XY-Plane",// $NON-NLS-1$ $NON-NLS-2$
			"24133", "Notify",          // $NON-NLS-1$ $NON-NLS-2$
			"24134", "Warning",         // $NON-NLS-1$ $NON-NLS-2$
			"24135", "Error",           // $NON-NLS-1$ $NON-NLS-2$
			"24136", "Clear",           // $NON-NLS-1$ $NON-NLS-2$
			"24137", "OK",              // $NON-NLS-1$ $NON-NLS-2$
			"24138", "Cancel",          // $NON-NLS-1$ $NON-NLS-2$
			"24139", "Hide",            // $NON-NLS-1$ $NON-NLS-2$
			"24140", "Close",           // $NON-NLS-1$ $NON-NLS-2$
			"24162", "Perspective",     // $NON-NLS-1$ $NON-NLS-2$
			"24163", "X-Y",             // $NON-NLS-1$ $NON-NLS-2$
			"24164", "X-Z",             // $NON-NLS-1$ $NON-NLS-2$
			"24165", "Y-Z",             // $NON-NLS-1$ $NON-NLS-2$
			"24166", "X-Y Projection",  // $NON-NLS-1$ $NON-NLS-2$
			"24167", "X-Z Projection",  // $NON-NLS-1$ $NON-NLS-2$
			"24168", "Y-Z Projection",  // $NON-NLS-1$ $NON-NLS-2$
			"24317", "About Applet",	// $NON-NLS-1$ $NON-NLS-2$
			"24318", "About",           // $NON-NLS-1$ $NON-NLS-2$
			"28006", "Missing applet info",	// $NON-NLS-1$ $NON-NLS-2$
			"28009", "Initializing ...", 	// $NON-NLS-1$ $NON-NLS-2$
			"???",	  "",				// $NON-NLS-1$ $NON-NLS-2$
	};
	private static boolean[] m_bIsArchiveTested  = null;
	private static boolean[] m_bHasArchive  = null;
	private static Hashtable m_hash = null;
	private static boolean	m_bActive = false;

	//-------------------------------------------------------------------------
	private static void init() {
		// There is one slot per archive ID 0 to 4, matching the IDs passed to PsConfig.hasArchive.
		m_bIsArchiveTested  = new boolean[5];
		m_bHasArchive  = new boolean[5];
		for(int i= 0; i<5; i++) {
			m_bIsArchiveTested[i]= false;
			m_bHasArchive[i]= false;
		}	
	}
	
	//-------------------------------------------------------------------------
	/**
	 * @return the list of resources.
	 */
	public String[] getMessages() {
		// The internal array itself is returned, not a copy.
		return m_messages;
	}

	//-------------------------------------------------------------------------
	/**
	 * This method returns the localized String that corresponds to the given
	 * key.
	 *
	 * @param  key the id for the String to be looked up
	 * @return the localized String
	 */
	public static synchronized String getString(String key) {
		if(m_bIsArchiveTested == null)
			init();
		Object	value = null;

		if(m_hash == null) {
			// The table is sized from the string count. For example, 90 strings give an initial
			// capacity of 54 for 45 pairs.
			m_hash = new Hashtable((int) (m_messages.length * 0.6));
			String[] msg= m_messages;
			for(int i = 0; i < msg.length; i+=2)
				m_hash.put(msg[i], msg[i+1]);
		}

		value = m_hash.get(key);

		// check all archives for resource file
		for(int i= 0; i<5 && value==null; i++) {
			// An archive reported absent is not marked tested, so it is checked again on later
			// lookups.
			if(!m_bIsArchiveTested[i] && PsConfig.hasArchive(i)) {
				registerResource(i);
				value= m_hash.get(key);
			}
		}
		
		if(value == null) {
			// Guards against recursion. A lookup re-entered while the warning is issued returns
			// "???" directly instead of warning again.
			if(m_bActive)
				return "???";
			m_bActive = true;
			PsDebug.warning("Undefined Label " + key); // $NON-NLS-1$
			m_bActive = false;
			return (String)(m_hash.get("???")); // $NON-NLS-1$
		} else
			return (String) value;
	}

	//-------------------------------------------------------------------------
	/**
	 * This method handles the archive resource files. If an archive is defined
	 * and an according resource class exists, then its messages are
	 * added to hashtable for registration.
	 */
	private static void registerResource(int archiveID) {

		if(m_bIsArchiveTested[archiveID])
			return;
		// The archive is marked before loading, so a missing resource class is not searched for
		// again.
		m_bIsArchiveTested[archiveID]= true;

		if(!PsConfig.hasArchive(archiveID))
			return;
	
		// try to load resource class of the archive
		String rsrcName= PsConfig.ARCHIVE_NAME[archiveID]+".rsrc."+"PsResource"; // $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
		PsResource rsrc;
		// The loaded class must extend PsResource and supply its pairs through getMessages in the
		// same flat layout.
		rsrc= (PsResource)PsUtil.newInstance(rsrcName);
		if(rsrc == null) {
			PsDebug.notify("Class not found: "+rsrcName); // $NON-NLS-1$
			return;
		}

		// register new Resources if present.
		String[] msg= rsrc.getMessages();
		// Archive entries replace existing keys, including those of the base table.
		for(int i = 0; i < msg.length; i+=2)
			m_hash.put(msg[i], msg[i+1]);
	}
}
