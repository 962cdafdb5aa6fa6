/*
 * Builds the regular-map project: it creates the tile, tube, skeleton, 4-gon, point and line
 * geometries, hands them to several tool objects, and routes update events between those tools and
 * the display. The constructor calls initFunctions to allocate and wire everything; start then
 * sets up the display, runs the map computation, registers the geometries and fires update(this).
 * In update, events are matched by object identity: each tool branch gives its tool the current
 * regular map and target geometries, and most branches end in update(m_display), which calls
 * updateView. The flags stored by setVisible choose between the 2D, 3D and I-target paths, and the
 * PuBoolean check boxes then choose which geometry within that path is shown and selected.
 */
package belbeLix.apps;

import belbeLix.functions.PgGon;
import belbeLix.functions.PuRMaps;
import belbeLix.grid.PwPutGrid;
import belbeLix.info.Pt4gGon;
import belbeLix.info.PtColors;
import belbeLix.info.PtRegmap;
import belbeLix.info.PtShapeModelling;
import belbeLix.info.PtShowLines;
import belbeLix.inputApps.PjExplicitInput;
import belbeLix.vecmath.PuHyperboloid;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.geom.PuCleanMesh;
import jv.number.PuBoolean;
import jv.project.PjProject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Project RegularMap.
 */
