package jv.anim;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Info panel of an animation with buttons to start, stop and step the animation,
 * and a field showing and setting the current time.
 */
public class PsAnimation_IP extends PsPanel implements ActionListener {
	/** Animation of this panel. */
	protected PsAnimation m_anim;
	/** Buttons: to start, step back, play, stop, step forward, to end. */
	protected Button m_bFirst, m_bBack, m_bPlay, m_bStop, m_bForward, m_bLast;
	/** Field showing the current time. */
	protected TextField m_tTime;

	/** Create panel. */
	public PsAnimation_IP() {
		super();
		if (getClass() == PsAnimation_IP.class)
			init();
	}

	/** Initialize panel. */
	public void init() {
		super.init();
		addTitle(PsConfig.getMessage(true, 24000, "Animation"));
		Panel pButtons = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bFirst	= addButton(pButtons, "|<");
		m_bBack		= addButton(pButtons, "<");
		m_bPlay		= addButton(pButtons, PsConfig.getMessage(true, 24000, "Play"));
		m_bStop		= addButton(pButtons, PsConfig.getMessage(true, 24000, "Stop"));
		m_bForward	= addButton(pButtons, ">");
		m_bLast		= addButton(pButtons, ">|");
		add(pButtons);
		m_tTime = addTextField(PsConfig.getMessage(true, 24000, "Time"), 8);
		m_tTime.addActionListener(this);
	}

	private Button addButton(Panel panel, String label) {
		Button button = new Button(label);
		button.addActionListener(this);
		panel.add(button);
		return button;
	}

	/** Set animation of this panel. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_anim = (PsAnimation)parent;
	}

	/** Update panel from its animation. */
	public boolean update(Object event) {
		if (m_anim != null && event == m_anim) {
			PsPanel.setText(m_tTime, String.valueOf(m_anim.getTime()));
			m_bPlay.setEnabled(!m_anim.isRunning());
			m_bStop.setEnabled(m_anim.isRunning());
			return true;
		}
		return super.update(event);
	}

	/** Handle buttons and time field. */
	public void actionPerformed(ActionEvent event) {
		if (m_anim == null)
			return;
		Object source = event.getSource();
		if (source == m_bPlay) {
			m_anim.start();
		} else if (source == m_bStop) {
			m_anim.stop();
		} else if (source == m_bFirst) {
			m_anim.setTime(m_anim.getMinTime());
		} else if (source == m_bLast) {
			m_anim.setTime(m_anim.getMaxTime());
		} else if (source == m_bBack) {
			m_anim.setTime(m_anim.getTime()-m_anim.getTimeStepIncr());
		} else if (source == m_bForward) {
			m_anim.setTime(m_anim.getTime()+m_anim.getTimeStepIncr());
		} else if (source == m_tTime) {
			try {
				m_anim.setTime(Double.parseDouble(m_tTime.getText().trim()));
			} catch (NumberFormatException e) {
				update(m_anim);
			}
		}
		update(m_anim);
	}
}
