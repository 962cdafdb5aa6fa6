/*
 * Builds the AWT control panel for a point-cloud atlas-construction project and forwards user
 * input to it. The constructor lays out the panels, buttons and checkboxes and registers this
 * object as listener on each of them. setParent must run before anything else: it stores the
 * project, adds the project's own parameter info panels into the prepared slots, and copies the
 * project's display flags into the checkboxes. After that, actionPerformed turns each button click
 * into one project call, update handles the vertex-size slider, and itemStateChanged writes
 * display flags and keeps the norm and weight checkbox groups to a single checked box each.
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

import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * Acts as its own ActionListener for every button and ItemListener for every checkbox, so all
 * controls route into the three handlers below.
 */
public class PjAtlasConstruction_IP extends PjProject_IP implements ActionListener, ItemListener {
	
	/**
	 * Stays null until setParent runs; actionPerformed and update test for that null, while
	 * itemStateChanged dereferences it directly and so relies on setParent having already been
	 * called.
	 */
	protected PjAtlasConstruction myProject;
	
	/**
	 * Empty after construction; setParent adds the project's import info panel as its single grid
	 * cell.
	 */
	protected PsPanel    			p_import;		// Panel for geometry import.
	/**
	 * Created empty in the constructor and filled in setParent with the project's parameter info
	 * panels, one per grid row.
	 */
	protected PsPanel    			p_settings;	    // Panel for project settings.
	protected PsPanel    			p_subpanel_seeds;    // Subpanel for seed initialization.
	protected PsPanel    			p_subpanel_normals;    // Subpanel for vertex normals.
	protected PsPanel    			p_visuals;    // Panel for visualization settings.
	protected PsPanel    			p_buttons;    // Panel for buttons
	/**
	 * Its first cell holds the ellipsoid button; setParent fills the remaining two cells with the
	 * project's scale parameters.
	 */
	protected PsPanel 				p_ellipsoid_panel;
	
	
	// buttons
	protected Button b_pre_calc;
	protected Button b_init_seeds;
	protected Button b_manu_seeds;
	protected Button b_new_seeds;
	protected Button b_flood;
	protected Button b_flood_2;
	protected Button b_proxy_update;
	protected Button b_split;
	protected Button b_merge;
	protected Button b_iteration_sm;
	protected Button b_iteration;
	protected Button b_iter_seed_flood_update;
	protected Button b_iter_flood2_update;
	protected Button b_whole_process;
	protected Button b_orient_normals;
	protected Button b_writeMatlab;
	protected Button b_buildSimp;
	
	protected Button b_simplify;
	protected Button b_simplify_plane_proj;
	protected Button b_ellipsoids;
	protected Button b_color;
	protected Button b_boxes;
	protected Button b_flip_normal;
	protected Button b_clip_2_boxes;
	protected Button b_clip_boxes;
	protected Button b_saveProxyAssignments;
	protected Button b_loadProxyAssignments;
	protected Button b_computeDunnIndex;	
	protected Button b_processModels;
	
	/**
	 * Read only when the load button is pressed, so edits to the path take effect on the next
	 * load; saving does not use it.
	 */
	protected TextField tf_pathToProxyAssignemnt;
	
	// Subitems
	protected PuDouble s_vertex_size;
	
	protected Checkbox c_showProxycenters;
	protected Checkbox c_colorProxies;
	protected Checkbox c_crcColors;
	protected Checkbox c_showNormals;	
	
	/**
	 * The three norm checkboxes behave as a radio group; itemStateChanged maps them to setNorm(0),
	 * setNorm(1) and setNorm(2).
	 */
	protected Checkbox c_0norm;	
	protected Checkbox c_1norm;	
	protected Checkbox c_2norm;	
	
	/**
	 * The three weight checkboxes form a second radio group, mapped to setWeight(0), setWeight(1)
	 * and setWeight(2) in label order.
	 */
	protected Checkbox c_weight_standard;	
	protected Checkbox c_weight_bilateral;
	protected Checkbox c_weight_binary;
	
