package jvx.loader;

import java.awt.Frame;
import java.io.IOException;
import java.io.PrintWriter;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.loader.PgHtmlLoader;
import jv.loader.PgLoader;
import jv.loader.PvDisplayOption;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsGeometryInfo;
import jv.rsrc.PsJavaView;
import jv.rsrc.PsXmlSrc;

import jvx.project.PjWorkshop;

/**
 * The dialog to collect information, file formats, file names and information
 * what to save where.
 * Works only with a display. As long as no display is available,
 * this class does not export anything.
 */
public class  PsExportInfo extends PjWorkshop {

	// -------------------- declarations --------------------
	/**
	 * Indicates USER specified image size.
	 */
	public static final int FILE_SIZE_USER = -1;
	/**
	 * Screen size.
	 */
	public static final int FILE_SIZE_SCRN = 0;

	/**
	 * PAL size.
	 */
	public static final int FILE_SIZE_PAL = 1;
	/**
	 * NTSC size.
	 */
	public static final int FILE_SIZE_NTSC = 2;

	/**
	 * Medium size.
	 */
	public static final int FILE_SIZE_MED = 3;

	/**
	 * Large book size.
	 */
	public static final int FILE_SIZE_BOOK = 4;

	/**
	 * Single size.
	 */
	public static final int FILE_SIZE_SGL = 5;

	/**
	 * Small size.
	 */
	public static final int FILE_SIZE_SML = 6;

	/**
	 * Tiny size.
	 */
	public static final int FILE_SIZE_TINY = 7;


	/**
	 * BYU-export format.
	 */
	public static final int FILE_FORMAT_BYU = 0;

	/**
	 * DXF-export format.
	 */
	public static final int FILE_FORMAT_DXF = 1;

	/**
	 * FE-export format.
	 */
	public static final int FILE_FORMAT_FE = 2;

	/**
	 * JVX-export format.
	 */
	public static final int FILE_FORMAT_JVX = 3;

	/**
	 * JVZ-export format.
	 */
	public static final int FILE_FORMAT_JVZ = 4;

	/**
	 * MA-export format.
	 */
	public static final int FILE_FORMAT_MA = 5;

	/**
	 * MGS-export format.
	 */
	public static final int FILE_FORMAT_MGS = 6;

	/**
	 * MPL-export format.
	 */
	public static final int FILE_FORMAT_MPL = 7;

	/**
	 * OBJ-export format.
	 */
	public static final int FILE_FORMAT_OBJ = 8;

	/**
	 * OFF-export format.
	 */
	public static final int FILE_FORMAT_OFF = 9;

	/**
	 * STL-export format.
	 */
	public static final int FILE_FORMAT_STL = 10;

	/**
	 * U3D-export format.
	 */
	public static final int FILE_FORMAT_U3D = 11;

	/**
	 * WRL-export format.
	 */
	public static final int FILE_FORMAT_WRL = 12;

	/**
	 * XYZ-export format.
	 */
	public static final int FILE_FORMAT_XYZ = 13;

	/**
	 * GIF image file format.
	 */
	public static final int FILE_FORMAT_GIF = 14;

	/**
	 * JPG image file format.
	 */
	public static final int FILE_FORMAT_JPG = 15;

	/**
	 * PNG image file format.
	 */
	public static final int FILE_FORMAT_PNG = 16;

	/**
	 * PPM image file format.
	 */
	public static final int FILE_FORMAT_PPM = 17;

	/**
	 * EPS file format.
	 */
	public static final int FILE_FORMAT_EPS = 18;

	/**
	 * PS file format.
	 */
	public static final int FILE_FORMAT_PS = 19;

	/**
	 * File format JVD : JavaView-displaygroup.
	 */
	public static final int FILE_FORMAT_JVD = 20;

	/**
	 * Global data description in a geometry file.
	 */
	public static final int GEOM_DATA_HEADER = 0;

	/**
	 * Author data in a geometry file.
	 */
	public static final int GEOM_DATA_AUTHOR = 1;

	/**
	 * Information data in a geometry file.
	 */
	public static final int GEOM_DATA_INFO = 2;

	/**
	 * Saving of normal directions in a geometry file.
	 */
	public static final int GEOM_DATA_NORMALS = 3;

	/**
	 * Saving of colors in a geometry file.
	 */
	public static final int GEOM_DATA_COLORS = 4;

	/**
	 * Saving of textures in a geometry file.
	 */
	public static final int GEOM_DATA_TEXTURE = 5;

	/**
	 * Saving of vector data in a geometry file.
	 */
	public static final int GEOM_DATA_VECTORS = 6;

	/**
	 * Possible export-data formats to choose.
	 */
	protected static final int[] GEOM_DATA_FORMAT = {
		GEOM_DATA_HEADER, GEOM_DATA_AUTHOR,
		GEOM_DATA_INFO, GEOM_DATA_NORMALS, GEOM_DATA_COLORS,
		GEOM_DATA_TEXTURE, GEOM_DATA_VECTORS
	};

	/**
	 * Extensions of export-data format file extensions.
	 */
	protected static final String[] GEOM_DATA_FORMAT_EXT = {
		"Header", "Author", "Info",
		"Normal", "Color", "Texture", "Vector"
	};

