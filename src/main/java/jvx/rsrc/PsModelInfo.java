/*
 * Collects the data for an eg-model submission and converts it to and from an XML resource tree.
 * Identification strings sit in plain fields, authors and the geometry description are delegated
 * to their own info objects, and references and files live in parallel arrays, each indexed by
 * slot and bounded by a count. init fills the defaults; setXml always calls init first and then
 * copies what it finds in a source tree; getXml builds a new tree from the current fields. read
 * loads a file and passes its tree to setXml, and clone copies the arrays so a copy can be edited
 * apart from the original.
 */
package jvx.rsrc;

import java.util.Date;

import jv.loader.PsXmlLoader;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsGeometryInfo;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;

import jvx.project.PjWorkshop;

/**
 * Class PsModelInfo puts all information together needed to prepare a submission
 * to www.eg-models.de.
 * <p>
 * The information can be converted to and from an XML resource in eg-model format.
 */
public final class PsModelInfo extends PjWorkshop {

	// private switches
	protected static boolean m_bInsideJavaView = true;

	// Control components
	protected transient PsModelInfo_IP    m_dialog;
	protected        int                 m_iDialog	= 8;

	// Control: Resource file
	protected        String m_rsrcFile;

	/**
	 * Usage names stored in m_usage; getXml turns each into a file_ element name and setXml turns
	 * those element names back into these constants.
	 */
	public static final String USAGE_MASTER   = "Master";
	public static final String USAGE_PREVIEW  = "Preview";
	public static final String USAGE_APPLET   = "Applet";
	public static final String USAGE_IMAGE    = "Image";
	public static final String USAGE_ORIGINAL = "Original";
	public static final String USAGE_OTHER    = "Other";
	public static final String USAGE_PRINT    = "Print";
	public static final String USAGE_README   = "Readme";

	/**
	 * Format codes stored upper-case in m_fileFormat; getXml writes them lower-cased into the
	 * format attribute and setXml upper-cases them again on reading.
	 */
	public static final String FILE_FORMAT_BYU       = "BYU";
	public static final String FILE_FORMAT_JVX       = "JVX";
	public static final String FILE_FORMAT_OBJ       = "OBJ";
	public static final String FILE_FORMAT_POLY      = "POLY";
	public static final String FILE_FORMAT_SEPARATOR = "---";
	public static final String FILE_FORMAT_EPS       = "EPS";
	public static final String FILE_FORMAT_PS        = "PS";
	public static final String FILE_FORMAT_GIF       = "GIF";
	public static final String FILE_FORMAT_JPG       = "JPG";
	public static final String FILE_FORMAT_PNG       = "PNG";
	public static final String FILE_FORMAT_FE        = "FE";
	public static final String FILE_FORMAT_MGS       = "MGS";
	public static final String FILE_FORMAT_OFF       = "OFF";
	public static final String FILE_FORMAT_TXT       = "TXT";
	public static final String FILE_FORMAT_HTML      = "HTML";
	public static final String FILE_FORMAT_WRL       = "WRL";

	/**
	 * Reference kinds stored in m_refType; each kind decides which of the parallel reference
	 * fields getXml writes and setXml reads.
	 */
	public static final String REFERENCE_ARTICLE = "Article";
	public static final String REFERENCE_BOOK = "Book";
	public static final String REFERENCE_INCOLLECTION = "InCollection";
	public static final String REFERENCE_MISC = "Misc";
	public static final String REFERENCE_URL = "URL";

	/**
	 * Shares the separator's value, so both constants compare equal.
	 */
	public static final String EMPTY_ITEM = FILE_FORMAT_SEPARATOR;

	// Main submission data
	protected String              m_egId;
	/**
	 * Written as the title child by getXml and read back from it by setXml; null after init.
	 */
	protected String              m_title;
	/**
	 * Besides the modelname element, init builds the default file names from this value.
	 */
	protected String              m_modelName;

	// List of authors
	/** Author information. */
	protected PsAuthorInfo 	   	m_authorInfo = new PsAuthorInfo( );

	// Description
	protected PsGeometryInfo	    m_geometryInfo = new PsGeometryInfo( );

	// References
	protected static final int	    m_maxNumRefs = 10;
	/**
	 * Number of reference slots in use; the arrays below are indexed by slot from 0 to
	 * m_numRefs-1, and setXml never lets the count exceed m_maxNumRefs.
	 */
	protected        int	        m_numRefs;
	protected        String[]       m_refType;
	protected        String[]       m_refAuthor;
	protected        String[]       m_refTitle;
	protected        String[]       m_refBooktitle;
	protected        String[]       m_refEditor;
	protected        String[]       m_refJournal;
	protected        String[]       m_refPages;
	protected        String[]       m_refLink;
	protected        String[]       m_refVolume;
	protected        String[]       m_refNumber;
	protected        String[]       m_refPublisher;
	protected        String[]       m_refYear;
	protected        String[]       m_refNote;

