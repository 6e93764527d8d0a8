package app.user;

import androidx.lifecycle.AppContext;

import com.dratazo.sdk.core.users.PSCUserModel;

import java.util.HashMap;

/**
 * Lazily created singleton holding the user model and a pending key, starting with an empty model
 * and a null key. getInstance() creates the instance on first use without synchronization.
 */
public final class UserSession {
  public static UserSession instance;

  public PSCUserModel model;

  public String pendingKey;

  public UserSession() {
    // Starts with an empty map, so the model is never null inside the session itself.
    this.model = new PSCUserModel(new HashMap<>());
    this.pendingKey = null;
  }

  public static UserSession getInstance() {
    if (UserSession.instance == null) {
      UserSession.instance = new UserSession();
    }

    return UserSession.instance;
  }

  /**
   * Returns null whenever AppContext.isSignedIn() is false, so callers must handle a missing model.
   */
  public final PSCUserModel getModel() {
    if (AppContext.isSignedIn()) {
      return this.model;
    }

    return null;
  }
}