	/**
	 * Default Constructor.
	 */
	public PjAtlasConstruction_IP() {
		// set title
		addTitle("Atlas Construction for Point Clouds");
		
		// Add import panel.
		p_import = new PsPanel();
	    p_import.setLayout(new GridLayout(1,1));
	    add(p_import);		
		
	    // init runs here only for this exact class, so a subclass constructor must call init
	    // itself. At this point only the title and import panel exist.
	    if (getClass() == PjAtlasConstruction_IP.class) 
	    	init();
	    
		// Add settings panel.
		p_settings = new PsPanel();
		// Fixed rows so each info panel that setParent adds takes one full-width row in a single
		// column.
		p_settings.setLayout(new GridLayout(9,1));
		add(p_settings);
		
		// Add visuals panel.
		p_visuals = new PsPanel();
		{
			// A fixed 1x3 grid gives the three display checkboxes equal width in one row.
			PsPanel colorpanel = new PsPanel(new GridLayout(1,3));
			c_showProxycenters = new Checkbox ("Show Proxcenters");
			c_showProxycenters.addItemListener(this);
			colorpanel.add(c_showProxycenters);
			c_colorProxies = new Checkbox ("Color Proxies");
			c_colorProxies.addItemListener(this);
			colorpanel.add(c_colorProxies);		
			c_crcColors	= new Checkbox ("CRC Colors");	
			c_crcColors.addItemListener(this);
			colorpanel.add(c_crcColors);				
			p_visuals.add(colorpanel);
					
			// Sub panel for vertex normals.
			p_subpanel_normals = new PsPanel();
			p_subpanel_normals.setLayout(new GridLayout(1,3));
			c_showNormals = new Checkbox ("Show Vertex Normals");
			c_showNormals.addItemListener(this);
			p_subpanel_normals.add(c_showNormals);
			b_orient_normals = new Button("Orient Normals");
			b_orient_normals.addActionListener(this);
			p_subpanel_normals.add(b_orient_normals);		
			b_color = new Button("Color");
			b_color.addActionListener(this);
			p_subpanel_normals.add(b_color);		
			p_visuals.add(p_subpanel_normals);			
			
			
			// PsUpdateIf to set vertex size.
			s_vertex_size = new PuDouble("Vertex size");
			s_vertex_size.addUpdateListener(this);
			// Limits the value to the range 0 to 50; the last two arguments are the small and
			// large step sizes.
			s_vertex_size.setBounds(0,50,1,5);
			s_vertex_size.setValue(2);
			p_visuals.add(s_vertex_size.getInfoPanel());
		}

		add(p_visuals);
		
		// Add Button Panel
		p_buttons = new PsPanel();		
		
		// norm buttons
		{
			// GridLayout fills row by row, so the three norm boxes added first form the top row
			// and the three weight boxes the bottom row.
			PsPanel p_norms = new PsPanel(new GridLayout(2,3));
			c_0norm = new Checkbox ("0-norm");
			c_0norm.addItemListener(this);
			c_0norm.setState(false);
			c_1norm = new Checkbox ("1-norm");
			c_1norm.addItemListener(this);
			c_1norm.setState(false);			
			c_2norm = new Checkbox ("2-norm");
			c_2norm.addItemListener(this);
			// The 2-norm box and the equal-weights box start checked, so each group begins with
			// exactly one checked box.
			c_2norm.setState(true);			
			p_norms.add(c_0norm);
			p_norms.add(c_1norm);
			p_norms.add(c_2norm);		
			
			c_weight_standard = new Checkbox ("equal weights");
			c_weight_standard.addItemListener(this);
			c_weight_standard.setState(true);
			c_weight_bilateral = new Checkbox ("bilateral weights");
			c_weight_bilateral.addItemListener(this);
			c_weight_bilateral.setState(false);
			c_weight_binary = new Checkbox ("binary weights");
			c_weight_binary.addItemListener(this);
			c_weight_binary.setState(false);			
			p_norms.add(c_weight_standard);
			p_norms.add(c_weight_bilateral);
			p_norms.add(c_weight_binary);
			
			p_buttons.add(p_norms);
		}
		
		// Step by step pipeline buttons
		{
			Label step_by_step = new Label("Step by step");
			step_by_step.setAlignment(Label.CENTER);
			p_buttons.add(step_by_step);							
			
			b_pre_calc = new Button("Pre-calculation");
			b_pre_calc.addActionListener(this);
			p_buttons.add(b_pre_calc);
			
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
			
			{
				PsPanel floodpanel = new PsPanel(new GridLayout(1,2));				
				b_flood = new Button("Flood");
				b_flood.addActionListener(this);			
				floodpanel.add(b_flood);
				b_flood_2 = new Button("Flood 2");
				b_flood_2.addActionListener(this);			
				floodpanel.add(b_flood_2);
				p_buttons.add(floodpanel);
			}			
			
			{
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
			}
			
			Label whole_process = new Label("Whole process");
			whole_process.setAlignment(Label.CENTER);
			p_buttons.add(whole_process);																		
			
			PsPanel iterpanel = new PsPanel(new GridLayout(1,3));
			b_iteration_sm = new Button("Iteration");
			b_iteration_sm.addActionListener(this);			
			iterpanel.add(b_iteration_sm);
			
			b_iter_seed_flood_update = new Button("SeedFloodUpdate");
			b_iter_seed_flood_update.addActionListener(this);			
			iterpanel.add(b_iter_seed_flood_update);
			p_buttons.add(iterpanel);
			
			b_iter_flood2_update = new Button("Flood2Update");
			b_iter_flood2_update.addActionListener(this);			
			iterpanel.add(b_iter_flood2_update);
			// An AWT component has only one parent, so adding iterpanel again moves it to the end
			// of p_buttons rather than adding a second copy; it is already last, so the layout
			// does not change.
			p_buttons.add(iterpanel);

			// This two-cell row holds the iteration that skips split and merge next to the full
			// process.
			PsPanel panel_processing = new PsPanel(new GridLayout(1,2));			
			b_iteration = new Button("Iteration without split & merge");
			b_iteration.addActionListener(this);			
			panel_processing.add(b_iteration);
			
			b_whole_process = new Button("Whole Process");
			b_whole_process.addActionListener(this);			
			panel_processing.add(b_whole_process);
			
			p_buttons.add(panel_processing);
									
			PsPanel panel = new PsPanel(new GridLayout(1,2));			
			b_writeMatlab = new Button("Write Matlab");
			b_writeMatlab.addActionListener(this);			
			panel.add(b_writeMatlab);
			
			b_buildSimp = new Button("Simplify");
			b_buildSimp.addActionListener(this);			
			panel.add(b_buildSimp);
			
			p_buttons.add(panel);						
			
		}
		
		// Neighborhood VIzualization stuff
		{
			Label neighborhood_visualization = new Label("Neighborhood Visualization");
			neighborhood_visualization.setAlignment(Label.CENTER);
			p_buttons.add(neighborhood_visualization);
			
			PsPanel sim_panel = new PsPanel(new GridLayout(1,2));
			
			b_simplify = new Button("S1: Comb Mfd");
			b_simplify.addActionListener(this);			
			sim_panel.add(b_simplify);
			
			b_simplify_plane_proj = new Button("S2: Plane proj");
			b_simplify_plane_proj.addActionListener(this);			
			sim_panel.add(b_simplify_plane_proj);
						
			p_buttons.add(sim_panel);
			
			p_ellipsoid_panel = new PsPanel(new GridLayout(1,3));
			b_ellipsoids = new Button("A1: Create ellipsoids");
			b_ellipsoids.addActionListener(this);						
			p_ellipsoid_panel.add(b_ellipsoids);
			p_buttons.add(p_ellipsoid_panel);						
			
			
			PsPanel box_clip_panel = new PsPanel(new GridLayout(2,2));
			b_boxes = new Button("S3.1: Create boxes");
			b_boxes.addActionListener(this);						
			box_clip_panel.add(b_boxes);
			
			b_flip_normal = new Button("S3.2: Flip vis normals");
			b_flip_normal.addActionListener(this);						
			box_clip_panel.add(b_flip_normal);
			
			b_clip_2_boxes = new Button("S3.3: Clip 2 geoms");
			b_clip_2_boxes.addActionListener(this);						
			box_clip_panel.add(b_clip_2_boxes);
			
			b_clip_boxes = new Button("S3.4: Clip all geoms");
			b_clip_boxes.addActionListener(this);						
			box_clip_panel.add(b_clip_boxes);		
			
			p_buttons.add(box_clip_panel);
		}
		
		// Storage of Proxy Assignments
		{
			Label storage = new Label("Storage");
			storage.setAlignment(Label.CENTER);
			p_buttons.add(storage);
			
			PsPanel storage_panel = new PsPanel(new GridLayout(1,3));
			b_saveProxyAssignments = new Button("Save Proxy Assignments");
			b_saveProxyAssignments.addActionListener(this);						
			storage_panel.add(b_saveProxyAssignments);
			
			// The text field starts with this default path, which the user can overwrite before
			// loading.
			tf_pathToProxyAssignemnt = new TextField("C:\\Users\\Public\\ProxyAssignment.pa");
			storage_panel.add(tf_pathToProxyAssignemnt);
			
			b_loadProxyAssignments = new Button("Load Proxy Assignments");
			b_loadProxyAssignments.addActionListener(this);						
			storage_panel.add(b_loadProxyAssignments);
			
			p_buttons.add(storage_panel);		
			
			PsPanel indexPanel = new PsPanel(new GridLayout(1,2));
			
			b_computeDunnIndex = new Button("Compute Dunn Index");
			b_computeDunnIndex.addActionListener(this);						
			indexPanel.add(b_computeDunnIndex);
			
			b_processModels = new Button("Process Models");
			b_processModels.addActionListener(this);						
			indexPanel.add(b_processModels);			
			
			p_buttons.add(indexPanel);
		}
	    
	    
		// Add buttons pane.
	    add(p_buttons);		
	}

