/*
 * Info panel for the field extender: the selected index of the extension choice is written
 * straight into the extender's method field, and the layout is then rebuilt. With the parallel
 * method, the panel also embeds the info panels of the covering generator, the parallel extender
 * and, if present, the parameterizer's smoother. makeLayout needs the parent from setParent.
 */
package brilaLio.modules.fieldGenerator;

import java.awt.Choice;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Info panel of the field extender, selects the extension method
 * and shows the panels of the used sub-modules.
 */

public class PmFieldExtender_IP extends PsPanel 
    implements ItemListener
{
    private Choice m_methodChoice=new Choice();
    protected PmFieldExtender m_pmExtender;

    public PmFieldExtender_IP() {

	// Names are added in the order of PmFieldExtender.NAMES, so index 0 maps to EXTENDER_PARALLEL
	// and index 1 to EXTENDER_ANGLE.
	for (int i = 0; i < PmFieldExtender.NAMES.length; i++) {
	    m_methodChoice.add(PmFieldExtender.NAMES[i]);
	}
	m_methodChoice.addItemListener(this);

	if (getClass() == PmFieldExtender_IP.class)
	    init();
    }

    public void setParent(PsUpdateIf parent) {
	if (parent == null) {
	    return;
	} else if (!(parent instanceof PmFieldExtender)) {
	    PsDebug.warning("Parent has to be of type PmFieldExtender");
	    return;
	}
	super.setParent(parent);
	m_pmExtender = (PmFieldExtender) parent;
	makeLayout();
    }

    public void makeLayout() {
	removeAll();
	setInsetSize(0); // remove inset

	Panel p=new Panel(new GridLayout(1,2));
	p.add(new Label("Extension:"));
	p.add(m_methodChoice);
	add(p);

	if (m_pmExtender.m_method==PmFieldExtender.EXTENDER_PARALLEL){
	    add(m_pmExtender.m_covGenerator.getInfoPanel());
	    add(m_pmExtender.m_parallelExtender.getInfoPanel());
	    PmVectorAngleSmoother smoother = m_pmExtender.getParameterizer().getSmoother();
	    if (smoother!=null)
		add(smoother.getInfoPanel());
	}

	// revalidate the top-level container
	Container c=this;
	// Walks up to the outermost container so that the sub-panels added or removed above are laid
	// out again.
	while (c.getParent()!=null)
	    c=c.getParent();

	c.validate();
    }

    /** Callback for choice box. */
    public void itemStateChanged(ItemEvent e) {
	if (e.getSource() == m_methodChoice) {
	    m_pmExtender.m_method = m_methodChoice.getSelectedIndex();
	    // update layout
	    makeLayout();
	}
    }

}
