package com.syrerio.netview.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

/**
 * Looks up network services in the system's services file.
 *
 **/
public class InetService
 {
  static final Category log = Category.getInstance(InetService.class.getName());

  private static final String servicesFile = "/etc/services";

  /**
   * Returns the port of the named service, matched against the service
   * names and aliases of the services file.
   * @return the port, or 0 when the service is not listed or the file can't be read
   */
  public static int getServicePort(String service)
   {
    BufferedReader in = null;
    try
     {
      in = new BufferedReader(new FileReader(servicesFile));
      String line;
      while ((line = in.readLine()) != null)
       {
        // Remarks are cut off first, so comment lines and trailing remarks aren't taken as names.
        int hash = line.indexOf('#');
        if (hash >= 0)
          line = line.substring(0, hash);
        // name port/protocol [aliases...]
        StringTokenizer st = new StringTokenizer(line);
        // Blank and comment-only lines have fewer than two tokens.
        if (st.countTokens() < 2)
          continue;
        String name = st.nextToken();
        String port = st.nextToken();
        // Names and aliases match with case, and the first matching line wins. "http 80/tcp www"
        // gives 80 for http or www, ahead of any later udp line.
        boolean found = name.equals(service);
        while (!found && st.hasMoreTokens())
          found = st.nextToken().equals(service);
        if (found)
          return Integer.parseInt(port.substring(0, port.indexOf('/')));
       }
     }
    catch (Exception e)
     {
      log.warn("Caught exception reading "+servicesFile+":"+e);
     }
    finally
     {
      try
       {
        if (in != null)
          in.close();
       }
      catch (IOException e)
       {
       }
     }
    if (log.isDebugEnabled())
      log.debug("service "+service+" not listed");
    // 0 means not found, and is no usable port.
    return 0;
   }
 }
