package jalmeZa;

import dev.loader.PgPolyLoader;
import dev.numeric.PnFunctionSmoother;

import java.awt.Color;
import java.io.FileWriter;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.geom.PuCleanMesh;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;
import jv.viewer.PvDisplay;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PwBary;
import jvx.geom.PwCleanMesh;
import jvx.geom.PwCurvature;
import jvx.geom.PwRefinePolygon;
import jvx.loader.PgPlyLoader;
import jvx.numeric.PnMassMatrix;
import jvx.numeric.PnStraightestGeodesic;
import jvx.project.PjWorkshop;

//=============================================================================
public class PwFeature extends    PjWorkshop
					   implements Runnable
{

    /** The input geometry. */
	protected PgElementSet  m_geom;
    /** The lines on the geometry. */
    protected PgPolygonSet[] m_dispFL;

    /** The polygons representing the feature lines. */
    protected PiVector[][] m_polygons;
    /** The elements of the vertices for the polygons. */
    protected PiVector[] m_elements;
    /** The barycentric coordinates for every vertex. */
    protected PdBary[][] m_bary;
    /** The computed normals for each vertex on the feature line. */
    protected PdBaryDir[][] m_lineNormals;
    /** The elements of the normals. */
    protected PiVector[] m_lineNormalsElements;

    /** The function of extremalities on the selected mesh. */
    protected PdVector[] m_extremalities;
    /** The directions of the principal curvatures. */
    protected PdVector[][] m_pcDir;
    /** The pricipal curvatures of each vertex. */
    protected PdVector[] m_pcVal;

    /** The mode determines which lines will be computed. */
    protected int m_mode = 0;

    /** Boolean flags and bounded numerics for user interaction. */
    protected boolean  m_b_exSth_onlySelected;
    protected PuInteger m_exSth_numSteps;
    protected PuDouble m_exSth_stepSize;
    
    protected PuDouble m_filter_curvIntegral;
    protected PuDouble m_filter_curvLocal;
    /**
     * A polyline needs more than this many vertices above the local curvature threshold to be
     * shown; 3 means at least 4.
     */
    protected int      m_filter_curvLocal_maxNum=3;

    protected PuDouble m_cuSth_epsilon;
    protected boolean  m_b_cuSth_visibleOnly;

    protected PuInteger m_LineEx_maxNumGreenVert;
    
    protected String m_saveFileBaseName;

    
    /** Indicates if offset curves should be drawn. */
    protected boolean m_b_offsets_flag;
    /** Indicates if the computed curvature should be used for the offsets. */
    protected boolean m_b_offsets_useCurvature;
    /**
     * The maximum distance a vertex can be translated during the offset
     * computation. If #m_b_offsets_useCurvature is set to true, the computed
     * curvature will correct this bound.
     */
    protected PuDouble m_offsets_distance;

    /** The mean edge length of the geometry. */
    private double m_averageEdgeLength;
    
	//--------------------------------------------------------------------------
	public PwFeature() 
	{
        // initialize this workshop, giving it a title an activating it.
        super("Compute Feature Lines");

        // Create the interactive objects which will be used to control this workshop.
        m_filter_curvIntegral = new PuDouble("Integral of curvature", this);
        m_filter_curvLocal = new PuDouble("Local curvature", this);
        m_cuSth_epsilon = new PuDouble("Constraint", this);
        m_exSth_stepSize = new PuDouble("Realtive size of steps", this);
        m_exSth_numSteps = new PuInteger("Number of steps", this);
        m_LineEx_maxNumGreenVert = new PuInteger("Correct vertices", this);
        m_offsets_distance = new PuDouble("Offset Distance", this);
        
        // Subclasses must call init() themselves. Calling it here for them would run before their
        // own constructors finish.
        if(this.getClass() == PwFeature.class)
            init();
	}
    

    //--------------------------------------------------------------------------
    // PwWorkshopIf interface

    /**
     * Initialization is done once the workshop is activated. At that point also
     * the framework is available.
     */
    public void init()
    {
        // The framework setup in super.init() runs before the numerics are configured.
        super.init();

        // initialize the Numerics (range and default value).
        m_filter_curvIntegral.setDefBounds(0.,5.,0.01,0.1);
        m_filter_curvIntegral.setDefValue(0.);
        m_filter_curvIntegral.init();
        m_filter_curvLocal.setDefBounds(0.,5.,0.01,0.1);
        m_filter_curvLocal.setDefValue(0.);
        m_filter_curvLocal.init();
        m_cuSth_epsilon.setDefBounds(0.,5.,0.01,0.1);
        m_cuSth_epsilon.setDefValue(.1);
        m_cuSth_epsilon.init();
        m_exSth_stepSize.setDefBounds(0.,5.,0.01,0.1);
        m_exSth_stepSize.setDefValue(0.1);
        m_exSth_stepSize.init();
        m_exSth_numSteps.setDefBounds(0,20,1,3);
        m_exSth_numSteps.setDefValue(1);
        m_exSth_numSteps.init();
        m_LineEx_maxNumGreenVert.setDefBounds(0,10,1,2);
        m_LineEx_maxNumGreenVert.setDefValue(3);
        m_LineEx_maxNumGreenVert.init();
        m_offsets_distance.setDefBounds(0.,1.,0.025,0.1);
        m_offsets_distance.setDefValue(0.);
        m_offsets_distance.init();
        
        // Initialize the storage.
        if(m_dispFL==null) {
            // Index 0 is red and index 1 is blue. They match the direction index k used in every
            // per-direction array.
            m_dispFL = new PgPolygonSet[2];
            m_dispFL[0] = new PgPolygonSet(3);
            m_dispFL[0].setName("Red Feature Lines");
            m_dispFL[0].showVertices(false);
            m_dispFL[0].setGlobalPolygonColor(Color.red);
            m_dispFL[0].setGlobalPolygonSize(1.f);
            m_dispFL[1] = new PgPolygonSet(3);
            m_dispFL[1].setName("Blue Feature Lines");
            m_dispFL[1].showVertices(false);
            m_dispFL[1].setGlobalPolygonColor(Color.blue);
            m_dispFL[1].setGlobalPolygonSize(1.f);            
        }
        if(m_bary==null)
            m_bary=new PdBary[2][];
        if(m_polygons==null)
            m_polygons=new PiVector[2][];
        if(m_elements==null) {
            m_elements = new PiVector[2];
            m_elements[0] = new PiVector();
            m_elements[1] = new PiVector();
        }
        if(m_lineNormals==null)
            m_lineNormals = new PdBaryDir[2][];
        if(m_lineNormalsElements==null)
            m_lineNormalsElements = new PiVector[2];
        // The save base name is reset on every init.
        m_saveFileBaseName = "c:\\line";
    }

    /**
     * De-initialization is done once the workshop is deactivated. The user
     * interface components of the workshop are removed once the workshop is
     * deactivated. In this method all wrappers and frames, that are opened in
     * the framework or application and that may keep reference to this
     * workshop, are closed or destroyed.
     * Do not implement any time intensive operations in this method since the framework
     * or application also needs to be closed.
     * Any notifies done here are not reliable as the workshop may get lost as listener as
     * part of quiting.
     */
     public void cancel()
     {
         // remove the feature lines from the display
         for(int i=0;i<2;i++)
             if(m_display.containsGeometry(m_dispFL[i]))
                 m_display.removeGeometry(m_dispFL[i]);
         m_display.update(m_display);

         super.cancel();
     }

    /**
     * This callback method to each workshop contains the whole workshop logics. 
     * Each GUI component will trigger a call to this method as soon as the 
     * properties of that GUI element have been changed.
     * @param event Source of event identifying the event event.
     */
    public boolean update(Object event)
    {
        if (event == m_filter_curvIntegral) {
            // While no extraction has completed, m_polygons has no entries, so filtering is
            // skipped.
            if (!m_b_firstTime) {
                filterFeatureLines();
                updateOrAddFeatureLines();
            }
            return true;
        }
        if (event == m_filter_curvLocal) {
            if (!m_b_firstTime) {
                filterFeatureLines();
                updateOrAddFeatureLines();
            }
            return true;
        }
        // These values are read only when the next computation runs; changing them starts nothing.
        if (event == m_cuSth_epsilon) {
            return true;
        }
        if (event == m_exSth_stepSize) {
            return true;
        }
        if (event == m_exSth_numSteps) {
            return true;
        }
        if (event == m_offsets_distance) {
            if (!m_b_firstTime) {
                filterFeatureLines();
                updateOrAddFeatureLines();
            }
            return true;
        }
        // The green-run length is applied during extraction, so changing it re-extracts before
        // filtering.
        if (event == m_LineEx_maxNumGreenVert) {
            extractFeatureLines();
            filterFeatureLines();
            updateOrAddFeatureLines();
            return true;
        }
        return super.update(event);
    }
    
    public void setGeometry(PgElementSet geom)
    {
        // Extraction reads exactly three vertices per element, so other meshes are triangulated in
        // place.
        if(geom.getDimOfElements()!=3)
            PgElementSet.triangulate(geom);
        
        m_geom = geom;
        // Set before the slider updates below so they do not filter lines of the previous
        // geometry.
        m_b_firstTime = true;
        // Order matters: extremalities need the curvatures, and the filter sliders read m_pcVal.
        computeCurvatures();
        computeExtremalities();
        adjustFilterSliders();
        m_filter_curvIntegral.update(m_filter_curvIntegral);
        m_filter_curvLocal.update(m_filter_curvLocal);
        
        // Must run before the offset bounds, which scale with epsilon. An average edge of 0.02
        // gives epsilon 0.02 and an offset range 0..0.2 with step 0.005.
        adjustConstraintSlider();
        m_cuSth_epsilon.update(m_cuSth_epsilon);
        
        double epsilon = m_cuSth_epsilon.getValue();
        m_offsets_distance.setBounds(0,10*epsilon, 0.25*epsilon, epsilon);
        m_offsets_distance.setValue(0);
        m_offsets_distance.update(m_offsets_distance);
    }

    public void setDisplay(PvDisplayIf display)
    {
        super.setDisplay(display);

        // Make sure the z-buffer is enabled.
        if (!display.isEnabledZBuffer()) {
            display.setEnabledZBuffer(true);
            display.update(display);
        }
    }
    
    //--------------------------------------------------------------------------
    // Actual feature line algorithm

    /**
     * Updates of adds the feature line to the display.
     */
    protected void updateOrAddFeatureLines()
    {
        boolean bUpdateDisplay=false;
        for (int i=0;i<2;i++) {
            // Sets not yet in the display are added; the others are only updated. The display is
            // refreshed once at most. With no display, the sets are only updated.
            if (m_display!=null && !m_display.containsGeometry(m_dispFL[i])) {
                m_display.addGeometry(m_dispFL[i]);
                bUpdateDisplay = true;
            } else {
                m_dispFL[i].update(m_dispFL[i]);
            }
        }
        if (bUpdateDisplay) {
            m_display.update(m_display);
        }
    }
    
    /**
     * Computes the curvatures on the surface.
     * The principal directions with the corresponding values are stored in 
     * #m_pcDir and #m_pcVal, respectively. Furthermore, the values are
     * multiplied by the inverse mass matrix to get the values at the vertices.
     */
    protected void computeCurvatures() {
        //compute curvatures
        int nov = m_geom.getNumVertices();
        int dim = m_geom.getDimOfVertices();
        // Storage is reused when already large enough.
        if(m_pcDir==null || m_pcDir.length<2)
            m_pcDir=new PdVector[2][];
        m_pcDir[0]=PdVector.realloc(m_pcDir[0],nov,dim);
        m_pcDir[1]=PdVector.realloc(m_pcDir[1],nov,dim);
        m_pcVal=PdVector.realloc(m_pcVal,2,nov);
        PdMatrix[] shape=PdMatrix.realloc(null,nov,dim,dim);
        PwCurvature.getPrincipalCurvatures(m_geom,shape,m_pcVal,m_pcDir,false);

        //multiply curvature values by inverse mass matrix to get the value at given vertex
        PnMassMatrix.multInvMassMatrix(m_geom,m_pcVal[0],true);
        PnMassMatrix.multInvMassMatrix(m_geom,m_pcVal[1],true);
    }
    
    /**
     * Calls the #PnExtremality intern scheme to compute the
     * extremalities.
     */
    protected void computeExtremalities() {
        // Two extremality functions, one per principal direction, with one value per vertex.
        m_extremalities=PdVector.realloc(m_extremalities,2,m_geom.getNumVertices());
        m_extremalities=PnExtremality.getExtremalities(m_geom,m_pcVal,m_pcDir,m_extremalities);
    }

    /**
     * This function runs PnExtremality::smoothExtremality to smooth the value of
     * the extremalities. The values is based upon the settings of the workshop.
     */
    protected void smoothExtremalities() {
        PdVector[] vert=m_geom.getVertices();
        PdVector weight=null;
        if (m_b_exSth_onlySelected) {
            int nov=m_geom.getNumVertices();
            // Weight 1 for vertices with tag 1 and 0 for all others; built only in the
            // selected-only mode.
            weight=new PdVector(nov);
            for(int i=0;i<nov;i++) {
                if(vert[i].hasTag(1)) { // have the user cares for this one
                    weight.m_data[i]=1.0;
                } else { // o.k. it doesn't matter, set the weight to 0 to
                    // discard this vertex.
                    weight.m_data[i]=0.0;
                }
            }
        }
        int nos= m_exSth_numSteps.getValue();
        double stw=m_exSth_stepSize.getValue();
        for(int i=0;i<2;i++) { // for each direction
            // m_mode 1 uses only direction 0, m_mode 2 only direction 1, and any other value uses
            // both.
            if((m_mode==2 && i==0) || (m_mode==1 && i==1)) {
                // direction is not used in this mode
            } else if (!m_b_exSth_onlySelected) {
                PnExtremality.smoothExtremality(m_extremalities[i],m_pcDir[i],
                        m_geom,stw,nos,true);
            } else {
                PnExtremality.smoothExtremality(m_extremalities[i],weight,
                        m_pcDir[i],m_geom,stw,nos,true);
            }
        }
    }
    
    protected boolean m_b_firstTime=true;

    /** Geodesic solver used to compute the orthogonal geodesics. */
    PnStraightestGeodesic m_exp;

    // interface Runnable
    /** The thread the algorithm is running on. */
    protected Thread m_thread;

    /**
     * Extracts the lines on the geometry as zero crossings of the extremalities
     * and keeps the crest parts of them.<br/>
     * Once the algorithm is finished the user will see the resulting
     * feature lines.
     */
    protected void extractFeatureLines() {
        
        int noe=m_geom.getNumElements();
        PiVector[] elem=m_geom.getElements();
        PiVector[] neigh=m_geom.getNeighbours();
        PdVector[] vert=m_geom.getVertices();

        // Local edge j of a triangle is the edge opposite local vertex j, running between (j+1)%3
        // and (j+2)%3.
        boolean[] bNewVert=new boolean[3];
        boolean[] bAddVert=new boolean[3];
        int[] newVert=new int[3];
        PdVector vertex=new PdVector(m_geom.getDimOfVertices());
        PiVector poly=new PiVector(2);
        
        PdVector vhelp=new PdVector(3);
        
        for (int k=0;k<2;k++) { // for both directions
            // The first run computes both directions regardless of m_mode, so every per-direction
            // array is filled before filtering reads it. The flag is cleared once k==1 is finished.
            if(!((m_mode==2 && k==0) || (m_mode==1 && k==1)) || m_b_firstTime ) {
                PgPolygonSet featureLines=m_dispFL[k];
                featureLines.setNumVertices(100); // Needed, otherwise the max num vertices and
                featureLines.setNumVertices(0);   // polygons do not get changed accordingly
                // and the #addVertex and #addPolygon functions hang.
                if (featureLines.getMaxNumVertices()==0) {
                    // If capacity is still zero after the first resize, the resize is repeated
                    // once.
                    featureLines.setNumVertices(100);
                    featureLines.setNumVertices(0);
                }
                featureLines.setNumPolygons(100);
                featureLines.setNumPolygons(0);
                if (featureLines.getNumPolygons()==0) {
                    featureLines.setNumPolygons(100);
                    featureLines.setNumPolygons(0);
                }
                // bIsCrest is indexed by line vertex and sized to the current vertex capacity.
                int i=featureLines.getMaxNumVertices();
                boolean[] bIsCrest=new boolean[i];
                m_elements[k].setSize(i);

                // elem2polyVert[i][j] holds the line vertex created on local edge j of element i,
                // or -1. It stays null if element i created none.
                PiVector[] elem2polyVert=new PiVector[noe];
                for (i=0;i<noe;i++) {
                    int j=0;
                    for (j=0;j<3;j++) {
                        bNewVert[j]=false;
                        bAddVert[j]=false;
                        // Each mesh edge gets at most one line vertex. The lower-indexed element
                        // of the two creates it, and the higher-indexed neighbour reuses it
                        // through elem2polyVert. Boundary edges (-1) and edges to higher-indexed
                        // neighbours are evaluated here.
                        if(neigh[i].m_data[j]<i && neigh[i].m_data[j] != -1) {
                            int nei=neigh[i].m_data[j];
                            // neiLoc is the local index of the shared edge inside the neighbour,
                            // so it addresses the same slot the neighbour filled.
                            int neiLoc=m_geom.getOppVertexLocInd(i,j);
                            if(elem2polyVert[nei]!=null && elem2polyVert[nei].m_data[neiLoc]!=-1) {
                                newVert[j]=elem2polyVert[nei].m_data[neiLoc];
                                bNewVert[j]=true;
                            }
                        } else {
                            int v1=elem[i].m_data[ (j+1)%3 ];
                            int v2=elem[i].m_data[ (j+2)%3 ];
                            double x1=m_extremalities[k].m_data[v1];
                            double x2=m_extremalities[k].m_data[v2];
                            // Principal directions have no fixed sign. If the two end directions
                            // point apart, x1 is negated so the two extremality values can be
                            // compared for a sign change.
                            if( PdVector.dot(m_pcDir[k][v1],m_pcDir[k][v2])<0) {
                                x1=-x1;
                            }

                            // Only a strict sign change creates a crossing; an extremality of
                            // exactly zero at either end produces none.
                            if((x1<0.f && x2>0.f) || (x1>0.f && x2<0.f)) {
                                // Linear interpolation weight for v1. For example, x1=-1 and x2=3
                                // give l=0.75, and 0.75*(-1)+0.25*3=0, so the crossing lies at
                                // 0.75*v1+0.25*v2.
                                double l = x2/(x2-x1);

                                // create new vertex if lines occur
                                if(Math.abs(m_pcVal[k].m_data[v1])>Math.abs(m_pcVal[(k+1)%2].m_data[v1])) {
                                    int num=featureLines.getNumVertices();
                                    // When capacity is reached it is doubled. m_elements and
                                    // bIsCrest are grown with it so that every vertex index stays
                                    // valid in all three.
                                    if (num==featureLines.getMaxNumVertices()) {
                                        featureLines.setNumVertices(2*num); // see above comment
                                        featureLines.setNumVertices(num);
                                        
                                        m_elements[k].setSize(2*num);

                                        // save boolean information about line crest
                                        boolean[] old=bIsCrest;
                                        bIsCrest=new boolean[2*num];
                                        int n=old.length;
                                        for (int m=0;m<n;m++) {
                                            bIsCrest[m]=old[m];
                                        }
                                    }
                                    // Line vertices temporarily hold barycentric weights in the
                                    // element's local slots; the edge's opposite slot j stays 0.
                                    // They are turned into positions only after unused vertices
                                    // are removed.
                                    vertex.m_data[(j+1)%3]= l;
                                    vertex.m_data[(j+2)%3]= 1f-l;
                                    vertex.m_data[j]     = 0f;
                                    int ind=featureLines.addVertex(vertex);
                                    
                                    bNewVert[j]=true;
                                    bAddVert[j]=true;
                                    newVert[j]=ind;
                                    m_elements[k].m_data[ind]=i;
                                    
                                    vhelp.sub(vert[v2],vert[v1]);
                                    // A crossing is marked as crest (red) if either sign test
                                    // holds. It compares the edge from v1 to v2 with the principal
                                    // direction at each end, weighted by that end's extremality;
                                    // the v1 test uses the unflipped value. Crossings that fail
                                    // both tests stay green and are handled by the run-length pass
                                    // and vertex removal below.
                                    if( (PdVector.dot(vhelp,m_pcDir[k][v2])*x2<=0) || (PdVector.dot(vhelp,m_pcDir[k][v1])*m_extremalities[k].m_data[v1] >= 0) ) {
                                        bIsCrest[ind]=true;
                                    }
                                }
                            }
                        }
                    }
                    // Only vertices created here are recorded, with -1 for other edges. Reused
                    // vertices lie on an edge shared with a lower element that no later element
                    // touches.
                    if(bAddVert[0]||bAddVert[1]||bAddVert[2]) {
                        elem2polyVert[i]=new PiVector(3);
                        for (j=0;j<3;j++) {
                            if(bAddVert[j]) {
                                elem2polyVert[i].m_data[j]=newVert[j];
                            } else {
                                elem2polyVert[i].m_data[j]=-1;
                            }
                        }
                    }
                    // insert line paieces into face
                    featureLines.getNumVertices();
                    int numPoly=featureLines.getNumPolygons();
                    if (numPoly==featureLines.getMaxNumPolygons()) {
                        featureLines.setNumPolygons(2*numPoly); // see above comment
                        featureLines.setNumPolygons(numPoly);
                    }

                    // add a line elem (if it exists) by inserting the end vertex indices
                    if( bNewVert[0] && bNewVert[1]) {
                        poly.m_data[0]= newVert[0];
                        poly.m_data[1]= newVert[1];
                        featureLines.addPolygon(poly);
                    } else if( bNewVert[1] && bNewVert[2]) {
                        poly.m_data[0]= newVert[1];
                        poly.m_data[1]= newVert[2];
                        featureLines.addPolygon(poly);
                    } else if( bNewVert[2] && bNewVert[0] ) {
                        poly.m_data[0]= newVert[2];
                        poly.m_data[1]= newVert[0];
                        featureLines.addPolygon(poly);
                    }
                }
                // delete temporary edge informations
                elem2polyVert=null;
                int nv=featureLines.getNumVertices();
                m_elements[k].setSize(nv);
        
                // join the line pieces into polygons
                PwCleanMesh.joinPolygons(featureLines);
                PiVector[] polygons=featureLines.getPolygons();
                PdVector[] polyVert=featureLines.getVertices();
                int np=featureLines.getNumPolygons();
                
                
                // Run-length pass over each joined polyline, counting green vertices between red
                // ones. A run of at most maxcnt greens followed by a red is recoloured red. Longer
                // runs stay green and add to numOfNewPolys. With maxcnt=3, red,g,g,g,red becomes
                // all red, while red plus four greens plus red is left to split the line. Trailing
                // greens are never recoloured.
                int maxcnt = m_LineEx_maxNumGreenVert.getValue();
                int numOfNewPolys = 0;
                for(i=0;i<np;i++) {
                    int size=polygons[i].getSize();
                    int cnt=0;
                    for (int j=0;j<size;j++) {
                        if(bIsCrest[polygons[i].m_data[j]]) { // red vertex
                            if(cnt>maxcnt) { // longer stroke
                                cnt=0;
                                if(maxcnt<j) { // starting from a polygon split or end
                                    numOfNewPolys ++;
                                }
                            } else { // short stroke
                                if(cnt>0) { // red vertex on a short stroke
                                    // paint stroke red
                                    for (int m=1;m<=cnt;m++) {
                                        // Walks back over exactly the cnt green vertices just
                                        // before position j.
                                        bIsCrest[polygons[i].m_data[j-m]]=true;
                                    }
                                }
                                cnt=0; // do nothing (since this is not a long stroke)
                            }
                        } else { // green vertex
                            cnt++;
                        }
                    }
                }
                
                // Sized as the joined polyline count plus the splits counted above.
                PiVector[] newPolys = new PiVector[numOfNewPolys+np];
                polygons=featureLines.getPolygons();
                // find max. polygon size
                int maxpolySize=0;
                for(i=0;i<np;i++) {
                    int size=polygons[i].getSize();
                    if(size>maxpolySize) {
                        maxpolySize=size;
                    }
                }
                // prepare help list to store compactified vertex list
                PiVector pihelp=new PiVector(maxpolySize);
                boolean lastGreen = false;
                int polyInd=0;
                // A red run becomes a polygon only with more than minNumVertices vertices, i.e. at
                // least 3; shorter runs are dropped.
                int minNumVertices=2; // filter all small strokes
                for(i=0;i<np;i++) {
                    int size=polygons[i].getSize();
                    // Starting as green means leading green vertices of a polyline are skipped
                    // without closing anything.
                    lastGreen=true;
                    int vertInd=0;
                    for (int j=0;j<size;j++) {
                        if(!bIsCrest[polygons[i].m_data[j]]) { // green vertex
                            if(lastGreen) { // if green vertex on a long stroke
                                // you need to do nothing - thats fine!
                            } else {
                                // you just have reached the end of a red polygon, so you can close the old
                                // one and create a new one
                                if(vertInd>minNumVertices) { // but at least you should have a few vertices to break the polygon
                                    // create a new polygon with the nearly filled vertex array and add it
                                    newPolys[polyInd]=new PiVector(vertInd);
                                    System.arraycopy(pihelp.m_data,0,newPolys[polyInd].m_data,0,vertInd);
                                    polyInd ++;
                                }
                                vertInd=0;
                                lastGreen=true;
                            }
                        } else { // red vertex
                            pihelp.m_data[vertInd]=polygons[i].m_data[j];
                            vertInd ++;
                            lastGreen = false;
                        }
                    }
                    // You have reached the end of a polygon, so finish here
                    if(!lastGreen) {
                        if(vertInd>minNumVertices) { // but at least you should have a few vertices to break the polygon
                            // create a new polygon with the nearly filled vertex array and add it
                            newPolys[polyInd]=new PiVector(vertInd);
                            System.arraycopy(pihelp.m_data,0,newPolys[polyInd].m_data,0,vertInd);
                            polyInd ++;
                        }
                        vertInd=0;
                        lastGreen=true;
                    }
                }
                // Find highest filled polygon index
                for (i = 0; i < newPolys.length && newPolys[i] != null ; i++);
                
                // The count is set before the array is replaced.
                featureLines.setNumPolygons(i);
                // simply replace old polygons with new ones
                featureLines.setPolygons(newPolys);
                newPolys=null;
                np=featureLines.getNumPolygons();
                
                // remove unused vertices
                polygons=featureLines.getPolygons();
                // Vertices that are in no surviving polygon or are not crest get tag 2 and are
                // removed. newPos maps old to new indices, with -1 for removed vertices.
                boolean[] bUsed=new boolean[nv];
                for (i=0;i<np;i++) {
                    for (int j=0;j<polygons[i].m_data.length;j++) {
                        bUsed[polygons[i].m_data[j]]=true;
                    }
                }
                nv=featureLines.getNumVertices();
                polyVert=featureLines.getVertices();
                for (i=0;i<nv;i++) {
                    if(!bUsed[i] || !bIsCrest[i]) {
                        polyVert[i].setTag(2);
                    } else {
                        polyVert[i].clearTag(2);
                    }
                }
                int[] newPos=featureLines.removeMarkedVertices();
                int nvOld=nv;
                nv=featureLines.getNumVertices();
                
                // Buffers are reused when the count matches. Vertex coordinates still hold
                // barycentric weights here, so they are copied before conversion.
                if(m_bary[k]==null||m_bary[k].length != nv) {
                    m_bary[k]=new PdBary[nv];
                }
                polyVert=featureLines.getVertices();
                for (i=0;i<nv;i++) {
                    if(m_bary[k][i]==null) {
                        m_bary[k][i]=new PdBary(3);
                    }
                    m_bary[k][i].m_data[0]=polyVert[i].m_data[0];
                    m_bary[k][i].m_data[1]=polyVert[i].m_data[1];
                    m_bary[k][i].m_data[2]=polyVert[i].m_data[2];
                }
                
                PiVector elementsOld=m_elements[k];
                m_elements[k]=new PiVector(nv);
                int cnt=0;
                // Element indices follow the vertices to their compacted positions.
                for (i=0;i<nvOld;i++) {
                    if(newPos[i]!=-1) {
                        m_elements[k].m_data[newPos[i]]=elementsOld.m_data[i];
                    }
                }
                elementsOld=null;

                // From here on polyVert holds 3D positions, and the barycentric form lives only in
                // m_bary together with m_elements.
                for (i=0;i<nv;i++) {
                    int j=m_elements[k].m_data[i];
                    polyVert[i].blend(
                    m_bary[k][i].m_data[0],vert[elem[j].m_data[0]],
                    m_bary[k][i].m_data[1],vert[elem[j].m_data[1]],
                    m_bary[k][i].m_data[2],vert[elem[j].m_data[2]]);
                }
                
                // m_polygons together with m_bary and m_elements is what filterFeatureLines and
                // the build methods read. The display set is rebuilt from them each time.
                m_polygons[k]=PiVector.copyNew(featureLines.getPolygons(), featureLines.getNumPolygons());
                if (m_b_firstTime && k==1) {
                    m_b_firstTime=false;
                }
            }
        }
    }
    
    //--------------------------------------------------------------------------
    // individual views
    
    /**
     * The filtering can be alterated by modifying the threshold for the filters.
     * This function set the values of the filter slider to reasonable ranges for
     * the appearance of this filter algorithm.
     */
    private void adjustFilterSliders() {
        // Only the first at most 10000 vertices are sorted and sampled.
        int nov=Math.min(10000,m_geom.getNumVertices());
        int[] sort = new int[nov];
        PuMath.heapsort(nov, m_pcVal[0].m_data, sort );
        // Takes the larger magnitude at the 10% and 90% positions of the sorted values; for 10000
        // vertices these are indices 1000 and 9000.
        double max1 = Math.max(Math.abs(m_pcVal[0].m_data[sort[Math.min(nov-1,nov-(nov/10))]]), 
                               Math.abs(m_pcVal[0].m_data[sort[nov/10]]) );
        PuMath.heapsort(nov, m_pcVal[1].m_data, sort );
        double max2 = Math.max(Math.abs(m_pcVal[1].m_data[sort[Math.min(nov-1,nov-(nov/10))]]), 
                               Math.abs(m_pcVal[1].m_data[sort[nov/10]]) ); 
        double max = Math.max(max1,max2);
            
        m_filter_curvLocal.setBounds(0.,max,max*0.025,max*0.1);
        m_filter_curvLocal.setValue(max*0.1 );
        double diam = m_geom.getDiameter();
        // The integral threshold is curvature times length, so its range scales with the diameter.
        // max=2 and diameter 10 give 0..20 with step 0.2.
        max *= diam;
        m_filter_curvIntegral.setBounds(0.,max,max*0.01,max*0.1);
        m_filter_curvIntegral.setValue(0. );
    }
    
    /**
     * At the localization of an feature line a over sampling effect can occur
     * due to inaccuracies in the principal curvature implementation. This pipe-
     * like effect can be avoided by a bounded numeric. The global bound will
     * be set based upon the mean edge length of the model. This function will
     * adjust the bounds to reasonable values for this effect on the model.
     */
    private void adjustConstraintSlider() {
        // The average covers the first at most 10000 elements. Interior edges count once per
        // adjacent element.
        int noe=Math.min(10000,m_geom.getNumElements());
        int num=0;
        double totalLength=0;
        
        PdVector tmp=new PdVector(m_geom.getDimOfVertices());
        
        PiVector[] elem=m_geom.getElements();
        PdVector[] vert=m_geom.getVertices();
        for(int i=0;i<noe;i++) {
            int size=elem[i].m_data.length;
            for (int j=0;j<size;j++) {
                tmp.sub(vert[elem[i].m_data[j]],vert[elem[i].m_data[(j+1)%size]]);
                totalLength += tmp.length();
                num++;
            }
        }
        double l=totalLength / num;
        m_averageEdgeLength = l;
        // Range 0..10 edge lengths, default one edge length.
        m_cuSth_epsilon.setBounds(0,10*l,l*.2,l);
        m_cuSth_epsilon.setValue(l);
    }
    
    /**
     * This method filters the feature lines previously extracted in
     * #extractFeatureLines. Both methods have been split to allow modification
     * of the parameters after the extraction of the lines has been done. To get
     * the extracted feature lines, run #extractFeatureLines first.
     */
    protected void filterFeatureLines() {
        double curvLocalThres=m_filter_curvLocal.getValue();
        double curvIntThres = m_filter_curvIntegral.getValue();
        int maxNum=m_filter_curvLocal_maxNum;
        
        PiVector[] elements=m_geom.getElements();
        PdVector[] vertices=m_geom.getVertices();
        
        boolean[][] bIsFiltered = new boolean[2][];
        int[] npDispFL = new int[2];
        
        PdVector v1 = new PdVector(3);
        PdVector v2= new PdVector(3);
        
        for(int k=0 ; k<2 ; k++) {
            if(!((m_mode==2 && k==0) || (m_mode==1 && k==1))) {
                int np=m_polygons[k].length;
                bIsFiltered[k]=new boolean[np];
                for(int i=0;i<np;i++) {
                    int nv=m_polygons[k][i].getSize();
                    int num=0;
                    double curvInt=0;
                    double l2=0;

                    // v2 starts at the first vertex so that v1 holds the previous position in the
                    // loop.
                    int vert=m_polygons[k][i].m_data[0];
                    int[] elem=elements[m_elements[k].m_data[vert]].m_data;
                    v2.blend(m_bary[k][vert].m_data[0],vertices[elem[0]],
                             m_bary[k][vert].m_data[1],vertices[elem[1]],
                             m_bary[k][vert].m_data[2],vertices[elem[2]]);

                    int j=0;
                    for (j=0;j<nv-1;j++) {
                        double curvLocal;
                        
                        vert=m_polygons[k][i].m_data[j];
                        elem=elements[m_elements[k].m_data[vert]].m_data;
                        curvLocal = Math.abs(m_bary[k][vert].m_data[0]*m_pcVal[k].m_data[elem[0]]+
                                            m_bary[k][vert].m_data[1]*m_pcVal[k].m_data[elem[1]]+
                                            m_bary[k][vert].m_data[2]*m_pcVal[k].m_data[elem[2]]);
                        if(curvLocal>curvLocalThres) {
                            num++;
                        }
                        
                        vert=m_polygons[k][i].m_data[j+1];
                        elem=elements[m_elements[k].m_data[vert]].m_data;
                        v1.copyArray(v2);
                        double l1=l2;
                        v2.blend(m_bary[k][vert].m_data[0],vertices[elem[0]],
                                 m_bary[k][vert].m_data[1],vertices[elem[1]],
                                 m_bary[k][vert].m_data[2],vertices[elem[2]]);
                        v1.sub(v2);
                        l2=v1.length();

                        l1 += l2;
                        // Each vertex is weighted by the lengths of its two adjacent segments, and
                        // the sum is halved below, giving a trapezoid rule. Segments of length 1
                        // and 2 with curvature 1 everywhere give (1+3+2)/2=3, the total length.
                        curvInt += curvLocal*l1;
                    }

                    // After the loop j is nv-1, so this adds the last vertex with only its final
                    // segment. A single-vertex line adds 0.
                    vert=m_polygons[k][i].m_data[j];
                    elem=elements[m_elements[k].m_data[vert]].m_data;
                    double curvLocal = Math.abs(m_bary[k][vert].m_data[0]*m_pcVal[k].m_data[elem[0]]+
                                       m_bary[k][vert].m_data[1]*m_pcVal[k].m_data[elem[1]]+
                                       m_bary[k][vert].m_data[2]*m_pcVal[k].m_data[elem[2]]);
                    if(curvLocal>curvLocalThres) {
                        num++;
                    }
                    curvInt += curvLocal*l2;
                    curvInt *= 0.5;
                    
                    // A polyline is shown only if more than maxNum of its vertices exceed the
                    // local threshold and its curvature integral exceeds the integral threshold. A
                    // true flag means it is kept.
                    if(num>maxNum && curvInt>curvIntThres) {
                        bIsFiltered[k][i]=true;
                        npDispFL[k]++;
                    }
                }
            
            }
        }
        if (m_b_offsets_flag) {
            buildOffsetCurves(bIsFiltered,npDispFL);
        } else {
            buildFeatureLines(bIsFiltered,npDispFL);
        }
    }
    
    /**
     * Adds the filtered polygons to #m_dispFL to get afterwards shown into the
     * display.
     * @param bIsFiltered The flags if a polygon is filtered or not.
     * @param npDispFL The number of polygons which will be added based on the
     * flags. It must correspond to the number of filtered flags.
     */
    private void buildFeatureLines(boolean[][] bIsFiltered, int[] npDispFL) {
        PdVector[] vertices = m_geom.getVertices();
        PiVector[] elements = m_geom.getElements();
        for(int k=0 ; k<2 ; k++) {
            if(!((m_mode==2 && k==0) || (m_mode==1 && k==1))) {
                int nv=m_elements[k].m_data.length;
                // Positions are rebuilt from m_bary and m_elements, so earlier offsets or removals
                // on the display set do not carry over.
                m_dispFL[k].setNumVertices(nv);
                PdVector[] polyVert=m_dispFL[k].getVertices();
                int i=0;
                for (i=0;i<nv;i++) {
                    int j=m_elements[k].m_data[i];
                    polyVert[i].blend(
                    m_bary[k][i].m_data[0],vertices[elements[j].m_data[0]],
                    m_bary[k][i].m_data[1],vertices[elements[j].m_data[1]],
                    m_bary[k][i].m_data[2],vertices[elements[j].m_data[2]]);
                }
                
                // npDispFL[k] must equal the number of true flags, otherwise poly[j] runs past the
                // end or leaves extra polygons.
                m_dispFL[k].setNumPolygons(npDispFL[k]);
                PiVector[] poly=m_dispFL[k].getPolygons();
                int np=m_polygons[k].length;
                int j=0;
                for(i=0;i<np;i++) {
                    if(bIsFiltered[k][i]) {
                        poly[j].setSize(m_polygons[k][i].getSize());
                        poly[j].copyArray(m_polygons[k][i]);
                        j++;
                    }
                }
                
                // Drops the vertices of rejected polylines and renumbers the display set only.
                m_dispFL[k].removeUnusedVertices();
            }
        }
    }

    /**
     * This function builds offset curves of the filtered feature lines. Each
     * feature line is moved once along its normal direction and once along the
     * opposite normal direction, giving two offset curves per line.<br/>
     * If #m_b_offsets_useCurvature is set, the offset distance is scaled by a
     * curvature based function along the feature line.
     * @param bIsFiltered The flags if a polygon is filtered or not.
     * @param npDispFL The number of polygons which will be added based on the
     * flags. It must correspond to the number of filtered flags.
     */
    private void buildOffsetCurves(boolean[][] bIsFiltered, int[] npDispFL) {
        double dist = m_offsets_distance.getValue();
        // A zero distance shows the unshifted lines instead.
        if (dist==0) { // compute normal curves
            buildFeatureLines(bIsFiltered,npDispFL);
            return;
        }
        
        PgPolygonOnElementSet polyES = new PgPolygonOnElementSet(m_geom);
        PiVector normalsElements=new PiVector();
        PdVector distVec=new PdVector();
        
        PdVector[] vertices=m_geom.getVertices();
        PiVector[] elements=m_geom.getElements();
     
        PdVector orthoCurvFunc = new PdVector();
        PdVector gaps = new PdVector();
        
        int dim = m_geom.getDimOfVertices();
        PdVector edge=new PdVector(dim);
        PdVector point=new PdVector(dim);
        
        PgPolygonOnElementSet orthoGeod=new PgPolygonOnElementSet(m_geom);
        
        
        for (int k=0;k<2;k++) {
            if(!((m_mode==2 && k==0) || (m_mode==1 && k==1))) {
                int np=m_polygons[k].length;
                int nv=m_elements[k].m_data.length;
                // The display set holds two copies of every line vertex. Index v is the offset
                // along +normal and index v+nv is the offset along -normal. Vertices of rejected
                // polylines stay unset and are removed at the end.
                m_dispFL[k].setNumVertices(2*nv);
                PdVector[] polyVert=m_dispFL[k].getVertices();
                int i=0;
                for (i=0;i<np;i++) {
                    
                    if(!bIsFiltered[k][i]) {
                        continue;
                    }
                    
                    nv=m_polygons[k][i].m_data.length;
                    normalsElements.setSize(nv);
                    PdBaryDir[] normals=new PdBaryDir[nv];
                    int j=0;
                    for (j=0;j<nv;j++) {
                        normals[j]=new PdBaryDir(3);
                    }
                    distVec.setSize(nv);
                    
                    polyES.setNumVertices(nv); // Set the numver of vertices of the polygon to be moved
                    PiVector pES_elements=polyES.getVertexElemInd();            
                    PdBary[] pES_bary=polyES.getVertexBary();

                    // Copy the polygon and store it as polyES object. Store also
                    // the normal direction on that location. Thus we can modify
                    // polyES afterwards and get the original position.
                    for (j=0; j < nv ; j++) {
                        // Requires m_lineNormals and m_lineNormalsElements to hold an entry for
                        // every line vertex of direction k.
                        int actVert=m_polygons[k][i].m_data[j];
                        pES_elements.m_data[j]=m_elements[k].m_data[actVert];
                        for (int m=0;m<3;m++) {
                            pES_bary[j].m_data[m]=m_bary[k][actVert].m_data[m];
                            normals[j].m_data[m]=m_lineNormals[k][actVert].m_data[m];
                        }
                        normalsElements.m_data[j]=m_lineNormalsElements[k].m_data[actVert];
                    }
                    if (m_b_offsets_useCurvature) {
                        // compute the curvature based on a local normal direction
                        orthoCurvFunc.setSize(nv);
                        for (j=0 ; j < nv ; j++) {
                            orthoCurvFunc.m_data[j] = 
                                computeOrthCurvGrad(pES_bary[j],pES_elements.m_data[j],
                                                    2.0*m_averageEdgeLength,k,orthoGeod,normals[j]);
                        }
                        // compute the edge length along the polygon
                        gaps.setSize(nv-1);
                        j=0;
                        
                        edge.blend(pES_bary[j].m_data[0],vertices[elements[pES_elements.m_data[j]].m_data[0]],
                                   pES_bary[j].m_data[1],vertices[elements[pES_elements.m_data[j]].m_data[1]],
                                   pES_bary[j].m_data[2],vertices[elements[pES_elements.m_data[j]].m_data[2]]);
                        for (j=1 ; j < nv ; j++) {
                            point.blend(pES_bary[j].m_data[0],vertices[elements[pES_elements.m_data[j]].m_data[0]],
                                       pES_bary[j].m_data[1],vertices[elements[pES_elements.m_data[j]].m_data[1]],
                                       pES_bary[j].m_data[2],vertices[elements[pES_elements.m_data[j]].m_data[2]]);

                            edge.sub(point);
                            gaps.m_data[j-1] = edge.length();
                            edge.copyArray(point);
                        }
                        // smoothFunction clamps the gaps in place, so len below uses the clamped
                        // lengths.
                        smoothFunction(gaps,orthoCurvFunc);
                        // The smoothed values are replaced by a linear ramp along arc length, from
                        // the mean of the first half (av0) to the mean of the second half (av1).
                        // With gaps 1,1,2 (len 4), vertex 1 gets (1*av1+3*av0)/4.
                        double av0=0;
                        int n = nv/2;
                        for (j=0 ; j<n ; j++) {
                            av0 += orthoCurvFunc.m_data[j];
                        }
                        av0 /= n;

                        double av1=0;
                        for (j=n ; j<nv ; j++) {
                            av1 += orthoCurvFunc.m_data[j];
                        }
                        av1 /= (nv-n);
                        
                        double len=0;
                        
                        for (j=0 ; j<nv-1 ; j++) {
                            len += gaps.m_data[j];
                        }
                        double lenInv=1/len;
                        double l=0;
                        
                        orthoCurvFunc.m_data[0]=av0;
                        for (j=1 ; j < nv ; j++) {
                            l += gaps.m_data[j-1];
                            orthoCurvFunc.m_data[j]=(l*av1+(len-l)*av0)*lenInv;
                        }
                        for (j=0 ; j < nv ; j++) {
                            // The offset is |ramp|*dist; without curvature every vertex moves by
                            // dist.
                            distVec.m_data[j] = Math.abs(orthoCurvFunc.m_data[j])*dist;
                        }
                    } else {
                        distVec.setConstant(dist);
                    }
                    
                    // Move polyES object along the normal direction and compute the distance
                    // of each step based on distVec.
                    PwBary.translatePolygonOnElementSet(polyES,normals,normalsElements,distVec);

                    for (j=0; j < nv ; j++) {
                        int actElem=pES_elements.m_data[j];
                        int actVert=m_polygons[k][i].m_data[j];
                        polyVert[actVert].blend(
                            pES_bary[j].m_data[0],vertices[elements[actElem].m_data[0]],
                            pES_bary[j].m_data[1],vertices[elements[actElem].m_data[1]],
                            pES_bary[j].m_data[2],vertices[elements[actElem].m_data[2]]);
                    }
                    
                    // polyES was moved by the translation, so it is reset from the stored line
                    // before the opposite offset is computed.
                    for (j=0; j < nv ; j++) {
                        int actVert=m_polygons[k][i].m_data[j];
                        pES_elements.m_data[j]=m_elements[k].m_data[actVert];
                        for (int m=0;m<3;m++) {
                            pES_bary[j].m_data[m]=m_bary[k][actVert].m_data[m];
                            normals[j].m_data[m]=-m_lineNormals[k][actVert].m_data[m];
                        }
                        normalsElements.m_data[j]=m_lineNormalsElements[k].m_data[actVert];
                    }
                    
                    if (m_b_offsets_useCurvature) {
                        // compute the curvature based on a local normal direction
                        orthoCurvFunc.setSize(nv);
                        for (j=0 ; j < nv ; j++) {
                            orthoCurvFunc.m_data[j] = 
                                computeOrthCurvGrad(pES_bary[j],pES_elements.m_data[j],
                                                    2.0*m_averageEdgeLength,k,orthoGeod,normals[j]);
                        }
                        gaps.setSize(nv-1);
                        j=0;
                        
                        edge.blend(pES_bary[j].m_data[0],vertices[elements[pES_elements.m_data[j]].m_data[0]],
                                   pES_bary[j].m_data[1],vertices[elements[pES_elements.m_data[j]].m_data[1]],
                                   pES_bary[j].m_data[2],vertices[elements[pES_elements.m_data[j]].m_data[2]]);
                        for (j=1 ; j < nv ; j++) {
                            point.blend(pES_bary[j].m_data[0],vertices[elements[pES_elements.m_data[j]].m_data[0]],
                                       pES_bary[j].m_data[1],vertices[elements[pES_elements.m_data[j]].m_data[1]],
                                       pES_bary[j].m_data[2],vertices[elements[pES_elements.m_data[j]].m_data[2]]);

                            edge.sub(point);
                            gaps.m_data[j-1] = edge.length();
                            edge.copyArray(point);
                        }
                        smoothFunction(gaps,orthoCurvFunc);
                        double av0=0;
                        int n = nv/2;
                        for (j=0 ; j<n ; j++) {
                            av0 += orthoCurvFunc.m_data[j];
                        }
                        av0 /= n;

                        double av1=0;
                        for (j=n ; j<nv ; j++) {
                            av1 += orthoCurvFunc.m_data[j];
                        }
                        av1 /= (nv-n);
                        
                        double len=0;
                        
                        for (j=0 ; j<nv-1 ; j++) {
                            len += gaps.m_data[j];
                        }
                        double lenInv=1/len;
                        double l=0;
                        
                        orthoCurvFunc.m_data[0]=av0;
                        for (j=1 ; j < nv ; j++) {
                            l += gaps.m_data[j-1];
                            orthoCurvFunc.m_data[j]=(l*av1+(len-l)*av0)*lenInv;
                        }
                        for (j=0 ; j < nv ; j++) {
                            distVec.m_data[j] = Math.abs(orthoCurvFunc.m_data[j])*dist;
                        }
                    } else {
                        distVec.setConstant(dist);
                    }
                    
                    // Move polyES object along the normal direction and compute the distance
                    // of each step based on distVec.
                    PwBary.translatePolygonOnElementSet(polyES,normals,normalsElements,distVec);
                    
                    // Store the translated vertices behind the vertices of the first offset.
                    int m = m_elements[k].m_data.length;
                    for (j=0; j < nv ; j++) {
                        int actElem=pES_elements.m_data[j];
                        int actVert=m_polygons[k][i].m_data[j]+m;
                        polyVert[actVert].blend(
                            pES_bary[j].m_data[0],vertices[elements[actElem].m_data[0]],
                            pES_bary[j].m_data[1],vertices[elements[actElem].m_data[1]],
                            pES_bary[j].m_data[2],vertices[elements[actElem].m_data[2]]);
                    }
                }
                
                // Two polygons per kept line: the first block uses the original indices and the
                // second block uses them shifted by nv.
                m_dispFL[k].setNumPolygons(2*npDispFL[k]);
                PiVector[] poly=m_dispFL[k].getPolygons();
                np=m_polygons[k].length;
                int j=0;
                for(i=0;i<np;i++) {
                    if(bIsFiltered[k][i]) {
                        poly[j].setSize(m_polygons[k][i].getSize());
                        poly[j].copyArray(m_polygons[k][i]);
                        j++;
                    }
                }
                nv=m_elements[k].m_data.length;
                for(i=0;i<np;i++) {
                    if(bIsFiltered[k][i]) {
                        poly[j].setSize(m_polygons[k][i].getSize());
                        for (int m=0;m<m_polygons[k][i].m_data.length;m++) {
                            poly[j].m_data[m]=m_polygons[k][i].m_data[m]+nv;
                        }
                        j++;
                    }
                }
                
                m_dispFL[k].removeUnusedVertices();
            }
        }
    }
    
    /**
     * Computes the ratio of distance and curvature change along an orthogonal
     * geodesic. The geodesic starts at @initPos and runs along @orthoDir for the
     * length @h. Along the geodesic the principal curvature @k is followed as
     * long as it keeps increasing or decreasing.<br/>
     * The result is the geodesic distance covered divided by the difference
     * between the last and the initial curvature value.
     * @param initPos The position at which the geodesic is launched.
     * @param initElem The element of the initial position.
     * @param h The length of the geodesic.
     * @param k The type of curvature which should be used.
     * @param orthoGeod The orthogonal geodesic.
     * @param orthoDir The direction of the orthogonal geodesic.
     * @return The rating.
     */
    private double computeOrthCurvGrad(PdBary initPos, int initElem, double h, int k, PgPolygonOnElementSet
            orthoGeod, PdBaryDir orthoDir) {
        // Works on a scaled copy so the caller's direction keeps its length. initPos is changed,
        // since its element index is overwritten.
        PdBaryDir stretchedDir = (PdBaryDir)orthoDir.clone();
        
        stretchedDir.multScalar(h);
        initPos.m_elementInd=initElem;
        // The solver is built once for the geometry of the first orthoGeod passed in and reused on
        // later calls.
        if (m_exp==null) {
            m_exp=new PnStraightestGeodesic(orthoGeod.getGeometry(),false);
            m_exp.setAccuracy(PnStraightestGeodesic.BARYEPS);
        }
        m_exp.eval(initPos,stretchedDir,orthoGeod,stretchedDir);
        
        double[] pc=m_pcVal[k].m_data;
        PiVector[] elements=m_geom.getElements();
        PdVector[] vertices=m_geom.getVertices();
        
        PiVector geodElem=orthoGeod.getVertexElemInd();
        PdBary[] geodBary=orthoGeod.getVertexBary();
        
        int dim = m_geom.getDimOfVertices();
        PdVector point=new PdVector(dim);
        PdVector edge=new PdVector(dim);
        
        int e[]=elements[initElem].m_data;
        double[] b=initPos.m_data;
        edge.blend(b[0],vertices[e[0]],b[1],vertices[e[1]],b[2],vertices[e[2]]);
        double k0=pc[e[0]]*b[0]+pc[e[1]]*b[1]+pc[e[2]]*b[2];
        int nv=orthoGeod.getNumVertices();
        
        // Reads geodesic vertex 1, so the geodesic must have at least two vertices. The first step
        // fixes whether curvature is treated as increasing.
        e=elements[geodElem.m_data[1]].m_data;
        b=geodBary[1].m_data;
        point.blend(b[0],vertices[e[0]],b[1],vertices[e[1]],b[2],vertices[e[2]]);
        edge.sub(point);
        double dist=edge.length();
        edge.copyArray(point);
        double k1=pc[e[0]]*b[0]+pc[e[1]]*b[1]+pc[e[2]]*b[2];
        
        boolean increasing=k1>k0;
        double kprev=k0;
        int i;
        // The vertex at which the loop condition first fails is already included in dist and k1.
        for (i=2;i<nv && (k1 >= kprev) == increasing;i++) {
            e=elements[geodElem.m_data[i]].m_data;
            b=geodBary[i].m_data;
            
            kprev=k1;
            k1=pc[e[0]]*b[0]+pc[e[1]]*b[1]+pc[e[2]]*b[2];
            
            point.blend(b[0],vertices[e[0]],b[1],vertices[e[1]],b[2],vertices[e[2]]);
            edge.sub(point);
            dist+=edge.length();
            edge.copyArray(point);
        }
        
        // Equal start and end curvature makes this a division by zero, which gives an infinite or
        // NaN double.
        return dist/(k1-k0);
    }
    
    /** Buffer variable; has to be checked before usage and may need to be realloced. */
    private PdVector[] m_tmpApproxSpline;
    /**
     * This function smoothes the values @func smooth while regarding the distance between
     * the vertices @gaps.
     * @param gaps The distance between an i-th and (i+1)-th entry of the array @func.
     * There are n-1 entries meaning there is by definition one less gap then
     * entries in @func.
     * @param func Function of height value.
     * @return The smoothed function.
     */
    private PdVector smoothFunction(PdVector gaps, PdVector func) {
        if (m_tmpApproxSpline==null) {
            // Eight scratch vectors, created once and reused by every call.
            m_tmpApproxSpline=PdVector.realloc(null,8,0);
        }
        PdVector[] v = m_tmpApproxSpline;
        
        for (int i=0 ; i < gaps.m_data.length ; i++ ) {
            // Gaps are clamped in the caller's vector to at least 1e-5, so coincident vertices do
            // not produce zero spacing.
            if (gaps.m_data[i] < 1e-5) {
                gaps.m_data[i] = 1e-5;
            }
        }
        // Uses at most one more entry than there are gaps.
        int nv = Math.min( gaps.m_data.length+1, func.m_data.length );
        func = PnFunctionSmoother.approxCubicSpline(nv,func,gaps,false,0.99,null,
                v[0],v[1],v[2],v[3],v[4],v[5],v[6],v[7]);        
        return func;
    }
    
    /**
     * Removes all feature lines whose diameter is smaller than three times the
     * constraint and writes the vertices of the remaining polygons back into
     * the polygon sets.
     */
    protected void smoothFeatureLines() {
        double constraint = m_cuSth_epsilon.getValue();
        int dim=m_dispFL[0].getDimOfVertices();
        PgPolygon polygon = new PgPolygon(dim);
        
        boolean bDebug=false;
        
        // Find out the maximal number of vertices
        int maxVert=0;
        int k=0;
        for(k=0;k<2;k++) {
            if ((m_mode==2 && k==0) || (m_mode==1 && k==1)) {
                continue;
            }
            
            int np=m_dispFL[k].getNumPolygons();
            PiVector[] polys=m_dispFL[k].getPolygons();
            for (int i=0;i<np;i++) {
                int nv=polys[i].m_data.length;

                if(nv>maxVert) {
                    maxVert=nv;
                }
            }
        }
        polygon.setNumVertices(maxVert);
        
        for (k=0;k<2;k++) {
            if ((m_mode==2 && k==0) || (m_mode==1 && k==1)) {
                continue;
            }
            
            PdVector[] vertPolySet=m_dispFL[k].getVertices();
            int np=m_dispFL[k].getNumPolygons();
            
            int maxNumVertPolySet=m_dispFL[k].getMaxNumVertices();
            int numVertPolySet=m_dispFL[k].getNumVertices();
            
            PiVector[] polys=m_dispFL[k].getPolygons();
            
            for (int i=0;i<np;i++) {
                // Tag 2 is cleared first, so only this pass decides which polygons are removed.
                polys[i].clearTag(2);
                int nv=polys[i].getSize();
                polygon.setNumVertices(nv);
                PdVector[] vertOfPolygon = polygon.getVertices();

                // A polyline counts as closed when its first and last indices coincide.
                polygon.setClosed(polys[i].m_data[0] == polys[i].m_data[nv-1]);
                int j=0;
                for (j=0;j<nv;j++) {
                    for (int m=0;m<dim;m++) {
                        vertOfPolygon[j].m_data[m]=vertPolySet[polys[i].m_data[j]].m_data[m];
                    }
                }


                // Polylines smaller than three times the constraint are tagged and later removed.
                // A constraint of 0.02 removes those with a diameter below 0.06.
                if(polygon.getDiameter()<3.*constraint) {
                    polys[i].setTag(2);
                    continue;
                }
                
                if (bDebug) {
                    m_display.addGeometry((PgGeometry)polygon.clone());
                }
                
                int nvPolygon = polygon.getNumVertices();
                vertOfPolygon = polygon.getVertices();
                
                // If the vertex count shrank, the first indices are reused and the polygon is
                // truncated.
                if(nvPolygon<=nv) {
                    // use original vertex indices
                    polys[i].setSize(nvPolygon);
                    for (j=0;j<nvPolygon;j++) {
                        for (int m=0;m<dim;m++) {
                            vertPolySet[polys[i].m_data[j]].m_data[m]=vertOfPolygon[j].m_data[m];
                        }
                    }
                } else {
                    // use original first vertices
                    for (j=0;j<nv;j++) {
                        for (int m=0;m<dim;m++) {
                            vertPolySet[polys[i].m_data[j]].m_data[m]=vertOfPolygon[j].m_data[m];
                        }
                    }
                    
                    // Extra vertices are appended at the end of the set, after its capacity is
                    // doubled if too small.
                    int vertDiff=nvPolygon-nv;
                    if(maxNumVertPolySet-numVertPolySet<vertDiff) {
                        maxNumVertPolySet*=2;
                        m_dispFL[k].setNumVertices(maxNumVertPolySet);
                    }
                    int ind=numVertPolySet;
                    numVertPolySet += vertDiff;
                    m_dispFL[k].setNumVertices(numVertPolySet);
                    vertPolySet=m_dispFL[k].getVertices();
                    
                    polys[i].setSize(nvPolygon);
                    
                    for (j=nv;j<nvPolygon;j++) {
                        polys[i].m_data[j]=ind;
                        for (int m=0;m<dim;m++) {
                            vertPolySet[ind].m_data[m]=vertOfPolygon[j].m_data[m];
                        }
                        ind++;
                    }
                }
                m_dispFL[k].setClosed(i,polygon.isClosed());
            }
            
            // Polygons go first so that their now unreferenced vertices are removed next.
            m_dispFL[k].removeMarkedPolygons();
            m_dispFL[k].removeUnusedVertices();
        }
    }
    
    /**
     * The data of the computation (source object, extremalities, featurelines) will be saved on the disk.
     * The first two items will be written in a combined \texttt{.ply}-file, while the feature lines will be
     * written as polygon sets into multiple files. <br/>
     * All needed information are based on the given workshop and will be written into the location in
     * #m_saveFileBaseName (shown as workshop property).
     */
    protected void saveToDiscAsPolygons() {
        try (FileWriter writer = new FileWriter( m_saveFileBaseName )) {
            PgPlyLoader loader = new PgPlyLoader();
            PgJvxSrc[] src=new PgJvxSrc[1];
            src[0]=m_geom.getJvx();
            // Any exception from the .ply write is caught and ignored; the polygon files below are
            // written regardless.
            loader.write(writer,src,m_extremalities,m_pcVal,m_pcDir);
        } catch(Exception e) {
            
        }
        
        // Suffixes follow the index: 0 red, 1 blue.
        PgPolyLoader.writePgPolygonSetAsMultipleFiles(
            m_dispFL[0], m_saveFileBaseName+"_red"
        );
        PgPolyLoader.writePgPolygonSetAsMultipleFiles(
            m_dispFL[1], m_saveFileBaseName+"_blue"
        );        
    }
    
    // interface Runnable methods
    /** Whether this thread is running. */
    protected boolean m_bRunning = false;
    /** Whether this thread is in a stopped state. */
    protected boolean m_bStopped = true;
    /** Gets the running state of the thread.
     * @return Is true if the thread is running.
     */
    public boolean isRunning()
    {
        return m_bRunning;
    }
    
    /** Gets the stopped state of the thread.
     * @return Is true if the thread is stopped.
     */
    public boolean isStopped()
    {
        return m_bStopped;
    }

    /** Starts the thread if it is stopped and not running.
     */
    public void start()
    {
        // A new thread starts only when none is running and the previous run has finished.
        if(m_bStopped && m_bRunning == false) {
            m_bRunning = true;
            m_thread = new Thread(this,"JavaView: Shape Approximation");
            m_thread.setPriority(Thread.NORM_PRIORITY);
            m_thread.start();
            PsDebug.notify("Thread started");
        }
    }
    
    /** Marks the thread as no longer running and releases it.
     * The thread can be restarted with start().
     */
    public void stop()
    {
        if(m_bRunning) {
            m_bRunning = false;
            m_thread=null;
            PsDebug.notify("Thread stopped");
        }
    }

    /**
     * Realize the thread.
     */
    public void run()
    {
        m_bStopped = false;
        // Order matters: extraction reads the smoothed extremalities, and filtering reads the
        // extracted lines.
        smoothExtremalities();
        extractFeatureLines();
        filterFeatureLines();
        updateOrAddFeatureLines();
        stop();
        m_bStopped = true;
        // this matches no workshop control, so the event goes to super.update.
        update(this);
    }
    
    /**
     * Cleans up and coarsens all polygon sets in the display.
     * @param disp The display with the polygons.
     * @param numSteps The number of smoothing steps.
     * @param spatialConstraint The maximal allowed global distance between a
     * polygon and its smoothed version.
     * @param stepFactor The size of each step along the tangent direction.
     * Measured as multiple of the shift distance.
     * @param numCoarsenSteps The number of Chaikin's coarsening schemes for a
     * polygon separately. This value will be applied on each polygon itself.
     * @param identifyEPS The maximal distance to identify two vertices of one
     * polygon set with this distance. Please note that if this value is too large,
     * multiple polygons will be erased.
     */
    public static void smoothPolygonsInDisplay(PvDisplay disp, int numSteps,
            double spatialConstraint, double stepFactor, int numCoarsenSteps,
            double identifyEPS) {
        
        PgGeometryIf[] geom = disp.getGeometries();
        PgPolygon poly = new PgPolygon(3);
        for (int i=0, nog=geom.length ; i < nog ; i++) {
            // only polygon sets
            if(!(geom[i] instanceof PgPolygonSet) ) {
                continue;
            }
            // Only modify the old memory
            PgPolygonSet polySet = (PgPolygonSet)geom[i];
            
            // Identify vertices to avoid duplicates
            PuCleanMesh.identifyVertices(polySet,identifyEPS);
            // re-organize the polygon set to make it more efficient
            PwCleanMesh.joinPolygons(polySet);
            // coarsen the faces with Chaikin's algorithm
            for (int j=0 ; j < numCoarsenSteps ; j++) {
                // Coarsening is applied only while the set has more than 50 vertices.
                if (polySet.getNumVertices()>50) { // if many vertices exists
                    PwRefinePolygon.coarsenChaikin(polySet);
                }
            }
            // save the jvx description of the polygon set
            PgJvxSrc jvx = polySet.getJvx();

            // copy jvx description in the processed polygon
            poly.setJvx(jvx);
          
            int nov=poly.getNumVertices();
            // Coordinates are written back only when the processed polygon has more than two
            // vertices.
            if(nov>2) { // save something in
                nov=poly.getNumVertices();
                PdVector[] vertOld=polySet.getVertices();
                PdVector[] vertNew=poly.getVertices();
                for (int j=0;j<nov;j++) {
                    for (int k=0;k<3;k++) {
                        vertOld[j].m_data[k]=vertNew[j].m_data[k];
                    }
                }
            }
        }
    }
    
    /**
     * Does an octant test on the model. The curvature is either computed onto
     * the largest (0) or to the smallest (1) one. After the octant test computed
     * for this curvature type the information will be visualized.
     * In addition, the number of triangles which passed the test is returned.
     * @param geom The triangulated model.
     * @param curv The curvature which should be used. Can be either (0) and (1).
     * @return The number of triangles which passed the test.
     */
    public static int octantTest(PgElementSet geom, int curv ) {
        int nov=geom.getNumVertices();
        PdMatrix[] shape=PdMatrix.realloc(null,nov,3,3);
        PdVector[] pcValues=PdVector.realloc(null,2,nov);
        PdVector[][] pcVector=new PdVector[2][];
        pcVector[0]=PdVector.realloc(null,nov,3);
        pcVector[1]=PdVector.realloc(null,nov,3);

        PwCurvature.getPrincipalCurvatures(geom,shape,pcValues,pcVector);
        
        int noe=geom.getNumElements();
        PiVector[] elem=geom.getElements();
        int cnt=0;
        for (int i=0;i<noe;i++) {
            elem[i].setTag(1);
            PdVector a=pcVector[curv][elem[i].m_data[0]];
            PdVector b=pcVector[curv][elem[i].m_data[1]];
            PdVector c=pcVector[curv][elem[i].m_data[2]];
            // Directions b and c are flipped to agree with a. This changes the local direction
            // arrays, so vertices shared with later triangles keep the flip.
            if (PdVector.dot(a,b)<0) {
                b.multScalar(-1);
            }
            if (PdVector.dot(a,c)<0) {
                c.multScalar(-1);
            }
            // Triangles passing the test lose tag 1 and are counted; failing ones keep tag 1.
            if (PdVector.dot(b,c)>0) {
                elem[i].clearTag(1);
                cnt++;
            }
        }
        
        return cnt;
    }
    
    /**
     * Colorizes all vertices of a triangulated model @geom which have a specific
     * tag and sets this to @color.
     * @param geom The geometry which should be used.
     * @param color The color of the tagged vertices.
     */
    public static void colorSelected(PgElementSet geom, Color color) {
        PdVector[] vert=geom.getVertices();
        
        int nov=geom.getNumVertices();
        for (int i=0;i<nov;i++) {
            // Only vertices carrying tag 1 are coloured; the others keep their colour.
            if(vert[i].hasTag(1)) {
                geom.setVertexColor(i,color);
            }
        }
    }
    
}
    
//=============================================================================
