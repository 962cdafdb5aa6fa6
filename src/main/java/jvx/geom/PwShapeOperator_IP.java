/*
 * Builds the dialog panel for a shape-operator workshop and turns button presses into calls on
 * static solvers. The user picks the vertex-star or eps-ball method and, for eps-ball, a vertex or
 * element basis. "shape" fills one 3x3 matrix per vertex or element into m_shape and records the
 * basis in m_vertexBased. "princCurv" reads m_shape, so it is enabled only after a shape
 * computation, and draws the principal directions as four vector fields on the geometry. update
 * refreshes the edge-length and bounding-box readouts and the default radius whenever the parent
 * workshop changes.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

import jvx.project.PjWorkshop_IP;

//---------------------------------------------------------------------------
// Workshop Dialog

public class PwShapeOperator_IP extends PjWorkshop_IP implements ItemListener {

	private static final long	serialVersionUID	= -8731738301460055172L;

		// select method for computing shape operator
		Checkbox m_cStarMethod;
		Checkbox m_cEpsBallMethod;
		CheckboxGroup m_cAlgo;
		// display min edge length
		Label m_lMinEdgeLength;
		Label m_lBoundingBoxDiag;
		/**
		 * Neighbourhood radius passed to the eps-ball method; update overwrites it with three
		 * times the mean edge length each time the parent workshop changes.
		 */
		PuDouble m_dRadius;
		// decide whether to use vertices or elements as basis
		Checkbox m_cVertexBased, m_cElementBased;
		/**
		 * The basis choice is read only when the eps-ball method is selected, since the star
		 * method always works per vertex.
		 */
		CheckboxGroup m_cBasis;
		// create buttons for computing,printing shape operator and
		// principle curvatrues
		Button m_bShape, m_bPrintShape, m_bPrincCurv, m_bPrintCurv;
		// remember whether the shape operators are calculated at vertices
		// or at elements
		boolean m_vertexBased;
		// field to store shape operators
		PdMatrix m_shape[];
		// field to store the principle curvature values
		PdVector m_pcValues[];
		// field to store the principle curvature directions
		PdVector m_pcDirections[][];

		// local pointer to parent
		PwShapeOperator m_workshop;
		
	public PwShapeOperator_IP() {
		// subclasses call init() themselves
		if(getClass()==PwShapeOperator_IP.class)
			init();
	}	

	@Override
	public void init() {
		super.init();
				
		m_cAlgo = new CheckboxGroup();
		m_cStarMethod = new Checkbox("Vertex-Star");
		m_cStarMethod.setCheckboxGroup(m_cAlgo);
		m_cStarMethod.addItemListener(this);
		m_cEpsBallMethod = new Checkbox("Eps-Ball");
		m_cEpsBallMethod.setCheckboxGroup(m_cAlgo);
		m_cEpsBallMethod.addItemListener(this);
		// Eps-ball is the default, so the element basis starts enabled.
		m_cAlgo.setSelectedCheckbox(m_cEpsBallMethod);
		
		m_lMinEdgeLength = new Label("0");
		m_lBoundingBoxDiag = new Label("0");
		
		m_dRadius = new PuDouble("Radius");
		
		m_cBasis = new CheckboxGroup();
		m_cVertexBased = new Checkbox("Vertices");
		m_cVertexBased.setCheckboxGroup(m_cBasis);
		m_cElementBased = new Checkbox("Elements");
		m_cElementBased.setCheckboxGroup(m_cBasis);
		m_cBasis.setSelectedCheckbox(m_cVertexBased);
		m_vertexBased = true;
		
		m_bShape = new Button("Get Shape Operator");
		m_bShape.setActionCommand("shape");
		m_bShape.addActionListener(this);
		m_bPrintShape = new Button("Print Shape Operator");
		m_bPrintShape.setActionCommand("printShape");
		m_bPrintShape.addActionListener(this);
		// The print and curvature buttons stay disabled until a shape operator exists, because
		// their handlers read m_shape, m_pcValues and m_pcDirections without null checks.
		m_bPrintShape.setEnabled(false);
		m_bPrincCurv = new Button("Get Principal Curvatures");
		m_bPrincCurv.setActionCommand("princCurv");
		m_bPrincCurv.addActionListener(this);
		m_bPrincCurv.setEnabled(false);
		m_bPrintCurv = new Button("Print Principle Curvature");
		m_bPrintCurv.setActionCommand("printCurv");
		m_bPrintCurv.addActionListener(this);
		m_bPrintCurv.setEnabled(false);
		
		// add elements to this infopanel
		addSubTitle("Shape Operator");		
		add(m_cStarMethod);
		add(m_cEpsBallMethod);
		addLabelComponent("Minimum Edge Length: ", m_lMinEdgeLength);
		addLabelComponent("Bounding Box Diagonal", m_lBoundingBoxDiag);
		add(m_dRadius.getInfoPanel());
		add(m_cVertexBased);
		add(m_cElementBased);
		Panel buttonPanel = new Panel(new FlowLayout());
		buttonPanel.add(m_bShape);
		buttonPanel.add(m_bPrintShape);
		add(buttonPanel);
		
		addSubTitle("Principle Curvature Directions");
		add(m_bPrincCurv);
		add(m_bPrintCurv);

	}

	// the notice field returns information about the workshop
	public String getNotice() {
		return "Calculate shape operator for vertices or elements and get principle curvature directions.";
	}

	// to keep the variables of the infopanel connected with the
	// variables of the workshop, we set the workshop variable as
	// parent
	public void setParent(PsUpdateIf parent){
		super.setParent(parent);
		// The cast requires the parent to be a PwShapeOperator; every handler reads the geometry
		// through m_workshop.
		m_workshop = (PwShapeOperator)parent;
	}
	
	// if a button is pressed either
	// compute and print shape operator or principle curvature depending on
	// which button was pressed
	
	public void actionPerformed(ActionEvent e) {
		// Counts are read at each press, so arrays are sized to the current mesh; the casts assume
		// the geometry is an element set.
		int nov = ((PgElementSet)m_workshop.getGeometry()).getNumVertices();
		int noe = ((PgElementSet)m_workshop.getGeometry()).getNumElements();
		PgElementSet geom = (PgElementSet)m_workshop.getGeometry();
		
		if (e.getSource() == m_bShape) {
			PdMatrix shape[] = null;
			if (m_cAlgo.getSelectedCheckbox() == m_cStarMethod) {
				// The star method works only per vertex, so it always allocates nov matrices and
				// sets m_vertexBased to true whatever the basis boxes show.
				shape = PdMatrix.realloc(null, nov, 3, 3);
				PwCurvature.getShapeOperator(geom, shape);
				m_vertexBased = true;
			}
			else if (m_cAlgo.getSelectedCheckbox() == m_cEpsBallMethod) {
				if (m_cBasis.getSelectedCheckbox() == m_cVertexBased) {
					shape = PdMatrix.realloc(null, nov, 3, 3);
					// The boolean argument selects the basis: true fills one matrix per vertex,
					// false one per element, matching the size allocated just before.
					PwShapeOperator.getShapeOperator(geom, m_dRadius.getValue(), true, shape);
					m_vertexBased = true;
				} 
				else if (m_cBasis.getSelectedCheckbox() == m_cElementBased) {
					shape = PdMatrix.realloc(null, noe, 3, 3);
					PwShapeOperator.getShapeOperator(geom, m_dRadius.getValue(), false, shape);
					m_vertexBased = false;
				}
			}
			// m_vertexBased must change together with m_shape, since the curvature step uses it to
			// size its arrays and to choose the vector-field basis.
			m_shape = shape;
			m_bPrincCurv.setEnabled(true);
			m_bPrintShape.setEnabled(true);
		} else if (e.getSource() == m_bPrincCurv) {
			m_pcValues = new PdVector[2];
			
			// Sizes follow the basis of the stored shape operators, not the current checkbox
			// state.
			int num = m_vertexBased ? nov : noe;
			m_pcValues[0] = new PdVector(num);
			m_pcValues[1] = new PdVector(num);
			m_pcDirections = new PdVector[2][num];
			m_pcDirections[0] = PdVector.realloc(null, num, 3);
			m_pcDirections[1] = PdVector.realloc(null, num, 3);
			PwShapeOperator.getPrincipalCurvatures(geom, m_shape, m_pcValues, m_pcDirections, true, m_vertexBased);
			
			// Each direction is scaled by the absolute value of the other curvature. With values
			// 0.5 and -2, the first direction is multiplied by 2 and the second by 0.5.
			for (int i=0; i<num; i++) {
				m_pcDirections[0][i].multScalar(Math.abs(m_pcValues[1].getEntry(i)));
				m_pcDirections[1][i].multScalar(Math.abs(m_pcValues[0].getEntry(i)));
			}
			
			// basedOn 0 attaches vectors to vertices and 1 to elements. The loop bound comes from
			// the field after setGeometry while the index reads m_pcDirections, so the field's
			// vector count must match num.
			PgVectorField vf1 = new PgVectorField(3);
			vf1.setBasedOn(m_vertexBased ? 0 : 1);
			vf1.setGeometry(geom);
			for (int i=0; i< vf1.getNumVectors(); i++) {
				vf1.setVector(i, m_pcDirections[0][i]);
			}
			vf1.setGlobalVectorColor(new Color(255,0,0));
			vf1.update(vf1);
			
			PgVectorField vf2 = new PgVectorField(3);
			vf2.setBasedOn(m_vertexBased ? 0 : 1);
			vf2.setGeometry(geom);
			for (int i=0; i< vf2.getNumVectors(); i++) {
				vf2.setVector(i, m_pcDirections[1][i]);
			}
			vf2.setGlobalVectorColor(new Color(255,0,0));
			vf2.update(vf2);

			// Fields three and four repeat the first two with each vector negated, so every
			// direction is drawn both ways from its base point; all four share one colour.
			PgVectorField vf3 = new PgVectorField(3);
			vf3.setBasedOn(m_vertexBased ? 0 : 1);
			vf3.setGeometry(geom);
			for (int i=0; i< vf3.getNumVectors(); i++) {
				vf3.setVector(i, m_pcDirections[0][i]);
				vf3.getVector(i).multScalar(-1);
			}
			vf3.setGlobalVectorColor(new Color(255,0,0));
			vf3.update(vf3);
			
			PgVectorField vf4 = new PgVectorField(3);
			vf4.setBasedOn(m_vertexBased ? 0 : 1);
			vf4.setGeometry(geom);
			for (int i=0; i< vf4.getNumVectors(); i++) {
				vf4.setVector(i, m_pcDirections[1][i]);
				vf4.getVector(i).multScalar(-1);
			}
			vf4.setGlobalVectorColor(new Color(255,0,0));
			vf4.update(vf4);
			
			geom.addVectorField(vf1);
			geom.addVectorField(vf2);
			geom.addVectorField(vf3);
			geom.addVectorField(vf4);
			// One geometry update after adding all four fields refreshes the display with them
			// together.
			geom.update(null);

			m_bPrintCurv.setEnabled(true);
		} else if (e.getSource() == m_bPrintShape) {
			// Prints one line per stored matrix, indexed by vertex or element according to
			// m_vertexBased.
			for (int i=0; i<m_shape.length; i++) {
				PsDebug.message(i + ": " + m_shape[i].toShortString());
			}
		} else if (e.getSource() == m_bPrintCurv) {
			// The printed directions carry the cross-scaling applied above, shown next to the
			// unscaled curvature values.
			for (int i=0; i< m_pcDirections[0].length; i++) {
				PsDebug.message(i + ": " + m_pcDirections[0][i].toShortString() + " = " + m_pcValues[0].m_data[i] + "\n" + m_pcDirections[1][i].toShortString() + " = " + m_pcValues[1].m_data[i]);
			}
		}
	}
	
	public boolean update(Object obj) {
		boolean bool = super.update(obj);
		// Only changes from the parent workshop refresh the readouts.
		if (obj==this.getFather()) {
			if (m_workshop != null && m_workshop.getGeometry() != null) {
				PgEdgeStar[] edgeList = ((PgElementSet)m_workshop.getGeometry()).makeEdgeStars();
				// Edge 0 is read before the loop to seed both the minimum and the total, so the
				// geometry must have at least one edge.
				double minEdgeLength = PdVector.dist(m_workshop.getGeometry().getVertex(edgeList[0].getVertexInd(0)), m_workshop.getGeometry().getVertex(edgeList[0].getVertexInd(1)));
				double totEdgeLength = minEdgeLength;
				double tmp;
				
				for (int i=1; i<edgeList.length; i++) {
					tmp = PdVector.dist(m_workshop.getGeometry().getVertex(edgeList[i].getVertexInd(0)), m_workshop.getGeometry().getVertex(edgeList[i].getVertexInd(1)));
					if (tmp < minEdgeLength)
						minEdgeLength = tmp;
					totEdgeLength += tmp;
				}
				m_lMinEdgeLength.setText("" + minEdgeLength);
				// The radius default is three times the mean edge length: edges of length 1, 2 and
				// 3 give a mean of 2 and a radius of 6, with 1 shown as the minimum.
				m_dRadius.setValue(totEdgeLength/(double)edgeList.length * 3.);
				// The displayed value is the sum of the lengths of the two bounds vectors, divided
				// by 100.
				m_lBoundingBoxDiag.setText("" + ((m_workshop.getGeometry().getBounds()[0].length()+m_workshop.getGeometry().getBounds()[1].length())/100.));
			}
		}
		return bool;
	}
	
	/**
	 * Both branches read the star box. When it is set, the element basis is cleared and disabled
	 * and the vertex basis forced, matching the per-vertex-only star method. Otherwise the element
	 * basis is enabled again.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == m_cStarMethod) {
			if (m_cStarMethod.getState()) {
				m_cElementBased.setState(false);
				m_cElementBased.setEnabled(false);
				m_cVertexBased.setState(true);
			} else {
				m_cElementBased.setEnabled(true);
			}
		} else if (e.getSource() == m_cEpsBallMethod) {
			if (m_cStarMethod.getState()) {
				m_cElementBased.setState(false);
				m_cElementBased.setEnabled(false);
				m_cVertexBased.setState(true);
			} else {
				m_cElementBased.setEnabled(true);
			}
		}
	}
	
	public Dimension getDialogSize() {
		return new Dimension(350, 500);
	}

}
