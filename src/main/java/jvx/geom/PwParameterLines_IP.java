/*
 * Dialog panel for the parameter line workshop. It offers a button that generates boundaries on
 * the element set, a grade control, a refine button and a button that shows the lines. Once the
 * workshop is known, setParent adds the grade inspector, and actionPerformed passes each button on
 * to the workshop or its static helpers.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
* Interface for parameter line generation.
*/
public class PwParameterLines_IP extends PjWorkshop_IP {

    /**
     * The workshop given in setParent; it stays null until then.
     */
    PwParameterLines m_pwParameterLines;
    /**
     * Holds the grade inspector; it is created empty in init and filled in setParent.
     */
    PsPanel m_pSlider;
    Button m_bGenerateBoundary;
    Button m_bRefine;
    Button m_bGetPolygonSet;

    public PwParameterLines_IP() {
		if(getClass() == PwParameterLines_IP.class) {
			init();
		}
    }

    /**
    * Creates the dialog box.
    */
    public void init() {
		super.init();
		setTitle(PsConfig.getMessage(54451));
		PsPanel pBoundary = new PsPanel();
		pBoundary.setLayout(new FlowLayout());
		m_bGenerateBoundary = new Button(PsConfig.getMessage(54453));
		m_bGenerateBoundary.addActionListener(this);
		pBoundary.add(m_bGenerateBoundary);
		add(pBoundary);
		m_pSlider = new PsPanel();
		m_pSlider.setLayout(new GridLayout(1,1));
		add(m_pSlider);
		PsPanel m_pButtons = new PsPanel();
		m_pButtons.setLayout(new FlowLayout());
		m_bRefine = new Button(PsConfig.getMessage(54454));
		m_bRefine.addActionListener(this);
		m_pButtons.add(m_bRefine);
		m_bGetPolygonSet = new Button(PsConfig.getMessage(54455));
		m_bGetPolygonSet.addActionListener(this);	
		m_pButtons.add(m_bGetPolygonSet);
		add(m_pButtons);
    }

    public String getNotice() {
		return PsConfig.getMessage(58089);
		}


    protected int getDialogButtons() {
		return super.getDialogButtons() | 8;
	}

    public Dimension getDialogSize() {
		return new Dimension(400,400);
		}

    /**
     * The parent must be a PwParameterLines, or the cast fails. init must have run first so that
     * m_pSlider exists.
     */
    public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwParameterLines = (PwParameterLines)parent;
		m_pSlider.add( m_pwParameterLines.m_grade.newInspector("_IP"));
		validate();
    }

    /**
    * Handles the buttons of the panel.
    */
    public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == m_bGenerateBoundary) {
			PwBoundary.makeBoundary(m_pwParameterLines.m_elementSet);
		}
		else if (source == m_bRefine) {
			// The workshop does not update the geometry itself, so the update here redraws the
			// refined surface.
			m_pwParameterLines.refineParameterLines();
			m_pwParameterLines.m_elementSet.update(m_pwParameterLines.m_elementSet);
		}
		else if (source == m_bGetPolygonSet) {
			m_pwParameterLines.getParameterLines();
		}
		else {
			// Any other source goes to the base panel.
			super.actionPerformed(event);
		}
	}
}
