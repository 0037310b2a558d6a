/*
 * Lets the user pick a birthday as year, month and day in three columns, then commits it according
 * to the register mode: it sends it to the server, or passes it on to the email and password
 * screen. Touches on six hit boxes go through a TouchOffsetContainer to onTouchDown and onTouchUp.
 * A tap changes a value once. A hold is recorded by startPress and keeps stepping through
 * adjustDate on each onTick. initialize draws the values, bind sets the mode, profile and shown
 * date from the profile's birthday, done runs submitMode, and back leaves according to the mode.
 */
package ir.bratevan.android.wonderfulkafshdoozak.birthday;

import android.graphics.Paint;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.data.AssetCatalog;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.credentials.EditField;
import ir.bratevan.android.wonderfulkafshdoozak.credentials.EmailPasswordScreen;
import ir.bratevan.android.wonderfulkafshdoozak.edit.mode.RegisterMode;
import ir.bratevan.android.wonderfulkafshdoozak.ui.signup.name.NameScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.EventAction;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.EventCategory;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.ScreenName;
import ir.bratevan.android.wonderfulkafshdoozak.util.calendar.PersianCalendar;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.UserEditor;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.SignupRequest;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.event.Callback;
import ir.bratevan.frameroid.core.element.Clickable;
import ir.bratevan.frameroid.ui.ClickableSprite;
import ir.bratevan.frameroid.ui.DashedBox;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.util.Formatter;
import ir.bratevan.frameroid.common.callback.ResultCallback;
import ir.bratevan.frameroid.util.sound.SoundPlayer;
import ir.bratevan.frameroid.util.sound.SoundPlayer.SoundEffect;

public class BirthdayScreen extends AbstractScreen implements Callback<Clickable> {
    /**
     * Tag for the error logged when the mode matches no handled case.
     */
    private static final String logTag3 = BirthdayScreen.class.getName();
    private ImageSprite backgroundView;
    private ImageSprite cakeView;
    private ImageSprite dayView;
    private ImageSprite monthView;
    private ImageSprite yearView;
    private ImageSprite labelView;
    private ImageSprite doneButton;
    private ImageSprite progressView;
    private ImageSprite backButton;
    private PersianCalendar calendar;
    private DashedBox yearUpButton;
    private DashedBox yearDownButton;
    private DashedBox monthUpButton;
    private DashedBox monthDownButton;
    private DashedBox dayUpButton;
    private DashedBox dayDownButton;
    /**
     * Shown date. Month is 1-based (1..12) and indexes persianMonths as month - 1. The touch
     * handlers keep year within 1200..1393 and day within 1..31 or 1..30 by the wrap after each
     * step.
     */
    private int year = 1383;
    private int month = 1;
    private int day = 1;
    private Paint paint;
    private User profile;
    private RegisterMode mode;
    /**
     * Hold state: startPress writes it and adjustDate reads it on each tick. It says whether a
     * date box is held, when the hold began in epoch milliseconds, and which column and direction.
     * onTouchUp clears pressed for any release.
     */
    private boolean pressed;
    private long pressStartTime;
    private boolean increasing;
    PressTarget pressTarget;
    /**
     * Month names loaded from the app resources; only the name for the current month is drawn.
     */
    private final String[] persianMonths;
    private AssetCatalog assetCatalog;
    private int savedYear;
    private int savedMonth;
    private int savedDay;

    public BirthdayScreen(AppSession session, User profile, RegisterMode mode) {
        super(session);
        this.profile = profile;
        this.mode = mode;
        persianMonths = session.game.getResources().getStringArray(R.array.persian_month);
        assetCatalog = session.dbHelper;
        initViews();
    }

    /**
     * Looks up the element's asset by its name and builds a ClickableSprite when usePressed is
     * true, or a plain ImageSprite otherwise. It passes scale to setClickable and adds the sprite
     * to the inherited images list before returning it.
     */
    private ImageSprite createView(BirthdayElement element, boolean scale, boolean usePressed) {
        ImageSprite sprite;
        AssetPath assetPath = session.dbHelper.getAsset(element.getName());
        if (!usePressed) {
            sprite = new ImageSprite(assetPath);
        } else {
            sprite = new ClickableSprite(assetPath);
        }
        sprite.setClickable(scale);
        images.add(sprite);
        return sprite;
    }

    /**
     * Only records the hold; no value changes until adjustDate sees the hold pass 500 ms, or until
     * the release in onTouchUp.
     */
    private void startPress(PressTarget pressTarget, Boolean increasing) {
        this.pressed = true;
        this.pressStartTime = System.currentTimeMillis();
        this.pressTarget = pressTarget;
        this.increasing = increasing;
    }

