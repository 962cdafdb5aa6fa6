package evreRex.curves;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgPolygon;
import jv.loader.PgLoader;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

/** 
 * Project for NURBS curve free form element
 */
public class PjNurbsCurve extends PjProject implements ActionListener {

	private static final long serialVersionUID = 4353570741885180243L;

	// Geometries
	/** NURBS curve geometry object */
	protected PgNurbsCurve m_pCurve;

	/** Control curve geometry object */
	protected PgPolygon m_controlCurve;
	
	public PjNurbsCurve() {
		super("NURBS Curves");
		// Only the exact class calls init here; a subclass must call it itself.
		if (getClass()==PjNurbsCurve.class)
			init();
	}
	
	public void init(){
		super.init();
		
		// Create NURBS Curve
		m_pCurve = new PgNurbsCurve(3);
		m_controlCurve = m_pCurve.getControlPolygon();
		
		// Create InfoPanel for curve control
		assureInspector("Info","_IP");
	}

	public void setDisplay(PvDisplayIf disp) {
		super.setDisplay(disp);
	}
	
	public void actionPerformed(ActionEvent e) {}
	
	public void initGeometry(){
		addGeometry(m_pCurve);
		addGeometry(m_controlCurve);
		// The control polygon is selected so vertex edits act on it rather than on the curve.
		selectGeometry(m_controlCurve);
		getDisplay().getCamera().setInterest(new PdVector(0.0, 0.0, 0.0));
		// Camera 1 is used for curves with 2D vertices.
		if (m_pCurve.getDimOfVertices()==2)
			getDisplay().selectCamera(1);
		m_pCurve.update(m_pCurve);
	}
	
	public void loadGeometry(String filename){
		PgGeometry geomNew[] = new PgLoader().loadGeometry((PgGeometry[]) null, filename);
		if (geomNew == null || geomNew.length == 0 || geomNew[0] == null) {
			PsDebug.warning("loading failed, file = " + filename);
			return;
		}
		if (geomNew.length > 1) {
			PsDebug.warning("only first geometry used, found = "+ geomNew.length);
		}
		if (geomNew[0] instanceof PgNurbsCurve) {
			setGeometry((PgNurbsCurve) geomNew[0]);
		} else {
			PsDebug.warning("loaded geometry is not a NURBS curve, file = " + filename);
		}
	}
	
	public boolean setGeometry(PgNurbsCurve curveNew){
		// The previous curve is removed first so two curves are not shown at once; its control
		// polygon is replaced as well.
		if (m_pCurve != null) {
			removeGeometry(m_pCurve);
			removeGeometry(m_controlCurve);
		}
		m_pCurve = curveNew;
		m_controlCurve = m_pCurve.getControlPolygon();
		addGeometry(m_pCurve);
		addGeometry(m_controlCurve);
		selectGeometry(m_controlCurve);
		return true;
	}
}
