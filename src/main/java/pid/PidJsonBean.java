/*
 * Serializable bean holding a process id and a start-time string, each with a getter and setter;
 * toString prints both, e.g. id 4120 with startedAt "x" gives {ProcessId=4120 startedAt='x'}, and
 * a null field prints as null.
 */
package pid;

import java.io.Serializable;

public class PidJsonBean implements Serializable {
    protected Integer processId;
    protected String startedAt;

    public PidJsonBean() {
    }

    public Integer getProcessId() {
        return processId;
    }

    public void setProcessId(Integer processId) {
        this.processId = processId;
    }

    public String getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(String startedAt) {
        this.startedAt = startedAt;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("ProcessId=").append(this.processId);
        sb.append(" startedAt='").append(this.startedAt).append("'");
        sb.append("}");
        return sb.toString();
    }
}
