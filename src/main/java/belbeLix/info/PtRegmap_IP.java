/*
 * Builds an AWT control panel for a PtRegmap parent: the parent's genus panel at the top, a list
 * of regular maps, a list of space models for the chosen map with a View button and a "known"
 * field, and a source/target/ftype input group with Compute. setParent must run before any event
 * arrives, because it stores the parent, embeds the genus panel, registers this panel as its
 * listener and fills both lists. Genus changes, list choices and button presses write indices or
 * strings into the parent, then usually call compute followed by update(null). The parent's
 * m_bKnown flags decide whether View is enabled and whether the known field shows "yes" or a red
 * "no".
 */
package belbeLix.info;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsMultiLineLabel;

public class PtRegmap_IP extends PsPanel implements ActionListener, ItemListener {
	/**
	 * Set by a cast in setParent; every handler dereferences it, so it stays null and unusable
	 * until setParent runs.
	 */
	protected PtRegmap   		  	m_pRegmap;	 	 //Parent

	protected	PsPanel					m_pRegularmap,
										m_pSpaceModel;

	protected List							m_regularMap,
											m_spaceModel,
											m_spaceModel2;

	protected Button						m_bView;
	protected TextField					m_tKnown,
											m_tFtype;
	protected TextField					m_tFtype2;
	protected List[]						m_smodel;
	protected PsPanel						m_pSlidGenus;
	protected PsMultiLineLabel	m_multiLabel;

	protected Checkbox					m_cInput;
	protected TextField					m_tSrc,
											m_tTrg;
	protected Button						m_bCompute;

	/**
	* Constructor 
	*/
	public PtRegmap_IP() {
		// init runs here only for an instance of exactly this class; a subclass instance skips it,
		// and its widgets stay null until init is called.
		if (getClass() == PtRegmap_IP.class)
      init();
	}

  public void init() {
 		super.init();

 		addTitle("Maps");

		// Left empty here; setParent later adds the genus info panel into this one-row grid.
		m_pSlidGenus = new PsPanel();
		m_pSlidGenus.setLayout(new GridLayout(1, 3));
		add(m_pSlidGenus);

		addLine(1);

		PsPanel p = new PsPanel(new GridLayout(1, 4));
		p.add(new Label("Regular Maps"));
		m_tFtype2 = new TextField();
		m_tFtype2.setEditable(false);
		p.add(m_tFtype2);
		add(p);

 		m_pRegularmap = new PsPanel();
    m_pRegularmap.setLayout(new GridLayout(1, 1));

		addLine(1);
		add(m_pRegularmap);

		m_regularMap = new List(5, false);
		m_regularMap.addItemListener(this);
		m_pRegularmap.add(m_regularMap);

 		m_pSpaceModel = new PsPanel();
    m_pSpaceModel.setLayout(new GridLayout(1, 1));
		m_pSpaceModel.setBackground(Color.white);

		add(new Label("Space Models"));
		addLine(1);

		m_spaceModel = new List(2, false);
		m_spaceModel.addItemListener(this);
		m_pSpaceModel.add(m_spaceModel);

    p = new PsPanel(new FlowLayout());
		m_bView = new Button("View");
		m_bView.addActionListener(this);
		m_tKnown = new TextField();
		m_tKnown.setEditable(false);

		p.add(m_pSpaceModel);
		p.add(m_bView);
		p.add(m_tKnown);
    add(p);

		add(new Label("Input"));
		addLine(1);

 		p = new PsPanel(new GridLayout(5, 2));
		m_cInput = new Checkbox("Input");
		m_cInput.addItemListener(this);
		m_tSrc = new TextField(4);
		m_tTrg = new TextField(4);
		m_tFtype = new TextField(4);
		// Starting input texts; update and itemStateChanged overwrite them with the parent's
		// strings when an unknown map at genus 2 or more is selected.
		m_tSrc.setText("R5.8{4,20}");
		m_tTrg.setText("R2.4{5,10}");
		m_tFtype.setText("F111");
		m_tSrc.addActionListener(this);
		m_tTrg.addActionListener(this);
		m_tFtype.addActionListener(this);
		m_bCompute = new Button("Compute");
		m_bCompute.addActionListener(this);

		p.add(m_cInput);	
		p.addLine(1);	
		p.add(new Label("Source"));
		p.add(m_tSrc);
		p.add(new Label("Target"));
		p.add(m_tTrg);
		p.add(new Label("Ftype"));
		p.add(m_tFtype);
		p.add(m_bCompute);
    add(p);

		p = new PsPanel();
		p.setInsetSize(5);
		p.setBorderType(3);
		m_multiLabel = new PsMultiLineLabel();
		p.add(m_multiLabel);
		add(p);
	}

