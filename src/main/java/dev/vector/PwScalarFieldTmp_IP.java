/*
 * Shows and edits the settings of a PwScalarFieldTmp workshop in an AWT inspector panel: a choice
 * of field type, checkboxes for display, coloring and chopping options, and a button that adds a
 * 3D vector field to the geometry. init builds the widgets, and setParent must run after it
 * because it fills the choice and adds the range inspectors to panels that init creates. update
 * copies the workshop's flags into the widgets. itemStateChanged and actionPerformed go the other
 * way: they write a widget's state back to the workshop, recompute whatever that state affects and
 * refresh the geometry. The two share the workshop's public fields, and m_scalar_listIndex2type
 * links positions in the choice to field types.
 */
package dev.vector;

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

/**
 * Inspector for PwScalarFieldTmp.
 */
public class PwScalarFieldTmp_IP extends PjWorkshop_IP implements
    ItemListener {
    
    /**
     * The workshop being edited. It is set only in setParent and stays null before that, which is
     * why itemStateChanged checks it first.
     */
    protected  PwScalarFieldTmp      m_pjScalar;
    protected Choice                m_cScalar;
    /**
     * Maps each position in m_cScalar to a field type index from 0 to 13. For example, if only
     * types 0, 2 and 5 are available, choice position 2 maps to type 5.
     */
    protected PiVector              m_scalar_listIndex2type; 
    
    protected PsPanel               m_pSlider;
  
    protected Checkbox              m_cShowGraph;
    protected Checkbox              m_cShowColor;
    protected Checkbox              m_cUseToalCurv;
    protected Checkbox              m_cShowGradient;    
    
    protected PsPanel               m_pChop;
    protected Checkbox              m_cChopField;
    protected PsPanel               m_pColor;
    protected Checkbox              m_cAdjustColors;
    protected Checkbox              m_cNonLinColoring;
    protected Checkbox              m_cUseGray;
    protected Checkbox              m_cUseAbsValue;
    protected Checkbox              m_cSymmetricIntervals;
    protected Checkbox              m_cIgnoreOutliers;
    protected Checkbox              m_cShowVectorField;
    protected Checkbox              m_cInvertColor;
    
    /**
     * Records whether the geometry showed element colors when the inspector was bound, so that
     * turning scalar coloring off can restore that state.
     */
    protected boolean               m_bIsShowingElemColors;

    /**
     * Adds a computed vector field to the geometry; actionPerformed handles the click.
     */
    protected Button                m_bGet3dVf;
    
    
    /**
    * Constructor.
    */
    public PwScalarFieldTmp_IP() {
        // Runs init only for this exact class, so a subclass calls init itself and the widgets are
        // not built twice.
        if (this.getClass() == PwScalarFieldTmp_IP.class) {
            init();
        }
    }
    
    /**
     * Builds the panels and checkboxes of this inspector.
     */
    public void init() {
        // Builds the base inspector first, so the panels below are added after its content.
        super.init();
        this.setTitle(PsConfig.getMessage(54519));
        
        // Make panel with choice of scalar.
        Panel hpanel = new Panel();
        hpanel.setLayout(new GridLayout(1, 2));
        hpanel.add(new Label(PsConfig.getMessage(54524)));
        // The choice starts empty; setParent fills it once the available field types are known.
        m_cScalar = new Choice();
        m_cScalar.addItemListener(this);
        hpanel.add(m_cScalar);
        this.add(hpanel);
        
        m_pSlider = new PsPanel();
        this.add(m_pSlider);
        
        hpanel = new Panel();
        hpanel.setLayout(new GridLayout(3, 2));    
        m_cShowGraph = new Checkbox(PsConfig.getMessage(54525));
        m_cShowGraph.addItemListener(this);
        hpanel.add(m_cShowGraph);
        
        m_cUseAbsValue = new Checkbox(PsConfig.getMessage(54527));
        m_cUseAbsValue.addItemListener(this);
        hpanel.add(m_cUseAbsValue);
        
        m_cShowGradient = new Checkbox(PsConfig.getMessage(54526));
        m_cShowGradient.addItemListener(this);
        hpanel.add(m_cShowGradient);
  
        m_cShowVectorField = new Checkbox(PsConfig.getMessage(true, 54000, "Compute Vector Field"));
        m_cShowVectorField.addItemListener(this);
        hpanel.add(m_cShowVectorField);
         
        m_cUseToalCurv = new Checkbox(PsConfig.getMessage(54528));
        m_cUseToalCurv.addItemListener(this);
        hpanel.add(m_cUseToalCurv);
  
        this.add(hpanel);
        
        this.addLine(1);
        // Show options for coloring the surface.
        this.addSubTitle(PsConfig.getMessage(54529));  
        // Holds the coloring checkboxes here and, after setParent, the min and max color
        // inspectors as well.
        m_pColor = new PsPanel();
        hpanel = new Panel();
        hpanel.setLayout(new GridLayout(4, 2));
        m_cShowColor = new Checkbox(PsConfig.getMessage(54530));
        m_cShowColor.addItemListener(this);
        hpanel.add(m_cShowColor);
        
        m_cUseGray = new Checkbox(PsConfig.getMessage(54531));
        m_cUseGray.addItemListener(this);
        hpanel.add(m_cUseGray);
        
        m_cNonLinColoring = new Checkbox(PsConfig.getMessage(54533));
        m_cNonLinColoring.addItemListener(this);
        hpanel.add(m_cNonLinColoring);
        
        m_cSymmetricIntervals = new Checkbox(PsConfig.getMessage(true, 54000, "Symmetric Color Interval"));
        m_cSymmetricIntervals.addItemListener(this);
        hpanel.add(m_cSymmetricIntervals);
          
        m_cAdjustColors = new Checkbox(PsConfig.getMessage(true, 54000, "Auto Adjust Color Slider"));
        m_cAdjustColors.addItemListener(this);
        hpanel.add(m_cAdjustColors);
        
        m_cIgnoreOutliers= new Checkbox(PsConfig.getMessage(true, 54000, "Ignore Outliers"));
        m_cIgnoreOutliers.addItemListener(this);

        hpanel.add(m_cIgnoreOutliers);
        m_cInvertColor = new Checkbox(PsConfig.getMessage(true, 54000, "Invert Color"));
        m_cInvertColor.addItemListener(this);
        hpanel.add(m_cInvertColor);
        
        m_pColor.add(hpanel);
        this.add(m_pColor);
            
        this.addLine(1);
        this.addSubTitle(PsConfig.getMessage(54534));  
        // Make panel with chopping options.
        m_pChop = new PsPanel();
        hpanel = new Panel();
        hpanel.setLayout(new GridLayout(1, 2));  
        m_cChopField = new Checkbox(PsConfig.getMessage(54534));
        m_cChopField.addItemListener(this);
        hpanel.add(m_cChopField); 
        m_pChop.add(hpanel);
        this.add(m_pChop);
        
        m_bGet3dVf= new Button("Get 3d Vector Field");
        // This inspector is the listener; actionPerformed tells this button apart from the base
        // class buttons by the event source.
        m_bGet3dVf.addActionListener(this);
        hpanel = new Panel();
        hpanel.add(m_bGet3dVf);
        this.add(hpanel);
    }

    /**
     * Binds the inspector to its workshop. The cast means the parent must be a PwScalarFieldTmp,
     * and init must already have created m_cScalar, m_pColor and m_pChop.
     */
    public void setParent(PsUpdateIf parent){  
        super.setParent(parent);  
        m_pjScalar = (PwScalarFieldTmp) parent;
        
        // Empties the choice so that it lists only the types found available in the loop below.
        m_cScalar.removeAll();
        
        // Map choice list indices to the available field types.
        m_scalar_listIndex2type = new PiVector(14);
        // Counts only available types, so entries of the map beyond that count are never written
        // and no choice position reaches them.
        int listIndex = 0;
        for(int j = 0; j < 14; j++)
            if(m_pjScalar.m_bFieldAvailable[j]) {
                m_cScalar.add(m_pjScalar.m_scalarFieldName[j]);
                m_scalar_listIndex2type.m_data[listIndex++] = j;
            }

        this.add(new Label("Curvature Radius"));
        this.addLine(1);
        // The curvature radius inspector starts disabled; itemStateChanged enables it when a
        // curvature-based type is chosen.
        this.add(m_pjScalar.m_curvRadius.newInspector("_IP"));
        m_pjScalar.m_curvRadius.setEnabled(false);
        
        m_pColor.add(m_pjScalar.m_colorMin.newInspector("_IP"));
        m_pColor.add(m_pjScalar.m_colorMax.newInspector("_IP"));
        m_pChop.add(m_pjScalar.m_chopMin.newInspector("_IP"));
        m_pChop.add(m_pjScalar.m_chopMax.newInspector("_IP"));
        
        // Clear slider panel.
        m_pSlider.removeAll();
        
        // Taken before any recoloring, so it reflects the geometry's own element color setting.
        m_bIsShowingElemColors = m_pjScalar.m_geom.isShowingElementColors();
        
        // Sets every widget from the workshop's current flags.
        this.update(m_pjScalar);
        
        // If the workshop already colors the field, its colors are applied right away, because the
        // user has not toggled the checkbox.
        if (m_pjScalar.m_bShowColor) {
            updateColor();
            m_pjScalar.m_geom.update(m_pjScalar.m_geom);
        }
        this.validate();
    }
    
    /**
     * Reacts only when the event is the workshop itself. It copies each flag into the matching
     * widget and returns true; every other event goes to the base class.
     */
    public boolean update(Object event) {
        if (event == m_pjScalar) {
            // Selects by name, so it works only if the current type's name is one of the items
            // added in setParent.
            m_cScalar.select(m_pjScalar.getScalarName(m_pjScalar.m_scalarType));
            // See if the graph is visible.
            if (m_pjScalar.m_scalar != null)    
                setState(m_cShowGraph, m_pjScalar.m_scalar.isVisible());
            else 
                setState(m_cShowGraph, false);

            setState(m_cShowColor, m_pjScalar.m_bShowColor);
            setState( m_cShowGradient, m_pjScalar.m_bShowGradient);
                setState(m_cShowVectorField, m_pjScalar.m_bShowVectorField);
            setState(m_cChopField, m_pjScalar.m_bChopField);
            setState(m_cUseToalCurv, m_pjScalar.m_bUseTotalCurv);
            setState(m_cAdjustColors, m_pjScalar.m_bAdjustColoring);
            setState(m_cNonLinColoring, m_pjScalar.m_bNonLinColoring);
            setState(m_cIgnoreOutliers, m_pjScalar.m_bIgnoreOutliersWhenColoring);

            setState(m_cUseGray, m_pjScalar.m_bUseGrayLevel);
            setState(m_cUseAbsValue, m_pjScalar.m_bUseAbsValue);
            setState(m_cInvertColor, m_pjScalar.m_bInvertColor);
            
            return true;
        }
        return super.update(event);
    }
    
    /**
     * Returns the help text, looked up by key with the English text as the default.
     */
    public String getNotice() {
        return PsConfig.getMessage(true, 54000, "Visualize and generate scalar fields as vector fields with dimension one. There are two visualization of a scalar field possible: 1. At every vertex of the geometry a vector is shown, that equals the vertex normal vector scaled by the value of the scalar field at that vertex. 2. Each vertex gets a color, ranging from white to red, according to the value of the scalar field at the vertex. Then the surface is colored by linear interpolation from the vertices to the triangles.");
    }
    
    /**
     * Fixed dialog size of 400 by 600 pixels.
     */
    public Dimension getDialogSize(){
        return new Dimension(400,600);
    }
    
    protected int getDialogButtons() {
        // Keeps the base class's dialog button flags and adds bit 8 to them.
        return super.getDialogButtons() | 8;
    }

    /**
     * Recomputes the colors, then makes the geometry color its elements by interpolating from the
     * vertices, turning element colors off before the source changes and on again at the end.
     */
    private void updateColor() {
        m_pjScalar.updateColor();
        m_pjScalar.m_geom.showElementColors(false);
        m_pjScalar.m_geom.showElementBackColor(false);
        m_pjScalar.m_geom.showElementColorFromVertices(true);
        m_pjScalar.m_geom.showElementColors(true);
    }
    
    /**
    * Called, if the state of an item changes,
    * i.e. if a checkbox is checked/unchecked
    * or a choice selects another item.
    */
    public void itemStateChanged(ItemEvent e) {
        // Events can arrive before setParent, since listeners are attached in init; these are
        // ignored.
        if (m_pjScalar == null)
            return;
        Object source = e.getSource();
        if (source == m_cScalar) {
            // Set new scalar type.
            
            this.setTitle(PsConfig.getMessage(true, 45000, "Scalar Field") + " " + m_cScalar.getSelectedItem());
            // Turns the selected position into a field type. For example, position 1 gives the
            // second available type, not type 1.
            int scalarType = m_scalar_listIndex2type.m_data[m_cScalar.getSelectedIndex()];
                       
            // Switches the workshop's type before the radius and outlier flags below are changed;
            // the workshop only refreshes after those flags are set.
            m_pjScalar.setScalarType(scalarType);
            
            // Curvature based fields use the curvature radius and ignore outliers;
            // field type 13 keeps the current settings.
            if (scalarType == 4 ||
                    scalarType == 5 ||
                    scalarType == 6 ||
                    scalarType == 7 ||
                    scalarType == 8 ||
                    scalarType == 9 ||
                    scalarType == 10 ||
                    scalarType == 11 ||
                    scalarType == 12 ||
                    scalarType == 14
                ) {
                    m_pjScalar.m_bIgnoreOutliersWhenColoring = true;
                    m_pjScalar.m_curvRadius.setEnabled(true);
            } else { 
                // For any other type, for example type 2, outliers are no longer ignored and the
                // radius is disabled, but type 13 keeps whatever settings it inherits.
                if (scalarType != 13){
                    m_pjScalar.m_bIgnoreOutliersWhenColoring = false;
                    m_pjScalar.m_curvRadius.setEnabled(false);          
                }
            }
            // Refreshes the workshop with the new type and flags.
            m_pjScalar.update(m_pjScalar);
            
        } else if (source == m_cUseToalCurv) { 
            // Stores the flag, then has the workshop refresh.
            m_pjScalar.m_bUseTotalCurv= m_cUseToalCurv.getState();
            m_pjScalar.update(m_pjScalar); 
            
        }else if (source == m_cShowGraph) {
            // When no scalar graph exists, ticking the box changes nothing in the workshop.
            if (m_pjScalar.m_scalar != null) {
                m_pjScalar.m_scalar.setVisible(m_cShowGraph.getState());
                m_pjScalar.m_geom.update(m_pjScalar.m_geom);
            }
        } 
        else if (source == m_cShowGradient) {
            // The flag must be stored before updateGradient, which reads it.
            m_pjScalar.m_bShowGradient = m_cShowGradient.getState();
            m_pjScalar.updateGradient();
            m_pjScalar.m_geom.update(m_pjScalar.m_geom);
            
        }
        else if (source == m_cShowVectorField) {
            // The flag must be stored before update3dVectorField, which reads it.
            m_pjScalar.m_bShowVectorField = m_cShowVectorField.getState();
            m_pjScalar.update3dVectorField();
            m_pjScalar.m_geom.update(m_pjScalar.m_geom);
        }
        else if (source == m_cShowColor) {
            m_pjScalar.m_bShowColor = m_cShowColor.getState();
            if(m_pjScalar.m_bShowColor) 
                updateColor();
            else {
                // Turning coloring off resets the colors and restores the element color setting
                // saved in setParent.
                m_pjScalar.resetColors();
                m_pjScalar.m_geom.showElementColors(m_bIsShowingElemColors);
            }
            m_pjScalar.m_geom.update(m_pjScalar.m_geom);
        }
        else if (source == m_cChopField) {
            // Chop field or restore it.
            m_pjScalar.m_bChopField = m_cChopField.getState();
            // Enables the chop sliders and refreshes their inspectors before chopField uses their
            // values.
            if(m_pjScalar.m_bChopField) {
                // Start chopping
                m_pjScalar.m_chopMax.setEnabled(true);
                m_pjScalar.m_chopMin.setEnabled(true);
                m_pjScalar.m_chopMax.update(m_pjScalar.m_chopMax);
                m_pjScalar.m_chopMin.update(m_pjScalar.m_chopMin);
                m_pjScalar.chopField();
            } else {
             // Restore field values.
                m_pjScalar.restoreField(m_pjScalar.m_backupField);
                
                // Restoring from the backup also undoes the absolute value, so it is applied again
                // before recoloring, letting the colors and gradient reflect the restored field.
                if(m_pjScalar.m_bUseAbsValue) 
                    m_pjScalar.computeAbsField();

                if(m_pjScalar.m_bShowColor)
                    m_pjScalar.updateColor();
                
                m_pjScalar.updateGradient();

                // Disables the chop sliders once the field is restored; their inspectors refresh
                // to show this.
                m_pjScalar.m_chopMax.setEnabled(false);
                m_pjScalar.m_chopMin.setEnabled(false);
                m_pjScalar.m_chopMax.update(m_pjScalar.m_chopMax);
                m_pjScalar.m_chopMin.update(m_pjScalar.m_chopMin);
            }
            m_pjScalar.m_geom.update(m_pjScalar.m_geom);
            
 
        } else if (source == m_cAdjustColors) {
            // Only switching this on recomputes the sliders. Switching it off keeps the current
            // values, and neither case recolors the geometry here.
            m_pjScalar.m_bAdjustColoring = m_cAdjustColors.getState();
            if(m_pjScalar.m_bAdjustColoring) {
                m_pjScalar.adjustColorSliders();
                m_pjScalar.m_colorMax.update(m_pjScalar.m_colorMax);
                m_pjScalar.m_colorMin.update(m_pjScalar.m_colorMin);
            }

        } else if (source == m_cNonLinColoring) {
            m_pjScalar.m_bNonLinColoring = m_cNonLinColoring.getState();
            m_pjScalar.updateColor();
            m_pjScalar.m_geom.update(m_pjScalar.m_geom);
        }else if (source == m_cIgnoreOutliers) {
            m_pjScalar.m_bIgnoreOutliersWhenColoring = m_cIgnoreOutliers.getState();
            // Adjusts the sliders first, so the recoloring uses the range with or without
            // outliers.
            m_pjScalar.adjustColorSliders();
            m_pjScalar.updateColor();
            m_pjScalar.m_geom.update(m_pjScalar.m_geom);
        }
        else if (source == m_cUseGray) {
            m_pjScalar.m_bUseGrayLevel = m_cUseGray.getState();
            m_pjScalar.updateColor();
            m_pjScalar.m_geom.update(m_pjScalar.m_geom);
        }else if (source == m_cUseAbsValue) {
            m_pjScalar.m_bUseAbsValue = m_cUseAbsValue.getState();
            // The absolute value is computed from the current field; unticking restores the
            // backup, which also removes any chopping.
            if(m_pjScalar.m_bUseAbsValue) 
                m_pjScalar.computeAbsField();
            else {
                m_pjScalar.restoreField(m_pjScalar.m_backupField);
                // Chopping is applied again, since restoring the backup undid it.
                if(m_pjScalar.m_bChopField) {
                    // Start chopping
                    m_pjScalar.chopField();
                }      
            }  
            // Refreshes the workshop after the field values change.
            m_pjScalar.update(m_pjScalar);
        }else if (source == m_cSymmetricIntervals) {
            // Ticking symmetrizes the color sliders and recolors. Unticking only recomputes the
            // sliders when auto adjust is on, and does not recolor.
            m_pjScalar.m_bUseSymmetricInterval = m_cSymmetricIntervals.getState();
            if(m_pjScalar.m_bUseSymmetricInterval) {
                m_pjScalar.symmetrizeColorSliders();
                m_pjScalar.m_colorMax.update(m_pjScalar.m_colorMax);
                m_pjScalar.m_colorMin.update(m_pjScalar.m_colorMin);
                m_pjScalar.updateColor();
                m_pjScalar.m_geom.update(m_pjScalar.m_geom);
            }
            else if(m_pjScalar.m_bAdjustColoring) {
                m_pjScalar.adjustColorSliders();
                m_pjScalar.m_colorMax.update(m_pjScalar.m_colorMax);
                m_pjScalar.m_colorMin.update(m_pjScalar.m_colorMin);
            }   
        } else if (source == m_cInvertColor) {
            m_pjScalar.m_bInvertColor = m_cInvertColor.getState();
            m_pjScalar.updateColor();
            m_pjScalar.m_geom.update(m_pjScalar.m_geom);
        }
    }
    
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == m_bGet3dVf) {
            // Computes a vector field from the workshop's offset field, adds it to the geometry,
            // then selects it through the index that addVectorField returns.
            int ind = m_pjScalar.m_geom.addVectorField(m_pjScalar.computer3dVectorField(m_pjScalar.m_offsetVectorField));
            m_pjScalar.m_geom.selectVectorField(m_pjScalar.m_geom.getVectorField(ind));
            m_pjScalar.m_geom.update(m_pjScalar.m_geom);        
        }
        else super.actionPerformed(e);
    }
    
}
