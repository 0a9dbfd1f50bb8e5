/*
 * Adapts a TINE client TCallback to an AcopTransportCallback by passing each link index and
 * status, unchanged, to the wrapped callback.
 */
package de.pellerio.acop.transport.tine;

import de.pellerio.acop.transport.AcopTransportCallback;
import de.pellerio.tine.client.TCallback;

public class AcopTransportTineCallback implements TCallback
{

    private AcopTransportCallback transportCallback;

    public void callback(int LinkIndex, int LinkStatus)
    {
        transportCallback.callback(LinkIndex, LinkStatus);
    }

    /**
     * Package-private, so only this package creates adapters; a null callback makes each later
     * callback() throw NullPointerException.
     */
    AcopTransportTineCallback(AcopTransportCallback callback)
    {
        transportCallback = callback;
    }
}
