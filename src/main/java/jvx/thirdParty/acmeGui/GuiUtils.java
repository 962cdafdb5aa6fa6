package jvx.thirdParty.acmeGui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Colors and icons shared by the message boxes of this package.
 * The icons are blank placeholders of the icon size.
 */
public class GuiUtils {
	/** Background color of busy boxes. */
	public static final Color busyColor		= new Color(0xCC, 0xCC, 0xCC);
	/** Background color of error boxes. */
	public static final Color errorColor	= new Color(0xFF, 0xCC, 0xCC);
	/** Background color of notice boxes. */
	public static final Color noticeColor	= new Color(0xCC, 0xDD, 0xFF);
	/** Background color of warning boxes. */
	public static final Color warningColor	= new Color(0xFF, 0xFF, 0xCC);
	/** Width and height of icons in pixel. */
	public static final int ICON_SIZE		= 32;

	/** Get icon of busy boxes. */
	public static Image busyIcon(Component comp) {
		return blankIcon();
	}
	/** Get icon of error boxes. */
	public static Image errorIcon(Component comp) {
		return blankIcon();
	}
	/** Get icon of notice boxes. */
	public static Image noticeIcon(Component comp) {
		return blankIcon();
	}
	/** Get icon of warning boxes. */
	public static Image warningIcon(Component comp) {
		return blankIcon();
	}
	/** Blank transparent placeholder icon. */
	private static Image blankIcon() {
		return new BufferedImage(ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_INT_ARGB);
	}
}
