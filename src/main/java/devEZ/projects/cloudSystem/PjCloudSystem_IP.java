/*
 * Builds the control panel for a cloud-system project and forwards each user action to a method of
 * that project. setParent must run before anything else works: it casts the parent's project into
 * m_pjTemplate and creates every widget except the core method button. update refuses to proceed
 * while that reference is null. Button and combo-box clicks arrive in actionPerformed and checkbox
 * toggles arrive in itemStateChanged, where each is matched by object identity against the stored
 * widgets. The panel holds no cloud data itself; all of that state lives in the project.
 */
package devEZ.projects.cloudSystem;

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

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
* Implementation of project for creation, handling and reconstruction of a cloud system, i.e. a system of clouds.
* See PjCloudSystem for core implementation
*/
public class PjCloudSystem_IP extends PjProject_IP implements  ActionListener, ItemListener
{
    /**
     * Same object as the inherited m_project, cast once in setParent so the handlers can call
     * cloud-system methods directly; null until then.
     */
    protected PjCloudSystem m_pjTemplate;

    // Core
    protected Button 	m_coreMethod =  new Button("Method");

    // Cloud generation
    JButton m_reset;
    JButton m_add;
    JButton m_genClouds;
    JButton m_sphericalLinks;
    JButton m_save;
    JButton m_load;
    JButton m_remove;
    JButton m_color;
    JButton m_get;
    JButton m_update;

    // Reconstruction
    JButton m_surfRecon;
    Checkbox m_resample;
    Checkbox m_weighting;
    JButton m_showWeighting;

    // Simplification
    JButton m_simp;

    // Neighborhood relation for clouds
    JComboBox m_nhdRelationChoice;

    // Loading
    protected Button m_loadBrowse;
    protected TextField m_loadTextField;
    protected JFileChooser m_loadFileChooser;
    protected Button m_loadButton;

    /**
     * Registers the core button's listener. init runs here only when the concrete class is exactly
     * this one, so a subclass's init is not run by this constructor.
     */
    public PjCloudSystem_IP()
    {
        m_coreMethod.addActionListener(this);
        if(getClass() == PjCloudSystem_IP.class)
        {
            init();
        }
    }

    public void init()
    {
        super.init();
    }

