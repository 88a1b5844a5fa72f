package com.syrerio.netview.snmp.server;

/**
 * What the SnmpServer holds of a loaded module.
 *
 */
public class ModuleInfo {

    /**
     * The server that loaded the module.
     */
    SnmpServer server;

    /**
     * The module.
     */
    ServerModuleInterface smi;

    /**
     * The module's properties file, or null.
     */
    String prpFile;

    /**
     * The references are stored as given; prpFile may be null when the module has no properties
     * file.
     */
    public ModuleInfo(SnmpServer server, ServerModuleInterface smi, String prpFile) {
	this.server = server;
	this.smi = smi;
	this.prpFile = prpFile;
    }
}
