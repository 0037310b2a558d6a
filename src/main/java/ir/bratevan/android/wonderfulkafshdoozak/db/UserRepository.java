package ir.bratevan.android.wonderfulkafshdoozak.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;

/**
 * Stores the signed-in user in the "user" table. The user's rank is the id of its row: 0 means
 * not stored yet. Coins and the registered flags live in the settings, not here.
 */
public class UserRepository {

    /**
     * Inserts a user with rank 0 and gives it the new row's id as rank; updates the row of any
     * other user.
     */
    public static void save(User user, SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("server_key", user.getServerKey());
        values.put("email", user.getEmail());
        values.put("password", user.getPassword());
        values.put("name", user.getName());
        values.put("birthday", user.getBirthday());
        values.put("male", user.isMale() ? 1 : 0);
        values.put("level", user.getLevel());
        values.put("verified", user.isVerified() ? 1 : 0);
        values.put("active", user.isActive() ? 1 : 0);
        if (user.getRank() > 0) {
            values.put("id", user.getRank());
            database.insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            user.setRank((int) database.insert("user", null, values));
        }
    }

    /**
     * The most recently stored user, or a new empty user (rank 0) when none is stored.
     */
    public static User load(SQLiteDatabase database) {
        User user = new User();
        Cursor c = database.query("user", null, null, null, null, null, "id DESC", "1");
        try {
            if (c.moveToFirst()) {
                user.setRank(c.getInt(c.getColumnIndexOrThrow("id")));
                user.setServerKey(c.getString(c.getColumnIndexOrThrow("server_key")));
                user.setEmail(c.getString(c.getColumnIndexOrThrow("email")));
                user.setPassword(c.getString(c.getColumnIndexOrThrow("password")));
                user.setName(c.getString(c.getColumnIndexOrThrow("name")));
                user.setBirthday(c.getString(c.getColumnIndexOrThrow("birthday")));
                user.setMale(c.getInt(c.getColumnIndexOrThrow("male")) != 0);
                user.setLevel(c.getInt(c.getColumnIndexOrThrow("level")));
                user.setVerified(c.getInt(c.getColumnIndexOrThrow("verified")) != 0);
                user.setActive(c.getInt(c.getColumnIndexOrThrow("active")) != 0);
            }
        } finally {
            c.close();
        }
        return user;
    }

    public void delete(User user, SQLiteDatabase database) {
        database.delete("user", "id = ?", new String[]{String.valueOf(user.getRank())});
    }
}