	/**
	 * Possible export-formats for geometries.
	 */
	protected static final int[] GEOM_FORMAT = {
		FILE_FORMAT_BYU, FILE_FORMAT_DXF, FILE_FORMAT_FE,
		FILE_FORMAT_JVX, FILE_FORMAT_JVZ, FILE_FORMAT_MA, FILE_FORMAT_MGS,
		FILE_FORMAT_MPL, FILE_FORMAT_OBJ, FILE_FORMAT_OFF,
		FILE_FORMAT_STL, FILE_FORMAT_U3D, FILE_FORMAT_WRL, FILE_FORMAT_XYZ
	};

	/**
	 * Extensions of export-data format file extensions.
	 */
	protected static final String[] GEOM_FORMAT_EXT = {
		"BYU", "DXF", "FE", "JVX", "JVZ",
		"MA", "MGS", "MPL", "OBJ", "OFF",
		"STL", "U3D", "WRL", "XYZ"
	};

	/**
 	 * Possible export-formats for images.
 	 * To add an image format, also add a constant to the image format list
 	 * and the extension, which is used for file name generation,
 	 * to the image extension list.
 	 */
	protected static final int[] IMAGE_FORMAT = {
		FILE_FORMAT_GIF, FILE_FORMAT_JPG,
		FILE_FORMAT_PNG, FILE_FORMAT_PPM, FILE_FORMAT_EPS, FILE_FORMAT_PS
	};

	/**
	 * Extensions of image format file extensions.
	 */
	protected static final String[] IMAGE_FORMAT_EXT = {
		"GIF", "JPG", "PNG", "PPM", "EPS", "PS"
	};

	/**
	 * Possible image/file sizes to choose from.
	 */
	protected static final int[] IMAGE_SIZE = {
		FILE_SIZE_SCRN, FILE_SIZE_PAL, FILE_SIZE_NTSC,
		FILE_SIZE_MED, FILE_SIZE_BOOK,	FILE_SIZE_SGL,
		FILE_SIZE_SML, FILE_SIZE_TINY, FILE_SIZE_USER
	};

	/**
	 * Extensions of image sizes.
	 */
	protected final static String[] IMAGE_SIZE_EXT = {
		"_scrn", "_pal", "_ntsc", "_med", "_book",
		"_sgl", "_sml", "_tiny"
	};

	/**
	 * User defined image extension.
	 */
	protected static String IMAGE_SIZE_EXT_USER = "_user";

	/**
	 * Image output ratio index.
	 */
	protected static final int IMAGE_RATIO_LANDSCAPE	= 0;

	/**
	 * Image output ratio index.
	 */
	protected static final int IMAGE_RATIO_PORTRAIT		= 1;
	/**
	 * Image output ratio index.
	 */
	protected static final int IMAGE_RATIO_SQUARE		= 2;

	/**
	 * Image sizes, landscape.
	 */
	protected int[][] IMAGE_SIZE_LAND = {
		{ 1280, 1024 }, { 720, 576 }, { 720, 480 },
		{ 640, 512 }, { 480, 384 }, { 320,	256 },
		{ 240, 192 }, { 160, 128 }
	};

	/**
	 * Image sizes, portrait.
	 */
	protected int[][] IMAGE_SIZE_PORT = {
		{ 768, 1024 }, { 432, 576 }, { 360, 480 },
		{ 384, 512 }, { 288, 384 }, { 192, 256 },
		{ 144, 192 }, { 96, 128 }
	};

	/**
	 * Image sizes, square.
	 */
	protected int[][] IMAGE_SIZE_SQUARE = {
		{ 1024, 1024 }, { 576, 576 }, { 480, 480 },
		{ 512, 512 }, { 384, 384 }, { 256, 256 },
		{ 160, 160 }, { 128, 128 }
	};

	/**
	 * Number of predefined image types.
	 */
	protected int m_maxNumImageTypes = 8;

	/**
	 * Base directory to save files in.
	 */
	protected static String m_baseDirectory = "";

	/**
	 * Base-filename in written files.
	 */
	protected static String m_baseFileName = "geom";

	/**
	 * Flags per format, if to save it.
	 */
	protected static int[] m_bFormatSelection;

	/**
	 * List of selected fields to export from a geometry.
	 */
	protected int[] m_dataFormat = GEOM_DATA_FORMAT;

	/**
	 * List of selected field indices to export from a geometry.
	 */
	protected static int[] m_exportedFields = {
		GEOM_DATA_HEADER, GEOM_DATA_AUTHOR, GEOM_DATA_INFO,
		GEOM_DATA_NORMALS, GEOM_DATA_COLORS, GEOM_DATA_TEXTURE,
		GEOM_DATA_VECTORS
	};

	/** List of selected geometry formats to export.
	*/
	protected int[] m_geomFormat = GEOM_FORMAT;

	/** List of selected image formats to export.
	*/
	protected int[] m_imageFormat = IMAGE_FORMAT;

	/** List of selected formats (any) to write files into.
	* DefaultValue is JVX and JVD.
	*/
	protected static int[] m_exportedFile = {
		FILE_FORMAT_JVX, FILE_FORMAT_JVD
	};


	/**
	* AuthorInfo to store with newly saved file.
	* This Information is stored together with the selected Geomerty.
	*/
	protected PsAuthorInfo m_authorInfo;

	/** GeometryInfo to be stored together with savet file.
	 * This information is stored together with the selected geometry.
	 */
	protected static PsGeometryInfo m_geometryInfo;

