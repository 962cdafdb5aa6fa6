/*
 * Control panel for a PwPolygonFrameFlow workshop. setParent stores the workshop and builds the
 * layout: step counters, the step-size inspector, Step, Minimize and Resample buttons, and
 * inspectors for the workshop's options. Button presses in actionPerformed call the workshop, then
 * ask each non-null polygon in m_polies to update itself so displayed values refresh.
 */
package zalneZo;

import java.awt.Button;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Project PwPolygonFrameFlow_IP.
 */

public class PwPolygonFrameFlow_IP extends PjWorkshop_IP {

	protected PwPolygonFrameFlow m_pwPolygonFrameFlow=null;

	/**
	 * The first field is read-only and starts at "0"; the second holds the number of steps a
	 * Minimize run uses, "200" by default.
	 */
	protected TextField m_numStepsDoneField, m_numStepsField;
	protected Button m_stepButton,m_minimizeButton,m_resampleButton;
	/**
	 * Background the buttons had before being turned red, captured from the Minimize button and
	 * restored after each press.
	 */
	protected Color m_buttonColor;

	public PwPolygonFrameFlow_IP() {
		if (this.getClass()==PwPolygonFrameFlow_IP.class) this.init();
	}

	public void init() {
		super.init();
	}

	public void setParent(PsUpdateIf parent) {
		if (parent == null) return;
		if (!(parent instanceof PwPolygonFrameFlow)) {
			PsDebug.warning("Parent has to be of type PwPolygonFrameFlow");
			return;
		}
		super.setParent(parent);
		m_pwPolygonFrameFlow = (PwPolygonFrameFlow)parent;
		makeLayout();
	}

    public void makeLayout() {
        this.removeAll();
		Panel p=new Panel(new GridLayout(1,2));
		p.add(m_numStepsDoneField=new TextField("0"));
		m_numStepsDoneField.setEditable(false);
		p.add(m_numStepsField=new TextField("200"));
		this.add(p);
		this.add(m_pwPolygonFrameFlow.m_stepSize.assureInspector("Info","_IP"));

		p=new Panel(new GridLayout(1,3));
		p.add(m_stepButton=new Button("Step"));
		m_stepButton.addActionListener(this);
		p.add(m_minimizeButton=new Button("Minimize"));
		m_buttonColor = m_minimizeButton.getBackground();
		m_minimizeButton.addActionListener(this);
		p.add(m_resampleButton=new Button("Resample"));
		m_resampleButton.addActionListener(this);
		this.add(p);

		this.add(m_pwPolygonFrameFlow.m_alignGeod.assureInspector("Info", "_IP"));
		this.add(m_pwPolygonFrameFlow.m_endGeod.assureInspector("Info", "_IP"));
	    this.add(m_pwPolygonFrameFlow.m_constrainGradient.assureInspector("Info", "_IP"));
		this.add(m_pwPolygonFrameFlow.m_showGradient.assureInspector("Info", "_IP"));
		this.add(m_pwPolygonFrameFlow.m_showAlignmentVectors.assureInspector("Info", "_IP"));
		this.add(m_pwPolygonFrameFlow.m_holdEndPoints.assureInspector("Info", "_IP"));
		this.add(m_pwPolygonFrameFlow.m_progressBar.assureInspector("Info", "_IP"));
    }

    public boolean update(Object event) {
		// Without a parent nothing can be refreshed, so the event is reported as handled.
		if (m_pwPolygonFrameFlow == null) {
			PsDebug.notify("missing parent");
			return true;
		}

		// Events coming from the workshop itself stop here with true and never reach the
		// superclass.
		if (event == m_pwPolygonFrameFlow)
			return true;

		return super.update(event);
    }

    public void actionPerformed(ActionEvent event) {
        if (m_pwPolygonFrameFlow==null) return;

        Object source = event.getSource();
		if (source==m_stepButton) {
			m_stepButton.setBackground(Color.red);
			m_pwPolygonFrameFlow.step(true,false);
			//inform polygon to update displayed values:
			for(int i=0;i<m_pwPolygonFrameFlow.m_numPolies;++i)
				if (m_pwPolygonFrameFlow.m_polies[i] != null)
					m_pwPolygonFrameFlow.m_polies[i].update(m_pwPolygonFrameFlow.m_polies[i]);
			// Passing the workshop as the event hits the check in update, which returns true
			// without calling super.update.
			update(m_pwPolygonFrameFlow);
			m_stepButton.setBackground(m_buttonColor);
		} else if (source==m_minimizeButton) {
			m_minimizeButton.setBackground(Color.red);
			try{
				// Text that is not an integer, such as "abc" or an empty field, throws here; the
				// warning is logged, no thread starts, and the colour is still restored after the
				// catch.
				int numSteps=Integer.parseInt(m_numStepsField.getText());
				m_pwPolygonFrameFlow.setNumSteps(numSteps);
				// Minimization runs on its own thread, so the polygon refresh and the colour reset
				// that follow happen right after start, not after the run ends.
				new Thread(m_pwPolygonFrameFlow).start();
				//inform polygon to update displayed values:
				for(int i=0;i<m_pwPolygonFrameFlow.m_numPolies;++i)
				        if (m_pwPolygonFrameFlow.m_polies[i] != null)
				                m_pwPolygonFrameFlow.m_polies[i].update(m_pwPolygonFrameFlow.m_polies[i]);
				update(m_pwPolygonFrameFlow);
			}catch (NumberFormatException e){
				PsDebug.warning("Not a valid number");
			}
			m_minimizeButton.setBackground(m_buttonColor);
		} else if (source==m_resampleButton) {
			m_pwPolygonFrameFlow.resample();
			//inform polygon to update displayed values:
			for(int i=0;i<m_pwPolygonFrameFlow.m_numPolies;++i)
				if (m_pwPolygonFrameFlow.m_polies[i] != null){
					m_pwPolygonFrameFlow.m_polies[i].update(m_pwPolygonFrameFlow.m_polies[i]);
				}
			update(m_pwPolygonFrameFlow);
		} 
    }
}
