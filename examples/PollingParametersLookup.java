import com.syrerio.netview.http.HTTPHelper;
import com.syrerio.netview.logging2.DefaultConfigurator;
import com.syrerio.netview.pollingparameters.PollingParameters;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URLEncoder;

/**
 * Asks the polling parameters servlet (as `mvn jetty:run` serves it) for a
 * host's polling parameters and prints them.
 *
 * Usage: java -cp target/snmpserver.jar examples/PollingParametersLookup.java host [user password]
 */
public class PollingParametersLookup {

    public static void main(String[] args) throws Exception {
	DefaultConfigurator.configure(true, null);
	// Both the user and the password come from the command line only when both are given; with
	// just a host, the built-in pair is used.
	final String user = args.length > 2 ? args[1] : "admin";
	final String password = args.length > 2 ? args[2] : "admin-secret";
	// This is set before the request, because the default Authenticator is JVM-wide and answers
	// the server's sign-in for every later request.
	Authenticator.setDefault(new Authenticator() {
		protected PasswordAuthentication getPasswordAuthentication() {
		    return new PasswordAuthentication(user, password.toCharArray());
		}
	    });
	HTTPHelper helper = new HTTPHelper("http://localhost:8080/");
	// The host is URL-encoded so that spaces or '&' can't break the query.
	int code = helper.doGet("pollingparameters?hostname="+URLEncoder.encode(args[0], "UTF-8"));
	if (code != 200) {
	    System.out.println("HTTP "+code);
	    return;
	}
	// If the body is not a PollingParameters, this cast throws ClassCastException.
	PollingParameters p = (PollingParameters)helper.getSerialObjectContent();
	System.out.println(p);
    }
}
