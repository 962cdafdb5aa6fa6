package brilaLio.modules.fieldGenerator;

import brilaLio.apps.PwParameterizerBase;

import jv.object.PsPanel;

/**
 * An energy of the frame field of a parameterizer that the prerelaxer decreases
 * by moving the singularities.
 */
public interface PmRelaxEnergyIf {
	/** Attach the parameterizer whose geometry and frame field are evaluated. */
	public void setParameterizer(PwParameterizerBase parameterizer);
	/** Release the geometry and any stored factorization. */
	public void cleanup();
	/** Value of the energy for the current frame field. */
	public double eval();
	/** Report the given energy value. */
	public void show(double energyVal);
	/** Panel with the parameters of the energy. */
	public PsPanel getInfoPanel();
}
