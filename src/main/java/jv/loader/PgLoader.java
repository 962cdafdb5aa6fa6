package jv.loader;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.List;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.BitSet;

import jv.anim.PsAnimation;
import jv.anim.PsKeyframe;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.geom.PgTetraSet;
import jv.geom.PuCleanMesh;
import jv.number.PuDouble;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.velroLin.PsImage;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.rsrc.PsJavaView;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;
import jv.thirdParty.acmeEncoders.GifEncoder;
import jv.thirdParty.acmeEncoders.ImageEncoder;
import jv.thirdParty.acmeEncoders.PpmEncoder;

/**
* PgLoader provides methods for loading and saving geometry data. 
* <p>
* Geometric data can be saved or loaded in a variety of formats. The format is detected
* by the file name extension, and a matching loader class is instantiated by name.
* <p>
* Example:
* <pre>
* PgLoader loader= new PgLoader();
* String fileName= ...
* PgGeometry[] geomArr= loader.loadGeometry(fileName);
* </pre>
* The type (subclass) of a given PgGeometry does not need to be identical to the file type, 
* since the load method will generate the matching geometry object.
*/

public final class PgLoader {
	
	/** Set of display options */
	protected PvDisplayOption [] m_displayOption;
	
	/** Set of geometry option tags */
	protected BitSet m_geometryOption;

	/** Flag marks animations. */
	protected boolean   m_bIsAnimated;
	
	/** Show animation panel. */
	protected boolean m_bShowAnimationPanel;

	/** Flag for geometry optimization. */
	protected boolean m_bIsEnabledOptimization;

	/** Number of important tags */
	public static final int NUM_GEOMETRY_TAGS = 10;

	/** Empty constructor to create loader, initialize tags. */
	public PgLoader() {
		init();
	}

	/**
	 * Initialize loader to default values;
	 */
	public void init() {
		// init leaves the geometry tags untouched.
		m_displayOption=null;
		m_bIsAnimated=false;
		m_bShowAnimationPanel=true;
		m_bIsEnabledOptimization=true;
	}
	
	/**
	 * Get the tag at given index. Returns false if no tags exist.
	 * @param aBit the tag to get.
	 */
	public boolean getTag(int aBit) {
		// Without a tag set every tag reads as false.
		if(m_geometryOption==null) return false;
		return m_geometryOption.get(aBit);
	}
	
	/**
	 * Set the tag to the given value. If vector does not exists it gets created.
	 * @param aBit the tag to be set.
	 * @param flag the new value.
	 */
	public void setTag(int aBit, boolean flag) {
		// Only setting a tag creates the set. Clearing on a missing set does nothing, and BitSet
		// grows past NUM_GEOMETRY_TAGS as needed.
		if(flag) {
			if(m_geometryOption==null) {
				m_geometryOption= new BitSet(NUM_GEOMETRY_TAGS);
			}
			m_geometryOption.set(aBit);
		} else {
			if(m_geometryOption==null) return;
			m_geometryOption.clear(aBit);
		}
	}

	/**
	 * Query whether to run only optimized load and update methods, which operate
	 * with high memory usage but high speed. Loaders by default include an   
	 * optimization procedure for the loaded data.
	 */
    public boolean isEnabledOptimization() {
    	return m_bIsEnabledOptimization;
    }

	/**
	 * Set whether to run only optimized load and update methods, which operate
	 * with high memory usage but high speed. Loaders by default include an   
	 * optimization procedure for the loaded data.
	 * @param flag true for enabling, false for disabling optimization.
	 */
    public void setEnabledOptimization(boolean flag) {
    	m_bIsEnabledOptimization= flag;
    }

    /**
     * Query whether loaded geometry is animated.
     */
    public boolean isAnimated() {
    	return m_bIsAnimated;
    }

    /**
     * Set whether loaded geometry is animated.
     * @param flag true for animated geometry, false otherwise.
     */
    public void setAnimated(boolean flag) {
    	m_bIsAnimated= flag;
    }
    
	/**
	 * Obtain the first display option if exists.
	 */
	public PvDisplayOption getDisplayOption() {
		// An empty array is treated like no option.
		if(m_displayOption!=null && m_displayOption.length>0) {
			return m_displayOption[0];
		} else return null;
	}

	/**
	 * Set the display option for later use.
	 * @param option the display option to be set.
	 */
	public void setDisplayOption(PvDisplayOption option) {
		setDisplayOptions(new PvDisplayOption[]{option});
	}

	/**
	 * Obtain the display options for later use.
	 */
	public PvDisplayOption[] getDisplayOptions() {
		return m_displayOption;
	}

	/**
	 * Set the array of display options for later use.
	 * @param option the display option to be set.
	 */
	public void setDisplayOptions(PvDisplayOption[] option) {
		m_displayOption= option;
	}
	
	/**
	* Read a geometry out of the string. <br>
	* The geometry model has no file name, but still the data get parsed 
	* with a given file extension.
	* @param data the string to be parsed for geometry.
	* @param ext the file extension.
	*/
	public PgGeometry[] loadGeometry(String data, String ext) {
		return loadGeometry(null, data, ext);
	}

	/**
	* Read a geometry out of the string. <br>
	* The geometry model has no file name, but still the data get parsed 
	* with a given file extension.
	* @param geomArr the geometry to load into or null.
	* @param data the string to be parsed for geometry.
	* @param ext the file extension.
	*/
	public PgGeometry[] loadGeometry(PgGeometry[] geomArr, String data, String ext) {
		if (data == null) {
			PsDebug.warning("missing argument: data");
			return null;
		}

		// The string is parsed like file content with the given extension. The reader is closed
		// here, not by the callee.
		BufferedReader in= new BufferedReader(new StringReader(data));
		geomArr= loadGeometry(geomArr, in, ext);
		try {
			in.close();
		} catch (IOException e) {}
		return geomArr;
	}
	
	/**
	* Reads a geometry from a particular file. The file format is detected 
	* by looking at the file extension (e.g. '.obj').
	* @param fileName the name of the file to read.
	*/
	public PgGeometry[] loadGeometry(String fileName) {
		if (fileName == null) {
			PsDebug.warning("missing fileName");
			return null;
		}
		
		// The cast picks the (PgGeometry[], String) overload; a bare null would be ambiguous with
		// loadGeometry(String, String).
		return loadGeometry((PgGeometry[])null, fileName);
	}
	
	/**
	* Reads a geometry from a particular file. The file format is detected 
	* by looking at the file extension (e.g. '.obj').
	* @param geomArr the geometry to load into or null.
	* @param fileName the name of the file to read.
	*/
	public PgGeometry[] loadGeometry(PgGeometry[] geomArr, String fileName) {
		if (fileName == null) {
			PsDebug.warning("missing fileName");
			return null;
		}
		
		// grep filename extension.
		String ext= PsUtil.getFileExtension(fileName);
		if (PuString.isEmpty(ext)) {
			PsDebug.warning("missing extension in file="+fileName);
			return null;
		}
		ext= ext.toLowerCase();

		PsDebug.notify("reading file = "+fileName);
		// The reader stays open for the binary STL branch too and is closed below in every path
		// that gets past this check.
		BufferedReader in= PsUtil.open(fileName);
		
		if (in == null) {
			PsDebug.warning("could not open file = "+fileName);
			return null;
		}

		// Special case: We want to read an STL file in binary as an exceptional case.
		boolean bSTL_and_ReadBinary = false; // true if STL file is not in ASCII format.
		if (ext.indexOf("stl") != -1) { // This a STL-file, now check whether ASCII or BINARY.
			try {
				// A binary STL is read further down through its own DataInputStream opened on the
				// file name. The character reader is not used for its data.
				bSTL_and_ReadBinary=!(PgStlLoader.isAscii(in)) ;
				if (bSTL_and_ReadBinary) in.reset();
			} catch (IOException E) {
				PsDebug.warning("Failed reading first five characters.");
			}
		}

		if (bSTL_and_ReadBinary) { // Here we read with DataInputBinary STL files
			PgJvxSrc jvxSrc[] = null;

			DataInputStream dis= null;
			try{
				dis= PsUtil.open_as_DataInputStream(fileName);
								
				PgAbstractLoader loader= (PgAbstractLoader)getLoader(ext);

				jvxSrc= loader.read(dis);

				dis.close();
				
			} catch (Exception E) {
				PsDebug.warning("Exception thrown in PgLoader read binary.");
				try { if (dis != null) dis.close(); } catch (IOException e) {}
			}
			// Test loading of binary STL.
			if (jvxSrc == null) {
				PsDebug.warning("error when reading file = "+fileName);
				return null;	
			}

			// This branch always builds a fresh array, so geometries passed in by the caller are
			// not reused for binary STL.
			geomArr= new PgGeometry[jvxSrc.length];
					
			for (int i=0; i< jvxSrc.length;i++) {
				geomArr[i]= assureType(geomArr[i], jvxSrc[i].getType(), jvxSrc[i].getDimOfVertices());

				// fill in jvx data
				geomArr[i].setJvx(jvxSrc[i]);
				// Extensions containing "stlb" skip vertex identification. Other STL files run it
				// only while optimization is enabled.
				if (ext.indexOf("stlb") != -1)
					PsDebug.message("Load STL Binary, no optimization.");
				else
				if (isEnabledOptimization()) {
					PuCleanMesh.identifyVertices(geomArr[i]);
				}

			}	

		} else {
			geomArr= loadGeometry(geomArr, in, ext);
		}

		try {
			in.close();
			in= null;
		} catch (IOException e) {}

		// Check successful loading.
		if (geomArr == null) {
			PsDebug.warning("error when reading file = "+fileName);
			return null;
		}
		
		for (int i = 0; i < geomArr.length; i++) {
			if (geomArr[i] == null) continue;
			
			// assure unique naming of geoms
			String name= geomArr[i].getName();
			// Entries without a name, or whose name starts with "object_" in any case, get the
			// file base name. With base "cube", entry 0 becomes "cube" and entry 2 becomes
			// "cube[2]".
			if (name == null || name.toLowerCase().startsWith("object_")) {
				String fileBase= PsUtil.getFileBaseName(fileName);
				if (i == 0 ) {
					geomArr[i].setName(fileBase);
				} else { // more than 1 geom in file
					geomArr[i].setName(fileBase+"["+i+"]");
				}
			}
		}

		// load and process texture file
		if (ext.indexOf("jvx") != -1
		||  ext.indexOf("obj") != -1
		||  ext.indexOf("wrl") != -1
		||  ext.indexOf("vrml") != -1
		   ) {
			for (int i = 0; i < geomArr.length; i++) {
				String texFile= geomArr[i].getTextureImageName();
				if (texFile == null) continue;
				
				String pathName[]= new String[2];
				pathName[0]= PsUtil.getFilePath(fileName); // directory of model file
				pathName[1]= PsConfig.getCodeBase();

				Image image= null;
				// Search order is the model's directory first, then the code base. The first hit
				// wins, and its path is stored in front of the texture name.
				for (int k = 0; k < pathName.length; k++) {
					image= loadImageFromPath(pathName[k], texFile);
					if (image != null) {
						geomArr[i].setTextureImage(image);
						// store the image for later use (calculate an absolute name)
						geomArr[i].setTextureImageName(pathName[k]+texFile);
						break;
					}
				}
				if (image == null) {
					PsDebug.warning("failed loading texture image = "+texFile+" in:"
							+"\n\t"+PuString.mergeStrings(pathName, "\n\t"));
				}		
			}
		}		
		return geomArr;
	}

