/*
 * Builds the panel of the disparity visualization workshop. Two checkboxes choose the mode and two
 * buttons choose the measure. When a button is pressed, the pair of checkbox states selects one of
 * four PwDiffVis methods for that measure. setParent must run before any button is pressed,
 * because it stores the PwDiffVis and adds its color inspector. Events from any other source go to
 * the superclass handler.
 */
package dev.denoising.DiffVis;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwDiffVis_IP extends PjWorkshop_IP
                                implements ActionListener 
{
	
	private static final long serialVersionUID = 1L;
	PwDiffVis m_pwDiffVis;
    Button	m_measureEuclidean;
    Button	m_measureNorm;
    Button	m_scalarFieldEc;
    Button	m_scalarFieldNorm;
    Checkbox m_topology;
    Checkbox m_scalarField;

	public PwDiffVis_IP() 
	{
	   // init runs here only when the object is exactly this class, so a subclass has to call init
	   // itself.
	   if(getClass() == PwDiffVis_IP.class)
		    init();
	}
	
	public void init() 
	{
        super.init();
        setTitle(PsConfig.getMessage(true, 54000, "Disparity Visualization"));
        
        PsPanel bp1 = new PsPanel();
        bp1.setLayout(new FlowLayout());
        
        // Each checkbox is first added to this panel and then to bp1. An AWT component has only
        // one parent, so the second add moves it into bp1.
        add(m_topology=new Checkbox("Topology Changed"));
        m_topology.setState(false);
        bp1.add(m_topology);
            
        
        add(m_scalarField=new Checkbox("Visualize Scalar Field"));
        // The scalar field mode starts enabled and the topology mode starts disabled, so by
        // default the Euclidean button calls scalarEucField.
        m_scalarField.setState(true);
        bp1.add(m_scalarField);
        add(bp1);
        
        
        PsPanel bp = new PsPanel();
        bp.setLayout(new FlowLayout());
        
        m_measureEuclidean = new Button("Disparity Measurement (Euclidean Distance)");
        m_measureEuclidean.addActionListener(this);
        bp.add(m_measureEuclidean);
        add(bp);
            
        PsPanel bp2 = new PsPanel();
        bp2.setLayout(new FlowLayout());
        
        m_measureNorm = new Button("Disparity Measurement (Normal Direction)");
        m_measureNorm.addActionListener(this);
        bp2.add(m_measureNorm);
        add(bp2);
    }
    
    public String getNotice()
    {
        return "Compute shift of the vertices of a geometry after an operation performed."
            +"There are two metheods to compute deviation, one along the normal direction and other is Euclidean distance. If both geometries have same topology then no need to compute the correspondence points and disable the 'topology changed' check box. Other check box is to enable the scalar field or vertices painting. Slider can be use for give a threshold tolerence value above this value all vertices will be paint in red color";
    }

    protected int getDialogButtons() 
    {
        // ORs flag 8 into the superclass's button flags, so the inherited dialog buttons are kept.
        return super.getDialogButtons() | 8;
    }
    
    
    public Dimension getDialogSize() 
    {
        return new Dimension(350, 400);
    }

    public void setParent(PsUpdateIf parent) 
    {
        super.setParent(parent);
        // The parent must be a PwDiffVis, or this cast throws. The color inspector of that
        // workshop is appended below the buttons.
        m_pwDiffVis = (PwDiffVis) parent;
        add(m_pwDiffVis.m_color.newInspector("_IP"));
        validate();
    }
    
	public  void actionPerformed(ActionEvent evt)
    {
        Object source = evt.getSource();
        if(source == m_measureEuclidean)
        {	
        	// Decision table for the Euclidean measure. Scalar field on with topology changed
        	// calls corrVisEucField, and scalar field on with topology unchanged calls
        	// scalarEucField. Scalar field off with topology changed calls corrVisEucColor, and
        	// both off calls computeDiffColor.
        	if( m_scalarField.getState())
        	{
            	if( m_topology.getState())
            		 m_pwDiffVis.corrVisEucField();
            	else
            		 m_pwDiffVis.scalarEucField();
            	
        	}
        	else
        	{
        		if( m_topology.getState())
           		     m_pwDiffVis.corrVisEucColor();
           	    else
           	    	m_pwDiffVis.computeDiffColor();   
        	} 
		}	
        else if(source == m_measureNorm)
        {	
        	// The same two-by-two choice for the normal direction measure. The field variants are
        	// corrVisNormField and scalarFieldNorm, and the color variants are corrVisNormColor
        	// and computeDiffNormColor.
        	if( m_scalarField.getState())
        	{
            	if( m_topology.getState())
            		 m_pwDiffVis.corrVisNormField();
            	else
            		 m_pwDiffVis.scalarFieldNorm();
            	
        	}
        	else
        	{
        		if( m_topology.getState())
           		     m_pwDiffVis.corrVisNormColor();
           	    else
           	    	m_pwDiffVis.computeDiffNormColor();
     
        	} 
		}
        else 
            super.actionPerformed(evt);
    }
}
