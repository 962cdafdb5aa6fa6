/*
 * Extends a tetrahedral mesh so it can display the parameterization data held in m_data: the frame
 * field, the covering's matching and singularities, a tetra spanning tree, patches, textures or
 * basis functions, constrained vertices and the boundary. Each toggle or controller change arrives
 * in update, which runs updateVisualizations. That method asks each show method to compare the
 * requested state with its cached state and a dirty flag. When something changed, the show method
 * removes the old helper geometry from every registered display and adds a rebuilt one. saveCache
 * and loadCache carry the matching and the frame field through named, invisible vector fields on
 * the mesh, so both must use the same names and the same encoding.
 */
package sysaRix;

import sysaRix.covering.PgCovering3D;
import sysaRix.covering.PgFrameField3D;
import sysaRix.covering.PgParamBoundary3D;
import sysaRix.covering.PgTextureMapOnCovering3D;
import sysaRix.covering.PnCovering3D;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgTetraSet;
import jv.geom.PgVectorField;
import jv.number.PuBoolean;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvDisplay;

import jvx.volume.PwTex2Cubes;

/** 
 * PgParamGeom3D adds geometries for display of data
 * and a class for data storage.
 * 
 * The cache methods store results as vector fields
 * on the geometry and restore them from there.
 */
public class PgParamGeom3D extends PgTetraSet {
    
    // ======================================================= 
    // Data
               
    public PnParamData3D m_data;
    
    // ======================================================= 
    // Displayables 
    
    protected PuBoolean m_showField;
    /**
     * Last applied visibility of the field; showField compares the requested state with it so it
     * can skip rebuilds that would change nothing.
     */
    private boolean m_isShowingField;
    /**
     * Dirty flag that makes showField rebuild even when visibility is unchanged; showField resets
     * it.
     */
    protected boolean m_updateField;
    /**
     * The three vector fields currently attached to this mesh for display, or null when none are
     * attached.
     */
    private PgVectorField[] m_fieldGeom;
    
    protected PuBoolean m_showMatching;
    private boolean m_isShowingMatching;
    
    protected PuBoolean m_showSingularities;
    private boolean m_isShowingSingularities;
    
    /**
     * Dirty flag shared by showMatching and showSingularities; the first of them to run with it
     * set also clears it.
     */
    protected boolean m_updateCovering;
    private PgElementSet m_matchingGeom;
    private PgPolygonSet m_singularitiesGeom;
       
    protected PuBoolean m_showTetraTree;
    private boolean m_isShowingTetraTree;
    protected boolean m_updateTetraTree;
    private PgPointSet m_tetraTreeGeom;
    
    /**
     * Dirty flag that makes showPatches rebuild the patch geometry even when the toggle is
     * unchanged.
     */
    protected boolean m_updatePatches;
    protected PuBoolean m_showPatches;
    private boolean m_isShowingPatches;
    private PgElementSet m_patchGeom;
    
    /**
     * Dirty flag that makes showTextures rebuild; it is needed for inputs outside that method's
     * own change test, such as the outer planes and the mode set by showParameterization.
     */
    protected boolean m_updateTextures;
    protected PgElementSet m_textureGeom;
    protected PuBoolean m_showTextures;
    private boolean m_isShowingTextures;
    protected PuBoolean m_showOuterPlanes;
    /**
     * When true, the Textures toggle shows the basis function chosen by m_showBasisInd instead of
     * the parameterization.
     */
    protected boolean m_showBasis;
    protected PuInteger m_showBasisInd;
    /**
     * Mode and basis index of the texture geometry last built; they are compared with the
     * requested values to detect a change.
     */
    private boolean m_isShowingBasis;
    private int m_isShowingBasisInd;
    
    protected boolean m_updateConstrainedVertices;
    protected PuBoolean m_showConstrainedVertices;
    private boolean m_isShowingConstrainedVertices;
    
    /**
     * Boundary geometry currently added to the displays, or null.
     */
    private PgElementSet m_boundaryGeom;
    protected boolean m_updateBoundary;
    protected PuBoolean m_showBoundary;
    private boolean m_isShowingBoundary;

