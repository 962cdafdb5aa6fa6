package rentaNia;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;
import jv.velroLin.PsMultiLineLabel;

import jvx.project.PjWorkshop_IP;

/** Info panel of the ShootLines workshop.
 */
public class PwShootLines_IP extends PjWorkshop_IP implements ActionListener, ItemListener, Runnable {

	/**
	 * Reference to workshop
	 */
	protected PwShootLines m_pwShootLines = null;

	/**
	 * Current action event.
	 */
	protected ActionEvent m_event;
	private PgElementSet m_geom;
	protected Choice m_methodChoice;



	
	
	/** Constructor.
	 */
	public PwShootLines_IP() {
		// Only the exact class calls init() here; subclasses call it themselves.
		if (getClass() == PwShootLines_IP.class) {
			init();
		}
	}


	/**
	* Initialize generic workshop. Recursively initialize adjoint object.
	*/
	public void init() {
		super.init();
	}


	/** Set reference to workshop. Construct its UI.
	* @param parent reference to workshop.
	*/
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// Other parents get no layout, and m_pwShootLines stays null.
		if (!(parent instanceof PwShootLines))
			return;
		m_pwShootLines = (PwShootLines)parent;
		m_geom = null;
		makeLayout();

	}


	/** In this method all gui elements get inserted into the UI-Panel.
	 */
	private void makeLayout() {
		removeAll();
		addTitle("ShootLines workshop");
		add(new PsMultiLineLabel("First, choose the type of lines you want to obtain. Then, hold the I key pressed while dragging the line with the mouse on the geometry. "));
		add(m_methodChoice = new Choice());
		for (int i=0; i < PwShootLines.NUM_METHODS; i++)
			m_methodChoice.addItem(PwShootLines.METHODNAMES[i]);
		// A method set by hand (-1) matches no entry, so the choice is disabled rather than
		// showing a wrong selection.
		if (m_pwShootLines.m_methodInd < 0)
			m_methodChoice.setEnabled(false);
		else
			m_methodChoice.select(m_pwShootLines.m_methodInd);
		m_methodChoice.addItemListener(this);
	}





	/** Update all UI element to current data settings.
	 * @return		returns always true.
	 */
	public boolean update(Object event) {
		if (m_pwShootLines == null) {
			PsDebug.notify("missing parent");
			return true;
		}

		if (event == m_pwShootLines) {
			if (m_pwShootLines.m_geom != m_geom) {
				m_geom = m_pwShootLines.m_geom;
			}

			return true;
		}
		return super.update(event);

	}


	
	
	
	

	/** This is the action performed on any action event like pressing
	 * a button or choosing a menu item.
	 * @param  event  gives the action event that occured.
	 */
	public void actionPerformed(ActionEvent event) {
		if (m_pwShootLines == null)
			return;

		m_event = event;
		Object source = event.getSource();
		if (source == m_bStart) {
			// The work runs off the AWT event thread; m_event hands the triggering event to run().
			Thread thread = new Thread(this);
			thread.setPriority(3);
			thread.start();
		}
	}

	
	protected Checkbox m_bSmooth;	
	protected CheckboxGroup m_fieldsGroup;
	protected Checkbox m_curvFields;
	protected Checkbox m_kappaMaxPotential;
	protected Checkbox m_bShowFields, m_bShowRotFreeFields;
	protected Checkbox m_bShowUnSmoothedFields;
	protected CheckboxGroup m_shootGroup;
	protected Checkbox m_shootBox, m_shootLine;
	protected Button m_bStart;
	
	
	
	
	


	/** The run method defines procedures that are performed on any action
	 * events. This is activated in the actionPerformed method.
	 */
	public void run() {
		Object source = m_event.getSource();
		if (source == m_bStart) {
			Color c = m_bStart.getBackground();
			m_bStart.setBackground(Color.red);
			m_bStart.setBackground(c);
		}

		if(m_pwShootLines.m_geom!=null)
			m_pwShootLines.m_geom.update(m_pwShootLines.m_geom);

	}


	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (source == m_methodChoice) {
			// Items were added in METHODNAMES order, so the selected index equals the method
			// constant.
			m_pwShootLines.setMethod(m_methodChoice.getSelectedIndex());
		}
	}



}
