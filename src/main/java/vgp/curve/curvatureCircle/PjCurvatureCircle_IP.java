package vgp.curve.curvatureCircle;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * PjCurvatureCircle_IP is the class that manages all user interaction for
 * the PjCurvatureCircle project.
 * The user interface consists of the panels for refinements and circle
 * position, and a 'Show Animation' button. Everything is connected in the
 * method setParent().
 */

public class PjCurvatureCircle_IP extends     PjProject_IP
								  implements  ActionListener {
	/**
	 * Link to parent project this info panel is managing.
	 */
	protected PjCurvatureCircle m_pjCurvatureCircle;
	protected Button m_anim;

/**
 * PjCurvatureCircle_IP constructor.
 */
public PjCurvatureCircle_IP() {
	if (getClass() == PjCurvatureCircle_IP.class)
		init();
}

/**
 * init
 * Calls parent method first and creates the animation button.
 */
public void init() {
	super.init();
	addTitle("");
	addNotice(getNotice());
	m_anim = new Button(PsConfig.getMessage(true, 84000, "Show Animation"));
	// The button must exist before setParent, which adds it to the panel.
	m_anim.addActionListener(this);
}

/**
 * Description of project.
 * @return String containing message to be shown in window.
 */
public String getNotice() {
	String notice =
		"The curvature circle or osculating circle approximates a curve in"+
		" second order. At each position, the radius of the circle is 1/curvature of the curve."+
		" The curvature at each polygon vertex is a pointwise curvature"+
		" calculated via the tangens formula, which is invariant under polygon"+
		" refinement in the limit."
		;
	return notice;
}

/**
 * Set parent project.
 * Adds child panels and defines layout.
 * @param parent parent object must be of type PjCurvatureCircle.
 */
 public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	setTitle(parent.getName());
	// The parent must be a PjCurvatureCircle; any other type fails this cast.
	m_pjCurvatureCircle  = (PjCurvatureCircle) parent;
	// Add info panels of children.
	add(m_pjCurvatureCircle.m_refine.assureInspector("Info", "_IP"));
	add(m_pjCurvatureCircle.m_position.assureInspector("Info", "_IP"));
	Panel p = new Panel(new FlowLayout());
	p.add(m_anim);
	add(p);
}

/**
 * update
 * Called when object being watched has changed.
 * @param event Object sending the update.
 * @return boolean true if update was successfull.
 */
public boolean update(Object event) {
    // Updates from the parent project are acknowledged here without refreshing this panel.
    if (event == null)
	    return super.update(event);
	else if (event == m_pjCurvatureCircle)
		return true;

	return super.update(event);
}

/**
 * ActionListener
 * Listener method for the buttons.
 * @param event ActionEvent called by buttons.
 */
public void actionPerformed(ActionEvent event) {
	Object object = event.getSource();
	if (object == null)
		return;

	if (object == m_anim) {
		// The time-bar panel is made visible before the animation starts, so its controls can be
		// used during playback.
		m_pjCurvatureCircle.m_anim.getAnimationPanel().setVisible(true);
		m_pjCurvatureCircle.m_anim.start();
	}
}


}
