/*
 * Shared date and number formatters, created once at class load in the default locale. The
 * SimpleDateFormat fields cover day-first and month-first layouts, compact forms suited to file
 * names, time-only forms and month or year alone. The DecimalFormat fields come in pairs. A '#'
 * fraction digit is dropped when it would be zero, a '0' fraction digit is always printed, and a
 * THOUSANDS variant adds grouping.
 */
package utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class Formatters {
    /**
     * Day first with slashes, while EXCEL_DATE_FORMAT uses the same separators month first.
     * Parsing with the wrong one swaps day and month, and because parsing is lenient by default, a
     * day above 12 read as a month rolls into the next year rather than failing.
     */
    public static final SimpleDateFormat CIEL_NIR_IMPORT_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
    public static final SimpleDateFormat TIME_SHORT_YEAR_FORMAT = new SimpleDateFormat("dd-MM-yy");
    public static final SimpleDateFormat EXCEL_DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy");
    /**
     * Four digits with no separator: two-digit month, then two-digit year.
     */
    public static final SimpleDateFormat PLATFORMA_BC_FILE_FORMAT = new SimpleDateFormat("MMyy");
    public static final SimpleDateFormat PLATFORMA_NIR_FILE_FORMAT = new SimpleDateFormat("ddMMyy");
    public static final SimpleDateFormat PLATFORMA_DATE_AND_TIME_FORMAT = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Six digits. When parsing, a two-digit year is placed within 80 years before and 20 years
     * after the time the formatter was created.
     */
    public static final SimpleDateFormat CNP_DATE_FORMAT = new SimpleDateFormat("yyMMdd");
    public static final SimpleDateFormat DATE_FORMAT_RO = new SimpleDateFormat("dd-MM-yyyy");
    public static final SimpleDateFormat SHORT_DATE_FORMAT_RO = new SimpleDateFormat("dd.MM.yy");
    /**
     * With no year in the pattern, parsing 'dd.MM' fills the year from the epoch default.
     */
    public static final SimpleDateFormat REALLY_SHORT_DATE_FORMAT_RO = new SimpleDateFormat("dd.MM");
    public static final SimpleDateFormat DOTTED_DATE_FORMAT_RO = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * 'EEEE' prints the full weekday name in the default locale's language.
     */
    public static final SimpleDateFormat DAY_OF_WEEK__DOTTED_DATE_FORMAT_RO = new SimpleDateFormat("EEEE dd.MM.yyyy");
    public static final SimpleDateFormat DATE_FORMAT_RO_NO_DOTS = new SimpleDateFormat("ddMMyyyy");
    public static final SimpleDateFormat EXCEL_DATE_FORMAT_RO = new SimpleDateFormat("dd MM yyyy HH:mm:ss");
    
    /**
     * Same pattern as REALLY_SHORT_DATE_FORMAT_RO, but a separate instance.
     */
    public static final SimpleDateFormat REZERVARI_FORMAT = new SimpleDateFormat("dd.MM");
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat TIME_FORMAT_SECS = new SimpleDateFormat("HH:mm:ss");
    public static final SimpleDateFormat DATE_AND_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat DATE_AND_TIME_FORMAT_RO_SLASHED = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    public static final SimpleDateFormat SHORT_DATE_AND_TIME_FORMAT = new SimpleDateFormat("dd-MM HH:mm");
    public static final SimpleDateFormat DATE_AND_TIME_AND_SECONDS_HUMAN_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Underscore-separated fields from year down to seconds make these strings sort
     * chronologically as plain text. Logger stamps each line with this formatter.
     */
    public static final SimpleDateFormat DATE_TIME_AND_SECONDS_FORMAT = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    /**
     * 'SSS' appends milliseconds, zero-padded to three digits.
     */
    public static final SimpleDateFormat DATE_TIME_SECONDS_MILLIS_FORMAT = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
    public static final SimpleDateFormat currentDateAndTimeForPrinter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    public static final SimpleDateFormat ecrOnlineFormat = new SimpleDateFormat("dd/MM/yy-HH:mm");

    public static final SimpleDateFormat ecrOnlineCSVFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    public static final SimpleDateFormat transferuriDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    
    /**
     * Four or more 'M' letters print the full month name, so 'MMMMM' here and 'MMMM' in MONTH_ONLY
     * give the same text.
     */
    public static final SimpleDateFormat MONTH_YEAR_HUMAN_FORMAT = new SimpleDateFormat("MMMMM yyyy");
    
    public static final SimpleDateFormat FULL_TIMESTAMP = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Compact date, an underscore, then hours and minutes.
     */
    public static final SimpleDateFormat SIUI_EXPORT_TIME_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmm");
    
    public static final SimpleDateFormat MONTH_HUMAN_FORMAT = new SimpleDateFormat("MMMMM");
    public static final SimpleDateFormat MONTH_ONLY = new SimpleDateFormat("MMMM");
    public static final SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("MM");
    /**
     * Same pattern as YEAR_ONLY.
     */
    public static final SimpleDateFormat YEAR_ONLY = new SimpleDateFormat("yyyy");
    public static final SimpleDateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy");
    
    public static final SimpleDateFormat ACCESS_CONTROL_LOGIC_FORMAT = new SimpleDateFormat("yyyyMMdd");

    public static final SimpleDateFormat SAGA_EXPORTTIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");


    // numere intregi, fara zecimale
    public static final DecimalFormat NUMBER_0DECIMALS = new DecimalFormat("###0");
    /**
     * Rounds to a whole number using half-even rounding, so 2.5 becomes '2' and 3.5 becomes '4'.
     * Groups every three digits, so 1234567 prints as '1,234,567' in an English locale.
     */
    public static final DecimalFormat NUMBER_0DECIMALS_THOUSANDS = new DecimalFormat("#,##0");

    // numarul zecimal ajunge maxim la 1 cifra dupa virgula
    public static final DecimalFormat NUMBER_1DECIMALS = new DecimalFormat("###0.#");
    /**
     * A '#' after the point drops a zero fraction: 2.0 prints '2', and 2.25 prints '2.2' under
     * half-even rounding.
     */
    public static final DecimalFormat NUMBER_1DECIMALS_THOUSANDS = new DecimalFormat("#,##0.#");
    
    // numarul zecimal are mereu 1 cifra dupa virgula, completandu-se cu "0" la dreapta
    public static final DecimalFormat NUMBER_1DECIMALS_NO_TRUNC = new DecimalFormat("###0.0");
    /**
     * A '0' after the point forces the digit, so 2 prints '2.0'.
     */
    public static final DecimalFormat NUMBER_1DECIMALS_NO_TRUNC_THOUSANDS = new DecimalFormat("#,##0.0");


    // numarul zecimal ajunge maxim la 2 cifre dupa virgula
    public static final DecimalFormat NUMBER_2DECIMALS = new DecimalFormat("###0.##");
    /**
     * For example, 1234.5 prints '1,234.5' here but '1,234.50' with
     * NUMBER_2DECIMALS_NO_TRUNC_THOUSANDS.
     */
    public static final DecimalFormat NUMBER_2DECIMALS_THOUSANDS = new DecimalFormat("#,##0.##");
    
    // numarul zecimal are mereu 2 cifre dupa virgula, completandu-se cu "0" la dreapta
    public static final DecimalFormat NUMBER_2DECIMALS_NO_TRUNC = new DecimalFormat("###0.00");
    public static final DecimalFormat NUMBER_2DECIMALS_NO_TRUNC_THOUSANDS = new DecimalFormat("#,##0.00");

    // numarul zecimal ajunge maxim la 3 cifre dupa virgula
    public static final DecimalFormat NUMBER_3DECIMALS = new DecimalFormat("###0.###");
    
    // numarul zecimal are mereu 3 cifre dupa virgula, completandu-se cu "0" la dreapta
    public static final DecimalFormat NUMBER_3DECIMALS_NO_TRUNC = new DecimalFormat("###0.000");
    /**
     * Decimal and grouping symbols come from the default locale at class load, so locales that use
     * a decimal comma print one here.
     */
    public static final DecimalFormat NUMBER_3DECIMALS_THOUSANDS = new DecimalFormat("#,##0.###");
    public static final DecimalFormat NUMBER_3DECIMALS_NO_TRUNC_THOUSANDS = new DecimalFormat("#,##0.000");

    // numarul zecimal ajunge maxim la 7 cifre dupa virgula
    public static final DecimalFormat NUMBER_7DECIMALS = new DecimalFormat("###0.#######");
    /**
     * Up to seven fraction digits, with trailing zeros dropped, so 0.1 prints '0.1' rather than
     * padding out to seven places.
     */
    public static final DecimalFormat NUMBER_7DECIMALS_THOUSANDS = new DecimalFormat("#,##0.#######");


    // numarul zecimal ajunge maxim la 6 cifre dupa virgula
    public static final DecimalFormat NUMBER_6DECIMALS = new DecimalFormat("###0.######");
    public static final DecimalFormat NUMBER_6DECIMALS_THOUSANDS = new DecimalFormat("#,##0.######");
    
    // numarul zecimal are mereu 6 cifre dupa virgula, completandu-se cu "0" la dreapta
    public static final DecimalFormat NUMBER_6DECIMALS_NO_TRUNC = new DecimalFormat("###0.000000");
    public static final DecimalFormat NUMBER_6DECIMALS_NO_TRUNC_THOUSANDS = new DecimalFormat("#,##0.000000");
    
    
    // numarul zecimal ajunge maxim la 10 cifre dupa virgula
    public static final DecimalFormat NUMBER_10DECIMALS = new DecimalFormat("###0.##########");
    public static final DecimalFormat NUMBER_10DECIMALS_THOUSANDS = new DecimalFormat("#,##0.##########");
    
    // numarul zecimal are mereu 10 cifre dupa virgula, completandu-se cu "0" la dreapta
    public static final DecimalFormat NUMBER_10DECIMALS_NO_TRUNC = new DecimalFormat("###0.0000000000");
    /**
     * Ten forced fraction digits, so 1 prints '1.0000000000'.
     */
    public static final DecimalFormat NUMBER_10DECIMALS__NO_TRUNC_THOUSANDS = new DecimalFormat("#,##0.0000000000");
    
    // numarul zecimal ajunge maxim la 4 cifre dupa virgula
    public static final DecimalFormat NUMBER_4DECIMALS = new DecimalFormat("###0.####");
    public static final DecimalFormat NUMBER_4DECIMALS_THOUSANDS = new DecimalFormat("#,##0.####");
    
    // numarul zecimal are mereu 4 cifre dupa virgula, completandu-se cu "0" la dreapta
    public static final DecimalFormat NUMBER_4DECIMALS_NO_TRUNC = new DecimalFormat("###0.0000");
    public static final DecimalFormat NUMBER_4DECIMALS_NO_TRUNC_THOUSANDS = new DecimalFormat("#,##0.0000");
    
    /**
     * Hyphens and an underscore replace spaces and colons, so the result can be used in a Windows
     * file name.
     */
    public static final SimpleDateFormat currentDateAndTimeForFileSystem = new SimpleDateFormat("yyyy-MM-dd_HH-mm");
    
    // numarul zecimal are mereu 5 cifre dupa virgula, completandu-se cu "0" la dreapta
    public static final DecimalFormat NUMBER_5DECIMALS_NO_TRUNC_THOUSANDS = new DecimalFormat("#,##0.00000");
    /**
     * Five forced fraction digits; this differs from NUMBER_5DECIMALS_NO_TRUNC_THOUSANDS only by
     * grouping.
     */
    public static final DecimalFormat NUMBER_5DECIMALS_NO_TRUNC = new DecimalFormat("###0.00000");
}
