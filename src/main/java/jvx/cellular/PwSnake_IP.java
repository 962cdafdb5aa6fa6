/*
 * Builds the inspector for the snake workshop and forwards its widgets' events to it. init creates
 * a sleep-time field, Start and Pause buttons, camera and smooth-colour checkboxes, and empty
 * panels. setParent must follow init: it binds to the PwSnake and fills those panels with its
 * length field and four colour inspectors. The listeners then write the workshop's public fields
 * and call its methods directly.
 */
package jvx.cellular;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwSnake_IP extends PjWorkshop_IP implements TextListener, ItemListener {

	/** Constructor for PwSnake_IP. */
    public PwSnake_IP() {
		if (getClass() == PwSnake_IP.class)
			init();
    }

	public void init() {
		super.init();
		setTitle(PsConfig.getMessage(true, 51000, "Snake"));



		// 2x2 grid: the sleep label and field, then the length label, with setParent adding the
		// workshop's length field as the fourth cell.
		m_textPanel = new Panel(new GridLayout(2,2));
		m_tSleepTime = new TextField("200", 8);
		m_tSleepTime.addTextListener(this);
		m_textPanel.add(new Label("SleepTime: "));
		m_textPanel.add(m_tSleepTime);



		m_textPanel.add(new Label("Length: "));
		add(m_textPanel);

		Panel pBottomButtons = new Panel(new FlowLayout(FlowLayout.CENTER));

		m_bPause = new Button(PsConfig.getMessage(true, 54000, "Pause"));
		m_bPause.addActionListener(this);
		pBottomButtons.add(m_bPause);
		// Saved so the Resume state can restore the default background.
		m_bgColor = m_bPause.getBackground();
		m_bStep = new Button(PsConfig.getMessage(true, 54000, "Step"));
		m_bStep.addActionListener(this);
		m_bStart = new Button(PsConfig.getMessage(true, 54000, "Start"));
		m_bStart.addActionListener(this);
		pBottomButtons.add(m_bStart);

		add(pBottomButtons);

		Panel cbPanel = new Panel(new GridLayout(1,2));
		m_updateCamera = new Checkbox(PsConfig.getMessage(true, 54000, "Move Camera"));  
		m_updateCamera.addItemListener(this);
		cbPanel.add(m_updateCamera);
		m_smoothColoring = new Checkbox(PsConfig.getMessage(true, 54000, "Smooth Colors"));  
		m_smoothColoring.addItemListener(this);
		cbPanel.add(m_smoothColoring);
		add(cbPanel);

		m_colorPanel = new Panel(new GridLayout(4,1));
		add(m_colorPanel);
	}

	public String getNotice() {
		return PsConfig.getMessage(true, 58000, "The snake is controlled by the left arrow and right arrow key. Be sure, that the JavaView display is the active window. The snake must not run into its own body. It likes to eat the colored food. ");
	}

	protected int getDialogButtons() {
		return 16;
	}

	public void setParent(PsUpdateIf parent) {
            super.setParent(parent);
            m_pwSnake = (PwSnake) parent;
            m_textPanel.add(m_pwSnake.m_tLength);
            // Both the checkboxes and the workshop start with camera following off and smooth
            // colours on, whatever the workshop held before.
            m_updateCamera.setState(m_pwSnake.m_bUpdateCamera);
	    m_updateCamera.setState(false);
	    m_pwSnake.m_bUpdateCamera = false;
	    m_smoothColoring.setState(true);
	    m_pwSnake.m_bSmoothColoring = true;
            m_colorPanel.add(m_pwSnake.m_emptyPdColor.newInspector("_IP"));	
            m_colorPanel.add(m_pwSnake.m_foodPdColor.newInspector("_IP"));	
            m_colorPanel.add(m_pwSnake.m_snakeHeadPdColor.newInspector("_IP"));	
            m_colorPanel.add(m_pwSnake.m_snakeTailPdColor.newInspector("_IP"));	
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();

		// Start resets the board before launching a new game thread.
		if(source == m_bStart) {
			m_pwSnake.reset();
			m_pwSnake.start();
		} else if (source == m_bPause) {
			// Toggles on the workshop's own pause flag, so the label and colour follow its state.
			if(m_pwSnake.m_bPause) {
				m_bPause.setBackground(m_bgColor);
				m_bPause.setLabel("Pause");
				m_pwSnake.resume();
			} else {
				m_bPause.setBackground(java.awt.Color.red);
				m_bPause.setLabel("Resume");
				m_pwSnake.pause();
			}
		} else if (source == m_bStep) {
			m_pwSnake.step();
		}
		else
	    	super.actionPerformed(event);
	}
	    
	public void textValueChanged(TextEvent event) {
		Object source = event.getSource();

		if(source == m_tSleepTime) {
			try {
				// A non-numeric entry is rejected and the field is reset to the current sleep
				// time; any integer is accepted as typed.
				m_pwSnake.m_sleepTime = Integer.parseInt(m_tSleepTime.getText());
			}
			catch(NumberFormatException e) {
				PsDebug.warning("wrong format = " + m_tSleepTime.getText(), this);
				m_tSleepTime.setText(String.valueOf(m_pwSnake.m_sleepTime));
			}
		}
	}

	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();

		// Each checkbox writes its state straight into the workshop flag, which the next step
		// reads.
		if(source == m_updateCamera)
			m_pwSnake.m_bUpdateCamera = m_updateCamera.getState();
		else if(source == m_smoothColoring)
			m_pwSnake.m_bSmoothColoring  = m_smoothColoring.getState();
	}

	private Checkbox m_updateCamera;
	private Checkbox m_smoothColoring;
	private Color m_bgColor;
	protected PwSnake	   m_pwSnake;
	protected Button		   m_bStart;
	protected Button		   m_bPause;
	protected Button		   m_bStep;
	protected Panel		   m_textPanel;
	protected Panel		   m_colorPanel;
	protected TextField	   m_tSleepTime;
}
