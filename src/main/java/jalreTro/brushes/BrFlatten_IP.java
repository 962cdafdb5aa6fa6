/*
 * Keeps an AWT panel in step with a BrFlatten brush in both directions. When the brush calls
 * update with itself as source, every control is refreshed from its settings. Choice and checkbox
 * edits reach the brush through itemStateChanged, while power edits come back through update with
 * the PuDouble as source. The direction Choice entries are matched to direction constants by
 * position in directionsMapping, so the constructor's entry order must follow that array.
 */
package jalreTro.brushes;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PuDouble;
import jv.object.PsUpdateIf;

/**
 * Contains the controls for a Brush Flatten.
 * @see BrFlatten
 */
public class BrFlatten_IP	extends Brush_IP
							implements ItemListener {
	
	private static final long serialVersionUID = 1L;
	
	// CONSTANTS
	protected static final int[]	directionsMapping	=	{BrFlatten.DIRECTION_NORMAL, BrFlatten.DIRECTION_MEAN_NORMAL,
														 BrFlatten.DIRECTION_X, BrFlatten.DIRECTION_Y, BrFlatten.DIRECTION_Z,
														 BrFlatten.DIRECTION_CUSTOM};
	
	/**
	 * A linear search for the position of a constant. Constant values and positions differ:
	 * DIRECTION_X is 3 but sits at index 2, because no constant is 2. An unknown constant throws
	 * IllegalArgumentException.
	 */
	protected static int directionsToIndex(int direction) {
		for (int i = 0; i < directionsMapping.length; i++) {
			if (directionsMapping[i] == direction)
				return i;
		}
		throw new IllegalArgumentException();
	}
	
	/**
	 * Turns a Choice position back into a constant, for example 5 gives DIRECTION_CUSTOM (6). Any
	 * index at or beyond the array length throws IllegalArgumentException.
	 */
	protected static int indexToDirections(int index) {
		if (index < directionsMapping.length) {
			return directionsMapping[index];
		}
		throw new IllegalArgumentException();
	}

	// FIELDS
	protected BrFlatten parent;

	protected Choice	direction;
	protected PuDouble	power;
	protected Checkbox	fuzzyBrush;
	protected Checkbox  adjustArea;

	/**
	 * Creates a new info panel with no default values.
	 */
	public BrFlatten_IP() {
	
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		GridBagConstraints layoutConstraints = new GridBagConstraints();
		layoutConstraints.weightx = 1;
		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		
		layoutConstraints.gridx = 0;
		layoutConstraints.gridwidth = 1;
		layoutConstraints.gridy = 0;
		layoutConstraints.gridx = 0;
	
		add(new Label("Direction:"), layoutConstraints);
		
		layoutConstraints.gridx = 1;
		direction = new Choice();
		direction.add("Normal");
		direction.add("Mean normal");
		direction.add("X");
		direction.add("Y");
		direction.add("Z");
		direction.add("Custom");
		direction.addItemListener(this);
		add(direction, layoutConstraints);
		// Every row after the direction row spans the full width.
		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		
		layoutConstraints.gridx = 0;
		layoutConstraints.gridy++;
		power = new PuDouble("Power", this);
		add(power.newInspector("_IP"), layoutConstraints);
		
		layoutConstraints.gridy++;
		fuzzyBrush = new Checkbox("Fuzzy-Brush");
		fuzzyBrush.addItemListener(this);
		add(fuzzyBrush, layoutConstraints);
		
		layoutConstraints.gridy++;
		adjustArea = new Checkbox("Adjust area");
		adjustArea.addItemListener(this);
		add(adjustArea, layoutConstraints);
		
		validate();
	}

	/**
	 * Sets the parent of this info panel.
	 * @param parent The brush this panel belongs to.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast throws ClassCastException for any parent that is not a BrFlatten. The field is
		// assigned before init because init reads the brush's power.
		this.parent = (BrFlatten)parent;
		init();
	}

	/**
	 * Initializes the panel with default values.
	 */
	public void init() {
			
		super.init();

		setName("InfoPanel for Brush Flatten");
		// The bounds 0 to 1 match the range setPower accepts, so the slider cannot send a value
		// that setPower rejects.
		power.setDefBounds(0, 1, 0.1, 0.1);
		power.setDefValue(parent.getPower());
		power.init();
	}

	/**
	 * This method gets called everytime the parent updates anything.
	 */
	public boolean update(Object eventSource) {

		if (eventSource == parent) {
			direction.select(directionsToIndex(parent.getDirection()));
			power.setValue	(parent.getPower()						);
			fuzzyBrush.setState(parent.isFuzzyBrush());
			adjustArea.setState(parent.isAdjustArea());
		} 
		
		// Both branches can run in one call, and then the update is passed on to the superclass.
		if (eventSource == power) {
			parent.setPower(power.getValue());
		}
		
		return super.update(eventSource);
	}

	/**
	 * Reacts on dropdownlist and checkbox changes. 
	 * @param ie State changed event which contains its source.
	 */
	public void itemStateChanged(ItemEvent ie) {

		
		Object source = ie.getSource();
		
		if (source == direction) { 
			parent.setDirection(indexToDirections(direction.getSelectedIndex()));
		} else if (source  == fuzzyBrush) {
			parent.setFuzzyBrush(fuzzyBrush.getState());
		} else if (source == adjustArea) {
			parent.setAdjustArea(adjustArea.getState());
		}

	}

}
