package jalmeNix;

import java.awt.Button;
import java.awt.Panel;
import java.awt.event.ActionEvent;

import jv.geom.PgPointSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Info panel for Graph plugin.
 */
public class PwGraphBuilder_IP extends PjWorkshop_IP {

    // Application specific fields.
    protected PwGraphBuilder m_pwGraphBuilder;
    private Button m_startButton;
    
    /* constructor
     */
    public PwGraphBuilder_IP() {
        setTitle(PsConfig.getMessage(true, 54000, "Graph Builder"));
        // Only the exact class runs init here, so a subclass constructor can call init itself
        // after its own setup without it running twice.
        if (getClass() == PwGraphBuilder_IP.class)
            init();
    }

    /** Initialize panel.
     */
    public void init() {
        // Initialize info panel.
        super.init();
    }

    /**
     * Define parent.
     * @param parent PsUpdateIf; parent object of type PwGraphBuilder.
     */
    public void setParent(PsUpdateIf parent) {
        if (parent == null)
            return;
        // A parent of any other type is rejected with a warning and leaves the panel as it was,
        // because makeLayout reads fields of PwGraphBuilder.
        if (!(parent instanceof PwGraphBuilder)) {
            PsDebug.warning("Parent has to be of type PwGraphBuilder");
            return;
        }
        super.setParent(parent);
        m_pwGraphBuilder = (PwGraphBuilder)parent;
        // makeLayout dereferences m_pwGraphBuilder, so it must come after the assignment.
        makeLayout();
    }

    /** Layout info panel.
     */
    public void makeLayout() {
        // Remove all existing editors.
        removeAll();
        
        // Info panel of the shortest cut graph.
        add(m_pwGraphBuilder.m_shortestCutGraph.getInfoPanel());
        
        // Buttons.
        Panel p = new Panel();
        // Each layout makes a new Start button; actionPerformed compares against this latest
        // instance.
        p.add(m_startButton = new Button("Start"));
    	m_startButton.addActionListener(this);

    	add(p);
    }

    /** Method to recognize changes of parent. 
     * @param  event Object; incoming event caused by modifications of the parent.
     * @return boolean; success.
     */
    public boolean update(Object event) {
        // Check initialization.
        if(m_pwGraphBuilder == null) {
            PsDebug.notify("missing parent");
            // Reports success even without a parent, so callers do not treat a missing parent as a
            // failed update.
            return true;
        }
        
        // Check and prevent cycling events.
        if (event == m_pwGraphBuilder)
        	return true;
        
        // Updates triggered by superiors.
        return super.update(event);
    }

    /**
     * Identify pressed buttons and implement desired response.
     * @param event ActionEvent; event that identifies the pressed button.
     */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();

        // start button
    	if(source == m_startButton) {
    		m_pwGraphBuilder.start();
    		// The cut graph's geometry is read only after start() returns.
    		PgPointSet graph = m_pwGraphBuilder.getCutGraph().getVisualizingGeometry();
    		m_pwGraphBuilder.getDisplay().addGeometry(graph);
    		// The display passes itself as the event to redraw.
    		m_pwGraphBuilder.getDisplay().update(m_pwGraphBuilder.getDisplay());
    		return;
    	}
        
        // Send action event out if not caught yet.
        super.actionPerformed(event);
    }
} // End_IP
