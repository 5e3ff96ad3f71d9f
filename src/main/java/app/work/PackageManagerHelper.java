package app.work;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.work.Logger;

/**
 * Static helpers for turning a manifest component on or off at runtime; failures are logged and
 * swallowed, never thrown.
 */
public abstract class PackageManagerHelper {
  private static final String TAG = Logger.tagWithPrefix("PackageManagerHelper");

  /**
   * Enables or disables a component in the {@link android.content.pm.PackageManager}. This
   * will skip the call if the component's enabled state is already in the desired state.
   *
   * @param context The {@link Context}
   * @param klazz       The class of the component you want to enable or disable.
   * @param enabled     {@code true} if you want to enable the component; {@code false} if you
   *                    want to disable it.
   */
  public static void setComponentEnabled(
      Context context,
      Class klazz,
      boolean enabled) {
    try {
      int state = getComponentState(context, klazz.getName());
      // DEFAULT counts as disabled here. Disabling a component still at its manifest default is
      // skipped, while enabling it always calls PackageManager.
      boolean componentEnabled = resolveEnabled(state, false);
      if (enabled == componentEnabled) {
        // We are already in the state we want. There's no need to call PackageManager.
        Logger.get().debug(TAG, "Skipping component enablement for " + klazz.getName());
        return;
      }
      context.getPackageManager().setComponentEnabledSetting(
          new ComponentName(context, klazz.getName()),
          enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
              PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
          PackageManager.DONT_KILL_APP);
      Logger.get().debug(TAG, klazz.getName() + " " + (enabled ? "enabled" : "disabled"));
    } catch (Exception exception) {
      Logger.get().error(TAG, klazz.getName() + "could not be "
          + (enabled ? "enabled" : "disabled"), exception);
    }
  }

  /**
   * Returns the enabled state of a component in the {@link android.content.pm.PackageManager}.
   *
   * @param context The {@link Context}
   * @param className   The component's name
   * @return An integer constant representing the component's enabled state. See
   * {@link android.content.pm.PackageManager#getComponentEnabledSetting(ComponentName)}
   */
  private static int getComponentState(Context context, String className) {
    return context.getPackageManager().getComponentEnabledSetting(
        new ComponentName(context, className));

  }

  /**
   * Resolves a component's enabled state to a boolean. The DEFAULT state resolves to
   * {@code defaultEnabled}; any other state counts as enabled only when it is ENABLED.
   *
   * @param state          The state value obtained via
   * {@link android.content.pm.PackageManager#getComponentEnabledSetting(ComponentName)}
   * @param defaultEnabled The result to use for the DEFAULT state
   * @return {@code true} if the component resolves to enabled
   */
  private static boolean resolveEnabled(int state, boolean defaultEnabled) {
    if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
      return defaultEnabled;
    } else {
      // Every non-DEFAULT state other than ENABLED, such as DISABLED or DISABLED_USER, resolves to
      // false.
      return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }
  }
}
