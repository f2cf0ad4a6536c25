// Stand-in for the platform's operation-log service implementation: keeps the logged entries in memory, in order.
package kd.bos.log.api;

import java.util.ArrayList;
import java.util.List;

public class LogServiceImpl implements ILogService {

    private final List<OpLogAppInfo> logs = new ArrayList<>();

    @Override
    public synchronized void addLog(OpLogAppInfo logInfo) {
        logs.add(logInfo);
    }

    /** The entries logged so far. */
    public synchronized List<OpLogAppInfo> getLogs() {
        return new ArrayList<>(logs);
    }
}