	public void init() {
		// Nothing beyond the superclass setup is needed because the panels are built in the
		// constructor.
		super.init();
	}
	
	/**
	 * Inform panel about its project.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast throws ClassCastException if the parent is not a PjAtlasConstruction, so this
		// panel only works with that project type.
		myProject = (PjAtlasConstruction) parent;
		setTitle(myProject.getName());
		
		// get the import stuff
		p_import.add(myProject.m_import.getInfoPanel());
		// fill settings panel
		p_settings.add(myProject.m_numInitialSeeds.getInfoPanel());
		p_settings.add(myProject.m_numNeighbors.getInfoPanel());
		p_settings.add(myProject.m_neighborhoodRadius.getInfoPanel());
		p_settings.add(myProject.m_kappa.getInfoPanel());
		p_settings.add(myProject.m_num_split.getInfoPanel());
		p_settings.add(myProject.m_num_merge.getInfoPanel());
		p_settings.add(myProject.m_max_iter.getInfoPanel());
		p_settings.add(myProject.m_rho.getInfoPanel());
		
		
		// fill panels
		p_ellipsoid_panel.add(myProject.m_ellipsoid_scale_a.getInfoPanel());
		p_ellipsoid_panel.add(myProject.m_ellipsoid_scale_b.getInfoPanel());
		
		
		// Copies the project's current flags into the checkboxes so the panel matches the project.
		// The normals, norm and weight checkboxes are not synced here and keep their constructor
		// defaults.
		if (myProject.m_showProxyCenters == true){
			c_showProxycenters.setState(true);
		}else{
			c_showProxycenters.setState(false);
		}
		
		if (myProject.m_colorProxies == true){
			c_colorProxies.setState(true);
		}else{
			c_colorProxies.setState(false);
		}
		
		if (myProject.m_crcColors == true){
			c_crcColors.setState(true);
		}else{
			c_crcColors.setState(false);
		}
		
		
	}
	
	/*
	 * Listener to the panel's update sources.
	 */
	public boolean update (Object event) {
		// Returns false and warns rather than throwing, so slider events before setParent are
		// dropped.
		if (myProject == null) {
			PsDebug.warning("missing parent, setParent not called");
			return false;
		} 
		else if (event == s_vertex_size) {
			// Pushes the slider's new value straight to the project; returning true tells the
			// caller the event was handled here.
			myProject.setVertexSize(s_vertex_size.getValue());
			return true;
		}
		// Any other source is passed to the superclass handler.
		return super.update(event);
	}

