package jv.loader;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.BitSet;

import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;

/**
 * This class is the abstract implementation of PgLoaderIf. Most loaders should
 * be derived from this class rather than from PgLoaderIf directly. <br>
 * <br>
 * A typical loader does - on the destination side - the following sequence:
 * create an instance of the loader, initialize the loaders parameters using the
 * get/set methods, and finally call one of the "read" methods. The result may
 * then be gotten by one of the "get" methods. <br>
 * <br>
 * On the producer side some producer calls one of the write methods. The
 * "written" results thereby can be gotten from the specified output stream.
 */

public class PgAbstractLoader implements PgLoaderIf
{
    /** flag to indicate that optimizations are enabled at the loader side. */
    protected boolean m_bIsEnabledOptimization = false;

    /** flag to indicate if current data is animation or single geometry. */
    protected boolean m_bIsAnimation = false;

    /** Array of all loaded geometries. */
    protected PgJvxSrc m_geomArr[];

    /** Array of all loaded animations. Each animation is an array of geometries */
    protected PgJvxSrc m_animArr[][];

    /** Array of all loaded specialized geometry objects. */
    protected PgGeometryIf m_specialArr[];

    /**
     * Optional bitset with options describing file-specific settings.
     */
    protected BitSet m_geometryOption;

    /**
     * Data object allowing to specify the desired display option when reading a
     * file.
     */
    protected PvDisplayOption m_displayOption;

    /**
     * Check if loader is enabling optimization of geometries.
     */
    public boolean isEnabledOptimization()
    {
        return m_bIsEnabledOptimization;
    }

    /**
     * Set optional bitset with options describing file-specific settings.
     */
    public void setGeometryOption(BitSet geometryOption)
    {
        // Stores the caller's BitSet itself, so later changes made through the caller's reference
        // are seen by this loader.
        m_geometryOption = geometryOption;
    }

    /**
     * Get desired display option for loaded geometries.
     */
    public PvDisplayOption getDisplayOption()
    {
        return m_displayOption;
    }

    /**
     * Set displayOption to be taken when reading a file. Values are defined in
     * class PvDisplayOption.
     */
    public void setDisplayOption(PvDisplayOption value)
    {
        m_displayOption = value;
    }

    /**
     * Check data Type.
     * 
     * @return true if the loaded data is an animation rather than a single
     *         geometry.
     */
    public boolean isAnimation()
    {
        return m_bIsAnimation;
    }

    /**
     * Tell loader that a geometry is about to be loaded which animates.
     * This flag usually is set before the geometry is read. If this flag is
     * not set then the loader assumes that only one (static) geometry is to
     * be read.
     */
    public void setAnimation(boolean bnewValue)
    {
        // The flag is only stored here. Any effect on reading comes from code that checks
        // isAnimation, so it must be set before read is called.
        m_bIsAnimation = bnewValue;
    }

    /**
     * Get last loaded animations when a file has been loaded.
     */
    public PgJvxSrc[][] getAnimations()
    {
        // Returns the internal array itself, not a copy. It stays null until something assigns
        // m_animArr.
        return m_animArr;
    }

    /**
     * Get last loaded geometries when a file has been loaded.
     */
    public PgJvxSrc[] getGeometries()
    {
        // Returns the internal array itself, not a copy. It is null before a load and after a
        // failed one.
        return m_geomArr;
    }

    /**
     * Get last loaded specialized geometries when a file has been loaded.
     */
    public PgGeometryIf[] getSpecializedGeometries()
    {
        // Returns the internal array itself, not a copy. It stays null until something assigns
        // m_specialArr.
        return m_specialArr;
    }

    /**
     * Control method for parsing a file and storing the resulting geometries.
     * 
     * @return true if geometries have been read.
     */
    public boolean load(BufferedReader reader)
    {
        // Whatever read returns replaces the stored geometries, including null after a failed
        // read. The base read returns m_geomArr unchanged, so unless a subclass overrides read,
        // this reports true only if geometries were already held.
        m_geomArr = read(reader);
        if(m_geomArr != null)
            return true;
        else
            return false;
    }

    /**
     * Import geometry from ASCII file. Use this method to load an array of
     * geometries.
     */
    public PgJvxSrc[] read(BufferedReader reader)
    {
        // To be implemented in actual loader.
        return m_geomArr;
    }

    /**
     * Import geometry from binary file. Use this method to load an array of
     * geometries.
     */
    public PgJvxSrc[] read(DataInputStream reader)
    {
        // To be implemented in actual loader.
        PsDebug.error("method not implemented yet.");
        // Loaders with binary input override this. Callers must treat null as failure.
        return null;
    }

    /**
     * Export geometries to ASCII stream.
     */
    public boolean write(Writer writer, PgJvxSrc geomArr[])
        throws IOException
    {
        // To be implemented in actual loader.
        if(geomArr == null || geomArr.length == 0 || geomArr[0] == null)
        {
            // Empty input is rejected first, so callers get the missing-geometry warning rather
            // than the not-implemented error.
            PsDebug.warning("missing geometry");
            return false;
        }
        PsDebug.error("method not implemented yet.");
        return false;
    }

    /**
     * Export geometries to binary stream.
     */
    public boolean write(DataOutputStream writer, PgJvxSrc geomArr[])
        throws IOException
    {
        // To be implemented in actual loader.
        if(geomArr == null || geomArr.length == 0 || geomArr[0] == null)
        {
            // Same order as the ASCII variant: empty input is reported before the not-implemented
            // error.
            PsDebug.warning("missing geometry");
            return false;
        }
        PsDebug.error("method not implemented yet.");
        return false;
    }

}