	// Files
	protected static final int	    m_maxNumFiles = 20;
	/**
	 * Number of file slots in use; the file arrays below are parallel, so slot i is described by
	 * the entry at index i in each of them.
	 */
	protected        int	        m_numFiles;
	protected 		 boolean[] 		m_autoGen;
	protected        String[] 		m_usage;
	protected        String[] 		m_fileName;
	protected        String[] 		m_fileFormat;
	protected        String[] 		m_fileSize;
	protected        String[] 		m_imageWidth;
	protected        String[] 		m_imageHeight;
	/**
	 * One comment for the whole file list, not per slot; written as the last child of the files
	 * element.
	 */
	protected        String			m_fileComment;

	/**
	 * Constructs a PsModelInfo with default values.
	 */
	public PsModelInfo() {
		// The parent must be set up before init runs, because init begins by calling super.init.
		super( "Submission Dialog" );
		init( );
	}

	/**
	 * Initialize all data fields of PsModelInfo to default values.
	 */
	public void init( ) {
		// Parent state is reset first, then every field of this class.
		super.init( );

		// Submission data
		m_egId        = null;
		m_title       = null;
		// Set before the file arrays are filled so the default file names below can be built from
		// it.
		m_modelName   = "";

		// authors
		m_authorInfo.init( );

		// description
		m_geometryInfo.init( );
		// Allocate reference fields.
		createReferences( m_maxNumRefs );
		// Slots at or above m_numRefs are ignored by getXml, so after init no reference is
		// written.
		m_numRefs = 0;
		for (int i=m_numRefs; i < m_maxNumRefs; i++) {
			m_refType[i]        = null;
			m_refAuthor[i]      = null;
			m_refTitle[i]       = null;
			m_refJournal[i]     = null;
			m_refBooktitle[i]   = null;
			m_refEditor[i]      = null;
			m_refPages[i]       = null;
			m_refLink[i]         = null;
			m_refVolume[i]	    = null;
			m_refNumber[i]	    = null;
			m_refPublisher[i]	= null;
			m_refYear[i]	    = null;
			m_refNote[i]        = null;
		}

		// files
		createFiles( m_maxNumFiles );
		// Three default slots are filled, master, applet and preview, all marked as automatically
		// generated.
		m_numFiles = 3;
		// Master
		m_usage[0]      = USAGE_MASTER;
		m_autoGen[0]    = true;
		m_fileFormat[0] = FILE_FORMAT_JVX;
		// The name is built once from the model name as it is now, as model name plus underscore
		// plus usage, and is not rebuilt when the model name changes later; a model named torus
		// would give torus_Master here.
		m_fileName[0]   = m_modelName + "_" + m_usage[0];
		// Applet
		m_usage[1]      = USAGE_APPLET;
		m_autoGen[1]    = true;
		m_fileFormat[1] = FILE_FORMAT_JVX;
		m_fileName[1]   = m_modelName + "_" + m_usage[1];
		// Preview
		m_usage[2]      = USAGE_PREVIEW;
		m_autoGen[2]    = true;
		m_fileFormat[2] = FILE_FORMAT_GIF;
		m_fileName[2]   = m_modelName + "_" + m_usage[2];
		// Slots beyond the three defaults are cleared so that stale entries from an earlier read
		// cannot show through.
		for (int i=m_numFiles; i < m_maxNumFiles; i++) {
			m_autoGen[i] 	 = false;
			m_usage[i]       = null;
			m_fileName[i]    = null;
			m_fileFormat[i]  = null;
			m_fileSize[i]    = null;
			m_imageWidth[i]  = null;
			m_imageHeight[i] = null;
		}
		m_fileComment = null;
	}

