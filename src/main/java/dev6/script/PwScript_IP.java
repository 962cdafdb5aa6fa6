/*
 * Builds the AWT dialog for the script workshop: an example selector, a script editor, an importer
 * checkbox with a help button, an output area and a Start button. Start copies the editor text
 * into the PwScript, runs it and shows the returned string in the output area. The three radio
 * boxes switch the editor between slots of the static PwScript.m_example array, first saving the
 * current text into the slot being left. setParent must receive a PwScript before the layout
 * exists, because makeLayout reads the parent's importer flag.
 */
package dev6.script;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
* User interface for PwScript workshop.
*/


public class PwScript_IP extends PjWorkshop_IP implements ItemListener {
	protected PwScript m_pwScript		= null;
	
	private Button		m_startButton;
	private TextArea	m_scriptArea;
	private Label		m_outputLabel;
	private TextArea	m_outputArea;
	/**
	 * One checkbox per slot of PwScript.m_example, so index i here and there refers to the same
	 * script.
	 */
	private Checkbox[]	m_example;
	/**
	 * Slot the editor currently shows; the handlers below write the editor text back into this
	 * slot before changing it.
	 */
	private int			m_currentExample;
	private Checkbox	m_useImporter;
	private Button		m_helpButton;
	private static final String HELP
	=	"Use the importer if you want to simplify allocations new\n"
	  + "JavaView objects, at the cost of execution speed.\n"
	  + "With the box enabled you can write\n"
	  + "    importClass(Packages.jv.vecmath.PdVector);\n"
	  + "    new PdVector(1,2,3) \n"
	  + "instead of\n"
	  + "    importClass(Packages.jv.vecmath.PdVector);\n"
	  + "    new Packages.jv.vecmath.PdVector(1,2,3)";

    
	public PwScript_IP()	{
		// Size 3 matches the three entries of PwScript.m_example and the loops over indices 0 to 2
		// below.
		m_example			= new Checkbox[3];
		m_currentExample 	= 0;
		setName				("Script_IP");
		if (getClass() == PwScript_IP.class)
			init();
	}  
		 
	/**
	 * Reads the parent's geometry name, so it needs setParent with a PwScript that carries a
	 * geometry first.
	 */
	public String getNotice()	{
		String string=
		"Create your own script in JavaScipt language.\n"
		+"You can access the following variables directly:\n\n"
		+"geom:    active geometry ("+m_pwScript.getGeometry().getName()+").\n"
		+"disp:       current display.\n";
	
		return string;
	}
	
	public void setParent(PsUpdateIf parent)	{
		// A parent that is not a PwScript is refused with a warning and leaves m_pwScript and the
		// layout untouched.
		if (!(parent instanceof PwScript)) {
			PsDebug.warning("Parent has to be of type PwScript");
			return;
		}
		setTitle("Script");
		super.setParent(parent);
		m_pwScript = (PwScript)parent;
		// The layout is built only after m_pwScript is set, since the importer checkbox takes its
		// initial state from it.
		makeLayout();
	}
	
	protected int getDialogButtons()	{
		return 13;
	}  

	public Dimension getDialogSize() {
		return new Dimension(600, 600);
	}
	
