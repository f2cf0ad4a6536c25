// Stand-in for the platform's IFormUserConfig: a view service that loads the current user's saved settings of the form.
package kd.bos.form;

import kd.bos.entity.userconfig.UserConfig;

public interface IFormUserConfig {

    /** The setting saved under key, or null. */
    UserConfig loadUserConfig(String key);
}