	/**
	 * Load an image file with the given path and file name
	 * and return the image.
	 * @param pathName the path name to the texture image.
	 * @param imgFile the name of the texture image.
	 * @return the new texture image loaded.
	 */
	private Image loadImageFromPath(String pathName, String imgFile) {
		if (imgFile == null) return null;
		
		// load missing image
		Image image= PsImage.getImage(pathName+imgFile);

		if (image != null) { // if image object is not loaded start loading.
			// The image is waited for, so callers get either a loaded image or null.
			if (!PsImage.loadImage(PsConfig.getFrame(), image)) {
				return null;
			}
		}
		return image;
	}
	
	/** Time for loading objects stored as jvx data. */
	protected static long m_timeLoading = 0;
	/** Time for loading jvx structure to own data structure. */
	protected static long m_timeSetJVX = 0;
	/** Time for identifying vertices. */
	protected static long m_timeIdentify = 0;
	/** Time for loading Obj format. */
	protected static long m_timeObj= 0;

	/**
	* Reads a geometry from a BufferedReader and parses it as input in input format
	* with name 'ext'. If PgGeometry is not yet created it will be created in 
	* the method.
	* @param geomArr the geometry to be parsed into, if null object gets created
	* @param in the reader to read from
	* @param ext the type of the geometry
	*/
	public PgGeometry[] loadGeometry(PgGeometry[] geomArr, BufferedReader in, String ext) {
		if (in == null) {
			PsDebug.warning("missing buffered reader");
			return null;
		}
		if (ext == null) {
			PsDebug.warning("missing format type");
			return null;
		}
		PsDebug.notify("reading from reader");
		
		ext= ext.toLowerCase();
		// Clear options from any earlier load, so a failed load does not leave stale display
		// options behind.
		setDisplayOptions(null);

		// timing with new time mechanism.
		if (PsDebug.PROFILE) {
			PsDebug.initTime();
			m_timeLoading  = 0;
			m_timeObj= 0;
		}

		try {	
			// skip bytes of UTF8 signature
			in.mark(4);
			int [] enc= new int[3];
			for (int i = 0; i < enc.length; i++) {
				enc[i]= in.read();
			}
			// Only the exact UTF-8 signature EF BB BF is consumed. Any other start rewinds to the
			// mark, so no content characters are lost.
			if (enc[0] != 0xEF || enc[1] != 0xBB || enc[2] != 0xBF) {
				in.reset();
			}			
			
			//******************************************************************************
			// First handle several special formats to accept.
			//******************************************************************************

			if (ext.indexOf("mgs") != -1 || ext.equalsIgnoreCase("m")) {
				PgMathLoader loader= new PgMathLoader();
				if (isAnimated()) {
					loader.setKeyAnimation(true);
				}
				if (!loader.load(in)) {
					PsDebug.warning("loading failed");
					return null;
				}
				setDisplayOption(loader.getDisplayOption());
				PgJvxSrc animArr[][]= loader.getAnimations();
				if (animArr == null || (animArr.length == 0)
					|| ((animArr[0] == null) || (animArr[0].length == 0)) ) {
					PsDebug.warning("missing animations");
					return null;
				} else if (!loader.isAnimation() && !loader.isKeyAnimation()) {
					PgJvxSrc[] jvxSrc= animArr[0];
					geomArr= assureLength(geomArr, jvxSrc.length);
					for (int i = 0; i < jvxSrc.length; i++) {
						geomArr[i]= assureType(geomArr[i], jvxSrc[i].getType(), jvxSrc[i].getDimOfVertices());
						geomArr[i].setJvx(jvxSrc[i]);
						// Vertices are identified only if both this loader and the format loader
						// allow optimization.
						if (isEnabledOptimization() && loader.isEnabledOptimization()) {
							PuCleanMesh.identifyVertices(geomArr[i]);
						}
					}
				} else { // animation
					geomArr= readAnimation(animArr, m_bShowAnimationPanel);
				}
			} else if (ext.indexOf("jvd") != -1) {
				// Display files set this loader's display option as a side effect. The method
				// returns null even on success, so read the result with getDisplayOption().
				loadDisplay(in, "jvd");
				return null;
			} else {

				//******************************************************************************
				// Here comes the regular loading of formats.
				//******************************************************************************
				
				PgLoaderIf loader= (PgLoaderIf) getLoader(ext);
				if (loader == null) {
					PsDebug.warning("unknown file extension = \""+ext+"\","
							+" no loader found");
					return null;
				}
				if (isAnimated()) {
					loader.setAnimation(true);
				}
				if (!loader.load(in)) {
					PsDebug.warning("loading failed");
					return null;
				}
				setDisplayOption(loader.getDisplayOption());
				if (loader.isAnimation()) {
					PgJvxSrc[][] animArr= loader.getAnimations();
					if (animArr == null) {
						PgJvxSrc[] jvxArr= loader.getGeometries();
						if (jvxArr == null || jvxArr.length == 0) {
							PsDebug.warning("missing geometries");
							return null;
						}
						geomArr= readAnimation(jvxArr, m_bShowAnimationPanel);
					} else {
						if (animArr.length == 0 || animArr[0] == null || animArr[0].length == 0) {
							PsDebug.warning("incomplete animation array");
							return null;
						}
						geomArr= readAnimation(animArr, m_bShowAnimationPanel);
					}
					
				} else { // no animation
					PgGeometryIf[] geomSpecial= loader.getSpecializedGeometries();
					if (geomSpecial != null) {
						geomArr= assureLength(geomArr, geomSpecial.length);
						for (int i = 0; i < geomSpecial.length; i++) {
							geomArr[i]= (PgGeometry)geomSpecial[i];
						}
					} else {
						PgJvxSrc[] jvxSrc= loader.getGeometries();
						if (jvxSrc == null || jvxSrc.length == 0) {
							PsDebug.warning("missing geometries");
							return null;
						}
		
						geomArr= assureLength(geomArr, jvxSrc.length);
						boolean bOptimize= loader.isEnabledOptimization();
						// Drop the format loader and run the collector before conversion, so the
						// parser's memory can be reclaimed while the geometries are built.
						loader= null; // reset the loader
						if (PsConfig.isApplication()) {
							PsConfig.runGC();
						}
						for (int i = 0; i < jvxSrc.length; i++) {
							geomArr[i]= assureType(geomArr[i], jvxSrc[i].getType(), jvxSrc[i].getDimOfVertices());

							// fill in jvx data
							geomArr[i].setEnabledInstanceSharing(true);
							long timeSetJvx = 0;
							if (PsDebug.PROFILE) timeSetJvx = PsDebug.getTimeUsed();
							geomArr[i].setJvx(jvxSrc[i]);
							if (PsDebug.PROFILE) {
								timeSetJvx = PsDebug.getTimeUsed() - timeSetJvx;
								PsDebug.message("PgLoader#setJvx = "+timeSetJvx+")", true);
							}
							geomArr[i].setEnabledInstanceSharing(false);

							jvxSrc[i]= null; // release jvx source
							// auto-identify vertices:
							if (isEnabledOptimization() && bOptimize && PsJavaView.m_bAutoIdentify) {
								long timeAutoIdentify = 0;
								if (PsDebug.PROFILE) timeAutoIdentify = PsDebug.getTimeUsed();
								PuCleanMesh.identifyVertices(geomArr[i]);
								if (PsDebug.PROFILE) {
									timeAutoIdentify = PsDebug.getTimeUsed() - timeAutoIdentify;
									PsDebug.message("PgLoader: (autoIdentify="+timeAutoIdentify+")", true);
								}
							}
						}
					}
				}
			}
		} catch(OutOfMemoryError err)     	{
				PsDebug.outOfMemory(err);	
		} catch (IOException e) { e.printStackTrace(); return null; }
		
		if (PsDebug.PROFILE) {
			m_timeObj = PsDebug.getTimeUsed() - m_timeObj;
			long timeAll = PsDebug.getTimeUsed();
			PsDebug.message("Time: all="+timeAll+": "+"obj="+m_timeObj+", ...)", true);
		}

		if (PsConfig.isApplication()) {
			PsConfig.runGC();
		}
		return geomArr;
	}

