/*
 * Thin wrappers over Firebase Remote Config booleans, read again on every call so they follow the
 * currently active config; isFeatureDisabled is constant false.
 */
package com.example.android.softkeyboard.Helpers;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class FeatureFlags {
  public boolean isMarisaEnabled(){
    return FirebaseRemoteConfig.getInstance().getBoolean("enable_marisa");
  }

  public boolean isBlockingT13nEnabled() {
    return FirebaseRemoteConfig.getInstance().getBoolean("use_blocking_t13n"); }

  public boolean isAllowAutocorrection() {
    return FirebaseRemoteConfig.getInstance().getBoolean("allow_autocorrection");
  }

  public boolean isFeatureDisabled(){
    return false;
  }

}
