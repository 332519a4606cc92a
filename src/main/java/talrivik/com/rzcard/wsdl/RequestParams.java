package talrivik.com.rzcard.wsdl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONAware;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one request. fastjson writes it as the flat JSON object of what was put.
 */
public class RequestParams implements JSONAware {

    private final Map<String, Object> params;

    private RequestParams(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public String toJSONString() {
        return JSON.toJSONString(params);
    }

    public static class Builder {
        private final Map<String, Object> params = new LinkedHashMap<String, Object>();

        public Builder putParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        /** A copy, so later puts on this builder do not change params already built. */
        public RequestParams build() {
            return new RequestParams(new LinkedHashMap<String, Object>(params));
        }
    }
}
