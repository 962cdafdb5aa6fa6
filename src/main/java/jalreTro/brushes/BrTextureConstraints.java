/*
 * Lets a user pin texture coordinates on the current geometry by picking vertices and placing red
 * draggable points on its surface. Picking tags a vertex. addToDraggables copies marked vertices
 * into a parallel pair: the index vector m_draggedVertices and the point set m_draggables, where
 * entry i of one belongs to vertex i of the other. Dragging reprojects the points onto the surface
 * while auto projection is on. computeTransforms and fixMarkedDraggables turn each point's
 * projected position into an interpolated texture coordinate and register it as a fixed constraint
 * on the input geometry, while optional element coloring shows the constraint weights.
 */
package jalreTro.brushes;

import pelveRia.PnProjection;

import jalreTro.util.PuGeometry;

import java.awt.Color;
import java.util.List;

import jv.geom.PgPointSet;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class BrTextureConstraints extends Brush implements
		PvPickListenerIf {

	private static final long serialVersionUID = 1L;
	/**
	 * First display of the current geometry, set in init; the draggables and the pick listener are
	 * attached to it.
	 */
	protected PvDisplayIf m_display;
	/**
	 * Vertex indices of vertices on target geometry that should become a constraint.
	 */
	protected PiVector m_draggedVertices;
	
	/**
	 * Point set drawn in the display; its vertex i is the user-placed position for entry i of
	 * m_draggedVertices.
	 */
	protected PgPointSet m_draggables;

	/**
	 * Number of vertices of the current geometry.
	 */
	protected int m_numVertices;

	/**
	 * Radius, in percent of the input geometry's diameter, for displaying weights from previously selected vertices.
	 */
	protected double m_radius;

	/**
	 * Value for displaying weights from previously selected vertices.
	 */
	protected double m_weight;

	/**
	 * Auto project subsequent draggables to surface.
	 */
	protected boolean m_autoProject;

	/**
	 * Hide vertex texture coordinates of the current geometry.
	 */
	protected boolean m_hideTexture;

	/**
	 * Flag for showing affecting weights of draggableVertices.
	 */
	protected boolean m_showWeights;
	
	/**
	 * Element colors of the current geometry before weights were shown.
	 */
	protected Color[] m_originalColors;
	
	/* ---------------------------------------------------------------
	 * First stage construct:
	 * ---------------------------------------------------------------*/

	/**
	 * Standard initialization of the object.
	 */
	public void init() {
		// On re-init the previous draggables and listener are detached first, so a geometry change
		// leaves no old points or extra listener in the display.
		if(this.m_draggables != null){
			this.m_display.removeGeometry(this.m_draggables);
			this.m_display.removePickListener(this);
			this.m_display.selectGeometry(this.currentGeometry);
		}
		super.init();
		this.setName("Brush Texture Constraints");
		// init needs a current geometry that is already shown in at least one display.
		this.m_display = (PvDisplayIf) this.currentGeometry.getDisplayList().elementAt(0);
		this.m_numVertices = this.currentGeometry.getNumVertices();
		// A copy is kept so these colors can be restored when the weight display is turned off or
		// the brush is disabled.
		this.m_originalColors = (Color[]) this.currentGeometry.getElementColors().clone();
		this.m_draggedVertices = new PiVector();
		this.m_draggables = new PgPointSet(3);
		this.m_draggables.setName("Draggables");
		this.m_draggables.setGlobalVertexColor(new Color(1f, 0f, 0f));
		this.m_draggables.setGlobalVertexSize(6);
		this.m_draggables.setVisible(true);
		this.m_display.addGeometry(this.m_draggables);
		// The check keeps a repeated init from registering this listener twice.
		if (!this.m_display.hasPickListener(this)) {
			this.m_display.addPickListener(this);
		}

		this.m_weight = 10.;
		this.m_radius = 4.;
		this.m_autoProject = true;
		this.m_hideTexture = false;
		this.m_showWeights = false;
	}

	/**
	 * Event update method, called by other objects.
	 */
	public boolean update(Object event) {
		if (event == this) {
			return true;
		}

		/**
		 * Catch dock/scene changes and re-init brush.
		 */
		if (event == this.dock) {
			// Only a change of current geometry rebuilds the brush; the base update runs first,
			// and init then reads currentGeometry to rebuild the display state.
			if (this.currentGeometry != this.dock.getCurrentGeometry()) {
				super.update(event);
				this.init();
			}else{
				super.update(event);
			}
			return true;
		}
		return super.update(event);
	}

	/* ---------------------------------------------------------------
	 * Second stage constructs:
	 * ---------------------------------------------------------------*/
	
	protected void enable() {
		// custom activation code
		if (!this.m_display.containsGeometry(this.m_draggables)) {
			this.m_display.addGeometry(this.m_draggables);
		}
		if (!this.m_display.hasPickListener(this)) {
			this.m_display.addPickListener(this);
		}
		// Both additions above are guarded, so enabling twice neither adds the points nor
		// registers the listener a second time.
		this.updateWeightsDisplay();
	}
	
	protected void disable() {
		// custom deactivation code
		if (this.m_display.containsGeometry(this.m_draggables)) {
			this.m_display.removeGeometry(this.m_draggables);
		}
		if (this.m_display.hasPickListener(this)) {
			this.m_display.removePickListener(this);
		}
		// Element colors are only replaced while weights are shown, so only then are the originals
		// put back.
		if(this.m_showWeights){
			this.currentGeometry.setElementColors(this.m_originalColors);
			this.m_display.update(this.currentGeometry);
		}
	}

	/* ---------------------------------------------------------------
	 * Third stage construct:
	 * ---------------------------------------------------------------*/

	public int getType() {
		return 10;
	}
	
	public boolean isTextureBrush() {
		return false;
	}
	
	public List computeTransforms(int element, double relSize){
		// A single picked element does nothing here; constraints are applied only through the
		// vector overload, and the three-argument version ignores all of its arguments.
		return null;
	}
	
	public List computeTransforms(PiVector elements){
		return this.computeTransforms(-1, -1, elements);
	}
	
	protected List computeTransforms(int element, double relSize, PiVector elements) {

		// Each draggable is projected onto the current geometry, giving one element index and one
		// set of barycentric coordinates per point.
		PdBary[] bars = PnProjection.projectPointSetOntoElementSet(this.m_draggables, this.currentGeometry, false); 
		PdVector[] draggedTextures = new PdVector[bars.length];
		for(int i = 0; i < bars.length; ++i){
			int elemIndex = bars[i].getElementInd();
			PiVector verticesIndices = this.currentGeometry.getElement(elemIndex);
			PdVector[] elementTextures = new PdVector[verticesIndices.getSize()];
			for(int j = 0; j < verticesIndices.getSize(); ++j){
				elementTextures[j] = this.currentGeometry.getVertexTexture(verticesIndices.getEntry(j));
			}
			// The texture coordinate is the barycentric blend of the element's first three vertex
			// textures, so elements are treated as triangles.
			draggedTextures[i] = bars[i].getVertex(null, elementTextures[0], elementTextures[1], elementTextures[2]);
		}
		
		// Each dragged vertex index is paired with the texture under its draggable, which depends
		// on the two lists staying parallel.
		this.inputGeometry.addFixedTextureVertices(this.m_draggedVertices, draggedTextures);

		/**
		 * Calculate the actual radius from the percentual value and compute the
		 * weights of all the vertices.
		 */
		double radius = this.m_radius / 100. * this.inputGeometry.getDiameter();
		// The radius is a percentage of the input diameter: with m_radius 4 and a diameter of 50,
		// the weights spread over 2 units.
		PdVector weights = this.inputGeometry.computeWeightsFromVertices(this.m_draggedVertices, this.m_weight, radius);
		this.updateWeightsDisplay(weights);
		this.inputGeometry.setTextureWeights(weights);
		
		// Once the constraints are set, each draggable snaps back onto its vertex's position in
		// the current geometry.
		for(int i = 0; i < this.m_draggedVertices.getSize(); ++i){
			this.m_draggables.setVertex(i, this.currentGeometry.getVertex(this.m_draggedVertices.getEntry(i)));
		}
		PuGeometry.setMarkedVertices(this.m_draggables, null);
		this.m_display.update(this.m_draggables);
		// Null is returned because the effect is the constraint set on the input geometry, not a
		// list of element transforms.
		return null;
	}
	
	/* ---------------------------------------------------------------
	 * Fourth stage constructs:
	 * ---------------------------------------------------------------*/

	public void processPickEvent(PvPickEvent pick) {
		if(pick.getGeometry() != this.currentGeometry){
			return;
		}
	}

	/* ---------------------------------------------------------------
	 * GET/SET methods:
	 * ---------------------------------------------------------------*/

	public double getWeight() {
		return this.m_weight;
	}

	public void setWeight(double weight) {
		this.m_weight = weight;
		this.updateWeightsDisplay();
	}

	public boolean isAutoProject() {
		return this.m_autoProject;
	}

	public void setAutoProject(boolean autoProject) {
		this.m_autoProject = autoProject;
	}

	public void addToDraggables(){
		int[] markedVertices = this.currentGeometry.getMarkedVertices();
		for(int i = 0; i < markedVertices.length; ++i){
			int index = this.m_draggedVertices.getIndexOf(markedVertices[i]);
			// Vertices already in the list are skipped, so a vertex marked twice adds only one
			// draggable.
			if(index == -1){
				this.m_draggedVertices.addEntry(markedVertices[i]);
				this.m_draggables.addVertex(this.currentGeometry.getVertex(markedVertices[i]));
			}
		}
		PuGeometry.setMarkedVertices(this.currentGeometry, null);
		// Marks on the surface are cleared and the draggables become the selected geometry, ready
		// to be dragged.
		this.m_display.selectGeometry(this.m_draggables);
		PuGeometry.setMarkedVertices(this.m_draggables, null);
		this.m_display.update(this.currentGeometry);
		this.m_display.update(this.m_draggables);
	}

	public void removeFromDraggables(){
		for(int i = 0; i < this.m_draggables.getNumVertices(); ++i){
			// Tag 1 marks a draggable for removal, and its index entry goes with it; --i revisits
			// the same index because the next vertex has moved into it.
			if(this.m_draggables.hasTagVertex(i, 1)){
				this.m_draggables.removeVertex(i);
				this.m_draggedVertices.removeEntry(i);
				--i;
			}
		}
		this.m_display.update(this.m_draggables);
	}
	
	public void fixMarkedDraggables(){
		int[] markedVertices = this.m_draggables.getMarkedVertices();
		// As in computeTransforms, the texture under each draggable's projection is its constraint.
		PdBary[] bars = PnProjection.projectPointSetOntoElementSet(this.m_draggables, this.currentGeometry, false); 
		PiVector fixedVertices = new PiVector(markedVertices.length);
		PdVector[] fixedTextures = new PdVector[markedVertices.length];
		// The projections are taken before any removal, so bars[index] still matches. Walking
		// backward keeps each removal from shifting indices that are still to be read, as long as
		// the marked indices are ascending.
		for(int i = markedVertices.length - 1; i >= 0; --i){
			int index = markedVertices[i];
			fixedVertices.setEntry(i, this.m_draggedVertices.getEntry(index));
			PiVector verticesIndices = this.currentGeometry.getElement(bars[index].getElementInd());
			fixedTextures[i] = bars[index].getVertex(null, this.currentGeometry.getVertexTexture(verticesIndices.getEntry(0)),
					this.currentGeometry.getVertexTexture(verticesIndices.getEntry(1)), this.currentGeometry.getVertexTexture(verticesIndices.getEntry(2)));
			this.m_draggedVertices.removeEntry(index);
			this.m_draggables.removeVertex(index);
		}
		// All fixed constraints go to the input geometry in one call after the loop.
		this.inputGeometry.addFixedTextureVertices(fixedVertices, fixedTextures);
		this.m_display.update(this.m_draggables);
	}

	public void projectDraggables(){
		// Marks are read before the positions change and set again afterwards, so the user's
		// selection survives reprojection.
		int[] markedVertices = this.m_draggables.getMarkedVertices();
		PdBary[] bars = PnProjection.projectPointSetOntoElementSet(this.m_draggables, this.currentGeometry, false); 
		for(int i = 0; i < bars.length; ++i){
			int elemIndex = bars[i].getElementInd();
			PdVector[] vertices = this.currentGeometry.getElementVertices(elemIndex);
			// Unlike the texture lookup, this blend uses the element's vertex positions and so
			// moves each point onto the surface.
			PdVector v = bars[i].getVertex(null, vertices[0], vertices[1], vertices[2]);
			this.m_draggables.setVertex(i, v);
		}
		PuGeometry.setMarkedVertices(this.m_draggables, markedVertices);
		this.m_display.update(this.m_draggables);
	}
	
	public void toggleSelectedGeometry(){
		if(this.m_display.getSelectedGeometry() == this.m_draggables){
			this.m_display.selectGeometry(this.currentGeometry);
		}else{
			this.m_display.selectGeometry(this.m_draggables);
		}
	}
	
	protected void updateWeightsDisplay(PdVector weights){
		if (this.m_showWeights) {
			for (int i = 0; i < weights.getSize(); ++i) {
				// The color fades with weight. With m_weight 10, an entry of 1 gives factor 1 and
				// color 230, 230, 240; an entry of 6 gives factor 0.5; and an entry of 11 gives
				// factor 0, a red of 230, 0, 0.
				float weight = (float) (1 - (weights.getEntry(i) - 1)
						/ this.m_weight);
				Color color = new Color(230 / 255f, 230 / 255f * weight,
						240 / 255f * weight);
				this.currentGeometry.setElementColor(i, color);
			}
			this.currentGeometry.showElementColors(true);
			this.m_display.update(this.currentGeometry);
		}
	}
	
	protected void updateWeightsDisplay(){
		if(this.m_showWeights){
			/**
			 * Calculate the actual radius from the percentual value and compute the
			 * weights of all the vertices.
			 */
			double radius = this.m_radius / 100. * this.inputGeometry.getDiameter();
			// Nothing is computed while weights are hidden; the setters for radius and weight call
			// this to refresh the colors.
			PdVector weights = this.inputGeometry.computeWeightsFromVertices(this.m_draggedVertices, this.m_weight, radius);
			this.updateWeightsDisplay(weights);
		}
	}
	
	/* ---------------------------------------------------------------
	 * Listener INTERFACE:
	 * ---------------------------------------------------------------*/

	public void dragVertex(PgGeometryIf geom, int pickInd, PdVector pos) {
		// Only dragging a draggable triggers reprojection, and then every draggable is
		// reprojected.
		if(geom == this.m_draggables && this.m_autoProject){
			this.projectDraggables();
		}
	}

	public void pickInitial(PvPickEvent pos) {
		PgGeometryIf geom = pos.getGeometry();
		// Picks on any geometry other than the current one are ignored.
		if (geom != this.currentGeometry) {
			return;
		}
		int vertexIndex = pos.getVertexInd();
		if (vertexIndex != -1) {
			// A picked vertex of the current geometry is tagged with 1 and redrawn.
			this.currentGeometry.setTagVertex(vertexIndex, 1);
			this.m_display.update(this.currentGeometry);
		}

	}

	public void dragDisplay(PvPickEvent pos) {
	}

	public void dragInitial(PvPickEvent pos) {
	}

	public void markVertices(PvPickEvent pos) {
	}

	public void pickDisplay(PvPickEvent pos) {
	}

	public void pickVertex(PgGeometryIf geom, int pickInd, PdVector pos) {
	}

	public void selectGeometry(PgGeometryIf geom) {
	}

	public void unmarkVertices(PvPickEvent pos) {
	}

	public boolean isHideTexture() {
		return this.m_hideTexture;
	}

	public void setHideTexture(boolean hideTexture) {
		// Texture visibility is set to the opposite of the flag.
		this.currentGeometry.showVertexTexture(!hideTexture);
		this.m_display.update(this.currentGeometry);
		this.m_hideTexture = hideTexture;
	}

	public double getRadius() {
		return this.m_radius;
	}

	public void setRadius(double radius) {
		this.m_radius = radius;
		this.updateWeightsDisplay();
	}

	public boolean isShowWeights() {
		return this.m_showWeights;
	}

	public void setShowWeights(boolean showWeights) {
		this.m_showWeights = showWeights;
		if (showWeights) {
			this.updateWeightsDisplay();
		} else {
			// Turning weights off restores the element colors captured in init.
			this.currentGeometry.setElementColors(this.m_originalColors);
			this.m_display.update(this.currentGeometry);
		}
	}
}
