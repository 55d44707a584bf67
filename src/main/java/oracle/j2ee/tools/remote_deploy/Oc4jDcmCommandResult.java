/*
 * Holds one command's exit value and output lines, which send fills in directly.
 */
package oracle.j2ee.tools.remote_deploy;

import java.util.*;

public class Oc4jDcmCommandResult
{
	int exitValue;
	List<String> commandOutput = new ArrayList<>();

	public int getExitValue()
	{
		return exitValue;
	}

	public List<String> getCommandOutput()
	{
		return commandOutput;
	}
}
