package jvx.thirdParty.acmeGui;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jv.object.PsConfig;

/**
 * Non-modal message dialog with an icon, a message and an OK button which closes it.
 * Base of ErrorBox, NoticeBox and WarningBox.
 */
public class OkDialog extends Dialog implements ActionListener {

	/** Create dialog without title. */
	public OkDialog(Frame parent, Image icon, String message) {
		this(parent, "", icon, message);
	}

	/** Create dialog with title, icon and message. */
	public OkDialog(Frame parent, String title, Image icon, String message) {
		super(parent, title, false);
		GridBagLayout gb = new GridBagLayout();
		setLayout(gb);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		ImageLabel imageLabel = new ImageLabel(icon);
		gb.setConstraints(imageLabel, gbc);
		add(imageLabel);
		Label label = new Label(message);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gb.setConstraints(label, gbc);
		add(label);
		Button ok = new Button(PsConfig.getMessage(58098));
		ok.addActionListener(this);
		gb.setConstraints(ok, gbc);
		add(ok);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				close();
			}
		});
		pack();
		validate();
	}

	/** The OK button closes the dialog. */
	public void actionPerformed(ActionEvent event) {
		close();
	}

	private void close() {
		setVisible(false);
		dispose();
	}
}
