/*
 * Drives a receipt device over a serial port by turning a receipt into a fixed dialogue of single
 * control bytes and 69-byte frames. createReader and createWriter raise RTS and wrap the streams,
 * and handshake checks the device with one ENQUIRE byte. printReceipt writes each frame or control
 * byte and then reads one reply, whose status decides whether the dialogue goes on, recovers or
 * stops. Frames come from the shared PacketBuilder, whose appendChecksum fills their last four
 * bytes. All traffic is logged through the printer made in the constructor, which printReceipt
 * casts to FileLogger, as it casts errorReporter to ReceiptRecord.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import purejavacomm.SerialPort;

public final class OptimusDriver extends SalesEcrConnection {
    /**
     * Passed to read for every reply in printReceipt; handshake passes the same literal value.
     */
    private static final int FRAME_TIMEOUT = 3000;
    /**
     * One builder per driver; it resets its checksum state on each frame, so frames built one
     * after another don't affect each other.
     */
    private PacketBuilder packetBuilder;

    /**
     * The superclass and the logger both get a folder path built from the model, so each model
     * keeps its own driver folder with a logs folder inside it.
     */
    public OptimusDriver(final String model, final Vector ports) {
        super("driver" + File.separator + "optimus" + model + File.separator);
        this.packetBuilder = new PacketBuilder();
        this.ports = ports;
        printer = new FileLogger("driver" + File.separator + "optimus" + model + File.separator + "logs");
        errorReporter = new ReceiptRecord();
    }

    private static void setRts(final SerialPort serialPort) {
        try {
            serialPort.setRTS(true);
        } catch (RuntimeException noModemLines) {
            // a port without modem lines (a pseudo-terminal) refuses RTS; it can still carry data
        }
    }

    /**
     * RTS is raised here and again in createWriter, so the line is set whichever of the two is
     * created first.
     */
    @Override
    public final SerialReader createReader(final SerialPort serialPort, final InputStream inputStream) {
        setRts(serialPort);
        return new SerialPacketReader(inputStream, serialPort);
    }

    @Override
    public final PortWriter createWriter(final SerialPort serialPort, final OutputStream outputStream) {
        setRts(serialPort);
        return new OptimusWriter(outputStream);
    }

    @Override
    public final Integer[] getAvailablePorts() {
        return new Integer[]{9600, 38400, 19200, 9600, 4800, 2400, 1200};
    }

    /**
     * Casts whatever the superclass read returns to Response and logs it with "<<", so each reply
     * appears right under the request that caused it.
     */
    private Response readResponse() throws ForcedTerminationException {
        final Response response = (Response) super.read(FRAME_TIMEOUT);
        printLine("<< " + response);
        return response;
    }

    /**
     * Uses super.write rather than this.write so a single control byte is logged once, by the name
     * shown below, instead of also as text and hex; values without a name are logged as hex.
     */
    private void sendControlByte(final byte controlByte) throws ForcedTerminationException {
        super.write(new byte[]{controlByte});
        switch (controlByte) {
            case 0x04:
                printLine(">> END");
                break;
            case 0x05:
                printLine(">> ENQUIRE");
                break;
            case 0x06:
                printLine(">> ACK");
                break;
            default:
                printLine(">> " + ByteUtil.toHex(controlByte));
        }
    }

    /**
     * Logs each frame after writing it, both as text and as hex: the text shows the name and
     * number fields, the hex shows the framing and checksum bytes.
     */
    @Override
    public final void write(final byte[] bytes) throws ForcedTerminationException {
        super.write(bytes);
        printLine(">> " + new String(bytes) + " " + ByteUtil.toHexString(bytes));
    }

    /**
     * Sends one ENQUIRE byte and accepts the device only on an ACK reply; any other status, or an
     * IOException from the write or read, returns false. Only on success do the reader and writer
     * get printer as their logger and listener, so later traffic goes to the driver's logs.
     */
    @Override
    public final boolean handshake(final SerialReader serialReader, final PortWriter portWriter) {
        try {
            final byte[] b = new byte[]{5};
            AppLogger.warning(this, "writing : " + ByteUtil.toHexString(b));
            portWriter.write(b);
            final Response respFrame = (Response) serialReader.readResponse(3000);
            AppLogger.warning(this, "reading : " + respFrame);
            if (respFrame.status != ResponseType.ACK) {
                return false;
            }
            serialReader.logger = printer;
            portWriter.listener = printer;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens with ENQUIRE, reset and status frames, then reopens the receipt and sends the items
     * with their adaos frames, the receipt adaos, the comments and the payment frame, and closes
     * with END. totalSum grows only from acknowledged lines, so the payment frame states what the
     * device accepted. orderItem is cast to Receipt3, so any other OrderItem type throws
     * ClassCastException.
     */
    @Override
    public final void printReceipt(final OrderItem orderItem) throws ForcedTerminationException {
        try {
            ((FileLogger) printer).date = new Date();
            printer.print(orderItem.toString());

            final Receipt3 receipt = (Receipt3) orderItem;
            final Vector items = receipt.get();
            double totalSum = 0.0;
            // Drops bytes already waiting so the first reply read belongs to this ENQUIRE and not
            // to an earlier exchange.
            this.reader.clearInput();

            sendControlByte((byte) 5);
            readResponse();
            write(PacketBuilder.resetFrame);
            readResponse();
            this.write(this.packetBuilder.buildStatusFrame());
            final Response response = readResponse();
            // An ERROR after the status frame is answered with END, ACK, ACK, END; an ACK gets a
            // single END. With any other status nothing is sent here.
            if (response.status == ResponseType.ERROR) {
                sendControlByte((byte) 4);
                readResponse();
                sendControlByte((byte) 6);
                readResponse();
                sendControlByte((byte) 6);
                readResponse();
                sendControlByte((byte) 4);
            } else if (response.status == ResponseType.ACK) {
                sendControlByte((byte) 4);
                readResponse();
            }

            // The receipt proper always starts with a fresh ENQUIRE and reset, whatever the status
            // exchange returned.
            sendControlByte((byte) 5);
            readResponse();
            write(PacketBuilder.resetFrame);
            readResponse();

            // i can be decremented in the ERROR branch, so one item may be sent more than once;
            // totalSum only grows on ACK, so a retried item still counts once.
            for (int i = 0; i < items.size(); i++) {
                final ReceiptItem item = (ReceiptItem) items.get(i);
                final double price = item.getPrice();
                // Price and quantity are kept to three decimals and the line value to two; every
                // change is logged with "!!", which shows where the device's total may differ from
                // the order's.
                final double roundedPrice = MathUtil.roundDecimalSafe(price, 3);
                if (price != roundedPrice) {
                    printLine("!!ROUNDED PRICE : " + price + " to : " + roundedPrice);
                }
                final double quantity = item.getQuantity();
                final double roundedQuantity = MathUtil.roundDecimalSafe(quantity, 3);
                if (quantity != roundedQuantity) {
                    printLine("!!ROUNDED QTY : " + quantity + " to : " + roundedQuantity);
                }
                // Rounded again because the product of two three-decimal numbers can carry more
                // decimals: 0.333 × 3 gives about 0.999, which is then cut to two places.
                final double value = roundedPrice * roundedQuantity;
                final double roundedValue = MathUtil.roundDecimalSafe(value, 2);
                if (value != roundedValue) {
                    printLine("!!ROUNDED VALUE : " + value + " to : " + roundedValue);
                }
                String name = item.getName();
                final char codTva = item.getCodTva();

                // item frame: STX 'D' 'q' '1', name, VAT code, price, quantity, value, ETX, checksum
                final byte[] itemFrame = new byte[69];
                Arrays.fill(itemFrame, (byte) 32);
                itemFrame[0] = 2;
                itemFrame[1] = 68;
                itemFrame[2] = 113;
                itemFrame[3] = 49;
                // Cutting at 18 characters keeps the name within bytes 4 to 21, so it never
                // reaches the VAT code at byte 22.
                if (name.length() > 18) {
                    name = name.substring(0, 18);
                }
                System.arraycopy(name.getBytes(), 0, itemFrame, 4, name.length());
                itemFrame[22] = (byte) codTva;
                // Decimal points are removed and each number is right-aligned so its last digit
                // sits just before byte 33, 43 or 53; a ten-character price, for example, fills
                // bytes 23 to 32.
                final String priceText = NumberFormatUtils.formatInteger(roundedPrice).replace(".", "");
                System.arraycopy(priceText.getBytes(), 0, itemFrame, 33 - priceText.length(), priceText.length());
                final String quantityText = NumberFormatUtils.formatQuantity(roundedQuantity).replace(".", "");
                System.arraycopy(quantityText.getBytes(), 0, itemFrame, 43 - quantityText.length(),
                        quantityText.length());
                final String valueText = NumberFormatUtils.formatInteger(roundedValue).replace(".", "");
                System.arraycopy(valueText.getBytes(), 0, itemFrame, 53 - valueText.length(), valueText.length());
                itemFrame[64] = 3;
                // ETX must already be at byte 64, because appendChecksum covers bytes 1 to 64 and
                // writes bytes 65 to 68.
                this.packetBuilder.appendChecksum(itemFrame);
                write(itemFrame);

                // On NOTHING a disconnect message is shown, using showDialog, and the loop carries
                // on, as it does for NACK or any other status; such a line is not added to
                // totalSum.
                final ResponseType status = readResponse().status;
                switch (status) {
                    case ACK:
                        totalSum += roundedValue;
                        break;
                    case ERROR: {
                        // An item ERROR starts recovery: END, ACK, ACK, END, then ENQUIRE, reset
                        // and a status frame. The operator dialog and a retry come only if that
                        // status frame also returns ERROR and the END after it brings an ENQUIRE.
                        // Every other path reaches the return and drops the rest of the receipt
                        // without a payment frame.
                        sendControlByte((byte) 4);
                        readResponse();
                        sendControlByte((byte) 6);
                        readResponse();
                        sendControlByte((byte) 6);
                        readResponse();
                        sendControlByte((byte) 4);
                        sendControlByte((byte) 5);
                        readResponse();
                        write(PacketBuilder.resetFrame);
                        readResponse();
                        this.write(this.packetBuilder.buildStatusFrame());
                        if (readResponse().status == ResponseType.ERROR) {
                            sendControlByte((byte) 4);
                            if (readResponse().status == ResponseType.ENQUIRE) {
                                sendControlByte((byte) 6);
                                readResponse();
                                sendControlByte((byte) 6);
                                readResponse();
                                sendControlByte((byte) 4);
                                final ReceiptRecord record = (ReceiptRecord) errorReporter;
                                // the operator is asked for a Z report at most twice per receipt
                                boolean retry = true;
                                // The retry count lives in the shared ReceiptRecord, keyed by the
                                // receipt object. A new receipt sets receiptNumber to 2 and each
                                // retry lowers it: the first error goes 2→1, the second 1→0, and a
                                // third finds 0 and returns.
                                if (record.receipt == receipt) {
                                    if (record.receiptNumber <= 0) {
                                        retry = false;
                                    }
                                } else {
                                    record.receiptNumber = 2;
                                }
                                if (retry) {
                                    EcrHelper.showChoiceDialog(AppWindow.mainFrame,
                                            "<html><font color=red size=5>Emiteti Raport Zilnic Z din casa de marcat!</font><font color=green size=4><br>Apasati: '3' 'S.TOTAL' parola 'OK' 'OK' (raport casa)<br> asteptati...</tr><br>Apasati: '1' 'S.TOTAL' (revenire mod vanzare)</font>",
                                            "Atentie", new String[]{"am facut"});
                                    record.receipt = receipt;
                                    record.receiptNumber--;
                                    // After the operator confirms, stale input is dropped and the
                                    // driver pauses before END, ENQUIRE and reset reopen the
                                    // receipt.
                                    this.reader.clearInput();
                                    SerialPortDetector.sleep(1000L);
                                    sendControlByte((byte) 4);
                                    readResponse();
                                    sendControlByte((byte) 5);
                                    readResponse();
                                    write(PacketBuilder.resetFrame);
                                    readResponse();
                                    // With i lowered, the loop's i++ lands on the same index
                                    // again, so the failed item is rebuilt and resent.
                                    i--;
                                    continue;
                                }
                            }
                        }
                        // Returning from inside try still runs the finally block, so the log is
                        // flushed and the closing pause happens on this path too.
                        return;
                    }
                    case NOTHING:
                        errorReporter.showError(
                                "<html><font color=red size=5>Casa este deconectata!</font><br>Verificati:<font color=blue><br> 1)Casa este conectata cu calculator<br> 2)Casa este in modul Online(OFF 1 1 Total)<br> 3)Scoateti Z(golire)</font></html>",
                                this.showDialog);
                        break;
                    default:
                        break;
                }

                // A positive adaos is sent as a surcharge frame ('9') and a negative one as a
                // discount frame ('5'), right-aligned to end before byte 14. If both the item and
                // this frame were acknowledged, totalSum then changes by that percentage of the
                // line value.
                if (item.getAdaos() != 0.0) {
                    // Starts as NOTHING so totalSum changes only when an adaos frame was sent and
                    // acknowledged.
                    ResponseType adaosStatus = ResponseType.NOTHING;
                    if (item.getAdaos() > 0.0) {
                        final double adaos = item.getAdaos();
                        final byte[] adaosFrame = new byte[69];
                        Arrays.fill(adaosFrame, (byte) 32);
                        adaosFrame[0] = 2;
                        adaosFrame[1] = 68;
                        adaosFrame[2] = 113;
                        adaosFrame[3] = 57;
                        final String adaosText = NumberFormatUtils.formatInteger(adaos).replace(".", "");
                        System.arraycopy(adaosText.getBytes(), 0, adaosFrame, 14 - adaosText.length(),
                                adaosText.length());
                        adaosFrame[64] = 3;
                        this.packetBuilder.appendChecksum(adaosFrame);
                        write(adaosFrame);
                        adaosStatus = readResponse().status;
                    } else if (item.getAdaos() < 0.0) {
                        // The discount frame carries the size of the discount; its sign is given
                        // by type byte '5' instead of '9'.
                        final double discount = -item.getAdaos();
                        final byte[] discountFrame = new byte[69];
                        Arrays.fill(discountFrame, (byte) 32);
                        discountFrame[0] = 2;
                        discountFrame[1] = 68;
                        discountFrame[2] = 113;
                        discountFrame[3] = 53;
                        final String discountText = NumberFormatUtils.formatInteger(discount).replace(".", "");
                        System.arraycopy(discountText.getBytes(), 0, discountFrame, 14 - discountText.length(),
                                discountText.length());
                        discountFrame[64] = 3;
                        this.packetBuilder.appendChecksum(discountFrame);
                        write(discountFrame);
                        adaosStatus = readResponse().status;
                    }
                    if (status == ResponseType.ACK && adaosStatus == ResponseType.ACK) {
                        // For a line value of 20.00, an adaos of 10 adds 2.00 and an adaos of -10
                        // takes 2.00 away.
                        totalSum += roundedValue * (item.getAdaos() / 100.0);
                    }
                }
            }

            // The receipt-level adaos uses type 'A' for a surcharge and '6' for a discount. Unlike
            // the item adaos, an ERROR reply here runs recovery and drops the receipt.
            if (receipt.getAdaosTotal() != 0.0) {
                if (receipt.getAdaosTotal() > 0.0) {
                    final double adaosTotal = receipt.getAdaosTotal();
                    final byte[] adaosFrame = new byte[69];
                    Arrays.fill(adaosFrame, (byte) 32);
                    adaosFrame[0] = 2;
                    adaosFrame[1] = 68;
                    adaosFrame[2] = 113;
                    adaosFrame[3] = 65;
                    final String adaosText = NumberFormatUtils.formatInteger(adaosTotal).replace(".", "");
                    System.arraycopy(adaosText.getBytes(), 0, adaosFrame, 14 - adaosText.length(),
                            adaosText.length());
                    adaosFrame[64] = 3;
                    this.packetBuilder.appendChecksum(adaosFrame);
                    write(adaosFrame);
                } else {
                    final double discountTotal = -receipt.getAdaosTotal();
                    final byte[] discountFrame = new byte[69];
                    Arrays.fill(discountFrame, (byte) 32);
                    discountFrame[0] = 2;
                    discountFrame[1] = 68;
                    discountFrame[2] = 113;
                    discountFrame[3] = 54;
                    final String discountText = NumberFormatUtils.formatInteger(discountTotal).replace(".", "");
                    System.arraycopy(discountText.getBytes(), 0, discountFrame, 14 - discountText.length(),
                            discountText.length());
                    discountFrame[64] = 3;
                    this.packetBuilder.appendChecksum(discountFrame);
                    write(discountFrame);
                }
                if (readResponse().status == ResponseType.ERROR) {
                    sendControlByte((byte) 4);
                    if (readResponse().status == ResponseType.ENQUIRE) {
                        sendControlByte((byte) 6);
                        readResponse();
                        sendControlByte((byte) 6);
                        readResponse();
                        sendControlByte((byte) 4);
                        sendControlByte((byte) 5);
                        readResponse();
                        write(PacketBuilder.resetFrame);
                        readResponse();
                        this.write(this.packetBuilder.buildStatusFrame());
                        readResponse();
                        sendControlByte((byte) 4);
                        readResponse();
                    }
                    return;
                }
                // Applied to the running total after all items, so a totalSum of 50.00 with an
                // adaos total of -10 becomes 45.00; it is not rounded again before the payment
                // frame.
                totalSum += totalSum * (receipt.getAdaosTotal() / 100.0);
            }

            final Vector comments = receipt.getComments();
            // Each comment goes out as an 'E' frame, cut to 18 characters at bytes 4 to 21; its
            // reply is read but the status is not checked.
            for (int i = 0; i < comments.size(); i++) {
                String comment = (String) comments.get(i);
                final byte[] commentFrame = new byte[69];
                Arrays.fill(commentFrame, (byte) 32);
                commentFrame[0] = 2;
                commentFrame[1] = 68;
                commentFrame[2] = 113;
                commentFrame[3] = 69;
                if (comment.length() > 18) {
                    comment = comment.substring(0, 18);
                }
                System.arraycopy(comment.getBytes(), 0, commentFrame, 4, comment.length());
                commentFrame[64] = 3;
                this.packetBuilder.appendChecksum(commentFrame);
                write(commentFrame);
                readResponse();
            }

            // An ERROR reply to the payment frame runs the same recovery as the receipt adaos and
            // returns without the closing END.
            write(this.packetBuilder.buildPaymentFrame(totalSum, receipt.getPayments()));
            if (readResponse().status == ResponseType.ERROR) {
                sendControlByte((byte) 4);
                if (readResponse().status == ResponseType.ENQUIRE) {
                    sendControlByte((byte) 6);
                    readResponse();
                    sendControlByte((byte) 6);
                    readResponse();
                    sendControlByte((byte) 4);
                    sendControlByte((byte) 5);
                    readResponse();
                    write(PacketBuilder.resetFrame);
                    readResponse();
                    this.write(this.packetBuilder.buildStatusFrame());
                    readResponse();
                    sendControlByte((byte) 4);
                    readResponse();
                }
                return;
            }
            // The closing END is sent only after an accepted payment frame.
            sendControlByte((byte) 4);
            readResponse();
        } finally {
            // Runs on every exit, including returns and exceptions: blank lines separate receipts
            // in the log, flush2 writes it out, and the pause delays the return to the caller.
            printer.print("\n\n");
            ((FileLogger) printer).flush2();
            SerialPortDetector.sleep(3000L);
        }
    }
}
