package jv.object;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import jv.number.PuString;

/**
 * This class provides some useful functions, such as creating class instances
 * with the help of java reflection mechanism, file support like filename parsing 
 * (path, bare name, extension, full name), zip support etc. The reader build in this class also supports
 * reading from zip files.
 */

public final class PsUtil
{
    /**
     * Setup a new instance of the class whose name is the name of the given class
     * followed by the given suffix. If no such class exists, the superclasses are tried.
     */
    public static Object newInstance(Class objectClass, String className) 
    {
        if (objectClass == null || className == null)
        {   PsDebug.warning("missing argument");
            return null;
        }
        Class baseClass;
        Class SuperClass;
        String name = null;
        Object object = null;
        
        baseClass = objectClass;
        try {
            // Each class in the chain is tried with its fully qualified name and the suffix
            // appended, most derived first. For example a.b.Foo with "Ctrl" tries "a.b.FooCtrl",
            // then the same for Foo's superclass. The first class that can be instantiated wins.
            do
            {   name = new StringBuffer(String.valueOf(baseClass.getName())).append(className)
                    .toString();
                
                // newInstance(String) reports a failed attempt, and the walk goes on.
                object = newInstance(name);
                if(object != null)
                {   return object;
                }
                
                // The walk stops before Object, so a name built from java.lang.Object is never
                // tried. For an interface getSuperclass returns null, so only the interface's own
                // name is tried.
                SuperClass = baseClass.getSuperclass();
                if(SuperClass == null)
                {   return null;
                }
                else if(SuperClass == Object.class)
                {   return null;
                }
                baseClass = SuperClass;
            }
            while(true);
        }
        catch (SecurityException exception)
        {   
        	PsDebug.warning(new StringBuffer("failed with security exception, className = ")
                .append(name).append(
                    "\n\t SecurityExceptionEx = ")
                .append(exception.toString())
                .append(", Message = ")
                .append(exception.getMessage())
                .toString());
        }
        // This is reached only after a SecurityException.
        return null;
    }

    /**
     * Setup a new instance of the given class.
     */
    public static Object newInstance(String className)
    {   Class objectClass = null;
        
        if(className == null)
        {   PsDebug.warning("missing argument");
            return null;
        }

        // Class.forName loads and initializes the class, so its static initializers run here.
        // Errors are not caught in this block and reach the caller.
        try
        {   objectClass = Class.forName(className);            
        }
        catch(java.lang.ClassNotFoundException e)
        {   PsDebug.notify(new StringBuffer("Class not found: ")
                .append(className)
                .append("\n\tException = ")
                .append(e.toString())
                .append(", Message = ")
                .append(e.getMessage())
                .toString());
            return null;
        }
        catch(java.lang.SecurityException e)
        {   PsDebug.warning(new StringBuffer("failed with security exception, className = ")
                .append(className)
                .append("\n\tSecurityException = ")
                .append(e.toString())
                .append(", Message = ")
                .append(e.getMessage())
                .toString());
            return null;
        }
        catch(Exception e)
        {   PsDebug.warning(new StringBuffer("failed with exception, className = ")
                .append(className)
                .append("\n\tException = ")
                .append(e.toString())
                .append(", Message = ")
                .append(e.getMessage())
                .toString());
            return null;
        }

        // Class.newInstance needs an accessible no-argument constructor. A checked exception
        // thrown by that constructor passes through undeclared and lands in the final catch of
        // Exception. Errors other than NoSuchMethodError reach the caller.
        try
        {   Object object = objectClass.newInstance();
            // success
            return object;
            
        }
        catch(java.lang.NoSuchMethodError e)
        {   PsDebug.error(new StringBuffer("failed to create instance, className = ")
                .append(className)
                .append("\n\tNoSuchMethodError = ")
                .append(e.toString())
                .append(", Message = ")
                .append(e.getMessage())
                .toString());
            return null;
        }
        catch(InstantiationException e)
        {   PsDebug.warning(new StringBuffer("failed to create instance, className = ")
                .append(className)
                .append("\n\tInstantiationException = ")
                .append(e.toString())
                .append(", Message = ")
                .append(e.getMessage())
                .toString());
            return null;
        }
        catch(IllegalAccessException e)
        {   PsDebug.warning(new StringBuffer("failed with access exception, className = ")
                .append(className)
                .append("\n\tIllegalAccessException = ")
                .append(e.toString())
                .append(", Message = ")
                .append(e.getMessage())
                .toString());
            return null;
        }
        catch(SecurityException e)
        {   PsDebug.warning(new StringBuffer("failed with security exception, className = ")
                .append(className)
                .append("\n\tSecurityException = ")
                .append(e.toString())
                .append(", Message = ")
                .append(e.getMessage())
                .toString());
            return null;
        }
        catch(Exception e)
        {   PsDebug.warning(new StringBuffer("failed with exception, className = ")
                .append(className)
                .append("\n\tException = ")
                .append(e.toString())
                .append(", Message = ")
                .append(e.getMessage())
                .toString());
            return null;
        }
    }
    
