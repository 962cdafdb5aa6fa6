package jv.object;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;

/**
 * Console window which shows the messages of the program, fed by PsDebug.
 * Buttons clear the text and hide the window.
 */
public class PsConsole extends PsDialog {
	/** Text area holding all messages. */
	protected TextArea m_text;

	/** Create the console, not shown until setVisible is called. */
	public PsConsole() {
		super((Frame)null, PsConfig.getMessage(true, 24000, "Console"), false);
		setLayout(new BorderLayout());
		m_text = new TextArea(20, 60);
		m_text.setEditable(false);
		add(m_text, BorderLayout.CENTER);
		add(getBottomButtons(PsDialog.BUTTON_CLEAR | PsDialog.BUTTON_HIDE), BorderLayout.SOUTH);
		pack();
	}

	/** Append a message as is to the console. */
	public void addMessage(String text) {
		if (text == null)
			return;
		m_text.append(text);
	}

	/** Get the whole text shown in the console. */
	public String getText() {
		return m_text.getText();
	}

	/** Handle the clear button, others as in the dialog. */
	public void actionPerformed(ActionEvent event) {
		super.actionPerformed(event);
		if (event.getSource() == m_bClear)
			m_text.setText("");
	}
}
