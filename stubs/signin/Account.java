// Stand-in for the outside sign-in service (not rebuilt): the account it hands back.
package signin;

public class Account {
    private final String userId;
    private final String nickName;
    private final boolean visitor;

    Account(String userId, String nickName, boolean visitor) {
        this.userId = userId;
        this.nickName = nickName;
        this.visitor = visitor;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return "";
    }

    public boolean isVisitor() {
        return visitor;
    }
}
