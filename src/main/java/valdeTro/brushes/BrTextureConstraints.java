package valdeTro.brushes;

import pelveRia.PnProjection;

import valdeTro.PjBrushes;
import jalreTro.retargeting.PuRetargeting;
import jalreTro.util.PuGeometry;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgPointSet;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Fixes texture coordinates at draggable vertices, which are projected onto the output geometry.
 * The texture weights decrease with the distance from the draggable vertices.
 */
public class BrTextureConstraints extends Brush implements PvPickListenerIf {
    ////////////////////////////////////////////////////////////////////
    //////// Members
    ////////////////////////////////////////////////////////////////////

    /**
     * Geometry display
     */
    protected PvDisplayIf m_display;

    /**
     * Indices of the dragged vertices in the output geometry
     */
    protected PiVector m_draggedVertices;

    /**
     * Draggable vertices
     */
    protected PgPointSet  m_draggables;

    /**
     * Cached number of vertices of the output geometry
     */
    protected int m_numVertices;

    /**
     * Weight function parameters
     */
    protected double m_radius, m_weight;

    /**
     * Auto-project option.
     */
    protected boolean m_autoProject;

    /**
     * Hide texture option.
     */
    protected boolean m_hideTexture;

    /**
     * Show weights option.
     */
    protected boolean m_showWeights;

    /**
     * Original element colors of the output geometry
     */
    protected Color[] m_originalColors;

    /**
     * Constructor.
     */
    public BrTextureConstraints() {
        // Initialize members
        setName("Brush Texture Constraints");
        setType(10);
        setEnabledTexture(false);

        m_draggedVertices = new PiVector();
        m_draggables = new PgPointSet(3);
        m_draggables.setName("Draggables");

        // init() runs here only when the object is exactly this class, so a subclass must call
        // init() itself once its own constructor has run.
        if(getClass() == BrTextureConstraints.class)
            init();
    }

    ////////////////////////////////////////////////////////////////////
    //////// Brush overrides
    ////////////////////////////////////////////////////////////////////

    public void init() {
        super.init();

        // Set style properties
        m_draggables.setGlobalVertexColor(new Color(1.0f, 0.0f, 0.0f));
        m_draggables.setGlobalVertexSize(6.0);
        m_draggables.setVisible(true);

        // Set parameters
        m_weight = 10;
        // Radius is a percentage of the input geometry's diameter. Weight sets the weight strength
        // and is also the divisor of the colour scale in updateWeightsDisplay.
        m_radius = 4;
        m_autoProject = true;

        m_hideTexture = false;
        m_showWeights = false;
    }

    /**
     * Sets m_display from the output geometry. It must run before setEnabled, which uses m_display
     * without a null check.
     */
    public boolean setDock(PjBrushes dock) {
        super.setDock(dock);

        if(m_outputGeometry != null) {
            // Cache some parameters
            if(m_display != null)
                m_display.removePickListener(this);
            m_display = (PvDisplayIf) m_outputGeometry.getDisplayList().elementAt(0);
            m_numVertices = m_outputGeometry.getNumVertices();
            // The array is copied because updateWeightsDisplay overwrites element colours one by
            // one. setEnabled and setShowWeights restore from this copy.
            m_originalColors = (Color[]) m_outputGeometry.getElementColors().clone();

            m_display.selectGeometry(m_outputGeometry);

            // Register the listener
            if(!m_display.hasPickListener(this)) {
                // setEnabled also adds this listener, so the check keeps a single registration.
                m_display.addPickListener(this);
            }
        }

        return true;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if(isEnabled()) {
            // Each add and remove is guarded, so repeated enable or disable calls leave at most
            // one copy of the draggables and one listener.
            if(!m_display.containsGeometry(m_draggables))
                m_display.addGeometry(m_draggables);

            if(!m_display.hasPickListener(this))
                m_display.addPickListener(this);

            updateWeightsDisplay();
        }
        else {
            if(m_display.containsGeometry(m_draggables))
                m_display.removeGeometry(m_draggables);

            if(m_display.hasPickListener(this))
                m_display.removePickListener(this);

            // Colours are restored only when weights were shown, because only then were they
            // changed.
            if(m_showWeights) {
                m_outputGeometry.setElementColors(m_originalColors);
                m_display.update(m_outputGeometry);
            }
        }
    }

