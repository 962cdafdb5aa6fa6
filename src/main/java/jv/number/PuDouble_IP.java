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
* Info panel for I/O of a double number. Serves as panel showing a label,
* an input field for entering the number, and a horizontal scrollbar to shift
* the number. Meant to be used with class PuDouble.
*/
public class PuDouble_IP extends PsPanel
				         implements Runnable,
                                    ActionListener, 
                                    AdjustmentListener, 
                                    ItemListener {
//  Variables:
    protected PuDouble         m_number;    // Associated number object.
    /**
     * Last scrollbar position seen; an adjustment event at this same position is ignored, so the
     * echo of a programmatic scrollbar change does not set the number again.
     */
    protected int              m_oldValue      = 0;
	protected int              m_newValue      = 0;
    protected TextField        m_text;      // Write text fields.
    protected Scrollbar        m_scrollbar;
    protected PsToolbarItem    m_toolItem;
    protected Checkbox         m_enabledBox;

/**
* Constructs an object to handle I/O of double number type.
*/
public PuDouble_IP() {
  	// init() runs here only when the object is exactly a PuDouble_IP; a subclass must call init()
  	// itself, after its own construction.
  	Class cls = getClass();
  	Class exceptionCls;
  	try {
		// The class object is looked up only once and then cached in the static panelClass.
		exceptionCls = panelClass == null ? (panelClass = Class.forName("jv.number.PuDouble_IP")) : panelClass;
  	} catch(ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
  	}
  	if(cls == exceptionCls)	init();
}


public void init() {
  super.init();
}


/**
* Define the object this panel is associated with.
* @param obj associated object.
*/
public void setParent(PsUpdateIf obj) {
	super.setParent(obj);
	// The parent must be a PuDouble; any other PsUpdateIf fails this cast.
	m_number = (PuDouble )obj;
	m_insetSizeVerExtra = 1;
	setLayout(new PsSlotLayout(6));

	// Label Checkbox or simple label.
	if(m_number.m_showEnabled) {
	  m_enabledBox = new Checkbox("", m_number.m_bEnabled);
	  add("2", m_enabledBox);
	  m_enabledBox.addItemListener(this);		
	} else {
	  add("2", getTitle("")); 
	}

	// Text field showing current number.
	m_text = new TextField(7);
	m_text.addActionListener(this);
	add("1", m_text);

    // Scrollbar to scroll number.
    PsPanel scrollpanel = new PsPanel(new BorderLayout());
    add("3", scrollpanel);
    m_scrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
    m_scrollbar.addAdjustmentListener(this);
    scrollpanel.add(m_scrollbar, BorderLayout.CENTER);

    // Toolbar item: Sign at the right of the scrollbar.
    m_toolItem = new PsToolbarItem(43);
    m_toolItem.addActionListener(this);
    m_toolItem.setChoice("Open configuration panel");
    scrollpanel.add(m_toolItem, BorderLayout.EAST);
}

/**
* Method of UpdateIf interface. Ask whether panel is associated with given object.
* Updates label with current number name and current value. Check if number is
* enabled and adjust all panel items.
* @param source source of update event.
* @return true if update refers to associated component.
*/
public boolean update(Object source) {
  PsDebug.notify("called");
  if(m_number == null) { 
	PsDebug.warning("missing double");
	return true;
  }

  // Check if required number causes update event.
  if(source == m_number) {
	  String label = m_number.getName();	  
	  String symbol = m_number.getSymbol();
	  if(symbol != null) label += " ("+symbol+")";
	  setTitle(label);
	  if(m_enabledBox != null){
		 m_enabledBox.setLabel(label);
		 setState(m_enabledBox, m_number.m_bEnabled);
		 m_enabledBox.validate();
	  }
	  // Rounds the shown text to m_shownAccuracy; for example, accuracy 100 and value 3.14159 give
	  // rint(314.159)/100 = 3.14.
	  setText(m_text, String.valueOf(Math.rint(m_number.m_shownAccuracy*m_number.getValue())/m_number.m_shownAccuracy));
	  if(m_scrollbar.getUnitIncrement() != 1) 
		  m_scrollbar.setUnitIncrement(1);
	  if(m_scrollbar.getBlockIncrement() != m_number.m_iPageIncr) 
		  m_scrollbar.setBlockIncrement(m_number.m_iPageIncr);
	  // AWT keeps the value at most maximum minus the visible amount, so adding m_iPageIncr to the
	  // maximum makes all of 0..m_numOfIncrements reachable with a thumb m_iPageIncr wide.
	  m_scrollbar.setValues(m_number.m_iValue, m_number.m_iPageIncr, 0, m_number.m_numOfIncrements+m_number.m_iPageIncr);
	  // Kept in step so that the adjustment event this setValues may cause is dropped in
	  // consumeEvent.
	  m_oldValue = m_number.m_iValue;

	  // Disable if number is not active.
	  if(isEnabled() != m_number.m_bEnabled || m_toolItem.isEnabled() != m_number.m_bEnabledConfigButton)
	    setEnabled(m_number.m_bEnabled);

	  // Update colors
	  if(m_number.getBackground() != null) setBackColor(m_number.getBackground());

	  return true;
  }
  // Check parent update about other cases.
  return super.update(source);
}

/**
* Set entire item active or not. Disable scrollbar and label accordingly.
*/
public void setEnabled(boolean enable) {
	if(m_number != null) {
	  // The configuration button is enabled only if the panel is enabled and the number allows the
	  // button.
	  PsPanel.setEnabled(m_toolItem, enable && m_number.m_bEnabledConfigButton);
	} else 
	  PsPanel.setEnabled(m_toolItem, enable);
	PsPanel.setEnabled(m_lTitle, enable);
	PsPanel.setEnabled(m_text, enable);      // Write text fields.
	PsPanel.setEnabled(m_scrollbar, enable);
}




/**
* Implementation of ActionListener interface, to serve as callback to user interaction.
* When pressing the Enter key, sets the number to the text field content. When the shift
* modifier is set at the same time, the bounds are enlarged to contain the entered value.
* @param evt Action event holding information about user interaction.
*/
public void actionPerformed(ActionEvent evt) {
  Object source = evt.getSource();
  // Check if text field triggered event.
  if(source == m_text) {
	PsDebug.notify("text chosen");
	String text = m_text.getText();
	// Empty input is ignored and the field keeps its text.
	if (PuString.isEmpty(text)) return;
	try {
	  double value = (new Double(text)).doubleValue();
	  // Bounds are enlarged before the value is set, so with shift the set already sees bounds
	  // that contain the entry.
	  if ((evt.getModifiers() & ActionEvent.SHIFT_MASK) != 0)
		// enlarge bounds to contain the value
		m_number.enlargeBounds(value);
	  m_number.setValueFromPanel(value, this); 
	  // Scrollbar and m_oldValue follow the new integer position, so the resulting adjustment
	  // event is not applied a second time.
	  m_scrollbar.setValue(m_number.m_iValue);
	  m_oldValue = m_number.m_iValue;

	  PsDebug.notify("setValue="+m_number.getValue());
	} catch (NumberFormatException e) { 
	  // Unparsable text is replaced by the current value, and no update is sent.
	  setText(m_text, String.valueOf(m_number.getValue())); // keep old value
	  return;
	}
	m_number.update(m_number);
  } else if(source == m_toolItem) {
	// Show double configuration panel.
    PuDouble_CP panel = new PuDouble_CP(m_number);
	panel.init(m_number.m_minimum, m_number.m_maximum, m_number.m_lineIncr, m_number.m_pageIncr, m_number.m_shownAccuracy);
    panel.setParent(this);
    panel.setVisible(true);
	if(panel.getUserAction() == 4) {
	 m_number.update(m_number);
	}
  }
}


/**
* Action if user checks or unchecks enabling checkbox. Calls directly to toggle function in
* associated number.
* @param evt Event triggered by user action.
*/
public void itemStateChanged(ItemEvent evt) {
  Object source = evt.getSource();
  if(source == m_enabledBox) {
	m_number.setEnabled(m_enabledBox.getState());
  }
}

/**
 * Adjustment listener for the scrollbar. Events are handled in a separate thread.
 * @param evt Event triggered by action on scrollbar.
 */
public synchronized void adjustmentValueChanged(AdjustmentEvent evt) {
	Object source = evt.getSource();
	if (source == m_scrollbar) {

		// Only the latest event is kept; events arriving while the worker runs overwrite each
		// other, so a fast drag is applied in merged steps.
		m_newEvent = evt;

		if (!m_bIsRunning) {
			m_bIsRunning = true;
			// A finished worker sets m_thread to null, so a new Thread is made each time; a Thread
			// object can only be started once.
			if (m_thread == null) {
				m_thread = new Thread(this, "updating number");
			}

			m_thread.start();
		}
	}
}


private void consumeEvent(AdjustmentEvent evt) 
{
  Object source = evt.getSource();
  if (source == m_scrollbar) 
  {
	 m_newValue = evt.getValue();
     // An unchanged position means there is nothing to do; this also drops events that echo a
     // programmatic setValues.
     if (m_oldValue == m_newValue)
        return;
	 m_oldValue = m_newValue;
     
     switch (evt.getAdjustmentType()) 
     {
         // Unit and block events step the double value by m_lineIncr or m_pageIncr; dragging sets
         // the integer position directly.
         case AdjustmentEvent.UNIT_INCREMENT:
            m_number.setValueFromPanel(m_number.m_value+m_number.m_lineIncr, this);
            break;
         case AdjustmentEvent.UNIT_DECREMENT:
            m_number.setValueFromPanel(m_number.m_value-m_number.m_lineIncr, this); 
	        break;
         case AdjustmentEvent.BLOCK_DECREMENT:
            m_number.setValueFromPanel(m_number.m_value-m_number.m_pageIncr, this); 
            break;
         case AdjustmentEvent.BLOCK_INCREMENT:
            m_number.setValueFromPanel(m_number.m_value+m_number.m_pageIncr, this); 
            break;
         case AdjustmentEvent.TRACK:
    	    m_number.setIntValue(m_newValue);
            break;
     }

	 setText(m_text, String.valueOf(Math.rint(m_number.m_shownAccuracy*m_number.getValue())/m_number.m_shownAccuracy));
	 PsDebug.notify("setValue="+m_number.getValue());
	 m_number.update(this);
  }
}


//******************************************************************************
// Here starts the concurrent adjustment of a double
//******************************************************************************

private AdjustmentEvent m_event = null;

private AdjustmentEvent m_newEvent = null;

private Thread m_thread = null;

private boolean m_bIsRunning = false;

// Cached class object used in the constructor.
static Class panelClass;

/**
 * Method which is invoked from a second thread to do all the work required for a 
 * changing double value. 
 */
public void run(){

	// Loops until no event newer than the one just handled is pending; comparing with m_event
	// prevents handling the same event twice.
	while (true) {
		synchronized (this) {
			if (m_newEvent == null || m_newEvent == m_event) {
				// m_thread is cleared before m_bIsRunning, so the next event that starts a worker does not
				// reuse a started Thread.
				m_thread = null;
				m_bIsRunning = false;
				return;
			}
			m_event = m_newEvent;
			m_newEvent = null;
		}
		consumeEvent(m_event);
	}
}
}
