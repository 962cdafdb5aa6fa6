package evreRex.solids;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.volume.PgCubeSet;

/**
 * Control panel for a PgNurbsSolids. Knot vectors and weights can be longer than the panel, so
 * each is shown as a window of at most five text fields, and a scroller picks the window's first
 * index.
 */
public class PgNurbsSolids_CP extends PsPanel implements ActionListener, PsUpdateIf, ItemListener {
	
	private static final long serialVersionUID = 1907431560280736851L;
	protected PgNurbsSolids m_volume;
	protected PgCubeSet m_controlVolume;
	
	// Graphical User Interface
	protected TextField	m_tName; //displays the name of the given element
	protected TextField m_tNumVertices2;
	protected TextField m_tOrder[]; //[0-Order_x] [1-Order_y] [2-Order_z]
	protected TextField m_TextFields[][]; //[0-Knot_x] [1-Knot_y] [2-Knot_z] [3-Weights]

	protected Label m_Labels[][]; //shows the indices
	protected Panel m_pDetail;//PsPanel
	protected Panel m_pTextFieldPanels[]; //separate the contents
	protected Panel m_pLabelPanels[];
	
	protected Checkbox m_CBcloseVolume_X; //'true' if the volume should be closed in x-direction
	protected Checkbox m_CBcloseVolume_Y;
	protected Checkbox m_CBcloseVolume_Z;
	
	protected Button m_bAddRow;//adds a Row
	protected Button m_bAddColumn;//adds a Column
	protected Button m_bAddLevel;//adds a Level
	protected Button m_bRemoveRow;//removes a Row
	protected Button m_bRemoveColumn;//removes a Column
	protected Button m_bRemoveLevel;//removes a Level
	
	protected PuInteger m_detail_x;	//shows the amount of lines in x-direction
	protected PuInteger m_detail_y;	//shows the amount of lines in y-direction
	protected PuInteger m_detail_z;	//shows the amount of lines in z-direction
	
	protected PuInteger m_Scroller[]; //controls the inspector
	
	protected Checkbox m_CBshowWeights; //shows the weight of a single vertex
	protected Checkbox m_CBmemSpeedup; //'true' if the Memory SpeedUp is used
	
	private int lastNumVertices = 0;
	
	/**
	 * Index 3 of m_TextFields, m_Labels, m_Scroller and both panel arrays holds the weights;
	 * indices 0 to 2 hold the x, y and z knot vectors.
	 */
	private final int INDEX_WEIGHTVECTOR = 3;
	
