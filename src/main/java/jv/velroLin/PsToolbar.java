package jv.velroLin;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;

import jv.object.PsConfig;
import jv.object.PsDebug;

/**
 * Toolbar of the viewer frame, a row of PsToolbarItem's. The item images are cut from one
 * strip image, the i-th image of the strip belongs to the item with id i. A missing strip
 * image is replaced by a blank placeholder.
 */
public class PsToolbar extends Panel {
	/** Strip image holding the images of all items side by side. */
	protected static Image m_image;
	/** Size in pixels of a square item image in the strip. */
	protected static int m_size = 16;
	/** Number of item images in a placeholder strip. */
	protected static final int NUM_ITEMS = 48;

	/** Create an empty toolbar. */
	public PsToolbar() {
		super(new FlowLayout(FlowLayout.LEFT, 2, 2));
	}

	/**
	 * Load the strip image of the toolbar, or a blank placeholder if it is missing.
	 * @return true if an image is available.
	 */
	public static boolean loadDefaultImage() {
		if (m_image != null)
			return true;
		m_size = 16*PsConfig.getMonitorScale();
		m_image = PsImage.getImageResource(PsConfig.getImageToolbar());
		if (m_image == null) {
			PsDebug.message("missing toolbar image, using blank placeholder", false);
			m_image = new BufferedImage(NUM_ITEMS*m_size, m_size, BufferedImage.TYPE_INT_ARGB);
		}
		return true;
	}

	/**
	 * Get the image of the item with given id, cut from the strip image.
	 * @param comp component used to create the image.
	 */
	public static Image getImage(Component comp, int id) {
		if (!loadDefaultImage())
			return null;
		return comp.createImage(new FilteredImageSource(m_image.getSource(),
				new CropImageFilter(id*m_size, 0, m_size, m_size)));
	}

	/** Add the item with given id, sending its action events to the listener. */
	public PsToolbarItem addItem(int id, ActionListener listener) {
		PsToolbarItem item = new PsToolbarItem(id);
		item.addActionListener(listener);
		add(item);
		return item;
	}

	/** Add a vertical guide at the left end of the toolbar. */
	public void addGuide() {
		add(new PsToolbarLine(3));
	}

	/** Add a vertical separator line between groups of items. */
	public void addSeparator() {
		add(new PsToolbarLine(1));
	}

	/** Vertical line of the toolbar. */
	static class PsToolbarLine extends Canvas {
		private final int m_width;
		PsToolbarLine(int width) { m_width = width; }
		public Dimension getPreferredSize() {
			return new Dimension(m_width+4, m_size+4);
		}
		public void paint(Graphics g) {
			g.setColor(Color.gray);
			g.fillRect(2, 2, m_width, getSize().height-4);
		}
	}
}
