/*
 * Holds one code and its display name from a code list as a serializable bean; both fields are
 * strings, and the accessors only read and write them.
 */
package talrivik.com.rzcard.bean;

import java.io.Serializable;

/**
 * One entry of the 9008 code lists (CardType, StationCode, VCardRefundRate).
 */
public class CodeMsgBean implements Serializable {

    private String CodeID;
    private String CodeName;

    public String getCodeID() {
        return CodeID;
    }

    public void setCodeID(String codeID) {
        CodeID = codeID;
    }

    public String getCodeName() {
        return CodeName;
    }

    public void setCodeName(String codeName) {
        CodeName = codeName;
    }
}
