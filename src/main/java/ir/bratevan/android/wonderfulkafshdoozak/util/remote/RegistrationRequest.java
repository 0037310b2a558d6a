/*
 * Holds a copy of a User's registration fields plus a previous email and a resend flag, and turns
 * them into the JSON body that the server expects.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;

import org.json.JSONObject;

public class RegistrationRequest {
    private static final String TAG = RegistrationRequest.class.getName() ;

    private String password;
	private String name;
	private String email;
    private String previousEmail;
	private String birthday;
	private boolean male;
    private boolean resendEmail = false ;
    private User user ;

    /**
     * Values are read from the User only once, here, so later changes to the User don't appear in
     * toJson; previousEmail stays null and resendEmail false.
     */
    public RegistrationRequest(User userIn) {
        this.user = userIn ;
        this.password = userIn.getPassword();
        this.name = userIn.getName();
        this.email = userIn.getEmail();
        this.birthday = userIn.getBirthday();
        this.male = userIn.isMale();
    }

    /**
     * The Boolean is unboxed into a primitive field, so passing null throws NullPointerException;
     * setResendEmail behaves the same way.
     */
    public RegistrationRequest(User userIn, String _previousEmail, Boolean _resendEmail) {
        this(userIn) ;
        this.previousEmail = _previousEmail ;
        this.resendEmail = _resendEmail ;
    }

    public User getUser() {
        return user;
    }

    public void setResendEmail(Boolean resendEmail) {
        this.resendEmail = resendEmail;
    }

    public Boolean getResendEmail() {
        return resendEmail;
    }

    /*
	{
		"birthday" 	: 	"....",
 		"gender" 	: 	"....",		// MALE or FEMALE
	 	"name" 		: 	"....",
	 	"email" 	: 	"....",
     	"password" 	: 	"....",
     	"previousEmail" 	: 	"....",
     	"resendEmailIfExist" 	: 	true | false
	}
	 */
	public JSONObject toJson() {

		// org.json's put drops the key when the value is null, so with the one-argument
		// constructor previousEmail is left out of the object, as is any null field copied from
		// the User.
		JSONObject result = new JSONObject();

		try {
            result.put("birthday", birthday);
            result.put("gender", male ? "MALE" : "FEMALE");

            result.put("name", name);
            result.put("email", email);
            result.put("password",password);
            result.put("previousEmail", previousEmail) ;

            result.put("resendEmailIfExist", resendEmail) ;
		} catch (Exception e) {
			// On failure the error is only logged, and the object filled so far is returned
			// instead of null.
			Log.e(TAG, "Could not generate json from user", e);
		}

		return result;
	}

}
