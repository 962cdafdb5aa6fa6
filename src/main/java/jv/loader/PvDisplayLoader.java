/*
 * Converts between display files, which are XML documents rooted at a jv-disp element, and arrays
 * of PvDisplayOption, with one option per display element. Reading goes from a file name or a
 * reader through PsXmlLoader into a PsXmlSrc tree, and parseRsrcTree then walks that tree to fill
 * the options. Writing runs the other way: fillRsrcTree builds a tree from the options and
 * PsXmlSrc.write turns it into a string. Window coordinates are multiplied by the monitor scale on
 * reading and divided by it on writing. The version found in meta elements is kept per loader and
 * changes how older head and sky lights are read.
 */
package jv.loader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.BitSet;
import java.util.Date;

import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PvCameraIf;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;
import jv.vecmath.PdVector;

/**
 * Class PvDisplayLoader read and write JavaView display files.
 * A display file is an xml ASCII file denoting display data to JavaView defined
 * by the element &lt;jv-disp&gt;.
 */
public final class PvDisplayLoader {  

//---------------------------------------------------------------------------
// INSTANCE VARIABLES
//---------------------------------------------------------------------------
	/**
	 * Scale factor of window position and size, used on monitors with large
	 * screen resolution.
	 */
	protected transient int m_monFac = PsConfig.getMonitorScale();

	/**
	 * Bits 0, 1 and 2 are read by fillRsrcTree as the switches for the header, the author block
	 * and the abstract. While this field is null, all three parts are written.
	 */
	protected BitSet m_geometryOption;    // Which meta information to include when writing.

	/** Name of the file currently read, used in error messages. */
	private static String m_fileName = "<BufferedReader>";

//---------------------------------------------------------------------------
// OPTION METHODS
//---------------------------------------------------------------------------
	/**
	 * Set options to detect which information to save.
	 * <p>
	 * @param option  bit set indicating which header, author and info data to include.
	 */
	public void setGeometryOption(BitSet option) {
		// Stores the given BitSet reference itself, so later changes the caller makes to that set
		// affect later writes. Passing null restores the default of including everything.
		m_geometryOption = option;
	}

//---------------------------------------------------------------------------
// READ METHODS
//---------------------------------------------------------------------------
	/**
	 * Read Display options from a file with given name.
	 * <p>
	 * @param filename  file name for the display file
	 * @return Display object loaded from file.
	 */
	public static PvDisplayOption[] read(String filename) {
		// A name that cannot be opened yields null with a warning, and the static file name field
		// is left untouched.
		BufferedReader in = PsUtil.open(filename);
		if (in == null) {
			PsDebug.warning("could not open = "+filename);
			return null;
		}
		// The static name is set before parsing so that the licensee error in parseRsrcTree can
		// name the file. The finally block resets it and closes the reader even when parsing
		// throws. Because the field is static, it is shared by all loaders.
		m_fileName = filename;
		PvDisplayLoader loader = new PvDisplayLoader();
		PvDisplayOption[] option;
		try {
			// A fresh loader is used for each file, so the version value read from the meta
			// elements starts again at Integer.MAX_VALUE.
			option = loader.read(in);
		} finally {
			try {
				in.close();
			} catch(IOException e) {
			}
			m_fileName = "<BufferedReader>";
		}
		// Each option gets the same one-element array holding the file's path. A null or empty
		// result is returned unchanged.
		if(option!=null && option.length>0) {
			String filePaths[] = {PsUtil.getFilePath(filename)};
			for(int i=0; i<option.length; i++)
				option[i].setSearchPaths(filePaths);
			return option;
		} else
			return option;
	}

	/**
	 * Read Display options from a given buffered reader.
	 * <p>
	 * @param in  input stream to read from.
	 * @return Display object loaded from stream in.
	 */
	public PvDisplayOption[] read(BufferedReader in) {
		// Each failure stage (no reader, XML parse failure, uninterpreted content) logs its own
		// warning and returns null. Callers therefore only have to check for null.
		if (in == null) {
			PsDebug.warning("missing reader");
			return null;
		}
		// Fill the PsXmlSrc
		PsXmlSrc src = PsXmlLoader.read(in);
		// A null tree means PsXmlLoader could not parse the input as XML, so no JVD interpretation
		// is tried.
		if (src==null) {
			PsDebug.warning("failed to parsing XML in reader");
			return null;
		}
		// Interpret the resource tags
		PvDisplayOption[] option = parseRsrcTree(src);
		if (option==null) {
			PsDebug.warning("failed to interpret content of JVD in reader");
			return null;
		}
		return option;
	}

	/**
	 * Write the display options into a string in JVD format.
	 * <p>
	 * @param option   option with options of given version.
	 * @return string with XML content, or null on failure.
	 */
	public String write(PvDisplayOption[] option) {
		// A null or empty array is rejected here. fillRsrcTree also rejects an array whose first
		// element is null, which gives the second null return.
		if(option==null || option.length==0) {
			PsDebug.warning("missing options.");
			return null;
		}
		// fill tree with the options
		PsXmlSrc src = fillRsrcTree(null, option);
		// This branch is reached only when fillRsrcTree returns null, which it does for a null
		// first option, because src is passed as null and is then created fresh.
		if(src==null) {
			PsDebug.warning("failed to generate XML tree");
			return null;
		}
		// write tree to string
		return PsXmlSrc.write(src);
	}

	/**
	 * Integer value of scene JVD file version number, coded as 100000*v1+1000*v2+v3,
	 * where 3-tupel (v1,v2,v3) is version number of JVD.
	 */
	private int m_jvdVersion = Integer.MAX_VALUE;

