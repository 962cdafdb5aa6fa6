package brilaLio.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Remesher interactive panel.  */
public class PwRemesher_IP 
extends PjWorkshop_IP 
implements ItemListener {

	/**
	 * Remesher workshop, the algorithm part.
	 */
	protected PwRemesher m_pwRemesher;

	/**
	 * Initial state is set in makeLayout.
	 */
	private Checkbox m_removeNegBox;
	private Button m_quantizeTextureButton;
	private Button m_remeshFromTextureButton;

	private Label m_quantLabel;

	private Checkbox m_hierarchyModePowerOfTwo;
	private Checkbox m_hierarchyModeLinear;

	public PwRemesher_IP() {
		// Subclasses call init themselves, so it runs only once.
		if (getClass() == PwRemesher_IP.class) {
			init();
		}
	}


	public void init() {
		super.init();
	}

	/**
	 * This interface dialog needs a remesher object to operate on. 
	 * However, this is not available after construction of the panel. 
	 * Hence it needs to be declared after the object has been setup.  
	 */
	public void setParent(PsUpdateIf parent) {

		// A null parent or one of another type leaves the panel without a layout.
		if (parent == null) {
			return;
		}

		if (!(parent instanceof PwRemesher)) {
			PsDebug.warning("Parent has to be of type PwRemesher");
			return;
		}

		super.setParent(parent);

		m_pwRemesher =(PwRemesher)parent;

		// Built only here, because the layout reads the remesher's geometry; m_geom must already
		// be set.
		makeLayout();
	}

	/**
	 * Creates all standard buttons for a working panel.
	 * It is called as soon as the parent is assigned.
	 */
	public void makeLayout() {

		// Prevents duplicate widgets when the parent is assigned again.
		removeAll();

		addSubTitle("Quantization:");

		// Read once at layout time; it is not refreshed if the geometry changes later.
		add(new Label("Symmetry order: "
				+ m_pwRemesher.m_geom.getCovering().getSymmetryOrder()));

		add(m_pwRemesher.m_quantizationMult.getInfoPanel());
		Panel p = new Panel(new FlowLayout(FlowLayout.RIGHT));
		p.add(m_quantLabel = new Label());
		// Must follow creation of m_quantLabel, which updateQuantize writes to.
		updateQuantize();
		add(p);

		addSubTitle("Remeshing:");

		add(m_removeNegBox = new Checkbox("Remove negatively oriented triangles"));
		m_removeNegBox.setState(true);

		add(m_pwRemesher.m_bAddLevelsAsVectorField.getInfoPanel());
		Panel p2 = new Panel(new GridLayout(1, 2));

		CheckboxGroup cbg = new CheckboxGroup();
		// Starts selected to match the default m_hierarchyMode of 0.
		m_hierarchyModePowerOfTwo = new Checkbox("Hierarchy power of Two", cbg, true);
		m_hierarchyModePowerOfTwo.addItemListener(this);
		p2.add(m_hierarchyModePowerOfTwo);
		m_hierarchyModeLinear = new Checkbox("Hierarchy linear", cbg, false);
		m_hierarchyModeLinear.addItemListener(this);
		p2.add(m_hierarchyModeLinear);

		add(p2);

		add(m_pwRemesher.m_numHierarchyLevels.getInfoPanel());

		p = new Panel(new GridLayout(1, 2));

		p.add(m_quantizeTextureButton = new Button("Quantize only"));
		m_quantizeTextureButton.addActionListener(this);
		p.add(m_remeshFromTextureButton = new Button("Quantize & Remesh"));
		m_remeshFromTextureButton.addActionListener(this);

		add(p);
	}

	/**
	 * Update Routine for interaction.
	 */
	public boolean update(Object event) {
		if (m_pwRemesher == null) {
			PsDebug.notify("missing parent");
			return true;
		}
		// Sent by the workshop when the multiplier changes.
		if (event == m_pwRemesher) {
			updateQuantize();
			return true;
		}

		return super.update(event);
	}

	/**
	 * Update the text of the base Label.
	 */
	private void updateQuantize() {
		// Shows, for example, "* 8 = 256".
		m_quantLabel.setText("* " + m_pwRemesher.m_quantizationBase + " = "
				+ m_pwRemesher.getQuantization());
	}

	/**
	 * Handle the quantize and remesh buttons.  
	 */
	public void actionPerformed(ActionEvent event){

		if (m_pwRemesher == null) {
			return;
		}

		Object source = event.getSource();

		if (source == m_remeshFromTextureButton) {
			m_pwRemesher.remeshFromTexture(m_removeNegBox.getState(), true);

		} 

		else if (source == m_quantizeTextureButton) {
			m_pwRemesher.quantizeTextures(m_removeNegBox.getState());
			// Quantizing only changes the textures of the existing geometry, so its views are
			// refreshed here; remeshing instead adds a new geometry.
			m_pwRemesher.m_geom.update(m_pwRemesher.m_geom);
		}
	}

	/**
	 * Set the Hierarchy mode.  
	 */
	public void itemStateChanged(ItemEvent e)	{
		Object source = e.getSource();
		// m_pwRemesher is non-null here, since these listeners are only added after the parent is
		// set.
		if (source == m_hierarchyModePowerOfTwo){
			m_pwRemesher.m_hierarchyMode = 0;
		}
		if (source == m_hierarchyModeLinear){
			m_pwRemesher.m_hierarchyMode = 1;
		}
	}
}