	/**
	* Reads a geometry out of a string. The format is given by the extension.
	* @param geomArr the geometry to load into or null.
	* @param data the string to be parsed for geometry
	* @param ext the file extension
	* @deprecated use instance method of this class.
	*/
	public static PgGeometry[] load(PgGeometry[] geomArr,String data, String ext) {
		PsDebug.warning("use of deprecated method.");
		PgLoader loader= new PgLoader();
		return loader.loadGeometry(geomArr, data, ext);
	}
	
	/**
	* Reads a geometry out of a particular file. The format 
	* is detected by the file extension.
	 * @param fileName the name of the file to read.
	 * @deprecated use instance method of this class.
	 */
	public static PgGeometry[] load(String fileName) {
		PsDebug.warning("use of deprecated method.");
		PgLoader loader= new PgLoader();
		// The cast selects the array overload, as in loadGeometry(String).
		return loader.loadGeometry((PgGeometry []) null, fileName);
	}
	
	/**
	* Reads a geometry out of a particular file. The format 
	* is detected by the file extension.
	* @param geomArr the geometry to load into or null.
	* @param fileName the name of the file to read.
	* @deprecated use instance method of this class.
	*/
	public static PgGeometry[] load(PgGeometry[] geomArr, String fileName) {
		PsDebug.warning("use of deprecated method.");
		PgLoader loader= new PgLoader();
		return loader.loadGeometry(geomArr, fileName);
	}
	
	/**
	* Reads a geometry from a BufferedReader and parses it as input in input format
	* with name 'ext'. If PgGeometry is not yet created it will be created in 
	* the method.
	* @param geomArr the geometry to be parsed into, if null object gets created
	* @param in the reader to read from
	* @param ext the type of the geometry
	* @deprecated use instance method of this class.
	*/
	public static PgGeometry[] load(PgGeometry[] geomArr, BufferedReader in, String ext) {
		PsDebug.warning("use of deprecated method.");
		PgLoader loader= new PgLoader();
		return loader.loadGeometry(geomArr, in, ext);
	}
	
	/**
	 * Reads a display object from the given reader.
	 * @param in the reader to read from
	 * @param ext the type of the display file
	 * @deprecated use instance method of this class.
	 */
	public static PvDisplayOption[] load(BufferedReader in, String ext) {
		PsDebug.warning("use of deprecated method.");
		PgLoader loader= new PgLoader();
		return loader.loadDisplay(in, ext);
	}

	/**
	 * Reads a display option out of a particular file.
	 * @param fileName the name of the file to read
	 */
	public PvDisplayOption[] loadDisplay(String fileName) {
		if (fileName == null) {
			PsDebug.warning("missing fileName");
			return null;
		}
		String ext= PsUtil.getFileExtension(fileName);
		// Only the plain "jvd" extension is accepted here, in any case.
		if (ext == null || !ext.equalsIgnoreCase("jvd")) { // wrong extension
			PsDebug.warning("missing or wrong extension in file="+fileName);
			return null;	
		}
		ext= ext.toLowerCase();
		PsDebug.notify("reading file = "+fileName);

		BufferedReader in= PsUtil.open(fileName);
		if (in == null) {
			PsDebug.warning("could not open file = "+fileName);
			return null;	
		}
		PvDisplayOption[] dispArr= null;
		try {
			dispArr= loadDisplay(in, ext);
		} catch (Exception ex) {
			PsDebug.warning("exception when reading file = "+fileName, ex);
			return null;	
		} finally {
			try {
				in.close();
				in= null;
			} catch (IOException e) {}
		}
		// Check successful loading.
		if (dispArr == null || dispArr.length == 0 || dispArr[0] == null) {
			PsDebug.warning("error when reading file = "+fileName);
			return null;	
		}
		
		for (int i = 0; i < dispArr.length; i++) {
			if (dispArr[i] == null) continue;
			
			// load and process background image file
			String imgFile= dispArr[i].getBackgroundImageFile();
			if (imgFile != null) {
				// Search order is the model directory, the installation base and then the code
				// base. Null paths are skipped.
				String[] pathName= new String[3];
				pathName[0]= PsUtil.getFilePath(fileName); // directory of model file
				pathName[1]= PsConfig.getInstBase();
				pathName[2]= PsConfig.getCodeBase();
				if (dispArr[i].getOption(10)) {
					Image image= null;
					for (int k = 0; k < pathName.length; k++) {
						if (pathName[k] == null) continue;
								
						image= loadImageFromPath(pathName[k], imgFile);
						if (image != null) {
							dispArr[i].setBackgroundImage(image);
							// store the image for later use (calculate an absolute name)
							dispArr[i].setBackgroundImageFile(pathName[k]+imgFile);
							break;
						}
					}
					if (image == null) {
						PsDebug.warning("failed loading background image = "+imgFile+" in:"
								+"\n\t"+PuString.mergeStrings(pathName, "\n\t"));
					}
				} else {
					// When the show flag is off, only the path is recorded and no image is loaded.
					dispArr[i].setBackgroundImageFile(pathName[0]+imgFile);
				}
			} else {
				// A missing file name also clears any image from an earlier state.
				dispArr[i].setBackgroundImage(null);
				dispArr[i].setBackgroundImageFile(null);
			}
						
			// load and process foreground image file
			imgFile= dispArr[i].getForegroundImageFile();
			if (imgFile != null) {
				String[] pathName= new String[3];
				pathName[0]= PsUtil.getFilePath(fileName); // directory of model file
				pathName[1]= PsConfig.getInstBase();
				pathName[2]= PsConfig.getCodeBase();
				if (dispArr[i].getOption(19)) {
					Image image= null;
					for (int k = 0; k < pathName.length; k++) {
						if (pathName[k] == null) continue;

						image= loadImageFromPath(pathName[k], imgFile);
						if (image != null) {
							dispArr[i].setForegroundImage(image);
							// store the image for later use (calculate an absolute name)
							dispArr[i].setForegroundImageFile(pathName[k]+imgFile);
							break;
						}	
					}
					if (image == null) {
						PsDebug.warning("failed loading foreground image = "+imgFile+" in:"
								+"\n\t"+PuString.mergeStrings(pathName, "\n\t"));
					}		
				} else {
					dispArr[i].setForegroundImageFile(pathName[0]+imgFile);
				}
			} else {
				dispArr[i].setForegroundImage(null);
				dispArr[i].setForegroundImageFile(null);
			}				
		}
		return dispArr;
	}
	
	/**
	 * Read a set of display options from the given reader.
	 * @param in the reader to read from.
	 * @param ext the type of the display file.
	 */
	public PvDisplayOption[] loadDisplay(BufferedReader in, String ext) {
		if (in == null) {
			PsDebug.warning("missing buffered reader");
			return null;
		}
		if (ext == null) {
			PsDebug.warning("missing format type");
			return null;
		}
		ext= ext.toLowerCase();
		
		if (ext.indexOf("jvd") == -1)	{
			PsDebug.warning("wrong format for display options, ext = "+ext);
			return null;
		}
		PsDebug.notify("reading from reader");
		
		try {	
			// A reader that reports not ready yields null without reading.
			if (!in.ready()) {
				PsDebug.notify("reader not ready");
				return null;
			}	
		} catch(IOException ex) {
			PsDebug.warning("exception = "+ex.toString());

			PsDebug.message("failed reading from reader.", false);
			return null;			
		}
		
		PvDisplayLoader dispLoader= new PvDisplayLoader();
		PvDisplayOption[] option= dispLoader.read(in);
		if (option == null || option.length == 0) {
			PsDebug.warning("reading of display from reader");
			return null;
		}
		// Only the first option is kept in this loader, as a one-element array.
		setDisplayOption(option[0]);
		return option;
	}
	
	/**
	 * Make sure that the geometry array has appropriate length.
	 * @param geom the array to be assured or null.
	 * @param length the length asked for.
	 * @return newly created array or resized array if necessary, otherwise
	 * 	 return given array.
	 */
	private static PgGeometry[] assureLength(PgGeometry[] geom, int length) {
		// Shrinking truncates, growing pads with null. For example, a length-3 array asked for
		// length 5 keeps its 3 entries and gets 2 null slots.
		if (geom == null) return new PgGeometry[length];
		if (length == geom.length) return geom;
		PgGeometry[] newGeom= new PgGeometry[length];
		for (int i = 0; i < Math.min(length, geom.length); i++) {
			newGeom[i]= geom[i];
		}
		return newGeom;
	}

