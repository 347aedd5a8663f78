/*
 * Drives a fiscal printer over a serial port or, when the configured port starts with "tcp", over
 * a socket. loadConfig must run first: it reads the port, speed, discount modes and digit settings
 * and builds the callback object that every connection receives. onEnabled then replaces any open
 * connection. Until it runs the connection field is null, and startPrinting, onShutdown, onResult
 * and the report hooks would throw. The two printReceipt overloads turn either structured sale
 * lines or line-based receipt text into command vectors and queue them on the connection. The
 * report, cash in/out and duplicate hooks queue ready-made jobs from SerialConnection2 factories.
 */
package ro.ixsanix.ecr.datecsgen3;

import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import unnamed.BonGroup;
import unnamed.DeviceDetectionHandler;
import unnamed.DiscountLine;
import unnamed.EcrCallback;
import unnamed.EcrModel;
import unnamed.EcrPrinterBase;
import unnamed.ErrorSeverity;
import unnamed.FeatureFlag;
import unnamed.FileUtil;
import unnamed.FiscalPrinterDriver2;
import unnamed.GenericEcrCallbacks;
import unnamed.LicenseManager;
import unnamed.AppLogger;
import unnamed.MathUtil;
import unnamed.NumberFormatUtils;
import unnamed.PaymentCommand2;
import unnamed.PaymentSummary;
import unnamed.PrinterCommand;
import unnamed.ReceiptCallback;
import unnamed.ReceiptLineParser;
import unnamed.ReceiptLogger2;
import unnamed.SaleLine;
import unnamed.SaleLine2;
import unnamed.SerialConnection2;
import unnamed.SocketConnection;
import unnamed.TextLine;
import unnamed.StringHelper;
import unnamed.Validator;

/**
 * Driver for Datecs fiscal printers connected over a serial port or TCP.
 */
public class Generic extends EcrPrinterBase {

    /**
     * Built in loadConfig and passed both to the current connection and to every connection
     * onEnabled creates later.
     */
    private EcrCallback ecrCallback;

    /**
     * Starts empty and is replaced by the "ecrPort" property; a value starting with "tcp" selects
     * SocketConnection in onEnabled.
     */
    private String ecrPort = "";
    /**
     * Used only for serial connections; loadConfig overwrites it with "ecrSpeed", which defaults
     * to the same value.
     */
    private int ecrSpeed = 38400;

    // Fisical printer
    private SerialConnection2 connection;

    private boolean discountGlobal;
    /**
     * Per-product discount mode; loadConfig clears discountGlobal whenever this is set, so at most
     * one of the two is true.
     */
    private boolean discountLaProdus;

    /**
     * this should be set in config
     */
    public boolean errorNotifications;

    /**
     * Filled by loadConfig with every datecs.ecr.code.* value, then the non-blank licence code,
     * then a fixed code added last on every load.
     */
    private Vector<String> ecrCodes = new Vector<String>();

    /**
     * Port name prefixes with "/dev/" removed, parsed from the comma-separated "ecrPortFilters"
     * property.
     */
    private Vector<String> portFilters = new Vector<String>();

    /**
     * Device number handed to each connection onEnabled creates.
     */
    private int ecrId = 0;

    // contains ReceiptLogger2 instances
    public Vector<ReceiptLogger2> eventListeners = new Vector<ReceiptLogger2>();

    @Override
    public final boolean startPrinting() {
        // Needs a connection from onEnabled; this is the path that starts one created with active
        // false.
        connection.start();
        return true;
    }

