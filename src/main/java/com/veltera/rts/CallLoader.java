/*
 * Loads a class by name from a search path of folders and jar files. A static table caches one
 * URLClassLoader per class file or per jar-and-class pair, and replaces it when the file's
 * modification time changes. getInstance splits a path string on newlines and the platform path
 * separator, and turns an entry whose last name is * into every jar of that folder. loadClass
 * tries each path entry in order and returns the first class found. With no path, or with an
 * absolute name, it loads the class file directly.
 */
package com.veltera.rts;

import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

public class CallLoader {
    /**
     * One search-path entry; isJar is fixed at construction from whether the path is an existing
     * regular file, so a directory or a missing path is searched as a folder.
     */
    final static class PathItem {
	final String path;
	final boolean isJar;

	PathItem(String p){
	    path = p;
	    isJar = new File(p).isFile();
	}
	public final String toString(){
	    return path;
	}
    }
    public static final String separator = File.separator;
    public static final char separatorChar = File.separatorChar;
    public static final String ext = ".class";

    /**
     * Shared by every CallLoader: maps a canonical class-file path, or jar path + "!" + class
     * name, to the LoaderWithTime that loaded it.
     */
    private static Hashtable repos = new Hashtable();

    /**
     * Null when built from a null array; loadClass then loads by file path only.
     */
    private final PathItem[] callpath;

    /**
     * Class loader rooted at one folder or jar that loads its class in the constructor and records
     * the file's modification time, so a cached entry can be checked for staleness. Parent is the
     * thread's context class loader.
     */
    public static class LoaderWithTime extends URLClassLoader {
        final long timestamp;
        final Class clazz;
        private final File classLocation;

        /**
         * The class name is the file name minus .class, e.g. Call1.class gives Call1, looked up
         * relative to the folder; the timestamp is the class file's.
         */
        LoaderWithTime(File classFolder,
                       File classFile)
                throws ClassNotFoundException, MalformedURLException {
            super(new URL[]{classFolder.toURI().toURL()},
                    Thread.currentThread().getContextClassLoader());
            classLocation = classFolder;
            String className = classFile.getName();
            className = className.substring(0, className.length()
                    - ext.length());
            timestamp = classFile.lastModified();
            clazz = loadClass(className);
        }

        /**
         * The timestamp is the jar's, so any change to the jar forces a reload on the next lookup.
         */
        LoaderWithTime(File jarFile, String className)
                throws ClassNotFoundException, MalformedURLException {
            super(new URL[]{jarFile.toURI().toURL()},
                    Thread.currentThread().getContextClassLoader());
            classLocation = jarFile;
            timestamp = jarFile.lastModified();
            clazz = loadClass(className);
        }

        /**
         * @return folder, jar where class is found
         */
        public File getClassLocation() {
            return classLocation;
        }

        public String toString() {
            return getClass()
                    .getName() + "[class location: " + classLocation + "]";
        }
    }

    private CallLoader(String[] path) {
        if (path == null) {
            callpath = null;
            return;
        }
        callpath = new PathItem[path.length];
        for (int i = 0; i < callpath.length; i++) {
            callpath[i] = new PathItem(path[i]);
        }
    }

    /**
     * Tries each entry in order, e.g. path [lib/a.jar, classes] with name Call1 tries class Call1
     * in a.jar, then classes/Call1.class. Each failure replaces the saved exception.
     */
    public Class loadClass(String className)
            throws ClassNotFoundException {
        File classFile = new File(className + ext);
        Logger log = LoggerFactory.get(LoggerFactory.TR_C_STACK);
        // An absolute name skips the search path, e.g. /tmp/Call1 loads /tmp/Call1.class.
        if (callpath == null || callpath.length <= 0
                || classFile.isAbsolute()) {
            return loadClass(classFile);
        } else {
            ClassNotFoundException excpt = null;
            for (int i = 0; i < callpath.length; i++) {
                if (callpath[i].isJar) {
                    try {
                        if (log != null) {
                            log.info("TRY LOADING:" + callpath[i].path + "/"
                                    + className);
                        }
                        return loadClass(callpath[i].path, className);
                    } catch (ClassNotFoundException e) {
                        excpt = e;
                        if (log != null) {
                            log.info(
                                    callpath[i].path + "/" + className + " FAILED!");
                        }
                    }
                } else {
                    StringBuffer sb = new StringBuffer(callpath[i].path);
                    try {
                        sb.append(separator).append(className).append(ext);
                        if (log != null) {
                            log.info("TRY LOADING:" + sb.toString());
                        }
                        return loadClass(new File(sb.toString()));
                    } catch (ClassNotFoundException e) {
                        excpt = e;
                        if (log != null) {
                            log.info(sb.toString() + " FAILED!");
                        }
                    }
                }
            }
            // Reached only when every entry failed; rethrows the last entry's exception.
            throw excpt;
        }
    }

