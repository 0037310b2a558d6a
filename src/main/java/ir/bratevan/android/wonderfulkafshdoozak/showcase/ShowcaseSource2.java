package ir.bratevan.android.wonderfulkafshdoozak.showcase;

import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.Event;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.CartoonSearch;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.CategoryType;
import ir.bratevan.frameroid.core.asset.AssetPath;

/**
 * Where the cartoons of a showcase row or list come from: the source type, plus the event, the
 * category, or the search that fetches them, and the title image shown over them.
 */
public class ShowcaseSource2 {

    private ShowcaseSource type;
    private Event event;
    private CategoryType categoryType;
    private CartoonSearch search;
    private NameType nameType;
    private AssetPath titleImage;

    public ShowcaseSource getType() {
        return type;
    }

    public void setType(ShowcaseSource type) {
        this.type = type;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
        this.type = ShowcaseSource.EVENT;
    }

    public CategoryType getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(CategoryType categoryType) {
        this.categoryType = categoryType;
        this.type = ShowcaseSource.SELECTION;
    }

    public CartoonSearch getSearch() {
        return search;
    }

    /**
     * A search by cartoon or user name; the name type tells which of the two the query is.
     */
    public void setSearch(CartoonSearch search, NameType nameType) {
        this.search = search;
        this.nameType = nameType;
        this.type = ShowcaseSource.SEARCH;
    }

    /**
     * The cartoons of one user, found by the user in the search.
     */
    public void setSearch(CartoonSearch search) {
        this.search = search;
        this.type = ShowcaseSource.KAFSHDOOZAK_USER;
    }

    public NameType getNameType() {
        return nameType;
    }

    public AssetPath getTitleImage() {
        return titleImage;
    }

    public void setTitleImage(AssetPath titleImage) {
        this.titleImage = titleImage;
    }
}
