package jv.viewer;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import jv.anim.PsAnimation;
import jv.anim.PsKeyframe;
import jv.anim.PsTimeListenerIf;
import jv.loader.PSGr;
import jv.loader.PgFileDialog;
import jv.loader.PgLoader;
import jv.loader.PjImportModel;
import jv.loader.PjImportModel_Dialog;
import jv.loader.PsCategoryList_IP;
import jv.loader.PsXmlLoader;
import jv.loader.PvDisplayOption;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsConsole;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsMainFrame;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.object.PsUtil;
import jv.velroLin.PsDropHandlerIf;
import jv.velroLin.PsDropListenerIf;
import jv.velroLin.PsImage;
import jv.velroLin.PsMultiLineLabel;
import jv.velroLin.PsToolbar;
import jv.velroLin.PsToolbarItem;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PjWorkshopIf;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsJavaView;
import jv.rsrc.PsJavaView_IP;
import jv.rsrc.PsLicense;
import jv.vecmath.PdVector;

/**
* Default implementation of the viewer.
*/
public final class PvViewer	extends PsObject 
								implements PvViewerIf, ActionListener, WindowListener, PsDropListenerIf {

	/**
	* Product identification object.
	*/
	protected PsAuthorInfo m_jvAuthor;

	/**
	* Product resource object.
	*/
	protected PsJavaView m_jvRsrc;

	/**
	* License object, used if startup in application mode or if explicitly set to
	* show.
	*/
	protected PsLicense m_jvLic;

	/**
	* Reference if program has been started as an applet.
	*/
	protected Applet m_applet;

	/**
	* Frame, if program has been started as an application.
	*/
	protected Frame m_frame; 

	/**
	* Definition of applet parameters.
	*/
    protected String[][] m_parm;

	/**
	* List of frames using the viewer.
	*/
	protected Vector m_frameVector; 

	/**
	* List of frame titles.
	*/
	protected Vector m_frameTitle; 

	/**
	* List of displays registered with the viewer.
	*/
	protected Vector m_displayVector;

	/**
	* Main display of viewer, initially associated with applet or 
	* initial application frame.
	*/
	protected PvDisplayIf m_mainDisplay; 

	/**
	* Current display in use, usually associated with the frame or applet with
	* mouse events.
	*/
	protected PvDisplayIf m_display; 

	/**
	* Controls of display (modes, linking) and geometry (transformation, update).
	* Display and geometry specific settings are transmitted to current display
	* and geometry.
	*/
	protected PvControl m_control;

/**
* Return the default list of projects.
*/	
private static String[][]	getDefaultProjects() {
	final String PROJECTS[][] = {
		// parametric curves
		{PsConfig.getMessage(18000),
		 PsConfig.getMessage(18041),
		 "vgp.tutor.parmCurve.PjParmCurve"},
		{PsConfig.getMessage(18000),
		 PsConfig.getMessage(true,18000,"Surface Curves"),
		 "vgp.curve.surface.PjSurfCurve"},
		{PsConfig.getMessage(18000),
		 PsConfig.getMessage(18037),
		 "vgp.curve.geodesic.PjGeodesic"},
		{PsConfig.getMessage(18000),
		 PsConfig.getMessage(18038),
		 "vgp.tutor.torusknot.PjTorusKnot"},
		{PsConfig.getMessage(18000),
		 PsConfig.getMessage(18039),
		 "vgp.curve.cycloid.PjCycloid"},
		{PsConfig.getMessage(18000),
		 PsConfig.getMessage(18040),
		 "vgp.curve.elastic.PjElasticCurve"},
		{PsConfig.getMessage(18000),
		 PsConfig.getMessage(true,18000,"Constant Length Curves"),
		 "vgp.curve.closedpoly.PjClosedPoly"},
		{PsConfig.getMessage(18000),
		 PsConfig.getMessage(true,18000,"De Casteljau"),
		 "vgp.curve.deCasteljau.PjDeCasteljau"},
		{PsConfig.getMessage(18000),
		 PsConfig.getMessage(true,18000,"ZigZag"),
		 "vgp.curve.zigzag.PjZigZag"},
		{PsConfig.getMessage(18000),
		 PsConfig.getMessage(18024),
		 "vgp.tutor.lsystem.PjLSystem"},
		{PsConfig.getMessage(18000),
		 PsConfig.getMessage(true,18000,"Curvature Circle"),
		 "vgp.curve.curvatureCircle.PjCurvatureCircle"},
		{PsConfig.getMessage(18000),
		 PsConfig.getMessage(true,18000,"Curvature Plot"),
		 "vgp.curve.curvaturePlot.PjCurvaturePlot"},
		{PsConfig.getMessage(18000),
		 PsConfig.getMessage(true,18000,"Subdivision Curves"),
		 "vgp.curve.subdivision.PjSubdivisionCurve"},

		//Games and Puzzles
		{PsConfig.getMessage(18001),
		 PsConfig.getMessage(18042),
		 "vgp.game.life.PjLife"},
		{PsConfig.getMessage(18001),
		 PsConfig.getMessage(18043),
		 "vgp.game.mines.PjMinesweeper"},
		{PsConfig.getMessage(18001),
		 PsConfig.getMessage(true,18000,"Snake Game"),
		 "vgp.game.snake.PjSnake"},

		// Image and Numerics
		{PsConfig.getMessage(18002),
		 PsConfig.getMessage(true,18000,"Mandelbrot Set"),
		 "vgp.imageSource.PjMandelbrot"},
		{PsConfig.getMessage(18002),
		 PsConfig.getMessage(18044),
		 "vgp.iterate.juliaSet.PjJuliaSet"},
		{PsConfig.getMessage(18002),
		 PsConfig.getMessage(true,18000,"Pythagorean Tree"),
		 "vgp.iterate.pythagoreanTree.PjPythagoreanTree"},
		{PsConfig.getMessage(18002),
		 PsConfig.getMessage(true,18000,"Domain Coloring Tutor"),
		 "vgp.imageSource.PjDomainImage"},
		{PsConfig.getMessage(18002),
		 PsConfig.getMessage(true,18000,"DC and Sampling of Function"),
		 "vgp.imageSource.PjFunctionGraph"},
		{PsConfig.getMessage(18002),
		 PsConfig.getMessage(true,18000,"Image Source Tutor"),
		 "vgp.imageSource.PjImageSource"},

		// Surface parametrization
		{PsConfig.getMessage(18003),
		 PsConfig.getMessage(18010),
		 "vgp.discrete.conformal.PjConformal"},
		{PsConfig.getMessage(18003),
		 PsConfig.getMessage(18011),
		 "vgp.discrete.conjugate.PjConjugate"},
		{PsConfig.getMessage(18003),
		 PsConfig.getMessage(18012),
		 "vgp.discrete.harmonic.PjHarmonic"},
		{PsConfig.getMessage(18003),
		 PsConfig.getMessage(true,18000,"Moebius Transformations"),
		 "vgp.surface.moebiusTransformation.PjMoebiusTransformation"},

		// Animation
		{PsConfig.getMessage(18004),
		 PsConfig.getMessage(18005),
		 "jv.loader.PjImportModel"},
		{PsConfig.getMessage(18004),
		 PsConfig.getMessage(18013),
		 "vgp.tutor.model.PjModel"},
		{PsConfig.getMessage(18004),
		 PsConfig.getMessage(18014),
		 "vgp.tutor.key.PjKeyframe"},

		// Numerics
		{PsConfig.getMessage(18006),
		 PsConfig.getMessage(18015),
		 "vgp.tutor.ode.PjExprOde"},
		{PsConfig.getMessage(18006),
		 PsConfig.getMessage(18016),
		 "vgp.discrete.harmonic.PjHarmonic"},
		{PsConfig.getMessage(18006),
		 PsConfig.getMessage(18017),
		 "vgp.tutor.rootFinder.PjRootFinder"},
		{PsConfig.getMessage(18006),
		 PsConfig.getMessage(true,18000,"Anisotropic Smoothing"),
		 "vgp.numeric.smooth.PjSmooth"},
		{PsConfig.getMessage(18006),
		 PsConfig.getMessage(true,18000,"Maximum Principle"),
		 "vgp.discrete.maxPrinciple.PjMaxPrinciple"},
		{PsConfig.getMessage(18006),
		 PsConfig.getMessage(true,18000,"Point Set Smoothing"),
		 "vgp.discrete.pointCloud.PjPointCloud"},
		 
		// Surfaces and Minimal Surfaces
		{PsConfig.getMessage(18007),
		 PsConfig.getMessage(18021),
		 "vgp.tutor.parm.PjParmSurface"},
		{PsConfig.getMessage(18007),
		 PsConfig.getMessage(18018),
		 "vgp.surface.common.PjSurface"},
		{PsConfig.getMessage(18007),
		 PsConfig.getMessage(18047),
		 "vgp.surface.rotation.PjRotation"},
		{PsConfig.getMessage(18007),
		 PsConfig.getMessage(18019),
		 "vgp.minimal.catenoid.PjCatenoid"},
		{PsConfig.getMessage(18007),
		 PsConfig.getMessage(true,18000,"Discrete Helicoid"),
		 "vgp.minimal.helicoid.PjHelicoid"},
		{PsConfig.getMessage(18007),
		 PsConfig.getMessage(18020),
		 "vgp.minimal.weier.PjWeierstrass"},
		{PsConfig.getMessage(18007),
		 PsConfig.getMessage(18022),
		 "vgp.discrete.platonic.PjPlatonic"},
		{PsConfig.getMessage(18007),
		 PsConfig.getMessage(18046),
		 "vgp.surface.klein.PjKleinBottle"},
		{PsConfig.getMessage(18007),
		 PsConfig.getMessage(true,18000,"Kaleidocycle"),
		 "vgp.surface.kaleidoCycle.PjKaleidoCycle"},
		{PsConfig.getMessage(18007),
		 PsConfig.getMessage(true,18000,"Schwarz Lantern"),
		 "vgp.discrete.lantern.PjLantern"},
		{PsConfig.getMessage(18007),
		 PsConfig.getMessage(true,18000,"Level Set Surface"),
		 "vgp.volume.mc.PjMarchingCubes"},
		{PsConfig.getMessage(18007),
		 PsConfig.getMessage(true,18000,"Unfold Surfaces"),
		 "vgp.surface.unfold.PjUnfold"},

		// Tutor
		{PsConfig.getMessage(18008),
		 PsConfig.getMessage(true,18000,"My First Project"),
		 "vgp.tutor.firstProject.MyProject"},
		{PsConfig.getMessage(18008),
		 PsConfig.getMessage(true,18000,"Size of Edges Demo"),
		 "vgp.tutor.sizePolygon.PjSizePolygon"},
		{PsConfig.getMessage(18008),
		 PsConfig.getMessage(true,18000,"Size of Vertices Demo"),
		 "vgp.tutor.sizeVertex.PjSizeVertex"},
		{PsConfig.getMessage(18008),
		 PsConfig.getMessage(true,18000,"Polygon Set on Torus Demo"),
		 "vgp.tutor.polygonSet.PjPolygonSet"},
		{PsConfig.getMessage(18008),
		 PsConfig.getMessage(true,18000,"Slider Demo"),
		 "vgp.tutor.slider.PjSlider"},
		{PsConfig.getMessage(18008),
		 PsConfig.getMessage(true,18000,"Pick Event Demo"),
		 "vgp.tutor.pick.PjPickEvent"},
		{PsConfig.getMessage(18008),
		 PsConfig.getMessage(true,18000,"Abc File Loader Demo"),
		 "vgp.tutor.loader.PjLoader"},
		{PsConfig.getMessage(18008),
		 PsConfig.getMessage(true,18000,"Keyframe Animation Demo"),
		 "vgp.tutor.key.PjKeyframe"},
		{PsConfig.getMessage(18008),
		 PsConfig.getMessage(true,18000,"Texture Cube Demo"),
		 "vgp.tutor.texture.PjTextureCube"},
		{PsConfig.getMessage(18008),
		 PsConfig.getMessage(true,18000,"Textured Surface Demo"),
		 "vgp.tutor.texture.PjTexturedSurface"},
		{PsConfig.getMessage(18008),
		 PsConfig.getMessage(true,18000,"Image Source Demo"),
		 "vgp.imageSource.PjImageSource"},
		{PsConfig.getMessage(18008),
		 PsConfig.getMessage(true,18000,"Domain Coloring Demo"),
		 "vgp.imageSource.PjDomainImage"},
		{PsConfig.getMessage(18008),
		 PsConfig.getMessage(true,18000,"Linear Algebra Demo"),
		 "vgp.tutor.linear.PjLinear"},
		{PsConfig.getMessage(18008),
		 PsConfig.getMessage(true,18000,"Complex Function Demo"),
		 "vgp.tutor.complex.PjComplexFunction"},
		{PsConfig.getMessage(18008),
		 PsConfig.getMessage(true,18000,"Rivara Refinement Demo"),
		 "vgp.tutor.rivara.PjRivara"},
		{PsConfig.getMessage(18008),
		 PsConfig.getMessage(true,18000,"Scalar Field Demo"),
		 "vgp.tutor.height.PjHeight"},
		{PsConfig.getMessage(18008),
		 PsConfig.getMessage(true,18000,"Events for Stereo Demo"),
		 "vgp.tutor.eventCamera.PjEventCamera"},
		{PsConfig.getMessage(18008),
		 PsConfig.getMessage(true,18000,"4D Transformation Demo"),
		 "vgp.tutor.transform.PjTransform"},
		{PsConfig.getMessage(18008),
		 PsConfig.getMessage(true,18000,"Co-Gradient Field Demo"),
		 "vgp.tutor.vectorField.PjVectorField"},
		{PsConfig.getMessage(18008),
		 PsConfig.getMessage(true,18000,"Geodesic Flow Demo"),
		 "vgp.tutor.flows.PjGeodesicFlow"},
		{PsConfig.getMessage(18008),
		 PsConfig.getMessage(true,18000,"Seeds Particle Flow Demo"),
		 "vgp.tutor.flows.PjSeeds"},

		//Vector Fields
		{PsConfig.getMessage(18009),
		 PsConfig.getMessage(18034),
		 "vgp.vector.hodge.PjHodge"},
		{PsConfig.getMessage(18009),
		 PsConfig.getMessage(18035),
		 "vgp.vector.lic.PjLIC"},
		{PsConfig.getMessage(18009),
		 PsConfig.getMessage(true,18000,"Parallel Translation"),
		 "vgp.vector.translation.PjTranslation"},
		{PsConfig.getMessage(18009),
		 PsConfig.getMessage(true,18000,"Runge Kutta Integration"),
		 "vgp.vector.rungeKutta.PjRungeKutta"},
		{PsConfig.getMessage(18009),
		 PsConfig.getMessage(true,18000,"Geodesic Flow"),
		 "vgp.tutor.flows.PjGeodesicFlow"},
		{PsConfig.getMessage(18009),
		 PsConfig.getMessage(true,18000,"Seeds Particle Flow"),
		 "vgp.tutor.flows.PjSeeds"},
	};
	return PROJECTS;
} // end getDefaultProjects()

/**
* Return the default list of geometries.
*/	
private static String[][]	getDefaultGeometries() {
	final String GEOMETRIES[][] = {
		{PsConfig.getMessage(15046),
		 PsConfig.getMessage(15045),
		 "jv.geom.PgPointSet"},
		{PsConfig.getMessage(15038),
		 PsConfig.getMessage(15047),
		 "jv.geom.PgPolygon"},
		{PsConfig.getMessage(15038),
		 PsConfig.getMessage(15048),
		 "jv.geom.PgPolygonSet"},
		{PsConfig.getMessage(15038),
		 PsConfig.getMessage(true,15000,"Function Graph"),
		 "jvx.curve.PgFunction"},
		{PsConfig.getMessage(15038),
		 PsConfig.getMessage(15039),
		 "jvx.curve.PgParmCurve"},
		{PsConfig.getMessage(15040),
		 PsConfig.getMessage(15049),
		 "jv.geom.PgElementSet"},
		{PsConfig.getMessage(15040),
		 PsConfig.getMessage(15030),
		 "jvx.surface.PgDomain"},
		{PsConfig.getMessage(15040),
		 PsConfig.getMessage(15031),
		 "jvx.surface.PgGraph"},
		{PsConfig.getMessage(15040),
		 PsConfig.getMessage(15041),
		 "jvx.geom.PwPlatonic"},
		{PsConfig.getMessage(15040),
		 PsConfig.getMessage(15042),
		 "jvx.surface.PgParmSurface"},
		{PsConfig.getMessage(15040),
		 PsConfig.getMessage(15050),
		 "jvx.surface.PgGenusSurface"},
		{PsConfig.getMessage(15040),
		 PsConfig.getMessage(15028),
		 "jvx.surface.PgSurfaceOfRotation"},
		{PsConfig.getMessage(15040),
		 PsConfig.getMessage(true,18000,"Schwarz Lantern"),
		 "vgp.discrete.lantern.PgLantern"},
		{PsConfig.getMessage(15040),
		 PsConfig.getMessage(true,18000,"Discrete Catenoid"),
		 "vgp.minimal.catenoid.PgCatenoid"},
		{PsConfig.getMessage(15040),
		 PsConfig.getMessage(true,18000,"Discrete Helicoid"),
		 "vgp.minimal.helicoid.PgHelicoid"},
		{PsConfig.getMessage(15040),
		 PsConfig.getMessage(true,18000,"Klein Bottle"),
		 "vgp.surface.common.PgKleinBottle"},
		{PsConfig.getMessage(15040),
		 PsConfig.getMessage(true,18000,"Classic Surface"),
		 "vgp.surface.common.PwSurface"},
		{PsConfig.getMessage(true,15000,"Primitives"),
		 PsConfig.getMessage(true,15000,"Circle"),
		 "jvx.primitive.PgCircle"},
		{PsConfig.getMessage(true,15000,"Primitives"),
		 PsConfig.getMessage(true,15000,"CircleF"),
		 "jvx.primitive.PgCircleF"},
		{PsConfig.getMessage(true,15000,"Primitives"),
		 PsConfig.getMessage(true,15000,"Curve"),
		 "jvx.primitive.PgCurveF"},
		{PsConfig.getMessage(true,15000,"Primitives"),
		 PsConfig.getMessage(true,15000,"Graph"),
		 "jvx.primitive.PgGraphF"},
		{PsConfig.getMessage(true,15000,"Primitives"),
		 PsConfig.getMessage(true,15000,"Plot"),
		 "jvx.primitive.PgPlotF"},
		{PsConfig.getMessage(true,15000,"Primitives"),
		 PsConfig.getMessage(true,15000,"Point"),
		 "jvx.primitive.PgPointF"},
		{PsConfig.getMessage(true,15000,"Primitives"),
		 PsConfig.getMessage(true,15000,"Segment"),
		 "jvx.primitive.PgSegmentF"},
		{PsConfig.getMessage(true,15000,"Primitives"),
		 PsConfig.getMessage(true,15000,"Sphere"),
		 "jvx.primitive.PgSphere"},
	};
	return GEOMETRIES;
} // end getDefaultGeometries()



	/**
	* Vector of all registered menu.
	*/
	protected Vector m_menuBars = new Vector();

	/**
	* Popup dialog for viewer documentation and program description.
	*/
	protected transient Dialog m_help; 

	/**
	* Directory to use for serialization.
	*/
	protected String m_serialDirName = null;

	/**
	* Hashtable with the categories of geometries of display.
	*/
	protected Hashtable m_geometryCategory;

	/**
	* Hashtable with the name and class of geometries of display.
	*/
	protected Hashtable m_geometryClass;

	/**
	* Hashtable with the categories of the project names.
	*/
	protected Hashtable m_projectCategory;

	/**
	* Hashtable with the names and instances of all created projects.
	* It is a list of created projects, which maintain their state and which
	* may quickly be reselected.
	*/
	protected Hashtable m_projectList;

	/**
	* Hashtable with the names and class names of the project class.
	* This list should be known for all preselected projects in order to
	* quickly add new project instances.
	*/
	protected Hashtable m_projectClass;

	/**
	* Hashtable with the parameters, i.e. arguments of constructor, of all projects.
	*/
	protected Hashtable m_projectParms;

	/**
	* Currently selected project.
	*/
	protected PjProject m_currentProject;

	/**
	* Currently selected geometry.
	*/
	protected PgGeometryIf m_currentGeometry;

	/**
	* Which main panel is visible on the control panel.
	*/
	private int m_showPanel = 22;


	/**
	* Indicate whether a modeless dialog is activated.
	*/
	private boolean m_bShowingDialog = false;

	/**
	* Flag indicating if viewer already started.
	*/
	private boolean m_bStarted = false;

	/**
	* Flag whether jvx jar archive is available. 
	*/
	protected static boolean m_bHasArchiveJvx = false;


/**
* Constructor.
*/
public PvViewer() {
	this(null, null);
	m_bStarted = true; 
} // end of constructor

/**
* Constructor for viewer in application or applet mode.
* @param applet applet which implements viewer.
*/
public PvViewer( Applet applet, Frame frame ) {

	// Initialize configuration
	m_applet = applet;
	m_frame  = frame;
	PsConfig.init( applet, this, frame);

	String instBaseDir = getParameter( "jv-instDir");
	instBaseDir = PsUtil.assureFileSeparator( instBaseDir, true);
	if( !PuString.isEmpty( instBaseDir))
		PsConfig.setInstBase( instBaseDir);

	// Initialization
	m_jvRsrc = new PsJavaView();
	m_projectCategory	= new Hashtable();
	m_projectClass		= new Hashtable();
	m_projectList		= new Hashtable();
	m_projectParms		= new Hashtable();

	setName( PsConfig.getMessage( 12015)+" "+
			 PsConfig.getProgram());

	// Set default canvas size
	if( frame != null)
		PvDisplay.setDefaultSize( frame.getSize());
	else if( applet != null)
		PvDisplay.setDefaultSize( applet.getSize());
	if( PsDebug.isNotify())
		printParameter();

	// create vectors for display and frames
	m_displayVector	= new Vector();
	m_frameVector	= new Vector(); 
	m_frameTitle	= new Vector(); 

	init();
} // end of constructor

/**
* Initialization routine, to be called before a reuse of an old viewer instance.
* First, a possibly existing license file is read.
* Secondly, a possibly existing resource file is read.
* On failure of anyone, a default object is created.
*/
public void init() {
	super.init();
	if( m_displayVector != null && m_displayVector.size() > 0)
		m_displayVector.removeAllElements();
	if( m_frameVector != null && m_frameVector.size() > 0) {
		m_frameVector.removeAllElements();
		m_frameTitle.removeAllElements();
	}
										
	boolean		bArgInst = !PuString.isEmpty( 
									PsConfig.getInstBase());

	// check license.
	if( PsConfig.isApplication()) {
		PvDisplay.m_bLicenseChecked = true;
		PvDisplay.m_license = "license validation failed";

		// Otherwise create a new one.
		if( m_jvLic == null)
			m_jvLic = new PsLicense(); 		 

		String licFileName = getParameter( "jv-lic"); 
		if( licFileName == null)
			licFileName = "rsrc/jv-lic.lic";
		licFileName = PsUtil.assureFileSeparator( licFileName, false); 

		if( !PsUtil.isAbsolutePath( licFileName)) {
			// If Inst-Directory is defined, add it to the path.
			if( bArgInst)
				licFileName = PsConfig.getInstBase()+licFileName;
			else
				licFileName = PsConfig.getCodeBase()+licFileName;
		}
		PsJavaView.setFullFileName( 1, licFileName);
		try {
			File file = new File( licFileName);
			if( !file.exists()) {
				PsDebug.message("Missing: license file = "+licFileName, false);
				PsDebug.message("\tusing default license: type = evaluation, id = "+
														m_jvLic.getLicenseId(), false);
				PvDisplay.m_license = "missing license, cannot find = "+
														licFileName;
			} else {
				// check existence of license file
				PsDebug.message("Found: license file = "+licFileName, false);

				// try reading license file.
				if( !m_jvLic.read( licFileName)) {
					PsDebug.message("\tfailed reading license file = "+licFileName, false);
					PvDisplay.m_license = "void license file = "+
										licFileName; 
				}
				// verify license content
				String	id=m_jvLic.getLicenseId(), type=m_jvLic.getLicenseType();
				String	name = m_jvLic.getLicensee();
				Calendar	currDate = Calendar.getInstance(),
							expDate = Calendar.getInstance();
				boolean bValid=false, bExpired=true, bForever=false;
				if( id != null) {
					String	idBase = id.substring( 2);
					if( idBase != null) {
						// First convert the substring to a unique number ignoring the dots.
						String[] idBaseArr = PuString.splitString( idBase, '.');
						idBase = PuString.mergeStrings( idBaseArr, "");
						long intBase = Long.parseLong( idBase);
						if( id.startsWith("30")) {			// Till December 2003
							expDate.set( 2003, 11, 31, 23, 59, 59);
							bValid = true;
						} else if( id.startsWith("31")) {	// Till June 2004
							expDate.set( 2004, 5, 30, 23, 59, 59);
							bValid = (intBase/17)*17 == intBase; 
						} else if( id.startsWith("32")) {	// Till December 2004
							expDate.set( 2004, 11, 31, 23, 59, 59);
							bValid = (intBase/23)*23 == intBase; 
						} else if( id.startsWith("33")) {	// Till June 2005
							expDate.set( 2005, 5, 30, 23, 59, 59);
							bValid = (intBase/29)*29 == intBase; 
						} else if( id.startsWith("34")) {	// Till December 2005
							expDate.set( 2005, 11, 31, 23, 59, 59);
							bValid = (intBase/31)*31 == intBase; 
						} else if( id.startsWith("35")) {	// Till June 2006
							expDate.set( 2006, 5, 30, 23, 59, 59);
							bValid = (intBase/37)*37 == intBase; 
						} else if( id.startsWith("36")) {	// Till December 2006
							expDate.set( 2006, 11, 31, 23, 59, 59);
							bValid = (intBase/41)*41 == intBase; 
						} else if( id.startsWith("37")) {	// Till June 2007
							expDate.set( 2007, 5, 30, 23, 59, 59);
							bValid = (intBase/43)*43 == intBase; 
						} else if( id.startsWith("38")) {	// Till December 2007
							expDate.set( 2007, 11, 31, 23, 59, 59);
							bValid = (intBase/47)*47 == intBase; 
						} else if( id.startsWith("39")) {	// Till December 2008
							expDate.set( 2008, 11, 31, 23, 59, 59);
							bValid = (intBase/53)*53 == intBase; 
						} else if( id.startsWith("40")) {	// Till December 2009
							expDate.set( 2009, 11, 31, 23, 59, 59);
							bValid = (intBase/59)*59 == intBase; 
						} else if( id.startsWith("41")) {	// Till December 2010
							expDate.set( 2010, 11, 31, 23, 59, 59);
							bValid = (intBase/61)*61 == intBase; 
						} else if( id.startsWith("42")) {	// Till December 2011
							expDate.set( 2011, 11, 31, 23, 59, 59);
							bValid = (intBase/67)*67 == intBase; 
						} else if( id.startsWith("43")) {	// Till December 2012
							expDate.set( 2012, 11, 31, 23, 59, 59);
							bValid = (intBase/71)*71 == intBase; 
						} else if( id.startsWith("44")) {	// Till December 2013
							expDate.set( 2013, 11, 31, 23, 59, 59);
							bValid = (intBase/73)*73 == intBase; 
						} else if( id.startsWith("45")) {	// Till December 2014
							expDate.set( 2014, 11, 31, 23, 59, 59);
							bValid = (intBase/79)*79 == intBase; 
						} else if( id.startsWith("46")) {	// Till December 2015
							expDate.set( 2015, 11, 31, 23, 59, 59);
							bValid = (intBase/83)*83 == intBase; 
						} else if( id.startsWith("48")) {	// Till December 2016
							expDate.set( 2016, 11, 31, 23, 59, 59);
							bValid = (intBase/89)*89 == intBase; 
						} else if( id.startsWith("49")) {	// Till December 2017
							expDate.set( 2017, 11, 31, 23, 59, 59);
							bValid = (intBase/97)*97 == intBase; 
						} else if( id.startsWith("50")) {	// Till December 2018
							expDate.set( 2018, 11, 31, 23, 59, 59);
							bValid = (intBase/101)*101 == intBase; 
						} else if( id.startsWith("51")) {	// Till December 2019
							expDate.set( 2019, 11, 31, 23, 59, 59);
							bValid = (intBase/103)*103 == intBase; 
						} else if( id.startsWith("52")) {	// Till December 2020
							expDate.set( 2020, 11, 31, 23, 59, 59);
							bValid = (intBase/107)*107 == intBase; 
						} else if( id.startsWith("53")) {	// Till December 2021
							expDate.set( 2021, 11, 31, 23, 59, 59);
							bValid = (intBase/109)*109 == intBase; 
						} else if( id.startsWith("54")) {	// Till December 2022
							expDate.set( 2022, 11, 31, 23, 59, 59);
							bValid = (intBase/113)*113 == intBase;
						} else if( id.startsWith("55")) {	// Till December 2023
							expDate.set( 2023, 11, 31, 23, 59, 59);
							bValid = (intBase/127)*127 == intBase;
						} else if( id.startsWith("56")) {	// Till December 2024
							expDate.set( 2024, 11, 31, 23, 59, 59);
							bValid = (intBase/131)*131 == intBase;
						} else if( id.startsWith("57")) {	// Till December 2025
							expDate.set( 2025, 11, 31, 23, 59, 59);
							bValid = (intBase/137)*137 == intBase;
						} else if( id.startsWith("58")) {	// Till December 2026
							expDate.set( 2026, 11, 31, 23, 59, 59);
							bValid = (intBase/139)*139 == intBase;
						} else if( id.startsWith("59")) {	// Till December 2027
							expDate.set( 2027, 11, 31, 23, 59, 59);
							bValid = (intBase/149)*149 == intBase;
						} else if( id.startsWith("60")) {	// Till December 2028
							expDate.set( 2028, 11, 31, 23, 59, 59);
							bValid = (intBase/151)*151 == intBase;
						} else if( id.startsWith("61")) {	// Lifetime
							bValid = (intBase/17)*17 == intBase;
							bForever = true;
						} else if( id.startsWith("62")) {	// Lifetime
							bValid = (intBase/23)*23 == intBase;
							bForever = true;
						} else if( id.startsWith("63")) {	// Lifetime
							bValid = (intBase/29)*29 == intBase;
							bForever = true;
						} else if( id.startsWith("64")) {	// Lifetime
							bValid = (intBase/31)*31 == intBase;
							bForever = true;
						}
						// Special id which never expires.
						if ( id.startsWith("4711")) {
							bValid = true;
							bExpired = false;
						} else if ( bValid) {
							if( bForever)
								bExpired = false;
							else
								bExpired = currDate.after( expDate);
						}
					}
				}
				// license content NOT VALID.
				if( !bValid) {
					PsDebug.message("\t!!! Void license, id = "+id, true);
					PvDisplay.m_license = "void license id = "+
											id;
				}
				// Valid license, but expired. 
				else if( bExpired) {
					PsDebug.message("\t!!! Expired license, id = "+id, true);
					String	exp;
					exp=String.valueOf(expDate.get(Calendar.YEAR))+"-"+
						String.valueOf(expDate.get(Calendar.MONTH)+1)+"-"+
						String.valueOf(expDate.get(Calendar.DAY_OF_MONTH));
					PsDebug.message("\t!!! Expiration date = "+exp, true);
					PvDisplay.m_license = 
						"expired license, date = "+exp;
				}
				// Valid yet to expire license.
				else {
					PsDebug.message("\tlicensed to "+name, false);
					PsDebug.message("\ttype = "+type+", id = "+id, false);
					PvDisplay.m_license = null;
				}
			}
		} catch( SecurityException e) {}
	}

	// Retrieve information from resource file.
	String rsrcFileName = getParameter( "jv-rsrc");
	rsrcFileName = PsUtil.assureFileSeparator( rsrcFileName, false);
	boolean bArgRsrc = (rsrcFileName != null);
	if( PsConfig.isApplication() && !bArgRsrc)
		rsrcFileName = "rsrc"+PsConfig.getFileSeparator()+"jv-rsrc.jvr";
	// Maybe a resource file is used which is stored on disk without jar archive.
	if( rsrcFileName != null) {
		if( !PsUtil.isAbsolutePath( rsrcFileName)) {
			// If Inst-Directory is defined, add it to the path.
			if( bArgInst)
				rsrcFileName = PsConfig.getInstBase()+rsrcFileName; 
			else
				rsrcFileName = PsConfig.getCodeBase()+rsrcFileName; 
		}
		PsJavaView.setFullFileName( 2, rsrcFileName);
		if ( PsJavaView.read( rsrcFileName)) {
			PsDebug.message( "Found: resource file = " + rsrcFileName, false);
			PvDisplay.setEnabledFastClipping( PsJavaView.m_bFastClipping);
		} else if ( bArgRsrc) {
			PsDebug.message( "Failed: loading resource file = " + rsrcFileName, true);
		}
	}

	// Take author info from license if not available from resource file.
	if ( PsConfig.isApplication()) {
		if ( (PsJavaView.getAuthorInfo() != null)&&
			 (PsJavaView.getAuthorInfo().getNumAuthors() != 0)  )
			PsDebug.message( "\tRetrieved author information from resource file.", false);
		else {
			PsAuthorInfo authorInfo = PsLicense.getAuthorInfo();
			if ( authorInfo != null) {
				PsDebug.message( "\tRetrieving author information from license file.", false);
				PsJavaView.setAuthorInfo( authorInfo);
			}
		}
	}

	// Check if console panel usability is suppressed.
	if( "Hide".equalsIgnoreCase( getParameter( "Console.usable")))
		PsJavaView.m_bConsoleUsable = false;

	// Check if control panel usability is suppressed.
	if( "Hide".equalsIgnoreCase( getParameter( "Control.usable")))
		PsJavaView.m_bControlUsable = false;

	// Open console panel if requested.
	if ("Show".equalsIgnoreCase(getParameter("Console"))) {
		showDialog(35);
	}

	// Add frames to list.
	// Add toolbar and statusbar if in application mode.
	if( m_frame != null) {
		// Set icon image of viewer.
		Image img = PsImage.getImageResource(
								PsConfig.getImageIcon());
		if (img != null)
			m_frame.setIconImage(img);

		// Set menu and toolbar.
		String parmMenuBar = getParameter( "menuBar");		
		if (parmMenuBar == null || !parmMenuBar.equalsIgnoreCase("hide"))
			m_frame.setMenuBar( newMenuBar(m_frame));

		String parmToolBar = getParameter( "toolBar");		
		if( parmToolBar == null || !parmToolBar.equalsIgnoreCase( "hide")) {
			PsToolbar toolBar = newToolbar( m_frame);
			if( toolBar != null)
				m_frame.add( toolBar, "North");
		}

		String parmStatus = getParameter( "statusBar");		
		if( parmStatus == null || !parmStatus.equalsIgnoreCase( "hide"))
			m_frame.add( PsDebug.getStatusPanel(), "South");
	}
	if (m_frame != null)
		addFrame(m_frame);

	// Empty previous definitions.
	if( m_geometryCategory != null) m_geometryCategory.clear();
	if( m_geometryClass != null) m_geometryClass.clear();
	if( m_projectCategory != null) m_projectCategory.clear();
	if( m_projectClass != null) m_projectClass.clear();
	if( m_projectList != null) m_projectList.clear();
	if( m_projectParms != null) m_projectParms.clear();

	// Add stock of default projects.
	if( PsConfig.hasArchive( 2)) {
		String menuNew = getParameter( "menu-new-project");
		final String PROJECTS[][] = getDefaultProjects();
		// If projects are defined, and if either disk version or 
		// menu is allowed, add projects to viewer. 
		if( PROJECTS != null &&
			(PsConfig.isApplication() || 
			 (menuNew != null && menuNew.equalsIgnoreCase("enable")))) {
			for( int i=0; i<PROJECTS.length; i++) {
				addProject( PROJECTS[i][0], PROJECTS[i][1], PROJECTS[i][2], null);
			}
		}
	}

	// Add stock of default geometries.
	final String GEOMETRIES[][] = getDefaultGeometries();
	if (GEOMETRIES != null) {
		boolean bHasJVX = PsConfig.hasArchive( 1);
		for (int i = 0; i < GEOMETRIES.length; i++) {
			if (bHasJVX || !GEOMETRIES[i][2].startsWith("jvx."))
				addGeometry(GEOMETRIES[i][0], GEOMETRIES[i][1], GEOMETRIES[i][2]);
		}
	}
} // end init()

	/**
	* Return the applet if running in applet mode.
	* @return applet instance of viewer.
	*/
	public Applet getApplet() {
		return m_applet;
	}

	/**
	* Return the frame if running in application mode.
	* @return application frame instance of viewer.
	*/
	public Frame getFrame() {
		return m_frame;
	}

	/**
	* Returns the value of the named parameter in the HTML tag.
	* For parameters occuring in applet and performing within the Java
	* language, the generic mechanism of applet parameters must be used.
	* However, many parameters control peripheral stuff such as frames,
	* panels or dialogs, which are far outside the applet and the Java
	* language. Those require another way of handling. Instead of
	* scanning for parameters in the HTML page, the viewer scans for
	* parameters in the startup arguments. The later is needed for 
	* starting an application. The former is needed for viewing applets
	* and for transferring such perferences into an HTML page. 
	* <br>Note that the parameter is always converted to lowercase.
	*
	* @param	parmLabel 	a String specifying the name of the parameter.
	* @return	a String containing the value of the named parameter, or null.
	*/
	public String getParameter( String parmLabel) {
		parmLabel = parmLabel.toLowerCase();
		if( m_parm == null && m_applet != null) {
			m_parm = m_applet.getParameterInfo();
			if( m_parm != null) {
				for( int i=0; i<m_parm.length; i++) 
					m_parm[i][0] = m_parm[i][0].toLowerCase();
				// Override default values with values from the HTML page or command line.
				if( !PsConfig.isApplication()) {
					for( int i = 0; i < m_parm.length; i++) {
						String tmp = m_applet.getParameter( m_parm[i][0]);
						if( tmp != null) {
							m_parm[i][2] = tmp;
						}
					}
				} else {
					for( int i = 0; i < m_parm.length; i++) {
						String tmp = System.getProperty( m_parm[i][0]);
						if( tmp != null) {
							m_parm[i][2] = tmp;
						}
					}
				}
			} // end m_parm != null
		} // end applet parameters

		// If parameters were also defined in the current project.
		if( m_parm == null && m_currentProject != null) {
			m_parm = m_currentProject.getParameterInfo();
			if( m_parm != null) {
				for( int i = 0; i < m_parm.length; i++) 
					m_parm[i][0] = m_parm[i][0].toLowerCase();
				// Override default values with values from the HTML page or command line.
				if( !PsConfig.isApplication()) {
					for( int i = 0; i < m_parm.length; i++) {
						String tmp = m_applet.getParameter( m_parm[i][0]);
						if( tmp != null) {
							m_parm[i][2] = tmp;
						}
					}
				} else {
					for( int i = 0; i < m_parm.length; i++) {
						String tmp = System.getProperty( m_parm[i][0]);
						if( tmp != null) {
							m_parm[i][2] = tmp;
						}
					}
				}
			} // end m_parm != null
		} // end project parameters

		if( m_parm != null) {
			for( int i=0; i<m_parm.length; i++) {
				if( m_parm[i][0].equalsIgnoreCase( parmLabel)) {
					// Found parameter in applet info.
					return m_parm[i][2].trim();
				}
			}
		}
		PsDebug.notify( "parameter = "+parmLabel+" not in applet info");
		if( !PsConfig.isApplication() && m_applet != null) { // JavaView viewer in HTML page
			String tmp = m_applet.getParameter( parmLabel);
			if( tmp != null) {
				PsDebug.notify(	"Parameter = "+parmLabel+
								", Value = "+tmp+
								" found in HTML page");
				return tmp;
			}
		}
		if( PsConfig.isApplication()) { // JavaView viewer as stand alone application
			String tmp = System.getProperty(	parmLabel);
			if( tmp != null) {
				if( tmp.startsWith( "\"")) tmp = tmp.substring( 1);
				if( tmp.endsWith( "\"")) tmp = tmp.substring( 0, tmp.length()-1);
				PsDebug.notify(	"Parameter = "+parmLabel+
								", Value = "+tmp+
								" found in argument list");
				return tmp;
			}
		}
		PsDebug.notify( "missing parameter = "+parmLabel);
		return null;
	} // end of getParameter()

	/**
	* Prints all parameters from applet info.
	*/
	public void printParameter() {
		if( m_parm == null) getParameter( "Nothing");
		if(  m_parm == null) {
			PsDebug.message("empty parameter list.");
			return;
		}
		PsDebug.message("parameter list:");
		for( int i=0; i<m_parm.length; i++)
			PsDebug.message("\t Parameter = "+m_parm[i][0]+
							", Value = "+getParameter( m_parm[i][0]));
	} // end of printParameter()

	/**
	* Add geometry class to list of geometries.
	* Is intented to be used when classes are preallocated.
	* Allow to quickly add new geometry instances based on the choosed
	* classes.
	* @param category of geometry
	* @param name of geometry
	* @param className name of geometry class including package name.
	*/
	public boolean addGeometry( String category, String name, String className) {
		if( name == null || className == null) {
			PsDebug.warning( "missing name or class"); 
			return false;
		}
		if( m_geometryCategory == null)
			m_geometryCategory = new Hashtable();
		if( m_geometryClass == null)
			m_geometryClass = new Hashtable();
		if( m_geometryClass.containsKey( name)) {
			PsDebug.warning("geometry name already exists, name = "+name+
							"\n\texisting name belong to class = "+
							(String)m_geometryClass.get( name));
			return false;
		}
		if( category == null) category = "Default";
		m_geometryCategory.put( name, category);
		m_geometryClass.put( name, className);
		return true;
	} // end addGeometry()

	/**
	* Method for creating a geometry object.
	* @param name name of geometry in list.
	*/
	public PgGeometryIf getGeometry( String name) {
		PgGeometryIf geometry = null;
		String className = (String)m_geometryClass.get( name);
		if( className == null) {
			PsDebug.warning(
				"missing class, could not create instance of "+name);
			return null;
		} else if( className.startsWith( "jvx.")) {
			// Verify that class available in archive.
			if( !PsConfig.hasArchive( 1)) {
				PsDebug.warning( "missing archive jvx.jar, "+
							"could not create instance of class = "+ 
							className);
				return null;
			}
		}
		if( className.startsWith( "jvx.geom.PwPlatonic") ||
			className.startsWith( "vgp.surface.common.PwSurface")) {
			PjWorkshopIf ws = (PjWorkshopIf) PsUtil.newInstance( className);
			if( ws != null) {
				ws.setDisplay( m_display);
				geometry = ws.getGeometry();
				PsDialog dialog = (PsDialog) PsUtil.newInstance( 
						"jvx.project.PjWorkshop_Dialog");
				if( dialog != null) {
					dialog.addActionListener( this);
					dialog.setParent( ws);
					dialog.update( ws);
					dialog.setVisible( true);
				}
				wsDialog = dialog;
				wsGeometry = geometry;
			}
		} else {
			// Create geometry.		
			geometry = (PgGeometryIf) PsUtil.newInstance( className);
			if( geometry != null)
				geometry.setName( name+"["+PsObject.getNumObjects()+"]"); 
		}
		if( geometry == null) {
			PsDebug.warning( 
				"could not create instance of class = "+className);
			return null;
		}
		return geometry;
	}

private PsDialog wsDialog = null;
private PgGeometryIf wsGeometry = null;

/**
* Action listener handles toolbar and other actions events.
* @param event describing action.
*/
public void actionPerformed( ActionEvent event) {
	Object source = event.getSource();
	if( source != null) {
		if( source == wsDialog) {
			if( event.getID() == 1 && m_display != null && wsGeometry != null) {
				m_display.removeGeometry( wsGeometry);
				m_display.update( m_display);
			}
			wsDialog = null;
			wsGeometry = null;
		} else if( source instanceof PsToolbarItem) {
			int id = event.getID();
			if( m_display != null) {
				boolean bDisplayEvent = true;
				// Toolbar items selecting the major mode of the display.
				switch( id) {
					case 23:
						m_display.setMajorMode( 0);
						break;
					case 24:
						m_display.setMajorMode( 1);
						break;
					case 25:
						m_display.setMajorMode( 2);
						break;
					case 26:
						m_display.setMajorMode( 3);
						break;
					case 27:
						m_display.setMajorMode( 4);
						break;
					case 28:
						m_display.setMajorMode( 5);
						break;
					case 29:
						m_display.setMajorMode( 6);
						break;
					case 32:
						m_display.showGrid( !m_display.isShowingGrid());
						break;
					default: bDisplayEvent = false;
				}

				if( bDisplayEvent) {
					( (Component)m_display).requestFocus();
					return;
				}
			} // end m_display != null

			// Other toolbar items are mapped to key shortcuts.
			switch( id) {
				case 0:
					performKeyPressed( KeyEvent.VK_N);
					break;
				case 1:
					performKeyPressed( KeyEvent.VK_O);
					break;
				case 3:
					performKeyPressed( KeyEvent.VK_S);
					break;
				case 4:
					performKeyPressed( KeyEvent.VK_R);
					break;
				case 5:
					performKeyPressed( KeyEvent.VK_U);
					break;
				case 6:
					performKeyPressed( KeyEvent.VK_P);
					break;
				case 7:
					performKeyPressed( KeyEvent.VK_H);
					break;
				case 9:
					performKeyPressed( KeyEvent.VK_J);
					break;
				case 10:
					performKeyPressed( KeyEvent.VK_F);
					break;
				case 11:
					performKeyPressed( KeyEvent.VK_I);
					break;
				case 12:
					performKeyPressed( KeyEvent.VK_M);
					break;
				case 13:
					performKeyPressed( KeyEvent.VK_B);
					break;
				case 14:
					performKeyPressed( KeyEvent.VK_T);
					break;
				case 15:
					performKeyPressed( KeyEvent.VK_E);
					break;
				case 16:
					performKeyPressed( KeyEvent.VK_X);
					break;
				case 20:
					performKeyPressed( KeyEvent.VK_L);
					break;
				case 21:
					performKeyPressed( KeyEvent.VK_G);
					break;
				case 22:
					performKeyPressed( KeyEvent.VK_D);
					break;
				case 38:
					performKeyPressed( KeyEvent.VK_A);
					break;
				case 44:
					showDialog( 30);
					break;
				case 45:
					showDialog( 36);
					break;
				case 61:
					performKeyPressed( KeyEvent.VK_K);
					break;
				default:
					break;
			} // end switch id
		} // end is ToolBarItem
	} // end source != null
} // end actionPerformed()

/**
* Add projects from sequence of program parameters.
* Each projects get its name, package and class and parameters
* defined via the program paramter.
*/
public void addProjects () {
	String proj;
	int cnt = 1;
	while( (proj = getParameter( "Project"+cnt)) != null) {
		cnt++;
		StringTokenizer parser = new StringTokenizer( proj, ";");
		int numOfParms = parser.countTokens() -2;
		String[] pParm = new String[numOfParms];

		String pTitle = parser.nextToken();	// Project name
		pTitle = pTitle.trim();
		String pClass = parser.nextToken();	// Project class incl. package
		pClass = pClass.trim();
		for( int i=0; i<numOfParms; i++) {	// Project arguments of constructor
			pParm[i] = parser.nextToken(); 
			pParm[i] = pParm[i].trim();
		}
		addProject( pTitle, pClass, pParm);
		PsDebug.notify("found project"+cnt+" = "+pTitle+"; "+pClass);
	}
	// If desired, select the project defined by the name passed as parameter.
	if( (proj = getParameter( "Select")) != null) {
		PsDebug.notify("select project"+proj);
		selectProject( proj);
	}
} // end of addProject( List of projects)

/**
* Add project to list of projects.
* Is intented to be used when classes are preallocated.
* Allows to quickly add new project instances based on the choosed
* classes.
* @param category of project
* @param name of project
* @param className name of project class including package name.
* @param parmList list of parameters for constructor of project class.
*/
public boolean addProject(String category, String name, String className, String[] parmList) {
	if( name == null || className == null) {
		PsDebug.warning( "missing name or class"); 
		return false;
	}
	if( m_projectClass.containsKey( name)) {
		PsDebug.warning("project name already exists, name = "+name+
						"\n\texisting name belong to class = "+
						(String)m_projectClass.get( name));
		return false;
	}
	if( category == null) category = "Default";
	m_projectCategory.put( name, category);
	m_projectClass.put( name, className);
	setEnabledMenu( 100, true);
	if( parmList != null)
		m_projectParms.put( name, parmList);
	return true;
} // end of addProject( className)

/**
* Add project to list of projects.
* Is intented to be used when classes are preallocated.
* Allows to quickly add new project instances based on the choosed
* classes.
* @param name of project
* @param className of project
* @param parmList list of parameters for constructor of project class.
*/
public boolean addProject( String name, String className, String[] parmList) {
	return addProject( null, name, className, parmList);
} // end of addProject( className)

/**
* Add project to list of project instances.
* If the project exists already, nothing happens.
* The specified project will not be selected or started.
* @param prj instance of project class instance.
*/
public boolean addProject( PjProject prj) {
	if( prj == null) {
		PsDebug.warning( "missing project");
		return false;
	}
	String name = prj.getName();
	if( name == null) {
		PsDebug.warning( "missing project name");
		return false;
	}
	if( !hasProject( name) && !m_projectList.contains( prj)) {
		m_projectList.put( name, prj);
		prj.setViewer( this);
		return true;
	}
	PsDebug.warning( "project already available"+
					 ", use selectProject, name = "+name);
	return false;
} // end of addProject()

/**
* Verify existence of project with specified name in list of projects.
* @param name of project.
*/
public boolean hasProject( String name) {
	return m_projectList.containsKey( name);
} // end of hasProject()

/**
* Return currently selected project.
* return current project 
*/
public PjProject getCurrentProject() {
	return m_currentProject;
} // end of getProject()
 
/**
* Return the project with the specified name.
* If the project is not yet existent, then a new one is added to the list.
* Unless the project is not selected with selectProject(), it is not initialised
* and started.
* @param name name of project.
* return project instance if specified project exists or null otherwise. 
*/
public PjProject getProject( String name) {
	PjProject project = (PjProject)m_projectList.get( name);
	if( project == null) {
		String className = (String)m_projectClass.get( name);
		if( className != null) {
			project = (PjProject) PsUtil.newInstance( className);	
		} 
		if( project == null) {
			PsDebug.warning(	"could not create instance of "+
								name+" ("+className+")", this); 
			return null;
		}
		project.setViewer( this);
		m_projectList.put( name, project);
	}
	return project;
} // end of getProject()
 
/**
* Get annotated list of all registered project classes.
* The keys are the project names and the associated values are the
* class names.
* return hashtable of project classes
*/
public Hashtable getProjectClasses() {
	return m_projectClass;
} // end of getProjectClasses()

/**
* Get annotated list of all created project instances.
* You may obtain all initiated projects with this call.
* The keys are the project names and the associated values are the
* project instances.
* return hashtable of project instances
*/
public Hashtable getProjectInstances() {
	return m_projectList;
} // end of getProjectInstances()

/**
* Remove named project from viewer.
* This implies to retrieve it from project table and to
* remove its panels. If removed project is actually running, it is stopped. 
* @param	aName name of project for removing.
*/
public boolean removeProject( String aName) {
	if( aName == null) {
		PsDebug.warning( "missing project name");
		return false;
	}
	if( m_currentProject == null) {
		PsDebug.notify( "empty current project");
		return false;
	}
	PjProject proj = getProject( aName);
	if( proj == null) {
		PsDebug.warning( "missing project = "+aName);
		return false;
	}
	return removeProject( proj);

} // end of removeProject()

/**
* Remove specified project from viewer.
* This implies to retrieve it from project table and to
* remove its panels. If removed project is actually running, it is stopped. 
* @param	proj project for removing.
*/
public boolean removeProject( PjProject proj) {
	if( proj == null) 
		return true;
	if( m_currentProject == proj) {
		m_currentProject.stop();

		// destroy Panel
		Panel projPanel = null;
		if( m_control != null)
			projPanel = m_control.releasePanel( 10);
		if( m_applet != null && projPanel != null) {
			m_applet.remove( projPanel);
			m_applet.validate();
		}
		if( m_control != null)
			m_control.setProject( null);
		m_currentProject = null;
		setEnabledMenu( 21, false);
		setEnabledMenu( 40, false);
	}

	if(  m_projectList.contains( proj)) {
		// remove project 
		Enumeration key = m_projectList.keys();
		while( key.hasMoreElements()) {
			String name = (String)key.nextElement();
			if( m_projectList.get( name) == proj) {
				m_projectList.remove( name);
				return true;
			}
		}
	}
	return true;
} // end of removeProject()

/**
* Select specified project instance for running.
* If another project was currently selected, it is unselected and stopped. 
* The newly specified project is started if the viewer has been started.
* @param prj instance of project class instance to be selected.
*/
public boolean selectProject( PjProject prj) {
	if( prj == null) {
		PsDebug.warning( "missing project");
		return false;
	}
	if( !m_projectList.contains( prj)) {
		PsDebug.warning( "project not available in viewer"+
						 ", must be added before selecting.");
		return false;
	}
	if( m_currentProject != null)  {
		if( m_currentProject == prj)
			return true; // project already selected
		// destroy previous project
		m_currentProject.stop();

		// destroy panel created for project
		Panel projPanel = null;
		if( m_control != null)
			projPanel = m_control.releasePanel( 10);
		if( m_applet != null && projPanel != null) {
			m_applet.remove( projPanel);
			m_applet.validate();
		}
	}
	// select new project
	m_currentProject = prj;
	m_currentProject.setParent( this);
	if( m_display != null) {
		if( m_currentProject.hasDisplay( m_display))
			m_currentProject.selectDisplay( m_display);
		else
			m_currentProject.setDisplay( m_display);		
	}
	if( m_control != null)
		m_control.setProject( m_currentProject);

	if ( m_bStarted)
		m_currentProject.start();

	setEnabledMenu( 21, true);
	setEnabledMenu(	40, 
					m_currentProject.hasAnimation());

	return true;

} // end of selectProject()

/**
* Change current project to named project.
* This method is not possible before the viewer is initialized, i.e. the
* render context must be up and running.
* If the project is not yet existent, then a new one is created and
* added to the list of projects of the viewer.
* @param aName name of project to be selected.
* @return flag indicating whether operation accomplished.
*/
public boolean selectProject( String aName) {
	if( aName == null) {
		PsDebug.warning( "missing project name");
		return false;
	}
	if( m_currentProject != null) {
		if( aName.equals( m_currentProject.getName()))
			return true; // project already selected
		// destroy previous project
		m_currentProject.stop();
	}
	PjProject newProject = (PjProject)getProject( aName); 
	// project could not be created, error message occured in getProject().
	if( newProject == null) {
		PsDebug.error(	"could not find project "+aName,
						this); 
		return false;
	}
	// select requested project
	if( m_applet != null && m_applet.getParameterInfo() != null)
		newProject.setParameterInfo( 
				m_applet.getParameterInfo());
	// Parameter info of project is also needed for getParameter()
	m_parm = newProject.getParameterInfo();
	selectProject( newProject);
	return true;
} // end of selectProject()

/**
* Return currently selected geometry.
* @return current geometry.
*/
public PgGeometryIf getGeometry() {
	return m_currentGeometry;
} // end of getGeometry()

/**
* Set selected top level geometry for current project.
* Lower level geometries must be selected with the geometry control.
* @param geom geometry to be setteded.
*/
public void setGeometry( PgGeometryIf geom) {
	if( geom == null)
		PsDebug.notify( "setting null geometry.");
	// transmit the geometry to geometry panel
	if( m_control != null)
		m_control.setGeometry( geom); 
	if( geom == null) {
		setEnabledMenu( 3, false);
		setEnabledMenu( 22, false);
		if( m_currentProject == null)
			setEnabledMenu( 40, false);
		m_currentGeometry = null;
		return;
	}
	if( m_currentGeometry == geom)
		return;
	m_currentGeometry = geom;
	setEnabledMenu( 3, true);
	setEnabledMenu( 22, true);
	setEnabledMenu(
		220, 
		m_currentGeometry.isConfigurable( 4));
	setEnabledMenu(
		221, 
		m_currentGeometry.isConfigurable( 5));
	setEnabledMenu(
		222, 
		m_currentGeometry.isConfigurable( 6));
	setEnabledMenu(
		223, 
		m_currentGeometry.isConfigurable( 7));
	setEnabledMenu(
		224, 
		m_currentGeometry.isConfigurable( 8));
	setEnabledMenu(
		225, 
		m_currentGeometry.isConfigurable( 9));
	setEnabledMenu(
		226, 
		m_currentGeometry.isConfigurable( 10));
} // end of setGeometry()

/**
* Get control component which combines visualization panels.
* This control determines the current mode of the geometry of project.
* The control panel should be rather juxtaposed to the frame which uses 
* it. So both of them may only be seen individually. A good way is to place 
* them side by side using a BorderLayout().
*/
private PvControl getControl() {
	if( !PsJavaView.m_bControlUsable)
		return null;
	if( m_control != null) {
		m_control.setGeometry( m_currentGeometry);
		m_control.setDisplay( m_display);
		m_control.setProject( m_currentProject);
		return m_control;
	}
	m_control = new PvControl( this);
	if( m_control == null) {
		PsDebug.error("missing control panel", this);
		return null;
	}
	if( !PsConfig.hasArchive( 1))
		setEnabledMenu( 15, false);
	addFrame( m_control);
	if( m_currentGeometry == null) {
		if( m_display != null) {
			PsDebug.notify( "missing geometry, registered from display.");
			setGeometry( m_display.getSelectedGeometry());
		}
	}
	m_control.setGeometry( m_currentGeometry);
	m_control.setDisplay( m_display);
	m_control.setProject( m_currentProject);
	// Show selected panel in panel dialog.
	if( m_showPanel != -1)
		m_control.showPanel( m_showPanel);
	return m_control;
} // end of getControl()

/**
* Removes the controler panel.
*/
private void removeControl() {
	m_control.setVisible( false);
	m_control.setGeometry( null);
	m_control.setProject( null);
	m_control.setDisplay( null);
	removeFrame( m_control);
	m_control.dispose();
	m_control = null;
} // end of removeControl()

/**
* Receives update events.
* Events of the current project are accepted, all others are passed
* to the superclass.
* @param object object which sent the event.
* @return true if event successfully processed.
*/
public boolean update( Object object) {
	PsDebug.notify("called");
	if( object == m_currentProject) {
		PsDebug.notify("event = m_currentProjec): called");
		return true;
	}
	return super.update( object);
} // end of update()

/**
* Show specified dialog.
* @param aDialog identifier of dialog.
* @return true if the dialog has been handled successfully.
*/
public boolean showDialog( int aDialog) {
	String fileName = null, ext = null;
	PgFileDialog fd = null;
	PsAnimation anim = null;
	// For dialog initialization
	int[] aboutSize		= PsJavaView.getWindowSize( 2);
	int[] controlSize	= PsJavaView.getWindowSize( 1);
	int[] consoleSize	= PsJavaView.getWindowSize( 4);
	int[] newProjectSize= PsJavaView.getWindowSize( 6);
	Point pos;
	// Get correct monitor scaled value of current size of control position.
	// Control coordinates are in pixel and referenced with respect to application.
	if( m_control != null && m_control.isShowing()) {
		pos = m_control.getLocation();
		controlSize[0] = pos.x/PsConfig.getMonitorScale();
		controlSize[1] = pos.y/PsConfig.getMonitorScale();
		Dimension size = m_control.getSize();
		controlSize[2] = size.width/PsConfig.getMonitorScale();
		controlSize[3] = size.height/PsConfig.getMonitorScale();
	} else {
		pos = new Point( controlSize[0], controlSize[1]);
	}

	m_bShowingDialog = true;

	switch( aDialog) {

		// License Info Dialog
		case 29: 
			if( m_jvLic == null)
				m_jvLic = new PsLicense(); 
			m_jvLic.showInfoPanel();
			break;

		// Resource File Info Dialog
		case 30: 
			PsJavaView_IP javaview_IP = 
				(PsJavaView_IP) m_jvRsrc.getInfoPanel();
			javaview_IP.setParent( m_jvRsrc);
			javaview_IP.update( m_jvRsrc);
			PsDialog dlgRsrc = new PsDialog( 
					PsConfig.getFrame(),
					javaview_IP.getDialogTitle(), true);
			dlgRsrc.addActionListener( javaview_IP);
			dlgRsrc.setLayout( new BorderLayout());
			dlgRsrc.add( javaview_IP, "Center");
			dlgRsrc.add( dlgRsrc.getBottomButtons( javaview_IP.getDialogButtons()),
						 "South");
			dlgRsrc.setLocation( pos.x + controlSize[0] + 20,
								 pos.y + controlSize[1] + 20);
			dlgRsrc.setSize( javaview_IP.getDialogSize());
			dlgRsrc.validate();
			dlgRsrc.setVisible( true);
			break;

		// About Dialog
		case 31: 
			Dialog about = getAboutDialog();
			about.setLocation( 
					pos.x + aboutSize[0], pos.y + aboutSize[1]); 
			about.setSize( aboutSize[2], aboutSize[3]);
			about.validate();
			about.setModal( true);
			about.setVisible( true);
			break;

		// Java Applet Info Dialog
		case 32:
			Dialog aboutApplet = getAboutAppletDialog();
			aboutApplet.setLocation( 
					pos.x + aboutSize[0] + 20, pos.y + aboutSize[1] + 20); 
			aboutApplet.setSize( aboutSize[2], aboutSize[3]);
			aboutApplet.validate();
			aboutApplet.setModal( true);
			aboutApplet.setVisible( true);
			break;

		// Animation Panel
		case 33: 
			Dialog animationPanel = null;
			if( m_currentProject != null && m_currentProject.hasAnimation())
				animationPanel = m_currentProject.getAnimation().getAnimationPanel();
			if( animationPanel == null && m_currentGeometry != null) {
				PsUpdateIf upd = m_currentGeometry;
				while( upd != null && 
					   !(upd instanceof PsTimeListenerIf)) {
					upd = upd.getFather();
				}
				if( upd != null) {
					PsTimeListenerIf tl = (PsTimeListenerIf)upd;
					if( tl.hasAnimation())
						animationPanel = tl.getAnimation().getAnimationPanel();
				}
			}
			if( animationPanel == null) {
				PsDebug.warning( "missing animation");
				m_bShowingDialog = false;
				return false;
			}
			int[] animationSize = PsJavaView.getWindowSize( 5);
			animationPanel.setLocation( 
							pos.x, 
							pos.y+controlSize[3]-animationSize[3]);
			animationPanel.setSize( animationSize[2], animationSize[3]);
			animationPanel.setVisible( true); 
			break;

		// Control Panel
		case 34: 
			if( !PsJavaView.m_bControlUsable)
				return false;
			if( m_control == null) {
				m_control = getControl();
				if( m_control == null) {
					PsDebug.warning( "missing control panel");
					m_bShowingDialog = false;
					return false;
				}
			}
			m_control.setOuterBounds( 
					controlSize[0], 
					controlSize[1], 
					controlSize[2], 
					controlSize[3]);			
			m_control.setVisible( true); 
			m_control.requestFocus(); 
			break;

		// Console Panel
		case 35: 
			if( !PsJavaView.m_bConsoleUsable)
				return false;
			boolean bJustCreated = PsDebug.hasConsole();
			PsConsole console = PsDebug.getConsole();
			if( console == null) {
				PsDebug.error( "missing console panel", this);
				m_bShowingDialog = false;
				return false;
			}
			
			// If console exists already, use current location for showing.
			if( !bJustCreated) {
				console.setLocation( consoleSize[0], consoleSize[1]);
				console.setSize( consoleSize[2], consoleSize[3]);
			}
			console.setVisible( true); 
			break;

		// Help Dialog
		case 36: 
			// In applet mode, show the help page in the browser.
			if( !PsConfig.isApplication() && m_applet != null) {
			    try {
					URL viewerHelp = new URL(PsConfig.getCodeBase()+PsConfig.HELP_HTML) ;
					viewerHelp.openConnection(); 
					viewerHelp.openStream();
					m_applet.getAppletContext().showDocument(viewerHelp, "Help on Viewer");
					break;
			  } catch( Exception exc) {
					PsDebug.warning( "file not found = "+PsConfig.HELP_HTML);
			  }
			} // end not application
			if( m_help == null) 
				m_help = getHelpDialog();
			m_help.setLocation( pos.x + consoleSize[2]/2, pos.y + consoleSize[3]/5);
			int[] helpSize = PsJavaView.getWindowSize( 3);
			m_help.setSize( helpSize[2], helpSize[3]);
			m_help.setVisible( true);
			break;

		// Project Dialog
		case 37: 
			PsDebug.notify("add project");
			String cat[] = getCategories( m_projectCategory);
			String entry[][] = getEntries( m_projectCategory, cat);
			if( entry == null) {
				PsDebug.warning("no registered projects");
				break;
			}
			PsCategoryList_IP projIP = new PsCategoryList_IP();
			projIP.addProjectCheckboxes();
			projIP.setCategories( cat, entry);
			projIP.setTitle( PsConfig.getMessage(24312));
			PsDialog dialog = new PsDialog( 
									PsConfig.getFrame(),
									PsConfig.getMessage(24311),
									true);
			dialog.setLayout( new BorderLayout());
			dialog.add( projIP, "Center");
			dialog.add( dialog.getBottomButtons( 5),
						"South");
			dialog.setLocation( pos.x + newProjectSize[0], pos.y + newProjectSize[1]);
			dialog.setSize( newProjectSize[2], newProjectSize[3]);
			dialog.setVisible( true);
			
			// Retrieve information
			int userAction = dialog.getUserAction();
			if( userAction != 4) {
				m_bShowingDialog = false;
				return false;
			}
			String selectedProj = projIP.getSelectedEntry();
			PsDebug.notify( "project selected = "+selectedProj);
			if( PuString.isEmpty( selectedProj)) {
				m_bShowingDialog = false;
				return false;
			}
			if( projIP.isClosing())
				reset();
			if( !selectProject( selectedProj)) {
				m_bShowingDialog = false;
				return false;
			}
			// Change title of frame when selecting new project.
			if( PsConfig.isApplication()) {
				int numFrames = getNumFrames(); 
				for( int i = 0; i<numFrames; i++) {
					Frame frame = (Frame) m_frameVector.elementAt( i);
					PvDisplayIf disp = getDisplayOfFrame( frame);
					if( disp != null && disp == m_mainDisplay) {
						frame.setTitle( PsConfig.getProgramAndVersion()+": "+
										m_currentProject.getName());
					}
				}
			}
			break;

		// Geometry Dialog
		case 39: 
		case 40: 
			PsDebug.notify("add geometry");
			cat = getCategories( m_geometryCategory);
			entry = getEntries( m_geometryCategory, cat);
			if( entry == null) {
				PsDebug.warning("no registered geometrys");
				break;
			}
			projIP = new PsCategoryList_IP();
			projIP.addProjectCheckboxes();
			projIP.setCategories( cat, entry);
			projIP.setTitle( PsConfig.getMessage(24316));
			dialog = new PsDialog( 
									PsConfig.getFrame(),
									PsConfig.getMessage(24315),
									true);
			dialog.setLayout( new BorderLayout());
			dialog.add( projIP, "Center");
			dialog.add( dialog.getBottomButtons( 5),
						"South");
			dialog.setLocation( pos.x + newProjectSize[0], pos.y + newProjectSize[1]);
			dialog.setSize( newProjectSize[2], newProjectSize[3]);
			dialog.validate();
			dialog.setVisible( true);

			// Retrieve information
			userAction = dialog.getUserAction();
			if( userAction != 4) {
				m_bShowingDialog = false;
				return false;
			}
			selectedProj = projIP.getSelectedEntry();
			PsDebug.notify( "geometry selected = "+selectedProj);
			if( PuString.isEmpty( selectedProj)) {
				m_bShowingDialog = false;
				return false;
			}
			// Create new geometry of selected class.
			PgGeometryIf geom = getGeometry( selectedProj);
			if( geom == null) {
				PsDebug.warning("failed to create geometry.");
				m_bShowingDialog = false;
				return false;
			}
			if( m_display == null) {
				PsDebug.warning( "missing display.");
				newDisplay( geom.getName());
			}
			boolean bClosing = projIP.isClosing();
			if( bClosing) 
				reset();
			if ( m_currentProject != null) {
				m_currentProject.setParent( geom);
				m_currentProject.addGeometry( geom);
			}

			// Add geometry to display and inform display
			// about new geometry. Different from project handling
			// due to multiplicity of geometry.
			m_display.addGeometry( geom);

			// Select geometry for display, so that update is called
			// and also auto-fit is done in view.
			m_display.selectGeometry( geom);
			// on opening a new viewer, force proper camera to view
			// geometry such as 2D / 3D camera.
			if ( bClosing) {
				if ( geom.getDimOfVertices() == 2)
					m_display.selectCamera( 1);
				else
					m_display.selectCamera( 0);
			}

			geom.update( geom);

			// Fit view to geometry in a cleaned display.
			if ( projIP.isClosing()) {
				m_display.fit();
			}

			if( ((PgGeometry)geom).hasTag( 10)) {
				showPanel( 17);
			}
			break;

		// Import Model File
		case 41: 
			PsDebug.notify( "import model into current project's geometry");
			PjImportModel impModel = new PjImportModel();
			impModel.setVisibleReplaceChoice( true);
			PsDialog dlgImp = (PsDialog)
				new PjImportModel_Dialog( PsConfig.getFrame());
			dlgImp.setParent( impModel);
			dlgImp.update( impModel);
			int[] importModelSize = PsJavaView.getWindowSize( 7);
			dlgImp.setLocation( pos.x + importModelSize[0], pos.y + importModelSize[1]);
			dlgImp.setSize( importModelSize[2], importModelSize[3]);
			if( m_currentProject != null) {
				impModel.setParentProject( m_currentProject);
				dlgImp.setVisible( true);
				if ( dlgImp.getUserAction() == 0) {
					PsJavaView.setFullFileName( 7, 
												impModel.getFileName());
				}
			} else if( m_display != null && impModel.getGeometry() != null) {
				PgGeometryIf[] geomArr = m_display.getGeometries();
				dlgImp.setModal( true);
				impModel.setDisplay( m_display);
				dlgImp.setVisible( true);
				m_display.isShowingVisible();
				if( impModel.getConfirm() == 0) {
					m_display.selectGeometry( impModel.getGeometry( 0));
					// Test whether animation associated with geometry. 
					PsUpdateIf upd = impModel.getGeometry( 0);
					while( upd != null && 
						   !(upd instanceof PsTimeListenerIf)) {
						upd = upd.getFather();
					}
					if( upd != null) {
						PsTimeListenerIf tl = (PsTimeListenerIf)upd;
						if( tl.hasAnimation())
							setEnabledMenu( 40, 
											true);
					}
					if( impModel.isEnabledRemoveGeometry() && geomArr != null) {
						for( int i = 0; i<geomArr.length; i++)
							m_display.removeGeometry( geomArr[i]);
						// fit camera
						m_display.fit();
					}
					PsJavaView.setFullFileName( 7, 
												impModel.getFileName());
				} else {
					impModel.removeGeometries();
				}
				PsConfig.runGC();
				impModel.removeDisplay( m_display);
				m_display.update( m_display);
			} else {
				PsDebug.warning("no project or display available to add geometry.");
				m_bShowingDialog = false;
				return false;
			}
			break;

		// Load model or display file
		case 42: 
		case 43: 
			if( aDialog == 	43)
				ext = "jvd";
			else ext = "*";
			fd = new PgFileDialog( 
						PsConfig.getFrame(), PsConfig.getMessage(24113), 
						0);
			fd.setDirectory( PsJavaView.getDirectory( 7));
			fd.setExtension( ext);
			fd.show();
			if( !fd.isFileSelected()) {
				PsDebug.notify("dialog cancelled");
				break;
			}
			fileName = fd.getFullFileName();
			loadModel( fileName);
			break;

		// Save Geometry File
		case 44: 
		case 46: 
		case 47: 
		case 48: 
		case 49: 
		case 50:
		case 51: 
		case 52: 
		case 53: 
		case 54: 
		case 55: 
		case 56: 
		case 57: 
		case 58:
		case 60:
		case 71:
		case 72:	
        {
			if( aDialog == 49) 
				ext = "ma";
			else if( aDialog == 44) 
				ext = "byu";
			else if( aDialog == 46)
				ext = "fe";
			else if( aDialog == 47)
				ext = "jvx";
			else if( aDialog == 48)
				ext = "jvz";
			else if( aDialog == 50)
				ext = "mgs";
			else if( aDialog == 51) 
				ext = "mpl";
			else if( aDialog == 52) 
				ext = "obj";
			else if( aDialog == 53) 
				ext = "off";
			else if( aDialog == 71) 
				ext = "pdf";
			else if( aDialog == 55) 
				ext = "ply";
			else if( aDialog == 54) 
				ext = "pov";
			else if( aDialog == 56) 
				ext = "stl";
			else if( aDialog == 57) 
				ext = "u3d";
			else if( aDialog == 58)
				ext = "wrl";
			else if( aDialog == 60)
				ext = "jvd";
			else if( aDialog == 72)
				ext = "html";
			else
				ext = "jvx";
			if( PsConfig.isApplication()) {
				fd = new PgFileDialog( 
							PsConfig.getFrame(), PsConfig.getMessage(24141), 
							1);
				fd.setDirectory( PsJavaView.getDirectory( 7));
				fd.setExtension( ext);
				fd.show();
				fileName = fd.getFullFileName();
				if( fileName == null) {
					PsDebug.notify( "dialog cancelled");
					m_bShowingDialog = false;
					return false;
				}
			} 

			// Default file name, and append extension if missing.
			if( fileName == null)
				fileName = "javaview."+ext;
			String fileExt = PsUtil.getFileExtension( fileName);
			if( fileExt == null || !fileExt.equalsIgnoreCase( ext))
				fileName += "."+ext;

			if( export( aDialog, fileName)) {
				// Save full file name in configuration to have default 
				// directory next time a file dialog is opened.
				if ( PsConfig.isApplication()) {
					PsJavaView.setFullFileName( 7, fileName);
					if( aDialog == 72) {
						// Copy JavaView archives next to the exported HTML file.
						try {	
							String 	curDir = fd.getDirectory();
							int 	lenCurDir = curDir.length();
							if( lenCurDir > 0 && curDir.charAt( lenCurDir-1) != PsConfig.getFileSeparator())
								curDir = curDir+PsConfig.getFileSeparator();
							String[] archive = new String[]{
								"jars"+PsConfig.getFileSeparator()+"javaview.jar",
								"jars"+PsConfig.getFileSeparator()+"jvLite.jar"};
							String[] fullJar = new String[]{
								curDir+archive[0],
								curDir+archive[1]};
							for ( int i=0; i<archive.length; i++) { 
								File file = new File( fullJar[i]);
								if ( !file.exists()) {
									String cmd = null;
									if ( PsConfig.getOSId() == 0) {
										cmd = "xcopy /Y \""+PsConfig.getCodeBase()+archive[i]+"\"";
										cmd += " "+"\""+curDir+"jars"+"\"";
									} else if( PsConfig.getOSId() == 3 ||
											   PsConfig.getOSId() == 2  ||
											   PsConfig.getOSId() == 1) { 
										cmd = "cp -r "+PsConfig.getCodeBase()+"jars "+curDir;
									} else {
										PsDebug.warning("Must assure existence of JavaView archive: "+fullJar[i]);
										continue; // Cannot copy this archive.
									}
									// Only executed if archive does not exist yet. 
									Runtime rt = Runtime.getRuntime();
									if ( i==0) {
										rt.exec("mkdir \""+curDir+"jars"+"\"");
										Thread.sleep(1000);
									}
									rt.exec(cmd);
									Thread.sleep(1000);
									if( file.exists())
										PsDebug.message( "JavaView archive copied to HTML destination:\n"+
														 "\t"+fullJar[i], true);
									else 
										PsDebug.message( "Failed to copy JavaView archive using cmd:\n"+
														 "\t"+cmd+"\n"+
														 "to HTML destination:\n"+
														 "\t"+fullJar[i], true);
									if( PsConfig.getOSId() != 0)
										break; // All archives copied in one command. 
								}
							}
						} catch( java.io.IOException ex) { 
							PsDebug.warning("failed to copy JavaView jar archives to HTML destination. Must copy by hand.");
						} catch( SecurityException excpt) { 
							PsDebug.warning("failed to copy JavaView jar archives to HTML destination. Must copy by hand.");
						} catch( java.lang.InterruptedException exc) {
						}
					}
				}
			}
			break;
		} // end Save geometry

		// Rasterize Screen, not available in applet mode
		case 61: 
		case 62: 
		case 63: 
		case 64: 
		case 65: 
		case 66: 
		case 67: 
			if( !PsConfig.isApplication()) {
				PsDebug.warning("cannot export image in applet mode.");
				m_bShowingDialog = false;
				return false;
			}
		case 69: 
		case 70: 
        {
			if( aDialog == 61) 
				ext = "gif";
			else if( aDialog == 62) 
				ext = "001.gif";
			else if( aDialog == 63) 
				ext = "jpg";
			else if( aDialog == 64) 
				ext = "001.jpg";
			else if( aDialog == 67) 
				ext = "png";
			else if( aDialog == 65) 
				ext = "ppm";
			else if( aDialog == 66) 
				ext = "001.ppm";
			else if( aDialog == 70) 
				ext = "ps";
			else if( aDialog == 69) 
				ext = "eps";
			else
				ext = "ppm";
			if( PsConfig.isApplication()) {
				fd = new PgFileDialog( 
							PsConfig.getFrame(), PsConfig.getMessage(24319), 
							1);
				fd.setDirectory( PsJavaView.getDirectory( 8));
				fd.setExtension( ext);
				fd.show();
				fileName = fd.getFullFileName();
				if( fileName == null) {
					PsDebug.notify( "dialog cancelled");
					m_bShowingDialog = false;
					return false;
				}
			}
			if( fileName == null) // used with jpeg animation
				fileName = "javaview."+ext;
			String imgExt = PsUtil.getFileExtension( fileName);
			if( imgExt == null || !imgExt.equalsIgnoreCase( ext))
				fileName += "."+ext;

			// Export only a single image
			if( aDialog != 62 &&
				aDialog != 64 &&
				aDialog != 66) {
				boolean bSuccess = export( aDialog, fileName);						
				if( bSuccess && PsConfig.isApplication()) {
					PsJavaView.setFullFileName( 8, fileName);
				}
				m_bShowingDialog = false;
				return bSuccess;
			}

			// Export an animation
			// First test for existence of animation, then get time step.
			if( m_currentProject != null && 
				m_currentProject.hasAnimation()) {
				anim = m_currentProject.getAnimation();
			}
			if( anim == null && m_currentGeometry != null) {
				PsUpdateIf upd = m_currentGeometry;
				while( upd != null && 
					   !(upd instanceof PsTimeListenerIf)) {
					upd = upd.getFather();
				}
				if( upd != null) {
					PsTimeListenerIf tl = (PsTimeListenerIf)upd;
					anim = tl.getAnimation();
				}
			}
			if( anim != null && anim.isRunning())
				anim.stop();
			double time = 0, timeIncr = 1;
			int	numImages = 100;	
			if( anim != null) {
				double 	minTime = anim.getMinTime(), 
						maxTime = anim.getMaxTime();
				timeIncr = anim.getTimePageIncr();
				time = minTime;
				numImages = 1 + (int)((maxTime-minTime)/timeIncr);
				if( numImages > 999) {
					PsDebug.warning( "too many images"+
									 ", 999 < num = "+numImages);
					m_bShowingDialog = false;
					return false;
				}
			} else {
				if( m_display == null) {
					PsDebug.warning( "missing display");
					m_bShowingDialog = false;
					return false;
				}
			}
			if( aDialog == 62) 
				ext = "gif";
			else if( aDialog == 64)
				ext = "jpg";
			else
				ext = "ppm";

			String fileBaseName = PsUtil.getFileBaseName( fileName);
			if( fileBaseName.endsWith( "001"))
				fileBaseName = PsUtil.getFileBaseName( fileBaseName);
			String filePath = PsUtil.getFilePath( fileName);
			fileBaseName = filePath+fileBaseName; 
			for( int i=0; i<numImages; i++) {
				if( anim != null) {
					anim.setTime( time);
					time += timeIncr;
				} else if( m_display != null) {
					m_display.incrementAutoRotation();
				}
				if( i<9)
					fileName = fileBaseName+".00"+(i+1)+"."+ext;
				else if( i<99)
					fileName = fileBaseName+".0"+(i+1)+"."+ext;
				else
					fileName = fileBaseName+"."+(i+1)+"."+ext;

				// export image for i+1st step.
				if( !export( aDialog, fileName)) {
					PsDebug.warning( "error during animation export."); 
					m_bShowingDialog = false;
					return false;
				}
			}
			if( PsConfig.isApplication()) 
				PsJavaView.setFullFileName( 8, fileName);
			break;
		} // end Save image

		// Direct export without file dialog
		case 73: 
		case 75: 
		case 76: 
			export( aDialog, null);

		break;

		// Unknown Dialog -> Error
		default:
			PsDebug.warning( "invalid dialog index = "+aDialog);
			m_bShowingDialog = false;
			return false;

	} // end switch dialog id

	m_bShowingDialog = false;
	return true;
} // end showDialog()

	/**
	* Parameters of the export thread, which is started when the
	* image of the display is not yet available.
	*/
	String 			m_thread_fileName = null;
	PgLoader 	m_thread_loader = null;

/**
* Export image of viewer to file on disk or printer. 
* @param aDialog identifier of the export type specification.
* @param fileName full filename into which to export the image.
* @param	width and height of image to export.
*/
public boolean export( int aDialog, String fileName, int width, int height) {
	if( m_display == null) {
		PsDebug.warning( "missing display, no geometry available");
		return false;
	}

	PvDisplay disp = (PvDisplay)m_display;

	// Determine whether border painting already set
	boolean bIsShowingBorder = m_display.hasPaintTag( 4L);
	// Temporarily suppress border painting
	m_display.setPaintTag( 4L, false);

	// Determine whether auto focus is selected.
	boolean bIsShowingFocus = m_display.hasPaintTag( 536870912L);
	// Temporarily suppress focus painting
	m_display.setPaintTag( 536870912L, false);
	
	// Must paint image to support z-buffer, clipping, background or foreground.
	boolean bImage = 	m_display.isEnabledZBuffer() 		||
						m_display.isEnabledClip() 			||
						m_display.isShowingBackgroundImage() &&
							m_display.getBackgroundImage() != null || 
						m_display.isShowingForegroundImage() &&
							m_display.getForegroundImage() != null;

	PgLoader loader = new PgLoader();
	switch( aDialog) {
		case 61: 
		case 62: 
		case 63: 
		case 64: 
		case 65: 
		case 66: 
		case 67: 
			disp.setEnabledExternalRendering( true);
			disp.setExternalRenderSize( width, height);
			disp.update( m_display.getCanvas().getGraphics());
			Image dispImage = m_display.getImage();
			// Saves the image once the display has rendered it.
			Thread th = new Thread() {
				public void run() {
					Image threadImage = m_display.getImage();
					if( threadImage != null)
						m_thread_loader.saveImage( threadImage, m_thread_fileName);
					((PvDisplay)m_display).setEnabledExternalRendering( false);
				}
			};
			if( dispImage == null) {
				m_thread_fileName = fileName;
				m_thread_loader = loader;
				th.start();
			} else {
				loader.saveImage( dispImage, fileName);
				disp.setEnabledExternalRendering( false);
			}
			break;

		// Postscript export
		case 69: 
		case 70: 
			String geomName = null;
			if( m_currentGeometry != null)
				geomName = m_currentGeometry.getName();
			else
				geomName = PsConfig.getProgram();
			PSGr psGr = new PSGr( m_display.getCanvas().getGraphics(), geomName, width, height);
			if( !bImage) {
				m_display.setPaintTag( 8L, true);
				psGr.setZoom( PvDisplay.PS_ZOOM);
				print( psGr, bImage, width, height);
				m_display.setPaintTag( 8L, false);
				psGr.setZoom( 1.0F);
			} else {
				disp.setEnabledExternalRendering( true);
				print( psGr, bImage, width, height);
				disp.setEnabledExternalRendering( false);
			}
			String data = psGr.toString();
			if( aDialog == 70)
				data += "showpage";
			loader.saveString( data, fileName);
			break;

		case 76: 
			try {
				Canvas dispCanvas = m_display.getCanvas();
				PrintJob pj = dispCanvas.getToolkit().getPrintJob( PsConfig.getFrame(), 
									"JavaView Print Job", null);
				if( pj != null) {
					Graphics pjGr = pj.getGraphics();
					Dimension size = pj.getPageDimension();
					// Adjust the size of the requested image to the print dialog settings. 
					double currRatio = (double)width/height, printRatio = (double)size.width/size.height;
					if( currRatio > printRatio) {
						width = size.width;
						height = (int)(size.width/currRatio);
					} else {
						width = (int)(size.height*currRatio);
						height = size.height;
					}
					print( pjGr, bImage, width, height);
					pjGr.dispose();
					pj.end();					
				} else {
					return true;
				}
			} catch( Exception ex) {
				PsDebug.warning("printing failed in Java.");
			}
			break;

		default:
			PsDebug.warning( "invalid dialog index = "+aDialog);
			return false;
	}
	m_display.setPaintTag( 536870912L, bIsShowingFocus);
	m_display.setPaintTag( 4L, bIsShowingBorder);
	disp.render();

	return true;

} // end export( Image)

	private void print( Graphics ps, boolean bImage, int width, int height) {
		PvDisplay disp = (PvDisplay)m_display;
		if( bImage) { // print rendered image
			Color bgCol = disp.getBackgroundColor();
			disp.setBackgroundColor( Color.white);
			disp.setEnabledExternalRendering( true);
			disp.setExternalRenderSize( width, height);
			disp.render();
			Image dispImage = m_display.getImage();
			disp.setEnabledExternalRendering( false);
			ps.drawImage( dispImage, 0, 0, width, height, null);
			disp.setBackgroundColor( bgCol);
			disp.render();
		} else { // paint geometries directly
			boolean bIsAntiAlias = m_display.isEnabledAntiAlias();
			if( bIsAntiAlias)
				m_display.setEnabledAntiAlias( false);

			disp.setEnabledExternalRendering( true);
			disp.setExternalRenderSize( width, height);
			disp.paintGeom( ps);
			disp.setEnabledExternalRendering( false);

			if( bIsAntiAlias) // restore antialias setting
				m_display.setEnabledAntiAlias( true);
		}
	} // end print()

	protected void submit() {
		if( !PsConfig.hasArchive( 1)) {
			PsDebug.warning( "missing archive jvx.jar");
			return;
		}
		PjWorkshopIf ws = (PjWorkshopIf) 
			PsUtil.newInstance( "jvx.rsrc.PsModelInfo");
		if( ws == null) {
			PsDebug.warning( "missing class PsModelInfo"+
							", probably jvx.jar not available."); 
			return;
		}
		ws.setViewer( this);
		PsDialog dialog = (PsDialog) PsUtil.newInstance( 
				"jvx.project.PjWorkshop_Dialog");
		if( dialog != null) {
			dialog.setParent( ws);
			dialog.setLocation( 5, 5);
			dialog.update( ws);
			dialog.setModal( true);
			dialog.setVisible( true);
		}
	} // end submit()

	protected boolean burnTexture() {
		PvDisplay disp = (PvDisplay)m_display;
		if( disp == null) {
			PsDebug.warning( "missing display");
			return false;
		}
		disp.burn();
		return true;
	} // end burnTexture()

	private boolean saveFiles( int mode) {
		if( !PsConfig.hasArchive( 1)) {
			PsDebug.warning( "missing archive jvx.jar");
			return false;
		}
		PjWorkshopIf ws = (PjWorkshopIf)
			PsUtil.newInstance( "jvx.loader.PsExportInfo");
		if( ws == null) {
			PsDebug.warning( "missing class PsExportInfo"+
							", probably jvx.jar not available."); 
			return false;
		}
		ws.setViewer( this);
		ws.setMode( mode);
		PsDialog dialog = (PsDialog)
			PsUtil.newInstance("jvx.project.PjWorkshop_Dialog");
		if( dialog != null) {
			dialog.setParent( ws);
			dialog.update( ws);
			dialog.setLocation( 50, 50);
			dialog.setModal( true);
			dialog.setVisible( true);
		}
		return true;
	} // end saveFiles()

	/**
	* Return name of most recent geometry file.
	* @return String
	*/
	public String getRecentGeometryFile() {
		return PsJavaView.getFullFileName( 7);
	}

	/**
	* Set name of most recent geometry file.
	* @param model	name of geometry file. 
	*/
	public void setRecentGeometryFile( String model) {
		PsJavaView.setFullFileName( 7, model);
	}

	/**
	* Return the distinct categories of the table, sorted alphabetically.
	*/
	private static String[] getCategories( Hashtable cat) {
		if( cat == null || cat.size() == 0)
			return null;
		// Use an array of possible size. Does not affect performance very much and
		// saves reallocating temporary storage.
		int numEntries = cat.size(), j;
		String[] catTmp = new String[numEntries]; 
		int	numCat = 0;
		Enumeration e = cat.elements();
		String currCat;
		boolean bContains;
		while( e.hasMoreElements()) {
			currCat = (String)e.nextElement();
			bContains = false;
			for( j=0; j<numCat; j++) {
				if( catTmp[j].equals( currCat)) {
					bContains = true;
					break;
				}
			}
			if( !bContains) {
				catTmp[numCat++] = currCat;
			}
		}		
		if( numCat == 0)
			return null;
		String[] category = new String[numCat];
		for( j=0; j<numCat; j++)
			category[j] = catTmp[j];
		// Sort alphabetically
		PuString.sort( category);
		return category;
	} // end getCategories()

	/**
	* Return for each category the sorted entries of the table.
	*/
	private static String[][] getEntries( Hashtable cat, String[] category) {
		if( cat == null || category == null)
			return null;
		int j, i, numCat = category.length;
		String[][] entry = new String[numCat][];
		int numEntries = cat.size(), numEntriesPerCat;
		for( i=0; i<numCat; i++) {
			// Use an array of possible size. Does not affect performance very much and
			// saves reallocating temporary storage.
			String[] entryTmp = new String[numEntries]; 
			numEntriesPerCat = 0;
			Enumeration e = cat.keys();
			String currEntry, currCat;
			while( e.hasMoreElements()) {
				currEntry = (String)e.nextElement();
				currCat = (String)cat.get( currEntry);
				if( !currCat.equals( category[i]))
					continue;
				if( currEntry.startsWith( "jvx") && !PsConfig.hasArchive( 1))
					continue;
				entryTmp[numEntriesPerCat++] = currEntry;
			}
			// Relocate on heap respecting real index range.
			entry[i] = new String[numEntriesPerCat];
	
			if( numEntriesPerCat == 0)
				continue;
			for( j=0; j<numEntriesPerCat; j++)
				entry[i][j] = entryTmp[j];
			// Sort alphabetically
			PuString.sort( entry[i]);
		}
		return entry;
	} // end getEntries()

	/**
	* Get handle on specified dialog instance.
	* Can be used to query information or values of dialogs.
	* Must be used individually for each dialog.
	* You may retrieve more specific information in the concrete dialog
	* classes.
	* @param dialog to be retrieved.
	* @return available dialog instance. 
	*/
	public PsDialog getDialog( int dialog) {
		switch( dialog) {
			// Animation Panel
			case 33: {
				PsDialog animationPanel = null;
				if( m_currentProject != null && m_currentProject.getAnimation() != null)
					animationPanel = m_currentProject.getAnimation().getAnimationPanel();
				return animationPanel;
			}
			case 35: return PsDebug.getConsole();
			default: 
				PsDebug.warning( "invalid dialog index = "+dialog); 
		}
		return null;
	} // end getDialog()

	/**
	* Hide a previously activated dialog window.
	* @param dialog to be hide.
	* @return true if specified dialog was available.
	*/
	public boolean hideDialog( int dialog) {
		switch( dialog) {

			// Animation Panel
			case 33: 
				Dialog animationPanel = null;
				if( m_currentProject != null && 
					m_currentProject.getAnimation() != null)
					animationPanel = m_currentProject.getAnimation().getAnimationPanel();
				if( animationPanel == null) 
					return true;
				animationPanel.setVisible( false);
				return true;

			// Control Panel
			case 34: 
				if( m_control != null)
					m_control.setVisible( false);
				return true;

			// Console Panel
			case 35: 
				if( PsDebug.hasConsole()) {
					PsDebug.getConsole().setVisible( false);
				}
				return true;

			// Help
			case 36: 
				if( m_help != null)
					m_help.setVisible( false);
				return true;

			// Unknown Dialog -> Error
			default:
				PsDebug.notify( "invalid dialog index = "+dialog); 
				return false;
		}
	} // end hideDialog()

	/**
	* Add new display to list of displays of viewer.
	* Leave sharing of geometry to JavaView. 
	* May become important to set up key listener and may set up new view
	* with same projection mode, but different level of detail.
	* The copy of display parameters is taken care of by the display itself
	* for this reasons, e.g. level of detail.
	* @return name of display. 
	*/
	public String newDisplay() {
		PvDisplayIf prevDisp = m_display;
		PvDisplayIf disp = newDisplay( null);
		if( disp == null)
			return null;
		if( m_currentProject != null) {
			PvDisplayIf selDisp = m_currentProject.getDisplay();
			m_currentProject.setDisplay( disp);
			if( selDisp != null)
				m_currentProject.selectDisplay( selDisp);
		}
		if( prevDisp != null)
			((PvDisplay)prevDisp).configure( disp);
		disp.update( disp);
		return disp.getName();
	} // end newDisplay()

	/**
	* Add new display in a new frame to list of displays of viewer.
	* The frame is placed depending on the number of displays.
	* @return new display. 
	*/
	public PvDisplayIf newDisplay( String name) {
		PvDisplayIf disp = newDisplay( name, true);
		// stick new display to old frame and render
		Frame	frame = disp.getFrame();
		int	numDisp = getNumDisplays()-1;
		Insets insets = frame.getInsets();
		int width = (320+insets.left+insets.right)
									*PsConfig.getMonitorScale(), 
			height = (256+insets.bottom+insets.top)
									*PsConfig.getMonitorScale();
		if( numDisp>0) {
			frame.setBounds( new Rectangle( 
					5*PsConfig.getMonitorScale()+	width*((numDisp-1)%3), 
					5*PsConfig.getMonitorScale()+	height*((numDisp-1)/3), 
					width, height));
		} else {
			frame.setBounds( new Rectangle( 
				50*PsConfig.getMonitorScale(), 
				50*PsConfig.getMonitorScale(), width, height));
		}
		frame.setVisible( true);
		return disp;
	} // end newDisplay()

	/**
	* Add new display to list of displays of viewer.
	* Leave sharing of geometry to JavaView. 
	* May become important to set up key listener and may set up new view.
	* With same projection mode, but different level of detail.
	* The copy of display parameters is taken care of by the display itself
	* for this reasons, e.g. level of detail.
	* @param	name of display to be generated.
	* @param	bFrame flag whether frame should be added	
	* @param	bSelect flag whether new display should be selected.
	*/
	public PvDisplayIf newDisplay( String name, boolean bFrame, boolean bSelect) {

		PvDisplayIf disp = new PvDisplay( this);
		disp.setFrame( null);
		if( name == null)
			name = disp.getName();
		addDisplay( name, disp);
		if( bSelect)
			selectDisplay( disp);
		if( bFrame) {
			PsMainFrame frame = new PsMainFrame( disp.getCanvas(), name, null);
			// add top level application stuff
			frame.setShortTitle( name);
			Image img = PsToolbar.getImage( frame, 22);
			if( img != null)
				frame.setIconImage( img);
			frame.setMenuBar( newMenuBar( frame));
			frame.pack();
			frame.setInnerBounds( new Rectangle( 50, 50, 
									320, 
									256));
			disp.setFrame( frame);
			addFrame( frame);
		}
		return disp;
	} // end newDisplay()

	/**
	* Add new display to list of displays of viewer.
	* Leave sharing of geometry to JavaView. 
	* May become important to set up key listener and may set up new view.
	* With same projection mode, but different level of detail.
	* The copy of display parameters is taken care of by the display itself
	* for this reasons, e.g. level of detail.
	* @param	name of display.
	* @param	bFrame flag whether frame should be added	
	*/
	public PvDisplayIf newDisplay( String name, boolean bFrame) {
		return newDisplay( name, bFrame, true);
	} // end newDisplay()

	/**
	* Return current valid display of viewer.
	* If no display defined, creates a new one. 
	* @return display instance. 
	*/
	public PvDisplayIf getDisplay() {
		if( m_display != null)
			return m_display; 
		m_display = new PvDisplay( this);
		addDisplay( PsConfig.getMessage(true,24000,"Main")+" "+
					PsConfig.getMessage(24320), m_display);
		if( m_currentProject != null) {
			if( !m_currentProject.hasDisplay( m_display))
				m_currentProject.setDisplay( m_display);
		}
		selectDisplay( m_display);
		return m_display;
	} // end getDisplay()

	/**
	* Return all displays of viewer.
	* @return displays array. 
	*/
	public PvDisplayIf[] getDisplays() {
		if( m_displayVector == null)
			return null;
		PvDisplayIf[] disp = new PvDisplayIf[m_displayVector.size()];
		int ind = 0;
		Enumeration e = m_displayVector.elements();
		while( e.hasMoreElements()) {
			disp[ind++] = (PvDisplayIf)e.nextElement();
		}
		return disp;
	} // end getDisplays()

	/**
	* Return number of registered displays.
	*/
	private int getNumDisplays() {
		if( m_displayVector == null)
			return 0;
		return m_displayVector.size();
	}

	/**
	* Check whether display registered with this viewer.
	*/
	public boolean hasDisplay( PvDisplayIf disp) {
		if( m_displayVector == null)
			return false;
		return m_displayVector.contains( disp);
	} // end hasDisplay()

	/**
	* Add new display to list of displays of viewer.
	* Leave sharing of geometry to JavaView. 
	* May become important to set up key listener and may set up new view.
	* With same projection mode, but different level of detail.
	* The copy of display parameters is taken care of by the display itself
	* for this reasons, e.g. level of detail.
	* @param	name of display.
	* @param	disp display instance to add.
	* @return	flag indicating whether operation done 
	*/
	public boolean addDisplay( String name, PvDisplayIf disp) {
		if( disp == null) {
			PsDebug.warning( "missing argument display");
			return false;
		}
		if( m_displayVector == null) {
			PsDebug.error( "missing instance variable m_displayVector.", this);
			return false;
		}
		if( hasDisplay( disp))
			PsDebug.warning( 
				"display with name = "+name+" already registered.");
		disp.setParent( this);
		disp.setViewer( this);
		disp.addKeyListener( this);
		if( name != null)
			disp.setName( name);
		m_displayVector.addElement( disp);

		// Install drop handler for canvas if available. 
		PsDropHandlerIf dropHandler = (PsDropHandlerIf) PsUtil.newInstance("dev.velroLin.PsDropHandler");
		if( dropHandler != null) {
			dropHandler.configure( disp.getCanvas(), true, this);
		}
		return true;
	} // end addDisplay()

	/**
	* Event handler for dropping file on canvas.
	*/
	public void filesDropped( File[] files) {
		if (files == null || files.length == 0) {
			PsDebug.warning("missing or empty array of files");
			return;
		}	
		for( int i=0; i<files.length; i++) {
			try {
				String fileName = files[i].getCanonicalPath();
				PsDebug.message("File dropped: file = "+fileName+"\n", false);

				loadModel( fileName);

			} catch( IOException e) {
			}
		}
	} // end filesDropped()

	/**
	* Load model and display.
	*/
	private void loadModel( String fileName) {
		boolean bAutoLoadDisplay = PsJavaView.m_bAutoLoadDisplay;
		boolean bCleanDisplay = PsJavaView.m_bCleanDisplay;
 
		// If a project is active and a clean display is desired, reset the viewer.
		if( m_currentProject != null && bCleanDisplay)
			reset();		

		// load display file
		if( fileName.endsWith( "jvd")) {
			PgLoader loader = new PgLoader();
			PvDisplayOption[] option = loader.loadDisplay( fileName);		
			if( option == null) {
				PsDebug.warning( 
					"error when reading file = "+fileName); 
				return;
			}
			PsJavaView.setFullFileName( 7, fileName);
			if( m_display != null) {
				option[0].configure( m_display);
				m_display.update( m_display);
			}
		} else {
			PjImportModel pjImportDisk = new PjImportModel();
			// Remove geometry from global list, to avoid transfer to every display.
			pjImportDisk.removeGeometries();
			if( m_currentProject != null) {
				pjImportDisk.setParentProject( m_currentProject);
			}
			pjImportDisk.setEnabledLoadCamera( bAutoLoadDisplay);
			boolean bSuccess = pjImportDisk.load( fileName);
			PvDisplayOption[] option = null;
			if( bSuccess) {
				PsJavaView.setFullFileName( 7, fileName);

				if( bAutoLoadDisplay) {
					if( pjImportDisk.getDisplayOption() != null) 
						option = pjImportDisk.getDisplayOption();
					if( option == null) { // Couldn't find display in embedded source, look for jvd
						String dispName =	PsUtil.getFilePathAndBaseName( fileName)+".jvd";
						PgLoader loader = new PgLoader();
						option = loader.loadDisplay( dispName);		
						if( option == null)
							PsDebug.warning( "error when reading file = "+dispName);
					}
				}
			}
			if( bSuccess && m_display != null) {
				PgGeometryIf geomArr[] = m_display.getGeometries();
				int numGeom = pjImportDisk.getNumGeometries();
				if( m_currentProject == null) {
					for( int i = 0; i < numGeom; i++)
						m_display.addGeometry( pjImportDisk.getGeometry( i));
					if( numGeom != 0) 
						m_display.selectGeometry( pjImportDisk.getGeometry( 0));
					if( bCleanDisplay && numGeom > 0 && geomArr != null) {
						for( int i = 0; i < geomArr.length; i++) 
							m_display.removeGeometry( geomArr[i]);
					}
				}
				if( bAutoLoadDisplay && option != null)
					option[0].configure( m_display);
				else if( m_display.getNumGeometries() == 1)
					m_display.fit();
				m_display.update( m_display);
				// Test whether animation associated with geometry. 
				if( numGeom > 0) {
					PsUpdateIf upd = pjImportDisk.getGeometry( 0);
					while( upd != null && 
						   !(upd instanceof PsTimeListenerIf)) {
						upd = upd.getFather();
					}
					if( upd != null) {
						PsTimeListenerIf tl = (PsTimeListenerIf)upd;
						if( tl.hasAnimation())
							setEnabledMenu( 40, 
											true);
					}
				}
			}
			pjImportDisk = null;
			PsConfig.runGC(); 
		}
	} // end loadModel()

	/**
	* Remove display from list of displays of viewer.
	* Calls removeGeometriesDoIt() of display, thus displays must be synchronized.
	* May become important to unset up key listener and reset up other view.
	* @param	disp display instance to remove.
	* @return	flag indicating whether operation done 
	*/
	public boolean removeDisplay( PvDisplayIf disp) {
		if( disp == null) {
			PsDebug.warning( "missing argument display");
			return false;
		}
		if( !hasDisplay( disp)) {
			PsDebug.warning( 
				"display with name = "+disp.getName()+" not found.");
			return false;
		}
		m_displayVector.removeElement( disp);
		((PvDisplay)disp).removeGeometriesDoIt();
		disp.setParent( null);
		disp.setViewer( null);
		disp.removeKeyListener( this);
		Frame frame = disp.getFrame();
		if( frame != null && hasFrame( frame)) {
			removeFrame( frame);
			frame.dispose();
		}
		if( m_display == disp) {
			PvDisplayIf nextCurr = null;
			if( m_displayVector.size() > 0) 
				nextCurr = (PvDisplayIf)m_displayVector.firstElement();
			selectDisplay( nextCurr);
		} else if( getNumDisplays() == 1) {
			setAutoFocus( m_display, true, false);
		}
		if( m_mainDisplay == disp)
			m_mainDisplay = m_display;
		return true;
	} // end removeDisplay()

	/**
	* Select specified display for g/ig handling.
	* Calls setDisplay() for selected project and registers new display
	* with mode panel. Also, displays border to mark selected display within
	* frame with multiple displays.
	* @param	disp display instance to select, null means no specific display.
	* @return	flag indicating whether operation done 
	*/
	public boolean selectDisplay( PvDisplayIf disp) {
		if( disp != null && !hasDisplay( disp)) {
			PsDebug.warning( 
				"display with name = "+disp.getName()+" not found.");
			return false;
		}
		if( disp != null && !disp.isEnabledInspection())
			return true;
		PvDisplayIf prevDisp = m_display;
		m_display = disp;
		if( m_control != null) 
			m_control.setDisplay( m_display);
		if( m_display == null) {
			m_mainDisplay = null;
			setGeometry( null);
		} else {
			PgGeometryIf selGeom = m_display.getSelectedGeometry();
			if( selGeom != null && selGeom != m_currentGeometry)
				setGeometry( selGeom); 
			if( m_mainDisplay == null) 
				m_mainDisplay = m_display;
		}
		boolean bNewDisp = (m_display != null);
		setEnabledMenu( 24, bNewDisp);
		setEnabledMenu( 25, bNewDisp);
		setEnabledMenu( 23, bNewDisp);
		setEnabledMenu( 26, bNewDisp);
		if( prevDisp != null && prevDisp != m_display)
			setAutoFocus( prevDisp, false, false);
		if( m_display != null) {
			setAutoFocus( m_display, true, getNumDisplays()>1);
			( m_display.getCanvas()).requestFocus();
		}
		return true;

	} // end selectDisplay()

	/**
	* Show or hide the focus frame of a display.
	*/
	private final static void setAutoFocus( PvDisplayIf disp, boolean bEnabled, boolean bShow) {
		if( disp == null)
			return;
		disp.setPaintTag( 536870912L, bShow);
		( disp.getCanvas()).repaint();

	} // end setAutoFocus()

	/**
	* Get currently selected display for g/ig handling.
	* @return	display instance, null means no specific display.
	*/
	public PvDisplayIf getSelectedDisplay() {
		return m_display;
	} // end getSelectedDisplay()

	/**
	* Get number of util frames currently registered.
	*/
	public int getNumFrames() {
		return m_frameVector.size();
	}

	/**
	* Get number of currently visible frames.
	*/
	private int getNumVisibleFrames() {
		int		num = 0;
		if( m_frameVector != null) {
			Enumeration e = m_frameVector.elements();
			while( e.hasMoreElements()) {
				Frame frame = (Frame)e.nextElement();
				if( frame.isVisible())
					num++;
			}
			return num; 
		}
		return num;
	} // end getNumVisibleFrames()

	/**
	* Show all visible frames to bring them to the front.
	*/
	public void showAllFrames() {
		int	numFrames = getNumFrames();
		for( int i=0; i<numFrames; i++) {
			Frame frame = (Frame)m_frameVector.elementAt( i);
			if( frame.isShowing()) {
				frame.toFront();
			}
		}
	} // end showAllFrames()

	/**
	* Check whether frame registered with this viewer.
	*/
	protected boolean hasFrame( Frame frame) {
		if( m_frameVector != null && m_frameVector.contains( frame))
			return true;
		return false;
	} // end hasFrame()

	/**
	* Add new frame to list of frames of viewer.
	* @param	frame frame instance to add.
	* @return	flag indicating whether operation done 
	*/
	protected boolean addFrame( Frame frame) {
		if( frame == null) {
			PsDebug.warning( "missing frame.");
			return false;
		}
		if( hasFrame( frame)) {
			PsDebug.warning( "frame already used.");
			return false;
		}
		String shortTitle = null;
		if( frame instanceof PsMainFrame)
			shortTitle = ( (PsMainFrame)frame).getShortTitle();
		if( shortTitle == null)
			shortTitle = frame.getTitle();
		if( shortTitle == null)
			shortTitle = "No Title";

		// Register frame with menus
		if ( m_menuBars != null && m_menuBars.size() > 0) {
			// register all previous windows with new frame.
			int numFrames = getNumFrames();
			if( numFrames > 0) {
				PvControlMenu currMenuBar = (PvControlMenu) (frame.getMenuBar());
				for( int i=0; i<numFrames; i++) {
					Frame existFrame = (Frame)m_frameVector.elementAt( i);
					currMenuBar.newMenuFrame(
						currMenuBar.m_mWindow, 
						(String)m_frameTitle.elementAt( i), existFrame);
				}
			}
			// register new frame in all currently activated menus.
			Enumeration e = m_menuBars.elements();
			while ( e.hasMoreElements()) {
				PvControlMenu menuBar = (PvControlMenu) e.nextElement();
				menuBar.newMenuFrame( menuBar.m_mWindow, shortTitle, frame);
			}

		}
		m_frameVector.addElement( frame);
		m_frameTitle.addElement( shortTitle);
		frame.addWindowListener( this);
		if( frame instanceof PsMainFrame)
			frame.removeWindowListener((PsMainFrame)frame);
		return true;
	} // end addFrame()

	/**
	* Update the name of the specified frame in current viewer.
	* @param	frame frame to update name.
	* @param	name of frame.
	* @return	flag indicating whether operation done 
	*/
	protected boolean updateFrame( Frame frame, String name) {
		if( !hasFrame( frame)) {
			PsDebug.warning( "frame not found.");
			return false;
		}
		int indFrame = m_frameVector.indexOf( frame);
		if( indFrame != -1) {
			m_frameTitle.setElementAt( name, indFrame);
		}

		// Update entries of menus
		if ( m_menuBars != null && m_menuBars.size() > 0) {
			Enumeration e = m_menuBars.elements();
			while ( e.hasMoreElements()) {
				PvControlMenu menuBar = (PvControlMenu) e.nextElement();
				MenuItem item = menuBar.getMenuFrame( frame);
				if( item != null) item.setLabel( name);
			}
			return true;
		}
		return true;

	} // end updateFrame()

	/**
	* Remove existing frame from list of frames of viewer.
	* Will also try to remove the associated display.
	* @param	frame frame instance to remove.
	* @return	flag indicating whether operation done 
	*/
	protected boolean removeFrame( Frame frame) {
		if( !hasFrame( frame)) {
			PsDebug.warning( "frame not found.");
			return false;
		}
		// Otherwise, frame registered with menu and must be removed first.
		if ( m_menuBars != null && m_menuBars.size() > 0) {
			// remove outdated frame from all currently activated menus.
			Enumeration e = m_menuBars.elements();
			while ( e.hasMoreElements()) {
				PvControlMenu menuBar = (PvControlMenu) e.nextElement();
				menuBar.removeMenuFrame( menuBar.m_mWindow, frame);
			}
		}
		MenuBar mb = frame.getMenuBar();
		if ( mb  != null && m_menuBars != null && m_menuBars.contains(mb))
			m_menuBars.removeElement(mb);
		frame.removeWindowListener( this);
		if( frame instanceof PsMainFrame)
			frame.addWindowListener((PsMainFrame)frame);

		int indFrame = m_frameVector.indexOf( frame);
		m_frameVector.removeElementAt( indFrame);
		m_frameTitle.removeElementAt( indFrame);

		// Remove associated display
		PvDisplayIf disp = getDisplayOfFrame( frame);
		if( disp != null && m_displayVector.contains( disp)) {
			disp.setFrame( null);
			removeDisplay( disp);
		}
		return true;
	} // end removeFrame()

	/**
	* Select existing frame from list of frames of viewer.
	* Selects associated display.
	* @param	frame frame instance to select.
	* @return	flag indicating whether operation done 
	*/
	protected boolean selectFrame( Frame frame) {
		if( !hasFrame( frame)) {
			PsDebug.warning( "frame not found.");
			return false;
		}
		PvDisplayIf disp = getDisplayOfFrame( frame);
		if( disp != null && hasDisplay( disp))
			selectDisplay( disp);
		return true;

	} // end selectFrame()

	/**
	* Returns the display associated with given frame.
	*/
	private PvDisplayIf getDisplayOfFrame( Frame frame) {
		Component[] compList = frame.getComponents();
		for( int i=0; i<compList.length; i++) {
			if( compList[i] instanceof PvDisplayIf)
				return (PvDisplayIf)compList[i];
			else if( compList[i] instanceof Applet) {
				Component[] appletCompList = 
					( ( Applet)compList[i]).getComponents();
				for( int j=0; j<appletCompList.length; j++) {
					if( appletCompList[j] instanceof PvDisplayIf)
						return (PvDisplayIf)appletCompList[j];
				}
			}
		} // end for
		return null;
	} // end getDisplayOfFrame

	/**
	* Windowlistener interface methods.
	*/
	public void	windowOpened( WindowEvent event) {}
	public void	windowClosed( WindowEvent event) {}
	public void	windowDeiconified( WindowEvent event) {}
	public void windowIconified( WindowEvent event) {}
	public void windowDeactivated( WindowEvent event) {}
	public void windowActivated( WindowEvent event) {
		if( !(event.getSource() instanceof Frame)) 
			return; 
		Frame frame = (Frame)event.getSource();
		if( frame == m_control || m_bShowingDialog) 
		// control panel and modeless dialog, e.g. animation do not take control when activated.
			return;
		PvDisplayIf disp = getDisplayOfFrame( frame);
		if( disp == null) 
			return; // about dialog
	}
	public void windowClosing( WindowEvent event) {
		if( !(event.getSource() instanceof Frame)) {
			return; 
		}
		Frame frame = (Frame)event.getSource();
		if( frame == m_control) 
			removeControl();
		else if( m_frameVector.contains( frame)) {
			removeFrame( frame);
			if( !isEmbedded())
				frame.dispose();
			else {
				frame.setVisible( false);
			}
		}

		// All frames removed. No viewer anymore.
		// Must quit
		// Leave here to allow descendants to suppress this behavior. 
		if( PsConfig.isApplication() && getNumVisibleFrames() == 0 && 
			(m_control == null || !m_control.isShowing()) ) {
			destroy();
		}
	} // end windowClosing()

	// Set different panels visible.
	/**
	* Select specified panel in panel dialog.
	* @param	aPanel panel to show.
	* @return	flag indicating whether operation done.
	*/
	public boolean showPanel( int aPanel) {
		m_showPanel = aPanel;
		if( m_control != null)
			return m_control.showPanel( aPanel);
		return true;
	} // end showPanel

	/**
	* Set enabled state of specified panel in panel dialog.
	* @param	aPanel panel to set.
	* @param	cond enabled condition.
	* @return	flag indicating whether operation done.
	*/
	public boolean setEnabledPanel(	int aPanel, boolean cond) {
		if( m_control == null)
			return true;
		return m_control.setEnabledPanel( aPanel, cond);
	} // end setEnabledPanel()

	/**
	* Return enabled state of specified panel in panel dialog.
	* @param	aPanel panel to query.
	* @return	flag indicating whether panel is enabled.
	*/
	public boolean isEnabledPanel(	int aPanel) {
		if( m_control == null)
			return true;
		return m_control.isEnabledPanel( aPanel);
	} // end isEnabledPanel()

	/**
	* Get panel in panel dialog.
	* @param	aPanel panel to get reference on.
	* @return	panel instance.
	*/
	public Panel getPanel( int aPanel) {
		if( m_control == null)
			m_control = getControl();
		return m_control.getPanel( aPanel);
	} // end getPanel()

	/**
	* Return id of panel with specified name
	* @param	aPanel panel name.
	* @return	panel id.
	*/
	protected static int	getPanelId( String aPanel) {
		if( "Project".equalsIgnoreCase( aPanel)) return 10;
		if( "Info".equalsIgnoreCase( aPanel)) return 12;
		if( "Material".equalsIgnoreCase( aPanel)) return 13;
		if( "Texture".equalsIgnoreCase( aPanel)) return 15;
		if( "Vector".equalsIgnoreCase( aPanel)) return 16;
		if( "Label".equalsIgnoreCase( aPanel)) return 18;
		if( "Config".equalsIgnoreCase( aPanel)) return 17;
		if( "Axis".equalsIgnoreCase( aPanel)) return 20;
		if( "Light".equalsIgnoreCase( aPanel)) return 19;
		if( "Camera".equalsIgnoreCase( aPanel)) return 21;
		if( "Display".equalsIgnoreCase( aPanel)) return 22;
		
		PsDebug.warning( "panel not found = "+aPanel);
		return -1;
	} // end getPanelId()

/**
* Stand-alone flag.
* Tells whether application could be terminated at program end.
*/
private boolean	m_bEmbedded = false;

/**
* Query viewer mode.
* True if viewer runs embedded, i.e. without calling exit().
* @return	viewer mode.
*/
public boolean isEmbedded() {
	return m_bEmbedded;
}

/**
* Set viewer mode.
* True if viewer runs embedded, i.e. without calling exit().
* @param	flag viewer mode.
*/
public void	setEmbedded( boolean flag) {
	m_bEmbedded = flag;
}

// KeyListener interface
public void keyTyped( KeyEvent event) {}
public void keyReleased( KeyEvent event) {}
public void	keyPressed( KeyEvent event) {
	int key = event.getKeyCode();
	if( key == KeyEvent.VK_CONTROL ||
		key == KeyEvent.VK_SHIFT ||
		key == KeyEvent.VK_ALT) {
		return;
	}
	if( event.isAltDown()) { // Alt
		return;
	}
	switch( key) {
		case KeyEvent.VK_F1: // help
			showDialog( 36);
			break;
		case KeyEvent.VK_F2: // open control panel
			if( m_control != null && m_control.isShowing())
				hideDialog( 34);
			else 
				showDialog( 34);
			break;
		case KeyEvent.VK_F3: // open Console panel
			showDialog( 35);
			break;
		case KeyEvent.VK_F4: // open Animation panel
			showDialog( 33);
			break;
		case KeyEvent.VK_F5: // update geometries or repaint display
			if( m_display != null) {
				PgGeometryIf[] geomArr = m_display.getGeometries();
				if( geomArr != null) {
					for( int i=0; i<geomArr.length; i++)
						geomArr[i].update( geomArr[i]);
					break;
				}
				((PvDisplay)m_display).repaint();
			}
			break;
		default:
			if( !event.isControlDown()) {
				break;
			}
			boolean bShiftDown = event.isShiftDown();
			if( key == KeyEvent.VK_Y && bShiftDown) { // Reset
				reset();
			}	else if( key == KeyEvent.VK_X && bShiftDown) { // Exit
				if( !PsConfig.isApplication())
				    destroy();
				else {
					try {
						destroy();
						if( !isEmbedded())
							System.exit(0);
					} catch( Exception ex) {
						if( !isEmbedded())
							System.exit(0);
					}
				}
			}	else if( key == KeyEvent.VK_S && bShiftDown) { // SaveAll
				if( PsConfig.isApplication()) { 
					showDialog( 73);
				}
			} else if( key == KeyEvent.VK_J && bShiftDown) { // Edit Project 
				if( m_control != null) {
					m_control.releasePanel( 10);
					showPanel( 10);
					showDialog( 34);
					if( m_frame != null)
						m_frame.validate();
				}
			} else if( key == KeyEvent.VK_N && bShiftDown) { // Load display of last loaded file.
				String recentGeom = PsJavaView.getFullFileName( 7);
				if( recentGeom == null) {
					PsDebug.warning( "missing recent geometry file");
					return;
				}
				PvDisplayOption[] option = null;
				String dispName = PsUtil.getFilePathAndBaseName( recentGeom)+".jvd";
				PgLoader loader = new PgLoader();
				option = loader.loadDisplay( dispName);	
				if( option == null) {
					PsDebug.warning( 
						"error when reading file = "+dispName); 
					return;
				}
				if( m_display != null) {
					option[0].configure( m_display);
					m_display.update( m_display);
				}
			} else if( key == KeyEvent.VK_D && bShiftDown) { // make all geometries visible.
				PgGeometryIf[] geometries = m_display.getGeometries();
				for( int i=0; i<geometries.length; i++) {
					geometries[i].setVisible( true); 
					geometries[i].update( geometries[i]);
				}
			} else
				performKeyPressed( key);
			break;
	} // end switch( key)
} // end keyPressed()

/**
* Answer to keypressed event.
* Depending on the selected key, performs certain operation, such as
* creating a keyframe, or selecting a certain panel.
* @param	key pressed.
*/
private void	performKeyPressed( int key) {
	switch( key) {
		case KeyEvent.VK_1:
			if( !isEnabledPanel( 23))
				break;
			showPanel( 23);
			showDialog( 34);
			break;
		case KeyEvent.VK_2:
			if( !isEnabledPanel( 24))
				break;
			showPanel( 24);
			showDialog( 34);
			break;
		case KeyEvent.VK_3:
			if( !isEnabledPanel( 25))
				break;
			showPanel( 25);
			showDialog( 34);
			break;
		case KeyEvent.VK_A: // open Animation panel
			showDialog( 33);
			break;
		case KeyEvent.VK_B: // Label Panel
			if( !isEnabledPanel( 18))
				break;
			showPanel( 18);
			showDialog( 34);
			break;
		case KeyEvent.VK_D: // Display Panel
			if( !isEnabledPanel( 22))
				break;
			showPanel( 22);
			showDialog( 34);
			break;
		case KeyEvent.VK_E: // Vector Panel
			if( !isEnabledPanel( 16))
				break;
			showPanel( 16);
			showDialog( 34);
			break;
		case KeyEvent.VK_F: // Config
			if( !isEnabledPanel( 17))
				break;
			showPanel( 17);
			showDialog( 34);
			break;
		case KeyEvent.VK_G: // Camera Panel
			showPanel( 21);
			showDialog( 34);
			break;
		case KeyEvent.VK_H: // open Console panel
			showDialog( 35);
			break;
		case KeyEvent.VK_I: // Info Panel
			if( !isEnabledPanel( 12))
				break;
			showPanel( 12);
			showDialog( 34);
			break;
		case KeyEvent.VK_J: // Project Panel
			if( !isEnabledPanel( 10))
				break;
			showPanel( 10);
			showDialog( 34);
			break;
		case KeyEvent.VK_K: // Create keyframe
			if( m_currentGeometry == null)
				break;
			PsKeyframe kf = null;
			PgGeometry dynamic = (PgGeometry)m_currentGeometry;
			PsUpdateIf father = dynamic.getFather();
			if( father != null && father instanceof PsKeyframe) {
				kf = (PsKeyframe)father; 
				kf.addKey( (PgGeometry)dynamic.clone(),
						   kf.getAnimation().getTime());			
				break;
			}
			kf = new PsKeyframe();
			kf.setName( 
				PsConfig.getMessage(true, 15000, "Keyframes of")+" "+
				dynamic.getName());	// used as title in dialog
			kf.setTime( 0.0);
			kf.addKey( (PgGeometry)dynamic.clone(), 0.0);
			kf.setDynamic( dynamic);
			String name = PsConfig.getMessage(15043)+" "+dynamic.getName();
			if( m_currentProject == null) {
				PjProject prj = new PjProject( name);
				prj.setEnabledAutoFit( false);
				addProject( prj);
				selectProject( prj);
			}
			m_currentProject.addGeometry( kf);
			PsAnimation anim = null;
			if( m_currentProject.hasAnimation()) {
				anim = m_currentProject.getAnimation();
			} else {
				anim = new PsAnimation();
				anim.setName( name); // used as title in dialog
				m_currentProject.setAnimation( anim);
				setEnabledMenu( 40, true);
			}
			anim.addTimeListener( kf);
			anim.enableKeys( true);
			showDialog( 33);
			break;
		case KeyEvent.VK_L: // Light
			showPanel( 19);
			showDialog( 34);
			break;
		case KeyEvent.VK_M: // Material Panel
			if( !isEnabledPanel( 13))
				break;
			showPanel( 13);
			showDialog( 34);
			break;
		case KeyEvent.VK_N: // New geometry
			showDialog( 39);
			break;
		case KeyEvent.VK_O: // Open
			if( PsConfig.isApplication()) 
				showDialog( 42);
			else
				showDialog( 41);
			break;
		case KeyEvent.VK_P: // Print
			showDialog( 76);
			break;
		case KeyEvent.VK_Q: // open/close control panel
			if( m_control != null && m_control.isShowing()) {
				if( m_control != null && m_control.isShowing())
					hideDialog( 34);
			} else 
				showDialog( 34);
			break;
		case KeyEvent.VK_R: // reload recent geometry file
			String recentGeom = PsJavaView.getFullFileName( 7);
			if( recentGeom == null) {
				PsDebug.warning( "missing recent geometry file");
				return;
			}
			PgLoader	loader = new PgLoader();
			PgGeometry[] geomArr = loader.loadGeometry( (PgGeometry[]) null, recentGeom);
			if( geomArr == null || geomArr.length == 0 || geomArr[0] == null) {
				PsDebug.warning( 
					"loading failed of recent file = "+recentGeom); 
				return;
			}
			m_display.removeGeometries();
			for( int i = 0; i<geomArr.length; i++) {
				m_display.addGeometry( geomArr[i]);
			}
			if( m_frame != null)
				m_frame.setTitle( 
					PsConfig.getProgramAndVersion()+": "+
					recentGeom);
			m_display.update( m_display);
			break;
		case KeyEvent.VK_S: // Save
			if( !saveFiles( 0))
				showDialog( 47);		
			break;
		case KeyEvent.VK_T: // Texture Panel
			if( !isEnabledPanel( 15))
				break;
			showPanel( 15);
			showDialog( 34);
			break;
		case KeyEvent.VK_U: // burn texture
			if( !burnTexture())
				showDialog( 47);		
			break;
		case KeyEvent.VK_X: // Axes
			if( !isEnabledPanel( 20))
				break;
			showPanel( 20);
			showDialog( 34);
			break;
		default:
			return;
	} // end key switch
} // performKeyPressed()

/**
* Reset viewer.
* Removes all projects, geometries and all displays but the main display.
*/
protected synchronized void reset() {
	Enumeration e = m_projectList.elements();
	PjProject proj;
	while( e.hasMoreElements()) {
		proj = (PjProject)e.nextElement();
		proj.removeGeometries();
		removeProject( proj);
		proj.dispose();
	}
	if( m_displayVector != null) {
		int ind = 0;
		int size = m_displayVector.size();
		while( ind < size) {
			PvDisplayIf disp = (PvDisplayIf)m_displayVector.elementAt( ind);
			if( m_mainDisplay != null && m_mainDisplay == disp) {
				selectDisplay( m_mainDisplay);
				m_mainDisplay.init();
				ind++;
			} else {
				removeDisplay( disp);
				size--;
			}
		}
	}
	if( m_currentGeometry != null)
		setGeometry( null);
} // end reset()

/**
* Quit application.
*/
public synchronized void destroy() {
	try {
		stop();
		if( m_currentProject != null) {
			m_currentProject.dispose();
			m_currentProject = null; 
		}
		if( m_frameVector != null) {
			Enumeration e = m_frameVector.elements();
			while( e.hasMoreElements()) {
				Frame frame = (Frame)e.nextElement();
				// first hide from view
				frame.setVisible( false);
				// dispose only if not embedded
				if( !isEmbedded()) 
					frame.dispose();
				else 
					frame.setVisible( false); 
			}
			m_frameTitle.removeAllElements();
		}
		if( !isEmbedded())
			PsDebug.disposeConsole();
		if( PsConfig.isApplication() && !isEmbedded()) {
			System.exit( 0);
		}
	} catch( Exception ex) {
		if( PsConfig.isApplication() && !isEmbedded()) {
			System.exit( 0);
		}
	}
} // end destroy()

/**
* Called to start applet.
* This procedure is left public for compatibility with applet,
* which send out start() calls.
*/
public synchronized void start() {
	m_bStarted = true; 
	if( m_display != null)
		( m_display.getCanvas()).requestFocus();

	if( m_currentProject != null) {
		m_currentProject.start(); 
		if( m_mainDisplay != null) {
			PvCameraIf cam = m_mainDisplay.getCamera();
			if( cam.isEnabledSceneRatio() && cam.getProjectionMode() == 1)
				( ( PvDisplay)m_mainDisplay).selectCamera( 1);
		}
	}

	// Show animation dialog (if enabled and selected.)
	String parm;
	if( (parm = getParameter( "Animation")) != null &&
		 parm.equalsIgnoreCase( "Show")) {
		showDialog( 33);
	}

	// Show panels depending on program parameters
	if( (parm = getParameter( "Panel")) != null)
		showPanel( getPanelId( parm)); // saves parameter Panel in m_showPanel

	if( (parm = getParameter( "Control")) != null &&
		 parm.equalsIgnoreCase( "Show")) {
		showDialog( 34); 
	}

	if( (parm = getParameter( "Embedded")) != null &&
		 parm.equalsIgnoreCase( "True")) {
		setEmbedded( true);
	}

	if( (parm = getParameter("Monitor.Size")) != null) {
		// Short-cuts for large resolutions
		int monitorType;
		if( parm.startsWith( "1600") || parm.equalsIgnoreCase("UXGA")) {
			monitorType = 0;
		} else if( parm.startsWith( "1280") || parm.equalsIgnoreCase("SXGA")) {
			monitorType = 1;
		} else if( parm.startsWith( "1024") || parm.equalsIgnoreCase("XGA")) {
			monitorType = 2;
		} else if( parm.startsWith( "800") || parm.equalsIgnoreCase("SVGA")) {
			monitorType = 3;
		} else if( parm.startsWith( "640") || parm.equalsIgnoreCase("VGA")) {
			monitorType = 4;
		} else if( parm.startsWith( "320") || parm.equalsIgnoreCase("QVGA")) {
			monitorType = 5;
		} else {
			monitorType = 6;
		}
		PsJavaView.setMonitorType( monitorType);
	}

	// Fast clipping flag from viewer parameter 
    if(		(parm = getParameter("FastZBuffer")) != null ||
			(parm = getParameter("FastDisplay")) != null ||
    	 	(parm = getParameter("FastClipping")) != null) {
		PvDisplay.setEnabledFastClipping( parm.equalsIgnoreCase("Show"));
	}

	if( (parm = getParameter("Workshop.Backup")) != null) {
		PsJavaView.setEnabledWorkshopBackup( parm.equalsIgnoreCase("enable"));
	}

	if ( m_mainDisplay != null) {
		boolean bRepaint = parseDisplayParameters( m_mainDisplay);
		// Save camera defaults including possible changes of applet parameters. 
		// Must be done after parsing parameters. 
		( ( PvDisplay)m_mainDisplay).saveCameraDefaults();
		if ( bRepaint)
			m_mainDisplay.update( m_mainDisplay.getCamera());

		// Turn on axes update, when they have been selected on startup 
		if( m_mainDisplay != null && m_mainDisplay.isShowingAxes())
			( ( PvDisplay)m_mainDisplay).updateCameraListener( 101);

		if( (parm = getParameter("AutoRotate")) != null) {
			String rot;
			if( (rot = getParameter("RotDir")) != null) {
				PdVector rotDir = PsXmlLoader.parsePdVector( rot);
				if( rotDir != null)
					m_mainDisplay.setAutoRotation( rotDir, 2.*Math.PI/100.);
			} else
				m_mainDisplay.setAutoRotation( new PdVector( 0.,1.,0.), 2.*Math.PI/100.);
			if( parm.equalsIgnoreCase( "Show")) {
				m_mainDisplay.setEnabledAnimation( true);
				m_mainDisplay.start();
			}
		}
	}

	// Display initialisations must happen after camera initialisations.
	if( m_mainDisplay != null)
		m_mainDisplay.saveInitials();

} // end start()

	/**
	* Parse display related parameters and apply them to the display.
	* @return true if the display must be repainted.
	*/
	private boolean parseDisplayParameters( PvDisplayIf disp) {
		boolean bRepaint = false;
		String	parm;
		if( (parm = getParameter( "Antialias")) != null) {
			disp.setEnabledAntiAlias( parm.equalsIgnoreCase( "Show"));
			bRepaint = true;
		}
		if( (parm = getParameter( "Axes")) != null) {
			disp.showAxes( parm.equalsIgnoreCase( "Show"));
			bRepaint = true;
		}

		if( (parm = getParameter( "Background")) != null) {
			disp.setBackgroundColor( PdColor.parseColor( parm));
			bRepaint = true;
		} else if( (parm = getParameter( "BGCOLOR")) != null) {
			disp.setBackgroundColor( PdColor.parseColor( parm));
			bRepaint = true;
		}
		if( (parm = getParameter( "BackgroundImage")) != null) {
			disp.setBackgroundImageFile( parm);
			if( (parm = getParameter( "BackgroundImageFit")) != null) {
				if( parm.equalsIgnoreCase( "center")) {
					disp.setBackgroundImageFit( 0);
				} else if( parm.equalsIgnoreCase( "fit")) {
					disp.setBackgroundImageFit( 1);
				} else if( parm.equalsIgnoreCase( "resize")) {
					disp.setBackgroundImageFit( 2);
				} else if( parm.equalsIgnoreCase( "tesselate")) {
					disp.setBackgroundImageFit( 3);
				} else {
					PsDebug.warning(	"unknown applet parameter = "+parm);
				}
			}
			disp.showBackgroundImage( true);
			bRepaint = true;
		}
		if( (parm = getParameter( "Border")) != null) {
			disp.setPaintTag( 4L, 
					parm.equalsIgnoreCase( "Show"));
			bRepaint = true;
		}
		if( (parm = getParameter( "BoundingBox")) != null) {
			disp.showBndBox( parm.equalsIgnoreCase( "Show"));
			bRepaint = true;
		}
		if( (parm = getParameter( "Copyright")) != null) {
			( ( PvDisplay)disp).showCopyright( parm.equalsIgnoreCase( "Show"));
			bRepaint = true;
		}
		if( (parm = getParameter( "Depthcue")) != null) {
			disp.showDepthcue( parm.equalsIgnoreCase( "Show"));
			bRepaint = true;
		}
		if( (parm = getParameter( "EdgeAura")) != null) {
			disp.showEdgeAura( parm.equalsIgnoreCase( "Show"));
			bRepaint = true;
		}
		if( (parm = getParameter( "ForegroundImage")) != null) {
			disp.setForegroundImageFile( parm);
			if( (parm = getParameter( "ForegroundImageFit")) != null) {
				if( parm.equalsIgnoreCase( "center")) {
					disp.setForegroundImageFit( 0);
				} else if( parm.equalsIgnoreCase( "fit")) {
					disp.setForegroundImageFit( 1);
				} else if( parm.equalsIgnoreCase( "resize")) {
					disp.setForegroundImageFit( 2);
				} else if( parm.equalsIgnoreCase( "tesselate")) {
					disp.setForegroundImageFit( 3);
				} else {
					PsDebug.warning(
						"unknown value of applet parameter = "+parm);
				}
			}
			disp.showForegroundImage( true);
			bRepaint = true;
		}
		if( (parm = getParameter( "Frame")) != null) {
			disp.showFrame( parm.equalsIgnoreCase( "Show"));
			bRepaint = true;
		}
		if( (parm = getParameter( "Sorting")) != null) {
			disp.setEnabledPainters( parm.equalsIgnoreCase( "Show"));
			bRepaint = true;
		}
		if( (parm = getParameter( "Interest")) != null) {
			PdVector interest = PsXmlLoader.parsePdVector( parm);
			if( interest != null)
				disp.getCamera().setInterest( interest);
			bRepaint = true;
		}
		if( (parm = getParameter( "ViewDir")) != null) {
			PdVector viewDir = PsXmlLoader.parsePdVector( parm);
			if( viewDir != null)
				disp.getCamera().setViewDir( viewDir);
			bRepaint = true;
		}
		if( (parm = getParameter( "UpDir")) != null) {
			PdVector upDir = PsXmlLoader.parsePdVector( parm);
			if( (upDir != null) && upDir.normalize())
				disp.getCamera().setUpVector( upDir);
			bRepaint = true;
		}

		if( (parm = getParameter( "Roll")) != null) {
			double roll = PuDouble.parseDouble( parm);
			if( roll != 0.)
				disp.getCamera().setRoll( roll);
			bRepaint = true;
		}

		if( (parm = getParameter( "Distance")) != null) {
			double dist = PuDouble.parseDouble( parm);
			if( dist != 0.)
				disp.getCamera().setDist( dist);
			bRepaint = true;
		}
		if( (parm = getParameter( "Perspective")) != null) {
			double persp = PuDouble.parseDouble( parm);
			disp.getCamera().setFieldOfView( persp);
			bRepaint = true;
		}
		if( (parm = getParameter( "Title")) != null) {
			disp.setName( parm);
			disp.showTitle( true);
			bRepaint = true;
		}
		if( (parm = getParameter( "ZBuffer")) != null) {
			disp.setEnabledZBuffer( parm.equalsIgnoreCase( "Show"));
			bRepaint = true;
		}
		if( (parm = getParameter( "MajorMode")) != null) {
			if( parm.equalsIgnoreCase( "rotate")) {
				disp.setMajorMode( 0); 
			} else if( parm.equalsIgnoreCase( "rotate-xy")) {
				disp.setMajorMode( 17); 
			} else if( parm.equalsIgnoreCase( "scale")) {
				disp.setMajorMode( 1); 
			} else if( parm.equalsIgnoreCase( "translate")) {
				disp.setMajorMode( 3); 
			} else if( parm.equalsIgnoreCase( "translate-z")) {
				disp.setMajorMode( 4); 
			} else if( parm.equalsIgnoreCase( "initial")) {
				disp.setMajorMode( 6); 
			} else if( parm.equalsIgnoreCase( "pick")) {
				disp.setMajorMode( 5); 
			} else {
				PsDebug.warning(
					"unknown parameter value: MajorMode = "+parm);
			}
		}
		if( (parm = getParameter( "DirectSelect")) != null) {
			if( parm.equalsIgnoreCase( "show")) {
				disp.setEnabledDirectSelect( true);
			} else {
				PsDebug.warning(
					"unknown parameter value: DirectSelect = "+parm);
			} 
		}
		if( (parm = getParameter( "LocalTransform")) != null) {
			if( parm.equalsIgnoreCase( "show")) {
				disp.setEnabledLocalTransform( true);
			} else {
				PsDebug.warning(
					"unknown parameter value: LocalTransform = "+parm);
			} 
		}
		
		// Configure display popup menu.
		if( (parm = getParameter( "PopupMenu")) != null) {
			disp.clearPopupMenu();
			String[] item = PuString.splitString( parm, '|');
			for( int i=0; i<item.length; i++) {
				if( item[i] == null)
					continue;
				if( item[i].equalsIgnoreCase( "Rotate")) 
					disp.addPopupItem( 20500);
				else if( item[i].equalsIgnoreCase( "RotateXY")) 
					disp.addPopupItem( 20501);
				else if( item[i].equalsIgnoreCase( "Scale")) 
					disp.addPopupItem( 20502);
				else if( item[i].equalsIgnoreCase( "Translate")) 
					disp.addPopupItem( 20504);
				else if( item[i].equalsIgnoreCase( "TranslateZ")) 
					disp.addPopupItem( 20505);
				else if( item[i].equalsIgnoreCase( "InitialPick")) 
					disp.addPopupItem( 20507);
				else if( item[i].equalsIgnoreCase( "PickVertex")) 
					disp.addPopupItem( 20506);
				else if( item[i].equalsIgnoreCase( "Drawing")) 
					disp.addPopupItem( 20516);
				else if( item[i].equalsIgnoreCase( "AddVertex")) 
					disp.addPopupItem( 20513);
				else if( item[i].equalsIgnoreCase( "AddElement")) 
					disp.addPopupItem( 20514);
				else if( item[i].equalsIgnoreCase( "MarkVertex")) 
					disp.addPopupItem( 20509);
				else if( item[i].equalsIgnoreCase( "MarkElement")) 
					disp.addPopupItem( 20511);
				else if( item[i].equalsIgnoreCase( "UnmarkVertex")) 
					disp.addPopupItem( 20510);
				else if( item[i].equalsIgnoreCase( "UnmarkElement")) 
					disp.addPopupItem( 20512);
				else if( item[i].equalsIgnoreCase( "Separator")) 
					disp.addPopupItem( 0);
				else if( item[i].equalsIgnoreCase( "NewDisplay")) 
					disp.addPopupItem( 102);
				else if( item[i].equalsIgnoreCase( "Inspector")) 
					disp.addPopupItem( 2);
			}
			return bRepaint;
		}
		return bRepaint;
	} // end parseDisplayParameters()

/**
* Called to stop applet.
*/
public synchronized void stop() {
	m_bStarted = false; 
	if( m_help != null) {
		m_help.dispose();
		m_help = null;
	}
	if( m_control != null) {
		m_control.dispose();
		m_control = null;
	}
	if( m_currentProject != null)
		m_currentProject.stop(); 

	PsDebug.notify("regular stop");
	if( PsDebug.hasConsole())
		PsDebug.getConsole().setVisible( false);
} // end stop()


/**
* Seralize argument object into file.
* Writes instance to disk such that it can be reloaded later.
* @param name specifying the type of object to serialize.
*/
protected void serialize( String name) {
	if( !PsConfig.isApplication())
		return;
	Object obj = null;
	if( name.equalsIgnoreCase( PsConfig.getMessage(21147))) {
		obj = getDisplay();
	} else if( name.equalsIgnoreCase( PsConfig.getMessage(21121))) {
		obj = getDisplay().getSelectedGeometry();
	} else if( name.equalsIgnoreCase( PsConfig.getMessage(21146))) { 
		obj = getApplet();
	} else if( name.equalsIgnoreCase( PsConfig.getMessage( 21120))) {
		obj = m_currentProject;
	} else {
		PsDebug.warning( "Serialization target not found, name = "+name);
		return;
	}

	// Serialize selected target.
	if( obj == null) {
		PsDebug.warning("missing object to serialize.");
		return;
	}

	PgFileDialog fd = new 
		PgFileDialog( PsConfig.getFrame(), PsConfig.getMessage(24321), 1);
	fd.setFile( obj.getClass().getName()+".ser");
	if( m_serialDirName == null)
		m_serialDirName = 	PsConfig.getCodeBase()+
							"dev/models/serialized/";
	fd.setDirectory( m_serialDirName);
	fd.setExtension( "ser");
	fd.show();
	String fileName = fd.getFullFileName(); 
	if( fileName == null) {
		PsDebug.notify( "dialog cancelled");
		return;
	}
	m_serialDirName = fd.getDirectory();
	PsObject psObj = null;
	PsUpdateIf parent = null;
	if( obj instanceof PsObject) {
		// Remove parent dependency
		psObj = (PsObject)obj;
		parent = psObj.getFather();
		psObj.setParent( null);
	}
	PvDisplay disp = null;
	if( obj instanceof PvDisplay) {
		disp = (PvDisplay)obj;
		disp.removeKeyListener( this);
	}

	try {
		FileOutputStream out = new FileOutputStream(fileName);
		ObjectOutputStream s = new ObjectOutputStream( out);
		s.writeObject( obj);
		s.flush();
		s.close(); 
		out.close();
	} catch( NotSerializableException io) {
		PsDebug.message( io.toString());
	} catch( IOException io) {
		PsDebug.message( io.toString());
	}

	// Add dependency to parent again
	if( disp != null) {
		disp.addKeyListener( this);
	}
	if( psObj != null && parent != null) {
		// Transfer dependency to father again
		psObj.setParent( parent);
	}
} // end serialize()


/**
* Deseralize argument object from file.
* Reads instance from disk and assembles to current object list.
*/
protected void deserialize() {
	PgFileDialog fd = new 
		PgFileDialog( PsConfig.getFrame(), PsConfig.getMessage(24322), 0);
	if( m_serialDirName == null)
		m_serialDirName = 	PsConfig.getCodeBase()+
							"dev/models/serialized/";
	fd.setDirectory( m_serialDirName);
	fd.setExtension( "ser");
	fd.show();
	String fileName = fd.getFullFileName();
	if( fileName == null) {
		PsDebug.notify( "dialog cancelled.");
		return;
	}
	m_serialDirName = fd.getDirectory();
	Object obj = null;
	try {
		FileInputStream in = new FileInputStream(fileName);
		ObjectInputStream s = new ObjectInputStream( in);
		obj = s.readObject();
		in.close(); 
	} catch( Exception ex) {
		PsDebug.message( ex.toString());
 	}
	if( obj == null) {
		PsDebug.warning("object not loaded.");
		return;
	}
	String name = fd.getFile();
	if( obj instanceof PvDisplay) {
		PvDisplayIf disp = (PvDisplayIf)obj;
		Dimension dim = disp.getSize();
		disp.setName( name);
		addDisplay( name, disp);
		selectDisplay( disp);
		PsMainFrame frame = new PsMainFrame( name, null);
		frame.setMenuBar( newMenuBar( frame));
		frame.add( disp.getCanvas(), "Center");
		disp.setFrame( frame);
		frame.pack();
		if( dim != null)
			frame.setInnerBounds( 50, 50, dim.width, dim.height);
		else 
			frame.setInnerBounds( 50, 50,
								  320, 
								  256);
		frame.setVisible( true);
		addFrame( frame);
	} else if( obj instanceof PgGeometryIf) {
		PgGeometryIf geom = (PgGeometryIf)obj;
		geom.setName( name); 
		PvDisplayIf disp = getDisplay(); 
		disp.addGeometry( geom);
		disp.selectGeometry( geom);
		disp.update( disp);
	} else if( obj instanceof Applet) {
		Applet applet = (Applet)obj; 
		applet.setName( name);
		PsMainFrame frame = new PsMainFrame( applet, name, null); 
		applet.init();
		String osName = System.getProperty( "os.name");
		if( osName != null) {
			if( osName.toLowerCase().startsWith( "win")) {
				frame.setOuterBounds( 420, 5, 640, 550);
			} else
				frame.setOuterSize( 640, 550);
		}
		frame.setVisible( true);
	} else if( obj instanceof PjProject) {
		PjProject proj = (PjProject)obj;
		proj.setName( name);
		addProject( proj);
		selectProject( name);
	}
} // end deserialize()

//******************************************************************
/**
* Method returning a dialog about the producer of JavaView.
*/
protected static Dialog getAboutDialog() {
	PsDialog dialog = new PsDialog( 
							PsConfig.getFrame(),
							PsConfig.getMessage(24318)+" "+	
							PsConfig.getProgram(),
							true);
	dialog.setLayout( new BorderLayout());

	// Header Panel
	Panel pHeader = new Panel( new PsStackLayout( 1));
	Label lProgram = new Label(	"© "+
								PsConfig.getProgram()+
								" - "+
								PsConfig.getMessage( 12016)+
								" "+
								PsConfig.getVersion(),
								Label.CENTER);
	lProgram.setFont( PsConfig.getFont( 3));
	pHeader.add( lProgram);
	pHeader.add( new PsMultiLineLabel( 
							PsConfig.getHomepage()+
							"\n"+
							PsConfig.getEmail()+
							"\n\n", Label.CENTER));
	dialog.add( pHeader, "North");

	// Create a Panel for the details of the dialog box.
	PsPanel pCredits = new PsPanel( new BorderLayout());
	pCredits.setInsetSizeHorizontal( 5);

	// Place the Authors and Contributors in the North area
	Panel pPeople = new Panel( new PsStackLayout( 1));
	Label lAuthors = new Label( PsConfig.getMessage(12017),Label.CENTER);
	lAuthors.setFont( PsConfig.getFont( 3));
	pPeople.add( lAuthors);
	String authorStr = PsConfig.AUTHOR[0];
	int i = 1;
	for(; i < Math.min(3, PsConfig.AUTHOR.length); i++)
		authorStr += ", "+ PsConfig.AUTHOR[i];
	if( PsConfig.AUTHOR.length > 3) {
		authorStr += "\n"+PsConfig.AUTHOR[3];
		for(i = 4; i < Math.min(6, PsConfig.AUTHOR.length); i++)
			authorStr += ", "+ PsConfig.AUTHOR[i];
	}
	pPeople.add( new PsMultiLineLabel(	authorStr+"\n\n",Label.CENTER)); 
	Label lContributors = new Label( PsConfig.getMessage(12018),Label.CENTER);
	lContributors.setFont( PsConfig.getFont( 3));
	pPeople.add( lContributors);
	pCredits.add( pPeople, "North");

	// Place the Contributors list in the Center area.
	TextArea tTextArea = new TextArea( "", 10, 80);
	tTextArea.setEditable( false);
	String[] contributor = PsConfig.getContributors();
	if( contributor != null) {
		for( i=0; i<contributor.length; i++)
			tTextArea.append( contributor[i]+"\n");
	}
	pCredits.add( tTextArea, "Center");
	dialog.add( pCredits, "Center");
	dialog.add( dialog.getBottomButtons( 2), "South");
	dialog.pack();
	return dialog;
} // about()


//******************************************************************
/**
* Method returning a dialog about an applet.
*/
protected static Dialog getAboutAppletDialog() {
	PsDialog dialog = new PsDialog( 
							PsConfig.getFrame(),
							PsConfig.getMessage( 24317),
							true); 
	dialog.setLayout( new BorderLayout());

	// Header Panel
	Panel pHeader = new Panel( new GridLayout( 4, 1));
	Label lProgram = new Label(	"© "+
								PsConfig.getProgram()+" "+
								PsConfig.getMessage( 13002),
								Label.CENTER);
	lProgram.setFont( PsConfig.getFont( 3));
	pHeader.add( lProgram);
	lProgram = new Label( PsConfig.getProject(), Label.CENTER);
	lProgram.setFont( PsConfig.getFont( 3));
	pHeader.add( lProgram);
	Label lVersion = new Label(	PsConfig.getMessage( 12016)+" "+PsConfig.getVersion(),
									Label.CENTER);
	pHeader.add( lVersion);
	pHeader.add( new Label( "",	Label.CENTER)); // adds extra empty line

	dialog.add( pHeader, "North");

	// fill a Dialog with the UI elements.
	String info = null;
	if( PsConfig.getApplet() != null)
		info = PsConfig.getApplet().getAppletInfo();
	if( info == null) {
		PsDebug.warning( "missing applet info");
		info = PsConfig.getMessage( 28006);
	}
	if( info != null) info = info.replace( '\r',' ');
	PsMultiLineLabel lInfo = new PsMultiLineLabel( info);
	PsPanel pInfo = new PsPanel();
	pInfo.setInsetSizeHorizontal( 5);
	pInfo.add( lInfo);
	dialog.add( pInfo, "Center");
	dialog.add( dialog.getBottomButtons( 2), "South");
	dialog.pack();
	return dialog;
} // aboutApplet()

//******************************************************************
/**
* Method returning help dialog.
*/
protected static Dialog getHelpDialog() {
	PsDialog dialog = new PsDialog( 
							PsConfig.getFrame(),
							PsConfig.getProgram()+": "+PsConfig.getMessage( 24314),
							false); 
	dialog.setLayout( new BorderLayout());

	// Header Panel
	Panel pHeader = new Panel( new GridLayout( 2, 1));
	Label lab = new Label( PsConfig.getMessage( 24313), Label.LEFT);
	lab.setFont( PsConfig.getFont( 3));
	pHeader.add( lab);
	lab = new Label( PsConfig.getMessage( 28007), Label.LEFT);
	pHeader.add( lab);
	dialog.add( pHeader, "North");
	// put text area into dialog and populate with some explicative help 
	TextArea explanation = new TextArea();
	explanation.setFont( PsConfig.getFont( 1));
	explanation.setText( PsConfig.getMessage( 28008));
	explanation.setEditable( false);
	dialog.add( explanation, "Center");
	dialog.add( dialog.getBottomButtons( 2), "South");

	dialog.pack(); 
	return dialog;
} // end getHelpDialog()

	/**
	* Export geometry or image of viewer to file on disk.
	* @param aDialog id of export type, i.e. ps, vrml, povray...
	* @param fileName name of file to export to.
	*/
	public boolean export( int aDialog, String fileName) {
		if( m_display == null) {
			PsDebug.warning( "missing display, no geometry available");
			return false;
		}

		PvDisplayOption dispOption = null;
		if( m_display != null) {
			switch( aDialog) {
				case 53:
				case 54:
				case 57:
				case 60:
				case 71:
				case 72:
					dispOption = new PvDisplayOption();
					dispOption.setOptions( m_display);
					break;
				default: break;
			}
			// Add a preview image of the display.
			switch( aDialog) {
				case 57:
				case 71:
					if( !(m_display instanceof PvDisplay))
						break;
					PvDisplay disp = (PvDisplay)m_display;
					disp.setEnabledExternalRendering( true);
					disp.setExternalRenderSize( 400, 300);
					disp.update( disp.getCanvas().getGraphics());
					dispOption.setPreviewImage( disp.getImage());
					disp.setEnabledExternalRendering( false);
					break;
				default: break;
			}
		}
		PgLoader loader = new PgLoader();
		switch( aDialog) {
			// Geometry
			case 44:
			case 46:
			case 47:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 71:
			case 72:
				loader.setDisplayOption( dispOption);
				PgGeometryIf[] geomArr = m_display.getGeometries();
				// Export the selected geometry as first geometry.
				if( geomArr != null && geomArr.length > 1) {
					PgGeometryIf selGeom = m_display.getSelectedGeometry();
					if( geomArr[0] != selGeom) {
						for( int i=0; i<geomArr.length; i++) {
							if( geomArr[i] == selGeom) {
								PgGeometryIf tmp = geomArr[0];
								geomArr[0] = selGeom;
								geomArr[i] = tmp;
								break;
							}
						}
					}
				}
				loader.saveGeometry( geomArr, fileName);
				break;

			// Display
			case 60: 
				loader.saveDisplay( new PvDisplayOption[]{dispOption}, fileName);
				break;

			// Image, postscript and print
			case 61: 
			case 62: 
			case 63: 
			case 64: 
			case 65: 
			case 66: 
			case 67: 
			case 69: 
			case 70: 
			case 76:  { 
				Dimension size = m_display.getSize();
				export(	aDialog, fileName,
						size.width, size.height);
				break;
			}
			case 73: 
				saveFiles( 2);		
				break;
			case 74: 
				saveFiles( 1);		
				break;
			case 75:
				saveFiles( 0);		
				break;

			default: 
				PsDebug.warning( "invalid dialog index = "+aDialog); 
				return false;
		}
		return true;
	} // end export( File)

	/**
	* Return current state of menu.
	* @param	menuId id of menu.
	* @return	state of menu.
	*/
	protected boolean isEnabledMenu( int menuId) {
		if( m_menuBars == null || m_menuBars.size() == 0) return false; 
		PvControlMenu menuBar = (PvControlMenu)m_menuBars.elementAt( 0);
		if( menuBar == null) return false; 
		return menuBar.isMenuEnabled( menuId);
	} // end isEnabledMenu()

	/**
	* Set enabled state of a menu.
	* @param	menuId id of menu.
	* @param	cond state of menu.
	*/
	protected void setEnabledMenu( int menuId, boolean cond) {
		if( m_menuBars == null || m_menuBars.size() == 0) return;
		Enumeration e = m_menuBars.elements();
		while( e.hasMoreElements()) {
			PvControlMenu menuBar = (PvControlMenu)e.nextElement();
			menuBar.setEnabledMenu( menuId, cond);
			if( m_currentGeometry != null && 
				menuId == 3) {
				if( cond) {
					m_currentGeometry.fillMethodMenu( 
						menuBar.m_mMethod, this);
				} else {
					m_currentGeometry.removeMethodMenus();
				}
			}
		}
	} // end setEnabledMenu()

	public PsToolbar	newToolbar( Frame frame) {
		PsToolbar pToolbar = new PsToolbar();
		if( !PsToolbar.loadDefaultImage())	
			return null; 
		frame.add( pToolbar, "North");
		pToolbar.addGuide();

		pToolbar.addItem( 0, 		this);
		pToolbar.addItem( 1,		this);
		pToolbar.addItem( 3, 		this);
		pToolbar.addItem( 6, 		this);
		pToolbar.addSeparator();

		pToolbar.addItem( 9, 		this);
		pToolbar.addItem( 11, 		this);
		pToolbar.addItem( 12, 		this);
		pToolbar.addItem( 14, 		this);
		pToolbar.addItem( 13, 		this);
		pToolbar.addItem( 16, 		this);
		pToolbar.addItem( 20, 		this);
		pToolbar.addItem( 21, 		this);
		pToolbar.addItem( 22, 		this);
		pToolbar.addSeparator();

		pToolbar.addItem( 23,		this);
		pToolbar.addItem( 24,		this);
		pToolbar.addItem( 26,		this);
		pToolbar.addItem( 28,		this);
		pToolbar.addItem( 29,		this);
		pToolbar.addSeparator();

		pToolbar.addItem( 32, 		this);
		pToolbar.addSeparator();

		pToolbar.addItem( 7, 		this);
		pToolbar.addItem( 44, 		this);
		pToolbar.addItem( 45, 		this);
		pToolbar.add( new Label(""));

		return pToolbar;
	} // end newToolbar()

	/**
	* New menubar for main frame or dialogs.
	* @param frame frame which gets the menu.
	*/
	public PvControlMenu newMenuBar( Frame frame) {
		PvControlMenu menuBar = new PvControlMenu( this, frame);
		if( frame != null && frame == m_frame)
			menuBar.m_mFile.remove( menuBar.m_mFile_Close);

		// Enable menus which can be selected without parent selection.
		menuBar.setEnabledMenu( 21, m_currentProject != null);
		menuBar.setEnabledMenu( 22, m_currentGeometry != null);
		menuBar.setEnabledMenu( 3, m_currentGeometry != null);
		if( m_currentGeometry != null) {
			m_currentGeometry.fillMethodMenu( menuBar.m_mMethod, this);
			menuBar.setEnabledMenu( 220,
									m_currentGeometry.isConfigurable( 4));
			menuBar.setEnabledMenu( 221,
									m_currentGeometry.isConfigurable( 5));
			menuBar.setEnabledMenu( 222,
									m_currentGeometry.isConfigurable( 6));
			menuBar.setEnabledMenu( 223,
									m_currentGeometry.isConfigurable( 7));
			menuBar.setEnabledMenu( 224,
									m_currentGeometry.isConfigurable( 8));
			menuBar.setEnabledMenu( 225,
									m_currentGeometry.isConfigurable( 9));
			menuBar.setEnabledMenu( 226,
									m_currentGeometry.isConfigurable( 10));
		}
		// bracket animation because current project may exist without animation, or no project at all. 
		boolean	bAnim;
		bAnim = m_currentProject != null && m_currentProject.hasAnimation(); 
		menuBar.setEnabledMenu( 40, bAnim);
		// Only activate New Project menu if at least one category and name registered.
		if( m_projectClass != null && m_projectClass.size() > 0) {
			String tmp = getParameter( "menu-new-project");
			if( tmp == null || "enable".equalsIgnoreCase( tmp)) {
				menuBar.setEnabledMenu( 100, true);
			}
		}

		// Register menu to enable and disable parts of menu.
		if( m_menuBars == null) {
			m_menuBars = new Vector();
		}
		m_menuBars.addElement( menuBar);
		return menuBar;
	} // end  newMenuBar

	/**
	* Set language of viewer.
	* @param lang language to set.
	*/
	protected void setLanguage( String lang) {
		PsConfig.setLanguage( lang);
		recreatePanels();
	}

	/**
	* Set the font size.
	* @param size of font for normal text, the large font is two points bigger.
	*/
	public void updateFonts( int size) {
		PsConfig.setFont( -1, 0, null, -1, size);
		PsConfig.setFont( -1, 1, null, -1, size);
		PsConfig.setFont( -1, 2, null, -1, size);
		PsConfig.setFont( -1, 3, null, -1, size+2);
		PsConfig.setFont( -1, 4, null, -1, size);
		if( m_control != null) {
			m_control.setFont( PsConfig.getFont( 0));
		}
		recreatePanels();
	}

/**
* Recreate viewer panels.
*/
private void recreatePanels() {
	if( m_control != null) {
		m_control.recreatePanels();
	}
	m_help = null;
	//registered menu.
	if( m_menuBars != null) {
		int	numBars = m_menuBars.size();
		Vector oldMenuBars =(Vector)m_menuBars.clone();
		m_menuBars.removeAllElements();
		for( int i = 0; i<numBars; i++) {
			PvControlMenu oldMenuBar = 
				(PvControlMenu)oldMenuBars.elementAt( i);
			Frame frame = oldMenuBar.m_frame;
			MenuBar menuBar = newMenuBar( frame);
			frame.setMenuBar( menuBar);
		}
		return;
	}
} // end recreatePanels()


} // PvViewer
