/*
 * Plain mutable holder for one address result: the street parts, city, state and zip, plus match
 * and geocoding details such as score, hint, status codes and coordinates. Every field starts null
 * and changes only through its setter, and no value is checked or derived from another.
 */
package com.cytario.elpasosunmetro.model;

public class Address {

    private String siteName;
    private String streetNo;
    private String onStreet;
    private String atStreet;
    private String city;
    private String state;
    private String zipCode;
    /**
     * Two accessor pairs, getIsGeocoded/setIsGeocoded and getGeocoded/setGeocoded, share this one
     * field, so a value set through either pair is seen by both.
     */
    private Boolean isGeocoded;
    /**
     * The boxed Integer and Boolean fields stay null until set, so unboxing one before then throws
     * NullPointerException.
     */
    private Integer objectId;
    /**
     * Stored apart from objectId; neither setter updates the other, so the two values can differ.
     */
    private String objectIdStr;
    private String objectType;
    private Integer score;
    private String hint;
    private Integer geoStatus;
    private Boolean show;
    private Boolean requiresDetail;
    private Integer exactMatch;
    /**
     * Coordinates are held as strings, so callers must parse them before use, and an unset value
     * is null rather than zero.
     */
    private String lng;
    private String lat;
    private String mapPage;
    private String geocodeMethod;
    private String geocodeMethodDesc;
    /**
     * matchType, exactMatch and score are separate Integers with no link between them in this
     * class.
     */
    private Integer matchType;
    private String configName;

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getStreetNo() {
        return streetNo;
    }

    public void setStreetNo(String streetNo) {
        this.streetNo = streetNo;
    }

    public String getOnStreet() {
        return onStreet;
    }

    public void setOnStreet(String onStreet) {
        this.onStreet = onStreet;
    }

    public String getAtStreet() {
        return atStreet;
    }

    public void setAtStreet(String atStreet) {
        this.atStreet = atStreet;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public Boolean getIsGeocoded() {
        return isGeocoded;
    }

    public void setIsGeocoded(Boolean isGeocoded) {
        this.isGeocoded = isGeocoded;
    }

    public Integer getObjectId() {
        return objectId;
    }

    public void setObjectId(Integer objectId) {
        this.objectId = objectId;
    }

    public String getObjectIdStr() {
        return objectIdStr;
    }

    public void setObjectIdStr(String objectIdStr) {
        this.objectIdStr = objectIdStr;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public Integer getGeoStatus() {
        return geoStatus;
    }

    public void setGeoStatus(Integer geoStatus) {
        this.geoStatus = geoStatus;
    }

    public Boolean getShow() {
        return show;
    }

    public void setShow(Boolean show) {
        this.show = show;
    }

    public Boolean getRequiresDetail() {
        return requiresDetail;
    }

    public void setRequiresDetail(Boolean requiresDetail) {
        this.requiresDetail = requiresDetail;
    }

    public Integer getExactMatch() {
        return exactMatch;
    }

    public void setExactMatch(Integer exactMatch) {
        this.exactMatch = exactMatch;
    }

    /**
     * setLat and getLat sit apart in the class but act on the same lat field, as any other getter
     * and setter pair does.
     */
    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    /**
     * Reads the same field as getIsGeocoded and returns null while it is unset.
     */
    public Boolean getGeocoded() {
        return isGeocoded;
    }

    /**
     * Writes the same field as setIsGeocoded, so either call replaces the value the other set.
     */
    public void setGeocoded(Boolean geocoded) {
        isGeocoded = geocoded;
    }

    public String getMapPage() {
        return mapPage;
    }

    public void setMapPage(String mapPage) {
        this.mapPage = mapPage;
    }

    public String getGeocodeMethod() {
        return geocodeMethod;
    }

    public void setGeocodeMethod(String geocodeMethod) {
        this.geocodeMethod = geocodeMethod;
    }

    public String getGeocodeMethodDesc() {
        return geocodeMethodDesc;
    }

    public void setGeocodeMethodDesc(String geocodeMethodDesc) {
        this.geocodeMethodDesc = geocodeMethodDesc;
    }

    public Integer getMatchType() {
        return matchType;
    }

    public void setMatchType(Integer matchType) {
        this.matchType = matchType;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }
}
