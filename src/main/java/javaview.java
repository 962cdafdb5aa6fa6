import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Date;

import jv.anim.PsAnimation;
import jv.anim.PsKeyframe;
import jv.geom.PgElementSet;
import jv.loader.PgLoader;
import jv.loader.PjImportModel;
import jv.loader.PvDisplayLoader;
import jv.loader.PvDisplayOption;
import jv.number.PdColor;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsMainFrame;
import jv.object.PsUtil;
import jv.velroLin.PsImage;
import jv.velroLin.PsSlotLayout;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PjWorkshopIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickListenerIf;
import jv.rsrc.PsJavaView;
import jv.viewer.PvDisplay;
import jv.viewer.PvScene;
import jv.viewer.PvViewer;

public class javaview extends Applet implements Runnable {
/**
 * Main window frame for application mode 
 */
        protected PsMainFrame m_frame=null;
        private Point m_framePosition = null;
        private Dimension m_frameSize = null;
/**
 * Viewer that contains all panels and functional widgets.
 * It is accessible through method getViewer().
 */
	protected PvViewer m_viewer;

/**
 * Current display.
 */
	protected PvDisplayIf m_disp;
/**
 * Display option, e.g. scene configuration from file.
 */
	protected PvDisplayOption	m_dispOption	=null;
/**
 * Background color of display.
 */
	protected Color	        m_backgroundColor=null;
/**
 * Flag indicating that some messages on profiling time are printed.
 */
	private boolean m_bProfile=false;
/**
 * Flag indicating the batch mode with no visible frame and no user interaction.
 * Batch mode is enabled with the parameter mode=batch
 */
	private boolean m_bBatch=false;
 /**
 * Used to draw a string of text. If text contains an end of line it is drawn with 15 pixel
 * offset in between for each part.
 */
        private String []m_drawString={PsConfig.getMessage(28009)};

/**
* Get the viewer of this application.
* @return PvViewer
*/
public PvViewer getViewer() {
	return m_viewer;
}
/**
 * Returns an string describing the applet.
 * @return String
 */
public String getAppletInfo() {
	return new StringBuffer("Name: ").append(getClass().getName()).append( "\r\n" )
		   .append( "Author: " ).append( "Alex Sample\r\n" )
		   .append( "Loads the JavaView standalone and basis of many projects. " )
		   .append( "3D geometry plugin and viewer for multiple file formats " ) 
		   .append( "including Jvx/Maple/Mathematica/Mupad/Obj/Off/Dxf/Wrl/etc models.\r\n").toString();
}
 public Rectangle getSizeOfFrame( ) {
   // The array holds x, y, width and height in that order.
   int displaySize[] = PsJavaView.getWindowSize(9);
   return new Rectangle(displaySize[0], displaySize[1], displaySize[2], displaySize[3]);
 }
//----------------------------------
private Image m_imageLaunch = null;
private static int m_appletCnt=0;
private  int m_appletCntOwn=0;
//----------------------------------

/**
 * Initialize the applet and call run() method in a new Thread
 */
public void init() {
        // Each instance takes the current static count as its own 0-based index; the thread name
        // uses the count after the increment, so the first instance is named "[1]" but has index
        // 0.
        m_appletCntOwn=m_appletCnt;
        m_appletCnt++;
        repaint();
        // Create viewer (panel) with the frame of application mode, if any.
        if( m_viewer == null) {
                // In application mode main has already created the viewer with its frame, so it is
                // not replaced here.
                m_viewer = new PvViewer(this, m_frame);
        }

        // Get image to show in close state.
        if( !m_bBatch) {
         // Skipped in batch mode, where nothing is shown.
         m_imageLaunch = PsImage.getImageResource(PsConfig.getImageLaunch( ) );
         if( m_imageLaunch == null ) { // try tiny version
                m_imageLaunch = PsImage.getImageResource("images/JavaViewLaunch_tiny.jpg");
                if( m_imageLaunch == null )
                      PsDebug.message(new StringBuffer("missing JavaView image: ").append(PsConfig.getImageLaunch( )).toString(), false);
         }
        }

        // get the background color if any given.
        String parm=null;
        // Background is checked first and BGCOLOR is used only when Background is absent.
        if( (parm=m_viewer.getParameter("Background"))!=null ||(parm=m_viewer.getParameter("BGCOLOR"))!=null ) {
                        m_backgroundColor=PdColor.parseColor( parm );
        }
        // Start run() in a new thread
        Thread thread = new Thread(this, new StringBuffer(String.valueOf(PsConfig.getProgram( ))).append(": initialize applet [")
											       .append(String.valueOf(m_appletCnt)).append("]").toString());
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
}
/**
 * switching the logic to Thread
 */
 public synchronized void run() {

     try {
        // All instances that get the same object from PsConfig.getFrame() run this startup block
        // one at a time; run itself is also synchronized on this instance.
        synchronized(PsConfig.getFrame()) {
        // Returning here also skips clearing m_imageLaunch at the end of run.
        if(m_viewer==null)
                 return;
        // Show dialog.
        m_viewer.showPanel(13);
        // Remember parameter start time if profiling.
	 double initTime = 0;
        // Get profile information about parameter settings
        String profile=m_viewer.getParameter("Profile");
         if( profile!=null ) m_bProfile=(profile.equalsIgnoreCase("show"));
         if( m_bProfile ) initTime = new Date().getTime();

         // check for presence of a display file.
        String dispFile=m_viewer.getParameter("displayFile");
        // In applet mode a relative display file name is prefixed with the code base, e.g.
        // "scene.jvd" becomes codeBase + "scene.jvd"; names starting with http:, https:, ftp: or
        // file: and all names in application mode are kept as given.
        if (dispFile!=null && !PsConfig.isApplication() && !dispFile.startsWith("http:") && !dispFile.startsWith("https:")  && !dispFile.startsWith("ftp:") && !dispFile.startsWith("file:") )
                        dispFile= new StringBuffer(String.valueOf(PsConfig.getCodeBase())).append(dispFile).toString();
        // Get display and set background color.
        m_disp=m_viewer.getDisplay();
        if( m_backgroundColor!=null) m_disp.setBackgroundColor(m_backgroundColor);

        // Display file encountered, never auto center object at loading time
        if( dispFile!=null )
                m_disp.setAutoCenter(false);

        boolean bDefaultProject=true;
        boolean bDefaultDisplay=true;
        // check for animation parameter
        String isAnim = m_viewer.getParameter("Animate");
        boolean bIsAnim = false;
	    if (isAnim != null && isAnim.equalsIgnoreCase("show")) {
            PsDebug.message("Argument: animation parameter ...", false);
            bIsAnim = true;
        }
        boolean bDebug = false;
        String debug = m_viewer.getParameter("Debug");
        // debug print: capitalization doesn't matter.
         if(debug!=null && debug.equalsIgnoreCase("Show")) bDebug = true;
        // Get parameter and try to load geometries if any.
        String model = m_viewer.getParameter("Model");
        if( model == null ) // As alternative try parameter INPUT_FILE.
                model = m_viewer.getParameter("INPUT_FILE");
        //-----------------------------------------------------------
        String []models=new String[1];
	if( model!=null ) {
                // check for multiple models
                if(model.indexOf(";")>-1) {
                        // Several models are separated by ';', e.g. "a.jvx;b.obj" gives two
                        // entries that are each loaded in turn.
                        models=PuString.splitString(model, ';');
                } else {
                        models[0]=model;
                }

                for( int i=0; i< models.length; i++) {
                       if (PsConfig.isApplication())
                              models[i] = PsUtil.assureFileSeparator(models[i],false);

                       //check if full path:
                       if(!PsUtil.isAbsolutePath(models[i])) {
                                if (PsConfig.isApplication())
                                        models[i] = new StringBuffer(String.valueOf(PsConfig.getUserBase())).append(models[i]).toString();
                                else
                                        models[i] = new StringBuffer(String.valueOf(PsConfig.getCodeBase())).append(models[i]).toString();
                       }

                   // Only the first model is recorded as the full file name.
                   if (i==0)
                        PsJavaView.setFullFileName(7, models[i]);

                   if (models.length==0)
                         PsDebug.message(new StringBuffer("Argument: model   = ").append(models[i]).toString(), false);
                   else
                        PsDebug.message(new StringBuffer("Argument: model[").append(String.valueOf(i)).append("] = ").append(models[i]).toString(), false);
                }

      } else {// model was null, check if a baseDir can be used.
         // Without a Model parameter, models[0] is set only when project.import.select is given;
         // baseDir alone is added to the code base and then dropped, so model stays null.
         String mod = PsConfig.getCodeBase();

         String baseDir =  m_viewer.getParameter("project.import.baseDir");
         if(baseDir!=null) {
                mod += baseDir;
         }

         String selMod =  m_viewer.getParameter("project.import.select");
         if(selMod!=null) {
                 mod += selMod;
                 models[0]=mod;
         }
     }

        //-----------------------------------------------------------


        model=models[0];

         // Get parameter and try to load project if any.
         String projectName = m_viewer.getParameter("Project");
         if( projectName != null && model!=null) {
                PsDebug.message(new StringBuffer("Argument: project = ").append(projectName).toString(), false);
         }
         // Get parameter and try to read from stream if any.
         String file=m_viewer.getParameter("file");
         if( file!=null && projectName != null && model!=null ) {
                 PsDebug.message(new StringBuffer("Argument: file    = ").append(file).toString(), false);
         }
         // Try to get model and/or project from stream.
         boolean bLoadingModelOK=false;
         boolean bLoadingProjectOK=false;
        // A model name containing ".*." or ".0*." is read as a numbered sequence of files and
        // loaded as an animation, e.g. "frame.*.jvx" with firstKey and lastKey; all other names go
        // through the import project.
        if ((model != null) && (model.indexOf(".*.") > -1 ||
                                model.indexOf(".0*.") > -1)) {

	    bLoadingModelOK = loadAnimation(model, m_viewer);

            // so either get a model from model parameter
	    } else if( model!=null ){

		// Each call overwrites bLoadingModelOK, so after the loop it reflects only the last model
		// in the list.
		for( int i=0; i< models.length; i++)
		   bLoadingModelOK=loadModels( models[i], m_viewer, bIsAnim, dispFile!=null);

		if (!PsConfig.isApplication()) {
		    // check for project.panel
		    String projectPanel = m_viewer.getParameter("project.panel");
		    if (projectPanel == null) {
			projectPanel = m_viewer.getParameter("ProjectPanel");
		    }
		    // With a project panel shown, loadModels has already set up the applet layout, so the
		    // default canvas-only layout below is skipped.
		    if (projectPanel != null &&
			"Show".equalsIgnoreCase(projectPanel)) {
			   bDefaultDisplay = false;
		    }

		}

            }
            // or get a model from stream
            else if( file!=null && file.equalsIgnoreCase("stdin") && m_frame!=null) { // Get input via stdin stream.
                 // Try to get standard geometry input format:
                 // jvx, mgs, obj, off, ..., wavefront, ...
                 String stdin=m_viewer.getParameter("stdin");
                 BufferedReader in=null;
                 // A stdin parameter names a file to read instead of the process's standard input.
                 if( stdin!=null ) in=PsUtil.open(stdin);
                 else { stdin="System.in"; in=new BufferedReader(new InputStreamReader(System.in)); }
                 String format=m_viewer.getParameter("format");
                 // Load model
                 bLoadingModelOK=loadModelFromStream(in, stdin, format, bIsAnim);
            } else { // Try to get geometry input from special format like 'input, mathematica, maple'.
                String boolStr=null;
                String [][]modelType={
			            {"input","mgs"},
                                    {"mathematica","mgs"},
                                    {"maple","mpl"},
			            {"javaview","jvx"},
			           };
                // The first of these parameters that is present wins because of the break; the
                // order input, mathematica, maple, javaview sets the priority.
                for( int i=0; i<modelType.length; i++ )
                        if( (boolStr=m_viewer.getParameter(modelType[i][0]))!=null ) {
                                if( bDebug )
                                      PsDebug.message(new StringBuffer("Argument: ").append(boolStr).toString(), false);
                                // The parameter value itself is the model text, read with the
                                // paired format.
                                BufferedReader in=new BufferedReader( new StringReader(boolStr));
                                bLoadingModelOK=loadModelFromStream(in, modelType[i][0], modelType[i][1], bIsAnim);
                                if( !bLoadingModelOK) {
                                        PsDebug.warning(new StringBuffer("Geometry as parameter encountered, type = ").append(modelType[i][0]).append("\n\t").append("but loading of geometry failed").toString());
                                }
                                break;
                        }
            }
            // Try to start a project if specified.
            if( projectName!=null ) {
                    // The project is created by class name; a class that cannot be loaded yields
                    // null and only a warning.
                    Object prjObj = PsUtil.newInstance(projectName);
                    if( prjObj==null )
                            PsDebug.warning(new StringBuffer("cannot find or load project = ").append(projectName).toString());
                    else if (!(prjObj instanceof PjProject) )
                            PsDebug.warning(new StringBuffer("class does not inherit from jv.project.PjProject: ").append(projectName).toString());
                    else { // initialize and load project
                        PjProject prj=(PjProject)prjObj;
                        m_viewer.addProject(prj);
                        m_viewer.selectProject(prj);
                        // The project gets the geometry of the viewer only when a model parameter
                        // was given.
                        if( model!=null )
                                    prj.setGeometry(m_viewer.getGeometry());
                        // Show info panel and set it visible.
                        m_viewer.showPanel(10);
                    }
            }
            // Show a default geometry if nothing was loaded.
            bDefaultProject = !bLoadingModelOK && !bLoadingProjectOK;
            if( bDefaultProject ) {
                PsDebug.notify("No geometry at stdin nor filename, using default model");
                PgElementSet geom = new PgElementSet(3);
                geom.setName("transparent snail");
                geom.computeSnail(40,30,2.0);
                geom.flipOrientation();
                geom.makeVertexNormals();
                geom.makeElementNormals();
                geom.makeElementColorsFromZ();
                geom.showElementColors(true);
                geom.showElementBackColor(true);
                geom.setTransparency(0.1);
                geom.showTransparency(true);
                geom.showSmoothElementColors(true);
                geom.showSmoothLighting(true);
                // With no display file this white background replaces any Background parameter,
                // since the color is reapplied further down only when m_dispOption is set.
                m_disp.setBackgroundColor(Color.white);
                m_disp.addGeometry(geom);
                m_disp.selectGeometry(geom);
            }
        //-------------- start eventually a workshop -----------
        String workshopName = m_viewer.getParameter("Workshop");
        if( workshopName!=null ) {
                PsDebug.message(new StringBuffer("Argument: workshop = ").append(workshopName).toString(), false);
                Object workshopObj = PsUtil.newInstance(workshopName);
                if( workshopObj==null ) {
                    PsDebug.warning(new StringBuffer("cannot find or load workshop = ").append(workshopName).toString());
                } else if( !(workshopObj instanceof PjWorkshopIf)) {
                    PsDebug.warning(new StringBuffer("class does not implement interface jv.project.PjWorkshopIf: ").append(workshopName).toString());
                } else {
                    PjWorkshopIf workshop = (PjWorkshopIf)workshopObj;
                    workshop.setDisplay(m_disp);
                    PgGeometryIf geomIf = m_viewer.getGeometry(); // Geometry for workshop
                    if( geomIf==null ) PsDebug.warning("missing geometry for workshop.");
                    else {
                        // The workshop may reject a geometry of the wrong class, which shows up as
                        // a null result from getGeometry.
                        workshop.setGeometry((PgGeometry)geomIf);
                        if(workshop.getGeometry()==null) {
                            PsDebug.warning("geometry was not accepted by workshop, check class type.");
                        } else {
                            // Open dialog for workshop and set visible.
                            PsDialog dialog = (PsDialog)PsUtil.newInstance("jvx.project.PjWorkshop_Dialog");
                            if(dialog!=null) {
                                    dialog.setParent(workshop);
                                    dialog.update(workshop);
                                    dialog.setVisible(true);
                            }
                        }
                    }
                }
        }
        // set correct layout if no project panel

        if( bDefaultDisplay ) {	    // no project panel

		setLayout( new BorderLayout());
		add( m_disp.getCanvas(), BorderLayout.CENTER);
	}

        // read display configuration if any file name encountered
	if (dispFile != null &&
	    (m_dispOption == null)) {
                PvDisplayOption []dispOption = PvDisplayLoader.read(dispFile);
                // show debug output in case of failing display file reading
                if( dispOption == null || dispOption.length == 0 || dispOption[0] == null ) {
                       PsDebug.warning(new StringBuffer("reading of display configuration failed, file = ").append(dispFile).toString());
		} else {
		        m_dispOption = dispOption[0];
		}
        }
        // Set the background color, and other options if display option available.
        if( m_dispOption!=null ) {
                m_dispOption.configure(m_disp);
                // Reapplied after configure so that the Background parameter wins over the color
                // set by the display file.
                if( m_backgroundColor!=null )
                        m_disp.setBackgroundColor(m_backgroundColor);
        }
        //--- other wise: switch to 2D for 2D data and adjust light menu ----
        else {
                PgGeometryIf [] geomArr = m_disp.getGeometries();
                int dim;
                // The 2D camera is chosen only when every non-null geometry has vertices of
                // dimension 2 or less; one 2D and one 3D geometry keep the 3D camera, and an empty
                // display is left unchanged.
                if(geomArr!=null && geomArr.length>0) {
                    dim = 2;
                    for(int i=0; i< geomArr.length; i++)
                        if( geomArr[i]!=null && geomArr[i].getDimOfVertices() > 2) {
                            dim = 3;
                            break;
                        }
                    if( dim==2 ) m_disp.selectCamera(1); // camera for 2D data
                }
                m_disp.setLightingModel(1);
                ((PvDisplay)m_disp).createDefaultHighlight();
        }
        // Print out launch time for JavaView.
        if( m_bProfile) {
                // Elapsed startup time in milliseconds, measured from the Profile check.
                double launchTime = new Date().getTime() - initTime;
                PsDebug.message(new StringBuffer("Launching JavaView: time = ").append(launchTime).append(" ms").toString(), false);
                PvScene.m_bTiming = m_bProfile;
        }
        // Validate the components of frame or applet.
        validate();
	// Start viewer and run exports of application mode.
        startFromThread();
	}
        // close logo 
        m_imageLaunch = null;
     }
       catch( OutOfMemoryError err) {
         PsDebug.outOfMemory(err);
       }
     
 }

/**
 * Main method to launch the JavaView standalone as application
 * without an html host file. We create a viewer, panel and frame, and then
 * start all immediately.
 */

public static void main(String[] args) {
	// Create an instance of myself.
	javaview va = new javaview();
	// create frame
	PsMainFrame frame = new PsMainFrame(va, args);
	// remember frame to create viewer in applet init method.
	va.m_frame = frame;
	// Create viewer and panels.
	va.m_viewer = new PvViewer(va, frame);

        // Determine whether to use AWT or GL rendering
        String renderDevice = va.m_viewer.getParameter("renderDevice");
        if (renderDevice != null) {
                if      (renderDevice.equalsIgnoreCase("awt")     ) {PvDisplay.m_renderType = 0;}
                else if (renderDevice.equalsIgnoreCase("opengl")  ) {PvDisplay.m_renderType = 2;}
                else if (renderDevice.equalsIgnoreCase("opengl2") ) {PvDisplay.m_renderType = 3;}
		else if (renderDevice.equalsIgnoreCase("lwjgl")   ) {PvDisplay.m_renderType = 4;}
        }

        // force JavaView standalone to batch mode: run only and never show any panels ..
        String mode = va.m_viewer.getParameter("mode");
        // Batch mode must be set before init(), which skips the launch image, and before the frame
        // would be made visible.
        if(mode!=null && mode.equalsIgnoreCase("batch"))
                va.m_bBatch=true;


        // Default bounds come from PsJavaView; a display file may replace them, and the Size and
        // Position parameters replace both.
        Rectangle rect = va.getSizeOfFrame();
        va.m_framePosition = new Point(rect.x, rect.y);
	va.m_frameSize = new Dimension(rect.width, rect.height);

        // read display configuration if any file name encountered
        String dispFile = va.m_viewer.getParameter("displayFile");
        if (dispFile != null) {
             	PvDisplayOption []dispOption = PvDisplayLoader.read(dispFile);
            	if( dispOption == null || dispOption.length == 0 || dispOption[0] == null ) {
		    // show debug output in case of failing display file reading
		   PsDebug.warning(new StringBuffer("reading of display configuration failed, file = ").append(dispFile).toString());
		} else {
			va.m_dispOption = dispOption[0];
			if( dispOption[0].getWindowPosition()!=null) {
				  va.m_framePosition = dispOption[0].getWindowPosition();
			}
			if( dispOption[0].getWindowSize()!=null)
				  va.m_frameSize = dispOption[0].getWindowSize();
		}
       } else {
	    String osName = System.getProperty("os.name");
	    if(osName != null) {
		osName.toLowerCase().startsWith("win");
	    }
       }

       // Determine position and size of window from parameters.
       // Overrules those from display configuration file if any.
       try {
	    String parm=va.m_viewer.getParameter("Size");
	    if( parm!=null ) {
		    // Size is given as WIDTHxHEIGHT, e.g. "800x600" gives width 800 and height 600; it is
		    // also stored in the display option so configure uses the same size.
		    String []comp = PuString.splitString(parm, 'x');
		    if( comp!=null && comp.length==2  ) {
			int width = Integer.parseInt(comp[0]);
			int height= Integer.parseInt(comp[1]);
			va.m_frameSize = new Dimension(width, height);
			if( va.m_dispOption != null )
				 va.m_dispOption.setWindowSize(va.m_frameSize);
		     }
		    else PsDebug.warning(new StringBuffer("wrong format in size of display = ").append(parm).toString());
	    }
	    parm=va.m_viewer.getParameter("Position");
	    if( parm!=null) {
		    // Separator 'x'
		    String []comp = PuString.splitString(parm, 'x');
		    if( comp!=null && comp.length==2) {
		       int x=Integer.parseInt(comp[0]);
		       int y=Integer.parseInt(comp[1]);
		       va.m_framePosition = new Point(x, y);
		       if( va.m_dispOption != null )
			     va.m_dispOption.setWindowPosition(va.m_framePosition);
		     }
		     else PsDebug.warning(new StringBuffer("wrong format in size of display = ").append(parm).toString());
	    }
       } catch( NumberFormatException e ) {
		     PsDebug.warning("wrong format in size/position of display");
       }
      // The frame is packed before init(), which starts the viewer thread.
      frame.pack();


     // Start viewer in a thread.
     // Note, that java.applet.init() and .start() are not called in application mode.
     va.init();
     // Bounds are usually not available immediately, so wait a few ms.
     try{Thread.sleep(50); } catch ( InterruptedException e) {}
     // Get diffs summary of frame size and internal jv-area.
     int otherHeight = PsMainFrame.getTotalHeightOther(frame,va);
     // The frame height grows by the height of the surrounding components divided by the monitor
     // scale, using integer division; e.g. 61 extra pixels at scale 2 add 30.
     va.m_frameSize = new Dimension(va.m_frameSize.width, va.m_frameSize.height + otherHeight/PsConfig.getMonitorScale());

     // set frame position and size
     if( va.m_framePosition!=null )
         frame.setInnerBounds(new Rectangle(va.m_framePosition, va.m_frameSize));
     else
         frame.setInnerSize(va.m_frameSize);

      // Set the frame visible
      if (!va.m_bBatch) {
	      frame.setVisible(true);
	      frame.toFront();
      }
}

/**
 * Loads an animation from a sequence of files and configures it from parameters.
 */
private boolean loadAnimation(String model, PvViewer viewer) {

    boolean bLoadingModelOK = false;
    PgLoader loader = new PgLoader();
    // Defaults are first and last key 1 and fixed length 0, used for any parameter that is
    // missing; on a number format error the values parsed before the bad one are kept and the rest
    // stay at their defaults.
    loader.setAnimated(false);

    int firstKey = 1;
    int lastKey = 1;
    int fixedLen = 0;

    String parmFirst = m_viewer.getParameter("Animation.firstKey");
    String parmLast  = m_viewer.getParameter("Animation.lastKey");
    String parmFixedLen = m_viewer.getParameter("Animation.fixedLen");

    // check old parameter names firstKey and lastKey
    if (parmFirst==null) {
	     parmFirst = m_viewer.getParameter("firstKey");
    }
    if (parmLast == null) {
	     parmLast = m_viewer.getParameter("lastKey");
    }

    try {
	if( parmFirst != null )
	    firstKey = Integer.parseInt(parmFirst);
	if( parmLast != null)
	    lastKey = Integer.parseInt(parmLast);
	if( parmFixedLen != null)
	    fixedLen = Integer.parseInt(parmFixedLen);
    } catch( NumberFormatException e ) {
	     PsDebug.warning(new StringBuffer("wrong format in firstKey=").append(parmFirst).append(", or in lastKey=").append(parmLast).toString());
    }

    PsKeyframe []keyframe = loader.readAnimation(null/*PsKeyframe[]*/, firstKey /*start*/, lastKey /*end*/, model /*Filename*/,fixedLen /*fixed length*/);

    // No keyframes means failure; nothing has been added to the display at that point.
    if( keyframe==null || keyframe.length == 0) {
	     PsDebug.warning(new StringBuffer("failed loading animation = ").append(model).toString());
	     return bLoadingModelOK;
    }

    int numGeom = keyframe.length;

    for (int j=0; j<numGeom; j++)
              m_disp.addGeometry(keyframe[j].getDynamic());

    // Every keyframe is added to the display and registered as a time listener, but only the first
    // is selected.
    m_disp.selectGeometry(keyframe[0].getDynamic());

    String baseName = PsUtil.getFileName(model);

    PsAnimation anim = new PsAnimation();
    anim.setName(baseName);	    // set the name of the animation (for error messages ..)
    anim.enableKeys(true);	    // enables the key frame buttons in the GUI

    for (int j=0; j<numGeom; j++)
              anim.addTimeListener(keyframe[j]);

    //------------ begin setting of options -----------------------------

    String panelVis = m_viewer.getParameter("Animation.dialog");
    if(panelVis == null)
		 panelVis = m_viewer.getParameter("Animation");
    // The animation panel is shown when the parameter is missing or "show"; any other value keeps
    // it hidden.
    if (panelVis == null || panelVis.equalsIgnoreCase("show"))
	    anim.getAnimationPanel().setVisible(true);

    String interpolType = m_viewer.getParameter("Animation.interpolType");
    if (interpolType != null) {
	    // "None" selects type 0; any other value selects type 1.
	    if (interpolType.equalsIgnoreCase("None"))
		 anim.setInterpolType(0);
	    else
		 anim.setInterpolType(1);
    }

    String speedType = m_viewer.getParameter("Animation.speedType");
    if (speedType != null) {

        // Unrecognized speed names fall back to type 0.
        if (speedType.equalsIgnoreCase("FastForward"))
	     anim.setSpeedType(2);
	else if (speedType.equalsIgnoreCase("FastRewind"))
	     anim.setSpeedType(3);
        else if (speedType.equalsIgnoreCase("Rewind"))
	     anim.setSpeedType(1);
	else
	     anim.setSpeedType(0);
    }

    String fps = m_viewer.getParameter("Animation.framesPerSecond");
    if (fps != null) {

	try {
	    // Frames per second become a sleep interval in whole milliseconds, e.g. 25 gives 40 and 3
	    // gives 333.
	    int delay = 1000 / Integer.parseInt(fps);
	    anim.setSleepInterval(delay);
	} catch( NumberFormatException e ) {
	    PsDebug.warning("wrong format in Animation.framesPerSecond");
	} catch( ArithmeticException e ) {
	    PsDebug.warning("wrong value in Animation.framesPerSecond");
	}
    }

    String timeStepIncr = m_viewer.getParameter("Animation.timeStepIncr");
    if (timeStepIncr != null) {
	try {
	    double val = (new Double(timeStepIncr)).doubleValue();
	    anim.setTimeStepIncr(val);
	} catch( NumberFormatException e ) {
	    PsDebug.warning("wrong format in Animation.timeStepIncr");
	}
    }

    String timePageIncr = m_viewer.getParameter("Animation.timePageIncr");
    if (timePageIncr != null) {
	try {
	    double val = (new Double(timePageIncr)).doubleValue();
	    anim.setTimePageIncr(val);
	} catch( NumberFormatException e ) {
	    PsDebug.warning("wrong format in Animation.TimePageIncr");
	}
    }

    String animRun = m_viewer.getParameter("Animation.start");
    if (animRun != null && animRun.equalsIgnoreCase("show"))
	    anim.start();
    //------------  end setting of options ---------------------
    anim.update(anim);

    bLoadingModelOK      = true;	// loading of model went ok ...

    return bLoadingModelOK;
 }

/**
 * Replaces all geometries of the display by those loaded from the given file relative to the code base.
 */
 public void loadModel(String fileName) {
    // The code base is always prefixed, so the name must be relative to it.
    fileName=PsConfig.getCodeBase()+fileName;
    PvDisplayIf disp = m_viewer.getDisplay();
    // The old geometries are removed before loading, so a failed load leaves the display empty.
    disp.removeGeometries();
    // Now load the new model and get an array of PgGeometryIf objects
    PgLoader loader = new PgLoader();
    PgGeometryIf [] geomArr = loader.loadGeometry((PgGeometry[])null, fileName);
    if( geomArr == null || geomArr.length==0 ) {
        PsDebug.warning(new StringBuffer("failed loading file = ").append(fileName).toString());
        return;
    }
    // Add the geometries to the scene and select the first one.
    for( int i=0; i<geomArr.length; i++ )
        disp.addGeometry(geomArr[i]);
    disp.selectGeometry(geomArr[0]);
    // Center the new geometry and fit into window.
    disp.fit();
    // Now update entire display.
    disp.update(disp);
 }
//--------------------------------------------------------------------
/**
 * Loads a model through an import project and configures the project panel from parameters.
 */