    /**
     * open a file and returns a BuffereReader as reader, uses a file name or a URL
     */
    public static BufferedReader open(String fileName) 
    {
        BufferedReader bufReader;

        if(fileName == null)
        {   PsDebug.warning("missing filename");
            return null;
        }
        PsDebug.notify(new StringBuffer("file ").append(fileName).toString());
        
        // The prefix test is case sensitive, so "HTTP:..." is opened as a local file.
        // isAbsolutePath lowercases before the same test.
        if(fileName.startsWith("http:") || fileName.startsWith("https:") 
          || fileName.startsWith("ftp:") || fileName.startsWith("file:"))
        {   bufReader = openURL(fileName);
        }
        else
        {   bufReader = openFile(fileName);
        }
        // If filename, try with codebase
        if(bufReader == null) 
        {   if(!PsConfig.isApplication())
            {   PsDebug.warning("relative url encountered, try with codebase.");
                // Any failed first attempt is retried against a base, an absolute name or URL
                // included. Applets prepend the code base and open the result as a URL. The two
                // strings are joined directly with no separator added.
                bufReader = openURL(new StringBuffer(String.valueOf(PsConfig.getCodeBase()))
                    .append(fileName).toString());
            }
            else
            {   String baseDir;
                // Try with instance base.
                baseDir = PsConfig.getInstBase(); 
                // Applications prefer the instance base and use the code base only when that is
                // empty. The base is joined to fileName directly and opened as a file, not as a
                // URL.
                if(PuString.isEmpty(baseDir))
                {   // Get the application code base and try to load frm there.
                    baseDir = PsConfig.getCodeBase();
                }
                // Try it.
                bufReader = openFile(new StringBuffer(String.valueOf(baseDir))
                    .append(fileName).toString());
            }
        }
        if(bufReader == null) 
        {   PsDebug.warning(new StringBuffer("failed to open file = ")
                .append(fileName).toString());
            return null;
        }

        // Status feedback.
        PsDebug.showStatus(new StringBuffer("file found = ").append(fileName).toString());
        // Wait for the reader to be loaded.
        int MAX_COUNT = 100;
        // Readiness is polled up to MAX_COUNT times at 100 ms, so a slow source can block the
        // caller for about ten seconds. An empty plain file never reports ready, so it ends in
        // null after the full wait.
        int cnt = 0;
        try
        {   while (cnt<MAX_COUNT && !bufReader.ready())
            {   Thread.sleep(100);
                cnt ++;
            }
            if(bufReader.ready())
                return bufReader;
            else
            {   PsDebug.warning("input reader not ready after "+MAX_COUNT+" tries");
                closeQuietly(bufReader);
                return null;
            }
        }
        catch (Exception ex )
        {   PsDebug.warning(new StringBuffer("exception = ").append(ex.toString()).toString());
            PsDebug.message("failed reading from reader.", false); 
            closeQuietly(bufReader);
        }
        return null;
    }

