package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time of the ECR.
 * Format: DD-MM-YY hh:mm:ss
 * Description:
 * dd - date
 * mm - month
 * yy - year
 * hh - hours
 * mm - minutes
 * ss - seconds
 */
public final class DateAndTimeResponse
        extends Response2 {
    private Date timeAndDate;

    public DateAndTimeResponse(final byte[] dataBytes) {
        super(EcrCommandType.DATE_AND_TIME_OF_THE_ECR, dataBytes);
        final String timeAndDateStr = new String(this.getDataBlock());
        try {
            // Two-digit years and the default locale and time zone are used; if the text does not
            // parse, the date stays null and getDate returns null.
            this.timeAndDate = new SimpleDateFormat("dd-MM-yy HH:mm:ss").parse(timeAndDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public final Date getDate() {
        return timeAndDate;
    }

    @Override
    public final String toString() {
        return "\n\t" + "ResponseDateAndTimeOfTheEcr {" + '\n' + '\t' + "\t" + "date=" + timeAndDate + '\n' + '\t' + "\t" + "status=" + this.getStatus() + '\n' + '\t' + "}";
    }
}