	/**
	 * Constructor
	 */
	public PgNurbsSolids_CP() {

		m_detail_x=new PuInteger("Detail_X",this);
		// Detail per axis ranges from 4 to 500 and starts at 10.
		m_detail_x.setDefBounds(4, 500, 1, 10);
		m_detail_x.setDefValue(10);
		m_detail_x.init();
		m_detail_y=new PuInteger("Detail_Y",this);
		m_detail_y.setDefBounds(4, 500, 1, 10);
		m_detail_y.setDefValue(10);
		m_detail_y.init();
		m_detail_z=new PuInteger("Detail_Z",this);
		m_detail_z.setDefBounds(4, 500, 1, 10);
		m_detail_z.setDefValue(10);
		m_detail_z.init();
		
		//Bundle over the two dimensional arrays [][]
		m_pLabelPanels = new Panel[4];
		m_pTextFieldPanels = new Panel[4];
		m_TextFields=new TextField[4][];
		m_Labels=new Label[4][];
		
		m_tOrder = new TextField[3];
		
		
				
		m_Scroller = new PuInteger[4];
		for(int i=0; i < m_Scroller.length; i++){
			m_Scroller[i] = new PuInteger(" ",this);
			// Bounds of 0 to 1 only last until setParent sets them from the real knot and vertex
			// counts.
			m_Scroller[i].setDefBounds(0,1,1,1);
			m_Scroller[i].setDefValue(0);
			m_Scroller[i].init();
		}
		
		for(int i=0; i < 3; i++){
			m_tOrder[i] = new TextField(4);
			m_tOrder[i].setText("2");
			m_tOrder[i].addActionListener(this);
		}		
		
		m_bAddColumn=new Button("Add Column");
		m_bAddColumn.addActionListener(this);
		m_bAddRow=new Button("Add Row");
		m_bAddRow.addActionListener(this);
		m_bAddLevel=new Button("Add Level");
		m_bAddLevel.addActionListener(this);
		m_bRemoveColumn=new Button("Remove Column");
		m_bRemoveColumn.addActionListener(this);
		m_bRemoveRow=new Button("Remove Row");
		m_bRemoveRow.addActionListener(this);
		m_bRemoveLevel=new Button("Remove Level");
		m_bRemoveLevel.addActionListener(this);

		m_CBshowWeights=new Checkbox("show Weights");
		m_CBshowWeights.addItemListener(this);
		m_CBshowWeights.setState(true);
		m_CBmemSpeedup=new Checkbox("Memory SpeedUp");
		m_CBmemSpeedup.addItemListener(this);
		m_CBmemSpeedup.setState(true);

		m_CBcloseVolume_X=new Checkbox("close X");
		m_CBcloseVolume_X.addItemListener(this);
		m_CBcloseVolume_X.setState(false);
		m_CBcloseVolume_Y=new Checkbox("close Y");
		m_CBcloseVolume_Y.addItemListener(this);
		m_CBcloseVolume_Y.setState(false);
		m_CBcloseVolume_Z=new Checkbox("close Z");
		m_CBcloseVolume_Z.addItemListener(this);
		m_CBcloseVolume_Z.setState(false);

		m_tNumVertices2=new TextField("",7);
		m_tNumVertices2.addActionListener(this);
		m_tNumVertices2.setEnabled(false);

		
		// init runs here only when this exact class is built; a subclass has to call init itself
		// once its own fields exist.
		if(getClass()==PgNurbsSolids_CP.class)
			init();
	}
	
	@Override
	public void init(){
		super.init();
		setInsetSize(4);
		setBorderType(1);

		//Parameters of the grid => order
		Panel pOrderPanel = new Panel(new GridLayout(2,3));
		pOrderPanel.add(new Label("Order X"));
		pOrderPanel.add(new Label("Order Y"));
		pOrderPanel.add(new Label("Order Z"));
		
		for(int i=0; i<3; i++)
			pOrderPanel.add(m_tOrder[i]);
		add(pOrderPanel);
		
		//adds the Buttons to the panel
		Panel pButtons = new Panel(new GridLayout(2,3));
		add(pButtons);		
		pButtons.add(m_bAddColumn);
		pButtons.add(m_bAddRow);
		pButtons.add(m_bAddLevel);
		pButtons.add(m_bRemoveColumn);
		pButtons.add(m_bRemoveRow);
		pButtons.add(m_bRemoveLevel);

		addLine(1);

		//adds the Checkboxes
		Panel pCheckboxes = new Panel(new GridLayout(1,2));
		add(pCheckboxes);
		pCheckboxes.add(m_CBshowWeights);
		pCheckboxes.add(m_CBmemSpeedup);

		//adds boxes to close the volume
		Panel pCheckboxes2 = new Panel(new GridLayout(1,3));
		add(pCheckboxes2);
		pCheckboxes2.add(m_CBcloseVolume_X);
		pCheckboxes2.add(m_CBcloseVolume_Y);
		pCheckboxes2.add(m_CBcloseVolume_Z);

		addLine(1);

		//weights panel
		Panel weightsPanel = new Panel(new GridLayout(4,1));
		add(weightsPanel);
		for(int i = 0; i < this.m_pTextFieldPanels.length; i++){
			m_pTextFieldPanels[i] = new Panel(new GridLayout(1,5));
			this.m_pLabelPanels[i] = new Panel(new GridLayout(1,5));
		}
		weightsPanel.add(new Label("Weights"));
		weightsPanel.add(this.m_pLabelPanels[3]);
		weightsPanel.add(this.m_pTextFieldPanels[3]);
		weightsPanel.add(m_Scroller[3].assureInspector("Info", "_IP"));

		addLine(1);

		//knots panel
		Panel knotsPanel = new Panel(new GridLayout(4,1));
		add(knotsPanel);

		knotsPanel.add(new Label("Knots (x-Axis)"));
		knotsPanel.add(this.m_pLabelPanels[0]);
		knotsPanel.add(m_pTextFieldPanels[0]);
		knotsPanel.add(m_Scroller[0].assureInspector("Info", "_IP"));

		addLine(1);

		Panel knotsPanel2 = new Panel(new GridLayout(4,1));
		add(knotsPanel2);

		knotsPanel2.add(new Label("Knots (y-Axis)"));
		knotsPanel2.add(this.m_pLabelPanels[1]);
		knotsPanel2.add(m_pTextFieldPanels[1]);
		knotsPanel2.add(m_Scroller[1].assureInspector("Info", "_IP"));
		
		Panel knotsPanel3 = new Panel(new GridLayout(4,1));
		add(knotsPanel3);

		knotsPanel3.add(new Label("Knots (z-Axis)"));
		knotsPanel3.add(this.m_pLabelPanels[2]);
		knotsPanel3.add(m_pTextFieldPanels[2]);
		knotsPanel3.add(m_Scroller[2].assureInspector("Info", "_IP"));
	
		
		//detail
		addLine(1);
		
		m_pDetail=new PsPanel(new GridLayout(3,1));
		add(m_pDetail);
		m_pDetail.add(m_detail_x.assureInspector("Info","_IP"));
		m_pDetail.add(m_detail_y.assureInspector("Info","_IP"));
		m_pDetail.add(m_detail_z.assureInspector("Info","_IP"));
		
		addLine(1);
		
	}
	
