package jv.geom;

import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
* Interactor to handle global element parameters of an element set.
* Subclass to PgPointSet_MP implementing its own methods.
* @see	PgElementSet
*/
public class PgElementSet_MP extends PgPointSet_MP {
	
	/**
	* Reference to element set.
	*/
	protected PgElementSet				m_elementSet; 

	/**
	* Edge Checkbox.
	*/
	protected Checkbox					m_cEdge;

	/**
	* Boundary Checkbox.
	*/
	protected Checkbox					m_cBoundary;

	/**
	* Face Checkbox.
	*/
	protected Checkbox					m_cFace;

	/**
	* FaceNormal Checkbox.
	*/
	protected Checkbox					m_cFaceNormal;

	/**
	* Global element color inspector.
	*/
	protected PsPanel					m_pElementColor;

	/**
	* Global element backcolor inspector.
	*/
	protected PsPanel					m_pElementBackColor;

	/**
	* Global edge color inspector.
	*/
	protected PsPanel					m_pEdgeColor;

	/**
	* Global boundary color inspector.
	*/
	protected PsPanel					m_pBndColor;

//-----------------------------------------------------
// Public Methods
//-----------------------------------------------------
	
	/**
	* Create interface panel.
	*/
	public PgElementSet_MP() {
		// Only an exact PgElementSet_MP is initialized here. A subclass instance gets no init call
		// from this constructor.
		if (getClass() == PgElementSet_MP.class)
			init();
	}


	/**
	* Initialize Interactor used by this implementation.
	*/
	public void init() {
		super.init();

		// The inherited switch panel is re-laid to a 5 by 2 grid before the four element switches
		// are appended.
		m_pSwitches.setLayout(new GridLayout(5,2));
		m_cFaceNormal= new Checkbox(PsConfig.getMessage(24022));
		m_cFaceNormal.addItemListener(this);
		// Stays disabled until update finds element normals on the element set.
		m_cFaceNormal.setEnabled(false);
		m_pSwitches.add(m_cFaceNormal);
		m_cFace= new Checkbox(PsConfig.getMessage(24032));
		m_cFace.addItemListener(this);
		m_pSwitches.add(m_cFace);
		m_cBoundary= new Checkbox(PsConfig.getMessage(24026));
		m_cBoundary.addItemListener(this);
		m_pSwitches.add(m_cBoundary);
		m_cEdge= new Checkbox(PsConfig.getMessage(24023));
		m_cEdge.addItemListener(this);
		m_pSwitches.add(m_cEdge);
	}


	/**
	* Set the parent element set and add its size and color inspectors.
	*/
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The fields below are read at once, so the parent must be a non-null PgElementSet.
		m_elementSet = (PgElementSet)parent;

		m_pGlobalSizes.add(m_elementSet.m_globalEdgeSize.newInspector("_IP"));
		m_pGlobalSizes.add(m_elementSet.m_globalBndSize.newInspector("_IP"));
		m_pGlobalSizes.add(m_elementSet.m_creaseAngle.newInspector("_IP"));

		m_pElementColor= m_elementSet.m_globalElementColor.newInspector("_IP");
		m_pGlobalColor.add(m_pElementColor);
		m_pElementBackColor= m_elementSet.m_globalElementBackColor.newInspector("_IP");
		m_pGlobalColor.add(m_pElementBackColor);
		m_pEdgeColor= m_elementSet.m_globalEdgeColor.newInspector("_IP");
		m_pGlobalColor.add(m_pEdgeColor);
		m_pBndColor= m_elementSet.m_globalBndColor.newInspector("_IP");
		m_pGlobalColor.add(m_pBndColor);
	}

	/**
	* Update from geometry or view.
	* @param	object			Object that triggers the update.
	*/
	public boolean update(Object object) {
		PsDebug.notify("called");

		// Check existence of user object.
		if (m_elementSet==null) {
			PsDebug.warning("missing elementSet");
			return true;
		}

		// Check which modification has been done.
		if (object == m_elementSet) {

			// Put the new values of the view into dialog.
			setEnabled(m_cFaceNormal, m_elementSet.hasElementNormals());
			// The global element and edge colors are editable only while per-element or per-edge
			// colors are not shown. The back color is editable only while shown.
			setEnabled(m_pElementColor, !m_elementSet.isShowingElementColors());
			setEnabled(m_pElementBackColor, m_elementSet.isShowingElementBackColor());
			setEnabled(m_pEdgeColor, !m_elementSet.isShowingEdgeColors());
			setState(m_cFace, m_elementSet.isShowingElements());
			setState(m_cFaceNormal, m_elementSet.isShowingElementNormals());
			setState(m_cEdge, m_elementSet.isShowingEdges());
			setState(m_cBoundary, m_elementSet.isShowingBoundaries());

			// Pass update on to PointSet interactor. 
			return super.update(object);
		}
		return super.update(object);
	}

	
	/**
	* Callback of switches and check boxes.
	*/
	public void itemStateChanged(ItemEvent e) {
		Object source= e.getSource();
		PsDebug.notify("entered");

		if (source == m_cFace) {
			// Switch on or off face visualization for this element set.
			m_elementSet.showElements(m_cFace.getState());
			// The element set is updated with this panel as the source after each switch change.
			m_elementSet.update(this);
		}
		else if (source == m_cFaceNormal) {
			// Switch on or off face normal visualization for this element set.
			m_elementSet.showElementNormals(m_cFaceNormal.getState());
			m_elementSet.update(this);
		}
		else if (source == m_cEdge) {
			// Switch on or off edge visualization for this element set.
			m_elementSet.showEdges(m_cEdge.getState());
			m_elementSet.update(this);
		}
		else if (source == m_cBoundary) {
			// Switch on or off Boundaries.
			m_elementSet.showBoundaries(m_cBoundary.getState());
			m_elementSet.update(this);
		}
		else super.itemStateChanged(e);
	}

}