	/**
	 * Make sure that the geometry has the appropriate type. If not, it gets
	 * recreated, previous data gets lost.
	 * @param geom the geometry to be assured or null.
	 * @param type type of the geometry as given by PgJvxSrc.
	 * @param dim dimension of points.
	 * @return newly created geometry if necessary, otherwise return given geometry.
	 */
	private static PgGeometry assureType(PgGeometry geom, int type, int dim) {
		// A geometry whose vertex dimension differs from the file's is dropped before the type
		// check. It is then always recreated.
		if (geom != null && geom.getDimOfVertices() != dim) geom= null;
		// test for success
		switch (type) {
		case 31:
			// The check uses the exact class, so a subclass instance is replaced as well.
			if (geom == null || (geom.getClass() != PgPolygon.class))
			{
				PsDebug.notify("argument geom is incompatible with file geom,"
							+"\n\tand replaced with PgPolygon object");
				geom= new PgPolygon(dim);
			}
			break;
		case 32:
			if (geom == null || (geom.getClass() != PgPolygonSet.class))
			{
				PsDebug.notify("argument geom is incompatible with file geom,"
							+"\n\tand replaced with PgPolygonSet object");
				geom= new PgPolygonSet(dim);
			}
			break;
		case 33:
			if (geom == null || (geom.getClass() != PgElementSet.class))
			{
				PsDebug.notify("argument geom is incompatible with file geom,"
							+"\n\tand replaced with PgElementSet object");
				geom= new PgElementSet(dim);
			}
			break;
		case 34:
			if (geom == null || (geom.getClass() != PgTetraSet.class))
			{
				PsDebug.notify("argument geom is incompatible with file geom,"
							+"\n\tand replaced with PgTetraSet object");
				geom= new PgTetraSet(dim);
			}
			break;
		// Any type code other than 31 to 34 yields a PgPointSet.
		default: // rest: point set
			if (geom == null || (geom.getClass() != PgPointSet.class))
			{
				PsDebug.notify("argument geom is incompatible with file geom,"
							+"\n\tand replaced with PgPointSet object");
				geom= new PgPointSet(dim);
			}
		}
		return geom;
	}
	
	/**
	* Export geometry into String objet in fileformat 'ext'
	* @param geomSrc the geometry to create String from, must not be null
	*/
	public String saveGeometryToString(PgGeometry[] geomSrc, String ext) {
		if (geomSrc == null || geomSrc.length == 0) {
			PsDebug.warning("missing geometry to save.");
			return null;
		}
		if (ext == null) {
			PsDebug.warning("missing file name extension.");
			return null;
		}
		ext= ext.toLowerCase();
		if (ext.equalsIgnoreCase("byu")
		 || ext.equalsIgnoreCase("dxf")
		 || ext.equalsIgnoreCase("fe")
		 || ext.equalsIgnoreCase("mgs")
		 || ext.equalsIgnoreCase("mpl")
		 || ext.equalsIgnoreCase("obj")
		 || ext.equalsIgnoreCase("off")
		 || ext.equalsIgnoreCase("stl")
		) {
			if (geomSrc.length > 1) {
				PsDebug.warning("only the active geometry of the scene is saved"
						+"\n\tbecause restriction of the file format resp. export module"
						+"\n\tUse JVX format to save more geometries in a single file.");
			}
			// Support only surfaces for those formats.
			if (ext.equalsIgnoreCase("byu")
			 || ext.equalsIgnoreCase("stl")
			) {
				// For byu and stl, only the first entry is checked: it must be a PgJvxSrc or a
				// PgElementSet.
				if (!(geomSrc[0] instanceof PgJvxSrc) && !(geomSrc[0] instanceof PgElementSet)) {
					PsDebug.warning("format does not save other geometries"
									+" besides surfaces, ext = "+ext);
					return null;
				}
			}
		}
		PgLoaderIf loader= (PgLoaderIf) getLoader(ext);
		if (loader == null) {
			PsDebug.warning("unknown file extension, no loader found");
			return null;
		}
 		if (getDisplayOption() != null) {
			loader.setDisplayOption(getDisplayOption());
		}

		// create copy to keep original untouched for projection
		PgGeometry[] geom= (PgGeometry[]) geomSrc.clone();
		// Project out ambient space, if geometry is not jvx.
 		if (!ext.equalsIgnoreCase("jvx")) {
	 		for (int i = 0; i < geom.length; i++) {
				if (geom[i] == null) continue;
		 		if (!(geom[i] instanceof PgJvxSrc) && (geom[i].getAmbientProjection()==0)) {
		 			geom[i]= (PgGeometry)geom[i].clone();
		 			geom[i].projectFromAmbientSpace();
	 			}
	 		}
 		}
 		// convert geometries to jvx objects
 		PgJvxSrc[] src= assureJvx(geom);

 		// write jvx objects
		StringWriter writer= new StringWriter();
		try {
			if (!loader.write(writer, src)) {
				PsDebug.warning("error during export.");
				return null;
			}
		} catch (IOException ex) {
			// After a write exception the text gathered so far is still returned.
			PsDebug.warning("failed writing to writer,", ex);
		}
		return writer.toString();
	}
	

	/**
	* Export geometry into String objet in fileformat 'ext'
	* @param geom the geometry to create String from, must not be null
	* @deprecated use instance method of this class.
	*/
	public static String saveToString(PgGeometryIf[] geom, String ext) {
		PgLoader loader= new PgLoader();
		// The array cast needs a runtime type of PgGeometry[]; any other array type throws
		// ClassCastException.
		return loader.saveGeometryToString((PgGeometry[])geom, ext);
	}
	
	/**
	 * Identify the apropriate loader for the given extension.
	 * @param ext extension of the file to be saved in lower case letters.
	 */
	private static PgLoaderIf getLoader(String ext) {
		// A compression suffix is stripped first, e.g. "jvx.gz" becomes "jvx". A bare ".gz" leaves
		// an empty string and is rejected below.
		if (ext.endsWith(".gz") || ext.endsWith(".zip")) {
			ext= ext.substring(0, ext.lastIndexOf("."));
		}
		if (PuString.isEmpty(ext)) {
			PsDebug.warning("extension must have the form *.ext or *.ext.gz or *.ext.zip"
							+"\n\twhere 'ext' is one of the supported geometry file formats.");
			return null;
		}
		String loaderName;
		if (ext.equalsIgnoreCase("mpl")) {
			loaderName= "Maple";
		} else if (ext.equalsIgnoreCase("mgs") || ext.equalsIgnoreCase("m")) { 
				loaderName= "Math";
		} else if (ext.equalsIgnoreCase("wrl") || ext.equalsIgnoreCase("vrml")) {
			loaderName= "Wrl";
		} else if (ext.equalsIgnoreCase("byu") || ext.equalsIgnoreCase("geom")) {
			loaderName= "Byu";
		} else loaderName= String.valueOf(ext.charAt(0)).toUpperCase()
						  + ext.substring(1, ext.length());
		loaderName= "Pg"+loaderName+"Loader";
		// Packages are tried in fixed order: jv.loader, then the optional archives, then the
		// configured directory. The first class found wins.
		Object loader=PsUtil.newInstance("jv.loader."+loaderName);

		if (loader == null && PsConfig.hasArchive(1)) {
			loader=PsUtil.newInstance("jvx.loader."+loaderName);
		}
		if (loader == null && PsConfig.hasArchive(2)) {
			loader=PsUtil.newInstance("vgp.tutor.loader."+loaderName);
		}
		if (loader == null && PsConfig.hasArchive(3)) {
			loader=PsUtil.newInstance("dev.loader."+loaderName);
		}
   		if (loader == null && !PuString.isEmpty(PsJavaView.getDirectory(9))) {
			loader=PsUtil.newInstance(PsJavaView.getDirectory(9)+"."+loaderName);
   		}

		// A class found under the expected name that does not implement PgLoaderIf is rejected as
		// null rather than cast.
		if (loader != null && !(loader instanceof PgLoaderIf)) {
			PsDebug.warning("loader does not support interface jv.loader.PgLoaderIf"
								+", loader = "+loaderName);
			return null;
		}
		return (PgLoaderIf)loader;
	}
	
	/**
	 * Generate an apropriate JVX source for each entry in the given array.
	 * @param geom geometry array to convert.
	 * @return jvx source array of same length, individual entries
	 *    may be null if corresponding geometries are null.
	 */
	private static PgJvxSrc[] assureJvx(PgGeometryIf geom[]) {
		// The result has the same length as the input. Null geometries leave null entries, and
		// PgJvxSrc entries are passed through unchanged.
		PgJvxSrc[] src= new PgJvxSrc[geom.length];
		for (int i = 0; i < geom.length; i++) {
			if (geom[i]== null) {
				PsDebug.warning("missing geometry at index i = "+i);
				continue;
			}
			if (geom[i] instanceof PgJvxSrc) {
				src[i]= (PgJvxSrc)geom[i];
			} else {
				((PgGeometry)geom[i]).setEnabledInstanceSharing(true);
				src[i]= geom[i].getJvx();
				((PgGeometry)geom[i]).setEnabledInstanceSharing(false);
				if (src[i]== null) {
					PsDebug.warning("failed to create jvx source of geom = "
										+geom[i].getName());
				}
			}
		}
		return src;
	}

