package vgp.volume.mc;

/**
 * Marching cubes extracting an isosurface of a scalar field on a regular 3-dimensional grid.
 * The algorithm is the one of cyreRia.PnMarchingCubes, which this class makes available
 * in the package vgp.volume.mc.
 * @see cyreRia.PnMarchingCubes
 */
public class PnMarchingCubes extends cyreRia.PnMarchingCubes {
}