    public Vector computeTransforms(int centerElement, double radius) {
         return null;
    }

    public Vector computeTransforms(PiVector elements) {
        return computeTransforms(-1, -1, elements);
    }

    protected Vector computeTransforms(int centerElement, double radius, PiVector elements) {
        // Project the draggable vertices, and find the corresponding texture vertices from the outputGeometry
        PdBary[] projected = PnProjection.projectPointSetOntoElementSet(m_draggables, m_outputGeometry, false);

        // Entry i of projected belongs to draggable i and to entry i of m_draggedVertices. These
        // two lists must always keep the same length and order.
        PdVector[] textureConstraints = new PdVector[projected.length];
        for(int i=0; i< projected.length; i++) {
            int element = projected[i].getElementInd();
            PiVector vertices = m_outputGeometry.getElement(element);
            // The barycentric weights are applied to the corners' texture coordinates, which gives
            // the UV under the projected point. Only the first three corners count, so elements
            // are treated as triangles.
            PdVector[] textureVertices = new PdVector[vertices.getSize()];
            for(int j=0; j<vertices.getSize(); j++) {
                textureVertices[j] = m_outputGeometry.getVertexTexture(vertices.getEntry(j));
            }
            // Translate the barycentric coordinates to texture equivalent
            textureConstraints[i] = projected[i].getVertex(null,
                textureVertices[0], textureVertices[1], textureVertices[2]);
        }

        // Add the texture constraints to the input geometry
        m_inputGeometry.addFixedTextureVertices(m_draggedVertices, textureConstraints);

        // Set the weights
        radius = m_radius/100 * m_inputGeometry.getDiameter();
        // Radius in model units: m_radius 4 on a diameter of 2.5 gives 0.1. Output-geometry vertex
        // indices are used on the input geometry here, so both must share vertex numbering.
        PdVector weights = PuRetargeting.computeWeightsFromVertices(m_inputGeometry, m_draggedVertices, m_weight, radius);
        updateWeightsDisplay(weights);
        m_inputGeometry.setTextureWeights(weights);

        // Set the coordinates for the draggable vertices, and update the display
        for(int i=0; i< m_draggedVertices.getSize(); i++) {
            // Draggables snap back onto their output vertices now that the constraint has been
            // read from their projected positions.
            m_draggables.setVertex(i, m_outputGeometry.getVertex(m_draggedVertices.getEntry(i)));
        }

        PuGeometry.setMarkedVertices(m_draggables, (int[]) null);
        m_display.update(m_draggables);

        // All work is done in here; no element transforms are returned.
        return null;
    }

    public void processPickEvent(PvPickEvent event) {
        // Ignore picks from other geometries
        if(event.getGeometry() != m_outputGeometry){
            return;
        }
    }

    ////////////////////////////////////////////////////////////////////
    //////// BrTextureConstraints methods
    ////////////////////////////////////////////////////////////////////

