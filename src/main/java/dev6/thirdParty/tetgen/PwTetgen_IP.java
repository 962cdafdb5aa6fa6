/*
 * Builds the input panel of the tetgen workshop. Once a PwTetgen parent is set, it lays out that
 * workshop's two parameter panels and a button whose click runs tetrahedralize on it. A null or
 * non-PwTetgen parent is ignored, leaving the panel without layout or button.
 */
package dev6.thirdParty.tetgen;

import java.awt.Button;
import java.awt.Panel;
import java.awt.event.ActionEvent;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * This is the input panel for the PwTetgen workshop. It is based on 
 * PjWorkshop_IP which allows an easy implementation of the required update()
 * and actionPerformed() methods.
 * 
 */

public class PwTetgen_IP extends PjWorkshop_IP{
    protected PwTetgen m_pwTetgen;
    private Button m_tetrahedralizeButton;

    public PwTetgen_IP() {
    	// This uses the same exact-class check as the workshop, so subclasses call init
    	// themselves.
    	if (getClass() == dev6.thirdParty.tetgen.PwTetgen_IP.class) {
			init();
        }
    }
    
    public void init() {
        super.init();
    }

    public void setParent(PsUpdateIf parent) {
        if (parent == null)
            return;
        if (!(parent instanceof PwTetgen)) {
            PsDebug.warning("Parent has to be of type PwTetgen");
            return;
        }
        super.setParent(parent);
        m_pwTetgen=(PwTetgen)parent;
        makeLayout();
    }

    public void makeLayout() {
        // Clearing first lets a second setParent rebuild the panel instead of appending a second
        // copy.
        removeAll();
        addTitle("TetGen");
        add(m_pwTetgen.m_minRadiusEdge.getInfoPanel());
        add(m_pwTetgen.m_minVolume.getInfoPanel());
        Panel p=new Panel();
        p.add(m_tetrahedralizeButton=new Button("tetrahedralize"));
        m_tetrahedralizeButton.addActionListener(this);
        add(p);
    }

    public boolean update(Object event) {
        if (m_pwTetgen == null) {
            PsDebug.notify("missing parent");
            return true;
        }
        // An event coming from the parent workshop is treated as handled here and is not passed to
        // the superclass.
        if (event==m_pwTetgen)
            return true;
        return super.update(event);
    }

    public void actionPerformed(ActionEvent event) {
        if (m_pwTetgen == null)
            return;
        Object source = event.getSource();
        if (source == m_tetrahedralizeButton)
            m_pwTetgen.tetrahedralize();
    }
}
