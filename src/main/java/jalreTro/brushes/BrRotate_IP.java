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
 * Contains the controls for a Brush Rotate.
 * @see BrRotate
 */
public class BrRotate_IP	extends Brush_IP
							implements ItemListener {

	private static final long serialVersionUID = 1L;
	
	// CONSTANTS
	protected static final int[]	axisMapping	=	{	BrRotate.AXIS_NORMALS, BrRotate.AXIS_NORMAL,
														BrRotate.AXIS_X, BrRotate.AXIS_Y, BrRotate.AXIS_Z,
														BrRotate.AXIS_CUSTOM};
	
	/**
	 * A position in axisMapping equals the position in the dropdown, so the table order must
	 * follow the axis.add calls. An axis with no entry throws.
	 */
	protected static int axisToIndex(int axis) {
		for (int i = 0; i < axisMapping.length; i++) {
			if (axisMapping[i] == axis)
				return i;
		}
		throw new IllegalArgumentException();
	}
	
	protected static int indexToAxis(int index) {
		if (index < axisMapping.length) {
			return axisMapping[index];
		}
		throw new IllegalArgumentException();
	}

	// FIELDS
	protected BrRotate parent;

	protected PuDouble	angle;
	protected Choice	axis;
	protected Checkbox	fuzzyBrush;
	
	
	
	/**
	 * Creates a new info panel with no default values.
	 */
	public BrRotate_IP() {
	
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		GridBagConstraints layoutConstraints = new GridBagConstraints();
		layoutConstraints.weightx = 1;
		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		
		layoutConstraints.gridx = 0;
		// The first row uses single cells, with the label in column 0 and the dropdown in column
		// 1.
		layoutConstraints.gridwidth = 1;
		layoutConstraints.gridy = 0;
		layoutConstraints.gridx = 0;
		
		add(new Label("Rotation Axis:"), layoutConstraints);
		
		layoutConstraints.gridx = 1;
		axis = new Choice();
		axis.add("Normals");
		axis.add("Normal of central Element");
		axis.add("X");
		axis.add("Y");
		axis.add("Z");
		axis.add("Custom");
		axis.addItemListener(this);
		add(axis, layoutConstraints);
		// This is set after the dropdown is added, so every later control spans the whole row.
		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		
		layoutConstraints.gridx = 0;
		layoutConstraints.gridy++;
		angle = new PuDouble("Rotate by (deg):", this);
		add(angle.newInspector("_IP"), layoutConstraints);
		
		layoutConstraints.gridy++;
		fuzzyBrush = new Checkbox("Use fuzzy brush");
		fuzzyBrush.addItemListener(this);
		add(fuzzyBrush, layoutConstraints);
		
		
		validate();
	}

	/**
	 * Sets the parent of this info panel.
	 * @param parent The brush this panel belongs to.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast fails for any other brush type. init() must run after the assignment because it
		// reads parent.getAngle().
		this.parent = (BrRotate)parent;
		init();
	}

	/**
	 * Initializes the panel with default values.
	 */
	public void init() {
			
		super.init();

		setName("InfoPanel for Brush Rotate");
		// These bounds limit only the control; BrRotate.setAngle accepts any value in degrees.
		angle.setDefBounds(-9, 9,  0.1, 0.1);
		angle.setDefValue(parent.getAngle());
		angle.init();
	}

	/**
	 * This method gets called everytime the parent updates anything.
	 */
	public boolean update(Object eventSource) {

		// When the brush changed, its state is copied into the controls.
		if (eventSource == parent) {
			angle.setValue(parent.getAngle());
			axis.select(axisToIndex(parent.getAxis()));
			fuzzyBrush.setState(parent.isFuzzyBrush());
		} 
		
		// When the angle control changed, its value is passed to the brush.
		if (eventSource == angle) {
			parent.setAngle(angle.getValue());
		}
		
		return super.update(eventSource);
	}

	/**
	 * Reacts on dropdownlist and checkbox changes. 
	 * @param ie State changed event which contains its source.
	 */
	public void itemStateChanged(ItemEvent ie) {
	
		Object source = ie.getSource();
		if (source == axis){ 
			parent.setAxis(indexToAxis(axis.getSelectedIndex()));
		} else if (source  == fuzzyBrush) {
			parent.setFuzzyBrush(fuzzyBrush.getState());
		}
	}
}