	/**
	* Export geometry in fileformat 'ext' into a file of filename.
	* @param geomSrc the geometry to save to disk, must not be null.
	* @param fileName the name of the file to write.
	*/
	public boolean saveGeometry(PgGeometry[] geomSrc, String fileName) {
		if (geomSrc == null) {
			PsDebug.warning("missing geometries");
			return false;
		}
		if (fileName == null) {
			PsDebug.warning("missing fileName");
			return false;
		}
		String ext= PsUtil.getFileExtension(fileName);
		if (PuString.isEmpty(ext)) {
			PsDebug.warning("missing extension in file name.");
			return false;
		}
		ext= ext.toLowerCase();

		// create copy to keep original untouched for projection
		PgGeometry[] geom= (PgGeometry[]) geomSrc.clone();
		// Project out ambient space, if geometry is not jvx.
		if (!ext.equalsIgnoreCase("jvx")) {
			for (int i = 0; i < geom.length; i++) {
				if (geom[i] == null) continue;
				if (!(geom[i] instanceof PgJvxSrc)) {
					geom[i]= (PgGeometry)geom[i].clone();
					// A geometry with a nonzero ambient projection is projected. Otherwise its
					// vertex dimension is capped at 3, e.g. 4 becomes 3 and 2 stays 2.
					if (geom[i].getAmbientProjection() != 0) {
						 geom[i].projectFromAmbientSpace();
					} else {
						geom[i].setDimOfVertices(Math.min(geom[i].getDimOfVertices(), 3));
					}
				}
			}
		}
		String[] oldTextureName= new String[geom.length];
		// save geometry, const part for program and applet
		if (PsConfig.isApplication()) {
			boolean bIncludeTexture= true;
			if (m_geometryOption != null) {
				// Texture export defaults to on. Once any tag set exists, tag 5 alone decides.
				bIncludeTexture= m_geometryOption.get(5);
			}
			String dirName= PsUtil.getFilePath(fileName);
			String baseName= PsUtil.getFileBaseName(fileName);
			if (dirName == null || baseName == null) {
				PsDebug.warning("unable to extract path or base name of file name = "+fileName);
				bIncludeTexture= false;
			}
			
			if (bIncludeTexture) {
				boolean bGifSwitch= false;
				boolean bHasJpgEncoder= PsConfig.hasArchive(1);
				String extPref;
				if (bHasJpgEncoder) extPref= ".jpg";
				else extPref= ".gif";
				
				for (int i = 0; i < geom.length; i++) {
					if (geom[i] == null) continue;
					Image textureImage= geom[i].getTextureImage();
					if (textureImage == null) continue;
					if (!ext.equalsIgnoreCase("jvx")
					 && !ext.equalsIgnoreCase("jvf")
					 && !ext.equalsIgnoreCase("jvz")
					 && !ext.equalsIgnoreCase("wrl")
					) {
						if (ext.equalsIgnoreCase("obj")) {
							// OBJ file will only know about texture coords, not the image name.	
							PsDebug.warning("Texture coordinates and image saved,"
									+"\n but OBJ file will only know the texture coordinates"
									+"\n and not the name of the image file.");
						} else {
							PsDebug.warning("geometry format does not know about texture."
											+" Texture image saved anyway.");
						}
					}
					// The old name is kept so it can be restored after writing. The texture name
					// is changed only for the duration of the export.
					String textureName= geom[i].getTextureImageName();
					oldTextureName[i]= textureName; 
					if (textureName == null) {
						// A missing name is built from the geometry name, e.g. geometry "torus"
						// without a JPEG encoder gives "torus.gif".
						textureName= geom[i].getName()+extPref; 
						// bGifSwitch is declared outside the loop. Once set, it stays set for
						// every later geometry in this save.
						if (extPref.equals(".gif")) bGifSwitch= true;
					} else {
						textureName= PsUtil.getFileName(textureName);
						if (!textureName.endsWith(".gif")) {
							if (bHasJpgEncoder) {
								if (!textureName.endsWith(".jpg")) {
									textureName= textureName+".jpg";
								}
							} else {
								textureName= textureName+".gif";
								bGifSwitch= true;
							}
						}
					}
					// The file base is prefixed unless already present. With base "model",
					// "torus.gif" becomes "model_torus.gif", stored next to the model file.
					if (!textureName.startsWith(baseName)) {
						textureName= baseName+"_"+textureName;
					}
					geom[i].setTextureImageName(textureName); // update jvx
					// save texture image itself
					String textureFile= dirName+textureName;
					saveImage(textureImage, textureFile);

					// additionally save a ppm copy of the texture
					if (bGifSwitch) {
						PsDebug.warning("currently, texture is always saved in GIF format.");
						// The texture name always ends in an extension at this point, so the last
						// dot marks where ".ppm" replaces it.
						String ppmFile= textureFile.substring(0,textureFile.lastIndexOf('.'))+".ppm";
						saveImage(textureImage, ppmFile);
					}
				}
			}

			// Do the real file writing.
			boolean bOk= false;
			// u3d and pdf go through a DataOutputStream. All other formats are written as text.
			if (ext.equalsIgnoreCase("u3d") || ext.equalsIgnoreCase("pdf")) {
				// Binary formats are written to a data stream.
				DataOutputStream outWriter=null;
				try {
					FileOutputStream outStream = new FileOutputStream(fileName);
					BufferedOutputStream bufStream = new BufferedOutputStream(outStream);
					outWriter= new DataOutputStream (bufStream);
					PgLoaderIf loader= (PgLoaderIf) getLoader(ext);
					if (loader == null) {
						PsDebug.warning("unknown file extension, no loader found");
						outWriter.close();
						return false;
					}
					if (m_geometryOption != null) {
						loader.setGeometryOption(m_geometryOption);
					}
					if (getDisplayOption() != null) {
						loader.setDisplayOption(getDisplayOption());
					}
					PgJvxSrc[] src= assureJvx(geom);
					
			 		// write jvx objects
					bOk= loader.write(outWriter, src);
					outWriter.close();

				} catch (IOException ex) {
					PsDebug.warning("failed writing to outWriter,", ex);
					try { if (outWriter != null) outWriter.close(); } catch (IOException e) {}
				}
				outWriter=null;
				
			} else { // text formats are written with a print writer.
		
				PrintWriter writer= PsUtil.writeFile(fileName);
				if (writer == null) {
					PsDebug.warning("could not open file = "+fileName);
					return false;
				}
				try {
					if (ext.equalsIgnoreCase("html")) {
						// jvx and jvd have same base root name as html file used as parent
						String htmlFullBase= fileName.substring(0, fileName.lastIndexOf(".html"));
						// save jvx component
						saveGeometry(geom, htmlFullBase+".jvx");
						// Default window size if no display option is set.
						Dimension dispSize= new Dimension(400, 300);
						PvDisplayOption option= getDisplayOption();
						if (option != null) {
							// save jvd component
							saveDisplay(m_displayOption, htmlFullBase+".jvd");
							dispSize= option.getWindowSize();
						}
						htmlFullBase= PsUtil.getFileName(htmlFullBase);
						// save html component
						bOk= PgHtmlLoader.write(writer, htmlFullBase+".jvx", htmlFullBase+".jvd", dispSize.width, dispSize.height);
					} else { // other formats
						PgLoaderIf loader= (PgLoaderIf) getLoader(ext);
						if (loader == null) {
							PsDebug.warning("unknown file extension, no loader found");
							writer.close();
							return false;
						}
						if (m_geometryOption != null) {
							loader.setGeometryOption(m_geometryOption);
						}
						if (getDisplayOption() != null) {
							loader.setDisplayOption(getDisplayOption());
						}
						PgJvxSrc[] src= assureJvx(geom);
						
				 		// write jvx objects
						bOk= loader.write(writer, src);
					}
				} catch (IOException ex) {
					PsDebug.warning("failed writing to writer,", ex);
				}				
				writer.close();
				writer= null;
			}
			// restore texture names of geoms
			for (int i = 0; i < geom.length; i++) {
				if (geom[i] == null) continue;
				Image textureImage= geom[i].getTextureImage();
				if (textureImage == null || oldTextureName[i] == null || oldTextureName[i] == "") continue;
				geom[i].setTextureImageName(oldTextureName[i]);
			}
			PsConfig.runGC();
			if (!bOk) {
				PsDebug.warning("error during export.");
			}
			return bOk;
		} else { // applet code
			// Outside an application, nothing is written to disk. The text goes to saveString,
			// which shows it in an export dialog.
			String data= saveGeometryToString(geom, ext);
			if (data == null) {
				PsDebug.warning("error during export.");
				return false;
			}
			return saveString(data, fileName);
		}
	}
	
