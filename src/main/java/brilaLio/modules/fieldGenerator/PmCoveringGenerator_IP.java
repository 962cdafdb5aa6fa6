/*
 * Info panel for the covering generator: a choice box lists the matching method names, and its
 * selected index is passed to the parent generator as the matching method. The parent must be set
 * through setParent before layout, updates or selections are used. An update event equal to the
 * parent re-syncs the box's enabled state with the generator's disabled flag.
 */
package brilaLio.modules.fieldGenerator;

import mineVik.PnFrameField;

import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Info panel of the covering generator, selects the matching method.
 */

public class PmCoveringGenerator_IP extends PsPanel 
    implements ItemListener
{
    protected PmCoveringGenerator m_pmCoveringGenerator=null;

    // matching 
    private Choice m_matchingMethodBox=new Choice();

    public PmCoveringGenerator_IP(){
	// Items are added in array order, so a selected index equals the matching method index handed
	// to setMatchingMethod.
	int num=PnFrameField.NAME_MATCHING_METHODS.length;
	for (int i=0;i<num;i++){
	    m_matchingMethodBox.add(PnFrameField.NAME_MATCHING_METHODS[i]);
	}
	m_matchingMethodBox.addItemListener(this);	
	if (getClass() == PmCoveringGenerator_IP.class) 
	  init();
    }

    /** Initialization. */
    public void init() {
	super.init();
    }

    /** Assigns parent geometry to the information panel. */
    public void setParent(PsUpdateIf parent) {
	if (parent == null) {
	    return;
	} else if (!(parent instanceof PmCoveringGenerator)) {
	    PsDebug.warning("Parent has to be of type PmCoveringGenerator");
	    return;
	}
	super.setParent(parent);
	m_pmCoveringGenerator = (PmCoveringGenerator) parent;
	makeLayout();
    }

    public void makeLayout(){
	removeAll();
	setInsetSize(0);
	Panel p=new Panel(new GridLayout(1,2));
	p.add(new Label("Matching:"));
	p.add(m_matchingMethodBox);
	add(p);
    }

    public boolean update(Object event){
	if (m_pmCoveringGenerator == null){
	    PsDebug.notify("missing parent");
	    return true;
	}
	// The generator sends itself as the event from enableControls, so this branch mirrors its
	// disabled flag onto the box.
	if (event==m_pmCoveringGenerator){
	    m_matchingMethodBox.setEnabled(!m_pmCoveringGenerator.m_disabled);
	    return true;
	}

	return super.update(event);
    }

    /** Callback for choice box. */
    public void itemStateChanged(ItemEvent e) {
	Object source = e.getSource();
	if (source == m_matchingMethodBox) {
	    int ind=m_matchingMethodBox.getSelectedIndex();
	    if (ind==PnFrameField.NAME_MATCHING_METHODS.length)
		m_pmCoveringGenerator.setMatchingMethod(-1);
	    else
		m_pmCoveringGenerator.setMatchingMethod(ind);
	}
    }


}
