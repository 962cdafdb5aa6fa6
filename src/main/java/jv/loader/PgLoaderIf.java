package jv.loader;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.BitSet;

import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;

/**
 * Interface of geometry loaders which read and write a file format. PgLoader chooses
 * the loader class by the file extension, e.g. PgObjLoader for '.obj'.
 * PgAbstractLoader is the default implementation.
 */
public interface PgLoaderIf {
	/** Check if loader is enabling optimization of geometries. */
	boolean isEnabledOptimization();

	/** Set optional bitset with options describing file-specific settings. */
	void setGeometryOption(BitSet geometryOption);

	/** Get desired display option for loaded geometries. */
	PvDisplayOption getDisplayOption();

	/** Set display option to be taken when reading or writing a file. */
	void setDisplayOption(PvDisplayOption value);

	/** Check whether the loaded data is an animation rather than a single geometry. */
	boolean isAnimation();

	/** Tell loader that a geometry is about to be loaded which animates. */
	void setAnimation(boolean flag);

	/** Get last loaded animations. */
	PgJvxSrc[][] getAnimations();

	/** Get last loaded geometries. */
	PgJvxSrc[] getGeometries();

	/** Get last loaded specialized geometries, null if loader creates plain geometries. */
	PgGeometryIf[] getSpecializedGeometries();

	/**
	 * Parse a file and store the resulting geometries.
	 * @return true if geometries have been read.
	 */
	boolean load(BufferedReader reader);

	/** Import geometries from ASCII stream. */
	PgJvxSrc[] read(BufferedReader reader);

	/** Import geometries from binary stream. */
	PgJvxSrc[] read(DataInputStream reader);

	/** Export geometries to ASCII stream. */
	boolean write(Writer writer, PgJvxSrc[] geomArr) throws IOException;

	/** Export geometries to binary stream. */
	boolean write(DataOutputStream writer, PgJvxSrc[] geomArr) throws IOException;
}
