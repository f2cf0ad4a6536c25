// Stand-in for the platform's upgrade service: hooks run by the upgrader around an app's SQL scripts.
package kd.bos.service.upgrade;

public interface IUpgradeService {

    UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