    // ======================================================= 
    // Controllers 
    
    protected PuDouble m_postScale;
    /**
     * Post scale used for the texture geometry last built; a differing m_postScale value triggers
     * a rebuild.
     */
    private double m_usedPostScale;
    
    public PuBoolean m_textureAsGrid;
    public PuDouble m_textureIsoValue;
    /**
     * Grid mode and iso value used for the last texture geometry; they take part in the same
     * change test.
     */
    private boolean m_usedTextureAsGrid;
    private double m_usedTextureIsoValue;
        
    // ------------------------------------------------------- 
    
    /** 
     * Switches the texture display between the parameterization and the basis functions.
     * @param show if the parameterization is to be displayed
     */
    public void showParameterization(boolean show) {
            m_showBasis= !show;
            // Only marks the textures as dirty; the display changes on the next
            // updateVisualizations run, for example through update(this).
            m_updateTextures= true;
    }

    public PgParamGeom3D() {
        // The data object is built with a reference to this mesh.
        m_data= new PnParamData3D(this);
        
        // Each controller gets this geometry as its parent, so its changes come back as the event
        // argument of update.
        m_showField= new PuBoolean("Field", this, false);
        m_showMatching= new PuBoolean("Matching", this, (false));
        m_showSingularities= new PuBoolean("Singularities", this, false);
        m_showTetraTree= new PuBoolean("Tetra Spanning Tree", this, false);
        m_showPatches= new PuBoolean("Patches", this, (false));
        m_showTextures= new PuBoolean("Textures", this, false);
        m_showBasisInd= new PuInteger("Basis Ind", this);
        m_showConstrainedVertices= new PuBoolean("Constrained Vertices", this, false);
        m_showBoundary= new PuBoolean("Boundary", this, false);
        m_showOuterPlanes= new PuBoolean("Show textures at boundary", this, (true));
        
        m_textureAsGrid= new PuBoolean("Texture as Grid", this, true);
        m_textureIsoValue= new PuDouble("Texture iso value", this);
        m_postScale= new PuDouble("Postscale", this);
        
        // init runs here only for the exact class; for subclasses this constructor does not call
        // it.
        if (getClass() == PgParamGeom3D.class)
            init();
    }
    
    public void init() {
        super.init();
        m_showField.init();
        m_showMatching.init();
        m_showSingularities.init();
        m_showTetraTree.init();
        m_showPatches.init();
        m_showTextures.init();
        m_showConstrainedVertices.init();
        m_showBoundary.init();        
        // The basis index range starts at 0..1; showTextures later resets it to 0..(number of
        // basis functions − 1).
        m_showBasisInd.setDefBounds(0, 1, 1, 1);
        m_showBasisInd.setDefValue(0);
        m_showBasisInd.init();
        
        m_textureAsGrid.init();
        // The iso value ranges from −1 to 1 in steps of .1, with default 0.
        m_textureIsoValue.setDefBounds(-1,1,.1,.1);
        m_textureIsoValue.setDefValue(0);
        m_textureIsoValue.init();
        // The post scale ranges from 0 to 8 with default 1; a value of 1 leaves texture
        // coordinates unscaled.
        m_postScale.setDefBounds(0,8,1,1);
        m_postScale.setDefValue(1);
        m_postScale.init();
    }
    
    // ------------------------------------------------------- 
    
