/*
 * Chooses and holds the form state for the profile screen from the account status, and keeps the
 * displayed texts in sync with a copy of the session user. updateState reloads that copy, picks
 * one of three lazily created states, then refreshes, lays out and fills texts. setState runs the
 * same three steps for a state supplied by the caller, such as the sign-out prompt. draw forwards
 * to whichever state is current.
 */
package ir.bratevan.android.wonderfulkafshdoozak.edit.state;

import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.AccountStatus;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.TextLabel;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

public class EditUserController {
    private static final String TAG = EditUserController.class.getName();

    private Map<FormElement, UiElement> sprites;
    private User userInfo;
    private BaseEditState verifiedState;
    private BaseEditState unverifiedState;
    private BaseEditState basicState;
    /**
     * Current state; null until setState or updateState assigns one, and draw requires it to be
     * set.
     */
    private BaseEditState state;

    protected static boolean resendEmailEnabled = true;

    public EditUserController(Map<FormElement, UiElement> sprites, User userInfo) {
        this.sprites = sprites;
        this.userInfo = userInfo;
    }

    /**
     * Requires the three text entries to be TextLabel instances and the birthday to be non-null;
     * each hyphen in the birthday becomes a slash, so a-b-c shows as a/b/c.
     */
    private void updateTexts() {
        TextLabel name = (TextLabel) sprites.get(FormElement.NAME_TEXT);
        TextLabel birthday = (TextLabel) sprites.get(FormElement.BIRTHDAY_TEXT);
        TextLabel email = (TextLabel) sprites.get(FormElement.EMAIL_TEXT);

        name.setText(userInfo.getName());
        birthday.setText(userInfo.getBirthday().replace("-" , "/"));
        email.setText(userInfo.getEmail());

    }

    public User getUserInfo() {
        return userInfo;
    }

    public void setState(BaseEditState state) {
        this.state = state;
        state.refresh();
        // Layout follows refresh and texts follow layout, matching the order in updateState.
        state.layoutSprites();
        updateTexts();
    }

    public void draw(Canvas2 canvas) {
       state.draw(canvas);
    }

    public BaseEditState getState() {
        return state;
    }

    /**
     * NOT_REGISTERED or an unknown status leaves state as it was, so a previous state keeps
     * showing; with none set yet the method returns before refresh.
     */
    public void updateState() {
        loadUserInfo();
        AccountStatus.Status status = AccountStatus.getStatus();

        switch (status) {
            case BASIC_REGISTERED:
                // Each state is built once and reused, so the screen can compare states by
                // identity.
                if (basicState == null) {
                    basicState = new BasicState(sprites);
                }
                state = basicState;
                break;
            case REGISTERED_VERIFIED:
                if (verifiedState == null) {
                    verifiedState = new VerifiedFormState(sprites);
                }
                state = verifiedState;
                break;
            case REGISTERED_NOT_VERIFIED:
                if (unverifiedState == null) {
                    unverifiedState = new NotVerifiedFormState(sprites);
                }
                state = unverifiedState;
                break;
            case NOT_REGISTERED:
                Log.i(TAG, "not Registered state is not defined yet");
                break;
            default:
                Log.e(TAG, "the user manager entered in an unknown/unpredicted state");
                break;
        }

        Log.i(TAG, "current user state is " + status);
        if (state == null) {
            return;
        }
        state.refresh();
        state.layoutSprites();
        updateTexts();
    }


    /**
     * Builds a new User and copies the session user's fields onto it, so setters on userInfo
     * change this copy rather than the session object; a reference obtained earlier from
     * getUserInfo keeps pointing at the old copy.
     */
    public void loadUserInfo() {
        User info = AppSession.getInstance().getUser();
        userInfo = new User();
        userInfo.setRank(info.getRank());
        userInfo.setName(info.getName());
        userInfo.setEmail(info.getEmail());
        userInfo.setMale(info.isMale());
        userInfo.setBirthday(info.getBirthday());
        userInfo.setPassword(info.getPassword());
        userInfo.setVerified(info.isVerified());
        userInfo.setRegistered(info.isRegistered());
        userInfo.setBasicRegistered(info.isBasicRegistered());
        userInfo.setLevel(info.getLevel());
        userInfo.setServerKey(info.getServerKey());
    }

}
