package jv.velroLin;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Rows of tabs on top of a PsTabPanel. A click on an enabled tab shows its panel
 * in the tab panel.
 */
public class PsTabsHeader extends Canvas {
	/** Tab panel of this header. */
	protected PsTabPanel m_tabPanel;
	/** Names of the tabs in order. */
	protected Vector m_name = new Vector();
	/** Names of disabled tabs. */
	protected Vector m_disabled = new Vector();
	/** Name of the current tab. */
	protected String m_current;
	/** Rectangles of the tabs, filled when painting. */
	protected Rectangle[] m_tabRect = new Rectangle[0];

	/** Create header of the given tab panel. */
	public PsTabsHeader(PsTabPanel tabPanel) {
		m_tabPanel = tabPanel;
		addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				Rectangle[] tabRect = m_tabRect;
				for (int i = 0; i < tabRect.length && i < m_name.size(); i++) {
					if (tabRect[i].contains(e.getPoint())) {
						String name = (String)m_name.elementAt(i);
						if (!m_disabled.contains(name) && !name.equals(m_current)) {
							m_current = name;
							repaint();
							m_tabPanel.showFromHeader(name);
						}
						return;
					}
				}
			}
		});
	}

	/** Remove all tabs. */
	public void init() {
		m_name.removeAllElements();
		m_disabled.removeAllElements();
		m_current = null;
		repaint();
	}

	/** Add tab with the given name; the image is not used. The first tab becomes current. */
	public void addPanel(String name, Image image) {
		m_name.addElement(name);
		if (m_current == null)
			m_current = name;
		invalidate();
		repaint();
	}

	/** Remove tab with the given name. */
	public void removePanel(String name) {
		m_name.removeElement(name);
		m_disabled.removeElement(name);
		if (name.equals(m_current))
			m_current = m_name.isEmpty() ? null : (String)m_name.elementAt(0);
		repaint();
	}

	/** Get name of the current tab. */
	public String getCurrentPanel() {
		return m_current;
	}

	/** Mark the tab with the given name as current. */
	public void show(String name) {
		m_current = name;
		repaint();
	}

	/** Enable or disable the tab with the given name. */
	public void setEnabled(String name, boolean flag) {
		if (flag)
			m_disabled.removeElement(name);
		else if (!m_disabled.contains(name))
			m_disabled.addElement(name);
		repaint();
	}

	/** Compute the rectangles of the tabs, wrapped into rows of the given width. */
	protected Rectangle[] layoutTabs(FontMetrics fm, int width) {
		Rectangle[] rect = new Rectangle[m_name.size()];
		int x = 0, y = 0, h = fm.getHeight()+8;
		for (int i = 0; i < rect.length; i++) {
			int w = fm.stringWidth((String)m_name.elementAt(i))+12;
			if (x > 0 && x+w > width) {
				x = 0;
				y += h;
			}
			rect[i] = new Rectangle(x, y, w, h);
			x += w;
		}
		return rect;
	}

	/** Get preferred size, as many rows as the tabs need in the current width. */
	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		int width = getSize().width;
		if (width <= 0 && getParent() != null)
			width = getParent().getSize().width;
		if (width <= 0)
			width = Integer.MAX_VALUE;
		Rectangle[] rect = layoutTabs(fm, width);
		int w = 0, h = fm.getHeight()+8;
		for (int i = 0; i < rect.length; i++) {
			w = Math.max(w, rect[i].x+rect[i].width);
			h = Math.max(h, rect[i].y+rect[i].height);
		}
		return new Dimension(Math.min(w, width), h);
	}

	/** Paint the tabs, the current one raised. */
	public void paint(Graphics g) {
		FontMetrics fm = g.getFontMetrics();
		Rectangle[] rect = layoutTabs(fm, getSize().width);
		for (int i = 0; i < rect.length; i++) {
			String name = (String)m_name.elementAt(i);
			boolean bCurrent = name.equals(m_current);
			Rectangle r = rect[i];
			g.setColor(bCurrent ? getBackground().brighter() : getBackground());
			g.fill3DRect(r.x, r.y, r.width, r.height, true);
			g.setColor(m_disabled.contains(name) ? Color.gray : getForeground());
			g.drawString(name, r.x+6, r.y+r.height-4-fm.getDescent());
		}
		m_tabRect = rect;
		if (getPreferredSize().height != getSize().height && getParent() != null) {
			invalidate();
			getParent().validate();
		}
	}
}
