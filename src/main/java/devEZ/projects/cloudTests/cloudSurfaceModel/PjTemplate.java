package devEZ.projects.cloudTests.cloudSurfaceModel;

import devEZ.tools.C;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.loader.PjImportModel;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvViewerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * The main Project class.
 * This project class performs some core method for processing geometries.
 */
public class PjTemplate extends PjProject implements ActionListener {

    static String m_defFileName = "models/hand_small.jvx";
    protected String m_fileName;
    /**
     * Import module of type ImportModel allows to load several file formats.
     */
    protected PjImportModel m_import;
    /**
     * For demonstration make here in the template a slider.
     */
    protected PuInteger m_intSlider;

    /**
     * Default constructor using the default model file.
     */
    public PjTemplate() {
        this(PsConfig.getCodeBase() + m_defFileName);
    }

    /**
     * Constructor with the file name of the model.
     */
    public PjTemplate(String fileName) {
        super(fileName);

        // --- first check some parameter --
        if (fileName == null) fileName = "Unknown file name";

        m_fileName = fileName;

        // --- initialize load module and attach ActionListener
        m_import = new PjImportModel();

        // --- info panel type
        m_import.setTypeOfInfoPanel(1);
        m_import.setFileName(fileName);
        m_import.addActionListener(this);

        // --- init this project ?
        if (getClass() == PjTemplate.class)
            init();
    }

    /**
     * Creates cloud points above the colored vertices of the current mesh.
     * The darker a vertex color, the more droplets are tried along its normal.
     */
    public void coreMethod() {

        PgElementSet mesh = (PgElementSet) m_geom;
        mesh.showVertices(true);
        //SetUp Vertices for showing colors
        mesh.showVertexColors(true);

        int nov = mesh.getNumVertices();
        double h_simple = 6;
        double tau_simple = 3;
        double mu = 0.25*(h_simple - tau_simple);
        double sigma = 0.15;
        Random rdm = new Random();

        PgPointSet pts = new PgPointSet();
        pts.setName("Cloud Points");
        for (int i = 0; i < nov; i++){
            Color c = mesh.getVertexColor(i);
            // if not background color
            if(c.getRed() != 250 || c.getGreen() != 200 || c.getBlue() !=50){
                int waterDrops = 765 - (c.getRed() + c.getGreen() + c.getBlue());
                waterDrops = (int) Math.round(waterDrops / 10.0);
                C.w(waterDrops+"");
                for(int j=0; j<waterDrops; j++){
                    double t = rdm.nextDouble();

                    if(rdm.nextDouble() <= delta(t, mu, sigma) ) {
                        pts.addVertex(
                                PdVector.blendNew(
                                        1,
                                        mesh.getVertex(i),
                                        (tau_simple + t*(h_simple-tau_simple)),
                                        mesh.getVertexNormal(i)
                                )
                        );
                    }
                }
            }
        }
        pts.setGlobalVertexColor(Color.white);
        m_display.addGeometry(pts);
        m_display.update(pts);
        m_display.update(mesh);
    }

    /**
     * Gaussian-shaped weight around mu with width sigma.
     */
    double delta(double x, double mu, double sigma){
        double diff = x-mu;
        return Math.exp(-diff*diff / (sigma*sigma));
    }

    /**
     * Colors the vertices and elements of the current mesh by the angle
     * of each vertex around the origin in the xy-plane.
     */
    public void coreMethod7() {

        PgElementSet m = (PgElementSet) m_geom;
        m.setVisible(true);

        int nov = m.getNumVertices();

        for (int i = 0; i < nov; i++){
            double[] x = m.getVertex(i).m_data;
            //radius
            double r = Math.sqrt(x[0]*x[0] + x[1]*x[1]);
            if(r==0){ r = 1; }
            // phi
            double phi = 0.0;
            if(Math.asin(x[1]/r) >= 0){
                // rotate
                phi = Math.PI + Math.acos(x[0]/r);
            } else{
                // rotate
                phi = Math.PI - Math.acos(x[0]/r);
            }
            phi = phi/(2.0 * (Math.PI) );
            // revert color direction
            phi = 1.0-phi;
            m.setVertexColor(i, Color.getHSBColor((float)phi, 1.0f, 1.0f));
        }
        m.showVertexColors(true);
        m.showVertices(true);
        m.makeElementFromVertexColors();
        //SetUp Elements (polygons) for showing colors
        m.showElementColors(true);

        m_display.update(m);
    }