	/**
	 * In this method the controles have to be positioned on the panel.
	 */
	public void makeLayout() {
		removeAll();
		
		Insets insets= new Insets(1,1,1,1);
		GridBagLayout gbl= new GridBagLayout();
		
		this.setLayout(gbl);
		
		CheckboxGroup group = new CheckboxGroup();
		m_example[0] = new Checkbox("own script", true, group);
		m_example[1] = new Checkbox("example 1", false, group);
		m_example[2] = new Checkbox("example 2", false, group);
		Panel p= new Panel(new GridLayout(1,3));
		for (int i=0; i<3; i++) {
			m_example[i].addItemListener(this);
			p.add(m_example[i]);
		}
		this.add(p, new GridBagConstraints(0,0,  // gridx, gridy
				1,1,						   // gridwidth, gridheight
				0,0,							// weightx, weighty
				GridBagConstraints.NORTH,	    // anchor
				GridBagConstraints.HORIZONTAL,	// fill
				insets,						    // insets
				0,0));						    // ipadx,ipady

		// The editor opens on slot 0, matching the initially checked "own script" box.
		m_scriptArea = new TextArea(PwScript.m_example[0], 14, 60);
		m_scriptArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		// Weights of 2 against the output area's 1 give the editor the larger share of extra space
		// when the dialog grows.
		this.add(m_scriptArea, new GridBagConstraints(0,1,  // gridx, gridy
				1,1,						   // gridwidth, gridheight
				2,2,							// weightx, weighty
				GridBagConstraints.NORTH,	    // anchor
				GridBagConstraints.BOTH,			// fill
				insets,						    // insets
				0,0));						    // ipadx,ipady

		p= new Panel(new BorderLayout());
		m_outputLabel = new Label("Output:");
		p.add(m_outputLabel, BorderLayout.WEST);
		Panel p2 = new Panel(new BorderLayout());
		m_helpButton = new Button("?");
		m_helpButton.addActionListener(this);
		p2.add(m_helpButton, BorderLayout.EAST);
		// Starts from the workshop's current flag; itemStateChanged keeps the two in step
		// afterwards.
		m_useImporter = new Checkbox("Use JavaImporter", m_pwScript.m_useImporter);
		m_useImporter.addItemListener(this);
		p2.add(m_useImporter, BorderLayout.WEST);
		p.add(p2, BorderLayout.EAST);
		this.add(p, new GridBagConstraints(0,2,  // gridx, gridy
				1,1,						   // gridwidth, gridheight
				0,0,							// weightx, weighty
				GridBagConstraints.NORTH,	    // anchor
				GridBagConstraints.HORIZONTAL,	// fill
				insets,						    // insets
				0,0));						    // ipadx,ipady

		m_outputArea = new TextArea(8, 60);
		m_outputArea.setEditable(false);
		m_outputArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		this.add(m_outputArea, new GridBagConstraints(0,3,  // gridx, gridy
				1,1,						   // gridwidth, gridheight
				1,1,							// weightx, weighty
				GridBagConstraints.NORTH,	    // anchor
				GridBagConstraints.BOTH,			// fill
				insets,						    // insets
				0,0));						    // ipadx,ipady

		p= new Panel();
		p.add(m_startButton = new Button("Start"));
		m_startButton.addActionListener(this);
		this.add(p, new GridBagConstraints(0,4,  // gridx, gridy
				1,1,						   // gridwidth, gridheight
				0,0,							// weightx, weighty
				GridBagConstraints.NORTH,	    // anchor
				GridBagConstraints.NONE,		// fill
				insets,						    // insets
				0,0));						    // ipadx,ipady

		this.validate();
		
	}
	
	public boolean update(Object event)	{
		// Without a parent the event is consumed with a notice instead of reaching the base class.
		if(m_pwScript == null) {
			PsDebug.notify("missing parent");
			return true;
		} else if (event == m_pwScript) {
			return true;
		}
		return super.update(event);
	}
	
	public void actionPerformed(ActionEvent event)	{
		int id = event.getID();

		// Events with id 4 also store the editor text into the current slot, as a switch of
		// example does.
		if (id == 4) {
			PwScript.m_example[m_currentExample] = m_scriptArea.getText();
		}
		if(event.getSource() == m_helpButton) {
			m_outputArea.setText(HELP);
		}
		
		// Every source other than Start, the help button included, is also passed on to the base
		// class.
		if(event.getSource() == m_startButton) {
			m_pwScript.setScript(m_scriptArea.getText());
			// The result of start, possibly null, replaces the whole output text.
			String output = m_pwScript.start();
			m_outputArea.setText(output);
		
		} else {
			super.actionPerformed(event);
		}
	}
	
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		if(source == m_example[0] || source == m_example[1] || source == m_example[2]) {
			// Saving before the loop matters: otherwise the text of the slot being left would be
			// replaced by the new slot's text and lost.
			PwScript.m_example[m_currentExample] = m_scriptArea.getText();
			// The loop picks whichever box is now checked; within one CheckboxGroup at most one
			// box is checked.
			for(int i=0; i<3; i++) {
				if( m_example[i].getState()) {
					m_currentExample = i;
					m_scriptArea.setText(PwScript.m_example[i]);
				}
			}
		}
		if (source == m_useImporter) {
			// Only the flag changes here; it takes effect on the next call to start.
			m_pwScript.m_useImporter = m_useImporter.getState();
		}		
	}

}
