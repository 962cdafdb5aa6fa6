package jv.velroLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.ItemEvent;

import org.junit.Test;

public class PsListTest {

	/** In a single-select list the user moves the selection from item 1 to item 3: item 3 is reported selected. */
	@Test
	public void singleSelectReportsNewItem() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PsList list = new PsList();
		for (int i=0; i<4; i++)
			list.add("item "+i);
		ItemEvent[] got = new ItemEvent[1];
		list.addItemListener(e -> got[0] = e);
		list.select(1);
		// The user's click selects item 3; the snapshot still holds item 1 when the item event arrives.
		list.select(3);
		list.m_selectedIndices = new int[] {1};
		list.dispatchEvent(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, Integer.valueOf(3), ItemEvent.SELECTED));
		assertEquals(ItemEvent.SELECTED, got[0].getStateChange());
		assertEquals(Integer.valueOf(3), got[0].getItem());
	}
}
