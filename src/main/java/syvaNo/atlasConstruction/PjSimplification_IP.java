/*
 * Builds the control panel for the simplification project: an import section, the k and eps
 * setting panels, two color checkboxes, a path field with save and load buttons, and buttons for
 * labeling and the two simplifications. setParent stores the project and adds its sub-panels.
 * actionPerformed and update both depend on that stored project. Button clicks call the matching
 * project method directly. Checkbox changes only set the project's color flags.
 */
package syvaNo.atlasConstruction;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * Info panel for PjSimplification.
 */

public class PjSimplification_IP extends PjProject_IP implements ActionListener, ItemListener {
	protected PjSimplification myProject;
	protected PsPanel p_import; // panel for section "import"
	protected PsPanel p_settings;
	protected Button b_assign_locations;
	protected Button b_simplify1, b_simplify2;
	protected Button b_color;

	protected Button b_saveProxyAssignments, b_loadProxyAssignments;
	protected TextField tf_pathToProxyAssignemnt;

	protected Checkbox c_colorProxies, c_crcColors;

	/**
	 * constructor
	 */
	public PjSimplification_IP() {
		addTitle("Atlas Construction for Point Clouds");
		
		// section "import"
		p_import = new PsPanel();
		p_import.setLayout(new GridLayout(1, 1));
		add(p_import);
		
		// The constructor runs init itself only for an instance of exactly this class; a subclass
		// skips it here.
		if (getClass() == PjSimplification_IP.class) {
			init();
		}
		
		PsPanel colorpanel = new PsPanel(new GridLayout(1, 3));
		c_colorProxies = new Checkbox("Color Proxies");
		c_colorProxies.addItemListener(this);
		colorpanel.add(c_colorProxies);
		c_crcColors = new Checkbox("CRC Colors");
		c_crcColors.addItemListener(this);
		colorpanel.add(c_crcColors);
		add(colorpanel);


		Label neighborhood_visualization = new Label("Neighborhood Visualization");
		neighborhood_visualization.setAlignment(Label.CENTER);

		
		PsPanel sim_panel = new PsPanel(new GridLayout(1, 2));
		b_simplify1 = new Button("S1: Comb Mfd");
		b_simplify1.addActionListener(this);
		sim_panel.add(b_simplify1);
		
		PsPanel storage_panel = new PsPanel(new GridLayout(1, 3));
		b_saveProxyAssignments = new Button("Save ProxyAssignm.");
		b_saveProxyAssignments.addActionListener(this);
		// This default matches the path the project falls back to when simplify, simplify2 or
		// assign_point_label run with no proxies loaded.
		tf_pathToProxyAssignemnt = new TextField("C:\\Users\\Public\\ProxyAssignment.pa");
		b_loadProxyAssignments = new Button("Load ProxyAssignm.");
		b_loadProxyAssignments.addActionListener(this);
		storage_panel.add(tf_pathToProxyAssignemnt);
		storage_panel.add(b_saveProxyAssignments);
		storage_panel.add(b_loadProxyAssignments);
		add(storage_panel);

		// settings and button panel
		p_settings = new PsPanel(new GridLayout(2, 1));
		add(p_settings);
		PsPanel simplify_panel = new PsPanel(new GridLayout(1,3));
		b_assign_locations = new Button("Assign locations");
		b_assign_locations.addActionListener(this);
		b_simplify1 = new Button("Simplify");
		b_simplify1.addActionListener(this);
		b_simplify2 = new Button("Simplify 2");
		b_simplify2.addActionListener(this);
		simplify_panel.add(b_assign_locations);
		simplify_panel.add(b_simplify1);
		simplify_panel.add(b_simplify2);
		add(simplify_panel);
	}

	/**
	 * Initialize the dialog fields and fill them with values.
	 */
	public void init() {
		super.init();
	}

	/**
	 * Set PjSimplification as parent object to be able to call its
	 * methods. Add info panels of its settings and import.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		myProject = (PjSimplification) parent;
		setTitle(myProject.getName());

		// These sub-panels come from the project, so they can only be added once the parent is
		// known, not in the constructor.
		p_settings.add(myProject.m_k.getInfoPanel());
		p_settings.add(myProject.m_eps.getInfoPanel());

		p_import.add(myProject.m_import.getInfoPanel());

		// Copying the project's flags makes the checkboxes start in step with its defaults: proxy
		// coloring on, CRC colors off.
		c_colorProxies.setState(myProject.m_colorProxies);
		c_crcColors.setState(myProject.m_crcColors);
	}

	/**
	 * Implementation of project update method.
	 */
	public boolean update(Object event) {
		if (myProject == null) {
			PsDebug.warning("missing parent, setParent not called");
			return false;
		}
		return super.update(event);
	}

	/**
	 * Implementation of ActionListener interface. Receive all button events
	 * from this dialog.
	 */
	public void actionPerformed(ActionEvent event) {
		// Clicks that arrive before setParent has run are ignored.
		if (myProject == null) {
			return;
		}

		Object source = event.getSource();
		if (source == b_color)
			myProject.colorProxies();
		if (source == b_assign_locations)
			myProject.assign_point_label();
		// simplify and simplify2 each run the labeling again, so Assign locations is not needed
		// before them.
		if (source == b_simplify1)
			myProject.simplify();
		if (source == b_simplify2)
			myProject.simplify2();
		if (source == b_saveProxyAssignments)
			myProject.storeProxiesOnDisk();
		// The path is read from the text field when the button is clicked. Loading replaces all
		// earlier proxies and recolors the points.
		if (source == b_loadProxyAssignments)
			myProject.loadProxiesFromDisk(tf_pathToProxyAssignemnt.getText());
	}

	/**
	 * Keep track of state of chooses.
	 */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();

		// Only the flags change here; the new colors appear the next time colorProxies runs, for
		// example after loading proxies.
		if (source == c_colorProxies)
			myProject.m_colorProxies = c_colorProxies.getState();
		if (source == c_crcColors)
			myProject.m_crcColors = c_crcColors.getState();

	}
}