    /**
     * Close a stream or reader and ignore a failure on close.
     */
    private static void closeQuietly(Closeable c)
    {   try
        {   c.close();
        }
        catch (IOException e) {}
    }


    /**
     * opens a file and returns a BufferedReader object as reader
     * it can openFile ordinary text files, gzipped textfiles (*.gz) and zipped files (only 1 entry !).
     */
    public static BufferedReader openFile(String aFileName) 
    {
        if(aFileName == null)
        {   PsDebug.warning("missing filename");
            return null;
        }
        PsDebug.notify(new StringBuffer("opening file = ")
            .append(aFileName).append(" .......").toString());
        try 
        {   File file = new File(aFileName.replace('\\', File.separatorChar)); // names written with Windows separators
            InputStream is = new FileInputStream(file); 
            // The suffix test is case sensitive, so ".GZ" or ".ZIP" files are read as raw bytes.
            // The GZIPInputStream constructor reads the header, so a file named .gz that is not
            // gzip fails here with an IOException and null is returned.
            if(aFileName.endsWith(".gz"))
            {   try { is = new GZIPInputStream(is); }
                catch (IOException e) { closeQuietly(is); throw e; }
            }
            else if(aFileName.endsWith(".zip"))
            {   ZipInputStream zis = new ZipInputStream(is);
                // This positions the stream on the first entry, and later entries are never read.
                // For an archive without entries getNextEntry returns null and the reader reports
                // end of stream at once.
                zis.getNextEntry();       // only continue with first entry
                is = zis;
            }
            // InputStreamReader decodes with the platform default charset.
            BufferedReader d = new BufferedReader(new InputStreamReader(is));
            PsDebug.notify("... succeeded");
            return d;    
        }
        catch (FileNotFoundException e1) 
        {   PsDebug.warning(new StringBuffer("file ").append(aFileName)
                .append(" not found, FileNotFoundException")
                .append("\n\texception.getMessage() = ").append(e1.getMessage())
                .append("\n\texception.toString()   = ").append(e1.toString())
                .toString());
            PsDebug.error("... failed, file = ", aFileName); 
        }
        catch (IOException e1) 
        {   PsDebug.warning(new StringBuffer("file ").append(aFileName)
                .append(" not found, FileNotFoundException")
                .append("\n\texception.getMessage() = ").append(e1.getMessage())
                .append("\n\texception.toString()   = ").append(e1.toString())
                .toString());
            PsDebug.error("... failed, file = ", aFileName); 
        }
        catch (SecurityException e1) 
        {   PsDebug.warning(new StringBuffer("file ").append(aFileName)
                .append(" not found, SecurityException")
                .append("exception.getMessage() = ").append(e1.getMessage())
                .append("\n\texception.toString()   = ").append(e1.toString())
                .toString());
            PsDebug.error("... failed, file = ", aFileName); 
        }
        return null;
    }
    
    /**
     * opens an URL and returns a BufferedReader object as reader.
     */
    public static BufferedReader openURL(String aURL) 
    {
        if(aURL == null)
        {   PsDebug.warning("missing url");
            return null;
        }
        PsDebug.notify(new StringBuffer("opening file = ")
            .append(aURL).append(" .......").toString());
        try 
        {   URL url = new URL(aURL);
            InputStream is = url.openStream();
            // The suffix is tested on the whole URL string, so a query after the name, as in
            // ".gz?x=1", turns decompression off.
            if(aURL.endsWith(".gz"))
            {   try { is = new GZIPInputStream(is); }
                catch (IOException e) { closeQuietly(is); throw e; }
            }
            else if(aURL.endsWith(".zip"))
            {   ZipInputStream zis = new ZipInputStream(is);
                zis.getNextEntry();       // only continue with first entry
                is = zis;
            }
            BufferedReader d = new BufferedReader(new InputStreamReader(is));
            return d;
        }
        catch (MalformedURLException e1) 
        {   PsDebug.warning(new StringBuffer("file ").append(aURL)
                .append(" not found, MalformedURLFoundException")
                .append("\n\texception.getMessage() = ").append(e1.getMessage())
                .append("\n\texception.toString()   = ").append(e1.toString())
                .toString());
            PsDebug.error("... failed, URL = ", aURL); 
        }
        catch (IOException e1) 
        {   PsDebug.warning(new StringBuffer("file ").append(aURL)
                .append(" not found, IOException")
                .append("\n\texception.getMessage() = ").append(e1.getMessage())
                .append("\n\texception.toString()   = ").append(e1.toString())
                .toString());
            PsDebug.error("... failed, URL = ", aURL); 
        }
        catch (SecurityException e1) 
        {   PsDebug.warning(new StringBuffer("file ").append(aURL)
                .append(" not found, SecurityException")
                .append("\n\texception.getMessage() = ").append(e1.getMessage())
                .append("\n\texception.toString()   = ").append(e1.toString())
                .toString());
            PsDebug.error("... failed, URL = ", aURL); 
        }
        return null;
    }


