package jvx.geom;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 *  PwTexture_IP is the inspector panel of the texture workshop PwTexture.
 *  It computes the texture size and burns the texture of the geometry.
 */
public class PwTexture_IP extends PjWorkshop_IP {

	// The parent of this inspector.
	protected PwTexture m_pwTexture;

	// Controls
	protected PsPanel m_pSize;
	protected Button  m_bComputeTexSize, m_bBurn;
	protected Label   m_lTextureSize;

	/**
	 * init runs only for this exact class, so a subclass can call init itself without it running
	 * twice.
	 */
	public PwTexture_IP() {
		if (getClass() == PwTexture_IP.class)
			init();
	}
	
    /**
	 * Initialize the inspector by creating all the components.
	 */
	public void init() {
		super.init();
		setTitle(PsConfig.getMessage(54380));

		// buttons
		Panel pButtons = new Panel();
		pButtons.setLayout(new GridLayout(2,2));
		m_bComputeTexSize = new Button(PsConfig.getMessage(54381));
		m_bComputeTexSize.addActionListener(this);
		pButtons.add(m_bComputeTexSize);
		m_bBurn = new Button(PsConfig.getMessage(54382));
		m_bBurn.addActionListener(this);
		pButtons.add(m_bBurn);
		m_lTextureSize = new Label("");
		pButtons.add(m_lTextureSize);
		add(pButtons);

		// slider for size
		m_pSize = new PsPanel();
		add(m_pSize);
	}
	
	/** Set the parent of this inspector
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwTexture = (PwTexture) parent;

		// create a new slider for the texture size
		m_pSize.removeAll();
		// Removing first means a repeated setParent replaces the size slider instead of adding a
		// second one. validate re-lays out the panel after the change.
		m_pSize.add(m_pwTexture.m_LICSize.assureInspector("Info",
																	 "_IP"));
		m_pSize.validate();
	}

	public boolean update(Object event) {

		// Without a parent the event is reported as handled and the panel is left unchanged.
		if(m_pwTexture == null) {
			PsDebug.notify("missing parent");
			return true;
		}
		
		// The workshop's own events need no refresh here, because the size label changes only when
		// the compute button is pressed.
		if(event == m_pwTexture) {

			return true;
		}
		return super.update(event);
	}

	/**
	 * Size of inspector window.
	 */
	public Dimension getDialogSize() {
		return new Dimension(370, 400);
	}

	/** Additional description.
	 */
	public String getNotice() {
		return PsConfig.getMessage(54383);
	}

	/** Handle button actions.
	 */
	public void actionPerformed(ActionEvent e) {

		if(m_pwTexture == null)
			return;
		
		Object b = e.getSource();

		if(b == m_bBurn) {
			m_pwTexture.burn();
		} else if(b == m_bComputeTexSize) {
			// The button is red while the coordinates are computed. Both normal exits below
			// restore the saved color.
			Color savedColor = m_bComputeTexSize.getBackground();
			m_bComputeTexSize.setBackground(Color.red);

			int size = m_pwTexture.m_LICSize.getValue();
			PgElementSet geom = m_pwTexture.m_geom;
			double back[] = PwTexture.makeElementTextureCoords( geom, size );

			// A first entry below 1.0e-10 counts as failure, and the previous size label is kept.
			if(back[0] < 1.0e-10) {
				m_bComputeTexSize.setBackground( savedColor );
				return;
			}

			// Entries 1 and 2 are width and height, truncated by the int cast, so 255.9 shows as
			// 255.
			int width  = (int) back[1], height = (int) back[2];
			m_lTextureSize.setText(PsConfig.getMessage(54307) + ": " +
								   width + " x " + height);

			m_bComputeTexSize.setBackground( savedColor );
		} else
			super.actionPerformed(e);
	}
}
