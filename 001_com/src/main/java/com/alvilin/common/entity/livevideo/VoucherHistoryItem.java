package com.alvilin.common.entity.livevideo;

/**
 * One single-purchase record of the account (read with Gson): the programme (id, category id,
 * title, poster and the record's image), whether it can still be played, what it cost (in fen)
 * and when it was bought (seconds since the epoch). Two records are equal when all of these are.
 */
public class VoucherHistoryItem {
    public String programId;
    public String cid;
    public String title;
    public String poster;
    public String imageUrl;
    public int playable;
    public long fee;
    public long time;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VoucherHistoryItem)) {
            return false;
        }
        VoucherHistoryItem other = (VoucherHistoryItem) o;
        return playable == other.playable && fee == other.fee && time == other.time
                && same(programId, other.programId) && same(cid, other.cid) && same(title, other.title)
                && same(poster, other.poster) && same(imageUrl, other.imageUrl);
    }

    @Override
    public int hashCode() {
        return (String.valueOf(programId) + time).hashCode();
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
