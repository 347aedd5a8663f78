/*
 * Splits a serial byte stream into responses. Single control bytes become end, enquiry, ack, nack
 * or error responses. A framed packet is collected in frameBuffer and enqueued as a packed
 * response. The parse state and partial frame persist in fields between onBytesReceived calls, so
 * a frame split across reads is still assembled.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import purejavacomm.SerialPort;

public final class SerialPacketReader extends BufferedSerialReader {

    /**
     * 0 means idle between packets and 1 means inside a frame body; 2 to 5 read the four bytes
     * that follow byte 3.
     */
    private int state = 0;
    private byte[] frameBuffer = new byte[1024];
    private int frameLength = 0;

    public SerialPacketReader(InputStream stream, SerialPort port) {
        super(stream, port);
    }

    @Override
    public final void onBytesReceived(byte[] data, int length) {
        int index = 0;

        while (index < length) {
            byte b = data[index];
            switch (this.state) {
                // Idle: bytes other than 2, 4, 5, 6, 21 and 64 are skipped; byte 2 is stored as
                // the first frame byte.
                case 0:
                    switch (b) {
                        case 2:
                            this.frameBuffer[this.frameLength++] = b;
                            this.state = 1;
                            ++index;
                            continue;
                        case 4:
                            this.enqueue(PacketBuilder.endResponse());
                            ++index;
                            continue;
                        case 5:
                            this.enqueue(PacketBuilder.enquiryResponse());
                            ++index;
                            continue;
                        case 6:
                            this.enqueue(PacketBuilder.ackResponse());
                            ++index;
                            continue;
                        case 21:
                            this.enqueue(PacketBuilder.nackResponse());
                            ++index;
                            continue;
                        // Falls through to default only to advance the index after enqueuing.
                        case 64:
                            this.enqueue(PacketBuilder.errorResponse());
                        default:
                            ++index;
                            continue;
                    }
                // Every body byte, including a repeated 2, is stored until byte 3 arrives.
                case 1:
                    this.frameBuffer[this.frameLength++] = b;
                    if (b == 3) {
                        this.state = 2;
                    }

                    ++index;
                    continue;
                case 2:
                    this.frameBuffer[this.frameLength++] = b;
                    this.state = 3;
                    ++index;
                    continue;
                case 3:
                    this.frameBuffer[this.frameLength++] = b;
                    this.state = 4;
                    ++index;
                    continue;
                case 4:
                    this.frameBuffer[this.frameLength++] = b;
                    this.state = 5;
                    ++index;
                    continue;
                // The fourth byte after byte 3 completes the frame: e.g. 2, one body byte, 3 and
                // four more give a 7-byte copy. The frame length then resets for the next frame,
                // and the fall-through advances the index.
                case 5:
                    this.frameBuffer[this.frameLength++] = b;
                    byte[] frame = new byte[this.frameLength];
                    System.arraycopy(this.frameBuffer, 0, frame, 0, this.frameLength);
                    this.enqueue(PacketBuilder.packedResponse(frame));
                    this.state = 0;
                    this.frameLength = 0;
                default:
                    ++index;
            }
        }

    }

    @Override
    public final Object readResponse(int timeout) throws IOException {
        Response response;
        if ((response = (Response) super.readResponse(timeout)) == null) {
            response = new Response();
        }

        return response;
    }
}
