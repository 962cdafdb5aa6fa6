package jalreTro.brushes;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import jv.object.PsUpdateIf;

/**
 * Info panel with no controls. Its parent field is typed as BrScale.
 */
public class BrTemplate_IP extends Brush_IP{

	private static final long serialVersionUID = 1L;

	/**
	 * The brush this panel belongs to.
	 */
	protected BrScale parent;
	
	/**
	 * Constructor of info panel for a Brush.
	 */
	public BrTemplate_IP(){
		// Set Layout Manager
		GridBagLayout gbag = new GridBagLayout();
		this.setLayout(gbag);
		GridBagConstraints gbc = new GridBagConstraints();

		// Set default module layout parameters.
		gbc.weightx = 1.;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridx = 0;
		
		this.validate();
	}

	/**
	 * Overloaded setParent() to types the parent correctly.
	 */
	public void setParent(PsUpdateIf parent){
		super.setParent(parent);
		// Only a BrScale parent is kept in the typed field; other brushes leave it unset.
		if (parent instanceof BrScale)
			this.parent = (BrScale) parent;
		this.init();
	}
	
	/**
	 * Initialize InfoPanel.
	 */
	public void init() {
		super.init();
		this.setName("InfoPanel for Retargeting Method Scalar");
	}

	public boolean update(Object event){
		return super.update(event);
	}
}
