/*
 * Turns a UPnP SortCriteria string into an SQL ORDER BY list. It splits the string on commas, maps
 * each property to a column through the map given to setPropertyMap, and reads the leading sign as
 * ascending or descending. parse must therefore be called after setPropertyMap.
 */
package com.draratro.huey.dlna;

import java.util.Map;
import java.util.StringTokenizer;

/**
 * Parser of SortCriteria in UPnP to SQL's ORDER BY column.
 */
class SortCriteriaParser {
    private static final String DELIMITOR = ",";
    private static final String DESC = " DESC";

    private String mSortOrder; // orderBy statement
    private Map<String, String> mMap; // key -- property, value -- DB column name
    private String mClass;

    public void parse(String sortCriteria) {
        if (sortCriteria == null || sortCriteria.trim().length() == 0) {
            mSortOrder = null;
            return;
        }

        StringBuilder sb = new StringBuilder();
        StringTokenizer st = new StringTokenizer(sortCriteria, DELIMITOR);
        while (st.hasMoreTokens()) {
            String property = st.nextToken();
            // Each token is a sign followed by a property; with dc:title→title and dc:date→date,
            // "+dc:title,-dc:date" yields "title, date DESC". A space after a comma is taken as
            // the sign and is rejected.
            String columnName = propertyToColumnName(property.substring(1));

            // Properties with no mapping are skipped before the sign is checked, so their sign is
            // never examined.
            if (columnName == null)
                continue;

            if (sb.length() > 0)
                sb.append(", ");

            switch (property.charAt(0)) {
            case '+':
                sb.append(columnName);
                break;
            case '-':
                sb.append(columnName).append(DESC);
                break;
            default:
                throw new IllegalArgumentException("Illegal sign: " + property.charAt(0));
            }
        }

        // If no property mapped to a column, the order is null, the same result as empty input.
        mSortOrder = (sb.length() == 0) ? null : sb.toString();
    }

    public void setPropertyMap(Map<String, String> map) {
        mMap = map;
    }

    public void setUpnpClass(String upnpclass) {
        mClass = upnpclass;
    }

    public String getSortOrder() {
        return mSortOrder;
    }

    private String propertyToColumnName(String property) {
        if (property == null || property.trim().length() == 0)
            throw new IllegalArgumentException("Unsupported or invalid sort criteria: " + property);

        return mMap.get(property);
    }
}
