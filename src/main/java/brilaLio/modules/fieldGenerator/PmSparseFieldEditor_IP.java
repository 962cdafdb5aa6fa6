/*
 * Control panel for PmSparseFieldEditor: once given that module as parent it lays out the module's
 * line-constraint checkbox, trust and angle sliders and a Continue button. Continue wakes the
 * thread blocked in the module's start() and removes its pick listener and line geometry from the
 * display.
 */
package brilaLio.modules.fieldGenerator;

import brilaLio.modules.PnModule;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.number.PuBoolean;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.gui.PsToolTip;

public class PmSparseFieldEditor_IP extends PsPanel implements ActionListener {

	protected static final String HELP_TRUST_SLIDER = "The slider sets the trust value for the selected elements of the geometry. Note that the value won't be "
			+ "assigned before the slider has been moved.";

	protected PmSparseFieldEditor m_sparseFieldEditor;		// module parent.
	protected Button m_continueButton;

	protected PuBoolean m_lineConstraints;
	public PmSparseFieldEditor_IP() {
		super();
		if(getClass()==PmSparseFieldEditor_IP.class)
			init();
	}

	public void init() {
		super.init();
	}

	/** Set the parent module for later identification. */
	public void setParent(PsUpdateIf parent) {
		if(parent==null) {
			return;
		}
		// Any other parent is rejected with a warning and leaves the panel without layout.
		if(!(parent instanceof PmSparseFieldEditor)) {
			PsDebug.warning("Parent has to be of type PmSparseFieldEditor");
			return;
		}
		super.setParent(parent);
		m_sparseFieldEditor = (PmSparseFieldEditor) parent;
		makeLayout();
	}

	/**
	 * Reads the module's parameters directly, so the module's init must have created them before
	 * the parent is set.
	 */
	public void makeLayout() {
		removeAll();
		setInsetSize(0);

		add(m_sparseFieldEditor.m_lineConstraints.getInfoPanel());

		Panel trustValueSlider = m_sparseFieldEditor.m_setTrustValue.getInfoPanel();
		add(trustValueSlider);	
		// The tooltip notes that trust is applied only once the slider moves, since the module
		// acts on the slider's update event.
		if (PnModule.SHOW_TOOLTIPS)
			new PsToolTip(trustValueSlider, HELP_TRUST_SLIDER);
		
		add(m_sparseFieldEditor.m_setAngle.getInfoPanel());
		
		m_continueButton = new Button("Continue");
		Panel c = new Panel(new FlowLayout());
		c.add(m_continueButton);

		add(c);


		m_continueButton.addActionListener(this);
	}

	public boolean update(Object event)
	{
		// check if parent is set.
		if(m_sparseFieldEditor==null) {
			PsDebug.notify("missing parent");
			return true;
		}

		return super.update(event);

	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_continueButton) {
			// notify requires holding the monitor that start() waits on; it wakes one thread
			// waiting there.
			synchronized(m_sparseFieldEditor.m_continueWaiter)	{
				m_sparseFieldEditor.m_continueWaiter.notify();
			}
			m_sparseFieldEditor.removePickListener();
			m_sparseFieldEditor.removeLineConstraints();
		}
	}

}
