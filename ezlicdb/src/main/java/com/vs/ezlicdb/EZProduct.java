package com.vs.ezlicdb;

import java.util.Date;
import java.util.Vector;

/**
 * A product record; the product name is its key. The option data is a Vector of
 * OptionDataHolder.
 */
public class EZProduct
{
	/**
	 * One option of a product: enabled flag, name and value.
	 */
	public static class OptionDataHolder
	{
		private boolean optionEnabled;
		private String optionName;
		private String optionValue;

		public boolean getOptionEnabled() { return optionEnabled; }

		/**
		 * null means false.
		 */
		public void setOptionEnabled(Boolean optionEnabled) { this.optionEnabled = (optionEnabled != null) && optionEnabled.booleanValue(); }
		public String getOptionName() { return optionName; }
		public void setOptionName(String optionName) { this.optionName = optionName; }
		public String getOptionValue() { return optionValue; }
		public void setOptionValue(String optionValue) { this.optionValue = optionValue; }
	}

	private String productName;
	private Date creationDate;
	private Date modificationDate;
	private Vector optionData = new Vector();

	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public Date getCreationDate() { return creationDate; }
	public void setCreationDate(Date creationDate) { this.creationDate = creationDate; }
	public Date getModificationDate() { return modificationDate; }
	public void setModificationDate(Date modificationDate) { this.modificationDate = modificationDate; }
	public Vector getOptionData() { return optionData; }
	public void setOptionData(Vector optionData) { this.optionData = optionData; }
}
