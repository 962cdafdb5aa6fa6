/*
 * Manages the vector fields attached to a point set. A text field shows their count, a sub-panel
 * shows the selected field's info panel, and two lists of field names let the user pick the
 * selected field and choose which fields are visible. update rebuilds the lists only when names or
 * count change, then syncs selection and visibility from the point set. List and button events
 * write back into the point set: they change visibility or selection, switch between single and
 * multiple display, lower the field count, add a field or remove hidden ones. In the toggled
 * delete and duplicate modes, they instead act on the next list row clicked. itemStateChanged uses
 * the point set without a null check, so setParent must bind one first.
 */
package jv.geom;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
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
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsList;

//---------------------------------------------------
public class PgPointSet_VP extends PsPanel
							implements ActionListener, ItemListener
//---------------------------------------------------
{
	// The pointSet which data is to view.
	protected PgPointSet m_pointSet;

	// Currently selected vector field. 
	protected PgVectorField m_selectedVf;

	// Control panel for choice of vector field to show.
	protected TextField  m_tNumFields;
	/**
	 * Holds only the selected field's info panel, preceded by a line; update swaps the content
	 * when the selection changes.
	 */
	protected PsPanel    m_pVectorIP;
	/**
	 * Groups the single and multiple radio boxes; update checks the one matching whether the point
	 * set shows a single vector field.
	 */
	protected CheckboxGroup m_gSelectionMode;
	protected Checkbox  m_cSingle; 
	protected Checkbox  m_cMultiple; 
	/**
	 * Multi-select list whose selected rows mark visible fields; row i stands for the point set's
	 * vector field i.
	 */
	protected List      m_listVisible;
	/**
	 * Single-select list whose selection follows the point set's selected vector field.
	 */
	protected List      m_listSelect;

	// Structure changing modes.
	protected boolean   m_bDeleteMode = false;
	/**
	 * Background saved when delete mode starts and restored when it ends.
	 */
	private   Color     m_deleteColor;
	/**
	 * While true, the next click in either list duplicates that row's field instead of changing
	 * its state.
	 */
	protected boolean   m_bDuplicateMode = false;
	private   Color     m_duplicateColor;

	// Structure changing buttons.
	protected Button    m_bNew;
	protected Button    m_bDuplicate;
	protected Button    m_bDelete;
	protected Button    m_bDeleteHidden;

//------------------------
public PgPointSet_VP() {
//------------------------
	super();
	// Subclasses call init() themselves.
	if (getClass() == PgPointSet_VP.class)
		init();
}

//------------------------
public void init()
//------------------------
{
	super.init();
	setInsetSize(4);

	// Set label title
	setBorderType(1);
	addTitle("");

	// Panel to set number of vector fields.
	Panel pNumVectors = new Panel(new GridLayout(1,2));
	add(pNumVectors);
	Label lNumVectors = new Label(PsConfig.getMessage(24063));
	pNumVectors.add(lNumVectors);
	// Starts at 0 until update writes the real count; actionPerformed reads it when Enter is
	// pressed.
	m_tNumFields  = new TextField("0", 7);
	m_tNumFields.addActionListener(this);
	pNumVectors.add(m_tNumFields);

	// Panel for data of current selected vector field.
	m_pVectorIP = new PsPanel();
	add(m_pVectorIP);

	// List panel to choose visible vector fields.
	addLine(1);

	PsPanel pGeometries = new PsPanel();
	pGeometries.setInsetSize(3);
	add(pGeometries);
	
	// Label
	PsPanel pHeader = new PsPanel(new GridLayout(1,2));
	pHeader.addSubTitle(PsConfig.getMessage(24065));
	Panel pSelectionMode = new Panel(new GridLayout(1,2));
	m_gSelectionMode = new CheckboxGroup();
	m_cSingle  = new Checkbox(PsConfig.getMessage(24066), m_gSelectionMode, false);
	m_cSingle.addItemListener(this);
	pSelectionMode.add(m_cSingle);
	m_cMultiple = new Checkbox(PsConfig.getMessage(24067), m_gSelectionMode, true);
	m_cMultiple.addItemListener(this);
	pSelectionMode.add(m_cMultiple);
	pHeader.add(pSelectionMode);
	pGeometries.add(pHeader);

	// Vector field list selections.
	Panel pGeoms = new Panel(new GridLayout(1,2));

	Panel sel = new Panel(new BorderLayout());
	Label lSel = new Label(PsConfig.getMessage(24068));
	sel.add(lSel, BorderLayout.NORTH);
	// The select list allows one row at a time, while the visible list allows many; both show
	// seven rows.
	m_listSelect = new List(7, false);
	m_listSelect.addItemListener(this);
	sel.add(m_listSelect, BorderLayout.CENTER);
	pGeoms.add(sel);	

	Panel vis = new Panel(new BorderLayout());
	Label lVis = new Label(PsConfig.getMessage(24065));
	vis.add(lVis, BorderLayout.NORTH);
	m_listVisible = new PsList(7, true);
	m_listVisible.addItemListener(this);
	vis.add(m_listVisible, BorderLayout.CENTER);
	pGeoms.add(vis);

	pGeometries.add(pGeoms);

	// Pane for geometry buttons (add, delete).
	Panel pBottomButtons = new Panel(new FlowLayout());
	add(pBottomButtons);
	m_bNew = new Button(PsConfig.getMessage(24069));
	m_bNew.addActionListener(this);
	pBottomButtons.add(m_bNew);

	m_bDuplicate = new Button(PsConfig.getMessage(24070));
	m_bDuplicate.addActionListener(this);
	pBottomButtons.add(m_bDuplicate);

	m_bDelete = new Button(PsConfig.getMessage(24071));
	m_bDelete.addActionListener(this);
	pBottomButtons.add(m_bDelete);

	m_bDeleteHidden = new Button(PsConfig.getMessage(24072));
	m_bDeleteHidden.addActionListener(this);
	pBottomButtons.add(m_bDeleteHidden);
}

//----------------------------------------------------
public void setParent(PsUpdateIf parent)
//----------------------------------------------------
{ 
	super.setParent(parent);
	// The cast requires a PgPointSet; no widgets depend on it, so nothing more is built here.
	m_pointSet = (PgPointSet)parent;
}

//---------------------------------
public boolean update(Object event)
//---------------------------------
{
	PsDebug.notify("called");
	// With no bound point set the event is reported handled and nothing changes.
	if (m_pointSet == null) {
		PsDebug.warning("missing elementSet");
		return true;
	}

  if (event == m_pointSet) {
		setTitle(""+PsConfig.getMessage(24073)+": "+m_pointSet.getName());
		PgVectorField vf[] = m_pointSet.getVectorFields();

		PsPanel.setText(m_tNumFields, String.valueOf(m_pointSet.getNumVectorFields()));
		PgVectorField selectedVf = m_pointSet.getSelectedVectorField();
		// The info panel is swapped only when the selected field differs by identity, so repeated
		// updates keep the same panel; a null selection leaves it empty.
		if (selectedVf != m_selectedVf) {
			m_pVectorIP.removeAll();
			m_selectedVf = selectedVf;
			if (m_selectedVf != null) {
				m_pVectorIP.addLine(1);
				m_pVectorIP.add(m_selectedVf.getInfoPanel());
			}
			validate();
		}
		if (m_pointSet.isShowingSingleVectorField())
			PsPanel.setSelectedCheckbox(m_gSelectionMode, m_cSingle);
		else
			PsPanel.setSelectedCheckbox(m_gSelectionMode, m_cMultiple);

		// Compares list rows with field names by position. A count mismatch or any differing name,
		// for example three rows against four fields, triggers a full rebuild.
		boolean bItemsSame = true;
		int numVFs = m_pointSet.getNumVectorFields();
		int numItems = m_listVisible.getItemCount();
		if (numItems == numVFs) {
			for (int i=0; i < numVFs; i++) {
				String item = m_listVisible.getItem(i);
				if (item == null || !item.equals(vf[i].getName())) {
					bItemsSame = false;
					break;
				}
			}
		}
		else
			bItemsSame = false;
		if (!bItemsSame) {
			// Both lists are refilled together, so an index names the same field in each list and
			// in the point set's array.
			if (numItems > 0) {
				m_listVisible.removeAll();
				m_listSelect.removeAll();
			}
			for (int i=0; i < numVFs; i++) {
				String name = vf[i].getName();
				m_listVisible.add(name);
				m_listSelect.add(name);
			}
		}
	
		// Only rows whose list state differs from the field's visibility are changed. Selecting
		// the selected field's row in the single-select list drops any other selection there.
		for (int i=0; i < numVFs; i++) {
			if (vf[i].isVisible() != m_listVisible.isIndexSelected(i)) {
				if (vf[i].isVisible())
					m_listVisible.select(i);
				else
					m_listVisible.deselect(i);
			}
			if (vf[i] == m_selectedVf)
				m_listSelect.select(i);
		}
		
		return true;
	}
	return super.update(event);
}

//--------------
// Event Handling
//--------------

// Handle all changes of listVisible and listSelect and checkbox selections.
//----------------------------------------------------
public void itemStateChanged(ItemEvent event) 
//----------------------------------------------------
{
	Object obj = event.getSource();

	PsDebug.notify("entered");
	if (obj == m_listVisible) {
		// For java.awt.List the event item is the row index as an Integer; an index outside the
		// list ends handling.
		int index = ((Integer)event.getItem()).intValue();
		PsDebug.notify("selected index = "+index+" in listVisible");
		if (index < 0 || m_listVisible.getItemCount() <= index)
			return;
		PgVectorField vf[] = m_pointSet.getVectorFields();
		// Delete and duplicate modes take priority over the click's state, so in these modes the
		// field's visibility is not set.
		if (m_bDeleteMode)
			deleteGeom(vf[index]);
		else if (m_bDuplicateMode)
			duplicateGeom(vf[index]);
		else {
			switch (event.getStateChange()) {
			case ItemEvent.SELECTED:
				PsDebug.notify("show vector field = "+vf[index].getName());
				// In single display mode, making a field visible also makes it the selected field.
				if (m_pointSet.isShowingSingleVectorField())
					m_pointSet.selectVectorField(vf[index]);
				vf[index].setVisible(true);
				break;
			case ItemEvent.DESELECTED:
				PsDebug.notify("hide vector field = "+vf[index].getName());
				vf[index].setVisible(false);
				break;
			}
			// After a visibility change, the field is told to update with itself as the event.
			vf[index].update(vf[index]);
		}
	}
	else if (obj == m_listSelect) {
		int index = ((Integer)event.getItem()).intValue();
		PsDebug.notify("selected index = "+index+" in listSelect");
		if (index < 0 || m_listSelect.getItemCount() <= index)
			return;
		PgVectorField vf[] = m_pointSet.getVectorFields();
		if (m_bDeleteMode)
			deleteGeom(vf[index]);
		else if (m_bDuplicateMode)
			duplicateGeom(vf[index]);
		else {
			switch (event.getStateChange()) {
			case ItemEvent.SELECTED:
				PsDebug.notify("select vector field = "+vf[index].getName());
				// Picking a row selects that field and notifies the point set, passing the field
				// as the event.
				m_pointSet.selectVectorField(vf[index]);
				m_pointSet.update(vf[index]);
				break;
			case ItemEvent.DESELECTED:
				// Cannot really deselect one selected element in list.
				break;
			}
		}
	}
	else if (obj == m_cSingle) {
		// Each radio box acts only when it actually changes the mode; the early return avoids a
		// redundant update.
		if (m_pointSet.isShowingSingleVectorField())
			return;
		m_pointSet.showSingleVectorField(true);
		m_pointSet.update(m_pointSet);
	}
	else if (obj == m_cMultiple) {
		if (!m_pointSet.isShowingSingleVectorField())
			return;
		m_pointSet.showSingleVectorField(false);
		m_pointSet.update(this);
	}
}

// Handle pushes on buttons (add, delete).
//----------------------------------------------------
public void actionPerformed(ActionEvent event) 
//----------------------------------------------------
{
	PsDebug.notify("entered");
	if (m_pointSet == null)
		return;
	Object obj = event.getSource();
	// A smaller number removes fields from the end, highest index first, so lower indices stay
	// valid. For example, 5 fields and input 2 removes indices 4, 3 and 2. A larger number adds
	// nothing, and the text is reset to the current count. Text that does not parse only logs a
	// warning.
	if (obj == m_tNumFields) {
		try {
			int num = Integer.parseInt(m_tNumFields.getText());
			if (num == m_pointSet.getNumVectorFields())
				return;
			if (num <= m_pointSet.getNumVectorFields()) {
				PsDebug.notify("setNumVectors="+m_tNumFields.getText());
				for (int i=m_pointSet.getNumVectorFields()-1; i>=num; i--)
					m_pointSet.removeVectorField(m_pointSet.getVectorField(i));
					m_pointSet.update(m_pointSet);
					return;
			}
			PsPanel.setText(m_tNumFields, String.valueOf(m_pointSet.getNumVectorFields())); 
		} catch (NumberFormatException e) {
			PsDebug.warning("wrong format = "+m_tNumFields.getText(), this);
		}
	}
	else if (obj == m_bNew) {
		PsDebug.notify("new");
		// The new field uses the point set's vertex dimension and gets a name from a message text
		// and the current object count. It is then tied to the point set before being added.
		PgVectorField vf = new PgVectorField(m_pointSet.getDimOfVertices());
		vf.setName( ""+PsConfig.getMessage(15006)+"["+PsObject.getNumObjects()+"]" );
		vf.setGeometry(m_pointSet);
		vf.setBasedOn(0);
		m_pointSet.addVectorField(vf);
		m_pointSet.update(m_pointSet);
	}
	else if (obj == m_bDuplicate) {
		PsDebug.notify("duplicate");
		// Pressing the button toggles duplicate mode: entering saves the background and marks the
		// button red with another label, and leaving restores both.
		if (m_bDuplicateMode) {
			m_bDuplicateMode = false;
			m_bDuplicate.setBackground(m_duplicateColor);
			m_bDuplicate.setLabel(PsConfig.getMessage(24070));
		}
		else {
			m_bDuplicateMode = true;
			m_duplicateColor = m_bDuplicate.getBackground();
			m_bDuplicate.setBackground(Color.red);
			m_bDuplicate.setLabel(PsConfig.getMessage(24074));
		}
	}
	else if (obj == m_bDelete) {
		PsDebug.notify("delete");
		// Same toggle as duplicate mode, for deletion; a list click in this mode calls deleteGeom.
		if (m_bDeleteMode) {
			m_bDeleteMode = false;
			m_bDelete.setBackground(m_deleteColor);
			m_bDelete.setLabel(PsConfig.getMessage(24071));
		}
		else {
			m_bDeleteMode = true;
			m_deleteColor = m_bDelete.getBackground();
			m_bDelete.setBackground(Color.red);
			m_bDelete.setLabel(PsConfig.getMessage(24074));
		}
	}
	else if (obj == m_bDeleteHidden) {
		// Removes the fields the point set treats as hidden, then refreshes this panel through the
		// point set's update.
		m_pointSet.removeHiddenVectorFields();
		m_pointSet.update(m_pointSet);
	}
}

//-------------------------------------
private void deleteGeom(PgVectorField vf)
//-------------------------------------
{
	// Deletes one field, then leaves delete mode, so each deletion needs a new button press.
	if (vf == null)
		return;
	PsDebug.notify("deleting vector field = "+vf.getName());
	m_pointSet.removeVectorField(vf);
	m_pointSet.update(m_pointSet);
	m_bDeleteMode = false;
	m_bDelete.setBackground(m_deleteColor);
	m_bDelete.setLabel(PsConfig.getMessage(24071));
}

//-------------------------------------
private void duplicateGeom(PgVectorField vf)
//-------------------------------------
{
	if (vf == null)
		return;
	PsDebug.notify("duplicating vector field = "+vf.getName());
	// The clone is named from a message text, the object count and the source name, then added and
	// selected. Duplicate mode ends after this one copy.
	PgVectorField newVf = (PgVectorField) vf.clone();
	newVf.setName( ""+PsConfig.getMessage(15007)+""+PsObject.getNumObjects()+"-"+vf.getName());
	m_pointSet.addVectorField(newVf);
	m_pointSet.selectVectorField(newVf);
	m_pointSet.update(m_pointSet);
	m_bDuplicateMode = false;
	m_bDuplicate.setBackground(m_duplicateColor);
	m_bDuplicate.setLabel(PsConfig.getMessage(24070));
}


}
