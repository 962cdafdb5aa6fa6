package evreRex.curves;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvDisplay;

/**
 * this Class is the Controlpanel for the NurbsCurve. It provides a textfield to change the
 * order of the curve, a button to close the curve, a checkbox to show the weights and a textfield
 * to edit the weights or knotvalues.
 *
 *
 */

public class PgNurbsCurve_CP extends PsPanel
							implements ActionListener, PsUpdateIf, ItemListener{

	private static final long serialVersionUID = -6260599639255608046L;
	/** reference to the NurbsCurve */
	protected PgNurbsCurve 		m_curve;
	/** displays base functions */
	protected PvDisplay 	m_display;
	/** base polygon for the displays */
	protected PgPolygonSet m_basePolygon;
	/** control curve */
	protected PgPolygon m_controlCurve;
	/** used to display the current name of the Nurb */
	protected TextField			m_tName;
	/** displays the current number of vertices in the Curve */
	protected TextField			m_tNumVertices2;
	/** to set the order */
	protected TextField			m_tOrder;
	/** to edit weights and knotvalues */
	protected TextField[][]	 	m_TextFields;
	/** a Label for each TextField which shows the current number of the selected vertex or knot */
	protected Label[][]			m_Labels;
	/** this panel contains the control for the number of sampling points */
	protected Panel				m_pDetail;
	/** this panel contains all text fields. each panel has one row */
	protected Panel[]			m_pTextFieldPanels;
	/** this panel contains all labels. each panel has one row*/
	protected Panel[]			m_pLabelPanels;
	/** to open or close the curve */
	protected Button			m_bCloseCurve;
	/** to display the base functions*/
	protected Button			m_showBaseFunction;
	/** sets the number of sampling points for the curve */
	protected PuInteger			m_detail;
	/** to set the range of displayed Textfields. scrolling through all weigths and knots */
	protected PuInteger[] 		m_Scroller;
	/** checkbox to show or hide the weights */
	protected Checkbox			m_CBshowWeights;
	/** Checkbox to enable the memory speed up */
	protected Checkbox			m_CBmemSpeedup;
	/** checkbox to set whether the base functions will be updated dynamicaly or not  */
	protected Checkbox			m_CBshowBF;
	/** true if the base functions are updated automatically */
	private boolean 			isUpdateingBF;
	/** used to tell if a new vertex was created or not*/
	private int 				lastNumVertices;
	/** constants used to identify weigths and knots */
	private final int INDEX_WEIGHTVECTOR = 1;


	/**
	 * constructor initialize all Objects and creates the GUI
	 */
	public PgNurbsCurve_CP(){

		lastNumVertices = 0;
		m_basePolygon = new PgPolygonSet();
		m_basePolygon.showVertices(false);
		m_basePolygon.setGlobalPolygonColor(Color.black);
		m_display = new PvDisplay();
		m_display.setVisible(true);
		m_display.selectCamera(1);
		m_display.showAxes(true);
		m_display.setBackgroundColor(new Color(255,255,255));
		m_display.addGeometry(m_basePolygon);
		m_display.selectGeometry(m_basePolygon);

		// to perform numeric input and output
		m_detail = new PuInteger("detail", this);
		// Detail range is 4 to 500 with a default of 100; the value is passed to the curve in
		// update().
		m_detail.setDefBounds(4, 500, 1, 10);
		m_detail.setDefValue(100);
		m_detail.init();

		// to display all textfield and labels
		m_pLabelPanels = new Panel[2];
		m_pTextFieldPanels = new Panel[2];

		// to store all textfields
		m_TextFields = new TextField[2][];
		m_Labels = new Label[2][];

		// Init Scroller. Need 2 scroller one for the weights and on for the knots
		m_Scroller = new PuInteger[2];
		for (int i = 0; i < m_Scroller.length; i++) {
			m_Scroller[i] = new PuInteger(" ", this);
			// Placeholder range 0..1 until setParent sizes the scrollers from the vertex and knot
			// counts.
			m_Scroller[i].setDefBounds(0, 1, 1, 1);
			m_Scroller[i].setDefValue(0);
			m_Scroller[i].init();
		}
		// textfield to change the order of the nurb
		m_tOrder = new TextField(4);
		m_tOrder.setText("3");
		m_tOrder.addActionListener(this);

		// button to open or close the Curve
		m_bCloseCurve = new Button("close curve");
		m_bCloseCurve.addActionListener(this);

		// to display all base function for the marked vertices of the polygon
		m_showBaseFunction = new Button("show base function for marked vertices");
		m_showBaseFunction.addActionListener(this);

		// to show the weights of the vertices in the polygon
		m_CBshowWeights = new Checkbox("show weights");
		m_CBshowWeights.addItemListener(this);
		m_CBshowWeights.setState(true);

		m_CBmemSpeedup = new Checkbox("memory speed up");
		m_CBmemSpeedup.addItemListener(this);
		m_CBmemSpeedup.setState(false);

		// to set if the base functions will be updated dynamicaly or not
		m_CBshowBF = new Checkbox("auto updates");
		m_CBshowBF.addItemListener(this);
		m_CBshowBF.setState(false);
		isUpdateingBF = false;

		// to show how many vertices there are in the Nurb
		m_tNumVertices2 = new TextField("", 7);
		m_tNumVertices2.addActionListener(this);
		m_tNumVertices2.setEnabled(false);

		// initialize this panel
		if (getClass()==PgNurbsCurve_CP.class)
			init();
	}

	public void init(){
		super.init();
		setInsetSize(4);
		setBorderType(1);

		// Panel to set order
	    Panel pOrderPanel = new Panel(new FlowLayout());
	    pOrderPanel.add(new Label("enter a new order"));
	    pOrderPanel.add(m_tOrder);
	    add(pOrderPanel);

	    // Panel for buttons
	    Panel pButtons = new Panel(new GridLayout(1,1));
	    add(pButtons);
	    pButtons.add(m_bCloseCurve);

	    addLine(1);

	    // Panel for Checkboxes
	    Panel pCheckboxes = new Panel(new GridLayout(1,2));
	    add(pCheckboxes);
	    pCheckboxes.add(m_CBshowWeights);
	    pCheckboxes.add(m_CBmemSpeedup);
	    addLine(1);


	    // Panel for Weights
	    Panel weightsPanel = new Panel(new GridLayout(4,1));
	    add(weightsPanel);
	    // Both rows use a 1x5 grid, matching the limit of five visible fields per row.
	    for (int i = 0; i < m_pTextFieldPanels.length; i++) {
			m_pTextFieldPanels[i] = new Panel(new GridLayout(1, 5));
			m_pLabelPanels[i] = new Panel(new GridLayout(1, 5));
		}
		weightsPanel.add(new Label("weights"));
	    // Slot INDEX_WEIGHTVECTOR (1) holds the weights; slot 0 holds the knots.
	    weightsPanel.add(m_pLabelPanels[INDEX_WEIGHTVECTOR]);
	    weightsPanel.add(m_pTextFieldPanels[INDEX_WEIGHTVECTOR]);

	    weightsPanel.add(m_Scroller[INDEX_WEIGHTVECTOR].assureInspector("Info", "_IP"));


	    addLine(1);

	    // Panel for knots
	    Panel knotsPanel = new Panel(new GridLayout(4,1));
		add(knotsPanel);
	    knotsPanel.add(new Label("knots"));
	    knotsPanel.add(m_pLabelPanels[0]);
	    knotsPanel.add(m_pTextFieldPanels[0]);

	    knotsPanel.add(m_Scroller[0].assureInspector("Info", "_IP"));



	    addLine(1);



	    // panel to set number of sampling points for the curve
		m_pDetail = new PsPanel( new GridLayout(1, 1));
		add(m_pDetail);
		m_pDetail.add (m_detail.assureInspector("Info", "_IP"));


		addLine(1);


		// panel to display the base functions
		Panel dispPanel = new Panel(new FlowLayout());
		Panel dispButtons = new Panel(new FlowLayout());
	    dispButtons.add(m_showBaseFunction);
	    dispButtons.add(m_CBshowBF);

	    add(dispPanel);
	    dispPanel.add(dispButtons);
	    dispPanel.add(m_display);
	    addLine(1);
	}

	/**
	 * set the geometry
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PgNurbsCurve, or this cast throws ClassCastException.
		m_curve = (PgNurbsCurve) parent;
		m_controlCurve = m_curve.getControlPolygon();
		// The knot vector is initialised before its size is read for the knot scroller.
		m_curve.initKnotVector();

		// update number of vertices
		int n = m_controlCurve.getNumVertices();
		m_tNumVertices2.setText(new StringBuilder(String.valueOf(n)).toString());

		// reset scrollers
		m_Scroller[INDEX_WEIGHTVECTOR].setBounds(0, n>5 ? n-5 : 0);
		m_Scroller[INDEX_WEIGHTVECTOR].setDefBounds(0, n>5 ? n-5 : 0, 1, 1);
		m_Scroller[INDEX_WEIGHTVECTOR].init();

		// m_Scroller.length-1 is 1, so this loop only handles slot 0, the knots.
		for (int i = 0; i < (m_Scroller.length-1); i++) {
			n = m_curve.m_knotVector.getSize();
			m_Scroller[i].setBounds(0, n>5 ? n-5 : 0);
			m_Scroller[i].setDefBounds(0, n>5 ? n-5 : 0, 1, 1);
			m_Scroller[i].init();

		}

		// display the textfields and label panels
		initPanels();

		// add the info panel of the curve
		add(m_curve.assureInspector("Info","_IP"));

	}

	/** resets the names of the vertices and displays only a maximum of 5 textfields on each panel. each
	 *  text field has its own label that shows the textfields index.
	 */
	private void initPanels() {

		// reinit the panels
		for (int i = 0; i < m_pTextFieldPanels.length; i++) {
			m_pTextFieldPanels[i].removeAll();
			m_pLabelPanels[i].removeAll();
		}

		int nv = m_curve.getNumControlPoints();

		// Restore weight vector textfields
		m_TextFields[INDEX_WEIGHTVECTOR] = new TextField[(nv>5)?5:nv];
		m_Labels[INDEX_WEIGHTVECTOR] = new Label[m_TextFields[INDEX_WEIGHTVECTOR].length];
		for (int i = 0; i < m_TextFields[INDEX_WEIGHTVECTOR].length; i++) {
			m_Labels[INDEX_WEIGHTVECTOR][i] = new Label("[" + Integer.toString(i) + "]");
			m_pLabelPanels[INDEX_WEIGHTVECTOR].add(m_Labels[INDEX_WEIGHTVECTOR][i]);

			m_TextFields[INDEX_WEIGHTVECTOR][i] = new TextField(5);
			m_TextFields[INDEX_WEIGHTVECTOR][i].addActionListener(this);
			// restore values
			if (m_curve != null)
				m_TextFields[INDEX_WEIGHTVECTOR][i].setText(new StringBuilder(
					String.valueOf(m_curve.m_controlWeights.m_data[i])).toString());
			m_pTextFieldPanels[INDEX_WEIGHTVECTOR].add(m_TextFields[INDEX_WEIGHTVECTOR][i]);
		}

		// The knot vector is re-initialised here because its size may follow the control point
		// count.
		m_curve.initKnotVector();

		// Restore knots textfields
		for (int i = 0; i < (m_Scroller.length-1); i++) {
			m_TextFields[i] = new TextField[(m_curve.m_knotVector.getSize() > 5) ? 5 : m_curve.m_knotVector.getSize()];
			m_Labels[i] = new Label[m_TextFields[i].length];
			for (int j = 0; j < m_TextFields[i].length; j++) {

				m_Labels[i][j] = new Label("[" + Integer.toString(j) + "]");
				m_pLabelPanels[i].add(m_Labels[i][j]);

				m_TextFields[i][j] = new TextField(5);
				m_TextFields[i][j].addActionListener(this);
				// restore values
				if (m_curve != null)
					m_TextFields[i][j].setText(new StringBuilder(
							String.valueOf(m_curve.m_knotVector.getEntry(j))).toString());
				m_pTextFieldPanels[i].add(m_TextFields[i][j]);
			}
		}

		// validate the panels to update all components because
		// number of components may have changed
		for (int i = 0; i < m_pTextFieldPanels.length; i++) {
			m_pTextFieldPanels[i].validate();
			m_pLabelPanels[i].validate();
		}
	}

	/**
	 * ActionListener for the TextFields
	 */
	public void actionPerformed(ActionEvent aEvent) {

		boolean found = false;
		Object source = aEvent.getSource();
		if (source == m_bCloseCurve) {

			// closes the Curve
			m_curve.closeCurve();
			m_bCloseCurve.setLabel(m_curve.isClosed()? "open curve" : "close curve");
			// init() resets the scroller to its default, so the current position is saved and
			// restored around it.
			int i = m_Scroller[0].getValue();
			// Closing or opening changes the knot count, so the scroller range is recomputed.
			m_Scroller[0].setDefBounds(0,(m_curve.m_knotVector.getSize()>5)?m_curve.m_knotVector.getSize()-5 : 0, 1, 1);
			m_Scroller[0].init();
			m_Scroller[0].setValue(i);

			setKnots();
			if (isUpdateingBF)
				showBaseFunctions();

		} else if (source == m_showBaseFunction) {

			// displays all base function for marked vertices
			showBaseFunctions();

		} else if (source == m_tOrder) {

			int aNumber = 0;
			try {
				// set the order
				aNumber = Integer.parseInt(m_tOrder.getText());
				m_curve.setOrder(aNumber);

				int i = m_Scroller[0].getValue();
				m_Scroller[0].setDefBounds(0,(m_curve.m_knotVector.getSize()>5)?m_curve.m_knotVector.getSize()-5 : 0, 1, 1);
				m_Scroller[0].init();
				// If a five-field window starting at i would pass the last knot, it moves to
				// size-5; e.g. 10 knots with i=5 gives 5, and i=4 stays 4.
				m_Scroller[0].setValue(((i+5) > (m_curve.m_knotVector.getSize()-1))?m_curve.m_knotVector.getSize()-5 : i);
				setKnots();
				if (isUpdateingBF)
					showBaseFunctions();

			} catch (NumberFormatException aException) {
				PsDebug.warning("Only integer numbers between 2 and 6 (inclusive)" + " are allowed.");
			}

		} else {
			// Check which TextField was changed and update the vertex
			for (int j = 0; j < m_TextFields[INDEX_WEIGHTVECTOR].length; j++) {
				if (source == m_TextFields[INDEX_WEIGHTVECTOR][j]) {
						getWeightValues();
						found = true;
						break;
				}
			}

			// Knot fields are checked only when no weight field matched the source.
			if(found == false)
				for (int i = 0; i < (m_Scroller.length-1); i++) {
					for (int j = 0; j < m_TextFields[i].length; j++) {
						if (source == m_TextFields[i][j]) {
							getKnotValues();
							break;
						}
					}
				}


		}

		// update the displays
		if(isUpdateingBF && source != m_showBaseFunction)
			showBaseFunctions();
		// With the speed-up on, cached base functions are recomputed because order, knots or
		// weights may have changed.
		if(m_curve.m_bMemSpeedUp)
			m_curve.calcBaseFunctions();
		showWeights(isShowingWeights());
		m_controlCurve.update(m_controlCurve);
	}

	/** Notifies the curve class about new parameters or displays the controlpanels for curve more
	 *  precisely.
	 */
	public boolean update(Object event) {
		if (event == m_detail) {
			m_curve.setDetail((int)m_detail.getValue());
			return true;

		} else if (event == m_curve) {
			// check if new vertex was created
			if(m_curve.getNumControlPoints() != lastNumVertices){
				// With at most five points the number of visible fields changes, so the panels are
				// rebuilt; above five the five fields stay and only their values are refreshed.
				if(m_curve.getNumControlPoints() <= 5)
					initPanels();
				else{
					setWeights();
					setKnots();
				}

				// update scrollers so all vertices and knots can be accessed
				for (int i = 0; i < (m_Scroller.length-1); i++) {
					m_Scroller[i].setDefBounds(0,(m_curve.m_knotVector.getSize()>5)?m_curve.m_knotVector.getSize()-5 : 0, 1, 1);

				}
				m_Scroller[INDEX_WEIGHTVECTOR].setDefBounds(0,(m_controlCurve.getNumVertices()>5)?m_controlCurve.getNumVertices()-5 : 0, 1, 1);

				// update the modified Scrollers
				int [] i = new int[m_Scroller.length];
				for (int j = 0; j < m_Scroller.length; j++) {
					i[j] = m_Scroller[j].getValue();
					m_Scroller[j].init();
					m_Scroller[j].setValue(i[j]);
				}
				m_tNumVertices2.setText(new StringBuilder(String.valueOf(m_controlCurve.getNumVertices())).toString());
			}
			// The count is stored on every curve event so the next event can detect added or
			// removed vertices.
			lastNumVertices = m_curve.getNumControlPoints();

			// update the weights
			showWeights(isShowingWeights());

			return true;

		}else if(event == m_Scroller[INDEX_WEIGHTVECTOR]){
			setWeights();
			return true;
		}else if(event == m_Scroller[0]){
			setKnots();
			return true;
		}

		return super.update(event);
	}

	/**
	 * @return true if the weights are displayed
	 */
	public boolean isShowingWeights(){
		return m_CBshowWeights.getState();
	}

	/**
	 * Handles Checkbox events
	 */
	public void itemStateChanged(ItemEvent aEvent) {
		Object source = aEvent.getSource();
		if (source == m_CBshowWeights) {

			showWeights(isShowingWeights());

			// update the polygon for the control curve
			m_controlCurve.update(m_controlCurve);

		}else if(source == m_CBmemSpeedup){
			// precompute the base functions if the speedup is enabled
			m_curve.m_bMemSpeedUp = m_CBmemSpeedup.getState();
			if(m_curve.m_bMemSpeedUp)
				m_curve.calcBaseFunctions();

		}else if(source == m_CBshowBF){
			isUpdateingBF = m_CBshowBF.getState();
		}
	}

	/**
	 * changes the names of the vertices. if the flag isShowingWeights is true the weights displayed.
	 * otherwise vertices will be named by their index.
	 * @param isShowingWeights if true display the weights
	 */
	protected void showWeights(boolean isShowingWeights) {
		if (isShowingWeights()) {
			// With weights shown, vertex names look like "[2] 1.5": the index, then that vertex's
			// weight.
			for (int i = 0; i < m_controlCurve.getNumVertices(); i++) {
				m_controlCurve.getVertex(i).setName(
						new StringBuilder("[").append(i).append("]").append(
								" ").append(m_curve.m_controlWeights.m_data[i])
								.toString());
			}
		} else {
			for (int i = 0; i < m_controlCurve.getNumVertices(); i++) {
				m_controlCurve.getVertex(i).setName(
						new StringBuilder(String.valueOf(i)).toString());
			}
		}
	}

	/**
	 * updates the TextFields and labels weight vector so the correct values will be shown
	 */
	private void setWeights(){

		int i = m_Scroller[INDEX_WEIGHTVECTOR].getValue();

		// returns if there is no complete row of 5 textfields
		if(i > m_controlCurve.getNumVertices() - 5 || i < 0)
			return;

		// update the weights
		for (int j = 0; j < m_TextFields[INDEX_WEIGHTVECTOR].length; j++) {
				m_Labels[INDEX_WEIGHTVECTOR][j].setText("[" + Integer.toString(j+i) + "]");
				m_TextFields[INDEX_WEIGHTVECTOR][j].setText(new StringBuilder(String
				.valueOf(m_curve.m_controlWeights.m_data[j + i])).toString());
		}

		// update the Scroller
		m_Scroller[INDEX_WEIGHTVECTOR].init();
		m_Scroller[INDEX_WEIGHTVECTOR].setValue(i);
	}

	/**
	 * updates the TextFields and labels knots vector so the correct values will be shown
	 */
	private void setKnots(){
		for (int k = 0; k < (m_Scroller.length-1); k++) {
			int i = m_Scroller[k].getValue();

			// returns if the textfields reach past the last knot
			if(i > m_curve.m_knotVector.getSize() - m_TextFields[k].length || i < 0)
				return;

			//update the knots
			for (int j = 0; j < m_TextFields[k].length; j++) {
				m_Labels[k][j].setText("[" + Integer.toString(j + i) + "]");
				m_TextFields[k][j].setText(new StringBuilder(String.valueOf(m_curve.m_knotVector.getEntry(j + i))).toString());
			}

			// update the scroller
			m_Scroller[k].init();
			m_Scroller[k].setValue(i);
		}
	}

	/**
	 * reads and sets the new weight vector.
	 */
	private void getWeightValues(){

		int i = m_Scroller[INDEX_WEIGHTVECTOR].getValue();

		// return, no complete row of 5 textfields
		if(m_controlCurve.getNumVertices() - 5 >= 0)
			 if(i > m_controlCurve.getNumVertices()-5 || i < 0)
				return;

		// A parse error stops at the bad field; weights read before it keep their new values.
		try {
			// get the values
			for (int j = 0; j < m_TextFields[INDEX_WEIGHTVECTOR].length; j++) {
				double tmpDouble = PuDouble.parseDouble(
						m_TextFields[INDEX_WEIGHTVECTOR][j].getText());
				m_curve.m_controlWeights.m_data[j + i] = tmpDouble;
			}

		} catch (NumberFormatException aException) {
			PsDebug.warning("Wrong number format");
		}

		// update the Polygon
		m_controlCurve.update(m_controlCurve);

		// The fields are rewritten from the stored weights, so an entry that failed to parse shows
		// the stored value again.
		setWeights();

	}

	/**
	 * reads and sets the new knot vector.
	 */
	private void getKnotValues() {

		try {
			// get the values
			for (int k = 0; k < (m_Scroller.length-1); k++) {
				int i = m_Scroller[k].getValue();

				if(i > m_curve.m_knotVector.getSize() - m_TextFields[k].length || i < 0)
					return;

				for (int j = 0; j < m_TextFields[k].length; j++) {
					double tmpDouble = PuDouble.parseDouble(m_TextFields[k][j].getText());
					m_curve.m_knotVector.setEntry(j + i, tmpDouble);
				}
			}

		} catch (NumberFormatException aException) {
			PsDebug.warning("Wrong number format");
		}

		// update the Polygon
		m_controlCurve.update(m_controlCurve);

		// The fields are rewritten from the stored knots, so an entry that failed to parse shows
		// the stored knot again.
		setKnots();
	}

	/**
	 * draws all base function for marked vertices in the control polygon. first all polygon indices
	 * are set and the draw the curves
	 */
	private void showBaseFunctions() {

		double first = 0, last = 0;
		int n = m_curve.getDetail();

		PiVector markedVertices = m_curve.m_controlPolygon.getMarkedVertices(1);
		int numMarked = markedVertices.getSize();

		// With no marked vertices the display keeps its previous curves.
		if(numMarked != 0){
			// Polygon i uses vertices i*n to i*n+n-1; e.g. n=100 and i=2 use 200 to 299.
			m_basePolygon.setNumPolygons(numMarked);
			m_basePolygon.setNumVertices(n * numMarked);
			PdVector[] vertices = m_basePolygon.getVertices();

			for (int i = 0; i < numMarked; i++) {

				// Set the indices so there exists a line with n points
				// create a new poly for the actual base function
				PiVector actPoly = new PiVector(n);

				// set the vertices indices in the new poly
				for (int j = 0; j < n; j++) {
					actPoly.setEntry(j, i*n + j);
				}

				// set that poly for the base polygon
				m_basePolygon.setPolygon(i, actPoly);

				// now draw the lines
				first = m_curve.m_knotVector.getFirstEntry();
				last = m_curve.m_knotVector.getLastEntry();

				// calc step width
				double step = (last - first) / (n-1);
				int markInd = markedVertices.getEntry(i);
				for (int j = 0; j < n-1; j++) {

					// first value is the knot value for u, second ist f(u)
					vertices[i*n + j].setEntry(0, (first + step * j));
					vertices[i*n + j].setEntry(1, m_curve.RBase(markInd, m_curve.getOrder(), first + step * j));
				}

				// set last vecter
				vertices[i*n + n - 1].setEntry(0, (last));
				vertices[i*n + n - 1].setEntry(1, m_curve.RBase(markInd, m_curve.getOrder(), last));
			}
			// Interest is at the midpoint of the knot span on the u axis, at twice the span away;
			// e.g. knots from 0 to 4 give interest 2 and distance 8.
			m_display.getCamera().setInterest(new PdVector((first+last)/2, 0.0, 0.0));
			m_display.getCamera().setDist(2 * (last-first));

			m_basePolygon.update(m_basePolygon);
		}

	}
}
