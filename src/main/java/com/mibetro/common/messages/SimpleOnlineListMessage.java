/*
 * List message needing no custom parsing: it reads the array under the given attribute and builds
 * each element as the given class through the parser's parseList.
 */
package com.mibetro.common.messages;

import com.mibetro.customerportal.network.json.JsonNodeParser;

import java.util.List;

public class SimpleOnlineListMessage<T extends OnlineListDataObject> extends BaseOnlineListMessage<T> {
    private final Class<T> _clazz;
    private final String _listAttrName;

    public SimpleOnlineListMessage(String methodName, Class<T> clazz, String listAttrName) {
        super(methodName);
        _clazz = clazz;
        _listAttrName = listAttrName;
    }

    @Override
    public List<T> parseChildren(JsonNodeParser responseNode) {
        return responseNode.parseList(_listAttrName, _clazz);
    }
}
