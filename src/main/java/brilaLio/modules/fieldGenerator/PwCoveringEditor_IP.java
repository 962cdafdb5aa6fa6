package brilaLio.modules.fieldGenerator;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Interface for the PwCoveringEditor workshop. Shows the energy and
 * provides buttons to relax the covering.
 */
public class PwCoveringEditor_IP extends PjWorkshop_IP {
	
		//--------------------------------------------------------
		// Member variables
		//--------------------------------------------------------
		/** The PwCoveringEditor workshop to be interfaced. */
		protected PwCoveringEditor  			m_pwCoveringEditor = null;
		
		private TextField						m_energyField;
		private Button							m_startButton;
		private Label							m_statusLabel;
		private Button							m_startGreedyButton;
		
		//--------------------------------------------------------
		// Constructors
		//--------------------------------------------------------
		/** Empty constructor. */
		public PwCoveringEditor_IP() {
			if (getClass() == PwCoveringEditor_IP.class)
				init();
		}
	
		//--------------------------------------------------------
		// Methods
		//--------------------------------------------------------	
		/** Initialization. */
		public void init() {
			super.init();
		}

		/**
		 * Set the parent of this user interface to be a PwCoveringEditor workshop.
		 * 
		 * @param parent parent update object
		*/
		public void setParent(PsUpdateIf parent) {
			if (parent == null)
				return;
			// Only a PwCoveringEditor parent is accepted; the layout is built only after that, so
			// until then update returns early.
			if (!(parent instanceof PwCoveringEditor)) {
				PsDebug.warning("Parent has to be of type PwCoveringEditor");
				return;
			}
			super.setParent(parent);
			m_pwCoveringEditor = (PwCoveringEditor)parent;
			makeLayout();
		}
		
		public void makeLayout() {
			removeAll();
			Panel p = new Panel(new GridLayout(1,2));
			p.add(new Label("Energy:"));
			p.add(m_energyField = new TextField());
			m_energyField.setEditable(false);
			add(p);
			
			p = new Panel();
			p.add(m_startGreedyButton = new Button("Relax Greedy"));
			m_startGreedyButton.addActionListener(this);
			p.add(m_startButton = new Button("Relax Edits"));
			m_startButton.addActionListener(this);
			add(p);
			
			add(m_statusLabel = new Label("Pick start vertex (I)"));
		}
		
		/**
		 * The update manager of the program GUI elements.
		 * @param  event update notification.
		 */
		public boolean update(Object event) {
			if (m_pwCoveringEditor == null) {
				PsDebug.notify("missing parent");
				return true;
			}
			if (event == m_pwCoveringEditor) {
				// Negative values, including the initial -1, and NaN are shown as an empty field,
				// since NaN >= 0 is false.
				m_energyField.setText((m_pwCoveringEditor.m_energyValue >= 0) ? 
						""+ m_pwCoveringEditor.m_energyValue : "");
				// The status label follows the workshop's two-click pick state.
				if (m_pwCoveringEditor.m_startVertex < 0)
					m_statusLabel.setText("Pick start vertex (I)");
				else
					m_statusLabel.setText("Pick end vertex");
				return true;
			}
			return super.update(event);
		}

		public void actionPerformed(ActionEvent event) {
			if (m_pwCoveringEditor == null)
				return;
			Object source=event.getSource();
		    if ((source == m_startButton)) {
		    	// apply the picked edits
		    	m_pwCoveringEditor.start();
				// The geometry is updated so displays redraw the changed covering.
				m_pwCoveringEditor.m_geom.update(m_pwCoveringEditor.m_geom);
				m_pwCoveringEditor.update(m_pwCoveringEditor);
			    
		    } else if ((source == m_startGreedyButton)) {
		    	// move branch points greedily
		    	m_pwCoveringEditor.startGreedy();
				m_pwCoveringEditor.m_geom.update(m_pwCoveringEditor.m_geom);
				m_pwCoveringEditor.update(m_pwCoveringEditor);
			    
		    }
		}		
}
