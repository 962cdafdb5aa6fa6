package jv.project;

/**
 * Interface of a light source of a display.
 */
public interface PvLightIf {
	/** Get name of light. */
	public String getName();
}
