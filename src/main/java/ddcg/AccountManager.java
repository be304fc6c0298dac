/*
 * Stores the account for the whole process. getInstance lazily creates a single manager, each
 * getter reads its value fresh from the account preference file, and login, logout and addBalance
 * write through SpUtils. Listeners registered with addListener receive accountStateChange on login
 * or on a notifying logout, and updateAccountInfo on balance changes.
 */
package ddcg;

import signin.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the signed-in account and its coin balance in SharedPreferences (through SpUtils) and
 * tells the listeners when either changes.
 */
public class AccountManager {
    private static final String FILE = "file_account";
    private static AccountManager instance;
    /**
     * addListener refuses duplicates, so each listener is called once per event.
     */
    private final List<AccountListener> listeners = new ArrayList<>();

    public interface AccountListener {
        void accountStateChange();

        void updateAccountInfo();
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public void addListener(AccountListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AccountListener listener) {
        listeners.remove(listener);
    }

    public boolean isLogin() {
        // Logged in means the stored user id is not empty, and a visitor account with an id counts
        // too.
        return !getUserId().isEmpty();
    }

    public boolean isVisitor() {
        return SpUtils.getBoolean(FILE, "visitor", false);
    }

    public String getNickName() {
        return SpUtils.getString(FILE, "nick_name", "");
    }

    public String getUserId() {
        return SpUtils.getString(FILE, "user_id", "");
    }

    /** The avatar URL. */
    public String getSource() {
        return SpUtils.getString(FILE, "avatar", "");
    }

    public int getBalance() {
        return SpUtils.getInt(FILE, "balance", 0);
    }

    public void login(Account account) {
        SpUtils.putString(FILE, "user_id", account.getUserId());
        SpUtils.putString(FILE, "nick_name", account.getNickName());
        SpUtils.putString(FILE, "avatar", account.getAvatar());
        SpUtils.putBoolean(FILE, "visitor", account.isVisitor());
        // Each login starts the balance at 0, whatever was stored before.
        SpUtils.putInt(FILE, "balance", 0);
        notifyStateChange();
    }

    /** Clears the account; notify tells the listeners. */
    public void logout(boolean notify) {
        SpUtils.putString(FILE, "user_id", "");
        SpUtils.putString(FILE, "nick_name", "");
        SpUtils.putString(FILE, "avatar", "");
        SpUtils.putBoolean(FILE, "visitor", false);
        SpUtils.putInt(FILE, "balance", 0);
        // With notify set to false, the data is still cleared but no listener is told.
        if (notify) {
            notifyStateChange();
        }
    }

    public void addBalance(int coins) {
        // Example: with 120 stored, addBalance(30) writes 150, and a negative amount lowers the
        // value; listeners then receive updateAccountInfo, not accountStateChange.
        SpUtils.putInt(FILE, "balance", getBalance() + coins);
        // Iterating over a copy lets a listener add or remove listeners during its callback
        // without a ConcurrentModificationException.
        for (AccountListener listener : new ArrayList<>(listeners)) {
            listener.updateAccountInfo();
        }
    }

    private void notifyStateChange() {
        for (AccountListener listener : new ArrayList<>(listeners)) {
            listener.accountStateChange();
        }
    }
}
