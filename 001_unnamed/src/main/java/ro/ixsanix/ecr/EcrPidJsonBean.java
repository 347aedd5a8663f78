package ro.ixsanix.ecr;

import java.io.Serializable;

import unnamed.JsonBean;

/**
 * The mode travels with the rest of the JsonBean state when serialized.
 */
@SuppressWarnings("serial")
public class EcrPidJsonBean extends JsonBean implements Serializable {
    private MODE mode;

    public MODE getMode() {
        return mode;
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }
}
