// Stand-in for the HR base layer's licence signer. No licence is installed in the stand-in, so nothing is signed: the
// signature is always null and no licence check can accept it.
package kd.hr.hbp.bussiness.cert;

public final class HRBizCertSignHelper {

    private HRBizCertSignHelper() {
    }

    public static String getSignData(String data, String salt) {
        return null;
    }
}
