package com.draratro.huey.dlna;

import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser of SearchCriteria in UPnP ContentDirectory service.
 */

class SearchCriteriaParser {
    // Token types
    private static final int TOKEN_INVALID      = -1;
    private static final int TOKEN_WCHAR        = 0;
    private static final int TOKEN_LPAREN       = 1;
    private static final int TOKEN_RPAREN       = 2;
    private static final int TOKEN_STRING       = 3;
    private static final int TOKEN_DQUOTE       = 4;
    private static final int TOKEN_BSLASH       = 5;
    private static final int TOKEN_ASTERISK     = 6;
    private static final int TOKEN_RELOP_EQ     = 1000;
    private static final int TOKEN_RELOP_LT     = 1001;
    private static final int TOKEN_RELOP_GT     = 1002;
    private static final int TOKEN_RELOP_NE     = 1003;
    private static final int TOKEN_RELOP_LE     = 1004;
    private static final int TOKEN_RELOP_GE     = 1005;
    private static final int TOKEN_STRINGOP_CONTAINS     = 2000;
    private static final int TOKEN_STRINGOP_NOTCONTAINS  = 2001;
    private static final int TOKEN_STRINGOP_DERIVEDFROM  = 2002;
    private static final int TOKEN_LOGOP_AND    = 3000;
    private static final int TOKEN_LOGOP_OR     = 3001;

    private static final int TOKEN_EXISTSOP_EXISTS        = 4000;

    private static final String DELIMITOR = " \\\"()\t\n\r\f\u000B*";
    private int mDepth = 0;
    private Tree mTree = null;

    private static boolean isSearchCriteriaHasContains = false;
    private static class Token {
        private final String mName;
        private final int mType;

        public Token(String name, int type) {
           mName = name;
           mType = type;
        }

        public String getName() {
            return mName;
        }

        public int getType() {
            return mType;
        }

        public String toString() {
            return "Token(" + mType + ", " + mName + ")";
        }

    }

    private interface Tree {
        public int getOp();
        public Object getLeft();
        public Object getRight();
    }

    private static class BinTree<E1, E2> implements Tree {
        protected static final String TRUE = "1";
        protected static final String FALSE = "0";
        protected int mOp;
        protected E1 mLeft;
        protected E2 mRight;

        public BinTree(int op, E1 left, E2 right) {
            mOp = op;
            mLeft = left;
            mRight = right;
        }

        public int getOp() {
            return mOp;
        }

        public E1 getLeft() {
            return mLeft;
        }

        public E2 getRight() {
            return mRight;
        }
    }

    private class LogOpTree extends BinTree<Tree, Tree> {
        public LogOpTree(int op, Tree left, Tree right) {
            super(op, left, right);
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            builder.append("(");
            builder.append(mLeft);
            builder.append(")");
            switch (mOp) {
            case TOKEN_LOGOP_AND: builder.append(" AND "); break;
            case TOKEN_LOGOP_OR: builder.append(" OR "); break;
            default: builder.append(" UNKNOWN_OP "); break;
            }
            builder.append("(");
            builder.append(mRight);
            builder.append(")");

            return builder.toString();
        }
    }

    private class OpTree extends BinTree<String, String> {
        public OpTree(int op, String property, String value) {
            super(op, property, value);
        }

        private String specialPropertyExpression(String property) {
            if (property.equalsIgnoreCase("@refID")) {
                // Never has @refID
                if (mOp == TOKEN_EXISTSOP_EXISTS) {
                    return (mRight.equalsIgnoreCase("true")) ? FALSE : TRUE;
                } else {
                    return FALSE;
                }
            } else if (property.equalsIgnoreCase("upnp:class")) {
                if (mOp == TOKEN_STRINGOP_DERIVEDFROM) {
                    return (mClass == null) ? FALSE
                           : mClass.startsWith(mRight)
                                   || mRight.startsWith(mClass) ? TRUE : FALSE;
                } else if (mOp == TOKEN_EXISTSOP_EXISTS) {
                    return (mRight.toString().equalsIgnoreCase("true"))
                            ? TRUE : FALSE;
                }
                    return FALSE;
            }else // Pick up the other properties that don't have corresponding columns in table
                return FALSE;
        }

        private String specialIdExpression(String left) {
            String regex;

            switch (mOp) {
            case TOKEN_RELOP_EQ:
                regex = "^\\S+/(\\d+):\\S+$";
                break;
            case TOKEN_EXISTSOP_EXISTS:
                return (mRight.equalsIgnoreCase("true")) ? TRUE : FALSE;
            default:
                return FALSE;
            }

            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(mRight);

            if (m.find())
                return m.replaceFirst(left + " = $1");
            else
                return FALSE;
        }

