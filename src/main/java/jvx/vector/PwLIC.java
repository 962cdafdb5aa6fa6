/*
 * Runs line integral convolution over a vector field of a triangulated element set on a background
 * thread, and writes the resulting image into the geometry's texture. setGeometry prepares the
 * geometry: it triangulates if needed, attaches a texture, adjusts the one-based vector field
 * index range and sizes the numeric PnLIC object. startLIC spawns a thread whose run method picks
 * a Runge-Kutta integrator from the field's basis, configures PnLIC from the parameter objects and
 * processes elements from last to first, pushing intermediate images. The UI and the worker share
 * m_thread: stopLIC clears it, and the loop exits once it no longer names the current thread.
 * Progress is published through m_workPercent and m_time with update(this).
 */
package jvx.vector;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.image.MemoryImageSource;
import java.util.Date;

import jv.geom.PgElementSet;
import jv.geom.PgTexture;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;

import jvx.numeric.PnElementRK;
import jvx.numeric.PnGeodesicRK;
import jvx.numeric.PnLIC;
import jvx.numeric.PnVertexRK;
import jvx.numeric.PnVertexRKIgnoreDirection;
import jvx.project.PjWorkshop;

/**
 * Workshop to apply line integral convolution (LIC) to a geometry with tangent vector field.
 * 
 */
public class PwLIC extends PjWorkshop implements Runnable {

    protected PgElementSet m_elemSet;
	protected Thread m_thread;
    /**
     * One-based index of the selected vector field, where 0 means no field is available;
     * getVectorFieldIndex and run subtract one before indexing the geometry.
     */
    protected PuInteger m_vfIndex;  
    protected PuInteger m_licSize;
    /**
     * Convolution width in hundredths: run divides it by 100.0, so the default 100 becomes a world
     * width of 1.0.
     */
    protected PuInteger m_conv;    
    protected PuInteger m_minConv;    
    protected PuDouble m_coarseness;   
    protected PuDouble m_stepSize;   
    protected boolean m_bFast;   
    protected boolean m_bIgnoreDir;
    protected boolean m_bManyUpdates;
    protected PuDouble m_contrast;
    /**
     * A zero width or height marks the size as not yet computed, which makes run recompute it from
     * m_licSize.
     */
    protected Dimension m_textureSize;
    /**
     * Progress in percent, or -1 when idle; intermediate images are only pushed while it is not
     * -1, so stopLIC resetting it suppresses further updates from a finishing worker.
     */
    protected int m_workPercent=-1;
    /**
     * Duration of the last finished run in milliseconds, -1 before any run completes.
     */
    protected long m_time = -1;
    protected PnLIC m_pnLic;
    /**
     * Selects makeFastElement instead of makeElement per element; the no-argument startLIC reuses
     * the last value.
     */
    protected boolean m_bPreview;
    
    /** 
     * Constructor.
     */
    public PwLIC() {
        super(PsConfig.getMessage(54109));
        m_licSize = new PuInteger(PsConfig.getMessage(54110),        null);
        m_conv = new PuInteger(PsConfig.getMessage(54111),        null);
        m_minConv = new PuInteger(PsConfig.getMessage(54112),     null);
        m_coarseness = new PuDouble(PsConfig.getMessage(54113),   null);
        m_vfIndex = new PuInteger(PsConfig.getMessage(54096),     null);
        m_stepSize = new PuDouble(PsConfig.getMessage(54114),     null);
        m_contrast = new PuDouble(PsConfig.getMessage(54304),     null);
        m_textureSize = new Dimension(0, 0);
		m_pnLic=new PnLIC();
        // Runs only for an exact PwLIC, so an overriding init in a subclass is not invoked before
        // that subclass has created its own fields.
        if(this. getClass() == PwLIC.class) { 
            init();
        }
    }

    /**
     * Initialize the workshop.
     */
    public void init() {
        super.init();
        m_bFast = false;
        m_bIgnoreDir = false;
        m_bManyUpdates = false;
        m_bPreview=false;
        
        // Arguments are minimum, maximum, line increment and page increment, matching how
        // setConvolutionWidth rebuilds the bounds from getMin, getLineIncr and getPageIncr.
        m_licSize.setDefBounds(10, 500, 5, 50);        
        m_licSize.setDefValue(50);
        m_licSize.init();
        
        m_conv.setDefBounds(2, 600, 1, 5);        
        m_conv.setDefValue(100);
        m_conv.init();

        m_minConv.setDefBounds(1, 50, 1, 5);        
        m_minConv.setDefValue(1);
        m_minConv.init();

        m_coarseness.setDefBounds(0.0, 1.0, 0.05, 0.1);        
        m_coarseness.setDefValue(0.1);
        m_coarseness.init();
        
        // Pinned to 0..0 until setGeometry finds vector fields and widens the range to 1..n.
        m_vfIndex.setDefBounds(0, 0, 1, 2);
        m_vfIndex.setDefValue(0);
        m_vfIndex.init();                

        m_stepSize.setDefBounds(0.001, 3.0, 0.05, 0.1);
        m_stepSize.setDefValue(0.1);
        m_stepSize.init();
        
        m_contrast.setDefBounds(0.0, 100.0, 1.0, 10.0);
        m_contrast.setDefValue(10.0);
        m_contrast.init();

        // Pushes the reset defaults to listeners when a geometry is already attached.
        if (m_elemSet != null) {
            update(m_elemSet);
        }
    }
    
