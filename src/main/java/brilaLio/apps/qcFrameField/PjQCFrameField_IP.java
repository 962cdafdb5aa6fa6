/*
 * Project panel with an Import and a Workshop section. init creates both as empty panels, and
 * setParent fills them with the info panels of the project's importer and workshop. init must
 * therefore run before setParent.
 */
package brilaLio.apps.qcFrameField;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

import jvx.gui.PuNameBar;

public class PjQCFrameField_IP extends PjProject_IP {

    private static final long serialVersionUID = -6893998937959689905L;

    protected PjQCFrameField m_pjQCFrameField;

    protected PsPanel m_pImport;

    protected PsPanel m_pWorkshop;

    /**
     * Default constructor
     */
    public PjQCFrameField_IP() {
        if (this.getClass() == PjQCFrameField_IP.class) {
            this.init();
        }
    }

    public void init() {
        super.init();
        this.setLayout(new PsStackLayout(1));
        this.addTitle("QC FrameField Suite");
        this.add(new PuNameBar("Import"));
        m_pImport = new PsPanel();
        this.add(m_pImport);
        this.add(new PuNameBar("Workshop"));
        m_pWorkshop = new PsPanel();
        this.add(m_pWorkshop);
    }

    /**
     * A null or wrong-type parent returns early and leaves both sections empty. validate lays the
     * panel out again after the info panels are added.
     */
    public void setParent(PsUpdateIf parent) {
        if (parent == null) {
            return;
        }
        if (!(parent instanceof PjQCFrameField)) {
            PsDebug.warning("Parent has to be of type PjQuadCover");
            return;
        }
        super.setParent(parent);
        m_pjQCFrameField = (PjQCFrameField) parent;
        m_pImport.add(m_pjQCFrameField.m_import.getInfoPanel());
        m_pWorkshop.add(m_pjQCFrameField.m_pwQCFrameField.getInfoPanel());
        this.validate();
    }

}
