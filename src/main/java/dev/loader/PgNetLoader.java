package dev.loader;

import java.io.BufferedReader;

import jv.loader.PgAbstractLoader;
import jv.loader.PsXmlLoader;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.rsrc.PsXmlSrc;

/**
 * PgNetLoader: input of Net files in XML format.
 * The stream is parsed as XML, but no geometries are extracted yet.
 */
public class PgNetLoader extends PgAbstractLoader {

	/** 
	 * Read geometry from an input reader.
	 */
	public PgJvxSrc[] read(BufferedReader in) {
		if(in == null) {
			PsDebug.warning("missing buffered reader");
			return null;
		}
		// Parse the XML stream.
		PsXmlSrc src = PsXmlLoader.read(in);
		if(src == null) {
			PsDebug.warning("failed to parse XML stream");
			return null;
		}
		PgJvxSrc[] geom = null;
		return geom;
	}
}
