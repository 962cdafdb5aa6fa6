package brariZo.numerics;

import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
* A PnEnergyIterator_SP is an inspector for the interative minimisation of 
* an energy, i.e. for the property sheet for the
* Iterator class.
* 
* @see PnEnergyIterator
*/

public class PnEnergyIterator_SP	extends 	PsPanel
										implements 	ActionListener {

	/** Iterator controlled by this panel. */
    protected PnEnergyIterator	m_pnIterator;

	protected Button m_bIterate;
	protected boolean m_bIsRunning;
    
    /** Constructor */
    public  PnEnergyIterator_SP() {
	super();
	// Only the exact class runs init here, so a subclass must call init itself.
	if (getClass() == PnEnergyIterator_SP.class)
	    init();
					}
					
    /** Set the layout of the inspector. */
    public void init()	{
		super.init();
		m_bIsRunning = false;

		Panel panel1=new Panel(new FlowLayout(FlowLayout.CENTER));
			m_bIterate = new Button(" Iterate ");
			m_bIterate.setBackground(Color.blue);
			m_bIterate.addActionListener(this);
			panel1.add(m_bIterate);
	
		add(panel1);

    }

    /** This method is used to associate this inspector with an instance of a 
     * @see PnEnergyIterator.
    * @param parent The parent of this inspector. 
    */
    public void setParent(PsUpdateIf parent)	{
	super.setParent(parent);
	m_pnIterator=(PnEnergyIterator) parent;
    }

    /** Update is called to initiate update of components when parent status is
     * changed. */
    public boolean update(Object event) {


        // Without a parent, this returns true without passing the event to super.
        if (m_pnIterator==null) {
            PsDebug.notify("EnergyIterator_IP.update: missing parent");
            return true;
        }

	return super.update(event);
    }

    /** ActionListener method. */
    public void actionPerformed(ActionEvent e) {
       	if (m_pnIterator==null)
			return;
       	Object source=e.getSource();
		if (source==m_bIterate) {
			// The toggle state is kept only in this panel and is separate from the _IP panel's
			// flag for the same iterator.
			if (m_bIsRunning) {
				m_pnIterator.stopIteration();
				m_bIsRunning = false;
				m_bIterate.setLabel(" Iterate ");
				m_bIterate.setBackground(Color.blue);
			} else {
				m_pnIterator.startIteration();
				m_bIsRunning = true;
				m_bIterate.setLabel(" Stop ");
				m_bIterate.setBackground(Color.red);
			}
		}
	}

}
