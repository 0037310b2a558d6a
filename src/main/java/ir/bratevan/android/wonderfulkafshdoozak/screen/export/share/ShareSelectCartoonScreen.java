/*
 * A screen for picking a cartoon to share. Activating a row item builds a preview and moves to the
 * confirm panel. The yes button exports that preview's animation, no returns to the header panel,
 * and back returns to the header or, from the header, to the gallery screen. All actions run on a
 * state change to active, and the press handlers do nothing.
 */
package ir.bratevan.android.wonderfulkafshdoozak.screen.export.share;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.cartoon.CartoonShareExporter;
import ir.bratevan.android.wonderfulkafshdoozak.util.cartoon.AnimationItem;
import ir.bratevan.android.wonderfulkafshdoozak.util.cartoon.CartoonRow;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.ResultStatus;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.ui.button.CartoonSelectScreen;
import ir.bratevan.frameroid.common.callback.Callback;
import ir.bratevan.frameroid.ui.UiElement;

public class ShareSelectCartoonScreen extends CartoonSelectScreen {

    private static final String TAG = ShareSelectCartoonScreen.class.getName();
    private CartoonShareExporter cartoonList2;

    public ShareSelectCartoonScreen(AppSession session) {
        super(session);
        init();
    }

    private void init() {

        confirmText.setText(session.game.getString(R.string.export_select_cartoon));
        headerText.setText(session.game.getString(R.string.export_select_cartoon_header));
        // Created with no source. loadCartoons sets the source from the current preview before
        // each export.
        cartoonList2 = new CartoonShareExporter(null);
    }

    /**
     * Uses the preview built in onRowStateChanged. The update loop is stopped during the export
     * and restarted only inside the callback, for success and failure alike. Any status other than
     * SUCCESS shows a connection error notice.
     */
    private void loadCartoons() {
        cartoonList2.setSource(preview.getAnimation());
        transitionManager.navigateTo(headerPanel);
        updateLoop.stop();
        cartoonList2.export(new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                updateLoop.start();
                if (result.getStatus() != ResultStatus.SUCCESS)
                    showNotice(R.string.error_connection_server);
            }
        });
    }

    @Override
    protected void onRowPressed(CartoonRow row, float x, float y, int pointer) {
    }

    /**
     * A touch that hits no item, where getItemAt returns null, leaves the panel and the preview as
     * they are.
     */
    @Override
    protected void onRowStateChanged(CartoonRow row, boolean active, float x, float y) {
        if (active) {
            AnimationItem item = row.getItemAt(x, y);
            if (item != null) {
                preview = new AnimationItem(item.getAnimation(), previewFrame);
                confirmPanel.setPreview(preview);
                transitionManager.navigateTo(confirmPanel);
            }
        }
    }

    @Override
    protected void onButtonPressed(UiElement element, float x, float y, int pointer) {
    }

    /**
     * Inactive state changes are ignored, as are elements other than these three buttons.
     */
    @Override
    protected void onButtonStateChanged(UiElement element, boolean active, float x, float y) {
        if (active) {
            if (element == backButton) {
                onBackPressed();
            } else if (element == yesButton) {
                loadCartoons();
            } else if (element == noButton) {
                transitionManager.navigateTo(headerPanel);
            }
        }
    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.SHARE_SELECT_CARTOON;
    }

    /**
     * From the confirm panel back goes to the header panel, and from the header panel to the
     * gallery screen. Any other current panel makes back do nothing.
     */
    @Override
    public void onBackPressed() {
        if (transitionManager.getCurrent() == confirmPanel) {
            transitionManager.navigateTo(headerPanel);
        } else if (transitionManager.getCurrent() == headerPanel) {
            AbstractScreen gallery = session.screens.get(ScreenId.GALLERY);
            session.game.setScreen(gallery);
        }
    }
}