    /**
     * Overwrites the default implementation to reset the element set.
     */
    public void setGeometry(PgGeometry geom) {
		// A geometry that is not an element set is rejected with a warning, and the previous
		// geometry stays in place.
		if (!(geom instanceof PgElementSet)) {
			PsDebug.warning("workshop requires instance of PgElementSet."); 
			return;
		}
        PgElementSet elemSet = (PgElementSet)geom;        
		// Non-triangle elements are triangulated in place, so the caller's geometry object is
		// modified.
		if (elemSet.getDimOfElements() != 3) {
            PsDebug.warning("geometry must be a triangulation");
			PgElementSet.triangulate(elemSet);
		}
		super.setGeometry(elemSet);
        m_elemSet = elemSet;
                
        int nvf = m_elemSet.getNumVectorFields();
        // Bounds are rebuilt only when the field count changed; for example 3 fields give the
        // range 1..3. With no fields the value is forced to 0, which makes run return early.
        if (nvf != m_vfIndex.getMax()) {
            if(nvf > 0) {
            	m_vfIndex.setBounds(1, nvf, 1, 2);
            } else {
            	m_vfIndex.setBounds(0, 0, 1, 2);
            	m_vfIndex.setValue(0);            }
            m_vfIndex.update(m_vfIndex);
        }
        // Gives run a texture to draw into when the geometry has none.
        if(m_elemSet.getTexture() == null) {
            m_elemSet.setTexture(new PgTexture());
            m_elemSet.showElementTexture(true);
        }

        // Must precede computeTextureSize, since the texture dimensions are derived from PnLIC
        // after it knows the geometry.
        m_pnLic.setGeometry(m_elemSet);
        computeTextureSize();

     }

    /**
     * Get vectorfield index.
     */
    public int getVectorFieldIndex() {
        // Converts the one-based parameter to a zero-based field index; yields -1 when no field is
        // available.
        return m_vfIndex.getValue()-1;
    }    

    /**
     * Set vectorfield index.
     */
    public void setVectorFieldIndex(int vfIndex) {
        m_vfIndex.setValue(vfIndex+1);
     }

    public boolean update(Object event) {
        return super.update(event);
    }
    
    /**
     * Compute the texture size from the current LIC size.
     */
    public void computeTextureSize() {
        m_pnLic.setSize(m_licSize.getValue());
        m_textureSize = new Dimension(m_pnLic.getTextureWidth(), m_pnLic.getTextureHeight());
    }    

    /**
     * Set fast mode (done only with forward Euler).
     */
    public void setFast(boolean flag) {
        m_bFast = flag;
    }    

    /**
     * Get fast mode.
     */
    public boolean getFast() {
        return m_bFast;
    }    

    /**
     * Set ignore direction.
     */
    public void setIgnoreDirection(boolean flag) {
        m_bIgnoreDir = flag;
    }    

    /**
     * Get ignore direction.
     */
    public boolean getIgnoreDirection() {
        return m_bIgnoreDir;
    }    

    /**
     * Set many updates.
     */
    public void setSendManyUpdates(boolean flag) {
        m_bManyUpdates = flag;
    }    

    /**
     * Get many updates.
     */
    public boolean getSendManyUpdates() {
        return m_bManyUpdates;
    }

    /** 
     * Set convolution length.
     */
    public void setConvolutionWidth(int convWidth) {
        // A width above the current maximum widens the bounds instead of being clipped, and the
        // minimum width is then lowered so it never exceeds the convolution width.
        if(convWidth>m_conv.getMax()) {
            m_conv.setBounds(m_conv.getMin(), convWidth, m_conv.getLineIncr(), m_conv.getPageIncr());
        }
        m_conv.setValue(convWidth);
        if(m_minConv.getValue()>convWidth) {
            m_minConv.setValue(convWidth);
        }
    }

    /** 
     * Get convolution length.
     */
    public int getConvolutionWidth() {
        return m_conv.getValue();
    }

