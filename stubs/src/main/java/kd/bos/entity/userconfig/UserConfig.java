// Stand-in for the platform's UserConfig: one saved setting of a user (a JSON text).
package kd.bos.entity.userconfig;

public class UserConfig {
    private String setting;

    public String getSetting() {
        return setting;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }
}
