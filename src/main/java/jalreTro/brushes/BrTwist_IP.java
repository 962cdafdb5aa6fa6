/*
 * Edits a BrTwist brush through a twist-angle slider in degrees, an increase-factor slider and an
 * invert-direction checkbox. setParent stores the brush and then runs init, which sets each
 * slider's range and default from the brush. Slider edits come back through update and are written
 * to the brush; checkbox edits come through itemStateChanged. When the brush itself is the update
 * source, all three widgets are refreshed from it.
 */
package jalreTro.brushes;

import java.awt.Checkbox;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PuDouble;
import jv.object.PsUpdateIf;

public class BrTwist_IP extends Brush_IP implements ItemListener {

	private static final long serialVersionUID = 1L;
	
	// parent brush data
	protected BrTwist parent;
	
	// interface components
	protected PuDouble angle;
	protected PuDouble increaseFactor;
	protected Checkbox invertDirection;
	
	/**
	 * Constructor for the BrTwist_IP class.
	 */
	public BrTwist_IP() {
		super();
		
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		
		GridBagConstraints layoutConstraints = new GridBagConstraints();
		layoutConstraints.weightx = 1.0;
		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		layoutConstraints.gridx = 0;
		layoutConstraints.gridy = 0;
		
		angle = new PuDouble("Rotate by (deg):", this);
		add(angle.newInspector("_IP"), layoutConstraints);
		
		layoutConstraints.gridy++;
		
		increaseFactor = new PuDouble("Increase Factor:", this);
		add(increaseFactor.newInspector("_IP"), layoutConstraints);
		
		layoutConstraints.gridy++;
		
		invertDirection = new Checkbox("Invert direction");
		invertDirection.addItemListener(this);
		add(invertDirection, layoutConstraints);
		
		// finish arranging the widgets and opening the panel
		validate();
	}
	
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		this.parent = (BrTwist) parent;
		init();
	}
	
	/** Initialize the dialog. */
	public void init() {
		super.init();
		setName("InfoPanel for Brush Rotate");

		// initialize the angle component
		angle.setDefBounds(-1080, 1080, 10.0, 10.0);
		angle.setDefValue(parent.getAngle());
		angle.init();
		
		// initialize the increase factor
		increaseFactor.setDefBounds(0.2, 5.0, 0.1, 0.1);
		increaseFactor.setDefValue(parent.getIncreaseFactor());
		increaseFactor.init();
	}
	
	/** 
	 * Update method inhereted from PsUpdateIf.
	 */
	public boolean update(Object eventSource) {
		// if the parent has changed, update the dialog
		if (eventSource == parent) {
			angle.setValue(parent.getAngle());
			increaseFactor.setValue(parent.getIncreaseFactor());
			invertDirection.setState(parent.isInvertDirection());
		}
		
		// else update the parent
		if (eventSource == angle)
			parent.setAngle(angle.getValue());
		
		if(eventSource == increaseFactor)
			parent.setIncreaseFactor(increaseFactor.getValue());
		
		// Every source, whether handled above or not, is also passed to the superclass, and its
		// result is returned.
		return super.update(eventSource);
	}
	
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		
		if (source == invertDirection) {
			parent.setInvertDirection(invertDirection.getState());
		}
	}
}