    @Override
    public final void loadConfig(Properties config) {
        // Lets the base class read its settings first, including the digit counts and flags used
        // later when receipts are parsed.
        super.loadConfig(config);

        // Has no default; if the property is missing the field becomes null and onEnabled fails on
        // startsWith.
        ecrPort = config.getProperty("ecrPort");

        // Properties gives no key order, so the datecs.ecr.code.* values land in ecrCodes in
        // whatever order the enumeration returns them.
        Enumeration allKeys = config.propertyNames();
        while (allKeys.hasMoreElements()) {
            String property = (String) allKeys.nextElement();
            if (property.startsWith("datecs.ecr.code.")) {
                String propertyValue = config.getProperty(property);

                ecrCodes.add(propertyValue);
            }
        }

        String licenceCode = config.getProperty("ecrLicenceCode");
        if(Validator.isNotBlank(licenceCode)){
            ecrCodes.add(licenceCode);
        }

        ecrCodes.add("ECR_LICENCE_CODE_PLACEHOLDER");

        discountGlobal = Boolean.parseBoolean(config.getProperty("discountGlobal", "false"));

        discountLaProdus = Boolean.parseBoolean(config.getProperty("discountLaProdus", "false"));

        errorNotifications = Boolean.parseBoolean(config.getProperty("errorNotifications", "true"));

        ecrId = Integer.parseInt(config.getProperty("ecrId", "0"));

        ecrSpeed = Integer.parseInt(config.getProperty("ecrSpeed", "38400"));

        // With the default, "/dev/ttyS.,/dev/ttyUSB.,COM." becomes "ttyS.,ttyUSB.,COM." and splits
        // into the three entries "ttyS.", "ttyUSB." and "COM.".
        portFilters = StringHelper.split(config.getProperty("ecrPortFilters", "/dev/ttyS.,/dev/ttyUSB.,COM.").replace("/dev/", ""), ',');

        // Per-product discount takes priority: with both properties true, only discountLaProdus
        // stays on.
        if (discountLaProdus) {
            discountGlobal = false;
        }

        System.out.println("Filters: " + portFilters + " ecrId : " + ecrId);

        ecrType = EcrModel.Datecs_DP25;

        // A new callback object is made on every load. An existing connection is switched to it
        // below, and connections made later get it through their constructor.
        this.ecrCallback = new GenericEcrCallbacks(this);

        if (connection != null)
            connection.setCallback(ecrCallback);
    }

    @Override
    public final void onResult(DeviceDetectionHandler callback) {
        AppLogger.warning(this, "Set EcrSerialNumberReadInterface to " + callback);
        // Points the connection's output at the given handler, which will receive what the device
        // reports back; needs a connection from onEnabled.
        connection.outputListener = callback;
    }


    @Override
    public final synchronized void onShutdown() {
        AppLogger.warning(this, "STOPING ECR DRIVER");
        // synchronized with onEnabled so a shutdown cannot interleave with the replacement of the
        // connection.
        connection.shutdown();
    }

    @Override
    public final synchronized void onEnabled(boolean active) {
        AppLogger.warning(this, "STARTING ECR DRIVER");
        // The old connection is shut down before it is replaced, so two connections never hold the
        // port at once.
        if (connection != null) { connection.shutdown(); }
        if (ecrPort.startsWith("tcp")) {
            connection = new SocketConnection(ecrPort, ecrCallback, ecrId);
        } else {
            connection = new SerialConnection2(ecrPort, ecrSpeed, ecrCallback, ecrId);
        }

        // When active is false the connection is created but not started; startPrinting or a later
        // onEnabled(true) starts it.
        if (active) { connection.start(); }
    }

