/*
 * Builds the interaction panel of a PmFrameFieldScaler by stacking the info panels of six controls
 * the parent module owns: general scaling, minimum and maximum scale, exponent, amount and curl.
 * Each of them gets a help tooltip when PnModule.SHOW_TOOLTIPS is set. setParent must receive that
 * module before makeLayout runs, because the layout reads the controls straight from the parent's
 * fields. update consumes events from the parent and hands all others to PsPanel.
 */
package brilaLio.modules.fieldGenerator;

import brilaLio.modules.PnModule;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.gui.PsToolTip;

public class PmFrameFieldScaler_IP extends PsPanel {


	// help texts for the sliders
	protected static final String HELP_GENERALSCALING =
			"Tick this checkbox to scale the field in a whole. This changes the number of quads in the end.";
	protected static final String HELP_MINSCALE_SLIDER =
			"The slider sets the minimal factor for the scaling of the field. Note that the value is ignored if it is larger than the Max Scale.";
	protected static final String HELP_MAXSCALE_SLIDER =
			"The slider sets the maximal factor for the scaling of the field. If this value is 0, the field will be trivial and no parameterization can be computed.";
	protected static final String HELP_EXPONENT_SLIDER =
			"The field will be scaled by a factor of the maximal absolute curvature value to the power of the slider value. The above sliders give bounds on that scale.";
	protected static final String HELP_AMOUNT =
			"With a positive value you can scale the field anisotropically to have adaptive quad sizes (i.e. shorter edges in areas of high curvature). The higher the value, the more the scaling. With a negative value you can scale the field with a conformal factor non-uniformly to improve angle quality at the cost of less uniform quad size. Set this slider to -1, 'smoothing'=1 and 'Trust region %'=0 to allow close to conformal parametrizations.";
	protected static final String HELP_CURL =
			"Tick this box to minimize the curl.";

	private PmFrameFieldScaler m_pmFrameFieldScaler;


	public PmFrameFieldScaler_IP() {
		// The exact-class check means only a direct instance calls init here; subclasses skip it
		// in this constructor.
		if (getClass() == PmFrameFieldScaler_IP.class)
			init();
	}

	/**
	 * Set parent module and build the layout.
	 */
	public void setParent(PsUpdateIf parent) {
		// A null or wrongly typed parent leaves the parent field unset and builds no layout.
		// update then reports the missing parent instead of failing.
		if (parent == null || !(parent instanceof PmFrameFieldScaler)) {
			PsDebug.warning("invalid parent");
			return;
		}
		m_pmFrameFieldScaler = (PmFrameFieldScaler) parent;
		super.setParent(parent);
		// The layout is built only after the parent is known, since every control it shows belongs
		// to that parent.
		this.makeLayout();
	}

	public void makeLayout() {
		// Clearing first makes a repeated call rebuild the panel rather than append a second copy
		// of every control.
		this.removeAll();
		this.setInsetSize(0);

		// General Scaling
		this.add(m_pmFrameFieldScaler.m_generalScaling.getInfoPanel());
		// Tooltips are optional; with the global flag off, the controls are added without help
		// text.
		if (PnModule.SHOW_TOOLTIPS)
			new PsToolTip(m_pmFrameFieldScaler.m_generalScaling.getInfoPanel(), HELP_GENERALSCALING);

		// minimal scale value
		this.add(m_pmFrameFieldScaler.m_minScale.getInfoPanel());
		if (PnModule.SHOW_TOOLTIPS)
			new PsToolTip(m_pmFrameFieldScaler.m_minScale.getInfoPanel(), HELP_MINSCALE_SLIDER);

		// maximal scale value
		this.add(m_pmFrameFieldScaler.m_maxScale.getInfoPanel());
		if (PnModule.SHOW_TOOLTIPS)
			new PsToolTip(m_pmFrameFieldScaler.m_maxScale.getInfoPanel(), HELP_MAXSCALE_SLIDER);

		// Scaling exponent
		this.add(m_pmFrameFieldScaler.m_exponent.getInfoPanel());
		if (PnModule.SHOW_TOOLTIPS)
			new PsToolTip(m_pmFrameFieldScaler.m_exponent.getInfoPanel(), HELP_EXPONENT_SLIDER);

		// anisotropic / conformal scaling amount
		this.add(m_pmFrameFieldScaler.m_amount.getInfoPanel());
		if (PnModule.SHOW_TOOLTIPS)
			new PsToolTip(m_pmFrameFieldScaler.m_amount.getInfoPanel(), HELP_AMOUNT);

		// Minimize curl
		this.add(m_pmFrameFieldScaler.m_curl.getInfoPanel());
		if (PnModule.SHOW_TOOLTIPS)
			new PsToolTip(m_pmFrameFieldScaler.m_curl.getInfoPanel(), HELP_CURL);

	}

	public boolean update(Object event) {

		if (m_pmFrameFieldScaler == null) {
			PsDebug.notify("missing parent");
			return true;
		}
		// Events raised by the parent itself are reported as handled without reaching
		// PsPanel.update.
		if (event == m_pmFrameFieldScaler) {
			return true;
		}
		return super.update(event);
	}


}
