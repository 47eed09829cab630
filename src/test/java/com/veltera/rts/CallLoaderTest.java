/*
 * Builds small VelteraCall classes at run time with the system Java compiler and loads them
 * through CallLoader. It loads from a folder list, from the jars of a folder given with *, and
 * through CallLoader's own main in a separate JVM started in /. It also checks that the loader
 * keeps a class until its class file gets a newer time stamp, and that an empty path gives no
 * loader. The runtime's class folder goes on the compile and run class path so the generated
 * classes find VelteraCall.
 */
package com.veltera.rts;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CallLoaderTest {
	@TempDir
	Path tmp;

	/** the folder of the runtime's classes */
	private static String classes() throws Exception {
		// Turns the code source location of VelteraCall into a file path.
		return new File(VelteraCall.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	/** compiles a program cls whose call returns (and prints) msg into dir */
	private Path compile(Path dir, String cls, String msg) throws Exception {
		Path src = tmp.resolve("src").resolve(cls + ".java");
		Files.createDirectories(src.getParent());
		// The class has no package, so it is loaded by its bare name; call prints msg and returns
		// it.
		Files.writeString(src, "public class " + cls + " implements com.veltera.rts.VelteraCall {"
				+ "public Object call(Object[] a) { System.out.println(\"" + msg + "\"); return \"" + msg + "\"; }"
				+ "public void perform(int f, int t) {} public void finalize() {} }");
		// The compiler returns 0 on success, and the runtime classes are on its class path for the
		// VelteraCall interface.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-cp", classes(), "-d", dir.toString(), src.toString()));
		return dir.resolve(cls + ".class");
	}

	private static Object call(CallLoader l, String cls) throws Exception {
		// Creates a new instance of the loaded class and calls it with null arguments.
		return ((VelteraCall) l.loadClass(cls).getDeclaredConstructor().newInstance()).call(null);
	}

	@Test
	void loadsFromFoldersAndReloadsChangedFiles() throws Exception {
		Path a = Files.createDirectories(tmp.resolve("a")), b = Files.createDirectories(tmp.resolve("b"));
		Path f = compile(b, "Prog1", "one");
		// Folders are joined with the path separator; a is empty, so the class is found in b.
		CallLoader l = CallLoader.getInstance(a + File.pathSeparator + b);
		assertEquals("one", call(l, "Prog1"));
		Class first = l.loadClass("Prog1");
		assertSame(first, l.loadClass("Prog1"));
		compile(b, "Prog1", "two");
		// Moving the time stamp 5 seconds on makes the change visible to the loader even if the
		// recompile falls within the file system's time resolution.
		f.toFile().setLastModified(f.toFile().lastModified() + 5000);
		assertNotSame(first, l.loadClass("Prog1"));
		assertEquals("two", call(l, "Prog1"));
		assertThrows(ClassNotFoundException.class, () -> l.loadClass("Missing"));
	}

	@Test
	void loadsFromJarsOfAWildcardFolder() throws Exception {
		Path cls = compile(Files.createDirectories(tmp.resolve("c")), "Prog2", "jar");
		Path lib = Files.createDirectories(tmp.resolve("lib"));
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(lib.resolve("p.jar")))) {
			jar.putNextEntry(new JarEntry("Prog2.class"));
			jar.write(Files.readAllBytes(cls));
		}
		// A folder followed by * stands for the jars inside it.
		CallLoader l = CallLoader.getInstance(lib + File.separator + "*");
		assertEquals("jar", call(l, "Prog2"));
		assertSame(l.loadClass("Prog2"), l.loadClass("Prog2"));
		// An empty path yields no loader at all.
		assertNull(CallLoader.getInstance(""));
	}

	/**
	 * main loads /tmp/Call1 and /usr/tmp/Call1, also through "../../../../../../" names; it runs in a
	 * JVM started in /, where those names lead to the same files whatever folder the build runs in.
	 */
	@Test
	void mainCallsTheProgramsWhereItLooks() throws Exception {
		File usrTmp = new File("/usr/tmp");
		// mkdirs is true only if this test created /usr/tmp, and only then is the folder removed
		// afterwards.
		boolean made = usrTmp.mkdirs();
		try {
			// Where /usr/tmp cannot be made or written, the test is skipped rather than failed.
			assumeTrue(usrTmp.isDirectory() && usrTmp.canWrite(), "/usr/tmp cannot be written");
			compile(Path.of("/tmp"), "Call1", "called");
			compile(usrTmp.toPath(), "Call1", "called");
			String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
			// Standard error is merged into the output so the failure message shows everything,
			// and the output is read fully before waitFor so the child does not block on a full
			// pipe.
			Process p = new ProcessBuilder(java, "-cp", classes(), CallLoader.class.getName())
					.directory(new File("/")).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes());
			assertEquals(0, p.waitFor(), out);
			// Splitting on called gives one more piece than the times it appears, so five calls
			// are expected.
			assertEquals(5, out.split("called").length - 1, out);
		} finally {
			// Both class files are deleted even when the test fails.
			new File("/tmp/Call1.class").delete();
			new File(usrTmp, "Call1.class").delete();
			if (made)
				usrTmp.delete();
		}
	}
}
