/*
 * Maps each showcase badge kind to a decoration bitmap from ShowcaseView.ShowcaseImages; each
 * constant keeps the reference that static field held when this enum was first initialized.
 */
package ir.bratevan.android.wonderfulkafshdoozak.showcase;

import android.graphics.Bitmap;

public enum BadgeType {
    POPULAR(ShowcaseView.ShowcaseImages.decorSix), SELECTED(ShowcaseView.ShowcaseImages.decorTwo), TOP(ShowcaseView.ShowcaseImages.decorOne), ADMIN_UNVERIFIED(
	ShowcaseView.ShowcaseImages.decorFive), VERIFIED(ShowcaseView.ShowcaseImages.decorFour), CANDIDATE_SELECTION(
	ShowcaseView.ShowcaseImages.decorThree);

    private Bitmap bitmap;

    private BadgeType(Bitmap bitmap) {
	this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
	return bitmap;
    }
}
