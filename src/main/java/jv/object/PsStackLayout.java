package jv.object;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * Layout manager which stacks the visible components of a container from top
 * to bottom, each with its preferred height and the full width of the
 * container, separated by a vertical gap. Default layout of PsPanel.
 */
public class PsStackLayout implements LayoutManager, Serializable {

	/** Vertical gap between successive components in pixels. */
	protected int		m_vGap;

	/**
	 * Create a stack layout.
	 * @param	vGap	vertical gap between successive components in pixels
	 */
	public PsStackLayout(int vGap) {
		m_vGap = vGap;
	}

	/** Not used, components are stacked in the order they are added. */
	public void addLayoutComponent(String name, Component comp) {}

	/** Not used. */
	public void removeLayoutComponent(Component comp) {}

	/**
	 * Preferred size: the largest preferred width and the sum of the preferred
	 * heights of the visible components plus gaps and insets.
	 */
	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	/**
	 * Minimum size: the largest minimum width and the sum of the minimum
	 * heights of the visible components plus gaps and insets.
	 */
	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	private Dimension layoutSize(Container parent, boolean bPreferred) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int width = 0, height = 0, num = 0;
			for (int i=0; i<parent.getComponentCount(); i++) {
				Component comp = parent.getComponent(i);
				if (!comp.isVisible())
					continue;
				Dimension d = bPreferred ? comp.getPreferredSize() : comp.getMinimumSize();
				width = Math.max(width, d.width);
				height += d.height;
				num++;
			}
			if (num > 1)
				height += (num-1)*m_vGap;
			return new Dimension(width+in.left+in.right, height+in.top+in.bottom);
		}
	}

	/**
	 * Place the visible components from top to bottom with their preferred
	 * height and the full inner width of the container.
	 */
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int width = parent.getSize().width-in.left-in.right;
			int y = in.top;
			for (int i=0; i<parent.getComponentCount(); i++) {
				Component comp = parent.getComponent(i);
				if (!comp.isVisible())
					continue;
				int height = comp.getPreferredSize().height;
				comp.setBounds(in.left, y, width, height);
				y += height+m_vGap;
			}
		}
	}
}
