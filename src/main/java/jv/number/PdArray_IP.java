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
import jv.vecmath.PdVector;

//--------------------------------------------------------------------------

/**
 * Panel to show a PdArray as list in an InfoPanel.
 * The panel shows an index for each represented PdVector which is used to
 * show the represented vector_list. To change the index, a scrollbar is
 * incorporated proportional to the number of vectors to be shown.
 *<P>
 * The dimension of the embedded vectors is assumed to be limited, so that
 * a matrix of TextFields is provided to edit the following vectors.
 * The coordinates of each vector are supposed to have a label in the first
 * row of the TextField matrix.
 * 
 * Each row of TextFields is preceded by a Checkbox, which can be used to
 * set a tag of the represented vector.
 * Furthermore there is a column of tool items, which open a vector
 * configuration panel for each row.
 *
 * @see		PdArray, PsTagPanel
 */
 
public class PdArray_IP extends PsPanel
						implements ActionListener, AdjustmentListener,
								   ItemListener 
{
	/**
	 * Represented list of vectors.
	 */
	protected PdVector			m_vector[];

	/**
	 * Vertical scrollbar to define which segment of vector_list is shown.
	 */
	protected Scrollbar			m_scroll;

	/**
	 * Panel to hold the vector_list to be represented.
	 */
	protected Panel				m_coordPanel;

	/**
	 * Panel to hold the configuration toolitems.
	 */
	protected Panel 			m_configPanel;
	
	/**
	 * Field to show the values of represented vector_list.
	 */
	protected TextField  		m_text[][];
					
	/**
	 * Tool items to open a configuration panel for each vector shown.
	 */
	protected PsToolbarItem		m_toolItem[];

	/**
	 * Header label indicating the coordinates of the vectors shown.
	 */
	protected Label  			m_headerLabel[];

	/**
	 * Check boxes to show the index and tag of the vectors shown.
	 */
	protected Checkbox   		m_indexLabel[];

	/**
	 * Actual start vector shown.
	 */
	protected int				m_index				= 0;

	/**
	 * Actual dimension of vectors shown.
	 */
	protected int   			m_shownDim			= -1;
	/**
	 * Actual number of vectors shown.
	 */
	protected int		 		m_shownVectors		= -1;
									
	/**
	 * Maximal number of vector shown represented by this panel.
	 */
	protected int   			m_maxVisibleVectors = 5;

	/**
	 * Maximal dimension of vectors represented by this panel.
	 */
	protected int 				m_maxVisibleDim		= 5;



//	METHODS

	/**
	 * Constructor of vector list panel with maximal number of visible
	 * vectors and maximal visible dimension.
	 */
	public PdArray_IP(int visibleVectors, int visibleDim) {
		// The maxima are stored before init(), which sizes the index column and later the text
		// field grid from them.
		m_maxVisibleVectors	= visibleVectors;
		m_maxVisibleDim		= visibleDim;
		// Only the exact class initializes here; a subclass is expected to call init() itself once
		// its own constructor has run.
		if(this.getClass() == PdArray_IP.class)
			this.init();
	}

	/**
	 * Create subpanels and assign layout manager.
	 */		
	public void init() {
		super.init();
		this.setLayout( new PsSlotLayout(5));
		Panel pIndex = new Panel(new BorderLayout());
		this.add("1", pIndex );
		// Index panel.
		pIndex.add( new Label(PsConfig.getMessage(24120),Label.CENTER), "North");
		m_scroll = new Scrollbar( Scrollbar.VERTICAL );
		m_scroll.addAdjustmentListener(this);
		pIndex.add( m_scroll, "West");
		// One checkbox row per visible vector. The title label above it takes the place of the
		// header row in the coordinate grid.
		PsPanel pIndex2 = new PsPanel(new GridLayout(m_maxVisibleVectors,1));
		pIndex2.setInsetSize(4);
		m_indexLabel = new Checkbox[m_maxVisibleVectors];
		for(int i = 0; i<m_maxVisibleVectors;i++) {
			// These are placeholder indices; updateContent() relabels them with the real index of
			// the vector shown in each row.
			m_indexLabel[i] = new Checkbox(String.valueOf(i));
			m_indexLabel[i].addItemListener(this);
			pIndex2.add(m_indexLabel[i]);
		}
		pIndex.add(pIndex2, "Center");

		// Vector panel 
		PsPanel vectPanel2 = new PsPanel(new BorderLayout());
		this.add("4", vectPanel2 );
		m_coordPanel = new Panel();
		vectPanel2.add(m_coordPanel, "Center");
		m_configPanel = new Panel();
		vectPanel2.add(m_configPanel, "East");
	}

	/**
	 * Define the number of textfields per vector and vectors visible.
	 */		
	public boolean setNumOfEntries(int num, int dim) {
		// A negative count means as many vectors as fit, and a dimension below 1 means the maximal
		// dimension.
		if(num < 0)
			num = m_maxVisibleVectors;
		if(dim < 1)
			dim = m_maxVisibleDim;

		// The clamped sizes are compared, so with a maximum of 5 a request for dim 7 and a later
		// one for dim 9 both map to 5 and keep the existing fields and their listeners.
		if( (m_shownDim == Math.min(m_maxVisibleDim, dim)) &&
			(m_shownVectors == Math.min(m_maxVisibleVectors, num)) )
			return true;
		// An oversized dimension is only reported; it is clamped to m_maxVisibleDim below.
		if(dim > m_maxVisibleDim)
			PsDebug.notify("dimension="+dim+" too large");
		m_coordPanel.removeAll();
		m_shownVectors = Math.min(m_maxVisibleVectors, num);
		m_shownDim = Math.min(m_maxVisibleDim, dim);
		// The grid always has m_maxVisibleVectors field rows plus one header row, whatever the
		// shown count. For example, max 5 and dim 3 give a 6x3 grid of 3 labels and 15 fields.
		m_coordPanel.setLayout(new GridLayout(m_maxVisibleVectors+1, m_shownDim));
		m_headerLabel = new Label[m_shownDim];
		int j = 0;
		for(j = 0; j<m_shownDim;j++) {
			m_headerLabel[j] = new Label("", Label.CENTER);
			m_coordPanel.add(m_headerLabel[j]);
		}
		// Fields are allocated for every visible row, so rows beyond m_shownVectors exist and can
		// be blanked.
		m_text = new TextField[m_maxVisibleVectors][];
		for (int i = 0; i<m_maxVisibleVectors;i++) {
			m_text[i]= new TextField[m_shownDim];
			for(j = 0; j<m_shownDim;j++) {
				m_text[i][j] = new TextField(10);
				m_text[i][j].addActionListener(this);
				m_coordPanel.add(m_text[i][j]);
			}
		}
		m_coordPanel.validate();
		
		m_configPanel.removeAll();
		m_configPanel.setLayout(new GridLayout(m_maxVisibleVectors+1,1));
		// The empty label fills the header row, so tool item i lines up with text row i.
		m_configPanel.add(new Label(""));
		m_toolItem = new PsToolbarItem[m_maxVisibleVectors];
		for(int i = 0; i<m_maxVisibleVectors; i++) {
			m_toolItem[i] = new PsToolbarItem(43);
			m_toolItem[i].addActionListener(this);
			m_toolItem[i].setChoice("Open configuration panel");
			m_configPanel.add(m_toolItem[i]);
		}
		m_configPanel.validate();
		return true;
	}

  	/**
  	 * Set up the row of header labels.
  	 * Make sure that the size setVector(PdVector[], String[], int, int)
  	 * method was called prior to this method.
  	 */
 	 public void setHeader( String header[] ) {
  	
  		// Before the first setVector() m_shownDim is -1 and the loop does nothing. Otherwise
  		// header needs at least m_shownDim entries.
  		if(header==null) {
  			PsDebug.warning("missing header labels");
  			return;
  		}
  		for(int j = 0; j<m_shownDim;j++)
  			setText( m_headerLabel[j], header[j]);
  	 }

	/**
	 * Set up the bounded rectangles to represent a new array.
	 * If number of vectors in the array to be showed changes, a new scroll
	 * value is given by the first additional vector_list.
	 * @param vector	List of vectors.
	 * @param header	Array of vector header label Strings.
	 * @param numVectors	Number of vectors to be represented.
	 * @param dim		Number of coordinates of vectors.
	 */
	public void setVector(PdVector vector[], String header[],
						  int numVectors, int dim) {
		
		// If dimension not specified use maximal dimension.
		if(dim < 1)
			dim = m_maxVisibleDim;
						
		if( (header == null) || (vector == null) ) {
			PsDebug.warning("missing or empty argument");
			return;
		}
			
		// Only the array reference is kept, so edits in this panel write straight into these
		// vector objects.
		m_vector = vector;
			
		// Set number of textfields per row
		if(!setNumOfEntries(numVectors, dim)) {
			PsDebug.error("invalid length", this);
			return;
		}
		
		// This clamps the start so the window ends at the last vector. With 12 vectors and 5 shown
		// the largest start is 7, so an index of 9 becomes 7. When fewer vectors exist than rows,
		// the start is 0.
		if(m_index >= numVectors - m_shownVectors)
			m_index = Math.max(0, numVectors - m_shownVectors);
		// An AWT scrollbar reaches at most maximum minus the visible amount. With visible 1 and
		// maximum 12-5+1=8, the values run from 0 to 7.
		m_scroll.setValues(m_index, 1, 0, Math.max(0, numVectors- m_shownVectors+1));
		
		for(int j = 0; j<m_shownDim;j++)
			setText( m_headerLabel[j], header[j]);
		
		updateContent();
 	 }

	/**
	 * Row i shows vector i+m_index. The checkboxes, the text fields and the tool items all share
	 * this mapping.
	 */
	private void updateContent() {

		// Make sure that no label is showed at all if not valid
		// (i.e. no more vectors given than shown by PdArray_IP).
		
		for(int i = Math.max(0, m_shownVectors); i<m_maxVisibleVectors; i++) {
			setLabel(m_indexLabel[i], "");
			setState(m_indexLabel[i], false);
		}
		// If the array is shorter than the window, only the surplus checkboxes are cleared and the
		// text fields keep their previous contents.
		if( (m_vector == null) ||
			(m_vector.length < (m_shownVectors+m_index)))
			return;
		for(int i = 0; i<m_shownVectors; i++) {
			setLabel(m_indexLabel[i], String.valueOf(i+m_index));
			// Tag 1 mirrors the checkbox; itemStateChanged() sets and clears the same tag.
			setState(m_indexLabel[i], m_vector[i+m_index] != null && m_vector[i+m_index].hasTag(1));
		}
		
		// Passing m_maxVisibleVectors rather than the shown count lets fillTable blank the rows
		// below the last shown vector.
		fillTable(m_text, m_maxVisibleVectors, m_shownDim,
				  m_vector, m_index, 0, m_shownVectors);
	}

	/**
	 * Write segment of vector_list to table of textfields.
	 * @param text		Fields to show PdView component entries.
	 * @param numVect	Number of vector entries.
	 * @param dim		Number of vector dimensions.
	 * @param vector	List of vectors to be shown.
	 * @param iOffset	Index of first vector in vector_list to be shown.
	 * @param jOffset	Index of first coordinate of vectors to be shown.
	 * @param shownVectors	Number of vectors actually shown.
	 */
	protected static void fillTable(TextField text[][], int numVect,
									int dim, PdVector vector[], int iOffset,
									int jOffset, int shownVectors) {

		int lenDim = 0;
		int lenVect = 0;
		// A null list fills no rows.
		if(vector != null)
			lenVect = Math.min(numVect, shownVectors);
		for(int i=0; i<lenVect;i++) {
			lenDim = 0;
			if(vector[i+iOffset] != null)
				lenDim = Math.min(dim, vector[i+iOffset].getSize());
			int j;
			for(j=0; j<lenDim;j++) {
				// The coordinate is read from m_data shifted by jOffset, so column j shows
				// coordinate j+jOffset.
				double val = vector[i+iOffset].m_data[j+jOffset];
				setText(text[i][j], PuString.toString(val));
			}
			for(; j<dim;j++)
				setText(text[i][j], "");
		}
		for(int i=lenVect; i<numVect;i++) {
			// Clear unused fields.
			for(int j=0; j<dim;j++)
				setText(text[i][j],"");
		}
	}

	/**
	 * (De)register its parent panel with this panel. The public version of
	 * update() makes sure that update events of the parent panel reach this
	 * panel.
	 * @see PsPanel#update
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
	}
		
	/**
	 * Check if the update was issued by the object which controls this panel
	 * and execute required changes.
	 *
	 * @param  event	Event to distinguish object updating this panel.
	 * @return true		if update is accepted by this panel.	
	 */
	public boolean update( Object event ) {

		// If there is no parent, the update is accepted without refreshing anything.
		PsDebug.notify("isShowing = "+isShowing());
		if(m_parent == null) {
			PsDebug.warning("missing parent");
			return true;
		}
		// Only the parent's own update refreshes the visible window; other events go to the
		// superclass.
		if (event==m_parent) {
			updateContent();
			return true;
		}
			
		return super.update(event);
	}
	
  	/**
	 * Handle all action PerformedEvents.
	 */		
	public void actionPerformed(ActionEvent event) {
	
		PsDebug.notify("entered");
	
		Object obj = event.getSource();
		// Only shown rows are searched, so fields and tool items in blank rows never act.
		for(int i = 0; i <m_shownVectors; i++) {
			PdVector vect = m_vector[i+m_index];
			for(int j = 0; j < m_shownDim; j++) {
				if(obj == m_text[i][j]) {
					// Editing a column past the vector's size grows the vector to j+1 first. For
					// example, size 2 and j=3 give size 4.
					if(j >= vect.getSize()) {
						vect.setSize(j+1);
						PsDebug.warning("empty field edited, j="+j);
					}
					PsDebug.notify("text["+i+"]["+j+"] modified");
			
					try {
						// Unparsable text restores the stored coordinate and returns without
						// notifying the parent.
						vect.m_data[j] = (new Double(m_text[i][j].getText())).doubleValue();
						PsDebug.notify("setValue="+vect.m_data[j]);
					} catch(NumberFormatException e) {
						PsDebug.warning("wrong format = "+ m_text[i][j].getText());
						setText(m_text[i][j], String.valueOf(vect.m_data[j]));
						return;
					}
					// Writing the changed value to the appropriate vector in the
					// list of vectors was successful, send out the update events.
					m_parent.update(this);
					return;
				}
			}
			// The tool item shares the row index with the text fields, so one pass over the rows
			// finds either kind of source.
			if( obj == m_toolItem[i]) {
				P_Vector_CP config = new P_Vector_CP(vect);
				config.setVisible(true);
				if(config.getUserAction() == 4 && m_parent != null)
					m_parent.update(this);
				return;
			}
		}
	}
	
	/**
	 * Respond to scroll bar state changes and show the new segment
	 * of vectors.
	 */ 
	public void adjustmentValueChanged(AdjustmentEvent event) {
		
		Object obj = event.getSource();
		if(obj == m_scroll) {
			// An event that does not move the window causes no refresh.
			if(m_index == m_scroll.getValue())
				return;
			m_index = m_scroll.getValue();
			PsDebug.notify("setValue="+m_index);
			updateContent();
			return;
		}
	}
		
	/** 	
	 * Check for selection of the checkboxes of the index column.
	 */
	public void itemStateChanged(ItemEvent event) {
		
		Object obj = event.getSource();
		for(int i = 0; i<m_shownVectors; i++) {
			if(obj == m_indexLabel[i]) {
				// The checkbox in row i toggles tag 1 on vector i+m_index, not on vector i.
				PdVector vect = m_vector[i+m_index];
				if(m_indexLabel[i].getState())
					vect.setTag(1);
				else vect.clearTag(1);
				// Writing the changed value to the appropriate vector in the
				// list of vectors was successful, send out the update events.
				if(m_parent != null)
					m_parent.update(this);
				else PsDebug.warning("missing parent");
				return;
			}
		}
	}
	
}
