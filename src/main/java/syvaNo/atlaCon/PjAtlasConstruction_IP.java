/*
 * Builds the AWT control panel for the atlas-construction project and forwards every button press
 * and checkbox change to the parent PjAtlasConstruction. The constructor lays out the panels and
 * widgets, but the project's parameter panels and the default storage path are attached only in
 * setParent, which casts the parent and fills the import and settings panels from its fields.
 * Until setParent has run, actionPerformed ignores events and update returns false.
 * itemStateChanged writes flags on the project directly and, for two of the checkboxes, asks it to
 * redraw.
 */
package syvaNo.atlaCon;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Font;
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
 * The panel is its own listener for both kinds of event, so each widget is registered with this in
 * the constructor and told apart by source identity in the handlers.
 */
public class PjAtlasConstruction_IP extends PjProject_IP implements ActionListener, ItemListener {
	
// Protected variables.
protected PjAtlasConstruction atlaConProject; 

/**
 * Filled in setParent with the project's import info panel; the 1x1 grid lets that single panel
 * take the whole row.
 */
protected PsPanel p_import;
protected PsPanel p_settings;
protected PsPanel p_subpanel_seeds;
protected PsPanel p_subpanel_normals;
protected PsPanel p_visuals;
protected PsPanel p_buttons;
protected PsPanel p_ellipsoid_panel;

protected Button b_pre_calc;
protected Button b_init_seeds;
protected Button b_manu_seeds;
protected Button b_new_seeds;
protected Button b_flood;
protected Button b_flood_2;
protected Button b_proxy_update;
protected Button b_split;
protected Button b_merge;

protected Button b_iteration;
protected Button b_whole_process;
protected Button b_stack_process;
protected Button b_simpPlanIntersec;
protected Button b_complex;
protected Button b_writeMatlab;
protected Button b_buildSimp;

protected Button b_saveProxyAssignments;
protected Button b_loadProxyAssignments;

protected Button b_processModels;

protected TextField tf_pathToProxyAssignemnt;


protected Checkbox c_colorProxies;
protected Checkbox c_crcColors;
protected Checkbox c_showNormals;
/** 
* The contructor.
*/
public PjAtlasConstruction_IP() {

	addTitle("Atlas Construction for Point Clouds");
	
	p_import = new PsPanel();
	p_import.setLayout(new GridLayout(1,1));
	add(p_import);
	// init runs here only when the object is exactly this class, so constructing a subclass skips
	// it; it comes after p_import has been added and before any of the other panels exist.
	if (getClass() == PjAtlasConstruction_IP.class)
		init();
	
	// One bold 14-point font shared by the four section labels.
	Font f = new Font(null, Font.BOLD, 14);

	p_settings = new PsPanel();
	// Four rows by two columns gives eight cells, enough for the seven parameter info panels that
	// setParent adds.
	p_settings.setLayout(new GridLayout(4,2));
	add(p_settings);

	p_visuals = new PsPanel();
	
	// The three visual checkboxes sit in one row; setParent copies the project's current flags
	// into the first two.
	PsPanel colorpanel = new PsPanel(new GridLayout(1,3));
	c_colorProxies = new Checkbox("Color Proxies");
	c_colorProxies.addItemListener(this);
	colorpanel.add(c_colorProxies);
	
	c_crcColors = new Checkbox("CRC Colors");
	c_crcColors.addItemListener(this);
	colorpanel.add(c_crcColors);	
	
	c_showNormals = new Checkbox("Show normals");
	c_showNormals.addItemListener(this);
	colorpanel.add(c_showNormals);	
	
	p_visuals.add(colorpanel);
	add(p_visuals);
	
	p_buttons = new PsPanel();
	Label segm_stepwise = new Label("Segmentation: Stepwise");
	segm_stepwise.setFont(f);
	segm_stepwise.setAlignment(Label.CENTER);
	p_buttons.add(segm_stepwise);

	b_pre_calc = new Button("Pre-calculation");
	b_pre_calc.addActionListener(this);
	p_buttons.add(b_pre_calc);
	
	// The three seeding buttons share one row of a 1x3 grid inside the stepwise section.
	p_subpanel_seeds = new PsPanel();
	p_subpanel_seeds.setLayout(new GridLayout(1,3));
	b_init_seeds = new Button("Init Random Seeds");
	b_init_seeds.addActionListener(this);
	p_subpanel_seeds.add(b_init_seeds);

	b_manu_seeds = new Button("Init Manual Seeds");
	b_manu_seeds.addActionListener(this);
	p_subpanel_seeds.add(b_manu_seeds);

	b_new_seeds = new Button("New Seeds");
	b_new_seeds.addActionListener(this);
	p_subpanel_seeds.add(b_new_seeds);

	p_buttons.add(p_subpanel_seeds);

	PsPanel floodpanel = new PsPanel(new GridLayout(1,2));
	b_flood = new Button("Flood");
	b_flood.addActionListener(this);
	floodpanel.add(b_flood);

	b_flood_2 = new Button("Flood 2");
	b_flood_2.addActionListener(this);
	floodpanel.add(b_flood_2);

	p_buttons.add(floodpanel);

	PsPanel pipeline_panel = new PsPanel(new GridLayout(1,3));
	b_proxy_update = new Button("Proxy Update");
	b_proxy_update.addActionListener(this);
	pipeline_panel.add(b_proxy_update);

	b_split = new Button("Split");
	b_split.addActionListener(this);
	pipeline_panel.add(b_split);

	b_merge = new Button("Merge");
	b_merge.addActionListener(this);
	pipeline_panel.add(b_merge);
	p_buttons.add(pipeline_panel);

	Label segm_whole_process = new Label("Segmentation: Whole Process");
	segm_whole_process.setFont(f);
	segm_whole_process.setAlignment(Label.CENTER);
	p_buttons.add(segm_whole_process);
	
	PsPanel iterpanel = new PsPanel(new GridLayout(1,2));
	b_iteration = new Button("One Iteration");
	b_iteration.addActionListener(this);
	iterpanel.add(b_iteration);

	b_whole_process = new Button("Whole Process");
	b_whole_process.addActionListener(this);
	iterpanel.add(b_whole_process);

	p_buttons.add(iterpanel);

	b_stack_process = new Button("Stack Process (VSA)");
	b_stack_process.addActionListener(this);

	Label simplification = new Label("Simplification");
	simplification.setFont(f);
	simplification.setAlignment(Label.CENTER);
	p_buttons.add(simplification);

	PsPanel panel = new PsPanel(new GridLayout(1,2));
	b_writeMatlab = new Button("1a) Write Matlab");
	b_writeMatlab.addActionListener(this);
	panel.add(b_writeMatlab);

	b_buildSimp = new Button("1b) Simplify");
	b_buildSimp.addActionListener(this);
	panel.add(b_buildSimp);
	p_buttons.add(panel);

	b_simpPlanIntersec = new Button("PlanarIntersection");
	b_simpPlanIntersec.addActionListener(this);
	p_buttons.add(b_simpPlanIntersec); 

	Label storage = new Label("Storage");
	storage.setFont(f);
	storage.setAlignment(Label.CENTER);
	p_buttons.add(storage);

	PsPanel storage_panel = new PsPanel(new GridLayout(1,3));
	b_saveProxyAssignments = new Button("Save Proxy Assignments");
	b_saveProxyAssignments.addActionListener(this);
	storage_panel.add(b_saveProxyAssignments);
	
	// Starts empty; setParent fills it with a default path, and the load button reads whatever
	// text it holds at the moment of the click.
	tf_pathToProxyAssignemnt = new TextField("");
	storage_panel.add(tf_pathToProxyAssignemnt);
	
	b_loadProxyAssignments = new Button("Load Proxy Assignments");
	b_loadProxyAssignments.addActionListener(this);
	storage_panel.add(b_loadProxyAssignments);
	p_buttons.add(storage_panel); 

	b_processModels = new Button("Process Models (obj, ply)");
	b_processModels.addActionListener(this);
	
	add(p_buttons);
}

/**
* Initilize the user interface.
*/
public void init() {
    super.init();
}

/**
* Set reference to parent project object.
*/
public void setParent(PsUpdateIf parent) {
    // The superclass is updated first, then a typed reference is kept; the cast throws
    // ClassCastException if the parent is not a PjAtlasConstruction.
    super.setParent(parent);
    atlaConProject = (PjAtlasConstruction) parent;
    // Default file path built from the geometry's name plus a .pa suffix; this reads m_geom, so
    // the project must already hold a geometry when setParent is called.
    tf_pathToProxyAssignemnt.setText("C:\\Users\\Public\\"+atlaConProject.m_geom.getName()+".pa");
    setTitle(atlaConProject.getName());
    
    p_import.add(atlaConProject.m_import.getInfoPanel());
    // The seven parameter panels fill the eight-cell settings grid row by row in this order.
    p_settings.add(atlaConProject.m_numInitialSeeds.getInfoPanel());
    p_settings.add(atlaConProject.m_combNhd.getInfoPanel());
    p_settings.add(atlaConProject.m_eta.getInfoPanel());
    p_settings.add(atlaConProject.m_max_iter.getInfoPanel());
    p_settings.add(atlaConProject.m_num_split.getInfoPanel());
    p_settings.add(atlaConProject.m_num_merge.getInfoPanel());
    p_settings.add(atlaConProject.m_weighting.getInfoPanel());
    
    // Only the two colour checkboxes are synced from the project; Show normals starts unchecked.
    c_colorProxies.setState(atlaConProject.m_colorProxies);
    c_crcColors.setState(atlaConProject.m_crcColors);
}

/** 
* This method is called when the parent project
* has been modified.
*/
public boolean update(Object event) {
	// Without a parent there is nothing to refresh, so the event is reported and rejected instead
	// of being passed to the superclass.
	if (atlaConProject == null) {
		PsDebug.warning("missing parent, setParent not called");
		return false;
	} 
	return super.update(event);
}

/**
* Catch all action events and direct them to
* their specified processing method.
* The event source is used to find the right method call.
* @param event ActionEvent the event to process.
*/
public void actionPerformed(ActionEvent event) {
    if (atlaConProject == null)
	  return;

    // Sources are compared by reference against the stored buttons; the checks are independent
    // ifs, but an event has one source, so at most one project method runs per click.
    Object source = event.getSource();

    if (source == b_pre_calc) {
        atlaConProject.segm_preComputation();
    }

    if (source == b_init_seeds) {
        atlaConProject.segm_randomSeeds();
    }

    if (source == b_manu_seeds) {
        atlaConProject.segm_manualSeeds();
    }
    
    if (source == b_new_seeds) {
        atlaConProject.segm_findNewSeeds();
    }
    
    if (source == b_flood) {
        atlaConProject.segm_flood();
    }
    
    if (source == b_flood_2) {
        atlaConProject.segm_floodSwitch();
    }
    
    if (source == b_proxy_update) {
        atlaConProject.segm_proxysUpdate();
    }

    if (source == b_split) {
        // Split and merge read the current counts from the project's parameter objects at click
        // time, so edits in the settings panel apply to the next press.
        atlaConProject.segm_split(atlaConProject.m_num_split.getValue());
    }

    if (source == b_merge) {
        atlaConProject.segm_merge(atlaConProject.m_num_merge.getValue());
    }
    
    if (source == b_iteration) {
        atlaConProject.segm_iterate();
    }
    
    if (source == b_whole_process) {
        atlaConProject.segm_wholeProcess();
    }
    
    if (source == b_stack_process) {
        atlaConProject.stackProcessing();
    }
    
    if (source == b_simpPlanIntersec) {
        atlaConProject.simp_approach2planarIntersection();
    }
    
    if (source == b_writeMatlab) {
        atlaConProject.simp_approach1aWriteMatlabFile();
    }
    
    if (source == b_buildSimp) {
        atlaConProject.simp_approach1bReadAndProcessSolution();
    }

    if (source == b_saveProxyAssignments) {
        atlaConProject.store_storeProxiesOnDisk();
    }

    if (source == b_loadProxyAssignments) {
        // Loading takes its path from the text field, whereas saving is called with no argument
        // and does not read the field here.
        atlaConProject.store_loadProxiesFromDisk(tf_pathToProxyAssignemnt.getText());
    }
}

/**
* Catch all item events and direct them to
* their specified processing method.
* The event source is used to find the right method call.
* @param event ItemEvent the event to process.
*/
public void itemStateChanged(ItemEvent event) {
    Object source = event.getSource();

    if (source == c_colorProxies) {
    	// Color Proxies only stores the flag; no redraw is called from this branch.
    	atlaConProject.m_colorProxies = c_colorProxies.getState();
    }
    
    if (source == c_crcColors) {
    	// CRC Colors stores the flag and then recolours at once through vis_colorProxies.
    	if (c_crcColors.getState() == true) {
    		atlaConProject.m_crcColors = true;
    	} else {
    		atlaConProject.m_crcColors = false;
    	}
    	
    	atlaConProject.vis_colorProxies();
    }
    
    if (source == c_showNormals) {
    	// Show normals passes the new state straight to the project instead of storing it in a
    	// field here.
    	atlaConProject.vis_showNormals(c_showNormals.getState());
	}
}

}