    public void setParent(PsUpdateIf parent)
    {
        super.setParent(parent);
        // Throws ClassCastException if the parent's project is not a PjCloudSystem. The widgets
        // below read sliders and the file name through this reference, so the cast has to come
        // first.
        m_pjTemplate = (PjCloudSystem)m_project;
        setTitle("Cloud System");
        Font f= new Font(null, Font.BOLD, 14);



        // Loading
        PsPanel loading = new PsPanel();
        Label label = new Label("Loader");
        label.setFont(f);
        label.setAlignment(Label.CENTER);
        loading.add(label);
        // Pre-filled with the project's current file name, so the Load button or Enter reloads
        // that file without browsing.
        m_loadTextField = new TextField(m_pjTemplate.m_fileName);
        m_loadTextField.addActionListener(this);
        loading.add(m_loadTextField);
        PsPanel loadButtonPanel = new PsPanel(new GridLayout(1, 2));
        m_loadButton = new Button("Load");
        m_loadButton.addActionListener(this);
        loadButtonPanel.add(m_loadButton);
        m_loadBrowse = new Button("Browse");
        m_loadBrowse.addActionListener(this);
        loadButtonPanel.add(m_loadBrowse);
        // Kept in a field so the same chooser, and the directory it last showed, is reused for
        // every Browse click.
        m_loadFileChooser = new javax.swing.JFileChooser();
        loading.add(loadButtonPanel);
        // The empty label adds spacing at the end of the section, as it does after each section
        // below.
        label = new Label("");
        loading.add(label);
        add(loading);

        // Cloud System Generation
        PsPanel cloudSystemGeneration = new PsPanel();
        label = new Label("Manual Cloud System Generation");
        label.setFont(f);
        label.setAlignment(Label.CENTER);
        cloudSystemGeneration.add(label);
        // The slider belongs to the project; its info panel selects which cloud Remove, Get and
        // Update act on.
        cloudSystemGeneration.add(m_pjTemplate.m_cloudSlider.getInfoPanel());
        // Four rows by two columns hold the eight buttons below in pairs, in the order they are
        // added.
        PsPanel subControlPanel = new PsPanel(new GridLayout(4, 2));
            m_reset = new JButton("Reset");
            m_reset.setToolTipText("Resets the list of clouds and creates an empty list.");
            m_reset.addActionListener(this);
            subControlPanel.add(m_reset);
            m_add = new JButton("Add");
            m_add.setToolTipText("Adds a cloud to list consisting of marked points. The marks are removed during this process.");
            m_add.addActionListener(this);
            subControlPanel.add(m_add);
            m_save = new JButton("Save");
            m_save.setToolTipText("Saves the list of clouds to disk (see code for location).");
            m_save.addActionListener(this);
            subControlPanel.add(m_save);
            m_load = new JButton("Load");
            m_load.setToolTipText("Loads a list of clouds from disk (see code for location).");
            m_load.addActionListener(this);
            subControlPanel.add(m_load);
            m_remove = new JButton("Remove");
            m_remove.setToolTipText("Removes the slider-selected cloud from the cloud list.");
            m_remove.addActionListener(this);
            subControlPanel.add(m_remove);
            m_color = new JButton("Colorize");
            m_color.setToolTipText("Colors the points w.r.t. clouds (white - not assigned, orange - in one cloud, blue - in two clouds, dark blue - in more than two clouds).");
            m_color.addActionListener(this);
            subControlPanel.add(m_color);
            m_get = new JButton("Get");
            m_get.setToolTipText("Marks the points in the slider-selected cloud.");
            m_get.addActionListener(this);
            subControlPanel.add(m_get);
            m_update = new JButton("Update");
            m_update.setToolTipText("Rewrites slider-selected cloud with currently marked points. Marks are removed during this process.");
            m_update.addActionListener(this);
            subControlPanel.add(m_update);
        cloudSystemGeneration.add(subControlPanel);
        // The selected string is passed unchanged to cloudGen_setNhdRelation, so these entries
        // also serve as the relation identifiers.
        m_nhdRelationChoice = new JComboBox(new String[]{"INTERSECTION", "DISJOINT_COMBINATORIAL"});
        m_nhdRelationChoice.setToolTipText("Chosen neighborhood relation on clouds. INTERSECTION - Clouds are neighbored if their intersection is non-empty. DISJOINT-COMBINATORIAL - Especially for disjoint partitions. Here clouds are neighbored if they see each other through the kNN of their points.");
        m_nhdRelationChoice.addActionListener(this);
        cloudSystemGeneration.add(m_nhdRelationChoice);
        m_genClouds = new JButton("Generate Cloud System & Graph");
        m_genClouds.setToolTipText("Generates complex information w.r.t. clouds, i.e. generation of vertices, edges, and cycles represented with a graph.");
        m_genClouds.addActionListener(this);
        cloudSystemGeneration.add(m_genClouds);
        m_sphericalLinks = new JButton("Generate Cloud System & Graph");
        m_sphericalLinks.setToolTipText("Decision on whether the complex with cycles is spherical at each graph point.");
        m_sphericalLinks.addActionListener(this);
        cloudSystemGeneration.add(m_sphericalLinks);
        label = new Label("");
        cloudSystemGeneration.add(label);
        add(cloudSystemGeneration);

        // Meshing / Simplification
        PsPanel simp = new PsPanel();
        label = new Label("Simplification/Meshing");
        label.setFont(f);
        label.setAlignment(Label.CENTER);
        simp.add(label);
        m_simp = new JButton("Generate Mesh");
        m_simp.addActionListener(this);
        simp.add(m_simp);
        label = new Label("");
        simp.add(label);
        add(simp);

        // Reconstruction
        PsPanel recon = new PsPanel();
        label = new Label("Reconstruction/Denoising");
        label.setFont(f);
        label.setAlignment(Label.CENTER);
        recon.add(label);
        // The degree and k parameters are owned by the project; only their info panels are placed
        // here.
        recon.add(m_pjTemplate.m_polynomialDegree.getInfoPanel());
        recon.add(m_pjTemplate.m_k.getInfoPanel());
        m_resample = new Checkbox("Resampling (only simply connected regions)");
        m_resample.addItemListener(this);
        // In AWT, setState does not fire an ItemEvent, so the project is not told about this
        // initial false value and only hears of later user toggles.
        m_resample.setState(false);
        recon.add(m_resample);
        PsPanel subRecon = new PsPanel(new GridLayout(1, 2));
            m_weighting = new Checkbox("Weighting");
            m_weighting.addItemListener(this);
            m_weighting.setState(false);
            subRecon.add(m_weighting);
            m_showWeighting = new JButton("Show Weighting");
            m_showWeighting.addActionListener(this);
            subRecon.add(m_showWeighting);
        recon.add(subRecon);
        m_surfRecon = new JButton("Surface Reconstruction");
        m_surfRecon.addActionListener(this);
        recon.add(m_surfRecon);
        add(recon);

    }