    /**
     * Returns null when codePfx holds no tokens, e.g. an empty string or only separators.
     */
    public static CallLoader getInstance(String codePfx) {
        CallLoader loader = null;
        StringTokenizer st =
                new StringTokenizer(codePfx, "\n" + File.pathSeparatorChar);
        int nt = st.countTokens();
        if (nt > 0) {
            List<String> codePrefix = new ArrayList<String>();
            while (st.hasMoreTokens()) {
                String path = st.nextToken();
                File f = new File(path);
                if ("*".equals(f.getName())) {
                    File p;
                    if ((p = f.getParentFile()) != null && p.exists()) {
                        String dir = p.getPath() + File.separator;
                        for (File jar : p.listFiles(new FilenameFilter() {
                            public boolean accept(File dir, String name) {
                                return name.endsWith(".jar");
                            }
                        })) {
                            codePrefix.add(dir + jar.getName());
                        }
                    }
                } else {
                    codePrefix.add(path);
                }

            }
            loader = new CallLoader(
                    codePrefix.toArray(new String[codePrefix.size()]));
            try {
                // Loads VelteraCall through this class's loader before any program is called;
                // failure is only reported on stderr.
                Class.forName("com.veltera.rts.VelteraCall");
            } catch (ClassNotFoundException e) {
                System.err.println("!! " + e);
            }
        }
        return loader;
    }

    /**
     * The key includes the jar, so the same class from two jars gets separate loaders. A new
     * loader is built when none is cached or the jar's lastModified differs, and then a garbage
     * collection is requested.
     */
    private Class loadClass(String jarName,
                            String className)
            throws ClassNotFoundException {
        String repId = jarName + "!" + className;
        File jarFile = new File(jarName);
        LoaderWithTime cl = (LoaderWithTime) repos.get(repId);
        if (cl == null || jarFile.lastModified() != cl.timestamp) {
            try {
                cl = new LoaderWithTime(jarFile, className);
            } catch (MalformedURLException e) {
                throw new ClassNotFoundException(className + ", " + e);
            }
            repos.put(repId, cl);
            System.gc();
        }
        return cl.clazz;
    }


    /**
     * Canonicalizing first makes different spellings of one file, such as /tmp/Call1.class and
     * ../../tmp/Call1.class, share one cache entry and one loaded class.
     */
    private Class loadClass(File classFile)
            throws ClassNotFoundException {
        if (!classFile.exists()) {
            throw new ClassNotFoundException(classFile.getPath());
        }
        File parent;
        String repId;
        try {
            classFile = new File(classFile.getCanonicalPath());
            parent = classFile.getParentFile();
            repId = classFile.getCanonicalPath();
        } catch (IOException e) {
            throw new ClassNotFoundException(
                    classFile.getPath() + ", " + e);
        }
        LoaderWithTime cl = (LoaderWithTime) repos.get(repId);
        if (cl == null || classFile.lastModified() != cl.timestamp) {
            try {
                cl = new LoaderWithTime(parent, classFile);
            } catch (MalformedURLException e) {
                throw new ClassNotFoundException(
                        classFile.getPath() + ", " + e);
            }
            repos.put(repId, cl);
            System.gc();
        }
        return cl.clazz;
    }

    /**
     * From a working directory at most six levels deep, c and d resolve to the same files as a and
     * b and reuse their cached classes, and e reuses d's.
     */
    public static void main(String argv[])
            throws Exception {

        CallLoader loader = new CallLoader(null);

        VelteraCall a =
                (VelteraCall) (loader.loadClass(
                        "/tmp/Call1")).newInstance();
        VelteraCall b =
                (VelteraCall) (loader.loadClass(
                        "/usr/tmp/Call1")).newInstance();
        VelteraCall c =
                (VelteraCall) (loader.loadClass(
                        "../../../../../../tmp/Call1")).newInstance();
        VelteraCall d =
                (VelteraCall) (loader.loadClass(
                        "../../../../../../usr/tmp/Call1")).newInstance();
        VelteraCall e =
                (VelteraCall) (loader.loadClass(
                        "../../../../../../usr/tmp/Call1")).newInstance();

        a.call(null);
        b.call(null);
        c.call(null);
        d.call(null);
        e.call(null);
    }

}
