package sellaTro;

import sellaTro.colors.PuColorSchemeIf;
import sellaTro.colors.PuColorSchemeManager;
import sellaTro.colors.schemes.PuCSBWGradient;
import sellaTro.colors.schemes.PuCSColorWheel2d;
import sellaTro.colors.schemes.PuCSConcentricCircles2d;
import sellaTro.colors.schemes.PuCSConstant;
import sellaTro.colors.schemes.PuCSCustomColorWheel2d;
import sellaTro.colors.schemes.PuCSDiscrete2d;
import sellaTro.colors.schemes.PuCSGrid;
import sellaTro.colors.schemes.PuCSHorizontalStripes;
import sellaTro.colors.schemes.PuCSModulusCircles2d;
import sellaTro.colors.schemes.PuCSPattern2d;
import sellaTro.colors.schemes.PuCSPolesAndZeros;
import sellaTro.colors.schemes.PuCSRadialLines2d;
import sellaTro.colors.schemes.PuCSVerticalStripes;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.util.Vector;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.function.PuComplexFunction;
import jv.geom.PgElementSet;
import jv.loader.PgLoader;
import jv.number.PuBoolean;
import jv.number.PuComplex;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PjProject;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

import jvx.imageDisplay.PvImageDisplay;

/**
 * Project visualizing complex functions by domain coloring, either as flat image, as textured
 * plane, as height map or on the Riemann sphere.
 */
