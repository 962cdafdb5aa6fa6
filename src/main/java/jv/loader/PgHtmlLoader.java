package jv.loader;

import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;
import java.util.Date;

import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsGeometryInfo;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;

/**
 * This class implements a simple HtmlLoader writing applet pages and
 * validation documents.
 */
public final class PgHtmlLoader {

/**
 * Write Html file.
 * Works similar to write but sends the generated tree to a writer.
 * @param writer Writer where HTML output is sent to.
 * @param jvxFile name of master geometry file.
 * @param jvdFile name of display file.
 * @param width   width of applet window.
 * @param height  height of applet window.
 */
public static boolean write( Writer writer, String jvxFile,
							 String jvdFile, int width, int height) throws IOException {
	// The geometry file is required because it names the page and is the applet model; without it
	// nothing is written.
	if( jvxFile == null) {
		PsDebug.warning("missing geometry file name");
		return false;
	}
	PsXmlSrc src	= write( jvxFile, jvdFile, width, height );
	if( src == null) {
		PsDebug.warning("failed to generate HTML tree");
		return false;
	}
	return PsXmlSrc.write(writer, src);
}


/**
 * Write Html file.
 * Generates an HTML tree with an applet container.
 * @param jvxFile name of master geometry file.
 * @param jvdFile name of display file.
 * @param width   width of applet window.
 * @param height  height of applet window.
 */
public static PsXmlSrc write( String jvxFile, String jvdFile,
							  int width, int height) {
	// Returning null here lets the Writer variant report failure instead of writing an empty tree.
	if( jvxFile == null) {
		PsDebug.warning("missing geometry file name");
		return null;
	}

	PsXmlSrc 	xmlSrc 		= new PsXmlSrc();
	PsXmlNode rootNode 	= new PsXmlNode( "html" );
	xmlSrc.setRootNode( rootNode );


	//	The <head> section of the HTML document.
	// 	---------------------------------------

	PsXmlNode node		= rootNode.addChild( "head");
	PsXmlNode[] metas	= new PsXmlNode[2];

	metas[0]	= node.addChild( "meta" );
	metas[0].addAttribute( "generator", PsConfig.getProgramAndVersion());

	metas[1]		= node.addChild( "meta" );
	Date now	= new Date();
	metas[1].addAttribute( "date", now.toString());

	// Add title with filename.
	node	= node.addChild( "title", jvxFile);

	// 	The <body> section of the HTML document.
	//	-----------------------------------------

	node		= rootNode.addChild( "body");
	StringBuffer str	= new StringBuffer("Applet shows ");
	str.append(jvxFile);
	node.addChild( "h2",str.toString());

	// The applet node replaces the body node, so anything added later must go through rootNode.
	node		= node.addChild("applet");
	node.addAttribute("code","javaview.class");
	node.addAttribute("width",String.valueOf(width));
	node.addAttribute("height",String.valueOf(height));
	node.addAttribute("archive","jars/javaview.jar");
	// The parameter tags are built as one raw string and set as the applet content; a null jvdFile
	// is appended by StringBuffer as the text "null".
	str		= new StringBuffer("<param name=model value=\"");
	str.append(jvxFile).append("\">\n");
	str.append("<param name=displayFile value=\"")
	   .append(jvdFile).append("\">\n");
	str.append("<param name=panel value=\"material\">");
	node.setContent(str.toString());

	//	PgHtmlLoader successfully created HTML document.
	//	------------------------------------------------

	return xmlSrc;
}


/**
 * Write Html file which shows the
 * appearance of JavaView/jvLite applet content and an image in a table.
 * @param title Title of page.
 * @param authorInfo Information about the author.
 * @param geometryInfo Information about the page.
 * @param codeBase base directory of applet archives and image.
 * @param jvxFile name of master geometry file.
 * @param jvdFile name of display file.
 * @param imgFile name of image file.
 * @param width   width of applet window.
 * @param height  height of applet window.
 */
public static boolean writeValidate( Writer 			writer,
						  			 String 			title,
						  			 PsAuthorInfo 		authorInfo,
						  			 PsGeometryInfo 	geometryInfo,
						  			 String 			codeBase,
							 		 String 			jvxFile,
									 String 			jvdFile,
									 String 			imgFile,
							 		 int 				width,
							 		 int 				height,
							 		 String 			jvzFile
									 ) throws IOException {
	PsXmlSrc src	= writeValidate(title, authorInfo, geometryInfo, codeBase,
							  		jvxFile, jvdFile, imgFile,
							  		width, height, jvzFile);
	// A null tree means the builder failed, so nothing is written to the writer.
	if( src == null) {
		PsDebug.warning("failed to generate HTML tree");
		return false;
	}
	return PsXmlSrc.write( writer, src );
}


/**
 * Builds the HTML tree which is written by writeValidate.
 */
public static PsXmlSrc writeValidate( String 			title,
						  			  PsAuthorInfo 		authorInfo,
						  			  PsGeometryInfo 	geometryInfo,
				   					  String 			codeBase,
				   					  String 			jvxFile,
							     	  String 			jvdFile,
							     	  String 			imgFile,
							      	  int 				width,
							      	  int 				height,
							      	  String 			jvzFile
							      	  ) {
	// Set default path to this directory.
	if( codeBase == null) codeBase = "./";
	// Check for correct inputs.
	if( geometryInfo == null) {
		PsDebug.error("missing geometry info");
		geometryInfo	= new PsGeometryInfo();
	}
	PsXmlSrc 	xmlSrc 		= new PsXmlSrc();
	PsXmlNode rootNode 	= new PsXmlNode( "html" );
	xmlSrc.setRootNode( rootNode );


	//	The <head> section of the HTML document.
	// 	------------------------------------------------

	PsXmlNode headNode	= rootNode.addChild( "head" );
	// Add title.
	headNode.addChild( "title", title );
	// Add link to format style sheet.
	PsXmlNode node	= headNode.addChild( "link" );
	// Add style information.
	node.addAttribute( "rel", 	"stylesheet" );
	node.addAttribute( "type", 	"text/css");
	// The code base is joined to the relative path by plain concatenation, so it must end in a
	// separator; the default "./" yields "./css/jvValidateFormat.css".
	node.addAttribute( "href",	new StringBuffer(codeBase)
			.append("css/jvValidateFormat.css").toString());
	// Add generator name.
	node	= headNode.addChild( "meta" );
	node.addAttribute( "generator", PsConfig.getProgramAndVersion());
	// Add creation date.
	node	= headNode.addChild( "meta" );
	Date now	= new Date();
	node.addAttribute( "date", now.toString());


	// 	The <body> section of the HTML document.
	//	-----------------------------------------

	node				= rootNode.addChild( "body" );
	PsXmlNode divNode	= node.addChild( "div" );
	divNode.addAttribute( "class", "jv-header");
	// Title heading.
	divNode.addChild( "h2", title );
	String abstr = geometryInfo.getAbstract();
	if( abstr != null)
		divNode.addChild("p", abstr);

	// 	Applet and image table.
	// 	-----------------------
	// 	[Applet][Image]
	//

	divNode				= node.addChild( "div" );
	divNode.addAttribute( "class", "jv-outline");
	PsXmlNode tableNode	= divNode.addChild( "table");
	tableNode.addAttribute( "class", "jv-table-applet");

	// Row1.
	PsXmlNode rowNode	= tableNode.addChild( "tr" );
	// Applet with jvd display file, compressed jvz.
	PsXmlNode colNode	= rowNode.addChild ( "td" );
	colNode.addAttribute( "width", "50%");
	colNode.addAttribute( "align", "center");
	// Without a jvz file this cell stays empty, and the header below it stays empty too, so every
	// row still has two cells.
	if( jvzFile != null) {
		colNode				= colNode.addChild( "applet" );
		colNode.addAttribute( "code", "javaview.class");
		colNode.addAttribute( "codebase", codeBase);
		colNode.addAttribute( "width", String.valueOf(width));
		colNode.addAttribute( "height", String.valueOf(height));
		colNode.addAttribute( "archive", "jars/javaview.jar,jars/jvx.jar,jars/jvxGeom.jar");

		StringBuffer str	= new StringBuffer("<param name=model value=\"");
		str.append(jvzFile).append("\">\n");
		str.append("<param name=displayFile value=\"").append(jvdFile).append("\">\n");
		str.append("<param name=panel value=\"material\">");
		colNode.setContent(str.toString());
	}
	// Image.
	colNode		= rowNode.addChild ( "td" );
	colNode.addAttribute( "width", "50%");
	colNode.addAttribute( "align", "center");
	colNode		= colNode.addChild("img");
	colNode.addAttribute("border", "0");
	// The image path uses the same concatenation as the style sheet, so imgFile is taken relative
	// to the code base.
	colNode.addAttribute("src", new StringBuffer(codeBase).append(imgFile).toString());
	colNode.addAttribute("width", String.valueOf(width));
	colNode.addAttribute("height", String.valueOf(height));

	// Row2.
	rowNode		= tableNode.addChild( "tr" );
	// Jvz compressed JavaView applet.
	colNode		= rowNode.addChild ( "th" );
	colNode.addAttribute( "scope", "column");
	colNode.addAttribute( "width", "50%");
	colNode.addAttribute( "align", "center");
	if( jvzFile != null)
		colNode.setContent("JVZ Compression");
	// Image.
	colNode		= rowNode.addChild ( "th" );
	colNode.addAttribute( "scope", "column");
	colNode.addAttribute( "width", "50%");
	colNode.addAttribute( "align", "center");
	colNode.setContent("Image");

	// Row3.
	rowNode			= tableNode.addChild( "tr" );
	// Applet.
	colNode			= rowNode.addChild ( "td" );
	colNode.addAttribute( "width", "50%");
	colNode.addAttribute( "align", "center");
	colNode			= colNode.addChild( "applet" );
	colNode.addAttribute( "code", "javaview.class");
	colNode.addAttribute( "codebase", codeBase);
	colNode.addAttribute( "width", String.valueOf(width));
	colNode.addAttribute( "height", String.valueOf(height));
	colNode.addAttribute( "archive", "jars/javaview.jar,jars/jvx.jar");

	// The plain JavaView applet is loaded from the jvx master file with two jars, while the one
	// above loads the jvz file with an extra geometry jar.
	StringBuffer str	= new StringBuffer("<param name=model value=\"");
	str.append(jvxFile).append("\">\n");
	str.append("<param name=displayFile value=\"").append(jvdFile).append("\">\n");
	str.append("<param name=panel value=\"material\">");
	colNode.setContent(str.toString());
	// Jv-Lite applet.
	colNode			= rowNode.addChild ( "td" );
	colNode.addAttribute( "width", "50%");
	colNode.addAttribute( "align", "center");
	colNode			= colNode.addChild( "applet" );
	colNode.addAttribute( "code", "jvLite.class");
	colNode.addAttribute( "codebase", codeBase);
	colNode.addAttribute( "width", String.valueOf(width));
	colNode.addAttribute( "height", String.valueOf(height));
	colNode.addAttribute( "archive", "jars/jvLite.jar");

	// The Jv-Lite applet gets no panel parameter, unlike both JavaView applets.
	str	= new StringBuffer("<param name=model value=\"");
	str.append(jvxFile).append("\">\n");
	str.append("<param name=displayFile value=\"").append(jvdFile).append("\">");
	colNode.setContent(str.toString());

	// Row4.
	rowNode			= tableNode.addChild( "tr" );
	// Javaview applet.
	colNode			= rowNode.addChild ( "th" );
	colNode.addAttribute( "scope", "column");
	colNode.addAttribute( "width", "50%");
	colNode.addAttribute( "align", "center");
	colNode.setContent("JavaView Applet");
	// Jv-Lite applet.
	colNode		= rowNode.addChild ( "th" );
	colNode.addAttribute( "scope", "column");
	colNode.addAttribute( "width", "50%");
	colNode.addAttribute( "align", "center");
	colNode.setContent("Jv-Lite Applet");


	// 	Description.
	// 	------------

	divNode			= node.addChild( "div" );
	divNode.addAttribute( "class", "jv-description");
	divNode.addChild("h4", "Description");
	abstr = geometryInfo.getDetail();
	if( abstr != null)
		divNode.addChild("p", abstr);

	// 	Created.
	// 	--------

	divNode			= node.addChild( "div" );
	divNode.addAttribute( "class", "jv-created");
	divNode.addChild("h4", "Created");
	tableNode		= divNode.addChild("table");
	tableNode.addAttribute( "class", "jv-table-created");
	// Software.
	rowNode	= tableNode.addChild( "tr");
	colNode	= rowNode.addChild("td", "Software:");
	colNode.addAttribute( "width", "50%");
	String software	= geometryInfo.getSoftware();
	// An empty software entry falls back to the program name and version, so this cell is never
	// left blank.
	if( PuString.isEmpty(software))
		software	= PsConfig.getProgramAndVersion();
	colNode	= rowNode.addChild("td", software);
	colNode.addAttribute( "width", "50%");
	// Date.
	rowNode	= tableNode.addChild( "tr");
	colNode	= rowNode.addChild("td", "Date:");
	colNode.addAttribute( "width", "50%");
	Calendar date	= Calendar.getInstance();
	// Calendar.MONTH counts from zero, hence the +1; no part is zero-padded, so month index 2 and
	// day 7 give "-3-7" after the year.
	str				= new StringBuffer(String.valueOf(date.get(Calendar.YEAR)));
	str.append("-").append(String.valueOf(date.get(Calendar.MONTH)+1));
	str.append("-").append(String.valueOf(date.get(Calendar.DAY_OF_MONTH)));
	colNode	= rowNode.addChild("td", str.toString());
	colNode.addAttribute( "width", "50%");
	// Author.
	rowNode	= tableNode.addChild( "tr");
	colNode	= rowNode.addChild("td", "Author:");
	colNode.addAttribute( "width", "50%");
	colNode	= rowNode.addChild("td");
	colNode.addAttribute( "width", "50%");
	// Unlike geometryInfo, a null authorInfo is not replaced here, so callers must pass one. With
	// no authors the cell is left empty.
	int numAuthors	= authorInfo.getNumAuthors();
	if( numAuthors > 0) {
		// Each author is written as fields 0 and 1 joined by a space, and authors are separated by
		// ", ".
		String authors	= new StringBuffer(String.valueOf(authorInfo.getInfo(0,0)))
				. append(" ").append(authorInfo.getInfo(0,1)).toString();
		for(int i = 1; i < numAuthors; i++)
			authors	= authors + ", "
					+ authorInfo.getInfo(i,0) + " " + authorInfo.getInfo(i,1);
		colNode.setContent(authors);
	}

	return xmlSrc;
}


/**
 * Creates a validation document containing author information and the
 * content of PsGeometryInfo. In addition file links for master, display,
 * image and jvz files are added.
 */
public static PsXmlSrc writeValidateDescr( String 			title,
						  			  	   PsAuthorInfo 	authorInfo,
						  			  	   PsGeometryInfo 	geometryInfo,
				   					  	   String 			jvxFile,
							     	  	   String 			jvdFile,
							     	  	   String 			imgFile,
							      	  	   int 				width,
							      	  	   int 				height,
							      	  	   String 			jvzFile,
							      	  	   boolean          bValidate
							      	  	   ) {
	// Missing author or geometry info is logged and replaced by empty objects, so the document is
	// still produced.
	if( authorInfo == null) {
		PsDebug.error("missing author info");
		authorInfo	= new PsAuthorInfo();
	}
	if( geometryInfo == null) {
		PsDebug.error("missing geometry info");
		geometryInfo	= new PsGeometryInfo();
	}

	PsXmlSrc 	xmlSrc 		= new PsXmlSrc();
	PsXmlNode rootNode 	= new PsXmlNode( "jv-val" );
	xmlSrc.setRootNode( rootNode );
	xmlSrc.setDocName("jv-val");
	xmlSrc.setDocType("http://www.javaview.de/rsrc/jv-val.dtd");

	// Add general information in tag <meta>.
	PsXmlNode metaNode	= rootNode.addChild( "meta" );
	metaNode.addAttribute( "generator", PsConfig.getProgramAndVersion());
	// Add DTD Version of XmlDescription file.
	metaNode		= rootNode.addChild( "meta" );
	String str;
	// The version is written as major, a dot, the minor padded to two digits, then a dot and the
	// third part padded to three digits only when that part is nonzero, so {1,5,0} gives "1.05"
	// and {2,12,34} gives "2.12.034".
	int[] dtdVer	= PsConfig.getVersion(15);
	str				= new StringBuffer(String.valueOf(dtdVer[0])).append(".").toString();
	if( dtdVer[1] < 10) str+= "0";
	str 	+= String.valueOf(dtdVer[1]);
	if( dtdVer[2] != 0) {
		str 	+= ".";
		if( dtdVer[2] <	10) 		str += "00";
		else if( dtdVer[2] < 100) 	str	+= "0";
		str += String.valueOf(dtdVer[2]);
	}
	metaNode.addAttribute("dtd", str);
	// Add creation date.
	metaNode= rootNode.addChild( "meta" );
	Date now= new Date();
	metaNode.addAttribute( "date", now.toString());
	// Add version of description file entry.
	str						= "1.00.000";
	PsXmlNode versionNode	= rootNode.addChild( "version", str);
	versionNode.addAttribute( "type", "beta");


	// Add description information.
	// ---------------------------

	// Add title.
	if( title != null)
		rootNode.addChild( "title", title);
	else
		rootNode.addChild( "title", "Validation File");
	// Add authors.
	if( authorInfo.getNumAuthors() > 0) {
		PsXmlNode authorsNode	= authorInfo.getXmlNode();
		if( authorsNode != null)
			rootNode.addChild(authorsNode);
	}

	// Get description information from geometry info.
	String software	= geometryInfo.getSoftware();
	PsXmlNode descriptionNode = geometryInfo.getXmlNode();
	if( descriptionNode != null) {
		// These two classification children are left out of the validation document, while the
		// rest of the geometry description is kept.
		if( descriptionNode.hasChild("msc2000"))
			descriptionNode.removeChild("msc2000");
		if( descriptionNode.hasChild("zentralblatt"))
			descriptionNode.removeChild("zentralblatt");
		rootNode.addChild( descriptionNode );
	}

	// Add file description.
	PsXmlNode filesNode	= rootNode.addChild( "files");
	if( filesNode != null) {
		if( jvxFile != null) {
			PsXmlNode fileNode	= filesNode.addChild( "file_master" );
			// The format attribute comes from the file name extension alone, not from the file
			// content.
			fileNode.addAttribute( "format", PsUtil.getFileExtension(jvxFile) );
			fileNode.addChild( "filename", jvxFile );
		}
		if( jvdFile != null) {
			PsXmlNode fileNode	= filesNode.addChild( "file_display" );
			fileNode.addAttribute( "format", PsUtil.getFileExtension(jvdFile) );
			fileNode.addChild( "filename", jvdFile );
		}
		// The image entry is written only in validation mode, and its software child only when the
		// geometry info has one; no fallback to the program name is used here.
		if( bValidate && imgFile != null) {
			PsXmlNode fileNode	= filesNode.addChild( "file_image" );
			fileNode.addAttribute( "format", PsUtil.getFileExtension(imgFile) );
			fileNode.addChild( "filename", imgFile );
			fileNode.addChild( "imagewidth", String.valueOf(width) );
			fileNode.addChild( "imageheight",String.valueOf(height) );
			if( software != null)
				fileNode.addChild( "software", software);
		}
		if( jvzFile != null) {
			PsXmlNode fileNode	= filesNode.addChild( "file_other" );
			fileNode.addAttribute( "format", PsUtil.getFileExtension(jvzFile) );
			fileNode.addChild( "filename", jvzFile);
		}

	}

	return xmlSrc;
}
}
