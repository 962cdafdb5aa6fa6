/*
 * Project that loads a model through an import panel and keeps one PgParamGeom shown and handed to
 * a PwQCFrameField workshop. The constructor loads the default file, and init installs the
 * import's geometry. Each later import event runs setGeometry again. setDisplay and start pass the
 * display on to the workshop as well.
 */
package brilaLio.apps.qcFrameField;

import brilaLio.geom.PgParamGeom;
import brilaLio.loader.PjImportParamModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.rsrc.PsJavaView;

public class PjQCFrameField extends PjProject implements ActionListener {

    private static final long serialVersionUID = 3325746619897667933L;

    public static final String DEFAULT_FILENAME = "models/byu/Brezel_1920.byu";

    protected PjImportParamModel m_import;

    protected PwQCFrameField m_pwQCFrameField;

    protected PgParamGeom m_geom;

    /**
     * The workshop exists before init, which hands it the import's geometry through setGeometry;
     * init runs here only for exactly this class.
     */
    public PjQCFrameField() {
        super("QC FrameField Project");
        m_import = new PjImportParamModel();
        m_import.setTypeOfInfoPanel(0);
        m_import.load(DEFAULT_FILENAME);
        m_import.addActionListener(this);
        m_pwQCFrameField = new PwQCFrameField();

        if (this.getClass() == PjQCFrameField.class) {
            this.init();
        }
    }

    public void init() {
        setGeometry(m_import.getGeometry());

        super.init();
    }

    public void start() {
        PvDisplayIf disp = getDisplay();
        if (disp != null) {
            m_pwQCFrameField.setDisplay(disp);
        }
        if (isEnabledAutoFit()) {
            fitDisplays();
        }
    }

    public void setDisplay(PvDisplayIf disp) {
        super.setDisplay(disp);
        if (disp != null) {
            disp.setEnabled3DLook(true);
        }
        m_pwQCFrameField.setDisplay(disp);
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == m_import) {
            setGeometry(m_import.getGeometry());
            fitDisplays();
        }
    }

    /**
     * Returns false only for null. A geometry that is not already a PgParamGeom is copied into a
     * new one, and the cast fails unless it is a PgElementSet. The previous geometry is removed so
     * the project holds just one, and the import is pointed at the converted object.
     */
    public boolean setGeometry(PgGeometryIf geom) {
        if (geom == null) {
            return false;
        }
        super.setGeometry(geom);

        PgParamGeom pGeom;
        if (geom instanceof PgParamGeom) {
            pGeom = (PgParamGeom) geom;
        } else {
            pGeom = new PgParamGeom();
            pGeom.copy((PgElementSet) geom);
            pGeom.setName(geom.getName());
        }
        pGeom.removeTexture();
        pGeom.loadCache();
        if (m_geom != null) {
            removeGeometry(m_geom);
        }
        m_geom = pGeom;
        m_import.setGeometry(pGeom);
        this.addGeometry(m_geom);
        this.selectGeometry(m_geom);
        PsJavaView.setEnabledWorkshopBackup(false);
        m_pwQCFrameField.setGeometry(m_geom);
        return true;
    }

}
