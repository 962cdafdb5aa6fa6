import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;

import jvx.project.PjWorkshop_Dialog;
import jvx.rsrc.PsModelInfo;

public class jvSub extends Applet implements ActionListener, Runnable 
{ 
	protected	Frame				m_frame;
	protected	Label				m_lShow;
	protected	Button				m_bShow;
	protected	volatile PsModelInfo	m_modelInfo;
	protected	PjWorkshop_Dialog	m_dialog;
	private		String 				m_drawString = "Initializing ...";

	public void init()
	{ 		
		repaint();
		
		// check and store html/jar properties
		PsConfig.init(this, m_frame);

		Panel pShow = new Panel();
		m_lShow = new Label("Model Submission Form");
		pShow.add(m_lShow);
		m_bShow = new Button("Show");
		m_bShow.addActionListener(this);
		pShow.add(m_bShow); 

		setLayout(new BorderLayout());
		add(pShow, "Center");

		// Only the applet path starts the thread; main sets the frame before init and calls run
		// itself.
		if (m_frame == null)
		{
			Thread thread = new Thread(this, "jvSub: inititialize applet");
			thread.setPriority(Thread.NORM_PRIORITY);
			thread.start();
		} 
	}
	
	public void run()
	{ 
		// create model info
		PsModelInfo modelInfo = new PsModelInfo();

		// mark model info as running outside of JavaView
		PsModelInfo.runningInsideJavaView(false);
		m_modelInfo = modelInfo;
	}
    public static void main(String[] args) 
    {
		// create model submission applet
		jvSub va = new jvSub();
	
		// create frame
		Frame frame = new Frame(PsConfig.getProgram() + " v"+PsConfig.getVersion());

		// check and store program arguments
		PsConfig.parseArgs(args, System.getProperties());
				
		// store frame as browser
		va.m_frame = frame;
	
		// init and run applet
		va.init();
		// Called on this thread, so the model info exists before showDialog.
		va.run(); 
   		 
		// show model info dialog
		va.showDialog();
		
	}
    
    public void paint(Graphics g)
    {
        g.setColor(Color.blue);
        g.drawString(m_drawString, 20, 20);
    }
	    
	// == ActionListener interface ===================================================
 
	/**
	* Callback for button pressings.
	*/
	public void actionPerformed(ActionEvent event) 
	{
		Object source = event.getSource();
		if (source == m_bShow)
		{
			showDialog();
		}
	}

	// === Help Methods === ==========================================================

	/**
	* Show the model submission dialog.
	*/
	private void showDialog()
	{
		if (m_dialog == null)
			m_lShow.setText("Loading form ...");
		// create dialog lazy
		createDialog();
		// When creation was skipped, the label keeps the loading text.
		if (m_dialog == null)
			return;

		m_dialog.setParent(m_modelInfo);
		m_dialog.setLocation(5,5);

		// update dialog with model info
		m_dialog.update(m_modelInfo);
	
		// set the dialog modal
		m_dialog.setModal(true);
 
		// run dialog
		m_dialog.show();

		// complete:
		if (PsConfig.isApplication())	
		{
			// if executed from command line terminate complete application
			System.out.println("System.exit");
			System.exit(0);
		}
		else
		{
			m_lShow.setText("Please, complete form ...");
		}
	}
	
	/**
	 * Create dialog, lazy.
	 */
	private void createDialog()
	{
		// In applet mode the model info is built on a separate thread and may still be null here;
		// no dialog is created then, and a later button press retries.
		if (m_modelInfo == null || 
			m_dialog != null)
			return;
		
		// get resource name from HTML page or system properties
		String rsrc = null; 
		// A null frame means the code runs as an applet, so the resource name comes from the page
		// parameter; main always sets a frame, so then it comes from the system properties.
		if (m_frame == null)	rsrc = getParameter("model-rsrc");
		else					rsrc = System.getProperty("model-rsrc");
		
		// read model info from resource
		if (rsrc != null)
			m_modelInfo.read(PsConfig.getCodeBase()+rsrc);
						
		// create dialog
		m_dialog = new PjWorkshop_Dialog();
	}

}