    /**
     * open a file and returns a DataInputStream as reader, uses a file name or a URL
     */
    public static DataInputStream open_as_DataInputStream(String fileName) 
    {
        DataInputStream is;

        if(fileName == null)
        {   PsDebug.warning("missing filename");
            return null;
        }
        PsDebug.notify(new StringBuffer("file ").append(fileName).toString());
        
        // Unlike open, an application gets no retry against the instance or code base. The stream
        // is also returned without waiting for readiness.
        if(fileName.startsWith("http:") || fileName.startsWith("https:")
          || fileName.startsWith("ftp:") || fileName.startsWith("file:"))
        {   is = openURL_as_DataInputStream(fileName);
        }
        else
        {   is = openFile_as_DataInputStream(fileName);
        }
        // If filename, try with codebase
        if(is == null && !PsConfig.isApplication()) 
        {   PsDebug.warning("relative url encountered, try with codebase.");
            is = openURL_as_DataInputStream(new StringBuffer(String.valueOf(PsConfig.getCodeBase()))
                .append(fileName).toString());
        }
        if(is == null) 
        {   PsDebug.warning(new StringBuffer("failed to open file = ")
                .append(fileName).toString());
            return null;
        }

        return is;
    }


    /**
     * opens a file and returns a DataInputStream object
     * it can openFile ordinary text files, gzipped textfiles (*.gz) and zipped files (only 1 entry !).
     */
    public static DataInputStream openFile_as_DataInputStream(String aFileName) 
    {
        if(aFileName == null)
        {   PsDebug.warning("missing filename");
            return null;
        }
        PsDebug.notify(new StringBuffer("opening file = ")
            .append(aFileName).append(" .......").toString());
        try 
        {   File file = new File(aFileName.replace('\\', File.separatorChar)); // names written with Windows separators
            InputStream is = new FileInputStream(file); 
            if(aFileName.endsWith(".gz"))
            {   try { is = new GZIPInputStream(is); }
                catch (IOException e) { closeQuietly(is); throw e; }
            }
            else if(aFileName.endsWith(".zip"))
            {   ZipInputStream zis = new ZipInputStream(is);
                zis.getNextEntry();       // only continue with first entry
                is = zis;
            }
            DataInputStream dis = new DataInputStream(is);
            PsDebug.notify("... succeeded");
            return dis;    
        }
        catch (FileNotFoundException e1) 
        {   PsDebug.warning(new StringBuffer("file ").append(aFileName)
                .append(" not found, FileNotFoundException")
                .append("\n\texception.getMessage() = ").append(e1.getMessage())
                .append("\n\texception.toString()   = ").append(e1.toString())
                .toString());
            PsDebug.error("... failed, file = ", aFileName); 
        }
        catch (IOException e1) 
        {   PsDebug.warning(new StringBuffer("file ").append(aFileName)
                .append(" not found, FileNotFoundException")
                .append("\n\texception.getMessage() = ").append(e1.getMessage())
                .append("\n\texception.toString()   = ").append(e1.toString())
                .toString());
            PsDebug.error("... failed, file = ", aFileName); 
        }
        catch (SecurityException e1) 
        {   PsDebug.warning(new StringBuffer("file ").append(aFileName)
                .append(" not found, SecurityException")
                .append("exception.getMessage() = ").append(e1.getMessage())
                .append("\n\texception.toString()   = ").append(e1.toString())
                .toString());
            PsDebug.error("... failed, file = ", aFileName); 
        }
        return null;
    }

