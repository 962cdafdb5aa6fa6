package solmeZa.viewer.renderer;

import solmeZa.viewer.PiGPUAlgorithm;
import solmeZa.viewer.PvGLScene;
import solmeZa.viewer.geom.PvGLGeometry;
import solmeZa.viewer.util.BufferUtils;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.media.opengl.GL;
import javax.media.opengl.GL4;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLCanvas;

import jv.object.PsDebug;
import jv.project.PvCameraEvent;
import jv.project.PvCameraIf;
import jv.project.PvCameraListenerIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;
import jv.viewer.PvGeometry;

/**
 * This class implements a renderer based on the OpenGL API for JavaView. It renders
 * the geometries of a scene and listens to camera changes of the display.
 */
public final class PvGLRenderer implements GLEventListener, PvCameraListenerIf {

	protected PvDisplayIf m_disp;
	protected PvGLScene m_scene;
	protected Canvas m_renderCanvas;
	/**
	 * Starts as true so the first frame fills the uniform buffer before anything is drawn.
	 */
	protected AtomicBoolean cameraUpdateRequired = new AtomicBoolean(true);
	
	protected int m_width;
	protected int m_height;

	private int[] buffers;
	private int framecount=0;
	private long lastfpstime;
	
	private static final int MATRIX_BUFFER = 0;
	private static final int NUM_BUFFERS = 1;
	
	public PvGLRenderer(PvDisplayIf disp, PvGLScene scene, Canvas canvas) {
		System.out.println("PvGLRenderer()");
		m_disp = disp;
		buffers = new int[NUM_BUFFERS];
		m_scene = scene;
		m_renderCanvas = canvas;
	}

	public void init(GLAutoDrawable drawable) {
		System.out.println("PvGLRenderer.init()");
		GL4 gl = drawable.getGL().getGL4();
		
		System.out.println("GL version: " +gl.glGetString(GL.GL_VERSION));
		boolean supported = gl.isExtensionAvailable("GL_VERSION_4_3");
		System.out.println("GL version 4.3: " +supported);
		if (!supported) {
			throw new RuntimeException("GL version 4.3 not available which is obligatory");
		}
		
		// Requires an exact match of the vendor string.
		if (gl.glGetString(GL.GL_VENDOR).equals("ATI Technologies Inc.")) {
			gl.glEnable(34913);	// GL_POINT_SPRITE
		}
		
		gl.glClearDepth(1.0);
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glDepthFunc(GL.GL_LEQUAL);
		gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL4.GL_FILL);
		gl.glEnable(GL4.GL_PROGRAM_POINT_SIZE);
		
		// camera and display transform buffer:
		gl.glGenBuffers(NUM_BUFFERS, buffers, 0);
		
		// uniform buffer is reserved and filled in method updateCameraMatrices
		gl.glBindBuffer(GL4.GL_UNIFORM_BUFFER, buffers[MATRIX_BUFFER]);
		// Reserves 192 bytes, room for three 4x4 float matrices of 64 bytes each: projection at
		// offset 0, view at 64 and inverse view at 128. All three are written in
		// updateCameraMatrices.
		gl.glBufferData(GL4.GL_UNIFORM_BUFFER, 192, null, GL.GL_DYNAMIC_DRAW);
		
		gl.glFrontFace(GL.GL_CCW);
		
