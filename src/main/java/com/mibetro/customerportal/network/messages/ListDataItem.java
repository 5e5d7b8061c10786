/*
 * List entries implement this to fill their own fields from a parsed JSON node.
 */
package com.mibetro.customerportal.network.messages;

import com.mibetro.customerportal.network.json.JsonNodeParser;

public interface ListDataItem
{
    void updateFromJson(JsonNodeParser nodeParser);
}
