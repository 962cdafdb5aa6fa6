package sysaRix.util;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;

import jv.object.PsConfig;
import jv.object.PsDialog;

/**
 * A fileDialog that can display a more complex set of file properties than the default FileDialog.
 * 
 * The idea is to wrap the dialog in a PsDialog and insert the custom component into it.
 *
 */
public class PnFileDialogWithProperties extends FileDialog implements Runnable{
	private PsDialog m_dialog;
	private Component m_customComponent;
	
	public PnFileDialogWithProperties(Frame parent, String title, int mode) {
		super(parent, title, mode);
	}

	/**
	 * The helper thread must start before super.setVisible, because a FileDialog is modal and that
	 * call blocks until it closes.
	 */
	@Override
	public void setVisible(boolean b) {	
		if(b){
			(new Thread(this)).start();
		}
		super.setVisible(b);	
	}
		
	@Override
	public void run() {
		// The same Runnable plays two roles. With no dialog yet, it creates one. Once a dialog
		// exists, it watches the FileDialog and hides the dialog when the FileDialog closes.
		if(m_dialog != null){
			// wait for FileDialog to be closed, then hide the properties dialog
			while(isVisible()){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if( m_dialog != null){
				m_dialog.setVisible(false);
				// The reset lets the next setVisible build a fresh properties dialog.
				m_dialog = null;	
			}
			return;
		}
		// Without a custom component, no properties dialog is shown.
		if(m_customComponent == null){
			return;
		}
		
		// wait for FileDialog to become visible
		try {
			while(!isVisible()){
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// create dialog, add custom component and show dialog
		m_dialog = new PsDialog(PsConfig.getFrame(), "Properties", true);				
		m_dialog.add(m_customComponent);				
		m_dialog.pack();
		// Fixed screen position beside the file dialog.
		m_dialog.setLocation(570, 0);

		(new Thread(this)).start();
		m_dialog.setVisible(true);
	}

	/**
	 * Sets a component that will be added to a PsDialog when 
	 * the FileDialog is shown.
	 * 
	 * @param customComponent
	 */
	public void setCustomComponent(Component customComponent){
		this.m_customComponent = customComponent; 
	}
}
