package unnamed;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReceiptLineParser {
    private static final Pattern amountDotPattern = Pattern.compile("T,[0-9]*,[^;]*;[0-6];[0-9]{1,10}([.]{1}[0-9]{3})*[.][0-9]{2};.*", 2);
    private static final Pattern amountCommaPattern = Pattern.compile("T,[0-9]*,[^;]*;[0-6];[0-9]{1,10}([,]{1}[0-9]{3})*[.][0-9]{2};.*", 2);
    private static final Pattern fiscalCodePattern = Pattern.compile("K,[0-9]*,[^;]*;.*", 2);
    private static final Pattern voidLinePattern = Pattern.compile("V,[0-9]*,[^;]*;[0-2];.*", 2);
    private static final Pattern returnByNumberPattern = Pattern.compile("R,[0-9]*,[^;]*;[0-4];[0-1]{1};[0-9]*;[0-9]*;.*", 2);
    private static final Pattern returnByPeriodPattern = Pattern.compile("R,[0-9]*,[^;]*;[5-9];[0-1]{1};[0-9]{2}-[0-9]{2}-[0-9]{2};[0-9]{2}-[0-9]{2}-[0-9]{2};.*", 2);
    private static final Pattern sixDigitCodePattern = Pattern.compile(".*,[0-9]*,[0-9]{6},.*", 2);
    private static final Pattern dbCodePattern = Pattern.compile(".*,[0-9]*,DB[0-9]{10},.*", 2);
    private static final Pattern salePattern = Pattern.compile("S,[0-9]*,[^;]*;[^;]*;[0-9]{1,10}[.]?[0-9]*;[0-9]{1,10}[.]?[0-9]*;[0-9]*;[0-9]*;[0-9]*[.]*[0-9]*%*;.*", 2);
    private static final Pattern negativeSalePattern = Pattern.compile("S,[0-9]*,[^;]*;[^;]*;-[0-9]{1,10}[.]?[0-9]*;[0-9]{1,10}[.]?[0-9]*;[0-9]*;[0-9]*;[0-9]*[.]*[0-9]*%*;.*", 2);
    private static final Pattern negativeAmountSalePattern = Pattern.compile("S,[0-9]*,[^;]*;[^;]*;[0-9]{1,10}[.]?[0-9]*;-[0-9]{1,10}[.]?[0-9]*;[0-9]*;[0-9]*;[0-9]*[.]*[0-9]*%*;.*", 2);
    private static final Pattern paymentLinePattern = Pattern.compile("T,[0-9]*,[^;]*;.*", 2);
    private static final Pattern paymentLowTypePattern = Pattern.compile("T,[0-9]*,[^;]*;[0-6];.*", 2);
    private static final Pattern paymentType4Pattern = Pattern.compile("T,[0-9]*,[^;]*;[4];.*", 2);
    private static final Pattern operatorLinePattern = Pattern.compile("L,[0-9]*,[^;]*;.*", 2);
    private static final Pattern paymentType8Pattern = Pattern.compile("T,[0-9]*,[^;]*;[8];.*", 2);
    private static final Pattern departmentLinePattern = Pattern.compile("D,[0-9]*,[^;]*;.*", 2);
    private static final Pattern paymentNoCodePattern = Pattern.compile("T,[0-9]*,[^;]*;[0-6];[0-9]{1,10}[.]?[0-9]*;.*", 2);
    private static final Pattern paymentType9Pattern = Pattern.compile("T,[0-9]*,[^;]*;[0-9];[0-9]{1,10}[.]?[0-9]*;.*", 2);
    private static final Pattern paymentMethodPattern = Pattern.compile("P,[0-9]*,[^;]*;[^;]*;.*", 2);
    private static final Pattern zLinePattern = Pattern.compile("Z.*", 2);
    private static final Pattern xLinePattern = Pattern.compile("X.*", 2);
    private static final Pattern aLinePattern = Pattern.compile("A.*", 2);
    private static final Pattern inputLinePattern = Pattern.compile("I,[0-9]*,[^;]*;[0-1];.*", 2);
    private static final Pattern changePattern = Pattern.compile("C,[0-9]*,[^;]*;[0-3];[0-9]{1,10}[.]?[0-9]*;.*", 2);
    private static final Pattern blockLinePattern = Pattern.compile("H.*", 2);
    private static final Pattern unblockLinePattern = Pattern.compile("F.*", 2);
    private static Pattern[] allLinePatterns = {salePattern, paymentLinePattern, paymentLowTypePattern, paymentNoCodePattern, paymentType9Pattern, paymentType4Pattern, operatorLinePattern, changePattern, paymentMethodPattern, zLinePattern, xLinePattern, aLinePattern, inputLinePattern, blockLinePattern, unblockLinePattern, paymentType8Pattern, departmentLinePattern, negativeSalePattern, negativeAmountSalePattern, fiscalCodePattern};

    public static boolean validateReceiptLines(Collection<String> receiptLines) {
        boolean hasInvalidLine = false;
        StringBuilder output = new StringBuilder();
        Iterator<String> lineIterator = receiptLines.iterator();

        while (lineIterator.hasNext()) {
            String receiptLine = lineIterator.next();
            if (!matchesAnyLinePattern(receiptLine)) {
                hasInvalidLine = true;
                output.append("<br><font color=red>").append(receiptLine).append("</font>");
            } else {
                output.append("<br>").append(receiptLine);
            }
        }

        if (hasInvalidLine) {
            output.insert(0, "<html>Formatul bonului este incorrect:");
            output.append("<br><br><font size=4>Bonul este ignorat.</font></html>");
            EcrHelper.showErrorMessage(AppWindow.mainFrame, output.toString(), UiMessages.error);
            return false;
        } else {
            return true;
        }
    }

    private static boolean matchesAnyLinePattern(String line) {
        for (int i = 0; i < allLinePatterns.length; ++i) {
            Matcher matcher = allLinePatterns[i].matcher(line);
            if (matcher.matches()) {
                return true;
            }
        }

        return false;
    }

    private static boolean isCardLine(String line) {
        return matchesPattern(dbCodePattern, line) || matchesPattern(sixDigitCodePattern, line);
    }

    private static boolean matchesPattern(Pattern pattern, String str) {
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    // Decides whether a total line is allowed given the payments and sales accumulated so far
    private static boolean checkTotalLine(EcrModel model, Vector<Map<ErrorSeverity, ReceiptErrorCode>> errors, double totalPlati, double totalVanzari, Vector paymentTypes, boolean totalAsWarning) {
        if (paymentTypes.size() > 0) {
            if (!model.isPermitTotalIfPaidInFull()) {
                if (totalAsWarning) {
                    errors.add(singleErrorMap(ErrorSeverity.WARNING, ReceiptErrorCode.TOTAL_DEJA_ATINS_DAR_LINIE_TOTAL_INTEGRAL));
                    return true;
                } else {
                    errors.add(singleErrorMap(ErrorSeverity.ERROR, ReceiptErrorCode.TOTAL_DEJA_ATINS_DAR_LINIE_TOTAL_INTEGRAL));
                    return false;
                }
            }
        } else if (totalPlati < totalVanzari) {
            return true;
        } else if (totalPlati > totalVanzari) {
            if (!model.isPermitTotalIfPaidInFull()) {
                errors.add(singleErrorMap(ErrorSeverity.ERROR, ReceiptErrorCode.SINTAXA_INCORECTA));
                return false;
            }
        } else if (totalVanzari > 0.0D && !model.isPermitTotalIfPaidInFull()) {
            errors.add(singleErrorMap(ErrorSeverity.ERROR, ReceiptErrorCode.SINTAXA_INCORECTA));
            return false;
        }

        return true;
    }

    private static Hashtable<ErrorSeverity, ReceiptErrorCode> singleErrorMap(ErrorSeverity errorSeverity, ReceiptErrorCode errorCode) {
        Hashtable<ErrorSeverity, ReceiptErrorCode> map = new Hashtable<>();
        map.put(errorSeverity, errorCode);
        return map;
    }

    public static String normalizeLine(String line) {
        line = line.replace(";0:", ";");
        if (matchesPattern(amountDotPattern, line)) {
            line = normalizeAmount(line);
        } else if (matchesPattern(amountCommaPattern, line)) {
            line = normalizeAmount(line);
        }

        return line;
    }

    private static String normalizeAmount(String line) {
        Vector fields = StringHelper.splitWithReplacement(line, ';', '_');
        String amount = (String) fields.get(2);
        amount = amount.replace(".", "").replace(",", "");
        String dec1 = amount.substring(0, amount.length() - 2);
        String dec2 = amount.substring(amount.length() - 2);
        amount = dec1 + "." + dec2;
        return fields.get(0) + ";" + fields.get(1) + ";" + amount + ";";
    }

    public static boolean isValidReceipt(String filePath) {
        try {
            String receiptText = FileUtil.readFile(filePath);
            for (String line : CashRegisterHelper.splitLines(receiptText)) {
                if (isCardLine(line)) {
                    return true;
                }
            }
        } catch (IOException e) {
            AppLogger.logException(ReceiptLineParser.class.getName(), e);
        }
        return false;
    }

    public static Map<Integer, Vector<Map<ErrorSeverity, ReceiptErrorCode>>> parseLines(String receiptText, EcrModel model, boolean totalAsWarning, Vector<Map<ErrorSeverity, ReceiptErrorCode>> reportErrors, int productDecimals, int paymentDecimals, int expectedZ, Map<Integer, Integer> paymentTypeMap, boolean reduceDiscountPercent, Map<Double, Integer> vatRateMap, Map<String, String> vatTextMap, boolean totalIncludesPayments, Map<Integer, Boolean> vatActiveMap) {
        Map<Integer, Vector<Map<ErrorSeverity, ReceiptErrorCode>>> allErrors = Collections.synchronizedMap(new LinkedHashMap<>());
        Vector receiptLines = CashRegisterHelper.splitLines(receiptText);
        boolean isInOperator4Mode = false;
        boolean receiptClosed = false;
        Vector paymentTypes = new Vector();
        double totalPlati = 0.0D;
        double totalRest = 0.0D;
        double totalVanzari = 0.0D;
        double totalUltimaLinie = 0.0D;


        int lineNumber = 0;

        for (String line : (Vector<String>) receiptLines) {
            ++lineNumber;
            Vector<Map<ErrorSeverity, ReceiptErrorCode>> lineErrors = new Vector<>();
            allErrors.put(lineNumber, lineErrors);
            if (StringHelper.isNotEmpty(line)) {
                String normalized = normalizeLine(line);
                if (!normalized.equalsIgnoreCase(line)) {
                    line = normalized;
                }

                if (receiptClosed) {
                    lineErrors.add(singleErrorMap(ErrorSeverity.ERROR, ReceiptErrorCode.SINTAXA_INCORECTA));
                } else {
                    Vector fields;
                    int type;
                    if ((fields = StringHelper.splitWithReplacement(line, ';', '\u0000')).size() > 0) {
                        int zValue = expectedZ;
                        type = 0;
                        String firstField = (String) fields.get(0);
                        Vector parts;
                        String zStr;
                        if ((parts = StringHelper.split(firstField, ',')).size() > 1 && StringHelper.isInteger(zStr = (String) parts.get(1)) && Integer.valueOf(Integer.parseInt(zStr)) == zValue) {
                            type = 1;
                        }

                        if (type == 0) {
                            lineErrors.add(singleErrorMap(ErrorSeverity.ERROR, ReceiptErrorCode.NR_LOGIC_INCORECT));
                            continue;
                        }
                    }

                    if (isCardLine(line)) {
                        reportErrors.add(singleErrorMap(ErrorSeverity.IGNORE_FILE, ReceiptErrorCode.RESPONSE_FILE));
                    } else if (matchesPattern(salePattern, line)
                            || matchesPattern(negativeSalePattern, line)
                            || matchesPattern(negativeAmountSalePattern, line)) {
                        if ((fields = StringHelper.splitWithReplacement(line, ';', '\u0000')).size() < 6) {
                            lineErrors.add(singleErrorMap(ErrorSeverity.ERROR, ReceiptErrorCode.SINTAXA_INCORECTA));
                        } else {
                            String codiArticol = (String) fields.get(1);
                            String pretFaraTva = (String) fields.get(2);
                            if (productDecimals > 0) {
                                pretFaraTva = StringHelper.insertDecimalPoint(pretFaraTva, productDecimals);
                            }

                            String cantitate = (String) fields.get(3);
                            String depNumStr = (String) fields.get(4);
                            String tvaCodeStr = (String) fields.get(5);
                            String tvaTextStr = ((String) fields.get(6)).trim();
                            String aliasTxt;
                            if (Validator.isNotBlank(aliasTxt = vatTextMap.get(tvaTextStr))) {
                                tvaTextStr = aliasTxt;
                            }

                            boolean tvaValid = false;
                            boolean percentMode = false;
                            if (tvaTextStr.contains("%")) {
                                tvaValid = StringHelper.isDouble(tvaTextStr = tvaTextStr.replace("%", "").trim());
                                percentMode = true;
                            } else {
                                tvaValid = StringHelper.isInteger(tvaTextStr);
                            }

                            if (StringHelper.isNotEmpty(codiArticol)
                                    && StringHelper.isDouble(pretFaraTva)
                                    && StringHelper.isDouble(cantitate)
                                    && StringHelper.isInteger(depNumStr)
                                    && StringHelper.isInteger(tvaCodeStr)
                                    && tvaValid) {
                                if (percentMode) {
                                    if (vatRateMap.get(MathUtil.roundDecimal(Double.valueOf(Double.parseDouble(tvaTextStr)), 2)) == null) {
                                        lineErrors.add(singleErrorMap(ErrorSeverity.ERROR, ReceiptErrorCode.COTA_TVA_NEPROGRAMATA));
                                        continue;
                                    }
                                } else {
                                    Boolean tvaActive;
                                    if (vatActiveMap != null && ((tvaActive = vatActiveMap.get(Integer.parseInt(tvaTextStr))) == null || !tvaActive)) {
                                        lineErrors.add(singleErrorMap(ErrorSeverity.ERROR, ReceiptErrorCode.COTA_TVA_DEZACTIVATA));
                                    }
                                }

                                if (Integer.parseInt(depNumStr) > model.getMaxDepartments()) {
                                    lineErrors.add(singleErrorMap(ErrorSeverity.ERROR, ReceiptErrorCode.DEPARTAMENT_INCORECT));
                                } else {
                                    double pret;
                                    if ((pret = MathUtil.roundDecimalSafe(Double.parseDouble(pretFaraTva), 2)) < 0.0 && !model.isAllowNegativePrice()) {
                                        lineErrors.add(singleErrorMap(ErrorSeverity.ERROR, ReceiptErrorCode.FUNCTIE_RETUR_NESUPORTATA));
                                    } else {
                                        double cantDouble = MathUtil.roundDecimalSafe(Double.parseDouble(cantitate), 3);
                                        totalUltimaLinie = MathUtil.roundDecimalSafe(pret * cantDouble, 2);
                                        totalVanzari = MathUtil.roundDecimalSafe(totalVanzari + totalUltimaLinie, 4);
                                    }
                                }
                            } else {
                                lineErrors.add(singleErrorMap(ErrorSeverity.ERROR, ReceiptErrorCode.SINTAXA_INCORECTA));
                            }
                        }
                    } else if (matchesPattern(paymentType4Pattern, line) && totalIncludesPayments) {
                        isInOperator4Mode = true;
                    } else if (matchesPattern(operatorLinePattern, line)) {
                        isInOperator4Mode = true;
                    } else if (totalIncludesPayments && matchesPattern(paymentType8Pattern, line)) {
                        receiptClosed = true;
                    } else if (matchesPattern(departmentLinePattern, line)) {
                        receiptClosed = true;
                    } else if (matchesPattern(paymentNoCodePattern, line) || !totalIncludesPayments && matchesPattern(paymentType9Pattern, line)) {
                        if (checkTotalLine(model, lineErrors, totalPlati, totalVanzari, paymentTypes, totalAsWarning)) {
                            fields = StringHelper.splitWithReplacement(line, ';', '\u0000');
                            String paymentTypeStr;
                            if (!StringHelper.isInteger(paymentTypeStr = (String) fields.get(1))) {
                                lineErrors.add(singleErrorMap(ErrorSeverity.ERROR, ReceiptErrorCode.SINTAXA_INCORECTA));
                                continue;
                            }

                            String amountStr;
                            if ((amountStr = (String) fields.get(2)).equals("\u0000")) {
                                lineErrors.add(singleErrorMap(ErrorSeverity.ERROR, ReceiptErrorCode.SINTAXA_INCORECTA));
                                continue;
                            }

                            if (paymentDecimals > 0) {
                                amountStr = StringHelper.insertDecimalPoint(amountStr, paymentDecimals);
                            }

                            double amount = MathUtil.roundDecimalSafe(Double.parseDouble(amountStr), 2);
                            Character paymentChar;
                            if (!StringHelper.isInteger(String.valueOf(paymentChar = Character.valueOf(paymentTypeStr.charAt(0))))) {
                                lineErrors.add(singleErrorMap(ErrorSeverity.ERROR, ReceiptErrorCode.TIP_PLATA_INCORECT));
                                continue;
                            }

                            // Payment codes from the file may be remapped to the register's own codes
                            Integer paymentCode = Integer.parseInt(String.valueOf(paymentChar));
                            if (paymentTypeMap != null && paymentTypeMap.get(paymentCode) != null) {
                                paymentCode = paymentTypeMap.get(paymentCode);
                            }

                            Character mappedPaymentChar = String.valueOf(paymentCode).charAt(0);
                            PaymentMethod payment;
                            if ((payment = (PaymentMethod) model.getPayments().get(mappedPaymentChar)) == null) {
                                lineErrors.add(singleErrorMap(ErrorSeverity.ERROR, ReceiptErrorCode.TIP_PLATA_INCORECT));
                                continue;
                            }

                            totalPlati = MathUtil.roundDecimalSafe(totalPlati + amount, 2);
                            if (!payment.isPermiteRest()) {
                                totalRest = MathUtil.roundDecimalSafe(totalRest + amount, 2);
                            }

                            if (totalPlati >= totalVanzari) {
                                paymentTypes.add(new Object());
                            }
                        }
                    } else if (matchesPattern(paymentLowTypePattern, line)) {
                        if (checkTotalLine(model, lineErrors, totalPlati, totalVanzari, paymentTypes, totalAsWarning)) {
                            fields = StringHelper.splitWithReplacement(line, ';', '\u0000');
                            String suma;
                            if (!StringHelper.isInteger(suma = (String) fields.get(1))) {
                                lineErrors.add(singleErrorMap(ErrorSeverity.ERROR, ReceiptErrorCode.SINTAXA_INCORECTA));
                            } else {
                                paymentTypes.add(new Object());
                            }
                        }
                    } else if (matchesPattern(paymentLinePattern, line)) {
                        if (checkTotalLine(model, lineErrors, totalPlati, totalVanzari, paymentTypes, totalAsWarning)) {
                            paymentTypes.add(new Object());
                        }
                    } else {
                        String percentTxt;
                        if (matchesPattern(changePattern, line)) {
                            if (!StringHelper.isInteger(percentTxt = (String) (fields = StringHelper.splitWithReplacement(line, ';', '\u0000')).get(1))) {
                                lineErrors.add(singleErrorMap(ErrorSeverity.ERROR, ReceiptErrorCode.SINTAXA_INCORECTA));
                            } else {
                                String valStr;
                                if (!StringHelper.isDouble(valStr = (String) fields.get(2))) {
                                    lineErrors.add(singleErrorMap(ErrorSeverity.ERROR, ReceiptErrorCode.SINTAXA_INCORECTA));
                                } else {
                                    double value = MathUtil.roundDecimalSafe(Double.parseDouble(valStr), 2);
                                    double baseValue = isInOperator4Mode ? totalVanzari : totalUltimaLinie;
                                    int discountType = DiscountType.NO_DISCOUNT;
                                    if (percentTxt.equals("1")) {
                                        discountType = DiscountType.DISCOUNT_PROCENTUAL;
                                    } else if (percentTxt.equals("0")) {
                                        discountType = DiscountType.MAJORARE_PROCENTUAL;
                                    } else if (percentTxt.equals("2")) {
                                        discountType = DiscountType.MAJORARE_VALORIC;
                                    } else if (percentTxt.equals("3")) {
                                        discountType = DiscountType.DISCOUNT_VALORIC;
                                    }

                                    double targetValue = baseValue;
                                    switch (DiscountKindSwitchMap.discountTypeMap[discountType - 1]) {
                                        case 1:
                                            if (reduceDiscountPercent) {
                                                targetValue = MathUtil.roundDecimalSafe(baseValue + MathUtil.roundDecimalSafe(baseValue * (-value) / 100.0, 2), 2);
                                            } else {
                                                targetValue = MathUtil.roundDecimalSafe(baseValue * (100.0 - value) / 100.0, 2);
                                            }
                                            break;
                                        case 2:
                                            targetValue = MathUtil.roundDecimalSafe(baseValue * (value + 100.0) / 100.0, 2);
                                            break;
                                        case 3:
                                            targetValue = MathUtil.roundDecimalSafe(targetValue - value, 2);
                                            break;
                                        case 4:
                                            targetValue = MathUtil.roundDecimalSafe(targetValue + value, 2);
                                            break;
                                        default:
                                            break;
                                    }

                                    double newTotal;
                                    if (targetValue > baseValue) {
                                        newTotal = totalVanzari + (targetValue - baseValue);
                                    } else {
                                        newTotal = totalVanzari - (baseValue - targetValue);
                                    }

                                    totalVanzari = MathUtil.roundDecimalSafe(newTotal, 2);
                                }
                            }
                        } else if (matchesPattern(paymentMethodPattern, line)) {
                            System.out.println("P");
                        } else if (matchesPattern(zLinePattern, line)) {
                            System.out.println("Z");
                        } else if (matchesPattern(xLinePattern, line)) {
                            System.out.println("X");
                        } else if (matchesPattern(aLinePattern, line)) {
                            System.out.println("A");
                        } else if (matchesPattern(fiscalCodePattern, line)) {
                            System.out.println("COD FISCAL PE BON");
                        } else if (matchesPattern(inputLinePattern, line)) {
                            System.out.println("INPUT");
                        } else if (matchesPattern(blockLinePattern, line)) {
                            System.out.println("BLOCARE");
                        } else if (matchesPattern(unblockLinePattern, line)) {
                            System.out.println("DEBLOCARE");
                        } else if (matchesPattern(voidLinePattern, line)) {
                            System.out.println("V");
                        } else if (matchesPattern(returnByNumberPattern, line)) {
                            System.out.println("R - dupa nr Z");
                        } else if (matchesPattern(returnByPeriodPattern, line)) {
                            System.out.println("R - dupa perioada");
                        } else {
                            lineErrors.add(singleErrorMap(ErrorSeverity.ERROR, ReceiptErrorCode.SINTAXA_INCORECTA));
                        }
                    }
                }
            }
        }

        if (paymentTypes.size() <= 0 && totalPlati < totalVanzari) {
            reportErrors.add(singleErrorMap(ErrorSeverity.ERROR, ReceiptErrorCode.TOTALUL_NU_ACOPERA_PRODUSELE));
        }

        if (totalRest > totalVanzari) {
            reportErrors.add(singleErrorMap(ErrorSeverity.ERROR, ReceiptErrorCode.PLATA_MAI_MARE_DECAT_TOTALUL_SI_NU_POT_DA_REST));
        }

        return allErrors;
    }

    public static String buildResponse(Map<Integer, Vector<Map<ErrorSeverity, ReceiptErrorCode>>> lineErrors, String originalReceipt, String responseTag, Vector<Map<ErrorSeverity, ReceiptErrorCode>> receiptErrors) {
        boolean hasError = false;
        String Payment = "";

        for (Map<ErrorSeverity, ReceiptErrorCode> receiptError : receiptErrors) {
            for (ErrorSeverity type : receiptError.keySet()) {
                switch (type) {
                    case ERROR:
                        hasError = true;
                }

                ReceiptErrorCode error = (ReceiptErrorCode) receiptError.get(type);
                Payment = Payment + error.toString() + ",";
            }
        }

        String responseResult = "";
        int lineNumber = 1;

        int errorLineNr = 1;
        for (String line : CashRegisterHelper.splitLines(originalReceipt)) {
            String originalLine = line;
            String formattedLine = line.substring(0, 1) + line.substring(1, line.indexOf(",", 2)) + "," + responseTag + "," + lineNumber++ + ",";
            Vector<Map<ErrorSeverity, ReceiptErrorCode>> errors = lineErrors.get(errorLineNr);
            boolean result = false;

            for (Map LineErrors : errors) {
                for (ErrorSeverity type : (Set<ErrorSeverity>) LineErrors.keySet()) {
                    switch (type) {
                        case ERROR:
                            result = true;
                            break;
                        case IGNORE_FILE:
                        default:
                    }
                }
            }

            String tagResult;
            if (!result && !hasError) {
                tagResult = formattedLine + "Ok;";
            } else {
                tagResult = formattedLine + "Er;";
            }

            int paymentTypeEndPosition = originalLine.indexOf(";");
            if (originalLine.length() > paymentTypeEndPosition) {
                tagResult = tagResult + originalLine.substring(paymentTypeEndPosition + 1, originalLine.length());
            }

            for (Map receiptError : errors) {
                for (ReceiptErrorCode error : (Collection<ReceiptErrorCode>) receiptError.values()) {
                    tagResult = tagResult + error.toString() + ",";
                }
            }

            ++errorLineNr;
            if (lineNumber > 9) {
                lineNumber = 0;
            }

            responseResult = responseResult + tagResult + "\r\n";
        }

        // Receipt-level errors get an extra summary line
        if (StringHelper.isNotEmpty(Payment)) {
            String summaryLine = responseResult + "T,1," + responseTag + "," + errorLineNr + ",";
            if (hasError) {
                summaryLine = summaryLine + "Er;";
            } else {
                summaryLine = summaryLine + "Ok;";
            }

            responseResult = summaryLine + Payment + "\r\n";
        }

        return responseResult;
    }
}
