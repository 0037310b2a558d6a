/*
 * Ensures the session has a server account before continuing, and reports the outcome through a
 * single callback. If the current user already has a non-empty server key, it reports SUCCESS at
 * once without contacting the server. Otherwise it builds an anonymous user with random
 * credentials and sends it to the remote registrar. It swaps that user into the session only when
 * the remote result is SUCCESS.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.account;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.RegistrationRequest;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.ResultStatus;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.frameroid.common.callback.Callback;

import java.util.UUID;

public class UserRegistrar {

    Callback<TaskResult> callback;
    AppSession app;

    public UserRegistrar(AppSession app, Callback<TaskResult> callback) {
        this.app = app;
        this.callback = callback;
    }

    public void register() {
        final TaskResult result = new TaskResult();
        result.setStatus(ResultStatus.SUCCESS);
        final User currentUser = app.getUser();

        // Both null and empty keys count as not registered, so either case takes the registration
        // path.
        if (currentUser.getServerKey() != null && ! currentUser.getServerKey().equals("")) {
            callback.onResult(result);
        } else {
            // register an anonymous user with generated credentials
            final User user = new User();
            String uuid = UUID.randomUUID().toString();
            user.setEmail(uuid + "@users.example");
            user.setMale(true);
            user.setPassword(UUID.randomUUID().toString());
            user.setVerified(false);
            // The name is the generated email, which is at least 40 characters, so
            // isBasicRegistered's name-length fallback gives false for this user.
            user.setName(user.getEmail());
            user.setBirthday("1393-1-1");
            user.setLevel(1);
            ir.bratevan.android.wonderfulkafshdoozak.util.remote.UserRegistrar service = new ir.bratevan.android.wonderfulkafshdoozak.util.remote.UserRegistrar();
            service.register(new RegistrationRequest(user), new Callback<TaskResult>() {
                @Override
                public void onResult(TaskResult value) {
                    // The remote status is copied into the shared result, so the caller sees the
                    // failure status too, not only SUCCESS.
                    result.setStatus(value.getStatus());
                    switch (value.getStatus()) {
                        case SUCCESS:
                            // Only a successful registration replaces the session user; on
                            // failure, the old keyless user stays in place, and a later call will
                            // try again.
                            app.replaceUser(user);
                            break;
                        default:
                            break;
                    }
                    // The caller's callback runs exactly once on this path, after any user swap,
                    // so the caller can read the new user from the session.
                    callback.onResult(result);
                }
            });
        }

    }
}