    /**
     * opens an URL and returns a DataInputStream object
     */
    public static DataInputStream openURL_as_DataInputStream(String aURL) 
    {
        if(aURL == null)
        {   PsDebug.warning("missing url");
            return null;
        }
        PsDebug.notify(new StringBuffer("opening file = ")
            .append(aURL).append(" .......").toString());
        try 
        {   URL url = new URL(aURL);
            InputStream is = url.openStream();
            if(aURL.endsWith(".gz"))
                is = new GZIPInputStream(is);
            else if(aURL.endsWith(".zip"))
            {   ZipInputStream zis = new ZipInputStream(is);
                zis.getNextEntry();       // only continue with first entry
                is = zis;
            }
            DataInputStream dis = new DataInputStream(is);
            return dis;
         }
        catch (MalformedURLException e1) 
        {   PsDebug.warning(new StringBuffer("file ").append(aURL)
                .append(" not found, MalformedURLFoundException")
                .append("\n\texception.getMessage() = ").append(e1.getMessage())
                .append("\n\texception.toString()   = ").append(e1.toString())
                .toString());
            PsDebug.error("... failed, URL = ", aURL); 
        }
        catch (IOException e1) 
        {   PsDebug.warning(new StringBuffer("file ").append(aURL)
                .append(" not found, IOException")
                .append("\n\texception.getMessage() = ").append(e1.getMessage())
                .append("\n\texception.toString()   = ").append(e1.toString())
                .toString());
            PsDebug.error("... failed, URL = ", aURL); 
        }
        catch (SecurityException e1) 
        {   PsDebug.warning(new StringBuffer("file ").append(aURL)
                .append(" not found, SecurityException")
                .append("\n\texception.getMessage() = ").append(e1.getMessage())
                .append("\n\texception.toString()   = ").append(e1.toString())
                .toString());
            PsDebug.error("... failed, URL = ", aURL); 
        }
        return null;
    }


    /**
     * Open file for writing.
     */
    public static PrintWriter writeFile(String aFileName) 
    {
        PrintWriter pw;
        BufferedWriter bw;
        Writer writer;
        
        if(aFileName == null)
        {   PsDebug.warning("missing filename");
            return null;
        }
        PsDebug.notify(new StringBuffer("opening file = ")
            .append(aFileName).append(" .......").toString());
        
        try 
        {   writer = null;
            // The suffix test is case sensitive, as in openFile. FileOutputStream and FileWriter
            // both replace an existing file.
            if(aFileName.endsWith(".gz"))
            {   FileOutputStream fos = new FileOutputStream(aFileName);
                GZIPOutputStream gos = new GZIPOutputStream(fos);            
                writer = new OutputStreamWriter(gos);
            }
            else if(aFileName.endsWith(".zip"))
            {   FileOutputStream fos = new FileOutputStream(aFileName);
                ZipOutputStream zos = new ZipOutputStream(fos);
                zos.setMethod(ZipEntry.DEFLATED); 
                // The single entry is named after the file name without ".zip", so
                // "out/mesh.obj.zip" holds the entry "mesh.obj".
                String geomFile = getFileName(aFileName);
                geomFile = geomFile.substring(0, geomFile.lastIndexOf("."));
                ZipEntry entry = new ZipEntry(geomFile);
                zos.putNextEntry(entry);
                writer = new OutputStreamWriter(zos);
            }
            else
            {   writer = new FileWriter(aFileName);
            }
            bw = new BufferedWriter(writer);
            // The caller must close the returned writer. Closing it flushes the buffer and, for
            // .gz and .zip, writes the compressed trailer and the archive directory; without that
            // the file is incomplete.
            pw = new PrintWriter(bw);
            PsDebug.notify("... succeeded");
            return pw;    
        }
        catch (IOException e1) 
        {   PsDebug.warning(new StringBuffer("file ").append(aFileName)
                .append(" not found, IOException")
                .append("\n\texception.getMessage() = ").append(e1.getMessage())
                .append("\n\texception.toString()   = ").append(e1.toString())
                .toString());
            PsDebug.error("... failed, file = ", aFileName); 
        }
        catch (SecurityException e1) 
        {   PsDebug.warning(new StringBuffer("exception.getMessage() = ").append(e1.getMessage())
                .append("\n\texception.toString()   = ").append(e1.toString())
                .toString());
            PsDebug.error("... failed, file = ", aFileName); 
        }
        return null;
    }

