package jv.number;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsSlotLayout;
import jv.velroLin.PsToolbarItem;
import jv.vecmath.PiVector;

/**
 * The Interactive Panel PiArray_IP displays a two dimensional integer array for interactive
 * changing the entries as a part of a jvx object.
 */

public class PiArray_IP extends PsPanel
	implements ActionListener, AdjustmentListener, ItemListener  {
	// Uses dynamic graphic layout with scrollbar.

	/** dynamic data */
	protected PiVector[]   m_vector;	// not invariant for all objects

	/** GUI components */
	protected Scrollbar    m_scroll;
	protected Panel        m_coordPanel;	// panel for entries
	protected Panel        m_configPanel;

	protected TextField[][] m_text;  
	protected PsToolbarItem[] m_toolItem;  
	protected Label[]      m_headerLabel;
	protected Checkbox[]   m_indexLabel;	// labels/tags for vectors

	/** index of first displayed vector, position of scrollbar knob */ 
	protected int          m_index;
	
	protected int          m_shownDim;
	protected int          m_shownVectors;
	protected int          m_maxVisibleDim;	// limiting the number of displayed fields
	protected int          m_maxVisibleVectors; // limiting the number of displayed vectors
	protected int          m_minValue;		// lower bound of accepted entries
	protected int          m_maxValue; 		// upper bound of accepted entries

/**
 * PiArray_IP constructor with the number of visible vectors and visible dimension.
 */
public PiArray_IP(int visibleVectors, int visibleDim) {
	m_index              = 0;
	m_shownDim         = -1;
	m_shownVectors     = -1;
	m_maxVisibleDim    = 5;
	m_maxVisibleVectors= 5;
	m_minValue         = Integer.MIN_VALUE;
	m_maxValue         = Integer.MAX_VALUE;
	m_maxVisibleVectors      = visibleVectors; 
	m_maxVisibleDim          = visibleDim;
	// Only an instance of exactly this class calls init here. A subclass must call init itself
	// once its own constructor has set its fields, so init does not run twice or on half-set
	// state.
	if (getClass() == PiArray_IP.class)
		init();
}
/**
 * Initialize GUI components.
 */
public void init() {
	super.init();
	// Set layout manager with reference on this object
	setLayout(new PsSlotLayout(5));
	// Index panel at position 1
	Panel indexPanel = new Panel(new BorderLayout());
	add("1", indexPanel);
	Label lTitle = new Label(PsConfig.getMessage(24120), Label.CENTER);
	indexPanel.add(lTitle, "North");
	// Vertical scrollbar
	m_scroll = new Scrollbar(Scrollbar.VERTICAL);
	m_scroll.addAdjustmentListener(this);
	indexPanel.add(m_scroll, "West");
	// Vector index panel with labels for tags
	PsPanel pIndex = new PsPanel(new GridLayout(m_maxVisibleVectors, 1));
	pIndex.setInsetSize(4);
	m_indexLabel = new Checkbox[m_maxVisibleVectors];
	for (int i=0; i<m_maxVisibleVectors; i++) {
		m_indexLabel[i] = new Checkbox(String.valueOf(i));
		m_indexLabel[i].addItemListener(this);
		pIndex.add(m_indexLabel[i]);
	}
	indexPanel.add(pIndex, "Center");
	// Entries panel with vector coordinates as TextFields with labels on top
	PsPanel vectorPanel = new PsPanel(new BorderLayout());
	add("4", vectorPanel);
	m_coordPanel    = new Panel();
	vectorPanel.add(m_coordPanel, "Center");
	m_configPanel = new Panel();
	vectorPanel.add(m_configPanel, "East");
}
/** This function sets flexible geometry panel with desired number of fields. */
public boolean setNumOfEntries(int num, int dim) {
	// validate arguments
	if (num < 0)
		num = m_maxVisibleVectors;
	if (dim < 1)
		dim = m_maxVisibleDim;
	// Compares the clamped sizes with what is already shown. Calling again with the same shape
	// keeps the existing text fields and their listeners instead of rebuilding them.
	if (m_shownDim == Math.min(m_maxVisibleDim, dim) 
		&& m_shownVectors == Math.min(m_maxVisibleVectors, num)) return true;
	if (dim > m_maxVisibleDim)
		PsDebug.notify("dimension="+dim+" too large");
	// setup m_coordPanel for dynamic layout update
	m_coordPanel.removeAll();
	m_shownVectors = Math.min(m_maxVisibleVectors, num);
	m_shownDim = Math.min(m_maxVisibleDim, dim);
	// The grid always has m_maxVisibleVectors+1 rows, one header row plus one per visible slot,
	// even when fewer vectors are shown. Example: max 5 and num 2 give 6 rows, and the rows for
	// slots 2 to 4 stay as blank fields.
	m_coordPanel.setLayout(new GridLayout(m_maxVisibleVectors+1, m_shownDim));
	// allocate and build new GUI
	m_headerLabel   = new Label[m_shownDim];
	for (int j=0; j<m_shownDim; j++) {
		m_headerLabel[j] = new Label("", Label.CENTER);
		m_coordPanel.add(m_headerLabel[j]);
	}
	// Text fields and toolbar items are built for all m_maxVisibleVectors rows. The event handlers
	// only examine the first m_shownVectors of them.
	m_text = new TextField[m_maxVisibleVectors][];
	for (int i=0; i<m_maxVisibleVectors; i++) {
		m_text[i] = new TextField[m_shownDim];
		for (int j=0; j<m_shownDim; j++) {
			m_text[i][j] = new TextField(10);
			m_text[i][j].addActionListener(this);
			m_coordPanel.add(m_text[i][j]);
	}	}
	m_coordPanel.validate();
	// Gui for configuration panel
	m_configPanel.removeAll();
	m_configPanel.setLayout(new GridLayout(m_maxVisibleVectors+1, 1));
	m_configPanel.add(new Label(""));
	m_toolItem = new PsToolbarItem[m_maxVisibleVectors];
	for (int i=0; i<m_maxVisibleVectors; i++) {
		m_toolItem[i] = new PsToolbarItem(43);
		m_toolItem[i].addActionListener(this);
		m_toolItem[i].setChoice("Open configuration panel");
		m_configPanel.add(m_toolItem[i]);
	}
	m_configPanel.validate();
	return true;
}
/**
 * This function sets a maximum and minimum value for entries.
 */
public void setBounds(int min, int max) {
	if (min > max) return;
	m_minValue = min;
	m_maxValue = max;
}
/**
 * This function sets the header labels to the specified string array.
 */
public void setHeader(String header[]) {
	if (header == null) {
		PsDebug.warning("missing header labels");
		return;
	}
	for (int j=0; j<m_shownDim; j++)
		m_headerLabel[j].setText(header[j]);
}
/**
 * This function displays int vector in the GUI and initializes reference
 * to the given object to the vector (m->parent).
 */
public void setVector(PiVector vector[], String header[], int length, int dim) {
	// check arguments for validity
	if (dim < 1)
		dim = m_maxVisibleDim;
	if (header == null || vector == null) {
		PsDebug.warning("missing or empty argument");
		return;
	}
	m_vector     = vector;
	// Display update with new vector length
	if(!setNumOfEntries(length, dim)) {
		PsDebug.error("invalid length", this);
		return;
	}
	// Clamps m_index so the last page is full. Example: length 12 and 5 shown give at most index
	// 7.
	if (m_index >= length-m_shownVectors)
		m_index = Math.max(0, length-m_shownVectors);
	// A visible amount of 1 and a maximum of length-shown+1 keep the knob range at 0 to
	// length-shown. Example: length 12 and 5 shown give a maximum of 8 and values 0 to 7.
	m_scroll.setValues(m_index, 1, 0, Math.max(0, length-m_shownVectors+1));
	// update fields, update GUI component size
	for (int j=0; j<m_shownDim; j++)
		PsPanel.setText(m_headerLabel[j], header[j]);
	updateContent();
}
/**
 * This method updates the dynamic GUI content (Labels and Textfields) according
 * to the content of the coordinate array. The dimensions of the GUI are not changed
 * here. The method setNumOfEntries has to be called before this method is called to update
 * the layout.
 */
private void updateContent() {
	int i;
	// data content is unchanged            
	//-- Step 1: Reset indexlabels from m_shownVectors to m_maxVisibleVectors 
	for (i=Math.max(0, m_shownVectors); i<m_maxVisibleVectors; i++) {
		PsPanel.setLabel(m_indexLabel[i], "");
		PsPanel.setState(m_indexLabel[i], false);
	}
	// Vector is empty or index is beyond content
	if (m_vector == null || m_vector.length < m_shownVectors + m_index)
		return;
	for (i=0; i<m_shownVectors; i++) {
		// Setup indices and labels for scrollable part
		PsPanel.setLabel(m_indexLabel[i], String.valueOf(i + m_index));
		// Tag 1 of each vector is what its checkbox shows and sets.
		PsPanel.setState(m_indexLabel[i], m_vector[i+m_index] != null && m_vector[i+m_index].hasTag(1));
	}
	fillTable(m_text, m_maxVisibleVectors, m_shownDim, m_vector, m_index, 0, m_shownVectors);
}
/** 
 * This method fills a table with vector entries.
 * @param table    public field to be filled.
 * @param iSize    maximum vector count of field.
 * @param jSize    maximum vector length of field.
 * @param vector   vector of entries
 * @param iOffset  vector offset.
 * @param jOffset  vector entry offset.
 * @param shownVectors shown vector count of vector.
 */
protected static void fillTable( TextField[][] table, int iSize, int jSize,
	PiVector[] vector, int iOffset, int jOffset, int shownVectors) {
	int i, j, val, minISize=0, minJSize=0;
	// With a null vector array, minISize stays 0 and every row is cleared.
	if (vector != null)	minISize = Math.min(iSize, shownVectors);
	for (i=0; i<minISize; i++) {
		minJSize = 0;
		if (vector[i+iOffset] != null)
			minJSize = Math.min(jSize, vector[i+iOffset].getSize());
		for (j=0; j<minJSize; j++) {
			val = vector[i+iOffset].m_data[j+jOffset];
			PsPanel.setText(table[i][j], String.valueOf(val));
		}
		for (j=minJSize; j<jSize; j++)
			PsPanel.setText(table[i][j], "");
	}
	for (i=minISize; i<iSize; i++) {
		for (j=0; j<jSize; j++)
			PsPanel.setText(table[i][j], "");
	}
}
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
}
/**
 * This method is the central callback method to update the values of the
 * textfields according to the content of the parent object.
 */
