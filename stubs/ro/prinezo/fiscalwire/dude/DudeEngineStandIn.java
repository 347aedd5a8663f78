// Stand-in for the vendor's DUDE COM engine (Windows only, not to be had here); not the real thing.
// TCP mode (set_TCPIP) only: each execute_Command is sent to the device as a gen4 request frame, and the reply's
// data and status bits are handed back. RS232 mode cannot be served here: open_Connection then answers
// 33022 ("Device not connected").
package ro.prinezo.fiscalwire.dude;

import com4j.Holder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import ro.ixsanix.standin.Gen4Frames;

final class DudeEngineStandIn implements ICFD_DUDE {

    private static final int OK = 0, TIMEOUT = 6, NOT_CONNECTED = 33022, PROTOCOL = 33028;

    private String host;
    private int port = -1;
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private int seq = 0;
    private byte[] status = new byte[8];

    @Override
    public String rs232_COMPortList() {
        return "";
    }

    @Override
    public int set_RS232(int comNumber, int baud) {
        host = null;
        return OK;
    }

    @Override
    public int set_TCPIP(String ip, short port) {
        this.host = ip;
        // the 16 bits of the port number, read unsigned (ports above 32767 arrive negative)
        this.port = port & 0xFFFF;
        return OK;
    }

    @Override
    public int open_Connection() {
        if (host == null) return NOT_CONNECTED;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 5000);
            socket.setSoTimeout(10000);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            return OK;
        } catch (IOException e) {
            socket = null;
            return TIMEOUT;
        }
    }

    @Override
    public int close_Connection() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // closed anyway
            }
            socket = null;
        }
        return OK;
    }

    @Override
    public int execute_Command(int cmd, String data, Holder<String> answer) {
        if (socket == null) return NOT_CONNECTED;
        try {
            seq = seq % 127 + 1;
            out.write(Gen4Frames.request(seq, cmd, data.getBytes(StandardCharsets.ISO_8859_1)));
            out.flush();
            Gen4Frames.Frame f = Gen4Frames.read(in, true);
            if (f == null || !f.bccOk || f.seq != seq) return PROTOCOL;
            status = f.status;
            answer.value = new String(f.data, StandardCharsets.ISO_8859_1);
            return OK;
        } catch (IOException e) {
            return TIMEOUT;
        }
    }

    @Override
    public boolean get_SBit_State(byte statusByte, byte bit) {
        return (status[statusByte] >> bit & 1) != 0;
    }

    @Override
    public void dispose() {
        close_Connection();
    }
}
