/*
 * Holds one user's enterprise directory attributes: name, employee and business details, office
 * location, postal address, and directory status and sync details. Values go in and out through
 * one setter and one getter per field, with no checks or conversions in between. The only derived
 * value is the display form of the sync date, which getNiceEdSyncDate builds from edSyncDate with
 * DateOps. A new instance has every field null until its setter is called.
 */
package com.hp.cks.concentra.core.admin;

import com.hp.cks.concentra.utils.DateOps;

import java.util.Date;

/**
 * Setters accept any value, null included, and getters return exactly what was last set.
 */
public class EnterpriseDirectoryInfo {

    private String firstName;
    private String lastName;
    private String employeeId;
    private String locationCode;
    private String telephone;
    private String businessUnit;
    private String employeeType;
    private String businessGroup;
    private String mailStop;
    private String hpPost;
    private String hpFloor;
    private String buildingName;
    private String addrStreet;
    private String addrCity;
    private String addrState;
    private String addrPostalCode;
    private String addrCountryCode;
    /**
     * Set on its own through setUserAddress; nothing here builds it from the addr* fields, so it
     * can differ from them.
     */
    private String userAddress;
    /**
     * Written by setEdSynchDate and read by getSynchDate and getNiceEdSyncDate, so these method
     * names differ from the field name.
     */
    private Date edSyncDate;
    private String edStatus;
    /**
     * Only setEdSynchStatus writes this field; no constructor or other setter gives it a value.
     */
    private String edSyncStatus;


    /* CONCENTRA USER ATTRIBUTES FROM ENTERPRISE DIRECTORY */
    public String getAddrCity() {
        return addrCity;
    }

    public String getEmployeeType() {
        return employeeType;
    }

    public String getAddrCountryCode() {
        return addrCountryCode;
    }

    public String getAddrState() {
        return addrState;
    }

    public String getHpPost() {
        return hpPost;
    }

    public String getBusinessGroup() {
        return businessGroup;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public String getMailStop() {
        return mailStop;
    }

    public String getBusinessUnit() {
        return businessUnit;
    }

    public String getAddrPostalCode() {
        return addrPostalCode;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getAddrStreet() {
        return addrStreet;
    }

    public String getHpFloor() {
        return hpFloor;
    }

    /* LOCATION INFO */
    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public void setAddrCity(String addrCity) {
        this.addrCity = addrCity;
    }

    /* MISC */
    public void setEmployeeType(String employeeType) {
        this.employeeType = employeeType;
    }

    public void setAddrCountryCode(String addrCountryCode) {
        this.addrCountryCode = addrCountryCode;
    }

    public void setAddrState(String addrState) {
        this.addrState = addrState;
    }

    public void setHpPost(String hpPost) {
        this.hpPost = hpPost;
    }

    public void setBusinessGroup(String businessGroup) {
        this.businessGroup = businessGroup;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public void setMailStop(String mailStop) {
        this.mailStop = mailStop;
    }

    public void setBusinessUnit(String businessUnit) {
        this.businessUnit = businessUnit;
    }

    public void setAddrPostalCode(String addrPostalCode) {
        this.addrPostalCode = addrPostalCode;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setAddrStreet(String addrStreet) {
        this.addrStreet = addrStreet;
    }

    public void setHpFloor(String hpFloor) {
        this.hpFloor = hpFloor;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    /**
     * The parameter is named status, but it sets edStatus, not edSyncStatus.
     */
    public void setEdStatus(String status) {
        this.edStatus = status;
    }

    public void setEdSynchDate(Date synchDate) {
        // Stores the caller's Date object itself, so later changes to that object show up in
        // getSynchDate and getNiceEdSyncDate.
        this.edSyncDate = synchDate;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public String getEdStatus() {
        return edStatus;
    }

    public Date getSynchDate() {
        return edSyncDate;
    }

    public String getEdSynchStatus() {
        return edSyncStatus;
    }

    public String setEdSynchStatus(String status) {
        // Unlike the other setters, this one returns the value it stored, so a caller can set the
        // status and use it in one expression.
        edSyncStatus = status;
        return status;
    }

    /**
     * getNiceEdSyncDate
     * @return the last sync date formatted as a standard UI date
     */
    public synchronized String  getNiceEdSyncDate() {
        // edSyncDate is passed to DateOps as it is, including when setEdSynchDate has never been
        // called and the field is still null.
        return (DateOps.getStandardUIDate(edSyncDate));
    }
}
