/*
 * Plain data holder for one coupon row or the list's separator row. The constructor copies its
 * arguments and then inserts up to two line breaks in the name so it wraps at word boundaries. All
 * fields are public and read directly by the list and the adapter.
 */
package com.apps.melobet.coupon.headers;

class Header {
    public int couponId;
    public String couponName;
    public String couponDate;
    public String couponTime;
    public int ticket;
    public int gameCount;
    public String price;
    public String locked;
    public int old;
    public int success;

    /**
     * Parameter order is count then ticket, and both CouponHeaders call sites follow it.
     */
    public Header(int id, String headerName, String date, String time, int count, int ticket,
                  String price, String locked, int old, int success) {
        this.couponId           = id;
        this.couponName         = headerName;
        this.couponDate         = date;
        this.couponTime         = time;
        this.gameCount          = count;
        this.ticket             = ticket;
        this.price              = price;
        this.locked             = locked;
        this.old                = old;
        this.success            = success;
        breakCouponName();
    }

    // Breaks long names into lines at spaces
    private void breakCouponName() {
        // Names up to 27 characters are left unchanged; longer ones get a break at the last space
        // among the first 27 characters, searching from index 26 down.
        int CAPACITY_PER_LINE = 27;
        int size;
        if (couponName.length() > CAPACITY_PER_LINE) {
            for (int i = CAPACITY_PER_LINE - 1; i >= 0; i--) {
                // For a 30-character name with its last early space at index 20, that space is
                // replaced by a newline, so the first line holds 20 characters.
                if (couponName.charAt(i) == ' ') {
                    couponName = couponName.substring(0, i) + "\n" +
                            couponName.substring(i + 1, couponName.length());
                    break;
                }
            }
            size = couponName.length();
            // Only names still longer than 52 characters get a second break: the last space at
            // index 52 or below but after the first newline becomes a newline too.
            if (size > 52) {
                for (int i = 52; i > couponName.indexOf('\n'); i--) {
                    if (couponName.charAt(i) == ' ') {
                        couponName = couponName.substring(0, i) + "\n" +
                                couponName.substring(i + 1, couponName.length());
                        break;
                    }
                }
            }
        }
    }
}
