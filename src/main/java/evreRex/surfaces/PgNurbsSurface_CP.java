package evreRex.surfaces;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsTabPanel;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvDisplay;

/** Control panel of PgNurbsSurface.
 *
 */
public class PgNurbsSurface_CP extends PsPanel implements ActionListener, PsUpdateIf, ItemListener{
	
	private static final long serialVersionUID = -7704456219244121693L;
	
	// the surface
	protected PgNurbsSurface m_surface;
	
	//the control surface
	protected PgElementSet m_controlSurface;
		
	// the surface showing a base function
	protected PgElementSet m_baseSurface;
	
	// the name of  the NurbSurface
	protected TextField m_tName;
	
	// the display 
	protected PvDisplay m_display;
	
	// number of vertices on the control surface
	protected TextField m_tNumVertices2;
	
	// textfield for the order
	protected TextField m_tOrder;
	
	// the textfields for knots and weights = [X_knots, Y_knots, weights]
	protected TextField[][] m_TextFields;
	
	// the labels for the textfields
	protected Label[][] m_Labels;
	
	// tabs to structure the menu 
	protected PsTabPanel m_tabs;
	
	// detail panel
	protected PsPanel m_pDetail;
	// WEIGHTS, KNOTS
	protected PsPanel[] m_pTextFieldPanels;
	protected PsPanel[] m_pLabelPanels;
	
	// add_row
	protected Button m_bAddRow;
	
	// add_column
	protected Button m_bAddColumn;
	
	// remove_row
	protected Button m_bRemoveRow;
	
	// remove_column
	protected Button m_bRemoveColumn;
	
	// button for showing base function 
	protected Button m_showBaseFunction;
	
	// button for showing surface normals
	protected Button m_showSurfaceNormals;
	
	// detail of the whole surface in X and Y direction
	protected PuInteger m_detail_x;
	protected PuInteger m_detail_y;
	
	// scroller = sliders 
	// index=0 => scroll in X direction
	// index=1 => scroll in Y direction
	// index=2 => scroll in weight direction
	protected PuInteger[] m_Scroller;
	
	// checkbox for showing weights
	protected Checkbox m_CBshowWeights;
	
	// checkbox for memspeedup
	protected Checkbox m_CBmemSpeedup;
	
	// check box for closed surfaces in X and Y direction
	protected Checkbox m_bCloseSurface_X;
	protected Checkbox m_bCloseSurface_Y;
	
	// automatic update of base function
	protected Checkbox m_CBshowBF;
	
	// showing of derivatives and normals
	protected Checkbox m_CBshowDerivX;
	protected Checkbox m_CBshowDerivY;
	protected Checkbox m_CBshowDerivXX;
	protected Checkbox m_CBshowDerivXY;
	protected Checkbox m_CBshowDerivYY;
	protected Checkbox m_CBshowSurfaceNormals;

	// true, if the base function is recalculated automatically
	private boolean isUpdateingBF;
	
	// last number of vertices
	private int lastNumVertices;
	
	/** Index for weight vector within text fields and labels
	 */
	private final int INDEX_WEIGHTVECTOR = 2;
	
