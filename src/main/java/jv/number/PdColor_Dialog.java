package jv.number;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;

//--------------------------------------------------------------------------
/**
 * Non-modal dialog to change color representing the red, green and blue
 * intensities of a PdColor.
 *
 * @see	PdColor
 */

public class PdColor_Dialog extends PsDialog {

  /**
   * Color to be controlled by this dialog.
   */
  protected PdColor m_color;


 /**
  * Components to choose a color as (red, green, blue) triple.
  */
  protected	PuColorPicker m_picker;


//	METHODS

  /**
   * Constructor assigns title, layout manager, color picker and buttons.
   * @param  parent 	Color to be controlled by this dialog.
   */
  public PdColor_Dialog(PdColor parent) {
    super(PsConfig.getFrame(), parent.getName(), false);
	this.setLayout(new PsStackLayout(5));

	m_color = parent;
	// The superclass method is called directly, because this class's setParent() runs init(),
	// which needs m_picker and that does not exist yet.
	super.setParent(m_color);
	if(m_color != null)
		m_picker = new PuColorPicker(m_color.getColor());
	else m_picker = new PuColorPicker(null);
	m_picker.setParent(this);
	Dimension size = m_picker.getPreferredSize();
	this.setSize(size.width/PsConfig.getMonitorScale(), size.height/PsConfig.getMonitorScale()+90);
	this.add(m_picker);
	this.add(this.getBottomButtons(5));
	// Only the exact class initializes here; subclasses call init() themselves.
	if(this.getClass() == PdColor_Dialog.class)
    	this.init();
  }


  /**
   * Specific initialization.
   * The default and current color of the color chooser are set to the
   * value of the associated color.
   * 
   */
  public void init() {
  	super.init();
  	// The default is the color at init time, so reset() and Cancel return to the color the dialog
  	// started with.
  	m_picker.setDefColor(m_color.getColor());
  	m_picker.setColor(m_color.getColor());
  	m_picker.setTitle(m_color.getName());
  }


  /**
  * (De)registers its parent panel with this panel. The private version of
  * update() makes sure that update events of child panels do not reach
  * the parent panel.
  * @param object PsUpdateIf object to be this panels parent.
  * @see update
  */
	public void setParent(PsUpdateIf object) {
		super.setParent(object);
		// The parent must be a PdColor. The picker is reinitialized to the new color.
		m_color = (PdColor)object;
		this.init();
	}


  /**
   * Check if the update was issued by the object which controls this panel
   * and execute required changes.
   *
   * @param  event		Event to distinguish object updating this panel.
   * @return true		if update is accepted by this panel.	
   */
  public boolean update( Object event ) {
	// A null event is accepted without any change.
	if (event == null)
		return true;
	
	if (event == m_picker) {
		// The picker's color is written into the PdColor and announced with the color itself as
		// event, which is the event PdColor_IP refreshes on.
		m_color.setColor(m_picker.getColor());
		m_color.update(m_color);
		return true;
	}
	return false;
  }
  
  /**
   * Restore the default color of the color picker.
   */
  public void reset() {
	m_color.setColor(m_picker.getDefColor());
	m_color.update(m_color);
  }

  /**
   * Handle all action events.
   * Notify all program parts interested in this event including this class.
   *
   * @param  event		ActionEvent which should be captured.
   */
  public void actionPerformed(ActionEvent event) {
	// Restore the color on cancel, then perform the default dialog action.
	Object source = event.getSource();
	// Cancel first restores the default color; every button then detaches the parent before the
	// default action runs.
	if(source == m_bCancel)
		this.reset();
	m_parent = null;
	super.actionPerformed(event);
  }



  /**
   * Release the parent when the dialog window is closed.
   */
	public void windowClosed(WindowEvent event) {
		m_parent = null;
  		super.windowClosed( event );
	}

}