	/**
	 * Listener to the panel's buttons.
	 */
	public void actionPerformed(ActionEvent event) {
		// Clicks before setParent are ignored silently.
		if (myProject == null)
			return;
			
		// The checks are independent ifs rather than else-if, but each click has one source, so
		// exactly one project method runs, or none for an unknown source.
		Object source = event.getSource();
		if (source == b_pre_calc) {
			myProject.preComputation();
		}
		if (source == b_color) {
			myProject.colorProxies();
		}		
		if (source == b_init_seeds) {
			myProject.randomSeeds();
		}		
		if (source == b_manu_seeds) {
			myProject.manualSeeds();
		}	
		if (source == b_new_seeds) {
			myProject.findNewSeeds();
		}
		if (source == b_flood) {
			myProject.flood();
		}		
		if (source == b_flood_2) {
			myProject.flood2();
		}					
		if (source == b_proxy_update) {
			myProject.proxyUpdate();
		}
		if (source == b_split) {
			// The split count is read from the project's parameter at click time, so changes in
			// the settings panel apply to the next click. Merge below works the same way.
			myProject.split(myProject.m_num_split.getValue());
		}
		if (source == b_merge) {
			myProject.merge(myProject.m_num_merge.getValue());
		}		
		if (source == b_iteration_sm) {
			myProject.iterate();
		}
		if (source == b_iter_seed_flood_update) {
			myProject.seedFloodUpdate();
		}		
		if (source == b_iter_flood2_update) {
			myProject.flood2Update();
		}
		if (source == b_iteration) {
			myProject.iterateWithoutSplitMerge();
		}		
		if (source == b_whole_process) {
			myProject.wholeProcess();
		}	
		if (source == b_orient_normals) {
			myProject.orientNormals();
		}				
		if (source == b_simplify) {
			myProject.simplify();
		}		
		if (source == b_simplify_plane_proj) {
			myProject.simplify_proj_onto_plane();
		}
		if (source == b_ellipsoids) {
			myProject.fit_ellipsoids();
		}
		if (source == b_writeMatlab) {
			myProject.write_matlab_file();
		}
		// The button labelled "Simplify" in the step-by-step section calls
		// read_and_process_solution, while the "S1" button below calls simplify.
		if (source == b_buildSimp){
			myProject.read_and_process_solution();
		}
		
		if (source == b_boxes) {
			myProject.fit_boxes();
		}
		
		if (source == b_flip_normal) {
			myProject.flip_normals();
		}
		
		if (source == b_clip_2_boxes) {
			myProject.clip_2_boxes();
		}		
		
		if (source == b_clip_boxes) {
			myProject.clip_boxes();
		}	
		
		if (source == b_saveProxyAssignments) {
			myProject.storeProxiesOnDisk();
		}		
		
		if (source == b_loadProxyAssignments) {
			// Only loading passes a path; the save call takes no argument, so the target used for
			// saving is decided inside the project.
			myProject.loadProxiesFromDisk(tf_pathToProxyAssignemnt.getText());
		}	
		
		if (source == b_computeDunnIndex) {
			myProject.computeDunnIndex();
		}		
		
		if (source == b_processModels) {
			myProject.processModels();
		}				
	}
	