    public boolean update(Object event) {
        // A null event goes straight to the superclass without refreshing any visualization.
        if (event == null)
            return super.update(null);    
        else if (event == m_showField) {
            // updateVisualizations returns true only when the field or the constrained vertices
            // changed the mesh itself. Then update(this) propagates the change and re-enters
            // updateVisualizations, which now finds every state already applied.
            if (updateVisualizations())
                update(PgParamGeom3D.this);    
            return true;
        }
        else if (event == m_showMatching) {
            if (updateVisualizations())
                update(PgParamGeom3D.this);
            return true;
        }
        else if (event == m_showSingularities) {
            if (updateVisualizations())
                update(PgParamGeom3D.this);
            return true;
        }
        else if (event == m_showTetraTree) {
            if (updateVisualizations())
                update(PgParamGeom3D.this);
            return true;
        }
        else if (event == m_showPatches) {
            if (updateVisualizations())
                update(PgParamGeom3D.this);
            return true;
        }
        else if (event == m_showTextures || event == m_postScale 
                || event == m_showBasisInd || event==m_showConstrainedVertices) {
            // A change of the basis index always propagates, even when updateVisualizations
            // reports no mesh change.
            if (updateVisualizations() || event == m_showBasisInd)
                update(PgParamGeom3D.this);
            return true;
        }
        else if (event == m_showBoundary) {
            if (updateVisualizations())
                update(PgParamGeom3D.this);
            return true;
        } else if (event == m_textureAsGrid || event == m_textureIsoValue) {
            // The iso value only matters for iso surfaces, so its control is disabled while
            // textures are drawn as a grid.
            m_textureIsoValue.setEnabled(! m_textureAsGrid.getState());
            if (updateVisualizations())
                update(PgParamGeom3D.this);
            return true;
        } else if (event == m_showOuterPlanes) {
            // showTextures does not include the outer planes in its change test, so this dirty
            // flag forces the rebuild.
            m_updateTextures= true;
            if (updateVisualizations())
                update(PgParamGeom3D.this);
            return true;
        } else if (event == this) {
        	// A self update refreshes all visualizations and then lets the superclass propagate;
        	// here the result of updateVisualizations is not used.
        	updateVisualizations();
        	return super.update(this);
        } else return super.update(event);
    }
    
    /** Returns true if there is a panel to configure this geometry. 
     * @param panel the panel identifier
     */
    public boolean isConfigurable( int panel) {
        // Panel id 10 is reported as configurable, in addition to the panels the superclass
        // accepts.
        if (panel == 10)
            return true;
        else if (super.isConfigurable(panel))
            return true;
        else return false;
    }
    
    // -------------------------------------------------------
    
    /** Updates all values and geometries with respect to the current controller values.
     *  @return            true if the field or the constrained vertices
     *                     were changed on this geometry.
     */
    private boolean updateVisualizations() {
        // The field and the constrained vertices alter mesh attributes, while the other
        // visualizations only change display contents, so the two kinds are tracked apart.
        boolean geomChanged= false;
        boolean dispChanged= false;
        
        geomChanged |= showField(m_showField.getState());
        dispChanged |= showMatching(m_showMatching.getState());
        dispChanged |= showSingularities(m_showSingularities.getState());
        dispChanged |= showTetraTree(m_showTetraTree.getState());
        dispChanged |= showPatches(m_showPatches.getState());
        // Parameterization and basis display exclude each other: both need the Textures toggle,
        // and m_showBasis picks which one is shown.
        dispChanged |= showTextures(m_showTextures.getState() && ! m_showBasis, 
        		m_showTextures.getState() && m_showBasis, m_showBasisInd.getValue(), 
        		m_textureAsGrid.getState(), m_textureIsoValue.getValue(), m_showOuterPlanes.getState());
        geomChanged |= showConstrainedVertices(m_showConstrainedVertices.getState());
        dispChanged|= showBoundary(m_showBoundary.getState());

        // The displays are redrawn once, after every helper geometry has been replaced.
        if (dispChanged)
            dispUpdate();
        return geomChanged;
    }
    
    public boolean showField(boolean show) {
        // Nothing to do when visibility is unchanged and no rebuild was requested.
        if (show == m_isShowingField && ! m_updateField)
            return false;    
        m_isShowingField= show;
        m_updateField= false;
        
        // Old fields are detached before new ones are taken from m_data, so a rebuild does not
        // stack duplicates on the mesh.
        if (m_fieldGeom != null) {
            removeVectorField(m_fieldGeom[0]);
            removeVectorField(m_fieldGeom[1]);
            removeVectorField(m_fieldGeom[2]);
            m_fieldGeom= null;
        }
        // When hiding, or when there is no field data, the method still returns true, because old
        // fields may have been removed from the mesh.
        if (show && m_data != null && m_data.m_field != null) {
            m_fieldGeom= new PgVectorField[3];
            for (int i= 0; i < 3; i++) {
                // Each of the three frame directions returned by getField is attached as a vector
                // field of this mesh and made visible.
                m_fieldGeom[i]= m_data.m_field.getField(i);
                addVectorField(m_fieldGeom[i]);
                m_fieldGeom[i].setVisible(true);
            }
            return true;
        }
        return true;
    }
    