    /** 
     * Get coarseness.
     */
    public double getCoarseness() {
        return m_coarseness.getValue();
    }

    /** 
     * Get step size.
     */
    public double getStepSize() {
        return m_stepSize.getValue();
    }

    /** 
     * Set minimal convolution width.
     */
    public void setMinConvolutionWidth(int minconvwidth) {
        // A larger value widens the bounds, but the result is then clamped so it never exceeds the
        // current convolution width.
        if(minconvwidth>m_minConv.getMax()) {
            m_minConv.setBounds(m_minConv.getMin(), minconvwidth, m_minConv.getLineIncr(), m_minConv.getPageIncr());
        }
        m_minConv.setValue(minconvwidth);
        if(m_minConv.getValue()>m_conv.getValue()) {
            m_minConv.setValue(m_conv.getValue());
        }
    }

    /** 
     * Get minimal convolution width.
     */
    public int getMinConvolutionWidth() {
        return m_minConv.getValue();
    }

    /** 
     * Get contrast.
     */
    public double getContrast() {
        return m_contrast.getValue();
    }

    /**
     * Set the LIC size.
     */
    public void setLICSize(int aSize) {
        if(aSize>m_licSize.getMax()) {
            m_licSize.setBounds(m_licSize.getMin(), aSize, m_licSize.getLineIncr(), m_licSize.getPageIncr());
        }
        m_licSize.setValue(aSize);
        // Zeroing the texture size forces run to recompute the texture dimensions for the new LIC
        // size.
        m_textureSize = new Dimension(0, 0);
   	}
    
    /**
     * Get the LIC size.
     */
    public int getLICSize() {
		return m_licSize.getValue();
    }
    
    /** 
     * Get size of texture.
     */
    public Dimension getTextureSize() {
        return m_textureSize;
    }

    /** 
     * Get Numeric LIC object.
     */
    public PnLIC getNumericLICInstance() {
        return m_pnLic;
    }

// Methods for starting/stopping LIC computations.
	/** 
	 * Determine if LIC computation is actually in progress.
	 */
	public boolean isComputingLIC() {
		if (m_thread != null && m_thread.isAlive()) return true;
		else return false;		
	}

	/** 
	 * Start LIC computation.
	 */
	public void startLIC() {
		startLIC(m_bPreview);
	}

	/** 
	 * Start LIC computation, optionally as a fast preview.
	 */
	public void startLIC(boolean bPreview) {   
        // The preview flag is stored before the running check, so it is recorded even when no new
        // thread is started.
        m_bPreview=bPreview;
        if (isComputingLIC()) return;  
		m_thread = new Thread(this); 
		m_thread.start();
	}

	/** 
	 * Stop LIC computation.
	 */
	public void stopLIC() {
		// The worker notices the cleared reference or the interrupt only after finishing its
		// current element; it then still writes the partial image.
		if (m_thread == null) return;
        m_thread.interrupt();
		m_thread = null;    
		System.gc();
        m_workPercent = -1;
		update(this);
	}

    /**
     * Stop any running computation and close the workshop.
     */
    public void close() {
        stopLIC();
        super.close();
    }    

	/**
	 * Get approximate percent of work already performed.
	 */
	protected int getWorkPercent() {
		return m_workPercent;
	}
	/**
	 * Get total processing time.
	 */
	protected long getLicTime() 	{
		return m_time;
	}
	
