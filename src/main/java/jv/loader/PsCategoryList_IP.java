package jv.loader;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.velroLin.PsSlotLayout;

//------------------------------------------------------------
// CLASS PsCategoryList_IP
//------------------------------------------------------------
/**
 * Class to choose an entry out of a list with the possibility to select
 * certain categories or groups probably detemining the entries.
 */
public class PsCategoryList_IP extends PsPanel implements ActionListener, ItemListener {

	// Fields
	static protected int NUM_ROWS			= 10;
	protected String[] 	m_category;
	protected String[][]m_entry;
	protected List     	m_lCategory;
	protected List     	m_lEntry;
	protected int		m_currCatInd		= 0;
	protected TextField m_tSelectedEntry;		// selected model in list
	protected Checkbox 	m_cClose;				// close checkbox
	protected Checkbox 	m_cAdd;					// add checkbox
	
    //_________________________________________________________________________
    // Cached class object, used to call init() only if this class is not subclassed.
    //_________________________________________________________________________
    static  Class               cachedClass;	        // auxiliary object

	// CONSTRUCTORS
/**
 * Construct panel.
 * 
 */
public PsCategoryList_IP() {

	//	determine if this class is a derived class or an original class
	Class theType= getClass();

	// init() runs here only for this exact class. Subclasses call it themselves so that it runs
	// once.
	if (cachedClass == null) {
		try {
			cachedClass= Class.forName("jv.loader.PsCategoryList_IP");
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	if (theType == cachedClass)
		init();

}	// End of Constructor PsCategoryList_IP
/**
 * Initialize dialog.
 */
public void init() {
	
	super.init();

	addTitle("");
	Panel pHeader= new Panel(new PsSlotLayout(3));
	pHeader.add("1", new Label(PsConfig.getMessage(15014)));
	pHeader.add("2", new Label(PsConfig.getMessage(15015)));
	add(pHeader);

	// list content
	Panel pLists= new Panel(new PsSlotLayout(3));
	m_lCategory= new List(NUM_ROWS, false);
	m_lCategory.addItemListener(this);
	pLists.add("1", m_lCategory);
	// The entry list also takes action events, such as a double click. The category list reacts to
	// item changes only.
	m_lEntry= new List(NUM_ROWS, false);
	m_lEntry.addActionListener(this);
	m_lEntry.addItemListener(this);
	pLists.add("2", m_lEntry);
	add(pLists);

	// selected entry
	Panel pSelect= new Panel(new PsSlotLayout(3));
	pSelect.add("1", new Label(PsConfig.getMessage(24116)+": ", Label.LEFT));
	m_tSelectedEntry= new TextField(25);
	m_tSelectedEntry.addActionListener(this);
	pSelect.add("2", m_tSelectedEntry);
	add(pSelect);

}	// End of PsCategoryList_IP.init
/**
 * Add selection of check box options.
 * User may select:
 * - whether model is loaded and the dialog closed [Set]
 * - or the model is addedd to project and the dialog stays open [Add]
 */
public void addProjectCheckboxes() {

	// selection of load versus import model
	PsPanel pCheckbox = new PsPanel(new PsSlotLayout(3));
	pCheckbox.add("1", new Label(PsConfig.getMessage(24383), Label.LEFT));
	// The group makes Close and Add mutually exclusive, with Close selected at start.
	CheckboxGroup gAddClose = new CheckboxGroup();
	// Close checkbox
	m_cClose= new Checkbox(PsConfig.getMessage(24140), gAddClose, true);
	m_cClose.addItemListener(this);
	pCheckbox.add("1", m_cClose);
	// Add checkbox
	m_cAdd= new Checkbox(PsConfig.getMessage(24384), gAddClose, false);
	m_cAdd.addItemListener(this);
	pCheckbox.add("1", m_cAdd);
	add(pCheckbox);
	
}	// End of PsCategoryList_IP.addProjectCheckboxes
/**
 * Set category and entry.
 * @param category  new list of category .
 * @param entries   new list of entries for each category.
 */
public void setCategories(
	String[]		category,
	String[][]	entries) {

	// set and show new categories
	m_category	= category;
	// Arrays are parallel: entries[i] lists the entries of category[i]. A null category array
	// throws at length.
	m_entry			= entries;
	m_lCategory.removeAll();
	for(int i = 0; i < m_category.length; i++) 
	    m_lCategory.add(m_category[i]);

	// select first category
	selectCategory(0);

}	// End of PsCategoryList_IP.setCategories
/**
 * Handle selection.
 * @param ind  index of selected category
 */
public void selectCategory(int ind) {

	// Before setCategories is called, selection does nothing.
	if(m_entry == null || ind < 0)
		return;
	// The index is stored even when entries has no row for it; the entry list then keeps its
	// previous items.
	m_currCatInd= ind;
	if (ind >= m_entry.length) return;

	m_lEntry.removeAll();
	for(int j = 0; j < m_entry[ind].length; j++) 
	    m_lEntry.add(m_entry[ind][j]);

}	/* End of PsCategoryList_IP.selectCategory */
/** 
 * Handle action event (button push).
 */
public void actionPerformed(ActionEvent ev){
	PsDebug.notify("called");

	Object source =ev.getSource();
	// selection from list or text.
	if(source == m_lEntry ||
	   source == m_tSelectedEntry) {

		// Only logged here; no loading happens in this panel.
		if("".compareTo(m_tSelectedEntry.getText()) != 0) {
			PsDebug.notify("selected = "+m_tSelectedEntry.getText());
			return;
		}
		PsDebug.notify("no Model selected");
	}

}	// End of PsCategoryList_IP.actionPerformed
/** 
 * Handle item events.
 * Respond to list selection.
 */
public void itemStateChanged(ItemEvent ev) {

	PsDebug.notify("called");
	Object source= ev.getSource();
	// The text field is copied from the entry list only when that list has items.
	if (source == m_lEntry && m_lEntry.getItemCount() > 0) {
		PsDebug.notify("number of items = "+m_lEntry.getItemCount());
		PsPanel.setText(m_tSelectedEntry, m_lEntry.getSelectedItem());
		PsDebug.notify("selected Model = "+m_tSelectedEntry.getText());
	} else if (source == m_lCategory) {
		PsDebug.notify("select category");
		selectCategory(m_lCategory.getSelectedIndex());
	}

}	/* End of PsCategoryList_IP.itemStateChanged */
/**
 * Returns full path of selected Entry.
 * @return full path and file name of selected Entry.
 */
public String getSelectedEntry() {

	// This may be typed text rather than a list entry.
	return  m_tSelectedEntry.getText();

}	/* End of PsCategoryList_IP.getSelectedEntry */
/**
 * Returns name of selected category.
 * @return selected category.
 */
public String getSelectedCategory() {

	// The index follows the last selectCategory call and starts at 0.
	return  m_category[m_currCatInd];

}	/* End of PsCategoryList_IP.getSelectedCategory */
/**
 * Ask for checkbox status.
 * If state true then user decided to close the dialog. 
 * @return   state of Close checkbox
 */
public boolean isClosing() {

	// Requires addProjectCheckboxes to have been called, otherwise m_cClose is null.
	return m_cClose.getState();

}
/**
 * Set Close checkbox state.
 * @param state    state of Close checkbox
 */
public void setClosing(boolean state) {
	
	// Also requires addProjectCheckboxes to have been called first.
	m_cClose.setState(state);
}

}	/* End of Class PsCategoryList_IP */