    @Override
    public final void printReceipt(Vector saleLines, double totale, Vector payments, Vector messages, String billId) {
        // Builds three lists that are queued as sales first, then payments, then text lines.
        Vector<SaleLine2> sales = new Vector<SaleLine2>();
        Vector<PaymentCommand2> paymentCommands = new Vector<PaymentCommand2>();
        Vector<TextLine> texts = new Vector<TextLine>();

        double totalValoare = 0.0d;

        for (final Object saleLine1 : saleLines) {
            // Each element must be a SaleLine, or the cast throws ClassCastException.
            SaleLine saleLine = (SaleLine) saleLine1;
            String descriere = saleLine.getProduct().toUpperCase();
            // Names are upper-cased and padded by StringHelper.pad to a width of 30.
            descriere = StringHelper.pad(30, descriere, null, false);
            double cant = saleLine.getQuantity();
            double ppu;
            // In either discount mode the undiscounted price is sent; otherwise the already
            // discounted unit price is sent and no separate discount is needed.
            if (discountGlobal || discountLaProdus) {
                ppu = saleLine.getPpuOriginal();
            } else {
                ppu = saleLine.getPpuDupaDiscount();
            }
            double discountUnitar = 0.0d;
            if (discountLaProdus) {
                discountUnitar = saleLine.getDiscountUnitar();
            }

            // Only the first character of the VAT code is used, upper-cased; an empty code throws
            // StringIndexOutOfBoundsException.
            Character codTva = saleLine.getCodTva().toUpperCase().charAt(0);

            // The discount is sent as a negative line amount: a unit discount of 0.5 on quantity 3
            // gives -1.5.
            double discountReal = -discountUnitar * cant;
            discountReal = MathUtil.roundDecimalSafe(discountReal, 2);

            // A negative quantity becomes a positive quantity at a negative price with no
            // discount: price 10 and quantity -2 are sent as -10 and 2.
            if (cant >= 0) {
                sales.add(new SaleLine2(descriere, null, codTva, ppu, cant, discountReal));
            } else {
                sales.add(new SaleLine2(descriere, null, codTva, -ppu, -cant, 0d));
            }

            saleLine.getPpuOriginal();
            saleLine.getQuantity();

            saleLine.getPpuOriginal();
            saleLine.getPpuDupaDiscount();
            saleLine.getQuantity();
            // Adds the rounded line value plus the negative discount: price 10, quantity 3 and
            // discount -1.5 add 28.5. A returned line still adds 10 × -2 = -20.
            totalValoare += MathUtil.roundDecimalSafe(ppu * cant, 2) + discountReal;
        }

        // When there are messages, a blank text line is placed before them and another after them.
        if (messages.size() > 0) {
            texts.add(new TextLine(" "));
        }

        for (int i = 0; i < messages.size(); i++) {
            String msg1 = (String) messages.elementAt(i);
            if (!Validator.isNotBlank(msg1)) {
                msg1 = " ";
            }

            // Blank messages print as a single space; each message is upper-cased and cut into
            // chunks of 22 characters.
            String[] msgs = NumberFormatUtils.splitByLength(msg1.toUpperCase(), 22);

            for (String s : msgs) {
                texts.add(new TextLine(s));
            }
        }

        if (messages.size() > 0) {
            texts.add(new TextLine(" "));
        }

        double totalPlatit = 0.0d;

        if (payments.size() != 0) {
            for (final Object payment1 : payments) {
                PaymentSummary payment = (PaymentSummary) payment1;

                double ppu = payment.total;

                // The payment type is the upper-cased first letter of paymentType, and the amount
                // is the payment's total.
                PaymentCommand2 pc = new PaymentCommand2(payment.note, null, payment.paymentType.toUpperCase().charAt(0), Double.valueOf(ppu));
                paymentCommands.add(pc);
                totalPlatit += ppu;
            }
        }

        Vector commands = new Vector();
        commands.addAll(sales);
        commands.addAll(paymentCommands);
        commands.addAll(texts);

        // If goods add up to more than was paid, by StringHelper.isPositive, a final payment of
        // type 'P' with no amount is appended. For 28.5 of goods and 20 paid, that command follows
        // the text lines.
        if (StringHelper.isPositive(totalValoare - totalPlatit)) {
            AppLogger.error(this, "FORCING TOTAL : TotalValoare = " + totalValoare + " totalPlatit = " + totalPlatit);
            commands.add(new PaymentCommand2(null, null, 'P', null));
        }


        // The whole receipt goes to the connection as one queued job under billId.
        connection.enqueueCommands(commands, billId);
    }

    @Override
    public final void onReady() {
        // Each of these hooks queues one prebuilt job: an X report here, a Z report, a cash in/out
        // of amount v, and a duplicate receipt.
        connection.addBon(SerialConnection2.createXReportBon());
    }

    @Override
    public final void onReset() {
        connection.addBon(SerialConnection2.createZReportBon());
    }

    @Override
    public final void onAmount(double v) {
        connection.addBon(SerialConnection2.createCreditDebitBon(v));
    }


    @Override
    public final void onFinish() {
        connection.addBon(SerialConnection2.createDuplicateBon());
    }

    @Override
    public final void onError() {
        // Only sets a flag on the connection; the reset happens when the connection acts on it.
        connection.resetRequested = true;
    }

    @Override
    public final void onFlag(boolean active) {
        super.onFlag(active);

        // After the base class handles the flag, the connection is rebuilt and started only when
        // active is true.
        onEnabled(active);
    }

