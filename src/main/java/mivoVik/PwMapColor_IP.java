/*
 * Inspector panel for the map-coloring workshop, with two buttons in one flow-layout row and the
 * panel itself as their action listener. setParent must run before any button press, because it
 * casts the parent to PwMapColor and keeps it as the workshop that actionPerformed drives. The
 * compute button reloads the colors from the workshop's color bar, recolors the element set and
 * updates it. The configure button opens a dialog that holds the color bar's own inspector, or a
 * label if there is none.
 */
package mivoVik;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * This inspector panel allows to set some properties for the MapColor workshop
 */
public class PwMapColor_IP extends PjWorkshop_IP implements ActionListener {

    /**
     * The associated workshop.
     */
    protected PwMapColor m_ws;

    /**
     * Invoke coloring
     */
    protected Button m_bInvokeColoring;

    /**
     * Button to configure ColorBar
     */
    protected Button m_bConfigureColorBar;

    /**
     * Constructor
     */
    public PwMapColor_IP() {
        // Only an exact PwMapColor_IP calls init here, so a subclass must call init itself once
        // its own setup is done.
        if (getClass() == PwMapColor_IP.class)
            init();
    }

    /**
     * Initialize variables
     */
    public void init() {
        super.init();

        Panel bp = new Panel(new FlowLayout());

        //add invoke button
        m_bInvokeColoring = new Button("Compute Coloring");
        m_bInvokeColoring.addActionListener(this);
        bp.add(m_bInvokeColoring);

        //add config button
        m_bConfigureColorBar = new Button("Configure Color Bar");
        m_bConfigureColorBar.addActionListener(this);
        bp.add(m_bConfigureColorBar);

        add(bp);

    }

    /**
     * Get info about this module.
     */
    public String getNotice() {
        return PsConfig
                .getMessage(true, 54000,
                        "This workshop will try to equaly distribute a small number of colors to all elements such that neighbouring elements are colored differently.");
    }

    /**
     * Set the parent of this inspector.
     */
    public void setParent(PsUpdateIf parent) {
        super.setParent(parent);
        // set reference to workshop
        m_ws = (PwMapColor) parent;
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // Colors are reloaded from the color bar first so the coloring uses its current teeth;
        // with fewer than two teeth the workshop keeps its previous colors.
        if (source == m_bInvokeColoring) {
            // get colors from ccb
            m_ws.getColorsFromScheme();
            // compute ElementColors and show them
            m_ws.computeElementColors();
            // update 
            m_ws.m_elementSet.update(m_ws.m_elementSet);
        } else if (source == m_bConfigureColorBar) {
            PsPanel infoPanel = m_ws.m_ccb.newInspector("_IP");
            PsDialog dialog = new PsDialog(PsConfig.getFrame(), false);
            // The color bar may offer no "_IP" inspector; the dialog then shows a label naming the
            // scheme instead.
            if (infoPanel == null) {
                PsDebug.notify("No info panel exists for current color scheme.");
                dialog.add(new Label("No config panel available for color scheme "
                        + m_ws.m_ccb.getName()));
            } else
                dialog.add(infoPanel);

            // Bottom buttons go to the south area, and the dialog is linked to this panel before
            // pack sizes it and it is shown.
            Panel pButtons = dialog.getBottomButtons(5);
            dialog.add(pButtons, BorderLayout.SOUTH);
            dialog.setParent(this);
            dialog.pack();
            dialog.setVisible(true);
        }
    }
}
