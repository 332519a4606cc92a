package talrivik.com.rzcard.wsdl;

import talrivik.com.rzcard.bean.RequestBean;

/**
 * Result of a RemoteService call, always delivered on the main thread.
 */
public interface RequestCallback {

    /** Iresult was 0. */
    void requestSuccess(RequestBean baseBean, Config config);

    /** Iresult was not 0, or no usable answer came (then Iresult is Error.NET_ERR). */
    void requestFail(RequestBean baseBean, Config config);
}