    /**
     * Get the File name from a full file name, i.e. strip of the path.
     */
    public static String getFileName(String fullFileName)
    {
        if(fullFileName == null)
        {   PsDebug.warning("missing filename");
            return null;
        }
        // Check for windows name.
        if(fullFileName.indexOf('\\') > -1)
        {   fullFileName = fullFileName.substring(fullFileName.lastIndexOf('\\')+1,
                fullFileName.length());
        // Check for unix style filename.
        }
        // This runs after the backslash step, so both separators count on every platform. For
        // example "C:\\data/mesh.obj" gives "mesh.obj".
        if(fullFileName.indexOf('/') > -1)
        {   fullFileName = fullFileName.substring(fullFileName.lastIndexOf('/')+1,
                fullFileName.length());
        }
        return fullFileName;
    }

    /**
     * Get the File name without path and without extension from a full file name.
     */
    public static String getFileBaseName(String fullFileName)
    {
        if(fullFileName == null)
        {   PsDebug.warning("missing filename");
            return null;
        }
        String baseFileName = getFileName(fullFileName);
        if(baseFileName == null) 
        {   return null;
        }

        int lastInd = baseFileName.lastIndexOf('.');
        if(lastInd < 0)
            return baseFileName;
        // Strip of compression extension.
        if(lastInd >= 0 && 
          (baseFileName.endsWith(".zip") || baseFileName.endsWith(".gz")))
        {   baseFileName = baseFileName.substring(0, lastInd);
            lastInd = baseFileName.lastIndexOf('.');
        }
        // Check if the last dot separates a number.
        if(lastInd >= 0)
        {   String ext = baseFileName.substring(lastInd+1,baseFileName.length());
            // The test passes only when some digit occurs in the extension, and then
            // Integer.parseInt decides. A numeric extension stays part of the
            // base name. For example "dir/mesh.12.zip" gives "mesh.12" and "dir/mesh.obj.gz" gives
            // "mesh", and "mesh.7" gives "mesh.7".
            if(ext.indexOf("0") > -1 || ext.indexOf("1") > -1 || ext.indexOf("2") > -1
                || ext.indexOf("3") > -1 || ext.indexOf("4") > -1 || ext.indexOf("5") > -1
                || ext.indexOf("6") > -1 || ext.indexOf("7") > -1 || ext.indexOf("8") > -1
                || ext.indexOf("9") > -1)
            {   try 
                {   Integer.parseInt(ext);
                    return baseFileName;
                }
                catch (NumberFormatException ex) {}
            }
        }
        if(lastInd >= 0)
            baseFileName = baseFileName.substring(0,lastInd);
        return baseFileName;
    }

