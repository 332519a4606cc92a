package talrivik.com.rzcard.wsdl;

/**
 * Result codes made on this side, not by the card service.
 */
public class Error {

    /** No answer, an IO error or an answer that could not be parsed. */
    public static final Integer NET_ERR = -1;
}
