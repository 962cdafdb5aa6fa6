package jv.geom;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import jv.number.PiArray_IP;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;

/**
* PgTetraSet_IP is an inspector panel for PgTetraSet.
*/

public class PgTetraSet_IP extends PgPointSet_IP
						   implements TextListener
{
	// Fields containing data shown in panel
	protected PgTetraSet			m_tetraSet;
	protected TextField				  m_tNumElements;
	protected Label					  m_tDimElements;
	protected Panel					  m_pNumElements;
	protected PiArray_IP			m_elementPanel;
	
	/**
	 * The element panel shows at most 5 rows and 4 columns at a time.
	 */
	protected int					m_maxVisibleVectors= 5;
	protected int					m_maxVisibleDim= 4;

	/**
	 * Column headers for the four vertex indices of each tetrahedron.
	 */
	private static String[]         m_esHeader={"0","1","2","3"};	
	
/**
 * Constructor calls init() only for instances of exactly this class.
 */
public PgTetraSet_IP()
{ if(getClass() == PgTetraSet_IP.class)
		init(); 
}

//_____________________________________________________________________________

	public void init()
	{
		super.init();
	
			// Add panel with number of elements.
		addLine(1);
		Panel pNumElements= new Panel();
		pNumElements.setLayout(new GridLayout(2,2));
		add(pNumElements);

		Label lab= new Label("Num Elements");
		pNumElements.add(lab);
		// The field starts at "0" until the first update fills in the real count.
		m_tNumElements= new TextField("0",7);
		m_tNumElements.addTextListener(this);
		pNumElements.add(m_tNumElements);
	
		lab= new Label("No Vertices/Element");
		pNumElements.add(lab);
		m_tDimElements= new Label("");
		pNumElements.add(m_tDimElements);
		
			// Create a vector array panel to display tetra indices.
		m_elementPanel= new PiArray_IP(m_maxVisibleVectors,m_maxVisibleDim);
		// With this panel as parent, edits in the element table come back to update() with
		// anObject == m_elementPanel.
		m_elementPanel.setParent(this);
		add(m_elementPanel);
	}

//_____________________________________________________________________________

	/**
	 * setParent changes all inspector panels according to the given tetra set.
	 * @param aParent jv.geom.PgTetraSet
	 */
	public void setParent(PsUpdateIf aParent)
	{
		super.setParent(aParent);
		m_tetraSet= (PgTetraSet)aParent;
	}

	/**
	 * update: Displays the global and local attributes of the point set data.
	 */
	public boolean update(Object anObject)
	{ 
		PsDebug.notify("called");
		if(anObject == m_tetraSet)	// Update data we are interested in
		{
			m_tNumElements.setText(String.valueOf(m_tetraSet.getNumTetras()));
			// Each tetrahedron always has 4 vertices, so the count is fixed rather than read from
			// the set.
			m_tDimElements.setText(String.valueOf(4));
			m_elementPanel.setVector(m_tetraSet.getTetras(),m_esHeader,m_tetraSet.getNumTetras(),4);
			return super.update(anObject);
		}
		else if(anObject == m_elementPanel)
		{
			// Edits to the element table are passed on to the tetra set so its other views
			// refresh.
			m_tetraSet.update(null);
			return true;
		}
		else
			return super.update(anObject);
	}
	
//_____________________________________________________________________________

	public void textValueChanged(TextEvent anEvent)
	{
		// Text events that arrive before setParent are ignored.
		if(m_tetraSet == null) return;
		Object source= anEvent.getSource();
		if(source == m_tNumElements)
		{
			try
			{
				int n= Integer.parseInt(m_tNumElements.getText());
				// A text equal to the current count, as when update() refreshes the field, skips
				// resizing.
				if(n != m_tetraSet.getNumTetras())
				{
					PsDebug.notify("setNumElements = "+m_tNumElements.getText());
					m_tetraSet.setNumTetras(n);
					m_elementPanel.setVector(m_tetraSet.getTetras(),
											 m_esHeader,n,4);
				}
				// Called even when the count is unchanged.
				m_tetraSet.update(null);
			}
			catch(NumberFormatException e)
			{
				// Empty or non-numeric text only logs a warning; the tetra set keeps its size.
				PsDebug.warning("wrong format = "+m_tNumElements.getText(),this);
			}
		}
	}
}