    /**
     * Adds marked vertices to the draggables
     */
    public void addToDraggables() {
        PiVector markedVertices = m_outputGeometry.getMarkedVertices(1);
        int numMarked = markedVertices.getSize();

        for(int i=0; i<numMarked; i++) {
            int index = markedVertices.getEntry(i);
            // A vertex already in the list is skipped, so each output vertex is constrained at
            // most once and both lists stay parallel.
            int pos = m_draggedVertices.getIndexOf(index);
            if(pos != -1) {
                // Already a draggable vertex, do not add!
            }
            else {
                // Add to draggables
                m_draggedVertices.addEntry(index);
                m_draggables.addVertex(m_outputGeometry.getVertex(index));
            }
        }

        // Unmark vertices from the main geometry
        PuGeometry.setMarkedVertices((PgPointSet)m_outputGeometry, (int[]) null);

        // Select the draggables and clear their marks
        m_display.selectGeometry(m_draggables);
        // Selection moves to the draggables so the next picks and drags act on them. Their marks
        // start empty.
        PuGeometry.setMarkedVertices(m_draggables, (int[]) null);

        m_display.update(m_outputGeometry);
        m_display.update(m_draggables);
    }

    /**
     * Removes the marked points from the draggable selection
     */
    public void removeFromDraggables() {
        for(int i=0; i<m_draggables.getNumVertices(); i++) {
            if(m_draggables.hasTagVertex(i, 1)) {
                // Removal shifts later vertices down one slot, so i steps back to test the vertex
                // that moved into slot i. The same slot is removed from m_draggedVertices to keep
                // the lists parallel.
                m_draggables.removeVertex(i);
                m_draggedVertices.removeEntry(i);
                i--;
            }
        }

        m_display.update(m_draggables);
    }

    /**
     * Removes the marked vertices from the draggables and fixes their vertices at the texture
     * under them.
     */
    public void fixMarkedDraggables() {
        PiVector markedVertices = m_draggables.getMarkedVertices(1);
        int numMarked = markedVertices.getSize();
        // As in computeTransforms, the texture under each draggable's projection is its constraint.
        PdBary[] projected = PnProjection.projectPointSetOntoElementSet(m_draggables, m_outputGeometry, false);

        PiVector fixed = new PiVector(numMarked);
        PdVector[] positions = new PdVector[numMarked];
       for(int i=numMarked-1; i>=0; i--) {
            int index = markedVertices.getEntry(i);
            // Get the position of the constraint to be
            fixed.setEntry(i, m_draggedVertices.getEntry(index));
            PiVector vertices = m_outputGeometry.getElement(projected[index].getElementInd());
            positions[i] = projected[index].getVertex(null, m_outputGeometry.getVertexTexture(vertices.getEntry(0)),
                m_outputGeometry.getVertexTexture(vertices.getEntry(1)), m_outputGeometry.getVertexTexture(vertices.getEntry(2)));

            m_draggedVertices.removeEntry(index);
            m_draggables.removeVertex(index);
        }
        m_inputGeometry.addFixedTextureVertices(fixed, positions);

        m_display.update(m_draggables);
    }


    /**
     * Projects the draggable vertices onto the geometry.
     */
    public void projectDraggables() {
        // Marks are read before the vertices move and written back afterwards, so the selection
        // survives the projection.
        PiVector markedVertices = m_draggables.getMarkedVertices(1);
        PdBary[] projected = PnProjection.projectPointSetOntoElementSet(m_draggables, m_outputGeometry, false);

        // Each draggable moves to its projection on the output surface. As in computeTransforms,
        // only the first three element corners are used.
        for(int i=0; i< projected.length; i++) {
            int element = projected[i].getElementInd();
            PdVector[] vertices = m_outputGeometry.getElementVertices(element);
            PdVector v = projected[i].getVertex(null, vertices[0], vertices[1], vertices[2]);
            m_draggables.setVertex(i, v);
        }

        PuGeometry.setMarkedVertices(m_draggables, markedVertices.getEntries());
        m_display.update(m_draggables);
    }

    public void toggleSelectedGeometry() {
        // Flips which geometry later picks and drags act on.
        if(m_display.getSelectedGeometry() == m_draggables) {
            m_display.selectGeometry(m_outputGeometry);
        }
        else {
            m_display.selectGeometry(m_draggables);
        }
    }

    public double getWeight() {
        return m_weight;
    }

    public void setWeight(double weight) {
        m_weight = weight;
        updateWeightsDisplay();
    }