    // Keeps stepping the held value after the button has been pressed for half a second.
    private void adjustDate(float timeDelta) {
        // Holds shorter than 500 ms do nothing here; the single step for a short tap comes from
        // onTouchUp instead.
        if (pressed) {
            if (System.currentTimeMillis() - pressStartTime > 500) {
                // Steps only on a tick whose current millisecond count is a multiple of 9, which
                // thins out the repeats; the repeat rate therefore depends on when ticks happen to
                // fall.
                if (System.currentTimeMillis() % 9 == 0) {
                    switch (pressTarget) {
                        case DAY:
                            SoundPlayer.getInstance().play(SoundEffect.CLICK_DEFAULT);
                            if (increasing) {
                                day++;
                            } else {
                                day--;
                            }
                            break;
                        case MONTH:
                            SoundPlayer.getInstance().play(SoundEffect.CLICK_DEFAULT);
                            if (increasing) {
                                month++;
                                if (month > 12) {
                                    month = 1;
                                }
                            } else {
                                month--;
                                if (month < 1) {
                                    month = 12;
                                }
                            }
                            break;
                        case YEAR:
                            // Going up stops at 1393; going down clamps at 1200.
                            if (increasing) {
                                if (year < 1393) {
                                    ++year;
                                    SoundPlayer.getInstance().play(SoundEffect.CLICK_DEFAULT);
                                }
                            } else {
                                --year;
                                SoundPlayer.getInstance().play(SoundEffect.CLICK_DEFAULT);
                                if (year < 1200) {
                                    year = 1200;
                                }
                            }
                            break;
                    }
                    // The first six Persian months have 31 days, the rest 30.
                    if (month <= 6) {
                        // An out-of-range day wraps to the other end instead of being clamped: day
                        // 31 in month 7 becomes 1, and day 0 in month 7 becomes 30. Stepping month
                        // 6 to 7 with day 31 also lands here and gives day 1.
                        if (day > 31) {
                            day = 1;
                        }
                        if (day < 1) {
                            day = 31;
                        }
                    } else {
                        if (day > 30) {
                            day = 1;
                        }
                        if (day < 1) {
                            day = 30;
                        }
                    }
                }
            }
        }
    }

    /**
     * Called once from the constructor. It builds every sprite, positions it, then creates the hit
     * boxes and the touch group and takes a private copy of the paint.
     */
    private void initViews() {
        backgroundView = createView(BirthdayElement.BACKGROUND, false, false);
        cakeView = createView(BirthdayElement.CAKE, false, false);
        yearView = createView(BirthdayElement.YEAR, false, false);
        monthView = createView(BirthdayElement.MONTH, false, false);
        dayView = createView(BirthdayElement.DAY, false, false);
        labelView = createView(BirthdayElement.LABLE, false, false);
        progressView = createView(BirthdayElement.PROGRESS, false, false);
        doneButton = createView(BirthdayElement.DONE, true, true);
        backButton = createView(BirthdayElement.BACK, true, true);
        // Sprite positions go through Dimens.scale, while the hit boxes below are given raw
        // coordinates.
        cakeView.setPosition(Dimens.scale(181.0F), Dimens.scale(49.0F));
        yearView.setPosition(Dimens.scale(126.0F), Dimens.scale(199.0F));
        monthView.setPosition(Dimens.scale(376.0F), Dimens.scale(199.0F));
        dayView.setPosition(Dimens.scale(625.0F), Dimens.scale(199.0F));
        labelView.setPosition(Dimens.scale(542.0F), Dimens.scale(118.0F));
        progressView.setPosition(Dimens.scale(428.0F), Dimens.scale(566.0F));
        backButton.setPosition(Dimens.scale(13.0F), Dimens.scale(506.0F));
        doneButton.setPosition(Dimens.scale(447.0F), Dimens.scale(447.0F));
        // Supplies the current year that trackAge subtracts from.
        calendar = new PersianCalendar();
        // Hit areas over the three date columns, visible so that they take presses (they draw
        // nothing). Each up box spans y 195..306 (111 high) and its down box starts at 306, so the
        // two halves meet with no gap.
        yearUpButton = new DashedBox.
                Builder().
                setPosition(126.0F, 195.0F).
                setSize(246.0F, 111.0F).
                setVisible(true).
                setDashed(true).
                build();
        yearDownButton = new DashedBox.
                Builder().
                setPosition(126.0F, 306.0F).
                setSize(246.0F, 111.0F).
                setVisible(true).
                setDashed(true).
                build();
        monthUpButton = new DashedBox.
                Builder().
                setPosition(379.0F, 195.0F).
                setSize(243.0F, 111.0F).
                setVisible(true).
                setDashed(true).
                build();
        monthDownButton = new DashedBox.
                Builder().
                setPosition(379.0F, 306.0F).
                setSize(243.0F, 111.0F).
                setVisible(true).
                setDashed(true).
                build();
        dayUpButton = new DashedBox.
                Builder().
                setPosition(630.0F, 195.0F).
                setSize(243.0F, 111.0F).
                setVisible(true).
                setDashed(true).
                build();
        dayDownButton = new DashedBox.
                Builder().
                setPosition(630.0F, 306.0F).
                setSize(243.0F, 111.0F).
                setVisible(true).
                setDashed(true).
                build();
        // The six hit boxes plus done, progress and back all report to this screen's onTouchDown
        // and onTouchUp; the group is then added to the inherited listeners list.
        buttonGroup = new TouchOffsetContainer<Clickable>();
        buttonGroup.add(yearUpButton);
        buttonGroup.add(yearDownButton);
        buttonGroup.add(monthUpButton);
        buttonGroup.add(monthDownButton);
        buttonGroup.add(dayUpButton);
        buttonGroup.add(dayDownButton);
        buttonGroup.add(doneButton);
        // progressView has no branch in onTouchUp, so a release on it only runs the day wrap.
        buttonGroup.add(progressView);
        buttonGroup.add(backButton);
        buttonGroup.setListener(this);
        listeners.add(buttonGroup);
        paint = session.paints.getPaint();
        // Copies the shared Paint so any change made here does not affect other
        // screens.
        paint = new Paint(paint);
        // Reports the screen view to analytics once, at construction.
        session.trackScreen(ScreenName.BIRTHDAY);
    }