	/**
	 * Data to store into JVZ.
	 */
	protected PsJvzConfig m_jvzConfig;

	/**
	 * Scene Title stored together with exported display.
	* This Information is stored together with the selected Geometry.
	 */
	protected String m_sceneTitle;

	/**
	 * Flag, if each selected geometry shall be saved in its own geometry file with its
	 * own title and geometry info. (default=false)
	 */
	protected static boolean m_bFilePerField = false;

	/** Flag if the configured image size shall be used during image export. default=true.
	*/
	protected static boolean m_bConfigImage = true;

	/** Index of default image type. default=0
	 */
	protected static int m_defImageType = 0;

	/** Index of image type to use. Initially -1,
	 * value ==-1 means a user defined type. */
	protected static int m_imageType = -1;

	/**
	 * List of image size extensions.
	 */
	protected static String[] m_imageTypeExt = IMAGE_SIZE_EXT;

	/**
	* saved image suffix string.
	* All images for web are saved with a 'name_scrn.gif' suffix.
	* and 'name.jvx' for geometry.
	*/
	protected static String m_imageSuffix;

	/**
	 * Image aspect ratio.
	 * default=LAND. Other possible values: PORT and SQUARE.
	 */
	protected static int m_imageRatio;

	/** Width (pixel) of image, based on image type and ratio.
	 */
	protected static int m_imageWidth;

	/** Height (pixel) of image, based on image type and ratio.
	 */
	protected static int m_imageHeight;

	// -----------------geometry save options

	/** Enum for saving all geometries.
	 */
	static protected int GEOM_SAVE_ALL = 1;

	/** Enum for saving all visible geometries.
	 */
	static protected int GEOM_SAVE_VISIBLE = 2;

	/** Enum for saving all selected geometries.
	 */
	static protected int GEOM_SAVE_SELECTED = 3;

	/** Flag what to save: all, visible (at least one), or selected (one)
	 * geometries.
	 */
	static protected int m_selectGeom = GEOM_SAVE_ALL;

	/** Flag if save geometry shall use compression (zip).
	 */
	static protected boolean m_bCompress=false;

	/** Flag if geometry shall be saved as float rather than double.
	 */
	static protected boolean m_bSaveAsFloat=false;

	/** Flag if html validation formats shall be used.
	 */
	static protected boolean m_bValidate = true;

	/**
	 * Global applet width, default is 320
	 */
	static protected int m_valAppletWidth = 320;


	/**
	 * Global applet height, default is 256
	 */
	static protected int m_valAppletHeight = 256;

	/**
	 * Global image size index for validation file, default is 5, i.e. '_sgl'.
	 */
	static protected int m_valImageSize = 5;

	/**
	 * Global image format for validation file, default is FILE_FORMAT_JPG
	 */
	static protected int m_valImageFormat = 15;

	protected boolean m_bSaveEachVectorfield = false;

	// ---------------------------- constructor ----------------------

	/**
	 * Constructs the dialog to allow input of what and where informations.
	 */
	public PsExportInfo() {
		// The settings fields are static, so directory, base name, formats and image size are
		// shared by all instances and kept between dialogs.
		super("Save Dialog");
		// Set the AuthorInfo from the principle AuthorInfo (Found in PsJavaView).
		if(m_authorInfo == null) {
			// The dialog works on a clone of the global author info, not on the shared instance.
			PsAuthorInfo authorInfo = PsJavaView.getAuthorInfo();
			if(authorInfo != null &&
				authorInfo.getNumAuthors()>0)
				 m_authorInfo = (PsAuthorInfo)PsJavaView.getAuthorInfo().clone();

		}
		// Subclasses call init() themselves.
		if(getClass() == PsExportInfo.class)
			init();
	}

	/**
	 * Initializes the dialog.
	 */
	public void init() {
		super.init();
		// The ratio is reset to landscape. Width and height are computed only when no image type
		// has been set yet.
		m_imageRatio = 0;
		if(m_imageType == -1)
			setImageType(m_defImageType);
	}

	/**
	 * This instance handles user input on the objects
	 * in the specified viewer.
	 * In a viewer the information stored in this dialog is used.
	 */
	public void setViewer(PvViewerIf viewer) {
		super.setViewer(viewer);
		// The same key 7 is used when the saved file name is stored back at the end of ok().
		setDirectory(PsJavaView.getDirectory(7));
		setBaseFileName(PsJavaView.getFileName(7));
		// Get author and title info from display group or geometry or from javaview.
		PvDisplayIf disp = viewer.getDisplay();
		PgGeometryIf geom = null;
		if(disp != null)
			geom = disp.getSelectedGeometry();
		// Author info from the selected geometry is used as the same instance, not a copy, so
		// edits apply to the geometry. The global info is cloned.
		if(geom!=null && geom.getAuthorInfo()!=null &&
			geom.getAuthorInfo().getNumAuthors()>0)
			m_authorInfo = geom.getAuthorInfo();
		else if(PsJavaView.getAuthorInfo()!=null &&
			PsJavaView.getAuthorInfo().getNumAuthors()>0)
			m_authorInfo = (PsAuthorInfo)PsJavaView.getAuthorInfo().clone();
		if(geom!=null && geom.getGeometryInfo()!=null)
			m_geometryInfo = geom.getGeometryInfo();
		// The scene title comes first from the display, then from the geometry title, then from
		// its name. Without a geometry the old title is kept.
		if(disp != null && !PuString.isEmpty(disp.getSceneTitle()))
			m_sceneTitle = disp.getSceneTitle();
		else if(geom!=null) {
			if(geom.getTitle()!=null)
				m_sceneTitle = geom.getTitle();
			else
				m_sceneTitle = geom.getName();
		}
	}