    public boolean showMatching(boolean show) {
        // Once past this test, the method returns true even if the builder gives no geometry.
        if (show == m_isShowingMatching && ! m_updateCovering)
            return false;
        m_isShowingMatching= show;
        m_updateCovering= false;
        
        if (m_matchingGeom != null) {
            dispRemove(m_matchingGeom);
            m_matchingGeom= null;
        } 
        if (show && m_data != null && m_data.m_covering != null) {
            // The builder may return null; in that case nothing is added.
            m_matchingGeom= PnCovering3D.makeMatchingGeometry(m_data.m_covering); 
            if (m_matchingGeom != null)
                    dispAdd(m_matchingGeom);
        }
        return true;
    }    
    
    public boolean showSingularities(boolean show) {
        // When both methods run from updateVisualizations, showMatching has already cleared
        // m_updateCovering, so here only a change of this toggle triggers a rebuild.
        if (show == m_isShowingSingularities && ! m_updateCovering)
            return false;
        m_isShowingSingularities= show;
        m_updateCovering= false;
        
        if (m_singularitiesGeom != null) {
            dispRemove(m_singularitiesGeom);
            m_singularitiesGeom= null;
        }
        if (show && m_data != null && m_data.m_covering != null) {
            m_singularitiesGeom= PnCovering3D.makeSingularityGeometry(m_data.m_covering);
            if (m_singularitiesGeom != null)
                dispAdd(m_singularitiesGeom);
        }
        return true;
    }    
    
    public boolean showTetraTree(boolean show) {
        if (show == m_isShowingTetraTree && ! m_updateTetraTree)
            return false;
        m_isShowingTetraTree= show;
        m_updateTetraTree= false;
        
        if (m_tetraTreeGeom != null) {
            dispRemove(m_tetraTreeGeom);
            m_tetraTreeGeom= null;
        }
        if (show && m_data != null && m_data.m_tetraTree != null) {
            // The spanning tree graph is shown as a point set built from the tree.
            m_tetraTreeGeom= m_data.m_tetraTree.getGraphAsPointSet();
            if (m_tetraTreeGeom != null)
                dispAdd(m_tetraTreeGeom);
        }
        return true;
    }
    
    public boolean showPatches(boolean show) {
        // Same pattern as the other show methods: a rebuild happens only on a toggle change or
        // when m_updatePatches is set.
        if ((show == m_isShowingPatches && ! m_updatePatches))
            return false;
        m_isShowingPatches= show;
        m_updatePatches= false;
        
        if (m_patchGeom != null) {
            dispRemove(m_patchGeom);
            m_patchGeom= null;
        }
        
        if (show && m_data != null && m_data.m_patches != null) {    
        	// Patches
        	m_patchGeom= m_data.m_patches == null ? null : m_data.m_patches.getPatchGeometry();
        	if (m_patchGeom != null)
        		dispAdd(m_patchGeom);
        }
        return true;
    }
    
