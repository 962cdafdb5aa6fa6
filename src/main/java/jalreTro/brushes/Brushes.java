package jalreTro.brushes;

import jalreTro.retargeting.RegistrationException;

/**
 * <p>
 * This class provides some of the standard modules to work with them. It
 * provides different types of modules used in
 * {@link #makeNewBrush(int, BrushDock)}.
 * </p>
 */
public class Brushes {

	// ///////////////////////////////////////////////////////////////////////
	// MISC
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * The private Constructor intetionally left blank.
	 */
	private Brushes() {
		// intentionally left blank
	}

	// ///////////////////////////////////////////////////////////////////////
	// BRUSH CALLS
	// ///////////////////////////////////////////////////////////////////////

	public static final int TYPE_SCALE = 0;
	/**
	 * Codes are not declared in numeric order. Each value from 0 to 10 maps to exactly one brush
	 * in makeNewBrush, and any other value throws IllegalArgumentException.
	 */
	public static final int TYPE_ROTATE = 1;
	public static final int TYPE_CURL = 8;
	public static final int TYPE_TWIST = 9;
	public static final int TYPE_BULGE = 2;

	public static final int TYPE_FLATTEN = 5;
	public static final int TYPE_SMOOTH = 6;

	public static final int TYPE_TEXTURE_SCALE = 3;
	public static final int TYPE_TEXTURE_ROTATE = 4;
	public static final int TYPE_TEXTURE_VASARELY = 7;
	public static final int TYPE_TEXTURE_CONSTRAINTS = 10;

	/**
	 * Constructs a new module depending on the specified type and returns it.
	 * 
	 * @param type
	 *            the type of the module to be created, which should be one of
	 *            <code>TYPE_*</code>
	 * @param dock
	 *            the dock the module will be attached to
	 * 
	 * @return the new module
	 * @throws RegistrationException
	 * @throws IllegalArgumentException
	 * 
	 * @see #TYPE_BULGE
	 * @see #TYPE_FLATTEN
	 * @see #TYPE_ROTATE
	 * @see #TYPE_SCALE
	 * @see #TYPE_SMOOTH
	 * @see #TYPE_TWIST
	 * @see jv.project.PvModuleIf
	 */
	public static Brush makeNewBrush(int type, BrushDock dock)
			throws RegistrationException {

		Brush brush;
		switch (type) {

		case TYPE_BULGE:
			brush = new BrBulge();
			break;
		case TYPE_CURL:
			brush = new BrCurl();
			break;
		case TYPE_TWIST:
			brush = new BrTwist();
			break;
		case TYPE_ROTATE:
			brush = new BrRotate();
			break;
		case TYPE_SCALE:
			brush = new BrScale();
			break;

		case TYPE_SMOOTH:
			brush = new BrSmooth();
			break;
		case TYPE_FLATTEN:
			brush = new BrFlatten();
			break;
		case TYPE_TEXTURE_ROTATE:
			brush = new BrTextureRotate();
			break;
		case TYPE_TEXTURE_SCALE:
			brush = new BrTextureScale();
			break;

		case TYPE_TEXTURE_VASARELY:
			brush = new BrTextureVasarely();
			break;
		case TYPE_TEXTURE_CONSTRAINTS:
			brush = new BrTextureConstraints();
			break;

		default:
			throw new IllegalArgumentException("Unknown Module Type");
		}

		// setDock must run before init(). On a RegistrationException the brush is dropped without
		// being initialized.
		try {
			brush.setDock(dock);
		} catch (RegistrationException e) {
			throw e;
		} // will (first) set the dock variable.

		brush.init();

		return brush;
	}
}