	/**
	 * Make a clone of this PsModelInfo object.
	 */
	public Object clone() {
		// clone basics.
		PsModelInfo clone = (PsModelInfo)super.clone( );

		// A null result from the parent clone is passed on unchanged. Without the array copies
		// below, the clone and the original would share arrays, so editing a reference slot in one
		// would change the other.
		if (clone == null)
			return null;

		// Then references:
		if ( m_refType != null )
			clone.m_refType = (String[])m_refType.clone( );

		if ( m_refAuthor != null )
			clone.m_refAuthor = (String[])m_refAuthor.clone( );

		if ( m_refTitle != null )
			clone.m_refTitle = (String[])m_refTitle.clone( );

		if ( m_refJournal != null )
			clone.m_refJournal = (String[])m_refJournal.clone( );

		if ( m_refBooktitle != null )
			clone.m_refBooktitle = (String[])m_refBooktitle.clone( );

		if ( m_refEditor != null )
			clone.m_refEditor = (String[])m_refEditor.clone( );

		if ( m_refPages != null )
			clone.m_refPages = (String[])m_refPages.clone( );

		if ( m_refLink != null )
			clone.m_refLink = (String[])m_refLink.clone( );

		if ( m_refVolume != null )
			clone.m_refVolume = (String[])m_refVolume.clone( );

		if ( m_refNumber != null )
			clone.m_refNumber = (String[])m_refNumber.clone( );

		if ( m_refPublisher != null )
			clone.m_refPublisher = (String[])m_refPublisher.clone( );

		if ( m_refYear != null )
			clone.m_refYear = (String[])m_refYear.clone( );

		if ( m_refNote != null )
			clone.m_refNote = (String[])m_refNote.clone( );

		// Files: each array is copied one level deep.
		if ( m_autoGen != null )
			clone.m_autoGen = m_autoGen.clone( );
		if ( m_usage != null )
			clone.m_usage = m_usage.clone( );
		if ( m_fileName != null )
			clone.m_fileName = m_fileName.clone( );
		if ( m_fileFormat != null )
			clone.m_fileFormat = m_fileFormat.clone( );
		if ( m_fileSize != null )
			clone.m_fileSize = m_fileSize.clone( );
		if ( m_imageWidth != null )
			clone.m_imageWidth = m_imageWidth.clone( );
		if ( m_imageHeight != null )
			clone.m_imageHeight = m_imageHeight.clone( );

		// Author and geometry info are copied by their own clone.
		if ( m_authorInfo != null )
			clone.m_authorInfo = (PsAuthorInfo)m_authorInfo.clone( );
		// The geometry info is cloned through its own clone method, like the author info, so the
		// copy does not share these objects with the original.
		if ( m_geometryInfo != null )
			clone.m_geometryInfo = (PsGeometryInfo)m_geometryInfo.clone( );

		// The String elements themselves are shared, which is harmless because strings cannot be
		// changed.
		return clone;
	}

	/**
	 * Set whether running inside JavaView.
	 */
	public static final void runningInsideJavaView( boolean b ) {
		// Only stores the switch; it affects every instance because the field is static.
		m_bInsideJavaView = b;
	}

	/**
	 * Creates all reference data fields with given number of elements.
	 *
	 * @param  num size of array.
	 */
	private void createReferences( int num ) {
    	// Each call makes new arrays, so whatever the old arrays held is dropped; init calls this
    	// every time it runs.
    	m_refType	    = new String[ num ];
    	m_refAuthor	    = new String[ num ];
    	m_refTitle	    = new String[ num ];
    	m_refJournal    = new String[ num ];
    	m_refBooktitle	= new String[ num ];
    	m_refEditor     = new String[ num ];
    	m_refPages	    = new String[ num ];
    	m_refLink	    = new String[ num ];
    	m_refVolume	    = new String[ num ];
    	m_refNumber	    = new String[ num ];
    	m_refPublisher	= new String[ num ];
    	m_refYear	    = new String[ num ];
    	m_refNote	    = new String[ num ];
	}


	/**
	 * Creates all files data fields with given number of elements.
	 *
	 * @param  num size of array.
	 */
	private void createFiles( int num ) {
		// A new boolean array starts with every entry false.
		m_autoGen	   = new boolean[num];
    	m_usage	       = new String[num];
    	m_fileName	   = new String[num];
    	m_fileFormat   = new String[num];
    	m_fileSize     = new String[num];
    	m_imageWidth   = new String[num];
    	m_imageHeight  = new String[num];
	}

	/**
	 * Obtain rsrc file name.
	 */
	public String getRsrcFile( ) {
		// Set by setXml from the source it was given; null until a source is read.
		return m_rsrcFile;
	}

	/**
	 * Get author info.
	 */
	public PsAuthorInfo getAuthorInfo( ) {
		return m_authorInfo;
	}

	/**
	 * Set author info.
	 */
	public void setAuthorInfo( PsAuthorInfo authorInfo ) {
		// The object is stored as given, not copied, so later changes to it by the caller show up
		// here.
		m_authorInfo = authorInfo;
	}

	/**
	 * Get general information on a geometric model for the eg-model standard
	 * consisting of e.g. application, software, k-complex, genus, rigidity etc.
	 *
	 * @return geomInfo general geometry information.
	 */
	public PsGeometryInfo getGeometryInfo() {
		return m_geometryInfo;
	}

	/**
	 * Set general information on a geometric model for the eg-model standard
	 * consisting of e.g. application, software, k-complex, genus, rigidity etc.
	 */
	public void setGeometryInfo( PsGeometryInfo geomInfo ) {
		m_geometryInfo = geomInfo;
	}