    /**
     * Until setParent has stored the project, events are dropped with a warning and false is
     * returned; after that, the inherited update handles them.
     */
    public boolean update (Object event)
    {
        // Missing parents bug
        if(m_pjTemplate == null)
        {
            PsDebug.warning("missing parent, setParent not called");
            return false;
        }
        return super.update(event);
    }

    /**
     * Each branch compares the event source by identity with one stored widget and calls the
     * matching project method. The checks are independent ifs, but only one can match a given
     * source.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object source= e.getSource();

        // Generation
        if (source == m_reset)
        { m_pjTemplate.cloudGen_resetClouds(); }
        if (source == m_add)
        { m_pjTemplate.cloudGen_addCloud(); }
        // The combo box reports a selection as an action event, so it is handled here alongside
        // the buttons.
        if (source == m_nhdRelationChoice)
        { m_pjTemplate.cloudGen_setNhdRelation((String) m_nhdRelationChoice.getSelectedItem()); }
        if(source == m_genClouds)
        { m_pjTemplate.cloudGen_genClouds(); }
        if (source == m_sphericalLinks)
        { m_pjTemplate.cloudGen_getGraphIsSpherical(); }
        if (source == m_simp)
        { m_pjTemplate.mesh_generateMeshing();}
        if (source == m_showWeighting)
        { m_pjTemplate.recon_showEnergyValues(); }
        if (source == m_surfRecon)
        { m_pjTemplate.recon_makeSurfaceReconstruction();}
        if (source == m_save)
        { m_pjTemplate.cloudGen_saveClouds();}
        if (source == m_load)
        { m_pjTemplate.cloudGen_loadClouds();}
        if (source == m_remove)
        { m_pjTemplate.cloudGen_removeCloud();}
        if (source == m_color)
        { m_pjTemplate.cloudGen_colorClouds();}
        if (source == m_get)
        { m_pjTemplate.cloudGen_getCloud();}
        if (source == m_update)
        { m_pjTemplate.cloudGen_updateCloud();}

        // Loading
        if (source == m_loadBrowse)
        {
            // The modal dialog blocks until it is closed. On cancel or error nothing is loaded and
            // the text field keeps its old path.
            int returnVal = m_loadFileChooser.showOpenDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {
                String filepath= m_loadFileChooser.getSelectedFile().getPath();
                m_pjTemplate.load(filepath);
                // The text field is updated after loading, so a later Load click or Enter repeats
                // the same file.
                m_loadTextField.setText(m_loadFileChooser.getSelectedFile().getPath());
            }
        }
        // The Load button and Enter in the text field do the same thing: whatever text is in the
        // field, even empty text, is handed to load.
        if (source == m_loadButton)
        {
            m_pjTemplate.load(m_loadTextField.getText());
        }
        if (source == m_loadTextField)
        {
            m_pjTemplate.load(m_loadTextField.getText());
        }
    }

    /**
     * Forwards the checkbox's new state as a boolean; the resampling and weighting settings are
     * stored in the project, not here.
     */
    public void itemStateChanged(ItemEvent e)
    {
        Object source = e.getSource();
        if (source == m_resample)
        { m_pjTemplate.recon_setResampling(m_resample.getState()); }
        if (source == m_weighting)
        { m_pjTemplate.recon_setWeighting(m_weighting.getState()); }
    }

}
