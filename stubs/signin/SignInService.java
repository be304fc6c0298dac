// Stand-in for the outside sign-in service (not rebuilt): it signs in whoever asks, as a new user
// with a computed id and nickname, or as a visitor.
package signin;

import java.util.concurrent.ThreadLocalRandom;

public class SignInService {
    public static Account signIn(boolean visitor) {
        String userId = String.valueOf(ThreadLocalRandom.current().nextLong(10000000L, 100000000L));
        String nickName = (visitor ? "游客" : "用户") + userId.substring(userId.length() - 4);
        return new Account(userId, nickName, visitor);
    }
}
