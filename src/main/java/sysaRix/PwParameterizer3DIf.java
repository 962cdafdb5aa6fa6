/*
 * Runs a fixed set of nine parameterization modules over a tetrahedral geometry, in the order that
 * a subclass returns from getUsedModules. setGeometry prepares the geometry by building
 * neighbours, marking boundary vertices and clearing tag 1, then hands the same object to each
 * used module. init and setDisplay pass the workshop and the display to the modules in the same
 * way. Only one module runs at a time: startModule claims m_moduleRunning under a lock, runs the
 * module, frees the slot and calls update so listeners can follow the running module. Head bar
 * button events are handled on a new thread and mapped to start, start from here, skip or abort.
 */
package sysaRix;

import sysaRix.modules.PmBoundaryGenerator;
import sysaRix.modules.PmContinuousMaker;
import sysaRix.modules.PmCoveringGenerator;
import sysaRix.modules.PmFFExtender;
import sysaRix.modules.PmFFGenerator;
import sysaRix.modules.PmGapRounder;
import sysaRix.modules.PmGraphBuilder;
import sysaRix.modules.PmIntegrator;
import sysaRix.modules.PmVectorAligner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgTetraSet;
import jv.number.PuBoolean;
import jv.number.PuString;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;

import jvx.project.PjWorkshop;

public abstract class PwParameterizer3DIf extends PjWorkshop implements ActionListener, Runnable {

    /**
     * The array position of each module is its ID, and the constants below must match it, because
     * getModule indexes this array directly; reordering the array means renumbering the constants.
     */
    private final PnModule3D MODULES[] = {
            new PmFFGenerator(),
            new PmCoveringGenerator(),
            new PmBoundaryGenerator(),
            new PmFFExtender(),
            new PmGraphBuilder(),
            new PmVectorAligner(),
            new PmIntegrator(),
            new PmGapRounder(),
            new PmContinuousMaker()
    };

    public static final int MODULE_FUNCTION_FF_GENERATOR = 0;
    public static final int MODULE_COVERING_GENERATOR = 1;
    public static final int MODULE_BOUNDARY_GENERATOR = 2;
    public static final int MODULE_EXTEND_FF = 3;
    public static final int MODULE_GRAPH_BUILDER = 4;
    public static final int MODULE_VECTOR_ALIGNER = 5;
    public static final int MODULE_INTEGRATOR = 6;
    public static final int MODULE_GAP_ROUNDER = 7;
    public static final int MODULE_CONTINUOUS_MAKER = 8;


    /**
     * m_geom is set only after preprocessing succeeds; m_moduleRunning is the single run slot
     * claimed in startModule; m_abort stops the rest of a sequence; m_threadAction keeps the last
     * event for run().
     */
    protected PgParamGeom3D m_geom;
    private PnModule3D m_moduleRunning;
    private boolean m_abort;
    private ActionEvent m_threadAction;

    protected PuBoolean m_consoleLog = new PuBoolean("Log to console");

    public PwParameterizer3DIf() {
        super("Parameterizer3D workshop");
        if (getClass() == PwParameterizer3DIf.class) init();
    }

    /**
     * A PgTetraSet that is not a PgParamGeom3D is rejected with a warning by setGeometry, so this
     * constructor leaves the workshop without geometry.
     */
    public PwParameterizer3DIf(PgTetraSet geom) {
        this();
        setGeometry(geom);
    }

    public void init() {
        super.init();
        int num = getNumUsedModules();
        int used[] = getUsedModules();
        // Only the modules listed by getUsedModules are linked to this workshop; the other entries
        // of MODULES are left untouched.
        for (int i = 0; i < num; i++) {
            PnModule3D module = getModule(used[i]);
            module.setParameterizer(this);
        }
        // Console logging is off by default.
        m_consoleLog.setDefState(false);
        m_consoleLog.init();
    }

    public void setGeometry(PgGeometry geom) {
        // A null or wrongly typed geometry only gives a warning, and the geometry set before stays
        // in place.
        if (geom == null || !(geom instanceof PgParamGeom3D)) {
            PsDebug.warning("Geom is not a PgParamGeom3D.");
            return;
        }

        PgParamGeom3D pGeom = (PgParamGeom3D) geom;
        // If preprocessing fails, neither the workshop nor the modules see the new geometry.
        if (!preprocessGeometry(pGeom)) return;

        // The workshop takes the geometry first, then every used module gets the same object, and
        // update then notifies listeners such as the info panel.
        super.setGeometry(pGeom);
        m_geom = pGeom;
        int used[] = getUsedModules();

        int num = getNumUsedModules();
        for (int i = 0; i < num; i++) {
            getModule(used[i]).setGeometry(m_geom);
        }

        update(this);
    }

    public void setDisplay(PvDisplayIf display) {
        super.setDisplay(display);
        int num = getNumUsedModules();
        int used[] = getUsedModules();
        for (int i = 0; i < num; i++) {
            PnModule3D module = getModule(used[i]);
            // getModule returns null for an out-of-range ID, so bad entries in the used list are
            // skipped here.
            if (module != null) module.setDisplay(display);
        }

    }

    protected boolean preprocessGeometry(PgParamGeom3D geom) {
        if (geom == null) {
            PsDebug.warning("No surface set.");
            return false;
        }

        // Neighbours must be built before checkNeighbour can validate them; if the check fails,
        // setGeometry stops.
        geom.makeNeighbour();
        if (!geom.checkNeighbour(false)) {
            PsDebug.warning("Error in neighbours.");
            return false;
        }

        geom.showEdgeColors(true);
        geom.removeUnusedVertices();
        geom.m_data.markBoundaryVertices();

        geom.showVectorFields(true);

        // clear vertex tag 1 on all vertices
        int size = geom.getNumVertices();
        // Every vertex starts with tag 1 cleared before any module runs.
        for (int i = 0; i < size; i++) {
            geom.getVertex(i).clearTag(1);
        }

        return true;
    }

