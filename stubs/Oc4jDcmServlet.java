// A stand-in for the Oc4jDcmServlet.
import com.sun.net.httpserver.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;

/**
 * Answers requests on a local JDK HttpServer started from main, checking Basic credentials taken
 * from the arguments, then carries out each command as file operations on .ear files under
 * directories named in the query, reporting failures through the Oc4jDcm-Exit-Value header.
 */
public class Oc4jDcmServlet
{
	public static void main(String[] args) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		String authorization = "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes());
		server.createContext("/Oc4jDcmServlet", exchange ->
		{
			String path = exchange.getRequestURI().getPath(), exitValue = "0", output;
			if (path.equals("/Oc4jDcmServlet"))
			{
				exchange.getResponseHeaders().set("Location", path + "/");
				exchange.sendResponseHeaders(301, -1);
			}
			else if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization")))
				exchange.sendResponseHeaders(401, -1);
			else
			{
				try
				{
					output = execute(exchange.getRequestURI().getRawQuery(), exchange.getRequestBody().readAllBytes());
				}
				catch (Exception e)
				{
					exitValue = e instanceof NotDirectoryException ? "-2" : "1";
					output = e.toString();
				}
				exchange.getResponseHeaders().set("Oc4jDcm-Exit-Value", exitValue);
				exchange.sendResponseHeaders(200, output.getBytes().length);
				exchange.getResponseBody().write(output.getBytes());
			}
			exchange.close();
		});
		server.start();
		System.out.println("Listening at http://localhost:" + server.getAddress().getPort() + "/Oc4jDcmServlet/");
	}

	private static String execute(String rawQuery, byte[] archive) throws Exception
	{
		Map<String, String> query = new HashMap<>();
		for (String pair : rawQuery.split("&"))
			query.put(pair.split("=")[0], URLDecoder.decode(pair.split("=")[1], "UTF-8"));
		String command = query.get("command");
		Path home = Paths.get(query.get("param1"));
		if (!Files.isDirectory(home))
			throw new NotDirectoryException(home.toString());
		if (command.equals("testConnection"))
			return "Oracle Home " + home;
		Path instance = home.resolve(query.get("param2"));
		if (command.equals("listApplications"))
			return String.join("\n", new TreeSet<>(List.of(instance.toFile().list()))).replaceAll("(?m)\\.ear$", "");
		Path application = instance.resolve(query.get("param3").concat(".ear"));
		if (command.equals("undeployApplication"))
			Files.delete(application);
		else if (command.equals("deployApplication"))
			Files.write(Files.createDirectories(instance).resolve(application.getFileName()), archive, StandardOpenOption.CREATE_NEW);
		else if (command.equals("redeployApplication"))
			Files.write(application, archive, StandardOpenOption.TRUNCATE_EXISTING);
		else
			throw new IllegalArgumentException(command);
		return application.toString();
	}
}
