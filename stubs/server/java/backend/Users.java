package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;
import backend.BackendServer.Reply;
import backend.Store.Account;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static backend.Json.obj;

/**
 * Stand-in for the app's backend: accounts (/api/users: anonymous and e-mail registration, e-mail
 * change, login, profile, profile edit, password reset and the mailed links), inbox messages
 * (/api/users/message) and the version ping (/api/premiumPing).
 */
final class Users {

    static Reply handle(Store s, Call c) {
        switch (c.action()) {
            case "premiumRegister": return register(s, c);
            case "resendEmail": return resendEmail(s, c);
            case "premiumAuth": return login(s, c);
            case "getUserInfo": return profile(s, c);
            case "premiumEdit": return edit(s, c);
            case "resetPassword": return resetPassword(s, c);
            case "verifyEmail":
            case "newPassword": return mailLink(s, c);
            default: throw new Fail(404);
        }
    }

    /**
     * Without previousEmail (or with an unknown one) a new account is made: 201. With the e-mail
     * of an existing account, that account moves to the new e-mail keeping its coins, packs and
     * cartoons: 200; a registered account must then give its password (1401). A taken e-mail is
     * 1409.
     */
    private static Reply register(Store s, Call c) {
        BackendServer.anonymous(c);
        Map<String, Object> b = c.json();
        String email = str(b, "email");
        String password = str(b, "password");
        String previous = str(b, "previousEmail");
        if (email.isEmpty() || password.isEmpty()) throw new Fail(1405);
        if (s.account(email) != null) throw new Fail(1409);
        Account a = previous.isEmpty() ? null : s.account(previous);
        int status = 200;
        if (a != null) {
            if (a.registered && !password.equals(a.password)) throw new Fail(1401);
            s.rename(a, email);
            a.verified = false;
        } else {
            a = s.create(email);
            status = 201;
        }
        a.registered = !previous.isEmpty();
        a.password = password;
        a.name = str(b, "name");
        a.birthday = str(b, "birthday");
        a.gender = str(b, "gender");
        if (a.registered) {
            Store.mail(email, "برای تأیید ایمیل خود این پیوند را باز کنید: " + s.mailLink("verifyEmail", a));
        }
        return Reply.json(obj("serverKey", a.serverKey, "coinCount", a.coins)).with(status);
    }

    private static Reply resendEmail(Store s, Call c) {
        BackendServer.anonymous(c);
        Map<String, Object> b = c.json();
        Account a = s.account(str(b, "email"));
        if (a == null) throw new Fail(1404);
        if (!str(b, "password").equals(a.password)) throw new Fail(1401);
        if (!a.verified) {
            Store.mail(a.email, "برای تأیید ایمیل خود این پیوند را باز کنید: " + s.mailLink("verifyEmail", a));
        }
        return Reply.json(obj("serverKey", a.serverKey, "coinCount", a.coins));
    }

    private static Reply login(Store s, Call c) {
        BackendServer.anonymous(c);
        Map<String, Object> b = c.json();
        Account a = s.account(str(b, "email"));
        if (a == null) throw new Fail(1404);
        if (!str(b, "password").equals(a.password)) throw new Fail(1401);
        // the keys in the order User.fromJson reads them
        return Reply.json(obj("serverKey", a.serverKey, "birthday", nz(a.birthday), "gender", nz(a.gender),
                "name", nz(a.name), "email", a.email, "verified", a.verified, "coinCount", a.coins));
    }

    /** Only one's own profile, unless an admin asks. */
    private static Reply profile(Store s, Call c) {
        Account caller = BackendServer.user(s, c);
        Account a = s.account(c.q("email"));
        if (a == null) throw new Fail(1404);
        if (a != caller && !caller.admin) throw new Fail(1403);
        return Reply.json(obj("email", a.email, "name", nz(a.name), "birthday", nz(a.birthday), "gender", nz(a.gender),
                "verified", a.verified, "active", a.verified, "coinCount", a.coins, "lastDailyReward", a.lastDailyReward));
    }

    /** Name, birthday and gender as sent; a new password needs the old one (1401). */
    private static Reply edit(Store s, Call c) {
        Account a = BackendServer.user(s, c);
        Map<String, Object> b = c.json();
        String email = str(b, "email");
        if (!email.isEmpty() && !email.equalsIgnoreCase(a.email)) throw new Fail(1403);
        String newPassword = str(b, "newPassword");
        if (!newPassword.isEmpty()) {
            if (!str(b, "oldPassword").equals(a.password)) throw new Fail(1401);
            a.password = newPassword;
        }
        if (b.get("name") != null) a.name = str(b, "name");
        if (b.get("birthday") != null) a.birthday = str(b, "birthday");
        if (b.get("gender") != null) a.gender = str(b, "gender");
        return Reply.status(200);
    }

    private static Reply resetPassword(Store s, Call c) {
        BackendServer.anonymous(c);
        Account a = s.account(str(c.json(), "email"));
        if (a == null) throw new Fail(1404);
        Store.mail(a.email, "برای گرفتن رمز عبور تازه این پیوند را باز کنید: " + s.mailLink("newPassword", a));
        return Reply.status(200);
    }

    /** A mailed link opened in a browser: confirms the e-mail, or sets and shows a new password. */
    private static Reply mailLink(Store s, Call c) {
        Object[] link = s.mailLinks.get(c.q("token"));
        if (link == null || !link[0].equals(c.action())) throw new Fail(404);
        s.mailLinks.remove(c.q("token"));
        Account a = s.account((Long) link[1]);
        if (a == null) throw new Fail(404);
        if (c.action().equals("verifyEmail")) {
            a.verified = true;
            return Reply.text("ایمیل شما تأیید شد.");
        }
        a.password = UUID.randomUUID().toString().substring(0, 8);
        return Reply.text("رمز عبور تازهٔ شما: " + a.password);
    }

    /** The unread messages of the caller (own and to everyone), or marks one read. */
    static Reply messages(Store s, Call c) {
        Account a = BackendServer.user(s, c);
        if (c.action().equals("readMessage")) {
            long id;
            try {
                id = Long.parseLong(c.q("id"));
            } catch (RuntimeException e) {
                throw new Fail(1404);
            }
            for (Store.Message m : s.messages) {
                if (m.id != id) continue;
                if (m.toId != null && m.toId != a.id) throw new Fail(1403);
                if (!m.readBy.add(a.id)) throw new Fail(1405);
                return Reply.status(200);
            }
            throw new Fail(1404);
        }
        if (!c.action().isEmpty()) throw new Fail(404);
        List<Object> list = new ArrayList<>();
        for (Store.Message m : s.messages) {
            if ((m.toId == null || m.toId == a.id) && !m.readBy.contains(a.id)) {
                list.add(obj("id", m.id, "content", obj("type", m.type, "text", m.text, "value", m.value)));
            }
        }
        return Reply.json(obj("messages", list));
    }

    /** The current app version; the client also reads the server time from the Date header. */
    static Reply ping(Store s, Call c) {
        BackendServer.anonymous(c);
        return Reply.text(s.appVersion);
    }

    static String str(Map<String, Object> b, String key) {
        Object v = b.get(key);
        return v == null ? "" : v.toString().trim();
    }

    private static String nz(String v) {
        return v == null ? "" : v;
    }
}
