package brilaLio.modules.fieldGenerator;

import mineVik.PgFrameField;
import mineVik.PnFrameField;

import brilaLio.apps.PwParameterizerBase;
import brilaLio.geom.PgParamGeom;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.vecmath.PiVector;

/**
 * Smoothness of the frame field: the sum over interior edges of the squared angle
 * between the frames of the two adjacent elements, corrected by the matching.
 */
public class PmRelaxEnergySmooth extends PsObject implements PmRelaxEnergyIf {
	protected PwParameterizerBase 	m_parameterizer;
	protected PgParamGeom			m_geom;

	public PmRelaxEnergySmooth() {
		if (getClass() == PmRelaxEnergySmooth.class)
			init();
	}

	public void setParameterizer(PwParameterizerBase parameterizer) {
		m_parameterizer = parameterizer;
		m_geom = m_parameterizer.getGeometry();
	}

	public void cleanup() {
		m_geom = null;
	}

	public PsPanel getInfoPanel() {
		return new PsPanel();
	}

	public String toString() {
		return "Smoothness of frame field";
	}

	public double eval() {
		PgFrameField field = m_geom.getFrameField();
		double sum = 0.;
		int numElements = m_geom.getNumElements();
		for (int e=0; e<numElements; e++) {
			PiVector nb = m_geom.getNeighbour(e);
			for (int k=0; k<nb.getSize(); k++) {
				// each interior edge once
				if (nb.m_data[k] <= e)
					continue;
				double angle = PnFrameField.calcAngle(field, e, k);
				// the same frame direction up to full turns
				angle -= 2.*Math.PI*Math.rint(angle/(2.*Math.PI));
				sum += angle*angle;
			}
		}
		return sum;
	}

	public void show(double energyVal) {
		if (m_parameterizer.isEnabledConsoleLog())
			PsDebug.message("Smoothness: " + (float) energyVal);
	}
}
