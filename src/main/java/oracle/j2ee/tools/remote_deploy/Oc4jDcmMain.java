/*
 * Runs one deployment command against a remote servlet from the command line and turns its result
 * into console output and a process exit status. It sets two logging system properties only when
 * they are unset, then builds an Oc4jDcmCommand from the URL, credentials and an auto-flushing
 * writer on standard output. The upper-cased command name picks which of its methods runs, with up
 * to four optional parameters. An exit value of 0 or HTTP 200 prints every output line and exits
 * 0. Any other value prints a mapped message and becomes the exit status.
 */
package oracle.j2ee.tools.remote_deploy;

import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.util.Iterator;

public class Oc4jDcmMain
{
	// Methods
	public static void main(String[] args)
	{
    int length = args.length;

		// Four arguments are required and at most four optional ones are allowed; any other count
		// prints usage and exits with status 1.
		if (length < 4 || length > 8)
		{
			System.out.println("Usage: java " + Oc4jDcmMain.class.getName() +
                         " <Oc4jDcmServlet-URL> <userName> <password> <Oc4jDcm-command>" + 
                         " [param1] [param2] [param3] [param4]");
			System.exit(1);
		}
		
		// turn on the internal logging
		if (System.getProperty("OC4J_DCM_LOGGING") == null)
			System.setProperty("OC4J_DCM_LOGGING", "true");

		// turn off on-screen logging
		if (System.getProperty("OC4J_DCM_ON_SCREEN_LOGGING") == null)
			System.setProperty("OC4J_DCM_ON_SCREEN_LOGGING", "false");
		
		int exitValue = 0;
		Oc4jDcmCommand dcmCommand;
		Oc4jDcmCommandResult dcmCmdResp;
		String servletURL = args[0];
		String userName = args[1];
		String password = args[2];
		// Upper-casing makes the command name case-insensitive, so "deploy" matches DEPLOY.
		String cmdString = args[3].toUpperCase();
		PrintWriter writer = new PrintWriter(System.out, true);
		dcmCommand = new Oc4jDcmCommand(servletURL, userName, password, writer);
        
        String param1 = null;
        String param2 = null;
        String param3 = null;
        String param4 = null;
        // optional parameters fall through so every supplied one is picked up
        switch ( length )
        {
          // With 6 arguments, case 6 sets param2 from args[5] and falls into case 5, which sets
          // param1 from args[4]; param3 and param4 stay null. With exactly 4 arguments no case
          // matches and all four stay null.
          case 8:
            param4 = args[7];
          case 7:
            param3 = args[6];
          case 6:
            param2 = args[5];
          case 5:
            param1 = args[4];
            break;
        }
    
    
    dcmCmdResp = null;

		System.out.println("Executing DCM command...");
		if (cmdString.equals("DEPLOY"))
		{
			dcmCmdResp = dcmCommand.deployApplication(param1, param2, param3, param4);
		}
		else if (cmdString.equals("REDEPLOY"))
		{
			dcmCmdResp = dcmCommand.redeployApplication(param1, param2, param3, param4);
		}
		else if (cmdString.equals("UNDEPLOY"))
		{
			dcmCmdResp = dcmCommand.undeployApplication(param1, param2, param3, param4);
		}
		else if (cmdString.equals("LISTAPPLICATIONS"))
		{
			dcmCmdResp = dcmCommand.listApplications(param1, param2, param3, param4);
		}			
		else if (cmdString.equals("TESTCONNECTION"))
		{
			// Only param1 is passed here, so any further parameters are ignored for this command.
			dcmCmdResp = dcmCommand.testConnection(param1);
		}			
		else
		{
			System.out.println("Invalid command: " + cmdString);
			// Exiting here means dcmCmdResp, still null for an unknown command, is never
			// dereferenced below.
			System.exit(1);
		}

		exitValue = dcmCmdResp.getExitValue();		
		// Either 0 or HTTP 200 counts as success.
		if (exitValue == 0 || exitValue == HttpURLConnection.HTTP_OK)
		{
			System.out.println("DCM command completed successfully.");
			System.out.println("Output:");
			Iterator it = dcmCmdResp.getCommandOutput().iterator();
			
			while( it.hasNext() )
        System.out.println( it.next() );
      
			System.exit(0);
		}
		else
		{
  		System.out.println("####  DCM command did not complete successfully ("+exitValue+")");
			System.out.println("####  "+getErrorMessage(exitValue));
			// The failure value, negative or an HTTP code such as 401, is passed straight to
			// System.exit as the status.
			System.exit(exitValue);
		}
	}


	/**
	 * Negative values and the HTTP codes 301, 401 and 404 get specific texts; any other value
	 * reports the raw number, e.g. 500 gives "HTTP return code was 500".
	 */
	private static String getErrorMessage( int exitValue )
	{
        switch ( exitValue )
        {
          case -5:
            return "HTTP connection failure: unknown host";
          case -4:
            return "HTTP connection failure: unknown port number or missing HTTP listener";
          case -3:
            return "Invalid URL path";
          case -2:
            return "Invalid Oracle Home directory";
          case HttpURLConnection.HTTP_MOVED_PERM:
            return "Missing \"/\" at the end of the URL.";
          case HttpURLConnection.HTTP_UNAUTHORIZED:
            return "Authorization failure.  Please, check your username/password.";
          case HttpURLConnection.HTTP_NOT_FOUND:
            return "Invalid servlet path";
          default:
  		      return "HTTP return code was " + exitValue;
        }
	}

}