    /**
     * Perform any computation here.
     * This simply adds some geometries to the display.
     */
    public void coreMethod6() {

        // Create unit sphere
        int ssX = 5;
        int ssY = 10;
        int ssZ = 10;

        double[] t = new double[ssX+1];
        for (int i = 0; i <= ssX; i++) t[i] = i*1./(double) ssX;

        double[] th1 = new double[ssY+1];
        for (int j = 0; j <= ssY; j++) th1[j] = j*Math.PI/(double)ssY;

        double[] th2 = new double[ssZ+1];
        for (int j = 0; j <= ssZ; j++) th2[j] = j*2*Math.PI/(double)ssZ;

        PgPolygonSet pol = new PgPolygonSet(3);
        pol.setNumVertices( (ssX + 1) * (ssY + 1) * (ssZ + 1) );

        int c = 0;
        for (double theta2 : th2)
            for (double theta1 : th1)
                for (double radius : t)
                    pol.setVertex(c++, new PdVector(radius * Math.cos(theta1), radius * Math.sin(theta1) * Math.cos(theta2), radius * Math.sin(theta1) * Math.sin(theta2)));

        double p = 0.5;
        Random rdm = new Random();
        for (int k = 0; k < ssZ; k++)
            for (int j = 0; j <= ssY; j++)
                for (int i = 0; i < ssX; i++)
                    if (rdm.nextDouble() < p)
                        pol.addPolygon(new PiVector((k *((ssX + 1) * (ssY + 1))) + j * (ssX + 1) + i, (k *((ssX + 1) * (ssY + 1))) + j * (ssX + 1) + i + 1));

        for (int k = 0; k < ssZ; k++)
            for (int j = 0; j < ssY; j++)
                for (int i = 0; i < ssX; i++)
                    if (rdm.nextDouble() < p)
                        pol.addPolygon(new PiVector((k *((ssX + 1) * (ssY + 1))) + j * (ssX + 1) + i, (k *((ssX + 1) * (ssY + 1))) + j * (ssX + 1) + (ssX + 1) + i));

        for (int k = 0; k < ssZ; k++)
            for (int j = 0; j <= ssY; j++)
                for (int i = 0; i < ssX; i++)
                    if (rdm.nextDouble() < p)
                        pol.addPolygon(new PiVector((k *((ssX + 1) * (ssY + 1))) + j * (ssX + 1) + i, (k *((ssX + 1) * (ssY + 1))) + j * (ssX + 1) + (ssX + 1) * (ssY + 1) + i));

        m_display.addGeometry(pol);
        m_display.selectGeometry(pol);
        m_display.update(pol);
    }

    /**
     * Perform any computation here.
     * This simply adds some geometries to the display.
     */
    public void coreMethod5() {

        // Create unit disk
        int ssX = 10;
        int ssY = 30;

        double[] t = new double[ssX+1];
        for (int i = 0; i <= ssX; i++) t[i] = i*1./(double) ssX;

        double[] th = new double[ssY+1];
        for (int j = 0; j <= ssY; j++) th[j] = j*2*Math.PI/(double)ssY;

        PgPolygonSet pol = new PgPolygonSet(2);
        pol.setNumVertices( (ssX+1) * (ssY+1) );

        int c = 0;
        for (double theta : th)
            for (double radius : t)
                pol.setVertex(c++, new PdVector(radius * Math.cos(theta), radius * Math.sin(theta)));

        double p = 0.5;
        Random rdm = new Random();
        for (int j = 0; j < ssY; j++)
            for (int i = 0; i < ssX; i++)
                if (rdm.nextDouble() < p)
                    pol.addPolygon(new PiVector(j * (ssX + 1) + i, j * (ssX + 1) + i + 1));

        for (int j = 0; j < ssY; j++)
            for (int i = 0; i <= ssX; i++)
                if (rdm.nextDouble() < p)
                    pol.addPolygon(new PiVector(j * (ssX + 1) + i, j * (ssX + 1) + (ssX + 1) + i));

        m_display.addGeometry(pol);
        m_display.selectGeometry(pol);
        m_display.update(pol);
    }

