package sellaTro.colors;

import java.util.Vector;

import jv.number.PuBoolean;
import jv.number.PuComplex;
import jv.object.PsObject;

/**
 * Holds the background color schemes, of which one is active, and the feature color schemes,
 * each of which may be switched on. The composed color scheme paints the active features over
 * the active background. A change of any scheme or switch is sent on as update of the manager.
 */
public class PuColorSchemeManager extends PsObject implements PuColorSchemeIf {

	/** Background color schemes, elements are PuColorSchemeIf. */
	public Vector m_bkgColorSchemes;
	/** Feature color schemes, elements are PuColorSchemeIf. */
	public Vector m_ftrColorSchemes;
	/** Active background color scheme. */
	public PuColorSchemeIf m_activeBkgColorScheme;
	/** Switches of the feature color schemes, PuBoolean at the same index as the feature scheme. */
	public Vector m_activeFtrColorSchemes;

	/**
	 * Create a manager of the given schemes. The first background scheme is active, all
	 * features are switched off.
	 * @param bkgColorSchemes background color schemes.
	 * @param ftrColorSchemes feature color schemes.
	 */
	public PuColorSchemeManager(Vector bkgColorSchemes, Vector ftrColorSchemes) {
		super();
		setName("Color Schemes");
		m_bkgColorSchemes = bkgColorSchemes;
		m_ftrColorSchemes = ftrColorSchemes;
		m_activeFtrColorSchemes = new Vector();
		for (int i = 0; i < m_bkgColorSchemes.size(); i++)
			if (m_bkgColorSchemes.get(i) instanceof PsObject)
				((PsObject)m_bkgColorSchemes.get(i)).setParent(this);
		for (int i = 0; i < m_ftrColorSchemes.size(); i++) {
			if (m_ftrColorSchemes.get(i) instanceof PsObject)
				((PsObject)m_ftrColorSchemes.get(i)).setParent(this);
			m_activeFtrColorSchemes.add(new PuBoolean(((PuColorSchemeIf)m_ftrColorSchemes.get(i)).getName(), this));
		}
		if (m_bkgColorSchemes.size() > 0)
			m_activeBkgColorScheme = (PuColorSchemeIf)m_bkgColorSchemes.get(0);
	}

	/**
	 * Get the color scheme composed of the active background and the active features.
	 */
	public PuColorSchemeIf getComposedColorScheme() {
		return this;
	}

	/**
	 * Get the color of the active background scheme with the active features laid over it.
	 * @param z complex value.
	 * @return opaque packed RGB color, black without background scheme.
	 */
	public int getColor(PuComplex z) {
		int color = 0xFF000000;
		if (m_activeBkgColorScheme != null)
			color = 0xFF000000 | m_activeBkgColorScheme.getColor(z);
		for (int i = 0; i < m_ftrColorSchemes.size(); i++) {
			if (((PuBoolean)m_activeFtrColorSchemes.get(i)).getState())
				color = PuColorUtil.overlay(color, ((PuColorSchemeIf)m_ftrColorSchemes.get(i)).getColor(z));
		}
		return color;
	}

	/**
	 * Update the manager: a change of a scheme, of the active background or of a feature switch
	 * is sent on as update of this manager.
	 */
	public boolean update(Object event) {
		if (event != this && (m_bkgColorSchemes.contains(event) || m_ftrColorSchemes.contains(event)
									 || m_activeFtrColorSchemes.contains(event)))
			return super.update(this);
		return super.update(event);
	}
}