    public boolean showTextures(boolean showTex, boolean showBasis, int basisInd, 
    		boolean textureAsGrid, double textureIsoValue, boolean showOuterPlanes) {  
    	// The basis index bounds follow the texture dimension on every call, even when nothing
    	// else changed. For example, dimension 3 allows indices 0..2, and no textures give 0..0.
    	int numBasis= m_data.m_textures == null ? 0 : m_data.m_textures.getDimension();
    	int maxValue= numBasis == 0 ? 0 : numBasis-1;
    	if (maxValue != m_showBasisInd.getMax()) {
    		m_showBasisInd.setBounds(0, maxValue);
    		// Sending the controller its own update refreshes its panel with the new bounds.
    		m_showBasisInd.update(m_showBasisInd);
    	}
    	// The index control is only switched while basis display is requested.
    	if (m_showBasisInd.isEnabled() != (numBasis > 0) && showBasis)
    		m_showBasisInd.setEnabled((numBasis > 0) && showBasis);
    	
        // The change test covers every input except showOuterPlanes, which relies on
        // m_updateTextures instead.
        if (showTex == m_isShowingTextures && showBasis == m_isShowingBasis && basisInd == m_isShowingBasisInd && ! m_updateTextures
        		&& m_postScale.getValue() == m_usedPostScale && m_usedTextureAsGrid == textureAsGrid
        		&& m_usedTextureIsoValue == textureIsoValue)
            return false;
        // The applied state is recorded before the update(this) calls below. That way the
        // re-entrant updateVisualizations finds no change and does not rebuild a second time.
        m_isShowingTextures= showTex;
        m_isShowingBasis= showBasis;
        m_isShowingBasisInd= basisInd;
        m_updateTextures= false;
        m_usedPostScale= m_postScale.getValue();
        m_usedTextureAsGrid= textureAsGrid;
        m_usedTextureIsoValue= textureIsoValue;
        
        if (m_textureGeom != null) {
            dispRemove(m_textureGeom);
            m_textureGeom= null;
        }
        					
        if (showTex && m_data != null && m_data.m_textures != null) {
            // Holds, for each tetra, four vertex coordinates with three components each; rows are
            // indexed by tetra number.
            PdVector[][] tex= m_data.m_textures.getTextureCoordinates();
            // The post scale multiplies every coordinate and rounds it to an integer; for example,
            // scale 2 turns 1.3 into round(2.6) = 3.
            if (m_usedPostScale != 1) {
                for (int i=0; i < tex.length; i++)
                    for (int j=0; j < 4; j++)
                        for (int k=0; k < 3; k++)
                            tex[i][j].m_data[k]= (int) Math.round(m_usedPostScale*tex[i][j].m_data[k]);
            }
            // Fresh copies of the coordinates become the mesh's tetra textures, while the scaled
            // array itself goes to the cube builder.
            int numT= getNumTetras();
            
            PdVector[][] texD= new PdVector[numT][4];
            for (int t= 0; t < numT; t++)
                for (int i=0; i < 4; i++) {
                    texD[t][i]= new PdVector(3);
                    for (int j=0; j < 3; j++)
                        texD[t][i].m_data[j]= tex[t][i].m_data[j];
                }
            setDimOfTextures(3);
            setTetraTextures(texD);
            // The mesh is updated with its new textures before the helper geometry is built from
            // it.
            update(PgParamGeom3D.this);
            // Grid mode remeshes into cubes, optionally with planes at the boundary; otherwise an
            // iso surface at textureIsoValue is extracted.
            if (textureAsGrid)
            	m_textureGeom= PwTex2Cubes.remesh(this, tex, showOuterPlanes);
            else
            	m_textureGeom= PwTex2Cubes.makeIsoSurface(this, tex, textureIsoValue);
        }
        else if (showBasis && m_data != null && m_data.m_textures != null) {
        	// The same quantization is passed to the coordinate quantizer and to the cube
        	// builders, so their integer grids agree.
        	int quantization= 144;
        	// basisInd is used as given; its valid range comes from the bounds set at the top of
        	// this method.
        	PgTextureMapOnCovering3D tm= m_data.m_textures.getBasisFunction(basisInd);
        	PiVector[][] tex= tm.getQuantizedTextureCoordinates(quantization);
            // Integer coordinates are scaled and rounded back to integers; for example, 144 at
            // scale 0.5 becomes 72.
            if (m_usedPostScale != 1) {
                for (int i=0; i < tex.length; i++)
                    for (int j=0; j < 4; j++)
                        for (int k=0; k < 3; k++)
                            tex[i][j].m_data[k]= (int) Math.round(m_usedPostScale*tex[i][j].m_data[k]);
            }
            int numT= getNumTetras();
            
            PdVector[][] texD= new PdVector[numT][4];
            for (int t= 0; t < numT; t++)
                for (int i=0; i < 4; i++) {
                    texD[t][i]= new PdVector(3);
                    for (int j=0; j < 3; j++)
                        texD[t][i].m_data[j]= tex[t][i].m_data[j];
                }
            setDimOfTextures(3);
            setTetraTextures(texD);
            update(PgParamGeom3D.this);
            if (textureAsGrid) 
            	m_textureGeom= PwTex2Cubes.remesh(this, tex, quantization);
            else
            	m_textureGeom= PwTex2Cubes.makeIsoSurface(this, tex, quantization, textureIsoValue);
        }
        // Else do not show any texture visualization.
        
        if (m_textureGeom != null) {
            // Only one texture geometry is shown at a time, since the previous one was removed
            // above.
            dispAdd(m_textureGeom);
        }
        return true;
    }
    
