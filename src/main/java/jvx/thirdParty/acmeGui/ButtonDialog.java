package jvx.thirdParty.acmeGui;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Modal question dialog with a message and a row of buttons, each with an answer id.
 * setVisible(true) returns when a button was pressed, getAnswer() then returns its id.
 * Base of YesNoBox, OkCancelBox and YesNoCancelBox.
 */
public class ButtonDialog extends Dialog implements ActionListener {
	/** Answer if the dialog was closed without pressing a button. */
	public static final int NO_ANSWER = -1;
	protected int m_answer = NO_ANSWER;
	protected Button[] m_button;
	protected int[] m_id;

	/** Create dialog with two buttons of given labels and answer ids. */
	public ButtonDialog(Frame parent, String title, String message,
							  String label1, int id1, String label2, int id2) {
		super(parent, title, true);
		init(message, new String[] {label1, label2}, new int[] {id1, id2});
	}

	/** Create dialog with three buttons of given labels and answer ids. */
	public ButtonDialog(Frame parent, String title, String message,
							  String label1, int id1, String label2, int id2, String label3, int id3) {
		super(parent, title, true);
		init(message, new String[] {label1, label2, label3}, new int[] {id1, id2, id3});
	}

	private void init(String message, String[] label, int[] id) {
		GridBagLayout gb = new GridBagLayout();
		setLayout(gb);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		Label messageLabel = new Label(message);
		gb.setConstraints(messageLabel, gbc);
		add(messageLabel);
		Panel buttons = new Panel();
		m_id = id;
		m_button = new Button[label.length];
		for (int i=0; i<label.length; i++) {
			m_button[i] = new Button(label[i]);
			m_button[i].addActionListener(this);
			buttons.add(m_button[i]);
		}
		gb.setConstraints(buttons, gbc);
		add(buttons);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				setVisible(false);
				dispose();
			}
		});
		pack();
		validate();
	}

	/** Store the id of the pressed button as answer and close the dialog. */
	public void actionPerformed(ActionEvent event) {
		for (int i=0; i<m_button.length; i++) {
			if (event.getSource() == m_button[i])
				m_answer = m_id[i];
		}
		setVisible(false);
		dispose();
	}

	/** Get id of the pressed button, or NO_ANSWER. */
	public int getAnswer() {
		return m_answer;
	}
}
