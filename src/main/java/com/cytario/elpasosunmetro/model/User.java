/*
 * Holds one account's identity, contact fields, session token, logout flag and verification flag.
 * Only the token, logout flag and verification flag have setters, so changing any other field
 * means building a new User.
 */
package com.cytario.elpasosunmetro.model;

/**
 * The account held by UserManager. Built from the login form with email and password only, the
 * other fields stay null until the server's details are stored.
 */
public class User {

    private String id;
    private String email;
    private String password;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String mobileNumber;
    private String userToken;
    /**
     * Kept as a string exactly as it arrives, not converted to a boolean.
     */
    private String logout_other;
    private boolean isVerified;

    /**
     * Used for the login form. The id, names, phone numbers and token stay null, and isVerified
     * stays false.
     */
    public User(String email, String password) {
        this.email = email;
        this.password = password;
    }

    /**
     * Same as the full constructor with isVerified set to false.
     */
    public User(String id, String email, String password, String firstName, String lastName, String phoneNumber, String mobileNumber, String userToken, String logout_other) {
        this(id, email, password, firstName, lastName, phoneNumber, mobileNumber, userToken, logout_other, false);
    }

    public User(String id, String email, String password, String firstName, String lastName, String phoneNumber, String mobileNumber, String userToken, String logout_other, boolean isVerified) {
        this.id = id;
        this.email = email;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phoneNumber = phoneNumber;
        this.mobileNumber = mobileNumber;
        this.userToken = userToken;
        this.logout_other = logout_other;
        this.isVerified = isVerified;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getUserToken() {
        return userToken;
    }

    /**
     * Replaces the session token on the same object, so anyone holding this User sees the new
     * value.
     */
    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getLogout_other() {
        return logout_other;
    }

    public void setLogout_other(String logout_other) {
        this.logout_other = logout_other;
    }

    public boolean isVerified() {
        return isVerified;
    }

    /**
     * Only this setter and the full constructor change the flag. Both shorter constructors leave
     * it false.
     */
    public void setVerified(boolean verified) {
        isVerified = verified;
    }
}
