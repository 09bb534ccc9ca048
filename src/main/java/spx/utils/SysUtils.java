package spx.utils;

import java.awt.Canvas;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

/**
 *  Miscellaneous functions for accessing the operating system at a low level.
 */
public class SysUtils
{
    // Used in loadLibrary() to specify which type(s) of library should be extracted from the jar
    public final static int LINUX_32_BIT = 1;
    public final static int LINUX_64_BIT = 2;
    public final static int WINDOWS_32_BIT = 4;
    public final static int WINDOWS_64_BIT = 8;

    // Name of the JNI library that must be loaded
    private static final String JNI_PACKAGE1 = "/spx/jni/";
    private static final String JNI_PACKAGE2 = "/SPx/jni/";
    private static final String JNI_LIB_NAME = "spx_utils_SysUtils";
    private static final String JNI_TMP_DIR = System.getProperty("java.io.tmpdir") + "/Cambridge_Pixel/SPxLibJava/";

    // Load the JNI library that contains the native functionality
    static
    {
        // Runs on first use of the class, so the natives are bound before any call. All four
        // platform builds are requested because the right one is found by trying each in turn. An
        // UnsatisfiedLinkError thrown here leaves the class unusable.
        loadLibrary(JNI_LIB_NAME,
                    LINUX_32_BIT | LINUX_64_BIT | WINDOWS_32_BIT | WINDOWS_64_BIT);
    }

    /** Returns true when running on Windows */
    public native static boolean isWindows();

    /** Returns true when running on Linux */
    public native static boolean isLinux();

    /** Returns true when running 32-bit Java */
    public static boolean is32Bit()
    {
        String arch = System.getProperty("os.arch");
        if (arch == null)
        {
            arch = "";
        }

        // Only these exact names count. A null property is treated as empty so equals cannot
        // throw. Both is32Bit and is64Bit can return false on other architectures.
        return (arch.equals("x86")  ||
                arch.equals("i386") ||
                arch.equals("i486") ||
                arch.equals("i586") ||
                arch.equals("i686"));
    }

    /** Returns true when running 64-bit Java */
    public static boolean is64Bit()
    {
        String arch = System.getProperty("os.arch");
        if (arch == null)
        {
            arch = "";
        }

        return (arch.equals("amd64") ||
                arch.equals("x86_64") ||
                arch.equals("xmd64"));
    }

    /**
     * Returns the XWindow or Windows HWND associated with a Canvas.
     * Defined only when canvas.isDisplayable() returns true.
     * This will change value if the canvas is hidden and shown.
     */
    public native static long getCanvasWindowHandle(Canvas canvas);

    /**
     * Returns the XWindow or Windows HWND associated with a JFrame.
     * Defined only when frame.isDisplayable() returns true.
     * This will change value if the frame is hidden and shown.
     */
    public native static long getJFrameWindowHandle(JFrame frame);

    /**
     * Starts spxrdc, or spxrdc.exe on Windows, assuming it is in the user's PATH.
     * Waits up to 1 second for spxrdc to actually start.
     */
    public static void queryStartRDC() throws FileNotFoundException, IOException
    {
        String argv[] = new String[1];

        // The argument list holds a single null entry rather than being empty. The other overloads
        // that take no arguments pass the same form.
        argv[0] = null;

        queryStartRDC("spxrdc", argv, 1000);
    }

    /**
     * Starts an SPxServer (or other registered RDC from SPxServer's point
     * of view) on the local machine, assuming it can be found in the user's PATH.
     * Waits up to 1 second for it to actually start.
     * @param filename Name of the executable file of the SPxServer, with the .exe
     * suffix on Windows.
     */
    public static void queryStartRDC(String filename) throws FileNotFoundException, IOException
    {
        String argv[] = new String[1];

        argv[0] = null;

        queryStartRDC(filename, argv, 1000);
    }

    /**
     * Starts an SPxServer (or other registered RDC from SPxServer's point
     * of view) on the local machine, assuming it can be found in the user's PATH.
     * Waits up to 1 second for spxrdc to actually start.
     * @param filename Name of the executable file of the SPxServer, with the .exe
     * suffix on Windows.
     * @param argv Array of arguments to be passed to the executable
     */
    public static void queryStartRDC(String filename, String argv[]) throws FileNotFoundException, IOException
    {
        queryStartRDC(filename, argv, 1000);
    }