	public void itemStateChanged (ItemEvent event) {
		Object source = event.getSource();
		
		// The three display flags are assigned directly on the project; no redraw or project
		// method is called here.
		if (source == c_showProxycenters) {					
			myProject.m_showProxyCenters = c_showProxycenters.getState();
		}		
		
		if (source == c_colorProxies) {					
			myProject.m_colorProxies = c_colorProxies.getState();
		}			
		
		if (source == c_crcColors) {					
			myProject.m_crcColors= c_crcColors.getState();
		}		
		
		if (source == c_showNormals) {
			// Unlike the flags above, normals visibility goes through a project method and
			// receives the new checkbox state.
			myProject.showNormals(c_showNormals.getState());
		}
		
		// AWT checkboxes toggle, so clicking an already checked box unchecks it; setting the
		// clicked box back to true keeps exactly one norm checked. Example: with 2-norm checked,
		// clicking 0-norm calls setNorm(0) and leaves only 0-norm checked. Clicking 2-norm again
		// unchecks it, then the code re-checks it and calls setNorm(2) again. Programmatic
		// setState raises no ItemEvent, so these calls do not recurse into this method.
		if (source == c_0norm) {					
			myProject.setNorm(0);
			c_0norm.setState(true);
			c_1norm.setState(false);
			c_2norm.setState(false);			
		}			
		
		if (source == c_1norm) {					
			myProject.setNorm(1);
			c_1norm.setState(true);
			c_0norm.setState(false);
			c_2norm.setState(false);
		}		
		
		if (source == c_2norm) {					
			myProject.setNorm(2);
			c_2norm.setState(true);
			c_0norm.setState(false);
			c_1norm.setState(false);
		}						
		
		// Same radio pattern as the norms: the clicked weight box is forced on, the other two are
		// cleared, and its index 0, 1 or 2 goes to setWeight.
		if (source == c_weight_standard) {					
			myProject.setWeight(0);
			c_weight_standard.setState(true);
			c_weight_bilateral.setState(false);
			c_weight_binary.setState(false);
		}			
		
		if (source == c_weight_bilateral) {					
			myProject.setWeight(1);
			c_weight_bilateral.setState(true);
			c_weight_standard.setState(false);
			c_weight_binary.setState(false);
		}		
		
		// A binary-weights click selects index 2 and clears the equal and bilateral boxes.
		if (source == c_weight_binary) {					
			myProject.setWeight(2);
			c_weight_binary.setState(true);
			c_weight_standard.setState(false);
			c_weight_bilateral.setState(false);
		}							
	}
}