    private TouchOffsetContainer<Clickable> buttonGroup;

    /**
     * True when this screen has no parent, or when its parent is not the screen registered under
     * EMAIL. Signup mode makes that screen the parent in submitMode, so after a signup pass has
     * reached it, a later back press here logs no "no" event.
     */
    private boolean hasNoEmail() {
        AbstractScreen parent = getParentScreen();
        return parent == null || parent != session.screens.get(ScreenId.EMAIL);
    }

    /**
     * Basic register sends a signup request and moves on only on success. Signup register sends
     * nothing and hands the profile to the email and password screen. Edit sends only when the
     * date changed. Any other mode only logs an error.
     */
    private void submitMode() {
        switch (mode) {
            case BASIC_REGISTER:
                session.trackEvent(EventCategory.NO_EMAIL_SIGN_UP,
                        EventAction.BIRTHDAY, "yes", 0L);
                // The profile takes the session user's email before the request is built from it.
                profile.setEmail(session.getUser().getEmail());
                profile.setBirthday(getDateString());
                // Shows the progress overlay while the request runs; both result branches hide it.
                updateLoop.show();
                new UserEditor().edit(new SignupRequest(profile), new ResultCallback<TaskResult>() {

                    @Override
                    public void onResult(TaskResult result) {
                        switch (result.getStatus()) {
                            case SUCCESS:
                                // The success message goes through the same notify call used for
                                // errors and shows for 3000 ms.
                                showNotifyError(session.game.getString(
                                        R.string.event_temporary_registration_successful), 3000L);
                                profile.setBasicRegistered(true);
                                // Copies the fields the request carried onto the session user,
                                // then reloads and saves it so the stored user carries the new
                                // values.
                                AppSession.getInstance().getUser().setBirthday(profile.getBirthday());
                                AppSession.getInstance().getUser().setName(profile.getName());
                                AppSession.getInstance().getUser().setMale(profile.isMale());
                                AppSession.getInstance().getUser().setBasicRegistered(profile.isBasicRegistered());
                                AppSession.getInstance().reloadUser();
                                AppSession.getInstance().saveUser();
                                updateLoop.hide();
                                AbstractScreen eventSelectScreen = session
                                        .screens.get(ScreenId.EVENT_SELECT_CARTOON);
                                session.game.setScreen(eventSelectScreen);
                                // Age is tracked only after a successful request, after the screen
                                // switch.
                                trackAge();
                                break;
                            default:
                                // On failure the profile keeps the new birthday and email and the
                                // user stays on this screen to try again.
                                updateLoop.hide();
                                showNotifyError(session.game.getString(
                                        R.string.error_connection_server), 3000L);
                                break;
                        }
                    }
                });
                break;
            case SIGNUP_REGISTER:
                session.trackEvent(EventCategory.SIGN_UP,
                        EventAction.BIRTHDAY, "yes", 0L);
                profile.setBirthday(getDateString());
                // Age is tracked at once here because this mode sends no request.
                trackAge();
                // Reuses the screen registered under EMAIL, or creates and registers one.
                // configure then runs either way, so a reused screen gets the current mode and
                // profile.
                EmailPasswordScreen emailPasswordScreen = (EmailPasswordScreen) session.screens.get(ScreenId.EMAIL);
                if (emailPasswordScreen == null) {
                    emailPasswordScreen = new EmailPasswordScreen(session, profile, mode, EditField.EMAIL_PASSWORD);
                    session.registerScreen(emailPasswordScreen);
                }
                emailPasswordScreen.configure(mode, EditField.EMAIL_PASSWORD, profile);
                session.game.setScreen(emailPasswordScreen);
                // This parent link is what hasNoEmail checks on a later back press.
                setParentScreen(emailPasswordScreen);
                break;
            case EDIT:
                // A string compare against the stored birthday. The new value is unpadded
                // "year-month-day", e.g. "1383-1-1", and only a differing string triggers a
                // request.
                if (!getDateString().equals(profile.getBirthday())) {
                    // Kept so a failed request can put the profile back as it was.
                    final String previousBirthday = profile.getBirthday();
                    // Builds the same string getDateString returns.
                    profile.setBirthday(year + "-" + month + "-" + day);
                    updateLoop.show();
                    SignupRequest signupRequest = new SignupRequest(profile);
                    new UserEditor().edit(signupRequest, new ResultCallback<TaskResult>() {

                        @Override
                        public void onResult(TaskResult result) {
                            // Hidden before branching, so the overlay clears on success and on
                            // failure.
                            updateLoop.hide();
                            switch (result.getStatus()) {
                                case SUCCESS:
                                    AppSession.getInstance().getUser().setBirthday(profile.getBirthday());
                                    AppSession.getInstance().reloadUser();
                                    AppSession.getInstance().saveUser();
                                    AbstractScreen editUserScreen = session
                                            .screens.get(ScreenId.EDIT_USER);
                                    session.game.setScreen(editUserScreen);

                                    session.trackEvent(
                                            EventCategory.EDIT_PROFILE,
                                            EventAction.EP_EDIT, "Birthday", 0L);
                                    break;
                                default:
                                    // Restores the previous birthday so the profile does not keep a
                                    // value the server rejected. The screen stays open.
                                    profile.setBirthday(previousBirthday);
                                    showNotifyError(session.game.getString(
                                            R.string.error_connection_server), 3000L);
                                    break;
                            }
                        }
                    });
                } else {
                    // An unchanged date returns without any request or event.
                    session.game.setScreen(
                            session.screens.get(ScreenId.EDIT_USER));
                }
                break;
            default:
                Log.e(logTag3,
                        "not defined state in this screen");
                break;
        }
    }