	/** Constructor.
	*/
	public PgNurbsSurface_CP() {
		lastNumVertices = 0;
		
		m_display = new PvDisplay();
		m_display.setVisible(true);
		m_display.showAxes(true);
		
		// the base function surface
		m_baseSurface = new PgElementSet(3);
		m_baseSurface.showVertices(false);
		m_baseSurface.showElements(true);
		m_baseSurface.showEdges(true);
		m_display.addGeometry(m_baseSurface);
		m_display.selectGeometry(m_baseSurface);
		m_display.setBackgroundColor(new Color(255, 255, 255));
		
		// detail for the whole surface
		m_detail_x = new PuInteger("Detail_X", this);
		// The detail ranges from 4 to 500 with 10 as default, in both directions.
		m_detail_x.setDefBounds(4, 500, 1, 10);
		m_detail_x.setDefValue(10);
		m_detail_x.init();
		m_detail_y = new PuInteger("Detail_Y", this);
		m_detail_y.setDefBounds(4, 500, 1, 10);
		m_detail_y.setDefValue(10);
		m_detail_y.init();
		
		// knots X, knots Y, weights
		m_pLabelPanels = new PsPanel[3];
		m_pTextFieldPanels = new PsPanel[3];

		m_TextFields = new TextField[3][];
		m_Labels = new Label[3][];

		m_Scroller = new PuInteger[3];
		for (int i=0; i<m_Scroller.length; i++) {
			m_Scroller[i] = new PuInteger(" ", this);
			// A placeholder range of 0..1 is used until setParent sets the bounds from the
			// surface.
			m_Scroller[i].setDefBounds(0, 1, 1, 1);
			m_Scroller[i].setDefValue(0);
			m_Scroller[i].init();			
		}
		
		// input for the order
		m_tOrder = new TextField(4);
		// The order field starts at 2.
		m_tOrder.setText("2");
		m_tOrder.addActionListener(this);
		
		// button for adding columns of control points
		m_bAddColumn = new Button("add column");
		m_bAddColumn.addActionListener(this);
		
		// button for adding rows of control points
		m_bAddRow = new Button("add row");
		m_bAddRow.addActionListener(this);
		
		// button for removing columns of control points
		m_bRemoveColumn = new Button("remove column");
		m_bRemoveColumn.addActionListener(this);
		
		// button for removing rows of control points
		m_bRemoveRow = new Button("remove row");
		m_bRemoveRow.addActionListener(this);
		
		// button for showing base function to marked control point
		m_showBaseFunction = new Button("show base surface for first marked vertex");
		m_showBaseFunction.addActionListener(this);
		
		// checkbox for showing weights   
		m_CBshowWeights = new Checkbox("show weights");
		m_CBshowWeights.addItemListener(this);
		m_CBshowWeights.setState(true);
		
		// set state for memory speed up 
		m_CBmemSpeedup = new Checkbox("memory speed up");
		m_CBmemSpeedup.addItemListener(this);
		m_CBmemSpeedup.setState(true);
		
		// checkbox for automatic calculation of basefunction
		m_CBshowBF = new Checkbox("auto updates");
		m_CBshowBF.addItemListener(this);
		m_CBshowBF.setState(false);
		
		// checkbox for closed surface in x direction
		m_bCloseSurface_X = new Checkbox("close surface X");
		m_bCloseSurface_X.addItemListener(this);
		m_bCloseSurface_X.setState(false);
		
		// checkbox for closed surface in y direction
		m_bCloseSurface_Y = new Checkbox("close surface Y");
		m_bCloseSurface_Y.addItemListener(this);
		m_bCloseSurface_Y.setState(false);
		
		// checkbox for showing the partial derivatives in X direction on the surface
		m_CBshowDerivX = new Checkbox("show DerivX");
		m_CBshowDerivX.addItemListener(this);
		m_CBshowDerivX.setState(false);
		
		// checkbox for showing the partial derivatives in Y direction on the surface
		m_CBshowDerivY = new Checkbox("show DerivY");
		m_CBshowDerivY.addItemListener(this);
		m_CBshowDerivY.setState(false);
		
		// checkbox for showing the cross derivative in XY direction on the surface
		m_CBshowDerivXY = new Checkbox("show DerivXY");
		m_CBshowDerivXY.addItemListener(this);
		m_CBshowDerivXY.setState(false);
		
		// checkbox for showing the second derivative in XX direction on the surface
		m_CBshowDerivXX = new Checkbox("show DerivXX");
		m_CBshowDerivXX.addItemListener(this);
		m_CBshowDerivXX.setState(false);
		
		// checkbox for showing the second derivative in YY direction on the surface
		m_CBshowDerivYY = new Checkbox("show DerivYY");
		m_CBshowDerivYY.addItemListener(this);
		m_CBshowDerivYY.setState(false);
		
		// checkbox for showing the surface normals on the surface
		m_CBshowSurfaceNormals = new Checkbox("show Normals");
		m_CBshowSurfaceNormals.addItemListener(this);
		m_CBshowSurfaceNormals.setState(false);
		
		// at the beginning, autoupdate of base function is off
		isUpdateingBF = false;
		
		// number of vertices2
		m_tNumVertices2 = new TextField("", 7);
		m_tNumVertices2.addActionListener(this);
		// The vertex count is shown here but cannot be edited.
		m_tNumVertices2.setEnabled(false);
		
		// tabs on top of panel
		m_tabs = new PsTabPanel();
		// init only once 
		if(this.getClass() == PgNurbsSurface_CP.class)init();
	}
	
	
	/** Initialize GUI.
	 */
	public void init() {
		// The constructor calls init only for this exact class, so a subclass runs it after its
		// own construction and the tabs are added once.
		super.init();
		
		// 2 tabs only
		PsPanel basePanel = new PsPanel();
		PsPanel extendPanel = new PsPanel();
		// add tabs to panel
		add(m_tabs);
		m_tabs.addPanel("base config", basePanel);
		m_tabs.addPanel("show basefunctions", extendPanel);
		basePanel.setInsetSize(4);
		basePanel.setBorderType(1);
		extendPanel.setInsetSize(4);
		extendPanel.setBorderType(1);
		
			// FIRST TAB
			// BASE config
			
			// order
			PsPanel pOrderPanel = new PsPanel(new FlowLayout());
			pOrderPanel.add(new Label("enter a new order"));
			pOrderPanel.add(m_tOrder);
			basePanel.add(pOrderPanel);
			
			// buttons for adding and remove colums & rows
			PsPanel pButtons = new PsPanel(new GridLayout(2,2));
			basePanel.add(pButtons);
			pButtons.add(m_bAddColumn);
			pButtons.add(m_bAddRow);
			pButtons.add(m_bRemoveColumn);
			pButtons.add(m_bRemoveRow);
			basePanel.addLine(1);
			
			// checkboxes
			PsPanel pCheckboxes = new PsPanel(new GridLayout(2,2));
			basePanel.add(pCheckboxes);
			pCheckboxes.add(m_bCloseSurface_X);
			pCheckboxes.add(m_bCloseSurface_Y);
			pCheckboxes.add(m_CBshowWeights);
			pCheckboxes.add(m_CBmemSpeedup);
			basePanel.addLine(1);
	
			// checkboxes for showing surface normals and derivatives
			PsPanel pCheckBoxesDerivs = new PsPanel(new GridLayout(1,3));
			basePanel.add(pCheckBoxesDerivs);
			pCheckBoxesDerivs.add(m_CBshowDerivX);
			pCheckBoxesDerivs.add(m_CBshowDerivY);
			pCheckBoxesDerivs.add(m_CBshowSurfaceNormals);
			basePanel.addLine(1);
			
			// List for weights
			PsPanel weightsPanel = new PsPanel(new GridLayout(4,1));
			basePanel.add(weightsPanel);

			// panels for knots and weights
			for (int i=0; i<m_pTextFieldPanels.length; i++) {
				m_pTextFieldPanels[i] = new PsPanel(new GridLayout(1,5));
				m_pLabelPanels[i] = new PsPanel(new GridLayout(1,5));
			}

			// weights
			// added, before the knots
			weightsPanel.add( new Label("weights"));
			// Index 2 is the weight vector, placed above both knot panels.
			weightsPanel.add(m_pLabelPanels[INDEX_WEIGHTVECTOR]);
			weightsPanel.add(m_pTextFieldPanels[INDEX_WEIGHTVECTOR]);
			weightsPanel.add(m_Scroller[INDEX_WEIGHTVECTOR].assureInspector("Info", "_IP"));
			basePanel.addLine(1);
	
			// knots X-direction
			PsPanel knotsPanel = new PsPanel(new GridLayout(4,1));
			basePanel.add(knotsPanel);
			knotsPanel.add(new Label("knots (x-axis)"));
			knotsPanel.add(m_pLabelPanels[0]);
			knotsPanel.add(m_pTextFieldPanels[0]);
			knotsPanel.add(m_Scroller[0].assureInspector("Info", "_IP"));
			basePanel.addLine(1);

			// knots Y-direction
			PsPanel knotsPanel2 = new PsPanel(new GridLayout(4,1));
			basePanel.add(knotsPanel2);
			knotsPanel2.add(new Label("knots (y-axis)"));
			knotsPanel2.add(m_pLabelPanels[1]);
			knotsPanel2.add(m_pTextFieldPanels[1]);
			knotsPanel2.add(m_Scroller[1].assureInspector("Info", "_IP"));
			basePanel.addLine(1);
			
			// detailpanel
			m_pDetail = new PsPanel(new GridLayout(2,1));
			basePanel.add(m_pDetail);
			m_pDetail.add(m_detail_x.assureInspector("Info", "_IP"));
			m_pDetail.add(m_detail_y.assureInspector("Info", "_IP"));
				
			// SECOND TAB
			// show the basefunctions
			PsPanel dispPanel = new PsPanel();
			dispPanel.setInsetSize(4);
			dispPanel.add(m_showBaseFunction);
			dispPanel.addLine(1);
			dispPanel.add(m_display);
			dispPanel.addLine(1);
			dispPanel.add(m_CBshowBF);
			extendPanel.add(dispPanel);
			
	}
	
	
	/** Set associated parent object.
	*/
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_surface = (PgNurbsSurface)parent;
		// The parent must be a PgNurbsSurface. The knot vectors are initialised before their sizes
		// set the scroller bounds below.
		m_controlSurface = m_surface.getControlSurface();
		m_surface.initKnotVector();
		