    public boolean showConstrainedVertices(boolean show) {
        // Rebuilds only when the toggle changed or m_updateConstrainedVertices is set.
        if (show == m_isShowingConstrainedVertices && ! m_updateConstrainedVertices)
            return false;
        m_isShowingConstrainedVertices= show;
        m_updateConstrainedVertices= false;
        
        // Hiding, or missing texture data, turns off vertex display together with vertex colors
        // and sizes.
        if (! show || m_data == null || m_data.m_textures == null) {
        	showVertexColors(false);
        	showVertexSizes(false);
        	showVertices(false);
        	return true;
        }
        else {        	
        	showVertices(true);
        	showVertexColors(true);
            showVertexSizes(true);
            // Each vertex code is read as three flag bits that choose its color.
            PiVector constr= new PiVector();
            int numV= constr.getSize();
            for (int v=0; v < numV; v++) {
            	int r=0, g=0, b=0;
            	// Bit 1 sets red, bit 2 green and bit 4 blue; for example, code 5 gives red plus
            	// blue, which is magenta.
            	if ((constr.m_data[v] & 1) > 0)
            		r= 255;
            	if ((constr.m_data[v] & 2) > 0)
            		g= 255;
            	if ((constr.m_data[v] & 4) > 0)
            		b= 255;
            	setVertexColor(v, new Color(r,g,b));
            	// A vertex with all three bits set is drawn at size 0, any other vertex at size 2.
            	if (r >= 255 && g >= 255 && b >= 255) 
            		setVertexSize(v,0);            	
            	else
            		setVertexSize(v,2);
            }
        	return true;        	
        }
    }
    
    public boolean showBoundary(boolean show) {
        // Rebuilds only when the toggle changed or m_updateBoundary is set.
        if (show == m_isShowingBoundary && ! m_updateBoundary)
            return false;
        m_isShowingBoundary= show;
        m_updateBoundary= false;
                
        if (m_boundaryGeom != null) {
            dispRemove(m_boundaryGeom);
            m_boundaryGeom= null;
        }        
        if (show && m_data != null && m_data.m_boundary != null) {
        	// Boundary
        	m_boundaryGeom= m_data.m_boundary == null ? null : m_data.m_boundary.getBoundaryGeometry();
        	if (m_boundaryGeom != null)
        		dispAdd(m_boundaryGeom);
        }
        return true;
    }
    
    // -------------------------------------------------------
    
    private void dispAdd(PgGeometry geom) {
        // Adds the helper geometry to every display registered in m_displayList, skipping null
        // entries.
        if (geom == null) 
            return;
        int num= (m_displayList == null) ? 0 : m_displayList.size();
        for (int i= 0; i < num; i ++ ) {
            PvDisplay disp= (PvDisplay) m_displayList.get(i);
            if (disp != null)
                disp.addGeometry(geom);
        }
    }
    
    /**
     * Mirrors dispAdd: removes the geometry from every registered display.
     */
    private void dispRemove(PgGeometry geom) {
        if (geom == null) 
            return;
        int num= (m_displayList == null) ? 0 : m_displayList.size();
        for (int i= 0; i < num; i ++ ) {
            PvDisplay disp= (PvDisplay) m_displayList.get(i);
            if (disp != null)
                disp.removeGeometry(geom);
        }
    }
    
