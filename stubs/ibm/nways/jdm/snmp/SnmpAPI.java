/*
 * Stand-in for the vendor SNMP stack that SnmpServer starts. The stack
 * belongs to the larger management program and is not rebuilt here: this
 * class only lets SnmpServer.init run.
 */
package ibm.nways.jdm.snmp;

/**
 * The SNMP stack's entry point.
 */
public class SnmpAPI {

    /**
     * Starts the SNMP stack; the stand-in has nothing to start.
     */
    public static void initialize() {
    }
}
