/*
 * Shows the Ftube surface in a display and hides the planar and 3D map views when it is shown.
 * updateDisplay adds the surface on first use and refreshes it on later calls. When PuSpace.SPACE
 * is -1, it also switches the camera and converts the vertices to the Poincaré model.
 */
package belbeLix.functions;

import belbeLix.gui.PwShow;
import belbeLix.vecmath.PuHyperboloid;
import belbeLix.vecmath.PuIsometry;
import belbeLix.vecmath.PuSpace;

import jv.geom.PgElementSet;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

public class PuFtube extends PuPlanarMaps{
	
	protected PuPlanarMaps	m_puPlanar;
	
	protected PgElementSet	m_Ftube 			= new PgElementSet(3);
	protected PgElementSet	m_Fqtube			;
	
	
	public PuFtube() {
		super();
		m_Ftube.setName("Ftube");
		m_Fqtube = new PgElementSet(3);
		m_Fqtube.setName("Fqtube");
		if(getClass()==PuFtube.class)
			init();
	}
	
	public void setShow(PwShow p) {
		m_pShow=p;
	}
	
	public boolean isVisible() {
		return m_isVisible;
	}   
	
	public void setDisplay(PvDisplayIf disp) {
		m_display=disp;
	}
	
	public void setPlanar(PuPlanarMaps p) {
		m_puPlanar = p;
	}
	
	public void setVisible(boolean flag) {
		
		m_Ftube.setVisible(flag);
	
		m_isVisible=flag;

		m_Ftube.update(m_Ftube);
	}
	
	private void defaultMeshView() {
		m_Ftube.showEdges(false);
		// Normals are built only if smooth lighting was already on and none exist, before smooth
		// lighting is switched on.
		if(	m_Ftube.isShowingSmoothLighting()	&& 	!m_Ftube.hasVertexNormals())	m_Ftube.makeVertexNormals();
		m_Ftube.showSmoothLighting(true);
	}
	
	
	public void updateDisplay() {
		defaultMeshView();

		if(	!m_display.containsGeometry(m_Ftube)	){
			m_display.addGeometry(m_Ftube);
			m_Ftube.setVisible(true);
		}else {
			m_Ftube.update(m_Ftube);
		}
		
		// Converts the vertices in place, so the normals are rebuilt afterwards.
		if(PuSpace.SPACE == -1) {
			m_display.selectCamera(3);
			PuHyperboloid.hyperboloidToPoincare(m_Ftube.getVertices());
			m_Ftube.makeVertexNormals();
		}
		setVisible(true);
		m_display.fit();
		m_display.update(m_display);
	}
	
	public void show() {
		updateDisplay();
		this.m_pu3Dmap.setVisible(false);
		// setPlanar must have been called before show.
		this.m_puPlanar.setVisible(false);
	}
	
	public void moveGeomByRep(PgElementSet geom, String rep) {
		PdMatrix trans = PuIsometry.getTrans(rep,m_rst,"rst");
		PdVector[] vertex = geom.getVertices();
		for (int i = 0; i < geom.getNumVertices(); i++) {
		      // Each vertex is transformed in place by the matrix built from rep and m_rst.
		      vertex[i].leftMultMatrix(trans);
		}
	}
}