    /**
     * Asks each registered display to redraw itself.
     */
    private void dispUpdate() {
        int num= (m_displayList == null) ? 0 : m_displayList.size();
        for (int i= 0; i < num; i ++ ) {
            PvDisplay disp= (PvDisplay) m_displayList.get(i);
            if (disp != null)
                disp.update(disp);
        }
    }
    
    // =====================================================
    
	/** 
	 * Load the cached data from the vector fields of this geometry.
	 *  
	 * The method expects the following vector fields on the geometry:
	 * Field0, Field1, Field2 for the unit coordinate field,
	 * matching for the matching field.
	 * 
	 * It initializes the PgCovering3D attached to this geometry with the matching data,
	 * as well as the PgFrameField3D with the field data. The used vector fields are
	 * removed from the geometry afterwards.
	 * 
	 * @param bndGeom optional boundary geometry whose element colors give the boundary constraints
	 */
	public void loadCache(PgElementSet bndGeom) {
		// Init variables to be filled from vector fields
		PgVectorField[] fields= getVectorFields();
		// Vector fields are found by case-insensitive name, the same names saveCache writes; if a
		// name occurs more than once, the last one wins.
		int numVf= getNumVectorFields();
		PgVectorField field0= null;
		PgVectorField field1= null;
		PgVectorField field2= null;
		PgVectorField mField= null;
		// Search and collect
		for (int i=0; i < numVf; i++) {
			if (fields[i].getName().equalsIgnoreCase("Field"+0))
				field0= fields[i];
			else if (fields[i].getName().equalsIgnoreCase("Field"+1))
				field1= fields[i];
			else if (fields[i].getName().equalsIgnoreCase("Field"+2))
				field2= fields[i];
			else if (fields[i].getName().equalsIgnoreCase("matching"))
				mField= fields[i];
		}
		
		// Set covering if appropriate
		PgCovering3D cov= null;
		// The matching field is used only if it is based on 1 and has four entries per tetra, as
		// saveCache writes it.
		if (mField != null && mField.getBasedOn() == 1 
				&& mField.getDimOfVectors() == 4) {
			int numT= getNumTetras();
			PiVector[][] matchings= new PiVector[numT][4];
			for (int t=0; t < numT; t++) {
				for (int i=0; i < 4; i++) {
					// Negative entries are skipped and leave no matching for that face.
					double m= mField.getVector(t).m_data[i];
					if (m >= 0) {
						PiVector mat= new PiVector(3);
						// Decodes three decimal digits; for example, 123 gives 123/100 = 1, then
						// 123/10 − 10 = 2, then 123 − 100 − 20 = 3.
						mat.m_data[0]= (int) (m / 100.);
						mat.m_data[1]= (int) (m / 10.) - 10 * mat.m_data[0];
						mat.m_data[2]= (int) m - 100 * mat.m_data[0] - 10 * mat.m_data[1]; 
						// A single invalid code discards all matchings: the array is dropped, both
						// loops end, and no covering is set.
						if (PnCovering3D.matchingIsValid(mat) == false) {
							PsDebug.warning("Not a matching: "+mat.toShortString());
							matchings= null;
							t= numT;
							break;
						}
						// Identity matchings are not stored, so their entries stay null.
						if (matchings != null && ! PnCovering3D.matchingIsIdentity(mat)) 
							matchings[t][i]= mat;				
					}
				}				
			}
			if (matchings != null) {
				cov= new PgCovering3D(this);
				cov.setMatching(matchings);
				cov.updateBranchpaths(); 
				m_data.setCovering(cov);
			}
			// Remove matching vector field
			removeVectorField(mField);
		}

		// Set Field if appropriate
		if (field0 != null && field1 != null && field2 != null) {
			// When the matching field gave no covering, a fresh covering is built for the frame
			// field alone; this one is not set on m_data.
			if (cov == null) {
				cov= new PgCovering3D(this);
			}
			PgFrameField3D ff= new PgFrameField3D(cov);
			ff.setName("Input Field");
			ff.setField(0, field0);
			ff.setField(1, field1);
			ff.setField(2, field2);
			m_data.setField(ff);
			
			// Remove vector fields
			removeVectorField(field0);
			removeVectorField(field1);
			removeVectorField(field2);			
		}

		// Set Boundary Conditions
		if (bndGeom != null) {
			// A boundary is built from the mesh and compared with bndGeom by element count; the
			// colors are mapped element by element only when the counts are equal.
			PgParamBoundary3D bnd= new PgParamBoundary3D(m_data.m_geom);
			bnd.makeBoundary();
			// Check compatibility of bndGeom
			if (bnd.getBoundaryGeometry().getNumElements() == bndGeom.getNumElements()) {
				// Set constraints
				int numE= bndGeom.getNumElements();
				PiVector boundaryNormalToFrame= new PiVector(numE);
				for (int e=0; e < numE; e++) {
					Color c= bndGeom.getElementColor(e);
					// Red, green and blue store 0, 1 and 2 in boundaryNormalToFrame; any other
					// color gives a warning and leaves that entry as it was created.
					if (c.equals(Color.red))
						boundaryNormalToFrame.m_data[e]= 0;
					else if (c.equals(Color.green))
						boundaryNormalToFrame.m_data[e]= 1;
					else if (c.equals(Color.blue))
						boundaryNormalToFrame.m_data[e]= 2;
					else 
						PsDebug.warning("Illegal color assignment.");						
				}
				bnd.setBoundaryConstraints(boundaryNormalToFrame);
				// Take over a boundary field named Field0, if present.
				int num= bndGeom.getNumVectorFields();
				if (num > 0) {
					for (int i=0; i < num; i++) {
						PgVectorField vf= bndGeom.getVectorField(i);
						if (vf.getName().equalsIgnoreCase("Field0")) {
							bnd.setField(vf);
						}
					}
				}
				// The boundary reaches m_data only when the element counts matched.
				m_data.setBoundary(bnd);			
			}
			else
				PsDebug.warning("Boundary geometries not compatible.");						
		}
		
        // Call update for consistent display.
        update(PgParamGeom3D.this);    
	}
	
