/*
 * An AWT inspector panel for a PwVectorField workshop. The constructor builds the fixed controls,
 * and setParent binds the workshop, fills the type choice and adds the workshop's parameter
 * inspectors, grouped into one card per center type. update copies workshop state into the
 * controls when the event is the workshop itself. itemStateChanged and actionPerformed write user
 * choices back, and most of their branches then call m_pwVF.update(m_pwVF), which refreshes the
 * panel. Until setParent runs, m_pwVF is null, so both handlers return at once and update only
 * warns.
 */
package jvx.vector;

import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive panel for vector field interaction
 */
public class PwVectorField_IP extends PjWorkshop_IP implements
		ItemListener {
	/**
	 * Workshop bound in setParent; the handlers and update check it for null before doing anything
	 * else.
	 */
	protected PwVectorField m_pwVF;

	protected PsPanel m_pSing;

	/**
	 * Switches the visible panel inside m_pProperties; card names are TYPE_STRINGS entries, so a
	 * type number maps to its card through TYPE_STRINGS[type].
	 */
	protected CardLayout m_cards;

	protected Panel m_pProperties;

	/**
	 * Holds TYPE_STRINGS[0..TYPE_MAX] in order, so its selected index is used directly as a center
	 * type number.
	 */
	protected Choice m_lTypes;

	protected Checkbox m_cMakeTangential;

	protected CheckboxGroup m_gBased;

	protected Checkbox m_cVertexBased;

	protected Checkbox m_cElementBased;

	/**
	 * Names of the point set's vector fields, in the same order as ps.getVectorField(i), so a list
	 * index is a vector field index.
	 */
	protected List m_lVectorFields;

	protected Button m_bClearVf;

	protected Button m_bAddSing;

	protected Button m_bRemoveSing;

	protected Button m_bClearSing;

	public PwVectorField_IP() {
		super();
		setTitle(PsConfig.getMessage(54215));

		PsPanel pField = new PsPanel();

		Panel p = new Panel(new GridLayout(1, 2));
		p.add(new Label(PsConfig.getMessage(54497)));

		m_cMakeTangential = new Checkbox(PsConfig
				.getMessage(54231), true);
		m_cMakeTangential.addItemListener(this);
		p.add(m_cMakeTangential);
		pField.add(p);

		// Four visible rows, single selection.
		m_lVectorFields = new List(4, false);
		m_lVectorFields.addItemListener(this);
		pField.add(m_lVectorFields);

		Panel pBase = new Panel(new GridLayout(1, 2));
		pBase.add(new Label(PsConfig.getMessage(24106)));
		Panel pBaseMode = new Panel(new GridLayout(1, 2));
		m_gBased = new CheckboxGroup();
		m_cVertexBased = new Checkbox(PsConfig.getMessage(24036),
				m_gBased, true);
		m_cVertexBased.addItemListener(this);
		pBaseMode.add(m_cVertexBased);
		m_cElementBased = new Checkbox(PsConfig
				.getMessage(24032), m_gBased, false);
		m_cElementBased.addItemListener(this);
		pBaseMode.add(m_cElementBased);
		// Vertex-based is the initial choice until update reads the real base from m_vf.
		m_gBased.setSelectedCheckbox(m_cVertexBased);
		pBase.add(pBaseMode);
		pField.add(pBase);
		add(pField);
		addLine(1);

		m_pSing = new PsPanel();
		m_pSing.addTitle(PsConfig.getMessage(54230));
		add(m_pSing);

		// Left empty here; its items depend on the workshop, so setParent and update fill it.
		m_lTypes = new Choice();
		m_lTypes.addItemListener(this);

		m_bAddSing = new Button(PsConfig.getMessage(54237));
		m_bAddSing.addActionListener(this);

		m_bRemoveSing = new Button(PsConfig
				.getMessage(54234));
		m_bRemoveSing.addActionListener(this);

		m_bClearSing = new Button(PsConfig
				.getMessage(54238));
		m_bClearSing.addActionListener(this);

		m_bClearVf = new Button("Clear Vecs");
		m_bClearVf.addActionListener(this);

		// Created empty; setParent adds one card per type and places the panel under the
		// singularity section.
		m_cards = new CardLayout();
		m_pProperties = new Panel(m_cards);

		validate();

		// For a subclass, this constructor does not call init.
		if (getClass() == PwVectorField_IP.class)
			init();
	}

	public void init() {
		super.init();
	}

	public String getNotice() {
		return PsConfig.getMessage(54495);
	}

	/**
	 * The cast throws ClassCastException if the parent is not a PwVectorField.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwVF = (PwVectorField) parent;

		// Vector sing
		if (m_pwVF.m_centerIndex != null)
			m_pSing.add(m_pwVF.m_centerIndex.assureInspector(
					"Info", "_IP"));
		Panel pan3 = new Panel(new GridLayout(1, 2));
		pan3.add(new Label(PsConfig.getMessage(54240)));

		// Cleared first so that a repeated setParent does not append the type names twice.
		m_lTypes.removeAll();
		// The bound is inclusive, giving TYPE_MAX + 1 items; for example, TYPE_MAX 5 gives six
		// entries.
		for (int i = 0; i <= m_pwVF.TYPE_MAX; i++)
			m_lTypes.addItem(m_pwVF.TYPE_STRINGS[i]);

		pan3.add(m_lTypes);
		m_pSing.add(pan3);

		Panel butPan = new Panel();
		butPan.add(m_bAddSing);
		butPan.add(m_bRemoveSing);
		butPan.add(m_bClearSing);
		butPan.add(m_bClearVf);
		m_pSing.add(butPan);

		m_pSing.addSubTitle(PsConfig.getMessage(54241));

		if (m_pwVF.m_scale != null)
			m_pSing.add(m_pwVF.m_scale.assureInspector("Info",
					"_IP"));

		// Each block below builds one card, registered under a TYPE_STRINGS name; cards exist only
		// for indices 0 to 5, and inspectors that are null are skipped.
		m_pSing.add(m_pProperties);
		{
			PsPanel prop = new PsPanel();
			if (m_pwVF.m_centerInfluence != null)
				prop.add(m_pwVF.m_centerInfluence.assureInspector(
						"Info", "_IP"));
			if (m_pwVF.m_angleStraight != null)
				prop.add(m_pwVF.m_angleStraight.assureInspector(
						"Info", "_IP"));
			m_pProperties.add(m_pwVF.TYPE_STRINGS[2], prop);
		}
		{
			PsPanel prop = new PsPanel();
			if (m_pwVF.m_slope != null)
				prop.add(m_pwVF.m_slope.assureInspector("Info",
						"_IP"));
			if (m_pwVF.m_principleA != null)
				prop.add(m_pwVF.m_principleA.assureInspector(
						"Info", "_IP"));
			if (m_pwVF.m_principleB != null)
				prop.add(m_pwVF.m_principleB.assureInspector(
						"Info", "_IP"));
			if (m_pwVF.m_angleExp != null)
				prop.add(m_pwVF.m_angleExp.assureInspector("Info",
						"_IP"));
			m_pProperties.add(m_pwVF.TYPE_STRINGS[0], prop);
		}
		{
			PsPanel prop = new PsPanel();
			if (m_pwVF.m_slope2 != null)
				prop.add(m_pwVF.m_slope2.assureInspector("Info",
						"_IP"));
			m_pProperties.add(m_pwVF.TYPE_STRINGS[1], prop);
		}
		{
			PsPanel prop = new PsPanel();
			if (m_pwVF.m_xStretch != null)
				prop.add(m_pwVF.m_xStretch.assureInspector("Info",
						"_IP"));
			if (m_pwVF.m_yStretch != null)
				prop.add(m_pwVF.m_yStretch.assureInspector("Info",
						"_IP"));
			if (m_pwVF.m_rotation != null)
				prop.add(m_pwVF.m_rotation.assureInspector("Info",
						"_IP"));
			if (m_pwVF.m_sheer != null)
				prop.add(m_pwVF.m_sheer.assureInspector("Info",
						"_IP"));
			if (m_pwVF.m_decay != null)
				prop.add(m_pwVF.m_decay.assureInspector("Info",
						"_IP"));
			if (m_pwVF.m_decInner != null)
				prop.add(m_pwVF.m_decInner.assureInspector("Info",
						"_IP"));
			m_pProperties.add(m_pwVF.TYPE_STRINGS[3],
					prop);
		}
		{
			PsPanel prop = new PsPanel();
			if (m_pwVF.m_zkFact != null)
				prop.add(m_pwVF.m_zkFact.assureInspector("Info",
						"_IP"));
			if (m_pwVF.m_power != null)
				prop.add(m_pwVF.m_power.assureInspector("Info",
						"_IP"));
			m_pProperties.add(m_pwVF.TYPE_STRINGS[4], prop);
		}
		{
			PsPanel prop = new PsPanel();
			if (m_pwVF.m_1_zkFact != null)
				prop.add(m_pwVF.m_1_zkFact.assureInspector("Info",
						"_IP"));
			if (m_pwVF.m_1_zkPower != null)
				prop.add(m_pwVF.m_1_zkPower.assureInspector("Info",
						"_IP"));
			m_pProperties.add(m_pwVF.TYPE_STRINGS[5], prop);
		}
		// Starts on the card for type 0, which matches the first item of m_lTypes.
		m_cards.show(m_pProperties, m_pwVF.TYPE_STRINGS[0]);
	}

	/**
	 * Update picture from event.
	 * 
	 * @param event
	 *            the event sending the update order.
	 */
	public boolean update(Object event) {
		// Returns true after the warning so the caller still treats the update as handled.
		if (m_pwVF == null) {
			PsDebug.warning("missing vector field workshop");
			return true;
		}
		if (event == m_pwVF) {
			// Rebuilds the type list only when its count no longer equals TYPE_MAX + 1.
			if (m_pwVF.TYPE_MAX != m_lTypes.getItemCount() - 1) {
				m_lTypes.removeAll();
				for (int i = 0; i <= m_pwVF.TYPE_MAX; i++)
					m_lTypes.addItem(m_pwVF.TYPE_STRINGS[i]);
			}
			// m_centerIndex is 1-based, with 0 meaning no center; a value of 3 reads entry 2, the
			// third center.
			if (m_pwVF.m_centerIndex.getValue() > 0
					&& m_pwVF.m_centers.getNumVertices() > 0) {
				int index = m_pwVF.m_centerIndex.getValue() - 1;
				// Each parms[k] holds one parameter for every center; the numbered checks below
				// tie index k to one inspector, and any missing vector or inspector is skipped.
				PdVector parms[] = m_pwVF.m_parameters;

				if (m_pwVF.m_centerInfluence != null && parms[0] != null)
					m_pwVF.m_centerInfluence.setValue(parms[0].getEntry(index));
				if (m_pwVF.m_angleStraight != null && parms[1] != null)
					m_pwVF.m_angleStraight.setValue(parms[1].getEntry(index));

				if (m_pwVF.m_slope != null && parms[2] != null)
					m_pwVF.m_slope.setValue(parms[2].getEntry(index));
				if (m_pwVF.m_principleA != null && parms[3] != null)
					m_pwVF.m_principleA.setValue(parms[3].getEntry(index));
				if (m_pwVF.m_principleB != null && parms[4] != null)
					m_pwVF.m_principleB.setValue(parms[4].getEntry(index));
				if (m_pwVF.m_angleExp != null && parms[5] != null)
					m_pwVF.m_angleExp.setValue(parms[5].getEntry(index));

				if (m_pwVF.m_slope2 != null && parms[6] != null)
					m_pwVF.m_slope2.setValue(parms[6].getEntry(index));

				if (m_pwVF.m_xStretch != null && parms[7] != null)
					m_pwVF.m_xStretch.setValue(parms[7].getEntry(index));
				if (m_pwVF.m_yStretch != null && parms[8] != null)
					m_pwVF.m_yStretch.setValue(parms[8].getEntry(index));
				if (m_pwVF.m_rotation != null && parms[9] != null)
					m_pwVF.m_rotation.setValue(parms[9].getEntry(index));
				if (m_pwVF.m_sheer != null && parms[10] != null)
					m_pwVF.m_sheer.setValue(parms[10].getEntry(index));
				if (m_pwVF.m_decay != null && parms[11] != null)
					m_pwVF.m_decay.setValue(parms[11].getEntry(index));
				if (m_pwVF.m_decInner != null && parms[12] != null)
					m_pwVF.m_decInner.setValue(parms[12].getEntry(index));

				if (m_pwVF.m_zkFact != null && parms[13] != null)
					m_pwVF.m_zkFact.setValue(parms[13].getEntry(index));
				if (m_pwVF.m_power != null && parms[14] != null)
					m_pwVF.m_power.setValue((int) parms[14].getEntry(index));

				if (m_pwVF.m_1_zkFact != null && parms[15] != null)
					m_pwVF.m_1_zkFact.setValue((int) parms[15].getEntry(index));
				if (m_pwVF.m_1_zkPower != null && parms[16] != null)
					m_pwVF.m_1_zkPower
							.setValue((int) parms[16].getEntry(index));

				// Shows the selected center's type in the choice and brings up that type's card.
				int type = m_pwVF.getCenterType(index);
				PsPanel.select(m_lTypes, type);
				m_cards.show(m_pProperties, m_pwVF.TYPE_STRINGS[type]);
			}
			PgGeometry geom = m_pwVF.getGeometry();
			if (geom != null && geom instanceof PgPointSet) {
				PgPointSet ps = (PgPointSet) geom;
				int nvf = ps.getNumVectorFields();
				boolean bUpdate = false;
				// Compares names one by one and rebuilds only on a mismatch or a count change;
				// with two fields and the same two names, the list is left untouched.
				if (nvf == m_lVectorFields.getItemCount()) {
					for (int i = 0; i < nvf; i++) {
						if (!m_lVectorFields.getItem(i).equals(
								ps.getVectorField(i).getName())) {
							bUpdate = true;
							break;
						}
					}
				} else
					bUpdate = true;
				if (bUpdate) {
					m_lVectorFields.removeAll();
					for (int i = 0; i < nvf; i++)
						m_lVectorFields.add(ps.getVectorField(i).getName());
				}
				// Mirrors the point set's selected field in the list, calling select only when the
				// index differs; a negative index leaves the list as it is.
				if (ps.getSelectedVectorField() != null) {
					int index = ps.getIndexOfVectorField(ps
							.getSelectedVectorField());
					if (index >= 0) {
						if (index != m_lVectorFields.getSelectedIndex())
							m_lVectorFields.select(index);
					}
				}
			}
			// On a non-element set, tangential and element-based are disabled; the vertex checkbox
			// keeps its previous enabled state.
			if (m_pwVF.m_pointSet instanceof PgElementSet) {
				PsPanel.setEnabled(m_cMakeTangential, true);
				PsPanel.setEnabled(m_cVertexBased, m_pwVF.m_bAllowConvert);
				PsPanel.setEnabled(m_cElementBased, m_pwVF.m_bAllowConvert);
			} else {
				PsPanel.setEnabled(m_cMakeTangential, false);
				PsPanel.setEnabled(m_cElementBased, false);
			}
			PsPanel.setState(m_cMakeTangential, m_pwVF.m_bMakeTangential);
			// basedOn 1 selects element-based and 0 selects vertex-based; any other value leaves
			// the radio buttons unchanged.
			if (m_pwVF.m_vf != null) {
				if (m_pwVF.m_vf.getBasedOn() == 1)
					PsPanel.setState(m_cElementBased, true);
				else if (m_pwVF.m_vf.getBasedOn() == 0)
					PsPanel.setState(m_cVertexBased, true);
			}
			return true;
		} else
			return super.update(event);
	}

	/**
	 * Handle window dialog size.
	 */
	public Dimension getDialogSize() {
		return new Dimension(400, 680);
	}

	/**
	 * Handle Item Events.
	 */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		if (m_pwVF == null)
			return;
		if (source == m_lTypes) {
			// A type change is written only when a center is selected and the choice differs from
			// its stored type; otherwise only the card changes, so with no center the choice just
			// previews a type's parameters.
			if (m_pwVF.m_centerIndex.getValue() > 0
					&& m_lTypes.getSelectedIndex() != m_pwVF.m_centerType
							.getEntry(m_pwVF.m_centerIndex.getValue() - 1)) {
				m_pwVF.setCenterType(m_pwVF.m_centerIndex.getValue() - 1,
						m_lTypes.getSelectedIndex());
				m_pwVF.update(m_pwVF);
			} else
				m_cards.show(m_pProperties,
						m_pwVF.TYPE_STRINGS[m_lTypes.getSelectedIndex()]);
		} else if (source == m_cMakeTangential) {
			m_pwVF.setMakeTangential(m_cMakeTangential.getState());
			m_pwVF.update(m_pwVF);
		} else if (source == m_lVectorFields) {
			// getSelectedIndex is negative when nothing is selected, and then nothing happens.
			if (m_lVectorFields.getSelectedIndex() >= 0) {
				m_pwVF.setSelectedVF(m_lVectorFields.getSelectedIndex());
				m_pwVF.update(m_pwVF);
			}
		} else if (source == m_cVertexBased) {
			// Both radio buttons run the same steps: convert the current and the saved field with
			// convertToOtherBase, then update m_vf rather than the workshop.
			m_pwVF.convertToOtherBase(m_pwVF.m_vf);
			m_pwVF.convertToOtherBase(m_pwVF.m_saveVF);
			m_pwVF.m_vf.update(m_pwVF.m_vf);
		} else if (source == m_cElementBased) {
			m_pwVF.convertToOtherBase(m_pwVF.m_vf);
			m_pwVF.convertToOtherBase(m_pwVF.m_saveVF);
			m_pwVF.m_vf.update(m_pwVF.m_vf);
		}
	}

	/**
	 * Handle Action Events.
	 */
	public void actionPerformed(ActionEvent event) {
		if (m_pwVF == null)
			return;
		Object source = event.getSource();
		// Needs a selected vector field, but the vectors zeroed are those of m_saveVF, and only
		// when it exists.
		if (source == m_bClearVf) {
			PgVectorField vf = m_pwVF.getSelectedVF();
			if (vf == null)
				return;
			if (m_pwVF.m_saveVF != null)
				PdVector
						.setConstant(m_pwVF.m_saveVF.getVectors(), (double) 0.0);
			m_pwVF.update(m_pwVF);
		} else if (source == m_bAddSing) {
			// The new center gets the type currently shown in the choice.
			int type = m_lTypes.getSelectedIndex();
			m_pwVF.addCenter(type);
			// Selects the center at index getNumCenters() - 1, the last one, after the add.
			m_pwVF.selectCenter(m_pwVF.getNumCenters() - 1);
			m_pwVF.update(m_pwVF);
		} else if (source == m_bRemoveSing) {
			// Removes whichever center the workshop reports as selected.
			m_pwVF.removeCenter(m_pwVF.getSelectedCenter());
			m_pwVF.update(m_pwVF);
		} else if (source == m_bClearSing) {
			m_pwVF.clearCenter();
			m_pwVF.update(m_pwVF);
		} else
			super.actionPerformed(event);
	}
}
