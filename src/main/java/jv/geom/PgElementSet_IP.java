package jv.geom;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;

import jv.number.PiArray_IP;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
* Interactor to handle an PgElementSet object data set.
* @see	PgElementSet
*/
public class PgElementSet_IP extends PgPointSet_IP {
	
	/**
	* Reference to element set.
	*/
	protected PgElementSet		m_elementSet; 

	/**
	* Number of elements.
	*/
	protected TextField			m_tNumElements;
	
	/**
	* Number of components of elements.
	*/
	protected Label				m_tDimElements;

	/**
	* Array inspector to handle element references.
	*/
	protected PiArray_IP		m_elementPanel;

	/**
	* Maximum number of visible vectors.
	*/
	protected int				m_maxVisibleVectors = 5;

	/**
	* Maximum number of visible dimension.
	*/
	protected int				m_maxVisibleDim = 7;
	

//-----------------------------------------------------
// Public Methods
//-----------------------------------------------------
	
	/**
	* Create interface panel.
	*/
	public PgElementSet_IP() {
		// Only an exact PgElementSet_IP is initialized here. A subclass instance gets no init call
		// from this constructor.
		if (getClass() == PgElementSet_IP.class)
			init();
	}


	/**
	* Initialize Interactor used by this implementation.
	*/
	public void init() {
		super.init();

		addLine(1);

		Panel pNumElements= new Panel(new GridLayout(2,2));
		add(pNumElements);
		Label lNumElements= new Label(PsConfig.getMessage(24029));
		pNumElements.add(lNumElements);
		m_tNumElements= new TextField("0",7);
		m_tNumElements.addActionListener(this);
		pNumElements.add(m_tNumElements);
		Label lDimElements= new Label(PsConfig.getMessage(24030));
		pNumElements.add(lDimElements);
		m_tDimElements= new Label("");
		pNumElements.add(m_tDimElements);
		
		// add element list panel
		m_elementPanel= new PiArray_IP(m_maxVisibleVectors, m_maxVisibleDim);
		m_elementPanel.setParent(this);
		add(m_elementPanel);
	}


	/**
	* Generic column headers for the element components.
	*/
	private static String m_esHeader[]= {
		"0","1","2","3","4","5","6"
	};


	/**
	* Set the parent element set.
	*/
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// Throws ClassCastException unless the parent is a PgElementSet.
		m_elementSet = (PgElementSet)parent;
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

		// Check which modification was done.
		if (object == m_elementSet) {
			// Put the new values of the elementSet into dialog.
			
			setText(m_tNumElements, String.valueOf(m_elementSet.getNumElements()));

			int dim= m_elementSet.getDimOfElements();
			// A dimension of -1 is shown as a message text instead of a number.
			if (dim == -1) setText(m_tDimElements, PsConfig.getMessage(24031));
			else setText(m_tDimElements, String.valueOf(dim));

			// Element entries are vertex indices, so valid values run from 0 to numVertices-1. For
			// example, 4 vertices give 0..3.
			m_elementPanel.setBounds(0, m_elementSet.getNumVertices()-1);
			// Columns are capped at m_maxVisibleDim, which matches the seven headers in
			// m_esHeader. Elements with 9 vertices show 7 columns.
			int elemDim= Math.min(m_elementSet.getMaxDimOfElements(), m_maxVisibleDim);
			m_elementPanel.setVector(m_elementSet.getElements(), m_esHeader, m_elementSet.getNumElements(), elemDim);

			return super.update(object);
		}
		if (object == m_elementPanel) {
			// Edits in the array panel change element references, so neighbour data is rebuilt
			// before others are notified.
			m_elementSet.makeNeighbour();
			m_elementSet.update(this);
			return true;
		}

		return super.update(object);
	}

	
	/**
	* Callback of the text field for the number of elements.
	*/
	public void actionPerformed(ActionEvent e) {
		Object source= e.getSource();
		if (source == m_tNumElements) {
			String num= m_tNumElements.getText();
			// Empty input is ignored. Equal, negative and non-numeric values leave the element set
			// unchanged.
			if (PuString.isEmpty(num)) return;
			try {
				int numPoints= Integer.parseInt(num);

				// Compare with known total number of elements.
				if (numPoints == m_elementSet.getNumElements())
					return;				// Nothing has changed.
				else if (numPoints >= 0) {
					m_elementSet.setNumElements(numPoints);
					// Resizing changes the elements, so neighbours are recomputed before the
					// update.
					m_elementSet.makeNeighbour();
					m_elementSet.update(m_elementSet);
				}
				else {
					PsDebug.warning("no negative numbers = "+num, this);
				}
			}
			catch (NumberFormatException e2) {
				PsDebug.warning("wrong format = "+num, this);
			}
		}
		else super.actionPerformed(e);
	}

}
