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
			"12015", "Viewer of",	// $NON-NLS-1$ $NON-NLS-2$
			"12016", "Version",	// $NON-NLS-1$ $NON-NLS-2$
			"12019", "Discrete Geometry Tools",	// $NON-NLS-1$ $NON-NLS-2$
			"13000", "of",	// $NON-NLS-1$ $NON-NLS-2$
			"13001", "Copy",	// $NON-NLS-1$ $NON-NLS-2$
			"13002", "Applet",	// $NON-NLS-1$ $NON-NLS-2$
			"15002", "Texture Domain of",	// $NON-NLS-1$ $NON-NLS-2$
			"15003", "Texture Image of",	// $NON-NLS-1$ $NON-NLS-2$
			"15004", "Texture Domain",	// $NON-NLS-1$ $NON-NLS-2$
			"15006", "Vector Field",	// $NON-NLS-1$ $NON-NLS-2$
			"15007", "Copy",	// $NON-NLS-1$ $NON-NLS-2$
			"15009", "Polygon",	// $NON-NLS-1$ $NON-NLS-2$
			"15010", "Length",	// $NON-NLS-1$ $NON-NLS-2$
			"15011", "Ruled Surface",	// $NON-NLS-1$ $NON-NLS-2$
			"15012", "Interpolation of",	// $NON-NLS-1$ $NON-NLS-2$
			"15013", "Animation",	// $NON-NLS-1$ $NON-NLS-2$
			"15014", "Category",	// $NON-NLS-1$ $NON-NLS-2$
			"15015", "Entry",	// $NON-NLS-1$ $NON-NLS-2$
			"15018", "Panel",	// $NON-NLS-1$ $NON-NLS-2$
			"15028", "Surface of Rotation",	// $NON-NLS-1$ $NON-NLS-2$
			"15030", "Domain",	// $NON-NLS-1$ $NON-NLS-2$
			"15031", "Graph over Domain",	// $NON-NLS-1$ $NON-NLS-2$
			"15038", "Curves",	// $NON-NLS-1$ $NON-NLS-2$
			"15039", "Parametrized Curve",	// $NON-NLS-1$ $NON-NLS-2$
			"15040", "Surfaces",	// $NON-NLS-1$ $NON-NLS-2$
			"15041", "Platonic Solids",	// $NON-NLS-1$ $NON-NLS-2$
			"15042", "Parametrized Surface",	// $NON-NLS-1$ $NON-NLS-2$
			"15043", "Keyframe of",	// $NON-NLS-1$ $NON-NLS-2$
			"15045", "Point Set",	// $NON-NLS-1$ $NON-NLS-2$
			"15046", "Points",	// $NON-NLS-1$ $NON-NLS-2$
			"15047", "Polygon",	// $NON-NLS-1$ $NON-NLS-2$
			"15048", "Polygon Set",	// $NON-NLS-1$ $NON-NLS-2$
			"15049", "Element Set",	// $NON-NLS-1$ $NON-NLS-2$
			"15050", "Genus Surface",	// $NON-NLS-1$ $NON-NLS-2$
			"18000", "Curves",	// $NON-NLS-1$ $NON-NLS-2$
			"18001", "Games and Puzzles",	// $NON-NLS-1$ $NON-NLS-2$
			"18002", "Image and Numerics",	// $NON-NLS-1$ $NON-NLS-2$
			"18003", "Surface Parametrization",	// $NON-NLS-1$ $NON-NLS-2$
			"18004", "Animation",	// $NON-NLS-1$ $NON-NLS-2$
			"18005", "Import Models",	// $NON-NLS-1$ $NON-NLS-2$
			"18006", "Numerics",	// $NON-NLS-1$ $NON-NLS-2$
			"18007", "Surfaces and Minimal Surfaces",	// $NON-NLS-1$ $NON-NLS-2$
			"18008", "Tutor",	// $NON-NLS-1$ $NON-NLS-2$
			"18009", "Vector Fields",	// $NON-NLS-1$ $NON-NLS-2$
			"18010", "Conformal Parametrization",	// $NON-NLS-1$ $NON-NLS-2$
			"18011", "Conjugate Surfaces",	// $NON-NLS-1$ $NON-NLS-2$
			"18012", "Harmonic Maps",	// $NON-NLS-1$ $NON-NLS-2$
			"18013", "Model Viewer",	// $NON-NLS-1$ $NON-NLS-2$
			"18014", "Keyframe Animation",	// $NON-NLS-1$ $NON-NLS-2$
			"18015", "Ordinary Differential Equations",	// $NON-NLS-1$ $NON-NLS-2$
			"18016", "Harmonic Functions",	// $NON-NLS-1$ $NON-NLS-2$
			"18017", "Root Finder",	// $NON-NLS-1$ $NON-NLS-2$
			"18018", "Classical Surfaces",	// $NON-NLS-1$ $NON-NLS-2$
			"18019", "Catenoid",	// $NON-NLS-1$ $NON-NLS-2$
			"18020", "Weierstrass Representation",	// $NON-NLS-1$ $NON-NLS-2$
			"18021", "Parametrized Surfaces",	// $NON-NLS-1$ $NON-NLS-2$
			"18022", "Platonic Solids",	// $NON-NLS-1$ $NON-NLS-2$
			"18024", "L-Systems",	// $NON-NLS-1$ $NON-NLS-2$
			"18034", "Vector Field Tutor",	// $NON-NLS-1$ $NON-NLS-2$
			"18035", "Vector Field Integration",	// $NON-NLS-1$ $NON-NLS-2$
			"18037", "Geodesics",	// $NON-NLS-1$ $NON-NLS-2$
			"18038", "Torus Knots",	// $NON-NLS-1$ $NON-NLS-2$
			"18039", "Cycloids",	// $NON-NLS-1$ $NON-NLS-2$
			"18040", "Elastic Curves",	// $NON-NLS-1$ $NON-NLS-2$
			"18041", "Parametrized Curves",	// $NON-NLS-1$ $NON-NLS-2$
			"18042", "Game of Life",	// $NON-NLS-1$ $NON-NLS-2$
			"18043", "Minesweeper",	// $NON-NLS-1$ $NON-NLS-2$
			"18044", "Julia Set",	// $NON-NLS-1$ $NON-NLS-2$
			"18046", "Klein Bottle",	// $NON-NLS-1$ $NON-NLS-2$
			"18047", "Surfaces of Rotation",	// $NON-NLS-1$ $NON-NLS-2$
			"21000", "Close Boundary",	// $NON-NLS-1$ $NON-NLS-2$
			"21001", "Constrain Boundary",	// $NON-NLS-1$ $NON-NLS-2$
			"21002", "Check Neighbourships",	// $NON-NLS-1$ $NON-NLS-2$
			"21003", "Make Neighbourships",	// $NON-NLS-1$ $NON-NLS-2$
			"21004", "Make Vertex Normals",	// $NON-NLS-1$ $NON-NLS-2$
			"21005", "Make Element Normals",	// $NON-NLS-1$ $NON-NLS-2$
			"21006", "Remove Unused Vertices",	// $NON-NLS-1$ $NON-NLS-2$
			"21007", "Mark Elements",	// $NON-NLS-1$ $NON-NLS-2$
			"21008", "Unmark Elements",	// $NON-NLS-1$ $NON-NLS-2$
			"21009", "Remove Marked Elements",	// $NON-NLS-1$ $NON-NLS-2$
			"21010", "Show Marked Elements",	// $NON-NLS-1$ $NON-NLS-2$
			"21011", "Mark Edges",	// $NON-NLS-1$ $NON-NLS-2$
			"21012", "Unmark Edges",	// $NON-NLS-1$ $NON-NLS-2$
			"21013", "Remove Marked Edges",	// $NON-NLS-1$ $NON-NLS-2$
			"21014", "Show Marked Edges",	// $NON-NLS-1$ $NON-NLS-2$
			"21015", "Mark Boundaries",	// $NON-NLS-1$ $NON-NLS-2$
			"21016", "Unmark Boundaries",	// $NON-NLS-1$ $NON-NLS-2$
			"21017", "Remove Marked Boundaries",	// $NON-NLS-1$ $NON-NLS-2$
			"21018", "Show Marked Boundaries",	// $NON-NLS-1$ $NON-NLS-2$
			"21019", "Show Backface",	// $NON-NLS-1$ $NON-NLS-2$
			"21020", "Compute Area",	// $NON-NLS-1$ $NON-NLS-2$
			"21021", "Compute Volume",	// $NON-NLS-1$ $NON-NLS-2$
			"21022", "Compute L2 Norm",	// $NON-NLS-1$ $NON-NLS-2$
			"21023", "Triangulate",	// $NON-NLS-1$ $NON-NLS-2$
			"21024", "Flip Edges",	// $NON-NLS-1$ $NON-NLS-2$
			"21025", "Refine into Four",	// $NON-NLS-1$ $NON-NLS-2$
			"21026", "Print Edge List",	// $NON-NLS-1$ $NON-NLS-2$
			"21027", "Print Boundary List",	// $NON-NLS-1$ $NON-NLS-2$
			"21028", "Show Cell Colors",	// $NON-NLS-1$ $NON-NLS-2$
			"21029", "Make Cell Colors from XYZ",	// $NON-NLS-1$ $NON-NLS-2$
			"21030", "Make Cell Colors from Z",	// $NON-NLS-1$ $NON-NLS-2$
			"21031", "Make Cell Colors from Z with Hue",	// $NON-NLS-1$ $NON-NLS-2$
			"21032", "Show Edge Labels",	// $NON-NLS-1$ $NON-NLS-2$
			"21033", "Show Cell Labels",	// $NON-NLS-1$ $NON-NLS-2$
			"21034", "Show Cell Back Colors",	// $NON-NLS-1$ $NON-NLS-2$
			"21035", "Show Front Color also on Back",	// $NON-NLS-1$ $NON-NLS-2$
			"21036", "Show Cell Normal Arrow",	// $NON-NLS-1$ $NON-NLS-2$
			"21037", "Reset Boundary Normals",	// $NON-NLS-1$ $NON-NLS-2$
			"21038", "Show Cell Textures",	// $NON-NLS-1$ $NON-NLS-2$
			"21039", "Mark All Elements",	// $NON-NLS-1$ $NON-NLS-2$
			"21040", "Unmark All Elements",	// $NON-NLS-1$ $NON-NLS-2$
			"21041", "Remove Cell Colors",	// $NON-NLS-1$ $NON-NLS-2$
			"21042", "Remove Cell Normals",	// $NON-NLS-1$ $NON-NLS-2$
			"21043", "Remove Cell Textures",	// $NON-NLS-1$ $NON-NLS-2$
			"21044", "Cell from Vertex Textures",	// $NON-NLS-1$ $NON-NLS-2$
			"21045", "Invert Element Marks",	// $NON-NLS-1$ $NON-NLS-2$
			"21046", "Show Silhouette Edges",	// $NON-NLS-1$ $NON-NLS-2$
			"21047", "Remove Boundary",	// $NON-NLS-1$ $NON-NLS-2$
			"21048", "Information",	// $NON-NLS-1$ $NON-NLS-2$
			"21049", "Show Options",	// $NON-NLS-1$ $NON-NLS-2$
			"21050", "Edit/Mark",	// $NON-NLS-1$ $NON-NLS-2$
			"21051", "Edit/Delete",	// $NON-NLS-1$ $NON-NLS-2$
			"21052", "Color Options",	// $NON-NLS-1$ $NON-NLS-2$
			"21053", "Modeling",	// $NON-NLS-1$ $NON-NLS-2$
			"21054", "Texture Options",	// $NON-NLS-1$ $NON-NLS-2$
			"21055", "Print f-Vector",	// $NON-NLS-1$ $NON-NLS-2$
			"21056", "Remove Vector Fields",	// $NON-NLS-1$ $NON-NLS-2$
			"21057", "Move to Origin",	// $NON-NLS-1$ $NON-NLS-2$
			"21058", "Project to Sphere",	// $NON-NLS-1$ $NON-NLS-2$
			"21059", "Flip Orientation",	// $NON-NLS-1$ $NON-NLS-2$
			"21060", "Show Vector Arrows",	// $NON-NLS-1$ $NON-NLS-2$
			"21061", "Mark Vertices",	// $NON-NLS-1$ $NON-NLS-2$
			"21062", "Unmark Vertices",	// $NON-NLS-1$ $NON-NLS-2$
			"21063", "Remove Marked Vertices",	// $NON-NLS-1$ $NON-NLS-2$
			"21064", "Show Marked Vertices",	// $NON-NLS-1$ $NON-NLS-2$
			"21065", "Show Vertex Labels",	// $NON-NLS-1$ $NON-NLS-2$
			"21066", "Enable Index Labels",	// $NON-NLS-1$ $NON-NLS-2$
			"21067", "Show Global Vertex Color",	// $NON-NLS-1$ $NON-NLS-2$
			"21068", "Vertex Color from Vector",	// $NON-NLS-1$ $NON-NLS-2$
			"21069", "Vertex Color from XYZ",	// $NON-NLS-1$ $NON-NLS-2$
			"21070", "Vertex Color from Z",	// $NON-NLS-1$ $NON-NLS-2$
			"21071", "Vertex Color from Z Hue",	// $NON-NLS-1$ $NON-NLS-2$
			"21072", "Show Vertex Normal Arrow",	// $NON-NLS-1$ $NON-NLS-2$
			"21073", "Make Vertex Texture XY",	// $NON-NLS-1$ $NON-NLS-2$
			"21074", "Make Vertex Texture XZ",	// $NON-NLS-1$ $NON-NLS-2$
			"21075", "Make Vertex Texture YZ",	// $NON-NLS-1$ $NON-NLS-2$
			"21076", "Make Vertex Texture Cylindrical",	// $NON-NLS-1$ $NON-NLS-2$
			"21077", "Make Vertex Texture Spherical",	// $NON-NLS-1$ $NON-NLS-2$
			"21078", "Add Texture",	// $NON-NLS-1$ $NON-NLS-2$
			"21079", "Remove Texture",	// $NON-NLS-1$ $NON-NLS-2$
			"21080", "Increment Dimension",	// $NON-NLS-1$ $NON-NLS-2$
			"21081", "Decrement Dimension",	// $NON-NLS-1$ $NON-NLS-2$
			"21082", "Show Vertex Texture",	// $NON-NLS-1$ $NON-NLS-2$
			"21083", "Mark All Vertices",	// $NON-NLS-1$ $NON-NLS-2$
			"21084", "Unmark All Vertices",	// $NON-NLS-1$ $NON-NLS-2$
			"21085", "Remove Vertex Colors",	// $NON-NLS-1$ $NON-NLS-2$
			"21086", "Remove Vertex Normals",	// $NON-NLS-1$ $NON-NLS-2$
			"21087", "Invert Vertex Marks",	// $NON-NLS-1$ $NON-NLS-2$
			"21088", "Apply Modeling Matrix",	// $NON-NLS-1$ $NON-NLS-2$
			"21089", "Apply Ambient Matrix",	// $NON-NLS-1$ $NON-NLS-2$
			"21091", "Compute Length",	// $NON-NLS-1$ $NON-NLS-2$
			"21092", "Show Polygon Start Arrow",	// $NON-NLS-1$ $NON-NLS-2$
			"21093", "Show Polygon End Arrow",	// $NON-NLS-1$ $NON-NLS-2$
			"21100", "Make Vertex Binormals",	// $NON-NLS-1$ $NON-NLS-2$
			"21101", "Make Vertex Offset Normals",	// $NON-NLS-1$ $NON-NLS-2$
			"21102", "Make Vertex Curvature Normals",	// $NON-NLS-1$ $NON-NLS-2$
			"21110", "Effects",	// $NON-NLS-1$ $NON-NLS-2$
			"21111", "Update",	// $NON-NLS-1$ $NON-NLS-2$
			"21112", "Print All",	// $NON-NLS-1$ $NON-NLS-2$
			"21113", "Print Center",	// $NON-NLS-1$ $NON-NLS-2$
			"21114", "Print Bounding Box",	// $NON-NLS-1$ $NON-NLS-2$
			"21115", "Show Name",	// $NON-NLS-1$ $NON-NLS-2$
			"21116", "Show Bounding Box",	// $NON-NLS-1$ $NON-NLS-2$
			"21117", "Show Center",	// $NON-NLS-1$ $NON-NLS-2$
			"21118", "Control Panel",	// $NON-NLS-1$ $NON-NLS-2$
			"21119", "Inspector",	// $NON-NLS-1$ $NON-NLS-2$
			"21120", "Project",	// $NON-NLS-1$ $NON-NLS-2$
			"21121", "Geometry",	// $NON-NLS-1$ $NON-NLS-2$
			"21133", "Remove Element Back Colors",	// $NON-NLS-1$ $NON-NLS-2$
			"21146", "Applet",	// $NON-NLS-1$ $NON-NLS-2$
			"21147", "Display",	// $NON-NLS-1$ $NON-NLS-2$
			"21193", "Remove Marked Vertices and Keep Elements",	// $NON-NLS-1$ $NON-NLS-2$
			"21194", "Remove Marked Elements and Keep Vertices",	// $NON-NLS-1$ $NON-NLS-2$
			"21196", "Show Global Edge Color",	// $NON-NLS-1$ $NON-NLS-2$
			"21197", "Edge Color from Elements",	// $NON-NLS-1$ $NON-NLS-2$
			"21198", "Make Vertex Color from Elements",	// $NON-NLS-1$ $NON-NLS-2$
			"21199", "Make Element Color from Vertices",	// $NON-NLS-1$ $NON-NLS-2$
			"21200", "Show Gouraud Shading",	// $NON-NLS-1$ $NON-NLS-2$
			"21201", "Show Element Shading",	// $NON-NLS-1$ $NON-NLS-2$
			"21202", "Show Element Color from Vertices",	// $NON-NLS-1$ $NON-NLS-2$
			"21203", "Boundary",	// $NON-NLS-1$ $NON-NLS-2$
			"21204", "Show Vertex Outline",	// $NON-NLS-1$ $NON-NLS-2$
			"21207", "Show Edge Shading",	// $NON-NLS-1$ $NON-NLS-2$
			"21208", "Edge Color from Vertices",	// $NON-NLS-1$ $NON-NLS-2$
			"21209", "Remove Edge Colors",	// $NON-NLS-1$ $NON-NLS-2$
			"21210", "Remove Edge Normals",	// $NON-NLS-1$ $NON-NLS-2$
			"21211", "Make Edge Color from XYZ",	// $NON-NLS-1$ $NON-NLS-2$
			"21212", "Make Edge Color from Z",	// $NON-NLS-1$ $NON-NLS-2$
			"21213", "Make Edge Color from Z Hue",	// $NON-NLS-1$ $NON-NLS-2$
			"21214", "Show Edge Normal Arrow",	// $NON-NLS-1$ $NON-NLS-2$
			"21215", "Mark All Edges",	// $NON-NLS-1$ $NON-NLS-2$
			"21216", "Unmark All Edges",	// $NON-NLS-1$ $NON-NLS-2$
			"21217", "Invert Edge Marks",	// $NON-NLS-1$ $NON-NLS-2$
			"21218", "Make Vertex Color from Edge",	// $NON-NLS-1$ $NON-NLS-2$
			"21219", "Make Edge Color from Vertex",	// $NON-NLS-1$ $NON-NLS-2$
			"21220", "Project from Ambient Space",	// $NON-NLS-1$ $NON-NLS-2$
			"21221", "Ignore Depth Cue",	// $NON-NLS-1$ $NON-NLS-2$
			"21222", "Make Vertex Color from Length",	// $NON-NLS-1$ $NON-NLS-2$
			"21224", "Make Edge Color from Length",	// $NON-NLS-1$ $NON-NLS-2$
			"21227", "Extract Boundary Polygons",	// $NON-NLS-1$ $NON-NLS-2$
			"21228", "Normals",	// $NON-NLS-1$ $NON-NLS-2$
			"21229", "Apply Camera Matrix",	// $NON-NLS-1$ $NON-NLS-2$
			"21230", "Convert to Polygon",	// $NON-NLS-1$ $NON-NLS-2$
			"21231", "Convert to Polygon Set",	// $NON-NLS-1$ $NON-NLS-2$
			"21232", "Convert to Element Set",	// $NON-NLS-1$ $NON-NLS-2$
			"24004", "Stop",	// $NON-NLS-1$ $NON-NLS-2$
			"24017", "Tetra Color",	// $NON-NLS-1$ $NON-NLS-2$
			"24019", "Tetra Tag Color",	// $NON-NLS-1$ $NON-NLS-2$
			"24022", "Face Normal",	// $NON-NLS-1$ $NON-NLS-2$
			"24023", "Edge Color",	// $NON-NLS-1$ $NON-NLS-2$
			"24025", "Edge Size",	// $NON-NLS-1$ $NON-NLS-2$
			"24026", "Boundary Color",	// $NON-NLS-1$ $NON-NLS-2$
			"24027", "Boundary Tag Color",	// $NON-NLS-1$ $NON-NLS-2$
			"24029", "Number of Elements",	// $NON-NLS-1$ $NON-NLS-2$
			"24030", "Dimension of Elements",	// $NON-NLS-1$ $NON-NLS-2$
			"24031", "Variable",	// $NON-NLS-1$ $NON-NLS-2$
			"24032", "Face",	// $NON-NLS-1$ $NON-NLS-2$
			"24034", "Transparency",	// $NON-NLS-1$ $NON-NLS-2$
			"24035", "Boundary Polygon",	// $NON-NLS-1$ $NON-NLS-2$
			"24036", "Vertex",	// $NON-NLS-1$ $NON-NLS-2$
			"24037", "Material",	// $NON-NLS-1$ $NON-NLS-2$
			"24038", "Show Domain",	// $NON-NLS-1$ $NON-NLS-2$
			"24040", "Show Mesh",	// $NON-NLS-1$ $NON-NLS-2$
			"24041", "Select a vertex in the texture domain or in the geometry\nto move its texture coordinate.",	// $NON-NLS-1$ $NON-NLS-2$
			"24042", "Texture",	// $NON-NLS-1$ $NON-NLS-2$
			"24048", "Vector Size",	// $NON-NLS-1$ $NON-NLS-2$
			"24049", "Vector Length",	// $NON-NLS-1$ $NON-NLS-2$
			"24050", "Vector Color",	// $NON-NLS-1$ $NON-NLS-2$
			"24051", "Name",	// $NON-NLS-1$ $NON-NLS-2$
			"24052", "Name",	// $NON-NLS-1$ $NON-NLS-2$
			"24053", "Number of Vertices",	// $NON-NLS-1$ $NON-NLS-2$
			"24054", "Bounding Box",	// $NON-NLS-1$ $NON-NLS-2$
			"24055", "Labels",	// $NON-NLS-1$ $NON-NLS-2$
			"24056", "Vector Field",	// $NON-NLS-1$ $NON-NLS-2$
			"24057", "Vertex Normal",	// $NON-NLS-1$ $NON-NLS-2$
			"24058", "Show",	// $NON-NLS-1$ $NON-NLS-2$
			"24059", "RGB",	// $NON-NLS-1$ $NON-NLS-2$
			"24060", "HSB",	// $NON-NLS-1$ $NON-NLS-2$
			"24061", "Global Sizes",	// $NON-NLS-1$ $NON-NLS-2$
			"24062", "Material",	// $NON-NLS-1$ $NON-NLS-2$
			"24063", "Number of Vectors",	// $NON-NLS-1$ $NON-NLS-2$
			"24065", "Vector Fields",	// $NON-NLS-1$ $NON-NLS-2$
			"24066", "Single",	// $NON-NLS-1$ $NON-NLS-2$
			"24067", "Multiple",	// $NON-NLS-1$ $NON-NLS-2$
			"24068", "Selection",	// $NON-NLS-1$ $NON-NLS-2$
			"24069", "New",	// $NON-NLS-1$ $NON-NLS-2$
			"24070", "Duplicate",	// $NON-NLS-1$ $NON-NLS-2$
			"24071", "Delete",	// $NON-NLS-1$ $NON-NLS-2$
			"24072", "Delete Hidden",	// $NON-NLS-1$ $NON-NLS-2$
			"24073", "Vector Fields",	// $NON-NLS-1$ $NON-NLS-2$
			"24074", "Confirm",	// $NON-NLS-1$ $NON-NLS-2$
			"24081", "Number of Polygons",	// $NON-NLS-1$ $NON-NLS-2$
			"24082", "Dimension of Polygons",	// $NON-NLS-1$ $NON-NLS-2$
			"24083", "Polygon Normal",	// $NON-NLS-1$ $NON-NLS-2$
			"24088", "Texture",	// $NON-NLS-1$ $NON-NLS-2$
			"24089", "Repeat",	// $NON-NLS-1$ $NON-NLS-2$
			"24093", "Image",	// $NON-NLS-1$ $NON-NLS-2$
			"24094", "Browse",	// $NON-NLS-1$ $NON-NLS-2$
			"24095", "Options",	// $NON-NLS-1$ $NON-NLS-2$
			"24096", "Sampling",	// $NON-NLS-1$ $NON-NLS-2$
			"24097", "Nearest",	// $NON-NLS-1$ $NON-NLS-2$
			"24098", "Bilinear",	// $NON-NLS-1$ $NON-NLS-2$
			"24099", "Trilinear",	// $NON-NLS-1$ $NON-NLS-2$
			"24100", "Blending",	// $NON-NLS-1$ $NON-NLS-2$
			"24101", "Replace",	// $NON-NLS-1$ $NON-NLS-2$
			"24102", "Boundary",	// $NON-NLS-1$ $NON-NLS-2$
			"24103", "Font Size",	// $NON-NLS-1$ $NON-NLS-2$
			"24104", "Reset",	// $NON-NLS-1$ $NON-NLS-2$
			"24105", "Load Texture Image",	// $NON-NLS-1$ $NON-NLS-2$
			"24106", "Type",	// $NON-NLS-1$ $NON-NLS-2$
			"24107", "Export",	// $NON-NLS-1$ $NON-NLS-2$
			"24108", "Export",	// $NON-NLS-1$ $NON-NLS-2$
			"24109", "Import Models",	// $NON-NLS-1$ $NON-NLS-2$
			"24110", "Load",	// $NON-NLS-1$ $NON-NLS-2$
			"24111", "Browse",	// $NON-NLS-1$ $NON-NLS-2$
			"24112", "Model Info",	// $NON-NLS-1$ $NON-NLS-2$
			"24113", "Load Model",	// $NON-NLS-1$ $NON-NLS-2$
			"24114", "Category",	// $NON-NLS-1$ $NON-NLS-2$
			"24115", "Directory",	// $NON-NLS-1$ $NON-NLS-2$
			"24116", "Selected",	// $NON-NLS-1$ $NON-NLS-2$
			"24117", "Models",	// $NON-NLS-1$ $NON-NLS-2$
			"24120", "Author:",	// $NON-NLS-1$ $NON-NLS-2$
			"24121", "Color",	// $NON-NLS-1$ $NON-NLS-2$
			"24122", "Red",	// $NON-NLS-1$ $NON-NLS-2$
			"24123", "Green",	// $NON-NLS-1$ $NON-NLS-2$
			"24124", "Blue",	// $NON-NLS-1$ $NON-NLS-2$
			"24125", "Brightness",	// $NON-NLS-1$ $NON-NLS-2$
			"24126", "Configure",	// $NON-NLS-1$ $NON-NLS-2$
			"24127", "Minimum",	// $NON-NLS-1$ $NON-NLS-2$
			"24128", "Maximum",	// $NON-NLS-1$ $NON-NLS-2$
			"24129", "Line Increment",	// $NON-NLS-1$ $NON-NLS-2$
			"24130", "Page Increment",	// $NON-NLS-1$ $NON-NLS-2$
			"24141", "Save",	// $NON-NLS-1$ $NON-NLS-2$
			"24159", "Project",	// $NON-NLS-1$ $NON-NLS-2$
			"24160", "This project has no panel of its own.\nProject panels are shown in the control panel via\n",	// $NON-NLS-1$ $NON-NLS-2$
			"24161", "Project",	// $NON-NLS-1$ $NON-NLS-2$
			"24170", "Ambient",	// $NON-NLS-1$ $NON-NLS-2$
			"24171", "Direction",	// $NON-NLS-1$ $NON-NLS-2$
			"24172", "Point",	// $NON-NLS-1$ $NON-NLS-2$
			"24173", "Spot",	// $NON-NLS-1$ $NON-NLS-2$
			"24174", "Shadow",	// $NON-NLS-1$ $NON-NLS-2$
			"24175", "First name:",	// $NON-NLS-1$ $NON-NLS-2$
			"24176", "Last name",	// $NON-NLS-1$ $NON-NLS-2$
			"24177", "Affiliation:",	// $NON-NLS-1$ $NON-NLS-2$
			"24178", "Address:",	// $NON-NLS-1$ $NON-NLS-2$
			"24179", "e-mail:",	// $NON-NLS-1$ $NON-NLS-2$
			"24180", "Web site:",	// $NON-NLS-1$ $NON-NLS-2$
			"24181", "Authors",	// $NON-NLS-1$ $NON-NLS-2$
			"24186", "Description",	// $NON-NLS-1$ $NON-NLS-2$
			"24195", "Axes",	// $NON-NLS-1$ $NON-NLS-2$
			"24196", "XY-Grid",	// $NON-NLS-1$ $NON-NLS-2$
			"24197", "YZ-Grid",	// $NON-NLS-1$ $NON-NLS-2$
			"24198", "ZX-Grid",	// $NON-NLS-1$ $NON-NLS-2$
			"24200", "Number of Ticks",	// $NON-NLS-1$ $NON-NLS-2$
			"24201", "Tick Distance",	// $NON-NLS-1$ $NON-NLS-2$
			"24205", "Center",	// $NON-NLS-1$ $NON-NLS-2$
			"24206", "Corner",	// $NON-NLS-1$ $NON-NLS-2$
			"24207", "Corner Cut",	// $NON-NLS-1$ $NON-NLS-2$
			"24208", "XY-Plane",	// $NON-NLS-1$ $NON-NLS-2$
			"24209", "YZ-Plane",	// $NON-NLS-1$ $NON-NLS-2$
			"24210", "ZX-Plane",	// $NON-NLS-1$ $NON-NLS-2$
			"24211", "XY-Corner",	// $NON-NLS-1$ $NON-NLS-2$
			"24212", "YZ-Corner",	// $NON-NLS-1$ $NON-NLS-2$
			"24213", "ZX-Corner",	// $NON-NLS-1$ $NON-NLS-2$
			"24218", "Author",	// $NON-NLS-1$ $NON-NLS-2$
			"24227", "Interest",	// $NON-NLS-1$ $NON-NLS-2$
			"24231", "Local",	// $NON-NLS-1$ $NON-NLS-2$
			"24255", "Height",	// $NON-NLS-1$ $NON-NLS-2$
			"24256", "Width",	// $NON-NLS-1$ $NON-NLS-2$
			"24262", "Look and Feel",	// $NON-NLS-1$ $NON-NLS-2$
			"24290", "Font Color",	// $NON-NLS-1$ $NON-NLS-2$
			"24291", "Intensity",	// $NON-NLS-1$ $NON-NLS-2$
			"24292", "Angle",	// $NON-NLS-1$ $NON-NLS-2$
			"24293", "Corona",	// $NON-NLS-1$ $NON-NLS-2$
			"24294", "Falloff",	// $NON-NLS-1$ $NON-NLS-2$
			"24295", "Exponent",	// $NON-NLS-1$ $NON-NLS-2$
			"24298", "License Type",	// $NON-NLS-1$ $NON-NLS-2$
			"24311", "Load Project",	// $NON-NLS-1$ $NON-NLS-2$
			"24312", "Projects",	// $NON-NLS-1$ $NON-NLS-2$
			"24313", "Help",	// $NON-NLS-1$ $NON-NLS-2$
			"24314", "Help",	// $NON-NLS-1$ $NON-NLS-2$
			"24315", "Load Geometry",	// $NON-NLS-1$ $NON-NLS-2$
			"24316", "Geometries",	// $NON-NLS-1$ $NON-NLS-2$
			"24319", "Save Geometry",	// $NON-NLS-1$ $NON-NLS-2$
			"24320", "Display",	// $NON-NLS-1$ $NON-NLS-2$
			"24321", "Save As",	// $NON-NLS-1$ $NON-NLS-2$
			"24322", "Open",	// $NON-NLS-1$ $NON-NLS-2$
			"24324", "Individual Colors",	// $NON-NLS-1$ $NON-NLS-2$
			"24325", "File",	// $NON-NLS-1$ $NON-NLS-2$
			"24326", "Initial Step",	// $NON-NLS-1$ $NON-NLS-2$
			"24327", "Steps",	// $NON-NLS-1$ $NON-NLS-2$
			"24328", "Current Step",	// $NON-NLS-1$ $NON-NLS-2$
			"24329", "Animation",	// $NON-NLS-1$ $NON-NLS-2$
			"24331", "Preferences",	// $NON-NLS-1$ $NON-NLS-2$
			"24332", "Program",	// $NON-NLS-1$ $NON-NLS-2$
			"24333", "Version",	// $NON-NLS-1$ $NON-NLS-2$
			"24334", "License Id",	// $NON-NLS-1$ $NON-NLS-2$
			"24335", "Expiration",	// $NON-NLS-1$ $NON-NLS-2$
			"24336", "Usage",	// $NON-NLS-1$ $NON-NLS-2$
			"24340", "Bounds",	// $NON-NLS-1$ $NON-NLS-2$
			"24350", "Modulate",	// $NON-NLS-1$ $NON-NLS-2$
			"24351", "Move",	// $NON-NLS-1$ $NON-NLS-2$
			"24354", "License",	// $NON-NLS-1$ $NON-NLS-2$
			"24362", "Configure the bounds and increments of the slider,\nor animate the value and export an image of each step.",	// $NON-NLS-1$ $NON-NLS-2$
			"24363", "Initial Value",	// $NON-NLS-1$ $NON-NLS-2$
			"24364", "Slider Increment",	// $NON-NLS-1$ $NON-NLS-2$
			"24370", "Labels of vertices, edges, elements or polygons.",	// $NON-NLS-1$ $NON-NLS-2$
			"24371", "Type",	// $NON-NLS-1$ $NON-NLS-2$
			"24372", "Alignment",	// $NON-NLS-1$ $NON-NLS-2$
			"24373", "Horizontal",	// $NON-NLS-1$ $NON-NLS-2$
			"24374", "Vertical",	// $NON-NLS-1$ $NON-NLS-2$
			"24375", "Offset X",	// $NON-NLS-1$ $NON-NLS-2$
			"24376", "Offset Y",	// $NON-NLS-1$ $NON-NLS-2$
			"24377", "Font",	// $NON-NLS-1$ $NON-NLS-2$
			"24378", "Font Name",	// $NON-NLS-1$ $NON-NLS-2$
			"24379", "None",	// $NON-NLS-1$ $NON-NLS-2$
			"24380", "Labels",	// $NON-NLS-1$ $NON-NLS-2$
			"24381", "Geometry Info",	// $NON-NLS-1$ $NON-NLS-2$
			"24382", "Show Info",	// $NON-NLS-1$ $NON-NLS-2$
			"24383", "Replace Geometry",	// $NON-NLS-1$ $NON-NLS-2$
			"24384", "Add",	// $NON-NLS-1$ $NON-NLS-2$
			"24385", "Load Camera",	// $NON-NLS-1$ $NON-NLS-2$
			"24386", "Auto Fit",	// $NON-NLS-1$ $NON-NLS-2$
			"24387", "Vector Attributes",	// $NON-NLS-1$ $NON-NLS-2$
			"24388", "Name, detail and link of the vector.",	// $NON-NLS-1$ $NON-NLS-2$
			"24389", "URL",	// $NON-NLS-1$ $NON-NLS-2$
			"24390", "Detail",	// $NON-NLS-1$ $NON-NLS-2$
			"24391", "Select JavaView Resource file to load",	// $NON-NLS-1$ $NON-NLS-2$
			"24392", "Program",	// $NON-NLS-1$ $NON-NLS-2$
			"24393", "Release",	// $NON-NLS-1$ $NON-NLS-2$
			"24394", "Java Version",	// $NON-NLS-1$ $NON-NLS-2$
			"24395", "User Directory",	// $NON-NLS-1$ $NON-NLS-2$
			"24396", "Model Directory",	// $NON-NLS-1$ $NON-NLS-2$
			"24397", "Codebase",	// $NON-NLS-1$ $NON-NLS-2$
			"24398", "Workshop Backup",	// $NON-NLS-1$ $NON-NLS-2$
			"24399", "Show Axes",	// $NON-NLS-1$ $NON-NLS-2$
			"24400", "Arrows",	// $NON-NLS-1$ $NON-NLS-2$
			"24401", "Numbers",	// $NON-NLS-1$ $NON-NLS-2$
			"24402", "Major Ticks",	// $NON-NLS-1$ $NON-NLS-2$
			"24403", "Minor Ticks",	// $NON-NLS-1$ $NON-NLS-2$
			"24404", "Layout",	// $NON-NLS-1$ $NON-NLS-2$
			"24405", "Auto Layout",	// $NON-NLS-1$ $NON-NLS-2$
			"24406", "Mode",	// $NON-NLS-1$ $NON-NLS-2$
			"24407", "Coordinates",	// $NON-NLS-1$ $NON-NLS-2$
			"24408", "World",	// $NON-NLS-1$ $NON-NLS-2$
			"24409", "Auto Bounds",	// $NON-NLS-1$ $NON-NLS-2$
			"24410", "Ticks",	// $NON-NLS-1$ $NON-NLS-2$
			"24411", "Auto Ticks",	// $NON-NLS-1$ $NON-NLS-2$
			"24412", "Axes",	// $NON-NLS-1$ $NON-NLS-2$
			"24415", "Head",	// $NON-NLS-1$ $NON-NLS-2$
			"24416", "Sky",	// $NON-NLS-1$ $NON-NLS-2$
			"24422", "Light 7",	// $NON-NLS-1$ $NON-NLS-2$
			"24423", "Light 8",	// $NON-NLS-1$ $NON-NLS-2$
			"24424", "Light 9",	// $NON-NLS-1$ $NON-NLS-2$
			"24425", "Blend",	// $NON-NLS-1$ $NON-NLS-2$
			"28001", "Variable",	// $NON-NLS-1$ $NON-NLS-2$
			"28002", "The geometry has been exported.",	// $NON-NLS-1$ $NON-NLS-2$
			"28007", "Mouse and keyboard commands of the display:",	// $NON-NLS-1$ $NON-NLS-2$
			"28008", "Mouse:\n\tleft drag\trotate\n\tshift+left\tscale\n\tctrl+left\ttranslate\n\nKeys:\n\tr\trotate mode\n\ts\tscale mode\n\tt\ttranslate mode\n\tp\tpick mode\n\tf\tfit geometry into display\n",	// $NON-NLS-1$ $NON-NLS-2$
			"28010", "Change name of author or authors",	// $NON-NLS-1$ $NON-NLS-2$
			"28011", "Author: ",	// $NON-NLS-1$ $NON-NLS-2$
			"28014", "Information about the program, its installation and preferences.",	// $NON-NLS-1$ $NON-NLS-2$
			"28015", "About",	// $NON-NLS-1$ $NON-NLS-2$
			"28016", "Information about the license.",	// $NON-NLS-1$ $NON-NLS-2$
			"28017", "License",	// $NON-NLS-1$ $NON-NLS-2$
			"33001", "Valence",	// $NON-NLS-1$ $NON-NLS-2$
			"33002", "Vertices",	// $NON-NLS-1$ $NON-NLS-2$
			"33003", "Elements",	// $NON-NLS-1$ $NON-NLS-2$
			"33010", "Tetrahedron",	// $NON-NLS-1$ $NON-NLS-2$
			"33013", "has wrong neighbour",	// $NON-NLS-1$ $NON-NLS-2$
			"33014", "Neighbourship of tetrahedra is correct.",	// $NON-NLS-1$ $NON-NLS-2$
			"33015", "Neighbourship of tetrahedra is not correct.",	// $NON-NLS-1$ $NON-NLS-2$
			"33016", "Neighbour",	// $NON-NLS-1$ $NON-NLS-2$
			"33017", "does not point back",	// $NON-NLS-1$ $NON-NLS-2$
			"33018", "Tetrahedra are consistent.",	// $NON-NLS-1$ $NON-NLS-2$
			"33019", "Edge list of",	// $NON-NLS-1$ $NON-NLS-2$
			"33020", "Boundary list of",	// $NON-NLS-1$ $NON-NLS-2$
			"33021", "no boundaries",	// $NON-NLS-1$ $NON-NLS-2$
			"33022", "Boundary",	// $NON-NLS-1$ $NON-NLS-2$
			"33023", "closed",	// $NON-NLS-1$ $NON-NLS-2$
			"33024", "Area of",	// $NON-NLS-1$ $NON-NLS-2$
			"33025", "Area",	// $NON-NLS-1$ $NON-NLS-2$
			"33026", "Volume of",	// $NON-NLS-1$ $NON-NLS-2$
			"33027", "Volume",	// $NON-NLS-1$ $NON-NLS-2$
			"33028", "L2 norm of",	// $NON-NLS-1$ $NON-NLS-2$
			"33029", "L2 norm",	// $NON-NLS-1$ $NON-NLS-2$
			"33030", "Number of vertices, edges and faces",	// $NON-NLS-1$ $NON-NLS-2$
			"33031", "f-vector",	// $NON-NLS-1$ $NON-NLS-2$
			"33032", "Euler characteristic",	// $NON-NLS-1$ $NON-NLS-2$
			"33035", "Arguments",	// $NON-NLS-1$ $NON-NLS-2$
			"33036", "Title",	// $NON-NLS-1$ $NON-NLS-2$
			"33037", "Displays",	// $NON-NLS-1$ $NON-NLS-2$
			"33038", "Display",	// $NON-NLS-1$ $NON-NLS-2$
			"33039", "no display",	// $NON-NLS-1$ $NON-NLS-2$
			"33040", "Dimensions",	// $NON-NLS-1$ $NON-NLS-2$
			"33041", "Bounding Box",	// $NON-NLS-1$ $NON-NLS-2$
			"33042", "Center",	// $NON-NLS-1$ $NON-NLS-2$
			"33043", "Euler characteristic is computed for triangulated surfaces only.",	// $NON-NLS-1$ $NON-NLS-2$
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
