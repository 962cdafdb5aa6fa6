/*
 * Provides the info panel of the parameterizer workshop. Once it is attached to a
 * PwParameterizer3DIf parent, it builds a row holding a Start button and the console-log toggle,
 * followed by tabs filled with the head bars and info panels of the modules a subclass lists.
 * Through update it follows the workshop's running module and moves the running mark from one head
 * bar to the next. The Start button toggles: a first press runs all used modules on a new thread
 * and shows Abort, and a press during that run aborts it.
 */
package sysaRix;

import java.awt.Button;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsTabPanel;

import jvx.project.PjWorkshop_IP;

public abstract class PwParameterizer3DIf_IP extends PjWorkshop_IP implements Runnable {

    protected PwParameterizer3DIf m_pwParameterizerIf;
    private Button m_startButton;
    private boolean m_run;
    private PnModule3D m_moduleRunning;
    private Color m_buttonColor;

    public PwParameterizer3DIf_IP() {
        if (getClass() == PwParameterizer3DIf_IP.class) init();
    }

    public void init() {
        super.init();
    }

    /**
     * A null parent is ignored and a wrong type only warns; the layout is built after the parent
     * is stored because it reads the parent's log toggle and modules.
     */
    public void setParent(PsUpdateIf parent) {
        if (parent == null) return;

        if (!(parent instanceof PwParameterizer3DIf)) {
            PsDebug.warning("Parent has to be of type PwParameterizer3DIf");
            return;
        }

        m_pwParameterizerIf = (PwParameterizer3DIf) parent;
        super.setParent(parent);
        makeLayout();
    }

    /**
     * Creates all the panel.
     * Needs to be overwritten if other layout is needed.
     */
    public void makeLayout() {
        // Clearing first keeps a repeated setParent from adding the controls twice.
        removeAll();
        setInsetSize(0);

        // The three cells are an empty spacer label, the Start button and the log toggle.
        Panel gridPanel = new Panel(new GridLayout(1, 3));
        gridPanel.add(new Label());

        m_startButton = new Button("Start");
        m_startButton.addActionListener(this);

        Panel p = new Panel();
        p.add(m_startButton);
        gridPanel.add(p);

        gridPanel.add(m_pwParameterizerIf.m_consoleLog.getInfoPanel());
        add(gridPanel);

        // Row t lists the module IDs shown on tab t, which is named tabNames[t], so tabNames needs
        // at least as many entries as tabModules; a null row gives an empty tab.
        int tabModules[][] = getTabModules();
        String tabNames[] = getTabNames();
        int numTabs = 0;
        PsTabPanel tabPanel = new PsTabPanel();

        if (tabModules != null) {
            numTabs = tabModules.length;

            for (int t = 0; t < numTabs; t++) {
                PsPanel tab = new PsPanel();

                int numModules = tabModules[t] == null ? 0 : tabModules[t].length;
                for (int i = 0; i < numModules; i++) {
                    PnModule3D module = m_pwParameterizerIf.getModule(tabModules[t][i]);
                    addModuleToPanel(tab, module);
                }
                tabPanel.addPanel(tabNames[t], tab);
            }
        }
        add(tabPanel);
    }

    protected abstract String getTabNames()[];

    protected abstract int[][] getTabModules();

    /**
     * The head bar always goes in, and the info panel below it only if the module has one.
     */
    protected void addModuleToPanel(PsPanel panel, PnModule3D module) {
        PsPanel ip = module.getInfoPanel();
        panel.add(module.getHeadBar());
        if (ip != null) {
            panel.add(ip);
        }
    }

    public boolean update(Object event) {
        if (m_pwParameterizerIf == null) {
            PsDebug.notify("missing parent");
            return true;
        }
        // For events from the workshop, the running marks change only when the running module
        // differs from the last one seen: the old head bar is unset and the new one set.
        if (event == m_pwParameterizerIf) {
            PnModule3D runningModule = m_pwParameterizerIf.getRunningModule();
            if (runningModule != m_moduleRunning) {
                if (m_moduleRunning != null)
                    m_moduleRunning.getHeadBar().setRunning(false);
                m_moduleRunning = runningModule;
                if (runningModule != null)
                    runningModule.getHeadBar().setRunning(true);
            }
            return true;
        } else
            return super.update(event);
    }

    public void actionPerformed(ActionEvent e) {
        if (m_pwParameterizerIf == null) return;
        Object src = e.getSource();
        if (src == m_startButton) {
            // run() decides on its own thread whether this press starts or aborts.
            new Thread(this).start();
        }
    }

    public void run() {
        boolean abort;
        // Test and set under a lock: the first press sees false and starts, and a press during the
        // run sees true and aborts instead.
        synchronized (this) {
            abort = m_run;
            m_run = true;
        }
        if (abort) {
            // The thread that started the run restores the button once startAllUsed returns.
            m_pwParameterizerIf.abort(null);
            return;
        } else {
            // Keeps the original colour so it can be restored after the run.
            m_buttonColor = m_startButton.getBackground();
            m_startButton.setBackground(Color.red);
            m_startButton.setLabel("Abort");
            m_pwParameterizerIf.startAllUsed();
        }
        if (m_pwParameterizerIf.m_geom != null)
            m_pwParameterizerIf.m_geom.update(m_pwParameterizerIf.m_geom);
        m_startButton.setLabel("Start");
        m_startButton.setBackground(m_buttonColor);
        // Clearing the flag lets the next press start a new run.
        synchronized (this) {
            m_run = false;
        }
    }

}