    /**
     * Get the File extension from a full file name, i.e. the extension after the 
     * '.' followed by a possible compression suffix.
     */
    public static String getFileExtension(String fullFileName)
    {
        if(fullFileName == null)
        {   PsDebug.warning("missing filename");
            return null;
        }
        String fileName= getFileName(fullFileName);
        int lastInd = fileName.lastIndexOf('.');
        String comp = "";
        if(lastInd < 0)
            return "";
        else if(lastInd >= 0)
        {   if(fileName.endsWith(".zip"))
            {   fileName = fileName.substring(0,lastInd);
                lastInd = fileName.lastIndexOf('.');
                comp = ".zip";
            }
            else if(fileName.endsWith(".gz"))
            {   fileName = fileName.substring(0,lastInd);
                lastInd = fileName.lastIndexOf('.');
                comp = ".gz";
            }
        }
        // Check if the last dot separates a number.
        String ext = "";
        if(lastInd >= 0)
        {   ext = fileName.substring(lastInd+1,fileName.length());
            // Same numeric test as in getFileBaseName. A numeric extension counts as part of the
            // name, so only the compression suffix is returned. For example "mesh.12.gz" gives
            // ".gz", "mesh.obj.gz" gives "obj.gz", "mesh.gz" gives ".gz" and "mesh" gives "".
            if(ext.indexOf("0") > -1 || ext.indexOf("1") > -1 || ext.indexOf("2") > -1
                || ext.indexOf("3") > -1 || ext.indexOf("4") > -1 || ext.indexOf("5") > -1
                || ext.indexOf("6") > -1 || ext.indexOf("7") > -1 || ext.indexOf("8") > -1
                || ext.indexOf("9") > -1)
            {   try 
                {   Integer.parseInt(ext);
                    return comp;
                }
                catch (NumberFormatException ex) {}
            }
            
        }
        // The extension carries no leading dot but the compression suffix does, so "obj" and
        // ".zip" give "obj.zip".
        return new StringBuffer(String.valueOf(ext)).append(comp).toString();
    }
    
    /**
     * Get the File path from a full file name, i.e. purge file name.
     */
    public static String getFilePath(String fullFileName)
    {
        if(fullFileName == null)
        {   PsDebug.warning("missing filename");
            return null;
        }
        String path = "";
        // The separator that occurs last is used, and the result keeps it. For example
        // "a\\b/c.obj" gives "a\\b/", and a name without a separator gives "".
        int lastInd = Math.max(fullFileName.lastIndexOf('\\'),fullFileName.lastIndexOf('/'));
        if(lastInd > -1)
            path = fullFileName.substring(0,lastInd+1);
        return path;
    }

    /**
     * Get the File path and the filename without extension and without compression extension 
     * from a full file name, i.e. strip off any extension from the full file name.
     */
    public static String getFilePathAndBaseName(String fullFileName)
    {
        if(fullFileName == null)
        {   PsDebug.warning("missing filename");
            return null;
        }
        // The dot may lie in a directory name; the result is then still built from path and base
        // name below. A name without any dot is returned unchanged.
        int lastInd = fullFileName.lastIndexOf('.');
        if(lastInd < 0)
            return fullFileName;
        else
        {   String fileName; 
            String pathName = getFilePath(fullFileName);
            String baseName = getFileBaseName(fullFileName);
            // With no directory part only the base name is returned, so "mesh.obj.gz" gives
            // "mesh".
            if(pathName == null || pathName.length() == 0)
                return baseName;
            else if(baseName == null || baseName.length() == 0)
                return fullFileName;
            fileName = new StringBuffer(String.valueOf(pathName))
                .append(baseName).toString();
            return fileName;
        }
    }
    
    /**
     * Correct directory name to systems directory support, i.e. correct the use of 
     * '/' or '\\' as directory separators and finally add a tailing separator at the 
     * end of the directory name if this is not yet given.
     * @param dir name of the directory to check
     * @param bDir Does the name represent a directory and not a full file name? i.e.
     *      How much of it is a directory? if false do not check if tailing separator is there.
     * @return string with the corrected file separators
     */
    public static String assureFileSeparator(String dir, boolean bDir)
    {
        // Only the separator foreign to the platform is replaced. On a '/' platform "a\\b" becomes
        // "a/b", and with bDir "a/b/". An empty string is returned unchanged even with bDir.
        if(dir == null)
            return null;
        // Get separator valid for the platform.
        char sep = PsConfig.getFileSeparator();
        // Check for windows name.
        if(sep=='/' && dir.indexOf('\\') > -1)
            // MS Windows separator = "\"
            dir = dir.replace('\\', sep);
        // Check for unix style filename.
        else if(sep=='\\' && dir.indexOf('/') > -1)
            // MS Windows separator = "\"
            dir = dir.replace('/', sep);
        // Add separator at end if it does not exist already.
        if(bDir && dir.length() > 0 && sep != dir.charAt(dir.length() - 1))
            dir =  new StringBuffer(String.valueOf(dir))
                .append(String.valueOf(sep)).toString();
        return dir;
    }

