/*
 * A panel whose single checkbox switches whether a PnHomogenPotentialEnergy's gravity follows the
 * camera. setParent attaches the energy and copies its flag into the box. Toggling writes the
 * energy's fields directly: checking registers it as a camera listener and aligns gravity, and
 * unchecking unregisters it and restores the saved gravity.
 */
package brariZo.energy;

import java.awt.Checkbox;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.vecmath.PdVector;

public class PnHomogenPotentialEnergy_IP extends PsPanel implements ItemListener {

	/** Parent potential energy.  */
	protected PnHomogenPotentialEnergy m_parentEnergy;
	
	protected boolean m_bIsRunning	= false;

	/** Checkbox to toggle fitting gravity to the camera. */
	protected Checkbox m_fitToCameraBox;
  
	/** Panel constructor. */
	public PnHomogenPotentialEnergy_IP(){
		m_parentEnergy = null;
		m_fitToCameraBox = new Checkbox("Fit potential energy to camera");
		m_fitToCameraBox.addItemListener(this);
		add(m_fitToCameraBox);
		if (getClass() == PnHomogenPotentialEnergy_IP.class)
		init();
	}

	public void init(){
		super.init();
	}

	/** Notification about change of checkbox.
	 * 
	 * @param e item event of the checkbox.
	 */
	public void itemStateChanged(ItemEvent e){
		// Needs both a parent and its display; otherwise the change is ignored with a warning.
		if (m_parentEnergy == null) {
			PsDebug.warning("PnHomogenPotentialEnergy_IP.actionPerformed(): Missing parent");
			return;
		}	
		if (m_parentEnergy.m_display == null) {
			PsDebug.warning("PnHomogenPotentialEnergy_IP.actionPerformed(): Missing display");
			return;
		}
		m_parentEnergy.m_bFitToCamera	= m_fitToCameraBox.getState();
		if (m_parentEnergy.m_bFitToCamera) {
			m_parentEnergy.m_display.addCameraListener(m_parentEnergy);
			PdVector up = m_parentEnergy.m_display.getCamera().getUpVector();
			up.multScalar(-1);
			// Negating up and then scaling by -1 leaves gravity equal to the up vector: up (0, 1,
			// 0) gives gravity (0, 1, 0).
			m_parentEnergy.m_gravity.multScalar(up, -1.);
		}  else {
			m_parentEnergy.m_display.removeCameraListener(m_parentEnergy);
			m_parentEnergy.resetGravityVector();
		}
	}

	/** Attach parent energy.  */
	public void setParent(PsUpdateIf parent){
		super.setParent(parent);
		// The cast needs a PnHomogenPotentialEnergy parent; a null parent clears the link before
		// the checkbox sync.
		m_parentEnergy = (PnHomogenPotentialEnergy)parent;
		if (parent == null)
			return;
		m_fitToCameraBox.setState(m_parentEnergy.m_bFitToCamera);
	}

 	public boolean update(Object event) {
		if (m_parentEnergy == null) {
			PsDebug.notify("PnHomogenPotentialEnergy_IP.update: missing parent");
			// Reports the event as handled without passing it on.
			return true;
		}
		return super.update(event);
	 }
}
