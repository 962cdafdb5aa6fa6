package jv.number;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsSlotLayout;

//-----------------------------------------------------------------------------

/**
 * This class implements a color panel with direct access to the (rgb) color
 * components by means of textfields. In addition it provides a color button
 * to open a color dialog and change the color of linked PdColor.
 *
 * @see		PdColor
 */

public class PdColor_IP extends PsPanel implements ActionListener, MouseListener {
	/**
	 * Reference to the color with direct view capabilities.
	 */
	protected PdColor	m_color;

	/**
	 * Red, green and blue entries of old color for undo purposes.
	 */
	protected int	 	m_rgbOld[] = new int[3];

	/**
	 * Red, green and blue entries of new color.
	 */
	protected int		m_rgbNew[]= new int[3];

  	/**
  	 * Length of vector.
  	 */
  	protected static final int LENGTH = 3;
  	
	/**
	 * Lowest possible entry.
	 */
	protected int		m_min = 0;

	/**
	 * Highest possible entry.
	 */
	protected int		m_max = 255;

	/**
	 * Reference to color dialog box.
	 */
	protected PdColor_Dialog m_dialog;
	
	/**
	 * Panel showing the color according to set entries.
	 */
  	protected PsPanel		m_pColor;
  
  	/**
  	 * Array of text fields to separately enter each component in a textfield.
  	 */
  	protected TextField	m_text[];


//	METHODS

	/**
	 * Default constructor assigns layout manager and components.
	 */
	public PdColor_IP() {
		this.setLayout(new PsSlotLayout(6));

		m_lTitle = new Label();
		this.add("2", m_lTitle);
		
		m_pColor = new PsPanel(new BorderLayout());
		m_pColor.setBorderType(2);
		m_pColor.addMouseListener(this);
		// Red is shown only until the first update from the linked color.
		m_pColor.setBackColor(Color.red);
		this.add("1", m_pColor);

		PsPanel pColor2 = new PsPanel(new GridLayout(1,3));
		this.add("3", pColor2);
		
		m_text = new  TextField[3];
		for(int j = 0; j<3; j++) {
			m_text[j] = new TextField("0"); 
			m_text[j].addActionListener(this);
			pColor2.add(m_text[j]);
		}
	}


  	/**
  	 * (De)registers its parent panel with this panel.
  	 * parent The parent for this object pass null to deregister parent.
  	 * parent PsUpdateIf object to be this panels parent.
  	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_color = (PdColor)parent;
		if (m_color == null)
			return;
		// This snapshot of the color at attach time is kept in m_rgbOld.
		for(int i = 0; i<3; i++)
			m_rgbOld[i] = m_color.getEntry(i);
	}

	/**
	 * Check if the update was issued by the object which controls this panel
	 * and execute required changes.
	 *
	 * @param  event	Event to distinguish object updating this panel.
	 * @return true		if update is accepted by this panel.	
	 */
	public boolean update( Object event ) {

		PsDebug.notify("called");
		// Before a color is attached, updates are accepted and ignored.
		if (m_color == null) {
			PsDebug.warning("missing color");
			return true;
		}
		
		// Only the linked color's own update refreshes the fields, and it also resynchronizes
		// m_rgbNew with the color's entries.
		if (event == m_color) {
			setEnabled(m_color.isEnabled());
			setTitle(m_color.getName());
			
			for(int i = 0; i <3; i++) {
				m_rgbNew[i] = m_color.getEntry(i);
				setText(m_text[i], m_rgbNew[i]+"");
			}
			m_pColor.setBackColor(m_color.getColor());
			m_pColor.repaint();
			return true;
		}
		return false;
	}

  	/**
  	 * Convert color from RGB representation into Color class.
  	 * @return awt color value.
  	 */
  	public Color getColor() {
  		// The entries must lie in 0..255, or the Color constructor throws; actionPerformed() only
  		// accepts values from m_min to m_max.
  		return new Color(m_rgbNew[0], m_rgbNew[1], m_rgbNew[2]);
  	}
  	
	/**
	 * Enable or disable this panels children components.
	 * @param  state	Boolean flag whether to enable or disable.
	 */
	public void setEnabled(boolean state) {
		// If the state is unchanged, nothing is propagated to the children.
		if(this.isEnabled() == state) return;
		super.setEnabled(state);
		setEnabled(m_lTitle, state);
		setEnabled(m_pColor, state);
		for(int j = 0; j < 3; j++)
			setEnabled(m_text[j], state); 
	}


 	/**
	 * Handle edits of the color component text fields and closing
	 * of the color dialog.
 	 */ 	
 	public void actionPerformed(ActionEvent event) {
 		
 		if (m_color == null) {
 			PsDebug.warning("no color assigned, return");
 			return;
 		}
 		
 	   	Object source = event.getSource();
 		// The dialog reports its button actions here. Dropping the reference lets the next mouse
 		// release open a fresh dialog.
 		if(source == m_dialog) {
 			m_dialog = null;
 			return;
 		}
 		int i; 
 		for(i = 0; i < 3 ; i++)
 			if(source == m_text[i])
 				break;
 		if(i >= 3)
 			return;
 		PsDebug.notify("text["+i+"] chosen");
 		
 		String str = m_text[i].getText();
 		// An empty field is ignored and left as it is.
 		if((str==null)||(str.equals("")))
 			return;
 		try {
 			int num = Integer.parseInt(str);
			// Values outside m_min..m_max, such as 300, revert to the last accepted value.
			if((num <m_min)||(num> m_max)) {
				PsDebug.warning("wrong format");
				setText(m_text[i],String.valueOf(m_rgbNew[i]));
				return;	
			}
 			// m_rgbNew is updated together with the color so that getColor() agrees with it.
 			m_rgbNew[i] = num;
			m_color.setEntry(i, m_rgbNew[i]);
			m_pColor.setBackColor(m_color.getColor());
			m_pColor.repaint();
			PsDebug.notify("setValue="+m_rgbNew[i]);
			m_color.update(null);
		} catch(NumberFormatException e) {
			PsDebug.warning("wrong format = "+ str);
			// A parse failure restores the entry stored in the color rather than m_rgbNew.
			setText(m_text[i], String.valueOf(m_color.getEntry(i)));
		}
	}
 
 	/**
 	 * Callback funktion.
 	 */
	public void mousePressed(MouseEvent event) {
	}

 	/**
 	 * Callback funktion.
 	 */
	public void mouseClicked(MouseEvent event) {
	}

 	/**
 	 * Open the color dialog unless it is already open.
 	 */
	public void mouseReleased( MouseEvent event) {
		// Only one dialog is open at a time, until it sends an action back.
		if(m_dialog != null || m_color == null) return;
		m_dialog = new PdColor_Dialog(m_color);
		m_dialog.addActionListener(this);
		m_dialog.setVisible(true);
	}

 	/**
 	 * Callback funktion.
 	 */
	public void mouseEntered(MouseEvent event) {
	}

 	/**
 	 * Callback funktion.
 	 */
	public void mouseExited(MouseEvent event) {
	}
}
