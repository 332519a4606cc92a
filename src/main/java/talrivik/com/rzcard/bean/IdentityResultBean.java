/*
 * Maps the identity-check answer onto nested beans: the outer object carries the numeric status
 * and its reason, and result wraps the single verification outcome string. A caller checks
 * error_code first, then reads result.getVerificationResult() for the match state.
 */
package talrivik.com.rzcard.bean;

/**
 * Answer of the identity check (mobile + name + ID number):
 * {"error_code":0,"reason":"...","result":{"VerificationResult":"1"}}.
 */
public class IdentityResultBean {

    /** 0 when the check ran. */
    private int error_code;
    private String reason;
    /**
     * Stays null when no setter is called, as when the answer has no result object, so check it
     * before reading VerificationResult.
     */
    private IdentityData result;

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public IdentityData getResult() {
        return result;
    }

    public void setResult(IdentityData result) {
        this.result = result;
    }

    /**
     * Static, so a JSON parser can create it without an enclosing IdentityResultBean instance.
     */
    public static class IdentityData {
        /** "1" match, "-1" mismatch, "0" no record at the carrier. */
        private String VerificationResult;

        public String getVerificationResult() {
            return VerificationResult;
        }

        public void setVerificationResult(String verificationResult) {
            VerificationResult = verificationResult;
        }
    }
}