    /** Set the mode of the dialog.
    * Mode 1 is not supported.
    */
    public void setMode(int mode) {
		// Mode 1 is refused here and again at the end of ok().
		if(mode == 1) {
			PsDebug.warning("mode BUG not supported yet.");
			return;
		}
		super.setMode(mode);
	}

	/**
	 * Gets the image type currently used.
	 * @return index of image type. Values >=0 point to predefined size.
	 * Values =-1, means a user defined type.
	 */
	public int getImageType() {
		return m_imageType;
	}

	/**
	 * Sets the global image size for exporting images.
	 * @param type index of new image size, values between 0 and
	 * m_maxNumImageTypes-1 point to the predefined image sizes. Other values <0 or
	 * >= m_maxNumImageTypes are ignored, value=-1 means user defined size.
	 */
	public void setImageType(int type) {
		// An unchanged type returns before width and height are touched, so changing m_imageRatio
		// alone does not update them.
		if(type == m_imageType)
			return;
		// The user type sets only the suffix "_user". Width and height keep their previous values.
		if(type == -1) {
			m_imageType = -1;
			m_imageSuffix = IMAGE_SIZE_EXT_USER;
		} else if(type<0 || type>=m_maxNumImageTypes) {
			PsDebug.warning("image type out of range, type = "+type);
			return;
		} else {
			// For example, type 3 gives suffix "_med" and, by ratio, 640x512 (landscape), 384x512
			// (portrait) or 512x512 (square).
			m_imageType = type;
			m_imageSuffix = IMAGE_SIZE_EXT[m_imageType];
			if(m_imageRatio==0) {
				m_imageWidth = IMAGE_SIZE_LAND[m_imageType][0];
				m_imageHeight = IMAGE_SIZE_LAND[m_imageType][1];
			}
			else if(m_imageRatio==1) {
				m_imageWidth = IMAGE_SIZE_PORT[m_imageType][0];
				m_imageHeight = IMAGE_SIZE_PORT[m_imageType][1];
			}
			else if(m_imageRatio==2) {
				m_imageWidth = IMAGE_SIZE_SQUARE[m_imageType][0];
				m_imageHeight = IMAGE_SIZE_SQUARE[m_imageType][1];
			}
		}
	}

	/**
	 * Maps a file format to the viewer export id, or -1 if unknown.
	 */
	private int getFileDialog(int format) {
		int id = -1;
		switch (format) {
			case FILE_FORMAT_BYU :
				id = 44;
				break;
			case FILE_FORMAT_DXF :
				id = 45;
				break;
			case FILE_FORMAT_FE :
				id = 46;
				break;
			case FILE_FORMAT_JVX :
				id = 47;
				break;
			case FILE_FORMAT_JVZ :
				id = 48;
				break;
			case FILE_FORMAT_MA :
				id = 49;
				break;
			case FILE_FORMAT_MGS :
				id = 50;
				break;
			case FILE_FORMAT_MPL :
				id = 51;
				break;
			case FILE_FORMAT_OBJ :
				id = 52;
				break;
			case FILE_FORMAT_OFF :
				id = 53;
				break;
			case FILE_FORMAT_STL :
				id = 56;
				break;
			case FILE_FORMAT_U3D :
				id = 57;
				break;
			case FILE_FORMAT_WRL :
				id = 58;
				break;
			case FILE_FORMAT_XYZ :
				id = 59;
				break;
			case FILE_FORMAT_GIF :
				id = 61;
				break;
			case FILE_FORMAT_JPG :
				id = 63;
				break;
			case FILE_FORMAT_PNG :
				id = 67;
				break;
			case FILE_FORMAT_PPM :
				id = 65;
				break;
			case FILE_FORMAT_EPS :
				id = 69;
				break;
			case FILE_FORMAT_PS:
				id = 70;
				break;
			case FILE_FORMAT_JVD:
				id = 60;
				break;
			default:
				PsDebug.warning("Unknown file format = "+Integer.toString(format));
		}
		return id;
	}

	/**
	* Returns the upper case file extension of the specified file format,
	* or an empty string if the format is unknown.
	*/
	public String getFileExtension(int format) {
		// This lookup depends on GEOM_FORMAT and GEOM_FORMAT_EXT having the same length and order.
		// The same holds for the image arrays.
		int numGeoms = GEOM_FORMAT_EXT.length;
		for (int i = 0; i < numGeoms; i++) {
			if (format == GEOM_FORMAT[i])
				return GEOM_FORMAT_EXT[i];
		}
		int numImages = IMAGE_FORMAT_EXT.length;
		for (int i = 0; i < numImages; i++){
			if (format == IMAGE_FORMAT[i])
				return IMAGE_FORMAT_EXT[i];
		}
		if(format == FILE_FORMAT_JVD)
			return "JVD";
		PsDebug.warning("Unknown file format = "+format);
		// Callers lowercase the result, so an unknown format gives a name ending in ".".
		return "";
	}