        public String toString() {
            StringBuilder builder = new StringBuilder();
            String left = mLeft.toString();

            if (mPropertyMap != null && mPropertyMap.containsKey(left)) {
                left = mPropertyMap.get(left);
                if (left == null)
                    return specialPropertyExpression(mLeft.toLowerCase());
                else if (mLeft.equalsIgnoreCase("@id"))
                    return specialIdExpression(left);
            } else if (mClass != null) {
                return  FALSE;
            }

            builder.append(left);
            switch(mOp) {
            case TOKEN_RELOP_EQ:  builder.append(" = ");        break;
            case TOKEN_RELOP_LT:  builder.append(" < ");        break;
            case TOKEN_RELOP_GT:  builder.append(" > ");        break;
            case TOKEN_RELOP_NE:  builder.append(" != ");       break;
            case TOKEN_RELOP_LE:  builder.append(" <= ");       break;
            case TOKEN_RELOP_GE:  builder.append(" >= ");       break;
            case TOKEN_STRINGOP_CONTAINS:     builder.append(" LIKE ");     break;
            case TOKEN_STRINGOP_NOTCONTAINS:  builder.append(" NOT LIKE "); break;
            case TOKEN_STRINGOP_DERIVEDFROM:  builder.append(" LIKE ");     break;
            }

            if (mOp ==  TOKEN_EXISTSOP_EXISTS) {
                if (mRight != null && mRight.equalsIgnoreCase("true")) {
                    builder.append(" NOTNULL");
                } else {
                    builder.append(" ISNULL");
                }
            } else {
                switch (sMode) {
                case MODE_TOSTRING:
                    if (mLeft.equalsIgnoreCase("dc:date")) {
                        builder.append(convertStringValue(mOp, mLeft, mRight));
                    } else {
                        builder.append(quoteStringLiteral(
                                convertStringValue(mOp, mLeft, mRight)));
                    }
                    break;
                case MODE_SELECTION:
                    if (mLeft.equalsIgnoreCase("dc:date")) {
                        builder.append(convertTimeStringValue(mRight));
                    } else {
                        builder.append("?");
                    }
                    break;
                case MODE_SELECTIONARGS:
                    if (!mLeft.equalsIgnoreCase("dc:date")) {
                        sArgsList.add(convertStringValue(mOp, mLeft, mRight));
                    }
                    break;
                }

                switch(mOp) {
                case TOKEN_STRINGOP_CONTAINS:
                case TOKEN_STRINGOP_NOTCONTAINS:
                case TOKEN_STRINGOP_DERIVEDFROM:
                    builder.append(" ESCAPE '\\'");
                    break;
                }
            }

            return builder.toString();
        }
    }

    // SQLITE uses milli seconds.  UPnP uses seconds.
    private String convertStringValue(int op, String property, String value) {
        boolean dateProperty = false;
        if (property != null) {
             dateProperty = property.equalsIgnoreCase("dc:date");
        }
        if (dateProperty) {
            return convertTimeStringValue(value);
        }
        if (!isStringOp(op))
            return value;
        else
            return (op != TOKEN_STRINGOP_DERIVEDFROM ? "%" : "") + value + "%";
    }

