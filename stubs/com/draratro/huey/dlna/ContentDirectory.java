/*
 * Keeps one remote server's object tree in memory, rooted at object "0", and answers browse and
 * search from it with its own sort and search-criteria code; it writes the results as SQL rows and
 * cache-manager updates through a DbAccessCallback, adding any missing property column before each
 * insert.
 */
package com.draratro.huey.dlna;

import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN, not the product: the content directory of a remote media server on the in-memory
 * HueyNetwork, and the part of libhuey that answers Browse and Search by writing rows through the
 * DbAccessCallback into the cache tables that CdsCursor and DuxCursor read.
 */
public final class ContentDirectory {

    /** UPnP error: no such object. */
    static final int NO_SUCH_OBJECT = 701;
    /** UPnP error: invalid search criteria. */
    static final int INVALID_SEARCH_CRITERIA = 708;

    /** One object of the directory. */
    public static final class CdsObject {
        public final String id;
        public final String parentId;
        public final Map<String, String> properties = new LinkedHashMap<String, String>();
        final List<String> children = new ArrayList<String>();

        CdsObject(String id, String parentId, String title, String upnpClass) {
            this.id = id;
            this.parentId = parentId;
            properties.put(DlnaCdsStore.TITLE, title);
            properties.put(DlnaCdsStore.CLASS, upnpClass);
        }

        public CdsObject set(String name, String value) {
            properties.put(name, value);
            return this;
        }

        String get(String name) {
            if (DlnaCdsStore.ID.equals(name)) {
                return id;
            }
            if (DlnaCdsStore.PARENT_ID.equals(name)) {
                return parentId;
            }
            return properties.get(name);
        }
    }

    private final Map<String, CdsObject> mObjects = new LinkedHashMap<String, CdsObject>();

    ContentDirectory() {
        mObjects.put("0", new CdsObject("0", "-1", "root", DlnaCdsStore.OBJECT_CONTAINER));
    }

    public synchronized CdsObject add(String id, String parentId, String title, String upnpClass) {
        CdsObject o = new CdsObject(id, parentId, title, upnpClass);
        mObjects.put(id, o);
        mObjects.get(parentId).children.add(id);
        return o;
    }

    synchronized CdsObject get(String id) {
        return mObjects.get(id);
    }

    /** The duration of the resource with this URI, or null if the directory has none. */
    synchronized String durationOf(String uri) {
        for (CdsObject o : mObjects.values()) {
            for (Map.Entry<String, String> p : o.properties.entrySet()) {
                if (p.getValue().equals(uri) && p.getKey().matches("res(-\\d+)?")) {
                    return o.properties.get(p.getKey() + "@duration");
                }
            }
        }
        return null;
    }

    /** The children of a container, sorted by the UPnP sort criteria ("+dc:title,-dc:date"). */
    synchronized List<CdsObject> children(String id, String sortCriteria) {
        List<CdsObject> list = new ArrayList<CdsObject>();
        for (String c : mObjects.get(id).children) {
            list.add(mObjects.get(c));
        }
        sort(list, sortCriteria);
        return list;
    }

    /** The descendants of a container that match the criteria, sorted. */
    synchronized List<CdsObject> search(String id, String criteria, String sortCriteria) {
        SearchCriteria sc = new SearchCriteria(criteria);
        List<CdsObject> found = new ArrayList<CdsObject>();
        collect(mObjects.get(id), sc, found);
        sort(found, sortCriteria);
        return found;
    }

    private void collect(CdsObject container, SearchCriteria sc, List<CdsObject> found) {
        for (String c : container.children) {
            CdsObject o = mObjects.get(c);
            if (sc.matches(o)) {
                found.add(o);
            }
            collect(o, sc, found);
        }
    }

