/*
 * Lets the user choose how a PgNonConforming geometry induces its element colors, using three
 * mutually exclusive checkboxes. setParent stores the geometry, and update copies its current
 * color mode into the boxes. itemStateChanged does the reverse: it turns the checked box into a
 * mode, recomputes the surface and fires an update on the geometry. init must have run before
 * update or itemStateChanged, because the checkboxes they read are created there.
 */
package dev.geom;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PgNonConforming_CP extends PsPanel implements ItemListener {
    /**
     * Null until setParent runs, and itemStateChanged checks for that before it acts.
     */
    protected PgNonConforming m_nc;
    protected Checkbox m_cNoColors;
    protected Checkbox m_cInduceColorsFromVertices;
    protected Checkbox m_cInduceColorsFromElements;

    public PgNonConforming_CP() {
        // init runs here only for this exact class, so a subclass constructor gets no init call
        // from this one.
        if (getClass() == PgNonConforming_CP.class) {
            init();
        }
    }

    /**
     * Initialize the user interface on the panel.
     */
    public void init() {
        super.init();

        // Add element colors interpolation buttons
        setInsetSize(4);
        PsPanel pHeader = new PsPanel(new GridLayout(1, 3));
        // One shared CheckboxGroup makes the boxes behave as radio buttons. The start state, "No
        // induced Colors" checked, matches the geometry's default ELEMENT_COLOR_GLOBAL.
        CheckboxGroup cbg = new CheckboxGroup();
        m_cNoColors = new Checkbox("No induced Colors", cbg, true);
        m_cNoColors.addItemListener(this);
        pHeader.add(m_cNoColors);
        m_cInduceColorsFromVertices = new Checkbox("Colors from Vertices", cbg,
                false);
        m_cInduceColorsFromVertices.addItemListener(this);
        pHeader.add(m_cInduceColorsFromVertices);
        m_cInduceColorsFromElements = new Checkbox("Colors from Elements", cbg,
                false);
        m_cInduceColorsFromElements.addItemListener(this);
        pHeader.add(m_cInduceColorsFromElements);
        add(pHeader);

    }

    /**
     * Set parent of this panel.
     */
    public void setParent(PsUpdateIf parent) {
        super.setParent(parent);
        // The cast fails with ClassCastException unless the parent is a PgNonConforming.
        m_nc = (PgNonConforming) parent;
    }

    /**
     * Update panel if geometry has changed.
     */
    public boolean update(Object anObject) {
        // Only updates sent by the controlled geometry are mirrored into the boxes; any other
        // object goes to PsPanel's handling.
        if (anObject == m_nc) {
            PsPanel.setState(m_cInduceColorsFromVertices, m_nc
                    .getElementColorMode() == PgNonConforming.ELEMENT_COLOR_FROM_VERTEX);
            PsPanel.setState(m_cInduceColorsFromElements, m_nc
                    .getElementColorMode() == PgNonConforming.ELEMENT_COLOR_FROM_ELEMENT);
            PsPanel.setState(m_cNoColors, m_nc.getElementColorMode() == PgNonConforming.ELEMENT_COLOR_GLOBAL);
            return true;
        }
        return (super.update(anObject));
    }

    /**
     * Implement basic item state change operation. An Event is fired if a
     * Checkbox was hit.
     */
    public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        if (source == null || m_nc == null)
            return;
        if (source == m_cInduceColorsFromVertices
                || source == m_cInduceColorsFromElements
                || source == m_cNoColors) {
            // The mode comes from the group state, not from which box fired the event, so
            // deselection and selection events give the same result.
            if (this.m_cNoColors.getState())
                m_nc.setElementColorMode(PgNonConforming.ELEMENT_COLOR_GLOBAL);
            else if (this.m_cInduceColorsFromVertices.getState())
                m_nc.setElementColorMode(PgNonConforming.ELEMENT_COLOR_FROM_VERTEX);
            else if (this.m_cInduceColorsFromElements.getState())
                m_nc.setElementColorMode(PgNonConforming.ELEMENT_COLOR_FROM_ELEMENT);
            // setElementColorMode only stores the value, so the surface must be rebuilt here. The
            // update call then spreads the new colors to the geometry's observers.
            m_nc.computeSurface();
            m_nc.update(m_nc);
        }
    }
}