    /**
     * Creates a grid on the unit square and randomly connects
     * neighbouring grid points by line segments.
     */
    public void coreMethod4() {

        // Create unit square
        int ssX = 30;
        int ssY = 30;

        // Create array x with ssX+1 values in [0,1]
        double[] x = new double[ssX+1];
        for (int i = 0; i <= ssX; i++) x[i] = i*1. / (double) ssX;

        double[] y = new double[ssY+1];
        for (int i = 0; i <= ssY; i++) y[i] = i*1. / (double) ssY;

        PgPolygonSet pol = new PgPolygonSet(2);
        pol.setNumVertices( (ssX+1) * (ssY+1) );

        // Write (ssX+1)*(ssY+1) index-value pairs for vertices with counter c
        int c = 0;
        for (double xValue :  x)
            for (double yValue :  y)
                pol.setVertex(c++, new PdVector(xValue,yValue));

        // Connect neighbours in y direction (index +1)
        // and in x direction (index +(ssY+1))
        double p = 0.5; //Probability for creating a polygon
        Random rdm = new Random();

        for (int i = 0; i <= ssX; i++)
            for (int j = 0; j < ssY; j++)
                if (rdm.nextDouble() < p)
                    pol.addPolygon(new PiVector(i * (ssY+1) + j  , i * (ssY+1) + j+1));

        for (int i = 0; i < ssX; i++)
            for (int j = 0; j <= ssY; j++)
                if (rdm.nextDouble() < p)
                    pol.addPolygon(new PiVector(i * (ssY+1) + j  , i * (ssY+1) + (ssY+1) + j));

        // Add geometry to the Display and select it
        m_display.addGeometry(pol);
        m_display.selectGeometry(pol);

        // Update geometry
        m_display.update(pol);
    }


    /**
     * Computes the electric field of three point charges on a grid
     * in the unit square and shows it as arrows.
     */
    public void coreMethod3() {

        int stepSize = 10;

        double[] grid = new double[stepSize+1];
        for(int i=0; i<= stepSize; i++){
            grid[i] = i*1. / (double) stepSize;
        }

        // three fixed charge positions
        PgPointSet pts = new PgPointSet(2);
        pts.addVertex(new PdVector(0.25,0.25));
        pts.addVertex(new PdVector(0.85,0.75));
        pts.addVertex(new PdVector(0.25,0.75));

        // generate 3 charge values associated with a point
        double[] e = {1, -1, 1};

        PgPointSet eField = new PgPointSet(2);
        for(double x : grid){
            for(double y : grid){
                // field vector at the current point
                PdVector n = new PdVector(0.0,0.0);
                // current point
                PdVector v = new PdVector(x,y);
                eField.addVertex(v);
                // for all points in (pts)
                for(int i=0; i<e.length; i++){
                    // calculate the difference vector from each point in (pts) to the current point
                    PdVector sub = PdVector.subNew(v,pts.getVertex(i));
                    n.add(e[i]/Math.pow(sub.length(),3), sub);
                }
                // scale the field vector
                n.multScalar(0.01);
                // as normal (field) on the last added vertex
                eField.setVertexNormal(eField.getNumVertices()-1, n);
            }
        }

        // Normalise the E-Field vectors (so all are unit length,
        // for nicer visualisation.)
        int nov = eField.getNumVertices();
        for (int i = 0; i < nov; i++) {
            eField.getVertexNormal(i).normalize();
            eField.getVertexNormal(i).multScalar(0.1); // Small fraction of field
        }
        eField.showVertexNormalArrow(true); //Show the E-Field as arrows

        //Set up points (the charges)
        pts.setGlobalVertexSize(5.0);//Bigger point size
        pts.showVertexColors(true);

        //Add the geometries to the display
        m_display.addGeometry(pts);
        pts.showVertices(true);//Now activate drawing
        eField.showVertexNormals(true);//Now activate drawing

        //Set up E-Field
        eField.setGlobalVertexNormalColor(Color.green);

        m_display.addGeometry(eField);
        m_display.update(eField);
    }

    /**
     * Fills the unit ball with points on a spherical grid
     * in a randomly oriented orthonormal frame.
     */
    public void coreMethod1() {
        //Create a PgPointSet
        PgPointSet pts = new PgPointSet(3);

        // s1 steps in radial direction, s2 steps in both angular directions
        int s1 = 11;
        int s2 = 21;
        double[] r = new double[s1+1];
        double[] t1 = new double[s2+1];
        double[] t2 = new double[s2+1];

        // radii in [0;1]
        for(int i=0 ; i<= s1; i++){
            r[i] = i*( 1. / (double)s1 );
        }

        // polar angle in [0;PI]:
        for(int i=0; i<=s2; i++){
            t1[i] = i*(Math.PI/(double)s2);
        }
        // azimuthal angle in [0;2PI]
        for(int i=0; i<=s2; i++){
            t2[i] = i*(2*Math.PI/(double)s2);
        }


        // http://math.stackexchange.com/questions/87230/algorithm-for-evenly-distributing-points-on-ellipsoid
        Random rdm = new Random();
        // first axis: random unit vector
        PdVector v1 = new PdVector(rdm.nextDouble(), rdm.nextDouble(), rdm.nextDouble());
        v1.normalize();

        // helper vector for building the other axes
        PdVector v = new PdVector(rdm.nextDouble(), rdm.nextDouble(), rdm.nextDouble());
        v.normalize();
        // second axis, orthogonal to v1
        PdVector v2 = PdVector.crossNew(v1, v);
        v2.normalize();
        // third axis, orthogonal to v1 and v2
        PdVector v3 = PdVector.crossNew(v1, v2);
        v3.normalize();


        // ---- iterating over radius and both angles
        for(int i=0; i<=s1; i++)
            for(int j=0; j<=s2; j++)
                for(int k=0; k<=s2; k++)
                    // converting to cartesian coordinates
                    pts.addVertex(
                            PdVector.blendNew(
                                    r[i]*Math.cos(t1[j]),v1,
                                    r[i]*Math.sin(t1[j])*Math.cos(t2[k]),v2,
                                    r[i]*Math.sin(t1[j])*Math.sin(t2[k]),v3
                            )
                    );

        m_display.addGeometry(pts);
        m_display.update(pts);
    }

