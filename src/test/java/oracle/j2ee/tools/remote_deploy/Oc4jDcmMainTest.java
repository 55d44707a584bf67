/*
 * Starts the stub servlet on a free port, then runs Oc4jDcmMain in separate JVMs against it,
 * checking each exit code and how the output ends.
 */
package oracle.j2ee.tools.remote_deploy;

import static org.junit.Assert.*;

import java.nio.file.*;
import java.util.Scanner;
import org.junit.Test;

public class Oc4jDcmMainTest
{
	private static void run(int status, String ending, String arguments) throws Exception
	{
		// Arguments are split on single spaces, so the temporary paths must not contain spaces.
		Process process = new ProcessBuilder(("java -cp target/classes " + Oc4jDcmMain.class.getName() + " " + arguments).split(" ")).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(output, status, process.waitFor());
		assertTrue(output, output.endsWith(ending));
	}

	@Test
	public void runsEachCommandAndReportsFailures() throws Exception
	{
		Process servlet = new ProcessBuilder("java", "stubs/Oc4jDcmServlet.java", "0", "admin", "secret").start();
		try
		{
			// The stub's first line begins with the 13 characters "Listening at ", so
			// substring(13) leaves the servlet URL.
			String dcm = new Scanner(servlet.getInputStream()).nextLine().substring(13) + " admin secret ";
			String home = Files.createTempDirectory("home").toString();
			Path archive = Files.writeString(Files.createTempFile("app", ".ear"), "1");
			run(0, "", dcm + "DEPLOY " + home + " inst one " + archive);
			run(0, "", dcm + "deploy " + home + " inst two " + archive);
			Files.writeString(archive, "2");
			run(0, "", dcm + "redeploy " + home + " inst one " + archive);
			assertEquals("2", Files.readString(Paths.get(home, "inst", "one.ear")));
			run(0, "", dcm + "undeploy " + home + " inst two");
			run(0, "Output:\none\n", dcm + "listApplications " + home + " inst");
			run(0, home + "\n", dcm + "testConnection " + home);
			// The exit value -2 reaches the caller as process exit code 254.
			run(254, "Home directory\n", dcm + "testConnection " + home + "/missing");
			assertTrue(Files.readString(Paths.get("Oc4jDcm.log")).endsWith("exit value -2\n"));
			// Dropping the slash before the user name makes the stub answer 301; a process exit
			// code keeps only the low eight bits, so 301 & 255 is 45.
			run(301 & 255, "end of the URL.\n", dcm.replace("/ ", " ") + "testConnection " + home);
			run(1, "UNKNOWN\n", dcm + "unknown");
			run(1, "[param4]\n", dcm.trim());
		}
		finally
		{
			servlet.destroy();
		}
	}
}