	/**
	 * Sets the parent of this object to the given parent
	 *
	 * @param parent - parent object
	 */
	@Override
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PgNurbsSolids; any other type fails with a ClassCastException.
		m_volume = (PgNurbsSolids) parent;
		m_controlVolume = m_volume.getControlVolume();
		// Knot vectors are initialized before their sizes are read below.
		m_volume.initKnotVector();
		
		// initialize the knot and weights bounds; each panel shows five knots/weights;
		//if there are less than five knots/weights, no scroller is necessary
		int n = m_controlVolume.getNumVertices();
		m_tNumVertices2.setText(""+n);
		// The largest offset is n-5, so the five-field window ends on the last entry. For example,
		// n=12 allows offsets 0 to 7, and offset 7 shows indices 7 to 11.
		m_Scroller[INDEX_WEIGHTVECTOR].setBounds(0, n>5?n-5:0);
		m_Scroller[INDEX_WEIGHTVECTOR].setDefBounds(0, n>5?n-5:0, 1, 1);
		m_Scroller[INDEX_WEIGHTVECTOR].init();

		for(int i=0; i<3; i++){
			n = m_volume.m_knotVector[i].getSize();
			m_Scroller[i].setBounds(0, n>5?n-5:0);
			m_Scroller[i].setDefBounds(0, n>5?n-5:0, 1, 1);
			m_Scroller[i].init();	
		}
		
