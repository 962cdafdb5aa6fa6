/*
 * Shows a non-modal dialog with a busy icon and a message while other work runs, and reports a
 * user's attempt to close it to registered action listeners. Callers build it, call start to show
 * it on its own thread, and later call done to hide and dispose it. A shared lock and flag stop a
 * done that arrives before that thread runs from leaving the window shown.
 */
package jvx.thirdParty.acmeGui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import jv.object.PsActionSupport;
import jv.object.PsConfig;

public class BusyBox extends Dialog implements Runnable, WindowListener {

	private int m_numInst = 0;
	private PsActionSupport m_actionSupport;
	private Label m_label;
	private boolean isDone = false;
	/**
	 * Guards isDone and the show and hide steps, so run and done cannot interleave.
	 */
	private final Object m_doneLock = new Object();

	public BusyBox(Frame parent, String message) {
		this(parent, PsConfig.getMessage(58093), message);
	}

	public BusyBox(Frame parent, String title, String message) {
		// false makes the dialog non-modal, so showing it does not block the caller.
		super(parent, title, false);
		m_numInst++;
		addWindowListener(this);
		setBackground(GuiUtils.busyColor);
		GridBagLayout gb = new GridBagLayout();
		setLayout(gb);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		ImageLabel imageLabel = new ImageLabel(GuiUtils.busyIcon(this));
		gb.setConstraints(imageLabel, gbc);
		add(imageLabel);
		m_label = new Label(message);
		// REMAINDER ends the row after the label, so the icon and the message sit on one row.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gb.setConstraints(m_label, gbc);
		add(m_label);
		pack();
		validate();
		setResizable(false);
	}

	public void start() {
		// Showing happens on a new thread, so start returns at once; that thread only executes
		// run.
		Thread thread = new Thread(this, "BusyBox" + m_numInst);
		thread.start();
	}

	public void run() {
		synchronized (m_doneLock) {
			// Skips showing when done has already run, so a box finished before its thread started
			// stays hidden and disposed.
			if (!isDone) super.setVisible(true);
		}
	}

	public void done() {
		synchronized (m_doneLock) {
			isDone = true;
			setVisible(false);
			dispose();
		}
	}

	public void windowOpened(WindowEvent event) {
	}

	public void windowClosed(WindowEvent event) {
	}

	public void windowDeiconified(WindowEvent event) {
	}

	public void windowIconified(WindowEvent event) {
	}

	public void windowDeactivated(WindowEvent event) {
	}

	public void windowActivated(WindowEvent event) {
	}

	/**
	  Called when window is closed.
	 */
	public void windowClosing(WindowEvent event) {
		if (m_label != null) {
			m_label.setText(PsConfig.getMessage(58094));
		}
		// 1001 is ActionEvent.ACTION_PERFORMED; listeners get the command CANCEL, and this method
		// itself neither hides nor disposes the dialog.
		fireAction(1001, "CANCEL");
	}

	public void addActionListener(ActionListener listener) {
		// The support object is created on the first registration; until then fireAction and
		// removeActionListener do nothing.
		if (m_actionSupport == null) {
			m_actionSupport = new PsActionSupport();
		}
		m_actionSupport.addActionListener(listener);
	}

	public void removeActionListener(ActionListener listener) {
		if (m_actionSupport != null) m_actionSupport.removeActionListener(listener);
	}

	protected void fireAction(int actionId, String actionCommand) {
		if (m_actionSupport != null) {
			m_actionSupport.fireAction(new ActionEvent(this, actionId, actionCommand));
		}
	}
}
