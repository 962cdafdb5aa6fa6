import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

import jv.loader.PgByuLoader;
import jv.loader.PgJvxLoader;
import jv.loader.PgMapleLoader;
import jv.loader.PgMathLoader;
import jv.loader.PgObjLoader;
import jv.loader.PgStlLoader;
import jv.loader.PsXmlLoader;
import jv.loader.PvDisplayLoader;
import jv.loader.PvDisplayOption;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsMainFrame;
import jv.object.PsUtil;
import jv.velroLin.PsImage;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

/**
 * JavaViewLite is a lightweight applet class to simply view geometries.
 */
public final class jvLite extends Applet
						  implements	Runnable,
										KeyListener,
										WindowListener {

	protected PsMainFrame 	m_frame             = null;
	protected Color			m_backgroundColor 	= null;

	/**
	 * Text shown by paint before loading finishes. drawMessage replaces it with error lines.
	 */
	private 	String[] 	m_drawString 		= {PsConfig.getMessage(28009)};
	
	private static int 		m_appletCnt 		= 0;	// Used if more than 1 applet/frame.
	private int				m_appletCntOwn 		= 0;	


	/**
	 * Cleanup memory.
	 */
	public void destroy() {
		m_frame					= null;
		// Clears the shared configuration that run set up through PsConfig.init.
		PsConfig.reset();
		PsConfig.runGC();
	}

	
	/**
	 * Print a stop notice of this applet.
	 */
	public void stop() {
		System.out.println("jv["+m_appletCntOwn+"] Stop");
	}

		
	/**
	 * Finalize applet.
	 */
	public void finalize() throws Throwable{
		System.out.println("jv["+m_appletCntOwn+"] Finalize");
		super.finalize();
	}
	

	/**
	 * Gives information about applet.
	 */
	public String getAppletInfo(){
		return "Name: " 		+ getClass().getName() + "\r\n" +
			   "Author: "       + "Jane Sample" + "\r\n" +
			   "Version: "      + PsConfig.getVersion() + "\r\n" +
			"JavaView Lite - Tiny geometry viewer for JVX and\r\n"+
		    "BYU/Maple/Mathematica/OBJ/STL file formats plus JVD display settings." + "\r\n";
	}
	

	/**
	 * Initialize applet.
	 */
	public void init() {
		// Each instance takes the next value of the shared counter as its own index, which is used
		// in log output. The counter grows only in init.
		m_appletCntOwn= m_appletCnt;
		m_appletCnt++;		// Increment unique number
		repaint();

		// Parse parameters.
		String parm	= null;
		if ((parm = getParameter("Background"))!=null || (parm = getParameter("BGCOLOR"))!= null){
			m_backgroundColor = PdColor.parseColor(parm);
		}
		
		// Now initialize and load the applet. This might take some time.
		Thread thread= new Thread(this, 
					PsConfig.getProgram()+" Lite: initialize applet ...");
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();
	}


	/**
	 * Override applet method by reading a parameter from system properties
	 * when running inside a frame.
	 */
	public String getParameter(String parm) {
		String value= null;
		if (m_frame!=null){
			// Inside a frame, parameters come from system properties with the lower-cased name.
			// For example "Model" is looked up as "model". For this reason main sets m_frame
			// before calling init.
			value= System.getProperty(parm.toLowerCase());
		} else {
			value= super.getParameter(parm);
		}
		return value;
	}
			

	/**
	 * Inherited interface method from Runnable, called by the thread started in init().
	 */
	public void run() {

		// First set static variables for geometry and file handling if available.
		PsConfig.init(this, m_frame);
	
		// Locks the frame set up by PsConfig.init just above, so that call must stay first. Every
		// early return below leaves the block and releases the lock.
		synchronized(PsConfig.getFrame()){
		// Read geometry and display data
		PgJvxSrc[]			geomArr		= null;
		PvDisplayOption 	dispOption	= null;

		// Read geometry and display files
		String parm;
		String dispFile = getParameter("displayFile");
		// A relative display file name is resolved against the code base when running as an
		// applet. For example "a.jvd" becomes codeBase + "a.jvd". Names starting with http:,
		// https:, ftp: or file: are used unchanged.
		if (dispFile!=null && !PsConfig.isApplication()
		 && !dispFile.startsWith("http:") && !dispFile.startsWith("https:")
		 && !dispFile.startsWith("ftp:") && !dispFile.startsWith("file:")
		){
			dispFile = PsConfig.getCodeBase() + dispFile;
		}

		// Get model parameters of applet.
		String model;
		// "Model" takes precedence over "INPUT_FILE". Without either, geometry is taken from the
		// inline parameters below.
		if ((model = getParameter("Model")) == null)
			model = getParameter("INPUT_FILE");

		// Create display and register listeners.
		PvDisplay disp = new PvDisplay(this, m_frame);
		// Key handling, and with it the exit shortcut, is only registered in application mode.
		if (m_frame != null)
			disp.addKeyListener(this);
		if (m_backgroundColor != null)
			disp.setBackgroundColor(m_backgroundColor);
		// With a display file the camera comes from that file, so the geometry must not be
		// re-centred.
		if (dispFile != null)
			disp.setAutoCenter(false);

		if (model==null) {
			
			// Check all different file formats
			String[][]	modelType = {
				{"file",		"mgs"},
				{"input",		"mgs"},
				{"mathematica",	"mgs"},
				{"maple",		"mpl"},
				{"javaview",	"jvx"}
			};
			
			// Test all geometric parameters and read as geometry
			for (int k=0; k<modelType.length; k++){
				BufferedReader in= null;			
				// Check for geometry saved directly as parameter.
				if ((model = getParameter(modelType[k][0])) != null){
					// Set up buffered reader to parse parameter string.
					if (modelType[k][0].equalsIgnoreCase("file")){
						// Geometry is read from standard input.
						if (m_frame== null) continue;
						else	in= new BufferedReader(
								new InputStreamReader(System.in));
					} else{
						// Redirect the geometry string as stream reader
						PsDebug.notify("Geometry as applet parameter encountered, type = " 
							 + modelType[k][0]);
						in= new BufferedReader(
								new StringReader(model));
					}
				} 

				if (in!= null){						
					// Check for animation mode.
					boolean bAnim	= false;
					// The animation flag is only passed to the Mathematica loader.
					String anim = getParameter("Animate");
					if (anim != null && anim.equalsIgnoreCase("show"))
						bAnim	= true;

			
					// Get geometries of appropriate parameter type.
					if (modelType[k][1].equals("mgs")){
						// Read Mathematica or GOM file.
						PgMathLoader		mgsLoader	= new PgMathLoader();
						mgsLoader.setAnimation(bAnim);
						mgsLoader.load(in);
					
						// Set geometries to display.
						if (mgsLoader.isAnimation()){
							// For an animation only the first animation's geometries are shown.
							PgJvxSrc[][] jvxAnim = mgsLoader.getAnimations();
							if (jvxAnim!=null && jvxAnim[0]!=null)
								geomArr= jvxAnim[0];
						} else {
							geomArr		= mgsLoader.getGeometries();
						}
						// Set display options
						if (dispFile==null)
							dispOption	= mgsLoader.getDisplayOption();
			
					} else if (modelType[k][1].equals("mpl")){
						// Read Maple file.
						PgMapleLoader		mplLoader	= new PgMapleLoader();
						geomArr		= mplLoader.read(in);
						// Set display options
						if (dispFile==null)
							dispOption	= mplLoader.getDisplayOption();
			
					} else if (modelType[k][1].equals("jvx")){
						// Read JVX geometry file.
						PgJvxLoader	loader	= new PgJvxLoader();
						geomArr		= loader.read(in);
						
					} else {
						// No geometries or unknown file format
						geomArr			= null;
						PsDebug.error("File format not supported in jvLite, type = "
							+ modelType[k][0]);
					}
				}
			}	// for all formats
		
		} else {
			// Open file one by one if found.	
			String fullFileName	= model;
			String codeBase = PsConfig.getCodeBase();
			if (!PsConfig.isApplication()
			 && !model.startsWith("http:") && !model.startsWith("https:")
			 && !model.startsWith("ftp:") && !model.startsWith("file:")
			){
				fullFileName = codeBase + model;
			}
			String ext	= PsUtil.getFileExtension(model);
			if (PuString.isEmpty(ext)){
				PsDebug.warning("missing extension in file="+model);
				// Leaves with only a warning and no on-screen message, so the start text stays
				// visible.
				return;  
			}
			ext = ext.toLowerCase();
			BufferedReader in = PsUtil.open(fullFileName);
			// -------------  Start reading geometry file. ---------------
			if (in == null){
				drawMessage("Failed to open file = " + fullFileName);
				if (codeBase != null)
					drawMessage("\n\nat codeBase = "+ codeBase);
				return;
			}
			
			// Read BYU/OBJ alias Wavefront Object/STL file.
			if (ext.indexOf("byu") != -1){
				// Read BYU geometry file.
				PgByuLoader		loader	= new PgByuLoader();
				geomArr		= loader.read(in);
						
			} else if (ext.indexOf("stl") != -1){
				// Read STL geometry file.
				PgStlLoader		loader	= new PgStlLoader();
				try {
					// Differentiate between ascii and binary stl.
					boolean isAscii= PgStlLoader.isAscii(in);
					if (isAscii) {
						geomArr = loader.read(in);
					} else {
						// The binary branch closes the text reader and reads the same file again
						// as a byte stream. The reader may already have been advanced by the
						// isAscii check.
						in.close();
						DataInputStream dis = PsUtil.open_as_DataInputStream(fullFileName);
						geomArr = loader.read(dis);
						dis.close();
					}
				} catch (IOException ex){
					drawMessage("IOException thrown in PgStlLoader read binary.");
				}
						
			} else if (ext.indexOf("jvx") != -1){
				// Read JVX geometry file.
				PgJvxLoader		loader	= new PgJvxLoader();
				geomArr		= loader.read(in);
				
				// Try to load a texture image.
				if (geomArr != null) {
					for (int i=0; i<geomArr.length; i++) {
						String texFile = geomArr[i].getTextureImageName();
						if (texFile != null) {
							Image image = loadImageFromPath(PsUtil.getFilePath(fullFileName),texFile);
							if (image != null) {
								geomArr[i].setTextureImage(image);
								// Stores the resolved path so later uses of the texture name find
								// the same file.
								geomArr[i].setTextureImageName(PsUtil.getFilePath(fullFileName)+texFile);
							}
						}
					}
				}
						
			} else if (ext.indexOf("mgs") != -1 || ext.equalsIgnoreCase("m")){
				// Read Mathematica or GOM file.
				PgMathLoader		mgsLoader	= new PgMathLoader();
				mgsLoader.load(in);
			
				// Set geometries to display.
				if (mgsLoader.isAnimation()){
					PgJvxSrc[][] jvxAnim = mgsLoader.getAnimations();
					if (jvxAnim!=null && jvxAnim[0]!=null)
						geomArr		= jvxAnim[0];
				} else {
					geomArr		= mgsLoader.getGeometries();
				}
				// Set display options
				if (dispFile==null)
					dispOption		= mgsLoader.getDisplayOption();
	
			} else if (ext.indexOf("mpl") != -1){
				// Read Maple file.
				PgMapleLoader		mplLoader	= new PgMapleLoader();
				geomArr		= mplLoader.read(in);
				// Set display options
				if (dispFile==null)
					dispOption	= mplLoader.getDisplayOption();
	
			} else if (ext.indexOf("obj") != -1
					|| ext.indexOf("edg") != -1
			){
				// Read Wavefront Object geometry file.
				PgObjLoader		objLoader	= new PgObjLoader();
				geomArr		= objLoader.read(in);				
						
			} else {	
				// No geometries or unknown file format
				drawMessage("Format \""+ext+"\" not supported in jvLite,\n"
					+"model = "+model);
				try { in.close(); } catch (IOException ex) {}
				return;
			}		   
			try { in.close(); } catch (IOException ex) {}
		// -------------  End reading geometry file. ---------------
		}

		// Check if anything has been read successfully
		if (geomArr==null){
			drawMessage("Loading failed.\n" + "Model = " + model);
			return;
		}

		// Enable or disable instance sharing of the geometries.
		boolean bInstanceSharing= true;
		if ((parm = getParameter("InstanceSharing")) != null)
			bInstanceSharing = (parm.equalsIgnoreCase("Hide") ? false : true);

			
		// Copy geometry to viewer and free memory.
		for (int i=0; i<geomArr.length; i++){
			// Add normals if necessary.
			if (geomArr[i].getVertexNormals()==null)
				geomArr[i].makeVertexNormals();
			if (geomArr[i].getElementNormals()==null)
				geomArr[i].makeElementNormals();
	
			// Copy geometry to viewer and free memory.
			geomArr[i].setEnabledInstanceSharing(bInstanceSharing);
			disp.addGeometry(geomArr[i]);
			// Drops this method's reference once the display holds the geometry, so the array does
			// not keep the data alive during runGC.
			geomArr[i]=null; 
		}
		geomArr		= null;
		PsConfig.runGC();
		
	
		// Read and set display configuration file if necessary.
		if (dispFile != null) {
			PvDisplayOption[] dispOptionArr = PvDisplayLoader.read(dispFile);
			if (dispOptionArr != null && dispOptionArr.length != 0){
				dispOption = dispOptionArr[0];
			}else{
				PsDebug.warning("reading of display configuration failed, file = "+ dispFile);
			}
		}

		// Set display of geometry and save.
		if (dispOption != null)
			dispOption.configure(disp);
		// Runs after dispOption.configure, so explicit applet parameters override the loader's or
		// display file's settings. The background colour given in init is therefore applied a
		// second time here.
		parseDisplayParameters(disp);
		// Saved after all camera parameters are applied, so a camera reset returns to this
		// configured view rather than the loader's.
		disp.saveCameraDefaults();

		// Check for auto rotation mode.
		if ((parm = getParameter("AutoRotate")) != null){
			String rot;
			if ((rot = getParameter("RotDir")) != null){
				PdVector rotDir= PsXmlLoader.parsePdVector(rot);
				if (rotDir != null)
					disp.setAutoRotation(rotDir, 0.06283185307179587);
			} else{
				disp.setAutoRotation(new PdVector(0.0,1.0,0.0), 0.06283185307179587);
			}
			if (parm.equalsIgnoreCase("Show")) {
				disp.setEnabledAnimation(true);
				disp.start();
			}
		}

		// Add the display to the applet and show it.
		setLayout(new BorderLayout());
		add("Center", disp);
		disp.requestFocus();
		validate();

		}	// Synchronize correctly, prevent display visualization before
			// reading environment.

	}	// end run


	/**
	 * Load an image and wait until it is loaded.
	 */
	private Image loadImageFromPath(String pathName, String imgFile){
		// Returns null when no name is given or loading does not complete. The caller then keeps
		// the texture name unchanged.
		if (imgFile == null)
			return null;
		Image image= PsImage.getImage(pathName+imgFile);
		
		if (image!= null && !PsImage.loadImage(PsConfig.getFrame(), image)){
			PsDebug.warning("failed loading image = "+imgFile);
			return null;		
		}
		return image;
	}

	private boolean parseDisplayParameters(PvDisplayIf disp) {
		boolean	bAvoidCentering	= false;
		boolean	bRepaint		= false;		// In case of any visual change
		String parm;

		if ((parm = getParameter("Antialias")) != null){
			disp.setEnabledAntiAlias(parm.equalsIgnoreCase("Show"));
			bRepaint = true;
		}

		if ((parm = getParameter("Axes")) != null){
			disp.showAxes(parm.equalsIgnoreCase("Show"));
			bRepaint = true;
		}
		
		// "Background" takes precedence over "BGCOLOR", as in init.
		if ((parm = getParameter("Background")) != null){
			disp.setBackgroundColor(PdColor.parseColor(parm));
			bRepaint = true;
		} else if ((parm = getParameter("BGCOLOR")) != null){
			disp.setBackgroundColor(PdColor.parseColor(parm));
			bRepaint = true;
		}
		
		if ((parm = getParameter("BackgroundImage")) != null){
			disp.setBackgroundImageFile(parm);
			if ((parm = getParameter("BackgroundImageFit")) != null){
				if (parm.equalsIgnoreCase("center")){
					disp.setBackgroundImageFit(0);
				}else if (parm.equalsIgnoreCase("fit")){
					disp.setBackgroundImageFit(1);
				}else if (parm.equalsIgnoreCase("resize")){
					disp.setBackgroundImageFit(2);
				}else if (parm.equalsIgnoreCase("tesselate")){
					disp.setBackgroundImageFit(3);
				}else{
					PsDebug.warning("unknown applet parameter = "+parm);
				}
			} 
			disp.showBackgroundImage(true);
			bRepaint = true;
		}
		
		if ((parm = getParameter("Border")) != null){
			disp.setPaintTag(4L, parm.equalsIgnoreCase("Show"));
			bRepaint = true;
		}
		
		if ((parm = getParameter("BoundingBox")) != null){
			disp.showBndBox(parm.equalsIgnoreCase("Show"));
			bRepaint = true;
		}
		
		if ((parm = getParameter("Copyright")) != null){
			((PvDisplay)disp).showCopyright(parm.equalsIgnoreCase("Show"));
			bRepaint = true;
		}
		
		if ((parm = getParameter("Depthcue")) != null){
			disp.showDepthcue(parm.equalsIgnoreCase("Show"));
			bRepaint = true;
		}
		
		if ((parm = getParameter("EdgeAura")) != null){
			disp.showEdgeAura(parm.equalsIgnoreCase("Show"));
			bRepaint = true;
		}
		
		if ((parm = getParameter("ForegroundImage")) != null){
			disp.setForegroundImageFile(parm);
			if ((parm = getParameter("ForegroundImageFit")) != null){
				if (parm.equalsIgnoreCase("center")){
					disp.setForegroundImageFit(0);
				}else if (parm.equalsIgnoreCase("fit")){
					disp.setForegroundImageFit(1);
				}else if (parm.equalsIgnoreCase("resize")){
					disp.setForegroundImageFit(2);
				}else if (parm.equalsIgnoreCase("tesselate")){
					disp.setForegroundImageFit(3);		
				}else{
					PsDebug.warning("unknown value of applet parameter = "+parm);
				}
			} 
			disp.showForegroundImage(true);
			bRepaint = true;
		}
		
		if ((parm = getParameter("Frame")) != null){
			disp.showFrame(parm.equalsIgnoreCase("Show"));
			bRepaint = true;
		}
		
		if ((parm = getParameter("Sorting")) != null){
			disp.setEnabledPainters(parm.equalsIgnoreCase("Show"));
			bRepaint = true;
		}
		
		if ((parm = getParameter("Interest")) != null){
			PdVector	interest = PsXmlLoader.parsePdVector(parm);
			if(interest!= null)
				disp.getCamera().setInterest(interest);
			bRepaint = true;
			// An explicit interest point or distance would be overwritten by auto-centring, so
			// auto-centring is turned off at the end.
			bAvoidCentering = true;
		}
		
		if ((parm = getParameter("ViewDir")) != null){
			PdVector	viewDir = PsXmlLoader.parsePdVector(parm);
			if (viewDir != null)
				disp.getCamera().setViewDir(viewDir);
			bRepaint = true;
		}
		
		if ((parm = getParameter("UpDir")) != null){
			PdVector		upDir = PsXmlLoader.parsePdVector(parm);
			// An up vector that fails to normalize is ignored.
			if (upDir != null && upDir.normalize())
				disp.getCamera().setUpVector(upDir);
			bRepaint = true;
		}
		
		if ((parm = getParameter("Roll")) != null){
			double		roll = PuDouble.parseDouble(parm);
			// A roll or distance of zero is ignored and the camera value is kept.
			if (roll != 0.)
				disp.getCamera().setRoll(roll);
			bRepaint = true;
		}
		
		if ((parm = getParameter("Distance")) != null){
			double		dist = PuDouble.parseDouble(parm);
			if (dist != 0.)
				disp.getCamera().setDist(dist);
			bRepaint = true;
			bAvoidCentering = true;
		}
		
		if ((parm = getParameter("Perspective")) != null){
			double		persp = PuDouble.parseDouble(parm);
			disp.getCamera().setFieldOfView(persp);
			bRepaint = true;
		}
		
		if ((parm = getParameter("Title")) != null){
			disp.setName(parm);
			disp.showTitle(true);
			bRepaint = true;
		}
		
		if ((parm = getParameter("ZBuffer")) != null){
			disp.setEnabledZBuffer(parm.equalsIgnoreCase("Show"));
			bRepaint = true;
		}
		
		if ((parm = getParameter("MajorMode")) != null) {
			if (parm.equalsIgnoreCase("rotate"))
				disp.setMajorMode(0);
			else if (parm.equalsIgnoreCase("rotate-xy"))
				disp.setMajorMode(17);
			else if (parm.equalsIgnoreCase("scale"))
				disp.setMajorMode(1);
			else if (parm.equalsIgnoreCase("translate"))
				disp.setMajorMode(3);
			else if (parm.equalsIgnoreCase("translate-z"))
				disp.setMajorMode(4);
			else if (parm.equalsIgnoreCase("initial"))
				disp.setMajorMode(6);
			else if (parm.equalsIgnoreCase("pick"))
				disp.setMajorMode(5);
		}
		
		if ((parm = getParameter("DirectSelect")) != null){
			if (parm.equalsIgnoreCase("show"))
				disp.setEnabledDirectSelect(true);
		}
		
		if ((parm = getParameter("LocalTransform")) != null){
			if (parm.equalsIgnoreCase("show"))
				disp.setEnabledLocalTransform(true);
		}
		
		if (bAvoidCentering)
			disp.setAutoCenter(false);
		
		// True if any recognised parameter was present.
		return bRepaint;
	}


	/**
	 * Start jvLite as an application inside its own frame.
	 */
	public static void main(String args[]) {

		// Create a jvLite instance in an virtual frame with standard arguments.
		jvLite applet = new jvLite();
		PsMainFrame frame = new PsMainFrame(applet, PsConfig.getProgram()+" Lite v."+
				PsConfig.getVersion(), args);
		frame.pack();
		String osName = System.getProperty("os.name");
		if (osName!=null && osName.toLowerCase().startsWith("win"))
			frame.setInnerBounds(375, 5, 640, 512);
		else
			frame.setInnerSize( 640, 512);

		// Must be set before init, so that getParameter reads system properties and run builds the
		// display inside this frame.
		applet.m_frame= frame;
		
		// Mimic now the applet behaviour: init() starts the thread which
		// then runs the run() method.
		applet.init();

		// Finally open and display the application frame.
		frame.addWindowListener(applet);
		// The window is shown while the loader thread may still be running. paint covers the time
		// until the display is added.
		frame.setVisible(true);
		// Applet runs the code in a separate thread.
		
	}


	private void drawMessage(String message) {
		if (message==null)
			return;
		
		// Each line of the message becomes one painted row, and the lines are also printed to
		// standard output.
		m_drawString= PuString.splitString(message,'\n');
		
		if (m_drawString != null){
			System.out.println("\n");
			System.out.println(PsConfig.getProgram()+" Lite v."+PsConfig.getVersion()+
				", "+ PsConfig.getHomepage());
			for (int i=0; i<m_drawString.length; i++){
				System.out.println(m_drawString[i]);
			}
			System.out.println("\n");
		}
		repaint();	
	}

	/**
	 * Repaint right moment, e.g. if window blocked by others.
	 */
	public void paint(Graphics g) {
		int xOff= 10;			// Relative location on screen.
		int yOff= 30;
		int yDel= 15;		
		g.setColor(Color.blue);

		g.drawString(PsConfig.getProgram()+" Lite v."+PsConfig.getVersion(), xOff, 1*yOff);
		g.drawString(PsConfig.getHomepage(), xOff, 1*yOff+yDel);

		// Message rows start below the title and homepage. With yOff 30 and yDel 15, row 0 is at
		// y=90 and row 1 at y=105.
		if (m_drawString!= null){
			for (int i=0; i<m_drawString.length; i++)			
				g.drawString(m_drawString[i], xOff, 3*yOff+i*yDel);
		}
	}
	
				
	/**
	 * Inherited interface method from KeyListener.
	 * Do nothing.
	 */
	public void keyTyped(KeyEvent event) {
	}


	/**
	 * Inherited interface method from KeyListener.
	 * Do nothing.
	 */
	public void keyReleased(KeyEvent event) {
	}


	/**
	 * Inherited interface method from KeyListener.
	 * Exit the program on Ctrl+Shift+X.
	 */
	public void keyPressed(KeyEvent event) {
		int key = event.getKeyCode();
		// A press of Ctrl or Shift alone is ignored. The program exits only when X is pressed
		// while both are held.
		if (key == KeyEvent.VK_CONTROL || key == KeyEvent.VK_SHIFT){
			return;
		} else if (key==KeyEvent.VK_X && event.isShiftDown() && event.isControlDown()) {
			System.exit(0);
		}
	}

	
	public void windowOpened(WindowEvent e) {};
	
	public void windowClosed(WindowEvent e) {};
	
	public void windowDeiconified(WindowEvent e) {};
	
	public void windowIconified(WindowEvent e) {};
	
	public void windowDeactivated(WindowEvent event) {
	}
	
	public void windowActivated(WindowEvent event) {
	}
		
	public void windowClosing(WindowEvent event) {
		// Exits only when the closed window is this applet's own frame.
		if (!(event.getSource() instanceof Frame)) return;
		Frame frame= (Frame)event.getSource();
		if (frame == m_frame)
			System.exit(0);
	}

}