    /**
     * Starts an SPxServer (or other registered RDC from SPxServer's point
     * of view) on the local machine.  File location is found automatically from the user's
     * PATH environment variable.
     * @param filename Name of the executable file of the SPxServer, with the .exe
     * suffix on Windows.
     * @param argv Array of arguments to be passed to the executable
     * @param waitMSecs Maximum number of milliseconds to wait when verifying
     * that the SPxServer has actually started.
     */
    public static void queryStartRDC(String filename, String argv[], int waitMSecs)
                                                 throws FileNotFoundException, IOException
    {
        StartProcReturn         ret = queryStartRDCNative(filename, argv, waitMSecs);

        // Error 0 means success and ProcStarted is not consulted. Code 100 maps to
        // FileNotFoundException and 131 to IOException. Any other nonzero code becomes a generic
        // IOException.
        if(ret.Error != 0)
        {
            switch(ret.Error)
            {
                case 100: throw new FileNotFoundException(String.format("Failed to find file: %s", filename));
                case 131: throw new IOException(String.format("Failed to start process: %s", filename));
                default:  throw new IOException(String.format("Unknown error when starting process: %s", filename));
            }
        }
    }
    /**
     * Result filled in by the native calls. Error is 0 on success, and only then is ProcStarted
     * meaningful.
     */
    private static class StartProcReturn
    {
        public int      Error;
        public boolean  ProcStarted;
    };
    private native static StartProcReturn queryStartRDCNative(String filename, String argv[], int waitMSecs);

    /**
     * Same as queryStartProc(procName, null, {null}, 0);
     * 
     * @param procName  The command to be run, normally the name of an executable
     * @return If and only if true, the RDC was started by our process
     * @throws FileNotFoundException    A file was not found
     * @throws IOException              OS error when starting the process
     */
    public static boolean queryStartProc(String procName) throws FileNotFoundException, IOException
    {
        String argv[] = new String[1];

        argv[0] = null;

        return queryStartProc(procName, null, argv, 0);
    }

    /**
     * Same as queryStartProc(procName, envVarDir, {null}, 0);
     * 
     * @param procName  The command to be run, normally the name of an executable
     * @param envVarDir Environment path: null to use system value, or initialise to a specific value
     * @return If and only if true, the RDC was started by our process
     * @throws FileNotFoundException    A file was not found
     * @throws IOException              OS error when starting the process
     */
    public static boolean queryStartProc(String procName, String envVarDir) throws FileNotFoundException, IOException
    {
        String argv[] = new String[1];

        argv[0] = null;

        return queryStartProc(procName, envVarDir, argv, 0);
    }

    /**
     * Starts a new process and queries whether it was started.
     * 
     * @param procName  The command to be run, normally the name of an executable
     * @param envVarDir Environment path: null to use system value, or initialise to a specific value
     * @param procArgv  Array of arguments to be passed to the process
     * @return If and only if true, the RDC was started by our process
     * @throws FileNotFoundException    A file was not found
     * @throws IOException              OS error when starting the process
     */
    public static boolean queryStartProc(String procName, String envVarDir, String procArgv[]) throws FileNotFoundException, IOException
    {
        return queryStartProc(procName, envVarDir, procArgv, 0);
    }

    /**
     * Starts a new process and queries whether it was started.
     * 
     * @param procName  The command to be run, normally the name of an executable
     * @param envVarDir Environment path: null to use system value, or initialise to a specific value
     * @param procArgv  Array of arguments to be passed to the process
     * @param waitMSecs Parameter not used or relevant
     * @return If and only if true, the RDC was started by our process
     * @throws FileNotFoundException    A file was not found
     * @throws IOException              OS error when starting the process
     */
    public static boolean queryStartProc(String procName, String envVarDir, String procArgv[], int waitMSecs) throws FileNotFoundException, IOException
    {
        StartProcReturn         ret = queryStartProcNative(procName, envVarDir, procArgv, 0);

        // ProcStarted tells whether this call started the process, as opposed to finding it
        // already running.
        if(ret.Error == 0)
            return ret.ProcStarted;

        switch(ret.Error)
        {
            case 100: throw new FileNotFoundException(String.format("Failed to find file: %s", procName));
            case 131: throw new IOException(String.format("Failed to start process: %s", procName));
            default:  throw new IOException(String.format("Unknown error when starting process: %s", procName));
        }
    }
    private native static StartProcReturn queryStartProcNative(String procName, String envVarDir, String procArgv[], int waitMSecs);

    /**
     * Flushes the native message queue.
     */
    public native static long flushMessageQueue();

    // Stop other classes from being able to instantiate this
    private SysUtils() { }

