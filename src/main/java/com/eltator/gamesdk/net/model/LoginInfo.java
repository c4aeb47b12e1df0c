/*
 * Only p has a setter, so after parsing, the password is the one field that can change. Identity
 * depends on u alone, so the equals and hashCode below agree.
 */
package com.eltator.gamesdk.net.model;

/**
 * A saved account: user name, password, whether the password is remembered, and the YYB flag.
 * Two entries are equal when their user names are.
 */
public class LoginInfo {
    private String u;
    private String p;
    private boolean s;
    private int is_yyb;

    public String getU() {
        return u;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public boolean isS() {
        return s;
    }

    public int getIs_yyb() {
        return is_yyb;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also returns false for null, so equals(null) is false.
        if (!(o instanceof LoginInfo)) {
            return false;
        }
        String other = ((LoginInfo) o).u;
        // Null-safe: two entries that both have a null u count as equal.
        return u == null ? other == null : u.equals(other);
    }

    @Override
    public int hashCode() {
        // Hashes u alone, matching equals, so HashSet and HashMap treat entries with the same name
        // as one. A null u hashes to 0.
        return u == null ? 0 : u.hashCode();
    }
}
