package com.syrerio.netview.pollingparameters;

/**
 * Constants of the polling parameters.
 *
 */
public interface PollingParameterConstants {
}