		Dimension dim = m_disp.getSize();
		m_width = (int) dim.getWidth();
		m_height = (int) dim.getHeight();
	    gl.glViewport(0, 0, m_width, m_height);
		lastfpstime = System.currentTimeMillis ();
		// The listener is registered last, after the buffer and viewport exist.
		m_disp.addCameraListener(this);
	}

	public void dispose(GLAutoDrawable drawable){}

	public static float[] getColorAsFloat(float[] colorf, Color color) {
		// The passed array is reused only when it has at least 3 entries. Otherwise a new one is
		// returned, so callers must use the return value.
		if (colorf == null || colorf.length < 3)
			colorf = new float[3];
		colorf[0] = color.getRed()/255.f;
		colorf[1] = color.getGreen()/255.f;
		colorf[2] = color.getBlue()/255.f;
		return colorf;
	}
	
	/**
	 * This method can be used to sets the background color of the GL display
	 * @param gl
	 * @param backColor
	 * @param bUseAlpha
	 */
	public static void setClearColor(GL4 gl, Color backColor, boolean bUseAlpha){
		// get color components as values in range [0,1[ and lift chromacity by 0.5 to avoid edgy steps
		//	 (since colors are rounded with a cast)
		// component for red, blue and green is added with offset 0.5
		float red   = (backColor.getRed()   + 0.5f) / 255.f;
		float green = (backColor.getGreen() + 0.5f) / 255.f;
		float blue  = (backColor.getBlue()  + 0.5f) / 255.f;
		float alpha = 1.f;
		if(bUseAlpha)
			alpha = (backColor.getAlpha()   + 0.5f) / 255.f;
		gl.glClearColor(red,green, blue, alpha);
	}

	public void updateDisplay(PvDisplayIf disp) {
		System.out.println("PvGLRenderer.updateDisplay()");
	}
	
	private void updateCameraMatrices(GL4 gl)
	{
		// Clearing the flag before the work starts means a camera event that arrives during this
		// computation sets it again, so that event is handled on the next frame.
		if(cameraUpdateRequired.getAndSet(false))
		{

			// first update current camera transforms
			PvCameraIf cam = m_disp.getCamera();

			PdVector[] bndbox = m_scene.getBounds();
			PdVector bndboxCenter = PdVector.blendNew(0.5, bndbox[0], 0.5, bndbox[1]);
			
			double per = cam.getFieldOfView();

			PdVector view = cam.getViewDir();
			PdVector interest = cam.getInterest();

			// fac weights the camera position against the interest point. For example, per = 2
			// gives fac = 0.5, so positionReal is the midpoint between position and interest.
			double fac = 1./per;

			// blend out positionReal fraction of the camera position which should be used as origin in OpenGL
			PdVector positionReal = PdVector.blendNew(fac, cam.getPosition(), 1.-fac, interest);
			
			// distance between the real camera position and its interest point 
			double dist = PdVector.dist(cam.getPosition(), interest);
			
			// diameter of the bounding box of all geometries in the scene
			double bndboxDiam	= PdVector.dist(bndbox[0], bndbox[1]);

			// minimum diameter of bounding box sphere is set to 30, to avoid near/far problems in case of very small scenes
			bndboxDiam = Math.max(bndboxDiam, 30);

			// direction and length of a horizontal between the scene bounding box center and the interest point (= distance to center point)
			PdVector bndboxDir = PdVector.subNew(bndboxCenter, interest);

			// distance between interest point and bounding box center projected to the views line
			double bndboxComp = PdVector.dot(bndboxDir, view);

			// compute two points on the view line which have distance of bndboxDiam in two opposite directions to this projected center point from the scene
			PdVector bndboxProj = PdVector.blendNew(1., interest, bndboxComp, view);
			// These points lie bndboxDiam before and behind the projected box center, so the whole
			// scene fits between near and far.
			PdVector zNearProj = PdVector.blendNew(1., bndboxProj, -bndboxDiam, view);
			PdVector zFarProj = PdVector.blendNew(1., bndboxProj, bndboxDiam, view);

			// compute near plane as distance between positionReal and zNearProj, far plane as distance between positionReal and zFarProj
			double zNear = PdVector.dot(PdVector.subNew(zNearProj, positionReal), view);
			double zFar = PdVector.dot(PdVector.subNew(zFarProj, positionReal), view);

			// obviously it might happen that the camera is located in the box--> correct the near plane
			zNear = Math.max(zNear, 0.1		);
			// obviously it might happen that the camera is located on the backside of the box--> correct the far plane				
			zFar = Math.max(zFar, zNear + .1);
			
			// compute near and far clipping plane, based on dist and the clip-values of the camera
			double glZNear = dist/per -cam.getNearClip();
			double glZFar = dist/per -cam.getFarClip();			
			
            float f = 2.f/(float)per;
            // reshape keeps m_height at 1 or more, so this division is safe after any resize.
            float aspect = ((float)(m_width))/m_height;
            float near = (float) (cam.isEnabledClip()? glZNear : zNear);
            float far = (float) ( cam.isEnabledClip()? glZFar : zFar);
	        
         // the matrix is given row-wise, column wise would be transposed
	        PdMatrix projectionMatrix = new PdMatrix(
	        		new double[][] {
	        				{  f/aspect,	0,								0, 		0,	},
	        				{  	0,			f,								0, 		0,	},
	        				{  	0,			0,			(far + near)/(near - far),	2*far*near/(near - far)},
	        				{  	0,			0,								-1, 		0,	}
	        		});
	        
			//------------ look at matrix ---------------------
	        
	        // for calculations in double
		    PdVector F = new PdVector(3);
		    F.copy(cam.getInterest());
		    F.sub(positionReal);
		    F.normalize();
	        
	        PdVector up = new PdVector(3);
		    up.copy(cam.getUpVector());
		    up.normalize();
		    
	        PdVector s  = new PdVector(3);
	        s.cross(F, up);
	        
	        PdVector sNormalized = new PdVector(3);
	        sNormalized.copy(s);
	        sNormalized.normalize();
	        
	        PdVector u  = new PdVector(3);
	        u.cross(sNormalized, F);
	        
	        PdMatrix viewMatrix = new PdMatrix(
	        		new double[][]{
	        				{ sNormalized.m_data[0], sNormalized.m_data[1], sNormalized.m_data[2], -sNormalized.dot(positionReal),},
	        				{ u.m_data[0], u.m_data[1], u.m_data[2], -u.dot(positionReal),},
	        				{-F.m_data[0],-F.m_data[1],-F.m_data[2],  F.dot(positionReal),},
	        				{     0,				 0,				  0, 								  1,},
	        		});
	        
			// additionally store into buffer
		    gl.glBindBuffer(GL4.GL_UNIFORM_BUFFER, buffers[MATRIX_BUFFER]);
		    
	        int offset = 0;
		    int length = 64;
	        gl.glBufferSubData(GL4.GL_UNIFORM_BUFFER, offset, length,
					FloatBuffer.wrap(BufferUtils.linearizePdMatrix(projectionMatrix)) );
		    offset += 64;
		    length = 64;
	        gl.glBufferSubData(GL4.GL_UNIFORM_BUFFER, offset, length,
					FloatBuffer.wrap(BufferUtils.linearizePdMatrix(viewMatrix)) );

	        // additionally compute inverse viewMatrix and store into the uniforms
	        viewMatrix.invert();
		    offset += 64;
		    length = 64;
	        gl.glBufferSubData(GL4.GL_UNIFORM_BUFFER, offset, length,
					FloatBuffer.wrap(BufferUtils.linearizePdMatrix(viewMatrix)) );
		    
	        // -------------- Display transformation from the JavaView display ---------------------------
			PdMatrix viewMat = m_disp.getTransMatrix(4);
			PdMatrix projMat = m_disp.getTransMatrix(2);
			PdMatrix projViewMat = m_disp.getTransMatrix(1);
			// A perspective projection has a nonzero entry in row 3, column 2. An orthographic one
			// has zero there.
			boolean bPerspectivity = projMat.m_data[3][2] != 0.0;
			
			// This cast requires m_disp to be a PvDisplay. Only visible geometries are projected.
			for (PvGeometry geometry : ((PvDisplay) m_disp).getAllGeometryContainers()) {
				if (geometry.isVisible()) {
					geometry.m_bPerspectivity = bPerspectivity;
					PdMatrix modelMatrix = geometry.getModelMatrix();
					geometry.projectItems(projViewMat, projMat, viewMat, modelMatrix);
				}
			}
		}
	}

	public void display(GLAutoDrawable drawable) {
		// flag for repainting 
		boolean triggerRedraw = false;
	
		final GL4 gl = drawable.getGL().getGL4();
		gl.glClearColor(1.0f,1.0f,1.0f,1.0f);
		gl.glClearDepth(1.0);
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

		updateCameraMatrices(gl);
		
		for (PiGPUAlgorithm algorithm : m_scene.getGPUAlgorithms()) {
			// Binding point 0 (the MATRIX_BUFFER index) is bound again before every algorithm and
			// after the loop. Each consumer then finds the matrix buffer there, whatever a
			// previous algorithm bound.
			gl.glBindBufferBase(GL4.GL_UNIFORM_BUFFER, MATRIX_BUFFER, buffers[MATRIX_BUFFER]);
			// The non-short-circuit | runs every algorithm even after one has already asked for a
			// redraw.
			triggerRedraw = (triggerRedraw | algorithm.execute(gl)); 
		}

		gl.glBindBufferBase(GL4.GL_UNIFORM_BUFFER, MATRIX_BUFFER, buffers[MATRIX_BUFFER]);
		
		m_scene.getLightArrangement().update(gl);
		m_scene.getLightArrangement().bindLightBuffer (gl, GL4.GL_SHADER_STORAGE_BUFFER, 0);
	
		int numObjects = m_scene.getNumAllGeometryContainers();
		// This early return also skips the repaint, even if an algorithm asked for one.
		if (numObjects == 0) {
			System.out.println("\tmissing geometries in scene");
			return;
		}
		
			// Back geometries are drawn without a depth test. Depth geometries are drawn with it,
			// and front geometries without it so they always overlay. The test is enabled again in
			// the next frame's pass.
			gl.glDisable(GL.GL_DEPTH_TEST);
			for (PvGLGeometry pvGLGeometry : m_scene.getBackGeometries()) {
				if (pvGLGeometry.getPgGeometry().isVisible()) {
					pvGLGeometry.display(gl);
				}
			}
			gl.glEnable(GL.GL_DEPTH_TEST);
			for (PvGLGeometry pvGLGeometry : m_scene.getDepthGeometries()) {
				if (pvGLGeometry.getPgGeometry().isVisible()) {
					pvGLGeometry.display(gl);
				}
			}
			gl.glDisable(GL.GL_DEPTH_TEST);
			for (PvGLGeometry pvGLGeometry : m_scene.getFrontGeometries()) {
				if (pvGLGeometry.getPgGeometry().isVisible()) {
					pvGLGeometry.display(gl);
				}
			}
	
		// frame counter
		if (triggerRedraw) {
			long currenttime = System.currentTimeMillis ();
			framecount ++;
			// Frames are counted only when a redraw was triggered. The count is printed and reset
			// once more than 1000 ms have passed.
			if (currenttime - lastfpstime > 1000) {
				lastfpstime = currenttime;
				System.out.println ("FPS: "+framecount);
				framecount = 0;
			}
			((GLCanvas) drawable).repaint();
		}
	}

	public void reshape(GLAutoDrawable drawable, int xstart, int ystart, int width, int height) {
		// A new size changes the aspect ratio, so the projection matrix must be rebuilt.
		cameraUpdateRequired.set(true);
		GL4 gl = drawable.getGL().getGL4();
		// Zero height is mapped to 1 to avoid dividing by zero in the aspect ratio.
		height = (height == 0) ? 1 : height;
	    gl.glViewport(0, 0, width, height);
		m_width = width;
		m_height = height;
	}

	public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {
		System.out.println("displayChanged()");
	}

	protected String showMatrix(float[] m){
		String ret ="";
		for(int i=0; i<4; ++i){
			ret += "[";
			for(int j=0; j<4; ++j){
				// The array is stored column by column. Printing element j*4+i shows row i.
				ret +=  m[j*4+i] + ", ";
			}
			ret += "]\n";
		}
		return ret.trim();
	}

	boolean m_bRenderImage = false;
	BufferedImage m_image = null;
	/**
	 * Get the current image of this viewer.
	 * @param bClear	if true, any internally stored image is deleted after returning from this method.
	 * If the renderer keeps track of the latest image, the garbage collector can release this image if
	 * after returning from this method the returned image is also not referenced any more.
	 * @return internally stored image, if available.
	 */
	public BufferedImage getImage(boolean bClear) {
		// When bClear is true, the stored image is dropped but still returned once.
		BufferedImage image = m_image;
		if(bClear)
			m_image = null;
		return image;
	}

	/**
	 * Sets the flag for rendering an image of the rendered scene and deletes any stored image.
	 * @param bEnableRenderImage	new value of the render image flag.
	 */
	public void toImage(boolean bEnableRenderImage) {
		// Any previous image is discarded whether the flag is set or cleared.
		m_image = null;
		m_bRenderImage = bEnableRenderImage;
	}
	
	/**
	 * Extract and return an image of this viewer.
	 * @param gl	current 'GL'-instance.
	 * @return image of the current view.
	 */
	public BufferedImage toImage(GL4 gl){
		if(PsDebug.PROFILE) System.out.println("saving image ..., thread = " + Thread.currentThread().getName());
		BufferedImage image = toImage(gl, m_width, m_height);
		if(PsDebug.PROFILE) System.out.println("             ... done, thread = " + Thread.currentThread().getName());
		m_image = image;
		return image;
	}
	
	/**
	 * Reads the back buffer and returns it as an image of the given size.
	 */
	public BufferedImage toImage(GL4 gl, int w, int h) {
		gl.glReadBuffer(GL.GL_BACK);
         
        // 4 bytes per pixel for RGBA.
        ByteBuffer glBB = ByteBuffer.allocate(4 * w * h);
        // With GL_BYTE, normalized colors arrive as signed values where 1.0 maps to 127.
        gl.glReadPixels(0, 0, w, h, GL.GL_RGBA, GL.GL_BYTE, glBB);
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        int[] bd = ((DataBufferInt) bi.getRaster().getDataBuffer()).getData();
 
        for (int y = 0; y < h; y++) {
             for (int x = 0; x < w; x++) {
                  // Doubling scales the range 0..127 to 0..254. For example, white 127 becomes
                  // 254.
                  int r = 2* glBB.get();
                  int g = 2* glBB.get();
                  int b = 2* glBB.get();
                  glBB.get();	// skip alpha
                  // Rows are flipped because GL puts the origin at the bottom-left and
                  // BufferedImage puts it at the top-left. Alpha is always forced to opaque.
                  bd[(h - y - 1) * w + x] = (r << 16) | (g << 8) | b | 0xFF000000;
             }
        }
        return bi;
	}

	/* (non-Javadoc)
	 * @see jv.project.PvCameraListenerIf#getName()
	 */
	@Override
	public String getName() {
		return "PvGLRenderer camera listener";
	}

	/* (non-Javadoc)
	 * @see jv.project.PvCameraListenerIf#pickCamera(jv.project.PvCameraEvent)
	 */
	@Override
	public void pickCamera(PvCameraEvent event) {
		cameraUpdateRequired.set(true);
	}

	/* (non-Javadoc)
	 * @see jv.project.PvCameraListenerIf#dragCamera(jv.project.PvCameraEvent)
	 */
	@Override
	public void dragCamera(PvCameraEvent event) {
		cameraUpdateRequired.set(true);
	}
}
