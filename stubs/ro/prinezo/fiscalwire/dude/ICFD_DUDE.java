// Stand-in for the vendor's DUDE COM engine interface (a com4j wrapper of a Windows type library); not the real
// thing. Only the members the driver calls (DudeProtocolThread, DudeConnector). The real interface extends
// com4j.Com4jObject; this one declares dispose() itself.
package ro.prinezo.fiscalwire.dude;

import com4j.Holder;

public interface ICFD_DUDE {

    /** COM ports the engine sees, one per line ("COM3"). */
    String rs232_COMPortList();

    int set_RS232(int comNumber, int baud);

    int set_TCPIP(String ip, short port);

    /** 0 on success, else a result code. */
    int open_Connection();

    int close_Connection();

    /** Runs one device command; on 0, answer.value holds the reply's data fields. */
    int execute_Command(int cmd, String data, Holder<String> answer);

    /** Bit (0..7) of status byte (0..5) of the last reply. */
    boolean get_SBit_State(byte statusByte, byte bit);

    void dispose();
}
