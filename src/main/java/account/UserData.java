package account;

/** The user record a user model belongs to. */
public class UserData {
}
