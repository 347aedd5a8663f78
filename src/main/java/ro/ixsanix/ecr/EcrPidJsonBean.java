package ro.ixsanix.ecr;

import java.io.Serializable;

import pid.PidJsonBean;

/**
 * The mode travels with the rest of the PidJsonBean state when serialized.
 */
@SuppressWarnings("serial")
public class EcrPidJsonBean extends PidJsonBean implements Serializable {
    public enum MODE { RESIDENT, SINGLEFILE }

    private MODE mode;

    public MODE getMode() {
        return mode;
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }
}
