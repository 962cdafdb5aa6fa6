package jvx.util;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
* The interactive panel for the object PuEnum. It simply displays the 
* name of the enumeration and the selectable items inside a popup 
* choice menu.
* @see PuEnum
* @see PuEnum_IP
*/
public class PuEnum_IP extends PsPanel implements ItemListener {
	/**
	* protected data needed for enumeration
	*/
	protected PuEnum m_enum;
	protected Choice m_choice;

	static private Class panelClass;

	public PuEnum_IP() {

		// Lazily caches the class object; concurrent first calls store the same value.
		if(panelClass == null) {
			try {
				panelClass = Class.forName("jvx.util.PuEnum_IP");
			} catch(ClassNotFoundException x) {
				throw new NoClassDefFoundError(x.getMessage());
			}
		}
		// init runs here only for an exact PuEnum_IP; a subclass instance does not get init from
		// this constructor.
		if(getClass() == panelClass) {
			init();
		}
	}

	/**
	* Initialize something.
	*/
	public void init() {
		super.init();
		m_insetSizeVerExtra = 1;
		// One row with two cells: the title on the left, the choice menu on the right.
		setLayout(new GridLayout(1,2));
		add(getTitle(""));

		PsPanel p = new PsPanel(new BorderLayout());
		m_choice = new Choice();
		m_choice.addItemListener(this);
		p.add(m_choice, "Center");
		add(p);
	}
	/**
	* Link panel components to object.
	*/
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);

		// The parent must be a PuEnum, otherwise the cast throws ClassCastException.
		m_enum = (PuEnum)parent;
		String str= m_enum.getName();
		String symb= m_enum.getSymbol();
		if(symb != null)
			str += " ("+symb+")";
		setTitle(str);

		// Items are copied only here; m_choice is not cleared first, and items added to the enum
		// later are not shown by update.
		for(int i=0; i<m_enum.getItemCount(); i++)
			m_choice.add(m_enum.getItem(i));
		m_choice.validate();
	}
	/**
	* Updates enumeration.
	*/
	public boolean update(Object event)  {
		PsDebug.notify("called");
		if(m_enum == null) {
			PsDebug.warning("missing boolean");
			return true;
		}
		if(event == m_enum) {
			int state = m_enum.getIndex();
			// Select only on a real difference; AWT does not fire itemStateChanged for a
			// programmatic select, so this cannot loop back.
			if(m_choice.getSelectedIndex() != state)
				m_choice.select(state);
			return true;
		} else
			return super.update(event);
	}
	/**
	* En/Disable field.
	*/
	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		setEnabled(m_lTitle, flag);
		setEnabled(m_choice, flag);
	}

	/*****************************************************************************
	* Listener methods
	*****************************************************************************/

	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if(source == m_choice) {
			int id = m_choice.getSelectedIndex();
			// setIndex refreshes the panels; update(this) then passes the change on with this
			// panel as source.
			if(id != m_enum.getIndex()) {
				m_enum.setIndex(id);
				m_enum.update(this);
			}
		}
	}
}