  /**
   * Define recommended dialog size.
   * @return Dimension dimension;
   */
	public Dimension getDialogSize() {
		return new Dimension(300, 800);
	}

	/**
	 * Set parent and add update listeners to parent object.
	 * @param PsUpdateIf parent;
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pRegmap = (PtRegmap)parent;

    // Order matters: the listener makes update receive genus changes, and updateListOfMaps selects
    // entry 0 before makeInputActive reads the selected index to look up m_bKnown.
    m_pSlidGenus.add(m_pRegmap.m_genus.getInfoPanel());
		m_pRegmap.m_genus.addUpdateListener(this);
		updateListOfMaps(0, 0);
		makeInputActive(false);
		validate();
	}

	/**
	 * Input fields and the list/view controls are mutually exclusive: exactly one group is
	 * enabled, View only for a map whose target map is known.
	 */
	public void makeInputActive(boolean flag) {
		m_tSrc.setEnabled(flag);
		m_tTrg.setEnabled(flag);
		m_tFtype.setEnabled(flag);
		m_bCompute.setEnabled(flag);
	  m_regularMap.setEnabled(!flag);
		m_pRegmap.m_genus.setEnabled(!flag);
		// View is enabled only when the list group is active and the selected map is known; for
		// example flag false, selection 2 and m_bKnown[2] false leave View disabled.
		m_bView.setEnabled(!flag && m_pRegmap.m_bKnown[m_regularMap.getSelectedIndex()]);
	  m_spaceModel.setEnabled(!flag);
	}

	/**
	 * Handles only events from the parent's genus object; the lists are reset to the first map and
	 * first space model, and any other event goes to the superclass.
	 */
	public boolean update(Object event) {
		if (event == m_pRegmap.m_genus) {
			updateListOfMaps(0, 0);
			// For genus 2 or more, the first map's known flag decides: if it is unknown, the known
			// field turns red and the input fields are prefilled with that map's source, first
			// target and ftype. For lower genus the field always shows "yes".
			if (m_pRegmap.m_genus.getValue() > 1) {
				if (!m_pRegmap.m_bKnown[0]) {
					m_tKnown.setBackground(Color.red);
					m_tKnown.setText("no");
					m_tSrc.setText(m_pRegmap.m_sourceMap[0]);	
					m_tTrg.setText(m_pRegmap.m_targetMap[0][0]);	
					m_tFtype.setText(m_pRegmap.m_ftype[0]);
				}
				else {
					m_tKnown.setText("yes");
					m_tKnown.setBackground(Color.LIGHT_GRAY);
				}
				m_tFtype2.setText(m_pRegmap.m_ftype[0]);

			}
			else {
				m_tKnown.setText("yes");
				m_tKnown.setBackground(Color.LIGHT_GRAY);
			}
			// Recomputes right away only for a known map or a genus below 2; an unknown map at
			// higher genus leaves the display unchanged until Compute is pressed.
			if (m_pRegmap.m_bKnown[0] || m_pRegmap.m_genus.getValue() < 2) {
				m_pRegmap.setEnabled3D(false);
				m_pRegmap.setEnabled2D(false);
			  m_pRegmap.setInitSrcAndTarget(false);
				m_pRegmap.compute();
				m_pRegmap.update(null);
			}
			return true;
		}
		else
			return super.update(event);
	}
	