    /**
     * Subclasses return module IDs in the order they run; null counts as no modules.
     */
    public abstract int[] getUsedModules();


    public PnModule3D getModule(int moduleID) {
        // Out-of-range IDs give null instead of throwing.
        if (moduleID < 0 || moduleID >= MODULES.length) return null;
        return MODULES[moduleID];
    }

    public int getNumUsedModules() {
        int used[] = getUsedModules();
        return used == null ? 0 : used.length;
    }

    /**
     * Start all used modules.
     */
    public void startAllUsed() {
        try {
            // Nothing runs without geometry; exceptions are printed, not rethrown.
            if (m_geom != null)
                startUsedModulesFromCurrent(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start the used modules beginning with the given module, or all of them if it is null.
     */
    public void startUsedModulesFromCurrent(PnModule3D startModule) {
        long startTime = System.currentTimeMillis();
        try {
            // get ordered array of module indices

            int[] usedModuleIDs = getUsedModules();
            if (usedModuleIDs == null) return;

            int j = 0;
            int num = usedModuleIDs.length;
            // Finds the start module by identity in the used list. For example, with used IDs {0,
            // 2, 4} and getModule(2) passed in, j becomes 1 and modules 2 and 4 run. A module that
            // is not in the list means nothing runs.
            if (startModule != null) {
                for (; j < num; j++) {
                    if (getModule(usedModuleIDs[j]) == startModule) break;
                }
                if (j >= usedModuleIDs.length) return;
            }

            // Resets the flag so that an abort from an earlier run does not block this one.
            m_abort = false;

            // run the enabled modules until aborted
            for (int i = j; i < num; i++) {
                PnModule3D module = getModule(usedModuleIDs[i]);
                // After an abort the loop still runs to its end but starts nothing; disabled
                // modules are skipped. startModule also does nothing if another module still holds
                // the run slot.
                if (!m_abort && module.getEnabled()) startModule(module);
            }

            long endTime = System.currentTimeMillis();
            if (m_consoleLog.getState()) {
                // The padding lines up the total time with the per-module times printed after each
                // 40-character status.
                String timeLabel = "                                        Total Time: ";
                PsDebug.message(timeLabel + PuString.timeToString(endTime - startTime) + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected PnModule3D getRunningModule() {
        return m_moduleRunning;
    }

    protected void startModule(PnModule3D module) {
        try {
            // The check and the claim happen under one lock, so a second start request while a
            // module runs is dropped, not queued.
            synchronized (this) {
                if (m_moduleRunning != null) return;

                m_moduleRunning = module;
            }
            update(this);

            boolean log = m_consoleLog.getState();
            // Pads with spaces and cuts to 40 characters so the status column has a fixed width.
            // For example, a 10-character status becomes 3 spaces, the text and 27 spaces; any
            // text past 37 characters is cut off.
            String status = "   " + module.getStatusString() + "                                                       ";
            status = (String) status.subSequence(0, 40);
            if (log) PsDebug.messageWithoutNewline(status + " ... ");
            PsDebug.showStatus(status + "...");

            long startTime = System.currentTimeMillis();
            // A failing module is caught here so that the run slot is still freed and update still
            // called.
            try {
                module.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            long endTime = System.currentTimeMillis();
            PsDebug.showStatus("");
            if (log) PsDebug.message(" Time: " + PuString.timeToString(endTime - startTime));

            // skipModule may already have cleared the slot; setting it to null again is harmless.
            m_moduleRunning = null;
            update(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean getConsoleLog() {
        return m_consoleLog.getState();
    }

    public void skipModule(PnModule3D module) {
        // Acts only if the given module is the one running: it tells the module to abort and frees
        // the run slot.
        if (m_moduleRunning != null && m_moduleRunning == module) {
            m_moduleRunning.abort();
            m_moduleRunning = null;
        }
    }

    public void abort(PnModule3D module) {
        // A null module means whatever is running; setting m_abort makes
        // startUsedModulesFromCurrent start no further modules.
        if (module == null || m_moduleRunning == module) {
            m_abort = true;
            skipModule(m_moduleRunning);
        }
    }

    /**
     * Does nothing when no module runs, so m_abort is then left as it was.
     */
    public void abort() {
        if (m_moduleRunning != null) {
            m_abort = true;
            skipModule(m_moduleRunning);
        }
    }

    /**
     * Action for handling the buttons of the modules.
     */
    public void actionPerformed(ActionEvent e) {
        // Runs the action on its own thread so that the event thread is not blocked while modules
        // work; the event is also kept for run().
        m_threadAction = e;
        new Thread(new Runnable() {
            public void run() {
                runAction(e);
            }
        }).start();
    }

    public void run() {
        runAction(m_threadAction);
    }

    private void runAction(ActionEvent action) {
        Object source = action.getSource();
        try {
            int num = getNumUsedModules();
            for (int i = 0; i < num; i++) {
                PnModule3D module = getModule(getUsedModules()[i]);

                // The event source is matched to a head bar by identity; events from other sources
                // change nothing.
                if (source == module.getHeadBar()) {
                    // event id: 0 start, 1 start from here, 2 skip, 3 abort
                    int id = action.getID();
                    // IDs other than 0 to 3 are ignored.
                    if (id == 0) {
                        startModule(module);
                    } else if (id == 1) {
                        startUsedModulesFromCurrent(module);
                    } else if (id == 2) {
                        skipModule(module);
                    } else if (id == 3) {
                        abort(module);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