    /**
     * Check out if string denotes an absolute path with respect to 
     *  URL codebase or system directory.
     * Note there is no proof for a correct syntax. In case of 
     *  applications the following is checked:
     *  - contains a colon ':' (drive declaration, PC)
     *  - first character is file separtaor (directory under *nix)
     * In case of applets the following is checked:
     *  - prefix is "http:" or "https:" or "ftp:" or "file:"
     * In any other case the path is treated as relative.
     * @param dir name of the directory to check
     * @return true if the string denotes an absolute path.
     */
    public static boolean isAbsolutePath(String dir)
    {
        if(dir == null)
            return false;
        if(PsConfig.isApplication() )
        {   if((dir.length() > 0 && dir.charAt(0) == PsConfig.getFileSeparator())
                || dir.indexOf(':') > -1)
                return true;
        }
        else
        {   // For applets check for proper URL syntax.
            // Lowercasing makes this prefix test case insensitive, unlike the one in open.
            dir = dir.toLowerCase();
            if(dir.startsWith("http:") || dir.startsWith("https:")
              || dir.startsWith("ftp:") || dir.startsWith("file:"))
                return true;
        }
        return false;
    }


    /**
     * Get the name of the class of the given Object, but without the name of its 
     *  packages.
     */
    public static String getSimpleClassName(Object obj)
    {
        // obj must not be null. The name is cut after the last dot, so a nested class keeps its
        // outer name: "a.b.Outer$Inner" gives "Outer$Inner".
        String s = obj.getClass().getName();
        s = s.substring(s.lastIndexOf(".")+1);
        return s;
    }

    /**
     * Get the name of the class of the given object.
     */
    public String getClassName(Object obj)
    {
        String s = obj.getClass().getName();
        return s;
    }


// Bit operations.
//----------------


    /**
     * Check if a set of bits is given in the flag.
     * @param flags available flags.
     * @param bits bit pattern to be checked.
     * @return true if all the bits are there.
     */
    public static boolean hasAllBits(int flags, int bits)
    {   if((flags & bits) == bits)
            return true;
        else
            return false;
    }

    /**
     * With bits equal to 0 this returns false, while hasAllBits returns true for it.
     */
    public static boolean hasSomeBits(int flags, int bits)
    {   if((flags & bits) != 0)
            return true;
        else
            return false;
    }




    /**
     * Check if a set of bits is given in the flag.
     * @param flags available flags.
     * @param bits bit pattern to be checked.
     * @return true if all the bits are there.
     */
    public static boolean hasBits(int flags, int bits)
    {   if((flags & bits) == bits)
            return true;
        else
            return false;
    }

    /**
     * Set a set of bits in the flag.
     * @param flags flags to be modified.
     * @param bits of bit pattern to be set.
     * @return the new value of the flag.
     */
    public static int setBits(int flags, int bits)
    {   flags |= bits;
        // For example flags 0b1000 with bits 0b0011 gives 0b1011.
        return flags;
    }

    /**
     * Clear a set of bits in the flag.
     * @param flags flags to be modified.
     * @param bits of bit pattern to be removed.
     * @return the new value of the flag.
     */
    public static int clearBits(int flags, int bits)
    {   flags &= ~bits;
        // For example flags 0b1011 with bits 0b0011 gives 0b1000. Bits that are not set in flags
        // stay unaffected.
        return flags;
    }
}
