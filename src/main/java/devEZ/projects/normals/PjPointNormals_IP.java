/*
 * Builds the dialog panel for PjPointNormals, with three groups of controls: generator parameters
 * with their run button, PCA normals, and orientation. It routes button presses and checkbox
 * changes to the project's methods. The constructor only creates widgets; init creates the
 * generator panel, and setParent, which must follow, links the project, syncs the checkboxes from
 * its state and lays everything out. Parameter inspectors come from the project's own parameter
 * objects, so their edits reach the project's update directly rather than this panel.
 */
package devEZ.projects.normals;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

public class PjPointNormals_IP extends PjProject_IP implements ActionListener,
                               ItemListener {
    //============================================
    // CLASS VARIABLES
    //============================================
    // Set the relation to our parent project.
    protected PjPointNormals m_myProject;
    // Add all components visible within the dialog panel.
    protected Button m_cfn = new Button("Compute CFN");
    protected Button m_pca;
    protected Button m_consistent;
    protected Button m_consistentWrtMesh;

    protected Checkbox m_toNormal;
    protected Checkbox m_toBasis;
    protected Checkbox m_multiThread;

    /**
     * Created in init, so setParent, which fills it, must be called afterwards.
     */
    private PsPanel m_cfnPanel;

    //============================================
    // CONSTRUCTOR / INITIALIZATION
    //============================================
    public PjPointNormals_IP() {
        //====================================================
        m_cfn.addActionListener(this);

        m_pca = new Button("Compute PCA");
        m_pca.addActionListener(this);

        m_consistent = new Button("Make Normals Consistent (Hoppe '92, selected geometry)");
        m_consistent.addActionListener(this);

        m_consistentWrtMesh = new Button("Make Normals Consistent (wrt. Mesh info, selected geometry)");
        m_consistentWrtMesh.addActionListener(this);

        m_toNormal = new Checkbox("Apply to Normal (Min)");
        m_toNormal.addItemListener(this);

        m_toBasis = new Checkbox("Apply to Basis (Max)");
        m_toBasis.addItemListener(this);

        m_multiThread = new Checkbox("MultiThreading");
        m_multiThread.addItemListener(this);
        //====================================================

        // init() is called superiorly for subclasses.
        if (this.getClass() == PjPointNormals_IP.class) {
            // Only the exact class initializes here; subclasses call init themselves.
            init();
        }
    }

    @Override
    public void init() {
        super.init();

        m_cfnPanel = new PsPanel(new GridLayout(8, 1));
    }

    //============================================
    // ACCESS TO PARENT AND CHILDREN
    //============================================
    @Override
    public void setParent(PsUpdateIf parent) {
        super.setParent(parent);
        // Set access to my project.
        m_myProject = (PjPointNormals) m_project;

        //=================================================================================
        m_multiThread.setState(m_myProject.multiThreading);
        // The checkboxes mirror the project's choice: 0 ticks the Normal box, and any other value
        // ticks the Basis box.
        if (m_myProject.m_appChoice == 0) {
            m_toNormal.setState(true);
            m_toBasis.setState(false);
        } else {
            m_toNormal.setState(false);
            m_toBasis.setState(true);
        }
        //=================================================================================

        setTitle("Something");
        
        // The importer's own info panel goes first, so model loading sits at the top of the
        // dialog.
        PsPanel pLoadP = m_myProject.m_import.getInfoPanel();
        add(pLoadP);

        //=================================================================================
        Font f = new Font(null, Font.BOLD, 14);
        // The UserInterface for Coulomb Force Normals starts here
        Label cfnLabel = new Label("..::Coulomb Force Normals::..");
        cfnLabel.setFont(f);
        cfnLabel.setAlignment(Label.CENTER);
        m_cfnPanel.add(cfnLabel);
        // The inspectors are built from the project's parameters, so their changes arrive in
        // PjPointNormals.update and trigger a recompute there.
        m_cfnPanel.add(m_myProject.m_k.newInspector("_IP"));
        m_cfnPanel.add(m_myProject.m_scale.newInspector("_IP"));
        m_cfnPanel.add(m_myProject.m_a.newInspector("_IP"));
        m_cfnPanel.add(m_multiThread);

        PsPanel cPanel = new PsPanel(new GridLayout(1, 2));
        cPanel.add(m_toNormal);
        cPanel.add(m_toBasis);
        m_cfnPanel.add(cPanel);
        m_cfnPanel.add(m_cfn);
        add(m_cfnPanel);
        // The UserInterface for Coulomb Force Normals ends here

        // PCA - UserInterface starts here
        PsPanel pcaPanel = new PsPanel(new GridLayout(4, 1));

        Label pcaLabel = new Label("..::PCA Normals::..");
        pcaLabel.setFont(f);
        pcaLabel.setAlignment(Label.CENTER);
        pcaPanel.add(pcaLabel);
        pcaPanel.add(m_myProject.m_kPCA.newInspector("_IP"));
        pcaPanel.add(m_pca);
        add(pcaPanel);
        // PCA - UserInterface ends here

        // Consistency - UserInterface starts here
        PsPanel conPanel = new PsPanel(new GridLayout(5, 1));
        Label conLabel = new Label("..::Consistent Normals::..");
        conLabel.setFont(f);
        conLabel.setAlignment(Label.CENTER);
        conPanel.add(conLabel);
        conPanel.add(m_consistent);
        conPanel.add(m_consistentWrtMesh);
        add(conPanel);
        // Consistency - UserInterface ends here
        //=================================================================================

    }

    //============================================
    // ACTION METHODS FROM PARENT AND CHILDREN
    //============================================
    @Override
    public boolean update(Object event) {
        if (m_myProject == null) {
            PsDebug.warning("missing parent, setParent not called");
            return false;
        }

        return super.update(event);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        // The sources are distinct buttons, so at most one of these branches runs per event.
        if (source == m_cfn) {
            m_myProject.cfnNormals();
        }
        if (source == m_consistent) {
            m_myProject.guessAndOrientNls();
        }
        if (source == m_consistentWrtMesh) {
            m_myProject.makeNlsConsistentWRTMesh();
        }
        if (source == m_pca) {
            m_myProject.pcaNormals();
        }

    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        // The two boxes act as an exclusive pair: ticking or unticking one sets the other to the
        // opposite state.
        if( source == m_toNormal ){
            m_toBasis.setState(!m_toNormal.getState());
            if (m_toNormal.getState()) {
                m_myProject.setAppChoice(0);
            } else {
                m_myProject.setAppChoice(1);
            }
        }
        if( source == m_toBasis ){
            m_toNormal.setState(!m_toBasis.getState());
            // Both branches derive the choice from m_toNormal after syncing, so the result is 0
            // exactly when the Normal box ends up ticked; e.g. ticking Basis unticks Normal and
            // sets 1. Every change recomputes through setAppChoice.
            if (m_toNormal.getState()) {
                m_myProject.setAppChoice(0);
            } else {
                m_myProject.setAppChoice(1);
            }
        }

        if (source == m_multiThread) {
            // Only stored in the project; no recompute is started.
            m_myProject.setMultiThreading(m_multiThread.getState());
        }

    }

}
