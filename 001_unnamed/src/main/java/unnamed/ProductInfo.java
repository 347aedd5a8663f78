package unnamed;

import java.util.Date;
import java.util.Vector;

/**
 * Fixed license request data for this product; most vendor and contact fields are empty strings.
 */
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
	public final String getVendor() {
		return "";
	}

	@Override
	public final String getVendorUrl() {
		return "";
	}

	@Override
	public final String getAppName() {
		return this.appName;
	}

	@Override
	public final String getSupportEmail() {
		return "";
	}

	@Override
	public final String getSupportPhone() {
		return "";
	}

	@Override
	public final String getTitle() {
		return this.title;
	}

	@Override
	public final int getVersion() {
		return 1;
	}

	@Override
	public final String getYear() {
		return "2018";
	}

	@Override
	public final String getWebsite() {
		return "";
	}

	@Override
	public final String getNotes() {
		return "";
	}

	@Override
	public final String getProductCode() {
		return "fiscalWireBasic";
	}

	@Override
	public final Vector<String> getOptions() {
		return new Vector<String>();
	}

	@Override
	public final Date getExpiryDate() {
		// The expiry is computed fresh on every call as today plus the validity days, so it moves
		// with the current date.
		Date validUntil = EcrHelper.addDays( new Date() , this.settings.getValidityDays() );
		return validUntil;
	}

}