    private static void sort(List<CdsObject> list, String sortCriteria) {
        if (sortCriteria == null || sortCriteria.trim().length() == 0) {
            return;
        }
        final String[] keys = sortCriteria.split(",");
        Collections.sort(list, new Comparator<CdsObject>() {
            public int compare(CdsObject a, CdsObject b) {
                for (String k : keys) {
                    k = k.trim();
                    boolean desc = k.startsWith("-");
                    String name = k.startsWith("-") || k.startsWith("+") ? k.substring(1) : k;
                    String va = a.get(name) == null ? "" : a.get(name);
                    String vb = b.get(name) == null ? "" : b.get(name);
                    int r = va.compareTo(vb);
                    if (r != 0) {
                        return desc ? -r : r;
                    }
                }
                return 0;
            }
        });
    }

    // --- Writing the answer into the cache tables, as libhuey does through DbAccessCallback ---

    static String nc(String name) {
        return name.replace("'", "_aps_").replace("\"", "_dqu_").replace("@", "_atm_")
                .replace(":", "_col_").replace(".", "_dot_").replace("-", "_min_");
    }

    /**
     * Inserts one row per object into the table; property columns that the table lacks are added.
     * Only the properties the filter names are written ("*" or an empty filter: all).
     */
    static void writeRows(DbAccessCallback db, String table, List<CdsObject> objects, int firstOrder,
            String filter, String extraColumn, String extraValue) {
        List<String> wanted = null;
        if (filter != null && filter.trim().length() > 0 && !filter.trim().equals("*")) {
            wanted = new ArrayList<String>();
            for (String f : filter.split(",")) {
                wanted.add(f.trim());
            }
        }
        int order = firstOrder;
        for (CdsObject o : objects) {
            StringBuilder cols = new StringBuilder();
            StringBuilder vals = new StringBuilder();
            append(cols, vals, DlnaCdsStore.ID, o.id);
            append(cols, vals, DlnaCdsStore.RESPONSE_ORDER, "" + order++);
            append(cols, vals, DlnaCdsStore.PARENT_ID, o.parentId);
            append(cols, vals, DlnaCdsStore.RESTRICTED, "1");
            if (extraColumn != null) {
                cols.append(',').append(extraColumn);
                vals.append(',').append(DatabaseUtils.sqlEscapeString(extraValue));
            }
            for (Map.Entry<String, String> p : o.properties.entrySet()) {
                String name = p.getKey();
                if (!name.equals(DlnaCdsStore.TITLE) && !name.equals(DlnaCdsStore.CLASS)) {
                    // the filter names a property once for all its indexed copies (res, res-1, ...)
                    if (wanted != null && !wanted.contains(name.replaceFirst("-\\d+(?=@|$)", ""))) {
                        continue;
                    }
                    // fails harmlessly when the column is there already
                    db.simpleExec("ALTER TABLE " + table + " ADD COLUMN " + nc(name) + " TEXT");
                }
                append(cols, vals, name, p.getValue());
            }
            db.insert("INSERT INTO " + table + " (" + cols + ") VALUES (" + vals + ")");
        }
    }