		initPanels();
		// The volume's own inspector is appended below the control panels.
		add(m_volume.assureInspector("Info", "_IP"));
	}
	
	/**
	 * Initialize the panels that show the TextFields and labels.
	 */
	private void initPanels(){
		
		//delete all former entries
		for(int i = 0; i < this.m_pTextFieldPanels.length; i++){
			// Clearing first keeps repeated calls from stacking old fields and labels in the
			// panels.
			m_pTextFieldPanels[i].removeAll();
			m_pLabelPanels[i].removeAll();
		}

		//weight panels init
		int n = m_controlVolume.getNumVertices();
		// The window holds min(n, 5) fields. Below five entries the number of fields changes, so
		// the panels have to be rebuilt.
		m_TextFields[INDEX_WEIGHTVECTOR] = new TextField[n>5?5:n];
		m_Labels[INDEX_WEIGHTVECTOR] = new Label[m_TextFields[INDEX_WEIGHTVECTOR].length];

		for(int i = 0; i < m_TextFields[INDEX_WEIGHTVECTOR].length; i++){

			//displays the index of the weight
			m_Labels[INDEX_WEIGHTVECTOR][i] = new Label("["+Integer.toString(i)+"]");
			m_pLabelPanels[INDEX_WEIGHTVECTOR].add(m_Labels[INDEX_WEIGHTVECTOR][i]);

			//displays the value of the weight
			m_TextFields[INDEX_WEIGHTVECTOR][i] = new TextField(5);
			m_TextFields[INDEX_WEIGHTVECTOR][i].addActionListener(this);
			if(m_volume!=null)
				m_TextFields[INDEX_WEIGHTVECTOR][i].setText(""+m_volume.m_controlPointWeights.m_data[i]);
			m_pTextFieldPanels[INDEX_WEIGHTVECTOR].add(m_TextFields[INDEX_WEIGHTVECTOR][i]);
		}
		
		m_volume.initKnotVector();
		
		//knots panels init
		for(int i = 0; i < 3; i++){
			
			m_TextFields[i] = new TextField[(m_volume.m_knotVector[i].getSize() > 5)? 5 : m_volume.m_knotVector[i].getSize()];
			m_Labels[i] = new Label[m_TextFields[i].length];
			
			for(int j = 0; j < m_TextFields[i].length; j++){
				
				//Label shows the index of the "j"th knot of the respective axis
				m_Labels[i][j] = new Label("["+Integer.toString(j)+"]");
				m_pLabelPanels[i].add(m_Labels[i][j]);
			
				//TextField shows the "j"th knot of the respective axis
				m_TextFields[i][j] = new TextField(5);
				m_TextFields[i][j].addActionListener(this);
				if(m_volume!=null)
					m_TextFields[i][j].setText(""+m_volume.m_knotVector[i].getEntry(j));
				m_pTextFieldPanels[i].add(m_TextFields[i][j]);
			}			
		}
		
		for(int i = 0; i < m_pTextFieldPanels.length; i++){
			// Children were replaced, so each panel is laid out again.
			m_pTextFieldPanels[i].validate();
			m_pLabelPanels[i].validate();
		}

	}
	
	/**
	 * Action events
	 *  
	 * @param aEvent - event
	 */
	@Override
	public void actionPerformed(ActionEvent aEvent){
		
		Object source = aEvent.getSource();
		
		if(source == m_bRemoveColumn)
			m_volume.removeControlPointColumns();
		
		else if(source == m_bRemoveRow)
			m_volume.removeControlPointRows();
		
		else if(source == m_bAddColumn)
			m_volume.addControlPointColumns();
		
		else if(source == m_bAddRow)
			m_volume.addControlPointRows();
		
		else if(source == m_bAddLevel)
			m_volume.addControlPointLevel();
		
		else if(source == m_bRemoveLevel)
			m_volume.removeControlPointLevel();
		
		else if(source == m_tOrder[0]){
			int aNumber=0;
			try{ //a parseable integer number is required
				aNumber= Integer.parseInt(m_tOrder[0].getText());
				m_volume.setOrder(aNumber,0);
			} catch (NumberFormatException aException) { //otherwise return an error message
				// Only a parse failure is caught; a parsed integer reaches setOrder unchanged.
				PsDebug.warning("Only integer numbers between 2 and 6 are allowed");
			}
		}
		
		else if(source == m_tOrder[1]){
			int aNumber=0;
			try{ //a parseable integer number is required
				aNumber= Integer.parseInt(m_tOrder[1].getText());
				m_volume.setOrder(aNumber,1);
			} catch (NumberFormatException aException) { //otherwise return an error message
				PsDebug.warning("Only integer numbers between 2 and 6 are allowed");
			}
		}
		
		else if(source == m_tOrder[2]){
			int aNumber=0;
			try{ //a parseable integer number is required
				aNumber= Integer.parseInt(m_tOrder[2].getText());
				m_volume.setOrder(aNumber,2);
			} catch (NumberFormatException aException) { //otherwise return an error message
				PsDebug.warning("Only integer numbers between 2 and 6 are allowed.");
			}
		}

		else{
			// Text fields are searched only when the source is no button or order field.
			for(int j=0; j<this.m_TextFields[3].length; j++)
				if(source==this.m_TextFields[3][j]){
					getWeightValues();
					break;
				}
			// break leaves only the inner loop; getKnotValues reads all three axes in one call
			// anyway.
			for(int i=0; i<3; i++)
				for(int j=0; j<this.m_TextFields[i].length; j++)
					if(source==this.m_TextFields[i][j]){
						getKnotValues();
						break;
					}				
		}

		// Runs after every action, so cached base functions match the changed geometry whenever
		// the speedup is on.
		if(m_volume.m_bMemSpeedUp)
			m_volume.calcBaseFunctions();
		showWeights(isShowingWeights());
		m_controlVolume.update(m_controlVolume);
	}
	
	/**
	 * Updates this panel according to the changes made
	 *
	 * @param event - event
	 * @return true, if the event was handled
	 */
	@Override
	public boolean update(Object event) {
		if(event == this.m_detail_x){
			m_volume.setDetail(m_detail_x.getValue(),m_detail_y.getValue(),m_detail_z.getValue());
			return true;
		} else if(event == this.m_detail_y){
			m_volume.setDetail(m_detail_x.getValue(),m_detail_y.getValue(),m_detail_z.getValue());
			return true;
		}else if(event == this.m_detail_z){
			m_volume.setDetail(m_detail_x.getValue(),m_detail_y.getValue(),m_detail_z.getValue());
			return true;
		}else if(event == m_volume){
			// Panels are refreshed only when the point count changes. When the field count itself
			// changes, they are rebuilt; otherwise the window keeps its width and only its text is
			// refreshed.
			if(m_volume.getNumControlPoints()!=lastNumVertices){
				if(m_volume.getNumControlPoints()<=5 || panelSizesChanged())
					initPanels();
				else{
					setWeights();
					setKnots();
				}
				for(int i=0; i<3; i++)
					this.m_Scroller[i].setDefBounds(0,
					this.m_volume.m_knotVector[i].getSize()>5?this.m_volume.m_knotVector[i].getSize()-5:0,1,1);
				m_Scroller[INDEX_WEIGHTVECTOR].setDefBounds(0, m_controlVolume.getNumVertices()>5?m_controlVolume.getNumVertices()-5:0, 1, 1);
				for(int i=0; i<this.m_Scroller.length; i++)
					this.m_Scroller[i].init();
				m_tNumVertices2.setText(""+m_controlVolume.getNumVertices());
			}
			// Starts at 0, so the first update from a volume with points always refreshes the
			// panels.
			lastNumVertices = m_volume.getNumControlPoints();
			showWeights(isShowingWeights());
			return true;
			}else if(event == this.m_Scroller[INDEX_WEIGHTVECTOR]){
				setWeights();
				return true;
				}else if(event == this.m_Scroller[0]){
					setKnots();
					return true;
					}else if(event == this.m_Scroller[1]){
						setKnots();
						return true;
						}else if(event == this.m_Scroller[2]){
							setKnots();
							return true;
							}
		return super.update(event);
	}
	
	/**
	 * Returns whether the number of shown fields differs from min(size, 5) for any vector
	 */
	private boolean panelSizesChanged(){
		int n = m_controlVolume.getNumVertices();
		if(m_TextFields[INDEX_WEIGHTVECTOR].length != (n>5?5:n))
			return true;
		for(int i=0; i<3; i++){
			int k = m_volume.m_knotVector[i].getSize();
			if(m_TextFields[i].length != (k>5?5:k))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns whether the weights are displayed
	 * 
	 * @return true, if the weights are displayed
	 */
	public boolean isShowingWeights(){
		return m_CBshowWeights.getState();
	}
	
	
	/**
	 * Event caught if one of the checkboxes is changed
	 *  
	 * @param aEvent - event
	 */
	@Override
	public void itemStateChanged(ItemEvent aEvent){
		Object source = aEvent.getSource();
		if(source == m_CBshowWeights){
			showWeights(isShowingWeights());
			m_controlVolume.update(m_controlVolume);
		}else if(source==m_CBmemSpeedup){
			m_volume.m_bMemSpeedUp = m_CBmemSpeedup.getState();
			if(m_volume.m_bMemSpeedUp)
				m_volume.calcBaseFunctions();
		}else if(source==m_CBcloseVolume_X){
			// Flips the volume's flag rather than copying the checkbox state.
			m_volume.setClosedX(!m_volume.isClosedX());
		}else if(source==m_CBcloseVolume_Y){
			m_volume.setClosedY(!m_volume.isClosedY());
		}else if(source==m_CBcloseVolume_Z){
			m_volume.setClosedZ(!m_volume.isClosedZ());
		}
		// Any checkbox change recomputes base functions while the speedup is on, so switching it
		// on computes them here a second time.
		if(m_volume.isUsingMemSpeedup()){
			m_volume.calcBaseFunctions();
		}
		showWeights(isShowingWeights());
		// Scroller bounds are adjusted before setKnots reads the offsets.
		updateSlider();
		setKnots();
		
		m_controlVolume.update(m_controlVolume);
		m_volume.update(m_volume);
	}

	/**
	 * Displays the weights of the control points
	 * @param isShowingWeights
	 */
	protected void showWeights(boolean isShowingWeights){
		// Reads the checkbox directly. Each vertex is named either "[i] weight", for example "[3]
		// 1.0", or just its index.
		if(isShowingWeights()){
			for(int i=0;i<m_controlVolume.getNumVertices();i++)
				m_controlVolume.getVertex(i).setName("["+i+"] "+m_volume.m_controlPointWeights.m_data[i]);
		} else {
			for(int i=0;i<m_controlVolume.getNumVertices();i++)
				m_controlVolume.getVertex(i).setName(""+i);
		}
	}
	
	/**
	 * Sets the weights in the proper TextField
	 */
	private void setWeights(){
		int offset = m_Scroller[INDEX_WEIGHTVECTOR].getValue();
		// With fewer than five vertices n-5 is negative, so every offset returns here. For
		// example, n=4 gives -1, and offset 0 is greater than that, so the fields stay unchanged.
		if(offset>m_controlVolume.getNumVertices()-5 || offset<0) //assure that there is a suitable offset
			return;

		for(int i = 0; i < m_TextFields[INDEX_WEIGHTVECTOR].length; i++){
			m_Labels[INDEX_WEIGHTVECTOR][i].setText("["+Integer.toString(i+offset)+"]");
			m_TextFields[INDEX_WEIGHTVECTOR][i].setText(""+m_volume.m_controlPointWeights.m_data[i+offset]);
		}
		m_Scroller[INDEX_WEIGHTVECTOR].setValue(offset);
	}
	
	/**
	 * Sets the knots in the proper TextField
	 */
	private void setKnots(){
		for(int i=0; i<3; i++){
			int offset = m_Scroller[i].getValue();
			// An axis whose offset is out of range is skipped; the remaining axes are still
			// refreshed.
			if(offset>m_volume.m_knotVector[i].getSize()-m_TextFields[i].length || offset<0) //assure that there is a suitable offset
				continue;

			for(int j = 0; j < m_TextFields[i].length; j++){
				m_Labels[i][j].setText("["+Integer.toString(j+offset)+"]");
				m_TextFields[i][j].setText(""+m_volume.m_knotVector[i].getEntry(j+offset));
			}
			m_Scroller[i].setValue(offset);
		}	
	}
	
	/**
	 * Reads the values of the TextFields shown for the weights and stores
	 * them in m_controlPointWeights.m_data
	 */
	private void getWeightValues(){
		int offset = m_Scroller[INDEX_WEIGHTVECTOR].getValue();
		if(offset>m_controlVolume.getNumVertices()-5 || offset<0) //assure that there is a suitable offset
			return;
		// A parse error stops at the failing field; weights from earlier fields are already
		// stored.
		try{
			for(int i = 0; i<m_TextFields[INDEX_WEIGHTVECTOR].length; i++){
				double tmpDouble = PuDouble.parseDouble(m_TextFields[INDEX_WEIGHTVECTOR][i].getText());
				m_volume.m_controlPointWeights.m_data[i+offset] = tmpDouble;
			}
		}catch (NumberFormatException aException){PsDebug.warning("Wrong number format.");}
		
		m_controlVolume.update(m_controlVolume);
		setWeights();
	}
	
	/**
	 * Reads the values of the TextFields shown for the knots and stores
	 * them in the knot vectors
	 */
	private void getKnotValues(){
		try{
			for(int i=0; i<3; i++){
				int offset = m_Scroller[i].getValue();
				// An axis with an unsuitable offset is skipped. A parse error leaves the earlier
				// axes' knots stored.
				if(offset>m_volume.m_knotVector[i].getSize()-m_TextFields[i].length || offset<0) //assure that there is a suitable offset
					continue;
				for(int j=0; j<m_TextFields[i].length;j++){
					double tmpDouble = PuDouble.parseDouble(m_TextFields[i][j].getText());
					m_volume.m_knotVector[i].setEntry(j+offset, tmpDouble);
				}
			}
		}catch (NumberFormatException aException){PsDebug.warning("Wrong number format.");}
		
		m_controlVolume.update(m_controlVolume);
		setKnots();
	}
	
	/**
	 * Adjusts the scroller bounds to the current knot vectors and weights
	 * and keeps their values within the new bounds
	 */
	private void updateSlider(){
		// Keeps each scroller's position across init so the window stays where it was, clamped to
		// the new bounds.
		int[] tmp = new int[m_Scroller.length];
		for (int i = 0; i < 3; i++) {
			m_Scroller[i]
					.setDefBounds(
							0,
							m_volume.getKnotVector()[i].getSize() >= 5 ? m_volume
									.getKnotVector()[i].getSize() - 5 : 0, 1, 1);
			tmp[i] = m_Scroller[i].getValue();
		}
		m_Scroller[INDEX_WEIGHTVECTOR]
				.setDefBounds(0, m_controlVolume.getNumVertices() >= 5 ? m_controlVolume.getNumVertices() - 5 : 0, 1, 1);
		tmp[INDEX_WEIGHTVECTOR] = m_Scroller[INDEX_WEIGHTVECTOR].getValue();
			
		// tmp.length - 1 covers only the three knot axes; the weights are clamped separately. For
		// example, a vector shrinking from 12 to 8 entries with offset 6 is clamped to 3.
		for (int i = 0; i < tmp.length - 1; i++) {
			if (m_volume.getKnotVector()[i].getSize() > 5
					&& tmp[i] > m_volume.getKnotVector()[i].getSize() - 5)
				tmp[i] = m_volume.getKnotVector()[i].getSize() - 5;
		}
		// Clamped against the weight vector's size, while the bound above uses the control
		// volume's vertex count.
		if(m_volume.getControlWeights().getSize()>5 && tmp[INDEX_WEIGHTVECTOR]>m_volume.getControlWeights().getSize()-5)
			tmp[INDEX_WEIGHTVECTOR] = m_volume.getControlWeights().getSize()-5;
	
		for (int i = 0; i < m_Scroller.length; i++) {
			// init comes before setValue so the saved, clamped position is the value that remains.
			m_Scroller[i].init();
			m_Scroller[i].setValue(tmp[i]);
		}			
	}
}
