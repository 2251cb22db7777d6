/*
 * Holds one coupon campaign as plain values: id and name, start and end dates in two string forms
 * each, a long data maximum, media type and URL, three colour strings and the terms text. The
 * single constructor sets all thirteen fields, and each field has its own getter and setter.
 * Nothing is parsed or validated here, so date and colour strings reach callers exactly as given.
 */
package solravo.model.RedeemedCouponModel;

public class Campaign {

    private int id;
    private String name;
    private String startDate;
    private String endDate;
    private String startDateEs;
    private String endDateEs;
    /**
     * This is a long, while Applications keeps its own data cap as an int.
     */
    private long mbMaximum;
    private String mediaType;
    private String mediaURL;
    /**
     * The field and its accessors keep this spelling, so getBackgrounColor is the name callers
     * must use.
     */
    private String backgrounColor;
    private String textColor;
    private String accentuationColor;
    private String terms_conditions;

    /**
     * Most parameters are Strings, so arguments swapped by mistake, such as startDate and endDate
     * or two of the colours, still compile; the order must match the fields here.
     */
    public Campaign(int id, String name, String startDate, String endDate, String startDateEs, String endDateEs, long mbMaximum, String mediaType, String mediaURL, String backgrounColor, String textColor, String accentuationColor, String terms_conditions) {
        this.id = id;
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startDateEs = startDateEs;
        this.endDateEs = endDateEs;
        this.mbMaximum = mbMaximum;
        this.mediaType = mediaType;
        this.mediaURL = mediaURL;
        this.backgrounColor = backgrounColor;
        this.textColor = textColor;
        this.accentuationColor = accentuationColor;
        this.terms_conditions = terms_conditions;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartDateEs() {
        return startDateEs;
    }

    public void setStartDateEs(String startDateEs) {
        this.startDateEs = startDateEs;
    }

    public String getEndDateEs() {
        return endDateEs;
    }

    public void setEndDateEs(String endDateEs) {
        this.endDateEs = endDateEs;
    }

    public long getMbMaximum() {
        return mbMaximum;
    }

    public void setMbMaximum(long mbMaximum) {
        this.mbMaximum = mbMaximum;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public void setMediaURL(String mediaURL) {
        this.mediaURL = mediaURL;
    }

    public String getBackgrounColor() {
        return backgrounColor;
    }

    public void setBackgrounColor(String backgrounColor) {
        this.backgrounColor = backgrounColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getAccentuationColor() {
        return accentuationColor;
    }

    public void setAccentuationColor(String accentuationColor) {
        this.accentuationColor = accentuationColor;
    }

    /**
     * The accessors use camel case while the field keeps its underscore; both refer to
     * terms_conditions.
     */
    public String getTermsConditions() {
        return terms_conditions;
    }

    public void setTermsConditions(String terms_conditions) {
        this.terms_conditions = terms_conditions;
    }
}
