package ir.bratevan.android.wonderfulkafshdoozak.util.remote.model;

import ir.bratevan.android.wonderfulkafshdoozak.model.Account;

/**
 * Result of a cartoon action: the new view or like count, or whether the user likes it.
 */
public class CartoonResponse implements Account {

    private Long viewCount;
    private Long likeCount;
    private Boolean liked;

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public Long getLikeCount() {
        return likeCount;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public Boolean getLiked() {
        return liked;
    }
}