	/**
	 * Read model information from an eg-model.dtd file.
	 *
	 * @param rsrcFile input eg resource file.
	 * @return true on success.
	 */
	public boolean read( String rsrcFile ) {
		// A null name is reported and gives false without touching the current data.
		if ( rsrcFile == null ) {
			PsDebug.warning("missing argument file name." );
			return false;
		}

        // Read eg-file.
		PsXmlSrc src = PsXmlLoader.read( rsrcFile );
		// The loader gives null when the file cannot be read; the model then keeps its previous
		// contents.
		if ( src == null ) {
			PsDebug.warning("could not read rsrc file = "+rsrcFile);
			return false;
		}
	    // setXml calls init first, so a successful read replaces all earlier data, including
	    // fields the file leaves out.
	    setXml( src );
	    return true;
	}


	/*
	 * Set up XML resource source for this model
	 */
	public PsXmlSrc getXml( ) {
		// A new tree is built on every call, so changes to it do not affect this object.
		PsXmlSrc src = new PsXmlSrc();
		src.setDocName("eg-model");
		src.setDocType("http://www.eg-models.de/rsrc/eg-model.dtd");
		PsXmlNode egModel = new PsXmlNode("eg-model");
		src.setRootNode(egModel);
		// Two separate meta elements are written, one for the generating program and one for the
		// time of the call; because of the date, two calls never give equal trees.
		PsXmlNode[] metaNode= new PsXmlNode[2];
		metaNode[0] = egModel.addChild("meta");
		metaNode[0].addAttribute("generator", PsConfig.getProgramAndVersion() );
		metaNode[1] = egModel.addChild("meta");
		Date date = new Date();
		metaNode[1].addAttribute("date", date.toString() );
		egModel.addChild( "eg-id", m_egId );
		egModel.addChild( "title", m_title );
		egModel.addChild( "modelname", m_modelName );
		egModel.addChild( m_authorInfo.getXmlNode( ));
		// The geometry info supplies the description node, and the references are attached under
		// it, not under the root; setXml looks for them in the same place.
		PsXmlNode egDescription = m_geometryInfo.getXmlNode();
		egModel.addChild( egDescription );

		// References
		PsXmlNode refsNode = egDescription.addChild("references");

		PsXmlNode refNode;
		// Fill in reference info.
		for (int i = 0; i < m_numRefs; i++) {
			refNode = null;
			// An index below m_numRefs without a type is skipped, so the comparisons below never
			// see a null type.
			if ( m_refType[i] == null )
				continue;
			// Each kind writes only its own fields; an article, for example, writes journal,
			// pages, volume and number but no publisher.
			if ( m_refType[i].equals(REFERENCE_ARTICLE) ) {
				refNode = refsNode.addChild("refarticle");
				refNode.addChild("refauthor", m_refAuthor[i] );
				refNode.addChild("reftitle", m_refTitle[i]);
				refNode.addChild("refjournal", m_refJournal[i] );
				refNode.addChild("refpages", m_refPages[i] );
				refNode.addChild("refyear", m_refYear[i] );
				refNode.addChild("refvolume", m_refVolume[i] );
				refNode.addChild("refnumber", m_refNumber[i] );
				refNode.addChild("reflink", m_refLink[i] );
			} else
			if ( m_refType[i].equals(REFERENCE_BOOK) ) {
				refNode = refsNode.addChild("refbook");
				refNode.addChild("refauthor", m_refAuthor[i] );
				refNode.addChild("refbooktitle", m_refBooktitle[i] );
				refNode.addChild("refpublisher",m_refPublisher[i] );
				refNode.addChild("refyear", m_refYear[i] );
				refNode.addChild("reflink", m_refLink[i] );
			} else
			if ( m_refType[i].equals(REFERENCE_INCOLLECTION) ) {
				refNode = refsNode.addChild("refincollection");
				refNode.addChild("refauthor", m_refAuthor[i] );
				refNode.addChild("reftitle", m_refTitle[i]);
				refNode.addChild("refbooktitle", m_refBooktitle[i] );
				refNode.addChild("refeditor", m_refEditor[i] );
				refNode.addChild("refpublisher",m_refPublisher[i] );
				refNode.addChild("refpages", m_refPages[i] );
				refNode.addChild("refyear", m_refYear[i] );
				refNode.addChild("reflink", m_refLink[i] );
			} else
			if ( m_refType[i].equals(REFERENCE_MISC) ) {
				refNode = refsNode.addChild("refmisc");
				refNode.addChild("refauthor", m_refAuthor[i] );
				refNode.addChild("reftitle", m_refTitle[i] );
				refNode.addChild("refyear", m_refYear[i] );
				refNode.addChild("refnote", m_refNote[i] );
				refNode.addChild("reflink", m_refLink[i] );
			} else if ( m_refType[i].equals(REFERENCE_URL) ) {
				refNode = refsNode.addChild("refurl");
				refNode.addChild("refauthor", m_refAuthor[i] );
				refNode.addChild("reftitle", m_refTitle[i] );
				refNode.addChild("refnote", m_refNote[i] );
				refNode.addChild("reflink", m_refLink[i] );
			} else {
				// An unknown kind adds no element and skips the num attribute below, because of
				// the continue.
				PsDebug.warning( "void reference type = " + m_refType[i]);
				continue;
			}
			// The num attribute is the slot index plus one, not a count of written elements: if
			// slot 1 holds an unknown kind, the written references carry num 1 and 3.
			refNode.addAttribute("num",String.valueOf( i+1 ));
		}

		// Files
		PsXmlNode filesNode = egModel.addChild("files");

		PsXmlNode fileNode = null;
		// Only the first m_numFiles slots are written; slots with a null usage are skipped.
		for (int i=0; i < m_numFiles; i++) {
			fileNode = null;
			if ( m_usage[i] == null )
				continue;
			// Usages are compared ignoring case, except for Applet, which is compared with equals,
			// so only the exact spelling Applet gives file_applet.
			if ( m_usage[i].equalsIgnoreCase(USAGE_MASTER) ) {
				fileNode = filesNode.addChild("file_master");
			} else if ( m_usage[i].equalsIgnoreCase( USAGE_PREVIEW ) ) {
				fileNode = filesNode.addChild("file_preview");
			} else
			if ( m_usage[i].equals( USAGE_APPLET ) ) {
				fileNode = filesNode.addChild("file_applet");
			} else
			if ( m_usage[i].equalsIgnoreCase( USAGE_IMAGE ) ) {
				fileNode = filesNode.addChild("file_image");
			} else
			if ( m_usage[i].equalsIgnoreCase( USAGE_OTHER ) ) {
				fileNode = filesNode.addChild("file_other");
			} else
			if ( m_usage[i].equalsIgnoreCase( USAGE_ORIGINAL ) ) {
				fileNode = filesNode.addChild("file_original");
			} else
			if ( m_usage[i].equalsIgnoreCase( USAGE_PRINT ) ) {
				fileNode = filesNode.addChild("file_print");
			} else
			if ( m_usage[i].equalsIgnoreCase( USAGE_README ) ) {
				fileNode = filesNode.addChild("file_readme");
			} else
			{
				PsDebug.warning( "unknown usage type = " + m_usage[i] );
				continue;
			}
			// When the format is null the attribute is left out, but the file element is still
			// written.
			if ( m_fileFormat[i] != null )
				fileNode.addAttribute("format", m_fileFormat[i].toLowerCase() );
			fileNode.addChild("filename", m_fileName[i]);
			fileNode.addChild("filesize", m_fileSize[i]);
			// Width and height are written only for preview and image files, the same test setXml
			// uses when reading.
			if ( m_usage[i].equalsIgnoreCase( USAGE_PREVIEW ) || m_usage[i].equalsIgnoreCase( USAGE_IMAGE ) ) {
				fileNode.addChild("imagewidth", m_imageWidth[i] );
				fileNode.addChild("imageheight", m_imageHeight[i] );
			}
		}
		// Added after all file elements, so it is the last child of the files element.
		filesNode.addChild("filecomment", m_fileComment);

		return src;
	}