  /**
   * React on choices in list and checkboxes.
   * @param ItemEvent event
   */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		// Read before the source test, so the final recompute check also uses the current
		// regular-map index for space-model events.
		int type = m_regularMap.getSelectedIndex();
		if(source == m_regularMap) {
		  m_spaceModel.removeAll();
			// The guard tests the first entry of the target array, but the loop reads the row for
			// the selected map.
			if (m_pRegmap.m_targetMap[0] != null) {
	 			for (int i=0; i<m_pRegmap.m_targetMap[type].length; i++)
					m_spaceModel.add(m_pRegmap.m_targetMap[type][i]);
				m_spaceModel.select(0);
			}
			// Target index 0 matches the select(0) made just above.
			m_pRegmap.setSelectedSrcMapIndex(type);
			m_pRegmap.setSelectedTrgMap(0);
			m_bView.setEnabled(m_pRegmap.m_bKnown[type]);
			if (m_pRegmap.getRegularMap().getGenus() > 1) {
				if (!m_pRegmap.m_bKnown[type]) {
					m_tKnown.setBackground(Color.red);
					m_tKnown.setText("no");
					m_tSrc.setText(m_pRegmap.m_sourceMap[type]);
					m_tTrg.setText(m_pRegmap.m_targetMap[type][0]);
					m_tFtype.setText(m_pRegmap.m_ftype[type]);
				}
				else {
					m_tKnown.setText("yes");
					m_tKnown.setBackground(Color.LIGHT_GRAY);
				}
				m_tFtype2.setText(m_pRegmap.m_ftype[type]);
			}
			else {
				m_tKnown.setText("yes");
				m_tKnown.setBackground(Color.LIGHT_GRAY);
			}
		}
		else if(source == m_spaceModel) {
			int trg = m_spaceModel.getSelectedIndex();
			m_pRegmap.setSelectedTrgMap(trg);
		}
		// Toggling the checkbox switches which control group is enabled and passes input mode plus
		// the current field texts to the parent without recomputing. The else branch recomputes
		// after list changes under the same known-or-low-genus rule as update.
		if(source == m_cInput) {
		  makeInputActive(m_cInput.getState()); 
			m_pRegmap.setInput(m_cInput.getState());
			m_pRegmap.setSrcMap(m_tSrc.getText());
			m_pRegmap.setTrgMap(m_tTrg.getText());
			m_pRegmap.setFtype(m_tFtype.getText());
		}
		else if (m_pRegmap.m_bKnown[type] || m_pRegmap.m_genus.getValue() < 2) {
			m_pRegmap.setEnabled3D(false);
			m_pRegmap.setEnabled2D(false);
			m_pRegmap.setInitSrcAndTarget(false);
 		  m_pRegmap.compute();
			m_pRegmap.update(null);
		}
	}

  /**
   * Update list of maps.
   * @param int src, trg
   */
	public void updateListOfMaps(int src, int trg) {
		// The parent's arrays are rebuilt first, then the lists are refilled from them and the
		// entries src and trg are selected.
		m_regularMap.removeAll();
		m_pRegmap.updateListOfSourceMapAndTargetMap();
 		for (int i=0; i<m_pRegmap.m_sourceMap.length; i++) {
			if ((m_pRegmap.m_genus.getValue() >= 2) && (!m_pRegmap.isTargetMapExist(i, 0, m_pRegmap.m_targetMap)))
				m_regularMap.add(m_pRegmap.m_sourceMap[i]);
			else
  			m_regularMap.add(m_pRegmap.m_sourceMap[i]);
		}
		m_regularMap.select(src);

	  m_spaceModel.removeAll();

		// If the first source has no target row, the space-model list stays empty and View is
		// disabled.
		if (m_pRegmap.m_targetMap[0] != null) {
  		for (int i=0; i<m_pRegmap.m_targetMap[src].length; i++) {
				if(m_pRegmap.isTargetMapExist(src, i, m_pRegmap.m_targetMap)) {
						m_spaceModel.add(m_pRegmap.m_targetMap[src][i]);
				}
				else
					m_spaceModel.add(m_pRegmap.m_targetMap[src][i]);
			}
			m_spaceModel.select(trg);
			m_bView.setEnabled(m_pRegmap.m_bKnown[src]);
		}
		else
			m_bView.setEnabled(false);
		// Resets the parent's m_index and m_ispace to 0 after every refill.
		m_pRegmap.m_index = 0;
		m_pRegmap.m_ispace = 0;
	}

  /**
   * React on Buttons.
   * @param ActionEvent e
   */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource(); 
		if(source == m_bView) {
			int src = m_regularMap.getSelectedIndex();
			int trg = m_spaceModel.getSelectedIndex();

			// viewTargetMap returns a source-map index; after the lists are rebuilt it becomes the
			// selected map, and the target is reset to 0.
			int type = m_pRegmap.viewTargetMap(src, trg);
			m_pRegmap.updateListOfSourceMapAndTargetMap();
			updateListOfMaps(type, 0);
			m_pRegmap.setSelectedSrcMapIndex(type);
			m_pRegmap.setSelectedTrgMap(0);
			m_pRegmap.setEnabled3D(false);
			m_pRegmap.setEnabled2D(false);
			m_pRegmap.compute();
			m_pRegmap.update(null);
		}

		// Pressing Enter in a field only copies its text to the parent; nothing is computed until
		// Compute.
		if(source == m_tSrc)
			m_pRegmap.setSrcMap(m_tSrc.getText());
		else if(source == m_tTrg)
			m_pRegmap.setTrgMap(m_tTrg.getText());
		else if(source == m_tFtype)
			m_pRegmap.setFtype(m_tFtype.getText());
		if(source == m_bCompute) {
			m_pRegmap.setEnabled3D(false);
			m_pRegmap.setEnabled2D(false);
			// Compute passes true here, while the genus, list and View paths pass false or skip
			// this call.
			m_pRegmap.setInitSrcAndTarget(true);
			m_pRegmap.compute();
			m_pRegmap.update(null);
		}
 	}
}
