package com.welvito.inmp;

/**
 * One member of the household as the server lists it: name, user id, title, phone number and
 * phone type.
 */
public class HouseholdMember {

	private String firstName;
	private String lastName;
	private String userID;
	private String title;
	private String phoneNumber;
	private String phoneType;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}
}