    // Quotes are doubled so the value stays inside the SQL string literal
    private static String quoteStringLiteral(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    private String convertTimeStringValue(String value) {
        // Make sure value is milliseconds and not a date string.  Do a quick regex to check
        String regex;
        regex = ".*\\D.*";
        if (value.matches(regex)) {
            // Quotes are doubled so the value stays inside the SQL string literal
            return "(" + "strftime('%s', " + "'" + value.replace("'", "''") + "', 'localtime') * 1000)";
        } else {
            return value;
        }
    }

    // mPropertyMap: key - UPnP properties for SearchCriteria, value - column names
    private Map<String, String> mPropertyMap = null;
    private String mClass = null;

    private static int getTokenType(String token) {
        char cc;

        if (token == null || token.length() == 0)
            return TOKEN_INVALID;
        cc = token.charAt(0);
        switch(cc) {
        case ' ':
        case '\t':
        case '\n':
        case '\r':
        case '\f':
        case 0x000B:
            return TOKEN_WCHAR;
        case '(':  return TOKEN_LPAREN;
        case ')':  return TOKEN_RPAREN;
        case '"':  return TOKEN_DQUOTE;
        case '\\': return TOKEN_BSLASH;
        case '*':  return TOKEN_ASTERISK;
        default:
            int type = getOpType(token);
            return (type < 0) ? TOKEN_STRING : type;
        }
    }

    public void parse(String criteria) {
        StringTokenizer tokenizer =
            new StringTokenizer(criteria, DELIMITOR, true);

        synchronized (this) {
            mDepth = 0;
            mTree = parseSearchExp(getToken(tokenizer), tokenizer);
        }
    }

    private Tree parseSearchExp(Token token, StringTokenizer tokenizer) {
        Tree rval = null;

        switch (token.getType()) {
        case TOKEN_LPAREN:
            mDepth++;
            rval = parseSearchExp(getToken(tokenizer), tokenizer);
            break;
        case TOKEN_ASTERISK:
            return null;
        default:
            rval = parseRelExp(token, tokenizer);
            break;
        }

        while(tokenizer.hasMoreElements()) {
            Token nt = getToken(tokenizer);

            switch(nt.getType()) {
            case TOKEN_RPAREN:
                if (--mDepth < 0)
                    throw new IllegalArgumentException("Non matching right parenses");
                // Return here if TOKEN_RPAREN is found
                return rval;
            case TOKEN_LOGOP_AND:
                if (rval.getOp() == TOKEN_LOGOP_OR) {
                    rval = new LogOpTree(TOKEN_LOGOP_OR, (Tree)rval.getLeft(),
                            new LogOpTree(TOKEN_LOGOP_AND, (Tree)rval.getRight(),
                                    parseRelExp(getToken(tokenizer), tokenizer)));
                } else {
                    rval = new LogOpTree(TOKEN_LOGOP_AND, rval,
                                    parseRelExp(getToken(tokenizer), tokenizer));
                }
                break;
            case TOKEN_LOGOP_OR:
                rval = new LogOpTree(TOKEN_LOGOP_OR, rval,
                                parseRelExp(getToken(tokenizer), tokenizer));
                break;
            }
        }

        isSearchCriteriaHasContains = false;
        return rval;
    }

    private Tree parseRelExp(Token token, StringTokenizer tokenizer) {
        Tree rval = null;

        switch (token.getType()) {
        case TOKEN_LPAREN:
            // XXX: Why not call "rval = parseSearchExp(token, tokenizer);"
            mDepth++;
            return parseSearchExp(getToken(tokenizer), tokenizer);
        case TOKEN_ASTERISK:
            return null;
        default:
            Token op = getToken(tokenizer);
            if (op.getType() < 0)
                throw new IllegalArgumentException("Illegal operator: " + op);

            if (isBinOp(op.getType())) {
                Token dQuote = getToken(tokenizer);
                if (dQuote.getType() != TOKEN_DQUOTE)
                    throw new IllegalArgumentException("Double quote is required for quoted value");

                String escapedQuote = getEscapedQuote(tokenizer);
                if (escapedQuote == null)
                    throw new IllegalArgumentException("Illegal escaped quote");

                rval = new OpTree(op.getType(), token.getName(), escapedQuote);

            } else if (op.getType() == TOKEN_EXISTSOP_EXISTS){
                Token boolValue = getToken(tokenizer);

                // The boolean value of exists is not quoted
                if ((boolValue.getType() != TOKEN_STRING) ||
                   !(boolValue.getName().equalsIgnoreCase("true") ||
                   boolValue.getName().equalsIgnoreCase("false"))) {
                    throw new IllegalArgumentException("Bad boolean value: " + boolValue.getName());
                }
                rval = new OpTree(op.getType(), token.getName(), boolValue.getName());
            } else {
                throw new IllegalArgumentException("Unsupported operator: " + op);
            }
        }

        return rval;
    }

    private static int getOpType(String token) {
        if (token == null)
            return TOKEN_INVALID;

        switch (token.length()) {
        case 1:
            switch(token.charAt(0)) {
            case '=':  return TOKEN_RELOP_EQ;
            case '<':  return TOKEN_RELOP_LT;
            case '>':  return TOKEN_RELOP_GT;
            default: return TOKEN_INVALID;
            }
        case 2:
            switch(token.charAt(0)) {
            case '!':
                if (token.equals("!="))
                    return TOKEN_RELOP_NE;
            case '<':
                if (token.equals("<="))
                    return TOKEN_RELOP_LE;
            case '>':
                if (token.equals(">="))
                    return TOKEN_RELOP_GE;
            }

            if (token.equalsIgnoreCase("OR"))
                return TOKEN_LOGOP_OR;
            else
                return TOKEN_INVALID;
        case 3:
            if (token.equalsIgnoreCase("AND"))
                return TOKEN_LOGOP_AND;
            break;
        case 6:
            if (token.equalsIgnoreCase("exists"))
                return TOKEN_EXISTSOP_EXISTS;
            break;
        case 8:
            if (token.equalsIgnoreCase("contains")){
                isSearchCriteriaHasContains = true;
                return TOKEN_STRINGOP_CONTAINS;
            }
            break;
        case 11:
            if (token.equalsIgnoreCase("derivedfrom"))
                return TOKEN_STRINGOP_DERIVEDFROM;
            break;
        default:
            if (token.equalsIgnoreCase("doesNotContain"))
                return TOKEN_STRINGOP_NOTCONTAINS;
            break;
        }
        return TOKEN_INVALID;
    }

    private static boolean isRelOp(int type) {
        return (type >= TOKEN_RELOP_EQ && type <= TOKEN_RELOP_GE);
    }

    private static boolean isStringOp(int type) {
        return (type >= TOKEN_STRINGOP_CONTAINS && type <= TOKEN_STRINGOP_DERIVEDFROM);
    }

    private static boolean isBinOp(int type) {
        return (isRelOp(type) || isStringOp(type));
    }

    private static String getEscapedQuote(StringTokenizer tokenizer) {
        StringBuilder builder = new StringBuilder();
        boolean escapeNextChar = false;

        while(true) {
            String s = tokenizer.nextToken("%_\"\\");
            char cc = s.charAt(0);
            if (cc == '"' && !escapeNextChar)
                break;
            if (cc == '%' || (cc == '_' && isSearchCriteriaHasContains )){
                if (escapeNextChar) {
                    builder.setCharAt(builder.length() - 1, cc);
                    if (!tokenizer.hasMoreTokens())
                        break;
                    continue;
                } else {
                    builder.append('\\');
                }
            }
            escapeNextChar = cc == '\\' && !escapeNextChar;
            builder.append(s);
            if (!tokenizer.hasMoreTokens())
                break;
        }

        return builder.toString();
    }

    private static Token getToken(StringTokenizer tokenizer) {
        for(;;) {
            if (!tokenizer.hasMoreTokens())
                throw new IllegalArgumentException("Short search criteria");

            String token = tokenizer.nextToken(DELIMITOR);
            int type = getTokenType(token);
            if (type != TOKEN_WCHAR)
                return new Token(token, type);
        }
    }

    protected static final int MODE_TOSTRING = 0;
    protected static final int MODE_SELECTION = 1;
    protected static final int MODE_SELECTIONARGS = 2;
    protected int sMode = MODE_TOSTRING;
    protected final LinkedList<String> sArgsList = new LinkedList<String>();

    public String toString() {
        synchronized (this) {
            if (mTree == null)
                return "";

            setMode(MODE_TOSTRING);
            return mTree.toString();
        }
    }

    private void setMode(int mode) {
        sMode = mode;
        sArgsList.clear();
    }

    public void setPropertyMap(Map<String, String>map) {
        mPropertyMap = map;
    }

    public void setUpnpClass(String upnpclass) {
        mClass = upnpclass;
    }

    public String getSelection() {
        synchronized (this) {
            if (mTree == null)
                return "";

            setMode(MODE_SELECTION);
            return mTree.toString();
        }
    }

    public String[] getSelectionArgs() {
        synchronized (this) {
            if (mTree == null)
                return new String[0];

            setMode(MODE_SELECTIONARGS);
            mTree.toString();   // Just to make it build args list

            return sArgsList.toArray(new String[0]);
        }
    }

    private String findDerivedFromClass(Tree t) {
        if (t == null)
            return null;

        switch(t.getOp()) {
        case TOKEN_LOGOP_AND:
            String s = findDerivedFromClass((Tree)t.getLeft());
            if (s != null)
                return s;
            return findDerivedFromClass((Tree)t.getRight());
        case TOKEN_STRINGOP_DERIVEDFROM:
            if (t.getLeft().toString().equalsIgnoreCase("upnp:class"))
                return t.getRight().toString();
            break;
        }

        return null;
    }

    public String getDerivedFromClass() {
        synchronized (this) {
            return findDerivedFromClass(mTree);
        }
    }

}
