package jv.velroLin;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Button of a toolbar showing the toolbar image of its id. A click sends an ActionEvent
 * with the id as event id to the listeners. If choices were added, a click opens a popup
 * menu of the choices, and the selected choice is sent as action command.
 */
public class PsToolbarItem extends Canvas implements ActionListener {
	/** Id of the item, which is the index of its image in the toolbar strip. */
	protected int m_id;
	/** Image of the item. */
	protected Image m_image;
	/** Action command sent with the event. */
	protected String m_actionString;
	/** Popup menu of choices, null if none. */
	protected PopupMenu m_popup;
	/** Action listeners. */
	protected Vector m_listener = new Vector();
	/** Flag whether the mouse is pressed on the item. */
	protected boolean m_bPressed;

	/** Create item with the image of the given id. */
	public PsToolbarItem(int id) {
		m_id = id;
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (!isEnabled())
					return;
				m_bPressed = true;
				repaint();
			}
			public void mouseReleased(MouseEvent e) {
				if (!m_bPressed)
					return;
				m_bPressed = false;
				repaint();
				if (m_popup != null)
					m_popup.show(PsToolbarItem.this, 0, getSize().height);
				else
					fireAction(m_actionString);
			}
		});
	}

	/** Set the action command sent with the events. */
	public void setActionString(String action) {
		m_actionString = action;
	}

	/** Set the description of the single action of this item, sent as action command. */
	public void setChoice(String choice) {
		m_actionString = choice;
	}

	/** Add a choice to the popup menu of this item. */
	public void addChoice(String choice) {
		if (m_popup == null) {
			m_popup = new PopupMenu();
			add(m_popup);
		}
		MenuItem item = new MenuItem(choice);
		item.addActionListener(this);
		m_popup.add(item);
	}

	/** Add action listener. */
	public void addActionListener(ActionListener listener) {
		if (listener != null && !m_listener.contains(listener))
			m_listener.addElement(listener);
	}

	/** Remove action listener. */
	public void removeActionListener(ActionListener listener) {
		m_listener.removeElement(listener);
	}

	/** A choice of the popup menu was selected. */
	public void actionPerformed(ActionEvent event) {
		fireAction(event.getActionCommand());
	}

	private void fireAction(String command) {
		ActionEvent event = new ActionEvent(this, m_id, command);
		for (int i = 0; i < m_listener.size(); i++)
			((ActionListener)m_listener.elementAt(i)).actionPerformed(event);
	}

	/** Get preferred size of item. */
	public Dimension getPreferredSize() {
		return new Dimension(PsToolbar.m_size+6, PsToolbar.m_size+6);
	}

	/** Paint image of item with a border. */
	public void paint(Graphics g) {
		if (m_image == null)
			m_image = PsToolbar.getImage(this, m_id);
		Dimension d = getSize();
		if (m_image != null)
			g.drawImage(m_image, 3, 3, this);
		g.setColor(Color.lightGray);
		g.draw3DRect(0, 0, d.width-1, d.height-1, !m_bPressed);
	}
}