	/**
	 * Parse the resource tree into an array of display options.
	 */
	protected PvDisplayOption[] parseRsrcTree(PsXmlSrc src) {
		// m_jvdVersion is not reset here, so parsing twice with the same loader keeps the version
		// from the earlier file unless the new file has its own meta version.
		PsXmlNode root = src.getRootNode();
		if (root == null) {
			PsDebug.warning("missing root node.");
			return null;
		}
		// The root element name is compared case-insensitively, so JV-DISP is accepted as well.
		if(root.getType()==null || !root.getType().equalsIgnoreCase("jv-disp")) {
			PsDebug.warning("missing <jv-disp> element,\nthis is not a valid JavaView display file.");
			return null;
		}

    // Check generator information 
		PsXmlNode[] meta = PsXmlSrc.getRsrcNodes(root, "meta");
		// Every meta element is checked for both a generator and a dtd attribute. When several set
		// a version, the last one processed wins. The writer puts generator before dtd, so for
		// written files the dtd value ends up in m_jvdVersion.
		if(meta!=null && meta.length>0) {
			for(int i=0; i<meta.length; i++) {
				String val = meta[i].getAttribute("generator");
				if(val!=null) {
					String generator = val;
					// The text after the first dot is split on dots and encoded as
					// 100000*v1+1000*v2+v3. For example, a generator ending in v.3.95.2 gives
					// "3.95.2", then 300000+95000+2 = 395002.
					if(generator.startsWith("JavaView v.")) {
						String version = generator.substring(generator.indexOf(".")+1);
						String ver[] = PuString.splitString(version, '.');
						// With more than three parts the version is left as it was. Only a
						// non-numeric third part is tolerated; a non-numeric first or second part
						// throws NumberFormatException out of this method.
						if(ver==null || ver.length>3) {
							PsDebug.warning("void JavaView version information in meta tag, generator = "+generator);
						} else {
							for(int k=0; k<ver.length; k++) {
								if(k==0)
									m_jvdVersion =  100000*Integer.parseInt(ver[k]);
								else if(k==1)
									m_jvdVersion += 1000*Integer.parseInt(ver[k]);
								else if(k==2) 
									try {m_jvdVersion +=  Integer.parseInt(ver[k]);
									} catch(NumberFormatException e) {;}
							}
						}
					}
				}
				// The dtd version uses the same encoding and overwrites any generator value. For
				// example, "3.05.007" parses as 3, 5 and 7 and gives 305007. The individual parts
				// are also kept for the comparison below.
				val = meta[i].getAttribute("dtd");
				if(val!=null) {
					String ver[] = PuString.splitString(val, '.');
					if(ver!=null && ver.length>0) {
						int[] jvdDtdVersion = new int[ver.length];
						for(int k=0; k<ver.length; k++) {
							if(k==0)
								m_jvdVersion =  100000*Integer.parseInt(ver[k]);
							else if(k==1)
								m_jvdVersion += 1000*Integer.parseInt(ver[k]);
							else if(k==2) 
								m_jvdVersion +=  Integer.parseInt(ver[k]);
							jvdDtdVersion[k] = Integer.parseInt(ver[k]);
						}
						// Only index 0 is compared, because the loop bound is min(1, ver.length).
						// A file whose first dtd number is larger than the program's dtd version
						// prints a message about upgrading. An equal or smaller first number
						// prints nothing.
						int[] dtdVer = PsConfig.getVersion(12);
						for(int k=0; k<Math.min(1, ver.length); k++) {
							if(dtdVer[k]==jvdDtdVersion[k])
								continue;
							if(dtdVer[k]>jvdDtdVersion[k])
								break;
							PsDebug.message("Parsing a JVD file with jv-disp.dtd version="+val
								+" which is newer than\n"
								+"\tversion="+dtdVer[0]+"."+dtdVer[1]+"."+dtdVer[2]
								+" implemented by the loader of this JavaView program."
								+"\n\tMight need to upgrade JavaView.", false);
							break;
						}
					}
				}
			}
		}
    // Read the version information
		String strVersion = null;
		String strVersionType = null;
		String strAbstract = null;
		// Without a version element, every option gets version "0.0" and type "dump", and a
		// warning is logged.
		PsXmlNode version = PsXmlSrc.getRsrcNode(root, "version");
		if (version == null) {
			PsDebug.warning("missing version information, using default.");
			strVersion = "0.0";
			strVersionType = "dump";
		} else {
			strVersion = version.getContent();
			strVersionType = version.getAttribute("type");
		}

    // Read title 
		String strTitle = PsXmlSrc.getRsrc(root, "title");
		
    // Read the abstract and/or description
		PsXmlNode description = PsXmlSrc.getRsrcNode(root, "description");
		// The abstract is looked for inside a description element first. Only when there is no
		// description element is it read directly under the root.
		if(description!=null)
			strAbstract = PsXmlSrc.getRsrc(description, "abstract");
		else
			strAbstract = PsXmlSrc.getRsrc(root, "abstract");

    // Read the display section
		PsXmlNode displays= PsXmlSrc.getRsrcNode(root, "displays");
		if (displays== null) {
			PsDebug.warning("missing displays node");
			return null;
		}

    // attribute names to walk up further in the resource tree
		String[] attr = {"tag", "name"};

    // Displays element can have one or more display elements
		PsXmlNode[] display= PsXmlSrc.getRsrcNodes(displays, "display");
		// A file with a displays element but no display children is rejected entirely, just like a
		// missing displays element.
		if(display==null || display.length==0)  {
			PsDebug.warning("missing display node");
			return null;
		}
		// Header data (version, version type and abstract) is copied into every option, because
		// the file holds it only once for all displays.
		PvDisplayOption[] option = new PvDisplayOption[display.length];
		for(int i=0; i<display.length; i++) {
			option[i] = new PvDisplayOption(1);
			option[i].setVersion(strVersion);
			option[i].setVersionType(strVersionType);
			option[i].setAbstract(strAbstract);
			String strName= display[i].getAttribute("name");
			// The document title takes priority over the display's name attribute. The name is
			// still stored separately, even when it is null.
			if(strTitle!=null)
				option[i].setTitle(strTitle);
			else if(strName!=null)
				option[i].setTitle(strName);
			option[i].setName(strName);
			
			// Read display attributes
			parseOption(option[i], 1, display[i].getAttribute("antiAlias"));
			parseOption(option[i], 4, display[i].getAttribute("autoRotate"));
			parseOption(option[i], 5, display[i].getAttribute("axes"));			
			parseOption(option[i], 6, display[i].getAttribute("axesLabel"));			
			parseOption(option[i], 11, display[i].getAttribute("border"));			
			parseOption(option[i], 12, display[i].getAttribute("boundingBox"));			
			parseOption(option[i], 13, display[i].getAttribute("center"));			
			parseOption(option[i], 44, display[i].getAttribute("clearScreen"));			
			parseOption(option[i], 34, display[i].getAttribute("copyright"));			
			parseOption(option[i], 14, display[i].getAttribute("cross"));			
			parseOption(option[i], 15, display[i].getAttribute("depthcue"));			
			parseOption(option[i], 16, display[i].getAttribute("doubleBuffer"));			
			parseOption(option[i], 17, display[i].getAttribute("drawing"));			
			parseOption(option[i], 18, display[i].getAttribute("edgeAura"));	
			parseOption(option[i], 40, display[i].getAttribute("edgesOnce"));			
			parseOption(option[i], 46, display[i].getAttribute("fillDisplay"));			
			parseOption(option[i], 20, display[i].getAttribute("frame"));			
			parseOption(option[i], 21, display[i].getAttribute("info"));			
			parseOption(option[i], 39, display[i].getAttribute("integerPick"));			
			parseOption(option[i], 23, display[i].getAttribute("magnet"));			
			parseOption(option[i], 47, display[i].getAttribute("scenegraph"));			
			parseOption(option[i], 24, display[i].getAttribute("single"));			
			parseOption(option[i], 25, display[i].getAttribute("sorting"));
			parseOption(option[i], 33, display[i].getAttribute("title"));
			parseOption(option[i], 26, display[i].getAttribute("visible"));			
			parseOption(option[i], 27, display[i].getAttribute("xyGrid"));			
			parseOption(option[i], 28, display[i].getAttribute("xzGrid"));			
			parseOption(option[i], 29, display[i].getAttribute("yzGrid"));			
			parseOption(option[i], 30, display[i].getAttribute("zBuffer"));
			// The deprecated 3dLook is applied before thickLook, so when a display has both
			// attributes, thickLook decides option 37.
			String look = display[i].getAttribute("3dLook");
			if(look!=null) {
				PsDebug.warning("found deprecated display attribute \"3dLook\", change to \"thickLook\""); 
				parseOption(option[i], 37, look);
			}
			parseOption(option[i], 37, display[i].getAttribute("thickLook"));			
			parseOption(option[i], 38, display[i].getAttribute("adaptiveSize"));			


			// parse axes parameters
			PsXmlNode axes= PsXmlSrc.getRsrcNode(display[i], "axes");
			if (axes != null) {
				// parse axes hashable flags
				String longHash = axes.getAttribute("longHash");
				// Only a string of exactly six characters is used. Each 't' becomes true and
				// anything else false, after lowercasing. For example, "TfxTft" gives true, false,
				// false, true, false, true. Other lengths are ignored silently.
				if(longHash!=null && longHash.length()==6) {
					boolean[] bHash = new boolean[6];
					longHash = longHash.toLowerCase();
					for(int k=0; k<6; k++)
						bHash[k] = (longHash.charAt(k)=='t');
					option[i].setAxesHash(bHash);
				}
				// parse dimension of axes
				String sDimAxes = axes.getAttribute("dim");
				// Only the literal "2" selects two-dimensional axes. A missing or any other dim
				// value means three dimensions.
				int dimAxes = 3;
				if(sDimAxes!=null && sDimAxes.equalsIgnoreCase("2"))
					dimAxes = 2;
				// parse visibility of axes
				String visib = axes.getAttribute("visible");
				// Axes visibility can only be switched on here. A value other than "show" leaves
				// option 5 as the display attribute set it.
				if(visib!=null && visib.equalsIgnoreCase("show"))
					option[i].setOption(5, true);
				// parse autoBounds property of axes
				String autoBounds = axes.getAttribute("autoBounds");
				if(autoBounds!=null && autoBounds.equalsIgnoreCase("hide"))
					option[i].setOption(42, false);
				// parse autoHashing property of axes
				String autoHash = axes.getAttribute("autoHashing");
				// autoConfigure is read only when autoHashing is absent. So when both are present,
				// autoHashing decides option 41.
				if(autoHash==null)
					autoHash = axes.getAttribute("autoConfigure");
				if(autoHash!=null && autoHash.equalsIgnoreCase("hide"))
					option[i].setOption(41, false);
				// parse autoLayout property of axes
				String autoLayout = axes.getAttribute("autoLayout");
				if(autoLayout!=null && autoLayout.equalsIgnoreCase("hide"))
					option[i].setOption(43, false);
				// parse axes coordSystem
				String coordSystem = axes.getAttribute("coordSystem");
				// adjust, scene, model and ambient map to 0 through 3, in the same order that
				// fillRsrcTree writes them back. Unknown names keep the option's current value.
				if(coordSystem!=null) {
					if(coordSystem.equalsIgnoreCase("adjust"))
						option[i].setAxesCoordSystem(0);				
					else if(coordSystem.equalsIgnoreCase("scene"))
						option[i].setAxesCoordSystem(1);				
					else if(coordSystem.equalsIgnoreCase("model"))
						option[i].setAxesCoordSystem(2);				
					else if(coordSystem.equalsIgnoreCase("ambient"))
						option[i].setAxesCoordSystem(3);				
					else
						PsDebug.warning("unknown coordinate system of axes, coordSystem = "+coordSystem);				
				}
				String type = axes.getAttribute("type");
				// default if 'type' is missing
				if(type==null)
					type = "center";
				String span = axes.getAttribute("span");
				// default if 'span' is missing
				if(span==null)
					span = "xy";
				// Type and span choose the axes type. For example, corner with span yz and dim 2
				// gives 7, and corner in three dimensions gives 1 whatever the span. Missing type
				// and span default to center and xy, so an empty axes element in 2D gives type 3.
				if(type.equalsIgnoreCase("bndbox")) {			
					if(dimAxes==2)
						option[i].setAxesType(9);
					else
						option[i].setAxesType(2);
				} else if(type.equalsIgnoreCase("center")) {			
					if(dimAxes==2) {
						if(span.equalsIgnoreCase("xy"))
							option[i].setAxesType(3);
						else if(span.equalsIgnoreCase("yz"))
							option[i].setAxesType(4);
						else if(span.equalsIgnoreCase("zx"))
							option[i].setAxesType(5);
						else
							PsDebug.warning("unknown span of axes, span = "+span);
					} else {
						option[i].setAxesType(0);
					}
				} else if(type.equalsIgnoreCase("corner")) {			
					if(dimAxes==2) {
						if(span.equalsIgnoreCase("xy"))
							option[i].setAxesType(6);
						else if(span.equalsIgnoreCase("yz"))
							option[i].setAxesType(7);
						else if(span.equalsIgnoreCase("zx"))
							option[i].setAxesType(8);
						else
							PsDebug.warning("unknown span of axes, span = "+span);
					} else {
						option[i].setAxesType(1);
					}
				} else
					PsDebug.warning("unknown type of axes, type = "+type);				


				// Read rulers of axes
				PsXmlNode[] ruler = PsXmlSrc.getRsrcNodes(axes, "ruler");
				// The ruler count is set before the per-index setters run, because they address
				// rulers 0 to numRulers-1.
				if(ruler!=null) {
					int numRulers = ruler.length;
					option[i].setNumRulers(numRulers);
					for(int k=0; k<numRulers; k++) {	
						String name = ruler[k].getAttribute("name");
						if(name!=null)
							option[i].setRulerName(k, name);
						String mode = ruler[k].getAttribute("mode");
						if(mode!=null) {
							if(mode.equalsIgnoreCase("fixed"))
								option[i].setRulerMode(k, 0);				
							else if(mode.equalsIgnoreCase("partitioned"))
								option[i].setRulerMode(k, 1);				
						}
						// hasAttribute is true only for the named value, ignoring case. Flags
						// written as "show" therefore default to off when the attribute is
						// missing, while the negated "hide" checks default to on.
						option[i].showRulerArrow(k, hasAttribute(ruler[k], "arrow", "show"));			
						option[i].showRulerName(k, hasAttribute(ruler[k], "label", "show"));			
						option[i].showRulerNumbers(k, !hasAttribute(ruler[k], "numbers", "hide"));			
						option[i].showRulerHashingsNormal(k, hasAttribute(ruler[k], "hashsNormal", "show"));			
						option[i].showRulerHashingsUp(k, hasAttribute(ruler[k], "hashsUp", "show"));			
						option[i].showRulerTicksMajor(k, !hasAttribute(ruler[k], "ticksMajor", "hide"));			
						option[i].showRulerTicksMinor(k, !hasAttribute(ruler[k], "ticksMinor", "hide"));
						option[i].showRuler(k, !hasAttribute(ruler[k], "visible", "hide"));			
						// Read axes parameters
						double d = PsXmlSrc.getRsrcAsDouble(ruler[k], "minValue");
						// A parsed value of exactly 0 is skipped and leaves the option's own value
						// in place. This applies to the four ruler values below as well, so none
						// of them can be set to 0 from a file.
						if(d!=0.)
							option[i].setRulerMinValue(k, d);
						d = PsXmlSrc.getRsrcAsDouble(ruler[k], "maxValue");
						if(d!=0.)
							option[i].setRulerMaxValue(k, d);
						d = PsXmlSrc.getRsrcAsDouble(ruler[k], "minorUnit");
						if(d!=0.)
							option[i].setRulerMinorHashUnit(k, d);
						d = PsXmlSrc.getRsrcAsDouble(ruler[k], "majorUnit");
						if(d!=0.)
							option[i].setRulerMajorHashUnit(k, d);
						// A ruler that has majorHashings without minorHashings is reported as an
						// error but still parsed. minorHashings then falls under the zero check
						// below.
						if(ruler[k].hasChild("majorHashings") && !ruler[k].hasChild("minorHashings"))				
							PsDebug.error("known bug encountered, ruler has majorHashings but no minorHashings.\n"
								+"\tThis is a known bug of the JavaView, todo: correct your JVD file!");
						int di = PsXmlSrc.getRsrcAsInteger(ruler[k], "minorHashings");
						if(di!=0)
							option[i].setRulerNumMinorHashings(k, di);
						di = PsXmlSrc.getRsrcAsInteger(ruler[k], "majorHashings");
						if(di!=0)
							option[i].setRulerNumMajorHashings(k, di);
							
						// A ruler color is applied only when parseColorRGB returns one. Otherwise
						// the ruler keeps its current color.
						Color color = PsXmlLoader.parseColorRGB(ruler[k], "color");			
						if (color != null) {
							option[i].setRulerColor(k, color);
						}
						// read axes thickness
						d = PsXmlSrc.getRsrcAsDouble(ruler[k], "thickness");
						// Thickness follows the same rule: a value of 0 leaves the existing ruler
						// size unchanged.
						if(d!=0.0)
							option[i].setRulerSize(k, d);
					}
				} 
			}

			// parse bounding box
			PsXmlNode bndbox= PsXmlSrc.getRsrcNode(display[i], "bndbox");
			// Like axes visibility, bounding box visibility here can only switch option 12 on. The
			// display attribute "boundingBox" can also switch it off.
			if (bndbox != null) {
				// parse visibility of bounding box
				String visib = bndbox.getAttribute("visible");
				if(visib!=null && visib.equalsIgnoreCase("show"))
					option[i].setOption(12, true);
				// Read bounding box color and thickness
				Color color = PsXmlLoader.parseColorRGB(bndbox, "color");			
				if (color != null)
					option[i].setBndBoxColor(color);
				// read bndbox thickness
				double d = PsXmlSrc.getRsrcAsDouble(bndbox, "thickness");
				if(d!=0.0)
					option[i].setBndBoxSize(d);
			}
					
			// parse box ratio
			PsXmlNode boxRatio= PsXmlSrc.getRsrcNode(display[i], "boxRatio");
			if (boxRatio != null) {
				// parse visibility of box ratio
				String visib = boxRatio.getAttribute("visible");
				if(visib!=null && visib.equalsIgnoreCase("show"))
					option[i].setOption(35, true);
				// The box ratio vector is parsed from the element's own content, with no child
				// name. It is applied only when parsePdVector yields a vector.
				PdVector ratio = PsXmlLoader.parsePdVector(boxRatio, null);
				if (ratio != null)
					option[i].setBoxRatio(ratio);
			}
					
			// Read clip range
			PsXmlNode clipRange= PsXmlSrc.getRsrcNode(display[i], "clipRange");
			if (clipRange != null) {
				// indexOf on "XYZ" turns "X", "Y" and "Z" into 0, 1 and 2, matching the order of
				// the writer's {"X","Y","Z"} array. An unknown select value falls back to 0 after
				// a warning.
				String AXIS_TYPE = new String("XYZ");
				// parse autoBounds property of clipping
				String autoBounds = clipRange.getAttribute("autoBounds");
				if(autoBounds!=null && autoBounds.equalsIgnoreCase("hide"))
					option[i].setOption(45, false);
				// parse clip bounds selected
				String select = clipRange.getAttribute("select");
				if(select!=null) {
					int ind = AXIS_TYPE.indexOf(select);
					if(ind<0) {
						PsDebug.warning("unknown range type, select = "+select);
						ind = 0;
					}
					option[i].setClipBoundsType(ind);				
				}
				// parse visibility of clip range
				String visib = clipRange.getAttribute("visible");
				if(visib!=null && visib.equalsIgnoreCase("show"))
					option[i].setOption(36, true);
				// parse range vectors
				PsXmlNode[] range= PsXmlSrc.getRsrcNodes(clipRange, "range");
				if (range != null) {
					for(int k=0; k<range.length; k++) {
						String rangeType = range[k].getAttribute("type");
						// A range with an unknown type is stored by its position instead. For
						// example, a second range typed "W" goes to index 1.
						int ind = AXIS_TYPE.indexOf(rangeType);
						if(ind<0) {
							PsDebug.warning("unknown range type = "+rangeType);
							ind = k;
						}
						PdVector rg = PsXmlLoader.parsePdVector(range[k], null);			
						// Only two-element vectors are used, as a lower and an upper bound.
						// Vectors of any other size are ignored without a warning.
						if (rg != null && rg.getSize()==2)
							option[i].setClipBounds(ind, rg.m_data);				
					}
				}
			}
					
			// Read camera information
			PsXmlNode cameras= PsXmlSrc.getRsrcNode(display[i], "cameras");
			if (cameras != null) {				
				// parse selected camera
				String currCamera = cameras.getAttribute("select");
				// A camera name matches either exactly or with the suffix " Projection". For
				// example, both CAMERA_NAME[k] and CAMERA_NAME[k]+" Projection" give index k.
				// Names that match nothing, including a missing attribute, fall back to 0.
				int currCameraInd = -1;
				for(int k=0; k<PvCameraIf.CAMERA_NAME.length; k++) {
					if(PvCameraIf.CAMERA_NAME[k].equals(currCamera)) {
						currCameraInd = k;
						break;
					} else if((PvCameraIf.CAMERA_NAME[k]+" Projection").equals(currCamera)) {
						currCameraInd = k;
						break;
					}				
				}
				if(currCameraInd==-1) {
					PsDebug.warning("unknown selected camera type = "+currCamera);				
					currCameraInd = 0;
				}
				option[i].setCurrentCamera(currCameraInd);
				// read resource fields for each camera
				PsXmlNode[] camera = PsXmlSrc.getRsrcNodes(cameras, "camera");
				if(camera!=null) {
					// The camera count is set from the number of camera elements before each
					// camera is filled by its position j.
					option[i].setNumCameras(camera.length);
					for(int j=0; j<camera.length; j++) {
						String cameraName = camera[j].getAttribute("name");
						if(cameraName!=null)
							option[i].setCameraName(j, cameraName);
						String ratio = camera[j].getAttribute("sceneRatio");
						if(ratio!=null && ratio.equalsIgnoreCase("show"))
							option[i].setEnabledCameraSceneRatio(j, true);
						// Each camera's projection attribute goes through the same name lookup as
						// the selected camera, with 0 as the fallback.
						currCamera = camera[j].getAttribute("projection");
						int cameraInd = -1;
						for(int k=0; k<PvCameraIf.CAMERA_NAME.length; k++) {
							if(PvCameraIf.CAMERA_NAME[k].equals(currCamera)) {
								cameraInd = k;
								break;
							} else if((PvCameraIf.CAMERA_NAME[k]+" Projection").equals(currCamera)) {
								cameraInd = k;
								break;
							}				
						}
						if(cameraInd==-1) {
							PsDebug.warning("unknown type of camera["+j+"], type = "+currCamera);				
							cameraInd = 0;
						}
						option[i].setCameraProjection(j, cameraInd);
						PdVector vec = PsXmlLoader.parsePdVector(camera[j], "position", attr);
						if (vec != null)
							option[i].setCameraPosition(j, vec);				
						vec = PsXmlLoader.parsePdVector(camera[j], "interest", attr);
						if (vec != null)
							option[i].setCameraInterest(j, vec);				
						double d = PsXmlSrc.getRsrcAsDouble(camera[j], "fieldOfView");
						// A field of view of exactly 53.13 is replaced by 0. Unlike roll and the
						// clip distances, the field of view is always stored, zero included.
						if(d==53.13) // check for deprecated value 0 != '53.13'
							d = 0.0;
						option[i].setCameraFieldOfView(j, d);
						d = PsXmlSrc.getRsrcAsDouble(camera[j], "roll");
						if(d!=0.)
							option[i].setCameraRoll(j, d);
						// Read camera clipping
						PsXmlNode clip= PsXmlSrc.getRsrcNode(camera[j], "clipping");
						// Camera clipping can only be enabled here. Near and far values of 0 are
						// skipped and keep the camera's current values.
						if(clip!=null) {
							String enable = clip.getAttribute("enable");
							if(enable!=null && enable.equalsIgnoreCase("show"))
								option[i].setEnabledCameraClip(j, true);
							d = PsXmlSrc.getRsrcAsDouble(clip, "near");
							if(d!=0.)
								option[i].setCameraNearClip(j, d);
							d = PsXmlSrc.getRsrcAsDouble(clip, "far");
							if(d!=0.)
								option[i].setCameraFarClip(j, d);
						}
					}
				}
			} else
				PsDebug.warning("missing element 'cameras'.");
				
			// Read light information
			PsXmlNode lights= PsXmlSrc.getRsrcNode(display[i], "lights");
			if (lights != null) {
				// parse lighting model
				String lightingModel = lights.getAttribute("lightingModel");
				// Material maps to 0 and Light to 1. The older name Lighting is also mapped to 1
				// with a warning. When the attribute is missing the model is 0, but an unknown
				// name leaves it unchanged.
				if(lightingModel!=null) {
					if(lightingModel.equals("Material"))
						option[i].setLightingModel(0);			
					else if(lightingModel.equals("Light"))
						option[i].setLightingModel(1);			
					else if(lightingModel.equals("Lighting")) {
						PsDebug.warning("deprecated lighting model = "+lightingModel 
							+", save JVD with newer JavaView version.");
						option[i].setLightingModel(1);			
					}
					else
						PsDebug.warning("unknown lighting model = "+lightingModel);
				} else
					option[i].setLightingModel(0);			
				// parse selected light
				String selectedLight = lights.getAttribute("select");
				// The select value is parsed with Integer.parseInt, so a non-numeric value throws
				// NumberFormatException and aborts the parse.
				if(selectedLight!=null)
					option[i].setSelectedLight(Integer.parseInt(selectedLight));
				// read resource fields for each light
				PsXmlNode[] light = PsXmlSrc.getRsrcNodes(lights, "light");
				if(light!=null) {
					// The light count is set from the number of light elements before the indexed
					// setters run.
					option[i].setNumLights(light.length);
					for(int j=0; j<light.length; j++) {
						String lightName = light[j].getAttribute("name");
						if(lightName!=null)
							option[i].setLightName(j, lightName);
						// The seven type names map to 0 through 6 in the same order as the
						// writer's switch. A missing or unknown type becomes 1, which the writer
						// emits as direction.
						String type = light[j].getAttribute("type");
						if(type!=null) {
							if(type.equalsIgnoreCase("ambient"))
								option[i].setLightType(j, 0);
							else if(type.equalsIgnoreCase("direction"))
								option[i].setLightType(j, 1);
							else if(type.equalsIgnoreCase("point"))
								option[i].setLightType(j, 2);
							else if(type.equalsIgnoreCase("spot"))
								option[i].setLightType(j, 3);
							else if(type.equalsIgnoreCase("shadow"))
								option[i].setLightType(j, 4);
							else if(type.equalsIgnoreCase("head"))
								option[i].setLightType(j, 5);
							else if(type.equalsIgnoreCase("sky"))
								option[i].setLightType(j, 6);
							else {
								PsDebug.warning("unknown light type = "+type);
								option[i].setLightType(j, 1);
							}
						} else
							option[i].setLightType(j, 1);
						// parse light higlight mode
						String lightHighlight = light[j].getAttribute("highlight");
						if(lightHighlight!=null)
							option[i].setLightHighlight(j, lightHighlight.equalsIgnoreCase("on"));
						// parse light reference mode
						String lightReference = light[j].getAttribute("reference");
						// camera maps to 1 and scene to 0. Unknown values also become 0 with a
						// warning, and a missing attribute leaves the reference unchanged.
						if(lightReference!=null) {
							if(lightReference.equalsIgnoreCase("camera"))
								option[i].setLightReference(j, 1);
							else if(lightReference.equalsIgnoreCase("scene"))
								option[i].setLightReference(j, 0);
							else {
								PsDebug.warning("unknown light reference = "+lightReference);
								option[i].setLightReference(j, 0);
							}
						}
						// parse light shading mode
						String lightShading = light[j].getAttribute("shading");
						// symmetric, halfSphere and fullSphere map to 0, 1 and 2. Unknown values
						// fall back to 0.
						if(lightShading!=null) {
							if(lightShading.equalsIgnoreCase("symmetric"))
								option[i].setLightShading(j, 0);
							else if(lightShading.equalsIgnoreCase("halfSphere"))
								option[i].setLightShading(j, 1);
							else if(lightShading.equalsIgnoreCase("fullSphere"))
								option[i].setLightShading(j, 2);
							else {
								PsDebug.warning("unknown light shading = "+lightShading);
								option[i].setLightShading(j, 0);
							}
						}
						// parse light switch mode
						String lightSwitchedOn = light[j].getAttribute("switch");
						// A light without a switch attribute counts as switched on. Only a value
						// other than "on" turns it off.
						option[i].setLightSwitchedOn(j, lightSwitchedOn==null || lightSwitchedOn.equalsIgnoreCase("on") );
						// parse light visibility mode
						String lightVisible = light[j].getAttribute("visible");
						// Visibility is the reverse of the switch: a light is visible only when
						// the attribute is present and equals "show".
						option[i].setLightVisible(j, lightVisible!=null && lightVisible.equalsIgnoreCase("show") );
						// older JVD versions use fixed settings for head and sky lights
						if(type!=null && type.equalsIgnoreCase("head") && m_jvdVersion<110000) {
							option[i].setLightReference(j, 1);
							option[i].setLightShading(j, 0);
							option[i].setLightPosition(j, new PdVector(0.,0.,10.));
							option[i].setLightInterest(j, new PdVector(0.,0.,0.));
						} else if(type!=null && type.equalsIgnoreCase("sky") && m_jvdVersion<110000) {
							option[i].setLightReference(j, 0);
							option[i].setLightShading(j, 0);
							option[i].setLightPosition(j, new PdVector(0.,0.,10.));
							option[i].setLightInterest(j, new PdVector(0.,0.,0.));
						} else {
							PdVector vec = PsXmlLoader.parsePdVector(light[j], "position", attr);
							if (vec != null)
								option[i].setLightPosition(j, vec);				
							vec = PsXmlLoader.parsePdVector(light[j], "interest", attr);
							if (vec != null)
								option[i].setLightInterest(j, vec);				
						}
							
						Color color = PsXmlLoader.parseColorRGB(light[j], "color");			
						if (color != null)
							option[i].setLightColor(j, color);
						// Intensity is always stored, even when the parsed value is 0. Angle,
						// corona, exponent and falloff are stored only when their child element
						// exists.
						double intensity = PsXmlSrc.getRsrcAsDouble(light[j], "intensity");
						option[i].setLightIntensity(j, intensity);
						if (light[j].hasChild("angle")) {
							double angle = PsXmlSrc.getRsrcAsDouble(light[j], "angle");
							option[i].setLightAngle(j, angle);
						}
						if (light[j].hasChild("corona")) {
							double corona = PsXmlSrc.getRsrcAsDouble(light[j], "corona");
							option[i].setLightCorona(j, corona);
						}
						if (light[j].hasChild("exponent")) {
							double exponent = PsXmlSrc.getRsrcAsDouble(light[j], "exponent");
							option[i].setLightExponent(j, exponent);
						}
						if (light[j].hasChild("falloff")) {
							double falloff = PsXmlSrc.getRsrcAsDouble(light[j], "falloff");
							option[i].setLightFalloff(j, falloff);
						}
					}
				}
			}
			// Read transformation information
			PsXmlNode transform= PsXmlSrc.getRsrcNode(display[i], "transform");
			if (transform != null) {
				// The names map to modes 0, 17, 1, 3, 4, 6 and 5, matching the writer's switch in
				// reverse. An unknown name keeps the option's current mode.
				String majorMode = transform.getAttribute("majorMode");
				if(majorMode!=null) {
					if(majorMode.equalsIgnoreCase("rotate"))
						option[i].setMajorMode(0);			
					else if(majorMode.equalsIgnoreCase("rotate-xy"))
						option[i].setMajorMode(17);			
					else if(majorMode.equalsIgnoreCase("scale"))
						option[i].setMajorMode(1);			
					else if(majorMode.equalsIgnoreCase("translate"))
						option[i].setMajorMode(3);			
					else if(majorMode.equalsIgnoreCase("translate-z"))
						option[i].setMajorMode(4);			
					else if(majorMode.equalsIgnoreCase("initial"))
						option[i].setMajorMode(6);
					else if(majorMode.equalsIgnoreCase("pick"))
						option[i].setMajorMode(5);			
					else
						PsDebug.warning("unknown major mode = "+majorMode);
				}
				// parse visibility of local transformation marker
				String localTransform = transform.getAttribute("localTransform");
				// Both transform markers can only be switched on by "show". Any other value leaves
				// options 31 and 32 unchanged.
				if(localTransform!=null && localTransform.equalsIgnoreCase("show"))
					option[i].setOption(31, true);
				// parse visibility of direct selection marker
				String directSelect = transform.getAttribute("directSelect");
				if(directSelect!=null && directSelect.equalsIgnoreCase("show"))
					option[i].setOption(32, true);
				
				// parse transformation mode
				String transformMode = transform.getAttribute("mode");
				// camera, model and ambient map to transform modes 0, 1 and 2.
				if(transformMode!=null) {
					if(transformMode.equalsIgnoreCase("camera"))
						option[i].setTransformMode(0);			
					else if(transformMode.equalsIgnoreCase("model"))
						option[i].setTransformMode(1);			
					else if(transformMode.equalsIgnoreCase("ambient"))
						option[i].setTransformMode(2);			
					else
						PsDebug.warning("unknown transform mode = "+transformMode);
				}
			}

			// Read background information
			PsXmlNode background= PsXmlSrc.getRsrcNode(display[i], "background");
			if (background != null) {
				// A background color is applied only when parseColorRGB returns one. Otherwise the
				// option's current color stays.
				Color color = PsXmlLoader.parseColorRGB(background, "color");
				if (color != null)
					option[i].setBackgroundColor(color);
				// first parse flag if image is visible
				String imageVisibility = background.getAttribute("image");
				// Unlike parseOption, this always sets option 10, so a background without an image
				// attribute turns the background image off.
				option[i].setOption(10, imageVisibility!=null &&  imageVisibility.equalsIgnoreCase("show"));
				// parse way the image is mapped on the display
				String imageFit = background.getAttribute("imageFit");
				// center, fit, resize and tesselate map to 0 through 3. Unknown values are ignored
				// without a warning.
				if(imageFit!=null) {
					if(imageFit.equalsIgnoreCase("center"))
						option[i].setBackgroundImageFit(0);
					else if(imageFit.equalsIgnoreCase("fit"))
						option[i].setBackgroundImageFit(1);
					else if(imageFit.equalsIgnoreCase("resize"))
						option[i].setBackgroundImageFit(2);
					else if(imageFit.equalsIgnoreCase("tesselate"))
						option[i].setBackgroundImageFit(3);
				}
				// then parse file with background image
				PsXmlNode image= PsXmlSrc.getRsrcNode(background, "image");
				// The image file is the text content of image/url. An image element without a url
				// child leaves the file name unchanged.
				if (image != null) {
					PsXmlNode url = PsXmlSrc.getRsrcNode(image, "url");
					if(url!=null)
						option[i].setBackgroundImageFile(url.getContent());
				}
			}

			// Read foreground information
			PsXmlNode foreground= PsXmlSrc.getRsrcNode(display[i], "foreground");
			if (foreground != null) {
				Color color = PsXmlLoader.parseColorRGB(foreground, "color");
				if (color != null)
					option[i].setForegroundColor(color);
				// first parse flag if image is visible
				String imageVisibility = foreground.getAttribute("image");
				// The foreground follows the same rules as the background, using option 19 and the
				// foreground setters.
				option[i].setOption(19, imageVisibility!=null &&  imageVisibility.equalsIgnoreCase("show"));
				// parse way the image is mapped on the display
				String imageFit = foreground.getAttribute("imageFit");
				if(imageFit!=null) {
					if(imageFit.equalsIgnoreCase("center"))
						option[i].setForegroundImageFit(0);
					else if(imageFit.equalsIgnoreCase("fit"))
						option[i].setForegroundImageFit(1);
					else if(imageFit.equalsIgnoreCase("resize"))
						option[i].setForegroundImageFit(2);
					else if(imageFit.equalsIgnoreCase("tesselate"))
						option[i].setForegroundImageFit(3);
				}
				// then parse file with foreground image
				PsXmlNode image= PsXmlSrc.getRsrcNode(foreground, "image");
				if (image != null) {
					PsXmlNode url = PsXmlSrc.getRsrcNode(image, "url");
					if(url!=null)
						option[i].setForegroundImageFile(url.getContent());
				}
			}

			// Read position and size of main window
			PsXmlNode window= PsXmlSrc.getRsrcNode(display[i], "window");
			if (window != null) {
				PsXmlNode x = PsXmlSrc.getRsrcNode(window, "x");
				// The position is set only when an x child exists. y is then read even if it is
				// missing, and the result is multiplied like x.
				if(x!=null) {
					// Stored coordinates are multiplied by the monitor scale. For example, with a
					// scale of 2, a stored x of 100 becomes 200 pixels, and the writer divides it
					// back to 100.
					int xPos = m_monFac * PsXmlSrc.getRsrcAsInteger(window, "x");
					int yPos = m_monFac * PsXmlSrc.getRsrcAsInteger(window, "y");
					option[i].setWindowPosition(new Point(xPos, yPos));
				}
				// The size is always set when a window element exists, even if width or height is
				// missing.
				int width = m_monFac * PsXmlSrc.getRsrcAsInteger(window, "width");
				int height = m_monFac * PsXmlSrc.getRsrcAsInteger(window, "height");
				option[i].setWindowSize(new Dimension(width, height));
			}
		}
			
		// Authors are read once from the root, after all displays have been built.
		PsXmlNode authors = PsXmlSrc.getRsrcNode(root, "authors");
		PsAuthorInfo authorInfo = null;
		if(authors!=null) {
			// A licensee child is renamed to author in the tree itself before PsAuthorInfo reads
			// it. An error naming the file is logged, and the debug console is made visible if it
			// is not already showing.
			if(authors.hasChild("licensee")) {
				PsXmlNode author = authors.getChild("licensee");
				author.setType("author");
				PsDebug.error("tag 'licensee' found instead of tag 'author': save or edit file = "+m_fileName);
				if(!PsDebug.getConsole().isShowing())
					PsDebug.getConsole().setVisible(true);
			}
			authorInfo = new PsAuthorInfo();
			authorInfo.setXmlNode(authors);
		}
		// All options share the same PsAuthorInfo instance, or null when the file has no authors
		// element.
		for(int i=0; i<display.length; i++)
			option[i].setAuthorInfo(authorInfo);
		return option;
	}
	