	/**
	* Export geometry in fileformat 'ext' into a file of filename.
	* @param geomIf the geometry to save to disk, must not be null.
	* @param fileName the name of the file to write.
	*/
	public boolean saveGeometry(PgGeometryIf[] geomIf, String fileName) {
		if (geomIf == null) {
			PsDebug.warning("missing geometry to save.");
			return false;
		}
		PgGeometry[] geom= new PgGeometry[geomIf.length];
		for (int i = 0; i < geomIf.length; i++) {
			// Elements are cast one by one, so any PgGeometryIf array works as long as each entry
			// is a PgGeometry.
			geom[i]= (PgGeometry)geomIf[i];
		}
		return saveGeometry(geom, fileName);
	}
	
	/**
	* Save a geometry to a filename. In applets the data is shown
	* in an export dialog instead of being written to a file.
	* @param geomIf the geometry to save to disk, must not be null.
	* @param fileName the name of the file to write to.
	* @deprecated use instance method of this class.
	*/
	public static boolean save(PgGeometryIf[] geomIf, String fileName) {
		PgLoader loader= new PgLoader();
		return loader.saveGeometry(geomIf, fileName);
	}


	/**
	* Save a string to a filename. 
	* @param data the String to be written to the file.
	* @param fileName the name of the file to write to.
	* @deprecated use instance method of this class.
	*/
	public static boolean save(String data, String fileName) {
		PgLoader loader= new PgLoader();
		return loader.saveString(data, fileName);
	}
	
	/**
	* Save a String to a file.
	* @param data the String to be written to the file.
	* @param fileName the name of the file to write to.
	*/
	public boolean saveString(String data, String fileName) {
		if (data == null) {
			PsDebug.warning("missing data to save.");
			return false;
		}
		if (fileName == null) {
			PsDebug.warning("missing fileName");
			return false;
		}
		
		if (PsConfig.isApplication()) {
			PrintWriter writer= PsUtil.writeFile(fileName);
			// write content of data.
			if (writer == null) {
				PsDebug.warning("could not open file = "+fileName);
				return false;
			}
			PsDebug.notify("writing = "+fileName);
			
			// println appends a line separator after the data.
			writer.println(data);
			writer.close();
		} else {
			PgExport_Dialog expDialog= new PgExport_Dialog(PsConfig.getFrame(),
					PsConfig.getProgram()+" "+PsConfig.getMessage(24108), false);
			String ext= PsUtil.getFileExtension(fileName);
			if (ext != null) {
				expDialog.setFilenameExtension(ext);
			}
			expDialog.setText(data);
			expDialog.setVisible(true);
		}
		// In the dialog branch the result is always true, regardless of what the user does.
		return true;
	}

	/**
	* Save display options to a filename.
	* @param option the display options to save to disk, must not be null.
	* @param fileName the name of the file to write to.
	* @deprecated use instance method of this class.
	*/
	public static boolean save(PvDisplayOption[] option, String fileName) {
		PsDebug.warning("usage of deprecated method.");
		PgLoader loader= new PgLoader();
		return loader.saveDisplay(option, fileName);
	}

	/**
	* Save a PvDisplayOption to a filename. In applets the data is shown
	* in an export dialog instead of being written to a file.
	* @param option the display options to save to disk, must not be null.
	* @param fileName the name of the file to write to.
	*/
	public boolean saveDisplay(PvDisplayOption[] option, String fileName) {
		if (option == null) {
			PsDebug.warning("missing option to save.");
			return false;
		}
		if (fileName == null) {
			PsDebug.warning("missing fileName");
			return false;
		}
		
		// The extension is everything after the last dot. A name without a dot yields the whole
		// name, which then fails the jvd check.
		String ext= fileName.substring(fileName.lastIndexOf('.')+1, fileName.length());
		if (PuString.isEmpty(ext)) {
			PsDebug.warning("missing extension in file name.");
			return false;
		}
		ext= ext.toLowerCase();
		if (!ext.equalsIgnoreCase("jvd")) {
			PsDebug.warning("unknown option file ext = "+ext);
			return false;
		}
		boolean bHasJpgEncoder= PsConfig.hasArchive(1);
		String extPref;
		if (bHasJpgEncoder) extPref= ".jpg";
		else extPref= ".gif";
		for (int i = 0; i < option.length; i++) {
			// store background image in case there is one and its flag is set
			Image backImage= option[i].getBackgroundImage();
			boolean bShowBackImage= option[i].getOption(10);
			// store foreground image in case there is one and its flag is set
			Image foreImage= option[i].getForegroundImage();
			boolean bShowForeImage= option[i].getOption(19);
			// An option is skipped unless at least one image is present and its show flag is set.
			if ((backImage == null || !bShowBackImage)
			 && (foreImage == null || !bShowForeImage)
			) continue;
			String dirName= null;
			String baseName= null;
			dirName= PsUtil.getFilePath(fileName);
			baseName= PsUtil.getFileBaseName(fileName);
			
			if (dirName == null || baseName == null) {
				PsDebug.warning("unable to extract path or base name of file name = "+fileName);
				// A path that cannot be split stops image export for all remaining options, but
				// the jvd text is still written.
				break;
			}
			if (bShowBackImage && backImage != null) {
				String backName= option[i].getBackgroundImageFile();
				// Check whether background image still exists.
				boolean bFileExists= false;
				if (backName != null) {
					File file = new File(dirName+backName);
					bFileExists= file.exists();
				}
				if (!bFileExists) {
					boolean bGifSwitch= false;
					if (backName == null) {
						backName= baseName+"_"+option[i].getName()+extPref; 
						if (extPref.equals(".gif")) bGifSwitch= true;
					} else {
						backName= PsUtil.getFileName(backName);
						if (!backName.endsWith(".gif")) {
							if (bHasJpgEncoder) {
								if (!backName.endsWith(".jpg")) {
									backName= backName+".jpg";
								}
							} else {
								backName= backName+".gif";
								bGifSwitch= true;
							}
						}
					}
					option[i].setBackgroundImageFile(backName);
					// save background image itself
					String backFile= dirName+backName;
					File file = new File(backFile);
					// Existing image files are never overwritten. Only the stored file name is
					// updated.
					if (!file.exists()) {
						if (bGifSwitch) PsDebug.warning("currently, background image is always saved in GIF format.");
						saveImage(backImage, backFile);
					}
				}
			}
			if (bShowForeImage && foreImage != null) {
				String foreName= option[i].getForegroundImageFile();
				boolean bFileExists= false;
				if (foreName != null) {
					File file = new File(dirName+foreName);
					bFileExists= file.exists();
					// An existing foreground file means nothing is left to do for this option.
					if (bFileExists) continue;
				}
				boolean bGifSwitch= false;
				if (foreName == null) {
					foreName= baseName+"_"+option[i].getName()+extPref; 
					if (extPref.equals(".gif")) bGifSwitch= true;
				} else {
					foreName= PsUtil.getFileName(foreName);
					if (!foreName.endsWith(".gif")) {
						if (bHasJpgEncoder) {
							if (!foreName.endsWith(".jpg")) {
								foreName= foreName+".jpg";
							}
						} else {
							foreName= foreName+".gif";
							bGifSwitch= true;
						}
					}
				}
				option[i].setForegroundImageFile(foreName);
				// save foreground image itself
				String foreFile= dirName+foreName;
				File file = new File(foreFile);
				if (!file.exists()) {
					if (bGifSwitch) PsDebug.warning("currently, foreground image is always saved in GIF format.");
					saveImage(foreImage, foreFile);
				}
			}
		}
		PvDisplayLoader dispLoader= new PvDisplayLoader();
		if (m_geometryOption != null) {
			dispLoader.setGeometryOption(m_geometryOption);
		}
		String optionString= dispLoader.write(option);
		
		return saveString(optionString, fileName);
	}
	
	/**
	* Save an image in a format determined by the file extension.
	* @param image the image to write.
	* @param fileName the name of the file to write to.
	* @deprecated use instance method of this class.
	*/
	public static boolean save(Image image, String fileName) {
		PgLoader loader= new PgLoader();
		return loader.saveImage(image, fileName);
	}