    /**
     * Initialize the project and create the integer slider.
     */
    public void init() {

        super.init();
        m_intSlider = new PuInteger( "intSlider" );
        // Add an action listener for receiving update message.
        m_intSlider.addUpdateListener( this );
        m_intSlider.setDefBounds(1, 100, 1, 1);
        m_intSlider.setDefValue(50);
        m_intSlider.init();
    }

    /**
     * Start any computation here.
     * Reads the model parameter of the viewer into the file name,
     * loads the default model and adds it to the displays
     * to become visible.
     */
    public void start() {
        super.start();
        // --- first try to read file selected by user
        PvViewerIf viewer = (PvViewerIf)getViewer();
        m_display.setBackgroundColor(Color.WHITE);

        // if viewer exists, read file name parameter
        if (viewer != null) {
            String file = viewer.getParameter("model");
            if (file != null) m_fileName = PsConfig.getCodeBase()+ file;
        }

        // load the default model
        m_import.load(m_fileName);


        if ( (m_import.getGeometry() instanceof PgElementSet
                || m_import.getGeometry() instanceof PgPointSet
                || m_import.getGeometry() instanceof PgPolygonSet) ) {

            // --- add point set to display
            addGeometry(m_import.getGeometry());
            fitDisplays();
        }

        // --- console notification
        m_geom = (PgPointSet)m_import.getGeometry();
        afterGeomLoaded();

    }


    public boolean setGeometry(PgGeometryIf geom) {
        m_geom = (PgPointSet)geom;

        return true;
    }


    /**
     * Handles events of the import module.
     */
    public void actionPerformed(ActionEvent event) {

        // --- a geometry was loaded
        if (event.getSource() == m_import) {
            PsDebug.notify("(m_import): called");

            if(m_import.getConfirm() == 2){

                // --- react on confirmation
                if (m_import.getGeometry() instanceof PgElementSet
                        || m_import.getGeometry() instanceof PgPointSet
                        || m_import.getGeometry() instanceof PgPolygonSet) {

                    // --- add point set to display
                    addGeometry(m_import.getGeometry());
                    fitDisplays();
                }
            }
            else if(m_import.getConfirm() == 1){
                fitDisplays();
            }
            else if(m_import.getConfirm() == 0) {
                // --- add point set to display
                m_geom = (PgPointSet) m_import.getGeometry();

                if (!addGeometry(m_geom)) return;
            }

            fitDisplays();
        }

        // --- console notification
        m_geom = (PgPointSet)m_import.getGeometry();
        afterGeomLoaded();

    }


    public void afterGeomLoaded(){
        System.out.println("Loaded geometry: "+ m_fileName);
        m_geom = (PgPointSet)m_import.getGeometry();
    }

    public void load(String filepath){
        m_fileName = filepath;
        // load model using filepath
        m_import.load(m_fileName);
        if ( (m_import.getGeometry() instanceof PgElementSet
                || m_import.getGeometry() instanceof PgPointSet
                || m_import.getGeometry() instanceof PgPolygonSet) ) {

            // --- add point set to display
            addGeometry(m_import.getGeometry());
            fitDisplays();
        }

        // --- console notification
        afterGeomLoaded();
    }



    /**
     * Reacts on changes of the slider, otherwise passes the event on.
     */
    public boolean update(Object event) {

        if (event == m_intSlider) {
            System.out.println(" Number of iterations : "+m_intSlider.getValue());
            return true;
        }
        return super.update(event);
    }

}
