package jvx.gui;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PdVector_IP;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.vecmath.PdVector;

/**	Classes for IP of parameters of a Histogram.
  */
public final class PuHistogram_IP extends PsPanel implements ItemListener {
	//--------------------------------------------------------------------------
	// Fields

	/** Reference to histogram in this interactive panel. */
	protected PuHistogram			m_histogram;
	/** Canvas holding the histogram visualization. */
	protected PuHistogramCanvas		m_pHistogram;

	/**
	 * Item indices of these choices are passed unchanged as the NUMBINS_* and COUNT_* constants.
	 */
	protected Choice					m_cClassType,
											m_cCountType;
	protected Checkbox				m_cSampleBnd,
											m_cShowTitle,
											m_cShowLabels,
											m_cShowTicks,
											m_cShowCounts;
	private   Panel					m_pSlider;
	/** Vector field for minimum and maximum on x-axis. */
	private   PdVector_IP			m_pXMinMax;
	/** Vector with minimum and maximum values in as doubles. */
	private   PdVector				m_xMinMax;
	/** Vector field for minimum and maximum on y-axis. */
	private   PdVector_IP			m_pYMinMax;
	/** Vector with minimum and maximum values in as doubles. */
	private   PdVector				m_yMinMax;

 	//--------------------------------------------------------------------------
	// Constructor

	/**	Constructor of this panel.
	 */
	public PuHistogram_IP() {
		// init() runs only when the runtime class is exactly PuHistogram_IP.
		if (this.getClass() == PuHistogram_IP.class)
			this.init();
	}

	/** Method called by Constructor for initialization of panel. */
	public void init() {
		super.init();
		this.setLayout(new BorderLayout());

		//-- Histogram is put into canvas.
		m_pHistogram = new PuHistogramCanvas(this);
		this.add(m_pHistogram, BorderLayout.CENTER);

		//-- Define bottom panel for parameters of histogram.
		m_pSlider = new Panel(new GridLayout(4, 1));

		//-- Define check boxes with additional parameters.
		Panel pCheck = new Panel(new GridLayout(1, 5));
		m_cSampleBnd = new Checkbox("Use Bounds");
		m_cSampleBnd.addItemListener(this);
		pCheck.add(m_cSampleBnd);
		m_cShowTitle = new Checkbox("Show Title");
		m_cShowTitle.addItemListener(this);
		pCheck.add(m_cShowTitle);
		m_cShowLabels = new Checkbox("Axis Labels");
		m_cShowLabels.addItemListener(this);
		pCheck.add(m_cShowLabels);
		m_cShowTicks = new Checkbox("Axis Ticks");
		m_cShowTicks.addItemListener(this);
		pCheck.add(m_cShowTicks);
		m_cShowCounts = new Checkbox("Bin Counts");
		m_cShowCounts.addItemListener(this);
		pCheck.add(m_cShowCounts);
		m_pSlider.add(pCheck);

		//-- Vector panel for minimum and maximum on x-axis.
		m_pXMinMax = new PdVector_IP();
		m_pXMinMax.setTitle("Bounds of Samples");
		m_pXMinMax.setParent(this);
		m_xMinMax = new PdVector(2);
		m_pXMinMax.setVector(m_xMinMax);
		m_pSlider.add(m_pXMinMax);

		//-- Vector panel for minimum and maximum on y-axis.
		m_pYMinMax = new PdVector_IP();
		m_pYMinMax.setTitle("Bounds of Counts");
		m_pYMinMax.setParent(this);
		m_yMinMax = new PdVector(2);
		m_pYMinMax.setVector(m_yMinMax);

		//-- Dropdown choice list for number of bins and count type on y-axis.
		Panel pChoice = new Panel(new GridLayout(1, 4));
		pChoice.add(new Label("Number of Bins"));
		m_cClassType = new Choice();
		m_cClassType.addItemListener(this);
		// The order of the items must match the constants: index 0 is NUMBINS_USER and index 1 is
		// NUMBINS_STURGES.
		m_cClassType.add("Manual");
		m_cClassType.add("Sturges' rule");
		pChoice.add(m_cClassType);
		pChoice.add(new Label("Counting"));
		m_cCountType = new Choice();
		m_cCountType.addItemListener(this);
		// Index 0 is COUNT_ABSOLUTE and index 1 is COUNT_RELATIVE.
		m_cCountType.add("Absolute");
		m_cCountType.add("Relative");
		pChoice.add(m_cCountType);
		m_pSlider.add(pChoice);

		this.add(m_pSlider, BorderLayout.SOUTH);
	}

