/*
 * Holds one place record as public string fields. The country, three administrative levels, two
 * localities and the place type each sit in their own nested holder. The holders are created with
 * the object and none of its methods replaces them, so clear and copyFrom can write into them
 * directly. A parser can reuse one instance as a scratch record: clear sets every string to empty,
 * and copyFrom moves the current values into a fresh instance that keeps its own nested holders.
 */
package com.bravimex.weather.core.service.forecast;

public class PlaceInfo {

    /** The WOE ID for the place */
    public String woeid;

    /** The name for the place */
    public String name;

    /**
     * Created eagerly like the other group holders below, because clear, copyFrom and toString
     * reach through these references without null checks. Assigning null to one of these public
     * fields would make all three throw NullPointerException.
     */
    public PlaceType placeType = new PlaceType();

    public Country country = new Country();

    public Admin1 admin1 = new Admin1();

    public Admin2 admin2 = new Admin2();

    public Admin3 admin3 = new Admin3();

    public Locality1 locality1 = new Locality1();

    public Locality2 locality2 = new Locality2();

    /**
     * Latitude, longitude and time zone are kept as raw text; nothing here parses them as numbers.
     * Like woeid and name, they stay null until clear or an assignment sets them.
     */
    public String latitude;

    public String longitude;

    public String timeZone;

    public static class PlaceType {
        public String name;
        public String code;
    }
    public static class Country {
        public String code;
        public String woeid;
        public String type;
        public String name;
    }
    public static class Admin1 {
        public String code;
        public String woeid;
        public String type;
        public String name;
    }
    public static class Admin2 {
        public String code;
        public String woeid;
        public String type;
        public String name;
    }
    public static class Admin3 {
        public String code;
        public String woeid;
        public String type;
        public String name;
    }
    public static class Locality1 {
        public String woeid;
        public String type;
        public String name;
    }
    public static class Locality2 {
        public String woeid;
        public String type;
        public String name;
    }

    /**
     * Sets every string, nested ones included, to the empty string rather than null. After a
     * clear, an emptiness check treats each field as absent, and toString prints nothing after
     * each "=" instead of the text null.
     */
    public void clear() {
        woeid = "";
        name = "";
        placeType.name = "";
        placeType.code = "";
        country.code = "";
        country.woeid = "";
        country.type = "";
        country.name = "";
        admin1.code = "";
        admin1.woeid = "";
        admin1.type = "";
        admin1.name = "";
        admin2.code = "";
        admin2.woeid = "";
        admin2.type = "";
        admin2.name = "";
        admin3.code = "";
        admin3.woeid = "";
        admin3.type = "";
        admin3.name = "";
        locality1.woeid = "";
        locality1.type = "";
        locality1.name = "";
        locality2.woeid = "";
        locality2.type = "";
        locality2.name = "";
        latitude = "";
        longitude = "";
        timeZone = "";
    }

    /**
     * Copies value by value into this object's own nested holders instead of taking data's holder
     * references. Clearing or refilling data afterwards therefore leaves this copy unchanged. The
     * strings themselves are shared, which is harmless because String is immutable. A null data,
     * or a null nested holder inside data, throws NullPointerException.
     */
    public void copyFrom(PlaceInfo data) {
        woeid = data.woeid;
        name = data.name;
        placeType.name = data.placeType.name;
        placeType.code = data.placeType.code;
        country.code = data.country.code;
        country.woeid = data.country.woeid;
        country.type = data.country.type;
        country.name = data.country.name;
        admin1.code = data.admin1.code;
        admin1.woeid = data.admin1.woeid;
        admin1.type = data.admin1.type;
        admin1.name = data.admin1.name;
        admin2.code = data.admin2.code;
        admin2.woeid = data.admin2.woeid;
        admin2.type = data.admin2.type;
        admin2.name = data.admin2.name;
        admin3.code = data.admin3.code;
        admin3.woeid = data.admin3.woeid;
        admin3.type = data.admin3.type;
        admin3.name = data.admin3.name;
        locality1.woeid = data.locality1.woeid;
        locality1.type = data.locality1.type;
        locality1.name = data.locality1.name;
        locality2.woeid = data.locality2.woeid;
        locality2.type = data.locality2.type;
        locality2.name = data.locality2.name;
        latitude = data.latitude;
        longitude = data.longitude;
        timeZone = data.timeZone;
    }

    @Override
    public String toString() {
        String str = "";
        str += "woeid = " + woeid + "; ";
        str += "name = " + name + "; ";
        str += "timeZone = " + timeZone + ";";
        str += "[placeTypeName]: name = " + placeType.name + ", code = " + placeType.code + "; ";
        str += "[country]: name = " + country.name + ", code = " + country.code + ", woeid = " + country.woeid + ", type = " + country.type + "; ";
        str += "[admin1]: name = " + admin1.name + ", code = " + admin1.code + ", woeid = " + admin1.woeid + ", type = " + admin1.type + "; ";
        str += "[admin2]: name = " + admin2.name + ", code = " + admin2.code + ", woeid = " + admin2.woeid + ", type = " + admin2.type + "; ";
        str += "[admin3]: name = " + admin3.name + ", code = " + admin3.code + ", woeid = " + admin3.woeid + ", type = " + admin3.type + "; ";
        str += "[locality1]: name = " + locality1.name + ", woeid = " + locality1.woeid + ", type = " + locality1.type + "; ";
        str += "[locality2]: name = " + locality2.name + ", woeid = " + locality2.woeid + ", type = " + locality2.type + "; ";
        return str;
    }

}
