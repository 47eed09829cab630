/*
 * Reports runtime and class versions and checks compiled Veltera classes against the runtime.
 * Static fields are filled once from RuntimeProperties; main prints the configured version
 * strings, then loads, instantiates and reports each class named on the command line; checkVersion
 * rejects objects built for an incompatible runtime.
 */
package com.veltera.rts;

public class Version implements RuntimeErrorsNumbers {
	public static final int major;
	public static final int minor;
	public static final int spack;
	final static int build;
	public static final String csVersion = "0057";

	static {
		major = RuntimeProperties.getVersionNumber();
		minor = RuntimeProperties.getReleaseNumber();
		spack = RuntimeProperties.getSpNumber();
		build = RuntimeProperties.getBuildMainNumber();
	}
	public static void main(String[] argv) {
		System.out.println(Config.getProperty(".runtime.version","version unknown"));
		System.out.println("DB "+
				Config.getProperty(".file.index.version","version unknown"));
		System.out.println("C/S Version "+
				Config.getProperty(".runtime.cs.version","c/s version unknown"));
		if (argv.length > 0) {
			for(int i = 0; i < argv.length; i++) {
				try {
					// A trailing ".class" (six characters) is stripped so "pkg.Foo.class" loads as
					// "pkg.Foo".
					if (argv[i].endsWith(".class"))
						argv[i] = argv[i].substring(0,argv[i].length() - 6);
					Class clazz = Class.forName(argv[i]);
					// Needs an accessible no-argument constructor; lookup and instantiation
					// failures are printed and the loop moves on to the next name.
					Object obj = clazz.newInstance();
					if (obj instanceof VelteraClass) {
						VelteraClass ic = (VelteraClass) obj;
						System.out.println(argv[i]+ " version#" +
							ic.velteraVersion()+" require#"+
							ic.velteraRequired());
					}
					else {
						System.out.println(argv[i]+" not Veltera object");
					}
				}
				catch(ClassNotFoundException ex) {
					System.out.println(ex);
				}
				catch(InstantiationException ex) {
					System.out.println(ex);
				}
				catch(IllegalAccessException ex) {
					System.out.println(ex);
				}
			}
			System.exit(0);
		}
	}
	public static String getVersion() { return RuntimeProperties.getFullVersionNumber(); }

	public static String getCsVersion() { return csVersion; }

	public static void checkVersion(VelteraClass obj) {
		// Throws when the object's version is below 261 or it requires a later build than this
		// runtime: with build 300, a velteraRequired of 310 fails.
		if ((obj.velteraVersion() < 261) || (obj.velteraRequired() > build)) {
			throw new VelteraRuntimeException(
				VERSION_MISMATCH,
				"rts=" + RuntimeProperties.getFullVersionNumber() +
				",obj=" + obj.velteraVersion());
		}
	}
}
