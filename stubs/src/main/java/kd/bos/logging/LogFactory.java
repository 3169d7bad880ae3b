// Stand-in for the platform's log factory: the log prints to standard output.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return message -> System.out.println("INFO " + type.getSimpleName() + " - " + message);
    }
}
