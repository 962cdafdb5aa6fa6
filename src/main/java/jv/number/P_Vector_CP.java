package jv.number;

import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;

import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.velroLin.PsMultiLineLabel;
import jv.velroLin.PsSlotLayout;
import jv.vecmath.P_Vector;

//------------------------------------------------------------
// CLASS P_Vector_CP
//------------------------------------------------------------
/**
 * Class implementing user interface for the properties of a parameter vector.
 * This panel implements a dialog to edit the name, URL and detail of a vector.
 */
final class P_Vector_CP extends PsDialog{
    
    // fields
	protected P_Vector			m_vector;
	protected TextField         m_tName;       	// text field with name
	protected TextArea          m_tDetail;     	// text area with detail
	protected TextField         m_tURL;        	// text field with URL

    //_________________________________________________________________________
    // Cached class object, used to call init() only if this class is not subclassed.
    //_________________________________________________________________________
    static  Class               cachedClass;	        // auxiliary object
    
/**
 * Creates dialog for a parameter vector.
 */
public P_Vector_CP(P_Vector parent) {

	super(PsConfig.getFrame(), PsConfig.getMessage(24387), true);
	// Must be assigned before init(), which reads the vector to fill the fields.
	m_vector= parent;

	//	determine if this class is a derived class or an original class
	Class theType= getClass();

	if (cachedClass == null) {
		try {
			cachedClass= Class.forName("jv.number.P_Vector_CP");
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// init() runs here only for this exact class; subclasses call it themselves.
	if (theType == cachedClass)
		init();

}	/* End of Constructor P_Vector_CP */
/**
 * Initialize panel.
 */
public void init() {

	setSize(400, 400);

	// Set Heading
	String notice= PsConfig.getMessage(24388);
	PsMultiLineLabel lNotice= new PsMultiLineLabel(notice);
	add(lNotice);

	// Set the Name component
	PsPanel panel= new PsPanel(new PsSlotLayout(5));
	Label lName= new Label(PsConfig.getMessage(24052));
	panel.add("1", lName);
	
	// Introduce Name Editfield
	m_tName= new TextField();
	// Fields start with the vector's current values.
	PsPanel.setText(m_tName, m_vector.getName());
	panel.add("4", m_tName);
	
	// add name panel to dialog
	add(panel);

	
	// Set the URL component
	panel= new PsPanel(new PsSlotLayout(5));
	Label lUrl= new Label(PsConfig.getMessage(24389));
	panel.add("1", lUrl);
	
	// Introduce URL Editfield
	m_tURL= new TextField();
	PsPanel.setText(m_tURL, m_vector.getURL());
	panel.add("4", m_tURL);

	// add URL panel to dialog
	add(panel);

	// Set the Detail component
	panel= new PsPanel(new PsSlotLayout(5));
	Label lDetail= new Label(PsConfig.getMessage(24390));
	Panel lPanel= new PsPanel(new BorderLayout());
	lPanel.add(lDetail, BorderLayout.NORTH);
	panel.add("1",lPanel);

	// Introduce Detail text area
	m_tDetail= new TextArea("", 5, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
	PsPanel.setText(m_tDetail, m_vector.getDetail());
	panel.add("4", m_tDetail);

	// add detail panel to dialog
	add(panel);

	// Set Bottom buttons
	add(getBottomButtons(5), BorderLayout.SOUTH);

}	/* End of P_Vector_CP.init */
/**
 * Handle action event (button push).
 * Respond to button push by validating input fields and updating filed data object.
 * @param ev action event to be handled.
 */
public void actionPerformed(ActionEvent ev){

	Object source =ev.getSource();

	if(source == m_bOk) {
		// Set new name if change.
		String name= m_tName.getText();
		// An empty field leaves a null name null instead of setting "". For example, "" with a
		// null name is skipped, but "" with name "a" stores "". Newlines become spaces in name and
		// URL, not in detail.
		if(name.length() != 0 || m_vector.getName() != null) {
			name= name.replace('\n',' ');
			m_vector.setName(name);
		}

		// Set new detail if change.
		String detail= m_tDetail.getText();
		if(detail.length() !=0 || m_vector.getDetail() != null)
			m_vector.setDetail(detail);		
		
		// Set new URL if change.
		String url = m_tURL.getText();
		if(url.length() !=0 || m_vector.getURL() != null) {
			url= url.replace('\n',' ');
			m_vector.setURL(url);
		}		
	}
	// Every event, OK included, is passed on, and only after the fields have been stored.
	super.actionPerformed(ev);

}	/* End of P_Vector_CP.actionPerformed */

}	/* End of Class P_Vector_CP */
