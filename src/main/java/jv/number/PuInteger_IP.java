package jv.number;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsSlotLayout;
import jv.velroLin.PsToolbarItem;

/**
 * A PuInteger_IP is a subpanel showing an integer value in a text field,
 * accompanied by a scrollbar to change the value, and a title label.
 * When clicking on the "Configuration" button of the PuInteger_IP,
 * it pops up the corresponding PuInteger_CP configuration panel.
 */
public class PuInteger_IP extends PsPanel implements ActionListener, AdjustmentListener,
	ItemListener
{
	/**
	 * data container
	 */
	protected PuInteger m_number;

	/**
	 * old value
	 */
	protected int m_oldValue = 0;

	/**
	 * new value
	 */
	protected int m_newValue = 0;

	/**
	 * text field
	 */
	protected TextField	m_text;

	/**
	 * scrollbar
	 */
	protected Scrollbar	m_scrollbar;

	/**
	 * Configuration toolbar item
	 */
	protected PsToolbarItem m_toolItem;

	/**
	 * Checkbox toggling the enabled state of the number. Null if not used.
	 */
	protected Checkbox m_enabledBox;

	/**
	 * Constructor
	 */
	public PuInteger_IP() {
		// Subclasses are expected to call init() themselves.
		if(this.getClass() == PuInteger_IP.class)
			init();
	}

	/**
	 * {@inheritDoc}
	 */
	public void init() {
		super.init();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PuInteger; all components are built here, not in init(), so they
		// are null until a parent is set.
		m_number = (PuInteger) parent;
		m_insetSizeVerExtra = 1;
		setLayout(new PsSlotLayout(6));
		// The checkbox takes the title's place; update() gives it the number's name as label.
		if(m_number.m_showEnabled) {
			add("2", m_enabledBox = new Checkbox("", m_number.m_bEnabled));
			m_enabledBox.addItemListener(this);
		}
		else
			add("2", getTitle(""));
		m_text = new TextField(7);
		m_text.addActionListener(this);
		add("1", m_text);
		PsPanel scroll = new PsPanel(new BorderLayout());
		add("3", scroll);
		m_scrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
		m_scrollbar.addAdjustmentListener(this);
		scroll.add(m_scrollbar, "Center");
		m_toolItem = new PsToolbarItem(43);
		m_toolItem.addActionListener(this);
		m_toolItem.setChoice("Open configuration panel");
		scroll.add(m_toolItem, "East");
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean update(Object event) {
		PsDebug.notify("called");
		if(m_number == null) {
			PsDebug.warning("missing integer");
			return true;
		}

		if(event == m_number) {
			String name = m_number.getName();
			String symbol = m_number.getSymbol();
			if(symbol != null)
				name += " ("+symbol+")";
			setTitle(name);
			if(m_enabledBox != null) {
				m_enabledBox.setLabel(name);
				setState(m_enabledBox, m_number.m_bEnabled);
				m_enabledBox.validate();
			}
			setText(m_text, String.valueOf(m_number.getValue()));
			if(m_scrollbar.getUnitIncrement() != m_number.m_lineIncr)
				m_scrollbar.setUnitIncrement(m_number.m_lineIncr);
			if(m_scrollbar.getBlockIncrement() != m_number.m_pageIncr)
				m_scrollbar.setBlockIncrement(m_number.m_pageIncr);
			// AWT scrollbars stop at maximum minus the visible amount, which here is the page
			// increment; e.g. range 0..100 with page 10 gives maximum 110 and a top value of 100.
			m_scrollbar.setValues(m_number.m_value, m_number.m_pageIncr,
				m_number.m_minimum, m_number.m_maximum+m_number.m_pageIncr);
			// Synced so the adjustment event from setValues is ignored as unchanged.
			m_oldValue = m_number.m_value;
			if(isEnabled() != m_number.m_bEnabled || m_toolItem.isEnabled() != m_number.m_bEnabledConfigButton)
				setEnabled(m_number.m_bEnabled);
			if(m_number.getBackground() != null)
				setBackColor(m_number.getBackground());
			return true;
		}
		else
			return super.update(event);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setEnabled(boolean flag) {
		// The configuration button is enabled only when the number also allows it.
		if(m_number != null)
			setEnabled(m_toolItem, flag && m_number.m_bEnabledConfigButton);
		else
			setEnabled(m_toolItem, flag);
		setEnabled(m_lTitle, flag);
		setEnabled(m_text, flag);
		setEnabled(m_scrollbar, flag);
	}

	/**
	 * {@inheritDoc}
	 */
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		if(source == m_text) {
			PsDebug.notify("text chosen");
			String text = m_text.getText();
			if(PuString.isEmpty(text))
				return;
			try {
				int newValue = Integer.parseInt(text);
				// Shift+Enter calls enlargeBounds(newValue) first, so the acceptance check below
				// compares against the enlarged bounds.
				if((evt.getModifiers() & ActionEvent.SHIFT_MASK) != 0)
					m_number.enlargeBounds(newValue);
				// set value to the number, use this panel as the caller of the
				// 'setValue', informs only other components
				m_number.setValueFromPanel(newValue, this);
				// check if the number did accept value
				if(m_number.getValue() != newValue) {
					// if value was not accepted reset value in text panel
					// to nearest accepted value of the number
					newValue = m_number.getValue();
					setText(m_text, String.valueOf(newValue));
				}
				m_scrollbar.setValue(newValue);
				m_oldValue = newValue;
				PsDebug.notify("setValue="+newValue);
			}
			catch(NumberFormatException e) {
				PsDebug.warning("wrong format = "+text);
				// Invalid input is replaced by the number's current value.
				setText(m_text, String.valueOf(m_number.getValue()));
				return;
			}
			// send new value to all components, insure that all components got notice
			m_number.update(m_number);
		}
		else if(source == m_toolItem) {
			PuInteger_CP config = new PuInteger_CP(m_number);
			config.init(m_number.m_minimum, m_number.m_maximum, m_number.m_lineIncr, m_number.m_pageIncr);
			config.setParent(this);
			// setVisible(true) returns only after the modal dialog is closed, so the user action
			// can be read right after.
			config.setVisible(true);
			if(config.getUserAction() == 4)
				m_number.update(m_number);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void adjustmentValueChanged(AdjustmentEvent evt) {
		Object source = evt.getSource();
		if(source == m_scrollbar) {
			m_newValue = m_scrollbar.getValue();
			// Equal values come from programmatic setValues calls and are not sent again.
			if(m_oldValue == m_newValue)
				return;
			m_oldValue = m_newValue;
			m_number.setValueFromPanel(m_newValue, this);
			// The text shows the value the number accepted, which may differ from the scrollbar
			// position.
			setText(m_text, String.valueOf(m_number.getValue()));
			PsDebug.notify("setValue="+m_number.getValue());
			m_number.update(this);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if(source == m_enabledBox)
			m_number.setEnabled(m_enabledBox.getState());
	}

}