    public boolean isAutoProject() {
        return m_autoProject;
    }

    public void setAutoProject(boolean autoProject) {
        m_autoProject = autoProject;
    }

    protected void updateWeightsDisplay(PdVector weights) {
        if(m_showWeights) {
            for (int w = 0; w < weights.getSize(); w++) {
                // Weight 1 gives factor 1 (near white) and weight 1+m_weight gives 0. With
                // m_weight 10, a weight of 6 gives 0.5. Color rejects components outside 0..1, so
                // weights must stay in that span and m_weight must be nonzero.
                float factor = (float) (1.0 - (weights.getEntry(w) - 1.0)/ m_weight);
                Color c = new Color(230/255.0f , 230/255.0f * factor, 240/255.0f * factor);
                m_outputGeometry.setElementColor(w, c);
            }

            m_outputGeometry.showElementColors(true);
            m_display.update(m_outputGeometry);
        }
    }

    protected void updateWeightsDisplay() {
        if(m_showWeights) {
           double radius = m_radius/100 * m_inputGeometry.getDiameter();
           PdVector weights = PuRetargeting.computeWeightsFromVertices(m_inputGeometry, m_draggedVertices, m_weight, radius);
           updateWeightsDisplay(weights);
        }
    }

    ////////////////////////////////////////////////////////////////////
    //////// PvPickListenerIf impl.
    ////////////////////////////////////////////////////////////////////


    /**
     * See interface.
     *
     * @param geom geometry.
     * @see       PvPickListenerIf.
     */
    public void selectGeometry(PgGeometryIf geom) {
        // TODO: Implement
    }

    /**
     * See interface.
     *
     * @param pos pick event.
     * @see       PvPickListenerIf.
     */
    public void markVertices(PvPickEvent pos) {}

    /**
     * See interface.
     *
     * @param pos pick event.
     * @see       PvPickListenerIf.
     */
    public void unmarkVertices(PvPickEvent pos) {}


    public void dragVertex(PgGeometryIf geom, int index, PdVector vertex) {
        // Ignore drags from other geometries
        if(geom == m_draggables) {
            // Every drag of one draggable re-projects all of them onto the output surface.
            if(m_autoProject)
                projectDraggables();
        }
    }


    public void pickVertex(PgGeometryIf geom, int index, PdVector vertex) {}

    public void pickDisplay(PvPickEvent pos) {}

    public void pickInitial(PvPickEvent pos) {
        // Event is dispatched for all PickListeners
        PgGeometryIf geom = pos.getGeometry();
        // Ignore picks from other geometries
        if(geom != m_outputGeometry) {
            return;
        }

        // Tag the point
        int vertex = pos.getVertexInd();
        // -1 means the pick hit no vertex. Otherwise the vertex is tagged on the output geometry.
        if(vertex != -1) {
            m_outputGeometry.setTagVertex(vertex, 1);
            m_display.update(m_outputGeometry);
        }
    }

    public void dragInitial(PvPickEvent pos) {}

    public void dragDisplay(PvPickEvent pos) {}

    public boolean isHideTexture() {
        return m_hideTexture;
    }

    public void setHideTexture(boolean hideTexture) {
        m_outputGeometry.showVertexTexture(!hideTexture);
        m_display.update(m_outputGeometry);
        m_hideTexture = hideTexture;
    }

    public double getRadius() {
        return m_radius;
    }

    public void setRadius(double radius) {
        m_radius = radius;
        updateWeightsDisplay();
    }

    public boolean isShowWeights() {
        return m_showWeights;
    }

    public void setShowWeights(boolean showWeights) {
        m_showWeights = showWeights;

        if(showWeights) {
            updateWeightsDisplay();
        }
        else {
            // Restores the colours saved in setDock.
            m_outputGeometry.setElementColors(m_originalColors);
            m_display.update(m_outputGeometry);
        }
    }
}
