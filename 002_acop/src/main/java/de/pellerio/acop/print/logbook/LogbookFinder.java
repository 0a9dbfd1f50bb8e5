/*
 * Pairs each Maschine constant with the print service that acts as its logbook. The pairs are
 * built when the class loads and rebuilt by sInitialize. The static map is filled with one finder
 * per constant, so getLogbook returns a finder for every constant once initialization has
 * finished. A machine without a matching service gets a finder whose service is null, and
 * isEnabled reports that finder as disabled.
 */
package de.pellerio.acop.print.logbook;

import java.awt.print.PrinterJob;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.print.PrintService;

class LogbookFinder {
    private final Maschine maschine;
    private final PrintService service;
    private static final Map<Maschine, LogbookFinder> map = new ConcurrentHashMap<>();

    static {
        sInitialize();
    }

    /**
     * Matching ignores case. A service qualifies when its name ends in "log" and contains the
     * machine's logbook name, and the first qualifying service in the array wins. For example,
     * "PetraLog" becomes "petralog", which matches the logbook name PETRA. Machines with an empty
     * logbook name skip the search.
     */
    private static LogbookFinder findLogbook(Maschine maschine, PrintService[] services) {
        if (!maschine.logBuchName.isEmpty()) {
            for (PrintService service: services) {
                String name = service.getName().toLowerCase();
                if (name.endsWith("log") && name.contains(maschine.logBuchName.toLowerCase())) {
                    return new LogbookFinder(maschine, service);
                }
            }
        }
        return new LogbookFinder(maschine, null);
    }

    public static void sInitialize() {
        map.clear();
        // The print services are looked up once here and shared by every machine's search.
        PrintService[] services = PrinterJob.lookupPrintServices();
        for (Maschine maschine: Maschine.values()) {
            map.put(maschine, findLogbook(maschine, services));
        }
    }

    public static LogbookFinder getLogbook(Maschine maschine) {
        return map.get(maschine);
    }

    public static void main(String ... strings) {
       for (Maschine maschine: map.keySet()) {
           System.out.println(maschine.toString() + "\t" + map.get(maschine).getService());
       }
    }
    public LogbookFinder(Maschine maschine, PrintService service) {
        this.maschine = maschine;
        this.service = service;
    }

    public final Maschine getMaschine() {
        return maschine;
    }

    public final PrintService getService() {
        return service;
    }

    /**
     * A service whose name is empty also counts as disabled.
     */
    public final boolean isEnabled() {
        return service != null && !service.getName().isEmpty();
    }
}