	/*
	 * Set / Read up this model from a XML resource source (file)
	 */
	public void setXml( PsXmlSrc src ) {
		// set default entries.

		init( );
		// Because init has already run, a null source leaves the model at its default values.
		if ( src == null ) {
			PsDebug.warning( "missing parameter.");
			return;
		}

		// remember location where deposition is coming from
		m_rsrcFile = src.getRsrcFile();

		// Get root node.
		PsXmlNode egModel = src.getRootNode();
		// A missing root also leaves the defaults, but m_rsrcFile is already set from the source.
		if ( egModel == null ) {
			PsDebug.warning("missing element: eg-model.");
			return;
		}

		// Copy identification tags
		m_egId      = PsXmlSrc.getRsrc( egModel, "eg-id" );
		m_title     = PsXmlSrc.getRsrc( egModel, "title" );
		// These three fields are read before the description check below, so they stay set even
		// when that check fails.
		m_modelName = PsXmlSrc.getRsrc( egModel, "modelname" );


		// Get author element
		m_authorInfo.setXmlNode( egModel.getChild("authors") );

		// Get eg-description element.
		PsXmlNode description = egModel.getChild("description");

		// verify that file is an eg-description file, then read in.
		String type = description.getType( );
		// On a wrong description type the method stops here: ids and authors are already set, but
		// references and files keep their defaults from init.
		if ( type == null || !type.equals( "description" ) ) {
			PsDebug.error( "source node has wrong type = " + type);
			return;
		}

		// A classification element next to the description is taken to mean the older layout, and
		// it is passed to the geometry info along with the description.
		PsXmlNode classification = egModel.getChild( "classification" );
		m_geometryInfo.setXmlNode(description,classification);

		// For backward compatibility: a classification element marks the old version of eg-model.dtd.
		boolean bOldStyle = (classification != null);

		// Read in references from rsrc file if available.

		if ( !bOldStyle ) {
			// Check for optional references element.
			PsXmlNode refsNode = PsXmlSrc.getRsrcNode( description, "references" );
			// A missing references element gives zero references; the files are still read below.
			if ( refsNode != null ) {
				PsXmlNode reference[] 	= PsXmlSrc.getRsrcNodes( refsNode );
				// A references element with no children gives zero references; the files section
				// is still read.
				if ( reference == null || reference.length == 0) {
					PsDebug.warning("missing element: reference.");
					reference = new PsXmlNode[0];
				}
				// The count is capped: a list of 12 references keeps only the first 10, and the
				// rest are dropped with a warning.
				m_numRefs = reference.length;
				if ( m_numRefs > m_maxNumRefs ) {
					PsDebug.warning( "too many references, some are ignored." );
					m_numRefs = m_maxNumRefs;
				}

				for ( int i = 0; i < m_numRefs; i++) {
					// Slots are filled by position, so reference i in the file lands in slot i
					// whatever its kind.
					type = reference[i].getType( );
					if ( type.equals("refarticle")) {
						// Read in a journal article.
						m_refType[i]        = REFERENCE_ARTICLE;
						m_refAuthor[i]		= PsXmlSrc.getRsrc(reference[i], "refauthor" );
						m_refTitle[i]		= PsXmlSrc.getRsrc(reference[i], "reftitle" );
						m_refJournal[i]  	= PsXmlSrc.getRsrc(reference[i], "refjournal" );
						m_refPages[i]  		= PsXmlSrc.getRsrc(reference[i], "refpages" );
						m_refYear[i]  		= PsXmlSrc.getRsrc(reference[i], "refyear" );
						m_refVolume[i]		= PsXmlSrc.getRsrc(reference[i], "refvolume" );
						m_refNumber[i]		= PsXmlSrc.getRsrc(reference[i], "refnumber" );
						m_refLink[i]		= PsXmlSrc.getRsrc(reference[i], "reflink" );
					} else if ( type.equals( "refbook" )) {
						// read in a book
						m_refType[i]			= REFERENCE_BOOK;
						m_refAuthor[i]			= PsXmlSrc.getRsrc(reference[i], "refauthor" );
						m_refBooktitle[i]  	    = PsXmlSrc.getRsrc(reference[i], "refbooktitle" );
						m_refPublisher[i]  	    = PsXmlSrc.getRsrc(reference[i], "refpublisher" );
						m_refYear[i]            = PsXmlSrc.getRsrc(reference[i], "refyear" );
						m_refLink[i]            = PsXmlSrc.getRsrc(reference[i], "reflink" );
					} else if ( type.equals( "refincollection" )) {
						// read in a contribution to a book
						m_refType[i]			= REFERENCE_INCOLLECTION;
						m_refAuthor[i]  	    = PsXmlSrc.getRsrc(reference[i], "refauthor" );
						m_refTitle[i]		    = PsXmlSrc.getRsrc(reference[i], "reftitle" );
						m_refBooktitle[i]  	    = PsXmlSrc.getRsrc(reference[i], "refbooktitle" );
						m_refEditor[i]  	    = PsXmlSrc.getRsrc(reference[i], "refeditor" );
						m_refPublisher[i]  	    = PsXmlSrc.getRsrc(reference[i], "refpublisher" );
						m_refPages[i]  		    = PsXmlSrc.getRsrc(reference[i], "refpages" );
						m_refYear[i]            = PsXmlSrc.getRsrc(reference[i], "refyear" );
						m_refLink[i]            = PsXmlSrc.getRsrc(reference[i], "reflink" );
					} else if ( type.equals( "refmisc" )) {
						// read in a misc item
						m_refType[i]			= REFERENCE_MISC;
						m_refAuthor[i] 		    = PsXmlSrc.getRsrc(reference[i], "refauthor" );
						m_refTitle[i]  		    = PsXmlSrc.getRsrc(reference[i], "reftitle" );
						m_refYear[i]     		= PsXmlSrc.getRsrc(reference[i], "refyear" );
						m_refNote[i]     		= PsXmlSrc.getRsrc(reference[i], "refnote" );
						m_refLink[i]            = PsXmlSrc.getRsrc(reference[i], "reflink" );
					} else if ( type.equals( "refurl" )) {
						// Read in pure URL reference.
						m_refType[i]		    = REFERENCE_URL;
						m_refAuthor[i] 		    = PsXmlSrc.getRsrc(reference[i], "refauthor" );
						m_refTitle[i]  		    = PsXmlSrc.getRsrc(reference[i], "reftitle" );
						m_refNote[i]            = PsXmlSrc.getRsrc(reference[i], "refnote" );
						m_refLink[i]            = PsXmlSrc.getRsrc(reference[i], "reflink" );
					} else {
						// An unknown kind leaves that slot's type null, so getXml skips it while
						// the count still includes it.
						PsDebug.warning( "void reference type = " + type);
					}

				}

			}
			else {
				m_numRefs = 0;
			}

		} else {		// old style: read in references if any.
			// The older layout reads the same kinds, but articles, books, collections and misc
			// items get no link, and URL references get a link but no note.
			PsXmlNode refsNode = PsXmlSrc.getRsrcNode( description, "references" );
			PsXmlNode reference[] = null;
			if ( refsNode == null ) {
				m_numRefs = 0;
				 PsDebug.warning("missing references node.");
			} else {
				reference =	PsXmlSrc.getRsrcNodes( refsNode );
				// An empty or missing child list leaves m_numRefs at the 0 set by init.
				if (reference != null && reference.length > 0 ) {
					m_numRefs = reference.length;
					// Don't allow too many references.
					if ( m_numRefs > m_maxNumRefs ) {
						PsDebug.warning( "too many references, some are ignored." );
						m_numRefs = m_maxNumRefs;
					}
					for (int i=0; i < m_numRefs; i++) {
						type = reference[i].getType( );
						if ( type.equals( "refarticle" )) {
							// Read in a journal article.
							m_refType[i]        = REFERENCE_ARTICLE;
							m_refAuthor[i]	    = PsXmlSrc.getRsrc(reference[i], "refauthor" );
							m_refTitle[i]  	    = PsXmlSrc.getRsrc(reference[i], "reftitle" );
							m_refJournal[i]    	= PsXmlSrc.getRsrc(reference[i], "refjournal" );
							m_refPages[i]      	= PsXmlSrc.getRsrc(reference[i], "refpages" );
							m_refYear[i]       	= PsXmlSrc.getRsrc(reference[i], "refyear" );
							m_refVolume[i]     	= PsXmlSrc.getRsrc(reference[i], "refvolume" );
							m_refNumber[i]     	= PsXmlSrc.getRsrc(reference[i], "refnumber" );
						} else if ( type.equals( "refbook" )) {
							// read in a book
							m_refType[i] 	    = REFERENCE_BOOK;
							m_refAuthor[i]      = PsXmlSrc.getRsrc(reference[i], "refauthor" );
							m_refBooktitle[i]   = PsXmlSrc.getRsrc(reference[i], "refbooktitle" );
							m_refPublisher[i]    = PsXmlSrc.getRsrc(reference[i], "refpublisher" );
							m_refYear[i]        = PsXmlSrc.getRsrc(reference[i], "refyear" );
						} else if ( type.equals( "refincollection" )) {
							// read in a contribution to a book
							m_refType[i]	    = REFERENCE_INCOLLECTION;
							m_refAuthor[i]  	= PsXmlSrc.getRsrc(reference[i], "refauthor" );
							m_refTitle[i]   	= PsXmlSrc.getRsrc(reference[i], "reftitle" );
							m_refBooktitle[i]   = PsXmlSrc.getRsrc(reference[i], "refbooktitle" );
							m_refEditor[i]  	= PsXmlSrc.getRsrc(reference[i], "refeditor" );
							m_refPublisher[i]   = PsXmlSrc.getRsrc(reference[i], "refpublisher" );
							m_refPages[i]   	= PsXmlSrc.getRsrc(reference[i], "refpages" );
							m_refYear[i]    	= PsXmlSrc.getRsrc(reference[i], "refyear" );
						} else if ( type.equals( "refmisc" )) {
							// read in a misc item
							m_refType[i]	    = REFERENCE_MISC;
							m_refAuthor[i] 	    = PsXmlSrc.getRsrc(reference[i], "refauthor" );
							m_refTitle[i]  	    = PsXmlSrc.getRsrc(reference[i], "reftitle" );
							m_refYear[i]    	= PsXmlSrc.getRsrc(reference[i], "refyear" );
							m_refNote[i]    	= PsXmlSrc.getRsrc(reference[i], "refnote" );
						} else if (type.equals( "refurl" )) {
							// Read in pure URL reference.
							m_refType[i]	    = REFERENCE_URL;
							m_refAuthor[i] 	    = PsXmlSrc.getRsrc(reference[i], "refauthor" );
							m_refTitle[i]  	    = PsXmlSrc.getRsrc(reference[i], "reftitle" );
							m_refLink[i]   	    = PsXmlSrc.getRsrc(reference[i], "reflink" );
						} else {
							PsDebug.warning( "void reference type = " + type);
						}
					}
				}
			}
		}

		// Get element with file info.
		PsXmlNode files =	egModel.getChild("files");
		// Without a files element no file slot is in use, even though init filled three default
		// slots; getXml then writes only the file comment.
		if ( files != null ) {
			PsXmlNode file[]     = PsXmlSrc.getRsrcNodes( files );

			// check for old version of eg-model.dtd
			if ( classification != null ) {
				// Project software
				m_geometryInfo.setSoftware( PsXmlSrc.getRsrc( files, "softwareproduced" ) );

				// In the older layout the software entry sits under files and is moved into the
				// geometry info here, so getXml writes it in the newer place.
				PsDebug.warning( "old version of eg-model.dtd encountered.\n\tAutomatic conversion into new " +
				                 "format when saving." );
			}

			// Comment on Files
			m_fileComment = PsXmlSrc.getRsrc( files, "filecomment");

			// As with references, a list longer than m_maxNumFiles is cut to its first entries.
			if ( file != null ) {
				m_numFiles = file.length;
				if ( m_numFiles < 0 ) m_numFiles = 0;
				if ( m_numFiles > m_maxNumFiles ) {
					PsDebug.warning( "too many files, some are ignored." );
					m_numFiles = m_maxNumFiles;
				}
			} else m_numFiles = 0;

			// Each element's type picks the usage constant; the slot keeps the same index as the
			// element.
			for (int i=0; i < m_numFiles; i++) {
				type = file[i].getType( );
				 if ( type.equals( "file_master" )) {
					m_usage[i] = USAGE_MASTER;
				} else if ( type.equals( "file_preview" )) {
					m_usage[i] = USAGE_PREVIEW;
				} else if ( type.equals( "file_applet" )) {
					m_usage[i] = USAGE_APPLET;
				} else if ( type.equals( "file_image" )) {
					m_usage[i] = USAGE_IMAGE;
				} else if ( type.equals( "file_other" )) {
					m_usage[i] = USAGE_OTHER;
				} else if ( type.equals( "file_original" )) {
					m_usage[i] = USAGE_ORIGINAL;
				} else if ( type.equals( "file_print" )) {
					m_usage[i] = USAGE_PRINT;
				} else if ( type.equals( "file_readme" )) {
					m_usage[i] = USAGE_README;
				} else {
					PsDebug.warning( "unknown file type = " + type );
					// A null usage makes getXml skip this slot, and the continue leaves its
					// format, name and size unset.
					m_usage[i] = null;
					continue;
				}

				// read file format.
				String attr = file[i].getAttribute( "format" );
				if ( attr != null ) {
					// Upper-casing undoes the lower-casing done in getXml, so a stored gif becomes
					// GIF and equals FILE_FORMAT_GIF.
					m_fileFormat[i] = attr.toUpperCase();
				} else m_fileFormat[i] = null;

				m_fileName[i]   = PsXmlSrc.getRsrc( file[i], "filename" );
				m_fileSize[i]   = PsXmlSrc.getRsrc( file[i], "filesize" );
				// Read image size in case of an image file.
				if ( m_usage[i].equalsIgnoreCase( USAGE_PREVIEW ) || m_usage[i].equalsIgnoreCase( USAGE_IMAGE ) ) {
					// Image size is read only for preview and image usages, matching what getXml
					// writes.
					m_imageWidth[i] = PsXmlSrc.getRsrc(file[i], "imagewidth" );
					m_imageHeight[i] = PsXmlSrc.getRsrc(file[i], "imageheight" );
				}

			}
		} else {
			m_numFiles = 0;
			PsDebug.warning("missing element: files.");
		}
	}


	/**
	 * Update method for PsModelInfo propagates changes from this object to other
	 * observers of this object, may also forward changes from contained objects.
	 *
	 * @param e triggers the update, if e is not equal this, does nothing.
	 */
	public boolean update( Object e ) {
		// Only an event coming from this object is passed down: the author and geometry info are
		// updated with themselves as the source before the parent is told.
		if ( e == this ) {
			m_authorInfo.update(m_authorInfo);
			m_geometryInfo.update(m_geometryInfo);
			super.update(this);
		}
		// The parent's result is returned for every event, including ones that came from other
		// objects.
		return super.update(e);
	}

}
