/*
 * Builds the control panel for the atlas construction project: segmentation, simplification and
 * storage buttons, three display checkboxes and the project's parameter panels. The constructor
 * lays out the widgets, but the parameter panels, the default file path and the checkbox states
 * are filled in only by setParent, which binds the panel to its PjAtlasConstruction project. Each
 * button click goes through actionPerformed, which matches the event source against the button
 * fields and calls the matching project method. Checkbox changes go through itemStateChanged,
 * which writes flags on the project or calls its visualization methods. Until setParent has run,
 * clicks are dropped and update returns false.
 */
package devEZ.projects.atlaCon;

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

public class PjAtlasConstruction_IP
      extends PjProject_IP
      implements ActionListener, ItemListener {

    /**
     * Project this panel drives; it is null until setParent, and both actionPerformed and update
     * check it before using it.
     */
    protected PjAtlasConstruction atlaConProject;

    //panels
    protected PsPanel    p_import;
    /**
     * Grid for the project's parameter info panels; it stays empty until setParent adds them.
     */
    protected PsPanel    p_settings;
    protected PsPanel    p_subpanel_seeds;
    protected PsPanel    p_subpanel_normals;
    protected PsPanel    p_visuals;
    protected PsPanel    p_buttons;
    protected PsPanel    p_ellipsoid_panel;
    //buttons
    protected Button     b_pre_calc;
    /**
     * Buttons are kept as fields so that actionPerformed can recognize which one was clicked by
     * comparing the event source by identity.
     */
    protected Button     b_init_seeds;
    protected Button     b_manu_seeds;
    protected Button     b_new_seeds;
    protected Button     b_flood;
    protected Button     b_flood_2;
    protected Button     b_proxy_update;
    protected Button     b_split;
    protected Button     b_merge;
    protected Button     b_iteration;
    protected Button     b_whole_process;
    protected Button     b_stack_process;
    protected Button     b_simpPlanIntersec;
    protected Button     b_complex;
    protected Button     b_writeMatlab;
    protected Button     b_buildSimp;
    protected Button     b_saveProxyAssignments;
    protected Button     b_loadProxyAssignments;
    protected Button     b_processModels;
    //individual textfields
    protected TextField  tf_pathToProxyAssignemnt;
    //checkboxes
    protected Checkbox   c_colorProxies;
    protected Checkbox   c_crcColors;
    protected Checkbox   c_showNormals;

    /**
     * Constructor for the PjAtlasConstruction_IP object
     */
    public PjAtlasConstruction_IP() {

        addTitle("Atlas Construction for Point Clouds");

        // The import panel is added right after the title, and the project's import info panel is
        // placed into it later in setParent.
        p_import = new PsPanel(); 
        p_import.setLayout(new GridLayout(1, 1));
        add(p_import);
        
        // init runs here only when this exact class is constructed, so for a subclass the call is
        // skipped; it also runs before the rest of the layout below has been built.
        if (getClass() == PjAtlasConstruction_IP.class) init();

        // One bold 14-point font, shared by the four section labels below.
        Font f = new Font(null, Font.BOLD, 14);
        // panel for settings

        p_settings = new PsPanel();
        // Four rows by two columns; setParent adds seven parameter panels, so one cell stays
        // empty.
        p_settings.setLayout(new GridLayout(4, 2));
        add(p_settings);
        // panel for visuals
        p_visuals = new PsPanel();
        // The three display checkboxes share one row, and each reports its changes to
        // itemStateChanged.
        PsPanel colorpanel = new PsPanel(new GridLayout(1, 3));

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

        // panel for buttons
        p_buttons = new PsPanel();
        Label segm_stepwise = new Label("Segmentation: Stepwise");
        segm_stepwise.setFont(f);
        segm_stepwise.setAlignment(Label.CENTER);
        p_buttons.add(segm_stepwise);

        b_pre_calc = new Button("Pre-calculation");
        b_pre_calc.addActionListener(this);
        p_buttons.add(b_pre_calc);

        // subpanel for seeds
        p_subpanel_seeds = new PsPanel();
        // Three seeding buttons in one row: random seeds, manual seeds and new seeds.
        p_subpanel_seeds.setLayout(new GridLayout(1, 3));

        // button for initial random seeds
        b_init_seeds = new Button("Init Random Seeds");
        b_init_seeds.addActionListener(this);
        p_subpanel_seeds.add(b_init_seeds);

        // button for manual seeds
        b_manu_seeds = new Button("Init Manual Seeds");
        b_manu_seeds.addActionListener(this);
        p_subpanel_seeds.add(b_manu_seeds);

        b_new_seeds = new Button("New Seeds");
        b_new_seeds.addActionListener(this);
        p_subpanel_seeds.add(b_new_seeds);
        p_buttons.add(p_subpanel_seeds);

        // new flood and flood2
        PsPanel floodpanel = new PsPanel(new GridLayout(1, 2));

        b_flood = new Button("Flood");
        b_flood.addActionListener(this);
        floodpanel.add(b_flood);

        b_flood_2 = new Button("Flood 2");
        b_flood_2.addActionListener(this);
        floodpanel.add(b_flood_2);
        p_buttons.add(floodpanel);

        // button for pipeline
        PsPanel pipeline_panel = new PsPanel(new GridLayout(1, 3));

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

        // button for segmentation whole process
        Label segm_whole_process = new Label("Segmentation: Whole Process");
        segm_whole_process.setFont(f);
        segm_whole_process.setAlignment(Label.CENTER);
        p_buttons.add(segm_whole_process);

        PsPanel iterpanel = new PsPanel(new GridLayout(1, 2));

        b_iteration = new Button("One Iteration");
        b_iteration.addActionListener(this);
        iterpanel.add(b_iteration);

        b_whole_process = new Button("Whole Process");
        b_whole_process.addActionListener(this);
        iterpanel.add(b_whole_process);
        p_buttons.add(iterpanel);

        // Stack processing is a separate full-width button below the iteration row.
        b_stack_process = new Button("Stack Process (VSA)");
        b_stack_process.addActionListener(this);
        p_buttons.add(b_stack_process);





        // button for simplification
        Label simplification = new Label("Simplification");
        simplification.setFont(f);
        simplification.setAlignment(Label.CENTER);
        p_buttons.add(simplification);


        // button for simplification approach with writing matlabFile
        PsPanel panel = new PsPanel(new GridLayout(1, 2));

        // Simplification approach 1 is split over two buttons: 1a writes a Matlab file, and 1b
        // reads back and processes a solution.
        b_writeMatlab = new Button("1a) Write Matlab");
        b_writeMatlab.addActionListener(this);
        panel.add(b_writeMatlab);

        // button for simplification trigger
        b_buildSimp = new Button("1b) Simplify");
        b_buildSimp.addActionListener(this);
        panel.add(b_buildSimp);

        p_buttons.add(panel);

        // single button for simplification approach with planar intersection

        b_simpPlanIntersec = new Button("2) PlanarIntersection");
        b_simpPlanIntersec.addActionListener(this);
        p_buttons.add(b_simpPlanIntersec);

        b_complex = new Button("3) Complex Simplification");
        b_complex.addActionListener(this);
        p_buttons.add(b_complex);

        // button for storage
        Label storage = new Label("Storage");
        storage.setFont(f);
        storage.setAlignment(Label.CENTER);
        p_buttons.add(storage);

        PsPanel storage_panel = new PsPanel(new GridLayout(1, 3));

        b_saveProxyAssignments = new Button("Save Proxy Assignments");
        b_saveProxyAssignments.addActionListener(this);
        storage_panel.add(b_saveProxyAssignments);

        // Path used by Load Proxy Assignments; it starts empty and setParent fills in a default
        // built from the geometry name.
        tf_pathToProxyAssignemnt = new TextField("");
        storage_panel.add(tf_pathToProxyAssignemnt);

        b_loadProxyAssignments = new Button("Load Proxy Assignments");
        b_loadProxyAssignments.addActionListener(this);
        storage_panel.add(b_loadProxyAssignments);

        p_buttons.add(storage_panel);

        b_processModels = new Button("Process Models (obj, ply)");
        b_processModels.addActionListener(this);
        p_buttons.add(b_processModels);


        add(p_buttons);

    }

    /**
     * Only delegates to PsPanel's init; the constructor calls it for this exact class.
     */
    public void init() {
        super.init();
    }

    /**
     * Sets the parent attribute of the PjAtlasConstruction_IP object
     *
     * @param parent The new parent value
     */
    public void setParent(PsUpdateIf parent) {
        super.setParent(parent);
        // The cast requires the parent to be a PjAtlasConstruction; any other PsUpdateIf throws
        // ClassCastException here, after super.setParent has already run.
        atlaConProject = (PjAtlasConstruction) parent;

        // The default path joins a fixed directory, the geometry name and the .pa extension; for
        // example, a geometry named bunny gives C:\Users\Public\bunny.pa. This reads m_geom, so
        // the project's geometry must already exist.
        tf_pathToProxyAssignemnt.setText("C:\\Users\\Public\\" + atlaConProject.m_geom.getName() + ".pa");

        setTitle(atlaConProject.getName());

        // The info panels belong to the project, so they can be attached only now, once the
        // project is known.
        p_import.add(atlaConProject.m_import.getInfoPanel());
        p_settings.add(atlaConProject.m_numInitialSeeds.getInfoPanel());
        p_settings.add(atlaConProject.m_combNhd.getInfoPanel());
        p_settings.add(atlaConProject.m_eta.getInfoPanel());

        // parameter for max iter
        p_settings.add(atlaConProject.m_max_iter.getInfoPanel());

        // parameter for number of counts for split and merge operations
        p_settings.add(atlaConProject.m_num_split.getInfoPanel());
        p_settings.add(atlaConProject.m_num_merge.getInfoPanel());

        // parameter for weighting of planar and quadratic errors
        p_settings.add(atlaConProject.m_weighting.getInfoPanel());

        // parameter to color proxies
        c_colorProxies.setState(atlaConProject.m_colorProxies);

        // parameter to color crcs
        c_crcColors.setState(atlaConProject.m_crcColors);

    }

    /**
     * Informs about state updates of geometry or/and topology of a project.
     */
    public boolean update(Object event) {
        // Without a parent there is nothing to forward the event to, so it is rejected with false.
        if (atlaConProject == null) {
            PsDebug.warning("missing parent, setParent not called");
            return false;
        }
        return super.update(event);
    }

    /**
     * Method is called when a button is clicked.
     */
    public void actionPerformed(ActionEvent event) {

        // Clicks that arrive before setParent are ignored.
        if (atlaConProject == null)
            return;

        // Each if below compares this source by identity with one button; the checks are
        // independent rather than else-if, but a single source can match at most one of them.
        Object source = event.getSource();

        // seeds and precalc:
        if (source == b_pre_calc)
            atlaConProject.segm_preComputation();
        if (source == b_init_seeds)
            atlaConProject.segm_randomSeeds();

        if (source == b_manu_seeds) {
            atlaConProject.segm_manualSeeds();
        }

        if (source == b_new_seeds) {
            atlaConProject.segm_findNewSeeds();
        }

        if (source == b_flood)
            atlaConProject.segm_flood();
        if (source == b_flood_2)
            atlaConProject.segm_floodSwitch();
        if (source == b_proxy_update)
            atlaConProject.segm_proxysUpdate();
        // The split count is read from m_num_split at click time, so a value edited in the
        // settings panel applies to the next click.
        if (source == b_split)
            atlaConProject.segm_split(atlaConProject.m_num_split.getValue());
        // Merge likewise reads its count from m_num_merge at click time.
        if (source == b_merge)
            atlaConProject.segm_merge(atlaConProject.m_num_merge.getValue());
        // One iteration and the whole process call segm_iterate and segm_wholeProcess on the
        // project.
        if (source == b_iteration)
            atlaConProject.segm_iterate();
        if (source == b_whole_process)
            atlaConProject.segm_wholeProcess();
        if (source == b_stack_process)
            atlaConProject.stackProcessing();


        // simplification:
        if (source == b_simpPlanIntersec) {
            // The simplification buttons each map to one simp_ method; 1a and 1b are separate
            // calls, so the solution read by 1b comes from whatever 1a wrote out.
            atlaConProject.simp_approach2planarIntersection();
        }

        if (source == b_complex) {
            atlaConProject.simp_approach3complex();
        }

        if (source == b_writeMatlab) {
            atlaConProject.simp_approach1aWriteMatlabFile();
        }

        if (source == b_buildSimp) {
            atlaConProject.simp_approach1bReadAndProcessSolution();
        }

        // storage:
        if (source == b_saveProxyAssignments) {
            // Save passes no path from this panel; only load reads the text field.
            atlaConProject.store_storeProxiesOnDisk();
        }
        if (source == b_loadProxyAssignments) {
            // The path is read when the button is clicked, so edits to the field take effect
            // without any confirmation.
            atlaConProject.store_loadProxiesFromDisk(tf_pathToProxyAssignemnt.getText());
        }
    }

    public void itemStateChanged(ItemEvent event) {
        Object source = event.getSource();

        if (source == c_colorProxies) {
            // Only stores the flag; no recoloring is triggered from this branch.
            atlaConProject.m_colorProxies = c_colorProxies.getState();
        } 
        if (source == c_crcColors) {
            // The CRC flag simply mirrors the checkbox state.
            if (c_crcColors.getState() == true) {
                atlaConProject.m_crcColors = true;
            } else {
                atlaConProject.m_crcColors = false;
            }

            // Recoloring runs after the flag has been updated, so the project already holds the
            // new CRC setting when vis_colorProxies is called.
            atlaConProject.vis_colorProxies();
        }
        
        if (source == c_showNormals) {
                // Passes the checkbox state directly: checked passes true, unchecked passes false.
                atlaConProject.vis_showNormals(c_showNormals.getState());
        }

        
    }
}
