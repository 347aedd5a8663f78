/*
 * Supplies fixed license-request data. Brand, company, email, phone, getBdId and client name are
 * empty strings, the sequence is 1, the main version is "2018", the app type is a fixed string,
 * and the modules are an empty vector. The constructor's appName is returned as the tax code, and
 * title is returned as the disk id.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

public final class ProductInfo implements LicenseRequest2 {
	
	private String appName;
	private String title;
	
	private LicenseInput settings;
	
	public ProductInfo(String appName , String title , LicenseInput settings ) {
		this.appName = appName;
		this.title = title;
		this.settings = settings;
	}

	@Override
	public final String getBrand() {
		return "";
	}

	@Override
	public final String getCompany() {
		return "";
	}

	@Override
	public final String getCui() {
		return this.appName;
	}

	@Override
	public final String getEmail() {
		return "";
	}

	@Override
	public final String getPhone() {
		return "";
	}

	@Override
	public final String getHddId() {
		return this.title;
	}

	@Override
	public final int getSequence() {
		return 1;
	}

	@Override
	public final String getMainVersion() {
		return "2018";
	}

	@Override
	public final String getBdId() {
		return "";
	}

	@Override
	public final String getClientName() {
		return "";
	}

	@Override
	public final String getAppType() {
		return "fiscalWireBasic";
	}

	@Override
	public final Vector<String> getModules() {
		return new Vector<String>();
	}

	@Override
	public final Date getExpirationDate() {
		// The expiry is the current moment plus settings.parseValue() days, recomputed on each
		// call.
		Date validUntil = EcrHelper.addDays( new Date() , this.settings.parseValue() );
		return validUntil;
	}

}