    /**
     * Joins the parts without padding: year 1383, month 1, day 5 gives "1383-1-5". bind parses
     * this form back by splitting on '-'.
     */
    private String getDateString() {
        return year + "-" + month + "-" + day;
    }

    /**
     * Age is the calendar's current year minus the chosen year. Under 21 the exact age is sent.
     * Otherwise it is floored to a decade and sent as a range label: age 34 gives t = 30 and "30 -
     * 35", and age 21 gives "20 - 25".
     */
    private void trackAge() {
        int age = calendar.getYear() - year;
        if (age < 21) {
            session.trackEvent(EventCategory.BIRTHDAY,
                    EventAction.AGE, "" + age, 0L);
        } else {
            int t = (age / 10) * 10;
            session.trackEvent(EventCategory.BIRTHDAY,
                    EventAction.AGE, t + " - " + (t + 5), 0L);
        }
    }

    /**
     * Runs the inherited tick, then the hold stepping, then advances the progress overlay.
     */
    @Override
    public void onTick(float timeDelta) {
        super.onTick(timeDelta);
        adjustDate(timeDelta);
        updateLoop.update();
    }

    @Override
    protected void onEnter() {

    }

    /**
     * Shows the progress image only in signup mode. The birthday must be "year-month-day" with
     * integer parts, as getDateString writes it, or parseInt or the array index throws. A null or
     * empty birthday leaves the shown date as it was.
     */
    public void bind(RegisterMode mode, User profile) {
        this.mode = mode;
        this.profile = profile;
        progressView.setVisible(mode == RegisterMode.SIGNUP_REGISTER);
        String birthday = profile.getBirthday();
        if (birthday != null && !birthday.equals("")) {
            year = Integer.parseInt(birthday.split("-")[0]);
            month = Integer.parseInt(birthday.split("-")[1]);
            day = Integer.parseInt(birthday.split("-")[2]);
            savedYear = year;
            savedMonth = month;
            savedDay = day;
        }
    }

