package jalreTro.brushes;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsUpdateIf;

/**
 * Info panel for BrSmooth. Values flow from the brush to the widgets on parent updates, and from
 * the widgets to the brush on input updates.
 */
public class BrSmooth_IP extends Brush_IP{

	private static final long serialVersionUID = 1L;

	/**
	 * The brush this panel belongs to.
	 */
	protected BrSmooth parent;
	
	/**
	 * PuInteger input for size of imprint
	 */
	protected PuInteger imprintSize;

	/**
	 * PuDouble input for the maximum angle
	 */
	protected PuDouble maxAngle;
	
	/**
	 * Constructor of info panel for a Brush.
	 */
	public BrSmooth_IP(){
		// Set Layout Manager
		GridBagLayout gbag = new GridBagLayout();
		this.setLayout(gbag);
		GridBagConstraints gbc = new GridBagConstraints();

		// Set default module layout parameters.
		gbc.weightx = 1.;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridx = 0;
		
		gbc.gridy = 0;
		// This reminder is a static label and has no effect on the brush.
		this.add(new Label("Consider 'auto-update gradients', when smoothing !!!"), gbc);
		
		gbc.gridy++;
		this.imprintSize = new PuInteger("Size of Imprint", this);
		this.add(this.imprintSize.newInspector("_IP"), gbc);
		
		gbc.gridy++;
		this.maxAngle = new PuDouble("Maximum angle", this);
		this.add(this.maxAngle.newInspector("_IP"), gbc);
		
		this.validate();
	}

	/**
	 * Overloaded setParent() to types the parent correctly.
	 */
	public void setParent(PsUpdateIf parent){
		super.setParent(parent);
		// The cast must come before init(), which reads the parent's current values.
		this.parent = (BrSmooth) parent;
		this.init();
	}
	
	/**
	 * Initialize InfoPanel.
	 */
	public void init() {
		super.init();
		this.setName("InfoPanel for Brush Smooth");
		// The lower bound of 1 matches setImprintSize, which throws for values below 1.
		this.imprintSize.setDefBounds(1, 20, 1, 1);
		this.imprintSize.setDefValue(this.parent.getImprintSize());
		this.imprintSize.init();
		
		// The angle ranges from 0 to 180 in steps of 1.
		this.maxAngle.setDefBounds(0., 180., 1., 1.);
		this.maxAngle.setDefValue(this.parent.getMaxAngle());
		this.maxAngle.init();
	}

	/**
	 * Mirror the state specified by the parent if the specified update source is the parent.
	 *
	 */
	public boolean update(Object event){
		// This mirrors the parent. The two checks below forward user input the other way.
		if(event == this.parent){
			this.imprintSize.setValue(this.parent.getImprintSize());
			this.maxAngle.setValue(this.parent.getMaxAngle());
		}
		if(event == this.imprintSize){
			this.parent.setImprintSize(this.imprintSize.getValue());
		}
		if(event == this.maxAngle){
			this.parent.setMaxAngle(this.maxAngle.getValue());
		}
		return super.update(event);
	}
}
