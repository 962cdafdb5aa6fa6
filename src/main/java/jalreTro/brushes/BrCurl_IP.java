/*
 * AWT panel for BrCurl with angle and increase-factor fields, an invert checkbox, and a button
 * that flips which picker receives picks. setParent binds the brush and then runs init, which
 * takes the brush's current values as field defaults.
 */
package jalreTro.brushes;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PuDouble;
import jv.object.PsUpdateIf;

/**
 * InfoPanel for BrCurl
 *
 */
public class BrCurl_IP extends Brush_IP implements ItemListener, ActionListener {
		
	private static final long serialVersionUID = 1L;

	protected BrCurl parent;
	
	protected PuDouble angle;
	protected PuDouble increaseFactor;
	protected Checkbox invertDirection;
	protected Button toggleChooseNormal;
	
	public BrCurl_IP() {
		super();
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridx = 0;
		
		c.gridy = 0;
		angle = new PuDouble("Rotate by (deg):", this);
		add(angle.newInspector("_IP"), c);

		c.gridy++;
		increaseFactor = new PuDouble("Increase Factor:", this);
		add(increaseFactor.newInspector("_IP"), c);
		
		c.gridy++;
		invertDirection = new Checkbox("Invert direction"); 
		invertDirection.addItemListener(this);
		add(invertDirection, c);
		
		c.gridy++;
		toggleChooseNormal = new Button("Toggle normal/direction selection");
		toggleChooseNormal.addActionListener(this);
		add(toggleChooseNormal, c);
		
		validate();
	}
	
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		this.parent = (BrCurl)parent;
		init();
	}
	
	public void init() {
		super.init();
		setName("InfoPanel for Brush Rotate");
		
		// The angle range spans three full turns either way; the increase-factor range is strictly
		// positive.
		angle.setDefBounds(-1080.0, 1080.0, 10.0, 10.0);
		angle.setDefValue(parent.getAngle());
		angle.init();
		
		increaseFactor.setDefBounds(0.2, 5.0, 0.1, 0.1);
		increaseFactor.setDefValue(parent.getIncreaseFactor());
		increaseFactor.init();
	}

	/**
	 * A brush update refreshes the fields and the checkbox; chooseNormal has no widget state
	 * because the button only toggles it. Unlike BrBulge_IP, field events still go on to
	 * super.update after being written to the brush.
	 */
	public boolean update(Object eventSource) {
		if (eventSource == parent) {
			angle.setValue(parent.getAngle());
			increaseFactor.setValue(parent.getIncreaseFactor());
			invertDirection.setState(parent.isInvertDirection());
		}
		if (eventSource == angle)
			parent.setAngle(angle.getValue());
		if (eventSource == increaseFactor)
			parent.setIncreaseFactor(increaseFactor.getValue());
		return super.update(eventSource);
	}

	
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (source == invertDirection) {
			parent.setInvertDirection(invertDirection.getState());
			return;
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == toggleChooseNormal) {
			// Flips the flag rather than setting it, so the panel itself does not show which
			// picker is active.
			parent.toggleChooseNormal();
			return;
		}
	}

}
