/*
 * Builds the dialog of the PwDiffVis workshop. Two checkboxes choose the mode, and two buttons
 * start a disparity measurement. actionPerformed uses the button together with the two checkbox
 * states to pick one of eight PwDiffVis methods. setParent adds the colour inspector, because it
 * needs the workshop's m_color field.
 */
package zalveRel.DiffVis;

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

public class PwDiffVis_IP extends PjWorkshop_IP implements ActionListener
{
	private static final long serialVersionUID = 1L;
    PwDiffVis m_pwDiffVis;
    Button m_measureEuclidean;
    Button m_measureNorm;
    Button m_scalarFieldEc;
    Button m_scalarFieldNorm;
    Checkbox m_topology;
    Checkbox m_scalarField;
    
    public PwDiffVis_IP() {
        if(getClass()==PwDiffVis_IP.class) init();    
    }
    
    @Override
    public void init()    {
        super.init();
        // The message with key 54000 is looked up, and the given text is used as the fallback.
        setTitle(PsConfig.getMessage(true,54000,"Disparity Visualization"));
        PsPanel bp1=new PsPanel();
        bp1.setLayout(new FlowLayout());
        // In AWT, adding a component to a second container removes it from the first. Because of
        // that, both checkboxes end up only inside bp1.
        add(m_topology = new Checkbox("Topology Changed"));
        m_topology.setState(false);
        bp1.add(m_topology);
        add(m_scalarField = new Checkbox("Visualize Scalar Field"));
        m_scalarField.setState(true);
        bp1.add(m_scalarField);
        add(bp1);

        PsPanel bp=new PsPanel();
        bp.setLayout(new FlowLayout());
        m_measureEuclidean = new Button("Disparity Measurement (Euclidean Distance)");
        m_measureEuclidean.addActionListener(this);
        bp.add(m_measureEuclidean);
        add(bp);

        PsPanel bp2=new PsPanel();
        bp2.setLayout(new FlowLayout());
        m_measureNorm = new Button("Disparity Measurement (Normal Direction)");
		m_measureNorm.addActionListener(this);
		bp2.add(m_measureNorm);
		add(bp2);
        }
    
    @Override
    public String getNotice()    {
        return "Compute shift of the vertices of a geometry after an operation performed." +
        		 "There are two metheods to compute deviation, one along the normal direction and other is Euclidean distance. " +
        		 "If both geometries have same topology then no need to compute the correspondence points and disable the 'topology changed' check box. " +
        		 "Other check box is to enable the scalar field or vertices painting. " +
        		 "Slider can be use for give a threshold tolerence value above this value all vertices will be paint in red color";
    }

    @Override
    protected int getDialogButtons()    {
        // The bitwise OR keeps every inherited dialog button flag and sets the one with value 8 as
        // well.
        return super.getDialogButtons()|8;
    }    

    @Override
    public Dimension getDialogSize()    {
        return new Dimension(350,400);
    }

    @Override
    public void setParent(PsUpdateIf parent)    {
        super.setParent(parent);
        // Throws ClassCastException if the parent is not a PwDiffVis. validate is needed because
        // the inspector is added after the dialog was laid out.
        m_pwDiffVis=(PwDiffVis)parent;
        add(m_pwDiffVis.m_color.newInspector("_IP"));
        validate();
        }
    
    
    /** Catch and process Button Events starting in this project. 
     * @param event the interactive input event. */
    @Override
    public void actionPerformed(ActionEvent event)	{
        Object source=event.getSource();

        // For Euclidean distance, scalar field and changed topology give corrVisEucField, and
        // scalar field with unchanged topology gives scalarEucField. With the scalar field off,
        // changed topology gives corrVisEucColor and unchanged topology gives computeDiffColor.
        if(source==m_measureEuclidean)	{
        	if (m_scalarField.getState())	{
        		if(m_topology.getState())
        			m_pwDiffVis.corrVisEucField();
        		else
        			m_pwDiffVis.scalarEucField();
        	}
        	else	{
        		if(m_topology.getState())
        			m_pwDiffVis.corrVisEucColor();
        		else
        			m_pwDiffVis.computeDiffColor();
        	}
        }
        
        // Disparity along normal direction
        else if( source==m_measureNorm )	{
        	// Follows the same choice as the Euclidean branch, using the normal-direction versions
        	// of each method.
        	if (m_scalarField.getState())	{
        		if(m_topology.getState())
        			m_pwDiffVis.corrVisNormField();
        		else
        			m_pwDiffVis.scalarFieldNorm();
        	}
        	else	{
        		if(m_topology.getState())
        			m_pwDiffVis.corrVisNormColor();
        		else
        			m_pwDiffVis.computeDiffNormColor();
        	}
        }
        else
            super.actionPerformed(event);
	    }
}
