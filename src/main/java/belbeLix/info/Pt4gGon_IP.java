/*
 * Builds the control panel for a Pt4gGon tool and gates its staged operations through button
 * enabling. Checking "4g-gon" turns on the reduction buttons. The reduction "Final" step unlocks
 * normalization, where Step 1 and Step 2 then alternate. The normalization "Final" step unlocks
 * the symmetric-normalization and miscellaneous buttons, and "Clip" unlocks "Export...". Each
 * executed step calls the tool, inserts the tool's read() text at the top of the list, and asks
 * the tool to update its geometry.
 */
package belbeLix.info;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class Pt4gGon_IP extends PsPanel 
implements ActionListener,  ItemListener  {

	/**
	 * Owning tool, assigned in setParent; every handler dereferences it, so events must not arrive
	 * before setParent has run.
	 */
	protected Pt4gGon m_pj4gGon;

	/**
	 * History of the tool's read() output: step handlers insert at index 0 so the newest state is
	 * on top, while "Read" appends at the bottom.
	 */
	protected List m_tGen;

	protected Button m_bStepRed;
	protected Button m_bFinalRed;

	protected Button m_bStep1Norm;
	protected Button m_bStep2Norm;
	protected Button m_bFinalNorm;

	protected Button m_bStep1Symm;
	protected Button m_bStep2Symm;
	protected Button m_bFinalSymm;

	protected Button m_bOrient;
	protected Button m_bCover;
	protected Button m_bClip;
	protected Button m_bMapTo;

	protected Button m_bExport;

	protected Button m_bClean;
	protected Button	m_bRead;
	protected Button	m_bReset;

	protected Checkbox m_cUcover;
	protected Checkbox m_c4gGon;

	/**
	 * init runs here only for this exact class, so a subclass can call it itself once its own
	 * construction is ready instead of having it run twice.
	 */
	public Pt4gGon_IP() {
		if(getClass() == Pt4gGon_IP.class) {
			init();
		}
	}

	public void init() {
		super.init();

		// Five visible rows, single selection.
		m_tGen		= new List(5, false);

		m_cUcover	= new Checkbox("Ucover");
		m_c4gGon	= new Checkbox("4g-gon");

		m_bStepRed	= new Button("Step");
		m_bFinalRed	= new Button("Final");

		m_bStep1Norm = new Button("Step 1");
		m_bStep2Norm = new Button("Step 2");
		m_bFinalNorm = new Button("Final");

		m_bStep1Symm = new Button("Step 1");
		m_bStep2Symm = new Button("Step 2");
		m_bFinalSymm = new Button("Final");

		m_bOrient = new Button("Orient");
		m_bCover = new Button("Cover");
		m_bClip = new Button("Clip");
		m_bMapTo = new Button("Map To");

		m_bExport = new Button("Export...");

		m_bClean = new Button("Clean");
		m_bRead = new Button("Read");
		m_bReset = new Button("Reset");

		// Every control is wired at once; the enabled flags set later, not the listener wiring,
		// are what keep steps in order.
		m_bRead.addActionListener(this);
		m_bClean.addActionListener(this);
		m_bReset.addActionListener(this);

		m_cUcover.addItemListener(this);
		m_c4gGon.addItemListener(this);
		m_tGen.addItemListener(this);

		m_bStepRed.addActionListener(this);
		m_bFinalRed.addActionListener(this);

		m_bStep1Norm.addActionListener(this);
		m_bStep2Norm.addActionListener(this);
		m_bFinalNorm.addActionListener(this);

		m_bStep1Symm.addActionListener(this);
		m_bStep2Symm.addActionListener(this);
		m_bFinalSymm.addActionListener(this);

		m_bOrient.addActionListener(this);
		m_bCover.addActionListener(this);
		m_bClip.addActionListener(this);
		m_bMapTo.addActionListener(this);

		m_bExport.addActionListener(this);

	}

	/**
	 * The parent must be a Pt4gGon or the cast fails. The layout is built here rather than in
	 * init, and setView(false) leaves every stage button disabled until the 4g-gon box is checked.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pj4gGon = (Pt4gGon) parent;
		makeLayout();
		setView(false);
	}

	private void makeLayout() {

		PsPanel p;
		p = new PsPanel(new FlowLayout());

		p.add(new Label("FGenerators"));
		p.add(m_bClean);
		p.add(m_bRead);
		p.add(m_bReset);
		add(p);
		addLine(1);	

		add(m_tGen);
		add(new Label("Show"));
		addLine(1);

		p = new PsPanel();p.setLayout(new FlowLayout());	
		p.add(m_cUcover);
		p.add(m_c4gGon);
		add(p);

		add(new Label("Reduction"));
		addLine(1);
		p =  new PsPanel(new FlowLayout());
		p.add(m_bStepRed); 
		p.add(m_bFinalRed); 
		add(p);

		add(new Label("Normalization"));
		addLine(1);
		p =  new PsPanel(new FlowLayout());
		p.add(m_bStep1Norm); 
		p.add(m_bStep2Norm); 
		p.add(m_bFinalNorm); 
		add(p);

		add(new Label("Sym. Normalization"));
		addLine(1);
		p =  new PsPanel(new FlowLayout());
		p.add(m_bStep1Symm); 
		p.add(m_bStep2Symm); 
		p.add(m_bFinalSymm);
		add(p);

		add(new Label("Miscellanous"));
		addLine(1);
		p = new PsPanel(new FlowLayout());
		p.add(m_bOrient); 
		p.add(m_bCover); 
		p.add(m_bClip); 
		p.add(m_bMapTo); 
		add(p);

		add(new Label("Export"));
		addLine(1);
		add(m_bExport);



	}
	/**
	 * Enables or disables all five button groups together; Clean, Read and Reset are outside these
	 * groups and stay usable.
	 */
	private void setView(boolean state){
		setViewRed(state);
		setViewNorm(state);
		setViewSymm(state);		
		setViewModel(state);
		setExport(state);
	}
	private void setViewRed(boolean state){
		m_bStepRed.setEnabled(state);
		m_bFinalRed.setEnabled(state); 
	}
	private void setViewNorm(boolean state){
		m_bStep1Norm.setEnabled(state);
		m_bStep2Norm.setEnabled(state); 
		m_bFinalNorm.setEnabled(state); 
	}
	private void setViewSymm(boolean state){
		m_bStep1Symm.setEnabled(state);
		m_bStep2Symm.setEnabled(state); 
		m_bFinalSymm.setEnabled(state); 
	}
	private void setViewModel(boolean state){
		m_bOrient.setEnabled(state);
		m_bCover.setEnabled(state); 
		m_bClip.setEnabled(state); 
		m_bMapTo.setEnabled(state); 	
	}
	private void setExport(boolean state){
		m_bExport.setEnabled(state); 
	}
	/**
	 * Only the normalization buttons follow the argument; later stages are forced off and the
	 * reduction buttons are left as they are.
	 */
	private void setInitButton(boolean state){
		m_bStep1Norm.setEnabled(state);
		m_bStep2Norm.setEnabled(state); 
		m_bFinalNorm.setEnabled(state);
		setViewSymm(false);
		setViewModel(false);
		setExport(false);
	}
	/**
	 * Enables exactly one of the two normalization steps: true allows Step 1 only, false allows
	 * Step 2 only.
	 */
	private void setAltnorm1norm2(boolean state){
		m_bStep1Norm.setEnabled(state);
		m_bStep2Norm.setEnabled(!state); 
	}

	/**
	 * The tests are independent ifs, but a single event source matches at most one of them.
	 */
	public void actionPerformed(ActionEvent e) {

		Object source = e.getSource();

		if (source == m_bStepRed) {
			m_pj4gGon.reductionStep();
			m_tGen.add(m_pj4gGon.read(), 0);
			m_tGen.repaint();
			// The tool's geometry field is read directly and passed as the update event so the
			// displayed geometry refreshes.
			m_pj4gGon.update(m_pj4gGon.m_geom);
		}
		if (source == m_bFinalRed) {
			m_pj4gGon.reduction();
			m_tGen.add(m_pj4gGon.read(), 0);
			m_tGen.repaint();
			m_pj4gGon.update(m_pj4gGon.m_geom);

			// Normalization opens only after the final reduction, and the next line forces Step 1
			// to come first.
			setViewNorm(true);
			setAltnorm1norm2(true);
		}		

		if (source == m_bStep1Norm) {
			m_pj4gGon.normalizationStep1();
			m_tGen.add(m_pj4gGon.read(), 0);
			m_tGen.repaint();
			m_pj4gGon.update(m_pj4gGon.m_geom);
			// After Step 1 only Step 2 is allowed, and after Step 2 only Step 1 is, so the two
			// steps alternate.
			setAltnorm1norm2(false);
		}

		if (source == m_bStep2Norm) {
			m_pj4gGon.normalizationStep2();		
			m_tGen.add(m_pj4gGon.read(), 0);
			m_tGen.repaint();
			m_pj4gGon.update(m_pj4gGon.m_geom);
			setAltnorm1norm2(true);
		}		
		if (source == m_bFinalNorm) {
			m_pj4gGon.normalization();		
			m_tGen.add(m_pj4gGon.read(), 0);
			m_tGen.repaint();
			m_pj4gGon.update(m_pj4gGon.m_geom);
			// The final normalization unlocks symmetric normalization and the
			// Orient/Cover/Clip/Map To group.
			setViewSymm(true);
			setViewModel(true);

		}		
	
		// Clip makes no call on the tool; it only unlocks export.
		if (source == m_bClip) {
			setExport(true);
		}
		
		if (source == m_bClean){
			m_tGen.removeAll();
		}

		if (source == m_bRead){
			m_tGen.add(m_pj4gGon.read());
			m_tGen.repaint();
		}

		if (source == m_bReset){
			// The tool is reinitialized, then updated as a whole before its geometry is updated.
			// Afterwards the normalization and later buttons are disabled, while the reduction
			// buttons stay as the checkbox left them.
			m_pj4gGon.init4gGon(false);
			m_pj4gGon.update(m_pj4gGon);
			m_tGen.add(m_pj4gGon.read(), 0);
			m_tGen.repaint();
			m_pj4gGon.update(m_pj4gGon.m_geom);
			setInitButton(false);
		}
	}


	public void itemStateChanged(ItemEvent e) {

		Object source = e.getSource();

		// Turning 4g-gon on replaces the history with a single fresh read(). Turning it off
		// disables every stage, including reduction.
		if (source ==m_c4gGon){
			m_pj4gGon.setEnabled4gGon(m_c4gGon.getState());
			m_pj4gGon.update(null);	
			if(m_c4gGon.getState()){
				m_tGen.removeAll();
				m_tGen.add(m_pj4gGon.read());
				m_tGen.repaint();

			}

			setViewRed(m_c4gGon.getState());
			if(!m_c4gGon.getState())setView(false);


		}
		// Ucover only forwards its state to the tool and triggers a refresh; it gates no buttons.
		if(source == m_cUcover){
			m_pj4gGon.setEnabledUniCover(m_cUcover.getState());
			m_pj4gGon.update(null);	
		}



	}
}
