/*
 * Control panel for PjSpareParticle. init adds an empty workshop panel, and setParent casts the
 * parent and fills the workshop with the Info inspector of the project's simulation. update
 * revalidates the layout when the project itself sends the message.
 */
package brariZo;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 *
 * Panel showing several example meshes for collision.
 *
 */

public class PjSpareParticle_IP extends PjProject_IP {

	protected PjSpareParticle	m_pjSpareParticle;
	protected PsPanel			m_pWorkshop;

/**
 * Project constructor.
 */

	public PjSpareParticle_IP() {
		// init runs here only for an exact PjSpareParticle_IP.
		if (getClass() == PjSpareParticle_IP.class)		init();
	}
	public void init() {
	// title, color
		super.init();
		addTitle("");
		addNotice(getNotice());

	// simulation panel
		m_pWorkshop		= new PsPanel();
		add(m_pWorkshop);
	}

	public String getNotice(){
		String	notice = "The particle project simulates the evolution of "
			+ "meshes under variety of physical energies, forces and side "
			+ "constraints. Several showcases introduce novel mesh machines "
			+ "and study their physical behaviour.";
		return notice;
	}

	public void setParent(PsUpdateIf parent){
	// titles
		super.setParent(parent);
		super.setTitle(parent.getName());
		m_pjSpareParticle	= (PjSpareParticle)parent;

	// info panel
		m_pWorkshop.removeAll();
		// The workshop is emptied first, so a repeated setParent call leaves one inspector in it.
		PsPanel	pInfo	= m_pjSpareParticle.m_simulation.assureInspector("Info", "_IP");
		pInfo.removeTitle();
		m_pWorkshop.add(pInfo);
	}

	public boolean update(Object event){
		// Before setParent nothing is updated, and the superclass update is skipped.
		if (m_pjSpareParticle == null){
			PsDebug.notify("missing project");
			return true;
		}

	// update from owning frame
		if (event == m_pjSpareParticle){
			validate();
		}
		return super.update(event);
	}

} // end of class
