/*
 * Callback through which printing code reports completion, errors and severity-tagged logs, and
 * fetches application info.
 */
package de.pellerio.acop.print.logbook;

import de.pellerio.acop.about.ApplicationInfo;

public interface PrintCallback {

    public void finished();

    public void reportException(Throwable error, String message);

    public void log(String message, int severity);

    public ApplicationInfo getApplicationInfo(String... identifiers);
}
