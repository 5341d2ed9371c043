/*
 * Holds one customer row. EZCustomerDB's manager writes each field as an attribute of a customer
 * element, the contact person as a nested contact element, the ISV name and title as an
 * isv-representative element and the notes as text. It builds a fresh instance from those elements
 * when it loads the file.
 */
package com.vs.ezlicdb;

import java.util.Date;

/**
 * A customer record; the customer name is its key.
 */
public class EZCustomer
{
	/**
	 * The customer's contact person.
	 */
	public static class EZContactInfo
	{
		/**
		 * Each contact field becomes its own attribute of the contact element and is left out when
		 * null. It reads back as null when the attribute is missing or holds the text null.
		 */
		private String firstName;
		private String lastName;
		private String email;
		private String altEmail;
		private String phone;
		private String altPhone;
		private String contact1;
		private String contact2;
		private String contact3;
		private String contact4;

		public String getFirstName() { return firstName; }
		public void setFirstName(String firstName) { this.firstName = firstName; }
		public String getLastName() { return lastName; }
		public void setLastName(String lastName) { this.lastName = lastName; }
		public String getEMail() { return email; }
		public void setEMail(String email) { this.email = email; }
		public String getAltEMail() { return altEmail; }
		public void setAltEMail(String altEmail) { this.altEmail = altEmail; }
		public String getPhone() { return phone; }
		public void setPhone(String phone) { this.phone = phone; }
		public String getAltPhone() { return altPhone; }
		public void setAltPhone(String altPhone) { this.altPhone = altPhone; }
		public String getContact1() { return contact1; }
		public void setContact1(String contact1) { this.contact1 = contact1; }
		public String getContact2() { return contact2; }
		public void setContact2(String contact2) { this.contact2 = contact2; }
		public String getContact3() { return contact3; }
		public void setContact3(String contact3) { this.contact3 = contact3; }
		public String getContact4() { return contact4; }
		public void setContact4(String contact4) { this.contact4 = contact4; }
	}

	/**
	 * Saved with day precision only, because attr formats dates as yyyy-MM-dd: a creation time of
	 * 2024-01-09 23:59 reads back as midnight of 2024-01-09. When null, any search bounded by a
	 * date leaves this customer out.
	 */
	private Date creationDate;
	private Date modificationDate;
	/**
	 * The table key. Lookups, updates and deletes take the row whose name equals this one exactly,
	 * case included, so Acme and ACME are two customers.
	 */
	private String customerName;
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String zip;
	private String country;
	private String phone;
	private String fax;
	private String url;
	private String email;
	private String custom1;
	private String custom2;
	private String custom3;
	private String custom4;
	private String isvName;
	private String isvTitle;
	private String notes;
	/**
	 * Starts non-null because the customer writer reads every contact field through this object
	 * without a null check.
	 */
	private EZContactInfo contactInfo = new EZContactInfo();

	public Date getCreationDate() { return creationDate; }
	public void setCreationDate(Date creationDate) { this.creationDate = creationDate; }
	public Date getModificationDate() { return modificationDate; }
	public void setModificationDate(Date modificationDate) { this.modificationDate = modificationDate; }
	public String getCustomerName() { return customerName; }
	public void setCustomerName(String customerName) { this.customerName = customerName; }
	public String getAddress1() { return address1; }
	public void setAddress1(String address1) { this.address1 = address1; }
	public String getAddress2() { return address2; }
	public void setAddress2(String address2) { this.address2 = address2; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getZip() { return zip; }
	public void setZip(String zip) { this.zip = zip; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getFax() { return fax; }
	public void setFax(String fax) { this.fax = fax; }
	public String getURL() { return url; }
	public void setURL(String url) { this.url = url; }
	public String getEmail() { return email; }
	public void setEMail(String email) { this.email = email; }
	public String getCustom1() { return custom1; }
	public void setCustom1(String custom1) { this.custom1 = custom1; }
	public String getCustom2() { return custom2; }
	public void setCustom2(String custom2) { this.custom2 = custom2; }
	public String getCustom3() { return custom3; }
	public void setCustom3(String custom3) { this.custom3 = custom3; }
	public String getCustom4() { return custom4; }
	public void setCustom4(String custom4) { this.custom4 = custom4; }
	public String getIsvName() { return isvName; }
	public void setIsvName(String isvName) { this.isvName = isvName; }
	public String getIsvTitle() { return isvTitle; }
	public void setIsvTitle(String isvTitle) { this.isvTitle = isvTitle; }

	/**
	 * @return the notes, never null
	 */
	public String getNotes() { return (notes == null) ? "" : notes; }
	/**
	 * Notes may hold line breaks: escape writes them as character references inside one text
	 * element, and readRow joins several text elements with a newline, so multi-line notes read
	 * back unchanged.
	 */
	public void setNotes(String notes) { this.notes = notes; }
	public EZContactInfo getContactInfo() { return contactInfo; }
	/**
	 * readRow always sets a new contact. When the contact element is missing, every field of it is
	 * null.
	 */
	public void setContactInfo(EZContactInfo contactInfo) { this.contactInfo = contactInfo; }
}