    @Override
    protected void initialize(Canvas2 canvas) {
        backgroundView.drawContent(canvas);
        cakeView.drawContent(canvas);
        yearView.drawContent(canvas);
        monthView.drawContent(canvas);
        dayView.drawContent(canvas);
        labelView.drawContent(canvas);
        String text1 = Formatter.format(year);
        // A month outside the name array draws empty text instead of indexing past it.
        String text2 = (month >= 1 && month <= persianMonths.length) ? persianMonths[month
                - 1] : "";
        String text3 = Formatter.format(day);
        canvas.drawText(text1, Dimens.scale(251.0F), Dimens.scale(314.0F), paint);
        canvas.drawText(text2, Dimens.scale(502.0F), Dimens.scale(314.0F), paint);
        canvas.drawText(text3, Dimens.scale(750.0F), Dimens.scale(314.0F), paint);
        buttonGroup.drawContent(canvas);
        updateLoop.draw(canvas);
    }

    /**
     * Only the six date boxes start a hold; done, back and progress act only on release.
     */
    @Override
    public void onTouchDown(Clickable element, float xpos, float ypos,
                            int pointerId) {
        if (element == yearUpButton) {
            startPress(PressTarget.YEAR, true);
        } else if (element == monthUpButton) {
            startPress(PressTarget.MONTH, true);
        } else if (element == dayUpButton) {
            startPress(PressTarget.DAY, true);
        } else if (element == yearDownButton) {
            startPress(PressTarget.YEAR, false);
        } else if (element == monthDownButton) {
            startPress(PressTarget.MONTH, false);
        } else if (element == dayDownButton) {
            startPress(PressTarget.DAY, false);
        }
    }

    @Override
    public void onTouchUp(Clickable element, boolean success, float xpos, float ypos) {
        pressed = false;
        if (success) {
            if (element == backButton) {
                onBackPressed();
            } else if (element == yearUpButton) {
                year = year + 1;
                if (year > 1393) {
                    year = 1393;
                }
            } else if (element == yearDownButton) {
                year = year - 1;
                if (year < 1200) {
                    year = 1200;
                }
            } else if (element == monthUpButton) {
                month = month + 1;
                if (month > 12) {
                    month = 1;
                }
            } else if (element == monthDownButton) {
                month = month - 1;
                if (month < 1) {
                    month = 12;
                }
            } else if (element == dayUpButton) {
                // Day moves freely here; the wrap below brings it back into the month's range.
                day = day + 1;
            } else if (element == dayDownButton) {
                day = day - 1;
            } else if (element == doneButton) {
                // Runs before the wrap below, which then sees the date unchanged.
                submitMode();
            }
            // Runs after every successful release, including back and done. It also corrects a day
            // left too high by a month step: month 6 to 7 with day 31 gives day 1.
            if (month <= 6) {
                if (day > 31) {
                    day = 1;
                }
                if (day < 1) {
                    day = 31;
                }
            } else {
                if (day > 30) {
                    day = 1;
                }
                if (day < 1) {
                    day = 30;
                }
            }
        }
    }

    @Override
    protected void suspend() {

    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.BIRTHDAY;
    }

    @Override
    public void onBackPressed() {
        // Both register modes return to the name screen and hand it the mode and profile; edit
        // returns to the edit-user screen.
        switch (mode) {
            case BASIC_REGISTER:
            case SIGNUP_REGISTER:
                NameScreen nameScreen = (NameScreen) session.screens.get(ScreenId.NAME);
                session.game.setScreen(nameScreen);
                // Logs the "no" birthday event under the category matching the mode, unless the
                // email screen is the parent.
                if (hasNoEmail()) {
                    session.trackEvent(mode == RegisterMode.BASIC_REGISTER ? EventCategory.NO_EMAIL_SIGN_UP : EventCategory.SIGN_UP,
                            EventAction.BIRTHDAY, "no", 0L);
                }
                nameScreen.setMode(mode, profile);
                break;
            case EDIT:
                session.game.setScreen(
                        session.screens.get(ScreenId.EDIT_USER));
                break;
            default:
                Log.e(logTag3, "not defined state in this screen");
                break;
        }
    }
}
