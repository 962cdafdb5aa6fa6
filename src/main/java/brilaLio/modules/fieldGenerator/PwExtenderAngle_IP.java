/*
 * Builds the settings panel for a PwExtenderAngle: setParent accepts only that type, then the
 * layout holds just its greedy-rounding toggle.
 */
package brilaLio.modules.fieldGenerator;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwExtenderAngle_IP extends PjWorkshop_IP 
{
	
	protected PwExtenderAngle m_pwExtenderAngle = null;
	
	public PwExtenderAngle_IP() 
	{
		if(getClass() == PwExtenderAngle_IP.class) {
			init();
		}
	}

	public void init() 
	{
		super.init();
	}

	public void setParent(PsUpdateIf parent) 
	{
		if(parent == null) {
			return;
		}

		if((parent instanceof PwExtenderAngle) == false) {
			PsDebug.warning("Parent has to be of type PwExtenderAngle");

			return;
		}

		super.setParent(parent);
		m_pwExtenderAngle	= (PwExtenderAngle) parent;

		makeLayout();
	}

	public void makeLayout() 
	{
		removeAll();

		add(m_pwExtenderAngle.m_useGreedyRounding.getInfoPanel());
		
	}

	public boolean update(Object event) 
	{
		if(m_pwExtenderAngle == null) {
			PsDebug.notify("missing parent");

			return true;
		}

		// Events sent by the extender itself are consumed here and never reach the workshop base
		// class.
		if(event == m_pwExtenderAngle) {
			return true;
		}
		
		return super.update(event);
	}
}
