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
 * InfoPanel for brushes of Retargeting Method Scalar 
 *
 */
public class BrScale_IP extends Brush_IP implements ItemListener{

	/**
	 * Item order in the constructor must match directionsMapping. Index 0 ("All") maps to
	 * direction 7, and indices 1 to 7 map to directions 0 to 6.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Maps from a choice index to a direction.
	 */
	protected static final int[] directionsMapping = new int[]{
		7,
		0,
		1,
		2,
		3,
		4,
		5,
		6
	};
	
	/**
	 * Map from Scaling brushes directions type constants to a choice index {@link #directionsMapping}. 
	 * @param direction the brush directions type
	 * @return the index
	 */
	protected static int directionsToIndex(final int direction){
		// Inverse of indexToDirections, found by a linear search of the eight-entry table. For
		// example, direction 7 gives index 0 and direction 3 gives index 4.
		for(int i = 0; i < directionsMapping.length; ++i){
			if(directionsMapping[i] == direction){
				return i;
			}
		}
		// Reached for any direction that is not in the table, such as 8.
		throw new IllegalArgumentException();
	}
	
	/**
	 * Map from a choice index to Scaling brushes directions type constants.
	 * @param index  the brush directions index
	 * @return the brush directions type
	 */
	protected static int indexToDirections(final int index){
		// Valid indices are 0 to 7, one for each Choice item added in the constructor.
		if(index < directionsMapping.length){
			return directionsMapping[index];
		}
		throw new IllegalArgumentException();
	}
	
	/**
	 * The brush this panel belongs to.
	 */
	protected BrScale parent;
	
	/**
	 * List box for direction of brushes
	 */
	protected Choice direction;
	
	/**
	 * PuDouble input for the scale factor of the brush
	 */
	protected PuDouble scaleFactor;
	
	/**
	 * Checkbox for fuzzy brush parameter of the brush
	 */
	protected Checkbox fuzzyBrush;
	/**
	 * Checkbox for projectDirection parameter of the brush
	 */
	protected Checkbox projectDirection;
	
	/**
	 * Constructor of info panel for a Brush.
	 */
	public BrScale_IP(){
		// Set Layout Manager
		GridBagLayout gbag = new GridBagLayout();
		this.setLayout(gbag);
		GridBagConstraints gbc = new GridBagConstraints();

		// Set default module layout parameters.
		gbc.weightx = 1.;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridx = 0;
		
		// Overrides the REMAINDER set just above, so the label and the list share row 0 in columns
		// 0 and 1.
		gbc.gridwidth = 1;
		gbc.gridy = 0;
		gbc.gridx = 0;
		this.add(new Label("Scaling directions:"), gbc);
		gbc.gridx = 1;
		this.direction = new Choice();
		// Reordering or inserting items here changes which direction each entry sends unless
		// directionsMapping is changed to match.
		this.direction.add("All");
		this.direction.add("Tangential");
		this.direction.add("Larger Princ. Curv. (red)");
		this.direction.add("Smaller Princ. Curv. (green)");
		this.direction.add("X");
		this.direction.add("Y");
		this.direction.add("Z");
		this.direction.add("Custom");
		this.direction.addItemListener(this);
		this.add(this.direction, gbc);
		
		// From here on, each input spans the whole row.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridx = 0;
		gbc.gridy++;
		this.scaleFactor = new PuDouble("Scaling factor", this);
		this.add(this.scaleFactor.newInspector("_IP"), gbc);
		
		gbc.gridy++;
		this.fuzzyBrush = new Checkbox("Use fuzzy brush");
		this.fuzzyBrush.addItemListener(this);
		this.add(this.fuzzyBrush, gbc);
		
		gbc.gridy++;
		this.projectDirection = new Checkbox("Project directions onto elements");
		this.projectDirection.addItemListener(this);
		this.add(this.projectDirection, gbc);
		
		this.validate();
	}

	/**
	 * Overloaded setParent() to types the parent correctly.
	 */
	public void setParent(PsUpdateIf parent){
		super.setParent(parent);
		// The cast must come before init(), because init reads this.parent. It throws
		// ClassCastException if the parent is not a BrScale.
		this.parent = (BrScale) parent;
		this.init();
	}
	
	/**
	 * Initialize InfoPanel.
	 */
	public void init() {
		super.init();
		this.setName("InfoPanel for Retargeting Method Scalar");
		// The scale factor ranges from 0.8 to 1.3 in steps of 0.01.
		this.scaleFactor.setDefBounds(0.8, 1.3, 0.01, 0.01);
		this.scaleFactor.setDefValue(this.parent.getScaleFactor());
		this.scaleFactor.init();
	}

	/**
	 * Mirror the state specified by the parent if the specified update source is the parent.
	 *
	 */
	public boolean update(Object event){
		if(event == this.parent){
			// In AWT, select and setState do not fire item events, so mirroring the parent here
			// does not echo back into itemStateChanged.
			this.direction.select(directionsToIndex(this.parent.getDirection()));
			this.scaleFactor.setValue(this.parent.getScaleFactor());
			this.fuzzyBrush.setState(this.parent.isFuzzyBrush());
			this.projectDirection.setState(this.parent.isProjectDirection());
		}
		// The scale factor reports through update rather than as an item event, so it is forwarded
		// to the parent here.
		if(event == this.scaleFactor){
			this.parent.setScaleFactor(this.scaleFactor.getValue());
		}
		return super.update(event);
	}

	/**
	 * Change state of the parent reflecting the state change of the info panel.
	 * 
	 * @param event a state change from one of the GUI elements.
	 */
	public void itemStateChanged(ItemEvent event){
		Object source = event.getSource();
		if (source == this.direction) {
			this.parent.setDirection(indexToDirections(this.direction.getSelectedIndex()));
			return;
		}

		if (source == this.projectDirection) {
			this.parent.setProjectDirection(this.projectDirection.getState());
			return;
		}

		if (source == this.fuzzyBrush) {
			this.parent.setFuzzyBrush(this.fuzzyBrush.getState());
			return;
		}
	}
}