    //Loads the JNI library "libName" from spxlibjava.jar
    private static void loadLibraryFromJar(String libName, int platforms) throws IOException
    {
        //Extract into a new directory that only the current user can access
        File tmpDirFile = Files.createTempDirectory("SPxLibJava").toFile();
        // Registered before the files inside it. deleteOnExit removes entries in reverse order of
        // registration, so the files go first and the directory is empty when its turn comes.
        tmpDirFile.deleteOnExit();
        String tmpDir = tmpDirFile.getAbsolutePath() + File.separator;

        //Extract the libraries for the requested platforms
        if((platforms & LINUX_32_BIT) == LINUX_32_BIT)
        {
            // The extracted 32-bit Linux file drops the "lib" prefix, matching the name
            // System.load uses below.
            extractFileFromJar("lib" + libName + ".so", tmpDir, libName + ".so");
        }

        if((platforms & LINUX_64_BIT) == LINUX_64_BIT)
        {
            extractFileFromJar("lib" + libName + "_64.so", tmpDir, libName + "_64.so");
        }

        if((platforms & WINDOWS_32_BIT) == WINDOWS_32_BIT)
        {
            extractFileFromJar(libName + ".dll", tmpDir, libName + ".dll");
        }

        if((platforms & WINDOWS_64_BIT) == WINDOWS_64_BIT)
        {
            extractFileFromJar(libName + "_64.dll", tmpDir, libName + "_64.dll");
        }

        //load native libraries - allow UnsatisfiedLinkError to raise to the caller
        try
        {
            // jawt is loaded before the extracted library so it is already present in the process.
            // Where it cannot be found, loading carries on without it.
            System.loadLibrary("jawt");
        }
        catch(UnsatisfiedLinkError ex)
        {
            // Ignore a failure to load jawt
        }
        // Candidates are tried in order and the first that loads wins. One built for another OS or
        // word size, or one not extracted, fails with UnsatisfiedLinkError and the next is tried.
        try
        {
            System.load(tmpDir + libName + ".dll");
            return;
        }
        catch(UnsatisfiedLinkError ex) {}
        try
        {
            System.load(tmpDir + libName + "_64.dll");
            return;
        }
        catch(UnsatisfiedLinkError ex) {}
        try
        {
            System.load(tmpDir + libName + ".so");
            return;
        }
        catch(UnsatisfiedLinkError ex) {}

        //Need execute permissions to load library
        try
        {
            // Reached only after a plain load of the .so failed. The file is made executable and
            // given an SELinux type that allows text relocations, and once both commands have ended
            // the load is retried.
            Runtime.getRuntime().exec(new String[] {"chmod", "u+x", tmpDir + libName + ".so"}).onExit().join();
            Runtime.getRuntime().exec(new String[] {"chcon", "-t", "texrel_shlib_t", tmpDir + libName + ".so"}).onExit().join();

            System.load(tmpDir + libName + ".so");
            return;
        }
        catch(UnsatisfiedLinkError ex) {}
        
        try
        { 
            System.load(tmpDir + libName + "_64.so"); 
            return; 
        }
        catch(UnsatisfiedLinkError ex)  {}

        try
        {
            Runtime.getRuntime().exec(new String[] {"chmod", "u+x", tmpDir + libName + "_64.so"}).onExit().join();
            Runtime.getRuntime().exec(new String[] {"chcon", "-t", "texrel_shlib_t", tmpDir + libName + "_64.so"}).onExit().join();
                        
            System.load(tmpDir + libName + "_64.so");
        }
        catch(UnsatisfiedLinkError ex)  { throw ex; }
    }

    private static void extractFileFromJar(String filename, String dir, String tmpName)
    {
        FileOutputStream outStream = null;
        InputStream inStream = null;

        // Two package paths are tried because resource lookup in a jar is case-sensitive.
        inStream = SysUtils.class.getResourceAsStream(JNI_PACKAGE1 + filename);

        if(inStream == null)
        {
            inStream = SysUtils.class.getResourceAsStream(JNI_PACKAGE2 + filename);

            if(inStream == null)
            {
                throw new UnsatisfiedLinkError("Failed to find " + filename + " in SPxLibJava.jar");
            }
        }

        try
        {
            // Extract the native library to a temporary location
            File path = new File(dir);
            path.mkdirs();
            File file = new File(dir + tmpName);
            // Registered after the directory, so it is deleted before it.
            file.deleteOnExit();
            outStream = new FileOutputStream(file);
            byte[] data = new byte[1024];
            // Copies in 1024-byte blocks until read returns -1.
            for (int count = inStream.read(data); count >= 0; count = inStream.read(data))
            {
                outStream.write(data, 0, count);
            }
        }
        catch (FileNotFoundException ex_fnf)
        {
            //If file fails copy - continue and let loading of library fail
        }
        catch (IOException ex)
        {
            throw new UnsatisfiedLinkError("Failed to extract " + filename + " from SPxLibJava.jar");
        }
        finally
        {
            try
            {
                // inStream is never null here, because a missing resource throws before the try.
                inStream.close();

                if (outStream != null)
                {
                    outStream.close();
                }
            }
            catch(IOException ex)
            {
                throw new UnsatisfiedLinkError("Failed to finish extracting " + filename + " from SPxLibJava.jar");
            }
        }
    }

    /**
     * Tries java.library.path first and extracts from the jar only if that fails. An IOException
     * from the jar path is logged and swallowed, so the class still initialises and native calls
     * later fail with UnsatisfiedLinkError. An UnsatisfiedLinkError from the jar path propagates.
     */
    public static void loadLibrary(String libName, int platforms)
    {
        try
        {
            System.loadLibrary(libName);
            return;
        }
        catch(UnsatisfiedLinkError ex) {}

        try
        {
            loadLibraryFromJar(libName, platforms);
            return;
        }
        catch(IOException ex)
        {
            Logger.getLogger(SysUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