	/**
	* Save an image in a format determined by the file extension.
	* @param image the image to write.
	* @param fileName the name of the file to write to.
	*/
	public boolean saveImage(Image image, String fileName) {
		if (image == null) {
			PsDebug.warning("missing image to save.");
			return false;
		}
		if (fileName == null) {
			PsDebug.warning("missing fileName");
			return false;
		}
		
		// The same last-dot rule applies, e.g. "a.b.png" gives "png".
		String ext= fileName.substring(fileName.lastIndexOf('.')+1, fileName.length());
		if (PuString.isEmpty(ext)) {
			PsDebug.warning("missing extension in file name.");
			return false;
		}
		ext= ext.toLowerCase();
		if (!ext.equalsIgnoreCase("gif")
		 && !ext.equalsIgnoreCase("jpg")
		 && !ext.equalsIgnoreCase("png")
		 && !ext.equalsIgnoreCase("ppm")
		 ) {
			PsDebug.warning("unknown image file ext = "+ext);
			return false;			
		}
		
		// GIF and PPM use the built-in encoders, JPG and PNG need optional archives.
		if (ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("ppm")) {
			// GIF and PPM are encoded into memory first. No file is created when encoding fails or
			// yields zero bytes.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileOutputStream fout = null;
			try {
				ImageEncoder encoder = null;
				if (ext.equalsIgnoreCase("gif")) {
					encoder= new GifEncoder(image, out);
				} else if (ext.equalsIgnoreCase("ppm")) {
					encoder= new PpmEncoder(image, out);
				}
				if (encoder == null) {
					PsDebug.warning("Failed to create an encoder"
									+", ext = "+ext
									+"\n\t file = "+fileName);
					return false;
				}
				encoder.encode();
				if (out.size() == 0) {
					PsDebug.warning( "image data has size 0");
					return false;
				}
				try {
					fout = new FileOutputStream(fileName);
				} catch (FileNotFoundException e) {
					PsDebug.warning("could not open file = "+fileName);
					return false;
				}
				out.writeTo(fout);
				fout.flush();
			} catch (IOException e) {
				PsDebug.error("Failed to save image:"
								+" Exception = "+e.toString()
								+"\n\t file = "+fileName);
				return false;
			}	 finally {
				try {
					out.close();
					out= null;
					if (fout != null) fout.close();
					fout= null;
				} catch (IOException e) {}
			}
		} else if (ext.equalsIgnoreCase("jpg")) {
			if (PsConfig.hasArchive(1)) {
				FileOutputStream dataOut= null;
				try {
					dataOut = new FileOutputStream(fileName);
					PsImageCoderIf jpgCoder= (PsImageCoderIf) PsUtil.newInstance("jvx.thirdParty.jpegEncode.JpegEncoder");
					if (jpgCoder == null) {
						PsDebug.error("Failed to created JpegEncoder"
										+" when trying to save image"
										+"\n\t file = "+fileName);
						return false;	
					}
					jpgCoder.setImage(image);
					jpgCoder.setOutputStream(dataOut);
					jpgCoder.encode();
				} catch (IOException e) {
					PsDebug.error("Failed to save image:"
									+" Exception = "+e.toString()
									+"\n\t file = "+fileName);
					return false;	
				}	 finally {
					try {
						if (dataOut != null) dataOut.close();
						dataOut= null;
					} catch (IOException e) {}
				}
			} else {
				// Without the optional JPEG archive, only an error is logged. The method still
				// returns true.
				PsDebug.error("missing JPEG encoder, not included in current distribution.");
			}
		}
		
		if (ext.equalsIgnoreCase("png")) {
			if (PsConfig.hasArchive(4)) {
				FileOutputStream dataOut= null;
				try {
					dataOut = new FileOutputStream(fileName);
					PsImageCoderIf pngCoder= (PsImageCoderIf) PsUtil.newInstance("dev6.thirdParty.pngj.PngEncoder");
					if (pngCoder == null) {
						PsDebug.error("Failed to created PngEncoder"
										+" when trying to save image"
										+"\n\t file = "+fileName);
						return false;	
					}
					pngCoder.setImage(image);
					pngCoder.setOutputStream(dataOut);
					pngCoder.encode();
				} catch (IOException e) {
					PsDebug.error("Failed to save image:"
									+" Exception = "+e.toString()
									+"\n\t file = "+fileName);
					return false;	
				}	 finally {
					try {
						if (dataOut != null) dataOut.close();
						dataOut= null;
					} catch (IOException e) {}
				}
			} else {
				// Without the optional PNG archive, only an error is logged. The method still
				// returns true.
				PsDebug.error("missing PNG encoder, not included in current distribution.");
			}
		}
		
		return true;
	}

	/**
	* Reads up to the end of line.
	* @param st input StreamTokenizer
	* @return false if end of file is reached first.
	*/
	public static boolean parseEndOfLine(StreamTokenizer st) throws IOException {
		// End-of-line tokens appear only if eolIsSignificant(true) was set on the tokenizer.
		// Otherwise this reads to end of file and returns false.
		while(true) {
			st.nextToken(); 
			if(st.ttype == StreamTokenizer.TT_EOF) return false; 
			if(st.ttype == StreamTokenizer.TT_EOL) break; 
		}
		return true;
	}
	
	/**
	* Reads a double number from StreamTokenizer.
	* @param st input StreamTokenizer.
	*/
	public static double parseDouble(StreamTokenizer st) throws IOException {
		return PuDouble.parseDouble(st);
	}
	
	/**
	* Reads a double number from String.
	* @param string the string to determine an double from.
	*/
	public static double parseDouble(String string) {
		return PuDouble.parseDouble(string);
	}

	/**
	 * Read name list from given file into the given list object.
	 * @param list the list object to read into.
	 * @param fileName the file from which the list gets read.
	 * @return flag whether read was successful.
	 */
	public static boolean readAll(List list, String fileName) {
		if (fileName == null) {
			PsDebug.warning("missing fileName");
			return false;
		}
		PsXmlSrc src= PsXmlLoader.read(fileName);

		if (src == null) {
			PsDebug.warning("failed to read list from file = "+fileName, list);
			return false;
		}
		PsXmlNode root= src.getRootNode();
		if (root == null) {
			PsDebug.warning("missing root node when reading list from file = "+fileName, list);
			return false;
		}
		// The list is cleared only after the XML is read and has a root. Earlier failures leave
		// the list untouched, later ones leave it partly filled.
		list.removeAll();
		
		PsXmlNode dirs= root.getChild("directories");
		if (dirs == null) {
			PsDebug.warning("root node contains no directories element, file = "+fileName);
			return false;
		}
		PsXmlNode dirArr[]= dirs.getChildren("directory");
		if (dirArr == null) {
			PsDebug.message("directory contains no subdirectories, dir = "+fileName, false);
		} else {
			for (int i = 0; i < dirArr.length; i++) {
				PsXmlNode name= dirArr[i].getChild("name");
				// Directories without a name child are skipped; models need no child and add their
				// content directly.
				if (name == null) {
					PsDebug.warning("directory has no name, dir = "+fileName);
					continue;
				}
				list.add(name.getContent());
			}
		}

		PsXmlNode models= root.getChild("models");
		if (models == null) {
			PsDebug.warning("root node contains no models element, file = "+fileName);
			return false;
		}
		PsXmlNode modelArr[]= models.getChildren("model");
		if (modelArr == null) {
			PsDebug.warning("models node contains no models entries, file = "+fileName);
			return false;
		}
		for (int i = 0; i < modelArr.length; i++) {
			list.add(modelArr[i].getContent());
		}
		return true;
	}
	
	
	/**
	 * Read directories from given file into the given list object
	 * @param list the list object to read into.
	 * @param fileName the file from which the list gets read.
	 * @return flag whether read was successful.
	 */
	public static boolean readDirs(List list, String fileName) {
		if (fileName == null) {
			PsDebug.warning("missing fileName");
			return false;
		}
		// The list is always reset to start with "..". The result is true even if the file cannot
		// be read.
		list.removeAll();
		
		// always add additional directory "..".
		list.add("..");

		String dirArr[]= readDirs(fileName);
		if (dirArr != null) {
			for (int i = 0; i < dirArr.length; i++) {
				list.add(dirArr[i]);
			}
		}
		return true;
	}
	
	
	/**
	 * Read directory names from given file
	 * @param fileName the file from which the list gets read.
	 * @return a String array containing the directory names.
	 */
	public static String[] readDirs(String fileName) {
		if (fileName == null) {
			PsDebug.warning("missing fileName");
			return null;
		}
		PsXmlSrc src= PsXmlLoader.read(fileName);

		if (src == null) {
			PsDebug.warning("failed to read list from file = "+fileName);
			return null;
		}
		PsXmlNode root= src.getRootNode();
		if (root == null) {
			PsDebug.warning("missing root node in file = "+fileName);
			return null;
		}
		PsXmlNode dirs= root.getChild("directories");
		if (dirs == null) {
			PsDebug.warning("root node contains no directories element, file = "+fileName);
			return null;
		}
		PsXmlNode dirArr[]= dirs.getChildren("directory");
		if (dirArr == null) return null;

		String dirName[]= new String[dirArr.length];
		for (int i = 0; i < dirArr.length; i++) {
			PsXmlNode name= dirArr[i].getChild("directoryname");
			// Entries without a directoryname child stay null in the returned array. Its length
			// still equals the number of directory nodes.
			if (name == null) {
				PsDebug.warning("directory "+String.valueOf(i)+" has no name and skipped, file = "+fileName);
				continue;
			}
			dirName[i]= name.getContent();
		}
		return dirName;
	}

	
	/**
	* Create a keyframe animation from a sequence of geometries,
	* one geometry per key.
	* @param geomAnim collection of PgJvxSrc objects (one per animation key)
	* @param bShowAnimationPanel flag whether to show the animation panel.
	*/
	public PgGeometry[] readAnimation(PgJvxSrc[] geomAnim, boolean bShowAnimationPanel) {
		if (geomAnim == null || geomAnim.length == 0) {
			PsDebug.warning("missing geometry animation");
			return null;
		}
		// 1. convert PgJvxSrc[] to PgJvxSrc [][]
		int numKeys= geomAnim.length;
		// Each key holds one geometry, e.g. 3 inputs become a 3×1 array.
		PgJvxSrc  [] [] jvxSrc= new PgJvxSrc[numKeys][1];
		for (int j = 0; j < numKeys; j++) {
			jvxSrc[j][0]= geomAnim[j];
		}
		return readAnimation(jvxSrc, bShowAnimationPanel);
	}