	/**
	 * Gets the jvz configuration.
	 * @return the jvz configuration.
	 */
	public PsJvzConfig getJvzConfig() {
		// The configuration is created on first use, so this never returns null.
		if(m_jvzConfig == null)
			m_jvzConfig = new PsJvzConfig();
		return m_jvzConfig;
	}

	/**
	 * Sets the jvz configuration.
	 */
	public void setJvzConfig(PsJvzConfig jvzConfig) {
		m_jvzConfig = jvzConfig;
	}

	/** Tests flag if zip compression shall be used to save geometries.
	 */
	public boolean isEnabledCompress() {
		return m_bCompress;
	}

	/**
	 * Sets flag if zip compression shall be used to save geometries compressed.
	 * @param flag compression flag for geometries.
	 * If =false, no compression is used.
	 */
	public void setEnabledCompress(boolean flag) {
		m_bCompress = flag;
	}

	/** Tests flag if save geometry shall store as float rather than double.
	 */
	public boolean isEnabledSaveAsFloat() {
		return m_bSaveAsFloat;
	}

	/** Sets flag if save geometry shall store as float rather than double.
	 * @param flag If =true, then geometries are saved as float rather than double.
	 */
	public void setEnabledSaveAsFloat(boolean flag) {
		m_bSaveAsFloat = flag;
	}

	/** Tests flag if the configured image size shall be used during image export.
	 * default = true.
	 */
	public boolean isEnabledConfigDisplay() {
		return m_bConfigImage;
	}

	/** Sets flag if the configured image size shall be used during image export.
	 * @param bConfigImage If =true, then the configured image size is used during image export.
	 */
	public void setEnabledConfigDisplay(boolean bConfigImage) {
		m_bConfigImage = bConfigImage;
	}

	/**
	 * Gets the basic file name before extension.
	 * Base name is used for all file extensions.
	 * @return the file name
	 */
	public String getBaseFileName() {
		return m_baseFileName;
	}

	/**
	 * Sets the base file name which shall be used for saving the various formats.
	* Does not store the file type extension or the path, but only the base file name.
	 * @param baseFileName the filename
	 */
	public void setBaseFileName(String baseFileName) {
		// Only the base name is kept, so a given path or extension is dropped.
		m_baseFileName = PsUtil.getFileBaseName(baseFileName);
	}

	/**
	* Gets the path in which all files are saved.
	*/
	public String getDirectory() {
		return m_baseDirectory;
	}

	/**
	 * Sets the path in which all files shall be saved.
	 * @param baseDirectory the new path
	 */
	public void setDirectory(String baseDirectory) {
		m_baseDirectory = baseDirectory;
	}

	/**
	 * Gets the suffix which is appended to all images after the base file name.
	 * @return the image suffix.
	 */
	public String getImageSuffix() {
		return m_imageSuffix;
	}

	/**
	 * Sets the suffix appended to all images after the base file name.
	 * @param imageSuffix the image suffix.
	 */
	public void setImageSuffix(String imageSuffix) {
		m_imageSuffix = imageSuffix;
	}

	/**
	 * Gets a list of the formats which were selected for exporting.
	 * @return an array of integer values
	 */
	public int[] getExportedFiles() {
		// This returns the internal array itself, not a copy.
		return m_exportedFile;
	}

	/**
	 * Sets the formats which shall be exported.
	 * @param exportedFile export format list
	 */
	public void setExportedFiles(int[] exportedFile) {
		// The array is copied, so later changes by the caller do not affect the export list. Null
		// becomes an empty list, and ok() then exports nothing.
		if (exportedFile == null)
			m_exportedFile = new int[0];
		else
			m_exportedFile = (int[])exportedFile.clone();
	}

	/**
	 * Gets the extension for the specified data format.
	 * @return the data extension
	 */
	public String getDataName(int format) {
		// Format must be a GEOM_DATA constant from 0 to 6. Other values throw
		// ArrayIndexOutOfBoundsException.
		return GEOM_DATA_FORMAT_EXT[format];
	}

	/**
	 * Gets the format information.
	 * @return the format information.
	 */
	public int[] getExportedDataFields() {
		return m_exportedFields;
	}

	/**
	 * Sets the format information
	 * @param fields the format information
	 */
	public void setExportedDataFields(int[] fields) {
		if (fields == null)
			m_exportedFields = new int[0];
		else
			m_exportedFields = (int[])fields.clone();
	}

	/**
	 * Gets the format information.
	 * @return the format information.
	 */
	public int[] getDataFields() {
		return m_dataFormat;
	}

	/**
	 * Sets the format information
	 * @param dataFormat the format information
	 */
	public void setDataFields(int[] dataFormat) {
		if (dataFormat == null)
			m_dataFormat = new int[0];
		else
			m_dataFormat = (int[])dataFormat.clone();
	}

	/**
	 * Gets the format information.
	 * @return the format information.
	 */
	public int[] getGeomFormat() {
		return m_geomFormat;
	}

	/**
	 * Sets the format information.
	 * @param geomFormat the format information.
	 */
	public void setGeomFormat(int[] geomFormat) {
		if (geomFormat == null)
			m_geomFormat = new int[0];
		else
			m_geomFormat = (int[])geomFormat.clone();
	}

	/**
	 * Gets the format information.
	 * @return the format information.
	 */
	public int[] getImageFormat() {
		return m_imageFormat;
	}

