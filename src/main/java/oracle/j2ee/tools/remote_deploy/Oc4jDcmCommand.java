/*
 * Sends remote deployment commands to an HTTP endpoint as query parameters with Basic
 * authentication, and can upload a local archive as the request body. Each public command method
 * forwards to send, which builds the URL and makes the request. send then maps the response, or
 * any IOException, to an exit value and output lines.
 */
package oracle.j2ee.tools.remote_deploy;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;

public class Oc4jDcmCommand
{
	private String servletURL;
	private String authorization;
	private PrintWriter writer;

	public Oc4jDcmCommand(String servletURL, String userName, String password, PrintWriter writer)
	{
		this.servletURL = servletURL;
		this.authorization = "Basic " + Base64.getEncoder().encodeToString((userName + ":" + password).getBytes());
		this.writer = writer;
	}

	public Oc4jDcmCommandResult deployApplication(String param1, String param2, String param3, String param4)
	{
		return send("deployApplication", param1, param2, param3, param4);
	}

	public Oc4jDcmCommandResult redeployApplication(String param1, String param2, String param3, String param4)
	{
		return send("redeployApplication", param1, param2, param3, param4);
	}

	public Oc4jDcmCommandResult undeployApplication(String param1, String param2, String param3, String param4)
	{
		// Only three parameters are forwarded, so param4 is ignored and no archive is uploaded.
		return send("undeployApplication", param1, param2, param3);
	}

	public Oc4jDcmCommandResult listApplications(String param1, String param2, String param3, String param4)
	{
		return send("listApplications", param1, param2);
	}

	public Oc4jDcmCommandResult testConnection(String param1)
	{
		return send("testConnection", param1);
	}

	private Oc4jDcmCommandResult send(String command, String... parameters)
	{
		Oc4jDcmCommandResult result = new Oc4jDcmCommandResult();
		String url = servletURL + "?command=" + command;
		try
		{
			// Parameter positions are kept even when one is null: (a, null, c) gives
			// param1=a&param3=c.
			for (int i = 0; i < parameters.length; i++)
				if (parameters[i] != null)
					url += "&param" + (i + 1) + "=" + URLEncoder.encode(parameters[i], "UTF-8");
			log("Sending " + url);
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Redirects are not followed, so a 301 comes back as the status and, with no exit
			// header, also as the exit value.
			connection.setInstanceFollowRedirects(false);
			connection.setRequestProperty("Authorization", authorization);
			// A fourth parameter is read as a local file path, and its bytes are streamed as the
			// request body; a missing file raises an IOException that ends in exit value -1.
			if (parameters.length == 4 && parameters[3] != null)
			{
				connection.setDoOutput(true);
				Files.copy(Paths.get(parameters[3]), connection.getOutputStream());
			}
			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK)
				new String(connection.getInputStream().readAllBytes()).lines().forEach(result.commandOutput::add);
			result.exitValue = connection.getHeaderFieldInt("Oc4jDcm-Exit-Value", status);
			log("HTTP status " + status + ", exit value " + result.exitValue);
		}
		catch (IOException e)
		{
			result.exitValue = e instanceof MalformedURLException ? -3 : e instanceof UnknownHostException ? -5 : e instanceof ConnectException ? -4 : -1;
			log(e.toString());
		}
		return result;
	}

	private void log(String message)
	{
		if (Boolean.getBoolean("OC4J_DCM_ON_SCREEN_LOGGING"))
			writer.println(message);
		if (Boolean.getBoolean("OC4J_DCM_LOGGING"))
			try (FileWriter file = new FileWriter("Oc4jDcm.log", true))
			{
				file.write(message + "\n");
			}
			catch (IOException e)
			{
				writer.println(e);
			}
	}
}
