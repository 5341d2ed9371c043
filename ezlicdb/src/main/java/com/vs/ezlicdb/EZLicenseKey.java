package com.vs.ezlicdb;

import java.util.Date;

/**
 * A license key record; the id is its key. Expiration date, quota, usage and published may be
 * undefined: a null expiration date, a quota or usage never set, a published flag never set (it
 * then reads as false). Options are null when there are none.
 */
public class EZLicenseKey
{
	private String id;
	private Date creationDate;
	private String creator;
	private String product;
	private String customer;
	private int licenseModel;
	private int licenseType;
	private Date expirationDate;
	private long quota;
	private boolean quotaDefined = false;
	private long usage;
	private boolean usageDefined = false;
	private String options;
	private Boolean published;
	private String licenseKey;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public Date getCreationDate() { return creationDate; }
	public void setCreationDate(Date creationDate) { this.creationDate = creationDate; }
	public String getCreator() { return creator; }
	public void setCreator(String creator) { this.creator = creator; }
	public String getProduct() { return product; }
	public void setProduct(String product) { this.product = product; }
	public String getCustomer() { return customer; }
	public void setCustomer(String customer) { this.customer = customer; }
	public int getLicenseModel() { return licenseModel; }
	public void setLicenseModel(int licenseModel) { this.licenseModel = licenseModel; }
	public int getLicenseType() { return licenseType; }
	public void setLicenseType(int licenseType) { this.licenseType = licenseType; }
	public String getOptions() { return options; }
	public void setOptions(String options) { this.options = options; }
	public String getLicenseKey() { return licenseKey; }
	public void setLicenseKey(String licenseKey) { this.licenseKey = licenseKey; }
	public Date getExpirationDate() { return expirationDate; }
	public void setExpirationDate(Date expirationDate) { this.expirationDate = expirationDate; }
	public boolean expirationDateIsDefined() { return (expirationDate != null); }
	public long getQuota() { return quota; }

	public void setQuota(long quota)
	{
		this.quota = quota;
		quotaDefined = true;
	}

	public boolean quotaIsDefined() { return quotaDefined; }
	public long getUsage() { return usage; }

	public void setUsage(long usage)
	{
		this.usage = usage;
		usageDefined = true;
	}

	public boolean usageIsDefined() { return usageDefined; }
	public boolean getPublished() { return (published != null) && published.booleanValue(); }

	/**
	 * null makes the flag undefined.
	 */
	public void setPublished(Boolean published) { this.published = published; }
	public boolean publishedIsDefined() { return (published != null); }
}