	/** 
	 * Stores the matching and the frame field as invisible vector fields on this geometry.
	 */
	public void saveCache() {
		
		// Skipped when there is no covering or no matching, so a later loadCache finds no matching
		// field.
		if (m_data.m_covering != null && m_data.m_covering.getMatching() != null) {
			PiVector[][] matching= m_data.m_covering.getMatching();
			
			// Repackage the matching objects in a vector field.
			PgVectorField mField= new PgVectorField(4, 1);
			mField.setName("matching");
			mField.setVisible(false);
			mField.setGeometry(PgParamGeom3D.this);
			// 3-digit matching code from own tetra to neighbor tetra in each entry, 12 for none
			int numT= getNumTetras();
			mField.setBasedOn(1);
			mField.setNumVectors(numT);
			for (int t=0; t < numT; t++) {
				for (int i = 0; i < 4; i++) {
					PiVector m= matching[t][i];
					// 12 marks a face without a matching. Otherwise the components are packed as
					// decimal digits: (1,2,3) becomes 1·100 + 2·10 + 3 = 123, and loadCache
					// decodes it back. The compound assignment narrows the double sum to int.
					int value= 12;
					if (m != null) {
						value= 0;
						for (int j=0; j <3; j++)
							value += Math.pow(10., j) * m.m_data[2-j];
					}
					mField.getVector(t).m_data[i]= value;
				}
			}
			addVectorField(mField);
		}
		
		// Each frame direction is copied into a new invisible field named Field0, Field1 or
		// Field2, the names loadCache looks for.
		if (m_data.m_field != null) {
			// Make copy
			for (int i=0; i < 3; i++) {
				PgVectorField newField= new PgVectorField(3);
				newField.setGeometry(PgParamGeom3D.this);
				newField.copy(m_data.m_field.getField(i));
				newField.setName("Field"+i);
				newField.setVisible(false);
				addVectorField(newField);
			}
		}
		// Call update for consistent display.
        update(PgParamGeom3D.this);    
	}
	
	/** 
	 * Clears the stored parameterization data.
	 */
	public void clearCache() {
		// Clearing is left entirely to the data object.
		m_data.clear();
	}
    
}
