/*
 * Extends the AWT list so item listeners learn which index changed, found by comparing the
 * selection before and after each event. select stores the current selection as the baseline for
 * the next comparison, and processItemEvent diffs that stored array against the new one before
 * passing a rebuilt event to the listeners gathered in m_itemListener.
 */
package jv.velroLin;

import java.awt.AWTEventMulticaster;
import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class PsList extends List{
	protected int[] m_selectedIndices = null;
	protected int m_selectedIndex = -1;
	protected ItemListener m_itemListener;

	public PsList()
	{	super();
	}

	public PsList(int rows)
	{	super(rows);
	}

	public PsList(int rows, boolean multipleMode)
	{	super(rows, multipleMode);
	}
	
	public void select(int index)
	{	super.select(index);
		m_selectedIndices = super.getSelectedIndexes();
		m_selectedIndex = index;
	}
	
	public synchronized void addItemListener(ItemListener l) {
		if (l == null) {
			return;
		}
		m_itemListener = AWTEventMulticaster.add(m_itemListener, l);
		// Registering with the superclass makes item events reach processItemEvent; since that
		// override does not call super, listeners receive only the rebuilt event.
		super.addItemListener(l);
	}

	public synchronized void removeItemListener(ItemListener l) {
		if (l == null) {
			return;
		}
		m_itemListener = AWTEventMulticaster.remove(m_itemListener, l);
		super.removeItemListener(l);
	}

	protected void processItemEvent(ItemEvent event) {
		// Use getItem and getStateChange() to determine new item index.
		Object currObj = event.getItem();
		int currState = event.getStateChange();
		int[] prevSelects = m_selectedIndices;
		m_selectedIndices = super.getSelectedIndexes();
		if(prevSelects != null)
		{	
			// The first position where the two arrays differ decides the reported index. Example:
			// previous {2,5}, current {2,5,7}: positions 0 and 1 match, position 2 equals the old
			// length, so 7 is reported as SELECTED.
			int numCommonSelects = Math.max(prevSelects.length,m_selectedIndices.length);
			for(int i = 0; i<numCommonSelects; i++)
			{	if(i==prevSelects.length)
				{	m_selectedIndex = m_selectedIndices[i];
					currState = ItemEvent.SELECTED;
				}
				else if(i==m_selectedIndices.length)
				{	m_selectedIndex = prevSelects[i];
					currState = ItemEvent.DESELECTED;
				}
				else if(prevSelects[i] == m_selectedIndices[i])
					continue;
				// A single-select list swaps one index for another; report the newly chosen one.
				else if(prevSelects[i] < m_selectedIndices[i] && isMultipleMode())
				{	m_selectedIndex = prevSelects[i];
					currState = ItemEvent.DESELECTED;
				}
				else 
				{	m_selectedIndex = m_selectedIndices[i];
					currState = ItemEvent.SELECTED;
				}
				// The found index ends the loop and replaces the event's original item.
				if(m_selectedIndex != -1)
				{	currObj = new Integer(m_selectedIndex);
					break;
				}
			}
		}
		else if(m_selectedIndices != null && m_selectedIndices.length > 0)
		{	m_selectedIndex = m_selectedIndices[0];
			currState = ItemEvent.SELECTED;
		}	
	
		ItemListener listener = m_itemListener;
		if(listener != null)
		{	ItemEvent eventNew = new ItemEvent(event.getItemSelectable(), ItemEvent.ITEM_STATE_CHANGED, 
											    currObj, currState);
			listener.itemStateChanged(eventNew);
		}
	}
}
