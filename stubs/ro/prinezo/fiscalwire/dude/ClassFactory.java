// Stand-in for the com4j ClassFactory of the vendor's DUDE COM engine; not the real thing. It returns an engine
// stand-in that carries each command to the device over TCP as a gen4 frame (see DudeEngineStandIn).
package ro.prinezo.fiscalwire.dude;

public abstract class ClassFactory {

    private ClassFactory() {
    }

    public static ICFD_DUDE createCFD_DUDE() {
        return new DudeEngineStandIn();
    }
}
