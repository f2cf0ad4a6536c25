// Stand-in for the platform's upgrade-step result.
package kd.bos.service.upgrade;

public class UpgradeResult {
}