		// vertices
		int n = m_controlSurface.getNumVertices();
		m_tNumVertices2.setText(""+n);
		// Five fields are visible at a time, so the largest offset is n-5, e.g. 12 weights allow
		// offsets 0..7. With five or fewer the scroller stays at 0.
		m_Scroller[INDEX_WEIGHTVECTOR].setBounds(0, (n>5)?(n-5):0);
		m_Scroller[INDEX_WEIGHTVECTOR].setDefBounds(0, (n>5)?(n-5):0,1,1);
		m_Scroller[INDEX_WEIGHTVECTOR].init();
		// knots
		for (int i=0; i<2; i++) {
			n = m_surface.getKnotVector()[i].getSize();
			m_Scroller[i].setBounds(0, (n>5)?(n-5):0);
			m_Scroller[i].setDefBounds(0, (n>5)?(n-5):0,1,1);
			m_Scroller[i].init();			
		}
		
		initPanels();
		
		// info_inspector
		add(m_surface.assureInspector("Info","_IP"));
	}
	
	
	/** Built knot and weight panels, according to
	 * the textfields should be displayed (scroller =5).
	 */
	private void initPanels() {
		for (int i=0; i<m_pTextFieldPanels.length; i++) {
			m_pTextFieldPanels[i].removeAll();
			m_pLabelPanels[i].removeAll();
		}
		// weights
		int raws = m_surface.getNumControlRows();
		int columns = m_surface.getNumControlColumns();
		int n =  raws * columns;

		// number of weight fields
		m_TextFields[INDEX_WEIGHTVECTOR] = new TextField[(n>5)?5:n];
		m_Labels[INDEX_WEIGHTVECTOR] = new Label[m_TextFields[INDEX_WEIGHTVECTOR].length];	
		for (int i=0; i<m_TextFields[INDEX_WEIGHTVECTOR].length; i++) {
			// add label
			m_Labels[INDEX_WEIGHTVECTOR][i] = new Label("["+Integer.toString(i)+"]");
			m_pLabelPanels[INDEX_WEIGHTVECTOR].add(m_Labels[INDEX_WEIGHTVECTOR][i]);
			// add textfield
			m_TextFields[INDEX_WEIGHTVECTOR][i] = new TextField(5);
			m_TextFields[INDEX_WEIGHTVECTOR][i].addActionListener(this);
			// set text
			if(m_surface!=null)
				m_TextFields[2][i].setText(""+m_surface.getControlWeights().m_data[i]);
			m_pTextFieldPanels[INDEX_WEIGHTVECTOR].add(
					m_TextFields[INDEX_WEIGHTVECTOR][i]);
		}
		// The knot vectors are initialised again because their sizes decide how many knot fields
		// are built.
		m_surface.initKnotVector();
		// knots
		for (int i=0; i < 2; i++) {
			// at most 5 textfields in a row
			// number of knot fields
			m_TextFields[i] = new TextField[
			    (m_surface.getKnotVector()[i].getSize()>5)?5:m_surface.getKnotVector()[i].getSize()];
			m_Labels[i] = new Label[m_TextFields[i].length];
			for (int j=0; j<m_TextFields[i].length; j++) {
				// add label
				m_Labels[i][j] = new Label("["+Integer.toString(j)+"]");
				m_pLabelPanels[i].add(m_Labels[i][j]);
				// add textfield
				m_TextFields[i][j] = new TextField(5);
				m_TextFields[i][j].addActionListener(this);
				// set text
				if(m_surface!=null)
					m_TextFields[i][j].setText(""+m_surface.getKnotVector()[i].getEntry(j));
				m_pTextFieldPanels[i].add(m_TextFields[i][j]);
			}
		}

		for (int i=0; i<m_pTextFieldPanels.length; i++) {
			m_pTextFieldPanels[i].validate();
			m_pLabelPanels[i].validate();
		}
		
	}

	
	/** Action Listener for buttons, adding and removing rows 
	 * and columns of control point, showing BaseSurface.
	 */
	public void actionPerformed(ActionEvent aEvent) {
		Object source = aEvent.getSource();
		
		// remove a column of control points
		if (source == m_bRemoveColumn)
			m_surface.removeControlPointColumn();
		// remove a row of control points
		else if(source == m_bRemoveRow)
			m_surface.removeControlPointRow();
		// add a column of control points
		else if (source == m_bAddColumn)
			m_surface.addControlPointColumn();
		// add a row of control points
		else if (source == m_bAddRow)
			m_surface.addControlPointRow();
		else if (source == m_showBaseFunction)
			showBaseFunctions();
		else if (source == m_tOrder) {
			// get the order from the textfield and compute the new surface
			int aNumber = 0;
			// updateSlider runs before setKnots and setWeights, so the offsets are clamped to the
			// knot sizes after setOrder before the fields are read from them. Only non-integer
			// text reaches the catch.
			try {
			aNumber = Integer.parseInt(m_tOrder.getText());
			m_surface.setOrder(aNumber);
			updateSlider();
			setKnots();
			setWeights();
			if(isUpdateingBF)
				showBaseFunctions();
			}
			catch (NumberFormatException aException) {
				PsDebug.warning("Only integer numbers between 2 and 6" +
						" (inclusive) are allowed.");
			}	
		}
		// a textfield for the weight has been changed
		else {
			// The break leaves only the weight loop. The knot loop still runs but cannot match a
			// weight field.
			for(int j=0; j<m_TextFields[INDEX_WEIGHTVECTOR].length; j++)
				if(source == m_TextFields[INDEX_WEIGHTVECTOR][j]){
					getWeightValues();
					if(isUpdateingBF)
						showBaseFunctions();
					break;
				}
			// a textfield for knot has been changed
			for(int i=0; i < 2; i++){
				for(int j=0; j<m_TextFields[i].length; j++)
					if(source == m_TextFields[i][j]){
						getKnotValues();
						if(isUpdateingBF)
							showBaseFunctions();
						break;
					}
			}
		}
		
		// With memory speed up the base functions are kept precomputed, so they are recalculated
		// after every change made from this panel.
		if (m_surface.isUsingMemSpeedup()) {
			m_surface.calcBaseFunctions();
		}		

		showWeights(isShowingWeights());			
		m_controlSurface.update(m_controlSurface);
	}
	
	/** Initialize Elements of baseSurface.
	 */
	public void initBaseSurfaceElements()
	{
		int detX = m_surface.getDetailX();
		int detY = m_surface.getDetailY();	
		// Each grid cell of detX by detY sample points gives one quad, e.g. 10 by 10 gives 81
		// elements.
		m_baseSurface.setNumElements((detX-1) * (detY-1));
		// [i*(detY-1)+j] = index of Element in xy-raster
		PiVector[] elements = m_baseSurface.getElements();
		for(int i = 0;i<detX-1;i++)
		{
			// Vertex (i,j) has index j+i*detY, so each quad joins (i,j), (i+1,j), (i+1,j+1) and
			// (i,j+1).
			for(int j = 0; j<detY-1;j++)
			{
				// set array of PiVector
				elements[i*(detY-1)+j] = new
					PiVector(  j+i*detY,			// upper left
							j+(i+1)*detY,		// lower left
							j+(i+1)*detY+1,  	// lower right
							j+i*detY+1			// upper right
				);
			}	
		}
	}
	
	
	/** update from higher instance
	 * @return true, if i need to update the other
	 */
	public boolean update(Object event){
		// detail for surface in X direction
		if (event == m_detail_x) {
			// Both details are always passed together, since setDetail takes the pair.
			m_surface.setDetail(m_detail_x.getValue(), m_detail_y.getValue());
			return true;
			
		}
		// detail for surface in Y direction
		if (event == m_detail_y) {
			m_surface.setDetail(m_detail_x.getValue(), m_detail_y.getValue());
			return true;
			
		}
		
		// The field arrays are sized min(5, count) only in initPanels. When both control
		// dimensions are at least 5, the existing five fields are reused and only their texts are
		// refreshed. Otherwise the panels are rebuilt.
		if(event == m_surface){
			// create new panel, if number of vertices have changed:	
			if(m_surface.getNumControlPoints() != lastNumVertices)
			{
				// reset the textfields for knots and weights
				if( (m_surface.getNumControlColumns()>=5) && (m_surface.getNumControlRows()>=5))
				{
					setWeights();
					setKnots();
				}
				else	// if there are less than 5 columns or rows
					initPanels();				
				updateSlider();
				m_tNumVertices2.setText(""+m_controlSurface.getNumVertices());
			}
			// The count is stored after the comparison, so the next surface event rebuilds only on
			// a real change.
			lastNumVertices = m_surface.getNumControlPoints();
			showWeights(isShowingWeights());
			return true;
		}
		// Moving a scroller only relabels and refills the existing fields. No fields are created.
		if(event == m_Scroller[INDEX_WEIGHTVECTOR]){
			setWeights();
			return true;
		}
		if(event == m_Scroller[0])
		{
			setKnots();
			return true;
		}
		if(event == m_Scroller[1])
		{
			setKnots();
			return true;
		}
		// Events not handled here go to the superclass.
		return super.update(event);
	}
	
	
	/** Checks if the weights are displayed.
	 */
	public boolean isShowingWeights() {
		return m_CBshowWeights.getState();
	}
	
	
	/** Change State of the controlSurface after
	 * clicking on a checkbox. 
	 */
	 public void itemStateChanged(ItemEvent aEvent) {
		 Object source = aEvent.getSource();

		 if (source == m_CBshowWeights) {
			 showWeights(isShowingWeights());
			 m_controlSurface.update(m_controlSurface);
		 }
		 // have you clicked in the checkbox to use the 
		 // mem speedup?
		 else if (source == m_CBmemSpeedup) {
			 m_surface.useMemSpeedup(m_CBmemSpeedup.getState());
		 }
		// show the basefunction, when something has been changed
		else if (source == m_CBshowBF) {
			isUpdateingBF = m_CBshowBF.getState();
		}
		else if (source == m_bCloseSurface_X) {
			// The surface's own flag is flipped on each click instead of copying the checkbox
			// state. Both start false.
			m_surface.setClosedX(!m_surface.isClosedX());
		}
		else if (source == m_bCloseSurface_Y) {
			// The surface's own flag is flipped on each click instead of copying the checkbox
			// state, as for X.
			m_surface.setClosedY(!m_surface.isClosedY());
		}
		// checkbox for the surface derivatives in x direction
		else if(source == m_CBshowDerivX){
			m_surface.switchEvalDerivatives(0,-1,m_CBshowDerivX.getState());
		}
		// checkbox for the surface derivatives in y direction
		else if(source == m_CBshowDerivY){
			m_surface.switchEvalDerivatives(1,-1,m_CBshowDerivY.getState());
		}
		// checkbox for showing the surface normals
		else if(source == m_CBshowSurfaceNormals){
			m_surface.switchEvalNormals(m_CBshowSurfaceNormals.getState());
		}
		 
		 // recalculate base functions
		 if(m_surface.isUsingMemSpeedup())
			 m_surface.calcBaseFunctions();
		 
		 // Vector fields stay visible while any one of these three checkboxes is set.
		 if(m_CBshowDerivX.getState()||
			m_CBshowDerivY.getState()||
			m_CBshowSurfaceNormals.getState())
		 {
			 m_surface.showVectorFields(true);
		 }
		 else
			 m_surface.showVectorFields(false);
		 
		showWeights(isShowingWeights());
		// Slider bounds and knot texts are refreshed after every checkbox change, before the
		// control surface and the surface are updated.
		updateSlider();
		setKnots();
		m_controlSurface.update(m_controlSurface);
		m_surface.update(m_surface);
	}

	 
	 
	 /** Shows all weights as indices, taken from the 
	  * <code>ControlSurface</code>. 
	  * If param = true, then every control point will be labeled as
	  * <code> "[index_of_control_point] value"</code> everything else
	  * as <code> i </code> with <code>i</code> being in-
	  * teger value.
	  * @param isShowingWeights 
	  */
	 protected void showWeights(boolean isShowingWeights) {
		 if (isShowingWeights()) {
			 // The label index is the vertex index, which is also the index into the control
			 // weights.
			 for (int i=0; i<m_controlSurface.getNumVertices(); i++)
				 m_controlSurface.getVertex(i).setName(
						 "["+i+"] "+m_surface.getControlWeights().m_data[i]);
		 }
		 else {
			 for (int i=0; i<m_controlSurface.getNumVertices(); i++)
				 m_controlSurface.getVertex(i).setName(""+i);
		 }
	 }
	 
	 /** updates the slider bounds: [depending on the 
	  * number of vertices and knots].
	  * Notice that the old value of scroller is 
	  * remembered and falls back on them, if it can.
	  */
	 private void updateSlider(){
		 // Bounds are reset first and the previous offsets read afterwards. Each offset is clamped
		 // to size-5, e.g. knot size 12 with old offset 9 becomes 7, then written back after init.
		 int[] tmp = new int[m_Scroller.length];
		 // temp from last value
			for (int i=0; i<2; i++){				
				m_Scroller[i].setDefBounds(
						0, 
						(m_surface.getKnotVector()[i].getSize()>=5)?
								(m_surface.getKnotVector()[i].getSize()-5):0 
						,1,1);
				tmp[i] = m_Scroller[i].getValue();
			}
			m_Scroller[INDEX_WEIGHTVECTOR].setDefBounds(0, 
					(m_controlSurface.getNumVertices()>=5)?m_controlSurface.getNumVertices()-5:0,1,1);
			tmp[INDEX_WEIGHTVECTOR] = m_Scroller[INDEX_WEIGHTVECTOR].getValue();
			
			// tmp.length-1 is 2, so this covers only the two knot scrollers. The weight scroller
			// is clamped separately below.
			for(int i=0; i<tmp.length-1;i++)
			{
				if(m_surface.getKnotVector()[i].getSize()>5)
					if(tmp[i] > m_surface.getKnotVector()[i].getSize()-5)
						tmp[i] = m_surface.getKnotVector()[i].getSize()-5;
			}
			
			
			if(m_surface.getControlWeights().getSize()>5)
				if(tmp[INDEX_WEIGHTVECTOR] > m_surface.getControlWeights().getSize()-5)
					tmp[INDEX_WEIGHTVECTOR] = m_surface.getControlWeights().getSize()-5;
			
			// init all (with feedback) and insert given value
			for (int i=0; i<m_Scroller.length; i++){
				// init() comes before setValue so the clamped previous offset is restored, not
				// lost.
				m_Scroller[i].init();
				m_Scroller[i].setValue(tmp[i]);
			}
	 }
	 
	 /** Set weights
	  * have to check Scroller[2], because this is the weight scroller
	  */
	 private void setWeights(){
		 
		 // only if the scroller offset is within the valid range
		 int offset = m_Scroller[INDEX_WEIGHTVECTOR].getValue();
		 // The offset must leave room for the fields, e.g. 12 vertices allow offsets 0..7. With
		 // fewer than five vertices there is one field per vertex and the offset is 0.
		 if((offset <= m_controlSurface.getNumVertices() -m_TextFields[INDEX_WEIGHTVECTOR].length)&&
				 (offset >= 0)){
		 for (int i=0; i<m_TextFields[INDEX_WEIGHTVECTOR].length; i++)
		 {
			 m_Labels[INDEX_WEIGHTVECTOR][i].setText("["+Integer.toString(i+offset)+"]");
			 m_TextFields[INDEX_WEIGHTVECTOR][i].setText(
					 ""+m_surface.getControlWeights().m_data[i+offset]
			 );
		 }
		 }
	 }
	 
	 /** Set knots */
	 private void setKnots(){
		 for(int i=0; i<2; i++)
		 {
			 // stop if the scroller offset is out of range
			 int offset = m_Scroller[i].getValue();
			 // An out-of-range offset skips only this direction. Offset o shows one field per
			 // visible knot from o on, so o may be at most size minus the number of fields.
			 if((offset > m_surface.getKnotVector()[i].getSize() -m_TextFields[i].length)||
					 (offset < 0)){
				continue;
			 }
			 for (int j=0; j<m_TextFields[i].length; j++)
			 {
				 m_Labels[i][j].setText("["+Integer.toString(j+offset)+"]");
				 m_TextFields[i][j].setText(
					 ""+m_surface.getKnotVector()[i].getEntry(j+offset)
				 );
			 }
		 }
	 }
	 
	 /** Read in from the textfield, which where used, to set new weights
	  */
	 private void getWeightValues() {
		 // Weights are written in order. On a bad number the earlier fields are already stored and
		 // the later ones are not. setWeights then overwrites every visible field with the stored
		 // values.
		 int offset = m_Scroller[INDEX_WEIGHTVECTOR].getValue();			 
		 // only if the scroller offset is within the valid range
		 if((offset <= m_controlSurface.getNumVertices() -m_TextFields[INDEX_WEIGHTVECTOR].length)&&
				 (offset >= 0)){
		 try {
			 for (int i=0; i<m_TextFields[INDEX_WEIGHTVECTOR].length; i++) {
				 double tmpDouble = PuDouble.parseDouble(m_TextFields[INDEX_WEIGHTVECTOR][i].getText());
				 m_surface.getControlWeights().m_data[i+offset]=tmpDouble;
			 }	 
		 }
		 catch (NumberFormatException aException) {
			 PsDebug.warning("Wrong number format.");
		 }
		 m_controlSurface.update(m_controlSurface);
		 setWeights();
		 }
	 }
	
	 
	 /** Read in from the textfield, which where used, to set new knots
	  * with error handling
	  */
	 private void getKnotValues() {			
			try {
				for(int i=0; i<2; i++)
				{
					// stop if the scroller offset is out of range
					int offset = m_Scroller[i].getValue();
					// An out-of-range offset skips only the knots of this direction; the control
					// surface update and the field refresh below still run.
					if((offset > m_surface.getKnotVector()[i].getSize() -m_TextFields[i].length)||
							 (offset < 0)){
						continue;
					}
					for (int j=0; j<m_TextFields[i].length; j++) {
					 double tmpDouble = PuDouble.parseDouble(m_TextFields[i][j].getText());
					 m_surface.getKnotVector()[i].setEntry(j+offset, tmpDouble);
				 }	 
				}
		 	}
			catch (NumberFormatException aException) {
				PsDebug.warning("Wrong number format.");
			}
			// Refilling from the knot vectors replaces any unparsable text with the stored value.
			m_controlSurface.update(m_controlSurface);
			setKnots();
		}


	 /**
	  * Show the basefunction to marked vertices
	  */
	private void showBaseFunctions() {
		PiVector markedVertices;
		// Only the first marked control vertex is used. With none marked the base surface is left
		// unchanged.
		markedVertices = m_surface.getControlSurface().getMarkedVertices(1);
		int numMarked = markedVertices.getSize();
		int actVertexIndex;
			if (numMarked>0) {  
				// show base function of first marked vertex
				actVertexIndex = markedVertices.getEntry(0);
				double firstx=0;
				double lastx=0;
				double firsty=0;
				double lasty=0;
				int detX = m_surface.getDetailX();
				int detY = m_surface.getDetailY();
				
				// parameter range from the first and last knots
				firstx = m_surface.getKnotVector()[0].getFirstEntry();
				lastx = m_surface.getKnotVector()[0].getLastEntry();
				firsty = m_surface.getKnotVector()[1].getFirstEntry();
				lasty = m_surface.getKnotVector()[1].getLastEntry();
				// The grid spans the full knot range in detX by detY samples, e.g. knots 0..1 with
				// detail 10 give a step of 1/9. Detail 1 would divide by zero.
				double stepx = (lastx-firstx)/(detX-1);
				double stepy = (lasty-firsty)/(detY-1);
				
				// Vertices are allocated before initBaseSurfaceElements, because the elements
				// index into this vertex array.
				m_baseSurface.setNumVertices(detX*detY);
				initBaseSurfaceElements();
				
				PdVector[] vertices = m_baseSurface.getVertices();
	
				// calculate base function
				for (int i=0; i<detX; i++) {
					for(int j = 0; j<detY; j++){
						// Vertex (i,j) sits at index i*detY+j, which is the layout
						// initBaseSurfaceElements expects. z holds the base function value of the
						// marked control point.
						vertices[i*detY+j].setEntry( 0, (firstx+i*stepx));
						vertices[i*detY+j].setEntry( 1, (firsty+j*stepy));
						// jetzt noch die Basisfunktion berechnen
						vertices[i*detY+j].setEntry(2, m_surface.evalBaseFunction(actVertexIndex, firstx+i*stepx, firsty+j*stepy));
					}
				}
				m_display.getCamera().setInterest(
						new PdVector((firstx+lastx)/2, (firsty+lasty)/2, 0.5));	
				// The camera distance is twice the shorter parameter width, e.g. ranges 0..1 and
				// 0..2 give a distance of 2.
				m_display.getCamera().setDist(2*Math.min(lastx-firstx, lasty-firsty));
					m_baseSurface.update(m_baseSurface);
					m_display.update(m_display);
			}
	}

}
