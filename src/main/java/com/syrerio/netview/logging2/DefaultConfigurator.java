package com.syrerio.netview.logging2;

import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Appender;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

/**
 * Configures log4j for the programs: to a log file or the console, or
 * from a log4j properties file.
 *
 */
public class DefaultConfigurator {

    static final Category log = Category.getInstance(DefaultConfigurator.class.getName());

    /**
     * The layout of every line the default configuration writes.
     */
    private static final String PATTERN = "%d %-5p [%t] %c %x - %m%n";

    /**
     * Logs at INFO to a log file, or to the console if logFile is null.
     * @param reset whether to drop the configuration set before
     * @param logFile the file to append to, or null
     */
    public static void configure(boolean reset, String logFile) {
	configure(reset, logFile, false);
    }

    /**
     * Logs to a log file, or to the console if logFile is null.
     * @param reset whether to drop the configuration set before
     * @param logFile the file to append to, or null
     * @param trace log at DEBUG rather than INFO
     */
    public static void configure(boolean reset, String logFile, boolean trace) {
	// Without a reset, appenders added before stay, so configuring twice writes every line twice.
	if (reset)
	    BasicConfigurator.resetConfiguration();
	Layout layout = new PatternLayout(PATTERN);
	Appender appender = null;
	if (logFile != null) {
	    try {
		// The true appends, so earlier log contents are kept.
		appender = new FileAppender(layout, logFile, true);
	    } catch (IOException e) {
		// A file that can't be opened falls back to the console rather than leaving logging
		// without an appender.
		System.err.println("Cannot open log file "+logFile+", logging to the console:"+e);
	    }
	}
	if (appender == null)
	    appender = new ConsoleAppender(layout);
	Category root = Category.getRoot();
	root.addAppender(appender);
	// The level is set on the root, so it holds for every category that sets no level of its own.
	root.setLevel(trace ? Level.DEBUG : Level.INFO);
	// This is shown only when trace is on, or when this category's level allows DEBUG.
	if (log.isDebugEnabled())
	    log.debug("logging to "+(logFile == null ? "the console" : logFile));
    }

    /**
     * Applies the settings of a log4j properties file.
     * @param properties the log4j settings
     * @param reset whether to drop the configuration set before
     */
    public static void configure(Properties properties, boolean reset) {
	if (reset)
	    BasicConfigurator.resetConfiguration();
	// Without a reset, these settings are laid over what is already configured.
	PropertyConfigurator.configure(properties);
    }
}