    /** 
     * Apply LIC.
     */  
    public synchronized void run() { 
        if (m_elemSet == null) {
            PsDebug.warning("missing element set");
			return;  
        } else if (m_vfIndex.getValue() <= 0 || m_vfIndex.getValue() > m_elemSet.getNumVectorFields()) {
            return;   
        }
        
        PgVectorField vec = m_elemSet.getVectorField(m_vfIndex.getValue()-1);
        
		if (vec == null) {
			PsDebug.warning("missing vector field");
			return;  
		}
		long time;
		time = new Date().getTime();
		// Setting 0 instead of -1 enables the intermediate image updates in the element loop.
		m_workPercent = 0;
		update(this);

    // Prepare Runge Kutta instance.
        PnGeodesicRK rk=null;
        // Element-based fields always use PnElementRK; the ignore-direction flag only selects
        // between the two vertex-based integrators.
        if (vec.getBasedOn() == PgVectorField.ELEMENT_BASED) {
            rk=new PnElementRK(m_elemSet);
            ((PnElementRK)rk).setVectorField(vec);
        } else {
            if(m_bIgnoreDir)  { 
                rk=new PnVertexRKIgnoreDirection(m_elemSet);
                ((PnVertexRKIgnoreDirection)rk).setVectorField(vec);
            } else {
                rk=new PnVertexRK(m_elemSet);
                ((PnVertexRK)rk).setVectorField(vec);
            }
        }
        // Fast mode switches the integrator to first order.
        rk.setFirstOrder(m_bFast);

        PgTexture tex = m_elemSet.getTexture();
        // The frame is used only as a factory for images built from the pixel array.
        Frame frame=new Frame();
        
        double contrast=m_contrast.getValue();
        // The texture size is recomputed when it is unknown or when the geometry has no element
        // textures yet.
        if(m_textureSize.width==0 || m_textureSize.height==0 || m_elemSet.getElementTextures()==null) {
            m_pnLic.setSize(m_licSize.getValue());
            m_textureSize = new Dimension(m_pnLic.getTextureWidth(), m_pnLic.getTextureHeight());
        }
        m_pnLic.setRungeKutta(rk);
        int[] pix=null;
        
        // Read after the possible setSize above, so the image matches PnLIC's current pixel
        // buffer.
        int imageWidth=m_pnLic.getTextureWidth();
        int imageHeight=m_pnLic.getTextureHeight();
         
        m_pnLic.setWorldConvolutionWidth(m_conv.getValue()/100.0);
        m_pnLic.setMinConvolutionWidth(m_minConv.getValue());
        m_pnLic.setCoarseness(m_coarseness.getValue());
        m_pnLic.setStepSize(m_stepSize.getValue());
        
        int num = m_elemSet.getNumElements();

        // Clears PnLIC's accumulated state before the elements are processed.
        m_pnLic.reset();
        // Work arrays for the fast preview are shared across all calls to makeFastElement;
        // pixTexCoord holds three entries per element.
        PdVector[] texvec = new PdVector[num];
        PdBaryDir[] baryvec = new PdBaryDir[num];
        double[] len = new double[num];
        PdVector[] pixTexCoord = new PdVector[3*num];
        boolean[] elemDone = new boolean[num];
        boolean[] elemFlag = new boolean[num];
        
        for(int i=0; i<num; i++) {
            elemDone[i]=false;
            elemFlag[i]=false;
        }

        // Elements are processed from the last index down to 0, so progress is measured by how far
        // i has fallen.
        for(int i=num-1; i>=0; i--) {             
            if(m_bPreview) {
                m_pnLic.makeFastElement(i, texvec, baryvec, len, pixTexCoord, elemDone, elemFlag);
            } else { 
                m_pnLic.makeElement(i);
            }
			// Show intermediate results roughly every tenth of the elements.
			if (!m_bPreview && 
			        (m_bManyUpdates || (num >= 10 && i % (num/10) == 0))
			        && m_workPercent != -1) {	             
				// For 50 elements, num/10 is 5, so updates fire at i=45, 40, …, 0 and report 10%,
				// 20%, …, 100%; the num >= 10 guard short-circuits before i % (num/10), which
				// would divide by zero for fewer than 10 elements.
				m_workPercent = 100 - (int)((double)i / ((double)num/10.0) * 10.0);
           	    pix=m_pnLic.getPixArray(pix, contrast); 
                tex.setImage(frame.createImage(new MemoryImageSource(imageWidth, imageHeight, pix, 0, imageWidth)));
                m_elemSet.showElements(true);
           		m_elemSet.showElementTexture(true);
				update(this);
			}
			else if (!m_bPreview && num < 10 && m_workPercent != -1) {	             
			    // Small meshes update after every element: for 4 elements, i=3 gives 25% and i=0
			    // gives 100%.
			    m_workPercent = (int)(((double)(num-i)*100.0) / (double)num);
	           	pix=m_pnLic.getPixArray(pix, contrast); 
	            tex.setImage(frame.createImage(new MemoryImageSource(imageWidth, imageHeight, pix, 0, imageWidth)));
	            m_elemSet.showElements(true);
	       		m_elemSet.showElementTexture(true);
				update(this);
			} 
            //Terminate calculation?
            if (m_thread != Thread.currentThread() || Thread.currentThread().isInterrupted()) {
                break;
            }
        }
        
      // The final image is written even after a stop, so a cancelled run leaves its partial
      // texture visible.
      synchronized (this) {
           	pix=m_pnLic.getPixArray(pix, contrast); 
            tex.setImage(frame.createImage(new MemoryImageSource(imageWidth, imageHeight, pix, 0, imageWidth)));
            m_elemSet.showElements(true);
       		m_elemSet.showElementTexture(true);
       }
		
  		m_workPercent = -1;

		long millisec = (new Date().getTime()) - time;
		m_time = millisec;

        pix=null;

		// Clears the reference only if it still names this thread, so a newer worker's reference
		// is not lost.
		if (m_thread == Thread.currentThread()) m_thread = null;
       	System.gc();
  		update(this);
    } // run
}
