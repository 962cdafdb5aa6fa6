package dev.geom;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;
import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwModel;
import jvx.project.PjWorkshop;

/**
* Workshop to unfold a surface with element texture coordinates and
* show a dissolving animation. The surface must be a PgElementSet
* with element textures defined on each element.
*/
public class PwUnfoldAnimation extends PjWorkshop implements PsTimeListenerIf{

	// Input Elements.
	protected PgElementSet m_geom;				/// geometry.
	/**
	 * An animation time of 0 shows the stored vertices and a time of 1 shows the flat layout.
	 */
	protected PsAnimation m_unfoldAnimation		/// the dissolve Animation
						   = new PsAnimation();

    // Workshop Elements.
	protected PgElementSet m_unfoldedGeom;		/// Flattened out elements.
	protected PdVector[] m_unfoldedVertices;	/// Saved vertices.
	protected PdVector[] m_unfoldedTextures;	/// Saved textures.
	protected double m_factor;		/// Factor to flatten out element.
	protected double m_z;			/// elevation to keep it on top.
	  

	public PwUnfoldAnimation(String name) {
		super(name);
		
		// Prepare time animation.
		m_unfoldAnimation.setName("Texture animation");
		m_unfoldAnimation.addTimeListener(this);
		// Time runs from 0.0 to 1.0, which matches the blend weights used in setTime.
		m_unfoldAnimation.setTimeInterval(0.0, 1.0, 0.02, 0.1);
		m_unfoldAnimation.getAnimationPanel().setVisible(true);
		
		// Create a geometry that will hold the flat surface.
		m_unfoldedGeom = new PgElementSet(3);
		m_unfoldedGeom.setName("Unfolded geometry");

		if (getClass() == PwUnfoldAnimation.class )
			init();
	}
	
	/**
	 * Restore the geometry from the saved copy.
	 */
	public void reset(){
		super.reset();

		// The geometry is restored only when both the geometry and its saved copy exist.
		if (m_geom != null && m_geomSave != null){
			m_geom.copy(m_geomSave);
		}
	}

	/**
	* Add the unfolded geometry to the display, if a display is available.
	*/
	public void start(){
		PvDisplayIf disp = getDisplay();
		if (disp != null)
	 		disp.addGeometry(m_unfoldedGeom);
	}
		
	/**
	 * Set the geometry.
	 */
	public void setGeometry(PgGeometry geom){
		// A rejected geometry leaves m_geom and the unfolded copy unchanged.
		if (geom == null || !(geom instanceof PgElementSet)){
			PsDebug.warning("Geom is not an element set.");
			return;
		}
		super.setGeometry(geom);
		m_geom = (PgElementSet)geom;
		unfoldGeometry();
	}
		
	//Unfold Surface and store the result in m_unfoldedGeom!
	private void unfoldGeometry(){
		if (!m_geom.hasElementTextures()){
			PsDebug.warning("No element textures set.");
			return;
		}

		// Copy geometry.
		m_unfoldedGeom.copy(m_geom);
		
		// Shrink elements.
		PwModel.shrink(m_unfoldedGeom, 1.0);
		
		// Get elements.
		int numElements	 = m_unfoldedGeom.getNumElements();
		int numVertices	 = m_unfoldedGeom.getNumVertices();
		
		// Store vertices.
		m_unfoldedVertices =  PdVector.copyNew(m_unfoldedGeom.getVertices());
		
		// Copy element textures to vertex textures.
		PdVector[][] elementTexture = m_geom.getElementTextures();
		m_unfoldedGeom.assureVertexTextures();
		m_unfoldedTextures = m_unfoldedGeom.getVertexTextures();
		for (int i=0; i<numElements; i++){
			PiVector element = m_unfoldedGeom.getElement(i);
			int elSize = element.getSize();
			for (int j=0; j<elSize; j++) {
				// Each element corner takes its element's texture coordinate. A vertex listed in
				// several elements keeps the texture of the last one.
				m_unfoldedTextures[element.m_data[j]] = PdVector.copyNew(elementTexture[i][j]);
			}
		}
		// Show vertex textures, but no element textures.
		m_unfoldedGeom.showVertexTexture(true);
		m_unfoldedGeom.showElementTexture(false);
		m_unfoldedGeom.setElementTextures(null);

		// Determine factor to flatten out elements.
		double diameter = m_geom.getDiameter();
		PdVector max = new PdVector(2);
		PdVector min = new PdVector(2);
		PdVector.max(max, m_unfoldedTextures, numVertices);
		PdVector.min(min, m_unfoldedTextures, numVertices);
		max.sub(min);
		// With diameter 2 and a texture box diagonal of 0.5, the factor is 16. The flat layout's
		// diagonal then spans 4 times the diameter, which is 8.
		m_factor = 4.0*diameter/max.length();
		
		// Determine z placing it above the geometry.
		PdVector[] bnd = m_geom.getBounds();
		// With a top z of 1 and a diameter of 2, the flat copy sits at z 1.4.
		m_z = bnd[1].m_data[2] + 0.2*diameter;
	}
			
	/**
	* Return the animation to display it.
	*/
	public PsAnimation getAnimation() {
		return m_unfoldAnimation;
	}
		
	/**
	* Does the workshop have an animation to display.
	*/
	public boolean hasAnimation() {
		// Returns false only after setAnimation(null).
		if (m_unfoldAnimation != null)
			return true;
		else 
			return false;
	}
			
	/**
	* Set the animation.
	* @param anAnimation animation object to add.
	*/
	public void setAnimation(PsAnimation anAnimation) {
		m_unfoldAnimation = anAnimation;
	}
	
	/**
	 * Handling of time events.
	 */
	 public boolean setTime(PsTimeEvent timeEvent) {
	 	double time = timeEvent.getTime();
	 	int numVertices = m_unfoldedGeom.getNumVertices();
	 	for (int i=0; i<numVertices; i++) {
	 		double[] coord = m_unfoldedTextures[i].m_data;
	 		// With a stored vertex (0,0,0), a target (4,2,1.4) and time 0.25, the blended vertex
	 		// is (1,0.5,0.35).
	 		m_unfoldedGeom.getVertex(i).blend(
	 			1.-time, m_unfoldedVertices[i],
	 			time, new PdVector(
	 				m_factor*coord[0],
	 				m_factor*coord[1], m_z));
	 	}
	 	m_unfoldedGeom.update(m_unfoldedGeom);
	 	return true;
	}

}