	//--------------------------------------------------------------------------
	// Set parent

	/**	Set parent of interactive panel.
	 * @param parent object owner of interactive panel.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PuHistogram, otherwise this cast throws ClassCastException.
		m_histogram = (PuHistogram)parent;

		//-- Adapt title of panel, concatenate name and mathematical symbol if defined.
		String title = m_histogram.getName();
		String symbol= m_histogram.getSymbol();
		if (symbol != null)
			title = title + " (" +symbol+ ")";
		this.setTitle(title);
		// Each call appends the bin-count panel. validate() then lays out the added component.
		m_pSlider.add(m_histogram.m_numBins.getInfoPanel());

		m_pSlider.validate();
	}

	//--------------------------------------------------------------------------
	// Update

	/** Event handling.
	 */
	public boolean update(Object object) {
		PsDebug.notify("called");
		// Without an attached histogram, events are ignored.
		if (m_histogram == null) {
			PsDebug.warning("missing double");
			return true;
		}

		// Mirrors the histogram state into the controls and then repaints.
		if (object == m_histogram) {
			//-- Update Histogram in canvas.
			boolean bSampleBnd = m_histogram.isEnabledSampleBnd();
			PsPanel.setState(m_cSampleBnd, bSampleBnd);
			PsPanel.setEnabled(m_pXMinMax, bSampleBnd);
			PsPanel.setState(m_cShowTitle, m_histogram.isEnabledShowTitle());
			PsPanel.setState(m_cShowLabels, m_histogram.isEnabledShowAxisLabels());
			PsPanel.setState(m_cShowTicks, m_histogram.isEnabledShowAxisTicks());
			PsPanel.setState(m_cShowCounts, m_histogram.isEnabledShowCounts());

			// Shows the user bounds while they are in use, otherwise the range from the last
			// computation.
			if (m_histogram.m_bUseSampleBnd)
				m_xMinMax.copy(m_histogram.m_sampleBnd);
			else
				m_xMinMax.set(m_histogram.m_sampleMin, m_histogram.m_sampleMax);
			m_pXMinMax.update(m_xMinMax);

			if (m_histogram.m_bUseCountBnd)
				m_yMinMax.copy(m_histogram.m_countBnd);
			else
				m_yMinMax.set(m_histogram.m_countMin, m_histogram.m_countMax);
			m_pYMinMax.update(m_yMinMax);

			// Changes the enabled state only when it differs.
			if (this.isEnabled() != m_histogram.m_enabled)
				this.setEnabled(m_histogram.m_enabled);
			m_pHistogram.repaint();
			return true;

		} else if (object == m_pXMinMax) {
			// Edited x-bounds are stored, and then the histogram is recomputed.
			m_histogram.setSampleBnd(m_xMinMax.getEntry(0), m_xMinMax.getEntry(1));
			return m_histogram.update(m_histogram);
		} else if (object == m_pYMinMax) {
			m_histogram.m_countMin 	= m_yMinMax.getEntry(0);
			m_histogram.m_countMax 	= m_yMinMax.getEntry(1);
			return m_histogram.update(m_histogram);
		} else
			return super.update(object);
	}

	//--------------------------------------------------------------------------
	// Listener for GUI

	/**	Item state event handling.
	 *	@param event item selection 
	 */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();