	/**
	 * Sets the format information.
	 * @param imageFormat the format information.
	 */
	public void setImageFormat(int[] imageFormat) {
		if (imageFormat == null)
			m_imageFormat = new int[0];
		else
			m_imageFormat = (int[])imageFormat.clone();
	}

	/**
	 * Gets the AuthorInfo which shall be written with the file.
	 * This Information is stored together with the selected Geometry.
	 * @return the AuthorInfo stored with the file.
	 */
	public PsAuthorInfo getAuthorInfo() {
		return m_authorInfo;
	}

	/**
	 * Sets the AuthorInfo which shall be written with the file.
	 * This Information is stored together with the selected Geometry.
	 * @param authorInfo authorInfo of selected geometry.
	 */
	public void setAuthorInfo(PsAuthorInfo authorInfo) {
		m_authorInfo = authorInfo;
	}

	/**
	 * Gets the GeometrieInfo which shall be written with the file.
	 * This information is stored together with the selected geometry.
	 * @return the GeometryInfo stored with the file.
	 */
	public PsGeometryInfo getGeometryInfo() {
		return m_geometryInfo;
	}

	/**
	 * Sets the GeometrieInfo for one geometry.
	 * This information is stored together with the selected geometry.
	 * @param geometryInfo GeometryInfo of selected geometry.
	 */
	public void setGeometryInfo(PsGeometryInfo geometryInfo) {
		m_geometryInfo = geometryInfo;
	}

	// ---------------------Save routines ---------------------------

	/**
	 * Receives update events from observed objects.
	 */
	public boolean update(Object event) {
		if(event == null)
			return super.update(null);
		if(event == this)
			super.update(this);
		return super.update(event);
	}

