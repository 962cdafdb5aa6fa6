package vgp.vector.rungeKutta;

import java.awt.Button;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.MemoryImageSource;
import java.util.Date;

import jv.geom.PgElementSet;
import jv.geom.PgTexture;
import jv.geom.PgVectorField;
import jv.loader.PjImportModel;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvPickEvent;
import jv.project.PvViewerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PwBary;
import jvx.numeric.PnGeodesicRK;
import jvx.numeric.PnLIC;
import jvx.numeric.PnTranslationRK;
import jvx.numeric.PnVertexRK;

/**
* PjRungeKutta demonstrates the features of the geodesic Runge-Kutta
* algorithm for vector fields.
*/

public class PjRungeKutta extends PjProject implements Runnable, ActionListener {

	/** Available integration methods */
	public final static int PROJECTION		=1;
	/**
	 * GEODESIC3 integrates the original per-vertex vectors with PnTranslationRK. The other methods
	 * first build per-element vectors in m_altvec for PnVertexRK.
	 */
	public final static int GEODESIC		=2;
	public final static int GEODESIC2		=3;
	public final static int GEODESIC3		=4;
	/** Selected integration method */
	protected int m_method;
	/** Filename to read in geometry */
	private static String m_defFileName = "models/byu/Brezel_480.byu";
	protected String m_fileName;
	/** Geometry imported from model file. */
	protected PjImportModel	m_import;
	/** Geometries generated or read in. <br>
	* m_geom: model geometry <br>
	* m_poly: hyper streamline */
	protected PgElementSet          m_geom;
	protected PgPolygonOnElementSet m_poly;
	/** Interface to input parameters length and discretization of hyper streamline. */
	protected PuDouble  m_length;
	protected PuInteger m_discr;
	/** Vector representation in alternative basis, per element and local vertex. */
	protected PdBaryDir	m_altvec[][];
	/** Discretization interface for LIC representation. */
	protected PuInteger m_LICSize;
	/** Vector field data */
	protected PdBaryDir m_origvec[];	// origvec[i] representative if i-vertex, local
	protected int 		m_origelem[];	// element number to which origvec[i] refers.
	protected int 		m_origlocvertind[];	/* index of the vertex of element above, 
                             * for which origvec[i] holds, i.e. for which it has a 
                             * non-zero component. Local coordinates. */
	/** Barycentric coordinates of start point of integrate curve. */
	protected int 		m_elemInd;
	protected PdBary  	m_bary;
	/** Vector field on geometry */
	protected PgVectorField m_vec;
	/**	Time step calculation method: true=first order integration step */
	protected boolean	m_bFast;
	/** Geodesical Runge-Kutta solver */
	protected PnGeodesicRK m_ode;
	/** Computation time in milliseconds for LIC */
	protected double m_time;
	/** Thread for LIC computation */
	protected Thread m_thread;
	/** Currently LIC computation runs ? */
	protected boolean    m_bRunning;
	/** Redraw texture during LIC computation for visual feedback ? */
	protected boolean    m_bRedraw;
	/** Button where status of LIC computation is shown */
	protected Button	 m_bLicCalc;
 
//----------------------------------------------------------------------------
// PjRungeKutta: Constructor.
//----------------------------------------------------------------------------
    public PjRungeKutta() {
		super("Geodesic Runge-Kutta Demo");

        // Initialise file name.
        setFileName(PsConfig.getCodeBase() + m_defFileName);
		
		// Create import model module.
        m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(0);
		m_import.addActionListener(this);
		
		// output: length of hyper streamlines and its discretization
        m_length = new PuDouble("Length", this);
        m_discr = new PuInteger("Discr", this);

		// Create initial geometry 
        m_geom = new PgElementSet(3);
        m_geom.setDimOfElements(3);
        m_geom.setName("Base Surface");

		m_vec = new PgVectorField(3);
		m_vec.setName("Vector Field");
		m_vec.setGeometry(m_geom);

		// Create integral curve geometry.
		m_poly = new PgPolygonOnElementSet(3);
		m_poly.setName("Integral Curve");
		m_poly.setGeometry(m_geom);
		
		// Barycentric coordinates of starting point
		m_bary = new PdBary(1.0,0.0,0.0);
		
		// LIC texture size
                m_LICSize=new PuInteger("Lic image size",null);
        
		// Only an exact PjRungeKutta runs init here, so a subclass's init is not called before
		// that subclass is constructed.
		if (this.getClass() == PjRungeKutta.class) this.init();
    }
    
//----------------------------------------------------------------------------
// init: Initialise the project.
//----------------------------------------------------------------------------
    public void init() {
        // Initialise super classes first.
        super.init();

		// Choose integration method.
		m_method	= PROJECTION;

        // Set defaults for length and discretization of the integral curve.
        m_length.setDefBounds(0.05, 10, 0.50, 1.00);
        // The curve length defaults to 1 within 0.05 to 10. The number of steps defaults to 20
        // within 2 to 100.
        m_length.setDefValue(1);
        m_length.init();
        m_discr.setDefBounds(2, 100, 5, 10);
        m_discr.setDefValue(20);
        m_discr.init();		// this signals that the current value are to become new default values

		// LIC initialization
		m_LICSize.setDefBounds(10,500,10,50);
		// The LIC texture size defaults to 130 within 10 to 500.
		m_LICSize.setDefValue(130);
		m_LICSize.init();
		m_time  	 = 0.;
		m_bFast 	 = false;
		m_bRunning 	 = false;
		m_bRedraw 	 = true;
    }

//----------------------------------------------------------------------------
// reset:
//----------------------------------------------------------------------------
    public void reset() {
        // init values
        init();
        start();
    }

//----------------------------------------------------------------------------
// start: Starts the project.
//----------------------------------------------------------------------------
    public void start() {
		// Read input file name from the tag model
		// <PARAM NAME=model VALUE="data/someExample.data">
		PvViewerIf viewer = getViewer();
		if (viewer != null) {
			String model = viewer.getParameter("model");
			if (model != null && !model.equals("")) {
				setFileName(PsConfig.getCodeBase() + model);
			}
		}
		// Load geometry from file
		load();
        addGeometry(m_geom);
		addGeometry(m_poly);
        selectGeometry(m_geom);
		getDisplay().setMajorMode(6);
			
        // Call super class method.
        super.start();
    }

//----------------------------------------------------------------------------
// update: Update geometry caused by interface parameter update.
//----------------------------------------------------------------------------
    public boolean update(Object event) {
		// to prevent infinite loops / double update calls
		if (isUpdateSender()) return true;
        if (event == this) {				// start triggered by calling update
			computeIntegralCurve(m_elemInd, m_bary, m_length.getValue(), m_discr.getValue());
			setUpdateSender(true);
			m_poly.update(m_poly);
			setUpdateSender(false);
			return super.update(null); 		// tell the rest of world
		} else if(event == m_geom) {			// geometry has changed
         return super.update(null);
		} else if(event == m_length || event == m_discr) {			// integration parameter has changed
			// A change of length or step count is handled like update(this), so the curve is
			// recomputed with the new values.
			return update(this);
		}
		return super.update(event); 		// tell the rest of world
    }

//----------------------------------------------------------------------------
// getFileName: Get the name of the file from which to read the model geometry.
//----------------------------------------------------------------------------
    public String getFileName() {
    return m_fileName;
    }

//----------------------------------------------------------------------------
// setFileName: Set the full name of the file from which data are loaded.
//----------------------------------------------------------------------------
    public void setFileName(String fullFileName) {
        // A null name is ignored and the previous file stays.
        if(fullFileName == null) {
	   return;
	}
    // Set file name.
    m_fileName = fullFileName;
	
    // Set default file for factory reset.
    String codeBase = PsConfig.getCodeBase();
    if (codeBase != null && fullFileName.startsWith(codeBase)) {
        m_defFileName = fullFileName.substring(codeBase.length());
    }
    }

//----------------------------------------------------------------------------
// actionPerformed: Callback for buttons.
//----------------------------------------------------------------------------
    public void actionPerformed(ActionEvent event) {
        Object src = event.getSource();
        if (src == m_import) {
            PgGeometryIf impGeom = m_import.getGeometry(0);
			// An import that is not a PgElementSet is rejected with a warning, and the current
			// surface is kept.
			if (impGeom == null || !(impGeom instanceof PgElementSet)) {
                PsDebug.warning("missing geometry, or not of type PgElementSet");
                return;
            }
			setGeometry((PgElementSet)impGeom);
        }
    }
//----------------------------------------------------------------------------
// load: Loads geometry data from a model file.
//----------------------------------------------------------------------------
    public boolean load() {
        // Read geometry from a file.
        boolean bOK =  m_import.load(m_fileName);
        if (!bOK) {
            return false;
        }

        // Check for geometry and adds it.
        PgGeometryIf impGeom = m_import.getGeometry(0);
        if (impGeom == null || !(impGeom instanceof PgElementSet)) {
	          PsDebug.warning("missing geometry, or not of type PgElementSet");
	          return false;
	}
        return setGeometry((PgElementSet)impGeom); 
        
    }

//----------------------------------------------------------------------------
// setGeometry: Sets the input geometry.
//----------------------------------------------------------------------------
    public boolean setGeometry(PgElementSet geom) {
		// stopLIC only signals the worker, which stops after its current element, so wait for it
		// to end before the surface is replaced.
		if (isRunning()) {
			Thread worker = m_thread;
			// terminate visualisation
			stopLIC();
			if (worker != null && worker != Thread.currentThread()) {
				try {
					worker.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		
		// Vectors and barycentric coordinates assume triangles. If triangulation fails, this
		// returns false before anything is copied, so the old surface stays intact.
		if(geom.getDimOfElements() != 3) {
			if(!PgElementSet.triangulate(geom))
				return false;
		}
		
		// The new surface is copied into m_geom rather than replacing it, so m_vec and m_poly keep
		// referring to the same object.
		m_geom.copy(geom);
		m_geom.showVertices(false);
		m_geom.removeAllVectorFields();
		m_geom.addVectorField(m_vec);
		m_vec.setGeometry(m_geom);
		// The random field must exist before calculateRepresentations, which reads m_origvec,
		// m_origelem and m_origlocvertind.
		computeRandomVectorField();
		
		calculateRepresentations();
		m_geom.update(m_geom);
		// delete old integral curve
		m_poly.setNumVertices(0);
		m_poly.update(m_poly);
		
		// Fit field of view to geometry
		fitDisplays();
		return true;
	}
	
	
	public void setMethod(int method) {
		m_method = method;
		// The representation and m_ode are rebuilt at once, but the curve is only recomputed by
		// the next update(this).
		calculateRepresentations();
	}
	
	public void pickInitial(PvPickEvent pos) {
		// A pick that hits no element is ignored.
		if (pos.getElementInd()<0) {
			return;
		}
		int dim = pos.getBary().getSize();
		if(dim != 3) {
			PsDebug.warning("void barycentric dimension, dim="+dim);
			return;
		}
		// The pick's coordinates are copied into m_bary, so the event object is not kept.
		m_bary.copy(pos.getBary());
		m_elemInd = pos.getElementInd();
		update(this);
	}
	
	/**
	* Geodesics are approximated by doing just one integration step.
	*/
	public boolean isEnabledFast() {
		return m_bFast;
	}
	/**
	* Geodesics are approximtated by doing just one integration step.
	*/
	public void setEnabledFast(boolean flag) {
		m_bFast = flag;
	}
	
	/** Get used computation time in milliseconds */
	public double getTime() {
		return m_time;
	}
	/** Is LIC texture computation still running ? */
	public boolean isRunning() {
		return m_bRunning;
	}
	
	/** Start the computation of the LIC texture. */
	public void startLIC() {
		// A second call while a computation runs does nothing.
		if (m_bRunning) {	// only run one time at a time
			return;
		}
		// Create a new thread.
		m_bRunning  = true;
		m_thread = new Thread(this, "JavaView: LIC Computation");
		m_thread.setPriority(Thread.NORM_PRIORITY);
		m_thread.start();
	}
	
	public void stopLIC() {
		if (!m_bRunning) {	// only run one time at a time
			return;
		}
		// Clearing m_thread is the only stop signal; run checks it after each element. m_bRunning
		// stays true until run ends.
		m_thread = null;
	}
	
	public void run() {
		// initialise stuff 
		PgElementSet geom = m_geom;
		geom.showElements(true);
		geom.showElementTexture(true);
		PnGeodesicRK ode;
		// The worker builds its own solver from the current method and field arrays instead of
		// using m_ode.
		if (m_method == GEODESIC3) {
			ode	= new PnTranslationRK(geom);
			((PnTranslationRK)ode).setVectorField(m_origelem, m_origvec, m_origlocvertind);
		} else {
			ode = new PnVertexRK(geom);
			((PnVertexRK)ode).setVectorField(m_altvec);
		}
		ode.setFirstOrder(m_bFast);
		
		PgTexture	tex	= new PgTexture();
		Frame frame 	= PsConfig.getFrame();
		PnLIC lic = new PnLIC(geom, m_LICSize.getValue(), ode);
		int width = lic.getTextureWidth();
		int height= lic.getTextureHeight();
		// The pixel buffer is row-major with a scan width of width, as MemoryImageSource expects.
		int pix[] = new int[width*height];
		long time = new Date().getTime();
		int num = geom.getNumElements();
		for(int i=0; i<num; i++) {
			if (m_bLicCalc != null) {
				// Integer percentage of elements done, e.g. i=50 of num=200 gives "LIC 25%". The
				// last value shown is below 100 because i < num.
				m_bLicCalc.setLabel("LIC "+(100*i/num)+"%");
			}
			lic.makeElement(i);
			// With redraw on, the texture is rebuilt after every element; otherwise it is built
			// once after the loop.
			if(m_bRedraw) {
				lic.getPixArray(pix);
				tex.setImage(frame.createImage(new MemoryImageSource(width, height, pix, 0, width)));
				geom.setTexture(tex);
				geom.update(geom);
			}
			// The stop check comes after the element is finished and drawn, so a stop never leaves
			// an element half done.
			if (m_thread == null) {
				break;
			}
		}
		// With redraw off, this is the only place the texture is made, also after a stop.
		if (!m_bRedraw) {
			lic.getPixArray(pix);
			tex.setImage(frame.createImage(new MemoryImageSource(width, height, pix, 0, width)));
			geom.setTexture(tex);
			geom.update(geom);
		}
		if (m_bLicCalc != null) {
			m_bLicCalc.setLabel("Calculate Lic");
		}
		// Elapsed wall time in milliseconds, including runs that were stopped.
		m_time = (new Date().getTime() - time);
		System.gc();
		update(null);
		// Cleared last, so startLIC cannot launch a new thread before this one has published its
		// texture and update.
		m_bRunning = false;
	}

	public void computeRandomVectorField() {
		if (m_geom == null) {
			PsDebug.warning("missing geometry.");
			return;
		}
		// Indexed by vertex. A vertex that belongs to no element keeps a zero vector, element 0
		// and local index 0, and gets no entry in m_vec.
		m_origvec		= new PdBaryDir[m_geom.getNumVertices()];
		m_origelem		= new int[m_geom.getNumVertices()];
		m_origlocvertind= new int[m_geom.getNumVertices()];
		
		PdVector	realvec = new PdVector(3);
		PiVector	element[] = m_geom.getElements();
		PdVector	vertex[] = m_geom.getVertices();
		int nov = m_geom.getNumVertices();
		int noe = m_geom.getNumElements();
		for (int i=0; i<nov; i++) {	//	for every vertex
			m_origvec[i] = new PdBaryDir(3);
			
			int refElem	= 0;
			boolean bFound = false;
			int vertexlocind =0;
			// The first element containing vertex i is found by linear search, so the whole loop
			// costs vertices times elements.
			while(!bFound && refElem < noe) {	//	search which vertex of which element corresponds
				for(int j = 0; j < 3; j++) {		// to the vector wanted to set
					if(element[refElem].m_data[j] == i) {
						vertexlocind = j;
						bFound = true;
						break;
					}
				}
				refElem++;
			}
			if (bFound) {
				// The loop incremented refElem past the matching element, so step back to it.
				refElem--;
				m_origelem[i]	= refElem;
				m_origlocvertind[i]= vertexlocind;
				m_origvec[i].m_data[(vertexlocind+1)%3] = (Math.random()+((i==9)?0.3:0.0))/((i!=3 && i!=14)?1:2);
				m_origvec[i].m_data[(vertexlocind+2)%3] = (Math.random()+((i==9)?0.3:0.0))/((i==3)?0.5:1.0)/((i==14)?2:1);
				// The vertex's own component is minus the sum of the other two, so the components
				// sum to zero and the vector lies in the element's plane.
				m_origvec[i].m_data[vertexlocind] = -(m_origvec[i].m_data[(vertexlocind+1)%3]+m_origvec[i].m_data[(vertexlocind+2)%3]);
				// Barycentric direction to 3D: sum of components times the element's vertex
				// positions. For example (-1,1,0) gives vertex1 minus vertex0.
				for(int j = 0; j < 3; j++) {
					realvec.m_data[j] = 0.;
					for(int k = 0; k < 3; k++) {
						realvec.m_data[j] += m_origvec[i].m_data[k]*vertex[element[refElem].m_data[k]].m_data[j];
					}
				}
				m_vec.setVector(i, realvec);
			}
		}	
	}	

	
	public void calculateRepresentations() {
		if (m_geom == null) {
			PsDebug.warning("No valid geometry");
			return;
		}
		// GEODESIC3 uses the original vectors directly and leaves m_altvec as it was.
		if (m_method == GEODESIC3) {
			m_ode = new PnTranslationRK(m_geom);
			((PnTranslationRK)m_ode).setVectorField(m_origelem, m_origvec, m_origlocvertind);
			return;
		}
		// Without elements m_ode is left unchanged.
		if(m_geom.getNumElements() < 1) {
			return;
		}
		// Indexed by element and then by the local vertex index 0 to 2.
		m_altvec = new PdBaryDir[m_geom.getNumElements()][3];
		
		int i, j, z;
		PiVector elements = new PiVector();
		PiVector locind   = new PiVector();
		PdBaryDir barys[];
		
		for(i = 0; i < m_geom.getNumVertices(); i++) {
			if (m_method == GEODESIC) {
				barys = PwBary.getGeodRepresentation(m_geom, m_origelem[i], m_origvec[i],
					m_origlocvertind[i], elements, locind);
			} else if (m_method == GEODESIC2) {
				barys = PwBary.getTransRepresentation(m_geom, m_origelem[i], m_origvec[i],
					m_origlocvertind[i], elements, locind);
			} else {
				barys = PwBary.getProjRepresentation(m_geom, m_origelem[i], m_origvec[i],
					m_origlocvertind[i], elements, locind);		
			}
			
			// Each entry of elements gets one direction: the vertex's representation in that
			// element at local index locind.
			z = elements.getSize();
			for(j = 0; j < z; j++) {
				m_altvec[elements.m_data[j]][locind.m_data[j]] = barys[j];
			}
		}	
		m_ode = new PnVertexRK(m_geom);
		((PnVertexRK)m_ode).setVectorField(m_altvec);
	}
	
	public void computeIntegralCurve(int elemInd, PdBary bary, double length, int discr) {
		if (m_geom == null) {
			PsDebug.warning("missing geometry");
			return;
		}

		// The step size is the length value divided by discr, e.g. 1.0/20 = 0.05 over 20 steps.
		m_ode.setFirstOrder(m_bFast);
		m_ode.solve(m_poly, elemInd, bary, 
			(m_length.getValue()/discr), discr);
		
		m_poly.computeVertices();
	}
}