    private static void append(StringBuilder cols, StringBuilder vals, String name, String value) {
        if (cols.length() > 0) {
            cols.append(',');
            vals.append(',');
        }
        cols.append(nc(name));
        vals.append(value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value));
    }

    /** Records in the cache manager how many items of an id are cached, out of how many. */
    static void updateCache(DbAccessCallback db, String id, int cached, int total, int updateId,
            String resultColumn, int result) {
        db.simpleExec("UPDATE cachemgr SET CACHED_ITEMS = " + cached + ", TOTAL_MATCHES = " + total
                + ", UPDATE_ID = " + updateId
                + (resultColumn == null ? "" : ", " + resultColumn + " = " + result)
                + " WHERE ID = " + DatabaseUtils.sqlEscapeString(id));
    }

    /** A UPnP search criteria expression, parsed once and evaluated on objects. */
    static final class SearchCriteria {
        private final List<String> mTokens = new ArrayList<String>();
        private int mPos;
        private final Node mRoot;

        private interface Node {
            boolean eval(CdsObject o);
        }

        SearchCriteria(String text) {
            tokenize(text == null ? "*" : text.trim());
            if (mTokens.size() == 1 && mTokens.get(0).equals("*")) {
                mRoot = new Node() {
                    public boolean eval(CdsObject o) {
                        return true;
                    }
                };
                return;
            }
            mRoot = or();
            if (mPos != mTokens.size()) {
                throw new IllegalArgumentException("unexpected " + mTokens.get(mPos));
            }
        }

        boolean matches(CdsObject o) {
            return mRoot.eval(o);
        }

        private void tokenize(String s) {
            int i = 0;
            while (i < s.length()) {
                char c = s.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '(' || c == ')') {
                    mTokens.add("" + c);
                    i++;
                } else if (c == '"') {
                    StringBuilder sb = new StringBuilder("\"");
                    i++;
                    while (i < s.length() && s.charAt(i) != '"') {
                        if (s.charAt(i) == '\\' && i + 1 < s.length()) {
                            i++;
                        }
                        sb.append(s.charAt(i++));
                    }
                    if (i >= s.length()) {
                        throw new IllegalArgumentException("unterminated string");
                    }
                    i++;
                    mTokens.add(sb.toString());
                } else {
                    int start = i;
                    while (i < s.length() && !Character.isWhitespace(s.charAt(i)) && s.charAt(i) != '('
                            && s.charAt(i) != ')' && s.charAt(i) != '"') {
                        i++;
                    }
                    mTokens.add(s.substring(start, i));
                }
            }
        }

        private String next() {
            if (mPos >= mTokens.size()) {
                throw new IllegalArgumentException("criteria ends too early");
            }
            return mTokens.get(mPos++);
        }

        private boolean peek(String word) {
            return mPos < mTokens.size() && mTokens.get(mPos).equalsIgnoreCase(word);
        }

        private Node or() {
            Node left = and();
            while (peek("or")) {
                mPos++;
                final Node l = left;
                final Node r = and();
                left = new Node() {
                    public boolean eval(CdsObject o) {
                        return l.eval(o) || r.eval(o);
                    }
                };
            }
            return left;
        }

        private Node and() {
            Node left = rel();
            while (peek("and")) {
                mPos++;
                final Node l = left;
                final Node r = rel();
                left = new Node() {
                    public boolean eval(CdsObject o) {
                        return l.eval(o) && r.eval(o);
                    }
                };
            }
            return left;
        }

        private Node rel() {
            if (peek("(")) {
                mPos++;
                Node n = or();
                if (!next().equals(")")) {
                    throw new IllegalArgumentException("missing )");
                }
                return n;
            }
            final String property = next();
            final String op = next();
            final String operand = next();
            if (op.equals("exists")) {
                // Only "true" (any case) is tested for here, so any other operand, not just
                // "false", matches objects that lack the property; UPnP search criteria allow only
                // true or false after exists.
                final boolean want = operand.equalsIgnoreCase("true");
                return new Node() {
                    public boolean eval(CdsObject o) {
                        return (o.get(property) != null) == want;
                    }
                };
            }
            if (!operand.startsWith("\"")) {
                throw new IllegalArgumentException("expected a quoted value after " + op);
            }
            final String value = operand.substring(1);
            final String[] ops = {"=", "!=", "<", "<=", ">", ">=", "contains", "doesNotContain", "derivedfrom"};
            int k = java.util.Arrays.asList(ops).indexOf(op);
            if (k < 0) {
                throw new IllegalArgumentException("unknown operator " + op);
            }
            final int kind = k;
            return new Node() {
                public boolean eval(CdsObject o) {
                    String v = o.get(property);
                    if (v == null) {
                        return false;
                    }
                    int cmp = v.compareToIgnoreCase(value);
                    switch (kind) {
                        case 0: return cmp == 0;
                        case 1: return cmp != 0;
                        case 2: return cmp < 0;
                        case 3: return cmp <= 0;
                        case 4: return cmp > 0;
                        case 5: return cmp >= 0;
                        case 6: return v.toLowerCase().contains(value.toLowerCase());
                        case 7: return !v.toLowerCase().contains(value.toLowerCase());
                        default: return v.equals(value) || v.startsWith(value + ".");
                    }
                }
            };
        }
    }
}
