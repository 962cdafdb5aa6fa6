/*
 * Builds a settings panel for a page layout: a preview area, a paper format choice with its width
 * and height, the position and size of the image display, and a head line. setParent must run
 * before any edit; it binds the panel to a PsPdfConfig, fills the fields from it and puts the
 * config's preview canvas into the preview area. Each listened edit calls updatePreview, which
 * parses the fields back into the config, recomputes the preview and repaints it. The fields
 * measure Y downward from the top of the page, while the config stores Y upward from the bottom,
 * so every Y value is flipped against m_mediumSizeY on the way in and on the way out.
 */
package jvx.loader;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PsPdfConfig_IP extends PsPanel 
					   implements ItemListener, TextListener {
	/**
	 * Set by setParent and null until then, which update checks for.
	 */
	protected PsPdfConfig 	m_pdfConfig;
	protected Choice 		m_cMediumFormat;
	/**
	 * Paper width at index 0 and height at index 1; editable only while the "User defined" entry
	 * is selected.
	 */
	private TextField 		m_tMediumSize[] = new TextField[2];
	private PsPanel			m_previewPanel;
	/**
	 * Index 0 is the X of the upper left corner, 1 the width, 2 the Y of the upper left corner
	 * measured from the top, 3 the height, in the order the grid in init is filled.
	 */
	private TextField 		m_tDisplayPosition[] = new TextField[4];
	private TextField 		m_tHeadLine;
	/**
	 * Head line X, Y measured from the top, and font size, which must be integer text.
	 */
	private TextField 		m_tHeadLineConfig[] = new TextField[3];

	public PsPdfConfig_IP() {
		// init runs here only when the object is exactly this class, so a subclass constructor has
		// to call init itself.
		if (this.getClass() == PsPdfConfig_IP.class)
			init();
	}

	public void init() {
		super.init();
		m_previewPanel = new PsPanel(new FlowLayout());
		m_previewPanel.setSize(400,400);
		Panel p = new Panel(new FlowLayout());
		p.add(m_previewPanel);
		add(p);

		// medium format selection
		p = new Panel(new GridLayout(1,4));
		p.add(new Label("Size of Medium"));
		m_cMediumFormat = new Choice();
		m_cMediumFormat.addItemListener(this);
		m_cMediumFormat.add("A4 Portrait");
		m_cMediumFormat.add("A4 Landscape");
		m_cMediumFormat.add("A3 Portrait");
		m_cMediumFormat.add("A3 Landscape");
		m_cMediumFormat.add("User defined");
		// A programmatic select fires no item event, so the size fields keep whatever setParent
		// writes into them.
		m_cMediumFormat.select(0);
		p.add(m_cMediumFormat);

		m_tMediumSize[0] = new TextField(10);
		// No text listener is attached to the size fields until index 4 is chosen in
		// itemStateChanged.
		m_tMediumSize[0].setEditable(false);
		p.add(m_tMediumSize[0]);
		m_tMediumSize[1] = new TextField(10);
		m_tMediumSize[1].setEditable(false);
		p.add(m_tMediumSize[1]);

		add(p);

		// display position specification
		p = new Panel(new GridLayout(3,3));
		p.add(new Label("Display"));
		p.add(new Label("Upper Left Corner"));
		p.add(new Label("Size"));
		p.add(new Label("X"));
		m_tDisplayPosition[0] = new TextField(10);
		m_tDisplayPosition[0].addTextListener(this);
		p.add(m_tDisplayPosition[0]);
		m_tDisplayPosition[1] = new TextField(10);
		m_tDisplayPosition[1].addTextListener(this);
		p.add(m_tDisplayPosition[1]);
		p.add(new Label("Y"));
		m_tDisplayPosition[2] = new TextField(10);
		m_tDisplayPosition[2].addTextListener(this);
		p.add(m_tDisplayPosition[2]);
		m_tDisplayPosition[3] = new TextField(10);
		m_tDisplayPosition[3].addTextListener(this);
		p.add(m_tDisplayPosition[3]);
		
		add(p);				
		
		p = new Panel(new GridLayout(3,2));
		p.add(new Label("X Position"));
		m_tHeadLineConfig[0] = new TextField(10);
		m_tHeadLineConfig[0].addTextListener(this);
		p.add(m_tHeadLineConfig[0]);
		p.add(new Label("Y Position"));
		m_tHeadLineConfig[1] = new TextField(10);
		m_tHeadLineConfig[1].addTextListener(this);
		p.add(m_tHeadLineConfig[1]);
		p.add(new Label("Font Size"));
		m_tHeadLineConfig[2] = new TextField(10);
		m_tHeadLineConfig[2].addTextListener(this);
		p.add(m_tHeadLineConfig[2]);
		
		// head line specification
		Panel pl = new Panel(new FlowLayout());
		pl.add(new Label("Head Line"));
		m_tHeadLine = new TextField(40);
		m_tHeadLine.addTextListener(this);
		pl.add(m_tHeadLine);
		add(pl);
	}
	
	/**
	 * parent must be a PsPdfConfig or the cast throws ClassCastException.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pdfConfig = (PsPdfConfig)parent;
		m_tMediumSize[0].setText(""+m_pdfConfig.m_mediumSizeX);
		m_tMediumSize[1].setText(""+m_pdfConfig.m_mediumSizeY);
		m_tDisplayPosition[0].setText(""+m_pdfConfig.m_displayLLX);
		m_tDisplayPosition[1].setText(""+(m_pdfConfig.m_displayURX-m_pdfConfig.m_displayLLX));
		// Y flip example: with m_mediumSizeY 800 and m_displayURY 700 the Y corner field shows
		// 100.
		m_tDisplayPosition[2].setText(""+(m_pdfConfig.m_mediumSizeY-m_pdfConfig.m_displayURY));
		m_tDisplayPosition[3].setText(""+(m_pdfConfig.m_displayURY-m_pdfConfig.m_displayLLY));
		m_tHeadLineConfig[0].setText(""+m_pdfConfig.m_headLinePosition[0]);
		m_tHeadLineConfig[1].setText(""+(m_pdfConfig.m_mediumSizeY-m_pdfConfig.m_headLinePosition[1]));
		m_tHeadLineConfig[2].setText(""+m_pdfConfig.m_headerFontSize);
		m_pdfConfig.computePreview();
		// The canvas is set to 400 by 400, the size given to the preview panel, and takes the
		// panel's background colour.
		m_pdfConfig.m_previewCanvas.setSize(400, 400);  
		m_pdfConfig.m_previewCanvas.setBackground(getBackground());
		m_previewPanel.add(m_pdfConfig.m_previewCanvas);
		m_pdfConfig.m_previewCanvas.repaint();
	}
	
	public boolean update ( Object event ){
		// Returns true without delegating while no config is bound.
		if(m_pdfConfig==null) return true;
		return super.update(event);
	}
	
	/**
	 * All three checks lead to the same full refresh; the medium size fields only reach here while
	 * "User defined" has their listener attached.
	 */
	public void textValueChanged(TextEvent te){
			if ((te.getSource()==m_tMediumSize[0])||(te.getSource()==m_tMediumSize[1])){
				updatePreview();
			}
			if ((te.getSource()==m_tDisplayPosition[0])||(te.getSource()==m_tDisplayPosition[1])||
				(te.getSource()==m_tDisplayPosition[2])||(te.getSource()==m_tDisplayPosition[3])){
				updatePreview();
			}	
			if ((te.getSource()==m_tHeadLineConfig[0])||(te.getSource()==m_tHeadLineConfig[1])||
				(te.getSource()==m_tHeadLineConfig[2])||(te.getSource()==m_tHeadLine)){
				updatePreview();
			}			
	}
		
	/**
	 * Copies every field into the config up to the first one that holds no number, and the font
	 * size must be integer text. m_mediumSizeY is read first because the Y values are derived
	 * from it. Example: medium height 800, top 100 and height 200 give m_displayURY 700 and
	 * m_displayLLY 500.
	 */
	private void updatePreview(){
		try {
		m_pdfConfig.m_mediumSizeX= Double.valueOf(m_tMediumSize[0].getText()).doubleValue();
		m_pdfConfig.m_mediumSizeY = Double.valueOf(m_tMediumSize[1].getText()).doubleValue();
		m_pdfConfig.m_displayLLX= Double.valueOf(m_tDisplayPosition[0].getText()).doubleValue();
		m_pdfConfig.m_displayURY=m_pdfConfig.m_mediumSizeY-Double.valueOf(m_tDisplayPosition[2].getText()).doubleValue();
		m_pdfConfig.m_displayLLY=m_pdfConfig.m_displayURY-Double.valueOf(m_tDisplayPosition[3].getText()).doubleValue();
		m_pdfConfig.m_displayURX=m_pdfConfig.m_displayLLX+Double.valueOf(m_tDisplayPosition[1].getText()).doubleValue();
		// if the size of the display is smaller than one, mark the fields in red
		if(m_pdfConfig.m_displayURX-m_pdfConfig.m_displayLLX<1.){
			m_tDisplayPosition[0].setForeground(Color.red);
			m_tDisplayPosition[2].setForeground(Color.red);
		}
		else{
			m_tDisplayPosition[0].setForeground(Color.black);
			m_tDisplayPosition[2].setForeground(Color.black);
		}	
		if(m_pdfConfig.m_displayURY-m_pdfConfig.m_displayLLY<1.){
			m_tDisplayPosition[1].setForeground(Color.red);	
			m_tDisplayPosition[3].setForeground(Color.red);	
		}
		else{
			m_tDisplayPosition[1].setForeground(Color.black);
			m_tDisplayPosition[3].setForeground(Color.black);
		}
		m_pdfConfig.m_headLinePosition[0]= Double.valueOf(m_tHeadLineConfig[0].getText()).doubleValue();
		// The head line Y is flipped like the display: medium height 800 and a field value of 50
		// give a stored Y of 750.
		m_pdfConfig.m_headLinePosition[1]= m_pdfConfig.m_mediumSizeY-
								           Double.valueOf(m_tHeadLineConfig[1].getText()).doubleValue();
		m_pdfConfig.m_headerFontSize= Integer.valueOf(m_tHeadLineConfig[2].getText()).intValue();
		m_pdfConfig.m_headLine = m_tHeadLine.getText();
		// The preview is recomputed and repainted only after every field has parsed.
		m_pdfConfig.computePreview();
		m_pdfConfig.m_previewCanvas.repaint();
		} catch (NumberFormatException e) {
			// A field is empty or holds no number yet while it is typed: the preview waits for it.
		}
	}

	/**
	 * Index 4 ("User defined") unlocks the size fields and listens to them; any other index locks
	 * them, detaches the listener and loads a preset size.
	 */
	public void itemStateChanged(ItemEvent ie){
		if(ie.getSource()==m_cMediumFormat){
			int ind=m_cMediumFormat.getSelectedIndex();
			if(ind==4){
				m_tMediumSize[0].setEditable(true);
				m_tMediumSize[1].setEditable(true);    
				m_tMediumSize[0].addTextListener(this);
				m_tMediumSize[1].addTextListener(this);    
			}
			if(ind!=4){
				m_tMediumSize[0].setEditable(false);
				m_tMediumSize[1].setEditable(false);  
				m_tMediumSize[0].removeTextListener(this);
				m_tMediumSize[1].removeTextListener(this);    
				// compute new values
				if(ind==0){ // A4 Portrait
					// Presets are in PostScript points of 1/72 inch: A4 is 210 by 297 mm, which
					// gives 595.276 by 841.890, and landscape swaps the two values.
					m_pdfConfig.m_mediumSizeX = 595.276;
					m_pdfConfig.m_mediumSizeY = 841.890; 
				}else if (ind==1){ // A4 Landscape 
					m_pdfConfig.m_mediumSizeX = 841.890;
					m_pdfConfig.m_mediumSizeY = 595.276; 
				}else if (ind==2){ // A3 Portrait
					m_pdfConfig.m_mediumSizeX = 841.890;
					m_pdfConfig.m_mediumSizeY = 1190.552;  
				}else if (ind==3){ // A3 Landscape 
					m_pdfConfig.m_mediumSizeX = 1190.552;
					m_pdfConfig.m_mediumSizeY = 841.890; 
				}
				// The listeners were removed just above, so these writes only refresh the shown
				// text; updatePreview then copies the preset into the config explicitly.
				this.m_tMediumSize[0].setText(""+m_pdfConfig.m_mediumSizeX);  
				this.m_tMediumSize[1].setText(""+m_pdfConfig.m_mediumSizeY);   
				updatePreview();
			}				   
		}
	}
	
	public String getDialogTitle(){
		return "Pdf Configuration";
	}
	public String getNotice(){
		return "";
	}
	
	public int getDialogButtons(){
		return 4;
	}
	
	public Dimension getDialogSize(){
		return new Dimension (420, 800);  
	}

}
