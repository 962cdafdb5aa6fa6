/*
 * Samples a three-dimensional Mandelbrot-like set on a regular grid, shows its surface as a
 * colored point set and can turn that surface into a marching-cubes mesh, inside a JavaView
 * project that can also import a model file. start loads the model and calls setBounds(0) to set
 * the default box. generateMandeln builds a Mandel3D from the current bounds, iteration count and
 * step size, keeps the active points that are not fully enclosed and marks them in m_MCdata.
 * generateMarchingCubes reads m3d and m_MCdata, so it must follow generateMandeln. Each generation
 * removes earlier geometry of the same name before adding its own.
 */
package devEZ.projects.mandelbrot;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.loader.PjImportModel;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvViewerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import vgp.volume.mc.PnMarchingCubes;

public class PjMandel3D extends PjProject
				   implements ActionListener, ItemListener{
	/**
	 * Geometry taken from the importer or from setGeometry.
	 */
	private PgPointSet m_geom;
	/**
	 * Surface points of the last generation, named "Mandeln"; setBounds with a nonzero size reads
	 * its first marked vertex.
	 */
	PgPointSet m_pts;
	Mandel3D m3d;
	/**
	 * One entry per grid point in x-fastest order, 1 for a kept surface point and 0 otherwise;
	 * this is the scalar field for marching cubes.
	 */
	PdVector m_MCdata;
			
    protected PjImportModel m_import;
    protected static String m_defFileName;
    protected PuInteger		m_iterations;
    protected PuDouble		m_stepsize;
    
    /**
     * Lower and upper corners of the sampled box; they stay null until setBounds runs, which start
     * does with 0.
     */
    double[] m_lb;
    double[] m_ub;
	
    public PjMandel3D(){
        // m_defFileName is static, so this uses whatever value an earlier start stored.
        this(PsConfig.getCodeBase()+m_defFileName);
    }
    
    /**
     * Constructor with file name.
     *
     * @param fileName   name of new created file.
     */
    public PjMandel3D(String fileName) {
        super(fileName);
        // The replacement name reaches only m_import, since super already received the original
        // argument.
        if (fileName == null)
            fileName = "Unknown file name";
        m_import = new PjImportModel();
        m_import.setTypeOfInfoPanel(1);
        m_import.setFileName(fileName);
        m_import.addActionListener(this);
        if(getClass() == PjMandel3D.class)
            init(); // otherwise called by derived object
    }
   
    public void init(){
        super.init();
        // Iteration count from 1 to 100 with default 10, and below it a step size from 0.01 to 1.0
        // with default 0.05; both register this project, so their changes arrive in update.
        m_iterations = new PuInteger("iterations");
        m_iterations.addUpdateListener(this);
        m_iterations.setDefBounds(1, 100, 1, 2);
        m_iterations.setDefValue(10);
        m_iterations.init();
        
        m_stepsize   = new PuDouble("stepsize");
        m_stepsize.addUpdateListener(this);
        m_stepsize.setDefBounds(0.01, 1.0, 0.01, 0.1);
        m_stepsize.setDefValue(0.05);
        m_stepsize.init();       
    }
    //called after the applet has started
    public void start() {
    	super.start();
    	
    	PvViewerIf viewer = getViewer();
    	String model=null;
    	if (viewer != null){
    		model = viewer.getParameter("model");
    	}
    	// An applet parameter "model" overrides the static default path, relative to the code
    	// base.
    	if (model != null) {
    		//host/Bilddaten/eingabemodell
    		m_defFileName = PsConfig.getCodeBase() + model;    		    		
    	}
        m_import.load(m_defFileName);			
        
        // Only point, element and polygon sets are added and fitted; any other import result is
        // loaded but not shown.
        if (m_import.getGeometry() instanceof PgElementSet || m_import.getGeometry() instanceof PgPointSet || m_import.getGeometry() instanceof PgPolygonSet){
        	addGeometry(m_import.getGeometry()); 
        	fitDisplays();
        }
        
        if (viewer != null){
        	viewer.getParameter("vgp.numeric.smooth.featureSize");
        }
        m_display.setBackgroundColor(Color.WHITE);
        // Sets the default box of x from -2.2 to 1 and y and z from -1.4 to 1.4, which
        // generateMandeln needs before it can run.
        setBounds(0);
    }
    
    public void generateMandeln(boolean multithreading){    	
    	PgGeometryIf[] geoms = m_display.getGeometries();
        if (geoms != null){
        	for (PgGeometryIf g: geoms){
                // Removes the previous result by name, so repeated runs replace it instead of
                // stacking.
                if ("Mandeln".equals(g.getName())){
                    m_display.removeGeometry(g);
                }                    
                
            }
        }
                
    	m_pts = new PgPointSet(3);    	
    	m_pts.setName("Mandeln");
    	// Builds and fills a fresh grid on each call, reading the current iteration and step-size
    	// values.
    	m3d = new Mandel3D(m_lb, m_ub, m_iterations.getValue(), m_stepsize.getValue());    	
    	m3d.generateMandeln(multithreading);    	    	
    	int maxX = m3d.max[0];
    	int maxY = m3d.max[1];
    	int maxZ = m3d.max[2];    	   	    	
    	m_MCdata = new PdVector(m3d.max[0]*m3d.max[1]*m3d.max[2]);    	
    	for (int iz = 0; iz < maxZ;iz++){
    		for (int iy = 0; iy < maxY; iy++){
    			for (int ix = 0; ix < maxX; ix++){
    				// Keeps active points that are not fully enclosed, which are the set's surface
    				// plus active points on the faces of the box.
    				if (m3d.mandeln[ix][iy][iz].active){
    					if (!activeNeighbors(ix,iy,iz)){
    						m_pts.addVertex(new PdVector(m3d.mandeln[ix][iy][iz].coord));
        					// Flat index with x fastest: for max {5,4,3} and point (2,1,1) it is
        					// 1*4*5 + 1*5 + 2 = 27.
        					m_MCdata.setEntry(iz * m3d.max[1] * m3d.max[0] + iy * m3d.max[0] + ix , 1);
        				}    					
    				}    				        				    				
    			}
    		}
    	} 	      	    	
    	int nov = m_pts.getNumVertices();
    	for (int i =0; i < nov; i++){
    		PdVector v = m_pts.getVertex(i);
    		double p[] = v.m_data;
    		// The point's elevation seen from the origin becomes saturation and its azimuth
    		// becomes hue; for example (0,1,0) gives theta 0.5 and phi (π/2+π)/(2π) = 0.75.
    		float theta = (float) ((Math.asin(p[2]/m_pts.getVertex(i).length())+ Math.PI/2) / Math.PI); //asin -pi/2 to pi/2->0 to pi->0 to 1
    		float phi = (float) ((Math.atan2(p[1], p[0])+ Math.PI) / (2*Math.PI)); //atan2 -pi to pi->0 to 2pi->0 to 1
    		m_pts.setVertexColor(i, Color.getHSBColor(phi, theta, 1));   	
    	}
    	m_pts.showVertexColors(true);
    	m_display.addGeometry(m_pts);    		
    	
    	m_display.update(m_pts);            
    }
    void generateMarchingCubes(){
    	PgGeometryIf[] geoms = m_display.getGeometries();
        if (geoms != null){
        	for (PgGeometryIf g: geoms){
                if ("MC".equals(g.getName())){
                    m_display.removeGeometry(g);
                }                    
                
            }
        }
    	PnMarchingCubes mc = new PnMarchingCubes();		
		PdVector leftLower = new PdVector(m_lb);
		PdVector rightUpper = new PdVector(m_ub);
						
		// Grid corners come from the current m_lb and m_ub while counts come from m3d, so the
		// bounds must not change between generateMandeln and this call if the mesh is to match the
		// points.
		mc.setVectorGrid(leftLower, rightUpper, m3d.max[0], m3d.max[1], m3d.max[2]);						
		mc.setData(m_MCdata);						
		mc.setOrientate(true);	
						
		// With data of only 0 or 1, the 0.5 level places the surface midway between kept points
		// and the rest.
		PgElementSet geom = mc.startAlgorithm(.5);
				
		geom.setName("MC");
		m_display.addGeometry(geom);
		m_display.update(geom);  
    }
    
    boolean activeNeighbors(int ix, int iy, int iz){
    	// Points on the box faces never count as enclosed, so they always stay in the output.
    	if (ix > 0 && ix < m3d.max[0] -1 && iy > 0 && iy < m3d.max[1] - 1 && iz > 0 && iz < m3d.max[2] - 1){
    		int counter = 0;
        	if (m3d.mandeln[ix +1][iy][iz].active){
        		counter++;
        	}
        	if (m3d.mandeln[ix -1][iy][iz].active){
        		counter++;
        	}
        	if (m3d.mandeln[ix][iy + 1][iz].active){
        		counter++;
        	}
        	if (m3d.mandeln[ix][iy - 1][iz].active){
        		counter++;
        	}
        	if (m3d.mandeln[ix][iy][iz + 1].active){
        		counter++;
        	}        	
        	if (m3d.mandeln[ix][iy][iz - 1].active){
        		counter++;
        	}
        	// True only when all six face neighbors are active.
        	if (counter == 6 ){
        		return true;
        	}
        	return false;
    	}    		
    	return false;
    }
    
    void setBounds(double d){
    	if (d !=0){
    		// Requires m_pts to exist with at least one marked vertex and centers a box of
    		// half-width d on it; d 0.1 at (0.3,0,0) gives lb (0.2,-0.1,-0.1) and ub
    		// (0.4,0.1,0.1).
    		double p[] = m_pts.getVertex(m_pts.getMarkedVertices()[0]).m_data;
    		m_lb = new double[]{p[0] - d, p[1] - d, p[2] - d};
        	m_ub = new double[]{p[0] + d, p[1] + d, p[2] + d};    		
    	}
    	else{
    		m_lb = new double[]{-2.2, -1.4, -1.4};
        	m_ub = new double[]{1, 1.4, 1.4};
    	}    	    	
    }
    
    /**
     * Eight corners and six quads, shifted by half the edge so the cube is centered on the origin;
     * an edge of 2 spans -1 to 1 on each axis.
     */
    PgElementSet generateCube(double edgeLength){
    	PgElementSet cube = new PgElementSet(3);
    	cube.addVertex(new PdVector(0, 0, 0));
    	cube.addVertex(new PdVector(edgeLength, 0, 0));
    	cube.addVertex(new PdVector(0, edgeLength, 0));
    	cube.addVertex(new PdVector(0, 0, edgeLength));
    	cube.addVertex(new PdVector(edgeLength, edgeLength, 0));
    	cube.addVertex(new PdVector(0, edgeLength, edgeLength));
    	cube.addVertex(new PdVector(edgeLength, 0, edgeLength));
    	cube.addVertex(new PdVector(edgeLength, edgeLength, edgeLength));
    	
    	cube.addElement(new PiVector(0, 1, 6, 3));
    	cube.addElement(new PiVector(0, 3, 5, 2));
    	cube.addElement(new PiVector(0, 2, 4, 1));
    	cube.addElement(new PiVector(7, 5, 3, 6));
    	cube.addElement(new PiVector(7, 4, 2, 5));
    	cube.addElement(new PiVector(7, 6, 1, 4));
    	double shift = -edgeLength/2;
    	cube.translate(new PdVector(shift, shift, shift));
    	return cube;
    }
    
    void whenGeometryLoaded() {
        // Element sets are shown as bare vertices, without faces.
        if (m_import.getGeometry() instanceof PgElementSet){
            PgElementSet g = (PgElementSet)m_import.getGeometry();
            g.showElements(false);
            g.showVertices(true);
        }
        // The cast requires the imported geometry to be a PgPointSet.
        m_geom = (PgPointSet)m_import.getGeometry();
        m_display.update(m_geom);
    }
    
    /**
     * Set the geometry to transform.
     *
     * @param geom geometry to transform.
     *
     * @return always true.
     */
    public boolean setGeometry(PgGeometryIf geom) {
        m_geom = (PgPointSet)geom;
        
        return true;
    }
    
    /**
     * To be called, when any update event arises.
     *
     * @param event .
     *
     * @return true if handled, false otherwise.
     */
    public boolean update(Object event) {
    	// Parameter changes are consumed here without regenerating; the new values take effect on
    	// the next generateMandeln.
    	if (event == m_iterations){
    		return true;
    	}
    	if (event == m_stepsize){
    		return true;
    	}
    	else return super.update(event);       
    }
    
	public void actionPerformed(ActionEvent event){       
		//if a file is selected
		if(event.getSource() == m_import){
			// Clears every geometry in the display, including generated points and meshes, before
			// the new import is handled.
			m_display.removeGeometries();
		    PsDebug.notify("(m_import): called");
		    // Each getConfirm result takes its own path; only result 2 adds the import, with the
		    // same type filter used in start, and result 0 returns early when addGeometry fails,
		    // skipping the final fitDisplays.
		    if (m_import.getConfirm()==2){
		    	if (m_import.getGeometry() instanceof PgElementSet || m_import.getGeometry() instanceof PgPointSet || m_import.getGeometry() instanceof PgPolygonSet){
		    		addGeometry(m_import.getGeometry());
		    		fitDisplays();
		    	}
		    } else if (m_import.getConfirm()==1){
		    	fitDisplays();
		    } else if (m_import.getConfirm()==0){
		    	whenGeometryLoaded();		    	
		        if (!addGeometry(m_geom))
		            return;		        
		    }
			
		    fitDisplays();
		}		
	}
	
	
	public void itemStateChanged(ItemEvent e){
		
		
	}

	
	
}