    private void appendReceiptLines(String bonContent,
                                    Vector<PrinterCommand> sales,
                                    Vector<BonGroup> bons,
                                    Map<Integer, Integer> altCodeResolver,
                                    boolean isPrintingEnabled,
                                    Map<String, String> altTvaResolver) {
        // the result of this replacement is not used; only "&&&" markers are turned into new lines
        bonContent.replaceAll("\\r\\n|\\r|\\n", "&&&");
        // After this step only "&&&" markers act as line breaks beyond the newlines already in the
        // text.
        String normalizedContent = bonContent.replaceAll("&&&", "\n");
        SaleLine2 lastSale = null;
        // Set by payment type 4: C lines before it change the last sale, C lines after it discount
        // the whole receipt.
        boolean isAfterTotal = false;
        boolean lastSaleAddDiscount = false;
        boolean printedNonFiscal = false;
        double lastSaleTotal = 0;
        double curentTotal = 0;
        double totalPlatit = 0;

        for (String line : StringHelper.split(normalizedContent, '\n')) {
            line = ReceiptLineParser.normalizeLine(line);
            // Fields start after the first ';'; a line with no ';' gives index 0, so the whole
            // line is read.
            int startIndex = line.indexOf(";") + 1;
            if (!line.startsWith("P") && !line.startsWith("K")) {
                Vector fields;
                if (line.startsWith("S")) {
                    lastSaleAddDiscount = true;
                    fields = StringHelper.split(line.substring(startIndex), ';');

                    // S fields are name[|code];price;quantity;…;…;VAT code, read at positions 0,
                    // 1, 2 and 5.
                    String price = (String) fields.get(1);

                    if (priceDigits > 0) {
                        price = StringHelper.insertDecimalPoint(price, priceDigits);
                    }

                    Double pret = StringHelper.parseDouble(price);
                    pret = MathUtil.roundDecimal(pret, 2);

                    Double cantitatePozitiv = StringHelper.parseDouble((String) fields.get(2));
                    cantitatePozitiv = MathUtil.roundDecimal(cantitatePozitiv, 3);

                    String tvaCode = (String) fields.get(5);

                    // A non-blank mapping in altTvaResolver replaces the VAT code before it is
                    // parsed as a number.
                    if (Validator.isNotBlank(altTvaResolver.get(tvaCode))) {
                        tvaCode = altTvaResolver.get(tvaCode);
                    }

                    Integer tvaNumeric = Integer.parseInt(tvaCode);

                    String numeCmd = (String) fields.get(0);

                    String productName = null;
                    String productCode = null;
                    // "APA|123" gives name "APA" and code "123"; with no '|' the code stays null.
                    Vector names = StringHelper.split(numeCmd, '|');
                    if (names.size() > 0) {
                        productName = (String) names.get(0);

                        if (names.size() > 1) {
                            productCode = (String) names.get(1);
                        }
                    }
                    // VAT numbers map to letters from 'A': 1 gives 'A', 2 gives 'B', 3 gives 'C'.
                    char tvaCodeLiteral = (char) ('A' + tvaNumeric - 1);

                    lastSale = new SaleLine2(productName, productCode, tvaCodeLiteral, pret.doubleValue(), cantitatePozitiv, null, null);
                    sales.add(lastSale);
                    // Price 2.5 at quantity 3 gives 7.5 for this line, which is also added to the
                    // running total.
                    lastSaleTotal = MathUtil.roundDecimalSafe(pret * cantitatePozitiv, 2);

                    curentTotal = MathUtil.roundDecimalSafe(curentTotal + lastSaleTotal, 2);

                } else if (line.startsWith("C")) {
                    // procent discount
                    lastSaleAddDiscount = false;

                    fields = StringHelper.split(line.substring(startIndex), ';');
                    Double discountTotal = Double.valueOf(StringHelper.parseDouble((String) fields.get(1)));

                    discountTotal = MathUtil.roundDecimal(discountTotal, 2);
                    String operatie = (String) fields.get(0);
                    // Operation "1" flips the sign of the percent stored on the sale or discount
                    // line; any other operation keeps it positive.
                    if (operatie.equals("1")) {
                        discountTotal = -discountTotal;
                    }
                    if (!isAfterTotal) {
                        // Before the total, a C line with no earlier sale only moves the running
                        // total.
                        if (lastSale != null) {
                            lastSale.setReducerePercent(discountTotal);
                        }
                    } else {
                        sales.add(new DiscountLine(true, true, discountTotal, 0));
                    }

                    // The percent applies to the last sale before the total, and to the whole
                    // running total after it.
                    double pretLocal = lastSaleTotal;
                    if (isAfterTotal) {
                        pretLocal = curentTotal;
                    }

                    double pret = pretLocal;

                    discountTotal = -discountTotal;

                    // Traced for 10 percent on 7.5: operation 1 gives 6.75 by either formula,
                    // operation 2 gives 8.25, and other operations leave 7.5.
                    switch (Integer.parseInt(operatie)) {
                        case 1:
                            if (isPrintingEnabled) {
                                discountTotal = Double.valueOf(-discountTotal.doubleValue());
                                double disc = MathUtil.roundDecimalSafe(pretLocal * discountTotal / 100.0D, 2);
                                pret = MathUtil.roundDecimalSafe(pretLocal + disc, 2);
                            } else {
                                pret = MathUtil.roundDecimalSafe(pretLocal * (100.0D - discountTotal) / 100.0D, 2);
                            }
                            break;
                        case 2:
                            pret = MathUtil.roundDecimalSafe(pretLocal * (100.0D - discountTotal) / 100.0D, 2);
                            break;
                        default:
                            break;
                    }
                    // Only the change from the discount is applied: 7.5 becoming 6.75 takes 0.75
                    // off curentTotal.
                    if (pret > pretLocal) {
                        pret = curentTotal + (pret - pretLocal);
                    } else {
                        pret = curentTotal - (pretLocal - pret);
                    }
                    curentTotal = MathUtil.roundDecimalSafe(pret, 2);
                } else if (line.startsWith("T")) {
                    lastSaleAddDiscount = false;

                    // The device serial is printed once before the first payment and then cleared
                    // on the shared driver, so later receipts skip it until it is set again.
                    if (!printedNonFiscal && Validator.isNotBlank(FiscalPrinterDriver2.getInstance().deviceSerial)) {

                        sales.add(new TextLine(FiscalPrinterDriver2.getInstance().deviceSerial));
                        FiscalPrinterDriver2.getInstance().deviceSerial = null;
                    }

                    fields = StringHelper.splitWithReplacement(line.substring(startIndex), ';', '_');
                    if (fields.size() > 0) {
                        Integer tipPlata = 0;
                        try {
                            // A type that is not a number stays 0 and, like any unlisted type,
                            // uses the default code 80.
                            tipPlata = Integer.parseInt((String) fields.get(0));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        // altCodeResolver can remap the incoming type before the switch.
                        if (altCodeResolver != null && altCodeResolver.get(tipPlata) != null) {
                            tipPlata = altCodeResolver.get(tipPlata);
                        }

                        int plata = 80;
                        boolean ignorePrinting = false;
                        switch (tipPlata) {
                            case 1:
                                plata = 78;
                                break;
                            case 2:
                                plata = 67;
                                break;
                            case 3:
                                plata = 68;
                                break;
                            case 4:
                                // Type 4 sends no payment and marks the point after which C lines
                                // discount the whole receipt.
                                ignorePrinting = true;
                                isAfterTotal = true;
                                break;
                            case 5:
                                plata = 73;
                                break;
                            case 6:
                                plata = 74;
                                break;
                            case 8:
                                // Type 8 asks for a copy of the receipt and stops parsing; lines
                                // already queued are still printed by the caller.
                                bons.add(SerialConnection2.createDuplicateBon());
                                return;
                        }
                        Double paymentValue = null;
                        if (!ignorePrinting) {
                            // An amount is used only when a second field exists, holds no '_' and
                            // is a decimal; otherwise the amount is what is still owed.
                            if (fields.size() > 1 && !(((String) fields.get(1)).contains("_")) && Validator.isDecimal((String) fields.get(1))) {
                                String valueLoaded = (String) fields.get(1);

                                if (paymentDigits > 0) {
                                    valueLoaded = StringHelper.insertDecimalPoint(valueLoaded, paymentDigits);
                                }
                                paymentValue = MathUtil.roundDecimalSafe(StringHelper.parseDouble(valueLoaded), 2);
                            }

                            if (paymentValue == null) {
                                // With 28.5 on the receipt and 20 already paid, this pays 8.5.
                                paymentValue = Double.valueOf(curentTotal - totalPlatit);
                            }

                            sales.add(new PaymentCommand2(null, null, (char) plata, paymentValue));
                            if (paymentValue != null) {
                                totalPlatit += paymentValue.doubleValue();
                            }
                        }
                    } else if ((curentTotal > totalPlatit) || !printedNonFiscal) {
                        sales.add(new PaymentCommand2(null, null, 'P', null));
                        totalPlatit = curentTotal;
                    }
                    printedNonFiscal = true;
                } else if (line.startsWith("I")) {
                    lastSaleAddDiscount = false;
                    fields = StringHelper.splitWithReplacement(line.substring(startIndex), ';', '_');

                    if (fields.size() >= 2) {
                        String pickedType = (String) fields.get(0);
                        String pickedAmount = (String) fields.get(1);

                        if (Validator.isInteger(pickedType) && Validator.isDecimal(pickedAmount)) {
                            if (incarcaDigits > 0) {
                                pickedAmount = StringHelper.insertDecimalPoint(pickedAmount, incarcaDigits);
                            }
                            Double value = StringHelper.parseDouble(pickedAmount);
                            Integer cmd = Integer.valueOf(Integer.parseInt(pickedType));

                            switch (cmd) {
                                case 1:
                                    // Type 1 turns the amount negative; every other type keeps it
                                    // positive before the cash in/out job is built.
                                    value = Double.valueOf(-value.doubleValue());
                                    break;
                            }

                            bons.add(SerialConnection2.createCreditDebitBon(value.doubleValue()));
                        }
                    }
                } else if (line.startsWith("X")) {
                    lastSaleAddDiscount = false;
                    bons.add(SerialConnection2.createXReportBon());
                } else if (line.startsWith("Z")) {
                    // Any '0' on a Z line, for example "Z;0", turns it into an X report.
                    if (line.contains("0")) {
                        lastSaleAddDiscount = false;
                        bons.add(SerialConnection2.createXReportBon());
                    } else {
                        lastSaleAddDiscount = false;
                        bons.add(SerialConnection2.createZReportBon());
                    }
                } else if (line.startsWith("A")) {
                    // Z is checked before X, so an A line containing both letters gives a Z
                    // report.
                    if (line.contains("Z")) {
                        lastSaleAddDiscount = false;
                        bons.add(SerialConnection2.createZReportBon());
                    } else if (line.contains("X")) {
                        lastSaleAddDiscount = false;
                        bons.add(SerialConnection2.createXReportBon());
                    }
                } else if (line.startsWith("D")) {
                    lastSaleAddDiscount = false;
                    bons.add(SerialConnection2.createDuplicateBon());
                }
                // Skips the text handling below, which applies only to P and K lines.
                continue;
            }


            // Each non-empty ';'-separated field of a P or K line is a candidate text line; K
            // lines get a "CUI: " prefix.
            for (final Object line1 : StringHelper.split(line.substring(startIndex), ';')) {
                String s = (String) line1;
                if (s == null || s.length() <= 0) {
                    continue;
                }
                boolean printingProducts;
                // Text lines are added only when the licence has the printCodFiscalEnabled
                // feature.
                if (LicenseManager.getInstance().hasFeature(FeatureFlag.printCodFiscalEnabled)) {
                    printingProducts = true;
                } else {
                    printingProducts = false;
                    if (lastSaleAddDiscount) {
                        Vector splitWords = StringHelper.split(s, ' ');
                        for (final Object splitWord : splitWords) {
                            String candidateProductCode = (String) splitWord;
                            candidateProductCode = candidateProductCode.replaceAll("[^\\d.]", "");

                            if (candidateProductCode.length() > 5) {
                                printingProducts = false;
                                break;
                            }
                        }
                    }
                }
                if (printingProducts) {
                    String prefix = "";
                    if (line.startsWith("K")) {
                        prefix = "CUI: ";
                    }
                    sales.add(new TextLine(prefix + s));
                }
            }
            // Cleared after a text line, so only text directly after a sale is examined for long
            // numeric words.
            lastSaleAddDiscount = false;
        }

    }

    //
    // Receipt printer specific methods.
    //
    @Override
    public final void printReceipt(String bonContent, String name, final EcrModel ecrType, String serieFiscala, ReceiptCallback callback, Map<Integer, Integer> altCodesResolution, Map<String, String> altTvaResolver, Map<Integer, Boolean> codFiscal) {
        // When the driver's daily limit check fails, the receipt is dropped without parsing or
        // printing.
        if (!FiscalPrinterDriver2.getInstance().checkDailyLimit()) { return; }

        // The name is split into base and extension: the base is the receipt id, and the extension
        // is passed to the callback as throwError.
        final String[] pe = FileUtil.splitExtension(name);
        String bonId = pe[0];
        String throwError = pe[1];
        // The driver's active flag is passed both as the journal flag to the parser and as
        // isPrintingEnabled to appendReceiptLines.
        boolean journal = FiscalPrinterDriver2.getInstance().active;
        boolean isErrorsFound = false;
        boolean ignoreFileFound = false;

        // Validation and the callback run only when the model, fiscal series and callback are all
        // given; otherwise the text goes straight to printing.
        if (ecrType != null && serieFiscala != null && callback != null) {

            new ReceiptLineParser();
            boolean correctLines = LicenseManager.getInstance().hasFeature(FeatureFlag.correctBonEnabled);
            Vector physicalLines = new Vector();

            // The parser returns a map whose values are vectors of maps keyed by ErrorSeverity,
            // and it fills physicalLines with maps of the same kind.
            Map finalCommands = ReceiptLineParser.parseLines(bonContent, ecrType, correctLines, physicalLines, priceDigits, paymentDigits, nrLogic, altCodesResolution, journal, FiscalPrinterDriver2.getInstance().tvaRateToCode, altTvaResolver, compatibilityOld, codFiscal);

            System.out.println(finalCommands);

            // Any IGNORE_FILE entry, in either structure, marks the file to be skipped; the key
            // loop stops only after the current key's vector is scanned.
            for (Object key : finalCommands.keySet()) {
                if (ignoreFileFound) { break; }
                Vector throwableError = (Vector) finalCommands.get(key);
                for (final Object aThrowableError : throwableError) {
                    Map messages = (Map) aThrowableError;
                    for (Object message2 : messages.keySet()) {
                        ErrorSeverity p = (ErrorSeverity) message2;
                        switch (p) {
                            case IGNORE_FILE:
                                ignoreFileFound = true;
                                break;
                        }
                    }
                }
            }
            for (final Object physicalLine : physicalLines) {
                Map messages = (Map) physicalLine;
                for (Object message2 : messages.keySet()) {
                    ErrorSeverity p = (ErrorSeverity) message2;
                    switch (p) {
                        case IGNORE_FILE:
                            ignoreFileFound = true;
                            break;
                    }
                }
            }

            if (!ignoreFileFound) {
                // The callback gets the parse result only for files that are not skipped.
                callback.handleReceipt(finalCommands, bonContent, serieFiscala, bonId, physicalLines, throwError);
            }


            // Second scan, now for ERROR entries, over the same two structures.
            for (Object key : finalCommands.keySet()) {
                if (isErrorsFound) { break; }
                Vector throwableError = (Vector) finalCommands.get(key);
                for (final Object aThrowableError : throwableError) {
                    Map messages = (Map) aThrowableError;
                    for (Object message2 : messages.keySet()) {
                        ErrorSeverity p = (ErrorSeverity) message2;
                        switch (p) {
                            case ERROR:
                                isErrorsFound = true;
                                break;
                        }
                    }
                }
            }
            for (final Object physicalLine : physicalLines) {
                Map messages = (Map) physicalLine;
                for (Object message2 : messages.keySet()) {
                    ErrorSeverity p = (ErrorSeverity) message2;
                    switch (p) {
                        case ERROR:
                            isErrorsFound = true;
                            break;
                    }
                }
            }

        }

        // A skipped file queues nothing on the connection.
        if (ignoreFileFound) {
            return;
        }

        // Errors block printing only when the base class requires prevalidation; otherwise the
        // receipt is printed despite them.
        if (isErrorsFound && isPrevalidareRequired()) {
            return;
        }

        System.out.println("Received bonId \"" + bonId + "\" items \"" + bonContent + "\" ecrType : " + ecrType + " serieFiscala : " + serieFiscala);

        // Before onEnabled has created a connection nothing is queued, and the receipt is dropped
        // silently.
        if (connection != null) {

            Vector cmds = new Vector();
            Vector bonGroups = new Vector();
            // Receipt commands are queued as one job under the full file name; reports, duplicates
            // and cash in/out jobs found in the text are added afterwards, one at a time.
            appendReceiptLines(bonContent, cmds, bonGroups, altCodesResolution, journal, altTvaResolver);
            if (cmds.size() > 0) {
                connection.enqueueCommands(cmds, name);
            }

            for (Object bonGroup : bonGroups) {
                connection.addBon((BonGroup) bonGroup);
            }
        }

    }

    @Override
    public final void onEvent(ReceiptLogger2 obj) {
        // Listeners are added to a Vector, whose add is synchronized, so registration from several
        // threads does not corrupt the list.
        eventListeners.add(obj);
    }
}