	/**
	 * Reads the attribute and compares it to value without regard to case. A missing attribute
	 * gives false.
	 */
	private static boolean hasAttribute(PsXmlNode node, String attr, String value) {
		return hasAttribute(node.getAttribute(attr), value);
	}
	
	/**
	 * Null never matches, so a missing attribute is never treated as equal to the value.
	 */
	private static boolean hasAttribute(String attr, String value) {
		if(attr!=null && attr.equalsIgnoreCase(value))
			return true;
		else
			return false;
	}
	
	/**
	 * A missing attribute leaves the flag untouched. Any present value other than "show", such as
	 * "hide" or "yes", sets it to false.
	 */
	private static void parseOption(PvDisplayOption option, int tag, String attr) {
		if(attr==null) return;
		option.setOption(tag, attr.equalsIgnoreCase("show"));
	}

	//=========================================================================
	// FILE WRITING
	//=========================================================================

	/**
	 * Fill a resource tree from the given display options.
	 * <p>
	 * @param src    Container for resource tree, if null, new one is created.<br>
	 * @param option display option of JavaView program.
	 * @return filled resource tree, or null if options are missing.
	 */
	protected PsXmlSrc fillRsrcTree(PsXmlSrc src, PvDisplayOption[] option) {
		// Only the first option is checked for null. Later null entries would fail when their
		// display is written.
		if (option == null || option.length==0 || option[0]==null) return null;
		
		// Fill the PsXmlSrc
		if (src == null)
			src = new PsXmlSrc();
		// When a tree is passed in and already has a root, new children are appended to that root,
		// whatever its type. Otherwise a jv-disp root is created.
		PsXmlNode root = src.getRootNode();
		if (root == null) {
			root = new PsXmlNode("jv-disp");
			src.setRootNode(root);
		}
		src.setDocName("jv-disp");
		src.setDocType("http://www.dispviewer.example/rsrc/jv-disp.dtd");

		// Each part is written unless m_geometryOption is set and has the matching bit clear.
		boolean bIncludeHeader = true;
		boolean bIncludeAuthor = true;
		boolean bIncludeInfo = true;
		if(m_geometryOption!=null) {
			bIncludeHeader = m_geometryOption.get(0);
			bIncludeAuthor = m_geometryOption.get(1);
			bIncludeInfo = m_geometryOption.get(2);
		}
		
		// Info meta: generator and date

		//====================================================
		// general data
		if(bIncludeHeader) {
			// Three separate meta elements are written, with generator, dtd and date.
			// parseRsrcTree processes them in this order, so the dtd value becomes the version on
			// reading.
			PsXmlNode meta= root.addChild("meta");
			meta.addAttribute("generator", PsConfig.getProgramAndVersion());
			meta= root.addChild("meta");
			// The dtd version is padded so that it sorts as text. For example, (3,5,7) becomes
			// "3.05.007" and (3,12,0) becomes "3.12", because the third part is left off when it
			// is 0.
			int[] dtdVer = PsConfig.getVersion(12);
			String ver = dtdVer[0] +".";
			if(dtdVer[1]<10)
				ver += "0";
			ver += dtdVer[1];
			if(dtdVer[2]!=0) {
				ver +=".";
				if(dtdVer[2]<10)
					ver += "00";
				else if(dtdVer[2]<100)
					ver += "0";
				ver += dtdVer[2];
			}
			meta.addAttribute("dtd", ver);
			
			meta= root.addChild("meta");
			meta.addAttribute("date", new Date().toString());

			// Version, version type and title come only from the first option. The reader copies
			// them back into every option.
			PsXmlNode version = root.addChild("version", option[0].getVersion());
			version.addAttribute("type", option[0].getVersionType());
			if(option[0].getTitle()!=null)
				root.addChild("title", option[0].getTitle());
			else if(option[0].getName()!=null)
				root.addChild("title", option[0].getName());
		}
		if(bIncludeAuthor) {
			// Only the first option's author info is written, and only when it has at least one
			// author and yields a node.
			PsAuthorInfo author = option[0].getAuthorInfo();
			if(author!=null && author.getNumAuthors()>0) {
				PsXmlNode authors = author.getXmlNode();
				if(authors!=null)
					root.addChild(authors);
			}
		}
		
		// The abstract goes inside a description element, which is where the reader looks first.
		if(bIncludeInfo && option[0].getAbstract()!=null) {
			// abstract or description
			PsXmlNode description = root.addChild("description");
			description.addChild("abstract", option[0].getAbstract());
		}

		PsXmlNode displays = root.addChild("displays");
		for(int i=0; i<option.length; i++) {
			PsXmlNode display = displays.addChild("display");
			display.addAttribute("name", option[i].getName());				

			// For each flag, only the state that differs from the option's initial state is
			// written. Flags such as border or sorting are written as "hide" when off, and the
			// others as "show" when on.
			if(option[i].getOption(1))
				display.addAttribute("antiAlias", "show");
			if(option[i].getOption(4))
				display.addAttribute("autoRotate", "show");
			if(option[i].getOption(6))
				display.addAttribute("axesLabel", "show");
			if(!option[i].getOption(11))
				display.addAttribute("border", "hide");
			if(option[i].getOption(13))
				display.addAttribute("center", "show");
			if(!option[i].getOption(44))
				display.addAttribute("clearScreen", "hide");
			if(option[i].getOption(34))
				display.addAttribute("copyright", "show");
			if(option[i].getOption(14))
				display.addAttribute("cross", "show");
			if(!option[i].getOption(15))
				display.addAttribute("depthcue", "hide");
			if(!option[i].getOption(16))
				display.addAttribute("doubleBuffer", "hide");
			if(!option[i].getOption(17))
				display.addAttribute("drawing", "hide");
			if(option[i].getOption(18))
				display.addAttribute("edgeAura", "show");
			if(!option[i].getOption(40))
				display.addAttribute("edgesOnce", "hide");
			if(option[i].getOption(46))
				display.addAttribute("fillDisplay", "show");
			if(option[i].getOption(20))
				display.addAttribute("frame", "show");
			if(option[i].getOption(21))
				display.addAttribute("info", "show");
			if(option[i].getOption(39))
				display.addAttribute("integerPick", "show");
			if(option[i].getOption(23))
				display.addAttribute("magnet", "show");
			if(option[i].getOption(47))
				display.addAttribute("scenegraph", "show");
			if(option[i].getOption(24))
				display.addAttribute("single", "show");
			if(!option[i].getOption(25))
				display.addAttribute("sorting", "hide");
			if(option[i].getOption(37))
				display.addAttribute("thickLook", "show");
			if(option[i].getOption(33))
				display.addAttribute("title", "show");
			if(!option[i].getOption(26))
				display.addAttribute("visible", "hide");
			if(option[i].getOption(27))
				display.addAttribute("xyGrid", "show");
			if(option[i].getOption(28))
				display.addAttribute("xzGrid", "show");
			if(option[i].getOption(29))
				display.addAttribute("yzGrid", "show");
			if(option[i].getOption(30))
				display.addAttribute("zBuffer", "show");
			if(option[i].getOption(38))
				display.addAttribute("adaptiveSize", "show");

			//====================================================
			// axes
			if (option[i].getAxes() != null) {
				// The axes element is written only when the option has axes, and its name
				// attribute comes from those axes.
				PsXmlNode axes = display.addChild("axes");
				axes.addAttribute("name", option[i].getAxes().getName());				
				boolean[] bHash = option[i].getAxesHash();
				if(bHash!=null) {
					// Each hash flag becomes 't' or 'f', giving the six-character string that the
					// reader requires.
					char[] hash = new char[6];
					for(int k=0; k<6; k++)
						if(bHash[k])
							hash[k] = 't';
						else
							hash[k] = 'f';
					axes.addAttribute("longHash", String.valueOf(hash));
				}
				if(!option[i].getOption(42))
					axes.addAttribute("autoBounds", "hide");
				if(!option[i].getOption(41))
					axes.addAttribute("autoHashing", "hide");
				if(!option[i].getOption(43))
					axes.addAttribute("autoLayout", "hide");
				// Any coordinate system outside 1 to 3 is written as adjust, which reads back as
				// 0.
				switch(option[i].getAxesCoordSystem()) {
					case 0:
					default:
						axes.addAttribute("coordSystem", "adjust");
						break;				
					case 1:
						axes.addAttribute("coordSystem", "scene");
						break;				
					case 2:
						axes.addAttribute("coordSystem", "model");
						break;				
					case 3:
						axes.addAttribute("coordSystem", "ambient");
						break;				
				}				
				// The dimension is written as a number, and the reader treats only "2" as
				// two-dimensional.
				axes.addAttribute("dim", String.valueOf(option[i].getDimAxes()));
				if(option[i].getOption(5))
					axes.addAttribute("visible", "show");
				// Axes types 3 to 5 and 6 to 8 also write a span. Types 2 and 9 both write bndbox,
				// and the dim attribute tells them apart on reading. Any other type writes no type
				// attribute, which the reader treats as center.
				switch(option[i].getAxesType()) {
					case 3:
						axes.addAttribute("span", "xy");
						axes.addAttribute("type", "center");
						break;				
					case 4:
						axes.addAttribute("span", "yz");
						axes.addAttribute("type", "center");
						break;				
					case 5:
						axes.addAttribute("span", "zx");
						axes.addAttribute("type", "center");
						break;				
					case 0:
						axes.addAttribute("type", "center");
						break;				
					case 6:
						axes.addAttribute("span", "xy");
						axes.addAttribute("type", "corner");
						break;				
					case 7:
						axes.addAttribute("span", "yz");
						axes.addAttribute("type", "corner");
						break;				
					case 8:
						axes.addAttribute("span", "zx");
						axes.addAttribute("type", "corner");
						break;				
					case 1:
						axes.addAttribute("type", "corner");
						break;				
					case 2:
					case 9:
						axes.addAttribute("type", "bndbox");
						break;				
				}
				int numRulers = option[i].getNumRulers();
				// Ruler values are always written, including zeros. The reader skips zero values,
				// so those rulers keep their initial values on reload.
				for(int j=0; j<numRulers; j++) {
					PsXmlNode ruler = axes.addChild("ruler");
					ruler.addAttribute("name", option[i].getRulerName(j));
					if(option[i].getRulerMode(j)==1)
						ruler.addAttribute("mode", "partitioned");
					if(option[i].isShowingRulerArrow(j))
						ruler.addAttribute("arrow", "show");
					if(option[i].isShowingRulerName(j))
						ruler.addAttribute("label", "show");
					if(!option[i].isShowingRulerNumbers(j))
						ruler.addAttribute("numbers", "hide");
					if(option[i].isShowingRulerHashingsNormal(j))
						ruler.addAttribute("hashsNormal", "show");			
					if(option[i].isShowingRulerHashingsUp(j))
						ruler.addAttribute("hashsUp", "show");			
					if(!option[i].isShowingRulerTicksMajor(j))
						ruler.addAttribute("ticksMajor", "hide");			
					if(!option[i].isShowingRulerTicksMinor(j))
						ruler.addAttribute("ticksMinor", "hide");
					if(!option[i].isShowingRuler(j))
						ruler.addAttribute("visible", "hide");			
					ruler.addChild("minValue", option[i].getRulerMinValue(j));
					ruler.addChild("maxValue", option[i].getRulerMaxValue(j));
					ruler.addChild("minorUnit", option[i].getRulerMinorHashUnit(j));
					ruler.addChild("majorUnit", option[i].getRulerMajorHashUnit(j));
					ruler.addChild("minorHashings", option[i].getRulerNumMinorHashings(j));
					ruler.addChild("majorHashings", option[i].getRulerNumMajorHashings(j));
					PsXmlLoader.addColor(ruler, "color", option[i].getRulerColor(j));
					if(option[i].getRulerSize(j)!=0.0)
						ruler.addChild("thickness", option[i].getRulerSize(j));
				}
			}	
				
			//====================================================
			// bounding box
			if (option[i].getBndBoxColor() != null 
				|| option[i].getBndBoxSize()!=0.0 
				|| option[i].getOption(12)) {
				// A bndbox element is written only when it carries a color, a nonzero size or the
				// visibility flag.
				PsXmlNode bndbox = display.addChild("bndbox");
				if(option[i].getOption(12))
					bndbox.addAttribute("visible", "show");
				PsXmlLoader.addColor(bndbox, "color", option[i].getBndBoxColor());
				if(option[i].getBndBoxSize()!=0.0)
					bndbox.addChild("thickness", option[i].getBndBoxSize());
			}

			//====================================================
			// box ratio
			if(option[i].getBoxRatio()!=null
				|| option[i].getOption(35)) {
				// addVector returns the new element, so visibility can be attached even when
				// getBoxRatio is null.
				PsXmlNode boxRatio = PsXmlLoader.addVector(display, "boxRatio", option[i].getBoxRatio(), false);
				if(option[i].getOption(35))
					boxRatio.addAttribute("visible", "show");
			}

			//====================================================
			// clip range
			if(option[i].getOption(36)
				|| !option[i].getOption(45)) {
				// A clip range is written when it is visible or when automatic bounds are off.
				// That is why autoBounds is written as "hide" only in the second case.
				PsXmlNode clipRange = display.addChild("clipRange");
				String[] AXIS_TYPE = {"X", "Y", "Z"};
				if(!option[i].getOption(45))
					clipRange.addAttribute("autoBounds", "hide");				
				// -1 means no axis is selected. Otherwise the index must lie between 0 and 2 to
				// pick X, Y or Z.
				if(option[i].getClipBoundsType()!=-1)
					clipRange.addAttribute("select", AXIS_TYPE[option[i].getClipBoundsType()]);			
				if(option[i].getOption(36))
					clipRange.addAttribute("visible", "show");				
				for(int k=0; k<3; k++) {
					double[] cb = option[i].getClipBounds(k);
					// A range is written only when it differs from the bounds (NEGATIVE_INFINITY,
					// MAX_VALUE). Unchanged axes therefore produce no range element.
					if(cb!=null && (cb[0]!=Double.NEGATIVE_INFINITY || cb[1]!=Double.MAX_VALUE)) {
						PsXmlNode rg = PsXmlLoader.addVector(clipRange, "range", new PdVector(cb), false);
						rg.addAttribute("type", AXIS_TYPE[k]);
					}
				}
			}
			
			//====================================================
			// camera section
			PsXmlNode cameras = display.addChild("cameras");
			// The cameras element is always written. An out-of-range current camera only logs a
			// warning and omits select, which the reader then turns into 0.
			int currCam = option[i].getCurrentCamera();
			if(currCam>=0 && currCam<PvCameraIf.CAMERA_NAME.length)
				cameras.addAttribute("select", PvCameraIf.CAMERA_NAME[currCam]);
			else
				PsDebug.warning("unknown camera type = "+currCam);

			int numCameras = option[i].getNumCameras();
			for(int j=0; j<numCameras; j++) {
				PsXmlNode camera = cameras.addChild("camera");
				camera.addAttribute("name", option[i].getCameraName(j));				
				if(option[i].isEnabledCameraSceneRatio(j))
					camera.addAttribute("sceneRatio", "show");
				int cameraType = option[i].getCameraProjection(j);
				if(cameraType>=0 && cameraType<PvCameraIf.CAMERA_NAME.length)
					camera.addAttribute("projection", PvCameraIf.CAMERA_NAME[cameraType]);
				else
					PsDebug.warning("unknown camera type = "+cameraType);
				PsXmlLoader.addVector(camera, "position", option[i].getCameraPosition(j), true);
				PsXmlLoader.addVector(camera, "interest", option[i].getCameraInterest(j), true);
				// The field of view is written from getCameraAngle, and the reader passes it to
				// setCameraFieldOfView.
				camera.addChild("fieldOfView", option[i].getCameraAngle(j));
				camera.addChild("roll", option[i].getCameraRoll(j));

				// Clipping is always written with an explicit enable of show or hide, and the
				// reader enables it only for show.
				PsXmlNode clipping = camera.addChild("clipping");				
				if(option[i].isEnabledCameraClip(j))
					clipping.addAttribute("enable", "show");
				else
					clipping.addAttribute("enable", "hide");
				clipping.addChild("near", option[i].getCameraNearClip(j));
				clipping.addChild("far", option[i].getCameraFarClip(j));
			}

			//====================================================
			// lights
			PsXmlNode lights = display.addChild("lights");
			// Only models 0 and 1 are written. Any other model omits the attribute, which the
			// reader turns into 0.
			int typeModel = option[i].getLightingModel();			
			switch(typeModel) {
				case 0:
					lights.addAttribute("lightingModel", "Material");
					break;
				case 1:
					lights.addAttribute("lightingModel", "Light");
					break;
				default:
					PsDebug.warning("unknown lighting model = "+typeModel);
					break;
			}
					

			int numLights = option[i].getNumLights();
			if(numLights>0) {
				// select is written only when there are lights, because the reader parses it as an
				// integer.
				lights.addAttribute("select", String.valueOf(option[i].getSelectedLight()));
			}
			for(int j=0; j<numLights; j++) {
				PsXmlNode light = lights.addChild("light");
				String name = option[i].getLightName(j);
				// Empty names are omitted, so the light keeps whatever name it gets when it is
				// created on reading.
				if(name!=null && !name.equalsIgnoreCase(""))
					light.addAttribute("name", name);
				// An out-of-range type writes no type attribute, which the reader turns into 1.
				int type = option[i].getLightType(j);			
				switch(type) {
					case 0:
						light.addAttribute("type", "ambient");
						break;
					case 1:
						light.addAttribute("type", "direction");
						break;
					case 2:
						light.addAttribute("type", "point");
						break;
					case 3:
						light.addAttribute("type", "spot");
						break;
					case 4:
						light.addAttribute("type", "shadow");
						break;
					case 5:
						light.addAttribute("type", "head");
						break;
					case 6:
						light.addAttribute("type", "sky");
						break;
					default:
						PsDebug.warning("unknown light type = "+type);
						break;
				}
				// set light highlight flag			
				if(option[i].isLightHighlight(j))
					light.addAttribute("highlight", "on");
				else
					light.addAttribute("highlight", "off");
				// set light reference mode			
				int reference = option[i].getLightReference(j);			
				// An unknown reference omits the attribute, which the reader leaves unchanged.
				switch(reference) {
					case 0:
						light.addAttribute("reference", "scene");
						break;
					case 1:
						light.addAttribute("reference", "camera");
						break;
					default:
						PsDebug.warning("unknown light reference = "+reference);
						break;
				}
				// set light shading mode			
				int shading = option[i].getLightShading(j);			
				// An unknown shading omits the attribute, which the reader leaves unchanged.
				switch(shading) {
					case 0:
						light.addAttribute("shading", "symmetric");
						break;
					case 1:
						light.addAttribute("shading", "halfSphere");
						break;
					case 2:
						light.addAttribute("shading", "fullSphere");
						break;
					default:
						PsDebug.warning("unknown light shading = "+shading);
						break;
				}
				// set light switch mode			
				if(option[i].isLightSwitchedOn(j))
					light.addAttribute("switch", "on");
				else
					light.addAttribute("switch", "off");
				// set light visibility			
				if(option[i].isLightVisible(j))
					light.addAttribute("visible", "show");
				else
					light.addAttribute("visible", "hide");
				// Light vectors are written with the same addVector flag as camera vectors, which
				// differs from the flag used for box ratio and clip ranges.
				PsXmlLoader.addVector(light, "position", option[i].getLightPosition(j), true);
				PsXmlLoader.addVector(light, "interest", option[i].getLightInterest(j), true);
				
				PsXmlLoader.addColor(light, "color", option[i].getLightColor(j));
				
				light.addChild("intensity", option[i].getLightIntensity(j));
				
				// These four values are always written, so the reader's hasChild checks find them
				// and apply them on reload.
				light.addChild("exponent", option[i].getLightExponent(j));
				light.addChild("angle", option[i].getLightAngle(j));
				light.addChild("corona", option[i].getLightCorona(j));
				light.addChild("falloff", option[i].getLightFalloff(j));
			}
				
			//====================================================
			// transformations
			PsXmlNode transform = display.addChild("transform");			
			// major modes
			int majorMode = option[i].getMajorMode();			
			// Unknown modes keep the default "rotate", so they read back as mode 0.
			String mode = "rotate";

			switch(majorMode) {
				case 0:
					mode = "rotate";
					break;
				case 17:
					mode = "rotate-xy";
					break;
				case 1:
					mode = "scale";
					break;
				case 3:
					mode = "translate";
					break;
				case 4:
					mode = "translate-z";
					break;
				case 6:
					mode = "initial";
					break;
				case 5:
					mode = "pick";
					break;
				default:
					PsDebug.warning("unknown major mode = "+majorMode);
					break;
			}
			transform.addAttribute("majorMode", mode);
			if(option[i].getOption(31))
				transform.addAttribute("localTransform", "show");
			if(option[i].getOption(32))
				transform.addAttribute("directSelect", "show");
			// An unknown transform mode omits the attribute, which the reader leaves unchanged.
			switch(option[i].getTransformMode()) {
				case 0:
					transform.addAttribute("mode", "camera");
					break;				
				case 1:
					transform.addAttribute("mode", "model");
					break;				
				case 2:
					transform.addAttribute("mode", "ambient");
					break;				
				default:
					PsDebug.warning("unknown transformation mode = "+option[i].getTransformMode());
					break;				
			}
				
			//====================================================
			// background
			PsXmlNode background = display.addChild("background");
			// The background element is always written, even when it holds only a color.
			PsXmlLoader.addColor(background, "color", option[i].getBackgroundColor());
			
			boolean bShowImage = option[i].getOption(10);
			String imageUrl = option[i].getBackgroundImageFile();
			// The image attributes are written only when the flag is on and a URL exists. A
			// visible image without a file reads back as off, because the reader sets option 10
			// from the image attribute.
			if(bShowImage && imageUrl!=null) {
				if(bShowImage)
					background.addAttribute("image", "show");
				int imageFit = option[i].getBackgroundImageFit();
				if(imageFit==0)
					background.addAttribute("imageFit", "center");
				else if(imageFit==1)
					background.addAttribute("imageFit", "fit");
				else if(imageFit==2)
					background.addAttribute("imageFit", "resize");
				else if(imageFit==3)
					background.addAttribute("imageFit", "tesselate");
				else
					PsDebug.warning("unknown background imageFit type = "+imageFit);
				
				PsXmlNode image = background.addChild("image");
				image.addChild("url", imageUrl);
			}
			
			//====================================================
			// foreground
			PsXmlNode foreground = display.addChild("foreground");
			// The foreground follows the same rules, using option 19 and the foreground getters.
			PsXmlLoader.addColor(foreground, "color", option[i].getForegroundColor());
			
			bShowImage = option[i].getOption(19);
			imageUrl = option[i].getForegroundImageFile();
			if(bShowImage && imageUrl!=null) {
				if(bShowImage)
					foreground.addAttribute("image", "show");
				int imageFit = option[i].getForegroundImageFit();
				if(imageFit==0)
					foreground.addAttribute("imageFit", "center");
				else if(imageFit==1)
					foreground.addAttribute("imageFit", "fit");
				else if(imageFit==2)
					foreground.addAttribute("imageFit", "resize");
				else if(imageFit==3)
					foreground.addAttribute("imageFit", "tesselate");
				else
					PsDebug.warning("unknown foreground imageFit type = "+imageFit);
				
				PsXmlNode image = foreground.addChild("image");
				image.addChild("url", imageUrl);
			}
			
			//====================================================
			// window location and size
			PsXmlNode window = display.addChild("window");
			Point point = option[i].getWindowPosition();
			if(point!=null) {
				// Coordinates are divided by the monitor scale with integer division. For example,
				// with a scale of 2, a width of 301 is stored as 150 and reads back as 300.
				window.addChild("x", point.x/m_monFac);
				window.addChild("y", point.y/m_monFac);
			}
			Dimension dim = option[i].getWindowSize();
			if(dim!=null) {
				window.addChild("width", dim.width/m_monFac);
				window.addChild("height", dim.height/m_monFac);
			}
		}
			
		// The same src is returned, with the new elements added to it.
		return src;
	}

}