public class PjDomainColoring extends PjProject 
                              implements PvPickListenerIf {

  // Constants
  public static final String[] EXAMPLE_FUNCTIONS = {"z", 
                                                    "1/z", 
                                                    "z^2", 
                                                    "z^3", 
                                                    "sqrt(z)", 
                                                    "sin(z)", 
                                                    "exp(z)", 
                                                    "log(z)", 
                                                    "(z+1/z)/2", 
                                                    "(z^2-1)*(z-2-i)^2/(z^2+2+2*i)", 
                                                    "(z-1)*(z+1)^2/((z-i)^2*(z+i))", 
                                                    "z^5-1", 
                                                    "z+1/z^4",
                                                    "cos(z)/(sin(z^4-1))"};
  private static final int GEOMETRY_DISCRETIZATION_U = 50;
  private static final int GEOMETRY_DISCRETIZATION_V = 50;
  private static final double[] DEFAULT_DOMAIN_BOUNDS = {-1.0, -1.0, 1.0, 1.0};
  
  // Visualization modes
  protected static final int MODE_UNDEFINED      = -1;
  protected static final int MODE_FLAT           =  0;
  protected static final int MODE_FLAT_GEOM      =  1;
  protected static final int MODE_PERSPECTIVE    =  2;
  protected static final int MODE_RIEMANN_SPHERE =  3;
  
  private int m_mode;
    
  /**
   * Specifies whether spherical mode should be enabled for the Riemann sphere visualization
   */
  public boolean m_bSphereModeEnabled = false;
  
  // Geometry
  
  /**
   * Geometry object used in all modes except flat mode
   */
  protected PgElementSet m_geom;
  
  /**
   * Specifies the number of iso-lines in U direction.
   */
  protected PuInteger m_geomLinesU;
  
  /**
   * Specifies the number of iso-lines in V direction.
   */
  protected PuInteger m_geomLinesV;
  
  /**
   * Specifies the function f(z) to visualize
   */
  protected PuComplexFunction m_function;
  
  /**
   * Specifies how many times the function is applied
   */
  protected PuInteger m_numIterations;
  
  /**
   * Specifies whether the image preview reloads automatically when display parameters like function or color 
   * scheme change.
   */
  protected PuBoolean m_autoPlot;
  
  // Image display
  
  /**
   * The object for rendering the domain coloring image as real image in XY view and as texture for 3D geometry
   */
  protected PvImageDisplay m_imageDisplay;
  protected PiImageDomain m_imageDomain;

  /**
   * Specifies the size (per pixel dimension) of the image. The image will be square: 
   * Resolution X = resolution Y.
   */
  protected PuInteger m_resolution;
  
  protected PuColorSchemeManager m_csManager;
  
  protected PnComplexExplicitEulerStepGenerator m_cesGen;
  

  public PjDomainColoring() {
    super("Domain Coloring");

    // Set initial mode
    m_mode = MODE_UNDEFINED;
    
    // Geometry
    m_geom   = new PgElementSet(3);
    m_geomLinesU  = new PuInteger("U Lines", this);
    m_geomLinesV   = new PuInteger("V Lines", this);
    m_resolution   = new PuInteger("Resolution", this);
    
    // Function compiler
    m_function = new PuComplexFunction(1,1);
    m_function.setParent(this);
    
    // Number Of Iterations
    m_numIterations = new PuInteger("Num. of Iterations", this);
    
    // Image Display & Image Domain 
    m_imageDomain = new PiImageDomain();
    m_imageDomain.setParent(this);
    m_imageDisplay = new PvImageDisplay(); 
    m_imageDisplay.setParent(this);
    m_imageDisplay.setImageSource(m_imageDomain);
    
    // Color schemes
    PuColorSchemeIf ftrcs1 = new PuCSRadialLines2d();
    PuColorSchemeIf ftrcs2 = new PuCSModulusCircles2d();
    PuColorSchemeIf ftrcs3 = new PuCSConcentricCircles2d();
    PuColorSchemeIf ftrcs4 = new PuCSGrid();
    PuColorSchemeIf ftrcs5 = new PuCSPolesAndZeros();
    
    Vector ftrCS = new Vector();
    ftrCS.add(ftrcs1);
    ftrCS.add(ftrcs2);
    ftrCS.add(ftrcs3);
    ftrCS.add(ftrcs4);
    ftrCS.add(ftrcs5);
    // Create some background color schemes
    PuColorSchemeIf bkgcs1 = new PuCSColorWheel2d();
    PuColorSchemeIf bkgcs2 = new PuCSBWGradient();
    PuColorSchemeIf bkgcs3 = new PuCSDiscrete2d();
    PuColorSchemeIf bkgcs4 = new PuCSPattern2d();
    PuColorSchemeIf bkgcs5 = new PuCSVerticalStripes();
    PuColorSchemeIf bkgcs6 = new PuCSHorizontalStripes();
    PuColorSchemeIf bkgcs7 = new PuCSCustomColorWheel2d();
    PuColorSchemeIf bkgcs8 = new PuCSConstant();
    Vector bkgCS = new Vector();
    bkgCS.add(bkgcs1);
    bkgCS.add(bkgcs2);
    bkgCS.add(bkgcs3);
    bkgCS.add(bkgcs4);
    bkgCS.add(bkgcs5);
    bkgCS.add(bkgcs6);
    bkgCS.add(bkgcs7);
    bkgCS.add(bkgcs8);
    
    m_csManager = new PuColorSchemeManager(bkgCS, ftrCS);
    m_csManager.addUpdateListener(this);
    
    m_autoPlot = new PuBoolean("Automatic Replot");
    m_autoPlot.addUpdateListener(this);
    
    // Create parameters (children)
    if (getClass() == PjDomainColoring.class)
      init();

    // Set an animation
    setAnimation( new PsAnimation() );    
    m_anim.setName("Animation Object");
    m_anim.setRepeat(1);
    m_anim.setSpeedType(0);
    m_anim.addTimeListener(this);
    // The animation runs once over the time interval 0 to 50, and every time step reaches setTime.
    m_anim.setTimeInterval(0.0, 50.0);
    
    // m_cesGen has no initial values until initCESGen is called.
    m_cesGen = new PnComplexExplicitEulerStepGenerator();
  }


  /**
   * Initialize all Parameters, Data objects, etc. used within this project.
   */
  @Override
  public void init() 
  {
    super.init();
    
    m_geom.setDimOfTextures(2);
    m_geom.assureVertexTextures();
    m_geom.showVertexTexture(true);
    m_geom.showEdges(false);
    m_geom.showVertices(false);
    
    // Init image domain
    m_imageDomain.setDomainBounds(DEFAULT_DOMAIN_BOUNDS);
    
    int geomLines = GEOMETRY_DISCRETIZATION_U;
    // Line counts are limited to the range 10 to 250 per direction.
    m_geomLinesU.setDefBounds(10, 250, 1, 5);
    m_geomLinesU.setDefValue(geomLines);
    m_geomLinesU.init();
    m_geomLinesV.setDefBounds(10, 250, 1, 5);
    m_geomLinesV.setDefValue(geomLines);
    m_geomLinesV.init();
    
    // Init function & number of iterations
    m_function.setExpression("z");
    m_function.setName("Type a Function");
    
    // At least one iteration is required, and at most 50.
    m_numIterations.setDefBounds(1, 50, 1, 2);
    m_numIterations.setDefValue(1);
    m_numIterations.init();
    
    // Init resolution
    m_resolution.setDefBounds(100, 2000, 1, 10);
    m_resolution.setDefValue(500);
    m_resolution.init();
    
    // Image domain
    m_imageDomain.setBlockSize(2);
    
    m_autoPlot.setState(true);
  }
  
  
  /**
   * Start the project.
   */
  @Override
  public void start() 
  {
    super.start();
    
    if (m_display == null) {
      PsDebug.warning("missing display");
    }
    
    // Init (base) viewer
    m_display.setBackgroundColor(Color.black);              
    m_display.setForegroundColor(Color.white);         

    // Set camera position
    m_imageDisplay.setDistance(3.0);
    m_imageDisplay.setInterest(new PdVector(0.0, 0.0, 0.0));
    // Init initial image domain resolution
    m_imageDomain.createImage(null,              // create new image
                              m_display.getSize().width, 
                              m_display.getSize().height);
    
    m_display.showAxes(true);
    PgAxes axes = ((PvDisplay)m_display).getAxes();
    // Automatic bounds are off so that the axes follow the complex domain set in updateAxes, not
    // the scene extent.
    axes.setEnabledAutoBounds(false);
    updateAxes();
    
    // Compute image
    computeTextureImage(false);

    m_imageDisplay.start();
    
    // Set as default mode
    setMode(MODE_FLAT);
  }
  

  /**
   * Overwrite to pass display to child objects. 
   * @param disp new display to replace current one.
   * @see jv.project.PvDisplayIf
   */
  @Override
  public void setDisplay(PvDisplayIf disp) {
    
    // A null display is ignored and leaves the current display in place.
    if(disp == null) {
      PsDebug.warning("missing argument");
      return;
    }
    
    if(m_imageDisplay == null) {
      PsDebug.error("missing internal instance m_imageDisplay");
      return;
    }
    
    super.setDisplay(disp);
    // The image display renders into the same display as the project.
    m_imageDisplay.setImageDisplay(disp);
  }

  
  private void updateAxes() {
    PgAxes axes = ((PvDisplay)m_display).getAxes();
    if(axes == null)
      return;
    
    // Set world coordinates bnd. box of axes
    PdVector domBnds = m_imageDomain.getDomainBounds();
    PdVector[] bndBox = new PdVector[2];
    // The axes box lies flat in the z=0 plane, spanning the domain corners (reMin, imMin) to
    // (reMax, imMax).
    bndBox[0] = new PdVector( domBnds.getEntry(0), domBnds.getEntry(1), 0.0 );
    bndBox[1] = new PdVector( domBnds.getEntry(2), domBnds.getEntry(3), 0.0 );
    axes.setBounds( bndBox ); 
    axes.update( axes );
  }
  
  
  /**
   * In case some GUI object of the module was modified the update method should be called with the
   * modified object as argument.
   * @param event the object where changes occured.
   */
  @Override
  public boolean update(Object event) {
    
    PsDebug.initTime();
    
    // check my children
    if (event == m_function || event == m_numIterations) {              // New function
      
      // With automatic replot off the event is accepted without rendering. The change is only
      // picked up by a later replot.
      if(! m_autoPlot.getState() )
        return true;
      
      // Render image
      computeTextureImage(true);
      //Update geometry, if we are not in flat mode
      if(getMode() != MODE_FLAT) {          
        computeGeometry();
        m_geom.update(m_geom);
        m_display.fit();  // Adjust camera
      }
      m_anim.stop();
      
    } else if (event == m_resolution) {                         // New resolution
      
      // Update image domain
      m_imageDomain.createImage(null,   // create new image
                                m_resolution.getValue(), 
                                m_resolution.getValue());
    
      if(! m_autoPlot.getState() )
        return true;
      
      // Render image
      computeTextureImage(true);
      //Update geometry
      m_geom.update(m_geom);
      m_anim.stop();
      
    } else if (event == m_csManager) {                          // New color scheme
      
      if(! m_autoPlot.getState() )
        return true;
      
      computeTextureImage(false);
      m_geom.update(m_geom);
      m_anim.stop();
      
    } else if (event == m_geomLinesU || event == m_geomLinesV) {
      
      if(! m_autoPlot.getState() )
        return true;
      
      // In flat mode no geometry is shown, so changing the line counts has no effect until another
      // mode is selected.
      if(getMode() != MODE_FLAT) {
        computeTextureImage(true);
        computeGeometry();
        // Texture coordinates depend on the line counts, so they are regenerated together with the
        // geometry.
        computeTextureCoordinates();
        m_geom.update(m_geom);
      }
      
    } else if (event == m_imageDisplay) {                       // Some event from image display
      
      Dimension size = m_imageDisplay.getImageDisplay().getSize();
      System.out.println(
          new StringBuilder().append("Display resolution: ").append(size.width).append(" x ")
                             .append(size.height).toString());
      
      updateAxes();
      
      // The image display and image domain branches return here, so the timing notice at the end
      // is only reached by the branches that fall out of the if-chain.
      return super.update(this);
      
    } else if (event == m_imageDomain) {                        // Some event from image domain
      
      if(! m_autoPlot.getState() )
        return true;
      
      // Render new image
      computeTextureImage(true);
      
      // Update geometry if we have one
      if(getMode() != MODE_FLAT) {
        computeGeometry();
        computeTextureCoordinates();
        m_geom.update(m_geom);
        m_display.fit();
      }
      
      return true;
    
    } else if (event == m_autoPlot) {                        // Automatic replot toggled
      
      if(m_autoPlot.getState()) {
        // Render new image
        computeTextureImage(true);
        
        // Update geometry if we have one
        if(getMode() != MODE_FLAT) {
          computeGeometry();
          computeTextureCoordinates();
          m_geom.update(m_geom);
          m_display.fit();
        }
      }
      
      return super.update(this);
      
    }     
    
    else {    // Treat other global events (objects) by their parent class PjProject.
      return super.update(event);
    }
    
    // Only the function, resolution, colour scheme and line count branches reach this notice.
    PsDebug.notify("usedTime (update): " + PsDebug.getTimeIncr());
    return super.update(this);
  }
  
  
  /**
   * Generates texture coordinates 
   */
  public void computeTextureCoordinates() {
    
    // The line counts must match those used by computeGeometry, or the texture will not line up
    // with the vertices.
    m_geom.makeVertexTextureFromUV(m_geomLinesU.getValue(), m_geomLinesV.getValue(), 0);
  }
  
  
  /**
   * Updates the texture image used by m_geom geometry (when used)
   */
  public void computeTextureImage(boolean bFuncEval) {
    
    // Compute image using current color scheme
    Image imDomainColoring = null;
    
    m_imageDomain.setNumIterations(m_numIterations.getValue());
    m_imageDomain.setFunction(m_function);
    m_imageDomain.setColorScheme(m_csManager.getComposedColorScheme());
    
    // With bFuncEval true, f is evaluated anew over the domain. With false, only the existing
    // function values are recolored, which is why colour scheme changes pass false.
    if(bFuncEval)
      m_imageDomain.compute();
    else
      m_imageDomain.computeColors();
    imDomainColoring = m_imageDomain.getImage();
    
    // Update geometry and display
    m_geom.setTextureImage(imDomainColoring);
    // The texture image is always replaced. The display background is only set in flat mode, where
    // no geometry is shown.
    if(getMode() == MODE_FLAT) {
      m_display.setBackgroundImage(imDomainColoring);
      m_display.showBackgroundImage(true);
    } 
    
    m_display.update(null);
  }
  
  /**
   * Computes the geometry
   */
  public void computeGeometry() {
    
    // Create geometry
    int linesU = m_geomLinesU.getValue();
    int linesV = m_geomLinesV.getValue();
    double[] bounds = null;
    
    // This keeps m_bSphereModeEnabled consistent with the mode on every rebuild. saveImage reads
    // the flag.
    setEnabledSphereMode(m_mode == MODE_RIEMANN_SPHERE);
    
    // These are indices into that bounds array, not values. For example, with the default bounds
    // the plane spans [-1,1] x [-1,1].
    byte RE_MIN = 0;
    byte RE_MAX = 2;
    byte IM_MIN = 1;
    byte IM_MAX = 3;
    
    switch(m_mode) {
    
    case MODE_FLAT_GEOM:
      // The bounds array is ordered {reMin, imMin, reMax, imMax}, matching DEFAULT_DOMAIN_BOUNDS
      // and the corners used in updateAxes.
      bounds = m_imageDomain.getDomainBounds().m_data;
      m_geom.computePlane(linesU, linesV, bounds[RE_MIN], bounds[IM_MIN], bounds[RE_MAX], bounds[IM_MAX]);
      m_geom.setName("Complex Plane");
      break;
  
    case MODE_PERSPECTIVE:
      bounds = m_imageDomain.getDomainBounds().m_data;
      m_geom.computePlane(linesU, linesV, bounds[RE_MIN], bounds[IM_MIN], bounds[RE_MAX], bounds[IM_MAX]);
      deformGeometry();
      m_geom.setName("Height Map");
      break;
      
    case MODE_RIEMANN_SPHERE: // riemann geom & mode
      // Unit radius. The V line count is passed first and the U count second.
      m_geom.computeSphere(linesV, linesU, 1.0);
      m_geom.setName("Riemann Sphere");
      break;
      
    // In MODE_FLAT and MODE_UNDEFINED the geometry is left untouched.
    default:
      return;
    
    }
  }
  
  /**
   * Deforms the vertices of m_geom geometry wrt. the function.
   */
  private void deformGeometry() {
    
    // Heights are clipped so that poles do not produce unbounded spikes.
    final double CUTMAX = 4.0;
    
    int nov = m_geom.getNumVertices();
    PuComplex z = new PuComplex();
    for(int i=0; i<nov; i++) {
      PdVector vertex = m_geom.getVertex(i);
        // The vertex x,y are read as z = x + iy, and its third coordinate is then overwritten with
        // the height.
        z.set(vertex);
        PuComplex fz = m_function.eval(z);
        // The height is |f(z)| with a single application of f, capped at 4. For example, f(z)=z at
        // 1+i gives about 1.414, and near a pole of 1/z it gives 4.
        double h = Math.min(fz.abs(), CUTMAX);
        vertex.m_data[2] = h;
    }
    // Normals are rebuilt because the heights changed the surface shape, which affects shading.
    m_geom.makeVertexNormals();
  }
  
  /**
   * Sets whether sphere mode is enabled
   * @param sphereModeEnabled whether sphere mode should be enabled
   */
  public void setEnabledSphereMode(boolean sphereModeEnabled) {
    m_bSphereModeEnabled = sphereModeEnabled;
  }
  
  /**
   * Sets a new function using a character string representation
   * @param f character string representation of the function f(z)
   */
  public boolean setFunction(String f) {
    if( ! m_function.setExpression(f)) {
      PsDebug.warning("Could not parse function: " + f);
      return false;
    }
    return true;
  }
  
  
  /** 
   * Saves the current image to a file.
   * @param savePath path of the image file
   */
  public boolean saveImage(String savePath, int resX, int resY) {
    
    try {
      // Create a second (this time not observable!) image
      PvDisplayIf disp = m_imageDisplay.getImageDisplay();
      PvCameraIf cam = disp.getCamera();
      double dist = cam.getDist();
      PdVector interest = cam.getInterest();
      Dimension size = new Dimension(resX, resY);
      // Bounds are derived from the image display camera and the requested size. The saved file
      // covers the viewed region at resX x resY, independently of m_resolution and of the live
      // image domain.
      PdVector domainBounds = PvImageDisplay.computeDomainBounds(size, interest, dist);
      Image im = PiImageDomain.computeImage(m_function, m_numIterations.getValue(), 
                                            domainBounds,
                                            resX, resY, 
                                            m_csManager.getComposedColorScheme(), 
                                            m_bSphereModeEnabled);
      
      // Save image
      PgLoader loader = new PgLoader();
      loader.saveImage(im, savePath);
      
      System.out.println("Successfully saved to " + savePath);
      return true;
      
    } catch (Exception e) {
      PsDebug.error("Error: writing image to file failed, file = " + savePath);
      e.printStackTrace();
      return false;
    }
  }
  
  
  /** 
   * Called on pick events
   * @param pos pick event to hold pick information.
   */
  @Override
  public void pickInitial(PvPickEvent pos) {
    
    // Get point
    PdVector v = pos.getVertex();
    PuComplex z = new PuComplex(v.getEntry(0), v.getEntry(1));
    
    // Apply function
    PuComplex fz = z; 
    // fz starts at z and f is applied m_numIterations times. The lower bound of 1 guarantees at
    // least one evaluation.
    for (int i=0; i<m_numIterations.getValue(); i++) 
      fz = m_function.eval(fz);
    
    // Print
    double arg = Math.atan2(z.im, z.re);
    // This maps the argument range (-pi, pi] onto (0, 1]. For example, z=i gives arg pi/2 and
    // h=0.75, and z=-1 gives h=1. The value is taken from z, not from f(z).
    double h = arg/(2*Math.PI)+0.5;
    System.out.println("********* Point Info *********");
    System.out.println("* Point: " + z);
    System.out.println("* Argument: " + arg);
    System.out.println("* Interpolation parameter: " + h);
    System.out.println("* f(z): " + fz);
    
  }
  
  
  public int getMode() {
    return m_mode;
  }


  public void setMode(int mode) {

    
    // Don't switch mode, if we are already in it
    if(m_mode == mode)
      return;
    
    // Set new mode
    m_mode = mode;
    
    // Set mode specific properties
    switch(m_mode) {
    
    // An unknown mode is coerced to MODE_FLAT and then falls through into the flat case on
    // purpose, because there is no break here. This also catches MODE_UNDEFINED.
    default:
      m_mode = MODE_FLAT;
      
    case MODE_FLAT: // Flat mode
      // Disable Riemann sphere mode in Image Domain
      m_imageDomain.setSphereMode(false);
      
      // Remove geometry
      if (m_display.containsGeometry(m_geom)) {
        m_display.removeGeometry( m_geom );  
      }
      m_display.showAxes(false);
      m_display.showBndBox(false);
      m_display.setBackgroundImage(m_imageDomain.getImage());
      m_display.showBackgroundImage(true);
      
      // Always select camera 1
      m_display.selectCamera(1);
      m_display.setMajorMode(3);
              
      break;
      
    case MODE_FLAT_GEOM: // Flat + Geom (top view) 
      // Disable Riemann sphere mode in Image Domain
      m_imageDomain.setSphereMode(false);
      
      // Create or update geometry
      computeGeometry();
      computeTextureImage(true);
      computeTextureCoordinates();
      
      // Add geometry
      if (!m_display.containsGeometry(m_geom)) {
        m_display.addGeometry( m_geom );  
      }
      m_display.showAxes(true);
      m_display.showBndBox(false);
      m_display.showBackgroundImage(false);
      
      // Always select camera 1
      m_display.selectCamera(1);
      m_display.setMajorMode(3);
      
      break;
      
    // Riemann and perspective modes share this setup. Only the Riemann case switches the image
    // domain into sphere mode.
    case MODE_RIEMANN_SPHERE: // Riemann Mode
    case MODE_PERSPECTIVE: // Perspective Mode
      
      // Should we enable Riemann sphere mode in Image Domain?
      if(m_mode == MODE_RIEMANN_SPHERE)
        m_imageDomain.setSphereMode(true);
      
      // Create or update geometry
      computeGeometry();
      computeTextureImage(true);
      computeTextureCoordinates();
      computeGeometry();
      
      // Add geometry
      if (!m_display.containsGeometry(m_geom)) {
        m_display.addGeometry( m_geom );  
      }
      
      m_display.showAxes(false);
      m_display.showBndBox(true);
      m_display.showBackgroundImage(false);
      
      
      // Always select camera 0
      m_display.selectCamera(0);
      m_display.setMajorMode(0);
             
      break;
    
    }

    // Resolution and line counts are only editable outside flat mode.
    m_resolution.setEnabled(m_mode != MODE_FLAT);
    m_geomLinesU.setEnabled(m_mode != MODE_FLAT);
    m_geomLinesV.setEnabled(m_mode != MODE_FLAT);
    
    if(m_mode != MODE_FLAT) {
      m_display.fit();
    }
    
  }
  
  @Override
  public boolean setTime(PsTimeEvent time) {
    // The generator is advanced first. The image is then only recolored, not re-evaluated, so the
    // new state reaches the picture through the out buffer given in initCESGen.
    m_cesGen.next();
    
    
    m_imageDomain.computeColors();
    Image imDomainColoring = m_imageDomain.getImage();
    
    // Update geometry and display
    m_geom.setTextureImage(imDomainColoring);
    m_display.setBackgroundImage(imDomainColoring);
    m_display.showBackgroundImage(true);
                  
    m_display.update(null);
    
    System.out.println("Time step");
    return super.setTime(time);
  }
  
  
  protected void initCESGen() {
    PuComplex outBuffer[] = m_imageDomain.getFunctionValues();
    // There is a single row of initial values with one entry per function value of the image
    // domain.
    PuComplex initValues[][] = new PuComplex[1][outBuffer.length];
    for(int i=0; i<outBuffer.length; i++) {
      // Each initial value is a new PuComplex, so later writes into outBuffer do not change the
      // stored start state.
      initValues[0][i] = new PuComplex(outBuffer[i].re, outBuffer[i].im);
    }

    m_cesGen.setInitValues(initValues);
    m_cesGen.setOutBuffer(outBuffer);
    m_cesGen.init();
  }
}