		// Every handled control changes the histogram and then triggers a recompute. Unknown
		// sources return without one.
		if 		(source == m_cClassType)	m_histogram.setClassType(m_cClassType.getSelectedIndex());
		else if 	(source == m_cCountType)	m_histogram.setCountType(m_cCountType.getSelectedIndex());
		else if 	(source == m_cSampleBnd)	m_histogram.setEnabledSampleBnd(m_cSampleBnd.getState());
		else if 	(source == m_cShowTitle)	m_histogram.setEnabledShowTitle(m_cShowTitle.getState());
		else if 	(source == m_cShowLabels)	m_histogram.setEnabledShowAxisLabels(m_cShowLabels.getState());
		else if 	(source == m_cShowTicks)	m_histogram.setEnabledShowAxisTicks(m_cShowTicks.getState());
		else if 	(source == m_cShowCounts)	m_histogram.setEnabledShowCounts(m_cShowCounts.getState());
		else 												return;
		m_histogram.update(m_histogram);
	}

	//--------------------------------------------------------------------------
	// PuHistogramCanvas

	/**	Canvas on which Histogram is depicted.
	 *	It gets most of its data, margins, title, names etc. via the Histogram. 
	 */
	protected  static class PuHistogramCanvas extends Canvas {
		//-- Fields

		/** Preferred width of canvas. */
		protected final int PREF_WIDTH;
		/** Preferred height of canvas. */
		protected final int PREF_HEIGHT;
		/** Owning Histogram interactive panel, source of data. */
		final PuHistogram_IP owner;

		/**	Constructor of canvas using the given panel.
		  *
		  *	@param panel owning panel.
		  */
		protected PuHistogramCanvas(PuHistogram_IP panel) {
			owner		= panel;
			PREF_WIDTH	= 400;
			PREF_HEIGHT	= 300;
		}

		/** Method depicting histogram on canvas.
		  * @param g graphics context to paint to
		  */
		public void paint(Graphics g) {
			super.paint(g);
			// Margins and text offsets are multiplied by this monitor factor.
			int monFac = PsConfig.getMonitorScale();

			//-- Get corners of screen.
			Dimension dim	= super.getSize();
			int width		= dim.width;
			int height	= dim.height;

			//-- Paint background
			g.setColor(Color.white);
			g.fillRect(0, 0, width - 1, height - 1);
			g.setColor(Color.black);
			// Without a histogram, only the background is painted.
			if (owner.m_histogram == null) return;
			if (owner.m_histogram.m_bShowBorder)
				g.drawRect(0, 0, width - 1, height - 1);

			int[] 		margins 	= owner.m_histogram.m_margins;
			double[]  	binCount = owner.m_histogram.m_binCount;
			double 		minX 		= owner.m_histogram.m_sampleMin;
			double 		maxX 		= owner.m_histogram.m_sampleMax;
			double 		maxY 		= owner.m_histogram.m_countMax;
			int 			x0 		= 0;
			// Screen y grows downward, so the x-axis sits at y0 - bottom and bars grow upward from
			// it.
			int 			y0 		= height;

			//-- Define screen margins and positions of axes.
			int bottom 	= margins[0]*monFac;
			int left 	= margins[1]*monFac;
			int top 		= margins[2]*monFac;
			int right 	= margins[3]*monFac;

			//-- Get Font labels.
			g.setFont(PuHistogram.DEFAULT_FONT_LABELS);
			FontMetrics fm = g.getFontMetrics();


			int numSample = owner.m_histogram.m_samples.getSize();
			if (numSample == 0) {
				String msg = "missing samples";
				g.setFont(PuHistogram.DEFAULT_FONT_TITLE);
				int w = g.getFontMetrics().stringWidth(msg) / 2;
				g.drawString(msg, width/2-w, height/2);
				return;
			} 

			int numBins = owner.m_histogram.getNumBins();
			// Guards the division by numBins below.
			if (numBins == 0) return;
			double barWidth	= (double)(width-left-right) /(double)numBins;
			//-- Available height may be zero.
			double scale 		= (double)(height-top-bottom)/(double)maxY;

			//-- Depict axes.
			g.drawLine(x0+left, y0-bottom,   width-right, y0-bottom);
 			g.drawLine(x0+left, y0-bottom,   x0+left,     top);

			int w;
			//-- Label scale
			if (owner.m_histogram.isEnabledShowAxisTicks()) {
				//-- Compute labels for axes.
				int i, axis, n = 5;
				// Five ticks give four intervals, for example maxY 8 gives a step of 2.
				double maxYDiv4 = maxY/(n-1);

				if (owner.m_histogram.getCountType() == PuHistogram.COUNT_ABSOLUTE)
					maxYDiv4 = (int)Math.floor((maxY + n - 2.)/(n-1));

				for (i = 0; i < n; i++) {
					axis = (int)((i*(height-bottom-top))/(n-1.));
					g.drawLine(x0+left-2*monFac, y0-bottom-axis, x0+left,         y0-bottom-axis);
					//-- Mark axis with label
					String txt = PuString.toString(i*maxYDiv4, 2);
					w = fm.stringWidth(txt);
					g.drawString(txt, x0+left-w-4*monFac, y0-bottom-axis+3*monFac);
					
					axis = (int)(i*(width-left-right)/(n-1.));
					g.drawLine(x0+left+axis, y0-bottom,         x0+left+axis, y0-bottom+5*monFac);
					//-- Mark axis with label
					txt = PuString.toString(minX+i*(maxX-minX)/(n-1), 2);
					w = fm.stringWidth(txt)/2;
					g.drawString(txt, x0+left+axis-w, y0-bottom+15*monFac);
				}
			}

			//-- Paint rectangles for each bin
			int x = x0+left;
			for (int i = 0; i < numBins; i++) {
				// Each right edge comes from (i+1)*barWidth, so rounding does not accumulate. Bars
				// abut, because x takes the previous x1.
				int x1		= (int)((i+1)*barWidth+x0+left);
				// The bar height num equals binCount*scale. For example, a 270 px plot height with
				// maxY 9 gives scale 30, so a count of 3 gives 90 px.
				int y	 	= top+(int)((maxY-binCount[i])*scale);

				int num = y0-bottom-y;
				//-- If no samples in bin then do not paint.
				if (num > 1) {
					g.setColor(owner.m_histogram.m_fillColor);
					g.fillRect   (x, y, x1-x, num);
					g.setColor(Color.black);
					g.drawRect   (x, y, x1-x, num);
				}

				//-- Show number of samples in this bin.
				if (owner.m_histogram.isEnabledShowCounts() &&
					 (binCount[i] > 0 || owner.m_histogram.m_bShowZeroCounts)) {
					String txt = PuString.toString(binCount[i],2);
					w = fm.stringWidth(txt);
					g.drawString(txt, x+(int)((barWidth-w)/2.), y-1*monFac);
				}

				x  = x1;
			}

			g.setFont(PuHistogram.DEFAULT_FONT_LABELS);
			FontMetrics fm1 = g.getFontMetrics();

			//-- Label depicted Histogram.
			if (owner.m_histogram.isEnabledShowAxisLabels()) {
				String xLabel = owner.m_histogram.m_xLabel;
				if (xLabel == null)
					xLabel = "missing x-label";
				w = fm1.stringWidth(xLabel)/2;
				g.drawString(xLabel, left+(width-left-right)/2-w, y0-8*monFac);
			}

			//-- Write label along y-axis, one character per line
			if (owner.m_histogram.isEnabledShowAxisLabels()) {
				String yLabel = owner.m_histogram.m_yLabel;
				if (yLabel == null)
					yLabel = "missing y-label";
				// Each character takes 3/4 of a line height and the column is centred on the
				// plot's vertical middle. For example, height 16 gives a = 12, and 8 characters
				// give b = 48.
				int a = 3*fm1.getHeight()/4, n = yLabel.length(), b = n*a/2,
					c = (y0-bottom+top)/2;
				char[] pa = new char[1];
				for (int i = 0; i < n; i++) {
					char ch = yLabel.charAt(i);
					pa[0]   = ch;
					String s = new String(pa);
					w = fm1.stringWidth(s)/2;
					g.drawString(s, 12*monFac-w, c-b+i*a);
				}
			}

			//-- Label depicted Histogram.
			if (owner.m_histogram.isEnabledShowTitle()) {
				String label = owner.m_histogram.m_title;
				if (label == null)
					label = "missing title";
				g.setFont(PuHistogram.DEFAULT_FONT_TITLE);
				w = g.getFontMetrics().stringWidth(label)/2;
				g.drawString(label, left+(width-left-right)/2-w, top-15*monFac);
			}
		}

		//--------------------------------------------------------------------------
		// Access

		/** Returns the preferred size of the canvas.
		 * @return preferred dimension of canvas.
		 */
		public Dimension getPreferredSize() {
			// The preferred size is fixed and does not depend on the monitor factor.
			return new Dimension(PREF_WIDTH, PREF_HEIGHT);
 		}
	}

}