public boolean update(Object event) {
	PsDebug.notify("isShowing = " + isShowing());
	if (m_parent == null) {
		PsDebug.warning("missing parent");
		return true;
	}
	if (event == m_parent) {
		updateContent();
		return true;
	}else
		return super.update(event);
}
/**
 * This is the central method to react to GUI interactions.
 * It reacts to updates via Enter action on the textfields. It is called when the return key is
 * hit after the content of a textfield is changed and then transfers the value to the
 * coordinate array.
 */
public void actionPerformed(ActionEvent event) {
	PsDebug.notify("entered");
	// Check for content of GUI components
	Object source = event.getSource();
	for (int i=0; i<m_shownVectors; i++) {
		PiVector vec = m_vector[i+m_index];
		for (int j=0; j<m_shownDim; j++) {
			if (source == m_text[i][j]) {
				// Editing a field past the vector's size first grows the vector to j+1, so
				// m_data[j] exists before it is written.
				if (j >= vec.getSize()) {
					vec.setSize(j+1);
					PsDebug.warning("empty field edited, j="+j);
				}
				PsDebug.notify("text["+i+"]["+j+"] modified");
				try {
					int val=Integer.parseInt(m_text[i][j].getText());
					// Values outside [m_minValue, m_maxValue] are rejected and the field shows the
					// stored value again. The parent is still notified afterwards.
					if (m_minValue<=val && val<=m_maxValue)
						vec.m_data[j]=val;
					else {
						PsDebug.warning("value out of range = "+val);
						PsPanel.setText(m_text[i][j], String.valueOf(vec.m_data[j]));
					}
				}
				catch (NumberFormatException e) {
					PsDebug.warning("wrong format = "+m_text[i][j].getText());
					PsPanel.setText(m_text[i][j], String.valueOf(vec.getEntry(j)));
					// On a parse error the method returns before the parent is notified.
					return;
				}
				if (m_parent != null)
					m_parent.update(this);
				return;
		}	}
		if (source == m_toolItem[i]) {
			P_Vector_CP config = new P_Vector_CP(vec);
			config.setVisible(true);
			// The parent is updated only when the dialog reports user action 4.
			if (config.getUserAction() == 4 && m_parent != null)
				m_parent.update(this);
			return;
	}	}
}
/**
 * This method reacts to actions on the scrollbar and updates the displayed vectors.
 */
public void adjustmentValueChanged(AdjustmentEvent event)	{
	Object source = event.getSource();
	if (source == m_scroll) {
		// If the knob did not move, there is nothing to refresh.
		if (m_index == m_scroll.getValue())
			// nothing happened, no need to update
			return;
		m_index = m_scroll.getValue();
		updateContent();
	}
}
/**
 * This method reacts to selections and deselections
 * on the Checkboxes visualizing the vector tag. Note that this method does not 
 * react to the user action 'Enter' and 'Delete'.
 */
public void itemStateChanged(ItemEvent event) {
	// Check for tag of vectors
	Object source = event.getSource();
	for (int i=0; i<m_shownVectors; i++) {
		if (source == m_indexLabel[i]) {
			// Checkbox row i belongs to vector i+m_index, which is the same mapping updateContent
			// uses.
			PiVector vec = m_vector[i + m_index];
			if (m_indexLabel[i].getState())
				vec.setTag(1);
			else 
				vec.clearTag(1);
			// Notify parent about the changed tag
			if (m_parent != null)
				m_parent.update(this);
			else
				PsDebug.warning("missing parent");
			return;
	}	}
}
}
