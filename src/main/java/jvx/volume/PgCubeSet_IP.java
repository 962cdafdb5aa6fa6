package jvx.volume;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import jv.geom.PgPointSet_IP;
import jv.number.PiArray_IP;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;

public class PgCubeSet_IP extends PgPointSet_IP implements TextListener {

	/** Associated cubeSet geometry.*/
	protected PgCubeSet m_cubeSet;
	
	/** Text field for number of cubes*/
	protected TextField m_tNumElements;
	
	/** Label showing the number of vertices per element*/
	protected Label m_tDimElements;
	
	/** Panel for element/vector field.*/
	protected Panel m_pNumElements;
	
	/** Panel for element/vector field.*/
	protected PiArray_IP m_elementPanel;
	
	/** Maximal number of vectors allowed to show. */
	protected int m_maxVisibleVectors= 5;
	/** Maximal dimension of vectors allowed to show. */
	protected int m_maxVisibleDim	= 8;

	/** Default list with element headers.*/
	private static String[] m_esHeader = {"0","1","2","3","4","5","6","7"};
	
public PgCubeSet_IP()	{
	// Only the exact class runs init() here, so subclasses are not initialised from this
	// constructor.
	if (getClass() == PgCubeSet_IP.class)
		init();
}

public void init()	{
	// call init() of parent class to create pSwitches GUI panel.
	super.init();

  // Panel with vector field and data.	
	addLine(1);
	Panel pNumElements= new Panel();
	// Two rows with a label and a value each: the cube count field and the vertices-per-element
	// label.
	pNumElements.setLayout(new GridLayout(2,2));
	add(pNumElements);
	Label lNumElements= new Label("Num Elements");
	pNumElements.add(lNumElements);
	m_tNumElements	= new TextField("0", 7);
	m_tNumElements.addTextListener(this);
	pNumElements.add(m_tNumElements);
	Label lDimElements= new Label("No Vertices/Element");
	pNumElements.add(lDimElements);
	m_tDimElements	= new Label("");
	pNumElements.add(m_tDimElements);
	
	m_elementPanel = new PiArray_IP(m_maxVisibleVectors, m_maxVisibleDim);
	m_elementPanel.setParent(this);
	add(m_elementPanel);
}

/** Set associated cubeSet geometry.
 * @param hexaSet the cubeSet geometry to inspect
 */
public void setParent(PsUpdateIf hexaSet)	{
	super.setParent(hexaSet);
	// The parent must be a PgCubeSet; any other type throws ClassCastException.
	m_cubeSet = (PgCubeSet)hexaSet;
}

/** Get update events from associated PgCubeSet. 
 * Method reacts on events fired by the associated PgCubeSet.
 * @param event triggering object.
 */
public boolean update(Object event)	{
	PsDebug.notify("called");
	if (event == m_cubeSet)	{
		// set data of element panel, each cube has 8 vertices
		m_tNumElements.setText(String.valueOf(m_cubeSet.getNumCubes()));
		// Every cube has eight vertices, matching the eight column headers in m_esHeader.
		m_tDimElements.setText(String.valueOf(8));
		m_elementPanel.setVector(	m_cubeSet.getCubes(),
														m_esHeader,
														m_cubeSet.getNumCubes(),
														8);
		return super.update(event);
	}
	else if (event == m_elementPanel)	{
		// An edit in the element panel is passed on as a cube set update.
		m_cubeSet.update(null);
		return true;
	}
	else		
		return super.update(event);
}

/** Handle updates of text fields.
 * @param event	triggering text event.
 */
public void textValueChanged(TextEvent event)	{
	if (m_cubeSet == null)
		return;
		
	Object source = event.getSource();
	if (source == m_tNumElements)	{
		try {
			// Input that is not a number is only warned about; any parsed value, including a
			// negative one, goes to setNumCubes.
			int num = Integer.parseInt( m_tNumElements.getText());
			// if new value is set, 
			// send updateEvent to notify panel and geometry.
			if (num != m_cubeSet.getNumCubes())	{
	  		PsDebug.notify("setNumElements = " +m_tNumElements.getText());
				m_cubeSet.setNumCubes(num);				
				m_elementPanel.setVector(	m_cubeSet.getCubes(),
																	m_esHeader,
																	num,
																	8);
			}
			// The cube set is updated even when the count did not change.
			m_cubeSet.update(null);
		}
		catch (NumberFormatException e)	{
			PsDebug.warning("wrong format = "+ m_tNumElements.getText(), this);
		}
	}
}

}
