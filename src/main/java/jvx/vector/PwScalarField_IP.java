/*
 * Builds an AWT inspector for a PwScalarField workshop that shows and colors scalar fields on a
 * geometry. init creates the widgets: a choice of field type, display checkboxes, coloring
 * options, a chop option and a button that adds a 3D vector field. setParent binds the workshop,
 * fills the choice with only the available field types, keeps a map from list position to type,
 * and adds inspectors for the color and chop bounds. update copies the workshop flags into the
 * checkboxes. itemStateChanged writes each checkbox into its workshop flag and runs whatever
 * recomputation and geometry redraw that flag needs. Turning chopping or absolute value off
 * restores the field from m_backupField and then reapplies the other transformation if it is still
 * on.
 */
package jvx.vector;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop_IP;

public class PwScalarField_IP 
			extends PjWorkshop_IP 
			implements ItemListener	{

	protected PwScalarField m_pjScalar;
	protected Choice m_cScalar; 			
	/**
	 * Maps choice position to scalar type, because unavailable types are skipped; if only types 0,
	 * 3 and 7 are available, positions 0, 1 and 2 map to 0, 3 and 7.
	 */
	protected PiVector m_scalar_listIndex2type;
	
	protected PsPanel m_pSlider;
	protected Checkbox m_cShowGraph;
	protected Checkbox m_cShowColor;
	protected Checkbox m_cUseToalCurv;
	protected Checkbox m_cShowGradient;
	
	protected PsPanel m_pChop;
	protected Checkbox m_cChopField;
	

	protected PsPanel m_pColor;
	protected Checkbox m_cAdjustColors;
	protected Checkbox m_cNonLinColoring;
	protected Checkbox m_cUseGray;
	protected Checkbox m_cUseAbsValue;
	protected Checkbox m_cSymmetricIntervals;
	protected Checkbox m_cIgnoreOutliers;
	protected Checkbox m_cShowVectorField;
	protected Checkbox m_cInvertColor;
	
	/**
	 * Captured in setParent, so switching scalar coloring off restores the geometry's earlier
	 * element-color state.
	 */
	protected boolean m_bIsShowingElemColors;

	protected Button  m_bGet3dVf;

	public PwScalarField_IP()	{
		if (getClass() == PwScalarField_IP.class)
			init();
	}

	/**
	 * Builds every widget; the color and chop panels get their bound inspectors later, in
	 * setParent.
	 */
	public void init()	{
		super.init();
		setTitle(PsConfig.getMessage(54519));
		Panel line;

		line = new Panel();
		line.setLayout(new GridLayout(1,2));
		line.add(new Label(PsConfig.getMessage(54524)));
		m_cScalar = new Choice();
		m_cScalar.addItemListener(this);
		line.add(m_cScalar);
		add(line);

		m_pSlider = new PsPanel();
		add(m_pSlider);

		line = new Panel();
		line.setLayout(new GridLayout(3,2));

		m_cShowGraph = new Checkbox(PsConfig.getMessage(54525));
		m_cShowGraph.addItemListener(this);
		line.add(m_cShowGraph);
		m_cUseAbsValue = new Checkbox(PsConfig.getMessage(54527));
		m_cUseAbsValue.addItemListener(this);
		line.add(m_cUseAbsValue);
		m_cShowGradient = new Checkbox(PsConfig.getMessage(54526));
		m_cShowGradient.addItemListener(this);
		line.add(m_cShowGradient);
		m_cShowVectorField = new Checkbox(PsConfig.getMessage(true, 54000, "Compute Vector Field"));
		m_cShowVectorField.addItemListener(this);
		line.add(m_cShowVectorField);
		m_cUseToalCurv = new Checkbox(PsConfig.getMessage(54528));
		m_cUseToalCurv.addItemListener(this);
		line.add(m_cUseToalCurv);
		
		add(line);
		addLine(1);
		
		addSubTitle(PsConfig.getMessage(54529));
		m_pColor = new PsPanel();
		line = new Panel();
		line.setLayout(new GridLayout(4,2));
		m_cShowColor = new Checkbox(PsConfig.getMessage(54530));
		m_cShowColor.addItemListener(this);
		line.add(m_cShowColor);
		m_cUseGray = new Checkbox(PsConfig.getMessage(54531));
		m_cUseGray.addItemListener(this);
		line.add(m_cUseGray);
		m_cNonLinColoring = new Checkbox(PsConfig.getMessage(54533));
		m_cNonLinColoring.addItemListener(this);
		line.add(m_cNonLinColoring);
		m_cSymmetricIntervals = new Checkbox(PsConfig.getMessage(true, 54000, "Symmetric Color Interval"));
		m_cSymmetricIntervals.addItemListener(this);
		line.add(m_cSymmetricIntervals);
		
		m_cAdjustColors = new Checkbox(PsConfig.getMessage(true, 54000, "Auto Adjust Color Slider"));
		m_cAdjustColors.addItemListener(this);
		line.add(m_cAdjustColors);
		m_cIgnoreOutliers = new Checkbox(PsConfig.getMessage(true, 54000, "Ignore Outliers"));
		m_cIgnoreOutliers.addItemListener(this);
		line.add(m_cIgnoreOutliers);
		
		m_cInvertColor = new Checkbox(PsConfig.getMessage(true, 54000, "Invert Color"));
		m_cInvertColor.addItemListener(this);
		line.add(m_cInvertColor);
		m_pColor.add(line);
		add(m_pColor);
		
		addLine(1);
		
		addSubTitle(PsConfig.getMessage(54534));
		m_pChop = new PsPanel();
		line = new Panel();
		line.setLayout(new GridLayout(1,2));
		m_cChopField = new Checkbox(PsConfig.getMessage(54534));
		m_cChopField.addItemListener(this);
		line.add(m_cChopField);
		m_pChop.add(line);
		add(m_pChop);
		m_bGet3dVf = new Button("Get 3d Vector Field");
		m_bGet3dVf.addActionListener(this);
		
		
		line = new Panel();
		line.add(m_bGet3dVf);
		add(line);
		
	}

	public void setParent(PsUpdateIf parent)	{
		super.setParent(parent);
		m_pjScalar = (PwScalarField) parent;

		// Clearing first lets a repeated setParent rebuild the list instead of appending to it.
		m_cScalar.removeAll();		
		
		
		// Sized for the 14 scanned types; j ends as the number of available types, and entries at
		// or beyond j are unused.
		m_scalar_listIndex2type = new PiVector(14);
		int j=0;
		for(int i=0; i<14; i++) {									
			if(m_pjScalar.m_bFieldAvailable[i])	{
				m_cScalar.add(m_pjScalar.m_scalarFieldName[i]);
				m_scalar_listIndex2type.m_data[j]=i;
				j++;
			}
		}

		m_pColor.add(m_pjScalar.m_colorMin.newInspector("_IP"));
		m_pColor.add(m_pjScalar.m_colorMax.newInspector("_IP"));
		m_pChop.add(m_pjScalar.m_chopMin.newInspector("_IP"));
		m_pChop.add(m_pjScalar.m_chopMax.newInspector("_IP"));


		m_pSlider.removeAll();


		// Read before this panel changes any coloring, so it reflects the geometry's own setting.
		m_bIsShowingElemColors = m_pjScalar.m_geom.isShowingElementColors();
		// The widgets are synced first; if coloring is already on, vertex-based colors are then
		// applied and the geometry is redrawn.
		update(m_pjScalar);	
		if(m_pjScalar.m_bShowColor)	{
			updateColor();
			m_pjScalar.m_geom.update(m_pjScalar.m_geom);
		}
		// Lays out the inspectors added above.
		validate();
	}

	public boolean update(Object event)	{
		if(event == m_pjScalar)	{
			
			// Selection is by name rather than index, so it works however many types were skipped.
			m_cScalar.select( m_pjScalar.getScalarName(m_pjScalar.m_scalarType) );
	

			// With no scalar object the graph box is simply cleared.
			if(m_pjScalar.m_scalar != null) {											
				PsPanel.setState( m_cShowGraph, m_pjScalar.m_scalar.isVisible());
			}
			else {
				PsPanel.setState( m_cShowGraph, false);
			}
			PsPanel.setState( m_cShowColor, m_pjScalar.m_bShowColor);
			PsPanel.setState( m_cShowGradient, m_pjScalar.m_bShowGradient);
			PsPanel.setState( m_cShowVectorField, m_pjScalar.m_bShowVectorField);
			PsPanel.setState( m_cChopField, m_pjScalar.m_bChopField);
			PsPanel.setState( m_cUseToalCurv, m_pjScalar.m_bUseTotalCurv);
			
			PsPanel.setState( m_cAdjustColors, m_pjScalar.m_bAdjustColoring);
			PsPanel.setState( m_cNonLinColoring, m_pjScalar.m_bNonLinColoring);
			PsPanel.setState( m_cIgnoreOutliers, m_pjScalar.m_bIgnoreOutliersWhenColoring);
			PsPanel.setState( m_cUseGray, m_pjScalar.m_bUseGrayLevel);

			PsPanel.setState( m_cUseAbsValue, m_pjScalar.m_bUseAbsValue);
			PsPanel.setState( m_cInvertColor,  m_pjScalar.m_bInvertColor);

			return true;
		} else
			return super.update(event);
	}
	
	public String getNotice() {
		return PsConfig.getMessage(true, 54000, "Visualize and generate scalar fields as vector fields with dimension one. There are two visualization of a "+
				"scalar field possible: 1. At every vertex of the geometry a vector is shown, that equals the vertex normal vector scaled by the value of the scalar field "+
				"at that vertex. 2. Each vertex gets a color, ranging from white to red, according to the value of the scalar field at the vertex. Then the surface is colored "+
				"by linear interpolation from the vertices to the triangles.");
	}

	public Dimension getDialogSize() {
		return new Dimension(400, 600);
	}

	protected int getDialogButtons() {
		return super.getDialogButtons() | 8;
	}

	/**
	 * The order matters: vertex colors are recomputed, element and back colors are switched off,
	 * interpolation from vertices is enabled, and element colors are switched back on to show the
	 * result.
	 */
	private void updateColor()	{
		m_pjScalar.updateColor();
		m_pjScalar.m_geom.showElementColors(false);
		m_pjScalar.m_geom.showElementBackColor(false);
		m_pjScalar.m_geom.showElementColorFromVertices(true);
		m_pjScalar.m_geom.showElementColors(true);
	}
	
	public void itemStateChanged(ItemEvent e)	{

		if (m_pjScalar == null)
			return;

		int type;
		Object source = e.getSource();
		if(source == m_cScalar) {
			
			setTitle(PsConfig.getMessage(true, 45000, "Scalar Field")+	" "+ m_cScalar.getSelectedItem());
			
			// The list position is translated to the real type through the map built in setParent.
			type =	m_scalar_listIndex2type.m_data[m_cScalar.getSelectedIndex()]; 
		
			m_pjScalar.setScalarType(	type	);
			// Types 4 to 12 and 14 turn outlier ignoring on, type 13 leaves the flag as it is, and
			// any other type turns it off; e.g. type 5 sets true, type 2 sets false.
			if(type==4 || type==5 || type==6 || type==7 || type==8 || type==9 
					|| type==10 || type==11 || type==12 || type==14 ) 
			{
				m_pjScalar.m_bIgnoreOutliersWhenColoring	= true;	
			} else if(type!=13)
				m_pjScalar.m_bIgnoreOutliersWhenColoring	= false;	

			m_pjScalar.update(m_pjScalar);
		} else	if(source == m_cUseToalCurv) {
			m_pjScalar.m_bUseTotalCurv	= m_cUseToalCurv.getState();
			m_pjScalar.update(m_pjScalar);

		} else	if(source == m_cShowGraph) {
			// Without a scalar object the box toggles but nothing is shown or hidden.
			if(m_pjScalar.m_scalar != null) {
				m_pjScalar.m_scalar.setVisible(m_cShowGraph.getState());
				m_pjScalar.m_geom.update(m_pjScalar.m_geom);
			}
		}	else if(source == m_cShowGradient) {
			m_pjScalar.m_bShowGradient	= m_cShowGradient.getState();
			m_pjScalar.updateGradient();
			m_pjScalar.m_geom.update(m_pjScalar.m_geom);
		}	else if(source == m_cShowVectorField) {
			m_pjScalar.m_bShowVectorField	= m_cShowVectorField.getState();
			m_pjScalar.update3dVectorField();
			m_pjScalar.m_geom.update(m_pjScalar.m_geom);
		}	else if(source == m_cShowColor) {
			m_pjScalar.m_bShowColor	= m_cShowColor.getState();

			if(m_pjScalar.m_bShowColor)	{
				updateColor();
			}	
			else {
				// Switching off resets the colors and puts back the element-color state captured
				// in setParent.
				m_pjScalar.resetColors();
				m_pjScalar.m_geom.showElementColors(m_bIsShowingElemColors);
			}

			m_pjScalar.m_geom.update(m_pjScalar.m_geom);
		} else	if(source == m_cChopField)	{	
			m_pjScalar.m_bChopField	= m_cChopField.getState();
			// Both bound inspectors are enabled and refreshed before the field is chopped.
			if(m_pjScalar.m_bChopField)	{
				m_pjScalar.m_chopMax.setEnabled(true);
				m_pjScalar.m_chopMin.setEnabled(true);
				m_pjScalar.m_chopMax.update(m_pjScalar.m_chopMax);
				m_pjScalar.m_chopMin.update(m_pjScalar.m_chopMin);
				m_pjScalar.chopField();
			} else {
				// The backup holds the unchopped field, and both chop and absolute value are
				// derived again from it. Restore comes first, so the absolute value is then taken
				// from the unchopped data.
				m_pjScalar.restoreField(m_pjScalar.m_backupField);
				
				if(m_pjScalar.m_bUseAbsValue)
					m_pjScalar.computeAbsField();
					
				// Colors are recomputed only while coloring is shown, but the gradient is always
				// updated.
				if(m_pjScalar.m_bShowColor)
					m_pjScalar.updateColor();
				
				m_pjScalar.updateGradient();
				m_pjScalar.m_chopMax.setEnabled(false);
				m_pjScalar.m_chopMin.setEnabled(false);
				m_pjScalar.m_chopMax.update(m_pjScalar.m_chopMax);
				m_pjScalar.m_chopMin.update(m_pjScalar.m_chopMin);
			}
			
			m_pjScalar.m_geom.update(m_pjScalar.m_geom);

		} else	if(source == m_cAdjustColors)	{
			m_pjScalar.m_bAdjustColoring	= m_cAdjustColors.getState();
			// Only switching on adjusts the bounds; switching off leaves the current slider
			// values.
			if(m_pjScalar.m_bAdjustColoring)	{
				m_pjScalar.adjustColorSliders();
				m_pjScalar.m_colorMax.update(m_pjScalar.m_colorMax);
				m_pjScalar.m_colorMin.update(m_pjScalar.m_colorMin);
			}
		} else	if(source == m_cNonLinColoring)	{
			m_pjScalar.m_bNonLinColoring = m_cNonLinColoring.getState();
			
			m_pjScalar.updateColor();
			m_pjScalar.m_geom.update(m_pjScalar.m_geom);
		} else	if(source == m_cIgnoreOutliers)	{
			m_pjScalar.m_bIgnoreOutliersWhenColoring	= m_cIgnoreOutliers.getState();
			// The outlier setting changes the slider range, so the bounds are adjusted before
			// recoloring.
			m_pjScalar.adjustColorSliders();
			m_pjScalar.updateColor();
			m_pjScalar.m_geom.update(m_pjScalar.m_geom);
			
		} else	if(source == m_cUseGray)	{
			m_pjScalar.m_bUseGrayLevel	= m_cUseGray.getState();
			m_pjScalar.updateColor();
			m_pjScalar.m_geom.update(m_pjScalar.m_geom);
		} else	if(source == m_cUseAbsValue)	{
			m_pjScalar.m_bUseAbsValue	= m_cUseAbsValue.getState();
			if(m_pjScalar.m_bUseAbsValue) {
				m_pjScalar.computeAbsField();
			} else {
				// Restore first, then chop again if chopping is on; the update below recomputes the
				// signed values.
				m_pjScalar.restoreField(m_pjScalar.m_backupField);
				if(m_pjScalar.m_bChopField)
					m_pjScalar.chopField();
			}
			m_pjScalar.update(m_pjScalar);
		} else	if(source == m_cSymmetricIntervals)	{
			m_pjScalar.m_bUseSymmetricInterval 	= m_cSymmetricIntervals.getState();
			// Switching on symmetrizes the bounds and recolors; switching off falls back to
			// auto-adjusted bounds only when auto adjust is on, and it does not recolor.
			if(m_pjScalar.m_bUseSymmetricInterval)	{
				m_pjScalar.symmetrizeColorSliders();

				m_pjScalar.m_colorMax.update(m_pjScalar.m_colorMax);
				m_pjScalar.m_colorMin.update(m_pjScalar.m_colorMin);
				m_pjScalar.updateColor();
				m_pjScalar.m_geom.update(m_pjScalar.m_geom);
			} else if(m_pjScalar.m_bAdjustColoring){	
				m_pjScalar.adjustColorSliders();
				m_pjScalar.m_colorMax.update(m_pjScalar.m_colorMax);
				m_pjScalar.m_colorMin.update(m_pjScalar.m_colorMin);
			}
		} else 	if(source == m_cInvertColor) {
			m_pjScalar.m_bInvertColor = m_cInvertColor.getState();
			m_pjScalar.updateColor();
			m_pjScalar.m_geom.update(m_pjScalar.m_geom);	
		}
		
	}
	
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		
		if (source == m_bGet3dVf)
		{
			// The 3D field is computed with the workshop's offset and added to the geometry, and
			// the returned index is used to select that new field before redrawing.
			int num = m_pjScalar.m_geom.addVectorField(m_pjScalar.computer3dVectorField(m_pjScalar.m_offsetVectorField));
			m_pjScalar.m_geom.selectVectorField(m_pjScalar.m_geom.getVectorField(num));
			m_pjScalar.m_geom.update(m_pjScalar.m_geom);
		}
		else {
			super.actionPerformed(e);
		}
	}
}
