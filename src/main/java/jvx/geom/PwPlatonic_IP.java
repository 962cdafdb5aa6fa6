package jvx.geom;

import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;
import jv.project.PvDisplayIf;

import jvx.project.PjWorkshop_IP;

/** 
* This PwPlatonic_IP class is the IP for PwPlatonic objects.
* @see			PwPlatonic
*/
public class PwPlatonic_IP extends PjWorkshop_IP implements ItemListener  {
	/** Link to workshop.
	 */
	protected PwPlatonic	m_pwPlatonic;

	/** Shape List.
	 */
	protected List m_lSolid;

////////////////////////////////////////////////////////////////////////
// Constructor methods
////////////////////////////////////////////////////////////////////////


	/**
	 * Constructor
	 */
	public PwPlatonic_IP() {
		super();
		setTitle(PsConfig.getMessage(54135));

		m_lSolid= new List (8,false);
		m_lSolid.addItemListener(this);
		add(m_lSolid);
		Class thisClass = this.getClass();
		Class selfClass;
		// The class reference is looked up once and cached in the static field; a failed lookup is
		// rethrown as NoClassDefFoundError.
		if (class$jvx$geom$PwPlatonic_IP == null) {
			try {
				selfClass = class$jvx$geom$PwPlatonic_IP = Class.forName("jvx.geom.PwPlatonic_IP");
			} catch(ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		} else selfClass = class$jvx$geom$PwPlatonic_IP;	
		// init() runs here only when the object is exactly this class; a subclass is expected to
		// call init() at the end of its own constructor, after its own fields exist.
		if (thisClass == selfClass)
			init();
	}


	/** 
	 * Initialize workshop panel.
	 */
	public void init() {
		super.init();
	}


	/** 
	 * Get Notice
	 */
	public String getNotice()	{
		String notice = PsConfig.getMessage(58032) + PsConfig.getMessage(51010) + PsConfig.getMessage(58033);
		return notice;
	}

	/** Set parent of IP.
	 * @param parent object, this IP works for.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwPlatonic = (PwPlatonic)parent;
		// Clear first so that switching parents does not append a second set of names. List index
		// i holds solid name i, and update() and itemStateChanged() use that index directly as the
		// solid type.
		m_lSolid.removeAll();
				int i;
		for (i=0; i<m_pwPlatonic.m_solidName.length;i++)
			m_lSolid.add(m_pwPlatonic.m_solidName[i]);
	}


	/** 
	 * React to update events sent from Shape Types.
	 * @param event update event.
	 */
	public boolean update(Object event){
		if (event == m_pwPlatonic) {
			int type = m_pwPlatonic.getSolidType();
			// The list is reselected only when its index differs from the workshop's solid type.
			if (type != m_lSolid.getSelectedIndex()) m_lSolid.select (type);
			return true;
		} else return super.update(event);
	}




	/** 
	 * Item State Changed. React to events of shape list. Change polyhedron shape of PwPlatonic object.
	 */
	public void itemStateChanged(ItemEvent event) {
		Object source= event.getSource();
		if (source == m_lSolid) {
			PsDebug.notify("lSolid");
			int type= m_lSolid.getSelectedIndex();
			m_pwPlatonic.setSolidType(type);
			// Compute the new solid before sending the update, so listeners see the new shape. Fit
			// the display afterwards to match the new extent. There may be no display.
			m_pwPlatonic.compute();
			m_pwPlatonic.update(null);
			PvDisplayIf dis= m_pwPlatonic.getDisplay();
			if (dis != null) dis.fit();
		}
	}
	
	/** Class reference for internal use.
	 */

	static Class class$jvx$geom$PwPlatonic_IP;
}