public class PjRegsmoother  extends PjProject {
    protected PuRMaps  m_srcMap,m_trgMap;
    /**
     * Element sets with vertex dimension 3. initFunctions hands five of them to
     * m_pjRegmap.setGeometries, and start registers m_symM_S2D, m_symM_S3D, m_3DqtubeTarget,
     * m_ITargetQtube and m_uniCover with the display.
     */
    protected PgElementSet m_symM_S2D, m_symM_S3D, m_2DqtubeTarget,  m_3DqtubeTarget, m_3Dtubify,m_ITargetQtube,
            m_hyperTube,m_uniCover;
    /**
     * Line sets drawn by m_pjShowLines; when a set's check box is on and the genus exceeds 1,
     * updateView maps its vertices onto the Poincaré disk.
     */
    protected PgPolygonSet m_NO;
    protected PgPolygonSet m_OM;
    protected PgPolygonSet m_MN;
    protected PgPolygon m_uCircle;
    protected PgPolygonSet m_skeleton;
    /**
     * Point sets shown as vertex markers; vertexProperties gives every vertex size 2 and gives
     * each set its own colour.
     */
    protected PgPointSet m_N,m_M,m_O;
    /**
     * m_4gGonComp is the gon passed to m_pj4gGon as its geometry; m_4gGon and m_4gGonL receive
     * copies of it in updateView, so the displayed gons can be refined and mapped without changing
     * it.
     */
    protected PgGon     m_4gGonComp, m_4gGonL, m_4gGon;
    protected PtRegmap m_pjRegmap;
    protected PtShowLines m_pjShowLines;
    protected PtShapeModelling m_pjShapeMod;
    protected Pt4gGon m_pj4gGon;
    protected PtColors m_pjColors;
    protected PjExplicitInput m_pjInput;
    /**
     * setVisible writes the first three flags; update tests m_bShow3D before m_bShow2D, while
     * updateView tests the planar case first. When m_bInput is set, the colour and line tools read
     * the regular map from m_pjInput instead of m_pjRegmap.
     */
    protected boolean m_bShow2D, m_bShow3D, m_bShowIHyper,m_bInput;
    /**
     * Check boxes created unchecked in initFunctions with this project as parent; the tools
     * receive these same objects, so a state change made through a tool is seen here at the next
     * updateView.
     */
    protected PuBoolean     m_bShow3DTube, m_bSkeleton, m_bShow3DTile,m_bShow4gGon,m_bUniCover;
    /**
     * One check box per point set and per line set; update passes them to the shape tool in the
     * order M, N, O, NO, OM, MN.
     */
    protected PuBoolean m_bM,m_bN,m_bO,m_bNO,m_bOM,m_bMN;
	/** initialisations
	 */
	public PjRegsmoother(){
		super ("Regular Map");
		// Allocates and wires every geometry and tool; start and update use these fields without
		// null checks.
		initFunctions();

		// For a subclass this check fails, so init is not called from this constructor.
		if (getClass() == PjRegsmoother.class)
			init();
	}
	public void start(){
       // Background, size and camera distance are set before compute; in the 3D view the camera
       // distance stays in force, because updateView fits the display only in the planar and
       // I-target modes.
       initDisplay();
       compute();
       getDisplay().showDepthcue(false);
       // Each geometry is added to the display once, here; later methods only change its
       // visibility and selection.
       addGeometry(m_symM_S3D);
       addGeometry(m_symM_S2D);
       addGeometry(m_3DqtubeTarget);
       addGeometry(m_uCircle);
       addGeometry(m_skeleton);
       addGeometry(m_4gGon);
       addGeometry(m_4gGonL);
       addGeometry(m_uniCover);
       addGeometry(m_ITargetQtube);
       addGeometry(m_N);
       addGeometry(m_M);
       addGeometry(m_O);
       addGeometry(m_NO);
       addGeometry(m_MN);
       addGeometry(m_OM);
       // Runs the whole chain: the colours, then the shape modelling or the lines and 4-gon
       // depending on the mode, and finally the display refresh that calls updateView.
       update(this);
       super.start();

    }
    /** react on update events.
     */
   public boolean update( Object event){
     // This branch does not return, so the event falls through the remaining identity checks and
     // reaches super.update.
     if (event == this) {
            m_pjColors.hasColor(true);
            // Recursive call that takes the m_pjColors branch below, which picks the regular map
            // and the target geometry for colouring.
            update(m_pjColors);
            // When neither the 3D nor the 2D flag is set, as in the I-target view, only the
            // colours and the display are refreshed.
            if( m_bShow3D) update(m_pjShapeMod);
            else if( m_bShow2D) {
                update(m_pjShowLines); update(m_pj4gGon);    
            }
            update(m_display);
        }

       // A new regular map invalidates the colouring, so both colour flags are cleared before the
       // colour tool is updated.
       if(event == m_pjRegmap) {
            m_pjColors.hasColor(false);
            m_pjColors.isColorSet(false);
            // With the skeleton box checked, the shape tool is told it has no skeleton; the
            // m_pjShapeMod branch then calls initSkeleton.
            if(m_bSkeleton.getState()) {
                    m_pjShapeMod.hasSkeleton(false);
            }
            update(m_pjColors);
             if( m_bShow3D) update(m_pjShapeMod);
             else if( m_bShow2D) {
                update(m_pjShowLines); update(m_pj4gGon);
             }
            return true;
        }
       // Gives the shape tool the current map, a fresh skeleton and the six point and line boxes,
       // then refreshes the colours and the lines; the lines branch ends in the display refresh.
       if(event == m_pjShapeMod) {
                m_pjShapeMod.setRegularMap(m_pjRegmap.getRegularMap());
                m_pjShapeMod.initSkeleton();
                m_pjShapeMod.setBooleanPointOrLine(new PuBoolean[]{m_bM,m_bN,m_bO,m_bNO,m_bOM,m_bMN});
                m_pjColors.isColorSet(true);
                update(m_pjColors);
                update(m_pjShowLines);
                return true;
         }

       if( event == m_pjColors) {
            if(m_bInput) {
                m_pjColors.setRegularMap(m_pjInput.getRegularMap());
            }
            else {
                m_pjColors.setRegularMap(m_pjRegmap.getRegularMap());
            }
            setGeometryToColor( m_bShow2D, m_bShow3D,  m_bShowIHyper, false);
            // This calls the colour tool's own update, not this project's update, so control does
            // not loop back into this branch.
            m_pjColors.update(m_pjColors);
            return true;
        }

       if(event == m_pj4gGon) {
            m_pj4gGon.setRegularMap(m_pjRegmap.getRegularMap());
            // The computed gon and the three display gons are passed again on each event before
            // the tool updates itself, and then the display is refreshed.
            m_pj4gGon.setGeometry(m_4gGonComp);
            m_pj4gGon.setDisplayGeometries(m_4gGon,m_4gGonL,m_uniCover);
            m_pj4gGon.update(m_pj4gGon);
            update(m_display);
            return true;
        }

       if( event == m_pjShowLines) {
            if(m_bInput){
            m_pjShowLines.setRegularMap(m_pjInput.getRegularMap());
            }
            else {
                m_pjShowLines.setRegularMap(m_pjRegmap.getRegularMap());
            }
            // Point and line sets are handed over again each time, so the tool always writes into
            // the geometries registered in start.
            m_pjShowLines.setGeometriesPoint(m_M,m_N,m_O);
            m_pjShowLines.setGeometriesLine(m_NO,m_OM,m_MN);
            m_pjShowLines.update(m_pjShowLines);
            update(m_display);
            return true;
        }
      if( event == m_display){
          // updateView is called only from here, with the stored mode flags and bHyp always false.
          updateView(m_bShow2D, m_bShow3D, m_bShowIHyper, false);
          return true;
      }


       // Events not handled above, including this project itself after its branch, go on to
       // PjProject.
       return super.update( event);

    }
   /**Set which geometries are colored.
    * @param bPlanar if 2D tile is computed;
    * @param b3D if 3D tile is computed;
    * @param bFtube if 2D qtube is computed;
    * @param bHyp if hyperboloid tile is computed;
    */
    public void setGeometryToColor(boolean bPlanar, boolean b3D, boolean bFtube, boolean bHyp){
        // In the 2D view the universal cover is coloured only when its box is checked and the
        // genus value of m_pjRegmap exceeds 1; with genus 1, m_symM_S2D is coloured even when the
        // box is checked.
        if( bPlanar) {
            if(m_bUniCover.getState() && m_pjRegmap.m_genus.getValue()>1)
            m_pjColors.setGeometry(  m_uniCover);
            else m_pjColors.setGeometry(  m_symM_S2D);
        }
        else if( b3D) {
            // In the I-target view neither branch applies, so the colour tool keeps whatever
            // geometry it had before.
            m_pjColors.setGeometry( m_symM_S3D);
        }

   }
    /**Update view
     * @param bPlanar if 2D tile is computed;
     * @param b3D if 3D tile is computed;
     * @param bFtube if 2D qtube is computed;
     * @param bHyp if hyperboloid tile is computed;
     */
    public void updateView(boolean bPlanar, boolean b3D, boolean bFtube, boolean bHyp){
        // Visibility is set from the stored fields rather than the parameters; update passes those
        // same values in.
        setVisibleGeometry(m_bShow2D, m_bShow3D, m_bShowIHyper, false);
        vertexProperties();
        lineProperties();
        if( bPlanar) {
            m_symM_S2D.showEdges( false);

            // For genus above 1, the tile's vertices are converted in place from the hyperboloid
            // to the Poincaré disk, and every element normal is set to (1,0,0).
            if(m_pjRegmap.getRegularMap().getGenus()>1) {
                PuHyperboloid.hyperboloidToPoincare(m_symM_S2D.getVertices());
                for(int i=0; i< m_symM_S2D.getNumElements(); i++)
                    m_symM_S2D.setElementNormal (i,new PdVector(1,0,0));
                // Camera 3 is used for the disk; camera 1 is used for genus 0 or 1.
                m_display.selectCamera(3);
                }
             else if(m_pjRegmap.m_genus.getValue()<= 1) {
                  m_display.selectCamera(1);
             }
            if(m_bShow4gGon.getState()){
                // Both display gons are overwritten from m_4gGonComp on every call, so any earlier
                // refinement and mapping of them is discarded.
                m_4gGon.copy(m_4gGonComp);
                m_4gGonL.copy(m_4gGonComp);
                if(m_pjRegmap.getRegularMap().getGenus()>1) {
                    // Only the arrow gon is refined; the label gon keeps the original vertices.
                    PwPutGrid.refinePolygonSetHalf(m_4gGon,8);
                    PuHyperboloid.hyperboloidToPoincare(m_4gGonL.getVertices());
                    PuHyperboloid.hyperboloidToPoincare(m_4gGon.getVertices());
                }
                // The loop bound is the label gon's vertex count, so only that many vertices of
                // m_4gGon are set to size 0.
                for(int i=0;i<m_4gGonL.getNumVertices(); i++){
                    m_4gGonL.setVertexSize(i,2);
                    m_4gGon.setVertexSize(i,0);
                }
                m_4gGonL.showVertexSizes(true);m_4gGonL.showEdgeLabels(true);
                m_4gGonL.setGlobalPolygonSize(0);
                m_4gGonL.showVertexColors(true);
                m_4gGon.showPolygonEndArrow(true);
                m_4gGon.showVertices(false);
                m_4gGon.setGlobalPolygonSize(1.5);
                // A later selection in this block overrides this one: when the universal cover is
                // shown, it is selected last.
                selectGeometry(m_4gGonL);
            }
            else selectGeometry(m_symM_S2D);


            // Uses the same test that makes the cover visible in setVisibleGeometry, so the cover
            // is mapped only when it is shown.
            if(m_bUniCover.getState() && m_pjRegmap.getRegularMap().getGenus()>1) {
               PuHyperboloid.hyperboloidToPoincare(m_uniCover.getVertices());
               m_uniCover.showEdges(false);m_uniCover.showVertices(false);
               selectGeometry( m_uniCover);
           }
            // Each point or line set is mapped only when its box is checked, which is also what
            // makes it visible, and only when the genus exceeds 1.
            if(m_bM.getState() && m_pjRegmap.getRegularMap().getGenus()>1) {
               PuHyperboloid.hyperboloidToPoincare( m_M.getVertices());
           }
            if(m_bN.getState() && m_pjRegmap.getRegularMap().getGenus()>1) {
               PuHyperboloid.hyperboloidToPoincare( m_N.getVertices());
           }
            if(m_bO.getState() && m_pjRegmap.getRegularMap().getGenus()>1) {
               PuHyperboloid.hyperboloidToPoincare( m_O.getVertices());
           }
           if(m_bNO.getState() && m_pjRegmap.getRegularMap().getGenus()>1) {
           PuHyperboloid.hyperboloidToPoincare( m_NO.getVertices());
           }
           if(m_bOM.getState() && m_pjRegmap.getRegularMap().getGenus()>1) {
           PuHyperboloid.hyperboloidToPoincare(m_OM.getVertices());
           }
           if(m_bMN.getState() && m_pjRegmap.getRegularMap().getGenus()>1) {
           PuHyperboloid.hyperboloidToPoincare( m_MN.getVertices());
           }

          m_display.setEnabled3DLook( false);

        }
        else if( b3D) {
            m_display.selectCamera(0);
            // The tube replaces the tile only when its box is on and the genus exceeds 1;
            // otherwise the symmetric tile is shown even with the tube box checked.
            if( m_bShow3DTube.getState()&& m_pjRegmap.getRegularMap().getGenus()>1) {
                m_3DqtubeTarget.showEdges( false);
                m_3DqtubeTarget.showSmoothLighting( true);
                m_3DqtubeTarget.makeElementNormals();
                if (!m_bSkeleton.getState())
                    selectGeometry( m_3DqtubeTarget);
                // With the skeleton box checked, the surface is made transparent (0.3 for the
                // tube) and the skeleton is selected instead of the surface.
                if (m_bSkeleton.getState()) {
                    m_3DqtubeTarget.setTransparency(0.3);
                    m_3DqtubeTarget.showTransparency(true);
                    selectGeometry( m_skeleton);
                }
                else m_3DqtubeTarget.showTransparency(false);
            }
            else  {
                //Show symmetric tile
                    m_symM_S3D.showEdges( false);
                    m_symM_S3D.showElementColors(true);
                    if(m_pjRegmap.getRegularMap().getGenus()< 2) {
                        // For genus 0 or 1, vertices closer together than 0.01 are merged before
                        // vertex normals are built, so smooth lighting carries across shared
                        // vertices.
                        PuCleanMesh.identifyVertices( m_symM_S3D, 0.01);
                        m_symM_S3D.makeVertexNormals();
                    }
                    m_symM_S3D.showSmoothLighting( true);
                    if (!m_bSkeleton.getState())
                    selectGeometry( m_symM_S3D);
                    if (m_bSkeleton.getState()) {
                        m_symM_S3D.showTransparency(true);
                        selectGeometry( m_skeleton);
                    }
                    else  m_symM_S3D.showTransparency(false);

                  
                }

             // The 3D look is enabled only when at least one of the M, N and O boxes is checked;
             // line boxes alone leave it off.
             if(!m_bM.getState()&& !m_bN.getState()&& !m_bO.getState()) m_display.setEnabled3DLook(false);
            else {
                m_display.setEnabled3DLook(true);
            }
        }
        else if( bFtube) {
            m_ITargetQtube.showEdges(false);
            // Handled like the planar tile: disk coordinates, one normal (1,0,0) per element and
            // camera 3, or camera 1 for genus 0 or 1.
            if(m_pjRegmap.getRegularMap().getGenus()>1) {
                PuHyperboloid.hyperboloidToPoincare(m_ITargetQtube.getVertices());
                for(int i=0; i< m_ITargetQtube.getNumElements(); i++)
                    m_ITargetQtube.setElementNormal (i,new PdVector(1,0,0));
                m_display.selectCamera(3);
            }
            else {
                m_display.selectCamera(1);
            }
            selectGeometry(m_ITargetQtube);

        }

      // Every geometry is updated whether it is visible or not, so the property changes made above
      // reach the display.
      m_symM_S2D.update(m_symM_S2D); m_symM_S3D.update(m_symM_S3D); m_3DqtubeTarget.update(m_3DqtubeTarget);
      m_uCircle.update(m_uCircle); m_skeleton.update(m_skeleton); m_4gGonL.update(m_4gGonL);
      m_4gGon.update(m_4gGon); m_uniCover.update(m_uniCover); m_ITargetQtube.update(m_ITargetQtube);
      m_M.update(m_M); m_N.update(m_N); m_O.update(m_O); m_MN.update(m_MN); m_NO.update(m_NO);
      m_OM.update(m_OM);
     // Fitting is skipped in 3D, which keeps the camera distance set in initDisplay.
     if( bPlanar || bFtube) m_display.fit();
      
     m_display.update( m_display);

    }
    /** Decide which geometry is visible.
     * @param bPlanar show 2D tile;
     * @param b3D show 3D tile;
     * @param bFtube show Qtube target tile;
     * @param bHyp show Hyperboloid tile.
     */
    public void setVisibleGeometry(boolean bPlanar, boolean b3D, boolean bFtube, boolean bHyp){
        //first set 2D/3D tile, points, lines and I target by the given flags
        m_symM_S2D.setVisible( bPlanar);
        // Later assignments in this method override earlier ones, so the order of the steps
        // decides the final visibility; for example, a checked tube at genus 2 hides the
        // m_symM_S3D that is made visible here.
        m_symM_S3D.setVisible( b3D);
        m_M.setVisible(m_bM.getState());
        m_N.setVisible(m_bN.getState());
        m_O.setVisible(m_bO.getState());
        m_MN.setVisible(m_bMN.getState());
        m_NO.setVisible(m_bNO.getState());
        m_OM.setVisible(m_bOM.getState());
      
        m_ITargetQtube.setVisible(bFtube);
        if( m_bShow3DTube.getState()&& m_pjRegmap.getRegularMap().getGenus() >1) {
            m_symM_S3D.setVisible( false);
            m_3DqtubeTarget.setVisible( true);
        }
        else m_3DqtubeTarget.setVisible( false);
        
        if( bPlanar){
            //open gons only for 2D tile
            m_4gGonL.setVisible(m_bShow4gGon.getState());m_4gGon.setVisible(m_bShow4gGon.getState());
            // The unit circle is shown only for genus above 1, where the tile is drawn in the
            // Poincaré disk.
            if(m_pjRegmap.getRegularMap().getGenus() >1)   m_uCircle.setVisible(bPlanar); else m_uCircle.setVisible(false);
            if( m_bUniCover.getState()&& m_pjRegmap.getRegularMap().getGenus() >1) {
                m_uniCover.setVisible(true);m_symM_S2D.setVisible(false);
            }
            else m_uniCover.setVisible(false);
                m_3DqtubeTarget.setVisible( false);
                // The 2D view hides every 3D geometry, undoing the tube choice made above.
                m_symM_S3D.setVisible( false);m_skeleton.setVisible( false);
           
        }
        else if( bFtube) {
           if(m_pjRegmap.getRegularMap().getGenus() >1) m_uCircle.setVisible( bFtube); else  m_uCircle.setVisible(false);
             m_4gGonL.setVisible(false); m_4gGon.setVisible(false); m_uniCover.setVisible(false);m_skeleton.setVisible(false);
        }
        else  {  m_uCircle.setVisible(false); m_4gGonL.setVisible(false); m_4gGon.setVisible(false); m_uniCover.setVisible(false);m_skeleton.setVisible( m_bSkeleton.getState());}
        // Final override: when neither the 3D tile box nor the tube box is checked, both 3D
        // surfaces are hidden whatever the mode flags say.
        if(!m_bShow3DTile.getState()&& !m_bShow3DTube.getState()) {
            m_3DqtubeTarget.setVisible( false);m_symM_S3D.setVisible(false);
        }

   }
    /** Set vertex properties as size and color.
     */
    public void vertexProperties(){
        // Each loop runs over the vertices present at this call; an empty set gets only its colour
        // and size display flag.
        for (int i=0; i<m_M.getNumVertices(); i++){
            m_M.setVertexSize(i,2);
        }
        m_M.setGlobalVertexColor(Color.LIGHT_GRAY);
        m_M.showVertexSizes(true);
        for (int i=0; i<m_N.getNumVertices(); i++){
            m_N.setVertexSize(i,2);
        }
        m_N.setGlobalVertexColor(Color.GREEN);
        m_N.showVertexSizes(true);
        for (int i=0; i<m_O.getNumVertices(); i++){
            m_O.setVertexSize(i,2);
        }
        m_O.setGlobalVertexColor(Color.ORANGE);
        m_O.showVertexSizes(true);

    }
    /** Set Line properties as size and color.
     */
    public void lineProperties(){
      // Vertices are hidden, so each line set is drawn as polygons of width 0.4 in its own shade
      // of grey.
      m_NO.showVertices(false);m_NO.setGlobalPolygonColor(Color.black);m_NO.setGlobalPolygonSize(0.4);

      m_OM.showVertices(false);m_OM.setGlobalPolygonColor(Color.gray);m_OM.setGlobalPolygonSize(0.4);

      m_MN.showVertices(false);m_MN.setGlobalPolygonColor(Color.darkGray);m_MN.setGlobalPolygonSize(0.4);
    }
    /** Set background color, size and camera distance of the display.
     */
    public void initDisplay(){
       m_display.setBackgroundColor(Color.white);
       m_display.setSizeWithinFrame(800, 600);
       // The distance 2.1205 is kept in the 3D view, since fit is not called there.
       m_display.getCamera().setDist(2.1205);
       m_display.update(m_display);
   }
   /** initialize Geometies and functions
    */
   public void initFunctions(){
   	m_symM_S2D = new PgElementSet(3);m_symM_S3D = new PgElementSet(3);
     m_2DqtubeTarget = new PgElementSet(3);m_3DqtubeTarget = new PgElementSet(3);
     m_3Dtubify = new PgElementSet(3);  m_uCircle = new PgPolygon(); m_ITargetQtube = new PgElementSet(3);
     m_hyperTube = new PgElementSet(3); m_uniCover = new PgElementSet(3);
     m_skeleton = new  PgPolygonSet(3); m_NO = new PgPolygonSet(3); m_OM = new PgPolygonSet(3);
     m_MN = new PgPolygonSet(3);
     m_4gGon = new PgGon(); m_4gGonL = new PgGon();m_4gGonComp = new PgGon();
      m_N = new PgPointSet();m_M = new PgPointSet();m_O = new PgPointSet();
     // Each check box starts unchecked, with a blank label and this project as its parent.
     m_bShow3DTube = new PuBoolean( " ", this, false); m_bSkeleton = new PuBoolean( " ", this, false);
     m_bShow3DTile = new PuBoolean( " ", this, false);
     m_bShow4gGon = new PuBoolean( " ", this, false);
     m_bUniCover = new PuBoolean( " ", this, false);
     m_bM = new PuBoolean( " ", this, false);
     m_bN= new PuBoolean( " ", this, false);
     m_bO= new PuBoolean( " ", this, false);
     m_bMN = new PuBoolean( " ", this, false);
     m_bNO = new PuBoolean( " ", this, false);
     m_bOM= new PuBoolean( " ", this, false);
     m_pjRegmap = new PtRegmap();
     m_pjInput = new PjExplicitInput();
     m_pjShowLines =  new PtShowLines();
     m_pjShapeMod = new PtShapeModelling();
     m_pj4gGon =  new Pt4gGon();
     m_pjColors = new PtColors();
     m_pjRegmap.setGeometries( m_symM_S2D, m_symM_S3D, m_ITargetQtube, m_3DqtubeTarget,m_skeleton);
     m_pjRegmap.setParent(this);
     // The line tool receives the boxes in the order M, N, O, MN, NO, OM.
     m_pjShowLines.setBooleans(m_bM,m_bN,m_bO,m_bMN,m_bNO,m_bOM);
     m_pjShowLines.setGeometriesPoint( m_M, m_N, m_O);
     m_pjShowLines.setParent(this);
     // The shape tool receives the tube, tile and skeleton boxes and shares m_skeleton with the
     // regular-map tool.
     m_pjShapeMod.setParent(this);m_pjShapeMod.setBooleans(m_bShow3DTube,m_bShow3DTile,m_bSkeleton);m_pjShapeMod.setSkeleton(m_skeleton);
     m_pjColors.setParent(this);
     // The colour tool starts with the regular map's object; the m_pjColors branch of update
     // replaces it on each colour event.
     m_pjColors.setRegularMap(m_pjRegmap.getRegularMap());
     m_pj4gGon.setParent(this);
     m_pj4gGon.setGeometry(m_4gGonComp);
     m_pj4gGon.setDisplayGeometries(m_4gGon, m_4gGonL, m_uniCover);
     m_pj4gGon.setBooleans(m_bUniCover,m_bShow4gGon);
     m_symM_S2D.setName("2D Tile"); m_symM_S3D.setName ("3D Tile");
     m_2DqtubeTarget.setName("2D target"); m_3DqtubeTarget.setName("3D target");
     m_3Dtubify.setName("3D tubify"); m_uCircle.setName("unitCircle");
     m_ITargetQtube.setName("I target");m_hyperTube.setName("Hyper Tube");
     m_uniCover.setName("UniCover");m_skeleton.setName( "Skeleton");
     m_NO.setName("NO"); m_OM.setName("OM");m_MN.setName("MN");
     m_4gGon.setName( "4-gon"); m_4gGonL.setName( "Label");
     m_M.setName("M");m_N.setName("N");m_O.setName("O");m_MN.setName("MN");m_NO.setName("NO");m_OM.setName("OM");
    // The unit circle is built once here, so it already exists when start adds it to the display.
    makeUnitCircle();
   }
   /**
    *  Run the regular map computation.
    */
  public boolean compute(){
   // Delegates the whole computation to the regular-map tool and always reports success.
   m_pjRegmap.compute();

       return true;
   }
    /** Initialisation of the project.
     */
    public void init(){
           super.init();

    }
    /** Set which views are shown.
     * @param bPlanar show 2D tile
     * @param b3D show 3D tile
     * @param bFtube show Qtube target tile
     * @param bHyp show Hyperboloid tile
     */
    public void setVisible(boolean bPlanar, boolean b3D, boolean bFtube, boolean bHyp){
        // Stores the mode for later update and updateView calls; bHyp goes only to the regular-map
        // and input tools, and the line tool gets only the planar and 3D flags.
        m_bShow2D = bPlanar; m_bShow3D = b3D;  m_bShowIHyper = bFtube;
        m_pjRegmap.setVisible( bPlanar, b3D, bFtube, bHyp);
        m_pjInput.setVisible(bPlanar, b3D, bFtube, bHyp);
        m_pjShowLines.setView(bPlanar, b3D);
    }
    /**
     *  Construct gon of unit circle.
     *
     */
    public void makeUnitCircle()  {
    	// There are 500 vertices at angles 2πi/499 for i from 0 to 499, each with first coordinate
    	// 0; i=499 gives 2π, so the last vertex lies on the first, at (0, 1, 0).
    	m_uCircle.setNumVertices( 500);
    	PiVector p = new PiVector( 501);
    	for( int i=0; i<500; i++) {
    		double t = 2.* i*Math.PI/499.;
    		m_uCircle.setVertex( i, 0, Math.cos( t), Math.sin( t));
    		p.m_data[i] = i;
    	}
        p.m_data[200] = 0;
	m_uCircle.showVertices( false);
    	// The polygon is closed and drawn with light grey edges and no vertex markers.
    	m_uCircle.setClosed( true);
        m_uCircle.setGlobalEdgeColor( Color.LIGHT_GRAY);
        
    }
   
}
