/*
 * Immutable apart from its list. getApplications returns the very list passed to the constructor,
 * so changes made through either reference show in both.
 */
package solravo.model.RedeemedCouponModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One benefits group of the coupon-check reply (group_id, group_name, group_type, applications).
 * The type is "voz", "datos" or "combo".
 */
public class Package {

    private int groupId;
    private String name;
    private String type;
    private ArrayList<Applications> applications;

    public Package(int groupId, String name, String type, ArrayList<Applications> applications) {
        this.groupId = groupId;
        this.name = name;
        this.type = type;
        this.applications = applications;
    }

    /**
     * Returns groupId under the name getId.
     */
    public int getId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public List<Applications> getApplications() {
        return applications;
    }
}
