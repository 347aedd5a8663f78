/*
 * Serial back-ends a model can prefer, each tied to an EcrConfig library and a DTR setting. Only
 * RxTx_ForceDTR forces DTR, and that alone distinguishes it from RxTx.
 */
package unnamed;

import java.io.Serializable;

public enum SerialLibraryType implements Serializable {
    PureJava(EcrConfig.PURE_JAVA, false),
    RxTx_ForceDTR(EcrConfig.RXTX, true),
    RxTx(EcrConfig.RXTX, false),
    DuDe(EcrConfig.DUDE, false);

    private EcrConfig library;
    private boolean forceDtr;

    SerialLibraryType(EcrConfig ecrConfig, boolean forceDtr) {
        library = ecrConfig;
        this.forceDtr = forceDtr;
    }

    public final boolean isForceDtr() {
        return forceDtr;
    }

    public final EcrConfig getLibrary() {
        return library;
    }
}
