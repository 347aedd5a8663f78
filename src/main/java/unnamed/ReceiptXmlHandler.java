/*
 * SAX handler that turns receipt XML into one text line per element, in document order, in
 * receiptBuffer. Element names are matched ignoring case. product gives an S line, ad gives a P
 * line, discount and adaos give C lines, and payment gives a T line. paymentCodes must be set
 * before any payment element is parsed, or the lookup throws NullPointerException.
 */
package unnamed;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public final class ReceiptXmlHandler extends DefaultHandler
{
  private StringBuffer receiptBuffer = new StringBuffer();
  public Hashtable paymentCodes;

  @Override
  public final void startElement(String uri, String localName, String qName, Attributes attributes) 
  {
    if (qName.equalsIgnoreCase("product")) {
      // The fields are label;price;quantity;department;group;vat followed by ;0;0. A missing
      // attribute is appended as the text "null", because StringBuffer prints null that way.
      this.receiptBuffer.append("S,1,______,_,__;");
      this.receiptBuffer.append(attributes.getValue("label"));
      this.receiptBuffer.append(";");
      this.receiptBuffer.append(attributes.getValue("price"));
      this.receiptBuffer.append(";");
      this.receiptBuffer.append(attributes.getValue("quantity"));
      this.receiptBuffer.append(";");
      this.receiptBuffer.append(attributes.getValue("department"));
      this.receiptBuffer.append(";");
      String value = attributes.getValue("group");

      // An integer group is replaced by EcrPrinterBase.groupNumber of it. Non-integer and missing
      // values are appended unchanged.
      if (Validator.isInteger(value))
      {
        int i = EcrPrinterBase.groupNumber(Integer.parseInt(value));
        value = String.valueOf(i);
      }
      this.receiptBuffer.append(value);

      this.receiptBuffer.append(";");
      this.receiptBuffer.append(attributes.getValue("vat"));
      this.receiptBuffer.append(";0;0;\n");
    } else if (qName.equalsIgnoreCase("ad")) {
      this.receiptBuffer.append("P,1,______,_,__;");
      String value = attributes.getValue("text");
      // Blank or missing text becomes a single space, so the text field is never empty.
      if (!Validator.isNotBlank((String)value))
        value = " ";
      this.receiptBuffer.append((String)value);
      this.receiptBuffer.append(";;;;;\n");
    } else if (qName.equalsIgnoreCase("discount")) {
      // discount writes 1 before the percent, while adaos writes 0 in the same position. The lines
      // are otherwise identical.
      this.receiptBuffer.append("C,1,______,_,__;1;");
      this.receiptBuffer.append(attributes.getValue("percent"));
      this.receiptBuffer.append(";;;;\n");
    } else if (qName.equalsIgnoreCase("adaos")) {
      this.receiptBuffer.append("C,1,______,_,__;0;");
      this.receiptBuffer.append(attributes.getValue("percent"));
      this.receiptBuffer.append(";;;;\n");
    } else if (qName.equalsIgnoreCase("payment")) {
      String value;
      value = attributes.getValue("type");
      this.receiptBuffer.append("T,1,______,_,__;");
      // The type is upper-cased before the lookup, so paymentCodes keys must be upper case. A
      // missing type throws NullPointerException, and an unknown type appends "null".
      String paymentType = ((String)value).toUpperCase();
      value = (String)this.paymentCodes.get(paymentType);
      this.receiptBuffer.append((String)value);
      this.receiptBuffer.append(";");
      this.receiptBuffer.append(attributes.getValue("amount"));
      this.receiptBuffer.append(";;;;\n"); 
    }
    else if (qName.equalsIgnoreCase("receipt")) {
      String value = attributes.getValue("bonId");
      value = attributes.getValue("idOrder");  
      if (Validator.isNotBlank((String)value)) {
        Integer.parseInt((String)value); 
      }
    }
  }
  
  @Override
  public final void endElement(String uri, String localName, String qName) {
     
    if (qName.equalsIgnoreCase("receipt")) {
    }
  }

  @Override
  public final void warning(SAXParseException e) {
    // Warnings and recoverable errors are only logged, so parsing continues. Fatal errors keep
    // DefaultHandler's behaviour.
    AppLogger.logException(this, e);
  }

  @Override
  public final void error(SAXParseException e) {
    AppLogger.logException(this, e);
  }
}
