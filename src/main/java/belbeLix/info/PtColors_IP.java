/*
 * Provides the input panel for PtColors, which colors faces by a subgroup H. A generator typed
 * into the text field (Enter) or picked from the list is passed to the tool, and hasColor(false)
 * is cleared so the tool's update(this) rebuilds its permutation and color objects. "Get Colors"
 * fills the list from computeColorSymmetry. Choosing a list entry also shows a grid of the tool's
 * PdColor panels. The H/gH/Hg radio buttons are pushed to the tool through setVisible before every
 * item event and pick the coloring scheme.
 */
package belbeLix.info;

import belbeLix.color.PdColor;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PtColors_IP extends PsPanel 
implements  ActionListener, ItemListener , TextListener{

	/** Reference to tool.
	 */
	protected PtColors m_pjcolors;

	protected Button m_bGetColors;

	protected List m_lColors;

	/**
	 * Checkbox group to choose the coset.
	 */
	protected CheckboxGroup m_cCoset;
	
	protected Checkbox m_gH;
	protected Checkbox m_Hg;
	protected Checkbox m_H;
	
	/**
	 * Text attached to Generator.
	 */
	protected TextField m_tGen;
	
	
		/** Panel to show currently chosen color in a grid.*/
	protected PsPanel m_pColor;



	public PtColors_IP() {
		if(getClass() == PtColors_IP.class) {
			init();
		}
	}

	@Override
	public void init() {
		super.init();

		//the button to compute the colors
		m_bGetColors = new Button("Get Colors");
		
		//the list to choose the subgroup 
		m_lColors = new List(3, false);

		//the checkbox to choose the coset
		m_cCoset = new CheckboxGroup();
		 // The group keeps exactly one box checked, with gH as the default; states are always
		 // passed to the tool in the order H, gH, Hg.
		 m_H      = new Checkbox("H", m_cCoset, false);
		 m_gH     = new Checkbox("gH", m_cCoset, true);
		 m_Hg     = new Checkbox("Hg", m_cCoset, false);
		
		m_tGen = new TextField(8);
		//the panel of all the color which are in the symmetry group
		m_pColor = new PsPanel();



		
		// Same starting generator as the tool's own init default.
		m_tGen.setText("r,t");


		 m_bGetColors.addActionListener(this);

		m_lColors.addItemListener(this);

		m_H.addItemListener(this);
		m_gH.addItemListener(this);
		m_Hg.addItemListener(this);
		
		m_tGen.setEditable(true);
		m_tGen.addActionListener(this);


	}

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pjcolors = (PtColors) parent;
		makeLayout();
		// Syncs the tool's scheme flags with the radio buttons before any coloring happens.
		m_pjcolors.setVisible(m_H.getState(), m_gH.getState(), m_Hg.getState());
		validate();
	}

	/**
	 * Make the layout for the panel.
	 * 
	 */
	public void makeLayout() {
		PsPanel p;
		
		//the generator of H
		
		add(new Label("Generator of H"));
		addLine(1);
		
		p = new PsPanel(new GridLayout(1,2));
		p.add(m_tGen);
		p.add(m_bGetColors);
		add(p);
	
		add(new Label("Color Lists"));
		addLine(1);
		
		//the choice of the color
		add(m_lColors);

		
		//the choice of coset gH/ Hg
		add(new Label("Color Scheme"));
		addLine(1);
		p = new PsPanel(new FlowLayout());
		p.add(m_H);
		p.add(m_gH);
		p.add(m_Hg);
		add(p);
		add(new Label("Colors..."));
		addLine(1);
		
		// The new grid panel is not added here; it joins the panel on the first list selection,
		// which is what the getParent() test in actionPerformed checks.
		m_pColor =  new PsPanel();
	}

	public void reset() {
	}

	public boolean update(Object event) {
		return super.update(event);
	}

	
	public void itemStateChanged(ItemEvent e) {
		
		Object source = e.getSource();
		m_pjcolors.setVisible(m_H.getState(), m_gH.getState(), m_Hg.getState());
		
		if (source == m_lColors){
			int type = m_lColors.getSelectedIndex();
			m_pjcolors.setSelectedColor(type);
			// The first whitespace-separated token of the chosen entry is used as H's generator
			// and mirrored into the text field.
			String [] s = m_pjcolors.m_stringColor[type].split("\\s+");
			m_tGen.setText(s[0]);
			m_pjcolors.setGeneratorH(m_tGen.getText());
			// With hasColor false, update(this) runs updateColor and updateColorList, so
			// m_RGBcolor read below matches the new subgroup.
			m_pjcolors.hasColor(false);
			m_pjcolors.update(m_pjcolors);

			int numCol = m_pjcolors.m_RGBcolor.length;
			PdColor[] color = m_pjcolors.m_RGBcolor;

			
			m_pColor.removeAll();
			int nrow = 5;
			// GridLayout(numCol/5, 5) gives rows = numCol/5. For 12 colors that is 2 rows, and a
			// non-zero row count makes GridLayout lay out 6 columns. Fewer than 5 colors gives 0
			// rows, so the 5 columns are used instead.
			int ncol = numCol/5;
			m_pColor.setLayout(new GridLayout(ncol,nrow));
			for(int i=0; i<numCol; i++){
				m_pColor.add(color[i].getInfoPanel());
			}
			
			// Re-adding an existing child moves it to the end rather than duplicating it.
			add(m_pColor);
			validate();
		}
		else
		//Choices changed
		if(source == m_gH || source == m_Hg || source == m_H){
			// A scheme change only recolors the existing coloring; it does not rebuild the
			// permutation.
			m_pjcolors.recomputeColors(m_H.getState(), m_gH.getState(), m_Hg.getState());
		}
		
		m_pjcolors.update(m_pjcolors.m_geom);

	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if(source == m_bGetColors){
			// The list is cleared and refilled in the sorted order of m_stringColor. The
			// programmatic select(0) only highlights the first entry, so colors are not recomputed
			// until the user picks one.
			m_lColors.removeAll();
			m_pjcolors.computeColorSymmetry();
			
			int numCol = m_pjcolors.m_stringColor.length;
			for(int i=0; i<numCol; i++)
			m_lColors.add(m_pjcolors.m_stringColor[i]);		
			m_lColors.repaint();
			m_lColors.select(0);
		}
		
		if(source == m_tGen){
			m_pjcolors.setGeneratorH(m_tGen.getText());
			m_pjcolors.hasColor(false);
			m_pjcolors.update(m_pjcolors);
			// The grid is rebuilt only if it is already shown, that is, after a list selection has
			// added it.
			if(m_pColor.getParent() == this){
				PdColor[] color = m_pjcolors.m_RGBcolor;
				m_pColor.removeAll();
				m_pColor.setLayout(new GridLayout(color.length/5,5));
				for(int i=0; i<color.length; i++){
					m_pColor.add(color[i].getInfoPanel());
				}
				validate();
			}
			m_pjcolors.update(m_pjcolors.m_geom);
			

		}
	}
		
	@Override
	public void textValueChanged(TextEvent e) {
	}

}
