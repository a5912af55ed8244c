/*
 * Holds one purchased fare as a Room entity, keeping its catalog data (id, title, type, price,
 * durations, transferability) alongside per-purchase state: database key, purchase, activation and
 * expiry times, count and status. Status lives in the StatusEnum field and is turned into text two
 * ways: localized strings from the application context for the screen, and fixed English words for
 * the server, which setStatus also reads back along with Spanish forms. Titles and types are
 * mapped to localized resource strings for display, falling back to the stored text when no
 * mapping exists.
 */
package com.cytario.elpasosunmetro.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.cytario.elpasosunmetro.MyApplication;
import com.cytario.elpasosunmetro.R;

import java.io.Serializable;

@Entity
public class Ticket implements Serializable {

    private String id;

    private String title;
    private String type;
    private String price;
    @PrimaryKey(autoGenerate = true)
    private int databaseID;
    private long purchasedDateTime;
    private long activatedDate;
    /**
     * Public enum state; setStatus(String) and the two String getters only convert to and from
     * this field.
     */
    public StatusEnum status;
    private int count;
    private long expiredDate;

    /**
     * Set only by the constructor and with no setters, so changing a ticket's durations means
     * building a new instance.
     */
    private final int activationDuration;
    private final int transferDuration;
    /**
     * Stored as an int flag; getTransferable reports true only for exactly 1, so 0, 2 or -1 all
     * read as not transferable.
     */
    public final int transferable;

    /**
     * New tickets always start INACTIVE with expiredDate 0; count, databaseID and the purchase and
     * activation times stay at their Java default of 0 until set.
     */
    public Ticket(String id, String title, String type, String price, int activationDuration, int transferDuration, int transferable) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.price = price;
        this.activationDuration = activationDuration;
        this.transferDuration = transferDuration;
        this.transferable = transferable;
        status = StatusEnum.INACTIVE;
        expiredDate = 0;
    }

    public long getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(long expiredDate) {
        this.expiredDate = expiredDate;
    }

    public long getActivatedDate() {
        return activatedDate;
    }

    public void setActivatedDate(long activatedDate) {
        this.activatedDate = activatedDate;
    }

    public String getStatus() {
        // Returns text in the device's current language, so it is not the value to send to the
        // server; any status other than ACTIVE, INACTIVE or TRANSFER, including null, shows as
        // expired.
        if (status == StatusEnum.ACTIVE) return MyApplication.getAppContext().getString(R.string.active);
        else if (status == StatusEnum.INACTIVE) return MyApplication.getAppContext().getString(R.string.in_active);
        else if (status == StatusEnum.TRANSFER) return MyApplication.getAppContext().getString(R.string.status_transfer);
        else return MyApplication.getAppContext().getString(R.string.expired);
    }

    public String getStatusForServer() {
        // Fixed English words that setStatus parses back to the same enum value, e.g. "Transfer"
        // matches the "transfer" case and "Expired" falls into the catch-all.
        if (status == StatusEnum.ACTIVE) return "Active";
        else if (status == StatusEnum.INACTIVE) return "Inactive";
        else if (status == StatusEnum.TRANSFER) return "Transfer";
        else return "Expired";
    }

    public void setStatus(String status) {
        // Matching ignores case and accepts English or Spanish words, e.g. "ACTIVO" becomes
        // ACTIVE; any unrecognized text, such as a misspelling, becomes EXPIRED, and a null
        // argument throws NullPointerException.
        if (status.equalsIgnoreCase("active") || status.equalsIgnoreCase("activo")) this.status = StatusEnum.ACTIVE;
        else if (status.toLowerCase().equalsIgnoreCase("inactive") || status.equalsIgnoreCase("inactivo")) this.status = StatusEnum.INACTIVE;
        else if (status.toLowerCase().equalsIgnoreCase("transfer") || status.equalsIgnoreCase("Transferido")) this.status = StatusEnum.TRANSFER;
        else this.status = StatusEnum.EXPIRED;
    }

    private String getTitleByLocale(String title) {

        // The match is exact and case-sensitive, so "day pass" or a title with extra spaces is
        // returned unchanged rather than localized.
        switch (title) {
            case "Single Trip Fare":
                return MyApplication.getAppContext().getString(R.string.text_single_trip_fare);
            case "Military Pass (Valid ID must be presented)":
                return MyApplication.getAppContext().getString(R.string.text_military_pass_valid_id);
            case "Student Fare":
                return MyApplication.getAppContext().getString(R.string.text_student_fare);
            case "LIFT Fare":
                return MyApplication.getAppContext().getString(R.string.text_lift_fare);
            case "Senior/Disabled":
                return MyApplication.getAppContext().getString(R.string.text_senior_disabled);
            case "Senior/Disability Single Fare Pass":
                return MyApplication.getAppContext().getString(R.string.text_senior_disability_single_fare_pass);
            case "Day Pass":
                return MyApplication.getAppContext().getString(R.string.text_day_pass);
            case "Weekly Pass":
                return MyApplication.getAppContext().getString(R.string.text_weekly_pass);
            case "Student Weekly Pass":
                return MyApplication.getAppContext().getString(R.string.text_student_weekly_pass);
            case "Military Weekly Pass":
                return MyApplication.getAppContext().getString(R.string.text_military_weekly_pass);
            case "Senior/Disability Weekly Pass":
                return MyApplication.getAppContext().getString(R.string.text_senior_disability_weekly_pass);
            case "Regular Monthly Pass":
                return MyApplication.getAppContext().getString(R.string.text_regular_monthly_pass);
            case "Student Monthly Pass":
                return MyApplication.getAppContext().getString(R.string.text_student_monthly_pass);
            case "Military Monthly Pass":
                return MyApplication.getAppContext().getString(R.string.text_military_monthly_pass);
            case "Senior/Disability Monthly Pass":
                return MyApplication.getAppContext().getString(R.string.text_senior_disability_monthly_pass);
        }

        return title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleForDisplay() {
        // Free tickets reuse the paid title's translation: "Free Day Pass" loses every "Free",
        // trims to "Day Pass", maps to the day-pass string and is inserted into the free_ticket
        // format.
        if (title.contains("Free")) {
            String titleByLocale = getTitleByLocale(title.replace("Free", "").trim());
            return MyApplication.getAppContext().getString(R.string.free_ticket, titleByLocale);
        }
        return getTitleByLocale(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public String getTypeForDisplay() {
        // Only these two type names are localized; any other type is shown exactly as stored.
        switch (type) {
            case "Single Trip":
                return MyApplication.getAppContext().getString(R.string.text_single_trip);
            case "Multiple Ride Passes":
                return MyApplication.getAppContext().getString(R.string.text_multiple_ride_passes);
        }

        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getActivationDuration() {
        return activationDuration;
    }

    public int getTransferDuration() {
        return transferDuration;
    }

    public boolean getTransferable() {
        return transferable == 1;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDatabaseID() {
        return databaseID;
    }

    public void setDatabaseID(int databaseID) {
        this.databaseID = databaseID;
    }

    public long getPurchasedDateTime() {
        return purchasedDateTime;
    }

    public void setPurchasedDateTime(long purchasedDateTime) {
        this.purchasedDateTime = purchasedDateTime;
    }
}