	/**
	 * OK routine for this window. Exports all selected formats
	 * and closes the dialog.
	 */
	public void ok() {

		// Test if any format is selected. If not, just quit.
		if (m_exportedFile == null || m_exportedFile.length == 0) {
			// Each early exit still calls super.ok().
			super.ok();
			return;
		}

		// Test if we have a viewer available.
		PvViewerIf viewer = getViewer();
		if(viewer==null) {
			super.ok();
			return;
		}

		// test if display exists
		PvDisplayIf disp = viewer.getDisplay();
		if(disp == null) {
			// Without a display nothing is exported, since geometries, titles and snapshots all
			// come from it.
			PsDebug.warning("missing display. Currently, export dialog requires a display.");
			super.ok();
			return;
		}

		// Write out AuthorInfo/scene title or geometry info if relevant and force it
		// to be written with one of the geometries.
		boolean bValidSceneTitle = !PuString.isEmpty(m_sceneTitle);
		// The scene data is copied onto the geometries before saving, so the formats written from
		// the geometries carry it.
		PgGeometryIf[] allGeoms = disp.getGeometries();
		PgGeometryIf geom = disp.getSelectedGeometry();
		if(allGeoms != null) {
			for(int i = 0; i<allGeoms.length; i++) {
				// Other geometries get author and geometry info only when they have none, but
				// their title is always replaced by a non-empty scene title.
				if(allGeoms[i] != null && allGeoms[i] != geom) {
					if(allGeoms[i].getAuthorInfo()==null)
						allGeoms[i].setAuthorInfo(m_authorInfo);
					if(allGeoms[i].getGeometryInfo()==null)
						allGeoms[i].setGeometryInfo(m_geometryInfo);
					if(bValidSceneTitle)
						allGeoms[i].setTitle(m_sceneTitle);
				}
			}
		}
		// The selected geometry always receives the dialog's author and geometry info, even when
		// they are null.
		if(geom!=null) {
			geom.setAuthorInfo(m_authorInfo);
			geom.setGeometryInfo(m_geometryInfo);
			if(bValidSceneTitle)
				geom.setTitle(m_sceneTitle);
		}
		// display group
		if(bValidSceneTitle) {
			disp.setSceneTitle(m_sceneTitle);
		}

		// Loop through file formats and save one by one.
		PvDisplayOption dispOption;

		// No separator is inserted, so the directory must already end with one. For example,
		// "/tmp/" plus "geom" gives "/tmp/geom", while "/tmp" gives "/tmpgeom".
		String fileName = m_baseDirectory+m_baseFileName;
		String fullName;

		int numFiles = m_exportedFile.length;
		int fileID;
		String extension;
		String extGeom = null;	// geometry format extension used for the file name in the title.

		// One loader serves all formats. Only its display option is reset for each file.
		PgLoader loader = new PgLoader();

		int i, j;
		// Set tags for requested field export.
		for(i=0; i<m_exportedFields.length; i++)
			loader.setTag(m_exportedFields[i], true);
		// An empty field list still touches the header tag on the loader before it is cleared
		// again.
		if(m_exportedFields.length == 0) {
			loader.setTag(GEOM_DATA_HEADER, true);
			loader.setTag(GEOM_DATA_HEADER, false);
		}

		String imgName;
		boolean bSuccess = false;

		for(i=0; i<numFiles; i++) {
			fileID = getFileDialog(m_exportedFile[i]);
			extension = getFileExtension(m_exportedFile[i]).toLowerCase();

			// Get full name.
			fullName = fileName+"."+extension;

			// Only the formats in the first group get display options. All others save with a null
			// option.
			dispOption = null;
			// The ids in both switches must match the values returned by getFileDialog. An unknown
			// format maps to -1 and ends in the default branch.
			switch(fileID) {
				// Formats which carry display options.
				case 53:
				case 57:
				case 60:
				case 72: {
					dispOption = new PvDisplayOption();
					dispOption.setOptions(disp);
					if(bValidSceneTitle)
						dispOption.setTitle(m_sceneTitle);
					if(m_authorInfo != null)
						dispOption.setAuthorInfo(m_authorInfo);
				}
			}
			loader.setDisplayOption(dispOption);

			switch(fileID) {
				// -----------------------GEOMETRY export-----------------------
				case 44:
				case 45:
				case 46:
				case 47:
				case 48:
				case 49:
				case 50:
				case 51:
				case 52:
				case 53:
				case 56:
				case 57:
				case 58:
				case 59:
					// The missing break is deliberate: compressed or not, every geometry format
					// falls through into the shared save code below. With compression the name
					// gains ".zip", e.g. "/tmp/geom.obj" becomes "/tmp/geom.obj.zip".
					if(m_bCompress)
						// append zip
						fullName += ".zip";

				case 72:
					PgGeometryIf[] geomsToSave = null;
					if(m_selectGeom==GEOM_SAVE_ALL) {
						// get whole array to save.
						geomsToSave = disp.getGeometries();
						// In the other modes a null result from the display is handed on to
						// saveGeometry unchanged.
						if(geomsToSave == null)
							break;
					} else if(m_selectGeom==GEOM_SAVE_VISIBLE) {
						// get visible sub set of geometries to save.
						geomsToSave = disp.getVisibleGeometries();
					} else {
						// save just selected geometry
						geomsToSave = new PgGeometryIf[1];
						// With nothing selected, this one-element array holds null.
						geomsToSave[0] = disp.getSelectedGeometry();
					}
					// make selected geom first entry.
					if(geomsToSave!=null && geomsToSave.length>1) {
						PgGeometryIf selGeom = disp.getSelectedGeometry();
						if(geomsToSave[0] != selGeom) {
							for(j = 0; j<geomsToSave.length; j++) {
								if(geomsToSave[j]==selGeom) {
									PgGeometryIf tmp = geomsToSave[0];
									geomsToSave[0] = selGeom;
									geomsToSave[j] = tmp;
									break;
								}
							}
						}
					}
					// Do actual export.
					boolean bSaveConvertHack = PuString.m_bConvertDoubleToFloat;
					// The float conversion is a global PuString flag. It is set only for this save
					// and put back right after, so other writers keep their previous setting.
					PuString.m_bConvertDoubleToFloat = m_bSaveAsFloat;
					bSuccess = loader.saveGeometry(geomsToSave, fullName);
					PuString.m_bConvertDoubleToFloat = bSaveConvertHack;
					break;

	//--------------------- JVD -----------------
				case 60: {
						// Save display file.
						bSuccess = loader.saveDisplay(new PvDisplayOption[] {dispOption}, fullName);
					}
					break;

		//-------------------Image export-----------------------
				case 61:
				case 63:
				case 65:
				case 67:
				case 69:
				case 70: {
						// get current selected Geometry
						PgGeometryIf selGeom = disp.getSelectedGeometry();
						// save one image per vector field with
						// suffix "_vf-" + name of vector field
						if((m_bSaveEachVectorfield)&&
							(selGeom!=null)&&(selGeom instanceof PgElementSet)) {
								PgElementSet elemSet = (PgElementSet)selGeom;
								int numVf = elemSet.getNumVectorFields();
								// Vector field visibility is saved first, then every field is
								// hidden and shown one at a time per snapshot. Afterwards the
								// saved state is restored, so the scene looks as it did before the
								// export.
								if(m_bSaveEachVectorfield && numVf>0) {
									// Get current visibility positions before changing.
									boolean bVfVis = elemSet.isShowingVectorFields();
									boolean bVfSingleVis = elemSet.isShowingSingleVectorField();
									elemSet.showVectorFields(true);
									elemSet.showSingleVectorField(true);
									boolean bVfVisibility[] = new boolean[numVf];
									PgVectorField vf;
									for(j = 0; j<numVf; j++) {
										vf = elemSet.getVectorField(j);
										bVfVisibility[j] = vf.isVisible();
										vf.setVisible(false);
									}
									for(j = 0; j<numVf; j++) {
										vf = elemSet.getVectorField(j);
										vf.setVisible(true);
										// The geometry is updated after each visibility change so
										// the snapshot shows only the current field.
										selGeom.update(null);
										String vfName = vf.getName();
										// set file name
										imgName = fileName;
										//adapt filename
										imgName += "_vf-" + vfName;
										// For example, a field named "vel" with suffix "_scrn" and
										// format png gives "geom_vf-vel_scrn.png".
										if (m_imageSuffix != null)
											imgName += m_imageSuffix;
										imgName += "."+extension;
										// Take snapshot with currently selected image size.
										if(isEnabledConfigDisplay())
											viewer.export(fileID, imgName, m_imageWidth, m_imageHeight);
										else
											viewer.export(fileID, imgName);
										vf.setVisible(false);
									}
									// Restore original visibility status.
									for(j = 0; j<numVf; j++) {
										vf = elemSet.getVectorField(j);
										vf.setVisible(bVfVisibility[j]);
									}
									elemSet.showVectorFields(bVfVis);
									elemSet.showSingleVectorField(bVfSingleVis);
									selGeom.update(selGeom);
									// This break leaves the whole switch, so when vector fields
									// are exported one by one, no plain snapshot without the
									// "_vf-" part is written.
									break;
								}

						} // else continue with normal snapshot.
						// set file name
						imgName = fileName;
						// append suffix such as "_scrn" in case
						if (m_imageSuffix != null)
							imgName += m_imageSuffix;
						// With base "geom", suffix "_sgl" and jpg this gives "geom_sgl.jpg".
						// Without a suffix it gives "geom.jpg".
						imgName += "."+extension;
						// Take snapshot with currently selected image size.
						if(isEnabledConfigDisplay())
							viewer.export(fileID, imgName, m_imageWidth, m_imageHeight);
						else
							viewer.export(fileID, imgName);
					}
					break;

				//------------------- unhandled ------------------------
				default:
					PsDebug.warning("missing export handler for file = "+fullName);
					// Continue skips the extension bookkeeping below, so an unhandled format never
					// sets the title extension.
					continue;
			}
			// Remember geometry format as extension for file name.
			if(extension.equalsIgnoreCase("jvx") || extension.equalsIgnoreCase("jvz")) {
				extGeom = extension;
			} else if(extGeom==null &&
				!extension.equalsIgnoreCase("html") &&
				!extension.equalsIgnoreCase("eps") &&
				!extension.equalsIgnoreCase("ps") &&
				!extension.equalsIgnoreCase("jvd") &&
				!extension.equalsIgnoreCase("gif") &&
				!extension.equalsIgnoreCase("jpg") &&
				!extension.equalsIgnoreCase("png") &&
				!extension.equalsIgnoreCase("ppm")) {
				extGeom = extension;
			}
		}


		if(getMode() == 1) {
			PsDebug.warning("mode BUG not supported yet.");
			return;
		}
		// validation html file.
		if(getMode() == 2) {
			// The validation files are written after all formats were exported, so they can refer
			// to the jvx, jvd and image files.
			String validateDir = PsJavaView.getDirectory(6);
			String relFileName = m_baseFileName;
			String codebase = "";
			// If the export path lies inside the validation directory, the links are made relative
			// to it. Each non-empty directory part adds one "../", so two levels below give
			// "../../".
			if(fileName.startsWith(validateDir)) {
				// Try to find relative path from validation directory to export directory.
				relFileName = fileName.substring(validateDir.length());
				// How deep inside is jav directory with respect to validate directory.
				String relPathName = PsUtil.getFilePath(relFileName);
				String chunks[] = PuString.splitString(relPathName, PsConfig.getFileSeparator());
				for(j=0; j<chunks.length; j++)
					if(!PuString.isEmpty(chunks[j]))
						codebase += "../";
			} else {
				// jav file is in same directory.
				codebase = "./";
			}
			String jvHtml = fileName+"."+"html";
			// If the html file cannot be opened, the method returns before the jvv file is written
			// and before super.ok().
			PrintWriter writer = PsUtil.writeFile(jvHtml);
			if (writer == null) {
				PsDebug.warning("could not open file = "+jvHtml);
				return;
			}
			// Use forward slashes in the relative file name.
			relFileName = relFileName.replace('\\','/');

			// Write html. Directly to javaview without previous jav-file.
			String jvzFile = null;
			try {
				// The preview image name comes from m_valImageSize and m_valImageFormat, not from
				// the exported formats. With the defaults 5 and 15 it ends in "_sgl.jpg".
				PgHtmlLoader.writeValidate(writer, m_sceneTitle, m_authorInfo, m_geometryInfo, codebase, relFileName+".jvx", relFileName+".jvd", relFileName+IMAGE_SIZE_EXT[m_valImageSize]+"."+getFileExtension(m_valImageFormat).toLowerCase(), m_valAppletWidth, m_valAppletHeight, jvzFile);
			}catch(IOException ex) {
				PsDebug.warning("could not export file = "+jvHtml);
			}
			writer.close();
			writer = null;

			// Writing new jvv-file.
			String jvvFileName = fileName+".jvv";
			PrintWriter writerJvv = PsUtil.writeFile(jvvFileName);
			if (writerJvv == null) {
				PsDebug.warning("could not open file = "+jvvFileName);
				return;
			}
			try {
				// Write jvv file entry.
				// Get image file name which will be used for image preview.
				PsXmlSrc descr = PgHtmlLoader.writeValidateDescr(m_sceneTitle, m_authorInfo, m_geometryInfo, m_baseFileName+".jvx", m_baseFileName+".jvd", m_baseFileName+IMAGE_SIZE_EXT[m_valImageSize]+"."+getFileExtension(m_valImageFormat).toLowerCase(), m_valAppletWidth, m_valAppletHeight, jvzFile, m_bValidate);
				PsXmlSrc.write(writerJvv, descr);
			}catch(IOException ex) {
				PsDebug.warning("could not export file = "+jvvFileName);
			}
			writerJvv.close();
		}


		// set special title for geometry
		if (bSuccess && extGeom != null) {
			// The extension is appended only here, after the html and jvv files were named from
			// the bare base name.
			fileName += "."+extGeom;
			PsJavaView.setFullFileName(7, fileName);
			Frame frame = viewer.getFrame();
			if(frame != null)
				frame.setTitle(PsConfig.getProgramAndVersion()+": "+fileName);
		}
		super.ok();
		return;
	}

}