   private boolean loadModels(String model, PvViewer viewer, boolean bIsAnim, boolean bHasDispFile) {

    PjImportModel prj = new PjImportModel();

      if (bIsAnim)
	    prj.setAnimated(bIsAnim);

      // A display file, a model format that carries a camera, or a Distance or Interest parameter
      // turns off auto fit and auto centering, so the view they set is kept at loading time.
      if (bHasDispFile    ||
	  model.endsWith(".mgs")  ||
	  model.endsWith(".m")    ||
	  model.endsWith(".jvd")  ||
	  (m_viewer.getParameter("Distance") != null) ||
          // check for interest point
          (m_viewer.getParameter("Interest") != null)) {

          prj.setEnabledAutoFit(false);
          // also if disp file encountered do not auto center object at loading time
	  m_disp.setAutoCenter(false);
       }

       // Camera settings are loaded with the model for the mgs, m and mpl formats.
       if (model.endsWith(".mgs")  ||
	   model.endsWith(".m")    ||
	   model.endsWith(".mpl")
	  )
	    prj.setEnabledLoadCamera(true);

       m_viewer.addProject(prj);
       m_viewer.selectProject(prj);

       drawMessage(new StringBuffer("Loading ").append(model).append(" ...").toString());

       prj.setFileName(model);

       if (!PsConfig.isApplication()) {
	   // check for project.panel

	   String projectPanel = m_viewer.getParameter("project.panel");
	   if (projectPanel == null)
	      projectPanel = m_viewer.getParameter("ProjectPanel");
	   // equalsIgnoreCase on the constant also handles a missing parameter.
	   if ("Show".equalsIgnoreCase(projectPanel)) {

		// options for project panel

		String title = m_viewer.getParameter("project.title");
		if (title != null)
		     prj.setTitle(title);           // set the title of the project panel

		String backColString = m_viewer.getParameter("project.panel.backColor");
		if (backColString != null) {
		     Color panelBackCol = PdColor.parseColor( backColString );
		     prj.setBackColor(panelBackCol);           // set the background color of the panels
		}

		String borderString= m_viewer.getParameter("project.panel.borderType");
					   // none, line, sunk, groove
		if (borderString != null) {
		     if (borderString.equalsIgnoreCase("none"))
			prj.setBorderType(0);
		     else if (borderString.equalsIgnoreCase("line"))
			prj.setBorderType(1);
		     else if (borderString.equalsIgnoreCase("sunk"))
			prj.setBorderType(2);
		     else if (borderString.equalsIgnoreCase("groove"))
			prj.setBorderType(3);
		     //else default
		}

		String notice = m_viewer.getParameter("project.notice");
		if (notice != null)
		     prj.setNotice(notice);         // set the notice of the project panel

		String loadCam = m_viewer.getParameter("project.import.loadCamera");
		if (loadCam != null)
		     prj.setEnabledLoadCamera(loadCam.equalsIgnoreCase("enable"));           // loads the camera view with the model

		String autoFit = m_viewer.getParameter("project.import.autoFit");
		if (autoFit != null)
		     prj.setEnabledAutoFit(autoFit.equalsIgnoreCase("enable"));           // model centered and fits to size of main window

		String baseDir = m_viewer.getParameter("project.import.baseDir");
		if (baseDir != null)
		     prj.setBase(new StringBuffer(String.valueOf(PsConfig.getCodeBase())).append(baseDir).toString());

		String sNumRows = m_viewer.getParameter("project.panel.numRows");
		if (sNumRows != null) {

		      try {
			int numRows = Integer.parseInt(sNumRows);
			prj.setNumRows(numRows);

		      } catch( NumberFormatException e ) {
			PsDebug.warning("wrong integer format in project.panel.numRows");
		      }
	        }


	        //Level of the panel structure: Large = complete panel,
	        //           Medium = only_loadTextfield, Small = without_loadTextfield
		String panelType = m_viewer.getParameter("project.panel.type");
		if (panelType == null) // check for old wrong parameter name
		    panelType = m_viewer.getParameter("projectpaneltype");
		// Small puts the info panel below the canvas in a BorderLayout; Medium and any other value
		// use a slot layout.
		if ("Small".equalsIgnoreCase(panelType)) {

		    prj.setTypeOfInfoPanel(1);  // without loadTextfield

		    setLayout( new BorderLayout());
		    add( m_disp.getCanvas(), BorderLayout.CENTER);
		    add( m_viewer.getPanel(10),  BorderLayout.SOUTH);

		} else if ("Medium".equalsIgnoreCase(panelType)) {

		    // set the model names
		    String models = m_viewer.getParameter("project.import.models");
		    if (models != null) {
			  String []modelName = PuString.splitString(models, ';');
			  prj.setModelNames(modelName);
		    }

		    //set the a selected model
		    String selMod = m_viewer.getParameter("project.import.select");
		    if (selMod != null) {
		       // The selected model is resolved against the base directory of the project.
		       prj.setFileName(new StringBuffer(String.valueOf(prj.getBaseDir())).append(selMod).toString());
		       prj.setSelectedFileName(selMod);
		    }

		    prj.setTypeOfInfoPanel(2);  // WITH_LOADTEXTFIELD

		    setLayout( new PsSlotLayout(8));
		    add("5", m_disp.getCanvas());
		    add("3", m_viewer.getPanel(10));
		} else {

		    setLayout( new PsSlotLayout(8));
		    add("5", m_disp.getCanvas());
		    add("3", m_viewer.getPanel(10));

		}
            }  //end of options for project panel

	 }  // end of no application


	  //-------------------------------------------------
	  //          end of options for project panel
	  //-------------------------------------------------
	  else { // standalone mode
       	    // Standalone mode loads right away and reports failure by returning false; it relies
       	    // on m_frame, which only main sets.
       	    prj.setEnabledRemoveGeometry(true);

	    if (!prj.load(model)) return false;

            // Change frame title
	    m_frame.setTitle(new StringBuffer(String.valueOf(PsConfig.getProgramAndVersion())).append(": ").append(model).toString());
	    PsJavaView.setFullFileName(7, model);

            // Must come before removeProject so the loaded model stays in the display.
            prj.setFileName(null); // to avoid deletion of model after load
	    m_viewer.removeProject(prj);
          }
         return true;
     }

//----------------------------------------------------------------
/**
 * Reads geometries of the given format from a stream and adds them to the display.
 */
 private boolean loadModelFromStream(BufferedReader in, String strName, String format, boolean bIsAnim) {

    if( in==null ) {
	  PsDebug.warning(new StringBuffer("missing stream = ").append(strName).toString());
	  return false;
    }
    // Check input ready
    try { if(!in.ready()) { PsDebug.warning(new StringBuffer("stream not ready for reading, stream = ").append(strName).toString()); return false; } } catch(IOException e){};
    // check format
    if( format==null ) {
	  // A missing format falls back to jvx.
	  PsDebug.warning("Format of geometry model not supplied, assuming JVX format."+"\n\t"+"Add command line parameter: format=jvx");
	  format="jvx";
    }
    PsDebug.message(new StringBuffer("Reading from stream = ").append(strName).append(", format = ").append(format).toString(), false);

    PgLoader loader = new PgLoader();
    if (bIsAnim)
	loader.setAnimated(bIsAnim);

    PgGeometryIf []geomArr = loader.loadGeometry(null, in, format);
    if(geomArr==null) {
	 PsDebug.warning(new StringBuffer("failed reading from stream = ").append(strName).toString());
	 return false;
    }
    // add reiceved geometry to display
    for( int i=0; i<geomArr.length; i++ ) {
	 // Null entries in the loaded array are skipped.
	 if( geomArr[i]!=null ) {
	  m_disp.addGeometry(geomArr[i]);
	}
    }
    // Eventually update the display configuration
    if( m_dispOption==null )
	 m_dispOption = loader.getDisplayOption();

    return true;
 }