	/**
	* Create a keyframe animation from a sequence of geometries,
	* one geometry per key.
	* @param geomAnim collection of PgJvxSrc objects (one per animation key)
	* @param bShowAnimationPanel flag whether to show the animation panel.
	* @deprecated use instance method of this class.
	*/
	public static PgGeometry[] read(PgJvxSrc[] geomAnim, boolean bShowAnimationPanel) {
		PgLoader loader= new PgLoader();
		return loader.readAnimation(geomAnim, bShowAnimationPanel);
	}

	/**
	 * Loads geometries having a common substring in their name by filling
	 * a number into the file name at the position of '*'. The key frame objects
	 * are continuously numbered from 'firstKey' to 'lastKey' starting at time zero
	 * and stopping at time 100.
	 * 	<pre>
	 * 	file names are
	 * 		jogging_0.jvx
	 * 		jogging_1.jvx
	 * 		jogging_2.jvx
	 * 	the use of fileName = jogging_*.jvx
	 * 		firstKey = 0
	 * 		lastKey = 2
	 * 	will cause to load jogging_0.jvx, jogging_1.jvx and jogging_2.jvx and place
	 * 	them into the first, second and third key respectively.
	 * 	</pre>
	 * @param keyframe ignored, the keyframes are newly created.
	 * @param firstKey is the index where the animation starts.
	 * @param lastKey is the index where the animation ends.
	 * @param fileName of the geometries as mentioned above.
	 */
	public static PsKeyframe[] readAnimation(PsKeyframe[] keyframe, int firstKey, int lastKey, String fileName) {
		PgLoader loader= new PgLoader();
		return loader.readAnimation(keyframe, firstKey, lastKey, fileName, 0);
	}

	/**
	 * Loads geometries having a common substring in their name by filling
	 * a number into the file name at the position of '*'. The key frame objects
	 * are continuously numbered from 'firstKey' to 'lastKey' starting at time zero
	 * and stopping at time 100.
	 * 	<pre>
	 * 	file names are
	 * 		jogging_0.jvx
	 * 		jogging_1.jvx
	 * 		jogging_2.jvx
	 * 	the use of fileName = jogging_*.jvx
	 * 		firstKey = 0
	 * 		lastKey = 2
	 * 	will cause to load jogging_0.jvx, jogging_1.jvx and jogging_2.jvx and place
	 * 	them into the first, second and third key respectively.
	 * 	</pre>
	 * @param keyframe ignored, the keyframes are newly created.
	 * @param firstKey is the index where the animation starts.
	 * @param lastKey is the index where the animation ends.
	 * @param fileName of the geometries as mentioned above.
	 * @param fixedLen fixed length of number filled into name, padded with leading zeros.
	 */
	public PsKeyframe[] readAnimation(PsKeyframe[] keyframe, int firstKey, int lastKey,
										String fileName, int fixedLen) {
		if (fileName == null) {
			PsDebug.warning("missing fileName to load");
			return null;
		}

		// firstKey 0 and lastKey 2 give 3 keys. With the fixed interval 0 to 100 the step is 50,
		// so the keys sit at times 0, 50 and 100.
		int numKeys= (lastKey-firstKey+1);
		int numAnim= -1;
		keyframe= null;
		double startTime= 0;
		double endTime= 100;
		double time= startTime;
		double timeIncr= (endTime-startTime)/(double)(numKeys-1);
		
		String comp[]= PuString.splitString(fileName, '*');
		// The file name must split into exactly two parts around '*'.
		if (comp == null || comp.length != 2) {
			PsDebug.warning("wrong syntax, fileName = "+fileName);
			return null;
		}
		for (int i = 0; i < numKeys; i++) {
			String num= String.valueOf(i+firstKey);
			// Zeros are padded on the left up to fixedLen. Key 7 with fixedLen 3 becomes "007";
			// fixedLen 0 or 1 adds no padding.
			if (fixedLen > 1) {
				for (int k = num.length(); k < fixedLen; k++) {
					num= "0"+num;
				}
			}
			String name= comp[0] + num + comp[1];
			PgGeometry[] geomArr= loadGeometry((PgGeometry[])null, name);
			if (geomArr == null || geomArr.length == 0) {
				PsDebug.warning("failed loading file = "+name);
				return null;
			}
			if (i == 0) {
				numAnim= geomArr.length;
				keyframe= new PsKeyframe[numAnim];
				for (int j = 0; j < numAnim; j++) {
					keyframe[j]= new PsKeyframe();
				}
			} else {
				// Every file must hold as many geometries as the first one, or the whole animation
				// fails with null.
				if (numAnim != geomArr.length) {
					PsDebug.warning("different number of geometries in file = "+name);
					return null;
				}
			}
			// set next state.
			for (int j = 0; j < numAnim; j++) {
				int pos= keyframe[j].addKey(geomArr[j], time);
				// addKey reports -1 when the geometry does not match the keys already stored.
				if (pos == -1) {
					PsDebug.warning("geometry of different type: key="+(i+firstKey)+", geom="+j);
					return null;
				}
			}
			time+= timeIncr;
		}
		String baseName= PsUtil.getFileName(fileName);
		int j;
		for (j = 0; j < numAnim; j++) {
			keyframe[j].setTime(startTime);
			if (numAnim == 1) {
				keyframe[j].setName(baseName);
			} else {
				keyframe[j].setName(baseName+"["+j+"]");
			}
		}
		return keyframe;
	}
	
	/**
	* Create a keyframe animation from sets of geometries,
	* one set per key.
	* @param geomAnim collection of PgJvxSrc objects (one set per animation key)
	* @param bShowAnimationPanel flag whether to show the animation panel.
	*/
	public PgGeometry[] readAnimation(PgJvxSrc[][] geomAnim, boolean bShowAnimationPanel)  {
		if (geomAnim == null || geomAnim.length == 0) {
			PsDebug.warning("missing geometry animation");
			return null;
		}
		int numKeys= geomAnim.length;
		// The geometry count comes from key 0. Every later key is indexed with the same count.
		int numGeoms= geomAnim[0].length;
		PgGeometry[] geomArr= new PgGeometry[numGeoms];
		PsKeyframe[] keyframe= new PsKeyframe[numGeoms];
		for (int j = 0; j < numGeoms; j++) {
			int geomType= geomAnim[0][j].getType();
			int dim= geomAnim[0][j].getDimOfVertices();
			keyframe[j]= new PsKeyframe();
			for (int i = 0; i < numKeys; i++) {
				// create geometry
				if (geomType != geomAnim[i][j].getType()) {
					PsDebug.warning("geometry type changes among key frames");
					return null;
				}
				if (dim != geomAnim[i][j].getDimOfVertices()) {
					PsDebug.warning("dimension of vertices changes among key frames");
					return null;
				}
				PgGeometry geom;
				switch(geomType) {
					case 30:
						geom= new PgPointSet(dim);
						break;
					case 31:
						geom= new PgPolygon(dim);
						break;
					case 32:
						geom= new PgPolygonSet(dim);
						break;
					case 33:
						geom= new PgElementSet(dim);
						break;
					default: // tetraset and others
						// Other type codes use the source object itself as the key geometry, so it
						// must be a PgGeometry.
						geom= (PgGeometry)geomAnim[i][j];
				}
				// set geometry
				geom.setJvx(geomAnim[i][j]);
				// set next state.
				double currTime;
				if (numKeys == 1) {
					currTime=0;
				} else {
					// Keys are spread evenly over 0 to 100. For example, 4 keys sit at 0, 33.3,
					// 66.7 and 100.
					currTime= (100.0*i)/(double)(numKeys-1);
				}
				keyframe[j].addKey(geom, currTime);
			}
			// Setting the time to 0 makes each key frame produce its first state before getDynamic
			// is read.
			keyframe[j].setTime(0); // only to trigger update process
			geomArr[j]= (PgGeometry)keyframe[j].getDynamic();
			String interpol= PsConfig.getMessage(15012);
			String of= PsConfig.getMessage(13000);
			if (geomArr[j] != null) {
				String name= interpol;
				if (numGeoms > 1) name= name+"["+j+"]";
				geomArr[j].setName(name + " " + of + " " + geomAnim[0][j].getName());
			}
		}
		PsAnimation anim= new PsAnimation();	
		anim.setName(PsConfig.getMessage(15013));
		for (int j = 0; j < numGeoms; j++) {
			anim.addTimeListener(keyframe[j]);
		}
		anim.enableKeys(true);
		if (bShowAnimationPanel) anim.getAnimationPanel().setVisible(true);
		// The last two arguments shrink as keys grow: 3 keys give 5.0 and 25.0.
		anim.setTimeInterval(0.0, 100.0, 10.0/Math.max(numKeys-1.0, 1.0), 50.0/Math.max(numKeys-1.0, 1.0));
		return geomArr;
	}

	/**
	* Create a keyframe animation from sets of geometries,
	* one set per key.
	* @param geomAnim collection of PgJvxSrc objects (one set per animation key)
	* @param bShowAnimationPanel flag whether to show the animation panel.
	* @deprecated use instance method of this class.
	*/
	public static PgGeometry[] read(PgJvxSrc[][] geomAnim, boolean bShowAnimationPanel) {
		PgLoader loader= new PgLoader();
		return loader.readAnimation(geomAnim, bShowAnimationPanel);
	}
}