 /**
 * Returns a fixed preferred size of 400x500 pixels.
 */
public Dimension getPreferredSize() {
	// Fixed at 400x500 regardless of parameters.
	Dimension dim = new Dimension();
	dim.width = 400;
	dim.height= 500;
	return dim;
 }
 /**
 * Draws a string of text into current viewer area.
 * Used during initialization to show just 'Loading ...'.
 * @param message String
 */
private void drawMessage( String message ) {
	// A null message leaves the current text unchanged.
	if( message==null ) return ;
	// Each line of the message is drawn 15 pixels below the previous one, starting at y = 80.
	m_drawString = PuString.splitString(message, '\n');
	repaint();
}

/**
 * Paint the about-logo.
 */
public void paint(Graphics g) {
    try{
        // Get daimension of client area.
        Dimension dim = getSize();
        if ( g==null || dim == null || dim.width<=0 || dim.height<=0)
             return;
        // Clear background.
        if(m_backgroundColor!=null) g.setColor(m_backgroundColor);
        else
                g.setColor(Color.white);
        g.fillRect(0, 0, dim.width, dim.height);
        // Draw message.
        g.setColor(Color.blue);
        g.drawString( PsConfig.getProgramAndVersion(), 20, 40);
        g.drawString( PsConfig.getHomepage(), 20, 55);
	if (m_drawString!=null) {
          String []strArr=(String [])m_drawString.clone();
          for( int i=0; i<strArr.length; i++)
		g.drawString(strArr[i], 20, 80+i*15);
	}
        // Show image.
        if( m_imageLaunch!=null) {
               int imgWidth = m_imageLaunch.getWidth(null);
               int imgHeight= m_imageLaunch.getHeight(null);
               // A width or height of 0 or less, e.g. an image that is not loaded yet, skips
               // drawing it.
               if( imgWidth<=0 || imgHeight<=0) return;
               // Do only show if image is smaller than actual client area.
               if( imgWidth<=dim.width && imgHeight<=dim.height ) {
                       // The image is centered, e.g. a 300x200 image in a 400x500 area is drawn at
                       // (50, 150).
                       g.drawImage(m_imageLaunch,
				   (dim.width -imgWidth)/2,
				   (dim.height-imgHeight)/2,
				   null);
	       }
         }
     }  catch(Throwable t) {
                 // paint cannot declare checked exceptions, so whatever was thrown is passed on
                 // unwrapped through rethrowUnchecked; writing "throw" here tells the compiler
                 // this path never falls through.
                 throw rethrowUnchecked(t);
        }
      }
  /**
 * Adds a pick listener to the current display.
 */
public void addPickListener( PvPickListenerIf listener) {
        // Wait until viewer and display is started in thread.
        try{
                // Waits for the startup thread to set m_disp, polling every 100 ms for at most
                // 5000/100 = 50 times, about 5 seconds; an interrupt ends the wait early.
                int sleepTime = 100;
                int maxTime   = 5000;
                for(int num=0; (m_disp==null)&&(num<maxTime/sleepTime); num++) Thread.sleep(sleepTime);
        } catch( InterruptedException e) {}
        if( m_disp==null) {
            PsDebug.warning("missing display, could not register pick listener.");
        } else {
                // Add picker to display.
                m_disp.addPickListener(listener);
        }
 }
/**
 * Removes a pick listener to the current display.
 */
public boolean removePickListener(PvPickListenerIf listener) {
        if( m_disp==null )
                return false;
         return m_disp.removePickListener(listener);
}

/**
 * Destroy automatically called by browser.
 */

public void destroy() {

  if (m_viewer != null) {
      if(m_bProfile)
       System.out.println(new StringBuffer("jv[").append(String.valueOf(m_appletCntOwn)).append("] Destroy").toString() );
      m_viewer.destroy();
  }

  // set members to null
  m_frame         = null;
  m_framePosition = null;
  m_frameSize     = null;
  m_viewer        = null;

  m_disp          = null;
  m_dispOption    = null;
  // Resets the shared configuration after the viewer has been destroyed.
  PsConfig.reset( );
  PsConfig.runGC( );
}

/**
 * Stop automatically called by browser or frame.
 */

public void stop()  {

  if (m_viewer != null) {
     if( m_bProfile )
       System.out.println(new StringBuffer("jv[").append(String.valueOf(m_appletCntOwn)).append("] Stop").toString() );
     m_viewer.stop();
  }
}

/**
  Finalize to be called by a garbage collector before object removal.
 */
public void finalize() throws Throwable {

  if( m_bProfile )
     System.out.println(new StringBuffer("jv[").append(String.valueOf(m_appletCntOwn)).append("] Finalize").toString() );

  super.finalize();
}
//
// i/o
//
 public void startFromThread( ) {

    // Start viewer if any.
    if( m_viewer!=null )
            m_viewer.start();

    // In application mode export model and image if requested.
    if (PsConfig.isApplication())      {

        // Save an image in various formats according to file ending if parameter 'exportImage=<name.ext>' encountered.
        // Recognized extensions are jpg, ppm, eps, ps

        String exportModel = m_viewer.getParameter("ExportModel");
        if( exportModel!=null ) {
            PgLoader loader = new PgLoader();
            // Exporters of scenes (POV, U3D, HTML) take camera, lights and colors from the display.
            // PDF is left without: with display options it asks for its page in a dialog, which batch mode cannot answer.
            PvDisplayOption dispOption = new PvDisplayOption();
            dispOption.setOptions(m_disp);
            if( !"pdf".equalsIgnoreCase(PsUtil.getFileExtension(exportModel)) )
                loader.setDisplayOption(dispOption);
            // In application mode the model is exported before the image.
            loader.saveGeometry(m_disp.getGeometries(), exportModel);
            System.out.println(new StringBuffer("saved model: ").append(exportModel).toString());
        }

        if( m_viewer!=null ) {
            String exportImage= m_viewer.getParameter("ExportImage");
            if( exportImage !=null ) {
			String ext=PsUtil.getFileExtension(exportImage);
			// Unknown or missing extensions keep the default file ID after printing a message.
			int fileID=61;
			if(ext!=null && ext.equalsIgnoreCase("jpg"))
					 fileID=63;
			else if(ext!=null && ext.equalsIgnoreCase("ppm"))
					 fileID=65;
			else if(ext!=null && ext.equalsIgnoreCase("eps"))
					 fileID=69;
			else if(ext!=null && ext.equalsIgnoreCase("ps"))
					 fileID=70;
			else System.out.println(new StringBuffer("unknown image file extension: ext = ").append(ext).toString());

			// When the frame size is known, as in application mode, the image is exported at that
			// size; otherwise the viewer's default size is used.
			if(m_frameSize!=null) {
				int width = m_frameSize.width;
				int height= m_frameSize.height;
				m_viewer.export(fileID, exportImage, width, height);
				System.out.println(new StringBuffer("saved image(").append(width).append(",").append(height).append(") ").append(exportImage).toString());
			} else {
				m_viewer.export(fileID, exportImage);
				System.out.println(new StringBuffer("saved image(default) ").append(exportImage).toString());
			}
            }
        }
      // Finalize JavaView at exit
      if (m_bBatch)
	  this.destroy();
   }

 }

  /**
   * The type parameter is inferred as RuntimeException at the call site, so any Throwable, checked
   * or not, is thrown unchanged without a throws clause; the method never returns normally.
   */
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
